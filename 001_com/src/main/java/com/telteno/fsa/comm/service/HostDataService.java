/*
 * Declares host-data operations on domain lists. Two return a MultiplePackageInputStream, given a
 * domain list, an int option and an HTTPS preference; the third deletes data for a raw host list.
 * All can throw IOException.
 */
package com.telteno.fsa.comm.service;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.comm.MultiplePackageInputStream;

import java.io.IOException;
import java.util.List;

public interface HostDataService {

	public MultiplePackageInputStream getHostData (
			final List<? extends Domain> data, 
			final int opt, 
			final boolean preferHttps)
	throws 
			IOException;
	
	public MultiplePackageInputStream enumerateHostData (
			final List<? extends Domain> data, 
			final int opt, 
			final boolean preferHttps)
	throws 
			IOException;
	
	public void deleteHostData (final List host, final int opt)
	throws IOException, IllegalArgumentException;
}
