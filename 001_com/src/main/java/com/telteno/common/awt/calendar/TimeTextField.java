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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * TimeTextField is a text field to enter a time. It can parse
 * the time to <tt>java.util.Date</tt> objects, and you can also set
 * the time on the component from a <tt>java.util.Date</tt>.
 * <P>
 * The format is derived from the short time format of the default locale,
 * keeping only the hour, minute and AM/PM marker fields.
 * Typing one of the delimiter characters completes the current field
 * and moves the input cursor to the next field.
 */
public class TimeTextField extends FTextField {

    /**
     * Placeholder for positions of a field that are not filled yet.
     */
    private static final char FONT_SYMBOL = '*';
    /**
     * Keeps delimeters to move the input cursor between fields.
     */
    private String tabChars;
    /**
     * This is a <tt>SimpleDateFormat</tt> object
     * used internally to take as a source of date patterns.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Current text value of the text field. Needed for <tt>remove()</tt>
     * to calculate the deletion length.
     */
    private String curText;
    /**
     * Number of the existent fields in the
     * pattern we use to parse values.
     */
    private int fieldsCount = 0;
    /**
     * Number of the existent fields based on lists of strings in the
     * pattern we use to parse values.
     */
    private int strFieldsCount = 0;
    /**
     * Contains a string buffers for every date field.
     */
    private String[] field;
    /**
     * Contains a string buffer with the patterns for every date field.
     */
    private String[] patts;
    /**
     * Contains a string buffer of the delimeters between date fields.
     */
    private String[] delim;
    /**
     * Contains the type of the field - <tt>0</tt> stands for "numeric",
     * <tt>1</tt> stands for "string-based".
     */
    private int[] fieldType;
    /**
     * Field left coordinate.
     */
    private int[] lfCoord;
    /**
     * Field right coordinate.
     */
    private int[] rgCoord;
    /**
     * Minimal possible value of the field for numeric fields.
     */
    private int[] minV;
    /**
     * Maximal possible value of the field for numeric fields.
     */
    private int[] maxV;
    /**
     * Minimal possible length of the field for numeric fields.
     */
    private int[] minL;
    /**
     * Maximal possible length of the field for numeric fields.
     */
    private int[] maxL;
    /**
     * Optimal length of the field for both string-based and numeric fields.
     */
    private int[] optL;
    /**
     * Values list for string-based fields.
     */
    private List[] values;
    /**
     * Values count for string-based fields.
     */
    private int[] valCnt;
    /**
     * Keeps the reference to the 'values' element for every field.
     */
    private int[] valNum;

    /**
     * Creates a <tt>TimeTextField</tt> with the default short time
     * format for the current locale.
     */
    public TimeTextField() {
        this.tabChars = "";
        this.fieldsCount = 0;
        this.strFieldsCount = 0;

        // Retrieve the current time format from the system
        this.dateFormat =
                (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT);

        // Parse it to simple text format
        String tmpPattern = this.dateFormat.toPattern();
        // Drops every non-time field from the locale pattern along with the delimiter text before
        // it. For example, "HH:mm:ss" keeps "HH:mm", because 's' is in the second list and ":ss"
        // reaches back to the last 'm'.
        tmpPattern = getPattern(tmpPattern, "hHkKma",
                "GyMdsSEDFwWz");
        // Builds the per-field arrays and tabChars from the stripped pattern; this must happen
        // before calcLocation(), which reads field and delim.
        initialize(tmpPattern, "hHkKma");
        calcLocation();

        // Replaces the locale formatter so that getDate() and checkValue() parse exactly the
        // fields the user edits. add() has already read the date format symbols from the previous
        // instance.
        this.dateFormat = new SimpleDateFormat(tmpPattern);
        this.curText = "";
        // setText() goes through replace(), which here rebuilds the text from the field buffers.
        // An empty string therefore draws the placeholder fields instead of clearing them.
        setText("");
    }
    /**
     * Cached on the first call; null means the size is not computed yet.
     */
    Dimension timePreferredSize = null;

    /**
     * Overriding the preferred size
     * to help the layout manager.
     * @return the preferred size for the time text field rendering
     */
    @Override
    public Dimension getPreferredSize() {
        // The sample text is the widest value of each field plus its delimiter. For "HH:mm" it is
        // "23:59", measured in the current font, plus 10 pixels of margin.
        if (this.timePreferredSize == null) {
            String ans = "";
            for (int i = 0; i < this.fieldsCount; i++) {
                if (this.fieldType[i] == 0) {
                    ans = ans + "" + this.maxV[i] + this.delim[i];
                } else {
                    ans = ans + "" +
                            ((String) this.values[this.valNum[i]].get(0)).toUpperCase(Locale.getDefault()) +
                            this.delim[i];
                }
            }
            FontMetrics fm = getFontMetrics(getFont());
            this.timePreferredSize =
                    new Dimension(fm.stringWidth(ans) + 10,
                    super.getPreferredSize().height);
        }
        return this.timePreferredSize;
    }

    /**
     * Strips trailing <tt>FONT_SYMBOL</tt> characters from the buffer.
     * @param sb buffer to strip
     * @return the stripped string
     */
    private String removeFontSymbol(StringBuilder sb) {
        int tmp = sb.length();
        // Only trailing placeholders are stripped. A '*' in front of a typed character stays and
        // makes checkInt() reject the value.
        while (tmp > 0 && sb.charAt(tmp - 1) == this.FONT_SYMBOL) {
            tmp--;
        }
        sb.delete(tmp, sb.length());
        return sb.toString();
    }

    /**
     * Inserts one string into another and strips trailing placeholders.
     * @param s string to insert into
     * @param i position to insert
     * @param str string to insert
     * @return inserted string
     */
    private String insertChars(String s, int i, String str) {
        StringBuilder ans = new StringBuilder(s);
        ans.insert(i, str);
        return removeFontSymbol(ans);
    }

    /**
     * Removes &lt;l&gt; characters from string <tt>s</tt> and
     * returns the result as <tt>String</tt>.
     * @param s string to delete from
     * @param i position where to start deletion
     * @param l number of symbols to delete
     * @return resulting string
     */
    private String removeChars(String s, int i, int l) {
        StringBuilder ans = new StringBuilder(s);
        ans.delete(i, i + l);
        return removeFontSymbol(ans);
    }

    /**
     * Inserts enough placeholder characters
     * at the end of the string so that it has length <tt>fLen</tt>.
     * @param s string to insert into
     * @param fLen length to fill the string up to
     * @return inserted string
     */
    private String fillByFontSymbol(String s, int fLen) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < fLen) {
            sb.append(this.FONT_SYMBOL);
        }
        return sb.toString();
    }

    /**
     * Inserts enough number of zeroes '0'
     * at the beginning of the string so it has length <tt>fLen</tt>.
     * @param s string to insert into
     * @param fLen length to fill the string up to
     * @return inserted string
     */
    private String fillByZeroes(String s, int fLen) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < fLen) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * Completes a string to the first word in the given list that contains it.
     * @param s string to fill
     * @param values list containing strings
     * @return the matching word from the list, or <tt>null</tt> if none matches
     */
    private String fillToWord(String s, List values) {
        String ans = null;

        String tm, mn;
        // Matching is a case-insensitive substring test, so "M" completes to the first value that
        // contains it, not only to one that starts with it.
        String us = s.toUpperCase(Locale.getDefault());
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
     * Returns value of the field if it is an integer
     * which is in bounds <tt>minVal</tt> and <tt>maxVal</tt> and
     * in length in bounds <tt>minLen</tt> and <tt>maxLen</tt>,
     * otherwise returns <tt>null</tt>.
     * @param s string to check
     * @param minVal variable for minimum value of the entered integer
     * @param maxVal variable for maximum value of the entered integer
     * @param minLen variable for minimum length of the integer
     * @param maxLen variable for maximum length of the integer
     * @return <tt>s</tt> if everything is ok, <tt>null</tt> otherwise
     */
    private String checkInt(String s, int minVal, int maxVal, int minLen, int maxLen) {
        String ans = null;

        int val;
        try {
            // An empty string fails to parse but is still accepted as "", so a field may be
            // cleared completely.
            val = (new Integer(s)).intValue();
            if ((val >= minVal) && (val <= maxVal) &&
                    (s.length() >= minLen) && (s.length() <= maxLen)) {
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
     * Returns value of the field if it is in the <tt>values</tt>, otherwise
     * returns <tt>null</tt>.
     * @param s string to check
     * @param values list of values to comapre against
     * @return <tt>s</tt> if everything is ok, <tt>null</tt> otherwise
     */
    private String checkStr(String s, List values) {
        String ans = null;

        // An empty string is contained in every value, so a cleared string field always passes.
        String us = s.toUpperCase(Locale.getDefault());
        Iterator e = values.iterator();
        while (e.hasNext()) {
            String mn = ((String) e.next()).toUpperCase(Locale.getDefault());
            if (mn.indexOf(us) != -1) {
                ans = s;
                break;
            }
        }
        return ans;
    }

    /**
     * Inserts the <tt>str</tt> into <tt>cur</tt> at position <tt>i</tt>
     * and returns the new value if the string is an integer which value
     * is in bounds <tt>minVal</tt> and <tt>maxVal</tt>
     * and length in bounds <tt>minLen</tt> and <tt>maxLen</tt>,
     * otherwise returns <tt>null</tt>.
     * <P>
     * The result is padded with placeholders up to the length <tt>fLen</tt>.
     * @param cur string to insert int
     * @param i position to insert
     * @param str string to insert
     * @param minVal variable for minimum value of the entered integer
     * @param maxVal variable for maximum value of the entered integer
     * @param minLen variable for minimum length of the integer
     * @param maxLen variable for maximum length of the integer
     * @param fLen length of the field
     * @return inserted string
     */
    private String insertInt(String cur, int i, String str, int minVal,
            int maxVal, int minLen,
            int maxLen, int fLen) {
        String ans;

        // With field "**" and maxV 23: typing "1" at 0 gives "1*", then "2" at 1 gives "12". A
        // following "3" gives 123, which is out of range, so null is returned. Typing at position
        // 1 of "**" gives "*5", which does not parse, so digits must be entered from the field
        // start.
        ans = insertChars(cur, i, str);
        ans = checkInt(ans, minVal, maxVal, minLen, maxLen);
        if (ans != null) {
            ans = fillByFontSymbol(ans, fLen);
        }
        return ans;
    }

    /**
     * Inserts the <tt>str</tt> into <tt>cur</tt> at position <tt>i</tt>
     * and returns the new value if it is part of one of the <tt>values</tt>,
     * otherwise returns <tt>null</tt>.
     * <P>
     * The result is padded with placeholders up to the length <tt>fLen</tt>.
     * @param cur string to insert str
     * @param i position to insert
     * @param str string to insert
     * @param values list of possible values
     * @param fLen length of the field
     * @return the inserted string
     */
    private String insertStr(String cur, int i, String str, List values, int fLen) {
        String ans;

        ans = insertChars(cur, i, str);
        ans = checkStr(ans, values);
        if (ans != null) {
            ans = fillByFontSymbol(ans, fLen);
        }
        return ans;
    }

    /**
     * Automatically invokes correspondent method
     * according to the type of the field <tt>num</tt> and returns
     * the result.
     * @param num number of the field to insert to
     * @param i position to insert
     * @param str string to insert
     * @return the inserted string
     */
    private String insertMain(int num, int i, String str) {
        String ans = null;

        if (str.length() > 0) {
            if (this.fieldType[num] == 1) {
                ans = insertStr(this.field[num], i, str, this.values[this.valNum[num]],
                        this.optL[num]);
            } else {
                // While typing, the lower bound is 0 and the length bound is maxL, so partial
                // entries such as "0" for an 'h' field pass. minV is only enforced by leaveMain().
                ans = insertInt(this.field[num], i, str, 0, this.maxV[num], 0, this.maxL[num],
                        this.optL[num]);
            }
        }
        return ans;
    }

    /**
     * The solution for <tt>removeChars</tt> being used for
     * integer-using strings.
     * <P>
     * The result is padded with placeholders up to the length <tt>fLen</tt>.
     * @param cur input string
     * @param i position where deletion starts
     * @param l length of the string to remove
     * @param minVal variable for minimum value of the entered integer
     * @param maxVal variable for maximum value of the entered integer
     * @param minLen variable for minimum length of the integer
     * @param maxLen variable for maximum length of the integer
     * @param fLen field length
     * @return resulting string
     */
    private String removeInt(String cur, int i, int l, int minVal, int maxVal, int minLen,
            int maxLen, int fLen) {
        String ans;

        ans = removeChars(cur, i, l);
        ans = checkInt(ans, minVal, maxVal, minLen, maxLen);
        if (ans != null) {
            ans = fillByFontSymbol(ans, fLen);
        }
        return ans;
    }

    /**
     * The solution for <tt>removeChars</tt> being used for
     * string-based fields.
     * <P>
     * The result is padded with placeholders up to the length <tt>fLen</tt>.
     * @param cur input string
     * @param i position where deletion starts
     * @param l length of the string to remove
     * @param values list of possible values
     * @param fLen field length
     * @return resulting string
     */
    private String removeStr(String cur, int i, int l, List values, int fLen) {
        String ans;

        ans = removeChars(cur, i, l);
        ans = checkStr(ans, values);
        if (ans != null) {
            ans = fillByFontSymbol(ans, fLen);
        }
        return ans;
    }

    /**
     * Removes <tt>l</tt> characters from the position <tt>i</tt>
     * in the field with number <tt>num</tt>.
     * @param num field number
     * @param i position where deletion starts
     * @param l length of the string to remove
     * @return resulting string
     */
    private String removeMain(int num, int i, int l) {
        String ans = null;

        if (l > 0) {
            if (this.fieldType[num] == 1) {
                ans = removeStr(this.field[num], i, l,
                        this.values[this.valNum[num]], this.optL[num]);
            } else {
                ans = removeInt(this.field[num], i, l, 0, this.maxV[num], 0, this.maxL[num],
                        this.optL[num]);
            }
        }
        return ans;
    }

    /**
     * Completes a numeric field when the cursor leaves it: the value is
     * validated and padded with leading zeroes up to the length <tt>fLen</tt>.
     * @param cur string to count from
     * @param minVal variable for minimum value of the entered integer
     * @param maxVal variable for maximum value of the entered integer
     * @param minLen variable for minimum length of the integer
     * @param maxLen variable for maximum length of the integer
     * @param fLen field length
     * @return resulting string, or <tt>null</tt> if the value is invalid
     */
    private String leaveInt(String cur, int minVal, int maxVal, int minLen, int maxLen, int fLen) {
        String ans;

        StringBuilder curB = new StringBuilder(cur);
        ans = removeFontSymbol(curB);
        ans = checkInt(ans, minVal, maxVal, minLen, maxLen);
        if (ans != null) {
            // Leading zeroes bring the value up to the pattern length. "5*" in an "mm" field
            // becomes "05". A cleared field becomes "00".
            ans = fillByZeroes(ans, fLen);
        }
        return ans;
    }

    /**
     * Completes a string-based field when the cursor leaves it: the value
     * is validated and completed to the matching word from <tt>values</tt>.
     * @param cur sting to count from
     * @param values list of possible values
     * @return resulting string, or <tt>null</tt> if the value is invalid
     */
    private String leaveStr(String cur, List values) {
        String ans;

        StringBuilder curB = new StringBuilder(cur);
        ans = removeFontSymbol(curB);
        ans = checkStr(ans, values);
        if (ans != null) {
            // With AM/PM strings "AM" and "PM", a typed "p" is replaced by "PM".
            ans = fillToWord(ans, values);
        }
        return ans;
    }

    /**
     * Invokes correspondent methods for the field with
     * number <tt>num</tt> to complete it based on
     * the type of the field.
     * @param num number of the field to complete
     * @return resulting string
     */
    private String leaveMain(int num) {
        String ans;

        if (this.fieldType[num] == 1) {
            ans = leaveStr(this.field[num], this.values[this.valNum[num]]);
        } else {
            ans = leaveInt(this.field[num], this.minV[num], this.maxV[num],
                    this.minL[num], this.maxL[num], this.optL[num]);
        }
        return ans;
    }

    /**
     * Removes from the pattern every symbol listed in <tt>bad</tt>, together
     * with the characters preceding it back to the previous symbol listed
     * in <tt>good</tt>.
     * @param pattern pattern being processed
     * @param good list of symbols to keep
     * @param bad list of symbols to remove
     * @return resulting pattern
     */
    private String getPattern(String pattern, String good, String bad) {
        StringBuilder sb = new StringBuilder(pattern);

        int i, j;

        // The scan runs from the end so that deleting a span does not shift the characters still
        // to be examined.
        i = sb.length() - 1;
        while (i >= 0) {
            while ((i >= 0) && (bad.indexOf(sb.charAt(i)) < 0)) {
                i--;
            }

            if (i >= 0) {
                j = i + 1;
                while ((i >= 0) && (good.indexOf(sb.charAt(i)) < 0)) {
                    i--;
                }
                // Deletes from just after the previous kept symbol up to and including the
                // rejected one. If no kept symbol precedes it, the deletion runs from the start of
                // the pattern.
                sb.delete(i + 1, j);
            }
        }

        pattern = sb.toString();
        return pattern;
    }

    /**
     * Adds a field "data" to the pattern.
     * @param c field type
     * @param len length of the field data
     */
    private void add(char c, int len) {
        // For 'a' the strings come from dateFormat's symbols, so the caller must set dateFormat
        // before initialize() runs.
        DateFormatSymbols dfs = this.dateFormat.getDateFormatSymbols();
        StringBuilder sb = new StringBuilder();
        StringBuilder pb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            pb.append(c);
            sb.append(this.FONT_SYMBOL);
        }
        Calendar cal = Calendar.getInstance();

        this.fieldsCount++;
        this.field[this.fieldsCount - 1] = sb.toString();
        this.patts[this.fieldsCount - 1] = pb.toString();
        this.minL[this.fieldsCount - 1] = 0;
        // Length is never limited here; only the value range in maxV stops further digits.
        this.maxL[this.fieldsCount - 1] = Integer.MAX_VALUE;
        this.optL[this.fieldsCount - 1] = len;
        // Characters other than these leave fieldType at 0 and minV/maxV at 0. Only 'a' fields use
        // values, valCnt and valNum.
        switch (c) {
            case 'k':
                this.fieldType[this.fieldsCount - 1] = 0;
                this.minV[this.fieldsCount - 1] = 1;
                this.maxV[this.fieldsCount - 1] = 24;
                break;
            case 'K':
                this.fieldType[this.fieldsCount - 1] = 0;
                this.minV[this.fieldsCount - 1] = 0;
                this.maxV[this.fieldsCount - 1] = 11;
                break;
            case 'h':
                this.fieldType[this.fieldsCount - 1] = 0;
                this.minV[this.fieldsCount - 1] = 1;
                this.maxV[this.fieldsCount - 1] = 12;
                break;
            case 'H':
                this.fieldType[this.fieldsCount - 1] = 0;
                this.minV[this.fieldsCount - 1] = 0;
                this.maxV[this.fieldsCount - 1] = 23;
                break;
            case 'm':
                this.fieldType[this.fieldsCount - 1] = 0;
                this.minV[this.fieldsCount - 1] = cal.getMinimum(Calendar.MINUTE);
                this.maxV[this.fieldsCount - 1] = cal.getMaximum(Calendar.MINUTE);
                break;
            case 'a':
                this.fieldType[this.fieldsCount - 1] = 1;
                this.strFieldsCount++;
                // values and valCnt are indexed by string-field number, not by field number.
                // valNum maps a field to its entry.
                this.valNum[this.fieldsCount - 1] = this.strFieldsCount - 1;
                this.valCnt[this.strFieldsCount - 1] =
                        cal.getMaximum(Calendar.AM_PM) - cal.getMinimum(Calendar.AM_PM) + 1;
                this.values[this.strFieldsCount - 1] = new ArrayList();
                String tmp[] = dfs.getAmPmStrings();
                for (int i = 0; i < this.valCnt[this.strFieldsCount - 1]; i++) {
                    this.values[this.strFieldsCount - 1].add(tmp[i]);
                }
                break;
        }

    }

    /**
     * Allocates the per-field arrays for <tt>all</tt> fields,
     * <tt>str</tt> of them string-based.
     * @param all number of fields to allocate
     * @param str number of string-based fields to allocate
     */
    private void allocateFieldArrays(int all, int str) {

        // Every per-field array is replaced, so this must run before any call to add().
        // fieldsCount must be 0 at that point.
        this.field = new String[all];
        this.patts = new String[all];
        this.delim = new String[all];
        this.fieldType = new int[all];
        this.lfCoord = new int[all];
        this.rgCoord = new int[all];
        this.minV = new int[all];
        this.maxV = new int[all];
        this.minL = new int[all];
        this.maxL = new int[all];
        this.optL = new int[all];
        this.valNum = new int[all];

        // Sized by the number of 'a' runs only.
        this.valCnt = new int[str];
        this.values = new List[str];
    }

    /**
     * Initializes object using the pattern parsed.
     * @param s pattern to initialize with
     * @param good list of field symbols; all other characters are delimiters
     */
    private void initialize(String s, String good) {
        char c;
        int j;
        int i = 0;
        int tmpAll = 0;
        int tmpStr = 0;

        // The first pass only counts fields so the arrays can be sized. It must split the pattern
        // exactly as the second pass does, or add() writes past the arrays.
        while (i < s.length()) {
            c = s.charAt(i);
            // A run of one repeated letter is one field; its length becomes the field's optimal
            // length, e.g. "HH" gives 2.
            while ((i < s.length()) && (s.charAt(i) == c)) {
                i++;
            }

            tmpAll++;
            if (c == 'a') {
                tmpStr++;
            }

            if (i < s.length()) {
                while ((i < s.length()) && (good.indexOf(s.charAt(i)) == -1)) {
                    i++;
                }
            }
        }

        allocateFieldArrays(tmpAll, tmpStr);

        i = 0;
        while (i < s.length()) {
            c = s.charAt(i);
            j = i;
            while ((i < s.length()) && (s.charAt(i) == c)) {
                i++;
            }

            // add() increments fieldsCount, so fieldsCount - 1 below is the field just added.
            add(c, i - j);

            if (i < s.length()) {
                StringBuilder sb = new StringBuilder();
                while ((i < s.length()) && (good.indexOf(s.charAt(i)) == -1)) {
                    sb.append(s.charAt(i));
                    i++;
                }
                this.delim[this.fieldsCount - 1] = sb.toString();
                // Every delimiter character is collected. Typing any of them completes the current
                // field instead of being inserted.
                this.tabChars = this.tabChars.concat(this.delim[this.fieldsCount - 1]);
            } else {
                // The last field has no delimiter, so generateOut() ends with that field's text.
                this.delim[this.fieldsCount - 1] = "";
            }
        }
    }

    /**
     * Calculates locations of the fields in the
     * global variables with <tt>lfCoord</tt> and <tt>rgCoord</tt>.
     */
    private void calcLocation() {
        // For "HH:mm" with fields "**" and "**": lfCoord is 0 and 3, rgCoord is 2 and 5. This must
        // be rerun whenever a field changes length.
        int tmp = 0;
        for (int i = 0; i < this.fieldsCount; i++) {
            this.lfCoord[i] = tmp;
            this.rgCoord[i] = tmp + this.field[i].length();
            tmp = this.rgCoord[i] + this.delim[i].length();
        }
    }

    /**
     * Generates the output for the field using
     * global variables and returns it.
     * @return output for the field
     */
    private String generateOut() {
        String ans = "";
        for (int i = 0; i < this.fieldsCount; i++) {
            ans += this.field[i] + this.delim[i];
        }
        return ans;
    }

    /**
     * Converts current value of the text field to <tt>java.util.Date</tt>
     * object. Generates ParseException in case of any error (wrong value entered,
     * extra characters entered etc.)
     */
    public Date getDate() throws ParseException {
        return this.dateFormat.parse(getText());
    }

    /**
     * Sets the value of the text field from a
     * <tt>java.util.Date</tt> object, formatting every field
     * with its own part of the pattern.
     * @param date date to set
     */
    public void setDate(Date date) {
        for (int i = 0; i < this.fieldsCount; i++) {
            // Each field is formatted with its own pattern, e.g. "mm", so every field is padded
            // independently.
            this.field[i] = new SimpleDateFormat(this.patts[i]).format(date);
        }

        TimeTextFieldDocument doc = (TimeTextFieldDocument) this.getDocument();
        // Removes the old text directly, skipping this document's field logic. curText is then
        // reset so the next rebuild removes nothing further.
        doc.justremove(0, this.curText.length());
        this.curText = "";
        // Rebuilds the display from the field buffers just set.
        setText("");
    }

    /**
     * Verifies if the current field value is correct.
     */
    public boolean checkValue() {
        try {
            this.dateFormat.parse(getText());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    protected Document createDefaultModel() {
        return new TimeTextFieldDocument();
    }

    /**
     * Document model used for TimeTextField.
     */
    protected class TimeTextFieldDocument extends PlainDocument {

        @Override
        public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {
            int npos = 0;
            String ans;
            for (int i = 0; i < TimeTextField.this.fieldsCount; i++) {
                // Both ends are inclusive, so the caret may sit just after a field's last
                // character. An offset inside a delimiter matches no field, and npos stays 0.
                if ((TimeTextField.this.lfCoord[i] <= offs) &&
                        (offs <= TimeTextField.this.rgCoord[i])) {
                    if ((str.length() == 1) &&
                            (TimeTextField.this.tabChars.indexOf(str.charAt(0)) != -1)) {
                        // A single delimiter character is never inserted. It completes field i and
                        // moves the caret to the start of the next field, or to the end of the
                        // last field. If the value is invalid, the caret stays where it was.
                        ans = leaveMain(i);
                        if (ans != null) {
                            TimeTextField.this.field[i] = ans;
                            if (i == TimeTextField.this.fieldsCount - 1) {
                                npos = TimeTextField.this.rgCoord[i];
                            } else {
                                npos = TimeTextField.this.lfCoord[i + 1];
                            }
                        } else {
                            npos = offs;
                        }
                    } else {
                        ans = insertMain(i, offs - TimeTextField.this.lfCoord[i], str);
                        // A rejected insertion leaves the field unchanged and the caret in place.
                        if (ans != null) {
                            TimeTextField.this.field[i] = ans;
                            npos = offs + str.length();
                        } else {
                            npos = offs;
                        }
                    }
                }
            }
            ans = generateOut();
            // The whole text is replaced with the generated text, so the document always equals
            // generateOut(). curText still holds the old length, which super.remove() needs.
            super.remove(0, TimeTextField.this.curText.length());
            super.insertString(0, ans, null);
            TimeTextField.this.setCaretPosition(npos);
            TimeTextField.this.curText = ans;
            // Fields may have grown or shrunk, e.g. an "h" field holding "12", so the coordinates
            // are recomputed for the next edit.
            calcLocation();
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            String ans;
            for (int i = 0; i < TimeTextField.this.fieldsCount; i++) {
                // Only a deletion that lies entirely inside one field is applied. A range crossing
                // a delimiter leaves all fields unchanged, though the text is still rebuilt.
                if ((TimeTextField.this.lfCoord[i] <= offs) &&
                        (offs + len <= TimeTextField.this.rgCoord[i])) {
                    ans = removeMain(i, offs - TimeTextField.this.lfCoord[i], len);
                    if (ans != null) {
                        TimeTextField.this.field[i] = ans;
                    }
                }
            }
            // Deleting the whole text, as in select-all followed by delete, resets every field to
            // placeholders of its pattern length. The check must not trigger for zero-length
            // removals.
            if ((len > 0) && (len == TimeTextField.this.curText.length())) {
                for (int i = 0; i < TimeTextField.this.fieldsCount; i++) {
                    StringBuilder sb = new StringBuilder();
                    for (int k = 0; k < TimeTextField.this.optL[i]; k++) {
                        sb.append(TimeTextField.this.FONT_SYMBOL);
                    }
                    TimeTextField.this.field[i] = sb.toString();
                }
            }
            ans = generateOut();
            super.remove(0, TimeTextField.this.curText.length());
            super.insertString(0, ans, null);
            // The caret stays at the start of the removed range.
            TimeTextField.this.setCaretPosition(offs);
            TimeTextField.this.curText = ans;
            calcLocation();
        }

        public void justremove(int offs, int len) {
            try {
                // Bypasses the field logic and changes only the raw text. The caller must adjust
                // curText to match.
                super.remove(offs, len);
            } catch (BadLocationException ex) {
                // do nothing, this is used internally only
            }
        }

        /**
         * Performs a replacement through this document's own
         * <tt>remove()</tt> and <tt>insertString()</tt>.
         */
        @Override
        public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            // Routing through the overridden methods makes setText() and typing over a selection
            // follow the same field rules as single keystrokes.
            remove(offset, length);
            insertString(offset, text, attrs);
        }
    }
}
