/*
 * Tab view for AV reports in the host message area. It binds the shared host message view to the
 * AV report manager and the AV report message type, supplies an AvReportEditor as the viewer for a
 * selected row, and hooks the Refresh.Reports menu item to the manager's refresh. The menu
 * listener is added during init and removed in dispose unless the application is exiting.
 */
package com.telteno.fspmc.ui.advanced.hostmessage.avreport;

import com.telteno.common.app.impl.SimpleContext;
import com.telteno.common.app.impl.resolver.LinkedContextModuleResolver;
import com.telteno.fsa.extension.Editor;
import com.telteno.fsa.hostmessage.HostMessageType;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.advanced.hostmessage.HostMessageTableModel;
import com.telteno.fspmc.ui.advanced.hostmessage.HostMessageView;
import com.telteno.fspmc.ui.av.CustomGuiMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Element;

public final class AvReportView extends HostMessageView {

    // constants

    public static final String VIEW_ID = "reports";

    // fields

    private ActionListener refreshReportsListener;

    // initialization

    public AvReportView(
        final FspmcApi fspmc, final CustomGuiMode ui, final Element tabNode)
    {
        super(fspmc, ui, tabNode, fspmc.getAVReportManagerPrv(), "av.report",
            HostMessageType.AV_REPORTS);
    }

    @Override
    public String getId() {
        return VIEW_ID;
    }

    @Override
    protected Editor createViewer() {
        AvReportEditor viewer = new AvReportEditor();

        // Registers the new editor under its module ID in a fresh context that resolves other
        // modules through the application context.
        new SimpleContext(
            new LinkedContextModuleResolver(fspmc.getContext()),
            1
        ).registerModule(AvReportEditor.MODULE_ID, viewer);

        return viewer;
    }

    @Override
    protected void init(final HostMessageTableModel model) {
        // Base setup runs first; only then is the refresh menu hooked up.
        super.init(model);
        addMenuListeners();
    }

    // internal setup

    private void addMenuListeners() {
        fspmc.getGUIManagerPrv().getMenuItem("Refresh.Reports")
             .addActionListener(
                 refreshReportsListener = new ActionListener() {
            @Override @SuppressWarnings("synthetic-access")
            public void actionPerformed(final ActionEvent e) {
                hostMessageViewManager.refresh();
            }
        });
    }

    @Override
    public void dispose(final boolean exiting) {
        super.dispose(exiting);
        // When the whole application is exiting, the menu item is left as it is.
        if (!exiting) {
            fspmc.getGUIManagerPrv().getMenuItem("Refresh.Reports").removeActionListener(refreshReportsListener);
        }
    }
}
