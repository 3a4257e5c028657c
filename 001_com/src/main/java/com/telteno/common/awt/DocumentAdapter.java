/*
 * Funnels the three DocumentListener callbacks into a single abstract documentChanged, so a
 * subclass implements one method and receives every insertion, removal and attribute change.
 */
package com.telteno.common.awt;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener for those that react to any change of a document in the same way.
 */
public abstract class DocumentAdapter implements DocumentListener {

    public void insertUpdate(DocumentEvent e) {
        documentChanged(e);
    }

    public void removeUpdate(DocumentEvent e) {
        documentChanged(e);
    }

    /**
     * Attribute changes are passed on too; a handler can tell the kinds apart only through the
     * event's type.
     */
    public void changedUpdate(DocumentEvent e) {
        documentChanged(e);
    }

    /**
     * Called on every insertion, removal or attribute change.
     */
    protected abstract void documentChanged(DocumentEvent e);
}
