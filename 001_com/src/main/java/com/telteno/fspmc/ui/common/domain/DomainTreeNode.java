package com.telteno.fspmc.ui.common.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.HostNameComparator;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class represents Host or Super Domain in order Super Domain Tree.
 *
 */
public class DomainTreeNode extends DefaultMutableTreeNode implements Comparable {
    //////////////////////////////////////////////////////////////
    // constructors

    /**
     * Constructs a new instance of DomainTreeNode.
     *
     * @param domain represent this domain object.
     */
    public DomainTreeNode(Domain domain) {
        super(domain);
    }

    /**
     * Constructs a new instance of DomainTreeNode, which allows children depending on given parameter.
     *
     * @param domain         represent this domain object.
     * @param allowsChildren is true if this node is allowed to have child nodes.
     */
    public DomainTreeNode(Domain domain, boolean allowsChildren) {
        super(domain, allowsChildren);
    }

    //////////////////////////////////////////////////////////////
    // public methods

    /**
     * {@inheritDoc}
     */
    public final int compareTo(Object obj) {
        // Throws ClassCastException if obj is not a DomainTreeNode, so only domain tree nodes may
        // be sorted together.
        DomainTreeNode node2 = (DomainTreeNode)obj;

        // host always after super domain
        if (this instanceof HostTreeNode && node2 instanceof SuperDomainTreeNode) {
            return 1;
        }
        if (this instanceof SuperDomainTreeNode && node2 instanceof HostTreeNode) {
            return -1;
        }

        // compare by name
        String node1Str = toString();
        String node2Str = node2.toString();
        return HostNameComparator.getInstance().compare(node1Str, node2Str);
    }

    /**
     * {@inheritDoc}
     */
    public Domain getUserObject() {
        // The constructors take only a Domain, so the cast holds as long as the user object is not
        // replaced with another type.
        return (Domain)super.getUserObject();
    }

    /**
     * {@inheritDoc}
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof DomainTreeNode) {
            DomainTreeNode node2 = (DomainTreeNode)obj;
            // Two distinct nodes that hold equal domains are equal, so lookups by node find the
            // node for the same domain.
            return ObjectUtils.equal(getUserObject(), node2.getUserObject());
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public final int hashCode() {
        Domain domain = getUserObject();
        // Kept consistent with equals(): it depends only on the domain, and a null domain gives 0.
        return (domain != null ? 31 + domain.hashCode() : 0);
    }
}
