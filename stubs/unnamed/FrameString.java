// Plain stand-in for the chat client (the host, not rebuilt): a detail frame the host has open,
// such as TB_SD<id>, with its "smileyAddon" panel holding the fav button 77.
package unnamed;

import base.GraphicalButton;
import base.TextPanel;
import base.module.Server;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FrameString extends NamedFrame {
	public final TextPanel smileyAddon = new TextPanel();

	public FrameString(String id) {
		super(id);
		smileyAddon.buttons.put(77, new GraphicalButton());
	}

	public String getId() {
		return getFrameId();
	}

	public Component getComponent(String name) {
		return "smileyAddon".equals(name) ? smileyAddon : null;
	}

	public static List<FrameString> findById(String id, Server server) {
		return findMatching(Pattern.quote(id), server);
	}

	public static List<FrameString> findMatching(String regex, Server server) {
		List<FrameString> found = new ArrayList<FrameString>();
		for (FrameString frame : server.frames) {
			if (frame.getId().matches(regex)) {
				found.add(frame);
			}
		}
		return found;
	}
}
