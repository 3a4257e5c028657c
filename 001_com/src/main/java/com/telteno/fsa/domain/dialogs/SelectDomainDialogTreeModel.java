/*
 * Read-only Swing TreeModel over a SuperDomain hierarchy in which hosts can be shown or hidden.
 * showHosts decides whether child counts and leaf tests use all children or only subdomains.
 * setRootDomain notifies listeners with a structure change rooted at the new root, and edits
 * through valueForPathChanged are ignored.
 */
package com.telteno.fsa.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.shaded.common.util.FEventListenerList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * SelectDomainDialog specific tree model
 */
final class SelectDomainDialogTreeModel implements TreeModel {

  private SuperDomain rootDomain=null;

  private boolean showHosts=false;

  private final FEventListenerList listenerList=new FEventListenerList();

  SelectDomainDialogTreeModel() {}

  /**
   * Fires no event, so call it before setRootDomain, as SelectDomainPanel.init does, for the tree
   * to pick up the new mode.
   */
  final void setShowHosts(boolean showHosts) {
    this.showHosts=showHosts;
  }

  /**
   * Setting null fires no event, because building the event needs the root's path.
   */
  final void setRootDomain(SuperDomain rootDomain) {
    this.rootDomain=rootDomain;
    if(rootDomain!=null)
      fireTreeStructureChanged();
  }

  public final Object getRoot() {
    return rootDomain;
  }

  public final int getIndexOfChild(Object parent, Object child) {
    SuperDomain parentDomain=(SuperDomain)parent;

    return parentDomain.indexOf((Domain)child);
  }

  public final Object getChild(Object parent, int index) {
    SuperDomain parentDomain=(SuperDomain)parent;

    return parentDomain.getChildAt(index);
  }

  /**
   * A null parent has no children; otherwise hidden hosts are left out of the count.
   */
  public final int getChildCount(Object parent) {
    if(parent==null)
      return 0;

    SuperDomain parentDomain=(SuperDomain)parent;

    return showHosts ? parentDomain.getChildCount() : parentDomain.getSubdomainsCount();
  }

  /**
   * Hosts are leaves when shown; with hosts hidden every node is cast to SuperDomain and is a leaf
   * if it has no subdomains.
   */
  public final boolean isLeaf(Object node) {
    if(node==null)
      return true;

    if(showHosts) {
      if(node instanceof Host)
        return true;
      else {
        return !((SuperDomain)node).hasChildren();
      }
    }
    else {
      SuperDomain domain=(SuperDomain)node;

      return domain.getSubdomainsCount()==0;
    }
  }

  public final void valueForPathChanged(TreePath path, Object newValue) {
  }

  public final void addTreeModelListener(TreeModelListener l) {
    listenerList.add(l);
  }

  public final void removeTreeModelListener(TreeModelListener l) {
    listenerList.remove(l);
  }

  /**
   * Calls listeners back to front, each with a path from rootDomain.getPathToRoot().
   */
  private void fireTreeStructureChanged() {
    Object[] listeners=listenerList.getListenerList();
    TreeModelEvent event=new TreeModelEvent(this, rootDomain.getPathToRoot());

    int k=listeners.length;

    while(--k>=0)
      ((TreeModelListener)listeners[k]).treeStructureChanged(event);
  }
}
