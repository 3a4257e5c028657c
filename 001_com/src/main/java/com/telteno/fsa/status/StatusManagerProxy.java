/*
 * Implements the StatusManager API by forwarding each call to the status manager returned by
 * fsa.getStatusManager(), adding no state or caching of its own. Only getDomainMibVersion differs:
 * it makes its call inside AccessController.doPrivileged, so that lookup runs with this class's
 * permissions rather than its caller's. The other methods pass arguments and results through
 * unchanged, so null handling, listener bookkeeping and ticket lifetimes are decided entirely by
 * the target manager.
 */
package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.status.handlers.StatusValueHandler;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Set;

public class StatusManagerProxy extends AbstractCoreModule implements StatusManager {

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    public int getDomainMibVersion(final MIB mib, final Domain domain) {
        try {
            // doPrivileged stops the permission stack walk at this frame, so a caller lacking
            // permissions can still read the version as long as this module's code has them.
            return AccessController.doPrivileged(new PrivilegedExceptionAction<Integer>() {
                public Integer run() {
                    return fsa.getStatusManager().getDomainMibVersion(mib, domain);
                }
            });

        } catch (PrivilegedActionException e) {
            // PrivilegedActionException only wraps checked exceptions, and run declares none, so
            // unchecked exceptions from the status manager reach the caller directly; this branch
            // just unwraps defensively, and the -1 return exists only so the method compiles.
            Exception ex = e.getException();
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            // not possible
            return -1;
        }
    }

    /**
     * Checks if requested status information about specified host is available
     * @param host host in question
     * @return  <code>true</code> if the status information for the host is available (is loaded);
     *          <code>false</code> otherwise.
     */
    public boolean isStatusInfoAvailable(Host host) {
        // From here on, calls are forwarded directly, so any permission checks inside the status
        // manager see the caller's frames on the stack.
        return fsa.getStatusManager().isStatusInfoAvailable(host);
    }

    public ExtendedVar getStatus(Host host, String oid) {
        return fsa.getStatusManager().getStatus(host, oid);
    }

    public String getValueVisualRepresentation(MIBLeaf mibLeaf, SnmpVar value) {
        return fsa.getStatusManager().getValueVisualRepresentation(mibLeaf, value);
    }

    public void addStatusChangeListener(Domain product, String oid, StatusChangeListener listener) {
        fsa.getStatusManager().addStatusChangeListener(product, oid, listener);
    }

    public void removeStatusChangeListener(Domain product, String oid, StatusChangeListener listener) {
        fsa.getStatusManager().removeStatusChangeListener(product, oid, listener);
    }

    public void addBatchStatusChangeListener(Domain product, Set<String> oids, BatchStatusChangeListener listener) {
        fsa.getStatusManager().addBatchStatusChangeListener(product, oids, listener);
    }

    public void removeBatchStatusChangeListener(Domain product, Set<String> oids, BatchStatusChangeListener listener) {
         fsa.getStatusManager().removeBatchStatusChangeListener(product, oids, listener);
    }

    /**
     * Registers listener to be notified when products MIB version is changed.
     *
     * @param listener listener to be registered
     */
    public void addMibVersionistener(MibVersionListener listener) {
        // The method name must match the one StatusManager declares exactly, because this class
        // implements that interface.
        fsa.getStatusManager().addMibVersionistener(listener);
    }

    /**
     * Unregisters products MIB version change listener.
     *
     * @param listener listener to be unregistered
     */
    public void removeMibVersionListener(MibVersionListener listener) {
        fsa.getStatusManager().removeMibVersionListener(listener);
    }

    public void setStatusValueHandler(String oid, StatusValueHandler statusValueHandler) {
        fsa.getStatusManager().setStatusValueHandler(oid,statusValueHandler);
    }

    /**
     * The returned ticket is the handle unregisterCachedOIDs expects later, so callers must keep
     * it to release the registration.
     */
    public CachedOIDsTicket registerCachedOids(Set<String> oids) {
        return fsa.getStatusManager().registerCachedOids(oids);
    }

    public void unregisterCachedOIDs(CachedOIDsTicket ticket) {
        fsa.getStatusManager().unregisterCachedOIDs(ticket);
    }

    public StatusValueHandler getDefaultStatusValueHandler() {
        return fsa.getStatusManager().getDefaultStatusValueHandler();
    }

}
