package com.telteno.fspmc.ui.common.domain;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * TreeState keeps the expansion and selection state
 * of the JTree.
 *
 * NB: it is <code>JTree</code> specific class:
 * method <code>getExpandedDescendants(TreePath)</code>
 * is JTree-specific (NOT NODE specific).
 */
final class TreeState {
   // connected objects, should be set once before using the class
   private final JTree domainTree;

   // persistent state variables, set by save(DefaultMutableTreeNode)
   // after previous persistent state has been restored
   private boolean isExpanded = false;
   private boolean isSelected = false;
   /**
    * Stores nodes, not paths, so restore() rebuilds each path from the node's current position
    * even after the node has moved.
    */
   private final List<DefaultMutableTreeNode> expandedSubdomainsList
      = new ArrayList<DefaultMutableTreeNode>(3);


   /**
    * Instance constructor
    *
    * @param domainTree cannot be <code>null</code>
    */
   TreeState(JTree domainTree) {
      this.domainTree = domainTree;
   }

   /**
    * Saves the current state of <code>JTree</code>.
    * The state is saved for given <code>node</code>
    * and the tree paths under the node.
    * <p>
    * <i>Implementation notes:</i>
    * <code>JTree</code> API is used to save the state,
    * <code>TreeNode</code> and <code>TreePath</code>
    * abstractions do not allow to store more information
    * than the JTree class does.
    *
    * <br>
    *
    * If the parent of <code>node</code> is <code>null</code>
    * (i.e. the node has already been removed from the tree),
    * the saved state is reset to not expanded and not selected.
    */
   public void save(DefaultMutableTreeNode node) {
      TreeNode parent = node.getParent();
      if (parent != null) {
         // The path comes from the node's current position, so save() must run before the node is
         // detached.
         TreePath path = new TreePath(node.getPath());
         isExpanded = domainTree.isExpanded(path);
         // Cleared on every save so the descendants of a previously saved node are not
         // re-expanded.
         expandedSubdomainsList.clear();

         if (isExpanded) {
            Enumeration<TreePath> expandedDescendants
               = domainTree.getExpandedDescendants(path);

            // getExpandedDescendants may return null, for example when nothing under the path is
            // expanded.
            if (expandedDescendants != null) {
               while(expandedDescendants.hasMoreElements()) {
                  TreePath expandedDescendant
                     = expandedDescendants.nextElement();

                  // Assumes every node in the tree is a DomainTreeNode.
                  DomainTreeNode expandedNode
                     = (DomainTreeNode)expandedDescendant.getLastPathComponent();
                  expandedSubdomainsList.add(expandedNode);
               }
            }
         }

         isSelected = domainTree.isPathSelected(path);
      } else {
         isExpanded = false;
         expandedSubdomainsList.clear();

         isSelected = false;
      }
   }


   /**
    * Restores the state of the tree for the given <code>node</code>.
    * The state must have been stored by calling <code>save(node)</code>
    * <b>immediately before</b> calling this method.
    * <p>
    * If the parent of <code>node</code> is <code>null</code>,
    * i.e. the node is not in the tree, the method simply returns:
    * its the normal flow of execution if domain has already been removed
    * from the tree.
    *
    * @see #save(DefaultMutableTreeNode)
    */
   public void restore(DefaultMutableTreeNode node) {
      TreeNode parent = node.getParent();
      if (parent != null) {
         TreePath path = null;

         if (isSelected) {
            path = new TreePath(node.getPath());
            // setSelectionPath replaces the whole selection of the tree, so other selected paths
            // are dropped.
            domainTree.setSelectionPath(path);
         }

         if (isExpanded) {
            if (path == null) {
               // the node was not selected, so its path is not built yet
               path = new TreePath(node.getPath());
            }

            // The node is expanded first, then each descendant that was expanded when the state
            // was saved.
            domainTree.expandPath(path);

            for(DefaultMutableTreeNode expandedSubNode : expandedSubdomainsList) {
               domainTree
                  .expandPath(new TreePath(expandedSubNode.getPath()));
            }

            // Cleared so that a second restore() without a new save() does not expand the same
            // subnodes again.
            expandedSubdomainsList.clear();
         }
      }
   }
}
