/*
 * Shared base for report plugins. It holds the database helper used to run queries and look up OID
 * ids. It also supplies date formatting, time-period intervals, request-parameter checks and a
 * host lookup URL built from a resource template. Dates use the pattern yyyy-MM-dd HH:mm in the
 * JVM default time zone.
 */
package com.telteno.fspmwr.servlet.engine.plugin;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.db.util.DBHelperTask;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;
import com.telteno.fspmwr.servlet.engine.trends.TimePeriodFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

public class GeneratorPluginData
{
    protected final DBHelperInterface dbHelper;

    public GeneratorPluginData(DBHelperInterface dbHelper)
    {
        this.dbHelper = dbHelper;
    }

    protected List<String> queryData(String statement, Object... params) throws SQLException
    {
        // Wraps the statement and its bind values in a task and runs it through the helper.
        return queryData(new DBHelperTaskImpl(statement, params));
    }

    protected List<String> queryData(DBHelperTask task) throws SQLException
    {
        return dbHelper.select(task);
    }

    public String getDate(Parameters params)
    {
        return getCurrentTimeAsString();
    }

    public String getFormattedDatePeriodInterval(Parameters params)
    {
        return getFormattedDatePeriodInterval(params, "alltime");
    }

    public String getFormattedDatePeriodInterval(Parameters params, String defaultValue)
    {
        long end = System.currentTimeMillis();

        // The period start is given in seconds relative to the current time and is scaled to
        // milliseconds, so a start of 1000 s becomes 1000000 ms.
        long start = TimePeriodFactory.getTimePeriod(params, defaultValue).getStartTimeInSecs(end) * 1000L;

        return formatDate(start) + " - " + formatDate(end);
    }

    protected String formatDate(long timestampInMillis)
    {
        // A new formatter per call means no instance is shared, since SimpleDateFormat is not
        // thread-safe.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        return dateFormat.format(new Date(timestampInMillis));
    }

    protected final String getCurrentTimeAsString()
    {
        return formatDate(System.currentTimeMillis());
    }

    protected String getOidIdAsString(Oid oid)
    {
        OidDictionaryInterface dictionary = dbHelper.getOidDictionary();

        // The dictionary maps the OID to its numeric id, which is returned as decimal text.
        return Integer.toString(dictionary.getOidId(oid));
    }

    protected boolean isAllInfoRequest(Parameters params)
    {
        // Only the exact value 'all' counts; a missing 'info' parameter defaults to empty and
        // yields false.
        return "all".equals(params.getParameter("info", ""));
    }

    protected String getNextAsString(Iterator<String> iterator)
    {
        String value = iterator.next();

        // Null elements become empty strings; an exhausted iterator still throws
        // NoSuchElementException.
        return (value != null ? value : "");
    }

    protected String getFindHostUrl(String commdirId, String hostId, Parameters params)
    {
        // Null ids are replaced by empty strings before encoding, since URLEncoder.encode rejects
        // null; the page, group and report parameters carry the current view into the link.
        return ResourceUtils.getResourceString("findHostUrl",
                                                new Object[] {
                                encodeUrlParameter(commdirId  != null ? commdirId  : ""),
                                encodeUrlParameter(hostId != null ? hostId : ""),
                                encodeUrlParameter(params.getParameter("page", "")),
                                encodeUrlParameter(params.getParameter("group", "")),
                                encodeUrlParameter(params.getParameter("report", ""))
                                                    });
    }

    private static String encodeUrlParameter(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
