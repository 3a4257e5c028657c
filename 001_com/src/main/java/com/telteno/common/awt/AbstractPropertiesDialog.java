package com.telteno.common.awt;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;

/**
 * A common dialog for paramaters editing, configuration specification
 * etc. Allows editing of configuration of some kind.
 * The dialog will have 'OK' and 'Cancel' buttons at the bottom of the dialog 
 * and allows subclass to insert additional buttons.
 */
public abstract class AbstractPropertiesDialog extends PlainDialog {
	/**
	 * These fields have no initialisers because dialogInit() fills them during superclass
	 * construction; a field initialiser would run afterwards and overwrite the value set there.
	 */
	private FPanel fAdditionalButtonsUpperPanel;
	private FPanel fAdditionalButtonsLowerPanel;
	private FButton fOkButton;
	private FButton fCancelButton;

    /**
     * True only if ok() has run since the last show(); show() resets it, and cancel() and window
     * closing leave it false.
     */
    private boolean fOk;

    private ActionListener fOkActionListener;

    /**
     * Initializes a dialog with the given <code>name</code>, <code>owner</code>
     * window and <code>header</code> text. The constructor implicitly calls
     * the virtual {@link #dialogInit} method.
     * 
     * @param name Name of the dialog.
     * @param owner Owner window.
     * @param header Header text.
     */
    public AbstractPropertiesDialog(String name, Window owner, String header) {
        super(name, owner, header, false);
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
    public AbstractPropertiesDialog(String name, Window owner, String header, Dialog.ModalityType modalityType) {
        super(name, owner, header, false, modalityType);
    }

	/**
	 * Inits this AbstractPropertiesDialog.
	 */
	@Override
    protected void dialogInit() {
        // Runs during construction, so the panels and buttons created below exist before any
        // getter or insertAdditionalButton() call.
        super.dialogInit();

        // The upper and lower panels hold extra buttons in column 0, rows 0 and 1. Their weightx
        // of 1.0 takes the spare width, which pushes OK and Cancel to the right.
        fAdditionalButtonsUpperPanel = new FPanel(new FGridBagLayout());
        fAdditionalButtonsLowerPanel = new FPanel(new FGridBagLayout());
        fAdditionalButtonsUpperPanel.setOpaque(false);
        fAdditionalButtonsLowerPanel.setOpaque(false);

        fOkButton = new FButton(CommonStrings.OK, "ok"); 
        fCancelButton = new FButton(CommonStrings.CANCEL,"cancel");

        // OK/Cancel will be in the bottom right corner.
        getDialogButtonPanel().add(fAdditionalButtonsUpperPanel, FGridBagLayout.getSharedConstraints(
            0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        getDialogButtonPanel().add(fAdditionalButtonsLowerPanel, FGridBagLayout.getSharedConstraints(
                0, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        // OK and Cancel use columns 1 and 2 from row 1 with weightx 0, so they keep their own
        // width.
        getDialogButtonPanel().add(fOkButton, FGridBagLayout.getSharedConstraints(
            1, 1, 1, 2, 0.0, 0.0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
        getDialogButtonPanel().add(fCancelButton, FGridBagLayout.getSharedConstraints(
            2, 1, 1, 2, 0.0, 0.0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

        // Closing from the window frame counts as Cancel, so isOk() stays false.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

        // Kept in a field so getOkActionListener() returns the same action that the OK button
        // triggers.
        fOkActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        fOkButton.addActionListener(fOkActionListener);

        fCancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
	}

	/**
	 * Gets 'OK' button. Call to this method should only be done when the dialog
	 * has been constructed. 
	 */
	public FButton getOkButton() {
	    return fOkButton;
	}

	/**
	 * Gets {@link ActionListener} that implements the action of <code>OK</code> button.
	 */
	public ActionListener getOkActionListener() {
	    return fOkActionListener;
	}

	/**
	 * Gets 'Cancel' button. Call to this method should only be done when the dialog
	 * has been constructed. 
	 */
	public FButton getCancelButton() {
	    return fCancelButton;
	}

	/**
	 * Insert additional button to left side of OK and Cancel buttons (next to them)
	 * in the lower row.
	 */
	public void insertAdditionalButton(JComponent button) {
	    insertAdditionalButton(button, false);
	}

	/**
	 * Insert additional button to left side of OK and Cancel buttons (next to them)
	 * @param aboveOkCancel should the button be placed updper than OK&Cancel buttons
	 */
	public void insertAdditionalButton(JComponent button, boolean aboveOkCancel) {
	    FPanel panel = aboveOkCancel ? fAdditionalButtonsUpperPanel : fAdditionalButtonsLowerPanel;
	    // An x of -1 matches GridBagConstraints.RELATIVE, so each inserted button goes right of
	    // the one added before it in the chosen row.
	    panel.add(button, FGridBagLayout.getSharedConstraints(
	        -1, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, 
	        FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 8));
	}

	/**
	 * sets dialog content to read only. Real control over whether the possible content 
	 * gets displayed read only mus be done in subclass
	 * OK button is taken away and cancel button is renamed to 'Close'
	 */
	public void setReadOnly(boolean isReadOnly) {
	    // hide ok button
	    fOkButton.setVisible(!isReadOnly);
	    // rename cancel button
	    fCancelButton.setText(isReadOnly ? CommonStrings.CLOSE : CommonStrings.CANCEL);
	}

	/**
	 * Handles the OK button pressed question. After marking flag that OK was chosen
	 * the dialog is closed.
	 */
	protected void ok() {
	    // The flag is set before dispose(), so code that runs once the dialog has closed already
	    // sees isOk() as true.
	    fOk = true;
	    dispose();
	}
    
	/**
	 * Handles the CANCEL button pressed question. Simply closes the dialog.
	 */
	protected void cancel() {
	    // fOk is left as show() reset it, so isOk() reports false.
	    dispose();
	}
	
	/**
	 * Open this dialog to the parent component.
	 * @see com.telteno.common.awt.PlainDialog#show() 
	 */
	@SuppressWarnings("deprecation")
    @Override
    public void show() {
	    // init state
	    fOk = false;

	    // pack contents
	    if (!isResizable()) {
	    	// Resizable dialogs are not packed here, so a size given to them beforehand is kept.
	    	pack();
	    }
	    // Set the OK button as the default button so we can press Enter to press OK.
	    setDefaultButton(fOkButton.isVisible() ? fOkButton : fCancelButton);

	    // Enter falls to Cancel when setReadOnly(true) has hidden OK. If the dialog is modal, this
	    // call returns only after ok() or cancel() has disposed it.
	    super.show();
	}
	
	///////////////////////////////////////////
	// Data Access methods                   //
	///////////////////////////////////////////

	/**
	 * Use this method to query the state of the dialog.
	 * 
	 * @return <code>true</code> if user selected OK, 
	 *   <code>false</code> if user cancelled.
	 */    
	public final boolean isOk() {
	    // Meaningful only after the dialog has closed; before the first show() it is false.
	    return fOk;
	}
}
