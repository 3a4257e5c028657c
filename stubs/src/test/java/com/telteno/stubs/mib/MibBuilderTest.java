package com.telteno.stubs.mib;

import com.telteno.common.app.Module;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.app.impl.SimpleContext;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fsa.SessionManager;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fsa.mib.MIBManagerImpl;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class MibBuilderTest {

    /** The tables the installation editor, loaded at start, looks up in the agent's MIB. */
    private static final String START_TABLE_OID = "1.3.6.1.4.1.2213.11.3.20.1.1";
    private static final String ACK_TABLE_OID = "1.3.6.1.4.1.2213.11.3.20.1.2";

    @Test
    void consoleLoadsAndAcceptsTheBuiltAgentMib(@TempDir File home) throws Exception {
        File mibDir = new File(home, "mib");
        mibDir.mkdirs();
        assertEquals("2213.11.mib.ser", MibBuilder.build(new File("src/main/mib/2213.11.txt"), mibDir).getName());

        List<Object> messages = new ArrayList<>();
        Object session = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SessionManagerPrv.class, SessionManager.class, Module.class},
                (proxy, method, args) -> method.getName().equals("getProperty") && "fsa.mib.dir".equals(args[0])
                        ? mibDir.getPath() : method.getName().equals("getSupportedLocale") ? Locale.ENGLISH : null);
        Object messageManager = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MessageManagerPrv.class, Module.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addMessage")) messages.add(args[args.length - 1]);
                    return null;
                });
        SimpleContext context = new SimpleContext(null, 4);
        context.registerModule(FsaPrivateApiImpl.SESSION_MANAGER_PRV_ID, (Module) session);
        context.registerModule(new ClassNameModuleID("com.telteno.fsa.SessionManager"), (Module) session);
        context.registerModule(FsaPrivateApiImpl.MESSAGE_MANAGER_PRV_ID, (Module) messageManager);
        MIBManagerImpl mibManager = new MIBManagerImpl();
        context.registerModule(FsaPrivateApiImpl.MIB_MANAGER_PRV_ID, mibManager);

        // the session's start: load the MIB folder, then the check whose failure stops the start
        mibManager.loadMibs(Collections.emptySet());
        mibManager.checkFsmaMib();

        assertEquals(Collections.emptyList(), messages);
        assertEquals("Management Agent", mibManager.getProductMibs().get(0).getName());
        assertNotNull(mibManager.getMib(START_TABLE_OID).getNode(START_TABLE_OID));
        assertNotNull(mibManager.getMib(ACK_TABLE_OID).getNode(ACK_TABLE_OID));
    }
}
