/*
 * Produces an alert trend per severity over the buckets of the chosen time period, for the hosts
 * picked by the cdid and id parameters. executeSQLStatement gets bucket boundaries from the
 * TimePeriod, runs the newalerts-based count query and sums the counts into a severity-by-bucket
 * matrix. It then flattens the matrix into (count, severity, label) triples, in bucket order, with
 * severities 5 down to 1 inside each bucket. getChartLabelsAndValues reads that list by fixed
 * offsets into one label row and five layers, with layer 0 as severity 5. getTableColumnValues
 * shows the same triples as rows, and getChartLayerLabel depends on that layer order.
 */
package com.telteno.fspmwr.servlet.engine.report.alert;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.alert.AlertItem;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.procedure.DBProcedureNewAlerts;
import com.telteno.fspmwr.db.table.column.DBTableColumn;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractChartTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.ArrayTableData;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;
import com.telteno.fspmwr.servlet.engine.trends.TimePeriod;
import com.telteno.fspmwr.servlet.engine.trends.TimePeriodFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

public class AlertTrendPlugin extends AbstractChartTablePlugin {
  public static final String NAME = "alertseveritytrend";

  public AlertTrendPlugin(DBHelperInterface dbHelper) {
    super(dbHelper);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String[][] getChartLabelsAndValues(Parameters params) throws SQLException {
    List<String> data = executeSQLStatement(params);

    if (data.isEmpty()) return null;

    int columns = getTableColumnCount(params);
    int layers = getChartLayerCount();

    // Each bucket holds columns values for each of layers severities, so dividing twice gives the
    // bucket count; for example, 30 values give 30 / 3 / 5 = 2 points.
    int points = data.size() / columns / layers;

    String[][] labelsAndValues = new String[1 + layers][points];

    for (int i = 0; i < points; ++i) {
      // Each bucket spans 15 values; offset 2 is the label of its first triple, and all five
      // triples in a bucket share that label.
      labelsAndValues[0][i] = data.get(2 + i * layers * columns);
    }

    for (int layer = 0; layer < layers; ++layer) {
      for (int i = 0; i < points; ++i) {
        // Offset layer * 3 within a bucket is the count of severity 5 - layer; for example, layer
        // 4 in bucket 1 reads index 12 + 15 = 27, the severity 1 count.
        labelsAndValues[1 + layer][i] = data.get(layer * columns + i * layers * columns);
      }
    }

    return labelsAndValues;
  }

  @Override
  public TableData getTableColumnValues(Parameters params) throws SQLException {
    List<String> data = executeSQLStatement(params);

    if (data.isEmpty()) return null;

    int rows = data.size() / getTableColumnCount(params);
    Iterator<String> iterator = data.iterator();
    String[][] values = new String[rows][getTableColumnCount(params)];

    for (int row = 0; row < rows; row++) {
      for (int column = 0; column < getTableColumnCount(params); column++) {
        if (column == 1) {
          // Column 1 holds the severity number, shown as its display string; columns 0 and 2 are
          // the count and the bucket label.
          values[row][column] = AlertItem.getSeverityString(Integer.parseInt(iterator.next()));
        } else {
          values[row][column] = iterator.next();
        }
      }
    }

    return new ArrayTableData(values);
  }

  private List<String> executeSQLStatement(Parameters params) throws SQLException {
    TimePeriod period = TimePeriodFactory.getTimePeriod(params, "alltime");

    long lastRealTimestamp = System.currentTimeMillis();

    // These are bucket boundaries: n points give n - 1 buckets, the count used for
    // totalTimePeriods below.
    long[] timePoints = period.getTimePoints(lastRealTimestamp);

    // After the two host-selection values, newalerts gets timePoints.length - 2, the first
    // boundary, the second-to-last boundary and the last boundary.
    List<String> origData = queryData(
      TASK_QUERY,
      Long.valueOf(params.getParameterAsLong("cdid", 0L)),
      Long.valueOf(params.getParameterAsLong("id", 0L)),
      Integer.valueOf(timePoints.length - 2),
      Long.valueOf(timePoints[0]),
      Long.valueOf(timePoints[timePoints.length - 2]),
      Long.valueOf(timePoints[timePoints.length - 1])
    );

    int totalTimePeriods = timePoints.length - 1;

    int[][] alertsCountMatrix = new int[getChartLayerCount()][totalTimePeriods];

    Iterator<String > iterator = origData.iterator();
    while (iterator.hasNext()) {
      int alertsCount = Integer.parseInt(iterator.next());
      int severity = Integer.parseInt(iterator.next());
      // The group value goes through normalizeTimePeriodIfNeeded with the bucket count before it
      // is used as the matrix column.
      int timePeriod = normalizeTimePeriodIfNeeded(Integer.parseInt(iterator.next()), totalTimePeriods);
      // Severity must lie in 1 to 5 to index a matrix row; += sums rows that land in the same
      // cell.
      alertsCountMatrix[severity - 1][timePeriod] += alertsCount;
    }

    // One row per time period and severity, highest severity first
    List<String> data = new ArrayList<String> ();
    for (int timePeriod = 0; timePeriod < totalTimePeriods; ++timePeriod) {
      // Starts at the layer count and pre-decrements, so matrix rows 4 down to 0 are written as
      // severities 5 down to 1; buckets with no alerts still get zero entries.
      int alertSeverity = getChartLayerCount();
      while (--alertSeverity >= 0) {
        data.add(String.valueOf(alertsCountMatrix[alertSeverity][timePeriod]));
        data.add(String.valueOf(alertSeverity + 1));
        data.add(period.getTimePeriodLabel(timePoints, timePeriod));
      }
    }
    return data;
  }

  @Override
  public String getTitle(Parameters params, String mode) {
    return ResourceUtils.getOptionalResourceString(
      "title", new Object[] { TimePeriodFactory.getTimePeriod(params, "alltime").getVisibleName() });
  }

  @Override
  public String getDate(Parameters params) {
    return getFormattedDatePeriodInterval(params);
  }

  @Override
  public int getTableColumnCount(Parameters params) {
    return 3;
  }

  @Override
  public String[] getTableColumnHeaderNames(Parameters params) {
    String[] headers = new String[getTableColumnCount(params)];
    for (int index = 0; index < getTableColumnCount(params); index++) {
      headers[index] = ResourceUtils.getResourceString("table-column-" + index);
    }
    return headers;
  }

  @Override
  public String getTableColumnType(Parameters params, int col) {
    switch (col) {
      case 0:
        return "number";
      default:
        return "text";
    }
  }

  @Override
  public int getChartLayerCount() {
    // Five layers, one per severity, which also sets the number of matrix rows.
    return 5;
  }

  @Override
  public String getChartLayerLabel(String[][] labelsAndValues, int layer) {
    // The label is the severity string for 5 - layer, matching the chart's downward order, plus
    // the layer's total. For example, layer 0 with counts 2 and 3 gives the severity 5 string
    // followed by (5).
    int total = 0;

    for (String value : labelsAndValues[1 + layer]) {
      total += Integer.parseInt(value);
    }

    return AlertItem.getSeverityString(getChartLayerCount() - layer) + " (" + Integer.toString(total) + ')';
  }

  /**
   * Builds the join condition that equates the newalerts commdir id and id columns with the two
   * given columns; TASK_QUERY uses it against hostdesc.
   */
  protected static String hosts(final DBTableColumn commdirColumn, final DBTableColumn hostIdColumn) {
    return new StringBuilder(DBProcedureNewAlerts.COMMDIRID_COLUMN.toString())
      .append('=').append(commdirColumn).append(" AND ").append(DBProcedureNewAlerts.ID_COLUMN)
      .append('=').append(hostIdColumn).toString();
  }

  /**
   * Grouping by severity and group gives one count per severity per group, read back as count,
   * severity, group triples in executeSQLStatement.
   */
  private static final String TASK_QUERY = new StringBuilder(128)
    .append("SELECT COUNT(*),").append(DBProcedureNewAlerts.SEVERITY_COLUMN)
    .append(',').append(DBProcedureNewAlerts.GROUP_COLUMN)
    .append(" FROM ").append("hostdesc").append(" (?, ?)").append(", ")
    .append("newalerts").append(" (?, ?, ?, ?)")
    .append(" WHERE ").append(hosts(DBProcedureHostDesc.COMMDIRID_COLUMN, DBProcedureHostDesc.ID_COLUMN))
    .append(" GROUP BY ").append(DBProcedureNewAlerts.SEVERITY_COLUMN)
    .append(',').append(DBProcedureNewAlerts.GROUP_COLUMN)
    .append(" ORDER BY ").append(DBProcedureNewAlerts.SEVERITY_COLUMN)
    .append(',').append(DBProcedureNewAlerts.GROUP_COLUMN).toString();

}
