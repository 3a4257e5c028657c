/*
 * Adds reporting to the application during initialisation. It registers a fixed set of nine OID
 * strings with the status manager's cache, then adds a "Tools.Reporting" custom action to the GUI
 * manager. Choosing that action creates a ReportModule on first use and opens its report window.
 */
package com.telteno.fsa.reporting;

import com.telteno.common.app.Context;
import com.telteno.fsa.extension.AbstractCoreExtension;
import com.telteno.fsa.extension.AbstractCustomAction;
import com.telteno.fsa.extension.CustomAction;
import com.telteno.fsa.ui.ActionCommands;
import com.telteno.fsa.ui.MenuView;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FHashSet;
import com.telteno.shaded.common.util.Resources;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.Action;

public final class ReportingExtension extends AbstractCoreExtension
    implements ActionCommands, Debug {
    static final JTrace T = JTrace.CREATE_TRACE();


    /**
     * Stays null until the reporting action first fires, then holds the same module for every
     * later use.
     */
    private ReportModule reportModule = null;

    public void init(Context context) {
        super.init(context);

        // Collects the OID strings so they are handed to the status manager in a single
        // registerCachedOIDs call.
        Set oids = new FHashSet();

        oids.add("1.3.6.1.4.1.2213.11.2.9.10");
        oids.add("1.3.6.1.4.1.2213.12.2.9.10");
        oids.add("1.3.6.1.4.1.2213.31.2.9.10");
        oids.add("1.3.6.1.4.1.2213.12.2.12");
        oids.add("1.3.6.1.4.1.2213.31.2.12");

        oids.add("1.3.6.1.4.1.2213.11.2.14.5");
        oids.add("1.3.6.1.4.1.2213.11.2.14.6");
        oids.add("1.3.6.1.4.1.2213.11.2.14.7");

        oids.add("1.3.6.1.4.1.2213.11.2.22.2");

        fsa.getStatusManagerPrv().registerCachedOIDs(oids);
        // The description text is passed twice, once for each of the two description slots, and
        // the final argument is 1.
        CustomAction action = new AbstractCustomAction(Resources.get(MenuView.class, "Reporting"),
                                                       null,
                                                       Resources.get(MenuView.class,
                                                                     "Reporting.Description"),
                                                       Resources.get(MenuView.class,
                                                                     "Reporting.Description"),
                                                       1) {
            // Delegates to the outer method so the module is created lazily on each click.
            public final void actionPerformed(ActionEvent e) {
                toolsReporting(e);
            }

            // Left empty, so the action's enabled state is never changed here.
            public final void updateState() {
            }
        };
        // Sets the command string under which the action is registered.
        action.putValue(Action.ACTION_COMMAND_KEY, "Tools.Reporting");
        fsa.getGUIManagerPrv().addCustomAction(action);
    }

    /**
     * Creates the module only on the first call and reuses it afterwards, so repeated clicks
     * reopen the same module's GUI.
     */
    final void toolsReporting(ActionEvent e) {
        if (reportModule == null) {
            reportModule = new ReportModule(fsa);
        }
        reportModule.openReportGUI();
    }
}
