/*
 * Fetches the quarantined objects of every host under an administration domain from a remote
 * QuarantineView service through Spring's HTTP invoker. The constructor derives the service
 * address from the server location and builds the proxy once. Each later query walks the domain
 * tree to collect host IDs and sends them in a single remote call. A missing proxy and a remote
 * access failure both yield the same shared empty list.
 */
package com.telteno.fsav.quarantine;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fspms.api.QuarantineView;
import com.telteno.fspms.api.QuarantinedObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * Retriever of quarantine content from FSPMS.
 */
public final class FspmsQuarantineLoader implements QuarantineLoader {
    private final ServerLocation serverLocation;
    /**
     * One list instance is handed back for every empty result, so callers get the same object each
     * time rather than a fresh list.
     */
    private final List<QuarantinedObject> EMPTY_QUARANTINED_ITEMS_LIST =
            new ArrayList<>();
    private QuarantineView quarantineViewProxy;

    /**
     * Constructs a new FspmsQuarantineLoader.
     *
     * @param serverLocation Location of the server this component belongs to.
     */
    public FspmsQuarantineLoader(ServerLocation serverLocation) {
        this.serverLocation = serverLocation;
        // Runs during construction, so a location that is not a valid URL makes the constructor
        // itself fail with a RuntimeException.
        invokeQuarantineViewProxy();
    }

    /**
     * Returns quarantine content for given domain or it's subdomains.
     */
    @Override
    public List<QuarantinedObject> getQuarantineContentForDomain(Domain domain) {
        if (quarantineViewProxy == null) {
            return EMPTY_QUARANTINED_ITEMS_LIST;
        }

        // Host IDs are gathered before the remote call so the server is asked once for the whole
        // subtree; a domain with no hosts sends an empty list.
        List<Long> hosts = new ArrayList<>();
        getHostsInDomain(domain, hosts);
        try {
            return quarantineViewProxy.getQuarantinedObjects(hosts);
        } catch (RemoteAccessException e) {
            return EMPTY_QUARANTINED_ITEMS_LIST;
        }
    }

    /**
     * Depth-first walk that appends IDs in reverse child order: if a domain's children are host A
     * and then subdomain B holding host C, C's ID comes before A's. A Host passed directly
     * contributes only its own ID.
     */
    private void getHostsInDomain(Domain domain, List<Long> hosts) {
        if (domain instanceof Host) {
            hosts.add(Long.valueOf(domain.getID()));
        } else {
            for (int i = domain.getChildCount() - 1; i >= 0; i--) {
                Domain child = domain.getChildAt(i);
                if (child instanceof Host) {
                    hosts.add(Long.valueOf(child.getID()));
                } else {
                    getHostsInDomain(child, hosts);
                }
            }
        }
    }

    private void invokeQuarantineViewProxy() {
        URL serverUrl;
        try {
            serverUrl = new URL(serverLocation.getServerLocationName());
            // Keeps only the protocol, host and port of the configured location and replaces any
            // path; with no explicit port the protocol default is used, e.g. 443 for https.
            String customerInfoUrl =
                    serverUrl.getProtocol()
                            + "://"
                            + serverUrl.getHost()
                            + ":"
                            + (serverUrl.getPort() != -1 ? serverUrl.getPort() : serverUrl.getDefaultPort())
                            + "/fspms/remoting/QuarantineView";
            HttpInvokerProxyFactoryBean httpInvokerProxyFactoryBean = new HttpInvokerProxyFactoryBean();
            httpInvokerProxyFactoryBean.setServiceInterface(QuarantineView.class);
            httpInvokerProxyFactoryBean.setServiceUrl(customerInfoUrl);
            // Must run before getObject, which otherwise has no proxy to return.
            httpInvokerProxyFactoryBean.afterPropertiesSet();
            quarantineViewProxy = QuarantineView.class.cast(httpInvokerProxyFactoryBean.getObject());
        } catch (MalformedURLException e) {
            quarantineViewProxy = null;
            throw new RuntimeException(e);
        }
    }
}
