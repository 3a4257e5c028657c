package com.telteno.fsa;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;

import java.util.Map;

/** Returns FSA session properties of concrete application
 *
 */
public interface AppSessionPropertiesHandler extends Module
{
    /**
     * FsaFactory binds this id to NullAppSessionPropertiesHandler unless customImpls maps it to
     * another implementation.
     */
    static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /** Returns default properties of concrete application
     *
     */
    Map<String, String> getAppDefaultProperties();

    /** Returns persistent properties of concrete application
     *
     */
    Map<String, String> getAppPersistentProperties();

    /** Returns temporary properties of concrete application
     *
     */
    Map<String, String> getAppTemporaryProperties();

    /** Persists values of application specific persistent properties
     *
     */
    public void savePersistentProperties();
}
