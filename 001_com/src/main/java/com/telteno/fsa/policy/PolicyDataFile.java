/*
 * Identifies one stored policy data file by domain, product ID and policy data, and tracks whether
 * it is loaded, changed and present in storage. One constructor parses these parts from a
 * PackageLocation whose last identity is the domain ID and whose name is product, dot, policy data
 * ID. getPackageLocation builds a location back in the same shape. As an Observer, update marks
 * the file changed and the whole policy unsaved and undistributed, then forwards the change to
 * policy change listeners. Equality and hash use only domain, product ID and policy data, so the
 * flags can change without moving an entry in a hash set.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.policy.RITable;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageLocation;

import java.util.Observable;
import java.util.Observer;

public final class PolicyDataFile implements Observer
{

	private final Domain domain;
	private final String productId;
    private final PolicyData policyData;
    private final FsaPrivateApi fsa;
    /**
     * loaded and changed start false and exists starts true; update sets changed, and otherwise
     * only the setters alter these flags.
     */
    private boolean loaded = false;
    private boolean changed = false;
    private boolean exists = true;
    /**
     * Cached hash where 0 means not yet computed, so a hash that happens to be 0 is recomputed on
     * every call.
     */
    private int hashCode = 0;

    /**
     * Creates a policy data file based on its package key. The file is not
     * loaded to memory.
     */
    PolicyDataFile (FsaPrivateApi fsa, PackageLocation location)
        throws PolicyFileInitializationException
    {
        this.fsa = fsa;
        // Each helper throws PolicyFileInitializationException on a malformed location or an
        // unknown domain or policy data, so an object is created only for a location that resolves
        // fully.
        this.domain = findDomain(location);
        this.productId = getProductId(location);
        this.policyData = getPolicyDataId(location);
    }

    private Domain findDomain (PackageLocation location)
        throws PolicyFileInitializationException
    {
        // Identities end with {..., domain.parent, domain.id}, IDs in base 36
        Object[] identities = location.getIdentities();
        // Fewer than two identities is rejected with the notInDomainTree cause.
        if (identities.length < 2)
            throw new PolicyFileInitializationException(
                ResourceUtils.getDefaultResourceString(
                    "invalidLocation", new Object[] {
                        ResourceUtils.getDefaultCauseString("invalidLocation.notInDomainTree")
                }),
                ResourceUtils.getResourceString("invalidLocation", new Object[] {
                    ResourceUtils.getCauseString("invalidLocation.notInDomainTree")
                })
            );

        String domainIdStr = identities[identities.length - 1].toString();
        long domainId;
        try {
            // Base-36 parse: for example "1z" gives 1*36 + 35 = 71; text that is not a base-36
            // number throws NumberFormatException, reported as invalidDomainId.
            domainId = Long.parseLong(domainIdStr, 36);
        } catch (NumberFormatException ex) {
            throw new PolicyFileInitializationException(
                ResourceUtils.getDefaultResourceString(
                    "invalidDomainId",
                    new Object[] { domainIdStr }
                ),
                ResourceUtils.getResourceString(
                    "invalidDomainId", new Object[] { domainIdStr }
                )
            );
        }

        // The ID must name a domain the domain manager can find; otherwise the file is rejected as
        // domainNotFound.
        Domain domain = fsa.getDomainManagerPrv().findDomain(domainId);

        if (domain == null)
            throw new PolicyFileInitializationException(
                ResourceUtils.getDefaultResourceString(
                    "domainNotFound",
                    new Object[] { domainIdStr }
                ),
                ResourceUtils.getResourceString(
                    "domainNotFound", new Object[] { domainIdStr }
                )
            );

        // With exactly two identities the parent is not checked; with more, the second-to-last
        // must parse and equal the found domain's parent ID, so a file under the wrong parent
        // directory is rejected.
        if (identities.length > 2) {
            String parentDomainIdStr = identities[identities.length - 2].toString();
            long parentDomainId;
            try {
                parentDomainId = Long.parseLong(
                    parentDomainIdStr,
                    36
                );
            } catch (NumberFormatException ex) {
                throw new PolicyFileInitializationException(
                    ResourceUtils.getDefaultResourceString(
                        "invalidDomainId",
                        new Object[] { parentDomainIdStr }
                    ),
                    ResourceUtils.getResourceString(
                        "invalidDomainId", new Object[] { parentDomainIdStr }
                    )
                );
            }

            // Parent should match the parent in domain's id
            SuperDomain parent = domain.getParent();
            // A domain without a parent also fails here whenever a parent ID is present.
            if (parent == null || parent.getID() != parentDomainId)
                throw new PolicyFileInitializationException(
                    ResourceUtils.getDefaultResourceString(
                        "invalidLocation",
                        new Object[]{ ResourceUtils.getDefaultCauseString(
                            "invalidLocation.parentDirectoryIsWrong") }),
                    ResourceUtils.getResourceString(
                        "invalidLocation",
                        new Object[]{ ResourceUtils.getCauseString(
                            "invalidLocation.parentDirectoryIsWrong") })
                );
        }
        return domain;
    }



    private String getProductId (PackageLocation location)
        throws PolicyFileInitializationException
    {
        // Use product ID from the policy data file name.
        String name = location.getName();
        // lastIndexOf splits at the final dot: the name "ab.c.p1" yields product "ab.c" here and
        // policy data ID "p1" in getPolicyDataId; a name without any dot is invalidPackageName.
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex == -1)
            throw new PolicyFileInitializationException(
                ResourceUtils.getDefaultResourceString(
                    "invalidPackageName", new Object[] { name }
                ),
                ResourceUtils.getResourceString(
                    "invalidPackageName", new Object[] { name }
                )
            );

        return name.substring(0, dotIndex);
    }

    private PolicyData getPolicyDataId (PackageLocation location)
        throws PolicyFileInitializationException
    {
        // Use policy ID from the policy data file name.
        String name = location.getName();
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex == -1)
            throw new PolicyFileInitializationException(
                ResourceUtils.getDefaultResourceString(
                    "invalidPackageName", new Object[] { name }
                ),
                ResourceUtils.getResourceString(
                    "invalidPackageName", new Object[] { name }
                )
            );

        // The text after the last dot is looked up among the manager's policy datas; an ID
        // matching none is reported as policyNotFound.
        String policyDataId = name.substring(dotIndex + 1);

        PolicyData policyData;
        policyData = PolicyDataImpl.findPolicyById(
            policyDataId, fsa.getPolicyManagerPrv().getPolicyDatas()
        );

        if (policyData == null)
            throw new PolicyFileInitializationException(
                ResourceUtils.getDefaultResourceString(
                    "policyNotFound",
                    new Object[] { policyDataId }),
                ResourceUtils.getResourceString(
                    "policyNotFound", new Object[] { policyDataId }
                )
            );

        return policyData;
    }


    /**
     * Builds an entry from known parts with no lookups or validation; the flags keep their initial
     * values.
     */
    PolicyDataFile
    (
        FsaPrivateApi fsa,
        Domain domain,
        String productID,
        PolicyData policyData
    )
    {
        this.fsa = fsa;
        this.domain = domain;
        this.productId = productID;
        this.policyData = policyData;
    }

    public Domain getDomain() {
        return domain;
    }

    public String getProductId() {
        return productId;
    }

    public PolicyData getPolicyData() {
        return policyData;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.loaded = isLoaded;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Plain setter: unlike update, it does not mark the policy unsaved or undistributed.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean getExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public PackageLocation getPackageLocation() {
        return getPackageLocation(policyData);
    }

    /**
     * The domain and product ID are this file's, but the ID part of the name comes from
     * targetPolicyData, so a caller can address the same product file under another policy data;
     * the product, dot, ID name is the shape the parsing constructor reads.
     */
    public PackageLocation getPackageLocation(PolicyData targetPolicyData)
    {
        if (targetPolicyData == null)
            throw new NullPointerException("Target policy must not be null");

        // 19 is the same value the transactions list in getPackageTypes.
        return fsa.getCommManagerPrv().getPackageLocation(
            19,
            fsa.getDomainManagerPrv().getDomainDirectoryIdentities(/* use this */ domain),
            productId + '.' + targetPolicyData.getId()
        );
    }

    public void update(Observable o, Object arg)
    {
        // Whatever arg is, the file is marked changed and the whole policy unsaved and not
        // distributed before any listener is told.
        changed = true;
        fsa.getPolicyManager().setPolicySaved(false);
        fsa.getPolicyManagerPrv().setPolicyDistributed(false);

        // Only RITable and PolicyDataKey args carry a domain, OID and policy data to fire; for any
        // other arg, including null, no change event is fired.
        if (arg instanceof RITable) {
            RITable table = (RITable) arg;
            Domain domain = table.getDomain();
            String oid = table.getOid();
            PolicyData policyDataID = table.getPolicyData();

            fsa.getPolicyManagerPrv().firePolicyChanged(domain, oid, policyDataID);
        } else if (arg instanceof PolicyDataKey) {
            PolicyDataKey key = (PolicyDataKey) arg;

            Domain domain = key.getDomain();
            String oid = key.getOID();
            PolicyData policyData = key.getPolicyData();

            fsa.getPolicyManagerPrv().firePolicyChanged(domain, oid, policyData);
        }
    }

    /**
     * With hashes d, p and q for domain, productId and policyData, the result is ((17*37 + d)*37 +
     * p)*37 + q, wrapping on int overflow; for example d = p = q = 1 gives ((629 + 1)*37 + 1)*37 +
     * 1 = 862508. The cached value stays valid because the three fields are final.
     */
    public int hashCode() {
        if (this.hashCode == 0) {
            int result = 17;

            result = 37 * result + domain.hashCode();
            result = 37 * result + productId.hashCode();
            result = 37 * result + policyData.hashCode();

            this.hashCode = result;
        }

        return this.hashCode;
    }

    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        // An argument that is not a PolicyDataFile makes the cast throw ClassCastException, which
        // is caught and reported as not equal; the flags take no part in the comparison.
        try {
            PolicyDataFile pdf = (PolicyDataFile)obj;
            return (pdf.domain.equals(this.domain) &&
                    pdf.productId.equals(this.productId) &&
                    pdf.policyData.equals(this.policyData));
        } catch (ClassCastException ex) {
            return false;
        }
    }

    public String toString () {
        return
            "PolicyDataFile [policyData=" + policyData +
                ", productId=" + productId + ", domain=" + domain +
                ", loaded=" + loaded + ", changed=" + changed +
                ", exists=" + exists + ']';
    }
}
