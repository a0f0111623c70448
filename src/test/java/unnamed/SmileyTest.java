/*
 * Checks the Smiley rules that the windows depend on: search matching, hash-set equality with
 * TradeBoardEntry, how the UNKNOWN_VALUE marker is shown, sort order by priority, and the change
 * and rise flags set by update. Most items come from the smiley helper, which fixes every
 * constructor argument except text, price and priority.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The smiley rules the windows rest on: search, price texts, sort order, change and rise marks. */
public class SmileyTest {

	/**
	 * The leading 1 lets the hash-set test find a helper item through new Smiley(1).
	 */
	private static Smiley smiley(String text, int price, int priority) {
		return new Smiley(1, text, null, null, 5, null, price, priority, 0f, null, (byte) 0, -2, 3, 0);
	}

	@Test
	public void searchKnowsCtWholeWordsSubstringsAndTheNormalizedFallback() {
		assertTrue(smiley("CT-Party 2023", 1, 1).matchesInAnyField("ct"));
		assertTrue(smiley("Chattertreffen Berlin", 1, 1).matchesInAnyField("CT"));
		// "Actor" holds "ct" inside a word, yet no match is expected, so this two-letter query is
		// not a plain substring search.
		assertFalse(smiley("Actor", 1, 1).matchesInAnyField("ct"));
		assertTrue(smiley("Café au lait", 1, 1).matchesInAnyField("cafe"));
		// "g sm" spans the space between two words, so substring matching runs across word
		// boundaries.
		assertTrue(smiley("Big Smile", 1, 1).matchesInAnyField("g sm"));
		assertTrue(smiley("Big Smile", 1, 1).containsWordInAnyField("smile"));
		assertFalse(smiley("Big Smile", 1, 1).containsWordInAnyField("smil"));
		assertTrue(smiley("Big Smile", 1, 1).containsInAnyField("smil"));
	}

	@Test
	public void smileysAndEntriesWithTheSameIdAreFoundInHashSets() {
		Set<Object> set = new HashSet<Object>(Arrays.asList(new Smiley(1), new TradeBoardEntry(new Smiley(2))));
		assertTrue(set.contains(smiley("A", 1, 1)));
		assertTrue(set.contains(new TradeBoardEntry(new Smiley(2))));
	}

	@Test
	public void priceTextsShowMarkersAsADash() {
		Smiley item = smiley("A", 30, Smiley.UNKNOWN_VALUE);
		assertEquals("\u20ac 30", item.getPriceText());
		assertEquals("-", item.getPriorityText());
		assertEquals("-", item.getOfferPriceText());
	}

	@Test
	public void priorityMinusFourSortsFirst() {
		assertEquals(5, smiley("A", 1, 1).getSortOrder());
		// Priority 1 gives 5 and -4 gives -9995, so in ascending order -4 comes before any
		// positive priority.
		assertEquals(-9995, smiley("A", 1, -4).getSortOrder());
	}

	@Test
	public void changeAndRiseMarksFollowTheLastUpdate() {
		Smiley item = smiley("A", 30, 3);
		assertFalse(item.isPriceChanged(false));
		item.update(3, 40, -2, 3, (byte) 0, 0);
		assertTrue(item.isPriceChanged(false));
		assertTrue(item.isPriceRising());
		// Repeating the same values clears the change mark, so it compares only against the update
		// just before.
		item.update(3, 40, -2, 3, (byte) 0, 0);
		assertFalse(item.isPriceChanged(false));
		// Going from UNKNOWN_VALUE to a price is not counted as a rise.
		Smiley unknownBefore = smiley("B", Smiley.UNKNOWN_VALUE, 3);
		unknownBefore.update(3, 5, -2, 3, (byte) 0, 0);
		assertFalse(unknownBefore.isPriceRising());
	}
}
