/*
 * Swing text area with a fixed selection color and a background that follows editability, taking
 * the look-and-feel's text-area color when editable and its control color when read-only.
 */
package com.telteno.common.awt;

import java.awt.Color;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.Document;

public class FTextArea extends JTextArea {

    public FTextArea() {
    }

    public FTextArea(Document doc) {
        super(doc);
    }

    public FTextArea(Document doc, String name) {
        super(doc);
        setName(name);
    }

    public FTextArea(String s) {
        super(s);
    }

    public void updateUI() {
        super.updateUI();
        // updateUI installs the look-and-feel defaults, which would replace a selection color set
        // only once.
        setSelectionColor(Color.decode("#588bc4"));
    }

    public void setEditable(boolean editable) {
        super.setEditable(editable);
        if(editable) {
            setBackground(UIManager.getColor("TextArea.background"));
        } else {
            setBackground(UIManager.getColor("control"));
        }
    }
}
