/*
 * Holds one application identified by its digest, together with the hosts that reported it, and
 * caches a sorted, comma-separated listing of those hosts. addHost and removeHost set wasChanged,
 * and getHostsToString rebuilds the cached text only while that flag is set, so repeated calls
 * between changes reuse hostsToString.
 */
package com.telteno.fsavns.app.editor;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.shaded.common.util.FArrayList;

import java.util.Comparator;

public final class Application {
  /**
   * Orders hosts by Host.compareTo; every element of the list must be a Host or the cast fails.
   */
  private static final Comparator hostComparator = new Comparator() {
          public int compare(Object o1, Object o2) {
            Host h1 = (Host)o1, h2 = (Host) o2;
            return h1.compareTo(h2);
          }
  };
  final String digest,
      exeName,
      version,
      publisher,
      description;

  private FArrayList hosts = new FArrayList();
  private boolean wasChanged = false;
  private StringBuffer buffer = new StringBuffer();
  private String hostsToString = "";

  Application(String digest, String exeName, String version, String publisher, String description) {
    this(null, digest, exeName, version, publisher, description);
  }

  Application(Host host,String digest, String exeName, String version, String publisher, String description) {
    this.digest = digest;
    this.exeName = exeName;
    this.version = version;
    this.publisher = publisher;
    this.description = description;

    // A null host is ignored, so the five-argument constructor yields an application with no
    // hosts.
    addHost(host);
  }

  /**
   * The hash depends on the digest alone, the same key the loader uses for its maps.
   */
  public int hashCode() {
    return digest.hashCode();
  }

  void addHost(Host host) {
    if(host != null) {
      wasChanged = true;
      hosts.add(host);
    }
  }

  void removeHost(Host host) {
    wasChanged = true;
    hosts.remove(host);
  }

  String getHostsToString() {
    if(wasChanged == true) {
      buffer.setLength(0);
      // Sorting reorders the hosts list itself; for hosts B then A the cached text becomes "A, B",
      // and with no hosts it is the empty string.
      hosts.sort(hostComparator);
      for(int i = 0; i < hosts.size(); i++) {
        Object o = hosts.get(i);
        if(i != 0) {
          buffer.append(", ");
        }
        buffer.append(o.toString());
      }
      wasChanged = false;
      hostsToString = buffer.toString();
    }
    return hostsToString;
  }

  public String getDigest() {
    return digest;
  }

  public String getExeName() {
    return exeName;
  }

  public String getVersion() {
    return version;
  }

  public String getPublisher() {
    return publisher;
  }

  public String getDescription() {
    return description;
  }

  public String toString() {
    return "exeName=" + exeName + ", version=" + version + ", publisher=" +
            publisher + ", description=" + description;
  }
}
