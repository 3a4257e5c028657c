/*
 * Checks ConfigFile, which reads the package-type table that drives polling. Each type row is
 * parsed by the column order that the Params key names. The tests load the shipped default
 * content, a rewritten copy of it with an extra empty column, and a file that lacks the Access
 * section.
 */
package com.telteno.fsa.comm;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ConfigFileTest {

    /**
     * Returns the package type with that ID, or fails the test when the config has none.
     */
    private static PackageType find(ConfigFile config, int typeID) {
        for (PackageType type : config.getTypes()) {
            if (type.getTypeID() == typeID) {
                return type;
            }
        }
        throw new AssertionError("no package type " + typeID);
    }

    @Test
    void shippedConfigDefinesThePolledPackageTypes() {
        // The no-argument constructor loads the shipped default content.
        ConfigFile config = new ConfigFile();

        assertEquals(1, config.getConfigVersion());
        PackageType status = find(config, PackageTypes.INCREMENTAL_POLICY_FILE);
        assertEquals(PackageType.INDEX, status.getMethod());
        assertEquals(PackageType.USE_CONST_NAME, status.getProvideName());
        assertEquals("status", status.getName());
        assertEquals(PackageType.INDEX, find(config, PackageTypes.TRAP).getMethod());
        assertEquals(PackageType.CONCAT, find(config, PackageTypes.HOST_AUTOREG_REQUEST).getMethod());
        assertEquals(DirectoryTypes.FsaDomainsDirID,
                find(config, PackageTypes.DOMAIN_DB_DOMAIN_FILE).getSubDir().getDirectoryID());
        assertEquals(DirectoryTypes.InstallDbupdate,
                find(config, PackageTypes.SPLIT_DB_HEADERS).getSubDir().getDirectoryID());
    }

    @Test
    void emptyFieldKeepsTheFieldsAfterItInTheirColumns() throws Exception {
        String content;
        try (InputStream shipped = ConfigFile.getDefaultConfigContent()) {
            content = new String(shipped.readAllBytes(), StandardCharsets.US_ASCII);
        }
        // Adds a Note column after TypeID in Params and an empty field after the ID in every TypeN
        // row. Parsing must still map Method and the later fields by column name, not by position.
        content = content.replace("Params=TypeID,Method,", "Params=TypeID,Note,Method,")
                .replaceAll("(?m)^(Type\\d+=\\d+),", "$1,,");

        ConfigFile config = new ConfigFile(new ByteArrayInputStream(content.getBytes(StandardCharsets.US_ASCII)));

        PackageType status = find(config, PackageTypes.INCREMENTAL_POLICY_FILE);
        assertEquals(PackageType.INDEX, status.getMethod());
        assertEquals(PackageType.USE_CONST_NAME, status.getProvideName());
        assertEquals("status", status.getName());
    }

    @Test
    void configWithoutAccessSectionIsRejected() {
        String content = "[Version]\nAdminMajorVersion=1\nAdminMinorVersion=0\nAdminBuildNumber=0\n";

        // A config with only a Version section fails with ConfigFormatException, because the
        // Access section is required.
        assertThrows(ConfigFormatException.class,
                () -> new ConfigFile(new ByteArrayInputStream(content.getBytes(StandardCharsets.US_ASCII))));
    }
}
