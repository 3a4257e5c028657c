package com.telteno.fsa.product;

import java.util.EventObject;

/**
 * <code>InstallationPackageEvent</code> is invoked as a result of a change
 * in some installation package. Among other things, actions using installation package
 * should recieve these messages to update the changes in available (inactive) or active (installed)
 * products.
 *
 */
public final class InstallationPackageEvent extends EventObject {



	private final InstallationPackage ip;



	/**
	 * Constructs an <code>InstallationPackageEvent</code> object with the specified
	 * source and informs about change in given installation package.
	 * @param source The source that fired the event
	 * @param ip The registered installation package that fired this event and to which
	 * listener has been added to
	 */
	InstallationPackageEvent(Object source, InstallationPackage ip) {
		// EventObject throws IllegalArgumentException when source is null. ip is not checked.
		super(source);
		this.ip = ip;
	}



	/**
	 * Returns the installation package object which fired this event.
	 * @return The installation package that is related to this event
	 */
	public InstallationPackage getInstallationPackage() {
		return ip;
	}
	


	/**
	 * Returns a string containing the source object and the installation package.
	 * @return String for identifying the source object and installation package information
	 */
	public String toString() {
		// source is the protected field inherited from EventObject, the same value getSource()
		// returns.
		return "[ source = " + source + "; ip = " + ip;
	}


}
