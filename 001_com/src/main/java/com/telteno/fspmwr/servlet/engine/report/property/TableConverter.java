/*
 * Pivots per-OID status values into one 43-column row per host and serves the rows through
 * TableData in sorted order. A static map, built once from the OID dictionary, sends each OID id
 * to a column, and some columns are shared by several OIDs. Callers begin each host with beginRow,
 * add values with setValueByOid, then call sortRows once. A row is finished when the next one
 * begins or when sortRows runs; finishing fills the derived age and exit-code cells and records a
 * sort key. getValue then reads rows through the sorted keys and formats date and age columns.
 */
package com.telteno.fspmwr.servlet.engine.report.property;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.db.DBConstants;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TableConverter implements TableData
{
	/**
	 * Columns run from 0 to 42. beginRow fills 0, 6 and 7 with host name, OS name and OS version,
	 * and 42 with the host URL. Column 11 is computed, and the rest come from columnMap.
	 */
	static final int TABLE_COLUMN_COUNT = 43;
	// ---------------------------------------------------------
	private static final long MILLIS_IN_HOUR = 60l/*min*/ * 60/*sec*/ * 1000/*millis*/;
	private static final long MILLIS_IN_DAY = 24l/*hour*/ * MILLIS_IN_HOUR;
	// ---------------------------------------------------------
	private static final Map<Integer, Integer> columnMap = new HashMap<Integer, Integer>();
	/**
	 * Runs once when the class loads, so the shared DBHelper and its OID dictionary must be usable
	 * by then. Several OIDs map into one column, such as the version OIDs into 29, so different
	 * product variants fill the same cell.
	 */
	static
	{
		addColumnMapping( Oid.FSMA_USER, 1 );
		addColumnMapping( Oid.FSMA_WINS, 2 );
		addColumnMapping( Oid.FSMA_DNS, 3 );
		addColumnMapping( Oid.FSMA_UID, 4 );
		addColumnMapping( Oid.FSMA_IP, 5 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSAV_DEFINITIONS_SERIAL, 8 );
		addColumnMapping( Oid.FSAVS_DEFINITIONS_SERIAL, 8 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSAV_DEFINITIONS_UPDATE, 9 );
		addColumnMapping( Oid.FSAVS_DEFINITIONS_UPDATE, 9 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSMA_LAST_CONNECTION, 10 );
		// ------------------------------------------------------
		// SpecialColumn
		// 11 = age computed from columns 9 and 10
		// ------------------------------------------------------
		addColumnMapping( Oid.FSMA_STATUS_UPDATE, 12 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSMA_POLICY_UPDATE, 13 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSMA_START_TIME, 14 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSAV_SCANNING_ENABLED, 15 );
		addColumnMapping( Oid.FSAVS_SCANNING_ENABLED, 15 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSFW_SECURITY_LEVEL, 16 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSAV_SCHEDULED_TASKS_NAME, 17 );
		addColumnMapping( Oid.FSAVS_SCHEDULED_TASKS_NAME, 17 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSAV_SCHEDULED_TASKS_EXEC_TIME, 18 );
		addColumnMapping( Oid.FSAVS_SCHEDULED_TASKS_EXEC_TIME, 18 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSAV_SCHEDULED_TASKS_EXIT_CODE, 19 );
		addColumnMapping( Oid.FSAVS_SCHEDULED_TASKS_EXIT_CODE, 19 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSAV_LAST_INFECTION_TIMESTAMP, 20 );
		addColumnMapping( Oid.FSAVS_LAST_INFECTION_TIMESTAMP, 20 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSAV_LAST_INFECTION_VIRUS_NAME, 21 );
		addColumnMapping( Oid.FSAVS_LAST_INFECTION_VIRUS_NAME, 21 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSAV_LAST_INFECTION_OBJECT_NAME, 22 );
		addColumnMapping( Oid.FSAVS_LAST_INFECTION_OBJECT_NAME, 22 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSAV_LAST_INFECTION_ACTION, 23 );
		addColumnMapping( Oid.FSAVS_LAST_INFECTION_ACTION, 23 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSFW_ATTACK_DATE, 24 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSFW_ATTACK, 25 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSFW_ATTACK_SOURCE, 26 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSFW_ATTACK_COUNT, 27 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSAV_VERSION, 29 );
		addColumnMapping( Oid.FSAVCS_VERSION, 29 );
		addColumnMapping( Oid.FSAVS_VERSION, 29 );
		addColumnMapping( Oid.FSAVCS_LINUX_VERSION, 29 );
		addColumnMapping( Oid.FSAVSS_LINUX_VERSION, 29 );
		addColumnMapping( Oid.AV4SRV_VERSION, 29 );
		addColumnMapping( Oid.AV4WKS_VERSION, 29 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSAV_HOTFIXES, 30 );
		addColumnMapping( Oid.FSAVCS_HOTFIXES, 30 );
		addColumnMapping( Oid.FSAVS_HOTFIXES, 30 );
		addColumnMapping( Oid.FSAVCS_LINUX_HOTFIXES, 30 );
		addColumnMapping( Oid.FSAVSS_LINUX_HOTFIXES, 30 );
		addColumnMapping( Oid.AV4SRV_HOTFIXES, 30 );
		addColumnMapping( Oid.AV4WKS_HOTFIXES, 30 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSFW_VERSION, 31 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSFW_HOTFIXES, 32 );
		// ------------------------------------------------------
		addColumnMapping( Oid.FSES_VERSION, 33 );
		//-------------------------------------------
		addColumnMapping( Oid.FSAUA_VERSION, 34 );
		//-------------------------------------------
		addColumnMapping( Oid.FSAUA_HOTFIXES, 35 );
		//-------------------------------------------
		addColumnMapping( Oid.FSMA_VERSION, 36 );
		//-------------------------------------------
		addColumnMapping( Oid.FSMA_HOTFIXES, 37 );
		//-------------------------------------------
		addColumnMapping( Oid.FSASW_VERSION, 38 );
		//-------------------------------------------
		addColumnMapping( Oid.FSASW_HOTFIXES, 39 );
		//-------------------------------------------
		addColumnMapping( Oid.FSHIPS_VERSION, 40 );
		//-------------------------------------------
		addColumnMapping( Oid.FSHIPS_HOTFIXES, 41 );
	}
	// ---------------------------------------------------------
	private static void addColumnMapping( final Oid oid, final int column )
	{
		// Keys are dictionary ids, the same integers the query returns as OID ids. If two Oids
		// resolve to one id, the later mapping replaces the earlier one.
		columnMap.put( DBHelper.sharedInstance().getOidDictionary().getOidId( oid ), column );
	}
	// ---------------------------------------------------------
	private final int rowCount;
	private final int sortColumnIndex;
	/**
	 * -1 means no row has begun yet, so calling setValueByOid before the first beginRow indexes
	 * the array with -1 and throws.
	 */
	private int rowIndex = -1;
	// ---------------------------------------------------------
	private String destTable[][] = (String[][])null;
	// ---------------------------------------------------------
	private final List<RowKey> sortedTable;
	// ---------------------------------------------------------
	TableConverter( final int rowCount, final int sortColumnIndex )
	{
		this.rowCount = rowCount;
		this.sortColumnIndex = sortColumnIndex;
		// rowCount must be at least the number of beginRow calls, or setCell runs past the array.
		destTable = new String[rowCount][TABLE_COLUMN_COUNT];
		sortedTable = new ArrayList<RowKey>( rowCount );
	}
	// ---------------------------------------------------------
	public void beginRow( final String hostName, final String osName, final String osVers, final String hostURL )
	{
		// Closes the previous row before writing the new header cells, so derived cells and the
		// sort key come from complete data.
		endRow();
		setCell( 0, hostName );
		setCell( 6, osName );
		setCell( 7, osVers );
		setCell( TABLE_COLUMN_COUNT - 1, hostURL );
	}
	// ---------------------------------------------------------
	private void endRow()
	{
		if ( rowIndex > -1 )
		{
			fillEmptyCellsIfNeeded();
			// The key is taken after the derived cells are filled, so sorting on column 11 or 19
			// sees the computed age and the translated exit code.
			sortedTable.add( new RowKey( rowIndex, getCell( sortColumnIndex ) ) );
		}
		++rowIndex;
	}
	// ---------------------------------------------------------
	private void fillEmptyCellsIfNeeded()
	{
		if ( getCell( 9 ) != null && getCell( 10 ) != null )
		{
			// Age is column 10 minus column 9, both in seconds, clamped at 0. With 9 = "1000000"
			// and 10 = "1090000" the cell becomes "90000". Unparseable text counts as 0.
			final long delta = Math.max( convertStringToLong( getCell( 10 ) ) - convertStringToLong( getCell( 9 ) ), 0 );
			setCell( 11, Long.toString( delta ) );
		}
		// ------------------------------------------------------
		final String exitCode = getCell( 19 );
		if (! StringUtils.isNullOrEmpty( exitCode ) )
		{
			// When no resource text exists for the code, the raw code stays. This runs once per
			// row, so a cell is translated at most once.
			final String exitCodeStr = ResourceUtils.getOptionalResourceString( "ScheduledTasksExitCode-" + exitCode );
			if (! StringUtils.isNullOrEmpty(exitCodeStr) )
			{
				setCell( 19, exitCodeStr );
			}
		}
	}
	// ---------------------------------------------------------
	public void setValueByOid( final Integer oidIndex, final String value ) throws IllegalStateException
	{
		// OIDs without a column are ignored. The first non-null value in a column is kept, and a
		// null value leaves the cell open. With PropertyPlugin's descending OID order, the highest
		// OID id wins a shared column.
		if ( !columnMap.containsKey( oidIndex ) ) return;
		final int columnIndex = columnMap.get( oidIndex ).intValue();
		if ( getCell( columnIndex) == null )
		{
			setCell( columnIndex, value );
		}
	}
	// ---------------------------------------------------------
	private String getCell( final int column )
	{
		return destTable[rowIndex][column];
	}
	// ---------------------------------------------------------
	private void setCell( final int column, final String value )
	{
		destTable[rowIndex][column] = value;
	}
	// ---------------------------------------------------------
	public void sortRows( final boolean ascending )
	{
		// Closing the last row here gives the final host its sort key. Without it, getValue cannot
		// reach that row. reverseOrder also inverts the row-index tie-break.
		endRow();
		Comparator<RowKey> comparator = new RowKeyComparator();
		if ( !ascending )
		{
			comparator = Collections.reverseOrder( comparator );
		}
		Collections.sort( sortedTable, comparator );
	}
	
	private boolean isDateColumn( final int columnIndex )
	{
		// These columns hold timestamps in seconds. They are formatted as dates for display and
		// compared numerically when sorting.
		return ( columnIndex == 9 || columnIndex == 10 || columnIndex == 12 || columnIndex == 13 || columnIndex == 14 || columnIndex == 20 );
	}
	private boolean isAgeColumn( final int columnIndex ){ return columnIndex == 11; }
	// ---------------------------------------------------------
	public int getRowCount()
	{
		// This is the constructor's count, so every row index works in getValue only when it
		// equals the number of rows begun.
		return rowCount;
	}
	// ---------------------------------------------------------
	public int getColumnCount()
	{
		return TABLE_COLUMN_COUNT;
	}
	// ---------------------------------------------------------
	public String getValue( final int row, final int column )
	{
		return getFormattedCellValue( row, column );
	}
	// ---------------------------------------------------------
	public boolean isSummaryRow( final int row )
	{
		return false;
	}
	// ---------------------------------------------------------
	private String getFormattedCellValue( final int rowIndex, final int columnIndex )
	{
		// rowIndex is a position in sorted order and is mapped to the stored row. A null cell
		// shows as empty text, and stored seconds are multiplied by 1000 before date or age
		// formatting.
		final String value = destTable[ sortedTable.get( rowIndex).getRowIndex() ][columnIndex];
		if ( value == null ) return "";
		if ( isDateColumn( columnIndex ) )
		{
			return DBConstants.formatDate( 1000l * convertStringToLong( value ) );
		}
		if ( isAgeColumn( columnIndex ) )
		{
			return convertAge( 1000l * convertStringToLong( value ) );
		}
		return value;
	}

	private long convertStringToLong( final String value )
	{
		// Null or non-numeric text yields 0, because Long.parseLong throws NumberFormatException
		// for both.
		long millis = 0;
		try
		{
			millis = Long.parseLong( value );
		}
		catch ( final NumberFormatException e )
		{
		}
		return millis;
	}
	
	private String convertAge( long millis )
	{
		// Splits the span into whole days and whole hours and drops the minutes. For example,
		// 90,000,000 ms exceeds one day, so days becomes 1 and 3,600,000 ms remain, giving 1 hour.
		// A negative span gets a leading "-".
		final int sign = ( millis < 0 ) ? -1 : 1;
		long days = 0;
		millis *= sign;
		if ( millis > MILLIS_IN_DAY )
		{
			days = ( millis / MILLIS_IN_DAY );
			millis -= days * MILLIS_IN_DAY;
		}
		return ResourceUtils.getResourceString( "VirusDefinitionsAge",
		                                        new Object[] { ( sign < 0 ) ? "-" : "", Long.valueOf( days ), Long.valueOf( millis / MILLIS_IN_HOUR ) } );
	}
	
	private static class RowKey
	{
		/**
		 * Stores the sort-column value captured at endRow, with null turned into "". Empty cells
		 * therefore compare as 0 in numeric columns and before any text otherwise.
		 */
		private final String fieldValue;
		private final int rowIndex;
		// ---------------------------------------------------------
		private RowKey( final int rowIndex, final String fieldValue )
		{
			this.rowIndex = rowIndex;
			this.fieldValue = fieldValue == null ? "" : fieldValue;
		}
		// ---------------------------------------------------------
		public int getRowIndex()
		{
			return rowIndex;
		}
	}
	// ---------------------------------------------------------
	private class RowKeyComparator implements Comparator<RowKey>
	{
		// ------------------------------------------------------
		public int compare( final RowKey key1, final RowKey key2 )
		{
			if ( key1 == key2 ) return 0;
			if ( key1 == null ) return -1;
			if ( key2 == null ) return 1;
			long delta;
			// Date and age columns compare stored seconds as numbers, and all other columns
			// compare text ignoring case, so "abc" precedes "ABD". Equal values fall back to the
			// stored row index, which keeps the order deterministic.
			if ( isDateColumn( sortColumnIndex ) || isAgeColumn( sortColumnIndex ) )
			{
				delta = convertStringToLong( key1.fieldValue ) - convertStringToLong( key2.fieldValue );
			}
			else
			{
				delta = key1.fieldValue.compareToIgnoreCase( key2.fieldValue );
			}
			if ( delta == 0 )
			{
				return key1.rowIndex - key2.rowIndex;
			}
			return (int)delta;
		}
	}// class RowKeyComparator
}
