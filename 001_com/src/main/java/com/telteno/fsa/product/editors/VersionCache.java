/*
 * Tracks, for each product OID, which versions are installed on which hosts and which versions
 * have pending operations, and keeps a display string for each. Installed data goes from the outer
 * table into an inner cache. That cache holds versions in descending order, a parallel list of
 * host vectors, and a host-to-version map, and it rebuilds its string after every change. Pending
 * data goes into a second table of labelled version strings. A pending removal can take effect at
 * once or be deferred until the next add for that product. Call init with the total sub-host count
 * first, because inner caches read it for the not-installed suffix and the all-hosts checks.
 */
package com.telteno.fsa.product.editors;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.util.SimpleVector;

import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.VersionNumber;

import java.util.Enumeration;
import java.util.Hashtable;

final class VersionCache {
	/**
	 * Used as the whole string for a product with no entry, and appended as an extra item when
	 * some hosts lack a version.
	 */
	static final String NOT_INSTALLED = ResourceUtils.getResourceString("notInstalledLabel");
	static final String SEPARATOR     = ResourceUtils.getResourceString("versionsSeparator");

	/**
	 * Product OID to InstalledVersionCacheForProduct; an entry is only created when a non-blank
	 * version arrives, and removeHost leaves emptied entries in place.
	 */
	private Hashtable installedVersionsCache    =  new Hashtable();
	/**
	 * Product OID to VersionsBeingInstalledCacheForProduct; entries are only dropped by clearing
	 * the whole table.
	 */
	private Hashtable versionsBeingInstalledCache = new Hashtable();

	private int totalSubDomainsCount = 0;
	/**
	 * Becomes true when any non-inherited pending operation is added and stays true until
	 * clearVersions(false).
	 */
	private boolean hasOperationForStoping = false;

	/**
	 * Expected number of sub-hosts; every inner cache compares its host count against this value.
	 */
	void init(int totalSubDomainsCount) {
		this.totalSubDomainsCount = totalSubDomainsCount;
	}

	/**
	 * Empties both tables and resets the pending flag, but keeps totalSubDomainsCount.
	 */
	void clear() {
		clearVersions(false);
		clearVersions(true);
	}

	int getTotalSubHostssCount() {
		return totalSubDomainsCount;
	}

	/**
	 * true clears installed data; false clears pending data and the stop flag.
	 */
	void clearVersions(boolean installedVersions) {
		if (installedVersions) {
			installedVersionsCache.clear();
		} else {
			versionsBeingInstalledCache.clear();
			hasOperationForStoping = false;
		}
	}

	/**
	 * Checks the size as well as the lookup, because a product whose hosts were all removed still
	 * maps to an inner cache with no versions.
	 */
	boolean isProductInstalled(String productOID) {
		Object versionsVectorObject = installedVersionsCache.get(productOID);
		if(versionsVectorObject != null) {
			return (((InstalledVersionCacheForProduct)versionsVectorObject).getVersionsVector().size() > 0)  ;
		}
		return false;
	}

	/**
	 * Returns the inner cache's own versions vector, or null when the product has no entry.
	 */
	SimpleVector getInstalledVersionsVector(String productOID) {
		Object versionsVectorObject = installedVersionsCache.get(productOID);
		if(versionsVectorObject != null) {
			return ((InstalledVersionCacheForProduct) versionsVectorObject).getVersionsVector();
		}

		return null;
	}

	/**
	 * Unknown products read as NOT_INSTALLED, while the pending lookup below falls back to an
	 * empty string.
	 */
	String getInstalledVersionsAsString(String productOID) {
		Object versionsVectorObject = installedVersionsCache.get(productOID);
		if(versionsVectorObject != null) {
			return ((InstalledVersionCacheForProduct)versionsVectorObject).getVersionsAsString();
		}
		return NOT_INSTALLED;
	}

	String getBeingInstalledVersionsAsString(String productOID) {
		String result = "";
		VersionsBeingInstalledCacheForProduct versionsVectorObject =
			(VersionsBeingInstalledCacheForProduct)versionsBeingInstalledCache.get(productOID);
		if(versionsVectorObject != null) {
			result = versionsVectorObject.getVersionsAsString();
		}
		return result;
	}

	boolean hasOperationForStopping() {
		return hasOperationForStoping;
	}

	/**
	 * Only "Reinstall" and "Uninstall" wrap the version in a localized label; any other type
	 * stores the bare version. operationType must be non-null. The stored text is the labelled
	 * form, so a later removal has to pass that same form to match.
	 */
	void addBeingInstalledVersion(String productOID, String version, String operationType, boolean isInherited) {
		VersionsBeingInstalledCacheForProduct versionVector = (VersionsBeingInstalledCacheForProduct)versionsBeingInstalledCache.get(productOID);
		if (versionVector == null) {
			versionVector = new VersionsBeingInstalledCacheForProduct();
			versionsBeingInstalledCache.put(productOID, versionVector);
		}

		String versionWithOperation = version;
		if(operationType.equals("Reinstall")) {
			versionWithOperation = ResourceUtils.getResourceString(ProductCache.class,"reinstallOperationTypeName",
					new Object[]{version});
		} else {
			if(operationType.equals("Uninstall")) {
				versionWithOperation = ResourceUtils.getResourceString(ProductCache.class,"uninstallOperationTypeName",
						new Object[]{version});
			}
		}
		versionVector.addVersion(versionWithOperation);
		hasOperationForStoping = hasOperationForStoping || !isInherited;
	}

	/**
	 * With now true the version leaves the list at once; otherwise it is queued and removed at the
	 * next addBeingInstalledVersion for this product.
	 */
	void removeBeingInstalledVersion(String productOID, String version, boolean now) {
		VersionsBeingInstalledCacheForProduct versionsVectorObject =
			(VersionsBeingInstalledCacheForProduct)versionsBeingInstalledCache.get(productOID);
		if(versionsVectorObject != null) {
			versionsVectorObject.removeVersion(version, now);
		}
	}

	/**
	 * A null or blank version counts as no version. For an unknown product nothing is stored; for
	 * a known product the host is detached from its current version.
	 */
	final void addInstalledVersionForHost(String productOID, Host host, ExtendedVar version) {
		String versionString = null;
		if(version != null && !version.toString().trim().equals("")) {
			versionString = version.toString();
		}
		Object versionsCacheObject = installedVersionsCache.get(productOID);

		if( versionsCacheObject == null ) {
			if (versionString != null) {
				installedVersionsCache.put(productOID, new InstalledVersionCacheForProduct(host, versionString));
			}
		} else {
			InstalledVersionCacheForProduct ivc = (InstalledVersionCacheForProduct)versionsCacheObject;
			ivc.addVersionForHost(host, versionString);
		}
	}

	final void removeInstalledVersionForHost(String productOID, Host host) {
		Object versionsCacheObject = installedVersionsCache.get(productOID);

		if( versionsCacheObject != null ) {
			InstalledVersionCacheForProduct ivc = (InstalledVersionCacheForProduct)versionsCacheObject;
			ivc.removeHost(host);
		}
	}

	void removeInstalledVersions(String productOID) {
		installedVersionsCache.remove(productOID);
	}

	/**
	 * Returns the hosts on that version, or null if the product or the version is absent.
	 */
	final SimpleVector getHostsWhereInstalledVersion(String productOID, String version) {
		Object versionsCacheObject = installedVersionsCache.get(productOID);

		SimpleVector returnValue = null;
		if( versionsCacheObject != null ) {
			InstalledVersionCacheForProduct ivc = (InstalledVersionCacheForProduct)versionsCacheObject;
			returnValue = ivc.getHosts(version);
		}

		return returnValue;
	}

	final boolean isProductInstalledOnHost(String productOID, Host host) {
		boolean result = false;
		Object versionsCacheObject = installedVersionsCache.get(productOID);

		if( versionsCacheObject != null ) {
			InstalledVersionCacheForProduct ivc = (InstalledVersionCacheForProduct)versionsCacheObject;
			result = ivc.isProductInstalledOnHost(host);
		}

		return result;
	}

	final boolean isProductVersionInstalled(String productOID, String version) {
		Object versionsCacheObject = installedVersionsCache.get(productOID);
		boolean result = false;

		if( versionsCacheObject != null ) {
			InstalledVersionCacheForProduct ivc = (InstalledVersionCacheForProduct)versionsCacheObject;
			result = ivc.isProductVersionInstalled(version);
		}

		return result;
	}

	/**
	 * True only when the number of hosts with a version equals totalSubDomainsCount.
	 */
	final boolean isAllHostsHaveInstalledVersion(String productOID) {
		InstalledVersionCacheForProduct ivc = (InstalledVersionCacheForProduct)installedVersionsCache.get(productOID);
		boolean result = false;
		if (ivc != null) {
			result = ivc.isAllHostsHaveInstalledVersion();
		}
		return result;
	}

	/**
	 * Returns a version only when every host has one and they all share it; hosts split between
	 * 2.0 and 1.5 give null.
	 */
	final String getVersionWhichInstalledOnAllHosts(String productOID) {
		InstalledVersionCacheForProduct ivc = (InstalledVersionCacheForProduct)installedVersionsCache.get(productOID);
		String result = null;
		if (ivc != null && ivc.isAllHostsHaveInstalledVersion())
			if (ivc.getVersionsVector().size() == 1) {
				result = ivc.getVersionsVector().firstElement().toString();
			}
		return result;
	}

	/**
	 * versions and hostVectors are parallel: hostVectors[i] holds the hosts on versions[i].
	 * allHosts maps each host to its single version. The class is non-static so it can read
	 * totalSubDomainsCount.
	 */
	final class InstalledVersionCacheForProduct {
		private SimpleVector versions = new SimpleVector();
		private SimpleVector hostVectors = new SimpleVector();
		private Hashtable allHosts = new Hashtable();
		String installedVersionString = NOT_INSTALLED;

		InstalledVersionCacheForProduct(Host host, String version) {
			addVersionForHost(host, version);
		}

		void addVersionForHost(Host host, String version) {
			if (!allHosts.containsKey(host)) {
				if (version == null) {
					return;
				}
				allHosts.put(host, version);
			} else {
				// For a known host, the same version is a no-op. Otherwise the host leaves its old
				// version first, and that version is dropped once it has no hosts.
				String installedVersion = (String)allHosts.get(host);
				if (version != null && installedVersion.equals(version)) {
					return;
				}
				// Remove host from old version i.e installedVersion
				int index = versions.indexOf(installedVersion);
				if (index != -1) {
					SimpleVector hostsVector = (SimpleVector)hostVectors.get(index);
					hostsVector.remove(host);
					if (hostsVector.isEmpty()) {
						versions.remove(index);
						hostVectors.remove(index);
					}
				}
				// A null version for a known host means the host no longer has the product, so it
				// is forgotten and the string rebuilt.
				if (version == null) {
					allHosts.remove(host);
					this.installedVersionString = makeInstalledVersionString();
					return;
				}
				allHosts.put(host, version);
			}

			// Insert host to new or old version.
			int index = versions.indexOf(version);
			if (index == -1) {
				SimpleVector hostVector = new SimpleVector();
				hostVector.add(host);
				if (!versions.isEmpty()) {
					// Insert to right position in sorted order of versions(descending)
					boolean inserted = false;
					// Scans from the lowest version upward and inserts after the first entry that
					// is not lower. Example: [3.0, 2.0, 1.0] plus 2.5 skips 1.0 and 2.0, stops at
					// 3.0 and yields [3.0, 2.5, 2.0, 1.0].
					for (int i = versions.size(); --i >= 0 && !inserted; ) {
						if (VersionNumber.compareTo(versions.get(i).toString(), version) >= 0) {
							versions.add(i+1, version);
							hostVectors.add(i+1, hostVector);
							inserted = true;
						}
					}
					// No existing version compares at or above the new one, so it is the highest
					// and goes to the front.
					if (!inserted) {
						hostVectors.add(0, hostVector);
						versions.add(0, version);
					}
				} else {
					hostVectors.add(hostVector);
					versions.add(version);
				}
			} else {
				SimpleVector hostVector = (SimpleVector)hostVectors.get(index);
				// Prevents a host from being listed twice under the same version.
				if (hostVector.indexOf(host)==-1) {
					hostVector.add(host);
				}
			}

			this.installedVersionString = makeInstalledVersionString();
		}

		/**
		 * Unknown hosts are ignored. Otherwise the host leaves its version's list, an emptied
		 * version is dropped, and the host is forgotten.
		 */
		void removeHost(Host host) {
			if (allHosts.containsKey(host)) {
				String installedVersion = (String)allHosts.get(host);
				int index = versions.indexOf(installedVersion);
				if (index != -1) {
					SimpleVector hostsVector = (SimpleVector)hostVectors.get(index);
					hostsVector.remove(host);
					if (hostsVector.isEmpty()) {
						versions.remove(index);
						hostVectors.remove(index);
					}
				}
				allHosts.remove(host);
				this.installedVersionString = makeInstalledVersionString();
			}
		}

		SimpleVector getHosts(String version) {
			int index = versions.indexOf(version);
			if (index != -1) {
				return (SimpleVector)hostVectors.get(index);
			}

			return null;
		}

		SimpleVector getVersionsVector() {
			return versions;
		}

		String getVersionsAsString() {
			return installedVersionString;
		}

		/**
		 * Joins the versions in descending order with SEPARATOR, adding NOT_INSTALLED when fewer
		 * hosts than expected have a version. Example: [2.0, 1.0] with 3 of 5 hosts gives 2.0,
		 * 1.0, NOT_INSTALLED joined by SEPARATOR.
		 */
		private String makeInstalledVersionString() {
			String result;
			if (!versions.isEmpty()) {
				Enumeration e = versions.elements();

				result =  e.nextElement().toString();
				String version;
				while (e.hasMoreElements()) {
					version = e.nextElement().toString();
					result = result + SEPARATOR + version;
				}
				if (allHosts.size() < totalSubDomainsCount ) {
					result += SEPARATOR + NOT_INSTALLED;
				}
			} else {
				result = NOT_INSTALLED;
			}
			
			return result;
		}

		boolean isAllHostsHaveInstalledVersion() {
			return allHosts.size() == totalSubDomainsCount;
		}

		boolean isProductInstalledOnHost(Host host) {
			return allHosts.containsKey(host);
		}

		boolean isProductVersionInstalled(String version) {
			return versions.contains(version);
		}
	}

	/**
	 * Keeps pending labelled versions in insertion order, a queue of deferred removals, and a
	 * joined string that every change keeps in step with the list.
	 */
	static final class VersionsBeingInstalledCacheForProduct {
		private SimpleVector beingInstalledVersionVector = new SimpleVector();
		private SimpleVector beingInstalledVersionNeedRemoveVector = new SimpleVector();
		private String beingInstalledVersionVectorString = "";

		/**
		 * Resets the list and the string; the deferred-removal queue is left as it is.
		 */
		void clear() {
			beingInstalledVersionVector.clear();
			beingInstalledVersionVectorString = "";
		}

		SimpleVector getVersionsVector() {
			return beingInstalledVersionVector;
		}

		String getVersionsAsString() {
			return beingInstalledVersionVectorString;
		}

		void addVersion(String version){
			//If some version(s) should be removed, remove it first
			if(!beingInstalledVersionNeedRemoveVector.isEmpty()) {
				Enumeration e = beingInstalledVersionNeedRemoveVector.elements();
				while(e.hasMoreElements()) {
					beingInstalledVersionVector.remove(e.nextElement());
				}
				beingInstalledVersionNeedRemoveVector.clear();
				if(!beingInstalledVersionVector.isEmpty()) {
					e = beingInstalledVersionVector.elements();
					beingInstalledVersionVectorString = e.nextElement().toString();
					while(e.hasMoreElements()) {
						beingInstalledVersionVectorString = beingInstalledVersionVectorString + SEPARATOR + e.nextElement().toString();
					}
				} else {
					beingInstalledVersionVectorString = "";
				}
			}

			// Duplicates are ignored; a new version is appended to the string, preceded by
			// SEPARATOR unless the list was empty.
			if(!beingInstalledVersionVector.contains(version)) {
				if(!beingInstalledVersionVector.isEmpty()) {
					beingInstalledVersionVectorString = beingInstalledVersionVectorString + SEPARATOR;
				}
				beingInstalledVersionVectorString = beingInstalledVersionVectorString + version;
				beingInstalledVersionVector.add(version);
			}
		}

		void removeVersion(String version, boolean now){
			if(now) {
				// Versions not in the list are ignored; after a removal the string is rebuilt from
				// the remaining entries in order.
				if(beingInstalledVersionVector.contains(version)) {
					beingInstalledVersionVector.remove(version);
					if(!beingInstalledVersionVector.isEmpty() ) {
						Enumeration e = beingInstalledVersionVector.elements();
						beingInstalledVersionVectorString = e.nextElement().toString();
						while(e.hasMoreElements()) {
							beingInstalledVersionVectorString = beingInstalledVersionVectorString +
								SEPARATOR + e.nextElement().toString();
						}
					} else {
						beingInstalledVersionVectorString = "";
					}
				}
			} else {
				// Queued even when absent from the list, and applied on the next addVersion call.
				beingInstalledVersionNeedRemoveVector.add(version);
			}
		}
	}
}
