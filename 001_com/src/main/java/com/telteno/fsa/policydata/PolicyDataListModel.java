package com.telteno.fsa.policydata;

import com.telteno.shaded.common.jtrace.JTrace;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 *  The ListModel implementation which returns policydata names.
 *
 */
final class PolicyDataListModel extends AbstractListModel {
    static final JTrace T = JTrace.CREATE_TRACE();

    /** Policy data IDs in display order. */
    private final List policyDataIDVector;
    private final PolicyDataManager policyDataManager;

    /** Constructor */
    PolicyDataListModel(PolicyDataManager policyDataManager,
                        /* of String */ List policyDataIDVector) {
        this.policyDataManager = policyDataManager;
        this.policyDataIDVector = policyDataIDVector;
    }

    /**
     * The name is looked up through the manager on every call, so it reflects the manager rather
     * than a stored copy. The index must be below getSize().
     */
    public final Object getElementAt(int index) {
        return policyDataManager.getPolicyDataName(policyDataIDVector.get(index).toString());
    }

    public final int getSize() {
        return policyDataIDVector.size();
    }

    /**
     *  This method fires cell removed -event.
     */
    final void fireCellRemoved(int index) {
        // Reports only this single row as removed. The caller must already have taken it out of
        // the ID list.
        super.fireIntervalRemoved(this, index, index);
    }
}
