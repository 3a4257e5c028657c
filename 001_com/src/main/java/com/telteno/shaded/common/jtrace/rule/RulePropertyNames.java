/*
 * Constants for parsing the trace rule config: key names, "#" for comments, "=" as the key/value
 * separator, include/exclude markers, the default file name and a 2000 ms polling default.
 */
package com.telteno.shaded.common.jtrace.rule;

public interface RulePropertyNames {

	String FN_NAME = "+";
	String FN_EXCLUDE_NAME = "-";

	/* Rule property names */
	String POLLING_PERIOD_NAME = "pollingPeriod";
	String ERRORG_LOG_NAME = "errorLog";
	String WRITER_NAME_CLASS_NAME = "writerClassName";
	String CONNECTOR_FACTORY_CLASS_NAME = "connectorFactoryClassName";
	String CONNECTOR_CLASS_NAME = "connectorClassName";
	String RULE_CLASS_NAME = "ruleClassName";

	String WRITER_ENTRY = "writer.";
	String CONNECTOR_FACTORY_ENTRY = "connector.";

	String COMMENT = "#";
	String EQUALS = "=";

	String NOTRACE = "notrace";
	String DEFAULT_CFG = "default.cfg";

	long CONFIG_POLLING_PERIOD_DEFAULT = 2000; /* 2 sec */
}
