/*
 * Single method that applies an EditorOperation with an argument and returns a result.
 */
package com.telteno.fsa.extension;

public interface EditorOperationPerformer
{
	Object	performOperation(final EditorOperation edirorOperation, final Object arg);
}
