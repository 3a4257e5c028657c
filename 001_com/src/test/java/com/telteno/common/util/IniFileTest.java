/*
 * Checks IniFile in two ways. One test parses hand-written text that mixes CRLF and LF line ends
 * and then looks up entries. The other builds a file in memory, writes it to a byte stream and
 * reads it back, so that values written as UTF-8 survive the round trip.
 */
package com.telteno.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class IniFileTest {

    /**
     * Encodes the text as ISO-8859-1, one byte per char, so the parser sees exactly the ASCII
     * bytes written in each test.
     */
    private static IniFile parse(String content) throws IOException {
        return new IniFile(new ByteArrayInputStream(content.getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    void parsesSectionsEntriesAndComments() throws IOException {
        IniFile ini = parse("orphan=dropped\r\n"
                + "; comment=ignored\r\n"
                + "[Version]\r\n"
                + "  AdminMajorVersion =  1  \r\n"
                + "url=http://host/a?b=c\r\n"
                + "no equals sign\r\n"
                + "empty=\r\n"
                + "[Access] trailing text\n"
                + "LockFile=lock ; not a comment\n");

        // Lookups ignore the case of section and key, and the spaces around both key and value are
        // trimmed, so "  1  " reads as "1".
        assertEquals("1", ini.getString("version", "adminmajorversion"));
        assertEquals("http://host/a?b=c", ini.getString("Version", "url"));
        assertEquals("", ini.getString("Version", "empty"));
        // A line without '=' and a line starting with ';' add no entry.
        assertNull(ini.getString("Version", "no equals sign"));
        assertNull(ini.getString("Version", "; comment"));
        // A ';' inside a value stays part of it, because only whole lines are treated as comments.
        assertEquals("lock ; not a comment", ini.getString("Access", "LockFile"));
        // Only [Version] and [Access] count, so the "orphan" line before the first header makes no
        // section of its own.
        assertEquals(2, ini.getSectionSet().size());
    }

    @Test
    void utf8ValuesSurviveWritingAndReading() throws IOException {
        IniFile ini = new IniFile(true);
        ini.setUTF8String("custom", "name", "Jörg Åström €");
        ini.setString("custom", "plain", "abc");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ini.writeTo(out);

        IniFile reread = new IniFile(new ByteArrayInputStream(out.toByteArray()));
        // The section and key here are spelled in a different case than when written, so the UTF-8
        // lookup also ignores case.
        assertEquals("Jörg Åström €", reread.getUTF8String("Custom", "Name"));
        assertEquals("abc", reread.getString("custom", "plain"));
    }
}
