/*
 * Forwards loadExtensionInCustomContext with all arguments unchanged to the extension manager
 * obtained from the inherited fsa field. The manager is fetched again on every call, and its
 * result is returned as is.
 */
package com.telteno.fsa.extension;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.AbstractCoreModule;

import java.util.Map;

public class ExtensionManagerProxy extends AbstractCoreModule implements ExtensionManager {

	public static final ModuleID moduleID = new ClassNameModuleID();

	public Extension loadExtensionInCustomContext(ModuleID extensionId, MIB mib, Map<ModuleID, ModuleID> parentMap,
			Map<ModuleID, ModuleID> mibBookmarkProviderParentMap, Map customExtensionDatas) {
		return fsa.getExtensionManager().loadExtensionInCustomContext(extensionId, mib, parentMap, mibBookmarkProviderParentMap, customExtensionDatas);
	}

}
