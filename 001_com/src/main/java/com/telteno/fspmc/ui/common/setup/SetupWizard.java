/*
 * Frame that runs the first-time setup wizard and blocks its caller until the wizard thread ends.
 * The constructor builds the pages and opens setup.commdir once, and start() registers the pages
 * under the names that ServerWizardPage relies on ("server", "keys", "finish"). askSessionParams
 * turns the finished wizard's mode and passphrase into SessionParams. finish() copies a browser
 * path from setup.commdir and saves the properties. In admin mode, when the keys page asks for an
 * overwrite, it first generates keys on a background thread. Both end paths delete setup.commdir.
 */
package com.telteno.fspmc.ui.common.setup;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FancyWizardFrame;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.SessionMode;
import com.telteno.fsa.SessionParams;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fspmc.FspmcApi;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public final class SetupWizard extends FancyWizardFrame {

    private static final String SETUP_SETTINGS_FILE_NAME = "setup.commdir";
    private static final String BROWSER_SECTION = "Default Browser";
    private static final String BROWSER_ENTRY = "Browser";

    private final FspmcApi fspmc;

    private final KeysWizardPage keysPage;
    private final ServerWizardPage serverPage;
    private final ModeWizardPage modePage;
    private final PassphrasePage passphrasePage;
    private final RandomSeedWizardPage seedPage;
    private FinishWizardPage finishPage;
    private final HelpText welcomeMultiLineLabel;
    /**
     * Set only after a successful generation, so that a later finish() ends the wizard instead of
     * generating keys again.
     */
    private boolean generateKeys = false;
    /**
     * Remains null when setup.commdir could not be opened, and every lookup then returns null.
     */
    private IniFile setupCommdirINIFile = null;

    public SetupWizard(FspmcApi fspmc) {
        super(ResourceUtils.getResourceString("SetupWizardTitle"), false);

        this.fspmc = fspmc;
        setProductLogo(ResourceUtils.getResourceIcon("pm.png"));

        String pt1 = ResourceUtils.getResourceString("label1");
        welcomeMultiLineLabel = new HelpText(pt1);

        serverPage = new ServerWizardPage(fspmc, ResourceUtils.getResourceString("ServerWizardPageTitle"));
        keysPage = new KeysWizardPage(fspmc, ResourceUtils.getResourceString("KeysWizardPageTitle"));
        modePage = new ModeWizardPage(fspmc, ResourceUtils.getResourceString("ModeWizardPageTitle"));
        passphrasePage = new PassphrasePage(fspmc, ResourceUtils.getResourceString("PassphrasePageTitle"));
        seedPage = new RandomSeedWizardPage(ResourceUtils.getResourceString("RandomSeedWizardPageTitle"), true);
        
        loadSetupCommdir();
    }

    public void start() {
        WizardPage welcomePage = new WizardPage(new FGridBagLayout(), "welcomePage", ResourceUtils.getResourceString("WizardPageTitle"));
        welcomePage.add(welcomeMultiLineLabel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

        addPage(welcomePage, "start");
        addPage(modePage, "mode");
        addPage(serverPage, "server");
        addPage(keysPage, "keys");
        addPage(seedPage, "seed");
        addPage(passphrasePage, "passphrase");
        // The finish page is created only here, so generateKeys depends on start() having run
        // first.
        finishPage = new FinishWizardPage(ResourceUtils.getResourceString("clickFinishToCompleteSetupOrCancelToAbort"));
        addPage(finishPage, "finish");
        
        super.start();

        // Locate in the center
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension wizardSize = getSize();
        setLocation((screenSize.width - wizardSize.width) / 2, (screenSize.height - wizardSize.height) / 2);

        setVisible(true);
        toFront();
        fspmc.getFspmcGUIManager().setMainWindow(this);

        try {
            // Blocks the caller until the wizard thread ends. An interrupt simply returns early.
            getThread().join();
        }
        catch (InterruptedException _ex) { }
    }

    public SessionParams askSessionParams() {
        // This call blocks until the wizard closes. The passphrase is zeroed in the finally block,
        // even when createSessionParams throws, and null is returned when the wizard did not
        // finish.
        start();
        if (isFinished()) {
            char passphrase[] = passphrasePage.getPassphrase();
            try {
                return SessionParams.createSessionParams(new ServerLocation(fspmc.getSessionManagerPrv(), 1), getSessionMode(), passphrase);
            }
            finally {
                Arrays.fill(passphrase, (char)0);
            }
        }
        else {
            return null;
        }
    }

    /**
     * Calls this class's finish(), which may still start key generation, whereas
     * endWithoutGenerating goes straight to the superclass finish. Both delete setup.commdir
     * first.
     */
    void end() {
        deleteSetupCommdirINIFile();
        finish();
    }

    void endWithoutGenerating() {
        deleteSetupCommdirINIFile();
        super.finish();
    }
    
    private void generateKeys() {
        // The finish page is locked and the progress label shown before the worker starts, so the
        // user can't navigate while keys are being written.
        finishPage.setDisableAll(true);
        finishPage.fireStateChanged();
        finishPage.getCreateLabel().setVisible(true);
        UiUtils.revalidateAndRepaint(finishPage);
        final Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Thread thread = new Thread("Key-pair generation thread") {
            public void run() {
                SessionManagerPrv sessionManager = fspmc.getSessionManagerPrv();
                char passphrase[] = getPassphrase();
                try {
                    sessionManager.generateKeys(getSeed(), passphrase, sessionManager.getProperty("fsa.session.pubkeyf"), sessionManager.getProperty("fsa.session.prvkeyf"));
                    // After success the flag is set and the wizard ends, then the finish page is
                    // re-enabled with Back disabled and the label hidden.
                    generateKeys = true;
                    endWithoutGenerating();
                    finishPage.setDisableAll(false);
                    finishPage.setBackEnabled(false);
                    finishPage.fireStateChanged();
                    finishPage.getCreateLabel().setVisible(false);
                    pack();
                }
                catch (IOException e) {
                    // On an IOException the flag stays false, so the next finish() attempts
                    // generation again. On both the success and the IOException paths the
                    // passphrase is zeroed and the old cursor is restored.
                    fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotSaveKeys", new Object[] { e }));
                }
                Arrays.fill(passphrase, (char)0);
                setCursor(oldCursor);
            }
        };
        thread.start();
    }

    public void finish() {
        // The browser path is copied only when the "Default Browser" section has a "Browser"
        // entry. Properties are saved before any key generation starts.
        String value = getSetupCommdirValue(BROWSER_SECTION, BROWSER_ENTRY);
        if (value != null) {
            fspmc.getSessionManagerPrv().setProperty("fsa.ui.browserPath", value);
        }
        fspmc.getSessionManagerPrv().saveProperties();

        if (getSessionMode() == SessionMode.ADMIN) {
            // Keys are generated only in admin mode, when the keys page requests an overwrite and
            // no generation has succeeded yet. Every other case ends directly.
            if (needGenegateKey()) {
                if (!generateKeys) {
                    generateKeys();
                }
                else {
                    endWithoutGenerating();
                }
            } else {
                endWithoutGenerating();
            }
        }
        else {
            endWithoutGenerating();
        }
    }
    
    private void deleteSetupCommdirINIFile() {    
      String fsaHome = fspmc.getSessionManagerPrv().getFSAHome();
      String setupCommdirFileName = fsaHome + SETUP_SETTINGS_FILE_NAME;
      File setupCommdirFile = new File(setupCommdirFileName);
      // The result of delete is ignored, so a missing file is not an error.
      setupCommdirFile.delete();
    }

    public void dispose() {
        // Only hides the frame. realDispose is the call that actually releases it.
        setVisible(false);
    }

    public void realDispose() {
        super.dispose();
    }

    private boolean needGenegateKey() {
        return keysPage.getOverwrite();
    }

    private byte[] getSeed() {
        byte seed[] = new byte[320];
        // Copies the first 300 bytes of seedPage.seed into a 320-byte array, so the remaining 20
        // bytes stay zero. The seed page must hold at least 300 bytes.
        System.arraycopy(seedPage.seed, 0, seed, 0, 300);
        return seed;
    }

    private char[] getPassphrase() {
        return passphrasePage.getPassphrase();
    }

    private SessionMode getSessionMode() {
        return modePage.getSessionMode();
    }

    private void loadSetupCommdir() {
        String fsaHome = fspmc.getSessionManagerPrv().getFSAHome();
        String setupCommdirINIFileName = fsaHome + SETUP_SETTINGS_FILE_NAME;
        try {
            // An IOException leaves the field null, so the browser lookup in finish() finds
            // nothing.
            setupCommdirINIFile = new IniFile(setupCommdirINIFileName);
        }
        catch (IOException e) {
        }
    }
    
    // Returns null if the value is not defined or the setup.commdir file can't be read.
    String getSetupCommdirValue(String sectionName, String sectionEntry) {
        if (setupCommdirINIFile != null) {
            try {
                // A NullPointerException raised by the lookup is treated the same as an undefined
                // entry.
                return setupCommdirINIFile.getUTF8String(sectionName, sectionEntry);
            }
            catch (NullPointerException e) {
                return null;
            }
            catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
