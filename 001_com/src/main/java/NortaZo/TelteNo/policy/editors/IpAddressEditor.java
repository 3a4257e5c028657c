/*
 * Edits an IP address value in one of two ways: as a free IPField, or as a combo box of allowed
 * SnmpVar choices when the value's shown restriction is a PolicyChoice. IpAddressEditorComponent
 * switches between the two. setValue loads the value and picks the mode, and getValue builds a new
 * SnmpVar from whichever control is in use, carrying over the restriction of the last value set.
 * The editor listens to its own value changes, so each IP field edit or combo selection clears the
 * default flag and recolours both controls. internalSelect keeps selections made while loading
 * from counting as edits.
 */
package NortaZo.TelteNo.policy.editors;

import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.IPEvent;
import com.telteno.common.awt.IPListener;
import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.net.IpAddressUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.FArrayList;

import java.awt.Color;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComponent;

final class IpAddressEditor extends ValueEditor implements IPListener,
        ValueChangeListener,
        Debug {
    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Last value passed to setValue; getValue takes its policy restriction from here.
     */
    SnmpVar value = null;
    /**
     * True only while setValue fills the combo and selects in it, so those selection changes do
     * not notify value change listeners.
     */
    boolean internalSelect = false;

    private IpAddressEditorComponent component = null;

    /**
     * Combo model whose selection changes also notify the editor's value change listeners, unless
     * internalSelect is set.
     */
    final class FIPComboBoxModel extends AbstractListModel
            implements ComboBoxModel, Serializable {
        private List objects = new FArrayList();
        private Object selectedObject;
        boolean addElements = false;

        FIPComboBoxModel() {
        }

        public final void setSelectedItem(Object anObject) {
            // Null selections are ignored, as are all selections while addElements is true. The
            // -1, -1 range is the Swing combo model form for a change of selection rather than of
            // the list.
            if (anObject != null && !addElements) {
                selectedObject = anObject;
                fireContentsChanged((Object) this, -1, -1);
                if (internalSelect == false) {
                    notifyValueChangeListeners();
                }
            }
        }

        public final Object getSelectedItem() {
            return selectedObject;
        }

        public final int getSize() {
            return objects.size();
        }

        /**
         * Out-of-range indexes return null instead of throwing.
         */
        public final Object getElementAt(int index) {
            if (index >= 0 && index < objects.size())
                return objects.get(index);
            else
                return null;
        }

        public final int getIndexOf(Object anObject) {
            return objects.indexOf(anObject);
        }

        final void addObject(Object anObject) {
            objects.add(anObject);
            fireIntervalAdded(this, objects.size() - 1, objects.size() - 1);
        }

        final void insertObjectAt(Object anObject, int index) {
            objects.add(index, anObject);
            fireIntervalAdded(this, index, index);
        }

        final void removeObjectAt(int index) {
            objects.remove(index);
            fireIntervalRemoved(this, index, index);
        }

        final void removeObject(Object anObject) {
            int index = objects.indexOf(anObject);
            if (index != -1)
                removeObjectAt(index);
        }

        final void removeAllObjects() {
            // The size is read before clearing so the removal event covers the old range, 0 to
            // size - 1. An empty list fires no event.
            int size = objects.size();
            if (size > 0) {
                objects.clear();
                fireIntervalRemoved(this, 0, size - 1);
            }
        }

    }

    IpAddressEditor(int snmpType) {
        this(snmpType, false);
    }

    IpAddressEditor(int snmpType, boolean inplace) {
        super(snmpType);
        component = new IpAddressEditorComponent(inplace);
        component.ipField.addIPListener(this);
        // The model must be set before any useChoice call, because useChoice fills it. The text
        // field is the starting mode.
        component.setChoiceModel(new FIPComboBoxModel());
        component.useTextField();
        // Listening to itself routes both IP field edits and combo selections through
        // valueChanged.
        addValueChangeListener(this);
    }

    public JComponent getComponent() {
        return component;
    }

    public void ipValueChanged(IPEvent e) {
        notifyValueChangeListeners();
    }

    public void valueChanged(ValueChangeEvent event) {
        setDefault(false);
    }

    /**
     * The combo box is used when the shown restriction is a PolicyChoice. A null or blank value
     * selects the " " placeholder. With internalSelect held, loading a value leaves the default
     * flag alone.
     */
    public void setValue(SnmpVar value) {
        this.value = value;
        PolicyRestriction restr = getShownRestriction(value);
        if (restr instanceof PolicyChoice) {
            PolicyChoice choice_restr = (PolicyChoice) restr;
            // The array is sized from size() and filled in enumeration order.
            SnmpVar[] choices = new SnmpVar[choice_restr.size()];
            int i = 0;
            for (Enumeration echoices = choice_restr.choices(); echoices
                    .hasMoreElements(); ) {
                choices[i] = (SnmpVar) echoices.nextElement();
                i++;
            }
            internalSelect = true;
            component.useChoice(choices);
            if (value != null && !value.toString().trim().equals(""))
                component.ipChoice.getModel().setSelectedItem(value);
            else component.ipChoice.getModel().setSelectedItem(" ");
            internalSelect = false;
        } else {
            component.useTextField();
            // A malformed address rejected by setIP is logged and not rethrown, so setValue
            // returns normally.
            try {
                component.ipField
                        .setIP(value == null ? "" : value.getValue());
            } catch (IllegalArgumentException e) {
                ErrorLog.log(e);
            }
        }
    }

    public SnmpVar getValue() {
        String sval = "";
        String visibleVal = null;
        // In choice mode only an SnmpVar selection yields a value. The " " placeholder is a
        // String, so sval stays "" and visibleVal stays null.
        if (component.isUseChoice()) {
            if (component.ipChoice.getSelectedItem() instanceof SnmpVar) {
                sval = ((SnmpVar) component.ipChoice.getSelectedItem())
                        .getValue();
                visibleVal = ((SnmpVar) component.ipChoice.getSelectedItem())
                        .getVisibleValue();
            }
        } else sval = component.ipField.getIP();

        // The restriction comes from the last value set, or is null before any setValue call.
        return SnmpVar.createSnmpVar(snmpType,
                sval,
                (value != null ? value.getPolicyRestriction() : null), visibleVal);
    }

    public void setDefault(boolean isDefault) {
        super.setDefault(isDefault);
        // The colour comes from both flags. Error and default give TEXT_REDDEN_INHERITED_COLOR,
        // error alone gives TEXT_REDDEN_COLOR, default alone gives TEXT_INHERITED_COLOR, and
        // neither gives TEXT_COLOR. Both controls are recoloured, so the colour still holds after
        // a mode switch.
        Color color = isError() ? (isDefault ? TEXT_REDDEN_INHERITED_COLOR
                : TEXT_REDDEN_COLOR)
                : (isDefault ? TEXT_INHERITED_COLOR : TEXT_COLOR);
        component.ipField.setForeground(color);
        component.ipChoice.setForeground(color);
    }

    public void setError(boolean isError) {
        super.setError(isError);
        // Reads the current default flag so the same colour table as in setDefault applies.
        boolean isDefault = isDefault();
        Color color = isError ? (isDefault ? TEXT_REDDEN_INHERITED_COLOR
                : TEXT_REDDEN_COLOR)
                : (isDefault ? TEXT_INHERITED_COLOR : TEXT_COLOR);
        component.ipField.setForeground(color);
        component.ipChoice.setForeground(color);
    }

    public final void setEditable(boolean editable) {
        component.ipField.setEditable(editable);
        // The combo is disabled rather than made read-only. The IP field's parts turn white when
        // editable and take the panel background otherwise.
        component.ipChoice.setEnabled(editable);
        component.ipField.setFieldsBackground(
                editable ? Color.white : component.getBackground());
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
        // Focuses the control in use directly, so unlike IpAddressEditorComponent.requestFocus it
        // does not open the combo popup.
        if (component.isUseChoice()) component.ipChoice.requestFocus();
        else component.ipField.requestFocus();
    }

    public boolean isValidValue() {
        // Validates the string form of the value that getValue builds from the control in use.
        return IpAddressUtils.isValidIpAddress(getValue().toString());
    }

    public final void setAlignment(int alignment) {
        // Only SwingConstants.CENTER and LEFT are accepted; any other value throws
        // IllegalArgumentException from the component.
        component.setAlighnment(alignment);
    }
}
