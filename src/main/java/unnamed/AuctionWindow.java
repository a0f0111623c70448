/*
 * Shows the trade cache's lists in a frame, one of four tabs at a time, keeps the rows that match
 * the search text and leaves sorting and paging to SmileyListWindow, which calls collectEntries
 * for the rows and showRows for each page. Changing the tab or the search text resets the page to
 * zero before the refresh. The status line joins the cache's balance, own offers and rank.
 * mouseDragged and mouseReleased share dragOffset to move the frame while a drag lasts.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The trade board: the cache's lists as tabs (0 board, 1 own offers, 2 buy orders, 3 favourites),
 * searched, sorted and paged, with the balance and own offers in the status line.
 */
public class AuctionWindow extends SmileyListWindow {
	/**
	 * The index of a label is the tab id, so the array's length bounds the tabs that showTab
	 * accepts.
	 */
	private static final String[] TABS = { "Board", "Own offers", "Buy orders", "Favourites" };

	public volatile byte tab;
	/**
	 * Empty means no filter; collectEntries filters only when this is non-empty.
	 */
	private volatile String searchText = "";
	final JTextField search = new JTextField(16);
	final DefaultListModel<String> rows = new DefaultListModel<String>();
	/**
	 * Distance from the window's corner to the pointer, taken on the first drag event; null
	 * between drags.
	 */
	private Point dragOffset;

	public AuctionWindow(Session session) {
		super(session, "Trade board", "/tb-page");
		JPanel top = new JPanel();
		JButton grip = new JButton("\u2630");
		AuctionWindowMouseListener mouse = new AuctionWindowMouseListener(this, new ButtonHighlighter(grip));
		grip.addMouseListener(mouse);
		grip.addMouseMotionListener(mouse);
		top.add(grip);
		for (int index = 0; index < TABS.length; index++) {
			// A final copy of the index, so each button's lambda shows its own tab.
			final byte tabId = (byte) index;
			JButton button = new JButton(TABS[index]);
			button.addActionListener(event -> showTab(tabId, "tab"));
			top.add(button);
		}
		search.setToolTipText(session.getSearchTooltipText());
		// Applies the text when the field fires its action and leaves the focus where it is.
		search.addActionListener(event -> setSearchText(search.getText(), false));
		top.add(search);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(new JList<String>(rows)), BorderLayout.CENTER);
	}

	public void open(String location, byte tab) {
		showTab(tab, location);
		setSize(720, 380);
		setVisible(true);
	}

	/** A tab that is not known shows the board. */
	public synchronized void showTab(byte tab, String location) {
		// Any id outside 0 to 3, such as 9 or a negative byte, falls back to the board.
		this.tab = tab >= 0 && tab < TABS.length ? tab : 0;
		page = 0;
		refreshEntries();
	}

	public synchronized void setSearchText(String text, boolean focus) {
		searchText = text;
		// Keeps the field in step when the text comes from a command rather than from typing.
		search.setText(text);
		if (focus) {
			search.requestFocusInWindow();
		}
		page = 0;
		refreshEntries();
	}

	@Override
	protected List<TradeBoardEntry> collectEntries() {
		TradeBoardCache state = session.state;
		List<TradeBoardEntry> all = new ArrayList<TradeBoardEntry>();
		// Tab 1 lists own offers and tab 2 the values of the buy-order map; each row keeps its
		// OwnedEntry so rowText can show the own price.
		if (tab == 1 || tab == 2) {
			for (OwnedEntry own : tab == 1 ? state.getOwnEntries() : state.getOwnBuyEntries().values()) {
				all.add(new TradeBoardEntry(itemOf(own.smileyId), own));
			}
		} else if (tab == 3) {
			for (int smileyId : state.favoriteIds) {
				Smiley item = state.getItem(smileyId);
				// A favourite the cache does not know is still listed, with a bare Smiley built
				// from its id.
				all.add(new TradeBoardEntry(item != null ? item : new Smiley(smileyId)));
			}
		} else {
			all = boardEntries();
		}
		if (!searchText.isEmpty()) {
			// Runs after the tab's list is built, so the search narrows every tab the same way.
			all.removeIf(row -> !row.item.matchesInAnyField(searchText));
		}
		return all;
	}

	private Smiley itemOf(int smileyId) {
		Smiley item = session.state.getItem(smileyId);
		// Falls back to the placeholder's item so the row never has a null item; rowText then
		// takes the id from the own entry.
		return item != null ? item : TradeBoardEntry.UNKNOWN.item;
	}

	/** Text, prices with the change mark, owned count, own price and, when shown, the tags. */
	String rowText(TradeBoardEntry row) {
		Smiley item = row.item;
		// For own rows the item may be the placeholder, so the id comes from the own entry.
		int smileyId = row.own != null ? row.own.smileyId : item.getSmileyId();
		StringBuilder text = new StringBuilder(item.getText() != null ? item.getText() : "#" + smileyId);
		text.append("   ").append(item.getPriceText());
		// The mark appears only when the price changed, and rising and falling get different
		// marks.
		if (item.isPriceChanged(false)) {
			text.append(item.isPriceRising() ? " \u25b2" : " \u25bc");
		}
		text.append("   offer ").append(item.getOfferPriceText()).append("   priority ").append(item.getPriorityText());
		// For example smiley 2 with an own offer of count 2 at 25 ends in "x2   own 25".
		int count = session.state.getCount(smileyId);
		if (count > 0) {
			text.append("   x").append(count);
		}
		if (row.hasOwn()) {
			text.append("   own ").append(row.own.price);
		}
		if (session.isShowTags() && item.getComment() != null) {
			text.append("   [").append(item.getComment()).append(']');
		}
		return text.toString();
	}

	@Override
	protected void showRows(List<TradeBoardEntry> pageRows) {
		// Runs on the event thread, so the list model is only changed there.
		rows.clear();
		for (TradeBoardEntry row : pageRows) {
			rows.addElement(rowText(row));
		}
	}

	@Override
	protected String statusText() {
		TradeBoardCache state = session.state;
		// The rank part is left out while there is no rank name; balance 250 with three own offers
		// worth 6 and rank 40 gives "Balance 250 | own offers 3 worth 6 | 40% " and the rank name.
		return "Balance " + state.balance + " | own offers " + state.ownCount + " worth " + state.ownValue
				+ (state.rankName != null ? " | " + state.rankPercent + "% " + state.rankName : "");
	}

	/** The rank filter changed the rows. */
	public void updateLayout() {
		revalidate();
		repaint();
	}

	@Override
	protected void closeBox() {
		// The close box goes through the session rather than disposing the frame here.
		session.closeWindow(this);
	}

	/** Moves the window with the pointer until the button is released. */
	public void mouseDragged(MouseEvent event) {
		Point pointer = event.getLocationOnScreen();
		// With the pointer at (500, 300) and the window at (450, 280) the offset is (50, 20), so a
		// pointer at (520, 310) puts the window at (470, 290).
		if (dragOffset == null) {
			dragOffset = new Point(pointer.x - getX(), pointer.y - getY());
		}
		setLocation(pointer.x - dragOffset.x, pointer.y - dragOffset.y);
	}

	public void mouseReleased(MouseEvent event) {
		// Cleared so the next drag takes a fresh offset instead of jumping.
		dragOffset = null;
	}
}
