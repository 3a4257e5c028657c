/*
 * Static helpers over template rows of a Table, where each template keeps a Long ID under
 * "VPNplus@TemplateID" and four long[] lists of domain IDs (local identity, local networks, remote
 * identity, remote networks) as row properties. A connection finds its template through an index
 * cached in a temp property; the index is checked against the template ID and found again by a
 * scan when it no longer matches. The domain lists are queried to see whether a domain, or a
 * non-host domain above it, is referenced. They are also pruned of IDs that no longer resolve or
 * are removed, and rendered into display strings in fields 2, 4, 6 and 8. Public methods that
 * change a row through an AbstractExtension read the policy-data-saved flag first and write it
 * back afterwards.
 */
package com.telteno.vpn.conn;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.extension.AbstractExtension;

/**
 * The affected flags declared below are distinct bits (1, 2, 4, 8), so isAffectedBy can OR them
 * together; for example, a domain named in local identity and remote networks gives 1 | 8 = 9, and
 * NOT_AFFECTED is 0.
 */
public final class Templates implements ConnectionsTableConstants
{
////////////////////////////////////////////////////////////////////////////////
// CONSTANTS


    public final static int
    NOT_AFFECTED            = 0,
    LOCAL_IDENTITY_AFFECTED = 1,
    REMOTE_IDENTITY_AFFECTED= 2,
    LOCAL_NETWORKS_AFFECTED = 4,
    REMOTE_NETWORKS_AFFECTED= 8;


    // No instances
    ////////////////////////////////////////////////////////////////////////////
    private Templates() {}


    ////////////////////////////////////////////////////////////////////////////
    public static int findTemplateForConnection(Table templatesTable, Row connection)
    {
        // Returns the row index of the connection's template, or -1 when the connection has no
        // template ID or no row carries that ID. A cached index is kept only when it is in range
        // and the row there has the same ID; otherwise a full search runs and its result is
        // written back to the temp property.
        int ind, ind1;
        // The property must hold a Long when present; any other type throws ClassCastException at
        // the cast below.
        Object ConnTemplateID = connection.getProperty("VPNplus@TemplateID");
        if (ConnTemplateID != null) {
            // We have a Template ID, let's check if template table
            // index is valid
            long connTemplateID = ((Long) ConnTemplateID).longValue();
            // A temp property, so the cached Integer index is kept apart from the connection's
            // regular properties.
            Object templateInd = connection.getTempProperty("VPNplus@TemplateInd");
            if (templateInd != null) {
                // Template table index is valid integer
                ind = ((Integer)templateInd).intValue();
                // Both bounds are needed: with 5 rows, a cached 5 or -1 falls to the else branch
                // and triggers a search.
                if (ind < templatesTable.size() && ind >= 0) {
                    // Template table index is inside templatesTable bounds,
                    // it far from garantee that we have the correct data here,
                    // but just to be closer to it, we check if a
                    // template with ConnTemplateID does exist.
                    Row template = templatesTable.rowAt(ind);
                    // getTemplateID yields null for a row without the ID property, so every
                    // template row must carry one or this unboxing throws NullPointerException.
                    long templateID = getTemplateID(template).longValue();
                    if (templateID != connTemplateID) {
                        // Most possibly template table has changed,
                        // so we need to recheck it
                        ind1 = findTemplateByID(templatesTable, connTemplateID);
                        // The cache is rewritten even when the search returns -1; the next call
                        // then sees -1 as out of range and searches again.
                        connection.setTempProperty("VPNplus@TemplateInd", new Integer(ind1));
                        ind = ind1;
                    }
                } else {
                    // Invalid template table index. It is not inside
                    // templatesTable, we need to find new correct template index
                    ind = findTemplateByID(templatesTable, connTemplateID);
                    connection.setTempProperty("VPNplus@TemplateInd", new Integer(ind));
                }
            } else {
                // Template table index is null, then find template table
                // index by template ID and create
                ind = findTemplateByID(templatesTable, connTemplateID);
                connection.setTempProperty("VPNplus@TemplateInd", new Integer(ind));
                // We can get -1 if somebody removes template from File Table
            }
        } else {
            // No template ID means no template, and the cached index is left untouched.
            ind = -1;
        }
        return ind;
    }



    // Finds a template with specified ID. Returns -1 on failure.
    ////////////////////////////////////////////////////////////////////////////
    private static int findTemplateByID(Table templatesTable, long id)
    {
        // Scans from the last row down, so if two rows share an ID the one with the higher index
        // wins. Every row must carry an ID, because the unboxing below throws on null.
        int i = templatesTable.size();

        // Iterate in backward order
        while (--i >= 0) {
            Row template = templatesTable.rowAt(i);
            if (getTemplateID(template).longValue() == id)
                return i;
        }

        return -1;
    }



    // Determines if the given domain is affected by the template.
    //
    ////////////////////////////////////////////////////////////////////////////
    public static boolean isDomainAffected
    (
        Row template,
        Domain domain,
        DomainManager dmgr
    )
    {
        // Only the two identity lists are checked here; isAffectedBy also checks both network
        // lists.
        return (isAffected(template, domain, "VPNplus@LocalIdentity", dmgr)
             || isAffected(template, domain, "VPNplus@RemoteIdentity", dmgr));
    }



    ////////////////////////////////////////////////////////////////////////////
    public static int isAffectedBy
    (
        Row template,
        Domain domain,
        DomainManager dmgr
    )
    {
        // Builds a bitmask with one bit per list that affects the domain; 0 means no list does.
        int affectedBy = 0;

        if (isAffected(template, domain, "VPNplus@LocalIdentity", dmgr))
            affectedBy |= LOCAL_IDENTITY_AFFECTED;

        if (isAffected(template, domain, "VPNplus@LocalNetworks", dmgr))
            affectedBy |= LOCAL_NETWORKS_AFFECTED;

        if (isAffected(template, domain, "VPNplus@RemoteIdentity", dmgr))
            affectedBy |= REMOTE_IDENTITY_AFFECTED;

        if (isAffected(template, domain, "VPNplus@RemoteNetworks", dmgr))
            affectedBy |= REMOTE_NETWORKS_AFFECTED;

        return affectedBy;
    }



    ////////////////////////////////////////////////////////////////////////////
    private static boolean isAffected
    (
        Row template,
        Domain domain,
        String property,
        DomainManager domainManager
    )
    {
        // The property holds a long[] of domain IDs; null is treated as no entries.
        long[] domainIDs = (long[]) template.getProperty(property);

        if (domainIDs != null) {

            final long domainID = domain.getID();

            // Walks backwards and returns on the first match, so later entries are not resolved
            // once one hits.
            for (int i = domainIDs.length; --i >= 0;) {
                if (domainIDs[i] == domainID) {
                    return true;
                } else {
                    // IDs that are not the domain itself are resolved through the domain manager;
                    // IDs that no longer resolve are skipped.
                    Domain d = domainManager.findDomain(domainIDs[i]);

                    // A non-host entry is cast to SuperDomain and matches when the domain lies
                    // beneath it, so listing a parent domain affects every descendant. The cast
                    // relies on every non-host domain being a SuperDomain.
                    if (   d != null
                        && d.isHost() == false
                        && ((SuperDomain) d).isDescendant(domain))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }



    ////////////////////////////////////////////////////////////////////////////
    public static boolean existentiallyDependsOnDeletion
    (
        Row template,
        Domain[] doomed
    )
    {
        // True when any one of the four lists would be left with no surviving endpoint after the
        // doomed domains and their subtrees are deleted.
        return
        (
            existentiallyDependsOnDeletion(template, doomed, "VPNplus@LocalIdentity") ||
            existentiallyDependsOnDeletion(template, doomed, "VPNplus@LocalNetworks") ||
            existentiallyDependsOnDeletion(template, doomed, "VPNplus@RemoteIdentity")||
            existentiallyDependsOnDeletion(template, doomed, "VPNplus@RemoteNetworks")
        );
    }



    ////////////////////////////////////////////////////////////////////////////
    private static boolean existentiallyDependsOnDeletion
    (
        Row template,
        Domain[] doomed,
        String property
    )
    {
        // A null list returns false, but an empty array returns true, because the loop body never
        // runs.
        long[] enpoints = (long[]) template.getProperty(property);

        if (enpoints != null) {
            for (int i = enpoints.length; --i >= 0;) {
                // A single endpoint outside the doomed set keeps this list alive.
                if (endpointIncluded(template, enpoints[i], doomed) == false) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }




    ////////////////////////////////////////////////////////////////////////////
    private static boolean endpointIncluded
    (
        Row template,
        long endpoint,
        Domain[] domains
    )
    {
        // Checks each given domain by ID, then recurses into the children of non-host domains, so
        // an endpoint anywhere under a doomed super domain counts as included.
        for (int i = domains.length; --i >= 0;)
        {
            Domain d = domains[i];

            if (d.getID() == endpoint)
                return true;
            else if (d.isHost() == false)
            {
                SuperDomain parent = (SuperDomain) d;
                // The child array is sized from getChildCount and filled by getChildren before
                // recursing; the recursion depth follows the depth of the domain tree.
                Domain children[] = new Domain[parent.getChildCount()];
                parent.getChildren(children);
                if (endpointIncluded(template, endpoint, children))
                    return true;
            }
        }

        return false;
    }



    ////////////////////////////////////////////////////////////////////////////
    public static boolean points(Row template, Domain domain)
    {
        // Unlike isAffected, this matches only a direct ID entry in any of the four lists and
        // ignores descendants.
        return (points(template, domain, "VPNplus@LocalIdentity")
             || points(template, domain, "VPNplus@LocalNetworks")
             || points(template, domain, "VPNplus@RemoteIdentity")
             || points(template, domain, "VPNplus@RemoteNetworks"));
    }



    ////////////////////////////////////////////////////////////////////////////
    private static boolean points(Row template, Domain domain, String property)
    {
        long[] domains = (long[]) template.getProperty(property);

        if (domains != null) {

            long domainID = domain.getID();

            for (int i = domains.length; --i >= 0;)
                if (domains[i] == domainID)
                    return true;
        }

        return false;
    }



    ////////////////////////////////////////////////////////////////////////////
    public static void updateVisibleValues(Row template, AbstractExtension owner)
    {
        // Read before any field is written, so the flag can be restored afterwards.
        boolean prevPDState = owner.getPolicyDataManager().isPolicyDataSaved();

        DomainManager domainManager = owner.getDomainManager();

        // Fields 2, 4, 6 and 8 receive the display strings; AllTemplatesTableModel reads these
        // same fields for its endpoint columns.
        updateVisibleValues(template, "VPNplus@LocalIdentity", 2, domainManager);
        updateVisibleValues(template, "VPNplus@LocalNetworks", 4, domainManager);
        updateVisibleValues(template, "VPNplus@RemoteIdentity", 6, domainManager);
        updateVisibleValues(template, "VPNplus@RemoteNetworks", 8, domainManager);

        // Restore the saved state so that updating the visible
        // values does not mark the policy as changed
        owner.getPolicyDataManager().setPolicyDataSaved(prevPDState);
    }



    ////////////////////////////////////////////////////////////////////////////
    private static void updateVisibleValues
    (
        Row template,
        String property,
        int ID,
        DomainManager domainManager
    )
    {
        long[] domains = (long[]) template.getProperty(property);

        if (domains != null) {

            int endpointNum = domains.length;
            // The initial capacity allows 16 characters per endpoint, for example 48 for three.
            StringBuffer endpointString = new StringBuffer(endpointNum << 4);

            for (int i = 0; i < endpointNum; ++i) {
                // Domains that no longer resolve are left out of the text, but their IDs stay in
                // the list.
                Domain domain = domainManager.findDomain(domains[i]);
                if (domain != null) {
                    endpointString.append(domain.toString());
                    endpointString.append(' ');
                }
            }

            int endpointStringLength = endpointString.length();

            if (endpointStringLength > 0) {
                // Drops the trailing separator: "gw1 gw2 " becomes "gw1 gw2". If no ID resolves,
                // the field is set to an empty string; a null list leaves the field unchanged.
                endpointString.setLength(endpointStringLength-1);
            }

            template.setFieldAt(new SnmpDisplayString(endpointString.toString(), null, null), ID);
        }
    }



    ////////////////////////////////////////////////////////////////////////////
    // RETURNS:
    // true : the last remaining endpoint of some property no longer exists
    // false: otherwise
    //
    public static boolean updateEndpoints(Row template, AbstractExtension owner)
    {
        boolean prevPDState = owner.getPolicyDataManager().isPolicyDataSaved();

        DomainManager domainManager = owner.getDomainManager();

        // The || chain short-circuits, so once one list reports it lost its last endpoint, the
        // lists after it are not pruned in this call.
        boolean res =(updateEndpoints(template, domainManager, "VPNplus@LocalIdentity") ||
                      updateEndpoints(template, domainManager, "VPNplus@LocalNetworks") ||
                      updateEndpoints(template, domainManager, "VPNplus@RemoteIdentity")||
                      updateEndpoints(template, domainManager, "VPNplus@RemoteNetworks"));

        // Restore the saved state so that updating the endpoints
        // does not mark the policy as changed
        owner.getPolicyDataManager().setPolicyDataSaved(prevPDState);

        return res;
    }



    ////////////////////////////////////////////////////////////////////////////
    private static boolean updateEndpoints
    (
        Row template,
        DomainManager domainManager,
        String property
    )
    {
        // Walks the list backwards and replaces the property with a one-shorter copy for each ID
        // that the domain manager cannot resolve.
        long[] domains = (long[]) template.getProperty(property);

        if (domains != null) {

            int len = domains.length;

            for (int i = len; --i >= 0;) {

                if (domainManager.findDomain(domains[i]) == null) {

                    // A last, unresolved element is reported rather than removed. For example,
                    // with [5, 7] both unresolved, 7 is dropped, giving [5]; then 5 returns true
                    // and the property stays [5].
                    if ((len - 1) == 0)
                        return true;

                    long[] newDomains = new long[len - 1];

                    // For [a, b, c] with i = 1, these two copies give [a, c]. Because the walk
                    // goes downward, indices below i still point at the same IDs after the shrink.
                    System.arraycopy(domains, 0, newDomains, 0, i);
                    System.arraycopy(domains, i + 1, newDomains, i, len - (i + 1));

                    template.setProperty(property, newDomains);

                    // Continue removing from the shortened array
                    domains = newDomains;
                    len = len - 1;
                }
            }
        }

        return false;
    }



    ////////////////////////////////////////////////////////////////////////////
    public static boolean removeEndpoint
    (
        Row template,
        Domain endpoint,
        AbstractExtension owner
    )
    {
        boolean prevPDState = owner.getPolicyDataManager().isPolicyDataSaved();

        // The domain is removed by ID only; its descendants are not touched.
        boolean res = removeEndpoint(template, endpoint.getID());

        // Restore the saved state so that removing the endpoint
        // does not mark the policy as changed
        owner.getPolicyDataManager().setPolicyDataSaved(prevPDState);

        return res;
    }



    ////////////////////////////////////////////////////////////////////////////
    private static boolean removeEndpoint(Row template, long endpointID)
    {
        // Short-circuits after the first list that held the ID, checked in the order local
        // identity, local networks, remote identity, remote networks, so an ID present in two
        // lists is removed from the first one only.
        return (removeEndpoint(template, endpointID, "VPNplus@LocalIdentity") ||
                removeEndpoint(template, endpointID, "VPNplus@LocalNetworks") ||
                removeEndpoint(template, endpointID, "VPNplus@RemoteIdentity")||
                removeEndpoint(template, endpointID, "VPNplus@RemoteNetworks"));
    }



    ////////////////////////////////////////////////////////////////////////////
    private static boolean removeEndpoint
    (
        Row template,
        long endpointID,
        String property
    )
    {
        long[] domains = (long[]) template.getProperty(property);

        if (domains != null) {

            int len = domains.length;

            // Only the highest-index occurrence is removed. Unlike updateEndpoints, a one-element
            // list can become an empty array here.
            for (int i = len; --i >= 0;)
            {
                if (domains[i] == endpointID) {

                    long[] newDomains = new long[len - 1];

                    System.arraycopy(domains, 0, newDomains, 0, i);
                    System.arraycopy(domains, i + 1, newDomains, i, len - (i + 1));

                    template.setProperty(property, newDomains);

                    return true;
                }
            }
        }

        return false;
    }



    ////////////////////////////////////////////////////////////////////////////
    public static Long getTemplateID(Row template)
    {
        // Returns null when the property is absent; a non-Long value throws ClassCastException.
        return ((Long) template.getProperty("VPNplus@TemplateID"));
    }



    ////////////////////////////////////////////////////////////////////////////
    public static void setTemplateID(Row template, Long templateID)
    {
        template.setProperty("VPNplus@TemplateID", templateID);
    }



    ////////////////////////////////////////////////////////////////////////////
    public static SnmpVar getLocalFlags(Row template)
    {
        // Falls back to row field 26 when no flags property has been set.
        SnmpVar flags = (SnmpVar) template.getProperty("VPNplus@LocalFlags");
        if (flags == null)
           flags = template.fieldAt(26);
        return flags;
    }



    ////////////////////////////////////////////////////////////////////////////
    public static void setLocalFlags(Row template, SnmpVar flags)
    {
        template.setProperty("VPNplus@LocalFlags", flags);
    }



    ////////////////////////////////////////////////////////////////////////////
    public static SnmpVar getRemoteFlags(Row template)
    {
        // Uses the same field 26 fallback as getLocalFlags.
        SnmpVar flags = (SnmpVar) template.getProperty("VPNplus@RemoteFlags");
        if (flags == null)
           flags = template.fieldAt(26);
        return flags;
    }



    ////////////////////////////////////////////////////////////////////////////
    public static void setRemoteFlags(Row template, SnmpVar flags)
    {
        template.setProperty("VPNplus@RemoteFlags", flags);
    }

}
