package unnamed;

import java.text.Normalizer;

public class DisplayUtil {

	/**
	 * The text without accents and punctuation, so "Café-Bär!" becomes "CafeBar".
	 */
	public static String normalize(String text) {
		// NFD splits an accented letter into base letter plus combining mark, so removing marks
		// and punctuation leaves the bare letters; spaces stay.
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[\\p{M}\\p{P}]", "");
	}

	/**
	 * The markers UNKNOWN_VALUE and SKIP_VALUE show as a dash, any other amount after its prefix.
	 */
	public static String formatAmount(int amount, String prefix, String priorityClass, String priceClass) {
		if (amount == Smiley.UNKNOWN_VALUE || amount == Smiley.SKIP_VALUE) {
			return "-";
		}
		// A null prefix adds nothing; e.g. amount 20 with prefix "€ " gives "€ 20".
		return (prefix == null ? "" : prefix) + amount;
	}
}
