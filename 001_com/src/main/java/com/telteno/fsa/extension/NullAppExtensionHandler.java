/*
 * AppExtensionHandler that marks no class as required, so only classes implementing
 * RequiredExtension pass the automatic-load filters.
 */
package com.telteno.fsa.extension;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;

/**
 * A null implementation of AppExtensionHandler
 */
public final class NullAppExtensionHandler extends AbstractCoreModule implements AppExtensionHandler {
	public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

	@Override
	public boolean isRequiredExtension(Class extensionClass) {
		return false;
	}

}
