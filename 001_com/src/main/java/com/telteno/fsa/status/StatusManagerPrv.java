package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.status.handlers.StatusValueHandler;

import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * Private StatusManager interface
 */
public interface StatusManagerPrv extends StatusManager {

    /**
     *  Status message group as it is presented to user
     */
    static MessageGroup STATUS_MESSAGE_GROUP = new MessageGroup(ResourceUtils.getResourceString("messageGroupName"), 
                                                                ResourceUtils.getDefaultResourceString("messageGroupName"),
                                                                "Status");    
    
    void init();
    
    void installHandlers();

    void startInitialStatusLoading();

    void continueInitialStatusLoading();

    /**
     * Non-blocking check. Use waitForInitialStatusLoadingFinished to block until loading ends.
     */
    boolean isInitialStatusLoadingComplete();

    void addInitialParsingListener(InitialStatusLoadingListener l);

    void removeInitialParsingListener(InitialStatusLoadingListener l);

    /**
     * Blocks the calling thread and can end early by interruption.
     */
    void waitForInitialStatusLoadingFinished() throws InterruptedException;

    Enumeration<String> getInstalledProductVersions(MIBProduct product);
    
    /**
     * Overload that narrows the lookup to one domain.
     */
    Enumeration<String> getInstalledProductVersions(MIBProduct product, Domain domain);

    /**
     * Kept separate from getStatus, which is inherited from StatusManager.
     */
    ExtendedVar getStatusImpl(Host host, String oid);

    /**
     * The no-argument overload is distinct from isStatusInfoAvailable(Host) in StatusManager.
     */
    boolean isStatusInfoAvailable();
    
    void fireInitialStatusLoadingEvent(int eventType);

    void addStatusParsingListener(StatusParsingListener statusParsingListener);

    void removeStatusParsingListener(StatusParsingListener statusParsingListener);

    void addStatusArrivalTimeListener(StatusArrivalTimeListener listener);

    void removeStatusArrivalTimeListener(StatusArrivalTimeListener listener);

    /**
     * Refreshes everything. refreshStatusForDomains below limits the refresh to given domains and
     * their super domains.
     */
    void refreshAll();

    /**
     * Refresh the status in the hosts and hosts in the super domains of the given domains, making sure that no host is
     * refreshed more than one time.
     * 
     * @param domains The domains from which status should be refreshed.
     */
    void refreshStatusForDomains(List<? extends Domain> domains);

    /**
     * Read side of setStatusValueHandler, keyed by the same OID string.
     */
    StatusValueHandler getValueHandler(String oid);

    /**
     * Read side of setStatusArrivalTime.
     */
    Date getStatusArrivalTime(Host host);

    
    /**
     * Checks if specified host is in cache.
     * @param host host in question 
     * @return true is host is in cache false otherwise.
     */
    boolean inCache(Host host);

    /**
     * Removes specified host property if present from host temporary properties and cache 
     * @param host host in question
     */
    void removeTempPropertyForHost(Host host);

    /**
     * Gets status cache manager
     * @return status cache manager
     */
    StatusLRU getLRU();

    /**
     * Checks if oid is registered in status manager.
     * @param oid oid in question
     * @return true if status manager knows specified oid
     */
    boolean isRegistredOid(String oid);

    void initialStatusLoadingThreadFinished(boolean initStatusLoaded);

    void fireStatusInfoAvailable(Host host);

    /**
     * Returns a boxed Boolean, so callers that unbox the result should allow for null.
     */
    Boolean getStatusInfoPresent(Host host);

    void setStatusInfoPresent(Host host, Boolean value);

    void setStatusArrivalTime(Host host, Date date);

    /**
     * Takes a list so one notification covers several hosts.
     */
    void fireStatusArrivalTime(List<Host> hosts);

    Map<String, ExtendedVar> getTransientPropertyNames(Domain host);

    void setTransientProperty(Host host, String name, ExtendedVar value);

    /**
     * Removes specified host property if present from host temporary properties 
     * @param host host in question 
     */
    void removeAllTempPropertyForHost(Host host);

    /**
     * Adds warning message to status message tab
     * @param title message title
     * @param message message text
     */
    void addWarningInStatusMessageTab(String title, String message);

    /**
     * Adds error message to status message tab
     * @param title message title
     * @param message message text
     */
    void addErrorInStatusMessageTab(String title, String message);

    /**
     * Loads table for specifies domain. If it not exists in data cache creates new
     * and loads proper version
     * @param domain domain to load version for
     */
    void setMibVersion(Domain domain, MIB mib, Integer version);

    /**
     * Takes a SuperDomain, whereas setMibVersion accepts any Domain.
     */
    void removeMibVersion(SuperDomain sd, MIB mib);

    Domain getFakeRootDomain();

    /**
     * Per host, listener lists grouped under a String key. The same shape is used for single-OID
     * listeners below.
     */
    Map<String, List<BatchStatusChangeListener>> getBatchListeners(Domain host);

    Map<String, List<StatusChangeListener>> getStatusChangedListeners(Domain host);

}
