/*
 * Lays out four alternative editors (text field, scrolling text area, combo box and checkbox) in
 * the same grid cell and keeps one of them visible, chosen by updateEditComponent from the
 * useCheckbox, choices and multiline flags. StringEditor owns the flags and the combo model: it
 * calls initI18n and setChoiceModel once, then switches between useChoice and useTextField as
 * values arrive. Focus and key listeners are spread over the child editors so callers can treat
 * the panel as one field. An ASCIIDocument filters typed characters only while an undo listener is
 * attached.
 */
package NortaZo.TelteNo.policy.editors;

import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextArea;
import com.telteno.common.awt.FTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.UndoableEditListener;


final class StringEditorComponent
        extends FPanel {

    final FTextField valueTextField = new FTextField(0, 8192);
    final FComboBox valueStringChoice = new FComboBox();
    /**
     * Replaced by an ASCIIDocument in initI18n unless Unicode is used.
     */
    FTextArea valueTextArea = new FTextArea(new FPlainDocument(8192, true)); // multi-line on
    FScrollPane scrollPane = new FScrollPane(valueTextArea);
    FCheckBox valueCheckBox = new FCheckBox();
    // whether the choice combo is used instead of a text editor
    private boolean choices = false;
    boolean multiline = false;
    boolean useCheckbox = false;
    // current visible editor component
    private JComponent editComponent = null;
    private JComponent editContainer = null;
    // comboBoxModel to use with combo
    StringEditor.FStringComboBoxModel comboBoxModel = null;

    /**
     * Every editor starts hidden, and editComponent stays null until the first updateEditComponent
     * call.
     */
    StringEditorComponent() {
        super(new FGridBagLayout());
        setOpaque(false);
        valueTextField.setColumns(3);
        valueCheckBox.setOpaque(false);
        // Sets the area to 7 rows and the scroll pane's minimum height to match.
        setRows(7);
        valueStringChoice.setLightWeightPopupEnabled(true);

        // The renderer asks comboBoxModel for colours, so a model must be set before the list is
        // painted.
        valueStringChoice.setRenderer(new PolicyListCellRenderer());

        valueTextField.setVisible(false);
        scrollPane.setVisible(false);
        valueStringChoice.setVisible(false);
        valueCheckBox.setVisible(false);

        // add just once
        add(valueTextField, FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                0, 0, 0, 0, 0, 0));

        // All four share cell 0,0. Only the scroll pane stretches vertically; the others hug the
        // top-left, and the checkbox keeps its natural width.
        add(scrollPane, FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                0, 0, 0, 0, 0, 0));

        add(valueStringChoice, FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                0, 0, 0, 0, 0, 0));

        add(valueCheckBox, FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                0, 0, 0, 0, 0, 0));
    }

    final Component getEditComponent() {
        return editComponent;
    }

    /** Shows the checkbox, combo, text area or text field, depending on the current mode. */
    final void updateEditComponent() {
        JComponent newEditComponent, newEditContainer;
        // Priority order is checkbox, then combo, then text area, then text field; for example,
        // choices and multiline both set gives the combo.
        if (useCheckbox) {
            newEditComponent = valueCheckBox;
            newEditContainer = valueCheckBox;
        } else if (choices) {
            newEditComponent = valueStringChoice;
            newEditContainer = valueStringChoice;
        } else if (multiline) {
            newEditComponent = valueTextArea;
            // The area sits inside the scroll pane, so visibility is toggled on the container
            // while focus goes to the area.
            newEditContainer = scrollPane;
        } else {
            newEditComponent = valueTextField;
            newEditContainer = valueTextField;
        }
        // Only a real change hides the old container, shows the new one and revalidates, so
        // repeated calls do nothing.
        if (editComponent != newEditComponent || editContainer != newEditContainer) {
            if (editContainer != null) {
                editContainer.setVisible(false);
            }
            editComponent = newEditComponent;
            editContainer = newEditContainer;
            editContainer.setVisible(true);
            revalidate();
        }
    }

    final void useChoice(SnmpVar[] items) {
        choices = true;
        updateEditComponent();
        // The index is read before the model is cleared, so a refill keeps the user's position
        // where it still fits.
        int currentElementNum = valueStringChoice.getSelectedIndex();

        comboBoxModel.removeAllObjects();

        // we avoid "problems" with void strings
        if (items.length == 0) {
            comboBoxModel.addObject(" ");
        }

        for (int i = 0; i < items.length; i++) {
            // Choices whose value is null appear as the " " placeholder, so several null choices
            // give several identical entries.
            if (items[i].getValue() == null) {
                comboBoxModel.addObject(" ");
            } else {
                comboBoxModel.addObject(items[i]);
            }
        }

        // For example, old index 2 with five new items keeps 2, while old index 4 with three items
        // falls back to the last item, index 2; no prior selection (-1) also selects the last
        // item.
        if (currentElementNum > -1 && items.length > currentElementNum) {
            valueStringChoice.setSelectedIndex(currentElementNum);
        } else {
            valueStringChoice.setSelectedIndex(items.length == 0 ? 0 : items.length - 1);
        }

    }

    final void useTextField() {
        choices = false;
        updateEditComponent();
        // Unlike useChoice, this lays out the panel at once.
        validate();
    }

    final void setChoiceModel(StringEditor.FStringComboBoxModel comboBoxModel) {

        this.comboBoxModel = comboBoxModel;
        valueStringChoice.setModel(this.comboBoxModel);
    }

    final boolean isUseChoice() {
        return editComponent == valueStringChoice;
    }

    /**
     * Minimum height is rows times the font's line height; for example, 7 rows at 15 pixels gives
     * 105. The width of 1 leaves only the height enforced.
     */
    void setRows(int rowsNumber) {
        valueTextArea.setRows(rowsNumber);
        scrollPane.setMinimumSize(new Dimension(1,
                rowsNumber * valueTextArea.getFontMetrics(valueTextArea.getFont()).getHeight()));

    }

    /**
     * Renders each value as its text and takes the colour from comboBoxModel.getForeground instead
     * of the colours DefaultListCellRenderer picks for selection.
     */
    class PolicyListCellRenderer
            extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(
                JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {

            // The superclass sets text and background, plus a foreground that the override below
            // only stores.
            super.getListCellRendererComponent(list,
                    value == null ? null : value.toString(), index,
                    isSelected, cellHasFocus);

            setRealForeground(comboBoxModel.getForeground(index, isSelected));

            return this;
        }

        Color def = Color.black;

        // ignores foreground set by the superclass; the model decides the color
        public void setForeground(Color b) {
            // Stored in def and never applied, so the superclass cannot replace the model's
            // colour.
            def = b;
        }

        final void setRealForeground(Color b) {
            super.setForeground(b);
        }

        /**
         * Reports opaque in every case, so the cell background is painted.
         */
        public boolean isOpaque() {
            return true;
        }
    }

    public boolean hasFocus() {
        // Counts the panel as focused when it, the combo, the area or the field holds focus; the
        // null check covers calls made before field initialisation.
        return super.hasFocus() ||
                (valueStringChoice != null &&
                        (valueStringChoice.hasFocus() ||
                        valueTextArea.hasFocus() ||
                        valueTextField.hasFocus()));
    }

    public void requestFocus() {
        // Plain requestFocus also opens the combo popup when the combo is shown.
        requestFocusAndShowPopup(true);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        valueStringChoice.setEnabled(enabled);
        valueTextArea.setEnabled(enabled);
        valueTextField.setEnabled(enabled);
        valueTextField.setEnabled(enabled);
        valueCheckBox.setEnabled(enabled);
    }

    /**
     * Focus goes to the visible editor now. The popup opens in a later event-queue task, and only
     * if the combo is still the active, displayable editor, since the mode may change or the panel
     * be removed meanwhile.
     */
    final void requestFocusAndShowPopup(boolean showPopup) {
        if (getEditComponent() != null) {
            getEditComponent().requestFocus();
        }
        if (showPopup) {
            EventQueueUtilities.invokeLater(new Runnable() {

                public void run() {
                    if (isUseChoice() &&
                            valueStringChoice.isDisplayable()) {
                        valueStringChoice.showPopup();
                    }
                }
            });
        }
    }

    // forwards listeners to the child editors once they exist
    public final void addFocusListener(FocusListener focusListener) {
        // Fields are still null while the superclass constructor runs, so a listener added then
        // goes to the panel itself; later ones go to every child editor.
        if (valueTextField != null) {
            valueTextField.addFocusListener(focusListener);
            valueStringChoice.addFocusListener(focusListener);
            valueTextArea.addFocusListener(focusListener);
            valueCheckBox.addFocusListener(focusListener);
        } else {
            super.addFocusListener(focusListener);
        }
    }

    public final void removeFocusListener(FocusListener focusListener) {
        // Also removed from the panel itself, which covers listeners added before the children
        // existed.
        super.removeFocusListener(focusListener);
        if (valueTextField != null) {
            valueTextField.removeFocusListener(focusListener);
            valueStringChoice.removeFocusListener(focusListener);
            valueTextArea.removeFocusListener(focusListener);
            valueCheckBox.removeFocusListener(focusListener);
        }
    }

    public final void addKeyListener(KeyListener keyListener) {
        if (valueTextField != null) {
            valueTextField.addKeyListener(keyListener);
            valueStringChoice.addKeyListener(keyListener);
            valueTextArea.addKeyListener(keyListener);
            valueCheckBox.addKeyListener(keyListener);
        } else {
            super.addKeyListener(keyListener);
        }
    }

    public final void removeKeyListener(KeyListener keyListener) {
        super.removeKeyListener(keyListener);
        if (valueTextField != null) {
            valueTextField.removeKeyListener(keyListener);
            valueStringChoice.removeKeyListener(keyListener);
            valueTextArea.removeKeyListener(keyListener);
            valueCheckBox.removeKeyListener(keyListener);
        }
    }

    /** Restricts input to Latin-1 or, when ascii8 is false, to 7bit ascii, unless Unicode is used. */
    final void initI18n(boolean ascii8, boolean useUnicode) {
        // With useUnicode the default FPlainDocuments remain and input methods stay enabled.
        if (!useUnicode) {
            valueTextField.setDocument(new StringEditorComponent.ASCIIDocument(ascii8, false));
            valueTextArea.setDocument(new StringEditorComponent.ASCIIDocument(ascii8, true));
            valueTextField.enableInputMethods(false);
            valueTextArea.enableInputMethods(false);
        }
    }

    /** Prevents characters outside 8bit range. Or if ascii8 is false, then
     * only 7bit ascii will be used. */
    static final class ASCIIDocument
            extends FPlainDocument {

        private final boolean ascii8;
        // filter is active only while an undoable edit listener is attached
        private boolean useFilter = false;

        ASCIIDocument(boolean ascii8, boolean allowMultiline) {
            super(8192, allowMultiline);
            this.ascii8 = ascii8;
        }

        public boolean isAllowed(char ch) {
            if (useFilter) {
                // With the filter on, 'é' (0xE9) passes only when ascii8 is true, and a character
                // above 0xFF never passes; FPlainDocument's own check applies in both branches.
                return super.isAllowed(ch) && ch <= 0xff && (ascii8 || ch <= 0x7f);
            } else {
                return super.isAllowed(ch);
            }
        }

        public void removeUndoableEditListener(UndoableEditListener l) {
            // Removing any listener switches the filter off even if others remain, which lets
            // StringEditor set text unfiltered.
            super.removeUndoableEditListener(l);
            useFilter = false;
        }

        public void addUndoableEditListener(UndoableEditListener l) {
            super.addUndoableEditListener(l);
            // Adding any listener switches the filter on.
            useFilter = true;
        }
    }
}
