/*
 * Parses a text status file of nested, brace-delimited objects into StatusItem or StatusDBItem
 * records keyed by Oid. parseItems reads the file's bytes and passes them to parseInternal, which
 * resets all cursor state under a static lock and descends through the grammar. file() skips the
 * header lines and checks the version string, then object() walks nested objects, building a
 * dotted path, and either reads scalar values and tables or skips subtrees for which Oid reports
 * no known code. Every scanner shares one byte cursor (counter), a line count for error reports
 * and a token span (stringBegin, stringLength) that checkValue decodes, so each scanner must be
 * entered with the cursor on its first byte.
 */
package com.telteno.fspmwr.comm.item.status;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.CommdirItemParser;
import com.telteno.fspmwr.db.item.status.StatusDBItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Single-pass parser whose state lives in instance fields and is reset by recycle() at the start
 * of each parseInternal call, so one instance serves one parse at a time; the static lock
 * serialises parses across all instances.
 */
@SuppressWarnings("unchecked")
public class StatusItemParser implements CommdirItemParser {

   /**
    * Set when the constructor's mode is 1; each value then becomes a StatusDBItem instead of a
    * StatusItem.
    */
   private final boolean dbItemMode;
   /**
    * Being static, it serialises parseInternal across every instance, not only within one.
    */
   private static final Object threadSafe = new Object();//ThreadSafe object for internal methods parse()

   /**
    * Codes stored in parseType; file() tests only for EOF, which skipSpaces and skipToEnd set on
    * running out of data so that parsing can stop without an exception.
    */
   public static final int NOTHING = 0;
   public static final int EOF = -1;
   public static final int WRONG_VALUE = -2;
   public static final int SYNTAX_ERROR = -3;

   private static final byte OBJECT_BEGIN = '{';
   private static final byte OBJECT_END = '}';
   private static final byte COLON = ':';
   private static final byte DOT = '.';
   private static final byte ASSIGN = '=';
   private static final byte LEFT_PARENT = '(';
   private static final byte RIGHT_PARENT = ')';
   private static final byte ZERO_CHAR = '0';
   private static final byte MINUS = '-';
   private static final byte NINE_CHAR = '9';
   private static final byte HEX_10_LOWER = 'a';
   private static final byte HEX_15_LOWER = 'f';
   private static final byte HEX_10_UPPER = 'A';
   private static final byte HEX_15_UPPER = 'F';
   private static final byte SPACE = ' ';
   private static final byte SLASH = '/';
   private static final byte CARRIAGE = '\r';
   private static final byte LINEFEED = '\n';
   private static final byte TABULATOR = '\t';
   private static final byte CASE_DIFF = 0x20; //distance between 'a' and 'A'
   /**
    * Expected bytes of the version string, compared byte by byte in version().
    */
   private static final byte[] version1 = new byte[]{118, 101, 114, 115, 105, 111, 110, 49};
   /**
    * Text returned for empty and null values; a value equal to it is never stored as an item.
    */
   private static final String NULLSTRING = "null";
   //common parser variables
   private final java.util.Deque<String> objectIds; //stack of enclosing object ids
   /**
    * Column type names of the table being read, filled by tableSyntax and consumed in order, one
    * per cell, by row and rowSkip.
    */
   private final java.util.List<String> fieldTypes; //used as plain array for hold field types for get row metaphor
   /**
    * Keyed by Oid, so a later top-level value for the same Oid replaces the earlier one, while
    * table cells for the same Oid are appended.
    */
   private final Map<Oid, StatusItem> statusItems;//storage for status items
   /**
    * stringBegin and stringLength mark the span of the last scanned token; checkValue decodes that
    * span.
    */
   private int stringBegin; //used for substring begin
   private int stringLength; //used for substring length
   /**
    * Reset to 1 for each parse and raised on each line feed passed, including those inside
    * length-prefixed strings; every exception reports it.
    */
   private int lineNumber; //used for syntax error checking
   private int parseType; //last parse state
   /**
    * Dotted path of the object being parsed, e.g. "1.3" inside "{1" then "{3"; the value it had at
    * each enclosing level sits on objectIds.
    */
   private final StringBuilder objectId;
   /**
    * The three lowercased type letters that getSnmpType dispatches on.
    */
   private final char[] typeArray;
   /**
    * Bytes being parsed; only the first arrayLength of them are scanned, which may be fewer than
    * array.length.
    */
   private byte[] array;
   private int arrayLength;//length current bytearray
   private int counter; //current read position
   /**
    * Nesting depth of open braces, raised on each '{' and lowered at the matching '}'.
    */
   private int objectBegin;
   /**
    * Set by getSnmpType for the 'i'-prefixed type spellings; getValue and getValueSkip then
    * consume one more byte and an '=' before the type's own keyword step.
    */
   private boolean onI;
   //merged commdir object parser variables
   protected Commdir commdir;
   protected long id;
   protected long time;

   /**
    * Any mode other than 1 yields plain StatusItem objects; the zero lineNumber set here is
    * replaced by 1 in recycle before any parse.
    */
   public StatusItemParser(int mode) {
      this.dbItemMode = 1 == mode;//Integer 1 means DB_ITEM_MODE
      //common states
      objectIds = new ArrayDeque<String>();
      fieldTypes = new java.util.ArrayList<String>();
      statusItems = new HashMap<Oid, StatusItem>();
      stringBegin = 0;
      stringLength = 0;
      lineNumber = 0;
      parseType = 0;
      typeArray = new char[3];

      counter = 0;
      objectBegin = 0;
      onI = false;
      objectId = new StringBuilder(256);
   }

   //CommdirItemParser implementation
   @Override
   public List parseItems(Commdir dir, long commdirId, String path, long time) throws StatusItemFormatException {
      // Resolves the path against the directory and reads the whole file; a missing file maps to
      // STREAM_NOT_FOUND and any other I/O failure to STREAM_CORRUPTED, both with line -1.
      try {
         final File file = new File(dir.resolve(path));
         final ByteArray byteArray = IOUtils.getFileBytes(file);
         final byte[] bytes = byteArray.getBytes();
         return parseInternal(dir, commdirId, bytes, bytes.length, time);
      } catch (FileNotFoundException e) {
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_STREAM_NOT_FOUND, e, -1);
      } catch (IOException e1) {
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_STREAM_CORRUPTED, e1, -1);
      }
   }

   /**
    * Single-item parsing is not supported here; it always returns null.
    */
   @Override
   public Object parseItem(Commdir commdir, long commdirId, String fileName, long time) throws StatusItemFormatException {
      return null;
   }

   /**
    * Parses the first length bytes of the buffer under the static lock. A null buffer skips
    * parsing and yields an empty list, since recycle has already cleared the map. Parse errors
    * propagate as StatusItemFormatException.
    */
   public List<StatusItem> parseInternal(Commdir dir, long commdirId, byte[] bytes, int length, long time) throws StatusItemFormatException {
      synchronized (threadSafe) {
         recycle();
         this.array = bytes;
         if (null != this.array) {
            this.arrayLength = length;
            this.commdir = dir;
            this.id = commdirId;
            this.time = time;
            file();
         }
         //new list is allocated because the internal map is reused by the next parse
         return new ArrayList<StatusItem>(statusItems.values());
      }
   }

   //работа с состояниями
   private synchronized void recycle() {
      fieldTypes.clear();
      objectIds.clear();
      statusItems.clear();
      this.array = null;
      this.arrayLength = -1;
      this.lineNumber = 1;
      this.parseType = 0;
      this.counter = 0;
      this.objectBegin = 0;
      objectId.setLength(0);
   }

   ///   ///   ///   ///   ///   ///   ///   ///
   //базовыe
   private void fillTypeArray() throws StatusItemFormatException {
      if (counter + 3 >= arrayLength) {
         parseType = EOF;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INCOMPLETE_IPF, this.lineNumber);
      }
      this.typeArray[0] = (char) this.array[counter + 1];
      this.typeArray[1] = (char) this.array[counter + 2];
      this.typeArray[2] = (char) this.array[counter + 3];
      counter += 3;
      toLowerCaseTypeArray();
   }

   /**
    * Takes the first three characters of a table header type name, so later characters play no
    * part in choosing the type.
    */
   private void fillTypeArray(String type) {//for row methods only
      this.typeArray[0] = type.charAt(0);
      this.typeArray[1] = type.charAt(1);
      this.typeArray[2] = type.charAt(2);
      toLowerCaseTypeArray();
   }

   /**
    * ASCII-only lowercasing by adding 0x20, so type letters match in any case; bytes outside A-Z
    * are left as they are.
    */
   private void toLowerCaseTypeArray() {
      if (this.typeArray[0] >= 'A' && this.typeArray[0] <= 'Z') {//different field can be written in different cases !
         this.typeArray[0] += 0x20;
      }
      if (this.typeArray[1] >= 'A' && this.typeArray[1] <= 'Z') {
         this.typeArray[1] += 0x20;
      }
      if (this.typeArray[2] >= 'A' && this.typeArray[2] <= 'Z') {
         this.typeArray[2] += 0x20;
      }
   }

   /**
    * Fails with INCOMPLETE_IPF once the cursor reaches arrayLength, so every call that returns
    * leaves the cursor on a readable byte.
    */
   private void skip(int numberOfBytes) throws StatusItemFormatException {
      counter += numberOfBytes;
      if (counter >= arrayLength) {
         parseType = EOF;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INCOMPLETE_IPF, this.lineNumber);
      }
   }

   /**
    * One-byte form of skip; the scanning loops rely on it to stop at the end of data by exception
    * rather than by bounds checks of their own.
    */
   private void read() throws StatusItemFormatException {
      counter++;
      if (counter >= arrayLength) {
         parseType = EOF;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INCOMPLETE_IPF, this.lineNumber);
      }
   }

   /**
    * Moves over the rest of a type keyword and requires '=' after optional blanks, then leaves the
    * cursor on the first non-blank after '='. E.g. for "gauge = 7" with the cursor on 'u', skip(2)
    * reaches the final 'e', skipNextSpaces lands on '=', and the second skipNextSpaces lands on
    * '7'.
    */
   private void skipCharsWithAssign(int numberOfBytes) throws StatusItemFormatException {
      skip(numberOfBytes);
      skipNextSpaces();
      if (this.array[counter] != ASSIGN) {
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(ASSIGN), lineNumber);
      }
      skipNextSpaces();
   }

   /**
    * Each pass steps off the current byte, scans to the next line feed and steps past it, counting
    * one line; blanks and // comments after the last line are then skipped. Running out of data
    * inside a line throws INCOMPLETE_IPF from read().
    */
   private int skipLines(int number) throws StatusItemFormatException {
      int j;
      for (j = 0; j < number; j++) {
         read();
         while (this.array[this.counter] != LINEFEED && this.counter < arrayLength) {
            read();
         }
         read();
         this.lineNumber++;
         if (this.counter >= this.arrayLength) {
            parseType = EOF;
            break;
         }
      }
      if (j < number) {
         parseType = EOF;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INCOMPLETE_IPF, this.lineNumber);
      }
      skipSpaces();
      return number;
   }

   /**
    * Reads a length-prefixed string "N:bytes": the bytes up to ':' give N, stringBegin is the byte
    * after ':' and stringLength is N. E.g. "5:hello x" gives begin 2 and length 5 and leaves the
    * cursor on 'x'. A first byte that is not a digit gives an empty span without moving the
    * cursor; a prefix that does not parse as an int, overflow included, counts as 0.
    */
   public final void getString() throws StatusItemFormatException {//Проверка строки на синтаксиз и нужный формат
      int number;
      int begin = counter;
      int i;
      if (this.array[this.counter] < ZERO_CHAR || this.array[this.counter] > NINE_CHAR) {//В случае отсутствия чисел, продолжение не имеет смысла
         this.stringBegin = counter + 1;
         this.stringLength = 0;
         return;
      }
      // read() throws INCOMPLETE_IPF if no ':' follows.
      while (this.array[counter] != COLON) {//Отрезаем нужные цифры
         read();
      }
      try {
         String buffer = new String(array, begin, counter - begin, "UTF-8");//выделяем в строковый буфер нужные цифры и переводим в UTF-8
         number = Integer.parseInt(buffer);//и уже цифры - парсим в int
      } catch (NumberFormatException ex) {
         number = 0;
      } catch (UnsupportedEncodingException ex) {
         number = 0;
      }

      this.stringBegin = (this.counter) + 1;
      this.stringLength = number;//length;
      // Fails when the string's last byte, at counter + number, would lie past the data.
      if ((this.counter + number) >= this.arrayLength) {
         parseType = EOF;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INCOMPLETE_IPF, this.lineNumber);
      }
      // Passing the string by count rather than by content lets it hold braces, colons or line
      // feeds.
      for (i = 0; i < number; i++) {//Пропускаем строку, считая переводы строк внутри неё
         this.counter++;
         if (array[this.counter] == LINEFEED) {
            this.lineNumber++;
         }
      }
      // string is ok
      skipNextSpaces();
      return;
   }

   /**
    * Moves to the next '}' whatever lies between, so it only fits values that hold no '}';
    * length-prefixed strings are passed by stringSkip instead.
    */
   private void skipDownToEndObject() throws StatusItemFormatException {
      while (this.array[this.counter] != OBJECT_END) {
         read();
      }
   }

   /**
    * Same scan as getString without recording the span, for subtrees being skipped.
    */
   private void stringSkip() throws StatusItemFormatException {//for skip methods only
      int number;
      int begin = counter;
      int i;
      if (this.array[this.counter] < ZERO_CHAR || this.array[this.counter] > NINE_CHAR) {
         return;
      }
      while (this.array[counter] != COLON) {
         read();
      }
      try {
         String buffer = new String(array, begin, counter - begin, "UTF-8");
         number = Integer.parseInt(buffer);
      } catch (NumberFormatException ex) {
         number = 0;
      } catch (UnsupportedEncodingException ex) {
         number = 0;
      }
      if ((this.counter + number) >= this.arrayLength) {
         parseType = EOF;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INCOMPLETE_IPF, this.lineNumber);
      }
      for (i = 0; i < number; i++) {
         this.counter++;
         if (array[this.counter] == LINEFEED) {
            this.lineNumber++;
         }
      }
      skipNextSpaces();
      return;
   }

   /**
    * Records an optional '-' and the decimal digits after it, leaving the cursor on the first byte
    * after them; e.g. "-42)" gives a span of 3. No digits and no sign give an empty span, which
    * checkValue turns into "null".
    */
   private void getNumberString() throws StatusItemFormatException {
      this.stringBegin = this.counter;
      this.stringLength = 0;
      if (this.array[this.counter] == MINUS) {
         read();
         this.stringLength++;
      }
      while (this.array[this.counter] >= ZERO_CHAR && this.array[this.counter] <= NINE_CHAR) {
         read();
         this.stringLength++;
      }// *************** если символы кончились, а данные не закончились, то после цикла такой ошибки не диагностируется !!!
      return;
   }

   /**
    * Skips blanks, tabs, carriage returns, line feeds and // comments, counting lines; a lone '/'
    * is passed over as well. At the end of data it sets EOF and returns instead of throwing.
    */
   private void skipSpaces() {
      while (true) {
         if (this.counter >= this.arrayLength) {
            parseType = EOF;
            return;
         }
         if (this.array[this.counter] == LINEFEED) {
            this.lineNumber++;
         } else if (this.array[this.counter] == SLASH) {
            if ((this.counter + 1 < this.arrayLength) && (this.array[this.counter + 1] == SLASH)) {//comment
               counter++;
               while (this.counter < arrayLength && this.array[this.counter] != LINEFEED) {
                  this.counter++;
               }
               this.lineNumber++;
            }
         } else if (this.array[this.counter] != SPACE && this.array[this.counter] != TABULATOR && this.array[this.counter] != CARRIAGE) {
            return;
         }
         counter++;
      }
   }

   /**
    * Steps off the current byte first, so callers use it to leave a token's last byte or a
    * delimiter.
    */
   private void skipNextSpaces() {
      counter++;
      skipSpaces();
   }

   ///   ///   ///   ///   ///   ///   ///   ///
   //редуцированные конструкции
   private void file() throws StatusItemFormatException {
      signature();
      version();
      serialNumber();
      // A header line not starting with '{' begins the identity lines.
      if (parseType != EOF && this.array[this.counter] != OBJECT_BEGIN) {
         identity();
      }
      if (parseType != EOF && this.array[this.counter] == OBJECT_BEGIN) {
         object();
         skipToEnd();
      } else if (parseType != EOF) {
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_SYNTAX_ERROR, lineNumber);
      }
   }

   /**
    * Passes over the first three lines without checking their content.
    */
   private void signature() throws StatusItemFormatException {
      skipLines(3);
   }

   /**
    * Reads the version as a length-prefixed string and compares its bytes with version1; an empty
    * one raises ABSENT_VERSION and a differing byte raises INVALID_VERSION carrying the text read.
    */
   private void version() throws StatusItemFormatException {
      //version(1) ::= 3 : 'version1';
      getString();
      if (stringLength == 0) {
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_ABSENT_VERSION, lineNumber);
      }
      for (int i = 0; i < stringLength; i++) {
         if (i >= version1.length || this.array[i + stringBegin] != version1[i]) {
            parseType = SYNTAX_ERROR;
            try {
               throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INVALID_VERSION, new String(array, stringBegin, stringLength, "UTF-8"), lineNumber);
            } catch (UnsupportedEncodingException ex) {
               //ignore this exception!
            }
         }
      }
   }

   /**
    * Passes over the line that follows the version string.
    */
   private void serialNumber() throws StatusItemFormatException {
      skipLines(1);
   }

   /**
    * A depth below zero means a '}' closed more than was opened.
    */
   private void checkObjectBegin() throws StatusItemFormatException {
      if (this.objectBegin < 0) {
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_UNEXPECT, charToString(OBJECT_END), lineNumber);
      }
   }

   /**
    * Scans the data after the top-level object, passing every byte except that line feeds are
    * counted, comments are skipped and any '}' is rejected as unexpected; reaching the end sets
    * EOF. It begins one byte past the cursor.
    */
   private void skipToEnd() throws StatusItemFormatException {
      counter++;
      while (true) {
         if (this.counter >= this.arrayLength) {
            parseType = EOF;
            return;
         }
         if (this.array[this.counter] == LINEFEED) {
            this.lineNumber++;
         } else if (this.array[this.counter] == SLASH) {
            if ((this.counter + 1 < this.arrayLength) && (this.array[this.counter + 1] == SLASH)) {//comment
               counter++;
               while (this.counter < arrayLength && this.array[this.counter] != LINEFEED) {
                  this.counter++;
               }
               this.lineNumber++;
            }
         } else if (this.array[this.counter] == OBJECT_END) {
            parseType = SYNTAX_ERROR;
            throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_UNEXPECT, charToString(OBJECT_END), lineNumber);
         }
         counter++;
      }
   }

   private void getObject() throws StatusItemFormatException {
      checkObjectBegin();
      read();//skip object start
      stringBegin = counter;
      stringLength = 0;
      // The first byte that is neither a digit nor a dot ends the id.
      while ((array[counter] >= ZERO_CHAR && array[counter] <= NINE_CHAR) || array[counter] == DOT) {
         read();
         stringLength++;
      }// *************** если символы кончились, а данные не закончились, то после цикла такой ошибки не диагностируется *******
      // Saving the old path lets object() restore it at the matching '}'.
      objectIds.push(objectId.toString());
      if (objectId.length() > 0) {
         objectId.append('.');
      }
      for (int i = 0; i < stringLength; i++) {
         objectId.append((char) array[stringBegin + i]);
      }
      skipSpaces();
   }

   /**
    * Skip counterpart of getObject: passes the '{' and the id without touching the path.
    */
   private void getObjectSkip() throws StatusItemFormatException {
      read();//skip object start
      while ((this.array[this.counter] >= ZERO_CHAR && this.array[this.counter] <= NINE_CHAR) || this.array[this.counter] == DOT) {
         read();
      }
      skipSpaces();
   }

   /**
    * Skips each following line whose first byte is 'h' or 'H'.
    */
   private void identity() throws StatusItemFormatException {
      while (this.array[this.counter] == 'h' || this.array[this.counter] == 'H') {
         skipLines(1);
      }
   }

   /**
    * Parses one "{id ...}" object. When Oid reports a known code starting with the path, the body
    * is read: nested objects, a ':' value, or nothing; otherwise the body is skipped and creates
    * no items. The body must end at '}', after which depth and path are restored and the cursor
    * moves to the next non-blank.
    */
   private void object() throws StatusItemFormatException {
      if (this.array[this.counter] == OBJECT_BEGIN) {
         this.objectBegin++;

         getObject();
         if (Oid.hasOidStartingWith(objectId.toString())) {
            if (this.array[this.counter] == OBJECT_BEGIN) {
               subObjectList();
            } else if (this.array[this.counter] == COLON) {
               value();
            } else if (this.array[this.counter] != OBJECT_END) {
               parseType = SYNTAX_ERROR;
               throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(OBJECT_BEGIN), lineNumber);
            }
         } else {
            if (this.array[this.counter] == OBJECT_BEGIN) {
               subObjectListSkip();
            } else if (array[this.counter] == COLON) { //skip value
               valueSkip();
            } else if (this.array[this.counter] != OBJECT_END) {
               parseType = SYNTAX_ERROR;
               throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(OBJECT_BEGIN), lineNumber);
            }
         }
         // Every path through the body must leave the cursor on the closing '}'.
         if (this.array[this.counter] != OBJECT_END) {
            parseType = SYNTAX_ERROR;
            throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(OBJECT_BEGIN), lineNumber);
         }
         objectBegin--;
         objectId.setLength(0);
         objectId.append(objectIds.pop());
         skipNextSpaces();
      } else {
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(OBJECT_BEGIN), lineNumber);
      }
   }

   /**
    * Skips one object and its subtree; depth is still tracked, but no path is built, so nothing
    * below is looked up in Oid.
    */
   private void objectSkip() throws StatusItemFormatException {//skip one object byte data
      if (this.array[this.counter] == OBJECT_BEGIN) {
         this.objectBegin++;
         getObjectSkip();
         if (this.array[this.counter] == OBJECT_BEGIN) {
            subObjectListSkip();
         } else if (this.array[this.counter] == COLON) {
            valueSkip();
         }
         if (this.array[this.counter] != OBJECT_END) {
            parseType = SYNTAX_ERROR;
            throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(OBJECT_BEGIN), lineNumber);
         }
         objectBegin--;
         skipNextSpaces();
      } else {
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(OBJECT_BEGIN), lineNumber);
      }
   }

   /**
    * Parses sibling objects until the next byte is not '{'.
    */
   private void subObjectList() throws StatusItemFormatException {
      while (true) {
         if (this.counter >= this.array.length) {
            parseType = SYNTAX_ERROR;
            throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(OBJECT_BEGIN), lineNumber);
         }
         if (this.array[this.counter] != OBJECT_BEGIN) {
            break;
         }
         object();
      }
   }

   /**
    * Skips sibling objects while the next byte is '{'.
    */
   private void subObjectListSkip() throws StatusItemFormatException {
      while (this.array[this.counter] == OBJECT_BEGIN) {
         objectSkip();
      }
   }

   /**
    * Scans a dotted numeric id for an OID value; each '.' must be followed by a digit, so "1.3.6"
    * gives a span of 5 while "1..3" fails after the first dot. The cursor ends on the first byte
    * that is neither.
    */
   private void id() throws StatusItemFormatException {
      stringBegin = counter;
      while (true) {
         if ((this.array[this.counter] >= ZERO_CHAR && this.array[this.counter] <= NINE_CHAR)) {
            read();
            continue;
         }
         if (this.array[this.counter] == DOT) {
            read();
            if ((this.array[this.counter] < ZERO_CHAR || this.array[this.counter] > NINE_CHAR)) {
               parseType = SYNTAX_ERROR;
               throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(DOT), lineNumber);
            }
            continue;
         }
         break;
      }
      stringLength = counter - stringBegin;
   }

   /**
    * Takes a run of hex digits, '.' and ':' as an address, so dotted-decimal and colon-separated
    * forms are both accepted without checking their structure.
    */
   private void ip() throws StatusItemFormatException {
      stringBegin = this.counter;
      while (isHex() || isIpSeparator()) {
         read();
      }
      stringLength = this.counter - this.stringBegin;
   }

   /**
    * The cursor is on ':'. A type starting with "ta" is a table: after the three type bytes,
    * skip(2) and read() pass two more bytes, so '(' must directly follow a five-byte keyword. Any
    * other type gives one scalar value for the current path.
    */
   private void value() throws StatusItemFormatException {
      fillTypeArray();
      if (typeArray[0] == 't' && typeArray[1] == 'a') {
         skip(2);
         read();
         table();
      } else {
         String value = this.getSnmpValue();
         // The path built by getObject selects the Oid.
         Oid oid = Oid.getOidByCode(objectId.toString());
         // A "null" result, from the null type or an empty value, stores nothing.
         if (!NULLSTRING.equals(value)) {
            // getSnmpType runs again here; typeArray is unchanged, so it returns the same type.
            statusItems.put(oid, dbItemMode ? new StatusDBItem(commdir, id, getSnmpType(), oid, value, time) :
                  new StatusItem(commdir, id, getSnmpType(), oid, value, time));
         }
      }
   }

   /**
    * Skip counterpart of value(), consuming the same text without storing anything.
    */
   private void valueSkip() throws StatusItemFormatException {
      fillTypeArray();
      if (typeArray[0] == 't' && typeArray[1] == 'a') {
         skip(2);
         read();
         tableSkip();
      } else {
         getValueSkip();
         attributes();
      }
   }

   ///   ///   ///   ///   ///   ///   ///   ///
   //делегирующие
   private String getSnmpValue() throws StatusItemFormatException {
      String value = getValue(true);
      if (value != null) {
         attributes();
         return value;
      }
      parseType = WRONG_VALUE;
      throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INVALID_VALUE, lineNumber);
   }

   /**
    * The skip counts for types 3, 4 and 5 must match those in getValue, or '=' is looked for at
    * the wrong byte.
    */
   private void getValueSkip() throws StatusItemFormatException {
      int snmpType = getSnmpType();
      if (onI) {
         // Same extra step as in getValue for the 'i'-prefixed types.
         skipCharsWithAssign(1);
      }
      // Only the length-prefixed types are skipped by keyword and length; every other type is
      // passed up to the next '}', the one closing its object when the value holds none.
      switch (snmpType) {
         case StatusItem.DISPLAY_STRING:  //displayStringValue();
            skipCharsWithAssign(10);
            stringSkip();
            break;
         case StatusItem.STRING:  //stringValue();
         case StatusItem.OPAGUE:  //opaqueValue();
            skipCharsWithAssign(3);
            stringSkip();
            break;
         default:
            skipDownToEndObject();
            break;
      }
   }

   /**
    * Reads a table cell, whose type comes from the header rather than from a keyword in the data,
    * then any trailing attributes.
    */
   private String getSnmpTableValue() throws StatusItemFormatException {
      String value = getValue(false);
      if (value != null) {
         attributes();
         return value;
      }
      parseType = WRONG_VALUE;
      throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INVALID_VALUE, lineNumber);
   }

   /**
    * Length-prefixed cells are skipped by length so that a '}' inside them is not taken as the
    * cell's end.
    */
   private void getTableValueSkip() throws StatusItemFormatException {
      int snmpType = getSnmpType();
      switch (snmpType) {
         case StatusItem.DISPLAY_STRING:  //displayStringValue();
            stringSkip();
            attributes();
            break;
         case StatusItem.STRING:  //stringValue();
         case StatusItem.OPAGUE:  //opaqueValue();
            stringSkip();
            attributes();
            break;
         default:
            skipDownToEndObject();
            break;
      }
   }

   /**
    * Dispatches on the type in typeArray. When isSkip is true, the rest of the type keyword and
    * its '=' are consumed first; each count is the number of keyword bytes after the three already
    * read, so with 2 a five-byte keyword must be followed by optional blanks and '='. Table cells
    * pass false, as they carry no keyword. getSnmpType runs first because it also sets onI, which
    * the next step reads.
    */
   private String getValue(final boolean isSkip) throws StatusItemFormatException {
      int snmpType = getSnmpType();

      if (isSkip && onI) {
         skipCharsWithAssign(1);
      }
      switch (snmpType) {
         case StatusItem.TIMETICKS:
            if (isSkip) {
               skipCharsWithAssign(6);
            }
            return timeTicksValue();

         case StatusItem.GAUGE:
            if (isSkip) {
               skipCharsWithAssign(2);
            }
            return gaugeValue();

         case StatusItem.COUNTER:
            if (isSkip) {
               skipCharsWithAssign(4);
            }
            return counterValue();

         case StatusItem.INT:
            if (isSkip) {
               skipCharsWithAssign(4);
            }
            return intValue();

         case StatusItem.DISPLAY_STRING:
            if (isSkip) {
               skipCharsWithAssign(10);
            }
            return displayStringValue();

         case StatusItem.STRING:
            if (isSkip) {
               skipCharsWithAssign(3);
            }
            return stringValue();

         case StatusItem.OPAGUE:
            if (isSkip) {
               skipCharsWithAssign(3);
            }
            return opaqueValue();

         case StatusItem.IPADDRESS:
            if (isSkip) {
               skipCharsWithAssign(6);
            }
            return ipAddressValue();
         // With a count of 0, the '=' is looked for right after the three type bytes.
         case StatusItem.OID:
            if (isSkip) {
               skipCharsWithAssign(0);
            }
            return oidValue();
         case StatusItem.NULL:
            if (isSkip) {
               skipCharsWithAssign(1);
            }
            return nullValue();

         default:
            parseType = SYNTAX_ERROR;
            throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INVALID_SNMPTYPE, lineNumber);

      }
   }

   ///   ///   ///   ///   ///   ///   ///   ///
   //качественно новые сущности - TABLE section
   private void table() throws StatusItemFormatException {
      tableSyntax();
      // tableSyntax leaves the cursor on the first non-blank after ')'.
      if (this.array[this.counter] != ASSIGN) {
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(ASSIGN), lineNumber);
      }
      skipNextSpaces();
      skipSpaces();
      if (array[this.counter] == OBJECT_BEGIN) {
         tableValue();
      }
   }

   /**
    * Skip counterpart of table(); the header is still read so rowSkip knows which cells are
    * length-prefixed.
    */
   private void tableSkip() throws StatusItemFormatException {
      tableSyntax();
      if (this.array[this.counter] != ASSIGN) {
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(ASSIGN), lineNumber);
      }
      skipNextSpaces();
      skipSpaces();
      if (this.array[this.counter] == OBJECT_BEGIN) {
         tableValueSkip();
      }
   }

   /**
    * Splits the bytes between '(' and ')' at commas into fieldTypes, keeping each name as written,
    * so a space after a comma becomes part of the next name; e.g. "(int,str)" gives "int" and
    * "str". The list is cleared first, so each table starts with only its own header.
    */
   private void tableSyntax() throws StatusItemFormatException {
      if (array[this.counter] != LEFT_PARENT) {
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(LEFT_PARENT), lineNumber);
      }
      fieldTypes.clear();
      read();
      int cntstr = counter;
      while (array[counter] != RIGHT_PARENT) {
         if (array[counter] == ',') {
            fieldTypes.add(new String(array, cntstr, counter - cntstr));
            cntstr = counter + 1;
         }
         read();
      }
      fieldTypes.add(new String(array, cntstr, counter - cntstr));
      if (array[counter] != RIGHT_PARENT) {
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(RIGHT_PARENT), lineNumber);
      }
      skipNextSpaces();
   }

   /**
    * Reads rows while the next byte is '{', raising the depth for each; row() lowers it at the
    * row's '}'.
    */
   private void tableValue() throws StatusItemFormatException {
      while (this.array[this.counter] == OBJECT_BEGIN) {
         objectBegin++;
         row();
      }
   }

   /**
    * Skip counterpart of tableValue.
    */
   private void tableValueSkip() throws StatusItemFormatException {
      while (this.array[this.counter] == OBJECT_BEGIN) {
         objectBegin++;
         rowSkip();
      }
   }

   /**
    * Reads one row "{ {cell} {cell} ... }", pairing each cell in order with the next header type
    * and with column number j from 1. Oid.getTableColumnOid gets the table path plus ".1" and j;
    * cells for which it returns null are skipped. Values of one column from successive rows join
    * into one item, e.g. "a" then "b" give "a, b". A row with fewer cells than header types ends
    * early; one with more fails on the missing '}'.
    */
   private void row() throws StatusItemFormatException {
      final StringBuilder sb = new StringBuilder(256);
      skipNextSpaces();
      int j = 1;
      String firstColumnOid = this.objectId + ".1";
      for (Iterator<String> i = fieldTypes.iterator(); i.hasNext();) {
         if (this.array[this.counter] != OBJECT_BEGIN) {
            break;
         }
         objectBegin++;
         read();//skip object start
         fillTypeArray(i.next());
         // j advances for every cell, read or skipped, so column numbers stay aligned with the
         // header.
         Oid oid = Oid.getTableColumnOid(firstColumnOid, j++);
         if (null != oid) {
            String value = getSnmpTableValue();
            if (!NULLSTRING.equals(value)) {
               StatusItem statusItem = statusItems.get(oid);
               // A column's first non-null value creates its item; later ones are appended after a
               // comma and space.
               if (null == statusItem) {
                  statusItems.put(oid, dbItemMode ? new StatusDBItem(commdir, id, getSnmpType(), oid, value, time) :
                        new StatusItem(commdir, id, getSnmpType(), oid, value, time));
               } else {
                  sb.setLength(0);
                  statusItem.setValue(sb.append(statusItem.getValue()).append(", ").append(value).toString());
               }
            }
         } else {
            getTableValueSkip();
         }
         // Each cell must end at '}' whether it was read or skipped.
         if (this.array[this.counter] != OBJECT_END) {
            parseType = SYNTAX_ERROR;
            throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(OBJECT_END), lineNumber);
         }
         objectBegin--;
         skipNextSpaces();
         // Attributes after a cell's '}' are passed over.
         attributes();
      }
      if (this.array[this.counter] != OBJECT_END) {
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(OBJECT_END), lineNumber);
      }
      objectBegin--;
      skipNextSpaces();
      attributes();
   }

   /**
    * Skip counterpart of row(), using the header types only to pass string cells by length.
    */
   private void rowSkip() throws StatusItemFormatException {//skip one object byte data
      skipNextSpaces();
      for (Iterator<String> i = fieldTypes.iterator(); i.hasNext();) {
         if (this.array[this.counter] != OBJECT_BEGIN) {
            break;
         }
         objectBegin++;
         read();
         fillTypeArray(i.next());
         getTableValueSkip();
         if (this.array[this.counter] != OBJECT_END) {
            parseType = SYNTAX_ERROR;
            throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(OBJECT_END), lineNumber);
         }
         objectBegin--;
         skipNextSpaces();
         attributes();
      }
      //закрывающая скобка строки таблицы ObjectEnd {
      if (this.array[this.counter] != OBJECT_END) {
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_EXPECT, charToString(OBJECT_END), lineNumber);
      }
      objectBegin--;
      skipNextSpaces();
      attributes();
   }

   ///   ///   ///   ///   ///   ///   ///   ///
   //локальные
   private String checkValue() {
      try {
         if (this.stringLength == 0) {
            return NULLSTRING;
         }
         return new String(this.array, this.stringBegin, this.stringLength, "UTF-8");
      } catch (UnsupportedEncodingException unexp) {
         return NULLSTRING;
      }
   }

   /**
    * Yields "null" so the caller stores no item for this type.
    */
   private String nullValue() {
      return NULLSTRING;
   }

   /**
    * stringValue, opaqueValue and displayStringValue read the same length-prefixed form; only the
    * item type differs.
    */
   private String stringValue() throws StatusItemFormatException {
      getString();
      return checkValue();
   }

   private String opaqueValue() throws StatusItemFormatException {
      getString();
      return checkValue();
   }

   private String displayStringValue() throws StatusItemFormatException {
      getString();
      return checkValue();
   }

   private String oidValue() throws StatusItemFormatException {
      id();
      return checkValue();
   }

   /**
    * The four numeric types share one scanner for an optional sign and digits; the text is kept as
    * written.
    */
   private String intValue() throws StatusItemFormatException {
      getNumberString();
      return checkValue();

   }

   private String counterValue() throws StatusItemFormatException {
      getNumberString();
      return checkValue();

   }

   private String gaugeValue() throws StatusItemFormatException {
      getNumberString();
      return checkValue();

   }

   private String timeTicksValue() throws StatusItemFormatException {
      getNumberString();
      return checkValue();

   }

   private String ipAddressValue() throws StatusItemFormatException {
      ip();
      return checkValue();
   }

   /**
    * Maps the three type letters to a StatusItem type. An 'i' followed by a type's first two
    * letters sets onI, e.g. "ist" gives STRING with onI and "str" gives STRING without. The
    * exceptions are "int" and "ipa", giving INT and IPADDRESS without onI, and "inu", giving NULL
    * with onI. Other first letters need only two matching letters; anything unmatched raises
    * INVALID_SNMPTYPE.
    */
   private int getSnmpType() throws StatusItemFormatException {
      // Cleared first so the flag from the previous type does not carry over.
      onI = false;
      if (typeArray[0] == 'i') {
         if (typeArray[1] == 'n') {
            if (typeArray[2] == 'u') {
               onI = true;
               return StatusItem.NULL;
            } else if (typeArray[2] == 't') {
               return StatusItem.INT;
            }

            parseType = SYNTAX_ERROR;
            throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INVALID_SNMPTYPE, lineNumber);
         } else if (typeArray[1] == 'i') {
            if (typeArray[2] == 'n') {
               onI = true;
               return StatusItem.INT;
            } else if (typeArray[2] == 'p') {
               onI = true;
               return StatusItem.IPADDRESS;
            }
            parseType = SYNTAX_ERROR;
            throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INVALID_SNMPTYPE, lineNumber);
         } else if (typeArray[1] == 'o') {
            if (typeArray[2] == 'p') {
               onI = true;
               return StatusItem.OPAGUE;
            } else if (typeArray[2] == 'i') {
               onI = true;
               return StatusItem.OID;
            }
            parseType = SYNTAX_ERROR;
            throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INVALID_SNMPTYPE, lineNumber);
         } else if (typeArray[1] == 's' && typeArray[2] == 't') {
            onI = true;
            return StatusItem.STRING;
         } else if (typeArray[1] == 'd' && typeArray[2] == 'i') {
            onI = true;
            return StatusItem.DISPLAY_STRING;
         } else if (typeArray[1] == 'c' && typeArray[2] == 'o') {
            onI = true;
            return StatusItem.COUNTER;
         } else if (typeArray[1] == 'g' && typeArray[2] == 'a') {
            onI = true;
            return StatusItem.GAUGE;
         } else if (typeArray[1] == 't' && typeArray[2] == 'i') {
            onI = true;
            return StatusItem.TIMETICKS;
         } else if (typeArray[1] == 'p' && typeArray[2] == 'a') {
            return StatusItem.IPADDRESS;
         }
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INVALID_SNMPTYPE, lineNumber);
      } else if (typeArray[0] == 'o') {
         if (typeArray[1] == 'p') {
            return StatusItem.OPAGUE;
         } else if (typeArray[1] == 'i') {
            return StatusItem.OID;
         }
         parseType = SYNTAX_ERROR;
         throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INVALID_SNMPTYPE, lineNumber);
      } else if (typeArray[0] == 'n' && typeArray[1] == 'u') {
         return StatusItem.NULL;
      } else if (typeArray[0] == 's' && typeArray[1] == 't') {
         return StatusItem.STRING;
      } else if (typeArray[0] == 'd' && typeArray[1] == 'i') {
         return StatusItem.DISPLAY_STRING;
      } else if (typeArray[0] == 'c' && typeArray[1] == 'o') {
         return StatusItem.COUNTER;
      } else if (typeArray[0] == 'g' && typeArray[1] == 'a') {
         return StatusItem.GAUGE;
      } else if (typeArray[0] == 't' && typeArray[1] == 'i') {
         return StatusItem.TIMETICKS;
      }
      parseType = SYNTAX_ERROR;
      throw new StatusItemFormatException(StatusItemFormatException.EXCEPTION_TYPE_INVALID_SNMPTYPE, lineNumber);
   }

   /**
    * Skips an optional "(...)" after a value up to the first ')', leaving the cursor on the next
    * non-blank.
    */
   private void attributes() throws StatusItemFormatException {
      skipSpaces();
      if (array[this.counter] == LEFT_PARENT) {
         read();
         while (array[this.counter] != RIGHT_PARENT) {
            read();
         }
         skipNextSpaces();
      }
   }

   ///   ///   ///   ///   ///   ///   ///   ///
   //маленькие
   private String charToString(byte b) {
      char[] c = new char[1];
      c[0] = (char) b;
      return new String(c);
   }

   /**
    * These predicates test the byte under the cursor; isInRange bounds are inclusive.
    */
   private boolean isIpSeparator() {
      return this.array[this.counter] == DOT || this.array[this.counter] == COLON;
   }

   private boolean isDigit() {
      return isInRange(ZERO_CHAR, NINE_CHAR);
   }

   private boolean isHex() {
      return isDigit() || isInRange(HEX_10_LOWER, HEX_15_LOWER) || isInRange(HEX_10_UPPER, HEX_15_UPPER);
   }

   private boolean isInRange(byte oneByte, byte secondByte) {
      return this.array[this.counter] >= oneByte && this.array[this.counter] <= secondByte;
   }
   
}
