/*
 * Forwards mouse events from a smiley selection view: releases and drags go to the panel, and
 * entering or leaving sets the hover flag on the target. Each handler catches
 * TradeSmileySelectionFrameException, so it does not reach the event dispatcher.
 */
package unnamed;

import auction.TradeSmileySelectionFrameException;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class SmileySelectionPanelMouseListener extends MouseAdapter {

	public final HoverComponent target;
	public final SmileySelectionPanel panel;

	public SmileySelectionPanelMouseListener(SmileySelectionPanel panel, HoverComponent target) {
		super();
		this.panel = panel;
		this.target = target;
	}

	/**
	 * Only release, exit, enter and drag are overridden; other events keep MouseAdapter's empty
	 * defaults.
	 */
	@Override
	public void mouseReleased(MouseEvent event) {
		try {
			panel.mouseReleased(event);
		} catch (TradeSmileySelectionFrameException ex) {
		}
	}

	@Override
	public void mouseExited(MouseEvent event) {
		try {
			target.setHovered(false);
		} catch (TradeSmileySelectionFrameException ex) {
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		try {
			target.setHovered(true);
		} catch (TradeSmileySelectionFrameException ex) {
		}
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		try {
			panel.mouseDragged(event);
		} catch (TradeSmileySelectionFrameException ex) {
		}
	}
}
