package com.telteno.fsa.product;

import java.util.EventListener;

/**
 * <code>InstallationPackageListener</code> is a listener to changes in installation packages.
 * This may, depending on implementation, listen to one or more installation packages at a
 * time. Methods of this interface should be invoked when any changes occur in installation package,
 * for example when some new products become available to install or some products get installed
 * from an installation package.
 * @see InstallationPackageEvent
 */
public interface InstallationPackageListener extends EventListener {



	/**
	 * Invoked when an installation package has received new products to install.
	 * @param ipe The event that describes the changes (produced by the informing installation package)
	 */
	public void newInstallationPackageAvailable(InstallationPackageEvent ipe);



	/**
	 * Invoked after removing an installation package.
	 * @param ipe The event describing the removed installation package
	 */
	public void installationPackageHasBeenDeleted(InstallationPackageEvent ipe);



}
