package unnamed;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A smiley's cell in the selection panel: its text and price, highlighted while hovered, framed
 * when it is the smiley the trade is about.
 */
public class HoverComponent extends JLabel {
	private static final Color HOVER = new Color(248, 240, 211);

	public final Smiley smiley;
	public final boolean marked;

	public HoverComponent(Smiley smiley, boolean marked) {
		super(smiley.getText() + "   " + smiley.getPriceText());
		this.smiley = smiley;
		this.marked = marked;
		setOpaque(true);
		// The empty border is as wide as the red one, so marked and unmarked cells have the same
		// size.
		setBorder(marked ? BorderFactory.createLineBorder(Color.RED, 2) : BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	public void setHovered(boolean hovered) {
		// A null background lets the cell take its parent's background again.
		setBackground(hovered ? HOVER : null);
	}
}
