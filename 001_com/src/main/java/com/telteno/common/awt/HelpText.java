/*
 * Turns a text area into non-editable help text, using the look and feel's label font and colour
 * read at construction time. Lines wrap at word boundaries, and the area has no border or
 * background. It is not focusable, so keyboard traversal passes over it.
 */
package com.telteno.common.awt;

import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Read-only help text of a page or panel: wrapped at word boundaries, without a background of its
 * own, in the font and colour of labels. Its text can still be selected and copied.
 */
public class HelpText extends FTextArea2 {

    public HelpText() {
        this("");
    }

    public HelpText(String text) {
        super(text);
        setEditable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setFocusable(false);
        setBorder(new EmptyBorder(0, 0, 0, 0));
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }
}
