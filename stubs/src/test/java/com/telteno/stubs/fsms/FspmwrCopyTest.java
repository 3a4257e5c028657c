package com.telteno.stubs.fsms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspmwr.FSPMWR;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;
import com.telteno.stubs.mib.MibBuilder;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * G3: web reporting copies the management server's domains and status into its database. A console
 * session puts a host and its policy on the stand-in, the host uploads its status, then web reporting
 * starts against the stand-in and Firebird (skipped when no database answers on 127.0.0.1:3050).
 */
class FspmwrCopyTest {

    @TempDir
    Path data;
    @TempDir
    Path home;
    @TempDir
    Path pmwrHome;

    @Test
    void copiesTheServersHostsAndStatus() throws Exception {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 3050), 1000);
        } catch (java.io.IOException e) {
            assumeTrue(false, "no Firebird on 127.0.0.1:3050");
        }
        assumeTrue(System.getProperty("firebirdPassword") != null, "no firebirdPassword");
        FsmsStandIn server = new FsmsStandIn(0, data, null);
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
                + "{1.3.6.1.4.1 {2213.11 {2 {1:DisplayString=5:8.0.1}}}}\n"));

        // web reporting, as Cocoon starts it
        File pmwrMib = pmwrHome.resolve("mib").toFile();
        pmwrMib.mkdirs();
        MibBuilder.build(new File("src/main/mib/2213.11.txt"), pmwrMib);
        System.setProperty("fspmwr.home", pmwrHome.toString());
        System.setProperty("adminModuleUrl", url);
        FSPMWR fspmwr = new FSPMWR();
        fspmwr.enableLogging(new ConsoleLogger(ConsoleLogger.LEVEL_WARN));
        fspmwr.initialize();
        for (int i = 0; i < 300 && !(FSPMWR.getRuntimeInfo().getStatusInitInfo().initDone()); i++) {
            Thread.sleep(100);
        }
        List<String> status = Arrays.asList("8.0.1");
        for (int i = 0; i < 100 && !status.equals(select()); i++) {
            Thread.sleep(100);
        }
        assertEquals(status, select());
        server.stop();
    }

    private static List<String> select() throws Exception {
        return DBHelper.sharedInstance().select(new DBHelperTaskImpl("SELECT s.value_s FROM property p "
                + "JOIN status s ON s.cdid=p.cdid AND s.id=p.id JOIN oid o ON o.oidid=s.oidid WHERE p.label=? AND o.oid=?",
                new Object[] {"hosta", "1.3.6.1.4.1.2213.11.2.1"}));
    }
}
