/*
 * Base panel for policy editor components that turns id-based requests into calls on concrete
 * Swing widgets. Each id-based method resolves its target through getComponentById, which
 * subclasses such as DefaultPolicyEditorComponent implement. The method acts only when the lookup
 * returns a component of a type it handles. Most other interface methods are empty defaults, so a
 * subclass overrides only the features it actually has, such as a restriction editor or
 * editability.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.FList;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.MultiLineLabel;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public abstract class AbstractPolicyEditorComponent extends FPanel implements PolicyEditorComponent {
    public AbstractPolicyEditorComponent(LayoutManager layout) {
        super(layout);
    }
    
    /**
     * Does nothing here; subclasses that build their widgets on initialisation override it.
     */
    @Override public void init(boolean readOnly){}

    /**
     * An unknown id makes the lookup return null, so this becomes a no-op rather than an error.
     */
    @Override public void setComponentVisible(int componentId, boolean visible) {
        Component component = getComponentById(componentId);
        
        if (component != null) {
            component.setVisible(visible);
        }
    }

    @Override public void setComponentEnabled(int componentId, boolean enabled) {
        Component component = getComponentById(componentId);

        if (component != null) {
            component.setEnabled(enabled);
        }
    }

    @Override public void setAllComponentsEnabled(boolean enabled) {}

    /**
     * Only buttons, labels, text components and MultiLineLabel take text; any other or unresolved
     * component is left unchanged. The checks run in this order, so a component matching several
     * types is handled by the first branch that matches.
     */
    @Override public void setComponentText(int componentId, String text) {
        Component component = getComponentById(componentId);

        if (component instanceof AbstractButton) {
            ((AbstractButton) component).setText(text);
        } else if (component instanceof JLabel) {
            ((JLabel) component).setText(text);
        } else if (component instanceof JTextComponent) {
            ((JTextComponent) component).setText(text);
        } else if (component instanceof MultiLineLabel) {
            ((MultiLineLabel) component).setText(text);
        }
    }

    /**
     * Listeners attach only to the five component kinds checked here. For an id that resolves to
     * anything else, the listener is dropped without notice, and a later removeActionListener for
     * that id also does nothing.
     */
    @Override public void addActionListener(int componentId, ActionListener listener) {
        Component component = getComponentById(componentId);

        if (component instanceof AbstractButton) {
            ((AbstractButton) component).addActionListener(listener);
        } else if (component instanceof FList) {
            ((FList) component).addActionListener(listener);
        } else if (component instanceof FTable) {
            ((FTable) component).addActionListener(listener);
        } else if (component instanceof JComboBox) {
            ((JComboBox) component).addActionListener(listener);
        } else if (component instanceof JTextField) {
            ((JTextField) component).addActionListener(listener);
        }
    }

    /**
     * Mirrors addActionListener type for type, so a listener added through that method is removed
     * here with the same id.
     */
    @Override public void removeActionListener(int componentId, ActionListener listener) {
        Component component = getComponentById(componentId);

        if (component instanceof AbstractButton) {
            ((AbstractButton) component).removeActionListener(listener);
        } else if (component instanceof FList) {
            ((FList) component).removeActionListener(listener);
        } else if (component instanceof FTable) {
            ((FTable) component).removeActionListener(listener);
        } else if (component instanceof JComboBox) {
            ((JComboBox) component).removeActionListener(listener);
        } else if (component instanceof JTextField) {
            ((JTextField) component).removeActionListener(listener);
        }
    }

    @Override public void setValueEditor(JComponent editor, boolean hasProposalNotesEditor) {}
    
    @Override public void setRange(String rangeLimits, String rangeInfo, boolean useTwoLineInfoLayout) {}

    @Override public void setEditable(boolean editable) {}

    @Override public void setMinimumVisibleRowCount(int minimumRowCount) {}

    @Override public void setRestrictionEditor(JComponent editor) {}

    @Override public void removeRestrictionEditor() {}

    /**
     * Returns false because this base class keeps no restriction editor; subclasses that hold one
     * override this together with setRestrictionEditor and removeRestrictionEditor.
     */
    @Override public boolean isRestrictionEditorInited() { return false; }
}
