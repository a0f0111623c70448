// Plain stand-in for the chat client (the host, not rebuilt): a button of the channel bar.
package base.channelButtons;

import java.util.EnumSet;

public class ChannelButtonData {
	public final byte id;

	public ChannelButtonData(byte id, String text, String command, String image, String hoverImage, int width, int height,
			EnumSet<ChannelButtonDisplay> displays) {
		this.id = id;
	}
}
