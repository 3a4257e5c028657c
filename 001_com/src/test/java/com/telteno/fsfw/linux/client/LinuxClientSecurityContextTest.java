/*
 * Builds a small in-memory MIB for product 44 whose rules table has only the send-alert column. It
 * serves that MIB through proxy managers, then checks that LinuxClientSecurityContext enables
 * exactly the rule features whose columns it finds there.
 */
package com.telteno.fsfw.linux.client;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.mib.MIBManager;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LinuxClientSecurityContextTest {

    /** The Linux client firewall MIB (2213.44): its rules table has the send-alert column only. */
    static MIB firewallMib() {
        // Each node gets its ID and name before attach, which links it under its parent.
        MIB mib = new MIB("Linux Client Security");
        MIBCompany company = new MIBCompany(mib);
        company.setID(2213);
        company.setName("Company");
        company.attach();
        MIBProduct product = new MIBProduct(company);
        product.setID(44);
        product.setName("Linux Client Security");
        product.attach();
        MIBTree parent = product;
        // Adds trees 1 and then 60, each nested in the one before, so the table sits at product
        // path 44.1.60.
        for (long id : new long[] {1, 60}) {
            MIBTree tree = new MIBTree(parent);
            tree.setID(id);
            tree.setName("Tree" + id);
            tree.attach();
            parent = tree;
        }
        MIBTable rules = new MIBTable(parent);
        rules.setID(20);
        rules.setName("Rules");
        rules.attach();
        // The leaf is added to the table's entry, which makes it a column of every row, with ID
        // 80.
        MIBLeaf sendAlert = new MIBLeaf(rules.getEntry());
        sendAlert.setID(80);
        sendAlert.setName("Send alert");
        sendAlert.setType(SnmpVarTypes.IntegerType);
        sendAlert.attach();
        return mib;
    }

    @Test
    void rulesEditorOffersTheColumnsThatTheLinuxClientMibHas() {
        MIB mib = firewallMib();
        MIBManager mibs = (MIBManager) Proxy.newProxyInstance(MIBManager.class.getClassLoader(),
                new Class<?>[] {MIBManager.class},
                (proxy, method, args) -> ((String) args[0]).startsWith("1.3.6.1.4.1.2213.44") ? mib : null);
        FsaInternalApi fsa = (FsaInternalApi) Proxy.newProxyInstance(FsaInternalApi.class.getClassLoader(),
                new Class<?>[] {FsaInternalApi.class}, (proxy, method, args) -> mibs);

        LinuxClientSecurityContext context = new LinuxClientSecurityContext(fsa);
        // The send-alert column exists, so that feature is offered, while the dial-up column is
        // absent and that feature is not.
        assertTrue(context.isSendAlertSupported());
        assertFalse(context.isDialUpOnlySupported());
    }
}
