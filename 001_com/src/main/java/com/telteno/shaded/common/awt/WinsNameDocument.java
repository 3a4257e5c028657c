package com.telteno.shaded.common.awt;

import com.telteno.shaded.common.net.WINSName;

/**
 * This Document accepts 0-15 characters that are WINS compatible.
 * @see	com.telteno.shaded.common.net.WINSName
 */
public class WinsNameDocument extends FPlainDocument {
	/**
	 * Creates a Document with a maximum of 15 characters.
	 */
	public WinsNameDocument() {
		// 15 is the maximum number of characters the document accepts.
		super(15, false);
	}

	/**
	 * This method is called by insertString() when building the buffer that
	 * will be inserted in the Document.
	 *
	 * @param ch	the character
	 * @return		true if checker accepts the character, else false.
	 */
	public boolean isAllowed(final char ch) {
		// Both checks must pass. The superclass filter is consulted only for characters that are
		// already WINS-valid.
		return WINSName.isValidChar(ch) && super.isAllowed(ch);
	}
}
