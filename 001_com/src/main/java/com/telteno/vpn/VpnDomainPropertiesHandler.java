/*
 * Maintains the VPN-related properties of hosts in the domain tree: the identity type, the e-mail
 * and X.500 DN lists, and the order of the IP and DNS name lists. init registers the handler with
 * the domain manager, together with a structure listener. For each host in a structure-change
 * event, that listener moves or inserts the polled actual identity at the front of the host's
 * identity list. The manager calls the describe methods (IDs, names, values, pages, uniqueness
 * key), the host-to-host copy methods and the autoregistration method.
 * updateHostPropertiesFromStatus drives the status path: per host it resets shared instance flags,
 * runs the private helpers in a fixed order, collects changed properties in a BitSet and reports
 * the host between domainWillBeUpdated and domainUpdated. A map from lowercased first identity to
 * host or hosts is built lazily during that pass and dropped at its end; it is used to warn when
 * another host has the same identity.
 */
package com.telteno.vpn;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.common.app.Context;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.net.DNSName;
import com.telteno.shaded.common.net.EmailAddress;
import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.net.X500DN;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The component responsible for maintaining
 * domain-related VPN properties of hosts.
 * <p>
 * <b>Autoupdate mechanisms provided by the handler</b><br>
 * These auto-updates deal with:<br>
 * - VPN identity type and its values.<br>
 * - VPN specific properties that depend on VPN identity type.<br>
 * <p>
 * <b>VPN identity type and its values</b><br>
 * VPN identity type and its values can be updated from the status
 * (if set on, using the corresponding properties).<br>
 * The handler tries to find the actual VPN identity (from the polled status)
 * in the list of VPN identities and moves it to the front of the list.
 * If it is not found and auto-update is on, the actual identity is inserted
 * at the front of the list; otherwise a message is added.
 * If the identity type has been updated, but the list of VPN identities is empty,
 * a warning is added about that;
 * if the actual VPN identity has a bad format, a similar message is added.
 * </p>
 * <p>
 * If the VPN identity of the endpoint has been changed,
 * a message is added naming another endpoint with the same VPN identity (if any).
 * </p>
 * <p>
 * <b>VPN specific properties that depend on VPN identity type</b><br>
 * VPN specific endpoint properties, which depend on VPN identity type,
 * such as EMailList and X500DNList, can be updated from the status
 * (if set on, using the corresponding properties).<br>
 * </p>
 */
public final class VpnDomainPropertiesHandler
        extends AbstractExtension
        implements DomainPropertiesHandler {

    private static final boolean DEBUG = false;


    // Local declarations //

    private static final JTrace T = JTrace.CREATE_TRACE();


    // Resource keys //


    private static final String autoupdateQueueName = Resources.get("autoupdateQueueName");

    /**
     * The same queue name resolved from the default resource strings, so the message manager
     * receives both a localized and a non-localized form of the queue, just as it does for each
     * message text.
     */
    private static final String nonLocalizedAutoupdateQueueName =
            Resources.getDefaultString("autoupdateQueueName");

    /**
     * Log name passed first to each addMessage call made by this handler.
     */
    private static final String autoupdateMessageLog = "Host_Properties_Autoupdate";


    // Property IDs and names //

    private static final int PROP_COUNT = 3;

    /**
     * Local indexes 0 to 2 address PropIDs and PropNames and are what the describe methods take;
     * they are not the bit positions used in update BitSets, which come from the combined handler
     * through getDomainPropertyIndexes.
     */
    private static final int VPN_IDENTITY_TYPE_PROP_INDEX = 0;

    private static final int EMAIL_PROP_INDEX = 1;

    private static final int X500DN_PROP_INDEX = 2;

    /**
     * Property IDs reported by getPropertyID and searched by getPropertyIndex;
     * getDomainPropertyIndexes repeats the same three literals when it asks the combined handler
     * for its indexes, so a change here must be made there as well.
     */
    private static final String PropIDs[] = new String[PROP_COUNT];

    static {
        PropIDs[VPN_IDENTITY_TYPE_PROP_INDEX] = "2213.17.1";
        PropIDs[EMAIL_PROP_INDEX] = "2213.17.2";
        PropIDs[X500DN_PROP_INDEX] = "2213.17.3";
    }

    /**
     * Display names loaded from resources once, at class initialization.
     */
    private static final String PropNames[] = new String[PROP_COUNT];

    static {
        PropNames[VPN_IDENTITY_TYPE_PROP_INDEX] = Resources.get("vpnIdentityType");
        PropNames[EMAIL_PROP_INDEX] = Resources.get("email");
        PropNames[X500DN_PROP_INDEX] = Resources.get("x500dn");
    }


    //////////////////////
    // Instance members //
    //////////////////////


    // Fields for use of auto-updating Domains attributes //

    private boolean somePropertiesUpdated;

    /**
     * Like somePropertiesUpdated, reset for each host in updateHostPropertiesFromStatus and only
     * ever set to true by the helpers; somePropertiesUpdated decides whether the host is reported,
     * and this flag records that a change touched the host's identity.
     */
    private boolean identityHasBeenUpdated;

    /**
     * Stays true unless checkIdentityUniqueness, run before a list that holds the host's identity
     * is replaced, finds another host with the identity the host had then; the shared-identity
     * message after the updates is only sent while this is true.
     */
    private boolean identityWasUnique;

    /**
     * Limits checkIdentityUniqueness to one lookup per host, so only the state before the first
     * identity-relevant change is tested.
     */
    private boolean identityUniquenessChecked;

    /**
     * Keys are lowercased first VPN identities, with an empty string for hosts without one; a
     * value is a single Host, or a list once two or more hosts share the key. Non-null only while
     * updateHostPropertiesFromStatus runs, and filled on first lookup.
     */
    private Map identities; // identity -> Host or List of Hosts


    // Property indexes in the combined properties handler, set by getDomainPropertyIndexes() //


    private int vpnIdentityTypePropertyIndex;


    /**
     * Like the other four index fields, this is a position in the combined handler, not the local
     * *_PROP_INDEX constant; these positions are the bits set in the BitSets passed to
     * domainUpdated.
     */
    private int emailAddressListPropertyIndex;


    private int x500DNListPropertyIndex;


    /**
     * The DNS name and IP list indexes belong to properties that are not among this handler's own
     * three; bits for them are set when this handler initializes or reorders those lists.
     */
    private int dnsNamesPropertyIndex;


    private int ipAddressListPropertyIndex;



    //////////////////////////////
    // Extension global methods //
    //////////////////////////////



    public final void init(Context context) {
        // The superclass init runs before getDomainManager is used, and the listener is registered
        // before the handler itself.
        super.init(context);
        final DomainManagerPrv domainManager = (DomainManagerPrv) getDomainManager();
        // For each affected host with property autoupdate or VPN init-from-status enabled, the
        // actual identity is brought to the front of its list. Nothing is reported to the domain
        // manager from here, and the null BitSet makes the helper skip setting property bits.
        domainManager.addDomainStructureListener(new DomainStructureAdapter() {
            public void domainsChanged(DomainStructureEvent event) {
                Domain[] children = event.getChildren();
                // An event without a children array is treated as concerning its own node only.
                if (children == null)
                    children = new Domain[] { event.getNode() };
                for (int i = children.length; --i >= 0;) {
                    Domain child = children[i];
                    if (!child.isHost())
                        continue;
                    Host host = (Host) child;
                    boolean autoupdateProperties = host.getAutoupdateProperties();
                    boolean vpnInitFromStatus = host.getVPNInitFromStatus();
                    // Hosts with both switches off are left alone. With only init-from-status on,
                    // updateActualIdentity can still reorder an existing entry, but it will not
                    // insert a missing one, because the overwrite flag passed is false.
                    if (!autoupdateProperties && !vpnInitFromStatus)
                        continue;
                    updateActualIdentity(host, autoupdateProperties, null); // update the actual VPN identity
                }
            }
        });
        // From here on the domain manager calls the DomainPropertiesHandler methods below.
        domainManager.addDomainPropertiesHandler(this);
    }



/////////////////////////////////////
// DomainPropertiesHandler methods //
/////////////////////////////////////



    ///////////////////////////////////////////////////////
    // Methods to get unique properties and their values //
    ///////////////////////////////////////////////////////


    public final int getUniquePropertiesCount() {
        // Exactly one unique property, index 0: the host's first VPN identity as returned by
        // getUniquePropertyValue.
        return 1;
    }


    /**
     * Returns the host's first VPN identity in lower case, so identities that differ only in
     * letter case count as equal; non-host domains and hosts without an identity give null. Any
     * index other than 0 is rejected.
     */
    public final String getUniquePropertyValue(Domain domain, int uniquePropIndex) {
        switch (uniquePropIndex) {
            case 0:
                if (domain.isHost()) {
                    String vpnIdentity = VPN.getFirstVPNIdentity((Host) domain);
                    if (vpnIdentity != null)
                        return vpnIdentity.toLowerCase();
                }
                return null;
            default:
                throw new IllegalArgumentException("unknown unique property index: " + uniquePropIndex);
        }
    }


////////////////////////////////////
// Methods to handle uniqueness   //
////////////////////////////////////


    /*
        Here, uniqueness means that the same VPN identity
        cannot be the first VPN identity
        of more than one endpoint.
    */


    public final void startPropertyUniquenessCheck() {
    }


    /**
     * Conflicts are not resolved here: the same constant is returned whatever the arguments, and
     * none of them is read.
     */
    public final int handleUniquePropertyConflict(
            int propertyIndex,
            Domain firstDomain, // the already added domain
            Domain theDomainBeingAdded,
            Map unusedUniqueViewByDomain[],
            Object theIgnoredUpdateTicket
    ) {
        return 2;
    }


    /**
     * Builds the localized message for index 0 with both domains as arguments; other indexes
     * throw, matching getUniquePropertyValue.
     */
    public final String getPropertyUniquenessErrorMessage(Domain ignoredDomain, Domain ignoredDomain2, int propertyIndex) {
        switch (propertyIndex) {
            case 0:
                return Resources.get("propUniquenessError.vpnId", ignoredDomain, ignoredDomain2);
            default:
                throw new IllegalArgumentException("unknown unique property index: " + propertyIndex);
        }
    }


    public final void finishPropertyUniquenessCheck() {
    }


    //////////////////////////////////////////////////
    // Methods to inquirie about properties, values //
    //////////////////////////////////////////////////



    public final int getPropertiesCount() {
        return PROP_COUNT;
    }


    /**
     * Maps a local index from 0 to PROP_COUNT-1 to its ID; an out-of-range index throws rather
     * than returning null.
     */
    public final String getPropertyID(int index) {
        if (index < 0 || index >= PROP_COUNT)
            throw new IllegalArgumentException("unknown property index: " + index);
        return PropIDs[index];
    }


    /**
     * Linear search of the three IDs from the end; an unknown ID, null included, gives -1, since
     * equals on a non-null string is false for null.
     */
    public final int getPropertyIndex(String propID) {
        for (int i = PROP_COUNT; --i >= 0;) {
            if (PropIDs[i].equals(propID))
                return i;
        }
        return -1;
    }



    public final String getPropertyName(int index) {
        if (index < 0 || index >= PROP_COUNT)
            throw new IllegalArgumentException("unknown property index: " + index);
        return PropNames[index];
    }



    /**
     * Returns the display text of the identity type, or the e-mail or X.500 DN list string as
     * stored on the host. Non-host domains give null before the index is checked, so a bad index
     * only throws for hosts.
     */
    public final String getPropertyValue(Domain domain, int propIndex) {
        if (domain.isHost()) {
            Host host = (Host) domain;
            switch (propIndex) {
                case VPN_IDENTITY_TYPE_PROP_INDEX:
                    // The stored type number is turned into a position in VPN.VPNIdentityList, and
                    // that entry is returned.
                    return VPN.VPNIdentityList[VPN.getListIndexByIdentityType(host.getVPNIdentityType())];
                case EMAIL_PROP_INDEX:
                    return host.getEmailAddressList();
                case X500DN_PROP_INDEX:
                    return host.getX500DNList();
                default:
                    throw new IllegalArgumentException("unknown property index: " + propIndex);
            }
        }
        return null;
    }



    /**
     * A host gets one VPN properties page bound to this handler; other domain kinds add nothing.
     */
    public final void getPropertiesPages(Domain domain, List pages) {
        if (domain.isHost())
            pages.add(new VPNPropertiesPage(this));
    }



    /*
        Initializes the host's VPN properties from the autoregistration file.
    */

    public final void initHostPropertiesFromAutoreg(Host host, IniFile autoreg) throws IllegalArgumentException {
        // Parsing and setting of the properties are left wholly to VPNAutoregParser; its
        // exceptions propagate to the caller.
        try {
            VPNAutoregParser.initPropertiesFromAutoreg(host, autoreg);
        } catch (Throwable ex) {
            throw ex;
        }
    }



    /**
     * Copies refHost's VPN properties into hostToInit, but only into properties that are still
     * empty: a type of -1, or a null or blank e-mail or X.500 DN list. For example, if hostToInit
     * has type 3, an empty e-mail list and DN list "cn=a", only the e-mail list is copied.
     * domainUpdated is sent only when at least one setter returned true, and it carries the bits
     * of those properties.
     */
    public final void initHostPropertiesFromHost(Host hostToInit, Host refHost, Object domainsUpdateTicket) {
        // Must run before any bit is set, because the bit positions are the combined handler's
        // indexes, not the local constants.
        getDomainPropertyIndexes(); // refresh the indexes in the combined properties handler
        DomainManagerPrv domainManager = (DomainManagerPrv) getDomainManager();
        // Announced unconditionally, even when no property ends up changing.
        domainManager.domainWillBeUpdated(domainsUpdateTicket, hostToInit);
        BitSet updatedProps = null;

        // Only the empty properties of the host are initialized.
        if ((hostToInit.getVPNIdentityType() == -1) && hostToInit.setVPNIdentityType(refHost.getVPNIdentityType())) {
            // The BitSet is created only when the first property actually changes, so its null
            // state also decides whether domainUpdated is called at the end.
            if (updatedProps == null)
                updatedProps = new BitSet();
            updatedProps.set(vpnIdentityTypePropertyIndex);
        }
        String hostEmailList = hostToInit.getEmailAddressList();
        // Blank means null or whitespace only; the bit is set only when the setter returns true.
        if (((hostEmailList == null) || (hostEmailList.trim().length() == 0)) && hostToInit.setEmailAddressList(refHost.getEmailAddressList())) {
            if (updatedProps == null)
                updatedProps = new BitSet();
            updatedProps.set(emailAddressListPropertyIndex);
        }
        String hostX500DNList = hostToInit.getX500DNList();
        if (((hostX500DNList == null) || (hostX500DNList.trim().length() == 0)) && hostToInit.setX500DNList(refHost.getX500DNList())) {
            if (updatedProps == null)
                updatedProps = new BitSet();
            updatedProps.set(x500DNListPropertyIndex);
        }
        if (updatedProps != null)
            domainManager.domainUpdated(domainsUpdateTicket, hostToInit, updatedProps);
    }


    /**
     * Opposite rule to initHostPropertiesFromHost: each non-empty property of refHost overwrites
     * hostToUpdate, while a type of -1 or a null or blank list on refHost keeps the current value.
     * For example, a refHost with type 4, e-mail list " " and DN list "cn=b" updates the type and
     * the DN list but keeps hostToUpdate's e-mail list.
     */
    public final void replaceHostPropertiesFromHost(Host hostToUpdate, Host refHost, Object domainsUpdateTicket) {
        getDomainPropertyIndexes(); // refresh the indexes in the combined properties handler
        DomainManagerPrv domainManager = (DomainManagerPrv) getDomainManager();
        domainManager.domainWillBeUpdated(domainsUpdateTicket, hostToUpdate);
        BitSet updatedProps = null;

        // Empty values of the reference host don't overwrite the existing ones.
        int refHostVPNIdentityType = refHost.getVPNIdentityType();
        // A type of -1 counts as empty, as in initHostPropertiesFromHost, so it is never copied.
        if ((refHostVPNIdentityType != -1) && hostToUpdate.setVPNIdentityType(refHostVPNIdentityType)) {
            if (updatedProps == null)
                updatedProps = new BitSet();
            updatedProps.set(vpnIdentityTypePropertyIndex);
        }
        String refHostEmailList = refHost.getEmailAddressList();
        if ((refHostEmailList != null) && (refHostEmailList.trim().length() > 0) && hostToUpdate.setEmailAddressList(refHostEmailList)) {
            if (updatedProps == null)
                updatedProps = new BitSet();
            updatedProps.set(emailAddressListPropertyIndex);
        }
        String refHostX500DNList = refHost.getX500DNList();
        if ((refHostX500DNList != null) && (refHostX500DNList.trim().length() > 0) && hostToUpdate.setX500DNList(refHostX500DNList)) {
            if (updatedProps == null)
                updatedProps = new BitSet();
            updatedProps.set(x500DNListPropertyIndex);
        }
        // Same reporting rule as above: domainUpdated is sent only when some setter returned true.
        if (updatedProps != null)
            domainManager.domainUpdated(domainsUpdateTicket, hostToUpdate, updatedProps);
    }




    ////////////////////////////
    // Host Autoupdate        //
    ////////////////////////////


    public final void getHostPropertyOIDs(Set oidSet) {
        // updateHostPropertiesFromStatus tests updatedPropIDs for exactly these six status OIDs;
        // the last two are the DNS name and IP lists, which this handler only initializes or
        // reorders.
        oidSet.add("1.3.6.1.4.1.2213.17.2.11.1"); // vpnIdentityType
        oidSet.add("1.3.6.1.4.1.2213.17.2.11.2"); // eMailAddressList
        oidSet.add("1.3.6.1.4.1.2213.17.2.11.3"); // x500DNList
        oidSet.add("1.3.6.1.4.1.2213.17.2.11.10"); // actualVPNIdentity
        oidSet.add("1.3.6.1.4.1.2213.11.2.90.7"); // dnsNameList
        oidSet.add("1.3.6.1.4.1.2213.11.2.90.8"); // ipAddressList
    }



    /**
     * Applies polled status to hosts. For each host with status available, it resets the per-host
     * flags, announces the update and runs the helpers in the order below. If any helper changed
     * something, it may warn about a shared identity, then adds the host to updatedHosts and calls
     * domainUpdated with the bits collected. Which helpers run depends on which OIDs are in
     * updatedPropIDs and on the host's autoupdate and init-from-status switches.
     */
    public void updateHostPropertiesFromStatus(Collection hostsToUpdate, Collection updatedPropIDs,
            Collection updatedHosts, Object domainsUpdateTicket
    ) {
        // Each flag says whether the matching status value is listed as changed in this poll; a
        // helper only runs when its flag is set.
        boolean handleVPNIdentityType = updatedPropIDs.contains("1.3.6.1.4.1.2213.17.2.11.1");
        boolean handleEmailAddressList = updatedPropIDs.contains("1.3.6.1.4.1.2213.17.2.11.2");
        boolean handleX500DNList = updatedPropIDs.contains("1.3.6.1.4.1.2213.17.2.11.3");
        boolean handleActualVPNIdentity = updatedPropIDs.contains("1.3.6.1.4.1.2213.17.2.11.10");

        boolean initDNSList = updatedPropIDs.contains("1.3.6.1.4.1.2213.11.2.90.7"); // dnsNameList
        boolean initIPList = updatedPropIDs.contains("1.3.6.1.4.1.2213.11.2.90.8"); // ipAddressList


        // Refreshes the combined indexes once per call, before any helper sets bits.
        getDomainPropertyIndexes(); // refresh the indexes in the combined properties handler
        BitSet updatedProperties = new BitSet();

        DomainManagerPrv domainManager = (DomainManagerPrv) getDomainManager();
        int initialCapacity = domainManager.getTotalHostCount();
        // A fresh, empty map for each call; it is only filled if some host needs an identity
        // lookup.
        identities = new HashMap(initialCapacity + initialCapacity >>> 1);

        Iterator iter = hostsToUpdate.iterator();
        // The loop counts down from size() while taking elements from the iterator, so it visits
        // each element once, in iteration order.
        for (int i = hostsToUpdate.size(); --i >= 0;) {
            Host host = (Host) iter.next();
            // Hosts without status info are skipped entirely, without a domainWillBeUpdated call.
            if (!getStatusManager().isStatusInfoAvailable(host))
                continue;

            // One BitSet is reused for every host, so it must be cleared here, or bits from the
            // previous host would be reported again.
            updatedProperties.clear();

            domainManager.domainWillBeUpdated(domainsUpdateTicket, host);

            boolean overWriteHostProps = host.getAutoupdateProperties();
            boolean vpnInitFromStatus = host.getVPNInitFromStatus();

            // These flags are instance fields shared with the helpers, so they are reset for each
            // host before any helper runs.
            somePropertiesUpdated = false;
            identityWasUnique = true;
            identityUniquenessChecked = false;
            identityHasBeenUpdated = false;

            // With overwrite on, the status always wins. With only init-from-status on, the list
            // is filled only when it is null; an empty string counts as set here, unlike in the
            // DNS and IP checks below.
            if (handleEmailAddressList && (overWriteHostProps || (vpnInitFromStatus && (host.getEmailAddressList() == null)))) {
                 updateEMailAddresses(host, updatedProperties);
            }
            if (handleX500DNList && (overWriteHostProps || (vpnInitFromStatus && (host.getX500DNList() == null)))) {
                updateX500DNs(host, updatedProperties);
            }
            // DNS and IP lists are only initialized from status, never when overwrite is on, and
            // only when init-from-status is on and the list is null or empty; with overwrite on,
            // only updateActualIdentity below touches these lists.
            if (initDNSList) {
                String hostDNSList = host.getDNSNameList();
                if (!overWriteHostProps && vpnInitFromStatus && ((hostDNSList == null) || (hostDNSList.length() == 0))) {
                    initDNS(host, updatedProperties);
                }
            }
            if (initIPList) {
                String hostIPList = host.getIPList();
                if (!overWriteHostProps && vpnInitFromStatus && ((hostIPList == null) || (hostIPList.length() == 0))) {
                    initIP(host, updatedProperties);
                }
            }
            // The type is updated before the actual identity because updateActualIdentity reads
            // host.getVPNIdentityType() to choose the IP or DNS list; in the other order, a type
            // change in the same poll would be missed for that list.
            if (handleVPNIdentityType && (overWriteHostProps || (vpnInitFromStatus && (host.getVPNIdentityType() == -1)))) {
                updateVPNIdentityType(host, updatedProperties);
            }
            // Runs last, so it works on an IP or DNS list as just initialized above.
            if (handleActualVPNIdentity && (overWriteHostProps || vpnInitFromStatus)) {
                updateActualIdentity(host, overWriteHostProps, updatedProperties);
            }

            // Nothing is reported for a host whose helpers changed nothing, although
            // domainWillBeUpdated was already sent for it.
            if (somePropertiesUpdated) {
                // The warning is sent only when some change touched the identity and no earlier
                // uniqueness check found a host with this host's previous identity; the lookup
                // uses the host's current first identity against the map as filled during this
                // call.
                if (identityHasBeenUpdated && identityWasUnique) {
                    Object conflictingHost = findHostWithTheSameVpnIdentity(host);
                    if (conflictingHost != null) {
                        getMessageManager().addMessage(
                            autoupdateMessageLog,
                            autoupdateQueueName, nonLocalizedAutoupdateQueueName, this,
                            Resources.get("sameVpnId", host, conflictingHost),
                            Resources.getDefaultString("sameVpnId", host, conflictingHost)
                        );
                    }
                }
                // updatedHosts may be null; then hosts are only reported through domainUpdated.
                if (updatedHosts != null)
                    updatedHosts.add(host);
                domainManager.domainUpdated(domainsUpdateTicket, host, updatedProperties);
            }
        }
        // Drops the map so the next call rebuilds it from the current tree;
        // findHostWithTheSameVpnIdentity needs it non-null, so it can only be used while this
        // method runs.
        identities = null;
    }


    //////////////////////
    // Instance methods //
    //////////////////////


    private void getDomainPropertyIndexes() {
        // Looks up, in the domain manager's combined handler, the positions of the five properties
        // this class sets bits for; these are the positions domainUpdated receives, so they are
        // refreshed at each entry point that sets bits.
        DomainManagerPrv domainManager = (DomainManagerPrv) getDomainManager();
        DomainPropertiesHandler propertiesHandler = domainManager.getCombinedDomainPropertiesHandler();
        vpnIdentityTypePropertyIndex = propertiesHandler.getPropertyIndex("2213.17.1"); // VPN PropIDs[0]
        emailAddressListPropertyIndex = propertiesHandler.getPropertyIndex("2213.17.2"); // VPN PropIDs[1]
        x500DNListPropertyIndex = propertiesHandler.getPropertyIndex("2213.17.3"); // VPN PropIDs[2]
        // The DNS name and IP list IDs are not among this handler's own PropIDs.
        dnsNamesPropertyIndex = propertiesHandler.getPropertyIndex("2213.11.7");
        ipAddressListPropertyIndex = propertiesHandler.getPropertyIndex("2213.11.8");
    }

    private void updateX500DNs(Host host, BitSet updatedProperties) {
        // A null status leaves the host untouched and adds no message.
        ExtendedVar statusVar = getStatusManager().getStatus(host, "1.3.6.1.4.1.2213.17.2.11.3");
        if (statusVar != null) {
            // Trimmed before validation and comparison, so surrounding whitespace in the status
            // never counts as a change.
            String x500DNList = statusVar.toString().trim();
            // Check the accuracy of the status
            if ((x500DNList.length() != 0) && !X500DN.isValidList(x500DNList)) {
                // An invalid non-empty list only produces a message, and the host keeps its old
                // list; an empty list skips validation and can replace a non-empty stored list.
                String message = Resources.get("x500HaveInvalidFormat", host, x500DNList);
                String nonLocalizedMessage = Resources.getDefaultString("x500HaveInvalidFormat", host, x500DNList);
                getMessageManager().addMessage(
                    autoupdateMessageLog,
                    autoupdateQueueName, nonLocalizedAutoupdateQueueName, this,
                    2,
                    message,
                    nonLocalizedMessage
                );
            } else {
                String hostX500DNList = host.getX500DNList();
                String oldStrValue = getNonNullValue(hostX500DNList);
                // Case-insensitive comparison with the stored list, null read as empty: stored
                // "CN=a" and status "cn=a" are equal, as are a stored null and an empty status,
                // and neither case changes anything.
                if (!x500DNList.equalsIgnoreCase(oldStrValue)) {
                    // When the DN list is the identity source, the uniqueness check runs before
                    // the new value is stored, so it tests the identity the host had before.
                    if (host.getVPNIdentityType() == 4) { // X.500 DN
                        checkIdentityUniqueness(host);
                        identityHasBeenUpdated = true;
                    }
                    host.setX500DNList(x500DNList); // doesn't affect on the internal hash map.
                    if (updatedProperties != null)
                        updatedProperties.set(x500DNListPropertyIndex);
                    String messageID;
                    // A null stored list gives the "inited" message; any other stored value, an
                    // empty string included, gives "updated".
                    if (hostX500DNList == null)
                        messageID = "x500DNInited";
                    else
                        messageID = "x500DNUpdated";
                    getMessageManager().addMessage(
                        autoupdateMessageLog,
                        autoupdateQueueName, nonLocalizedAutoupdateQueueName, this, 1,
                        Resources.get(messageID, host), Resources.getDefaultString(messageID, host)
                    );
                    somePropertiesUpdated = true;
                }
            }
        }
    }

    /**
     * Same flow as updateX500DNs, applied to the e-mail list, with identity type 3 triggering the
     * uniqueness check.
     */
    private void updateEMailAddresses(Host host, BitSet updatedProperties) {
        ExtendedVar statusVar = getStatusManager().getStatus(host, "1.3.6.1.4.1.2213.17.2.11.2");
        if (statusVar != null) {
            String eMailAddressList = statusVar.toString().trim();
            // Check the accuracy of the status
            if ((eMailAddressList.length() != 0) && !EmailAddress.isValidList(eMailAddressList)) {
                String message = Resources.get("emailAddressesHaveInvalidFormat", host, eMailAddressList);
                String nonLocalizedMessage = Resources.getDefaultString("emailAddressesHaveInvalidFormat", host,
                                                                        eMailAddressList);
                getMessageManager().addMessage(
                    autoupdateMessageLog,
                    autoupdateQueueName, nonLocalizedAutoupdateQueueName, this,
                    2,
                    message,
                    nonLocalizedMessage
                );
            } else {
                String hostEmailAddressList = host.getEmailAddressList();
                String oldStrValue = getNonNullValue(hostEmailAddressList);
                if (!eMailAddressList.equalsIgnoreCase(oldStrValue)) {
                    if (host.getVPNIdentityType() == 3) { // e-mail address
                        checkIdentityUniqueness(host);
                        identityHasBeenUpdated = true;
                    }
                    host.setEmailAddressList(eMailAddressList); // doesn't affect on the internal hash map.
                    if (updatedProperties != null)
                        updatedProperties.set(emailAddressListPropertyIndex);
                    String messageID;
                    if (hostEmailAddressList == null)
                        messageID = "eMailInited";
                    else
                        messageID = "eMailUpdated";
                    getMessageManager().addMessage(
                        autoupdateMessageLog,
                        autoupdateQueueName, nonLocalizedAutoupdateQueueName, this, 1,
                        Resources.get(messageID, host), Resources.getDefaultString(messageID, host)
                    );
                    somePropertiesUpdated = true;
                }
            }
        }
    }


    private void updateVPNIdentityType(Host host, BitSet updatedProperties) {
        ExtendedVar statusVar = getStatusManager().getStatus(host, "1.3.6.1.4.1.2213.17.2.11.1");
        if (statusVar != null) {
            // Holds the raw status text so the error message can show it even when the value is
            // not an SnmpInt.
            String vpnIdentityTypeStr = statusVar.toString();
            // Check the accuracy of the status
            try {
                // A status that is not an integer goes to the same invalid-type message, by
                // throwing NumberFormatException into the catch below.
                if (!(statusVar instanceof SnmpInt))
                    throw new NumberFormatException();
                SnmpInt statusIntVar = (SnmpInt) statusVar;
                vpnIdentityTypeStr = statusIntVar.getValue();
                // An empty integer value is ignored without a message rather than reported as
                // invalid.
                if ((vpnIdentityTypeStr != null) && (vpnIdentityTypeStr.length() > 0)) {
                    int vpnIdentityType = statusIntVar.getIntValue();
                    // Integers that VPN.isHostVPNIdentityType rejects are reported as invalid, and
                    // the stored type is kept.
                    if (!VPN.isHostVPNIdentityType(vpnIdentityType))
                        throw new NumberFormatException();
                    int hostVPNIdentityType = host.getVPNIdentityType();
                    // Only a different value changes the host; -1 as the old type selects the
                    // "inited" message.
                    if (vpnIdentityType != hostVPNIdentityType) {
                        host.setVPNIdentityType(vpnIdentityType);
                        if (updatedProperties != null)
                            updatedProperties.set(vpnIdentityTypePropertyIndex);
                        String messageID;
                        if (hostVPNIdentityType == -1)
                            messageID = "vpnIdInited";
                        else
                            messageID = "vpnIdUpdated";
                        getMessageManager().addMessage(
                            autoupdateMessageLog,
                            autoupdateQueueName, nonLocalizedAutoupdateQueueName, this, 1,
                            Resources.get(messageID, host), Resources.getDefaultString(messageID, host)
                        );
                        // After a type change, a second message names the new identity type when
                        // the host has no identity list for it; the new type is kept anyway.
                        if (VPN.getVPNIdentityList(host) == null) {
                            int listIndex = VPN.getListIndexByIdentityType(vpnIdentityType);
                            getMessageManager().addMessage(
                                autoupdateMessageLog,
                                autoupdateQueueName, nonLocalizedAutoupdateQueueName, this, 2,
                                Resources.get("emptyIdProperty", host, VPN.VPNIdentityList[listIndex]),
                                Resources.getDefaultString("emptyIdProperty", host, VPN.VPNIdentityList[listIndex])
                            );
                        }
                        // identityHasBeenUpdated is set here without a uniqueness check, so
                        // identityWasUnique keeps whatever value earlier helpers left.
                        somePropertiesUpdated = true;
                        identityHasBeenUpdated = true;
                    }
                }
            } catch (NumberFormatException e) {
                String message = Resources.get("vpnIdentityTypeIsInvalid", host, vpnIdentityTypeStr);
                String nonLocalizedMessage = Resources.getDefaultString("vpnIdentityTypeIsInvalid", host,
                                                                         vpnIdentityTypeStr);
                getMessageManager().addMessage(
                    autoupdateMessageLog,
                    autoupdateQueueName, nonLocalizedAutoupdateQueueName, this,
                    2,
                    message,
                    nonLocalizedMessage
                );
            }
        }
    }

    private void updateActualIdentity(Host host, boolean overWriteHostProps, BitSet updatedProperties) {
        // An absent status reads as an empty string, and an empty actual identity changes nothing.
        ExtendedVar statusVar = getStatusManager().getStatus(host, "1.3.6.1.4.1.2213.17.2.11.10");
        boolean identityWasUpdated = false;
        String actualIdentity = getNonNullValue(statusVar);
        if (actualIdentity.length() > 0) {
            int actualIdentityType = host.getVPNIdentityType();
            // Only types 1 and 2 are handled; for other types the actual identity is ignored.
            if (actualIdentityType == 1 || actualIdentityType == 2) {
                String identityList = VPN.getVPNIdentityList(host);
                // A missing list is treated as empty, so the found-elsewhere branch cannot be
                // taken and only the insert or not-found branches apply.
                if (identityList == null)
                    identityList = "";
                // A list whose first entry is the actual identity is left unchanged.
                if (findIdentity(identityList, actualIdentity) != 0) {
                    // Position of the actual identity as a whole whitespace-delimited word;
                    // matching is case-sensitive, unlike the lowercased uniqueness keys.
                    int actualIdentityIndex = findIdentity(identityList, actualIdentity);
                    if (actualIdentityIndex != -1) {
                        // move the actual identity to the front of the list
                        String identitiesBefore = identityList.substring(0, actualIdentityIndex).trim();
                        // Cuts the entry out and puts it first. For list "a b c" and actual "b":
                        // index 2, before "a", after "c", new list "b a c". A space between before
                        // and after is added only when both are non-empty.
                        String identitiesAfter = identityList.substring(actualIdentityIndex + actualIdentity.length()).trim();
                        identityList =
                                actualIdentity + ' '
                                + identitiesBefore
                                + ((identitiesBefore.length() > 0 && identitiesAfter.length() > 0) ? " " : "")
                                + identitiesAfter;
                        // The rewritten list is stored back as the IP or DNS list according to the
                        // type, and the matching combined index is flagged when a BitSet was
                        // given.
                        if (actualIdentityType == 1) { // IP address
                            host.setIPList(identityList);
                            if (updatedProperties != null)
                                updatedProperties.set(ipAddressListPropertyIndex);
                        } else if (actualIdentityType == 2) { // FQDN
                            host.setDNSNameList(identityList);
                            if (updatedProperties != null)
                                updatedProperties.set(dnsNamesPropertyIndex);
                        }
                        identityWasUpdated = true;
                    } else {
                        // A missing identity is inserted at the front only under overwrite, and
                        // only if it is a valid IP address or DNS name for the type; otherwise a
                        // message is added and the list stays as it was.
                        if (overWriteHostProps) {
                            if (actualIdentityType == 1) { // IP address
                                if (IP.isValid(actualIdentity)) {
                                    identityList = actualIdentity + ' ' + identityList;
                                    host.setIPList(identityList);
                                    identityWasUpdated = true;
                                    if (updatedProperties != null)
                                        updatedProperties.set(ipAddressListPropertyIndex);
                                } else {
                                    getMessageManager().addMessage(
                                        autoupdateMessageLog,
                                        autoupdateQueueName, nonLocalizedAutoupdateQueueName, this, 4,
                                        Resources.get("actualIdentityIsAWrongIP", host, actualIdentity),
                                        Resources.getDefaultString("actualIdentityIsAWrongIP", host, actualIdentity)
                                    );
                                }
                            } else if (actualIdentityType == 2) { // FQDN
                                if (DNSName.isValid(actualIdentity)) {
                                    identityList = actualIdentity + ' ' + identityList;
                                    host.setDNSNameList(identityList);
                                    identityWasUpdated = true;
                                    if (updatedProperties != null)
                                        updatedProperties.set(dnsNamesPropertyIndex);
                                } else {
                                    getMessageManager().addMessage(
                                        autoupdateMessageLog,
                                        autoupdateQueueName, nonLocalizedAutoupdateQueueName, this, 4,
                                        Resources.get("actualIdentityIsAWrongDNS", host, actualIdentity),
                                        Resources.getDefaultString("actualIdentityIsAWrongDNS", host, actualIdentity)
                                    );
                                }
                            }
                        } else {
                            // Without overwrite, a missing identity is reported only when the list
                            // has entries; an empty list stays empty and no message is added.
                            if (identityList.length() > 0) {
                                getMessageManager().addMessage(autoupdateMessageLog,
                                    autoupdateQueueName, nonLocalizedAutoupdateQueueName, this, 4,
                                    Resources.get("actualIdentityNotFound", host, actualIdentity),
                                    Resources.getDefaultString("actualIdentityNotFound", host, actualIdentity)
                                );
                            }
                        }
                    }
                    // A reorder or an insert sets both flags; in the status path this makes the
                    // host count as updated and enables the shared-identity check.
                    if (identityWasUpdated) {
                        getMessageManager().addMessage(
                            autoupdateMessageLog,
                            autoupdateQueueName, nonLocalizedAutoupdateQueueName, this, 1,
                            Resources.get("actualIdentitySetTo", host, actualIdentity),
                            Resources.getDefaultString("actualIdentitySetTo", host, actualIdentity)
                        );
                        somePropertiesUpdated = true;
                        identityHasBeenUpdated = true;
                    }
                }
            }
        }
    }

    static int findIdentity(String hayStack, String needle) {
        int occurrenceIndex = hayStack.indexOf(needle);
        while (occurrenceIndex != -1) {
            int occurrenceEndIndex = occurrenceIndex + needle.length();
            // Character.isSpace accepts only space, tab, line feed, form feed and carriage return
            // as separators.
            if ((occurrenceIndex == 0 || Character.isSpace(hayStack.charAt(occurrenceIndex - 1)))
                    && (occurrenceEndIndex == hayStack.length() || Character.isSpace(hayStack.charAt(occurrenceEndIndex)))
            ) {
                return occurrenceIndex;
            }
            // Resumes one character after the rejected hit, so overlapping occurrences are still
            // examined.
            occurrenceIndex = hayStack.indexOf(needle, occurrenceIndex + 1);
        }
        return -1;
    }


    /**
     * Sets the DNS name list from status when the status list is non-empty and valid; an invalid
     * list only adds a message. The caller runs this only when the stored list is null or empty,
     * so a change always gives the "inited" message.
     */
    private void initDNS(Host host, BitSet updatedProperties) {
        ExtendedVar statusVar = getStatusManager().getStatus(host, "1.3.6.1.4.1.2213.11.2.90.7");
        if (statusVar == null)
            return;
        String dnsList = statusVar.toString().trim();
        if (dnsList.length() > 0) {
            if (DNSName.isValidList(dnsList)) {
                // With type 2, the uniqueness check runs before the new list is stored, as in
                // updateX500DNs.
                if (host.getVPNIdentityType() == 2) { // FQDN
                    checkIdentityUniqueness(host);
                    identityHasBeenUpdated = true;
                }
                host.setDNSNameList(dnsList);
                if (updatedProperties != null)
                    updatedProperties.set(dnsNamesPropertyIndex);
                getMessageManager().addMessage(
                    autoupdateMessageLog,
                    autoupdateQueueName, nonLocalizedAutoupdateQueueName, this, 1,
                    Resources.get("DNSInited", host), Resources.getDefaultString("DNSInited", host)
                );
                somePropertiesUpdated = true;
            } else {
                String message = Resources.get("DNSsHaveInvalidFormat", host, dnsList);
                String nonLocalizedMessage = Resources.getDefaultString("DNSsHaveInvalidFormat", host, dnsList);
                getMessageManager().addMessage(
                    autoupdateMessageLog,
                    autoupdateQueueName, nonLocalizedAutoupdateQueueName, this,
                    2, message, nonLocalizedMessage
                );
            }
        }
    }

    /**
     * Same steps as initDNS applied to the IP list, with type 1 triggering the uniqueness check.
     */
    private void initIP(Host host, BitSet updatedProperties) {
        ExtendedVar statusVar = getStatusManager().getStatus(host, "1.3.6.1.4.1.2213.11.2.90.8");
        if (statusVar == null)
            return;
        String ipList = statusVar.toString().trim();
        if (ipList.length() > 0) {
            if (IP.isValidList(ipList)) {
                if (host.getVPNIdentityType() == 1) { // IP address
                    checkIdentityUniqueness(host);
                    identityHasBeenUpdated = true;
                }
                host.setIPList(ipList);
                if (updatedProperties != null)
                    updatedProperties.set(ipAddressListPropertyIndex);
                getMessageManager().addMessage(
                    autoupdateMessageLog,
                    autoupdateQueueName, nonLocalizedAutoupdateQueueName, this, 1,
                    Resources.get("IPInited", host), Resources.getDefaultString("IPInited", host)
                );
                somePropertiesUpdated = true;
            } else {
                String message = Resources.get("IPsHaveInvalidFormat", host, ipList);
                String nonLocalizedMessage = Resources.getDefaultString("IPsHaveInvalidFormat", host, ipList);
                getMessageManager().addMessage(
                    autoupdateMessageLog,
                    autoupdateQueueName, nonLocalizedAutoupdateQueueName, this,
                    2, message, nonLocalizedMessage
                );
            }
        }
    }

    /*
        Returns another host having the same first VPN identity, or null.
        The identity map is filled lazily from the whole domain tree.
    */
    private Object findHostWithTheSameVpnIdentity(Host host) {
        // Builds the map on first use within a status pass; later lookups in the same pass reuse
        // it, so hosts changed since then are still keyed by their earlier identity.
        if (identities.size() == 0)
            fillIdentities(getDomainManager().getRootDomain());

        // Looks up the lowercased first identity; a host without one uses the empty key, so it
        // matches other hosts that have no identity.
        Object hostOrListObj = identities.get(getNonNullValue(VPN.getFirstVPNIdentity(host)).toLowerCase());
        // A null entry or a single Host is handled by the cast; the host itself is excluded
        // because fillIdentities also stored it, so a lone entry for this host gives null.
        try {
            Host anotherHost = (Host) hostOrListObj;
            return (anotherHost != host) ? anotherHost : null;
        } catch (ClassCastException CCEx) {
        }
        // Reached only when the entry is a list; returns the last element that is not the host
        // itself.
        List hostsList = (List) hostOrListObj;
        for (int i = hostsList.size(); --i >= 0;) {
            Object anotherHostObj = hostsList.get(i);
            if (anotherHostObj != host)
                return anotherHostObj;
        }
        return null;
    }

    /**
     * Walks the tree recursively from parent and puts each host under its lowercased first
     * identity; any child that is not a host is cast to SuperDomain and descended into.
     */
    private void fillIdentities(SuperDomain parent) {
        int childCount = parent.getChildCount();
        for (int i = childCount; --i >= 0;) {
            Domain domain = parent.getChildAt(i);
            if (domain.isHost()) {
                Host host = (Host) domain;
                String identity = getNonNullValue(VPN.getFirstVPNIdentity(host)).toLowerCase();
                // put returns the entry previously stored under the key; if there was one, the
                // entry is rebuilt so no host is lost.
                Object prevVPNHostObj = identities.put(identity, host);
                if (prevVPNHostObj != null) {
                    // A previous single Host becomes a two-element list of it and the new host; if
                    // the cast fails, the previous entry is a list, and the new host is appended
                    // to it.
                    try {
                        Host prevVPNHost = (Host) prevVPNHostObj;
                        List hostsList = new FArrayList(2);
                        hostsList.add(prevVPNHost);
                        hostsList.add(host);
                        prevVPNHostObj = hostsList;
                    } catch (ClassCastException CCEx) {
                        List hostsList = (List) prevVPNHostObj;
                        hostsList.add(host);
                    }
                    // Replaces the lone host that put just stored with the combined list.
                    identities.put(identity, prevVPNHostObj);
                }
            } else {
                fillIdentities((SuperDomain) domain);
            }
        }
    }

    /*
        Checks, at most once per processed host, whether another host
        already has the same VPN identity.
    */
    private void checkIdentityUniqueness(Host host) {
        // Only the first call per host does a lookup; later identity-relevant changes to the same
        // host skip it.
        if (!identityUniquenessChecked) {
            Object hostObjWithTheSameVpnId = findHostWithTheSameVpnIdentity(host);
            if (hostObjWithTheSameVpnId != null)
                identityWasUnique = false;
            identityUniquenessChecked = true;
        }
    }


    /**
     * Turns null into an empty string and trims anything else, so callers can compare and
     * lowercase the result without null checks.
     */
    static String getNonNullValue(Object obj) {
        if (obj == null)
            return "";
        return obj.toString().trim();
    }

}
