/*
 * Panel for a scheduling table restriction: a fixed-size checkbox in a titled group box above a
 * tree restriction editor. User changes in either control are re-fired as action events to this
 * editor's own listeners, while the package-level setters detach the item listener so that
 * programmatic updates stay silent. Final and hidden states live entirely in the tree editor. The
 * tree's enablement combines the caller's enable flag with a separate access-control flag.
 */
package com.telteno.fsav4mse.scheduling;

import com.telteno.fsa.policy.editors.TreeRestrictionEditor;
import com.telteno.policy.editors.restrictions.RestrictionEditor;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.util.Resources;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

public final class SchedulingTableRestrictionEditor
    extends RestrictionEditor implements ActionListener, ItemListener
{
    JPanel panelGroupBox=new FPanel();
    TreeRestrictionEditor treeRestrictionEditor=null;
    FTitledBorder groupBoxPanelBorder=new FTitledBorder(Resources.get("tableBorderTitle"), 0);
    FCheckBox checkboxFixedSize=new FCheckBox(Resources.get("fixedSizeLabel"));

    public SchedulingTableRestrictionEditor(
        Frame parent,
        boolean readOnlyFlag,
        String messageBoxTitle
        )
    {
        // The superclass receives the inverse of readOnlyFlag, while the tree editor receives
        // readOnlyFlag unchanged.
        super(!readOnlyFlag);
        treeRestrictionEditor = new TreeRestrictionEditor(
            parent,
            readOnlyFlag,
            messageBoxTitle);
        // set title for restriction column:
        treeRestrictionEditor.setTitle(1, Resources.get("tableCellBorderTitle"));
        uiInit();
        // In read-only mode no listeners are attached, so neither the tree nor the checkbox ever
        // produces an action event from this editor.
        if (!readOnlyFlag) {
            treeRestrictionEditor.addActionListener(this);
            checkboxFixedSize.addItemListener(this);
        }
    }

    private final void uiInit() {
        setLayout(new FGridBagLayout());

        panelGroupBox.setBorder(groupBoxPanelBorder);
        panelGroupBox.setLayout(new FGridBagLayout());
        // The group box holding the checkbox sits in grid row 0 and stretches horizontally; the
        // tree editor goes below it in row 1.
        add(panelGroupBox,FGridBagLayout.getSharedConstraints(
                0,0,1,1, // x, y, w, h
                1.0,0.0, // xvar, yvar
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                0,0,0,0, // insets
                0,0)); // ipad x,y

        panelGroupBox.add(checkboxFixedSize,FGridBagLayout.getSharedConstraints(
                                      0,0,1,1, // x, y, w, h
                                      1.0,1.0, // xvar, yvar
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      5,25,5,10, // insets
                                      0,0)); // ipad x,y

        add(treeRestrictionEditor,FGridBagLayout.getSharedConstraints(
                                      0,1,1,1, // x, y, w, h
                                      1.0,0.0, // xvar, yvar
                                      GridBagConstraints.CENTER,
                                      GridBagConstraints.HORIZONTAL,
                                      0,0,0,0, // insets
                                      0,0)); // ipad x,y
    }

    /**
     * Relays the tree editor's action events unchanged to this editor's own listeners.
     */
    public void actionPerformed(ActionEvent e) {
        fireActionPerformed(e);
    }

    final boolean isFixedSize() {
        return checkboxFixedSize.isSelected();
    }

    final boolean isFixedSizeInherited() {
        // Inheritance is encoded only in the checkbox's dimmed flag, which setFixedSize clears and
        // setInheritedFixedSize sets.
        return checkboxFixedSize.isDimmed();
    }

    final void setFixedSizeInheritedState(boolean state) {
        // The listener is detached around the change so that programmatic updates do not fire an
        // action event back to listeners; the next two setters follow the same pattern.
        checkboxFixedSize.removeItemListener(this);
        checkboxFixedSize.setDimmed(state);
        checkboxFixedSize.addItemListener(this);
    }

    final void setFixedSize(boolean state) {
        checkboxFixedSize.removeItemListener(this);
        checkboxFixedSize.setSelected(state);
        checkboxFixedSize.setDimmed(false);
        checkboxFixedSize.addItemListener(this);
    }

    final void setInheritedFixedSize(boolean status) {
        checkboxFixedSize.removeItemListener(this);
        checkboxFixedSize.setSelected(status);
        checkboxFixedSize.setDimmed(true);
        checkboxFixedSize.addItemListener(this);
    }

    /**
     * Converts a user toggle of the checkbox into an action event with this editor as source, so
     * listeners handle both controls through one callback.
     */
    public void itemStateChanged(ItemEvent event) {
        // just force action event
        fireActionPerformed(
            (new ActionEvent(
                this,
                8,
                "Fixed state change action command")));
    }

    /**
     * The checkbox follows enable directly; the tree is enabled only when access
     * control also allows it.
     */
    public final void setEnabled(boolean enable) {
        checkboxFixedSize.setEnabled(enable);
        // condition disabling both enable and enablement of groups:
        treeRestrictionEditor.setEnabled(enable && enabledAccessControll);
    }

    private boolean enabledAccessControll=true;

    /**
     * Handles disabling and enabling of groups component itself on behalf
     * of access control state.
     */
    public final void setEnabledAccessControl(boolean enable) {
        // Acts only when the flag changes, and then sets the tree's enabled state to the
        // access-control value alone, without consulting the last value passed to setEnabled.
        if (enabledAccessControll != enable) {
            enabledAccessControll=enable;
            treeRestrictionEditor.setEnabled(enable);
        }
    }

    // RestrictionEditor implementations:

    protected void setFinal(byte state) {
        // Final and hidden states are read and written only on the tree editor; the fixed-size
        // checkbox takes no part in them.
        treeRestrictionEditor.setFinal(state);
    }

    protected void setHidden(byte state) {
        treeRestrictionEditor.setHidden(state);
    }

    public int getHiddenState() {
        return treeRestrictionEditor.getHiddenState();
    }

    public int getFinalState(){
        return treeRestrictionEditor.getFinalState();
    }

    public boolean isRestrictionValid() {
        // Always reports valid, so this editor never rejects its input.
        return true;
    }
}
