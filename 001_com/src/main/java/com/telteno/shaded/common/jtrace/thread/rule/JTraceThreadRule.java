/*
 * Sets up tracing with a connector factory that writes per-thread files. createConnectorFactory
 * builds that factory only while none exists, from the rule's target directory, and then applies
 * the rule's settings to it. getJTraceWriter hands out an empty writer for every logical name.
 */
package com.telteno.shaded.common.jtrace.thread.rule;

import com.telteno.shaded.common.jtrace.JTraceWriter;
import com.telteno.shaded.common.jtrace.rule.JTraceFileRule;
import com.telteno.shaded.common.jtrace.thread.connector.JTraceThreadConnectorFactory;
import com.telteno.shaded.common.jtrace.writer.JTraceEmptyWriter;

/**
 * File rule that writes trace output into one file per thread.
 */
public final class JTraceThreadRule extends JTraceFileRule
{
    public JTraceThreadRule(String strConfigurationFile, String strTargetDirectory, 
    		String strErrorFile, boolean isParent) {
    	super(strConfigurationFile, strTargetDirectory, strErrorFile, isParent);
    }

    public JTraceWriter getJTraceWriter(String strLogicalName)
	{
        return new JTraceEmptyWriter(); 
	}
		
	protected void createConnectorFactory() {
		if (connectorFactory == null) {
			connectorFactory  = new JTraceThreadConnectorFactory(this, targetDirectory);
			updateConnectorFactory();
		}
	}
	
}
