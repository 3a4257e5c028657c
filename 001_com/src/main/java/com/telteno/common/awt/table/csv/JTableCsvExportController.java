package com.telteno.common.awt.table.csv;

import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.csv.CsvWriter;
import com.telteno.common.util.csv.TableExporter;

import java.awt.Window;
import java.io.Writer;

import javax.swing.JTable;

/**
 * A simple controller class that allows to export the data from a JTable object to a CSV file.
 *
 */
public class JTableCsvExportController extends AbstractCsvExportController {

    private final JTable table;

    /**
     * Constructor.
     *
     * @param table                table to export data from.
     * @param parent               the parent window.
     * @param propertiesStore      a properties store
     *                             (which is used to store and retrieve CSV settings).
     * @param delimiterPropertyName property name for the CSV delimiter symbol.
     */
    public JTableCsvExportController(final JTable table, final Window parent, final PropertiesStore propertiesStore,
                                     final String delimiterPropertyName) {
        super(parent, propertiesStore, delimiterPropertyName);
        // The base constructor builds the UI before this assignment, so table is still null during
        // createUi. It is first read when an export runs.
        this.table = table;
    }

    /**
     * Creates a <code>TableExporter</code> object to be used for exporting the data in CSV format.
     *
     * @param writer    writer.
     * @param delimiter field delimiter.
     * @return a TableExporter object.
     */
    @Override
    protected TableExporter createTableExporter(final Writer writer, final char delimiter) {
        // A new CsvWriter and exporter are made for every export, over a writer the caller opens
        // and closes. Rows and cells are read from the table as it is at that moment, in view
        // order.
        return new JTableExporter(new CsvWriter(writer, delimiter), getTable());
    }

    protected JTable getTable() {
        return table;
    }
}
