/*
 * Tracks installation packages in a storage folder and an entry folder, verifies each one, and
 * turns valid packages into Product and ProductVersionImpl entries keyed by lower-cased product
 * code name, while invalid ones are kept in separate sets. Packages arriving in the entry folder
 * are verified, optionally confirmed by the user, moved or copied into storage and then accepted;
 * storage packages are verified where they lie. Changes are reported to package listeners and
 * product listeners, but during the initial load package notifications are buffered in initialMap
 * and replayed once by init(). In read-write mode updateMIBsFromInstalledPackages must run before
 * init(), which starts polling whose callbacks feed new, modified and deleted packages back into
 * the same checks; refresh() rescans storage and diffs the result against a snapshot to send
 * removal and addition events.
 */
package com.telteno.fsa.product;

import com.telteno.common.awt.FButton;
import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.io.ProgressLoadingStreamListener;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fsa.comm.PackagesListener;
import com.telteno.fsa.policy.PolicyExportException;
import com.telteno.fspmc.FspmcApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;

/**
 * Manages the installation packages
 */
final class InstallationPackageManager implements PackagesListener {

	/**
	 * Category name passed as the first argument of every addMessage call here, so all messages
	 * from this class are grouped under it.
	 */
	public static final String logFile			= "Installation Packages";

	/**
	 * Localized and default-locale forms of the same resource, passed together to addMessage as
	 * the message source.
	 */
	public static final String originalInstallationPackets			= ResourceUtils.getResourceString("originalInstallationPackages");
	public static final String nonLocalizedOriginalInstallationPackets	= ResourceUtils.getDefaultResourceString("originalInstallationPackages");

    // constants for listener notification
	private static final int NEW_PRODUCT_AVAILABLE				= 1;
	/**
	 * Codes 1 to 4 are only used to pick which ProductListener method notifyProductListeners
	 * calls.
	 */
	private static final int PRODUCT_HAS_BEEN_DELETED				= 2;
	private static final int NEW_PRODUCT_VERSION_AVAILABLE		= 3;
	private static final int PRODUCT_VERSION_HAS_BEEN_DELETED	= 4;

	/**
	 * Button labels for the option dialogs; each is also passed as the dialog's default choice, so
	 * the default answer declines the action.
	 */
	private static final java.lang.String COMMON_DELETE	= ResourceUtils.getResourceString("delete");
	private static final java.lang.String COMMON_CANCEL	= ResourceUtils.getResourceString("cancel");

	/**
	 * Entry point to the session, communication, GUI, message and policy managers that every
	 * operation here goes through.
	 */
	private final FspmcApi fspmc;

	/**
	 * Deflowered packages, keyed by their location.
	 */
	private final Map<InstallationLocation, InstallationPackage> defloweredPackages = Collections.synchronizedMap(new HashMap<InstallationLocation, InstallationPackage>());

    /**
     * List of installation packages obtained from storage folder, which are invalid.
     */
	private final Set<InstallationPackage> invalidPackagesInStorage = new HashSet<InstallationPackage>();

    /**
     * List of installation packages obtained from entry folder, which are invalid.
     * Can be accessed concurrently by entry folder polling thread.
     */
	private final Set<InstallationPackage> invalidPackagesInEntry = Collections.synchronizedSet(new HashSet<InstallationPackage>());

    /**
     * List of installation packages obtained from storage folder.
     */
	private final Map<InstallationLocation, InstallationPackage> installationPackages = new HashMap<InstallationLocation, InstallationPackage>();

    /**
     * List of valid products.
     */
	private final Map<String, Product> validProducts = new HashMap<String, Product>();

    /**
     * List of product listeners.
     */
	private final List<ProductListener> productListeners = new CopyOnWriteArrayList<ProductListener>();

    /**
     * List of package listeners.
     */
	private final List<InstallationPackageListener> packageListeners = new CopyOnWriteArrayList<InstallationPackageListener>();

	// sets to contain references to list, which contain product version or product instances to be added
	private final Set<List<ProductVersionImpl>> refreshAddProductVersionSet = new HashSet<List<ProductVersionImpl>>();
	/**
	 * Both sets are cleared before and after a refresh; while it runs they hold the lists
	 * acceptPackage announced, so compareProducts can skip an equal list instead of announcing it
	 * twice.
	 */
	private final Set<List<ProductVersionImpl>> refreshAddProductSet = new HashSet<List<ProductVersionImpl>>();

	/** Synchronizes folders */
	private MibSynchronizer synchronizer;

	/**
	 * Buffer of package notifications for the initial load: TRUE means announce as new, FALSE as
	 * removed. While it is non-null every notify site puts here instead of calling listeners;
	 * init() replays it and sets it to null, after which notifications go out at once. A later put
	 * for an equal package replaces the earlier value, so only the last state is replayed.
	 */
	private Map<InstallationPackage, Boolean> initialMap = new HashMap<InstallationPackage, Boolean>();

	/**
	 * Serializes entry-folder scans from the polling callbacks with refresh(), which also rebuilds
	 * the storage state under this lock.
	 */
	private final Object entryLock = new Object();


	/**
	 * Only stores the API; no scanning happens until updateMIBsFromInstalledPackages or init is
	 * called.
	 */
	InstallationPackageManager(final FspmcApi fspmc) {
		this.fspmc = fspmc;
	}

	/**
	 * Rebuilds all state from scratch in read-write mode: clears products and storage packages,
	 * creates a synchronizer with false, then scans storage and the entry folder. Notifications
	 * land in initialMap, so this relies on initialMap still being non-null, that is, on running
	 * before init(). An enumeration failure is logged, not thrown, and the entry scan still runs
	 * after a failed storage scan.
	 */
	void updateMIBsFromInstalledPackages() throws ReadOnlyModeException {
		if (fspmc.getSessionManagerPrv().isReadOnlyMode())
			throw new ReadOnlyModeException();
		// Clearing first means a second call rebuilds rather than merges with stale entries.
		allProductsClear();
		synchronizer = new MibSynchronizer(fspmc, false);
		// Drops buffered notifications from any earlier load so only this scan's results get
		// replayed.
		initialMap.clear();
		try {
			checkPackagesInStorage(fspmc.getCommManagerPrv().enumeratePackages(22, null), false, null);
		} catch (IOException ee) {
			fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
				ResourceUtils.getResourceString("cannotEmumeratePackages", new Object[]{ ee }), ResourceUtils.getDefaultResourceString("cannotEmumeratePackages", new Object[]{ ee }));
		}
		try {
			// Entry packages are checked after storage, so the replace prompt in isMoved can see
			// packages already in storage with the same name.
			checkPackagesInEntry(fspmc.getCommManagerPrv().enumeratePackages(21, null));
		} catch (IOException ee) {
			fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
				ResourceUtils.getResourceString("cannotEmumeratePackages", new Object[]{ ee }), ResourceUtils.getDefaultResourceString("cannotEmumeratePackages", new Object[]{ ee }));
		}
	}

	/**
	 * In read-only mode scans storage itself, because updateMIBsFromInstalledPackages refuses to
	 * run there; in read-write mode it only creates a synchronizer with true and relies on the
	 * earlier scan. It then replays the buffered notifications and switches to immediate
	 * notification before polling starts.
	 */
	void init() {
		if (fspmc.getSessionManagerPrv().isReadOnlyMode()) {
			allProductsClear();
			try {
				checkPackagesInStorage(fspmc.getCommManagerPrv().enumeratePackages(22, null), false, null);
			} catch (IOException ee) {
				fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
					ResourceUtils.getResourceString("cannotEmumeratePackages", new Object[]{ ee }), ResourceUtils.getDefaultResourceString("cannotEmumeratePackages", new Object[]{ ee }));
			}
		} else
			synchronizer = new MibSynchronizer(fspmc, true);
		notifyAfterInitialLoading();
		// From here on every notify site calls listeners directly; the buffer must be cleared only
		// after the replay above.
		initialMap = null;
		// New, modified and deleted packages: of storage in read-only mode, else of the entry folder.
		fspmc.getCommManagerPrv().startPolling(fspmc.getSessionManagerPrv().isReadOnlyMode() ? 22 : 21, this, 7, false);
	}

	/**
	 * Replays buffered notifications in HashMap iteration order, not in the order they were
	 * recorded.
	 */
	private void notifyAfterInitialLoading() {
		for (final Map.Entry<InstallationPackage, Boolean> entry : initialMap.entrySet()) {
			final InstallationPackage installationPackage = entry.getKey();
			final boolean value = entry.getValue();
			notifyInstallationPackageListeners(installationPackage, value);
		}
	}

	/**
	 * invalidPackagesInEntry and defloweredPackages are left untouched, so they survive a rescan
	 * of storage.
	 */
	private void allProductsClear() {
		validProducts.clear();
		installationPackages.clear();
		invalidPackagesInStorage.clear();
	}

	/**
	 * Check packages in FSPMC storage.
	 * @param enumeration the enumeration
	 */
	private void checkPackagesInStorage(final Enumeration enumeration, final boolean refresh, final Set<InstallationPackage> invalidInStorage) {
		if (refresh) {
			final Set<InstallationLocation> set = new HashSet<InstallationLocation>();
			while (enumeration.hasMoreElements()) {
				final PackageLocation pl = (PackageLocation) enumeration.nextElement();
				final InstallationLocation il = new InstallationPackageLocation(pl);
				set.add(il);
				if (!isPackageStillDeflowered(il))
					verifyInstallationPackageInStorage(il, invalidInStorage); // add to corresponding list for valid / invalid
			}
			// Iterator.remove is used so entries can be dropped while walking the synchronized map
			// without a ConcurrentModificationException.
			final Iterator<Map.Entry<InstallationLocation, InstallationPackage>> iterator = defloweredPackages.entrySet().iterator();
			while (iterator.hasNext()) {
				final Map.Entry<InstallationLocation, InstallationPackage> entry = iterator.next();
				final InstallationLocation location = entry.getKey();
				if (!set.contains(location)) {
					final InstallationPackage pckg = entry.getValue();
					iterator.remove();
					if (initialMap == null)
						notifyInstallationPackageListeners(pckg, false);
					else
						initialMap.put(pckg, Boolean.FALSE);
				}
			}
		} else {
			while (enumeration.hasMoreElements()) {
				final PackageLocation pl = (PackageLocation) enumeration.nextElement();
				final InstallationLocation il = new InstallationPackageLocation(pl);
				if (!isPackageStillDeflowered(il))
					verifyInstallationPackageInStorage(il, invalidInStorage);
			}
		}
	}

	/**
	 * Returns true when the location should be skipped: it is in defloweredPackages, still exists
	 * and is unchanged. If the file is gone or ip.wasChanged reports a change, the entry is
	 * dropped and false is returned so the caller verifies the location again. An IOException
	 * while checking existence keeps it deflowered.
	 */
	private boolean isPackageStillDeflowered(final InstallationLocation il) {
		final InstallationPackage ip = defloweredPackages.get(il);
		if (ip != null) {
			boolean exists;
			try {
				exists = ip.getPackageLocation().exists();
			} catch (final IOException ioEx) {
				return true;
			}
			if (!exists || ip.wasChanged(il)) {
				defloweredPackages.remove(ip.getPackageLocation());
				return false;
			} else
				return true;
		} else
			return false;
	}

	/**
	 * Check packages in entry folder.
	 * @param enumeration the enumeration
	 */
	private void checkPackagesInEntry(final Enumeration enumeration) {
		checkPackagesInEntry(enumeration, false);
	}

	/**
	 * Check packages in entry folder.
	 * @param enumeration the enumeration
	 */
	private void checkPackagesInEntry(final Enumeration enumeration, final boolean uncheckInvalid) {
		synchronized (entryLock) {
			while (enumeration.hasMoreElements()) {
				PackageLocation pl = (PackageLocation) enumeration.nextElement();
				try {
					// An IOException on the existence check is treated the same as a missing file.
					if (!pl.exists())
						continue; // deleted
				} catch (final IOException io) {
					continue; // seems it was deleted
				}
				InstallationPackage installationPackage = new InstallationPackage(fspmc, this, new InstallationPackageLocation(pl));
				if (uncheckInvalid && invalidPackagesInEntry.contains(installationPackage))
					continue;
				// For a package already in an invalid set the argument itself comes back; only a
				// deflowered package is replaced by the stored instance.
				final InstallationPackage ip = getInvalidPackage(installationPackage);
				if (ip != null)
					installationPackage = ip;
				installationPackage.verifyPackage();
				if (!installationPackage.isValid()) {
					invalidPackagesInEntry.add(installationPackage);
					if (initialMap == null)
						notifyInstallationPackageListeners(installationPackage, true);
					else
						initialMap.put(installationPackage, Boolean.TRUE);
					// Verification failures are logged here; rejections from
					// acceptEnteredInstallationPackage already logged their own message.
					fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
						installationPackage.getErrorMessage(),
						installationPackage.getNonLocErrorMessage());
				} else if (!acceptEnteredInstallationPackage(installationPackage, true)) {
					invalidPackagesInEntry.add(installationPackage);
					if (initialMap == null)
						notifyInstallationPackageListeners(installationPackage, true);
					else
						initialMap.put(installationPackage, Boolean.TRUE);
				}
			}
		}
	}

	/**
	 * Check valid and invalid package list. Try to accept already invalid packages from the list
	 */
	private void checkInvalidPackagesInEntry() {
		// Iterates over a copy because the loop removes from invalidPackagesInEntry.
		for (final Iterator iterator = new ArrayList<InstallationPackage>(invalidPackagesInEntry).iterator(); iterator.hasNext();) {
			final InstallationPackage installationPackage = (InstallationPackage) iterator.next();
			// exists stays false on IOException, so an unreadable location is treated as deleted.
			boolean exists = false;
			try {
				exists = installationPackage.getPackageLocation().exists();
			} catch (final IOException ignored) {
			}
			if (!exists) {
				invalidPackagesInEntry.remove(installationPackage);
				notifyInstallationPackageListeners(installationPackage, false);
			} else {
				installationPackage.verifyPackage();
				if (!installationPackage.isValid()) {
					fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
						installationPackage.getErrorMessage(),
						installationPackage.getNonLocErrorMessage());
				} else if (acceptEnteredInstallationPackage(installationPackage, true)) {
					invalidPackagesInEntry.remove(installationPackage);
					notifyInstallationPackageListeners(installationPackage, false);
				}
			}
		}
	}

	/**
	 * Returns true when the package may go into storage: either no stored package has the same
	 * name, compared ignoring case, or the user chose to replace it and the stored one was
	 * deleted. Returns false, with the incoming package marked invalid, when the user cancels or
	 * deleting the stored package fails.
	 */
	private boolean isMoved(final InstallationPackage installationPackage) {
		InstallationPackage ip = null;
		final String name = installationPackage.getPackageLocation().getName();
		for (final Map.Entry<InstallationLocation, InstallationPackage> entry: installationPackages.entrySet()) {
			if (entry.getKey().getName().equalsIgnoreCase(name)) {
				ip = entry.getValue();
				break;
			}
		}
		if (ip != null) {
			final FButton replaceButton = new FButton(ResourceUtils.getResourceString("replaceButton"));
			replaceButton.setMnemonic(ResourceUtils.getMnemonicFromResources("replaceButtonMnemonic"));
			// Index 0 is the first option, the replace button; any other answer, including the
			// default cancel, counts as not replacing.
			final int answer = fspmc.getGUIManagerPrv().showOptionDialog(ResourceUtils.getResourceString(
				"confirmationAboutReplaceExistingPackages", new Object[]{ name }),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[]{ replaceButton, COMMON_CANCEL }, COMMON_CANCEL);
			if (answer == 0) {
				try {
					// The old package is deleted before its products are removed, so an
					// IOException here leaves products and installationPackages untouched.
					ip.delete();
					removeProducts(ip);
					installationPackages.remove(ip.getPackageLocation());
					invalidPackagesInEntry.remove(installationPackage);
					if (initialMap == null)
						notifyInstallationPackageListeners(ip, false);
					else
						initialMap.put(ip, Boolean.FALSE);
					return true;
				} catch (final IOException ex) {
					installationPackage.setInvalidStatus(ResourceUtils.getResourceString("packageIsAlreadyExist"),
						ResourceUtils.getDefaultResourceString("packageIsAlreadyExist"));
					fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
						ResourceUtils.getResourceString("cannotDeletePackage", new Object[]{ ip.getName(), ex }),
						ResourceUtils.getDefaultResourceString("cannotDeletePackage", new Object[]{ ip.getName(), ex }));
					return false;
				}
			} else {
				installationPackage.setInvalidStatus(
					ResourceUtils.getResourceString("couldNotAcceptPackage", new Object[]{ ResourceUtils.getResourceString(
						"packageIsAlreadyExist") }),
					ResourceUtils.getDefaultResourceString("couldNotAcceptPackage", new Object[]{ ResourceUtils.getDefaultResourceString(
						"packageIsAlreadyExist") }));
				return false;
			}
		} else
			return true;
	}

	/**
	 * Both failure kinds mark the package invalid with a message naming it and the exception, log
	 * the same text, and return false.
	 */
	private boolean isApiVersionValid(final InstallationPackage installationPackage) {
		try {
			MibSynchronizer.checkApiVersion(installationPackage.getPackageLocation());
			return true;
		} catch (final IOException ex) {
			final String str = ResourceUtils.getResourceString("verificationOfPackageIsFailed", new Object[]{ installationPackage.getName(), ex });
			final String strNonLoc = ResourceUtils.getDefaultResourceString("verificationOfPackageIsFailed", new Object[]{ installationPackage.getName(), ex });
			installationPackage.setInvalidStatus(str, strNonLoc);
			fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this, str, strNonLoc);
			return false;
		} catch (final MibSyncException mib) {
			final String str = ResourceUtils.getResourceString("cannotAcceptPackage", new Object[]{ installationPackage.getName(), mib });
			final String strNonLoc = ResourceUtils.getDefaultResourceString("cannotAcceptPackage", new Object[]{ installationPackage.getName(), mib });
			installationPackage.setInvalidStatus(str, strNonLoc);
			fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this, str, strNonLoc);
			return false;
		}
	}

	/**
	 * Moves the package to the storage if needed, adds it to products or product versions, sends appropriate notifications to package listeners.
	 *
	 * @param installationPackage the installation package
	 * @return true if move was not needed or executed successfully
	 */
	private boolean acceptEnteredInstallationPackage(final InstallationPackage installationPackage, final boolean onPolling) {
		if (installationPackage.getStatusID() == InstallationPackage.SIGNED_STATUS) {
			// isMoved runs before the API check, so the replace prompt and deletion of the stored
			// package happen first.
			final boolean moved = isMoved(installationPackage);
			try {
				boolean api = isApiVersionValid(installationPackage);
				if (!api)
					return api;
				if (moved) {
					if (onPolling)
						synchronizer.synchronizeFolders(installationPackage.getPackageLocation(), null);
					// The destination is the storage location with the same package name.
					final PackageLocation origLocation = fspmc.getCommManagerPrv().getPackageLocation(22, null, installationPackage.getName());
					final InstallationPackageLocation newLocation = new InstallationPackageLocation(origLocation);
					if (onPolling)
						installationPackage.moveTo(newLocation, null);
					else {
						final String message = ResourceUtils.getResourceString("copyingPackage", new Object[]{ installationPackage.getName() });
						// The size is narrowed to int because it is used as the maximum of the
						// progress range.
						final int packageSize = (int) installationPackage.getSize();
						final Object progressID = fspmc.getGUIManagerPrv().startProgress(message, packageSize, -1);
						if (!fspmc.getSessionManagerPrv().isReadOnlyMode())
							synchronizer.synchronizeFolders(installationPackage.getPackageLocation(), null);
						try {
							installationPackage.copyTo(newLocation, new ProgressLoadingStreamListenerImpl(progressID, message));
						} catch (final IOException ex) {
							// On failure the progress is cancelled and, through the finally block,
							// also finished before the exception reaches the outer handler.
							if (progressID != null)
								fspmc.getGUIManagerPrv().cancelProgress(progressID);
							throw ex;
						} finally {
							if (progressID != null)
								fspmc.getGUIManagerPrv().finishProgress(progressID);
						}
					}
				}
			} catch (final IOException ex) {
				// Only packages from polling are marked invalid; an import failure is just logged
				// and reported through the false return.
				if (onPolling)
					installationPackage.setInvalidStatus(
						ResourceUtils.getResourceString("couldNotAcceptPackage", new Object[]{ ex }),
						ResourceUtils.getDefaultResourceString("couldNotAcceptPackage", new Object[]{ ex }));
				fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
					ResourceUtils.getResourceString(onPolling ? "cannotMovePackage" : "cannotImportPackage", new Object[]{ installationPackage.getName(), ex }),
					ResourceUtils.getDefaultResourceString(onPolling ? "cannotMovePackage" : "cannotImportPackage", new Object[]{ installationPackage.getName(), ex }));
				return false;
			}
			if (moved) {
				acceptPackage(installationPackage);
				return true;
			}
			return false;
		}
		if (installationPackage.getStatusID() == InstallationPackage.UNSIGNED_STATUS) {
			if (onPolling) {
				// Clears the status line before the modal dialog appears.
				fspmc.getGUIManagerPrv().showStatus(null);

				if (userConfirmationMessage(installationPackage.getName())) {

					boolean api = isApiVersionValid(installationPackage);
					if (!api)
						return api;
					final boolean moved = isMoved(installationPackage);
					try {
						if (moved) {
							if (!fspmc.getSessionManagerPrv().isReadOnlyMode())
								synchronizer.synchronizeFolders(installationPackage.getPackageLocation(), null);
							final PackageLocation storagePl = fspmc.getCommManagerPrv().getPackageLocation(22, null, installationPackage.getName());
							final InstallationPackageLocation newIP = new InstallationPackageLocation(storagePl);
							installationPackage.moveTo(newIP, null);
						}
					} catch (final IOException ex) {
						if (onPolling)
							installationPackage.setInvalidStatus(
								ResourceUtils.getResourceString("couldNotAcceptPackage", new Object[]{ ex }),
								ResourceUtils.getDefaultResourceString("couldNotAcceptPackage", new Object[]{ ex }));
						fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
							ResourceUtils.getResourceString("cannotMovePackage", new Object[]{ installationPackage.getName(), ex }),
							ResourceUtils.getDefaultResourceString("cannotMovePackage", new Object[]{ installationPackage.getName(), ex }));
						return false;
					}
					if (moved)
						acceptPackage(installationPackage);
					else
						return false;
				} else
					try {
						// The user chose the default Delete option; the package is removed from
						// the entry folder and the method falls through to return true, so the
						// caller does not list it as invalid.
						installationPackage.delete();
					} catch (final IOException io) {
						fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
							ResourceUtils.getResourceString("cannotDeletePackage", new Object[]{ installationPackage.getName(), io }),
							ResourceUtils.getDefaultResourceString("cannotDeletePackage", new Object[]{ installationPackage.getName(), io }));
						return false;
					}
			} else {
				fspmc.getGUIManagerPrv().showStatus(null);

				if (userImportConfirmationMessage(installationPackage.getName())) {
					boolean api = isApiVersionValid(installationPackage);
					if (!api)
						return api;
					final boolean moved = isMoved(installationPackage);
					// Declared outside the try so both the catch and finally blocks can end the
					// progress started inside.
					Object progressID = null;
					try {
						if (moved) {
							final PackageLocation storagePl = fspmc.getCommManagerPrv().getPackageLocation(22, null, installationPackage.getName());
							final InstallationPackageLocation newIP = new InstallationPackageLocation(storagePl);
							final int packageSize = (int) installationPackage.getSize();
							final String message = ResourceUtils.getResourceString("copyingPackage", new Object[]{ installationPackage.getName() });
							progressID = fspmc.getGUIManagerPrv().startProgress(message, packageSize, -1);
							if (!fspmc.getSessionManagerPrv().isReadOnlyMode())
								synchronizer.synchronizeFolders(installationPackage.getPackageLocation(), null);
							installationPackage.copyTo(newIP, new ProgressLoadingStreamListenerImpl(progressID, message));
						}
					} catch (final IOException io) {
						if (progressID != null)
							fspmc.getGUIManagerPrv().cancelProgress(progressID);
						fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
							ResourceUtils.getResourceString("cannotImportPackage", new Object[]{ installationPackage.getName(), io }),
							ResourceUtils.getDefaultResourceString("cannotImportPackage", new Object[]{ installationPackage.getName(), io }));
						return false;
					} finally {
						if (progressID != null)
							fspmc.getGUIManagerPrv().finishProgress(progressID);
					}
					if (moved) {
						acceptPackage(installationPackage);
						return true;
					} else
						return false;
				}
			}
		}
		// Also reached for statuses other than signed and unsigned; such packages are not accepted
		// here.
		return true;
	}

	/**
	 * Verifies a storage package and either accepts it or records it as invalid. Because && binds
	 * tighter than ||, a removal notification is sent when the package was invalid in the previous
	 * snapshot or is invalid now; an invalid package is then announced again as new, so listeners
	 * replace their old entry, and a formerly invalid package that now verifies is announced as
	 * new through acceptPackage.
	 */
	private void verifyInstallationPackageInStorage(final InstallationLocation location, final Set<InstallationPackage> invalidInStorage) {
		final InstallationPackage installationPackage = new InstallationPackage(fspmc, this, location);
		installationPackage.verifyPackage();
		if (invalidInStorage != null && invalidInStorage.contains(installationPackage) || !installationPackage.isValid())
			if (initialMap == null)
				notifyInstallationPackageListeners(installationPackage, false);
			else
				initialMap.put(installationPackage, Boolean.FALSE);
		if (installationPackage.isValid())
			acceptPackage(installationPackage);
		else {
			fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
				installationPackage.getErrorMessage(), installationPackage.getNonLocErrorMessage());
			invalidPackagesInStorage.add(installationPackage);
			if (initialMap == null)
				notifyInstallationPackageListeners(installationPackage, true);
			else
				initialMap.put(installationPackage, Boolean.TRUE);
		}
	}

	/**
	 * Registers the package under each product code name it lists. An unknown code name creates a
	 * Product stored under its lower-cased name; a known product gets a new version, or the
	 * package is added to the version that already holds it. New products and new versions are
	 * announced in two batches, and both lists, even when empty, are recorded so compareProducts
	 * can skip lists that equal them.
	 */
	private void acceptPackage(final InstallationPackage ip) {
		final List<ProductVersionImpl> newProductVersion = new ArrayList<ProductVersionImpl>();
		final List<ProductVersionImpl> newProduct = new ArrayList<ProductVersionImpl>();
		final List<String> productCodeNames = ip.getProductCodeNames();
		for (final String productCodeName : productCodeNames) {
			Product product = getProduct(productCodeName);
			if (product == null) {
				addInstallationPackage(ip);
				final String name = ip.getHeaderUTF8Entry(productCodeName, "Name");
				final String oid = ip.getHeaderEntry(productCodeName, "OID");
				product = new Product(name, productCodeName, oid, ip);
				product.addProductVersion(ip);
				// The key is lower-cased with Locale.ENGLISH so lookups in getProduct match
				// regardless of case or default locale; "ABC" and "abc" share one entry.
				validProducts.put(productCodeName.toLowerCase(Locale.ENGLISH), product);
				newProduct.add(product.getProductVersion(ip));
			} else {
				final ProductVersionImpl productVersion = product.getProductVersion(ip);
				if (productVersion == null) {
					product.addProductVersion(ip);
					newProductVersion.add(product.getProductVersion(ip));
					addInstallationPackage(ip);
				} else if (!productVersion.hasInstallationPackage(ip)) {
					product.addProductVersion(ip);
					newProductVersion.add(product.getProductVersion(ip));
					addInstallationPackage(ip);
				} else {
					productVersion.addInstallationPackage(ip);
					addInstallationPackage(ip);
				}
			}
		}
		if (newProduct.size() > 0)
			addProduct(newProduct);
		refreshAddProductSet.add(newProduct);
		if (newProductVersion.size() > 0)
			addProductVersion(newProductVersion);
		refreshAddProductVersionSet.add(newProductVersion);
	}

	/**
	 * Announces a package only the first time its location is added, so calling it once per
	 * product code name of a multi-product package notifies listeners once.
	 */
	private void addInstallationPackage(final InstallationPackage ip) {
		if (installationPackages.get(ip.getPackageLocation()) == null) {
			installationPackages.put(ip.getPackageLocation(), ip);
			if (initialMap == null)
				notifyInstallationPackageListeners(ip, true);
			else
				initialMap.put(ip, Boolean.TRUE);
		}
	}

	/**
	 * Request to update names of all products that are currently valid.
	 */
	public void updateProductNames() {
		for (Product product : validProducts.values()) {
			product.updateNames();
		}
	}

	/**
	 * Returns true only for index 0, the import button; the default cancel or any other answer
	 * returns false.
	 */
	boolean userImportConfirmationMessage(final java.lang.String name) {
		final int answer = fspmc.getGUIManagerPrv().showOptionDialog(ResourceUtils.getResourceString("confirmationAboutImportUnsignedPackages", new Object[]{ name }),
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
			new Object[]{ ResourceUtils.getResourceString("importButton"), COMMON_CANCEL }, COMMON_CANCEL);

		return (answer == 0);
	}

	/**
	 * Returns true only for index 0, the accept button; the default is Delete, and a false result
	 * makes the polling path delete the package.
	 */
	boolean userConfirmationMessage(final java.lang.String name) {
		final FButton accept = new FButton(ResourceUtils.getResourceString("acceptButton"));
		accept.setMnemonic(ResourceUtils.getMnemonicFromResources("acceptButtonMnemonic"));
		final int answer = fspmc.getGUIManagerPrv().showOptionDialog(ResourceUtils.getResourceString("confirmationAboutUnsignedPackages", new Object[]{ name }),
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
			new Object[]{ accept, COMMON_DELETE }, COMMON_DELETE);

		return answer == 0;
	}

	void addProduct(final List product) {
		notifyProductListeners(product, NEW_PRODUCT_AVAILABLE);
	}

	void addProductVersion(final List product) {
		notifyProductListeners(product, NEW_PRODUCT_VERSION_AVAILABLE);
	}

	/**
	 * Removes the invalid package from the corresponding list.
	 * @param invPackage the invalid package
	 */
	void removeInvalidPackage(final InstallationPackage invPackage) {
		if (invPackage != null) {
			if (!fspmc.getSessionManagerPrv().isReadOnlyMode())
				invalidPackagesInEntry.remove(invPackage);
			notifyInstallationPackageListeners(invPackage, false);
		}
	}

    /**
     * Returns the Product for the given CodeName.
     * @param codeName CodeName to search.
     * @return the Product for the given CodeName.
     */
	Product getProduct(final String codeName) {
		// codeName must be non-null; lower-casing with Locale.ENGLISH matches the key form used by
		// acceptPackage.
		return validProducts.get(codeName.toLowerCase(Locale.ENGLISH));
	}

    /**
     * Returns products that are currently valid.
     * @return products that are currently valid.
     */
	Collection<Product> getProducts() {
		// Returns the map's live values view, not a copy, so later changes to validProducts show
		// through it.
		return validProducts.values();
	}

    /**
     * Returns invalid packages.
     * @return invalid packages.
     */
	Collection getInvalidPackages() {
		// Collects invalid storage, invalid entry and deflowered packages into a new set, so a
		// package equal to one in another source appears once.
		final Collection<InstallationPackage> set = new HashSet<InstallationPackage>();
		for (final InstallationPackage aPackage : invalidPackagesInStorage)
			set.add(aPackage);
		for (final InstallationPackage aPackage : invalidPackagesInEntry)
			set.add(aPackage);
		for (final InstallationPackage aPackage : defloweredPackages.values())
			set.add(aPackage);
		return set;
	}

    /**
     * Returns valid packages.
     * @return valid packages.
     */
	Map<InstallationLocation, InstallationPackage> getInstallationPackages() {
		// Returns the internal map itself; callers see and can change the live state.
		return installationPackages;
	}

	/**
	 * Snapshots products, storage packages and invalid storage packages, clears and rescans
	 * storage, then diffs the snapshot against the result to send removal and addition events. In
	 * read-write mode it then retries invalid entry packages and rescans the entry folder,
	 * skipping those just retried. The status line is always cleared at the end, even on an
	 * exception.
	 */
	public void refresh() {
		try {
			fspmc.getGUIManagerPrv().showStatus(ResourceUtils.getResourceString("infiniteIncomingProgressTitle"));
			synchronized (entryLock) {
				final Map<String, Product> validProductsClone = new HashMap<String, Product>(validProducts);
				final Map<InstallationLocation, InstallationPackage> installationPackagesClone = new HashMap<InstallationLocation, InstallationPackage>(
					installationPackages);
				final Set<InstallationPackage> invalidPackagesInStorageClone = new HashSet<InstallationPackage>(invalidPackagesInStorage);
				allProductsClear();
				refreshAddProductSet.clear();
				refreshAddProductVersionSet.clear();
				try {
					checkPackagesInStorage(fspmc.getCommManagerPrv().enumeratePackages(22, null), true, invalidPackagesInStorageClone);
				} catch (IOException ee) {
					// On a failed enumeration the recorded lists are dropped, so compareProducts
					// announces every addition it finds.
					refreshAddProductSet.clear();
					refreshAddProductVersionSet.clear();
					fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
						ResourceUtils.getResourceString("cannotEmumeratePackages", new Object[]{ ee }),
						ResourceUtils.getDefaultResourceString("cannotEmumeratePackages", new Object[]{ ee }));
				}
				// Must run after the rescan and before the sets are cleared, because it reads both
				// the rebuilt state and the recorded lists.
				compareProducts(validProductsClone, installationPackagesClone);
				refreshAddProductSet.clear();
				refreshAddProductVersionSet.clear();
			}
			if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
				synchronized (entryLock) {
					checkInvalidPackagesInEntry();
				}
				// Runs outside the lock here because checkPackagesInEntry takes entryLock itself.
				try {
					checkPackagesInEntry(fspmc.getCommManagerPrv().enumeratePackages(21, null), true);
				} catch (IOException ee) {
					fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
						ResourceUtils.getResourceString("cannotEmumeratePackages", new Object[]{ ee }),
						ResourceUtils.getDefaultResourceString("cannotEmumeratePackages", new Object[]{ ee }));
				}
			}
		} finally {
			fspmc.getGUIManagerPrv().showStatus(null);
		}
	}

	/**
	 * Imports a package chosen by the user; a valid one goes through the import (copy) path of
	 * acceptEnteredInstallationPackage. For an invalid one an error dialog names the path without
	 * a trailing ".jar", for example "/tmp/pkg.jar" becomes "/tmp/pkg".
	 */
	public boolean importPackage(final InstallationFileLocation location) {
		final InstallationPackage installationPackage = new InstallationPackage(fspmc, this, location);
		installationPackage.verifyPackage();
		if (installationPackage.isValid())
			return acceptEnteredInstallationPackage(installationPackage, false);
		String path = location.getFile().getAbsolutePath();
		if (path.endsWith(".jar"))
			path = path.substring(0, path.lastIndexOf(".jar"));
		fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotImportPackage", new Object[]{ path, installationPackage.getErrorMessage() }));
		return false;
	}

	/**
	 * First, every old package whose location is gone after the rescan is removed from products.
	 * Then products present only in the old map are reported deleted with all their versions, and
	 * old versions whose number is missing from the new product are reported as deleted versions.
	 * The same comparison in reverse reports additions. Example: old versions 1.0 and 2.0, new 2.0
	 * and 3.0, gives 1.0 deleted and 3.0 new, unless acceptPackage already announced an equal
	 * list.
	 */
	private void compareProducts(final Map<String, Product> oldValidProducts, final Map<InstallationLocation, InstallationPackage> oldInstallationPackages) {
		for (final Map.Entry<InstallationLocation, InstallationPackage> entry : oldInstallationPackages.entrySet()) {
			// remove packages which are not in list anymore
			if (!installationPackages.containsKey(entry.getKey()))
				removeFullProducts(entry.getValue(), oldValidProducts);
		}
		List<ProductVersionImpl> product = new ArrayList<ProductVersionImpl>();
		List<ProductVersionImpl> productVersion = new ArrayList<ProductVersionImpl>();
		for (final Map.Entry<String, Product> oldValidProductsEntry : oldValidProducts.entrySet()) {
			final String codeName = oldValidProductsEntry.getKey();
			final Product oldProduct = oldValidProductsEntry.getValue();
			final Product newProduct;
			if ((newProduct = validProducts.get(codeName)) == null) {
				product.addAll(oldProduct.getProductVersions().values());
				continue;
			}
			for (final ProductVersionImpl pv : oldProduct.getProductVersions().values()) {
				if (newProduct.getProductVersion(pv.getVersionNumber()) == null)
					productVersion.add(pv);
			}
		}
		if (!productVersion.isEmpty())
			notifyProductListeners(productVersion, PRODUCT_VERSION_HAS_BEEN_DELETED);
		if (!product.isEmpty())
			notifyProductListeners(product, PRODUCT_HAS_BEEN_DELETED);
		product = new ArrayList<ProductVersionImpl>();
		productVersion = new ArrayList<ProductVersionImpl>();
		for (final Map.Entry<String, Product> validProductsEntry : validProducts.entrySet()) {
			final String codeName = validProductsEntry.getKey();
			final Product newProduct = validProductsEntry.getValue();
			final Product oldProduct = oldValidProducts.get(codeName);
			if (oldProduct == null) {
				product.addAll(newProduct.getProductVersions().values());
				continue;
			}
			for (final ProductVersionImpl pv : newProduct.getProductVersions().values()) {
				if (oldProduct.getProductVersion(pv.getVersionNumber()) == null)
					productVersion.add(pv);
			}
		}
		// Set membership uses List.equals, so a list is skipped only when it holds the same
		// versions in the same order as one announced during the rescan.
		if (!productVersion.isEmpty() && !refreshAddProductVersionSet.contains(productVersion))
			notifyProductListeners(productVersion, NEW_PRODUCT_VERSION_AVAILABLE);
		if (!product.isEmpty() && !refreshAddProductSet.contains(product))
			notifyProductListeners(product, NEW_PRODUCT_AVAILABLE);
	}

	/**
	 * Removes every version holding the package from both the current product and its counterpart
	 * in the old snapshot. A product left with no versions is dropped from validProducts and
	 * announced deleted; otherwise the removed versions are announced.
	 */
	private void removeFullProducts(final InstallationPackage ip, final Map<String, Product> validProductsClone) {
		// Iterates over a copy of the entries because validProducts.remove may run inside the
		// loop.
		List<Map.Entry<String, Product>> productEntries = new ArrayList<Map.Entry<String, Product>>(validProducts.entrySet());
		// search for product version and product version for removing from the PF
		for (final Map.Entry<String, Product> productEntry : productEntries) {
			final String codeName = productEntry.getKey();
			final String codeNameInLowerCase = codeName.toLowerCase(Locale.ENGLISH);
			final Product delete = validProductsClone.get(codeNameInLowerCase);
			Product product = productEntry.getValue();
			final List<ProductVersionImpl> productVersionList = new ArrayList<ProductVersionImpl>();
			// Copies are iterated because removeProductVersion changes the versions map being
			// walked.
			for (final ProductVersionImpl productVersion : new ArrayList<ProductVersionImpl>(product.getProductVersions().values())) {
				if (productVersion.hasInstallationPackage(ip)) {
					productVersionList.add(productVersion);
					product.removeProductVersion(ip);
				}
			}
			if (delete != null) {
				for (final ProductVersionImpl productVersion : new ArrayList<ProductVersionImpl>(delete.getProductVersions().values())) {
					if (productVersion.hasInstallationPackage(ip)) {
						productVersionList.add(productVersion);
						delete.removeProductVersion(ip);
					}
				}
			}
			if (product.getProductVersionsCount() == 0) {
				if (validProducts.containsKey(codeNameInLowerCase)) {
					product = validProducts.get(codeNameInLowerCase);
					validProducts.remove(codeNameInLowerCase);
					final List<ProductVersionImpl> list = new ArrayList<ProductVersionImpl>();
					if (product.getProductVersion(ip) != null)
						list.add(product.getProductVersion(ip));
					notifyProductListeners(list, PRODUCT_HAS_BEEN_DELETED);
				}
			} else {
				if (!productVersionList.isEmpty())
					notifyProductListeners(productVersionList, PRODUCT_VERSION_HAS_BEEN_DELETED);
			}
		}
	}

	/**
	 * Returns the argument when an invalid set already contains an equal package, the stored
	 * deflowered instance for its location, or null when the package is unknown to all three.
	 */
	private InstallationPackage getInvalidPackage(final InstallationPackage ip) {
		if (invalidPackagesInStorage.contains(ip) || invalidPackagesInEntry.contains(ip))
			return ip;
		if (defloweredPackages.get(ip.getPackageLocation()) != null)
			return defloweredPackages.get(ip.getPackageLocation());
		return null;
	}

	/**
	 * Deletes the file first and updates only the collection that knows the package: invalid
	 * storage, invalid entry, deflowered, or else the valid packages and their products. If delete
	 * throws, no state changes and nothing is announced.
	 */
	public void deleteInstallationPackage(final InstallationPackage ip) throws IOException {
		if (invalidPackagesInStorage.contains(ip)) {
			ip.delete();
			invalidPackagesInStorage.remove(ip);
			notifyInstallationPackageListeners(ip, false);
		} else if (invalidPackagesInEntry.contains(ip)) {
			ip.delete();
			invalidPackagesInEntry.remove(ip);
			notifyInstallationPackageListeners(ip, false);
		} else if (defloweredPackages.get(ip.getPackageLocation()) != null) {
			ip.delete();
			defloweredPackages.remove(ip.getPackageLocation());
			notifyInstallationPackageListeners(ip, false);
		} else {
			ip.delete();
			removeProducts(ip);
			installationPackages.remove(ip.getPackageLocation());
			notifyInstallationPackageListeners(ip, false);
		}
	}

	/**
	 * Removes the package from every product version that holds it; a version left with no
	 * packages is removed through the iterator, which avoids changing the map during iteration.
	 * After the scan, products left without versions are removed and announced deleted, others get
	 * a version-deleted event, one batch per product.
	 */
	private void removeProducts(final InstallationPackage ip) {
		final Map<String, List<ProductVersionImpl>> hash = new HashMap<String, List<ProductVersionImpl>>();
		// search for product version and product version for removing from the PF
		for (final Map.Entry<String, Product> productEntry : validProducts.entrySet()) {
			final String codeName = productEntry.getKey();
			final Product product = productEntry.getValue();
			for (final Iterator i = product.getProductVersions().entrySet().iterator(); i.hasNext();) {
				final Map.Entry entry = (Map.Entry) i.next();
				final ProductVersionImpl productVersion = (ProductVersionImpl) entry.getValue();
				if (productVersion.hasInstallationPackage(ip)) {
					if (productVersion.removeInstallationPackage(ip)) {
						// remove the product version that has no packages left
						i.remove();
						List<ProductVersionImpl> list = hash.get(codeName);
						if (list == null)
							list = new ArrayList<ProductVersionImpl>();
						list.add(productVersion);
						hash.put(codeName, list);
					}
				}
			}
		}
		// Products are removed only in this second loop, because removing during the first loop
		// would change validProducts while its entry set is being iterated.
		for (final Map.Entry<String, List<ProductVersionImpl>> entry : hash.entrySet()) {
			final String codeName = entry.getKey();
			final Product product = validProducts.get(codeName);
			final List<ProductVersionImpl> list = entry.getValue();
			if (product.getProductVersionsCount() == 0) {
				validProducts.remove(codeName);
				notifyProductListeners(list, PRODUCT_HAS_BEEN_DELETED);
			} else {
				notifyProductListeners(list, PRODUCT_VERSION_HAS_BEEN_DELETED);
			}
		}
	}

	/**
	 * The event is sent only when no version with that number remains, so nothing is announced
	 * while another package still supplies the same version.
	 */
	void removeProductVersion(final Product product, final ProductVersionImpl productVersion, final InstallationPackage ip) {
		product.removeProductVersion(ip);
		// if the product version that corresponds to the current installation package was still found, it means that other packages with the same version exist
		if (product.getProductVersion(productVersion.getVersionNumber()) == null) {
			final List<ProductVersionImpl> list = new ArrayList<ProductVersionImpl>();
			list.add(productVersion);
			notifyProductListeners(list, PRODUCT_VERSION_HAS_BEEN_DELETED);
		}
	}

	/**
	 * Checks that the package file still exists and the target file is writable, runs the export
	 * wizard, optionally saves current policy data and builds an anonymous policy file for the
	 * chosen domain, then repacks the selected versions into exportFile. Returns false on any
	 * early stop; a PolicyExportException disposes the wizard and is rethrown.
	 */
	public boolean exportPackage(final InstallationPackage ip, final File exportFile, final boolean rebootPerformedExternally) throws PolicyExportException {
		AssertUtils.checkParamIsNotNull(ip);
		AssertUtils.checkParamIsNotNull(exportFile);
		try {
			if (!ip.getPackageLocation().exists()) {
				fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
					ResourceUtils.getResourceString("fileWasDeleted", new Object[]{ ip.getName() }),
					ResourceUtils.getDefaultResourceString("fileWasDeleted", new Object[]{ ip.getName() }));
				return false;
			}
		} catch (final IOException io) {
			fspmc.getMessageManagerPrv().addMessage(logFile, originalInstallationPackets, nonLocalizedOriginalInstallationPackets, this,
				ResourceUtils.getResourceString("cannotExportPackage", new Object[]{ ip.getName(), io }),
				ResourceUtils.getDefaultResourceString("cannotExportPackage", new Object[]{ ip.getName(), io }));
			return false;
		}
		try {
			IOUtils.checkFileIsWritable(exportFile);
		} catch (final IOException ioEx) {
			fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotExportPackage", new Object[]{ ip.getName(), ioEx }));
			return false;
		}
		final ExportWizard wizard = new ExportWizard(fspmc);
		wizard.init(ip);
		wizard.start();
		if (!wizard.isFinished())
			return false;
		int instType;
		if (wizard.isReinstallOperation()) {
			// Reinstall operation
			instType = 2;
		} else {
			// continue operation
			instType = 0;
		}
		// Stays null when the wizard has no domain, and the repacker then gets no policy file.
		ByteArray bpf = null;
		if (wizard.getDomain() != null) {
			fspmc.getFspmcGUIManager().updateEditor();
			if (!fspmc.getFspmcGUIManager().saveCurrentPolicyData())
				return false;
			try { // create a copy of BPF for products
				bpf = fspmc.getPolicyManagerPrv().createAnonymousPolicyFile(wizard.getDomain());
			} catch (PolicyExportException ex) {
				wizard.dispose();
				throw ex;
			}
			if (bpf == null)
				return false;
		}
		List<ProductVersionImpl> selectedProductVersions = wizard.getSelectedProductVersions();
		final ProductRepacker pr = new ProductRepacker(fspmc, instType, ip, selectedProductVersions, exportFile, true, bpf, ip.getAnonymousPolicyFileEntry(
			selectedProductVersions), ip.getAnonymousPolicyFileEntryRIW(selectedProductVersions), rebootPerformedExternally, new RepackingProgressMonitorImpl(fspmc.getGUIManagerPrv()));
		// The first result element decides the outcome: a Throwable means failure, any other
		// non-null value success, and null a cancel; failure and cancel both delete the partly
		// written export file.
		final List res = pr.getResult();
		final Object obj = res.get(0);
		final String message;
		int messageStatus;
		final boolean result;
		if (obj != null) {
			if (obj instanceof Throwable) {
				message = ResourceUtils.getResourceString("hasBeenFailed", new Object[]{ obj });
				exportFile.delete();
				// Status 4 selects an error dialog below; 1 shows a plain message, used for both
				// success and cancel.
				messageStatus = 4;
				result = false;
			} else {
				message = ResourceUtils.getResourceString("hasBeenSuccessfullyComplete");
				messageStatus = 1;
				result = true;
			}
		} else {
			message = ResourceUtils.getResourceString("hasBeenCanceled");
			exportFile.delete();
			messageStatus = 1;
			result = false;
		}
		final String status = ResourceUtils.getResourceString("exportOfInstallationPackage", new Object[]{ message });
		if (messageStatus == 4) {
			fspmc.getGUIManagerPrv().showErrorMessage(status);
		} else {
			fspmc.getGUIManagerPrv().showMessage(status);
		}
		return result;
	}

	/**
	 * For each deleted location, finds the invalid entry package at the same location and removes
	 * and announces it; the loop breaks right after the removal, so the iterator over the changed
	 * set is not advanced again.
	 */
	void checkOnExistingInvalidProduct(final Enumeration enumeration) {
		while (enumeration.hasMoreElements()) {
			final InstallationLocation installationLocation = new InstallationPackageLocation((PackageLocation) enumeration.nextElement());
			for (final InstallationPackage ip: invalidPackagesInEntry) {
				final InstallationLocation il = ip.getPackageLocation();
				if (installationLocation.equals(il)) {
					removeInvalidPackage(ip);
					break;
				}
			}
		}
	}

	/**
	 * Moves a valid package into defloweredPackages: its products are removed, it leaves
	 * installationPackages and is announced as removed, then a new unverified package for the same
	 * location is announced as new so listeners show it again.
	 */
	void packageWasDeflowered(final InstallationPackage ip) {
		removeProducts(ip);
		defloweredPackages.put(ip.getPackageLocation(), ip);
		installationPackages.remove(ip.getPackageLocation());
		notifyInstallationPackageListeners(ip, false);
		final InstallationPackage newIp = new InstallationPackage(fspmc, this, ip.getPackageLocation());
		notifyInstallationPackageListeners(newIp, true);
	}

	public void addProductListener(final ProductListener l) {
		productListeners.add(l);
	}

	public void removeProductListener(final ProductListener l) {
		productListeners.remove(l);
	}

	/**
	 * One event is shared by all listeners. A RuntimeException from a listener is logged and the
	 * rest are still notified; the copy-on-write list lets listeners register or unregister during
	 * the loop without a ConcurrentModificationException.
	 */
	private void notifyProductListeners(final List product, final int code) {
		final ProductEvent event = new ProductEvent(this, product);
		for (final ProductListener listener: productListeners) {
			try {
				switch (code) {
					case NEW_PRODUCT_AVAILABLE: {
						listener.newProductAvailable(event);
						break;
					}
					case NEW_PRODUCT_VERSION_AVAILABLE: {
						listener.newProductVersionAvailable(event);
						break;
					}
					case PRODUCT_HAS_BEEN_DELETED: {
						listener.productHasBeenDeleted(event);
						break;
					}
					case PRODUCT_VERSION_HAS_BEEN_DELETED: {
						listener.productVersionHasBeenDeleted(event);
						break;
					}
				}
			} catch (RuntimeException ex) {
				ErrorLog.log(ex);
			}
		}
	}

	void addInstallationPackageListener(final InstallationPackageListener l) {
		packageListeners.add(l);
	}

	void removeInstallationPackageListener(final InstallationPackageListener l) {
		packageListeners.remove(l);
	}

	/**
	 * true calls newInstallationPackageAvailable, false calls installationPackageHasBeenDeleted; a
	 * listener's RuntimeException is logged and does not stop the loop.
	 */
	private void notifyInstallationPackageListeners(final InstallationPackage ip, final boolean newPackageAvailable) {
		final InstallationPackageEvent event = new InstallationPackageEvent(this, ip);
		for (final InstallationPackageListener listener: packageListeners) {
			try {
				if (newPackageAvailable)
					listener.newInstallationPackageAvailable(event);
				else
					listener.installationPackageHasBeenDeleted(event);
			} catch (RuntimeException ex) {
				ErrorLog.log(ex);
			}
		}
	}

	/**
	 * Polling callback: read-only sessions poll storage and re-verify it; otherwise the entry
	 * folder is checked.
	 */
	@Override
	public void newPackagesAvailable(final PackagesEvent event) {
		if (fspmc.getSessionManagerPrv().isReadOnlyMode())
			checkPackagesInStorage(event.getPackageLocations(), false, null);
		else
			checkPackagesInEntry(event.getPackageLocations());
	}

	/**
	 * Modified packages go through the same checks as new ones.
	 */
	@Override
	public void packagesModified(final PackagesEvent event) {
		if (fspmc.getSessionManagerPrv().isReadOnlyMode())
			checkPackagesInStorage(event.getPackageLocations(), false, null);
		else
			checkPackagesInEntry(event.getPackageLocations());
	}

	/**
	 * Only invalid entry packages are cleaned up here; in read-only mode deletions are ignored.
	 */
	@Override
	public void packagesDeleted(final PackagesEvent event) {
		// in RW mode only.
		if (!fspmc.getSessionManagerPrv().isReadOnlyMode())
			checkOnExistingInvalidProduct(event.getPackageLocations());
	}

	/**
	 * Forwards copy progress from InstallationPackage.copyTo to the GUI progress bar identified by
	 * progressId.
	 */
	private final class ProgressLoadingStreamListenerImpl implements ProgressLoadingStreamListener {
		private final Object progressId;
		private final String message;

		ProgressLoadingStreamListenerImpl(final Object progressId, final String message) {
			this.progressId = progressId;
			this.message = message;
		}

		/**
		 * Passes the reported length through as the progress value; nothing happens when
		 * startProgress gave a null id.
		 */
		public void uploaded(final int length) {
			if (progressId != null)
				fspmc.getGUIManagerPrv().setProgress(progressId, message, length);
		}
	}
}
