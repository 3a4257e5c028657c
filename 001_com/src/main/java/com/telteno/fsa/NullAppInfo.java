/*
 * Provides an AppInfo core module for when no application info exists: getAppCodeName returns
 * null, and each of the four version and build getters throws RuntimeException.
 */
package com.telteno.fsa;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;

public final class NullAppInfo extends AbstractCoreModule implements AppInfo {

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();
    
    /**
     * A null constant, so callers of getAppCodeName must handle null.
     */
    private static final String NO_APP_INFO_AVAILABLE = null;
    
    public String getAppCodeName() {
        return NO_APP_INFO_AVAILABLE;
    }

    /**
     * @throws RuntimeException
     */
    public int getMajorVersion() {
        // Any call fails with RuntimeException, so code that reads version numbers must not be
        // handed this module.
        throw new RuntimeException("must never be called");
    }

    /**
     * @throws RuntimeException
     */
    public int getMinorVersion() {
        throw new RuntimeException("must never be called");
    }

    /**
     * @throws RuntimeException
     */
    public int getServicePackVersion() {
        throw new RuntimeException("must never be called");
    }

    /**
     * @throws RuntimeException
     */
    public int getBuildNumber() {
        throw new RuntimeException("must never be called");
    }
}
