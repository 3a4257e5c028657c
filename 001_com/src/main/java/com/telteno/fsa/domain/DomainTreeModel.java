/*
 * Exposes a SuperDomain/Host hierarchy to Swing as a TreeModel, and broadcasts domain changes to
 * two kinds of listeners kept in one EventListenerList: TreeModelListeners and
 * DomainStructureListeners. The read-only TreeModel methods delegate directly to SuperDomain,
 * starting from a root that must first be installed with setRoot. Package-level notification
 * methods are called before or after changes to the domain tree. Each builds its event once, walks
 * the listener pairs from the last registered to the first, and logs any RuntimeException from a
 * listener before moving on. TreeModelListeners are called directly when already on the event
 * dispatch thread and otherwise through invokeInEDT, while DomainStructureListeners are called on
 * the caller's thread. Several methods also show a wait cursor on the main frame while they
 * dispatch.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.util.BitSet;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A specialized tree model for use with a Domain tree,
 * backed by the domain tree structure.
 *
 * Note:
 * The domain objects of the tree model, accessible with e.g. <code>getChild()</code>,
 * are <code>Domain</code>s and not their wrappers.
 */
public final class DomainTreeModel implements TreeModel, Debug
{
    /**
     * Static trace handle, created once for the class by the tracing library's factory.
     */
    static final JTrace T = JTrace.CREATE_TRACE();
    
//// DATA MEMBERS ////
    
    private final FsaPrivateApi fsa;
    /**
     * Holds both listener kinds in one list, keyed by class. getListenerList returns alternating
     * class and listener entries, which is why every fire loop steps by two and compares the even
     * entry against a class.
     */
    private final EventListenerList listenerList = new EventListenerList();
    
    /**
     * Stays null until setRoot is called, so getRoot and getChild(null, i) return null before
     * then. domainTreeChanged dereferences it and therefore needs it set.
     */
    private SuperDomain root = null;

//// CONSTRUCTORS ///
    
    DomainTreeModel(FsaPrivateApi fsa)
    {
        // Used only to reach the main frame, whose cursor becomes a wait cursor while some
        // notifications run.
        this.fsa = fsa;
    }

//// PUBLIC METHODS ////

    /**
     * Returns the root of the domain tree.
     */
    public final Object getRoot()
    {
        // Returns the same object as getRootDomain, typed as Object because the TreeModel
        // interface requires it.
        return root;
    }

    /**
     * Returns the root of the domain tree.
     */
    public final SuperDomain getRootDomain()
    {
        return root;
    }

    /**
     * Sets the root of the domain tree.
     */
    final void setRoot(SuperDomain root)
    {
        // Fires no event by itself; views learn of a new root only when domainTreeChanged is
        // called afterwards.
        this.root = root;
    }

//  Implementation of the TreeModel interface that uses the domain model as backing store.
//  Note: no list of listeners is kept by the domain model; only those listeners
//  are kept that are registered directly on the DomainTreeModel.

    /**
     * @return the root if <code>parent</code> is <b>null</b>, the child at index
     * <code>index</code> of <code>parent</code> if it is a SuperDomain,
     * or <b>null</b> otherwise.
     */
    public final Object getChild(Object parent, int index)
    {
        // A null parent yields the root whatever the index. For a SuperDomain the index goes to
        // getChildAt unchecked, and Hosts or any other objects give null.
        if (parent == null)
            return root;
        else if (parent instanceof SuperDomain)
            return ((SuperDomain)parent).getChildAt(index);
        else
            return null;
    }

    /**
     * @return the number of children of parent <code>parent</code>, or 0
     * if <code>parent</code> is not a SuperDomain.
     */
    public final int getChildCount(Object parent)
    {
        // Hosts and any other non-SuperDomain objects report no children, which matches getChild
        // returning null for them.
        if (parent instanceof SuperDomain)
            return ((SuperDomain)parent).getChildCount();
        else
            return 0;
    }

    /**
     * @return <b>true</b> if <code>parent</code> is a Host or a SuperDomain without children.
     */
    public final boolean isLeaf(Object parent)
    {
        // Hosts are always leaves. The cast below assumes every other node is a SuperDomain, so a
        // SuperDomain without children is also shown as a leaf.
        if (parent instanceof Host)
            return true;

        return ((SuperDomain)parent).hasChildren() == false;
    }

    /**
     * Does nothing at all.
     * <br>
     * Can not be implemented since the tree model doesn't know which datamodel to update.
     */
    public final void valueForPathChanged(TreePath path, Object domain)
    {}

    /**
     * @return the index of child <code>child</code> in
     * parent <code>parent</code>, or -1 if <code>parent</code>
     * is not a SuperDomain.
     */
    public final int getIndexOfChild(Object parent, Object child)
    {
        // The child is cast to Domain and looked up with SuperDomain.indexOf. Any non-SuperDomain
        // parent gives -1 without the child being examined.
        if (parent instanceof SuperDomain)
            return ((SuperDomain)parent).indexOf((Domain)child);
        else
            return -1;
    }
    
    /**
     * @param l TreeModelListener The listener to add.
     *
     */
    public final void addTreeModelListener(TreeModelListener l)
    {
        // Stored under the TreeModelListener key, so the fire loops can tell Swing listeners apart
        // from DomainStructureListeners in the shared list.
        listenerList.add(TreeModelListener.class, l);
    }

    /**
     * @param l TreeModelListener The listener to remove.
     *
     */
    public final void removeTreeModelListener(TreeModelListener l)
    {
        listenerList.remove(TreeModelListener.class, l);
    }

    final void addDomainStructureListener(DomainStructureListener l)
    {
        // Stored under its own key. These listeners receive the domain-level events, and are
        // always invoked on the calling thread.
        listenerList.add(DomainStructureListener.class, l);
    }
    
    final void removeDomainStructureListener(DomainStructureListener l)
    {
        listenerList.remove(DomainStructureListener.class, l);
    }
    
    
//  Internal methods for event maintenance
    
    final void domainsWereInserted(SuperDomain domain, int[] childIndices)
    {
        // A null index array still notifies DomainStructureListeners, with null children, but
        // fireDomainsWereInserted then skips every TreeModelListener.
        if (childIndices != null)
        {
            int count = childIndices.length;
            Domain[] newChildren = new Domain[count];
            // Children are read from the parent after insertion, so the indices must be their new
            // positions. For example, indices {0, 3} give newChildren {child at 0, child at 3},
            // filled from the last entry back.
            for (int i = count; --i >= 0;)
                newChildren[i] = domain.getChildAt(childIndices[i]);
            
            fireDomainsWereInserted(
                    domain.getPathToRoot(),
                    childIndices,
                    newChildren);
        }
        else
            fireDomainsWereInserted(domain.getPathToRoot(), null, null);
    }
    
//TODO: Clean up this mess of methods. They should for the most part be merged into fewer ones.
    private void fireDomainsWereInserted(
            Domain[] parentPath, final int[] childIndices, final Domain[] children)
    {
        // Switches the main frame to a wait cursor for the dispatch. The previous cursor is
        // restored after the loop; a RuntimeException from a listener cannot skip that restore
        // because each one is caught inside the loop.
        JFrame mainFrame = fsa.getGUIManagerPrv().getMainFrame();
        Cursor prevCursor = mainFrame.getCursor();
        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        Object[] listeners = listenerList.getListenerList();
        // Built once and shared by every TreeModelListener, including those called later through
        // invokeInEDT; it is declared final so the anonymous Runnables can capture it.
        final TreeModelEvent e = new TreeModelEvent(this, parentPath, childIndices, children);
        DomainStructureEvent ds = null;
        final Class treeModelListenerClass = TreeModelListener.class;
        final Class domainStructureListenerClass = DomainStructureListener.class;
        // Walks the class/listener pairs from the end, so listeners registered last are notified
        // first; i is the class entry and i+1 the listener.
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
try
{
            if (listeners[i] == treeModelListenerClass && childIndices != null)
            {
final TreeModelListener l = (TreeModelListener)listeners[i+1];
                // Calls the listener directly when already on the event dispatch thread; otherwise
                // the call is handed to invokeInEDT, with the listener captured in a final local
                // for the Runnable.
                if (EventQueue.isDispatchThread())
                {
                    l.treeNodesInserted(e);
                }
                else
                    EventQueueUtilities.invokeInEDT(new Runnable() {
                        public void run()
                        {
                            l.treeNodesInserted(e);
                        }
                    });
            }
            else if (listeners[i] == domainStructureListenerClass)
            {
                // Created lazily, once, and only when at least one DomainStructureListener is
                // present. Its parent is the last element of the parent path, cast to SuperDomain,
                // and it carries no property data (-1 and null).
                if (ds == null)
                    ds = new DomainStructureEvent(this, (SuperDomain)parentPath[parentPath.length-1], children, -1, null);
                final DomainStructureListener l = (DomainStructureListener)listeners[i+1];
                // Called on the current thread, not moved to the event dispatch thread.
                l.domainsInserted(ds);
            }
}
catch (RuntimeException ex)
{
// A failing listener is logged and the loop goes on, so the remaining listeners are still
// notified.
ErrorLog.log(ex);
}
        }
        mainFrame.setCursor(prevCursor);
    }
    
    /**
     * The nodes have been moved within <code>oldParent</code>
     * and <code>newParent</code>.
     */
    final void nodesWereMovedFrom(SuperDomain oldParent, SuperDomain newParent, int[] oldChildIndices, int[] newChildIndices)
    {
        // Removal half of a move, reported to TreeModelListeners only. Children are fetched from
        // newParent at their new indices but reported as removed from oldParent at
        // oldChildIndices, so both index arrays must be parallel and of equal length. For example,
        // a child moved from index 2 to index 0 gives children[0] = newParent.getChildAt(0), sent
        // in a removal event at index 2. No wait cursor is shown here.
        int count = newChildIndices.length;
        Domain[] children = new Domain[count];
        for (int i = count; --i >= 0;)
            children[i] = newParent.getChildAt(newChildIndices[i]);
        
        Object[] listeners = listenerList.getListenerList();
        final TreeModelEvent e = new TreeModelEvent(this, oldParent.getPathToRoot(), oldChildIndices, children);

        final Class treeModelListenerClass = TreeModelListener.class;
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
try
{
            if (listeners[i] == treeModelListenerClass)
            {
final TreeModelListener l = (TreeModelListener)listeners[i+1];
                if (EventQueue.isDispatchThread())
                    l.treeNodesRemoved(e);
                else
                    EventQueueUtilities.invokeInEDT(new Runnable() {
                        public void run()
                        {
                            l.treeNodesRemoved(e);
                        }
                    });
            }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
        }
    }

    /**
     * Insertion half of a move: reports the children now at newChildIndices of newParent as
     * inserted, again only to TreeModelListeners and without a wait cursor.
     */
    final void nodesWereMovedTo(SuperDomain newParent, int[] newChildIndices)
    {
        int count = newChildIndices.length;
        Domain[] children = new Domain[count];
        for (int i = count; --i >= 0;)
            children[i] = newParent.getChildAt(newChildIndices[i]);
        
        Object[] listeners = listenerList.getListenerList();
        final TreeModelEvent e = new TreeModelEvent(this, newParent.getPathToRoot(), newChildIndices, children);
        
        final Class treeModelListenerClass = TreeModelListener.class;
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
try
{
            if (listeners[i] == treeModelListenerClass)
            {
final TreeModelListener l = (TreeModelListener)listeners[i+1];
                if (EventQueue.isDispatchThread())
                {
                    l.treeNodesInserted(e);
                }
                else
                    EventQueueUtilities.invokeInEDT(new Runnable() {
                        public void run()
                        {
                                l.treeNodesInserted(e);
                        }
                    });
            }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
        }
    }

    /**
     * Tells only DomainStructureListeners about a move. It sends one event for the old parent and
     * one for the new, both carrying the same children array; no TreeModelListener is notified
     * here.
     */
    final void domainsWereMoved(SuperDomain oldParent, SuperDomain newParent, Domain[] children)
    {
        JFrame mainFrame = fsa.getGUIManagerPrv().getMainFrame();
        Cursor prevCursor = mainFrame.getCursor();
        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        Object[] listeners = listenerList.getListenerList();

        DomainStructureEvent source = null;
        DomainStructureEvent destination = null;
        
        final Class domainStructureListenerClass = DomainStructureListener.class;
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
try
{
            if (listeners[i] == domainStructureListenerClass)
            {
                if (source == null)
                {
                    source      = new DomainStructureEvent(this, oldParent, children, -1, null);
                    destination = new DomainStructureEvent(this, newParent, children, -1, null);
                }
                ((DomainStructureListener)listeners[i+1]).domainsMoved(source, destination);
            }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
        }
        mainFrame.setCursor(prevCursor);
    }
    
    /**
     * Called before removal, and only DomainStructureListeners hear about it. They get the
     * children the caller supplies, and the event's parent is the last element of domain's path.
     */
    final void domainsWillBeRemoved(SuperDomain domain, int[] childIndices, Domain[] children)
    {
        Domain[] path = domain.getPathToRoot();

        Object[] listeners = listenerList.getListenerList();
        DomainStructureEvent ds = null;
        
        final Class domainStructureListenerClass = DomainStructureListener.class;
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
try
{
            if (listeners[i] == domainStructureListenerClass)
            {
                if (ds == null)
                    ds = new DomainStructureEvent(this, (SuperDomain)path[path.length-1], children, -1, null);
                final DomainStructureListener l = (DomainStructureListener)listeners[i+1];
                l.domainsRemoving(ds);
            }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
        }
    }
    
    /**
     * The removed domains come from the caller because they are no longer reachable through
     * subject. A null changedIndices leaves the TreeModelEvent null, so TreeModelListeners are
     * skipped while DomainStructureListeners are still told.
     */
    final void domainsWereRemoved(SuperDomain subject, int[] changedIndices, Domain[] domains)
    {
        Domain[] path = subject.getPathToRoot();
        JFrame mainFrame = fsa.getGUIManagerPrv().getMainFrame();
        Cursor prevCursor = mainFrame.getCursor();
        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        Object[] listeners = listenerList.getListenerList();
        final TreeModelEvent e =
                    (changedIndices != null)? 
                        new TreeModelEvent(this, path, changedIndices, domains)
                    : null; 
        DomainStructureEvent ds = null;
        
        final Class treeModelListenerClass = TreeModelListener.class;
        final Class domainStructureListenerClass = DomainStructureListener.class;
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
try
{
            if (listeners[i] == treeModelListenerClass)
            {
                if (e != null)
                {
final TreeModelListener l = (TreeModelListener)listeners[i+1];
                    if (EventQueue.isDispatchThread())
                    {
                        l.treeNodesRemoved(e);
                    }
                    else
                        EventQueueUtilities.invokeInEDT(new Runnable() {
                            public void run()
                            {
                                l.treeNodesRemoved(e);
                            }
                        });
                }
            }
            else if (listeners[i] == domainStructureListenerClass)
            {
                if (ds == null)
                    ds = new DomainStructureEvent(this, (SuperDomain)path[path.length-1], domains, -1, null);
                final DomainStructureListener l = (DomainStructureListener)listeners[i+1];
                l.domainsRemoved(ds);
            }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
        }
        mainFrame.setCursor(prevCursor);
    }

    /**
     * Reports a reorder within one parent as a removal at oldIndex followed by an insertion at
     * newIndex; equal indices send nothing. For example, moving a child from 4 to 1 sends
     * treeNodesRemoved with {4}, then treeNodesInserted with {1}, both carrying the same domain
     * and parent path.
     */
    final void nodeIndexChanged(SuperDomain parent, int oldIndex, int newIndex, Domain domain)
    {
        if (oldIndex != newIndex)
        {
            Domain[] path = parent.getPathToRoot();
            int[] removeIndices = new int[] { oldIndex };
            int[] addIndices = new int[] { newIndex };
            Domain[] children = new Domain[] { domain };
            Object[] listeners = listenerList.getListenerList();
            final TreeModelEvent e = new TreeModelEvent(this, path, removeIndices, children);
            
            final Class treeModelListenerClass = TreeModelListener.class;
//remove old
            for (int i = listeners.length - 2; i >= 0; i -= 2)
            {
try
{
                if (listeners[i] == treeModelListenerClass)
                {
final TreeModelListener l = (TreeModelListener)listeners[i+1];
                    if (EventQueue.isDispatchThread())
                    {
                        l.treeNodesRemoved(e);
                    }
                    else
                        EventQueueUtilities.invokeInEDT(new Runnable() {
                            public void run()
                            {
                                l.treeNodesRemoved(e);
                            }
                        });
                }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
            }
//add at new
            final TreeModelEvent e2 = new TreeModelEvent(this, path, addIndices, children);
            // This loop starts only after the removal loop has run over every listener, so no
            // insertion is issued before all removals have been called or queued.
            for (int i = listeners.length - 2; i >= 0; i -= 2)
            {
try
{
                if (listeners[i] == treeModelListenerClass)
                {
final TreeModelListener l = (TreeModelListener)listeners[i+1];
                    if (EventQueue.isDispatchThread())
                    {
                        l.treeNodesInserted(e2);
                    }
                    else
                        EventQueueUtilities.invokeInEDT(new Runnable() {
                            public void run()
                            {
                                l.treeNodesInserted(e2);
                            }
                        });
                }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
            }
        }
    }
    
    /**
     * Sends treeNodesChanged for one domain. With a parent, the event names the parent's path and
     * the domain's index in it. Without one, the path is just the domain and the indices and
     * children are null, which Swing treats as a change to the root.
     */
    final void nodeRepresentationChanged(Domain domain)
    {
        {
            Object[] listeners = listenerList.getListenerList();
            
            final TreeModelEvent e;
            SuperDomain p = domain.getParent();
            if (p != null)
            {
                e = new TreeModelEvent(
                        this,
                        p.getPathToRoot(),
                        new int[] { p.indexOf(domain) },
                        new Object[] { domain });
            }
            else
                e = new TreeModelEvent(this, new Object[] { domain }, null, null);
            
            final Class treeModelListenerClass = TreeModelListener.class;
            for (int i = listeners.length-2; i >= 0; i -= 2)
            {
try
{
                if (listeners[i] == treeModelListenerClass)
                {
final TreeModelListener l = (TreeModelListener)listeners[i+1];
                    if (EventQueue.isDispatchThread())
                    {
                        l.treeNodesChanged(e);
                    }
                    else
                        EventQueueUtilities.invokeInEDT(new Runnable() {
                            public void run()
                            {
                                l.treeNodesChanged(e);
                            }
                        });
                }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
            }
        }
    }
    
    /**
     * Runs the whole batch inside invokeInEDT, so each nodeRepresentationChanged call takes its
     * direct dispatch-thread branch. The list is read from last to first, and each element must be
     * a Domain.
     */
    final void nodesRepresentationChanged(final List domains)
    {
        EventQueueUtilities.invokeInEDT(new Runnable() {
            public void run()
            {
                int i = domains.size();
                while (--i >= 0)
                {            
                    Domain domain = (Domain)domains.get(i);
                    nodeRepresentationChanged(domain);
                }
            }
        });
    }

    
    
    /*
     *  Only nodes that have been ATTACHED to the tree can be included.
     */
    final void nodesRepresentationChanged(SuperDomain domain, int[] childIndices)
    {
        // Children are resolved from domain at the given indices, so the indices must be current.
        // They are then sent together as one treeNodesChanged event.
        int count = childIndices.length;
        Domain[] children = new Domain[count];
        for (int i = count; --i >= 0;)
            children[i] = domain.getChildAt(childIndices[i]);

        Domain[] path = domain.getPathToRoot();
        Object[] listeners = listenerList.getListenerList();
        final TreeModelEvent e = new TreeModelEvent(this, path, childIndices, children);

        final Class treeModelListenerClass = TreeModelListener.class;
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
try
{
            if (listeners[i] == treeModelListenerClass)
            {
final TreeModelListener l = (TreeModelListener)listeners[i+1];
                if (EventQueue.isDispatchThread())
                {
                    l.treeNodesChanged(e);
                }
                else
                    EventQueueUtilities.invokeInEDT(new Runnable() {
                        public void run()
                        {
                            l.treeNodesChanged(e);
                        }
                    });
            }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
        }
    }
    
    /**
     * Property-change broadcast to DomainStructureListeners only, while the main frame shows a
     * wait cursor. The event has no parent and carries the changed domains, the property count and
     * the bit set of updated properties.
     */
    final void domainsChanged(Domain[] domains, int propertiesCount, BitSet updatedProperties)
    {
        JFrame mainFrame = fsa.getGUIManagerPrv().getMainFrame();
        Cursor prevCursor = mainFrame.getCursor();
        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        Object[] listeners = listenerList.getListenerList();
        DomainStructureEvent event = null;
        
        final Class domainStructureListenerClass = DomainStructureListener.class;
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
try
{
            if (listeners[i] == domainStructureListenerClass)
            {
                if (event == null)
                    event = new DomainStructureEvent(this, null, domains, propertiesCount, updatedProperties);
                final DomainStructureListener l = (DomainStructureListener)listeners[i+1];
                l.domainsChanged(event);
            }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
        }
        mainFrame.setCursor(prevCursor);
    }
    
    /**
     * Announces a coming whole-tree change to DomainStructureListeners only. The event has no
     * parent, no domains and no property data, and there is no cursor change.
     */
    final void domainTreeWillBeChanged()
    {
        Object[] listeners = listenerList.getListenerList();
        DomainStructureEvent domainStructureEvent = null;
        
        final Class domainStructureListenerClass = DomainStructureListener.class;
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
try
{
            if (listeners[i] == domainStructureListenerClass)
            {
                if (domainStructureEvent == null)
                    domainStructureEvent = new DomainStructureEvent(this, null, null, -1, null);
                final DomainStructureListener l = (DomainStructureListener)listeners[i+1];
                l.domainStructureWillBeChanged(domainStructureEvent);
            }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
        }
    }
    
    /**
     * Tells everyone that the whole tree changed. First every TreeModelListener gets
     * treeStructureChanged for the root's path; then, in a separate pass, every
     * DomainStructureListener gets domainStructureChanged.
     */
    final void domainTreeChanged()
    {
        Object[] listeners = listenerList.getListenerList();
        // Needs root to be set. The event holds only a path, which in Swing means the structure
        // below that node changed.
        final TreeModelEvent treeModelEvent = new TreeModelEvent(this, root.getPathToRoot());
        DomainStructureEvent domainStructureEvent = null;
        
        final Class treeModelListenerClass = TreeModelListener.class;
        final Class domainStructureListenerClass = DomainStructureListener.class;
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
try
{
            if (listeners[i] == treeModelListenerClass)
            {
final TreeModelListener l = (TreeModelListener)listeners[i+1];
                if (EventQueue.isDispatchThread())
                    l.treeStructureChanged(treeModelEvent);
                else
                    EventQueueUtilities.invokeInEDT(new Runnable() {
                        public void run()
                        {
                            l.treeStructureChanged(treeModelEvent);
                        }
                    });
            }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
        }

        // The second pass starts only after all TreeModelListeners were called or queued, so the
        // two listener kinds are never interleaved.
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
try
{
            if (listeners[i] == domainStructureListenerClass)
            {
                if (domainStructureEvent == null)
                    domainStructureEvent = new DomainStructureEvent(this, null, null, -1, null);
                final DomainStructureListener l = (DomainStructureListener)listeners[i+1];
                l.domainStructureChanged(domainStructureEvent);
            }
}
catch (RuntimeException ex)
{
ErrorLog.log(ex);
}
        }
    }
}
