package com.telteno.fspmwr.servlet.engine.plugin;

import com.telteno.fspmwr.db.util.DBHelperInterface;

import java.sql.SQLException;

import org.apache.avalon.framework.parameters.Parameters;

/**
 * Base for plugins that feed both a chart and a table. By default there is one chart layer with no
 * label, the table has no hosts, and every column is text.
 */
public abstract class AbstractChartTablePlugin extends GeneratorPluginData implements ChartGeneratorPlugin, TablePlugin
{
    protected AbstractChartTablePlugin(DBHelperInterface dbHelper)
    {
        super(dbHelper);
    }

    @Override
    public abstract String getName();

    @Override
    public abstract String getTitle(Parameters params, String attributeName);

    @Override
    public int getChartLayerCount()
    {
        return 1;
    }

    @Override
    public String getChartLayerLabel(String[][] labelsAndValues, int layer)
    {
        return null;
    }

    @Override
    public abstract String[][] getChartLabelsAndValues(Parameters params) throws SQLException;

    @Override
    public boolean tableContainsHosts()
    {
        return false;
    }

    @Override
    public abstract int getTableColumnCount(Parameters params);

    /**
     * Returns 'text' for every column by default.
     */
    @Override
    public String getTableColumnHeaderType(Parameters query, int column) {
        return "text";
    }

    @Override
    public abstract String[] getTableColumnHeaderNames(Parameters params);

    /**
     * Returns 'text' for every column by default.
     */
    @Override
    public String getTableColumnType(Parameters query, int column) {
        return "text";
    }

    @Override
    public abstract TableData getTableColumnValues(Parameters params) throws SQLException;

    /**
     * Normalize time period to database id if needed.
     *
     * @param timePeriod Requested time period.
     * @param totalTimePeriods Total number of time periods.
     * @return Zero indexed time period id (the last one for -1), if time period is not zero.
     *         Otherwise, returns zero.
     */
    protected int normalizeTimePeriodIfNeeded(int timePeriod, int totalTimePeriods) {
        // Examples with 5 periods: 0 gives 0, -1 gives 4 (the last), and 3 gives 2. Both 0 and 1
        // map to 0.
        if (timePeriod == 0) {
            return timePeriod;
        } else if (timePeriod == -1) {
            return totalTimePeriods - 1;
        }

        return timePeriod - 1;
    }
}
