package com.telteno.common.awt;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * F-Secure float document.
 *  
 */
@SuppressWarnings("serial")
public final class FFloatDocument extends PlainDocument {
	
	/**
	 * The limits count digits only; a leading minus is allowed on top of maxLengthBeforeDot.
	 */
	private boolean minusAllowed;
	private int maxLengthBeforeDot;
	private int maxLengthAfterDot;
	
	/**
	 * Constructs new F-Secure float document.
	 *
	 */
	public FFloatDocument() {
		// Defaults: 10 digits before the dot, 3 after, no minus.
		this(10, 3, false);
	}
	
	/**
	 * Constructs new F-Secure float document.
	 * 
	 * @param maxLengthBeforeDot max length for the number before a dot
	 * @param maxLengthAfterDot maxt length for the number after a dot (#.###)
	 */
	public FFloatDocument(int maxLengthBeforeDot, int maxLengthAfterDot) {
		this(maxLengthBeforeDot, maxLengthAfterDot, false);
	}
	
	/**
	 * Constructs new F-Secure float document.
	 * 
	 * @param maxLengthBeforeDot max length for the number before a dot
	 * @param maxLengthAfterDot maxt length for the number after a dot (#.###)
	 * @param minusAllowed minus is used to check or not
	 */
	public FFloatDocument(int maxLengthBeforeDot, int maxLengthAfterDot, boolean minusAllowed) {
		this.maxLengthBeforeDot = maxLengthBeforeDot;
		this.maxLengthAfterDot = maxLengthAfterDot;
		this.minusAllowed = minusAllowed;
	}
	
	/**
	 * Sets maximum length before the dot for this document
	 * @param maxLengthBeforeDot maximum length before the dot
	 */
	public void setMaxLength(int maxLengthBeforeDot) {
		this.maxLengthBeforeDot = maxLengthBeforeDot;
	}

	/**
	 * Returns maximum length before the dot for this document
	 * @return maximum length before the dot for this document
	 */
	public int getMaxLength() {
		return this.maxLengthBeforeDot;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String,
	 * javax.swing.text.AttributeSet)
	 */
	@Override
	public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
		// Null or whitespace-only insertions are dropped. Removals are never checked.
		if (text != null && text.trim().length() > 0) {
			// Check text to insert
			int dotIndex = text.indexOf(".");
			// Excess decimals in the inserted text are cut rather than rejected: "1.23456" with 3
			// allowed becomes "1.234".
			if (dotIndex != -1 && (text.length()-(dotIndex+1) > maxLengthAfterDot)) {
				text = text.substring(0, dotIndex+maxLengthAfterDot+1);
			}
			
			// The remaining checks test the whole resulting text; any failure returns and leaves
			// the document unchanged.
			String newText = new StringBuilder(getText(0, getLength())).insert(offs, text).toString();
			int newTextLength = newText.length();
			int dot = newText.indexOf(".");
			if (dot != -1) {
				int minus = 0;
				if (newTextLength > 0 && newText.charAt(0) == '-') {
					minus = 1;
				}
				
				if (((maxLengthBeforeDot + minus) < dot)) {
					return;
				}
				
				// A second dot anywhere rejects the insertion.
				if (dot != newText.lastIndexOf(".")) {
					return;
				}

				if (dot == 1) {
					char firstChar = newText.charAt(0);
					if (firstChar == '-') {
						return; // don't allow -.
					}
				}
				
				if (newTextLength - (dot+1) > maxLengthAfterDot) {
					return;
				}
			} else {
				int minus = 0;
				if (newTextLength > 0 && newText.charAt(0) == '-') {
					minus = 1;
				}
				
				if (newTextLength > (maxLengthBeforeDot + minus)) {
					return;
				}
			}

			// check for digits and dots
			int start = 0;
			// Without minusAllowed, a '-' fails the digit check below, so negative input is
			// rejected.
			if (minusAllowed) {
				// check first character				
				char firstChar = newText.charAt(start);
				if (!Character.isDigit(firstChar) && firstChar != '-') {
					return;
				} else {
					start = 1;
				}
			}
			for (int i=start; i<newTextLength; i++) {
				if (!Character.isDigit(newText.charAt(i)) && newText
						.charAt(i) != '.') {
					return;
				}
			}
			
			// Check passed -> insert to document
			super.insertString(offs, text, attributes);
		}
	}
	
	/**
	 * Formats the number keeping at most the given number of digits after the dot
	 * @param f number
	 * @param afterDot number of digits after the dot
	 * @return cut number
	 */
	public static String cut(float f, int afterDot) {
		// Keeps at most afterDot decimals and drops a fraction that is all zeros: 1.23456f with 2
		// gives "1.23", 3.0f gives "3". Any positive value below 0.001 takes the first branch.
		String temp;
		// This check to make little numbers show right
		if (f < 0.001f && f > 0) {
			String t = Float.toString(f*10000);
			int i = t.indexOf('.');
			if (i!=-1) {
				StringBuilder sb = new StringBuilder(t);
				sb.deleteCharAt(i);
				t = sb.toString();
			}
			temp = "0.000"+t;
		} else {
			temp = Float.toString(f);
		}
		
		int dot = temp.indexOf(".");
		if (dot != -1) {
			int end = temp.length() - (dot+1);
			if (end > afterDot) { 
				end = afterDot;
			}
			temp = temp.substring(0, dot+1+end);

			boolean zero = true;
			for (int i=dot+1; i < (dot+1+end); i++) {
				if (temp.charAt(i) != '0') {
					zero = false;
				}
			}
			if (zero) {
				temp = temp.substring(0,dot);
			}
		}
		return temp;
	}
}
