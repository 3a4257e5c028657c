/*
 * Builds the application's menu bar (File, Edit, View, Tools and Help) from resource keys, and
 * registers each item by its action command so that other code can look it up later. Session
 * read-only mode is checked while the menus are built, and the editing commands are left out when
 * it is set. After construction, update() swaps the message and domain clipboard items in Edit and
 * enables items by focus and selection. A view listener keeps one F5 refresh item in View that
 * matches the current view, and the GUI mode radio items can be rebuilt at a remembered index. A
 * listener on the shared MenuSelectionManager copies the hovered item's "StatusBar.Status" client
 * property to the status bar.
 */
package com.telteno.fspmc.ui.common;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FCheckBoxMenuItem;
import com.telteno.common.awt.FMenu;
import com.telteno.common.awt.FMenuBar;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FRadioButtonMenuItem;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.style.ProductCustomization;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.ViewAdapter;
import com.telteno.fspmc.ui.av.GuiModeDefinition;
import com.telteno.fspmc.ui.common.domain.PolicyDomainView;
import com.telteno.fspmc.ui.common.message.MessageView;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Encapsulates the initialization of the menu bar.
 */
public final class MenuView {

    /**
     * Supplies the read-only flag, the GUI managers and the status bar used by every builder and
     * updater here.
     */
    private final FspmcApi fspmc;

    /**
     * These three menus are kept because update(), the GUI mode rebuild, the refresh swap and
     * addCustomMenuItem change them after construction.
     */
    private FMenu editMenu;
    private FMenu viewMenu;
    private FMenu toolsMenu;
    /**
     * In read-only mode update() hides this separator unless message commands sit above it.
     * Otherwise domain clipboard items always sit above it, so it stays visible.
     */
    private Component clipboardCommandsSeparator;

    /**
     * All four refresh items use F5, so only one is placed in View at a time. The other three are
     * registered in menuItems without being added, and updateRefreshItems() swaps the right one
     * into the shared slot.
     */
    private FMenuItem refresh;
    private FMenuItem refreshStatus;
    private FMenuItem refreshAlerts;
    private FMenuItem refreshReports;

    // Domain edit items are swapped with message edit items depending on focus
    private FMenuItem domainCut;
    /**
     * The domain items are created only outside read-only mode and stay null otherwise. The
     * message items are always created and registered but are not added to the menu until update()
     * inserts them.
     */
    private FMenuItem domainPaste;
    private FMenuItem domainDelete;
    private FMenuItem msgCut;
    private FMenuItem msgCopy;
    private FMenuItem msgDeleteMessage;
    private FMenuItem msgDeleteTab;

    /**
     * Maps action command to item. It holds items that are registered but not currently in a menu,
     * so getMenuItem() still finds them. A later item with the same command replaces the earlier
     * entry.
     */
    private final Map<String, JMenuItem> menuItems = new HashMap<String, JMenuItem>(59);
    private final FMenuBar mainMenu = new FMenuBar();


    /**
     * fspmc must be assigned before createMenus(), which reads the read-only flag from it. The
     * view listener is added last because its callback reads viewMenu.
     */
    public MenuView(final FspmcApi fspmc) {
        this.fspmc = fspmc;
        createMenus();
        initRefreshItemsSwitching();
    }

    private void createMenus() {

        // The listener goes on the application-wide default MenuSelectionManager, so it reacts to
        // every menu in the process. Nothing shown here removes it.
        addStatusBarHelpShower();

        final FMenu fileMenu = createFileMenu();
        editMenu = createEditMenu();
        viewMenu = createViewMenu();
        toolsMenu = createToolsMenu();
        final FMenu helpMenu = createHelpMenu();
        // Must run after createViewMenu(), which sets viewMenu, guiModeItemsGroup and
        // firstGuiModeItemPosition.
        addGuiModeItems();

        this.mainMenu.add(fileMenu);
        this.mainMenu.add(editMenu);
        this.mainMenu.add(viewMenu);
        this.mainMenu.add(toolsMenu);
        this.mainMenu.add(helpMenu);

    }

    private FMenu createFileMenu() {
        final FMenu fileMenu = createMenu("File", "File.Mnemonic");

        // In read-only mode the File menu holds only Exit, with no separator above it.
        if (!this.fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            addMenuItem(fileMenu, createMenuItem("New", "New.Description", "New.Mnemonic", "File.New"));

            addMenuItem(fileMenu, createMenuItem("Open", "Open.Description", "Open.Mnemonic", "File.Open"));

            final FMenuItem fileSave =
                    createMenuItem("Save", "Save.Description", "Save.Mnemonic", Style.getCommonMenuIcon("save-policy-changes"), "File.Save");
            fileSave.setAccelerator(KeyStroke.getKeyStroke('S', InputEvent.CTRL_MASK));
            addMenuItem(fileMenu, fileSave);

            addMenuItem(fileMenu, createMenuItem("SaveAs", "SaveAs.Description", "SaveAs.Mnemonic", "File.SaveAs"));

            fileMenu.addSeparator();

            final FMenuItem fileDistribute =
                    createMenuItem("Distribute", "Distribute.Description", "Distribute.Mnemonic", Style.getCommonMenuIcon("distribute-policies"), "File.Distribute");
            fileDistribute.setAccelerator(KeyStroke.getKeyStroke('D', InputEvent.CTRL_MASK));
            addMenuItem(fileMenu, fileDistribute);

            final FMenuItem fileExport = createMenuItem("ExportPolicy", "ExportPolicy.Description",
                    "ExportPolicy.Mnemonic", "File.ExportPolicy");
            addMenuItem(fileMenu, fileExport);

            fileMenu.addSeparator();
        }

        final FMenuItem fileExit = createMenuItem("Exit", "Exit.Description", "Exit.Mnemonic", "File.Exit");
        addMenuItem(fileMenu, fileExit);
        return fileMenu;
    }


    /**
     * Outside read-only mode the layout starts with domain Cut, Paste and Delete. The message
     * items are registered but left out, and update() later swaps one set for the other at
     * positions 0 to 2.
     */
    private FMenu createEditMenu() {
        final FMenu editMenu = createMenu("Edit", "Edit.Mnemonic");
        if (!this.fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            this.domainCut = createMenuItem("Cut", "Cut.Description", "Cut.Mnemonic",
                    Style.getCommonMenuIcon("cut"), "Edit.Cut");
            this.domainCut.setAccelerator(KeyStroke.getKeyStroke('X', InputEvent.CTRL_MASK));
            addMenuItem(editMenu, this.domainCut);

            this.domainPaste = createMenuItem("Paste", "Paste.Description", "Paste.Mnemonic",
                    Style.getCommonMenuIcon("paste"), "Edit.Paste");
            this.domainPaste.setAccelerator(KeyStroke.getKeyStroke('V', InputEvent.CTRL_MASK));
            addMenuItem(editMenu, this.domainPaste);

            this.domainDelete = createMenuItem("Delete", "Delete.Description", "Delete.Mnemonic",
                    Style.getCommonMenuIcon("delete"), "Edit.Delete");
            addMenuItem(editMenu, this.domainDelete);
        }

        this.msgCut = createMenuItem("MsgCut", "MsgCut.Description", "MsgCut.Mnemonic",
                Style.getCommonMenuIcon("cut"), "MsgEdit.Cut");
        // Shares Ctrl+X with domainCut. update() keeps only one of them in the menu at a time.
        this.msgCut.setAccelerator(KeyStroke.getKeyStroke('X', InputEvent.CTRL_MASK));
        addMenuItem(editMenu, this.msgCut, false);
        this.msgCopy = createMenuItem("MsgCopy", "MsgCopy.Description", "MsgCopy.Mnemonic", "MsgEdit.Copy");
        this.msgCopy.setAccelerator(KeyStroke.getKeyStroke('C', InputEvent.CTRL_MASK));
        addMenuItem(editMenu, this.msgCopy, false);

        this.msgDeleteMessage = createMenuItem("edit.msg.delete.messages", "edit.msg.delete.messages.description",
                "edit.msg.delete.messages.mnemonic", Style.getCommonMenuIcon("delete"), "MsgEdit.DeleteMsg");
        // msgDeleteMessage and msgDeleteTab both use the plain Delete key. update() puts at most
        // one of them in the menu.
        this.msgDeleteMessage.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        addMenuItem(editMenu, this.msgDeleteMessage, false);
        this.msgDeleteTab = createMenuItem("edit.msg.delete.tab", "edit.msg.delete.tab.description",
                "edit.msg.delete.tab.mnemonic", Style.getCommonMenuIcon("delete"), "MsgEdit.DeleteTab");
        this.msgDeleteTab.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        addMenuItem(editMenu, this.msgDeleteTab, false);

        editMenu.addSeparator();
        // Remember the last separator. It's hidden if no clipboard editing
        // commands are displayed.
        this.clipboardCommandsSeparator = editMenu.getMenuComponent(editMenu.getMenuComponentCount()-1);

        if (!this.fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            final FMenuItem editNewDomain =
                    createMenuItem("NewDomain", "NewDomain.Description", "NewDomain.Mnemonic",
                        Style.getCommonMenuIcon("create-domain"), "Edit.NewDomain");
            // Insert with no modifier creates a domain.
            editNewDomain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
            addMenuItem(editMenu, editNewDomain);

            final FMenuItem editNewHost =
                    createMenuItem("NewHost", "NewHost.Description", "NewHost.Mnemonic",
                            Style.getCommonMenuIcon("create-host"), "Edit.NewHost");
            addMenuItem(editMenu, editNewHost);

            addMenuItem(editMenu, createMenuItem("ImportHRGReq", "ImportHRGReq.Description",
                    "ImportHRGReq.Mnemonic", "Edit.ImportAutoregs"));

            addMenuItem(editMenu, createMenuItem("ImportHostsNT", "ImportHostsNT.Description",
                    "ImportHostsNT.Mnemonic", "Edit.Autodiscover"));

            // Push install menu item
            addMenuItem(editMenu, createMenuItem("InstallTo", "InstallTo.Description", "InstallTo.Mnemonic",
                    "Edit.PushInstall"));

            editMenu.addSeparator();
        }

        final FMenuItem editFind =
                createMenuItem("Find", "Find.Description", "Find.Mnemonic", "Edit.Find");
        editFind.setAccelerator(KeyStroke.getKeyStroke('F', InputEvent.CTRL_MASK));
        addMenuItem(editMenu, editFind);

        editMenu.addSeparator();
        final FMenuItem editProps = createMenuItem("Properties", "Properties.Description", "Properties.Mnemonic",
                Style.getCommonMenuIcon("properties"), "Edit.Properties");
        // Alt+Enter opens properties.
        editProps.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK));
        addMenuItem(editMenu, editProps);
        return editMenu;
    }


    /**
     * Outside read-only mode the View menu holds the GUI mode radio items and exactly one refresh
     * slot. That slot initially holds refresh, and updateRefreshItems() replaces it later.
     */
    private FMenu createViewMenu() {
        final FMenu viewMenu = createMenu("View", "View.Mnemonic");
        final FCheckBoxMenuItem viewGuiMode = createCheckBoxMenuItem("RestrictionEditor",
                "RestrictionEditor.Description", "RestrictionEditor.Mnemonic", "View.RestrictionEditor");
        addMenuItem(viewMenu, viewGuiMode);

        viewMenu.addSeparator();

        final FCheckBoxMenuItem viewMessages = createCheckBoxMenuItem("ViewMessages", "ViewMessages.Description",
                "ViewMessages.Mnemonic", "View.Message");
        addMenuItem(viewMenu, viewMessages);

        final FCheckBoxMenuItem openOnNew = createCheckBoxMenuItem("OpenOnNewMessages", "OpenOnNewMessages.Description",
                "OpenOnNewMessages.Mnemonic", "View.OnNewMessages");
        addMenuItem(viewMenu, openOnNew);

        viewMenu.addSeparator();

        final FMenuItem navigationBack = createMenuItem("NavigationBack", "NavigationBack.Description",
                "NavigationBack.Mnemonic", Style.getCommonMenuIcon("navigate-back"), "Navigation.Back");
        addMenuItem(viewMenu, navigationBack);
        navigationBack.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK));
        // Back, Forward and Parent domain start disabled. update() enables them from navigation
        // history and from the selected domain's parent.
        navigationBack.setEnabled(false);

        final FMenuItem navigationForward = createMenuItem("NavigationForward", "NavigationForward.Description",
                "NavigationForward.Mnemonic", Style.getCommonMenuIcon("navigate-forward"), "Navigation.Forward");
        addMenuItem(viewMenu, navigationForward);
        navigationForward.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK));
        navigationForward.setEnabled(false);

        final FMenuItem navigationParentDomain = createMenuItem("NavigationParentDomain", "NavigationParentDomain.Description",
                "NavigationParentDomain.Mnemonic", Style.getCommonMenuIcon("navigate-up"), "Navigation.ParentDomain");
        addMenuItem(viewMenu, navigationParentDomain);
        navigationParentDomain.setEnabled(false);

        viewMenu.addSeparator();

        final FMenuItem alertsItem = createMenuItem("ViewAlerts", "ViewAlerts.Description", "ViewAlerts.Mnemonic",
                Style.getCommonMenuIcon("alert-sending"), "View.Alerts");
        addMenuItem(viewMenu, alertsItem);

        viewMenu.addSeparator();

        // Position where (non-constant) radiobuttons for different GUI modes
        // are added.
        this.guiModeItemsGroup = new FButtonGroup();
        // Counting the entries added so far (RestrictionEditor, separator, two check boxes,
        // separator, three navigation items, separator, Alerts, separator) gives 11. Mode items
        // are inserted from index 11, ahead of the separator added next, which they push down.
        this.firstGuiModeItemPosition = viewMenu.getMenuComponentCount();
        viewMenu.addSeparator();

        this.refresh = createMenuItem("RefreshPolicy", "RefreshPolicy.Description", "RefreshPolicy.Mnemonic", "Refresh.Policy");
        // This item starts disabled. The other three refresh items are not disabled here.
        this.refresh.setEnabled(false);
        this.refresh.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        addMenuItem(viewMenu, this.refresh);

        this.refreshStatus = createMenuItem("FinishISP", "FinishISP.Description", "FinishISP.Mnemonic", "Refresh.Status");
        this.refreshStatus.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        // Registered with false, so the item is not added to the menu and only
        // updateRefreshItems() can place it.
        addMenuItem(viewMenu, this.refreshStatus, false);

        this.refreshAlerts = createMenuItem("RefreshAlerts", "RefreshAlerts.Description",
                "RefreshAlerts.Mnemonic", "Refresh.Alerts");
        this.refreshAlerts.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        addMenuItem(viewMenu, this.refreshAlerts, false);

        this.refreshReports = createMenuItem("RefreshReports", "RefreshReports.Description",
                "RefreshReports.Mnemonic", "Refresh.Reports");
        this.refreshReports.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        addMenuItem(viewMenu, this.refreshReports, false);

        // The status bar text of Refresh all depends on read-only mode. The label and mnemonic do
        // not.
        String refreshAllTextKey = !this.fspmc.getSessionManagerPrv().isReadOnlyMode() ? "RefreshAll.Description.admin" : "RefreshAll.Description.ro";
        final FMenuItem refreshAll = createMenuItem("RefreshAll", refreshAllTextKey, "RefreshAll.Mnemonic",
                Style.getCommonMenuIcon("reload"), "Refresh.All");
        refreshAll.setEnabled(false);
        addMenuItem(viewMenu, refreshAll);

        return viewMenu;
    }

    // Create different GUI modes as radiobuttons
    private FButtonGroup guiModeItemsGroup;
    /**
     * The index in viewMenu where the first mode item goes. It is fixed once, so the rebuild
     * relies on the entries above it not changing.
     */
    private int firstGuiModeItemPosition;

    /**
     * Updates GUI modes displayed. Should be called when the GuiModes are reloaded
     * so that the list in the view menu is refreshed.
     */
    public void recreateGuiModeItems() {
        // Old items must be removed first. Otherwise addGuiModeItems() would insert a second set
        // at the same index and put both sets in the group.
        deleteGuiModeItems();
        addGuiModeItems();
    }

    private void deleteGuiModeItems() {
        // The for-each reads the component array once, so removals inside the loop do not disturb
        // the iteration.
        for (Component menuComponent : this.viewMenu.getMenuComponents()) {
            if (!(menuComponent instanceof FRadioButtonMenuItem)) {
                continue;
            }
            final FRadioButtonMenuItem menuItem = (FRadioButtonMenuItem)menuComponent;
            // Only radio items whose command starts with "View.Mode." are removed, so other radio
            // items in View stay.
            if (menuItem.getActionCommand() != null && menuItem.getActionCommand().startsWith("View.Mode.")) {
                removeMenuItem(this.viewMenu, menuItem);
            }
        }
    }

    private void addGuiModeItems() {
        // Create list of GuiModes so that they can be sorted by name.
        final List<GuiModeDefinition> modes = new ArrayList<GuiModeDefinition>(this.fspmc.getFspmcGUIManager().getGuiModes().values());
        // Sorts case-insensitively by name. For example, "beta" comes before "Gamma".
        // Collections.sort is stable, so names that differ only in case keep their map order.
        Collections.sort(modes, new Comparator<GuiModeDefinition>() {
            @Override
            public int compare(GuiModeDefinition m1, GuiModeDefinition m2) {
                return m1.getName().compareToIgnoreCase(m2.getName());
            }
        });

        // Position increases per mode, so the sorted modes fill consecutive slots. With the
        // starting index of 11, three modes occupy 11, 12 and 13, and the following separator
        // moves to 14.
        int position = this.firstGuiModeItemPosition;
        for (final GuiModeDefinition mode : modes) {
            final String id = mode.getId();
            final FRadioButtonMenuItem menuItem = new FRadioButtonMenuItem(mode.getName(), null,
                    this.fspmc.getGUIManager().getCurrentGuiModeId().equals(id), "View.Mode." + id);
            menuItem.setMnemonic(mode.getMnemonic());
            menuItem.putClientProperty("StatusBar.Status", mode.getDescription());
            menuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // id is captured by the listener, so each item navigates to its own mode.
                    MenuView.this.fspmc.getFspmcGUIManager().navigateTo(id, null, null, null, true);
                }
            });
            // Registers the item in menuItems as well as inserting it at the computed slot.
            addMenuItem(this.viewMenu, menuItem, position++);
            this.guiModeItemsGroup.add(menuItem);
        }
    }


    /**
     * When ChangePassphrase is included, the layout is Installation packages, Change passphrase,
     * Reporting, separator, Preferences. addCustomMenuItem() relies on the separator being second
     * from the end.
     */
    private FMenu createToolsMenu() {
        final FMenu toolsMenu = createMenu("Tools", "Tools.Mnemonic");

        final FMenuItem toolsInstall = createMenuItem("InstallationPackages", "InstallationPackages.Description",
                "InstallationPackages.Mnemonic", "Tools.InstPack");
        addMenuItem(toolsMenu, toolsInstall);
        // Don't enable this for read-only mode users
        if (!this.fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            final FMenuItem changePassphraseItem = createMenuItem("ChangePassphrase", "ChangePassphrase.Description",
                    "ChangePassphrase.Mnemonic", Style.getCommonMenuIcon("password"), "Tools.ChangePassphrase");
            addMenuItem(toolsMenu, changePassphraseItem);
        }

        final FMenuItem toolsReporting = createMenuItem("Reporting", "Reporting.Description",
                "Reporting.Mnemonic", Style.getCommonMenuIcon("report"), "Tools.Reporting");
        addMenuItem(toolsMenu, toolsReporting);

        toolsMenu.addSeparator();

        final FMenuItem toolsPreferences = createMenuItem("Preferences", "Preferences.Description",
                "Preferences.Mnemonic", Style.getCommonMenuIcon("settings"), "Tools.Preferences");
        addMenuItem(toolsMenu, toolsPreferences);
        return toolsMenu;
    }


    private FMenu createHelpMenu() {
        final FMenu helpMenu = createMenu("help", "help.mnemonic");

        final FMenuItem helpContents = createMenuItem("help.contents", "help.contents.description",
                "help.contents.mnemonic", Style.getCommonMenuIcon("help"), "Help.Contents");
        helpContents.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        addMenuItem(helpMenu, helpContents);

        // The Web club item exists only in the FSC product customization.
        if (ProductCustomization.getCurrentCustomization() == ProductCustomization.Customization.FSC) {
            final FMenuItem helpWebClub = createMenuItem("help.webclub", "help.webclub.description",
                    "help.webclub.mnemonic", "Help.WebClub");
            addMenuItem(helpMenu, helpWebClub);
        }

        // Not shown in read-only mode.
        if (!this.fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            final FMenuItem helpRegister = createMenuItem("help.register", "help.register.description",
                    "help.register.mnemonic", Style.getCommonMenuIcon("notify-us-ok"), "Help.Register");
            addMenuItem(helpMenu, helpRegister);
        }

        final FMenuItem helpCustomerSupport = createMenuItem("help.contactinfo",
                "help.contactinfo.description", "help.contactinfo.mnemonic", "Help.ContactInfo");
        addMenuItem(helpMenu, helpCustomerSupport);

        final FMenuItem helpAbout = createMenuItem("help.about", "help.about.description",
                "help.about.mnemonic", "Help.About");
        addMenuItem(helpMenu, helpAbout);
        return helpMenu;
    }


    /**
     * The last element of the selected path is the hovered entry. An empty path clears the status.
     * A menu or menu item without a description leaves the previous status shown. Any other
     * element, such as a popup, clears it.
     */
    private void addStatusBarHelpShower() {
        MenuSelectionManager.defaultManager().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                final MenuElement menuSelection[] = MenuSelectionManager.defaultManager().getSelectedPath();
                if (menuSelection == null || menuSelection.length <= 0) {
                    MenuView.this.fspmc.getGUIManagerPrv().showStatus(null);
                } else {
                    final JComponent menuElement = (JComponent) menuSelection[menuSelection.length - 1];
                    if (menuElement instanceof JMenuItem || menuElement instanceof JMenu) {
                        final Object description = menuElement.getClientProperty("StatusBar.Status");
                        if (description != null) {
                            MenuView.this.fspmc.getGUIManagerPrv().showStatus(description.toString());
                        }
                    } else {
                        MenuView.this.fspmc.getGUIManagerPrv().showStatus(null);
                    }
                }
            }
        });
    }

    /**
     * The label and mnemonic are read from resources by their keys.
     */
    private FMenu createMenu(final String labelID, final String mnemonicID) {
        final FMenu menu = new FMenu(ResourceUtils.getResourceString(labelID));
        menu.setMnemonic(ResourceUtils.getMnemonicFromResources(mnemonicID));
        return menu;
    }

    private FMenuItem createMenuItem(final String labelID, final String descriptionID,
            final String mnemonicID, final String actionCommand) {
        return createMenuItem(labelID, descriptionID, mnemonicID, null, actionCommand);
    }

    /**
     * The resolved description is stored under "StatusBar.Status", which the selection listener
     * shows in the status bar.
     */
    private FMenuItem createMenuItem(final String labelID, final String descriptionID,
            final String mnemonicID, final Icon icon, final String actionCommand) {
        final FMenuItem menuItem = new FMenuItem(ResourceUtils.getResourceString(labelID),
                ResourceUtils.getMnemonicFromResources(mnemonicID), icon, actionCommand);
        menuItem.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString(descriptionID));
        return menuItem;
    }

    private FMenuItem createMenuItem(Action action) {
        FMenuItem menuItem = new FMenuItem(action);
        // The action's short description becomes the status text. If it is null, the selection
        // listener leaves the status bar unchanged for this item.
        menuItem.putClientProperty("StatusBar.Status", action.getValue(Action.SHORT_DESCRIPTION));
        return menuItem;
    }

    private FCheckBoxMenuItem createCheckBoxMenuItem(final String labelID, final String descriptionID,
            final String mnemonicID, final String actionCommand) {
        final FCheckBoxMenuItem menuItem = new FCheckBoxMenuItem(ResourceUtils.getResourceString(labelID),
                mnemonicID != null ? (int)ResourceUtils.getMnemonicFromResources(mnemonicID) : '\0', actionCommand);
        menuItem.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString(descriptionID));
        return menuItem;
    }


    private void initRefreshItemsSwitching() {
        // On every change of the current view, the refresh slot in View is re-chosen.
        this.fspmc.getFspmcGUIManager().addViewListener(new ViewAdapter() {
            public void currentViewChanged() {
                updateRefreshItems();
            }
        });
    }


    /**
     * This overload and the next two feed the four-argument form. The default is visible, and
     * position -1 means append.
     */
    void addMenuItem(FMenu menu, JMenuItem menuItem) {
        addMenuItem(menu, menuItem, true);
    }

    void addMenuItem(FMenu menu, JMenuItem menuItem, int position) {
        addMenuItem(menu, menuItem, true, position);
    }

    void addMenuItem(FMenu menu, JMenuItem menuItem, boolean initiallyVisible) {
        addMenuItem(menu, menuItem, initiallyVisible, -1);
    }

    /**
     * A hidden item is not added to any menu, but it is still put in menuItems under its action
     * command. This lets update() and updateRefreshItems() insert it later and lets getMenuItem()
     * find it.
     */
    void addMenuItem(FMenu menu, JMenuItem menuItem, boolean initiallyVisible, int position) {
        if (initiallyVisible) {
            if (position == -1) {
                menu.add(menuItem);
            } else {
                menu.add(menuItem, position);
            }
        }
        this.menuItems.put(menuItem.getActionCommand(), menuItem);
    }

    /**
     * Adds an Action-based item to Tools just before the separator that precedes the last item.
     */
    public void addCustomMenuItem(Action action) {
        FMenuItem menuItem = createMenuItem(action);

        // Insert just before the separator that precedes the last item.
        int offset = this.toolsMenu.getItemCount() - 2;

        this.toolsMenu.insert(menuItem, offset);

        String actionCommand = menuItem.getActionCommand();
        // An action without a command is inserted into the menu but not registered, so
        // getMenuItem() cannot find it.
        if (actionCommand != null) {
            this.menuItems.put(actionCommand, menuItem);
        }
    }

    /**
     * Removes the item from the menu, from menuItems by its action command, and from the GUI mode
     * group.
     */
    void removeMenuItem(FMenu menu, JMenuItem menuItem) {
        menu.remove(menuItem);
        this.menuItems.remove(menuItem.getActionCommand());
        this.guiModeItemsGroup.remove(menuItem);
    }

    /**
     * Returns null for an unknown command. The returned item may be registered but not currently
     * in a menu, as with hidden message or refresh items.
     */
    public JMenuItem getMenuItem(String actionCommand) {
        return this.menuItems.get(actionCommand);
    }


    /** Updates the menu according to the current focus and selection state. */
    public void update() {
        // Recomputes the Edit menu from message view focus and domain view selection. The message
        // block is settled first, then the shared enable rules, then the domain block.
        final boolean isReadOnlyMode = this.fspmc.getSessionManagerPrv().isReadOnlyMode();
        final FspmcGUIManager guiManager = this.fspmc.getFspmcGUIManager();
        MessageView mv = guiManager.getMessageView();
        boolean messagePanelHasFocus = mv.hasFocus();
        boolean messageTabHasFocus = mv.tabHasFocus();
        boolean messagesSelected = mv.getSelectedItemsCount() > 0;
        final PolicyDomainView doView = guiManager.getPolicyDomainView();
        final boolean domainViewHasFocus = doView.hasFocus();
        // This is the number of items selected in the policy domain view.
        final int domainSelCount = doView.getSelectionCount();
        // This is the host/domain actually selected
        final Domain currentDomain = this.fspmc.getGUIManager().getSelectedDomain();
        // Is the host selected?
        final boolean hostSelected = domainSelCount == 1 && currentDomain instanceof Host;
        // Also true when no domain is selected, which lets Paste depend only on the other
        // conditions in that case.
        final boolean selDomainIsNotCut = currentDomain == null || !currentDomain.isCut();

        boolean isRootSelected = doView.isRootSelected();

        // Show msg edit menu items?
        final boolean showMsgEditCommands = messagePanelHasFocus || messageTabHasFocus;

        if (showMsgEditCommands) {
            // The presence of msgCopy in the menu tells whether cut and copy are already
            // inserted, so they are never inserted twice. The message items go to positions 0 to
            // 2, above the domain items' slot.
            if (this.msgCopy.getParent() == null) {
                this.editMenu.insert(this.msgCut, 0);
                this.editMenu.insert(this.msgCopy, 1);
            }
            // Only one delete item is in the menu, because both use the plain Delete accelerator.
            // It is chosen again on every update, as focus may move between tab and messages.
            this.editMenu.remove(this.msgDeleteMessage);
            this.editMenu.remove(this.msgDeleteTab);
            if (messageTabHasFocus) {
                this.editMenu.insert(this.msgDeleteTab, 2);
            } else {
                this.editMenu.insert(this.msgDeleteMessage, 2);
            }
        } else {
            this.editMenu.remove(this.msgCut);
            this.editMenu.remove(this.msgCopy);
            this.editMenu.remove(this.msgDeleteMessage);
            this.editMenu.remove(this.msgDeleteTab);
        }
        // All four message items are first enabled together with the flag, so hidden items end up
        // disabled. The block below refines them when they are shown.
        this.msgCopy.setEnabled(showMsgEditCommands);
        this.msgCut.setEnabled(showMsgEditCommands);
        this.msgDeleteMessage.setEnabled(showMsgEditCommands);
        this.msgDeleteTab.setEnabled(showMsgEditCommands);

        // Outside read-only mode the domain items always fill the top of the menu, so the
        // separator is not touched.
        if (isReadOnlyMode) {
            // Hide separator unless it's to separate msg edit commands
            this.clipboardCommandsSeparator.setVisible(showMsgEditCommands);
        }

        if (showMsgEditCommands) {
            // For example, when the tab has focus and messages are selected, messagePanelHasFocus
            // is false. Cut, Copy and Delete messages are disabled, and Delete tab is enabled.
            boolean enableMsgEditCommands = messagePanelHasFocus && messagesSelected;
            this.msgCopy.setEnabled(enableMsgEditCommands);
            this.msgCut.setEnabled(enableMsgEditCommands);
            this.msgDeleteMessage.setEnabled(enableMsgEditCommands);
            this.msgDeleteTab.setEnabled(messageTabHasFocus);
        }



        // Set 'enabled' according to the selected domain view items count
        getMenuItem("Edit.Find").setEnabled(domainSelCount == 1 && !hostSelected);
        getMenuItem("Edit.Properties").setEnabled(domainSelCount == 1);

        // History back menuitem
        final JMenuItem backMenuItem =
                guiManager.getMenuItem("Navigation.Back");
        // These navigation items are fetched through the GUI manager's own lookup, not through
        // this class's map.
        backMenuItem.setEnabled(guiManager.isPreviousHistoryPointAvailable());
        // History forward menuitem
        final JMenuItem forwardMenuItem =
                guiManager.getMenuItem("Navigation.Forward");
        forwardMenuItem.setEnabled(guiManager.isNextHistoryPointAvailable());
        // Parent domain menuitem
        final boolean parentDomainEnabled = currentDomain != null && currentDomain.getParent() != null;
        guiManager.getMenuItem("Navigation.ParentDomain").setEnabled(parentDomainEnabled);

        // The domain items and the NewDomain, NewHost and ExportPolicy entries exist only outside
        // read-only mode. This guard keeps the null fields and missing lookups from being touched.
        if (!isReadOnlyMode) {
            if (showMsgEditCommands) {
                this.editMenu.remove(this.domainCut);
                this.editMenu.remove(this.domainPaste);
                this.editMenu.remove(this.domainDelete);
            } else if (this.domainCut.getParent() == null) {
                this.editMenu.insert(this.domainCut, 0);
                this.editMenu.insert(this.domainPaste, 1);
                this.editMenu.insert(this.domainDelete, 2);
            }
            if (!showMsgEditCommands) {
                // For example, a focused domain view with the root among the selection disables
                // Cut and Delete, even when other items are also selected.
                final boolean enableCutDelete = domainViewHasFocus && domainSelCount > 0 && !isRootSelected;
                this.domainCut.setEnabled(enableCutDelete);
                this.domainDelete.setEnabled(enableCutDelete);
                // 'Paste' menuitem is enabled according to policy domain view focus
                this.domainPaste.setEnabled(domainViewHasFocus && !doView.isClipboardEmpty()
                        && domainSelCount == 1 && !hostSelected && selDomainIsNotCut);
            }
            // 'Edit.NewDomain' and 'Edit.NewHost' menuitems are enabled when
            // a single domain (not a host) is selected
            final boolean creationCommandsEnabled = domainSelCount == 1 && !hostSelected;
            getMenuItem("Edit.NewDomain").setEnabled(creationCommandsEnabled);
            getMenuItem("Edit.NewHost").setEnabled(creationCommandsEnabled);

            // Export is enabled only when exactly one host is selected.
            getMenuItem("File.ExportPolicy").setEnabled(domainSelCount == 1 && hostSelected);
        }

        // Items were inserted or removed above, so the Edit menu is laid out and painted again.
        UiUtils.revalidateAndRepaint(this.editMenu);
    }


    /**
     * Replaces the entry in the refresh slot with the item for the current view. Status views map
     * to refreshStatus, "alerts" maps to refreshAlerts, "reports" maps to refreshReports, and any
     * other id, including null, maps to refresh.
     */
    public void updateRefreshItems() {
        final int pos = indexOfRefreshMenuItem();
        // With no "Refresh." item in View there is no slot, so nothing is changed.
        if (pos == -1) {
            return;
        }
        final FspmcGUIManager guiManager = this.fspmc.getFspmcGUIManager();
        final String currentViewId = guiManager.getCurrentViewId();
        FMenuItem currentItem = this.refresh;
        if ("Adv.StatusView".equals(currentViewId) || "status".equals(currentViewId)) {
            currentItem = this.refreshStatus;
        } else if ("alerts".equals(currentViewId)) {
            currentItem = this.refreshAlerts;
        } else if ("reports".equals(currentViewId)) {
            currentItem = this.refreshReports;
        }
        // The old item is removed by index and the new one is inserted at the same index, so the
        // slot always holds exactly one of the four. Re-selecting the same item leaves the layout
        // unchanged.
        this.viewMenu.remove(pos);
        this.viewMenu.insert(currentItem, pos);
    }

    private int indexOfRefreshMenuItem() {
        // Returns the first match. "Refresh.All" also has this prefix, but it comes after the
        // swapped slot, so the search stops at the slot first.
        for (int i = 0; i < this.viewMenu.getItemCount(); i++) {
            final JMenuItem menuItem = this.viewMenu.getItem(i);
            // A null entry, as returned for a separator, is skipped.
            if (menuItem != null && menuItem.getActionCommand() != null && menuItem
                    .getActionCommand().startsWith("Refresh.")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the bar built in the constructor. Later updates change its menus in place.
     */
    public FMenuBar getMenuBar() {
        return this.mainMenu;
    }

}
