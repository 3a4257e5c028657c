/*
 * Builds the status view panel that lists the hosts reported by the status view's host connection
 * status service under a single root node, with a host count label above it. Clicking a host or
 * pressing Enter on a selected host makes it the current domain. The root's context menu selects
 * every listed host in the policy domain view or deletes them all. The disconnection timeout is
 * read from a session property at construction and follows later changes to that property, and the
 * root's expansion state is saved to another session property. The owner refreshes the list
 * through the rebuild, add and remove methods and must call dispose to unregister the property
 * listener.
 */
package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FMenuItem;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPopupMenu;
import com.telteno.shaded.common.awt.FToolTipManager;
import com.telteno.shaded.common.awt.FTree;
import com.telteno.shaded.common.awt.IconTreeCellRenderer;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.Scrollable;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Class used to manage list of disconnected hosts (including presentation and actions to such hosts).
 */
final class HostStatisticsPanel extends FPanel implements Scrollable, Debug
{
    final static JTrace T = JTrace.CREATE_TRACE();

    /**
     * Reference to private API.
     */
    private final FsaPrivateApi fsa;

    /**
     * Shows the host count of the selected domains; its text is only set by setStatisticsLabel.
     */
    private FLabel statisticsLabel;
    private FTree disconnectedTree;
    private HostStatisticsTreeModel disconnectedTreeModel;
    /**
     * Fallback component that getComponent returns when the status view has no host connection
     * status service.
     */
    private FLabel label;
    /**
     * Supplies the host connection status service and is refreshed after hosts are deleted.
     */
    private StatusView statusView;
    private FPopupMenu contextMenu;
    /**
     * The delete item stays null in read-only mode, so every use of it must check for null.
     */
    private FMenuItem selectAllItem, deleteAllItem;

    /**
     * Kept in a field so dispose can unregister the same instance from the session manager.
     */
    private PropertyChangeListener propertyChangeListener;

    /**
     * createUI must run first because addListeners and initContextMenu attach to the tree and
     * model it creates.
     */
    public HostStatisticsPanel(FsaPrivateApi fsa, StatusView statusView)
    {
        super(new FGridBagLayout());
        this.fsa = fsa;

        this.statusView = statusView;

        createUI();
        addListeners();
        initContextMenu();
    }

    /**
     * Creates disconnected hosts UI element.
     */
    private void createUI()
    {
        label = new FLabel(Resources.get("statisticsLabelISL"));
        label.setVerticalAlignment(FLabel.TOP);

        long timeOut = 0;
        try
        {
            // A value that does not parse leaves the timeout at 0, which the model's root turns
            // into one day.
            timeOut = Long.parseLong(fsa.getSessionManagerPrv().getProperty("fsa.comm.service.hostConnectionStatus.timeout"));
        }
        catch (NumberFormatException e) {} // Ignore

        disconnectedTreeModel = new HostStatisticsTreeModel(timeOut);

        disconnectedTree = new FTree(disconnectedTreeModel);
        // Rows are as tall as the largest of the super-domain icon, the host icon and a rendered
        // sample text cell, so every row fits both icons and text.
        int maxRowHeight =
                Math.max(Math.max(SuperDomain.getMaxIconHeight(), Host.getMaxIconHeight()),
                        IconTreeCellRenderer.getSharedInstance().getTreeCellRendererComponent(disconnectedTree, "text", false, false, true, 0, false).getPreferredSize().height);
        disconnectedTree.setRowHeight(maxRowHeight);
        disconnectedTree.setShowsRootHandles(true);
        disconnectedTree.setAutoscrolls(true);
        // The custom renderer lets the model decide each row's text, icon, colour and underline.
        disconnectedTree.setCellRenderer(new HostStatisticsRenderer());
        // Single selection matches the model, which tracks only the lead path as its one selected
        // element.
        disconnectedTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        statisticsLabel = new FLabel();
        statisticsLabel.setBackground(UIManager.getColor("Tree.background"));

        // Panel and label share the tree background so the panel looks like one continuous
        // surface.
        setBackground(UIManager.getColor("Tree.background"));
        statisticsLabel.setVerticalAlignment(FLabel.TOP);

        // Row 0 holds the count label, stretching horizontally but not vertically; it is the only
        // component with a non-zero inset.
        add(statisticsLabel,
                FGridBagLayout.getSharedConstraints(
                 //Start column
                0,
                 //Start row
                0,
                 //Columns used
                1,
                 //Rows used
                1,
                 //Resize horizontal
                1.0,
                 //Resize vertical
                0.0,
                 //Anchor
                GridBagConstraints.NORTHWEST,
                 //Fill: horizontally
                GridBagConstraints.HORIZONTAL,
                 //Insets
                0,
                0,
                5,
                0,
                 //Internal padding
                0,
                0));
        // Row 1 holds the tree; its cell takes the extra height, but with horizontal fill the tree
        // keeps its preferred height anchored at the top left.
        add(disconnectedTree,
                FGridBagLayout.getSharedConstraints(
                 //Start column
                0,
                 //Start row
                1,
                 //Columns used
                1,
                 //Rows used
                1,
                 //Resize horizontal
                1.0,
                 //Resize vertical
                1.0,
                 //Anchor
                GridBagConstraints.NORTHWEST,
                 //Fill: horizontally
                GridBagConstraints.HORIZONTAL,
                 //Insets
                0,
                0,
                0,
                0,
                 //Internal padding
                0,
                0));
    }

    /**
     * Adds listeners to disconnected hosts UI elements.
     */
    private void addListeners()
    {
        final FToolTipManager manager = FToolTipManager.sharedInstance();
        // Registered so the tree can show tooltips.
        manager.registerComponent(disconnectedTree);

        disconnectedTree.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                // Enter acts on the model's recorded selection rather than the key event target;
                // the root is not a Host and is ignored.
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    Object domain = disconnectedTreeModel.getSelectionElement();
                    if (domain instanceof Host)
                        fsa.getDomainManagerPrv().setCurrentDomain((Domain) domain);
                }
            }
        });

        // The saved flag is read back by rebuildDisconnectedTree to restore the expansion.
        disconnectedTree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent event)
            {
                fsa.getSessionManagerPrv().setBooleanProperty("fsa.ui.adv.status.disconnectedHosts.expanded", true);
            }

            public void treeCollapsed(TreeExpansionEvent event)
            {
                fsa.getSessionManagerPrv().setBooleanProperty("fsa.ui.adv.status.disconnectedHosts.expanded", false);
            }
        });

        disconnectedTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                // The model repaints the old and new lead nodes and records the new one, which the
                // renderer uses to choose colours.
                disconnectedTreeModel.selectionChanged(e);
            }
        });

        disconnectedTree.addMouseListener(new MouseAdapter()
        {
            public final void mouseClicked(MouseEvent e)
            {
                // Any click count passes, so a single click on a host is enough to make it the
                // current domain.
                if (e.getClickCount() >= 1)
                {
                    TreePath path = disconnectedTree.getPathForLocation(e.getX(), e.getY());
                    if (path != null)
                    {
                        Object domain = path.getLastPathComponent();

                        if (domain instanceof Host)
                            fsa.getDomainManagerPrv().setCurrentDomain((Domain) domain);
                    }
                }
            }

            public final void mouseExited(MouseEvent e)
            {
                // Clears the rollover host and cursor when the mouse leaves the tree, otherwise
                // the last hovered host stays highlighted.
                setCursor(Cursor.DEFAULT_CURSOR, null);
            }
        });

        disconnectedTree.addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent e)
            {
                // Hovering a host shows a hand cursor and marks the host as the model's rollover
                // element, which the renderer draws in the rollover colour; anywhere else clears
                // it.
                TreePath path = disconnectedTree.getPathForLocation(e.getX(), e.getY());
                if (path != null)
                {
                    Object domain = path.getLastPathComponent();
                    if (domain instanceof Host)
                        setCursor(Cursor.HAND_CURSOR, domain);
                    else
                        setCursor(Cursor.DEFAULT_CURSOR, null);
                }
                else
                    setCursor(Cursor.DEFAULT_CURSOR, null);
            }
        });

        propertyChangeListener = new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e)
            {
                // startsWith accepts any property name that begins with the timeout key.
                if (e.getPropertyName().startsWith("fsa.comm.service.hostConnectionStatus.timeout"))
                {
                    long timeOut = 0;
                    try
                    {
                        // As at construction, a value that does not parse becomes 0, which the
                        // model shows as one day.
                        timeOut = Long.parseLong((String) e.getNewValue());
                    }
                    catch (NumberFormatException ex) {} // Ignore

                    disconnectedTreeModel.setTimeout(timeOut);
                }
            }
        };

        // Stays registered with the session manager until dispose is called with exiting false.
        fsa.getSessionManagerPrv().addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Updates disconnected hosts list cursor.
     * @param cursor mouse cursor constant
     * @param mouseSelectedElement mouse selected element
     */
    private void setCursor(int cursor, Object mouseSelectedElement)
    {
        // The model repaints the previously marked element and the new one before the cursor
        // changes.
        disconnectedTreeModel.setMouseSelectedElement(mouseSelectedElement);
        disconnectedTree.setCursor(Cursor.getPredefinedCursor(cursor));
    }

    /**
     * Rebuilds list of disconnected hosts.
     */
    final void rebuildDisconnectedTree()
    {
        // Does nothing without the service, matching getComponent, which then shows the fallback
        // label instead of this panel.
        if (statusView.hostConnectionStatusService != null)
        {
            PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
            Domain[] domains = pdv.getSelectedDomainsWithoutDescendants();
            int hostCount = fsa.getDomainManagerPrv().getHostsCount(domains);
            // When the selected domains hold no hosts the tree is hidden rather than emptied.
            if (hostCount == 0)
                disconnectedTree.setVisible(false);
            else
            {
                // Replaces the whole list with the service's hosts for the selected domains; the
                // model reports removal of all old rows and insertion of the new ones.
                disconnectedTreeModel.rebuild(statusView.hostConnectionStatusService.getDisconnectedHosts(domains));
                // Restores the root expansion saved by the expansion listener.
                if (fsa.getSessionManagerPrv().getBooleanProperty("fsa.ui.adv.status.disconnectedHosts.expanded"))
                    disconnectedTree.expandPath(new TreePath(disconnectedTreeModel.getRoot()));

                disconnectedTree.setVisible(true);
            }
        }
    }

    /**
     * Adds specified hosts to the list of disconnected hosts.
     * @param list host list
     */
    final void addHostsToDisconnectedTree(List list)
    {
        PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
        Domain[] domains = pdv.getSelectedDomainsWithoutDescendants();
        int hostCount = fsa.getDomainManagerPrv().getHostsCount(domains);
        if (hostCount == 0)
            disconnectedTree.setVisible(false);
        else
        {
            // The model skips hosts it already holds; for example, adding [A, B] while A is listed
            // inserts only B at the end.
            disconnectedTreeModel.add(list);
            disconnectedTree.setVisible(true);
        }
    }

    /**
     * Removes specified hosts from the list of disconnected hosts.
     * @param list host list
     */
    final void removeHostsFromDisconnectedTree(List list)
    {
        PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
        // Unlike rebuild, add and setStatisticsLabel, the host count here uses the selected
        // domains including descendants.
        Domain[] domains = pdv.getSelectedDomains();
        int hostCount = fsa.getDomainManagerPrv().getHostsCount(domains);
        if (hostCount == 0)
            disconnectedTree.setVisible(false);
        else
        {
            // The model removes every matching host and reports the removed rows in ascending
            // index order.
            disconnectedTreeModel.remove(list);
            disconnectedTree.setVisible(true);
        }
    }

    /**
     * Sets label for the list of disconnected hosts.
     */
    final void setStatisticsLabel()
    {
        int hostCount = 0;

        PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
        Domain[] domains = pdv.getSelectedDomainsWithoutDescendants();
        // The count covers hosts of the selected domains without descendants and is formatted into
        // the statisticsLabel resource text.
        hostCount = fsa.getDomainManagerPrv().getHostsCount(domains);

        statisticsLabel.setText(Resources.get("statisticsLabel", new Integer(hostCount)));
    }

    /**
     * Returns label showing host statistics.
     * @return statistics label
     */
    final Component getStatisticsLabel()
    {
        return statisticsLabel;
    }

    /**
     * Returns panel that should be added as top component to status view splitter.
     * @return top component
     */
    final Component getComponent()
    {
        // The status view places whichever component is returned; without the service it gets the
        // plain label.
        if (statusView.hostConnectionStatusService != null)
            return this;
        else
            return label;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // Scrolling by one unit moves exactly one tree row.
        return disconnectedTree.getRowHeight();
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        // Reports no preferred viewport size of its own.
        return new Dimension(0, 0);
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // A block scroll moves by one full visible height, a page at a time.
        return visibleRect.height;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        // Tracking the viewport width means no horizontal scrolling, while a tree taller than the
        // viewport scrolls vertically.
        return true;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    private void selectHosts()
    {
        // Selects every host in the list, not only the node selected in the tree.
        fsa.getGUIManagerPrv().getPolicyDomainView().setSelectedDomains(disconnectedTreeModel.getHosts());
    }

    private void deleteSelectedHosts()
    {
        int ans = fsa.getGUIManagerPrv().askConfirmation(Resources.get("deleteSelectedHost?"), 0, 1);

        // Deletion needs a YES answer and a non-empty list; all listed hosts are removed together,
        // then the status view is updated.
        if ((ans == JOptionPane.YES_OPTION) && (disconnectedTreeModel.getHosts().size() > 0))
            try
            {
                fsa.getDomainManagerPrv().removeDomains(disconnectedTreeModel.getHosts());
                statusView.update(true);
            }
            catch (IOException io)
            {
                // A failed removal is reported to the user and the list is left as it was.
                fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotDeleteDomains", io));
            }
    }

    private void initContextMenu()
    {
        // The select item is always present; the separator and delete item are added only outside
        // read-only mode.
        contextMenu = new FPopupMenu();

        selectAllItem = new FMenuItem(Resources.get("selectContextMenu"), null);
        selectAllItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                selectHosts();
            }
        });
        contextMenu.add(selectAllItem);

        if (!fsa.getSessionManagerPrv().isReadOnlyMode())
        {
            contextMenu.addSeparator();

            deleteAllItem = new FMenuItem(Resources.get("deleteContextMenu"), null);
            deleteAllItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    deleteSelectedHosts();
                }
            });
            contextMenu.add(deleteAllItem);

            contextMenu.pack();
        }

        // The popup trigger is checked on both press and release because platforms differ in which
        // of the two reports it.
        MouseListener contextMenuListener = new MouseAdapter()
        {
            public final void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger())
                    showContextMenu(e.getComponent(), e.getX(), e.getY());
            }

            public final void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                    showContextMenu(e.getComponent(), e.getX(), e.getY());
            }

            private final void showContextMenu(Component source, int x, int y)
            {
                TreePath selPath = disconnectedTree.getPathForLocation(x, y);
                // The menu appears only over the root node; over a host or empty space nothing is
                // shown.
                if (selPath != null && selPath.getLastPathComponent() == disconnectedTreeModel.getRoot())
                {
                    // With an empty list both items are disabled, since there is nothing to select
                    // or delete.
                    boolean enabled = disconnectedTreeModel.getHosts().size() != 0;
                    // Delete item exists only outside read-only mode
                    if (deleteAllItem != null)
                        deleteAllItem.setEnabled(enabled);
                    selectAllItem.setEnabled(enabled);

                    contextMenu.show(source, x, y);
                }
            }
        };

        disconnectedTree.addMouseListener(contextMenuListener);
    }

    /**
     * Disposes panel, removing its property listener unless parent frame is exiting.
     * @param exiting is parent frame exiting
     */
    void dispose(boolean exiting)
    {
        // When the parent frame is exiting the listener is left registered.
        if (!exiting)
            fsa.getSessionManagerPrv().removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * Class used to redefine default tree cell renderer.
     */
    class HostStatisticsRenderer extends IconTreeCellRenderer
    {
        public HostStatisticsRenderer()
        {
            super();
        }

        /**
         * The superclass sets the default look first, then the model overrides text, icon, colour
         * and underline for this value.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            disconnectedTreeModel.setVisualRepresentation(this, value);
            return this;
        }
    }
}
