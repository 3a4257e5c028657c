/*
 * Checks that the trace calls placed in application code agree with the code around them, instead
 * of printing traced values. When tracing is on, begin_method and end_method read the call stack
 * and use reflection on the calling class to confirm that the given name, the argument types and
 * the returned value's type match a declared method or constructor. Mismatches are written through
 * the inherited write method, usually tagged with a source path and line. Block and level calls
 * only move a depth counter, and the value-tracing overloads do nothing. Checking starts off and
 * is switched on only through updateSettings.
 */
package com.telteno.shaded.common.jtrace.writer;

import com.telteno.shaded.common.jtrace.JTraceConnector;
import com.telteno.shaded.common.jtrace.JTraceWriter;
import com.telteno.shaded.common.util.CallTracker;
import com.telteno.shaded.common.util.FHashSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * JTrace writer is like basic JTraceWriter, but
 * - prints the Java filename and line number of the line generated the output
 * - doesn't print variables or their values, it only checks the trace calls against the calling code
 */

public class JTraceCRWriter extends JTraceWriter implements WriterPropertyNames {
	/**
	 * Constants: End of line and space
	 */
	public final static String END_LINE = "\n";
	public final static String SPACE   = " ";

	/**
	 * date format
	 */
	private static SimpleDateFormat dateYearFormat = new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * The "hh" pattern gives a 12-hour hour field. Both formats are static, so every instance
	 * shares them, and getDate and getTime lock them because SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("hh:mm:ss");

    /**
     * Nesting depth: begin calls raise it, end calls lower it, and the decrements stop at 0.
     */
    protected int currentLevel;
    /**
     * Gates every check and depth change; false until updateSettings sets it.
     */
    protected boolean trace;

	/**
	 * Location prefixes that getLine has already reported, so each source line is reported at most
	 * once per writer instance.
	 */
	private Set set = Collections.synchronizedSet(new FHashSet());
	/**
	 * Static, so one value is shared by all instances; it is prepended to every path that getLine
	 * reports.
	 */
	private static String sourceDir = "";
	/**
	 * Key that updateSettings looks for in the settings map.
	 */
	private static String SOURCE_DIR_NAME = "sourseDir";

	public JTraceCRWriter(JTraceConnector connector, String module_label, int jtrace_level, boolean no_date_time) {
		super(connector, module_label, jtrace_level, no_date_time);
		currentLevel = 0;
		trace        = false;
	}

	/**
	 * Each key is cast to String, so a non-String key throws ClassCastException. For example,
	 * {"sourseDir" -> "src/"} makes reports start with "src/com/...". Turning tracing off also
	 * closes the connector.
	 */
	public void updateSettings(boolean trace, HashMap map) {
		this.trace = trace;
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String)iter.next();
			if (key.equals(SOURCE_DIR_NAME)) {
				sourceDir = (String)map.get(key);
			}
		}

		if (!trace) {
			connector.close();
		}
	}

    /**
     * Value tracing is ignored by this writer.
     */
    public void trace_var(Object trace_var_msg, Object var) { }
    public void trace_var(Object trace_var_msg, Map var) { }
    public void trace_var(Object trace_var_msg, Collection var) { }
    public void trace_var(Object trace_var_msg, boolean[] var) { }
    public void trace_var(Object trace_var_msg, byte[] var) { }
    public void trace_var(Object trace_var_msg, short[] var) { }
    public void trace_var(Object trace_var_msg, int[] var) { }
    public void trace_var(Object trace_var_msg, long[] var) { }
    public void trace_var(Object trace_var_msg, float[] var) { }
    public void trace_var(Object trace_var_msg, double[] var) { }
    public void trace_var(Object trace_var_msg, Object[] var) { }

    /**
     * The depth is raised even when the check reports a mismatch.
     */
    public void begin_method(String m){
    	if(trace) {
    		checkBeginMethod(m, null);
        	currentLevel++;
    	}
    }

    public void begin_method(String m, Object arg1){
    	if(trace) {
    		checkBeginMethod(m, new Object[] {arg1});
    		currentLevel++;
    	}
    }

    public void begin_method(String m, Object[] arg){
    	if(trace) {
    		checkBeginMethod(m, arg);
        	currentLevel++;
    	}
    }

    private void checkBeginMethod(String m, Object arg[]) {
    	Class[] classes = CallTracker.getExecutionStack();
    	if (classes.length > 5) {
    		Class cls = classes[5];
    		String clsName = cls.getName();
    		String methodName = getStackLine(6);

			if (methodName != null) {
				int backet = methodName.indexOf("(");
				if (backet != -1) {
					methodName = methodName.substring(methodName.indexOf(clsName) + clsName.length() + 1, backet);
				} else {
					return;
				}

				// Constructor frames are named "<init>"; here m is not compared, and only the
				// arguments are matched against each declared constructor.
				if (methodName.equals("<init>")) {
					boolean find = false;
					Constructor[] cs = cls.getDeclaredConstructors();
					for (int i=0; i<cs.length; i++) {
						Class[] classMet = (cs[i].getParameterTypes());
						if (methodsIsEquals(arg, classMet)) {
							find = true;
							break;
						}
					}

					// The report lists the runtime class names of the arguments, for example
					// "java.lang.String; null; ", or a single "null; " when no array was passed.
					if (!find) {
						StringBuffer res = new StringBuffer();
						if (arg != null) {
							for (int i=0; i<arg.length; i++) {
								if (arg[i] != null) {
									res.append(arg[i].getClass().getName() + "; ");
								} else {
									res.append("null; ");
								}
							}
						} else {
							res.append("null; ");
						}
						getLine(6, "This class has't constructor with signature is " + res.toString() + END_LINE);
					}
				} else {
					// A wrong name is reported without checking the arguments.
					if (!methodName.equals(m)) {
						getLine(6, "From " + methodName + " call BEGIN_METHOD with '" + m + "' name" + END_LINE);
					} else {
						// Any declared overload with this name and matching arguments is enough;
						// getDeclaredMethods leaves out inherited methods.
						Method[] ms = cls.getDeclaredMethods();
						boolean find = false;
						for (int i=0; i<ms.length; i++) {
							if (ms[i].getName().equals(methodName)) {
								Class[] classMet = (ms[i].getParameterTypes());
								if (methodsIsEquals(arg, classMet)) {
									find = true;
									break;
								}
							}
						}

						if (!find) {
							StringBuffer res = new StringBuffer();
							if (arg != null) {
								for (int i=0; i<arg.length; i++) {
									if (arg[i] != null) {
										res.append(arg[i].getClass().getName() + "; ");
									} else {
										res.append("null; ");
									}
								}
							} else {
								res.append("null; ");
							}
							getLine(6, "This class has't " + methodName + " method with signature is " + res.toString() + END_LINE);
						}
					}
				}
			}
    	}
    }

    /**
     * A null or empty argument array matches only a parameterless signature. Otherwise the counts
     * must be equal, and a null argument matches any parameter type. For example, {null, "x"}
     * matches (int, String).
     */
    private boolean methodsIsEquals(Object[] arg, Class[] classMet) {
		if (arg == null || arg.length == 0) { if (classMet == null || classMet.length == 0) return true; else return false; }
		if (classMet == null || classMet.length == 0 || classMet.length != arg.length) return false;

		for (int k=0; k<classMet.length; k++) {
			if ((arg[k] != null) && (!isAssignable(arg[k].getClass(), classMet[k]))) return false;
		}

		return true;
    }

    // true - если методы совпали и класс можно привести к данному
    private boolean isAssignable(Class class1, Class class2) {
    	if (class1.equals(class2)) return true;

    	// An array never matches a non-array.
    	if (!class1.isArray() && class2.isArray() || class1.isArray() && !class2.isArray()) return false;

    	if (class1.isArray() && class2.isArray()) {
    		return arraysIsAssignable(class1, class2);
    	} else {
    		return classesIsAssignable(class1, class2);
    	}
    }

    /**
     * The '[' characters in the names count the dimensions, so "[[Ljava.lang.String;" has 2; the
     * counts must be equal, and then the element names are compared.
     */
    private boolean arraysIsAssignable(Class class1, Class class2) {
    	// Только классы с одинаковых последним знаком[]
    	String name1 = class1.getName().trim();
    	String name2 = class2.getName().trim();

    	int tmpint1 = 0;
    	int tmpint2 = 0;

    	try {
	    	for (int i=0; i<name1.length(); i++) {
	    		if (name1.charAt(i) == '[') tmpint1++;
	    	}

	    	for (int i=0; i<name2.length(); i++) {
	    		if (name2.charAt(i) == '[') tmpint2++;
	    	}

	    	if (tmpint2 != tmpint1) return false;

	    	name1 = name1.substring(tmpint1);
	    	name2 = name2.substring(tmpint2);

	    	if (name1.startsWith("L")) name1 = name1.substring(1);
	    	if (name2.startsWith("L")) name2 = name2.substring(1);
	    	if (name1.endsWith(";")) name1 = name1.substring(0, name1.length()-1);
	    	if (name2.endsWith(";")) name2 = name2.substring(0, name2.length()-1);

	    	// Primitive element codes must be identical, so an int[] never matches a long[].
	    	if (name1.equals("Z") || name1.equals("B") || name1.equals("S") || name1.equals("C") || name1.equals("I") || name1.equals("J") || name1.equals("F") || name1.equals("D")) {
	    		return name1.equals(name2);
	    	}

	    	// Object element classes are loaded by name and compared recursively.
	    	Class cls1 = Class.forName(name1);
	    	Class cls2 = Class.forName(name2);

	    	return isAssignable(cls1, cls2);
    	} catch (ThreadDeath err) {
    		throw err;
    	} catch (Throwable ex) {
    		return true;
    	}
    }

    /**
     * Accepts class1 when class2 is one of its superclasses, one of the interfaces class1 itself
     * declares, or a primitive that the boxed type maps to in the table below.
     */
    private boolean classesIsAssignable(Class class1, Class class2) {
    	Class cls = class1;
    	while ((cls = cls.getSuperclass())!= null) {
    		if (class2.equals(cls)) return true;
    	}

    	if (class2.isInterface()) {
        	Class[] clsss = class1.getInterfaces();
        	for (int i=0; i<clsss.length; i++) {
        		if (class2.equals(clsss[i])) return true;
        	}
    	}

    	// Boxed argument types accepted for primitive parameters
		String name = class2.getName();
		// Boxed runtime types are checked against primitive parameters, so Long passes for int and
		// Integer passes for short, but Short does not pass for int.
		if (name.equals("boolean") && class1.equals(Boolean.class)) return true;
		if (name.equals("int") && (class1.equals(Long.class) || class1.equals(Integer.class))) return true;
		if (name.equals("long") && class1.equals(Long.class)) return true;
		if (name.equals("short") && (class1.equals(Long.class) || class1.equals(Integer.class) || class1.equals(Short.class))) return true;
		if (name.equals("char") && (class1.equals(Long.class) || class1.equals(Integer.class) || class1.equals(Character.class))) return true;
		if (name.equals("byte") && (class1.equals(Long.class) || class1.equals(Integer.class) || class1.equals(Byte.class) || class1.equals(Character.class) || class1.equals(Short.class))) return true;
		if (name.equals("float") && (class1.equals(Float.class) || class1.equals(Double.class))) return true;
		if (name.equals("double") && class1.equals(Double.class)) return true;

		return false;
    }

    /**
     * The depth is lowered first; the no-argument form expects a void method.
     */
    public void end_method(){
    	if(trace) {
        	if(currentLevel > 0) {
        		currentLevel--;
        	}

    		checkEndMethod(null);
    	}
    }

    public void end_method(Object var){
    	if(trace) {
        	if(currentLevel > 0) {
        		currentLevel--;
        	}

        	// A null return value skips the check entirely.
        	if (var != null) {
        		checkEndMethod(var.getClass());
        	}
    	}
    }

    /**
     * Decodes the frame the same way checkBeginMethod does, but also stops when no stack line is
     * found.
     */
    private void checkEndMethod(Class ret) {
    	Class[] classes = CallTracker.getExecutionStack();
    	if (classes.length > 5) {
    		Class cls = classes[5];
    		String clsName = cls.getName();
    		String methodName = getStackLine(6);

			if (methodName != null) {
				int backet = methodName.indexOf("(");
				if (backet != -1) {
					methodName = methodName.substring(methodName.indexOf(clsName) + clsName.length() + 1, backet);
				} else {
					return;
				}
			} else {
				return;
			}

			// Passes if any declared method with this name has a return type that accepts ret;
			// when ret is null, that method must return void.
			if (!methodName.equals("<init>")) {
	    		Method[] ms = cls.getDeclaredMethods();
	    		boolean find = false;
	    		for (int i=0; i<ms.length; i++) {
	    			if (ms[i].getName().equals(methodName)) {
	    				Class clas = ms[i].getReturnType();
	    				clas.getName();
	    				if (ret == null) {
		    				if (clas.getName().equals("void")) {
		    					find = true;
		    					break;
		    				}
	    				} else {
		    				if (isAssignable(ret, clas)) {
		    					find = true;
		    					break;
		    				}
	    				}
	    			}
	    		}

	    		if (!find) {
	    			getLine(6, "This class has't " + methodName + " method with returned type is " + (ret != null ? ret.getName() : "void") + END_LINE);
	    		}
			} else {
				// This is written directly rather than through getLine, so it is not deduplicated
				// and carries the raw stack line instead of a path prefix.
				if (ret != null) {
					write(getInfo() + "Constructor of the " + cls.getName() + " class cannot return " + (ret != null ? ret.getName() : "void") + " type : " + getStackLine(6) + END_LINE);
				}
			}
    	}
    }

    /**
     * Block calls only change the depth; they run no checks.
     */
    public void begin_block() {
    	if(trace) {
        	currentLevel++;
    	}
    }

    public void begin_block(Object[] var) {
    	if(trace) {
        	currentLevel++;
    	}
    }

    public void begin_block(Object var) {
    	if(trace) {
        	currentLevel++;
    	}
    }

    public void next_level(){
    	if(trace) {
        	currentLevel++;
    	}
    }

    /**
     * Reports through getLine(5), one frame shallower than the check methods, because it is called
     * directly.
     */
    public void prev_level(){
    	if(trace) {
    	    if (currentLevel > 0) {
            	currentLevel--;
        	} else {
        		getLine(5, "PrevLevel: Current level cannot be less 0" + END_LINE);
        	}
    	}
    }

    /**
     * A negative level is reported and the depth stays unchanged.
     */
    public void set_level(int level){
    	if(trace){
        	if (level >= 0) {
            	currentLevel = level;
        	} else {
        		getLine(5, "SetLevel: Current level cannot be less 0" + END_LINE);
        	}
    	}
    }

    /**
     * At depth 0 this stays silent, unlike prev_level.
     */
    public void end_block() {
    	if(trace){
	        if (currentLevel > 0) {
	            currentLevel--;
	        }
    	}
	}

    public void end_block(Object var) {
    	if(trace){
	        if (currentLevel > 0) {
	            currentLevel--;
	        }
    	}
	}

    /**
     * The checks run in order, so "x = {" gets only the TRACE_VAR warning; other strings and null
     * print nothing.
     */
    public void trace(String var) {
    	if(trace) {
    		if (var != null) {
	    		if(var.indexOf("=") != -1) {
	    			getLine(5, "Warning: Use TRACE_VAR method" + END_LINE);
	    			return;
	    		}
	    		if(var.trim().equals("}")) {
	    			getLine(5, "Warning: Use END_METHOD method" + END_LINE);
	    			return;
	    		}
	    		if(var.trim().equals("{")) {
	    			getLine(5, "Warning: Use BEGIN_METHOD method" + END_LINE);
	    			return;
	    		}
     		}
    	}
    }

    public void trace(Object obj) { }
    public void trace(Throwable th) { }
    public void trace(Collection coll) { }
    public void trace(Enumeration coll) { }
    public void trace(Iterator coll) { }
    public void trace(Map map) { }
    public void trace(boolean[] var) { }
    public void trace(byte[] var) { }
    public void trace(short[] var) { }
    public void trace(int[] var) { }
    public void trace(long[] var) { }
    public void trace(float[] var) { }
    public void trace(double[] var) { }
    public void trace(Object[] var) { }

    /**
     * Writes the message followed by the stack line of the caller
     */

    private void writeLine(int k, String str) {
		// Writes str followed by ": " and the stack line at k+1, after the getInfo prefix.
		OutputStream bytes = new ByteArrayOutputStream();
		new Throwable().printStackTrace(new PrintStream(bytes));
		write(getInfo() + str + ": " + getStackLine(k+1) + END_LINE);
    }

    /**
     * Prints a new Throwable into memory, splits the text on newlines and returns token k
     * (1-based, where token 1 is the Throwable's own line), with the text up to the first "at"
     * removed; it returns null when there are fewer than k tokens. For example, "at
     * com.x.Foo.bar(Foo.java:12)" becomes "com.x.Foo.bar(Foo.java:12)".
     */
    private String getStackLine(int k) {
		OutputStream bytes = new ByteArrayOutputStream();
		new Throwable().printStackTrace(new PrintStream(bytes));
		StringTokenizer st = new StringTokenizer(bytes.toString(), END_LINE);
		if (st.countTokens() >= k) {
			for (int i=0; i<k-1; i++) st.nextToken();
			String stNT = st.nextToken().trim();
			if (stNT.indexOf("at") != -1 && stNT.length() > stNT.indexOf("at")+2) return stNT.substring(stNT.indexOf("at")+2).trim(); else return stNT.trim();
		}

		return null;
    }

    /**
     * Return empty string as information prefix
     */
    protected String getInfo() {
	// An empty prefix makes each report start with its location.
	return "";
    }

    /*
     * Return date, time and logical name as header
     */
    protected String getHeader() {
	// Date, time and logical name, followed by a blank line.
	StringBuffer res = new StringBuffer();

	res.append(getDate() + " " + getTime() + " " + logicalName + END_LINE);

	return res.toString() + END_LINE;
    }

    /**
     * Turns a frame into a path tag. "com.x.Foo$In.bar(Foo.java:12)" is cut at the last "(", ".",
     * and "$" to give "com.x.Foo", which becomes "com/x/Foo.java" (using the platform separator)
     * plus ":12:", with sourceDir in front.
     */
    private void getLine(int level, String comment) {
    	String line = getStackLine(level+1);
    	String name = line;

    	int tmpint = name.lastIndexOf("(");
    	if (tmpint != -1) {
    		name = name.substring(0, tmpint);
    	}

    	tmpint = name.lastIndexOf(".");
    	if (tmpint != -1) {
    		name = name.substring(0, tmpint);
    	}

    	tmpint = name.lastIndexOf("$");
    	if (tmpint != -1) {
    		name = name.substring(0, tmpint);
    	}

    	name = name.replace('.', File.separatorChar);
    	name = name + ".java";

    	tmpint = line.lastIndexOf(":");
    	int tmpint2 = line.lastIndexOf(")");
    	if (tmpint != -1 && tmpint2 != -1) {
    		line = line.substring(tmpint, tmpint2);
    	}

    	name = name + line + ":";
    	name = sourceDir + name + " ";

    	// Writes only when the location is new, then records it.
    	if (!set.contains(name)) {
    		write(getInfo() + name + comment);
    		set.add(name);
    	}
    }

    /**
     * Return Date
     */
    String getDate() {
    	synchronized (dateYearFormat) {
    		return dateYearFormat.format(new Date());
    	}
    }

    String getTime() {
    	synchronized (dateTimeFormat) {
    		return dateTimeFormat.format(new Date());
    	}
    }
}
