package com.telteno.shaded.common.jtrace;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * JTraceWriter is most essential class in a trace writing. It get trace commands
 * and informations and format them for a connector. JTraceWriter hold a reference to
 * a connector that has to be opened by a factory before this writer can be used.
 *
 */
public abstract class JTraceWriter implements Debug {

	// METHODS-----------------------------------------------------------------

	/**
	 * Creates a new JTraceWriter
	 *
	 * @param connector the writer uses this connector to write data
	 * @param logicalName the logical name of connector
	 * @param logNumber the log number
	 * @param trace the trace state
	 */
	public JTraceWriter(JTraceConnector connector, String logicalName, int logNumber, boolean trace)
	{
		// connector may be null. write, writeHeader and close then do nothing.
		this.logicalName = logicalName;
		this.logNumber = logNumber;
		this.connector = connector;
		this.trace = trace;
	}

	/**
	 * Return logicalName
	 *
	 * @return logical name (file name-trace name) of trace
	 */

	public String getLogicalName() {
		return logicalName;
	}

	// INTERNAL METHODS------------------------------------------------------

	protected void write(String text) {
		// write does not check trace, so subclasses must decide whether text is written while
		// tracing is off.
		if (connector != null) {
			connector.write(text);
		}
	}

	/**
	 * Writes trace information header when tracing is on.
	 */

	public void writeHeader() {
		// The header is written only while tracing is on. With the file connector, writing it
		// truncates the log file.
		if (connector != null && trace) {
			connector.writeHeader(getHeader());
		}
	}

	/**
	 * Close connector.
	 */

	public void close() {

		// close can run twice, once explicitly and again from finalize. The connector's close must
		// therefore tolerate a repeated call, as the file connector's does by nulling its stream.
		if (connector != null) {
			connector.close();
		}
	}

	/**
	 * Called when JTraceWriter is garbage collected
	 */

	protected void finalize() {
		// Without this, an unreachable writer would leave its connector's file open.
		close();
	}

	/**
	 * Returns trace information header. Each connector must have own header
	 * definition.
	 */
	protected abstract String getHeader();

	// TRACE COMMAND---------------------------------------------------------------

	/**
	 * TRACE_VAR command. Writes a named value on trace
	 */

	public abstract void trace_var(Object o, Object text);

	/**
	 * TRACE_VAR command. Writes a named map on trace
	 */

	public abstract void trace_var(Object o, Map iterator);

	/**
	 * TRACE_VAR command. Writes a named collection on trace
	 */

	public abstract void trace_var(Object o, Collection iterator);

	/**
	 * TRACE_VAR command. Writes a named array on trace
	 */

	public abstract void trace_var(Object o, boolean[] array);

	/**
	 * TRACE_VAR command. Writes a named array on trace
	 */

	public abstract void trace_var(Object o, byte[] array);

	/**
	 * TRACE_VAR command. Writes a named array on trace
	 */

	public abstract void trace_var(Object o, short[] array);

	/**
	 * TRACE_VAR command. Writes a named array on trace
	 */

	public abstract void trace_var(Object o, int[] array);

	/**
	 * TRACE_VAR command. Writes a named array on trace
	 */

	public abstract void trace_var(Object o, long[] array);

	/**
	 * TRACE_VAR command. Writes a named array on trace
	 */

	public abstract void trace_var(Object o, float[] array);

	/**
	 * TRACE_VAR command. Writes a named array on trace
	 */

	public abstract void trace_var(Object o, double[] array);

	/**
	 * TRACE_VAR command. Writes a named array on trace
	 */

	public abstract void trace_var(Object o, Object[] array);

    // BEGIN TRACE COMMANDS----------------------------------------------------

	/**
	 * BEGIN_METHOD command. Writes a text that starts method text and changes level.
	 */

	public abstract void begin_method(String method);

	/**
	 * BEGIN_METHOD command. Writes a text that starts method text and changes level.
	 */

	public abstract void begin_method(String method, Object arg);

	/**
	 * BEGIN_METHOD command. Writes a text that starts method text and changes level.
	 */

	public abstract void begin_method(String method, Object[] args);

	/**
	 * END_METHOD command. Writes a method end text and changes level.
	 */

	public abstract void end_method();

	/**
	 * END_METHOD command. Writes a method end text and changes level.
	 */

	public abstract void end_method(Object obj);

	/**
	 * BEGIN_BLOCK command. Writes a block start text and changes level.
	 */

	public abstract void begin_block();

	/**
	 * BEGIN_BLOCK command. Writes a block start text and changes level.
	 */

	public abstract void begin_block(Object obj);

	/**
	 * BEGIN_BLOCK command. Writes a block start text and changes level.
	 */

	public abstract void begin_block(Object[] objs);

	/**
	 * END_BLOCK command. Writes a block end text and changes level.
	 */

	public abstract void end_block();

	/**
	 * END_BLOCK command. Writes a block end text and changes level.
	 */

	public abstract void end_block(Object obj);

    // TRACE COMMANDS----------------------------------------------------------




	/**
	 * TRACE command. Writes text to trace
	 */

	public abstract void trace(Map txt);

	/**
	 * TRACE command. Writes text to trace
	 */

	public abstract void trace(Collection txt);

	/**
	 * TRACE command. Writes text to trace
	 */

	public abstract void trace(Throwable txt);

	/**
	 * TRACE command. Writes text to trace
	 */

	public abstract void trace(Object txt);

	/**
	 * TRACE command. Writes text to trace
	 */

	public abstract void trace(String text);

	/**
	 * TRACE command. Writes array content to trace
	 */

	public abstract void trace(boolean[] txt);

	/**
	 * TRACE command. Writes array content to trace
	 */

	public abstract void trace(byte[] txt);

	/**
	 * TRACE command. Writes array content to trace
	 */

	public abstract void trace(short[] txt);

	/**
	 * TRACE command. Writes array content to trace
	 */

	public abstract void trace(int[] txt);

	/**
	 * TRACE command. Writes array content to trace
	 */

	public abstract void trace(long[] txt);

	/**
	 * TRACE command. Writes array content to trace
	 */

	public abstract void trace(float[] txt);

	/**
	 * TRACE command. Writes array content to trace
	 */

	public abstract void trace(double[] txt);

	/**
	 * TRACE command. Writes text to trace
	 */

	public abstract void trace(Object[] txt);

	/**
	 * NEXT_LEVEL command. Changes level +1
	 */

	public abstract void next_level();

	/**
	 * PREV_LEVEL command. Changes level -1
	 */

	public abstract void prev_level();

    // OTHERS------------------------------------------------------------------

	/**
	 * Updates logger's settings.
	 */

	public abstract void updateSettings(boolean trace, HashMap lines);

	/**
	 * Logical name of trace (Name of trace file on file connector)
	 */

	protected String logicalName;

	/**
	 * Log number for trace entry
	 */

	protected int logNumber;

	/**
	 * Connector
	 */

	protected JTraceConnector connector;
	
	/**
	 * Trace state (ON-OFF)
	 */

	protected boolean trace = false;

}
