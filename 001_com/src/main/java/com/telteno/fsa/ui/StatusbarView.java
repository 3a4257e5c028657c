/*
 * Wraps one StatusBarPanel: it hands out the panel's status bar component for layout and the panel
 * itself, and passes status text on to the panel.
 */
package com.telteno.fsa.ui;

import com.telteno.shaded.common.awt.StatusBarPanel;

import java.awt.Component;

public final class StatusbarView
{
	final StatusBarPanel statusBarPanel = new StatusBarPanel();

	public final Component getUIComponent()
	{
		return statusBarPanel.getStatusBar();
	}

	public final StatusBarPanel getContainer()
	{
		return statusBarPanel;
	}

	public final void showStatus(String status)
	{
		statusBarPanel.showStatus(status);
	}
}
