/*
 * Builds the main window's toolbar and keeps it in step with the menus. The constructor lays out
 * the buttons and then indexes every button by its action command. When the session manager
 * reports read-only mode, the constructor leaves out the save, distribute, cut, paste, new-domain,
 * new-host, Edit.Autodiscover, Edit.PushInstall, Edit.ImportAutoregs and Tools.updateAVDB buttons.
 * Hovering a button sends its "StatusBar.Status" client property to the GUI manager's status
 * display. Callers look buttons up through getButton. update copies the enabled state of each menu
 * item onto the toolbar button with the same action command, so it has to run after menu state
 * changes for the toolbar to reflect them.
 */
package com.telteno.fsa.ui;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FToolBar;
import com.telteno.shaded.common.awt.ToolBarButton;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public final class ToolbarView implements ActionCommands {
	/**
	 * Supplies the session manager, whose read-only flag createToolbar reads once, and the GUI
	 * manager, which provides the status display and the menu items.
	 */
	private final FsaPrivateApi fsa;
	/**
	 * Maps action command to button. initHashtable fills it once after the toolbar is built; after
	 * that it is only read.
	 */
	private Map toolbarButtons = new HashMap(17);
	private JToolBar toolbar = new FToolBar();

	/**
	 * createToolbar must run before initHashtable, because the index is taken from the toolbar's
	 * children at that moment. A button added to the toolbar later would not be found by getButton
	 * or touched by update.
	 */
	ToolbarView(FsaPrivateApi fsa) {
		this.fsa = fsa;
		createToolbar();
		initHashtable();
	}

	private void createToolbar() {

		// shows the button's status text in the status bar while hovered
		final MouseListener toolbarMouseAdapter = new MouseAdapter() {
			// One listener instance is shared by all buttons, and the event source tells which
			// button was entered. A button with no "StatusBar.Status" property, such as the
			// installation-package button, passes null here, the same value mouseExited sends.
			public void mouseEntered(MouseEvent e) {
				fsa.getGUIManagerPrv().showStatus((String) ((JButton) e.getSource()).getClientProperty("StatusBar.Status"));
			}

			public void mouseExited(MouseEvent e) {
				fsa.getGUIManagerPrv().showStatus(null);
			}
		};

		toolbar.setFloatable(false);
		toolbar.setRollover(true);
		toolbar.setBorderPainted(false);

		// reference variables, they are used more than one
		// place, i.e. they are declared here and "reference"ed below
		final boolean notReadOnlyMode = !fsa.getSessionManagerPrv().isReadOnlyMode();
		// The six write buttons stay null in read-only mode, and every later use of them is
		// guarded by notReadOnlyMode. The three navigation buttons are assigned unconditionally
		// below.
		JButton FileSaveButton = null, FileDistributeButton = null, NewDomainButton = null, NewHostButton = null, EditCutButton = null, EditPasteButton = null, NavigationBackButton = null, NavigationForwardButton = null, NavigationParentDomainButton = null;

		// Resulting order when writable: Save, Distribute | Back, Forward, ParentDomain | Cut,
		// Paste | NewDomain, NewHost | Properties | Autodiscover, PushInstall, ImportAutoregs,
		// InstPack, updateAVDB | Alerts |. In read-only mode only Back, Forward, ParentDomain |
		// Properties | InstPack | Alerts | remain.
		if (notReadOnlyMode) {
			// add components
			// save
			FileSaveButton = new ToolBarButton("File.Save");
			FileSaveButton.putClientProperty("StatusBar.Status", Resources.get("SaveStatus"));
			FileSaveButton.addMouseListener(toolbarMouseAdapter);
			FileSaveButton.setToolTipText(Resources.get("SaveTip"));

			// distribute
			FileDistributeButton = new ToolBarButton("File.Distribute");
			FileDistributeButton.putClientProperty("StatusBar.Status", Resources.get("DistributeStatus"));
			FileDistributeButton.addMouseListener(toolbarMouseAdapter);
			FileDistributeButton.setToolTipText(Resources.get("DistributeTip"));

			toolbar.add(FileSaveButton);
			toolbar.add(FileDistributeButton);
			toolbar.addSeparator();
		}

		// backward
		NavigationBackButton = new ToolBarButton("Navigation.Back");
		NavigationBackButton.putClientProperty("StatusBar.Status", Resources.get("BackStatusBar"));
		NavigationBackButton.addMouseListener(toolbarMouseAdapter);
		NavigationBackButton.setToolTipText(Resources.get("BackTip"));

		// forward
		NavigationForwardButton = new ToolBarButton("Navigation.Forward");
		NavigationForwardButton.putClientProperty("StatusBar.Status", Resources.get("ForwardStatusBar"));
		NavigationForwardButton.addMouseListener(toolbarMouseAdapter);
		NavigationForwardButton.setToolTipText(Resources.get("ForwardTip"));

		// parent domain
		NavigationParentDomainButton = new ToolBarButton("Navigation.ParentDomain");
		NavigationParentDomainButton.putClientProperty("StatusBar.Status", Resources.get("ParentDomainStatusBar"));
		NavigationParentDomainButton.addMouseListener(toolbarMouseAdapter);
		NavigationParentDomainButton.setToolTipText(Resources.get("ParentDomainTip"));

		toolbar.add(NavigationBackButton);
		toolbar.add(NavigationForwardButton);
		toolbar.add(NavigationParentDomainButton);
		toolbar.addSeparator();

		if (notReadOnlyMode) {

			// add components

			// new domain
			NewDomainButton = new ToolBarButton("Edit.NewDomain");
			NewDomainButton.putClientProperty("StatusBar.Status", Resources.get("NewDomainStatus"));
			NewDomainButton.addMouseListener(toolbarMouseAdapter);
			NewDomainButton.setToolTipText(Resources.get("NewDomainTip"));

			// new host
			NewHostButton = new ToolBarButton("Edit.NewHost");
			NewHostButton.putClientProperty("StatusBar.Status", Resources.get("NewHostStatus"));
			NewHostButton.addMouseListener(toolbarMouseAdapter);
			NewHostButton.setToolTipText(Resources.get("NewHostTip"));

			// edit cut
			EditCutButton = new ToolBarButton("Edit.Cut");
			EditCutButton.putClientProperty("StatusBar.Status", Resources.get("EditCutStatus"));
			EditCutButton.addMouseListener(toolbarMouseAdapter);
			EditCutButton.setToolTipText(Resources.get("EditCutTip"));

			// edit paste
			EditPasteButton = new ToolBarButton("Edit.Paste");
			EditPasteButton.putClientProperty("StatusBar.Status", Resources.get("EditPasteStatus"));
			EditPasteButton.addMouseListener(toolbarMouseAdapter);
			EditPasteButton.setToolTipText(Resources.get("EditPasteTip"));

			// Cut and Paste go in before New Domain and New Host even though they are created
			// after them; only the order of the add calls decides the toolbar order.
			toolbar.add(EditCutButton);
			toolbar.add(EditPasteButton);
			toolbar.addSeparator();

			toolbar.add(NewDomainButton);
			toolbar.add(NewHostButton);
			toolbar.addSeparator();
		}

		// edit properties
		JButton EditPropertiesButton = new ToolBarButton("Edit.Properties");
		EditPropertiesButton.putClientProperty("StatusBar.Status", Resources.get("EditPropertiesStatus"));
		EditPropertiesButton.addMouseListener(toolbarMouseAdapter);
		EditPropertiesButton.setToolTipText(Resources.get("EditPropertiesTip"));
		toolbar.add(EditPropertiesButton);
		toolbar.addSeparator();

		// Unlike the buttons above, these three get no status text or tooltip here, and neither do
		// the installation-package and updateAVDB buttons below.
		if (notReadOnlyMode) {
			// add components

			// autodiscover
			JButton autodiscoverButton = new ToolBarButton("Edit.Autodiscover");
			autodiscoverButton.addMouseListener(toolbarMouseAdapter);
			toolbar.add(autodiscoverButton);

			// push install
			JButton pushInstallButton = new ToolBarButton("Edit.PushInstall");
			pushInstallButton.addMouseListener(toolbarMouseAdapter);
			toolbar.add(pushInstallButton);

			// import autoregs
			JButton importAutoregsButton = new ToolBarButton("Edit.ImportAutoregs");
			importAutoregsButton.addMouseListener(toolbarMouseAdapter);
			toolbar.add(importAutoregsButton);
		}

		// create and inst.packages
		JButton installationPackagesButton = new ToolBarButton("Tools.InstPack");
		installationPackagesButton.addMouseListener(toolbarMouseAdapter);
		toolbar.add(installationPackagesButton);

		if (notReadOnlyMode) {
			JButton updateAvDbButton = new ToolBarButton("Tools.updateAVDB");
			updateAvDbButton.addMouseListener(toolbarMouseAdapter);
			toolbar.add(updateAvDbButton);
		}

		toolbar.addSeparator();

		// view alerts
		JButton ViewAlertsButton = new ToolBarButton("View.Alerts");
		ViewAlertsButton.putClientProperty("StatusBar.Status", Resources.get("ViewAlertsStatus"));
		ViewAlertsButton.addMouseListener(toolbarMouseAdapter);
		ViewAlertsButton.setToolTipText(Resources.get("ViewAlertsTip"));
		toolbar.add(ViewAlertsButton);
		toolbar.addSeparator();

		// Icons are set after all buttons are added. The guard is needed because these six buttons
		// are still null in read-only mode, and setIcon would throw a NullPointerException.
		if (notReadOnlyMode) {
			// install icons
			FileSaveButton.setIcon(Resources.createIcon("save.gif"));
			FileDistributeButton.setIcon(Resources.createIcon("distribute.gif"));
			NewDomainButton.setIcon(Resources.createIcon("create-domain.gif"));
			NewHostButton.setIcon(Resources.createIcon("create-host.gif"));
			EditCutButton.setIcon(Resources.createIcon("cut.gif"));
			EditPasteButton.setIcon(Resources.createIcon("paste.gif"));
		}

		// properties
		EditPropertiesButton.setIcon(Resources.createIcon("properties.gif"));

		ViewAlertsButton.setIcon(Resources.createIcon("view-all-alerts.gif"));

		NavigationBackButton.setIcon(Resources.createIcon("navigate-back.gif"));
		NavigationForwardButton.setIcon(Resources.createIcon("navigate-forward.gif"));
		NavigationParentDomainButton.setIcon(Resources.createIcon("navigate-parent-domain.gif"));
	}

	private void initHashtable() {
		// Takes a snapshot of the toolbar's children. Separators and any other child that is not
		// an AbstractButton are skipped.
		Component[] children = toolbar.getComponents();

		// Walk the toolbar backwards, so that for a repeated command id the
		// button appearing first in the toolbar is the one kept.
		int i;
		for (i = children.length - 1; i >= 0; --i)
			if (children[i] instanceof AbstractButton)
				toolbarButtons.put(((AbstractButton) children[i]).getActionCommand(), children[i]);
	}

	/**
	 * Returns null for an action command with no button, including the write buttons that are
	 * absent in read-only mode.
	 */
	public final AbstractButton getButton(String actionCommand) {
		return (AbstractButton) toolbarButtons.get(actionCommand);
	}

	public final Component getUIComponent() {
		return toolbar;
	}

	/**
	 * Returns the same object as getUIComponent, typed as a JComponent.
	 */
	public final JComponent getContainer() {
		return toolbar;
	}

	/* package */
	final void update() {
		// Each toolbar button mirrors the enabled state of the menu item that shares its action
		// command. A button whose command has no menu item, so getMenuItem returns null, keeps its
		// current state.
		GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
		Iterator buttons = toolbarButtons.values().iterator();
		JMenuItem item;
		Object entry;

		// The counter only bounds the loop to the map's size while the iterator supplies the
		// entries. The iteration follows HashMap order, which does not matter because each button
		// is handled on its own.
		for (int i = toolbarButtons.size(); --i >= 0;) {
			entry = buttons.next();
			AbstractButton button = (AbstractButton) entry;

			item = guiManager.getMenuItem(button.getActionCommand());

			if (item != null)
				button.setEnabled(item.isEnabled());
		}
	}
}
