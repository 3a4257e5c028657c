package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.shaded.common.io.FByteArrayOutputStream;

import java.util.Set;

/**
 * Every method forwards to fsa.getPolicyManagerPrv(), with fsa inherited from PolicyManagerProxy.
 * The target is looked up again on each call, so whatever it returns at that moment is used; this
 * class keeps no state besides moduleID.
 */
public class PolicyManagerPrvProxy
    extends PolicyManagerProxy
    implements PolicyManagerPrv
{
    public static final ModuleID moduleID = new ClassNameModuleID();

    public void init() {
        fsa.getPolicyManagerPrv().init();
    }

    public String getCurrentEditorClassName() {
        return fsa.getPolicyManagerPrv().getCurrentEditorClassName();
    }

    public String getCurrentEditorDescription()  {
        return fsa.getPolicyManagerPrv().getCurrentEditorDescription();
    }

    public MIB getCurrentEditorMIB() {
        return fsa.getPolicyManagerPrv().getCurrentEditorMIB();
    }

    public PolicyValueHandler getValueHandler(final String policyDataID) {
        return fsa.getPolicyManagerPrv().getValueHandler(policyDataID);
    }

    public TableInheritanceHandler getTableInheritanceHandler(final String policyDataID) {
        return fsa.getPolicyManagerPrv().getTableInheritanceHandler(policyDataID);
    }

    public void setExcludedProducts(Set shortProductOidSet) {
        fsa.getPolicyManagerPrv().setExcludedProducts(shortProductOidSet);
    }

    public void distributePolicies() {
        fsa.getPolicyManagerPrv().distributePolicies();
    }

    public void exportPolicy(final Host externalHost) {
        fsa.getPolicyManagerPrv().exportPolicy(externalHost);
    }

    /**
     * The only forwarded method with a checked exception; AnonymousGenerateException passes
     * through unchanged.
     */
    public FByteArrayOutputStream exportAnonymousPolicy(final Domain externalDomain) throws AnonymousGenerateException {
        return fsa.getPolicyManagerPrv().exportAnonymousPolicy(externalDomain);
    }

    public void cancelPolicyDistribution() {
        fsa.getPolicyManagerPrv().cancelPolicyDistribution();
    }


    /*===========================================================================================*/
    /*                             Policy change listener.                                       */
    /*===========================================================================================*/

    public void addPolicyChangeListener(
        final Domain      externalDomain,
        final String      policyName,
        final String      policyDataID,
        final PolicyChangeListener listener,
        final boolean     recursively)
    {
        // recursively is given only here; removal below identifies the listener by the same
        // domain, policy name and data ID.
        fsa.getPolicyManagerPrv().addPolicyChangeListener(externalDomain,policyName,policyDataID,listener,recursively);
    }

    public void removePolicyChangeListener(
        final Domain      externalDomain,
        final String      policyName,
        final String      policyDataID,
        final PolicyChangeListener listener)
    {
        fsa.getPolicyManagerPrv().removePolicyChangeListener(externalDomain,policyName,policyDataID,listener);
    }

    public void firePolicyChanged(
        final Domain      externalDomain,
        final String      policyName,
        final String      policyDataID)
    {
        // Listeners registered for this domain, policy name and data ID are notified through the
        // forwarded call.
        fsa.getPolicyManagerPrv().firePolicyChanged(externalDomain,policyName,policyDataID);
    }

    public Set getOIDsExcludedFromGroupClear() {
        return fsa.getPolicyManagerPrv().getOIDsExcludedFromGroupClear();
    }
}
