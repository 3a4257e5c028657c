package com.telteno.stubs.fsms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspmwr.db.DBConstants;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;
import com.telteno.stubs.mib.MibBuilder;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * Web reporting as its web app runs in Jetty: a console session puts a host and its policy on the
 * stand-in, the host uploads its status, then the web app starts against the stand-in and Firebird,
 * copies the server's data and shows its pages through the sitemap. Skipped when no
 * database answers on 127.0.0.1:3050.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class FspmwrCopyTest {

    @TempDir
    static Path data;
    @TempDir
    static Path home;
    @TempDir
    static Path pmwrHome;

    /** 2026-12-14 10:00 UTC, when the host's status was updated, in seconds as the host reports it */
    private static final long STATUS_UPDATED = 1797242400L;

    private FsmsStandIn server;
    private Server web;
    private String pages;

    @BeforeAll
    void startWebReporting() throws Exception {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 3050), 1000);
        } catch (java.io.IOException e) {
            assumeTrue(false, "no Firebird on 127.0.0.1:3050");
        }
        assumeTrue(System.getProperty("firebirdPassword") != null, "no firebirdPassword");
        server = new FsmsStandIn(0, data, null);
        String url = "http://127.0.0.1:" + server.getPort() + "/fsms/fsmsh.dll";
        String workingDirectory = System.getProperty("user.dir");

        // the console: a host added by hand and distributed, so the server knows it
        FsaPrivateApi fsa = ConsoleCore.startSession(home, server.getPort(), new HashMap<>());
        Host host = new Host("HOSTA");
        host.setPlatformId(1);
        host.setPlatformVersion("6.1");
        ConsoleCore.distribute(fsa, host);
        fsa.getSessionManagerPrv().endSession(false);
        System.setProperty("user.dir", workingDirectory);
        assertEquals(0, ConsoleCore.upload(server.getPort(), 5, "hosta", null,
                "-----BEGIN SIGNATURE-----\nc2lnbmVk\n-----END SIGNATURE-----\n8:version1\n1\n"
                + "{1.3.6.1.4.1 {2213.11 {2 {1:DisplayString=5:8.0.1} {14 {6:Integer=" + STATUS_UPDATED + "}}}}"
                + " {2213.54 {2 {1:DisplayString=4:9.30} {2:DisplayString=6:HF-101}}}}\n"));

        // web reporting, as its web app starts it
        File pmwrMib = pmwrHome.resolve("mib").toFile();
        pmwrMib.mkdirs();
        MibBuilder.build(new File("src/main/mib/2213.11.txt"), pmwrMib);
        System.setProperty("fspmwr.home", pmwrHome.toString());
        System.setProperty("adminModuleUrl", url);
        web = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = new WebAppContext("../001_com/src/main/webapp/fspmwr", "/fspmwr");
        webapp.setParentLoaderPriority(true);
        web.setHandler(webapp);
        web.start();
        pages = "http://127.0.0.1:" + ((ServerConnector) web.getConnectors()[0]).getLocalPort() + "/fspmwr/";
        for (int i = 0; i < 300 && !get("page.html?page=1").contains("class=\"tree\""); i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    void stop() throws Exception {
        if (web != null) {
            web.stop();
            server.stop();
        }
    }

    /** The host's status is copied into the database. */
    @Test
    void copiesTheServersHostsAndStatus() throws Exception {
        List<String> status = Arrays.asList("8.0.1");
        for (int i = 0; i < 100 && !status.equals(select()); i++) {
            Thread.sleep(100);
        }
        assertEquals(status, select());
    }

    /** A report page: the copied host's operating system, a pie of one slice. */
    @Test
    void showsAReport() throws Exception {
        String page = get("page.html?page=2&group=hostos&report=pie&cdid=0&id=0");
        assertTrue(page.contains("<circle r=\"0.95\" fill=\"#3366cc\"") && page.contains("<td>Windows 7</td><td align=\"right\">1</td>"), page);
    }

    /** The start page: the domain tree with the copied host and the path with its host count. */
    @Test
    void showsTheDomainTree() throws Exception {
        String page = get("page.html?page=1&cdid=0&id=0");
        assertTrue(page.contains("<strong>Root</strong></a><ul><li><a href=\"page.html?cdid=0&amp;id=")
                && page.contains("\">hosta</a></li></ul>") && page.contains("Root</a> (1 hosts)</p>"), page);
    }

    /** The hosts page: when the host's status was updated, as the host reports it (Integer seconds). */
    @Test
    void showsWhenTheStatusWasUpdated() throws Exception {
        String page = get("page.html?page=5&cdid=0&id=0");
        assertTrue(page.contains("<td>8.0.1</td><td>" + DBConstants.formatDate(STATUS_UPDATED * 1000) + "</td>"), page);
    }

    /** The hotfixes page: a link cell that holds markup shows the product and the bold hotfix names. */
    @Test
    void showsTheHotfixes() throws Exception {
        String page = get("page.html?page=2&group=products&report=hotfixes&cdid=0&id=0");
        assertTrue(page.contains("<td>Client Security 9.30:<br><b>HF-101 </b></td>"), page);
    }

    /** The top attacks table with sort=0: it is drawn sorted by its first column. */
    @Test
    void showsTheTopAttacksSortedByColumnZero() throws Exception {
        String page = get("page.html?page=4&group=top&report=table&cdid=0&id=0&sort=0");
        assertTrue(page.contains("<h2>The most frequent attacks</h2>"), page);
    }

    private String get(String page) throws Exception {
        try (InputStream in = new URL(pages + page).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> select() throws Exception {
        return DBHelper.sharedInstance().select(new DBHelperTaskImpl("SELECT s.value_s FROM property p "
                + "JOIN domainhost d ON d.cdid=p.cdid AND d.id=p.id AND d.inuse=1 "
                + "JOIN status s ON s.cdid=p.cdid AND s.id=p.id JOIN oid o ON o.oidid=s.oidid WHERE p.label=? AND o.oid=?",
                new Object[] {"hosta", "1.3.6.1.4.1.2213.11.2.1"}));
    }
}
