package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.policy.handlers.PolicyValueFilter;
import com.telteno.fsa.policy.handlers.PolicyValueHandler;
import com.telteno.fsa.policy.handlers.TableInheritanceHandler;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Each method forwards to whatever fsa.getPolicyManager() returns at the moment of the call.
 * Nothing is cached or checked here, so nulls, a row of -1 and empty maps reach the manager
 * unchanged. Only the two getPolicyTable overloads add anything, by running under doPrivileged.
 */
public class PolicyManagerProxy extends AbstractCoreModule implements PolicyManager {

    /** Module ID of this module */
    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();
    

    /**
    *
    * Gets the policy data which is currently in use.
    *
    * @return the active policy data
     */
    public  PolicyData getActivePolicyData() {
        // The overloads here without a PolicyData argument are described as working on this active
        // data, not on getCurrentPolicyData().
        return fsa.getPolicyManager().getActivePolicyData();
    }

    /**
     * Returns the current policy data to which the user is saving data to.
     *
     * @return the current policy data to which the user is saving data to
     */
    public  PolicyData getCurrentPolicyData() {
        // Current data is where the user's edits are saved. To work on it, pass it explicitly to
        // the overloads that take a PolicyData.
        return fsa.getPolicyManager().getCurrentPolicyData();
    }

    /**
     * Returns the policy data objects the policy manager has loaded.
     * 
     * @return a set of policy data objects that the policy manager has loaded
     */
    public  Set<PolicyData> getPolicyDatas() {
        // The set is returned exactly as the manager gives it; this method makes no copy.
        return fsa.getPolicyManager().getPolicyDatas();
    }

    /**
     * Returns true if and only if the policy is saved.
     *
     * @return true if and only if the policy is saved
     */
    public  boolean isPolicySaved() {
        return fsa.getPolicyManager().isPolicySaved();
    }

    /**
     * Sets if the policy is saved.
     *
     * @param policyDataSaved  true if and only if the policy is saved
     */
    public  void setPolicySaved(boolean policyDataSaved) {
        fsa.getPolicyManager().setPolicySaved(policyDataSaved);
    }

    /**
     * Returns type restrictions for table row (if table row is <code>-1</code>
     * then scalar restriction is returned) with method <code>
     * getActivePolicyData()</code>.
     *
     * @param host   host to which restrictions are returned
     * @param parent MIBLeaf to which restriction is requested
     * @param tableRow table row of the requested node (if scalar then -1)
     * @return the type restriction of the parent node for the specified row,
     * null if not found (e.g. scalar restriction does not exist)
     */
    public  PolicyRestriction getTypeRestriction(Domain host,
            MIBLeaf parent, int tableRow) {
        return fsa.getPolicyManager().getTypeRestriction(host, parent, tableRow);
    }

    /**
     * Returns type restrictions for table row (if table row is <code>-1</code>
     * then scalar restriction is returned) within given policy data.
     *
     * @param host   host to which restrictions are returned
     * @param parent MIBLeaf to which restriction is requested
     * @param tableRow table row of the requested node (if scalar then -1)
     * @param policyData policy data used when getting the value
     * @return the type restriction of the parent node for the specified row,
     * null if not found (e.g. scalar restriction does not exist)
     */
    public  PolicyRestriction getTypeRestriction(Domain host,
            MIBLeaf parent, int tableRow, PolicyData policyData) {
        return fsa.getPolicyManager().getTypeRestriction(host, parent, tableRow, policyData);
    }

    /**
     * Returns default policy effective on a scalar value node with method
     * <code>getActivePolicyData()</code>.
     *
     * @param host      host for which the policy is fetched
     * @param mibScalar scalar with possible default policy
     * @return ExtendedVar containing the default policy (null possible)
     */
    public  ExtendedVar getDefaultPolicy(Domain host, MIBNode mibScalar) {
        return fsa.getPolicyManager().getDefaultPolicy(host, mibScalar);
    }

    /**
     * Returns default policy of a scalar value node in given policy data
     *
     * @param host      host for which the policy is fetched
     * @param mibScalar scalar with possible default policy
     * @param policyData policy data used
     * @return ExtendedVar containing the default policy (null possible)
     */
    public  ExtendedVar getDefaultPolicy(Domain host, MIBNode mibScalar,
            PolicyData policyData) {
        return fsa.getPolicyManager().getDefaultPolicy(host, mibScalar, policyData);
    }

    /**
     * Returns a policy value effective on a scalar value node with method
     * <code>getActivePolicyData()</code>.
     *
     * @param host      host for which the policy is fetched
     * @param mibScalar scalar to which query is made
     * @return ExtendedVar containing the policy value (null possible)
     * @see #getDefaultPolicy(Domain, MIBNode)
     */
    public  ExtendedVar getPolicy(Domain host, MIBNode mibScalar) {
        // The two-argument form is for scalars. For a table column, use the overload with an int
        // row.
        return fsa.getPolicyManager().getPolicy(host, mibScalar);
    }

    /**
     * Returns a policy value effective on a scalar value node in given policy
     * data.
     *
     * @param host      host for which the policy is fetched
     * @param mibScalar scalar to which query is made
     * @param policyData policy data used
     * @return ExtendedVar containing the policy value (null possible)
     * @see #getDefaultPolicy(Domain, MIBNode, PolicyData)
     */
    public  ExtendedVar getPolicy(Domain host, MIBNode mibScalar,
            PolicyData policyData) {
        // A literal null as the third argument selects this overload, because null cannot convert
        // to the int row of getPolicy(Domain, MIBNode, int).
        return fsa.getPolicyManager().getPolicy(host, mibScalar, policyData);
    }

    /**
     * Returns a policy value effective on a table row within a column mibNode
     * with method <code>getActivePolicyData()</code>.
     *
     * @param host      host for which the policy is fetched
     * @param mibColumn column from which query is made
     * @param  tableRow row index from which the policy is fetched
     * @return policy value (null possible)
     * @see #getDefaultPolicy(Domain, MIBNode)
     */
    public  ExtendedVar getPolicy(Domain host, MIBNode mibColumn, int tableRow) {
        // Scalar and column reads differ only by the int row argument, so dropping it silently
        // switches to the scalar overload.
        return fsa.getPolicyManager().getPolicy(host, mibColumn, tableRow);
    }

    /**
     * Returns a policy value effective on a table row within a column mibNode
     * in given policy data
     *
     * @param host      host for which the policy is fetched
     * @param mibColumn column from which query is made
     * @param  tableRow row index from which the policy is fetched
     * @param policyData policy data used
     * @return policy value (null possible)
     * @see #getDefaultPolicy(Domain, MIBNode, PolicyData)
     */
    public ExtendedVar getPolicy(Domain host, MIBNode mibColumn,
            int tableRow, PolicyData policyData) {
        // The row comes before the policy data here. The five-argument forcePoliciesToSubdomains
        // takes them the other way round.
        return fsa.getPolicyManager().getPolicy(host, mibColumn, tableRow, policyData);
    }

    /**
     * Gets the policy table of the given column, fetched with elevated
     * privileges.
     *
     * @param host          host for which the data is fetched
     * @param columnName    column whose contents are wanted (e.g. 1.3.6.1...)
     * @param createTable   how the <code>RITable</code> is created
     * @return a <code>RITable</code> from the active policy data in the given
     *          column name
     */
    public  RITable getPolicyTable(Domain host,
            String columnName, CreateTable createTable) {
        // The arguments are copied into final locals so the anonymous PrivilegedAction below can
        // capture them.
        final Domain domain = host;
        final String oid = columnName;
        final CreateTable finalCreateTable = createTable;
        // doPrivileged stops the permission check at this class, so the manager call runs with
        // this class's permissions even when the caller lacks them. Unchecked exceptions thrown
        // inside propagate unchanged.
        return AccessController.doPrivileged(new PrivilegedAction<RITable>() {
            public RITable run() {
                // This overload leaves the choice of policy data to the manager's three-argument
                // method.
                return fsa.getPolicyManager().getPolicyTable(domain, oid, finalCreateTable);
            }
        });
    }

    /**
     * Gets the policy table of the given column in given policy data,
     * fetched with elevated privileges.
     *
     * @param host          host for which the data is fetched
     * @param columnName    column whose contents are wanted (e.g. 1.3.6.1...)
     * @param createTable   how the <code>RITable</code> is created 
     * @param policyData    policy data used
     * @return a <code>RITable</code> from the given policy data in the given
     *          column name
     */
    public  RITable getPolicyTable(Domain host, String columnName,
            CreateTable createTable, PolicyData policyData) {
        // Same copies as the three-argument overload, plus the policy data, all captured by the
        // action below.
        final Domain domain = host;
        final String oid = columnName;
        final CreateTable finalCreateTable = createTable;
        final PolicyData finalPolicyData = policyData;
        // Elevated exactly as in the overload above. Every other method in this class runs with
        // the caller's own permissions.
        return AccessController.doPrivileged(new PrivilegedAction<RITable>() {
            public RITable run() {
                return fsa.getPolicyManager().getPolicyTable(domain, oid, finalCreateTable, finalPolicyData);
            }
        });
    }

    /**
     * Gets all policies beneath the specified tree element using data in
     * currently active policy data.
     *
     * @param host  host for which the policy is fetched
     * @param node  MIBNode defining the subtree that is probed
     * @return a <code>Map</code> of OIDs (names) to policy values
     */
    public  Map getPolicies(Domain host, MIBNode node) {
        // Raw Map: keys are described as OIDs, but nothing here enforces key or value types.
        return fsa.getPolicyManager().getPolicies(host, node);
    }

    /**
     * Gets all the policies beneath the specified tree element.
     *
     * @param host host for which the policy is fetched
     * @param node node defining the subtree that is probed
     * @param policyData policy data to use
     * @return a <code>Map</code> of OIDs (names) to policy values
     */
    public  Map getPolicies(Domain host, MIBNode node,
            PolicyData policyData) {
        return fsa.getPolicyManager().getPolicies(host, node, policyData);
    }

    /**
     * Sets the policy for a scalar value node in currently active policy data.
     *
     * @param host      host for which the policy is set
     * @param mibScalar scalar to which policy is set
     * @param policy    policy value to set
     */
    public  void setPolicy(Domain host, MIBNode mibScalar, 
            ExtendedVar policy) {
        // Per its description this writes to the active data. To edit the data being saved, pass
        // getCurrentPolicyData() to the four-argument form.
        fsa.getPolicyManager().setPolicy(host, mibScalar, policy);
    }

    /**
     * Sets the policy for a scalar value node within given policy data.
     *
     * @param host      host for which the policy is set
     * @param mibScalar scalar to which policy is set
     * @param policy    policy value to set
     * @param policyData policy data where to set the policy
     */
    public  void setPolicy(Domain host, MIBNode mibScalar, 
            ExtendedVar policy, PolicyData policyData) {
        fsa.getPolicyManager().setPolicy(host, mibScalar, policy, policyData);
    }

    /**
     * Sets a policy table of a particular columnName to policy data in
     * currently active policy data.
     *
     * @param host          host for which the data is set
     * @param columnName    column whose contents are set (e.g. 1.3.6.1...)
     * @param policyTable a <code>RITable</code> to be added in the given
     *                    column name
     */
    public  void setPolicyTable(Domain host, String columnName,
            RITable policyTable) {
        // The whole table for the column is handed over in one call; this class does no per-row
        // merging.
        fsa.getPolicyManager().setPolicyTable(host, columnName, policyTable);
    }

    /**
     * Sets a <code>RITable</code> to given policy data.
     *
     * @param host          host for which the data is set
     * @param columnName    column whose contents are set (e.g. 1.3.6.1...)
     * @param policyTable   policy table to set
     * @param policyData policy data where to set the data
     */
    public  void setPolicyTable(Domain host, String columnName,
            RITable policyTable, PolicyData policyData) {
        fsa.getPolicyManager().setPolicyTable(host, columnName, policyTable, policyData);
    }

    /**
     * Sets the policies of currently active policy data for the specific
     * host to leaves beneath the specified tree element.
     *
     * @param host  host for which the policy is set
     * @param node  node defining the subtree where the policy values are set
     * @param map   <code>Map</code> containing OID to value mappings
     */
    public  void setPolicies(Domain host, MIBNode node, Map map) {
        // The map is raw, so a wrongly typed key or value compiles and is passed on as is.
        fsa.getPolicyManager().setPolicies(host, node, map);
    }

    /**
     * Sets the policies for the specific host to leaves beneath the
     * specified tree element in given policy data.
     *
     * @param host  host for which the policy is set
     * @param node  node defining the subtree where the policy values are set
     * @param map   <code>Map</code> containing OID to value mappings
     * @param policyData policy data in which a record is done
     */
    public  void setPolicies(Domain host, MIBNode node, Map map,
            PolicyData policyData) {
        fsa.getPolicyManager().setPolicies(host, node, map, policyData);
    }

    /**
     * Changes access restrictions for given object (either scalar or a table).
     *
     * @param host        host for which the restrictions are changed
     * @param parent      node whose restrictions are changed
     * @param mibVersion  MIB version
     * @param rowIndex    table row index
     * @param changeFinal whether the final flag is changed
     * @param finalValue  new final flag value
     * @param changeHidden whether the hidden flag is changed
     * @param hiddenValue new hidden flag value
     */
    public  void changeAccessRestrictions(Domain host,
            MIBNode parent, int mibVersion, int rowIndex, boolean changeFinal,
            boolean finalValue, boolean changeHidden,
            boolean hiddenValue) {
        // The booleans come in pairs, change flag then value. Swapping changeFinal with
        // finalValue, or the two hidden arguments, still compiles.
        fsa.getPolicyManager().changeAccessRestrictions(host, parent, mibVersion, rowIndex, changeFinal, finalValue, changeHidden, hiddenValue);
    }

    /**
     * Returns the policy data value (a node value) within given OID for given
     * host.
     *
     * @param host      host for which value is requested
     * @param oidAsStr  OID of the value
     * @param policyData policy data from which the value is read
     * @return policy data value
     */
    public  ExtendedVar getPolicyDataValue(Domain host,
            String oidAsStr, PolicyData policyData) {
        return fsa.getPolicyManager().getPolicyDataValue(host, oidAsStr, policyData);
    }

    /**
     * Returns the transient policy data value (a node value) within given OID
     * for given host.
     *
     * @param host      host for which value is requested
     * @param oidAsStr  OID of the value
     * @param policyData policy data from which the value is read
     * @return transient policy data value
     */
    public  ExtendedVar getTransientPolicyDataValue(
            Domain host, String oidAsStr, PolicyData policyData) {
        // Reads only the transient value. getPolicyDataValue is the separate call for the
        // persistent one.
        return fsa.getPolicyManager().getTransientPolicyDataValue(host, oidAsStr, policyData);
    }

    /**
     * Sets the policy data value (a node value) within given OID for given host.
     *
     * @param host      host for which value is set
     * @param oidAsStr  OID of the value
     * @param policyData policy data where to add the value
     * @param pdValue   new policy data value to be added
     */
    public  void setPolicyDataValue(Domain host,
            String oidAsStr, PolicyData policyData, ExtendedVar pdValue) {
        fsa.getPolicyManager().setPolicyDataValue(host, oidAsStr, policyData, pdValue);
    }

    /**
     * Sets the transient policy data value (a node value) within given OID
     * for given host. 
     *
     * @param host      host for which value is set
     * @param oidAsStr  OID of the value
     * @param policyData policy data where to add the value
     * @param tpdValue  transient policy data value to set
     */
    public  void setTransientPolicyDataValue(Domain host, 
            String oidAsStr, PolicyData policyData, ExtendedVar tpdValue) {
        // Forwards only to the transient setter. Persistent values go through setPolicyDataValue.
        fsa.getPolicyManager().setTransientPolicyDataValue(host, oidAsStr, policyData, tpdValue);
    }

    /**
     * Returns all policy datas' values of a node within given OID for given host,
     * as a map from domains to values.
     *
     * @param host      host for which value is requested
     * @param oidAsStr  OID of the value
     * @param policyData policy data used as a base value (current)
     * @param recursiveSearch if <code>true</code>, parent domains are searched
     *                        too
     * @param overrideTransientValues if <code>true</code>, transient values
     *                                are included
     * @return A Map containing the values
     */
    public  Map<Domain,ExtendedVar> getAllPolicyData(Domain host,
            String oidAsStr, PolicyData policyData, boolean recursiveSearch, boolean overrideTransientValues) {
        // recursiveSearch precedes overrideTransientValues. Both are plain booleans, so swapping
        // them compiles without warning.
        return fsa.getPolicyManager().getAllPolicyData(host, oidAsStr, policyData, recursiveSearch, overrideTransientValues);
    }

    /**
     * Clears the policies on given OID in the currently active policy data.
     *
     * @param host  host for which the policy is cleared
     * @param node  the parent of object to be removed
     */
    public  void clearPolicies(Domain host, MIBNode node) {
        // Without a PolicyData argument, the clear applies to the active data per the description,
        // not to the current data being edited.
        fsa.getPolicyManager().clearPolicies(host, node);
    }

    /**
     * Clears the policies on given OID in given policy data.
     *
     * @param host  host for which the policy is cleared
     * @param node  the parent of object to be removed
     * @param policyData policy data to clear
     */
    public  void clearPolicies(Domain host, MIBNode node, 
            PolicyData policyData) {
        fsa.getPolicyManager().clearPolicies(host, node, policyData);
    }

    /**
     * Returns true if and only if there is a policy assigned to the node
     * and the value of the policy is different from the default value (both
     * scalar or columnar).
     *
     * @param host host for which the policy is fetched
     * @param node node whose state is queried
     * @return true if and only if node is overridden
     */
    public  boolean isOverridden(Domain host, MIBNode node) {
        // isOverridden(host, node, null) resolves to the PolicyData form, because null cannot
        // stand for an int row.
        return fsa.getPolicyManager().isOverridden(host, node);
    }

    /**
     * Returns true if and only if there is a policy assigned to the node
     * and the value of the policy is different than the default value
     * inside some given policy data.
     *
     * @param host host for which the policy is fetched
     * @param node node which may be overridden
     * @param policyData policy data to check
     * @return true if and only if node is overridden
     */
    public  boolean isOverridden(Domain host, MIBNode node,
            PolicyData policyData) {
        return fsa.getPolicyManager().isOverridden(host, node, policyData);
    }

    /**
     * Returns true, if and only if a given table row contains overridden
     * policies.
     *
     * @param host host in which policies are checked
     * @param node column to check
     * @param tableRow row (index) to check
     * @return true, if and only if a given table row contains overridden
     * policies
     */
    public  boolean isOverridden(Domain host, MIBNode node,
            int tableRow) {
        return fsa.getPolicyManager().isOverridden(host, node, tableRow);
    }

    /**
     * Returns true, if and only if a given table row in specified policy data
     * contains overridden policies.
     *
     * @param host host in which policies are checked
     * @param node column to check
     * @param tableRow row (index) to check
     * @param policyData policy data in this the check is done
     * @return true, if and only if a given table row in specified policy data
     * contains overridden policies
     */
    public  boolean isOverridden(Domain host, MIBNode node,
            int tableRow, PolicyData policyData) {
        return fsa.getPolicyManager().isOverridden(host, node, tableRow, policyData);
    }

    /**
     * Returns <code>true</code> if and only if domain has policies different
     * from it's parent.
     *
     * @param host host in which policies are checked
     * @param policyData policy data used in this to check the overriddens
     * @return <code>true</code> if any policy exists in
     *       <code>host</code> that is different to its parent domain's
     *       policy
     *
     * @see NortaZo.TelteNo.Administrator.domain.Domain
     */
    public  boolean hasOverriddenPolicies(Domain host,
            PolicyData policyData) {
        return fsa.getPolicyManager().hasOverriddenPolicies(host, policyData);
    }

    /**
     * Returns a map of all overridden policies in given policy data.
     *
     * @param host current active host
     * @param parent node parent to check
     * @param policyData policy data where values are fetched
     * @param recursive if <code>true</code> searches the overridden values in
     *                  all children too. If <code>false</code> fetches only
     *                  direct children
     * @return a Map from domains to overridden <code>ExtendedVar</code>
     *  values
     */
    public  Map<Domain,ExtendedVar> getOverriddenPolicies(
            Domain host, MIBNode parent, PolicyData policyData, boolean recursive) {
        // Unlike getPolicies, the result is keyed by Domain, not by OID string.
        return fsa.getPolicyManager().getOverriddenPolicies(host, parent, policyData, recursive);
    }

    /**
     * Marks this policy so that it can be reset into original one with the
     * <code>Object</code> returned.
     *
     * @param node node in given <code>host</code> to mark
     * @param host host from which data is fetched
     * @return an object containing necessary data to reset this value back to
     *         original. Meant to be interpreted by the
     *         <code>PolicyManager</code>.
     */
    public  Object markPolicy(Domain host, MIBNode node) {
        // The returned mark is opaque. Hand it back unchanged to resetPolicy or unmarkPolicy.
        return fsa.getPolicyManager().markPolicy(host, node);
    }

    /**
     * Marks this policy in given policy data so that it can be reset into
     * original one with the <code>Object</code> returned.
     *
     * @param node node in given <code>host</code> to mark
     * @param host host from which data is fetched
     * @param policyData policy data to use
     * @return an object containing necessary data to reset this value back to
     *         original. Meant to be interpreted by the
     *         <code>PolicyManager</code>.
     */
    public  Object markPolicy(Domain host, MIBNode node, PolicyData policyData) {
        return fsa.getPolicyManager().markPolicy(host, node, policyData);
    }

    /**
     * Resets the policy marked with the given mark.
     *
     * @param policyDataMark mark to reset
     * @return the reset value
     */
    public  ExtendedVar resetPolicy(Object policyDataMark) {
        // Reset and unmark both consume a mark from markPolicy. Its type is unknown to this class,
        // and it is passed on as a plain Object.
        return fsa.getPolicyManager().resetPolicy(policyDataMark);
    }

    /**
     * Unmarks the specified policy.
     *
     * @param policyDataMark mark to unmark
     * @see #markPolicy(Domain, MIBNode)
     */
    public  void unmarkPolicy(Object policyDataMark) {
        fsa.getPolicyManager().unmarkPolicy(policyDataMark);
    }

    /**
     * Checks whether the value is valid when considering value,
     * type, and size restrictions.
     *
     * @param host  host for which the value is checked
     * @param mibNode   mibNode in which value is created or removed
     * @return  the result of the check
     */
    public  ValueCheckResult  checkValueAndRestrictions(Domain host, MIBLeaf mibNode) {
        // This form uses the active data. The three-argument form checks against a given policy
        // data.
        return fsa.getPolicyManager().checkValueAndRestrictions(host, mibNode);
    }

    /**
     * Checks whether the value is valid when considering value,
     * type, and size restrictions in given policy data.
     *
     * @param host  host for which the value is checked
     * @param mibNode   mibNode in which value is created or removed
     * @param policyData policy data to use
     * @return  the result of the check
     */
    public  ValueCheckResult
    checkValueAndRestrictions(Domain host, MIBLeaf mibNode,
    PolicyData policyData) {
        return fsa.getPolicyManager().checkValueAndRestrictions(host, mibNode, policyData);
    }

    /**
     * Checks the given value against its column definition restrictions.
     *
     * @param columnMibNode column mibNode to which value is created or removed.
     *                      Must be column node.
     * @param value         value to check
     * @return the result of the check
     */
    public  ValueCheckResult
    checkValueAndRestrictions(MIBLeaf columnMibNode, SnmpVar value) {
        // This form takes no host or policy data, so only the column definition is consulted, not
        // any domain's restrictions.
        return fsa.getPolicyManager().checkValueAndRestrictions(columnMibNode, value);
    }

    /**
     * Adds a PolicyDataListener to make it possible to listen for changes in
     * PolicyData collection.
     *
     * @param listener listener to add
     */
    public  void addPolicyDataListener(PolicyDataListener listener) {
        fsa.getPolicyManager().addPolicyDataListener(listener);
    }

    /**
     * Removes the given PolicyDataListener from the list.
     *
     * @param listener listener to remove
     */
    public  void removePolicyDataListener(PolicyDataListener listener) {
        fsa.getPolicyManager().removePolicyDataListener(listener);
    }

    /**
     * Adds a PolicyDistributionListener to the list of registered listeners.
     *
     * @param listener a listener to add for policy distribution events
     * @see com.telteno.fsa.policy.PolicyDistributionListener
     */
    public  void 
    addPolicyDistributionListener(PolicyDistributionListener listener) {
        fsa.getPolicyManager().addPolicyDistributionListener(listener);
    }

    /**
     * Removes the PolicyDistributionListener from the list.
     *
     * @param listener a listener to remove for policy distribution events
     * @see com.telteno.fsa.policy.PolicyDistributionListener
     */
    public  void
    removePolicyDistributionListener(PolicyDistributionListener listener) {
        fsa.getPolicyManager().removePolicyDistributionListener(listener);
    }

    /**
     * Adds a PolicyDistributionHandler to the list of registered handlers.
     *
     * @param handler a handler to add for policy distribution events
     * @see com.telteno.fsa.policy.PolicyDistributionHandler
     */
    public  void 
    addPolicyDistributionHandler(PolicyDistributionHandler handler) {
        fsa.getPolicyManager().addPolicyDistributionHandler(handler);
    }

    /**
     * Removes the PolicyDistributionHandler from the list.
     * @param handler a handler to remove for policy distribution events
     * @see com.telteno.fsa.policy.PolicyDistributionHandler
     */
    public  void
    removePolicyDistributionHandler(PolicyDistributionHandler handler) {
        fsa.getPolicyManager().removePolicyDistributionHandler(handler);
    }

    /**
     * Forces policy to subdomains.
     *
     * @param host     host from which data is fetched.
     * @param node     MIBNode in which value is created or removed.
     */
    public  void forcePoliciesToSubdomains(Domain host, MIBNode node) {
        // Without a row the whole node is forced; the int overloads limit it to one table row.
        fsa.getPolicyManager().forcePoliciesToSubdomains(host, node);
    }

    /**
     * Forces policy to subdomains in given policy data.
     *
     * @param host     host from which data is fetched.
     * @param node     MIBNode in which value is created or removed.
     * @param policyData policy data to use
     */
    public  void forcePoliciesToSubdomains(Domain host, MIBNode node,
            PolicyData policyData) {
        fsa.getPolicyManager().forcePoliciesToSubdomains(host, node, policyData);
    }

    /**
     * Forces policy of a table row to subdomains.
     *
     * @param host     host from which data is fetched.
     * @param node     MIBNode in which value is created or removed.
     * @param rowNumber row to copy to subdomains
     */
    public  void forcePoliciesToSubdomains(Domain host, MIBNode node,
            int rowNumber) {
        fsa.getPolicyManager().forcePoliciesToSubdomains(host, node, rowNumber);
    }

    /**
     * Forces policy of a table row to subdomains in given policy data.
     *
     * @param host     host from which data is fetched.
     * @param node     MIBNode in which value is created or removed.
     * @param policyData policy data to use
     * @param rowNumber row to copy to subdomains
     */
    public  void forcePoliciesToSubdomains(Domain host, MIBNode node,
            PolicyData policyData, int rowNumber) {
        // Policy data precedes the row here, the reverse of getPolicy and isOverridden when they
        // take both arguments.
        fsa.getPolicyManager().forcePoliciesToSubdomains(host, node, policyData, rowNumber);
    }

    /**
     * Forces custom settings of given rows to defined domains in given policy
     * data (copies policies to subdomains).
     *
     * @param host   host from which policies are copied.
     * @param node   MIBNode in which policies are copied.
     * @param policyData policy data used
     * @param rowNumber row to copy
     * @param affectedDomains domains to which policies are copied
     */
    public final  void forcePoliciesToSubdomains(Domain host,
            MIBNode node, PolicyData policyData, int rowNumber, Collection affectedDomains) {
        // This overload is final, so subclasses cannot override it, unlike the other four.
        // affectedDomains is a raw Collection, so its element type is not checked here.
        fsa.getPolicyManager().forcePoliciesToSubdomains(host, node, policyData, rowNumber, affectedDomains);
    }

    /**
     * Links a policy value handler to an OID.
     *
     * @param oid                  OID to link value handler to
     * @param policyValueHandler   actual handler object to register
     * @see PolicyValueHandler
     */
    public  void setPolicyValueHandler(String oid,
            PolicyValueHandler policyValueHandler) {
        fsa.getPolicyManager().setPolicyValueHandler(oid, policyValueHandler);
    }

    /**
     * Returns an instance of default policy value handler
     * @return an instance of policy value handler
     * @see PolicyValueHandler
     */
    public   PolicyValueHandler getDefaultPolicyValueHandler() {
        return fsa.getPolicyManager().getDefaultPolicyValueHandler();
    }

    /**
     * Adds a value filter for given OID.
     *
     * @param oid an OID to filter
     * @param filter a filter to add
     * @see #setPolicyValueHandler(String, PolicyValueHandler)
     */
    public  void addPolicyValueFilter(String oid,
            PolicyValueFilter filter) {
        // Handlers are set per OID while filters are added. PolicyManagerPrv reads handlers back
        // through getValueHandler and getTableInheritanceHandler.
        fsa.getPolicyManager().addPolicyValueFilter(oid, filter);
    }

    /**
     * Sets a class which will handle the inheritance of the given MIB table.
     *
     * @param oid                             OID of the table 
     * @param tableInheritanceHandler         an implementation of class.
     * @see TableInheritanceHandler
     */
    public  void setTableInheritanceHandler(String oid,
            TableInheritanceHandler tableInheritanceHandler) {
        fsa.getPolicyManager().setTableInheritanceHandler(oid, tableInheritanceHandler);
    }


    /**
     * Returns instance of default table inheritance handler
     * @return an instance of policy table inheritance handler
     */
    public   TableInheritanceHandler getDefaultTableInheritanceHandler() {
        return fsa.getPolicyManager().getDefaultTableInheritanceHandler();
    }


    /**
     * Checks if the product of the given <code>mib</code> is excluded.
     *
     * @param mib product data to check
     * @return true if a product MIB is excluded from the policy hierarchy
     */
    public  boolean isProductExcluded(MIB mib) {
        return fsa.getPolicyManager().isProductExcluded(mib);
    }

    /**
     * Adds a PolicyChangeListener for the specified policy.
     *
     * @param host in which the policy is
     * @param oid OID of the policy
     * @param policyData policy data which contains the policy
     * @param listener listener to add for changes in policy data in given
     *                 host
     * @param subdomains whether changes in subdomains are listened too
     */
    public  void addPolicyChangeListener(Domain host, String oid,
            PolicyData policyData, PolicyChangeListener listener,
            boolean subdomains) {
        fsa.getPolicyManager().addPolicyChangeListener(host, oid, policyData, listener, subdomains);
    }

    /**
     * Removes the PolicyChangeListener from the list.
     *
     * @param host in which the value is
     * @param oid OID of the value/policy
     * @param policyData policy data from which listener is removed
     * @param listener listener to remove for changes in policy data in
     *                 given host
     */
    public  void removePolicyChangeListener(Domain host, String oid,
            PolicyData policyData, PolicyChangeListener listener) {
        // Removal names the same host, OID and policy data used when adding. The subdomains flag
        // is not part of removal.
        fsa.getPolicyManager().removePolicyChangeListener(host, oid, policyData, listener);
    }

    /**
     * Informs the listeners of the new policy value.
     *
     * @param host domain in which the value is
     * @param oid OID of the value
     * @param pd policy data from which the value is
     */
    public  void firePolicyChanged(Domain host, String oid,
            PolicyData pd) {
        // Forwards the notification only; this class changes no value before calling it.
        fsa.getPolicyManager().firePolicyChanged(host, oid, pd);
    }
}
