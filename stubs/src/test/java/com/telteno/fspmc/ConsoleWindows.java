package com.telteno.fspmc;

import com.telteno.stubs.fsms.ConsoleCore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * Drives the running console's windows as a user does, for the tests that start it.
 */
public final class ConsoleWindows {

    private ConsoleWindows() {
    }

    /**
     * Starts the console in the home, which gets the GUI modes and every MIB described in
     * src/main/mib, as the start script prepares it.
     */
    public static void startConsole(Path home) throws IOException {
        File mibDir = home.resolve("mib").toFile();
        // The console makes its MIB image folder relative to the process's folder, not the home.
        new File(mibDir, "images").mkdirs();
        Files.createDirectories(home.resolve("lib")); // the admin key pair goes here, as the start script makes it
        ConsoleCore.buildMibs(home);
        for (String mode : new String[] {"advanced", "av"}) {
            zip(Path.of("../001_com/src/main/modes", mode), home.resolve("modes/" + mode + ".zip"));
        }
        System.setProperty("user.dir", home.toString());
        Thread console = new Thread(() -> Fspmc.main(new String[0]), "console");
        console.setDaemon(true);
        console.start();
    }

    /**
     * Runs the first-run setup wizard as an administrator of the management server on the port,
     * protecting the new admin key with the passphrase.
     */
    public static void runSetupWizard(int port, String passphrase) throws Exception {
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
        setText(wizard, JPasswordField.class, passphrase);
        click(wizard, "Next >");
        click(wizard, "Finish");
    }

    public static JFrame mainWindow() throws InterruptedException {
        return (JFrame) waitFor(w -> w.getClass().getSimpleName().equals("FspmcMainFrame"));
    }

    /** Selects a node of the policy view's MIB tree by the names on its path below the company. */
    public static void select(JFrame main, String... names) throws Exception {
        for (int wait = 0; wait < 300 && findAll(main, JTree.class).size() < 2; wait++) {
            Thread.sleep(100);
        }
        for (JTree tree : findAll(main, JTree.class)) {
            Object node = tree.getModel().getRoot();
            if (tree.isRootVisible()) { // the domain tree: the root domain
                SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(0));
                continue;
            }
            TreePath path = new TreePath(node);
            List<String> below = new ArrayList<>(List.of("TelteNo"));
            below.addAll(List.of(names));
            for (String name : below) {
                TreePath expanded = path;
                SwingUtilities.invokeAndWait(() -> tree.expandPath(expanded));
                Object parent = node;
                node = null;
                for (int i = 0; node == null && i < tree.getModel().getChildCount(parent); i++) {
                    Object child = tree.getModel().getChild(parent, i);
                    if (name.equals(String.valueOf(child).trim())) {
                        node = child;
                    }
                }
                if (node == null) {
                    throw new AssertionError("no node " + name + " below " + parent);
                }
                path = path.pathByAddingChild(node);
            }
            TreePath selected = path;
            SwingUtilities.invokeAndWait(() -> {
                tree.scrollPathToVisible(selected);
                tree.setSelectionPath(selected);
            });
            Thread.sleep(1000);
            return;
        }
        throw new AssertionError("no MIB tree");
    }

    /** Zips a GUI mode folder (mode.xml, mode.properties) as the console's home holds it. */
    public static void zip(Path folder, Path zip) throws IOException {
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String name : new String[] {"mode.xml", "mode.properties"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(Files.readAllBytes(folder.resolve(name)));
                out.closeEntry();
            }
        }
    }

    public static Window waitFor(Predicate<Window> wanted) throws InterruptedException {
        for (int i = 0; i < 900; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && wanted.test(window)) {
                    return window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("window not shown");
    }

    public static void menuItem(JFrame frame, String menuText, String itemText) throws InterruptedException {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = frame.getJMenuBar().getMenu(i);
            for (int j = 0; menu != null && menuText.equals(menu.getText()) && j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (item != null && itemText.equals(item.getText())) {
                    SwingUtilities.invokeLater(item::doClick);
                    Thread.sleep(700);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + menuText + " > " + itemText);
    }

    /** Clicks later on the event thread, since a click may open a modal dialog. */
    public static void click(Container window, String text) throws InterruptedException {
        for (AbstractButton button : findAll(window, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                SwingUtilities.invokeLater(button::doClick);
                Thread.sleep(700);
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + window);
    }

    public static void setText(Window window, Class<? extends JTextComponent> type, String text)
            throws Exception {
        for (JTextComponent field : findAll(window, type)) {
            SwingUtilities.invokeAndWait(() -> field.setText(text));
        }
        Thread.sleep(300);
    }

    public static String labels(Window window) {
        StringBuilder text = new StringBuilder();
        for (JLabel label : findAll(window, JLabel.class)) {
            text.append(label.getText()).append(' ');
        }
        return text.toString();
    }

    /** Showing components of the type, in layout order. */
    public static <T> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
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
