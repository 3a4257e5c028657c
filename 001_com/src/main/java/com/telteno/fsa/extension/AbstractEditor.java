/*
 * Editor base for internal extensions, with no-op start and stop, restart as stop then start, and
 * null returned for the help text and for every editor operation.
 */
package com.telteno.fsa.extension;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Abstract class to be inherited by editors.
 */
public abstract class AbstractEditor extends AbstractInternalExtension
	implements Editor, EditorOperationPerformer {

	public void start() throws StartException, StartRejectedException
	{
	}

	public void stop()
	{
	}

	public void restart() throws StartException, StartRejectedException
	{
		stop();
		start();
	}

	public boolean requestFocus()
	{
		final Component comp = getComponent();
		// getComponent is declared to return a JComponent here, so false comes only from a null
		// component.
		return( comp instanceof JComponent ?
			 ( ( JComponent )comp ).requestDefaultFocus() :
			 false );
	}

	public abstract JComponent getComponent();

	public String getHelpText()
	{
		return( null );
	}

	public Object performOperation( final EditorOperation editorOperation, final Object arg )
	{
		return( null );
	}
}
