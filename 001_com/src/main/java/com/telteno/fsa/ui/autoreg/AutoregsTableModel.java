/*
 * Table model for the autoreg list. After init, column 0 shows the Autoreg itself and the next
 * standard columns read domain properties of the autoreg's host through the index map. The last
 * two standard columns are timestamp and filename, and the custom property ids follow after the
 * standard columns. getAutoregProperty supplies the text for every column except the display name.
 * AutoregComparator shares that method and also uses the column-index getters.
 */
package com.telteno.fsa.ui.autoreg;

import com.telteno.fsa.autoreg.Autoreg;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.shaded.common.util.Resources;

import java.util.List;

import javax.swing.table.AbstractTableModel;

final class AutoregsTableModel extends AbstractTableModel
{
	private static final String WINS_PROP_ID = "2213.11.6";
	private static final String DisplayNameColumnName = Resources.get("displayName");
	private static final String TimestampColumnName = Resources.get("timestamp");
	private static final String FilenameColumnName = Resources.get("filename");

	private List autoregs;

	private List customPropertyIDs;
	private DomainPropertiesHandler handler;

	private int stdColumnCount;

	// domain property index = columnIndexToDomainPropIndex[ table column index ]
	private int[] columnIndexToDomainPropIndex;

	/**
	 * These stay -1 until init. After init, winsColumnIndex stays -1 if no standard column maps to
	 * the WINS property, so it matches no real column.
	 */
	private int winsColumnIndex = -1, displayNameColumnIndex = -1, timestampColumnIndex = -1,
			filenameColumnIndex = -1;

	/**
	 * Until init, the model reports zero rows and zero columns; getValueAt does not check this
	 * flag.
	 */
	private boolean inited = false;

	void init(DomainPropertiesHandler _handler, int[] _columnIndexToDomainPropIndex,
			List _autoregs, List _customPropertyIDs)
	{
		handler = _handler;
		columnIndexToDomainPropIndex = _columnIndexToDomainPropIndex;
		autoregs = _autoregs;
		customPropertyIDs = _customPropertyIDs;

		// Example: an index map of length 5 with two custom ids gives column 0 as the display
		// name, 1 and 2 as domain properties, 3 as the timestamp, 4 as the filename, and 5 and 6
		// as custom properties, 7 columns in all.
		stdColumnCount = columnIndexToDomainPropIndex.length;

		// disp name is "column 0", and uses the autoreg itself.
		// Timestamp and filename are the last standard columns.
		this.displayNameColumnIndex = 0;
		this.timestampColumnIndex = stdColumnCount - 2;
		this.filenameColumnIndex = stdColumnCount - 1;

		// check if there are wins column
		int i, winsPropIndex = handler.getPropertyIndex(WINS_PROP_ID);
		// Takes the first standard column whose mapped property index equals the WINS property's
		// index.
		for (i = 0; i < stdColumnCount; i++) {
			if (columnIndexToDomainPropIndex[i] == winsPropIndex) {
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

	public final int getColumnCount()
	{
		if (!inited)
			return 0;
		return stdColumnCount + customPropertyIDs.size();
	}

	public final int getRowCount()
	{
		if (!inited)
			return 0;
		return autoregs.size();
	}

	public final Object getValueAt(int rowIndex, int columnIndex)
	{
		// Column 0 returns the Autoreg object rather than text.
		Autoreg autoreg = (Autoreg) autoregs.get(rowIndex);

		if (columnIndex == this.displayNameColumnIndex)
			return autoreg;

		return getAutoregProperty(autoreg, columnIndex);
	}

	final String getAutoregProperty(Autoreg autoreg, int columnIndex)
	{
		if (columnIndex == this.timestampColumnIndex)
			return autoreg.getDateTimeString();

		if (columnIndex == this.filenameColumnIndex)
			return autoreg.getFilename();

		// This is checked after timestamp and filename, which are the last standard columns.
		// Custom columns index customPropertyIDs starting from zero.
		if (columnIndex >= stdColumnCount)
			return autoreg.getCustomProperty(customPropertyIDs.get(columnIndex - stdColumnCount));

		// Domain property columns yield null when the autoreg has no host.
		if (autoreg.getHost() != null)
			return handler.getPropertyValue(autoreg.getHost(),
					columnIndexToDomainPropIndex[columnIndex]);
		return null;
	}

	public final String getColumnName(int colIndex)
	{
		String columnName;
		if (colIndex == this.displayNameColumnIndex)
			columnName = DisplayNameColumnName;
		else if (colIndex == this.timestampColumnIndex)
			columnName = TimestampColumnName;
		else if (colIndex == this.filenameColumnIndex)
			columnName = FilenameColumnName;
		else if (colIndex >= stdColumnCount)
			columnName = (String) customPropertyIDs.get(colIndex - stdColumnCount);
		else
			columnName = handler.getPropertyName(columnIndexToDomainPropIndex[colIndex]);

		return columnName;
	}
}
