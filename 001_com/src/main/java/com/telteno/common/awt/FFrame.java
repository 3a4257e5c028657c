/*
 * Swing frame implementing FrameOrDialog: undecorated painting is handed to WindowDecorator, and
 * minimize and maximize map onto extended state bits. The default close operation does nothing, so
 * closing depends on listeners such as the WindowCloser added when disposeOnClosing is true.
 * JFrame's constructor runs frameInit, which decorates the window and installs an FRootPane before
 * this class's field initializers run.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.titlebar.SimpleWindowTitleBar;
import com.telteno.common.awt.titlebar.WindowTitleBar;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;

/**
 * Default implementation of F-Secure frame.
 */

@SuppressWarnings("serial")
public class FFrame extends JFrame implements FrameOrDialog {

	private JButton defaultButton = null;
	/**
	 * Assigned by setRootPane, which the JFrame constructor reaches through frameInit before these
	 * initializers run; having no initializer keeps that value, while defaultButton is reset to
	 * null.
	 */
	private DefaultButtonListener defaultButtonListener;

	/**
	 * Calls JFrame's paint directly so WindowDecorator can draw the children without re-entering
	 * this class's paint.
	 */
	private final Painter childrenPainter = new Painter() {
		@Override
		public void paint(Graphics g) {
			FFrame.super.paint(g);
		}
	};

	private boolean closable = true;

	public void setClosable(boolean closable) {
		if (this.closable != closable) {
			boolean oldClosable = this.closable;
			this.closable = closable;
			firePropertyChange("closable", oldClosable, closable);
		}
	}

	@Override
	public boolean isClosable() {
		return closable;
	}

	private boolean resizing = false;

	static {
		UiUtils.installUiPatches();
	}

	@Override
	public void setResizing(boolean resizing) {
		// Fires only on a real change, so listeners never get equal old and new values.
		if (this.resizing != resizing) {
			boolean oldResizing = this.resizing;
			this.resizing = resizing;
			firePropertyChange("resizing", oldResizing, resizing);
		}
	}

	@Override
	public boolean isResizing() {
		return resizing;
	}

	/**
	 * Constructs a new F-Secure frame.
	 */
	public FFrame() {
		this("");
	}

	/**
	 * Constructs a new F-Secure frame.
	 * 
	 * @param title
	 *            the String to display in the frame's title bar
	 */
	public FFrame(String title) {
		this(title, true);
	}

	/**
	 * Constructs a new F-Secure frame.
	 * 
	 * @param title
	 *            the String to display in the frame's title bar
	 * @param disposeOnClosing
	 *            <code>true</code> if the frame should be disposed on window closing, else false
	 */
	public FFrame(String title, boolean disposeOnClosing) {
		super(title);
		if (disposeOnClosing) {
			addWindowListener(WindowCloser.getInstance());
		}
	}

	@Override
	protected void frameInit() {
		super.frameInit();
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		WindowDecorator.INSTANCE.decorate(this);
	}

	@Override
	public void setRootPaneCheckingEnabled(boolean enabled) {
		super.setRootPaneCheckingEnabled(enabled);
	}

	@Override
	public WindowTitleBar createWindowTitleBar() {
		return new SimpleWindowTitleBar(this);
	}

	@Override
	public void paint(Graphics g) {
		if (isUndecorated()) {
			WindowDecorator.INSTANCE.paint(this, childrenPainter, g);
		} else {
			super.paint(g);
		}
	}

	@Override
	public void addNotify() {
		Container contentPane = getContentPane();
		// The opacity read before super.addNotify is put back after it, so peer setup cannot leave
		// the content pane with a different setting.
		final boolean contentPaneOpaque = contentPane != null && contentPane.isOpaque();
		super.addNotify();
		if (contentPane instanceof JComponent) {
			((JComponent) contentPane).setOpaque(contentPaneOpaque);
		}
	}

	/**
	 * Sets up the F-Secure 'root pane'. Descendants can override it to provide a custom root pane.
	 * 
	 * @return new 'root pane'.
	 */
	@Override
	protected JRootPane createRootPane() {
		return new FRootPane();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.JFrame#getRootPane()
	 */
	@Override
	public FRootPane getRootPane() {
		// The cast holds only while createRootPane returns an FRootPane; an override returning
		// another JRootPane fails here.
		return (FRootPane) super.getRootPane();
	}

	@Override
	public Window asWindow() {
		return this;
	}

	@Override
	public void minimize() {
		// ORs in ICONIFIED so a maximized frame keeps its MAXIMIZED_BOTH bits and comes back
		// maximized.
		setExtendedState(getExtendedState() | JFrame.ICONIFIED);
	}

	@Override
	public boolean isMinimizable() {
		return getToolkit().isFrameStateSupported(JFrame.ICONIFIED);
	}

	@Override
	public boolean isMinimized() {
		return (getExtendedState() & JFrame.ICONIFIED) == JFrame.ICONIFIED;
	}

	@Override
	public void maximize() {
		// Replaces the whole state, so this also clears ICONIFIED.
		setExtendedState(JFrame.MAXIMIZED_BOTH);
	}

	@Override
	public void normalize() {
		setExtendedState(JFrame.NORMAL);
	}

	@Override
	public boolean isMaximizable() {
		return getToolkit().isFrameStateSupported(JFrame.MAXIMIZED_BOTH) && isResizable();
	}

	@Override
	public boolean isMaximized() {
		// MAXIMIZED_BOTH is both the horizontal and vertical bits, so a frame maximized in one
		// direction reports false.
		return (getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH;
	}

	@Override
	public void requestClosing() {
		WindowCloser.requestClosing(this);
	}

	public final void setDefaultButton(JButton defaultButton) {
		this.defaultButton = defaultButton;
		if (defaultButtonListener != null)
			defaultButtonListener.defaultButton = defaultButton;
		getRootPane().setDefaultButton(defaultButton);
	}

	public final JButton getDefaultButton() {
		return defaultButton;
	}

	@Override
	protected void setRootPane(JRootPane newRootPane) {
		// One listener is created with the first root pane and then moved to each new one, taking
		// the current default button along.
		JRootPane oldRootPane = rootPane;
		if (oldRootPane != null && defaultButtonListener != null)
			oldRootPane.removePropertyChangeListener("defaultButton", defaultButtonListener);
		super.setRootPane(newRootPane);
		if (newRootPane != null) {
			if (defaultButtonListener == null)
				defaultButtonListener = new DefaultButtonListener(newRootPane);
			defaultButtonListener.defaultButton = this.defaultButton;
			newRootPane.addPropertyChangeListener("defaultButton", defaultButtonListener);
		}
	}
}
