package com.telteno.fspmc;

import static com.telteno.fspmc.ConsoleWindows.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.telteno.stubs.fsms.FsmsStandIn;
import com.telteno.stubs.mib.MibBuilder;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The console in a session on the management-server stand-in, its home holding the management
 * agent's MIB and the GUI modes: the first run ends in the main window, whose Tools menu changes
 * the admin passphrase (C5), whose advanced mode shows the editors of the settings tables (S3, S9),
 * whose About window shows the version (R5), and whose File menu asks whether to save changed
 * settings before quitting (C9; the test answers Cancel, since quitting ends the JVM). Needs a
 * display (Xvfb).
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
        File mibDir = home.resolve("mib").toFile();
        // The console makes its MIB image folder relative to the process's folder, not the home.
        new File(mibDir, "images").mkdirs();
        Files.createDirectories(home.resolve("lib")); // the admin key pair goes here, as the start script makes it
        MibBuilder.build(new File("src/main/mib/2213.11.txt"), mibDir);
        for (String mode : new String[] {"advanced", "av"}) {
            zip(Path.of("../001_com/src/main/modes", mode), home.resolve("modes/" + mode + ".zip"));
        }
        workingDirectory = System.getProperty("user.dir");
        System.setProperty("user.dir", home.toString());
        Thread console = new Thread(() -> Fspmc.main(new String[0]), "console");
        console.setDaemon(true);
        console.start();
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
        Window wizard = waitFor(w -> w.getClass().getSimpleName().equals("SetupWizard"));
        click(wizard, "Next >");
        click(wizard, "Administrator");
        click(wizard, "Next >");
        setText(wizard, JTextField.class, "http://127.0.0.1:" + port + "/");
        click(wizard, "Next >");
        click(wizard, "Next >");
        List<JRootPane> rootPanes = findAll(wizard, JRootPane.class);
        Component seedArea = rootPanes.get(rootPanes.size() - 1).getGlassPane();
        for (int i = 0; i < 400; i++) {
            final int x = i % 300;
            final int y = (i * 7) % 200;
            SwingUtilities.invokeAndWait(() -> seedArea.dispatchEvent(new MouseEvent(seedArea,
                    MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false)));
        }
        setText(wizard, JPasswordField.class, "old passphrase");
        click(wizard, "Next >");
        click(wizard, "Finish");

        Frame main = (Frame) waitFor(w -> w.getClass().getSimpleName().equals("FspmcMainFrame"));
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

    /** S3: a settings table's editor fills the space above the help pane. */
    @Test
    @Order(3)
    void tableLeafShowsItsEditor() throws Exception {
        JTable table = tableEditor("Backup servers");
        assertEquals("Address", table.getColumnName(1));
        assertTrue(table.getParent().getHeight() > 100, "table height " + table.getParent().getHeight());
    }

    /** S9: alert forwarding starts with one row for each severity, forwarding errors to the console. */
    @Test
    @Order(4)
    void alertForwardingHasARowForEachSeverity() throws Exception {
        JTable table = tableEditor("Alert forwarding");
        assertEquals("Management console", table.getColumnName(1));
        assertEquals(5, table.getRowCount());
        assertEquals(null, table.getValueAt(0, 1)); // informational
        assertEquals("", table.getValueAt(2, 1)); // error: forwarded, without parameters
    }

    /** The table editor of the settings table selected in the advanced mode's policy tree. */
    private static JTable tableEditor(String node) throws Exception {
        JFrame main = (JFrame) waitFor(w -> w.getClass().getSimpleName().equals("FspmcMainFrame"));
        selectTreeNode(main, node);
        return findAll(main, JTable.class).get(0);
    }

    /** R5: the About window is large enough to show the version. */
    @Test
    @Order(5)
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

    @Test
    @Order(6)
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
