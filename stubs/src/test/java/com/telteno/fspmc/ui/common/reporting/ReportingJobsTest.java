package com.telteno.fspmc.ui.common.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import NortaZo.TelteNo.Administrator.domain.Domain;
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
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.type.Report;
import com.telteno.stubs.fsms.FsmsStandIn;
import com.telteno.stubs.mib.MibBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * R1: every report type over a domain with a host that has status and an alert, built through the
 * console's core in a session with the management-server stand-in, rendered as HTML, CSV and XML.
 */
public class ReportingJobsTest {

    @TempDir
    Path data;
    @TempDir
    Path home;

    @Test
    void everyReportTypeRendersTheHostInEveryFormat() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FsmsStandIn.main(new String[] {"--port", Integer.toString(port), "--data", data.toString()});
        String workingDirectory = System.getProperty("user.dir");
        File mib = home.resolve("mib").toFile();
        mib.mkdirs();
        for (File description : new File("src/main/mib").listFiles((dir, name) -> name.endsWith(".txt"))) {
            MibBuilder.build(description, mib);
        }
        System.setProperty("user.dir", home.toString());
        FsaPrivateApi fsa = new FsaFactory(null).createFsa();
        try {
            startSession(fsa, port);
            distributeHost(fsa);
            upload(port, 5, null, "-----BEGIN SIGNATURE-----\nc2lnbmVk\n-----END SIGNATURE-----\n8:version1\n1\n"
                    + "{1.3.6.1.4.1 {2213.11 {2 {1:DisplayString=5:8.0.1} {14.6:Integer=1700000000}}} {2213.12 {2"
                    + " {1:DisplayString=4:9.00} {12:Table(DisplayString,DisplayString,Integer,DisplayString,DisplayString)="
                    + " {{1:1}{17:Virus definitions}{1}{5:10.20}{10:2026-12-10}} {{1:2}{19:Spyware definitions}{2}{4:3.40}{8:11/02/26}}}}}}\n");
            upload(port, 6, "a1", "[properties0]\r\nProdOID=1.3.6.1.4.1.2213.11\r\nTrapNumber=1\r\nSeverity=3"
                    + "\r\nTime=1700000000\r\nTrapCount=1\r\nNotLocalizedText=Scan found a virus\r\n");
            fsa.getStatusManagerPrv().refreshAll();
            FspmcApi fspmc = console(fsa);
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
                    assertTrue(text.contains("Root/hosta;alert_data_entry/alert_data_type/description;;Scan found a virus\n"), text);
                }
            }
        } finally {
            fsa.getSessionManagerPrv().endSession(false);
            System.setProperty("user.dir", workingDirectory);
        }
    }

    private static void startSession(FsaPrivateApi fsa, int port) throws Exception {
        fsa.getContext().registerModule(AppSessionPropertiesHandler.MODULE_ID,
                handler(AppSessionPropertiesHandler.class, new HashMap<String, String>(), Module.class));
        Module user = handler(GUIManagerPrv.class, null, GUIManagerInt.class, Module.class);
        fsa.getContext().registerModule(FsaPrivateApiImpl.GUI_MANAGER_PRV_ID, user);
        fsa.getContext().registerModule(FsaInternalApiImpl.GUI_MANAGER_ID, user);
        fsa.getSessionManagerPrv().initSessionProperties();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        fsa.getSessionManagerPrv().startSession(SessionParams.createSessionParams(
                new ServerLocation(fsa.getSessionManagerPrv(), "http://127.0.0.1:" + port + "/fsms/fsmsh.dll",
                        ServerLocation.HTTP_PROTOCOL, 1), SessionMode.ADMIN, keys.getPublic(), keys.getPrivate()));
    }

    /** A host added by hand, made known to the server by a policy distribution. */
    public static void distributeHost(FsaPrivateApi fsa) throws Exception {
        Host host = new Host("HOSTA");
        host.setPlatformId(1);
        AddDomainsOperation add = new AddDomainsOperation(true);
        add.domainToAdd((SuperDomain) fsa.getDomainManager().getRootDomain(), host);
        fsa.getDomainManagerPrv().addDomains(add);
        fsa.getStatusManagerPrv().startInitialStatusLoading();
        fsa.getStatusManagerPrv().waitForInitialStatusLoadingFinished();
        for (String path : new String[] {"1.3.6.1.4.1.2213.11.1.14.4.1.1", "1.3.6.1.4.1.2213.11.1.14.4.2.1"}) {
            // the connection settings a distribution requires: policy file path, server address
            fsa.getPolicyManagerPrv().setPolicy(fsa.getDomainManager().getRootDomain(),
                    fsa.getMIBManager().getMib(path).getNode(path), new SnmpDisplayString("http://127.0.0.1/"));
        }
        fsa.getPolicyManagerPrv().saveCurrentPolicyDataAs("policy", handler(PolicyDataSavingObserver.class, null));
        fsa.getPolicyManagerPrv().distributePolicies(handler(PolicyDistributionObserver.class, null));
    }

    private static void upload(int port, int type, String fileName, String content) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/fsms/fsmsh.dll?FSMSCommand=UploadPackage&Type=" + type + "&Identity0=hosta"
                + (fileName == null ? "" : "&FileName=" + fileName)).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** The console's interface over the core: the reports use only the core's part of it. */
    private static FspmcApi console(FsaPrivateApi fsa) {
        return (FspmcApi) Proxy.newProxyInstance(ReportingJobsTest.class.getClassLoader(), new Class<?>[] {FspmcApi.class},
                (proxy, method, args) -> {
                    try {
                        return method.invoke(fsa, args);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                });
    }

    /** A handler whose methods do nothing but answer with the given value where its type fits: yes, 0 or null. */
    @SuppressWarnings("unchecked")
    private static <T> T handler(Class<T> type, Object answer, Class<?>... more) {
        List<Class<?>> types = new ArrayList<>(List.of(more));
        types.add(0, type);
        return (T) Proxy.newProxyInstance(ReportingJobsTest.class.getClassLoader(), types.toArray(new Class<?>[0]),
                (proxy, method, args) -> {
                    Class<?> result = method.getReturnType();
                    return result.isInstance(answer) ? answer : result == boolean.class
                            ? !method.getName().equals("isCanceled")
                            : result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
                });
    }
}
