package com.telteno.fsavns;

import static com.telteno.fspmc.ConsoleWindows.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.telteno.stubs.fsms.ConsoleCore;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The firewall's editors, opened in the running console at the nodes of the firewall MIBs built
 * from src/main/mib, which name them; the console loads them through its extension manager.
 * Needs a display (Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FirewallEditorsJobsTest {

    private static JFrame main;
    private static int port;

    @BeforeAll
    static void startInAdvancedMode() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        port = ConsoleCore.startStandIn(Files.createTempDirectory("fsms"));
        startConsole(Files.createTempDirectory("console-home"));
        runSetupWizard(port, "passphrase");
        main = mainWindow();
    }

    /** A service added through the service wizard, which refuses a port out of range. */
    @Test
    @Order(1)
    void servicesEditorAddsAService() throws Exception {
        select(main, "Internet Shield", "Settings", "Services");
        JTable services = findAll(main, JTable.class).get(findAll(main, JTable.class).size() - 1);
        assertEquals("Service name", services.getColumnName(0));
        click(main, "Add...");
        Window wizard = waitFor(w -> w instanceof Dialog && ((Dialog) w).getTitle().startsWith("Network Service - "));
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

    /** A rule of a security level added through the rule wizard, which refuses no remote host. */
    @Test
    @Order(3)
    void rulesEditorAddsRules() throws Exception {
        select(main, "Internet Shield", "Settings", "Firewall rules");
        JTable rules = findAll(main, JTable.class).get(findAll(main, JTable.class).size() - 1);
        click(main, "Add after...");
        Window wizard = waitFor(w -> w instanceof Dialog && ((Dialog) w).getTitle().startsWith("Firewall Rule - "));
        click(wizard, "Next >"); // allow
        click(wizard, "Specified hosts");
        click(wizard, "Next >"); // no host typed
        Window refused = waitFor(w -> w instanceof Dialog && labels(w).contains("at least one remote host"));
        click(refused, "OK");
        setText(wizard, JTextField.class, "10.0.0.1");
        click(wizard, "Next >"); // remote hosts
        click(wizard, "Next >"); // services: all, which no service of the table is
        click(waitFor(w -> w instanceof Dialog && labels(w).contains("services that no longer exist")), "Yes");
        click(wizard, "Next >"); // advanced options
        click(wizard, "Finish");
        assertEquals(2, rules.getRowCount()); // the subdomains' rules, then the new rule
        assertEquals("10.0.0.1", String.valueOf(rules.getModel().getValueAt(1, 4)));
    }

    /**
     * Rules made for the programs a host reported (package type 54, uploaded as the host
     * does once a distribution has made it known), with a message, which may not be left empty.
     */
    @Test
    @Order(4)
    void applicationControlMakesRulesForReportedPrograms() throws Exception {
        menuItem(main, "Edit", "New Host...");
        Window host = waitFor(w -> w instanceof Dialog && "Host properties".equals(((Dialog) w).getTitle()));
        SwingUtilities.invokeAndWait(() -> findAll(host, JTextField.class).get(0).setText("HOSTA"));
        click(host, "OK");
        menuItem(main, "File", "Distribute Policies");
        click(waitFor(w -> w instanceof Dialog && labels(w).contains("The policies were distributed.")), "OK");
        HttpURLConnection upload = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/fsms/fsmsh.dll?FSMSCommand=UploadPackage&Type=54&Identity0=hosta").openConnection();
        upload.setDoOutput(true);
        try (OutputStream out = upload.getOutputStream()) {
            out.write(("[Header]\r\nFormat=1\r\n[3f786850e387550fdab836ed7e6dc881de23001b]\r\nName=browser.exe\r\n"
                    + "Version=2.1\r\nPublisher=Web Co\r\n[5ba93c9db0cff93f52b521d7420e43f6eda2784f]\r\nName=mail.exe\r\n"
                    + "Version=7.0\r\nPublisher=Mail Co\r\n").getBytes(StandardCharsets.US_ASCII));
        }
        assertEquals("0", upload.getHeaderField("X-fsmsa-code"));

        SwingUtilities.invokeAndWait(() -> findAll(main, JTree.class).get(0).setSelectionRow(0)); // the root domain
        select(main, "Internet Shield", "Settings", "Application control", "Application rules");
        List<JTable> tables = findAll(main, JTable.class);
        JTable known = tables.get(tables.size() - 2);
        JTable reported = tables.get(tables.size() - 1);
        assertEquals(2, reported.getRowCount());
        SwingUtilities.invokeAndWait(() -> reported.setRowSelectionInterval(0, 1));
        click(main, "Create rule");
        Window wizard = waitFor(w -> w instanceof Dialog && ((Dialog) w).getTitle().startsWith("Create Application Rules - "));
        click(wizard, "Next >"); // rule type: prompt
        click(wizard, "Customized message");
        assertFalse(button(wizard, "Next >").isEnabled()); // no message typed
        setText(wizard, JTextField.class, "Ask the help desk");
        click(wizard, "Next >");
        click(wizard, "Finish"); // to the selected domain

        assertEquals(2, known.getRowCount());
        assertEquals(0, reported.getRowCount());
        assertEquals("Ask the help desk", String.valueOf(known.getModel().getValueAt(0, 4)));
        String[] columns = new String[known.getModel().getColumnCount()];
        Arrays.setAll(columns, i -> known.getModel().getColumnName(i)); // the MIB's write_only columns are hidden
        assertEquals("[Program, Digest, Act as client, Act as server, Message, Publisher, Version]",
                Arrays.toString(columns));
    }

    private static AbstractButton button(Window window, String text) {
        for (AbstractButton button : findAll(window, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Security levels added through the security level wizard, which refuses a name taken. */
    @Test
    @Order(2)
    void securityLevelsEditorAddsLevels() throws Exception {
        select(main, "Internet Shield", "Settings", "Security levels", "Security levels");
        JTable levels = findAll(main, JTable.class).get(findAll(main, JTable.class).size() - 1);
        addSecurityLevel("Office");
        click(main, "Add");
        Window wizard = waitFor(w -> w instanceof Dialog && ((Dialog) w).getTitle().startsWith("Security level - "));
        JTextField name = findAll(wizard, JTextField.class).get(1);
        SwingUtilities.invokeAndWait(() -> name.setText("OFFICE"));
        click(wizard, "Next >");
        Window refused = waitFor(w -> w instanceof Dialog && labels(w).contains("this name already exists"));
        click(refused, "OK");
        SwingUtilities.invokeAndWait(() -> name.setText("Home"));
        click(wizard, "Next >");
        click(wizard, "Finish");

        assertEquals(2, levels.getRowCount());
        assertEquals("Office", String.valueOf(levels.getValueAt(0, 1)));
        assertEquals("Home", String.valueOf(levels.getValueAt(1, 1)));
    }

    /**
     * The Linux client's and server's firewall editors: their security levels, which the
     * wizard refuses under a name taken, are those their rules editors offer.
     */
    @Test
    @Order(5)
    void linuxFirewallEditorsKeepTheirOwnSecurityLevels() throws Exception {
        for (String product : new String[] {"Linux Client Security", "Linux Server Security"}) {
            select(main, product, "Settings", "Firewall", "Services");
            assertEquals("Service name", last(JTable.class).getColumnName(0));
            select(main, product, "Settings", "Firewall", "Security levels", "Security levels");
            JTable levels = last(JTable.class);
            addSecurityLevel("Normal");
            addSecurityLevel("Strict");
            click(main, "Add");
            Window wizard = waitFor(w -> w instanceof Dialog && ((Dialog) w).getTitle().startsWith("Security level - "));
            SwingUtilities.invokeAndWait(() -> findAll(wizard, JTextField.class).get(1).setText("strict"));
            click(wizard, "Next >");
            click(waitFor(w -> w instanceof Dialog && labels(w).contains("this name already exists")), "OK");
            click(wizard, "Cancel");
            click(waitFor(w -> w instanceof Dialog && labels(w).contains("Do you want to cancel")), "Yes");
            assertEquals(2, levels.getRowCount());

            select(main, product, "Settings", "Firewall", "Firewall rules");
            assertTrue(labels(main).contains("Firewall security level:"), labels(main));
            JComboBox<?> offered = last(JComboBox.class);
            assertEquals(2, offered.getItemCount());
            assertEquals("Strict", offered.getItemAt(1));
        }
    }

    /** A rule for any host, then the last two rules selected upward, as a shift-click above does. */
    @Test
    @Order(6)
    void rulesEditorAddsARuleForAnyHostAndSelectsUpward() throws Exception {
        select(main, "Internet Shield", "Settings", "Firewall rules");
        JTable rules = last(JTable.class);
        int count = rules.getRowCount();
        click(main, "Add after...");
        Window wizard = waitFor(w -> w instanceof Dialog && ((Dialog) w).getTitle().startsWith("Firewall Rule - "));
        click(wizard, "Next >"); // allow
        click(wizard, "Next >"); // remote hosts: any host
        click(wizard, "Next >"); // services
        click(waitFor(w -> w instanceof Dialog && labels(w).contains("services that no longer exist")), "Yes");
        click(wizard, "Next >"); // advanced options
        click(wizard, "Finish");
        assertEquals(count + 1, rules.getRowCount());

        SwingUtilities.invokeAndWait(() -> rules.setRowSelectionInterval(count, count - 1));
        assertEquals(Arrays.toString(new int[] {count - 1, count}), Arrays.toString(rules.getSelectedRows()));
        assertEquals(count - 1, rules.getSelectionModel().getLeadSelectionIndex());
    }

    private static <T> T last(Class<T> type) {
        List<T> found = findAll(main, type);
        return found.get(found.size() - 1);
    }

    private static void addSecurityLevel(String name) throws Exception {
        click(main, "Add");
        Window wizard = waitFor(w -> w instanceof Dialog && ((Dialog) w).getTitle().startsWith("Security level - "));
        SwingUtilities.invokeAndWait(() -> findAll(wizard, JTextField.class).get(1).setText(name));
        click(wizard, "Next >");
        click(wizard, "Finish");
    }
}
