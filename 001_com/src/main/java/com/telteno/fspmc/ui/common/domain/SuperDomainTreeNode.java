package com.telteno.fspmc.ui.common.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import java.util.Arrays;

/**
 * Represents a <code>SuperDomain</code> node in <code>PolicyDomainTreeModel</code>.
 * <p>
 * Caches the visual representation (display name and cut state)
 * of the super domain it was constructed from.
 */
public final class SuperDomainTreeNode extends DomainTreeNode {
   /**
    * These are cached so the node can be shown without querying the domain. Only the constructor
    * and updateNode() refresh them.
    */
   private String displayName;
   private boolean isCut;

   /**
    * Constructs new <code>DomainTreeNode</code> instance
    * which is meant to be used as a node in policy domain tree.
    *
    * @param superDomain user object this node is constructed from
    */
   public SuperDomainTreeNode(SuperDomain superDomain) {
      super(superDomain);

      saveVisualRepresentation(superDomain);
   }

   /**
    * Updates the cached values of visual representations of
    * the node.
    */
   public void updateNode() {
      saveVisualRepresentation(getUserObject());
   }

   /**
    * Returns user object this node was constructed with.
    * <p>
    * It is guaranteed that only <code>SuperDomain</code> instances
    * can be returned from this method.
    */
   public SuperDomain getUserObject() {
      return (SuperDomain)super.getUserObject();
   }

   public String getDisplayName() {
      return displayName;
   }


   public boolean isCut() {
      return isCut;
   }


   private void saveVisualRepresentation(Domain superDomain) {
      displayName = superDomain.toString();
      isCut = superDomain.isCut();
   }

   public Object clone() {
      SuperDomainTreeNode clone = (SuperDomainTreeNode)super.clone();
      clone.displayName = displayName;
      clone.isCut = isCut;

      return clone;
   }


   /**
    * Inserts <code>newChild</code> to this node at proper position.
    * This method takes into account the sort order of children.
    *
    * @return index <code>newChild</code> was inserted at
    */
   public int insert(DomainTreeNode newChild) {
      // A node without children gets the new child at index 0.
      int index = 0;

      if (children != null) {
         // This requires the children to be kept in sorted order and the nodes to be mutually
         // comparable. A miss returns -(insertion point) - 1, so -3 means position 2. On a match,
         // the new child goes before the equal one.
         index = Arrays.binarySearch(children.toArray(), newChild);

         if (index < 0) {
            index = (-index -1);
         }
      }

      insert(newChild, index);

      return index;
   }
}
