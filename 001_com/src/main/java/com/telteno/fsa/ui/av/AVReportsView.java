/*
 * Builds the report tab of the AV view as a vertical split, with the report list and its title
 * above and a report editor below. The editor runs only while a report is selected: viewChanged
 * calls updateEditor, which stops or restarts the editor based on the report view's selection.
 * getContainer returns the split pane as the tab's root component, and dispose releases the report
 * view after the base class.
 */
package com.telteno.fsa.ui.av;

import com.telteno.common.app.impl.SimpleContext;
import com.telteno.common.app.impl.resolver.LinkedContextModuleResolver;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.report.AVReportEditor;
import com.telteno.fsa.report.AVReportEditorComponent;
import com.telteno.fsa.report.AVReportView;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FSplitPane;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import org.w3c.dom.Element;

final class AVReportsView extends AVView {

    private FSplitPane splitPane;
    private AVReportView reportView;
    private AVReportEditor reportEditor;
    private AVViewTitlePanel titlePanel;

    AVReportsView(FsaPrivateApi fsa) {
		super(fsa);
        createUI();
    }

	public String getID() {
		return "ReportView";
	}

	private void createUI() {
        // Report view
		reportView = new AVReportView(fsa, "av");
		JComponent reportViewComponent = reportView.getContainer();
        reportViewComponent.setOpaque(false);

        // Report editor
        reportEditor = new AVReportEditor();
        // The editor is registered as a module in a new context that resolves other modules
        // through the application context, so it can reach shared services while its own
        // registration stays local to this view.
        new SimpleContext(new LinkedContextModuleResolver(fsa.getContext()), 1)
          .registerModule(AVReportEditor.moduleID, reportEditor);
        AVReportEditorComponent reportEditorComponent = (AVReportEditorComponent) reportEditor.getComponent();
        reportEditorComponent.setOpaque(false);
        reportEditorComponent.setHeaderVisible(false);

        // Title panel
		titlePanel = new AVViewTitlePanel(Resources.get("title", ""), null);

		// Report view panel (report view + title panel).
		FPanel reportViewPanel = new FPanel(new BorderLayout(0, 5));
        reportViewPanel.setOpaque(false);
        reportViewPanel.add(reportViewComponent, BorderLayout.CENTER);
        reportViewPanel.add(titlePanel, BorderLayout.NORTH);

		// Split pane containing report view and report editor components.
        FancyBorder fancyBorder = new FancyBorder(
            1,
            AVLF.panelGradientColor1,
            AVLF.panelGradientColor2,
            AVLF.panelGradientAltColor, true);

        splitPane = new FSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT, true, reportViewPanel, reportEditorComponent);
        splitPane.setBorder(fancyBorder);
        // A resize weight of 0.5 shares any height gained or lost equally between the report list
        // and the editor.
        splitPane.setResizeWeight(0.5d);
        splitPane.setOpaque(false);
        splitPane.setDividerBorder(new DividerBorder());
        splitPane.setDividerSize(5);
    }

	void updateTitleLabel(String selectedDomainsString) {
		titlePanel.setTitle(Resources.get("title", selectedDomainsString));
	}

	AVReportView getReportView() {
		return reportView;
	}

	void initUI(Element rootNode) {
		super.initUI(rootNode);
	}

	JComponent getContainer() {
		return splitPane;
	}

	void viewChanged() {
		updateEditor();
	}

	/**
	 * The editor is stopped when no report is selected and restarted otherwise; a
	 * StartRejectedException from either call is caught and dropped here, so it does not reach the
	 * caller.
	 */
	void updateEditor() {
        try {
			if (reportView.getSelectedAVReport() == null) {
                reportEditor.stop();
            } else {
				reportEditor.restart();
            }
		} catch (StartRejectedException ex) {
        }
	}

	/**
	 * The base class is disposed first, then the report view created in createUI.
	 */
	void dispose(boolean exiting) {
		super.dispose(exiting);
		reportView.dispose(exiting);
    }
}
