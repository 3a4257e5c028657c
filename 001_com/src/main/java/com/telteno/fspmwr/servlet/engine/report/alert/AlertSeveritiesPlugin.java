/*
 * Builds a per-severity alert count report for the hosts picked by the cdid and id parameters, as
 * both a two-column table and chart data. getTableColumnValues and getChartLabelsAndValues both
 * call executeSQLStatement. It runs one grouped COUNT query from the chosen time period's start up
 * to now, then pads the result into (count, severity) string pairs that walk down from severity 5
 * to 1. Unless isAllInfoRequest holds, the query is narrowed to alerts that are neither
 * acknowledged nor deleted, and the title key changes to match.
 */
package com.telteno.fspmwr.servlet.engine.report.alert;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.alert.AlertItem;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableAlert;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractChartTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.ArrayTableData;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;
import com.telteno.fspmwr.servlet.engine.trends.TimePeriod;
import com.telteno.fspmwr.servlet.engine.trends.TimePeriodFactory;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

public class AlertSeveritiesPlugin extends AbstractChartTablePlugin {
  public static final String NAME = "alertseverities";

  public AlertSeveritiesPlugin(DBHelperInterface dbHelper) {
    super(dbHelper);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public TableData getTableColumnValues(Parameters params) throws SQLException {
    List<String> data = executeSQLStatement(params);

    if (data.isEmpty()) return null;

    int cols = getTableColumnCount(params);
    // The data is a flat list of count, severity pairs, so every two values make one row: the
    // count goes to column 0 and the severity goes to column 1.
    int rows = data.size() / cols;
    Iterator<String> iterator = data.iterator();
    String[][] values = new String[rows][cols];

    for (int row = 0; row < rows; row++) {
      for (int column = 0; column < cols; column++) {
        String currentValue = iterator.next();
        // (column + 1) % cols is zero only for the last column, here the severity, which is turned
        // into its display string; an empty value becomes an empty cell instead of reaching
        // parseInt.
        if ((column + 1) % cols == 0) {
          values[row][column] = !StringUtils.isEmpty(currentValue)
            ? AlertItem.getSeverityString(Integer.parseInt(currentValue))
            : "";
        } else {
          values[row][column] = currentValue;
        }
      }
    }

    return new ArrayTableData(values);
  }

  @Override
  public String[][] getChartLabelsAndValues(Parameters params) throws SQLException {
    List<String> data = executeSQLStatement(params);

    if (data.isEmpty()) return null;

    Iterator<String> iterator = data.iterator();
    // Each pair gives one chart point: row 1 takes the count, which comes first in the pair, and
    // row 0 takes the severity string as its label.
    int size = data.size() / getTableColumnCount(params);
    String[][] labelsAndValues = new String[2][size];

    for (int index = 0; index < size; index++) {
      labelsAndValues[1][index] = iterator.next();
      String currentValue = iterator.next();
      labelsAndValues[0][index] = !StringUtils.isEmpty(currentValue)
        ? AlertItem.getSeverityString(Integer.parseInt(currentValue))
        : "";
    }
    return labelsAndValues;
  }

  private List<String> executeSQLStatement(Parameters params) throws SQLException {
    TimePeriod timePeriod = TimePeriodFactory.getTimePeriod(params, "alltime");

    // {0} receives either the new-only filter or nothing; the bound values are the host selection
    // for hostdesc and the start time in seconds, and only alerts after that time are counted.
    List<String> origData = queryData(
      TASK_QUERY.format(new Object[]{isAllInfoRequest(params) ? "" : TASK_QUERY_ONLY_NEW}),
      Long.valueOf(params.getParameterAsLong("cdid", 0L)),
      Long.valueOf(params.getParameterAsLong("id", 0L)),
      Long.valueOf(timePeriod.getStartTimeInSecs(System.currentTimeMillis()))
    );

    List<String> data = new ArrayList<>();

    // Tracks the next severity expected in the downward walk. For example, query rows (3,5) and
    // (7,2) become 3/5, 0/4, 0/3, 7/2, 0/1.
    int tmpSeverity = 5;

    Iterator<String> iterator = origData.iterator();

    // Rows come ordered by severity, highest first; missing severities get a zero count
    while (iterator.hasNext()) {
      String alertCount = iterator.next();
      int severity = Integer.parseInt(iterator.next());

      while (severity < tmpSeverity) {
        data.add("0");
        data.add(Integer.toString(tmpSeverity--));
      }

      data.add(alertCount);
      data.add(Integer.toString(severity));

      // Steps past the severity just written, so the gap check for the next row starts one below
      // it.
      tmpSeverity--;
    }

    // Pads every severity below the lowest one returned, or all five when the query returned no
    // rows.
    while (1 <= tmpSeverity) {
      data.add("0");
      data.add(Integer.toString(tmpSeverity--));
    }

    return data;
  }

  @Override
  public String getTitle(Parameters params, String mode) {
    // Resource key title-0 is used for all-info requests and title-1 for the unacknowledged,
    // undeleted view.
    return ResourceUtils.getOptionalResourceString(
      "title-" + (isAllInfoRequest(params) ? 0 : 1)
    );
  }

  @Override
  public String getDate(Parameters params) {
    return getFormattedDatePeriodInterval(params);
  }

  @Override
  public int getTableColumnCount(Parameters params) {
    return 2;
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

  /**
   * ORDER BY 2 DESC sorts on severity, the second select column, which the padding loop in
   * executeSQLStatement depends on.
   */
  private static final MessageFormat TASK_QUERY = new MessageFormat(new StringBuilder(128)
    .append("SELECT COUNT(*),").append(DBTableAlert.COLUMN_SEVERITY)
    .append(" FROM ").append("alert").append(',').append("hostdesc").append(" (?, ?)")
    .append(" WHERE ").append(DBTableAlert.COLUMN_COMMDIRID).append('=').append(DBProcedureHostDesc.COMMDIRID_COLUMN)
    .append(" AND ").append(DBTableAlert.COLUMN_ID).append('=').append(DBProcedureHostDesc.ID_COLUMN)
    .append(" AND ").append(DBTableAlert.COLUMN_TIME).append(">? {0}")
    .append(" GROUP BY ").append(DBTableAlert.COLUMN_SEVERITY)
    .append(" ORDER BY 2 DESC").toString()
  );

  /**
   * Inserted through {0} after the time condition, which is why it begins with AND.
   */
  private static final String TASK_QUERY_ONLY_NEW = new StringBuilder(128)
    .append("AND ").append(DBTableAlert.COLUMN_ACK).append("=0")
    .append(" AND ").append(DBTableAlert.COLUMN_DEL).append("=0").toString();
}
