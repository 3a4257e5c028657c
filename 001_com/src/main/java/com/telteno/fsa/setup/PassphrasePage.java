/*
 * Collects the passphrase for the key pair in one of two modes, chosen by the keys page through
 * setNewPassphrase. A new passphrase shows a confirmation field and needs at least six characters
 * that match. An existing passphrase hides the confirmation and is tested by decoding the private
 * key file named in the fsa.session.prvkeyf property, then calling checkKeysMatch. Each field edit
 * calls the wizard's updateState so the buttons follow the text. canNextWithoutWarning runs the
 * same checks without dialogs, and next reports failures in error messages.
 */
package com.telteno.fsa.setup;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPasswordField;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class PassphrasePage extends WizardPage implements Debug {
    static final JTrace T = JTrace.CREATE_TRACE();
    private final FsaPrivateApi fsa;

    /**
     * newPassphrase and oldNewPassphrase hold the current and previous mode, and show compares
     * them. Starting them unequal means a show before any setNewPassphrase call resets the fields.
     */
    private boolean newPassphrase = true;
    private boolean oldNewPassphrase = false;

    private FPasswordField passField1 = new FPasswordField();
    private FPasswordField passField2 = new FPasswordField();

    private FLabel confirmLabel = new FLabel(Resources.get("confirmPassphrase"));
    private FLabel passphraseLabel = new FLabel(Resources.get("passphraseLabel"));

    private MultiLineLabel helpTextLabel = null;

    PassphrasePage(FsaPrivateApi fsa, String subtitle, int wizardWidth) {
        super(subtitle);
        this.fsa = fsa;
        FPanel panel = new FPanel(new FGridBagLayout());

        // Both fields get a fixed preferred width of 200 pixels and keep their natural height.
        passField1.setPreferredSize(new Dimension(200, passField1.getPreferredSize().height));
        passphraseLabel.setLabelFor(passField1);
        passphraseLabel.setDisplayedMnemonic(Resources.getMnemonic("passphraseLabelMnemonic"));

        passField2.setPreferredSize(new Dimension(200, passField2.getPreferredSize().height));
        confirmLabel.setLabelFor(passField2);
        confirmLabel.setDisplayedMnemonic(Resources.getMnemonic("fieldLabelMnemonic"));

        // Starts empty; show fills in the mode-specific help text each time the page appears.
        helpTextLabel = new MultiLineLabel("", wizardWidth, 200);
        panel.add(helpTextLabel, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0));

        FPanel pass2Panel = new FPanel(new FGridBagLayout());

        pass2Panel.add(passphraseLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 0, 0, 5, 0, 0));
        pass2Panel.add(passField1, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 10, 0, 0, 5, 0, 0));
        pass2Panel.add(confirmLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 0, 10, 5, 0, 0));
        pass2Panel.add(passField2, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 1.0,  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 5, 0, 10, 5, 0, 0));

        panel.add(pass2Panel, FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 5, 0, 10, 5, 0, 0));

        setLayout(new BorderLayout(10, 0));
        add(panel, BorderLayout.CENTER);

        add(new FLabel(SetupWizard.wizardIcon), BorderLayout.WEST);
        passField1.getDocument().addDocumentListener(new PassphraseDocumentListener(passField1));
        passField2.getDocument().addDocumentListener(new PassphraseDocumentListener(passField2));
    }

    /**
     * Each field gets its own listener that holds that field. After updateState, focus goes back
     * to the field being edited.
     */
    private class PassphraseDocumentListener implements DocumentListener {
        private JComponent focusedComponent = null;
        PassphraseDocumentListener(JComponent component){
            this.focusedComponent = component;
        }
        public void insertUpdate(DocumentEvent e) {
            getWizard().updateState();
            focusedComponent.requestFocus();
        }

        public void removeUpdate(DocumentEvent e) {
            getWizard().updateState();
            focusedComponent.requestFocus();
        }

        public void changedUpdate(DocumentEvent e) {
            getWizard().updateState();
            focusedComponent.requestFocus();
        }
    }

    /**
     * Adds the listener to both password fields and not to the page itself, so key presses are
     * seen only while a field has focus.
     */
    public final void addKeyListener(KeyListener keyListener) {
        passField1.addKeyListener(keyListener);
        passField2.addKeyListener(keyListener);
    }

    /**
     * Saves the previous mode before switching, for show to detect a change. Two calls with the
     * same value make old and new equal, so the next show keeps whatever was typed.
     */
    final void setNewPassphrase(boolean newPassphrase) {
        oldNewPassphrase = this.newPassphrase;
        this.newPassphrase = newPassphrase;
    }

    /**
     * The help text is refreshed on every show. The fields are cleared, and the confirmation row
     * shown or hidden, only when the last setNewPassphrase call changed the mode. For example,
     * switching from overwrite to keep gives old true and new false, so the fields clear and the
     * confirmation hides.
     */
    public void show() {
        if (newPassphrase)
            helpTextLabel.setText(Resources.get("enterPassphrase6"));
        else
            helpTextLabel.setText(Resources.get("enterPassphrase"));

        if (newPassphrase != oldNewPassphrase) {
            clearPassword();
            passField2.setVisible(newPassphrase);
            confirmLabel.setVisible(newPassphrase);
        }
        super.show();
    }

    /**
     * && binds tighter than ||, so each newPassphrase test applies only to its own condition. A
     * new passphrase needs both fields filled and at least six characters in the first, so "abc12"
     * (five characters) keeps Next off. An existing passphrase needs only the first field. Whether
     * the two entries match is not checked here.
     */
    public final boolean isNextEnabled() {
        char[] password1 = passField1.getPassword();
        char[] password2 = passField2.getPassword();
        if (password1.length == 0
                || newPassphrase && password1.length < 6
                || newPassphrase && password2.length == 0) {
            return false;
        }
        return true;
    }

    /**
     * Gives the verdict next would reach, without dialogs. It returns true when Next is disabled.
     * Otherwise it returns whether the two entries are equal, or whether the private key decodes
     * and checkKeysMatch passes. Every checked exception counts as false.
     */
    public boolean canNextWithoutWarning(){
        if (!isNextEnabled()) return true;
        if (newPassphrase) {
            return Arrays.equals(passField1.getPassword(), passField2.getPassword());
        } else {
            try {
                char[] password = getPassword();
                SessionManagerPrv sessionManager = fsa.getSessionManagerPrv();
                if (!sessionManager.decodePrivateKey(password, sessionManager.getProperty("fsa.session.prvkeyf"))) {
                    return false;
                }
                return sessionManager.checkKeysMatch();
            } catch (NoSuchAlgorithmException ex) {
                return false;
            } catch (KeyException ex) {
                return false;
            } catch (IOException e) {
                return false;
            } catch (InvalidKeySpecException e) {
                return false;
            }
        }
    }
    /**
     * For an existing passphrase, a failed decode shows an error, clears the first field and
     * zeroes the password copy. A key mismatch moves the wizard back to the keys page so another
     * pair can be chosen. For a new passphrase the two entries must be equal. A success returns
     * true without calling super.next.
     */
    public boolean next() {
        if (!isNextEnabled()) return false;
        GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
        if (!newPassphrase) {
            try {
                char[] password = getPassword();
                SessionManagerPrv sessionManager = fsa.getSessionManagerPrv();
                if (!sessionManager.decodePrivateKey(password, sessionManager.getProperty("fsa.session.prvkeyf"))) {
                    guiManager.showErrorMessage(Resources.get("invalidPassphrase"));
                    passField1.setText("");
                    // getPassword returns a copy of the field's characters. Filling it with zeros
                    // removes that copy from memory after a rejected attempt.
                    Arrays.fill(password, (char) 0);
                    return false;
                }
                if (sessionManager.checkKeysMatch()) {
                    return true;
                } else {
                    guiManager.showErrorMessage(Resources.get("keysDontMatch"));
                    getWizard().back(); //If keys don't match, propose to the user another key pair
                    return false;
                }
            } catch (NoSuchAlgorithmException ex) {
                guiManager.showErrorMessage(Resources.get("encriptionFailed"));
                return false;
            } catch (KeyException ex) {
                // Key and key-spec failures use the same message, with the exception passed in as
                // the detail.
                guiManager.showErrorMessage(Resources.get("invalidKey", ex));
                return false;
            } catch (InvalidKeySpecException ex) {
                guiManager.showErrorMessage(Resources.get("invalidKey", ex));
                return false;
            } catch (IOException e) {
                fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotGetKeys", e));
                return false;
            }
        } else {
            if (Arrays.equals(passField1.getPassword(), passField2.getPassword())) {
                return true;
            }
            guiManager.showErrorMessage(Resources.get("notconfirm"));
            return false;
        }
    }

    /**
     * Returns only the first field. The confirmation field is used only in the equality checks.
     */
    final char[] getPassword() {
        return passField1.getPassword();
    }

    /**
     * Empties both fields. show calls it when the mode changes.
     */
    final void clearPassword() {
        passField1.setText("");
        passField2.setText("");
    }
}
