package unnamed;

import base.TextPanel;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * What both windows share: the rows they list from the cache, sorted and cut into pages, the page
 * navigation and the status line.
 */
public abstract class SmileyListWindow extends JFrame {
	/**
	 * With 10 rows a page, 12 rows make pages 0 and 1.
	 */
	public static final int PAGE_SIZE = 10;

	protected final Session session;
	private final String pageCommand;
	/**
	 * Both lists are replaced as a whole and never changed in place, so a reader on another thread
	 * sees a complete list.
	 */
	public volatile List<TradeBoardEntry> entries = new ArrayList<TradeBoardEntry>();
	public volatile List<TradeBoardEntry> pageEntries = new ArrayList<TradeBoardEntry>();
	public volatile int page;
	private String sortKey = "order";
	private boolean descending;
	private volatile boolean updating;
	private volatile boolean offline;
	final TextPanel navigation = new TextPanel();
	final JLabel status = new JLabel(" ");

	protected SmileyListWindow(Session session, String title, String pageCommand) {
		super(title);
		this.session = session;
		this.pageCommand = pageCommand;
		// Starts in the session's connection state; onConnected and onDisconnected keep it up to
		// date.
		offline = !session.connected;
		JPanel south = new JPanel(new GridLayout(0, 1));
		south.add(navigation);
		south.add(status);
		add(south, BorderLayout.SOUTH);
		// The frame never closes itself; closeBox decides, and a selection window without cancel
		// ignores the close box.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				closeBox();
			}
		});
	}

	/** The rows before sorting and paging. */
	protected abstract List<TradeBoardEntry> collectEntries();

	/** Shows the rows of the page; runs on the event thread. */
	protected abstract void showRows(List<TradeBoardEntry> rows);

	/** What the frame's close box does. */
	protected abstract void closeBox();

	/** The board's smileys that the rank filter lets through. */
	protected List<TradeBoardEntry> boardEntries() {
		List<TradeBoardEntry> rows = new ArrayList<TradeBoardEntry>();
		for (Smiley item : session.state.getItems()) {
			if (!session.state.isExcluded(item.getSmileyId())) {
				rows.add(new TradeBoardEntry(item));
			}
		}
		return rows;
	}

	/** Orders rows by what they show; null for a key that names nothing shown. */
	static Comparator<TradeBoardEntry> comparator(String key) {
		Comparator<Smiley> order;
		switch (key) {
		case "text":
			// String.valueOf turns a missing text into "null", so the comparison never fails on
			// null.
			order = Comparator.comparing(item -> String.valueOf(item.getText()), String.CASE_INSENSITIVE_ORDER);
			break;
		case "price":
			order = Comparator.comparingInt(Smiley::getPrice);
			break;
		case "offer":
			order = Comparator.comparingInt(Smiley::getOfferPrice);
			break;
		case "quantity":
			order = Comparator.comparingInt(Smiley::getQuantity);
			break;
		case "order":
			order = Comparator.comparingInt(Smiley::getSortOrder);
			break;
		default:
			return null;
		}
		// Equal values fall back to the smiley id, so the order is total and stays the same
		// between refreshes.
		return Comparator.comparing(row -> row.item, order.thenComparingInt(Smiley::getSmileyId));
	}

	/** The same key again reverses the order unless the direction is kept; an unknown key changes nothing. */
	public synchronized void sort(String key, boolean keepDirection) {
		// A key without a comparator changes neither key, direction nor rows.
		if (comparator(key) != null) {
			if (!keepDirection) {
				// A new key starts ascending and the same key again flips; with keepDirection the
				// current direction carries over to a new key.
				descending = key.equals(sortKey) && !descending;
			}
			sortKey = key;
			refreshEntries();
		}
	}

	public synchronized void refreshEntries() {
		List<TradeBoardEntry> rows = collectEntries();
		// Never null, because sort only stores keys that comparator accepts and the default is
		// "order".
		Comparator<TradeBoardEntry> order = comparator(sortKey);
		rows.sort(descending ? order.reversed() : order);
		entries = rows;
		// Re-clamps the current page to the new number of rows.
		showPage(page, false);
	}

	/** Shows the zero-based page, held inside the pages there are; the flag the commands pass changes nothing. */
	public synchronized void showPage(int page, boolean flag) {
		// For example 12 rows give (12 - 1) / 10 = 1; no rows give 0.
		int lastPage = Math.max(0, (entries.size() - 1) / PAGE_SIZE);
		// Page 7 of two pages becomes 1, and -3 becomes 0.
		this.page = Math.max(0, Math.min(lastPage, page));
		// A copy, because subList is a view of entries and the event thread uses it later.
		final List<TradeBoardEntry> rows = new ArrayList<TradeBoardEntry>(
				entries.subList(this.page * PAGE_SIZE, Math.min(entries.size(), (this.page + 1) * PAGE_SIZE)));
		pageEntries = rows;
		navigation.setText(Session.buildPageNavigation(this.page, lastPage, pageCommand));
		// Swing components are updated on the event thread; pageEntries and the navigation text
		// are already set on this one.
		EventQueue.invokeLater(() -> showRows(rows));
		updateStatus();
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
		updateStatus();
	}

	public void onConnected() {
		offline = false;
		updateStatus();
	}

	public void onDisconnected() {
		offline = true;
		updateStatus();
	}

	protected String statusText() {
		return entries.size() + " smileys";
	}

	public void updateStatus() {
		// For example "12 smileys | updating | offline".
		status.setText(statusText() + (updating ? " | updating" : "") + (offline ? " | offline" : ""));
	}

	public void close() {
		dispose();
	}
}
