package com.telteno.common.awt;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <P><B>Description</B></P>
 *<br>
 * Instances of this class could be used when one need fast document for
 * TextArea or for TextField.<br>
 *
 * The difference to PlainDocument is the ability to limit length of the
 * document and multiline (see #isAllowMultiline for details).
 */
public class FPlainDocument extends PlainDocument {

    /**
     * Plain document with no length limit; newlines are not allowed.
     */
    public FPlainDocument() {
        // -1 means no length limit.
        this(-1, false);
    }

    /**
     * Document with specified maximum length.
     */
    public FPlainDocument(int maxLength) {
        this(maxLength, false);
    }

    /**
     * When using this constructor (without maximum length) maxLength will
     * be set to -1 (no limit).
     *
     * @param isMultiline
     *        if true newlines will be allowed
     */
    public FPlainDocument(boolean isMultiline) {
        this(-1, isMultiline);
    }

    /**
     * Specify maximum length and multiline behaviour.
     *
     * @param maxLength
     *        in case of -1 maxLength ignored
     * @param isMultiline
     *        if true newlines will be allowed
     */
    public FPlainDocument(int maxLength, boolean isMultiline) {
        super();
        this.allowMultiline = isMultiline;
        this.maxLength = maxLength;
    }

    /**
     * Setups maximum length for document.
     * Specify -1 to remove constraint.
     */
    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Gets maximum length for the document.
     * If constraint isn't set returns -1.
     */
    public final int getMaxLength() {
        return maxLength;
    }

    /**
     * Properly sets new value for "allowMultiLine" property.
     */
    public final void setAllowMultiline(boolean allowMultiline) {
        this.allowMultiline = allowMultiline;
    }

    /**
     * Is multiline allowed?
     * If multiline is disabled newline symbols will be simply ignored
     * (no exception will be thrown).
     */
    public final boolean isAllowMultiline() {
        return allowMultiline;
    }


    public void insertString(int offset, String stringBeingInserted, AttributeSet a)
    throws BadLocationException {
        if (stringBeingInserted == null) {
            // null is handed to PlainDocument unchanged, without filtering or the whole-text
            // check.
            super.insertString(offset, stringBeingInserted, a);
            return;
        }

        final int maxLen = maxLength;
        final int len    = stringBeingInserted.length();
        StringBuffer charsToInsert;

        // Over the limit, the text is cut down rather than rejected. With limit 10 and 8
        // characters present, inserting "abc" keeps only "ab".
        if (maxLen != -1) {
            // calculate remaining length to be inserted
            final int ll = maxLen - getLength();

            charsToInsert = new StringBuffer(ll);

            // this loop will insert all the allowed chars to
            // a buffer, skipping the disallowed
            for (int i = 0; i < len; i++) {
                char ch = stringBeingInserted.charAt(i);

                // break loop if no more chars may be inserted
                if (charsToInsert.length() >= ll) {
                    break;
                }

                if (isAllowed(ch)) {
                    charsToInsert.append(ch);
                }
            }

        } else {
            charsToInsert = new StringBuffer(len);

            // this loop will insert all the allowed chars to
            // a buffer, skipping the disallowed
            for (int i = 0; i < len; i++) {
                char ch = stringBeingInserted.charAt(i);
                if (isAllowed(ch)) {
                    charsToInsert.append(ch);
                }
            }
        }

        // When filtering or the limit removed everything, the document is left unchanged.
        if (charsToInsert.length() <= 0) {
            // we got nothing to insert - just return
            return;
        }

        stringBeingInserted = charsToInsert.toString();

        // create a buffer with what the document should look
        // like if the charsToInsert were inserted
        final StringBuffer bAll
                = (new StringBuffer(getText(0, getLength())))
                        .insert(offset, stringBeingInserted);

            // if the sequence is allowed,
            // insert the chars
            if (isAllowed(bAll.toString())) {
                // A rejected sequence is dropped silently, without an exception.
                super.insertString(offset, stringBeingInserted, a);
            }
    }

    /**
     * Called before inserting text with the whole resulting document text
     * to check if the change is allowed.<br>
     *
     * This implementation allows any text; subclasses may override it to
     * disallow specific text sequences.<br>
     *
     * If this method returns false, the text change operation is disallowed.
     *
     * @param str
     *        the document text to be validated
     *
     * @return Whether the text is allowed
     */
    public boolean isAllowed(String str) {
        // Override hook that receives the whole prospective document text. Returning false cancels
        // the entire insert.
        return true;
    }

    /**
     * Called by insertString for each inserted character to find if
     * the character is allowed to be inserted. Disallowed characters are
     * skipped. Newline characters are allowed only in multiline mode.
     *
     * @return Whether the specified char is allowed to be inserted.
     */
    public boolean isAllowed(char c) {
        // In single-line mode '\n' and '\r' are dropped one by one, so pasting "a\r\nb" gives
        // "ab".
        return allowMultiline || ((c != '\n') && (c != '\r'));
    }


    private int maxLength;
    private boolean allowMultiline;
}
