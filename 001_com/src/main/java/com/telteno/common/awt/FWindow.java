/*
 * Declares a JWindow subclass whose constructors only forward to the matching JWindow constructor,
 * adding no state or behavior of their own.
 */
package com.telteno.common.awt;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;

import javax.swing.JWindow;

/**
 * JWindow subclass that adds only constructors matching those of JWindow.
 */
public class FWindow extends JWindow{

    /**
     * Relies on the implicit super() call, so it behaves exactly like the no-argument JWindow
     * constructor.
     */
    public FWindow() {
    }

    public FWindow(GraphicsConfiguration gc) {
        super(gc);
    }

    public FWindow(Frame owner) {
        super(owner);
    }

    public FWindow(Window owner) {
        super(owner);
    }

    public FWindow(Window owner, GraphicsConfiguration gc) {
        super(owner, gc);
    }

}
