package com.telteno.fspmc;

import static com.telteno.fspmc.ConsoleWindows.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.telteno.stubs.fsms.FsmsStandIn;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The console in a session on the management-server stand-in, its home holding the MIBs and the
 * GUI modes: the first run ends in the main window, whose Tools menu changes
 * the admin passphrase (C5), and whose File menu asks whether to save changed settings before
 * quitting (C9; the test answers Cancel, since quitting ends the JVM). Needs a display (Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConsoleSessionTest {

    private static Path home;
    private static int port;
    private static String workingDirectory;
    private static Window passphraseDialog;

    @BeforeAll
    static void startConsole() throws IOException {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        home = Files.createTempDirectory("console-home");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FsmsStandIn.main(new String[] {"--port", Integer.toString(port), "--data",
                Files.createTempDirectory("fsms").toString()});
        workingDirectory = System.getProperty("user.dir");
        ConsoleWindows.startConsole(home);
    }

    @AfterAll
    static void restoreWorkingDirectory() {
        if (workingDirectory != null) {
            System.setProperty("user.dir", workingDirectory);
        }
    }

    @Test
    @Order(1)
    void firstRunEndsInTheMainWindow() throws Exception {
        runSetupWizard(port, "old passphrase");
        Frame main = mainWindow();
        assertTrue(main.getTitle().endsWith(" - Advanced mode"), main.getTitle());
    }

    @Test
    @Order(2)
    void toolsMenuChangesThePassphrase() throws Exception {
        JFrame main = (JFrame) waitFor(w -> w.getClass().getSimpleName().equals("FspmcMainFrame"));
        byte[] oldKey = Files.readAllBytes(home.resolve("lib/admin.prv"));
        menuItem(main, "Tools", "Change Passphrase...");
        Window dialog = waitFor(w -> w.getClass().getSimpleName().equals("ChangePassphraseDialog"));
        passphraseDialog = dialog;
        List<JPasswordField> fields = findAll(dialog, JPasswordField.class);
        assertEquals(3, fields.size());
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("old passphrase");
            fields.get(1).setText("new passphrase");
            fields.get(2).setText("new passphrase");
        });
        click(dialog, "OK");
        Window message = waitFor(w -> w instanceof Dialog && w.getClass().getName().startsWith("com.telteno.common"));
        assertTrue(labels(message).contains("The passphrase was changed."), labels(message));
        click(message, "OK");
        assertFalse(Arrays.equals(oldKey, Files.readAllBytes(home.resolve("lib/admin.prv"))));
    }

    @Test
    @Order(3)
    void exitAsksToSaveChangedSettings() throws Exception {
        JFrame main = (JFrame) waitFor(w -> w.getClass().getSimpleName().equals("FspmcMainFrame"));
        menuItem(main, "View", "Anti-virus mode");
        click(main, "Settings");
        JTextField serverAddress = findAll(main, JTextField.class).get(0); // the page's only setting
        SwingUtilities.invokeAndWait(() -> serverAddress.setText("http://127.0.0.1:" + port + "/"));

        menuItem(main, "File", "Exit");
        Window question = waitFor(w -> w instanceof Dialog && w.getClass().getName().startsWith("com.telteno.common"));
        assertTrue(labels(question).contains("unsaved changes"), labels(question));
        click(question, "Cancel");
        assertTrue(main.isShowing());
    }
}
