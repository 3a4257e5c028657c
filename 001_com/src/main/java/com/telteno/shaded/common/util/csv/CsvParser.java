package com.telteno.shaded.common.util.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements parsing of CSV file.
 *
 */
public final class CsvParser {
    /**
     * The line being split; it grows across physical lines while a quoted field is open.
     */
    private String curLine;
    private int curPosition;
    private final char delimiter;
    private final BufferedReader reader;


    /**
     * Creates an instance of CsvParser for specified reader and delimiter.
     * @param reader the Reader object to be used as a source of data.
     * @param delimiter delimiter.
     */
    public CsvParser(Reader reader, char delimiter) {
        this.delimiter = delimiter;
        // The reader is wrapped only if it is not already a BufferedReader.
        if (reader instanceof BufferedReader) {
            this.reader = (BufferedReader)reader;
        } else {
            this.reader = new BufferedReader(reader);
        }
    }

    /**
     * Returns the next record immediately following the current record.
     * @return An array of fields (column textual values) that formed a record (line) or <code>null</code> if no next record.
     * @throws IOException if an error occurred while attempting to read next record.
     */
    public String[] getNextFields() throws IOException {
        String s = getNextLine();
        if (s != null) {
            curLine = s;
            curPosition = 0;
            // An empty line yields an empty array.
            return split();
        }
        return null;
    }

    /**
     * Splits the line into fields.
     * @return array of fields.
     * @throws IOException if an error occurred while attempting to read next line.
     */
    private String[] split() throws IOException {
        List fields = new ArrayList();
        while (inputAvailable()) {
            fields.add(getField());
        }
        // getField consumes the delimiter, so without this a trailing empty field would be lost:
        // "a," gives "a" and "".
        if (curLine.endsWith(String.valueOf(delimiter))) {
            fields.add("");
        }
        String[] fieldsArray = new String[fields.size()];
        fieldsArray = (String[]) fields.toArray(fieldsArray);
        return fieldsArray;
    }

    /**
     * Gets the next field
     * @return next field.
     * @throws IOException if an error occurred while attempting to read next line.
     */
    private String getField() throws IOException {
        // Only Character.isSpaceChar chars are trimmed; tabs are kept.
        skipSpaces();
        StringBuffer buf = new StringBuffer();
        int minTrailingSpaceIndex = 0;
        for (int curChar; (curChar = getNextChar()) != -1; ) {
            if (curChar == '\"') {
                // A quote anywhere in the field starts quoted text, so ab"c,d"e reads as abc,de.
                getQuotedText(buf);
                // not only leading spaces should be removed but also trailing ones after double-quotes
                minTrailingSpaceIndex = buf.length();
            } else {
                if (curChar == delimiter) {
                    break;
                }
                buf.append((char) curChar);
            }
        }
        int maxTrailingSpaceIndex = buf.length() - 1;
        // Spaces inside quotes sit below minTrailingSpaceIndex and are kept.
        while (maxTrailingSpaceIndex >= minTrailingSpaceIndex && Character.isSpaceChar(buf.charAt(maxTrailingSpaceIndex))) {
            maxTrailingSpaceIndex--;
        }
        buf.setLength(maxTrailingSpaceIndex + 1);
        return buf.toString();
    }

    /**
     * Skipps leading spaces.
     */
    private void skipSpaces() {
        // At end of line peekNextChar returns -1, which casts to 0xFFFF, not a space, so the loop
        // ends.
        while (Character.isSpaceChar((char) peekNextChar())) {
            getNextChar();
        }
    }

    /**
     * Gets text enclosed in double-quotes.
     * @param buf string buffer to be filled with text enclosed in double-quotes.
     * @throws IOException if an error occurred while attempting to read next line.
     */
    private void getQuotedText(StringBuffer buf) throws IOException {
        int curChar;
        for (;;) {
            if (!inputAvailable()) {
                String s = getNextLine();
                if (s != null) {
                    // readLine drops the line terminator, so a line break inside quotes always
                    // comes back as '\n', whatever it was.
                    curLine += '\n' + s;
                    buf.append((char) getNextChar()); // append new \n character
                    continue;
                } else {
                    // An unclosed quote at end of input ends the field with the text read so far.
                    return;
                }
            }
            curChar = getNextChar();
            if (curChar == '\"') {
                if (peekNextChar() == '\"') { // it's not the end of the embedded field, but double-quotes should be added
                    // A doubled quote inside quotes becomes one quote: the second is skipped and
                    // the first is appended below.
                    curPosition++;
                } else {
                    return;
                }
            }
            buf.append((char) curChar);
        }
    }

    /**
     * Gets next line.
     * @return next line.
     * @throws IOException if an error occurred while attempting to read next line.
     */
    private String getNextLine() throws IOException {
        return reader.readLine();
    }

    /**
     * Gets character at next position in this string without of advancing to it.
     * @return character at next position or <code>-1</code> if string has no more character to provide.
     */
    private int peekNextChar() {
        return inputAvailable() ? curLine.charAt(curPosition) : -1;
    }

    /**
     * Gets character at next position.
     * @return character at next position or <code>-1</code> if string has no more character to provide.
     */
    private int getNextChar() {
        return inputAvailable() ? curLine.charAt(curPosition++) : -1;
    }

    /**
     * Checks if string has more character to provide.
     * @return <code>true</code> if string has more character to provide.
     */
    private boolean inputAvailable() {
        return curPosition < curLine.length();
    }
}
