package com.telteno.common.awt.table.item;

/**
 * A base class for easier realization classes that implement the <code>ItemProperty</code> interface.
 *
 */
public abstract class AbstractItemProperty<Item> implements ItemProperty<Item> {

    private final String name;

    private final String id;

    protected AbstractItemProperty(final String name, final String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public boolean isEditable(final Item item) {
        return false;
    }

    /**
     * Throws UnsupportedOperationException when the item is not editable. Even when it is editable
     * this stores nothing, so an editable subclass must override setValue.
     */
    public void setValue(final Item item, final Object value) {
        if (!isEditable(item)) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * This default implementation converts the internal object to string
     * using the toString() method and returns the result, or an empty string
     * if the internal object is null. Sub-classes should override
     * this method in order to get string representations that suits unique needs
     * (for example, to format date values or wrap false and true values with
     * different strings).
     */
    public String getVisualValueRepresentation(final Item item) {
        final Object value = getValue(item);
        return value != null ? value.toString() : "";
    }

    /**
     * This is a default implementation: null values come first, strings are compared
     * ignoring case, other comparable values are compared directly, and all remaining
     * values are compared by their <code>getVisualValueRepresentation()</code> strings,
     * ignoring case. Sub-classes may override this method for more specific behaviour.
     */
    public int compareValuesFor(final Item item1, final Item item2) {
        final Object value1 = getValue(item1);
        final Object value2 = getValue(item2);
        // The identity test also covers the case where both values are null, which gives 0.
        if (value1 == value2) {
            return 0;
        } else if (value1 == null) {
            return -1;
        } else if (value2 == null) {
            return 1;
        } else if (value1 instanceof String && value2 instanceof String) {
            // Case is ignored, so "abc" sorts before "ABD".
            return String.CASE_INSENSITIVE_ORDER.compare((String) value1, (String) value2);
        } else if (value1 instanceof Comparable && value2 instanceof Comparable) {
            // Uses raw compareTo: two Comparables of unrelated types, such as Integer and String,
            // can throw ClassCastException here.
            return ((Comparable) value1).compareTo(value2);
        } else {
            // Reached when at least one value is not Comparable. The displayed strings are
            // compared, ignoring case.
            return getVisualValueRepresentation(item1).compareToIgnoreCase(getVisualValueRepresentation(item2));
        }
    }
}
