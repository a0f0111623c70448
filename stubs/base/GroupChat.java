// Plain stand-in for the chat client (the host, not rebuilt): its event bus and debug log.
package base;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;

public class GroupChat {
	/** Removing a listener drops it under every event name it was added for. */
	public static final PropertyChangeSupport propertySupport = new PropertyChangeSupport(GroupChat.class) {
		@Override
		public void removePropertyChangeListener(PropertyChangeListener listener) {
			super.removePropertyChangeListener(listener);
			for (PropertyChangeListener named : getPropertyChangeListeners()) {
				if (named instanceof PropertyChangeListenerProxy
						&& ((PropertyChangeListenerProxy) named).getListener() == listener) {
					super.removePropertyChangeListener(((PropertyChangeListenerProxy) named).getPropertyName(), listener);
				}
			}
		}
	};

	public static void debug(String text) {
		System.err.println(text);
	}
}
