/*
 * Tests of the stand-in for the management server: its commands over plain HTTP.
 */
package com.telteno.stubs.fsms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The management server stand-in over plain HTTP, as the console and the hosts call it. */
class FsmsStandInTest {

    private static final String LOCK = "------=Lockinfo\n[Lockinfo]\r\nUsername=admin\r\n------=Lockinfo\n";

    @TempDir
    Path data;
    private FsmsStandIn server;
    private final HttpClient client = HttpClient.newHttpClient();

    @BeforeEach
    void start() throws Exception {
        server = new FsmsStandIn(0, data, null);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Code from X-fsmsa-code, then the body. */
    private String[] call(String query, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + server.getPort() + "/fsms?FSMSCommand=" + query));
        if (body != null) {
            request.POST(HttpRequest.BodyPublishers.ofString(body));
        }
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
        return new String[] {response.headers().firstValue("X-fsmsa-code").orElse("0"), response.body()};
    }

    private String open(boolean admin) throws Exception {
        return call("OpenSession&Mode=" + (admin ? 1 : 0), LOCK)[1].split(",")[0];
    }

    @Test
    void sessionsAdminLockAndDomainTreeSurvivingRestart() throws Exception {
        assertEquals("9.00.29445,1.00.0,0\n", call("GetVersion", null)[1]);
        String admin = open(true);
        String[] locked = call("OpenSession&Mode=1", LOCK);
        assertEquals("4", locked[0]);
        assertTrue(locked[1].contains("Username=admin"));
        String reader = open(false);
        assertEquals("1", call("Copy&SessionID=" + admin, null)[0]);
        assertEquals("9", call("ReadPackage&Type=16&Identity0=0&SessionID=1", null)[0]);
        assertEquals("5", call("ReadPackage&Type=28&SessionID=" + reader, null)[0]);

        call("WritePackage&Type=17&Identity0=0&Identity1=r&SessionID=" + admin, "root");
        call("WritePackage&Type=17&Identity0=0&Identity1=r&Identity2=b&SessionID=" + admin, "b");
        call("WritePackage&Type=17&Identity0=0&Identity1=r&Identity2=b&Identity3=x&SessionID=" + admin, "x");
        call("WritePackage&Type=17&Identity0=0&Identity1=r&Identity2=c&SessionID=" + admin, "c");
        call("WritePackage&Type=19&Identity0=0&Identity1=r&FileName=p.1&SessionID=" + admin, "policy");
        assertEquals("3", call("WritePackage&Type=19&Identity0=0&FileName=q&SessionID=" + reader, "no")[0]);
        assertTrue(call("EnumeratePackages&Type=17&Identity0=0&Identity1=r&Identity2=*&All=2&SessionID=" + reader, null)[1]
                .matches("(?s)\"\",4,\\d+\nroot\"b/\",1,\\d+\nb.*"));
        call("RenameDir&SourceType=16&SourceIdentity0=0&SourceIdentity1=r&SourceIdentity2=c&TargetType=16"
                + "&TargetIdentity0=0&TargetIdentity1=r&TargetIdentity2=b&TargetIdentity3=c&SessionID=" + admin, null);
        assertEquals("0", call("DeleteDir&Type=16&Identity0=0&Identity1=r&Identity2=b&Identity3=x&SessionID=" + admin, null)[0]);
        assertEquals("\"\"\n\"b/\"\n\"b/c/\"\n",
                call("EnumeratePackages&Type=17&Identity0=0&Identity1=r&Identity2=*&All=0&SessionID=" + reader, null)[1]);
        assertEquals("\"r/p.1\"\n", call("EnumeratePackages&Type=19&Identity0=0&Identity1=*&All=0&SessionID=" + reader, null)[1]);

        server.stop();
        server = new FsmsStandIn(0, data, null);
        assertEquals("9", call("RefreshSession&SessionID=" + admin, null)[0]);
        assertEquals("policy", call("ReadPackage&Type=19&Identity0=0&Identity1=r&FileName=p.1&SessionID=" + open(false), null)[1]);
    }

    @Test
    void abortedTransactionIsRolledBackButKeepsHostUploads() throws Exception {
        String admin = open(true);
        String reader = open(false);
        call("WritePackage&Type=16&Identity0=0&SessionID=" + admin, "old");
        call("WritePackage&Type=17&Identity0=0&Identity1=r&SessionID=" + admin, "root");
        call("StartPD&SessionID=" + admin, null);
        call("FinishPD&SessionID=" + admin, "Hhost-a\nL2s\n");
        assertEquals("0", call("StartTransaction&SessionID=" + admin, "0,16,\"0\"\n1,19,\"\"\n")[0]);
        call("WritePackage&Type=16&Identity0=0&SessionID=" + admin, "new");
        call("WritePackage&Type=19&Identity0=0&Identity1=r&FileName=p.1&SessionID=" + admin, "policy");
        call("DeleteDir&Type=16&Identity0=0&Identity1=r&SessionID=" + admin, null);
        call("UploadPackage&Type=5&Identity0=host-a", "oid=s:ok");
        assertEquals("new", call("ReadPackage&Type=16&Identity0=0&SessionID=" + admin, null)[1]);
        assertEquals("4", call("ReadPackage&Type=16&Identity0=0&SessionID=" + reader, null)[0]);
        call("AbortTransaction&SessionID=" + admin, null);
        assertEquals("old", call("ReadPackage&Type=16&Identity0=0&SessionID=" + reader, null)[1]);
        assertEquals("\"\"\n", call("EnumeratePackages&Type=17&Identity0=0&Identity1=r&Identity2=*&All=0&SessionID=" + reader, null)[1]);
        assertEquals("5", call("Exists&Type=19&Identity0=0&Identity1=r&FileName=p.1&SessionID=" + reader, null)[0]);
        assertEquals("0", call("Exists&Type=5&Identity0=2s&FileName=status&SessionID=" + reader, null)[0]);

        call("StartTransaction&SessionID=" + admin, "0,16,\"0\"\n");
        call("WritePackage&Type=16&Identity0=0&SessionID=" + admin, "new");
        assertEquals("0", call("CommitTransaction&SessionID=" + admin, null)[0]);
        assertEquals("new", call("ReadPackage&Type=16&Identity0=0&SessionID=" + reader, null)[1]);
    }

    @Test
    void hostUploadsReachPollingHostDataAndSummary() throws Exception {
        String admin = open(true);
        call("StartPD&SessionID=" + admin, null);
        call("WritePackage&Type=28&SessionID=" + admin, "Hhost-a\nLcurrent\\r.bpf\n");
        assertEquals("0", call("FinishPD&SessionID=" + admin, "Hhost-a\nL2s\n")[0]);
        String statusPolling = call("StartPolling&Type=5&Diff=3&All=2&SessionID=" + admin, null)[1].trim();
        String alertPolling = call("StartPolling&Type=6&Diff=7&SessionID=" + admin, null)[1].trim();

        assertEquals("0", call("UploadPackage&Type=5&Identity0=HOST-A", "oid=s:ok")[0]);
        assertEquals("5", call("UploadPackage&Type=5&Identity0=unknown", "oid=s:ok")[0]);
        call("UploadPackage&Type=6&Identity0=host-a&FileName=a1", "[properties0]\r\nseverity=3\r\n");
        call("UploadPackage&Type=6&Identity0=host-a&FileName=a2", "[properties0]\r\nseverity=5\r\n");

        String changes = call("GetChanges&PollingID=" + statusPolling + "&SessionID=" + admin, null)[1];
        assertTrue(changes.startsWith("[1,1]\n\"2s/status\",8,") && changes.endsWith("\noid=s:ok"), changes);
        assertEquals("[1,2]\n\"2s/a1\"\n\"2s/a2\"\n", call("GetChanges&PollingID=" + alertPolling + "&SessionID=" + admin, null)[1]);
        assertTrue(call("GetHostData&Type=6&All=1&Counter=1&SessionID=" + admin, "2s\n")[1].startsWith("2\n\"2s/a1\","));
        assertEquals("[6]\n2s:0,0,1,0,1\n", call("Summary&Type=6&severities=31&SessionID=" + admin, "")[1]);

        call("AckHostData&Type=6&Ack=1&SessionID=" + admin, "2s/a2\n");
        assertEquals("[6]\n2s:0,0,1,0,0\n", call("Summary&Type=6&severities=31&SessionID=" + admin, "")[1]);
        call("DeleteHostData&Type=6&SessionID=" + admin, "2s\n");
        assertEquals("[4,2]\n\"2s/a1\"\n\"2s/a2\"\n", call("GetChanges&PollingID=" + alertPolling + "&SessionID=" + admin, null)[1]);
        assertEquals("0", call("FinishPolling&PollingID=" + alertPolling + "&SessionID=" + admin, null)[0]);
        assertEquals("10", call("GetChanges&PollingID=" + alertPolling + "&SessionID=" + admin, null)[0]);
    }
}
