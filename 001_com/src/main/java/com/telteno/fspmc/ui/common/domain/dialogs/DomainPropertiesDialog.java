/*
 * Shows and edits a domain's name, comment and autoupdate flag on two tabs, building the widgets
 * once in the constructor and loading a domain into them on each init call. Read-only mode is read
 * once at construction: it then locks the widgets, and no force button is created. ok trims and
 * checks the name, has the domain manager check uniqueness against a throwaway SuperDomain, then
 * fills updatedProperties for the caller to read through getUpdatedProperties. The force button
 * applies the checkbox value to the domain at once, after user confirmation, without going through
 * ok.
 */
package com.telteno.fspmc.ui.common.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.CoreDomainProperty;
import com.telteno.fsa.domain.DomainProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

public final class DomainPropertiesDialog extends AbstractPropertiesDialog {
    
    private final FsaPrivateApi fsa;
    
    private final FTextField domainNameField =
            new FTextField(20, 255, "general.nameField");
    private final FTextArea2 commentField =
            new FTextArea2(new FPlainDocument(8196, true), "general.commentField");
    private final FCheckBox autoupdateCheckbox =
            new FCheckBox(ResourceUtils.getResourceString("autoUpdate.checkbox"));
    private final FTabbedPane tabbedPane = new FTabbedPane(SwingConstants.TOP, false);
    
    /**
     * Stays null when the session was read-only at construction, so every use of it must check for
     * null first.
     */
    private FButton forceButton; // Not used in read-only mode
    
    // domain to edit, specified in the init() method
    private SuperDomain domain;
    
    // properties to be updated when the dialog is confirmed
    private Map<DomainProperty, Object> updatedProperties;
    
    public DomainPropertiesDialog(FsaPrivateApi fsa) {
        super("domainPropertiesDialog",
                fsa.getGUIManagerPrv().getMainWindow(),
                ResourceUtils.getResourceString("title"));
        this.fsa = fsa;
        // Taken once here. Later changes to the session mode do not re-lock or unlock these
        // widgets.
        boolean readOnlyMode = this.fsa.getSessionManagerPrv().isReadOnlyMode();
        
        FLabel commentLabel = new FLabel(ResourceUtils.getResourceString("commentLabel"));
        commentLabel.setDisplayedMnemonic(
                ResourceUtils.getMnemonicFromResources("commentLabelMnemonic"));
        FLabel nameLabel = new FLabel(ResourceUtils.getResourceString("nameLabel"));
        nameLabel.setDisplayedMnemonic(
                ResourceUtils.getMnemonicFromResources("nameLabelMnemonic"));
        
        nameLabel.setLabelFor(domainNameField);
        commentLabel.setLabelFor(commentField);
        
        FPanel generalTab = new FPanel(new FGridBagLayout());
        tabbedPane.addTab(null, generalTab);
        // The indexes 0 and 1 rely on the order of the addTab calls. Reordering the tabs means
        // changing these indexes too.
        UiResourceUtils.setTitleAndMnemonicFromResources(tabbedPane, 0, "generalTab");
        
        FPanel autoupdateTab = new FPanel(new FGridBagLayout());
        tabbedPane.addTab(null, autoupdateTab);
        UiResourceUtils.setTitleAndMnemonicFromResources(tabbedPane, 1, "autoupdateTab");
        
        FScrollPane commentFieldSP = new FScrollPane(commentField);
        commentField.setLineWrap(true);
        commentField.setWrapStyleWord(true);
        commentField.setRows(7);
        autoupdateCheckbox.setMnemonic(
                ResourceUtils.getMnemonicFromResources("autoUpdate.checkbox.mnemonic"));
        
        generalTab.add(nameLabel, FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 0.0, 1.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                13, 13, 0, 0));
        generalTab.add(domainNameField, FGridBagLayout.getSharedConstraints(
                1, 0, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL,
                13, 8, 0, 13));
        generalTab.add(commentLabel, FGridBagLayout.getSharedConstraints(
                0, 2, 1, 1, 0.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE,
                8, 13, 13, 0));
        generalTab.add(commentFieldSP, FGridBagLayout.getSharedConstraints(
                1, 2, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH,
                8, 8, 13, 13));
        
        autoupdateTab.add(new MultiLineLabel(
                ResourceUtils.getResourceString("autoUpdate.help"),
                330, Integer.MAX_VALUE),
                FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                13, 13, 0, 13));
        // In read-only mode there is no button row below, so the checkbox row takes the vertical
        // weight. Otherwise the button row's weighty of 1.0 absorbs the extra height. Either way
        // the content stays pinned to the top.
        autoupdateTab.add(autoupdateCheckbox, FGridBagLayout.getSharedConstraints(
                0, 1, 1, 1, 0.0, readOnlyMode ? 1.0 : 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE,
                8, 13, 13, 13));
        
        insertContent(tabbedPane);
        setReadOnly(readOnlyMode);
        
        if (readOnlyMode) {
            domainNameField.setEditable(false);
            commentField.setEditable(false);
            autoupdateCheckbox.setEnabled(false);
        } else {
            // create 'force autoupdate' button
            forceButton = new FButton(
                    ResourceUtils.getResourceString("autoUpdate.forceButton"),
                    "autoUpdate.forceButton");
            forceButton.setMnemonic(
                    ResourceUtils.getMnemonicFromResources("autoUpdate.forceButton.mnemonic"));
            autoupdateTab.add(forceButton, FGridBagLayout.getSharedConstraints(
                    0, 2, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE,
                    3, 13, 13, 13));
            forceButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    forceAutoupdate();
                }
            });
        }
    }
    
    /** Initializes the dialog for editing the given domain. */
    public void init(SuperDomain domain) {
        this.domain = domain;
        // A fresh map per init keeps values from a previously edited domain out of this session.
        // Until the first init, getUpdatedProperties returns null.
        this.updatedProperties = new HashMap<DomainProperty, Object>();
        // setup widgets
        domainNameField.setText(domain.getName());
        commentField.setText(domain.getComment());
        autoupdateCheckbox.setSelected(domain.getAutoupdateProperties());
        // forceButton exists only if the session was not read-only at construction, so it is
        // checked for null here as well.
        if (forceButton != null && !fsa.getSessionManagerPrv().isReadOnlyMode()) {
            // Enabled only when the domain has at least one child. For example, a child count of 0
            // disables the button and 3 enables it.
            forceButton.setEnabled(domain.getChildCount() > 0);
        }
        // select first tab
        tabbedPane.setSelectedIndex(0);
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // Dropping the domain reference means init must be called again before the dialog is
        // reused.
        this.domain = null;
    }
    
    // AbstractPropertiesDialog //
    
    @Override
    protected void ok() {
        // Only the name is trimmed, so a name of only spaces counts as empty. The comment text is
        // kept exactly as typed.
        String domainName = domainNameField.getText().trim();
        if (domainName.length() == 0) {
            fsa.getGUIManagerPrv().showErrorMessage(
            ResourceUtils.getResourceString("nameIsEmpty"));
        } else {
            // check for the uniqueness of the domain properties
            SuperDomain testDomain = new SuperDomain();
            String domainDescription = commentField.getText();
            testDomain.setName(domainName);
            testDomain.setComment(domainDescription);
            try {
                // Throws IllegalArgumentException when the new name or comment clashes. The domain
                // being edited is passed alongside the test copy, which carries only the new
                // values.
                fsa.getDomainManagerPrv().checkDomainPropertiesUniqueness(
                        testDomain, this.domain);
                // The map is filled only after the uniqueness check passes, so a rejected attempt
                // leaves it unchanged. All three entries are written even when their values did
                // not change.
                updatedProperties.put(CoreDomainProperty.ALIAS, domainName);
                updatedProperties.put(CoreDomainProperty.COMMENT, domainDescription);
                updatedProperties.put(CoreDomainProperty.AUTOUPDATE,
                        autoupdateCheckbox.isSelected());
                super.ok();
            } catch (IllegalArgumentException ex) {
                // The exception object itself is the argument to the message, and super.ok is not
                // called on this path.
                fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString(
                        "cannotSavePropChanges", new Object[] { ex }));
                return;
            }
        }
    }
    
    private void forceAutoupdate() {
        if (fsa.getGUIManagerPrv().userConfirmed(
                ResourceUtils.getResourceString("autoUpdate.forceConfirmation"))) {
            // Uses the checkbox's current on-screen state, even if it has not been confirmed with
            // ok. The change goes straight to the domain manager for the domain given to init.
            fsa.getDomainManagerPrv().setAutoupdateProperty(domain,
                    autoupdateCheckbox.isSelected());
        }
    }
    
    /**
     * Raw Map whose keys are CoreDomainProperty values. ALIAS and COMMENT map to Strings and
     * AUTOUPDATE maps to a Boolean. It is the same instance ok fills, not a copy.
     */
    public Map getUpdatedProperties() {
        return updatedProperties;
    }
}
