package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Module;
import com.telteno.fsa.status.handlers.StatusValueHandler;

import java.util.Set;

/**
 * StatusManager interface.
 * Manages caching, loading and parsing of statuses
 *
 */
public interface StatusManager extends Module {
     public int getDomainMibVersion(MIB mib, Domain domain);
    
     /**
     * Registers listener to be notified when products MIB version is changed.
     *
     * @param listener listener to be registered
     */
     public void addMibVersionistener(MibVersionListener listener);
    
     /**
     * Unregisters products MIB version change listener.
     *
     * @param listener listener to be unregistered
     */
     public void removeMibVersionListener(MibVersionListener listener);
    
     /**
     * Checks if requested status information about specified host is available
     * @param host host in question 
     * @return  <code>true</code> if the status information for the host is available (is loaded); 
     *          <code>false</code> otherwise.
     */
     public boolean isStatusInfoAvailable(Host host);
    
     /**
      * The final modifier on an interface parameter places no requirement on implementations.
      */
     public ExtendedVar getStatus(Host host, final String oid);
    
     public String getValueVisualRepresentation(MIBLeaf mibLeaf, SnmpVar value);

     /**
      * The listener is registered for a product and OID pair. Removal takes the same pair.
      */
     public void addStatusChangeListener(Domain product, String oid, StatusChangeListener listener);

     public void removeStatusChangeListener(Domain product, String oid, StatusChangeListener listener);

     /**
      * Batch form: one listener covers a set of OIDs for a product.
      */
     public void addBatchStatusChangeListener(Domain product, Set<String > oids, BatchStatusChangeListener listener);

     public void removeBatchStatusChangeListener(Domain product, Set<String > oids, BatchStatusChangeListener listener);

     /**
      * Handler is set per OID. getDefaultStatusValueHandler is a separate accessor.
      */
     public void setStatusValueHandler(String oid, StatusValueHandler statusValueHandler);
    
     /**
      * The returned ticket is the only argument unregisterCachedOIDs takes, so keep it to undo
      * this registration.
      */
     public CachedOIDsTicket registerCachedOids(Set<String> oids);

     public void unregisterCachedOIDs(CachedOIDsTicket ticket);

     public StatusValueHandler getDefaultStatusValueHandler();

}
