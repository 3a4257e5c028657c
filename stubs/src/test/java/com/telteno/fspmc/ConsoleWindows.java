package com.telteno.fspmc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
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
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the running console's windows as a user does, for the tests that start it.
 */
public final class ConsoleWindows {

    private ConsoleWindows() {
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

    /** Selects the first node of a showing tree whose text starts with the text, opening the nodes above it. */
    public static void selectTreeNode(Container window, String text) throws Exception {
        for (JTree tree : findAll(window, JTree.class)) {
            for (int row = 0; row < tree.getRowCount(); row++) {
                final int shown = row;
                if (tree.getPathForRow(row).getLastPathComponent().toString().startsWith(text)) {
                    SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(shown));
                    Thread.sleep(1000);
                    return;
                }
                SwingUtilities.invokeAndWait(() -> tree.expandRow(shown));
            }
        }
        throw new AssertionError("no tree node " + text);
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
