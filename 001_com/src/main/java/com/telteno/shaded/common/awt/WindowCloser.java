package com.telteno.shaded.common.awt;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the windows closing by simply disposing the window unless
 * the window is Closable. In the latter case, the window's canClose()
 * method is first called and, if it returns true, the window is disposed.
 * This class is a singleton.
 *
 * @see java.awt.Dialog
 * @see java.awt.Frame
 * @see java.awt.event.WindowEvent
 * @see com.telteno.shaded.common.awt.Closable
 * @see com.telteno.shaded.common.awt.FDialog
 */
final class WindowCloser extends WindowAdapter {
	/**
	 * The listener holds no per-window state, so one shared instance can serve every window.
	 */
	static final WindowCloser SharedInstance = new WindowCloser();

	/**
	 * The constructor is private to ensure that
	 * there is only one instance.
	 */
	private WindowCloser() {
	}

	/**
	 * Disposes the window if its canClose() -method returns true
	 * when called. If it returns false, does not dispose the window.
	 *
	 * @param e the window event
	 */
	public final void windowClosing(final WindowEvent e) {
		final Window window = e.getWindow();

		// A Closable window that refuses stays open, and the close request is dropped. Any other
		// window is always disposed.
		if(window instanceof Closable && !((Closable)window).canClose()) {
			return;
		}

		window.dispose();
	}
}
