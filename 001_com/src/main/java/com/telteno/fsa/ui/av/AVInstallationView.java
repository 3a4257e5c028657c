/*
 * Shows the installation view and the installation editor together in a split pane for the AV tab.
 * Both components come from outside this class: the view from the GUI manager and the editor from
 * the module context. createUI therefore makes them transparent, and dispose sets them opaque
 * again unless the application is exiting. The editor is started on the first updateEditor call
 * and restarted on later ones. viewChanged asks the GUI manager for an editor update only while
 * the editor has not started and the installation view is current, and dispose stops the editor if
 * it was started.
 */
package com.telteno.fsa.ui.av;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.product.editors.InstallationEditor;
import com.telteno.fsa.product.editors.InstallationEditorComponent;
import com.telteno.fsa.ui.InstallationView;
import com.telteno.shaded.common.awt.FSplitPane;
import com.telteno.shaded.common.util.ErrorLog;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.w3c.dom.Element;

/**
 * Installation view and editor in AV tab.
 */
final class AVInstallationView extends AVView
{
    private FSplitPane splitPane;

    private InstallationView installationView;
    private InstallationEditor instEditor;
    private InstallationEditorComponent instEditorComponent;
    /**
     * Becomes true after the first successful start; stopEditor does not reset it.
     */
    private boolean instEditorStarted = false;

    AVInstallationView(FsaPrivateApi fsa)
    {
        super(fsa);
        createUI();
    }

    public String getID() { return "InstallationView"; }

    private void createUI()
    {
        // Get the installation view from the GUI manager:
        installationView = fsa.getGUIManagerPrv().getInstallationView();
        installationView.setOpaque(false);
        JComponent instViewComponent = installationView.getContainer();
        instViewComponent.setBorder(BorderFactory.createEmptyBorder());

        instEditor = (InstallationEditor) fsa.getContext().getModule(
                InstallationEditor.moduleID);
        instEditorComponent = (InstallationEditorComponent) instEditor.getComponent();
        instEditorComponent.setOpaque(false);

        // Gives the editor a preferred height of 200 pixels; the zero width leaves the width to
        // the container.
        instEditorComponent.setPreferredSize(new Dimension(0, 200));

        FancyBorder fancyBorder = new FancyBorder(
                1, AVLF.panelGradientColor1, AVLF.panelGradientColor2,
                AVLF.panelGradientAltColor, true);

        splitPane = new FSplitPane(0, true,
                instViewComponent, instEditorComponent);
        splitPane.setBorder(fancyBorder);
        splitPane.setResizeWeight(0.6);
        splitPane.setOpaque(false);
        splitPane.setDividerBorder(new DividerBorder());
        splitPane.setDividerSize(5);
    }

    void viewChanged()
    {
        // Once the editor has started, view changes no longer trigger an update from here.
        if (!instEditorStarted && installationView.isCurrentView())
            fsa.getGUIManagerPrv().updateEditor(true);
    }

    void initUI(Element rootNode)
    {
        super.initUI(rootNode);
    }

    JComponent getContainer()
    { return splitPane; }

    void updateEditor()
    {
        try
        {
            if (!instEditorStarted)
            {
                // If start throws, the flag stays false, so the next call tries start again.
                instEditor.start();
                instEditorStarted = true;
            }
            else
                instEditor.restart();
        }
        catch (ThreadDeath t) { throw t; }
        catch (Throwable t)
        { ErrorLog.log(t); }
    }

    private void stopEditor()
    {
        try
        {
            if (instEditorStarted)
                instEditor.stop();
        }
        catch (ThreadDeath t) { throw t; }
        catch (Throwable t)
        { ErrorLog.log(t); }
    }

    /**
     * Left empty because this view has no title panel to update.
     */
    void updateTitleLabel(String selectedDomainsString)
    {
    }

    void dispose(boolean exiting)
    {
        stopEditor();
        // Restore opacity of the shared components unless exiting:
        if(!exiting)
        {
            installationView.setOpaque(true);
            instEditorComponent.setOpaque(true);
        }
    }

    InstallationEditor getInstallationEditor()
    {
        return instEditor;
    }
}
