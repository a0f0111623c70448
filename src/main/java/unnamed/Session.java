/*
 * Auction module for one chat server. A static registry keeps one Session per Server, and a second
 * init for the same server only reloads settings into the existing instance and refreshes it.
 * Server messages enter through treat, which wraps data changes in beginUpdate/endUpdate so open
 * windows stop redrawing and then refresh. Applet commands enter through handle, and GroupChat
 * property events enter through propertyChange. The main auction window and the trade selection
 * window sit in volatile fields that the synchronized open/close methods set and clear, and
 * readers copy each field to a local before they use it. The TradeBoardCache in state holds the
 * shared data; kill closes the windows and unregisters everything so another Session can take the
 * server.
 */
package unnamed;

import auction.AuctionModuleInternException;

import base.AppletCommandObserver;
import base.GroupChat;
import base.channelButtons.ChannelButtonData;
import base.channelButtons.ChannelButtonDisplay;
import base.module.Channel;
import base.module.Module;
import base.module.Protocol;
import base.module.Server;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class Session implements Module, CommandHandler, PropertyChangeListener, AppletCommandObserver {
	/**
	 * Set only when this instance becomes the server's module, so it stays null on an instance
	 * whose init found another Session already registered.
	 */
	private String moduleId;

	public Server server;

	/**
	 * Live Session per server; every access in this class synchronizes on the map itself.
	 */
	private static Map<Server, Session> instances;

	/**
	 * Null when no window is open; close methods can clear it from another thread, so readers take
	 * a local copy before checking it.
	 */
	public volatile AuctionWindow window;

	public volatile TradeSelectionWindow selectionWindow;

	/**
	 * Last known connection state; setConnected compares against it to detect a reconnect, and
	 * tb-fav does nothing while it is false.
	 */
	public volatile boolean connected;

	/**
	 * Created in init after commands are registered; every handler here goes through it.
	 */
	public TradeBoardCache state;

	/**
	 * The parameter table most recently passed to loadSettings.
	 */
	public Hashtable<String, Object> settings;

	private volatile boolean showTags = false;

	private List<String> autoTags = new ArrayList<String>();

	public ActionLogger actionLog;

	public ActionLogger updateLog;

	/**
	 * When true, treat writes one line for each TB_DATA, TB_TAG_DATA and TB_OWN message to
	 * updateLog.
	 */
	public boolean logUpdates = false;

	/**
	 * Running number put into each updateLog line so gaps and ordering can be seen.
	 */
	public AtomicInteger updateCounter = new AtomicInteger();

	/**
	 * Registered with the server in init and removed in kill; handle matches tb-tab ignoring case
	 * and the others exactly.
	 */
	private static final String[] commands = new String[] { "tb-sort", "tb-sortk", "tb-sort2", "tb-sort2k", "tb-page",
			"tb-page2", "tb-clearcache", "tb-reloadcache", "tb-tab", "tb-fav", "tb-cls" };

	/**
	 * Four on/off filters that loadSettings overwrites in place; because the array is final,
	 * readers holding it see the changes.
	 */
	public final boolean[] ptFilters = { true, false, true, false };

	public static final String FRAME_PREFIX = "TB_SD";

	/**
	 * Whole-id match through String.matches: "TB_SD12" qualifies, while "TB_SD" and "TB_SD12x" do
	 * not.
	 */
	public static final String FRAME_PATTERN = FRAME_PREFIX + "[0-9]+";

	public static final String DEFAULT_STYLE = ".noImages.bgColor_[248,240,211].bgBorderColor_[193,189,173].mh_-1";

	/**
	 * Null until a settings table supplies it; the getter then returns a fixed error text.
	 */
	private String searchTooltipText;

	/**
	 * Returns true only when this instance registers as the server's module. The lookup and put
	 * share one synchronized block, so two inits for the same server cannot both register. When a
	 * session already exists, it gets the new parameters and a forced refresh, while this instance
	 * stays unset and false is returned.
	 */
	public boolean init(String moduleId, Server server, Channel channel, Protocol protocol, Hashtable parameters) {
		Session auctionModule = null;
		synchronized (instances) {
			auctionModule = instances.get(server);
			if (auctionModule == null) {
				instances.put(server, this);
			}
		}
		if (auctionModule != null) {
			// server already has module running
			server.setAuctionEnabled(true);

			// This runs on the existing session outside the lock; this instance takes no further
			// part.
			auctionModule.loadSettings(parameters);
			auctionModule.state.updateState(true); // refresh data
			return false;
		} else {
			// Server needs module instance
			this.moduleId = moduleId;
			this.server = server;
			actionLog = new ActionLogger(server, moduleId);
			updateLog = new ActionLogger(server, "log");
			loadSettings(parameters);

			for (String currentCommand : commands) {
				// register commands in server
				server.addAppletCommandObserver(currentCommand, this);
			}
			ModuleSetup.initialize();
			// A failure to load resources is printed, and init continues without them.
			try {
				server.loadResources(getClass());
			} catch (Exception e) {
				e.printStackTrace();
			}
			state = new TradeBoardCache(this);
			server.setAuctionEnabled(true);
			// Starts from the server's current state; later changes arrive as CONNECTED events.
			connected = server.isConnectedAndConfirmed();
			// Each property is registered by name, and kill removes the same eight names.
			GroupChat.propertySupport.addPropertyChangeListener("CONNECTED", this);
			GroupChat.propertySupport.addPropertyChangeListener("JOIN_GROUP", this);
			GroupChat.propertySupport.addPropertyChangeListener("LEAVE_GROUP", this);
			GroupChat.propertySupport.addPropertyChangeListener("CLOSE_ALL_WINDOWS", this);
			GroupChat.propertySupport.addPropertyChangeListener("FRAME_CLOSED", this);
			GroupChat.propertySupport.addPropertyChangeListener("FRAME_CREATED", this);
			GroupChat.propertySupport.addPropertyChangeListener("AUCTION_ENABLED", this);
			GroupChat.propertySupport.addPropertyChangeListener("PRIVATEFRAME_CREATED", this);

			// Shows the button now, because the auction flag was just set.
			updateChannelButton();
			return true;
		}
	}

	@SuppressWarnings("unchecked")
	private final void loadSettings(Hashtable<String, Object> params) {
		try {
			settings = params;
			showTags = Boolean.valueOf((String) params.get("showTags"));
			logUpdates = Boolean.valueOf((String) params.get("logUpdates"));
			String value = (String) params.get("ptFilters");
			int idx;
			if (value != null) {
				// filters given in the settings
				for (idx = 0; idx < ptFilters.length; ++idx) {
					// contains finds the digit anywhere, so "0,2" and "02" both give
					// true,false,true,false.
					ptFilters[idx] = value.contains(Integer.toString(idx));
				}
			} else {
				// default filter config
				ptFilters[0] = true;
				ptFilters[1] = false;
				ptFilters[2] = true;
				ptFilters[3] = false;
			}
			value = (String) params.get("autoTags");
			if (value != null) {
				// split does not trim, so "a, b" yields "a" and " b"; Arrays.asList makes the list
				// fixed-size.
				autoTags = Arrays.asList(value.split(","));
			}
			searchTooltipText = (String) params.get("searchTooltipText");
		} catch (AuctionModuleInternException e) {
		}
	}

	// Open the auction window of the module running for the given server
	public static void openWindowFor(Server serverObj, String location) {
		Session auctionModule;
		synchronized (instances) {
			auctionModule = instances.get(serverObj);
		}
		// No session is registered for this server, so nothing opens.
		if (auctionModule != null) {
			auctionModule.openWindow(location, (byte) 0);
		}

	}

	/**
	 * A window that exists but is hidden is disposed and replaced, so a closed window is never
	 * raised again. A new window is opened on the tab, and updateState(false) follows the change.
	 * A visible window switches tab and comes to the front. Returns null only when
	 * AuctionModuleInternException is caught.
	 */
	public synchronized AuctionWindow openWindow(String location, byte tab) {
		try {
			if (window != null && !window.isVisible()) {
				window.dispose();
				window = null;
			}

			if (window == null) {
				actionLog.log("tb.open");
				window = new AuctionWindow(this);
				window.open(location, tab);
				state.updateState(false);
			} else {
				actionLog.log("tb.front");
				window.showTab(tab, location);
				FrameUtils.bringToFront(window);
			}

			return window;
		} catch (AuctionModuleInternException e) {
			return null;
		}
	}

	/**
	 * The given window is always closed, but the field and the cache are updated only if it is
	 * still the current window, so closing an outdated window leaves a newer one in place.
	 */
	public synchronized void closeWindow(AuctionWindow auctionWindow) {
		if (auctionWindow != null) {
			actionLog.log("tb.close");
			auctionWindow.close();
			if (window == auctionWindow) {
				window = null;
				state.updateState(false);
			}
		}
	}

	/**
	 * Same scheme as openWindow. An already visible selection window is only raised: it keeps its
	 * original txId, allowCancel and smiley, and the new arguments are ignored.
	 */
	public synchronized TradeSelectionWindow openSelectionWindow(long txId, boolean allowCancel, Smiley smiley) {
		try {
			if (selectionWindow != null && !selectionWindow.isVisible()) {
				// dispose a selection window that is no longer visible
				actionLog.log("tssf.replace");
				selectionWindow.dispose();
				selectionWindow = null;
			}

			if (selectionWindow == null) {
				// open a new selection window
				actionLog.log("tssf.open");
				selectionWindow = new TradeSelectionWindow(this, txId, allowCancel, smiley);
				selectionWindow.open();
				state.updateState(false);
			} else {
				actionLog.log("tssf.front");
				FrameUtils.bringToFront(selectionWindow);
			}

			return selectionWindow;
		} catch (AuctionModuleInternException e) {
			return null;
		}
	}

	/**
	 * Like closeWindow: the field is cleared only when it still refers to the window being closed.
	 */
	public synchronized void closeSelectionWindow(TradeSelectionWindow tradeSelectionWindow) {
		if (tradeSelectionWindow != null) {
			actionLog.log("tssf.close");
			tradeSelectionWindow.close();
			if (selectionWindow == tradeSelectionWindow) {
				selectionWindow = null;
				state.updateState(false);
			}
		}
	}

	public void onInit() {
	}

	// Message from server arrived
	public void treat(Protocol protocol) {

		// Both fields are read once, so every branch works on the same pair even if a window opens
		// or closes meanwhile.
		AuctionWindow currentWindow = window;
		TradeSelectionWindow currentSelectionWindow = selectionWindow;
		// Full snapshot: list entries go to handleData. Own sales and purchases get a clear flag
		// of true only when the timestamp is positive; this is the same parameter TB_OWN fills
		// from CLEAR_OLD_RESULTS.
		if (protocol.isType("TB_DATA")) {
			beginUpdate();

			try {
				long timestamp = protocol.getLong("TIMESTAMP");

				Vector listEntries = protocol.getArray("TB_ENTRY");
				Vector ownEntries = protocol.getArray("TB_OWN_ENTRY");
				Vector buyEntries = protocol.getArray("TB_BUY_ENTRY");
				if (logUpdates) {
					updateLog.log("TB_DATA:" + updateCounter.incrementAndGet() + ":" + timestamp + ":" + listEntries.size()
							+ ":" + ownEntries.size() + ":" + buyEntries.size());
				}

				state.handleData(timestamp, listEntries);
				state.handleOwn(ownEntries, timestamp > 0L);
				state.handleOwnBuy(buyEntries, timestamp > 0L);
			} finally {
				endUpdate();
			}
		} else if (protocol.isType("TB_FAVS")) {
			Vector shortIds = protocol.getArray("SHORT_ID");
			state.favoriteIds.clear();
			Iterator<Short> iterator = ((Vector<Short>) shortIds).iterator();

			while (iterator.hasNext()) {
				short id = iterator.next().shortValue();
				state.favoriteIds.add(Integer.valueOf(id));
			}

			endUpdate();
			state.refreshIcons();
			GroupChat.debug("Received TB_FAVS: " + shortIds.size());
		} else if (protocol.isType("TB_TAG_DATA")) {
			beginUpdate();

			try {
				Vector tagEntries = protocol.getArray("TB_TAG_ENTRY");
				if (logUpdates) {
					updateLog.log("TB_TAG_DATA:" + updateCounter.incrementAndGet() + ":" + tagEntries.size());
				}

				state.handleTags(tagEntries);
			} finally {
				endUpdate();
			}
		} else if (protocol.isType("TB_RANK")) {
			// Rank data replaces the excluded-id set outright, and updateRankFilter then rehashes
			// and redraws.
			state.rankPercent = protocol.getByte("PERCENT");
			state.rankName = protocol.getString("NAME");
			state.excludedIds.clear();
			Iterator<Short> rankIterator = ((Vector<Short>) protocol.getArray("SHORT_ID")).iterator();

			while (rankIterator.hasNext()) {
				short id = rankIterator.next().shortValue();
				state.excludedIds.add(Integer.valueOf(id));
			}
			updateRankFilter();
		} else if (protocol.isType("TB_UPDATE")) {
			beginUpdate();

			try {
				// An incremental change goes into the cache's queue inside an update bracket.
				state.queueUpdate(protocol);
			} finally {
				endUpdate();
			}
		} else if (protocol.isType("TB_OWN")) {
			beginUpdate();

			try {
				Vector ownEntries = protocol.getArray("TB_OWN_ENTRY");
				Vector buyEntries = protocol.getArray("TB_BUY_ENTRY");
				boolean clearOld = protocol.getBoolean("CLEAR_OLD_RESULTS");
				if (logUpdates) {
					updateLog.log("TB_OWN:" + updateCounter.incrementAndGet() + ":" + ownEntries.size() + ":" + clearOld);
				}

				state.handleOwn(ownEntries, clearOld);
				state.handleOwnBuy(buyEntries, clearOld);
			} finally {
				endUpdate();
			}
		} else if (protocol.isType("TB_KNUDDELS")) {
			state.setBalance(server.getNick(), protocol.getInt("INT_VALUE"));
			if (currentWindow != null) {
				currentWindow.updateStatus();
			}
		} else if (protocol.isType("TB_SELECT")) {
			// Any open selection window is closed before the cache records the selection for the
			// transaction.
			if (currentSelectionWindow != null) {
				closeSelectionWindow(currentSelectionWindow);
			}

			long txId = protocol.getLong("TX_ID");
			short shortIndex = protocol.getShort("SHORT_ID");
			boolean cancel = protocol.getBoolean("CANCEL");
			state.selectItem(txId, cancel, shortIndex);
		} else if (protocol.isType("TB_OPEN")) {
			byte tabId = protocol.getByte("TAB_ID");
			// -1 closes both windows and clears the server's auction flag. -2 resets the cache,
			// asks for data again only if a window is open, and returns. Any other value opens or
			// raises the main window on that tab.
			if (tabId == -1) {
				closeWindows();
			} else {
				if (tabId == -2) {
					state.reset();
					if (currentWindow != null || currentSelectionWindow != null) {
						state.requestData();
					}

					return;
				}

				String text = protocol.getString("TEXT");
				AuctionWindow auctionWindow = openWindow("server", tabId);
				// TEXT is optional; when present, it goes into the search field of the window just
				// opened or raised.
				if (text != null) {
					auctionWindow.setSearchText(text, false);
				}
			}
		} else {
			GroupChat.debug("Auction received UNKNOWN TOKEN: " + protocol.getTypeName());
		}

	}

	private final void updateRankFilter() {
		// excludedIdsHash is recomputed here after every change this class makes to excludedIds;
		// only the main window is redrawn.
		state.excludedIdsHash = state.excludedIds.hashCode();
		AuctionWindow window = this.window;
		if (window != null) {
			window.updateStatus();
			window.refreshEntries();
			window.updateLayout();
		}

	}

	@Override
	public void onProtocol(Protocol protocol) {
	}

	public void onReset() {
	}

	@Override
	public void onStop() {
	}

	/**
	 * Windows are closed before command observers and property listeners are removed; then the
	 * server is free for a new Session.
	 */
	@Override
	public void kill() {
		try {
			this.closeWindows();
			for (int index = 0; index < commands.length; ++index) {
				String command = commands[index];
				server.removeAppletCommandObserver(command, this);
			}

			GroupChat.propertySupport.removePropertyChangeListener(this);
			// The named registrations made in init are removed one by one with the same names.
			for (String property : new String[] { "CONNECTED", "JOIN_GROUP", "LEAVE_GROUP", "CLOSE_ALL_WINDOWS", "FRAME_CLOSED",
					"FRAME_CREATED", "AUCTION_ENABLED", "PRIVATEFRAME_CREATED" }) {
				GroupChat.propertySupport.removePropertyChangeListener(property, this);
			}
			synchronized (instances) {
				// Two-argument remove deletes the entry only if it still maps to this instance, so
				// a session that never registered leaves the live one in place.
				instances.remove(server, this);
			}
			System.err.println("MODULE KILLED: " + Session.class.getName());
		} catch (AuctionModuleInternException e) {
		}
	}

	public void closeWindows() {
		try {
			// Clears the auction flag before closing; handle rejects every command while the flag
			// is false.
			server.setAuctionEnabled(false);
			closeWindow(window);
			closeSelectionWindow(selectionWindow);
		} catch (AuctionModuleInternException e) {
		}
	}


	@Override
	public boolean makesLayoutChanges() {
		return false;
	}

	@Override
	public String getModuleID() {
		return moduleId;
	}

	@Override
	public boolean ignoreForReuseWindowCount() {
		return false;
	}

	public void propertyChange(PropertyChangeEvent event) {
		// checkNick runs for every subscribed event, before the event name is dispatched.
		state.checkNick(server.getNick());
		// JOIN_GROUP, LEAVE_GROUP and PRIVATEFRAME_CREATED match no branch, so for them only the
		// nick check runs.
		if ("CLOSE_ALL_WINDOWS".equals(event.getPropertyName())) {
			closeWindow(window);
			closeSelectionWindow(selectionWindow);
		} else if ("FRAME_CLOSED".equals(event.getPropertyName()) && event.getOldValue() instanceof NamedFrame) {
			String frameId = ((NamedFrame) event.getOldValue()).getFrameId();
			// Only frames whose id matches FRAME_PATTERN lead to updateState(false); all other
			// frames are ignored.
			if (frameId != null && frameId.matches(FRAME_PATTERN)) {
				state.updateState(false);
			}
		} else if ("FRAME_CREATED".equals(event.getPropertyName()) && event.getNewValue() instanceof NamedFrame) {
			String frameId = ((NamedFrame) event.getNewValue()).getFrameId();
			if (frameId != null && frameId.matches(FRAME_PATTERN)) {
				state.updateState(false);
			}
		} else if ("AUCTION_ENABLED".equals(event.getPropertyName())) {
			updateChannelButton();
		} else if ("CONNECTED".equals(event.getPropertyName())) {
			// Only Boolean.TRUE counts as connected; null or any other value is handled as a
			// disconnect.
			setConnected(Boolean.TRUE.equals(event.getNewValue()));
		}

	}

	public void updateChannelButton() {
		// Button id 10 is used both to add and to remove, so both branches must keep the same id.
		// The added button is 55 by 23 and appears in normal and game channels.
		if (server.isAuctionEnabled()) {
			ChannelButtonData buttonData = new ChannelButtonData((byte) 10, "Auction",
					"/tb sid~channelButton|/tb sid~channelButtonSell:sell", "auction/auctionButton.png",
					"auction/auctionButton_hover.png", 55, 23,
					EnumSet.of(ChannelButtonDisplay.NORMAL_CHANNEL, ChannelButtonDisplay.GAME_CHANNEL));
			server.getChannelButtonManager().addChannelButton(buttonData);
		} else {
			server.getChannelButtonManager().removeChannelButton((byte) 10);
		}

	}

	// handles the registered applet commands
	public boolean handle(String command, String argument, String extra, Frame frame, String source) {
		// Returns false while the auction is disabled and for commands that match nothing. tb-fav
		// also falls through to false on its add/remove path, while the other commands return
		// true.
		state.checkNick(server.getNick());
		if (!server.isAuctionEnabled()) {
			return false;
		} else {
			if ("tb-tab".equalsIgnoreCase(command)) {
				// In developer mode a leading "~" edits the rank exclusion set instead: "~" alone
				// clears it, and "~42" adds 42.
				if (FrameUtils.developerMode && argument.startsWith("~")) {
					argument = argument.substring(1);
					if (argument.isEmpty()) {
						state.excludedIds.clear();
					} else {
						state.excludedIds.add(Integer.parseInt(argument));
					}

					updateRankFilter();
					return true;
				} else {
					// The renamed source is passed on to openWindow as the window location.
					if ("defaultApplet".equals(source)) {
						source = "tb-tab-link";
					}

					// The number is parsed as int and cast to byte, so 200 becomes tab -56. A -1
					// here reaches openWindow as a tab; it does not close windows as it does in
					// TB_OPEN.
					byte tabId = (byte) Integer.parseInt(argument);
					openWindow(source, tabId);
					return true;
				}

			}
			// Sort commands: the k variants pass true as the second argument, and the 2 variants
			// target the selection window. Without that window the command does nothing and still
			// returns true.
			if ("tb-sort".equals(command)) {
				AuctionWindow current = window;
				if (current != null) {
					current.sort(argument, false);
				}

				return true;
			}

			if ("tb-sortk".equals(command)) {
				AuctionWindow current = window;
				if (current != null) {
					current.sort(argument, true);
				}

				return true;
			}

			if ("tb-sort2".equals(command)) {
				TradeSelectionWindow current = selectionWindow;
				if (current != null) {
					current.sort(argument, false);
				}

				return true;
			}

			if ("tb-sort2k".equals(command)) {
				TradeSelectionWindow current = selectionWindow;
				if (current != null) {
					current.sort(argument, true);
				}

				return true;
			}

			if ("tb-page".equals(command)) {
				AuctionWindow current = window;
				if (current != null) {
					// The argument is the page index; a non-numeric argument throws
					// NumberFormatException here.
					current.showPage(Integer.parseInt(argument), false);
				}

				return true;
			}

			if ("tb-page2".equals(command)) {
				TradeSelectionWindow current = selectionWindow;
				if (current != null) {
					current.showPage(Integer.parseInt(argument), false);
				}

				return true;
			}

			if ("tb-clearcache".equals(command)) {
				state.reset();
				return true;
			}

			if ("tb-reloadcache".equals(command)) {
				// "+" asks the cache for changes only; any other argument throws the cache away
				// and requests everything again.
				if ("+".equals(argument)) {
					state.requestChanges(true);
				} else {
					state.reset();
					state.requestData();
				}

				return true;
			}

			if ("tb-cls".equals(command)) {
				// Acts only when the command comes from an auction window frame, whose search text
				// it empties.
				if (frame instanceof AuctionWindow) {
					((AuctionWindow) frame).setSearchText("", true);
				}

				return true;
			}

			if ("tb-fav".equals(command)) {
				// While disconnected the command is swallowed without touching favourites.
				if (!connected) {
					return true;
				}

				boolean toggle = false;
				// Argument forms: "!42" toggles 42 and tells the server; "42" adds 42 and "-42"
				// removes 42, both only locally.
				if (argument.startsWith("!")) {
					toggle = true;
					argument = argument.substring(1);
				}

				int itemId = Integer.parseInt(argument);
				if (toggle) {
					// Set.add returns false when 42 is already a favourite, which selects the
					// removal and sends "/tb-fav -42".
					if (state.favoriteIds.add(itemId)) {
						server.send(null, "/tb-fav " + argument);
					} else {
						state.favoriteIds.remove(itemId);
						server.send(null, "/tb-fav -" + argument);
					}

					endUpdate();
					state.refreshIcons();
					return true;
				}

				if (itemId > 0) {
					state.favoriteIds.add(itemId);
				} else {
					state.favoriteIds.remove(-itemId);
				}

				endUpdate();
				state.refreshIcons();
			}


			return false;
		}
	}

	/**
	 * Puts each open window into updating mode. Each field is read once because a close on another
	 * thread can clear it.
	 */
	public void beginUpdate() {
		AuctionWindow currentWindow = window;
		if (currentWindow != null) {
			currentWindow.setUpdating(true);
		}

		TradeSelectionWindow currentSelectionWindow = selectionWindow;
		if (currentSelectionWindow != null) {
			currentSelectionWindow.setUpdating(true);
		}

	}

	/**
	 * Leaves updating mode and refreshes entries in each open window; it is also called without
	 * beginUpdate as a plain refresh after favourites change.
	 */
	public void endUpdate() {
		AuctionWindow currentWindow = window;
		if (currentWindow != null) {
			currentWindow.setUpdating(false);
			currentWindow.refreshEntries();
		}

		TradeSelectionWindow currentSelectionWindow = selectionWindow;
		if (currentSelectionWindow != null) {
			currentSelectionWindow.setUpdating(false);
			currentSelectionWindow.refreshEntries();
		}

	}

	public boolean isShowTags() {
		return showTags;
	}

	public List<String> getAutoTags() {
		return autoTags;
	}

	public String getSearchTooltipText() {
		try {
			// A missing value yields a fixed error message instead of null.
			if (searchTooltipText == null) {
				return "Fehler: Info nicht geladen!";
			}
			return searchTooltipText;
		} catch (AuctionModuleInternException e) {
			return null;
		}
	}

	/**
	 * pageCount acts as the highest zero-based page index: with pageCount 3 the list is 0..3,
	 * labelled 1 to 4. Click commands carry the zero-based index, and labels show index plus one.
	 * Returns an empty string when pageCount is zero or negative.
	 */
	public static String buildPageNavigation(int currentSite, int pageCount, String command) {
		String navField = "";
		if (pageCount > 0) {
			// -1 marks a gap shown as "..."
			List<Integer> pages = new ArrayList<Integer>();
			int startIndex = 0;
			int endIndex = pageCount;
			// Beyond ten pages a window is chosen. For pageCount 20: currentSite 3 gives 0..10,
			// currentSite 17 gives 10..20, and currentSite 10 gives 6..14.
			if (pageCount > 10) {
				if (currentSite <= 5) {
					startIndex = 0;
					endIndex = 10;
				} else if (pageCount - currentSite <= 5) {
					startIndex = pageCount - 10;
					endIndex = pageCount;
				} else {
					startIndex = currentSite - 4;
					endIndex = currentSite + 4;
				}
			}

			// Page 0 is always kept. A gap of exactly one page shows that page (startIndex 2 adds
			// 1), and a wider gap adds -1. For currentSite 10 the list so far is 0, -1.
			if (startIndex > 0) {
				pages.add(Integer.valueOf(0));
				if (startIndex == 2) {
					pages.add(Integer.valueOf(1));
				} else if (startIndex > 2) {
					pages.add(Integer.valueOf(-1));
				}
			}

			// Inclusive upper bound, so endIndex itself is listed.
			for (int i = startIndex; i <= endIndex; i++) {
				pages.add(i);
			}

			// Mirrors the start: with endIndex 14 and pageCount 20 a -1 and then 20 are added,
			// giving 0, -1, 6..14, -1, 20.
			if (endIndex < pageCount) {
				if (endIndex == pageCount - 2) {
					pages.add(Integer.valueOf(pageCount - 1));
				} else if (endIndex < pageCount - 2) {
					pages.add(Integer.valueOf(-1));
				}
				pages.add(pageCount);
			}
			String columnWidth = "25";
			String mainmarkup = "_°15+9508°";
			// Open table
			mainmarkup = mainmarkup + "°>{table|w1";
			// define column width
			for (Integer number : pages) {
				mainmarkup = mainmarkup + "|" + columnWidth;
			}
			// open table pattern
			mainmarkup = mainmarkup + "|w1}<°";
			// The first table draws only the highlighted box for the current page; every other
			// column stays empty, and both tables share the same column widths.
			for (Integer number : pages) {
				mainmarkup = mainmarkup + "°>{tc}<°";
				if (number.intValue() == currentSite) {
					mainmarkup = mainmarkup + "°K>center<°";
					mainmarkup = mainmarkup + "°>{imageboxstart}page_number_current.path_auction.h_37.w_37.my_-9.mx_-6.cursor_12.loadimages_16<°";

					mainmarkup = mainmarkup + (number.intValue() + 1);
					mainmarkup = mainmarkup + "°>{imageboxend}<°";
				}
			}
			mainmarkup = mainmarkup + "°>{endtable}<°";

			mainmarkup = mainmarkup + "°+9018°";

			// navigieren
			// Open table
			mainmarkup = mainmarkup + "°>{table|w1";
			// define column width
			for (Integer number : pages) {
				mainmarkup = mainmarkup + "|" + columnWidth;
			}
			mainmarkup = mainmarkup + "|w1}<°";

			mainmarkup = mainmarkup + "°>right<° ";

			// The back link exists only above page 0 and targets currentSite - 1; otherwise a
			// disabled image is shown.
			if (currentSite > 0) {
				mainmarkup = mainmarkup
						+ "°>auction/page_back...h_10.mouseh_35.my_1.png|auction/page_back_hover...h_10.mouseh_35.my_1.png<>|"
						+ command + " " + (currentSite - 1) + "<°";
			} else {
				mainmarkup = mainmarkup + "°>auction/page_back_disabled...h_10.my_1.png<°";
			}

			mainmarkup = mainmarkup + "°>{tc}<>center<+0000°";
			// Each -1 becomes "...", and every other page except the current one becomes a
			// clickable box; the current page's column is left empty here.
			for (Integer number : pages) {

				if (number.intValue() == -1) {
					mainmarkup = mainmarkup + "°B°...";
				} else if (number.intValue() != currentSite) {
					mainmarkup = mainmarkup + "°>{imageboxstart}noImages.hoverid_page_number.path_auction.hover.textHover_0.h_37.w_37.mouseh_25.mousex_-1.mousey_-4.my_-9.mx_-6.cursor_12.loadimages_16.click_"
							+ command + " " + number
							+ "<B°";
					mainmarkup = mainmarkup + (number.intValue() + 1);
					mainmarkup = mainmarkup + "°>{imageboxend}<°";
				}

				// close column
				mainmarkup = mainmarkup + "°>{tc}<°";
			}

			mainmarkup = mainmarkup + "°>left<°";
			// The forward link appears while currentSite is below pageCount, the last index
			// listed.
			if (currentSite < pageCount) {
				mainmarkup = mainmarkup
						+ "°>auction/page_forward...h_10.mouseh_35.my_1.png|auction/page_forward_hover...h_10.mouseh_35.my_1.png<>|"
						+ command + " " + (currentSite + 1) + "<°";
			} else {
				mainmarkup = mainmarkup + "°>auction/page_forward_disabled...h_10.my_1.png<°";
			}
			// close table
			mainmarkup = mainmarkup + " °>{endtable}<°";

			navField = mainmarkup;
		}

		return navField;
	}

	/**
	 * The cache has just dropped the previous nick's data: open windows show the empty cache and
	 * the server is asked again.
	 */
	public void onNickChanged() {
		endUpdate();
		// The same forced refresh that init applies to an already running session.
		state.updateState(true);
	}

	public void setConnected(boolean connectedNow) {
		// Windows get onConnected only on a false-to-true change, and only then are updates
		// requested, provided a window is open. onDisconnected is sent on every false call, even
		// when already disconnected. The field changes last, so the window callbacks still see the
		// old value.
		if (connectedNow) {
			if (!connected) {
				if (window != null) {
					window.onConnected();
				}

				if (selectionWindow != null) {
					selectionWindow.onConnected();
				}

				if (window != null || selectionWindow != null) {
					state.requestUpdates();
				}
			}
		} else {
			if (window != null) {
				window.onDisconnected();
			}

			if (selectionWindow != null) {
				selectionWindow.onDisconnected();
			}
		}

		connected = connectedNow;
	}

	static {
		try {
			// Created at class load, before any init can synchronize on it.
			instances = new HashMap<Server, Session>();
		} catch (AuctionModuleInternException e) {
		}

	}
}
