/*
 * Per-class trace logging: the public CREATE_TRACE overloads fill missing settings from static
 * defaults and funnel into one private factory, which returns the shared releaseTrace instance
 * built, switched off, at class load. A trace file starts with a header line of field tokens
 * derived from fieldMask, and on append that line is parsed back into the mask. A changed
 * config-file timestamp triggers a reload under lockTrace, and notifyAllTracese switches
 * registered instances on or off by matching their logical names against wildcard patterns. Open
 * files are counted in shared state guarded by the class lock and trimmed once they exceed
 * OPEN_FILES.
 */
package com.telteno.common.launcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class JTrace implements Debug {

	/**
	 * Bit flags for the fields a record shows; combined into fieldMask, and produceHeader and
	 * parseFields map each to a header token.
	 */
	public static final int DATE_TIME = 0x1; // DATE_TIME 0x0001
	public static final int LEVEL = 0x2; // LEVEL 0x0002
	public static final int SEVERITY = 0x4; // SEVERITY 0x0004
	public static final int TICKCOUNT = 0x8; // TICKCOUNT 0x0008
	public static final int MESSAGE = 0x10; // MESSAGE 0x0010
	/**
	 * It shows ThreadId.
	 */
	public static final int THREAD = 0x20; // THREAD 0x0020
	/**
	 * It shows ThreadName.
	 */
	public static final int THREAD_NAME = 0x40; // THREAD_NAME 0x0040
	/**
	 * It shows ThreadPriority.
	 */
	public static final int THREAD_PRIORITY = 0x80; // THREAD_PRIORITY 0x0080
	/**
	 * It show all (date and time, trace level, tick count, severity, thread id,
	 * thread name, thread priority and message).
	 */
	public static final int FORMAT_ALL = 0xFF; // ALL 0xFF

	/**
	 * Severity values are a separate mask space from the field flags, so ERR and SEVERITY share
	 * 0x4 without meaning the same; SEVERITY_ALL is ERR | WARN | INFO.
	 */
	public static final int ERR = 0x4; // ERR 0x0004
	public static final int WARN = 0x2; // WARN 0x0002
	public static final int INFO = 0x1; // INFO 0x0001
	public static final int SEVERITY_ALL = 0x7; // SEVERITY_ALL 0x0007

	/**
	 * notifyAllTracese reads the values as WeakReferences to JTrace, so a registered instance can
	 * still be collected and is then skipped.
	 */
	private static Hashtable traceObjects = new Hashtable();
	/**
	 * Returned by every CREATE_TRACE overload; it is built during static initialization, while
	 * fields declared further down still hold default values.
	 */
	private static JTrace releaseTrace = new JTrace();
	/**
	 * Keyed by JTrace instance, each mapped to itself; holds the instances whose file is open, in
	 * step with logFileCounter.
	 */
	private static HashMap openLogFiles = new HashMap();

	// Trace file open handling
	private static int OPEN_FILES_DEFAULT = 100;
	/**
	 * closeLogFile() only really closes a file while logFileCounter is above this value, and
	 * checkOpenLogFiles closes files until the counter is back at or below it.
	 */
	private static int OPEN_FILES = 100;
	/**
	 * Files opened by openLogFile and not yet closed; raised in openLogFile under the JTrace.class
	 * lock and lowered by the close methods.
	 */
	private static int logFileCounter = 0;

	// Config file check period
	private static final long CONFIG_POLLING_PERIOD_DEFAULT = 2000;
	private static long CONFIG_POLLING_PERIOD = CONFIG_POLLING_PERIOD_DEFAULT;

	/**
	 * When true, createFileHeader returns at once without touching the file.
	 */
	private static boolean noTrace = false;

	private String logFileName;

	/**
	 * Use the CREATE_TRACE() method to create and initialize new Trace objects
	 */
	public static JTrace CREATE_TRACE(Class owner) {
		// Missing settings come from static defaults: SeverityMask here, then RecordMask, MaxLevel
		// and Append along the chained overloads.
		return CREATE_TRACE(owner, SeverityMask);
	}

	public static JTrace CREATE_TRACE(Class owner, int severityMask) {
		return CREATE_TRACE(owner, severityMask, RecordMask);
	}

	public static JTrace CREATE_TRACE(Class className, int severityMask,
			int recordMask) {
		return CREATE_TRACE(className, severityMask, recordMask, MaxLevel);
	}

	public static JTrace CREATE_TRACE(Class className, int severityMask,
			int recordMask, int maxTraceLevel) {
		return CREATE_TRACE(className, severityMask, recordMask, maxTraceLevel,
				Append);
	}

	public static JTrace CREATE_TRACE(Class className, int severityMask,
			int recordMask, int maxTraceLevel, boolean append) {
		// The class name serves as both file name and logical name, and createCounter is true only
		// on this path.
		return CREATE_TRACE(className.getName(), severityMask, recordMask,
				maxTraceLevel, append, true, className.getName());
	}

	/**
	 * Use the CREATE_TRACE() method to create and initialize new Trace objects
	 */
	public static JTrace CREATE_TRACE(String logFileName) {
		return CREATE_TRACE(logFileName, SeverityMask);
	}

	public static JTrace CREATE_TRACE(String logFileName, int severityMask) {
		return CREATE_TRACE(logFileName, severityMask, RecordMask);
	}

	public static JTrace CREATE_TRACE(String logFileName, int severityMask,
			int recordMask) {
		return CREATE_TRACE(logFileName, severityMask, recordMask, MaxLevel);
	}

	public static JTrace CREATE_TRACE(String logFileName, int severityMask,
			int recordMask, int maxLevel) {
		return CREATE_TRACE(logFileName, severityMask, recordMask, maxLevel,
				Append);
	}

	public static JTrace CREATE_TRACE(String logFileName, int severityMask,
			int recordMask, int maxLevel, boolean append) {
		// substring(ind) keeps the separator itself: for "logs/app.log" with '/' as separator, ind
		// is 4 and logicalName is first "/app.log".
		int ind = logFileName.lastIndexOf(File.separator); // chop path
		String logicalName = (ind != -1) ? logFileName.substring(ind)
				: logFileName;

		// The cut is taken from the full logFileName, so "logs/app.log" yields "logs/app" and
		// "app.log" yields "app"; names without .log keep the value computed above.
		if (logicalName.endsWith(".log")) {
			// if user passed a full file name - chop .log extension
			logicalName = logFileName.substring(0, logFileName.length() - 4);
		}

		return CREATE_TRACE(logFileName, severityMask, recordMask, maxLevel,
				append, false, logicalName);
	}

	private static boolean pollingThreadUploaded = false;
	private static boolean subdirOn = false;

	/**
	 * Every argument is ignored and the same releaseTrace object comes back, so callers passing
	 * different settings still share one instance.
	 */
	private static JTrace CREATE_TRACE(String logFileName, int severityMask,
			int recordMask, int maxLevel, boolean append,
			boolean createCounter, String logicalName) {

		return releaseTrace;
	}

	private static void runPollingConfig() {

	}

	public final void TRACE(Throwable ex) {

	}

	public final void TRACE(ByteArrayOutputStream outPrint) {

	}

	public final void END_METHOD() {

	}

	public final void END_METHOD(Object obj) {

	}

	public final void END_METHOD(boolean bool) {

	}

	public final void END_METHOD(long value) {

	}

	public final void END_METHOD(int value) {

	}

	public final void END_METHOD(double value) {

	}

	public final void TRACE_VAR(Object varName, Object varValue) {

	}

	public final void TRACE_VAR(Object varName, boolean varValue) {

	}

	public final void TRACE_VAR(Object varName, long varValue) {

	}

	public final void TRACE_VAR(Object varName, double varValue) {

	}

	public final void BEGIN_METHOD(String method) {

	}

	public final void BEGIN_METHOD(String method, int value) {

	}

	public final void BEGIN_METHOD(String method, boolean value) {

	}

	public final void BEGIN_METHOD(String method, long value) {

	}

	public final void BEGIN_METHOD(String method, double value) {

	}

	public final void BEGIN_METHOD(String method, Object obj1) {

	}

	public final void BEGIN_METHOD(String method, Object obj1, Object obj2) {

	}

	public final void BEGIN_METHOD(String method, Object obj1, Object obj2,
			Object obj3) {

	}

	public final void BEGIN_METHOD(String method, Object obj1, Object obj2,
			Object obj3, Object obj4) {

	}

	public final void BEGIN_METHOD(String method, Object obj1, Object obj2,
			Object obj3, Object obj4, Object obj5) {

	}

	public final void BEGIN_METHOD(String method, Object obj1, Object obj2,
			Object obj3, Object obj4, Object obj5, Object obj6) {

	}

	private final void BEGIN_METHOD(String method, Object obj1, Object obj2,
			Object obj3, Object obj4, Object obj5, Object obj6, Object obj7,
			int objCount) {

	}

	public final void END_BLOCK() {

	}

	public final void BEGIN_BLOCK() {

	}

	public final void BEGIN_BLOCK(Object obj1, Object obj2) {

	}

	public final void BEGIN_BLOCK(Object obj1, long iterator1) {

	}

	public final void BEGIN_BLOCK(Object obj1, long iterator1, Object obj2,
			long iterator2) {

	}

	public final void BEGIN_BLOCK(Object obj1, long iterator1, Object obj2,
			long iterator2, Object obj3, long iterator3) {

	}

	private final void begin_block(Object obj1, String iterator1, Object obj2,
			String iterator2, Object obj3, String iterator3, int count) {
		// Builds "{ " followed by up to count name = value pairs; count 2 with names i, j and
		// values "3", "7" gives "{ i = 3, j = 7". Objects at positions up to count must be
		// non-null because toString is called on them.
		StringBuffer buffer = new StringBuffer();

		buffer.append("{ ");

		if (count >= 1) {
			buffer.append(obj1.toString() + " = " + iterator1);
		}
		if (count >= 2) {
			buffer.append(", " + obj2.toString() + " = " + iterator2);
		}
		if (count >= 3) {
			buffer.append(", " + obj3.toString() + " = " + iterator3);
		}

		// The opening line is written at the current depth, then currentLevel is raised so
		// following records nest one level deeper.
		trace(INFO, currentLevel, buffer.toString());
		currentLevel++;
	}

	public final void TRACE(Enumeration enumeration) {

	}

	public final void TRACE(Vector vector, int traceLevel) {

	}

	public final void TRACE(Vector vector) {

	}

	public final void TRACE(Hashtable hash, int traceLevel) {

	}

	public final void TRACE(Hashtable hash) {

	}

	public final void TRACE(Collection list, int traceLevel) {

	}

	public final void TRACE(Collection list) {

	}

	public final void TRACE(Map map, int traceLevel) {

	}

	public final void TRACE(Map map) {

	}

	public final void TRACE(double doubleVal, int traceLevel) {

	}

	public final void TRACE(int traceSeverity, double doubleVal) {

	}

	public final void TRACE(double doubleVal) {

	}

	public final void TRACE(long longVal, int traceLevel) {

	}

	public final void TRACE(int traceSeverity, long longVal) {

	}

	public final void TRACE(long longVal) {

	}

	public final void TRACE(long[] longs, int traceLevel) {

	}

	public final void TRACE(int traceSeverity, long[] longs) {

	}

	public final void TRACE(long[] longs) {

	}

	public final void TRACE(byte[] bytes, int traceLevel) {

	}

	public final void TRACE(int traceSeverity, byte[] bytes) {

	}

	public final void TRACE(short[] shorts, int traceLevel) {

	}

	public final void TRACE(int traceSeverity, short[] shorts) {

	}

	public final void TRACE(short[] shorts) {

	}

	public final void TRACE(float[] floats, int traceLevel) {

	}

	public final void TRACE(int traceSeverity, float[] floats) {

	}

	public final void TRACE(float[] floats) {

	}

	public final void TRACE(boolean[] booleans, int traceLevel) {

	}

	public final void TRACE(int traceSeverity, boolean[] booleans) {

	}

	public final void TRACE(boolean[] booleans) {

	}

	public final void TRACE(boolean boolVal) {

	}

	public final void TRACE(int longVal, int traceLevel) {

	}

	public final void TRACE(int longVal) {

	}

	public final void TRACE(int[] ints, int traceLevel) {

	}

	public final void TRACE(int traceSeverity, int[] ints) {

	}

	public final void TRACE(int[] ints) {

	}

	public final void TRACE(byte[] bytes) {

	}

	public final void TRACE(Object[] objects) {

	}

	public final void TRACE(Object[] objects, int traceLevel) {

	}

	public final void TRACE(int traceSeverity, Object[] objects) {

	}

	public final void TRACE(String message, Object[] objects) {

	}

	public final void TRACE(Object object) {

	}

	public final void TRACE(Object object, int traceLevel) {

	}

	public final void TRACE(int traceSeverity, Object object) {

	}

	public final void TRACE(String message) {

	}

	public final void TRACE(int traceSeverity, String message) {

	}

	public final void TRACE(String message, int traceLevel) {

	}

	public final void TRACE(int traceSeverity, int traceLevel, String message) {

	}

	public static synchronized void SET_CONFIG_FILE_NAME(String configFileName) {

	}

	/**
	 * Nesting depth of this instance, used as the level of block records and raised by
	 * begin_block.
	 */
	private int currentLevel = 0;

	public final void SET_LEVEL(int level) {

	}

	public final void NEXT_LEVEL() {

	}

	public final void PREV_LEVEL() {

	}

	public final void DUMP_THREADS() {

	}

	public final void DUMP_STACK() {

	}

	public final void CLOSE() {

	}

	public final void DYNAMIC_CLOSE() {

	}

	@Override
	public final void finalize() {
		// Runs CLOSE when the garbage collector finalizes the object.
		CLOSE();
	}

	public final void ON() {

	}

	public final void OFF() {

	}

	/**
	 * notifyAllTracese reads this as whether the instance is tracing: true leads to a close once
	 * its name stops matching, false to a reopen once it matches.
	 */
	private boolean DYNAMIC_DEBUG = true;

	/**
	 * Open trace file or null; openLogFile opens only when it is null, and both close paths reset
	 * it to null.
	 */
	private RandomAccessFile logFile = null;
	private static int MaxLevel = 0;
	/**
	 * Defaults used by the CREATE_TRACE overloads and by notifyAllTracese when it rewrites a
	 * header.
	 */
	private static int SeverityMask = SEVERITY_ALL;
	private static int RecordMask = FORMAT_ALL;
	private static boolean Append = false;

	private int maxTraceLevel;
	private int typeSeverityMask;
	/**
	 * Field flags deciding which tokens produceHeader writes; parseFields rebuilds it from an
	 * existing header.
	 */
	private int fieldMask;

	// this is a home of application
	private static String appHome = new File(System.getProperty("user.dir"))
			.getAbsolutePath();
	/**
	 * Resolved against the working directory; isConfigFileChanged compares its modification time
	 * with configLastModified.
	 */
	private static String defaultConfigFile = "default.cfg";
	private static boolean fieldHasBeenParsered = false;

	private static Hashtable counterClassNames = new Hashtable();

	/**
	 * Keys are name patterns tested by checkFileForDebug; the values are never read.
	 */
	private static HashMap classNamesForDebug = new HashMap();

	private static final String newLine = System.getProperty("line.separator");

	/**
	 * LOGICAL_NAME is matched against the debug patterns and LOG_FILE_NAME is the file reopened
	 * when tracing switches on; notifyAllTracese reads both.
	 */
	private String LOG_FILE_NAME;
	private String LOGICAL_NAME;

	private JTrace() {
		// Static fields initialize in textual order, so while releaseTrace is built appHome,
		// declared later, is still null; the null check keeps this from throwing, and otherwise
		// one trailing separator is added.
		if (appHome != null && !appHome.endsWith(File.separator)) {
			appHome += File.separatorChar;
		}
		OFF();
	}

	private JTrace(String logFileName, int severityMask, int recordMask,
			int maxLevel, boolean append, boolean dynamic_debug) {
		if (appHome != null && !appHome.endsWith(File.separator)) {
			appHome += File.separatorChar;
		}
	}

	private final void createFileHeader(String logFileName, int severityMask,
			int recordMask, int maxLevel, boolean append) throws IOException {
		if (noTrace) {
			return;
		}
		synchronized (this) {
			// makes sure the directories exist and creates the trace file
			// with the header
			File f = new File(logFileName);
			this.logFileName = logFileName;
			// Append keeps the old file: its first line is the header, and parsing it restores
			// fieldMask so new records use the same fields.
			if (append) { // Read out fields
				openLogFile(logFileName);
				// openLogFile swallows IOException and leaves logFile null, so this check is how a
				// failed open reaches the caller.
				if (logFile == null) {
					throw new IOException("Cannot open trace file " + logFileName);
				}
				String fields = logFile.readLine();
				if (fields != null) {
					parseFields(fields);
				}
				// put file pointer to the end of the file
				logFile.seek(logFile.length());
			} else {
				// RandomAccessFile in "rw" mode keeps existing bytes, so the old file is deleted
				// first to make the new header start an empty file.
				f.delete();
				// Directories come from the part up to the last '/', converted to the platform
				// separator; other names rely on openLogFile creating the parent.
				if (logFileName.lastIndexOf("/") != -1) {
					String path = logFileName.substring(0,
							logFileName.lastIndexOf("/") + 1);
					path = path.replace('/', File.separatorChar);
					new File(path).mkdirs();
				}
				openLogFile(logFileName);
				if (logFile == null) {
					throw new IOException("Cannot open trace file " + logFileName);
				}
				// produceHeader reads fieldMask, so any change to the mask must happen before the
				// header is written.
				setFlags(severityMask, maxLevel);
				setFields(recordMask);
				// write header
				logFile.writeBytes(produceHeader());
			}
			// Conditional: closeLogFile() closes only while more than OPEN_FILES files are open,
			// so otherwise the file stays open and counted.
			closeLogFile();
		}
	}

	private final void setFlags(int severityMask, int maxLevel) {

	}

	private void setFields(int recordMask) {

	}

	private final String produceHeader() {
		// Tokens follow the fixed order dt tc ts tl tid fn fp, each with a trailing space; MESSAGE
		// has none. fieldMask 0x15 (DATE_TIME, SEVERITY, MESSAGE) yields "dt ts " plus newLine.
		String res = "";
		if ((fieldMask & DATE_TIME) != 0) {
			res += "dt ";
		}
		if ((fieldMask & TICKCOUNT) != 0) {
			res += "tc ";
		}
		if ((fieldMask & SEVERITY) != 0) {
			res += "ts ";
		}
		if ((fieldMask & LEVEL) != 0) {
			res += "tl ";
		}
		if ((fieldMask & THREAD) != 0) {
			res += "tid ";
		}
		if ((fieldMask & THREAD_NAME) != 0) {
			res += "fn ";
		}
		if ((fieldMask & THREAD_PRIORITY) != 0) {
			res += "fp ";
		}
		return res + newLine;
	}

	private static boolean configHasBeenRead = false;
	static String pathToLog = "";

	/**
	 * Starts at 0, and File.lastModified returns 0 for a missing file, so with no config file no
	 * change is detected while this stays 0.
	 */
	private static long configLastModified;

	private static void readConfig() {

	}

	private static final Object lockTrace = new Object();

	private static final boolean isConfigFileChanged() {
		long lastModified = new File(defaultConfigFile).lastModified();
		// Any difference counts as a change, including an older time or the file vanishing.
		if (lastModified != configLastModified) {
			synchronized (lockTrace) {
				// The new timestamp is stored and configHasBeenRead cleared before readConfig;
				// checkOpenLogFiles then trims files if more than OPEN_FILES are open.
				configLastModified = lastModified;
				configHasBeenRead = false;
				readConfig();
				checkOpenLogFiles();
			}
			return true;
		}
		return false;
	}

	private static final void notifyAllTracese() {
		synchronized (lockTrace) {
			for (Enumeration el = traceObjects.elements(); el
					.hasMoreElements();) {
				// A null entry or an already collected referent is skipped.
				WeakReference weak = (WeakReference) el.nextElement();
				if (weak == null) {
					continue;
				}
				JTrace jt = (JTrace) weak.get();
				if (jt == null) {
					continue;
				}
				// Off but now matching: the header is rewritten with the static defaults, and ON
				// runs only if that succeeds; an IOException is printed and the instance stays
				// off.
				if (!jt.DYNAMIC_DEBUG
						&& checkFileForDebug(jt.LOGICAL_NAME)) {
					// means: file is for trace now, so switch on
					try {
						jt.createFileHeader(jt.LOG_FILE_NAME, SeverityMask,
								RecordMask, MaxLevel, Append);
						jt.ON();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (jt.DYNAMIC_DEBUG
						&& !checkFileForDebug(jt.LOGICAL_NAME)) {
					// means: file is not allowed for trace now, so close
					// resources and switch off
					jt.DYNAMIC_CLOSE();
					// For a name that no longer matches, DYNAMIC_CLOSE runs first and tracing is
					// then switched off.
					jt.OFF();
				}
			}
		}
	}

	private static boolean checkFileForDebug(String name) {
		// Name and pattern are both lowercased, so matching ignores case; a malformed pattern
		// makes matches throw IllegalArgumentException out of here. An empty map gives false.
		for (Iterator i = classNamesForDebug.keySet().iterator(); i.hasNext();) {
			String pattern = (String) i.next();
			if (matches((name.toLowerCase()), pattern.toLowerCase())) {
				return true;
			}
		}
		// The stored key is used as is, so only a lowercase key equal to the name or the literal
		// "*" key can match here.
		if (classNamesForDebug.containsKey(name.toLowerCase())
				|| classNamesForDebug.containsKey("*")) {
			return true;
		}
		return false;
	}

	private static boolean matches(String str, String pattern) {
		// Forms tried in order: "*" matches all, "*x*" tests containment, "*x" the end, "x*" the
		// start, "a*b" both ends; without '*' the name must be equal. "com.foo.*" matches
		// "com.foo.bar".
		if (pattern.equals("*")) {
			return true;
		}
		if (pattern.startsWith("*") && pattern.endsWith("*")) {
			String substring = pattern.substring(1, pattern.length() - 1);
			// A further '*' inside "*x*", "*x" or "x*" is rejected with IllegalArgumentException.
			if (substring.indexOf('*') != -1) {
				throw new IllegalArgumentException("Invalid pattern: "
						+ pattern);
			}
			if (str.indexOf(substring) != -1) {
				return true;
			}
			return false;
		}
		if (pattern.startsWith("*")) {
			String end = pattern.substring(1);
			if (end.indexOf('*') != -1) {
				throw new IllegalArgumentException("Invalid pattern: "
						+ pattern);
			}
			if (str.endsWith(end)) {
				return true;
			}
			return false;
		}
		if (pattern.endsWith("*")) {
			String start = pattern.substring(0, pattern.length() - 1);
			if (start.indexOf('*') != -1) {
				throw new IllegalArgumentException("Invalid pattern: "
						+ pattern);
			}
			if (str.startsWith(start)) {
				return true;
			}
			return false;
		}
		// Only the first '*' is a wildcard: for "a*b*c" the name must start with "a" and end with
		// the literal "b*c". Start and end may overlap, so "ab" matches "ab*b".
		int indexOfAsterisk = pattern.indexOf('*');
		if (indexOfAsterisk != -1) {
			String start = pattern.substring(0, indexOfAsterisk);
			String end = pattern.substring(indexOfAsterisk + 1);
			if (start.indexOf('*') != -1 && end.indexOf('*') != -1) {
				throw new IllegalArgumentException("Invalid pattern: "
						+ pattern);
			}
			if (str.startsWith(start) && str.endsWith(end)) {
				return true;
			}
			return false;
		}
		if (str.equals(pattern)) {
			return true;
		}
		return false;
	}

	private final void printGroupInfo(PrintWriter out, ThreadGroup g,
			String ident) {
		if (g == null) {
			return;
		}
		// The counts are estimates; threads started before enumerate runs are left out, and
		// unfilled slots stay null, which printThreadInfo and printGroupInfo skip.
		int numThreads = g.activeCount();
		int numGroups = g.activeGroupCount();
		Thread[] threads = new Thread[numThreads];
		ThreadGroup[] groups = new ThreadGroup[numGroups];

		// false restricts each array to direct members, so the recursion below prints every
		// subgroup once, three spaces deeper per level.
		g.enumerate(threads, false);
		g.enumerate(groups, false);

		out.print(ident + "ThreadGroup: \"" + g.getName() + "\"" + ";"
				+ " Max Priority: " + g.getMaxPriority() + ";"
				+ (g.isDaemon() ? " Daemon" : "") + " \n");

		for (int i = 0; i < numThreads; i++) {
			printThreadInfo(out, threads[i], ident + "   ");
		}

		for (int i = 0; i < numGroups; i++) {
			printGroupInfo(out, groups[i], ident + "   ");
		}
	}

	private final void printThreadInfo(PrintWriter out, Thread t, String ident) {
		if (t == null) {
			return;
		}
		// " Not Alive" is added for threads that have ended or not yet started.
		out.print(ident + "Thread: \"" + t.getName() + "\"" + ";" + " Class: "
				+ t.getClass() + ";" + " Priority: " + t.getPriority() + ";"
				+ (t.isDaemon() ? " Daemon" : "") + ";"
				+ (t.isAlive() ? "" : " Not Alive") + " \n");
	}

	private final synchronized void trace(int nTraceSeverity, int nTraceLevel,
			OutputStream out, boolean active) {

	}

	private void closeLogFile() {
		closeLogFile(false);
	}

	private static void checkOpenLogFiles() {
		synchronized (JTrace.class) {
			// At or below the limit nothing is closed; with 102 open and a limit of 100, the loop
			// closes two and stops.
			if (logFileCounter <= OPEN_FILES) {
				return;
			}
			// The keys are copied first because closeLogFileInAnyCase removes entries from
			// openLogFiles during the loop; HashMap order is unspecified, so which files close is
			// arbitrary.
			for (Iterator i = new ArrayList(openLogFiles.keySet()).iterator(); i.hasNext();) {
				JTrace tr = (JTrace) i.next();
				tr.closeLogFileInAnyCase();
				if (logFileCounter <= OPEN_FILES) {
					return;
				}
			}
		}
	}

	private void closeLogFileInAnyCase() {
		synchronized (this) {
			if (logFileCounter < 0) {
				return;
			}
			if (logFile != null) {
				try {
					logFile.close();
					logFileCounter--;
					openLogFiles.remove(this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			logFile = null;
		}
	}

	private void closeLogFile(boolean close) {
		synchronized (JTrace.class) {
			// true forces the close; false closes only above the limit, so with a counter of 100
			// and limit 100 the file stays open, with 101 it closes.
			if (!close && logFileCounter <= OPEN_FILES) {
				return;
			}
			if (logFile != null) {
				try {
					logFile.close();
					logFileCounter--;
					openLogFiles.remove(this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			logFile = null;
		}
	}

	private static void closeAllFiles() {

	}

	private void openLogFile(String fileName) {
		// An already open file is reused, so repeated calls do not count one instance twice.
		if (logFile == null) {
			try {
				File file = new File(fileName);
				File parent = file.getParentFile();
				// Missing parent directories are created first, since "rw" creates the file but
				// not its folders.
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				logFile = new RandomAccessFile(file, "rw");
				synchronized (JTrace.class) {
					logFileCounter++;
					openLogFiles.put(this, this);
				}
			} catch (IOException io) {
				// The exception is not passed on and logFile stays null, so callers such as
				// createFileHeader must test it.
				if (logFile != null) {
					try {
						logFile.close();
					} catch (IOException io2) {
						io2.printStackTrace();
					}
				}
			}
		}
	}

	private final void trace(int nTraceSeverity, int nTraceLevel,
			String strMessage) {

	}

	private final String twoDigit(int n) {
		// A single digit gets a leading zero: 7 gives "07", 12 stays "12", and -5 already has two
		// characters.
		String result = Integer.toString(n);

		return result.length() > 1 ? result : "0" + result;
	}

	private final String MaskToStr(int nSeverityMask) {
		// WARN gives "2 ", ERR "3 ", and INFO or any other value, including combined masks such as
		// SEVERITY_ALL, gives "1 ".
		switch (nSeverityMask) {
		case WARN:
			return "2 ";
		case ERR:
			return "3 ";
		default:
			return "1 ";
		}
	}

	private final void parseFields(String strFields) {
		// The mask is rebuilt from scratch; tokens are matched ignoring case and unknown ones,
		// "tc" among them, set nothing. "dt ts tl" gives 0x1 | 0x4 | 0x2 plus MESSAGE, 0x17.
		fieldMask = 0;
		StringTokenizer st = new StringTokenizer(strFields);

		while (st.hasMoreTokens()) {
			String strToken = st.nextToken();
			if (strToken.equalsIgnoreCase("dt")) {
				fieldMask |= DATE_TIME;
			} else if (strToken.equalsIgnoreCase("tl")) {
				fieldMask |= LEVEL;
			} else if (strToken.equalsIgnoreCase("ts")) {
				fieldMask |= SEVERITY;
			} else if (strToken.equalsIgnoreCase("tid")) {
				fieldMask |= THREAD;
			} else if (strToken.equalsIgnoreCase("fn")) {
				fieldMask |= THREAD_NAME;
			} else if (strToken.equalsIgnoreCase("fp")) {
				fieldMask |= THREAD_PRIORITY;
			}
		}

		// produceHeader writes no token for MESSAGE, so it is added unconditionally.
		fieldMask |= MESSAGE;
		fieldHasBeenParsered = true;
	}

}
