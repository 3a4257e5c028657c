/*
 * Checks that AlertManager.AlertComparator, used as the ordering of a TreeSet, keeps apart two
 * package locations whose hosts share a name and differ only in ID. The locations are dynamic
 * proxies that carry only a package name and a host.
 */
package com.telteno.fspmwr.comm.http;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.PackageLocation;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AlertManagerTest {

    /** Two hosts of one name, in different domains, each with its alert package 5. */
    @Test
    void keepsThePackagesOfHostsWithTheSameName() {
        // A TreeSet drops any element its comparator finds equal to one it already holds, so a
        // size of 1 would mean the two locations compared as 0.
        Set<PackageLocation> locations = new TreeSet<PackageLocation>(new AlertManager.AlertComparator());
        locations.add(location(host(1), "5"));
        locations.add(location(host(2), "5"));
        assertEquals(2, locations.size());
    }

    private static Host host(long id) {
        Host host = new Host("PC1");
        host.assignID(id);
        return host;
    }

    private static PackageLocation location(Host host, String name) {
        // Every method other than getName answers with a one-element array holding the host.
        return (PackageLocation) Proxy.newProxyInstance(PackageLocation.class.getClassLoader(),
                new Class<?>[] {PackageLocation.class},
                (proxy, method, args) -> method.getName().equals("getName") ? name : new Object[] {host});
    }
}
