/*
 * Describes the FSPMWR application for the module framework: a fixed code name, version numbers
 * read from FSPMWRVersion, and a text form built from them.
 */
package com.telteno.fspmwr;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.AbstractModule;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.AppInfo;

public class FSPMWRAppInfo extends AbstractModule implements AppInfo {
    /**
     * FSPMWRFactory maps AppInfo.MODULE_ID to this field, and the field is public, static and not
     * final, so reassigning it changes what that mapping points to.
     */
    public static ModuleID moduleID = new ClassNameModuleID();

    public String getAppCodeName() {
        return "FSPMWR";
    }

    public int getMajorVersion() {
        return FSPMWRVersion.MAJOR_VERSION;
    }

    public int getMinorVersion() {
        return FSPMWRVersion.MINOR_VERSION;
    }

    public int getServicePackVersion() {
        return FSPMWRVersion.SERVICE_PACK_VERSION;
    }

    public int getBuildNumber() {
        return FSPMWRVersion.BUILD_NUMBER;
    }

    @Override
    public String toString() {
        // The text is built only from the getters, so it stays consistent with them; the initial
        // capacity of 64 chars avoids regrowth for short version numbers, and the text ends with a
        // space.
        return new StringBuilder(64).append(getAppCodeName()).append('/').append(getMajorVersion()).append('.').append(getMinorVersion()).
                append(getServicePackVersion()).append('.').append(getBuildNumber()).append(' ').toString();
    }

}
