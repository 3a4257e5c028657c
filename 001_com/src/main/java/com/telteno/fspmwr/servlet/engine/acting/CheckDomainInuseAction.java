package com.telteno.fspmwr.servlet.engine.acting;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.db.table.DBTableDomain;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.acting.AbstractAction;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.SourceResolver;

/**
 * Check if IM Domain is in use. It receives parameters cdid and id to check if that domain is in use.
 * If it's not in use, returns a map with a message indicating domain is not in use.
 */

public class CheckDomainInuseAction extends AbstractAction implements ThreadSafe {

    /**
     * Error map which is returned if domain is not in used.
     */
    protected static final Map ERROR_MAP = new HashMap( 3 );

    /**
     * Initialize error map.
     */
    static {
        // Shared by every call. Callers see cdid and id as "0" whenever the domain is not
        // confirmed in use.
        ERROR_MAP.put( "cdid", String.valueOf( 0L ) );
        ERROR_MAP.put( "id", String.valueOf( 0L ) );
        ERROR_MAP.put( "error",
                       ResourceUtils.getResourceString( "DomainNotInuse" ));
    }

    /**
     * Firebird query statement to read data from DB.
     */
    private static final String TASK_QUERY;
    static {
        // Produces "SELECT <inuse> FROM domainhost WHERE <commdirid>=? AND <id>=?". The task
        // parameters must bind in the same order: cdid, then id.
        TASK_QUERY = new StringBuilder( 128 )
                             .append( "SELECT " )
                             .append( DBTableDomain.COLUMN_INUSE )
                             .append( " FROM " ).append( "domainhost" )
                             .append( " WHERE " ).append( DBTableDomain.COLUMN_COMMDIRID )
                             .append( "=? AND " ).append( DBTableDomain.COLUMN_ID )
                             .append( "=?" )
                             .toString();    
    } // End of TASK_QUERY initializing



    /**
     * Query task to read DB Data.
     */
    private final class DBHelperTaskQuery extends DBHelperTaskImpl
    {
        /**
         * Constructor creating an instance of query
         * task with specified filter.
         *
         * @param cdid Communication directory identifier.
         * @param id   Domain identifier.
         */
        DBHelperTaskQuery( final long cdid, final long id )
        {   super( TASK_QUERY, 
                   new Object[]{ Long.valueOf( cdid ),
                                 Long.valueOf( id )   }
             );   }

    } // End of 'DBHelperTaskQuery' class



    /**
     * Returns ERROR_MAP when no row matches, the first value is not 1, or the value is not an
     * integer. Otherwise it returns the requested identifiers.
     */
    public Map act( Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters )
    throws Exception {
        try {
            // A missing cdid or id defaults to 0 and is still queried.
            final long cdid = parameters.getParameterAsLong( "cdid", 0L );
            final long id = parameters.getParameterAsLong( "id", 0L );
            // Only the first value of the result list is examined.
            final List inuse = DBHelper.sharedInstance()
                                       .select( new DBHelperTaskQuery( cdid, id ) );
            // A stored value of 1 marks the domain as in use
            if( inuse == null
             || inuse.isEmpty()
             || 1 != Integer.parseInt( inuse.get( 0 ).toString() ) )
                return ERROR_MAP;
            // Echoes the identifiers back as strings for use as sitemap parameters.
            final Map map = new HashMap( 2 );
            map.put( "cdid", String.valueOf( cdid ));
            map.put( "id", String.valueOf( id ));
            return map;
        } catch( NumberFormatException nfexc )
        {   return ERROR_MAP;   }
        catch( SQLException sqlexc )
        {   throw new ProcessingException( sqlexc );   }        
    }

} // End of 'CheckDomainInuseAction'

// End of file
