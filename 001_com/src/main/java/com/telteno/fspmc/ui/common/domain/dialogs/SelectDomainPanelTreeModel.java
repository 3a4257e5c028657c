/*
 * Adapts a SuperDomain hierarchy to Swing's TreeModel without keeping nodes of its own. Each
 * domain is turned into a tree node by the wrapped PolicyDomainTreeModel's domainToNode, and
 * parent and child queries unwrap nodes back to their domains. The showHosts flag decides whether
 * a domain's children include hosts or only subdomains, so it should be set before the root. A
 * non-null root announces a whole-tree structure change to registered listeners.
 */
package com.telteno.fspmc.ui.common.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fspmc.ui.common.domain.DomainTreeNode;
import com.telteno.fspmc.ui.common.domain.HostTreeNode;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;
import com.telteno.fspmc.ui.common.domain.SuperDomainTreeNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Model for the domain tree in the "Select Domain" dialog.
 *
 */
final class SelectDomainPanelTreeModel implements TreeModel {
    
    private SuperDomain rootDomain = null;
    
    private boolean showHosts = false;
    
    /**
     * A copy-on-write list lets a listener add or remove listeners while fireTreeStructureChanged
     * is iterating, without a ConcurrentModificationException.
     */
    private final List<TreeModelListener> treeModelListeners = new CopyOnWriteArrayList<TreeModelListener>();
    
    private final PolicyDomainTreeModel treeModel;
    
    
    SelectDomainPanelTreeModel(PolicyDomainTreeModel treeModel) {
        this.treeModel = treeModel;
    }
    
    
    
    void setShowHosts(boolean showHosts) {
        this.showHosts = showHosts;
    }
    
    
    
    /**
     * Passing null, as the panel's dispose does, clears the root without an event, because
     * building the event needs the root node's path.
     */
    void setRootDomain(SuperDomain rootDomain) {
        this.rootDomain = rootDomain;
        if (rootDomain != null) {
            fireTreeStructureChanged();
        }
    }
    
    
    
    // =====================================================================
    // TreeModel API
    // =====================================================================
    @Override
    public DomainTreeNode getRoot() {
        return getTreeNode(rootDomain);
    }
    
    
    
    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // The parent must be a SuperDomainTreeNode, or the cast throws ClassCastException; the
        // child's position is the index the parent domain reports for the child's domain.
        SuperDomain parentDomain = ((SuperDomainTreeNode) parent).getUserObject();
        return parentDomain.indexOf(((DomainTreeNode) child).getUserObject());
    }
    
    
    
    @Override
    public DomainTreeNode getChild(Object parent, int index) {
        SuperDomain parentDomain = ((SuperDomainTreeNode) parent).getUserObject();
        return getTreeNode(parentDomain.getChildAt(index));
    }
    
    
    
    @Override
    public int getChildCount(Object parent) {
        // A null parent, as when no root is set, is treated as having no children.
        if (parent == null) {
            return 0;
        }
        SuperDomain parentDomain = ((SuperDomainTreeNode) parent).getUserObject();
        // With hosts shown, every child counts, otherwise only subdomains do; for example, a
        // domain with 2 subdomains and 3 hosts reports 5 or 2.
        if (showHosts) {
            return parentDomain.getChildCount();
        }
        return parentDomain.getSubdomainsCount();
    }
    
    
    
    @Override
    public boolean isLeaf(Object node) {
        if (node == null) {
            return true;
        }
        // When hosts are shown, host nodes are always leaves and a domain is a leaf only if its
        // node has no children.
        if (showHosts) {
            if (node instanceof HostTreeNode) {
                return true;
            } else {
                return(((SuperDomainTreeNode) node).getChildCount() == 0);
            }
        } else {
            // Without hosts, every node reaching here is expected to be a domain node, and
            // leafness depends only on its subdomain count.
            SuperDomainTreeNode domainNode = (SuperDomainTreeNode) node;
            return(domainNode.getUserObject().getSubdomainsCount() == 0);
        }
    }
    
    
    
    /**
     * Edits made in the tree are ignored, because this model keeps no editable values.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }
    
    
    
    @Override
    public void addTreeModelListener(TreeModelListener l) {
        treeModelListeners.add(l);
    }
    
    
    
    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        treeModelListeners.remove(l);
    }
    
    
    
    private void fireTreeStructureChanged() {
        // The event carries the root node's full path, so listeners reload the entire tree rather
        // than one branch.
        TreeModelEvent event = new TreeModelEvent(this, getTreeNode(rootDomain).getPath());
        for (TreeModelListener listener : treeModelListeners) {
            listener.treeStructureChanged(event);
        }
    }
    
    
    
    public Domain getDomain(TreePath path) {
        // No selection gives a null path, and therefore a null domain.
        if (path == null) {
            return null;
        }
        return ((DomainTreeNode) path.getLastPathComponent()).getUserObject();
    }
    
    
    
    /**
     * The path is built from the node's own ancestor path, so the domain must be one that
     * domainToNode can map.
     */
    public TreePath getPath(Domain domain) {
        return new TreePath(getTreeNode(domain).getPath());
    }
    
    
    
    public DomainTreeNode getTreeNode(Domain domain) {
        return treeModel.domainToNode(domain);
    }
    
}
