package com.telteno.fsasw.ignored;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.mib.MIBManager;
import com.telteno.fsa.status.StatusManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

class QuarantineTableTest {

    /** The anti-spyware quarantine status table 1.3.6.1.4.1.2213.12.2.240.200.100, 13 columns. */
    static MIB quarantineMib() {
        MIB mib = new MIB("Anti-Virus");
        MIBCompany company = new MIBCompany(mib);
        company.setID(2213);
        company.setName("Company");
        company.attach();
        MIBProduct product = new MIBProduct(company);
        product.setID(12);
        product.setName("Anti-Virus");
        product.attach();
        MIBTree parent = product;
        for (long id : new long[] {2, 240, 200}) {
            MIBTree tree = new MIBTree(parent);
            tree.setID(id);
            tree.setName("Tree" + id);
            tree.attach();
            parent = tree;
        }
        MIBTable table = new MIBTable(parent);
        table.setID(100);
        table.setName("Quarantine");
        table.attach();
        for (int column = 1; column <= 13; column++) {
            MIBLeaf leaf = new MIBLeaf(table.getEntry());
            leaf.setID(column);
            leaf.setName("Column" + column);
            leaf.setType(SnmpVarTypes.StringType);
            leaf.attach();
        }
        return mib;
    }

    static Row quarantined(int objectType, String spywareType, String family, int severity) {
        SnmpVar[] fields = new SnmpVar[13];
        fields[2] = new SnmpInt(1700000000);
        fields[4] = new SnmpInt(objectType);
        fields[9] = new SnmpString(spywareType);
        fields[11] = new SnmpString(family);
        fields[12] = new SnmpInt(severity);
        return new Row(fields);
    }

    static <T> T stub(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    @Test
    void onlyQuarantinedSpywareThatIsNoCookieIsListedUnderItsFamily() throws OldMibException {
        MIB mib = quarantineMib();
        Host host = new Host("alpha");
        Table status = new Table();
        status.addRow(quarantined(3, "adware", "Adware.Gen", 2));
        status.addRow(quarantined(3, "COOKIE", "Tracking.Cookie", 1));
        status.addRow(quarantined(1, "", "EICAR-Test", 4));
        status.addRow(quarantined(3, "dialer", "Dialer.X", -1));
        MIBManager mibs = stub(MIBManager.class, (proxy, method, args) -> mib);
        StatusManager statuses = stub(StatusManager.class, (proxy, method, args) ->
                switch (method.getName()) {
                    case "getDomainMibVersion" -> 0;
                    case "getStatus" -> status;
                    default -> String.valueOf(args[1]); // getValueVisualRepresentation
                });
        FsaInternalApi fsa = stub(FsaInternalApi.class, (proxy, method, args) ->
                method.getName().equals("getMIBManager") ? mibs : statuses);

        List<SpywareTableRecord> records = new ArrayList<>(new QuarantineTable(fsa, host).getSpywareRecords());
        assertEquals(2, records.size());
        SpywareTableRecord adware = records.get(0);
        assertEquals("Adware.Gen", adware.getName());
        assertEquals("adware", adware.getType());
        assertEquals(2, adware.getSeverity());
        assertEquals("In quarantine", adware.getStatus());
        assertFalse(adware.isUnsafe());
        assertSame(host, adware.getHost());
        assertEquals("Unknown", records.get(1).getSeverityString());
    }
}
