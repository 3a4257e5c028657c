package com.telteno.common.awt;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;

import javax.swing.DefaultButtonModel;

/**
 * Default model for check button types. Supports three states.
 *
 * @see DefaultButtonModel
 */
public class DefaultFCheckBoxModel extends DefaultButtonModel
        implements FCheckBoxModel {

    /** Dimmed state. */
    protected static final int DIMMED = 1 << 5;
    
    /** Three state mask enabled. */
    protected static final int THIRD_STATE_ENABLED = 1 << 6;
    
    /** Selection value used together with the dimmed state. */
    protected static final int THIRD_STATE_SELECTED = 1 << 7;

    /**
     * OR keeps the bits set by the superclass constructor, such as enabled.
     */
    public DefaultFCheckBoxModel() {
        // By default third state is selected
        stateMask = stateMask | THIRD_STATE_SELECTED;
    } // DefaultFCheckBoxModel()
    
    /**
     * Sets the dimmed state and notifies listeners if it changed.
     */
    public void setDimmed(boolean dimmed) {
        // Returns early so listeners get no event when nothing changed.
        if (isDimmed() == dimmed) {
            return;
        }
        if (dimmed) {
            stateMask = stateMask | DIMMED;
        } else {
            stateMask = stateMask & ~DIMMED;
        }

        fireStateChanged();
        // The item event reports the current selection, because dimming does not change it.
        fireItemStateChanged(
                new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
                (isSelected()
                ? ItemEvent.SELECTED
                : ItemEvent.DESELECTED)));
    }

    /**
     * Returns whether this <code>FCheckBoxModel</code> is dimmed.
     */
    public boolean isDimmed() {
        return (stateMask & DIMMED) != 0;
    }
 
    /**
     * Sets if three state check box uses only selected and unset state, or is also third state 
     * in use.
     */
    public void setThirdStateEnabled(boolean thirdStateEnabled) {
        // This and setThirdStateSelected change the mask without firing any event.
        if (thirdStateEnabled)
            stateMask |= THIRD_STATE_ENABLED;
        else
            stateMask &= ~THIRD_STATE_ENABLED;
    }

    /**
     * Returns whether third state of this <code>FCheckBoxModel</code>
     * is used, i.e. how many states model uses, two or three.
     */
    public boolean isThirdStateEnabled() {
        return (stateMask & THIRD_STATE_ENABLED) != 0;
    }

    /**
     * Marks the model as <I>pressed</I>, and fires a <CODE>changeEvent</CODE>.
     * If the model is released while <I>armed</I>, the selection advances
     * and an <CODE>actionPerformed</CODE> event is fired.
     * Overridden in order to handle third state.
     */
    public void setPressed(final boolean b) {
        // Disabled models ignore presses entirely.
        if (isPressed() == b || !isEnabled()) {
            return;
        }
        // Selection advances on release while armed, before PRESSED is cleared and before the
        // action event. With third-state selected true, clicks cycle unselected, selected, dimmed
        // (selected), unselected.
        if (!b && isArmed()) {
            /* Tri-state check box click changes:
             * - Three states: cycles through dimmed state too.
             * - Two states: on/off only.
             */
            if (isThirdStateEnabled()) {
                /* Three state. */
                if (isDimmed()) {
                    /* Leave dimmed state and toggle selection. */
                    setDimmed(false);
                    setSelected(!isSelected());
                } else {
                    // Entering dimmed state happens only from the selection equal to
                    // getThirdStateSelected.
                    if (isSelected() != getThirdStateSelected()) {
                        /* Selected/unselected states. */
                        setSelected(!isSelected());
                    } else {
                        /* Cycle to dimmed state on third state. */
                        setDimmed(true);
                        setSelected(getThirdStateSelected());
                    }
                }
            } else {
                /* Two state. */
                if (isDimmed()) {
                    // A two-state model can still be dimmed by setDimmed. A click clears that and
                    // toggles.
                    setDimmed(false);
                }
                setSelected(!isSelected());
            }
        }

        if (b) {
            stateMask |= PRESSED;
        } else {
            stateMask &= ~PRESSED;
        }

        fireStateChanged();

        if (!isPressed() && isArmed()) {
            int modifiers = 0;
            // Modifier keys come from the event being dispatched, so action listeners can see
            // Shift or Ctrl.
            AWTEvent currentEvent = EventQueue.getCurrentEvent();
            if (currentEvent instanceof InputEvent) {
                modifiers = ((InputEvent)currentEvent).getModifiers();
            } else if (currentEvent instanceof ActionEvent) {
                modifiers = ((ActionEvent)currentEvent).getModifiers();
            }
            fireActionPerformed(
                    new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                    getActionCommand(),
                    EventQueue.getMostRecentEventTime(),
                    modifiers));
        }
    } // public void setPressed(boolean b)
    
    /** Sets the selection value used when entering the dimmed state. */
    public void setThirdStateSelected(final boolean thirdStateSelected) {
        if (thirdStateSelected) {
            stateMask |= THIRD_STATE_SELECTED;
        } else {
            stateMask &= ~THIRD_STATE_SELECTED;
        }
    } // setThirdStateSelected(boolean)
    
    /** Returns the selection value used when entering the dimmed state. */
    public boolean getThirdStateSelected() {
        return (stateMask & THIRD_STATE_SELECTED) != 0;
    } // getThirdStateSelected()
} // class DefaultFCheckBoxModel
