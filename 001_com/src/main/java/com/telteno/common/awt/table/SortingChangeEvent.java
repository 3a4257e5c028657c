package com.telteno.common.awt.table;

import com.telteno.common.util.IntList;

import java.util.EventObject;
import java.util.List;

/**
 * Descriptor of a sorting change in an FTableHeader.
 */
public final class SortingChangeEvent extends EventObject {

	/**
	 * The only type of change that is defined.
	 */
	public static final int SORTING_CHANGED = 0;

	private final int id;
	/**
	 * FTableHeader passes its own order vector and a live view of its directions, not copies.
	 * Listeners see later changes through them.
	 */
	private final IntList sortingOrder;
	private final List sortingDirections;

	/**
	 * Create a new SortingChangeEvent.
	 *
	 * @param source FTableHeader that triggers new event.
	 * @param sortingOrder FTableHeader sorting order.
	 * @param sortingDirections FTableHeader sorting directions.
	 * @param id Type of the change.
	 *           Currently only {@link #SORTING_CHANGED} is supported.
	 */
	public SortingChangeEvent(Object source, IntList sortingOrder, List sortingDirections, int id) {
		super(source);
		this.sortingOrder = sortingOrder;
		this.sortingDirections = sortingDirections;
		this.id = id;
	}

	/**
	 * Get the type of the change.
	 *
	 * @return Type of the change.
	 */
	public final int getID() {
		return id;
	}

	/**
	 * Get FTableHeader sorting order.
	 *
	 * @return FTableHeader sorting order.
	 */
	public final IntList getSortingOrder() {
		return sortingOrder;
	}

	/**
	 * Get FTableHeader sorting directions.
	 *
	 * @return FTableHeader sorting directions.
	 */
	public final List getSortingDirections() {
		return sortingDirections;
	}
}
