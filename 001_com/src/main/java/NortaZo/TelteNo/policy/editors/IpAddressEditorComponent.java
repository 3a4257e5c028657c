/*
 * Panel that holds an IPField and a combo box in the same grid cell and shows only the one
 * editComponent points to. editComponent is null until useChoice or useTextField first runs.
 * setChoiceModel must be called before useChoice, because useChoice fills that model. Key and
 * focus listeners, enabling and alignment go to both child controls, so callers can treat the
 * panel as one field.
 */
package NortaZo.TelteNo.policy.editors;

import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.IPField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.SwingConstants;

final class IpAddressEditorComponent extends FPanel {
    /**
     * Centred constraints stretch the control across the cell, while the left-aligned ones keep
     * its natural width at the west edge. Both are cloned, so each constant is its own object
     * rather than the one getSharedConstraints returned.
     */
    private static final FGridBagConstraints centerAlignedGBC =
            FGridBagLayout.getSharedConstraints
                    (0, 0, 1, 1,
                            1.0, 0.0,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL,
                            0, 0,
                            0, 0,
                            0, 0)
                    .clone();
    private static final FGridBagConstraints leftAlignedGBC =
            FGridBagLayout.getSharedConstraints
                    (0, 0, 1, 1,
                            1.0, 0.0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.NONE,
                            0, 0,
                            0, 0,
                            0, 0)
                    .clone();

    IPField ipField = null;
    FComboBox ipChoice = new FComboBox();
    /**
     * Control currently shown; null until the first useChoice or useTextField.
     */
    private Component editComponent = null;
    private int alignment = SwingConstants.CENTER;

    private final FGridBagLayout layout;

    private IpAddressEditor.FIPComboBoxModel comboBoxModel = null;

    IpAddressEditorComponent(boolean inplace) {
        super(new FGridBagLayout());
        setOpaque(false);
        layout = (FGridBagLayout)getLayout();
        ipField = new IPField(inplace);
        ipChoice.setLightWeightPopupEnabled(true);
        // Both start hidden, and the first mode call shows one of them.
        ipField.setVisible(false);
        ipChoice.setVisible(false);

        // The combo is made 2 pixels shorter in both preferred and minimum height.
        Dimension size = ipChoice.getPreferredSize();
        size.height -= 2;
        ipChoice.setPreferredSize(size);

        size = ipChoice.getMinimumSize();
        size.height -= 2;
        ipChoice.setMinimumSize(size);
        ipChoice.setBackground(Color.white);

        // Both children share cell 0,0 with centred constraints, matching the starting value of
        // alignment.
        add(ipField, centerAlignedGBC);
        add(ipChoice, centerAlignedGBC);
    }

    final boolean isUseChoice() {
        return editComponent == ipChoice;
    }

    final void useChoice(SnmpVar[] items) {
        if (editComponent == ipField) {
            ipField.setVisible(false);
            ipChoice.setVisible(true);
        }
        if (editComponent == null)
            ipChoice.setVisible(true);
        editComponent = ipChoice;
        validate();
        // The old selected index is kept across the rebuild and restored only if the new list
        // still reaches it. Index 2 is reselected when there are 3 items, but not when there are
        // 2. The restore goes through the model's setSelectedItem, which notifies listeners unless
        // IpAddressEditor.setValue has set internalSelect.
        int currentElementNum = ipChoice.getSelectedIndex();
        comboBoxModel.removeAllObjects();
        // An empty choice list gets a single " " placeholder so the combo is not left empty.
        if (items.length == 0)
            comboBoxModel.addObject(" ");
        for (int i = 0; i < items.length; i++)
            comboBoxModel.addObject(items[i]);
        if (currentElementNum > -1 &&
                (items.length > currentElementNum))
            ipChoice.setSelectedIndex(currentElementNum);
    }

    final void useTextField() {
        if (editComponent == ipChoice) {
            ipChoice.setVisible(false);
            ipField.setVisible(true);
        }
        if (editComponent == null)
            ipField.setVisible(true);
        editComponent = ipField;
        validate();
    }

    final void setChoiceModel(
            IpAddressEditor.FIPComboBoxModel comboBoxModel) {
        this.comboBoxModel = comboBoxModel;
        ipChoice.setModel(comboBoxModel);
    }

    public Dimension getPreferredSize() {
        Dimension prefSize = super.getPreferredSize();
        // Preferred width is fixed at 45; only the height comes from the layout.
        prefSize.width = 45;
        return prefSize;
    }

    public boolean hasFocus() {
        // Focus on either child counts as focus on the panel.
        return super.hasFocus() || ipChoice.hasFocus() || ipField
                .hasFocus();
    }

    public void requestFocus() {
        if (editComponent != null)
            editComponent.requestFocus();
        // The popup step is passed to EventQueueUtilities.invokeLater, and it checks the mode
        // again when it runs, so it does nothing if the text field is in use by then.
        EventQueueUtilities.invokeLater(new Runnable() {
            public void run() {
                if (isUseChoice())
                    ipChoice.showPopup();
            }
        });
    }

    public final void addKeyListener(KeyListener keyListener) {
        // Before the constructor body assigns ipField, for example while the superclass
        // constructor runs and ipChoice is not set either, listeners go to the panel itself. After
        // that they go to both children instead.
        if (ipField != null) {
            ipField.addKeyListener(keyListener);
            ipChoice.addKeyListener(keyListener);
        } else {
            super.addKeyListener(keyListener);
        }
    }

    public final void removeKeyListener(KeyListener keyListener) {
        // Removal covers both add paths: it removes from the panel and, once they exist, from both
        // children.
        super.removeKeyListener(keyListener);
        if (ipField != null) {
            ipField.removeKeyListener(keyListener);
            ipChoice.removeKeyListener(keyListener);
        }
    }

    public final void addFocusListener(FocusListener focusListener) {
        if (ipField != null) {
            ipField.addFocusListener(focusListener);
            ipChoice.addFocusListener(focusListener);
        } else {
            super.addFocusListener(focusListener);
        }
    }

    public final void removeFocusListener(FocusListener focusListener) {
        super.removeFocusListener(focusListener);
        if (ipField != null) {
            ipField.removeFocusListener(focusListener);
            ipChoice.removeFocusListener(focusListener);
        }
    }

    final void setAlighnment(int alignment) {
        // Only a change of alignment touches the layout. Values other than CENTER and LEFT throw
        // and leave the alignment field unchanged.
        if (alignment != this.alignment) {
            switch (alignment) {
                case SwingConstants.CENTER:
                    layout.setConstraints(ipField,
                            centerAlignedGBC);
                    layout.setConstraints(ipChoice,
                            centerAlignedGBC);
                    break;

                case SwingConstants.LEFT:
                    layout.setConstraints(ipField,
                            leftAlignedGBC);
                    layout.setConstraints(ipChoice,
                            leftAlignedGBC);
                    break;

                default:
                    throw new IllegalArgumentException
                            ("invalid alignment: " + alignment);
            }
            this.alignment = alignment;
        }
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling is passed to both children, including the hidden one.
        ipField.setEnabled(enabled);
        ipChoice.setEnabled(enabled);
    }
}
