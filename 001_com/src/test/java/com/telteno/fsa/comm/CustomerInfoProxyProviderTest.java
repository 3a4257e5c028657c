/*
 * Starts the server web app in an embedded Jetty on a free local port. It then gets a CustomerInfo
 * proxy for an address completed by ServerLocation, registers a customer id and reads it back.
 * Afterwards it points a second proxy at a port that was closed, so the call fails. The server
 * address is built the way the console's session builds it, from the shipped default properties
 * plus a persistent fsms1 entry.
 */
package com.telteno.fsa.comm;

import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspms.api.CustomerInfo;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.remoting.RemoteAccessException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The console registers the customer number with the server web app at the host and port of
 * its server address, and meets a RemoteAccessException (its "server inaccessible" message) where
 * nothing answers.
 */
class CustomerInfoProxyProviderTest {

    /**
     * JUnit creates a fresh directory for each test, and it serves as the fspms.home the web app
     * stores its data under.
     */
    @TempDir
    Path home;

    @Test
    void customerNumberIsReadAndRegisteredAtTheServersAddress() throws Exception {
        System.setProperty("fspms.home", home.toString());
        // Port 0 lets the OS pick a free port, which is read back from the connector after start.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = new WebAppContext("src/main/webapp/fspms", "/fspms");
        // The web app uses the test's class loader first, so it shares the API classes that the
        // client proxy uses.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            CustomerInfo customerInfo = new CustomerInfoProxyProvider(serverAddress("http://127.0.0.1:" + port + "/fspms"))
                    .getCustomerInfo();
            // The store starts empty, so no customer id is registered yet.
            assertEquals("", customerInfo.getCustomerId());
            customerInfo.registerCustomerId("1-12345");
            assertEquals("1-12345", customerInfo.getCustomerId());
        } finally {
            server.stop();
        }

        int closedPort;
        // Opening and closing a socket on port 0 yields a port with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        CustomerInfo unreachable = new CustomerInfoProxyProvider(serverAddress("http://127.0.0.1:" + closedPort + "/"))
                .getCustomerInfo();
        // The failure appears on the first remote call, not when the proxy is built.
        assertThrows(RemoteAccessException.class, unreachable::getCustomerId);
    }

    /** The address as the console's session gives it: completed with the management server's path. */
    private static String serverAddress(String address) {
        // Only fsms1 is set, so ServerLocation 1 completes this address with the defaults from the
        // properties resource.
        Map<String, String> persistent = new HashMap<String, String>();
        persistent.put("fsa.comm.fsms1", address);
        Map<String, String> defaults =
            ResourceUtils.getPropertiesResourceAsMap(ServerLocation.class, "/com/telteno/fsa/DefaultPropertyValues.properties");
        return new ServerLocation(new MapPropertiesStore(defaults, persistent, new HashMap<String, String>()), 1)
                .getServerLocationName();
    }
}
