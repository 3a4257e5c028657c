/*
 * Lists hosts of the selected directory or host whose FSFW_ATTACK_COUNT status is above zero, with
 * the count, the host label and a find-host link, as a table and as a chart. executeSQLStatement
 * fills TASK_QUERY's paging, oid and sort slots and returns a flat list of four entries per host.
 * getTableColumnValues merges the last two entries into one link column, and
 * getChartLabelsAndValues skips them.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableProperty;
import com.telteno.fspmwr.db.table.DBTableStatus;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractChartTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.ArrayTableData;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

public class TopAttackedHostPlugin extends AbstractChartTablePlugin {

	public static final String NAME = "topattackedhost";

	public TopAttackedHostPlugin(DBHelperInterface dbHelper) {
		super(dbHelper);
	}

	public String getName() {
		return TopAttackedHostPlugin.NAME;
	}

	/**
	 * Joins the hostdesc(?, ?) host set with property rows and left-joins current status (TRENDIDX
	 * -1) for the oid id inserted at {2}. Selects count, label, commdir id and host id. Hosts with
	 * no matching status row are dropped by s1.VALUE_I>0, because a null value fails the
	 * comparison.
	 */
	private static final MessageFormat TASK_QUERY;
	static {
		StringBuilder builder = new StringBuilder(512);
		builder.append("SELECT{0}{1} s1.");
		builder.append(DBTableStatus.COLUMN_VALUE_I);
		builder.append(",p.");
		builder.append(DBTableProperty.COLUMN_LABEL);
		builder.append(",p.");
		builder.append(DBTableStatus.COLUMN_COMMDIRID);
		builder.append(",p.");
		builder.append(DBTableStatus.COLUMN_ID);
		builder.append(" FROM ");
		builder.append("hostdesc");
		builder.append(" (?, ?),");
		builder.append("property");
		builder.append(" p LEFT JOIN ");
		builder.append("status");
		builder.append(" s1 ON (s1.");
		builder.append(DBTableStatus.COLUMN_COMMDIRID);
		builder.append("=p.");
		builder.append(DBTableProperty.COLUMN_COMMDIRID);
		builder.append(" AND s1.");
		builder.append(DBTableStatus.COLUMN_ID);
		builder.append("=p.");
		builder.append(DBTableProperty.COLUMN_ID);
		builder.append(" AND ");
		builder.append("s1.");
		builder.append(DBTableStatus.COLUMN_TRENDIDX);
		builder.append("=-1 AND s1.");
		builder.append(DBTableStatus.COLUMN_OIDID);
		builder.append("={2}");
		builder.append(") WHERE p.");
		builder.append(DBTableProperty.COLUMN_COMMDIRID);
		builder.append('=');
		builder.append(DBProcedureHostDesc.COMMDIRID_COLUMN);
		builder.append(" AND ");
		builder.append("p.");
		builder.append(DBTableProperty.COLUMN_ID);
		builder.append('=');
		builder.append(DBProcedureHostDesc.ID_COLUMN);
		builder.append(" AND s1.");
		builder.append(DBTableStatus.COLUMN_VALUE_I);
		builder.append(">0");

		builder.append(" ORDER BY {3} {4}");
		TASK_QUERY = new MessageFormat(builder.toString());
	}

	private List<String> executeSQLStatement(Parameters params) throws SQLException {

		// Parameters
		int first = params.getParameterAsInteger("limit", 10);
		int skip = params.getParameterAsInteger("start", -1);
		int sort = params.getParameterAsInteger("sort", -1);
		// |sort| must stay below 3, so only column 1 (count) or column 2 (label) can be sorted;
		// the default -1 lists the highest counts first.
		if (sort == 0 || Math.abs(sort) >= getTableColumnCount(params)) {
			sort = 1;
		}

		// The oid id is written into the SQL text as slot {2} instead of being bound, so only cdid
		// and id fill the placeholders.
		return queryData(TASK_QUERY.format(new Object[] {
				(-1 != first ? (" FIRST " + first) : ""),
				(-1 != skip ? (" SKIP " + skip) : ""),
				getOidIdAsString(Oid.FSFW_ATTACK_COUNT),
				String.valueOf(Math.abs(sort)),
				(sort > 0 ? "ASC" : "DESC")
		}), // SQL query
		new Long(params.getParameterAsLong("cdid", 0)),
		new Long(params.getParameterAsLong("id", 0))
		);
	}

	public String getTitle(Parameters params, String mode) {
		return ResourceUtils.getResourceString("title");
	}

	public boolean tableContainsHosts() {
		return true;
	}

	public int getTableColumnCount(Parameters params) {
		return 3;
	}

	public String[] getTableColumnHeaderNames(Parameters params) {
		String[] headers = new String[getTableColumnCount(params)];
		for(int i = 0; i < getTableColumnCount(params); i++) {
			headers[i] = ResourceUtils.getResourceString("table-column-" +  i);
		}
		return headers;
	}

	public String getTableColumnType(Parameters params, int col) {
		switch(col) {
		case 0:
			return "number";
		case 2:
			// Column 2 holds the URL built from the two ids in getTableColumnValues.
			return "link";
		default:
			return "text";
		}
	}

	public TableData getTableColumnValues(Parameters params) throws SQLException {
		List<String> data = executeSQLStatement(params);
		if (data.isEmpty()) return null;
		int cols = getTableColumnCount(params);
		// Each host uses four list entries but fills only three columns, so the stride is cols+1;
		// 8 entries give 2 rows.
		int rows = data.size() / (cols+1);
		Iterator<String> iterator = data.iterator();
		String[][] values = new String[rows][cols];
		for(int row = 0; row < rows; row++) {
			for(int col = 0; col < cols; col++) {
				// True only for the last column, col 2 of 3. It reads commdir id and host id in
				// select order and stores the URL built from them in their place.
				if ((col+1) % cols == 0) {
					// Find host url
					String commdirId = iterator.next();
					String hostId = iterator.next();
					values[row][col] = getFindHostUrl(commdirId, hostId, params);
				}
				else {
					values[row][col] = getNextAsString(iterator);
				}
			}
		}
		return new ArrayTableData(values);
	}

	public String[][] getChartLabelsAndValues(Parameters params) throws SQLException {
		List<String> data = executeSQLStatement(params);
		if (data.isEmpty()) return null;

		Iterator<String> iterator = data.iterator();
		// Same four-entry stride as the table. Row 0 gets host labels and row 1 counts, and the
		// two extra next() calls skip the ids so the next host starts aligned.
		int size = data.size() / (this.getTableColumnCount(params)+1);
		String[][] labelsAndValues = new String[2][size];
		for(int i = 0; i < size; i++) {
			labelsAndValues[1][i] = iterator.next();
			labelsAndValues[0][i] = iterator.next();
			iterator.next();
			iterator.next();
		}
		return labelsAndValues;
	}
}
