package com.telteno.fsa.extension;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;

import java.util.Map;

/**
 * Each call fetches the private extension manager from fsa again and forwards its arguments
 * unchanged. The public methods come from the parent proxy, except loadExtensionInCustomContext,
 * which the private interface declares again and which is forwarded here to the private manager.
 */
public class ExtensionManagerPrvProxy extends ExtensionManagerProxy implements ExtensionManagerPrv {

	public static final ModuleID moduleID = new ClassNameModuleID();

	public void preloadExtensions() {
		fsa.getExtensionManagerPrv().preloadExtensions();
	}

	/**
	 * classLoader is passed through as given, and EditorView passes null.
	 */
	public Extension loadExtension(ModuleID extensionModuleID, MIB mib, ClassLoader classLoader) {
		return fsa.getExtensionManagerPrv().loadExtension(extensionModuleID, mib, classLoader);
	}

	public Extension loadExtensionInCustomContext(ModuleID extensionModuleID, MIB mib, Map<ModuleID, ModuleID> publicIDsToCustomIDs,
			Map<ModuleID, ModuleID> privateIDsToCustomIDs, Map customModulesIdToInstanceMapping) {
		return fsa.getExtensionManagerPrv().loadExtensionInCustomContext(extensionModuleID, mib, publicIDsToCustomIDs, privateIDsToCustomIDs, customModulesIdToInstanceMapping);
	}

	public AllExtensionsClassLoader getExtensionsClassLoader() {
		return fsa.getExtensionManagerPrv().getExtensionsClassLoader();
	}

	public boolean shouldIgnoreProductExtensionJar(MIB mib) {
		return fsa.getExtensionManagerPrv().shouldIgnoreProductExtensionJar(mib);
	}

	public String getEditorClassName(MIBNode mibNode) {
		return fsa.getExtensionManagerPrv().getEditorClassName(mibNode);
	}

	public String getViewerClassName(MIBNode mibNode) {
		return fsa.getExtensionManagerPrv().getViewerClassName(mibNode);
	}

}
