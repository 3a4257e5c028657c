/*
 * Supplies one process-wide connector: getDefaultConnector creates it on first use in a static
 * field, and getConnector registers it in connectorList and passes it connectorHashMap. The log
 * path is targetDirectory followed by Trace.log, and shutdown closes the shared connector; the
 * other connection methods do nothing.
 */
package com.telteno.shaded.common.jtrace.singlelog.connector;

import com.telteno.shaded.common.jtrace.JTraceConnector;
import com.telteno.shaded.common.jtrace.JTraceConnectorFactory;
import com.telteno.shaded.common.jtrace.JTraceRule;
import com.telteno.shaded.common.jtrace.connector.ConnectorPropertyNames;
import com.telteno.shaded.common.jtrace.singlelog.rule.JTraceSingleLogRule;

import java.util.HashMap;

public class JTraceSingleLogConnectorFactory extends JTraceConnectorFactory implements ConnectorPropertyNames {

	public final static int OPEN_FILES_DEFAULT = 100;
	private String logName = "Trace.log";
	private static JTraceSingleLogConnector connector = null;

	public JTraceSingleLogConnectorFactory(JTraceSingleLogRule rule, String dir) {
	
		this(rule, null, dir);
	}
	
	private JTraceSingleLogConnectorFactory(JTraceRule rule, String className, String dir) {
	
		super(rule, null, dir);
	}
	
	/**
	 * The local variable starts null on each call, so every call fetches the shared instance,
	 * appends it to connectorList and reapplies the settings.
	 */
	public JTraceConnector getConnector(String sourceName) {
		
		JTraceConnector connector = null;
		if(connector == null) {
			
			connector = getDefaultConnector(sourceName);
			connectorList.add(connector);
			connector.updateSettings(connectorHashMap);
		}
		return connector;
	}	
	
	public JTraceConnector getDefaultConnector(String sourceName) {

		if(connector == null) {
			connector = 
			new JTraceSingleLogConnector(this);
		}
		return connector;
	}
	
	public String getConnectionName() {

		String name = null;
		// No separator is added: "logs/" gives "logs/Trace.log", while "logs" gives
		// "logsTrace.log".
		name = targetDirectory + logName;
		return name;
	}

	public String getConnectionName(String sourceName) {

		String name = null;
		return name;
	}
	
	public void updateSettings(HashMap setting) {
		
	}
	
	public void openConnection(JTraceConnector connector) {
		
	}

	public void closeAllConnection() {
		
	}
	
	public void closeConnection(JTraceConnector connector) {
		
	}
	
	public boolean isOverLimitConnection() {
		
		return false;
	}
	
	public void shutdown() {
		
		// The static field keeps the closed instance, whose writes are then dropped.
		if(connector != null) {
			
			connector.close();
		}
	}
}
