/*
 * Tests of the stand-in for the management server through the console's own HTTP client classes.
 */
package com.telteno.stubs.fsms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telteno.common.app.impl.SimpleContext;
import com.telteno.fsa.AppInfo;
import com.telteno.fsa.FsaInternalApiImpl;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.comm.LockedException;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackagesAdapter;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.comm.http.HttpManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleClientTest {

    @TempDir
    Path data;
    @TempDir
    Path home;
    private FsmsStandIn server;
    private HttpManager manager;
    private SimpleContext context;
    private ServerLocation location;

    /** The console's session manager and other modules, answering from its default properties. */
    @BeforeEach
    void connect() throws Exception {
        server = new FsmsStandIn(0, data, null);
        Properties properties = new Properties();
        try (InputStream in = SessionManagerPrv.class.getResourceAsStream("DefaultPropertyValues.properties")) {
            properties.load(in);
        }
        properties.setProperty("fsa.comm.PackagePollingPeriod13", "100");
        InvocationHandler console = (proxy, method, args) -> {
            switch (method.getName()) {
                case "getProperty":
                    return properties.getProperty((String) args[0], args.length > 1 ? (String) args[1] : null);
                case "getIntProperty":
                    return Integer.parseInt(properties.getProperty((String) args[0], "0"));
                case "getBooleanProperty":
                    return Boolean.parseBoolean(properties.getProperty((String) args[0]));
                case "getFSAHome":
                    return home.toString();
                // Proxy sends equals and hashCode to this handler as well, so they are answered by
                // identity; otherwise they would fall to the default branch and return false and
                // 0.
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    Class<?> type = method.getReturnType();
                    // Every other session-manager call does nothing and answers a zero value or
                    // null, unlike a real session. A Proxy whose handler returns null for a
                    // primitive return type throws NullPointerException, so the type's zero value
                    // is read from a new one-element array instead.
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
            }
        };
        SessionManagerPrv session = proxy(SessionManagerPrv.class, console);
        context = new SimpleContext(null, 4);
        context.registerModule(FsaPrivateApiImpl.SESSION_MANAGER_PRV_ID, session);
        context.registerModule(FsaInternalApiImpl.SESSION_MANAGER_ID, session);
        context.registerModule(AppInfo.MODULE_ID, proxy(AppInfo.class, console));
        manager = new HttpManager(new FsaPrivateApiImpl(context));
        location = new ServerLocation(session, "http://127.0.0.1:" + server.getPort() + "/fsms/fsmsh.dll",
                ServerLocation.HTTP_PROTOCOL, 1);
        manager.connect(location);
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    @AfterEach
    void disconnect() {
        manager.disconnect();
        server.stop();
    }

    @Test
    void consoleSavesLoadsTreeAbortsAndPollsHostUploads() throws Exception {
        assertEquals(9.0f, manager.getServerVersion());
        manager.startTransaction(new int[] {16}, new Object[][] {{"0"}}, new int[] {16, 17});
        write(manager.getPackageLocation(17, new Object[] {"0", "r"}, null), "root");
        PackageLocation child = manager.getPackageLocation(17, new Object[] {"0", "r", "b"}, null);
        write(child, "b");
        manager.commitTransaction();

        MultiplePackageInputStream tree = manager.getMultiplePackageInputStream(17, new Object[] {"0", "r", "*"});
        assertEquals(2, tree.nextPackage().getIdentities().length);
        assertEquals("root", new String(tree.readAllBytes()));
        assertEquals("b", tree.nextPackage().getIdentities()[2]);
        assertNull(tree.nextPackage());

        manager.startTransaction(new int[] {16}, new Object[][] {{"0"}}, new int[] {17});
        write(child, "changed");
        manager.abortTransaction();
        try (InputStream in = child.openInputStream()) {
            assertEquals("b", new String(in.readAllBytes()));
        }

        List<PackageLocation> requests = new CopyOnWriteArrayList<>();
        manager.startPolling(13, new PackagesAdapter() {
            @Override
            public void newPackagesAvailable(PackagesEvent event) {
                requests.addAll(Collections.list(event.getPackageLocations()));
            }
        }, 1, false);
        HttpClient host = HttpClient.newHttpClient();
        for (int i = 0; requests.isEmpty() && i < 50; i++) {
            host.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort()
                    + "/fsms/fsmsh.dll?FSMSCommand=UploadPackage&Type=13&Identity0=new-host&FileName=request" + i))
                    .POST(HttpRequest.BodyPublishers.ofString("[Host]")).build(), HttpResponse.BodyHandlers.discarding());
            Thread.sleep(100);
        }
        try (InputStream in = requests.get(0).openInputStream()) {
            assertEquals("[Host]", new String(in.readAllBytes()));
        }
    }

    /** While one console holds the administrator session, a second one is locked out. */
    @Test
    void secondAdministratorIsLockedOut() {
        assertThrows(LockedException.class, () -> new HttpManager(new FsaPrivateApiImpl(context)).connect(location));
    }

    private static void write(PackageLocation location, String content) throws Exception {
        try (OutputStream out = location.openOutputStream()) {
            out.write(content.getBytes());
        }
    }
}
