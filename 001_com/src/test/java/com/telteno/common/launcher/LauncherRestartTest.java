package com.telteno.common.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts an application through the launcher (command s) from a launcher.cl file, as the console
 * is started; the application restarts itself the way the console's restart does, and the
 * launcher's new process (command r) hands it the environment of the old one (C8).
 */
class LauncherRestartTest {

    /** The first start: restart through the launcher, handing over an environment, and end. */
    public static void main(String[] args) throws LauncherException {
        Launcher.restart();
        Launcher.transferEnvironment("admin keys".getBytes(StandardCharsets.UTF_8), null, null, null, null, null);
        Launcher.replaceAndExit();
    }

    /** The restarted process: keeps what it was handed in the file its argument names. */
    public static void main(String[] args, byte[] environment) throws Exception {
        Files.write(Paths.get(args[0]), environment);
    }

    @Test
    void restartHandsTheEnvironmentToANewProcess(@TempDir Path dir) throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String classPath = System.getProperty("java.class.path");
        Path launcherCl = dir.resolve("launcher.cl");
        Path received = dir.resolve("environment");
        Files.write(launcherCl, Arrays.asList(
                java + " -cp " + classPath + " " + Launcher.class.getName() + " s @" + launcherCl,
                classPath.replace(File.pathSeparatorChar, ';'),
                LauncherRestartTest.class.getName(),
                received.toString()));

        Process first = new ProcessBuilder(java, "-cp", classPath, Launcher.class.getName(), "s", "@" + launcherCl)
                .redirectErrorStream(true).redirectOutput(dir.resolve("first.log").toFile()).start();
        assertEquals(LauncherExitCode.OK.getCodeValue(), first.waitFor(), Files.readString(dir.resolve("first.log")));
        for (int i = 0; i < 200 && !Files.exists(received); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        assertTrue(Files.exists(received));
        assertEquals("admin keys", Files.readString(received));
    }
}
