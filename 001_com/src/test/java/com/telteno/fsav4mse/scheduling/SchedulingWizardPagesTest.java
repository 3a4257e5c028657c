/*
 * Checks that two scheduling wizard pages display a row's value and store it back unchanged.
 * column builds a table whose entry holds a single column of the given leaf ID and type.
 * showAndStore runs the page's setValue and then fillValue on a one-field row at MIB version 0 and
 * returns the stored text.
 */
package com.telteno.fsav4mse.scheduling;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTest;
import NortaZo.TelteNo.policy.impl.PolicyRange;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SchedulingWizardPagesTest {

    /** A scheduled-tasks table whose entry has the one column given. */
    static MIBLeaf column(long id, int type) {
        MIB mib = new MIB("Product");
        MIBTable table = new MIBTable(MIBTest.company(mib));
        table.setID(5);
        table.setName("Tasks");
        table.getEntry().setName("Task");
        table.attach();
        MIBLeaf column = new MIBLeaf(table.getEntry());
        column.setID(id);
        column.setName("Column");
        column.setType(type);
        column.attach();
        return column;
    }

    /** Shows the row's only field on the page and stores the page back into the row. */
    static String showAndStore(ShedulingWizardPage page, MIBLeaf column, SnmpVar value) {
        Row row = new Row(new SnmpVar[] {value});
        MIBTableEntry entry = (MIBTableEntry)column.getParent();
        // Version 0 is the only version the fresh MIB has; it is set before setValue and fillValue
        // run.
        page.setMibVersion(0);
        page.setValue(row, entry);
        page.fillValue(row, entry);
        return row.fieldAt(0).getValue();
    }

    @Test
    void aTransactionCountWithinTheMibRangeIsShownAndStoredBack() {
        MIBLeaf column = column(ProcessingOptionsPage.NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID,
                SnmpVarTypes.IntegerType);
        // 20 lies inside the range 1 to 64 given to PolicyRange, so it must come back as the same
        // text.
        SnmpVar value = SnmpVar.createSnmpVar(column, "20", new PolicyRange(1, 64, false, false));
        assertEquals("20", showAndStore(new ProcessingOptionsPage(null, "Processing"), column, value));
    }

    @Test
    void aMailboxNameWithACommaIsShownAndStoredBack() {
        MIBLeaf column = column(MailboxesPage.INCLUDED_MAILBOX_LEAF_ID, SnmpVarTypes.StringType);
        // The first quoted field contains a comma that must stay inside the quotes; the whole
        // string must come back character for character.
        String stored = "\"Smith, John\",1,0,1,1,1,\"Doe\",0,1,1,1,1";
        SnmpVar value = SnmpVar.createSnmpVar(column, stored);
        assertEquals(stored, showAndStore(new MailboxesPage(null, "Mailboxes"), column, value));
    }
}
