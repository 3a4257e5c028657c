/*
 * A text document that accepts a character only if WINSName and the FPlainDocument parent both
 * allow it.
 */
package com.telteno.common.awt;

import com.telteno.common.net.WINSName;

@SuppressWarnings({"serial"})
public class WinsNameDocument extends FPlainDocument {

	public WinsNameDocument() {
		super(15, false);
	}

	public boolean isAllowed(char ch) {
		return WINSName.isValidChar(ch) && super.isAllowed(ch);
	}
}
