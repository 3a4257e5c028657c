/*
 * Stands in as the editor for a null SNMP value by showing a disabled label read from the
 * "nullLabel" resource. It ignores any value passed to setValue and any change of editable state,
 * focus or listeners. getValue returns a fresh SnmpNull on every call. Only the alignment changes
 * what is shown.
 */
package NortaZo.TelteNo.policy.editors;

import NortaZo.TelteNo.policy.impl.SnmpNull;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

final class NULLEditor extends ValueEditor {
    private final FPanel comp = new FPanel(new BorderLayout());
    private final FLabel label = new FLabel(ResourceUtils.getResourceString("nullLabel"));
    private int alignment = SwingConstants.CENTER;

    NULLEditor(int snmpType) {
        super(snmpType);
        label.setEnabled(false);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        comp.add(label, BorderLayout.CENTER);
    }

    public final JComponent getComponent() {
        return comp;
    }

    /**
     * Key and focus listeners are not attached to anything.
     */
    public final void addKeyListener(KeyListener keyListener) {
    }

    public final void removeKeyListener(KeyListener keyListener) {
    }

    public final void addFocusListener(FocusListener focusListener) {
    }

    public final void removeFocusListener(FocusListener focusListener) {
    }

    public final void requestFocus() {
    }

    public final SnmpVar getValue() {
        return new SnmpNull();
    }

    public final void setValue(SnmpVar value) {
    }

    public final void setEditable(boolean editable) {
    }

    public final void setAlignment(int alignment) {
        // Adding the label again moves it between BorderLayout regions, because a component
        // already in a container is taken out before it is re-added. In WEST the label keeps its
        // preferred width at the left edge. Values other than CENTER and LEFT throw
        // IllegalArgumentException.
        if (alignment != this.alignment) {
            switch (alignment) {
                case SwingConstants.CENTER:
                    comp.add(label, BorderLayout.CENTER);
                    break;

                case SwingConstants.LEFT:
                    comp.add(label, BorderLayout.WEST);
                    break;

                default:
                    throw new IllegalArgumentException
                            ("invalid alignment: " + alignment);
            }
            this.alignment = alignment;
        }
    }
}
