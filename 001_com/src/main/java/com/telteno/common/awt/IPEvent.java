/*
 * An AWT event with a source component and id; CHANGED is its only declared id.
 */
package com.telteno.common.awt;

import java.awt.AWTEvent;
import java.awt.Component;

public class IPEvent extends AWTEvent {

    /** The property has changed */
    public static final int CHANGED = 0;

    public IPEvent(Component source, int id) {
        super(source, id);
    }
}
