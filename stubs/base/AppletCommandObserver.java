// Plain stand-in for the chat client (the host, not rebuilt): what a module registers for a command.
package base;

import java.awt.Frame;

public interface AppletCommandObserver {
	boolean handle(String command, String argument, String extra, Frame frame, String source);
}
