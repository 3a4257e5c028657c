/*
 * Keeps inherited rows of the rules table out of the selection by splitting intervals around them
 * and by refusing them as anchor or lead. Until setRulesTableModel is called, it behaves like the
 * plain FListSelectionModel.
 */
package com.telteno.fsavns.rule.editor;

import com.telteno.common.awt.FListSelectionModel;

/**
 * Rules selection model that keeps inherited rows out of the selection.
 */
final class RulesSelectionModel extends FListSelectionModel {

    /**
     * Set after construction; while it is null, no filtering is done.
     */
    private RulesPolicyTableModel model = null;

    void setRulesTableModel(RulesPolicyTableModel model) {
        this.model = model;
    }

    /**
     * Splits the interval around inherited rows. Example: 2..6 with row 4 inherited adds 2..3 and
     * 5..6. The interval is walked from index0 towards index1, so anchor and lead keep its direction.
     */
    public void addSelectionInterval(int index0, int index1) {
        int step = index0 <= index1 ? 1 : -1;
        int first = index0;
        if (model != null) {
            // Stopping at index1 + step makes index1 part of the walk.
            for (int i = first; i != index1 + step; i += step) {
                if (model.isRowInherited(i)) {
                    if (first != i) {
                        super.addSelectionInterval(first, i - step);
                    }
                    first = i + step;
                }
            }
        }
        // Adds the last run unless first has stepped past index1, as happens when index1 itself is
        // inherited.
        if ((index1 - first) * step >= 0) {
            super.addSelectionInterval(first, index1);
        }
    }

    public void setAnchorSelectionIndex(int anchorIndex) {
        // Negative indexes are passed through without asking the model.
        if (model == null || anchorIndex < 0 || !model.isRowInherited(anchorIndex)) {
            super.setAnchorSelectionIndex(anchorIndex);
        }
    }

    public void setLeadSelectionIndex(int leadIndex) {
        if (model == null || leadIndex < 0 || !model.isRowInherited(leadIndex)) {
            super.setLeadSelectionIndex(leadIndex);
        }
    }

    public void setSelectionInterval(int index0, int index1) {
        if (model != null) {
            int low = Math.min(index0, index1);
            int high = Math.max(index0, index1);
            // A range in which every row is inherited leaves the current selection unchanged
            // instead of clearing it.
            if (notAllInherited(low, high)) {
                clearSelection();
                addSelectionInterval(index0, index1);
            }
        } else {
            super.setSelectionInterval(index0, index1);
        }
    }

    private boolean notAllInherited(int index0, int index1) {
        for (int i = index0; i <= index1; i++) {
            if (!model.isRowInherited(i)) {
                return true;
            }
        }
        return false;
    }
}
