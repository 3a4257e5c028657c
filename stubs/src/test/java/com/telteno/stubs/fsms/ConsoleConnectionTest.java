package com.telteno.stubs.fsms;

import static com.telteno.fspmc.ConsoleWindows.*;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.telteno.fspmc.Fspmc;
import com.telteno.stubs.mib.MibBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The console against a stand-in that asks for HTTP Basic credentials: the first run asks
 * whether to ignore a local MIB made for a newer console (Cancel returns to the login), then the server's user name and
 * password; when the server restarts and forgets the session, the console offers to
 * reconnect or quit. Needs a display (Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConsoleConnectionTest {

    private static final String AUTH = "admin:secret";

    private static Path home;
    private static Path data;
    private static int port;
    private static FsmsStandIn server;
    private static String workingDirectory;

    @BeforeAll
    static void startConsole() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        home = Files.createTempDirectory("console-home");
        data = Files.createTempDirectory("fsms");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new FsmsStandIn(port, data, AUTH);
        File mibDir = home.resolve("mib").toFile();
        new File(mibDir, "images").mkdirs();
        Files.createDirectories(home.resolve("lib")); // the admin key pair goes here, as the start script makes it
        MibBuilder.build(new File("src/main/mib/2213.11.txt"), mibDir);
        writeNewerMib(mibDir);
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
    static void stop() {
        if (workingDirectory != null) {
            System.setProperty("user.dir", workingDirectory);
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    @Order(1)
    void firstRunIgnoresANewerMibAndAsksForTheServerPassword() throws Exception {
        Window wizard = waitFor(w -> w.getClass().getSimpleName().equals("SetupWizard"));
        assertTrue(wizard.getHeight() >= 550, "wizard height " + wizard.getHeight());
        runSetupWizard(port, "passphrase");

        Window password = waitForDialog();
        assertTrue(labels(password).contains("user name"), labels(password));
        JTextField userName = findAll(password, JTextField.class).get(0);
        SwingUtilities.invokeAndWait(() -> userName.setText("admin"));
        setText(password, JPasswordField.class, "secret");
        click(password, "OK");

        Window newerMib = waitForDialog();
        assertTrue(labels(newerMib).contains("newer console"), labels(newerMib));
        click(newerMib, "Cancel");
        Window cancelled = waitForDialog();
        assertTrue(labels(cancelled).contains("needs a newer"), labels(cancelled));
        click(cancelled, "OK");
        Window login = waitFor(w -> w.getClass().getSimpleName().equals("LoginDialog"));
        setText(login, JPasswordField.class, "passphrase");
        click(login, "Log in as administrator");
        click(waitForDialog(), "Ignore");
        waitFor(w -> w.getClass().getSimpleName().equals("FspmcMainFrame"));
    }

    @Test
    @Order(2)
    void lostServerSessionIsReconnected() throws Exception {
        JFrame main = (JFrame) waitFor(w -> w.getClass().getSimpleName().equals("FspmcMainFrame"));
        server.stop();
        server = new FsmsStandIn(port, data, AUTH);
        menuItem(main, "View", "Refresh All");
        Window lost = waitForDialog();
        assertTrue(labels(lost).contains("was lost"), labels(lost));
        click(lost, "Reconnect");
        for (int i = 0; i < 50 && !messages(main).contains("was restored"); i++) {
            Thread.sleep(100);
        }
        assertTrue(messages(main).contains("was restored"), messages(main));
        for (Window window : Window.getWindows()) {
            assertFalse(window.isShowing() && window instanceof Dialog, labels(window)); // no "Try again"
        }
    }

    // --- setting up and driving the windows (as a user does)

    /** The anti-virus MIB, described as needing a newer console. */
    private static void writeNewerMib(File mibDir) throws Exception {
        Path description = home.resolve("2213.12.txt");
        Files.writeString(description, Files.readString(Path.of("src/main/mib/2213.12.txt"))
                .replace("\"Anti-Virus\"", "\"Anti-Virus\" minFSAVersion=99"));
        MibBuilder.build(description.toFile(), mibDir);
    }

    /** A message or question box of the console. */
    private static Window waitForDialog() throws InterruptedException {
        return waitFor(w -> w instanceof Dialog && w.getClass().getName().startsWith("com.telteno.common"));
    }

    /** The texts of the message panel's lists (one a message group, also those not in front). */
    private static String messages(Container container) {
        StringBuilder text = new StringBuilder();
        for (Component component : container.getComponents()) {
            if (component instanceof JList) {
                ListModel<?> model = ((JList<?>) component).getModel();
                for (int i = 0; i < model.getSize(); i++) {
                    text.append(model.getElementAt(i)).append(' ');
                }
            } else if (component instanceof Container) {
                text.append(messages((Container) component));
            }
        }
        return text.toString();
    }
}
