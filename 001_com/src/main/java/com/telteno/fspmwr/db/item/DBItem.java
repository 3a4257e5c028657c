package com.telteno.fspmwr.db.item;

import com.telteno.fspmwr.db.util.DBHelperTask;

import java.util.List;

/**
 * 
 * Interface to get sql queries for DB items.
 * 
 */
public interface DBItem {

    /**
     * Gets list of sql queries to be performed on new item.
     * @param tasks The list of sql tasks.
     */
    public void getInsertTasks(final List<DBHelperTask> tasks);

    /**
     * Gets list of sql queries to be performed on deleted item.
     * @param tasks The list of sql tasks.
     */
    public void getDeleteTasks(final List<DBHelperTask> tasks);
}
