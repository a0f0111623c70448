// Plain stand-in for the chat client (the host, not rebuilt): its event bus and debug log.
package base;

import java.beans.PropertyChangeSupport;

public class GroupChat {
	public static final PropertyChangeSupport propertySupport = new PropertyChangeSupport(GroupChat.class);

	public static void debug(String text) {
		System.err.println(text);
	}
}
