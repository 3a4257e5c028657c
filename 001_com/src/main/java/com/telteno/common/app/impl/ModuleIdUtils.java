package com.telteno.common.app.impl;

import com.telteno.common.util.CallTracker;

/**
 * Utility class for working with {@link ModuleID}s.
 */
public final class ModuleIdUtils
{


    /**
     * Returns {@link ClassNameModuleID} of the calling class.
     * @return the ID.
     */
    public static ClassNameModuleID getMyModuleId () {
        // The class returned by CallTracker is taken as the caller, so the ID names the class that
        // calls this method.
        Class callerClass = CallTracker.getCallerClass();
        return getModuleId(callerClass);
    }


    /**
     * Returns {@link ClassNameModuleID} of a given class.
     * @param moduleClass class
     * @return the ID.
     */
    public static ClassNameModuleID getModuleId (Class moduleClass) {
        // The ID holds the binary name from getName(), so a nested class gives Outer$Inner; a null
        // class throws NullPointerException.
        return new ClassNameModuleID(moduleClass.getName());
    }


    //******************************************************************************************
    // PRIVATE
    private ModuleIdUtils () {
    }

}
