package com.telteno.shaded.common.jtrace;

/**
 * Supplies writers by name and receives errors raised while writing traces. Trace failures are
 * reported here and are not thrown to the traced code.
 */
public interface JTraceRule extends Debug
{

	// METHODS-----------------------------------------------------------------

	/**
	 * Return a JTraceWriter for a variable
	 *
	 * @param s the variable to handle
	 *
	 * @return the writer of a variable
	 */
	public JTraceWriter getJTraceWriter(String s);

	/**
	 * Writes an error message which occurred during writing a trace
	 * information. These errors includes some trace writing exceptions.
	 * Those errors means malfunction of trace write.
	 *
	 * @param note the error message
	 * @param obj the original exception
	 */
	public void writeError(String note, Object obj);

	/**
	 * Shutdown rule
	 */

	public void shutdown();
}
