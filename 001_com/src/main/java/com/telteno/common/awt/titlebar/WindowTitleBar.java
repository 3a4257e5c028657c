/*
 * Draws a custom title bar for a frame or dialog and keeps it in step with that window. The
 * constructor picks the frame or dialog button set, builds the window popup menu, sets the button
 * state and margin, and then attaches listeners to the buttons, the window and the bar itself.
 * Window title, activation and state events call the subclass hooks updateTitle and
 * updateBackground, refresh the buttons and re-place them with the right margin. Mouse events on
 * the bar drag the window, toggle maximize on a multi-click and open the window menu. Every window
 * action goes through the shared FrameOrDialog.
 */
package com.telteno.common.awt.titlebar;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FrameOrDialog;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * WindowTitleBar provides common functionality for a custom window title bar.
 * <p/>
 * The TitleBarButtons class manages the window title's buttons - minimize, maximize/normalize,
 * and close.
 */
public abstract class WindowTitleBar extends FPanel {
    /**
     * Window this bar controls; the menu items, mouse handlers and buttons all act on it.
     */
    private final FrameOrDialog frameOrDialog;
    /**
     * Chosen once in the constructor by whether the window is a Frame.
     */
    private final TitleBarButtons buttons;
    /**
     * When non-null, paintComponent fills the bar with this paint instead of the normal
     * background.
     */
    private Paint backgroundPaint = null;

    /**
     * Built once; its items are re-enabled from the window's current state each time
     * showWindowMenu opens it.
     */
    private final FPopupMenu popupMenu;
    /**
     * Field initializers run before the constructor body, so these items already exist when
     * createWindowMenu wires them up.
     */
    private final FMenuItem restoreMenuItem = createMenuItem("restore");
    private final FMenuItem minimizeMenuItem = createMenuItem("minimize");
    private final FMenuItem maximizeMenuItem = createMenuItem("maximize");
    private final FMenuItem closeMenuItem = createMenuItem("close");

    /**
     * frameOrDialog must not be null, since asWindow is called at once. The buttons and menu are
     * created before updateButtonStates and updateButtonsMargin, which use the buttons; the
     * listeners are attached last.
     */
    public WindowTitleBar(LayoutManager layout, FrameOrDialog frameOrDialog) {
        super(layout);
        this.frameOrDialog = frameOrDialog;
        if (frameOrDialog.asWindow() instanceof Frame) {
            buttons = new FrameButtons(frameOrDialog);
        } else {
            buttons = new DialogButtons(frameOrDialog);
        }
        popupMenu = createWindowMenu();

        updateButtonStates();
        updateButtonsMargin();

        buttons.addListeners();
        addWindowListeners();
        addTitleBarListeners();
    }

    /**
     * Resource keys come from the item name, e.g. "close" reads text "windowMenu.close", mnemonic
     * "windowMenu.close.mnemonic" and icon "window_menu-close.png".
     */
    private FMenuItem createMenuItem(String itemName) {
        return new FMenuItem(
                ResourceUtils.getResourceString("windowMenu." + itemName),
                ResourceUtils.getMnemonicFromResources("windowMenu." + itemName + ".mnemonic"),
                ResourceUtils.getResourceIcon("window_menu-" + itemName + ".png"),
                null);
    }

    private FPopupMenu createWindowMenu() {
        // Alt+F4 is set as the accelerator of the close item.
        closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK));

        final FPopupMenu menu = new FPopupMenu();
        menu.add(restoreMenuItem);
        menu.add(minimizeMenuItem);
        menu.add(maximizeMenuItem);
        menu.addSeparator();
        menu.add(closeMenuItem);

        // Each item only forwards to the matching FrameOrDialog action.
        restoreMenuItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frameOrDialog.normalize();
            }
        });
        minimizeMenuItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frameOrDialog.minimize();
            }
        });
        maximizeMenuItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frameOrDialog.maximize();
            }
        });
        closeMenuItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frameOrDialog.requestClosing();
            }
        });

        // An Escape press that is not yet consumed hides the menu, and returning true keeps the
        // key from being dispatched further; every other key event returns false and goes on as
        // usual.
        final KeyEventDispatcher dispatcher = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (!event.isConsumed() && event.getID() == KeyEvent.KEY_PRESSED
                    && event.getKeyCode()==KeyEvent.VK_ESCAPE)
                {
                    menu.setVisible(false);
                    return true;
                }
                return false;
            }
        };

        // The dispatcher is installed only while the menu is visible, so Escape is not captured at
        // other times.
        menu.addPopupMenuListener(new PopupMenuListener(){
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
            }
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        return menu;
    }

    private void addWindowListeners() {
        // A title change asks the subclass to redraw the title and refreshes the button states.
        frameOrDialog.asWindow().addPropertyChangeListener("title", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateTitle();
                updateButtonStates();
            }
        });

        // One adapter serves as both window listener and window state listener. Activation changes
        // update the buttons and the background, and a state change (maximize, minimize,
        // normalize) also re-places the buttons. Opening the window sets the margin again.
        WindowAdapter windowStateListener = new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                updateButtonStates();
                updateBackground();
            }

            public void windowDeactivated(WindowEvent e) {
                updateButtonStates();
                updateBackground();
            }

            public void windowStateChanged(WindowEvent e) {
                updateButtonStates();
                updateButtonsMargin();
            }

            public void windowOpened(WindowEvent e) {
                updateButtonsMargin();
            }
        };

        // It is registered twice because windowStateChanged arrives only through
        // addWindowStateListener, while the other events come through addWindowListener.
        frameOrDialog.asWindow().addWindowListener(windowStateListener);
        frameOrDialog.asWindow().addWindowStateListener(windowStateListener);
    }

    private void addTitleBarListeners() {
        // The drag state lives in this adapter. A press starts a move only when the window is not
        // maximized. Each drag moves the window by the change since the last event and then resets
        // the source point. For example, a press at screen (100,50) and a drag to (110,45) moves a
        // window at (200,300) to (210,295).
        MouseInputAdapter windowMover = new MouseInputAdapter() {
            private boolean movingWindow = false;
            private int sourceX;
            private int sourceY;

            public void mousePressed(MouseEvent e) {
                if (!frameOrDialog.isMaximized()) {
                    movingWindow = true;
                    sourceX = e.getXOnScreen();
                    sourceY = e.getYOnScreen();
                }
            }

            public void mouseReleased(MouseEvent e) {
                movingWindow = false;
            }

            public void mouseDragged(MouseEvent e) {
                if (movingWindow) {
                    Window window = frameOrDialog.asWindow();
                    window.setLocation(window.getX() + (e.getXOnScreen() - sourceX),
                                       window.getY() + (e.getYOnScreen() - sourceY));

                    sourceX = e.getXOnScreen();
                    sourceY = e.getYOnScreen();
                }
            }
        };
        // Press and release are mouse events and drag is a motion event, so the adapter must be
        // added as both kinds of listener.
        addMouseListener(windowMover);
        addMouseMotionListener(windowMover);

        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Any click with a count above one toggles between maximized and normal, but only
                // for a maximizable window.
                if (frameOrDialog.isMaximizable() && (e.getClickCount() > 1)) {
                    if (frameOrDialog.isMaximized()) {
                        frameOrDialog.normalize();
                    } else {
                        frameOrDialog.maximize();
                    }
                }
            }

            public void mousePressed(MouseEvent event) {
                // The popup trigger is checked on both press and release because platforms differ
                // in which event reports it.
                if (event.isPopupTrigger()) {
                    showWindowMenu(WindowTitleBar.this, event.getX(), event.getY());
                }
            }

            public void mouseReleased(MouseEvent event) {
                if (event.isPopupTrigger()) {
                    showWindowMenu(WindowTitleBar.this, event.getX(), event.getY());
                }
            }
        });
    }


    /**
     * Items are enabled from the current state just before showing. For a normal, maximizable and
     * minimizable window, restore is disabled and minimize and maximize are enabled.
     */
    protected void showWindowMenu(JComponent invoker, int x, int y) {
        restoreMenuItem.setEnabled(frameOrDialog.isMinimized() || frameOrDialog.isMaximized());
        minimizeMenuItem.setEnabled(frameOrDialog.isMinimizable() && !frameOrDialog.isMinimized());
        maximizeMenuItem.setEnabled(frameOrDialog.isMaximizable() && !frameOrDialog.isMaximized());
        closeMenuItem.setEnabled(frameOrDialog.isClosable());
        popupMenu.show(invoker, x, y);
    }

    /**
     * Hiding fires popupMenuWillBecomeInvisible, which also removes the Escape dispatcher.
     */
    protected void hideWindowMenu() {
        popupMenu.setVisible(false);
    }

    /**
     * Called whenever the window's title property changes.
     */
    protected abstract void updateTitle();

    /**
     * Called whenever the window is activated or deactivated.
     */
    protected abstract void updateBackground();

    private void updateButtonStates() {
        buttons.updateState();
    }

    /**
     * Re-adds the buttons at column 2, row 0, anchored north-east, on each call. Adding a
     * component already in this container moves it rather than duplicating it, so only the
     * constraints change. The last inset is 7 for a normal window and 0 for a maximized one.
     */
    private void updateButtonsMargin() {
        add(buttons, FGridBagLayout.getSharedConstraints(
                2, 0, 1, 1, 0.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE,
                0,
                8, 0, frameOrDialog.isMaximized() ? 0 : 7 // Margin only for a non-maximized window
        ));
    }

    protected FrameOrDialog getFrameOrDialog() {
        return frameOrDialog;
    }

    /**
     * Paints the bar with the given paint, e.g. a texture, instead of the background color.
     */
    public void setBackgroundPaint(Paint backgroundPaint) {
        this.backgroundPaint = backgroundPaint;
        repaint();
    }

    /**
     * A set background paint replaces the normal background painting; otherwise the superclass
     * paints as usual.
     */
    public void paintComponent(Graphics g) {
        if (backgroundPaint != null) {
            UiUtils.fillWithBackgroundPaint(this, backgroundPaint, g);
        } else {
            super.paintComponent(g);
        }
    }

    /**
     * The buttons are children of this bar, so this is their x position in the bar's coordinates.
     */
    public int getButtonsX() {
        return buttons.getX();
    }
}
