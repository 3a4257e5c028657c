/*
 * Replaces the AWT event queue's dispatch step: each event is dispatched inside
 * AccessController.doPrivileged, so event handlers run with this class's own permissions rather
 * than those of whatever code is on the call stack. Before dispatch, a key-typed event carrying
 * one particular character is rebuilt as a new KeyEvent carrying another. All other events pass
 * through unchanged.
 */
package com.telteno.fsa;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * An AWT EventQueue that dispatches events in a privileged block.
 * Key-typed events carrying the character '\377' are replaced by
 * events carrying the delete character '\177'.
 */
final class FSAEventQueue extends EventQueue {
    protected void dispatchEvent(final AWTEvent e) {
        AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    AWTEvent event = e;
                    switch (event.getID()) {
                        case KeyEvent.KEY_TYPED:
                            if (event instanceof KeyEvent) {
                                KeyEvent keyEvent = (KeyEvent)event;
                                // The replacement copies the source component, ID, timestamp,
                                // modifiers and key code, so only the character differs from the
                                // original event.
                                if (keyEvent.getKeyChar() == '\377') {
                                    event = new KeyEvent
                                            (keyEvent.getComponent(),
                                            keyEvent.getID(),
                                            keyEvent.getWhen(),
                                            keyEvent.getModifiers(),
                                            keyEvent.getKeyCode(),
                                            '\177');
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // The qualified super call is needed because inside the anonymous
                    // PrivilegedAction a plain super would refer to that class, not to EventQueue.
                    FSAEventQueue.super.dispatchEvent(event);
                    return null;
                }
            });
    }

    
}
