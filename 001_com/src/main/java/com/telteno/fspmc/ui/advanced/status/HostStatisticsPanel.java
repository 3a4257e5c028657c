/*
 * Shows host statistics for the domains currently selected in the GUI: one label with the host
 * count, one with the new-host count, and a tree whose root summarizes the disconnected hosts and
 * whose leaves are those hosts. The tree's data lives in HostStatisticsTreeModel. This panel fills
 * it through rebuildDisconnectedTree, addHostsToDisconnectedTree and
 * removeHostsFromDisconnectedTree, and passes selection, hover and timeout changes to it so the
 * renderer can style each node. Clicking a host or pressing Enter on it selects it in the GUI
 * manager, and a right-click menu on the root selects or deletes every listed host. The timeout
 * listener is registered at construction and is removed only through dispose.
 */
package com.telteno.fspmc.ui.advanced.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.FGridBagConstraints.Anchor;
import com.telteno.common.awt.FGridBagConstraints.Fill;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FToolTipManager;
import com.telteno.common.awt.FTree;
import com.telteno.common.awt.FTreeCellRenderer;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

final class HostStatisticsPanel extends FPanel {
    private final FspmcApi fspmc;
    private FLabel statisticsLabel;
    private FLabel newHostsStatisticsLabel;
    private FTree disconnectedTree;
    /**
     * Owns the host list and the root summary; the tree, the renderer and the listeners below all
     * read from or write to it.
     */
    private HostStatisticsTreeModel disconnectedTreeModel;
    /**
     * Fallback label that getComponent returns instead of this panel when the host connection
     * status service is absent.
     */
    private FLabel label;
    private final StatusView statusView;
    private FPopupMenu contextMenu;
    private FMenuItem selectAllItem;
    private FMenuItem deleteAllItem;
    /**
     * Kept in a field so dispose can unregister the same instance from the session manager.
     */
    private PropertyChangeListener propertyChangeListener;
    private final static Icon NEW_HOSTS_ICON = Style.getCommonIcon("new", 16);

    HostStatisticsPanel(FspmcApi fspmc, StatusView statusView) {
        super(new FGridBagLayout());
        this.fspmc = fspmc;
        this.statusView = statusView;
        // createUi must run first because addListeners and initContextMenu attach to
        // disconnectedTree, which would still be null otherwise.
        createUi();
        addListeners();
        initContextMenu();
    }

    private void createUi() {
        label = new FLabel(ResourceUtils.getResourceString("statisticsLabelISL"));
        label.setVerticalAlignment(SwingConstants.TOP);
        // Stays 0 when the property is not a parsable number, and the root object then shows the
        // timeout as one day.
        long timeOut = 0;
        try {
            timeOut = Long.parseLong(fspmc.getSessionManagerPrv().getProperty("fsa.comm.service.hostConnectionStatus.timeout"));
        } catch (NumberFormatException ignored) {}

        disconnectedTreeModel = new HostStatisticsTreeModel(timeOut);
        disconnectedTree = new FTree(disconnectedTreeModel);
        // The row height fits the taller of the two icon sets, so root and host rows share one
        // height.
        disconnectedTree.setRowHeightToFitIcon(Math.max(SuperDomain.getMaxIconHeight(), Host.getMaxIconHeight()));
        disconnectedTree.setShowsRootHandles(true);
        disconnectedTree.setAutoscrolls(true);
        disconnectedTree.setCellRenderer(new HostStatisticsRenderer());
        // Single selection means the lead path in each selection event is the whole selection,
        // which is all that the model records.
        disconnectedTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        statisticsLabel = new FLabel();
        newHostsStatisticsLabel = new FLabel();
        statisticsLabel.setVerticalAlignment(SwingConstants.TOP);
        newHostsStatisticsLabel.setVerticalAlignment(SwingConstants.TOP);

        // The two labels stack above the tree, and only the tree uses Fill.GB_BOTH, so it gets the
        // remaining space.
        add(statisticsLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, Anchor.GB_NORTHWEST, Fill.GB_NONE, 0, 0, 5, 0));
        add(newHostsStatisticsLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0, Anchor.GB_NORTHWEST, Fill.GB_NONE, 0, 0, 5, 0));
        add(disconnectedTree, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 1, Anchor.GB_NORTHWEST, Fill.GB_BOTH, 0, 0, 0, 0));
    }


    private void addListeners() {
        FToolTipManager.sharedInstance().registerComponent(disconnectedTree);
        disconnectedTree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Enter acts on the model's recorded selection, which the selection listener keeps
                // current; the root node is ignored because only a Host is passed on.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    Object domain = disconnectedTreeModel.getSelectionElement();
                    if (domain instanceof Host) {
                        fspmc.getGUIManager().setSelectedDomains(Collections.singleton((Host) domain));
                    }
                }
            }
        });

        disconnectedTree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                // The expanded state is stored as a session property so that
                // rebuildDisconnectedTree can re-expand the root after it replaces the contents.
                fspmc.getSessionManagerPrv().setBooleanProperty("fsa.ui.adv.status.disconnectedHosts.expanded", true);
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                fspmc.getSessionManagerPrv().setBooleanProperty("fsa.ui.adv.status.disconnectedHosts.expanded", false);
            }
        });

        disconnectedTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Lets the model repaint both the old and the new selected node and remember the
                // new one for the renderer.
                disconnectedTreeModel.selectionChanged(e);
            }
        });

        disconnectedTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A single left click is enough; the path is null when the click lands outside
                // every row.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() >= 1) {
                    TreePath path = disconnectedTree.getPathForLocation(e.getX(), e.getY());
                    if (path != null) {
                        Object domain = path.getLastPathComponent();
                        if (domain instanceof Host) {
                            fspmc.getGUIManagerPrv().setSelectedDomains(Collections.singleton((Host) domain));
                        }
                    }
                }
            }

            public void mouseExited(MouseEvent e) {
                // Clearing the hover element lets a host that was drawn without underline while
                // under the pointer get its underline back.
                setCursor(Cursor.DEFAULT_CURSOR, null);
            }

        });

        disconnectedTree.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                // A hand cursor is shown only over host rows; the hovered host is also stored in
                // the model, which drops its underline while the pointer is on it.
                TreePath path = disconnectedTree.getPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    Object domain = path.getLastPathComponent();
                    if (domain instanceof Host) {
                        setCursor(Cursor.HAND_CURSOR, domain);
                    } else {
                        setCursor(Cursor.DEFAULT_CURSOR, null);
                    }
                } else {
                    setCursor(Cursor.DEFAULT_CURSOR, null);
                }
            }
        });


        propertyChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Prefix match on the property name; a value that is not a number becomes 0, which
                // the root shows as one day.
                if (event.getPropertyName().startsWith("fsa.comm.service.hostConnectionStatus.timeout")) {
                    long timeOut = 0;
                    try {
                        timeOut = Long.parseLong((String) event.getNewValue());
                    } catch (NumberFormatException ignored) {}
                    disconnectedTreeModel.setTimeout(timeOut);
                }
            }
        };
        fspmc.getSessionManagerPrv().addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Sets the model's hover element first, which fires change events for the old and new hovered
     * nodes, then switches the tree's cursor.
     */
    private void setCursor(int cursor, Object obj) {
        disconnectedTreeModel.setMouseSelectedElement(obj);
        disconnectedTree.setCursor(Cursor.getPredefinedCursor(cursor));
    }


    /**
     * Does nothing without the status service. When the selected domains hold no hosts the tree is
     * hidden; otherwise the model is emptied and refilled with the current disconnected hosts and
     * the new-host count.
     */
    void rebuildDisconnectedTree() {
        if (statusView.hostConnectionStatusService != null) {
            List<Domain> domains = fspmc.getGUIManager().getSelectedDomainsWithoutDescendants();
            int hostCount = fspmc.getDomainManagerPrv().getHostsCount(domains);
            if (hostCount == 0) {
                disconnectedTree.setVisible(false);
            } else {
                disconnectedTreeModel.rebuild(statusView.hostConnectionStatusService.getDisconnectedHosts(domains), fspmc.getCommManagerPrv().getHostConnectionStatusService().getNewHostsCount(domains));

                // Re-expands the root only if the user last left it expanded, as recorded by the
                // expansion listener.
                if (fspmc.getSessionManagerPrv().getBooleanProperty("fsa.ui.adv.status.disconnectedHosts.expanded")) {
                    disconnectedTree.expandPath(new TreePath(disconnectedTreeModel.getRoot()));
                }
                disconnectedTree.setVisible(true);
            }
        }
    }

    /**
     * Incremental update: the model skips hosts it already lists and refreshes the new-host count
     * shown in the root text.
     */
    void addHostsToDisconnectedTree(List<Host> hosts) {
        List<Domain> domains = fspmc.getGUIManagerPrv().getSelectedDomainsWithoutDescendants();
        int hostCount = fspmc.getDomainManagerPrv().getHostsCount(domains);
        if (hostCount == 0) {
            disconnectedTree.setVisible(false);
        } else {
            disconnectedTreeModel.add(hosts, fspmc.getCommManagerPrv().getHostConnectionStatusService().getNewHostsCount(domains));
            disconnectedTree.setVisible(true);
        }
    }

    /**
     * Counts hosts over getSelectedDomains, and the model keeps its earlier new-host count because
     * remove passes -1 to the root.
     */
    void removeHostsFromDisconnectedTree(List<Host> hosts) {
        List<Domain> domains = fspmc.getGUIManager().getSelectedDomains();
        int hostCount = fspmc.getDomainManagerPrv().getHostsCount(domains);
        if (hostCount == 0) {
            disconnectedTree.setVisible(false);
        } else {
            disconnectedTreeModel.remove(hosts);
            disconnectedTree.setVisible(true);
        }
    }

    /**
     * For example, 12 hosts with 0 new ones fills in both resource strings and clears the icon,
     * which appears only when at least one host is new.
     */
    void setStatisticsLabel() {
        List<Domain> domains = fspmc.getGUIManagerPrv().getSelectedDomainsWithoutDescendants();
        int hostCount = fspmc.getDomainManagerPrv().getHostsCount(domains);
        statisticsLabel.setText(ResourceUtils.getResourceString("statisticsLabel", new Object[]{Integer.valueOf(hostCount)}));

        int newHostsCount = fspmc.getCommManagerPrv().getHostConnectionStatusService().getNewHostsCount(domains);
        newHostsStatisticsLabel.setText(ResourceUtils.getResourceString("newHostsStatisticsLabel", new Object[]{Integer.valueOf(newHostsCount)}));
        newHostsStatisticsLabel.setIcon(newHostsCount > 0 ? NEW_HOSTS_ICON : null);
    }

    /**
     * Returns this panel only when the status service exists, and otherwise the plain fallback
     * label.
     */
    JComponent getComponent() {
        if (statusView.hostConnectionStatusService != null) {
            return this;
        }

        return label;
    }

    /**
     * Returns both candidate components, whichever one getComponent would pick.
     */
    List<JComponent> getAllComponents() {
        return Arrays.asList(new JComponent[] {this, label});
    }


    /**
     * Scrolling by one unit moves one tree row, and a block scroll moves one visible height.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect,
        int orientation,
        int direction) {
        return disconnectedTree.getRowHeight();
    }


    /**
     * A zero preferred size leaves the viewport's size to the enclosing layout.
     */
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(0, 0);
    }


    public int getScrollableBlockIncrement(Rectangle visibleRect,
        int orientation,
        int direction) {
        return visibleRect.height;
    }


    /**
     * Tracking the viewport width but not its height means the panel only ever scrolls vertically.
     */
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }


    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    /**
     * Selects every host the tree lists in the GUI, not only the host selected in the tree.
     */
    private void selectHosts() {
        fspmc.getGUIManager().setSelectedDomains(disconnectedTreeModel.getHosts());
    }

    /**
     * After a yes answer, deletes every host the tree lists, not only the selected one, then
     * refreshes the status view. An IOException is shown in an error message built from the
     * exception.
     */
    private void deleteSelectedHosts() {
        int ans = fspmc.getGUIManagerPrv().askConfirmation(ResourceUtils.getResourceString("deleteSelectedHost?"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
        if (ans == JOptionPane.YES_OPTION) {
           if (disconnectedTreeModel.getHosts().size() > 0) {
               try {
                   fspmc.getDomainManagerPrv().removeDomains(disconnectedTreeModel.getHosts());
                   statusView.update();
               } catch (IOException ex) {
                   fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotDeleteDomains", new Object[] {ex}));
               }
           }
        }
    }

    /**
     * The select item is always present, while the delete item is added only outside read-only
     * mode, so deleteAllItem stays null in that mode.
     */
    private void initContextMenu() {
        contextMenu = new FPopupMenu();
        selectAllItem = new FMenuItem(ResourceUtils.getResourceString("selectContextMenu"), null);
        selectAllItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                selectHosts();
            }
        });
        contextMenu.add(selectAllItem);

        // The delete item exists only outside read-only mode
        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            contextMenu.addSeparator();
            deleteAllItem = new FMenuItem(ResourceUtils.getResourceString("deleteContextMenu"), null);
            deleteAllItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    deleteSelectedHosts();
                }
            });
            contextMenu.add(deleteAllItem);
            contextMenu.pack();
        }

        MouseListener contextMenuListener = new MouseAdapter() {
            public final void mousePressed(MouseEvent e) {
                // Both press and release are checked because the platform decides which of the two
                // events is the popup trigger.
                if (e.isPopupTrigger()) { showContextMenu(e.getComponent(), e.getX(), e.getY()); }
            }
            public final void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) { showContextMenu(e.getComponent(), e.getX(), e.getY()); }
            }

            private void showContextMenu(Component source, int x, int y) {
                TreePath selPath = disconnectedTree.getPathForLocation(x, y);
                if (selPath == null) return;

                // The menu opens only on the root row. Its items are enabled only when at least
                // one host is listed, and the null check covers read-only mode.
                if (selPath.getLastPathComponent() == disconnectedTreeModel.getRoot()) {

                    boolean enabled = disconnectedTreeModel.getHosts().size() != 0;
                    if (deleteAllItem != null) {
                        deleteAllItem.setEnabled(enabled);
                    }
                    selectAllItem.setEnabled(enabled);

                    contextMenu.show(source, x, y);
                }
            }
        };

        disconnectedTree.addMouseListener(contextMenuListener);
    }

    /**
     * The listener is left in place when the application is exiting.
     */
    void dispose(boolean exiting) {
        if (!exiting) 
            fspmc.getSessionManagerPrv().removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * The superclass call sets the default look, including selection colors, and the model then
     * sets the text, icon, foreground and underline.
     */
    class HostStatisticsRenderer extends FTreeCellRenderer {

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            disconnectedTreeModel.setVisualRepresentation(this, value);
            return this;
        }
    }
}
