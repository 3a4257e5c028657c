/*
 * Reads a byte buffer holding a policy file and builds a map from dotted object IDs to SNMP-typed
 * values or tables. parse resets state through init, then file reads the header: three skipped
 * lines, a length-prefixed version string checked against VERSION1, one more skipped line, and
 * optional lines starting with 'h'. It then descends recursively through brace-delimited objects.
 * All scanning shares one cursor, counter, and helpers leave results in scratch fields
 * (stringBegin, stringLength, typeArray, prefixed) for the next step to read. Objects whose full
 * ID is not in the set given to setOids are passed over by parallel *Skip methods that store
 * nothing; with no set, every object is stored.
 */
package com.telteno.fsa.comm.service.status;

import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpCounter;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpGauge;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpIpAddress;
import NortaZo.TelteNo.policy.impl.SnmpNull;
import NortaZo.TelteNo.policy.impl.SnmpOID;
import NortaZo.TelteNo.policy.impl.SnmpOpaque;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpTimeticks;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses a policy file into a map of OIDs and their values.
 */
public final class PolicyFileParser {

	// SNMP types
	private static final int TIMETICKS = 1;
	private static final int GAUGE = 2;
	private static final int COUNTER = 3;
	private static final int DISPLAY_STRING = 4;
	private static final int STRING = 5;
	private static final int OPAGUE = 6;
	private static final int IPADDRESS = 7;
	private static final int INT = 8;
	private static final int NULL = 9;
	private static final int OID = 10;

	// Parse states
	private static final int NOTHING = 0;
	/**
	 * parseType is set to one of these just before the matching exception is thrown, or to EOF
	 * when a scan reaches arrayLength; file reads it to decide whether a missing '{' is a syntax
	 * error.
	 */
	private static final int EOF = -1;
	private static final int WRONG_VALUE = -2;
	private static final int SYNTAX_ERROR = -3;

	// Characters
	private static final byte OBJECT_BEGIN = '{';
	private static final byte OBJECT_END = '}';
	private static final byte COLON = ':';
	private static final byte DOT = '.';

	private static final byte ASSIGN = '=';
	private static final String ASSIGN_STRING = "=";
	private static final byte LEFT_PARENT = '(';
	private static final byte RIGHT_PARENT = ')';

	private static final byte ZERO_CHAR = '0';
	private static final byte MINUS = '-';
	private static final byte NINE_CHAR = '9';

	private static final byte HEX_10_LOWER = 'a';
	private static final byte HEX_15_LOWER = 'f';
	private static final byte HEX_10_UPPER = 'A';
	private static final byte HEX_15_UPPER = 'F';

	// Strings
	private static final byte[] VERSION1 = new byte[]{'v', 'e', 'r', 's', 'i', 'o', 'n', '1'};

	// Fields
	private int stringBegin = 0;
	/**
	 * stringBegin and stringLength describe the last token found by getString, getNumberString,
	 * oid or ip; the value builders read them immediately after the call that set them, so no
	 * other scan may run in between.
	 */
	private int stringLength = 0;
	/**
	 * One-based after init; raised for each newline seen by skipSpaces, skipToEnd, skipLines and
	 * length-prefixed string bodies, and passed into every PolicyFileFormatException.
	 */
	private int lineNumber = 0;
	private int parseType = 0;
	/**
	 * Holds the enclosing objectID for each open object: getObject pushes it and object pops it on
	 * '}', so objectID is restored when a nested object closes.
	 */
	private final List<String> stack;

	/**
	 * The same map instance is returned by every parse call; init clears it, so a map returned
	 * earlier is emptied by the next parse on this parser.
	 */
	private final Map<String, ExtendedVar> oidsAndValuesMap;
	/**
	 * Field type strings of the current table, filled by tableSyntax and read by row and rowSkip
	 * to type each field.
	 */
	private final List<String> fieldTypes;
	/**
	 * Dotted path of the currently open objects, for example "1.3.6" three levels deep; empty at
	 * the top level.
	 */
	private String objectID;

	// First three characters of a type tag
	private final char[] typeArray = new char[3];
	/**
	 * Raw Set tested with contains(objectID); null accepts every object. init does not reset it,
	 * so a filter stays in effect for later parses.
	 */
	private Set oidsSet = null;

	/**
	 * Only the first arrayLength bytes are treated as data, so the buffer may be larger than the
	 * file it holds.
	 */
	private byte[] array;
	private int arrayLength;
	/**
	 * Cursor into array; most helpers leave it on the next byte that matters to the caller, and
	 * read and skip throw once it reaches arrayLength.
	 */
	private int counter = 0;
	/**
	 * Brace nesting depth: raised when an object, row or field opens and lowered on its '}';
	 * checkObjectBegin rejects a negative depth.
	 */
	private int objectBegin = 0;

	/**
	 * Set by getSnmpType when the tag carries one extra leading character; getValue and
	 * getValueSkip then run an extra skipCharsWithAssign(1) before the type-specific one.
	 */
	private boolean prefixed = false;

	/**
	 * The collections are created once and reused; init clears them at the start of each parse.
	 */
	PolicyFileParser() {
		oidsAndValuesMap = new HashMap<String, ExtendedVar>();
		fieldTypes = new ArrayList<String>();

		objectID = "";
		stack = new ArrayList<String>(16);
	}

	/**
	 * Must be called before parse to take effect; the IDs are compared with dotted strings such as
	 * "1.3.6".
	 */
	public void setOids(final Set newOidsSet) {
		oidsSet = newOidsSet;
	}

	/**
	 * True when no filter is set or the full current path is in it.
	 */
	private boolean contains() {
		return ((oidsSet == null) || oidsSet.contains(objectID));
	}

	/**
	 * Resets the cursor, depth, line counter and collected results so one parser can handle
	 * several buffers in turn; oidsSet and prefixed are left as they are.
	 */
	public void init(final byte[] a, final int i) {
		array = a;
		arrayLength = i;
		oidsAndValuesMap.clear();
		fieldTypes.clear();
		stack.clear();
		objectID = "";
		lineNumber = 1;
		parseType = 0;
		counter = 0;
		objectBegin = 0;
	}

	/**
	 * Gets 3 bytes.
	 *
	 * @throws PolicyFileFormatException
	 */
	private void fillTypeArray() throws PolicyFileFormatException {
		// Reads the three bytes after counter (in value() counter sits on ':'), leaving counter on
		// the third. Requires counter + 3 < arrayLength: with counter 10 and arrayLength 14, bytes
		// 11 to 13 are read and counter becomes 13.
		if (counter + 3 >= arrayLength) {
			parseType = EOF;
			throw new PolicyFileFormatException(
					ResourceUtils.getDefaultResourceString("incompleteIPF"),
					ResourceUtils.getResourceString("incompleteIPF"), lineNumber);
		}
		typeArray[0] = (char) array[counter + 1];
		typeArray[1] = (char) array[counter + 2];
		typeArray[2] = (char) array[counter + 3];
		counter += 3;
		toLowerCaseTypeArray();
	}

	private void fillTypeArray(final String fieldType) {
		// The field type must have at least three characters; a shorter one throws
		// StringIndexOutOfBoundsException, which parse logs and reports as an internal error.
		typeArray[0] = fieldType.charAt(0);
		typeArray[1] = fieldType.charAt(1);
		typeArray[2] = fieldType.charAt(2);
		toLowerCaseTypeArray();
	}

	private void toLowerCaseTypeArray() {
		toLowerCase(typeArray, 0);
		toLowerCase(typeArray, 1);
		toLowerCase(typeArray, 2);
	}

	private void toLowerCase(final char[] chars, final int i) {
		final char c = chars[i];
		// Only ASCII A to Z change: adding 0x20 turns 'T' (0x54) into 't' (0x74), so type tags
		// match case-insensitively.
		if ((c >= 'A') && (c <= 'Z')) {
			chars[i] += 0x20;
		}
	}

	/**
	 * Skips s elements from the current position if there is sufficient data in array.
	 *
	 * @param s int - number of skipping elements
	 * @throws PolicyFileFormatException
	 */
	private void skip(final int s) throws PolicyFileFormatException {
		// Unlike skipSpaces, running past the data here throws incompleteIPF instead of returning.
		counter += s;
		if (counter >= arrayLength) {
			parseType = EOF;
			throw new PolicyFileFormatException(ResourceUtils
					.getDefaultResourceString("incompleteIPF"), ResourceUtils
					.getResourceString("incompleteIPF"), lineNumber);
		}
	}

	private void read() throws PolicyFileFormatException {
		// Single-step advance used inside scanning loops, so a token cut off by the end of data
		// reports incompleteIPF instead of reading past arrayLength.
		counter++;
		if (counter >= arrayLength) {
			parseType = EOF;
			throw new PolicyFileFormatException(ResourceUtils
					.getDefaultResourceString("incompleteIPF"), ResourceUtils
					.getResourceString("incompleteIPF"), lineNumber);
		}
	}

	private void skipCharsWithAssign(final int i) throws PolicyFileFormatException {

		// propagating exception
		skip(i);
		// counter starts on the third tag letter, so skip(i) lands on the last character of the
		// type word; skipNextSpaces steps past it to the next non-blank, which must be '='. With
		// counter 12 and i = 4, skip moves to 16 and the '=' is searched from 17.
		skipNextSpaces();

		if (array[counter] != ASSIGN) {
			parseType = SYNTAX_ERROR;
			throw new PolicyFileFormatException(ResourceUtils
					.getDefaultResourceString("expect", new Object[]{ASSIGN_STRING}),
					ResourceUtils.getResourceString("expect", new Object[]{ASSIGN_STRING}),
					lineNumber);
		}

		// Steps over '=' and following blanks, leaving counter on the first byte of the value.
		skipNextSpaces();
	}

	/**
	 * Skips s lines from the current position.
	 *
	 * @param s
	 * @return s
	 * @throws PolicyFileFormatException in case of EOF
	 */
	private int skipLines(final int s) throws PolicyFileFormatException {
		int j;
		// Each pass advances one byte, then moves to the next '\n' and one past it, counting the
		// line; read throws if the data ends first.
		for (j = 0; j < s; j++) {
			read();
			while ((array[counter] != '\n') && (counter < arrayLength)) {
				read();
			}

			read();
			lineNumber++;

			if (counter >= arrayLength) {
				parseType = EOF;
				break;
			}
		}

		if (j < s) {
			parseType = EOF;
			throw new PolicyFileFormatException(ResourceUtils
					.getDefaultResourceString("incompleteIPF"), ResourceUtils
					.getResourceString("incompleteIPF"), lineNumber);
		}

		// Leaves counter on the next non-blank, non-comment byte, which file and identity then
		// inspect.
		skipSpaces();
		return (s);
	}

	/**
	 * Gets string and length delimited by colon, the length at the beginning of the string.
	 *
	 * @throws PolicyFileFormatException
	 */
	public void getString() throws PolicyFileFormatException {
		final int beg = counter;

		// Length-prefixed form "<n>:<bytes>". For "3:abc" at index 0, counter stops on ':' at 1, n
		// is 3, stringBegin is 2, counter walks to 4 ('c') and skipNextSpaces moves to 5.
		if ((array[counter] >= ZERO_CHAR) && (array[counter] <= NINE_CHAR)) {
			while (array[counter] != COLON) {
				read();
			}

			int n = 0;
			try {
				// A prefix that fails to parse is treated as length 0, giving an empty string
				// rather than an error.
				n = IntegerUtils.parseInt(StringUtils.getAsciiString(array, beg, counter - beg));
			} catch (final FNumberFormatException nfe) {
				// Nothing
			}

			stringBegin = counter + 1;
			stringLength = n;

			// counter + n is the index of the last body byte, so the whole body must lie inside
			// arrayLength.
			if (counter + n >= arrayLength) {
				parseType = EOF;
				throw new PolicyFileFormatException(ResourceUtils
						.getDefaultResourceString("incompleteIPF"), ResourceUtils
						.getResourceString("incompleteIPF"), lineNumber);
			}

			// The body is stepped over byte by byte instead of scanned for a delimiter, so it may
			// contain '}', ':' or newlines; newlines still raise lineNumber.
			for (int i = 0; i < n; i++) {
				counter++;
				if (array[counter] == '\n') {
					lineNumber++;
				}
			}

			skipNextSpaces();
		} else {
			// No digit means no string: nothing is consumed and length 0 tells callers the value
			// was omitted.
			stringBegin = counter + 1;
			stringLength = 0;
		}
	}

	private void skipDownToEndObject() throws PolicyFileFormatException {
		// Leaves counter on the '}', which the caller's closing-brace check expects.
		while (array[counter] != OBJECT_END) {
			read();
		}
	}

	private void stringSkip() throws PolicyFileFormatException {
		// Same walk as getString but without recording stringBegin and stringLength; a non-digit
		// start consumes nothing.
		final int beg = counter;

		if ((array[counter] >= ZERO_CHAR) && (array[counter] <= NINE_CHAR)) {
			while (array[counter] != COLON) {
				read();
			}

			int n = 0;
			try {
				n = IntegerUtils.parseInt(StringUtils.getAsciiString(array, beg, counter - beg));
			} catch (final FNumberFormatException nfe) {
				// nothing
			}

			if (counter + n >= arrayLength) {
				parseType = EOF;
				throw new PolicyFileFormatException(ResourceUtils
						.getDefaultResourceString("incompleteIPF"), ResourceUtils
						.getResourceString("incompleteIPF"), lineNumber);
			}

			for (int i = 0; i < n; i++) {
				counter++;
				if (array[counter] == '\n') {
					lineNumber++;
				}
			}

			skipNextSpaces();
		}
	}

	/**
	 * Reads an optionally signed decimal number string.
	 *
	 * @throws PolicyFileFormatException
	 */
	private void getNumberString() throws PolicyFileFormatException {
		stringBegin = counter;
		stringLength = 0;

		// Accepts one optional '-' then digits; counter ends on the first other byte. For "-42}"
		// the length is 3 and counter stops on '}'.
		if (array[counter] == MINUS) {
			read();
			stringLength++;
		}

		while (isDigit()) {
			read();
			stringLength++;
		}
	}

	/**
	 * Skips spaces and line comments from current position.
	 */
	private void skipSpaces() {
		// Reaching arrayLength sets EOF and returns quietly; callers that must have more data
		// check afterwards or use read.
		while (true) {
			if (counter >= arrayLength) {
				parseType = EOF;
				return;
			}
			if (array[counter] == '\n') {
				lineNumber++;
			} else {
				if (array[counter] == '/') {
					// A "//" comment runs to the end of the line; counter stops on the '\n', which
					// the increment below passes, so the line is counted here. A lone '/' is
					// passed over like a blank.
					if ((counter + 1 < arrayLength) && (array[counter + 1] == '/')) {
						counter++;
						while ((counter < arrayLength) && (array[counter] != '\n')) {
							counter++;
						}
						lineNumber++;
					}
				} else {
					if ((array[counter] != ' ') && (array[counter] != '\t')
							&& (array[counter] != '\r')) {
						return;
					}
				}
			}

			counter++;
		}
	}

	/**
	 * Adds 1 to the current position and skips spaces from the current position.
	 */
	private void skipNextSpaces() {
		// Steps over the byte at counter (usually a delimiter just checked) before skipping
		// blanks.
		counter++;
		skipSpaces();
	}

	// ///////////////////////////////////////
	// Base methods /////
	// ///////////////////////////////////////

	public Map<String, ExtendedVar> parse(final byte[] a, final int i)
			throws PolicyFileFormatException {

		// Each parse starts from a clean state, so the result holds only this buffer's values.
		init(a, i);
		try {
			file();
		} catch (final PolicyFileFormatException pfe) {
			throw pfe;
		} catch (final RuntimeException re) {

			// Runtime errors such as an index running past the array are logged and rethrown as a
			// format error carrying the current line, so callers see only
			// PolicyFileFormatException.
			ErrorLog.log(re);

			throw new PolicyFileFormatException(ResourceUtils
					.getDefaultResourceString("internalError"), re, ResourceUtils
					.getResourceString("internalError"), lineNumber);
		}
		return (oidsAndValuesMap);
	}

	// Main method
	private void file() throws PolicyFileFormatException {
		// The header parts must come in this order; each leaves counter on the next meaningful
		// byte.
		signature();
		version();
		serialNumber();
		// A missing '{' is reported as a syntax error only when parseType is not EOF.
		if ((array[counter] != OBJECT_BEGIN) && (parseType != EOF)) {
			identity();
		}
		if (array[counter] == OBJECT_BEGIN) {
			object();

			// After the single top-level object, only blanks, comments and other bytes without '}'
			// may follow.
			skipToEnd();
		} else if (parseType != EOF) {
			parseType = SYNTAX_ERROR;

			throw new PolicyFileFormatException(ResourceUtils
					.getDefaultResourceString("syntaxError"), ResourceUtils
					.getResourceString("syntaxError"), lineNumber);
		}
	}

	/**
	 * Skips 3 lines without any check.
	 */
	private void signature() throws PolicyFileFormatException {
		skipLines(3);
	}

	/**
	 * Reads version string, if no, exception is throwed.
	 */
	private void version() throws PolicyFileFormatException {
		// For input "8:version1" the length 8 is parsed, stringBegin points just after ':' and the
		// eight bytes are compared with VERSION1 one by one; a non-digit start gives length 0 and
		// versionIsAbsent.
		getString();

		if (stringLength == 0) {
			parseType = SYNTAX_ERROR;

			throw new PolicyFileFormatException(ResourceUtils
					.getDefaultResourceString("versionIsAbsent"), ResourceUtils
					.getResourceString("versionIsAbsent"), lineNumber);
		}

		for (int i = 0; i < stringLength; i++) {
			if (array[i + stringBegin] != VERSION1[i]) {
				parseType = SYNTAX_ERROR;

				throw new PolicyFileFormatException(ResourceUtils
						.getDefaultResourceString("versionIsInvalid",
								new Object[]{new String(array, stringBegin, stringLength)}),
						ResourceUtils.getResourceString("versionIsInvalid",
								new Object[]{
										new String(array, stringBegin, stringLength)}),
						lineNumber);
			}
		}
	}

	/**
	 * Skips 1 line without any check.
	 */
	private void serialNumber() throws PolicyFileFormatException {
		skipLines(1);
	}

	private void checkObjectBegin() throws PolicyFileFormatException {
		// Depth below zero means a '}' closed more than was opened.
		if (objectBegin < 0) {
			parseType = SYNTAX_ERROR;
			throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString("unexpect",
					new Object[]{charToString(OBJECT_END)}), ResourceUtils.getResourceString(
					"unexpect", new Object[]{charToString(OBJECT_END)}), lineNumber);
		}
	}

	private void skipToEnd() throws PolicyFileFormatException {
		// Scans from the byte after counter to arrayLength, counting lines and skipping comments;
		// any '}' outside a comment raises "unexpected".
		counter++;
		while (true) {
			if (counter >= arrayLength) {
				parseType = EOF;
				return;
			}
			if (array[counter] == '\n') {
				lineNumber++;
			} else {
				if (array[counter] == '/') {
					if ((counter + 1 < arrayLength) && (array[counter + 1] == '/')) {
						counter++;
						while ((counter < arrayLength) && (array[counter] != '\n')) {
							counter++;
						}
						lineNumber++;
					}
				} else {
					if (array[counter] == OBJECT_END) {
						parseType = SYNTAX_ERROR;
						throw new PolicyFileFormatException(ResourceUtils
								.getDefaultResourceString(
										"unexpect",
										new Object[]{
												charToString(OBJECT_END)}),
								ResourceUtils
										.getResourceString(
												"unexpect",
												new Object[]{
														charToString(OBJECT_END)}),
								lineNumber);
					}
				}
			}

			counter++;
		}
	}

	private void getObject() throws PolicyFileFormatException {
		checkObjectBegin();
		// Steps past '{'; the ID is the run of digits and dots that follows, with no check on dot
		// placement, unlike oid().
		read();

		stringBegin = counter;
		stringLength = 0;
		while (isDigit() || (array[counter] == DOT)) {
			read();
			stringLength++;
		}

		stack.add(objectID);
		final int len = objectID.length();
		final StringBuilder oidBuilder = new StringBuilder(len + 1 + stringLength);
		oidBuilder.append(objectID);
		if (len > 0) {
			oidBuilder.append('.');
		}
		oidBuilder.append(StringUtils.getAsciiString(array, stringBegin, stringLength));
		objectID = oidBuilder.toString();

		skipSpaces();
	}

	private void getObjectSkip() throws PolicyFileFormatException {
		// Same scan as getObject without touching objectID or the stack, so skipped subtrees leave
		// the path unchanged.
		read();
		while (isDigit() || (array[counter] == DOT)) {
			read();
		}

		skipSpaces();
	}

	/**
	 * Skips lines starting with 'h' or 'H'.
	 * If no, simply returns.
	 */
	private void identity() throws PolicyFileFormatException {
		// skipLines ends with skipSpaces, so each pass tests the first byte of the next non-blank
		// line.
		while ((array[counter] == 'h') || (array[counter] == 'H')) {
			skipLines(1);
		}
	}

	/**
	 * Reads object like {oid{value}} if its OID is among the requested ones,
	 * otherwise skips it.
	 */
	private void object() throws PolicyFileFormatException {
		// After getObject, counter is on '{' (children), ':' (a value) or '}' (an empty object).
		if (array[counter] == '{') {
			objectBegin++;
			getObject();

			// The filter is applied to the full path; when it fails, children are skipped as well
			// without testing them against the set.
			if (contains()) {
				if (array[counter] == '{') {
					subObjectList();
				} else if (array[counter] == ':') {
					value();
				} else {
					if ((array[counter] != OBJECT_END) && (array[counter] != OBJECT_END)) {
						parseType = SYNTAX_ERROR;
						throw new PolicyFileFormatException(ResourceUtils
								.getDefaultResourceString(
										"expect",
										new Object[]{
												charToString(OBJECT_BEGIN)}),
								ResourceUtils
										.getResourceString(
												"expect",
												new Object[]{
														charToString(OBJECT_BEGIN)}),
								lineNumber);
					}
				}
			} else {
				if (array[counter] == '{') {
					subObjectListSkip();
				} else if (array[counter] == ':') {
					valueSkip();
				} else {
					if (array[counter] != OBJECT_END) {
						parseType = SYNTAX_ERROR;
						throw new PolicyFileFormatException(ResourceUtils
								.getDefaultResourceString(
										"expect",
										new Object[]{
												charToString(OBJECT_BEGIN)}),
								ResourceUtils
										.getResourceString(
												"expect",
												new Object[]{
														charToString(OBJECT_BEGIN)}),
								lineNumber);
					}
				}

			}

			// Every branch must leave counter on this object's '}' before the path is restored.
			if (array[counter] != OBJECT_END) {
				parseType = SYNTAX_ERROR;
				throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString(
						"expect", new Object[]{charToString(OBJECT_END)}), ResourceUtils
						.getResourceString("expect", new Object[]{charToString(OBJECT_END)}),
						lineNumber);
			}

			objectBegin--;
			// Restores the parent's path, matching the push in getObject.
			objectID = stack.remove(stack.size() - 1);
			skipNextSpaces();

		} else {
			parseType = SYNTAX_ERROR;
			throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString("expect",
					new Object[]{charToString(OBJECT_BEGIN)}), ResourceUtils.getResourceString(
					"expect", new Object[]{charToString(OBJECT_BEGIN)}), lineNumber);
		}
	}

	/**
	 * Skips object.
	 */
	private void objectSkip() throws PolicyFileFormatException {
		if (array[counter] == '{') {
			objectBegin++;
			getObjectSkip();

			// Anything other than '{' or ':' falls through to the '}' check below.
			if (array[counter] == '{') {
				subObjectListSkip();
			} else if (array[counter] == ':') {
				valueSkip();
			}

			if (array[counter] != OBJECT_END) {
				parseType = SYNTAX_ERROR;
				throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString(
						"expect", new Object[]{charToString(OBJECT_END)}), ResourceUtils
						.getResourceString("expect", new Object[]{charToString(OBJECT_END)}),
						lineNumber);
			}

			objectBegin--;
			skipNextSpaces();
		} else {
			parseType = SYNTAX_ERROR;
			throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString("expect",
					new Object[]{charToString(OBJECT_BEGIN)}), ResourceUtils.getResourceString(
					"expect", new Object[]{charToString(OBJECT_BEGIN)}), lineNumber);
		}
	}

	/**
	 * Parses consecutive sub objects.
	 * Throws an exception if the data ends before the enclosing object is closed.
	 */
	private void subObjectList() throws PolicyFileFormatException {
		while (true) {
			// Returns on the first byte that is not '{', leaving the closing-brace check to
			// object.
			if (counter >= array.length) {
				parseType = SYNTAX_ERROR;
				throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString(
						"expect", new Object[]{charToString(OBJECT_END)}), ResourceUtils
						.getResourceString("expect", new Object[]{charToString(OBJECT_END)}),
						lineNumber);
			}
			if (array[counter] != OBJECT_BEGIN) {
				return;
			}
			object();
		}
	}

	/**
	 * Skips all subobjects.
	 */
	private void subObjectListSkip() throws PolicyFileFormatException {
		// Each objectSkip consumes one complete object and the blanks after it.
		while (array[counter] == OBJECT_BEGIN) {
			objectSkip();
		}
	}

	/**
	 * Makes oid string from digits and dots.
	 */
	private void oid() throws PolicyFileFormatException {
		// Digits and dots with every dot followed by a digit: "1.3.6" gives length 5, while "1.3."
		// throws.
		stringBegin = counter;
		while (true) {
			if (isDigit()) {
				read();
			} else {
				if (array[counter] != DOT) {
					break;
				}
				read();
				if (!isDigit()) {
					parseType = SYNTAX_ERROR;

					throw new PolicyFileFormatException(ResourceUtils
							.getDefaultResourceString("expect",
									new Object[]{"0123456789"}), ResourceUtils
							.getResourceString("expect", new Object[]{"0123456789"}), lineNumber);
				}
			}
		}

		stringLength = counter - stringBegin;
	}

	/**
	 * Makes ip string from hex digits, dots and colons.
	 */
	private void ip() throws PolicyFileFormatException {
		// Takes any mix of hex digits, '.' and ':'; the address format is not checked here.
		stringBegin = counter;
		while (isHex() || isIpSeparator()) {
			read();
		}

		stringLength = counter - stringBegin;
	}

	/**
	 * Reads a value and stores it under the current object ID.
	 *
	 * @throws PolicyFileFormatException
	 */
	private void value() throws PolicyFileFormatException {

		// counter is on ':', so the tag is the three bytes after it.
		fillTypeArray();

		ExtendedVar extendedVar;
		// skip(2) and read leave counter three bytes past the third tag letter, where tableSyntax
		// requires '(' with no blanks between.
		if ((typeArray[0] == 't') && (typeArray[1] == 'a')) {
			skip(2);
			read();
			extendedVar = table();
		} else {
			extendedVar = getSnmpValue();
		}
		// A repeated ID replaces the earlier value.
		oidsAndValuesMap.put(objectID, extendedVar);
	}

	/**
	 * Skips value.
	 */
	private void valueSkip() throws PolicyFileFormatException {

		// Mirrors value but stores nothing; non-table values are consumed by getValueSkip and
		// attributes.
		fillTypeArray();

		if ((typeArray[0] == 't') && (typeArray[1] == 'a')) {
			skip(2);
			read();
			tableSkip();
		} else {
			getValueSkip();
			attributes();
		}
	}

	/**
	 * Gets value; throws if it is missing or invalid.
	 *
	 * @throws PolicyFileFormatException
	 */
	private SnmpVar getSnmpValue() throws PolicyFileFormatException {

		// Builds the value and lets isValid reject it; both a null and an invalid result throw
		// invalidValue.
		final SnmpVar v = getValue(true); // skip
		if ((v != null) && v.isValid()) {
			attributes();
			return (v);
		}
		parseType = WRONG_VALUE;
		throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString("invalidValue"),
				ResourceUtils.getResourceString("invalidValue"), lineNumber);
	}

	/**
	 * Skips value.
	 */
	private void getValueSkip() throws PolicyFileFormatException {
		// Only string and opaque values are measured by their length prefix; the other types are
		// passed over by scanning to '}'.
		final int type = getSnmpType();

		// Consumes the extra tag character and '=' the same way as getValue.
		if (prefixed) {
			skipCharsWithAssign(1);
		}

		switch (type) {
			case OPAGUE:
			case STRING:
				skipCharsWithAssign(3);
				stringSkip();
			break;
			case DISPLAY_STRING:
				skipCharsWithAssign(10);
				stringSkip();
			break;
			default:
				// Other values are skipped by scanning to the next '}'. Strings and opaque values are
				// length-prefixed and measured instead, because their content may itself hold '}'
				// or newlines.
				skipDownToEndObject();
			break;
		}
	}

	/**
	 * Gets table value; throws if it is missing or invalid.
	 */
	private SnmpVar getSnmpTableValue() throws PolicyFileFormatException {
		// Table fields carry no type word or '='; the value starts right after the field's '{' and
		// its type comes from fieldTypes.
		final SnmpVar v = getValue(false); // no skip
		if ((v != null) && v.isValid()) {
			attributes();
			return (v);
		}
		parseType = WRONG_VALUE;
		throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString("invalidValue"),
				ResourceUtils.getResourceString("invalidValue"), lineNumber);
	}

	/**
	 * Skips table value.
	 */
	private void getTableValueSkip() throws PolicyFileFormatException {
		// No prefix or '=' step, since the type comes from fieldTypes; attributes follow only the
		// string types here.
		final int type = getSnmpType();

		switch (type) {
			case OPAGUE:
			case STRING:
				stringSkip();
				attributes();
			break;
			case DISPLAY_STRING:
				stringSkip();
				attributes();
			break;
			default:
				skipDownToEndObject();
			break;
		}
	}

	// ///////////////////////////////////////
	// Some table methods /////
	// ///////////////////////////////////////

	/**
	 * Gets some snmp value and returns base object which represents this value.
	 *
	 * @param isSkip whether the type name and '=' precede the value
	 * @return SnmpVar.
	 * @throws PolicyFileFormatException
	 */
	private SnmpVar getValue(final boolean isSkip) throws PolicyFileFormatException {

		// Maps the tag to a type, advances past the rest of the type word and '=' when isSkip,
		// then builds the matching SnmpVar from the bytes that follow.
		final int type = getSnmpType();

		if (isSkip && prefixed) {
			skipCharsWithAssign(1);
		}

		switch (type) {
			case INT:
				if (isSkip) {
					skipCharsWithAssign(4);
				}
				return (intValue());
			case OID:
				if (isSkip) {
					// A count of 0 means the word ends at the third tag letter, so skipNextSpaces
					// looks for '=' right after it.
					skipCharsWithAssign(0);
				}
				return (oidValue());
			case DISPLAY_STRING:
				if (isSkip) {
					skipCharsWithAssign(10);
				}
				return (displayStringValue());
			case STRING:
				if (isSkip) {
					skipCharsWithAssign(3);
				}
				return (stringValue());
			case OPAGUE:
				if (isSkip) {
					skipCharsWithAssign(3);
				}
				return (opaqueValue());
			case COUNTER:
				if (isSkip) {
					skipCharsWithAssign(4);
				}
				return (counterValue());
			case GAUGE:
				if (isSkip) {
					skipCharsWithAssign(2);
				}
				return (gaugeValue());
			case TIMETICKS:
				if (isSkip) {
					skipCharsWithAssign(6);
				}
				return (timeTicksValue());
			case IPADDRESS:
				if (isSkip) {
					skipCharsWithAssign(6);
				}
				return (ipAddressValue());
			case NULL:
				if (isSkip) {
					skipCharsWithAssign(1);
				}
				return (nullValue());
			default:
				parseType = SYNTAX_ERROR;
				throw new PolicyFileFormatException(ResourceUtils
						.getDefaultResourceString("snmpTypeIsInvalid"), ResourceUtils
						.getResourceString("snmpTypeIsInvalid"), lineNumber);
		}
	}

	/**
	 * @return parsed table
	 * @throws PolicyFileFormatException
	 */
	private ExtendedVar table() throws PolicyFileFormatException {
		// Order is "(types)", '=', then either rows in braces or directly the optional attributes
		// of an empty table.
		tableSyntax();
		if (array[counter] != ASSIGN) {
			parseType = SYNTAX_ERROR;
			throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString("expect",
					new Object[]{ASSIGN_STRING}), ResourceUtils.getResourceString("expect",
					new Object[]{ASSIGN_STRING}), lineNumber);
		}

		skipNextSpaces();
		skipSpaces();

		ExtendedVar extendedVar;
		if (array[counter] == OBJECT_BEGIN) {
			extendedVar = tableValue();
		} else {
			// table without rows
			attributes();
			extendedVar = new Table();
		}

		return (extendedVar);
	}

	/**
	 * Skips table syntax.
	 */
	private void tableSkip() throws PolicyFileFormatException {
		// Mirrors table but discards the rows; fieldTypes is still filled because rowSkip needs
		// it.
		tableSyntax();
		if (array[counter] != ASSIGN) {
			parseType = SYNTAX_ERROR;
			throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString("expect",
					new Object[]{ASSIGN_STRING}), ResourceUtils.getResourceString("expect",
					new Object[]{ASSIGN_STRING}), lineNumber);
		}

		skipNextSpaces();
		skipSpaces();
		if (array[counter] == OBJECT_BEGIN) {
			tableValueSkip();
		} else {
			attributes();
		}
	}

	/**
	 * Gets syntax types for table.
	 *
	 * @throws PolicyFileFormatException
	 */
	private void tableSyntax() throws PolicyFileFormatException {
		// Splits the text between '(' and ')' on commas, leaving counter on the first byte after
		// blanks following ')'.
		if (array[counter] != LEFT_PARENT) {
			parseType = SYNTAX_ERROR;
			throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString("expect",
					new Object[]{charToString(LEFT_PARENT)}), ResourceUtils.getResourceString(
					"expect", new Object[]{charToString(LEFT_PARENT)}), lineNumber);
		}

		// Cleared per table, so nested or later tables never see earlier field types.
		fieldTypes.clear();
		final StringBuilder buf = new StringBuilder();
		read();
		while (array[counter] != RIGHT_PARENT) {
			// Entries are not trimmed: "(int, str)" yields "int" and " str", and fillTypeArray
			// then takes the leading blank as the first tag letter.
			if (array[counter] != ',') {
				buf.append((char) array[counter]);
			} else {
				fieldTypes.add(buf.toString());
				buf.setLength(0);
			}

			read();
		}

		// The text after the last comma is always added, so "()" yields one empty entry.
		fieldTypes.add(buf.toString());

		if (array[counter] != RIGHT_PARENT) {
			parseType = SYNTAX_ERROR;
			throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString("expect",
					new Object[]{charToString(RIGHT_PARENT)}), ResourceUtils.getResourceString(
					"expect", new Object[]{charToString(RIGHT_PARENT)}), lineNumber);
		}
		skipNextSpaces();
	}

	/**
	 * @return Table value.
	 */
	private Table tableValue() throws PolicyFileFormatException {

		// Each '{' starts a row; the depth raised here is lowered by row on the row's '}'.
		final Table table = new Table();

		while (array[counter] == OBJECT_BEGIN) {
			objectBegin++;
			table.addRow(row());
		}

		return (table);
	}

	/**
	 * Skips table value.
	 */
	private void tableValueSkip() throws PolicyFileFormatException {
		while (array[counter] == OBJECT_BEGIN) {
			objectBegin++;
			rowSkip();
		}
	}

	/**
	 * @return Row.
	 */
	private Row row() throws PolicyFileFormatException {

		// One slot per declared field; a row with fewer fields stops at the first non-'{' and
		// leaves the later slots null.
		final SnmpVar[] fields = new SnmpVar[fieldTypes.size()];
		skipNextSpaces();
		int i = 0;
		while (i < fieldTypes.size()) {
			if (array[counter] != OBJECT_BEGIN) {
				break;
			}
			objectBegin++;

			final String fieldType = fieldTypes.get(i);
			// Steps past the field's '{' to the first byte of its value.
			read();

			fillTypeArray(fieldType);
			fields[i] = getSnmpTableValue();

			if (array[counter] != OBJECT_END) {
				parseType = SYNTAX_ERROR;
				throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString(
						"expect", new Object[]{charToString(OBJECT_END)}), ResourceUtils
						.getResourceString("expect", new Object[]{charToString(OBJECT_END)}),
						lineNumber);
			}

			objectBegin--;

			skipNextSpaces();

			// Optional attributes may follow each field, and again after the row's '}'.
			attributes();

			i++;
		}

		// A row with more field objects than declared types stops here on '{' and throws "expected
		// }".
		if (array[counter] != OBJECT_END) {
			parseType = SYNTAX_ERROR;
			throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString("expect",
					new Object[]{charToString(OBJECT_END)}), ResourceUtils.getResourceString(
					"expect", new Object[]{charToString(OBJECT_END)}), lineNumber);
		}

		objectBegin--;
		skipNextSpaces();

		attributes();

		return (new Row(fields));
	}

	/**
	 * Skips row.
	 */
	private void rowSkip() throws PolicyFileFormatException {

		// Same walk as row, discarding each field through getTableValueSkip.
		skipNextSpaces();

		for (final String fieldType : fieldTypes) {
			if (array[counter] != OBJECT_BEGIN) {
				break;
			}
			objectBegin++;

			read();

			fillTypeArray(fieldType);
			getTableValueSkip();

			if (array[counter] != OBJECT_END) {
				parseType = SYNTAX_ERROR;
				throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString(
						"expect", new Object[]{charToString(OBJECT_END)}), ResourceUtils
						.getResourceString("expect", new Object[]{charToString(OBJECT_END)}),
						lineNumber);
			}

			objectBegin--;

			skipNextSpaces();

			attributes();
		}

		if (array[counter] != OBJECT_END) {
			parseType = SYNTAX_ERROR;
			throw new PolicyFileFormatException(ResourceUtils.getDefaultResourceString("expect",
					new Object[]{charToString(OBJECT_END)}), ResourceUtils.getResourceString(
					"expect", new Object[]{charToString(OBJECT_END)}), lineNumber);
		}

		objectBegin--;
		skipNextSpaces();

		attributes();
	}

	/**
	 * No value bytes are read; counter stays where the '=' step left it.
	 */
	private SnmpVar nullValue() {
		return (new SnmpNull(null));
	}

	/**
	 * @return String value; an omitted value yields a null string.
	 */
	private SnmpVar stringValue() throws PolicyFileFormatException {
		// An omitted length prefix yields a string holding null rather than an empty string.
		getString();
		if (stringLength == 0) {
			return (new SnmpString(null, null, null));
		}
		return (new SnmpString(StringUtils.getAsciiString(array, stringBegin, stringLength),
				null, null));
	}

	private SnmpVar opaqueValue() throws PolicyFileFormatException {
		// Same handling as stringValue, producing an opaque value.
		getString();
		if (stringLength == 0) {
			return (new SnmpOpaque(null, null, null));
		}
		return (new SnmpOpaque(StringUtils.getAsciiString(array, stringBegin, stringLength), null,
				null));
	}

	// An omitted value yields a null string.
	private SnmpVar displayStringValue() throws PolicyFileFormatException {
		getString();
		if (stringLength == 0) {
			return (new SnmpDisplayString(null, null, null));
		}
		return (new SnmpDisplayString(StringUtils.getAsciiString(array, stringBegin, stringLength),
				null, null));
	}

	private SnmpVar oidValue() throws PolicyFileFormatException {
		// An empty digit-and-dot run yields an OID holding null.
		oid();
		if (stringLength == 0) {
			return (new SnmpOID(null, null, null));
		}
		return (new SnmpOID(StringUtils.getAsciiString(array, stringBegin, stringLength), null,
				null));
	}

	private SnmpVar intValue() throws PolicyFileFormatException {
		// The text is passed on unparsed; "-" alone has length 1, so whether it is accepted is
		// left to isValid.
		getNumberString();
		if (stringLength == 0) {
			return (new SnmpInt(null, null, null));
		}
		return (new SnmpInt(StringUtils.getAsciiString(array, stringBegin, stringLength), null,
				null));
	}

	private SnmpVar counterValue() throws PolicyFileFormatException {
		// Same as intValue; the minus sign is accepted here as well.
		getNumberString();
		if (stringLength == 0) {
			return (new SnmpCounter(null, null, null));
		}
		return (new SnmpCounter(StringUtils.getAsciiString(array, stringBegin, stringLength), null,
				null));
	}

	private SnmpVar gaugeValue() throws PolicyFileFormatException {
		getNumberString();
		if (stringLength == 0) {
			return (new SnmpGauge(null, null, null));
		}
		return (new SnmpGauge(StringUtils.getAsciiString(array, stringBegin, stringLength), null,
				null));
	}

	private SnmpVar timeTicksValue() throws PolicyFileFormatException {
		getNumberString();
		if (stringLength == 0) {
			return (new SnmpTimeticks(null, null, null));
		}
		return (new SnmpTimeticks(StringUtils.getAsciiString(array, stringBegin, stringLength),
				null, null));
	}

	private SnmpVar ipAddressValue() throws PolicyFileFormatException {
		// An empty run yields an address holding null.
		ip();
		if (stringLength == 0) {
			return (new SnmpIpAddress(null, null, null));
		}
		return (new SnmpIpAddress(StringUtils.getAsciiString(array, stringBegin, stringLength),
				null, null));
	}

	// Determines the SNMP type from the type tag; tags prefixed with 'i' set prefixed
	private int getSnmpType() throws PolicyFileFormatException {
		// Cleared first so a flag from an earlier value never carries over.
		prefixed = false;
		// When the first letter is 'i', the other two decide; each match here sets prefixed except
		// the 'n','t' and 'p','a' pairs.
		if (typeArray[0] == 'i') {
			if (typeArray[1] == 'n') {
				// Null
				if (typeArray[2] == 'u') {
					prefixed = true;
					return (NULL);
				}
				// Int
				if (typeArray[2] == 't') {
					return (INT);
				}
				// error
				parseType = SYNTAX_ERROR;
				throw new PolicyFileFormatException(ResourceUtils
						.getDefaultResourceString("snmpTypeIsInvalid"), ResourceUtils
						.getResourceString("snmpTypeIsInvalid"), lineNumber);
			}

			// int, ip address
			if (typeArray[1] == 'i') {
				// int
				if (typeArray[2] == 'n') {
					prefixed = true;
					return (INT);
				}
				// ip address
				if (typeArray[2] == 'p') {
					prefixed = true;
					return (IPADDRESS);
				}
				// error
				parseType = SYNTAX_ERROR;
				throw new PolicyFileFormatException(ResourceUtils
						.getDefaultResourceString("snmpTypeIsInvalid"), ResourceUtils
						.getResourceString("snmpTypeIsInvalid"), lineNumber);
			}

			// opaque, oid
			if (typeArray[1] == 'o') {
				// opaque
				if (typeArray[2] == 'p') {
					prefixed = true;
					return (OPAGUE);
				}
				// oid
				if (typeArray[2] == 'i') {
					prefixed = true;
					return (OID);
				}
				// error
				parseType = SYNTAX_ERROR;
				throw new PolicyFileFormatException(ResourceUtils
						.getDefaultResourceString("snmpTypeIsInvalid"), ResourceUtils
						.getResourceString("snmpTypeIsInvalid"), lineNumber);
			}

			if ((typeArray[1] == 's') && (typeArray[2] == 't')) {
				prefixed = true;
				return (STRING);
			}
			if ((typeArray[1] == 'd') && (typeArray[2] == 'i')) {
				prefixed = true;
				return (DISPLAY_STRING);
			}

			if ((typeArray[1] == 'c') && (typeArray[2] == 'o')) {
				prefixed = true;
				return (COUNTER);
			}
			if ((typeArray[1] == 'g') && (typeArray[2] == 'a')) {
				prefixed = true;
				return (GAUGE);
			}
			if ((typeArray[1] == 't') && (typeArray[2] == 'i')) {
				prefixed = true;
				return (TIMETICKS);
			}
			if ((typeArray[1] == 'p') && (typeArray[2] == 'a')) {
				// ip address
				return (IPADDRESS);
			}
			// error
			parseType = SYNTAX_ERROR;
			throw new PolicyFileFormatException(ResourceUtils
					.getDefaultResourceString("snmpTypeIsInvalid"), ResourceUtils
					.getResourceString("snmpTypeIsInvalid"), lineNumber);
		}

		// opaque, oid
		if (typeArray[0] == 'o') {
			// opaque
			if (typeArray[1] == 'p') {
				// After 'o' only the second letter is compared.
				return (OPAGUE);
			}
			// oid
			if (typeArray[1] == 'i') {
				return (OID);
			}
			// error
			parseType = SYNTAX_ERROR;
			throw new PolicyFileFormatException(ResourceUtils
					.getDefaultResourceString("snmpTypeIsInvalid"), ResourceUtils
					.getResourceString("snmpTypeIsInvalid"), lineNumber);
		}

		// For the remaining tags only the first two letters are compared, so the third is ignored.
		if ((typeArray[0] == 'n') && (typeArray[1] == 'u')) {
			return (NULL);
		}

		if ((typeArray[0] == 's') && (typeArray[1] == 't')) {
			return (STRING);
		}
		if ((typeArray[0] == 'd') && (typeArray[1] == 'i')) {
			return (DISPLAY_STRING);
		}

		if ((typeArray[0] == 'c') && (typeArray[1] == 'o')) {
			return (COUNTER);
		}
		if ((typeArray[0] == 'g') && (typeArray[1] == 'a')) {
			return (GAUGE);
		}
		if ((typeArray[0] == 't') && (typeArray[1] == 'i')) {
			return (TIMETICKS);
		}

		// error
		parseType = SYNTAX_ERROR;
		throw new PolicyFileFormatException(ResourceUtils
				.getDefaultResourceString("snmpTypeIsInvalid"), ResourceUtils
				.getResourceString("snmpTypeIsInvalid"), lineNumber);
	}

	// ///////////////////////////////////////
	// Predicates and misc /////
	// ///////////////////////////////////////

	private void attributes() throws PolicyFileFormatException {
		// An optional "( ... )" group is skipped whole, with no nesting; counter ends on the next
		// non-blank after ')'.
		skipSpaces();
		if (array[counter] == LEFT_PARENT) {
			read();
			while (array[counter] != RIGHT_PARENT) {
				read();
			}
			skipNextSpaces();
		}
	}

	private String charToString(final byte c) {
		// Builds the one-character text shown in "expect" and "unexpect" messages.
		return (new String(new char[]{(char) c}));
	}

	private boolean isIpSeparator() {
		return ((array[counter] == DOT) || (array[counter] == COLON));
	}

	private boolean isDigit() {
		// Tests the byte at counter, so counter must still be inside array.
		return (isInRange(ZERO_CHAR, NINE_CHAR));
	}

	private boolean isHex() {
		// Accepts 0 to 9, a to f and A to F.
		return (isDigit() || isInRange(HEX_10_LOWER, HEX_15_LOWER) || isInRange(HEX_10_UPPER,
				HEX_15_UPPER));
	}

	private boolean isInRange(final byte lower, final byte upper) {
		// Bytes are signed, so non-ASCII bytes are negative and never fall inside these ASCII
		// ranges.
		return ((array[counter] >= lower) && (array[counter] <= upper));
	}
}
