/*
 * Text field whose background follows its state as the text area's does. It uses the control
 * colour when read-only or disabled, and otherwise the custom colour or the text-field default.
 * Its default document is an FPlainDocument, and the constructor taking a maximum length builds
 * one with that limit.
 */
package com.telteno.shaded.common.awt;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * <b>The text field which takes care of its background color
 * when current state changes.</b>
 */
public class FTextField extends JTextField {

    /**
     * Holds the last colour passed to setBackground, restored when the field becomes editable or
     * enabled again.
     */
    Color customBackground = null;

    public FTextField() {
        this(0);
    }

    public FTextField(int columns) {
        this(null, null, columns);
    }

    public FTextField(int columns, int maximumLength) {
        this(new FPlainDocument(maximumLength, false), null, columns);
    }

    public FTextField(Document document) {
        this(document, null, 0);
    }

    public FTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        addMouseListener(new FTextComponentMouseListener(this));
    }

    /**
     * JTextField uses this when it is given a null document, as the constructors that take no
     * document do.
     */
    protected Document createDefaultModel() {
        return new FPlainDocument();
    }

    /**
     * Final, so subclasses cannot change the colour rule; as with setEnabled, whichever state call
     * runs last sets the colour.
     */
    public final void setEditable(boolean b) {
        super.setEditable(b);
        super.setBackground(b
                            ? (customBackground != null
                               ? customBackground
                               : UIManager.getColor("TextField.background"))
                            : UIManager.getColor("control"));
    }


    public void setEnabled(boolean b) {
        super.setEnabled(b);
        super.setBackground(b
                            ? (customBackground != null
                               ? customBackground
                               : UIManager.getColor("TextField.background"))
                            : UIManager.getColor("control"));
    }

    /**
     * Null clears the custom colour, so later state changes fall back to the text-field default.
     */
    public void setBackground(Color c) {
        customBackground = c;
        super.setBackground(c);
    }


}
