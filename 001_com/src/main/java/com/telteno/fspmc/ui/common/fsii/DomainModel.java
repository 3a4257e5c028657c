package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.util.ResourceUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * Provides information about different fields in a single NT domain.
 */
final class DomainModel extends AbstractTableModel implements ListModel
{
    private DomainManager domainManager = null;
    /**
     * Copy-on-write lets a listener add or remove itself while an event is being delivered,
     * without a ConcurrentModificationException.
     */
    protected List<ListDataListener> listDataListeners = new CopyOnWriteArrayList<ListDataListener>();

    /**
     * Column indices index both COLUMN_NAMES and COLUMN_TYPES, so all three must stay in the same
     * order and have the same count (7).
     */
    static final int SELECTED_COLUMN = 0;
    static final int NAME_COLUMN = 1;
    static final int PLATFORM_COLUMN = 2;
    static final int FSMA_VERSION_COLUMN = 3;
    static final int COMMENT_COLUMN = 4;
    static final int INSTALL_RESULT_COLUMN = 5;
    static final int PREV_INSTALL_COLUMN = 6;
    
    /**
     * Headers are read from ImportDialog's resources once, when the class loads, so a later locale
     * change does not relabel the columns.
     */
    private final static String[] COLUMN_NAMES
        = { " ", 
            ResourceUtils.getResourceString(ImportDialog.class, "hostName"),
            ResourceUtils.getResourceString(ImportDialog.class, "platform"),
            ResourceUtils.getResourceString(ImportDialog.class, "productVersion"),
            ResourceUtils.getResourceString(ImportDialog.class, "comment"),
            ResourceUtils.getResourceString(ImportDialog.class, "importResult"),
            ResourceUtils.getResourceString(ImportDialog.class, "previousImport") };
	  
	/**
	 * Boolean for SELECTED_COLUMN makes JTable's default renderer and editor show a check box
	 * there.
	 */
	private final static Class[] COLUMN_TYPES = { Boolean.class, String.class, String.class, Object.class, Object.class, Object.class, Object.class };
	
    /**
     * Until this is called, the model reports no rows and no elements, and returns null for every
     * value.
     */
    void init(DomainManager manager)
    {
        this.domainManager = manager;
    }
    
    /**
     * Adds a listener to the list that's notified each time a change
     * to the data model occurs.
     *
     * @param l		the ListDataListener
     */
    @Override
    public void addListDataListener(final ListDataListener l)
    {
		listDataListeners.add(l);
    }
    
    /**
     * Removes a listener from the list that's notified each time a
     * change to the data model occurs.
     *
     * @param l		the ListDataListener
     */
    @Override
    public void removeListDataListener(final ListDataListener l)
    {
		listDataListeners.remove(l);
    }
    
    /**
     * Returns the value at the specified index.
     *
     * @param	index	the requested index
     * @return  the value at <code>index</code>
     */
    @Override
    public Object getElementAt(final int index)
    {
		if (domainManager != null)
		{
			return domainManager.getDomainAt(index);
		}
		else
		{
			return null;
		}
    }
    
    /**
     * Returns the length of the list.
     *
     * @return  the length of the list
     */
    @Override
    public int getSize()
    {
		if (domainManager != null)
		{
			return domainManager.getDomainCount();
		}
		else
		{
			return 0;
		}
    }
    
    /**
     * Returns the column count.
     *
     * @return  the column count
     */
    @Override
    public int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }
    
    /**
     * Returns the name of the column.
     *
     * @param	column	the requested index
     * @return  the name of the column
     */
    @Override
    public String getColumnName(final int column)
    {
        return COLUMN_NAMES[column];
    }
    
    /**
     * Returns the row count.
     *
     * @return  the row count
     */
    @Override
    public int getRowCount()
    {
		if (domainManager != null)
		{
			return domainManager.getRowCount();
		}
		else
		{
			return 0;
		}
    }
    
    /**
     * Indexes COLUMN_TYPES directly, so a column outside 0..6 throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public Class<?> getColumnClass(int column)
    {
        return COLUMN_TYPES[column];
    }

    /**
     * Returns the value at the specified index.
     *
     * @param	row	   the row index
     * @param	column the column index
     * @return  the value at <code>index</code>
     */
    @Override
    public Object getValueAt(final int row, final int column)
    {
        if (domainManager != null)
		{
			return domainManager.getValueAt(row, column);
		}
		else
		{
			return null;
		}
    }
    
    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex)
    {
        // Only the selection check box can be edited; every other column is read-only.
        if (columnIndex == SELECTED_COLUMN)
        {
            return true;
        }
        return false;
    }
    
    public void updateCell(final int row, final int column)
    {
        fireTableCellUpdated(row, column);
    }
    
    /**
     * Repaints only the version column, once for each row, so a changed version shows up without
     * rebuilding the table.
     */
    void updateTable()
    {
		int size = getRowCount();
		for (int i = 0; i < size; i++)
		{
		    fireTableCellUpdated(i, FSMA_VERSION_COLUMN);
		}
    }
    
    void nodeChanged(final int index)
    {
        fireContentsChanged(this, index, index+1);
    }
    
	void nodeInsert(final int start, final int end)
	{
        fireIntervalAdded(this, start, end);
    }
    
    /**
     * Notify all listeners that have registered interest for
     * notification on this event type.
     *
     * @param     source    the source object
     * @param     index0    one end of the change interval
     * @param     index1    the other end of the change interval
     */
    void fireContentsChanged(final Object source, final int index0, final int index1)
    {
		// The event is created only when there is at least one listener, and that one instance
		// goes to every listener.
		ListDataEvent e = null;
		for (ListDataListener listener : listDataListeners)
		{
		    if (e == null)
		    {
				e = new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, index0, index1);
		    }
		    listener.contentsChanged(e);
		}
    }
    
	void nodesWereInserted(final int firstRow, final int lastRow)
	{
	    fireTableRowsInserted(firstRow, lastRow);
	}

	void nodesWereRemoved(final int firstRow, final int lastRow)
	{
	    fireTableRowsDeleted(firstRow, lastRow);
	}
	
    /**
     * Notify all listeners that have registered interest for
     * notification on this event type.
     *
     * @param     source    the source object
     * @param     index0    one end of the change interval
     * @param     index1    the other end of the change interval
     */
    private void fireIntervalAdded(Object source, int index0, int index1)
    {
		// Built lazily as in fireContentsChanged: with no listeners no event is created, and
		// otherwise all listeners share one.
		ListDataEvent e = null;
		for (ListDataListener listener : listDataListeners)
		{
		    if (e == null)
		    {
				e = new ListDataEvent(source, ListDataEvent.INTERVAL_ADDED, index0, index1);
		    }
		    listener.intervalAdded(e);
		}
    }
    
    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex)
    {
        // Any other column, or a value that is not a Boolean, is silently ignored.
        if (columnIndex == SELECTED_COLUMN && value instanceof Boolean)
        {
            domainManager.setSelected(rowIndex, ((Boolean) value).booleanValue());
            // Notifies the table after the manager has stored the new state, so the repaint reads
            // the updated value.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
