package com.telteno.fspmc;

import static com.telteno.fspmc.ConsoleWindows.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.telteno.stubs.fsms.ConsoleCore;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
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
 * the admin passphrase; autoregistered hosts are imported by hand and by a rule,
 * and deleting one asks about a host;
 * the installation packages dialog offers a package file; the preferences leave a product out
 * of the policy file on a Yes and open their alert settings after an OK; the advanced mode
 * shows the editors of the settings tables; the About window shows the version; the
 * anti-virus summary's alerts link sorts the alerts by severity; the File menu asks whether
 * to save changed settings before quitting (the test answers Cancel, since quitting ends the
 * JVM). Needs a display (Xvfb).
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
        port = ConsoleCore.startStandIn(Files.createTempDirectory("fsms"));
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
    void autoregisteredHostsAreImportedByHandAndByARule() throws Exception {
        upload("alpha");
        JFrame main = (JFrame) waitFor(w -> w.getClass().getSimpleName().equals("FspmcMainFrame"));
        click(main, "Import New Hosts...");
        Window dialog = waitFor(w -> w.getClass().getSimpleName().equals("AutoregDialog"));
        waitFor(w -> findAll(dialog, JTable.class).size() == 1 && findAll(dialog, JTable.class).get(0).getRowCount() == 1);
        JTable requests = findAll(dialog, JTable.class).get(0);
        click(dialog, "Select all");
        click(dialog, "Import");
        Window message = waitFor(w -> labels(w).contains("Hosts imported"));
        assertTrue(labels(message).contains("Hosts imported: 1."), labels(message));
        click(message, "OK");

        upload("beta");
        click(dialog, "Refresh");
        waitFor(w -> requests.getRowCount() == 1);
        click(dialog, "Import rules");
        click(dialog, "Add...");
        Window chooser = waitFor(w -> w.getClass().getSimpleName().equals("SelectDomainDialog"));
        assertTrue(chooser.getWidth() >= 300 && chooser.getHeight() >= 400, chooser.getSize().toString());
        click(chooser, "OK");
        click(dialog, "Import");
        message = waitFor(w -> labels(w).contains("Hosts imported"));
        assertTrue(labels(message).contains("Hosts imported: 1."), labels(message));
        click(message, "OK");
        click(dialog, "Close");

        // With one host selected, the delete question is about that host.
        JTree domains = findAll(main, JTree.class).stream().filter(JTree::isRootVisible).findFirst().get();
        SwingUtilities.invokeAndWait(() -> {
            domains.expandRow(0);
            domains.setSelectionRow(1);
            domains.requestFocus(); // Delete acts on the domain tree that has the focus
        });
        Thread.sleep(1000);
        menuItem(main, "Edit", "Delete");
        Window question = waitFor(w -> labels(w).contains("delete the selected"));
        assertTrue(labels(question).contains("Do you want to delete the selected host?"), labels(question));
        click(question, "No");
    }

    @Test
    @Order(4)
    void installationPackagesDialogOffersAPackageFile() throws Exception {
        JFrame main = (JFrame) waitFor(w -> w.getClass().getSimpleName().equals("FspmcMainFrame"));
        click(main, "Installation Packages...");
        Window dialog = waitFor(w -> w.getClass().getSimpleName().equals("InstallationPackagesDialog"));
        click(dialog, "Refresh");
        click(dialog, "Import...");
        Window chooser = waitFor(w -> !findAll(w, JFileChooser.class).isEmpty());
        assertEquals("Import installation package", ((Dialog) chooser).getTitle());
        click(chooser, "Cancel");
        assertTrue(findAll(dialog, AbstractButton.class).stream().anyMatch(b -> b.getText().equals("Delete")));
        click(dialog, "Close");
    }

    @Test
    @Order(5)
    void preferencesOpenTheAlertSettingsAfterAnOk() throws Exception {
        JFrame main = (JFrame) waitFor(w -> w.getClass().getSimpleName().equals("FspmcMainFrame"));
        for (int i = 0; i < 2; i++) {
            menuItem(main, "Tools", "Preferences...");
            Window dialog = waitFor(w -> w.getClass().getSimpleName().equals("PreferencesDialog"));
            click(dialog, "Communication");
            if (i == 0) {
                leaveInternetShieldOut(dialog);
                click(dialog, "OK");
                assertTrue(Files.readString(home.resolve("lib/Administrator.properties"))
                        .contains("fsa.policy.excludedMIBs=2213.25"));
            } else {
                click(dialog, "Alerts and scan reports...");
                Window alerts = waitFor(w -> w.getClass().getSimpleName().equals("HostMessagesPreferencesDialog"));
                click(alerts, "Cancel");
                click(dialog, "Cancel");
            }
        }
    }

    /** Unticks Internet Shield on the policy file page as a mouse click does, focus first, and answers Yes. */
    private static void leaveInternetShieldOut(Window dialog) throws Exception {
        click(dialog, "Policy file");
        AbstractButton shield = findAll(dialog, AbstractButton.class).stream()
                .filter(box -> "Internet Shield".equals(box.getText())).findFirst().get();
        SwingUtilities.invokeAndWait(shield::requestFocusInWindow);
        click(dialog, "Internet Shield");
        Window question = waitFor(w -> labels(w).contains("Leave Internet Shield out of the policy file?"));
        click(question, "Yes");
        assertFalse(shield.isSelected());
    }

    /** An autoregistration request of a host with the name, as the host uploads it. */
    private static void upload(String host) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/fsms/fsmsh.dll?FSMSCommand=UploadPackage&Type=13&Identity0=" + host).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("[identity]\r\nwins_name=" + host + "\r\nuid=uid-" + host
                    + "\r\n[platform]\r\nos_name=1\r\nos_version=6.1\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** A settings table's editor fills the space above the help pane. */
    @Test
    @Order(6)
    void tableLeafShowsItsEditor() throws Exception {
        JTable table = tableEditor("Management Agent", "Settings", "Communication", "Backup servers");
        assertEquals("Address", table.getColumnName(1));
        assertTrue(table.getParent().getHeight() > 100, "table height " + table.getParent().getHeight());
    }

    /** Alert forwarding starts with one row for each severity, forwarding errors to the console. */
    @Test
    @Order(7)
    void alertForwardingHasARowForEachSeverity() throws Exception {
        JTable table = tableEditor("Management Agent", "Settings", "Alerts", "Alert forwarding");
        assertEquals("Management console", table.getColumnName(1));
        assertEquals(5, table.getRowCount());
        assertEquals(null, table.getValueAt(0, 1)); // informational
        assertEquals("", table.getValueAt(2, 1)); // error: forwarded, without parameters
    }

    /** The table editor of the settings table selected in the advanced mode's policy tree. */
    private static JTable tableEditor(String... path) throws Exception {
        JFrame main = mainWindow();
        select(main, path);
        return findAll(main, JTable.class).get(0);
    }

    /** The About window is large enough to show the version. */
    @Test
    @Order(8)
    void aboutWindowShowsTheVersion() throws Exception {
        JFrame main = (JFrame) waitFor(w -> w.getClass().getSimpleName().equals("FspmcMainFrame"));
        menuItem(main, "Help", "About");
        Window about = waitFor(w -> w.getClass().getSimpleName().equals("AboutWindow"));
        JLabel version = findAll(about, JLabel.class).stream()
                .filter(label -> label.getText() != null && label.getText().startsWith("Version ")).findFirst().get();
        Point corner = SwingUtilities.convertPoint(version, version.getWidth(), version.getHeight(), about);
        assertTrue(corner.x <= about.getWidth() && corner.y <= about.getHeight(), corner + " outside " + about.getSize());
        SwingUtilities.invokeAndWait(about::dispose);
    }

    /** The summary's alerts link opens the Alerts tab sorted by severity, the highest first. */
    @Test
    @Order(9)
    void summaryLinkSortsTheAlertsBySeverity() throws Exception {
        JFrame main = mainWindow();
        menuItem(main, "File", "Distribute Policies");
        click(waitFor(w -> labels(w).contains("The policies were distributed.")), "OK");
        for (int severity : new int[] {2, 5, 3}) {
            // the newest alert is the lowest
            assertEquals(0, ConsoleCore.upload(port, 6, "uid-alpha", "a" + severity, "[properties0]\r\n"
                    + "ProdOID=1.3.6.1.4.1.2213.11\r\nTrapNumber=1\r\nSeverity=" + severity
                    + "\r\nTime=170000000" + (5 - severity) + "\r\nTrapCount=1\r\n"));
        }
        menuItem(main, "View", "Anti-virus mode");
        click(main, "Alerts");
        click(main, "Summary");
        click(main, "View alerts by severity");
        JTable alerts = findAll(main, JTable.class).get(0);
        List<String> severities = new ArrayList<>();
        for (int row = 0; row < alerts.getRowCount(); row++) {
            severities.add(String.valueOf(alerts.getValueAt(row, alerts.convertColumnIndexToView(1))));
        }
        assertEquals(List.of("Security alert", "Error", "Warning"), severities);
    }

    @Test
    @Order(10)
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
