/*
 * Recursive descent parser that reads the whole input into memory and walks it with a single byte
 * cursor shared by all methods. analyze checks the optional signature block, the version line, the
 * serial number and the host identities. It then descends through the nested objects, building
 * each full OID from its parent's and handing each typed value or table row to the builder as soon
 * as it is read. Low-level helpers read tokens by character class and skip blanks and comments.
 * They turn a mismatch into a ParseException, or into a TokenMgrError for a character no token
 * starts with, both carrying the line and column of the cursor.
 */
package com.telteno.fspms.status.parser;

import com.telteno.common.io.ByteArray;
import com.telteno.fspms.status.PolicyBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Parser of the "8:version1" policy file format (policy and status files):
 * <pre>
 * ------------------------BEGIN SIGNATURE------------------------   (optional block)
 * ...
 * -------------------------END SIGNATURE-------------------------
 * 8:version1
 * serial number
 * H8:hostname // comment     (any number of host identities)
 * {1.3.6.1.4.1
 *   {2213 {12 {5:Integer=10 (final)} {6:String=3:abc}
 *     {7:Table(iInteger,DisplayString)= {{1}{2:ab}} {{2}{}} (fixedsize)}}}
 * }
 * </pre>
 * Object ids are joined with dots into the full OID. Integer, Counter, Gauge and Timeticks values
 * go to putLong, the other typed values to putString; Null and empty values report nothing. A
 * table reports startTable, one putRow per row (an empty cell is null) and endTable. Strings are
 * "length:bytes" in UTF-8; "//" starts a comment up to the end of the line.
 */
public class JavaCcPolicyParser implements JavaCcPolicyParserConstants {

    private static final String BEGIN_SIGNATURE = "BEGIN SIGNATURE";
    private static final String END_SIGNATURE = "END SIGNATURE";

    /**
     * Value categories that decide how literal reads a value and whether the builder gets a long
     * or a string.
     */
    private static final int NUMBER_TYPE = 0;
    private static final int STRING_TYPE = 1;
    private static final int IP_TYPE = 2;
    private static final int OID_TYPE = 3;
    private static final int NULL_TYPE = 4;

    /**
     * Parallel to TYPES: the name at index i maps to the category at index i, so both arrays must
     * keep the same length and order.
     */
    private static final String[] TYPE_NAMES = {"integer", "counter", "gauge", "timeticks", "string", "displaystring",
            "opaque", "ipaddress", "oid", "null"};
    private static final int[] TYPES = {NUMBER_TYPE, NUMBER_TYPE, NUMBER_TYPE, NUMBER_TYPE, STRING_TYPE, STRING_TYPE,
            STRING_TYPE, IP_TYPE, OID_TYPE, NULL_TYPE};

    private final PolicyBuilder builder;
    private final InputStream input;

    /**
     * The input bytes, of which only the first length are parsed; pos is the cursor that every
     * helper reads from and advances.
     */
    private byte[] data;
    private int length;
    private int pos;

    public JavaCcPolicyParser(PolicyBuilder builder, InputStream input) {
        this.builder = builder;
        this.input = input;
    }

    /**
     * Reads the whole input and reports its values to the builder while parsing.
     */
    public void analyze() throws ParseException {
        // The whole input is read before parsing, so signature lines can be scanned and errors can
        // count their line and column from the start.
        readInput();
        skipBlanks();
        // Only a leading '-' starts the signature block; any other first character goes straight
        // to the version line.
        if (peek() == '-') {
            signature();
        }
        skipBlanks();
        expect("8:version1");
        skipBlanks();
        // The serial number needs at least one digit, and its value is not kept.
        if (token(NATURAL).length() == 0) {
            throw error(tokenImage[NATURAL]);
        }
        skipBlanks();
        // Each host identity is an 'H' or 'h' followed by a length-prefixed string whose text is
        // discarded.
        while (peek() == 'H' || peek() == 'h') {
            pos++;
            if (string() == null) {
                throw error(tokenImage[HOST_ID]);
            }
            skipBlanks();
        }
        // Exactly one top-level object follows, with an empty parent OID so that its own id
        // becomes the OID as written.
        object("");
        skipBlanks();
        // Only blanks and comments may follow the object.
        if (pos < length) {
            throw error(tokenImage[EOF]);
        }
    }

    private void readInput() throws ParseException {
        try {
            ByteArray bytes = new ByteArray().addAllStreamBytes(input);
            data = bytes.getBytes();
            length = bytes.getSize();
            pos = 0;
        } catch (IOException ex) {
            // The read failure becomes a ParseException with the IOException as its cause, so
            // analyze throws a single checked type.
            ParseException parseException = new ParseException(ex.toString());
            parseException.initCause(ex);
            throw parseException;
        }
    }

    /**
     * Consumes whole lines: the first line must contain the begin marker, and lines are then
     * skipped up to and including the first one containing the end marker. Reaching the end of
     * data first is a lexical error.
     */
    private void signature() throws ParseException {
        if (!line().contains(BEGIN_SIGNATURE)) {
            throw error(tokenImage[BEGIN_SIGN]);
        }
        while (pos < length) {
            if (line().contains(END_SIGNATURE)) {
                return;
            }
        }
        throw lexicalError();
    }

    /**
     * Returns the text up to the next '\n' and consumes that newline; a '\r' before it stays in
     * the returned text, and at the end of data this returns whatever is left.
     */
    private String line() {
        int start = pos;
        while (pos < length && data[pos] != '\n') {
            pos++;
        }
        String line = new String(data, start, pos - start, StandardCharsets.UTF_8);
        if (pos < length) {
            pos++;
        }
        return line;
    }

    /**
     * Reads one "{id ...}" holding either a value after ':' or any number of child objects, never
     * both. The id token allows dots, so "{1.3.6.1.4.1 {2213 {12 {5:Integer=10}}}}" reports the
     * value under 1.3.6.1.4.1.2213.12.5.
     */
    private void object(String parentOid) throws ParseException {
        expect("{");
        skipBlanks();
        String id = token(OID_VALUE);
        if (id.length() == 0) {
            throw error(tokenImage[NATURAL]);
        }
        String oid = parentOid.length() == 0 ? id : parentOid + '.' + id;
        skipBlanks();
        if (peek() == ':') {
            pos++;
            value(oid);
            skipBlanks();
        } else {
            while (peek() == '{') {
                object(oid);
                skipBlanks();
            }
        }
        expect("}");
    }

    /**
     * The type word is compared without regard to case, so "Table", "table" and "TABLE" all start
     * a table.
     */
    private void value(String oid) throws ParseException {
        String typeName = word();
        skipBlanks();
        if (typeName.equalsIgnoreCase("Table")) {
            table(oid);
            return;
        }
        int type = type(typeName);
        expect("=");
        // Only spaces and tabs are skipped here, so the value must start on the same line as the
        // '='.
        skipSpaces();
        String value = literal(type);
        // Attributes are parsed before the builder hears of the value, so an error in them means
        // nothing is reported for it.
        attributes(type);
        // A missing value, such as "Integer=" or any Null value, never reaches the builder.
        if (value != null) {
            if (type == NUMBER_TYPE) {
                builder.putLong(oid, parseLong(value));
            } else {
                builder.putString(oid, value);
            }
        }
    }

    /**
     * Column types are a comma-separated list of at least one type name. startTable is called only
     * once the header and '=' have parsed; each row then goes to putRow, and endTable follows the
     * table's attributes.
     */
    private void table(String oid) throws ParseException {
        expect("(");
        List<Integer> columnTypes = new ArrayList<Integer>();
        do {
            skipBlanks();
            columnTypes.add(Integer.valueOf(type(word())));
            skipBlanks();
        } while (skip(','));
        expect(")");
        skipBlanks();
        expect("=");
        builder.startTable(oid);
        skipBlanks();
        while (peek() == '{') {
            row(columnTypes);
            skipBlanks();
        }
        // Table attributes are parsed with NULL_TYPE, for which literal reads nothing.
        attributes(NULL_TYPE);
        builder.endTable();
    }

    /**
     * Each cell is "{value attributes}" parsed by its column's type, and "{}" gives a null cell. A
     * row may have fewer cells than there are columns, but not more. Example: with
     * (iInteger,DisplayString), "{{1}{2:ab}}" gives ["1", "ab"] and "{{2}{}}" gives ["2", null].
     */
    private void row(List<Integer> columnTypes) throws ParseException {
        expect("{");
        List<String> values = new ArrayList<String>();
        skipBlanks();
        while (peek() == '{') {
            if (values.size() == columnTypes.size()) {
                throw error(tokenImage[RBRACE]);
            }
            int type = columnTypes.get(values.size()).intValue();
            pos++;
            skipSpaces();
            String value = literal(type);
            if (value != null && type == NUMBER_TYPE) {
                // Number cells are checked to fit a long but are passed on as text.
                parseLong(value);
            }
            values.add(value);
            attributes(type);
            skipBlanks();
            expect("}");
            skipBlanks();
        }
        expect("}");
        builder.putRow(values);
    }

    /**
     * Optional attribute list such as "(final,hidden,range:1:100)" or "(choice:2:ab:1:c)".
     */
    private void attributes(int type) throws ParseException {
        // Only spaces and tabs are skipped first, so attributes must sit on the same line as their
        // value.
        skipSpaces();
        if (!skip('(')) {
            return;
        }
        do {
            skipBlanks();
            String attribute = word().toLowerCase(Locale.ENGLISH);
            // range takes two ':'-prefixed symbols such as "1" and "100"; they are not checked to
            // be numbers.
            if (attribute.equals("range")) {
                for (int i = 0; i < 2; i++) {
                    expect(":");
                    if (token(ANY_SYMBOL).length() == 0) {
                        throw error(tokenImage[INT_VALUE]);
                    }
                }
            } else if (attribute.equals("choice")) {
                // choice values are read as literals of the value's type and then discarded. For a
                // string, ":2:ab:1:c" reads "ab" and then "c".
                while (skip(':')) {
                    literal(type);
                }
            } else if (!isAttributeKeyword(attribute)) {
                throw error(tokenImage[END_ATTR]);
            }
            skipBlanks();
        } while (skip(','));
        expect(")");
    }

    private boolean isAttributeKeyword(String attribute) {
        // An attribute is accepted when its quoted form equals the image of one of token kinds 23
        // to 31, because the images are stored with their quotes.
        for (int kind = 23; kind <= 31; kind++) {
            if (tokenImage[kind].equals('"' + attribute + '"')) {
                return true;
            }
        }
        return false;
    }

    private int type(String typeName) throws ParseException {
        // Tries the lower-cased name, then once more with one leading 'i' removed. Example:
        // "iInteger" fails as "iinteger" and then matches as "integer", giving NUMBER_TYPE, while
        // "IpAddress" matches on the first pass.
        String name = typeName.toLowerCase(Locale.ENGLISH);
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < TYPE_NAMES.length; i++) {
                if (TYPE_NAMES[i].equals(name)) {
                    return TYPES[i];
                }
            }
            // an index column of a table header carries an 'i' prefix
            if (!name.startsWith("i")) {
                break;
            }
            name = name.substring(1);
        }
        // Steps the cursor back by the name's length before the error is built.
        pos -= typeName.length();
        throw error(tokenImage[INT_ID]);
    }

    /**
     * Returns the value text of the given type, or null if no value is written.
     */
    private String literal(int type) throws ParseException {
        // Returns null and consumes nothing when the value is absent.
        switch (type) {
            case NUMBER_TYPE:
                // A number may carry one leading '-'. A '-' with no digits is an error, while no
                // digits at all mean there is no value.
                String number = skip('-') ? "-" + token(NATURAL) : token(NATURAL);
                if (number.equals("-")) {
                    throw error(tokenImage[NATURAL]);
                }
                return number.length() > 0 ? number : null;
            case STRING_TYPE:
                return string();
            case IP_TYPE:
                // The IP token takes digits, dots, colons and hex letters, so both dotted and
                // colon-separated addresses are read.
                String ip = token(IP_VALUE);
                return ip.length() > 0 ? ip : null;
            case OID_TYPE:
                String oid = token(OID_VALUE);
                return oid.length() > 0 ? oid : null;
            default:
                return null;
        }
    }

    /**
     * Reads "length:bytes"; null if no length is written.
     */
    private String string() throws ParseException {
        // Example: "3:abc" reads the size 3, then the ':', then exactly three bytes; the size
        // counts UTF-8 bytes, not characters.
        String size = token(NATURAL);
        if (size.length() == 0) {
            return null;
        }
        expect(":");
        int byteCount;
        try {
            byteCount = Integer.parseInt(size);
        } catch (NumberFormatException ex) {
            // A size too large for an int moves the cursor back over the size and its ':', so the
            // error points at the size.
            pos -= size.length() + 1;
            throw error(tokenImage[STRING_SIZE]);
        }
        // A size beyond the remaining bytes puts the cursor at the end, so the lexical error
        // reports the end of data.
        if (byteCount > length - pos) {
            pos = length;
            throw lexicalError();
        }
        String value = new String(data, pos, byteCount, StandardCharsets.UTF_8);
        pos += byteCount;
        return value;
    }

    private long parseLong(String value) throws ParseException {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            // A value outside the long range, such as twenty nines, fails here, after the cursor
            // steps back by the text's length.
            pos -= value.length();
            throw error(tokenImage[INT_VALUE]);
        }
    }

    private String word() {
        int start = pos;
        // A word holds letters and underscores only; a digit or any other byte ends it.
        while (pos < length && (Character.isLetter(data[pos]) || data[pos] == '_')) {
            pos++;
        }
        return new String(data, start, pos - start, StandardCharsets.US_ASCII);
    }

    /**
     * Reads the longest run of characters allowed in a token of the given kind.
     */
    private String token(int kind) {
        int start = pos;
        // Stops at the first byte not allowed for the kind, so an empty result means no token
        // here, which callers use to detect a missing value.
        while (pos < length && isTokenChar(kind, (char) data[pos])) {
            pos++;
        }
        return new String(data, start, pos - start, StandardCharsets.US_ASCII);
    }

    private static boolean isTokenChar(int kind, char c) {
        boolean digit = c >= '0' && c <= '9';
        switch (kind) {
            case NATURAL:
                return digit;
            case OID_VALUE:
                return digit || c == '.';
            case IP_VALUE:
                return digit || c == '.' || c == ':' || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
            default:
                // Any other kind accepts every printable character except ':', ',' and ')', which
                // separate attribute parts.
                return c > ' ' && c != ':' && c != ',' && c != ')';
        }
    }

    private void expect(String text) throws ParseException {
        if (length - pos < text.length()
                || !new String(data, pos, text.length(), StandardCharsets.US_ASCII).equals(text)) {
            throw error('"' + text + '"');
        }
        pos += text.length();
    }

    private boolean skip(char c) {
        if (peek() == c) {
            pos++;
            return true;
        }
        return false;
    }

    private int peek() {
        // Masks the byte to 0 to 255 so that a byte above 0x7f is never confused with -1, which
        // marks the end of data.
        return pos < length ? data[pos] & 0xff : -1;
    }

    /**
     * Unlike skipBlanks, this stays on the current line and does not skip comments.
     */
    private void skipSpaces() {
        while (pos < length && (data[pos] == ' ' || data[pos] == '\t')) {
            pos++;
        }
    }

    /**
     * Skips white space and "//" comments.
     */
    private void skipBlanks() {
        while (pos < length) {
            byte b = data[pos];
            if (b == '/' && pos + 1 < length && data[pos + 1] == '/') {
                // The comment is skipped up to its newline, which the next pass of the loop
                // consumes.
                while (pos < length && data[pos] != '\n') {
                    pos++;
                }
            } else if (b == ' ' || b == '\t' || b == '\r' || b == '\n') {
                pos++;
            } else {
                return;
            }
        }
    }

    /**
     * A character no token of the format starts with is a lexical error and thrown here; for any
     * other character or the end of data the parse error is returned.
     */
    private ParseException error(String expected) {
        int c = peek();
        // Control characters other than tab, CR and LF, bytes from 0x7f up and the listed
        // punctuation throw the lexical error at once; anything else yields a ParseException for
        // the caller to throw.
        if ((c != -1 && c < ' ' && c != '\t' && c != '\r' && c != '\n') || c >= 0x7f
                || "#$%&'*+;<>?@[\\]^`|~\"!".indexOf(c) >= 0) {
            throw lexicalError();
        }
        String encountered = c == -1 ? tokenImage[EOF] : "\"" + (char) c + "\"";
        return new ParseException("Encountered " + encountered + " at " + position() + ".\nWas expecting: " + expected);
    }

    private TokenMgrError lexicalError() {
        // Reports the byte at the cursor, or the end of data when the cursor is at or past the
        // end.
        String encountered = pos < length ? "\"" + (char) (data[pos] & 0xff) + "\"" : tokenImage[EOF];
        return new TokenMgrError("Lexical error at " + position() + ".  Encountered: " + encountered);
    }

    private String position() {
        int line = 1;
        int column = 1;
        // Counts from the start of data up to the cursor; lines and columns start at 1, and the
        // column resets after every '\n'.
        for (int i = 0; i < pos && i < length; i++) {
            if (data[i] == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
        }
        return "line " + line + ", column " + column;
    }
}
