/*
 * Contributes reporting to the application. registerCachedOids builds a set of status OIDs, one
 * derived from each product MIB plus a fixed list, and hands it to the status manager for caching.
 * addReportingAction registers a custom action with the command key "Tools.Reporting". When that
 * action fires, it creates one ReportModule and opens its report GUI. The ReportModule is created
 * on the first trigger and reused afterwards, so later openings share its state.
 */
package com.telteno.fspmc.ui.common.reporting;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.AbstractCustomAction;
import com.telteno.fsa.extension.CustomAction;
import com.telteno.fspmc.AbstractFspmcModule;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.MenuView;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;

public final class ReportingExtension extends AbstractFspmcModule {
    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * Stays null until the reporting action first fires; toolsReporting fills it.
     */
    private ReportModule reportModule = null;

    public void registerCachedOids(FspmcApi fspmc) {
        // Register commonly needed status MIB OIDs
        Set<String> oids = new HashSet<String>(); 
        for (MIB mib : fspmc.getMibManagerPrv().getProductMibs()) {
            String productOid = mib.getCompany().getProduct().getNumberedOidString();
            // Appends a fixed suffix to each product's numbered OID; for example, a product OID
            // "1.2.3" yields "1.2.3.2.9.10".
            oids.add(productOid + ".2.9.10");
        }
        oids.add("1.3.6.1.4.1.2213.12.2.12");
        oids.add("1.3.6.1.4.1.2213.31.2.12");
        oids.add("1.3.6.1.4.1.2213.11.2.14.5");
        oids.add("1.3.6.1.4.1.2213.11.2.14.6");
        oids.add("1.3.6.1.4.1.2213.11.2.14.7");
        oids.add("1.3.6.1.4.1.2213.11.2.22.2");
        // Registers the collected set in one call through the status manager.
        this.fspmc.getStatusManagerPrv().registerCachedOids(oids);
    }

    public void addReportingAction() {
        final CustomAction action = new AbstractCustomAction(
                ResourceUtils.getResourceString(MenuView.class, "Reporting"),
                Style.getCommonIcon("report", 16),
                Style.getCommonIcon("report", 24),
                ResourceUtils.getResourceString(MenuView.class, "Reporting.Description"),
                ResourceUtils.getResourceString(MenuView.class, "Reporting.Description"),
                1) {
                    public void actionPerformed(ActionEvent e) {
                        toolsReporting();
                    }
                    // Left empty, so the action's state is never changed after it is created.
                    public void updateState() {
                    }
        };
        // The command key lets other code identify this action by the string "Tools.Reporting"
        // rather than by its label.
        action.putValue(Action.ACTION_COMMAND_KEY, "Tools.Reporting");
        fspmc.getGUIManagerPrv().addCustomAction(action);
    }

    private void toolsReporting() {
        // Builds the module lazily on first use; every later call reopens the GUI of the same
        // instance.
        if (reportModule == null) {
            reportModule = new ReportModule(fspmc);
        }
        reportModule.openReportGUI();
    }
}
