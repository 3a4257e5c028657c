/*
 * Keeps a running AlertSummaryInfo of alert counts by severity for each Host and sums them over
 * domain trees. The constructor registers a domain-structure listener that rekeys or drops entries
 * when the tree changes. setSummaryInfo stores a host's counts, and setAck and deleteAlerts adjust
 * them as reports change, then notify the alert manager once per batch.
 */
package com.telteno.fsa.alert;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.report.AbstractReport;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class AlertSummaryCache {

    /**
     * Keys are Host objects from the domain tree, so after a structure change they are replaced by
     * the new objects with the same ID.
     */
    private HashMap cacheInfoMap = new HashMap();

	private final FsaPrivateApi fsa;

	AlertSummaryCache(FsaPrivateApi fsa) {
		this.fsa = fsa;

		fsa.getDomainManager().addDomainStructureListener
			(new DomainStructureAdapter() {
				public void domainStructureChanged(DomainStructureEvent ev) {

					// Update cacheinfoMap
					DomainManager domainManager
						= AlertSummaryCache.this.fsa.getDomainManager();
					int size = cacheInfoMap.size();
					// The initial capacity covers the entries under the default 0.75 load factor:
					// 9 entries give 13, and 9/13 is about 0.69.
					HashMap newMap = new HashMap(size + size / 3 + 1);
					Iterator iterator = cacheInfoMap.entrySet().iterator();
					// We are certain that there are 'size' entries in the
					// map
					for (int i = size; --i >= 0;) {
						Map.Entry entry = (Map.Entry)iterator.next();
						// get the domain object for the host
						Host oldHost = (Host)entry.getKey();
						long id = oldHost.getID();
						Domain newHost = domainManager.findDomain(id);
						// Hosts whose ID no longer resolves to a Host are dropped together with
						// their counts.
						if (newHost instanceof Host) {
							newMap.put(newHost, entry.getValue());
						}
					}
					cacheInfoMap = newMap;
				}

				public void domainsRemoved(DomainStructureEvent ev) {
					Domain[] children = ev.getChildren();
					for (int i = children.length; --i >= 0;) {
						Domain child = children[i];
						if (child.isHost()) {
							cacheInfoMap.remove(child);
						}
					}
				}
			});
	}

    AlertSummaryInfo getAlertSummaryInfo(Domain[] domains) {
        AlertSummaryInfo info = null;
        for (int i = 0; i < domains.length; i++) {
            info = addSeverity(domains[i], info);
        }
        // Returns null when the domains contain hosts but none has cached counts yet; a selection
        // with no host at all gets an all-zero summary.
        if (info == null && !domainsHasHost(domains)) {
            info = new AlertSummaryInfo();
        }
        return info;
    }

	boolean domainsHasHost(Domain[] domains) {
		for (int i = 0; i < domains.length; i++) {
			if (domainsHasHost(domains[i])) {
				return true;
			}
		}
		return false;
	}

    boolean domainsHasHost(Domain domain) {
        if (domain.isHost()) {
			return true;
		}
		// Every non-host domain is taken to be a SuperDomain; the cast fails otherwise.
		SuperDomain sd = (SuperDomain)domain;
		for (int i = 0; i < sd.getChildCount(); i++) {
			if (domainsHasHost(sd.getChildAt(i))) {
				return true;
			}
		}
		return false;
    }

    AlertSummaryInfo addSeverity(Domain domain, AlertSummaryInfo info) {
        if (domain.isHost()) {
			AlertSummaryInfo hostInfo
				= (AlertSummaryInfo)cacheInfoMap.get(domain);
			if (hostInfo != null) {
				// Created lazily so the result stays null until some host has cached counts.
				if (info == null) {
					info = new AlertSummaryInfo();
				}
				info.addSeverities(hostInfo);
			}
        } else {
			SuperDomain sd = (SuperDomain)domain;
			for (int i = 0; i < sd.getChildCount(); i++) {
				info = addSeverity(sd.getChildAt(i), info);
			}
        }
        return info;
    }

    void setSummaryInfo(Host host, AlertSummaryInfo info) {
		cacheInfoMap.put(host, info);
    }

	void setAck(List reports, boolean ack) {
		for (int i = 0; i < reports.size(); i++) {
			AbstractReport report = (AbstractReport)reports.get(i);
			// The first identity of the report's location is used as the key, so the lookup finds
			// counts only when that identity is the cached Host.
			AlertSummaryInfo hostInfo = (AlertSummaryInfo)cacheInfoMap.get
				(report.location.getIdentities()[0]);
			// Severities outside 1 to 5 are skipped so the count methods never throw;
			// acknowledging subtracts one, and clearing the acknowledgement adds it back.
			if (hostInfo != null
				&& report.severity >= 1
				&& report.severity <= 5) {
				if (ack) {
					hostInfo.decreaseCountBySeverity(report.severity);
				} else {
					hostInfo.increaseCountBySeverity(report.severity);
				}
			}
		}
		fsa.getAlertManagerPrv().fireAlertSummaryInfoUpdated();
	}

	void deleteAlerts(Collection reports) {
        for (Iterator it = reports.iterator(); it.hasNext();) {
			AbstractReport report = (AbstractReport)it.next();
			// Acknowledged reports were already subtracted by setAck, so only unacknowledged ones
			// lower the count.
			if (!report.ack
				&& report.severity >= 1
				&& report.severity <= 5) {
				AlertSummaryInfo hostInfo
					= (AlertSummaryInfo)cacheInfoMap.get
					(report.location.getIdentities()[0]);
				if (hostInfo != null) {
					hostInfo.decreaseCountBySeverity(report.severity);
				}
			}
		}
		fsa.getAlertManagerPrv().fireAlertSummaryInfoUpdated();
	}
}
