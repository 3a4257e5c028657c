/*
 * Holds the FSA manager interfaces taken from a FsaPrivateApi and exposes them to the loaders.
 * Alias and location are read once from the session manager's server location at construction. The
 * FSMS directory and file helpers are not supported here and throw UnsupportedOperationException.
 */
package com.telteno.fspmwr.comm.http;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.comm.CommManagerPrv;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fspmwr.comm.Commdir;

import java.io.File;
import java.util.List;

public class HttpCommdir extends Commdir {

	protected String commdirLocation;
	
	private MIBManagerPrv mibManager;
	private CommManagerPrv commManager;
	private DomainManagerPrv domainManager;
	private SessionManagerPrv sessionManager;

	public HttpCommdir(FsaPrivateApi fsa) {
		mibManager = fsa.getMibManagerPrv();
		commManager = fsa.getCommManagerPrv();
		domainManager = fsa.getDomainManagerPrv();
		sessionManager = fsa.getSessionManagerPrv();

		// commdirAlias is inherited from Commdir.
		this.commdirAlias = sessionManager.getServerLocation().getName();
		this.commdirLocation = sessionManager.getServerLocation().getServerLocationName();
	}

	public String getCommdirLocation() {
		return commdirLocation;
	}

	public MIBManagerPrv getMIBManager() {
		return mibManager;
	}

	public CommManagerPrv getCommManager() {
		return commManager;
	}

	public DomainManagerPrv getDomainManager() {
		return domainManager;
	}

	public SessionManagerPrv getSessionManager() {
		return sessionManager;
	}

	public static String getFSMSMIBDir(String path) {
		throw new UnsupportedOperationException();
	}

	public List<File> listFSMSMIBFiles(String path) {
		throw new UnsupportedOperationException();
	}

	public static String getFSMSStatusDir(String path) {
		throw new UnsupportedOperationException();
	}

	public static String getFSMSDomainDir(String path) {
		throw new UnsupportedOperationException();
	}

   public static String getFSMSMasteridxFile(String path) {
		throw new UnsupportedOperationException();
   }

	/**
	 * Gives alias and location joined by a semicolon.
	 */
	public String toString() {
		return new StringBuilder(64).append(commdirAlias).append(';').append(commdirLocation).toString();
	}
}
