/*
 * Displays messages held by the message manager as tabs, one scrollable list per group, and wires
 * the main menu, a list context menu and a tab context menu to cut, copy, delete and per-group
 * visibility. The manager sends commands to actionPerformed: ADD and REMOVE are batched by a
 * one-shot 300 ms timer, which posts a MessageShower per group to the event queue to create or
 * refresh that group's tab. CLEAR, CLEARALL and SETVISIBLE are handled at once. groupsNames, the
 * components and lists tables, and the leading check items of tabContextMenu share one group order
 * and must change together. createUI picks an FToggleTabbedPane or an FTabbedPane by layout mode,
 * and every tab operation goes through private helpers that branch on currentUIMode.
 */
package com.telteno.fsa.message;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.ui.ActionCommands;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fsa.ui.av.AVLF;
import com.telteno.fsa.ui.av.FToggleTabbedPane;
import com.telteno.fsa.ui.av.FancyBorder;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FCheckBoxMenuItem;
import com.telteno.shaded.common.awt.FList;
import com.telteno.shaded.common.awt.FMenuItem;
import com.telteno.shaded.common.awt.FPopupMenu;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTabbedPane;
import com.telteno.shaded.common.awt.IconListCellRenderer;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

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
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The GUI part of the messaging functionality used to show 
 * one tab for each group of messages received from a queue.
 * 
 * @see MessageManager
 * 
 */
public final class MessageView implements ActionListener, ActionCommands {

    /**
     * Value of the fsa.ui.layoutMode property that selects the toggle pane; any other value
     * selects FTabbedPane.
     */
    private static final int AV_MODE = 2;

    private final FsaPrivateApi fsa;
    private final GUIManagerPrv guiManager;
    /**
     * After createUI only the pane matching currentUIMode is non-null, and getContainer returns
     * that one.
     */
    private FTabbedPane jTabbedPane = null;
    private FToggleTabbedPane fTogglePane = null;
    /**
     * Starts at -1, so the first createUI call builds a pane for any mode other than -1.
     */
    private int currentUIMode = -1;
    /**
     * Guards initUI so menu listeners and context menu items are added once, however often initUI
     * runs.
     */
    private boolean isPermanentInited = false;

    /**
     * The list menu holds cut, copy and delete. The tab menu holds one check item per group in
     * groupsNames order, followed by a separator and a delete-tab item.
     */
    private final FPopupMenu listContextMenu = new FPopupMenu();
    private final FPopupMenu tabContextMenu = new FPopupMenu();

    /**
     * The second argument is the action command. contextMenuListener uses it to look up the main
     * menu item of the same name and fire it, so context and main menus share one handler.
     */
    private final FMenuItem contextCut = new FMenuItem(Resources.get("Cut"),
            "MsgEdit.Cut");
    private final FMenuItem contextCopy = new FMenuItem(Resources.get("Copy"),
            "MsgEdit.Copy");
    private final FMenuItem contextDelete = new FMenuItem(Resources
            .get("Delete"), "MsgEdit.DeleteMsg");

    /**
     * components maps a group name to its FScrollPane and lists maps it to its FList. groupsNames
     * keeps creation order, and an index in it is also the index of that group's check item in
     * tabContextMenu.
     */
    private Hashtable components = null;
    private Hashtable lists = null;
    private FArrayList groupsNames = null;
    private PostponeInvoker postInvoker = new PostponeInvoker();    
    /**
     * Built in addMenuListeners and also bound to "cut" in each new list's action map, so the
     * keyboard cut in a list runs the same code as the menu.
     */
    private Action cutAction;

    /**
     * Holds no data of its own: every size and element request reads the message manager by group
     * name, so the list shows whatever the manager holds when it repaints.
     */
    final class MessageViewListModel extends AbstractListModel {

        private String groupName;

        MessageViewListModel(String groupName) {
            this.groupName = groupName;

        }

        public Object getElementAt(int index) {
            return fsa.getMessageManagerPrv().getMessageAt(groupName, index);
        }

        public int getSize() {
            return fsa.getMessageManagerPrv().getGroupSize(groupName);
        }

        /**
         * The -1 range names no interval; it tells listeners the contents may have changed
         * anywhere, since the model cannot tell which rows changed.
         */
        public void fireDataChanged() {
            fireContentsChanged(this, -1, -1);
        }

    };

    /** Delays updates by 300 ms and then shows the collected groups
     * through {@link MessageShower } 
     */
    private class PostponeInvoker extends Timer {
        /** a set, so that each group is updated only once */
        private final HashSet postponedQueues = new HashSet();

        /**
         * Fires once, 300 ms after start. Swing timers fire on the event dispatch thread.
         */
        public PostponeInvoker() {
            super(300, null);

            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showPostponedQueues();
                }
            });
            // One-shot, so a batch is shown once and the timer waits for the next invokeLaterFor.
            setRepeats(false);
        }

        /**
         * post set uses HashSet before updating the UI
         * to avoid duplication of updates for one group of messages
         * @param groupName the name of the message group to update
         */
        final void invokeLaterFor(String groupName) {

            // The set is locked because this call and the drain in showPostponedQueues can run on
            // different threads. Adding an already pending group changes nothing, so it is
            // refreshed once per batch.
            synchronized (postponedQueues) {
                postponedQueues.add(groupName);
            }
            // start has no effect while the timer is already running, so groups queued during the
            // wait join the batch that fires 300 ms after its first request.
            start();
        }

        private void showPostponedQueues() {
            synchronized (postponedQueues) {

                // Any pending group, including one queued by a REMOVE command, makes sure
                // View.Message is enabled. The message view is opened only when View.OnNewMessages
                // is selected.
                if (postponedQueues.size() > 0) {
                    if ((guiManager != null) && (guiManager.getMenuView() != null))                    {
                        JCheckBoxMenuItem viewMessageMenuItem = (JCheckBoxMenuItem) guiManager
                                .getMenuItem("View.Message");
                        if (!viewMessageMenuItem.isSelected()
                                || (!viewMessageMenuItem.isEnabled())) {

                            // if message menu item is disabled - enable it
                            viewMessageMenuItem.setEnabled(true);
                            // and show if necessary view
                            if (guiManager.getMenuItem(
                                    "View.OnNewMessages")
                                    .isSelected()) {
                                guiManager.setMessageViewVisible(true);
                            }
                        }
                    }
                }

                // show all messages
                Iterator i = postponedQueues.iterator();
                // Each group gets its own MessageShower posted to the event queue rather than
                // being handled inside the timer callback.
                while (i.hasNext()) {
                    EventQueueUtilities.invokeLater(new MessageShower(
                            (String) i.next()));
                }
                // Cleared while still locked, so a group added after this point starts a new batch
                // instead of being lost.
                postponedQueues.clear();
            }
        }

    };

    /** Any presentation should be done in GUI thread */
    private class MessageShower implements Runnable {
        private String groupName;

        public MessageShower(String groupName) {
            this.groupName = groupName;
        }

        /**
         * If the group already has a tab, the model is refreshed and the newest row is selected.
         * Otherwise a tab is built, but only when the group has messages; an empty group without a
         * tab gets no tab.
         */
        public void run() {
            if (components.get(groupName) != null) {
                FList list = (FList) lists.get(groupName);
                (((MessageViewListModel) list.getModel())).fireDataChanged();
                // Selects the last row: with 5 messages index 4 is selected; if the group is now
                // empty the index is -1.
                list.setSelectedIndex(list.getModel().getSize() - 1);
            } else {
                // tab doesn't exist yet. create one. If not empty...
                if (fsa.getMessageManagerPrv().getGroupSize(groupName) != 0) {
                    MessageViewListModel listModel = new MessageViewListModel( groupName );
            
                    FList list = new FList(listModel );
                    FScrollPane component = new FScrollPane(list );

                    Border empty = BorderFactory.createEmptyBorder();
                    component.setViewportBorder(empty);
                    component.setOpaque(false);

                    setupScrollPane(component);
                    setupFList(list);
                    addTab(groupName, component);
                    // Must precede groupsNames.add: the item is inserted at groupsNames.size(), which
                    // keeps it ahead of the separator and delete entry that addTabContextMenu appends.
                    addTabContextMenuItem(groupName);

                    list.setCellRenderer(IconListCellRenderer.getSharedInstance());
                    list.addFocusListener(focusListener);
                    list.addMouseListener(listContextMenuMouseListener);
                    // Row 0 is selected before the selection listener is attached, so this first
                    // selection does not call updateActionStates.
                    list.setSelectedIndex(0);
                    list.addListSelectionListener(listSelectionListener);
                    // Replaces the list's own "cut" binding with cutAction, so keyboard cut also
                    // removes the messages from the manager.
                    list.getActionMap().put("cut", cutAction);
                    lists.put(groupName, list);
                    components.put( groupName, component );

                    // Added after addTabContextMenuItem and the tables, so updateTabContextMenu
                    // sees the new group at the same index as its check item.
                    groupsNames.add(groupName);
                    updateTabContextMenu();
                }
            }
            // set selected
            if (fsa.getMessageManagerPrv().isVisible(groupName)) {
                // Brings the group's tab to the front only when the manager marks the group
                // visible. Hidden groups keep their list and menu item but have no tab.
                setSelectedIndex( getTabIndex (groupName));
            }
        }

    };

    /**
     * The tables and groupsNames are created before createUI, which loops over groupsNames. Groups
     * that already hold messages are queued for the timer, and the view subscribes to manager
     * commands last.
     */
    public MessageView(FsaPrivateApi fsa) {
        this.fsa = fsa;
        this.guiManager = fsa.getGUIManagerPrv();
        groupsNames = new FArrayList();
        components = new Hashtable();
        lists = new Hashtable();
        createUI();
        Enumeration e = fsa.getMessageManagerPrv().getGroupsNames();
        //may be there is already existing messages that were received 
        //before View is created
        while (e.hasMoreElements()) {
            String groupName = (String) e.nextElement();
            postInvoker.invokeLaterFor(groupName);
        }

        fsa.getMessageManagerPrv().addActionListener(this);
    }   
    
     

    /**
     * The listener and menu wiring runs only on the first call. The View.Message enabled state is
     * set from the manager on every call.
     */
    public void initUI() {
        if (!isPermanentInited) {
            addMenuListeners();
            addListContextMenu();
            addTabContextMenu();
            isPermanentInited = true;
        }

        boolean hasMessages = fsa.getMessageManagerPrv().hasAnyMessages();
        guiManager.getMenuItem("View.Message").setEnabled(hasMessages);
    }
    
    
   /**
    * Builds a new pane only when the layout mode has changed. It then re-adds the stored scroll
    * panes, restyled for the new mode, in groupsNames order, and adds tabs only for groups the
    * manager marks visible.
    */
   public void createUI() {
   
       int mode = fsa.getSessionManagerPrv().getIntProperty("fsa.ui.layoutMode");
       if(mode != currentUIMode){
           currentUIMode = mode;
           if(currentUIMode == AV_MODE){
               jTabbedPane = null;
               fTogglePane = new FToggleTabbedPane(JTabbedPane.TOP, false);    
               fTogglePane.setBorder(BorderFactory.createEmptyBorder(2, 1, 0, 1));               
           } 
           else{
               fTogglePane = null;
               jTabbedPane = new FTabbedPane(JTabbedPane.TOP, false);               
           }
          
           //now recreate the pane
           for(int i = 0; i< groupsNames.size();i++){
               String title = (String)groupsNames.get(i);
               FScrollPane component = (FScrollPane)components.get(title);
               FList list = (FList)lists.get(title);
               setupScrollPane(component);
               setupFList(list);
               if (fsa.getMessageManagerPrv().isVisible(title)) {
                   addTab(title, component);
               }
           }
       }
       getContainer().addFocusListener(focusListener);
       getContainer().addMouseListener(tabContextMenuMouseListener);
   }
   
   
    /**
     * Cut and copy run only when getSelectedItems is non-null, that is, when a tab with a list is
     * selected. The selection itself may be empty.
     */
    private void addMenuListeners() {
        cutAction= new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                if(getSelectedItems() != null)
                    cut();
            }
        };
        guiManager.getMenuItem("MsgEdit.Cut").addActionListener( cutAction );
        guiManager.getMenuItem("MsgEdit.DeleteMsg").addActionListener(
                delMessageListener);
        guiManager.getMenuItem("MsgEdit.DeleteTab").addActionListener(
                delTabListener);

        guiManager.getMenuItem("MsgEdit.Copy").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (getSelectedItems() != null)
                    copy();
            }
        });

    }

    private void addListContextMenu() {
        contextCut.addActionListener(contextMenuListener);
        contextCopy.addActionListener(contextMenuListener);
        contextDelete.addActionListener(contextMenuListener);

        listContextMenu.add(contextCut);
        listContextMenu.add(contextCopy);
        listContextMenu.add(contextDelete);
    }

    /**
     * Separator and delete-tab item are appended here. Group items are inserted at index
     * groupsNames.size(), which keeps them above these two entries.
     */
    private void addTabContextMenu() {
        final FMenuItem contextDeleteTab = new FMenuItem(Resources
                .get("deleteTabMenu"), "MsgEdit.DeleteTab");

        contextDeleteTab.addActionListener(contextMenuListener);

        tabContextMenu.addSeparator();
        tabContextMenu.add(contextDeleteTab);
    }

    /**
     * Joins each selected message's string form with a trailing newline: messages "a" and "b" give
     * "a\nb\n". The clipboard gets no owner callback.
     */
    private void copy() {
        Object[] obj = getSelectedItems();
        if (obj != null) {
            String clipStr = "";
            for (int i = 0; i < obj.length; i++) {
                clipStr += obj[i] + "\n";
            }
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Clipboard clip = toolkit.getSystemClipboard();
            clip.setContents(new StringSelection(clipStr), null);
        }
    }

    /**
     * Copy must run first, because delete removes the messages from the manager.
     */
    private void cut() {
        copy();
        delete();
    }

    /**
     * Only the manager is changed here; the list sees the change through its model, which reads
     * the manager.
     */
    private void delete() {
        Object[] obj = getSelectedItems();
        if (obj != null) {
            String groupName = getSelectedTabName();
            for (int i = 0; i < obj.length; i++ ) {
                final Message msg = (Message) obj[i];
                fsa.getMessageManagerPrv().removeMessage(groupName, msg);
            }
        }
    }

    /**
     * Does nothing when the selected tab has no selected rows.
     */
    private final ActionListener delMessageListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (getSelectedItemsCount() > 0) {
                delete();
            }
        }
    };

    /**
     * Passes the selected tab's name, which is null when no tab is selected. The view's own tables
     * are not changed here.
     */
    private final ActionListener delTabListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	fsa.getMessageManagerPrv().deleteTab( getSelectedTabName() );
        }
    };

    /**
     * Temporary focus changes, such as those caused by popup menus, are ignored so action states
     * are not recomputed for them.
     */
    final FocusListener focusListener = new FocusAdapter() {

        public final void focusGained(FocusEvent event) {
            if (!event.isTemporary())
                guiManager.updateActionStates();
        }

        public final void focusLost(FocusEvent event) {
            if (!event.isTemporary())
                guiManager.updateActionStates();
        }
    };

    final MouseListener listContextMenuMouseListener = new MouseAdapter() {

        // The popup is checked on both press and release because platforms differ in which event
        // is the popup trigger. The menu opens over the selected tab's list, not the event source.
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                    String groupName = getSelectedTabName();
                    if (groupName != null) {
                        JList jlist = (JList) lists.get ( groupName );
                        showContextMenu(jlist, e.getX(), e.getY());
                    }
            }
        }
        
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                String groupName = getSelectedTabName();
                if (groupName != null) {
                    JList jlist = (JList) lists.get ( groupName );
                    showContextMenu(jlist, e.getX(), e.getY());
                }
            }
        }
        
        // Action states are refreshed first, so each context item copies the enabled state of its
        // main menu counterpart.
        private void showContextMenu(Component component, int x, int y) {
            guiManager.updateActionStates();

            contextCut.setEnabled(guiManager
                    .getMenuItem("MsgEdit.Cut").isEnabled());
            contextCopy.setEnabled(guiManager
                    .getMenuItem("MsgEdit.Copy").isEnabled());
            contextDelete.setEnabled(guiManager.getMenuItem(
                    "MsgEdit.DeleteMsg").isEnabled());

            listContextMenu.pack();

            Point loc = component.getLocationOnScreen();

            Dimension menuSize = listContextMenu.getPreferredSize();
            Dimension scr = component.getToolkit().getScreenSize();

            // The position is first kept on screen, then kept inside the main frame. Example:
            // loc.x 100, x 500, menu width 150, frame right edge 700: 750 > 700, so x becomes 450
            // and the menu ends at screen x 700.
            if (loc.x + x + menuSize.width > scr.width)
                x = scr.width - menuSize.width - loc.x;

            if (loc.y + y + menuSize.height > scr.height)
                y = scr.height - menuSize.height - loc.y;

            //does not hide past the bounds of the window
            Rectangle mf = guiManager.getMainFrame().getBounds();

            if (loc.x + x + menuSize.width > (mf.x + mf.width))
                x = (mf.x + mf.width) - menuSize.width - loc.x;

            if (loc.y + y + menuSize.height > (mf.y + mf.height))
                y = (mf.y + mf.height) - menuSize.height - loc.y;

            listContextMenu.show(component, x, y);
        }
    };

    final ListSelectionListener listSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            guiManager.updateActionStates();
        }
    };

    /**
     * Re-fires the main menu item named by the command, keeping the click's modifiers, so each
     * context item runs the listeners registered on that main menu item in addMenuListeners.
     */
    final ActionListener contextMenuListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            FMenuItem item = (FMenuItem) guiManager.getMenuItem(e
                    .getActionCommand());

            ActionEvent ae = new ActionEvent(item, ActionEvent.ACTION_PERFORMED,
                    e.getActionCommand(), e.getModifiers());

            item.fireActionPerformed(ae);
        }
    };

    /**
     * New items start checked and use the group name as command. They must be inserted before
     * groupsNames grows, because the insert index is the current group count.
     */
    private void addTabContextMenuItem(String groupName) {
        FCheckBoxMenuItem menuItem = new FCheckBoxMenuItem(groupName, true);
        menuItem.setActionCommand(groupName);
        menuItem.addActionListener(tabContextMenuListener);
        tabContextMenu.add(menuItem, groupsNames.size());
        tabContextMenu.validate();
    }

    /**
     * Must run before the group is removed from groupsNames, since the menu index is looked up
     * there.
     */
    private void removeTabContextMenuItem(String groupName) {
        int index = groupsNames.indexOf(groupName);
        FCheckBoxMenuItem menuItem = (FCheckBoxMenuItem) tabContextMenu
                .getComponent(index);
        menuItem.removeActionListener(tabContextMenuListener);
        tabContextMenu.remove(index);
        tabContextMenu.validate();
    }

    /**
     * When only one group is visible, its check item is disabled so the last tab cannot be hidden.
     * Otherwise every menu component is re-enabled, including the separator and delete-tab item.
     */
    private void updateTabContextMenu() {
        if (fsa.getMessageManagerPrv().getVisibleCount() == 1) {
            for (int i = 0; i < groupsNames.size(); i++) {
                if (fsa.getMessageManagerPrv().isVisible((String) groupsNames.get(i))) {
                    tabContextMenu.getComponent(i).setEnabled(false);
                    return;
                }
            }
        } else {
            for (int i = 0; i < tabContextMenu.getComponentCount(); i++) {
                if (!tabContextMenu.getComponent(i).isEnabled())
                    tabContextMenu.getComponent(i).setEnabled(true);
            }
        }

    }

    /**
     * Only updates the manager's visibility flag by item text. The tab itself changes in
     * setVisible when a SETVISIBLE command for the group arrives.
     */
    final ActionListener tabContextMenuListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            FCheckBoxMenuItem source = (FCheckBoxMenuItem) e.getSource();
            fsa.getMessageManagerPrv().setVisible(source.getText(),
                    source.getState());
        }
    };

    final MouseListener tabContextMenuMouseListener = new MouseAdapter() {
        
        // Reacts only to clicks on tab headers, not on the tab body. Focus moves to the container
        // first so the action states refreshed in showContextMenu reflect the tab pane.
        public final void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger() ) {
                if ( isTabButtonsContains( e.getX(), e.getY() ) ) {
                    getContainer().requestFocus();
                    showContextMenu(e.getX(), e.getY());
                }
            }
        }

        public final void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                if(isTabButtonsContains(e.getX(),e.getY())){
                    getContainer().requestFocus();
                    showContextMenu(e.getX(), e.getY());                
                }
            }
        }
        
        // Positioning follows the same screen-then-frame clamping as the list menu, with
        // coordinates relative to the container.
        private void showContextMenu(int x, int y) {
            guiManager.updateActionStates();

            contextDelete.setEnabled(guiManager.getMenuItem(
                    "MsgEdit.DeleteMsg").isEnabled());

            tabContextMenu.pack();
            
            JComponent container = getContainer();

            Point loc = container.getLocationOnScreen();

            Dimension menuSize = tabContextMenu.getPreferredSize();
            Dimension scr = container.getToolkit().getScreenSize();

            if (loc.x + x + menuSize.width > scr.width)
                x = scr.width - menuSize.width - loc.x;

            if (loc.y + y + menuSize.height > scr.height)
                y = scr.height - menuSize.height - loc.y;

            //does not hide past the bounds of the window
            Rectangle mf = guiManager.getMainFrame().getBounds();

            if (loc.x + x + menuSize.width > (mf.x + mf.width))
                x = (mf.x + mf.width) - menuSize.width - loc.x;

            if (loc.y + y + menuSize.height > (mf.y + mf.height))
                y = (mf.y + mf.height) - menuSize.height - loc.y;

            tabContextMenu.show(container, x, y);
        }
    };

    /**
     * True only when the permanent focus owner is the list of the selected tab; false when no tab
     * is selected.
     */
    public final boolean hasFocus() {

        String groupName = getSelectedTabName();

        if (groupName != null) {
            return (KeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .getPermanentFocusOwner() == lists.get(groupName));
        } else
            return false;
    }

    public final JComponent getContainer() {
        if(currentUIMode  == AV_MODE){
            return fTogglePane;
        }
        return jTabbedPane;
    }

    /**
     * Returns null when no tab is selected or when the selected tab has no stored list.
     */
    public final Object[] getSelectedItems() {
        String groupName = getSelectedTabName();
        if ( groupName != null) {
            FList list = (FList) lists.get ( groupName );
            if(list != null)
                return list.getSelectedValues();
            else
                return null;
        } else
            return null;
    }
    
    /**
     * Calls getSelectedItems twice; both calls read the same tab and list.
     */
    public final int getSelectedItemsCount() {
        String groupName = getSelectedTabName();
        if ( groupName != null) {
            if (getSelectedItems() != null)
                return getSelectedItems().length;
            else
                return 0;            
        } else
            return 0;
    }

    /**
     * Commands are "CLEARALL" or "HEAD:tail", split at the first colon: "ADD:alerts" gives head
     * "ADD" and tail "alerts", and "CLEAR:a:b" gives tail "a:b". A command without a colon or with
     * an unknown head is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        
        if (actionCommand.equals("CLEARALL")) {
            clearAllMessages();
            return;
        }
        int index = actionCommand.indexOf(":");
        if (index  == -1) return;

        String head = actionCommand.substring(0, actionCommand.indexOf(":"));
        String tail = actionCommand.substring(index + 1, actionCommand.length());

        // ADD and REMOVE share the batched path because MessageShower both creates new tabs and
        // refreshes existing ones.
        if (head.equals( "ADD" ) || head.equals( "REMOVE" )) {
        	postInvoker.invokeLaterFor( tail );
            return;
        }
        
        if (head.equals("CLEAR")) {
            clearGroup(tail);
            return;
        }
        
        if (head.equals("SETVISIBLE")) {
            setVisible(tail);
            return;
        }
    }

    /**
     * Ignores groups without a stored component. When this is the last tab, focus moves to the
     * policy domain view and the message view is hidden before the tab goes. View.Message is
     * disabled only if the manager has no messages left.
     */
    private void clearGroup(String groupName) {
        Component component = (Component) components.get(groupName);
        if (component == null)
        {
            return;
        }
        if (getTabCount() == 1) {
            guiManager.getPolicyDomainView().requestFocus();
            guiManager.setMessageViewVisible(false);
            if (!fsa.getMessageManagerPrv().hasAnyMessages()) {
                guiManager.getMenuItem("View.Message").setEnabled(false);
            }
        }
        removeTabContextMenuItem(groupName);
        // A hidden group has no tab, so removal is skipped when the index is -1.
        if (getTabIndex(groupName) != -1) {
            removeTab(groupName);
        }
        groupsNames.remove(groupName);
        components.remove(groupName );        
        lists.remove(groupName);

        updateTabContextMenu();
    }

    /**
     * Removes the check item at index 0 on each pass, leaving the separator and delete-tab item in
     * place.
     */
    private void clearAllMessages() {

        guiManager.getPolicyDomainView().requestFocus();
        guiManager.setMessageViewVisible(false);
        guiManager.getMenuItem("View.Message").setEnabled(false);

        /* removes all elements from tab panel and component list*/
        removeAllTabs();        
        while (groupsNames.size() > 0) {
            String groupName = (String) groupsNames.get(0);
            removeTabContextMenuItem(groupName);
            groupsNames.remove(groupName);
        }
        components.clear();
        lists.clear();
    }

    /**
     * Syncs the group's check item with the manager, then removes or inserts its tab. The insert
     * index counts the visible groups ahead of it in groupsNames: with a and c visible, showing b
     * counts a and gives index 1, between a and c.
     */
    private void setVisible(String groupName) {
        if (components.get(groupName) != null) {
            boolean visible = fsa.getMessageManagerPrv().isVisible(groupName);
            ((FCheckBoxMenuItem) tabContextMenu.getComponent(groupsNames.indexOf(groupName)))
                .setSelected(visible);
            if (!visible) {
                removeTab(groupName);
            } else {
                int last = groupsNames.indexOf(groupName);
                int index = 0;    // position to insert tab at
                for (int i = 0; i < last; i++) {
                    if (fsa.getMessageManagerPrv().isVisible((String) groupsNames.get(i))) {
                        index++;
                    }
                }
                insertTabAt( groupName, (JComponent)components.get( groupName ), index );
                setSelectedIndex( index );
            }
        }
        // Runs even for unknown groups, because the visible count may have changed.
        updateTabContextMenu();
    }
    
    /**
     * The toggle pane needs the tab menu listener on each tab. The new tab is the last one, at
     * getTabCount()-1.
     */
    private void addTab(String title, JComponent component){
        if(currentUIMode == AV_MODE){
            fTogglePane.addTab(title,component);
            fTogglePane.addTabMouseListener(fTogglePane.getTabCount()-1,tabContextMenuMouseListener);
        }
        else
        {
            jTabbedPane.addTab(title,component);
        }
    }
    
    private int getTabCount(){
        if(currentUIMode == AV_MODE){
            return fTogglePane.getTabCount();
        }
        return jTabbedPane.getTabCount();
    }
    
    private int getSelectedIndex(){
        if(currentUIMode == AV_MODE){
            return fTogglePane.getSelectedIndex();
        }
        return jTabbedPane.getSelectedIndex();
    }
    
    /**
     * In tabbed mode an empty pane reports index -1, which the range check turns into null.
     */
    private String getSelectedTabName(){
        if(currentUIMode == AV_MODE){
            return fTogglePane.getSelectedTabName();
        }
        int index = getSelectedIndex();
        if (index >= 0 && index < jTabbedPane.getTabCount())
            return jTabbedPane.getTitleAt(index);
        else return null;        
    }
    
    private int getTabIndex(String title){
        if(currentUIMode == AV_MODE){
            return fTogglePane.indexOfTab(title);            
        }
        return jTabbedPane.indexOfTab(title);
    }
    
    /**
     * In toggle mode focus counts when it is on the pane or on a button inside it; in tabbed mode
     * only on the pane itself.
     */
    public final boolean tabHasFocus() {
        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component focusOwner = focusManager.getPermanentFocusOwner();
        if(currentUIMode == AV_MODE){
            return ((fTogglePane == focusOwner) || 
                (fTogglePane.isAncestorOf(focusOwner) && (focusOwner instanceof AbstractButton)));
        }
        else{
            return (focusOwner == jTabbedPane);
        }        
    }
    
    /**
     * The tabbed-pane insert passes no icon and no tooltip.
     */
    private void insertTabAt( String groupName, JComponent component, int index ) {
        if(currentUIMode == AV_MODE){
            fTogglePane.insertTabAt(groupName, component, index);
            fTogglePane.addTabMouseListener(index, tabContextMenuMouseListener);
        }
        else
        {
            jTabbedPane.insertTab(groupName,null, component,null, index);
        }        
    }

    /**
     * In tabbed mode each tab header's bounds are tested; the toggle pane does its own test.
     */
    private boolean isTabButtonsContains( int x, int y ) {
        boolean res = false;
        if(currentUIMode != AV_MODE ){
            for (int i = 0; i < getTabCount(); i++ ) {
                if ( jTabbedPane.getBoundsAt(i).contains(x, y) ) {
                    res = true;
                    break;
                }
            }
        }
        else{ //av_mode
            res = fTogglePane.isTabButtonsContains(x,y);            
        }        
        return res;        
    }
    
    private void removeTab(String title)
    {
        if(currentUIMode == AV_MODE){
            fTogglePane.removeTab(fTogglePane.indexOfTab(title));
        }else
        {
            jTabbedPane.removeTabAt(jTabbedPane.indexOfTab(title));
        }        
    }
    
    private void removeAllTabs(){
        if(currentUIMode == AV_MODE){
            fTogglePane.removeAll();
        }else{
            jTabbedPane.removeAll();
        }
    }
    
    private void setSelectedIndex(int index){
        if(currentUIMode == AV_MODE){
            fTogglePane.setSelectedIndex(index);
        }else{
            jTabbedPane.setSelectedIndex(index);
        }
    }
        
    /**
     * Outside toggle mode the look-and-feel scroll pane border is used, and the current border is
     * kept if the look and feel supplies none.
     */
    private void setupScrollPane(FScrollPane component){
        if(currentUIMode == AV_MODE){
            component.setBorder( new FancyBorder( 1,
                                        AVLF.panelGradientColor2,                                        
                                        AVLF.panelGradientColor2, AVLF.panelGradientAltColor, false));
        }
        else
        {
            Border border = UIManager.getBorder("ScrollPane.border");
            if(border != null)
                component.setBorder( border );
        }        
    }

    /**
     * Toggle mode uses the gradient panel color as list background; otherwise the look-and-feel
     * list background is used.
     */
    private void setupFList(FList list){
        if(currentUIMode == AV_MODE){
            list.setBackground(AVLF.panelGradientColor2);
        }
        else
        {
            list.setBackground(UIManager.getColor("List.background"));
        }
        
    }

}
