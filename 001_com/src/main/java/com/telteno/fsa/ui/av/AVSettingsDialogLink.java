/*
 * A link that opens a non-modal settings dialog for one settings page described by an XML node.
 * The constructor reads the page id and help-text line count from the node's attributes, takes
 * that page's panel from the view, and lays out a title panel, a split panel holding the settings
 * and their help text, and a close button. When the link itself is the event source, editors and
 * the title are refreshed, a permanent-focus listener is registered and the dialog is shown. Focus
 * changes and help-text events copy the current editor's help into the split panel until the
 * dialog is disposed, which drops the focus listener.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.Link;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class AVSettingsDialogLink
    extends AVLink
    implements HelpTextListener, PropertyChangeListener
{
    /**
     * Returns -1 when the attribute is absent, has a null value or is not a decimal integer, so
     * "12" gives 12 and "abc" gives -1; a missing help-text-lines thus reaches AVSplitPanel as -1.
     */
    private static int getIntAttr(NamedNodeMap attributes, String attrName)
    {
        int value = -1;
        Node node = attributes.getNamedItem(attrName);
        if (node != null) {
            String strValue = node.getNodeValue();
            if (strValue != null) {
                try {
                    value = Integer.parseInt(strValue);
                } catch (NumberFormatException e) {
                    value = -1;
                }
            }
        }
        return value;
    }

    private final FDialog          settingsDialog;
    private final FButton          closeButton = new FButton(Resources.get("close"));
    private Link                   clearAllLink;
    private final AVSplitPanel     splitPanel;
    private final AVSettingsPanel  settingsPanel;
    private final AVViewTitlePanel titlePanel;
    private final AVSettingsView   view;
    AVSettingsDialogLink(FsaPrivateApi fsa, final AVSettingsView view, String text, String tooltip,
        Node settingsDialogNode)
    {
        super(fsa, text, tooltip);
        this.view = view;
        clearAllLink = null;
        NamedNodeMap attributes = settingsDialogNode.getAttributes();
        // Unlike help-text-lines this attribute is required: getNamedItem returns null when it is
        // absent, and the chained call then throws.
        String pageID = attributes.getNamedItem("settings-page-id").getNodeValue();
        int helpTextLines = getIntAttr(attributes, "help-text-lines");
        settingsPanel = view.getSettingsPanel(pageID);
        String settingsPanelName = view.getSettingsPanelName(pageID);
        // The overridden dispose removes the focus listener that actionPerformed adds, so closing
        // through the button or through dispose() both stop help updates.
        settingsDialog = new FDialog(fsa.getGUIManagerPrv().getMainFrame(), settingsPanelName, false) {
            @Override
            public void dispose()
            {
                super.dispose();
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(
                    "permanentFocusOwner", AVSettingsDialogLink.this);
            }
        };
        settingsDialog.setResizable(true);
        closeButton.addActionListener(this);
        // In read-only mode clearAllLink stays null; the title panel receives null, and update()
        // and actionPerformed guard against it.
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            clearAllLink = new Link(Resources.get("clearAll"));
            clearAllLink.setToolTipText(Resources.get("clearAll.tooltip"));
            clearAllLink.setForeground(AVLF.titleLinkForeground);
            clearAllLink.setRolloverForeground(AVLF.titleLinkRolloverForeground);
            clearAllLink.setFont(AVLF.titleLinkFont);
            clearAllLink.addActionListener(this);
        }
        // Placeholder title with empty arguments; updateTitle replaces it before the dialog is
        // shown.
        titlePanel = new AVViewTitlePanel(Resources.get("title", "", "", ""), clearAllLink);
        // A preferred width of 0 keeps a long title from widening the packed dialog while keeping
        // its natural height.
        titlePanel.setPreferredSize(new Dimension(0, titlePanel.getPreferredSize().height));
        splitPanel = new AVSplitPanel(settingsPanel, true, helpTextLines);
        FPanel contentPane = new FPanel(new FGridBagLayout());
        contentPane.setBackground(AVLF.windowBackground);
        FPanel titleAndSettingsPane = new FPanel(new BorderLayout());
        titleAndSettingsPane.setOpaque(false);
        titleAndSettingsPane.add(titlePanel, "North");
        titleAndSettingsPane.add(splitPanel, "Center");
        titleAndSettingsPane.setBorder(new FancyBorder(1, AVLF.panelGradientColor1, AVLF.panelGradientColor2,
            AVLF.panelGradientAltColor, true));
        contentPane.add(titleAndSettingsPane, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0D, 1.0D, 10, 1, 3, 3,
            0, 3, 0, 0));
        contentPane.add(closeButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0D, 0.0D, 13, 0, 7, 7, 7, 7, 0,
            0));
        settingsDialog.setContentPane(contentPane);
        settingsDialog.pack();
    }

    public void actionPerformed(ActionEvent ae)
    {
        Object source = ae.getSource();
        if (source == closeButton)
            settingsDialog.dispose();
        else
        if (!fsa.getSessionManagerPrv().isReadOnlyMode() && source == clearAllLink)
        {
            // Clearing happens only after the user confirms the prompt.
            if (fsa.getGUIManagerPrv().userConfirmed(Resources.get("clearAll?"), 1))
                settingsPanel.clearAll();
        } else
        if (source == this)
        {
            settingsPanel.updateEditors();
            updateTitle();
            // Added on each opening and removed by the overridden dialog dispose.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
            settingsDialog.show();
        }
    }

    private void updateTitle()
    {
        Domain selectedDomains[] = fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomains();
        String currentDomainsString;
        // No selection gives noSelectedDomain, several give multipleSelected, and exactly one
        // gives its path joined with " > ", for example "Root > Sales".
        if (selectedDomains == null || selectedDomains.length == 0)
            currentDomainsString = Resources.get("noSelectedDomain");
        else
        if (selectedDomains.length > 1)
            currentDomainsString = Resources.get("multipleSelected");
        else
            currentDomainsString = selectedDomains[0].getDisplayPathToRoot(" > ");
        titlePanel.setTitle(
                Resources.get("title", currentDomainsString, view.getSelectedTabName(),
                    settingsDialog.getTitle()));
    }

    void update()
    {
        // Clear All is enabled only while the policy domain view has a selected domain.
        if (clearAllLink != null)
            clearAllLink.setEnabled(fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain() != null);
        updateTitle();
    }

    public void helpTextChanged(HelpTextEvent hte)
    {
        AVSettingEditor editor = hte.getEditor();
        splitPanel.setHelp(editor.getHelp());
    }

    public void propertyChange(PropertyChangeEvent pce)
    {
        if (settingsPanel != null) {
            Component permanentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .getPermanentFocusOwner();
            // Focus changes outside the settings panel, or onto a component with no matching
            // editor, leave the current help text unchanged.
            if (settingsPanel.isAncestorOf(permanentFocusOwner)) {
                AVAbstractEditor editor = settingsPanel.findEditor(permanentFocusOwner);
                if (editor != null)
                    splitPanel.setHelp(editor.getHelp());
            }
        }
    }

    void dispose()
    {
        settingsDialog.dispose();
    }
}
