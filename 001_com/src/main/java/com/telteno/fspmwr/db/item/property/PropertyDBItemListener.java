package com.telteno.fspmwr.db.item.property;

import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.CommdirItemParser;
import com.telteno.fspmwr.comm.item.property.PropertyItemListener;
import com.telteno.fspmwr.db.item.DBItem;
import com.telteno.fspmwr.db.util.DBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Derived class from PropertyItemListener which adds database
 * insertion for each received item.
 *
 */
public class PropertyDBItemListener extends PropertyItemListener {
	public PropertyDBItemListener(final Commdir commdir, final CommdirItemParser parser) {
		super(commdir, parser);
	}

	/**
	 * Called by PropertyItemListener for each received item.
	 */
	protected void handleItem(final Object item) {
		// An item adds exactly one task, hence a capacity of one. An SQLException goes to
		// loadingError instead of propagating.
		final List tasks = new ArrayList(1);
		((DBItem) item).getInsertTasks(tasks);
		try {
			DBHelper.sharedInstance().execute(tasks);
		} catch (SQLException e) {
			loadingError(e);
		}
	}

	/**
	 * Called by PropertyItemListener once for each received list
	 */
	protected void handleItems(final List items) {
		int count = items.size();
		// Each item adds one task, so count is the exact capacity.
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
