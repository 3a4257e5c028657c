/*
 * Serves report data as a SAX stream of XML. The sitemap parameters name a report and a type: the
 * name selects a plugin from GeneratorPluginFactory, and the type decides whether a table or a
 * chart is written. A "table" type goes to generateTable, and "pie", "bar" or "line" go to
 * generateChart; any other type writes nothing. Each path falls back to an empty variant when the
 * plugin is missing or yields no data. Every written document opens with startDocument and an xml
 * prefix mapping and closes them in reverse order, and all text values go out as CDATA through
 * addElement.
 */
package com.telteno.fspmwr.servlet.engine.report;

import com.telteno.fspmwr.db.DBConstants;
import com.telteno.fspmwr.servlet.engine.FspmwrAbstractGenerator;
import com.telteno.fspmwr.servlet.engine.plugin.ChartGeneratorPlugin;
import com.telteno.fspmwr.servlet.engine.plugin.GeneratorPluginFactory;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;
import com.telteno.fspmwr.servlet.engine.plugin.TablePlugin;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;

import org.apache.cocoon.ProcessingException;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class is Cocoon Generator which uses parameters to generate data, either in form of
 * table or as a chart. The report type and other chart and table specific parameters are
 * sent with passed parameters.
 * The actual content can be either tabular or chart type. The properties and the content are 
 * returned in XML format, generated via SAX.
 */
public class ReportGenerator extends FspmwrAbstractGenerator {

    /**
     * Attribute name that flags a table-data row as a summary row.
     */
    private static final String XML_ATTRIBUTE_TABLE_SUMMARY_ROW = "summary";
    
    /**
     * Generates either chart or table based on parameters sent.
     */
    @Override
    public void generateImpl() throws IOException, SAXException, ProcessingException {
        try {
            // An absent report name defaults to the empty string, which is passed to the plugin
            // factory unchanged.
            String reportName = parameters.getParameter("report-name", "");
            String reportType = parameters.getParameter("report-type", "table");

            // Pick table or chart output by report type
            if ("table".equalsIgnoreCase(reportType)) {
                // The plugin is cast to the interface the chosen output needs, so the report name
                // must map to a plugin of that kind.
                TablePlugin tablePlugin = (TablePlugin) GeneratorPluginFactory.getGeneratorPlugin(reportName);
                generateTable(tablePlugin, reportType);
                
            } 
            else if (isChartReportType(reportType)) {
                ChartGeneratorPlugin chartPlugin = (ChartGeneratorPlugin) GeneratorPluginFactory.getGeneratorPlugin(reportName);
                generateChart(chartPlugin, reportType);
            }            
        } catch (SQLException ex) {
            // SQL failures from the plugins reach Cocoon wrapped as ProcessingException.
            throw new ProcessingException(ex);
        }
    }

    private boolean isChartReportType(final String type) {
        // Matching is case-insensitive, as with the table check.
        return "pie".equalsIgnoreCase(type) ||
                "bar".equalsIgnoreCase(type) ||
                "line".equalsIgnoreCase(type);
    }

    /**
     * Generates chart type result based on passed type information.
     */
    private void generateChart(ChartGeneratorPlugin plugin, String reportType)
            throws SAXException,
            ProcessingException,
            SQLException {       
        // A missing plugin still produces an empty chart document rather than failing.
        if (plugin == null) {
            generateEmptyChart(plugin, reportType);
            return;
        }
        // Row 0 holds the labels and each later row holds one layer of values; for example, a 3x4
        // array yields 2 layers of 4 items each.
        String[][] labelsAndValues = plugin.getChartLabelsAndValues(parameters);
        if (labelsAndValues == null
                || labelsAndValues.length == 0) {
            generateEmptyChart(plugin, reportType);
            return;
        }
        // valuesCount comes from the label row, so every layer row must hold at least that many
        // entries.
        final int layers = labelsAndValues.length - 1;
        final int valuesCount = labelsAndValues[0].length;
        
        contentHandler.startDocument();
        contentHandler.startPrefixMapping("xml", "http://www.w3.org/XML/1998/namespace");
        AttributesImpl attr = new AttributesImpl();
        attr.addAttribute("", "type", "type", "CDATA", reportType);
        attr.addAttribute("", "title", "title", "CDATA", plugin.getTitle(parameters, reportType));
        attr.addAttribute("", "date", "date", "CDATA", plugin.getDate(parameters));
        contentHandler.startElement("", "chart", "chart", attr);
        // The same AttributesImpl is reused throughout, so it is cleared after each element start
        // to keep attributes from leaking into the next element.
        attr.clear();
        
        // Write header.
        contentHandler.startElement("", "chart-header", "chart-header", attr);    
        for (int i = 0; i < valuesCount; i++) {
            addElement("chart-label", labelsAndValues[0][i], attr);
        }
        contentHandler.endElement("", "chart-header", "chart-header");

        // Write a chart layer.
        for (int layer = 0; layer < layers; ++layer) {
            // A layer gets a label attribute only when the plugin returns a non-null label.
            String label = plugin.getChartLayerLabel(labelsAndValues, layer);
            if (label != null) {
                attr.addAttribute("", "label", "label", "CDATA", label);
            }
            contentHandler.startElement("", "chart-layer", "chart-layer", attr);
            attr.clear();
                
            // Write a chart element.
            for (int j = 0; j < valuesCount; ++j) {
                // The layer index is shifted by one to skip the label row.
                addElement("chart-item", labelsAndValues[layer + 1][j], attr);
            }
            contentHandler.endElement("", "chart-layer", "chart-layer");
        }

        contentHandler.endElement("", "chart", "chart");
        contentHandler.endPrefixMapping("xml");
        contentHandler.endDocument();
    }

    /**
     * Generates empty chart, displaying just chart name and time.
     */
    protected void generateEmptyChart(ChartGeneratorPlugin plugin, final String mode)
            throws SAXException,
            ProcessingException {
        // Emits a chart element carrying only its type, plus title and date when a plugin exists,
        // so a null plugin still yields a well-formed document.
        contentHandler.startDocument();

        contentHandler.startPrefixMapping("xml", "http://www.w3.org/XML/1998/namespace");
        AttributesImpl attr = new AttributesImpl();
        attr.addAttribute("", "type", "type", "CDATA", mode);
        if (null != plugin) {
            attr.addAttribute("", "title", "title", "CDATA", plugin.getTitle(parameters, mode));
            attr.addAttribute("", "date", "date", "CDATA", plugin.getDate(parameters));
        }
        contentHandler.startElement("", "chart", "chart", attr);
        contentHandler.endElement("", "chart", "chart");
        contentHandler.endPrefixMapping("xml");
        contentHandler.endDocument();
    }

    /**
     * Generates plain table rows with columns specified in passed parameters
     */
    private void generateTable(TablePlugin plugin, final String reportType) throws SAXException, SQLException {
        // A null plugin gives a bare table element with no title and no header.
        if (plugin == null) {
            generateEmptyTable(plugin, reportType);
            return;
        }

        TableData tableData = plugin.getTableColumnValues(parameters);
        
        // Plugins give null table data when there are no rows.
        if (tableData == null || tableData.getRowCount() == 0) {
            generateEmptyTable(plugin, reportType);
            return;
        }
        // The header names must cover at least cCount entries, since the header loop below indexes
        // them up to the data column count.
        String[] cHeaders = plugin.getTableColumnHeaderNames(parameters);
        int rowCount = tableData.getRowCount();
        int cCount = tableData.getColumnCount();

        // the printable version of a host table leaves out the last column
        if (plugin.tableContainsHosts() && parameters.getParameterAsBoolean("print", false)) {
            // For example, a five-column host table prints four columns; the header and every row
            // use this reduced count.
            cCount--;
        }

        AttributesImpl attr = new AttributesImpl();
        contentHandler.startDocument();
        contentHandler.startPrefixMapping("xml", "http://www.w3.org/XML/1998/namespace");

        attr.clear();
        attr.addAttribute("", "title",
                "title", "CDATA", plugin.getTitle(parameters, reportType));
        // The non-empty table stamps the current time, while the empty table uses the plugin's
        // date.
        attr.addAttribute("", "date",
                "date", "CDATA", DBConstants.formatDate(new Date()));
        contentHandler.startElement("", "table", "table", attr);

        // Write a header
        attr.clear();
        contentHandler.startElement("", "table-header", "table-header", attr);
        // sort is a 1-based column number whose sign gives the direction: 3 marks the third column
        // asc, -3 marks it desc, and the default 1 marks the first column asc.
        int sortingColumn = parameters.getParameterAsInteger("sort", 1);
        for (int i = 0; i < cCount; i++) {
            attr.addAttribute("", "type", "type", "CDATA", plugin.getTableColumnHeaderType(parameters, i));
            if (Math.abs(sortingColumn) == i + 1) {
                attr.addAttribute("", "sort", "sort", "CDATA", sortingColumn > 0 ? 
                    "asc" : "desc");
            }
            addElement("table-cell", cHeaders[i], attr);
            attr.clear();
        }
        contentHandler.endElement("", "table-header", "table-header");

        for (int i = 0; i < rowCount; i++) {
            // The summary flag is added before the row starts and cleared right after, so it
            // applies only to that row's element.
            if (tableData.isSummaryRow(i)) {
               attr.addAttribute("", XML_ATTRIBUTE_TABLE_SUMMARY_ROW, XML_ATTRIBUTE_TABLE_SUMMARY_ROW, "CDATA", "true");
            }
            contentHandler.startElement("", "table-data", "table-data", attr);    
            attr.clear();
            for (int j = 0; j < cCount; j++) {
                // Each cell takes its type from the plugin by column index, independent of the
                // row.
                attr.addAttribute("", "type", "type", "CDATA", plugin.getTableColumnType(parameters, j));
                addElement("table-cell", tableData.getValue(i, j), attr);
                attr.clear();
            }
            contentHandler.endElement("", "table-data", "table-data");            
        }
        contentHandler.endElement("", "table", "table");
        contentHandler.endPrefixMapping("xml");
        contentHandler.endDocument();
        
    }    
    
    /**
     * Generates empty table, displaying just table name and time.
     */
    private void generateEmptyTable(TablePlugin plugin, final String mode)
            throws SAXException {
        // With a plugin, writes the header as generateTable does, plus one row of empty cells;
        // without a plugin, writes just an empty table element.
        contentHandler.startDocument();
        contentHandler.startPrefixMapping("xml", "http://www.w3.org/XML/1998/namespace");
        AttributesImpl attr = new AttributesImpl();
        if (null != plugin) {
            attr.addAttribute("", "title",
                    "title", "CDATA", plugin.getTitle(parameters, mode));
            attr.addAttribute("", "date",
                    "date", "CDATA", plugin.getDate(parameters));
        }
        contentHandler.startElement("", "table", "table", attr);

        if (null != plugin) {
            attr.clear();

            // Write a header
            contentHandler.startElement("", "table-header", "table-header", attr);
            int sort = parameters.getParameterAsInteger("sort", 1);
            String[] headers = plugin.getTableColumnHeaderNames(parameters);
            // The column count comes from the plugin rather than from table data, which may be
            // null here.
            int columnCount = plugin.getTableColumnCount(parameters);
            // the printable version of a host table leaves out the last column
            if (plugin.tableContainsHosts() && parameters.getParameterAsBoolean("print", false)) {
                columnCount--;
            }
            for (int i = 0; i < columnCount; i++) {
                attr.addAttribute("", "type", "type", "CDATA", plugin.getTableColumnHeaderType(parameters, i));
                if (Math.abs(sort) == i + 1) {
                    attr.addAttribute("", "sort", "sort", "CDATA", sort > 0 ? 
                            "asc" : "desc");
                }
                addElement("table-cell", headers[i], attr);
                attr.clear();
            }
            contentHandler.endElement("", "table-header", "table-header");

            // Write a table row.
            contentHandler.startElement("", "table-data", "table-data", attr);

            // Write a table element.
            for (int i = 0; i < columnCount; ++i) {
                contentHandler.startElement("", "table-cell", "table-cell", attr);
                contentHandler.endElement("", "table-cell", "table-cell");
            }

            contentHandler.endElement("", "table-data", "table-data");
        }

        contentHandler.endElement("", "table", "table");
        contentHandler.endPrefixMapping("xml");
        contentHandler.endDocument();
    }

    /**
     * Wraps value in CDATA inside a new element carrying attr. The value must be non-null, since
     * its characters are read directly, and callers clear attr afterwards.
     */
    private void addElement(String elementName, String value, AttributesImpl attr) throws SAXException {
        contentHandler.startElement("", elementName, elementName, attr);
        lexicalHandler.startCDATA();
        contentHandler.characters(value.toCharArray(), 0, value.length());
        lexicalHandler.endCDATA();
        contentHandler.endElement("", elementName, elementName);
    }    
}
