/*
 * Creates connectors that write to one file per thread. getConnector makes a fresh connector on
 * each call, adds it to the inherited connector list and applies the shared settings. The
 * connection name ignores the logical name and depends only on the current thread, so all
 * connectors used from one thread share one file and one nesting level. Opening, closing and limit
 * checks do nothing here, because each connector opens and closes its file on every write.
 */
package com.telteno.shaded.common.jtrace.thread.connector;

import com.telteno.shaded.common.jtrace.JTraceConnector;
import com.telteno.shaded.common.jtrace.JTraceConnectorFactory;
import com.telteno.shaded.common.jtrace.JTraceRule;
import com.telteno.shaded.common.jtrace.connector.ConnectorPropertyNames;
import com.telteno.shaded.common.jtrace.thread.rule.JTraceThreadRule;

import java.util.HashMap;

public class JTraceThreadConnectorFactory extends JTraceConnectorFactory implements ConnectorPropertyNames
{
    public static final int OPEN_FILES_DEFAULT = 100;
    
    private String extension = ".thread";

	public JTraceThreadConnectorFactory(JTraceThreadRule jTraceThreadRule, String strDirectory)
	{
        super(jTraceThreadRule, null, strDirectory);
	}
	
	private JTraceThreadConnectorFactory(JTraceRule jTraceThreadRule, 
				String strClassName, String strDirectory)
	{
		super(jTraceThreadRule, strClassName, strDirectory);
	}
	
	public JTraceConnector getConnector(String strName)
	{
		JTraceConnector jTraceConnector = null;
		
        jTraceConnector = getDefaultConnector(strName);

		connectorList.add(jTraceConnector);
		jTraceConnector.updateSettings(connectorHashMap);
		
		return jTraceConnector;
	}
	
    public JTraceConnector getDefaultConnector(String name) {
        return new JTraceThreadConnector(this, name);
    }
                
	public String getConnectionName(String jTraceLogicalName)
	{
		String strConnectionName = null;
		
		// The parts are joined with no separator added: a target directory "logs/" and thread
		// "main" give "logs/main.thread".
		strConnectionName = targetDirectory + 
					Thread.currentThread().getName() + 
					extension;
			
		return strConnectionName;
	}
	
	public boolean isOverLimitConnection()
	{
		return false;
	}

	public void updateSettings(HashMap hashMap) {}

	public void closeConnection(JTraceConnector jTraceConnector) {}
	
	public void closeAllConnection() {}

	public void openConnection(JTraceConnector jTraceConnector) {}
}
