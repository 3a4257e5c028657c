/*
 * Builds the alerts tab of the AV UI. An alert list sits with a title panel and a configuration
 * link in one pane, and an alert editor in the other, joined in a split pane that getContainer
 * hands out. The editor follows the selection: each viewChanged call goes to updateEditor, which
 * stops the editor when no alert is selected and restarts it otherwise. updateTitleLabel rewrites
 * the title from the selected domains text, and dispose releases the base view first and then the
 * alert view.
 */
package com.telteno.fsa.ui.av;

import com.telteno.common.app.impl.SimpleContext;
import com.telteno.common.app.impl.resolver.LinkedContextModuleResolver;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.alert.AlertEditor;
import com.telteno.fsa.alert.AlertEditorComponent;
import com.telteno.fsa.alert.AlertView;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FSplitPane;
import com.telteno.shaded.common.awt.Link;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.w3c.dom.Element;

/**
 * Scanning alerts view.
 */
final class AVAlertsView extends AVView
{
    /**
     * Top-level component of this view, returned by getContainer; it holds the alert panel as its
     * first pane and the alert editor as its second.
     */
    private FSplitPane splitPane;

    private AlertView alertView;
    private AlertEditor alertEditor;

    /**
     * Kept in a field so that updateTitleLabel can replace its text after construction.
     */
    private AVViewTitlePanel titlePanel;

    AVAlertsView(FsaPrivateApi fsa)
    {
        super(fsa);
        createUI();
    }

    public String getID() { return "AlertView"; }

    private void createUI()
    {
        // Create an alert view:
        alertView = new AlertView(fsa, "av");
        JComponent alertViewComponent = alertView.getContainer();
        alertViewComponent.setOpaque(false);
        // The link text depends on the session mode: the viewAFT resource in read-only mode,
        // confAFT otherwise. The action attached below is the same in both modes.
        AbstractButton confAFTButton = new Link(
                fsa.getSessionManagerPrv().isReadOnlyMode() ?
                        Resources.get("viewAFT") :
                        Resources.get("confAFT"));
        alertViewComponent.add(confAFTButton, FGridBagLayout.getSharedConstraints(
                1, 2, 1, 1, 0, 0, 14, 0,
                5, 5, 5, 5, 0, 0));
        confAFTButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Each click asks the GUI manager to locate the node with this fixed OID, passing
                // the same other arguments every time.
                fsa.getGUIManagerPrv().locateOID(null,"1.3.6.1.4.1.2213.11.1.18.20",-1,false);
            }
        });

        // Create the alert editor with horizontal layout:
        alertEditor = new AlertEditor();
        // Wraps the application context in a new linked context and registers the editor there
        // under its module ID. Only the editor is kept; the context object is not stored in a
        // field.
        new SimpleContext(new LinkedContextModuleResolver(fsa.getContext()), 1).
            registerModule(AlertEditor.moduleID, alertEditor);
        AlertEditorComponent alertEditorComponent =
            (AlertEditorComponent) alertEditor.getComponent();
        alertEditorComponent.setHorizontalLayout();
        alertEditorComponent.setDividerBorder(new DividerBorder());
        alertEditorComponent.setOpaque(false);

        // Starts with an empty domain string; updateTitleLabel later formats the same title
        // resource with the selected domains.
        titlePanel = new AVViewTitlePanel(Resources.get("title", ""), null);

        FPanel alertViewPanel = new FPanel(new BorderLayout(0, 5));
        alertViewPanel.setOpaque(false);
        alertViewPanel.add(alertViewComponent, BorderLayout.CENTER);
        alertViewPanel.add(titlePanel, BorderLayout.NORTH);

        FancyBorder fancyBorder = new FancyBorder(
                1, AVLF.panelGradientColor1, AVLF.panelGradientColor2,
                AVLF.panelGradientAltColor, true);

        splitPane = new FSplitPane(0, true,
                alertViewPanel, alertEditorComponent);
        splitPane.setBorder(fancyBorder);
        splitPane.setResizeWeight(0.5);
        splitPane.setOpaque(false);
        splitPane.setDividerBorder(new DividerBorder());
        splitPane.setDividerSize(5);
    }

    AlertView getAlertView()
    { return alertView; }

    void initUI(Element rootNode)
    {
        super.initUI(rootNode);
    }

    JComponent getContainer()
    { return splitPane; }

    void viewChanged()
    { updateEditor(); }

    /**
     * A StartRejectedException from stop or restart is dropped without logging, so callers never
     * see a rejected start.
     */
    void updateEditor()
    {
        try
        {
            if (alertView.getSelectedAlert() == null)
                alertEditor.stop();
            else
                alertEditor.restart();
        }
        catch (StartRejectedException e) {}
    }

    void updateTitleLabel(String selectedDomainsString)
    {
        titlePanel.setTitle(Resources.get("title", selectedDomainsString));
    }

    void dispose(boolean exiting)
    {
        super.dispose(exiting);
        alertView.dispose(exiting);
    }
}
