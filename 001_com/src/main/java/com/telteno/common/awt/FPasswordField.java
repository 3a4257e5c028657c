package com.telteno.common.awt;

import java.awt.Color;

import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * <P><B>Description</B></P>
 *
 * Instances of this class are simple JPasswordFields<br>
 * <br>
 * <P>
 * Differences to JPasswordFields are:<br>
 * the first one is that setBackground() will set custom background
 * and setEnabled()/setEditable() may revert to default components
 * when actually changing its state...<br>
 * </P>
 */
public class FPasswordField extends JPasswordField {
    // constructors
    public FPasswordField() {
        super();
    }

    public FPasswordField(Document doc, String txt, int columns) {
        super(doc, txt, columns);
    }

    public FPasswordField(int columns) {
        super(columns);
    }

    public FPasswordField(String text) {
        super(text);
    }

    public FPasswordField(String text, int columns) {
        super(text, columns);
    }


    public void setEditable(boolean b) {
        // Goes through super.setBackground so customBackground is kept. Editable shows the custom
        // or look-and-feel text background, and read-only shows "control".
        super.setEditable(b);

        super.setBackground(b
                    ? (customBackground != null ? customBackground
                                                : UIManager.getColor(
                                                  "TextField.background"))
                    : UIManager.getColor("control"));
    }

    public void setEnabled(boolean b) {
        // Whichever of setEnabled and setEditable ran last decides the color. setEditable(false)
        // followed by setEnabled(true) shows the editable background.
        super.setEnabled(b);

        super.setBackground(b
                    ? (customBackground != null ? customBackground
                                                : UIManager.getColor(
                                  "TextField.background"))
                    : UIManager.getColor("control"));
    }

    public void setBackground(Color b) {
        // Remembered so that enabling or making the field editable restores it. null falls back to
        // "TextField.background" on the next such call.
        customBackground = b;
        super.setBackground(b);
    }

    private Color customBackground = null;
}
