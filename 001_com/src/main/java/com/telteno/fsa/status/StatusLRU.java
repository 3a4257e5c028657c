package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Status cache LRU (Least Recently Used Queue) keeps cache of Host statuses (actual values
 * are stored in Hosts' temp properties) and ensures that cache does not become bigger than
 * specified maximum size.
 */
public final class StatusLRU  {

    private final FsaPrivateApi fsa;
    /**
     * Head is the most recently used host and the tail is evicted first. Only Host objects are
     * kept here; the status values live in the hosts' temp properties.
     */
    private final Deque<Host> lru = new ArrayDeque<Host>();
    private int lruMaximumSize;

    public StatusLRU(FsaPrivateApi fsa) {
        this.fsa = fsa;
        // The limit is read once here. Later changes arrive through the listener below.
        lruMaximumSize = fsa.getSessionManagerPrv().getIntProperty("fsa.status.cache.size");
        fsa.getSessionManagerPrv().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("fsa.status.cache.size")) {
                    Object value = event.getNewValue();
                    if (value != null) {
                        try {
                            // A new value that is not a number is ignored, and the previous limit
                            // stays in force.
                            setCacheSize(IntegerUtils.parseInt((String)value));
                        } catch (FNumberFormatException ignored) { }
                    }
                }
            }
        });
        addDomainStructureListener();
    }

    /**
     * Correct LRU deque after domain structure is changed
     */
    private void addDomainStructureListener() {
        fsa.getDomainManager().addDomainStructureListener(new DomainStructureAdapter() {
            @Override
            public void domainStructureChanged(DomainStructureEvent event) {
                // Locks the same monitor as the other methods, so the deque is not rebuilt while
                // another thread reads or changes it.
                synchronized (StatusLRU.this) {
                    DomainManager domainManager = fsa.getDomainManager();
                    List<Host> newHosts = new ArrayList<Host>(); 
                    // Each entry is looked up again by ID so the deque holds the current Host
                    // instances, in the same order. An entry whose ID no longer resolves to a Host
                    // is dropped.
                    for (Host oldHost : lru) {
                        long id = oldHost.getID();
                        Domain host = domainManager.findDomain(id);
                        if (host instanceof Host) {
                            newHosts.add((Host) host);
                        }
                    }
                    // Entries dropped here leave without removeTempPropertyForHost being called.
                    lru.clear();
                    lru.addAll(newHosts);
                }
            }

            /**
             * Remove hosts from the LRU after they have been removed.
             *
             * @param event The domain structure event.
             */
            @Override
            public void domainsRemoved(DomainStructureEvent event) {
                List<Domain> children = event.getChildren();
                for (Domain child : children) {
                    if (child instanceof Host) {
                        // Only takes the host out of the deque; its temp properties are left in
                        // place.
                        remove((Host)child);
                    }
                }
            }
        });
    }

    /**
     * Sets maximum status cache size parameter.
     * @param size maximum cache size
     */
    void setCacheSize(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("Cache size is invalid");
        }
        synchronized (this) {
            // Set before trimming so that removeLast compares against the new limit. With 10
            // entries and a new size of 6, excess is 4 and each call removes one, leaving 6.
            lruMaximumSize = size;
            if (lru.size() > size) {
                int excess = lru.size() - size;
                for (int i = 0; i < excess; i++) {
                   removeLast();
                }
            }
        }
    }

    /**
     * Removes last item in LRU if size of LRU is bigger than maximum size
     */
    private void removeLast() {
        synchronized (this) {
            // Evicts only at or above the limit, so one call makes room for one add. With a limit
            // of 5 and 5 entries, one is evicted before addHost inserts, leaving 5.
            if (lru.size() >= lruMaximumSize) {
                Host removedHost = lru.removeLast();
                if (removedHost != null) {
                    // Eviction also discards the host's cached status values.
                    fsa.getStatusManagerPrv().removeTempPropertyForHost(removedHost);
                }
            }
        }
    }

    /**
     * Removes specified host from cache
     * @param host host to be removed from LRU
     */
    void remove(Host host) {
        synchronized (this) {
            // Does nothing if the host is absent. Unlike eviction, the temp properties are kept.
            lru.remove(host);
        }
    }

    /**
     * Adds host to the LRU queue. If LRU is full, removes least recently used host from it
     * @param host host to be added to LRU
     */
     void addHost(Host host) {
         if (host == null) {
             return;
         }
         synchronized (this) {
             // A host already in the cache is only moved to the front and nothing is evicted.
             // contains and remove scan the deque linearly using equals.
             if (lru.contains(host)) {
                 setFirst(host);

             } else {
                 removeLast();
                 lru.addFirst(host);
             }
         }
    }

    /**
     * Sets specified host to the first position in cache.
     * @param host host to be set most recently used
     */
    void setFirst(Host host) {
        synchronized (this) {
            lru.remove(host);
            lru.addFirst(host);
        }
    }

    /**
     * Checks if specified host is in cache.
     * @param host host in question 
     * @return true is host is in cache false otherwise.
     */
    public boolean contains(Host host) {
        synchronized (this) {
            return lru.contains(host);
        }
    }
    
}
