// Plain stand-in for the chat client (the host, not rebuilt): a host window known by its id.
package unnamed;

public class NamedFrame {
	private final String frameId;

	public NamedFrame(String frameId) {
		this.frameId = frameId;
	}

	public String getFrameId() {
		return frameId;
	}
}
