/*
 * Holds the compile-time switch that JTrace inherits by implementing this interface.
 */
package com.telteno.common.launcher;

interface Debug {

	static final boolean DEBUG = false;

}
