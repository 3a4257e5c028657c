package com.telteno.fspmc.ui.common.fsii;

import static com.telteno.fspmc.ConsoleWindows.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.telteno.fsa.product.PackageSigner;
import com.telteno.stubs.fsms.ConsoleCore;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Autodiscovery of Windows hosts, push installation and policy-based installation
 * in an administrator session of the console on the management-server stand-in, running the
 * fsiinst.exe stand-in from the home's fsii folder. The console offers autodiscovery and push installation on Windows NT
 * only: the JVM is told it runs there. With no Windows network, no domain is found and a domain's
 * hosts can't be browsed nor reached. The server's storage holds no installation package: push
 * installation asks for one, which is imported; its wizard is run to Start, where the
 * installation program's path is quoted the Windows way and can't be started here: the stand-in is
 * run on the console's request instead.
 */
class PushInstallJobsTest {

    @Test
    void autodiscoverAndPushInstall() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Path home = Files.createTempDirectory("console-home");
        int port = ConsoleCore.startStandIn(Files.createTempDirectory("fsms"));
        Files.createDirectories(home.resolve("fsii"));
        Files.copy(Path.of("src/main/fsii/fsiinst.exe"), home.resolve("fsii/fsiinst.exe"));
        home.resolve("fsii/fsiinst.exe").toFile().setExecutable(true);
        Files.createDirectories(home.resolve("lib"));
        Files.writeString(home.resolve("lib/Administrator.properties"), "fsa.ui.lookandfeel=javax.swing.plaf.metal.MetalLookAndFeel\n");
        // after the JVM's own networking, processes, fonts and look and feel have started: they
        // pick their classes by this name (the Windows look and feel isn't there: Metal is taken)
        new ProcessBuilder("true").start().waitFor();
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        SwingUtilities.invokeAndWait(() -> new JLabel("x").getPreferredSize());
        System.setProperty("os.name", "Windows NT");
        System.setProperty("os.version", "10.0");
        startConsole(home);

        runSetupWizard(port, "passphrase");
        JFrame main = mainWindow();

        // The domains are browsed through fsiinst.exe; none is found
        menuItem(main, "Edit", "Autodiscover Windows Hosts...");
        ImportDialog dialog = (ImportDialog) waitFor(w -> w instanceof ImportDialog);
        Path temp = home.resolve("temp/fsii");
        for (int i = 0; i < 50 && !Files.exists(temp.resolve("fsii_domainlist.txt")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(temp.resolve("fsii_browsedomain.txt")).contains("=BrowseDomains"));
        assertTrue(Files.exists(temp.resolve("fsii_domainlist.txt")));
        assertEquals(0, dialog.domainList.getModel().getSize());
        // a domain's hosts: the browse ends with the reason as the domain's tooltip, no hosts
        Domain domain = new Domain(dialog.domainManager, "WORKGROUP");
        domain.refresh();
        for (int i = 0; i < 100 && domain.getObjectToolTipText() == null; i++) {
            Thread.sleep(100);
        }
        assertTrue(domain.getObjectToolTipText().contains("no Windows network"), domain.getObjectToolTipText());
        assertEquals(0, domain.size(false));
        click(dialog, "Close");
        assertFalse(dialog.isShowing());

        // Push installation needs an installation package first: the stand-in package, signed
        // with the stand-in key, is imported from the question
        menuItem(main, "Edit", "Push Install to Windows Hosts...");
        Window question = waitFor(w -> w instanceof Dialog && labels(w).contains("no installation packages"));
        click(question, "Import...");
        Window packages = waitFor(w -> w instanceof Dialog && "Installation packages".equals(((Dialog) w).getTitle()));
        click(packages, "Import...");
        Path jar = home.resolve("fsma.jar");
        PackageSigner.main(new String[] {"src/main/package", jar.toString(), "src/main/fspk/fs.prv"});
        JFileChooser chooser = findAll(waitFor(w -> !findAll(w, JFileChooser.class).isEmpty()), JFileChooser.class).get(0);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(jar.toFile());
            chooser.approveSelection();
        });
        waitForRows(findAll(packages, JTable.class).get(0));
        click(packages, "Close");
        // the wizard: the hosts are checked (no host can be reached), then its summary
        FSIIWizard wizard = (FSIIWizard) waitFor(w -> w instanceof FSIIWizard);
        assertEquals("Push Installation - Hosts", wizard.getTitle());
        setText(wizard, JTextField.class, "PC1");
        click(wizard, "Check");
        JTable hosts = findAll(wizard, JTable.class).get(0);
        waitForRows(hosts);
        assertEquals("Unknown (Cannot connect to the host.)", hosts.getValueAt(0, 1));
        for (int i = 0; i < 5; i++) {
            click(wizard, "Next >");
        }
        assertEquals("Push Installation - Summary", wizard.getTitle());
        assertTrue(labels(wizard).contains("Installation package: Management Agent 9.00 "), labels(wizard));
        // Start: the console can't run the program by its quoted path, then waits for the report,
        // which the stand-in writes from the console's request; the host's row tells its error
        click(wizard, "Start");
        click(waitFor(w -> labels(w).contains("Cannot start the push installation program")), "OK");
        // The copied fsiinst.exe is run through bash here, so it is a shell script and not a
        // Windows program; it reads the request file from the console's temp folder, as the
        // console cannot start it itself.
        new ProcessBuilder("bash", home.resolve("fsii/fsiinst.exe").toString(), temp.resolve("fsii_install.txt").toString())
                .start().waitFor();
        ImportHostProgressDialog progress = (ImportHostProgressDialog) waitFor(w -> w instanceof ImportHostProgressDialog);
        JTable rows = findAll(progress, JTable.class).get(0);
        waitForRows(rows);
        assertEquals("Cannot connect to the host.\nCannot connect to the host.", rows.getValueAt(0, 2));
        click(progress, "Finish");

        // The installation view holds the policy-based installation editor on the root
        // domain; its products come from installation packages: the imported one's, none chosen
        menuItem(main, "View", "Anti-virus mode");
        click(main, "Installation");
        JTable products = findAll(main, JTable.class).get(0);
        assertEquals("Product", products.getColumnName(0));
        assertEquals("Management Agent", products.getValueAt(0, 0));
        for (AbstractButton button : findAll(main, AbstractButton.class)) {
            if (button.getText().equals("Refresh") || button.getText().equals("Start")) {
                assertEquals(button.getText().equals("Refresh"), button.isEnabled());
            }
        }
    }

    /** Waits up to ten seconds for the table to show a row. */
    private static void waitForRows(JTable table) throws InterruptedException {
        for (int i = 0; i < 100 && table.getRowCount() == 0; i++) {
            Thread.sleep(100);
        }
    }
}
