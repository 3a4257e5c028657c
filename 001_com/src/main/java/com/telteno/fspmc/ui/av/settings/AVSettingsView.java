/*
 * Builds the settings view: a tabbed pane with a help area, holding one settings panel for each
 * element child of the settings tree node. initUi creates the tabs and registers this view for
 * policy changes and for permanent focus owner changes. Policy events go only to the selected
 * panel. Focus changes and help events from the panels update the help text, and a tab change
 * refreshes the heading, the help and the editors. The selected tab index is saved in the
 * properties store by dispose and restored when the tabs are created.
 */
package com.telteno.fspmc.ui.av.settings;

import com.telteno.fsa.policy.PolicyChangeEvent;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;
import com.telteno.fspmc.ui.av.FTabbedPaneWithHelp;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AVSettingsView extends CustomGuiModeView implements
		PolicyChangeListener, HelpTextListener, PropertyChangeListener {

	public static final String VIEW_ID = "settings";

	private FTabbedPaneWithHelp tabbedPane = null;
	/**
	 * Parallel lists: index i holds the panel and the display name of the same tab, in creation
	 * order.
	 */
	private final List settingsPanels = new ArrayList();
	private final List settingsPanelNames = new ArrayList();

	public AVSettingsView(FspmcApi fspmc, CustomGuiMode ui, Element tabNode) {
		super(fspmc, ui, tabNode);
		tabbedPane = new FTabbedPaneWithHelp();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(13, 13, 13, 13));
	}

	public String getId() {
		return VIEW_ID;
	}

	/**
	 * Returns the panel's component name, which createTabs sets from the tab element's "id"
	 * attribute.
	 */
	public String getCurrentItem() {
		int selectedIndex = tabbedPane.getSelectedIndex();
		if (selectedIndex != -1) {
			return tabbedPane.getTabAt(selectedIndex).getName();
		} else {
			return null;
		}
	}

	public void setCurrentItem(String pageId) {
		setSelectedPage(pageId);
	}

	public void initUi(Element tabNode) {
		super.initUi(tabNode);
		createTabs(tabNode);
		fspmc.getPolicyManagerPrv().addPolicyChangeListener(null, null, null,
				this, true);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().
				addPropertyChangeListener("permanentFocusOwner", this);
	}

	private void createTabs(Node settingsTree) {
		NodeList tabNodes = settingsTree.getChildNodes();
		for (int i = 0; i < tabNodes.getLength(); i++) {
			// Text and comment nodes are skipped. Every element must have "id" and "name-id"
			// attributes, or this throws.
			if (!(tabNodes.item(i) instanceof Element)) {
				continue;
			}
			Element tabNode = (Element)tabNodes.item(i);
			NamedNodeMap attributes = tabNode.getAttributes();
			// The panel's display name is read from the resource string keyed by "settings." plus
			// the "name-id" attribute.
			AVSettingsPanel panel = new AVSettingsPanel(fspmc, ui, this, tabNode);
			String tabName = getSettingsString(attributes.getNamedItem(
					"name-id").getNodeValue());
			Icon tabIcon = getGuiModeIcon(tabNode);
			String id = attributes.getNamedItem("id").getNodeValue();
			panel.setName(id);
			tabbedPane.addTab(tabName, tabIcon, panel);
			panel.addHelpTextListener(this);
			settingsPanels.add(panel);
			settingsPanelNames.add(tabName);
		}
		// Restores the page saved by dispose; a value outside the current tab range, such as -1,
		// is ignored.
		int selectedPageIndex = ui.getPropertiesStore().getIntProperty(
				"fsa.ui.av.settings.currentPage");
		if (selectedPageIndex >= 0 && selectedPageIndex < tabbedPane.getTabCount()) {
			tabbedPane.setSelectedIndex(selectedPageIndex);
		}
		// The listener is registered after the saved page is restored, so the restore does not
		// trigger it; heading and help are then set once directly below.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updatePageHeading();
				showPageHelp();
				updateEditor();
				fspmc.getFspmcGUIManager().fireViewItemChanged();
			}
		});
		updatePageHeading();
		showPageHelp();
	}

	public void helpTextChanged(HelpTextEvent event) {
		AVSettingEditor editor = event.getEditor();
		tabbedPane.setHelp(editor.getHelp());
	}

	/**
	 * Called for every permanent focus owner change, so the help follows the focused editor.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		updateHelpText(null, false);
	}

	protected void subdomainCountChanged() {
		super.subdomainCountChanged();
		updateEditorIfNeeded();
	}

	protected void domainSelectionChanged() {
		super.domainSelectionChanged();
		updateEditorIfNeeded();
	}

	protected void viewChanged() {
		super.viewChanged();
		updateEditorIfNeeded();
	}

	/**
	 * Editors are refreshed only while this view is shown; a tab change also refreshes them,
	 * through the change listener.
	 */
	private void updateEditorIfNeeded() {
		if (isCurrentView()) {
			updateEditor();
		}
	}

	/**
	 * Only the selected panel receives the event; other panels are refreshed by updateEditor when
	 * their tab is selected.
	 */
	public void policyChanged(PolicyChangeEvent event) {
		AVSettingsPanel settingsPanel = getSelectedTab();
		if (settingsPanel != null) {
			settingsPanel.policyChanged(event);
		}
	}

	String getSettingsString(String resourceId) {
		return ui.getGuiModeDefinition().getResourceString("settings." +
				resourceId);
	}

	private void showPageHelp() {
		AVSettingsPanel settingsPanel = getSelectedTab();
		if (settingsPanel != null) {
			tabbedPane.setHelp(settingsPanel.getHelpText());
		}
	}

	String getSelectedTabName() {
		String selectedTabName = tabbedPane.getSelectedTabName();
		if (selectedTabName != null) {
			// Line breaks in a tab name become spaces, so the name fits on one line in the heading
			// and the path.
			return selectedTabName.replace('\n', ' ');
		} else {
			return null;
		}
	}

	private AVSettingsPanel getSelectedTab() {
		int i = tabbedPane.getSelectedIndex();
		if (i != -1) {
			return (AVSettingsPanel)tabbedPane.getTabAt(i);
		}
		return null;
	}

	AVSettingsPanel getSettingsPanel(String id) {
		int settingsPanelIndex = getSettingsPanelIndex(id);
		if (settingsPanelIndex != -1) {
			return (AVSettingsPanel)settingsPanels.get(settingsPanelIndex);
		} else {
			return null;
		}
	}

	String getSettingsPanelName(String id) {
		int settingsPanelIndex = getSettingsPanelIndex(id);
		if (settingsPanelIndex != -1) {
			return (String)settingsPanelNames.get(settingsPanelIndex);
		} else {
			return null;
		}
	}

	/**
	 * Searches from the last panel back, so if two panels share an id the later one is found; -1
	 * means no match.
	 */
	private int getSettingsPanelIndex(String id) {
		for (int i = settingsPanels.size() ; --i >= 0 ;) {
			AVSettingsPanel settingsPanel = (AVSettingsPanel)settingsPanels.get(i);
			if (id.equals(settingsPanel.getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An unknown id leaves the selection unchanged.
	 */
	void setSelectedPage(String id) {
		for (int i = tabbedPane.getTabCount() ; --i >= 0 ;) {
			AVSettingsPanel panel = (AVSettingsPanel)tabbedPane.getTabAt(i);
			if (id.equals(panel.getName())) {
				selectPage(i);
				break;
			}
		}
	}

	/**
	 * Tabs are searched from the last one back; the first panel that contains the oid is selected,
	 * and then the setting within it.
	 */
	public boolean locateOid(String oid, int rowIndex) {
		for (int j = tabbedPane.getTabCount() ; --j >= 0 ;) {
			AVSettingsPanel panel = (AVSettingsPanel)tabbedPane.getTabAt(j);
			boolean retVal = panel.containsSetting(oid);
			if (retVal) {
				selectPage(j);
				panel.setSelectedSetting(oid);
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes this the current view first, so the page change happens in a visible view.
	 */
	private void selectPage(int i) {
		if (!isCurrentView()) {
			fspmc.getFspmcGUIManager().setCurrentView(this);
		}
		tabbedPane.setSelectedIndex(i);
	}

	public JComponent getComponent() {
		return tabbedPane;
	}

	public void updateEditor() {
		AVSettingsPanel settingsPanel = getSelectedTab();
		if (settingsPanel != null) {
			settingsPanel.updateEditors();
		}
	}

	/**
	 * The help changes only when the focused component lies inside the selected tab and belongs to
	 * an editor; otherwise the current help stays.
	 */
	public void updateHelpText(String helpText, boolean hidePanel) {
		AVSettingsPanel selectedTab = getSelectedTab();
		if (selectedTab != null) {
			Component permanentFocusOwner = KeyboardFocusManager.
					getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			if (selectedTab.isAncestorOf(permanentFocusOwner)) {
				AVAbstractEditor editor =
						selectedTab.findEditor(permanentFocusOwner);
				if (editor != null) {
					tabbedPane.setHelp(editor.getHelp());
				}
			}
		}
	}

	protected void updatePageHeading() {
		AVSettingsPanel panel = getSelectedTab();
		if (panel != null) {
			panel.updatePageHeading(getPath(), getSelectedTabName());
		}
	}

	/**
	 * For example, tab name "T" and selected page "P" give "T > P".
	 */
	public String getPath() {
		return getTabName() + " > " + getSelectedTabName();
	}

	public void dispose(boolean exiting) {
		// The index is saved before the panels are disposed; with no tab selected it saves -1,
		// which createTabs ignores.
		ui.getPropertiesStore().setIntProperty(
				"fsa.ui.av.settings.currentPage", tabbedPane.getSelectedIndex());
		for (int i = tabbedPane.getTabCount() ; --i >= 0 ;) {
			AVSettingsPanel panel = (AVSettingsPanel)tabbedPane.getTabAt(i);
			panel.dispose();
		}
		super.dispose(exiting);
		// When the application is exiting the listeners are left registered; otherwise they are
		// removed from the policy manager and the focus manager.
		if (!exiting) {
			fspmc.getPolicyManagerPrv().removePolicyChangeListener(null, null, null, this);
			KeyboardFocusManager.getCurrentKeyboardFocusManager().
					removePropertyChangeListener("permanentFocusOwner", this);
		}
	}

}
