/*
 * One shared listener, registered on components, that shows their tooltips in a Popup once the
 * mouse rests. Entry and movement go through track, which records the component and the last event
 * and restarts a one-shot Timer. When the timer fires, show asks the component for the text,
 * tooltip and location at that last event. Exit and press stop the timer and hide the tip. Only
 * one popup exists at a time, kept in popup with its text in shownText. Swing's Timer fires on the
 * event dispatch thread, where the mouse events also arrive.
 */
package com.telteno.common.awt;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows short tooltips for the components registered with it, apart from Swing's
 * {@link javax.swing.ToolTipManager}: a tooltip appears after the mouse rests on the component
 * and disappears when the mouse moves, leaves or is pressed.
 */
public final class FToolTipManager extends MouseAdapter {

    private static final FToolTipManager sharedInstance = new FToolTipManager();

    /**
     * In milliseconds; every movement restarts the count, so the tip needs this long without
     * motion.
     */
    private static final int INITIAL_DELAY = 750;

    private final Timer showTimer;
    private boolean enabled = true;
    private JComponent component = null;
    private MouseEvent lastEvent = null;
    private Popup popup = null;
    private String shownText = null;

    public static FToolTipManager sharedInstance() {
        return sharedInstance;
    }

    private FToolTipManager() {
        showTimer = new Timer(INITIAL_DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                show();
            }
        });
        // One-shot: after one show, another needs new movement or entry.
        showTimer.setRepeats(false);
    }

    public void registerComponent(JComponent c) {
        // Removing first makes registration repeatable: registering twice still leaves one
        // listener of each kind, so events are not handled twice.
        c.removeMouseListener(this);
        c.removeMouseMotionListener(this);
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
    }

    public void unregisterComponent(JComponent c) {
        c.removeMouseListener(this);
        c.removeMouseMotionListener(this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            hide();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        track(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        track(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        showTimer.stop();
        hide();
        // Dropped so that show does nothing until the mouse enters a component again.
        component = null;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        showTimer.stop();
        hide();
    }

    private void track(MouseEvent e) {
        component = (JComponent) e.getComponent();
        lastEvent = e;
        if (popup != null) {
            // Keeps the shown tooltip only while the text under the mouse stays the same.
            if (shownText != null && shownText.equals(component.getToolTipText(e))) {
                return;
            }
            hide();
        }
        if (enabled) {
            showTimer.restart();
        }
    }

    private void show() {
        if (!enabled || component == null || !component.isShowing()) {
            return;
        }
        String text = component.getToolTipText(lastEvent);
        // Null or empty text shows nothing and leaves popup null.
        if (text == null || text.length() == 0) {
            return;
        }
        JToolTip tip = component.createToolTip();
        tip.setTipText(text);
        Point location = component.getToolTipLocation(lastEvent);
        if (location == null) {
            // By default the tip goes 20 pixels below the pointer; e.g. a mouse at (10, 5) gives
            // (10, 25) before conversion to screen coordinates.
            location = new Point(lastEvent.getX(), lastEvent.getY() + 20);
        }
        SwingUtilities.convertPointToScreen(location, component);
        // PopupFactory takes screen coordinates, hence the conversion above.
        popup = PopupFactory.getSharedInstance().getPopup(component, tip, location.x, location.y);
        shownText = text;
        popup.show();
    }

    private void hide() {
        if (popup != null) {
            popup.hide();
            // Clearing both makes track's text comparison fail, so the next tip waits the full
            // delay.
            popup = null;
            shownText = null;
        }
    }
}
