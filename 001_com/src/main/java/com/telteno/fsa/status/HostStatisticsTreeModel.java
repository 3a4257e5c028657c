package com.telteno.fsa.status;

import com.telteno.shaded.common.awt.FFloatDocument;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.tree.AbstractTreeModel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.Color;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

/**
 * Class used as tree model for presenting list of disconnected hosts.
 */
final class HostStatisticsTreeModel extends AbstractTreeModel implements StatusConstants, Debug
{
    final static JTrace T = JTrace.CREATE_TRACE();

    /**
     * Hosts are drawn as links: dark blue normally, plain blue while under the mouse.
     */
    private final static Color linkForeground = new Color(0x00008E);

    private final static Color rolloverLinkForeground = Color.blue;

    /**
     * If the image is not found, rootIcon stays null and the root is drawn without an icon.
     */
    private static Icon rootIcon;

    /**
     * List for keeping list of hosts.
     */
    private FArrayList hostsList = new FArrayList();

    /**
     * Set for keeping set of hosts.
     */
    private Set hostsSet = new HashSet();
    /**
     * hostsList gives the order and child indices while hostsSet allows quick duplicate checks.
     * add, remove and rebuild keep the two in step.
     */
    private RootObject root;

    /**
     * Element selected by mouse.
     */
    private Object mouseSelectedElement = null;

    /**
     * Selected element.
     */
    private Object selectedElement = null;

    static
    {
        URL imageURL = HostStatisticsTreeModel.class.getResource("disconnected.gif");
        if (imageURL != null)
            rootIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(imageURL));
    }

    /**
     * Constructs model for hosts statistics with specified timeout.
     * @param ms disconnected hosts timeout
     */
    HostStatisticsTreeModel(long ms)
    {
        super();

        root = new RootObject(ms);
    }

    public final Object getRoot()
    {
        return root;
    }

    /**
     * Sets disconnected hosts timeout.
     * @param ms milliseconds
     */
    final void setTimeout(long ms)
    {
        root.setTimeout(ms);
        // The root label shows the timeout in days, so the root row must repaint.
        treeNodesChanged(new TreeModelEvent(this, new Object[]{ root }));
    }

    /**
     * Sets the visual representation for specified host.
     * @param label UI element used to represent host
     * @param value host
     */
    final void setVisualRepresentation(FLabel label, Object value)
    {
        if (value == root)
        {
            label.setText(root.toString());

            // The disconnected icon appears only while at least one host is listed.
            if (size() > 0)
                label.setIcon(rootIcon);
            else
                label.setIcon(null);

            // The selected element keeps the foreground set by the base renderer.
            if (value != selectedElement)
                label.setForeground(Color.black);

            label.setUnderlined(false);
        }
        else
        {
            label.setUnderlined(true);

            if (value != selectedElement)
            {
                if (value == getMouseSelectedElement())
                    label.setForeground(rolloverLinkForeground);
                else
                    label.setForeground(linkForeground);
            }

            label.setIcon(null);
        }
    }

    /**
     * Marks selection changed.
     * @param event selection event.
     */
    final void selectionChanged(TreeSelectionEvent event)
    {
        TreePath oldPath = event.getOldLeadSelectionPath();
        TreePath newPath = event.getNewLeadSelectionPath();

        Object oldDomain = null;
        if (oldPath != null)
            oldDomain = oldPath.getLastPathComponent();

        Object newDomain = null;
        if (newPath != null)
            newDomain = newPath.getLastPathComponent();

        // Both rows are repainted so the highlight moves from the old row to the new one.
        changedNode(oldDomain);
        changedNode(newDomain);

        selectedElement = newDomain;
    }

    /**
     * Marks specified node changed.
     * @param obj node
     */
    private void changedNode(Object obj)
    {
        if (obj != null)
        {
            // A host's path is the root followed by the host; the root's path is the root alone.
            if (obj != root)
                treeNodesChanged(new TreeModelEvent(this, new Object[]{ root, obj }));
            else
                treeNodesChanged(new TreeModelEvent(this, new Object[]{ root }));
        }
    }

    /**
     * Returns size of the list.
     * @return number of disconnected hosts
     */
    final int size()
    {
        return hostsList.size();
    }

    /**
     * Returns list of disconnected hosts.
     * @return disconnected hosts
     */
    List getHosts()
    {
        // This returns the internal list itself, so callers see later changes.
        return hostsList;
    }

    /**
     * Sets mouse selected element.
     * @param obj mouse selected element
     */
    final void setMouseSelectedElement(Object obj)
    {
        // Repaint previous element
        if (mouseSelectedElement != null)
        {
            treeNodesChanged(new TreeModelEvent(this, new Object[]{ root, mouseSelectedElement }));
        }

        mouseSelectedElement = obj;

        // Repaint new element
        if (mouseSelectedElement != null)
        {
            treeNodesChanged(new TreeModelEvent(this, new Object[]{ root, mouseSelectedElement }));
        }
    }

    /**
     * Returns currently selected element.
     * @return selected element
     */
    final Object getSelectionElement()
    {
        return selectedElement;
    }

    /**
     * Returns mouse selected element.
     * @return mouse selected element
     */
    final Object getMouseSelectedElement()
    {
        return mouseSelectedElement;
    }

    /**
     * Adds list of hosts to the list of disconnected hosts.
     * @param list host list
     */
    synchronized final void add(List list)
    {
        // New hosts are appended in input order, skipping those already listed and repeats within
        // the list. For example, with [a,b] listed, adding [b,c,c] inserts only c at index 2.
        FArrayList newList = new FArrayList();
        Object obj;

        for (int i = 0; i < list.size(); i++)
        {
            obj = list.get(i);
            if (!hostsSet.contains(obj))
            {
                newList.add(obj);
                hostsSet.add(obj);
            }
        }

        int newListSize = newList.size();
        int[] ints = new int[newListSize];
        Object[] objs = new Object[newListSize];
        int size = hostsList.size();
        for (int i = 0; i < newListSize; i++)
        {
            objs[i] = newList.get(i);

            ints[i] = size + i;
            hostsList.add(ints[i], objs[i]);
        }

        // The insert event carries the new indices and objects; the root label is refreshed
        // afterwards because its text holds the count.
        treeNodesInserted(new TreeModelEvent(this, new Object[]{ root }, ints, objs));

        root.update();
        treeNodesChanged(new TreeModelEvent(this, new Object[]{ root }));
    }

    /**
     * Removes list of hosts from the list of disconnected hosts.
     * @param list host list to remove
     */
    synchronized final void remove(List list)
    {
        int id;
        int[] ints = new int[list.size()];
        int k = list.size();
        Object obj;

        // This walks backwards and fills ints from the end, so the found indices sit in ints[k..].
        // For example, with list [x,a,y] and only a listed at index 3, k ends at 2 and the event
        // gets {3}.
        for (int i = list.size(); --i >= 0; )
        {
            obj = list.get(i);
            id = hostsList.indexOf(obj);
            if (id >= 0)
                ints[--k] = hostsList.indexOf(obj);
        }

        // Actual logic
        hostsList.removeAll(list);
        hostsSet.removeAll(list);

        // Event
        if (k != list.size())
        {
            if (k != 0)
            {
                int[] newInts = new int[list.size() - k];
                System.arraycopy(ints, k, newInts, 0, newInts.length);
                ints = newInts;
            }

            if (ints.length > 0)
            {
                // Indices are taken before removal and sorted ascending, as the removal event
                // expects.
                Arrays.sort(ints);
                treeNodesRemoved(new TreeModelEvent(this, new Object[]{ root }, ints, new Object[0]));
            }
        }

        root.update();
        treeNodesChanged(new TreeModelEvent(this, new Object[]{ root }));
    }

    /**
     * Rebuilds list of disconnected hosts.
     * @param list host list to rebuild
     */
    synchronized final void rebuild(List list)
    {
        // Removal of every current child is announced after the lists are cleared, with the
        // indices taken before; add then reports the new children.
        int[] removeInts = new int[hostsList.size()];
        for (int i = 0; i < removeInts.length; i++)
            removeInts[i] = i;

        hostsSet.clear();
        hostsList.clear();

        treeNodesRemoved(new TreeModelEvent(this, new Object[]{ root }, removeInts, new Object[0]));

        add(list);
    }

    public final int getIndexOfChild(Object parent, Object child)
    {
        if (parent == root)
            return hostsList.indexOf(child);
        else
            return -1;
    }

    public final Object getChild(Object parent, int index)
    {
        if (parent == root)
            return hostsList.get(index);
        else
            return null;
    }

    public final int getChildCount(Object parent)
    {
        if (parent == root)
            return hostsList.size();
        else
            return -1;
    }

    public final boolean isLeaf(Object node)
    {
        // An empty root is a leaf, so it shows no expand handle.
        if (node == root)
        {
            if (hostsList.size() > 0)
                return false;
            else
                return true;
        }
        else
            return true;
    }

    /**
     * Nodes are not editable, so edits are ignored.
     */
    public final void valueForPathChanged(TreePath path, Object newValue) {}

    /**
     * Class used as root node.
     */
    private final class RootObject
    {
        private String name;
        private float days = (float) 0.;

        RootObject(long ms)
        {
            super();
            setTimeout(ms);
            update();
        }

        final void setTimeout(long ms)
        {
            // A day is 86,400,000 ms, so 172,800,000 ms gives 2.0 days. Zero or negative values
            // fall back to one day.
            days = ms / (float) 86400000;
            if (days <= 0)
                days = (float) 1.;
            update();
        }

        final void update()
        {
            // The label text is chosen by the current count, so it must be recomputed after every
            // change to hostsList.
            int count = hostsList.size();
            if (count == 0)
                name = Resources.get("zeroStatisticsLink", FFloatDocument.cut(days, 4));
            else
                name = Resources.get("statisticsLink", new Integer(count), FFloatDocument.cut(days, 4));
        }

        public final String toString()
        {
            return name;
        }
    }
}
