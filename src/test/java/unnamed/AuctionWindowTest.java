/*
 * Each test feeds smileys through data and message, drives the window with commands, and reads the
 * shown page through shown, which gives the own entry's id for own rows and the item's id
 * otherwise.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The trade board window, opened and driven by the commands and messages the console passes on. */
public class AuctionWindowTest extends ModuleTestBase {

	private List<Integer> shown() {
		// Own rows may carry the placeholder item, so their id comes from the own entry.
		List<Integer> ids = new ArrayList<Integer>();
		for (TradeBoardEntry row : module.window.pageEntries) {
			ids.add(row.own != null ? row.own.smileyId : row.item.getSmileyId());
		}
		return ids;
	}

	@Test
	public void eachTabListsOneOfTheCachesLists() {
		// Tab 1 also lists own offer 9, which has no board smiley behind it.
		data(5, 1, 2, 3);
		message("{type:'TB_OWN',TB_OWN_ENTRY:[{SHORT_ID:2,COUNT:2,KPRICE:25},{SHORT_ID:9,COUNT:1,KPRICE:5}],TB_BUY_ENTRY:[{SHORT_ID:3,KPRICE:4}]}");
		message("{type:'TB_FAVS',SHORT_ID:[1]}");
		command("/tb-tab 0");
		assertEquals(Arrays.asList(1, 2, 3), shown());
		command("/tb-tab 1");
		assertEquals(Arrays.asList(9, 2), shown());
		// Row text for smiley 2: price 20 from CPRICE 10 times 2, no offer price, and "x2   own
		// 25" from its own offer.
		assertEquals("Smiley 2   € 20   offer -   priority 2   x2   own 25", module.window.rowText(module.window.pageEntries.get(1)));
		command("/tb-tab 2");
		assertEquals(Arrays.asList(3), shown());
		command("/tb-tab 3");
		assertEquals(Arrays.asList(1), shown());
		// An unknown tab falls back to tab 0.
		command("/tb-tab 9");
		assertEquals(0, module.window.tab);
	}

	@Test
	public void searchTextFiltersRowsAndClearEmptiesIt() {
		data(5, 1, 2, 12);
		// "smiley 1" matches smileys 1 and 12 but not 2; with no match left the navigation is
		// empty.
		message("{type:'TB_OPEN',TAB_ID:0,TEXT:'smiley 1'}");
		assertEquals(Arrays.asList(1, 12), shown());
		command("/tb-cls");
		assertEquals(Arrays.asList(1, 2, 12), shown());
		module.window.setSearchText("nothing", false);
		assertTrue(shown().isEmpty());
		assertEquals("", module.window.navigation.getText());
	}

	@Test
	public void theSameKeyReversesAndSortkKeepsTheDirection() {
		message("{type:'TB_DATA',TIMESTAMP:5,TB_ENTRY:[{SHORT_ID:1,NAME:'Cat',CPRICE:20},{SHORT_ID:2,NAME:'Apple',CPRICE:30},"
				+ "{SHORT_ID:3,NAME:'Bee',CPRICE:10}]}");
		command("/tb-tab 0");
		// Prices 20, 30 and 10 give 3, 1, 2 ascending; the same key again reverses. sortk keeps
		// that descending direction for text, giving Cat, Bee, Apple; an unknown key changes
		// nothing; text again flips to ascending.
		command("/tb-sort price");
		assertEquals(Arrays.asList(3, 1, 2), shown());
		command("/tb-sort price");
		assertEquals(Arrays.asList(2, 1, 3), shown());
		command("/tb-sortk text");
		assertEquals(Arrays.asList(1, 3, 2), shown());
		command("/tb-sort colour");
		assertEquals(Arrays.asList(1, 3, 2), shown());
		command("/tb-sort text");
		assertEquals(Arrays.asList(2, 3, 1), shown());
	}

	@Test
	public void pagesAreHeldInsideThePagesThereAre() {
		// Twelve rows give pages of 10 and 2, so the last page is (12 - 1) / 10 = 1; page 7 is
		// held to 1 and -3 to 0.
		data(5, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		command("/tb-tab 0");
		assertEquals(10, shown().size());
		assertEquals("1 2", module.window.navigation.getText());
		command("/tb-page 1");
		assertEquals(Arrays.asList(11, 12), shown());
		command("/tb-page 7");
		assertEquals(1, module.window.page);
		command("/tb-page -3");
		assertEquals(0, module.window.page);
	}

	@Test
	public void statusShowsBalanceOwnOffersRankUpdatingAndOffline() {
		data(5, 1, 2);
		message("{type:'TB_OWN',TB_OWN_ENTRY:[{SHORT_ID:2,COUNT:3,KPRICE:25}]}");
		command("/tb-tab 0");
		module.state.setBalance(server.getNick(), 250);
		module.window.updateStatus();
		// The rank excludes smiley 1, so only smiley 2 is left.
		message("{type:'TB_RANK',PERCENT:40,NAME:'Sammler',SHORT_ID:[1]}");
		assertEquals(Arrays.asList(2), shown());
		assertEquals("Balance 250 | own offers 3 worth 6 | 40% Sammler", module.window.status.getText());
		module.beginUpdate();
		assertTrue(module.window.status.getText().endsWith("| updating"));
		module.endUpdate();
		server.disconnect();
		assertTrue(module.window.status.getText().endsWith("| offline"));
		server.connect("alice");
		assertFalse(module.window.status.getText().contains("offline"));
	}

	@Test
	public void theCloseBoxStopsTheUpdates() {
		data(5, 1);
		command("/tb-tab 0");
		// The closing event goes through closeBox to the session, which drops the window and sends
		// one close notice.
		module.window.dispatchEvent(new WindowEvent(module.window, WindowEvent.WINDOW_CLOSING));
		assertEquals(null, module.window);
		assertEquals(1, sent("FRAMESTRING_CLOSED"));
	}
}
