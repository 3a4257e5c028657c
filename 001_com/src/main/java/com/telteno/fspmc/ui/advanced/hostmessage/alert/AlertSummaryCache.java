/*
 * Cache of per-host alert severity counts used to build summaries over domain trees.
 * setSummaryInfo stores a host's counts, and getAlertSummaryInfo walks the given domains
 * recursively and adds up the cached counts of every host it finds. setAck and deleteAlerts adjust
 * those counts in place. init must be called to register a domain structure listener that re-keys
 * entries to the domain manager's current Host objects by ID and drops removed hosts.
 */
package com.telteno.fspmc.ui.advanced.hostmessage.alert;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.http.service.alert.AlertSummaryInfo;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.hostmessage.HostMessage;
import com.telteno.fspmc.FspmcApi;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AlertSummaryCache {
  /**
   * Keyed by Host objects, so lookups depend on Host equality; a structure change replaces the
   * whole map with a new one.
   */
  private Map<Host, AlertSummaryInfo> cacheInfoMap = new HashMap<Host, AlertSummaryInfo>();
  private final FspmcApi fspmc;

  AlertSummaryCache(final FspmcApi fspmc) {
    this.fspmc = fspmc;
  }

  void init() {
    fspmc.getDomainManager().addDomainStructureListener(new DomainStructureAdapter() {
      public void domainStructureChanged(final DomainStructureEvent event) {
        final DomainManager domainManager = fspmc.getDomainManager();
        final int size = cacheInfoMap.size();
        // The capacity size + size/3 + 1 keeps the copy under HashMap's default 0.75 load factor;
        // for example, 9 entries ask for 13.
        final Map<Host, AlertSummaryInfo> newMap = new HashMap<Host, AlertSummaryInfo>(size + size / 3 + 1);
        for (final Map.Entry<Host, AlertSummaryInfo> entry : cacheInfoMap.entrySet()) {
          final Host oldHost = entry.getKey();
          final long id = oldHost.getID();

          final Domain newHost = domainManager.findDomain(id);

          // Entries whose ID no longer resolves, or resolves to a domain that is not a Host, are
          // left out of the new map.
          if (newHost instanceof Host) {
            newMap.put((Host)newHost, entry.getValue());
          }
        }
        cacheInfoMap = newMap;
      }

      public void domainsRemoved(final DomainStructureEvent event) {
        final List<Domain> children = event.getChildren();
        for (final Domain child : children) {
          if (child instanceof Host) {
            cacheInfoMap.remove(child);
          }
        }
      }
    });
  }

  /**
   * Builds a new summary on each call; hosts with no cached info add nothing, and an empty list
   * gives an empty summary.
   */
  AlertSummaryInfo getAlertSummaryInfo(final List<? extends Domain> domains) {
    final AlertSummaryInfo info = new AlertSummaryInfo();
    for (final Domain domain : domains) {
      addSeverity(domain, info);
    }
    return info;
  }

  boolean domainsHasHost(final List<? extends Domain> domains) {
    for (final Domain domain : domains) {
      if (domainsHasHost(domain)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Depth-first search that returns true as soon as the domain or any of its descendants is a
   * Host.
   */
  boolean domainsHasHost(final Domain domain) {
    if (domain instanceof Host) {
      return true;
    }
    for (int i = 0; i < domain.getChildCount(); i++) {
      if (domainsHasHost(domain.getChildAt(i))) {
        return true;
      }
    }
    return false;
  }

  void addSeverity(final Domain domain, final AlertSummaryInfo info) {
    // A host's own entry is added before its children are visited, so hosts nested below it are
    // counted too.
    if (domain instanceof Host) {
      final AlertSummaryInfo hostInfo = cacheInfoMap.get(domain);
      if (hostInfo != null) {
        info.addSeverities(hostInfo);
      }
    }
    for (int i = 0; i < domain.getChildCount(); i++) {
      addSeverity(domain.getChildAt(i), info);
    }
  }

  void setSummaryInfo(final Host host, final AlertSummaryInfo info) {
    cacheInfoMap.put(host, info);
  }

  /**
   * With ack true the count for each alert's severity goes down, with false it goes up, and hosts
   * not in the cache are skipped. Unlike deleteAlerts, this method does not check the alert's
   * current ack state or a null severity.
   */
  void setAck(final List<HostMessage> alerts, final boolean ack) {
    for (final HostMessage hostMessage : alerts) {
      // assume first identity is host
      final Host host = (Host)hostMessage.getPackageLocation().getIdentities()[0];
      final AlertSummaryInfo hostInfo = cacheInfoMap.get(host);
      if (hostInfo != null) {
        if (ack) {
          hostInfo.decreaseCountBySeverity(hostMessage.getSeverity());
        } else {
          hostInfo.increaseCountBySeverity(hostMessage.getSeverity());
        }
      }
    }
  }


  void deleteAlerts(final Collection<? extends HostMessage> alerts) {
    for (HostMessage hostMessage : alerts) {
      // Only unacknowledged alerts that have a severity are subtracted, since acknowledging
      // through setAck has already lowered the count.
      if (!hostMessage.isAck() && hostMessage.getSeverity() != null) {
        // assume first identity is host
        final Host host = (Host)hostMessage.getPackageLocation().getIdentities()[0];
        final AlertSummaryInfo hostInfo = cacheInfoMap.get(host);
        if (hostInfo != null) {
          hostInfo.decreaseCountBySeverity(hostMessage.getSeverity());
        }
      }
    }
  }
}
