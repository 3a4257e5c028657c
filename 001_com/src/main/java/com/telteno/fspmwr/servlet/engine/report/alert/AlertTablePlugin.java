/*
 * Lists single alerts of one severity for the hosts picked by the cdid and id parameters, as a
 * table of time, label, message and a host link. executeSQLStatement reads the paging, sort and
 * severity parameters and clamps them to usable values. It then runs one query limited to
 * unacknowledged, undeleted alerts after the start of the chosen time period. getTableColumnValues
 * turns each five-value query row into a four-cell table row, formatting the time and merging the
 * two host keys into one URL. The headers are sorting links that match the sort parameter the
 * query honours.
 */
package com.telteno.fspmwr.servlet.engine.report.alert;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableAlert;
import com.telteno.fspmwr.db.table.DBTableProperty;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.ArrayTableData;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;
import com.telteno.fspmwr.servlet.engine.trends.TimePeriod;
import com.telteno.fspmwr.servlet.engine.trends.TimePeriodFactory;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

public class AlertTablePlugin extends AbstractTablePlugin {
  public static final String NAME = "alerttable";

  public AlertTablePlugin(DBHelperInterface dbHelper) {
    super(dbHelper);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getTitle(final Parameters param, final String id) {
    // The resource key is the given id plus -title, formatted with the visible name of the chosen
    // time period.
    return ResourceUtils.getOptionalResourceString(
      id + "-title", new Object[] { TimePeriodFactory.getTimePeriod(param, "alltime").getVisibleName() });
  }

  @Override
  public String getDate(Parameters params) {
    return getFormattedDatePeriodInterval(params);
  }

  @Override
  public int getTableColumnCount(Parameters params) {
    return 4;
  }

  @Override
  public String[] getTableColumnHeaderNames(Parameters params) {
    return getColumnNamesAsSortingLinks(params);
  }

  @Override
  public String getTableColumnHeaderType(Parameters params, int col) {
    // Every header is a link because the headers come from getColumnNamesAsSortingLinks.
    return "link";
  }

  @Override
  public String getTableColumnType(Parameters params, int col) {
    switch (col) {
      case 2:
        return "text-wrap";
      case 3:
        return "link";
      default:
        return "text";
    }
  }

  @Override
  public TableData getTableColumnValues(Parameters params) throws SQLException {
    List<String> data = executeSQLStatement(params);

    if (data.isEmpty()) return null;

    int cols = getTableColumnCount(params);
    // The last table column is built from two query columns (commdir id and host id)
    int rows = data.size() / (cols + 1);
    Iterator<String> iterator = data.iterator();
    String[][] values = new String[rows][cols];

    for (int row = 0; row < rows; row++) {
      for (int column = 0; column < cols; column++) {
        // column % cols is zero only for column 0, the alert time. The value is read as seconds
        // and multiplied by 1000 for formatDate; a null or empty value gives an empty cell.
        if (column % cols == 0) {
          Object alertTime = iterator.next();
          String alertTimeStr = (alertTime != null ? alertTime.toString() : null);
          values[row][column] = StringUtils.isNullOrEmpty(alertTimeStr)
            ? "" : formatDate(1000L * Long.parseLong(alertTimeStr));
        } else if ((column + 1) % cols == 0) {
          // Both ids are read in query order, commdir id then host id, which is why each row
          // consumes cols + 1 values.
          String commdirId = iterator.next(),
                 hostId = iterator.next();
          values[row][column] = getFindHostUrl(commdirId, hostId, params);
        } else {
          Object next = iterator.next();
          // Covers the label and message columns; a null value becomes an empty cell.
          values[row][column] = (next != null ? next.toString() : "");
        }
      }
    }

    return new ArrayTableData(values);
  }

  private List<String> executeSQLStatement(final Parameters params) throws SQLException {
    // A value of -1 means the parameter was not given, and the FIRST or SKIP clause is then left
    // out.
    int first = params.getParameterAsInteger("limit", -1);

    int skip = params.getParameterAsInteger("start", -1);
    int sort = params.getParameterAsInteger("sort", 1);

    // sort is a signed, 1-based select-list position: its sign picks ASC or DESC and its size
    // picks the column. A value of 0, or a size of 4 or more, falls back to 1, so only time, label
    // and message can be sorted on. For example, -2 gives ORDER BY 2 DESC (by label) and 7 gives
    // ORDER BY 1 ASC.
    if (sort == 0 || Math.abs(sort) >= getTableColumnCount(params)) sort = 1;

    int severity = params.getParameterAsInteger("info", 5);
    // Any severity outside 1 to 5 falls back to 5, the same as the default.
    if (severity < 1 || severity > 5) severity = 5;

    TimePeriod timePeriod = TimePeriodFactory.getTimePeriod(params, "alltime");

    // The values are made into strings before formatting, so MessageFormat inserts them as they
    // are, with no locale number formatting such as grouping separators. The bound values are the
    // host selection, the start time in seconds and the severity.
    return queryData(
      TASK_QUERY.format(new Object[] {
        -1 != first ? " FIRST " + first : "",
        -1 != skip ? " SKIP " + skip : "",
        String.valueOf(Math.abs(sort)),
        sort > 0 ? "ASC" : "DESC"
      }),
      Long.valueOf(params.getParameterAsLong("cdid", 0L)),
      Long.valueOf(params.getParameterAsLong("id", 0L)),
      Long.valueOf(timePeriod.getStartTimeInSecs(System.currentTimeMillis())),
      Integer.valueOf(severity)
    );
  }

  /**
   * {0} and {1} take the FIRST and SKIP clauses, each with its own leading space, and {2} and {3}
   * take the sort column and direction. The property table supplies the label for the same host
   * keys.
   */
  private static final MessageFormat TASK_QUERY = new MessageFormat(new StringBuilder(256)
    .append("SELECT{0}{1} a.").append(DBTableAlert.COLUMN_TIME)
    .append(",p.").append(DBTableProperty.COLUMN_LABEL)
    .append(",a.").append(DBTableAlert.COLUMN_MESSAGE)
    .append(",a.").append(DBTableAlert.COLUMN_COMMDIRID)
    .append(",a.").append(DBTableAlert.COLUMN_ID)
    .append(" FROM ").append("alert").append(" a,")
    .append("property").append(" p,").append("hostdesc").append(" (?, ?)")
    .append(" WHERE a.").append(DBTableAlert.COLUMN_COMMDIRID).append('=').append(DBProcedureHostDesc.COMMDIRID_COLUMN)
    .append(" AND a.").append(DBTableAlert.COLUMN_ID).append('=').append(DBProcedureHostDesc.ID_COLUMN)
    .append(" AND p.").append(DBTableProperty.COLUMN_COMMDIRID).append('=').append(DBProcedureHostDesc.COMMDIRID_COLUMN)
    .append(" AND p.").append(DBTableProperty.COLUMN_ID).append('=').append(DBProcedureHostDesc.ID_COLUMN)
    .append(" AND a.").append(DBTableAlert.COLUMN_TIME).append(">?")
    .append(" AND a.").append(DBTableAlert.COLUMN_SEVERITY).append("=? AND a.").append(DBTableAlert.COLUMN_ACK)
    .append("=0 AND a.").append(DBTableAlert.COLUMN_DEL).append("=0 ORDER BY {2} {3}").toString()
  );
}
