/*
 * Builds host message loaders for a message type from one of three sources: stored host data for a
 * list of domains, an open multi-package stream, or a single package location. Each source is
 * wrapped in a loader that parses packages with the type's parser. createFiltering then may add
 * age filtering, driven by session properties under the type's clean-up prefix.
 */
package com.telteno.fsa.hostmessage;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;

import java.io.IOException;
import java.util.List;

public final class HostMessageManagerImpl extends AbstractCoreModule
implements HostMessageManagerPrv {

    public HostMessageLoader startLoading(HostMessageType type, 
            List<? extends Domain> domains) throws IOException {
        return createFiltering(new MultipleHostMessageLoader(type, 
                type.createParser(fsa.getMIBManager()), 
                fsa.getCommManager().getHostDataService().getHostData(
                domains, type.getPackageType(), true)
                ));
    }
    
    public HostMessageLoader startLoading(HostMessageType type, 
            MultiplePackageInputStream in) {
        return createFiltering(new MultipleHostMessageLoader(type, 
                type.createParser(fsa.getMIBManager()), in));
    }
    
    public HostMessageLoader startLoading(HostMessageType type, 
            PackageLocation location) {
        return createFiltering(new SingleHostMessageLoader(type, 
                type.createParser(fsa.getMIBManager()), location));
    }
    
    /**
     * When "<prefix>.on" is false, the raw loader is returned. In read-only mode old messages are
     * only hidden; otherwise they are also deleted from host data in chunks of
     * "<prefix>.deletionChunkSize", for example "fsa.report.cleanup.deletionChunkSize" for AV
     * reports.
     */
    private HostMessageLoader createFiltering(HostMessageLoader loader) {
        final HostMessageType type = loader.getMessageType();
        if (!isFilteringOn(type)) {
            return loader;
        } else {
            if (fsa.getSessionManager().isReadOnlyMode()) {
                return new LimitedAgeHostMessageLoader(loader, getMaxAge(type));
            } else {
                return new OldHostMessagesCleanUpLoader(loader, getMaxAge(type),
                        getDeletionChunkSize(type), fsa.getCommManagerPrv().getHostDataServicePrv());
            }
        }
    }
    
    private boolean isFilteringOn(HostMessageType type) {
        return fsa.getSessionManager().getBooleanProperty(
                type.getCleanUpPropertyPrefix() + ".on");
    }
    
    /**
     * maxAge is compared with ages in milliseconds by the filtering loaders. An unparseable
     * configured value falls back to the property's default, and if that also fails, the error is
     * rethrown unchecked.
     */
    private long getMaxAge(HostMessageType type) {
        try {
            return LongUtils.parseLong(fsa.getSessionManager().getProperty(
                    type.getCleanUpPropertyPrefix() + ".maxAge"));
        } catch (FNumberFormatException ex) {
            try {
                return LongUtils.parseLong(fsa.getSessionManager().getDefaultPropertyValue(
                        type.getCleanUpPropertyPrefix() + ".maxAge"));
            } catch(FNumberFormatException e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    private int getDeletionChunkSize(HostMessageType type) {
        return fsa.getSessionManager().getIntProperty(
                type.getCleanUpPropertyPrefix() + ".deletionChunkSize");
    }
    
}
