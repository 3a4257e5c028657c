/*
 * Provides the trace calls that application code makes, through one shared instance whose trace,
 * method, block, level, close and dump calls all have empty bodies, so the calls run but record
 * nothing. Each CREATE_TRACE overload ends in the String overload, which ignores the name and
 * returns that instance. SET_TRACE_RULE returns at once. The private helpers walk a thread group
 * tree and hand one indented line per group and thread to the writer field.
 */
package com.telteno.shaded.common.jtrace;

import com.telteno.shaded.common.util.CallTracker;

import java.util.Collection;
import java.util.Map;

/**
 * Implements an application level trace system.
 */
public final class JTrace implements Debug {

    // STATIC----------------------------------------------------------------

    /**
     * Singleton for releaseTrace only
     */
    private static JTrace releaseTrace = new JTrace();

    private static  JTraceRule traceRule = null;

    private static boolean setTraceRule = true;

    // METHODS---------------------------------------------------------------

    private JTrace() {
    }

    /**
     * Takes a writer but does not store it, so the writer field keeps its null initial value.
     */
    private JTrace(JTraceWriter w) {
    }

    public static JTrace CREATE_TRACE() {
		// Resolves the calling class through CallTracker and passes its name on, though the String
		// overload does not use the name.
		return CREATE_TRACE(CallTracker.getCallerClass().getName());
    }

    public static JTrace CREATE_TRACE(Class c) {

		// Calls getName on c, so a null class throws NullPointerException before any instance is
		// returned.
		return CREATE_TRACE(c.getName());
    }

    public static JTrace CREATE_TRACE(String name) {
		// Returns the same instance for every name, including null, so all callers share one
		// object.
		return releaseTrace;
    }

    public static void SET_TRACE_RULE(JTraceRule tr) throws RuntimeException {
		// Returns without using tr, so the rule is not kept and nothing is thrown here.
		return;
    }

    /**
     * This body is empty, as are those of the trace, method, block and level calls below; callers
     * still evaluate their arguments.
     */
    public final void TRACE_VAR(Object s, boolean value) {

    }

    public final void TRACE_VAR(Object s, long value) {

    }

    public final void TRACE_VAR(Object s, double value) {

    }

    public final void TRACE_VAR(Object s, Object value) {

    }

    public final void TRACE_VAR(Object s, Map m) {

    }

    public final void TRACE_VAR(Object s, Collection m) {

    }

    public final void TRACE_VAR(Object s, boolean[] value) {

    }

    public final void TRACE_VAR(Object s, byte[] value) {

    }

    public final void TRACE_VAR(Object s, short[] value) {

    }

    public final void TRACE_VAR(Object s, int[] value) {

    }

    public final void TRACE_VAR(Object s, long[] value) {

    }

    public final void TRACE_VAR(Object s, float[] value) {

    }

    public final void TRACE_VAR(Object s, double[] value) {

    }

    public final void TRACE_VAR(Object s, Object[] value) {

    }

    public final void BEGIN_METHOD(String s) {

    }

    public final void BEGIN_METHOD(String s, boolean value) {

    }

    public final void BEGIN_METHOD(String s, long value) {

    }

    public final void BEGIN_METHOD(String s, double value) {

    }

    public final void BEGIN_METHOD(String s, Object value) {

    }

    public final void BEGIN_METHOD(String s, Object[] values) {

    }

    public final void BEGIN_METHOD(String s, Object value, Object value2) {

    }

    public final void BEGIN_METHOD(String s, Object value, Object value2, Object value3) {

    }

    public final void BEGIN_METHOD(String s, Object value, Object value2, Object value3, Object value4) {

    }
    public final void BEGIN_METHOD(String s, Object value, Object value2, Object value3, Object value4, Object value5) {

    }

    public final void BEGIN_METHOD(String s, Object value, Object value2, Object value3, Object value4, Object value5, Object value6) {

    }

    public final void END_METHOD() {

    }

    public final void END_METHOD(boolean value) {

    }

    public final void END_METHOD(long value) {

    }

    public final void END_METHOD(double value) {

    }

    public final void END_METHOD(Object value) {

    }

    public final void BEGIN_BLOCK() {

    }

    public final void BEGIN_BLOCK(Object magic) {

    }

    public final void BEGIN_BLOCK(Object magic, Object value) {

    }

    public final void BEGIN_BLOCK(Object magic, long value) {

    }

    public final void BEGIN_BLOCK(Object magic, long value, Object magic2, long value2) {

    }

    public final void BEGIN_BLOCK(Object magic, long value, Object magic2, long value2, Object magic3, long value3) {

    }

    public final void END_BLOCK() {

    }

    public final void END_BLOCK(Object magic) {

    }

    public final void TRACE(Throwable value) {

    }

    public final void TRACE(String value) {

    }

    public final void TRACE(Collection value) {

    }

    public final void TRACE(Map value) {

    }

    public final void TRACE(boolean value) {

    }

    public final void TRACE(long value) {

    }

    public final void TRACE(double value) {

    }

    public final void TRACE(boolean[] value) {

    }

    public final void TRACE(byte[] value) {

    }

    public final void TRACE(short[] value) {

    }

    public final void TRACE(int[] value) {

    }

    public final void TRACE(long[] value) {

    }

    public final void TRACE(float[] value) {

    }

    public final void TRACE(double[] value) {

    }

    public final void TRACE(Object[] value) {

    }

    public final void TRACE(Object value) {

    }

    public final void NEXT_LEVEL() {

    }

    public final void PREV_LEVEL() {

    }

    public final void CLOSE() {

    }

    public final void DUMP_THREADS() {

    }

    public final void DUMP_STACK() {

    }

    public final void finalize() {
		CLOSE();
    }

    /**
     * Writes the group line, then recurses into each direct subgroup with three more spaces:
     * called with "", the root line has no indent, its threads and subgroups get three spaces, and
     * threads inside those subgroups get six.
     */
    private final void printGroupInfo(ThreadGroup g, String ident) {
		if (g == null) {
			return;
		}
		// The counts include all descendants, but enumerate with false fills only direct members,
		// so the arrays can end in null slots; the null checks at the top of both helpers skip
		// them.
		int numThreads = g.activeCount();
		int numGroups = g.activeGroupCount();
		Thread[] threads = new Thread[numThreads];
		ThreadGroup[] groups = new ThreadGroup[numGroups];
		g.enumerate(threads, false);
		g.enumerate(groups, false);

		writer.trace(ident + "ThreadGroup: " +
			'"' + g.getName() + '"' + ";" +
			" Max Priority: " + g.getMaxPriority() + ";" +
			(g.isDaemon() ? " Daemon" : ""));

		for (int i = 0; i < numThreads; i++) {
			printThreadInfo(threads[i], ident + "   ");
		}

		for (int i = 0; i < numGroups; i++) {
			printGroupInfo(groups[i], ident + "   ");
		}
    }

    private final void printThreadInfo(Thread t, String ident) {
		if (t == null) {
			return;
		}
		// Absent markers become empty strings, so a live non-daemon thread line ends in ";;".
		writer.trace(ident + "Thread: " +
			'"' + t.getName() + '"' + ";" +
			" Class: " + t.getClass() + ";" +
			" Priority: " + t.getPriority() + ";" +
			(t.isDaemon() ? " Daemon" : "") + ";" +
			(t.isAlive() ? "" : " Not Alive"));
    }

    /**
     * Output target of the thread dump helpers; neither constructor assigns it.
     */
    private JTraceWriter writer = null;
}
