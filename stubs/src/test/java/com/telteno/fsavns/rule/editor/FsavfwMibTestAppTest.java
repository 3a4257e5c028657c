package com.telteno.fsavns.rule.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telteno.stubs.mib.MibBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The MIB test tool on the firewall's MIB and on the management agent's. */
class FsavfwMibTestAppTest {

    @TempDir
    Path dir;

    @Test
    void theFirewallMibPassesAndTheAgentsFails() throws Exception {
        String firewall = run(MibBuilder.build(new File("src/main/mib/2213.25.txt"), dir.toFile()));
        assertTrue(firewall.contains(System.lineSeparator() + "OK: "), firewall);

        String agent = run(MibBuilder.build(new File("src/main/mib/2213.11.txt"), dir.toFile()));
        assertTrue(agent.contains("FAILED: the product is 1.3.6.1.4.1.2213.11, not 1.3.6.1.4.1.2213.25"), agent);
        assertTrue(agent.contains("FAILED: the rules table 1.3.6.1.4.1.2213.25.1.10 is missing"), agent);
        assertTrue(agent.contains("FAILED: the active security level leaf 1.3.6.1.4.1.2213.25.1.30.30 is missing"), agent);
        assertTrue(agent.endsWith("7 test(s) failed." + System.lineSeparator()), agent);
    }

    private static String run(File mib) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            FsavfwMibTestApp.main(new String[] { mib.getPath() });
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }
}
