package com.telteno.shaded.common.jtrace;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Creates connectors. To add a new connector a user has to create a new
 * JTraceConnector class that writes logs to user defined source.
 */

public abstract class JTraceConnectorFactory implements Debug
{

	// STATIC-------------------------------------------------------------------


	// METHODS------------------------------------------------------------------

	public JTraceConnectorFactory(JTraceRule jr, String className, String targetDirectory)
	{
		rule = jr;
		connectorClassName = className;
		this.targetDirectory = targetDirectory;
	}

    /**
     * Creates a connector of the configured class, or the default connector,
     * and applies the current settings to it.
     */
	public JTraceConnector getConnector(String logicalName) {
		JTraceConnector connector = null;

        if (connectorClassName == null) {
			// use default connector
			connector = getDefaultConnector(logicalName);
		} else {
			// The named class must be a JTraceConnector with a public (JTraceConnectorFactory,
			// String) constructor. Any Throwable is caught: a missing class, a wrong constructor,
			// a failed cast or an exception in the constructor.
			try {
				Class cl = Class.forName(connectorClassName);
				Constructor c = cl.getConstructor(new Class[] { JTraceConnectorFactory.class, String.class } );
				connector = (JTraceConnector) c.newInstance(new Object[] { this, logicalName });
			} catch (Throwable t) {
				// The error is reported and the class name is cleared, so later calls create the
				// default connector without retrying the class.
				writeError(this.getClass().getName(), t);
				// create default connector
				connector = getDefaultConnector(logicalName);
                // user-defined connector cannot be created, fall back to the default one
				connectorClassName = null;
			}
		}
		// Registering the connector lets updateAllConnectors and shutdown reach it. Applying the
		// current settings gives it the same buffering as earlier connectors.
		connectorList.add(connector);
		connector.updateSettings(connectorHashMap);
		return connector;
	}

	/**
	 * Returns real connector name, path and name of a file whereto
	 * connector write trace information
	 */

	public abstract String getConnectionName(String logicalName);

	/**
	 * Returns default connector
	 */

	public abstract JTraceConnector getDefaultConnector(String logicalName);

	/**
	 * Opens new connection
	 */

	public abstract void openConnection(JTraceConnector connector);

	/**
	 * Closes connection
	 */

	public abstract void closeConnection(JTraceConnector conn);

	/**
	 * Check whether the limit of connections number is over
	 */

	public abstract boolean isOverLimitConnection();

	/**
	 * Close all opened connections
	 */

	public abstract void closeAllConnection();

	/**
	  * Update connectors settings
	  */
    public abstract void updateSettings(HashMap lines);

	/**
	 * Shutdown factory
	 */

	public void shutdown()
	{
	}

	/**
	 * Update connector settings
	 */
	public void updateAllConnectors(HashMap settings) {
		// The list is locked so no connector is added or removed during the update.
		synchronized (connectorList) {
			for (int i = 0; i < connectorList.size(); i++) {
				JTraceConnector tmp = (JTraceConnector) connectorList.get(i);
				tmp.updateSettings(settings);
			}
		}
	}

	public void writeError(String str, Object obj) {
		// rule must be non-null, because every connector error ends here.
		rule.writeError(str, obj);
	}

	/**
	 * Class name of the connector
	 */

	protected String connectorClassName = null;

	/**
	 * The directory where the trace files are stored
	 */

	protected String targetDirectory = "";



	/**
	 * Trace rule
	 */

	protected JTraceRule rule;

	/**
	 * Contains connectors that are created
	 */

	protected ArrayList connectorList = new ArrayList();

	/**
	 * Contains current connector settings
	 */

	protected HashMap connectorHashMap = new HashMap();

}
