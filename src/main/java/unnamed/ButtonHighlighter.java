/*
 * Swaps its button's background between a fixed highlight colour and the colour the button had
 * when the highlighter was made.
 */
package unnamed;

import java.awt.Color;

import javax.swing.AbstractButton;

/**
 * Highlights its button while the pointer is over it.
 */
public class ButtonHighlighter {
	private static final Color HIGHLIGHT = new Color(248, 240, 211);

	private final AbstractButton button;
	private final Color normal;

	public ButtonHighlighter(AbstractButton button) {
		this.button = button;
		// Read once here, so unhighlighting restores this colour.
		this.normal = button.getBackground();
	}

	public void setHighlighted(boolean highlighted) {
		button.setBackground(highlighted ? HIGHLIGHT : normal);
	}
}
