/*
 * Property key under which each MibTreeNode registers itself on its MIB node.
 */
package com.telteno.fspmc.ui.advanced.policy;

public final class PolicyViewConsts {
    public static final String POLICY_VIEW_TREE_NODE = "PolicyViewTreeNode";
    
    private PolicyViewConsts() {}
    
}
