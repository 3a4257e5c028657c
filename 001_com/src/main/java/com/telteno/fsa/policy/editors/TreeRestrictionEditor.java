/*
 * Shows the final and hidden access restrictions as two checkboxes and converts between them and
 * the integer states 0 unchecked, 1 checked and 2 dimmed. User toggles become ActionEvents whose
 * ids name the change, while setFinal and setHidden update the boxes without firing such events.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.policy.editors.restrictions.ValueRestrictionEditor;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

/**
* Small component that has only hidden/visible and final/not final checkboxes.
*/
public final class TreeRestrictionEditor extends ValueRestrictionEditor {
    /**
     * Decides whether setFinal and setHidden detach and reattach this listener around their
     * updates.
     */
    protected boolean readOnlyMode    = false;


    public TreeRestrictionEditor(Frame parent, boolean readOnlyMode, String messageBoxTitle) {
        super(parent, ACCESS_CONTROLS, !readOnlyMode, messageBoxTitle);
        this.readOnlyMode = readOnlyMode;
    } // Constructor


    // Event ids: 2 hide, 4 unhide, 3 final, 5 unfinal
    public void itemStateChanged(ItemEvent event) {
        // Each toggle fires one event whose id follows the box's new selection; a change to any
        // other item fires nothing.
        if (event.getItem() == checkboxHidden)
            fireActionPerformed(new ActionEvent(this, checkboxHidden.isSelected() ? setHiddenActionCommandID : setUnHiddenActionCommandID,
                    checkboxHidden.isSelected() ? "Set hidden action command" : "Set unhidden action command"));
        if (event.getItem() == checkboxFinal)
            fireActionPerformed(new ActionEvent(this, checkboxFinal.isSelected() ? setFinalActionCommandID : setUnFinalActionCommandID,
                    checkboxFinal.isSelected() ? "Set final action command" : "Set unfinal action command"));
    } // itemStateChanged


    /**
     * The listener is removed during the update so that a programmatic change is not reported as a
     * user edit. Any non-zero state checks the box and only 2 dims it, so 3 shows as plain
     * checked.
     */
    public void setFinal(int state) {
        if (!readOnlyMode)
            checkboxFinal.removeItemListener(this);
        checkboxFinal.setSelected(state != 0);
        checkboxFinal.setDimmed(state == 2);
        if (!readOnlyMode)
            checkboxFinal.addItemListener(this);
    } // setFinal


    public void setHidden(int state) {
        if (!readOnlyMode)
            checkboxHidden.removeItemListener(this);
        checkboxHidden.setSelected(state != 0);
        checkboxHidden.setDimmed(state == 2);
        if (!readOnlyMode)
            checkboxHidden.addItemListener(this);
    } // setHidden


    /**
     * Dimmed takes precedence over selected, so a box set with 2 reads back as 2 even though it is
     * also checked.
     */
    public int getHiddenState() {
        return
                checkboxHidden.isDimmed() ? 2 :
                        checkboxHidden.isSelected() ? 1 : 0;
    } // getHiddenState


    public int getFinalState() {
        return
                checkboxFinal.isDimmed() ? 2 :
                        checkboxFinal.isSelected() ? 1 : 0;
    } // getFinalState


    public void setEnabled(boolean enabled) {
        checkboxFinal.setEnabled(enabled);
        checkboxHidden.setEnabled(enabled);
    }
} // TreeRestrictionEditor
