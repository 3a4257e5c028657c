package com.telteno.stubs.fsms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;

import com.telteno.common.app.Module;
import com.telteno.fsa.AppSessionPropertiesHandler;
import com.telteno.fsa.FsaFactory;
import com.telteno.fsa.FsaInternalApiImpl;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fsa.SessionMode;
import com.telteno.fsa.SessionParams;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.domain.AddDomainsOperation;
import com.telteno.fsa.policy.PolicyDataSavingObserver;
import com.telteno.fsa.policy.PolicyDistributionObserver;
import com.telteno.fsa.ui.GUIManagerInt;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;
import com.telteno.stubs.mib.MibBuilder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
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
 * copies the server's data (G3) and shows its pages through the sitemap (G1, G2). Skipped when no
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

    @SuppressWarnings("unchecked")
    private static <T> T handler(Class<T> type, Object answer, Class<?>... more) {
        List<Class<?>> types = new ArrayList<>(List.of(more));
        types.add(0, type);
        return (T) Proxy.newProxyInstance(FspmwrCopyTest.class.getClassLoader(), types.toArray(new Class<?>[0]),
                (proxy, method, args) -> {
                    Class<?> result = method.getReturnType();
                    return result.isInstance(answer) ? answer : result == boolean.class ? Boolean.TRUE
                            : result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
                });
    }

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
        File mib = home.resolve("mib").toFile();
        mib.mkdirs();
        MibBuilder.build(new File("src/main/mib/2213.11.txt"), mib);
        System.setProperty("user.dir", home.toString());
        FsaPrivateApi fsa = new FsaFactory(null).createFsa();
        fsa.getContext().registerModule(AppSessionPropertiesHandler.MODULE_ID,
                handler(AppSessionPropertiesHandler.class, new java.util.HashMap<String, String>(), Module.class));
        Module user = handler(GUIManagerPrv.class, null, GUIManagerInt.class, Module.class);
        fsa.getContext().registerModule(FsaPrivateApiImpl.GUI_MANAGER_PRV_ID, user);
        fsa.getContext().registerModule(FsaInternalApiImpl.GUI_MANAGER_ID, user);
        fsa.getSessionManagerPrv().initSessionProperties();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        fsa.getSessionManagerPrv().startSession(SessionParams.createSessionParams(new ServerLocation(
                fsa.getSessionManagerPrv(), url, ServerLocation.HTTP_PROTOCOL, 1), SessionMode.ADMIN,
                keys.getPublic(), keys.getPrivate()));
        Host host = new Host("HOSTA");
        host.setPlatformId(1);
        host.setPlatformVersion("6.1");
        AddDomainsOperation add = new AddDomainsOperation(true);
        add.domainToAdd((SuperDomain) fsa.getDomainManager().getRootDomain(), host);
        fsa.getDomainManagerPrv().addDomains(add);
        fsa.getStatusManagerPrv().startInitialStatusLoading();
        fsa.getStatusManagerPrv().waitForInitialStatusLoadingFinished();
        for (String path : new String[] {"1.3.6.1.4.1.2213.11.1.14.4.1.1", "1.3.6.1.4.1.2213.11.1.14.4.2.1"}) {
            fsa.getPolicyManagerPrv().setPolicy(fsa.getDomainManager().getRootDomain(),
                    fsa.getMIBManager().getMib(path).getNode(path), new SnmpDisplayString("http://127.0.0.1/"));
        }
        fsa.getPolicyManagerPrv().saveCurrentPolicyDataAs("policy", handler(PolicyDataSavingObserver.class, null));
        fsa.getPolicyManagerPrv().distributePolicies(handler(PolicyDistributionObserver.class, null));
        fsa.getSessionManagerPrv().endSession(false);
        System.setProperty("user.dir", workingDirectory);
        HttpURLConnection upload = (HttpURLConnection) new URL(url
                + "?FSMSCommand=UploadPackage&Type=5&Identity0=hosta").openConnection();
        upload.setDoOutput(true);
        try (OutputStream out = upload.getOutputStream()) {
            out.write(("-----BEGIN SIGNATURE-----\nc2lnbmVk\n-----END SIGNATURE-----\n8:version1\n1\n"
                    + "{1.3.6.1.4.1 {2213.11 {2 {1:DisplayString=5:8.0.1}}}}\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        assertEquals("0", upload.getHeaderField("X-fsmsa-code"));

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

    /** G3: the host's status is copied into the database. */
    @Test
    void copiesTheServersHostsAndStatus() throws Exception {
        List<String> status = Arrays.asList("8.0.1");
        for (int i = 0; i < 100 && !status.equals(select()); i++) {
            Thread.sleep(100);
        }
        assertEquals(status, select());
    }

    /** G1: a report page: the copied host's operating system, a pie of one slice. */
    @Test
    void showsAReport() throws Exception {
        String page = get("page.html?page=2&group=hostos&report=pie&cdid=0&id=0");
        assertTrue(page.contains("<circle r=\"0.95\" fill=\"#3366cc\"") && page.contains("<td>Windows 7</td><td align=\"right\">1</td>"), page);
    }

    /** G2: the start page: the domain tree with the copied host and the path with its host count. */
    @Test
    void showsTheDomainTree() throws Exception {
        String page = get("page.html?page=1&cdid=0&id=0");
        assertTrue(page.contains("<strong>Root</strong></a><ul><li><a href=\"page.html?cdid=0&amp;id=")
                && page.contains("\">hosta</a></li></ul>") && page.contains("Root</a> (1 hosts)</p>"), page);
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
