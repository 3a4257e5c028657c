/*
 * All steps share one console started in startConsole, so each @Order step begins from the window
 * the previous step left open, and the static home, port and passphrase tie them together. The
 * helpers work only from outside the console: waitFor polls Window.getWindows for a showing
 * window, findAll walks its component tree, and click queues a button press on the event thread
 * and then pauses. Text fields are filled with invokeAndWait, so a value is set before the next
 * click is queued. savedProperties rereads the settings file under home/lib each time, so each
 * check sees the console's latest save.
 */
package com.telteno.fspmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs the console in a fresh home folder and drives its windows the way a user does: the first
 * run setup wizard, the login dialog and its connection profiles, whose dialog
 * rejects a malformed server address. The server address points at a closed local port, so every
 * session start ends in a connection error and the console returns to the login dialog. The
 * console can start once in a JVM, so the jobs are steps of one run. Needs a display (Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConsoleLoginTest {

    /**
     * Set in the setup wizard in step 1 and typed again at login in step 2, which fails if the two
     * differ.
     */
    private static final String PASSPHRASE = "correct horse";

    /**
     * Temporary folder that becomes the console's working directory; the key files and the saved
     * properties are read from its lib folder.
     */
    private static Path home;
    /**
     * Port of a listening socket that was closed at once, so nothing listens on it while the
     * console runs.
     */
    private static int port;
    /**
     * Kept only so that restoreWorkingDirectory can put user.dir back; it stays null when the
     * assumption below skips the class.
     */
    private static String workingDirectory;

    @BeforeAll
    static void startConsole() throws IOException {
        // Without a display the assumption aborts here, before any field is set, so every test is
        // skipped and the restore step finds workingDirectory null.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        home = Files.createTempDirectory("console-home");
        Files.createDirectories(home.resolve("lib")); // the admin key pair goes here, as the start script makes it
        // Binding to port 0 lets the system pick a free port; closing the socket at once leaves
        // that port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        workingDirectory = System.getProperty("user.dir");
        // The later checks look for files under home/lib, so user.dir must point at home before
        // main runs.
        System.setProperty("user.dir", home.toString());
        Thread console = new Thread(() -> Fspmc.main(new String[0]), "console");
        // As a daemon thread, the console, which stays in its login dialog, cannot keep the JVM
        // alive after the tests end.
        console.setDaemon(true);
        console.start();
    }

    /** The console stays in its login dialog; only the home folder setting is given back. */
    @AfterAll
    static void restoreWorkingDirectory() {
        if (workingDirectory != null) {
            System.setProperty("user.dir", workingDirectory);
        }
    }

    @Test
    @Order(1)
    void setupWizardCreatesAdminKeysAndServerLocation() throws Exception {
        Window wizard = waitForWindow("SetupWizard");
        click(wizard, "Next >");
        click(wizard, "Administrator");
        click(wizard, "Next >");
        // setText fills every showing text field of that type, so this page must have only the
        // server address field visible.
        setText(wizard, JTextField.class, "http://127.0.0.1:" + port + "/");
        click(wizard, "Next >");
        click(wizard, "Next >"); // key files: lib/admin.pub and lib/admin.prv
        List<JRootPane> rootPanes = findAll(wizard, JRootPane.class);
        // findAll returns root panes in layout order, so the last one belongs to the innermost
        // showing page.
        Component glassPane = rootPanes.get(rootPanes.size() - 1).getGlassPane(); // the seed page's
        // Sends 400 mouse moves spread over the glass pane: x = i % 300 and y = 7i % 200, so i =
        // 50 gives (50, 150). Each move is dispatched and finished on the event thread before the
        // next one.
        for (int i = 0; i < 400; i++) {
            final int x = i % 300;
            final int y = (i * 7) % 200;
            SwingUtilities.invokeAndWait(() -> glassPane.dispatchEvent(new MouseEvent(glassPane,
                    MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false)));
        }
        // Every showing password field receives the same text, so a passphrase field and its
        // repeat field match.
        setText(wizard, JPasswordField.class, PASSPHRASE);
        click(wizard, "Next >");
        click(wizard, "Finish");

        // After Finish the console tries the closed port and shows an error box; the file checks
        // run while that box is still open.
        Window error = waitForDialog();
        assertTrue(Files.size(home.resolve("lib/admin.pub")) > 0);
        assertTrue(Files.size(home.resolve("lib/admin.prv")) > 0);
        Properties saved = savedProperties();
        // The saved server location is the URL typed into the wizard with "fsms/fsmsh.dll"
        // appended.
        assertEquals("http://127.0.0.1:" + port + "/fsms/fsmsh.dll", saved.getProperty("fsa.comm.fsms1"));
        assertEquals("1", saved.getProperty("fsa.session.adminmode"));
        click(error, "OK");
    }

    @Test
    @Order(2)
    void loginChecksThePassphraseBeforeConnecting() throws Exception {
        // Step 1 closed the error box, after which the console shows this dialog again.
        Window login = waitForWindow("LoginDialog");
        setText(login, JPasswordField.class, "wrong");
        click(login, "Log in as administrator");
        Window refused = waitForDialog();
        // The joined label text is also the failure message, so a failed check shows what the box
        // said.
        assertTrue(labels(refused).contains("The passphrase is not valid."), labels(refused));
        click(refused, "OK");

        setText(login, JPasswordField.class, PASSPHRASE);
        click(login, "Log in as administrator");
        Window notConnected = waitForDialog();
        // The right passphrase gets past the local check, so this error comes from the connection
        // attempt and says nothing about the passphrase.
        assertTrue(!labels(notConnected).contains("passphrase"), labels(notConnected));
        click(notConnected, "OK");
        assertNotNull(waitForWindow("LoginDialog"));
    }

    @Test
    @Order(3)
    void connectionProfilesAreAddedCopiedAndRemoved() throws Exception {
        Window login = waitForWindow("LoginDialog");
        // The list is found only after this click, because findAll keeps showing components only
        // and find takes the first match.
        click(login, "Connections >>");
        JList<?> list = find(login, JList.class);
        // The one profile is the connection that the wizard saved.
        assertEquals(1, list.getModel().getSize());

        click(login, "Add...");
        Window properties = waitForWindow("ConnectionPropertiesDialog");
        // Fields in layout order: as this test uses them, index 0 holds the profile name and index
        // 1 the server address.
        List<JTextField> fields = findAll(properties, JTextField.class);
        // An address without a scheme is refused, and the properties dialog stays open, so the
        // same field objects are reused below.
        SwingUtilities.invokeAndWait(() -> fields.get(1).setText("servername:8131"));
        click(properties, "OK");
        Window malformed = waitForDialog();
        assertTrue(labels(malformed).contains("The server address is not a valid URL."), labels(malformed));
        click(malformed, "OK");
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("second");
            fields.get(1).setText("http://127.0.0.1:" + port + "/second/");
        });
        click(properties, "OK");
        // Adding updates the list asynchronously, so the test polls for the new size instead of
        // checking it once.
        waitUntil(() -> list.getModel().getSize() == 2);
        assertEquals("second", savedProperties().getProperty("fsa.comm.name.fsms1"));

        // The Copy button opens the properties dialog again, and its OK adds a third entry.
        click(login, "Copy");
        click(waitForWindow("ConnectionPropertiesDialog"), "OK");
        waitUntil(() -> list.getModel().getSize() == 3);

        click(login, "Remove");
        // Remove asks first, and only the Yes answer deletes the entry.
        click(waitForDialog(), "Yes");
        waitUntil(() -> list.getModel().getSize() == 2);
    }

    @Test
    @Order(4)
    void readOnlyLoginIsOfferedAgainOnceAnEmptyListGetsAProfile() throws Exception {
        Window login = waitForWindow("LoginDialog");
        JList<?> list = find(login, JList.class);
        // Deletes entry 0 until the list is empty. size is captured before each removal so that
        // the wait can expect exactly one entry fewer, and the next pass sees the updated model.
        while (list.getModel().getSize() > 0) {
            final int size = list.getModel().getSize();
            SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
            click(login, "Remove");
            click(waitForDialog(), "Yes");
            waitUntil(() -> list.getModel().getSize() == size - 1);
        }
        // With no profile left, read-only login is disabled; the check below shows it is enabled
        // again after one profile is added.
        assertFalse(button(login, "Log in read-only").isEnabled());

        click(login, "Add...");
        Window properties = waitForWindow("ConnectionPropertiesDialog");
        List<JTextField> fields = findAll(properties, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("third");
            fields.get(1).setText("http://127.0.0.1:" + port + "/third/");
        });
        click(properties, "OK");
        waitUntil(() -> list.getModel().getSize() == 1);
        assertTrue(button(login, "Log in read-only").isEnabled());
    }

    // --- driving the windows

    private static Properties savedProperties() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(home.resolve("lib/Administrator.properties").toFile())) {
            properties.load(in);
        }
        return properties;
    }

    private static Window waitForWindow(String className) throws InterruptedException {
        // Matches the simple class name, so a window of that name in any package qualifies.
        return waitFor(w -> w.getClass().getSimpleName().equals(className));
    }

    /** A message or question box: a dialog other than the console's own named windows. */
    private static Window waitForDialog() throws InterruptedException {
        // Matches dialogs whose class lies in the common package; the named console windows are in
        // other packages and are never matched.
        return waitFor(w -> w instanceof Dialog && w.getClass().getName().startsWith("com.telteno.common"));
    }

    private static Window waitFor(Predicate<Window> wanted) throws InterruptedException {
        // Polls 600 times at 100 ms, about one minute, returns the first showing match and fails
        // with an AssertionError after that.
        for (int i = 0; i < 600; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && wanted.test(window)) {
                    return window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("window not shown");
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 100 polls at 100 ms, about ten seconds. The final assert reads the condition once
        // more, so a condition that never holds fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Clicks later on the event thread, since a click may open a modal dialog. */
    private static void click(Window window, String text) throws InterruptedException {
        for (AbstractButton button : findAll(window, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                // invokeLater keeps the test thread free when the click opens a modal dialog,
                // which would block invokeAndWait. The 700 ms pause gives the resulting window
                // time to appear, and only the first button with that exact text is pressed.
                SwingUtilities.invokeLater(button::doClick);
                Thread.sleep(700);
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + window);
    }

    private static AbstractButton button(Window window, String text) {
        // Looks the button up as click does but leaves it alone, so that its state can be read.
        for (AbstractButton button : findAll(window, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text + " in " + window);
    }

    private static void setText(Window window, Class<? extends JTextComponent> type, String text)
            throws Exception {
        for (JTextComponent field : findAll(window, type)) {
            // Each field is set on the event thread and finished before the next; the pause
            // afterwards lets listeners react before the next step.
            SwingUtilities.invokeAndWait(() -> field.setText(text));
        }
        Thread.sleep(300);
    }

    private static String labels(Window window) {
        StringBuilder text = new StringBuilder();
        for (JLabel label : findAll(window, JLabel.class)) {
            // Joins all showing label texts with a space after each, so contains checks work
            // across labels.
            text.append(label.getText()).append(' ');
        }
        return text.toString();
    }

    private static <T> T find(Container container, Class<T> type) {
        // Throws IndexOutOfBoundsException when no showing component of the type exists.
        return findAll(container, type).get(0);
    }

    /** Showing components of the type, in layout order. */
    private static <T> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth first: a matching component comes before its children. Hidden containers are still
        // searched, but only components that are showing are kept.
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && component.isShowing()) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(findAll((Container) component, type));
            }
        }
        return found;
    }
}
