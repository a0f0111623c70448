/*
 * Smiley holds one entry keyed by smileyId, with fixed descriptive fields and volatile values
 * (price, priority, offer price, quantity, state, rank) that update() replaces while keeping the
 * prior price and priority. Those previous values and the updatedAt timestamp drive the change
 * checks, which report a difference only within RECENT_WINDOW_MS of the last update unless forced.
 * Three text searches are offered: whole-word, substring and term matching, all lowercasing under
 * the German locale. Amount formatting is handed to DisplayUtil.formatAmount, and equality and
 * hashing rest on smileyId alone.
 */
package unnamed;

import java.util.Locale;

public class Smiley {
    public static final int RECENT_WINDOW_MS = 2500;
    /**
     * hasState compares against this value, and the id-only constructor starts with it.
     */
    public static final byte UNSET_STATE = -100;
    public static final int UNKNOWN_VALUE = -1;
    public static final int SKIP_VALUE = -2;

    private final int smileyId;
    private final String text;
    private final String imageUrl;
    private final String alternateText;
    private final int baseOrder;
    private final String path;
    private final float weight;
    /**
     * Fixed once from the constructor's priority; update() does not recompute it, so a later
     * priority of -3 leaves this unchanged.
     */
    private final boolean special;

    /**
     * Volatile makes each single write visible to other threads reading that field.
     */
    private volatile int price;
    private volatile int priority;
    private volatile int previousPrice;
    private volatile int previousPriority;
    private volatile String comment;
    private volatile byte state;
    private volatile int offerPrice;
    private volatile int quantity;
    /**
     * Stays 0 until update() runs, so before then the change checks are true only when forced.
     */
    private volatile long updatedAt;
    private volatile int rank;

    public Smiley(int smileyId) {
        // All texts and the path are null and all numbers -1, so path-based methods need the full
        // constructor.
        this(smileyId, null, null, null, UNKNOWN_VALUE, null, UNKNOWN_VALUE, UNKNOWN_VALUE, UNKNOWN_VALUE, null, UNSET_STATE, UNKNOWN_VALUE, UNKNOWN_VALUE, UNKNOWN_VALUE);
    }

    public Smiley(int smileyId, String text, String imageUrl, String alternateText, int baseOrder, String path, int price, int priority, float weight, String comment, byte state, int offerPrice, int quantity, int rank) {
        this.smileyId = smileyId;
        this.text = text;
        this.imageUrl = imageUrl;
        this.alternateText = alternateText;
        this.baseOrder = baseOrder;
        this.path = path;
        this.price = price;
        // Previous values start equal to current ones, so no change is reported until update() or
        // setPreviousPrices() moves them apart.
        this.previousPrice = price;
        this.priority = priority;
        this.previousPriority = priority;
        this.weight = weight;
        this.offerPrice = offerPrice;
        this.quantity = quantity;
        this.rank = rank;
        // A blank or whitespace-only comment is stored as null, which the search helpers treat as
        // no match; setComment does not apply this rule.
        this.comment = comment == null || comment.trim().isEmpty() ? null : comment;
        this.state = state;

        // a priority of -3 marks a special smiley
        this.special = (priority == -3);
    }

    @Override
    public String toString() {
        return "Smiley: " + text;
    }

    @Override
    public int hashCode() {
        return smileyId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Smiley) {
            return smileyId == ((Smiley) o).smileyId;
        }

        return false;
    }

    /**
     * Note the argument order: priority comes before price, unlike the field order.
     */
    public void setPreviousPrices(int previousPriority, int previousPrice) {
        this.previousPrice = previousPrice;
        this.previousPriority = previousPriority;
    }

    public void update(int priority, int price, int offerPrice, int quantity, byte state, int rank) {
        // The old values must be copied before they are overwritten, or previous and current would
        // be equal.
        this.previousPrice = this.price;
        this.previousPriority = this.priority;
        this.price = price;
        this.priority = priority;
        this.offerPrice = offerPrice;
        this.quantity = quantity;
        this.state = state;
        this.rank = rank;
        updatedAt = System.currentTimeMillis();
    }

    public String[] getCleanPathParts() {
        // Each ".freeze…." segment collapses to a dot before splitting, e.g. "a.freezeX.b<>c"
        // becomes "a.b<>c" and splits into "a.b" and "c".
        return path.replaceAll("[.]freeze[^.]*[.]", ".").split("<>");
    }

    public String[] getRawPathParts() {
        return path.split("<>");
    }

    public int getPrice() {
        if (special) {
            // Special entries always report 99 here, while getPriceText and formatPrice still use
            // the stored price.
            return 99;
        }

        return price;
    }

    public int getPriority() {
        return priority;
    }

    public int getOfferPrice() {
        return offerPrice;
    }

    public float getWeight() {
        return weight;
    }

    public String getText() {
        return text;
    }

    public String getAlternateText() {
        return alternateText;
    }

    public int getSortOrder() {
        // a priority of -4 moves the smiley to the front
        return baseOrder - (priority == -4 ? 10000 : 0);
    }

    public int getSmileyId() {
        return smileyId;
    }

    public int getRank() {
        return rank;
    }

    public boolean isPriceChanged(boolean force) {
        // With previousPrice 3, price 5 and an update 1000 ms ago this is true; after 3000 ms it
        // is false unless force is set.
        return (force || System.currentTimeMillis() - updatedAt < RECENT_WINDOW_MS) && previousPrice != price;
    }

    public boolean isPriorityChanged(boolean force) {
        return (force || System.currentTimeMillis() - updatedAt < RECENT_WINDOW_MS) && previousPriority != priority;
    }

    public boolean isPriceRising() {
        // Adding 1 + Integer.MAX_VALUE wraps to adding Integer.MIN_VALUE, which makes this an
        // unsigned comparison: 5 over 3 gives MIN+5 > MIN+3, true, and -1 over 3 gives MAX >
        // MIN+3, also true.
        return price + 1 + Integer.MAX_VALUE > previousPrice + 1 + Integer.MAX_VALUE;
    }

    public boolean isPriorityRising() {
        return priority + 1 + Integer.MAX_VALUE > previousPriority + 1 + Integer.MAX_VALUE;
    }

    public boolean matchesText(String text) {
        return Smiley.containsWord(this.text, text);
    }

    public boolean matchesAlternateText(String text) {
        return Smiley.containsWord(this.alternateText, text);
    }

    public boolean containsWordInAnyField(String word) {
        return Smiley.containsWord(text, word) || Smiley.containsWord(alternateText, word) || Smiley.containsWord(comment, word);
    }

    private static boolean containsWord(String fieldValue, String word) {
        if (fieldValue == null) {
            return false;
        }

        if (word == null) {
            return true;
        }

        // Padding both sides with spaces forces whole-word hits: "Big Smile" matches "smile" but
        // not "smil".
        fieldValue = " " + fieldValue.toLowerCase(Locale.GERMANY).trim() + " ";
        return fieldValue.contains(" " + word.toLowerCase(Locale.GERMANY).trim() + " ");
    }

    public boolean containsInAnyField(String text) {
        return Smiley.containsSubstring(this.text, text) || Smiley.containsSubstring(this.alternateText, text) || Smiley.containsSubstring(this.comment, text);
    }

    private static boolean containsSubstring(String fieldValue, String text) {
        if (fieldValue == null) {
            return false;
        }

        if (text == null) {
            return true;
        }

        // Plain substring test, so "smil" finds "Big Smile"; a null search text matches any
        // non-null field.
        fieldValue = fieldValue.toLowerCase(Locale.GERMANY).trim();
        return fieldValue.contains(text.toLowerCase(Locale.GERMANY).trim());
    }

    public boolean matchesInAnyField(String text) {
        return Smiley.matchesTerm(this.text, text) || Smiley.matchesTerm(this.alternateText, text) || Smiley.matchesTerm(this.comment, text);
    }

    private static boolean matchesTerm(String fieldValue, String text) {
        if (fieldValue == null) {
            return false;
        }

        if (text == null) {
            return true;
        }

        fieldValue = fieldValue.toLowerCase(Locale.GERMANY);
        text = text.toLowerCase(Locale.GERMANY);
        // allow CTs / Chattertreffens to be found if you search for ct
        if ("CT".equalsIgnoreCase(text)) {
            fieldValue = " " + fieldValue + " ";

            // The regex accepts "ct" not flanked by ASCII letters, so "ct-2" matches while "act"
            // does not.
            return fieldValue.contains(" ct ") || fieldValue.contains("chattertreffen") || fieldValue.matches("^(.*[^a-z])?ct([^a-z].*)?$");
        }

        // If the raw lowercase text is not found, both sides are passed through
        // DisplayUtil.normalize and compared again.
        return fieldValue.contains(text) || DisplayUtil.normalize(fieldValue).contains(DisplayUtil.normalize(text));
    }

    public boolean hasPriority() {
        if (special) {
            return true;
        }
        // The -1 default counts as having no priority.
        return priority >= 0;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean hasQuantity() {
        return quantity >= 0;
    }

    public boolean hasOfferPrice() {
        if (special) {
            return true;
        }
        return offerPrice >= 0;
    }

    public String getPriorityText() {
        // Null classes are passed on to DisplayUtil.formatAmount unchanged.
        return formatPriority(null, null);
    }

    public String formatPriority(String priorityClass, String priceClass) {
        return DisplayUtil.formatAmount(priority, null, priorityClass, priceClass);
    }

    public String getOfferPriceText() {
        return formatOfferPrice(null, null);
    }

    public String formatOfferPrice(String priorityClass, String priceClass) {
        return DisplayUtil.formatAmount(offerPrice, null, priorityClass, priceClass);
    }

    public String getPriceText() {
        return formatPrice(null, null);
    }

    public String formatPrice(String priorityClass, String priceClass) {
        // Only the price gets the euro sign prefix; priority and offer price are formatted without
        // one.
        return DisplayUtil.formatAmount(price, "\u20ac ", priorityClass, priceClass);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean hasImageUrl() {
        // An empty URL counts as absent, the same as null.
        return imageUrl != null && !imageUrl.isEmpty();
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isSpecial() {
        return special;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean hasState() {
        return state != UNSET_STATE;
    }

    public byte getState() {
        return state;
    }
}
