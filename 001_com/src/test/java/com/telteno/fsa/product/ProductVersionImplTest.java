/*
 * Checks that ProductVersionImpl.getProperty reads a key from the header section named after the
 * product's code name, and falls back to the given default when the key is absent. version and
 * pack are shared with SelectProductPageTest. pack sets the private headerFile field by
 * reflection, so no package file is read.
 */
package com.telteno.fsa.product;

import com.telteno.common.util.IniFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ProductVersionImplTest {

    @Test
    void propertyIsReadFromTheProductSectionOrDefaulted() throws Exception {
        ProductVersionImpl agent = version("fsma", "1.3.6.1.4.1.2213.11", pack("[fsma]\r\nVersion=9.00\r\n"));

        assertEquals("9.00", agent.getProperty("Version", "8.00"));
        assertEquals("none", agent.getProperty("UninstallArgument", "none"));
    }

    static ProductVersionImpl version(String codeName, String oid, InstallationPackage ip) {
        // Every version is built with number 9.0 and label "9.00", the text that
        // SelectProductPageTest expects in its checkbox labels.
        ProductVersionImpl version = new ProductVersionImpl(new Product(codeName, codeName, oid, null), 9.0f, "9.00");
        version.addInstallationPackage(ip);
        return version;
    }

    /** A package whose header, as read from its package.hdr, is the given text. */
    static InstallationPackage pack(String header) throws Exception {
        InstallationPackage ip = new InstallationPackage(null, null, new InstallationFileLocation(new File("fsma.jar")));
        Field headerFile = InstallationPackage.class.getDeclaredField("headerFile");
        headerFile.setAccessible(true);
        headerFile.set(ip, new IniFile(new ByteArrayInputStream(header.getBytes(StandardCharsets.ISO_8859_1))));
        return ip;
    }
}
