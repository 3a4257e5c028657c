package com.telteno.common.awt;

import org.apache.commons.lang.CharRange;

/**
 * Filter implementation that limits the allowed characters
 * to a given character range, and delegates the rest of the
 * logic to the delegate.
 */
public final class CharRangeTextFilter extends DelegatingTextFilter {

    /**
     * Not final; a new range applies from the next isAllowed() call.
     */
    private CharRange charRange;

    /**
     * Return the current character range.
     * @return A character range, which may be null.
     */
    public CharRange getCharRange() {
        return charRange;
    }

    /**
     * Set a new character range.
     * @param charRange The character range to set, or null.
     */
    public void setCharRange(CharRange charRange) {
        this.charRange = charRange;
    }

    /**
     * Create a new CharRangeTextFilter instance.
     * @param charRange A character range, or null.
     * @param delegate The delegate to use.
     */
    public CharRangeTextFilter(CharRange charRange, TextFilter delegate) {
        super(delegate);
        this.charRange = charRange;
    }

    /**
     * Return if the given character is allowed.
     * @param ch The character to test.
     * @return True if the character is allowed.
     */
    public boolean isAllowed(char ch) {
        // A null range accepts every character. Otherwise a character needs both the range and the
        // delegate. Whole strings are checked by the delegate only.
        return (charRange == null || charRange.contains(ch)) && super.isAllowed(ch);
    }
}
