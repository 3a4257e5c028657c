/*
 * Builds the FSPMWR private API by handing FsaFactory a small table that maps framework module IDs
 * to FSPMWR's own modules.
 */
package com.telteno.fspmwr;

import com.telteno.common.app.ModuleID;
import com.telteno.fsa.AppInfo;
import com.telteno.fsa.FSPMWRSessionManager;
import com.telteno.fsa.FsaFactory;
import com.telteno.fsa.FsaInternalApiImpl;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.FsaPrivateApiImpl;

import java.util.HashMap;
import java.util.Map;

public final class FSPMWRFactory {

    protected static FsaPrivateApi createFSPMWR() {
        // The other managers, the GUI manager that shows nothing (NullGUIManager) among them, are
        // the defaults of FsaFactory.
        Map<ModuleID, ModuleID> moduleMappings = new HashMap<ModuleID, ModuleID>(4);
        // Each key is a framework slot and each value is the module that fills it.
        moduleMappings.put(AppInfo.MODULE_ID, FSPMWRAppInfo.moduleID);
        // The internal and private session manager IDs both map to the same FSPMWRSessionManager
        // module ID.
        moduleMappings.put(FsaInternalApiImpl.SESSION_MANAGER_ID, FSPMWRSessionManager.moduleID);
        moduleMappings.put(FsaPrivateApiImpl.SESSION_MANAGER_PRV_ID, FSPMWRSessionManager.moduleID);
        // With an initial capacity of 4 and the default load factor of 0.75, the map holds these 3
        // entries without resizing.
        return new FsaFactory(moduleMappings).createFsa();
    }


}
