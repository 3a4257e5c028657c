/*
 * A shared string key for the policy view tree node.
 */
package com.telteno.fsa.policy;

public interface PolicyViewConsts {
    String POLICY_VIEW_TREE_NODE = "PolicyViewTreeNode";
}
