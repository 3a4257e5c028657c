/*
 * Table header that keeps a multi-column sort which the user changes by clicking. sortingOrder
 * lists model column indices with the primary column first, and bit i of sortingDirections is the
 * direction of position i, where a set bit means ascending; the click handler, the renderer, and
 * the save and restore methods all read and write these two together. After each change,
 * sortingChanged repaints and notifies SortingChangeListeners. restoreSorting loads column IDs,
 * order and directions from a PropertiesStore, and saveSorting maps indices back through those
 * IDs. Column reordering starts off; allowing it with an FTableColumnModel attaches a
 * ContextMenuShower.
 */
package com.telteno.common.awt.table;

import javax.swing.SortOrder;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.FArrayList;
import com.telteno.common.util.IntList;
import com.telteno.common.util.PropertiesStore;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public final class FTableHeader extends JTableHeader {

	public static final String COLUMN_IDS_SUFFIX = ".columnIDs";

	public static final String SORTING_ORDER_SUFFIX = ".sorting.order";

	public static final String SORTING_DIRECTION_SUFFIX = ".sorting.direction";

	public static final String DEFAULT_SORTING_DIRECTION_SUFFIX = ".sorting.direction.default";

	private static final boolean DEBUG = false;

	private static final JTrace T = JTrace.CREATE_TRACE();

	private boolean sortingEnabled = false;
	/**
	 * Model column indices with the primary sort column first, and a parallel direction bit per
	 * position; both are null while sorting is disabled.
	 */
	private IntList sortingOrder = null;
	private BitSet sortingDirections = null;
	/**
	 * Direction a column gets when it becomes primary, indexed like the values in sortingOrder;
	 * null until restoreSorting runs.
	 */
	private BitSet defaultSortingDirections = null;
	/**
	 * Column IDs from the store; an ID's position here is the index kept in sortingOrder.
	 */
	private FArrayList ids = null;
	private SortingChanger sortingChanger = null;
	private ContextMenuShower contextMenuShower = null;
	private ContextMenuShower userContextMenuShower = null;

	public FTableHeader() {
		super();
		init();
	}

	public FTableHeader(TableColumnModel model) {
		super(model);
		init();
	}

	private void init() {
		// The base header starts with reordering allowed, so this call turns it off through the
		// override below.
		setReorderingAllowed(false);
	}

	protected TableCellRenderer createDefaultRenderer() {
		return FTableHeaderRenderer.getSharedInstance();
	}

	/**
	 * Enabling installs the click listener and starts with an empty order and no directions.
	 * Disabling removes the listener and discards both, so a later enable starts from nothing,
	 * while ids and the defaults are kept.
	 */
	public final void setSortingEnabled(boolean sortingEnabled) {
		if (this.sortingEnabled != sortingEnabled) {
			this.sortingEnabled = sortingEnabled;
			if (sortingEnabled) {
				sortingChanger = new SortingChanger();
				addMouseListener(sortingChanger);
				sortingOrder = new IntList();
				sortingDirections = new BitSet();
			} else {
				removeMouseListener(sortingChanger);
				sortingChanger = null;
				sortingOrder = null;
				sortingDirections = null;
			}
		}
	}

	public final boolean isSortingEnabled() {
		return sortingEnabled;
	}

	/**
	 * Returns the header's own list, so changing it alters the sort without a repaint or
	 * notification.
	 */
	public final IntList getSortingOrder() {
		if (!sortingEnabled) {
			throw new IllegalStateException("sorting is disabled");
		}
		return sortingOrder;
	}

	/**
	 * Directions are left as they are, so position i keeps its old bit.
	 */
	public final void setSortingOrder(IntList sortingOrder) {
		if (!sortingEnabled) {
			throw new IllegalStateException("sorting is disabled");
		}
		this.sortingOrder = new IntList(sortingOrder);
		sortingChanged();
	}

	public final List getSortingDirections() {
		if (!sortingEnabled) {
			throw new IllegalStateException("sorting is disabled");
		}
		// Live view that reads the fields on every call, so it follows later clicks and setter
		// calls. Its size comes from sortingOrder, and a clear bit, including one never set, reads
		// as DESCENDING.
		return new AbstractList() {
			public Object get(int index) {
				return sortingDirections.get(index) ? SortOrder.ASCENDING : SortOrder.DESCENDING;
			}
			public int size() {
				return sortingOrder.size();
			}
		};
	}

	/**
	 * Returns the direction each column is first sorted in, by model column index; empty until
	 * the sorting has been restored.
	 */
	public final List<SortOrder> getDefaultSortingDirections() {
		List<SortOrder> directions = new ArrayList<SortOrder>();
		if (defaultSortingDirections != null) {
			// Runs to the larger of the column count and the BitSet's length (highest set bit plus
			// one). For example, 3 columns with bits 0 and 4 set give 5 entries, ASCENDING at 0
			// and 4.
			for (int i = 0; i < getColumnModel().getColumnCount() || i < defaultSortingDirections.length(); i++) {
				directions.add(defaultSortingDirections.get(i) ? SortOrder.ASCENDING : SortOrder.DESCENDING);
			}
		}
		return directions;
	}

	public final void setSortingDirections(List sortingDirections) {
		if (!sortingEnabled) {
			throw new IllegalStateException("sorting is disabled");
		}
		int sortingColumnCount = sortingDirections.size();
		BitSet sortingDirectionsSet = new BitSet(sortingColumnCount);
		for (int i = 0; i < sortingColumnCount; ++i) {
			// Only ASCENDING sets a bit; DESCENDING, UNSORTED or null all store as descending.
			sortingDirectionsSet.set(i, sortingDirections.get(i) == SortOrder.ASCENDING);
		}
		this.sortingDirections = sortingDirectionsSet;
		sortingChanged();
	}

	/**
	 * Takes effect only when the shower is next installed, by setReorderingAllowed(true) or
	 * setColumnModel.
	 */
	public void setContextMenuShower(ContextMenuShower shower) {
		userContextMenuShower = shower;
	}

	public void setReorderingAllowed(boolean reorderingAllowed) {
		boolean reorderingWasAllowed = getReorderingAllowed();
		// Acts only on a change. The shower is attached only when reordering is allowed and the
		// model is an FTableColumnModel; otherwise the attached one is removed.
		if (reorderingWasAllowed != reorderingAllowed) {
			super.setReorderingAllowed(reorderingAllowed);
			if (reorderingAllowed && getColumnModel() instanceof FTableColumnModel) {
				if (userContextMenuShower == null ) {
					contextMenuShower = new ContextMenuShower();
				} else {
					contextMenuShower = userContextMenuShower;
				}
				contextMenuShower.init(this);
				addMouseListener(contextMenuShower);
			} else {
				removeMouseListener(contextMenuShower);
				contextMenuShower = null;
			}
		}
	}

	public void setColumnModel(TableColumnModel columnModel) {
		TableColumnModel prevColumnModel = getColumnModel();
		// On a new model the shower is reattached, and the old listener is removed first so a
		// reused user shower is not registered twice.
		if (prevColumnModel != columnModel) {
			super.setColumnModel(columnModel);
			if ( getReorderingAllowed() && getColumnModel() instanceof FTableColumnModel ) {
				removeMouseListener(contextMenuShower);
				if (userContextMenuShower == null ) {
					contextMenuShower = new ContextMenuShower();
				} else {
					contextMenuShower = userContextMenuShower;
				}
				contextMenuShower.init(this);
				addMouseListener(contextMenuShower);
			} else {
				removeMouseListener(contextMenuShower);
				contextMenuShower = null;
			}
		}
	}

	protected void processMouseEvent(MouseEvent event) {
		// A right-button press must not start dragging a column.
		if (event.getID() == MouseEvent.MOUSE_PRESSED && (event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
			boolean reorderingAllowed = getReorderingAllowed();
			// Turns reordering off in the base class only, bypassing the override so the
			// context-menu listener stays attached, then restores the flag once the press is
			// handled.
			super.setReorderingAllowed(false);
			super.processMouseEvent(event);
			super.setReorderingAllowed(reorderingAllowed);
		} else {
			super.processMouseEvent(event);
		}
	}

	/**
	 * The order of steps matters. IDs come first because order tokens are matched against them,
	 * and defaults come before directions because positions without a stored direction fall back
	 * to their column's default.
	 */
	public final void restoreSorting(PropertiesStore store, String tablePropPrefix)
	throws IllegalArgumentException {
		if (!sortingEnabled) {
			throw new IllegalStateException("sorting is disabled");
		}

		String idsStr = store.getProperty(tablePropPrefix + COLUMN_IDS_SUFFIX);

		if (idsStr == null) {
			throw new IllegalArgumentException("missing '" + tablePropPrefix + COLUMN_IDS_SUFFIX + "' property");
		}

		ids = parseIDs(idsStr);
		if (ids.size() == 0) {
			throw new IllegalArgumentException("empty or incorrectly formatted'"
																				 + tablePropPrefix + COLUMN_IDS_SUFFIX + "' property");
		}

		initSortingOrder(store,
										 tablePropPrefix + SORTING_ORDER_SUFFIX,
										 ids);

		initDefaultSortingDirection(store,
																tablePropPrefix + DEFAULT_SORTING_DIRECTION_SUFFIX,
																ids);
		initSortingDirection(store,
												 tablePropPrefix + SORTING_DIRECTION_SUFFIX);
	}

	/**
	 * Commas and spaces both separate IDs, and runs of them yield no empty IDs, so "name,
	 * size,,date" gives [name, size, date]. Duplicates are kept.
	 */
	private static FArrayList parseIDs(String idsStr) {
		StringTokenizer tokenizer = new StringTokenizer(idsStr, ", ");
		int idCount = tokenizer.countTokens();
		FArrayList ids = new FArrayList(idCount);
		for (int i = 0; i < idCount; ++i) {
			String id = tokenizer.nextToken();
			ids.add(id);
		}
		return ids;
	}

 	/**
 	 * Each known ID adds its position in ids and unknown IDs are dropped. For example, ids [name,
 	 * size, date] with "date, name" give [2, 0]; a missing property leaves the order empty.
 	 */
 	private void initSortingOrder(final PropertiesStore store,
 																final String sortingOrderPropertyName,
																final FArrayList ids) {
 		sortingOrder.clear();
		sortingOrder.ensureCapacity(ids.size());
		String sortingOrderProperty = store.getProperty(sortingOrderPropertyName);
		if (sortingOrderProperty != null) {
			StringTokenizer tokenizer = new StringTokenizer(sortingOrderProperty, ", ");
			while (tokenizer.hasMoreTokens()) {
				String sortingColumn = tokenizer.nextToken();
				int i = ids.indexOf(sortingColumn);
				if (i != -1) {
					sortingOrder.add(i);
				}
			}
		}
 	}

	/**
	 * Reads one direction per column ID. If any token is neither true nor false (in any case), the
	 * whole value is replaced by the store's default; a missing property counts as empty.
	 */
	private void initDefaultSortingDirection(final PropertiesStore store,
																					 final String defaultSortingDirectionPropertyName,
																					 final FArrayList ids) {
		String defaultSortingDirectionProperty =
			store.getProperty(defaultSortingDirectionPropertyName);

		if (defaultSortingDirectionProperty == null) {
			defaultSortingDirectionProperty = "";
		}

		int columnCount = ids.size();

		StringTokenizer tokenizer = new StringTokenizer(defaultSortingDirectionProperty, ", ");
		while (tokenizer.hasMoreTokens()) {
			String sortingDirection = tokenizer.nextToken();
			if (!sortingDirection.equalsIgnoreCase("true") &&
					!sortingDirection.equalsIgnoreCase("false")) {
				// Malformed value: fall back to the store's default.
				defaultSortingDirectionProperty = 
					store.getDefaultPropertyValue(defaultSortingDirectionPropertyName);
				break;
			}
		}

		defaultSortingDirections = new BitSet(columnCount);
		tokenizer = new StringTokenizer(defaultSortingDirectionProperty, ", ");

		int i;
		// Tokens past the column count are ignored, and columns without a token are set to
		// ascending by the next loop. For example, 4 columns with "false,true" leave only column 0
		// descending.
		for (i = 0; i < columnCount && tokenizer.hasMoreTokens(); ++ i) {
			String sortingDirection = tokenizer.nextToken();
			if (sortingDirection.equalsIgnoreCase("true")) {
				defaultSortingDirections.set(i);
			}
		}  
		for (; i < columnCount; ++i) {
			defaultSortingDirections.set(i);
		}
	}

	private void initSortingDirection(final PropertiesStore store,
																		final String sortingDirectionPropertyName) {
		String sortingDirectionProperty =
			store.getProperty(sortingDirectionPropertyName);

		if (sortingDirectionProperty == null) {
			sortingDirectionProperty = "";
		}

		StringTokenizer tokenizer = new StringTokenizer(sortingDirectionProperty, ", ");
		while (tokenizer.hasMoreTokens()) {
			String sortingDirection = tokenizer.nextToken();
			if (!sortingDirection.equalsIgnoreCase("true") &&
					!sortingDirection.equalsIgnoreCase("false")) {
				// Malformed value: fall back to the store's default.
				sortingDirectionProperty = 
					store.getDefaultPropertyValue(sortingDirectionPropertyName);
				break;
			}
		}

		int sortingColumnCount = sortingOrder.size();
		sortingDirections = new BitSet(sortingColumnCount);
		tokenizer = new StringTokenizer(sortingDirectionProperty, ", ");

		int i;
		// Same parsing as the defaults, but one token per sortingOrder position. For example,
		// order [2, 0] with "false" gives position 0 descending and position 1 the default of
		// column 0.
		for (i = 0; i < sortingColumnCount && tokenizer.hasMoreTokens(); ++ i) {
			String sortingDirection = tokenizer.nextToken();
			if (sortingDirection.equalsIgnoreCase("true")) {
				sortingDirections.set(i);
			}
		}  
		// Columns without a stored direction use their default direction.
		for (; i < sortingColumnCount; ++i) {
			if (defaultSortingDirections.get(sortingOrder.get(i))) {
				sortingDirections.set(i);
			}
		}
	}

	public final void saveSorting(PropertiesStore store, String tablePropPrefix) {
		if (!sortingEnabled) {
			throw new IllegalStateException("sorting is disabled");
		}

		saveSortingOrder(store,
										 tablePropPrefix + SORTING_ORDER_SUFFIX);

		saveSortingDirection(store,
												 tablePropPrefix + SORTING_DIRECTION_SUFFIX);
	}

	/**
	 * Stores IDs rather than indices, joined by commas with no spaces. For example, [2, 0] with
	 * ids [name, size, date] saves "date,name", which initSortingOrder reads back to the same
	 * order.
	 */
	private void saveSortingOrder(PropertiesStore store, String sortingOrderPropertyName) {
  	int sortingColumnCount = sortingOrder.size();
	  StringBuffer newSortingOrderBuffer = new StringBuffer(sortingColumnCount * 2);
		for (int i = 0; i < sortingColumnCount; ++i) {
			if (i > 0) {
				newSortingOrderBuffer.append(',');
			}
			newSortingOrderBuffer.append(ids.get(sortingOrder.get(i)));
		}
		String newSortingOrder = newSortingOrderBuffer.toString();
		store.setProperty(sortingOrderPropertyName, newSortingOrder);
	}

	/**
	 * Writes true or false per sortingOrder position, such as "false,true", the form
	 * initSortingDirection accepts.
	 */
	private void saveSortingDirection(PropertiesStore store, String sortingDirectionPropertyName) {
  	int sortingColumnCount = sortingOrder.size();
	  StringBuffer newSortingDirectionsBuffer = new StringBuffer(sortingColumnCount * 6);
		for (int i = 0; i < sortingColumnCount; ++i) {
			if (i > 0) {
				newSortingDirectionsBuffer.append(',');
			}
			newSortingDirectionsBuffer.append(sortingDirections.get(i));
		}
		String newSortingDirections = newSortingDirectionsBuffer.toString();
		store.setProperty(sortingDirectionPropertyName, newSortingDirections);
	}

	public final void addSortingChangeListener(SortingChangeListener l) {
		listenerList.add(SortingChangeListener.class, l);
	}

	public final void removeSortingChangeListener(SortingChangeListener l) {
		listenerList.remove(SortingChangeListener.class, l);
	}

  /**
   * Walks the (class, listener) pairs backwards, so the most recently added listener hears first.
   * One event is built on the first match and holds the live order list and direction view. A
   * listener's RuntimeException is logged and the rest are still notified.
   */
  private void fireSortingChanged() {
		SortingChangeEvent event = null;
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SortingChangeListener.class) {
				try {
					SortingChangeListener l = (SortingChangeListener)listeners[i+1];
					if (event == null) {
						event = new SortingChangeEvent(this,
																					 getSortingOrder(),
																					 getSortingDirections(),
																					 SortingChangeEvent.SORTING_CHANGED);
					}
					l.sortingChanged(event);
				} 
				catch (RuntimeException ex) {
					ErrorLog.log(ex);
				}
			}
		}
	}

	/**
	 * Changes the sort only for an unconsumed left click inside a column, then consumes the event.
	 */
	private final class SortingChanger extends MouseAdapter {
		public void mouseClicked(MouseEvent event) {
			if (event.isConsumed()) {
				return;
			}
			Point point = event.getPoint();
			TableColumnModel columnModel = getColumnModel();
			int columnIndex = columnModel.getColumnIndexAtX(point.x);
			if (columnIndex != -1) {
				// Ignore clicks near the column edges.
				Rectangle headerRect = getHeaderRect(columnIndex);
				// Shrinks the rectangle by 3 pixels on each side, so clicks within 3 pixels of a
				// column border change nothing.
				headerRect.grow(-3, 0);

				if (point.x >= headerRect.x
					&& point.x < headerRect.x + headerRect.width
					&& (event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0
				) {
					// sortingOrder holds model indices, so the view column is converted before
					// comparing.
					int modelColumnIndex = columnModel.getColumn(columnIndex).getModelIndex();
					if (sortingOrder.size() != 0 && sortingOrder.get(0) == modelColumnIndex) {
						// Clicking the primary sorting column toggles its direction.
						boolean sortingDirection = sortingDirections.get(0);
						if (sortingDirection) {
							sortingDirections.clear(0);
						} else {
							sortingDirections.set(0);
						}
					} else {
						// Make the column the primary one and shift the other directions down.
						int i = sortingOrder.indexOf(modelColumnIndex);
						int directionsToMove;
						if (i == -1) {
							sortingOrder.insert(0, modelColumnIndex);
							directionsToMove = sortingDirections.length();
						} else {
							sortingOrder.move(i, 0);
							directionsToMove = i;
						}
						// Bits move up one place from the top down, so each is read before it is
						// overwritten. For a new column all bits shift; for one at position i,
						// only positions 0 to i-1 shift. For example, [asc, desc, asc] with a
						// click on position 2 gives [default, asc, desc].
						for (int j = directionsToMove; --j >= 0;) {
							boolean direction = sortingDirections.get(j);
							if (direction) {
								sortingDirections.set(j+1);
							} else {
								sortingDirections.clear(j+1);
							}
						}
						// Before restoreSorting has run there are no defaults, so a newly primary
						// column starts ascending.
						boolean defaultSortingDirection;
						if (defaultSortingDirections == null) {
							defaultSortingDirection = true;
						} else {
							defaultSortingDirection = defaultSortingDirections.get(modelColumnIndex);
						}
						if (defaultSortingDirection) {
							sortingDirections.set(0);
						} else {
							sortingDirections.clear(0);
						}
					}
					event.consume();
					sortingChanged();
				}
			}
		}
	}

  /**
   * Repaints synchronously before notifying, so the new arrow shows before listeners run.
   */
  private void sortingChanged() {
		paintImmediately(0,0, getWidth(), getHeight());
		fireSortingChanged();
	}
}
