/*
 * Formats trace calls as indented plain-text lines and hands each finished line to the inherited
 * write method. Every output line starts with the prefix from getInfo, which adds the optional
 * date, time, millisecond count and thread details switched on by updateSettings, then two spaces
 * per nesting level. Nesting is tracked in the shared currentLevel counter: begin_method,
 * begin_block and next_level raise it, and the matching end calls and prev_level lower it without
 * going below zero. Collection and array dumps raise it only while their element lines are
 * written. Every tracing call returns without output or level change while the trace flag is
 * false.
 */
package com.telteno.shaded.common.jtrace.writer;

import com.telteno.shaded.common.jtrace.JTraceConnector;
import com.telteno.shaded.common.jtrace.JTraceWriter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/** Trace writer that formats trace output as plain text. */
public class JTraceFileWriter
    extends JTraceWriter
    implements WriterPropertyNames, FormatConstants {

    /**
     * Static and shared by all writers, so getDate formats it only while synchronized on it, since
     * a SimpleDateFormat keeps mutable state while formatting. The pattern gives year, month and
     * day separated by dots.
     */
    private static SimpleDateFormat dateYearFormat =
        new SimpleDateFormat("yyyy.MM.dd"); // NOTRANS
    /**
     * The hh field is the 12-hour hour (01 to 12), and the pattern has no AM/PM marker. getTime
     * locks it the same way as the date format.
     */
    private static SimpleDateFormat dateTimeFormat =
        new SimpleDateFormat("hh:mm:ss"); // NOTRANS

    /**
     * Nesting depth shared by all trace calls on this writer, which getInfo turns into
     * indentation. It is never lowered below zero, but it can grow past maxLevel.
     */
    protected int currentLevel = 0;
    /**
     * Caps the indentation only: deeper levels are still counted but print no more than maxLevel
     * times two spaces. updateSettings replaces it only when the maxLevel setting parses as an
     * int.
     */
    protected int maxLevel = 10;
    /**
     * Prefix switches read by getInfo and listed by getHeader; they all start off and change only
     * through updateSettings.
     */
    protected boolean date = false;
    protected boolean time = false;
    /** 0 = off, 1 = milliseconds only, 2 = full timestamp. */
    protected int tickcount = 0;
    protected boolean threadID = false;
    protected boolean threadName = false;
    protected boolean threadPriority = false;

    public JTraceFileWriter(JTraceConnector connector, String logicalName, int logNumber, boolean trace) {
        super(connector, logicalName, logNumber, trace);
    }

    /**    <p>Gets the boolean value from the given String.
     *	    @param value the string
     *	    @return  <code>true</code> if the value equals to "on";
     *          <code>false</code> otherwise
     */
    private boolean getBooleanValue(String value) {
        // Only the exact, case-sensitive string "on" counts as true; null, "off" and "ON" all give
        // false.
        if (value != null && value.equals(ON)) {
            return true;
        } else {
            return false;
        }
    }

    /** @see com.telteno.shaded.common.jtrace.JTraceWriter#updateSettings(boolean, java.util.HashMap)
     */
    @Override
    public void updateSettings(boolean traceOn, HashMap settings) {
        // The trace flag is applied before the settings loop, so it changes even when the map is
        // empty.
        trace = traceOn;

        // Only keys present in the map are touched: a setting that is not given keeps its previous
        // value, and unknown keys are ignored.
        Iterator keysIterator = settings.keySet().iterator();
        String key;

        while (keysIterator.hasNext()) {
            key = (String) keysIterator.next();
            if (key.equals(DATE_TIME_NAME)) {
                date = getBooleanValue((String) settings.get(key));
            } else if (key.equals(TIME_NAME)) {
                time = getBooleanValue((String) settings.get(key));
            } else if (key.equals(TICKCOUNT_NAME)) {
                // Three-way value: "on" selects milliseconds within the second (tickcount 1),
                // "full" selects whole epoch milliseconds (2), and anything else turns the count
                // off.
                String value = (String) settings.get(key);
                if (value.equals(ON)) {
                    tickcount = 1;
                } else if (value.equals(FULL)) {
                    tickcount = 2;
                } else {
                    tickcount = 0;
                }
            } else if (key.equals(THREAD_ID_NAME)) {
                threadID = getBooleanValue((String) settings.get(key));
            } else if (key.equals(THREAD_NAME_NAME)) {
                threadName = getBooleanValue((String) settings.get(key));
            } else if (key.equals(THREAD_PRIORITY_NAME)) {
                threadPriority = getBooleanValue((String) settings.get(key));
            } else if (key.equals(MAXLEVEL_NAME)) {
                // A value that is not a plain integer is swallowed, and the previous maxLevel
                // stays in force.
                try {
                    maxLevel = Integer.parseInt((String) settings.get(key));
                } catch (NumberFormatException ex) {
                }
            }
        }

        // Runs after all settings are applied, so turning tracing off still records the new prefix
        // options before the connector is closed.
        if (trace == false) {
            // close connector when tracing is turned off
            connector.close();
        }
    }

    @Override
    public void trace_var(Object variableName, Object variableValue) {
        // Both parts are rendered by string concatenation, so a null name or value prints as null.
        if (trace) {
            write(getInfo() + variableName + " = " + variableValue + "\n"); // NOTRANS
        }
    }

    @Override
    public void trace_var(Object variableName, Collection variableValue) {
        if (trace) {
            if (variableValue != null) {
                // The header line shows the collection's own toString and its size; for example, a
                // list [a, b] named items gives "items = [a, b] size = 2".
                write(
                    getInfo()
                        + variableName
                        + " = "
                        + variableValue
                        + " "
                        + "size"
                        + " = "
                        + variableValue.size()
                        + "\n"); // NOTRANS
                int index = 0;
                // Raised so the element lines, such as "0 : a" and "1 : b", indent one level under
                // the header, then lowered again with the same never-below-zero guard used
                // elsewhere.
                currentLevel++;
                for (Iterator iter = variableValue.iterator(); iter.hasNext();) {
                    write(getInfo() + index++ + " : " + iter.next() + "\n"); // NOTRANS
                }
                if (currentLevel > 0) {
                    currentLevel--;
                }
            } else
                write(getInfo() + variableName + " = " + variableValue + "\n"); // NOTRANS
        }
    }

    @Override
    public void trace_var(Object variableName, Map variableValue) {
        if (trace) {
            if (variableValue != null) {
                write(
                    getInfo()
                        + variableName
                        + " = "
                        + variableValue
                        + " "
                        + "size"
                        + " = "
                        + variableValue.size()
                        + "\n"); // NOTRANS
                int index = 0;
                currentLevel++;
                // Each entry is written as key = value, in the map's own key order and one level
                // deeper than the header, which has the same form as the collection header.
                for (Iterator iter = variableValue.keySet().iterator();
                    iter.hasNext();
                    ) {
                    // Each value is looked up by key rather than taken from an entry, so the
                    // printed value is whatever get returns for that key.
                    Object key = iter.next();
                    write(
                        getInfo() + key + " = " + variableValue.get(key) + "\n"); // NOTRANS
                }
                if (currentLevel > 0) {
                    currentLevel--;
                }
            } else
                write(getInfo() + variableName + " = " + variableValue + "\n"); // NOTRANS
        }
    }

    @Override
    public void trace_var(Object variableName, boolean[] array) {
        if (trace) {
            // The header prints the array reference itself, its identity string such as [Z@
            // followed by a hex hash, not its contents; a null array prints null and writes no
            // element lines.
            write(getInfo() + variableName + " = " + array + "\n"); // NOTRANS
            if (array != null) {
                currentLevel++;
                for (int i = 0; i < array.length; i++) {
                    write(getInfo() + i + " : " + array[i] + "\n"); // NOTRANS
                }
                if (currentLevel > 0) {
                    currentLevel--;
                }
            }
        }
    }

    @Override
    public void trace_var(Object variableName, byte[] array) {
        if (trace) {
            write(getInfo() + variableName + " = " + array + "\n"); // NOTRANS
            if (array != null) {
                currentLevel++;
                for (int i = 0; i < array.length; i++) {
                    write(getInfo() + i + " : " + array[i] + "\n"); // NOTRANS
                }
                if (currentLevel > 0) {
                    currentLevel--;
                }
            }
        }
    }

    @Override
    public void trace_var(Object variableName, short[] array) {
        if (trace) {
            write(getInfo() + variableName + " = " + array + "\n"); // NOTRANS
            if (array != null) {
                currentLevel++;
                for (int i = 0; i < array.length; i++) {
                    write(getInfo() + i + " : " + array[i] + "\n"); // NOTRANS
                }
                if (currentLevel > 0) {
                    currentLevel--;
                }
            }
        }
    }

    @Override
    public void trace_var(Object variableName, int[] array) {
        if (trace) {
            // Same layout as the other array overloads: a header with the reference, then one "i :
            // value" line per element one level deeper.
            write(getInfo() + variableName + " = " + array + "\n"); // NOTRANS
            if (array != null) {
                currentLevel++;
                for (int i = 0; i < array.length; i++) {
                    write(getInfo() + i + " : " + array[i] + "\n"); // NOTRANS
                }
                if (currentLevel > 0) {
                    currentLevel--;
                }
            }
        }
    }

    @Override
    public void trace_var(Object variableName, long[] array) {
        if (trace) {
            write(getInfo() + variableName + " = " + array + "\n"); // NOTRANS
            if (array != null) {
                currentLevel++;
                for (int i = 0; i < array.length; i++) {
                    write(getInfo() + i + " : " + array[i] + "\n"); // NOTRANS
                }
                if (currentLevel > 0) {
                    currentLevel--;
                }
            }
        }
    }

    @Override
    public void trace_var(Object variableName, float[] array) {
        if (trace) {
            write(getInfo() + variableName + " = " + array + "\n"); // NOTRANS
            if (array != null) {
                currentLevel++;
                for (int i = 0; i < array.length; i++) {
                    write(getInfo() + i + " : " + array[i] + "\n"); // NOTRANS
                }
                if (currentLevel > 0) {
                    currentLevel--;
                }
            }
        }
    }

    @Override
    public void trace_var(Object variableName, double[] array) {
        if (trace) {
            write(getInfo() + variableName + " = " + array + "\n"); // NOTRANS
            if (array != null) {
                currentLevel++;
                for (int i = 0; i < array.length; i++) {
                    write(getInfo() + i + " : " + array[i] + "\n"); // NOTRANS
                }
                if (currentLevel > 0) {
                    currentLevel--;
                }
            }
        }
    }

    @Override
    public void trace_var(Object variableName, Object[] array) {
        if (trace) {
            // Elements print by concatenation, so a nested array shows only its identity string
            // and a null element prints null.
            write(getInfo() + variableName + " = " + array + "\n"); // NOTRANS
            if (array != null) {
                currentLevel++;
                for (int i = 0; i < array.length; i++) {
                    write(getInfo() + i + " : " + array[i] + "\n"); // NOTRANS
                }
                if (currentLevel > 0) {
                    currentLevel--;
                }
            }
        }
    }

    @Override
    public void begin_method(String methodName) {
        if (trace) {
            write(
                getInfo()
                    + "{ "
                    + methodName
                    + "()"
                    + "\n"); // NOTRANS
            // The level is raised after the line is written, so the opening brace sits at the
            // caller's depth and everything traced until end_method is indented beneath it.
            currentLevel++;
        }
    }

    @Override
    public void begin_method(String methodName, Object value) {
        if (trace) {
            // The single argument goes inside parentheses; for example, name load and value 5 give
            // "{ load (5)".
            write(
                getInfo()
                    + "{ "
                    + methodName
                    + " ("
                    + value
                    + ")"
                    + "\n"); // NOTRANS
            currentLevel++;
        }
    }

    @Override
    public void begin_method(String methodName, Object[] values) {
        if (trace) {
            StringBuffer sb = new StringBuffer();
            // Joins the values with ", " and no trailing separator; a null or empty array gives
            // empty parentheses. For name f and values {1, "x"} the line is "{ f (1, x)".
            if (values != null && values.length > 0) {
                for (int i = 0; i < values.length - 1; i++) {
                    sb.append(values[i] + ", "); // NOTRANS
                }
                sb.append(values[values.length - 1]);
            }

            write(
                getInfo()
                    + "{ "
                    + methodName
                    + " ("
                    + sb
                    + ")"
                    + "\n"); // NOTRANS
            currentLevel++;
        }
    }

    @Override
    public void end_method() {
        if (trace) {
            // Lowered before writing so the closing brace lines up with its begin_method line;
            // extra end calls leave the level at zero instead of making it negative.
            if (currentLevel > 0) {
                currentLevel--;
            }
            write(getInfo() + "}" + "\n"); // NOTRANS
        }
    }

    @Override
    public void end_method(Object result) {
        if (trace) {
            if (currentLevel > 0) {
                currentLevel--;
            }
            // The closing line carries the result, for example "} = 42".
            write(getInfo() + "}" + " = " + result + "\n"); // NOTRANS
        }
    }

    @Override
    public void begin_block() {
        if (trace) {
            // Same bracket pattern as begin_method but with no name; end_block restores the level.
            write(
                getInfo()
                    + "{ "
                    + "\n"); // NOTRANS
            currentLevel++;
        }
    }

    @Override
    public void begin_block(Object value) {
        if (trace) {
            // The label is printed before a colon; for example, value loop gives "{ loop : ".
            write(
                getInfo()
                    + "{ "
                    + value
                    + " : "
                    + "\n"); // NOTRANS
            currentLevel++;
        }

    }

    /** Writes the values as name/value pairs: even indexes are names, odd indexes values. */
    @Override
    public void begin_block(Object[] values) {
        if (trace) {
            StringBuffer output = new StringBuffer();
            output.append("{ ");

            // The array needs at least two elements, because the last pair is read at valCount - 2
            // and valCount - 1 outside the loop.
            int valCount = values.length;

            // Every pair except the last gets a trailing ", ", so {a, 1, b, 2} gives "{ a = 1, b =
            // 2". The loop calls toString directly, so the elements it reads must be non-null.
            for (int i = 0; i < valCount - 2; i += 2) {
                output.append(
                    values[i].toString()
                        + " = "
                        + values[i + 1].toString()
                        + ", "); // NOTRANS
            }

            output.append(
                values[valCount - 2] + " = " + values[valCount - 1]);

            write(getInfo() + output.toString() + "\n");

            currentLevel++;
        }
    }

    @Override
    public void end_block() {
        if (trace) {
            // Mirrors end_method: the level is lowered first so the brace aligns with its
            // begin_block line.
            if (currentLevel > 0) {
                currentLevel--;
            }
            write(getInfo() + "}" + "\n"); // NOTRANS
        }
    }

    @Override
    public void end_block(Object value) {
        if (trace) {
            if (currentLevel > 0) {
                currentLevel--;
            }
            write(
                getInfo()
                    + "}"
                    + " : "
                    + value
                    + "\n"); // NOTRANS
        }
    }

    @Override
    public void next_level() {
        if (trace) {
            // Adds one indentation level without writing a line; prev_level takes it away again.
            currentLevel++;
        }
    }

    @Override
    public void prev_level() {
        // Never lowers the level below zero, so extra calls leave it at zero.
        if (trace && currentLevel > 0) {
            currentLevel--;
        }
    }

    @Override
    public void trace(Object value) {
        if (trace) {
            write(getInfo() + value + "\n"); // NOTRANS
        }
    }

    @Override
    public void trace(String value) {
        if (trace) {
            write(getInfo() + value + "\n"); // NOTRANS
        }
    }

    /** Writes the stack trace of the throwable, one line per trace entry. */
    @Override
    public void trace(Throwable t) {
        if (trace) {
            // Captures the printStackTrace output in memory so that each line gets its own prefix
            // and the current indentation.
            OutputStream os = new ByteArrayOutputStream();
            t.printStackTrace(new PrintStream(os));
            // StringTokenizer skips empty tokens, so blank lines in the trace are dropped; each
            // remaining line is written with a fresh newline.
            StringTokenizer stringTokenizer =
                new StringTokenizer(os.toString(), "\n");
            while (stringTokenizer.hasMoreTokens()) {
                String token = stringTokenizer.nextToken();
                write(getInfo() + token + "\n"); // NOTRANS
            }
        }
    }

    @Override
    public void trace(Collection value) {
        if (trace) {
            if (value == null) {
                write(getInfo() + "null"); // NOTRANS
            } else {
                // Only the elements are written, one per line at the current level, with no
                // header, index or level change; an empty collection writes nothing.
                for (Iterator iter = value.iterator(); iter.hasNext();) {
                    write(getInfo() + iter.next() + "\n"); // NOTRANS
                }
            }
        }
    }

    @Override
    public void trace(Map value) {
        if (trace) {
            if (value == null) {
                write(getInfo() + "null"); // NOTRANS
            } else {

                // Only the map's values are written; the keys are not printed.
                Collection values = value.values();
                if (values != null) {
                    for (Iterator iter = values.iterator();
                        iter.hasNext();
                        ) {
                        write(getInfo() + iter.next() + "\n"); // NOTRANS
                    }
                }
            }
        }
    }

    @Override
    public void trace(boolean[] value) {
        if (trace) {
            if (value == null) {
                write(getInfo() + "null"); // NOTRANS
            } else {
                for (int i = 0; i < value.length; i++) {
                    // Each element goes through trace_element and gives lines such as "[0] :
                    // true"; the String overload is chosen because the argument is a String.
                    trace_element(i, new Boolean(value[i]).toString());
                }
            }
        }
    }

    @Override
    public void trace(byte[] value) {
        if (trace) {
            if (value == null) {
                write(getInfo() + "null"); // NOTRANS
            } else {
                for (int i = 0; i < value.length; i++) {
                    trace_element(i, Byte.toString(value[i]));
                }
            }
        }
    }

    @Override
    public void trace(short[] value) {
        if (trace) {
            if (value == null) {
                write(getInfo() + "null"); // NOTRANS
            } else {
                for (int i = 0; i < value.length; i++) {
                    trace_element(i, Short.toString(value[i]));
                }
            }
        }
    }

    @Override
    public void trace(int[] value) {
        if (trace) {
            if (value == null) {
                write(getInfo() + "null"); // NOTRANS
            } else {
                for (int i = 0; i < value.length; i++) {
                    trace_element(i, Integer.toString(value[i]));
                }
            }
        }
    }

    @Override
    public void trace(long[] value) {
        if (trace) {
            if (value == null) {
                write(getInfo() + "null"); // NOTRANS
            } else {
                for (int i = 0; i < value.length; i++) {
                    trace_element(i, Long.toString(value[i]));
                }
            }
        }
    }

    @Override
    public void trace(float[] value) {
        if (trace) {
            if (value == null) {
                write(getInfo() + "null"); // NOTRANS
            } else {
                for (int i = 0; i < value.length; i++) {
                    trace_element(i, Float.toString(value[i]));
                }
            }
        }
    }

    @Override
    public void trace(double[] value) {
        if (trace) {
            if (value == null) {
                write(getInfo() + "null"); // NOTRANS
            } else {
                for (int i = 0; i < value.length; i++) {
                    trace_element(i, Double.toString(value[i]));
                }
            }
        }
    }

    @Override
    public void trace(Object[] value) {
        if (trace) {
            if (value == null) {
                write(getInfo() + "null"); // NOTRANS
            } else {
                for (int i = 0; i < value.length; i++) {
                    // Here the Object overload of trace_element is chosen, so a null element
                    // prints as null.
                    trace_element(i, value[i]);
                }
            }
        }
    }

    /** Writes one indexed element line. */
    protected void trace_element(int index, String value) {
        // Checks trace again so it can also be called directly; each line has the form "[index] :
        // value".
        if (trace) {
            write(
                getInfo()
                    + "["
                    + index
                    + "]"
                    + " : "
                    + value
                    + "\n"); // NOTRANS
        }
    }

    /** Writes one indexed element line. */
    public void trace_element(int index, Object value) {
        // Counterpart for any object that writes the same line as the String version.
        if (trace) {
            write(
                getInfo()
                    + "["
                    + index
                    + "]"
                    + " : "
                    + value
                    + "\n"); // NOTRANS
        }
    }

    /** Closes the writer when it is finalized. */
    @Override
    protected void finalize() {
        // Runs only if and when the garbage collector finalizes the writer, so it cannot be relied
        // on for timely closing.
        close();
    }

    /** Builds the line prefix: date, time, tick count, thread info and indentation. */
    protected String getInfo() {
        StringBuffer res = new StringBuffer();

        // Fields appear in a fixed order (date, time, tick count, thread id, name, priority), each
        // followed by one space, and then the indentation.
        if (date) {
            res.append(getDate() + " ");
        }
        if (time) {
            res.append(getTime() + " ");
        }

        if (tickcount == 2) {
            res.append(Long.toString(System.currentTimeMillis()) + " "); // NOTRANS
        } else if (tickcount == 1) {
            // Milliseconds within the current second, left-padded to three digits so the column
            // keeps its width: 7 becomes 007 and 45 becomes 045.
            String msString =
                Long.toString(System.currentTimeMillis() % 1000);
            if (msString.length() == 2) {
                msString = "0" + msString; // NOTRANS
            } else if (msString.length() == 1) {
                msString = "00" + msString; // NOTRANS
            }

            res.append(msString + " ");
        }

        if (threadID) {

            if (Thread.currentThread() != null) {
                // The thread's hash code is written in hex. The int is widened to long first, so a
                // negative hash prints as 16 hex digits with leading f's.
                String currentThreadHashCode = Long.toHexString(Thread.currentThread().hashCode());
                StringBuffer newThreadHashCode = new StringBuffer();
                // pad the hash code to at least six hex digits
                if(currentThreadHashCode.length() < 6) {
                	for(int i=currentThreadHashCode.length(); i<6; i++) {
                		newThreadHashCode.append("0");
                	}
                }
                // Values of six or more digits are appended unchanged, while shorter ones get
                // leading zeros; for example, a3f becomes 000a3f.
                newThreadHashCode.append(currentThreadHashCode);
                res.append(newThreadHashCode.toString() + " ");
            } else {
                res.append("000000 "); // NOTRANS
            }
        }

        if (threadName) {
            if (Thread.currentThread() != null) {
                res.append(Thread.currentThread().getName() + " ");
            } else {
                res.append("null "); // NOTRANS
            }
        }

        if (threadPriority) {
            if (Thread.currentThread() != null) {
                res.append(Thread.currentThread().getPriority() + " ");
            } else {
                res.append("unknown "); // NOTRANS
            }
        }

        // Writes two spaces per level, stopping at maxLevel: currentLevel 3 gives six spaces, and
        // currentLevel 12 with maxLevel 10 gives twenty.
        for (int i = 0; i < currentLevel && i < maxLevel; i++) {
            res.append("  ");
        }

        return res.toString();
    }

    /** Create header.
     * @see com.telteno.shaded.common.jtrace.JTraceWriter#getHeader
     */
    @Override
    protected String getHeader() {
        StringBuffer res = new StringBuffer();

        // The first header line always carries date and time, whatever the date and time flags
        // say, followed by logicalName, an underscore and logNumber.
        res.append(
            getDate()
                + " "
                + getTime()
                + " "
                + logicalName
                + "_"
                + logNumber // NOTRANS
                + "\n");

        // The second line names each enabled prefix field in the order getInfo writes them, for
        // example "date tickcount " when only those two are on.
        if (date) {
            res.append("date ");
        }
        if (time) {
            res.append("time ");
        }
        if (tickcount > 0) {
            res.append("tickcount ");
        }

        if (threadID) {
            res.append("threadID ");
        }

        if (threadName) {
            res.append("threadName ");
        }

        if (threadPriority) {
            res.append("threadPriority ");
        }

        res.append("\n");
        return res.toString();
    }

    /**
     * Package-private so the HTML writer in this package can reuse it.
     */
    String getDate() {
        // Both formats are static and shared by every writer, so each one is used only while
        // holding its monitor.
        synchronized (dateYearFormat) {
            return dateYearFormat.format(new Date());
        }
    }

    String getTime() {
        synchronized (dateTimeFormat) {
            return dateTimeFormat.format(new Date());
        }
    }

}
