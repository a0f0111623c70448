/*
 * Caches trade board items by smiley id, together with the user's own sell and buy entries, and
 * sends the server requests that fill the cache. A TB_DATA response with a positive timestamp
 * (handleData) fills the items, stores the timestamp and marks the cache initialized. Updates
 * given to queueUpdate wait in a queue until then; after that, processQueue applies them in a task
 * passed to Launcher.runAsync. handleOwn and handleOwnBuy replace or merge the own entries, and
 * recalculate derives the owned count and value from the sell entries. updateState starts or stops
 * server updates depending on which windows and detail frames are open.
 */
package unnamed;

import auction.AuctionSmileyCacheException;

import base.GraphicalButton;
import base.GroupChat;
import base.ImageBox;
import base.TextPanel;
import base.module.Protocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TradeBoardCache {

	/**
	 * Every key is a short smiley id widened to int, so lookups must cast the short to int to find
	 * the entry.
	 */
	private Map<Integer, Smiley> items = new ConcurrentHashMap<Integer, Smiley>(500, 0.75f, 2);

	/**
	 * Volatile because handleOwn with replace assigns a whole new set instead of clearing this
	 * one.
	 */
	private volatile Set<OwnedEntry> ownEntries = Collections.newSetFromMap(new ConcurrentHashMap<OwnedEntry, Boolean>());
	/**
	 * At most one buy entry per smiley id; handleOwnBuy with replace assigns a new map.
	 */
	private volatile Map<Integer, OwnedEntry> ownBuyEntries = new ConcurrentHashMap<Integer, OwnedEntry>();
	/**
	 * Sum of the positive counts of own sell entries per smiley id, read by getCount.
	 */
	private Map<Integer, Integer> ownCounts = new ConcurrentHashMap<Integer, Integer>(10, 0.75f, 2);

	private Session host;
	/**
	 * Server time of the newest applied data; processQueue skips older updates and requestUpdates
	 * sends it to the server.
	 */
	private volatile long timestamp;
	
	public volatile String nick;
	public volatile int balance;
	public volatile long ownValue;
	public volatile int ownCount;
	
	/**
	 * Changed only through setUpdatesActive, which logs each real change.
	 */
	private volatile boolean updatesActive;
	/**
	 * Whether the main or selection window was open at the last updateState call; processQueue
	 * also uses it to decide whether to request unknown items.
	 */
	private volatile boolean wasVisible;
	
	/**
	 * Set only by handleData with a positive timestamp; until then queued updates are counted and
	 * not applied.
	 */
	private volatile boolean initialized;
	/**
	 * Once true, requestChanges sends only when forced; reset clears it.
	 */
	private volatile boolean changesRequested;
	/**
	 * Limits requestData to one full request per 10 seconds.
	 */
	private volatile long lastRequestTime;
	private volatile long lastUpdateTime;
	
	/**
	 * Ids that wait for a detail refresh; the delayed task swaps in a fresh set each time it runs.
	 */
	private volatile Set<Integer> pendingDetails = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
	/**
	 * A selection whose item was not yet cached; handleData opens it when that id arrives.
	 */
	private volatile PendingSelection pendingSelection;
	
	private final Queue<Protocol> pendingUpdates = new ConcurrentLinkedQueue<Protocol>();
	
	public volatile int excludedIdsHash;
	public volatile byte rankPercent;
	public volatile String rankName;

	public static final int KEY_ONE = 24894;
	public static final int KEY_TWO = 31757;
	public static final int KEY_THREE = 12383;
	public static final int KEY_FOUR = 17452;
	public static final int KEY_FIVE = 4758;

	public final Set<Integer> excludedIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
	public final Set<Integer> favoriteIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
	
	public TradeBoardCache(Session host) {
		this.host = host;
	}
	
	/**
	 * Negative ids count as excluded whether or not they are in the set; for example, -1 returns
	 * true.
	 */
	public boolean isExcluded(int intId) {
		return intId < 0 || excludedIds.contains(intId);
	}
	
	public void requestData() {
		long now = System.currentTimeMillis();
		// lastRequestTime starts at 0, so the first call sends. After a request at t=20000, a call
		// at t=25000 does nothing and a call at t=30001 sends.
		if (lastRequestTime < (now - 10000)) {
			lastRequestTime = now;
			log("Sending REQUEST_TB_DATA (request all)");
			Protocol request = host.server.getProtocolTranscoder().newProtocol("REQUEST_TB_DATA");
			host.server.put(request);
			setUpdatesActive(true);
		}
	}
	
	public void requestChanges(boolean forced) {
		try {
			if (forced || !changesRequested) {
				changesRequested = true;
				log("Sending REQUEST_TB_CHANGES");
				Protocol request = host.server.getProtocolTranscoder().newProtocol("REQUEST_TB_CHANGES");
				host.server.put(request);
			}
		} catch (AuctionSmileyCacheException e) {
			// do nothing
		}
	}
	
	public void log(String message) {
		try {
			if (Launcher.consoleMode) {
				System.out.println(message);
			} else {
				GroupChat.debug(message);
			}
		} catch (AuctionSmileyCacheException e) {
			// do nothing
		}
	}
	
	/**
	 * Unlike clearCache, this also drops the items and the initialized flag. Zeroing
	 * lastRequestTime lets the next requestData send at once.
	 */
	public synchronized void reset() {
		try {
			clearCache();
			items.clear();
			initialized = false;
			changesRequested = false;
			lastUpdateTime = 0;
			lastRequestTime = 0;
		} catch (AuctionSmileyCacheException e) {
			// do nothing
		}
	}
	
	/**
	 * Clears per-user state but keeps the items and the initialized flag; checkNick calls this
	 * when the nick changes.
	 */
	public synchronized void clearCache() {
		try {
			ownEntries.clear();
			ownBuyEntries.clear();
			ownCounts.clear();
			favoriteIds.clear();
			pendingUpdates.clear();
			balance = 0;
			timestamp = 0;
			rankName = null;
			rankPercent = 0;
			excludedIdsHash = 0;
			excludedIds.clear();
		} catch (AuctionSmileyCacheException e) {
			// do nothing
		}
	}
	
	/**
	 * Sends one REQUEST_TB_DATA listing every given id; unlike requestData, it has no 10-second
	 * limit.
	 */
	public void requestItems(ArrayList<Short> smileyIds) {
		log("Sending REQUEST_TB_DATA for " + smileyIds);
		Protocol request = host.server.getProtocolTranscoder().newProtocol("REQUEST_TB_DATA");
		for (Short shortId: smileyIds) {
			request.addToArray("SHORT_ID", shortId);
		}
		host.server.put(request);
		setUpdatesActive(true);
	}
	
	/**
	 * Returns the map's live values view, not a copy.
	 */
	public Collection<Smiley> getItems() {
		try {
			return items.values();
		} catch (AuctionSmileyCacheException e) {
			return null;
		}
	}

	public Smiley getItem(int smileyId) {
		try {
			return items.get(smileyId);
		} catch (AuctionSmileyCacheException e) {
			return null;
		}
	}

	/**
	 * Returns the current set; once handleOwn replaces it, a reference obtained earlier no longer
	 * reflects changes.
	 */
	public Set<OwnedEntry> getOwnEntries() {
		return ownEntries;
	}

	public Map<Integer, OwnedEntry> getOwnBuyEntries() {
		return ownBuyEntries;
	}
	
	public synchronized void queueUpdate(Protocol tbUpdate) {
		try {
			// The update is queued before processQueue, so it is kept even when the cache is not
			// yet initialized.
			pendingUpdates.add(tbUpdate);
			processQueue();
		} catch (AuctionSmileyCacheException e) {
			// do nothing
		}
	}

	/**
	 * When initialized, one task drains the whole queue. Before that, every 60th queued update
	 * (60, 120, ...) logs a resync and calls requestData, which is still limited to one request
	 * per 10 seconds.
	 */
	private final synchronized void processQueue() {
		if (isInitialized()) {
			Launcher.runAsync(new Runnable() {

				@Override
				public void run() {
					try {
						// count is only a snapshot for the log; the loop polls until the queue is
						// empty, so updates queued meanwhile are applied too.
						int count = pendingUpdates.size();
						log("Processing UPDATES: " + count);

						boolean updated = false;
						// This local shadows the field; the stored value is reached through
						// TradeBoardCache.this.
						long timestamp = -1;
						Protocol tbUpdate;
						ArrayList<Short> missing = new ArrayList<Short>();
						while ((tbUpdate = pendingUpdates.poll()) != null) {
							updated = true;
							timestamp = tbUpdate.getLong("TIMESTAMP");
							Vector<Protocol> updates = tbUpdate.getArray("TB_UPDATE_ENTRY");

							boolean obsolete = false;
							// A timestamp of -1 marks the update as obsolete: it only sets
							// previous prices on known items and leaves the stored timestamp
							// unchanged. The check and set hold the cache's lock, as a full
							// TB_DATA or a cleared cache sets the timestamp too.
							synchronized (TradeBoardCache.this) {
								if (timestamp == -1) {
									obsolete = true;
								} else if (timestamp < TradeBoardCache.this.timestamp) {
									log(
										"Update too old: " + timestamp + 
										": " + updates.size() + ", age: " + (TradeBoardCache.this.timestamp - timestamp) + "ms");
									host.actionLog.log("cache.update.too_old");
									// Skips every entry of this update. For example, with 2000
									// stored and an update at 1500, it logs an age of 500ms. An
									// equal timestamp is applied.
									continue;
								} else {
									TradeBoardCache.this.timestamp = timestamp;
								}
							}
							log("Received TB_UPDATE: " + timestamp + ": " + updates.size());
							for (Protocol entry: updates) {
								short smileyId = entry.getShort("SHORT_ID");
								int min = entry.getInt("KPRICE");
								int avg = entry.getInt("CPRICE");
								int max = entry.getInt("OPRICE");
								byte trend = entry.getByte("TREND");
								int listed = entry.contains("AVGPRICE") ? entry.getInt("AVGPRICE") : Smiley.UNKNOWN_VALUE;
								int entryCount = entry.getInt("COUNT");
								
								// Removal also drops all own sell entries and the own buy entry
								// for that id.
								if (min == -6) {
									// remove smiley
									items.remove((int) smileyId);

									for (Iterator<OwnedEntry> iter = ownEntries.iterator();iter.hasNext();) {
										OwnedEntry own = iter.next();
										if (own.smileyId == smileyId) {
											iter.remove();
										}
									}
									
									ownBuyEntries.remove((int) smileyId);
								} else {
									Smiley item = items.get((int) smileyId);

									if (item != null) {
										if (obsolete) {
											item.setPreviousPrices(min, avg);
										} else {
											item.update(min, avg, listed, max, trend, entryCount);
										}
									} else {
										// Unknown ids are requested only if a window was visible
										// at the last updateState call.
										missing.add(smileyId);
									}
								}
									
								// Every entry, removed or not, schedules a detail refresh.
								scheduleDetailUpdate(smileyId);
							}
						}

						// true once any update was polled, even if all were too old, so
						// recalculate and endUpdate still run.
						if (updated) {
							if (wasVisible && !missing.isEmpty()) {
								requestItems(missing);
							}
							recalculate();
							host.endUpdate();
						}
					} catch (AuctionSmileyCacheException e) {
						// do nothing
					}
				}
				
			});
		} else {
			int count = pendingUpdates.size();
			log("Received UPDATEs before INIT: " + count);
			if (count > 0 && count % 60 == 0) {
				host.actionLog.log("cache.resynch." + count);
				requestData();
			}
		}
	}
	
	/**
	 * Merges or replaces own sell entries. Every id in the message goes into ownIds, and items not
	 * yet cached are requested in one batch.
	 */
	public synchronized void handleOwn(Vector<Protocol> own, boolean replace) {
		log("Received TB_OWN: " + own.size());
		
		Set<OwnedEntry> updated = Collections.newSetFromMap(new ConcurrentHashMap<OwnedEntry, Boolean>());
		ArrayList<Short> newItems = new ArrayList<Short>();
		Set<Integer> ownIds = new HashSet<Integer>();
		for (Protocol entry: own) {
			short smileyId = entry.getShort("SHORT_ID");
			scheduleDetailUpdate(smileyId);
			int count = entry.getInt("COUNT");
			
			ownIds.add((int) smileyId);

			// A negative COUNT is a removal: the id stays in ownIds, so a merge deletes its old
			// entries, but no new entry is made.
			if (count < 0) {
				// Logs single entries only for batches of 10 or fewer.
				if (own.size() <= 10) {
					log("Received TB_OWN: " + smileyId + " removed");
				}
			} else {
				int price = entry.getInt("KPRICE");
				boolean active = entry.getBoolean("ACTIVE");
				OwnedEntry ownedEntry = new OwnedEntry(smileyId, count, price, active);
				updated.add(ownedEntry);
				
				Smiley item = getItem(smileyId);
				if (item == null) {
					newItems.add(smileyId);
				}
				
				if (own.size() <= 10) {
					log("Received TB_OWN: " + ownedEntry);
				}
			}
		}
		
		if (!newItems.isEmpty()) {
			requestItems(newItems);
		}
		
		// Only positive counts are summed; for example, two entries for id 7 with counts 2 and 3
		// give 5. An entry with count 0 stays in the set but adds no ownCounts key.
		Map<Integer, Integer> updatedCounts = new HashMap<Integer, Integer>();
		for (OwnedEntry ownedEntry: updated) {
			if (ownedEntry.count > 0) {
				Integer oldCount = updatedCounts.get(ownedEntry.smileyId);
				int count = oldCount == null ? 0 : oldCount;
				count += ownedEntry.count;
				updatedCounts.put(ownedEntry.smileyId, count);
			}
		}
		
		// Replace swaps in the new set. A merge removes the old entries for each id in the message
		// and adds the new ones, so ids not in the message keep their entries.
		if (replace) {
			ownEntries = updated;
			ownCounts.clear();
			ownCounts.putAll(updatedCounts);
		} else {
			// need to lock own
			synchronized(ownEntries) {
				for (Iterator<OwnedEntry> iter = ownEntries.iterator();iter.hasNext();) {
					OwnedEntry ownEntry = iter.next();
					if (ownIds.contains(ownEntry.smileyId)) {
						iter.remove();
					}
				}
				
				ownEntries.addAll(updated);
				ownCounts.putAll(updatedCounts);

				// Ids in the message that have no positive count lose their ownCounts entry.
				for (int smileyId: ownIds) {
					if (!updatedCounts.containsKey(smileyId)) {
						ownCounts.remove(smileyId);
					}
				}
			}
		}
		
		recalculate();
	}
	
	/**
	 * Own buy entries always get count 1, and a negative KPRICE marks a removal. Since updated is
	 * keyed by id, a later entry for the same id in one message overwrites an earlier one.
	 */
	public synchronized void handleOwnBuy(Vector<Protocol> ownBuyProtocols, boolean replace) {
		log("Received TB_OWN_BUY: " + ownBuyProtocols.size());

		Map<Integer, OwnedEntry> updated = new ConcurrentHashMap<Integer, OwnedEntry>();
		ArrayList<Short> newItems = new ArrayList<Short>();
		Set<Integer> ownIds = new HashSet<Integer>();
		for (Protocol entry: ownBuyProtocols) {
			short smileyId = entry.getShort("SHORT_ID");
			scheduleDetailUpdate(smileyId);
			ownIds.add((int) smileyId);

			int price = entry.getInt("KPRICE");
			if (price < 0) {
				// negative if the buy was removed
				if (ownBuyProtocols.size() <= 10) {
					log("Received TB_OWN_BUY: " + smileyId + " removed");
				}
			} else {
				boolean active = entry.getBoolean("ACTIVE");
				// Reasons come from TB_REASON when present, otherwise from REASON.
				EnumSet<OwnedEntry.Reason> reasons = entry.getArrayConstantsAsEnumSet(entry.contains("TB_REASON") ? "TB_REASON" : "REASON", OwnedEntry.Reason.class);
				OwnedEntry ownBuyEntry = new OwnedEntry(smileyId, 1, price, active, reasons);
				updated.put(ownBuyEntry.smileyId, ownBuyEntry);

				Smiley item = getItem(smileyId);
				if (item == null) {
					newItems.add(smileyId);
				}
				
				if (ownBuyProtocols.size() <= 10) {
					log("Received TB_OWN_BUY: " + ownBuyEntry);
				}
			}
		}

		if (!newItems.isEmpty()) {
			requestItems(newItems);
		}
		
		// ownCount and ownValue come only from sell entries, so no recalculate follows here.
		if (replace) {
			ownBuyEntries = updated;
		} else {
			// need to lock own buy
			synchronized(ownBuyEntries) {
				for (Iterator<Integer> iter = ownBuyEntries.keySet().iterator();iter.hasNext();) {
					int itemId = iter.next();
					if (ownIds.contains(itemId)) {
						iter.remove();
					}
				}
				ownBuyEntries.putAll(updated);
			}
		}
	}
	
	/**
	 * ownCount adds up every entry's count, including entries whose item is not cached. ownValue
	 * adds count times getPriority only for cached items with a non-negative priority. Example:
	 * (count 2, priority 50) plus (count 3, item missing) gives count 5 and value 100.
	 */
	public void recalculate() {
		try {
			// need to recalculate value
			long value = 0;
			int count = 0;
			for (OwnedEntry entry: ownEntries) {
				count += entry.count;
				Smiley item = getItem(entry.smileyId);
				if (item != null) {
					int price = item.getPriority();
					if (price >= 0) {
						value += entry.count * price;
					}
				}
			}
			ownValue = value;
			ownCount = count;
			
			AuctionWindow view = host.window;
			if (view != null) {
				view.updateStatus();
			}
		} catch (AuctionSmileyCacheException e) {
			// do nothing
		}
	}
	
	/**
	 * Tags are set only on cached items; unknown ids are ignored, and endUpdate runs anyway.
	 */
	public synchronized void handleTags(Vector<Protocol> smileyTags) {
		log("Received TB_TAG_DATA: " + smileyTags.size());
		for (Protocol smileyTag: smileyTags) {
			short smileyId = smileyTag.getShort("SHORT_ID");
			String tags = smileyTag.getString("TAGS");
			Smiley item = items.get((int) smileyId);
			if (item != null) {
				item.setComment(tags);
			}
		}
		host.endUpdate();
	}

	/**
	 * With a positive timestamp the data is a full snapshot: cached ids missing from it are
	 * removed, and the cache becomes initialized. With zero or a negative timestamp, entries are
	 * only added or updated.
	 */
	public synchronized void handleData(long tbTimestamp, Vector<Protocol> data) {
		log("Received TB_DATA: " + data.size());
		
		Set<Integer> ids = tbTimestamp > 0 ? new HashSet<Integer>(items.keySet()) : null;
		
		for (Protocol entry: data) {
			short smileyId = entry.getShort("SHORT_ID");
			String title = entry.getString("NAME");
			String feature = entry.getString("FEATURE_NAME");
			String series = entry.getString("SERIES");
			String comment = entry.getString("TAGS");
			String image = entry.getString("IMAGE");
			int min = entry.getInt("KPRICE");
			int avg = entry.getInt("CPRICE");
			int rareness = entry.getInt("RARENESS");
			short index = entry.getShort("INDEX_SHORT");
			byte trend = entry.getByte("TREND");
			int listed = entry.contains("AVGPRICE") ? entry.getInt("AVGPRICE") : Smiley.UNKNOWN_VALUE;
			int count = entry.getInt("COUNT");
			int max = entry.getInt("OPRICE");
			
			// rareness is provided in cents
			Smiley item = items.get((int) smileyId);
			if (item == null) {
				// For example, a RARENESS of 250 is stored as 2.5.
				item = new Smiley(smileyId, title, feature, series, index, image, avg, min, rareness / 100f, comment, trend, listed, max, count);
				items.put((int) smileyId, item);
			} else {
				item.update(min, avg, listed, max, trend, count);
			}
			
			if (ids != null) {
				ids.remove((int) smileyId);
			}
			
			scheduleDetailUpdate(smileyId);
			
			// The volatile field is read once, so the id check and the open use the same
			// selection.
			PendingSelection curr = pendingSelection;
			if (curr != null && curr.itemId == smileyId) {
				host.openSelectionWindow(curr.txId, curr.allowCancel, item);
				pendingSelection = null;
			}
		}
		
		// check for obsolete items
		if (ids != null) {
			for (Integer id: ids) {
				items.remove(id);
				scheduleDetailUpdate(id);
			}
		}
		
		// Setting the timestamp before processQueue means queued updates older than this snapshot
		// are then skipped.
		if (tbTimestamp > 0) {
			timestamp = tbTimestamp;
			initialized = true;
			lastUpdateTime = tbTimestamp;
			processQueue();
		}
	}
	
	/**
	 * Schedules sending a REQUEST_DETAIL_UPDATE for the given id if a smiley detail
	 * frame for it is open. The request is sent after a delay of 500ms; subsequent
	 * calls to this function reset the delay.
	 */
	private final void scheduleDetailUpdate(int smileyId) {
		try {
			pendingDetails.add(smileyId);
			
			final String TB = "updateTB";
			// Cancelling the timer under the same name before adding it again means ids keep
			// collecting and one request goes out 500ms after the last call.
			host.server.cancelTimeoutable(TB);
			
			host.server.addTimeoutable(new DelayedTask(500, TB, new Runnable() {

				@Override
				public void run() {
					// The set is swapped before filtering, so ids added while this runs go into
					// the new set.
					Set<Integer> current = pendingDetails;
					pendingDetails = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
					
					for (Iterator<Integer> iter = current.iterator();iter.hasNext();) {
						int smileyId = iter.next();
						// Ids with no open detail frame are dropped from the request.
						if (FrameString.findById(Session.FRAME_PREFIX + smileyId, host.server).isEmpty()) {
							iter.remove();
						}
					}
					
					if (!current.isEmpty()) {
						log("Sending REQUEST_DETAIL_UPDATE for " + current);
						Protocol request = host.server.getProtocolTranscoder().newProtocol("REQUEST_DETAIL_UPDATE");
						for (int smileyId: current) {
							request.addToArray("SHORT_ID", (short) smileyId);
						}
						host.server.put(request);
					}
				}
				
			}));
		} catch (AuctionSmileyCacheException e) {
			// do nothing
		}
	}
	
	public void requestUpdates() {
		try {
			// Before initialization a full request is sent, limited to one per 10 seconds; after
			// it, only changes since the stored timestamp are requested.
			if (!initialized) {
				requestData();
			} else {
				log("Sending REQUEST_TB_UPDATE (update all)");
				Protocol request = host.server.getProtocolTranscoder().newProtocol("REQUEST_TB_UPDATE");
				request.setLong("TIMESTAMP", timestamp);
				host.server.put(request);
				setUpdatesActive(true);
			}
		} catch (AuctionSmileyCacheException e) {
			// do nothing
		}
	}
	
	private final void sendClosed() {
		log("Sending FRAMESTRING_CLOSED (stop updates)");
		Protocol request = host.server.getProtocolTranscoder().newProtocol("FRAMESTRING_CLOSED");
		request.setString("OPENED_FS_ID", "Auction");
		host.server.put(request);
		if (host.logUpdates) {
			host.actionLog.log("TB_STOP:" + host.updateCounter.incrementAndGet());
		}
	}

	public void setBalance(String nick, int balance) {
		try {
			// checkNick runs first because clearCache zeroes the balance; the new value is stored
			// after any clear.
			checkNick(nick);
			this.balance = balance;
		} catch (AuctionSmileyCacheException e) {
			// do nothing
		}
	}
	
	public void checkNick(String nick) {
		try {
			// The first nick seen is only recorded, since after this it equals the argument.
			if (this.nick == null) {
				this.nick = nick;
			} 
			
			// A changed nick clears the previous nick's cache and notifies the host; the first nick
			// seen only records it.
			if (this.nick != null && !this.nick.equals(nick)) {
				this.nick = nick;
				clearCache();
				host.onNickChanged();
			}
		} catch (AuctionSmileyCacheException e) {
			// do nothing
		}
	}
	
	public int getCount(int smileyId) {
		try {
			Integer count = ownCounts.get(smileyId);
			// Ids with no positive own count give 0.
			return count != null ? count : 0;
		} catch (AuctionSmileyCacheException e) {
			return 0;
		}
	}
	
	/**
	 * For each open detail frame that has a smileyAddon panel and button 77, sets the button icon
	 * from favoriteIds. The smiley id is parsed from the frame id after its first five characters.
	 * A failure in one frame is printed and the loop goes on.
	 */
	public void refreshIcons() {
		ImageBox favActive = ImageBox.getInstance("favs_active...loadimages_16.path_auction.repeat.my_3");
		ImageBox favInactive = ImageBox.getInstance("favs_inactive...loadimages_16.path_auction.repeat.my_3");
		ImageBox favHover = ImageBox.getInstance("favs_hover...loadimages_16.path_auction.repeat.my_3");
		for (FrameString item: FrameString.findMatching(Session.FRAME_PATTERN, host.server)) {
			try {
				TextPanel smileyPanel = (TextPanel) item.getComponent("smileyAddon");
				if (smileyPanel != null) {
					GraphicalButton button = smileyPanel.getButton(77);
					if (button != null) {
						int intId = Integer.parseInt(item.getId().substring(5));
						ImageBox icon = favoriteIds.contains(intId) ? favActive : favInactive;
						button.setImageBoxes(icon, favHover, icon);
						smileyPanel.repaint();
					}
				}
			} catch (Exception ex) { ex.printStackTrace(); }
		}
	}
	
	public synchronized void updateState(boolean enabled) {
		// selected means the main or selection window exists; open means any detail frame is
		// showing.
		boolean selected = host.window != null | host.selectionWindow != null;
		boolean open = !FrameString.findMatching(Session.FRAME_PATTERN, host.server).isEmpty();
		
		// Branches in order: enabled with anything shown requests updates; a window that has just
		// appeared requests only if updates are inactive or uninitialized; nothing shown stops
		// active updates; otherwise updates are marked active without a request.
		if (enabled && (selected || open)) {
			// Needs to update values
			requestUpdates();
		} else if (!wasVisible && selected) {
			// Just became visible
			if (!updatesActive || !initialized) {
				requestUpdates();
			}
		} else if (!open && !selected) {
			if (updatesActive) {
				// Stop updates
				setUpdatesActive(false);
				sendClosed();
			}
		} else if (!updatesActive) {
			// There are frames open
			setUpdatesActive(true);
		}
		// Updated on every call, whichever branch ran.
		wasVisible = selected;
	}
	
	private final void setUpdatesActive(boolean active) {
		if (updatesActive != active) {
			updatesActive = active;
			log("AUCTION UPDATES: " + active);
			if (host.logUpdates) {
				host.actionLog.log("TB_ACTIVE:" + host.updateCounter.incrementAndGet() + ":" + active);
			}
		}
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	/**
	 * A cached item opens at once. Otherwise the selection waits, its item is requested, and
	 * handleData opens it. A newer call replaces any selection still waiting.
	 */
	public void selectItem(long txId, boolean allowCancel, short itemId) {
		Smiley item = getItem(itemId);
		if (item != null) {
			pendingSelection = null;
			host.openSelectionWindow(txId, allowCancel, item);
		} else {
			pendingSelection = new PendingSelection(txId, allowCancel, itemId);
			ArrayList<Short> itemIds = new ArrayList<Short>();
			itemIds.add(itemId);
			requestItems(itemIds);
		}
	}
	
	private static class PendingSelection {
		
		public long txId;
		public boolean allowCancel;
		public short itemId;
		
		public PendingSelection(long txId, boolean allowCancel, short itemId) {
			this.txId = txId;
			this.allowCancel = allowCancel;
			this.itemId = itemId;
		}
	}
	
}
