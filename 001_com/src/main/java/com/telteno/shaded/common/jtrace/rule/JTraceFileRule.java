/*
 * Locates a trace config file, optionally hands all rule work to an inner rule named in that file,
 * and manages a connector factory, trace writers and an error log. The constructor resolves paths
 * first, then registers a shutdown hook, reads the config and starts polling. Here readConfigImpl
 * and runPollingConfig are empty, so the settings fields keep their initial values unless a
 * subclass fills them. Once innerRule is set, the config, factory, filtering, error and shutdown
 * methods forward to it and ignore this instance's own fields. notifyAllTraces sends
 * checkFileForDebug results to writers held weakly in traceObjects.
 */
package com.telteno.shaded.common.jtrace.rule;

import com.telteno.shaded.common.jtrace.JTraceConnectorFactory;
import com.telteno.shaded.common.jtrace.JTraceRule;
import com.telteno.shaded.common.jtrace.JTraceWriter;
import com.telteno.shaded.common.jtrace.connector.JTraceFileConnectorFactory;
import com.telteno.shaded.common.jtrace.writer.JTraceEmptyWriter;
import com.telteno.shaded.common.util.FHashSet;
import com.telteno.shaded.common.util.Pattern;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class JTraceFileRule implements JTraceRule, RulePropertyNames{

	protected JTraceConnectorFactory connectorFactory;

	/**
	 * Lower-case names or patterns whose writers are switched on; "*" switches on every name.
	 */
	protected Set classNamesForDebug = new FHashSet();
	/**
	 * Lower-case names or patterns that are switched off; these are checked before
	 * classNamesForDebug, so an exclusion always wins.
	 */
	protected Set classNamesExcludeFromDebug = new FHashSet();
	protected File defaultConfigFile = null;
	protected HashMap counterClassNames = new HashMap();
	/**
	 * Writers are held through WeakReference values so they can be collected; notifyAllTraces
	 * skips entries whose referent is gone.
	 */
	protected HashMap traceObjects = new HashMap();
	protected HashMap writerHashMap = new HashMap();
	protected HashMap connectorFactoryHashMap = new HashMap();

	protected String writerClassName = null;
	protected String factoryConnectorClassName = null;
	protected String connectorClassName = null;

	protected String errorLogFile = null;
	/**
	 * writeError drops every message while this is null.
	 */
	protected DataOutputStream errorLogOutputStream = null;

	protected String targetDirectory = null;
	protected String appHome = new File(System.getProperty("user.dir")).getAbsolutePath();

	/**
	 * Polling interval in milliseconds, 2000 unless changed.
	 */
	protected long CONFIG_POLLING_PERIOD = CONFIG_POLLING_PERIOD_DEFAULT;

	protected long configLastModified = 0;

	protected boolean noTrace = false;
	/**
	 * Records whether the config file existed at construction; when false, notifyAllTraces
	 * switches every writer off.
	 */
	protected boolean exists = false;
	protected boolean defaultWriter = false;

	protected boolean shutdown = false;

	/**
	 * When non-null, receives the calls of the forwarding methods in place of this instance.
	 */
	protected JTraceFileRule innerRule = null;

	public JTraceFileRule() {
		this(null,null,null,false);
	}

	public JTraceFileRule(String defaultConfigFileName) {
		this(defaultConfigFileName,null,null,false);
	}

	public JTraceFileRule(String defaultConfigFileName,String targetDir) {
		this(defaultConfigFileName,targetDir,null,false);
	}

	public JTraceFileRule(String defaultConfigFileName,String targetDir,String errorLogFileName) {
		this(defaultConfigFileName,targetDir,errorLogFileName,false);
	}

	/**
	 * isInner is passed as true to the reflectively built inner rule, so that rule does not look
	 * up another inner rule of its own. With a null defaultConfig, the file is appHome +
	 * "lib/log/default.cfg", using the platform separator.
	 */
	public JTraceFileRule(String defaultConfig,String targetDir,String errorLog,boolean isInner) {
		if ((appHome != null) && (!appHome.endsWith(File.separator)))
			appHome += File.separatorChar;
		if (errorLog != null)
			errorLogFile = errorLog;
		if (defaultConfig == null)
			defaultConfigFile = new File(appHome+"lib"+File.separator+"log"+File.separator+DEFAULT_CFG);
		else
			defaultConfigFile = new File(defaultConfig);
		exists = defaultConfigFile.exists();
		// The user.dir value only decides whether a default is set; when present, the target
		// becomes appHome + "lib/log/" with a trailing separator.
		if (targetDir == null){
			targetDirectory = System.getProperty("user.dir");
			if (targetDirectory != null)
				targetDirectory = appHome+"lib"+File.separator+"log"+File.separator;
		}else{
			targetDirectory = targetDir;
			if ((targetDirectory != null) && (!targetDirectory.endsWith(File.separator)))
				targetDirectory += File.separatorChar;
		}
		if (!isInner)
			initInnerJTraceRule(defaultConfig,targetDir,errorLog);
		// The hook is registered before readConfig, so shutdown can run even if reading fails
		// later.
		addShutdownHook();
		readConfig();
		runPollingConfig();
	}

	/**
	 * The inner class must have a (String, String, String, boolean) constructor. Any failure is
	 * printed and logged, and innerRule stays null, so this instance does the work itself.
	 */
	private void initInnerJTraceRule(String defaultConfig,String targetDir,String errorLog) {
		String innerRuleClassName = getJTraceRuleName();
		if (innerRuleClassName != null)
			try{
				Class cls = Class.forName(innerRuleClassName);
				Constructor constructor = cls.getConstructor(new Class[]{String.class,String.class,String.class,boolean.class});
				innerRule = (JTraceFileRule)constructor.newInstance(new Object[]{defaultConfig,targetDir,errorLog,new Boolean(true)});
			}catch(Throwable th){
				th.printStackTrace();
				writeError(getClass().getName(),th);
				innerRule = null;
			}
	}

	/**
	 * Reads the file line by line and strips text from the first "#". It skips blank lines and
	 * splits on the first "=". For "ruleClassName = a.B # note", it returns "a.B". Any
	 * IOException, including a missing file, gives null.
	 */
	private String getJTraceRuleName() {
		BufferedReader in = null;
		try{
			in = new BufferedReader(new FileReader(defaultConfigFile));
			String line = "";

			while ((line = in.readLine()) != null){
				/* get only needed parameters */
				int pos = line.indexOf(COMMENT);
				if (pos >= 0)
					line = line.substring(0,pos);	/* remove comment */
				line = line.trim();
				if (line.length() == 0)
					continue;
				pos = line.indexOf(EQUALS);
				if (pos != -1){
					String val = line.substring(pos+1).trim();
					line = line.substring(0,pos).trim();
					if (line.startsWith(RULE_CLASS_NAME))
						return val;

				}
			}
		}catch(IOException io){
		}finally{
			if (in != null)
				try{
					in.close();
				}catch(IOException ex){
				}
		}
		return null;
	}

	/**
	 * Returns a fresh empty writer each time and never adds it to traceObjects.
	 */
	public JTraceWriter getJTraceWriter(String logicalName) {
		return (new JTraceEmptyWriter());
	}

	protected void runPollingConfig() {
	}

	protected void readConfig() {
		if (innerRule != null){innerRule.readConfig();return;}
		// Holding the lock keeps settings parsing and factory creation from interleaving with
		// notifyAllTraces or shutdown.
		synchronized(this){
			readConfigImpl();
			createConnectorFactory();
		}
	}

	protected void createConnectorFactory() {
		if (innerRule != null){innerRule.createConnectorFactory();return;}
		// The factory is built only once; later calls do nothing, so updateConnectorFactory runs
		// here only after the first creation.
		if (connectorFactory == null){
			if (factoryConnectorClassName == null){
				connectorFactory = new JTraceFileConnectorFactory(this,connectorClassName,targetDirectory);
			}else
				try{
					// If the named class cannot be built, the code falls back to the file factory
					// and records that class name.
					Class cls = Class.forName(factoryConnectorClassName);
					Constructor constructor = cls.getConstructor(new Class[]{JTraceRule.class,String.class,String.class});
					connectorFactory = (JTraceConnectorFactory)constructor.newInstance(new Object[]{this,connectorClassName,targetDirectory});
				}catch(Throwable th){
					writeError(getClass().getName(),th);
					connectorFactory = new JTraceFileConnectorFactory(this,connectorClassName,targetDirectory);
					factoryConnectorClassName = connectorFactory.getClass().getName();
				}
			updateConnectorFactory();
		}
	}

	protected void updateConnectorFactory() {
		if (innerRule != null){innerRule.updateConnectorFactory();return;}
		synchronized(this){
			// After shutdown, settings are no longer passed to the closed factory.
			if (shutdown)
				return;
			if (connectorFactory != null)
				connectorFactory.updateSettings(connectorFactoryHashMap);
		}
	}

	protected void readConfigImpl() {
	}

	/**
	 * Names are compared in lower case. Exclusions are checked first by exact name, "*" and
	 * pattern; then inclusions are checked the same way. For "Foo.Bar", an exclusion entry
	 * "foo.bar" returns false even if "*" is included. A pattern that throws
	 * IllegalArgumentException is logged and skipped.
	 */
	protected boolean checkFileForDebug(String name) {
		if (innerRule != null) return innerRule.checkFileForDebug(name);
		if (noTrace)
			return false;
		if (!classNamesExcludeFromDebug.contains(name.toLowerCase()) && !classNamesExcludeFromDebug.contains("*")){
			for (Iterator i=classNamesExcludeFromDebug.iterator();i.hasNext();){
				String pattern = (String)i.next();
				try{
					if (Pattern.matches(name.toLowerCase(),pattern.toLowerCase()))
						return false;
				}catch(IllegalArgumentException il){
					writeError(getClass().getName(),il);
				}
			}
			if (classNamesForDebug.contains(name.toLowerCase()) || classNamesForDebug.contains("*"))
				return true;
			for (Iterator i=classNamesForDebug.iterator();i.hasNext();){
				String pattern = (String)i.next();
				try{
					if (Pattern.matches(name.toLowerCase(),pattern.toLowerCase()))
						return true;
				}catch(IllegalArgumentException il){
					writeError(getClass().getName(),il);
				}
			}
		}else
			return false;
		return false;
	}

	protected void notifyAllTraces() {
		synchronized(this){
			if (innerRule != null){innerRule.notifyAllTraces();return;}
			if (shutdown)
				return;
			boolean allTrace = true;
			// With notrace set or no config file, every live writer is sent false, whatever the
			// name lists say.
			if ((noTrace) || (!exists))
				allTrace = false;
			for (Iterator i=traceObjects.keySet().iterator();i.hasNext();){
				Object obj = i.next();
				WeakReference weak = (WeakReference)traceObjects.get(obj);
				if (weak == null)
					continue;
				JTraceWriter jt = (JTraceWriter)weak.get();
				if (jt == null)
					continue;
				if (!allTrace){
					jt.updateSettings(false,writerHashMap);
				}else{
					jt.updateSettings(checkFileForDebug(jt.getLogicalName()),writerHashMap);
				}
			}
		}
	}

	/**
	 * Closing first flushes pending bytes, so the length check sees what was written. Called from
	 * shutdown while the lock is already held.
	 */
	protected void deleteErrorLogIfIsEmpty() {	/* Non Locking */
		if (innerRule != null){innerRule.deleteErrorLogIfIsEmpty();return;}
		try{
			if (errorLogOutputStream != null)
				errorLogOutputStream.close();
			if (errorLogFile != null){
				File file = new File(errorLogFile);
				if (file.length() == 0)
					file.delete();
			}
		}catch(IOException ioEx){
		}
	}

	/**
	 * A Throwable is written as the class line followed by its stack trace. Other objects are
	 * written as the class line followed by toString(), with no trailing newline. writeBytes keeps
	 * only the low byte of each char. IOExceptions are ignored.
	 */
	public void writeError(String cls,Object obj) {
		if (innerRule != null){innerRule.writeError(cls,obj);return;}
		if (obj == null || errorLogOutputStream == null)
			return;
		DataOutputStream out = null;
		try{
			if (obj instanceof Throwable){
				Throwable th = (Throwable)obj;
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				th.printStackTrace(new PrintStream(byteStream));
				byte[] buffer = byteStream.toByteArray();
				errorLogOutputStream.writeBytes(cls+"\n");
				errorLogOutputStream.write(buffer,0,byteStream.size());
			}else{
				errorLogOutputStream.writeBytes(cls+"\n");
				errorLogOutputStream.writeBytes(obj.toString());
			}
		}catch(IOException io){
		}
	}

	protected void addShutdownHook() {
		// Every instance, including an inner rule, registers its own hook.
		Runtime.getRuntime().addShutdownHook(new JTraceFileShutdownHook());
	}

	public void shutdown(){
		if (innerRule != null){innerRule.shutdown();return;}
		// Setting shutdown under the lock stops later notifyAllTraces and updateConnectorFactory
		// calls from reaching writers or the closed factory.
		synchronized(this){
			shutdown = true;
			if (connectorFactory != null)
				connectorFactory.shutdown();
			deleteErrorLogIfIsEmpty();
		}
	}

	class JTraceFileShutdownHook extends Thread{
		public void run(){
			shutdown();
		}
	}
}
