/*
 * Builds a fixed, non-floating toolbar and then indexes its buttons by action command, so callers
 * can fetch a button and update can mirror the enabled state of menu items. Every button must be
 * added in createToolbar before initHashtable reads the toolbar's components, which is why the
 * constructor calls them in that order. The file, edit and host management buttons are created
 * only when the session is not read-only; in that case getButton returns null for their commands.
 * A single shared mouse listener shows each button's status text in the status bar on hover and
 * passes null when the pointer leaves.
 */
package com.telteno.fspmc.ui.common;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FToolBar;
import com.telteno.common.awt.ToolBarButton;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

/** 
 * View for the toolbar. The toolbar will have buttons that will accelerate the View, Edit, Security policy or Tools menu actions.
 */
public final class ToolbarView {

    /** 
	 * FSPMC instance.
	 */
    private final FspmcApi fspmc;

    /** 
	 * Hashtable of the buttons of the toolbar. Key is the actionCommand of JToolbar buttons. The objects are the buttons themselves.
	 */
    private final Map<String, Component> toolbarButtons = new HashMap<String, Component>(17);

    /** 
	 * JToolbar object that will be used by the FSPMC UI.
	 */
    private final FToolBar toolbar = new FToolBar();

    /** 
	 * Constructor, creates a ToolbarView for the FSPMC.
	 * @param fspmc FSPMC connection.
	 */
    public ToolbarView(final FspmcApi fspmc) {
	this.fspmc = fspmc;
	// The map is built from the toolbar's current children, so it would stay empty if it were
	// built before the buttons are added.
	createToolbar();
	initHashtable();
    }

    /** 
	 * The toolbar contents and events are created.
	 */
    private void createToolbar() {
		// the buttons of the toolbar will know how to MouseEnter/Exit events:
		final MouseListener toolbarMouseAdapter = new MouseAdapter() {

			@Override
			public void mouseEntered(final MouseEvent e) {
				// The text comes from the button's "StatusBar.Status" client property. Buttons
				// that never set it pass null, the same value mouseExited sends. The cast needs
				// every source to be an FButton, which holds for all buttons made here.
				fspmc.getGUIManagerPrv().showStatus((String) ((FButton) e.getSource()).getClientProperty("StatusBar.Status"));
			}

			@Override
			public void mouseExited(final MouseEvent e) {
				fspmc.getGUIManagerPrv().showStatus(null);
			}

		};
		toolbar.setFloatable(false);
		toolbar.setRollover(true);
		// Read once. The toolbar's contents are fixed at construction and do not follow later
		// changes of read-only mode.
		final boolean notReadOnlyMode = !fspmc.getSessionManagerPrv().isReadOnlyMode();

		// Declared outside the conditional blocks so the icon step at the end can reach them. In
		// read-only mode they stay null.
		FButton fileSaveButton = null;
		FButton fileDistributeButton = null;
		FButton newDomainButton = null;
		FButton newHostButton = null;
		FButton editCutButton = null;
		FButton editPasteButton = null;
		if (notReadOnlyMode) {
			// file:
			fileSaveButton = new ToolBarButton(null, null, "File.Save");
			fileSaveButton.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString("SaveStatus"));
			fileSaveButton.addMouseListener(toolbarMouseAdapter);
			fileSaveButton.setToolTipText(ResourceUtils.getResourceString("SaveTip"));
			fileDistributeButton = new ToolBarButton(null, null, "File.Distribute");
			fileDistributeButton.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString("DistributeStatus"));
			fileDistributeButton.addMouseListener(toolbarMouseAdapter);
			fileDistributeButton.setToolTipText(ResourceUtils.getResourceString("DistributeTip"));
			toolbar.add(fileSaveButton);
			toolbar.add(fileDistributeButton);
			toolbar.addSeparator();
		}

		// navigation:
		final FButton navigationBackButton = new ToolBarButton(null, null, "Navigation.Back");
		navigationBackButton.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString("BackStatusBar"));
		navigationBackButton.addMouseListener(toolbarMouseAdapter);
		navigationBackButton.setToolTipText(ResourceUtils.getResourceString("BackTip"));
		final FButton navigationForwardButton = new ToolBarButton(null, null, "Navigation.Forward");
		navigationForwardButton.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString("ForwardStatusBar"));
		navigationForwardButton.addMouseListener(toolbarMouseAdapter);
		navigationForwardButton.setToolTipText(ResourceUtils.getResourceString("ForwardTip"));
		final FButton navigationParentDomainButton = new ToolBarButton(null, null, "Navigation.ParentDomain");
		navigationParentDomainButton.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString("ParentDomainStatusBar"));
		navigationParentDomainButton.addMouseListener(toolbarMouseAdapter);
		navigationParentDomainButton.setToolTipText(ResourceUtils.getResourceString("ParentDomainTip"));
		toolbar.add(navigationBackButton);
		toolbar.add(navigationForwardButton);
		toolbar.add(navigationParentDomainButton);
		toolbar.addSeparator();

		// edit:
		if (notReadOnlyMode) {
			newDomainButton = new ToolBarButton(null, null, "Edit.NewDomain");
			newDomainButton.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString("NewDomainStatus"));
			newDomainButton.addMouseListener(toolbarMouseAdapter);
			newDomainButton.setToolTipText(ResourceUtils.getResourceString("NewDomainTip"));
			newHostButton = new ToolBarButton(null, null, "Edit.NewHost");
			newHostButton.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString("NewHostStatus"));
			newHostButton.addMouseListener(toolbarMouseAdapter);
			newHostButton.setToolTipText(ResourceUtils.getResourceString("NewHostTip"));
			editCutButton = new ToolBarButton(null, null, "Edit.Cut");
			editCutButton.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString("EditCutStatus"));
			editCutButton.addMouseListener(toolbarMouseAdapter);
			editCutButton.setToolTipText(ResourceUtils.getResourceString("EditCutTip"));
			editPasteButton = new ToolBarButton(null, null, "Edit.Paste");
			editPasteButton.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString("EditPasteStatus"));
			editPasteButton.addMouseListener(toolbarMouseAdapter);
			editPasteButton.setToolTipText(ResourceUtils.getResourceString("EditPasteTip"));
			// Cut and paste are placed before new domain and new host, even though they are
			// created after them.
			toolbar.add(editCutButton);
			toolbar.add(editPasteButton);
			toolbar.addSeparator();

			toolbar.add(newDomainButton);
			toolbar.add(newHostButton);
			toolbar.addSeparator();
		}
		
		final FButton editPropertiesButton = new ToolBarButton(null, null, "Edit.Properties");
		editPropertiesButton.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString("EditPropertiesStatus"));
		editPropertiesButton.addMouseListener(toolbarMouseAdapter);
		editPropertiesButton.setToolTipText(ResourceUtils.getResourceString("EditPropertiesTip"));
		toolbar.add(editPropertiesButton);
		toolbar.addSeparator();
		
		// host management
		if (notReadOnlyMode) {
			// The host management and installation package buttons get no status text or tooltip.
			final FButton autodiscoverButton = new ToolBarButton(null, null, "Edit.Autodiscover");
			autodiscoverButton.addMouseListener(toolbarMouseAdapter);
			toolbar.add(autodiscoverButton);
			final FButton pushInstallButton = new ToolBarButton(null, null, "Edit.PushInstall");
			pushInstallButton.addMouseListener(toolbarMouseAdapter);
			toolbar.add(pushInstallButton);
			final FButton importAutoregsButton = new ToolBarButton(null, null, "Edit.ImportAutoregs");
			importAutoregsButton.addMouseListener(toolbarMouseAdapter);
			toolbar.add(importAutoregsButton);
		}
		final FButton installationPackagesButton = new ToolBarButton(null, null, "Tools.InstPack");
		installationPackagesButton.addMouseListener(toolbarMouseAdapter);
		toolbar.add(installationPackagesButton);
		toolbar.addSeparator();

		// view
		final FButton viewAlertsButton = new ToolBarButton(null, null, "View.Alerts");
		viewAlertsButton.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString("ViewAlertsStatus"));
		viewAlertsButton.addMouseListener(toolbarMouseAdapter);
		viewAlertsButton.setToolTipText(ResourceUtils.getResourceString("ViewAlertsTip"));
		toolbar.add(viewAlertsButton);
		toolbar.addSeparator();

		// Must test the same flag as creation, because otherwise these variables are null and
		// setIcon would throw a NullPointerException.
		if (notReadOnlyMode) {
			fileSaveButton.setIcon(Style.getCommonToolBarIcon("save-policy-changes"));
			fileDistributeButton.setIcon(Style.getCommonToolBarIcon("distribute-policies"));

			newDomainButton.setIcon(Style.getCommonToolBarIcon("create-domain"));
			newHostButton.setIcon(Style.getCommonToolBarIcon("create-host"));
			editCutButton.setIcon(Style.getCommonToolBarIcon("cut"));
			editPasteButton.setIcon(Style.getCommonToolBarIcon("paste"));
		}

		editPropertiesButton.setIcon(Style.getCommonToolBarIcon("properties"));
		viewAlertsButton.setIcon(Style.getCommonToolBarIcon("alert-sending"));
		navigationBackButton.setIcon(Style.getCommonToolBarIcon("navigate-back"));
		navigationForwardButton.setIcon(Style.getCommonToolBarIcon("navigate-forward"));
		navigationParentDomainButton.setIcon(Style.getCommonToolBarIcon("navigate-up"));
    }

    /** 
	 * Creates a HashTable that will provide the buttons of the toolbar by their action command.
	 */
    private void initHashtable() {
	final Component[] children = toolbar.getComponents();
	// Separators are not AbstractButtons and are skipped. Because the walk goes from last to
	// first, if two buttons shared an action command the earlier one on the toolbar would be
	// stored last and win.
	for (int i = children.length - 1; i >= 0; i--) {
	    if (children[i] instanceof AbstractButton) {
			toolbarButtons.put(((AbstractButton) children[i]).getActionCommand(), children[i]);
	    }
	}
    }

    /** 
	 * Provides access to a toolbar button.
	 * @param actionCommand actionCommand of the button.
	 * @return Button that matches the actionCommand string.
	 */
    public AbstractButton getButton(final String actionCommand) {
	// Returns null for an unknown command, including buttons not created in read-only mode.
	return (AbstractButton) toolbarButtons.get(actionCommand);
    }

    /**
     * Return the wrapper component on which this view actually is based
     */
	public Component getUIComponent() {
		// Returns the same toolbar instance as getContainer, typed as a plain Component.
		return toolbar;
	}

    /** 
	 * Provides access to the actual JToolbar object.
	 * @return JToolbar of the gui.
	 */
    public FToolBar getContainer() {
		return toolbar;
    }

    /**
     * Copies the enabled state of the GUI manager's menu item with the same action command onto
     * each indexed button. A button with no matching menu item keeps its current state.
     */
    public void update() {
	// update buttons according to their corresponding menu items:
	final FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
	final Iterator buttons = toolbarButtons.values().iterator();
	// Counting down from the map size drives the iterator, so each value is visited exactly once.
	// The map is not changed during the loop.
	for (int n = toolbarButtons.size(); --n >= 0;) {
	    final AbstractButton button = (AbstractButton) buttons.next();
	    final JMenuItem item = guiManager.getMenuItem(button.getActionCommand());
	    if (item != null) {
		button.setEnabled(item.isEnabled());
	    }
	}
    }

}
