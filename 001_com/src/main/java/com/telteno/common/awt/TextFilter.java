package com.telteno.common.awt;

/**
 * Tells which text (or which single characters) a text field accepts.
 */
public interface TextFilter {

    /**
     * Return if the proposed content should be allowed.
     * @param proposed The proposed contents.
     * @return True if the content is allowed.
     */
    boolean isAllowed(String proposed);

    /**
     * Return if the given character is allowed.
     * @param ch The character to test.
     * @return True if the character is allowed.
     */
    boolean isAllowed(char ch);
}
