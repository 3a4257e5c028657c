package com.telteno.common.awt;

import com.telteno.common.lang.AssertUtils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Custom button group that supports arrow keys for moving the
 * focus and selection between the radio buttons of the group.
 */
public final class FButtonGroup extends ButtonGroup {

    /**
     * Button listeners responsible for switching focus
     * to the previous button inside the group.
     */
    private final ArrowsListener prevButtonListener;
    
    /**
     * Button listener responsible for switching focus
     * to the next button inside the group.
     */
    private final ArrowsListener nextButtonListener;

    /**
     * Create a new button group, defaulting to top to bottom
     * orientation.
     */
    public FButtonGroup() {
        this(SwingConstants.VERTICAL);
    }

    /**
     * Create a new button group.
     * @param orientation Orientation of the group, either <code>SwingConstants.HORIZONTAL</code>
     *  or <code>SwingConstants.VERTICAL</code>.
     */
    public FButtonGroup(int orientation) {
        // Only HORIZONTAL or VERTICAL is accepted.
        AssertUtils.checkParam(orientation == SwingConstants.HORIZONTAL
                || orientation == SwingConstants.VERTICAL);
        // A horizontal group uses Left and Right; a vertical group uses Up and Down.
        if (orientation == SwingConstants.HORIZONTAL) {
            prevButtonListener = new ArrowsListener(KeyEvent.VK_LEFT);
            nextButtonListener = new ArrowsListener(KeyEvent.VK_RIGHT);
        } else {
            prevButtonListener = new ArrowsListener(KeyEvent.VK_UP);
            nextButtonListener = new ArrowsListener(KeyEvent.VK_DOWN);
        }
    }
    
    /**
     * Add a new button to the group. Registers
     * listeners for all radio buttons.
     */
    public void add(AbstractButton button) {
        super.add(button);
        if (button instanceof JRadioButton) {
            // Only radio buttons get arrow keys. WHEN_FOCUSED limits the key to the focused
            // button, and every button shares the two listener instances.
            button.registerKeyboardAction(prevButtonListener,
                KeyStroke.getKeyStroke(prevButtonListener.getKeyCode(), 0),
                JComponent.WHEN_FOCUSED);
            button.registerKeyboardAction(nextButtonListener,
                KeyStroke.getKeyStroke(nextButtonListener.getKeyCode(), 0),
                JComponent.WHEN_FOCUSED);
        }
    }
    
    public void remove(AbstractButton button) {
        if (button instanceof JRadioButton) {
            // Bindings are removed by the same keystrokes they were registered with, before the
            // button leaves the group.
            button.unregisterKeyboardAction(KeyStroke.getKeyStroke(prevButtonListener.getKeyCode(), 0));
            button.unregisterKeyboardAction(KeyStroke.getKeyStroke(nextButtonListener.getKeyCode(), 0));
        }
        super.remove(button);
    }

    /**
     * Button listener which listens for the keystrokes responsible for
     * switching the selection to either the previous or the next button,
     * depending on which event the listener is bound to.
     */
    private final class ArrowsListener implements ActionListener {
        
        /**
         * The key code associated with this listener.
         */
        private final int keyCode;
        
        ArrowsListener(int keyCode) {
            this.keyCode = keyCode;
        }
        
        /**
         * Return the key code associated with this listener.
         *
         * @return An integer value corresponding to the keycode
         *  associated with this listener.
         */
        public int getKeyCode() {
            return keyCode;
        }

        /**
         * Invoked when an action occurs (arrows pressed).
         * The listener may be attached to vertically or horizontally
         * oriented button group and thus need to react differently depending
         * on the direction of focus change.
         *
         * @param e The event causing this listener to be called.
         */
        public void actionPerformed(ActionEvent e) {
            // Get the focused button, if any, from the focused component
            // by the current keyboard focus manager.
            Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            //Check we are focused
            if (component instanceof AbstractButton) {
                // The permanent focus owner is used, not the event source, to find the current
                // button.
                AbstractButton button = (AbstractButton) component;
                // buttons is ButtonGroup's list in insertion order. The result is -1 when the
                // focus owner is not in this group, and then nothing happens.
                int currentIndex = buttons.indexOf(button);
                if (currentIndex != -1) {
                    int nextIndex = -1;
                    int tabCount = buttons.size();
                    if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_UP) {
                        // Wrap back to the last button if needed.
                        nextIndex = currentIndex - 1;
                        if (nextIndex < 0) {
                            // With three buttons, Up from index 0 goes to 2, and Down from 2 goes
                            // to 0.
                            nextIndex = tabCount - 1;
                        }
                    } else if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_DOWN) {
                        // Wrap back to the first button if needed.
                        nextIndex = currentIndex + 1;
                        if (nextIndex == tabCount) {
                            nextIndex = 0;
                        }
                    }
                    
                    // Only move when the key code was one of the arrow keys.
                    if (nextIndex != -1) {
                        AbstractButton nextButton = buttons.get(nextIndex);
                        // Focus moves and selection follows; ButtonGroup clears the previously
                        // selected button.
                        nextButton.requestFocusInWindow();
                        nextButton.setSelected(true);
                    }
                }
            }
        }
    }
}
