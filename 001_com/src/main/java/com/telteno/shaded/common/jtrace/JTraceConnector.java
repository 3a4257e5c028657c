package com.telteno.shaded.common.jtrace;

import java.util.HashMap;

/**
 * Base class of connectors that write trace output to a target.
 * The connector stores its properties and updates them with updateSettings.
 */

public abstract class JTraceConnector implements Debug
{

	// STATIC------------------------------------------------------------------


	// METHODS-----------------------------------------------------------------

	public JTraceConnector(JTraceConnectorFactory fac, String logicalName)
	{
		// Subclasses report errors and resolve file names through the factory, so fac must not be
		// null.
		factory = fac;
		this.logicalName = logicalName;
	}

    /**
     * Update connector settings.
     *
     * @param settings the hash table with all settings
     */
	public void updateSettings(HashMap settings)
	{
	}

	/**
	  * Writes the header text
	  */

	public abstract void writeHeader(String header);

	/**
	 * Writes all trace information
	 *
	 * @param text the trace information and text
	 */

	public abstract void write(String text);

	/**
	 * Close file
	 */

	public abstract void close();

	/**
	 * Does nothing by default. Buffering connectors override it so the factory can flush them on a
	 * timer and at shutdown.
	 */
	public void flush() {
	}

	/**
	 * Logical name
	 */

	protected String logicalName = null;

	/**
	 * Parent factory who creates this connector
	 */

	protected JTraceConnectorFactory factory = null;

}
