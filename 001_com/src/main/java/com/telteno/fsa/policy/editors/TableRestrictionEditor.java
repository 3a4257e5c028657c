/*
 * Edits a table restriction as one panel: a fixed-size check box in a titled group box above a
 * nested TreeRestrictionEditor that edits the access restrictions of the cells. In editable mode,
 * actions from both children are re-fired as this editor's own actions, with the check box using
 * its own command id. The check box holds the fixed-size value, and its dimmed state marks an
 * inherited value. Final, hidden and validity queries go to the tree editor, and enabling it also
 * depends on an access-control flag kept here.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.util.ResourceUtils;
import com.telteno.policy.editors.restrictions.RestrictionEditor;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final public class TableRestrictionEditor extends RestrictionEditor {

    private final FPanel panelGroupBox = new FPanel(new FGridBagLayout());
    private TreeRestrictionEditor treeRestrictionEditor = null;
    private final FTitledBorder groupBoxPanelBorder = new FTitledBorder(ResourceUtils.getResourceString("tableBorderTitle"), 0);
    private final FCheckBox fixedSizeCheckBox = new FCheckBox(ResourceUtils.getResourceString("fixedSizeLabel"));

    private boolean enabledAccessControl = true;

    public TableRestrictionEditor (Frame mainFrame, boolean readOnly, final String messageBoxTitle) {
        this(mainFrame, readOnly, messageBoxTitle, true);
    }

    public TableRestrictionEditor (Frame mainFrame, boolean readOnly, final String messageBoxTitle, boolean showFixedSize) {
        // The parent receives the editable flag, the inverse of readOnly.
        super(!readOnly);
        // The tree editor must exist before createUI, which adds it to this panel.
        treeRestrictionEditor = new TreeRestrictionEditor(mainFrame, readOnly, messageBoxTitle);
        treeRestrictionEditor.setTitle(ACCESS_CONTROLS, ResourceUtils.getResourceString("tableCellBorderTitle"));
        createUI();
        // Listeners are attached only when editable, so a read-only editor never fires actions.
        if (!readOnly) {
            treeRestrictionEditor.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent event) {
                    fireActionPerformed(event);
                }
            });
            fixedSizeCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A new event carrying fixedStateChangeActionCommangID replaces the check-box
                    // event, so listeners can tell a fixed-size change from a tree-editor change.
                    fireActionPerformed(new ActionEvent(this, RestrictionEditor.fixedStateChangeActionCommangID, "Fixed state change action command"));
                }                                                                  
            });                              
        }
        // When hidden, the group box is still built, so the fixed-size setters and getters keep
        // working.
        panelGroupBox.setVisible(showFixedSize);

    }


    private void createUI (){
        // Setup the group box panel
        setLayout(new FGridBagLayout());
        // The third state lets the box show an inherited value.
        fixedSizeCheckBox.setThirdStateEnabled(true);

        // layout group box panel
        panelGroupBox.setBorder(groupBoxPanelBorder);
        panelGroupBox.setOpaque(false);
        add(panelGroupBox, FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        panelGroupBox.add(fixedSizeCheckBox, FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 25, 5, 10));
 
        // layout restriction component
        add(treeRestrictionEditor, FGridBagLayout.getSharedConstraints(
                0, 1, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
    }

    boolean isFixedSize() {
        return fixedSizeCheckBox.isSelected();
    }
    
    /**
     * A dimmed box means the fixed-size value comes from a parent rather than being set here.
     */
    boolean isFixedSizeInherited() {
        return fixedSizeCheckBox.isDimmed();
    }

    void setFixedSizeInheritedState(boolean state) {
        fixedSizeCheckBox.setThirdStateSelected(state);
    }

    /**
     * An explicit value clears the dimmed flag, so isFixedSizeInherited then returns false.
     */
    void setFixedSize(boolean state) {
        fixedSizeCheckBox.setSelected(state);
        fixedSizeCheckBox.setDimmed(false);
    }

    /**
     * Sets the value and marks it as inherited by dimming the box.
     */
    void setInheritedFixedSize(boolean status) {
        fixedSizeCheckBox.setSelected(status);
        fixedSizeCheckBox.setDimmed(true);
    }

    @Override
	public void setEnabled(boolean enabled) {
        // The check box follows enabled directly; the tree editor only when the access-control
        // flag is also set. The flag itself is left as it is.
        fixedSizeCheckBox.setEnabled(enabled);
        // For example, setEnabled(true) while enabledAccessControl is false enables the check box
        // but keeps the tree editor disabled.
        treeRestrictionEditor.setEnabled(enabled && enabledAccessControl);
    }

    public void setEnabledAccessControl(boolean enabled) {
        // The tree editor is updated only on a real change and is set straight from the flag,
        // regardless of the last setEnabled value.
        if (enabledAccessControl != enabled) {
            enabledAccessControl = enabled;
            treeRestrictionEditor.setEnabled(enabled);
        }
    }

    void setFinal(int state) {
        treeRestrictionEditor.setFinal(state);
    }
    void setHidden(int state) {
        treeRestrictionEditor.setHidden(state);
    }
    public int getHiddenState() {
        return treeRestrictionEditor.getHiddenState();
    }
    public int getFinalState() {
        return treeRestrictionEditor.getFinalState();
    }

    /**
     * The fixed-size choice is always valid, so the restriction is valid when the access
     * restrictions of the cells are.
     */
    @Override
    public boolean isRestrictionValid() {
        return treeRestrictionEditor.isRestrictionValid();
    }
}
