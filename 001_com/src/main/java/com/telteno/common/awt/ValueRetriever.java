package com.telteno.common.awt;

/**
 * This class provides a way to run code in the AWT-thread inside the run()
 * -method and still return proper type of result, the run()-method can't do
 * that. Type of result depends of the class hierarcy, currently we have
 * support for all primitive type and objects. If method returns, for example,
 * a byte than You should override only byteValue()-method in You anonymous
 * ValueRetriever code, i.i. return byte value in original code.
 *
 * If original method doesn't do any actual work earlier this provides clean
 * way to do the job because deadlock problem is removed after this. If
 * original method calls heavily code that belongs to UI-thread, then it is
 * better to run original code in UI-thread using suitable method.
 */
public abstract class ValueRetriever implements Runnable {
	/**
	 * You can override this method to do some work in the AWT thread, the default
	 * does nothing.
	 */
	public void run() {
	}

	/**
	 * You can override this method to return a byte-value of object that has the
	 * actual working method in some way.
	 */
	public byte byteValue() {
		return 0;
	}

	/**
	 * You can override this method to return a short-value of object that has the
	 * actual working method in some way.
	 */
	public short shortValue() {
		return 0;
	}

	/**
	 * You can override this method to return a char-value of object that has the
	 * actual working method in some way.
	 */
	public char charValue() {
		return 0;
	}

	/**
	 * You can override this method to return an int-value of object that has the
	 * actual working method in some way.
	 */
	public int intValue() {
		return 0;
	}

	/**
	 * You can override this method to return a long-value of object that has the
	 * actual working method in some way.
	 */
	public long longValue() {
		return 0;
	}

	/**
	 * You can override this method to return a boolean-value of object that has the
	 * actual working method in some way.
	 */
	public boolean booleanValue() {
		return false;
	}

	/**
	 * You can override this method to return a float-value of object that has the
	 * actual working method in some way.
	 */
	public float floatValue() {
		return 0;
	}

	/**
	 * You can override this method to return a double-value of object that has the
	 * actual working method in some way.
	 */
	public double doubleValue() {
		return 0;
	}

	/**
	 * You can override this method to return an Object-value of object that has the
	 * actual working method in some way.
	 */
	public Object objectValue() {
		return null;
	}

	// Constants for the type fields -----

	static final int BYTE_TYPE = 0;
	static final int SHORT_TYPE = 1;
	static final int CHAR_TYPE = 2;
	static final int INT_TYPE = 3;
	static final int LONG_TYPE = 4;
	static final int BOOLEAN_TYPE = 5;
	static final int FLOAT_TYPE = 6;
	static final int DOUBLE_TYPE = 7;
	static final int OBJECT_TYPE = 8;

	// The fields --------------------

	private int type;

	/**
	 * These are package-visible so code in this package can read the result after retrieveValue.
	 * Each one is written only when its own type code is requested, and otherwise keeps its
	 * previous value.
	 */
	byte byteResult;
	short shortResult;
	char charResult;
	int intResult;
	long longResult;
	boolean booleanResult;
	float floatResult;
	double doubleResult;
	Object objectResult;

	// Package access for the EventQueueUtilities class
	Runnable valueRetriever;

	// Instance initializer: stores the requested value type's result
	{
		// The wrapper calls only the accessor that matches the requested type. A subclass
		// therefore needs to override just that one accessor; all the others can keep their
		// defaults.
		valueRetriever = new Runnable() {
			public void run() {
				switch(type) {
					case BYTE_TYPE:
						byteResult = byteValue();
						break;
					case SHORT_TYPE:
						shortResult = shortValue();
						break;
					case CHAR_TYPE:
						charResult = charValue();
						break;
					case INT_TYPE:
						intResult = intValue();
						break;
					case LONG_TYPE:
						longResult = longValue();
						break;
					case BOOLEAN_TYPE:
						booleanResult = booleanValue();
						break;
					case FLOAT_TYPE:
						floatResult = floatValue();
						break;
					case DOUBLE_TYPE:
						doubleResult = doubleValue();
						break;
					case OBJECT_TYPE:
						objectResult = objectValue();
						break;
					// An unknown type code stores nothing, so every result field stays unchanged.
					default:
						break;
				}
			}
		};
	}

	/**
	 * The type must be set before the wrapper is handed on, because the wrapper reads it when it
	 * runs. The caller then reads the result field that matches this type.
	 */
	final void retrieveValue(int type) {
		this.type = type;
		EventQueueUtilities.invokeAndWait(valueRetriever);
	}
}
