/*
 * Reports how many hosts of the selected directory or host fall into each slice of a time period
 * for the FSMA_LAST_CONNECTION status or for the FSAV/FSAVS definition-update pair. The report is
 * produced both as a table and as a chart. Both getTableColumnValues and getChartLabelsAndValues
 * call executeSQLStatement. It counts all hosts, runs TASK_QUERY once and returns a flat list of
 * count/label pairs: never-reported hosts first, then hosts older than the period, then one pair
 * per slice. executeSQLStatement may rewrite the "info" parameter, which getTitle reads.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.FSPMWR;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.procedure.DBProcedureStatusTrend;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;
import com.telteno.fspmwr.servlet.engine.domain.DomainTreeGenerator;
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

public class StatusTrendPlugin extends AbstractChartTablePlugin {
	
	public static final String NAME = "statustrend";
	
	/**
	 * Counts hosts per RETURN_GROUP after joining the hostdesc set (bound to cdid and id) with
	 * statustrend (bound to slice count, start, two end points and two oid ids). ORDER BY 2 sorts
	 * by the group column, so each result row yields a count followed by its group.
	 */
	private static final String TASK_QUERY;
	static {
		StringBuilder builder = new StringBuilder(256);
		builder.append("SELECT COUNT(*),");
		builder.append(DBProcedureStatusTrend.RETURN_GROUP);
		builder.append(" FROM ");
		builder.append("hostdesc");
		builder.append(" (?, ?), ");
		builder.append("statustrend");
		builder.append(" (?, ?, ?, ?, ?, ?)");
		builder.append(" WHERE ");
		builder.append(DBProcedureStatusTrend.RETURN_COMMDIRID);
		builder.append('=');
		builder.append(DBProcedureHostDesc.COMMDIRID_COLUMN);
		builder.append(" AND ");
		builder.append(DBProcedureStatusTrend.RETURN_ID);
		builder.append('=');
		builder.append(DBProcedureHostDesc.ID_COLUMN);
		builder.append(" GROUP BY ");
		builder.append(DBProcedureStatusTrend.RETURN_GROUP);
		builder.append(" ORDER BY 2");
		TASK_QUERY = builder.toString();
	}
	
	public StatusTrendPlugin(DBHelperInterface dbHelper) {
		super(dbHelper);
	}
	
	public String getName() {
		return StatusTrendPlugin.NAME;
	}
		
	public TableData getTableColumnValues(Parameters params) throws SQLException {
		List<String> data = executeSQLStatement(params);
		if (data.isEmpty()) return null;
		
		// The list holds count/label pairs, so rows is half its size; column 0 gets the count and
		// column 1 the label, matching getTableColumnType.
		int rows = data.size() / this.getTableColumnCount(params);
		Iterator<String> iterator = data.iterator();
		String[][] values = new String[rows][this.getTableColumnCount(params)];
		for(int row = 0; row < rows; row++) {
			for(int col = 0; col < this.getTableColumnCount(params); col++) {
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
		// Row 0 receives labels and row 1 values; each pair starts with the count, so the value is
		// read before the label.
		String[][] labelsAndValues = new String[2][size];
		for(int row = 0; row < size; row++) {
			labelsAndValues[1][row] = iterator.next();
			labelsAndValues[0][row] = iterator.next();
		}
		
		return labelsAndValues;
	}
		
	private List<String> executeSQLStatement(Parameters params) throws SQLException {
		DBHelper dbHelper = DBHelper.sharedInstance();
		
		// Current time
		long lastRealTimestamp = System.currentTimeMillis();
		
		// Select time period
		TimePeriod period = TimePeriodFactory.getTimePeriod(params, "alltime");
				
		// There is one more time point than there are slices; five points bound four slices.
		long[] timePoints = period.getTimePoints(lastRealTimestamp);

		// Oids
		String info = params.getParameter("info", Oid.FSMA_LAST_CONNECTION.getCode());
		
		long cdid = params.getParameterAsLong("cdid", 0);
		long id = params.getParameterAsLong("id", 0);
				
		// Total number of hosts under cdid/id, read from the first returned element; it is used to
		// find hosts that have no trend row at all.
		List objects = queryData(new DomainTreeGenerator.DBHelperTaskHostDescCount(cdid, id));
		int totaHostsCount = Integer.parseInt((String)objects.get(0));
					
		OidDictionaryInterface oidDictionary = DBHelper.sharedInstance().getOidDictionary();

		Oid oid1 = null;
		Oid oid2 = null;

		// AV trend status
		oid1 = Oid.getOidByCode(info);
		// Any code other than last connection, including an unknown one, switches to the
		// definition-update pair and writes FSAV_DEFINITIONS_UPDATE back into "info", so later
		// reads of this params object see the oid actually queried.
		if (Oid.FSMA_LAST_CONNECTION == oid1) {
			oid1 = Oid.FSMA_LAST_CONNECTION;
			oid2 = Oid.FSMA_LAST_CONNECTION;
		}
		else
		{
			oid1 = Oid.FSAV_DEFINITIONS_UPDATE;
			oid2 = Oid.FSAVS_DEFINITIONS_UPDATE;
			params.setParameter("info", oid1.getCode());
		}
				
		int totalTimePeriods = timePoints.length - 1;
		
		// With five time points: count is 3, start is timePoints[0], end1 is timePoints[3] and
		// end2 is timePoints[4]; the oid ids come from the shared dictionary.
		objects = dbHelper.select(new DBHelperTaskQuery(cdid, id, timePoints.length - 2, timePoints[0], timePoints[timePoints.length - 2], timePoints[timePoints.length - 1], oidDictionary.getOidId(oid1), oidDictionary.getOidId(oid2)));
		
		int[] hostCountArray = new int[totalTimePeriods];
		int hostsCount, timePeriod;
		
		int olderObjectsCount = 0; 
		int unknownObjectsCount = 0; 
		// The result is flat, two entries per row: the count, then the group, in TASK_QUERY's
		// select order.
		for(Iterator iterator = objects.iterator(); iterator.hasNext(); ) {
			hostsCount = Integer.parseInt(iterator.next().toString());
			timePeriod = Integer.parseInt(iterator.next().toString());		

			// -3 marks hosts with unknown status, -2 hosts older than the first time point
			if (timePeriod == -3) {
				unknownObjectsCount = hostsCount; 
			}
			else if (timePeriod == -2) {
				olderObjectsCount = hostsCount; 
			}
			else {
				// hostCountArray has totalTimePeriods slots, so the normalized group must land in
				// 0..totalTimePeriods-1.
				timePeriod = normalizeTimePeriodIfNeeded(timePeriod, totalTimePeriods);
				hostCountArray[timePeriod] = hostsCount;
			}
			// Every reported row, the -3 and -2 ones included, is subtracted, so what remains is
			// the number of hosts with no trend row.
			totaHostsCount -= hostsCount;
		}
				
		List<String> data = new ArrayList<String>();
		// Hosts missing from the trend data are counted as unknown; a negative remainder is ignored.
		data.add(String.valueOf( unknownObjectsCount + ((totaHostsCount > 0) ? totaHostsCount : 0) ));
		// Example: 10 hosts and rows (3,-3), (2,-2), (4,1) leave a remainder of 1, giving never 4,
		// older 2, slice 1 = 4 and every other slice 0.
		data.add(ResourceUtils.getResourceString("label-never"));
		data.add(String.valueOf( olderObjectsCount ));
		data.add(ResourceUtils.getResourceString("label-older"));
		for(timePeriod = 0; timePeriod < totalTimePeriods; timePeriod++) {
			data.add(String.valueOf( hostCountArray[timePeriod]));
			data.add(period.getTimePeriodLabel(timePoints, timePeriod));
		}
			
		return data;
	}

	public String getTitle(Parameters params, String mode) {
		String info = params.getParameter("info", Oid.FSMA_LAST_CONNECTION.getCode());
		String title = "title-" + info;
		String trendVisibleName =
			TimePeriodFactory.getTimePeriod(params, "alltime").getVisibleName();
		if (info.equals(Oid.FSMA_LAST_CONNECTION.getCode())) {
			// The last-connection title gets only the period name; the other title also gets the
			// AV database date.
			return ResourceUtils.getOptionalResourceString(title, new Object[] { trendVisibleName });
		}
		else {
			return ResourceUtils.getOptionalResourceString(title, new Object[] { trendVisibleName, FSPMWR.getRuntimeInfo().getPmsInfo().getAvDbDate() });
		}
	}

	public String getDate(Parameters params) {
		return getFormattedDatePeriodInterval(params);
	}

	public int getTableColumnCount(Parameters params) {
		return 2;
	}

	public String[] getTableColumnHeaderNames(Parameters params) {
		String[] headers = new String[getTableColumnCount(params)];
		for(int i = 0; i < getTableColumnCount(params); i++) {
			// Headers come from the keys table-column-0 and table-column-1.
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

	public String getChartLayerLabel(String[][] labelsAndValues, int layer) {
		// Every layer gets the same label; neither argument is read.
		return ResourceUtils.getResourceString("chart-layer-0");
	}

	private final class DBHelperTaskQuery extends DBHelperTaskImpl {
		private DBHelperTaskQuery(long cdid, long id, int count, long start, long end1, long end2, int oidid1, int oidid2) {
			// Boxes the eight arguments in placeholder order: the first two fill hostdesc and the
			// remaining six fill statustrend.
			super(StatusTrendPlugin.TASK_QUERY, new Object[] {new Long(cdid), new Long(id), new Integer(count), new Long(start), new Long(end1), new Long(end2), new Integer(oidid1), new Integer(oidid2)});
		}
	}
}
