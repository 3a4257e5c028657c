package com.telteno.fsa.extension;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;

import java.util.Map;

/**
 * Each call fetches the private extension manager from fsa again and forwards its arguments
 * unchanged. The public methods come from the parent proxy.
 */
public class ExtensionManagerPrvProxy extends ExtensionManagerProxy implements ExtensionManagerPrv {

	public static final ModuleID moduleID = new ClassNameModuleID();

	public void preloadClasses() {
		fsa.getExtensionManagerPrv().preloadClasses();
	}

	/**
	 * classLoader is passed through as given, and EditorView passes null.
	 */
	public Extension loadExtension(ModuleID extensionModuleID, MIB mib, ClassLoader classLoader) {
		return fsa.getExtensionManagerPrv().loadExtension(extensionModuleID, mib, classLoader);
	}

	public Extension loadExtensionInCustomContext(ModuleID extensionModuleID, Map publicIDsToCustomIDs, Map customizedPublicInterfaceImplementations,
			Map privateIDsToCustomIDs, Map customizedPrivateInterfaceImplementations) {
		return fsa.getExtensionManagerPrv().loadExtensionInCustomContext(extensionModuleID, publicIDsToCustomIDs, customizedPublicInterfaceImplementations, privateIDsToCustomIDs, customizedPrivateInterfaceImplementations);
	}

	public AllExtensionsClassLoader getExtensionsClassLoader() {
		return fsa.getExtensionManagerPrv().getExtensionsClassLoader();
	}

	public ThreadGroup getExtensionsThreadGroup() {
		return fsa.getExtensionManagerPrv().getExtensionsThreadGroup();
	}

	public boolean isExtensionBundledInFSA(MIB mib) {
		return fsa.getExtensionManagerPrv().isExtensionBundledInFSA(mib);
	}

}
