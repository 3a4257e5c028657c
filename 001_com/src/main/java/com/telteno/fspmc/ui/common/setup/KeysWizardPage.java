/*
 * Wraps a KeysPanel in a wizard page for choosing where the key files go. Admin mode means this
 * page's next page is not "finish", and only in that mode are the fields shown and checked. next()
 * checks the directories and files, decides whether existing valid keys are kept (overwrite false)
 * or new keys are written, and rewires the page order among keys, seed, passphrase and finish. It
 * also tells the passphrase page whether a new passphrase is needed, then stores or removes the
 * key path properties. Every edit to a field calls the wizard's updateState, so the buttons follow
 * the field contents.
 */
package com.telteno.fspmc.ui.common.setup;

import com.telteno.common.awt.Wizard;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.io.IOUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class KeysWizardPage extends WizardPage {

    private final FsaPrivateApi fsa;

    private final KeysPanel panel;

    /**
     * overwrite starts true and only next() in admin mode changes it; buttonsEnabled is changed
     * only through enableButtons.
     */
    private boolean overwrite = true,
            buttonsEnabled = true;

    KeysWizardPage(FsaPrivateApi fsa, String subtitle) {

        super(new BorderLayout(10, 0), "keysPage", subtitle); //NON-NLS-1$
        this.fsa = fsa;

        panel = new KeysPanel(fsa);

        add(panel, BorderLayout.CENTER);

        // Wizard page states change when document changes
        DocumentListener docListener = new DocumentListener() {

            public final void changedUpdate(DocumentEvent e) {
                // Every insert, removal or attribute change in either field asks the wizard to
                // refresh its buttons.
                getWizard().updateState();
            }

            public final void removeUpdate(DocumentEvent e) {
                getWizard().updateState();
            }

            public final void insertUpdate(DocumentEvent e) {
                getWizard().updateState();
            }
        };

        panel.addDocumentListener(docListener);
    }

    public void show() {

        // Visibility is set again on each show, because admin mode depends on the next page name,
        // which can change.
        panel.setVisibleKeys(isAdminMode());

        super.show();
    }

    public boolean isNextEnabled() {
        // No next button if buttons are disabled
        if (!buttonsEnabled) {
            return false;
        }

        // No fields empty or equal if in admin mode
        if (isAdminMode()) {
            String pubkey = panel.getPublicKeyFile();
            String prvkey = panel.getPrivateKeyFile();

            // Next stays off if either path is empty or both paths are the same ignoring case, so
            // "/k/a.key" and "/K/A.KEY" count as equal.
            if ((pubkey.length() == 0)
                    || (prvkey.length() == 0)
                    || pubkey.equalsIgnoreCase(prvkey)) {
                return false;
            }
        }

        return true;
    }

    public boolean isBackEnabled() {
        return buttonsEnabled;
    }

    public boolean isCancelEnabled() {
        return buttonsEnabled;
    }

    public boolean canNextWithoutWarning() {
        // Runs the same checks as next(), which can show dialogs and create directories. It
        // returns false when both keys are valid, when an existing key file is invalid, or when
        // exactly one of the two files exists. It returns true otherwise, including outside admin
        // mode and when a directory or file check fails.
        if (isNextEnabled() && isAdminMode()) {
            File pubkeyf = new File(panel.getPublicKeyFile()),
                    prvkeyf = new File(panel.getPrivateKeyFile());

            if (!checkDir(pubkeyf.getParent()) || !checkDir(prvkeyf.getParent())) {
                return true;
            }

            // Check that they are regular files
            if (!checkFile(pubkeyf, panel.getPublicKeyFile()) || !checkFile(prvkeyf, panel.getPrivateKeyFile())) {
                return true;
            }

            final boolean publicKeyIsValid = fsa.getSessionManagerPrv().isPublicKeyFileValid(getKeysPanel().getPublicKeyFile());
            final boolean privateKeyIsValid = fsa.getSessionManagerPrv().isPrivateKeyFileValid(getKeysPanel().getPrivateKeyFile());

            if (publicKeyIsValid && privateKeyIsValid) {
                return false;
            }

            if ((!publicKeyIsValid && pubkeyf.exists()) || (!privateKeyIsValid && prvkeyf.exists())) {
                return false;
            }

            if ((pubkeyf.exists() && !prvkeyf.exists()) || (!pubkeyf.exists() && prvkeyf.exists())) {
                return false;
            }
        }
        return true;
    }

    public boolean next() {

        if (isNextEnabled()) {
            if (isAdminMode()) {
                File pubkeyf = new File(panel.getPublicKeyFile()),
                        prvkeyf = new File(panel.getPrivateKeyFile());

                // Check and create both directories
                if (!checkDir(pubkeyf.getParent()) || !checkDir(prvkeyf.getParent())) {
                    // A refused or failed directory creation keeps the wizard on this page;
                    // checkDir has already told the user.
                    return false;
                }

                // Check that they are regular files
                if (!checkFile(pubkeyf, panel.getPublicKeyFile()) || !checkFile(prvkeyf, panel.getPrivateKeyFile())) {
                    return false;
                }

                final boolean publicKeyIsValid = fsa.getSessionManagerPrv().isPublicKeyFileValid(getKeysPanel().getPublicKeyFile());
                final boolean privateKeyIsValid = fsa.getSessionManagerPrv().isPrivateKeyFileValid(getKeysPanel().getPrivateKeyFile());

                if (publicKeyIsValid && privateKeyIsValid) {
                    // If both keys are valid, no need to overwrite.
                    overwrite = false;
                } else {

                    // An existing but invalid key file is an error
                    if ((!publicKeyIsValid && pubkeyf.exists())) {
                        // The error names the absolute path, so the user sees where a relative
                        // entry was resolved.
                        fsa.getGUIManagerPrv().showErrorMessage(
                                ResourceUtils.getResourceString("publicKeyIsNotValid", //$NON-NLS-1$
                                new Object[]{pubkeyf.getAbsolutePath()}));
                        return false;
                    }

                    if (!privateKeyIsValid && prvkeyf.exists()) {
                        fsa.getGUIManagerPrv().showErrorMessage(
                                ResourceUtils.getResourceString("privateKeyIsNotValid", //$NON-NLS-1$
                                new Object[]{prvkeyf.getAbsolutePath()}));
                        return false;
                    }

                    // Only one key is found. Ask whether to overwrite it.
                    if (pubkeyf.exists() && !prvkeyf.exists()) {
                        // A NO_OPTION reply aborts. Any other reply goes on with overwrite set, and the
                        // existing file is replaced.
                        if (fsa.getGUIManagerPrv().askConfirmation(
                                ResourceUtils.getResourceString("doYouWantToOverwrite", new Object[]{pubkeyf.getAbsolutePath()}), //$NON-NLS-1$
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.NO_OPTION) == JOptionPane.NO_OPTION) {
                            return false;
                        }
                    } else if (!pubkeyf.exists() && prvkeyf.exists()) {
                        if (fsa.getGUIManagerPrv().askConfirmation(
                                ResourceUtils.getResourceString("doYouWantToOverwrite", new Object[]{prvkeyf.getAbsolutePath()}), //$NON-NLS-1$
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.NO_OPTION) == JOptionPane.NO_OPTION) {
                            return false;
                        }
                    }

                    // No valid key pair exists, so new keys will be written
                    overwrite = true;
                }

                // Set wizard next page name according to if we are overwriting or not
                if (overwrite) {
                    // Check that keys file are writable
                    try {
                        // Writability is checked for the public file first and then the private
                        // file; each failure shows its own error and stops the move.
                        IOUtils.checkFileIsWritable(pubkeyf);
                    } catch (IOException ex) {
                        // Show error message
                        fsa.getGUIManagerPrv().showErrorMessage(
                                ResourceUtils.getResourceString("publicKeyIsNotWritable", //$NON-NLS-1$
                                new Object[]{ex}));

                        return false;
                    }
                    try {
                        IOUtils.checkFileIsWritable(prvkeyf);
                    } catch (IOException ex) {
                        // Show error message
                        fsa.getGUIManagerPrv().showErrorMessage(
                                ResourceUtils.getResourceString("privateKeyIsNotWritable", //$NON-NLS-1$
                                new Object[]{ex}));

                        return false;
                    }
                    final Wizard wizard = getWizard();

                    // In admin mode, Back on the finish page always leads to the passphrase page.
                    wizard.setPrevPageName("finish", "passphrase"); //NON-NLS-1$ //NON-NLS-2$
                    ((PassphrasePage) wizard.getWizardPage("passphrase")).setNewPassphrase(overwrite); //NON-NLS-1$

                    // If the seed page already reports Next enabled, the flow skips it and goes
                    // keys to passphrase; otherwise it goes keys to seed to passphrase, with Back
                    // links to match.
                    if (wizard.getWizardPage("seed").isNextEnabled()) { //NON-NLS-1$
                        wizard.setNextPageName("keys", "passphrase"); //NON-NLS-1$ //NON-NLS-2$
                        wizard.setPrevPageName("passphrase", "keys"); //NON-NLS-1$ //NON-NLS-2$
                    } else {
                        wizard.setNextPageName("keys", "seed"); //NON-NLS-1$ //NON-NLS-2$
                        wizard.setPrevPageName("passphrase", "seed"); //NON-NLS-1$ //NON-NLS-2$
                    }
                } else {
                    final Wizard wizard = getWizard();
                    wizard.setPrevPageName("finish", "passphrase"); //NON-NLS-1$ //NON-NLS-2$
                    ((PassphrasePage) wizard.getWizardPage("passphrase")).setNewPassphrase(overwrite); //NON-NLS-1$
                    // When valid keys are kept, the seed page is always skipped and the passphrase
                    // page is told that no new passphrase is being set.
                    wizard.setNextPageName("keys", "passphrase"); //NON-NLS-1$ //NON-NLS-2$
                    wizard.setPrevPageName("passphrase", "keys"); //NON-NLS-1$ //NON-NLS-2$
                }

                // Update keys properties
                fsa.getSessionManagerPrv().setProperty("fsa.session.prvkeyf", panel.getPrivateKeyFile()); //NON-NLS-1$
                fsa.getSessionManagerPrv().setProperty("fsa.session.pubkeyf", panel.getPublicKeyFile()); //NON-NLS-1$
            } else {
                // Outside admin mode, both key path properties are removed rather than left at
                // their old values.
                fsa.getSessionManagerPrv().removeProperty("fsa.session.prvkeyf"); //NON-NLS-1$
                fsa.getSessionManagerPrv().removeProperty("fsa.session.pubkeyf"); //NON-NLS-1$
            }

            // The move goes through the base class only after the page order and the properties
            // have been updated.
            return super.next();
        }

        return false;
    }

    private boolean checkDir(String dirPath) {
        // A path without a parent directory passes without any check.
        if (dirPath != null) {
            final File dir = new File(dirPath);

            if (!dir.exists()) {
                // Only an explicit NO_OPTION reply aborts; any other reply goes on to create the
                // directory along with any missing parent directories.
                if (fsa.getGUIManagerPrv().askConfirmation(ResourceUtils.getResourceString("directoryDoesNotExists_CreateIt?", //$NON-NLS-1$
                        new Object[]{dir.getAbsolutePath()})) == JOptionPane.NO_OPTION) {
                    return false;
                }

                if (dir.mkdirs() == false) {
                    fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotCreateDirectory", //$NON-NLS-1$
                            new Object[]{dir.getAbsolutePath()}));

                    return false;
                }

            }
        }

        return true;
    }

    // Only a path naming a file, not a directory, is a valid key file
    private boolean checkFile(File file, String path) {

        // Refuses a blank name, an existing directory, or a path ending with the separator. For
        // example, "/opt/keys/" gives the name "keys" but is still refused by the trailing
        // separator test.
        if (file.getName() == null || file.getName().trim().length() == 0 || file.isDirectory() || path.endsWith(File.separator)) {
            fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("isNotAFile", //$NON-NLS-1$
                    new Object[]{file.getAbsolutePath()}));

            return false;
        }

        return true;
    }

    KeysPanel getKeysPanel() {
        return panel;
    }

    void enableButtons(boolean buttonsEnabled) {
        this.buttonsEnabled = buttonsEnabled;

        // Fires a state change so the wizard's buttons reflect the new flag right away.
        fireStateChanged();
    }

    private boolean isAdminMode() {
        // Admin mode is read from the page order and never stored, so it changes whenever the
        // wizard rewires this page's next page.
        return !getNextPageName().equals("finish"); //NON-NLS-1$

    }

    boolean getOverwrite() {
        // Holds the decision of the last next() in admin mode, and is true when next() has not
        // made one.
        return overwrite;
    }
}
