/*
 * Supplies a two-level tree made of one root node carrying a summary text and the disconnected
 * hosts as its leaf children, in insertion order. hostsList holds the order that child indexes
 * refer to, and hostsSet rejects duplicates on add. add and remove change both together and fire
 * insert or remove events with ascending indexes. The panel reports selection and hover through
 * selectionChanged and setMouseSelectedElement, and setVisualRepresentation reads them back to
 * color and underline nodes. RootObject converts the timeout into days and builds the root text
 * from the host counts.
 */
package com.telteno.fspmc.ui.advanced.status;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.FFloatDocument;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.tree.AbstractTreeModel;
import com.telteno.common.style.Style;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

final class HostStatisticsTreeModel extends AbstractTreeModel {
    private final static Icon rootIcon = Style.getCommonIcon("disconnected.png", true);

    /**
     * hostsList and hostsSet always hold the same hosts; the list gives child positions and the
     * set gives fast duplicate checks.
     */
    private final List<Host> hostsList = new ArrayList<>();
    private final Set<Host> hostsSet = new HashSet<>();
    private final RootObject root;
    /**
     * The host under the mouse pointer, or null; such a host is drawn without underline.
     */
    private Object mouseSelectedElement = null;
    private Object selectedElement = null;

    HostStatisticsTreeModel(long ms) {
        root = new RootObject(ms);
    }

    @Override
    public Object getRoot() {
        return root;
    }

    /**
     * Firing a nodes-changed event for the root path makes the tree re-render the root text with
     * the new day count.
     */
    void setTimeout(long ms) {
        root.setTimeout(ms);
        treeNodesChanged(new TreeModelEvent(this, new Object[] { root }));
    }

    /**
     * The root has an icon only while hosts are listed, and hosts are drawn as links. Foreground
     * is set only for unselected nodes, so a selected node keeps the selection color from the
     * superclass renderer.
     */
    void setVisualRepresentation(FLabel label, Object value) {
        if (value == root) {
            label.setText(root.toString());
            if (size() > 0) {
                label.setIcon(rootIcon);
            } else {
                label.setIcon(null);
            }

            if (value != selectedElement) {
                label.setForeground(Color.BLACK);
            }
            label.setUnderlined(false);
        } else {
            if (value != selectedElement) {
                label.setForeground(Style.LINK_COLOR);
            }
            // A host is underlined only when it is neither selected nor under the mouse pointer.
            label.setUnderlined(value != selectedElement && value != getMouseSelectedElement());

            label.setIcon(null);
        }
    }

    /**
     * Both the previous and the new node are repainted so the styling moves with the selection;
     * either may be null.
     */
    void selectionChanged(TreeSelectionEvent event) {
        TreePath oldPath = event.getOldLeadSelectionPath();
        TreePath newPath = event.getNewLeadSelectionPath();
        Object oldDomain = null;
        if (oldPath != null) {
            oldDomain = oldPath.getLastPathComponent();
        }

        Object newDomain = null;
        if (newPath != null) {
            newDomain = newPath.getLastPathComponent();
        }
        changedNode(oldDomain);
        changedNode(newDomain);
        selectedElement = newDomain;
    }

    /**
     * A host's event path is root then host, while the root's event path is the root alone.
     */
    private void changedNode(Object obj) {
        if (obj != null) {
            if (obj != root) {
               treeNodesChanged(new TreeModelEvent(this, new Object[] { root, obj }));
            } else {
               treeNodesChanged(new TreeModelEvent(this, new Object[] { root }));
            }
        }
    }

    int size() {
        return hostsList.size();
    }

    /**
     * Returns the live list, so callers see every later add and remove.
     */
    List<Host> getHosts() {
        return hostsList;
    }

    /**
     * The previous and the new hovered host each get a change event so both are redrawn.
     */
    void setMouseSelectedElement(Object domain) {
        if (mouseSelectedElement != null) {
            treeNodesChanged(new TreeModelEvent(this, new Object[] { root, mouseSelectedElement }));
        }
        mouseSelectedElement = domain;
        if (mouseSelectedElement != null) {
             treeNodesChanged(new TreeModelEvent(this, new Object[] { root, mouseSelectedElement }));
        }
    }

    Object getSelectionElement() {
        return selectedElement;
    }

    Object getMouseSelectedElement() {
        return mouseSelectedElement;
    }


    /**
     * Appends only unseen hosts; the set is updated inside the loop, so repeats within one call
     * are dropped too. For example, with 3 hosts listed and input [A, B, A], A and B are appended
     * at indexes 3 and 4.
     */
    synchronized void add(List<Host> hostsBeingAdded, int newHostsCount) {
        List<Host> hostList = new ArrayList<>();
        for (Host host : hostsBeingAdded) {
            if (!hostsSet.contains(host)) {
                hostList.add(host);
                hostsSet.add(host);
            }
        }

        int addedHostsCount = hostList.size();

        int[] indexes = new int[addedHostsCount];
        Host[] addedHosts = new Host[addedHostsCount];

        int size = hostsList.size();
        for (int i = 0; i < addedHostsCount; i++)
        {
            addedHosts[i]=hostList.get(i);
            indexes[i] = size + i;
            hostsList.add(indexes[i], addedHosts[i]);
        }

        // The insert event fires even when nothing was added, with empty index and child arrays.
        treeNodesInserted(new TreeModelEvent(this, new Object[] { root }, indexes, addedHosts));
        root.update(newHostsCount);
    }

    /**
     * For example, with list [A, B, C, D], removing [D, B, X] finds indexes 3 and 1 and skips X.
     * The sort gives [1, 3] and the event children [B, D].
     */
    synchronized void remove(List<Host> hostsBeingRemoved) {
        int hostsBeingRemovedCount = hostsBeingRemoved.size();

        IntList indexList = new IntList(hostsBeingRemovedCount);
        for (int i = 0; i < hostsBeingRemovedCount; i++) {
            Object host = hostsBeingRemoved.get(i);
            int index = hostsList.indexOf(host);
            if (index != -1) {
                indexList.add(index);
            }
        }

        int removedHostsCount = indexList.size();
        indexList.sort();
        int[] indexes = indexList.toIntArray();
        Object[] hosts = new Object[removedHostsCount];
        // Hosts are read from hostsList before removeAll because the indexes refer to positions
        // before removal.
        for (int i = removedHostsCount; --i >= 0;) {
            int index = indexes[i];
            Object host = hostsList.get(index);
            hosts[i] = host;
        }
 
        hostsList.removeAll(hostsBeingRemoved);
        hostsSet.removeAll(hostsBeingRemoved);

        if (removedHostsCount > 0) {
            treeNodesRemoved(new TreeModelEvent(this, new Object[] { root }, indexes, hosts));
        }
        // -1 keeps the previous new-host count and only refreshes the root text for the smaller
        // list.
        root.update(-1);
    }

    /**
     * Passes a copy so remove does not run removeAll on hostsList with hostsList itself as the
     * argument.
     */
    synchronized void rebuild(List<Host> newHosts, int newHostsCount) {
        remove(new ArrayList<>(hostsList));
        add(newHosts, newHostsCount);
    }

    /**
     * Only the root has children, so any other parent reports -1, null or zero children, and every
     * host is a leaf.
     */
    public int getIndexOfChild (Object parent, Object child ) {
        if (parent == root) {
            return hostsList.indexOf(child);
        } else {
            return -1;
        }
    }


    public Object getChild (Object parent, int index ) {

        if (parent == root) {
            return hostsList.get(index);
        } else {
            return null;
        }
    }


    public int getChildCount (Object parent ) {
        if (parent == root) {
            return hostsList.size();
        } else {
            return 0;
        }
    }

    public boolean isLeaf(Object node) {
        if (node == root) {
            return hostsList.size() == 0;
        } else {
            return true;
        }
    }

    /**
     * The tree is not editable, and any attempt to change a node's value throws.
     */
    public void valueForPathChanged (TreePath path, Object newValue)
    {
        throw new RuntimeException();
    }

    private final class RootObject {
        private String disconnectedHostsInfo;
        private int newHostsCount = 0;
        private float days = 0f;

        private RootObject(long ms) {
            setTimeout(ms);
        }

        private void setTimeout(long ms) {
            // Converts milliseconds into days; for example, 43,200,000 ms gives 0.5. A zero or
            // negative timeout is shown as 1 day.
            days = ((float) ms) / ((float) (24 * 60 * 60 * 1000));
            if (days <= 0) {
                days = 1f;
            }
            updateInfo();
        }

        private void update(int newHostsCount) {
            // -1 keeps the previously known count of new hosts
            if (newHostsCount != -1) {   
                this.newHostsCount = newHostsCount;
            }
            updateInfo();
            treeNodesChanged(new TreeModelEvent(this, new Object[] { root }, null, null));
        }


        /**
         * With no disconnected hosts the text reports the new-host count and the days; otherwise
         * it reports the disconnected-host count and the days, in both cases with days passed
         * through FFloatDocument.cut with 4.
         */
        private void updateInfo() {
            int count = hostsList.size();
            if (count == 0) {
                disconnectedHostsInfo = ResourceUtils.getResourceString("zeroStatisticsLink", new Object[] {Integer.valueOf(newHostsCount), FFloatDocument.cut(days, 4) });
            } else {
                disconnectedHostsInfo = ResourceUtils.getResourceString("statisticsLink", new Object[] {Integer.valueOf(count), FFloatDocument.cut(days, 4) });
            }
        }

        public String toString() {
            return disconnectedHostsInfo;
        }
    }
}
