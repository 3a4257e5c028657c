package com.telteno.common.awt;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JRootPane;

//
// Listener for the default button property
final class DefaultButtonListener 
    extends FocusAdapter
    implements PropertyChangeListener {

    final private JRootPane rootPane;

    /**
     * The button to keep as default. It is set from outside this class, and null means none.
     */
    JButton defaultButton;

    DefaultButtonListener(final JRootPane rootPane) {
        this.rootPane = rootPane;
    } // DefaultButtonListener()

    public void propertyChange(PropertyChangeEvent e) {
        final JButton newDefault = (JButton) e.getNewValue();
        // Setting the default button back fires this event again with newValue equal to
        // defaultButton. This check ignores that event, so the restore does not loop.
        if (newDefault != defaultButton) {
            if (newDefault == null) {
                /* Default button was cleared, restore the remembered one. */
                rootPane.setDefaultButton(defaultButton);
            } else {
                // A focused new default keeps its role until it loses focus.
                if (newDefault.hasFocus()) {
                    /* Notify when default button loses focus. */
                    newDefault.addFocusListener(this);
                } else {
                    /* Restore the remembered default button. */
                    rootPane.setDefaultButton(defaultButton);
                }
            }
        }
    } // propertyChange(PropertyChangeEvent)

    /* Listen to when default button loses focus. */
    public void focusLost(final FocusEvent e) {
        /* Restore the remembered default button. */
        rootPane.setDefaultButton(defaultButton);
        /* Listener is only needed once. */
        e.getComponent().removeFocusListener(this);
    } // focusLost(FocusEvent)
} // class DefaultButtonListener
