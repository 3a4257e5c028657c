/*
 * Text area whose background shows its state. It uses the look-and-feel control colour when
 * read-only or disabled, and otherwise the colour last given to setBackground or the text-area
 * default. While it is read-only, pressing Tab also moves focus on to the next component.
 */
package com.telteno.shaded.common.awt;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * <b>Extends JTextArea, but handles background color change to notify
 * if the area is inactive or active for edit. </b>
 */
public class FTextArea extends JTextArea {
    /**
     * Holds the last colour passed to setBackground. The state setters call the superclass
     * directly, so they never overwrite it.
     */
    Color customBackground = null;

    KeyListener keyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_TAB) {
                transferFocus();
            }
        }
    };

    public FTextArea() {
        super();
        init();
    }

    public FTextArea(Document doc) {
        super(doc);
        init();
    }

    public FTextArea(String text) {
        super(text);
        init();
    }

    private void init() {
        addMouseListener(new FTextComponentMouseListener(this));
    }

    public void setEditable(boolean b) {
        super.setEditable(b);
        if (b) {
            // The listener is removed before any add, so repeated calls never register it twice.
            removeKeyListener(keyListener);
            super.setBackground(customBackground != null
                                ? customBackground
                                : UIManager.getColor("TextArea.background"));
        } else {
            removeKeyListener(keyListener);
            addKeyListener(keyListener);
            super.setBackground(UIManager.getColor("control"));
        }
    }

    /**
     * Enabling brings back the custom or default colour even while the area is read-only; the
     * later of the two state calls decides the colour.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        super.setBackground(b
                            ? (customBackground != null
                               ? customBackground
                               : UIManager.getColor("TextArea.background"))
                            : UIManager.getColor("control"));
    }

    /**
     * Null clears the custom colour, so the state setters fall back to the look-and-feel default.
     */
    public void setBackground(Color c) {
        customBackground = c;
        super.setBackground(c);
    }

}
