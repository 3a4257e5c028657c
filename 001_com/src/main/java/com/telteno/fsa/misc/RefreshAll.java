/*
 * Wires the Refresh.All menu item so that choosing it refreshes the status, alert, AV report,
 * autoreg and product managers in turn, then the AV summary view. Progress text is shown in the
 * GUI status line meanwhile. Nothing is refreshed until init has registered the listener.
 */
package com.telteno.fsa.misc;

import com.telteno.common.app.Context;
import com.telteno.fsa.extension.AbstractCoreExtension;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.shaded.common.util.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This component refreshes all GUI components.
 */
public final class RefreshAll extends AbstractCoreExtension {

    public RefreshAll() {
    }

    public void init(Context context) {
        // Base initialisation runs before the menu hookup below, which reads fsa.
        super.init(context);

        // add action listener to refresh all menu item
        fsa.getGUIManagerPrv().getMenuItem("Refresh.All").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshAll();
            }
        });
    }

    /**
     * Refreshes all GUI components.
     */
    final void refreshAll() {
        GUIManagerPrv guiManager = fsa.getGUIManagerPrv();

        fsa.getStatusManagerPrv().refreshAll();
        fsa.getAlertManagerPrv().refresh();
        fsa.getAVReportManagerPrv().refresh();

        // refresh autoreg managers
        if(!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            // In read-only session mode the autoreg refresh and its status message are both
            // skipped.
            guiManager.showStatus(Resources.get("refreshingAutoregs"));
            fsa.getAutoregManagerPrv().refresh();
        }

        // refresh installed packages list
        guiManager.showStatus(Resources.get("refreshingInstPackages"));
        fsa.getProductManagerPrv().refresh();

        // clear the status text
        guiManager.showStatus(null);

        // The summary view may not exist, so it is refreshed only when present, after the status
        // line is cleared.
        if (guiManager.getAVSummaryView() != null) {
            guiManager.getAVSummaryView().refreshAll();
        }
    }
}
