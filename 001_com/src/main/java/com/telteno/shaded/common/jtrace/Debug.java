package com.telteno.shaded.common.jtrace;

/**
 * <p>Interface for debug messages</p>
 * <p>Description: Holds the switch for debug messages of classes that
 * work with <CODE>JTrace</CODE> but must not depend on it.
 * </p>
 */

public interface Debug
{
	/**
	 * <p> Debug messages are enabled when DEBUG is <CODE>true</CODE>.
	 * If DEBUG is <CODE>false</CODE> no messages are written.
	 */

	public static final boolean DEBUG = false;
}
