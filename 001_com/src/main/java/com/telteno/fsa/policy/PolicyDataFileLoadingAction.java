/*
 * Loads one product's policy data file from the domain database into a shared map of policy
 * values, as a privileged action. run hands off to loadPolicyDataFile, which finds the package
 * location and deserializes it through readProductPolicyData. That method checks the signature and
 * flags old-format or badly signed data for saving. Each OID entry is then brought in line with
 * the current MIB's choice items by the correctChoiceItems overloads and stored under a
 * PolicyDataKey. The converting flag is shared state: when it is set, signature checks and
 * MIB-based corrections are skipped. Load failures become error messages and set the policy
 * manager's loading-failure flag rather than propagating.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.ProductProperties;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;
import NortaZo.security.DFSignedObject;
import NortaZo.util.SimpleHashtable;

import com.telteno.common.io.FIOException;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.domain.SignedObjectVerifier;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Each instance handles a single PolicyDataFile, and its results go into the map supplied by the
 * caller.
 */
final class PolicyDataFileLoadingAction implements PrivilegedAction {

    /**
     * Every warning and error raised while loading policy data is filed under this one message
     * group.
     */
    static final MessageGroup POLICY_DATA_MESSAGE_GROUP = new MessageGroup(
                                                        ResourceUtils.getResourceString("policyDataMessageGroupName"),
                                                        ResourceUtils.getDefaultResourceString("policyDataMessageGroupName"),
                                                        "Policy_data");

    private final PolicyDataFile    file;
    private final Map               policyDataMap;
    private final FsaPrivateApi          fsa;
    /**
     * When true, data is read as stored: no signature warnings and no choice-item corrections.
     */
    private final boolean           converting;

    PolicyDataFileLoadingAction(PolicyDataFile file, Map policyDataMap, FsaPrivateApi fsa,
                                  boolean converting) {
        this.file = file;
        this.policyDataMap = policyDataMap;
        this.fsa = fsa;
        this.converting = converting;
    }

    public Object run() {
        this.loadPolicyDataFile(file);
        return null;
    }

    /**
     * Entries are put into policyDataMap as they are read, so an exception partway through leaves
     * the earlier entries in the map.
     */
    private void loadPolicyDataFile(PolicyDataFile file) {
        try {
            final Domain domain = file.getDomain();
            final String productID = file.getProductId();
            final PolicyData policyData = file.getPolicyData();

            // The package name joins product ID and policy data ID with a dot; product "P" with
            // policy data ID "3" gives "P.3".
            final PackageLocation location = fsa.getCommManagerPrv().
                                    getPackageLocation(PackageTypes.DOMAIN_DB_POLICY_DATA_FILE,
                                              fsa.getDomainManagerPrv().getDomainDirectoryIdentities(domain),
                                              productID + '.' + policyData.getId());
            try {
                ProductProperties productPolicyData = readProductPolicyData(location);
                SimpleHashtable table = productPolicyData.table;
                for(Enumeration keys = table.keys(); keys.hasMoreElements();) {
                    final String oid = (String)keys.nextElement();
                    Object value = table.get(oid);
                    // Table values are wired to the file as observer, presumably so later edits
                    // can mark it changed; plain SnmpVar values may be replaced by a corrected
                    // copy.
                    if (value instanceof Table) {
                        if (value instanceof RITable) {
                            RITable riTable = (RITable)value;
                            // Choice items in overridden rows are corrected before init, so the
                            // table is initialised with data that already matches the MIB.
                            correctChoiceItems(oid, riTable);
                            riTable.init(domain, oid, policyData, fsa);
                            // If fixing the RI-enabled state reports a change, the file must be
                            // rewritten.
                            if(riTable.fixRiEnabled()) {
                                file.setChanged(true);
                            }
                        }
                        ((Table)value).setObserver(file);
                    } else if (value instanceof SnmpVar) {
                        value = correctChoiceItems(oid, (SnmpVar)value);
                    }
                    PolicyDataKey policyDataKey = new PolicyDataKey(domain, oid, policyData);
                    policyDataMap.put(policyDataKey, value);
                }
                // The changed state is then set from the deserialized flag, which
                // readProductPolicyData sets to true for old-format data or an invalid signature.
                file.setChanged(productPolicyData.needsToBeSaved);
            } catch(FileNotFoundException e) {
                //no policy file, nothing gets loaded
            } catch(ClassNotFoundException ex) {
                // Reached when the stream names a class that cannot be loaded, which is reported
                // with the file path.
                throw new FIOException(ResourceUtils.getDefaultResourceString("ClassNotFoundException", new Object[] {location.getPath()}),
                                      ex, ResourceUtils.getResourceString("ClassNotFoundException", new Object[] {location.getPath()}));
            } catch(ClassCastException ex) {
                // Raised when the stored object is neither a DFSignedObject nor ProductProperties,
                // or the signed content is not ProductProperties.
                throw new FIOException(ResourceUtils.getDefaultResourceString("ClassCastException", new Object[] {location.getPath()}),
                                      ex, ResourceUtils.getResourceString("ClassCastException", new Object[] {location.getPath()}));
            }
        } catch(IOException ex) {
            // I/O failures are reported with the exception text, and the loading-failure flag is
            // set so callers can tell the policy data is incomplete.
            fsa.getPolicyManagerPrv().setPolicyDataLoadingFailure(true);
            fsa.getMessageManagerPrv().addMessage(POLICY_DATA_MESSAGE_GROUP,
                new Message(Message.ERROR, ResourceUtils.getResourceString("cannotLoadPolicyData", new Object[] {ex}),
                    ResourceUtils.getDefaultResourceString("cannotLoadPolicyData", new Object[] {ex})));
        } catch(RuntimeException ex) {
            // Unexpected runtime errors are logged in full but shown to the user only as a generic
            // internal error.
            ErrorLog.log(ex);
            fsa.getPolicyManagerPrv().setPolicyDataLoadingFailure(true);
            fsa.getMessageManagerPrv().addMessage(POLICY_DATA_MESSAGE_GROUP,
                new Message(Message.ERROR,
                            ResourceUtils.getResourceString("cannotLoadPolicyData", new Object[] { ResourceUtils.getResourceString("internalError") }),
                            ResourceUtils.getDefaultResourceString("cannotLoadPolicyData", new Object[] { ResourceUtils.getDefaultResourceString("internalError") })));
        }
        // The file is marked loaded even when a handled failure occurred or no file existed, so
        // loading is not retried on that basis.
        file.setLoaded(true);
    }

    /**
     * Returns the stored ProductProperties, unwrapping a signed object if there is one. Its
     * needsToBeSaved flag is set when the data was unsigned or failed verification.
     */
    private ProductProperties readProductPolicyData(PackageLocation loc) throws IOException, ClassNotFoundException, ClassCastException {
        ObjectInputStream in = null;
        SessionManagerPrv sessionManager = fsa.getSessionManagerPrv();
        try {

            in = new ObjectInputStream(loc.openInputStream());
            // The filter limits which classes may be deserialized from the file; the same filter
            // is applied again when unwrapping the signed content.
            in.setObjectInputFilter(ProductProperties.FILE_FILTER);
            final Object obj = in.readObject();
            // The stream is closed as soon as the object is read; the closeQuietly in finally
            // still runs and covers early exceptions.
            in.close();

            DFSignedObject signedObject = null;
            ProductProperties productProperties;
            // Files holding a bare ProductProperties come from the unsigned format and are always
            // marked for saving so they are rewritten signed.
            if(obj instanceof DFSignedObject) {
                signedObject = (DFSignedObject)obj;
                productProperties = (ProductProperties)signedObject.getObject(ProductProperties.FILE_FILTER);
            } else {//support old format
                productProperties =(ProductProperties)obj;
                productProperties.needsToBeSaved = true; //will be converted to the new format
            }

            // Signature problems are only reported outside read-only mode and when not converting;
            // in those modes unsigned or bad data is accepted silently.
            if(!sessionManager.isReadOnlyMode() && !converting) {
                if(signedObject == null) {
                    fsa.getMessageManagerPrv().addMessage(POLICY_DATA_MESSAGE_GROUP,
                        new Message(Message.WARNING, ResourceUtils.getResourceString("noSignature", new Object[] {loc.getPath() }),
                            ResourceUtils.getDefaultResourceString("noSignature", new Object[] {loc.getPath() })));
                } else { //signed object
                    // The session manager serves as the signature verifier.
                    SignedObjectVerifier verifier = fsa.getSessionManagerPrv();
                    boolean signatureValid = verifier.verifySignature(signedObject);
                    if(!signatureValid) {
                        // A failed signature does not reject the data; it is loaded with a warning
                        // and flagged to be saved again.
                        productProperties.needsToBeSaved = true;
                        fsa.getMessageManagerPrv().addMessage(POLICY_DATA_MESSAGE_GROUP,
                            new Message(Message.WARNING, ResourceUtils.getResourceString("invalidSignature", new Object[] { loc.getPath() }),
                                ResourceUtils.getDefaultResourceString("invalidSignature", new Object[] { loc.getPath() })));
                    }
                }
            }
            return productProperties;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }


    /**
     * Only values that have a visible value and a choice restriction are corrected, and the newest
     * MIB version in which the OID exists is used. A version of -1 means the OID is absent from
     * the MIB, and the value is returned unchanged.
     */
    private SnmpVar correctChoiceItems(String oid, SnmpVar v) {
        if(!converting && v != null) {
            if(v.getVisibleValue() != null && v.getPolicyRestriction() instanceof PolicyChoice) {
                MIB mib = fsa.getMibManagerPrv().getMib(oid);
                if(mib != null) {
                    int version = mib.getLastVersionOfExistence(oid);
                    if(version != -1) {
                        MIBNode node = mib.getNode(oid, version);
                        if(node instanceof MIBLeaf) {
                            v = correctChoiceItems((MIBLeaf)node, v);
                        }
                    }
                }
            }
        }
        return v;
    }


    /**
     * Rebuilds a value's choice list from the leaf's current choice items and returns a new
     * SnmpVar, or the same object when no correction applies; callers compare identity to detect a
     * change. A null value becomes the leaf's default. Values whose restriction is some other
     * non-choice type are returned unchanged.
     */
    private SnmpVar correctChoiceItems(MIBLeaf leaf, SnmpVar v) {
        PolicyRestriction nodeRestriction = leaf.getRestriction();
        if(nodeRestriction instanceof PolicyChoice) {
            if(v != null) {
                PolicyChoice nodeChoice = (PolicyChoice)nodeRestriction;
                Map<String, SnmpVar> valueToChoiceItemMap = nodeChoice.getValueToChoiceItemMap();
                PolicyRestriction varRestriction = v.getPolicyRestriction();
                if(varRestriction instanceof PolicyChoice) {
                    PolicyChoice oldChoice = (PolicyChoice)varRestriction;
                    int choiceItemCount = oldChoice.size();
                    SnmpVar[] newChoiceItems = new SnmpVar[choiceItemCount];

                    // Each stored item is replaced by the MIB item with the same value, keeping
                    // order. Stored values "1","2","9" against MIB items "1","2" give the MIB's
                    // "1" and "2" plus the old "9".
                    for(int i=0; i<choiceItemCount; i++) {
                        SnmpVar oldChoiceItem = oldChoice.choiceAt(i);
                        SnmpVar newChoiceItem = valueToChoiceItemMap.get(oldChoiceItem.getValue());
                        if(newChoiceItem != null) {
                            newChoiceItems[i] = newChoiceItem;
                        } else {
                            newChoiceItems[i] = oldChoiceItem;
                        }
                    }
                    // The hidden and final settings come from the stored choice, not from the MIB.
                    PolicyChoice newChoice = new PolicyChoice(newChoiceItems, oldChoice.isHidden(), oldChoice.isFinal());

                    String value = v.getValue();
                    SnmpVar correspondingNewVar = valueToChoiceItemMap.get(value);
                    String newVisibleValue;
                    // The visible text follows the MIB item for the current value; the stored text
                    // is kept when the MIB no longer lists that value.
                    if(correspondingNewVar != null) {
                        newVisibleValue = correspondingNewVar.getVisibleValue();
                    } else {
                        newVisibleValue = v.getVisibleValue();
                    }

                    v = SnmpVar.createSnmpVar(v.getType(), value, newChoice, newVisibleValue);
                } else if(varRestriction == null) {
                    int choiceItemCount = nodeChoice.size();
                    SnmpVar[] choiceItems = new SnmpVar[choiceItemCount];
                    for(int i=0; i<choiceItemCount; i++) {
                        choiceItems[i] = nodeChoice.choiceAt(i);
                    }
                    PolicyChoice choice = new PolicyChoice(choiceItems, nodeChoice.isHidden(), nodeChoice.isFinal());
                    String value = v.getValue();
                    SnmpVar correspondingVar = valueToChoiceItemMap.get(value);
                    String visibleValue;
                    if(correspondingVar != null) {
                        visibleValue = correspondingVar.getVisibleValue();
                    } else {
                        visibleValue = v.getVisibleValue();
                    }
                    v = SnmpVar.createSnmpVar(v.getType(), value, choice, visibleValue);
                }
            } else { //v == null
                v = leaf.getDefVal();
            }
        }
        return v;
    }

    /**
     * Applies the leaf correction to every field of each overridden row in an RI table, using the
     * MIB table's entry at its newest version.
     */
    private void correctChoiceItems(String oid, RITable riTable) {
        if(!converting) {
            MIB mib = fsa.getMibManagerPrv().getMib(oid);
            if(mib != null) {
                int version = mib.getLastVersionOfExistence(oid);
                if(version != -1) {
                    MIBNode node = mib.getNode(oid, version);
                    if(node instanceof MIBTable) {
                        MIBTableEntry entryNode = ((MIBTable)node).getEntry(version);
                        List<Row> rows = riTable.getOverriddenRows();
                        for(Row row : rows) {
                            // Walks columns from last to first; columns the MIB entry does not
                            // define, returning null, are left untouched.
                            for(int column=row.size(); --column >= 0;) {
                                MIBLeaf columnNode = (MIBLeaf)entryNode.getChildAt(column, version);
                                if(columnNode != null) {
                                    SnmpVar oldVar = row.fieldAt(column);
                                    SnmpVar newVar = correctChoiceItems(columnNode, oldVar);
                                    // Rows are only written when the correction produced a
                                    // different object.
                                    if(newVar != oldVar) {
                                        row.setFieldAt(newVar, column);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
