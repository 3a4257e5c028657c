/*
 * Replaces normal event dispatch so that every event is dispatched inside a privileged block.
 * Before dispatch, only KEY_TYPED events are looked at for rewriting, and every other event passes
 * through unchanged.
 */
package com.telteno.fspmc.ui;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Special event queue for PMC console.
 *
 * Key typed events carrying the character 0xFF are redispatched
 * with the DEL character instead.
 */
public final class FspmcEventQueue extends EventQueue {

    @Override
    protected void dispatchEvent(final AWTEvent e) {
        // Dispatch runs with this class's permissions rather than those of the code that posted
        // the event.
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                AWTEvent event = e;

                // Only key typed events are rewritten
                switch (event.getID()) {
                case KeyEvent.KEY_TYPED:
                    // The ID alone does not guarantee a KeyEvent, so the type is checked before
                    // the cast.
                    if (event instanceof KeyEvent) {
                        KeyEvent keyEvent = (KeyEvent) event;

                        if (keyEvent.getKeyChar() == '\u00ff') {
                            // A new event is built, not changed in place. It copies the component,
                            // ID, time, modifiers and key code, and the original event is not
                            // dispatched.
                            event = new KeyEvent(keyEvent.getComponent(),
                                    keyEvent.getID(), keyEvent.getWhen(),
                                    keyEvent.getModifiers(), keyEvent.getKeyCode(),
                                    '\u007f');
                        }
                    }
                    break;
                default:
                    break;
                }

                FspmcEventQueue.super.dispatchEvent(event);
                return null;
            }
        });
    }
}
