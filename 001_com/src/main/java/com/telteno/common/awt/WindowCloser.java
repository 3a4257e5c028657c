package com.telteno.common.awt;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Disposes windows on the windowClosing event, unless the window implements
 * {@link com.telteno.common.awt.Closable} and its <code>canClose</code>
 * method returns false.
 * <p>
 * {@link #requestClosing(Window)} fires the windowClosing event for a window.
 */
final class WindowCloser extends WindowAdapter {

    /**
     * One stateless listener that can be shared by any number of windows.
     */
    private static final WindowCloser INSTANCE = new WindowCloser();

    public static WindowCloser getInstance() {
        return INSTANCE;
    }

    public static void requestClosing(Window window) {
        // Goes through the same windowClosing handling as a user close, so canClose is consulted.
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
    }

    private WindowCloser() {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        final Window window = e.getWindow();
        // Windows that are not Closable are always disposed.
        if (!(window instanceof Closable) || ((Closable) window).canClose()) {
            window.dispose();
        }
    }

}
