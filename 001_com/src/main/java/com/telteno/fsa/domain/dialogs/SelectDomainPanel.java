/*
 * Builds a scrollable single-selection tree over a SelectDomainDialogTreeModel, with a titled
 * border and a fixed row height. init sets the host mode and root, can expand every node, and
 * selects the current domain. getSelectedDomain reads the tree's last selected path component, and
 * dispose releases the root from the model.
 */
package com.telteno.fsa.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.FTree;
import com.telteno.shaded.common.awt.IconTreeCellRenderer;
import com.telteno.shaded.common.util.Resources;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.CompoundBorder;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel containing tree view for domain structure viewing.
 */
public final class SelectDomainPanel {

  private final SelectDomainDialogTreeModel domainTreeModel=new SelectDomainDialogTreeModel();

  private final FTree domainTree=new FTree();

  private JScrollPane scrollPane;


  /**
   * Creates a new selection panel based on given tree cell renderer.
   */
  public SelectDomainPanel(TreeCellRenderer domainTreeCellRenderer) {
    domainTree.setCellRenderer(domainTreeCellRenderer);

    createUI();
  }

  private void createUI() {
    scrollPane=new FScrollPane(domainTree);

    scrollPane.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("policyDomains"), "Stylish"), scrollPane.getBorder()));

    domainTree.setShowsRootHandles(true);
    domainTree.setAutoscrolls(true);
    domainTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    // Row height is the largest of the two icon maxima and the height of a sample rendered cell,
    // so every row fits the tallest icon or line of text.
    int maxRowHeight=Math.max(Math.max(SuperDomain.getMaxIconHeight(), Host.getMaxIconHeight()), IconTreeCellRenderer.getSharedInstance().getTreeCellRendererComponent(domainTree, "text", false, false, true, 0, false).getPreferredSize().height);

    domainTree.setRowHeight(maxRowHeight);
  }

  public void init(SuperDomain rootDomain, Domain currentDomain, boolean showHosts, boolean expand) {
    // Host mode is set before the root so that the structure event fired by setRootDomain already
    // uses the new mode.
    domainTreeModel.setShowHosts(showHosts);
    domainTreeModel.setRootDomain(rootDomain);
    domainTree.setModel(domainTreeModel);

    if(expand) {
      if(domainTreeModel.getRoot()!=null)
        expandChild(domainTreeModel.getRoot());
    }

    // The selection path comes from the domain's own path to its root.
    if(currentDomain!=null)
      domainTree.setSelectionPath(new TreePath(currentDomain.getPathToRoot()));
  }

  /**
   * Depth-first: each non-leaf child is expanded after its own subtree, then the node itself; for
   * root R holding A holding B, paths B, A and R are expanded in that order.
   */
  private void expandChild(Object root) {
    if(!domainTreeModel.isLeaf(root)) {
      int count=domainTreeModel.getChildCount(root);

      for(int i=0; i<count; i++) {
        Object child=domainTreeModel.getChild(root, i);

        expandChild(child); // do recursive

        domainTree.expandPath(new TreePath(((Domain)child).getPathToRoot()));
      }

      domainTree.expandPath(new TreePath(((Domain)root).getPathToRoot()));
    }
  }


  /**
   * Returns a component that provides this selection panel's implementation.
   */
  public JComponent getComponent() {
    return scrollPane;
  }

  public JTree getTreeComponent() {
    return domainTree;
  }

 /**
  * Clears the resources held by this instance (if there are any).
  */
  public void dispose() {
    // Fires no event, since a null root skips notification; the tree keeps this model.
    domainTreeModel.setRootDomain(null); // release the root domain
  }

  /**
   * Return selected domain or null if none selected.
   */
  public Domain getSelectedDomain() {
    // Casts whatever node was selected last, so with hosts shown this can be a host.
    return (Domain)domainTree.getLastSelectedPathComponent();
  }
}
