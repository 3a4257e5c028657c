package com.telteno.common.awt.calendar;

import com.telteno.common.awt.FTextField;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * FTextField for input dates.
 */
final class DateTextField extends FTextField {

    /** Special symbol for unfilled char positions
     */
    private final static char FONT_SYMBOL = '*';

    /** Special symbols for switching between the fields of the textfield
     */
    private String tabChars = "";

    /** Class for date handling
     */
    private SimpleDateFormat sdf;

    /** Current text in the textfield
     */
    private String curText;

    /** Count of the fields (numeric and string) in the text
     */
    private int fieldsCount = 0;

    /** Count of the string field in the text
     */
    private int strFieldsCount = 0;

    /** Text fields (values are from the dateFormat)
     */
    private String[] field;

    /** Field patterns(will be needed for formatting date)
     */
    private String[] patts;

    /** Delimiters following each field
     */
    private String[] delim;

    /** Field type (string or numeric)
     */
    private int[] fieldType;

    /** Left and right limits of the fields in the text
     */
    private int[] lfCoord;
    private int[] rgCoord;

    /** Limits of valid values of fields
     */
    private int[] minV;
    private int[] maxV;

    /** Limits of valid len of numeric fields
     */
    private int[] minL;
    private int[] maxL;

    /** Optimal len of all fields
     *  (by this value determined output len of num and
     *  text-with-set-symbols fields)
     */
    private int[] optL;

    /** Arrays of values of each str field
     */
    private List[] values;

    /** Count of values of each str field
     */
    private int[] valCnt;

    /** Index of the values array for each field
     *  (unused for num fields)
     */
    private int[] valNum;

    /** Cached preferred size
     */
    Dimension timePreferredSize = null;

    /**
     * Builds the fields from the locale's default date pattern with every non-date letter
     * stripped, then shows an all-mask text such as "**.**.****".
     */
    DateTextField() {
        /** Default date format for the locale
         */
        sdf = (SimpleDateFormat) DateFormat.getDateInstance();

        /** Correction default format for appropriate output
         *  (if time format is unacceptable)
         */
        String pattern = getPattern(sdf.toPattern(), "dMy", "hHkKmaGsSEDFwWz"); // keep day, month and year only
        // add() reads month names from sdf's symbols, so sdf must already be set here; it is
        // replaced by the date-only format afterwards.
        initialize(pattern, "dMy");
        // Needs field[] and delim[] as filled by initialize().
        calcLocation();

        // New format sdf change current DateFormat sdf to correct
        // (date only) format
        sdf = new SimpleDateFormat(pattern);

        // curText must be non-null before setText, because the document removes curText.length()
        // characters. setText goes through replace(), so even empty text is rewritten as the field
        // masks.
        curText = "";
        setText(curText);
    }

   @Override
    public Dimension getPreferredSize() {
    	// Computed once. Numeric fields are measured at their maximum value (e.g. 31, 12, 9999)
    	// and string fields by their first value in upper case. Delimiters and 5 pixels of padding
    	// are added.
    	if (timePreferredSize == null) {
    		String ans = "";
    		for (int i = 0; i < fieldsCount; i++) {
    			if (fieldType[i] == 0) { // num
    				ans += "" + maxV[i] + delim[i];
    			}
    			else {
    				ans += "" + ((String)values[valNum[i]].get(0)).toUpperCase(Locale.getDefault()) + delim[i];
    			}
    		}
    		FontMetrics fm = getFontMetrics(getFont());
    		timePreferredSize = new Dimension(fm.stringWidth(ans) + 5, super.getPreferredSize().height);
    	}
    	return timePreferredSize;
    }

    /** Remove FONT_SYMBOL symbols from the right of the text
     */
    private String removeFontSymbol(StringBuilder sb) {
    	// Only trailing mask symbols are stripped: "1*" becomes "1" and "**" becomes "". A '*'
    	// before a digit stays and makes the numeric check fail.
    	int tmp = sb.length();
        while (tmp > 0 && sb.charAt(tmp - 1) == FONT_SYMBOL)
            tmp--;
        sb.delete(tmp, sb.length());
        return sb.toString();
    }

	/** Insert str in the s at position i
	  */
	private String insertChars(String s, int i, String str)
	{
		StringBuilder ans = new StringBuilder(s);

		// i may range from 0 to s.length(). Inserting "2" at 1 in "1*" gives "12" once the mask is
		// stripped.
		ans.insert(i, str);

		return removeFontSymbol(ans);
	}

	/** Removing l chars at position i
	  */
	private String removeChars(String s, int i, int l)
	{
		StringBuilder ans = new StringBuilder(s);

		ans.delete(i, i + l);

		return removeFontSymbol(ans);
	}

    /** Fill the tail free positions of the string by FONT_SYMBOL-chars
     *  (until length is fLen)
     */
    private String fillByFontSymbol(String s, int fLen)
	{
		StringBuilder sb = new StringBuilder(s);

		while (sb.length() < fLen) {
			sb.append(FONT_SYMBOL);
		}

		return sb.toString();
	}

	/** Fill the front free positions of the string by Zero-chars
     *  (until length is fLen)
     */
    private String fillByZeroes(String s, int fLen)
	{
		StringBuilder sb = new StringBuilder(s);

		// Prepends zeroes, e.g. "5" with fLen 2 gives "05"; longer strings are left as they are.
		while (sb.length() < fLen) {
			sb.insert(0, '0');
		}

		return sb.toString();
	}

	/**
	 *  Completes a text to the whole word:
     *  returns the first value containing the text
     *  (case-insensitive), or null
	 */
	private String fillToWord(String s, List values)
	{
		String ans = null;
		String us = s.toUpperCase(Locale.getDefault());

        // Matches anywhere in the value, not only at its start, and returns the value in its own
        // case. An empty text matches the first value.
        for (Object tmpObj : values) {
        	String tm = (String) tmpObj;
        	String mn = tm.toUpperCase(Locale.getDefault());
        	if (mn.indexOf(us) != -1) {
        		ans = tm;
	        	break;
    	    }
	    }

        return ans;
    }

    /** Check correct value of num fields
     *  According to validity of the field returns
     *  the field(with input) or null(in other case)
     */
    private String checkInt(String s, int minVal, int maxVal, int minLen, int maxLen) {
        String ans = null;
        try {
            int val = new Integer(s).intValue();
            if (val >= minVal && val <= maxVal &&
                s.length() >= minLen && s.length() <= maxLen) {
                ans = s;
            }
        } catch (NumberFormatException ex) {
            // Empty text is the only unparsable input accepted, so a field can be cleared; text
            // containing '*' is rejected.
            if (s.equals(""))
                ans = "";
        }

        return ans;
    }

    /** Check correct value of string fields
     *  According to validity of the field and the values list
     *  returns the field(with input) or null(in other case)
     */
    private String checkStr(String s, List values) {
        String ans = null;
        String us = s.toUpperCase(Locale.getDefault());

        for (Object tmpObj : values) {
            String mn = ((String) tmpObj).toUpperCase(Locale.getDefault());
            // Any case-insensitive substring of some value passes, so partial input like "ar" is
            // kept while typing. Empty text passes for any non-empty list.
            if (mn.indexOf(us) != -1) {
                ans = s;
                break;
            }
        }

        return ans;
    }

    /** Insertion of str in the field of num type
     *  at position i (if valid) or null
     */
    private String insertInt(String cur, int i, String str,
                    int minVal, int maxVal, int minLen, int maxLen, int fLen) {
        String ans = insertChars(cur, i, str);

       	ans = checkInt(ans, minVal, maxVal, minLen, maxLen);
       	if (ans != null) {
            ans = fillByFontSymbol(ans, fLen);
        }
        return ans;
    }

    /** Insertion of str in the field of str type
     *  at position i (if valid)
     */
    private String insertStr(String cur, int i, String str,
                    List values, int fLen) {
        String ans = insertChars(cur, i, str);

       	ans = checkStr(ans, values);
       	if (ans != null) {
            ans = fillByFontSymbol(ans, fLen);
        }

        return ans;
    }

    /** Main insertion into the field (switches between insertInt
     *  and insertStr)
     *  (not null if correct)
     */
    private String insertMain(int num, int i, String str) {
        String ans = null;
        // An empty insert yields null, which the caller treats as rejected.
        if (str.length() > 0) {
            if (fieldType[num] == 1) {
                ans = insertStr(field[num], i, str, values[valNum[num]], optL[num]);
            } else {
                // While typing, the lower bounds are 0, so partial values such as "0" or "3" pass.
                // minV and minL are only enforced by leaveMain.
                ans = insertInt(field[num], i, str, 0, maxV[num], 0, maxL[num], optL[num]);
            }
        }
        return ans;
    }

    /** Removing from the field of num type
     *  (if valid)
     */
    private String removeInt(String cur, int i, int l,
                    int minVal, int maxVal, int minLen, int maxLen, int fLen) {
        String ans = removeChars(cur, i, l);

        ans = checkInt(ans, minVal, maxVal, minLen, maxLen);
        if (ans != null) {
            ans = fillByFontSymbol(ans, fLen);
        }
        return ans;
    }

    /** Removing from the field of str type
     *  (if valid)
     */
    private String removeStr(String cur, int i, int l,
                    List values, int fLen) {
        String ans = removeChars(cur, i, l);

        ans = checkStr(ans, values);
        if (ans != null) {
            ans = fillByFontSymbol(ans, fLen);
        }

        return ans;
    }

    /** Main removing from the field (switches between removeInt
     *  and removeStr)
     *  (not null if correct)
     */
    private String removeMain(int num, int i, int l) {
        String ans = null;
        // A zero-length removal yields null and leaves the field unchanged.
        if (l > 0) {
            if (fieldType[num] == 1) {
                ans = removeStr(field[num], i, l, values[valNum[num]], optL[num]);
            } else {
                ans = removeInt(field[num], i, l, 0, maxV[num], 0, maxL[num], optL[num]);
            }
        }
        return ans;
    }

    /** Leave changes for the num field
     *  (pads the valid value with leading zeroes)
     */
    private String leaveInt(String cur, int minVal, int maxVal, int minLen, int maxLen,
    		int fLen) {
        // Checks against the real bounds and pads to the pattern length: "5" for dd becomes "05".
        // An empty field is not accepted.
        String ans = removeFontSymbol(new StringBuilder(cur));

        ans = ans.length() == 0 ? null : checkInt(ans, minVal, maxVal, minLen, maxLen);
        if (ans != null) {
        	ans = fillByZeroes(ans, fLen);
        }
        return ans;
    }

    /** Leave changes for the str field
     */
    private String leaveStr(String cur, List values) {
        // Completes partial text to the first value containing it; an empty field becomes the
        // first value.
        String ans = removeFontSymbol(new StringBuilder(cur));

        ans = checkStr(ans, values);
        if (ans != null) {
        	ans = fillToWord(ans, values);
        }

        return ans;
    }

    /** General leave method(do necessary minor changes and
     *  switches between leaveInt and leaveStr)
     *  (not null if correct)
     */
    private String leaveMain(int num) {
        if (fieldType[num] == 1) {
            return leaveStr(field[num], values[valNum[num]]);
        } else {
            return leaveInt(field[num], minV[num], maxV[num], minL[num], maxL[num], optL[num]);
        }
    }

    /** Remove the pattern letters listed in bad together
     *  with the delimiters separating them from
     *  the preceding letter listed in good
     */
	private String getPattern(String pattern, String good, String bad)
	{
		// Scanning from the end, each bad letter is deleted together with everything back to the
		// nearest good letter: "dd.MM.yyyy HH:mm" becomes "dd.MM.yyyy". A bad letter with no good
		// letter before it is deleted along with the whole prefix.
		int i, j;
		StringBuilder sb = new StringBuilder(pattern);

		for (i = sb.length() - 1; i >= 0;) {
			for (; i >= 0 && bad.indexOf(sb.charAt(i)) < 0; i--);
			if (i >= 0) {
				j = i + 1;
				for (; i >= 0 && good.indexOf(sb.charAt(i)) < 0; i--);
				sb.delete(i + 1, j);
			}
		}

		return sb.toString();
	}

    /** Add field by simple information about it:
     *  on the base of this information
     *  we fully characterize field
     */
    private void add(char c, int len) {
        DateFormatSymbols dfs = sdf.getDateFormatSymbols();
        StringBuilder sb = new StringBuilder();
        StringBuilder pb = new StringBuilder();

        for (int i = 0; i < len; i++) {
            pb.append(c);
            sb.append(FONT_SYMBOL);
        }

        Calendar cal = Calendar.getInstance();

        // fieldsCount is advanced first, so fieldsCount - 1 is this field's index. The arrays were
        // sized by initialize's counting pass, and the field starts as len mask symbols, e.g. "**"
        // for dd.
        fieldsCount++;
        field[fieldsCount - 1] = sb.toString();
        patts[fieldsCount - 1] = pb.toString();
        minL[fieldsCount - 1] = 0;
        maxL[fieldsCount - 1] = Integer.MAX_VALUE;
        optL[fieldsCount - 1] = len;

        switch (c) {
            case 'y':
                if (len == 2)
                    maxL[fieldsCount - 1] = 2;
                fieldType[fieldsCount - 1] = 0;
                // Years are bounded by the calendar's minimum and 9999, with at most 4 digits.
                minV[fieldsCount - 1] = cal.getMinimum(Calendar.YEAR);
                maxV[fieldsCount - 1] = 9999;
                maxL[fieldsCount - 1] = 4;
                break;

            case 'M':
                if (len < 3) {
                    fieldType[fieldsCount - 1] = 0;
                    minV[fieldsCount - 1] = 1;
                    maxV[fieldsCount - 1] = 12;
                } else {
                    fieldType[fieldsCount - 1] = 1;

                    // valNum maps this field to its slot in values and valCnt.
                    strFieldsCount++;

                    valNum[fieldsCount - 1] = strFieldsCount - 1;
                    // The count is taken from the calendar (12 for Gregorian), so the empty 13th
                    // entry of the DateFormatSymbols month arrays is never offered.
                    valCnt[strFieldsCount - 1] = cal.getMaximum(Calendar.MONTH) - cal.getMinimum(Calendar.MONTH) + 1;
                    values[strFieldsCount - 1] = new ArrayList();

                    String tmp[];
                    if (len == 3) {
                        tmp = dfs.getShortMonths();
                    } else {
                        tmp = dfs.getMonths();
                    }

                    for (int i = 0; i < valCnt[strFieldsCount - 1]; i++)
                        values[strFieldsCount - 1].add(tmp[i]);
                }
                break;

            case 'd':
                fieldType[fieldsCount - 1] = 0;
                minV[fieldsCount - 1] = cal.getMinimum(Calendar.DAY_OF_MONTH);
                maxV[fieldsCount - 1] = cal.getMaximum(Calendar.DAY_OF_MONTH);
                break;
        }
    }

    /** Allocate memory for storing field
     *  characteristics
     */
    private void allocateFieldArrays(int all, int str) {
        // These arrays are indexed by field number, except valCnt and values, which are indexed by
        // string-field number.
        field = new String[all];
        patts = new String[all];
        delim = new String[all];

        fieldType = new int[all];

        lfCoord = new int[all];
        rgCoord = new int[all];

        minV = new int[all];
        maxV = new int[all];

        minL = new int[all];
        maxL = new int[all];
        optL = new int[all];

        valNum = new int[all];
        valCnt = new int[str];
        values = new List[str];
    }

    /** Initialization of the inner structures
     *  on the base of the pattern
     */
    private void initialize(String s, String good) {
        char c;
        int i, j;

        // Count the needed parameters
        int tmpAll = 0, tmpStr = 0; // number of all fields and string fields
        // This counting pass must split the pattern exactly as the filling pass below does, with
        // the same test for string months (3 or more M's), or add() overruns the arrays.
        for (i = 0; i < s.length();) {
            c = s.charAt(i);
            for (j = i; i < s.length() && s.charAt(i) == c; i++);
            tmpAll++;

            // String check
            if (c == 'M' && i - j > 2) {
                tmpStr++;
            }

            if (i < s.length()) {
                for (; i < s.length() && good.indexOf(s.charAt(i)) == -1; i++);
            }
        }

        // Allocate memory
        allocateFieldArrays(tmpAll, tmpStr);

        // Initialization
        for (i = 0; i < s.length();) { // traverse the entire pattern
            // "dd.MM.yyyy" gives fields dd, MM, yyyy with delimiters ".", "." and "", and tabChars
            // "..". Any character not in good counts as a delimiter.
            c = s.charAt(i);
            for (j = i; i < s.length() && s.charAt(i) == c; i++);
            add(c, i - j);
            if (i < s.length()) { // delimiter
                StringBuilder sb = new StringBuilder();
                for (; i < s.length() && good.indexOf(s.charAt(i)) == -1; i++) {
                	sb.append(s.charAt(i));
                }
                delim[fieldsCount - 1] = sb.toString();
                tabChars += delim[fieldsCount - 1]; // delimiter chars also move to the next field
            } else { // last field has no delimiter
            	delim[fieldsCount - 1] = "";
            }
        }
    }

    /** Fill left and right borders of display fragments
     *  considering display delimiters between the fragments
     */
    private void calcLocation() {
        int tmp = 0;
        for (int i = 0; i < fieldsCount; i++) {
            // Positions follow the current field lengths, which change as fields are edited or
            // completed, so this reruns after every rewrite. For full masks of "dd.MM.yyyy" the
            // ranges are [0,2], [3,5], [6,10].
            lfCoord[i] = tmp;
            rgCoord[i] = tmp + field[i].length();
            tmp = rgCoord[i] + delim[i].length();
        }
    }

    /** Generate the output string (for the displaying)
     *  on the base of field list and delimiter
     */
    private String generateOut() {
        String ans = "";
        for (int i = 0; i < fieldsCount; i++)
            ans += field[i] + delim[i];
        return ans;
    }

    /** Parses the text into a date
     */
    public Date getDate() throws ParseException {
    	// Uses the date-only pattern built in the constructor; throws ParseException when no date
    	// can be parsed from the start of the text.
    	return sdf.parse(getText());
    }

    /** Sets the date in the textfield
     *  (formatted field by field
     *  according to the field patterns)
     */
    public void setDate(Date d) {
        // Each field is formatted with its own pattern, so "MMM" gives the short month name and
        // "dd" a two-digit day; d must not be null.
        for (int i = 0; i < fieldsCount; i++) {
            SimpleDateFormat tmp = new SimpleDateFormat(patts[i]);
            field[i] = tmp.format(d);
        }

        // remove current text and write output to the text field
        DateTextFieldDocument doc = (DateTextFieldDocument) getDocument();
        // justremove bypasses remove(), which would reset every field to its mask when the whole
        // text is deleted. The setText below then regenerates the text from the new fields.
        doc.justremove(0, curText.length());

        curText = "";
        setText(curText);
    }

    /** Create default document object for the textfield
     */
    @Override
    protected Document createDefaultModel() {
        // Called from the JTextField constructor, before this class's own fields are initialized.
        return new DateTextFieldDocument();
    }

    // Document for the textfield.
    // Validates every edit field by field
    // and rewrites the whole text afterwards
    protected class DateTextFieldDocument extends PlainDocument {

        /** Insert new part of str in this[offs]
         */
        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            String ans;
            int npos = 0;
            // An offset at a field's right edge counts as inside it, so typing after its last
            // character extends the field. An offset inside a delimiter matches no field and
            // leaves npos at 0.
            for (int i = 0; i < fieldsCount; i++) {
                if (lfCoord[i] <= offs && offs <= rgCoord[i]) {
                    // A single delimiter character commits the field by padding or completing it.
                    // The caret then moves to the next field, or to the end of the last one; an
                    // invalid field keeps the caret.
                    if (str.length() == 1 && tabChars.indexOf(str.charAt(0)) != -1) {
                        ans = leaveMain(i);
                        if (ans != null) {
                            field[i] = ans;
                            if (i == fieldsCount - 1) {
                                npos = rgCoord[i];
                            } else {
                                npos = lfCoord[i + 1];
                            }
                        } else {
                            npos = offs;
                        }
                    } else {
                        // Any other text, including a pasted multi-character string, is checked as
                        // one insertion into this field; rejected input is dropped.
                        ans = insertMain(i, offs - lfCoord[i], str);
                        if (ans != null) {
                            field[i] = ans;
                            npos = offs + str.length();
                        } else {
                            npos = offs;
                        }
                    }
                }
            }
            ans = generateOut();

            // The whole text is rewritten through the superclass methods to skip this validation;
            // curText must always mirror the document content.
            super.remove(0, curText.length());
            super.insertString(0, ans, null);
            setCaretPosition(npos);

            curText = ans;
            calcLocation();
        }

        /** Remove len characters from this[offs]
         */
        @Override
        public void remove(int offs, int len) throws BadLocationException {
            String ans;
            for (int i = 0; i < fieldsCount; i++) {
                // Only a range lying wholly inside one field is applied. A range crossing a
                // delimiter changes nothing unless it covers the entire text.
                if (lfCoord[i] <= offs && offs + len <= rgCoord[i]) {
                    ans = removeMain(i, offs - lfCoord[i], len);
                    if (ans != null) {
                        field[i] = ans;
                    }
                }
            }
            // check for full removing
            if (len > 0 && len == curText.length()) {
                for (int i = 0; i < fieldsCount; i++) {
                    StringBuilder sb = new StringBuilder();
                    for (int k = 0; k < optL[i]; k++)
                        sb.append(FONT_SYMBOL);
                    field[i] = sb.toString();
                }
            }
            ans = generateOut();

            super.remove(0, curText.length());
            super.insertString(0, ans, null);
            setCaretPosition(offs);

            curText = ans;
            calcLocation();
        }

        /** Just remove without corrections (for internal purposes only)
         */
        public void justremove(int offs, int len) {
            try {
                // Skips field handling and leaves curText unchanged; the caller must reset
                // curText.
                super.remove(offs, len);
            } catch (BadLocationException ex) {
            }
        }

        /** Replacing is a remove followed by an insert
         */
        @Override
        public void replace(int offset, int length, String text, AttributeSet attrs) throws
                BadLocationException {
            // Both calls go through the field logic, and insertString sees the coordinates
            // recalculated after the removal.
            remove(offset, length);
            insertString(offset, text, attrs);
        }
    }
}
