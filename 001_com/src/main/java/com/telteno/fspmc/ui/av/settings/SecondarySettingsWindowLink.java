/*
 * Wraps one settings page, described by an XML node, in a resizable modeless dialog that this link
 * opens when clicked. The constructor builds an AVSettingsPanel from the node's settings-page
 * child and places it in a HelpSplitPanel inside the dialog. Each click refreshes the panel and
 * registers this object for focus, policy, domain-selection and domain-structure events. It then
 * packs the dialog on the first show only and shows it, and the dialog's dispose removes those
 * four registrations. While registered, focus changes and help events put an editor's help into
 * the help area, and policy or domain events refresh the panel.
 */
package com.telteno.fspmc.ui.av.settings;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.DomainStructureListener;
import com.telteno.fsa.policy.PolicyChangeEvent;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;
import com.telteno.fspmc.ui.av.GuiModeLink;
import com.telteno.fspmc.ui.av.HelpSplitPanel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.TreeSelectionEvent;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A GUI mode action, which pops up a window with several
 * primary editors for editing policy options.
 */
public final class SecondarySettingsWindowLink extends GuiModeLink
    implements  HelpTextListener, PropertyChangeListener, PolicyChangeListener, FspmcGUIManager.DelayedSelectionListener, DomainStructureListener {

    private final CustomGuiModeView view;
    private final PlainDialog settingsDialog;
    private final HelpSplitPanel helpSplitPanel;
    private final AVSettingsPanel settingsPanel;

    /**
     * Returns -1 when the attribute is absent, has a null value or fails to parse. For example,
     * "4" gives 4 and "four" gives -1.
     */
    private static int getIntAttr(NamedNodeMap attributes, String attrName) {
	int value = -1;
	final Node node = attributes.getNamedItem(attrName);
	if (node != null) {
	    final String strValue = node.getNodeValue();
	    if (strValue != null) {
		try {
		    value = IntegerUtils.parseInt(strValue);
		} catch (FNumberFormatException e) {
		    value = -1;
		}
	    }
	}
	return value;
    }

    public SecondarySettingsWindowLink(
	    final FspmcApi fspmc,
	    final CustomGuiMode ui,
	    final CustomGuiModeView view,
	    String text,
	    String tooltip,
	    final Node settingsDialogNode) {
	
	super(fspmc, ui, view, text, tooltip);

	this.view = view;

	final Element pageNode = DomFacade.getChildByName(settingsDialogNode, "settings-page");

	settingsPanel = new AVSettingsPanel(fspmc, ui, view, pageNode);

	// The settings-page element must carry name-id and id attributes: getNamedItem returns null
	// for a missing one, and the getNodeValue call that follows then throws.
	final NamedNodeMap pageAttributes = pageNode.getAttributes();
	
	final String nameResourceId = pageAttributes.getNamedItem("name-id").getNodeValue();

	// Like the settings page heading and heading tooltip, use it to name the dialog as well
	final String settingsPanelName = getResourceString(nameResourceId);

	final String pageId = pageAttributes.getNamedItem("id").getNodeValue();
	// Appending the page id makes the dialog's first constructor argument different for each
	// settings page.
	settingsDialog = new ClosablePlainDialog("avMode.secondarySettingsWindow." + pageId,
		fspmc.getGUIManager().getMainWindow(),
		settingsPanelName,
		Dialog.ModalityType.MODELESS) {
	    // Once the dialog is disposed, this undoes the four listener registrations made in
	    // actionPerformed. The policy listener is removed with the same three null arguments it
	    // was added with.
	    public void dispose() {
		super.dispose();

		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", SecondarySettingsWindowLink.this);
		
		fspmc.getPolicyManagerPrv().removePolicyChangeListener(null, null, null, SecondarySettingsWindowLink.this);
		
		fspmc.getFspmcGUIManager().getPolicyDomainView().removeDelayedSelectionListener(SecondarySettingsWindowLink.this);

		fspmc.getDomainManagerPrv().removeDomainStructureListener(SecondarySettingsWindowLink.this);

	    };
	};
	settingsDialog.setResizable(true);

	final NamedNodeMap dialogAttributes = settingsDialogNode.getAttributes();

	// When help-text-lines is missing or is not a number, -1 is passed on to HelpSplitPanel.
	final int helpTextLines = getIntAttr(dialogAttributes, "help-text-lines");

	helpSplitPanel = new HelpSplitPanel(settingsPanel, helpTextLines);
	settingsDialog.insertContent(null, helpSplitPanel, new Insets(0, 0, 0, 0)); // NOBORDER
    }
    
    public void actionPerformed(final ActionEvent event) {
	// The heading and editors are refreshed before the dialog appears, so it opens with current
	// values.
	updateSettingsPanel();

	KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
	fspmc.getPolicyManagerPrv().addPolicyChangeListener(null, null, null, this, true);

	fspmc.getFspmcGUIManager().getPolicyDomainView().addDelayedSelectionListener(this);

	fspmc.getDomainManagerPrv().addDomainStructureListener(this);
	
	// Sizing must run before show so that the first display uses the packed size.
	initSize();
	
	settingsDialog.show();
	// Centering in the parent is switched off after showing, so later shows are not re-centered.
	doNotPositionDialogNextTime();
    }

    private boolean sizeInited = false;

    /**
     * Packs only on the first call. Later opens keep whatever size the dialog has, including one
     * the user set by resizing.
     */
    private void initSize() {
	if(!this.sizeInited) {
	    this.settingsDialog.pack();

	    sizeInited = true;
	}
    }

    private void doNotPositionDialogNextTime() {
	this.settingsDialog.setCenterInParent(false);
    }

    /**
     * Called when any help link is clicked.
     * Shows the editor's help within the help text area.
     */
    public void helpTextChanged(HelpTextEvent event) {
	final AVSettingEditor editor = event.getEditor();
	helpSplitPanel.setHelp(editor.getHelp());
    }

    /**
     * Called when keyboard focus in the app changes as a result of filling the form.
     * Updates the help text accordingly.
     */
    public void propertyChange(final PropertyChangeEvent event) {
	if(settingsPanel != null) {
	    // The permanent focus owner is read from the focus manager rather than from the event. The
	    // help only changes when that component lies inside the settings panel and findEditor
	    // returns an editor for it; otherwise the previous help text stays.
	    final Component permanentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
	
	    if(settingsPanel.isAncestorOf(permanentFocusOwner)) {
	    
		final AVAbstractEditor editor = settingsPanel.findEditor(permanentFocusOwner);
	    
		if (editor != null) {
		    helpSplitPanel.setHelp(editor.getHelp());
		}
	    }
	}
    }

    //
    // ------------------------------> Policy listening during dialog visibility
    //

    /**
     * Called when policies change.
     */
    public void policyChanged(final PolicyChangeEvent event) {
	settingsPanel.policyChanged(event);
    }

    /**
     * Called when the domain selection changes.
     */
    public void valueChanged(final TreeSelectionEvent e) {
	updateSettingsPanel();
    }

    //
    // ------------------------------> Domain structure listening during dialog visibility
    //
    public void domainStructureWillBeChanged(final DomainStructureEvent event) {
	// Not relevant
    }

    /**
     * The panel is refreshed only on completed structure changes; the will-be-changed and removing
     * notices are ignored.
     */
    public void domainStructureChanged(final DomainStructureEvent event) {
	updateSettingsPanel();
    }

    public void domainsChanged(final DomainStructureEvent event) {
	updateSettingsPanel();
    }

    public void domainsInserted(final DomainStructureEvent event) {
	updateSettingsPanel();
    }

    public void domainsRemoving(final DomainStructureEvent event) {
	// Not relevant
    }

    public void domainsRemoved(final DomainStructureEvent event) {
	updateSettingsPanel();
    }

    public void domainsMoved(final DomainStructureEvent removeEvent, final DomainStructureEvent insertEvent) {
	updateSettingsPanel();
    }

    // Helpers

    private void updateSettingsPanel() {
	// The heading joins the view path to the dialog title, so path "Root" and title "Mail" give
	// "Root > Mail". The bare title is passed as the second argument.
	final String title = settingsDialog.getTitle();
	settingsPanel.updatePageHeading(view.getPath() + " > " + title, title);
	
	settingsPanel.updateEditors();
    }

    /**
     * Disposing the dialog also runs the listener removal in its overridden dispose.
     */
    public void dispose() {
	settingsDialog.dispose();
    }
}
