/*
 * Checks ArpFileParser. It reads an INI-style report of programs on one host, which must start
 * with a Header section of format 1. Each later section, named by a digest, is passed as an
 * Application of that host to a consumer as soon as it is read.
 */
package com.telteno.fsavns.app;

import NortaZo.TelteNo.Administrator.domain.Host;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ArpFileParserTest {

    /**
     * Collects each parsed application through the consumer, in file order.
     */
    static List<Application> parse(String file) throws Exception {
        List<Application> apps = new ArrayList<Application>();
        new ArpFileParser(new Host("WS01")).parse(
                new ByteArrayInputStream(file.getBytes(StandardCharsets.US_ASCII)), apps::add);
        return apps;
    }

    @Test
    void reportedProgramsBecomeApplicationsOfTheirHost() throws Exception {
        // Keys ignore case, so "NAME" and "Name" both give the program name.
        List<Application> apps = parse("[Header]\nFormat=1\n"
                + "[3f786850e387550fdab836ed7e6dc881de23001b]\nNAME=browser.exe\nVersion=2.1\nPublisher=Web Co\nDescription=Browser\n"
                + "[0000000000000000000000000000000000000000]\nName=tool.exe\n");
        assertEquals(2, apps.size());
        Application browser = apps.get(0);
        assertEquals("3f786850e387550fdab836ed7e6dc881de23001b", browser.getDigest());
        assertEquals("browser.exe", browser.getExeName());
        assertEquals("Web Co", browser.getPublisher());
        // Every application carries the host that was given to the parser.
        assertEquals("WS01", browser.getHostsString());
        assertFalse(browser.isFakeDigest());
        assertTrue(apps.get(1).isFakeDigest());

        // Format 2 and a missing Header section are both rejected.
        assertThrows(ArpFormatException.class, () -> parse("[Header]\nFormat=2\n[ab]\nName=a.exe\n"));
        assertThrows(ArpFormatException.class, () -> parse("[ab]\nName=a.exe\n"));
        List<Application> delivered = new ArrayList<Application>();
        // The second section has no Name, so parsing fails there.
        assertThrows(ArpFormatException.class, () -> new ArpFileParser(new Host("WS01")).parse(
                new ByteArrayInputStream("[Header]\nFormat=1\n[ab]\nName=a.exe\n[cd]\nVersion=1\n".getBytes(StandardCharsets.US_ASCII)),
                delivered::add));
        // The first application was already delivered before the failure, so the consumer must
        // cope with partial results.
        assertEquals(1, delivered.size());
    }
}
