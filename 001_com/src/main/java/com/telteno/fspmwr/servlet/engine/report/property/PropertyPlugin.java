/*
 * Builds a per-host property report from one SQL query whose results arrive as a flat list of
 * strings, seven per database row. A first pass counts host changes to size a TableConverter. A
 * second pass starts one converter row per host and feeds it each status value by OID id. The
 * converter is sorted on the column chosen by the "sort" parameter, and the result is wrapped so
 * callers see only the columns listed in the "columns" parameter, in that order. Visible column
 * numbers are translated to the converter's real column numbers through that list everywhere.
 */
package com.telteno.fspmwr.servlet.engine.report.property;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableProperty;
import com.telteno.fspmwr.db.table.DBTableStatus;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.avalon.framework.parameters.Parameters;

public class PropertyPlugin extends AbstractTablePlugin
{
	public static final String NAME = "property";
	private static final int INITIAL_TABLE_COLUMN_COUNT = 7;
	/**
	 * Selects seven values per row: label, OS name, OS version, status value (integers cast to
	 * text), OID id, commdir id and host id. ORDER BY 7, 6 sorts by host id and commdir id, so each host's rows are
	 * consecutive. ORDER BY 5 DESC puts higher OID ids first within a host.
	 * INITIAL_TABLE_COLUMN_COUNT doubles as the ordinal of the host id column.
	 */
	private static final String TASK_QUERY = new StringBuilder( 512 )
		.append( "SELECT p." ).append( DBTableProperty.COLUMN_LABEL).append( ", p." ).append( DBTableProperty.COLUMN_OSNAME ).append( ", p." ).append( DBTableProperty.COLUMN_OSVERSION )
		.append( ", COALESCE(s." ).append( DBTableStatus.COLUMN_VALUE_S ).append( ", CAST(s." ).append( DBTableStatus.COLUMN_VALUE_I ).append( " AS varchar(32))) value_s" )
		.append( ",s." ).append( DBTableStatus.COLUMN_OIDID )
		.append( ",p." ).append( DBTableStatus.COLUMN_COMMDIRID ).append( ",p." ).append( DBTableStatus.COLUMN_ID )
		.append( " FROM " ).append( "hostdesc" ).append( " (?, ?) LEFT JOIN " )
		.append( "property" ).append( " p ON (p." ).append( DBTableProperty.COLUMN_COMMDIRID).append( " = " ).append( DBProcedureHostDesc.COMMDIRID_COLUMN )
		.append( " AND p." ).append(  DBTableProperty.COLUMN_ID ).append( " = " ).append( DBProcedureHostDesc.ID_COLUMN ).append( ") LEFT JOIN " )
		.append( "status" ).append( " s ON (s." ).append( DBTableStatus.COLUMN_COMMDIRID ).append( " = p." ).append( DBTableProperty.COLUMN_COMMDIRID )
		.append( " AND s." ).append( DBTableStatus.COLUMN_ID ).append( " = p." ).append( DBTableProperty.COLUMN_ID ).append( ")" )
		.append( " ORDER BY " ).append( INITIAL_TABLE_COLUMN_COUNT ).append( " ASC, " ).append( 6 ).append( " ASC, " ).append( 5 ).append( " DESC" )
		.toString();
	
	public PropertyPlugin( final DBHelperInterface dbHelper )
	{
		super( dbHelper );
	}
	// ---------------------------------------------------------
	public String getName()
	{
		return NAME;
	}
	// ---------------------------------------------------------
	public String getTitle( final Parameters params, final String mode )
	{
		return ResourceUtils.getOptionalResourceString( mode + "-title" );
	}
	// ---------------------------------------------------------
	public int getTableColumnCount( final Parameters params )
	{
		return getColumnsMapping( params ).size();
	}
	// ---------------------------------------------------------
	public String[] getTableColumnHeaderNames( final Parameters params )
	{
		return getColumnNamesAsSortingLinks( params );
	}
	protected String getColumnName(final Parameters params, final int columnIndex)
	{
		// Maps the visible index to the real converter column before asking the base class, so
		// headers line up with the values served by the wrapper.
		final List<Integer> columnsMapping = getColumnsMapping( params );
		return super.getColumnName( params, columnsMapping.get( columnIndex ).intValue() );
	}
	public String getTableColumnHeaderType( final Parameters parameters, final int col )
	{
		return "link";
	}
	// ---------------------------------------------------------
	public String getTableColumnType( final Parameters params, final int col )
	{
		// Types follow the real column. 42, the converter's last column, holds the host URL and
		// renders as a link, and 11 holds the computed age and renders as a number. With columns
		// "0,11,42", visible column 1 is real column 11, so it is "number".
		final int realColumn = getColumnsMapping( params ).get( col ).intValue();
		switch ( realColumn )
		{
			case TableConverter.TABLE_COLUMN_COUNT - 1: return "link";
			case 11: return "number";
		}
		return "text";
	}
	// ---------------------------------------------------------
	public TableData getTableColumnValues( final Parameters params ) throws SQLException
	{
		final List<String> origData = executeSQLStatement( params );
		// An empty query result gives null rather than an empty TableData.
		if ( origData.isEmpty() ) return null;
		// getNewTableRowCount must group rows by the same host test as the loop below. If it
		// counted fewer hosts, beginRow would run past the converter's array.
		final TableConverter tableConverter = new TableConverter( getNewTableRowCount( origData, INITIAL_TABLE_COLUMN_COUNT ), getSortingRealColumn( params ) );
		int hostid = -1;
		String commdirid = null;
		for ( final Iterator<String> iterator = origData.iterator(); iterator.hasNext();  )
		{
			// Each call consumes exactly seven list entries, so a list whose length is not a
			// multiple of seven makes the iterator throw NoSuchElementException.
			final String[] rowData = readRow( iterator, INITIAL_TABLE_COLUMN_COUNT );
			// A converter row starts only when the host id or commdir id changes, which relies on the
			// query ordering by both. -1 means "no host yet" as long as no host id is -1. Rows without
			// a host id are skipped; every other row's seventh value must parse as an int.
			if ( rowData[INITIAL_TABLE_COLUMN_COUNT - 1] == null ) continue;
			if ( hostid != Integer.parseInt( rowData[INITIAL_TABLE_COLUMN_COUNT - 1] ) || !rowData[5].equals( commdirid ) )
			{
				hostid = Integer.parseInt( rowData[INITIAL_TABLE_COLUMN_COUNT - 1] );
				commdirid = rowData[5];
				// Trace: rows (host 5, commdir "2", OID 30), (5, "2", OID 12) and (7, "2", no OID)
				// begin two converter rows. The first row gets two values, and the second gets
				// only its name, OS and link. The link is built from the commdir id and host id.
				tableConverter.beginRow( rowData[0/*HOSTNAME_COLUMN*/], rowData[1/*OS_COLUMN*/], rowData[2/*VERSION_COLUMN*/], getFindHostUrl( rowData[5], rowData[6], params ) );
			}
			// A null OID id means the status join found nothing, so the row keeps only its header
			// cells.
			if ( rowData[4/*OID_COLUMN*/] == null ) continue;
			tableConverter.setValueByOid( Integer.valueOf( rowData[4/*OID_COLUMN*/] ), rowData[3/*VALUE_COLUMN*/] );
		}
		// Must run after the loop, because it closes the last open row, which otherwise has no
		// place in the sorted order. A positive or absent "sort" gives ascending order, and a
		// negative one descending.
		tableConverter.sortRows( params.getParameterAsInteger( "sort", 1 ) > 0 );
		return new TableDataWithColumnsMapping( tableConverter, getColumnsMapping( params ) );
	}
	private int getSortingRealColumn(final Parameters params)
	{
		// "sort" is a 1-based visible column whose sign gives the direction, and its absolute
		// value must lie between 1 and the list size. With columns "0,8,11" and sort -2, index 1
		// selects real column 8.
		final int visibleSortColumn = Math.abs( params.getParameterAsInteger( "sort", 1 ) );
		final List<Integer> columnsMapping = getColumnsMapping( params );
		return columnsMapping.get( visibleSortColumn - 1 ).intValue();
	}
	// ---------------------------------------------------------
	private List<String> executeSQLStatement( final Parameters params ) throws SQLException
	{
		// "cdid" and "id" fill the two hostdesc placeholders in that order, and either one
		// defaults to 0 when absent.
		return queryData( TASK_QUERY, Long.valueOf( params.getParameterAsLong( "cdid", 0/*invalid_ID*/ ) ), Long.valueOf( params.getParameterAsLong( "id", 0/*invalid_ID*/ ) ) );
	}
	// ---------------------------------------------------------
	private int getNewTableRowCount( final List<String> initialData, final int columns )
	{
		// Uses the same test as the main loop: it counts one row per change of host id or commdir
		// id and skips rows without a host id. For the three-row trace above it returns 2.
		int rowCount = 0;
		int hostid = -1;
		String commdirid = null;
		for ( final Iterator<String> iterator = initialData.iterator(); iterator.hasNext();  )
		{
			final String[] newRow = readRow( iterator, columns );
			if ( newRow[INITIAL_TABLE_COLUMN_COUNT - 1] == null ) continue;
			if ( hostid == Integer.parseInt( newRow[INITIAL_TABLE_COLUMN_COUNT - 1] ) && newRow[5].equals( commdirid ) ) continue;
			hostid = Integer.parseInt( newRow[INITIAL_TABLE_COLUMN_COUNT - 1] );
			commdirid = newRow[5];
			++rowCount; 
		}
		return rowCount;
	}
	// ---------------------------------------------------------
	private String[] readRow( final Iterator<String> listItr, final int cols )
	{
		final String[] rowData = new String[cols];
		for ( int i = 0; i < cols; ++i )
		{
			rowData[i] = listItr.next();
		}
		return rowData;
	}
	// -------------------------------------------------
	private List<Integer> getColumnsMapping( final Parameters params )
	{
		// Parses a comma-separated list of real column numbers, so "0,8,11" gives [0, 8, 11]. A
		// missing or empty value yields no visible columns. Tokens must be plain integers without
		// spaces, or Integer.valueOf throws NumberFormatException. Duplicates are kept and show
		// the same column twice.
		final List<Integer> columns = new ArrayList<Integer>();
		final String columnsListStr = params.getParameter( "columns", "" );
		if ( !StringUtils.isNullOrEmpty( columnsListStr ) )
		{
			final StringTokenizer st = new StringTokenizer( columnsListStr, ",", false );
			while ( st.hasMoreTokens() )
			{
				columns.add( Integer.valueOf( st.nextToken() ) );
			}
		}
		return columns;
	}
	// -------------------------------------------------
	private static class TableDataWithColumnsMapping implements TableData
	{
		/**
		 * The wrapper passes rows through unchanged and looks up each visible column in
		 * columnsMapping. With mapping [0, 8, 11], visible column 2 reads real column 11.
		 */
		private TableData origTable;
		private List<Integer> columnsMapping;
		// ---------------------------------------------------------
		private TableDataWithColumnsMapping( final TableData origTable, final List<Integer> columnsMapping )
		{
			this.origTable = origTable;
			this.columnsMapping = columnsMapping;
		}
		// ---------------------------------------------------------
		public int getRowCount()
		{
			return origTable.getRowCount();
		}
		// ---------------------------------------------------------
		public int getColumnCount()
		{
			return columnsMapping.size();
		}
		// ---------------------------------------------------------
		public String getValue( final int row, final int column )
		{
			return origTable.getValue( row, columnsMapping.get( column ).intValue() );
		}
		// ---------------------------------------------------------
		public boolean isSummaryRow( final int row )
		{
			return origTable.isSummaryRow( row );
		}
	}
}
