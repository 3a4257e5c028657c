/*
 * Standard policy editor panel built on a grid-bag layout. It has a button row for clear, force,
 * undo and restriction, and a slot above that row for an optional restriction editor. init has to
 * run before the panel is shown, because it places the button panel and, unless the editor is
 * read-only, the editing buttons. The numeric ids used by the base class's id-based methods
 * resolve through getComponentById to these buttons, the button panel or the panel itself.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.Component;

import javax.swing.JComponent;

public class DefaultPolicyEditorComponent extends AbstractPolicyEditorComponent {
    /**
     * The button row sits in grid row 3 and spans two columns; grid row 2 is left for the
     * restriction editor.
     */
    final FPanel buttonPanel = new FPanel(new FGridBagLayout());    
    final FButton clearButton = new FButton(ResourceUtils.getResourceString("clearButtonLabel"));
    final FButton undoButton = new FButton(ResourceUtils.getResourceString("undo"));
    final FButton forceButton = new FButton(ResourceUtils.getResourceString("force"));
    final FButton restrictionButton = new FButton(ResourceUtils.getResourceString("restriction"));
    protected Component restrictionEditor = null;

    public DefaultPolicyEditorComponent() {
        super(new FGridBagLayout());
    }

    /**
     * fillEditorPanel and fillButtonPanel are protected hooks, so subclasses can add their own
     * widgets around the button row.
     */
    @Override
    public void init(boolean readOnly) {
        fillEditorPanel();
        fillButtonPanel(readOnly);
    }
    
    protected void fillEditorPanel() {
        add(buttonPanel, FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1, 1,
                FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
    }

    protected void fillButtonPanel(boolean readOnly) {
        // In read-only mode only the restriction button is added, in grid column 3, and columns 0
        // to 2 stay empty.
        if (!readOnly) {
            buttonPanel.add(clearButton,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0,
                    FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));
            buttonPanel.add(forceButton,
                    FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 0,
                    FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));
            buttonPanel.add(undoButton,
                    FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1, 0,
                    FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));
        }

        buttonPanel.add(restrictionButton,
                FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 1, 0,
                FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));
    }

    @Override public void setRestrictionEditor(JComponent restrictionEditor) {
        // Any previous editor is removed first, so at most one occupies grid row 2. The
        // restriction button stays hidden while an editor is shown and reappears when it is
        // removed.
        removeRestrictionEditor();
        this.restrictionEditor = restrictionEditor;
        restrictionButton.setVisible(false);

        add(restrictionEditor,
                FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 1, 0,
                FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

        // Needed because the component hierarchy changes after the panel may already be on screen.
        UiUtils.revalidateAndRepaint(this);
    }

    @Override public void removeRestrictionEditor() {
        if (restrictionEditor != null) {
            restrictionButton.setVisible(true);
            remove(restrictionEditor);
            restrictionEditor = null;
            UiUtils.revalidateAndRepaint(this);
        }
    }

    @Override public boolean isRestrictionEditorInited() {
        return restrictionEditor != null;
    }

    /**
     * Only the three editing buttons change visibility; the restriction button keeps its current
     * state.
     */
    @Override public void setEditable(boolean editable) {
        undoButton.setVisible(editable);
        clearButton.setVisible(editable);
        forceButton.setVisible(editable);
    }

    /**
     * The undo button is not touched here, so its enabled state has to be set separately, for
     * example through setComponentEnabled with id 1.
     */
    @Override public void setAllComponentsEnabled(boolean enabled) {
        clearButton.setEnabled(enabled);
        forceButton.setEnabled(enabled);
        restrictionButton.setEnabled(enabled);
    }

    /**
     * Ids 0, 1, 2, 8, 9 and 10 map to clear, undo, restriction, this panel, the button panel and
     * force. Any other id yields null, which the base class methods treat as a no-op.
     */
    @Override public Component getComponentById(int componentId) {
        Component ret = null;

        switch (componentId) {
            case 0: {
                ret = clearButton;
                break;
            }
            case 1: {
                ret = undoButton;
                break;
            }
            case 2: {
                ret = restrictionButton;
                break;
            }
            case 8: {
                ret = this;
                break;
            }

            case 9: {
                ret = buttonPanel;
                break;
            }

            case 10: {
                ret = forceButton;
                break;
            }
        }
        return ret;
    }
}
