package com.telteno.fsa.extension;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;

/**
 * Tells which extensions are required in the workspace.
 */
public interface AppExtensionHandler extends Module {
	/**
	 * Shared identifier for this handler module, obtained from ModuleIdUtils.
	 */
	public static final ModuleID	MODULE_ID	= ModuleIdUtils.getMyModuleId();

	/**
	 * @param extensionClass
	 *          extension class to check
	 * @return true if the given extension class is required
	 */
	public boolean isRequiredExtension( Class extensionClass );

}
