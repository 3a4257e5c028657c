package com.telteno.fsavns.rule;

import com.telteno.common.lang.AssertUtils;

/**
 * Utility class for operations with float numbers represented as strings, ordered by
 * plain string comparison. A <code>null</code> bound stands for an infinity.
 */
public final class FloatAsString {
    /**
     * '?' sorts above the digits, '.' and '=', so positive infinity compares above any normal
     * value. '!' sorts below '-', '.' and the digits, so negative infinity compares below them.
     */
    public static final String POS_INFINITY = "?";
    public static final String NEG_INFINITY = "!";

    public static final char LEVEL_CHAR = '.';
    public static final char ZERO_CHAR = '0';
    private static final char LAST_CHAR = '9';

    private FloatAsString() {
    }

    /**
	 * Compares two float numbers represented as strings.
	 * If both are non-null, returns -1 when <code>x</code> sorts before <code>y</code> and 1 otherwise;
	 * if either is <code>null</code>, returns -1.
	 *
	 * @param x the first value
	 * @param y the second value
	 *
	 * @return -1 or 1.
	 */
	public static int compare(String x, String y) {
        // Never returns 0: equal strings give 1, and a null on either side gives -1. As a result,
        // between() rejects equal bounds and accepts any single null bound.
        AssertUtils.checkParam(x != null || y != null);

        if (x != null && y != null) {
            final int result = x.compareTo(y);
            return result < 0 ? -1 : 1;
        } else {
            return -1;
        }
	}

    /**
     * Returns a number that sorts between <code>lowerBoundStr</code> and <code>upperBoundStr</code>.
     * A <code>null</code> lower bound means negative infinity, a <code>null</code> upper bound
     * means positive infinity.
     *
     * @return a normalized string between the bounds
     * @throws IllegalArgumentException if the lower bound is not less than the upper bound, or if
     *         no value of digits sorts between them, as for "1" and "10"
     */
    public static String between(String lowerBoundStr, String upperBoundStr) {
        AssertUtils.checkParam(lowerBoundStr != null || upperBoundStr != null);
        if (compare(lowerBoundStr, upperBoundStr) >= 0) {
            throw new IllegalArgumentException("Lower bound should be less then upper bound but '" +
                    lowerBoundStr + "' >= '" + upperBoundStr + "'.");
        }

        StringBuilder lowerBound = selectBoundary(lowerBoundStr, NEG_INFINITY);
        StringBuilder upperBound = selectBoundary(upperBoundStr, POS_INFINITY);

        // Lower bound is negative infinity.
        if (lowerBound.toString().equals(NEG_INFINITY)) {
            // Leading '.' level markers are stripped before the search and put back afterwards.
            // Example: ".-3" gives 1 level and "-3", then "-03", then "-03=", and finally ".-03=".
            final int upperBoundLevels = deleteLevelsPrefix(upperBound);
            StringBuilder resultValue = betweenNegInfinityAnd(upperBound);
            // Pads to the stripped upper bound's length. Example: an upper bound of "5" gives
            // "-5", then "-5=".
            normalizeIfNeeded(resultValue, upperBound.length());
            insertLevels(resultValue, upperBoundLevels);

            return resultValue.toString();
        } else {
            // A null upper bound becomes "?" here, so any increment that stays below "?" is
            // accepted.
            final StringBuilder resultValue = betweenTwoDigits(lowerBound.toString(), upperBound.toString());
            normalizeIfNeeded(resultValue, upperBound.length());

            return resultValue.toString();
        }
    }

    private static StringBuilder selectBoundary(
            String value, String defaultValue) {
        return value != null ? new StringBuilder(value) : new StringBuilder(defaultValue);
    }

    private static StringBuilder betweenNegInfinityAnd(StringBuilder upperBound) {
        if (upperBound.charAt(0) == '-') {
            StringBuilder builder = new StringBuilder(upperBound);
            // Inserts '0' after the sign. Example: "-3" becomes "-03", which sorts before it
            // because '0' < '3'.
            builder.insert(1, ZERO_CHAR);
            return builder;
        } else {
            // '-' sorts below every digit, so "-5" is below any upper bound that starts with a
            // digit.
            return new StringBuilder("-5");
        }
    }

    /**
     * Tries an increment at the current length first; if none fits, appends '0' and tries again.
     * Example: lower "12", upper "13": "13" and "22" are not below "13", so "120" is tried and
     * "121" is returned.
     */
    private static StringBuilder betweenTwoDigits(String lowerBound, String upperBound) {
        StringBuilder currentValue = new StringBuilder(lowerBound);

        while (true) {
            final StringBuilder value = incIfPossible(currentValue.toString(), upperBound);

            if (value != null) {
                return value;
            } else if (currentValue.length() > upperBound.length()
                    && currentValue.length() > lowerBound.length()) {
                throw new IllegalArgumentException("No value sorts between '" +
                        lowerBound + "' and '" + upperBound + "'.");
            } else {
                currentValue.append(ZERO_CHAR);
            }
        }
    }

    private static StringBuilder incIfPossible(String value, String upperBound) {
        StringBuilder incValue = new StringBuilder(value);

        // Scans from the right and stops at the sign. Characters whose successor is not a digit
        // ('9', '.', '=') are skipped.
        for (int i = value.length() - 1; i >= 0; --i) {
            final char ch = value.charAt(i);
            if (ch == '-') {
                break;
            }

            final char incChar = (char)
                    (ch + 1);

            if (isDigitChar(incChar)) {
                incValue.setCharAt(i, incChar);
                if (compare(incValue.toString(), upperBound) < 0) {
                    return incValue;
                } else {
                    incValue.setCharAt(i, ch);
                }
            }
        }

        return null;
    }

    private static boolean isDigitChar(char ch) {
        return ch >= ZERO_CHAR && ch <= LAST_CHAR;
    }

    private static void insertLevels(StringBuilder builder, int count) {
        for (int i = 0; i < count; ++i) {
            builder.insert(0, LEVEL_CHAR);
        }
    }

    /**
	 * Normalizes the value, unless it already contains an equal char, by:
     * <ul>
	 * <li>
     * appending zeroes so that the length is at least <code>toLength</code>;
     * </li>
	 * <li>
     * appending a single equal char to the end of the value.
     * </li>
     * </ul>
     */
	private static void normalizeIfNeeded(StringBuilder builder, int toLength) {
        // A value that already carries '=' is left as it is, so the marker is never doubled.
        if (builder.indexOf("=") == -1) {
            if (builder.length() < toLength) {
                appendTrailingZeros(builder, toLength - builder.length());
            }
            builder.append("=");
        }
	}

    private static void appendTrailingZeros(StringBuilder builder, int count) {
        for (int i = 0; i < count; i++) {
            builder.append(ZERO_CHAR);
        }
    }

    /**
     * Tells whether or not this float is negative.
     * @param x argument
     * @return <code>true</code> if and only if x is negative value
     */
    public static boolean isNegative(String x) {
        // null counts as not negative here, although between() reads a null lower bound as
        // negative infinity.
        if (x == null) return false;

        StringBuilder xBuilder = new StringBuilder(x);
        deleteLevelsPrefix(xBuilder);

        if (xBuilder.toString().equals(NEG_INFINITY)) return true;

        int sign = 1;
        if (xBuilder.length() > 0 && xBuilder.charAt(0) == '-') sign = -1;

        return sign == -1;
    }

    /**
     * Returns the number of stripped '.' markers. A string that is empty or all markers becomes
     * "0".
     */
    private static int deleteLevelsPrefix(StringBuilder builder) {
        int levelsCount = 0;
        while (levelsCount < builder.length() && builder.charAt(levelsCount) == LEVEL_CHAR) ++levelsCount;

        if (levelsCount > 0) {
            builder.delete(0, levelsCount);
        }

        if (builder.length() == 0) {
            builder.append(ZERO_CHAR);
        }

        return levelsCount;
    }
}
