/*
 * Keeps two column lists for a Swing table: the visible columns held by the base
 * DefaultTableColumnModel, and allColumns, which also holds hidden columns so they can be shown
 * again and saved. restoreColumnStates reads column IDs, order, widths and excluded IDs from a
 * PropertiesStore under a caller-given prefix and rebuilds both lists. saveColumnStates writes
 * order, widths and excluded IDs back under the same prefix. The overridden add, remove and move
 * methods and setColumnVisible update both lists together, so the visible columns keep the same
 * relative order they have in allColumns. Indexes into allColumns are called virtual indexes, and
 * indexes into the visible columns view indexes.
 */
package com.telteno.common.awt.table;

import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.FArrayList;
import com.telteno.common.util.PropertiesStore;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Use this table column model to restore the previous column order and
 * widths.
 */
public class FTableColumnModel extends DefaultTableColumnModel
{
	/**
	 * Suffixes appended to the caller's table prefix to form the property keys; each value is a
	 * list split on commas or spaces.
	 */
	public static final String COLUMN_IDS_SUFFIX = ".columnIDs";
	public static final String COLUMN_ORDER_SUFFIX = ".column.order";
	public static final String COLUMN_WIDTH_SUFFIX = ".column.width";
	public static final String EXCLUDED_COLUMNS_SUFFIX = ".column.excluded";

	private static final boolean DEBUG = false;
	private static final JTrace T = JTrace.CREATE_TRACE();
	/**
	 * Every column of the model, visible or hidden, in virtual order; the base class's
	 * tableColumns holds only the visible ones.
	 */
	private final FArrayList allColumns = new FArrayList(3);

	/**
	 * Places a column that the saved settings do not know yet.
	 */
	public static interface NewColumnOrderHandler {
		/**
		 * Inserts the ID of the new column into the saved order, and its width (0 for the
		 * default) at the same position of the widths.
		 * @param ids IDs of all columns of the model
		 */
		void insertNewColumn(String id, List<String> ids, List<String> idsOrder, List<Integer> widths);
	}

	/**
	 * Appends a new column after the known ones, with the default width.
	 */
	public static final NewColumnOrderHandler DEFAULT_NEW_COLUMN_ORDER_HANDLER = new NewColumnOrderHandler() {
		// Pads widths with zeros up to the length of idsOrder first, so the new width lands at the
		// same index as the new ID; e.g. order a,b,c with widths 80 becomes order a,b,c,d with
		// widths 80,0,0,0. A zero later means default width.
		public void insertNewColumn(String id, List<String> ids, List<String> idsOrder, List<Integer> widths) {
			while (widths.size() < idsOrder.size()) {
				widths.add(Integer.valueOf(0));
			}
			idsOrder.add(id);
			widths.add(Integer.valueOf(0));
		}
	};

	public FTableColumnModel() {
		super();
	}

	/**
	 * Same as the next overload, placing unknown columns with DEFAULT_NEW_COLUMN_ORDER_HANDLER.
	 */
	public void restoreColumnStates(PropertiesStore store, String tablePropPrefix,
		TableModel tableModel, FontMetrics tableFontMetrics)
		throws IllegalArgumentException
	{
		restoreColumnStates(store, tablePropPrefix, tableModel, tableFontMetrics, DEFAULT_NEW_COLUMN_ORDER_HANDLER);
	}

	/**
	 * Only the IDs property is required and it must list at least one ID, else
	 * IllegalArgumentException is thrown; the position of an ID in that list is its model index in
	 * tableModel.
	 */
	public void restoreColumnStates(PropertiesStore store, String tablePropPrefix,
		TableModel tableModel, FontMetrics tableFontMetrics, NewColumnOrderHandler newColumnOrderHandler)
		throws IllegalArgumentException
	{
		String idsStr = store.getProperty(tablePropPrefix + COLUMN_IDS_SUFFIX);
		if (idsStr == null) {
			throw new IllegalArgumentException(
				new StringBuilder()
				.append("missing '")
				.append(tablePropPrefix)					
				.append(COLUMN_IDS_SUFFIX)
				.append("' property")
				.toString()								
			);
		}

		String orderStr = store.getProperty(tablePropPrefix + COLUMN_ORDER_SUFFIX);
		String widthsStr = store.getProperty(tablePropPrefix + COLUMN_WIDTH_SUFFIX);
		String excludedStr = store.getProperty(tablePropPrefix + EXCLUDED_COLUMNS_SUFFIX);

		FArrayList ids = parseIDs(idsStr);
		if (ids.size() == 0) {
			throw new IllegalArgumentException(
				new StringBuilder()
				.append("empty  or incorrectly formatted'")
				.append(tablePropPrefix)
				.append(COLUMN_IDS_SUFFIX)
				.append("' property")
				.toString()								
			);
		}
		FArrayList idsOrder = parseOrder(orderStr);
		int[] savedWidths = parseWidths(widthsStr);
		HashSet excludedIDs = parseExcluded(excludedStr);

		// Columns the saved order does not know are placed by the handler.
		List<Integer> widthsList = new ArrayList<Integer>(savedWidths.length);
		for (int width : savedWidths) {
			widthsList.add(Integer.valueOf(width));
		}
		// The handler is called once for each model ID missing from the saved order, in
		// model-index order, and edits idsOrder and widthsList in place.
		for (int modelIndex = 0; modelIndex < ids.size(); ++ modelIndex) {
			String id = (String)ids.get(modelIndex);
			if (idsOrder.indexOf(id) == -1) {
				newColumnOrderHandler.insertNewColumn(id, ids, idsOrder, widthsList);
			}
		}
		int[] widths = new int[widthsList.size()];
		for (int i = 0; i < widths.length; i++) {
			widths[i] = widthsList.get(i).intValue();
		}

		// Cleared only after all parsing and checks, so a thrown exception leaves the current
		// columns in place.
		removeAllColumns();

		int totalColumnCount = ids.size();
		int savedColumnCount = idsOrder.size();
		int savedWidthsCount = widths.length;
		allColumns.ensureCapacity(totalColumnCount);

		// Builds columns in saved order; a column takes the saved width at the same position if it
		// exists and is positive, else calcDefaultColumnWidth, so widths "120,abc" give the second
		// column the default width.
		for (int viewIndex = 0; viewIndex < savedColumnCount; ++ viewIndex) {
			String id = (String)idsOrder.get(viewIndex);
			// check whether stored column ID exists in group columns
			int modelIndex = ids.indexOf(id);
			// Saved IDs the model no longer has are dropped, but viewIndex still advances, keeping
			// later widths matched to their IDs.
			if (modelIndex == -1) continue;

			// the stored column exists
			int width = (viewIndex < savedWidthsCount && widths[viewIndex] > 0)
				? widths[viewIndex] : calcDefaultColumnWidth(tableModel, tableFontMetrics, modelIndex);
			TableColumn column = new TableColumn(modelIndex, width);
			String columnName = tableModel.getColumnName(modelIndex);
			column.setHeaderValue(columnName);
			column.setIdentifier(id);
			// Hidden columns go only into allColumns, while addColumn puts the others into both
			// lists, so allColumns keeps the saved order across both.
			if (excludedIDs.contains(id)) {
				// add to all columns, but keep hidden
				allColumns.add(column);
			}
			else {
				// add to all columns, but also to view
				addColumn(column);
			}
		}

		// append the columns that haven't been added

		for (int modelIndex = 0; modelIndex < totalColumnCount; ++ modelIndex) {
			// Model IDs still absent from idsOrder, i.e. not placed by the handler, are appended
			// after the saved ones with the default width.
			String id = (String)ids.get(modelIndex);
			// check if column has been already added
			if (idsOrder.indexOf(id) != -1) continue;

			int width = calcDefaultColumnWidth(tableModel, tableFontMetrics, modelIndex);
			TableColumn column = new TableColumn(modelIndex, width);
			String columnName = tableModel.getColumnName(modelIndex);
			column.setHeaderValue(columnName);
			column.setIdentifier(id);
			if (excludedIDs.contains(id)) {
				// add to all columns, but keep hidden
				allColumns.add(column);
			}
			else {
				// add to all columns, but also to view
				super.addColumn(column);
				allColumns.add(column);
			}
		}

	}

	/**
	 * Header text width plus the width of "www" as padding, measured with the table's font.
	 */
	private static int calcDefaultColumnWidth(TableModel tableModel,
			FontMetrics fontMetrics, int modelIndex)
	{
		String columnName = tableModel.getColumnName(modelIndex);
		return fontMetrics.stringWidth(columnName + "www");
	}

	private static FArrayList parseIDs(String idsStr)
	{
		// Commas and spaces are both delimiters and runs of them count as one, so "a, b" yields a
		// and b; a blank string yields no IDs.
		StringTokenizer tokenizer = new StringTokenizer(idsStr, ", ");
		int idCount = tokenizer.countTokens();
		FArrayList ids = new FArrayList(idCount);
		for (int i = 0; i < idCount; ++ i) {
			String id = tokenizer.nextToken();
			ids.add(id);
		}
		return ids;
	}

	private static FArrayList parseOrder(String orderStr)
	{
		// A null property means nothing was saved, giving an empty order so every column is
		// treated as new.
		if (orderStr != null) {
			StringTokenizer tokenizer = new StringTokenizer(orderStr, ", ");
			int idCount = tokenizer.countTokens();
			FArrayList order = new FArrayList(idCount);
			int i = idCount;
			// The countdown only counts tokens; they are still read front to back, so the saved
			// order is kept.
			while (--i >= 0) {
				String id = tokenizer.nextToken();
				order.add(id);
			}
			return order;
		}
		else {
			return new FArrayList();
		}
	}

	/**
	 * Tokens that are not integers become 0, which restore treats as default width; e.g.
	 * "100,x,90" gives 100,0,90.
	 */
	private static int[] parseWidths(String widthsStr)
	{
		if (widthsStr != null) {
			StringTokenizer tokenizer = new StringTokenizer(widthsStr, ", ");
			int widthCount = tokenizer.countTokens();
			int[] widths = new int[widthCount];
			for (int i = 0; i < widthCount; ++ i) {
				String widthString = tokenizer.nextToken();
				try {
					widths[i] = Integer.parseInt(widthString);
				}
				catch (NumberFormatException ex) {
					widths[i] = 0; // "not set"
				}
			}
			return widths;
		}
		else {
			return new int[0];
		}
	}

	private static HashSet parseExcluded(String excludedStr)
	{
		if (excludedStr != null) {
			StringTokenizer tokenizer = new StringTokenizer(excludedStr, ", ");
			int idCount = tokenizer.countTokens();
			// Capacity is one and a half times the ID count, at least 2.
			HashSet excluded = new HashSet(Math.max(idCount + idCount / 2, 2));
			int i = idCount;
			while (--i >= 0) {
				String id = tokenizer.nextToken();
				excluded.add(id);
			}
			return excluded;
		}
		else {
			return new HashSet(2);
		}
	}

	// -----------------------------------------------------------------------
	//	Column adding.
	// -----------------------------------------------------------------------

	@Override
	public void addColumn(TableColumn column)
	{
		// Appends the column to the view and to the end of allColumns.
		super.addColumn(column);
		allColumns.add(column);
	}

	@Override
	public void removeColumn(TableColumn column)
	{
		// Removes from both lists; setColumnVisible(false) is the way to hide a column while
		// keeping it in allColumns.
		super.removeColumn(column);
		allColumns.remove(column);
	}

	public void removeAllColumns()
	{
		// The base removeColumn is used below so allColumns, already cleared, is not touched
		// again; the loop runs from the last column down because each removal shifts later
		// indexes.
		allColumns.clear();

		int i = getColumnCount();
		while (--i >= 0) {
			super.removeColumn( getColumn(i) );
		}
	}

	// -----------------------------------------------------------------------
	//	Column moving.
	// -----------------------------------------------------------------------

	@Override
	public void moveColumn(int columnIndex, int newIndex)
	{
		// Fetched before the move, since afterwards columnIndex may hold another column.
		TableColumn column = getColumn(columnIndex);		
		super.moveColumn(columnIndex, newIndex);

		// A move to the same index leaves allColumns unchanged.
		if (columnIndex != newIndex) {
			// The column is placed in allColumns right after the column now preceding it in the
			// view, so hidden columns keep their place; e.g. allColumns a,h,b,c with h hidden,
			// moving c to view index 1 gives a,c,h,b.
			if (newIndex > 0) {
				TableColumn precedingColumn = getColumn(newIndex - 1);
				allColumns.remove(column);
				int insertAfter = allColumns.indexOf(precedingColumn);
				allColumns.add(insertAfter + 1, column);
			}
			else {
				// Moved to the view front, so it goes to the front of allColumns too.
				allColumns.remove(column);
				allColumns.add(0, column);
			}
		}
	}

	// -----------------------------------------------------------------------
	//	Column hiding/ showing.
	// -----------------------------------------------------------------------

	/**
	 * @param columnIndex index in virtual column model.
	 */
   	final public boolean isColumnVisible(int columnIndex)
	{
   		// Visible means present in the base class's tableColumns vector, found by linear search.
   		Object column = allColumns.get(columnIndex);
   		return tableColumns.indexOf(column) != -1;
	}

	/**
	 * @param columnIndex index in virtual column model.
	 */
   	final public void setColumnVisible(int columnIndex, boolean visible)
	{
   		if (visible) {
   			// Showing a column that is already visible does nothing.
   			if (isColumnVisible(columnIndex) == visible) {
   				return;
   			}
   			
   			TableColumn column = (TableColumn)allColumns.get(columnIndex);
   			
			// Walks back to the nearest earlier visible column in allColumns and inserts right
			// after its view position; if there is none the loop ends with i at -1, mapped to view
			// index 0. E.g. allColumns a,b,c with only b visible: showing c gives i 1, so the view
			// becomes b,c.
			int i = columnIndex;
			while (--i >= 0) {
   				if (isColumnVisible(i)) {
   					Object visibleColumn = allColumns.get(i);
					i = tableColumns.indexOf(visibleColumn) + 1;
   					break;
   				}
   			}
			if (i == -1) i = 0;
   			insertColumnToView(column, i);
   		}
   		else {
   			// Removed from the view only; the column keeps its virtual index in allColumns so it
   			// can be shown again.
   			TableColumn column = (TableColumn)allColumns.get(columnIndex);
   			super.removeColumn(column);
   		}   		
	}

	/**
	 * @param columnIndex index in view column model.
	 */
	private void insertColumnToView(TableColumn column, int columnIndex)
	{
		// Done here instead of through addColumn, which would append at the view end and add the
		// column to allColumns a second time. The listener lets the model follow width changes,
		// and totalColumnWidth -1 makes the base class recompute its cached total.
		tableColumns.insertElementAt(column, columnIndex);
		column.addPropertyChangeListener(this);
		totalColumnWidth = -1;
		fireColumnAdded(new TableColumnModelEvent(this, 0, columnIndex));
	}

	/**
	 * @return all the columns managed by this model.
	 */
	final public List getAllColumns()
	{
		// Returns the live list, not a copy, so changes made to it bypass the view.
		return allColumns;
	}

	/**
	 * @param identifier column identifier
	 * @return column index in the list of all columns
	 * @throws IllegalArgumentException no column found with given identifier
	 */
   	final public int getVirtualColumnIndex(Object identifier)
	{
		// Searches from the end, so with duplicate identifiers the highest virtual index is
		// returned; identifiers are compared with equals.
		if (identifier == null) throw new IllegalArgumentException("identifier is null");
		FArrayList allColumns = this.allColumns;
		int i = allColumns.size();
		while (--i >= 0) {
			TableColumn column = (TableColumn)allColumns.get(i);
			if (identifier.equals(column.getIdentifier())) {
				return i;
			}
		}
		throw new IllegalArgumentException("No column with given identifier found: " + identifier);
	}

	/**
	 * Saves the columns (their widths, ordering).
	 */
	final public void saveColumnStates(PropertiesStore store, String tablePropPrefix)
	{
		// Writes only order, widths and excluded IDs; the IDs property that restoreColumnStates
		// requires is not written here.
		saveColumnOrderAndWidths(store, tablePropPrefix);
		saveExcludedColumns(store, tablePropPrefix);
	}

	private void saveColumnOrderAndWidths(PropertiesStore store, String tablePropPrefix)
	{
		FArrayList allColumns = this.allColumns;
		int allColumnCount = allColumns.size();
		StringBuffer order = new StringBuffer(allColumnCount * 10);
		StringBuffer widths = new StringBuffer(allColumnCount * 4);
		
		// Order and widths list every column, hidden ones too, in virtual order; columns with a
		// null identifier are skipped in both lists so positions stay matched, e.g. "name,size"
		// with "120,60".
		for (int i = 0; i < allColumnCount; ++ i) {
			TableColumn column = (TableColumn)allColumns.get(i);
			Object id = column.getIdentifier();
			if (id != null) {
				if (order.length() > 0) order.append(',');
				order.append(id);

				if (widths.length() > 0) widths.append(',');
				widths.append(column.getWidth());
			}
		}

		// Both properties are written even when empty.
		store.setProperty(tablePropPrefix + COLUMN_ORDER_SUFFIX, order.toString());
		store.setProperty(tablePropPrefix + COLUMN_WIDTH_SUFFIX, widths.toString());
	}

	private void saveExcludedColumns(PropertiesStore store, String tablePropPrefix)
	{
		// Visible columns are collected into a set so each check below is a hash lookup instead of
		// a scan of the view.
		HashSet visibleColumns = new HashSet();
		{ // visible columns
			int i = getColumnCount();
			while (--i >= 0) {
				TableColumn column = getColumn(i);
				visibleColumns.add(column);
			}
		}

		FArrayList allColumns = this.allColumns;
		int allColumnCount = allColumns.size();
		StringBuffer excluded = new StringBuffer(allColumnCount * 10);
		// Each column in allColumns but not in the view is written as excluded; with none the
		// property is an empty string, which restore reads as an empty set.
		for (int allIndex = 0; allIndex < allColumnCount; ++ allIndex) {
			TableColumn column = (TableColumn)allColumns.get(allIndex);
			if (!visibleColumns.contains(column)) {
				Object id = column.getIdentifier();
				if (id != null) {
					if (excluded.length() > 0) excluded.append(',');
					excluded.append(id);
				}
			}
		}
		store.setProperty(tablePropPrefix + EXCLUDED_COLUMNS_SUFFIX, excluded.toString());
	}

}
