/*
 * Builds the application's main menu bar (File, Edit, View, Tools and Help) from resource keys for
 * labels, mnemonics and status-bar descriptions. Every item passed to addMenuItem is stored in a
 * table keyed by its action command so other code can look it up, whether or not it is currently
 * shown. Items that change policy are created only when the session is not read-only. A listener
 * on the shared menu selection manager pushes the highlighted item's description to the status
 * bar. update() rearranges and enables Edit menu entries from the current focus and selection, and
 * updateRefreshItems(), driven by view-change events, keeps exactly one refresh item in a fixed
 * slot of the View menu.
 */
package com.telteno.fsa.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.message.MessageView;
import com.telteno.fsa.status.StatusView;
import com.telteno.shaded.common.awt.FCheckBoxMenuItem;
import com.telteno.shaded.common.awt.FMenu;
import com.telteno.shaded.common.awt.FMenuBar;
import com.telteno.shaded.common.awt.FMenuItem;
import com.telteno.shaded.common.awt.FRadioButtonMenuItem;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Owns the menu bar and the item table; the constructor must run createMenus before the view
 * listener is registered, because that listener's updateRefreshItems reads viewMenu and the
 * refresh fields.
 */
public final class MenuView
        implements ActionCommands,
        Debug {

    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Action command to menu item, including items registered hidden (initiallyVisible false) that
     * sit in no menu until update or updateRefreshItems inserts them. A second item with the same
     * command replaces the first. Hashtable rejects null keys, which is why addCustomMenuItem
     * checks the command first.
     */
    final Hashtable menuItems = new Hashtable(59);

    /**
     * Filled with the five top-level menus at the end of createMenus and handed out by getMenuBar.
     */
    private final FMenuBar mainMenu = new FMenuBar();

    /**
     * Source of the session, GUI and domain managers used for read-only mode, status text,
     * navigation, focus and selection.
     */
    private final FsaPrivateApi fsa;

    /**
     * Kept as fields, with viewMenu and toolsMenu, because update, updateRefreshItems and
     * addCustomMenuItem change these menus after construction.
     */
    private FMenu editMenu;

    private FMenu viewMenu;

    private FMenu toolsMenu;

    /**
     * The separator that follows the clipboard commands; update hides it in read-only mode when no
     * message commands are shown above it, since the domain commands never exist there.
     */
    private Component clipboardCommandsSeparator;

    /**
     * Policy refresh item; it shares F5 with the three alternatives below, and updateRefreshItems
     * keeps only one of the four in the View menu at a time.
     */
    private FMenuItem refresh;

    private FMenuItem refreshStatus;

    private FMenuItem refreshAlerts;

    private FMenuItem refreshReports;

    /**
     * Index in viewMenu where the active refresh item lives, recorded as the component count just
     * before refresh is added.
     */
    private int refreshMenuItemPosition;

    /**
     * The three domain clipboard items are created only in admin mode and stay null otherwise, so
     * update touches them only when the session is not read-only.
     */
    private FMenuItem domainCut;

    private FMenuItem domainPaste;

    private FMenuItem domainDelete;

    /**
     * The four message items are registered hidden and inserted at the top of the Edit menu by
     * update only while the message panel or a message tab has focus.
     */
    private FMenuItem msgCut;

    private FMenuItem msgCopy;

    private FMenuItem msgDeleteMessage;

    private FMenuItem msgDeleteTab;

    /** Creates a new instance of MenuView */
    public MenuView(FsaPrivateApi fsa) {

        // fsa must be set before createMenus, which queries the session and GUI managers while
        // building items.
        this.fsa = fsa;
        createMenus();

        initRefreshItemsSwitching();

    }

    /**
     * Label and mnemonic both come from Resources by key, so the same key set drives localisation.
     */
    private FMenu createMenu(String labelID, String mnemonicID) {

        final FMenu menu = new FMenu(Resources.get(labelID));
        menu.setMnemonic(Resources.getMnemonic(mnemonicID));

        return menu;

    }

    private FMenuItem createMenuItem(
            String labelID, String descriptionID, String mnemonicID, String actionCommand) {

        // Same as the icon overload with no icon.
        return createMenuItem(labelID,descriptionID,mnemonicID,null,actionCommand);

    }

    private FMenuItem createMenuItem(
            String labelID, String descriptionID, String mnemonicID, Icon icon, String actionCommand) {

        final FMenuItem menuItem;

        menuItem = new FMenuItem(Resources.get(labelID),Resources.getMnemonic(mnemonicID),icon,actionCommand);
        // The "StatusBar.Status" client property is what the menu selection listener in
        // createMenus reads to fill the status bar.
        menuItem.putClientProperty("StatusBar.Status",Resources.get(descriptionID));

        return menuItem;

    }

    private FMenuItem createMenuItem(
            Action action
    ) {

        final FMenuItem menuItem;

        menuItem = new FMenuItem(action);
        // The status text comes from the Action's "ShortDescription" value; if it is absent, the
        // selection listener finds no description and leaves the status bar as it is.
        menuItem.putClientProperty("StatusBar.Status",action.getValue("ShortDescription"));

        return menuItem;

    }


    private FRadioButtonMenuItem createRadioButtonMenuItem(
            String labelID, String descriptionID, String mnemonicID, boolean selected, String actionCommand) {

        // Radio items use the check-mark image as their icon and take their initial selected state
        // from the caller.
        FRadioButtonMenuItem menuItem = new FRadioButtonMenuItem(
                Resources.get(labelID),
                Resources.createIcon("check-mark.gif"),selected,actionCommand
        );
        menuItem.setMnemonic(Resources.getMnemonic(mnemonicID));
        menuItem.putClientProperty("StatusBar.Status",Resources.get(descriptionID));

        return menuItem;

    }

    private FCheckBoxMenuItem createCheckBoxMenuItem(
            String labelID, String descriptionID, String mnemonicID, String actionCommand) {

        // A null mnemonic key yields mnemonic 0, meaning no mnemonic, instead of looking up a
        // resource.
        final FCheckBoxMenuItem menuItem = new FCheckBoxMenuItem(Resources.get(labelID), mnemonicID != null ? (int) Resources.getMnemonic(mnemonicID) : 0, actionCommand);
        menuItem.putClientProperty("StatusBar.Status",Resources.get(descriptionID));
        menuItem.setIcon(Resources.createIcon("check-mark.gif"));

        return menuItem;

    }

    // -------------------------------------------------------------------------------------
    // -- MENU CREATION
    // -------------------------------------------------------------------------------------

    private void createMenus() {

        // Registered on the default MenuSelectionManager, which is shared, so it runs for every
        // menu selection change in the application, not only in this bar.
        MenuSelectionManager.defaultManager().addChangeListener(
        new ChangeListener() {
            public void stateChanged(ChangeEvent e) {

                MenuElement menuSelection[] = MenuSelectionManager.defaultManager().getSelectedPath();

                if (menuSelection != null && menuSelection.length > 0) {

                    // The last element of the selected path is the most deeply highlighted one;
                    // the cast assumes every path element is a JComponent.
                    JComponent menuElement = (JComponent) menuSelection[menuSelection.length-1];

                    // When the path ends at something other than an item or menu, for example the
                    // popup of a menu just opened, the status text is cleared; an item without a
                    // description leaves it unchanged.
                    if (menuElement instanceof JMenuItem || menuElement instanceof JMenu) {

                        Object description = menuElement.getClientProperty("StatusBar.Status");
                        if (description != null) {

                            fsa.getGUIManagerPrv().showStatus(description.toString());

                        }

                    }
                    else {

                        fsa.getGUIManagerPrv().showStatus(null);

                    }

                }
                else {

                    // An empty or null path means no menu is open, so the status text is cleared.
                    fsa.getGUIManagerPrv().showStatus(null);

                }

            }
        });


        // FILE MENU
        //
        final FMenu fileMenu = createMenu("File", "File.Mnemonic");
        // Admin mode gates the File commands, the domain clipboard items, and the creation and
        // import items in the Edit menu.
        final boolean adminMode = !fsa.getSessionManagerPrv().isReadOnlyMode();

        if (adminMode) {

            addMenuItem(fileMenu, createMenuItem("New", "New.Description", "New.Mnemonic", "File.New"));

            addMenuItem(fileMenu, createMenuItem("Open", "Open.Description", "Open.Mnemonic", "File.Open"));

            final FMenuItem fileSave = createMenuItem("Save", "Save.Description", "Save.Mnemonic", Resources.createIcon("save.gif"), "File.Save");
            fileSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
            addMenuItem(fileMenu, fileSave);

            addMenuItem(fileMenu, createMenuItem("SaveAs", "SaveAs.Description", "SaveAs.Mnemonic", "File.SaveAs"));

            fileMenu.addSeparator();

            final FMenuItem fileDistribute = createMenuItem("Distribute", "Distribute.Description", "Distribute.Mnemonic", Resources.createIcon("distribute.gif"), "File.Distribute");
            fileDistribute.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK));
            addMenuItem(fileMenu, fileDistribute);

            final FMenuItem fileExport = createMenuItem("ExportPolicy", "ExportPolicy.Description", "ExportPolicy.Mnemonic", "File.ExportPolicy");
            addMenuItem(fileMenu, fileExport);

            fileMenu.addSeparator();


        }

        // Exit is the only File entry in read-only mode.
        addMenuItem(fileMenu, createMenuItem("Exit", "Exit.Description", "Exit.Mnemonic", "File.Exit"));


        // EDIT MENU
        //
        editMenu = createMenu("Edit", "Edit.Mnemonic");

        if (adminMode) {

            // Ctrl+X here and on msgCut below are the same key; update keeps only one of the two
            // cut items in the Edit menu at a time.
            domainCut = createMenuItem("Cut", "Cut.Description", "Cut.Mnemonic", Resources.createIcon("cut.gif"), "Edit.Cut");
            domainCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
            addMenuItem(editMenu, domainCut);

            domainPaste = createMenuItem("Paste", "Paste.Description", "Paste.Mnemonic", Resources.createIcon("paste.gif"), "Edit.Paste");
            domainPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
            addMenuItem(editMenu, domainPaste);

            domainDelete = createMenuItem("Delete", "Delete.Description", "Delete.Mnemonic", "Edit.Delete");
            addMenuItem(editMenu, domainDelete);

        }

        msgCut = createMenuItem("MsgCut", "MsgCut.Description", "MsgCut.Mnemonic", Resources.createIcon("cut.gif"), "MsgEdit.Cut");
        msgCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
        // Registered but not added; update inserts it at index 0 when message commands should
        // show.
        addMenuItem(editMenu, msgCut, false);

        msgCopy = createMenuItem("MsgCopy", "MsgCopy.Description", "MsgCopy.Mnemonic", "MsgEdit.Copy");
        msgCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        addMenuItem(editMenu, msgCopy, false);

        msgDeleteMessage = createMenuItem("edit.msg.delete.messages", "edit.msg.delete.messages.description", "edit.msg.delete.messages.mnemonic", "MsgEdit.DeleteMsg");
        // msgDeleteMessage and msgDeleteTab both use Delete with no modifier; update always
        // removes both and reinserts just one of them at index 2.
        msgDeleteMessage.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        addMenuItem(editMenu, msgDeleteMessage, false);

        msgDeleteTab = createMenuItem("edit.msg.delete.tab", "edit.msg.delete.tab.description", "edit.msg.delete.tab.mnemonic", "MsgEdit.DeleteTab");
        msgDeleteTab.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        addMenuItem(editMenu, msgDeleteTab, false);

        editMenu.addSeparator();
        // The separator just added is the last menu component, so it is captured here for update
        // to toggle in read-only mode.
        clipboardCommandsSeparator = editMenu.getMenuComponent(editMenu.getMenuComponentCount()-1);

        if (adminMode) {

            final FMenuItem editNewDomain = createMenuItem("NewDomain", "NewDomain.Description", "NewDomain.Mnemonic", Resources.createIcon("create-domain.gif"), "Edit.NewDomain");
            // Ctrl+Insert creates a domain, while plain Insert below creates a host.
            editNewDomain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK));
            addMenuItem(editMenu, editNewDomain);

            final FMenuItem editNewHost = createMenuItem("NewHost", "NewHost.Description", "NewHost.Mnemonic", Resources.createIcon("create-host.gif"), "Edit.NewHost");
            editNewHost.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
            addMenuItem(editMenu, editNewHost);

            addMenuItem(editMenu, createMenuItem("ImportHRGReq", "ImportHRGReq.Description", "ImportHRGReq.Mnemonic", "Edit.ImportAutoregs"));

            addMenuItem(editMenu, createMenuItem("ImportHostsNT", "ImportHostsNT.Description", "ImportHostsNT.Mnemonic", "Edit.Autodiscover"));

            final FMenuItem editInstallTo = createMenuItem("InstallTo", "InstallTo.Description", "InstallTo.Mnemonic", "Edit.PushInstall");
            addMenuItem(editMenu, editInstallTo);

            editMenu.addSeparator();

        }

        final FMenuItem editFind = createMenuItem("Find", "Find.Description", "Find.Mnemonic", "Edit.Find");
        editFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
        addMenuItem(editMenu, editFind);

        editMenu.addSeparator();

        final FMenuItem editProps = createMenuItem("Properties", "Properties.Description", "Properties.Mnemonic", Resources.createIcon("properties.gif"), "Edit.Properties");
        // Alt+Enter opens Properties; update enables it only when exactly one domain-view entry is
        // selected.
        editProps.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_MASK));
        addMenuItem(editMenu, editProps);


        // VIEW MENU
        //

        viewMenu = createMenu("View", "View.Mnemonic");
        addMenuItem(viewMenu, createCheckBoxMenuItem("Toolbar", "Toolbar.Description", "Toolbar.Mnemonic", "View.Toolbar"));
        addMenuItem(viewMenu, createCheckBoxMenuItem("StatusBar", "StatusBar.Description", "StatusBar.Mnemonic", "View.StatusBar"));
        addMenuItem(viewMenu, createCheckBoxMenuItem("Tooltips", "Tooltips.Description", "Tooltips.Mnemonic", "View.Tooltips"));
        addMenuItem(viewMenu, createCheckBoxMenuItem("RestrictionEditor", "RestrictionEditor.Description", "RestrictionEditor.Mnemonic", "View.RestrictionEditor"));

        viewMenu.addSeparator();

        addMenuItem(viewMenu, createCheckBoxMenuItem("ViewMessages", "ViewMessages.Description", "ViewMessages.Mnemonic", "View.Message"));
        addMenuItem(viewMenu, createCheckBoxMenuItem("OpenOnNewMessages", "OpenOnNewMessages.Description", "OpenOnNewMessages.Mnemonic", "View.OnNewMessages"));

        viewMenu.addSeparator();

        // Back, Forward and Parent Domain start disabled; update enables them from the navigation
        // history and from whether the current domain has a parent.
        final FMenuItem navigationBack = createMenuItem("NavigationBack", "NavigationBack.Description", "NavigationBack.Mnemonic", Resources.createIcon("navigate-back.gif"), "Navigation.Back");
        addMenuItem(viewMenu, navigationBack);
        navigationBack.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK));
        navigationBack.setEnabled(false);

        final FMenuItem navigationForward = createMenuItem("NavigationForward", "NavigationForward.Description", "NavigationForward.Mnemonic", Resources.createIcon("navigate-forward.gif"), "Navigation.Forward");
        addMenuItem(viewMenu, navigationForward);
        navigationForward.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK));
        navigationForward.setEnabled(false);

        final FMenuItem navigationParentDomain = createMenuItem("NavigationParentDomain", "NavigationParentDomain.Description", "NavigationParentDomain.Mnemonic", Resources.createIcon("navigate-parent-domain.gif"), "Navigation.ParentDomain");
        addMenuItem(viewMenu, navigationParentDomain);
        navigationParentDomain.setEnabled(false);

        viewMenu.addSeparator();

        addMenuItem(viewMenu, createMenuItem("ViewAlerts", "ViewAlerts.Description", "ViewAlerts.Mnemonic", Resources.createIcon("view-all-alerts.gif"), "View.Alerts"));

        viewMenu.addSeparator();

        {

            // The group ensures selecting one layout radio item deselects the other.
            ButtonGroup group = new ButtonGroup();

            // layout mode 1 is the advanced mode
            boolean advancedMode = (fsa.getSessionManagerPrv().getIntProperty("fsa.ui.layoutMode") == 1);
            // The advanced item starts selected only when fsa.ui.layoutMode is 1; any other value,
            // such as 0 or 2, selects the AV item instead.
            FRadioButtonMenuItem advancedRadioMenuItem = createRadioButtonMenuItem("AdvancedMode", "AdvancedMode.Description", "AdvancedMode.Mnemonic", advancedMode, "View.AdvMode");
            advancedRadioMenuItem.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {

                            // Clicking the advanced item asks the GUI manager to navigate with
                            // mode argument 1.
                            fsa.getGUIManagerPrv().navigateTo(1, null, null, null, true);

                        }
                    }
            );

            FRadioButtonMenuItem avRadioMenuItem = createRadioButtonMenuItem("AVMode", "AVMode.Description", "AVMode.Mnemonic", !advancedMode, "View.AVMode");
            avRadioMenuItem.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {

                            // Clicking the AV item navigates with mode argument 2.
                            fsa.getGUIManagerPrv().navigateTo(2, null, null, null, true);

                        }
                    }
            );

            addMenuItem(viewMenu, advancedRadioMenuItem);
            addMenuItem(viewMenu, avRadioMenuItem);
            group.add(advancedRadioMenuItem);
            group.add(avRadioMenuItem);

        }

        viewMenu.addSeparator();


        // REFRESH MENUITEMS BEGIN
        this.refreshMenuItemPosition = viewMenu.getMenuComponentCount();
        // refresh is added at the index recorded just above, and updateRefreshItems later inserts
        // the item that matches the current view at that same index.
        refresh = createMenuItem("RefreshPolicy", "RefreshPolicy.Description", "RefreshPolicy.Mnemonic", "Refresh.Policy");
        refresh.setEnabled(false);
        refresh.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        addMenuItem(viewMenu, refresh);

        refreshStatus = createMenuItem("FinishISP", "FinishISP.Description", "FinishISP.Mnemonic", "Refresh.Status");
        refreshStatus.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        // Registered hidden; updateRefreshItems swaps it into the slot when the status view is
        // current.
        addMenuItem(viewMenu, refreshStatus, false);

        refreshAlerts = createMenuItem("RefreshAlerts", "RefreshAlerts.Description", "RefreshAlerts.Mnemonic", "Refresh.Alerts");
        refreshAlerts.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        addMenuItem(viewMenu, refreshAlerts, false);

        refreshReports = createMenuItem("RefreshReports", "RefreshReports.Description", "RefreshReports.Mnemonic", "Refresh.Reports");
        refreshReports.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        addMenuItem(viewMenu, refreshReports, false);

        // The status description key differs between admin and read-only sessions.
        FMenuItem refreshAll = createMenuItem("RefreshAll", adminMode ? "RefreshAll.Description.admin" : "RefreshAll.Description.ro", "RefreshAll.Mnemonic", "Refresh.All");
        refreshAll.setEnabled(false);
        // refreshAll is added visible right after the slot; because the slot always holds one
        // item, it keeps its place below the active refresh item.
        addMenuItem(viewMenu, refreshAll);

        // REFRESH MENUITEMS END

        // TOOLS MENU
        //
        toolsMenu = createMenu("Tools", "Tools.Mnemonic");
        addMenuItem(toolsMenu, createMenuItem("InstallationPackages", "InstallationPackages.Description", "InstallationPackages.Mnemonic", "Tools.InstPack"));
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {

            addMenuItem(toolsMenu, createMenuItem("ChangePassphrase", "ChangePassphrase.Description", "ChangePassphrase.Mnemonic", "Tools.ChangePassphrase"));

        }
        // Reporting, the separator and Preferences are the last entries; addCustomMenuItem relies
        // on the separator and Preferences being the final two components.
        addMenuItem(toolsMenu, createMenuItem("Reporting", "Reporting.Description", "Reporting.Mnemonic", "Tools.Reporting"));
        toolsMenu.addSeparator();
        addMenuItem(toolsMenu, createMenuItem("Preferences", "Preferences.Description", "Preferences.Mnemonic", "Tools.Preferences"));

        // HELP MENU
        //
        final FMenu helpMenu = createMenu("help","help.mnemonic");

        final FMenuItem contentsItem = createMenuItem("help.contents", "help.contents.description", "help.contents.mnemonic", "Help.Contents");
        contentsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        addMenuItem(helpMenu, contentsItem);

        // Sub-menu registered through addMenuItem like an item, since a menu is itself a menu
        // item.
        final FMenu webClubMenu = createMenu("help.webclub", "help.webclub.mnemonic");
        addMenuItem(webClubMenu, createMenuItem("help.webclub.pm", "help.webclub.pm.description", "help.webclub.pm.mnemonic", "Help.WebClub.PM"));
        addMenuItem(webClubMenu, createMenuItem("help.webclub.avcs", "help.webclub.avcs.description", "help.webclub.avcs.mnemonic", "Help.WebClub.AVCS"));
        addMenuItem(helpMenu, webClubMenu);

        addMenuItem(helpMenu, createMenuItem("help.contactinfo", "help.contactinfo.description", "help.contactinfo.mnemonic", "Help.ContactInfo"));

        addMenuItem(helpMenu, createMenuItem("help.about", "help.about.description", "help.about.mnemonic", "Help.About"));

        // Menus appear on the bar in this order; items are built first so each menu is complete
        // when attached.
        mainMenu.add(fileMenu);
        mainMenu.add(editMenu);
        mainMenu.add(viewMenu);
        mainMenu.add(toolsMenu);
        mainMenu.add(helpMenu);

    }

    /**
     * Each view change re-runs updateRefreshItems so the F5 item always matches the view being
     * shown.
     */
    private void initRefreshItemsSwitching() {

        fsa.getGUIManagerPrv().addViewChangeListener(
        new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateRefreshItems();
            }
        });

    }

    /**
     * Adds the item to the menu and registers it under its action command.
     */
    final void addMenuItem(FMenu menu, JMenuItem menuItem) {

        menu.add(menuItem);
        menuItems.put(menuItem.getActionCommand(), menuItem);

    }

    /**
     * With initiallyVisible false the item is only registered, so getMenuItem can find it while it
     * is in no menu.
     */
    final void addMenuItem(FMenu menu, JMenuItem menuItem, boolean initiallyVisible) {

        if (initiallyVisible) {

            menu.add(menuItem);

        }
        menuItems.put(menuItem.getActionCommand(), menuItem);

    }

    /**
     * Inserts an Action-based item into the Tools menu just above the final separator and
     * Preferences entry.
     */
    final void addCustomMenuItem(Action action) {

        final FMenuItem menuItem = createMenuItem(action);
        // getItemCount counts separators too; in admin mode the Tools menu has five entries, so
        // the offset is 3 and the item goes directly above the separator, after any custom items
        // added earlier.
        int offset = toolsMenu.getItemCount() - 2;
        toolsMenu.insert(menuItem, offset);
        String key = (String) menuItem.getActionCommand();
        // Registration is skipped for a null command, since the Hashtable would throw on a null
        // key.
        if ( key != null ) {

            menuItems.put(key, menuItem);

        }

    }

    /**
     * Removes the item from both the menu and the lookup table so getMenuItem no longer returns
     * it.
     */
    final void removeMenuItem(FMenu menu, FMenuItem menuItem) {

        menu.remove(menuItem);
        menuItems.remove(menuItem.getActionCommand());

    }

    /**
     * Returns null for an unknown command, and may return an item that is currently hidden.
     */
    final public JMenuItem getMenuItem(String actionCommand) {

        return (JMenuItem)menuItems.get(actionCommand);

    }

    /**
     * Recomputes which Edit commands are shown and enabled from focus and selection. Message
     * commands take the top of the Edit menu whenever the message panel or a message tab has
     * focus; otherwise, in admin mode, the domain clipboard commands take those slots.
     */
    final void update() {

        final boolean isReadOnlyMode = fsa.getSessionManagerPrv().isReadOnlyMode();
        final GUIManagerPrv guiManager = fsa.getGUIManagerPrv();

        final MessageView messageView = guiManager.getMessageView();
        final boolean messagePanelHasFocus = messageView.hasFocus();
        final boolean messageTabHasFocus = messageView.tabHasFocus();
        final boolean messagesSelected = messageView.getSelectedItemsCount() > 0;

        final PolicyDomainView domainView = guiManager.getPolicyDomainView();
        final boolean domainViewHasFocus = domainView.hasFocus();
        final int domainSelCount = domainView.getSelectionCount();
        final Domain currentDomain = fsa.getDomainManagerPrv().getCurrentDomain();
        // Counts as a host selection only when exactly one entry is selected and the current
        // domain is a host.
        final boolean hostSelected = domainSelCount == 1 ? currentDomain.isHost() : false;

        // With no current domain, paste is not blocked by a cut state.
        final boolean selDomainIsNotCut = currentDomain != null ? !currentDomain.isCut() : true;
        // Row 0 of the domain view is the root, which cut and delete must not act on.
        final boolean rootIsSel = domainView.getUIComponent().getSelectionModel().isRowSelected(0);

        final boolean showMsgEditCommands = (messagePanelHasFocus || messageTabHasFocus);

        if (showMsgEditCommands) {

            // msgCopy having a parent marks the cut and copy commands as already inserted, so they
            // are not added twice.
            if (msgCopy.getParent() == null) {

                // A parent on msgCopy means cut and copy are already in the menu, so they are not
                // inserted twice.
                editMenu.insert(msgCut, 0);
                editMenu.insert(msgCopy, 1);

            }
            // Both delete items are removed first so exactly one ends up at index 2, whichever of
            // them was there before.
            editMenu.remove(msgDeleteMessage);
            editMenu.remove(msgDeleteTab);
            if (messageTabHasFocus) {

                // With tab focus the tab-delete item is shown; otherwise the message-delete item
                // is.
                editMenu.insert(msgDeleteTab, 2);

            }
            else {

                editMenu.insert(msgDeleteMessage, 2);

            }

        }
        else {

            // Without message focus all four message items leave the menu; removing an item that
            // is not present does nothing.
            editMenu.remove(msgCut);
            editMenu.remove(msgCopy);
            editMenu.remove(msgDeleteMessage);
            editMenu.remove(msgDeleteTab);

        }
        // All four are first enabled or disabled together, then refined below when they are shown.
        msgCopy.setEnabled(showMsgEditCommands);
        msgCut.setEnabled(showMsgEditCommands);
        msgDeleteMessage.setEnabled(showMsgEditCommands);
        msgDeleteTab.setEnabled(showMsgEditCommands);
        if (isReadOnlyMode) {

            clipboardCommandsSeparator.setVisible(showMsgEditCommands);

        }

        if (showMsgEditCommands) {

            // Cut, copy and delete-message need panel focus and at least one selected message, for
            // example two selected messages with panel focus; delete-tab needs only tab focus.
            boolean enableMsgEditCommands = messagePanelHasFocus && messagesSelected;
            msgCopy.setEnabled(enableMsgEditCommands);
            msgCut.setEnabled(enableMsgEditCommands);
            msgDeleteMessage.setEnabled(enableMsgEditCommands);
            msgDeleteTab.setEnabled(messageTabHasFocus);

        }

        // Find needs exactly one selected entry that is not a host.
        getMenuItem("Edit.Find").setEnabled(domainSelCount == 1 && !hostSelected);

        getMenuItem("Edit.Properties").setEnabled(domainSelCount == 1);

        JMenuItem backMenuItem = guiManager.getMenuItem("Navigation.Back");
        backMenuItem.setEnabled(guiManager.isPreviousHistoryPointAvailable());

        JMenuItem forwardMenuItem = guiManager.getMenuItem("Navigation.Forward");
        forwardMenuItem.setEnabled(guiManager.isNextHistoryPointAvailable());

        // Parent Domain is enabled only when a current domain exists and has a parent.
        boolean parentDomainEnabled = (currentDomain != null && currentDomain.getParent() != null);
        guiManager.getMenuItem("Navigation.ParentDomain").setEnabled(parentDomainEnabled);

        // The domain items exist only in admin mode, so this whole block is skipped in read-only
        // sessions.
        if (!isReadOnlyMode) {

            if (showMsgEditCommands) {

                // While message commands are shown the domain clipboard items are taken out,
                // leaving the message items directly above the separator.
                editMenu.remove(domainCut);
                editMenu.remove(domainPaste);
                editMenu.remove(domainDelete);

            }
            else if (domainCut.getParent() == null) {

                // Reinserted at 0 to 2 only when domainCut has no parent, so they are never added
                // twice.
                editMenu.insert(domainCut, 0);
                editMenu.insert(domainPaste, 1);
                editMenu.insert(domainDelete, 2);

            }

            if (!showMsgEditCommands) {

                // Cut and delete need domain-view focus, a non-empty selection and the root row
                // unselected.
                boolean enableCutDelete = domainViewHasFocus && domainSelCount > 0 && !rootIsSel;
                domainCut.setEnabled(enableCutDelete);
                domainDelete.setEnabled(enableCutDelete);

                // Paste needs focus, a non-empty domain clipboard, one selected non-host entry and
                // a current domain not marked cut, for example one plain domain selected after
                // cutting another.
                domainPaste.setEnabled(domainViewHasFocus && !domainView.isClipboardEmpty() && domainSelCount == 1 && !hostSelected && selDomainIsNotCut);

            }

            // New Domain and New Host need one non-host selection, while Export Policy needs
            // exactly one selected host.
            boolean creationCommandsEnabled = domainSelCount == 1 && !hostSelected;
            getMenuItem("Edit.NewDomain").setEnabled(creationCommandsEnabled);
            getMenuItem("Edit.NewHost").setEnabled(creationCommandsEnabled);
            getMenuItem("File.ExportPolicy").setEnabled(domainSelCount == 1 && hostSelected);

        }

        // Items were inserted and removed above, so the Edit menu is revalidated to lay them out
        // again.
        editMenu.revalidate();

    }

    /**
     * Puts exactly one refresh item at refreshMenuItemPosition. The checks run status view, alert
     * view, report view and then the policy view as the fallback. Inserting an item already in the
     * menu moves it rather than adding a second copy, so repeated calls leave one item in the
     * slot.
     */
    final void updateRefreshItems() {

        GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
        StatusView statusView = guiManager.getStatusView();

        // The status view may be null, so it is checked before use; the alert and report views are
        // used without a null check.
        if (statusView != null && statusView.isCurrentView()) {

            viewMenu.remove(refresh);
            viewMenu.insert(refreshStatus, refreshMenuItemPosition);

            viewMenu.remove(refreshAlerts);

            viewMenu.remove(refreshReports);

        }
        else if (guiManager.getAlertView().isCurrentView()) {

            viewMenu.remove(refresh);

            viewMenu.remove(refreshStatus);

            viewMenu.insert(refreshAlerts, refreshMenuItemPosition);

            viewMenu.remove(refreshReports);

        }
        else if (guiManager.getAVReportView().isCurrentView()) {
            viewMenu.remove(refresh);

            viewMenu.remove(refreshStatus);

            viewMenu.remove(refreshAlerts);

            viewMenu.insert(refreshReports, refreshMenuItemPosition);

        }
        else {

            // Inserting refresh first pushes any other refresh item one place down, and the
            // removals below then take it out.
            viewMenu.insert(refresh, refreshMenuItemPosition);

            viewMenu.remove(refreshStatus);

            viewMenu.remove(refreshAlerts);

            viewMenu.remove(refreshReports);

        }

    }

    /**
     * The bar built in createMenus; the same instance is returned on every call.
     */
    public final JMenuBar getMenuBar() {

        return mainMenu;

    }

    public final Component getUIComponent() {

        return null;

    }

    public final JComponent getContainer() {

        return null;

    }

}
