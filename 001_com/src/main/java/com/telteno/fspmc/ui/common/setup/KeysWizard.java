/*
 * Runs a three-page dialog of seed, passphrase and finish pages that generates a key pair into the
 * two paths given to the constructor. The pages are added only in start(). The first Finish starts
 * generation on a background thread; on success that thread sets keysGenerated and calls finish()
 * again, which then closes the dialog through the base class. While generation runs, the finish
 * page's buttons are disabled and a label and a wait cursor are shown. The finally block restores
 * both and zeroes the passphrase.
 */
package com.telteno.fspmc.ui.common.setup;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.Cursor;
import java.awt.Dialog;
import java.io.IOException;
import java.util.Arrays;

public final class KeysWizard extends WizardDialog {

    private final PassphrasePage passphrasePage;

    private final RandomSeedWizardPage seedPage;
    private final SessionManagerPrv sessionManager;
    private final GUIManagerInt guiManager;
    /**
     * Key file paths from the constructor, passed unchanged to generateKeys.
     */
    private String pubKey = null;
    private String prvKey = null;

    // Last page
    private FinishWizardPage finishPage;
    /**
     * Controls finish(): while it is false, finish() starts generation instead of closing the
     * dialog.
     */
    private boolean keysGenerated = false;

    public KeysWizard(FsaPrivateApi fsa, Dialog parent, String pubKey, String prvKey) {
        super(parent, ResourceUtils.getResourceString("KeysWizardTitle"));
        this.pubKey = pubKey;
        this.prvKey = prvKey;
        sessionManager = fsa.getSessionManagerPrv();
        guiManager = fsa.getGUIManagerPrv();

        // Both page titles come from SetupWizard's resource bundle, not from this class's bundle.
        seedPage = new RandomSeedWizardPage(ResourceUtils.getResourceString(SetupWizard.class, "RandomSeedWizardPageTitle"), false); //NON-NLS-1$

        passphrasePage = new PassphrasePage(fsa, ResourceUtils.getResourceString(SetupWizard.class, "PassphrasePageTitle")); // NON-NLS-1$
    }



    public void start() {

        // Simple mode seed page
        addPage(seedPage, "seed"); //NON-NLS-1$

        // Password page
        addPage(passphrasePage, "passphrase"); //NON-NLS-1$

        // Finish page
        finishPage = new FinishWizardPage(ResourceUtils.getResourceString("clickFinishToCompleteSetupOrCancelToAbort"));  //NON-NLS-1$
        // finishPage is created here rather than in the constructor, so start() must run before
        // finish() or generateKeys is called.
        addPage(finishPage, "finish"); //NON-NLS-1$

        // Pack and start
        pack();

        super.start();
    }

    private void generateKeys() {

        // Reset first, so only a run that succeeds sets it to true.
        keysGenerated = false;
        // Show create key label and disable all buttons
        finishPage.setDisableAll(true);
        finishPage.fireStateChanged();

        finishPage.getCreateLabel().setVisible(true);

        // Packs again because the newly shown label may need room.
        pack();

        // Set wait cursor
        final Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Generate keys
        new Thread("Key-pair generation thread") //NON-NLS-1$
        {

            public void run() {

                // Read before the try block, so the finally block can zero the same array in every
                // outcome.
                final char[] passphrase = getPassphrase();

                try {
                    // Generate the keys
                    sessionManager.generateKeys(getSeed(), passphrase, pubKey, prvKey);
                    keysGenerated = true;
                    // Calls finish() from the worker thread; because keysGenerated is now true,
                    // the call reaches super.finish and closes the dialog.
                    finish();
                } catch (IOException ex) {
                    // Show error message
                    KeysWizard.this.guiManager.showErrorMessage(
                            ResourceUtils.getResourceString("cannotSaveKeys",
                            new Object[]{ex}));
                    // keysGenerated stays false, so the dialog stays open and the next Finish
                    // tries generation again.
                    return;
                } finally {
                    // Clear passphrase
                    Arrays.fill(passphrase, (char) 0);

                    // Set enabled
                    finishPage.setDisableAll(false);
                    finishPage.fireStateChanged();

                    finishPage.getCreateLabel().setVisible(false);
                    // Set old cursor back
                    setCursor(oldCursor);
                }
            }
        }.start();
    }

    public void finish() {

        if (!keysGenerated) {
            generateKeys();
        } else {
            super.finish();
        }
    }

    private byte[] getSeed() {

        // The seed page supplies 300 bytes; the rest of the buffer stays zero
        byte[] seed = new byte[320];
        // The seed page's array must hold at least 300 bytes, otherwise arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(seedPage.seed, 0, seed, 0, 300);

        return seed;
    }

    private char[] getPassphrase() {
        // The worker zeroes whatever array this returns once generation ends.
        return passphrasePage.getPassphrase();
    }

}
