/*
 * Extends HostDataService with an array-based getHostData overload that takes no HTTPS preference,
 * and with ackHostData, which takes a raw host list, an int option and an HTTPS preference.
 */
package com.telteno.fsa.comm.service;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.comm.MultiplePackageInputStream;

import java.io.IOException;
import java.util.List;

public interface HostDataServicePrv extends HostDataService {

	public MultiplePackageInputStream getHostData (
			final Domain[] data, 
			final int opt)
	throws 
			IOException;
	
	public void ackHostData (
			final List host, 
			final int opt,
			final boolean preferHttps) 
	throws 
			IOException, IllegalArgumentException;

}
