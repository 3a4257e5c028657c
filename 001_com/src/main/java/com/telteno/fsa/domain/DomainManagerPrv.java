package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.message.MessageGroup;

import java.io.IOException;
import java.util.List;

/**
 * Internal extension of DomainManager that adds loading, converting, ID generation and editing of
 * the domain structure.
 */
public interface DomainManagerPrv extends DomainManager {

    /**
     * Built once when the interface is first loaded, so the localized name comes from the
     * resources in place at that time.
     */
    public static final MessageGroup DOMAIN_MESSAGE_GROUP = new MessageGroup(
            ResourceUtils.getResourceString("messageGroupName"),
            ResourceUtils.getDefaultResourceString("messageGroupName"),
            "Policy_domains");

    /**
     * The identity that DomainDbSaver.saveMetainfo uses to locate the type 16 metainfo package.
     */
    public static final String METAINFO_IDENTITY = "0";

    public void initDomainPropertiesHandler();

    public void initAutoupdate();

    /**
     * Callers can catch the specific subclasses before the general DomainDbLoadingException. A
     * version failure reports through isConversionPossible whether convertDomainDb is worth
     * trying.
     */
    public DomainDbLoader loadDomainDb()
    throws DomainDbVersionException,
    DomainDbSignatureVerificationException,
    NoDomainStructureException,
    NoActivePolicyDataException,
    DomainDbLoadingException;

    /**
     * Cleans the domain database.
     */
    public void unloadDomainDb();

    /**
     * Converts the loaded domain database to a format
     * compatible with this version of <em>FSPMC</em>.
     * 
     * @throws DomainDbConvertingException
     */
    public void convertDomainDb() throws DomainDbConvertingException;

    public void updateDomainTree(final DomainDbLoader domainDbLoader);

    public int getHostsCount(final List<? extends Domain> domains);

    /**
     * Returns the maximum domain ID currently in use.
     * 
     * @return the maximum domain ID currently in use
     * @see #generateNextDomainId()
     */
    public long getMaxDomainId();

    /**
     * Sets the maximum domain ID in use.
     * 
     * @param maxDomainId
     */
    public void setMaxDomainId(final long maxDomainId);

    /**
     * Generates the next available domain ID and updates
     * {@link #getMaxDomainId()} accordingly.
     * 
     * @return the next available domain ID
     */
    public long generateNextDomainId();

    /**
     * The identities that DomainDbSaver.saveDomain passes when locating a domain's type 17
     * package.
     */
    public Object[] getDomainDirectoryIdentities(final Domain domain);

    public void setRootDomain(final SuperDomain rootDomain);

    /**
     * Adds domains as described by the specified operation.
     * 
     * @param operation the operation to run
     * @throws ReadOnlyModeException
     * @throws IOException 
     */
    public void addDomains(final AddDomainsOperation operation)
    throws ReadOnlyModeException, IOException;

    /**
     * Removes the specified list of domains.
     * 
     * @param domains the list of domains to remove
     * @throws ReadOnlyModeException
     * @throws IOException 
     */
    public void removeDomains(final List<? extends Domain> domains)
    throws ReadOnlyModeException, IOException;

    /**
     * Moves the specified list of domains to the specified target domain.
     * 
     * @param domains the list of domains to move
     * @param targetDomain the target domain parent
     * @throws ReadOnlyModeException
     * @throws IOException 
     */
    public void moveDomains(final List<? extends Domain> domains, final SuperDomain targetDomain)
    throws ReadOnlyModeException, IOException;

    public void addDomainPropertiesHandler(final DomainPropertiesHandler handler);

    public void removeDomainPropertiesHandler(final DomainPropertiesHandler handler);

    public DomainPropertiesHandler getCombinedDomainPropertiesHandler();

    public void setAutoupdateProperty(final Domain domain, final boolean autoupdateValue);

    /**
     * Checks that the domain to be added is unique according to its
     * unique properties. Throws an exception if this is not the case.
     * <p>
     * Should be called between <code>startUIDUniquenessCheck()</code> and
     * <code>finishUIDUniquenessCheck()</code> if there is a chance that more
     * than one check may be performed.
     * 
     * @param domain the domain to be added
     * @param existingDomain the domain with the same uniqueness value
     *   property as <code>domain</code>
     * @throws IllegalArgumentException
     */
    public void checkDomainPropertiesUniqueness(
            final Domain domain,
            final Domain existingDomain)
    throws IllegalArgumentException;

    /**
     * Call this before a batch of checkDomainPropertiesUniqueness or getHostWithTheSameUID calls,
     * and call finishUIDUniquenessCheck afterwards.
     */
    public void startUIDUniquenessCheck();

    public Host getHostWithTheSameUID(final Host host);

    public void finishUIDUniquenessCheck();

    public void updateDomains(final UpdateDomainsOperation operation);

    public void setDomainOperationObserver(final DomainOperationObserver observer);

    public void setDomainTreeRefreshingObserver(final DomainTreeRefreshingObserver observer);

    public DomainTreeRefreshingObserver getDomainTreeRefreshingObserver();

    /**
     * Members of an interface are public even without the modifier.
     */
    void addUpdateDomainPropertiesObserver(final UpdateDomainPropertiesObserver observer);

    void removeUpdateDomainPropertiesObserver(final UpdateDomainPropertiesObserver observer);

}
