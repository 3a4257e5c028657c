package com.telteno.fsavns;

import static com.telteno.fspmc.ConsoleWindows.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.telteno.stubs.fsms.FsmsStandIn;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The firewall's editors, opened in the running console at the nodes of the firewall MIBs built
 * from src/main/mib, which name them; the console loads them through its extension manager.
 * Needs a display (Xvfb).
 */
class FirewallEditorsJobsTest {

    private static JFrame main;

    @BeforeAll
    static void startInAdvancedMode() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FsmsStandIn.main(new String[] {"--port", Integer.toString(port), "--data",
                Files.createTempDirectory("fsms").toString()});
        startConsole(Files.createTempDirectory("console-home"));
        runSetupWizard(port, "passphrase");
        main = mainWindow();
    }

    /** E7: a service added through the service wizard, which refuses a port out of range. */
    @Test
    void servicesEditorAddsAService() throws Exception {
        select(main, "Internet Shield", "Settings", "Services");
        JTable services = findAll(main, JTable.class).get(findAll(main, JTable.class).size() - 1);
        assertEquals("Service name", services.getColumnName(0));
        click(main, "Add...");
        Window wizard = waitFor(w -> w instanceof Dialog && "Network Service".equals(((Dialog) w).getTitle()));
        SwingUtilities.invokeAndWait(() -> findAll(wizard, JTextField.class).get(0).setText("web"));
        click(wizard, "Next >"); // name
        click(wizard, "Next >"); // protocol: TCP
        setText(wizard, JTextField.class, "70000");
        click(wizard, "Next >");
        Window refused = waitFor(w -> w instanceof Dialog && labels(w).contains("from 0 to 65535"));
        click(refused, "OK");
        setText(wizard, JTextField.class, ">=1024");
        click(wizard, "Next >"); // initiator ports
        setText(wizard, JTextField.class, "80,443");
        click(wizard, "Next >"); // responder ports
        click(wizard, "Next >"); // class
        click(wizard, "Next >"); // extra filtering
        click(wizard, "Finish");

        assertEquals(1, services.getRowCount());
        assertEquals("web", String.valueOf(services.getValueAt(0, 0)));
        assertEquals(">=1024", String.valueOf(services.getValueAt(0, 2)));
        assertEquals("80,443", String.valueOf(services.getValueAt(0, 3)));
    }
}
