/*
 * Operations an editor can be asked to perform; the only one is clearing everything.
 */
package com.telteno.fsa.extension;

public enum EditorOperation
{
	CLEAR_ALL
}
