package com.telteno.fspmc.ui.av.settings;

import static com.telteno.fspmc.ConsoleWindows.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.telteno.stubs.fsms.ConsoleCore;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * In the running console on the stand-in, the anti-virus mode's Communication page locks and
 * unlocks all its settings for the hosts, marks a value out of range, and its link opens the web
 * club settings in a window of their own. Needs a display (Xvfb).
 */
class AVSettingsPageTest {

    @Test
    void pageLocksSettingsAndOpensItsSettingsWindow() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Path home = Files.createTempDirectory("console-home");
        int port = ConsoleCore.startStandIn(Files.createTempDirectory("fsms"));
        String workingDirectory = System.getProperty("user.dir");
        startConsole(home);
        try {
            runSetupWizard(port, "passphrase");
            JFrame main = mainWindow();
            for (int i = 0; i < main.getJMenuBar().getMenu(2).getItemCount(); i++) {
                JMenuItem item = main.getJMenuBar().getMenu(2).getItem(i);
                if (item != null && "Anti-virus mode".equals(item.getText())) {
                    SwingUtilities.invokeLater(item::doClick);
                }
            }
            Thread.sleep(1500);
            click(main, "Settings");
            click(main, "Communication");
            assertEquals(List.of(false, false), locks(main)); // configuration mode, polling interval
            click(main, "Disallow host changes");
            assertEquals(List.of(true, true), locks(main));
            click(main, "Allow host changes");
            assertEquals(List.of(false, false), locks(main));

            // a polling interval out of the MIB's range shows in red, in a field wide enough to read
            JTextField interval = findAll(main, JTextField.class).stream()
                    .filter(field -> SwingUtilities.getAncestorOfClass(AVSettingsPanel.class, field) != null).findFirst().get();
            SwingUtilities.invokeAndWait(() -> interval.setText("5000"));
            assertTrue(interval.getForeground().getRed() > 200, interval.getForeground().toString());
            assertTrue(interval.getWidth() > 50, "width " + interval.getWidth());

            click(main, "Web club...");
            Window webClub = waitFor(w -> w instanceof Dialog && "Web club".equals(((Dialog) w).getTitle()));
            assertEquals(List.of(false), locks(webClub));
        } finally {
            System.setProperty("user.dir", workingDirectory);
        }
    }

    /** Whether each lock (final) button showing in the window is pressed. */
    private static List<Boolean> locks(Container window) {
        List<Boolean> locks = new ArrayList<>();
        for (JToggleButton button : findAll(window, JToggleButton.class)) {
            if (SwingUtilities.getAncestorOfClass(AVSettingsPanel.class, button) != null) {
                locks.add(button.isSelected());
            }
        }
        return locks;
    }
}
