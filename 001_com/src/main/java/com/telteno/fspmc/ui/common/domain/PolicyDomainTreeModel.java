package com.telteno.fspmc.ui.common.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusService;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Tree model which mirrors the domain structure of a <code>DomainManager</code>.
 * <p>
 * Instances of this class register a <code>DomainStructureListener</code>
 * with the domain manager and keep the tree in sync with it:
 * <pre>
 *   treeModel = new PolicyDomainTreeModel(domainManager, tree, connectionStatusService); // listeners added in constructor
 *   ...
 *   treeModel.nodesRepresentationChanged(list);
 * </pre>
 * The call <code>treeModel.nodesRepresentationChanged(list)</code>
 * informs the model that representations of some nodes have changed.
 * This method call can be delayed in order to perform several updates
 * of nodes at once (for example if some operations with nodes are performed
 * in background).
 */
public final class PolicyDomainTreeModel extends DefaultTreeModel {

   private final DomainManager domainManager;
   private final HostConnectionStatusService hostConnectionStatusService;

   private final JTree jTree;

   /**
    * Maps every domain in the current tree to its node. createTreeNode fills it, a full rebuild
    * clears it, and removals prune it recursively. domainToNode returns null for a domain that is
    * not in it.
    */
   private final Map<Domain, DomainTreeNode> domainToNodeMap
      = new HashMap<Domain, DomainTreeNode>();


   /**
    * Constructs the tree model for given <code>DomainManager</code>
    * for given <code>JTree</code> instance.
    * <p>
    * Registers domain structure listener for this model.
    *
    * @param domainManager non <code>null</code> instance of <code>DomainManager</code>
    *
    * @param jTree non <code>null</code> instance of <code>JTree</code>.
    * This argument is needed to properly update domain tree when domains
    * change their position.
    *
    * @param hostConnectionStatusService provider of the information
    * about host<->FSPMC connectivity
    *
    * @throws NullPointerException if <code>domainManager</code> or
    * <code>jTree</code> are <code>null</code>
    */
   public PolicyDomainTreeModel(DomainManager domainManager, JTree jTree,
                                HostConnectionStatusService hostConnectionStatusService) {
      // The map field is initialised only after super() returns, so the tree cannot be built
      // inside the super call. The root is set right after the fields are assigned.
      super(null);// postpone building of the tree

      // Only jTree is checked here. A null domainManager fails with NullPointerException at
      // getRootDomain() below.
      if (jTree == null)
         throw new NullPointerException("jTree must not be null");

      this.domainManager = domainManager;
      this.hostConnectionStatusService = hostConnectionStatusService;
      this.jTree = jTree;

      // building the tree after the object is initialized
      root = createTree(domainManager.getRootDomain());

      // The listener is registered only after root and the map are built, so no handler runs
      // against an empty model.
      addDomainStructureListener(domainManager);
   }

   /**
    * Registers <code>DomainStructureListener</code>
    * with given domain manager
    */
   private void addDomainStructureListener(DomainManager domainManager) {
      // Every callback is passed to the event dispatch thread, because the tree model and the
      // JTree are changed only there. The *Impl handlers below rely on this and use no locking.
      domainManager.addDomainStructureListener(
         new DomainStructureAdapter(){
            @Override
            public void domainsChanged(final DomainStructureEvent event) {
               EventQueueUtilities.invokeInEdt(
                  new Runnable(){
                     public void run() {
                        domainsChangedImpl(event);
                     }
                  }
               );
            }

            @Override
            public void domainsInserted(final DomainStructureEvent event) {
               EventQueueUtilities.invokeInEdt(
                  new Runnable(){
                     public void run() {
                        domainsInsertedImpl(event);
                     }
                  }
               );
            }

            @Override
            public void domainsRemoved(final DomainStructureEvent event) {
               EventQueueUtilities.invokeInEdt(
                  new Runnable(){
                     public void run() {
                        domainsRemovedImpl(event);
                     }
                  }
               );
            }

            @Override
            public void domainsMoved(final DomainStructureEvent removeEvent,
                                     final DomainStructureEvent insertEvent) {
               EventQueueUtilities.invokeInEdt(
                  new Runnable(){
                     public void run() {
                        domainsMovedImpl(removeEvent, insertEvent);
                     }
                  }
               );
            }

            @Override
            public void domainStructureChanged(DomainStructureEvent event) {
               EventQueueUtilities.invokeInEdt(
                  new Runnable(){
                     public void run() {
                        treeStructureChangedImpl();
                     }
                  }
               );
            }
         }
      );
   }

   /**
    * Returns newly built full tree.
    *
    * @param superDomain the root of the tree
    */
   private DefaultMutableTreeNode createTree(SuperDomain superDomain) {
      // Clearing first drops the entries of the previous tree, so a domain never resolves to a
      // node of a detached tree.
      domainToNodeMap.clear();

      return createSubTree(superDomain);
   }

   /**
    * Builds the subtree beginning from <code>superDomain</code>
    */
   private DomainTreeNode createSubTree(SuperDomain superDomain) {
      // The cast holds because createTreeNode builds a SuperDomainTreeNode for every SuperDomain.
      SuperDomainTreeNode node
         = (SuperDomainTreeNode)createTreeNode(superDomain);

      final int childNodeCount = superDomain.getChildCount();
      for (int i = 0; i < childNodeCount; i++) {
         final Domain childDomain = superDomain.getChildAt(i);

         if (childDomain instanceof SuperDomain) {

            SuperDomain childSuperDomain = (SuperDomain)childDomain;
            // SuperDomainTreeNode.insert places the child by sort order, not by its index in the
            // domain.
            node.insert(createSubTree(childSuperDomain));

         } else {
            DomainTreeNode childNode = createTreeNode(childDomain);
            node.insert(childNode);
         }
      }

      return node;
   }

   /**
    * Retrieves the tree root from the domain manager and
    * notifies all listeners about the change
    */
   private void treeStructureChangedImpl() {
      // A full rebuild replaces both the root and the whole mapping. nodeStructureChanged(root)
      // then tells listeners that everything below the root changed.
      root = createTree(domainManager.getRootDomain());

      nodeStructureChanged(root);
   }

   private void domainsChangedImpl(DomainStructureEvent event) {
      // One TreeState is reused for every domain. Each save() is paired with the restore() for the
      // same node before the next domain is handled.
      final TreeState treeState = new TreeState(jTree);

      List<Domain> updatedDomains = event.getChildren();
      for(Domain domain: updatedDomains) {
         SuperDomain domainParent = domain.getParent();

         // the parent may be null here if 'domainChanged' event was issued
         // for some unplugged domain
         if (domainParent != null) {
            DefaultMutableTreeNode node = domainToNode(domain);
            treeState.save(node);

            DefaultMutableTreeNode nodeParent
               =(DefaultMutableTreeNode) node.getParent();

            // A mismatch between the domain's index in its parent and the node's index in the tree
            // means the domain moved. In that case the node is reinserted at the domain's index.
            if (domainParent.indexOf(domain) != nodeParent.getIndex(node)) {
               // the domain changed its position, remove old node
               // and insert new one.
               // NB: indices to insert should be calculated after the
               // removal has been done
               removeNodeFromParent(node);
               insertNodeInto(node, nodeParent, domainParent.indexOf(domain));
            } else {
               domainChanged(domain);
            }

            // Removing and reinserting the node drops its expansion and selection in the JTree, so
            // the state saved above is reapplied here.
            treeState.restore(node);
         } else {
            // component is unplugged now, we do not expect the position
            // to be changed, so simply update the node representation
            domainChanged(domain);
         }
      }
   }

   /**
    * Performs two tasks:
    * <ul>
    * <li>updates the cache of visual representations of the given
    * <code>domain</code></li>
    * <li>notifies all listeners (<code>TreeModelListener</code> instances registered
    * with this model) about the change in visual representation of the
    * <code>domain</code></li>
    * </ul>
    */
   private void domainChanged(Domain domain) {
      DefaultMutableTreeNode treeNode = domainToNode(domain);
      if (treeNode == null)
         return; // the domain is no longer in the tree
      // The node type decides how to refresh. Any node that is not a HostTreeNode is treated as a
      // SuperDomainTreeNode.
      if (treeNode instanceof HostTreeNode) {
         Host host = (Host)domain;
         ((HostTreeNode)treeNode).updateNode(
            hostConnectionStatusService.isHostDisconnected(host),
            hostConnectionStatusService.isHostNew(host),
            hostConnectionStatusService.getLastConnectionTime(host)
         );
      } else {
         ((SuperDomainTreeNode)treeNode).updateNode();
      }

      // Listeners are notified even when the cached values did not change.
      nodeChanged(treeNode);
   }

   private void domainsRemovedImpl(DomainStructureEvent event) {
      // An event without children leaves the tree untouched.
      if (event.getChildren() == null)
         return; // this event only contains indices, nothing else

      SuperDomain parent = event.getParent();
      DefaultMutableTreeNode parentNode
         = domainToNode(parent);

      List<Domain> removedDomains = event.getChildren();
      DefaultMutableTreeNode[] removedNodes
         = domainsToNodes(removedDomains);

      // Indices must be taken while the nodes are still children of parentNode. After removal
      // getIndex would return -1.
      int[] removedNodeIndices
         = nodesToIndices(parentNode, removedNodes);

      // indices should be sorted before passing
      // to 'nodesWereRemoved()'
      Arrays.sort(removedNodeIndices);
      // The nodes are rebuilt from the sorted indices so that removedNodes[i] stays at
      // removedNodeIndices[i]. For example, children given as [C at 4, A at 1] become indices [1,
      // 4] and nodes [A, C].
      removedNodes = indicesToNodes(parentNode, removedNodeIndices);

      // IMPORTANT: nodes must be removed from
      // the tree before firing notifications
      // which informs listeners about the change
      int i = removedNodes.length;
      while (--i >= 0) {
         parentNode.remove(removedNodes[i]);
      }

      // after nodes are removed from the tree,
      // it is safe to remove the mapping
      for(Domain removedDomain : removedDomains) {
         // The mapping is removed recursively, so the descendants of a removed super domain lose
         // their entries too.
         removeDomainFromMapping(removedDomain);
      }

      nodesWereRemoved(
         parentNode,
         removedNodeIndices,
         removedNodes
      );
   }

   /**
    * The recursion walks the domain's own children, not the node's, so the domain must still hold
    * its children.
    */
   private void removeDomainFromMapping(Domain domain) {
      domainToNodeMap.remove(domain);

      for(int i = 0; i < domain.getChildCount(); i++) {
         removeDomainFromMapping(domain.getChildAt(i));
      }
   }

   private void domainsInsertedImpl(DomainStructureEvent event) {
      if (event.getChildren() == null)
         return; // this event only contains indices, nothing else

      SuperDomain parent = event.getParent();
      // The parent must already be mapped to a SuperDomainTreeNode.
      SuperDomainTreeNode parentNode
         = (SuperDomainTreeNode)domainToNode(parent);

      List<Domain> insertedDomains = event.getChildren();
      DomainTreeNode[] insertedDomainNodes
         = new DomainTreeNode[insertedDomains.size()];

      int i = 0;
      for(Domain domain : insertedDomains) {
         if (domain instanceof SuperDomain) {
            SuperDomain superDomain = (SuperDomain)domain;
            DomainTreeNode newSubTree
               = createSubTree(superDomain);

            parentNode.insert(newSubTree);

            insertedDomainNodes[i++] = newSubTree;
         } else {
            DomainTreeNode newNode = createTreeNode(domain);
            parentNode.insert(newNode);

            insertedDomainNodes[i++] = newNode;
         }
      }

      // Indices are read only after every node is in place, because each sorted insert can shift
      // siblings inserted earlier. For example, inserting B and then A into [C] puts B at 0 and
      // then A at 0, which moves B to 1; the final indices are [0, 1].
      int[] insertedDomainIndices
         = nodesToIndices(parentNode, insertedDomainNodes);

      // nodesWereInserted expects the indices in ascending order.
      Arrays.sort(insertedDomainIndices);

      nodesWereInserted(
         parentNode,
         insertedDomainIndices
      );
   }

   /**
    * Handles the move of a pair of nodes:
    * represented by <code>removeEvent</code> and <code>insertEvent</code>
    */
   private void domainsMovedImpl(DomainStructureEvent removeEvent,
                                 DomainStructureEvent insertEvent) {
      // Removal must come first. Otherwise removeDomainFromMapping would delete the mapping that
      // the insert had just created for the same domain.
      domainsRemovedImpl(removeEvent);
      domainsInsertedImpl(insertEvent);
   }

   /**
    * Creates and returns the representation of <code>domain</code>
    * as node in this model.
    *
    * @see #domainToNode(Domain)
    */
   private DomainTreeNode createTreeNode(Domain domain) {
      DomainTreeNode newNode;
      if (domain instanceof SuperDomain) {
         SuperDomain superDomain = (SuperDomain)domain;

         newNode = new SuperDomainTreeNode(superDomain);
      } else {
         Host host = (Host)domain;
         newNode = new HostTreeNode(host,
            hostConnectionStatusService.isHostDisconnected(host),
            hostConnectionStatusService.isHostNew(host),
            hostConnectionStatusService.getLastConnectionTime(host)
                                   );
      }
      // A second node created for the same domain replaces the earlier entry.
      domainToNodeMap.put(domain, newNode);

      return newNode;
   }

   /**
    * Returns the representation of given domain
    * as node in this model.
    * <p>
    * The mapping between domains and nodes is established
    * when node is created.
    *
    * @param domain
    *
    * @return <code>DomainTreeNode</code> node or <code>null</code>
    * if domain is unknown to this model
    */
   public DomainTreeNode domainToNode(Domain domain) {
      return domainToNodeMap.get(domain);
   }

   /**
    * Used to calculate indices of nodes, required
    * by <code>nodesWereRemoved</code> and <code>nodesWereInserted</code> calls.
    *
    * @param parent the node representing parent
    *
    * @param nodes children of the <code>parent</code>
    *
    * @return indices of children in <code>parent</code>
    */
   private int[] nodesToIndices(DefaultMutableTreeNode parent,
                                DefaultMutableTreeNode[] nodes) {
      int[] indices = new int[nodes.length];

      for(int i = 0; i < nodes.length; i++) {
         // getIndex gives -1 for a node that is not a child of parent.
         indices[i] = parent.getIndex(nodes[i]);
      }

      return indices;
   }


   private DefaultMutableTreeNode[] indicesToNodes(DefaultMutableTreeNode parent,
                                                   int[] indices) {
      DefaultMutableTreeNode[] nodes
         = new DefaultMutableTreeNode[indices.length];

      for(int i = 0; i < indices.length; i++) {
         // Each index must be a valid child position of parent.
         nodes[i] = (DefaultMutableTreeNode)parent.getChildAt(indices[i]);
      }

      return nodes;
   }

   private DefaultMutableTreeNode[] domainsToNodes(List<Domain> domains) {
      DefaultMutableTreeNode[] nodes
         = new DefaultMutableTreeNode[domains.size()];

      int i = 0;
      for(Domain domain : domains) {
         // A domain unknown to the model yields a null entry.
         nodes[i++] = domainToNode(domain);
      }

      return nodes;
   }

   /**
    * Notifies tree model (and corresponding <code>TreeModelListener</code>
    * instances) that visual representations of given <code>domains</code>
    * have changed.
    * <p>
    * The update is performed later on the event dispatch thread.
    */
   public void nodesRepresentationChanged(final List<? extends Domain>
                                             domains) {
      // This always runs later, even on the event dispatch thread, so several calls can be
      // batched. The list is read when the runnable runs, so changes made to it before then are
      // seen.
      EventQueueUtilities.invokeLater(
         new Runnable() {
            public void run() {
               int i = domains.size();
               // The order does not matter, because each domainChanged call is independent.
               while(--i >= 0) {
                  Domain domain = domains.get(i);
                  domainChanged(domain);
               }
            }
         });
   }
}
