/*
 * Tests the launcher in real processes. A launcher.cl file starts this class's first main, which
 * restarts through the launcher and hands over an environment; the restarted process writes the
 * bytes it received to a file that the test then reads. A second test checks that the launcher's
 * class loader finds a resource in a jar that ends with a zip comment.
 */
package com.telteno.common.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts an application through the launcher (command s) from a launcher.cl file, as the console
 * is started; the application restarts itself the way the console's restart does, and the
 * launcher's new process (command r) hands it the environment of the old one.
 */
class LauncherRestartTest {

    /** The first start: restart through the launcher, handing over an environment, and end. */
    public static void main(String[] args) throws LauncherException {
        // The calls run in this order: restart, then hand over the environment bytes with the
        // other five arguments null, then replace this process and exit.
        Launcher.restart();
        Launcher.transferEnvironment("admin keys".getBytes(StandardCharsets.UTF_8), null, null, null, null, null);
        Launcher.replaceAndExit();
    }

    /** The restarted process: keeps what it was handed in the file its argument names. */
    public static void main(String[] args, byte[] environment) throws Exception {
        // args[0] is the last line of launcher.cl, the file path the test waits for.
        Files.write(Paths.get(args[0]), environment);
    }

    @Test
    void restartHandsTheEnvironmentToANewProcess(@TempDir Path dir) throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String classPath = System.getProperty("java.class.path");
        Path launcherCl = dir.resolve("launcher.cl");
        Path received = dir.resolve("environment");
        // The file lists the launcher command with s and the file itself, then the class path with
        // ';' as its separator on every platform, then the main class, then its argument.
        Files.write(launcherCl, Arrays.asList(
                java + " -cp " + classPath + " " + Launcher.class.getName() + " s @" + launcherCl,
                classPath.replace(File.pathSeparatorChar, ';'),
                LauncherRestartTest.class.getName(),
                received.toString()));

        // Output goes to a log whose text becomes the failure message if the exit code is not OK.
        Process first = new ProcessBuilder(java, "-cp", classPath, Launcher.class.getName(), "s", "@" + launcherCl)
                .redirectErrorStream(true).redirectOutput(dir.resolve("first.log").toFile()).start();
        assertEquals(LauncherExitCode.OK.getCodeValue(), first.waitFor(), Files.readString(dir.resolve("first.log")));
        // This polls for up to 200 × 100 ms, or 20 seconds, for the restarted process to write its
        // file. The extra 200 ms gives the write time to finish once the file exists.
        for (int i = 0; i < 200 && !Files.exists(received); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        assertTrue(Files.exists(received));
        assertEquals("admin keys", Files.readString(received));
    }

    @Test
    void resourcesAreFoundInAJarWithAComment(@TempDir Path dir) throws Exception {
        // The 42-character comment puts the end record 64 bytes before the end of the file.
        File jar = dir.resolve("commented.jar").toFile();
        // The comment is set before the stream closes, so it is written into the jar's end record.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("settings.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.setComment("Built for the console: release 9.0 build 1");
        }
        LauncherClassLoader loader = new LauncherClassLoader(Collections.singletonList(jar.getPath()));
        // The loader is closed in finally so the jar is released even if the assertion fails.
        try {
            assertNotNull(loader.getResource("settings.txt"));
        } finally {
            loader.close();
        }
    }
}
