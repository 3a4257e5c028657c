package com.telteno.fspmc.ui.advanced.xmleditor;

import static com.telteno.fspmc.ConsoleWindows.*;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.telteno.stubs.fsms.ConsoleCore;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * In the running console on the stand-in, the management agent's product node in the policy
 * tree opens its product page from the console's page folder, where the console keeps the pages
 * (type 48) it takes from the server, and the page's field sets the domain's value, which the
 * policy tree then shows. Needs a display (Xvfb).
 */
class ProductPageTest {

    @Test
    void productNodeOpensItsPageWhichSetsAValue() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Path home = Files.createTempDirectory("console-home");
        Path pages = Files.createDirectories(home.resolve("mib/xmleditor"));
        Files.copy(Path.of("src/main/xmlpage/2213.11.xml"), pages.resolve("2213.11.xml"));
        int port = ConsoleCore.startStandIn(Files.createTempDirectory("fsms"));
        String workingDirectory = System.getProperty("user.dir");
        startConsole(home);
        try {
            runSetupWizard(port, "passphrase");
            JFrame main = mainWindow();
            select(main, "Management Agent");
            // the page's own titles: a title in place of the setting's name, and a group
            List<String> titles = findAll(main, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
            assertTrue(titles.containsAll(List.of("Polling interval", "HTTP")), titles.toString());
            JTextField interval = findAll(main, JTextField.class).stream().filter(field -> "10".equals(field.getText()))
                    .findFirst().orElseThrow(); // the polling interval's default
            SwingUtilities.invokeAndWait(() -> interval.setText("25"));

            // the policy tree shows the domain's value beside the setting
            select(main, "Management Agent", "Settings", "Communication");
            List<String> rows = new ArrayList<>();
            for (JTree tree : findAll(main, JTree.class)) {
                SwingUtilities.invokeAndWait(() -> tree.expandPath(tree.getSelectionPath()));
                for (int row = 0; row < tree.getRowCount(); row++) {
                    rows.add(tree.getPathForRow(row).getLastPathComponent().toString());
                }
            }
            assertTrue(rows.contains("Polling interval (minutes) = 25"), rows.toString());
        } finally {
            System.setProperty("user.dir", workingDirectory);
        }
    }
}
