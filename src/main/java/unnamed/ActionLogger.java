package unnamed;

import base.GroupChat;
import base.module.Server;

/**
 * Writes one line per action, with the logger's name and the user's nick, to the output the
 * cache logs to.
 */
public class ActionLogger {
	private final Server server;
	private final String name;

	/**
	 * The nick is read on every call, so lines follow a nick change; e.g. name "auction", nick
	 * "alice", text "x" gives "auction [alice] x".
	 */
	public ActionLogger(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public void log(String text) {
		String line = name + " [" + server.getNick() + "] " + text;
		// In console mode the line goes to standard output, otherwise to the chat client's debug
		// output.
		if (Launcher.consoleMode) {
			System.out.println(line);
		} else {
			GroupChat.debug(line);
		}
	}
}
