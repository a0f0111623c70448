/*
 * Drives the trade selection window with TB_SELECT messages and slash commands, then checks what
 * it shows and what it sends to the server. Tests read the window's panel, page entries,
 * navigation label and cancel button directly through module.selectionWindow. Server output is
 * checked through sent counts and server.sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import org.junit.Test;

/** The selection window that a TB_SELECT opens. */
public class TradeSelectionWindowTest extends ModuleTestBase {

	/**
	 * Calls settle after each message, so callers can read module.selectionWindow as soon as this
	 * returns.
	 */
	private void select(long txId, int smileyId, boolean cancel) throws Exception {
		message("{type:'TB_SELECT',TX_ID:" + txId + ",SHORT_ID:" + smileyId + ",CANCEL:" + cancel + "}");
		settle();
	}

	/**
	 * Casts every panel child to HoverComponent, so any other component there would throw; gives
	 * null when no cell has the id.
	 */
	private HoverComponent cell(int smileyId) {
		for (Component cell : module.selectionWindow.panel.getComponents()) {
			if (((HoverComponent) cell).smiley.getSmileyId() == smileyId) {
				return (HoverComponent) cell;
			}
		}
		return null;
	}

	@Test
	public void aKnownSmileyOpensTheWindowWithItMarked() throws Exception {
		data(5, 1, 2, 3);
		select(77, 2, true);
		// One cell for each of the three smileys in the data.
		assertEquals(3, module.selectionWindow.panel.getComponentCount());
		assertTrue(cell(2).marked);
		assertNotNull(module.selectionWindow.cancel);
	}

	@Test
	public void anUnknownSmileyIsAskedForAndOpensWhenItArrives() throws Exception {
		// Smiley 5 has not been sent yet, so no window opens and a single data request for it is
		// expected.
		select(77, 5, false);
		assertNull(module.selectionWindow);
		assertEquals(1, sent("REQUEST_TB_DATA {\"SHORT_ID\":[5]}"));
		data(0, 5);
		TradeSelectionWindow first = module.selectionWindow;
		assertEquals(5, first.smiley.getSmileyId());
		assertNull(first.cancel);
		// A second TB_SELECT disposes the first window and opens a new one for transaction 78.
		select(78, 5, false);
		assertTrue(!first.isDisplayable());
		assertEquals(78, module.selectionWindow.txId);
	}

	@Test
	public void sortAndPageWorkAsOnTheBoard() throws Exception {
		data(5, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		select(77, 1, true);
		command("/tb-sort2 price");
		command("/tb-sort2 price");
		// Two price sorts in a row put smiley 12 first.
		assertEquals(12, module.selectionWindow.pageEntries.get(0).item.getSmileyId());
		command("/tb-sort2k order");
		command("/tb-page2 1");
		// Page 1 holds only two of the twelve entries, led by smiley 2.
		assertEquals(2, module.selectionWindow.pageEntries.size());
		assertEquals(2, module.selectionWindow.pageEntries.get(0).item.getSmileyId());
		assertEquals("2 1", module.selectionWindow.navigation.getText());
	}

	@Test
	public void releasingTheMouseOverASmileyChoosesIt() throws Exception {
		data(5, 1, 2);
		select(77, 1, false);
		HoverComponent cell = cell(2);
		cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_RELEASED, 0, 0, 3, 3, 1, false));
		// The expected line carries the transaction id 77 followed by the chosen smiley 2.
		assertEquals(1, sent("/tb-select"));
		assertEquals(1, sent("/tb-select 77 2"));
		assertNull(module.selectionWindow);
	}

	@Test
	public void cancelIsThereOnlyWhereItIsAllowed() throws Exception {
		data(5, 1);
		select(77, 1, false);
		TradeSelectionWindow window = module.selectionWindow;
		// With cancel not allowed, a window-closing event leaves the same window open.
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		assertSame(window, module.selectionWindow);
		select(78, 1, true);
		module.selectionWindow.cancel.doClick();
		assertNull(module.selectionWindow);
		// Cancelling closes the window without sending any /tb-select line.
		assertTrue(server.sent.stream().noneMatch(line -> line.startsWith("/tb-select")));
	}
}
