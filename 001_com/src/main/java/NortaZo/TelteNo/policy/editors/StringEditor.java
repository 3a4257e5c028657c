/*
 * Edits an SNMP string value through one of three widgets in a StringEditorComponent: a checkbox
 * when three checkbox options are given, a combo box when the shown restriction is a PolicyChoice,
 * otherwise a single-line field or a multi-line area. setValue pushes a value into the active
 * widget with the editor's own listeners detached, so programmatic changes raise no events.
 * getValue reads the active widget back into a new SnmpVar. User edits reach
 * notifyValueChangeListeners through document undo events, checkbox item events or the combo
 * model, and because the editor listens to itself, each such notification clears the default
 * (inherited) state.
 */
package NortaZo.TelteNo.policy.editors;

import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.FArrayList;
import com.telteno.common.lang.ObjectUtils;

import java.awt.Color;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.io.Serializable;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

class StringEditor
        extends ValueEditor
        implements
            UndoableEditListener,
            ValueChangeListener,
            ItemListener,
            Debug {

    static final JTrace T = JTrace.CREATE_TRACE();

    // the value currently shown in the editor
    SnmpVar value = null;

    /**
     * Created with the editor; the constructor fixes its character filtering, combo model and mode
     * before the first updateEditComponent call.
     */
    protected StringEditorComponent component
            = new StringEditorComponent();
    // set while the combo model is updated internally, to suppress change notifications
    private boolean internalSelect = false;
    // [0] checkbox label, [1] value when unchecked, [2] value when checked
    protected Object[] checkboxOptions;

    StringEditor(int snmpType) {
        this(snmpType, false); // no multiline
    }

    StringEditor(int snmpType, boolean multiline) {
        this(snmpType, multiline, false);
    }

    StringEditor(int snmpType, boolean multiline, boolean useUnicode) {
        this(snmpType, multiline, useUnicode, null);
    }

    StringEditor(int snmpType,
            boolean multiline, boolean useUnicode, Object[] checkboxOptions) {

        super(snmpType);
        // Exactly three entries or none; getValue and setValue index entries 1 and 2 directly.
        if (checkboxOptions != null && checkboxOptions.length != 3) {
            throw new IllegalArgumentException("checkboxOptions[] length must be 3");
        }

        this.checkboxOptions = checkboxOptions;

        // Plain StringType is limited to 7-bit characters and other SNMP types to 8-bit; with
        // useUnicode no filtering document is installed, so ascii8 then has no effect.
        boolean ascii8 = (snmpType != SnmpVarTypes.StringType) && !useUnicode;

        component.initI18n(ascii8, useUnicode);
        // The model must be in place before any call to useChoice, which fills it through
        // comboBoxModel.
        component.setChoiceModel(new FStringComboBoxModel());
        component.multiline = multiline;
        // useCheckbox wins over every other mode in updateEditComponent, so a checkbox editor
        // never switches to a combo or a text editor.
        component.useCheckbox = checkboxOptions != null;
        if (checkboxOptions != null && checkboxOptions[0] != null) {
            component.valueCheckBox.setText(checkboxOptions[0].toString());
        }
        component.updateEditComponent();

        // Listening to itself makes any user edit end the default state by way of valueChanged.
        addValueChangeListener(this);
    }

    public final JComponent getComponent() {
        return component;
    }

    public final void addKeyListener(KeyListener keyListener) {
        component.addKeyListener(keyListener);
    }

    public final void removeKeyListener(KeyListener keyListener) {
        component.removeKeyListener(keyListener);
    }

    public final void addFocusListener(FocusListener focusListener) {
        component.addFocusListener(focusListener);
    }

    public final void removeFocusListener(FocusListener focusListener) {
        component.removeFocusListener(focusListener);
    }

    public final void requestFocus() {
        requestFocus(true);
    }

    public final void requestFocus(boolean showPopup) {
        component.requestFocusAndShowPopup(showPopup);
    }

    /**
     * Fired by a text document only while this editor is attached to it, which setValue and
     * setMultiline prevent during their own setText calls.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
        notifyValueChangeListeners();
    }

    /**
     * Any reported change means the user entered a value of their own, so the inherited look is
     * dropped.
     */
    public void valueChanged(ValueChangeEvent event) {
        setDefault(false);
    }

    public void itemStateChanged(ItemEvent e) {
        notifyValueChangeListeners();

    }

    /**
     * Sets the new SnmpVar value to the component shown to the user.
     * For checkbox models, the value is compared to the value of
     * checkboxOptions[2]. If the value equals to checkboxOptions[2] object,
     * the checkbox is "checked".
     */
    public void setValue(SnmpVar value) {

        // Kept so getValue can reuse its restriction and, for text, its validity flag.
        this.value = value;

        if (checkboxOptions != null) {

            // The identity check covers a null value against a null option; otherwise equals
            // decides. For example, a value equal to checkboxOptions[2] ticks the box, and
            // anything else, including checkboxOptions[1], clears it.
            boolean selected = value == checkboxOptions[2]
                    || ((value != null) && value.equals(checkboxOptions[2]));

            // Detaching around setSelected stops the programmatic change from being reported as a
            // user edit.
            component.valueCheckBox.removeItemListener(this);
            component.valueCheckBox.setSelected(selected);
            component.valueCheckBox.addItemListener(this);
        } else {

            PolicyRestriction restr = getShownRestriction(value);

            if (restr instanceof PolicyChoice) {

                PolicyChoice choiceRestr = (PolicyChoice) restr;

                int choicesCount = choiceRestr.size();

                SnmpVar[] choices = new SnmpVar[choicesCount];

                for (int i = 0; i < choicesCount; i++) {
                    choices[i] = choiceRestr.choiceAt(i);
                }

                // Raised across useChoice and the selection below, so the model's setSelectedItem
                // raises no value change for these programmatic selections.
                internalSelect = true;

                component.useChoice(choices);

                // A null or blank value selects the " " placeholder that useChoice adds for null
                // choices.
                if (value != null && value.toString().trim().length() > 0) {
                    // Selection is by object, so it relies on SnmpVar equality with a choice held
                    // in the model.
                    component.valueStringChoice.setSelectedItem((Object) value);
                } else {
                    component.valueStringChoice.setSelectedItem(" ");
                }

                internalSelect = false;
            } else {
                component.useTextField();

                // getEditComponent is the field or the area depending on the multiline flag, so
                // the cast holds in both cases.
                JTextComponent editComponent = (JTextComponent) component.getEditComponent();
                // Detaching also turns off an ASCIIDocument's character filter, so the incoming
                // text is set unfiltered and raises no edit event.
                editComponent.getDocument().removeUndoableEditListener(this);

                if (value == null) {
                    editComponent.setText("");
                } else {
                    String strValue = value.toString();

                    // Skipping identical text avoids replacing document content that already
                    // matches.
                    if (!ObjectUtils.equal(editComponent.getText(), strValue)) {
                        editComponent.setText(strValue);
                    }
                }
                // Reattaching turns the ASCIIDocument filter back on for typing.
                editComponent.getDocument().addUndoableEditListener(this);
            }
        }
    }

    /**
     * Builds a fresh SnmpVar from whichever widget is visible. It uses the snmpType given at
     * construction and the restriction of the last value passed to setValue.
     */
    public SnmpVar getValue() {

        String strValue = "";
        String visibleValue = null;
        boolean valid = true;

        // In combo mode the " " placeholder is not an SnmpVar, so it yields an empty string, no
        // visible value and valid true.
        if (component.getEditComponent() == component.valueStringChoice) {

            Object selectedItem = component.valueStringChoice.getSelectedItem();
            if (selectedItem instanceof SnmpVar) {

                SnmpVar selectedChoiceItem = (SnmpVar) selectedItem;
                strValue = selectedChoiceItem.getValue();
                visibleValue = selectedChoiceItem.getVisibleValue();
                valid = selectedChoiceItem.getValidValue();

            }
        } else if (component.getEditComponent() == component.valueCheckBox) {

            SnmpVar val;

            // The casts assume both options are SnmpVar instances; option 1 is returned when
            // unchecked and option 2 when checked.
            if (component.valueCheckBox.isSelected()) {
                val = (SnmpVar) checkboxOptions[2];
            } else {
                val = (SnmpVar) checkboxOptions[1];
            }

            strValue = val.getValue();
            visibleValue = val.getVisibleValue();
            valid = val.getValidValue();

        } else {
            // Typed text keeps the validity of the last value set, or true when none was set,
            // since the text itself is not checked here.
            strValue = ((JTextComponent) component.getEditComponent()).getText();
            valid = value != null ? value.getValidValue() : true;
        }

        return SnmpVar.createSnmpVar(
                snmpType,
                strValue,
                value != null ? value.getPolicyRestriction() : null,
                visibleValue,
                valid);
    }

    public void setDefault(boolean isDefault) {
        super.setDefault(isDefault);
        // Colour table: no error and default gives TEXT_INHERITED_COLOR; no error and not default
        // gives TEXT_COLOR; error and default gives TEXT_REDDEN_INHERITED_COLOR; error alone gives
        // TEXT_REDDEN_COLOR.
        Color color = !isError()
                ? (isDefault() ? TEXT_INHERITED_COLOR : TEXT_COLOR)
                : (isDefault() ? TEXT_REDDEN_INHERITED_COLOR : TEXT_REDDEN_COLOR);

        component.valueTextField.setForeground(color);
        component.valueStringChoice.setForeground(color);
        component.valueTextArea.setForeground(color);

        // The checkbox shows the default state by dimming, with the item listener detached so
        // dimming raises no value change.
        component.valueCheckBox.removeItemListener(this);
        component.valueCheckBox.setDimmed(isDefault);
        component.valueCheckBox.addItemListener(this);
    }

    public void setError(boolean isError) {
        super.setError(isError);
        // Same colour table as setDefault, but the checkbox dimming is left as it is.
        Color color = !isError()
                ? (isDefault() ? TEXT_INHERITED_COLOR : TEXT_COLOR)
                : (isDefault() ? TEXT_REDDEN_INHERITED_COLOR : TEXT_REDDEN_COLOR);

        component.valueTextField.setForeground(color);
        component.valueStringChoice.setForeground(color);
        component.valueTextArea.setForeground(color);
    }

    public void setEditable(boolean editable) {
        // Text editors become read-only yet stay enabled, whereas the combo and checkbox are
        // disabled outright.
        component.valueTextField.setEditable(editable);
        component.valueTextArea.setEditable(editable);

        component.valueStringChoice.setEnabled(editable);
        component.valueCheckBox.setEnabled(editable);
    }

    /**
     * Switches between the text field and the text area, carrying the text
     * over (only the first line when switching to the text field).
     */
    public final void setMultiline(boolean multiline) {
        if (component.multiline == multiline) {
            return;
        }

        if (multiline) {
            // The listener moves to the document that will be visible, so only one text document
            // at a time reports edits and applies the filter.
            component.valueTextField.getDocument().removeUndoableEditListener(this);

            component.valueTextArea.setText(component.valueTextField.getText());
            component.valueTextArea.getDocument().addUndoableEditListener(this);
        } else {
            component.valueTextArea.getDocument().removeUndoableEditListener(this);

            String text = component.valueTextArea.getText();
            // For example, "ab\ncd" becomes "ab" in the field; text without a newline is copied
            // whole.
            int lf = text.indexOf('\n');
            component.valueTextField.setText(lf == -1 ? text : text.substring(0, lf));
            component.valueTextField.getDocument().addUndoableEditListener(this);
        }

        // The flag is set only after copying, and updateEditComponent then swaps the visible
        // widget unless a checkbox or combo is active, since those keep priority.
        component.multiline = multiline;
        component.updateEditComponent();
    }

    /**
     * Configures the text area; -1 leaves rows or columns unchanged.
     */
    public void setMultilineOptions(boolean wrap, int rowsNumber, int columnNumber, boolean acceptNewLines) {
        // wrap turns line wrapping and word-boundary wrapping on or off together.
        component.valueTextArea.setLineWrap(wrap);
        component.valueTextArea.setWrapStyleWord(wrap);

        if (rowsNumber != -1) {
            component.setRows(rowsNumber);
        }

        if (columnNumber != -1) {
            component.valueTextArea.setColumns(columnNumber);
        }

        Document document = component.valueTextArea.getDocument();
        // Newline acceptance is set only on an FPlainDocument, which both the default area
        // document and ASCIIDocument are.
        if (document instanceof FPlainDocument) {
            FPlainDocument fdoc = (FPlainDocument) document;
            fdoc.setAllowMultiline(acceptNewLines);
        }
    }

    public void setTextComponentContextMenuEnabled(boolean enabled) {
        component.valueTextField.setContextMenuEnabled(enabled);
    }

    public void setColumns(int columns) {
        component.valueTextField.setColumns(columns);
    }

    /**
     * Combo model over a plain list that notifies the editor's value listeners on each selection
     * unless internalSelect is raised, and supplies per-item colours to the renderer.
     */
    final class FStringComboBoxModel
            extends AbstractListModel
            implements ComboBoxModel, Serializable {

        List objects = new FArrayList();
        Object selectedObject;
        // never assigned; always null
        IpAddressEditorComponent ec = null;

        public void setSelectedItem(Object anObject) {
            selectedObject = anObject;

            // Indices -1,-1 signal a selection change rather than a content change, so the combo
            // repaints its displayed item.
            fireContentsChanged(this, -1, -1);

            if (!internalSelect) {
                notifyValueChangeListeners();
            }
        }

        public Object getSelectedItem() {
            return selectedObject;
        }

        public int getSize() {
            return objects.size();
        }

        public Object getElementAt(int index) {
            // Out-of-range indices give null instead of throwing.
            return (index < 0 || index >= objects.size())
                    ? null : objects.get(index);
        }

        public int getIndexOf(Object anObject) {
            return objects.indexOf(anObject);
        }

        void addObject(Object anObject) {
            objects.add(anObject);
            // Reports the single appended index; for example, the third add reports interval 2..2.
            fireIntervalAdded(this, objects.size() - 1, objects.size() - 1);
        }

        void insertObjectAt(Object anObject, int index) {
            objects.add(index, anObject);
            fireIntervalAdded(this, index, index);
        }

        void removeObjectAt(int index) {
            objects.remove(index);
            fireIntervalRemoved(this, index, index);
        }

        void removeObject(Object anObject) {
            int index = objects.indexOf(anObject);

            if (index != -1) {
                removeObjectAt(index);
            }
        }

        void removeAllObjects() {
            int size = objects.size();

            if (size > 0) {
                objects.clear();
                // One event covers the whole removed range 0..size-1; nothing fires for an already
                // empty list.
                fireIntervalRemoved(this, 0, size - 1);
            }
        }

        Color getForeground(int index, boolean selected) {

            Color foreground = TEXT_COLOR;

            // Index -1 stands for the combo's closed display, so the selected object is coloured;
            // otherwise the list item at that index is.
            Object objectItem = (index == -1 ? this.selectedObject : this.getElementAt(index));

            if (objectItem != null && objectItem instanceof SnmpVar) {

                SnmpVar item = (SnmpVar) objectItem;
                Object validProperty = item.getTempProperty("fsa@isValid");

                // An item's own "fsa@isValid" property overrides the editor's state: when it is
                // absent, isError decides; "false" means red; any other value means normal
                // colours.
                if ((validProperty == null && isError())
                        || (validProperty != null && validProperty.toString().equals("false"))) {

                    // Selected or default rows use the inherited red.
                    foreground = ((selected || isDefault()) ? TEXT_REDDEN_INHERITED_COLOR : TEXT_REDDEN_COLOR);

                } else {

                    // Valid selected rows draw white text; items that are not SnmpVar, such as the
                    // " " placeholder, keep TEXT_COLOR.
                    foreground = selected ? Color.white : (isDefault() ? TEXT_INHERITED_COLOR : TEXT_COLOR);

                }
            }
            return foreground;
        }
    }

    /**
     * Opens the list only in combo mode; in any other mode nothing happens.
     */
    public void showPopup() {

        // reopens the combobox

        if (component.getEditComponent() == component.valueStringChoice) {
            component.valueStringChoice.showPopup();
        }

    }
}
