/*
 * Shows the message manager's groups as tabs in a tabbed pane, each tab holding a scrollable list
 * whose model reads messages straight from the manager. The manager notifies this view through
 * actionPerformed with commands such as "ADD:group"; ADD and REMOVE are batched by a one-shot 300
 * ms timer, which then queues one MessageShower per group on the event queue to refresh an
 * existing list or build a new tab. Four structures are kept in step: groupNames, components,
 * lists and the checkbox items at the top of the tab context menu, whose menu index equals the
 * group's position in groupNames. Edit actions are wired once in initUi onto menu items owned by
 * the GUI manager, and both context menus re-fire their clicks on those same items. Cut, copy and
 * delete work on the selected tab's selected messages, and deletions are sent to the manager.
 */
package com.telteno.fspmc.ui.common.message;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FCheckBoxMenuItem;
import com.telteno.common.awt.FList;
import com.telteno.common.awt.FListCellRenderer;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registered with the message manager as its action listener, so every group change arrives as an
 * action command in actionPerformed.
 */
public final class MessageView implements ActionListener {

    private final FspmcApi fspmc;

    /* the UI elements */
    private FTabbedPane tabbedPane = null;

    /**
     * Guards initUi so listener wiring and context menu building run only once, however often
     * initUi is called.
     */
    private boolean isPermanentInited = false;

    /**
     * Popup for a message list, holding cut, copy and delete items that mirror the main MsgEdit
     * menu items.
     */
    private final FPopupMenu listContextMenu = new FPopupMenu();

    /**
     * Popup for the tab strip: one checkbox per group at the top, in groupNames order, then a
     * separator and the delete-tab item.
     */
    private final FPopupMenu tabContextMenu = new FPopupMenu();

    /**
     * Each context item carries the action command of the matching main menu item, which
     * contextMenuListener uses to find and fire that item.
     */
    private final FMenuItem contextCut = new FMenuItem(ResourceUtils.getResourceString("Cut"), Style.getCommonMenuIcon("cut"), "MsgEdit.Cut");
    private final FMenuItem contextCopy = new FMenuItem(ResourceUtils.getResourceString("Copy"), "MsgEdit.Copy");
    private final FMenuItem contextDelete = new FMenuItem(ResourceUtils.getResourceString("Delete"), Style.getCommonMenuIcon("delete"), "MsgEdit.DeleteMsg");

    /* the list model data sources */
    private final Hashtable<String, FScrollPane> components;
    /**
     * Keyed by group name; a group present in components also has a list here and a name in
     * groupNames, and all three are added and removed together.
     */
    private final Hashtable<String, FList> lists;
    /**
     * Order of known groups, including hidden ones; a group's index here is the index of its
     * checkbox in tabContextMenu and drives tab insertion order in setVisible.
     */
    private final List<String> groupNames;
    /**
     * Collects group names from manager events and shows them in a batch after a short delay.
     */
    private final PostponeInvoker postInvoker = new PostponeInvoker();


    /**
     * Creates the message view and schedules display of the existing message groups.
     *
     * @param fspmc the application API
     */
    public MessageView(final FspmcApi fspmc) {
        this.fspmc = fspmc;

        groupNames = new ArrayList<String>();
        components = new Hashtable<String, FScrollPane>();
        lists = new Hashtable<String, FList>();

        // Runs first so tabbedPane exists before any MessageShower can add a tab to it.
        createUi();

        // Groups already held by the manager are scheduled like fresh ADD events, so their tabs
        // appear once the timer fires.
        Enumeration e = fspmc.getMessageManagerPrv().getGroupsNames();
        while (e.hasMoreElements()) {
            String groupName = (String) e.nextElement();
            postInvoker.invokeLaterFor(groupName);
        }
        // Registered last, after the existing groups are queued, so later changes arrive through
        // actionPerformed.
        fspmc.getMessageManagerPrv().addActionListener(this);
    }


    public void initUi() {
        if (!isPermanentInited) {

            addMenuListeners();
            addListContextMenu();
            addTabContextMenu();

            isPermanentInited = true;
        }
        // Runs on every call, not just the first, so the View.Message item follows whether the
        // manager currently holds any messages.
        fspmc.getGUIManager().getMenuItem("View.Message").setEnabled(fspmc.getMessageManagerPrv().hasAnyMessages());
    }

    private void createUi() {
        tabbedPane = new FTabbedPane(1, false, false);

        // Adds a tab for each known group that the manager reports as visible; hidden groups keep
        // their entries but get no tab.
        for (Object groupName : groupNames) {
            String cTitle = (String) groupName;
            FScrollPane cComp = components.get(cTitle);
            if (fspmc.getMessageManagerPrv().isVisible(cTitle)) {
                addTab(cTitle, cComp);
            }
        }

        // The focus listener refreshes action states when the pane gains or loses focus; the mouse
        // listener opens the tab menu and closes tabs on middle click.
        getContainer().addFocusListener(focusListener);
        getContainer().addMouseListener(tabContextMenuMouseListener);

    }

    /**
     * Attaches the real edit behaviour to the GUI manager's menu items; the context menus only
     * forward to these items, so this must run before their clicks have any effect.
     */
    private void addMenuListeners() {
        Action cutAction = new AbstractAction() {

            public void actionPerformed(final ActionEvent evt) {
                // getSelectedItems is null when no tab is selected or the tab has no list, so
                // there is nothing to cut.
                if (getSelectedItems() == null) {
                    return;
                }
                cut();
            }
        };
        FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
        guiManager.getMenuItem("MsgEdit.Cut").addActionListener(cutAction);
        guiManager.getMenuItem("MsgEdit.DeleteMsg").addActionListener(delMessageListener);
        guiManager.getMenuItem("MsgEdit.DeleteTab").addActionListener(delTabListener);
        guiManager.getMenuItem("MsgEdit.Copy").addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (getSelectedItems() == null) {
                    return;
                }
                copy();
            }
        });
    }

    /**
     * Each context item's click goes through contextMenuListener rather than doing the work
     * itself.
     */
    private void addListContextMenu() {
        contextCut.addActionListener(contextMenuListener);
        contextCopy.addActionListener(contextMenuListener);
        contextDelete.addActionListener(contextMenuListener);

        listContextMenu.add(contextCut);
        listContextMenu.add(contextCopy);
        listContextMenu.add(contextDelete);
    }

    private void addTabContextMenu() {
        final FMenuItem contextDeleteTab = new FMenuItem(ResourceUtils.getResourceString("deleteTabMenu"), Style.getCommonIcon("delete", 16), "MsgEdit.DeleteTab");
        contextDeleteTab.addActionListener(contextMenuListener);
        // Appended after any group checkboxes already present, and later checkboxes are inserted
        // by index above it, so the separator and delete-tab item always stay at the bottom.
        tabContextMenu.addSeparator();
        tabContextMenu.add(contextDeleteTab);
    }

    /**
     * Deletes only when at least one message is selected in the current tab.
     */
    private final ActionListener delMessageListener = new ActionListener() {

        public void actionPerformed(ActionEvent evt) {
            int selCount = getSelectedItemsCount();
            if (selCount > 0) {
                delete();
            }
        }
    };

    /**
     * Asks the manager to delete the selected tab's group; this view removes nothing directly
     * here.
     */
    private final ActionListener delTabListener = new ActionListener() {

        public void actionPerformed(ActionEvent evt) {
            fspmc.getMessageManagerPrv().deleteTab(getSelectedTabName());
        }
    };

    final FocusListener focusListener = new FocusAdapter() {

        public final void focusGained(FocusEvent event) {
            // Temporary focus changes, such as focus moving into a popup, are ignored so action
            // states are refreshed only on lasting focus moves.
            if (!event.isTemporary()) {
                fspmc.getFspmcGUIManager().updateActionStates();
            }
        }

        public final void focusLost(FocusEvent event) {
            if (!event.isTemporary()) {
                fspmc.getFspmcGUIManager().updateActionStates();
            }
        }
    };

    /**
     * Looks up the main menu item sharing the clicked item's action command and fires a new event
     * on it with the same command and modifiers, so the main item's listeners, wired in
     * addMenuListeners, do the work.
     */
    final ActionListener contextMenuListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            //get the menu item that was performed
            FMenuItem item = (FMenuItem) fspmc.getGUIManager().getMenuItem(e.getActionCommand());
            //delegate the action event
            ActionEvent ae = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, e.getActionCommand(), e.getModifiers());
            item.fireActionPerformed(ae);
        }
    };
    /**
     * The checkbox text is the group name; its new check state is passed to the manager as the
     * group's visibility.
     */
    final ActionListener tabContextMenuListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            FCheckBoxMenuItem source = (FCheckBoxMenuItem) e.getSource();
            fspmc.getMessageManagerPrv().setVisible(source.getText(), source.getState());
        }
    };
    /**
     * Attached both to the tabbed pane and to each tab through addTab and insertTabAt.
     */
    final MouseListener tabContextMenuMouseListener = new MouseAdapter() {

        // The popup trigger is tested on both press and release because platforms differ in which
        // of the two reports it.
        public final void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger() && tabButtonsContain(e.getX(), e.getY())) {
                getContainer().requestFocus();
                showContextMenu(e.getX(), e.getY());
            }
        }

        public final void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger() && tabButtonsContain(e.getX(), e.getY())) {
                getContainer().requestFocus();
                showContextMenu(e.getX(), e.getY());
            }
        }

        // A middle click on a tab asks the manager to delete that tab's group; a click outside any
        // tab gives index -1 and is ignored.
        public void mouseClicked(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON2) {
                int tabIndex = tabbedPane.getTabIndexContaining(e.getX(), e.getY());
                if (tabIndex != -1) {
                    fspmc.getMessageManagerPrv().deleteTab(tabbedPane.getTitleAt(tabIndex));
                }
            }
        }

        /**
         * First, it updates the actions server by fspmc gui manager,
         * then it activates/deactivates the appropriate menu items
         * and eventually displays the menu.
         */
        private void showContextMenu(int x, int y) {
            //update the actions server
            fspmc.getFspmcGUIManager().updateActionStates();

            //enable or disable the menu items
            contextDelete.setEnabled(fspmc.getGUIManager().getMenuItem("MsgEdit.DeleteMsg").isEnabled());
            // Packed before its preferred size is read below, so the size reflects the current set
            // of checkboxes.
            tabContextMenu.pack();

            //check the bounds
            JComponent container = getContainer();
            // The menu is clamped in two passes: first to the screen, then to the main window,
            // with the window pass applied last so it wins when both apply.
            Point loc = container.getLocationOnScreen();
            Dimension menuSize = tabContextMenu.getPreferredSize();
            Dimension scr = container.getToolkit().getScreenSize();

            //point must be inside of the screen bounds
            if (loc.x + x + menuSize.width > scr.width) {
                // Example: screen width 1920, container at x 100, click at x 1750, menu width 150;
                // 100 + 1750 + 150 = 2000 exceeds 1920, so x becomes 1920 - 150 - 100 = 1670 and
                // the menu's right edge meets the screen edge.
                x = scr.width - menuSize.width - loc.x;
            }

            if (loc.y + y + menuSize.height > scr.height) {
                y = scr.height - menuSize.height - loc.y;
            }

            //width and height also mustn't extend the main window
            Rectangle mf = fspmc.getGUIManager().getMainWindow().getBounds();

            // Same test against the main window's right edge, using the window bounds in screen
            // coordinates.
            if (loc.x + x + menuSize.width > mf.x + mf.width) {
                x = mf.x + mf.width - menuSize.width - loc.x;
            }

            if (loc.y + y + menuSize.height > mf.y + mf.height) {
                y = mf.y + mf.height - menuSize.height - loc.y;
            }

            // Coordinates are relative to the container, which is why loc was subtracted in each
            // clamp.
            tabContextMenu.show(container, x, y);
        }
    };
    /**
     * Attached to each message list when its tab is created in MessageShower.
     */
    final MouseListener listContextMenuMouseListener = new MouseAdapter() {

        // Uses the list of the selected tab, not the event source, as the component the menu is
        // positioned against.
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                String groupName = getSelectedTabName();
                if (groupName != null) {
                    JList jlist = lists.get(groupName);
                    showContextMenu(jlist, e.getX(), e.getY());
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                String groupName = getSelectedTabName();
                if (groupName != null) {
                    JList jlist = lists.get(groupName);
                    showContextMenu(jlist, e.getX(), e.getY());
                }
            }
        }

        // Follows the same steps as the tab menu: refresh action states, copy the main items'
        // enabled flags onto the context items, then clamp the position to the screen and the main
        // window.
        private void showContextMenu(Component component, int x, int y) {
            //update the actions server
            FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
            // Refreshed first so the enabled flags read on the next lines reflect the current
            // selection and focus.
            guiManager.updateActionStates();

            //enable or disable the menu items
            contextCut.setEnabled(guiManager.getMenuItem("MsgEdit.Cut").isEnabled());
            contextCopy.setEnabled(guiManager.getMenuItem("MsgEdit.Copy").isEnabled());
            contextDelete.setEnabled(guiManager.getMenuItem("MsgEdit.DeleteMsg").isEnabled());
            listContextMenu.pack();

            //check the bounds
            Point loc = component.getLocationOnScreen();
            Dimension menuSize = listContextMenu.getPreferredSize();
            Dimension scr = component.getToolkit().getScreenSize();

            //point must be inside of the screen bounds
            if (loc.x + x + menuSize.width > scr.width) {
                // Example: screen width 1280, list at x 200, click at x 1000, menu width 120; 200
                // + 1000 + 120 = 1320 exceeds 1280, so x becomes 1280 - 120 - 200 = 960.
                x = scr.width - menuSize.width - loc.x;
            }

            if (loc.y + y + menuSize.height > scr.height) {
                y = scr.height - menuSize.height - loc.y;
            }

            //width and height also mustn't extend the main window
            Rectangle mf = guiManager.getMainWindow().getBounds();

            if (loc.x + x + menuSize.width > mf.x + mf.width) {
                x = mf.x + mf.width - menuSize.width - loc.x;
            }

            if (loc.y + y + menuSize.height > mf.y + mf.height) {
                y = mf.y + mf.height - menuSize.height - loc.y;
            }

            listContextMenu.show(component, x, y);
        }
    };
    /**
     * Selection changes refresh action states so Cut, Copy and Delete become enabled only while
     * messages are selected.
     */
    final ListSelectionListener listSelectionListener = new ListSelectionListener() {

        public void valueChanged(ListSelectionEvent e) {
            fspmc.getFspmcGUIManager().updateActionStates();
        }
    };

    /**
     * Gets a boolean value for focus ownership.
     *
     * @return <CODE>true</CODE> if the message list of the selected tab is the permanent focus owner,
     * <CODE>false</CODE> in other case
     */
    public boolean hasFocus() {
        String groupName = getSelectedTabName();
        if (groupName != null) {
            // Uses the permanent focus owner, so a temporary focus holder such as an open popup
            // does not change the answer.
            return KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == lists.get(groupName);
        }
        return false;
    }

    /**
     * Gets a container of message view.
     *
     * @return container.
     */
    public JComponent getContainer() {
        return tabbedPane;
    }

    /**
     * Gets values that are selected in message view list now.
     *
     * @return array of selected values, or null if no tab is selected or it has no list
     */
    public Object[] getSelectedItems() {
        // The selected tab's title is the group name, which is the key into lists.
        String groupName = getSelectedTabName();
        if (groupName != null) {
            FList list = lists.get(groupName);
            if (list != null) {
                return list.getSelectedValues();
            }
            return null;
        }
        return null;
    }

    /**
     * Gets a number of selected items in the message list of the selected tab.
     *
     * @return a positive number of selected items in the list, or 0 if nothing selected.
     */
    public int getSelectedItemsCount() {
        // Returns 0 when no tab is selected or when getSelectedItems returns null.
        String groupName = getSelectedTabName();
        if (groupName != null) {
            return getSelectedItems() == null ? 0 : getSelectedItems().length;
        }
        return 0;
    }

// Interface: ActionListener
    /**
     * Main control method for message view.
     * <p/>
     * ADD/REMOVE - calls postInvoker.invokeLaterFor(groupname)
     * CLEAR      - clears this group
     * SETVISIBLE - sets visible/invisible this group
     * CLEARALL   - clears all messages
     *
     * @param e a message to process
     */
    public void actionPerformed(final ActionEvent e) {
        // Commands are either CLEARALL or "HEAD:group"; any other command is ignored.
        String ac = e.getActionCommand();
        if (ac.equals("CLEARALL")) {
            clearAllMessages();
            return;
        } else {
            // Splits at the first colon: "ADD:Errors" gives head "ADD" and tail "Errors", while
            // "CLEAR:a:b" gives tail "a:b".
            int index = ac.indexOf(":");
            if (index != -1) {
                String head = ac.substring(0, ac.indexOf(":"));
                String tail = ac.substring(index + 1, ac.length());

                // ADD and REMOVE are not applied at once but queued, so a burst of events for one
                // group leads to a single refresh.
                if (head.equals("ADD") || head.equals("REMOVE")) {
                    postInvoker.invokeLaterFor(tail);
                } else {
                    if (head.equals("CLEAR")) {
                        clearGroup(tail);
                    } else {
                        if (head.equals("SETVISIBLE")) {
                            setVisible(tail);
                        }
                    }
                }
            }
        }
    }

// business methods
    /**
     * Clears a group of messages.
     *
     * @param groupName - group name
     */
    private void clearGroup(String groupName) {
        // A name with no scroll pane here is unknown to the view and is ignored.
        Component component = components.get(groupName);
        if (component != null) {
            // When the last tab goes the whole view is hidden, and View.Message is disabled too
            // when the manager holds no messages at all.
            if (getTabCount() == 1) {
                //we are deleting last tab - hide message view
                FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
                guiManager.setMessageViewVisible(false);
                if (!fspmc.getMessageManagerPrv().hasAnyMessages()) {
                    guiManager.getMenuItem("View.Message").setEnabled(false);
                }
            }
            // Must run before groupNames.remove, because the checkbox is found by the group's
            // index in groupNames.
            removeTabContextMenuItem(groupName);
            // A hidden group has no tab to remove.
            if (getTabIndex(groupName) != -1) {
                removeTab(groupName);
            }
            // Removing the group from all three structures keeps them in step with the checkbox
            // items in tabContextMenu.
            groupNames.remove(groupName);
            components.remove(groupName);
            lists.remove(groupName);
            updateTabContextMenu();
        }
    }

    /**
     * Clears all the messages from message view.
     */
    private void clearAllMessages() {
        // Hides the view and disables View.Message unconditionally, since every group is dropped.
        FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
        guiManager.setMessageViewVisible(false);
        guiManager.getMenuItem("View.Message").setEnabled(false);
        removeAllTabs();
        // Always removes index 0 from both the menu and groupNames, so the checkbox index and list
        // index stay aligned while the list shrinks.
        while (!groupNames.isEmpty()) {
            removeTabContextMenuItem(groupNames.get(0));
            groupNames.remove(0);
        }
        components.clear();
        lists.clear();
    }

    /**
     * Shows or hides the tab of a group according to its visibility in the message manager.
     *
     * @param groupName group name
     */
    private void setVisible(String groupName) {
        // Unknown groups are skipped, but the tab menu's enabled state is still refreshed below.
        if (components.get(groupName) != null) {

            // The checkbox is synced with the manager's state so a change made elsewhere is shown
            // in the menu.
            boolean visible = fspmc.getMessageManagerPrv().isVisible(groupName);
            ((FCheckBoxMenuItem) tabContextMenu.getComponent(groupNames.indexOf(groupName))).setSelected(visible);
            if (!visible) {
                removeTab(groupName);
            } else {
                // The tab position is the number of visible groups before this one in groupNames.
                // Example: groupNames [A, B, C] with A hidden and B visible; showing C gives last
                // 2, index 1, so C's tab goes right after B's.
                int last = groupNames.indexOf(groupName);
                int index = 0;
                for (int i = 0; i < last; i++) {
                    if (fspmc.getMessageManagerPrv().isVisible(groupNames.get(i))) {
                        index++;
                    }
                }
                insertTabAt(groupName, components.get(groupName), index);
                setSelectedIndex(index);
            }

        }
        updateTabContextMenu();
    }

// invoke later related classes.
    private class PostponeInvoker extends Timer {

        /**
         * Group names waiting for the timer; a set, so repeated events for one group within a
         * batch lead to one MessageShower.
         */
        private final Set<String> postponedQueues;

        PostponeInvoker() {
            // A 300 ms delay with no listener yet; the listener that drains the queue is added
            // just below.
            super(300, null);
            postponedQueues = new HashSet<String>();
            addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    showPostponedQueues();
                }
            });
            // One-shot: each firing drains the queue, and the next invokeLaterFor starts it again.
            setRepeats(false);
        }

        /**
         * Invoke model update task for given group name.
         *
         * @param groupName group name
         */
        final void invokeLaterFor(String groupName) {
            // Synchronized because additions can race with showPostponedQueues clearing the set.
            synchronized (postponedQueues) {
                postponedQueues.add(groupName);
            }
            start();
        }

        /**
         * Enables the message view menu item and schedules the update of every postponed group.
         */
        private void showPostponedQueues() {
            // Runs when the timer fires and holds the lock for the whole drain, so names added
            // meanwhile wait for the next batch.
            synchronized (postponedQueues) {
                if (postponedQueues.size() > 0) {
                    /*
                     * enables the Message View menu item and, if the "on new messages" option is selected,
                     * shows the message view
                     */
                    FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
                    if (guiManager != null && guiManager.getMenuView() != null) {

                        JCheckBoxMenuItem viewMessageMenuItem = (JCheckBoxMenuItem) guiManager.getMenuItem("View.Message");
                        // Touches the menu only if View.Message is unchecked or disabled; the view
                        // is opened automatically only when View.OnNewMessages is selected.
                        if (!viewMessageMenuItem.isSelected() || !viewMessageMenuItem.isEnabled()) {
                            //set menu item enabled
                            viewMessageMenuItem.setEnabled(true);
                            if (guiManager.getMenuItem("View.OnNewMessages").isSelected()) {
                                guiManager.setMessageViewVisible(true);
                            }
                        }

                    }
                }
                // Each group gets its own MessageShower queued on the event queue, so tab and list
                // changes happen after this method returns.
                for (Object postponedQueue : postponedQueues) {
                    String postponedGroup = (String) postponedQueue;
                    EventQueueUtilities.invokeLater(new MessageShower(postponedGroup));
                }
                // Cleared while still holding the lock, after every name has been queued.
                postponedQueues.clear();
            }
        }
    }

    /**
     * Applies one queued group change: refreshes the list of a known group, or builds a tab for a
     * new non-empty group.
     */
    private class MessageShower implements Runnable {

        private final String groupName;

        MessageShower(String groupName) {
            this.groupName = groupName;
        }

        public void run() {
            FList list;

            // A known group already has a list whose model reads from the manager, so only a
            // change notification is needed.
            if (components.get(groupName) != null) {
                list = lists.get(groupName);
                ((MessageViewListModel) list.getModel()).fireDataChanged();

                // Selects the last message, the newest if the manager appends; an empty group
                // gives size 0 and index -1.
                list.setSelectedIndex(list.getModel().getSize() - 1);
            } else {

                // A new group is only shown once it has messages; an empty one is dropped from
                // this batch.
                if (fspmc.getMessageManagerPrv().getGroupSize(groupName) != 0) {

                    final MessageViewListModel listModel = new MessageViewListModel(groupName);
                    list = new FList(listModel);
                    FScrollPane scrollPane = new FScrollPane(list);

                    // empty margins around the list, no viewport border
                    scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 11, 0, 0));
                    scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

                    // addTabContextMenuItem must come before groupNames is extended, as it places
                    // the item at the group's index in groupNames.
                    addTab(groupName, scrollPane);
                    addTabContextMenuItem(groupName);
                    list.setCellRenderer(FListCellRenderer.getSharedInstance());
                    list.addFocusListener(focusListener);
                    list.addMouseListener(listContextMenuMouseListener);
                    // A new list starts with its first message selected; the selection listener is
                    // added afterwards, so this initial selection does not refresh action states.
                    list.setSelectedIndex(0);
                    list.addListSelectionListener(listSelectionListener);

                    lists.put(groupName, list);
                    components.put(groupName, scrollPane);
                    groupNames.add(groupName);

                    updateTabContextMenu();
                }

            }
            // Brings the group's tab to the front only when the manager reports the group as
            // visible.
            if (fspmc.getMessageManagerPrv().isVisible(groupName)) {
                setSelectedIndex(getTabIndex(groupName));
            }

        }
    }

    /**
     * Holds no messages of its own; size and elements come from the manager on each call, keyed by
     * the group name.
     */
    final class MessageViewListModel extends AbstractListModel {

        private final String groupName;

        MessageViewListModel(String groupName) {
            this.groupName = groupName;
        }

        public Object getElementAt(int index) {
            return fspmc.getMessageManagerPrv().getMessageAt(groupName, index);
        }

        public int getSize() {
            return fspmc.getMessageManagerPrv().getGroupSize(groupName);
        }

        public void fireDataChanged() {
            // Fires a contents change with -1 bounds rather than a specific range, so any
            // listening list re-reads from the manager.
            fireContentsChanged(this, -1, -1);
        }
    }

    /* HELPER METHODS */
    private void copy() {
        Object[] obj = getSelectedItems();
        if (obj != null) {
            // Example: selected messages whose strings are "a" and "b" give "a\nb\n", each
            // followed by a newline.
            StringBuilder clipStr = new StringBuilder();
            for (Object anObj : obj) {
                clipStr.append(anObj).append('\n');
            }
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Clipboard clip = toolkit.getSystemClipboard();
            // The null owner means no callback is made when another program later replaces the
            // clipboard contents.
            clip.setContents(new StringSelection(clipStr.toString()), null);
        }
    }

    /**
     * Copies before deleting, so the selection still exists when copy reads it.
     */
    private void cut() {
        copy();
        delete();
    }

    /**
     * Removes each selected message through the manager; the list and its model are not changed
     * here.
     */
    private void delete() {
        Object[] objs = getSelectedItems();
        if (objs != null) {
            String groupName = getSelectedTabName();
            for (Object obj : objs) {
                fspmc.getMessageManagerPrv().removeMessage(groupName, obj);
            }
        }
    }

    /**
     * Created checked, since a new group's tab is shown when it is added.
     */
    private void addTabContextMenuItem(String groupName) {
        FCheckBoxMenuItem menuItem = new FCheckBoxMenuItem(groupName, true);
        menuItem.setActionCommand(groupName);
        menuItem.addActionListener(tabContextMenuListener);
        // The item goes at the group's index in groupNames, which hidden groups keep apart from the
        // tab count. The separator and the delete-tab item added in addTabContextMenu stay below.
        tabContextMenu.add(menuItem, groupNames.size());
        tabContextMenu.validate();
    }

    /**
     * Takes the index from groupNames, so the group must still be listed there when this is
     * called.
     */
    private void removeTabContextMenuItem(String groupName) {
        int index = groupNames.indexOf(groupName);
        FCheckBoxMenuItem menuItem = (FCheckBoxMenuItem) tabContextMenu.getComponent(index);
        menuItem.removeActionListener(tabContextMenuListener);
        // Removes by index, after its listener is detached.
        tabContextMenu.remove(index);
        tabContextMenu.validate();
    }

    /**
     * Keeps at least one tab visible: when exactly one group is visible its checkbox is disabled
     * so it cannot be unchecked.
     */
    private void updateTabContextMenu() {
        if (fspmc.getMessageManagerPrv().getVisibleCount() == 1) {
            for (int i = 0; i < groupNames.size(); i++) {

                if (fspmc.getMessageManagerPrv().isVisible(groupNames.get(i))) {
                    // Example: groups [A, B, C] with only B visible; B is the first visible group
                    // at i 1, so checkbox 1 is disabled.
                    tabContextMenu.getComponent(i).setEnabled(false);
                    break;
                }
            }
        } else {
            // With more or fewer than one visible group, every menu component, including the
            // separator and delete-tab item, is enabled again.
            for (int i = 0; i < tabContextMenu.getComponentCount(); i++) {
                if (!tabContextMenu.getComponent(i).isEnabled()) {
                    tabContextMenu.getComponent(i).setEnabled(true);
                }
            }
        }
    }

    // tab pane methods
    private void addTab(String title, JComponent component) {
        tabbedPane.addTab(title, component);
        // The new tab is always the last, so its index is the tab count minus one.
        tabbedPane.addTabMouseListener(tabbedPane.getTabCount() - 1, tabContextMenuMouseListener);
    }

    private int getTabCount() {
        return tabbedPane.getTabCount();
    }

    private String getSelectedTabName() {
        return tabbedPane.getSelectedTabName();
    }

    private int getTabIndex(String title) {
        return tabbedPane.indexOfTab(title);
    }

    public boolean tabHasFocus() {
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // True when the pane itself holds permanent focus, or when a button inside it does.
        return tabbedPane == focusOwner || (tabbedPane.isAncestorOf(focusOwner) && focusOwner instanceof AbstractButton);
    }

    private void insertTabAt(String title, JComponent component, int index) {
        // The mouse listener is attached to the tab at the same index it was inserted at.
        tabbedPane.insertTabAt(title, component, index);
        tabbedPane.addTabMouseListener(index, tabContextMenuMouseListener);
    }

    private boolean tabButtonsContain(int x, int y) {
        return tabbedPane.tabButtonsContain(x, y);
    }

    /**
     * Finds the tab by title; callers check the tab exists first or rely on the group having a
     * tab.
     */
    private void removeTab(String title) {
        tabbedPane.removeTabAt(tabbedPane.indexOfTab(title));
    }

    /**
     * Removes every tab; the maps, group names and checkbox items are cleared separately by the
     * caller.
     */
    private void removeAllTabs() {
        tabbedPane.removeAll();
    }

    /**
     * Used after inserting or showing a tab to bring it to the front.
     */
    private void setSelectedIndex(int index) {
        tabbedPane.setSelectedIndex(index);
    }
}
