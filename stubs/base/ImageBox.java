// Plain stand-in for the chat client (the host, not rebuilt): an image named by its markup; nothing is loaded.
package base;

public class ImageBox {
	public final String path;

	private ImageBox(String path) {
		this.path = path;
	}

	public static ImageBox getInstance(String path) {
		return new ImageBox(path);
	}
}
