/*
 * Action with extra property keys for placement, tooltip and installation view, plus updateState
 * for refreshing its state.
 */
package com.telteno.fsa.extension;

import javax.swing.Action;

public interface CustomAction extends Action {

	public static final String	TARGETS_PROPERTY										= "TARGETS";
	/**
	 * These are bit flags for TARGETS, combined with OR; for example MENU | INSTALLATION = 5.
	 */
	public static final int		MENU													= 1;
	public static final int		TOOLBAR													= 1 << 1;
	public static final int		INSTALLATION											= 1 << 2;
	public static final String	INSTALLATION_VIEW_NAME_PROPERTY							= "InstallView.Name";
	public static final String	TOOLTIP_PROPERTY										= "Tooltip";

	public void updateState();
}
