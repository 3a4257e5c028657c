/*
 * Wraps the standard list selection model so a caller can override the reported anchor index;
 * while the forced value is -1, the usual anchor from the superclass is returned.
 */
package com.telteno.fsavns.app.editor;

import javax.swing.DefaultListSelectionModel;

final class AppColumnSelectionModel extends DefaultListSelectionModel {

    private int forcedAnchorSelectionIndex = -1;

    public AppColumnSelectionModel() {
        super();
    }

    public int getAnchorSelectionIndex() {
        if (forcedAnchorSelectionIndex != -1) {
            return forcedAnchorSelectionIndex;
        } else {
            return super.getAnchorSelectionIndex();
        }
    }

    /**
     * Passing -1 switches back to the superclass anchor.
     */
    public void setForcedAnchorSelectionIndex(final int forcedAnchorSelectionIndex) {
        this.forcedAnchorSelectionIndex = forcedAnchorSelectionIndex;
    }
}
