/*
 * Default editor base: start and stop do nothing, restart calls stop then start, focus goes to the
 * component's default focus target, and help text is null.
 */
package com.telteno.fsa.extension;

import java.awt.Component;

import javax.swing.JComponent;

public abstract class AbstractCoreEditor extends AbstractCoreExtension implements Editor {

	public void start() throws StartException, StartRejectedException {
	}

	public void stop() {
	}

	public void restart() throws StartException, StartRejectedException {
		stop();
		start();
	}

	public boolean requestFocus() {
		final Component comp = getComponent();

		if( comp instanceof JComponent ) {
			return( (JComponent)comp ).requestDefaultFocus();
		}

		return( false );
	}

	public String getHelpText() {
		return( null );
	}
}
