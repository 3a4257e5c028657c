/*
 * Resolves module ids for extensions in two steps. A class-name id goes through the inherited
 * class-loader resolution, but only when the shared extension class loader reports it can load
 * that class for this resolver's MIB. If that gives nothing, the extension manager tries to load
 * the same id under each trusting product MIB, and the first non-null module is returned. The
 * result is null when every attempt fails.
 */
package com.telteno.fsa.extension;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.app.impl.resolver.ClassLoaderModuleResolver;
import com.telteno.fsa.FsaPrivateApi;

import java.util.List;

final class ExtensionResolver extends ClassLoaderModuleResolver {

	private final FsaPrivateApi fsa;
	private final AllExtensionsClassLoader extensionClassLoader;
	private final MIB mib;
	private final List trustingProductMIBs;

	ExtensionResolver(FsaPrivateApi fsa, AllExtensionsClassLoader extensionClassLoader, MIB mib, List trustingProductMIBs) {
		super(extensionClassLoader);

		this.fsa = fsa;
		this.extensionClassLoader = extensionClassLoader;
		this.mib = mib;
		this.trustingProductMIBs = trustingProductMIBs;
	}

	@Override
	public Module resolveModule(ModuleID id, Context context, ModuleID requestedID) throws ModuleLoadingException {
		Module module = null;

		if (id instanceof ClassNameModuleID) {
			ClassNameModuleID classNameModuleID = (ClassNameModuleID) id;

			if (extensionClassLoader.canLoadClass(classNameModuleID.getClassName(), mib)) {
				module = super.resolveModule(id, context, requestedID);
			}
		}

		if (module == null && trustingProductMIBs != null) {
			// Walks the list from the last index down; with three MIBs it tries indexes 2, 1, then
			// 0. A null list skips this step entirely.
			for (int i = trustingProductMIBs.size(); --i >= 0;) {
				MIB trustingProductMIB = (MIB) trustingProductMIBs.get(i);

				if ((module = fsa.getExtensionManagerPrv().loadExtension(id, trustingProductMIB, null)) != null) {
					break;
				}
			}
		}

		return module;
	}

}
