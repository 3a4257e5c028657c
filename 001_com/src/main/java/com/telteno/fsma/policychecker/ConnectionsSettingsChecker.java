package com.telteno.fsma.policychecker;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.AbstractInternalExtension;
import com.telteno.fsa.extension.RequiredExtension;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyDistributionHandler;
import com.telteno.fsa.policy.PolicyExportException;
import com.telteno.fsa.policy.PolicyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks that the combination of final connection settings in the policy
 * being distributed is valid.
 */
public final class ConnectionsSettingsChecker extends AbstractInternalExtension implements RequiredExtension {
    /**
     * Each OID is resolved through getLeaf against the MIB version reported for the domain being
     * checked, so the same OID can give a different leaf per domain.
     */
    private static final String HOST_CONFIGURATION_MODE_OID = "1.3.6.1.4.1.2213.11.1.14.1";
    private static final String ACTIVE_PROTOCOL_OID = "1.3.6.1.4.1.2213.11.1.14.2";
    private static final String MANAGEMENT_SERVER_ADDRESS_OID = "1.3.6.1.4.1.2213.11.1.14.4.2.1";
    // active protocol value meaning HTTP
    private static final String HTTP_SHARING_TYPE = "2";

    /** FSA policy manager */
    private PolicyManager policyManager = null;
    
    /**
     * Describes settings for connection configuration in order to provide
     * an ability to check them.
     */
    private static enum ConnectionSetting {
	PMS_ADDRESS {
	    String getOid() { return MANAGEMENT_SERVER_ADDRESS_OID; }
	    boolean isValid(SnmpVar value) {
		return value != null && value.getValue() != null 
		    && value.getValue().startsWith("http://") 
		    && value.getValue().trim().length() > 7;
	    }
	},
	
	/**
	 * Valid only when the value equals HTTP_SHARING_TYPE exactly. A null SnmpVar or a null value
	 * is invalid.
	 */
	ACTIVE_PROTOCOL {
	    String getOid() { return ACTIVE_PROTOCOL_OID; }
	    boolean isValid(SnmpVar value) {
		return value != null && value.getValue() != null
		    && value.getValue().equals(HTTP_SHARING_TYPE);
	    }
	},
	
	/**
	 * Never invalid. checkDomainSettings reads this setting only to decide whether the protocol
	 * and address checks apply.
	 */
	CONFIGURATION_MODE {
	    String getOid() { return HOST_CONFIGURATION_MODE_OID; }
	    boolean isValid(SnmpVar value) {
		// any value is acceptable
		return true; 
	    }
	};
	
	/**
	 * @return oid of the setting.
	 */
	abstract String getOid();

	/**
	 * @param value value of the setting.
	 * @return whether specified <b>value</b> is valid.
	 */
	abstract boolean isValid(SnmpVar value); 
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.extension.AbstractInternalExtension#init(com.telteno.common.app.Context)
     */
    public void init(Context context) {
	super.init(context);
	// This field must be set before the handler is registered, because isOverridden and getValue
	// read it during distribution.
	policyManager = fsa.getPolicyManager();
	addPolicyDistributionHandler();
    }

    /**
     * Sets new policy distribution handler to the policy manager, which
     * checks for an invalid combination of connection settings.
     */
    private void addPolicyDistributionHandler() {
        // The handler runs on every distribution. A PolicyExportException from the check
        // propagates out of preparePolicyBeforeDistribution.
        fsa.getPolicyManager().addPolicyDistributionHandler(new PolicyDistributionHandler() {
            public void preparePolicyBeforeDistribution(PolicyData policyData) throws PolicyExportException {
                checkSettings(policyData);
            }
        });
    }

    /**
     * Check policy settings after the policy is finally prepared for distribution
     */
    private void checkSettings(PolicyData policyData) throws PolicyExportException {
        // The walk starts at the root with an empty map, so nothing is inherited at the top.
        checkDomainSettings(fsa.getDomainManager().getRootDomain(), new HashMap<ConnectionSetting, SuperDomain>(), policyData);
    }

    /**
     * @param domain domain for which checking should be performed
     * @param errorDomains domains for which an error has been found
     * @param policyData policy settings which should be checked
     *
     * @throws com.telteno.fsa.policy.PolicyExportException
     *          if an error is found on the domain.
     */
    private void checkDomainSettings(Domain domain, Map<ConnectionSetting, SuperDomain> errorDomains, PolicyData policyData) throws PolicyExportException {
	// current map of domains for which an error has been found, since
	// we do not want our manipulations be seen by the siblings domains.
	Map<ConnectionSetting, SuperDomain> newErrorDomains = new HashMap<ConnectionSetting, SuperDomain>(errorDomains);
	
	// whether stand-alone configuration policy is applied for the domain.
	boolean isStandaloneAndFinal;
	
	// if configuration mode is final, we do not need any further checks - 
	// it does not matter which values are set up by server
        if (isOverridden(domain, ConnectionSetting.CONFIGURATION_MODE, policyData)) {
            // Not null here: isOverridden found an explicit value, and getValue returns that value
            // before any default.
            SnmpVar configurationMode = getValue(domain, ConnectionSetting.CONFIGURATION_MODE, policyData);
            
            // Stand-alone applies only when the mode is "1" and also final. Any other value, or a
            // non-final "1", lets the server settings be checked.
            isStandaloneAndFinal = configurationMode.getValue() != null 
        	&& configurationMode.getValue().equals("1")
        	&& isFinal(domain, ConnectionSetting.CONFIGURATION_MODE, policyData);
            
            // Only a SuperDomain updates the map passed to children. A Host's own mode affects
            // only the Host's own checks.
            if (domain instanceof SuperDomain) {
        	if (isStandaloneAndFinal) {
        	    // we have found an error - set corresponding flag
                    newErrorDomains.put(ConnectionSetting.CONFIGURATION_MODE, (SuperDomain)domain);
                } else {
                    // An overriding mode that is not stand-alone and final clears the inherited
                    // stand-alone state for this subtree.
                    newErrorDomains.remove(ConnectionSetting.CONFIGURATION_MODE);
                }
            }
        } else {
            // With no override here, the state recorded by the nearest ancestor that set the mode
            // decides.
            isStandaloneAndFinal = errorDomains.containsKey(ConnectionSetting.CONFIGURATION_MODE);
        }

        // Stand-alone final domains skip the protocol and address checks, because values set up by
        // the server do not matter there.
        if (!isStandaloneAndFinal) {
            // Either call may throw, which stops the whole distribution at the first offending
            // host.
            checkLeafValue(ConnectionSetting.ACTIVE_PROTOCOL, domain, "ActiveProtocolIsFinalAndNoHttp", newErrorDomains, policyData);
            checkLeafValue(ConnectionSetting.PMS_ADDRESS, domain, "ManagementServerAddressIsFinalAndIncorrect", newErrorDomains, policyData);
        }

        // check the same conditions for all children domains
        int i = domain.getChildCount();
        // Children are visited last to first. Each child copies the map, so sibling subtrees never
        // see each other's entries.
        while (--i >= 0) {
            Domain child = domain.getChildAt(i);
            checkDomainSettings(child, newErrorDomains, policyData);
        }
    }

    /**
     * Common method for checking all settings. Checks whether the value
     * of the specified setting is final, and if it is generates corresponding
     * errors.
     * 
     * @param setting describes setting to be checked.
     * @param domain domain for which settings are to be checked.
     * @param errorMessagePref prefix of the resource strings' keys. In
     * order for this prefix to work 2 keys must present: prefix + "ForHost"
     * and prefix + "ForDomain".
     * @param newErrorDomains domains for which errors have been found previously.
     * @param policyData policy settings from which value of the setting
     * should be got.
     * 
     * @throws com.telteno.fsa.policy.PolicyExportException
     *          in the case of final incorrect value of the specified setting.
     */
    private void checkLeafValue(
	    ConnectionSetting setting, 
	    Domain domain, 
	    String errorMessagePref, 
	    Map<ConnectionSetting, SuperDomain> newErrorDomains, 
	    PolicyData policyData) throws PolicyExportException {
	// A non-final value can still be overridden further down, so it never produces an error.
	if (!isFinal(domain, setting, policyData)) {
	    return;
	}
	SnmpVar value = getValue(domain, setting, policyData);
        // An explicit invalid value fails a host at once. On a domain it is only recorded, and the
        // error is raised at the first host below that inherits it without overriding.
        if (isOverridden(domain, setting, policyData)) {
            if (!setting.isValid(value)) {
        	if (domain instanceof Host) {
                    generateErrorFor(errorMessagePref + "ForHost", setting, domain);
                } else {
                    newErrorDomains.put(setting, (SuperDomain) domain);
                }
            } else if (domain instanceof SuperDomain) {
                // A valid final value clears any error inherited from an ancestor, for this
                // subtree only.
                newErrorDomains.remove(setting);
            }
        } else {
            // An inherited error is reported only on hosts, and the message names the domain that
            // set the bad value.
            if (newErrorDomains.containsKey(setting) && domain instanceof Host) {
                generateErrorFor(errorMessagePref + "ForDomain", setting, newErrorDomains.get(setting));
            }
        }
    }

    /**
     * @param domain domain to be checked.
     * @param policyData policy settings for which isOverriden condition should be checked.
     *
     * @return <code>true</code> if the policy with OID of this leaf is
     *         overridden in this policy data for the given domain.
     */
    private boolean isOverridden(Domain domain, ConnectionSetting setting, PolicyData policyData) {
        // Only explicit values count here. A value that comes only from getDefaultPolicy does not
        // make the setting overridden.
        return policyManager.getPolicy(domain, getLeaf(domain, setting), policyData) != null;
    }

    /**
     * @param domain domain to be checked.
     * @param policyData policy settings for which the final restriction should be checked.
     *
     * @return <code>true</code> if the policy with OID of this leaf has 
     *         final policy restriction for the given domain.
     */
    private boolean isFinal(Domain domain, ConnectionSetting setting, PolicyData policyData) {
        // Uses getValue, so a final restriction on the default value also counts.
        SnmpVar leafValue = getValue(domain, setting, policyData);
        return leafValue != null && leafValue.getPolicyRestriction() != null
                && leafValue.getPolicyRestriction().isFinal();
    }

    /**
     * @param domain domain to be checked.
     * @param policyData policy settings for which the value should be got.
     *
     * @return value of this leaf ({@link SnmpVar}) for the given domain in
     *         the given policy data.
     */
    private SnmpVar getValue(Domain domain, ConnectionSetting setting, PolicyData policyData) {
        MIBLeaf leaf = getLeaf(domain, setting);
        SnmpVar leafValue = (SnmpVar) policyManager.getPolicy(domain, leaf, policyData);
        if (leafValue == null) {
            // Falls back to the default when the domain has no explicit value. The result may
            // still be null.
            leafValue = (SnmpVar) policyManager.getDefaultPolicy(domain, leaf, policyData);
        }
        return leafValue;
    }

    /**
     * @param domain domain for which the leaf should be obtained.
     * @return {@link MIBLeaf} corresponding to this enum value in the
     *         specified domain.
     */
    private MIBLeaf getLeaf(Domain domain, ConnectionSetting setting) {
        MIB fsmaMIB = fsa.getMIBManager().getMib("1.3.6.1.4.1.2213.11");
        // The version depends on the domain, so the leaf is looked up per call rather than kept.
        int version = fsa.getStatusManager().getDomainMibVersion(fsmaMIB, domain);
        return (MIBLeaf) fsmaMIB.getNode(setting.getOid(), version);
    }

    /**
     * Generate error message with default key and resource bundle and throw
     * exception.
     *
     * @param errorMessagePref error message prefix.
     * @param setting describes setting for which an error condition has
     * been found. 
     * @param domain domain on which the error condition has been found.
     * 
     * @throws PolicyExportException
     */
    private void generateErrorFor(String errorMessagePref, ConnectionSetting setting, Domain domain) throws PolicyExportException {
        // The message is added before the throw. Note the argument order: Message takes the
        // localized text first, and the exception below takes the default text first.
        Message message = new Message(Message.ERROR,
                ResourceUtils.getResourceString(errorMessagePref, new Object[]{domain}),
                ResourceUtils.getDefaultResourceString(errorMessagePref, new Object[]{domain}));
        fsa.getMessageManager().addMessage(PolicyManager.POLICY_MESSAGE_GROUP, message);

        throw new PolicyExportException(
                ResourceUtils.getDefaultResourceString(errorMessagePref, new Object[]{domain}),
                ResourceUtils.getResourceString(errorMessagePref, new Object[]{domain}),
                new PolicyExportException.ErrorLocation(domain, getLeaf(domain, setting)));
    }
}
