/*
 * Collects a passphrase in one of two modes: for a new passphrase it asks for at least six
 * characters plus a confirmation, and for an existing one it shows a single field whose value is
 * checked against the key files named by the session properties "fsa.session.pubkeyf" and
 * "fsa.session.prvkeyf". setNewPassphrase remembers the previous mode so that show clears the
 * fields and shows or hides the confirmation row only when the mode has changed. Document
 * listeners on both fields ask the wizard to update its state after every edit, and the wizard
 * then reads isNextEnabled again. canNextWithoutWarning runs the same checks as next without
 * messages, while next reports each failure through the GUI manager.
 */
package com.telteno.fspmc.ui.common.setup;

import NortaZo.TelteNo.Administrator.InvalidPassphraseException;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.KeyPairMatchingException;
import com.telteno.fsa.PrivateKeyFormatException;
import com.telteno.fsa.PublicKeyFormatException;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class PassphrasePage extends WizardPage {
    private final FsaPrivateApi fsa;
    /**
     * The defaults differ on purpose: on the first show, true != false, so the fields are cleared
     * and the confirmation row is made visible.
     */
    private boolean newPassphrase = true;
    private boolean oldNewPassphrase = false;
    private final FPasswordField passField1 = new FPasswordField();
    private final FPasswordField passField2 = new FPasswordField();
    private final FLabel confirmLabel = new FLabel();

    private HelpText helpTextLabel = null;

    PassphrasePage(FsaPrivateApi fsa, String subtitle) {
        super(new BorderLayout(10, 0), "passphrasePage", subtitle);
        this.fsa = fsa;
        FPanel panel = new FPanel(new FGridBagLayout());
        // Fixes the width at 200 while keeping the field's own preferred height.
        passField1.setPreferredSize(new Dimension(200, passField1.getPreferredSize().height));
        FLabel passphraseLabel = new FLabel();
        UiResourceUtils.setTextAndMnemonicFromResources(passphraseLabel, passField1, "passphraseLabel");
        passField2.setPreferredSize(new Dimension(200, passField2.getPreferredSize().height));
        UiResourceUtils.setTextAndMnemonicFromResources(confirmLabel, passField2, "confirmPassphrase");
        helpTextLabel = new HelpText();

        panel.add(helpTextLabel,
                FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

        FPanel pass2Panel = new FPanel(new FGridBagLayout());
        pass2Panel.add(passphraseLabel,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 16, 32, 0, 0));
        pass2Panel.add(passField1,
                FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 8, 0, 32));
        pass2Panel.add(confirmLabel,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 32, 0, 0));
        pass2Panel.add(passField2,
                FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 32));

        panel.add(pass2Panel,
                FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 0.0, 1.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        add(panel, BorderLayout.CENTER);

        // Each listener holds its own field, so focus goes back to the field that was just edited
        // after the wizard updates its state.
        PassphraseDocumentListener listener1 = new PassphraseDocumentListener(passField1);
        passField1.getDocument().addDocumentListener(listener1);
        PassphraseDocumentListener listener2 = new PassphraseDocumentListener(passField2);
        passField2.getDocument().addDocumentListener(listener2);
        passField1.enableInputMethods(true);
        passField2.enableInputMethods(true);
    }

    /**
     * Example: from the default true, calling setNewPassphrase(false) leaves old=true and
     * new=false, so the next show clears and hides the confirmation; calling it again with false
     * makes both false, and show leaves the fields alone.
     */
    void setNewPassphrase(boolean newPassphrase) {
        oldNewPassphrase = this.newPassphrase;
        this.newPassphrase = newPassphrase;
    }

    public void show() {
        if (newPassphrase) {
            helpTextLabel.setText(ResourceUtils.getResourceString("enterPassphrase6"));
        } else {
            helpTextLabel.setText(ResourceUtils.getResourceString("enterPassphrase"));
        }
        // Comparing with the previous mode keeps typed text when the page is shown again in the
        // same mode.
        if (newPassphrase != oldNewPassphrase) {
            clearPassword();
            passField2.setVisible(newPassphrase);
            confirmLabel.setVisible(newPassphrase);
        }

        super.show();
    }

    /**
     * Example in new mode: "abc12" (5 chars) is disabled; "abc123" with an empty confirmation is
     * disabled; "abc123" with any confirmation is enabled, and whether they match is left to next.
     * In existing mode any non-empty entry enables.
     */
    public boolean isNextEnabled() {
        char[] password1 = passField1.getPassword();
        char[] password2 = passField2.getPassword();

        return password1.length != 0 &&
               (!newPassphrase || password1.length >= 6) &&
               (!newPassphrase || password2.length != 0);
    }

    /**
     * Returns true when next is disabled, because there is nothing to warn about; otherwise it
     * gives the result next would give, without showing messages or changing the fields.
     */
    public boolean canNextWithoutWarning() {
        if (!isNextEnabled()) {
            return true;
        }

        if (newPassphrase) {
            return Arrays.equals(passField1.getPassword(), passField2.getPassword());
        } else {
            char[] passphrase = getPassphrase();

            try {
                SessionManagerPrv sm = fsa.getSessionManagerPrv();
                sm.checkKeysAndPassphrase(
                        sm.getProperty("fsa.session.pubkeyf"),
                        sm.getProperty("fsa.session.prvkeyf"),
                        passphrase);
                // Any of the five check failures falls through to the final return false.
                return true;
            } catch (IOException ignored) {
            } catch (PublicKeyFormatException ignored) {
            } catch (PrivateKeyFormatException ignored) {
            } catch (InvalidPassphraseException ignored) {
            } catch (KeyPairMatchingException ignored) {
            } finally {
                // Overwrites the passphrase array with zeros whether the check passed or failed.
                Arrays.fill(passphrase, (char)0);
            }
        }

        return false;
    }

    public boolean next() {
        if (!isNextEnabled()) {
            return false;
        }

        GUIManagerInt guiManager = fsa.getGUIManager();

        // A mismatch shows "notconfirm" and then falls through to the final return false.
        if (newPassphrase) {
            if (Arrays.equals(passField1.getPassword(), passField2.getPassword())) {
                return true;
            }
            guiManager.showErrorMessage(ResourceUtils.getResourceString("notconfirm"));
        } else {
            char[] passphrase = getPassphrase();                
            try {
                SessionManagerPrv sm = fsa.getSessionManagerPrv();
                sm.checkKeysAndPassphrase(
                        sm.getProperty("fsa.session.pubkeyf"),
                        sm.getProperty("fsa.session.prvkeyf"),
                        passphrase);
                return true;
            } catch (IOException ex) {
                // Unlike the other failures this one does not return here; it leaves the try and
                // reaches the final return false.
                fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotGetKeys", new Object[]{ ex }));
            } catch (PublicKeyFormatException e) {
                guiManager.showErrorMessage(e.getLocalizedMessage());
                return false;
            } catch (PrivateKeyFormatException ex) {
                guiManager.showErrorMessage(ex.getLocalizedMessage());
                return false;
            } catch (InvalidPassphraseException e) {
                guiManager.showErrorMessage(ResourceUtils.getResourceString("invalidPassphrase"));
                // Clearing the first field fires its document listener, so the wizard updates its
                // state and Next becomes disabled until a new passphrase is typed.
                passField1.setText("");
                return false;
            } catch (KeyPairMatchingException e) {
                guiManager.showErrorMessage(ResourceUtils.getResourceString("keysDontMatch"));
                // The wizard is asked to go back a page before this call returns false.
                getWizard().back();
                return false;
            } finally {
                Arrays.fill(passphrase, (char)0);
            }
        }

        return false;
    }

    char[] getPassphrase() {
        return passField1.getPassword();
    }

    void clearPassword()
    {
        passField1.setText("");
        passField2.setText("");
    }

    /**
     * Fires the same reaction for inserts, removals and attribute changes, so every kind of edit
     * updates the wizard.
     */
    private class PassphraseDocumentListener implements DocumentListener {
        private JComponent focusedComponent = null;

        PassphraseDocumentListener(JComponent focusedComponent) {
            this.focusedComponent = focusedComponent;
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

}
