/*
 * Column selection model whose anchor index can be pinned: any forced index other than -1 is
 * reported as the anchor, and setting it back to -1 restores the normal anchor.
 */
package com.telteno.fsavns.rule.editor;

import javax.swing.DefaultListSelectionModel;

final class RulesColumnSelectionModel extends DefaultListSelectionModel {

    private int forcedAnchorSelectionIndex = -1;

    RulesColumnSelectionModel() {
    }

    public int getAnchorSelectionIndex() {
        if (forcedAnchorSelectionIndex != -1) {
            return forcedAnchorSelectionIndex;
        } else {
            return super.getAnchorSelectionIndex();
        }
    }

    public void setForcedAnchorSelectionIndex(int forcedAnchorSelectionIndex) {
        this.forcedAnchorSelectionIndex = forcedAnchorSelectionIndex;
    }
}
