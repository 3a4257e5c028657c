/*
 * Fetches per-host application reports for a domain, parses each with an ArpParser and files the
 * resulting Application objects in two maps keyed by digest: shown when the digest is in
 * existingDigest, hidden otherwise. The parser calls back into this class while parsing, so load
 * clears both maps and sets existingDigest first. The other methods move applications between the
 * maps, and loading errors go to the owner's message manager instead of being thrown.
 */
package com.telteno.fsavns.app.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final  class ArpLoader {
  public static final String logFileName = "F-Secure_Internet_Shield",
          queueName = Resources.get("queueName"),
          nonLocalizedOueueName = Resources.getDefaultString("queueName");
  //key is digest, map contains Application
  private HashMap shownApplicationsMap = new HashMap();
  private HashMap hiddenApplicationsMap = new HashMap();
  private Set existingDigest;
  private AbstractExtension owner;
  private ArpParser parser;

  ArpLoader(AbstractExtension owner) {
    this.owner = owner;
    parser = new ArpParser(this);
  }

  void load(Domain d, Set existingDigest) {
    FArrayList list = new FArrayList();
    // A null domain leaves the list empty, so the private load only clears both maps.
    if (d != null) {
      list.add(d);
    }
    load(list, existingDigest);
  }

  void clear() {
    shownApplicationsMap.clear();
    hiddenApplicationsMap.clear();
    existingDigest = null;
    parser.clear();
  }

  private void load(List domains, Set existingDigest) {
    shownApplicationsMap.clear();
    hiddenApplicationsMap.clear();
    this.existingDigest = existingDigest;
    if(domains.size() > 0) {
      MultiplePackageInputStream mul = null;
      try {
        mul = owner.getCommManager().getHostDataService().getHostData(domains, 54, false);
        PackageLocation location;
        while ((location = mul.nextPackage()) != null) {
          Host host = (Host) location.getIdentities()[0];
          try {
            parser.parse(host, location.openInputStream());
          }
          catch(InvalidArpFormatException ex) {
            // A malformed report is logged and the loop continues with the next host; applications
            // the parser registered before it failed stay in the maps.
            owner.getMessageManager().addMessage(logFileName, queueName, nonLocalizedOueueName, this, ex.getLocalizedMessage(), ex.getMessage());
          }
          catch(IOException io) {
            // An I/O failure on one host is logged and ends the whole load; the finally block
            // still closes the packages.
            owner.getMessageManager().addMessage(logFileName, queueName, nonLocalizedOueueName, this, Resources.get("cannotLoadReportsOnHost", host, io),
                    Resources.getDefaultString("cannotLoadReportsOnHost",host, io));
            return;
          }
        }
        mul.closeAll();
      }
      catch(IOException io) {
        owner.getMessageManager().addMessage(logFileName, queueName, nonLocalizedOueueName, this, Resources.get("cannotLoadReports", io),
                Resources.getDefaultString("cannotLoadReports", io));
      }
      finally {
        if(mul != null) {
          try {
            mul.closeAll();
          }
          catch (IOException ex) {
          }
        }
      }
    }
  }

  boolean containedInKnownApplicationSet(String digest) {
    // With no known-digest set, every loaded application is treated as unknown and goes to the
    // hidden map.
    if(existingDigest != null) {
      return existingDigest.contains(digest);
    }
    else {
      return false;
    }
  }

  Application containedInHiddenMap(String digest) {
    return (Application)hiddenApplicationsMap.get(digest);
  }

  Application containedInShownMap(String digest) {
    return (Application)shownApplicationsMap.get(digest);
  }

  void addApplicationToHiddenMap(String digest, Application app) {
    hiddenApplicationsMap.put(digest, app);
  }

  void addApplicationToShownMap(String digest, Application app) {
    shownApplicationsMap.put(digest, app);
  }

  void removeAllShown() {
    // Moves every shown application to hidden; a hidden entry with the same digest is overwritten.
    hiddenApplicationsMap.putAll(shownApplicationsMap);
    shownApplicationsMap.clear();
  }

  void removeApplicationFromShown(Application app) {
    shownApplicationsMap.remove(app.getDigest());
    hiddenApplicationsMap.put(app.getDigest(), app);
  }

  void removeApplicationFromHidden(Application app) {
    hiddenApplicationsMap.remove(app.getDigest());
    shownApplicationsMap.put(app.getDigest(), app);
  }

  void removeApplicationFromHidden(String digest) {
    Application app = (Application)hiddenApplicationsMap.get(digest);
    if(app != null) {
      removeApplicationFromHidden(app);
    }
  }

  void deleteHiddenApplicaion(List appList) {
    for(int i = 0; i < appList.size(); i++) {
      Application app = (Application)appList.get(i);
      hiddenApplicationsMap.remove(app.getDigest());
      shownApplicationsMap.put(app.getDigest(), app);
    }
  }

  Map getHiddenApplicationsMap() {
    // Returns the live map, so changes made by the caller alter this loader's state.
    return hiddenApplicationsMap;
  }

  /**
   * Replaces the shown selection: everything is hidden first, then each digest in appSet that has
   * a hidden application is moved back, and digests with no loaded application are skipped. For
   * example, shown {a}, hidden {b} and appSet {b, c} end as shown {b}, hidden {a}.
   */
  void setShownApplicationsMap(Set appSet) {
    this.removeAllShown();
    this.existingDigest = appSet;
    for(Iterator it = appSet.iterator(); it.hasNext();) {
      String digest = (String) it.next();
      removeApplicationFromHidden(digest);
    }
  }

  /**
   * Only demotes: shown applications whose digest is missing from the new set move to hidden,
   * hidden ones stay hidden, and a null set changes nothing. Removal goes through the iterator so
   * the map can change during traversal.
   */
  void refresh(Set currentlyKnownApplicationSet) {
    existingDigest = currentlyKnownApplicationSet;
    if(existingDigest != null) {
      for(Iterator it = shownApplicationsMap.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        if(!existingDigest.contains(entry.getKey())) {
          Application app = (Application)entry.getValue();
          it.remove();
          hiddenApplicationsMap.put(app.getDigest(), app);
        }
      }
    }
  }
}
