/*
 * Table model that shows a list of autoregs, with one row per entry. The standard columns come
 * from a supplied list of domain properties, whose last two slots are the timestamp and file name.
 * Extra columns follow for custom property IDs. The model reports no rows or columns until init
 * has been called. AutoregComparator uses the column indexes found by init and getAutoregProperty
 * to sort the same values.
 */
package com.telteno.fspmc.ui.common.autoreg;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.autoreg.Autoreg;
import com.telteno.fsa.domain.CoreDomainProperty;
import com.telteno.fsa.domain.DomainProperty;

import java.util.List;

import javax.swing.table.AbstractTableModel;

final class AutoregsTableModel extends AbstractTableModel
{
    private static final String TIMESTAMP_COLUMN_NAME = ResourceUtils.getResourceString("timestamp");
    private static final String FILE_NAME_COLUMN_NAME = ResourceUtils.getResourceString("filename");

    /**
     * Row data, shared by reference with the caller of init.
     */
    private List<Autoreg> autoregs;

    private List<String> customPropertyIDs;
    /**
     * Number of standard columns; custom property columns start at this index.
     */
    private int stdColumnCount;
    private List columnIndexToDomainProperty;

    /**
     * These indexes stay -1 when the column is absent, which matches no real column.
     */
    private int winsColumnIndex = -1;
    private int displayNameColumnIndex = -1;
    private int timestampColumnIndex = -1;
    private int filenameColumnIndex = -1;
    private boolean inited = false;

    AutoregsTableModel()
    {
    }

    /**
     * The supplied list's size sets the standard column count. For example, a list of 6 gives the
     * timestamp at 4 and the file name at 5, and custom columns start at 6.
     */
    void init(List columnIndexToDomainProperty, List<Autoreg> autoregs, List<String> customPropertyIDs)
    {
        this.columnIndexToDomainProperty = columnIndexToDomainProperty;
        this.autoregs = autoregs;
        this.customPropertyIDs = customPropertyIDs;

        // standard columns; timestamp and filename are the last two of them
        this.stdColumnCount = columnIndexToDomainProperty.size();
        // this is obviously a hack. DN property should have a position specified.
        this.displayNameColumnIndex = columnIndexToDomainProperty.indexOf(CoreDomainProperty.DISPLAY_NAME);
        this.timestampColumnIndex = stdColumnCount - 2;
        this.filenameColumnIndex = stdColumnCount - 1;

        for (int i = 0; i < stdColumnCount; ++i)
        {
            // The first entry that is the WINS property, by identity, becomes the WINS column.
            if (columnIndexToDomainProperty.get(i) == CoreDomainProperty.WINS)
            {
                this.winsColumnIndex = i;
                break;
            }
        }

        inited = true;
    }

    int getWinsColumnIndex()
    {
        return winsColumnIndex;
    }

    int getDisplayNameColumnIndex()
    {
        return displayNameColumnIndex;
    }

    int getTimestampColumnIndex()
    {
        return timestampColumnIndex;
    }

    @Override
    public int getColumnCount()
    {
        // Before init the table is empty, so views can be attached to the model early.
        if (!inited)
        {
            return 0;
        }
        return stdColumnCount + customPropertyIDs.size();
    }

    public int getRowCount()
    {
        if (!inited)
        {
            return 0;
        }
        return autoregs.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Autoreg autoreg = autoregs.get(rowIndex);
        if (columnIndex == displayNameColumnIndex)
        {
            // The display-name column yields the Autoreg object itself rather than a string.
            return autoreg;
        }
        else
        {
            return getAutoregProperty(autoreg, columnIndex);
        }
    }

    /**
     * Timestamp and file name are checked before the custom-column test because their indexes are
     * below stdColumnCount.
     */
    String getAutoregProperty(Autoreg autoreg, int columnIndex)
    {
        if (columnIndex == timestampColumnIndex)
        {
            return autoreg.getDateTimeString();
        }
        else if (columnIndex == filenameColumnIndex)
        {
            return autoreg.getFilename();
        }
        else if (columnIndex >= stdColumnCount)
        {
            // Column 6 with 6 standard columns maps to the first custom property ID.
            return autoreg.getCustomProperty(customPropertyIDs.get(columnIndex - stdColumnCount));
        }
        else
        {
            if (autoreg.getHost() != null)
            {
                DomainProperty pp = (DomainProperty)columnIndexToDomainProperty.get(columnIndex);
                // Other standard columns are rendered from the host, and they give null when the
                // entry has no host.
                return pp.getVisualRepresentation(autoreg.getHost());
            }
        }
        return null;
    }

    /**
     * Uses the same column layout as getAutoregProperty; a custom column's header is its property
     * ID.
     */
    public String getColumnName(int columnIndex)
    {
        String columnName;
        if (columnIndex == timestampColumnIndex)
        {
            columnName = TIMESTAMP_COLUMN_NAME;
        }
        else if (columnIndex == filenameColumnIndex)
        {
            columnName = FILE_NAME_COLUMN_NAME;
        }
        else if (columnIndex >= stdColumnCount)
        {
            columnName = customPropertyIDs.get(columnIndex - stdColumnCount);
        }
        else
        {
            DomainProperty pp = (DomainProperty)columnIndexToDomainProperty.get(columnIndex);
            columnName = pp.getName();
        }
        return columnName;
    }
}
