/*
 * Forwards every operation, from distribution, policy file creation and change listeners to policy
 * data loading, saving and update brackets, to the object returned by fsa.getPolicyManagerPrv().
 * It fetches that target afresh on each call and adds no state beyond the static module id, so
 * results, return values and exceptions are exactly those of the target. Flags set here, such as
 * converting or save-on-next-save, are read back through the same lookup, so a getter sees a
 * setter's effect only while fsa keeps returning the same object.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.io.ByteArray;
import com.telteno.fsa.domain.DomainDbLoader;
import com.telteno.fsa.domain.DomainDbSaver;
import com.telteno.fsa.policy.handlers.PolicyValueHandler;
import com.telteno.fsa.policy.handlers.TableInheritanceHandler;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public class PolicyManagerPrvProxy
    extends PolicyManagerProxy
    implements PolicyManagerPrv
{
    /**
     * Shared by all instances; it is created once, when the class is initialised.
     */
    public static final ModuleID moduleID = new ClassNameModuleID();

    /**
     * There is no guard against repeats, so each call reaches the target.
     */
    public void init() {
        fsa.getPolicyManagerPrv().init();
    }

    /**
     * Handlers are looked up per policy data id, and the target's result, null included, is
     * returned unchanged.
     */
    public PolicyValueHandler getValueHandler(final String policyDataID) {
        return fsa.getPolicyManagerPrv().getValueHandler(policyDataID);
    }

    public TableInheritanceHandler getTableInheritanceHandler(final String policyDataID) {
        return fsa.getPolicyManagerPrv().getTableInheritanceHandler(policyDataID);
    }

    /**
     * The target runs the distribution and reports to the given observer; InterruptedException
     * from the target reaches the caller as well.
     */
    public void distributePolicies(final PolicyDistributionObserver observer) throws PolicyExportException, InterruptedException {
        fsa.getPolicyManagerPrv().distributePolicies(observer);
    }

    /**
     * This takes a Host, while createAnonymousPolicyFile below takes any Domain; both return the
     * target's ByteArray.
     */
    public ByteArray createPolicyFile(final Host externalHost) throws PolicyExportException {
        return fsa.getPolicyManagerPrv().createPolicyFile(externalHost);
    }

    /**
     * Checked exceptions of the forwarded methods, such as PolicyExportException here, pass
     * through unchanged.
     */
    public ByteArray createAnonymousPolicyFile(final Domain externalDomain) throws PolicyExportException {
        return fsa.getPolicyManagerPrv().createAnonymousPolicyFile(externalDomain);
    }

    /**
     * It is forwarded without waiting for or checking on a running distribution; what happens to
     * one is up to the target.
     */
    public void cancelPolicyDistribution() {
        fsa.getPolicyManagerPrv().cancelPolicyDistribution();
    }


    /*===========================================================================================*/
    /*                             Policy change listener.                                       */
    /*===========================================================================================*/

    public void addPolicyChangeListener(
        final Domain      externalDomain,
        final String      policyName,
        final PolicyData  policyData,
        final PolicyChangeListener listener,
        final boolean     recursively)
    {
        // recursively is given only here; removal below identifies the listener by the same
        // domain, policy name and policy data.
        fsa.getPolicyManagerPrv().addPolicyChangeListener(externalDomain,policyName,policyData,listener,recursively);
    }

    public void removePolicyChangeListener(
        final Domain      externalDomain,
        final String      policyName,
        final PolicyData  policyData,
        final PolicyChangeListener listener)
    {
        fsa.getPolicyManagerPrv().removePolicyChangeListener(externalDomain,policyName,policyData,listener);
    }

    public void firePolicyChanged(
        final Domain      externalDomain,
        final String      policyName,
        final PolicyData  policyData)
    {
        // Listeners registered for this domain, policy name and policy data are notified through
        // the forwarded call.
        fsa.getPolicyManagerPrv().firePolicyChanged(externalDomain,policyName,policyData);
    }

    /**
     * The raw Set comes straight from the target, and no copy is made here.
     */
    public Set getOIDsExcludedFromGroupClear() {
        return fsa.getPolicyManagerPrv().getOIDsExcludedFromGroupClear();
    }

    /**
     * Loading starts from the given DomainDbLoader. init, initPolicyData, installHandlers and
     * initAfterExtensionsLoaded are separate forwards, and no order between them is enforced here.
     */
    public void initPolicyData(DomainDbLoader loader) {
        fsa.getPolicyManagerPrv().initPolicyData(loader);
    }

    public void initAfterExtensionsLoaded() {
        fsa.getPolicyManagerPrv().initAfterExtensionsLoaded();
    }

    public void installHandlers() {
        fsa.getPolicyManagerPrv().installHandlers();
    }

    /**
     * The converting flag lives in the target; nothing is stored here.
     */
    public void setConverting(boolean converting) {
        fsa.getPolicyManagerPrv().setConverting(converting);
    }

    public boolean isConverting() {
        return fsa.getPolicyManagerPrv().isConverting();
    }

    public void ensureAllPolicyDataLoaded() {
        fsa.getPolicyManagerPrv().ensureAllPolicyDataLoaded();
    }

    public void saveAllPolicyDataFiles(DomainDbSaver saver, PolicyDataSavingObserver observer) throws IOException {
        fsa.getPolicyManagerPrv().saveAllPolicyDataFiles(saver, observer);
    }

    public void createNewPolicyData() throws IOException {
        fsa.getPolicyManagerPrv().createNewPolicyData();
    }

    /**
     * Returns the target's snapshot object as is.
     */
    public PolicyData createCurrentPolicySnapshot() {
        return fsa.getPolicyManagerPrv().createCurrentPolicySnapshot();
    }

    public void changeCurrentPolicyData(PolicyData pData) throws IOException {
        fsa.getPolicyManagerPrv().changeCurrentPolicyData(pData);
    }

    public void changeActivePolicyData(PolicyData pData) throws IOException {
        fsa.getPolicyManagerPrv().changeActivePolicyData(pData);
    }

    /**
     * Both save variants may raise PolicyDataLoadingFailureException or IOException from the
     * target.
     */
    public void saveCurrentPolicyData(PolicyDataSavingObserver observer) throws PolicyDataLoadingFailureException, IOException {
        fsa.getPolicyManagerPrv().saveCurrentPolicyData(observer);
    }

    public void saveCurrentPolicyDataAs(String pdname, PolicyDataSavingObserver observer) throws PolicyDataLoadingFailureException, IOException {
        fsa.getPolicyManagerPrv().saveCurrentPolicyDataAs(pdname, observer);
    }

    public void deletePolicyData(PolicyData pData) throws IOException {
        fsa.getPolicyManagerPrv().deletePolicyData(pData);
    }

    public boolean isCurrentPolicyDataNew() {
        return fsa.getPolicyManagerPrv().isCurrentPolicyDataNew();
    }

    public void setSaveDomainsOnNextSave(boolean save) {
        fsa.getPolicyManagerPrv().setSaveDomainsOnNextSave(save);
    }

    public boolean getSaveDomainsOnNextSave() {
        return fsa.getPolicyManagerPrv().getSaveDomainsOnNextSave();
    }

    public void setSaveMetainfoOnNextSave(boolean save) {
        fsa.getPolicyManagerPrv().setSaveMetainfoOnNextSave(save);
    }

    public boolean getSaveMetainfoOnNextSave() {
        return fsa.getPolicyManagerPrv().getSaveMetainfoOnNextSave();
    }

    /**
     * The loading-failure flag is set and read through the target, like the other flags.
     */
    public boolean getPolicyDataLoadingFailure() {
        return fsa.getPolicyManagerPrv().getPolicyDataLoadingFailure();
    }

    public void setPolicyDataLoadingFailure(boolean loadingFailure) {
        fsa.getPolicyManagerPrv().setPolicyDataLoadingFailure(loadingFailure);
    }

    /**
     * Both filters return whatever SnmpVar the target gives for this host, OID and policy data.
     */
    public SnmpVar filterGetPolicy(Domain host, String oid, PolicyData policyData, SnmpVar policyValue) {
        return fsa.getPolicyManagerPrv().filterGetPolicy(host, oid, policyData, policyValue);
    }

    public SnmpVar filterSetPolicy(Domain host, String oid, PolicyData policyData, SnmpVar policyValue) {
        return fsa.getPolicyManagerPrv().filterSetPolicy(host, oid, policyData, policyValue);
    }

    /**
     * A typed List of MIB, returned as the target hands it out.
     */
    public List<MIB> getActiveProductMIBs() {
        return fsa.getPolicyManagerPrv().getActiveProductMIBs();
    }

    /**
     * The distributed flag and its listeners live in the target, so listeners added here are
     * notified, if at all, by the target.
     */
    public boolean isPolicyDistributed() {
        return fsa.getPolicyManagerPrv().isPolicyDistributed();
    }

    public void setPolicyDistributed(boolean distributed) {
        fsa.getPolicyManagerPrv().setPolicyDistributed(distributed);
    }

    public void addPolicyDistributedStateListener(PolicyDistributedStateListener listener) {
        fsa.getPolicyManagerPrv().addPolicyDistributedStateListener(listener);
    }

    public void removePolicyDistributedStateListener(PolicyDistributedStateListener listener) {
        fsa.getPolicyManagerPrv().removePolicyDistributedStateListener(listener);
    }

    /**
     * The search flags are forwarded as given, and the raw List result comes straight from the
     * target.
     */
    public List getMatchingPolicyData(Domain host, String oidAsStr, PolicyData mainPolicyData,
            boolean includeTransientValues, boolean recursiveSearch) {
        return fsa.getPolicyManagerPrv().getMatchingPolicyData(host, oidAsStr, mainPolicyData, includeTransientValues, recursiveSearch);
    }

    /**
     * These four replace or register policy data inside the target; unlike the change methods
     * above, they declare no IOException.
     */
    public void setCurrentPolicyData(PolicyData policyData) {
        fsa.getPolicyManagerPrv().setCurrentPolicyData(policyData);
    }

    public void setActivePolicyData(PolicyData policyData) {
        fsa.getPolicyManagerPrv().setActivePolicyData(policyData);
    }

    public void addPolicyData(PolicyData policyData) {
        fsa.getPolicyManagerPrv().addPolicyData(policyData);
    }

    public void removePolicyData(PolicyData policyData) {
        fsa.getPolicyManagerPrv().removePolicyData(policyData);
    }

    /**
     * Forwarded independently of endPolicyUpdate; no nesting count is kept here.
     */
    public void startPolicyUpdate() {
        fsa.getPolicyManagerPrv().startPolicyUpdate();
    }

    public void endPolicyUpdate() {
        fsa.getPolicyManagerPrv().endPolicyUpdate();
    }
}
