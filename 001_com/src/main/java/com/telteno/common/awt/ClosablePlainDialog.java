package com.telteno.common.awt;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * A common dialog that has a 'Close' button at the bottom of the dialog.
 * Only the close button allows to close the dialog.
 */
public class ClosablePlainDialog extends PlainDialog {
    
	private FButton fCloseButton;

    /**
     * Initializes a dialog with the given <code>name</code>, <code>owner</code>
     * window and <code>header</code> text. The constructor implicitly calls
     * the virtual {@link #dialogInit} method.
     * 
     * @param name Name of the dialog.
     * @param owner Owner window.
     * @param header Header text.
     */
    public ClosablePlainDialog(String name, Window owner, String header) {
        super(name, owner, header, true);
    }

    /**
     * Initializes a dialog with the given <code>name</code>, <code>owner</code>
     * window, <code>header</code> text and modality type. The constructor
     * implicitly calls the virtual {@link #dialogInit} method.
     * 
     * @param name Name of the dialog.
     * @param owner Owner window.
     * @param header Header text.
     * @param modalityType Modality type of the dialog.
     */
    public ClosablePlainDialog(String name, Window owner, String header, Dialog.ModalityType modalityType) {
        super(name, owner, header, true, modalityType);
    }

	/**
	 * Inits this ClosablePlainDialog.
	 */
    @Override
    protected void dialogInit() {
        // Runs during construction, which is why fCloseButton has no field initialiser.
        super.dialogInit();
        
        // Close sits at column 1, row 1, anchored east. Its weightx of 1.0 shares spare width with
        // column 0, where extra components go.
        fCloseButton = new FButton(CommonStrings.CLOSE, "close");

        // 'Close' button will be in the bottom right corner.
        getDialogButtonPanel().add(fCloseButton, FGridBagLayout.getSharedConstraints(
            1, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

        fCloseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Close only disposes; this dialog records no OK or Cancel result.
                dispose();
            }
        });
    }

	/**
	 * Gets 'Close' button. Call to this method should only be done when the dialog
	 * has been constructed. 
	 */
	public FButton getCloseButton() {
	    return fCloseButton;
	}
	    
	/**
	 * Insert additional button to side of close button.
     * @param component The button to insert.
     * @param aboveClose If true, the button is added above close, 
     *   otherwise next to it.
	 */
	public void insertAdditionalButton(JComponent component, boolean aboveClose) {
	    // Added components share column 0, at row 0 above Close or row 1 beside it, anchored west.
	    getDialogButtonPanel().add(component, FGridBagLayout.getSharedConstraints(
	        0, aboveClose ? 0 : 1, 1, 1, 1.0, 0.0,
	        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 8));
	}

	/**
	 * Open this dialog with the close button as the default button.
	 * @see com.telteno.common.awt.PlainDialog#show() 
	 */
    @SuppressWarnings("deprecation")
    @Override
    public void show() {
        // pack contents
        if (!isResizable()) {
            pack();
        }
        
        // Enter always presses Close.
        setDefaultButton(fCloseButton);
        super.show();
	}
}
