package com.telteno.fsa.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.telteno.fspmc.ConsoleWindows.click;
import static com.telteno.fspmc.ConsoleWindows.findAll;
import static com.telteno.fspmc.ConsoleWindows.labels;
import static com.telteno.fspmc.ConsoleWindows.waitFor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Module;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.awt.FFrame;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.fsa.AppSessionPropertiesHandler;
import com.telteno.fsa.FsaFactory;
import com.telteno.fsa.FsaInternalApiImpl;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fsa.SessionMode;
import com.telteno.fsa.SessionParams;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.policy.PolicyDistributionObserver;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.ValueCheckResult;
import com.telteno.fsa.ui.GUIManagerInt;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.stubs.fsms.ConsoleCore;

import java.awt.Dialog;
import java.awt.Window;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The product editors as the console opens them: every MIB described in src/main/mib built into the
 * console's home, an administrator session with the management-server stand-in behind the server web
 * app (fspms), one host that has reported its status, and the editor that the extension manager loads
 * for the node the user selects in the settings tree, driven through its window.
 */
@TestMethodOrder(MethodOrderer.MethodName.class) // one session: the migration's task comes before the scheduled scans
class ProductEditorsTest {

    private static final String QUARANTINE_ACTIONS = "1.3.6.1.4.1.2213.12.1.240.200.200";
    private static final String ALLOWED_SPYWARE = "1.3.6.1.4.1.2213.38.1.300.100.200.300.210.100";
    private static final String PROXY_SERVERS = "1.3.6.1.4.1.2213.27.1.10.20";
    private static final String TOP_SECRET_FOLDERS = "1.3.6.1.4.1.2213.14.1.10.5";
    private static final String SCHEDULED_PROCESSING = "1.3.6.1.4.1.2213.20.1.30";
    private static final String SCHEDULED_TASKS = "1.3.6.1.4.1.2213.20.1.300.40.10";
    private static final String POLICY_MIGRATION = "1.3.6.1.4.1.2213.20.1.1";

    private static KeyPair keys;
    private static Server fspms;
    private static String server;
    @TempDir
    static Path home;
    private static FsaPrivateApi fsa;
    private static final String workingDirectory = System.getProperty("user.dir");
    /** What the user has selected, and what the console told the user. */
    private static MIBNode selected;
    private static final List<String> shown = new ArrayList<>();
    private static FFrame frame;

    @BeforeAll
    static void startServers() throws Exception {
        int port = ConsoleCore.startStandIn(Files.createTempDirectory("fsms"));
        System.setProperty("fspms.home", Files.createTempDirectory("fspms").toString());
        System.setProperty("fspms.admin.port", Integer.toString(port));
        fspms = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = new WebAppContext("../001_com/src/main/webapp/fspms", "/fspms");
        webapp.setParentLoaderPriority(true);
        fspms.setHandler(webapp);
        fspms.start();
        server = "http://127.0.0.1:" + ((ServerConnector) fspms.getConnectors()[0]).getLocalPort() + "/fspms/fsms/fsmsh.dll";
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        startSession();
    }

    @AfterAll
    static void stopServers() throws Exception {
        fsa.getSessionManagerPrv().endSession(false);
        System.setProperty("user.dir", workingDirectory);
        fspms.stop();
    }

    @BeforeEach
    void clearMessages() {
        shown.clear();
    }

    @AfterEach
    void closeEditor() {
        frame.dispose();
    }

    private static void startSession() throws Exception {
        ConsoleCore.buildMibs(home);
        System.setProperty("user.dir", home.toString());
        fsa = new FsaFactory(null).createFsa();
        fsa.getContext().registerModule(AppSessionPropertiesHandler.MODULE_ID,
                handler(AppSessionPropertiesHandler.class, Map.of("", new HashMap<String, String>()), Module.class));
        Module user = handler(GUIManagerPrv.class, Map.of(
                "getSelectedDomain", (Answer) args -> fsa.getDomainManager().getRootDomain(),
                "getCurrentMIBNode", (Answer) args -> selected,
                "getCurrentMIBVersion", (Answer) args -> selected.getMIB().getLatestVersion(),
                "showErrorMessage", (Answer) args -> shown.add(String.valueOf(args[0])),
                "showWarningMessage", (Answer) args -> shown.add(String.valueOf(args[0])),
                "getMenuItem", new JCheckBoxMenuItem(),
                "getMainWindow", (Answer) args -> frame),
                GUIManagerInt.class, Module.class);
        fsa.getContext().registerModule(FsaPrivateApiImpl.GUI_MANAGER_PRV_ID, user);
        fsa.getContext().registerModule(FsaInternalApiImpl.GUI_MANAGER_ID, user);
        fsa.getSessionManagerPrv().initSessionProperties();
        fsa.getSessionManagerPrv().startSession(SessionParams.createSessionParams(
                new ServerLocation(fsa.getSessionManagerPrv(), server, ServerLocation.HTTP_PROTOCOL, 1),
                SessionMode.ADMIN, keys.getPublic(), keys.getPrivate()));
        Host host = new Host("HOSTA");
        host.setPlatformId(1);
        ConsoleCore.distribute(fsa, host); // a host, known to the server and the web app
        uploadStatus();
        fsa.getStatusManagerPrv().refreshAll();
    }

    /** The host's status as it uploads it: what it holds in quarantine and the spyware it found. */
    private static void uploadStatus() throws Exception {
        String quarantine = "Table(DisplayString,DisplayString,Integer,Integer,Integer,DisplayString,DisplayString,"
                + "Integer,DisplayString,DisplayString,DisplayString,DisplayString,Integer,DisplayString,DisplayString)="
                + quarantined(1, "", "", 3, "C:\\eicar.com", "EICAR-Test") + quarantined(1, "", "", 4, "C:\\setup.exe", "Trojan.X")
                + quarantined(3, "adware", "Adware.Bar", 2, "C:\\bar.exe", "Adware.Bar")
                + quarantined(3, "cookie", "Tracking.Cookie", 1, "C:\\cookie.txt", "Tracking.Cookie");
        String detected = "Table(DisplayString,DisplayString,DisplayString,Integer,Integer,DisplayString,Integer)= "
                + "{{1:d}{8:Dialer.X}{6:dialer}{3}{1700000000}{0:}{0}} {{1:k}{11:Keylogger.Y}{9:keylogger}{4}{1700000000}{0:}{1}}"
                + " {{1:c}{6:Cookie}{6:cookie}{1}{1700000000}{0:}{0}}";
        String status = "-----BEGIN SIGNATURE-----\nc2lnbmVk\n-----END SIGNATURE-----\n8:version1\n2\n{1.3.6.1.4.1 {2213.11 {2 {1:DisplayString=5:9.0.1} {14.6:Integer=1700000000}}}"
                + " {2213.12 {2 {240 {200 {100:" + quarantine + "}}}}}"
                + " {2213.38 {2 {300 {100 {1000 {200 {100:" + detected + "}}}}}}}}\n";
        HttpURLConnection connection = (HttpURLConnection) new URL(server
                + "?FSMSCommand=UploadPackage&Type=5&Identity0=hosta").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(status.getBytes(StandardCharsets.ISO_8859_1));
        }
        assertEquals(200, connection.getResponseCode());
    }

    private static String quarantined(int type, String spywareType, String family, int severity, String path, String infection) {
        return " {{" + text(infection) + "}{0:}{1700000000}{0}{" + type + "}{0:}{0:}{0}{0:}{" + text(spywareType) + "}{0:}{" + text(family) + "}{" + severity
                + "}{" + text(path) + "}{" + text(infection) + "}}";
    }

    private static String text(String value) {
        return value.length() + ":" + value;
    }

    /** An answer to one of the console's calls, by the method's name. */
    interface Answer {
        Object answer(Object[] args);
    }

    /** A handler answering by method name; other calls answer with a value of their type, yes, 0 or null. */
    @SuppressWarnings("unchecked")
    private static <T> T handler(Class<T> type, Map<String, Object> answers, Class<?>... more) {
        List<Class<?>> types = new ArrayList<>(List.of(more));
        types.add(0, type);
        return (T) Proxy.newProxyInstance(ProductEditorsTest.class.getClassLoader(), types.toArray(new Class<?>[0]),
                (proxy, method, args) -> {
                    Object answer = answers.get(method.getName());
                    if (answer instanceof Answer) return ((Answer) answer).answer(args);
                    Class<?> result = method.getReturnType();
                    for (Object value : answers.values()) {
                        if (result.isInstance(value)) return value;
                    }
                    return result == boolean.class ? Boolean.TRUE
                            : result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
                });
    }

    /**
     * Selects the node in the settings tree and opens its editor as the console's editor pane does:
     * the editor class the MIB names, loaded by the extension manager, started and shown.
     */
    private Editor open(String oid) throws Exception {
        selected = fsa.getMIBManager().getMib(oid).getNode(oid);
        String name = fsa.getExtensionManagerPrv().getEditorClassName(selected);
        Extension extension = fsa.getExtensionManagerPrv().loadExtension(new ClassNameModuleID(name), selected.getMIB(), null);
        assertTrue(extension instanceof Editor, name);
        Editor editor = (Editor) extension;
        SwingUtilities.invokeAndWait(() -> {
            try {
                editor.start();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            frame = new FFrame(selected.getName());
            frame.add(editor.getComponent());
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        Thread.sleep(500);
        return editor;
    }

    private RITable table(String oid) {
        return fsa.getPolicyManagerPrv().getPolicyTable(fsa.getDomainManager().getRootDomain(), oid,
                PolicyManager.CreateTable.DO_NOT_CREATE_TABLE);
    }

    private static List<String> column(RITable table, int column) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < table.size(); i++) {
            values.add(table.rowAt(i).fieldAt(column).getValue());
        }
        return values;
    }

    /** The texts of an items table's column, row by row. */
    private static List<String> texts(ItemsTable<?> items, int column) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getModel().getRowCount(); i++) {
            texts.add(String.valueOf(items.getModel().getValueAt(i, column)));
        }
        return texts;
    }

    /** Selects the rows whose text in the column is one of the names. */
    private static <T> void select(ItemsTable<T> items, int column, String... names) throws Exception {
        List<String> texts = texts(items, column);
        List<T> wanted = new ArrayList<>();
        for (String name : names) {
            wanted.add(items.getModel().getItem(texts.indexOf(name)));
        }
        SwingUtilities.invokeAndWait(() -> items.setSelectedItems(wanted));
    }

    private static Window dialog(String text) throws InterruptedException {
        return waitFor(w -> w instanceof Dialog && labels(w).contains(text));
    }

    private static void type(Window window, int field, String text) throws Exception {
        JTextField textField = findAll(window, JTextField.class).get(field);
        SwingUtilities.invokeAndWait(() -> textField.setText(text));
    }

    /**
     * The quarantine the host reported, as the web app gives it, and actions ordered on it;
     * the action column takes only release (1) and delete (2).
     */
    @Test
    void quarantineActions() throws Exception {
        open(QUARANTINE_ACTIONS);
        ItemsTable<?> content = findAll(frame, ItemsTable.class).get(0);
        assertEquals(4, content.getModel().getRowCount());
        int infection = texts(content, 1).indexOf("EICAR-Test") >= 0 ? 1 : 0;
        select(content, infection, "EICAR-Test");
        click(frame, "Release");
        select(content, infection, "Trojan.X");
        click(frame, "Delete");

        RITable actions = table(QUARANTINE_ACTIONS);
        assertEquals(List.of("Trojan.X", "EICAR-Test").stream().sorted().collect(Collectors.toList()),
                column(actions, 1).stream().sorted().collect(Collectors.toList()));
        assertEquals("2", actions.rowAt(column(actions, 1).indexOf("Trojan.X")).fieldAt(2).getValue());
        assertEquals("1", actions.rowAt(column(actions, 1).indexOf("EICAR-Test")).fieldAt(2).getValue());
        assertEquals(2, content.getModel().getRowCount()); // what has an action is no longer offered

        MIBLeaf action = (MIBLeaf) fsa.getMIBManager().getMib(QUARANTINE_ACTIONS).getNode(QUARANTINE_ACTIONS + ".1.3");
        assertEquals(ValueCheckResult.VALUE_OUT_OF_RESTRICTION, fsa.getPolicyManagerPrv().checkValueAndRestrictions(action,
                SnmpVar.createSnmpVar(action, "3", action.getRestriction())));
    }

    /**
     * The spyware the hosts detected or quarantined (no cookies), allowed on the domain; spyware
     * already allowed is refused.
     */
    @Test
    void allowedSpyware() throws Exception {
        open(ALLOWED_SPYWARE);
        ItemsTable<?> reported = findAll(frame, ItemsTable.class).get(0);
        assertEquals(List.of("Adware.Bar", "Dialer.X", "Keylogger.Y"),
                texts(reported, 0).stream().sorted().collect(Collectors.toList()));
        select(reported, 0, "Dialer.X", "Keylogger.Y");
        click(frame, "Allow Spyware");
        click(dialog("Spyware to allow"), "OK");
        assertEquals(List.of("Dialer.X", "Keylogger.Y"), column(table(ALLOWED_SPYWARE), 2).stream().sorted()
                .collect(Collectors.toList()));

        select(reported, 0, "Dialer.X");
        click(frame, "Allow Spyware");
        assertEquals(List.of("Spyware Dialer.X is already allowed."), shown);
        assertEquals(2, table(ALLOWED_SPYWARE).size());
    }

    /** Proxy servers added through the editor's dialog, which refuses an address that is not HTTP. */
    @Test
    void proxyServers() throws Exception {
        open(PROXY_SERVERS);
        click(frame, "Add");
        Window proxy = dialog("Server address");
        type(proxy, 1, "ftp://proxy1.example.com");
        click(proxy, "OK");
        assertTrue(shown.get(0).contains("must be an HTTP address"), shown.toString());
        type(proxy, 1, "http://proxy1.example.com:8080");
        click(proxy, "OK");
        click(frame, "Add");
        type(dialog("Server address"), 1, "http://proxy2.example.com:3128");
        click(dialog("Server address"), "OK");

        RITable proxies = table(PROXY_SERVERS);
        assertEquals(List.of("10", "20"), column(proxies, 0));
        assertEquals(List.of("http://proxy1.example.com:8080", "http://proxy2.example.com:3128"), column(proxies, 1));
    }

    /** A folder list edited in place; a folder must be given as its files, "folder\\*.*". */
    @Test
    void topSecretFolders() throws Exception {
        open(TOP_SECRET_FOLDERS);
        JTable folders = findAll(frame, JTable.class).get(0);
        for (String folder : new String[] {"C:\\Secret", "C:\\Secret\\*.*", "D:\\Plans\\*.*"}) {
            if (!folders.isEditing()) {
                Thread.sleep(700); // the buttons come back after the edit
                click(frame, "Add");
            }
            SwingUtilities.invokeAndWait(() -> {
                ((JTextField) folders.getEditorComponent()).setText(folder);
                folders.getCellEditor().stopCellEditing();
            });
        }
        Thread.sleep(700);
        assertEquals(List.of("Invalid folder path: C:\\Secret"), shown);
        Object value = fsa.getPolicyManagerPrv().getPolicy(fsa.getDomainManager().getRootDomain(),
                fsa.getMIBManager().getMib(TOP_SECRET_FOLDERS).getNode(TOP_SECRET_FOLDERS));
        assertEquals(List.of("C:\\Secret\\*.*", "D:\\Plans\\*.*"),
                List.of(((SnmpVar) value).getValue().split(" \\| ")).stream().sorted().collect(Collectors.toList()));
    }

    /** Adds a task through the scheduling wizard: a task needs a name; then every page with its defaults but the choices. */
    private void addTask(String wizardTitle, String name, String... choices) throws Exception {
        click(frame, "Add...");
        Window wizard = waitFor(w -> w instanceof Dialog && ((Dialog) w).getTitle().startsWith(wizardTitle));
        click(wizard, "Next >");
        assertEquals(1, shown.size(), shown.toString()); // no name
        type(wizard, 0, name);
        for (int page = 0; page < 12 && wizard.isShowing(); page++) {
            for (AbstractButton button : findAll(wizard, AbstractButton.class)) {
                if (button.isShowing() && List.of(choices).contains(button.getText())) {
                    SwingUtilities.invokeAndWait(button::doClick);
                }
            }
            boolean last = findAll(wizard, AbstractButton.class).stream()
                    .anyMatch(button -> "Finish".equals(button.getText()) && button.isEnabled());
            click(wizard, last ? "Finish" : "Next >");
        }
        shown.clear();
    }

    /** Mail-server scans scheduled in the version 6 table and in the version 7 and 8 table. */
    @Test
    void scheduledMailServerScans() throws Exception {
        // table, wizard title, name column
        String[][] versions = {{SCHEDULED_PROCESSING, "Scheduled scanning - ", "1"}, {SCHEDULED_TASKS, "Scheduled task - ", "2"}};
        for (String[] version : versions) {
            open(version[0]);
            addTask(version[1], "Nightly scan", "Daily");
            addTask(version[1], "Weekend scan", "Weekly");
            RITable tasks = table(version[0]);
            List<String> names = column(tasks, Integer.parseInt(version[2])), frequencies = column(tasks, 3);
            assertEquals(List.of("Nightly scan", "Weekend scan"), names.subList(names.size() - 2, names.size())); // after the migration's
            assertEquals(List.of("1", "2"), frequencies.subList(frequencies.size() - 2, frequencies.size()));
            frame.dispose();
        }
    }

    /**
     * Version 6 settings and a scheduled task moved to their version 8 places, with a report;
     * the quarantine directories are not migrated; the migrated policy is distributed.
     */
    @Test
    void policyMigrationFromVersion6To8() throws Exception {
        open(SCHEDULED_PROCESSING);
        addTask("Scheduled scanning - ", "Archive scan", "Monthly", "Included"); // its mailboxes
        frame.dispose();
        Domain root = fsa.getDomainManager().getRootDomain();
        String[][] values = {{"1.3.6.1.4.1.2213.20.1.10.100", "example.com"}, {"1.3.6.1.4.1.2213.20.1.38.10", "av@example.com"},
                {"1.3.6.1.4.1.2213.20.1.37.20", "D:\\Quarantine"}};
        for (String[] value : values) {
            MIBLeaf leaf = (MIBLeaf) fsa.getMIBManager().getMib(value[0]).getNode(value[0]);
            fsa.getPolicyManagerPrv().setPolicy(root, leaf, SnmpVar.createSnmpVar(leaf, value[1]));
        }
        open(POLICY_MIGRATION);
        assertTrue(labels(frame).contains("have not been migrated"), labels(frame));
        click(frame, "Migrate policies");

        assertTrue(labels(frame).contains("have already been migrated"), labels(frame));
        for (String[] moved : new String[][] {{"1.3.6.1.4.1.2213.20.1.100.20.10", "example.com"},
                {"1.3.6.1.4.1.2213.20.1.100.10.10", "av@example.com"}}) {
            MIBLeaf leaf = (MIBLeaf) fsa.getMIBManager().getMib(moved[0]).getNode(moved[0]);
            assertEquals(moved[1], ((SnmpVar) fsa.getPolicyManagerPrv().getPolicy(root, leaf)).getValue());
        }
        RITable tasks = table(SCHEDULED_TASKS);
        int task = column(tasks, 2).indexOf("Archive scan");
        assertEquals("All Files", tasks.rowAt(task).fieldAt(19).getValue()); // files to scan
        assertEquals(List.of("2", "2"), List.of(column(tasks, 5).get(task), column(tasks, 8).get(task))); // only included
        Path report;
        try (var files = Files.walk(home)) {
            report = files.filter(file -> file.getFileName().toString().startsWith("policy-migration-report")).findFirst().get();
        }
        String text = Files.readString(report);
        assertTrue(text.contains("av@example.com") && text.contains("Quarantine directories not migrated."), text);
        fsa.getPolicyManagerPrv().distributePolicies(ConsoleCore.handler(PolicyDistributionObserver.class, null));
    }
}
