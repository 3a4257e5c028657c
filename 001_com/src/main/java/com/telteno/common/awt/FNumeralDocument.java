/*
 * Plain text document that accepts an insertion only if the whole resulting text is all digits,
 * optionally with a leading minus, and fits the length limit. An insert that breaks a rule is
 * dropped, not trimmed.
 */
package com.telteno.common.awt;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 Plain document for numerals.
 */
public class FNumeralDocument extends PlainDocument {

    public FNumeralDocument () {
        this(-1, true);
    }

    public FNumeralDocument (int maxLength) {
        this(maxLength, true);
    }

    public FNumeralDocument (boolean isMinusSignAllowed) {
        this(-1, isMinusSignAllowed);
    }


    public FNumeralDocument (int maxLength, boolean isMinusSignAllowed) {
        super();
        this.maxLength = maxLength;
        this.minusAllowed = isMinusSignAllowed;
    }

    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public final int getMaxLength() {
        return maxLength;
    }

    public void insertString(int offset, String str, AttributeSet attributeSet) throws BadLocationException {
        // Null or blank input is ignored, so the first-character check below always has text to
        // read.
        if ((str == null) || (str.trim().length() <= 0)) {
            return;
        }

        // The check runs on the text as it would be after the insert. For example, "5" inserted at
        // 0 into "-3" gives "5-3", which is rejected.
        StringBuffer text =  new StringBuffer(getText(0, getLength())).insert(offset, str);

        int len = text.length();

        // -1 means no limit.
        if (maxLength != -1) {
            if (len > maxLength) {
                return;
            }
        }

        int t = 0;

        if (minusAllowed) {
            char minusCandidate = text.charAt(t);

            if ((!Character.isDigit(minusCandidate)) && (minusCandidate != '-')) {
                return;
            }

            // Only index 0 may hold '-', so a lone "-" is accepted.
            t = 1;
        }

        for (; t < len; t++) {
            if (!Character.isDigit(text.charAt(t))) {
                return;
            }
        }

        super.insertString(offset, str, attributeSet);
    }


    private boolean minusAllowed;
    private int maxLength;
}
