// Plain stand-in for the chat client (the host, not rebuilt): its window helpers and developer mode.
package unnamed;

import java.awt.Frame;

public class FrameUtils {
	public static volatile boolean developerMode;

	public static void bringToFront(Frame frame) {
		frame.setState(Frame.NORMAL);
		frame.toFront();
	}
}
