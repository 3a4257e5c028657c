package com.telteno.common.awt.table.item;

/**
 * A helper class that counts the number of items in a collection that
 * match the <code>Predicate</code> object supplied as constructor argument.
 *
 */
public final class ItemCounter {

    private final Predicate predicate;

    public ItemCounter(final Predicate predicate) {
        this.predicate = predicate;
    }

    /**
     * Returns number of items in the collection that match the predicate supplied via the constructor.
     *
     * @param collection a collection of items.
     * @return number of items that match.
     */
    public int countItems(final Iterable collection) {
        int count = 0;
        for (final Object object : collection) {
            // Comparing with Boolean.TRUE counts a null result as a non-match instead of unboxing
            // it. An empty collection gives 0.
            if (Boolean.TRUE.equals(predicate.getValue(object))) {
                ++count;
            }
        }
        return count;
    }
}
