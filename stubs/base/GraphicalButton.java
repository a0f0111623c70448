// Plain stand-in for the chat client (the host, not rebuilt): a button drawn from image boxes.
package base;

public class GraphicalButton {
	public volatile ImageBox image;
	public volatile ImageBox hoverImage;
	public volatile ImageBox pressedImage;

	public void setImageBoxes(ImageBox image, ImageBox hoverImage, ImageBox pressedImage) {
		this.image = image;
		this.hoverImage = hoverImage;
		this.pressedImage = pressedImage;
	}
}
