/*
 * Lays out one HoverComponent per row in two columns, each with a mouse listener built from this
 * panel and the cell. Releasing the mouse over a cell passes its smiley to the window's select.
 * Dragging moves the hover to the cell under the pointer. showCells rebuilds every cell on each
 * call.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The smileys to choose from, one HoverComponent each; releasing the mouse over one chooses it.
 */
public class SmileySelectionPanel extends JPanel {
	private final TradeSelectionWindow window;

	public SmileySelectionPanel(TradeSelectionWindow window) {
		super(new GridLayout(0, 2, 4, 4));
		this.window = window;
	}

	void showCells(List<TradeBoardEntry> rows, Smiley marked) {
		removeAll();
		for (TradeBoardEntry row : rows) {
			// The cell is framed when its smiley equals the one the trade is about.
			HoverComponent cell = new HoverComponent(row.item, row.item.equals(marked));
			SmileySelectionPanelMouseListener mouse = new SmileySelectionPanelMouseListener(this, cell);
			cell.addMouseListener(mouse);
			cell.addMouseMotionListener(mouse);
			add(cell);
		}
		// Needed after removeAll and add so the new cells are laid out before the repaint.
		validate();
		repaint();
	}

	private HoverComponent cellAt(MouseEvent event) {
		// Swing reports drags and releases to the cell where the press began, so the point is
		// moved into the panel's coordinates to find the cell actually under the pointer.
		Component cell = getComponentAt(SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), this));
		// Null over a gap between cells or outside them.
		return cell instanceof HoverComponent ? (HoverComponent) cell : null;
	}

	public void mouseReleased(MouseEvent event) {
		HoverComponent cell = cellAt(event);
		if (cell != null) {
			window.select(cell.smiley);
		}
	}

	/** While the button is held, the hover follows the pointer. */
	public void mouseDragged(MouseEvent event) {
		HoverComponent target = cellAt(event);
		// The cast holds because showCells adds nothing but HoverComponents.
		for (Component cell : getComponents()) {
			((HoverComponent) cell).setHovered(cell == target);
		}
	}
}
