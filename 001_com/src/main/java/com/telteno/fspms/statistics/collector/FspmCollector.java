/*
 * Builds one statistics snapshot from the FSPM database on each call to collect. Customer id,
 * installation id and some general items come from single-row lookups in the metainfo table, plus
 * the running platform and version. The host table comes from the configured "host-statistics"
 * columns: OID columns that the dictionary can resolve and the connection-time column are kept in
 * config order. One generated GROUP BY query then counts hosts for each combination of those
 * values. RowMapper turns each result row into a count and a value list in the same order as the
 * table header.
 */
package com.telteno.fspms.statistics.collector;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ClassUtils;
import com.telteno.common.util.Platform;
import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fspms.db.OidDictionary;
import com.telteno.fspms.statistics.Column;
import com.telteno.fspms.statistics.Item;
import com.telteno.fspms.statistics.Row;
import com.telteno.fspms.statistics.Statistics;
import com.telteno.fspms.statistics.Table;
import com.telteno.fspms.statistics.config.Config;
import com.telteno.fspms.statistics.config.ConnectionStatus;
import com.telteno.fspms.time.Time;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * A collector that collects FSPM statistics.
 */
public final class FspmCollector implements Collector {

  /**
   * Built once from the data source; every query in this class goes through it.
   */
  private final SimpleJdbcTemplate jdbcTemplate;
  private final Config config;
  private final OidDictionary oidDictionary;
  private final Time time;


  /**
   * Constructs a collector that collects statistics from the FSPM database using the passed
   * {@code dataSource}.
   * 
   * @param dataSource Data source used to get information for the statistics
   * @param oidDictionary Dictionary of the OIDs
   * @param config Statistics config
   * @param time Time service
   */
  public FspmCollector(DataSource dataSource, OidDictionary oidDictionary, Config config, Time time) {
    AssertUtils.checkParamIsNotNull(dataSource);
    AssertUtils.checkParamIsNotNull(oidDictionary);
    AssertUtils.checkParamIsNotNull(config);
    AssertUtils.checkParamIsNotNull(time);

    this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
    this.config = config;
    this.oidDictionary = oidDictionary;
    this.time = time;
  }


  @Override
  public Statistics collect() {
    // The snapshot timestamp is wall-clock time, while connection-time buckets use the injected
    // time service instead.
    return new Statistics(System.currentTimeMillis(), getCustomerId(), getInstallationId(),
        getGeneralItems(), getHostStatistics());
  }


  private String getCustomerId() {
    return getMetainfoProperty("fspms.customer.id");
  }


  private String getInstallationId() {
    return getMetainfoProperty("fspms.installation.id");
  }


  /**
   * Metainfo values are queried again on every call, and the item order here is fixed.
   */
  private List<Item> getGeneralItems() {
    return Arrays.asList(new Item[]{
        new Item("fspm.version", FscVersion.versionOf(ClassUtils.thisClass()).toString()),
        new Item("fspm.platform", getPlatformCode()),
        new Item("fspm.platform.version", System.getProperty("os.version")),
        new Item("fspms.db.created.withVersion",
            getMetainfoProperty("fspms.db.created.withVersion")),
        new Item("fspms.db.created.on", getMetainfoProperty("fspms.db.created.on")),});
  }


  private String getPlatformCode() {
    // Any platform not listed below is reported as "0".
    switch (Platform.currentPlatform()) {
      case WINDOWS_NT:
        return "1";
      case WINDOWS_9X:
        return "2";
      case SOLARIS:
        return "3";
      case LINUX:
        return "4";
      default:
        return "0";
    }
  }


  // Hosts Section

  private Table getHostStatistics() {
    // The LinkedHashMap key set keeps config order, and getRows walks the same map, so header
    // columns and row values line up.
    Map<Column, Integer> columnToOidId = mapColumnsToOidIdIfAny();
    return new Table(columnToOidId.keySet(), getRows(columnToOidId));
  }


  private Map<Column, Integer> mapColumnsToOidIdIfAny() {
    Map<Column, Integer> columnToOidId = new LinkedHashMap<Column, Integer>();
    // The config must define a "host-statistics" table, because a null column list here fails with
    // a NullPointerException.
    for (Column column : config.getTableColumns("host-statistics")) {
      if (column.isOid()) {
        // An OID column whose OID the dictionary cannot resolve is dropped from both the header
        // and the query, as is any non-OID column other than connection-time.
        Integer oidId = oidDictionary.mapOidToId(column.getId());
        if (oidId != null) {
          columnToOidId.put(column, oidId);
        }
      } else if (column.getId().equals("connection-time")) {
        // The null value only marks the non-OID column; getRows branches on isOid, not on this
        // value.
        columnToOidId.put(column, null);
      }
    }
    return columnToOidId;
  }


  /**
   * Groups hosts by host status and by connection time - the time since the last status update.
   */
  private Collection<Row> getRows(Map<Column, Integer> columnToOidId) {
    // The time is read once, so every CASE branch compares against the same instant.
    long currentTime = time.getTime();

    // COUNT(*) must stay first, because RowMapper reads the count from column 1 and treats the
    // rest as values.
    StringBuilder selectPart = new StringBuilder("COUNT(*)");
    // Only hosts with a status update are counted, and every column is a LEFT OUTER JOIN onto this
    // set. A host with no status row for an OID is still counted, under a null value.
    StringBuilder fromPart = new StringBuilder(
        " FROM (SELECT id FROM hosts WHERE lastStatusUpdateTime IS NOT NULL) AS hostWithStatus ");
    StringBuilder groupBy = new StringBuilder(" GROUP BY ");

    int oidCount = 0;
    int knownColumnCount = 0;
    for (Map.Entry<Column, Integer> entry : columnToOidId.entrySet()) {
      Column column = entry.getKey();

      if (column.isOid()) {
        Integer oidId = entry.getValue();
        // oidCount numbers the aliases. For example, OIDs with ids 7 and 9 give joins aliased
        // status0 and status1, and the query groups by status0.value, status1.value.
        selectPart.append(", status").append(oidCount).append(".value");
        fromPart.append("LEFT OUTER JOIN (SELECT hostId, value FROM status WHERE oidid = ");
        fromPart.append(oidId).append(") AS status").append(oidCount);
        fromPart.append(" ON hostWithStatus.id = status").append(oidCount).append(".hostId ");
        // knownColumnCount decides the comma separators, since the connection-time column can sit
        // between OID columns.
        if (knownColumnCount > 0) {
          groupBy.append(", ");
        }
        groupBy.append("status").append(oidCount).append(".value");

        knownColumnCount++;
        oidCount++;
      } else if (column.getId().equals("connection-time")) {
        selectPart.append(", hostConnectionStatus.connectionTime");

        List<ConnectionStatus> connectionStatuses = new ArrayList<ConnectionStatus>(
            config.getConnectionStatuses());
        // The statuses are sorted in reverse natural order because SQL CASE takes the first WHEN
        // that matches. That order decides the bucket for a host older than several timeouts.
        Collections.sort(connectionStatuses, Collections.reverseOrder());

        StringBuilder caseBuilder = new StringBuilder();
        if (!connectionStatuses.isEmpty()) {
          caseBuilder.append("(CASE");
          for (ConnectionStatus status : connectionStatuses) {
            // For example, with currentTime 1000000 and statuses "a" (timeout 600000) then "b"
            // (timeout 60000): a host updated at 300000 has age 700000 and gets 'a'. One updated
            // at 900000 has age 100000 and gets 'b', and newer ones get 'recent'.
            caseBuilder.append(" WHEN (").append(currentTime).append(" - lastStatusUpdateTime) > ")
                .append(status.getTimeout());
            caseBuilder.append(" THEN '").append(status.getId()).append("'");
          }
          caseBuilder.append(" ELSE 'recent' END)");
        } else {
          // With no connection statuses configured, every host falls into 'recent'.
          caseBuilder.append("'recent'");
        }

        fromPart.append("LEFT OUTER JOIN (SELECT id, ").append(caseBuilder);
        fromPart.append(" AS connectionTime FROM hosts) AS hostConnectionStatus "
            + "ON hostWithStatus.id = hostConnectionStatus.id ");
        if (knownColumnCount > 0) {
          groupBy.append(", ");
        }
        groupBy.append("hostConnectionStatus.connectionTime");

        knownColumnCount++;
      }
    }

    // With no usable column, no query runs and the table gets an empty header and no rows.
    if (knownColumnCount == 0) {
      return Collections.emptyList();
    }

    StringBuilder queryBuilder = new StringBuilder("SELECT ");
    queryBuilder.append(selectPart);
    queryBuilder.append(fromPart);
    queryBuilder.append(groupBy);

    // The query has no bind parameters; the OID ids, timeouts and current time are written into
    // the SQL text.
    return jdbcTemplate.query(queryBuilder.toString(), new RowMapper());
  }


  // MiscellaneousUtil Section

  private String getMetainfoProperty(String propertyName) {
    // Spring's queryForObject needs exactly one matching metainfo row and throws otherwise.
    return jdbcTemplate.queryForObject("SELECT value FROM metainfo WHERE name=?", String.class,
        propertyName);
  }


  /**
   * ResultSet row mapper used to create row from the result set. Skips first column of the
   * underlying data flow.
   */
  private static final class RowMapper implements ParameterizedRowMapper<Row> {

    @Override
    public Row mapRow(ResultSet resultSet, int rowIndex) throws SQLException {
      List<String> values = new ArrayList<String>();
      // JDBC columns start at 1 and column 1 is COUNT(*), so values start at 2 in select order.
      for (int i = 2; i <= resultSet.getMetaData().getColumnCount(); i++) {
        values.add(resultSet.getString(i));
      }
      return new Row(resultSet.getInt(1), values);
    }
  }

}
