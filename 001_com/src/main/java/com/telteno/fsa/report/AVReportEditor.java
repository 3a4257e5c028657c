/*
 * Shows the report selected in the report view. start asks the report manager for the single
 * selected report, fills the component's header labels with its host, user, time, severity and
 * product, and renders its HTML in the component's pane. stop clears all of this and restores the
 * pane's original editor kit; restart just runs start again. init must run first, because it
 * fetches the report manager from the context.
 */
package com.telteno.fsa.report;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.extension.AbstractEditor;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Point;
import java.text.DateFormat;

public class AVReportEditor extends AbstractEditor implements Debug {

    static final JTrace T = JTrace.CREATE_TRACE();

    
    /** This editor's module id. */
    public static final ModuleID moduleID =
	new ClassNameModuleID("com.telteno.fsa.report.AVReportEditor");


    // ********** CONSTANTS ********** //

    /** The localized text shown for a missing value. */
    static final String notAvailable = Resources.get("NA");

    /**
     * Long date and long time in the default locale, one formatter shared by all instances.
     */
    private static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);


    // ********** PRIVATE DATA ********** //

    /** AVReport manager. */
    private AVReportManagerPrv reportManager;

    /** This editor's GUI component. */
    private final AVReportEditorComponent component =
	new AVReportEditorComponent(this);

    /**
     * Report now shown; it is null before the first start and after stop. The component's browser
     * link reads it.
     */
    AVReport report;

    /** @see AbstractEditor */
    public void init(Context context) {
	super.init(context);
	this.reportManager = (AVReportManagerPrv)
            context.getModule(AVReportManagerPrv.moduleID);
    }


    /** @see AbstractExtension */
    public void start() throws StartRejectedException {
	AVReport newReport = reportManager.getSelectedAVReport();
	// With zero or several rows selected there is nothing to show, so start is refused.
	if (newReport == null)
	    throw new StartRejectedException();
	// Starting again on the report already shown skips the refill and keeps its scroll position;
	// after stop, report is null, so the refill always runs.
	if (!newReport.equals(report)) {
	    report = newReport;
	    component.host.setText(normalize(report.host.toString()));
	    component.user.setText(normalize(report.userName));
	    // A missing time leaves the label empty rather than showing the not-available text.
	    component.time.setText(report.time != null
		                  ? dateTimeFormat.format(report.time)
		                  : null);
            component.severity.setText(normalize(report.severityString));
            component.severity.setIcon(report.severityIcon);
	    component.product.setText(normalize(report.productName));
	    component.reportPanel.setVisible(true);
	    report.displayTo(component.report);
	    // Scrolls the newly loaded report back to its top.
	    component.reportPanel.getViewport().setViewPosition(new Point(0,0));
	    component.viewInBrowserLink.setVisible(true);
	    component.revalidate();
	}
    }


    public void restart() throws StartRejectedException {
	start();
    }


    /** @see AbstractExtension */
    public void stop() {
	// Clearing report makes the next start refill the fields, even for the same report.
	this.report = null;
	component.host.setText(null);
	component.user.setText(null);
	component.time.setText(null);
	component.severity.setText(null);
        component.severity.setIcon(null);
	component.product.setText(null);
	// Restoring the kit from construction replaces the HTML document with an empty one, so the
	// pane no longer holds the report's contents.
	component.report.setEditorKit(component.originalKit);
	component.viewInBrowserLink.setVisible(false);
    }


    private static String normalize(String s) {
	// Null, empty or whitespace-only text becomes the localized not-available string; for example,
	// "  " shows that string.
	return isEmpty(s) ? notAvailable : s;
    }


    private static boolean isEmpty(String s) {
	return (s == null || s.trim().length() == 0);
    }


    // //////////////////////////////////////////////////////////////////////
    // Simple delegate methods to this editor's GUI component.
    // //////////////////////////////////////////////////////////////////////

    /** Requests the default focus for this editor's GUI component. */
    public boolean requestFocus() {
        boolean res = component.requestDefaultFocus();

        return res;
    }

    /** Returns this editor's GUI component. */
    public Component getComponent() {
	return component;
    }

}
