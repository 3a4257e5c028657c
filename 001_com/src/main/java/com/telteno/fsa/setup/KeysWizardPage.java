/*
 * Lets the user pick the public and private key file paths, checks them against the session
 * manager, and decides whether to create a new key pair or keep an existing one. A KeysPanel holds
 * the two paths, and every edit fires a state change so the wizard asks isNextEnabled again.
 * canNextWithoutWarning runs the same directory and file checks as next but skips its key-file
 * dialogs. next stores the decision in Overwrite, tells the passphrase page whether a new
 * passphrase is needed, reorders the keys, seed, passphrase and finish pages, and saves both paths
 * as session properties. Admin mode is worked out from this page's next-page name.
 */
package com.telteno.fsa.setup;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.Wizard;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class KeysWizardPage extends WizardPage implements Debug {
    static final JTrace T = JTrace.CREATE_TRACE();
    private final FsaPrivateApi fsa;
    private KeysPanel panel;
    /**
     * True means new keys will be written at the chosen paths, false means the existing valid pair
     * is kept. next sets it, getOverwrite reads it, and it is passed on to the passphrase page.
     */
    private boolean Overwrite = true;
    /**
     * Cleared by enableButtons to turn off Next, Back and Cancel together, whatever the key fields
     * hold.
     */
    private boolean buttonsEnabled = true;

    /**
     * Any edit to the key path fields (insert, remove or attribute change) fires a state change,
     * so the wizard checks the buttons again while the user types.
     */
    private final DocumentListener docListener = new DocumentListener() {
        public final void changedUpdate(DocumentEvent e) {
            fireStateChanged();
        }

        public final void removeUpdate(DocumentEvent e) {
            fireStateChanged();
        }

        public final void insertUpdate(DocumentEvent e) {
            fireStateChanged();
        }
    };

    /**
     * Puts the key panel in the center and the shared wizard icon at the west, with a 10-pixel
     * horizontal gap. The document listener is added only after the panel exists.
     */
    KeysWizardPage(FsaPrivateApi fsa, String subtitle, int wizardWidth) {
        super(subtitle);
        this.fsa = fsa;
        panel = new KeysPanel(fsa, wizardWidth);
        setLayout(new BorderLayout(10, 0));
        add(panel, BorderLayout.CENTER);
        add(new FLabel(SetupWizard.wizardIcon), BorderLayout.WEST);
        panel.addDocumentListener(docListener);
    }

    public final void show() {
        // The mode is read from the page flow each time the page appears, because the mode page
        // can reroute the wizard after this page is built. The key fields are shown only in admin
        // mode.
        panel.setVisibleKeys(isAdminMode());
        super.show();
    }

    /**
     * Outside admin mode, Next depends only on buttonsEnabled. In admin mode both paths must be
     * non-empty and must differ when case is ignored, so "keys/a.pem" and "KEYS/A.PEM" count as
     * the same file and keep Next off.
     */
    public final boolean isNextEnabled() {
        if (!buttonsEnabled) {
            return false;
        }
        if (isAdminMode()) {
            String pubkey = panel.getPublicKeyFile();
            String prvkey = panel.getPrivateKeyFile();
            if (pubkey.length() == 0
                    || prvkey.length() == 0
                    || pubkey.equalsIgnoreCase(prvkey)) {
                return false;
            }
        }
        return true;
    }

    public final boolean isBackEnabled() {
        return buttonsEnabled;
    }

    public final boolean isCancelEnabled() {
        return buttonsEnabled;
    }

    /**
     * Returns false in the key-file cases where next would show an overwrite/keep choice, an
     * invalid-key error or an overwrite confirmation, so the caller can expect a prompt. It
     * returns true when Next is disabled. checkDir and checkFile still show their own dialogs
     * here, for example asking to create a missing directory.
     */
    public boolean canNextWithoutWarning(){
        if (!isNextEnabled())
            return true;
        if (isAdminMode()) {
            File pubkeyf = new File(panel.getPublicKeyFile());
            File prvkeyf = new File(panel.getPrivateKeyFile());
            // getParent gives null for a bare file name, and checkDir accepts null, so a path with
            // no directory passes this step.
            if (!checkDir(pubkeyf.getParent())
                    || !checkDir(prvkeyf.getParent())
                    || !checkFile(pubkeyf, panel.getPublicKeyFile())
                    || !checkFile(prvkeyf, panel.getPrivateKeyFile())) {
                return true; //To be checked during next();
            }
            boolean publicKeyIsValid = fsa.getSessionManagerPrv()
                    .isPublicKeyFileValid(getKeysPanel().getPublicKeyFile());
            boolean privateKeyIsValid = fsa.getSessionManagerPrv()
                    .isPrivateKeyFileValid(getKeysPanel().getPrivateKeyFile());
            // next shows a dialog in each of these cases: both files valid, a file that exists but
            // is invalid, or exactly one file existing. The method falls through to true only when
            // neither file exists.
            if (publicKeyIsValid && privateKeyIsValid) {
                return false;
            } else if ((!publicKeyIsValid && pubkeyf.exists())
                    || (!privateKeyIsValid && prvkeyf.exists())) {
                return false;
            } else if (pubkeyf.exists() && !prvkeyf.exists()) {
                return false;
            } else if (!pubkeyf.exists() && prvkeyf.exists()) {
                return false;
            }
        }
        return true;
    }
    /**
     * Does nothing and returns false while Next is disabled. In admin mode it checks directories
     * and file paths, settles overwrite or keep, checks both files can be written when
     * overwriting, reroutes the pages and saves both paths. In read-only mode it clears both
     * paths. super.next runs only after all of this succeeds.
     */
    public boolean next() {
        if (isNextEnabled()) {
            if (isAdminMode()) {
                File pubkeyf = new File(panel.getPublicKeyFile());
                File prvkeyf = new File(panel.getPrivateKeyFile());
                // Each check can show its own dialog. Because || stops at the first false, at most
                // one of these errors appears per attempt.
                if (!checkDir(pubkeyf.getParent())
                        || !checkDir(prvkeyf.getParent())
                        || !checkFile(pubkeyf, panel.getPublicKeyFile())
                        || !checkFile(prvkeyf, panel.getPrivateKeyFile()))
                    return false;

                boolean publicKeyIsValid =
                        fsa
                                .getSessionManagerPrv()
                                .isPublicKeyFileValid(
                                        getKeysPanel().getPublicKeyFile());
                boolean privateKeyIsValid =
                        fsa
                                .getSessionManagerPrv()
                                .isPrivateKeyFileValid(
                                        getKeysPanel().getPrivateKeyFile());
                // A valid existing pair lets the user choose overwrite, keep or cancel, with keep
                // preselected. The three options map by position to YES (overwrite), NO (keep) and
                // CANCEL. Closing the dialog is treated like cancel.
                if (publicKeyIsValid && privateKeyIsValid) {
                    String overwrite = Resources.get("overwrite");
                    String keep = Resources.get("keep");
                    String cancel = Resources.get("cancel");
                    int ans =
                            fsa
                                    .getGUIManagerPrv()
                                    .showOptionDialog(
                                            Resources.get(
                                                    "doYouWantToOverwriteOrUse",
                                                    pubkeyf.getAbsolutePath(),
                                                    prvkeyf.getAbsolutePath()),
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE,
                                            null,
                                            new Object[] {
                                                overwrite, keep, cancel },
                                            keep);
                    if (ans == JOptionPane.CANCEL_OPTION
                            || ans == JOptionPane.CLOSED_OPTION)
                        return false;
                    else if (ans == JOptionPane.YES_OPTION)
                        Overwrite = true;
                    else if (ans == JOptionPane.NO_OPTION)
                        Overwrite = false;
                } else {
                    // An existing file that is not a valid key stops the step at once. The public
                    // key is checked first, so a bad public key hides any problem with the private
                    // one.
                    if (!publicKeyIsValid && pubkeyf.exists()) {
                        fsa
                                .getGUIManagerPrv()
                                .showErrorMessage(
                                        Resources.get(
                                                "publicKeyIsNotValid",
                                                pubkeyf.getAbsolutePath()));
                        return false;
                    } else if (!privateKeyIsValid && prvkeyf.exists()) {
                        fsa
                                .getGUIManagerPrv()
                                .showErrorMessage(
                                        Resources.get(
                                                "privateKeyIsNotValid",
                                                prvkeyf.getAbsolutePath()));
                        return false;
                    } else if (pubkeyf.exists() && !prvkeyf.exists()) {
                        // Exactly one of the two files exists, and writing a new pair would
                        // replace it. Only an explicit No aborts; any other answer goes ahead and
                        // overwrites.
                        if (fsa
                                .getGUIManagerPrv()
                                .askConfirmation(
                                        Resources.get(
                                                "doYouWantToOverwrite",
                                                pubkeyf.getAbsolutePath()),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.INFORMATION_MESSAGE) == JOptionPane.NO_OPTION)
                            return false;
                    } else if (!pubkeyf.exists() && prvkeyf.exists()) {
                        if (fsa
                                .getGUIManagerPrv()
                                .askConfirmation(
                                        Resources.get(
                                                "doYouWantToOverwrite",
                                                prvkeyf.getAbsolutePath()),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.INFORMATION_MESSAGE) == JOptionPane.NO_OPTION)
                            return false;
                    }
                    // Every path that reaches this line, including the case where neither file
                    // exists, means a new pair will be written.
                    Overwrite = true;
                }
                // Writability is checked only when new keys will be written. The IOException
                // message goes straight into the error text.
                if (Overwrite) {
                    try {
                        IOUtils.checkFileIsWritable(pubkeyf);
                    } catch (IOException io) {
                        fsa
                                .getGUIManagerPrv()
                                .showErrorMessage(
                                        Resources.get(
                                                "publicKeyIsNotWritable",
                                                io.getMessage()));
                        return false;
                    }
                    try {
                        IOUtils.checkFileIsWritable(prvkeyf);
                    } catch (IOException io) {
                        fsa
                                .getGUIManagerPrv()
                                .showErrorMessage(
                                        Resources.get(
                                                "privateKeyIsNotWritable",
                                                io.getMessage()));
                        return false;
                    }
                    // New keys need a new passphrase, and finish goes back to passphrase. If the
                    // seed page can already advance, keys leads straight to passphrase; otherwise
                    // keys goes to seed and passphrase goes back to seed.
                    Wizard wizard = getWizard();
                    wizard.setPrevPageName("finish", "passphrase");
                    ((PassphrasePage) wizard.getWizardPage("passphrase"))
                            .setNewPassphrase(Overwrite);
                    if (wizard.getWizardPage("seed").isNextEnabled()) {
                        wizard.setNextPageName("keys", "passphrase");
                        wizard.setPrevPageName("passphrase", "keys");
                    }
                    else {
                        wizard.setNextPageName("keys", "seed");
                        wizard.setPrevPageName("passphrase", "seed");
                    }
                } else {
                    // Keeping the existing pair always skips the seed page. The passphrase page
                    // then asks for the current passphrase instead of a new one.
                    Wizard wizard = getWizard();
                    wizard.setPrevPageName("finish", "passphrase");
                    ((PassphrasePage) wizard.getWizardPage("passphrase"))
                            .setNewPassphrase(Overwrite);
                    wizard.setNextPageName("keys", "passphrase");
                    wizard.setPrevPageName("passphrase", "keys");
                }
                // PassphrasePage reads fsa.session.prvkeyf to decode the private key with the
                // entered passphrase.
                fsa.getSessionManagerPrv().setProperty(
                        "fsa.session.prvkeyf",
                        panel.getPrivateKeyFile());
                fsa.getSessionManagerPrv().setProperty(
                        "fsa.session.pubkeyf", panel.getPublicKeyFile());
            } else {
                // Read-only mode uses no key files, so both path properties are set to null.
                fsa
                        .getSessionManagerPrv()
                        .setProperty("fsa.session.prvkeyf", null);
                fsa
                        .getSessionManagerPrv()
                        .setProperty("fsa.session.pubkeyf", null);
            }
            return super.next();
        }
        return false;
    }

    /**
     * A null directory, from a bare file name, passes. A missing directory is created with mkdirs
     * once the user confirms. Answering No, or a failed mkdirs that shows an error, returns false.
     */
    private final boolean checkDir(String Dir) {
        if (Dir != null) {
            File dir = new File(Dir);
            if (!dir.exists()) {
                if (fsa.getGUIManagerPrv().askConfirmation(
                        Resources.get("directoryDoesNotExists_CreateIt?",
                                dir.getAbsolutePath())) == JOptionPane.NO_OPTION)
                    return false;
                if (!dir.mkdirs()) {
                    fsa
                            .getGUIManagerPrv()
                            .showErrorMessage(
                                    Resources
                                            .get("cannotCreateDirectory",
                                                    dir.getAbsolutePath()));
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Rejects a path whose last name part is blank, that names an existing directory, or that ends
     * with the platform separator, such as "keys/" on Unix. The raw path string is needed because
     * File removes a trailing separator when it normalizes the path.
     */
    private final boolean checkFile(File file, String path) {
        if (file.getName() == null
                    || file.getName().trim().equals("")
                    || file.isDirectory()
                    || path.endsWith(File.separator)) {
                fsa
                        .getGUIManagerPrv()
                        .showErrorMessage(
                                Resources
                                        .get("isNotAFile",
                                                file.getAbsolutePath()));
            return false;
        }else return true;
    }

    final KeysPanel getKeysPanel() {
        return panel;
    }

    /**
     * Turns Next, Back and Cancel on or off together. It fires a state change so the wizard
     * updates them at once.
     */
    final void enableButtons(boolean buttonsEnabled) {
        this.buttonsEnabled = buttonsEnabled;
        fireStateChanged();
    }

    /**
     * The mode is not stored; it comes from the page flow. Any next-page name other than finish
     * counts as admin mode.
     */
    private boolean isAdminMode() {
        return getNextPageName() != "finish";
    }

    /**
     * Gives the last overwrite-or-keep decision made in next. It stays true until next records a
     * keep choice.
     */
    boolean getOverwrite() {
        return Overwrite;
    }
}
