/*
 * Checks two parts of the version 6 to 8 policy migration. First, the value-mapping rule that
 * turns the old scanning mode and the old public-folder mode into the new public-folder mode,
 * along with the file-extension list converter. Second, HtmlMigrationReport, which writes a page
 * listing migrated groups with old and new values and groups that were not migrated with their
 * reason.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import static com.telteno.common.util.FCollections.entry;
import static com.telteno.common.util.FCollections.map;

import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsav4mse.policymigration.version6to8.ScanningMode;
import com.telteno.fsav4mse.policymigration.version6to8.report.HtmlMigrationReport;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;
import com.telteno.fsav4mse.policymigration.version6to8.report.PolicyMigrationGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScanningModeMigrationTest {

    /** The rule the migrator uses for the version-8 public-folder scanning mode. */
    static AbstractValueMappingRule publicFolderScanningRule() {
        // Pairs each source OID with a map, in order. The first map only knows NONE, so a disabled
        // scanner forces NONE. Any other scanning value falls through to the public-folder map,
        // and when neither map knows its value the result is null. The last list holds the target
        // OID.
        return (AbstractValueMappingRule) PolicyMigrationRules.mapValueToValue(
                Arrays.asList("1.3.6.1.4.1.2213.20.1.10.5.1", "1.3.6.1.4.1.2213.20.1.10.5.300.1"),
                (List) Arrays.asList(new Map[] {
                        map(Arrays.asList(entry(ScanningMode.NONE, ScanningMode.NONE))),
                        map(Arrays.asList(
                                entry(ScanningMode.NONE, ScanningMode.NONE),
                                entry(ScanningMode.ALL, ScanningMode.ALL),
                                entry(ScanningMode.ONLY_INCLUDED, ScanningMode.ONLY_INCLUDED),
                                entry(ScanningMode.ALL_EXCEPT_EXCLUDED, ScanningMode.ALL_EXCEPT_EXCLUDED)))}),
                Arrays.asList("1.3.6.1.4.1.2213.20.1.300.10.20.40"));
    }

    static SnmpVar migrate(ScanningMode scanning, ScanningMode publicFolders) {
        // The two null arguments are not needed by this rule. The values are passed in the same
        // order as the source OIDs.
        return publicFolderScanningRule().mapValue(null, null, Arrays.<SnmpVar>asList(
                new SnmpInt(scanning.getValue()), new SnmpInt(publicFolders.getValue())));
    }

    @Test
    void version6ScanningModesMapToVersion8() {
        // Scanning NONE wins over public folders ALL.
        assertEquals(ScanningMode.NONE.getValue(), migrate(ScanningMode.NONE, ScanningMode.ALL).getValue());
        assertEquals(ScanningMode.ONLY_INCLUDED.getValue(),
                migrate(ScanningMode.ALL, ScanningMode.ONLY_INCLUDED).getValue());
        // Neither 7 nor 9 is a known mode, so no value is produced.
        assertNull(publicFolderScanningRule().mapValue(null, null,
                Arrays.<SnmpVar>asList(new SnmpInt("7"), new SnmpInt("9"))));

        // Commas, semicolons and spaces all separate entries. A repeated "exe" is dropped, and a
        // bare "." becomes "*.".
        assertEquals(Arrays.asList("*.exe", "*.com", "*."),
                Arrays.asList(FileExtensionListConverter.INSTANCE.convertList("exe, com;exe .").toArray()));
    }

    @Test
    void theReportShowsOldAndNewValuesAndWhyAValueWasNotMigrated(@TempDir Path dir) throws Exception {
        Host host = new Host("MAIL01");
        HtmlMigrationReport report = new HtmlMigrationReport("7");
        report.addMigrated(new PolicyMigrationGroup("scanning", host,
                Arrays.asList(new Policy("1.3.6.1.4.1.2213.20.1.10.5.1", "Scanning/Mode", "2", "Only included")),
                Arrays.asList(new Policy("1.3.6.1.4.1.2213.20.1.300.10.20.10", "Transport/Mode", "1", "All"))));
        // A group that was not migrated has no new policies and carries the reason text that the
        // page shows.
        report.addNotMigrated(new PolicyMigrationGroup("spam", host,
                Arrays.asList(new Policy("1.3.6.1.4.1.2213.20.1.50", "Spam/Action", "3")),
                PolicyMigrationGroup.NO_POLICIES, "Spam action <cannot> be migrated"));

        File html = report.saveTo(dir.toFile());
        String page = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
        assertTrue(page.contains("MAIL01"), page);
        assertTrue(page.contains("Only included") && page.contains("Transport/Mode"), page);
        // The reason text is HTML-escaped, so its angle brackets appear as entities.
        assertTrue(page.contains("Spam action &lt;cannot&gt; be migrated"), page);
        // saveTo also writes the image that the page refers to into the same directory.
        assertTrue(Files.size(dir.resolve("leaf.png")) > 0);
    }
}
