package com.telteno.fsa.policy.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.telteno.stubs.fsms.ConsoleCore.handler;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.ProductProperties;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.PolicyRange;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.util.SimpleHashtable;

import com.telteno.common.util.csv.CsvWriter;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.domain.AddDomainsOperation;
import com.telteno.fsa.policy.PolicyDataSavingObserver;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.PolicyManagerPrv;
import com.telteno.fsa.policy.ValueCheckResult;
import com.telteno.stubs.fsms.ConsoleCore;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.mutable.MutableInt;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings jobs through the console's core in an administrator session with the
 * management-server stand-in and the management agent's MIB: a value set, forced and cleared in a
 * domain as its subdomains see it, value restrictions, a settings table through CSV, and saved
 * policy data read again.
 */
class SettingsJobsTest {

    private static final String POLLING_INTERVAL = "1.3.6.1.4.1.2213.11.1.14.5";
    private static final String CONFIGURATION_MODE = "1.3.6.1.4.1.2213.11.1.14.1";
    private static final String BACKUP_SERVERS = "1.3.6.1.4.1.2213.11.1.14.6";

    private static int port;
    private static Path data;
    @TempDir
    Path home;
    private FsaPrivateApi fsa;
    private PolicyManagerPrv policies;
    private final String workingDirectory = System.getProperty("user.dir");

    @BeforeAll
    static void startServer() throws Exception {
        data = Files.createTempDirectory("fsms");
        port = ConsoleCore.startStandIn(data);
    }

    @BeforeEach
    void startSession() throws Exception {
        fsa = ConsoleCore.startSession(home, port, new HashMap<>());
        policies = fsa.getPolicyManagerPrv();
    }

    @AfterEach
    void endSession() {
        fsa.getSessionManagerPrv().endSession(false);
        System.setProperty("user.dir", workingDirectory);
    }

    private MIBNode node(String oid) {
        return fsa.getMIBManager().getMib(oid).getNode(oid);
    }

    private String value(Domain domain, MIBNode node) {
        Object value = policies.getPolicy(domain, node);
        return String.valueOf(value != null ? value : policies.getDefaultPolicy(domain, node));
    }

    /** A domain's value is inherited below it until a host overrides it; force and clear. */
    @Test
    void valuesAreInheritedForcedAndCleared() throws Exception {
        SuperDomain root = fsa.getDomainManager().getRootDomain();
        Host host = new Host("HOSTA");
        host.setPlatformId(1);
        AddDomainsOperation add = new AddDomainsOperation(true);
        add.domainToAdd(root, host);
        fsa.getDomainManagerPrv().addDomains(add);
        MIBLeaf interval = (MIBLeaf) node(POLLING_INTERVAL);

        policies.setPolicy(root, interval, SnmpVar.createSnmpVar(interval, "20"));
        assertEquals("20", value(host, interval));
        assertFalse(policies.isOverridden(host, interval));
        policies.setPolicy(host, interval, SnmpVar.createSnmpVar(interval, "30"));
        assertEquals("30", value(host, interval));
        assertTrue(policies.isOverridden(host, interval));

        Object undo = policies.markPolicy(root, interval);
        policies.setPolicy(root, interval, SnmpVar.createSnmpVar(interval.getType(), "40", new PolicyRestriction(false, true)));
        assertTrue(((SnmpVar) policies.getPolicy(root, interval)).getPolicyRestriction().isFinal());
        policies.resetPolicy(undo);
        assertEquals("20", value(root, interval)); // undone

        policies.forcePoliciesToSubdomains(root, interval);
        assertFalse(policies.isOverridden(host, interval));
        assertEquals("20", value(host, interval));

        policies.setPolicy(root, interval, null); // clear: the MIB default again
        assertEquals("10", value(root, interval));
        assertEquals("10", value(host, interval));
    }

    /**
     * The MIB's range and choices, and a range narrowed in the policy, accept and refuse values;
     * a table's fixed size set on a domain reaches the hosts' policy file.
     */
    @Test
    void restrictionsAcceptAndRefuseValues() throws Exception {
        MIBLeaf interval = (MIBLeaf) node(POLLING_INTERVAL);
        MIBLeaf mode = (MIBLeaf) node(CONFIGURATION_MODE);
        PolicyRestriction mibRange = interval.getRestriction();
        assertEquals(ValueCheckResult.VALID_VALUE, policies.checkValueAndRestrictions(interval,
                SnmpVar.createSnmpVar(interval, "1440", mibRange)));
        assertEquals(ValueCheckResult.VALUE_OUT_OF_RESTRICTION, policies.checkValueAndRestrictions(interval,
                SnmpVar.createSnmpVar(interval, "2000", mibRange)));
        PolicyRestriction narrowed = new PolicyRange("1", "60", false, false);
        assertEquals(ValueCheckResult.VALID_VALUE, policies.checkValueAndRestrictions(interval,
                SnmpVar.createSnmpVar(interval, "60", narrowed)));
        assertEquals(ValueCheckResult.VALUE_OUT_OF_RESTRICTION, policies.checkValueAndRestrictions(interval,
                SnmpVar.createSnmpVar(interval, "100", narrowed)));
        assertEquals(ValueCheckResult.VALID_VALUE, policies.checkValueAndRestrictions(mode,
                SnmpVar.createSnmpVar(mode, "1", mode.getRestriction())));
        assertEquals(ValueCheckResult.VALUE_OUT_OF_RESTRICTION, policies.checkValueAndRestrictions(mode,
                SnmpVar.createSnmpVar(mode, "3", mode.getRestriction())));
        policies.getPolicyTable(fsa.getDomainManager().getRootDomain(), BACKUP_SERVERS,
                PolicyManager.CreateTable.CREATE_TABLE).setFixedSize(true);
        Host host = new Host("HOSTB");
        host.setPlatformId(1);
        ConsoleCore.distribute(fsa, host);
        try (var files = Files.walk(data.resolve("store"))) {
            assertTrue(files.filter(Files::isRegularFile).anyMatch(file -> text(file).contains(" (fixedsize)")));
        }
    }

    /**
     * Policy data the console saved is read again by the next session; a policy data file whose
     * values hold a class of another library is refused, signed or not. On a server of its own, as
     * it leaves saved policy data behind.
     */
    @Test
    void savedPolicyDataIsReadAndForeignClassesAreRefused() throws Exception {
        int server = ConsoleCore.startStandIn(Files.createTempDirectory("fsms"));
        restart(server);
        Domain root = fsa.getDomainManager().getRootDomain();
        MIBLeaf interval = (MIBLeaf) node(POLLING_INTERVAL);
        MIBTable servers = (MIBTable) node(BACKUP_SERVERS);
        int version = servers.getMIB().getLatestVersion();
        policies.setPolicy(root, interval, SnmpVar.createSnmpVar(interval.getType(), "20", new PolicyRange("1", "60", false, true)));
        RITable table = policies.getPolicyTable(root, BACKUP_SERVERS, PolicyManager.CreateTable.CREATE_TABLE);
        table.addRow(table.createRow(new SnmpVar[] {
                SnmpVar.createSnmpVar((MIBLeaf) servers.getEntry(version).getChildAt(0, version), "1"),
                SnmpVar.createSnmpVar((MIBLeaf) servers.getEntry(version).getChildAt(1, version), "b; c")}));
        table.setFixedSize(true);
        policies.saveCurrentPolicyDataAs("saved", handler(PolicyDataSavingObserver.class, null));

        restart(server);
        root = fsa.getDomainManager().getRootDomain();
        interval = (MIBLeaf) node(POLLING_INTERVAL);
        assertEquals("20", value(root, interval));
        table = policies.getPolicyTable(root, BACKUP_SERVERS, PolicyManager.CreateTable.DO_NOT_CREATE_TABLE);
        assertEquals("b; c", table.rowAt(0).fieldAt(1).getValue());
        assertTrue(table.getFixedSize());
        assertFalse(policies.getPolicyDataLoadingFailure());

        SimpleHashtable values = new SimpleHashtable();
        values.put(POLLING_INTERVAL, SnmpVar.createSnmpVar(interval, "30"));
        values.put(CONFIGURATION_MODE, new MutableInt(1));
        for (boolean signed : new boolean[] {true, false}) {
            try (ObjectOutputStream out = new ObjectOutputStream(fsa.getCommManagerPrv().getPackageLocation(
                    PackageTypes.DOMAIN_DB_POLICY_DATA_FILE, fsa.getDomainManagerPrv().getDomainDirectoryIdentities(root),
                    "2213.11." + policies.getCurrentPolicyData().getId()).openOutputStream())) {
                ProductProperties data = new ProductProperties(values);
                out.writeObject(signed ? fsa.getSessionManagerPrv().sign(data) : data);
            }
            restart(server);
            assertEquals("10", value(fsa.getDomainManager().getRootDomain(), node(POLLING_INTERVAL)));
            assertTrue(policies.getPolicyDataLoadingFailure());
        }
    }

    /** A new session on the server. */
    private void restart(int server) throws Exception {
        endSession();
        fsa = ConsoleCore.startSession(home, server, new HashMap<>());
        policies = fsa.getPolicyManagerPrv();
    }

    private static String text(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A settings table exported as CSV and imported into another domain's table. */
    @Test
    void tableGoesThroughCsv() throws Exception {
        Domain root = fsa.getDomainManager().getRootDomain();
        MIBTable servers = (MIBTable) node(BACKUP_SERVERS);
        int version = servers.getMIB().getLatestVersion();
        RITable table = policies.getPolicyTable(root, BACKUP_SERVERS, PolicyManager.CreateTable.CREATE_TABLE);
        MIBLeaf priority = (MIBLeaf) servers.getEntry(version).getChildAt(0, version);
        MIBLeaf address = (MIBLeaf) servers.getEntry(version).getChildAt(1, version);
        table.addRow(table.createRow(new SnmpVar[] {SnmpVar.createSnmpVar(priority, "1"),
                SnmpVar.createSnmpVar(address, "http://127.0.0.1/a")}));
        table.addRow(table.createRow(new SnmpVar[] {SnmpVar.createSnmpVar(priority, "2"),
                SnmpVar.createSnmpVar(address, "b; c")}));

        StringWriter csv = new StringWriter();
        new RiTableExporter(new CsvWriter(csv, ';'), table, servers, version).exportData();
        assertEquals("\"Priority\";\"Address\"\n\"1\";\"http://127.0.0.1/a\"\n\"2\";\"b; c\"\n",
                csv.toString().replace("\r\n", "\n"));

        Host host = new Host("HOSTA");
        RITable imported = RITable.createRITable(host, BACKUP_SERVERS, policies.getCurrentPolicyData(), fsa);
        new CsvTableImporter(';', imported, servers, version).importData(new StringReader(csv.toString()),
                handler(ImportErrorHandler.class, null));
        assertEquals(2, imported.size());
        assertEquals("b; c", imported.rowAt(1).fieldAt(1).getValue());
    }

    /** An import cancelled at a later conflict keeps the row an earlier conflict was to replace. */
    @Test
    void cancelledCsvImportKeepsTheTable() throws Exception {
        MIBTable servers = (MIBTable) node(BACKUP_SERVERS);
        int version = servers.getMIB().getLatestVersion();
        RITable table = policies.getPolicyTable(fsa.getDomainManager().getRootDomain(), BACKUP_SERVERS,
                PolicyManager.CreateTable.CREATE_TABLE);
        MIBLeaf priority = (MIBLeaf) servers.getEntry(version).getChildAt(0, version);
        MIBLeaf address = (MIBLeaf) servers.getEntry(version).getChildAt(1, version);
        table.addRow(table.createRow(new SnmpVar[] {SnmpVar.createSnmpVar(priority, "1"),
                SnmpVar.createSnmpVar(address, "a")}));
        table.addRow(table.createRow(new SnmpVar[] {SnmpVar.createSnmpVar(priority, "2"),
                SnmpVar.createSnmpVar(address, "b")}));

        Iterator<ImportErrorHandler.ConflictResolveAction> answers =
                List.of(ImportErrorHandler.REPLACE, ImportErrorHandler.CANCEL_IMPORT).iterator();
        ImportErrorHandler replaceThenCancel = new ImportErrorHandler() {
            public void rowConflictsInImportSource(String[] rows) {
            }

            public ConflictResolveAction rowConflictsWithTable(Row tableRow, Row importedRow) {
                return answers.next();
            }
        };
        assertThrows(InterruptedException.class, () -> new CsvTableImporter(';', table, servers, version)
                .importData(new StringReader("1;x\n2;y\n"), replaceThenCancel));
        assertEquals(2, table.size());
        assertEquals("a", table.rowAt(0).fieldAt(1).getValue());
    }
}
