/*
 * Component whose initialize sets up the shared database helper and then starts the session
 * manager built by FSPMWRFactory, publishing that manager as the runtime info.
 */
package com.telteno.fspmwr;

import com.telteno.fsa.FSPMWRSessionManager;
import com.telteno.fspmwr.db.util.DBHelper;

import java.sql.SQLException;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.component.Component;
import org.apache.avalon.framework.logger.AbstractLogEnabled;
import org.apache.avalon.framework.thread.ThreadSafe;

/**
 * Starts web reporting: the database pool, then the session manager that connects to the
 * management server and copies its domains, status and alerts into the database. Declared as a
 * thread-safe component of cocoon.xconf, it is created and initialized once when Cocoon starts.
 */
public final class FSPMWR extends AbstractLogEnabled implements Component, Initializable, ThreadSafe {

    /**
     * Null until the first FSPMWR is initialized.
     */
    private static volatile FSPMWRRuntimeInfo runtimeInfo;

    /**
     * Returns null until initialize has assigned the field, and stays null if database setup
     * failed.
     */
    public static FSPMWRRuntimeInfo getRuntimeInfo() {
        return runtimeInfo;
    }

    /**
     * The database helper gets its logger and is initialized first, so it is ready before the
     * session manager starts. An SQLException from init ends initialize before runtimeInfo is set.
     */
    public void initialize() throws SQLException {
        DBHelper.sharedInstance().enableLogging(getLogger());
        DBHelper.sharedInstance().init();

        FSPMWRSessionManager sessionManager =
                (FSPMWRSessionManager) FSPMWRFactory.createFSPMWR().getSessionManagerPrv();
        sessionManager.enableLogging(getLogger());
        // The session manager serves as its own runtime info and is assigned before start, so it
        // can be read while starting; the volatile field makes the assignment visible to other
        // threads.
        runtimeInfo = sessionManager;
        sessionManager.start(new String[0]);
    }
}
