package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Module;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ReadOnlyModeException;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.policy.handlers.PolicyValueFilter;
import com.telteno.fsa.policy.handlers.PolicyValueHandler;
import com.telteno.fsa.policy.handlers.TableInheritanceHandler;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Most queries and updates come in pairs, with and without an explicit PolicyData argument. Every
 * mutator declares ReadOnlyModeException; the queries do not.
 */
public interface PolicyManager extends Module {

    /**
     * Built from resource strings when the interface is first initialized.
     */
    static final MessageGroup POLICY_MESSAGE_GROUP = new MessageGroup(
        ResourceUtils.getResourceString("messageQueueName"),
        ResourceUtils.getDefaultResourceString("messageQueueName"),
        "Policy");// TODO: Localize this!
    /**
     * Named booleans meant for the recursively parameters, so call sites read as words instead of
     * true and false.
     */
    public static final boolean RECURSIVELY = true;
    public static final boolean NO_RECURSION = false;
    /**
     * Named booleans for the includeTransient parameters.
     */
    public static final boolean INCLUDE_TRANSIENT = true;
    public static final boolean EXCLUDE_TRANSIENT = false;
    /**
     * Passing this (null) as the domain requests all domains, as getOverriddenPolicies documents.
     */
    public static final Domain ALL_DOMAINS = null;

    // MIBLeaf-specific configuration interface
    public ValueCheckResult checkValueAndRestrictions(final Domain domain,
            final MIBLeaf leaf);

    /**
     * This overload evaluates the leaf against the given PolicyData.
     */
    public ValueCheckResult checkValueAndRestrictions(final Domain domain,
            final MIBLeaf leaf,
            final PolicyData policyData);

    /**
     * Checks a concrete value against the leaf with no domain.
     */
    public ValueCheckResult checkValueAndRestrictions(final MIBLeaf leaf,
            final SnmpVar value);
    
    /**
     * Returns type restriction of given MIBLeaf in given domain.
     * 
     * @param	domain	the domain to check
     * @param	node	given MIBLeaf to check
     * 
     * @return	type restriction for given MIBLeaf
     */
    public PolicyRestriction getTypeRestriction(final Domain domain,
            final MIBLeaf node, int mode);

    /**
     * Returns type restriction of given MIBLeaf in given domain having given
     * Policy data.
     * 
     * @param	domain	the domain to check
     * @param	node	given MIBLeaf to check
     * 
     * @return	type restriction for given MIBLeaf
     */
    public PolicyRestriction getTypeRestriction(final Domain domain,
            final MIBLeaf node, final int mode,
            final PolicyData policyData);

    // ExtendedVar-based interface
    
    /**
     * Returns default policy of given MIBNode at given domain.
     * 
     * @param	domain	the domain to check
     * @param	node	given MIBNode to check
     * 
     * @return	default policy for given MIBNode
     */
    public ExtendedVar getDefaultPolicy(final Domain domain,
            final MIBNode node);

    /**
     * Returns default policy of given MIBNode at given domain having given
     * Policy data.
     * 
     * @param	domain	the domain to check
     * @param	node	given MIBNode to check
     * 
     * @return	default policy for given MIBNode
     */
    public ExtendedVar getDefaultPolicy(
            final Domain domain, final MIBNode node,
            final PolicyData policyData);

    /**
     * Returns policy value of given MIBNode at given domain.
     * 
     * @param	domain	the domain to check
     * @param	node	given MIBNode to check
     * 
     * @return	policy value for given MIBNode
     */
    public ExtendedVar getPolicy(final Domain domain, final MIBNode node);

    /**
     * Returns policy value of given MIBNode at given domain having given
     * Policy data.
     * 
     * @param	domain	the domain to check
     * @param	node	given MIBNode to check
     * 
     * @return	policy value for given MIBNode
     */
    public ExtendedVar getPolicy(final Domain domain, final MIBNode node,
            final PolicyData policyData);

    /**
     * Returns policy value of given table index of given MIBNode at given
     * domain.
     *
     * @param	domain	the domain to check
     * @param	node	given MIBNode to check
     * @param	index	the table index
     * 
     * @return	policy value for given MIBNode
     */
    public ExtendedVar getPolicy(final Domain domain, final MIBNode node,
            final int index);

    /**
     * Returns policy value of given table index of given MIBNode at given
     * domain having given Policy data.
     * 
     * @param	domain	the domain to check
     * @param	node	given MIBNode to check
     * @param	index	the table index
     * 
     * @return	policy value for given MIBNode
     */
    public ExtendedVar getPolicy(final Domain domain, final MIBNode node,
            final int index,
            final PolicyData policyData);

    /**
     * Tells getPolicyTable whether it may create the table.
     */
    public static enum CreateTable {
        CREATE_TABLE, DO_NOT_CREATE_TABLE
    }

    /**
     * Returns policy table for given OID at given domain.
     * 
     * @param	domain	the domain to check
     * @param	oid	OID of the table
     * @param	createTable	whether the table is to be created
     * 
     * @return	policy table for given OID
     */
    public RITable getPolicyTable(final Domain domain, final String oid,
            final CreateTable createTable);

    /**
     * Returns policy table for given OID at given domain having given Policy
     * data.
     * 
     * @param	domain	the domain to check
     * @param	oid	OID of the table
     * @param	createTable	whether the table is to be created
     * 
     * @return	policy table for given OID
     */
    public RITable getPolicyTable(final Domain domain, final String oid,
            final CreateTable createTable,
            final PolicyData policyData);

    /**
     * Returns policy data values for given OID at given domain.
     * 
     * @param	domain	the domain to check
     * @param	oid	OID to check
     * @param	policyData	Policy Data to check
     * @param	recursively	{@code RECURSIVELY} or {@code NO_RECURSION}
     * @param	includeTransient	{@code INCLUDE_TRANSIENT} or
     *         {@code EXCLUDE_TRANSIENT}
     * 
     * @return	map from domain to policy value
     */
    public Map<Domain, ExtendedVar> getAllPolicyData(final Domain domain,
            final String oid, final PolicyData policyData,
            final boolean recursively, final boolean includeTransient);

    /**
     * Returns policies of given MIBNode at given domain.
     *
     * @param	domain domain to check
     * @param	node MIBNode to get policies for
     */
    public Map getPolicies(final Domain domain, final MIBNode node);

    /**
     * Same as the method with the same name, but also allows the
     * caller to use non-current Policy Data.
     */
    public Map getPolicies(final Domain domain, final MIBNode node,
            final PolicyData policyData);

    /**
     * Returns overridden policies of given MIBNode.
     *
     * @param	domain domain from which to start search or {@code
     *              ALL_DOMAINS} for all domains
     * @param	node MIBNode to get overridden policies for
     * @param	policyData Policy Data to check
     * @param	includeTransient {@code EXCLUDE_TRANSIENT} or {@code
     *              INCLUDE_TRANSIENT}.
     *
     * @return	map from domain to explicitly set value
     */
    public Map<Domain, ExtendedVar> getOverriddenPolicies(final Domain domain, final MIBNode node,
            final PolicyData policyData,
            final boolean includeTransient);

    /**
     * PolicyDistributor uses this to decide whether a host, or a non-root domain, gets its own
     * policy file or shares its ancestor's.
     */
    public boolean hasOverriddenPolicies(Domain domain,
            PolicyData policyData);

    /**
     * Sets policy value for given domain and MIBNode.
     *
     * @param	domain domain to modify
     * @param	node MIBNode to modify
     * @param	value value to set
     */
    public void setPolicy(final Domain domain, final MIBNode node,
            final ExtendedVar value) throws ReadOnlyModeException;

    /**
     * Sets policy value for given domain and MIBNode having given Policy
     * data.
     *
     * @param	domain domain to modify
     * @param	node MIBNode to modify
     * @param	value value to set
     */
    public void setPolicy(final Domain domain, final MIBNode node,
            final ExtendedVar value,
            final PolicyData policyData) throws
            ReadOnlyModeException;

    /**
     * Sets a table-valued policy for given domain and OID to given value.
     *
     * @param	domain domain to set policy for
     * @param	oid OID to set policy for
     * @param	value table to set for given OID
     *
     * @see	PolicyManager#setPolicy
     */
    public void setPolicyTable(final Domain domain, final String oid,
            final RITable value) throws ReadOnlyModeException;

    /**
     * Sets a table-valued policy for given domain, OID, and Policy data to
     * given value.
     *
     * @param	domain domain to set policy for
     * @param	oid OID to set policy for
     * @param	value table to set for given OID
     *
     * @see	PolicyManager#setPolicy
     */
    public void setPolicyTable(final Domain domain, final String oid,
            final RITable value,
            final PolicyData policyData) throws
            ReadOnlyModeException;

    /**
     * Takes a raw Map, matching the raw type getPolicies returns.
     */
    public void setPolicies(final Domain domain, final MIBNode node,
            final Map policies) throws
            ReadOnlyModeException;

    public void setPolicies(final Domain domain, final MIBNode node,
            final Map policies,
            final PolicyData policyData) throws
            ReadOnlyModeException;

    /**
     * Clears policy values for MIBNode in given domain.
     *
     * @param	domain domain for which policy is cleared
     * @param	node MIBNode for which policy is cleared
     */
    public void clearPolicies(final Domain domain, final MIBNode node) throws
            ReadOnlyModeException;

    public void clearPolicies(final Domain domain, final MIBNode node,
            final PolicyData policyData) throws
            ReadOnlyModeException;

    /**
     * Takes both a bit set and a mask together with four separate flags; the meaning of each is
     * not defined here.
     */
    public void changeAccessRestrictions(final Domain domain,
            final MIBNode node, final int accessBits,
            final int accessMask, final boolean read, final boolean write,
            final boolean create, final boolean delete) throws
            ReadOnlyModeException;

    public boolean isOverridden(final Domain domain, final MIBNode node);

    public boolean isOverridden(final Domain domain, final MIBNode node,
            final PolicyData policyData);

    public boolean isOverridden(final Domain domain, final MIBNode node,
            final int index);

    public boolean isOverridden(final Domain domain, final MIBNode node,
            final int index,
            final PolicyData policyData);

    /**
     * The returned object is the token to pass to unmarkPolicy or resetPolicy.
     */
    public Object markPolicy(final Domain domain, final MIBNode node) throws
            ReadOnlyModeException;

    public Object markPolicy(final Domain domain, final MIBNode node,
            final PolicyData policyData) throws
            ReadOnlyModeException;

    /**
     * Expects the token returned by markPolicy.
     */
    public void unmarkPolicy(final Object transactionLock);

    /**
     * Expects the token returned by markPolicy.
     */
    public ExtendedVar resetPolicy(final Object transactionLock);
    /**
     * Adds a policy distribution listener to list of listeners to receive
     * notification of policy distribution.
     *
     * @param l policy distribution listener to add to listener list
     */
    public void addPolicyDistributionListener(final PolicyDistributionListener l);

    /**
     * Removes a policy distribution listener from list of listeners
     * to receive notification of policy distribution.
     *
     * @param l policy distribution listener to remove from listener list
     */
    public void removePolicyDistributionListener(final PolicyDistributionListener l);

    /**
     * Adds a policy distribution handler to list of handlers to receive
     * notification of policy distribution.
     *
     * @param h policy distribution handler to add to handler list
     */
    public void addPolicyDistributionHandler(final PolicyDistributionHandler h);

    /**
     * Removes a policy distribution handler from list of handlers
     * to receive notification of policy distribution.
     *
     * @param h policy distribution handler to remove from handler list
     */
    public void removePolicyDistributionHandler(final PolicyDistributionHandler h);

    /**
     * Overloads add, in turn, PolicyData, mode and configurablePathSet.
     */
    public void forcePoliciesToSubdomains(final Domain domain,
            final MIBNode node) throws ReadOnlyModeException;

    public void forcePoliciesToSubdomains(final Domain domain,
            final MIBNode node, final PolicyData policyData) throws
            ReadOnlyModeException;

    public void forcePoliciesToSubdomains(final Domain domain,
            final MIBNode node, final int mode) throws ReadOnlyModeException;

    public void forcePoliciesToSubdomains(final Domain domain,
            final MIBNode node, final PolicyData policyData,
            final int mode) throws ReadOnlyModeException;

    /**
     * configurablePathSet is a raw Collection.
     */
    public void forcePoliciesToSubdomains(final Domain domain,
            final MIBNode node, final PolicyData policyData,
            final int mode,
            Collection configurablePathSet) throws
            ReadOnlyModeException;

    /**
     * Handlers and filters are registered per OID string.
     */
    public void setPolicyValueHandler(final String oid,
            final PolicyValueHandler handler);

    public PolicyValueHandler getDefaultPolicyValueHandler();

    /**
     * Filters are added, while the value handler is set.
     */
    public void addPolicyValueFilter(final String oid,
            final PolicyValueFilter filter);

    public void setTableInheritanceHandler(final String oid,
            final TableInheritanceHandler handler);

    public TableInheritanceHandler getDefaultTableInheritanceHandler();

    /**
     * Takes a product MIB, the same type PolicyDistributor gets from getActiveProductMIBs.
     */
    public boolean isProductExcluded(final MIB productMIB);

    // PolicyData-specific interface.
    public PolicyData getCurrentPolicyData();

    /**
     * Kept separate from getCurrentPolicyData.
     */
    public PolicyData getActivePolicyData();

    public Set<PolicyData> getPolicyDatas();

    /**
     * Paired with setPolicySaved.
     */
    public boolean isPolicySaved();

    public void setPolicySaved(final boolean saved);

    public void addPolicyDataListener(final PolicyDataListener listener);

    public void removePolicyDataListener(final PolicyDataListener listener);

    public ExtendedVar getPolicyDataValue(final Domain domain,
            final String oid, final PolicyData policyData);

    public void setPolicyDataValue(final Domain domain, final String oid,
            final PolicyData policyData, final ExtendedVar newValue);

    /**
     * Transient values have their own accessors; INCLUDE_TRANSIENT and EXCLUDE_TRANSIENT choose
     * whether bulk queries see them.
     */
    public ExtendedVar getTransientPolicyDataValue(final Domain domain,
            final String oid,
            final PolicyData policyData);

    public void setTransientPolicyDataValue(final Domain domain,
            final String oid, final PolicyData policyData,
            final ExtendedVar newValue);

    /**
     * Listeners are keyed by domain, OID and PolicyData. Only registration takes a recursively
     * flag; removal does not.
     */
    public void addPolicyChangeListener(final Domain domain,
            final String oid,
            final PolicyData policyData,
            final PolicyChangeListener listener, final boolean recursively);

    public void removePolicyChangeListener(
            final Domain domain,
            final String oid,
            final PolicyData policyData,
            final PolicyChangeListener listener);

    /**
     * Takes the same domain, OID and PolicyData key as the listener registration.
     */
    public void firePolicyChanged(final Domain domain,
            final String oid,
            final PolicyData policyData);
}
