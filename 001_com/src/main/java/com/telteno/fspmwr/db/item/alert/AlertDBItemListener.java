package com.telteno.fspmwr.db.item.alert;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.CommdirItemParser;
import com.telteno.fspmwr.comm.item.alert.AlertItemListener;
import com.telteno.fspmwr.db.item.DBItem;
import com.telteno.fspmwr.db.util.DBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 
 * AlertDBItemListener is specialized AlertItemListener class.
 * AlertDBItemListener flushes new items to the db immediately.
 * 
 */
public class AlertDBItemListener extends AlertItemListener {

    public AlertDBItemListener(final Commdir commdir, final CommdirItemParser parser) {
        super(commdir, parser);
    }

    @Override
    protected void handleItem(final Object item) {
        // Each item adds one insert task.
        final List tasks = new ArrayList(1);

        ((DBItem) item).getInsertTasks(tasks);
        try {
            DBHelper.sharedInstance().execute(tasks);
        } catch (SQLException ex) {
            loadingError(ex);
        }
    }

    @Override
    protected void handleItems(final List items) {
        final int size = items.size();
        // Tasks for all items go to the database in one execute call. An SQL error here is
        // reported but not fatal.
        final List tasks = new ArrayList(size);
        for (int i = 0; i < size; ++i) {
            ((DBItem) items.get(i)).getInsertTasks(tasks);
        }
        try {
            DBHelper.sharedInstance().execute(tasks);
        } catch (SQLException ex) {
            loadingError(ex);
        }
    }

    /**
     * Each location name must parse as a long file name, or Long.parseLong throws. Items are
     * created with del true, so each update sets del to 1.
     */
    @Override
    public void packagesDeleted(final PackagesEvent event) {
        // basic initiation
        PackageLocation location = null; // record about current host
        // DB tasks
        final List tasks = new ArrayList(4);

        // enumeration of locations of deleted packages
        Enumeration locations = event.getPackageLocations();

        // go through all locations and make DB items
        while (locations.hasMoreElements()) {
            // get next location
            location = (PackageLocation) locations.nextElement();
            // create db item with all its further source data for removing
            new AlertDBItem(commdir, ((Host) location.getIdentities()[0]).getID(),
                            true, Long.parseLong(location.getName())).getDeleteTasks(tasks);
        }
        // execute tasks
        try {
            // All deletions are run in one call, and an SQL failure here is treated as fatal.
            DBHelper.sharedInstance().execute(tasks);
        } catch (SQLException ex) {
            // this is fatal error then
            loadingFatalError(ex);
        }
    }
}
