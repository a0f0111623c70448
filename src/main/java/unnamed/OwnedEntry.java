package unnamed;

import java.util.EnumSet;
import java.util.Objects;

/**
 * One own offer or buy order of a smiley: how many, at which price, whether it is active and, for
 * buy orders, the reasons the server gives.
 */
public class OwnedEntry {

	public enum Reason {
	}

	public final int smileyId;
	public final int count;
	public final int price;
	public final boolean active;
	public final EnumSet<Reason> reasons;

	public OwnedEntry(int smileyId, int count, int price, boolean active) {
		// No reasons, as for an own offer.
		this(smileyId, count, price, active, EnumSet.noneOf(Reason.class));
	}

	public OwnedEntry(int smileyId, int count, int price, boolean active, EnumSet<Reason> reasons) {
		this.smileyId = smileyId;
		this.count = count;
		this.price = price;
		this.active = active;
		// The set is kept as given, not copied.
		this.reasons = reasons;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof OwnedEntry) {
			OwnedEntry e = (OwnedEntry) o;
			// Reasons take part in equality and hash, so two entries differing only in their
			// reasons are not equal.
			return e.smileyId == smileyId && e.count == count && e.price == price && e.active == active
					&& e.reasons.equals(reasons);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(smileyId, count, price, active, reasons);
	}

	@Override
	public String toString() {
		// For example smiley 2, count 1, price 25, inactive, no reasons: "OwnedEntry: 2 x1 at 25
		// inactive []".
		return "OwnedEntry: " + smileyId + " x" + count + " at " + price + (active ? "" : " inactive") + " " + reasons;
	}
}
