/*
 * Lists the values of an attack status found among the hosts of the selected directory or host,
 * with the number of matching status rows for each value, as a table and as a chart.
 * executeSQLStatement fills TASK_QUERY's paging and sorting slots from request parameters, binds
 * the host set and oid id, and returns a flat list of count/value pairs. getTableColumnValues and
 * getChartLabelsAndValues then reshape that list.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableStatus;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractChartTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.ArrayTableData;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

public class TopAttackPlugin extends AbstractChartTablePlugin {

	public static final String NAME = "topattack";

	public TopAttackPlugin(DBHelperInterface dbHelper) {
		super(dbHelper);
	}

	public String getName() {
		return TopAttackPlugin.NAME;
	}

	/**
	 * Counts current status rows (TRENDIDX -1) per VALUE_S for one oid among the hostdesc(?, ?)
	 * hosts. {0} and {1} take optional FIRST and SKIP clauses, {2} the 1-based ORDER BY column and
	 * {3} the direction. The text has no quote characters, so MessageFormat changes nothing but
	 * the slots.
	 */
	private static final MessageFormat TASK_QUERY;
	static {
		StringBuilder builder = new StringBuilder(256);
		builder.append("SELECT{0}{1} COUNT(*),");
		builder.append(DBTableStatus.COLUMN_VALUE_S);
		builder.append(" FROM ");
		builder.append("status");
		builder.append(',');
		builder.append("hostdesc");
		builder.append(" (?, ?)");
		builder.append(" WHERE ");
		builder.append(DBTableStatus.COLUMN_COMMDIRID);
		builder.append('=');
		builder.append(DBProcedureHostDesc.COMMDIRID_COLUMN);
		builder.append(" AND ");
		builder.append(DBTableStatus.COLUMN_ID);
		builder.append('=');
		builder.append(DBProcedureHostDesc.ID_COLUMN);
		builder.append(" AND ");
		builder.append(DBTableStatus.COLUMN_OIDID);
		builder.append("=? AND ");
		builder.append(DBTableStatus.COLUMN_TRENDIDX);
		builder.append("=-1 GROUP BY ");
		builder.append(DBTableStatus.COLUMN_VALUE_S);
		builder.append(" ORDER BY {2} {3}");
		TASK_QUERY = new MessageFormat(builder.toString());
	}

	private List<String> executeSQLStatement(Parameters params) throws SQLException {

		String info = params.getParameter("info", Oid.FSFW_ATTACK.getCode());

		// Parameters
		int first = params.getParameterAsInteger("limit", 10);
		// limit defaults to 10 and start to -1; a value of -1 leaves out the FIRST or SKIP clause.
		int skip = params.getParameterAsInteger("start", -1);
		// The sign gives the direction and the magnitude the column: the default -1 becomes ORDER
		// BY 1 DESC, highest counts first, while 2 sorts by value ascending.
		int sort = params.getParameterAsInteger("sort", -1);
		// With two columns only magnitudes 1 and 2 pass. Anything else becomes 1 ascending.
		if (sort == 0 || Math.abs(sort) > getTableColumnCount(params)) {
			sort = 1;
		}

		OidDictionaryInterface oidDictionary = DBHelper.sharedInstance().getOidDictionary();

		Oid oid = null;
		oid = Oid.getOidByCode(info);

		// Only FSFW_ATTACK_SOURCE is kept; any other or unknown code falls back to FSFW_ATTACK,
		// though getTitle still uses the raw "info" value.
		if (oid == null || Oid.FSFW_ATTACK_SOURCE != oid ) {
			oid = Oid.FSFW_ATTACK;
		}

		// Paging and sort values enter as ready-made strings, so MessageFormat applies no number
		// formatting; cdid, id and the oid id are bound to the three placeholders in that order.
		return queryData(TASK_QUERY.format(new Object[] {
				(-1 != first ? (" FIRST " + first) : ""),
				(-1 != skip ? (" SKIP " + skip) : ""),
				String.valueOf(Math.abs(sort)),
				(sort > 0 ? "ASC" : "DESC")
		}), // SQL query
		new Long(params.getParameterAsLong("cdid", 0)),
		new Long(params.getParameterAsLong("id", 0)),
		new Integer(oidDictionary.getOidId(oid))
		);
	}

	public String getTitle(Parameters params, String mode) {
		return ResourceUtils.getOptionalResourceString("title-"+params.getParameter("info", Oid.FSFW_ATTACK.getCode()));
	}

	public int getTableColumnCount(Parameters params) {
		return 2;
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
		default:
			return "text";
		}
	}

	public TableData getTableColumnValues(Parameters params) throws SQLException {
		List<String> data = executeSQLStatement(params);
		if (data.isEmpty()) return null;

		int cols = getTableColumnCount(params);
		// Each row is a count/value pair, so rows is half the list size, with the count in column
		// 0.
		int rows = data.size() / cols;
		Iterator<String> iterator = data.iterator();
		String[][] values = new String[rows][cols];
		for(int row = 0; row < rows; row++) {
			for(int col = 0; col < cols; col++) {
				values[row][col] = iterator.next();
			}
		}
		return new ArrayTableData(values);
	}

	public String[][] getChartLabelsAndValues(Parameters params) throws SQLException {
		List<String> data = executeSQLStatement(params);
		if (data.isEmpty()) return null;

		Iterator<String> iterator = data.iterator();
		int size = data.size() / this.getTableColumnCount(params);
		// Row 0 gets status values as labels and row 1 gets counts; the count comes first in each
		// pair.
		String[][] labelsAndValues = new String[2][size];
		for(int row = 0; row < size; row++) {
			labelsAndValues[1][row] = iterator.next();
			labelsAndValues[0][row] = iterator.next();
		}

		return labelsAndValues;
	}
}
