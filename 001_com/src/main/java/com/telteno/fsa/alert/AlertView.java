/*
 * Shows alert reports through the shared report view, with the alert manager as its report
 * manager. It hooks the "View.Alerts" menu item and toolbar button and the "Refresh.Alerts" menu
 * item, and it removes those listeners again on a non-exiting dispose. highlightButton swaps the
 * toolbar icon. The view resets it to the normal icon whenever it is the current view with the
 * root domain selected.
 */
package com.telteno.fsa.alert;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.report.AbstractReportTableModel;
import com.telteno.fsa.report.AbstractReportView;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fsa.ui.ToolbarView;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.Icon;

public final class AlertView extends AbstractReportView {

	public static final String VIEW_ID = "AlertView";
	static final JTrace T = JTrace.CREATE_TRACE();

	static final Icon normalIcon = Resources.createIcon(ToolbarView.class, "view-all-alerts.gif");
	static final Icon highlighIcon = Resources.createIcon(ToolbarView.class, "view-all-alerts.new-alerts-arrived.gif");
	
	private ActionListener viewAlertsListener;
	private ActionListener refreshAlertsListener;
	
	public AlertView (FsaPrivateApi fsa, String tablePropertyPrefix) {
		// The alert manager becomes the report manager, and the property prefix gets ".alert"
		// added, so "fsa" becomes "fsa.alert".
		super(fsa, fsa.getAlertManagerPrv(), tablePropertyPrefix + ".alert", "alert");
	}

	public String getID () {
		return VIEW_ID;
	}

	protected final void init (AbstractReportTableModel model) {
		super.init(model);
		// Listeners are attached only after the base init has run.
		addMenuListeners();
	}

	private void addMenuListeners () {
		
		// Navigates to the root domain in this view. If that is already showing, it clears the
		// highlight and calls update(null) instead.
		viewAlertsListener = new ActionListener() {
			public void actionPerformed (ActionEvent event) {
				SuperDomain rootDomain = fsa.getDomainManagerPrv().getRootDomain();

        // With no root domain, the click does nothing.
        if (rootDomain != null) {
					GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
					PolicyDomainView policyDomainView = guiManager.getPolicyDomainView();
					boolean domainChanges = policyDomainView.getSelectedDomain() != rootDomain;
					boolean viewChanges = !isCurrentView();

					if (viewChanges || domainChanges) {
						
						if(domainChanges) {
							// tabListener is detached only around a navigation that changes the
							// domain, so it is not notified while navigateTo runs, and it is
							// re-attached right after.
							guiManager.removeViewChangeListener(tabListener);
						}
						
						guiManager.navigateTo(-1, Collections.singleton(rootDomain), VIEW_ID, null, true);
						
						if (domainChanges) {
							guiManager.addViewChangeListener(tabListener);
						}
					} else {
						unhighlightButtonIfNeeded();
						fsa.getAlertManagerPrv().update(null);
					}
        }
			}
		};
		GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
		guiManager.getMenuItem("View.Alerts").addActionListener(viewAlertsListener);
		guiManager.getToolbarButton("View.Alerts").addActionListener(viewAlertsListener);

		refreshAlertsListener = new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// Refresh is passed straight to the report manager.
				reportManager.refresh();
			}
		};
		guiManager.getMenuItem("Refresh.Alerts").addActionListener(refreshAlertsListener);
	}

	protected void viewSelected () {
		unhighlightButtonIfNeeded();
		// refreshed comes from the base view, and update(null) runs only when it is set.
		if (refreshed) {
			fsa.getAlertManagerPrv().update(null);
		}
		super.viewSelected();
	}

	protected void domainSelectionChanged () {
		unhighlightButtonIfNeeded();
		super.domainSelectionChanged();
	}

	private void unhighlightButtonIfNeeded () {
		// Both conditions must hold. Root selected in another view, or this view showing a
		// non-root domain, keeps the highlight.
		if (isRootDomainSelected(fsa.getDomainManagerPrv().getSelectedDomains()) && isCurrentView()) {
			highlightButton(false);
		}
	}

	private boolean isRootDomainSelected (Domain[] selectedDomains) {
		boolean rootIsSelected = false;
		if (selectedDomains != null) {
			// Scans from the end and stops at the first root. A null array or no root gives false.
			for (int i = selectedDomains.length; --i >= 0; ) {
				if (selectedDomains[i].isRoot()) {
					rootIsSelected = true;
					break;
				}
			}
		}
		return rootIsSelected;
	}
	
	public final void highlightButton (boolean highlight) {
			fsa.getGUIManagerPrv().getToolbarButton("View.Alerts").setIcon(highlight ? highlighIcon : normalIcon);
	}
	
	public void dispose (boolean exiting) {
		super.dispose(exiting);
		
		// Listeners are removed only when the application is not exiting.
		if (!exiting) {
			GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
			guiManager.getMenuItem("View.Alerts").removeActionListener(viewAlertsListener);
			guiManager.getToolbarButton("View.Alerts").removeActionListener(viewAlertsListener);
			guiManager.getMenuItem("Refresh.Alerts").removeActionListener(refreshAlertsListener);
		}
	}
	
	public Alert getSelectedAlert() {
		
		// No selected row, or more than one, gives null.
		if (table.getSelectedRowCount() != 1) {
			return null;
		} else {
			return (Alert)model.getReportAt(table.getSelectedRow());
		}
	}
}
