/*
 * A text field for entering a date as a fixed row of fields, each padded on the right with '*'
 * until filled. The constructor reduces the locale's default date pattern to its day, month and
 * year parts and splits it into fields and delimiters. Parallel arrays hold each field's contents,
 * limits and text offsets. The inner document intercepts every edit: it finds the field under the
 * offset, validates the changed field text, then rebuilds the whole line and recomputes offsets.
 * Typing a delimiter character finalizes the field and jumps to the next one, while getDate and
 * setDate convert between the line and a Date.
 */
package com.telteno.shaded.common.awt.calendar;

import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.FArrayList;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

final class DateTextField extends FTextField {
    /**
     * Placeholder for an unfilled position; fields are padded with it on the right, and it is
     * stripped again before any validation.
     */
    private static final char FONT_SYMBOL = '*';
    /**
     * Every delimiter character of the pattern; typing any one of them means leaving the current
     * field rather than entering it as input.
     */
    private String tabChars = "";
    private SimpleDateFormat sdf; //Pattern to check input, string to show date
    private String curText; //Current value of the whole text line
    private int fieldsCount = 0; //Number of fields on the line
    /**
     * Number of month fields shown as words; it indexes values and valCnt, which a field reaches
     * through valNum.
     */
    private int strFieldsCount = 0;
    private String[] field,  patts, delim; //Contents of each field: value of the field, pattern for this field, delimiter to the right of the field
    /**
     * 0 for numeric fields, 1 for fields chosen from a word list.
     */
    private int[] fieldType; //Type of field (integer or from list of words)
    /**
     * Start and exclusive end offsets of each field in the text, recomputed by calcLocation after
     * every edit because field lengths can change.
     */
    private int[] lfCoord, rgCoord; //Coordinates of borders of fields
    private int[] minV, maxV, minL, maxL, optL; //Min and max values; min, max and optimal length for fields if integers
    private List[] values; //Array of values if field is word from list (Month, day of week)
    private int[] valCnt; //Number of all possible values
    /**
     * Maps a field index to its slot in values and valCnt; set only for word fields.
     */
    private int[] valNum; //Number among all fields of field of strin type

    /**
     * Filled by the first getPreferredSize call and reused afterwards.
     */
    Dimension timePreferredSize = null;

    DateTextField() {
        super();
        sdf = (SimpleDateFormat) DateFormat.getDateInstance();
        // Keeps only the d, M and y letters, dropping time, era, weekday and similar parts
        // together with the delimiters before them.
        String pattern = getPattern(sdf.toPattern(), "dMy", "hHkKmaGsSEDFwWz");                
        initialize(pattern, "dMy");
        // Offsets are set before any text exists, so the first edit can already locate field 0.
        calcLocation();
        // Rebuilt on the reduced pattern, so getDate parses exactly the layout this field shows.
        sdf = new SimpleDateFormat(pattern);
        curText = "";

        // setText goes through the document's replace, which renders the '*' mask of every field.
        setText("");
    }

    public Dimension getPreferredSize() {
        if (timePreferredSize == null) {
            // Measures a sample line built from each numeric field's maximum and the upper-cased
            // first word of each word field, e.g. pattern d.M.yy gives "31.12.9999" under a
            // Gregorian calendar, plus 5 pixels.
            String ans = "";
            for (int i = 0; i < fieldsCount; i++) {
                if (fieldType[i] == 0) {
                    ans += "" + maxV[i] + delim[i];
                } else {
                    ans += "" + ((String) values[valNum[i]].get(0)).toUpperCase(Locale.getDefault()) + delim[i];
                }
            }
            FontMetrics fm = this.getFontMetrics(this.getFont());
            timePreferredSize = new Dimension(fm.stringWidth(ans) + 5, super.getPreferredSize().height);
        }
        return timePreferredSize;
    }

    /**
     * Strips trailing '*' only, so "1**" becomes "1" while "*1" is kept; the buffer passed in is
     * shortened too.
     */
    private String removeFontSymbol(StringBuffer sb) {
        int tmp = sb.length();
        while (tmp > 0 && sb.charAt(tmp - 1) == FONT_SYMBOL) {
            tmp--;
        }
        sb.delete(tmp, sb.length());
        return sb.toString();
    }

    private String insertChars(String s, int i, String str) {
        StringBuffer ans = new StringBuffer(s);
        ans.insert(i, str);
        return removeFontSymbol(ans);
    }

    private String removeChars(String s, int i, int l) {
        StringBuffer ans = new StringBuffer(s);
        ans.delete(i, i + l);
        return removeFontSymbol(ans);
    }

    /**
     * Pads on the right up to fLen; longer text is returned unchanged.
     */
    private String fillByFontSymbol(String s, int fLen) {
        StringBuffer sb = new StringBuffer(s);
        while (sb.length() < fLen) {
            sb.append(FONT_SYMBOL);
        }
        return sb.toString();
    }

    /**
     * Pads on the left with zeros, e.g. "7" with length 2 gives "07".
     */
    private String fillByZeroes(String s, int fLen) {
        StringBuffer sb = new StringBuffer(s);
        while (sb.length() < fLen) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * Completes typed text to the first word that contains it anywhere, case-insensitively, e.g.
     * "ju" gives "Jun" rather than "Jul" with English short months; gives null if no word matches.
     */
    private String fillToWord(String s, List values) {
        String ans = null,  tm, mn, us;
        us = s.toUpperCase(Locale.getDefault());
        Iterator e = values.iterator();
        while (e.hasNext()) {
            tm = (String) e.next();
            mn = tm.toUpperCase(Locale.getDefault());
            if (mn.indexOf(us) != -1) {
                ans = tm;
                break;
            }
        }
        return ans;
    }

    /**
     * Accepts s only if it parses as an int inside both the value and length ranges; the empty
     * string is accepted as "", and any other unparsable text gives null.
     */
    private String checkInt(String s, int minVal, int maxVal, int minLen, int maxLen) {
        String ans = null;
        try {
            int val = new Integer(s).intValue();
            if (val >= minVal && val <= maxVal && s.length() >= minLen && s.length() <= maxLen) {
                ans = s;
            }
        } catch (NumberFormatException ex) {
            if (s.equals("")) {
                ans = "";
            }
        }
        return ans;
    }

    /**
     * Accepts s if some word contains it, case-insensitively; the empty string is contained in any
     * word, so clearing a word field passes when the list is not empty.
     */
    private String checkStr(String s, List values) {
        String ans = null,  mn, us;
        us = s.toUpperCase(Locale.getDefault());
        Iterator e = values.iterator();
        while (e.hasNext()) {
            mn = ((String) e.next()).toUpperCase(Locale.getDefault());
            if (mn.indexOf(us) != -1) {
                ans = s;
                break;
            }
        }
        return ans;
    }

    /**
     * Applies an insertion to the padded field text, validates the result and pads it again; null
     * means the edit is rejected. Example: day field "1*" with "5" at 1 gives "15", and a further
     * "9" gives 159, above 31, so null.
     */
    private String insertInt(String cur, int i, String str, int minVal, int maxVal, int minLen, int maxLen, int fLen) {
        String ans = insertChars(cur, i, str);
        ans = checkInt(ans, minVal, maxVal, minLen, maxLen);
        if (ans != null) {
            ans = fillByFontSymbol(ans, fLen);
        }
        return ans;
    }

    private String insertStr(String cur, int i, String str, List values, int fLen) {
        String ans = insertChars(cur, i, str);
        ans = checkStr(ans, values);
        if (ans != null) {
            ans = fillByFontSymbol(ans, fLen);
        }
        return ans;
    }

    /**
     * Typing is checked with a lower value bound of 0 and minimum length 0, so partial entries
     * such as "0" before "05" pass; the real minimum is checked only in leaveMain. Empty input
     * gives null.
     */
    private String insertMain(int num, int i, String str) {
        String ans = null;
        if (str.length() > 0) {
            if (fieldType[num] == 1) {
                ans = insertStr(field[num], i, str, values[valNum[num]], optL[num]);
            } else {
                ans = insertInt(field[num], i, str, 0, maxV[num], 0, maxL[num], optL[num]);
            }
        }
        return ans;
    }

    private String removeInt(String cur, int i, int l, int minVal, int maxVal, int minLen, int maxLen, int fLen) {
        String ans = removeChars(cur, i, l);
        ans = checkInt(ans, minVal, maxVal, minLen, maxLen);
        if (ans != null) {
            ans = fillByFontSymbol(ans, fLen);
        }
        return ans;
    }

    private String removeStr(String cur, int i, int l, List values, int fLen) {
        String ans = removeChars(cur, i, l);
        ans = checkStr(ans, values);
        if (ans != null) {
            ans = fillByFontSymbol(ans, fLen);
        }
        return ans;
    }

    /**
     * Same checks as insertMain, for deleting l characters at i; an l of 0 gives null.
     */
    private String removeMain(int num, int i, int l) {
        String ans = null;
        if (l > 0) {
            if (fieldType[num] == 1) {
                ans = removeStr(field[num], i, l, values[valNum[num]], optL[num]);
            } else {
                ans = removeInt(field[num], i, l, 0, maxV[num], 0, maxL[num], optL[num]);
            }
        }
        return ans;
    }

    /**
     * Finalizes a numeric field: an empty field is refused, otherwise the full limits apply and
     * the value is zero-padded, e.g. day "5*" becomes "05", while "0*" is refused because 0 is
     * below the day minimum.
     */
    private String leaveInt(String cur, int minVal, int maxVal, int minLen, int maxLen, int fLen) {
        String ans = removeFontSymbol(new StringBuffer(cur));
        ans = ans.length() == 0 ? null : checkInt(ans, minVal, maxVal, minLen, maxLen);
        if (ans != null) {
            ans = fillByZeroes(ans, fLen);
        }
        return ans;
    }

    /**
     * Finalizes a word field by completing the typed part, e.g. "ap*" to "Apr" with English short
     * month names; an empty field becomes the first word of the list.
     */
    private String leaveStr(String cur, List values) {
        String ans = removeFontSymbol(new StringBuffer(cur));
        ans = checkStr(ans, values);
        if (ans != null) {
            ans = fillToWord(ans, values);
        }
        return ans;
    }

    private String leaveMain(int num) {
        if (fieldType[num] == 1) {
            return leaveStr(field[num], values[valNum[num]]);
        } else {
            return leaveInt(field[num], minV[num], maxV[num], minL[num], maxL[num], optL[num]);
         }
    }

    /**
     * Scans from the end for a bad letter, then deletes it and everything back to the nearest good
     * letter, e.g. "d.M.yy H:mm" becomes "d.M.yy".
     */
    private String getPattern(String pattern, String good, String bad) {
        StringBuffer sb = new StringBuffer(pattern);
        int i = sb.length() - 1,  j;
        while (i >= 0) {
            while (i >= 0 && bad.indexOf(sb.charAt(i)) < 0) {
                i--;
            }
            if (i >= 0) {
                j = i + 1;
                while (i >= 0 && good.indexOf(sb.charAt(i)) < 0) {
                    i--;
                }
                sb.delete(i + 1, j);
            }
        }
        return sb.toString();
    }

    /**
     * Appends a field whose initial text is len '*' characters and whose pattern is len copies of
     * c; the arrays must already be sized by initialize's first pass.
     */
    private void add(char c, int len) {
        int i;
        DateFormatSymbols dfs = sdf.getDateFormatSymbols();
        StringBuffer sb = new StringBuffer(),  pb = new StringBuffer();
        for (i = 0; i < len; i++) {
            pb.append(c);
            sb.append(FONT_SYMBOL);
        }
        Calendar cal = Calendar.getInstance();
        fieldsCount++;
        field[fieldsCount - 1] = sb.toString();
        patts[fieldsCount - 1] = pb.toString();
        minL[fieldsCount - 1] = 0;
        maxL[fieldsCount - 1] = Integer.MAX_VALUE;
        optL[fieldsCount - 1] = len;
        // Letters other than d, M and y keep only the defaults set above, as numeric fields with
        // value limits of 0 to 0.
        switch (c) {
            case 'd' :
                fieldType[fieldsCount - 1] = 0;
                minV[fieldsCount - 1] = cal.getMinimum(Calendar.DAY_OF_MONTH);
                maxV[fieldsCount - 1] = cal.getMaximum(Calendar.DAY_OF_MONTH);
                break;
            case 'M' :
                // M or MM is numeric from 1 to 12; MMM uses short month names and longer runs use
                // full names.
                if (len < 3) {
                    fieldType[fieldsCount - 1] = 0;
                    minV[fieldsCount - 1] = 1;
                    maxV[fieldsCount - 1] = 12;
                } else {
                    fieldType[fieldsCount - 1] = 1;
                    strFieldsCount++;
                    valNum[fieldsCount - 1] = strFieldsCount - 1;
                    // Copying only the calendar's month count takes the first entries of the
                    // symbol arrays, which can be longer than that count.
                    valCnt[strFieldsCount - 1] = cal.getMaximum(Calendar.MONTH) - cal.getMinimum(Calendar.MONTH) + 1;
                    values[strFieldsCount - 1] = new FArrayList();
                    String[] tmp;
                    if (len == 3) {
                        tmp = dfs.getShortMonths();
                    } else {
                        tmp = dfs.getMonths();
                    }
                    for (i = 0; i < valCnt[strFieldsCount - 1]; i++) {
                        values[strFieldsCount - 1].add(tmp[i]);
                    }
                }
                break;
            case 'y' :
                if (len == 2) {
                    maxL[fieldsCount - 1] = 2;
                }
                fieldType[fieldsCount - 1] = 0;
                minV[fieldsCount - 1] = cal.getMinimum(Calendar.YEAR);
                maxV[fieldsCount - 1] = 9999;
                maxL[fieldsCount - 1] = 4;
                break;
        }
    }

    /**
     * all is the number of fields and str the number of word fields; arrays are indexed by field,
     * except valCnt and values, which are indexed by word-field slot.
     */
    private void allocateFieldArrays(int all, int str) {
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

    /**
     * Makes two passes: the first counts fields (runs of one letter) and word month fields to size
     * the arrays, the second adds each field and collects the characters up to the next good
     * letter as its delimiter. Example: "d.M.yy" gives fields d, M and yy, delimiters ".", "." and
     * "", and tabChars "..".
     */
    private void initialize(String s, String good) {
        int i = 0,  j, tmpAll = 0,
          tmpStr = 0;
        char c;
        while (i < s.length()) {
            c = s.charAt(i);
            j = i;
            while (i < s.length() && s.charAt(i) == c) {
                i++;
            }
            tmpAll++;
            // Must agree with add, which makes every M run longer than 2 a word field.
            if (c == 'M' && i - j > 2) {
                tmpStr++;
            }
            if (i < s.length()) {
                while (i < s.length() && good.indexOf(s.charAt(i)) == -1) {
                    i++;
                }
            }
        }
        allocateFieldArrays(tmpAll, tmpStr);
        i = 0;
        while (i < s.length()) {
            c = s.charAt(i);
            j = i;
            while (i < s.length() && s.charAt(i) == c) {
                i++;
            }
            add(c, i - j);
            if (i < s.length()) {
                StringBuffer sb = new StringBuffer();
                while (i < s.length() && good.indexOf(s.charAt(i)) == -1) {
                    sb.append(s.charAt(i));
                    i++;
                }
                delim[fieldsCount - 1] = sb.toString();
                tabChars = tabChars.concat(delim[fieldsCount - 1]);
            } else {
                delim[fieldsCount - 1] = "";
            }
        }
    }

    /**
     * Example with fields "*", "*", "**" and delimiters ".", ".", "": ranges 0 to 1, 2 to 3 and 4
     * to 6, for the text "*.*.**".
     */
    private void calcLocation() {
        int i, tmp = 0;
        for (i = 0; i < fieldsCount; i++) {
            lfCoord[i] = tmp;
            rgCoord[i] = tmp + field[i].length();
            tmp = rgCoord[i] + delim[i].length();
        }
    }

    /**
     * Joins each field with its delimiter; the result is the whole displayed text.
     */
    private String generateOut() {
        String ans = "";
        for (int i = 0; i < fieldsCount; i++) {
            ans += field[i] + delim[i];
        }
        return ans;
    }

    /**
     * Throws ParseException when the text doesn't fit the reduced pattern, e.g. while a numeric
     * field still shows only '*'.
     */
    public Date getDate() throws ParseException {
        Date retDate = sdf.parse(getText());
        return retDate;
    }

    public void setDate(Date d) {
        int i;
        for (i = 0; i < fieldsCount; i++) {
            // Each field is formatted with its own pattern, e.g. "MMM" yields the short month
            // name.
            SimpleDateFormat tmp = new SimpleDateFormat(patts[i]);
            field[i] = tmp.format(d);
        }
        // Empties the document directly, so that setText("") reaches remove with length 0; with
        // the old text in place, that removal would cover the whole text and reset every field to
        // '*'.
        DateTextFieldDocument doc = (DateTextFieldDocument) getDocument();
        doc.justremove(0, curText.length());
        curText = "";
        setText("");
    }

    /**
     * Makes every edit go through the field arrays via the document below.
     */
    protected Document createDefaultModel() {
        return new DateTextFieldDocument();
    }

    /**
     * After every edit the whole text is replaced by generateOut(), so edits change the field
     * arrays, never the text directly.
     */
    protected class DateTextFieldDocument extends PlainDocument {
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            int i, npos = 0;
            for (i = 0; i < fieldsCount; i++) {
                // Bounds are inclusive, so typing at a field's end still belongs to it; an offset
                // inside a multi-character delimiter matches no field, leaving the text unchanged
                // and putting the caret at 0.
                if ((lfCoord[i] <= offs) && (offs <= rgCoord[i])) {
                    // A single delimiter character finalizes the field; on success the caret jumps
                    // to the next field's start, or stays at the end of the last field, and on
                    // failure it stays where it was.
                    if ((str.length() == 1) && (tabChars.indexOf(str.charAt(0)) != -1)) {
                        String ans = leaveMain(i);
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
                        // Other text goes into the field at its local offset; if rejected, the
                        // field and the caret stay unchanged.
                        String ans = insertMain(i, offs - lfCoord[i], str);
                        if (ans != null) {
                            field[i] = ans;
                            npos = offs + str.length();
                        } else {
                            npos = offs;
                        }
                    }
                }
            }
            String ans = generateOut();
            // The superclass calls bypass these overrides, so rebuilding the text does not
            // recurse.
            super.remove(0, curText.length());
            super.insertString(0, ans, null);
            setCaretPosition(npos);
            curText = ans;
            // Field lengths can change, e.g. a completed full month name, so offsets are
            // recomputed for the next edit.
            calcLocation();
        }

        public void remove(int offs, int len) throws BadLocationException {
            int i;
            for (i = 0; i < fieldsCount; i++) {
                // A deletion counts only when it lies within one field; a range across a delimiter
                // changes nothing.
                if ((lfCoord[i] <= offs) && (offs + len <= rgCoord[i])) {
                    String ans = removeMain(i, offs - lfCoord[i], len);
                    if (ans != null) {
                        field[i] = ans;
                    }
                }
            }
            // Deleting the entire text, e.g. select all then delete, resets every field to a '*'
            // mask of its pattern length.
            if ((len > 0) && (len == curText.length())) {
                for (i = 0; i < fieldsCount; i++) {
                    StringBuffer sb = new StringBuffer();
                    for (int k = 0; k < optL[i]; k++) {
                        sb.append(FONT_SYMBOL);
                    }
                    field[i] = sb.toString();
                }
            }
            String ans = generateOut();
            super.remove(0, curText.length());
            super.insertString(0, ans, null);
            // The caret goes to the start of the deleted range.
            setCaretPosition(offs);
            curText = ans;
            calcLocation();
        }

        /**
         * Removes raw text without touching the field arrays and ignores bad offsets; setDate
         * relies on this.
         */
        public void justremove(int offs, int len) {
            try {
                super.remove(offs, len);
            } catch (BadLocationException ex) {}
        }

        /**
         * Typing over a selection and setText both arrive here as a removal followed by an
         * insertion, each of which rebuilds the text.
         */
        public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            remove(offset, length);
            insertString(offset, text, attrs);
        }
    }
}
