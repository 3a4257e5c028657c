/*
 * Shows, as HTML inside an AvReportEditorComponent, the single AV report selected in the report
 * view manager. init must run before start, because init looks up the manager that start reads
 * from. start renders a report only when it differs from the one already shown. stop clears the
 * report and restores the viewer's original editor kit, so the next start renders again.
 */
package com.telteno.fspmc.ui.advanced.hostmessage.avreport;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.awt.UiUtils;
import com.telteno.fsa.extension.AbstractEditor;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.hostmessage.AvReport;

import java.awt.Point;

import javax.swing.JComponent;

public class AvReportEditor extends AbstractEditor {

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    private AvReportViewManagerPrv reportViewManager;

    private final AvReportEditorComponent component = new AvReportEditorComponent(fsa, this);

    /**
     * Report currently displayed, null before the first start and after stop. It is
     * package-visible because the component's view-in-browser link reads its URL at click time.
     */
    AvReport report;

    // initialization

    @Override
    public void init(Context context) {
        super.init(context);
        reportViewManager = (AvReportViewManagerPrv) context
            .getModule(AvReportViewManagerPrv.MODULE_ID);
    }

    // start/stop

    public void start() throws StartRejectedException {
        AvReport newReport = reportViewManager.getSelectedAvReport();
        // With no selected report there is nothing to show, so the editor refuses to start.
        if (newReport == null) {
            throw new StartRejectedException();
        }
        // Skipping an equal report keeps the scroll position and avoids rendering again on
        // restart. A null field never equals, so the first start always renders.
        if (!newReport.equals(report)) {
            report = newReport;
            component.reportPanel.setVisible(true);
            report.displayTo(component.report);
            // Scroll back to the top so a new report does not open at the previous report's
            // offset.
            component.reportPanel.getViewport().setViewPosition(new Point(0, 0));
            component.viewInBrowserLink.setVisible(true);
            UiUtils.revalidateAndRepaint(component);
        }
    }

    public void restart() throws StartRejectedException {
        start();
    }

    public void stop() {
        // Clearing the field makes the next start render even the same report again.
        report = null;
        component.report.setEditorKit(component.originalKit);
        component.viewInBrowserLink.setVisible(false);
    }

    @Override
    public JComponent getComponent() {
        return component;
    }
}
