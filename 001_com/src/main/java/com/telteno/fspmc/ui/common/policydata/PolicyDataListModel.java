/*
 * Presents a list of PolicyData to a Swing list as their names. It reads by index from the list
 * reference it was given.
 */
package com.telteno.fspmc.ui.common.policydata;

import com.telteno.fsa.policy.PolicyData;

import java.util.List;

import javax.swing.AbstractListModel;

final class PolicyDataListModel extends AbstractListModel {
    private final List policyDataList;

    PolicyDataListModel(List policyDataList) {
        this.policyDataList = policyDataList;
    }

    public Object getElementAt(int i) {
        return getPolicyDataAt(i).getName();
    }

    private PolicyData getPolicyDataAt(int i) {
        return (PolicyData) policyDataList.get(i);
    }

    public int getSize() {
        return policyDataList.size();
    }

    /**
     * Only notifies listeners that one row went away; the entry must already be gone from the
     * list.
     */
    void fireItemRemoved(int index) {
        super.fireIntervalRemoved(this, index, index);
    }
}
