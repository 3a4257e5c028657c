/*
 * Base for table plugins that report hosts by default and type every column and header as text.
 * Column titles come from resources keyed by class and column index. getColumnNamesAsSortingLinks
 * turns each non-empty title into a link, built from a resource template, that reloads the current
 * page with the same identifiers, paging and trend while sorting on that column.
 */
package com.telteno.fspmwr.servlet.engine.plugin;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.db.util.DBHelperInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

public abstract class AbstractTablePlugin extends GeneratorPluginData implements TablePlugin
{
    protected AbstractTablePlugin(DBHelperInterface dbHelper)
    {
        super(dbHelper);
    }

    @Override
    public abstract String getName();

    @Override
    public abstract String getTitle(Parameters params, String attributeName);

    /**
     * Returns 'true' by default; subclasses may override this and return false.
     */
    @Override
    public boolean tableContainsHosts() {
        return true;
    }

    @Override
    public abstract int getTableColumnCount(Parameters params);

    /**
     * Returns 'text' for every column header by default.
     */
    @Override
    public String getTableColumnHeaderType(Parameters params, int column) {
        return "text";
    }

    @Override
    public abstract String[] getTableColumnHeaderNames(Parameters params);

    /**
     * Returns 'text' for every column by default.
     */
    @Override
    public String getTableColumnType(Parameters params, int column) {
        return "text";
    }

    @Override
    public abstract TableData getTableColumnValues(Parameters params) throws SQLException;

    /**
     * Looks up 'table-column-' plus the index against the runtime class, so column 0 of a subclass
     * reads its own 'table-column-0' entry.
     */
    protected String getColumnName(Parameters params, int columnIndex)
    {
        return ResourceUtils.getResourceString(this.getClass(), "table-column-" + columnIndex);
    }

    protected final String[] getColumnNamesAsSortingLinks(Parameters params)
    {
        List<String> columnNames = getColumnNames(params);

        // The array is sized by the same column count that getColumnNames loops over, so every
        // index gets a header.
        String[] headers = new String[getTableColumnCount(params)];

        // -1 marks limit and start as absent, which leaves their fragments out of the link.
        int limit = params.getParameterAsInteger("limit", -1);
        int start = params.getParameterAsInteger("start", -1);
        int sort = params.getParameterAsInteger("sort", 1);

        String trend = params.getParameter("trend", "day");

        for(int i = 0; i < columnNames.size(); i++)
        {
            String columnName = columnNames.get(i);

            // Empty titles and print requests get plain text instead of a link; a null title
            // becomes an empty string.
            if (!StringUtils.isNullOrEmpty(columnName) && !params.getParameterAsBoolean("print", false))
            {
                // The sort value flips the sign of the current sort and names this column: with
                // the default sort 1, column 0 links with sort=-1 and column 2 with sort=-3; with
                // sort=-3, column 2 links with sort=3. Identifiers are URL-encoded, but the title
                // is passed unencoded as argument 10.
                headers[i] = ResourceUtils.getResourceString("columnLinkTemplate",
                                                             new Object[] {
                                   /* fixed   ( 0) */    "/page.html",
                                   /* cdid    ( 1) */    encodeUrlParameter(params.getParameter("cdid", String.valueOf(0L))),
                                   /* id      ( 2) */    encodeUrlParameter(params.getParameter("id", String.valueOf(0L))),
                                   /* page    ( 3) */    encodeUrlParameter(params.getParameter("page", "")),
                                   /* group   ( 4) */    encodeUrlParameter(params.getParameter("group", "")),
                                   /* report  ( 5) */    encodeUrlParameter(params.getParameter("report", "")),
                                   /* limit   ( 6) */    limit != -1 ? "&limit=" + limit : "",
                                   /* start   ( 7) */    start != -1 ? "&start=" + start : "",
                                   /* trend   ( 8) */    !StringUtils.isNullOrEmpty(trend) ? "&trend=" + encodeUrlParameter(trend) : "",
                                   /* sort    ( 9) */    "&sort=" + (sort > 0 ? -1 * (i + 1) : i + 1),
                                   /* value   (10) */    columnName});
            }
            else
            {
                headers[i] = StringUtils.normalizeNullToEmpty(columnName);
            }
        }

        return headers;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the checked exception is rethrown
     * unchecked rather than declared.
     */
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

    /**
     * Builds titles in column order through getColumnName, so overriding that method changes every
     * header.
     */
    private List<String> getColumnNames(Parameters params)
    {
        List<String> names = new ArrayList<String>();

        for(int i = 0; i < getTableColumnCount(params); i++)
        {
            names.add(getColumnName(params, i));
        }

        return names;
    }
}
