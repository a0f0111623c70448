package unnamed;

import auction.TradeSmileySelectionFrameException;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards release and drag to the panel and toggles the hover state of the target on enter and
 * exit.
 */
public class SmileySelectionPanel$2 extends MouseAdapter {

	public final HoverComponent val$target;
	public final SmileySelectionPanel this$0;

	/**
	 * Keeps the panel and the hover target for the mouse callbacks.
	 */
	public SmileySelectionPanel$2(SmileySelectionPanel panel, HoverComponent target) {
		super();
		this$0 = panel;
		val$target = target;
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		try {
			this$0.mouseReleased(event);
		} catch (TradeSmileySelectionFrameException ex) {
		}
	}

	@Override
	public void mouseExited(MouseEvent event) {
		try {
			val$target.setHovered(false);
		} catch (TradeSmileySelectionFrameException ex) {
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		try {
			val$target.setHovered(true);
		} catch (TradeSmileySelectionFrameException ex) {
		}
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		try {
			this$0.mouseDragged(event);
		} catch (TradeSmileySelectionFrameException ex) {
		}
	}
}
