package com.telteno.fspmwr.db.item.domain;

import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.CommdirItemParser;
import com.telteno.fspmwr.comm.item.domain.DomainItemListener;
import com.telteno.fspmwr.db.item.DBItem;
import com.telteno.fspmwr.db.util.DBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Derived class from DomainItemListener which adds database
 * insertion for each received item.
 *
 */
public class DomainDBItemListener extends DomainItemListener {

	public DomainDBItemListener(final Commdir commdir, final CommdirItemParser parser) {
		super(commdir, parser);
	}

	/**
	 * Called by DomainItemListener for each received item.
	 */
	protected void handleItem(final Object item) {
		// This item's tasks run as one list. An SQLException goes to loadingError instead of
		// propagating.
		final List tasks = new ArrayList();
		((DBItem) item).getInsertTasks(tasks);
		try {
			DBHelper.sharedInstance().execute(tasks);
		} catch (SQLException e) {
			loadingError(e);
		}
	}

	/**
	 * Called by DomainItemListener once for each received list
	 */
	protected void handleItems(final List items) {
		int count = items.size();
		// Capacity is only a hint: an item adds two tasks when a reload reset is pending. An empty
		// list still reaches execute.
		final List tasks = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			((DBItem) items.get(i)).getInsertTasks(tasks);
		}
		try {
			DBHelper.sharedInstance().execute(tasks);
		} catch (SQLException e) {
			loadingError(e);
		}
	}
}
