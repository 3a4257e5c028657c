package com.telteno.fspmc.ui.common.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.io.ByteArray;
import com.telteno.fsa.FsaFactory;
import com.telteno.fsa.FsaInternalApiImpl;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.SessionMode;
import com.telteno.fsa.SessionParams;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.domain.AddDomainsOperation;
import com.telteno.fsa.domain.CoreDomainProperty;
import com.telteno.fsa.domain.DomainDbLoader;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.UniqueDomainPropertyConflictHandler;
import com.telteno.fsa.domain.UpdateDomainsOperation;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyExportException;
import com.telteno.fsa.policy.PolicyManagerPrv;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.stubs.fsms.ConsoleCore;
import com.telteno.stubs.mib.MibBuilder;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The policy-data and domain-tree jobs through the console's core, built as the console
 * builds it (FsaFactory with the console's own conflict handler), in an administrator session on
 * the management-server stand-in. The windows the console would open are left out: a GUI manager
 * records what would be shown and answers the WINS name question. Steps of one session, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PolicyDomainJobsTest {

    private static final String AGENT = "1.3.6.1.4.1.2213.11";
    private static final String ACTIVE_PROTOCOL = AGENT + ".1.14.2";
    private static final String SERVER_ADDRESS = AGENT + ".1.14.4.2.1";

    private static String workingDirectory;
    private static FsaPrivateApi fsa;
    private static PolicyManagerPrv policies;
    private static DomainManagerPrv domains;
    private static SuperDomain root;
    /** What the GUI manager was asked to select and show. */
    private static final List<Object> shown = new ArrayList<>();

    @BeforeAll
    static void logInAsAdministrator() throws Exception {
        Path home = Files.createTempDirectory("console-home");
        int port = ConsoleCore.startStandIn(Files.createTempDirectory("fsms"));
        File mibDir = home.resolve("mib").toFile();
        mibDir.mkdirs();
        MibBuilder.build(new File("src/main/mib/2213.11.txt"), mibDir);
        workingDirectory = System.getProperty("user.dir");
        System.setProperty("user.dir", home.toString());

        ModuleID gui = new ClassNameModuleID("test.GUIManager");
        fsa = new FsaFactory(Map.of(UniqueDomainPropertyConflictHandler.MODULE_ID, WinsDnsNameConflictHandler.MODULE_ID,
                FsaInternalApiImpl.GUI_MANAGER_ID, gui, FsaPrivateApiImpl.GUI_MANAGER_PRV_ID, gui)).createFsa();
        fsa.getContext().registerModule(gui, (Module) Proxy.newProxyInstance(GUIManagerPrv.class.getClassLoader(),
                new Class<?>[] {GUIManagerPrv.class, Module.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("show") || method.getName().equals("setSelectedDomains")) {
                        shown.add(args[0]);
                    }
                    if (method.getName().equals("showOptionDialog")) {
                        return 1; // add the host under another name
                    }
                    Class<?> type = method.getReturnType();
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                }));
        SessionManagerPrv session = fsa.getSessionManagerPrv();
        session.initSessionProperties();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        session.startSession(SessionParams.createSessionParams(new ServerLocation(session,
                "http://127.0.0.1:" + port + "/fsms/fsmsh.dll", ServerLocation.HTTP_PROTOCOL, 1),
                SessionMode.ADMIN, keys.getPublic(), keys.getPrivate()));
        session.startInitialStatusLoading();
        for (int i = 0; i < 100 && !fsa.getStatusManagerPrv().isInitialStatusLoadingComplete(); i++) {
            Thread.sleep(100);
        }
        policies = fsa.getPolicyManagerPrv();
        domains = fsa.getDomainManagerPrv();
        root = domains.getRootDomain();
    }

    @AfterAll
    static void logOut() {
        if (fsa != null) {
            fsa.getSessionManagerPrv().endSession(false);
        }
        if (workingDirectory != null) {
            System.setProperty("user.dir", workingDirectory);
        }
    }

    @Test
    @Order(1)
    void domainsAndHostsAreAddedEditedMovedDeletedAndFound() throws Exception {
        SuperDomain sales = new SuperDomain();
        sales.setName("Sales");
        add(sales, root, false);
        Host host = new Host("PC1");
        add(host, sales, false);

        // the host properties dialog checks the names against the tree before they are applied
        Host clash = new Host("pc1");
        Exception refused = assertThrows(IllegalArgumentException.class,
                () -> domains.checkDomainPropertiesUniqueness(clash, null));
        assertTrue(refused.getMessage().matches("(There is already a host named|Host pc1 has the same identity"
                + " as host) PC1\\."), refused.getMessage());
        UpdateDomainsOperation update = new UpdateDomainsOperation();
        update.updateDomain(host, Collections.singletonMap(CoreDomainProperty.DNS, "pc1.example.com"));
        domains.updateDomains(update);
        assertTrue(update.getNotUpdatedDomains().isEmpty());

        domains.moveDomains(Collections.singletonList(host), root);
        domains.removeDomains(Collections.singletonList(sales));

        SuperDomain stored = stored().getRootDomain();
        assertEquals(1, stored.getChildCount());
        assertEquals("pc1.example.com", ((Host) stored.getChildAt(0)).getDNSNameList());

        FindDialog find = new FindDialog(fsa);
        find.init(root);
        SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(find, JComboBox.class)).getEditor().setItem("example"));
        SwingUtilities.invokeAndWait(() -> find.ok());
        find.dispose();
        assertTrue(shown.contains(Collections.singletonList(host)), shown.toString());
    }

    @Test
    @Order(2)
    void aHostWithTheSameWinsNameIsAddedUnderAnotherName() throws Exception {
        Host imported = new Host("PC1");
        imported.setUID("84ACA5444859BE0166A47C7F4174F675");
        imported.setIdentityType(3);
        add(imported, root, true);
        assertEquals(2, root.getChildCount());
        assertEquals("PC1 (84ACA5444859BE0166A47C7F4174F675)", imported.getAlias());
    }

    @Test
    @Order(3)
    void policyDataIsCreatedSavedOpenedAndDeleted() throws Exception {
        MIBLeaf address = leaf(SERVER_ADDRESS);
        policies.setPolicy(root, address, SnmpVar.createSnmpVar(address, "http://127.0.0.1/"));
        policies.saveCurrentPolicyDataAs("Office", null);
        policies.createNewPolicyData();
        assertNull(policies.getPolicy(root, address));
        policies.setPolicy(root, address, SnmpVar.createSnmpVar(address, "http://10.0.0.1/"));
        policies.saveCurrentPolicyDataAs("Branch", null);

        PolicyData office = named("Office");
        policies.changeCurrentPolicyData(office);
        assertEquals("http://127.0.0.1/", ((SnmpVar) policies.getPolicy(root, address)).getValue());
        policies.deletePolicyData(named("Branch"));

        DomainDbLoader stored = stored();
        assertEquals(Collections.singleton("Office"), new HashSet<>(stored.getMetainfo().getPolicyDataList().values()));
        assertEquals(1, stored.getPolicyDataPackageLocations().size());
    }

    @Test
    @Order(4)
    void policiesAreExportedAndDistributedUnlessTheConnectionSettingsLockHostsOut() throws Exception {
        Host host = (Host) root.getChildAt(0);
        ByteArray exported = policies.createPolicyFile(host);
        String bpf = new String(exported.getBytes(), 0, exported.getSize(), "UTF-8");
        assertTrue(bpf.startsWith("------------------------BEGIN SIGNATURE"), bpf);
        assertTrue(bpf.contains("8:version1") && bpf.contains("=17:http://127.0.0.1/}"), bpf);

        // both hosts inherit the root's policies: one base file, named after the first of them
        Host imported = (Host) root.getChildAt(1);
        policies.distributePolicies(null);
        String link = "\nLcurrent\\" + imported.getIDString() + ".bpf\n";
        assertEquals("H" + imported.getUID().toLowerCase() + link + "Hpc1" + link,
                read(fsa.getCommManagerPrv().getPackageLocation(28, null, null)));
        assertTrue(read(fsa.getCommManagerPrv().getPackageLocation(4, new Object[] {"current"}, imported.getIDString()))
                .contains("=17:http://127.0.0.1/}"));

        MIBLeaf protocol = leaf(ACTIVE_PROTOCOL);
        policies.setPolicy(root, protocol, SnmpVar.createSnmpVar(protocol, "1", new PolicyRestriction(false, true)));
        PolicyExportException refused = assertThrows(PolicyExportException.class,
                () -> policies.distributePolicies(null));
        assertTrue(refused.getMessage().startsWith("Domain Root sets a final protocol other than HTTP"),
                refused.getMessage());
    }

    private static void add(Domain domain, SuperDomain parent, boolean imported) throws Exception {
        AddDomainsOperation operation = new AddDomainsOperation(imported);
        operation.domainToAdd(parent, domain);
        domains.addDomains(operation);
    }

    /** The domain database as the next session reads it from the server. */
    private static DomainDbLoader stored() throws Exception {
        DomainDbLoader loader = new DomainDbLoader(fsa, false);
        loader.load();
        return loader;
    }

    private static MIBLeaf leaf(String oid) {
        return (MIBLeaf) fsa.getMibManagerPrv().getMib(AGENT).getNode(oid);
    }

    private static PolicyData named(String name) {
        for (PolicyData policyData : policies.getPolicyDatas()) {
            if (policyData.getName().equals(name)) {
                return policyData;
            }
        }
        throw new AssertionError(name);
    }

    private static String read(PackageLocation location) throws Exception {
        try (InputStream in = location.openInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static <T> T find(java.awt.Container container, Class<T> type) {
        for (java.awt.Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof java.awt.Container) {
                T found = find((java.awt.Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
