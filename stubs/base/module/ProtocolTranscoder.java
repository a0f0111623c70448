// Plain stand-in for the chat client (the host, not rebuilt): makes the messages a module sends.
package base.module;

public class ProtocolTranscoder {
	public Protocol newProtocol(String type) {
		return new Protocol(type);
	}
}
