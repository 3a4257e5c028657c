package com.telteno.fsa.extension;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.ModuleID;

import java.util.Map;

/**
 * The ExtensionManager interface. Use this interface to manage extensions.
 */
public interface ExtensionManagerPrv extends ExtensionManager {
	/**
	 * Preload extenstions. This function is called during application initialization.
	 * Do not call this function directly.
	 */
	public void preloadExtensions();

	/**
	 * Load the specified extension.
	 */
	public Extension loadExtension(ModuleID extensionModuleID, MIB mib, ClassLoader classLoader);

	/**
	 * Create a context for the given extension, and then load the extension
	 */
	public Extension loadExtensionInCustomContext(
		ModuleID extensionModuleID,
		MIB mib,
		Map<ModuleID, ModuleID> publicIDsToCustomIDs,
		Map<ModuleID, ModuleID> privateIDsToCustomIDs,
		Map customModulesIdToInstanceMapping);

	/**
	 * @return all extensions ClassLoader
	 */
	public AllExtensionsClassLoader getExtensionsClassLoader();

	/**
	 * @return true if the product extension jar shouldn't be loaded
	 */
	public boolean shouldIgnoreProductExtensionJar(MIB mib);

	/**
	 * @return editor class name of the specified mib node
	 */
	public String getEditorClassName(MIBNode mibNode);

	/**
	 * @return viewer class name of the specified mib node
	 */
	public String getViewerClassName(MIBNode mibNode);
};
