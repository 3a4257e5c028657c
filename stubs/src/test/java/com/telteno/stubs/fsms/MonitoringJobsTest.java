package com.telteno.stubs.fsms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.telteno.stubs.fsms.ConsoleCore.handler;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.util.xml.DomFacade;
import com.telteno.fsa.FsaFactory;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.autoreg.AutoregLoaderHandler;
import com.telteno.fsa.autoreg.AutoregManagerPrv;
import com.telteno.fsa.autoreg.ImportHostHandler;
import com.telteno.fsa.autoreg.ImportRule;
import com.telteno.fsa.autoreg.ImportRuleLoader;
import com.telteno.fsa.comm.CommManagerPrv;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.http.service.alert.AlertSummaryInfo;
import com.telteno.fsa.comm.service.HostDataServicePrv;
import com.telteno.fsa.comm.service.alert.AlertSummaryHandler;
import com.telteno.fsa.comm.service.dbupdate.DbDefinition;
import com.telteno.fsa.comm.service.dbupdate.DbVersion;
import com.telteno.fsa.domain.DomainProperty;
import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fsa.hostmessage.HostMessage;
import com.telteno.fsa.hostmessage.HostMessageLoader;
import com.telteno.fsa.hostmessage.HostMessageType;
import com.telteno.fsa.hostmessage.Severity;
import com.telteno.fsa.product.InstallationPackageLocation;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.fspmc.ConsoleWindows;
import com.telteno.fspmc.ui.av.GuiModeDefinition;
import com.telteno.fspmc.ui.av.GuiModeZipDefinition;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactoryImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The monitoring and host-intake jobs through the console's core, built as FsaFactory builds it, in
 * an administrator session with the management-server stand-in; hosts report with plain uploads.
 */
class MonitoringJobsTest {

    private static final String PRODUCT_VERSION = "1.3.6.1.4.1.2213.11.2.1";
    private static final String LAST_STATUS_UPDATE = "1.3.6.1.4.1.2213.11.2.14.6";

    @TempDir
    Path data;
    @TempDir
    Path home;
    private FsmsStandIn server;
    private FsaPrivateApi fsa;
    private final String workingDirectory = System.getProperty("user.dir");

    @BeforeEach
    void startSession() throws Exception {
        server = new FsmsStandIn(0, data, null);
        Map<String, String> properties = new HashMap<>();
        properties.put("fsa.comm.PackagePollingPeriod5", "200");
        fsa = ConsoleCore.startSession(home, server.getPort(), properties);
    }

    @AfterEach
    void endSession() {
        fsa.getSessionManagerPrv().endSession(false);
        server.stop();
        System.setProperty("user.dir", workingDirectory);
    }

    private int upload(int type, String identity, String fileName, String content) throws Exception {
        return ConsoleCore.upload(server.getPort(), type, identity, fileName, content);
    }

    private static String request(String wins, String department) {
        return "[identity]\r\nwins_name=" + wins + "\r\n[platform]\r\nos_name=1\r\nos_version=6.1\r\n[custom]\r\ndept="
                + department + "\r\n";
    }

    /** Autoregistration requests are counted, imported by hand and by a saved rule. */
    @Test
    void autoregisteredHostsAreImportedByHandAndByRule() throws Exception {
        SuperDomain root = fsa.getDomainManager().getRootDomain();
        upload(13, "host-a", "a", request("HOSTA", "sales"));
        upload(13, "host-b", "b", request("HOSTB", "lab"));
        AutoregManagerPrv autoreg = fsa.getAutoregManagerPrv();
        autoreg.refreshAutoregsCount();
        assertEquals(2, autoreg.getAutoregCount());

        ImportRuleLoader rules = autoreg.getImportRuleLoader();
        ImportRule rule = new ImportRule();
        rule.setTargetDomain(root);
        rule.setCustomProperty("dept", "lab");
        rules.insertRule(rule, 0);
        autoreg.saveImportRules(null);
        rules.load();
        assertEquals("lab", rules.getRule(0).getCustomProperty("dept"));

        List<String> customIDs = new ArrayList<>();
        assertTrue(autoreg.loadAutoregs(customIDs, handler(AutoregLoaderHandler.class, null)));
        assertEquals(List.of("dept"), customIDs);
        autoreg.importHosts(handler(ImportHostHandler.class, null), rules, new DomainProperty[0], new String[] {"dept"});
        assertEquals(1, autoreg.getAutoregCount());
        autoreg.importHosts(handler(ImportHostHandler.class, null), new int[] {0}, root);
        assertEquals(0, autoreg.getAutoregCount());
        List<String> hosts = new ArrayList<>();
        for (Domain child : root.getChildren()) {
            hosts.add(child.toString());
        }
        assertEquals(List.of("hosta", "hostb"), hosts);
    }

    /** A host added by hand, made known to the server by a policy distribution. */
    private Host distributedHost() throws Exception {
        Host host = new Host("HOSTA");
        host.setPlatformId(1);
        ConsoleCore.distribute(fsa, host);
        return host;
    }

    private String status(String version, int lastUpdate) {
        String serial = fsa.getCommManagerPrv().getLastSerialNumber();
        return "-----BEGIN SIGNATURE-----\nc2lnbmVk\n-----END SIGNATURE-----\n8:version1\n1\n{1.3.6.1.4.1 {2213.11 {2 "
                + "{1:DisplayString=" + version.length() + ":" + version + "} {14.5:DisplayString=" + serial.length() + ":" + serial + "} {14.6:Integer=" + lastUpdate + "} {99:Integer=5}}} {2213.12 {2 {1:DisplayString=4:9.00} "
                + "{125:DisplayString=13:2026-12-01_02}}}}\n";
    }

    /**
     * A host's status values after its upload, after a refresh and after polling; the
     * host's policy state, and the age of the server's and the host's virus definitions as the
     * anti-virus mode's summary reads them.
     */
    @Test
    void statusValuesFollowUploadsRefreshAndPolling() throws Exception {
        Host host = distributedHost();
        assertEquals(0, upload(5, "hosta", null, status("8.0.1", 1700000000)));
        StatusManagerPrv status = fsa.getStatusManagerPrv();
        status.refreshAll();
        assertEquals("8.0.1", status.getStatus(host, PRODUCT_VERSION).toString());
        assertEquals("1700000000", status.getStatus(host, LAST_STATUS_UPDATE).toString());
        assertEquals("5", status.getStatus(host, "1.3.6.1.4.1.2213.11.2.99").toString()); // kept, no node in the MIB
        assertEquals(fsa.getCommManagerPrv().getLastSerialNumber(), // the host has the latest policy
                ((SnmpVar) status.getStatus(host, "1.3.6.1.4.1.2213.11.2.14.5")).getValue());
        try (OutputStream out = fsa.getCommManagerPrv().getPackageLocation(60, new Object[] {"aquawin32"}, "FS@aqua")
                .openOutputStream()) { // the server's database update
            out.write(("[Version]\r\nFile_set_visible_version=2026-12-01_02\r\nFile_set_release_date=2026-12-01\r\n"
                    + "File_set_release_time=10:00:00Z\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        ConsoleWindows.zip(Path.of("../001_com/src/main/modes/av"), home.resolve("modes/av.zip"));
        GuiModeDefinition av = GuiModeZipDefinition.load(Files.newInputStream(home.resolve("modes/av.zip")), "av.zip", Locale.ENGLISH);
        DbDefinition virusDb = av.createDbDefinition(DomFacade.getChildByName(av.getRootElement(), "virus-db"));
        DbVersion virusDefinitions = fsa.getCommManagerPrv().getDbUpdateServicePrv().getDbVersion(virusDb);
        assertEquals("2026-12-01_02", virusDefinitions.getVersion());
        assertEquals(1796119200000L, virusDefinitions.getTimestamp());
        // the host summary's definitions version and whether the anti-virus is installed
        HostPropertyFactoryImpl properties = new HostPropertyFactoryImpl(ConsoleCore.console(fsa), av);
        List<String> values = new ArrayList<>();
        for (Element property : DomFacade.getChildren(DomFacade.getDescendantsByName(av.getRootElement(),
                "host-virus-db-update-info").get(1))) {
            values.add(String.valueOf(properties.createHostProperty(null, property.getAttribute("property-id"),
                    property.getAttribute("params")).getValue(host)));
        }
        assertEquals(List.of("2026-12-01_02", "true"), values);

        upload(5, "hosta", null, status("8.0.2", 1700000100));
        status.refreshAll();
        assertEquals("8.0.2", status.getStatus(host, PRODUCT_VERSION).toString());

        upload(5, "hosta", null, status("8.0.3", 1700000200));
        for (int i = 0; i < 50 && !"8.0.3".equals(String.valueOf(status.getStatus(host, PRODUCT_VERSION))); i++) {
            Thread.sleep(100);
        }
        assertEquals("8.0.3", status.getStatus(host, PRODUCT_VERSION).toString());
    }

    private List<HostMessage> load(HostMessageType type) throws Exception {
        HostMessageLoader loader = fsa.getHostMessageManagerPrv().startLoading(type,
                List.of(fsa.getDomainManager().getRootDomain()));
        List<HostMessage> messages = new ArrayList<>();
        for (HostMessage message = loader.next(); message != null; message = loader.next()) {
            messages.add(message);
        }
        loader.close();
        messages.sort(Comparator.comparing(HostMessage::getFileName));
        return messages;
    }

    private AlertSummaryInfo alertSummary() throws Exception {
        AlertSummaryInfo[] summary = new AlertSummaryInfo[1];
        fsa.getCommManagerPrv().getAlertService().getAlertSummaryInfo(List.of(fsa.getDomainManager().getRootDomain()),
                new AlertSummaryHandler() {
                    public void startAlertSummaryInfo() {
                    }

                    public void endAlertSummaryInfo() {
                    }

                    public void alertSummaryInfo(AlertSummaryInfo info, Host host) {
                        summary[0] = info;
                    }
                });
        return summary[0];
    }

    private static String alert(int severity, String reportFile) {
        return "[properties0]\r\nProdOID=1.3.6.1.4.1.2213.11\r\nTrapNumber=1\r\nSeverity=" + severity
                + "\r\nTime=1700000000\r\nTrapCount=1\r\nNotLocalizedText=Scan found a virus\r\n"
                + (reportFile == null ? "" : "ReportFile=" + reportFile + "\r\n");
    }

    /** Alerts and scan reports are listed, counted, acknowledged and deleted. */
    @Test
    void alertsAndScanReportsAreCountedAcknowledgedAndDeleted() throws Exception {
        distributedHost();
        upload(6, "hosta", "a1", alert(3, "r1.htm"));
        upload(6, "hosta", "a2", alert(5, null));
        upload(7, "hosta", "r1", "<!-- version=1 --><!-- time=1700000000 --><!-- product=1.3.6.1.4.1.2213.11 -->"
                + "<!-- severity=5 --><!-- ack=0 --><html><head><title>Scan report</title></head></html>");
        List<HostMessage> alerts = load(HostMessageType.ALERTS);
        assertEquals(2, alerts.size());
        Alert withReport = (Alert) alerts.get(0);
        assertTrue(withReport.isValid() && !withReport.isAck());
        assertEquals(Severity.ERROR, withReport.getSeverity());
        assertEquals("Scan found a virus", withReport.getDescription());
        assertEquals(1, alertSummary().getAlertCountBySeverity(Severity.SECURITY_ALERT));

        HostDataServicePrv hostData = fsa.getCommManagerPrv().getHostDataServicePrv();
        hostData.ackHostData(List.of(alerts.get(1).getPackageLocation()), 6, true);
        assertTrue(load(HostMessageType.ALERTS).get(1).isAck());
        assertEquals(0, alertSummary().getAlertCountBySeverity(Severity.SECURITY_ALERT));
        assertEquals(1, alertSummary().getAlertCountBySeverity(Severity.ERROR));
        hostData.deleteHostData(List.of(withReport.getPackageLocation()), 6);
        assertEquals(1, load(HostMessageType.ALERTS).size());

        List<HostMessage> reports = load(HostMessageType.AV_REPORTS);
        assertEquals(withReport.getAttachedAvReportPackageName(), reports.get(0).getPackageLocation().getName());
        assertEquals("Scan report", reports.get(0).getDescription());
        hostData.ackHostData(List.of(reports.get(0).getPackageLocation()), 7, true);
        assertTrue(load(HostMessageType.AV_REPORTS).get(0).isAck());
        hostData.deleteHostData(List.of(reports.get(0).getPackageLocation()), 7);
        assertEquals(List.of(), load(HostMessageType.AV_REPORTS));
    }

    /** A scan report loaded through its own location is read once. */
    @Test
    void scanReportIsLoadedOnceFromItsLocation() throws Exception {
        distributedHost();
        upload(7, "hosta", "r1", "<!-- version=1 --><!-- time=1700000000 --><!-- product=1.3.6.1.4.1.2213.11 -->"
                + "<!-- severity=5 --><!-- ack=0 --><html><head><title>Scan report</title></head></html>");
        HostMessageLoader loader = fsa.getHostMessageManagerPrv().startLoading(HostMessageType.AV_REPORTS,
                load(HostMessageType.AV_REPORTS).get(0).getPackageLocation());
        assertEquals("Scan report", loader.next().getDescription());
        assertNull(loader.next());
        loader.close();
    }

    /**
     * The installation package manager, as far as it goes without the maker's public key (fs.pub), against which every package is
     * verified before the manager lists it: the incoming package's listing, its entries (details),
     * its move to storage (accept) and its deletion, through the locations the manager uses.
     */
    @Test
    void incomingInstallationPackageIsListedReadAcceptedAndDeleted() throws Exception {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(jar)) {
            zip.putNextEntry(new ZipEntry("package.hdr"));
            zip.write("[General]\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        CommManagerPrv comm = fsa.getCommManagerPrv();
        try (OutputStream out = comm.getPackageLocation(21, null, "product.jar").openOutputStream()) {
            out.write(jar.toByteArray()); // the server's incoming folder
        }
        List<PackageLocation> incoming = Collections.list(comm.enumeratePackages(21, null));
        assertEquals(1, incoming.size());
        InstallationPackageLocation location = new InstallationPackageLocation(incoming.get(0));
        assertEquals("product.jar", location.getName());
        assertEquals("package.hdr", location.getEntries().nextElement().getName());
        try (InputStream in = location.getEntry("package.hdr").openInputStream()) {
            assertEquals("[General]\r\n", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }

        InstallationPackageLocation stored = new InstallationPackageLocation(comm.getPackageLocation(22, null, "product.jar"));
        location.moveTo(stored, null);
        assertFalse(location.exists());
        assertEquals(jar.size(), stored.getSize());
        stored.delete();
        assertFalse(comm.enumeratePackages(22, null).hasMoreElements());
    }
}
