/*
 * Writes each received status item, or list of items, to the database through the shared DBHelper,
 * and reports any SQLException through loadingError instead of passing it on. For a list, delete
 * tasks from the first item only are queued ahead of all insert tasks, and everything goes to the
 * helper in one execute call.
 */
package com.telteno.fspmwr.db.item.status;

import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.CommdirItemParser;
import com.telteno.fspmwr.comm.item.status.StatusItemListener;
import com.telteno.fspmwr.db.item.DBItem;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Derived class from StatusItemListener which adds database
 * insertion for each received item.
 *
 */
public class StatusDBItemListener extends StatusItemListener {
	public StatusDBItemListener(final Commdir commdir, final CommdirItemParser parser) {
		super(commdir, parser);
	}

	/**
	 * Called by StatusItemListener for each received item.
	 */
	protected void handleItem(final Object item) {
		// A single item queues no delete, so its rows are only inserted or updated.
		final List<DBHelperTask> tasks = new ArrayList<DBHelperTask>();
		((DBItem) item).getInsertTasks(tasks);
		try {
			DBHelper.sharedInstance().execute(tasks);
		} catch (SQLException e) {
			loadingError(e);
		}
	}

	/**
	 * Called by StatusItemListener once for each received list
	 */
	protected void handleItems(final List items) {
		int count = items.size();
		final List<DBHelperTask> tasks = new ArrayList<DBHelperTask>();
		// The delete must come before the inserts, or the fresh rows with trend index -1 would be
		// removed again. Only the first item's delete tasks are taken, so for status items, rows
		// of other commdir and ID pairs in the list are not cleared. An empty list queues nothing.
		if (count > 0) {
			((DBItem) items.get(0)).getDeleteTasks(tasks);
		}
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
