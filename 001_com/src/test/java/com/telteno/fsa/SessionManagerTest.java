package com.telteno.fsa;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
        PropertyChangeListener listener = (PropertyChangeEvent evt) -> heard.add(evt.getPropertyName());
        proxy.addPropertyChangeListener(listener);

        fsa.getSessionManagerPrv().setProperty("fsa.session.passphrase", "secret");
        proxy.setProperty("product.setting", "1");
        proxy.removePropertyChangeListener(listener);
        proxy.setProperty("product.setting", "2");
        assertEquals(List.of("product.setting"), heard);
    }
}
