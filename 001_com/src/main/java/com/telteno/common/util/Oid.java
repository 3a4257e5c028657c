/*
 * Represents a numbered object identifier as an immutable array of long levels. The public
 * constructor checks the text against OID_PATTERN and parses each level. atLevel and relativeTo
 * create new OIDs through the private constructor from fresh copies of the array, so no array is
 * shared. The comparator, equals and hashCode all work on the level array, and the product helpers
 * read its first eight levels.
 */
package com.telteno.common.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Object identifier in numbered form, e.g. <code>1.3.6.1.4.1.2213.11</code>. Immutable.
 */
public final class Oid {

    /**
     * Matches one numbered OID; has no capturing groups, so it can be spliced into other patterns.
     */
    public static final Pattern OID_PATTERN = Pattern.compile("\\d+(?:\\.\\d+)*");

    /**
     * The company's enterprise OID, under which every product OID lies.
     */
    public static final Oid TELTENO_OID = new Oid("1.3.6.1.4.1.2213");

    /**
     * Number of levels of a short product OID: enterprises (6 levels), company, product.
     */
    private static final int SHORT_PRODUCT_OID_LEVEL = 8;

    /**
     * Compares levels as numbers, not as text, e.g. 1.3.6 sorts before 1.3.10 because 6 < 10.
     */
    private static final Comparator<Oid> COMPARATOR = new Comparator<Oid>() {
        public int compare(Oid oid1, Oid oid2) {
            final int length = Math.min(oid1.ids.length, oid2.ids.length);
            for (int i = 0; i < length; i++) {
                if (oid1.ids[i] != oid2.ids[i]) {
                    return oid1.ids[i] < oid2.ids[i] ? -1 : 1;
                }
            }
            // A parent sorts before its children.
            return oid1.ids.length - oid2.ids.length;
        }
    };

    /**
     * Never empty, since the pattern needs at least one number, and never changed after
     * construction.
     */
    private final long[] ids;

    /**
     * @throws IllegalArgumentException if <code>numberedString</code> is not a numbered OID
     */
    public Oid(String numberedString) {
        if (numberedString == null || !OID_PATTERN.matcher(numberedString).matches()) {
            throw new IllegalArgumentException("Invalid OID: " + numberedString);
        }
        final String[] parts = numberedString.split("\\.");
        this.ids = new long[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                // A level larger than Long.MAX_VALUE passes the pattern but fails here, and is
                // reported as IllegalArgumentException.
                this.ids[i] = Long.parseLong(parts[i]);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid OID: " + numberedString, e);
        }
    }

    private Oid(long[] ids) {
        // Takes the array over without copying, so callers must pass a fresh array.
        this.ids = ids;
    }

    /**
     * Compares numerically, level by level.
     */
    public static Comparator<Oid> comparator() {
        return COMPARATOR;
    }

    /**
     * Returns the first levels of <code>oid</code> that name its product: enterprises, company
     * and product.
     * @throws IllegalArgumentException if <code>oid</code> is not that long
     */
    public static Oid getShortProductOid(Oid oid) {
        if (oid.getLevel() < SHORT_PRODUCT_OID_LEVEL) {
            throw new IllegalArgumentException("Not a product OID: " + oid);
        }
        // E.g. 1.3.6.1.4.1.9.7.3 gives 1.3.6.1.4.1.9.7. Any OID of eight levels or more is
        // accepted, whatever its first levels.
        return oid.atLevel(SHORT_PRODUCT_OID_LEVEL - 1);
    }

    /**
     * Returns the company and the product ID of a product OID.
     * @throws IllegalArgumentException if <code>oid</code> is not that long
     */
    public static long[] getCompanyAndProductIds(Oid oid) {
        if (oid.getLevel() < SHORT_PRODUCT_OID_LEVEL) {
            throw new IllegalArgumentException("Not a product OID: " + oid);
        }
        // Levels 6 and 7 counted from 0, e.g. {9, 7} for 1.3.6.1.4.1.9.7.3.
        return new long[] { oid.ids[SHORT_PRODUCT_OID_LEVEL - 2], oid.ids[SHORT_PRODUCT_OID_LEVEL - 1] };
    }

    /**
     * Returns the number of levels (numbers) of this OID.
     */
    public int getLevel() {
        return this.ids.length;
    }

    /**
     * Returns the OID made of the first <code>index + 1</code> levels of this one, so
     * <code>atLevel(getLevel() - 1)</code> is this OID itself.
     */
    public Oid atLevel(int index) {
        if (index < 0 || index >= this.ids.length) {
            throw new IllegalArgumentException("No level " + index + " in " + this);
        }
        // E.g. atLevel(1) of 1.3.6 is 1.3.
        return new Oid(Arrays.copyOf(this.ids, index + 1));
    }

    /**
     * Tells whether this OID lies in the subtree below <code>parent</code>.
     */
    public boolean isUnder(Oid parent) {
        // An OID is not under itself or under a longer or equally long OID.
        if (this.ids.length <= parent.ids.length) {
            return false;
        }
        for (int i = 0; i < parent.ids.length; i++) {
            if (this.ids[i] != parent.ids[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the levels of this OID below <code>parent</code>.
     * @throws IllegalArgumentException if this OID does not lie under <code>parent</code>
     */
    public Oid relativeTo(Oid parent) {
        if (!isUnder(parent)) {
            throw new IllegalArgumentException(this + " is not under " + parent);
        }
        // E.g. 1.3.6.1.4.1.9.7 relative to 1.3.6.1.4.1 is 9.7; the result is never empty, since
        // isUnder needs a longer OID.
        return new Oid(Arrays.copyOfRange(this.ids, parent.ids.length, this.ids.length));
    }

    public String getNumberedString() {
        // Reserves about four characters per level.
        final StringBuilder sb = new StringBuilder(this.ids.length * 4);
        for (int i = 0; i < this.ids.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(this.ids[i]);
        }
        return sb.toString();
    }

    public boolean equals(Object obj) {
        return obj instanceof Oid && Arrays.equals(this.ids, ((Oid) obj).ids);
    }

    public int hashCode() {
        // Matches equals, which compares the level arrays element by element.
        return Arrays.hashCode(this.ids);
    }

    public String toString() {
        return getNumberedString();
    }
}
