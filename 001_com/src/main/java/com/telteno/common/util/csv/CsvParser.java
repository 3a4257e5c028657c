package com.telteno.common.util.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Quoted fields may span lines, and a doubled quote inside quotes stands for one quote.
 */
public final class CsvParser {

    private final char delimiter;
    private final BufferedReader reader;
    private String curLine;
    private int curPosition;
    
    public CsvParser(Reader reader, char delimiter) {
        this.delimiter = delimiter;
        // An existing BufferedReader is reused so no input is held in a second buffer.
        if (reader instanceof BufferedReader) {
            this.reader = (BufferedReader) reader;
        } else {
            this.reader = new BufferedReader(reader);
        }
    }
    
    /**
     * Returns next line of data from the csv file.
     *
     * @return  Data fields from an input file. Null when file has ended.
     * @throws IOException if reading the input fails.
     */
    public String[] getNextFields() throws IOException {
        
        String s = getNextLine();
        
        if (s != null) {
            curLine = s;
            curPosition = 0;
            return split();
        }
        
        return null;
    }
    
    /**
     * Splits the current line into fields and returns the result.
     *
     */
    private String[] split() throws IOException {
        
        // An empty line yields no fields, not one empty field.
        List fields = new ArrayList();
        
        while( inputAvailable() ) {
            fields.add( getField() );
        }
        
        // getField consumes a final delimiter with nothing after it, so the trailing empty field
        // is added here, e.g. "a," gives "a" and "".
        if (curLine.endsWith(String.valueOf(delimiter))) {
            fields.add("");
        }
        
        String fieldsArray[] = new String[ fields.size() ];
        fieldsArray = ( String[] ) fields.toArray( fieldsArray );
        
        return fieldsArray;
    }

    /**
     * Reads the next field and returns the result.
     *
     * @return next field from buffer
     */
    private String getField() throws IOException {
        
        StringBuilder buf;
        int nextCh, minTrailingSpaceIndex;
        
        // Leading spaces are dropped; tabs are not space chars and are kept.
        skipSpaces();
        buf = new StringBuilder();
        minTrailingSpaceIndex = 0;
        
        while( (nextCh = getNextChar()) != -1 ) {
            // Quotes may open mid-field, e.g. x"y,z"w gives xy,zw.
            if( nextCh == '"' ) {
                getQuotedText( buf );
                // Spaces inside quotes are kept; only those after the last quoted part are
                // trimmed.
                minTrailingSpaceIndex = buf.length();
            } else if( nextCh == delimiter ) {
                break;
            } else {
                buf.append( (char)nextCh );
            }
        }
        
        int i;
        for (i = buf.length() - 1; i >= minTrailingSpaceIndex && Character.isSpaceChar(buf.charAt(i)); i--) {
            // find first non space index from the end
        }
        buf.setLength(i + 1);
        
        return buf.toString();
    }
    
    /**
     * Skips all the spaces in input.
     */
    private void skipSpaces() {
        
        // At the end peekNextChar gives -1, which casts to 0xFFFF, not a space, so the loop stops.
        while( Character.isSpaceChar( (char)peekNextChar() ) ) {
            getNextChar();
        }
    }
    
    /**
     * Copies characters to buffer until whole quoted text was processed.
     * Expects that opening quote has already been read.
     *
     * @param buf   used as output
     */
    private void getQuotedText( StringBuilder buf ) throws IOException {
        
        int nextCh;
        String nextLine;
        
        while( true ) {
            if( inputAvailable() ) {
                nextCh = getNextChar();
                if( nextCh == '"' ) {
                    // Skips the second quote of a pair; the first is appended below.
                    if( peekNextChar() == '"' ) {
                        curPosition++;
                    } else {
                        break;
                    }
                }
                buf.append( (char)nextCh );
            } else  {
                //  an end of the file has possibly been reached
                if( (nextLine = getNextLine()) != null ) {
                    // readLine strips the line end, so a field spanning lines always gets '\n';
                    // the next call reads that '\n' back.
                    curLine += '\n' + nextLine;
                    buf.append( (char)getNextChar() ); // newline;
                } else {
                    // no data available at all
                    break;
                }
            }
        }
    }

    /**
     * Returns the next the line in file that begins first field of the row.
     *
     * @return  next line, null when file ends.
     */
    private String getNextLine() throws IOException {
        
        return reader.readLine();
    }
    
    /**
     * Returns the next character from input, but doesn't advance the reading position.
     *
     * @return -1 when input has been exhausted.
     */
    private int peekNextChar() {
        
        if( inputAvailable() ) {
            return curLine.charAt( curPosition );
        } else {
            return -1;
        }
    }
    
    /**
     * Returns and removes next character from input buffer.
     *
     * @return -1 when input has been exhausted.
     */
    private int getNextChar() {
        
        if( inputAvailable() ) {
            return curLine.charAt( curPosition++ );
        } else {
            return -1;
        }
    }
    
    /** Returns true while input is available in the current line. */
    private boolean inputAvailable() {
        
        return curPosition < curLine.length();
    }
}
