package unnamed;

import java.awt.Frame;

/**
 * Handles a /tb-… command; true when it was handled.
 */
public interface CommandHandler {
	/**
	 * False when the command was not handled.
	 */
	boolean handle(String command, String argument, String extra, Frame frame, String source);
}
