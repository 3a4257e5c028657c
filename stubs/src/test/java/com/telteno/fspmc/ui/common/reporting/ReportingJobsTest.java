package com.telteno.fspmc.ui.common.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.telteno.stubs.fsms.ConsoleCore.handler;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.type.AlertReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.Report;
import com.telteno.stubs.fsms.ConsoleCore;
import com.telteno.stubs.fsms.FsmsStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every report type over a domain with a host that has status and an alert, built through the
 * console's core in a session with the management-server stand-in, rendered as HTML, CSV and XML.
 */
public class ReportingJobsTest {

    @TempDir
    Path data;
    @TempDir
    Path home;

    @Test
    void everyReportTypeRendersTheHostInEveryFormat() throws Exception {
        int port = ConsoleCore.startStandIn(data);
        String workingDirectory = System.getProperty("user.dir");
        FsaPrivateApi fsa = ConsoleCore.startSession(home, port, new HashMap<>());
        try {
            Host host = new Host("HOSTA");
            host.setPlatformId(1);
            ConsoleCore.distribute(fsa, host);
            upload(port, 5, null, "-----BEGIN SIGNATURE-----\nc2lnbmVk\n-----END SIGNATURE-----\n8:version1\n1\n"
                    + "{1.3.6.1.4.1 {2213.11 {2 {1:DisplayString=5:8.0.1} {14.6:Integer=1700000000}}} {2213.12 {2"
                    + " {1:DisplayString=4:9.00} {12:Table(DisplayString,DisplayString,Integer,DisplayString,DisplayString)="
                    + " {{1:1}{17:Virus definitions}{1}{5:10.20}{10:2026-12-10}} {{1:2}{19:Spyware definitions}{2}{4:3.40}{8:11/02/26}}}}}}\n");
            upload(port, 6, "a1", "[properties0]\r\nProdOID=1.3.6.1.4.1.2213.11\r\nTrapNumber=1\r\nSeverity=3"
                    + "\r\nTime=1700000000\r\nTrapCount=1\r\nNotLocalizedText=Scan found a virus; quarantined\r\n");
            fsa.getStatusManagerPrv().refreshAll();
            FspmcApi fspmc = ConsoleCore.console(fsa);
            fspmc.getSessionManager().setProperty("fsa.reporting.renderer.csv.delimiter", ";");

            Properties config = new Properties();
            for (String checked : new String[] {"Error", "Identity properties", "inheritance", "hideEmpties"}) {
                config.setProperty(checked, "true");
            }
            config.setProperty("sort0", "0");
            config.setProperty("value", "0");
            List<Domain> domains = List.of(fsa.getDomainManager().getRootDomain());
            List<Object> products = new ArrayList<>(fsa.getMibManagerPrv().getProductMibs());
            ReportRendererModule renderers = new ReportRendererModule(fspmc);
            for (String type : new String[] {"Alert", "AntiVirus", "Configuration", "Inheritance", "Policy", "Properties", "Status"}) {
                // the anti-virus report lists the databases the host reported (2213.12.2.12)
                String expected = type.equals("AntiVirus") ? "Spyware definitions" : "hosta";
                for (String format : new String[] {"html", "xml"}) {
                    File file = home.resolve("reports/" + type + "." + format).toFile();
                    BackgroundReportGeneration export = new BackgroundReportGeneration(fspmc, "export", renderers,
                            handler(ReportGenerationObserver.class, null), file.getPath(), type, config, products, domains, true);
                    export.run();
                    String text = Files.readString(file.toPath());
                    assertTrue(text.contains(expected), type + " " + format + ": " + text);
                }
                // CSV asks for its delimiter first, so it is rendered without the export's dialog
                Field oids = BackgroundReportGeneration.class.getDeclaredField("oids");
                oids.setAccessible(true);
                List<Domain> all = new ArrayList<>();
                fsa.getDomainManager().getRootDomain().addDescendantsAndSelf(all);
                Report report = Report.createReport(fspmc, handler(ReportGeneration.class, null), handler(ReportGenerationObserver.class, null),
                        type, config, true, all, (List<?>) oids.get(new BackgroundReportGeneration(fspmc, "export", renderers,
                                handler(ReportGenerationObserver.class, null), "r.csv", type, config, products, domains, true)));
                ByteArrayOutputStream csv = new ByteArrayOutputStream();
                renderers.render(report, "csv", csv);
                String text = csv.toString(StandardCharsets.UTF_8);
                assertTrue(text.contains("Root/hosta;"), type + " csv: " + text);
                if (type.equals("AntiVirus")) {
                    assertTrue(text.contains(";Virus definitions\n") && text.contains(";10.20\n"), text);
                }
                if (type.equals("Alert")) {
                    // a value that holds the delimiter is quoted
                    assertTrue(text.contains("Root/hosta;alert_data_entry/alert_data_type/description;;\"Scan found a virus; quarantined\"\n"), text);
                }
            }
        } finally {
            fsa.getSessionManagerPrv().endSession(false);
            System.setProperty("user.dir", workingDirectory);
        }
    }

    @Test
    void aCanceledExportKeepsTheFileItNeverOpened() throws Exception {
        int port = ConsoleCore.startStandIn(data);
        String workingDirectory = System.getProperty("user.dir");
        FsaPrivateApi fsa = ConsoleCore.startSession(home, port, new HashMap<>());
        try {
            FspmcApi fspmc = ConsoleCore.console(fsa);
            File file = home.resolve("report.html").toFile();
            Files.writeString(file.toPath(), "earlier report");
            BackgroundReportGeneration export = new BackgroundReportGeneration(fspmc, "export", new ReportRendererModule(fspmc),
                    handler(ReportGenerationObserver.class, null), file.getPath(), "Alert", new Properties(), List.of(),
                    List.of(fsa.getDomainManager().getRootDomain()), true);
            export.setThread(Thread.currentThread());
            export.cancel();
            try {
                export.run();
            } catch (ThreadDeath canceled) {
                // the cancellation ends the run
            } finally {
                Thread.interrupted();
            }
            assertEquals("earlier report", Files.readString(file.toPath()));
        } finally {
            fsa.getSessionManagerPrv().endSession(false);
            System.setProperty("user.dir", workingDirectory);
        }
    }

    @Test
    void theAlertPanelOpensWithAShortSavedSortOrder() throws Exception {
        int port = ConsoleCore.startStandIn(data);
        String workingDirectory = System.getProperty("user.dir");
        FsaPrivateApi fsa = ConsoleCore.startSession(home, port, new HashMap<>());
        try {
            FspmcApi fspmc = ConsoleCore.console(fsa);
            fspmc.getSessionManager().setProperty("fsa.reporting.type.alert.sortOrder", "2,0");
            assertEquals("9", new AlertReportTypePanel(fspmc).getCurrentReportConfig().getProperty("sort9"));
        } finally {
            fsa.getSessionManagerPrv().endSession(false);
            System.setProperty("user.dir", workingDirectory);
        }
    }

    private static void upload(int port, int type, String fileName, String content) throws Exception {
        assertEquals(0, ConsoleCore.upload(port, type, "hosta", fileName, content));
    }
}
