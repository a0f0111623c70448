// Plain stand-in for the chat client (the host, not rebuilt): what the host calls on a module.
package base.module;

import java.util.Hashtable;

public interface Module {
	boolean init(String moduleId, Server server, Channel channel, Protocol protocol, Hashtable parameters);

	void treat(Protocol protocol);

	void onProtocol(Protocol protocol);

	void onStop();

	void kill();

	boolean makesLayoutChanges();

	String getModuleID();

	boolean ignoreForReuseWindowCount();
}
