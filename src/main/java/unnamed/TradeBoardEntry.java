/*
 * Pairs a trade board item with an optional own entry. Equality uses the smiley id and the own
 * entry, and the hash uses the id alone. UNKNOWN and REMOVED wrap smileys -1 and -2, and they stay
 * null if building them throws.
 */
package unnamed;

import auction.SmileyEntryException;

public class TradeBoardEntry {
	
	public final static TradeBoardEntry UNKNOWN;
	public final static TradeBoardEntry REMOVED;
	static {
		TradeBoardEntry unknown = null;
		TradeBoardEntry removed = null;
		try {
			unknown = new TradeBoardEntry(new Smiley(-1));
			removed = new TradeBoardEntry(new Smiley(-2));
		} catch (SmileyEntryException e) {
		}
		UNKNOWN = unknown;
		REMOVED = removed;
	}
	
	public final Smiley item;
	public final OwnedEntry own;

	public int index = 0;

	public TradeBoardEntry(Smiley item) {
		this.item = item;
		this.own = null;
	}
	
	public TradeBoardEntry(Smiley item, OwnedEntry own) {
		this.item = item;
		this.own = own;
	}
	
	/**
	 * Same smiley id and either both own entries are null or they are equal; index is ignored.
	 * Since equal entries share an id, hashCode stays consistent.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			if (o instanceof TradeBoardEntry) {
				TradeBoardEntry i = ((TradeBoardEntry) o);
				return i.item.getSmileyId() == item.getSmileyId() &&
					   (i.own == own || i.own != null && i.own.equals(own));
			}
			return false;
		} catch (SmileyEntryException e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		try {
			return item.getSmileyId();
		} catch (SmileyEntryException e) {
			return 0;
		}
	}
	
	/**
	 * An own entry with a negative price counts as no own entry.
	 */
	public boolean hasOwn() {
		return own != null && own.price >= 0;
	}
	
}
