/*
 * Lets a user trigger an operation described by a MIB branch whose Start(1) and Ack(2) children
 * are DisplayString leaves, and shows its progress per domain. start() resolves the branch, its
 * two leaves, the selected domain and the policy data, then registers listeners; restart() and
 * stop() must see the same currentDomain and ackNode that start() used. The start button writes a
 * fresh serial number as the Start policy, stamping it with the last policy serial number and the
 * value to roll back to; cancel walks the domain tree restoring those values. Status comes from
 * comparing the stamp with the current last serial number and comparing the Start value with each
 * host's reported Ack value.
 */
package com.telteno.fsa.operation;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.AbstractCoreEditor;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyDistributionEvent;
import com.telteno.fsa.policy.PolicyDistributionListener;
import com.telteno.fsa.status.StatusChangeEvent;
import com.telteno.fsa.status.StatusChangeListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Editor for displaying executable functions associated with the MIB node. 
 * Editor shows a button which stands for operation. When clicked, button sets the start policy
 * and offers to distribute policies.
 * Bottom of editor shows status of the operation and some description about operation.
 * Uses ack value to determine current status of the operation.
 * 
 * The operation subtree must be a branch with a Start(1) and an Ack(2) DisplayString leaf node.
 */
public class OperationEditor extends AbstractCoreEditor {
    /**
     * Property keys stored on Start policy values: the value to roll back to, a map from domain ID
     * string to rolled-back values of overridden subdomains, and the last policy serial number
     * current when the value was set. The status logic reads a value stamped with the current last
     * serial number as STARTED and otherwise consults the Ack status.
     */
    private static final String PREVIOUS_START_VALUE_PROPERTY = "fsa@previusStartValue";
    private static final String PREVIOUS_START_VALUE_CACHE_PROPERTY = "fsa@previusStartValueCache";
    private static final String LAST_POLICY_SERIAL_NUMBER_PROPERTY = "fsa@lastPolicySN";

    /** Current operation subtree */
    private MIBNode operationSubtreeNode = null;
    /** Start node. Used for initiating distribution of policy. */
    private MIBLeaf startNode = null;
    /**
     * DEFVAL string of the Start leaf, or null; a Start value equal to it counts as not started in
     * getOperationStatus.
     */
    private String startNodeDefValue = null;
    /** Ack node. Used for determining current status. */
    private MIBLeaf ackNode = null;
    /** Current version of MIB tree used for current node. */
    private int currentMIBVersion = 0;
    /** Currently selected domain for which information is displayed in this editor. */
    private Domain currentDomain = null;
    /** Current policy data object. Used for monitoring inherited policies. */
    private PolicyData currentPolicyData = null;
    /** Previous start values used for rollback */
    private Map oldStartValues = null;
    /** Current status of the operation */
    private OperationStatus currentStatus = OperationStatus.NOT_STARTED;

    /**
     * Built by createComponent() during construction, so a subclass override runs before that
     * subclass's own field initializers.
     */
    protected OperationEditorComponent component;
    /**
     * Scratch flags shared by getOperationStatus and the recursive getDomainOperationStatus; they
     * are reset only on the super-domain path.
     */
    boolean hasStartedStatus = true;
    boolean hasReadyStatus = true;
    
    /**
     * Listener for policy distribution.
     * When policy distribution is done, component updates it's status
     */
    private final PolicyDistributionListener policyDistributionListener = new PolicyDistributionListener() {
        public void policyDistributionComplete(PolicyDistributionEvent event) {
            // Only a STARTED operation advances to WAITING_ACK after distribution; any other state
            // is left as it is.
            if (currentStatus == (OperationStatus.STARTED)) {
                updateStatus(OperationStatus.WAITING_ACK);
            }
        }
    };
    /** Listener for status changes. Updates current status. */
    private final StatusChangeListener statusChangeListener = new StatusChangeListener() {
        public void statusChanged(StatusChangeEvent e) {
            // Recomputes the whole status for the current domain rather than using data from the
            // event.
            updateStatus(getOperationStatus(currentDomain));
        }
    };

    /** Constructor */
    public OperationEditor() {
        // The component must exist before its buttons can receive listeners.
        createComponent();
        component.startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startAction();
            }
        });
        component.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                undo();
            }
        });
        
    }

    /**
     * Override this in a subclass if you want to use a different editor component.
     */
    protected void createComponent() {
        component = new OperationEditorComponent();
    }

    // ------------------ Abstract methods implementation -------------------------

    /**
     * Returns component of this editor
     */
    public final JComponent getComponent() {
        return component;
    }

    /**
     * Returns which MIB subtree the Editor is capable of editing.
     *
     * @return MIB node which is used as parent for all operation related nodes.
     */
    protected MIBNode getCurrentMIBNode() {
    	return fsa.getGUIManager().getCurrentMIBNode();
	}
    /**
     * Method is called at start of the Editor plugin. Updates operation subtree, 
     * start and ack node. Updates current domain and policy data. Adds listeners.
     */
    public void start() throws StartException {
        // Each update runs unconditionally and stores its own result, so all three fields refresh
        // even when an earlier one reports a change. If updateOperationSubtree throws, the domain
        // and policy data are not refreshed and no listeners are added.
        boolean operationSubtreeUpdated = updateOperationSubtree();
        boolean currentDomainUpdated = updateCurrentDomain();
        boolean policyDataUpdated = updatePolicyData();

        // Editability and status are recomputed only when the subtree, domain or policy data
        // changed.
        if (operationSubtreeUpdated || currentDomainUpdated || policyDataUpdated) {
            setEditable(!fsa.getSessionManager().isReadOnlyMode());
            updateStatus(getOperationStatus(currentDomain));
        }
        // addListeners relies on ackNode resolved by updateOperationSubtree above.
        addListeners();
    }

    /**
     * Updates current MIB operation subtree.
     */
    private boolean updateOperationSubtree() throws StartException {
        MIBNode newOperationSubtreeNode = getCurrentMIBNode();
        // A missing node is recorded as version -1.
        int newMIBVersion = newOperationSubtreeNode != null ? fsa.getGUIManager().getCurrentMIBVersion(newOperationSubtreeNode.getMIB()) : -1;
        // Same node and same MIB version: the Start and Ack leaves resolved earlier stay valid.
        if (operationSubtreeNode == newOperationSubtreeNode && currentMIBVersion == newMIBVersion) {
            return false;
        }
        operationSubtreeNode = newOperationSubtreeNode;
        currentMIBVersion = newMIBVersion;
        if (operationSubtreeNode != null) {
            // Only a branch can hold the Start and Ack children; a leaf node aborts startup with
            // StartException.
            if (operationSubtreeNode instanceof MIBTree) {
                fsa.getGUIManager().setEditorHelpText(
                        operationSubtreeNode.getHelpText(), true);
                component.setOperationDescription(ResourceUtils.getResourceString(
                        "description", new Object[]{operationSubtreeNode.getName()}));
            } else {
                throw new StartException("Operation Editor cannot be loaded for "
                        + operationSubtreeNode.getNumberedOidString() + " MIB node because it is not a branch.");
            }
        }
        // Both lookups use currentMIBVersion, so it must be assigned before them.
        updateStartNode();
        updateAckNode();
        return true;
    }

    /**
     * Updates start node for current operation.
     */
    private void updateStartNode() throws StartException {
        if (operationSubtreeNode != null) {
            try {
                // Looks up the child with sub-identifier 1 in the current MIB version; a non-leaf
                // child fails the cast and is reported by the catch below.
                startNode = (MIBLeaf) ((MIBTree) operationSubtreeNode).getChild(1L, currentMIBVersion); //Oid for Start (1)
                if (startNode == null) {
                    throw new StartException("Cannot find Start(1) node under "
                            + operationSubtreeNode.getNumberedOidString() + " branch.");
                }
                if (startNode.getType() != SnmpVarTypes.StringType) { // 1 = DisplayString
                    throw new StartException("Start(1) node under "
                            + operationSubtreeNode.getNumberedOidString() + " branch is not a DisplayString leaf MIB node.");
                }
            } catch (ClassCastException ex) {
                throw new StartException("Start(1) node under "
                        + operationSubtreeNode.getNumberedOidString() + " branch is not a DisplayString leaf MIB node.", ex);
            }
            // The default value is cached for the status comparisons in getOperationStatus.
            if (startNode.getDefVal() != null) {
                startNodeDefValue = startNode.getDefVal().getValue();
            } else {
                startNodeDefValue = null;
            }
            component.setOperationButtonName(startNode.getName());
        } else {
            startNode = null;
            startNodeDefValue = null;
        }
    }

    /**
     * Updates ack node for current operation.
     * Status for operation is taken from ack node.
     */
    private void updateAckNode() throws StartException {
        if (operationSubtreeNode != null) {
            try {
                // Same checks as updateStartNode, for sub-identifier 2.
                ackNode = (MIBLeaf) ((MIBTree) operationSubtreeNode).getChild(2L, currentMIBVersion); //Oid for Ack (2)
                if (ackNode == null) {
                    throw new StartException("Cannot find Ack(2) node under "
                            + operationSubtreeNode.getNumberedOidString() + " branch.");
                }
                if (ackNode.getType() != SnmpVarTypes.StringType) { // 1 = DisplayString
                    throw new StartException("Ack(2) node under "
                            + operationSubtreeNode.getNumberedOidString() + " branch is not a DisplayString leaf MIB node.");
                }
            } catch (ClassCastException ex) {
                throw new StartException("Ack(2) node under "
                        + operationSubtreeNode.getNumberedOidString() + " branch is not a DisplayString leaf MIB node.", ex);
            }
        } else {
            ackNode = null;
        }
    }

    /**
     * Updates current domain.
     */
    private boolean updateCurrentDomain() {
        Domain newDomain = fsa.getGUIManager().getSelectedDomain();
        // Identity comparison: a different but equal Domain object still counts as a change.
        if (currentDomain != newDomain) {
            currentDomain = newDomain;
            return true;
        }
        return false;
    }

    /**
     * Updates current policy data object.
     */
    private boolean updatePolicyData() {
        PolicyData newPolicyData = fsa.getPolicyManager().getCurrentPolicyData();
        // Identity comparison, as in updateCurrentDomain.
        if (newPolicyData != currentPolicyData) {
            currentPolicyData = newPolicyData;
            return true;
        }
        return false;
    }

    /**
     * Sets editor component editable.
     */
    private void setEditable(boolean editable) {
        //Make buttons invisible instead of disabling editor component
        component.startButton.setVisible(editable);
        // Enabled state is owned by updateStatus, so read-only mode uses visibility instead,
        // keeping the two independent.
        component.cancelButton.setVisible(editable);
    }

    /**
     * Stops plugin. Does reverse for start().
     */
    public void stop() {
        // Listeners are removed first because removeListeners needs currentDomain and ackNode,
        // which cleanup() clears.
        removeListeners();
        cleanup();
    }

    /**
     * Cleanup all pointers.
     */
    private void cleanup() {
        // Clearing the node makes the next start() treat the subtree as changed unless it is still
        // absent with the same MIB version.
        operationSubtreeNode = null;
        startNode = null;
        startNodeDefValue = null;
        ackNode = null;
        currentDomain = null;
        currentPolicyData = null;
    }

    /**
     * Stops and starts this plugin.
     */
    public void restart() throws StartException {
        // Fields are kept, so start() refreshes only what changed, while listeners are always
        // re-registered.
        removeListeners();
        start();
    }

    /**
     * Adds listeners.
     * - status change listener, listens for status changes for current domain and ack node of this operation 
     * - policy distribution listener, used for updating information after policy distribution is done.
     */
    private void addListeners() {
        if (currentDomain != null) {
            // The status listener is keyed by domain and Ack OID; with no domain selected, only
            // the distribution listener is added.
            fsa.getStatusManager().addStatusChangeListener(currentDomain, ackNode.getNumberedOidString(), statusChangeListener);
        }
        fsa.getPolicyManager().addPolicyDistributionListener(policyDistributionListener);
    }

    /**
     * Removes listeners. For reverse for addListeners().
     */
    private void removeListeners() {
        if (currentDomain != null) {
            // Must receive the same domain and OID used at registration, which is why restart()
            // removes listeners before start() changes currentDomain.
            fsa.getStatusManager().removeStatusChangeListener(currentDomain, ackNode.getNumberedOidString(), statusChangeListener);
        }
        fsa.getPolicyManager().removePolicyDistributionListener(policyDistributionListener);
    }

    // ---------------------------- Component ----------------------

    /**
     * Updates component with new status.
     *
     * @param newStatus new status for this operation
     */
    private void updateStatus(OperationStatus newStatus) {
        // Button states and text are driven entirely by the status object.
        currentStatus = newStatus;
        component.startButton.setEnabled(currentStatus.isStartEnabled());
        component.cancelButton.setEnabled(currentStatus.isCancelEnabled());
        component.setStatus(currentStatus.getStatusString());
    }

    /**
     * Performs undo.
     *
     * Sets start values for selected domain to previous values.
     */
    private void undo() {
        // Rolls back the whole tree under the selected domain; the root call passes a null parent
        // value so it compares against the inherited default policy.
        forceUndoAction(currentDomain, fsa.getCommManagerPrv().getLastSerialNumber(), null);
        // Redistribution is offered only once policies have gone out (WAITING_ACK); undoing a
        // STARTED operation only changes local policies.
        if (currentStatus == OperationStatus.WAITING_ACK) {
            if (fsa.getGUIManager().askConfirmation(ResourceUtils.getResourceString(
                    "cancelOperationConfirmationQuestion")) == JOptionPane.YES_OPTION) {
                fsa.getGUIManagerPrv().distributePolicies();
            }
        }
        component.cancelButton.setEnabled(false);
        // Resets to NOT_STARTED directly without reading Ack values again.
        updateStatus(OperationStatus.NOT_STARTED);
    }

    /**
     * Recursive rollback. Each domain gets its recorded previous value only if it is a host whose
     * Ack already equals that value; otherwise non-root domains get the Start leaf default, and
     * the root gets null, which clears its policy. Children are processed first with this domain's
     * chosen value as their parent value. A value equal to what the parent provides is dropped so
     * the domain inherits instead of overriding. For example, a host with recorded "41" and Ack
     * "41" gets "41"; if its parent also resolved to an equal value, the host's override is
     * removed.
     */
    private void forceUndoAction(Domain domain, String lastPolicySN, SnmpVar parentValue) {
        String previusStartValue = getPreviousStartValue(domain, fsa.getCommManagerPrv().getLastSerialNumber(), false);
        SnmpVar newStartValue = null;
        // Restore the previous value only if the host has acknowledged it
        if (previusStartValue != null && domain instanceof Host) {   	    	
        	SnmpVar ackValue = (SnmpVar)fsa.getStatusManager().getStatus((Host)domain, ackNode.getNumberedOidString());
        	if (ackValue != null && ObjectUtils.equal(ackValue.getValue(),previusStartValue)) {
        		newStartValue = new SnmpString(previusStartValue, new PolicyRestriction(false, true), null);
        	}        		
        }
        
        if (newStartValue == null) {
            // The root has no parent and so keeps null, which removes its Start policy.
            if (domain.getParent() != null) { //Non-root domains fall back to the default value
                newStartValue = startNode.getDefVal();
            }
        }
        int i = domain.getChildCount();
        // Children are visited from last index to first.
        while (--i >= 0) {
            Domain child = domain.getChildAt(i);
            forceUndoAction(child, lastPolicySN, newStartValue);

        }
        if (domain.getParent() != null) {
            SnmpVar parentStartValue = parentValue;
            // A null parent value, either at the root call or when the parent resolved to null, is
            // replaced by the policy this domain would inherit.
            if (parentStartValue == null) {
                parentStartValue = (SnmpVar) fsa.getPolicyManager().getDefaultPolicy(domain, startNode);
            }
            // Dropping an equal value avoids a redundant override of the inherited one.
            if (parentStartValue != null && parentStartValue.equals(newStartValue)) {
                newStartValue = null;
            }
        }
        if (newStartValue != null) {
            // Stamps the restored value with itself as its previous value and with the current
            // serial, so a later getPreviousStartValue finds it.
            newStartValue.setProperty(PREVIOUS_START_VALUE_PROPERTY, newStartValue.getValue());
            newStartValue.setProperty(LAST_POLICY_SERIAL_NUMBER_PROPERTY, fsa.getCommManagerPrv().getLastSerialNumber());
        }
        // A null value clears any override on this domain.
        fsa.getPolicyManager().setPolicy(domain, startNode, newStartValue);
    }

    /**
     * Performs start action.
     *
     * Retrieves new update SN and sets this to start object.
     * Previous start value is saved in property of start object.
     * For SuperDomains the previous values of overridden subdomains are cached in the start object.
     */
    private void startAction() {
        // The new Start value is the session's next serial number as a string, so each start
        // differs from the previous value.
        SnmpVar startValue = new SnmpString(fsa.getSessionManager().getNextSerialNumber().toString(), new PolicyRestriction(false, true), null);
        String lastPolicySerialNumber = fsa.getCommManagerPrv().getLastSerialNumber();
        // forSave is true, so the current Start value itself becomes the rollback target when no
        // recorded previous value exists.
        String previousActualStartValue = getPreviousStartValue(currentDomain, lastPolicySerialNumber, true);

        if (previousActualStartValue != null) {
            startValue.setProperty(PREVIOUS_START_VALUE_PROPERTY, previousActualStartValue);
        }
        startValue.setProperty(LAST_POLICY_SERIAL_NUMBER_PROPERTY, lastPolicySerialNumber);
        // For a super domain, overridden subdomain values are removed so every subdomain inherits
        // the new value, and their old values are kept in a cache for undo.
        if (currentDomain instanceof SuperDomain) {
            Map<Domain, ExtendedVar> allPolicyData = fsa.getPolicyManager().getOverriddenPolicies(currentDomain, startNode,
                    fsa.getPolicyManager().getCurrentPolicyData(), true);
            // A fresh map is created on each start, keyed by domain ID string.
            oldStartValues = new Hashtable<Object, Object>();
            forceStartOperation(currentDomain, oldStartValues, lastPolicySerialNumber, allPolicyData);
            // The cache property is attached only when at least one override was removed.
            if (oldStartValues.size() > 0) {
                startValue.setProperty(PREVIOUS_START_VALUE_CACHE_PROPERTY, oldStartValues);
            }
        } 
        // Set after the overrides are cleared, so the whole subtree resolves to this value.
        fsa.getPolicyManager().setPolicy(currentDomain, startNode, startValue);
        updateStatus(OperationStatus.STARTED);
        component.cancelButton.setEnabled(true);
        // If the user declines, the status stays STARTED until a distribution completes.
        if (fsa.getGUIManager().askConfirmation(ResourceUtils.getResourceString(
                                "distributePoliciesConfirmationQuestion")) == JOptionPane.YES_OPTION) {
            fsa.getGUIManagerPrv().distributePolicies();
        }
    }

    /**
     * Walks the subtree. Each domain with an overridden value has that override removed and its
     * rollback value recorded. If the override carries the current serial stamp, the saved
     * previous value is recorded (or the value itself when none was saved), plus any cache from a
     * super domain. Otherwise the override's own value is recorded. Example: host H overridden
     * with "17" under an older stamp yields {H.id: "17"}, and H's override is removed.
     */
    private void forceStartOperation(Domain domain, Map oldStartValues, String lastPolicySN, Map<Domain, ExtendedVar> allPolicyData) {
        SnmpVar currentStartValue = (SnmpVar) allPolicyData.get(domain);
        if (currentStartValue != null) {
            String domainLastPolicySN = (String) currentStartValue.getProperty(LAST_POLICY_SERIAL_NUMBER_PROPERTY);
            // A missing stamp never equals the serial, so such values take the else branch.
            if (lastPolicySN.equals(domainLastPolicySN)) {
                String previusStartValue = (String) currentStartValue.getProperty(PREVIOUS_START_VALUE_PROPERTY);
                if (previusStartValue != null) {
                    oldStartValues.put(domain.getIDString(), previusStartValue);
                } else {
                    oldStartValues.put(domain.getIDString(), currentStartValue.getValue());
                }
                if (domain instanceof SuperDomain) {
                    Map oldStartValuesFromDomain = (Map) currentStartValue.getProperty(PREVIOUS_START_VALUE_CACHE_PROPERTY);
                    if (oldStartValuesFromDomain != null) {
                        // Merged entries can replace ones already recorded, and descendants
                        // visited later can replace these.
                        oldStartValues.putAll(oldStartValuesFromDomain);
                    }
                }

            } else {
                oldStartValues.put(domain.getIDString(), currentStartValue.getValue());
            }
            fsa.getPolicyManager().setPolicy(domain, startNode, null);
        }
        // Recursion continues into every child whether or not this domain had an override.
        int i = domain.getChildCount();
        while (--i >= 0) {
            Domain child = domain.getChildAt(i);
            forceStartOperation(child, oldStartValues, lastPolicySN, allPolicyData);
        }
    }

    /**
     * Finds the value a rollback should return to. This is the previous value recorded on this
     * domain's Start value (explicit or inherited) when that value carries the current serial
     * stamp. For a non-overridden domain it first searches the caches of inherited values up the
     * ancestor chain for a cached entry, then falls back to the inherited value's own previous
     * value. With forSave, a missing result falls back to the current Start value.
     */
    private String getPreviousStartValue(Domain domain, String lastPolicySN, boolean forSave) {
        String previusStartValue = null;
        SnmpVar currentStartValue = (SnmpVar) fsa.getPolicyManager().getPolicy(domain, startNode);
        if (currentStartValue == null) {
            // Without an explicit policy, the inherited policy is used.
            currentStartValue = (SnmpVar) fsa.getPolicyManager().getDefaultPolicy(domain, startNode);
        }
        if (currentStartValue != null) {
            String domainLastPolicySN = (String) currentStartValue.getProperty(LAST_POLICY_SERIAL_NUMBER_PROPERTY);
            // A stale or missing stamp means nothing was recorded for the current serial, so only
            // the forSave fallback can apply.
            if (lastPolicySN.equals(domainLastPolicySN)) {
                if (fsa.getPolicyManager().isOverridden(domain, startNode)) {
                    //Overridden value. Need to check values from current node.
                    previusStartValue = (String) currentStartValue.getProperty(PREVIOUS_START_VALUE_PROPERTY);
                } else {
                    // A cache is present when startAction ran on a super domain whose value this
                    // domain inherits.
                    Map previusStartValuesCacheFromDomain = (Map) currentStartValue.getProperty(PREVIOUS_START_VALUE_CACHE_PROPERTY);
                    String previusStartValueFromDomain = (String) currentStartValue.getProperty(PREVIOUS_START_VALUE_PROPERTY);
                    if (previusStartValuesCacheFromDomain != null) {
                        previusStartValue = (String) previusStartValuesCacheFromDomain.get(domain.getIDString());
                    }
                    // Each pass reads the inherited value of the current domain, checks its cache
                    // for that domain's ID, then moves up one level. The walk stops at the root,
                    // when a match is found, or when a stamp no longer matches.
                    while (previusStartValue == null && domain.getParent() != null && lastPolicySN.equals(domainLastPolicySN)) {
                        currentStartValue = (SnmpVar) fsa.getPolicyManager().getDefaultPolicy(domain, startNode);
                        domainLastPolicySN = (String) currentStartValue.getProperty(LAST_POLICY_SERIAL_NUMBER_PROPERTY);
                        if (lastPolicySN.equals(domainLastPolicySN)) {
                            previusStartValuesCacheFromDomain = (Hashtable) currentStartValue.getProperty(PREVIOUS_START_VALUE_CACHE_PROPERTY);
                            if (previusStartValuesCacheFromDomain != null) {
                                previusStartValue = (String) previusStartValuesCacheFromDomain.get(domain.getIDString());
                            }
                        }
                        domain = domain.getParent();
                    }
                    if (previusStartValue == null) {
                        previusStartValue = previusStartValueFromDomain;
                    }
                }
            }
            // At this point currentStartValue may be an ancestor's inherited value read in the
            // loop above, and that is the value returned.
            if (forSave && previusStartValue == null) {
                previusStartValue = currentStartValue.getValue();
            }
        }
        return previusStartValue;
    }

    /**
     * Returns current status for this operation.
     *
     * @param domain current domain. Status is retrieved for this domain.
     * @return status for the operation.
     */
    private OperationStatus getOperationStatus(Domain domain) {
        // Without a selected domain, no Ack can be read.
        if (domain == null) {
            return OperationStatus.NO_SELECTION;
        }
        // Stays NOT_STARTED when the Start value is absent or equals the leaf default.
        OperationStatus result = OperationStatus.NOT_STARTED;
        Object progressID = null;
        String lastSerialNumber = fsa.getCommManagerPrv().getLastSerialNumber();
        // A super domain's status aggregates the Ack results of every host below it.
        if (domain instanceof SuperDomain) {
            if (domain.containsHosts()) {
                // The empty map is immutable; the put below happens only on a map returned by
                // getOverriddenPolicies.
                Map<Domain, ExtendedVar> allPolicyData = Collections.emptyMap();
                hasStartedStatus = false;
                hasReadyStatus = false;
                boolean isWaitingAck = false;
                SnmpVar defStartValue = (SnmpVar) fsa.getPolicyManager().getPolicy(domain, startNode);
                if (defStartValue == null) {
                    defStartValue = (SnmpVar) fsa.getPolicyManager().getDefaultPolicy(domain, startNode);
                }
                // The domain's own value is non-default. If it carries the current stamp, the
                // operation is STARTED. Otherwise, with overrides present, the domain joins the
                // map so the loop checks it alongside them; with no overrides, all descendants are
                // checked against this value directly.
                if (defStartValue != null && !(defStartValue.getValue().equals(startNodeDefValue))) {
                    if (lastSerialNumber.equals(defStartValue.getProperty(LAST_POLICY_SERIAL_NUMBER_PROPERTY))) {
                        hasStartedStatus = true;
                    } else {
                        allPolicyData = fsa.getPolicyManager().getOverriddenPolicies(domain, startNode,
                                fsa.getPolicyManager().getCurrentPolicyData(), true);
                        if (!allPolicyData.isEmpty()) { //Super domain contains overridden nodes.
                            allPolicyData.put(domain, defStartValue);//Include the domain itself in the iteration below
                        } else {
                            isWaitingAck = getDomainOperationStatus((SuperDomain) domain, allPolicyData, defStartValue, progressID);
                        }
                    }
                } else {
                    // The domain's own value is default or absent, so only overridden subdomains
                    // can be in progress.
                    allPolicyData = fsa.getPolicyManager().getOverriddenPolicies(domain, startNode,
                            fsa.getPolicyManager().getCurrentPolicyData(), true);
                }
                Iterator keys = allPolicyData.keySet().iterator();
                // Stops at the first domain still waiting. Stamped entries count as STARTED;
                // super-domain entries check their non-overriding descendants; host entries
                // compare their own Ack.
                while (!isWaitingAck && keys.hasNext()) {
                    Object domainObject = keys.next();
                    defStartValue = (SnmpVar) allPolicyData.get(domainObject);
                    if (lastSerialNumber.equals(defStartValue.getProperty(LAST_POLICY_SERIAL_NUMBER_PROPERTY))) {
                        hasStartedStatus = true;
                    } else {
                        if (domainObject instanceof SuperDomain) {
                            isWaitingAck = getDomainOperationStatus((SuperDomain) domainObject, allPolicyData, defStartValue, progressID);
                        } else {
                            isWaitingAck = !isOperationForHostReady((Host) domainObject, defStartValue);
                            if (!isWaitingAck) {
                                hasReadyStatus = true;
                            }
                        }
                    }

                }
                // Precedence is WAITING_ACK, then STARTED, then COMPLETED if any host
                // acknowledged, else NOT_STARTED. Example: one host acked "42" and another
                // reporting "41" gives WAITING_ACK.
                if (isWaitingAck) {
                    result = OperationStatus.WAITING_ACK;
                } else if (hasStartedStatus) {
                    result = OperationStatus.STARTED;
                } else {
                    result = hasReadyStatus ? OperationStatus.COMPLETED : OperationStatus.NOT_STARTED;
                }
            } else {
                result = OperationStatus.NO_HOSTS;
            }
        } else {// Not recursive.
            // A non-super domain is handled as a single host; the cast below assumes this.
            SnmpVar startValue = (SnmpVar) fsa.getPolicyManager().getPolicy(domain, startNode);
            if (startValue == null) {
                startValue = (SnmpVar) fsa.getPolicyManager().getDefaultPolicy(domain, startNode);
            }
            if (startValue != null && !(startValue.getValue().equals(startNodeDefValue))) {
                if (lastSerialNumber.equals(startValue.getProperty(LAST_POLICY_SERIAL_NUMBER_PROPERTY))) {
                    result = OperationStatus.STARTED;
                } else {
                    // The Start value has already been distributed, so the host's Ack decides
                    // between COMPLETED and WAITING_ACK.
                    result = isOperationForHostReady((Host) domain, startValue) ? OperationStatus.COMPLETED : OperationStatus.WAITING_ACK;
                }
            }
        }
        if (progressID != null) {
            fsa.getGUIManager().finishProgress(progressID);
        }
        return result;
    }

    /**
     * Depth-first over children from last to first. Returns true at the first host whose Ack does
     * not match defStartValue, and sets hasReadyStatus for each matching host passed on the way. A
     * subtree with no hosts returns false.
     */
    private boolean getDomainOperationStatus(SuperDomain domain, Map allPolicyData, SnmpVar defStartValue, Object progressID) {
        if (progressID != null) {
            fsa.getGUIManager().incProgress(progressID);
        }
        boolean result = false;
        int i = domain.getChildCount();
        while (!result && --i >= 0) {
            Domain child = domain.getChildAt(i);
            if (allPolicyData != null) {
                // Children with their own entry in the map are skipped because the caller checks
                // them against their own value.
                if (allPolicyData.containsKey(child)) {
                    continue;
                }
            }
            if (child instanceof SuperDomain) {
                result = getDomainOperationStatus((SuperDomain) child, allPolicyData, defStartValue, progressID);
            } else {
                result = !isOperationForHostReady((Host) child, defStartValue);
                if (!result) {
                    hasReadyStatus = true;
                }
            }
        }
        return result;
    }

    /**
     * Ready only when the host has reported an Ack value equal to the Start value; for Start "42",
     * an Ack of "42" is ready, while "41" or no Ack is not.
     */
    private boolean isOperationForHostReady(Host host, SnmpVar startValue) {
        boolean result = false;
        SnmpVar ackValueObject = (SnmpVar) fsa.getStatusManager().getStatus(host, ackNode.getNumberedOidString());
        if (ackValueObject != null && (startValue.getValue().equals(ackValueObject.getValue()))) {
            result = true;
        }
        return result;
    }
}
