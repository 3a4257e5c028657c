/*
 * JList with ActionListener support. init, run by every constructor, installs a mouse listener and
 * an Enter key binding, and both call fireActionPerformed only when a selection exists. Listeners
 * are kept in the component's listenerList under ActionListener.class. Each firing sends one
 * ActionEvent with the command "activate" to all of them.
 */
package com.telteno.common.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * List whose action listeners are notified when an item is activated: double-clicked, or Enter
 * pressed on the selection.
 */
public class FList extends JList {

    public FList() {
        super();
        init();
    }

    public FList(Object[] listData) {
        super(listData);
        init();
    }

    public FList(Vector<?> listData) {
        super(listData);
        init();
    }

    public FList(ListModel dataModel) {
        super(dataModel);
        init();
    }

    private void init() {
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Requires a left double click that maps to a cell while something is selected; a
                // click count of exactly 2 means a third click in the same burst does not fire
                // again.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2
                        && locationToIndex(e.getPoint()) != -1 && !isSelectionEmpty()) {
                    fireActionPerformed();
                }
            }
        });
        // Bound WHEN_FOCUSED, so Enter activates only while the list itself holds focus.
        registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!isSelectionEmpty()) {
                    fireActionPerformed();
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    protected void fireActionPerformed() {
        ActionEvent event = null;
        // The event is created only when there is at least one listener, and the same instance
        // goes to every listener.
        for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
            if (event == null) {
                event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "activate");
            }
            listener.actionPerformed(event);
        }
    }
}
