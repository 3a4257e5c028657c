package com.telteno.shaded.common.awt;

import java.awt.Cursor;

import javax.swing.JTextPane;

/**
 * <b>Extension of JTextPane that is used mainly to show HTML-format
 * text.</b>
 *
 *  - when this textpane content is showed inside some other component,
 *   then the other component handles selection and typing events
 *   because this component is not focusable.
 *  - when this textpane gets focusable (editable),
 *   then this component handles selection and typing events on its own.
 */
public class FTextPane extends JTextPane {

    public FTextPane() {
        super();
        // Not focusable by default, so an enclosing component handles selection and typing, as the
        // class comment describes.
        setFocusable(false);
        addMouseListener(new FTextComponentMouseListener(this));
    }

    /**
     * The text cursor is set only while focusable. Turning focus off later does not restore the
     * previous cursor.
     */
    public void setEditable(boolean b) {
        super.setEditable(b);
        if (isFocusable()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
    }

    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        if (isFocusable()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
    }

}
