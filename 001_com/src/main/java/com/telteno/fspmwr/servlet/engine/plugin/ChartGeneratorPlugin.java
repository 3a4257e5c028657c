package com.telteno.fspmwr.servlet.engine.plugin;

import java.sql.SQLException;

import org.apache.avalon.framework.parameters.Parameters;

/**
 * Interface to GeneratorPlugin that provides the content for the Chart elements within a
 * page by indicating the names and values of the columns contained within the Chart.
 */
public interface ChartGeneratorPlugin extends GeneratorPlugin
{

    /**
     * Returns the number (at least one) of sets (layers) of data to show on the chart.
     */

    public int getChartLayerCount();

    /**
     * Returns the label for the specified layer.
     * @param result The labels and values of the chart.
     * @param chartLayer Number of the layer for which the label is returned.
     * @return The label or null.
     */

    public String getChartLayerLabel(final String[][] result, final int chartLayer);

    /**
     * Returns the labels and values for the chart.
     */

    public String[][] getChartLabelsAndValues(Parameters params) throws SQLException;
}
