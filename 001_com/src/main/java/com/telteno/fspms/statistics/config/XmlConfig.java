/*
 * Reads the upstream statistics configuration once, from the bundled default XML resource, using
 * XPath queries. The update period, connection statuses and per-table column lists are parsed into
 * local values first, and only then copied into the fields under one lock. The update period and
 * table columns are read back under that lock. Connection statuses are handed out as a read-only
 * view of the field list.
 */
package com.telteno.fspms.statistics.config;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.Converter;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.common.util.xml.NodeListAdapter;
import com.telteno.common.util.xml.XPathUtils;
import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fspms.statistics.Column;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class represents the upstream statistics configuration read from an XML file.
 */
public final class XmlConfig implements Config {

  /**
   * Guards the update period, the table map and the connection status list while they are
   * replaced.
   */
  private final Object lock = new Object();

  private long updatePeriod;

  private final Map<String, List<Column>> tableIdToColumns = new HashMap<String, List<Column>>();

  private final List<ConnectionStatus> connectionStatuses = new ArrayList<ConnectionStatus>();

  /**
   * The view wraps the very list that updateData refills, which is why that list is cleared and
   * refilled rather than replaced.
   */
  private final List<ConnectionStatus> unmodifiableConnectionStatuses = Collections
      .unmodifiableList(connectionStatuses);

  /**
   * Constructs a class that reads statistics configuration from default XML file.
   */
  public XmlConfig() {
    // Any read or parse failure surfaces from the constructor as a RuntimeException.
    loadConfig(ResourceUtils.getResourceUrl("default-upstream-config.xml"));
  }


  /**
   * Loads the xml config from the passed {@code url}.
   * 
   * @param url URL of the statistics configuration xml file
   */
  private void loadConfig(URL url) {
    InputStream in = null;
    try {
      in = url.openStream();
      Document document = DomFacade.loadXmlFile(in, url.toString(), false);

      updateData(document);

      in.close();
    } catch (SAXException ex) {
      throw new RuntimeException(ex);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    } finally {
      // Closes the stream on every path, including when parsing throws.
      ClosingUtils.closeQuietly(in);
    }
  }


  private void updateData(Document document) {
    // All three parts are parsed before the lock is taken, so a parse failure throws before any
    // field changes.
    long newUpdatePeriod = parseUpdatePeriod(document);
    Map<String, List<Column>> tableIdToColumns = parseTables(document);
    List<ConnectionStatus> connectionStatuses = parseConnectionStatuses(document);

    synchronized (lock) {
      updatePeriod = newUpdatePeriod;

      this.connectionStatuses.clear();
      this.connectionStatuses.addAll(connectionStatuses);

      this.tableIdToColumns.clear();
      this.tableIdToColumns.putAll(tableIdToColumns);
    }
  }


  private long parseUpdatePeriod(Document document) {
    return XPathUtils.evalLong(document, "/upstream-statistics-config/general/update-period");
  }


  private List<ConnectionStatus> parseConnectionStatuses(Document document) {
    NodeListAdapter tableNodeList = new NodeListAdapter(XPathUtils.evalNodeSet(document,
        "/upstream-statistics-config/general/connection-status/status"));

    return FCollections.convert(tableNodeList, new Converter<Node, ConnectionStatus>() {
      @Override
      public ConnectionStatus convert(Node node) {
        Element element = (Element) node;

        long timeout;
        try {
          // If parsing throws FNumberFormatException, the status gets the default below instead of
          // failing the whole load.
          timeout = LongUtils.parseLong(element.getAttribute("timeout"));
        } catch (FNumberFormatException e) {
          // one week in milliseconds
          timeout = 604800000L;
        }
        // A missing id attribute gives an empty string, per DOM getAttribute.
        return new ConnectionStatus(element.getAttribute("id"), timeout);
      }
    });
  }


  private Map<String, List<Column>> parseTables(Document document) {
    NodeListAdapter tableNodeList = new NodeListAdapter(XPathUtils.evalNodeSet(document,
        "/upstream-statistics-config/table"));

    List<String> tableIds = FCollections.convert(tableNodeList, new Converter<Node, String>() {
      @Override
      public String convert(Node node) {
        Element element = (Element) node;
        return element.getAttribute("id");
      }
    });

    Map<String, List<Column>> tableIdToColumns = new HashMap<String, List<Column>>();
    for (String tableId : tableIds) {
      // A table id listed twice selects both elements in parseColumns, so both get the same merged
      // column list.
      tableIdToColumns.put(tableId, parseColumns(document, tableId));
    }

    return tableIdToColumns;
  }


  private List<Column> parseColumns(Document document, String tableId) {
    // Selects the columns of every table element whose id equals tableId, in document order.
    NodeListAdapter nodeList = new NodeListAdapter(XPathUtils.evalNodeSet(document,
        "/upstream-statistics-config/table [@id='" + tableId + "']/columns/column"));
    return Collections.unmodifiableList(FCollections.convert(nodeList,
        new Converter<Node, Column>() {
          @Override
          public Column convert(Node node) {
            Element element = (Element) node;
            // oid is true only for the text "true" in any letter case; a missing attribute or any
            // other value gives false.
            return new Column(element.getAttribute("id"),
                Boolean.parseBoolean(element.getAttribute("oid")));
          }
        }));
  }


  @Override
  public long getUpdatePeriod() {
    long updatePeriod;
    synchronized (lock) {
      updatePeriod = this.updatePeriod;
    }
    return updatePeriod;
  }


  @Override
  public List<ConnectionStatus> getConnectionStatuses() {
    return unmodifiableConnectionStatuses;
  }

  @Override
  public List<Column> getTableColumns(String tableId) {
    List<Column> tableColumns;
    synchronized (lock) {
      // Returns null for an unknown table id; a known id yields an unmodifiable list.
      tableColumns = tableIdToColumns.get(tableId);
    }
    return tableColumns;
  }
}
