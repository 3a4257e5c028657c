/*
 * Dialog that asks for a priority and a server address for one row of the proxy server table. The
 * caller uses start to fill the fields from an existing row or from defaults and show the dialog,
 * then checks isFinished, and calls fillRow only after a successful finish. Both fields use custom
 * documents that call updateButtons after every edit, so Finish is enabled only while both trimmed
 * fields are non-empty. The priority document accepts digits only. finish then checks the address
 * prefix and that the priority parses before it sets finished.
 */
package com.telteno.fsav.proxy;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.CommonIcons;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/* package */ final class AVProxyServerWizard extends FDialog
                                              implements Debug {

    /**
     * Lower bound applied once, after pack, in the constructor.
     */
    static final Dimension minimumSize = new Dimension(400, 350);
    
    static final JTrace T = JTrace.CREATE_TRACE();
    
    final MultiLineLabel helpLabel =
        new MultiLineLabel(Resources.get("help"), 0.35, 0.4);

    final MultiLineLabel exampleLabel =
        new MultiLineLabel(Resources.get("example"), 0.35, 0.4);

    final FPanel controlPanel = new FPanel(new FGridBagLayout());

    final FPanel buttonPanel = new FPanel(new FGridBagLayout());

    final FLabel priorityLabel = new FLabel(Resources.get("priority"));

    final FLabel serverAddressLabel =
        new FLabel(Resources.get("serverAddress"));

    final FTextField priorityField = new FTextField();

    final FTextField serverAddressField = new FTextField();

    private final FButton finishButton = new FButton(Resources.get("ok"));

    /**
     * Built in the constructor rather than by a field initializer, unlike finishButton.
     */
    private final FButton cancelButton;

    /**
     * Shared by both text fields: Enter calls finish only while the Finish button is enabled, so
     * it follows the same rule as a click.
     */
    private KeyListener keyListener;

    /**
     * Set to true only by finish after both checks pass; start and cancel set it back to false.
     */
    private boolean finished;

    private GUIManager guiManager;

    /**
     * Creates the wizard dialog.
     */

    AVProxyServerWizard(final GUIManager guiManager) {
        super(guiManager.getMainFrame(),
              Resources.get("title"),
              true,
              false);

        // Clicking Finish runs validation first; the dialog stays open if either check fails.
        finishButton.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent event) {
                finish();
            }
        });

        cancelButton = new FButton(Resources.get("cancel"));

        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent event) {
                cancel();
            }
        });

        keyListener = new KeyAdapter() {
            public void keyPressed(final KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER)
                    if (finishButton.isEnabled())
                        finish();
            }
        };

        finished = false;

        this.guiManager = guiManager;

        // Closing the window counts as cancel, so isFinished reports false afterwards.
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                cancel();
            }
        });

        Resources.setMnemonic(priorityLabel, priorityField, "priority");
        Resources.setMnemonic(serverAddressLabel, serverAddressField, "serverAddress");

        /* Wizard fields setup */
        priorityField.setDocument(new PriorityFieldDocument());
        // The documents are installed before any text is set, so every later setText also passes
        // through their filtering and the button update.
        serverAddressField.setDocument(new ServerAddressFieldDocument());

        priorityField.addKeyListener(keyListener);
        serverAddressField.addKeyListener(keyListener);

        getContentPane().setLayout(new FGridBagLayout());

        final Icon wizImage =
            CommonIcons.WIZARD_ICON;

        final FLabel picture = new FLabel(wizImage);
        picture.setVerticalAlignment(SwingConstants.TOP);
        // The icon label asks for the icon's width with a height of 0, so the other cells set the
        // row heights while the picture fills its two rows vertically.
        picture.setPreferredSize(new Dimension(wizImage.getIconWidth(), 0));

        getContentPane().add(picture,
                FGridBagLayout.getSharedConstraints(0,
                        0,
                        1,
                        2,
                        0.0,
                        1.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.VERTICAL,
                        10,
                        10,
                        5,
                        10,
                        0,
                        0));
        
        getContentPane().add(helpLabel,
                FGridBagLayout.getSharedConstraints(1,
                        0,
                        1,
                        1,
                        1.0,
                        0.0,
                        GridBagConstraints.NORTH,
                        GridBagConstraints.BOTH,
                        10,
                        0,
                        10,
                        10,
                        0,
                        0));

        getContentPane().add(controlPanel,
                FGridBagLayout.getSharedConstraints(1,
                        1,
                        1,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        30,
                        0,
                        5,
                        10,
                        0,
                        0));

        // The separator and buttons span both columns in the bottom row.
        getContentPane().add(buttonPanel,
                FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));

        controlPanel.add(priorityLabel,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 5, 0, 0));

        controlPanel.add(priorityField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));

        controlPanel.add(serverAddressLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 10, 0, 0, 5, 0, 0));

        controlPanel.add(serverAddressField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 10, 0, 0, 0, 0, 0));

        // The example text spans both columns under the fields and takes the panel's extra height.
        controlPanel.add(exampleLabel, FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, 10, 0, 0, 0, 0, 0));

        final FSeparator separator = new FSeparator();

        buttonPanel.add(separator, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));

        buttonPanel.add(finishButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 10, 5, 5, 0, 0));

        buttonPanel.add(cancelButton, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 5, 5, 10, 0, 0));

        // Finish starts disabled; start re-evaluates it for the values it puts into the fields.
        finishButton.setEnabled(false);

        // pack sets the natural size first; each dimension is then raised to the minimum on its
        // own, so a packed size of 380x420 becomes 400x420.
        pack();

        int height = getSize().height;
        int width = getSize().width;

        if(height < minimumSize.height)
            height = minimumSize.height;

        if(width < minimumSize.width)
            width = minimumSize.width;

        setSize(width, height);
    }

    /**
     * Runs the wizard.
     *
     * @param     editedRow     the row to edit, or null for a new row.
     * @param     id            the initial priority for a new row.
     */

    final void start(final Row editedRow, final String id) {
        // Field 0 holds the priority and field 1 the address, the same indexes that fillRow
        // writes.
        if (editedRow != null) {
            priorityField.setText(editedRow.fieldAt(0).getValue());
            serverAddressField.setText(editedRow.fieldAt(1).getValue());
        }
        else {
            // The text passes through the digits-only document, so an id such as "10" appears as
            // given, while one with any non-digit character, such as "a1", leaves the field empty.
            priorityField.setText(id);
            // The address starts as the bare prefix, which finish rejects on its own, so a host
            // must be typed after it.
            serverAddressField.setText("http://");
        }

        // Also chooses the default button for the prefilled values.
        updateButtons();

        // Cleared so that a dialog shown again does not report an earlier success.
        finished = false;

        super.show();
    }

    /**
     * Returns a boolean indicating whether
     * the wizard was finished successfully ( true ) or not ( false ).
     */

    boolean isFinished() { return finished; }

    /**
     * Sets the values to the given row.
     */

    final void fillRow(final Row newRow) {

          // Precondition: call only after a successful finish, which has already parsed the same
          // trimmed text; a value out of int range, such as "3000000000", throws
          // NumberFormatException here.
          newRow.setFieldAt(new SnmpInt(new Integer(priorityField.getText().trim()).intValue()), 0);
          newRow.setFieldAt(new SnmpDisplayString(serverAddressField.getText().trim()), 1);
    }

    private final void cancel() {
        // A cancelled run never reports success, whatever an earlier run reported.
        finished = false;
        dispose();
    }

    private final void finish() {
        final String serverURL = serverAddressField.getText().trim();

        if (!(serverURL.toLowerCase().indexOf("http://") == 0)
            || serverURL.toLowerCase().equals("http://")) {
            guiManager.showErrorMessage(Resources.get(
                                        "incorrectServerAddress"));
            return;
        }

        // Only checks that the priority parses as a number
        try { new Integer(priorityField.getText().trim()); }
        catch(NumberFormatException nfe) {
            // Digits-only input can still overflow int; for example "99999999999" fails here and
            // is reported as an incorrect priority.
            guiManager.showErrorMessage(Resources.get(
                                        "incorrectPriority"));
            return;
        }

        // Set before dispose so that the caller reads true once the dialog is gone.
        finished = true;
        dispose();
    }

    private final void updateButtons() {
        finishButton.setEnabled(priorityField.getText().trim().length() > 0
                                && serverAddressField.getText().trim()
                                .length() > 0);

        // Enter on the root pane presses Finish only while it is enabled; otherwise it presses
        // Cancel.
        getRootPane().setDefaultButton(finishButton.isEnabled()
                                           ? finishButton
                                           : cancelButton);
    }
    
    /**
     * Document for the priority field that filters out non-digit input and keeps the Finish
     * button's state current.
     */
    final class PriorityFieldDocument extends FPlainDocument {

        public void remove(final int offset,
                           final int length) throws BadLocationException {
            super.remove(offset, length);
            updateButtons();
        }

        public void insertString(final int offset,
                                 final String text,
                                 final AttributeSet attributes)
            throws BadLocationException {
                // One non-digit character rejects the whole insertion: pasting "12a" inserts
                // nothing, and a minus sign can never be entered, so negative priorities cannot be
                // typed.
                final char[] source = text.toCharArray();
                for(int i=0; i<source.length; i++) {
                    if(!Character.isDigit(source[i]))
                        return;
                }
                
                // The buttons are updated only when text was actually inserted.
                super.insertString(offset, text, attributes);
                updateButtons();
        }
    }
  
    /**
     * Accepts any text; its only task is to refresh the buttons after each change.
     */
    final class ServerAddressFieldDocument extends FPlainDocument {

        public void remove(final int offset,
                           final int length) throws BadLocationException {
            super.remove(offset, length);
            updateButtons();
        }

        public void insertString(final int offset,
                                 final String text,
                                 final AttributeSet attributes)
            throws BadLocationException {
            super.insertString(offset, text, attributes);
            updateButtons();
        }
    }

}
