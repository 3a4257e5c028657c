package com.telteno.fspmc.ui.av;

import static com.telteno.fspmc.ConsoleWindows.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.telteno.common.awt.FTabbedPane;
import com.telteno.stubs.fsms.ConsoleCore;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * The anti-virus mode opens on its first tab when the settings hold a tab index the mode no
 * longer has, e.g. one saved by a mode with more tabs. Needs a display (Xvfb).
 */
class CustomGuiModeTest {

    @Test
    void storedTabIndexBeyondTheTabsOpensTheFirstTab() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Path home = Files.createTempDirectory("console-home");
        Files.createDirectories(home.resolve("lib"));
        Files.writeString(home.resolve("lib/Administrator.properties"), "fsa.ui.av.currentView.av=9\n");
        int port = ConsoleCore.startStandIn(Files.createTempDirectory("fsms"));
        String workingDirectory = System.getProperty("user.dir");
        startConsole(home);
        try {
            runSetupWizard(port, "passphrase");
            JFrame main = mainWindow();
            menuItem(main, "View", "Anti-virus mode");
            FTabbedPane views = findAll(main, FTabbedPane.class).stream()
                    .filter(pane -> pane.indexOfTab("Summary") >= 0).findFirst().get();
            assertEquals("Summary", views.getSelectedTabName());
        } finally {
            System.setProperty("user.dir", workingDirectory);
        }
    }
}
