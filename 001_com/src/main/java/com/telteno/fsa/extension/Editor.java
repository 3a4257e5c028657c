/*
 * Extension shown as a Swing component, with a start, stop and restart lifecycle, a focus request
 * and help text.
 */
package com.telteno.fsa.extension;

import javax.swing.JComponent;

public interface Editor extends Extension {

	public void start() throws StartException, StartRejectedException;

	public void stop();

	public void restart() throws StartException, StartRejectedException;

	public JComponent getComponent();

	public boolean requestFocus();

	public String getHelpText();
}
