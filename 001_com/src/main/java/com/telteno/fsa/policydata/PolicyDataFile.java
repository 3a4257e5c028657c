/*
 * Stands for one policy data file, identified by domain, product ID and policy data ID. It is
 * built either from an existing package location, whose parts are parsed, or from those three
 * values, in which case the location is looked up on first use. As an Observer, every notification
 * marks the file changed and clears the manager's saved and distributed flags. An RITable or
 * PolicyDataKey argument also fires a value-change event. equals() and hashCode() use the three
 * identifying fields, so equal files can serve as one key in sets and maps.
 */
package com.telteno.fsa.policydata;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.util.Observable;
import java.util.Observer;

final class PolicyDataFile implements Observer, Debug {
    static final JTrace T = JTrace.CREATE_TRACE();
    
    private final FsaPrivateApi fsa;
    private PackageLocation location = null;
    Domain domain;
    String productID;
    String policyDataID;
    boolean loaded = false;
    boolean changed = false;
    boolean exists = true;

    /**
     * The last identity holds the domain ID. The name must be "product.policyData" and is split at
     * the last dot, so "a.b.c" gives product "a.b" and policy data "c". Each failure, including a
     * bad number, ends in IllegalArgumentException.
     */
    PolicyDataFile(FsaPrivateApi fsa, PackageLocation location)
            throws IllegalArgumentException {
        this.fsa = fsa;
        Object[] identities = location.getIdentities();
        String domainIDStr = identities[identities.length - 1].toString();
        try {
            // Parsed in radix 36, so "1z" gives 1*36+35 = 71.
            long domainID = Long.parseLong(domainIDStr, 36);
            domain = fsa.getDomainManagerPrv().findDomain(domainID);
            if (domain == null) {
                throw new IllegalArgumentException(
                        "cannot find domain with ID = " + domainID);
            }
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException(
                    "invalid domain ID number = " + domainIDStr);
        }
        String name = location.getName();
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex == -1) {
            throw new IllegalArgumentException(
                    "package name does not contain dots");
        }
        productID = name.substring(0, dotIndex);
        policyDataID = name.substring(dotIndex + 1);
        // location is set only after every check has passed.
        this.location = location;
    }

    /**
     * location stays null here; getPackageLocation() looks it up the first time it is asked for.
     */
    PolicyDataFile(FsaPrivateApi fsa, 
                Domain domain, String productID, String policyDataID) {
        this.fsa = fsa;
        this.domain = domain;
        this.productID = productID;
        this.policyDataID = policyDataID;
    }

    final PackageLocation getPackageLocation() {
        // The location is looked up once and cached, and later calls return the same object.
        if (location == null) {
            // 19 is the package type of policy data files
            location = fsa.getCommManagerPrv().getPackageLocation(
                    19,
                    fsa.getDomainManagerPrv().getDomainDirectoryIdentities(domain),
                    productID + '.' + policyDataID);
        }
        return location;
    }

    public final void update(Observable o, Object arg) {
        changed = true;
        PolicyDataManagerPrv policyDataManager = fsa.getPolicyDataManagerPrv();
        // The saved and distributed flags are cleared before the event fires, so listeners already
        // see the policy data as unsaved. Other argument types only mark the file changed and fire
        // nothing.
        policyDataManager.setPolicyDataSaved(false);
        policyDataManager.setPolicyDistributed(false);

        if (arg instanceof RITable) {
            RITable table = (RITable)arg;
            Domain domain = table.getDomain();
            String oid = table.getStorageOID();
            String policyDataID = table.getPolicyDataID();
            policyDataManager.firePolicyDataValueChanged(domain, oid, policyDataID);
        } else if (arg instanceof PolicyDataKey) {
            PolicyDataKey key = (PolicyDataKey)arg;
            Domain domain = key.domain;
            String oid = key.oid;
            String policyDataID = key.policyDataID;
            policyDataManager.firePolicyDataValueChanged(domain, oid, policyDataID);
        }
    }

    public final int hashCode() {
        // XOR of the same three fields that equals() compares, which keeps the two consistent.
        return domain.hashCode() ^ productID.hashCode() ^ policyDataID.hashCode();
    }

    public final boolean equals(Object obj) {
        if (obj != null) {
            try {
                PolicyDataFile pdf = (PolicyDataFile)obj;
                return pdf.domain.equals(domain)
                        && pdf.productID.equals(productID)
                        && pdf.policyDataID.equals(policyDataID);
            } catch (ClassCastException ex) {
                // A value of another type is never equal.
                return false;
            }
        } else {
            return false;
        }
    }

    public final String toString() {
        return "PolicyDataFile [policyDataID=" + policyDataID
                + ", productID=" + productID
                + ", domain=" + domain
                + ", location=" + location
                + ", loaded=" + loaded
                + ", changed=" + changed
                + ", exists=" + exists + ']';
    }
}
