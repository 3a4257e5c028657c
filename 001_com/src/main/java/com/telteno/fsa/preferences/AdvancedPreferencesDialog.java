/*
 * Base frame for advanced preference dialogs: it places a subclass's main panel above a defaults
 * button and OK and Cancel buttons, and drives the subclass through its abstract hooks. show()
 * builds the UI once, calls attach on every opening and places the dialog below and to the right
 * of its parent. Closing goes through dispose(), which on OK runs checkProperties and stays open
 * if it fails, then passes the outcome to detach. The ok flag, set by the buttons, is the state
 * shared between the button handlers and dispose.
 */
package com.telteno.fsa.preferences;

import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class AdvancedPreferencesDialog extends FDialog {

    // Variables ------------------------------------------------------
    FButton defaultButton
        = new FButton(Resources.get("restoreDefaults"));

    /**
     * Marks that createUI has run, so the panel is built only on the first show.
     */
    private boolean created;
    /**
     * Set by the OK and Cancel handlers just before dispose(); reset to false after each close, so
     * any other dispose call is treated as a cancel.
     */
    private boolean ok;
    private Dialog dialog;

    // Constructor ----------------------------------------------------

    public AdvancedPreferencesDialog(Dialog parent,
                                     String title){
        super(parent, title);
        
        defaultButton.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent e) {
                    setDefaultProperties();
                }
            });
        
        created = false;
        ok = false;
        dialog = parent;
        
        setCenterInParent(false);
    }
  
    // Abstract public functions --------------------------------------
    
    public abstract Component getMainPanel();
    public abstract void attach(boolean first);
    public abstract void detach(boolean ok);
    public abstract void setDefaultProperties();
    public abstract boolean getDefault();
    public abstract boolean checkProperties();
    public abstract void saveProperties();

    // Overriden public functions -------------------------------------

    public void show() {
        // The first opening builds the panel, which calls getMainPanel, before attach(true), so
        // subclasses can rely on their panel existing in attach.
        if (!created) {
            createUI();
            created = true;
            attach(true);
        } else {
            attach(false);
        }
        defaultButton.setEnabled(getDefault());
        // Offsets the dialog 12 pixels right of the parent's origin and one text line (font height
        // plus 4) down; with no font only the horizontal offset applies. Example: parent at (100,
        // 200) with font height 16 gives (112, 220).
        Point point = dialog.getLocation();
        
        Font font = getFont();
        int fieldHeight = 0;
        if (font != null) {
            FontMetrics metrics = getFontMetrics(font);
            fieldHeight = metrics.getHeight() + 4;
        }
        setLocation(point.x + 12, point.y + fieldHeight);
        
        super.show();
    }
    
    public void dispose() {
        // Keep the dialog open while the entered values are invalid
        if (ok && !checkProperties()) return;

        // Reached for Cancel, for a valid OK, or for any dispose with ok false; detach saves or
        // reloads, then ok is cleared for the next opening.
        detach(ok);
        super.dispose();
        ok = false;
    }

    /**
     * Closes without validation and without calling detach, so nothing is saved or reloaded.
     */
    public void disposeInAnyCase() {
        super.dispose();
    }

    // Local private functions ----------------------------------------

    private void createUI() {
        // Each handler sets ok before dispose(), because dispose reads it to choose between
        // validating and saving, or reloading.
        FButton okButton
            = new FButton(Resources.get("ok"));
        okButton.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent e) {
                    ok = true;
                    dispose();
                }
            });
        setDefaultButton(okButton);
        
        FButton cancelButton
            = new FButton(Resources.get("cancel"));
        cancelButton.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent e) {
                    ok = false;
                    dispose();
                }
            });
        
        Container pane
            = getContentPane();

        // Row 0 holds the subclass panel, row 1 a separator, row 2 the defaults button on the left
        // with OK and Cancel on the right.
        pane.setLayout(new FGridBagLayout());
        pane.add(getMainPanel(),
                 FGridBagLayout.getSharedConstraints
                 (0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                  GridBagConstraints.BOTH, 0, 5, 10, 5, 0, 0));
        pane.add(new FSeparator(),
                 FGridBagLayout.getSharedConstraints
                 (0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST,
                  GridBagConstraints.HORIZONTAL, 0, 5, 0, 5, 0, 0));
        pane.add(defaultButton,
                 FGridBagLayout.getSharedConstraints
                 (0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                  GridBagConstraints.NONE, 8, 10, 7, 10, 0, 0));
        pane.add(okButton,
                 FGridBagLayout.getSharedConstraints
                 (1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
                  GridBagConstraints.NONE, 8, 10, 7, 10, 0, 0));
        pane.add(cancelButton,
                 FGridBagLayout.getSharedConstraints
                 (2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
                  GridBagConstraints.NONE, 8, 0, 7, 10, 0, 0));
        
        pack();
    }

}
