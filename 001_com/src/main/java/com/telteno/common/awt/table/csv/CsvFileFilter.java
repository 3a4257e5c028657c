package com.telteno.common.awt.table.csv;

import com.telteno.common.awt.ExtensionFileFilter;
import com.telteno.common.util.ResourceUtils;

/**
 * A FileFilter implementation that discloses *.csv files.
 *
 */
public final class CsvFileFilter extends ExtensionFileFilter {

    /**
     * Created once, eagerly. Its extension ".csv" includes the dot, and that is the suffix
     * accepted() appends to file names.
     */
    private static final CsvFileFilter INSTANCE = new CsvFileFilter();

    public static CsvFileFilter getInstance() {
        return INSTANCE;
    }

    /**
     * Don't instantiate directly, use getInstance() instead.
     */
    private CsvFileFilter() {
        super(".csv", ResourceUtils.getResourceString("csvFiles"));
    }
}
