package com.telteno.fspms;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.telteno.fspms.api.CustomerInfo;
import com.telteno.fspms.api.QuarantineView;
import com.telteno.fspms.api.QuarantinedObject;
import com.telteno.fspms.proxy.TransparentHttpProxy;
import com.telteno.fspms.statistics.collector.Collector;
import com.telteno.fspms.statistics.config.Config;
import com.telteno.fspms.statistics.scheduler.Scheduler;
import com.telteno.fspms.statistics.sender.Sender;
import com.telteno.fspms.statistics.serializer.OrspJsonSerializer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.DataSource;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The web application in Jetty under /fspms, in front of a recording admin module.
 */
class FspmsWebAppTest {

    /**
     * Cells are in braces and strings carry a length prefix: 12:C:\eicar.com has 12 characters and
     * 10:EICAR-Test has 10.
     */
    static final String QUARANTINE_ROW = "{{1}{}{}{}{1}{}{}{}{}{}{}{}{}{12:C:\\eicar.com}{10:EICAR-Test}}";

    @TempDir
    static Path home;
    static HttpServer adminModule;
    /**
     * volatile because the HttpServer's thread writes it and the test thread reads it.
     */
    static volatile String lastAdminRequest;
    static Server server;
    static WebAppContext webapp;
    static String base;
    static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    @BeforeAll
    static void start() throws Exception {
        adminModule = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        adminModule.createContext("/", exchange -> {
            // The body is decoded as ISO-8859-1 so that every byte maps to one character. Method,
            // URI and body are joined with single spaces, which the assertions compare exactly.
            lastAdminRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().add("X-fsmsa-code", "0");
            byte[] answer = "answer".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        adminModule.start();
        // Both properties are set before the web application starts, which is when it can read
        // them.
        System.setProperty("fspms.home", home.toString());
        System.setProperty("fspms.admin.port", Integer.toString(adminModule.getAddress().getPort()));

        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        webapp = new WebAppContext("src/main/webapp/fspms", "/fspms");
        // Parent-first loading makes the application use the test's classpath classes, so getBean
        // with TransparentHttpProxy.class returns an instance of the class the test sees.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        // The server was bound to port 0, so the real port is read from the connector after start.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/fspms";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        adminModule.stop(0);
    }

    @Test
    void proxyForwardsToAdminModuleAndAnswers502WhenItIsDown() throws Exception {
        // A request with a body goes out as POST; the admin module must see the same path, query
        // and body, and the header and body of its answer must come back unchanged.
        HttpResponse<String> response = send("/fsms/fsmsh.dll?FSMSCommand=WritePackage&Type=4", "content");
        assertEquals(200, response.statusCode());
        assertEquals("0", response.headers().firstValue("X-fsmsa-code").orElse(null));
        assertEquals("answer", response.body());
        assertEquals("POST /fsms/fsmsh.dll?FSMSCommand=WritePackage&Type=4 content", lastAdminRequest);

        TransparentHttpProxy proxy = context().getBean("proxy", TransparentHttpProxy.class);
        int adminPort = proxy.getServerPort();
        // A port opened and closed again has no listener; the finally block restores the real port
        // so that later tests still reach the admin module.
        try (ServerSocket socket = new ServerSocket(0)) {
            proxy.setServerPort(socket.getLocalPort());
        }
        try {
            assertEquals(502, send("/fsms/fsmsh.dll?FSMSCommand=GetVersion", null).statusCode());
        } finally {
            proxy.setServerPort(adminPort);
        }
    }

    @Test
    void finishPolicyDistributionKeepsHostList() throws Exception {
        // The body alternates H lines naming hosts and L lines; the two hosts are stored with ids
        // 10 and 11.
        finishPD("Hhost-a\nLa\nHhost-b\nLb\n");
        assertEquals("POST /fsms/fsmsh.dll?FSMSCommand=FinishPD Hhost-a\nLa\nHhost-b\nLb\n", lastAdminRequest);
        assertEquals(Map.of(10L, "host-a", 11L, "host-b"), hosts());

        finishPD("Hhost-b\nLb\nHhost-c\nLa\n");
        // host-a is missing from the new list, host-b keeps id 11 and host-c appears under id 10.
        // A list with only host-b then leaves just that one row.
        assertEquals(Map.of(10L, "host-c", 11L, "host-b"), hosts());
        finishPD("Hhost-b\nLb\n");
        assertEquals(Map.of(11L, "host-b"), hosts());
    }

    @Test
    void statusUploadFillsStatusAndQuarantineTables() throws Exception {
        hostWithStatus();

        // OIDs are stored in full: the prefix 1.3.6.1.4.1 is joined with the nested path 2213, 11,
        // 2, 90 and then 4 or 5. The upload sent as HOST-A is stored under host-a's id 10.
        assertEquals(List.of("1.3.6.1.4.1.2213.11.2.90.4=2", "1.3.6.1.4.1.2213.11.2.90.5=5.1"),
                jdbc().queryForList("SELECT o.oid || '=' || s.value FROM status s JOIN oids o ON o.id = s.oidId"
                        + " WHERE s.hostId = 10 ORDER BY o.oid", String.class));
        assertEquals(List.of("1 EICAR-Test C:\\eicar.com null"),
                jdbc().queryForList("SELECT objectType || ' ' || infectionName || ' ' || filePath || ' '"
                        + " || COALESCE(spywareType, 'null') FROM quarantine WHERE hostId = 10", String.class));
        assertNotNull(jdbc().queryForObject("SELECT lastStatusUpdateTime FROM hosts WHERE id = 10", Long.class));

        // a later upload replaces the host's status
        uploadStatus("host-a", "{11 {2 {90 {4:Integer=3}}}} {12 {2 {240 {200 {100:Table(iInteger)=}}}}}");
        // The second upload's table has no rows, so the host's quarantine entries are gone and
        // only one status value remains.
        assertEquals(List.of("3"), jdbc().queryForList("SELECT value FROM status WHERE hostId = 10", String.class));
        assertEquals(0, jdbc().queryForObject("SELECT count(*) FROM quarantine", Integer.class));
    }

    @Test
    void invalidContentIsForwardedAndStoresNothing() throws Exception {
        hostWithStatus();

        // X is neither an H nor an L line, so the whole list is refused. The admin module still
        // receives the request.
        finishPD("Xhost-z\n");
        assertEquals("POST /fsms/fsmsh.dll?FSMSCommand=FinishPD Xhost-z\n", lastAdminRequest);
        assertEquals(Map.of(10L, "host-a"), hosts());

        // One closing brace is missing, yet the request is forwarded as sent. Neither this upload
        // nor the one from an unknown identity changes the values 2 and 5.1 stored by
        // hostWithStatus.
        uploadStatus("host-a", "{11 {2 {90 {4:Integer=3}}}");
        assertEquals("POST /fsms/fsmsh.dll?FSMSCommand=UploadPackage&Type=5&Identity0=host-a "
                + "8:version1\n7\n{1.3.6.1.4.1 {2213 {11 {2 {90 {4:Integer=3}}}}}\n", lastAdminRequest);
        uploadStatus("unknown-host", "{11 {2 {90 {4:Integer=4}}}}");
        assertEquals(List.of("2", "5.1"), jdbc().queryForList("SELECT value FROM status ORDER BY value", String.class));
    }

    @Test
    void remoteCallsReadAndWriteCustomerIdAndQuarantine() throws Exception {
        hostWithStatus();

        CustomerInfo customerInfo = remote(CustomerInfo.class, "/remoting/CustomerInfo");
        // A blank id such as " " clears a registered one, so the id reads as "" again.
        assertEquals("", customerInfo.getCustomerId());
        customerInfo.registerCustomerId("C-1234");
        assertEquals("C-1234", customerInfo.getCustomerId());
        customerInfo.registerCustomerId(" ");
        assertEquals("", customerInfo.getCustomerId());

        List<QuarantinedObject> quarantine = remote(QuarantineView.class, "/remoting/QuarantineView")
                .getQuarantinedObjects(List.of(10L, 99L));
        assertEquals(1, quarantine.size());
        assertEquals("EICAR-Test", quarantine.get(0).getInfectionName());
        assertEquals("C:\\eicar.com", quarantine.get(0).getFilePath());
        assertEquals(1, quarantine.get(0).getReportingHostsCount());
    }

    @Test
    void statisticsAreCollectedAndSentOncePerPeriod() throws Exception {
        hostWithStatus();
        WebApplicationContext context = context();
        // The scheduler reads the time from this counter, so the test decides when a period has
        // passed. The first run writes no file; moving the clock by twice MINIMUM_PERIOD lets the
        // second run send.
        AtomicLong time = new AtomicLong(System.currentTimeMillis());
        Scheduler scheduler = new Scheduler(Executors.newSingleThreadScheduledExecutor(),
                context.getBean(DataSource.class), context.getBean(Config.class), time::get, new Random(),
                context.getBean(Collector.class), OrspJsonSerializer.getInstance(), context.getBean(Sender.class));
        File file = home.resolve("upstream-statistics.json").toFile();

        scheduler.run();
        assertFalse(file.exists());
        time.addAndGet(Scheduler.MINIMUM_PERIOD * 2);
        scheduler.run();

        JsonArray envelope = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray();
        assertEquals("060000000000000000000000000000000000000000", envelope.get(0).getAsJsonObject().get("hash").getAsString());
        JsonArray rows = envelope.get(1).getAsJsonObject().getAsJsonObject("hostStatistics").getAsJsonArray("rows");
        // One row counts the single host, with the two status values that hostWithStatus uploaded.
        assertEquals("[{\"count\":1,\"values\":[\"2\",\"5.1\",\"recent\"]}]", rows.toString());
    }

    @Test
    void databaseIsCreatedOnceAndKeptOnRestart() throws Exception {
        hostWithStatus();
        String installationId = metainfo("fspms.installation.id");
        assertEquals(36, installationId.length());
        assertEquals("anonymous", metainfo("fspms.customer.id"));

        // Only the web application context restarts; Jetty and the admin module keep running, and
        // the data in home/db must survive.
        webapp.stop();
        webapp.start();

        assertTrue(new File(home.toFile(), "db/fspms.mv.db").isFile());
        assertEquals(installationId, metainfo("fspms.installation.id"));
        assertEquals(Map.of(10L, "host-a"), hosts());
        assertEquals(2, jdbc().queryForObject("SELECT count(*) FROM status", Integer.class));
    }

    private static void hostWithStatus() throws Exception {
        // FinishPD first sets the host list to host-a alone, with the id 10 that the queries use,
        // before its status is uploaded.
        finishPD("Hhost-a\nLa\n");
        uploadStatus("HOST-A", "{11 {2 {90 {4:Integer=2} {5:DisplayString=3:5.1}}}}"
                + " {12 {2 {240 {200 {100:Table(iInteger,String,String,String,Integer,String,String,String,String,"
                + "DisplayString,String,String,String,String,String)=\n" + QUARANTINE_ROW + "}}}}}");
    }

    private static void finishPD(String body) throws Exception {
        assertEquals(200, send("/fsms/fsmsh.dll?FSMSCommand=FinishPD", body).statusCode());
    }

    private static void uploadStatus(String identity, String objects) throws Exception {
        // The package is a length-prefixed version line, a number line, then the objects nested
        // under 1.3.6.1.4.1 and 2213.
        String status = "8:version1\n7\n{1.3.6.1.4.1 {2213 " + objects + "}}\n";
        assertEquals(200, send("/fsms/fsmsh.dll?FSMSCommand=UploadPackage&Type=5&Identity0=" + identity, status).statusCode());
    }

    private static HttpResponse<String> send(String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        // Without a body the request is a GET; a body makes it a POST in ISO-8859-1, matching how
        // the admin module decodes it.
        if (body != null) {
            request.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.ISO_8859_1));
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static <T> T remote(Class<T> serviceInterface, String path) {
        HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
        factory.setServiceInterface(serviceInterface);
        factory.setServiceUrl(base + path);
        // afterPropertiesSet builds the client proxy, so it must run before getObject.
        factory.afterPropertiesSet();
        return serviceInterface.cast(factory.getObject());
    }

    private static Map<Long, String> hosts() {
        Map<Long, String> hosts = new HashMap<Long, String>();
        for (Map<String, Object> row : jdbc().queryForList("SELECT id, identity FROM hosts")) {
            // The database returns column labels in upper case, and the id comes back as a Long.
            hosts.put((Long) row.get("ID"), (String) row.get("IDENTITY"));
        }
        return hosts;
    }

    private static String metainfo(String name) {
        return jdbc().queryForObject("SELECT value FROM metainfo WHERE name = ?", String.class, name);
    }

    private static JdbcTemplate jdbc() {
        // A new template over the application's own DataSource, so the queries read the same
        // database the web application writes.
        return new JdbcTemplate(context().getBean(DataSource.class));
    }

    private static WebApplicationContext context() {
        // The context is looked up on every call, so after the restart test the new context is
        // used.
        return WebApplicationContextUtils.getRequiredWebApplicationContext(webapp.getServletContext());
    }
}
