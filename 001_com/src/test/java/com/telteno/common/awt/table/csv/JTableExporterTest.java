/*
 * Exports a table to CSV and checks that columns come out in their on-screen order, cells come out
 * as the rendering customizer shows them, and only the chosen rows are written, in the chosen
 * order. Every field is quoted, embedded quotes are doubled, and each line ends with the platform
 * line separator.
 */
package com.telteno.common.awt.table.csv;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.awt.FTable;
import com.telteno.common.util.IndexArrayIterator;
import com.telteno.common.util.csv.CsvWriter;

import java.io.IOException;
import java.io.StringWriter;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JTableExporterTest {

    private static final String NL = System.getProperty("line.separator");

    @Test
    void exportsTheTextShownInTheTableInDisplayOrder() throws IOException {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {
                {"host \"a\"", Boolean.TRUE, 1},
                {"host;b", Boolean.FALSE, 2},
                {"host c", null, 3}},
                new Object[] {"Name", "Ack", "Count"});
        FTable table = new FTable(model);
        // Booleans are shown as "yes" or "no". The null in the third row is expected to export as
        // an empty field.
        table.setTableObjectRenderingCustomizer(new DefaultObjectRenderingCustomizer() {
            @Override
            public String getObjectVisualRepresentation(JTable t, Object value, int row, int column) {
                if (value instanceof Boolean) {
                    return ((Boolean) value) ? "yes" : "no";
                }
                return super.getObjectVisualRepresentation(t, value, row, column);
            }
        });
        // The user moved the count column to the front.
        table.getColumnModel().moveColumn(2, 0);
        StringWriter out = new StringWriter();

        // Rows 2 and then 0 are exported, and row 1, "host;b", is skipped.
        new JTableExporter(new CsvWriter(out, ';'), table, new IndexArrayIterator(new int[] {2, 0})).exportData();

        assertEquals("\"Count\";\"Name\";\"Ack\"" + NL
                + "\"3\";\"host c\";\"\"" + NL
                + "\"1\";\"host \"\"a\"\"\";\"yes\"" + NL, out.toString());
    }
}
