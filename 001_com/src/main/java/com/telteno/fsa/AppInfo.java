package com.telteno.fsa;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;

/**
 * Provides information about the application that is integrated with the FSA.
 *
 */
public interface AppInfo extends Module
{
    /**
     * FsaFactory maps this id to NullAppInfo by default; an application supplies its own
     * implementation by mapping this key in customImpls. The version getters below carry no
     * meaning the framework checks here.
     */
    static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * Returns application code name.
     */
    String getAppCodeName();

    /**
     * A number that's used to version the technical structures used to convey information between
     * two communicating applications (most specifically between GUI and backend).
     *
     * The major version shall be incremented whenever a
     * change is made that is very likely to break designed-for-an-older-version
     * functionality (like readers or writers).
     */
    int getMajorVersion();

    /**
     * A number that's used to version the technical structures used to convey information between
     * two communicating applications (most specifically between GUI and backend).
     *
     * The minor version shall be incremented whenever a
     * change is made that is very likely NOT to break designed-for-an-older-version
     * functionality (like readers or writers).
     */
    int getMinorVersion();

    /**
     * Returns application service pack number.
     */
    int getServicePackVersion();

    /**
     * Returns application build number.
     */
    int getBuildNumber();
}
