/*
 * Loads extension modules from one of three places: the core context, a per-MIB product extension
 * context, or a new context built on a class loader the caller supplies. preloadExtensions runs
 * core extensions from a resource list, filtered by the session's read-only state, then each
 * product MIB's preloaded classes, and registers a listener so MIBs that arrive later are
 * preloaded too. Every class name is passed through convertOldExtensionClassNames, and obsolete
 * names are filtered out. Load failures are not thrown: they are posted as error messages to one
 * message group and the caller gets null.
 */
package com.telteno.fsa.extension;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.extension.context.ExtensionContextFactory;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.mib.MIBAdapter;
import com.telteno.fsa.mib.MIBEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is an implementation of ExtensionManager interface.
 */
public final class ExtensionManagerImpl extends AbstractCoreModule implements ExtensionManagerPrv {
	/**
	 * Group under which loadExtension reports every failure; the queue name comes from both the
	 * localized and the default resource strings.
	 */
	private static final MessageGroup EXTENSIONS_MESSAGE_GROUP = new MessageGroup(
			ResourceUtils.getResourceString("extensionsMessageQueueName"),
			ResourceUtils.getDefaultResourceString("extensionsMessageQueueName"),
			"Extensions");

	/** List of renamed classes (their old names) */
	private static final String[] OLD_NAMES = new String[] {
		"NortaZo.TelteNo.Administrator.",
		"NortaZo.TelteNo.AntiVirus.",
		"com.telteno.fsa.alert.editors.",
		"com.telteno.fsa.policy.editors.pki."
	};
	/** List of renamed classes (their new names) */
	private static final String[] NEW_NAMES = new String[] {
		"com.telteno.fsa.",
		"com.telteno.fsav.",
		"com.telteno.fsma.alert.",
		"com.telteno.fsma.pki."
	};
	/**
	 * Per-rule switch: true means the OLD_NAMES entry is a prefix to replace; false means the
	 * whole name must equal it. Index i picks the same rule in all three arrays.
	 */
	private static final boolean[] IS_PACKAGE_NAME = new boolean[] {
		true, true, true, true
	};

	/**
	 * Convert the given possibly obsolete extension class name to the actual class name.
	 */
	static String convertOldExtensionClassNames(String name) {
		// The three rule arrays are read in parallel by one index, so they must have equal
		// lengths.
		AssertUtils.assertTrue(OLD_NAMES.length == NEW_NAMES.length);
		AssertUtils.assertTrue(OLD_NAMES.length == IS_PACKAGE_NAME.length);
		// Null or empty yields null, which loadExtension and loadExtensionInCustomContext take as
		// nothing to load and return null.
		if (StringUtils.isNullOrEmpty(name)) {
			return null;
		}
		// Rules run in order, and each one sees the output of the earlier ones. For example,
		// "NortaZo.TelteNo.Administrator.alert.editors.X" becomes
		// "com.telteno.fsa.alert.editors.X" and then "com.telteno.fsma.alert.X".
		for (int i = 0; i < OLD_NAMES.length; ++i) {
			String oldName = OLD_NAMES[i];
			String newName = NEW_NAMES[i];
			if (IS_PACKAGE_NAME[i]) {
				if (name.startsWith(oldName)) {
					// Sized to the exact result length. For example,
					// "NortaZo.TelteNo.AntiVirus.Foo" (33 chars) becomes
					// "com.telteno.fsav.Foo" (20 chars).
					StringBuilder sb = new StringBuilder(name.length() - oldName.length() + newName.length());
					sb.append(newName);
					sb.append(name.substring(oldName.length()));
					name = sb.toString();
				}
			} else {
				if (name.equals(oldName)) {
					name = newName;
				}
			}
		}
		return name;
	}

	/** List of obsolete extension classes not to be loaded */
	private static final Set<String> OBSOLETE_EXTENSIONS = new HashSet<String>(Arrays.asList(new String[] {
			"com.telteno.fsav.DBImporter",
			"com.telteno.fsav.DBWatcher",
			"com.telteno.fsa.status.editors.LocalTimeEditor",
			"com.telteno.fsma.pki.PKICertificateEditor",
			"com.telteno.fsma.pki.PKICertificatesEditor",
			"com.telteno.fsav.proxy.AVProxyServersEditor"
	}));

	/** Extension contexts for product extensions */
	private final Map<MIB,Context> extensionContexts = new HashMap<MIB,Context>(17);

	/** ClassLoader for extensions located in product-specific jar files */
	private AllExtensionsClassLoader extensionsClassLoader = null;

	/**
	 * Must run before product MIBs arrive through the listener, because the listener is registered
	 * only at the end of this method.
	 */
	@Override
	public void preloadExtensions() {
		// preload core extensions
		List extList = ResourceUtils.getResourceAsList("PreloadedCoreExtensions.lst");
		// An empty list is treated as a broken build rather than as having no core extensions.
		if (extList.isEmpty()) {
			throw new RuntimeException("FSPMC was built incorrectly: cannot find PreloadedCoreExtensions.lst file");
		}
		// Entries come in pairs (class name, then mode), so i advances twice per pass. BOTH always
		// loads, READ_ONLY loads only in a read-only session, ADMIN only outside one, and any
		// other mode skips the class.
		for (int i = 0; i < extList.size();) {
			String extClassName = (String) extList.get(i++);
			String extClassMode = (String) extList.get(i++);
			boolean isReadOnlyMode = this.fsa.getSessionManagerPrv().isReadOnlyMode();
			if ( extClassMode.equalsIgnoreCase("BOTH") ||
				(extClassMode.equalsIgnoreCase("READ_ONLY") &&  isReadOnlyMode) ||
				(extClassMode.equalsIgnoreCase("ADMIN") && !isReadOnlyMode)) {
				// Passes automaticLoading true with no MIB, so the class is taken from the core
				// context and is skipped unless isRequiredExtension accepts it.
				loadExtension(new ClassNameModuleID(extClassName), null, null, true);
			}
		}

		// preload product extensions
		for (MIB mib : this.fsa.getMibManagerPrv().getProductMibs()) {
			preloadProductExtensions(mib);
		}

		// add listener for new MIBs
		addMIBListener();
	}

	private void addMIBListener() {
		this.fsa.getMibManagerPrv().addMIBListener(
			new MIBAdapter() {
				public void newMibAvailable(MIBEvent event) {
					// The event carries only an index, which is resolved against the product MIB
					// list at the time the event arrives.
					MIB mib = ExtensionManagerImpl.this.fsa.getMibManagerPrv().getProductMibs().get(event.getMibIndex());
					preloadProductExtensions(mib);
				}
			});
		}

	/**
	 * Preload extensions whose classes are listed as preloaded classes
	 * by the product of the given MIB.
	 */
	void preloadProductExtensions(MIB mib) {
		// A product with no preloaded classes returns null here and adds nothing.
		String[] classes= mib.getCompany().getProduct().getProductPreloadedClasses();
		if (classes != null) {
			for (String extClassName : classes) {
				if (isObsoleteExtension(extClassName)) continue;
				loadExtension(new ClassNameModuleID(extClassName), mib, null, true);
			}
		}
	}

	/**
	 * The product jar is ignored when the minimum version is zero or less, or when the MIB does
	 * not use custom extensions. For example, version 0 ignores the jar; version 2.5 with custom
	 * extensions set uses it. When ignored, loadExtension takes the class from the core context
	 * instead.
	 */
	public boolean shouldIgnoreProductExtensionJar(MIB mib) {
		float version= mib.getMinFSAVersion();
		boolean usesCustomExtensions = mib.getUsesCustomExtensions();
		return version <= 0 || usesCustomExtensions == false;
	}

	public String getEditorClassName(MIBNode mibNode) {
		String editorClassName = mibNode.getEditorClassName();
		// Only the obsolete check uses the converted name; the stored name is returned as it is,
		// without conversion.
		if (isObsoleteExtension(editorClassName)) {
			return null;
		}
		return editorClassName;
	}

	public String getViewerClassName(MIBNode mibNode) {
		String viewerClassName = mibNode.getViewerClassName();
		if (isObsoleteExtension(viewerClassName)) {
			return null;
		}
		return viewerClassName;
	}

	/**
	 * Converting first catches obsolete classes listed under old package names too:
	 * "NortaZo.TelteNo.AntiVirus.DBImporter" becomes "com.telteno.fsav.DBImporter", which is in
	 * the set. A null or empty name converts to null and is not obsolete.
	 */
	private boolean isObsoleteExtension(String extensionClassName) {
		return OBSOLETE_EXTENSIONS.contains(
		          convertOldExtensionClassNames(extensionClassName));
	}

	/**
	 * Explicit loads pass automaticLoading false, so none of the required-extension filters apply
	 * to them.
	 */
	@Override
	public Extension loadExtension(ModuleID extensionModuleID, MIB mib, ClassLoader classLoader) {
		return loadExtension(extensionModuleID, mib, classLoader, false);
	}

	/**
	 * Synchronized, so concurrent loads run one at a time and the per-MIB context cache is read
	 * and filled by one thread at a time.
	 */
	private synchronized Extension loadExtension(ModuleID extensionModuleID, MIB mib,
	                                             ClassLoader classLoader,
	                                             boolean automaticLoading) {
		// At most one source may be given; when both are null the extension comes from the core
		// context.
		if (mib != null  &&  classLoader != null) {
			throw new IllegalArgumentException("either mib or classLoader can be used to load an extension");
		}

		Extension extension = null;
		try {
			// map renamed extension classes to their current names
			if (extensionModuleID instanceof ClassNameModuleID) {
				String className = ((ClassNameModuleID) extensionModuleID).getClassName();
				className = convertOldExtensionClassNames(className);
				if (className == null) {
					return null;
				}
				extensionModuleID = new ClassNameModuleID(className);
			}

			Module extensionModule = null;

			// Core branch: taken when no loader is given and there is either no MIB or a MIB whose
			// product jar is ignored.
			if (classLoader == null && (mib == null || shouldIgnoreProductExtensionJar(mib))) {
				if (automaticLoading && !isRequiredExtension(extensionModuleID, this.getClass().getClassLoader())) {
					// if we are loading extensions automatically
					// and the extension is not required by FSA
					return null;
				}
				// load from the core context
				Context coreContext = this.context;
				extensionModule = coreContext.getModule(extensionModuleID);
			} else if (mib != null) {
				Context coreContext = this.context;

				if (automaticLoading && !isRequiredExtension(extensionModuleID, this.getClass().getClassLoader())) {
					// if we are loading extensions automatically
					// and the extension is not required by FSA
					return null;
				}
				// check among preloaded modules
				extensionModule = coreContext.getModule(extensionModuleID);
				if (extensionModule == null) {
					// Checked again against the extensions class loader, since the class may exist
					// only in a product jar and be invisible to this class's loader.
					if (automaticLoading && !isRequiredExtension(extensionModuleID, getExtensionsClassLoader())) {
						// if we are loading extensions automatically
						// and the extension is not required by FSA
						return null;
					}
					// extension was not preloaded => load it together with all
					// its dependencies
					Context extensionContext = extensionContexts.get(mib);
					// The first extension loaded for a MIB builds that MIB's context, and it is
					// cached only if the module was found in it. Later extensions for the same MIB
					// are looked up in that cached context only.
					if (extensionContext == null) {
						ExtensionContextFactory extensionContextFactory = ExtensionContextFactory.forProductExtension(
							                                                  this.fsa, getExtensionsClassLoader());
						extensionContext = extensionContextFactory.createExtensionContext(
						                       extensionModuleID,
						                       Collections.EMPTY_MAP, Collections.EMPTY_MAP, mib);
						if (extensionContext != null) {
							extensionModule = extensionContext.getModule(extensionModuleID);
							if (extensionModule != null) {
								extensionContexts.put(mib, extensionContext);
							}
						}
					} else {
						extensionModule = extensionContext.getModule(extensionModuleID);
					}
				}
			} else {
				// load the extension with the given class loader
				ExtensionContextFactory extensionContextFactory = ExtensionContextFactory.forInstallationExtension(
					                                                  this.fsa, classLoader);
				Context extensionContext = extensionContextFactory.createExtensionContext(
				                              extensionModuleID,
				                              Collections.EMPTY_MAP, Collections.EMPTY_MAP, null);
				if (extensionContext != null) {
					extensionModule = extensionContext.getModule(extensionModuleID);
				}
			}
			// Each of the three branches can leave the module null; that is reported as a missing
			// extension and null is returned.
			if (extensionModule == null) {
				this.fsa.getMessageManagerPrv().addMessage(
					EXTENSIONS_MESSAGE_GROUP,
					new Message(Message.ERROR,
					            ResourceUtils.getResourceString("cannotFindExtension", new Object[] { extensionModuleID }),
					            ResourceUtils.getDefaultResourceString("cannotFindExtension", new Object[] { extensionModuleID })));
			} else {
				// A module that exists but does not implement Extension is reported, and null is
				// returned.
				if (extensionModule instanceof Extension) {
					extension = (Extension) extensionModule;
				} else {
					// not an extension
					this.fsa.getMessageManagerPrv().addMessage(
						EXTENSIONS_MESSAGE_GROUP,
						new Message(Message.ERROR,
						            ResourceUtils.getResourceString("isNotAnExtension", new Object[] { extensionModuleID }),
						            ResourceUtils.getDefaultResourceString("isNotAnExtension", new Object[] { extensionModuleID })));
				}
			}
		} catch (ModuleLoadingException ex) {
			// The exception is passed as a message argument, so its text becomes part of the
			// user-visible error.
			this.fsa.getMessageManagerPrv().addMessage(
				EXTENSIONS_MESSAGE_GROUP,
				new Message(Message.ERROR,
				            ResourceUtils.getResourceString("cannotLoadExtension", new Object[] { extensionModuleID, ex }),
				            ResourceUtils.getDefaultResourceString("cannotLoadExtension", new Object[] { extensionModuleID, ex })));
		} catch (RuntimeException ex) {
			// Unexpected failures are logged in full, but the message shown to the user names only
			// the module ID.
			ErrorLog.log(ex);
			this.fsa.getMessageManagerPrv().addMessage(
				EXTENSIONS_MESSAGE_GROUP,
				new Message(Message.ERROR,
				            ResourceUtils.getResourceString("loadingInternalError", new Object[] { extensionModuleID }),
				            ResourceUtils.getDefaultResourceString("loadingInternalError", new Object[] { extensionModuleID })));
		}
		return extension;
	}

	/**
	 * Check if the application or FSA needs the given extension; an extension
	 * whose class cannot be found is treated as required.
	 */
	private boolean isRequiredExtension(ModuleID extensionModuleID, ClassLoader classLoader) {
		if (extensionModuleID instanceof ClassNameModuleID) {
			String extensionClassName = ((ClassNameModuleID) extensionModuleID).getClassName();
			try {
				// Passing false for initialize loads the class without running its static
				// initializers. The caller picks the loader: this class's loader for core
				// extensions, the extensions loader for product jars.
				Class extensionClass = Class.forName(extensionClassName, false, classLoader);
				return appNeedsExtension(extensionClass) || fsaNeedsExtension(extensionClass);
			} catch (ClassNotFoundException e) {
				// A class that cannot be found counts as required, so the load goes ahead and its
				// failure is reported as a message instead of being skipped silently.
				return true;
			}
		}
		throw new IllegalArgumentException("unknown module ID type: " + extensionModuleID);
	}

	/**
	 * Check if this application needs the given extension
	 */
	private boolean appNeedsExtension(Class extensionClass) {
		// The handler must be registered in the application context; NullAppExtensionHandler
		// answers false for every class, which leaves the RequiredExtension marker as the only
		// test.
		AppExtensionHandler appExtensionHandler = (AppExtensionHandler)
		      this.fsa.getContext().getModule(AppExtensionHandler.MODULE_ID);
		AssertUtils.assertTrue(appExtensionHandler != null);

		return appExtensionHandler.isRequiredExtension(extensionClass);
	}

	/**
	 * Check if FSA needs the given extension
	 */
	private boolean fsaNeedsExtension(Class extensionClass) {
		return implementsInterface(extensionClass, RequiredExtension.class);
	}

	/**
	 * Does the given class implement the given interface ?
	 */
	private static boolean implementsInterface(Class<?> aClass, Class<?> anInterface) {
		// isAssignableFrom is also true when aClass is the interface itself or a subinterface of
		// it.
		return anInterface.isAssignableFrom(aClass);
	}

	/**
	 * Tries the core factory with the private ID mapping first. If that yields nothing, it tries
	 * the product factory on the extensions class loader with the public mapping. Both attempts
	 * use the same instance mapping. The contexts are not cached, and failures are not posted as
	 * messages.
	 */
	public Extension loadExtensionInCustomContext(
		ModuleID extensionModuleID,
		MIB mib,
		Map<ModuleID, ModuleID> publicIDsToCustomIDs,
		Map<ModuleID, ModuleID> privateIDsToCustomIDs,
		Map customModulesIdToInstanceMapping) {
		
		if (extensionModuleID instanceof ClassNameModuleID) {
			String className = ((ClassNameModuleID) extensionModuleID).getClassName();
			className = convertOldExtensionClassNames(className);
			if (className == null) {
				return null;
			}
			extensionModuleID = new ClassNameModuleID(convertOldExtensionClassNames(className));
		}

		Extension extension = createContextAndLoadExtension(
			                          ExtensionContextFactory.forCoreExtension(this.fsa),
			                          extensionModuleID,
			                          privateIDsToCustomIDs,
			                          customModulesIdToInstanceMapping,
			                          mib);
		if (extension == null) {
			extension = createContextAndLoadExtension(
				                ExtensionContextFactory.forProductExtension(this.fsa, getExtensionsClassLoader()),
				                extensionModuleID,
				                publicIDsToCustomIDs,
				                customModulesIdToInstanceMapping,
				                mib);
		}
		return extension;
	}

	private Extension createContextAndLoadExtension(ExtensionContextFactory extensionContextFactory,
	                                                ModuleID extensionModuleID,
	                                                Map<ModuleID,ModuleID> ifaceIdToCustomImplIdMapping,
	                                                Map customModulesIdToInstanceMapping,
	                                                MIB mib) {
		// A null context means the factory could not build one, and the result is null, which lets
		// loadExtensionInCustomContext fall through to the product factory.
		Context extensionContext = extensionContextFactory.createExtensionContext(
		                              extensionModuleID,
		                              ifaceIdToCustomImplIdMapping,
		                              customModulesIdToInstanceMapping,
		                              mib);
		if (extensionContext != null) {
			return (Extension) extensionContext.getModule(extensionModuleID);
		} else {
			return null;
		}
	}

	public AllExtensionsClassLoader getExtensionsClassLoader() {
		// Created on first use and then shared by every later product-extension load and every
		// isRequiredExtension check.
		if (this.extensionsClassLoader == null) {
			this.extensionsClassLoader = new AllExtensionsClassLoaderImpl(this.fsa);
		}
		return this.extensionsClassLoader;
	}
};
