/*
 * Answers every property request with nothing: each getter builds a new empty HashMap, so a caller
 * may change the map it gets, but the change is neither kept nor seen by later calls, and
 * savePersistentProperties writes nothing.
 */
package com.telteno.fsa;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Null object which uses empty Map objects by default.
 */
public final class NullAppSessionPropertiesHandler extends AbstractCoreModule
                                                   implements AppSessionPropertiesHandler {
    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    @Override
    public Map<String,String> getAppDefaultProperties() {
        return new HashMap<String,String>();
    }

    @Override
    public Map<String,String> getAppPersistentProperties() {
        return new HashMap<String,String>();
    }

    @Override
    public Map<String,String> getAppTemporaryProperties() {
        return new HashMap<String,String>();
    }

    @Override
    public void savePersistentProperties() {
        // nothing to do.
    }
}
