package com.telteno.common.awt;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * <code>ListSelectionModel</code> which never has a selection.
 */
public final class EmptyListSelectionModel implements ListSelectionModel {
    
    /** Since this is stateless, it is fine to use singleton */
    private static final EmptyListSelectionModel sharedInstance = new EmptyListSelectionModel();

    /** Defeat instantiation. */
    private EmptyListSelectionModel() {
    }

    /**
     * Returns the shared instance of <code>EmptyListSelectionModel</code>.
     */
    public static EmptyListSelectionModel getSharedInstance() {
        // One instance is shared by every list, which works only because the model keeps no state.
        return sharedInstance;
    }

    public int getMinSelectionIndex() {
        return -1;
    }

    public int getMaxSelectionIndex() {
        return -1;
    }

    public boolean getValueIsAdjusting() {
        return false;
    }

    public int getSelectionMode() {
        // Reports single selection whatever setSelectionMode was given.
        return ListSelectionModel.SINGLE_SELECTION;
    }

    /**
     * Mode changes are ignored. Likewise, the listener methods below register nothing, so no
     * selection event is ever fired.
     */
    public void setSelectionMode(final int selectionMode) {
    }

    public boolean isSelectedIndex(final int index) {
        return false;
    }

    public boolean isSelectionEmpty() {
        // Every query answers as an empty selection, and every mutator is a no-op.
        return true;
    }

    /** Not supported. */
    public void addListSelectionListener(final ListSelectionListener l) {
    }

    /** Not supported. */
    public void removeListSelectionListener(final ListSelectionListener l) {
    }

    /** Not supported. */
    public void clearSelection() {
    }

    /** Not supported. */
    public void setSelectionInterval(final int index0, final int index1) {
    }

    /** Not supported. */
    public void addSelectionInterval(final int index0, final int index1) {
    }

    /** Not supported. */
    public void removeSelectionInterval(final int index0, final int index1) {
    }

    /** Not supported. */
    public void insertIndexInterval(final int index, final int length, final boolean before) {
    }

    /** Not supported. */
    public void removeIndexInterval(final int index0, final int index1) {
    }

    /** Not supported. */
    public void setValueIsAdjusting(final boolean isAdjusting) {
    }

    /**
     * Always returns <code>-1</code> given set empty.
     */
    public int getAnchorSelectionIndex() {
        return -1;
    }

    /**
     * Always returns <code>-1</code> given set empty.
     */
    public int getLeadSelectionIndex() {
        return -1;
    }

    /**
     * Not supported.
     * @param anchorIndex the new anchor index
     */
    public void setAnchorSelectionIndex(final int anchorIndex) {
    }

    /**
     * Not supported.
     * @param leadIndex the new lead index
     */
    public void setLeadSelectionIndex(final int leadIndex) {
    }
} // class EmptyListSelectionModel
