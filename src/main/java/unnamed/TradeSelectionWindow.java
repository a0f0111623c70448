package unnamed;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks the user to choose a smiley for the trade txId; the smiley the trade is about is marked.
 * The choice goes to the server as "/tb-select txId smileyId".
 */
public class TradeSelectionWindow extends SmileyListWindow {
	public final long txId;
	public final boolean allowCancel;
	public final Smiley smiley;
	final SmileySelectionPanel panel = new SmileySelectionPanel(this);
	final JButton cancel;

	public TradeSelectionWindow(Session session, long txId, boolean allowCancel, Smiley smiley) {
		// Page links use "/tb-page2", apart from the trade board's "/tb-page".
		super(session, "Choose a smiley", "/tb-page2");
		this.txId = txId;
		this.allowCancel = allowCancel;
		this.smiley = smiley;
		JPanel top = new JPanel();
		// The smiley must not be null, because its text is read here.
		top.add(new JLabel("Trade " + txId + ": " + smiley.getText()));
		// Null when cancelling is not allowed, so it is checked before use.
		cancel = allowCancel ? new JButton("Cancel") : null;
		if (cancel != null) {
			cancel.addActionListener(event -> closeBox());
			top.add(cancel);
		}
		add(top, BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);
	}

	public void open() {
		// The rows are filled before the frame is shown.
		refreshEntries();
		setSize(460, 340);
		setVisible(true);
	}

	@Override
	protected List<TradeBoardEntry> collectEntries() {
		return boardEntries();
	}

	@Override
	protected void showRows(List<TradeBoardEntry> rows) {
		panel.showCells(rows, smiley);
	}

	/** Cancel, where it is allowed: closes without sending. */
	@Override
	protected void closeBox() {
		// Without cancel the close box does nothing, and the window stays until a smiley is
		// chosen.
		if (allowCancel) {
			session.closeSelectionWindow(this);
		}
	}

	void select(Smiley chosen) {
		// For example trade 42 and smiley 7 send "/tb-select 42 7"; the window closes only after
		// sending.
		session.server.send(null, "/tb-select " + txId + " " + chosen.getSmileyId());
		session.closeSelectionWindow(this);
	}
}
