package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import auction.AuctionModule;

import base.GroupChat;
import base.module.Channel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The module's data jobs, through init and the stand-in server as the console start joins them. */
public class SessionTest extends ModuleTestBase {

	private TradeBoardCache cache() {
		return module.state;
	}

	private static Set<Integer> ids(Integer... ids) {
		return new HashSet<Integer>(Arrays.asList(ids));
	}

	@Test
	public void initRegistersCommandsButtonAndSettings() {
		// Default settings give eleven command observers, the button with id 10 and these rank
		// filters.
		assertEquals(11, server.observers.size());
		assertTrue(server.isAuctionEnabled());
		assertTrue(server.getChannelButtonManager().buttons.containsKey((byte) 10));
		assertFalse(module.isShowTags());
		assertArrayEquals(new boolean[] { true, false, true, false }, module.ptFilters);

		// The second start replaces the module with one whose settings are all set.
		start("showTags=true", "logUpdates=true", "ptFilters=13", "autoTags=a,b", "searchTooltipText=Find");
		assertTrue(module.isShowTags());
		assertTrue(module.logUpdates);
		assertArrayEquals(new boolean[] { false, true, false, true }, module.ptFilters);
		assertEquals(Arrays.asList("a", "b"), module.getAutoTags());
		assertEquals("Find", module.getSearchTooltipText());
	}

	@Test
	public void secondInitForTheSameServerReloadsSettingsAndRefreshes() {
		// A detail frame is open, so the reload also asks for the full data once.
		server.openFrame("TB_SD1");
		// A second init on the same server returns false but reloads the settings into the running
		// module.
		assertFalse(new AuctionModule().init("auction", server, new Channel(), null, parameters("showTags=true")));
		assertTrue(module.isShowTags());
		assertEquals(1, sent("REQUEST_TB_DATA {}"));
	}

	@Test
	public void fullDataCachesReplaysQueuedUpdatesAndDropsObsoleteItems() throws Exception {
		// An update that comes before any full data is not applied yet but kept.
		message("{type:'TB_UPDATE',TIMESTAMP:6,TB_UPDATE_ENTRY:[{SHORT_ID:1,KPRICE:7,CPRICE:70}]}");
		assertNull(cache().getItem(1));
		message("{type:'TB_DATA',TIMESTAMP:5,TB_ENTRY:[{SHORT_ID:1,NAME:'Big Smile',KPRICE:3,CPRICE:30,RARENESS:250},{SHORT_ID:2},{SHORT_ID:3}],"
				+ "TB_OWN_ENTRY:[{SHORT_ID:2,COUNT:1,KPRICE:25}],TB_BUY_ENTRY:[{SHORT_ID:3,KPRICE:4}]}");
		// After full data at timestamp 5 the queued update at 6 is replayed, so smiley 1 ends with
		// price 70, not 30.
		settle();
		assertEquals("Big Smile", cache().getItem(1).getText());
		assertEquals(70, cache().getItem(1).getPrice());
		assertEquals(2.5f, cache().getItem(1).getWeight(), 0f);
		assertEquals(1, cache().getCount(2));
		assertEquals(4, cache().getOwnBuyEntries().get(3).price);

		// Data at timestamp 0 is older and leaves the cache as it was; data at 7 keeps only
		// smileys 1 and 2.
		data(0, 4);
		assertNotNull(cache().getItem(3));
		data(7, 1, 2);
		assertNull(cache().getItem(3));
		assertNull(cache().getItem(4));
		assertNotNull(cache().getItem(2));
	}

	@Test
	public void anUpdateLeavesTheOtherSmileysAsTheyWere() throws Exception {
		data(5, 1, 2, 3);
		// Only smiley 2 changes; 1 and 3 keep CPRICE 10 and 30.
		message("{type:'TB_UPDATE',TIMESTAMP:6,TB_UPDATE_ENTRY:[{SHORT_ID:2,KPRICE:9,CPRICE:90}]}");
		settle();
		assertEquals(90, cache().getItem(2).getPrice());
		assertEquals(10, cache().getItem(1).getPrice());
		assertEquals(30, cache().getItem(3).getPrice());
	}

	@Test
	public void updatesSkipTooOldOnesRemoveOnMinusSixAndAskForUnknownIds() throws Exception {
		command("/tb-tab 0");
		data(5, 1, 2);
		message("{type:'TB_OWN',TB_OWN_ENTRY:[{SHORT_ID:2,COUNT:1,KPRICE:25}],TB_BUY_ENTRY:[{SHORT_ID:2,KPRICE:20}]}");
		// Timestamp 4 is older than the data at 5 and is skipped.
		message("{type:'TB_UPDATE',TIMESTAMP:4,TB_UPDATE_ENTRY:[{SHORT_ID:1,CPRICE:99}]}");
		// KPRICE -6 removes smiley 2 together with its own offer and buy order; unknown id 8 is
		// asked for on its own.
		message("{type:'TB_UPDATE',TIMESTAMP:6,TB_UPDATE_ENTRY:[{SHORT_ID:2,KPRICE:-6},{SHORT_ID:8,KPRICE:1}]}");
		settle();
		assertEquals(10, cache().getItem(1).getPrice());
		assertNull(cache().getItem(2));
		assertTrue(cache().getOwnEntries().isEmpty());
		assertTrue(cache().getOwnBuyEntries().isEmpty());
		assertEquals(1, sent("REQUEST_TB_DATA {\"SHORT_ID\":[8]}"));
	}

	@Test
	public void everySixtiethQueuedUpdateAsksForAllAtMostOnceInTenSeconds() {
		// With no full data every update is queued; the sixtieth asks for all data, and the rest
		// of the run sends no more within ten seconds.
		for (int count = 1; count <= 120; count++) {
			message("{type:'TB_UPDATE',TIMESTAMP:" + count + "}");
			assertEquals(count < 60 ? 0 : 1, sent("REQUEST_TB_DATA"));
		}
	}

	@Test
	public void ownOffersReplaceOrMergeWithCountsAndValue() {
		data(5, 1, 2, 3);
		// CLEAR_OLD_RESULTS replaces the offers; the two offers of smiley 1 add up to a count of
		// 3, and with smiley 2 the own count is 4.
		message("{type:'TB_OWN',CLEAR_OLD_RESULTS:true,TB_OWN_ENTRY:[{SHORT_ID:1,COUNT:2,KPRICE:15},{SHORT_ID:1,COUNT:1,KPRICE:16},"
				+ "{SHORT_ID:2,COUNT:1,KPRICE:25}],TB_BUY_ENTRY:[{SHORT_ID:3,KPRICE:5}]}");
		assertEquals(3, cache().getCount(1));
		assertEquals(4, cache().ownCount);
		assertEquals(5, cache().ownValue);

		// Without the clear flag the entries merge: COUNT -1 drops smiley 2's offer and KPRICE -1
		// drops the buy order.
		message("{type:'TB_OWN',TB_OWN_ENTRY:[{SHORT_ID:2,COUNT:-1}],TB_BUY_ENTRY:[{SHORT_ID:3,KPRICE:-1}]}");
		assertEquals(3, cache().getCount(1));
		assertEquals(0, cache().getCount(2));
		assertEquals(3, cache().ownValue);
		assertTrue(cache().getOwnBuyEntries().isEmpty());

		// Clearing again drops smiley 1's offers, leaving only the four of smiley 2.
		message("{type:'TB_OWN',CLEAR_OLD_RESULTS:true,TB_OWN_ENTRY:[{SHORT_ID:2,COUNT:4,KPRICE:20}]}");
		assertEquals(0, cache().getCount(1));
		assertEquals(4, cache().ownCount);
		assertEquals(8, cache().ownValue);
	}

	@Test
	public void favouritesToggleTellTheServerAndDetailIconsFollow() {
		FrameString detail = server.openFrame("TB_SD7");
		message("{type:'TB_FAVS',SHORT_ID:[1,2]}");
		assertEquals(ids(1, 2), cache().favoriteIds);
		// The "!" form toggles, tells the server and switches the open detail frame's icon on
		// button 77.
		command("/tb-fav !7");
		assertTrue(detail.smileyAddon.getButton(77).image.path.startsWith("favs_active"));
		command("/tb-fav !7");
		assertTrue(detail.smileyAddon.getButton(77).image.path.startsWith("favs_inactive"));
		// Plain ids only edit the set, so the server sees just the two toggles.
		command("/tb-fav -1");
		command("/tb-fav 3");
		assertEquals(ids(2, 3), cache().favoriteIds);
		assertEquals(Arrays.asList("/tb-fav 7", "/tb-fav -7"), server.sent);
	}

	@Test
	public void tagsBecomeCommentsFoundBySearch() {
		data(5, 1, 2);
		// Tags for id 9, which the cache lacks, are passed over without effect on the others.
		message("{type:'TB_TAG_DATA',TB_TAG_ENTRY:[{SHORT_ID:2,TAGS:'Sommer Strand'},{SHORT_ID:9,TAGS:'x'}]}");
		assertEquals("Sommer Strand", cache().getItem(2).getComment());
		// The search finds the tag in either case.
		assertTrue(cache().getItem(2).matchesInAnyField("strand"));
		assertFalse(cache().getItem(1).matchesInAnyField("strand"));
	}

	@Test
	public void rankFilterReplacesExcludedIdsAndDeveloperModeEditsThem() {
		message("{type:'TB_RANK',PERCENT:40,NAME:'Sammler',SHORT_ID:[3,4]}");
		// A second rank message replaces the excluded ids instead of adding to them.
		message("{type:'TB_RANK',PERCENT:45,NAME:'Sammler',SHORT_ID:[4,5]}");
		assertEquals(ids(4, 5), cache().excludedIds);
		assertEquals(45, cache().rankPercent);
		assertTrue(cache().isExcluded(-1));
		FrameUtils.developerMode = true;
		try {
			// In developer mode "~6" adds an excluded id and a bare "~" empties the set; the
			// finally resets the static flag for the other tests.
			command("/tb-tab ~6");
			assertEquals(ids(4, 5, 6), cache().excludedIds);
			command("/tb-tab ~");
			assertTrue(cache().excludedIds.isEmpty());
		} finally {
			FrameUtils.developerMode = false;
		}
	}

	@Test
	public void openMinusOneClosesEverythingAndDisablesTheBoard() {
		command("/tb-tab 0");
		AuctionWindow window = module.window;
		// TAB_ID -1 closes the window, turns the board off and removes button 10; tb-tab then
		// reports it did not handle the command.
		message("{type:'TB_OPEN',TAB_ID:-1}");
		assertNull(module.window);
		assertFalse(window.isDisplayable());
		assertFalse(server.isAuctionEnabled());
		assertFalse(server.getChannelButtonManager().buttons.containsKey((byte) 10));
		assertFalse(server.observers.get("tb-tab").handle("tb-tab", "0", null, null, "console"));
	}

	@Test
	public void openMinusTwoResetsAndRefetchesOnlyWhileAWindowIsOpen() {
		data(5, 1);
		// TAB_ID -2 empties the cache but asks for nothing while no window is open.
		message("{type:'TB_OPEN',TAB_ID:-2}");
		assertNull(cache().getItem(1));
		assertEquals(0, sent("REQUEST_TB_DATA"));
		command("/tb-tab 0");
		message("{type:'TB_OPEN',TAB_ID:-2}");
		// With a window open, both the tab command and the reset ask for full data, two in all.
		assertEquals(2, sent("REQUEST_TB_DATA {}"));
	}

	@Test
	public void clearAndReloadCache() {
		data(5, 1);
		message("{type:'TB_FAVS',SHORT_ID:[1]}");
		// Clearing empties the cache and favourites without sending; reload asks for full data,
		// and each "+" asks for changes.
		command("/tb-clearcache");
		assertNull(cache().getItem(1));
		assertTrue(cache().favoriteIds.isEmpty());
		assertTrue(server.sent.isEmpty());
		command("/tb-reloadcache");
		assertEquals(1, sent("REQUEST_TB_DATA {}"));
		command("/tb-reloadcache +");
		command("/tb-reloadcache +");
		assertEquals(2, sent("REQUEST_TB_CHANGES"));
	}

	@Test
	public void updatesAreAskedForWhileAWindowOrDetailFrameIsOpen() {
		data(5, 1, 2);
		command("/tb-tab 0");
		// Opening the board with data at timestamp 5 asks for updates from 5.
		assertEquals(1, sent("REQUEST_TB_UPDATE {\"TIMESTAMP\":5}"));
		server.openFrame("TB_SD2");
		// The detail frame is still open, so closing the window sends no close notice until the
		// frame closes too.
		module.closeWindow(module.window);
		assertEquals(0, sent("FRAMESTRING_CLOSED"));
		server.closeFrame("TB_SD2");
		assertEquals(1, sent("FRAMESTRING_CLOSED {\"OPENED_FS_ID\":\"Auction\"}"));
	}

	@Test
	public void detailUpdatesAreAskedForHalfASecondLaterForOpenFramesOnly() throws Exception {
		server.openFrame("TB_SD2");
		data(5, 1, 2);
		data(6, 1, 2);
		assertEquals(0, sent("REQUEST_DETAIL_UPDATE"));
		// Waits past the half-second delay; only smiley 2, whose detail frame is open, is asked
		// for.
		Thread.sleep(800);
		assertEquals(1, sent("REQUEST_DETAIL_UPDATE"));
		assertEquals(1, sent("REQUEST_DETAIL_UPDATE {\"SHORT_ID\":[2]}"));
	}

	@Test
	public void anotherNickClearsThatUsersDataAndAsksAgain() {
		data(5, 1);
		message("{type:'TB_FAVS',SHORT_ID:[1]}");
		command("/tb-tab 0");
		server.sent.clear();
		// A new nick drops the old user's favourites and asks for updates from timestamp 0.
		server.connect("bob");
		assertTrue(cache().favoriteIds.isEmpty());
		assertEquals("bob", cache().nick);
		assertEquals(1, sent("REQUEST_TB_UPDATE {\"TIMESTAMP\":0}"));
	}

	@Test
	public void closeAllWindowsAndTheAuctionFlagReachTheModule() {
		command("/tb-tab 0");
		// Close-all reaches the module, and the auction flag adds and removes button 10.
		command("/closeall");
		assertNull(module.window);
		server.setAuctionEnabled(false);
		assertFalse(server.getChannelButtonManager().buttons.containsKey((byte) 10));
		server.setAuctionEnabled(true);
		assertTrue(server.getChannelButtonManager().buttons.containsKey((byte) 10));
	}

	@Test
	public void killClosesWindowsAndUnregistersCommandsAndListeners() {
		command("/tb-tab 0");
		AuctionWindow window = module.window;
		// After kill, init on the same server counts as the first again and returns true.
		module.kill();
		assertFalse(window.isDisplayable());
		assertTrue(server.observers.isEmpty());
		assertFalse(Arrays.asList(GroupChat.propertySupport.getPropertyChangeListeners("CONNECTED")).contains(module));
		module = new AuctionModule();
		assertTrue(module.init("auction", server, new Channel(), null, parameters()));
	}

	@Test
	public void aHiddenWindowIsReplacedWhenOpenedAgain() {
		command("/tb-tab 0");
		AuctionWindow window = module.window;
		window.setVisible(false);
		// A hidden window is not reused; a new visible one takes its place.
		command("/tb-tab 0");
		assertTrue(module.window != window && module.window.isVisible());
	}

	@Test
	public void pageNavigationShowsGapsAroundTheCurrentPage() {
		// A single page gives no navigation.
		assertEquals("", Session.buildPageNavigation(0, 0, "/tb-page"));
		// Page 8 of 20 links 4 and the last page 20, but not 3 or the current page, with a gap on
		// each side.
		String middle = Session.buildPageNavigation(8, 20, "/tb-page");
		assertTrue(middle.contains("click_/tb-page 4<") && middle.contains("click_/tb-page 20<"));
		assertFalse(middle.contains("click_/tb-page 3<") || middle.contains("click_/tb-page 8<"));
		assertEquals(2, middle.split("°B°\\.\\.\\.", -1).length - 1);
		// Near the start, page 6 still links page 1 and has a single gap.
		String nearStart = Session.buildPageNavigation(6, 20, "/tb-page");
		assertTrue(nearStart.contains("click_/tb-page 1<"));
		assertEquals(1, nearStart.split("°B°\\.\\.\\.", -1).length - 1);
	}
}
