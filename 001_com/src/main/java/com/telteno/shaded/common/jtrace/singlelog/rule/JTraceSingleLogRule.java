/*
 * Trace rule that routes output to one shared log file by building a
 * JTraceSingleLogConnectorFactory for its target directory, while the writers it hands out are
 * JTraceEmptyWriter instances.
 */
package com.telteno.shaded.common.jtrace.singlelog.rule;

import com.telteno.shaded.common.jtrace.JTraceWriter;
import com.telteno.shaded.common.jtrace.rule.JTraceFileRule;
import com.telteno.shaded.common.jtrace.singlelog.connector.JTraceSingleLogConnectorFactory;
import com.telteno.shaded.common.jtrace.writer.JTraceEmptyWriter;

public final class JTraceSingleLogRule  extends JTraceFileRule {

    public JTraceSingleLogRule(String className, String targetDirectoryName,
            String errorName, boolean trapMode) {
        super(className, targetDirectoryName, errorName, trapMode);
        
    }

    public JTraceWriter getJTraceWriter(String sourceName) {
    	
    	// A new writer per call; sourceName is not used.
    	return new JTraceEmptyWriter();
    }

    protected void createConnectorFactory() {
    	
    	// The factory is created and configured at most once per rule.
    	if(connectorFactory == null) {
	        connectorFactory = new JTraceSingleLogConnectorFactory(this, targetDirectory);
	        updateConnectorFactory();
    	}
    }
}
