package com.telteno.common.awt;

import com.telteno.common.awt.titlebar.SimpleWindowTitleBar;
import com.telteno.common.awt.titlebar.WindowTitleBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.UIManager;

/**
 * Default implementation of F-Secure dialog. An informative component is not typically placed on a FDialog directly but rather on the content pane of this
 * dialog.
 */

@SuppressWarnings("serial")
public class FDialog extends JDialog implements FrameOrDialog {

	/**
	 * Changes fire a "resizing" property event only when the value actually differs, so listeners
	 * never see old == new.
	 */
	private boolean resizing = false;

	@Override
	public void setResizing(boolean resizing) {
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

	static {
		// Runs once when the class is loaded, so the UI patches are in place before any dialog is
		// built.
		UiUtils.installUiPatches();
	}

	/**
	 * Constructs a new F-Secure dialog. This dialog is application modal!
	 * 
	 * @param name
	 *            name of this component
	 * @param owner
	 *            the window from which the dialog is displayed
	 */
	public FDialog(String name, Window owner) {
		this(name, owner, null);
	}

	/**
	 * Constructs a new F-Secure dialog. This dialog is application modal!
	 * 
	 * @param name
	 *            name of this component
	 * @param owner
	 *            the window from which the dialog is displayed
	 * @param title
	 *            the String to display in the dialog's title bar
	 */
	public FDialog(String name, Window owner, String title) {
		this(name, owner, title, true);
	}

	/**
	 * Constructs a new F-Secure dialog.
	 * 
	 * @param name
	 *            name of this component
	 * @param owner
	 *            the window from which the dialog is displayed
	 * @param title
	 *            the String to display in the dialog's title bar
	 * @param disposeOnClosing
	 *            <code>true</code> if the dialog should be disposed on window closing, else false
	 */
	public FDialog(String name, Window owner, String title, boolean disposeOnClosing) {
		this(name, owner, title, disposeOnClosing, Dialog.ModalityType.APPLICATION_MODAL);
	}

	/**
	 * Closing is otherwise ignored, because dialogInit sets DO_NOTHING_ON_CLOSE; only the shared
	 * WindowCloser listener added here reacts to the close request.
	 */
	public FDialog(String name, Window owner, String title, boolean disposeOnClosing, Dialog.ModalityType modalityType) {
		super(owner, title, modalityType);
		setName(name);
		if (disposeOnClosing) {
			addWindowListener(WindowCloser.getInstance());
		}
	}

	@Override
	protected void dialogInit() {
		super.dialogInit();
		setResizable(false);
		setBackground(UIManager.getColor("Panel.background"));
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		installComboboxPopupPatch();
		escHandler = new KeyEventPostProcessor() {
			@Override
			public boolean postProcessKeyEvent(KeyEvent e) {
				// Reacts only to an unconsumed Escape press while this dialog is active; returning
				// true stops further post-processing of that event.
				if (!e.isConsumed() && e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE && isActive()) {
					requestClosing();
					return true;
				}
				return false;
			}
		};
		WindowDecorator.INSTANCE.decorate(this);
	}

	/**
	 * Widens the inherited protected method to public.
	 */
	@Override
	public void setRootPaneCheckingEnabled(boolean enabled) {
		super.setRootPaneCheckingEnabled(enabled);
	}

	@Override
	public WindowTitleBar createWindowTitleBar() {
		return new SimpleWindowTitleBar(this);
	}

	/**
	 * Lets the decorator paint the window decoration and then the normal children through
	 * JDialog's own paint.
	 */
	private final Painter childrenPainter = new Painter() {
		@Override
		public void paint(Graphics g) {
			FDialog.super.paint(g);
		}
	};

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
		// The content pane's opacity is read before peer creation and put back afterwards, so any
		// change made during super.addNotify is undone.
		Container contentPane = getContentPane();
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
	 * @see javax.swing.JDialog#getRootPane()
	 */
	@Override
	public FRootPane getRootPane() {
		// The cast holds only while every root pane set on this dialog is an FRootPane.
		return (FRootPane) super.getRootPane();
	}

	@Override
	public Window asWindow() {
		return this;
	}

	/**
	 * Dialogs cannot be minimized or maximized, so these operations do nothing and the queries
	 * always report false.
	 */
	@Override
	public void minimize() {
	}

	@Override
	public boolean isMinimizable() {
		return false;
	}

	@Override
	public boolean isMinimized() {
		return false;
	}

	@Override
	public void maximize() {
	}

	@Override
	public void normalize() {
	}

	@Override
	public boolean isMaximizable() {
		return false;
	}

	@Override
	public boolean isMaximized() {
		return false;
	}

	@Override
	public void requestClosing() {
		WindowCloser.requestClosing(this);
	}

	private Component comboboxPopup = null;

	// Tracks the popup shown in the popup layer and hides it when the dialog is hidden.
	private void installComboboxPopupPatch() {
		// Records the latest component added to the popup layer and forgets it once it is removed.
		getLayeredPane().addContainerListener(new ContainerListener() {
			public void componentAdded(ContainerEvent e) {
				Component child = e.getChild();
				if (child instanceof JComponent && JLayeredPane.getLayer((JComponent) child) == JLayeredPane.POPUP_LAYER.intValue())
					comboboxPopup = child;
			}

			public void componentRemoved(ContainerEvent e) {
				if (e.getChild() == comboboxPopup)
					comboboxPopup = null;
			}
		});

		// Hides a popup still open when the dialog is hidden, so it does not stay on screen.
		addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				if (comboboxPopup != null) {
					comboboxPopup.setVisible(false);
					comboboxPopup = null;
				}
			}
		});
	}

	@Override
	public void pack() {
		try {
			// Checked exceptions from the privileged action are dropped; runtime exceptions are
			// rethrown unchanged.
			AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
				public Object run() {
					FDialog.super.pack();
					return null;
				}
			});
		} catch (PrivilegedActionException e) {
			Exception ex = e.getException();
			if (ex instanceof RuntimeException)
				throw (RuntimeException) ex;
		}
	}

	private boolean centerInParent = true;

	/**
	 * Determines whether this dialog should be centerd relative to its parent window.
	 * 
	 * @return true if this window should be centered relative to its parent window, else false.
	 */
	public final boolean getCenterInParent() {
		return centerInParent;
	}

	/**
	 * Sets whether this dialog should be centerd relative to its parent window.
	 * 
	 * @param centerInParent
	 *            true if this window should be centered relative to its parent window, else false.
	 */
	public final void setCenterInParent(boolean centerInParent) {
		this.centerInParent = centerInParent;
	}

	@Override
	public void show() {
		// Centers over the parent when it is showing, else over the screen, then clamps to the
		// screen. Screen 1920x1080, dialog 400x300, parent at (1700,0) sized 400x200: x=1700,
		// clamped to 1520; y=-50, clamped to 0. A dialog wider than the screen ends at a negative
		// x, because the right-edge clamp runs last.
		java.awt.Dimension scr = getToolkit().getScreenSize();
		java.awt.Rectangle me = getBounds();
		int x = me.x, y = me.y;

		if (centerInParent) {
			if (getParent() != null && getParent().isShowing()) {
				java.awt.Rectangle rc = getParent().getBounds();
				x = rc.x + (rc.width - me.width) / 2;
				y = rc.y + (rc.height - me.height) / 2;
			} else {
				java.awt.Dimension ss = getToolkit().getScreenSize();
				x = (ss.width - me.width) / 2;
				y = (ss.height - me.height) / 2;
			}
		}

		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;

		if (x + me.width > scr.width)
			x = scr.width - me.width;
		if (y + me.height > scr.height)
			y = scr.height - me.height;

		setLocation(x, y);

		// Registered on every show and removed in hide, so Escape handling is active only while
		// the dialog is shown.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(escHandler);
		super.show();
	}

	private KeyEventPostProcessor escHandler;

	@Override
	public void hide() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(escHandler);
		super.hide();
	}

	private JButton defaultButton = null;
	private DefaultButtonListener defaultButtonListener;

	/**
	 * Keeps the listener's copy in step with the field before the root pane fires its
	 * "defaultButton" change.
	 */
	public final void setDefaultButton(JButton defaultButton) {
		this.defaultButton = defaultButton;
		if (defaultButtonListener != null)
			defaultButtonListener.defaultButton = defaultButton;
		getRootPane().setDefaultButton(defaultButton);
	}

	public final JButton getDefaultButton() {
		return defaultButton;
	}

	private Component initiallyFocusedComponent = null;

	public void setInitiallyFocusedComponent(Component component) {
		initiallyFocusedComponent = component;
	}

	public Component getInitiallyFocusedComponent() {
		return initiallyFocusedComponent;
	}

	@Override
	protected void setRootPane(JRootPane newRootPane) {
		// Reads the current root pane before super replaces it, so the listener can move from the
		// old root pane to the new one. One listener is created with the first root pane and
		// reused afterwards.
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
