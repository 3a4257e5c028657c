package com.telteno.common.awt.tree;

import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.FEventListenerList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**   
 * A convenience base class for tree models that simplifies implementing tree
 * listeners.
 *
 * @see TreeModel
 *
 */
public abstract class AbstractTreeModel implements TreeModel {
    
    /** State identifier. */
    private static final int NODE_CHANGED = 1;
    /** State identifier. */
    private static final int NODE_INSERTED = 2;
    /** State identifier. */
    private static final int NODE_REMOVED = 3;
    /** State identifier. */
    private static final int STRUCTURE_CHANGED = 4;
    
    /** The list of tree model listeners. */
    protected FEventListenerList listenerList = new FEventListenerList();

    /**
     * Adds a tree model listener 
     *
     * @param l - the listener to add
     * @see #removeTreeModelListener
     */
    public final void addTreeModelListener(TreeModelListener l) {
	// Listener order and duplicate handling depend on FEventListenerList; this class only forwards
	// the call.
	listenerList.add(l);
    }

    /**
     * Removes a tree model listener 
     *
     * @param l - the listener to remove
     * @see #addTreeModelListener
     */
    public final void removeTreeModelListener(TreeModelListener l) {
	listenerList.remove(l);
    }

    /**
     * Informs listeners that the nodes described by <code>e</code> have changed
     * in some way.
     *
     * @param e - the <code>TreeModelEvent</code> encapsulating nodes that change
     */
    protected void treeNodesChanged(TreeModelEvent e) {
        // Subclasses call these four helpers after changing the model. Each one passes e unchanged
        // to every registered listener.
        fireTreeModelListener (e, NODE_CHANGED);
    }
    
    /**
     * Informs listeners that the nodes described by <code>e</code> have been
     * inserted into the model.
     *
     * @param e - the <code>TreeModelEvent</code> encapsulating nodes and location
     */
    protected void treeNodesInserted(TreeModelEvent e) {
        fireTreeModelListener (e, NODE_INSERTED);
    }

    /**
     * Informs listeners that the nodes described by <code>e</code> have been
     * removed from the model.
     *
     * @param e - the <code>TreeModelEvent</code> encapsulating nodes and location
     */
    protected void treeNodesRemoved(TreeModelEvent e) {
        fireTreeModelListener (e, NODE_REMOVED);
    }

    /**
     * Informs listeners that the nodes described by <code>e</code> have changed
     * in structure.
     *
     * @param e - the <code>TreeModelEvent</code> encapsulating nodes that change
     */
    protected void treeStructureChanged(TreeModelEvent e) {
        fireTreeModelListener (e, STRUCTURE_CHANGED);
    }
    
    /**
     * Distributes changes in tree structure to model listeners
     * @param e tree structure change descriptor
     * @param state one of the following: NODE_CHANGED, NODE_INSERTED, 
     *        NODE_REMOVED, STRUCTURE_CHANGED
     */
    protected void fireTreeModelListener(TreeModelEvent e, final int state) {
        // Notification walks the array returned at this moment. Listeners added or removed by a
        // listener during this call only affect this pass if that array changes.
        Object [] listeners = listenerList.getListenerList();
        
        // Runs from the last element to the first, so the most recently added listener is notified
        // first.
        for (int i = listeners.length; --i >= 0;) {
            // A RuntimeException from one listener is logged and does not stop the others from
            // getting the event.
            try {
                // Every element must be a TreeModelListener. Anything else fails this cast with a
                // ClassCastException, which is logged like a listener failure.
                TreeModelListener listener = (TreeModelListener)listeners[i];
                // A state other than the four identifiers matches no case, so no listener method
                // is called.
                switch (state) {
                    case NODE_CHANGED:
                        listener.treeNodesChanged (e);
                        break;
                    case NODE_INSERTED:
                        listener.treeNodesInserted (e);
                        break;
                    case NODE_REMOVED:
                        listener.treeNodesRemoved (e);
                        break;
                    case STRUCTURE_CHANGED:
                        listener.treeStructureChanged (e);
                        break;
                }
            }
            catch (RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }

 // TreeModel interface -----------------------------------------------------

    /**
     * Returns the root of the tree.  Returns <code>null</code>
     * only if the tree has no nodes.
     * @return  the root of the tree 
     */
    public abstract Object getRoot();


    /**
     * Returns the index of child in parent.  This method returns -1 
     * if the <code>parent</code> or <code>child</code> is null.
     * @param parent a node in the tree, obtained from this data source, or <code>null</code>.
     * @param child a node in the tree, obtained from this data source, or <code>null</code>.
     * @return the index of the child in the parent, or -1 if either
     *    <code>child</code> or <code>parent</code> are <code>null</code>
     */
    public abstract int getIndexOfChild(Object parent, Object child);


    /**
     * Returns the child of parent at index <code>index</code> in its parent's
     * child array.  <code>parent</code> must be a node previously obtained from
     * this data source. This should not return <code>null</code> if 
     * <code>index</code> is a valid index for <code>parent</code> (that is<code>index >= 0 &&
     * index < getChildCount(parent)</code>).
     * @param parent a node in the tree, obtained from this data source
     * @return the child of <code>parent</code> at index <code>index</code>
     */
    public abstract Object getChild(Object parent, int index);
    

    /**
     * Returns the number of children of <code>parent</code>.  Returns 0 if the node
     * is a leaf or if it has no children.  <code>parent</code> must be a node 
     * previously obtained from this data source.
     *
     * @param   parent a node in the tree, obtained from this data source
     * @return  the number of children of the node <code>parent</code>
     */
    public abstract int getChildCount(Object parent);


    /**
     * Returns <code>true</code> if <code>node</code> is a leaf.
     * It is possible for this method to return <code>false</code> 
     * even if <code>node</code> has no children.
     * A directory in a filesystem, for example,
     * may contain no files; the node representing
     * the directory is not a leaf, but it also has no children.
     *
     * @param   node - a node in the tree, obtained from this data source
     * @return  true if <code>node</code> is a leaf
     */
    public abstract boolean isLeaf(Object node);


    /**
     * Messaged when the user has altered the value for the item identified
     * by <code>path</code> to <code>newValue</code>.
     * If <code>newValue</code> signifies a truly new value
     * the model should post a <code>treeNodesChanged</code> event.
     *
     * @param	path path to the node that the user has altered.
     * @param	newValue the new value from the TreeCellEditor.
     */
    public abstract void valueForPathChanged(TreePath path, Object newValue);
}
