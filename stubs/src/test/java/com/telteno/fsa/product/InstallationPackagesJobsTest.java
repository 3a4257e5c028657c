package com.telteno.fsa.product;

import static com.telteno.fspmc.ConsoleWindows.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.telteno.common.security.SecurityUtils;
import com.telteno.fspmc.ConsoleWindows;
import com.telteno.stubs.fsms.ConsoleCore;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The installation packages dialog, the MSI export and policy-based installation
 * in an administrator session of the console on the management-server stand-in, whose storage
 * holds a package signed with the stand-in package-signing key. The JVM is told it runs on
 * Windows, where the console offers the MSI export; the home's bin folder gets the stand-in
 * msiapi.dll (the MSI step is skipped when it can't be built).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InstallationPackagesJobsTest {

    private static Path home;
    private static Path store;
    private static Path packages;
    private static PrivateKey key;
    private static boolean msiLibrary;
    private static int port;

    @BeforeAll
    static void logIn() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        home = Files.createTempDirectory("console-home");
        packages = Files.createTempDirectory("packages");
        Path data = Files.createTempDirectory("fsms");
        store = data.resolve("store");
        key = SecurityUtils.getStandardKeyFactory(SecurityUtils.SignatureAlgorithm.DSA).generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(Path.of("src/main/fspk/fs.prv"))));
        Files.createDirectories(store.resolve("22"));
        Files.copy(pack("9.00", key), store.resolve("22/=22=fsma"));
        port = ConsoleCore.startStandIn(data);
        msiLibrary = new ProcessBuilder("bash", "src/main/msi/build.sh", home.toString()).inheritIO().start().waitFor() == 0;
        Files.createDirectories(home.resolve("lib"));
        Files.writeString(home.resolve("lib/Administrator.properties"), String.join("\n",
                "fsa.ui.lookandfeel=javax.swing.plaf.metal.MetalLookAndFeel",
                "fsa.comm.PackagePollingPeriod21=1000",
                "fsa.comm.PackagePollingPeriod5=1000",
                "fsa.product.InstPackagesDialog.import.dir=" + packages,
                "fsa.product.InstPackagesDialog.export.dir=" + packages, ""));
        // after the JVM's own processes, fonts and look and feel have started: they pick their
        // classes by this name
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        SwingUtilities.invokeAndWait(() -> new JLabel("x").getPreferredSize());
        System.setProperty("os.name", "Windows NT");
        System.setProperty("os.version", "10.0");
        ConsoleWindows.startConsole(home);
        runSetupWizard(port, "passphrase");
        mainWindow();
    }

    @Test
    @Order(1)
    void packagesAreListedImportedAcceptedAndDeleted() throws Exception {
        Window dialog = openDialog();
        JTable table = findAll(dialog, JTable.class).get(0);
        waitForRow(table, "OK Management Agent 9.00");

        importPackage(dialog, tampered(pack("9.10", key)));
        assertMessage("the digest of file package.hdr does not match");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        DSAParams params = ((DSAPrivateKey) key).getParams(); // another key of the same size
        generator.initialize(new DSAParameterSpec(params.getP(), params.getQ(), params.getG()));
        importPackage(dialog, pack("9.10", generator.generateKeyPair().getPrivate()));
        assertMessage("the signature of the installation package is not valid");
        importPackage(dialog, unsigned(pack("9.10", key)));
        Window question = waitFor(w -> labels(w).contains("is not signed. Do you want to import it?"));
        click(question, "Cancel");
        importPackage(dialog, pack("9.10", key));
        waitForRow(table, "OK Management Agent 9.10");

        // packages the server puts in the entry folder: a valid one is accepted into storage,
        // an invalid one listed until deleted
        Files.createDirectories(store.resolve("21"));
        Files.copy(pack("9.20", key), store.resolve("21/=21=fsma-9%2E20"));
        waitForRow(table, "OK Management Agent 9.20");
        assertTrue(Files.exists(store.resolve("22/=22=fsma-9%2E20")));
        Files.createDirectories(store.resolve("21"));
        Files.copy(tampered(pack("9.30", key)), store.resolve("21/=21=fsma-9%2E30"));
        select(table, "Invalid Installation package entry/fsma-9.30");
        List<AbstractButton> buttons = findAll(dialog, AbstractButton.class);
        for (int i = 1; i < buttons.size(); i++) {
            if (buttons.get(i).getText().equals("Export...")) {
                SwingUtilities.invokeLater(buttons.get(i - 1)::doClick); // the delete button
            }
        }
        click(waitFor(w -> labels(w).contains("delete the selected installation package")), "Yes");
        for (int i = 0; i < 100 && Files.exists(store.resolve("21/=21=fsma-9%2E30")); i++) {
            Thread.sleep(100);
        }
        assertFalse(Files.exists(store.resolve("21/=21=fsma-9%2E30")));
        click(dialog, "Close");
    }

    @Test
    @Order(2)
    void aPackageIsExportedAsWindowsInstallerPackage() throws Exception {
        assumeTrue(msiLibrary, "the stand-in msiapi.dll could not be built");
        Window dialog = openDialog();
        JTable table = findAll(dialog, JTable.class).get(0);
        select(table, "OK Management Agent 9.00");
        click(dialog, "Export...");
        File msi = packages.resolve("agent.msi").toFile();
        choose(msi);
        Window wizard = waitFor(w -> w instanceof ExportWizard);
        click(wizard, "Next >");
        click(wizard, "Next >");
        click(wizard, "Export");
        assertMessage("Export of the installation package has been completed.");
        for (int i = 0; i < 100 && !msi.exists(); i++) {
            Thread.sleep(100);
        }
        String properties = run("msiinfo", "export", msi.toString(), "Property");
        assertTrue(properties.contains("ProductName\tManagement Agent\n"), properties);
        assertTrue(properties.contains("ProductVersion\t9.00\n"), properties);
        assertTrue(run("msiinfo", "export", msi.toString(), "CustomAction")
                .contains("UninstallProducts\t2162\tINSTDIR\t[INSTDIR]\\RunSetup.exe /uninstall"));
        assertTrue(run("msiinfo", "streams", msi.toString()).contains("fsc_jar.cab\n"));
        // a new package code: the revision number differs from the template's
        String revision = run("msiinfo", "suminfo", msi.toString()).replaceAll("(?s).*(Revision number[^\n]*).*", "$1");
        assertTrue(revision.matches("Revision number \\(UUID\\): \\{[0-9A-F-]{36}\\}"), revision);
        assertFalse(run("msiinfo", "suminfo", "src/main/resources/com/telteno/fsa/product/template.msi").contains(revision));
        click(dialog, "Close");
    }

    @Test
    @Order(3)
    void anInstallationIsStartedUndoneDistributedAndStopped() throws Exception {
        JFrame main = mainWindow();
        menuItem(main, "Edit", "New Host...");
        Window hostDialog = waitFor(w -> w.getClass().getSimpleName().equals("HostPropertiesDialog"));
        JTextField winsName = findAll(hostDialog, JTextField.class).get(0);
        SwingUtilities.invokeAndWait(() -> winsName.setText("PC1"));
        click(hostDialog, "OK");

        JTable products = findAll(main, JTable.class).stream()
                .filter(t -> t.getColumnCount() > 3 && t.getColumnName(0).equals("Product")).findFirst().get();
        assertEquals("Management Agent", products.getValueAt(0, 0));
        startInstallation(main, products, "9.10");
        click(main, "Undo");
        assertEquals("", cell(products, 3));
        startInstallation(main, products, "9.10");

        menuItem(main, "File", "Distribute Policies");
        assertMessage("The policies were distributed.");
        assertTrue(distributedPolicy().contains("{27:fsma-9.10_"), distributedPolicy());
        click(main, "Stop all");
        click(waitFor(w -> labels(w).contains("stop all installation operations")), "OK");
        click(waitFor(w -> labels(w).contains("distribute the policies now?")), "Yes");
        assertMessage("The policies were distributed.");
        assertFalse(distributedPolicy().contains("fsma-9.10_"), distributedPolicy());

        // the host reports the version it has: it can be uninstalled
        HttpURLConnection upload = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/fsms/fsmsh.dll?FSMSCommand=UploadPackage&Type=5&Identity0=pc1").openConnection();
        upload.setDoOutput(true);
        try (OutputStream out = upload.getOutputStream()) {
            out.write(("-----BEGIN SIGNATURE-----\nc2lnbmVk\n-----END SIGNATURE-----\n8:version1\n1\n"
                    + "{1.3.6.1.4.1 {2213.11 {2 {1:String=4:9.00}}}}\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        assertEquals("0", upload.getHeaderField("X-fsmsa-code"));
        for (int i = 0; i < 300 && !cell(products, 1).equals("9.00"); i++) {
            Thread.sleep(100);
        }
        startInstallation(main, products, "9.00 (uninstall)");
    }

    @Test
    @Order(4)
    void anOperationStoppedBeforeDistributionIsNotBroughtBackByUndo() throws Exception {
        // the uninstallation the last test started is not distributed yet
        JFrame main = mainWindow();
        JTable products = findAll(main, JTable.class).stream()
                .filter(t -> t.getColumnCount() > 3 && t.getColumnName(0).equals("Product")).findFirst().get();
        assertEquals("9.00 (uninstall)", cell(products, 3));
        click(main, "Stop all");
        click(waitFor(w -> labels(w).contains("stop all installation operations")), "OK");
        click(waitFor(w -> labels(w).contains("distribute the policies now?")), "No");
        assertEquals("", cell(products, 3));
        click(main, "Undo");
        assertEquals("", cell(products, 3));
    }

    @Test
    @Order(5)
    void theInstallationFilesOfAnUppercasePrefixAreDistributed() throws Exception {
        Window dialog = openDialog();
        importPackage(dialog, pack("9.40", key, "BIN"));
        waitForRow(findAll(dialog, JTable.class).get(0), "OK Management Agent 9.40");
        click(dialog, "Close");
        JFrame main = mainWindow();
        JTable products = findAll(main, JTable.class).stream()
                .filter(t -> t.getColumnCount() > 3 && t.getColumnName(0).equals("Product")).findFirst().get();
        startInstallation(main, products, "9.40");
        menuItem(main, "File", "Distribute Policies");
        assertMessage("The policies were distributed.");
        String name = distributedPolicy().replaceAll("(?s).*\\{27:(fsma-9\\.40_[0-9]+).*", "$1");
        try (ZipFile distributed = new ZipFile(store.resolve("3/=3=" + name.replace(".", "%2E")).toFile())) {
            assertTrue(distributed.getEntry("bin/agent.txt") != null, name);
        }
    }

    @Test
    @Order(6)
    void aReplacedPackageTakesItsVersionAlong() throws Exception {
        // another version under the name of the stored package of 9.10
        Path jar = pack("9.50", key);
        jar = Files.move(jar, jar.resolveSibling("fsma-9.10.jar"), StandardCopyOption.REPLACE_EXISTING);
        Window dialog = openDialog();
        importPackage(dialog, jar);
        click(waitFor(w -> labels(w).contains("Do you want to replace it?")), "Replace");
        waitForRow(findAll(dialog, JTable.class).get(0), "OK Management Agent 9.50");
        click(dialog, "Close");
        JTable products = findAll(mainWindow(), JTable.class).stream()
                .filter(t -> t.getColumnCount() > 3 && t.getColumnName(0).equals("Product")).findFirst().get();
        List<String> versions = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            products.editCellAt(0, 2);
            JComboBox<?> box = (JComboBox<?>) products.getEditorComponent();
            for (int i = 0; i < box.getItemCount(); i++) {
                versions.add(String.valueOf(box.getItemAt(i)));
            }
            products.getCellEditor().cancelCellEditing();
        });
        assertTrue(versions.contains("9.50"), versions.toString());
        assertFalse(versions.contains("9.10"), versions.toString());
    }

    @Test
    @Order(7)
    void aPackageWhoseManifestEndsWithoutABlankLineIsImported() throws Exception {
        Path jar = pack("9.60", key);
        Path copy = jar.resolveSibling("fsma-9.60-short.jar");
        try (ZipFile in = new ZipFile(jar.toFile());
                ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(copy))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                out.putNextEntry(new ZipEntry(entry.getName()));
                // the manifest's last CRLF, the blank line after its last section, is left out
                out.write(bytes, 0, bytes.length - (entry.getName().equals("META-INF/MANIFEST.MF") ? 2 : 0));
            }
        }
        Window dialog = openDialog();
        importPackage(dialog, copy);
        waitForRow(findAll(dialog, JTable.class).get(0), "OK Management Agent 9.60");
        click(dialog, "Close");
    }

    private static void startInstallation(JFrame main, JTable products, String version) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            products.editCellAt(0, 2);
            JComboBox<?> versions = (JComboBox<?>) products.getEditorComponent();
            for (int i = 0; i < versions.getItemCount(); i++) {
                if (String.valueOf(versions.getItemAt(i)).equals(version)) {
                    versions.setSelectedIndex(i);
                }
            }
            products.getCellEditor().stopCellEditing();
        });
        click(main, "Start");
        assertMessage("The installation operations were created.");
        assertEquals(version, cell(products, 3));
    }

    private static String cell(JTable table, int column) {
        Object value = table.getValueAt(0, column);
        return value == null ? "" : value.toString().trim();
    }

    /** The policy file of the host, as the last distribution left it on the server. */
    private static String distributedPolicy() throws Exception {
        try (Stream<Path> files = Files.walk(store.resolve("4/current"))) {
            Path file = files.filter(Files::isRegularFile).findFirst().get();
            return Files.readString(file, StandardCharsets.UTF_8);
        }
    }

    private static Window openDialog() throws Exception {
        click(mainWindow(), "Installation Packages...");
        return waitFor(w -> w instanceof InstallationPackagesDialog);
    }

    private static void importPackage(Window dialog, Path jar) throws Exception {
        click(dialog, "Import...");
        choose(jar.toFile());
    }

    private static void choose(File file) throws Exception {
        Window window = waitFor(w -> !findAll(w, JFileChooser.class).isEmpty());
        JFileChooser chooser = findAll(window, JFileChooser.class).get(0);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        Thread.sleep(1500);
    }

    /** The console shows the message next; it is closed. */
    private static void assertMessage(String expected) throws Exception {
        String text = message();
        assertTrue(text.contains(expected), text);
    }

    private static String message() throws Exception {
        Window message = waitFor(w -> w.getClass().getName().startsWith("com.telteno.common")
                && findAll(w, AbstractButton.class).stream().anyMatch(b -> "OK".equals(b.getText()))
                && labels(w).trim().length() > 0);
        String text = labels(message).replaceAll("\\s+", " ");
        click(message, "OK");
        return text;
    }

    private static int waitForRow(JTable table, String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (int row = 0; row < table.getRowCount(); row++) {
                if ((table.getValueAt(row, 0) + " " + table.getValueAt(row, 1)).startsWith(text)) {
                    return row;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no row " + text);
    }

    /** Selects the row, again if the list is refreshed meanwhile. */
    private static void select(JTable table, String text) throws InterruptedException, Exception {
        for (int i = 0; i < 20; i++) {
            int row = waitForRow(table, text);
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
            Thread.sleep(500);
            if (table.getSelectedRow() == row && waitForRow(table, text) == row) {
                return;
            }
        }
        throw new AssertionError("cannot select " + text);
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    /** The stand-in package of the given version, signed with the key. */
    private static Path pack(String version, PrivateKey signingKey) throws Exception {
        return pack(version, signingKey, "bin");
    }

    private static Path pack(String version, PrivateKey signingKey, String installationFiles) throws Exception {
        Path folder = Files.createTempDirectory(packages, "package");
        Files.createDirectories(folder.resolve("bin"));
        Files.copy(Path.of("src/main/package/bin/agent.txt"), folder.resolve("bin/agent.txt"));
        Files.writeString(folder.resolve("package.hdr"),
                Files.readString(Path.of("src/main/package/package.hdr")).replace("9.00", version)
                        .replace("InstallationFiles=bin", "InstallationFiles=" + installationFiles));
        Path jar = packages.resolve("fsma-" + version + ".jar");
        PackageSigner.sign(folder, jar, signingKey);
        return jar;
    }

    /** The package with package.hdr changed after signing. */
    private static Path tampered(Path jar) throws Exception {
        return copy(jar, "tampered", true);
    }

    private static Path unsigned(Path jar) throws Exception {
        return copy(jar, "unsigned", false);
    }

    private static Path copy(Path jar, String kind, boolean signed) throws Exception {
        Path copy = jar.resolveSibling(jar.getFileName().toString().replace(".jar", "-" + kind + ".jar"));
        try (ZipFile in = new ZipFile(jar.toFile());
                ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(copy))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                if (signed && entry.getName().equals("package.hdr")) {
                    bytes = new String(bytes, StandardCharsets.UTF_8).replace("Languages=ENG", "Languages=FIN")
                            .getBytes(StandardCharsets.UTF_8);
                }
                if (signed || !entry.getName().startsWith("META-INF")) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(bytes);
                }
            }
        }
        return copy;
    }
}
