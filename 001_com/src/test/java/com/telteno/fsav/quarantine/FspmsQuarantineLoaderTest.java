package com.telteno.fsav.quarantine;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.sun.net.httpserver.HttpServer;
import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fspms.api.QuarantineView;
import com.telteno.fspms.api.QuarantinedObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FspmsQuarantineLoaderTest {

    static Host host(String name, long id) {
        Host host = new Host(name);
        host.assignID(id);
        return host;
    }

    @Test
    void domainQuarantineIsAskedFromTheServerWebAppForAllItsHosts() throws Exception {
        List<List<Long>> asked = new ArrayList<>();
        QuarantineView view = hosts -> {
            asked.add(hosts);
            return List.of(new QuarantinedObject(QuarantinedObject.FILE, "EICAR-Test", "C:\\eicar.com", null, 2));
        };
        SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
        exporter.setServiceInterface(QuarantineView.class);
        exporter.setService(view);
        exporter.afterPropertiesSet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fspms/remoting/QuarantineView", exporter);
        server.start();

        SuperDomain root = new SuperDomain("Root");
        SuperDomain office = new SuperDomain("Office");
        root.addChild(office);
        root.addChild(host("alpha", 10));
        Host beta = host("beta", 11);
        office.addChild(beta);
        office.addChild(host("gamma", 12));
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/fsms/fsmsh.dll";
        FspmsQuarantineLoader loader = new FspmsQuarantineLoader(new ServerLocation(
                new MapPropertiesStore(ResourceUtils.getPropertiesResourceAsMap(ServerLocation.class,
                        "/com/telteno/fsa/DefaultPropertyValues.properties"), new HashMap<>(), new HashMap<>()),
                address, ServerLocation.HTTP_PROTOCOL, 1));
        try {
            List<QuarantinedObject> content = loader.getQuarantineContentForDomain(root);
            assertEquals(Set.of(10L, 11L, 12L), new HashSet<>(asked.get(0)));
            assertEquals(3, asked.get(0).size());
            assertEquals("C:\\eicar.com", content.get(0).getFilePath());
            assertEquals(2, content.get(0).getReportingHostsCount());
            loader.getQuarantineContentForDomain(beta);
            assertEquals(List.of(11L), asked.get(1));
        } finally {
            server.stop(0);
        }
        assertTrue(loader.getQuarantineContentForDomain(root).isEmpty());
    }
}
