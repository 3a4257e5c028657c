/*
 * Immutable id and value pair whose equality and hash code take both into account, handling a null
 * value as a value of its own.
 */
package com.telteno.fspms.statistics;

import com.telteno.common.lang.AssertUtils;

/**
 * Named value of the general statistics section. The value may be null.
 */
public final class Item {
    private final String id;
    private final String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public Item(String id, String value) {
        // Only the id is checked for null; a null value is allowed.
        AssertUtils.checkParamIsNotNull(id);

        this.id = id;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Item item = (Item) o;

        // Two items with the same id and both values null are equal.
        return id.equals(item.id) && (value == null ? item.value == null : value.equals(item.value));
    }

    @Override
    public int hashCode() {
        // A null value contributes 0, in line with equals treating two null values as equal.
        return 31 * id.hashCode() + (value != null ? value.hashCode() : 0);
    }
}
