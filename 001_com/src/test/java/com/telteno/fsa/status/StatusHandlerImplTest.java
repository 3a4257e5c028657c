/*
 * Checks that StatusHandlerImpl, given a new value for a leaf it already stores, writes the value
 * back and notifies that leaf's listeners exactly once. The core is faked with dynamic proxies.
 * One proxy implements the MIB, status and GUI manager interfaces and answers the calls it needs
 * from a map of stored values and a listener map; an outer FsaPrivateApi proxy returns it from
 * every method. productMib builds the one-leaf MIB that the fake serves.
 */
package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTest;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fsa.ui.GUIManagerPrv;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StatusHandlerImplTest {

    private static final String LEAF = "1.3.6.1.4.1.2213.11.3";

    /** A product MIB (2213.11) with one integer leaf, 3. */
    private static MIB productMib() {
        MIB mib = new MIB("Test Product");
        MIBProduct product = new MIBProduct(MIBTest.company(mib));
        product.setID(11);
        product.setName("Product");
        product.attach();
        MIBTest.leaf(product, 3, "Value");
        return mib;
    }

    @Test
    void aChangedKnownValueIsStoredAndAnnouncedOnce() {
        MIB mib = productMib();
        Host host = new Host("WS01");
        SuperDomain fakeRoot = new SuperDomain("Root");
        Map<String, ExtendedVar> stored = new HashMap<String, ExtendedVar>();
        // Value 1 is stored before the update, so the loaded value 2 counts as a change.
        stored.put(LEAF, new SnmpInt(1));
        List<String> changes = new ArrayList<String>();
        Map<String, List<StatusChangeListener>> listeners = new HashMap<String, List<StatusChangeListener>>();
        // Listeners are keyed by numbered OID string, and this one records the OID of each event
        // it receives.
        listeners.put(LEAF, List.of(e -> changes.add(e.getNumberedOIDString())));

        InvocationHandler core = (proxy, method, args) -> {
            switch (method.getName()) {
                case "getProductMibs": return List.of(mib);
                case "getMib": return mib;
                case "getTransientPropertyNames": return stored;
                // args[1] is the OID and args[2] the value written into the stored map.
                case "setTransientProperty": return stored.put((String) args[1], (ExtendedVar) args[2]);
                case "getFakeRootDomain": return fakeRoot;
                // Listeners are returned only for the test's own host object; any other host gets
                // null.
                case "getStatusChangedListeners": return args[0] == host ? listeners : null;
                default:
                    // Unknown methods return 0 for int, false for boolean and null otherwise,
                    // because a proxy returning null for a primitive return type would throw.
                    if (method.getReturnType() == int.class) {
                        return 0;
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        };
        Object parts = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MIBManagerPrv.class, StatusManagerPrv.class, GUIManagerPrv.class}, core);
        FsaPrivateApi fsa = (FsaPrivateApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FsaPrivateApi.class}, (proxy, method, args) -> parts);

        StatusHandlerImpl handler = new StatusHandlerImpl(fsa, (StatusManagerPrv) parts, null, false, true);
        Map<String, ExtendedVar> loaded = new HashMap<String, ExtendedVar>();
        loaded.put(LEAF, new SnmpInt(2));
        handler.statusInfoAvailable(host, loaded, 1000L);

        assertEquals(new SnmpInt(2), stored.get(LEAF));
        assertEquals(List.of(LEAF), changes);
    }
}
