/*
 * Tests the session manager that FsaFactory builds. A SessionManagerProxy's listeners must hear
 * only properties set through the proxy, not those set on the core directly. A session start whose
 * key check fails must fire both a start and an end event and must leave no session open.
 * createCore gives each test a fresh core with its session properties initialised.
 */
package com.telteno.fsa;

import com.telteno.fsa.comm.ServerLocation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SessionManagerTest {

    /** The core as FsaFactory builds it, with its session properties set up. */
    private static FsaPrivateApi createCore() {
        FsaPrivateApi fsa = new FsaFactory(null).createFsa();
        fsa.getSessionManagerPrv().initSessionProperties();
        return fsa;
    }

    @Test
    void proxyListenerHearsNoCorePropertyChange() {
        FsaPrivateApi fsa = createCore();
        SessionManagerProxy proxy = new SessionManagerProxy();
        proxy.init(fsa.getContext());
        List<String> heard = new ArrayList<String>();
        // Records each property name heard, in order, so the final equality also proves that
        // nothing else arrived.
        PropertyChangeListener listener = (PropertyChangeEvent evt) -> heard.add(evt.getPropertyName());
        proxy.addPropertyChangeListener(listener);

        // Set on the core itself, this property must not reach the proxy's listener; the second
        // proxy set comes after removal and must not be heard either.
        fsa.getSessionManagerPrv().setProperty("fsa.session.passphrase", "secret");
        proxy.setProperty("product.setting", "1");
        proxy.removePropertyChangeListener(listener);
        proxy.setProperty("product.setting", "2");
        assertEquals(List.of("product.setting"), heard);
    }

    @Test
    void failedKeyCheckEndsTheStartedSession() throws Exception {
        FsaPrivateApi fsa = createCore();
        SessionManagerPrv sessionManager = fsa.getSessionManagerPrv();
        List<String> heard = new ArrayList<String>();
        sessionManager.addSessionListener(new SessionAdapter() {
            public void sessionStarts(SessionEvent event) {
                heard.add("starts");
            }

            public void sessionEnds(SessionEvent event) {
                heard.add("ends");
            }
        });
        // Two separate key pairs are generated, and the public key of one is paired with the
        // private key of the other, so the keys cannot match.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        ServerLocation location = new ServerLocation(sessionManager, "http://127.0.0.1:1/fsms/fsmsh.dll",
                ServerLocation.HTTP_PROTOCOL, 1);

        assertThrows(SessionStartException.class, () -> sessionManager.startSession(SessionParams.createSessionParams(
                location, SessionMode.ADMIN, generator.generateKeyPair().getPublic(),
                generator.generateKeyPair().getPrivate())));
        // The start event is heard before the failure and is followed by an end event; afterwards
        // isReadOnlyMode must throw IllegalStateException, showing that the session did not stay
        // open.
        assertEquals(List.of("starts", "ends"), heard);
        assertThrows(IllegalStateException.class, sessionManager::isReadOnlyMode);
    }
}
