package com.telteno.stubs.fsms;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;

import com.telteno.common.app.Module;
import com.telteno.fsa.AppSessionPropertiesHandler;
import com.telteno.fsa.FsaFactory;
import com.telteno.fsa.FsaInternalApiImpl;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fsa.SessionMode;
import com.telteno.fsa.SessionParams;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.domain.AddDomainsOperation;
import com.telteno.fsa.policy.PolicyDataSavingObserver;
import com.telteno.fsa.policy.PolicyDistributionObserver;
import com.telteno.fsa.ui.GUIManagerInt;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmc.FspmcApi;
import com.telteno.stubs.mib.MibBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The console's core as FsaFactory builds it, in an administrator session on the management-server
 * stand-in, with hosts made known to the server and their uploads, for the tests of the jobs on hosts.
 */
public final class ConsoleCore {

    /** One key pair for every session, as a server's domain database stays signed with the first. */
    private static KeyPair keys;

    private ConsoleCore() {
    }

    /**
     * Builds every described MIB into the home, makes the home the working folder (the caller restores
     * user.dir) and starts an administrator session on the stand-in at the port.
     */
    public static FsaPrivateApi startSession(Path home, int port, Map<String, String> properties) throws Exception {
        buildMibs(home);
        System.setProperty("user.dir", home.toString()); // the console's home
        FsaPrivateApi fsa = new FsaFactory(null).createFsa();
        fsa.getContext().registerModule(AppSessionPropertiesHandler.MODULE_ID,
                handler(AppSessionPropertiesHandler.class, properties, Module.class));
        Module user = handler(GUIManagerPrv.class, null, GUIManagerInt.class, Module.class); // the user says yes
        fsa.getContext().registerModule(FsaPrivateApiImpl.GUI_MANAGER_PRV_ID, user);
        fsa.getContext().registerModule(FsaInternalApiImpl.GUI_MANAGER_ID, user);
        fsa.getSessionManagerPrv().initSessionProperties();
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        fsa.getSessionManagerPrv().startSession(SessionParams.createSessionParams(
                new ServerLocation(fsa.getSessionManagerPrv(), "http://127.0.0.1:" + port + "/fsms/fsmsh.dll",
                        ServerLocation.HTTP_PROTOCOL, 1), SessionMode.ADMIN, keys.getPublic(), keys.getPrivate()));
        return fsa;
    }

    /** Builds every MIB described in src/main/mib into the home's MIB folder, as the start script does. */
    public static void buildMibs(Path home) throws IOException {
        File mib = home.resolve("mib").toFile();
        mib.mkdirs();
        for (File description : new File("src/main/mib").listFiles((dir, name) -> name.endsWith(".txt"))) {
            MibBuilder.build(description, mib);
        }
    }

    /** The server stand-in on a free port, its store in the given folder; answers the port. */
    public static int startStandIn(Path data) throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FsmsStandIn.main(new String[] {"--port", Integer.toString(port), "--data", data.toString()});
        return port;
    }

    /** The console's interface over the core, for the parts that use only the core's part of it. */
    public static FspmcApi console(FsaPrivateApi fsa) {
        return (FspmcApi) Proxy.newProxyInstance(ConsoleCore.class.getClassLoader(), new Class<?>[] {FspmcApi.class},
                (proxy, method, args) -> {
                    try {
                        return method.invoke(fsa, args);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                });
    }

    /** A host added by hand to the root domain, made known to the server by a policy distribution. */
    public static void distribute(FsaPrivateApi fsa, Host host) throws Exception {
        AddDomainsOperation add = new AddDomainsOperation(true);
        add.domainToAdd(fsa.getDomainManager().getRootDomain(), host);
        fsa.getDomainManagerPrv().addDomains(add);
        fsa.getStatusManagerPrv().startInitialStatusLoading();
        fsa.getStatusManagerPrv().waitForInitialStatusLoadingFinished();
        for (String path : new String[] {"1.3.6.1.4.1.2213.11.1.14.4.1.1", "1.3.6.1.4.1.2213.11.1.14.4.2.1"}) {
            // the connection settings a distribution requires: policy file path, server address
            fsa.getPolicyManagerPrv().setPolicy(fsa.getDomainManager().getRootDomain(),
                    fsa.getMIBManager().getMib(path).getNode(path), new SnmpDisplayString("http://127.0.0.1/"));
        }
        fsa.getPolicyManagerPrv().saveCurrentPolicyDataAs("policy", handler(PolicyDataSavingObserver.class, null));
        fsa.getPolicyManagerPrv().distributePolicies(handler(PolicyDistributionObserver.class, null));
    }

    /**
     * A host's upload, answered with the server's code; a plain connection, as the core's security
     * manager refuses java.net.http here.
     */
    public static int upload(int port, int type, String identity, String fileName, String content) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/fsms/fsmsh.dll?FSMSCommand=UploadPackage&Type=" + type + "&Identity0=" + identity
                + (fileName == null ? "" : "&FileName=" + fileName)).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        connection.getResponseCode();
        return Integer.parseInt(connection.getHeaderField("X-fsmsa-code"));
    }

    /**
     * A handler whose methods do nothing but answer with the given value where its type fits: yes
     * (but not cancelled), 0 or null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T handler(Class<T> type, Object answer, Class<?>... more) {
        List<Class<?>> types = new ArrayList<>(List.of(more));
        types.add(0, type);
        return (T) Proxy.newProxyInstance(ConsoleCore.class.getClassLoader(), types.toArray(new Class<?>[0]),
                (proxy, method, args) -> {
                    Class<?> result = method.getReturnType();
                    return result.isInstance(answer) ? answer : result == boolean.class
                            ? !method.getName().equals("isCanceled")
                            : result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
                });
    }
}
