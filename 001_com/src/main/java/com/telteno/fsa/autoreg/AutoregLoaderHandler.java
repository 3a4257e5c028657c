/*
 * Receives progress callbacks while autoregistrations load: start, the package total, one call per
 * package, load errors, deletions of duplicate-host packages or failures to delete them, and a
 * final end call.
 */
package com.telteno.fsa.autoreg;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.PackageLocation;

public interface AutoregLoaderHandler
{
	public void startLoading();
	public void setPackagesCount(int packagesCount);
	public void addAutoreg();
	public void error(Exception ex);
	public void cannotDeleteAutoreg(PackageLocation location, Host host, Exception ex);
	public void autoregWasDeleted(String autoregAlreadyAddedMessage, String autoregAlreadyAddedMessageNonLoc);
	public void endLoading();
}
