// Plain stand-in for the chat client (the host, not rebuilt): the channel bar's buttons by id.
package base.channelButtons;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelButtonManager {
	public final Map<Byte, ChannelButtonData> buttons = new ConcurrentHashMap<Byte, ChannelButtonData>();

	public void addChannelButton(ChannelButtonData button) {
		buttons.put(button.id, button);
	}

	public void removeChannelButton(byte id) {
		buttons.remove(id);
	}
}
