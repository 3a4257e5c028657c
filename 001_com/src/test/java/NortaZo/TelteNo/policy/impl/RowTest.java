/*
 * Checks that a row sends field reads and writes through its value filter, stores the filtered
 * value, and notifies the owning table's observer once per change. It also checks that properties
 * and temporary properties are copied to a new row independently, and that properties play no part
 * in row equality.
 */
package NortaZo.TelteNo.policy.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class RowTest {

    @Test
    void fieldsGoThroughTheFilterAndChangesReachTheTable() {
        Row row = new Row(new SnmpVar[] {new SnmpInt(5), new SnmpDisplayString("a")},
                          Collections.singletonMap("color", "red"));
        Table table = new Table();
        List<Object> updates = new ArrayList<Object>();
        // The observer records each notification argument. It is cleared after addRow so that only
        // the field change below is counted.
        table.setObserver((o, arg) -> updates.add(arg));
        table.addRow(row);
        updates.clear();

        // The set filter trims and parses " 7" into SnmpInt 7, which is stored. The get filter
        // turns it into "7!" on every read.
        row.setValueFilter(new ValueFilter() {
            public SnmpVar filterGetValue(int colIndex, SnmpVar value) {
                return new SnmpDisplayString(value + "!");
            }

            public SnmpVar filterSetValue(int colIndex, SnmpVar value) {
                return new SnmpInt(value.getValue().trim());
            }
        });
        row.setFieldAt(new SnmpDisplayString(" 7"), 0);
        assertEquals("7!", row.fieldAt(0).getValue());
        // Exactly one notification arrives, and its argument is the table.
        assertEquals(List.of(table), updates);

        // copyFields writes the stored, unfiltered fields, so slot 0 holds SnmpInt 7 rather than
        // "7!". The extra slot beyond the row's two fields is left null.
        SnmpVar[] stored = new SnmpVar[3];
        row.copyFields(stored);
        assertEquals(new SnmpInt(7), stored[0]);
        assertNull(stored[2]);
    }

    @Test
    void propertiesAreKeptAndCopiedButDoNotMakeRowsDiffer() {
        Row row = new Row(new SnmpVar[] {new SnmpInt(5)}, Collections.singletonMap("color", "red"));
        row.setTempProperty("selected", Boolean.TRUE);
        // The copy gets both property maps. Clearing "color" on the copy leaves the original's
        // value in place.
        Row copy = new Row(row);
        copy.setProperty("color", null);
        copy.setFieldAt(new SnmpInt(6), 0);

        assertEquals("red", row.getProperty("color"));
        assertEquals(Collections.singletonMap("color", "red"), row.getProperties());
        assertEquals(Boolean.TRUE, copy.getTempProperty("selected"));
        assertNull(copy.getProperty("color"));
        assertEquals(new SnmpInt(5), row.fieldAt(0));

        // With field 0 back at 5, the rows are equal even though their properties differ.
        copy.setFieldAt(new SnmpInt(5), 0);
        assertEquals(row, copy);
    }
}
