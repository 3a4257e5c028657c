/*
 * Counts the hosts in one hostdesc scope (cdid/id parameters) that report each distinct value of a
 * status item, for both a table and a chart. executeSQLStatement runs a host-count query and a
 * grouped status query, then builds one flat list of (count, label) pairs. The table and chart
 * methods both slice that list two items at a time. When a positive "limit" is given, values past
 * it are folded into one "older" entry, and hosts left uncounted become a "none" entry.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.FSPMWR;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableStatus;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.db.util.DBHelperTask;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;
import com.telteno.fspmwr.servlet.engine.domain.DomainTreeGenerator;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractChartTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.ArrayTableData;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

public class StatusPlugin extends AbstractChartTablePlugin
{
    public static final String NAME = "status";

    /**
     * Placeholders: {0} is the selected value column(s), {1} is the comma-separated OID ids, {2}
     * is the GROUP BY target, {4} {3} is the ORDER BY target and direction. The two '?' take the
     * cdid and id passed to the task.
     */
    private static final MessageFormat TASK_QUERY = new MessageFormat(
        new StringBuilder(256)
                .append("SELECT COUNT(*),{0} FROM ")
                .append("status")
                .append(',')
                .append("hostdesc")
                .append(" (?, ?)")
                .append(" WHERE ")
                .append(DBTableStatus.COLUMN_COMMDIRID)
                .append('=')
                .append(DBProcedureHostDesc.COMMDIRID_COLUMN)
                .append(" AND ")
                .append(DBTableStatus.COLUMN_ID)
                .append('=')
                .append(DBProcedureHostDesc.ID_COLUMN)
                .append(" AND ")
                .append(DBTableStatus.COLUMN_OIDID)
                .append(" IN ({1})" + " AND ")
                .append(DBTableStatus.COLUMN_TRENDIDX)
                .append("=-1" + " AND ")
                .append(DBTableStatus.COLUMN_VALUE_S)
                .append(" IS NOT NULL" + " GROUP BY {2}" + " ORDER BY {4} {3}")
                .toString()
    );

    public StatusPlugin( DBHelperInterface dbHelper )
    {
        super( dbHelper );
    }

    public String getName()
    {
        return NAME;
    }

    public TableData getTableColumnValues( Parameters params ) throws SQLException
    {
        List<String> data = executeSQLStatement( params );

        if( data.isEmpty() )
        {
            return null;
        }

        Iterator<String> iterator = data.iterator();
        int cols = getTableColumnCount( params );
        // The list holds count/label pairs, so 8 items with 2 columns give 4 rows; column 0 is the
        // count and column 1 the label.
        int rows = data.size() / cols;
        String[][] values = new String[ rows ][ cols ];

        for ( int rowIndex = 0; rowIndex < rows; rowIndex++ )
        {
            for ( int colIndex = 0; colIndex < cols; colIndex++ )
            {
                values[ rowIndex ][ colIndex ] = iterator.next();
            }
        }

        return new ArrayTableData( values );
    }

    public String[][] getChartLabelsAndValues( Parameters params ) throws SQLException
    {
        List<String> data = executeSQLStatement( params );

        if( data.isEmpty() )
        {
            return null;
        }

        Iterator<String> iterator = data.iterator();
        int size = data.size() / getTableColumnCount( params );
        String[][] labelsAndValues = new String[ 2 ][ size ];

        for( int i = 0; i < size; i++ )
        {
            // Each pair stores the count first, so it fills the values row and the following label
            // fills the labels row.
            labelsAndValues[ 1 ][ i ] = getNextAsString( iterator );
            labelsAndValues[ 0 ][ i ] = getNextAsString( iterator );
        }

        return labelsAndValues;
    }

    private List<String> executeSQLStatement( Parameters params ) throws SQLException
    {
        String info = params.getParameter( "info", Oid.FSAV_VERSION.getCode() );
        long commdirId = params.getParameterAsLong("cdid", 0L);
        long id = params.getParameterAsLong("id", 0L);
        // A missing or non-positive limit turns the "older" bar off, and every value row is kept.
        int normalBarsCount = params.getParameterAsInteger( "limit", -1 );
        boolean showOlderBar = normalBarsCount > 0;
        int olderBarValue = 0;
        DBHelperTask task;
        // Starts at the total hosts in scope; each counted value row is subtracted, and what
        // remains is shown as "none".
        int hostsCount = Integer.parseInt( queryData( new DomainTreeGenerator.DBHelperTaskHostDescCount( commdirId, id ) ).get( 0 ) );
        Oid oid = Oid.getOidByCode( info );

        boolean oidFieldIncluded;
        // Only the scanning-enabled items select the OID column, so the same value under the two
        // OIDs stays in separate groups.
        if( Oid.FSAV_SCANNING_ENABLED != oid && Oid.FSAVS_SCANNING_ENABLED != oid )
        {
            OidDictionaryInterface oidDictionary = dbHelper.getOidDictionary();
            oidFieldIncluded = false;
            task = new DBHelperTaskQuery( commdirId, id,
                oidDictionary.getOidId( Oid.FSAV_DEFINITIONS_SERIAL ) + ","
                        + oidDictionary.getOidId( Oid.FSAVS_DEFINITIONS_SERIAL ),
                -1, oidFieldIncluded );
        }
        else
        {
            oidFieldIncluded = true;

            task = new DBHelperTaskQuery( commdirId, id,
                getOidIdAsString( Oid.FSAV_SCANNING_ENABLED ) + "," + getOidIdAsString( Oid.FSAVS_SCANNING_ENABLED ),
                -1, oidFieldIncluded );
        }

        List<String> data = new ArrayList<String>();
        for( Iterator<String> iterator = queryData( task ).iterator(); iterator.hasNext(); )
        {
            String count = iterator.next();
            if( oidFieldIncluded )
            {
                // Skips the OID column so that count and value stay paired.
                iterator.next();
            }
            String value = iterator.next();

            if( value != null )
            {
                int c = Integer.parseInt( count );
                hostsCount -= c;

                if( showOlderBar )
                {
                    if( normalBarsCount > 0 )
                    {
                        // Prepending reverses the query order. Rows (5,"c"), (4,"b"), (3,"a") with
                        // limit 2 give [4,"b",5,"c"], and "a" adds 3 to the older bar.
                        data.add( 0, count );
                        data.add( 1, value );
                        normalBarsCount--;
                    }
                    else
                    {
                        olderBarValue += c;
                    }
                }
                else
                {
                    data.add( 0, count );
                    data.add( 1, value );
                }
            }
        }

        // The older bar and then the "none" bar are prepended, so "none" comes first. Continuing
        // the example with 20 hosts gives [8,none,3,older,4,"b",5,"c"].
        if( olderBarValue > 0 )
        {
            data.add( 0, String.valueOf( olderBarValue ) );
            data.add( 1, ResourceUtils.getResourceString( "label-older" ) );
        }

        if( hostsCount > 0 )
        {
            data.add( 0, String.valueOf( hostsCount ) );
            data.add( 1, ResourceUtils.getResourceString( "label-none" ) );
        }
        return data;
    }

    public String getTitle( Parameters params, String mode )
    {
        String info = params.getParameter( "info", Oid.FSAV_VERSION.getCode() );
        if( Oid.FSAV_DEFINITIONS_SERIAL.getCode().equals( info ) || Oid.FSAVS_DEFINITIONS_SERIAL.getCode().equals( info ) )
        {
            // Definitions-serial titles get the AV database version as a message argument.
            return ResourceUtils.getOptionalResourceString( "title-" + info, new Object[]{
                FSPMWR.getRuntimeInfo().getPmsInfo().getAvDbVersion()
            } );
        }
        else
        {
            return ResourceUtils.getOptionalResourceString( "title-" + info );
        }
    }

    public int getTableColumnCount( Parameters params )
    {
        return 2;
    }

    public String[] getTableColumnHeaderNames( Parameters params )
    {
        String[] headers = new String[ getTableColumnCount( params ) ];

        for ( int i = 0; i < getTableColumnCount( params ); i++ )
        {
            headers[ i ] = ResourceUtils.getResourceString( "table-column-" + i );
        }

        return headers;
    }

    /**
     * Column 0 always holds the host count, matching the pair order built in executeSQLStatement.
     */
    public String getTableColumnType( Parameters params, int col )
    {
        switch ( col )
        {
            case 0:
                return "number";

            default:
                return "text";
        }
    }


    private final class DBHelperTaskQuery extends DBHelperTaskImpl
    {

        DBHelperTaskQuery( long cdid, long id, String oidIds, int sortingOrder, boolean includeOidField )
        {
            // sortingOrder -1 yields DESC. With the OID field, grouping is by columns 2,3 (oidid,
            // value) and ordering is by column 1, the count. Without it, both grouping and
            // ordering use the value column.
            super( TASK_QUERY.format( new Object[]{ includeOidField ? DBTableStatus.COLUMN_OIDID + "," + DBTableStatus.COLUMN_VALUE_S : DBTableStatus.COLUMN_VALUE_S, oidIds, includeOidField ? "2,3" : DBTableStatus.COLUMN_VALUE_S.getName(), sortingOrder > 0 ? "ASC" : "DESC", includeOidField ? "1" : DBTableStatus.COLUMN_VALUE_S.getName() } ), new Object[]{
                cdid, id
            } );
        }
    }
}
