/*
 * Checks that domains found by DomainManager's browsing reach its list model on the Swing event
 * thread, even when browsing starts on another thread. A small shell script stands in for the
 * browser program and writes an empty domain list into the temporary directory that FSII's static
 * paths point at. The core API is a proxy whose only real answer is a read-only session backed by
 * the console's default properties. A listener on the model records, for each addition, whether it
 * ran on the dispatch thread.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fspmc.Fspmc;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class DomainManagerTest {

    @Test
    void browsedDomainsReachTheListOnTheEventThread(@TempDir Path dir) throws Exception {
        // Either assumption skips the test rather than failing it: with no display, or on Windows,
        // where the script cannot run.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        assumeFalse(File.separatorChar == '\\', "the browser stand-in is a shell script");
        // A browser that finds no domains.
        Path browser = dir.resolve("fsiinst");
        Files.writeString(browser, "#!/bin/sh\nprintf '[generic]\\nDomains=\\n' > '" + dir.resolve("fsii_domainlist.txt") + "'\n");
        browser.toFile().setExecutable(true);
        // These are static fields, so they stay set for later tests in the same JVM. The path ends
        // with a separator and names the directory the script writes its list into.
        FSII.fsaTempPath = dir + File.separator;
        FSII.fsiinstFilePath = browser.toString();
        // The session holds the console's default properties and is read-only.
        PropertiesStore store = new MapPropertiesStore(ResourceUtils.getPropertiesResourceAsMap(Fspmc.class, "DefaultPropertyValues.properties"),
                new HashMap<String, String>(), new HashMap<String, String>());
        // Every call except isReadOnlyMode goes to the store method with the same name and
        // parameter types. A SessionManagerPrv method that the store lacks makes getMethod throw.
        Object session = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SessionManagerPrv.class},
                (proxy, method, args) -> method.getName().equals("isReadOnlyMode") ? Boolean.TRUE
                        : PropertiesStore.class.getMethod(method.getName(), method.getParameterTypes()).invoke(store, args));
        // All other calls return null. For a method with a primitive return type, the proxy turns
        // that null into a NullPointerException.
        FsaPrivateApi fsa = (FsaPrivateApi) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {FsaPrivateApi.class},
                (proxy, method, args) -> method.getName().equals("getSessionManagerPrv") ? session : null);
        DomainManager manager = new DomainManager(fsa, null, false);
        // The list view is taken off the model, which then tells only this recorder of the new domains.
        manager.domainJList.setModel(new DefaultListModel<Object>());
        List<Boolean> onEventThread = new ArrayList<>();
        manager.model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { onEventThread.add(EventQueue.isDispatchThread()); }
            public void intervalRemoved(ListDataEvent e) { }
            public void contentsChanged(ListDataEvent e) { }
        });

        // As the browsing thread does, off the event thread.
        manager.browseDomains();
        // This empty task runs after anything the browsing queued, so once invokeAndWait returns,
        // those tasks have run.
        EventQueue.invokeAndWait(() -> { });

        // There was exactly one addition and it ran on the event thread; an addition made directly
        // on the test thread would record false.
        assertEquals(List.of(true), onEventThread);
    }
}
