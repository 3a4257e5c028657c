/*
 * Module that loads an extension by id for a MIB, given parent id mappings for extensions and
 * bookmark providers plus custom extension data.
 */
package com.telteno.fsa.extension;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;

import java.util.Map;

public interface ExtensionManager extends Module
{
	public Extension loadExtensionInCustomContext(final ModuleID extensionId, final MIB mib,
									   final Map<ModuleID, ModuleID> parentMap,
									   final Map<ModuleID, ModuleID> mibBookmarkProviderParentMap,
									   final Map customExtensionDatas);
}
