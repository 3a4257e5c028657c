/*
 * Ties a MIB leaf to a table so that the leaf's value is picked from the table's rows. Static
 * helpers read the leaf node's properties (table oid, id and name column ids, per-column regex
 * filters), build a chooser, and register it with the policy manager as the leaf's value filter
 * and value handler. They also add a listener that re-fires table policy changes under the leaf or
 * its parent table. On reads, filterGetPolicy wraps the stored value in a PolicyChoice built from
 * the current id/name table; on writes, filterSetPolicy strips that list again when it still
 * covers every table id. Storing and reading values is delegated to the policy manager's default
 * handler.
 */
package com.telteno.fsa.policy.handlers;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FieldRegExpRowFilter;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.IdToNameMapper;
import com.telteno.fsa.RowFilter;
import com.telteno.fsa.policy.PolicyChangeEvent;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.ValueCheckResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * TableRowChooser provides means to select row from table.  Selection list is created
 * using id column and name column.  User.tableRowChooser.idColumnId property 
 * defines id column, and User.tableRowChooser.nameColumnId property defines
 * name column id.  Id column is used to "mark" where options are.  Name column is used to
 * display more descriptive value to user.  Id column and restrictions are saved to policy.
 * <p>  
 * Row list can be filtered by defining property User.tableRowChooser.rowFilter.fieldRegex.column_id,
 * where column_id is for column id, and the corresponding value is a regular expression that 
 * is used to match column.  For example if we have following table:
 * <br>
 * 1.1.0 userId
 * <br>
 * 1.2.0 workplaceId
 * <br>
 * 1.3.0 commonName
 * <br>
 * 1.4.0 givenName
 * <br>
 * 
 * To filter table to show only rows where commonName matches td* we would have to define:
 * User.tableRowChooser.rowFilter.fieldRegex.3=td*
 *
 */
public class TableRowChooser extends IdToNameMapper implements PolicyValueFilter, PolicyValueHandler {

    /**
     * Does nothing unless the node names both a table oid and a usable integer id column.
     */
    public static void installIfNeeded(final FsaInternalApi fsa, final MIBNode node) {
        if (shouldInstall(node)) {
            final TableRowChooser filter = create(fsa, node);
            install(fsa, node, filter);
        }
    }
    
    /**
     * getIdColumnId yields -1 both when the property is absent and when it fails to parse, so
     * either case disables the chooser.
     */
    public static boolean shouldInstall(final MIBNode node) {
        return getTableOid(node) != null &&
               getIdColumnId(node) != -1;
    }
    
    public static void install(final FsaInternalApi fsa, final MIBNode node, final TableRowChooser filter) {
        final String leafOid = node.getNumberedOidString();
        final String tableOid = getTableOid(node);
        install(fsa, leafOid, tableOid, filter);
    }
    
    /**
     * The same instance serves as filter and as handler for leafOid. The listener is registered
     * for changes of tableOid and re-fires each change under notificationOid with the same domain
     * and policy data, so that views of the leaf refresh when the table's rows change.
     */
    public static void install(FsaInternalApi fsa, String leafOid, String tableOid, TableRowChooser tableRowChooser) {
        final PolicyManager policyManager = fsa.getPolicyManager();
        policyManager.addPolicyValueFilter(leafOid, tableRowChooser);
        policyManager.setPolicyValueHandler(leafOid, tableRowChooser);
        // Computed once here and captured by the listener, so later MIB changes do not alter where
        // notifications go.
        final String notificationOid = getNotificationOid(fsa, leafOid);
        policyManager.addPolicyChangeListener(null, tableOid, null, new PolicyChangeListener() {
            @Override
            public void policyChanged(final PolicyChangeEvent event) {
                final Domain domain = event.getDomain();
                final PolicyData policyData = event.getPolicyData();
                policyManager.firePolicyChanged(domain, notificationOid, policyData);
            }
        }, true);
    }
    
    /**
     * If table is converted to filtered table like User.table.leaf, then policy
     * listeners should be fired on changes of User.table rather than User.table.leaf.
     */
    private static String getNotificationOid(final FsaInternalApi fsa, final String leafOid) {
        String notificationOid = leafOid;
        if (isColumnNode(fsa, leafOid)) {
            notificationOid = getParentTableOid(fsa, leafOid);
        }
        return notificationOid;
    }
    
    /**
     * A leaf whose parent is a table entry is a table column. The cast to Object keeps the
     * instanceof check compilable whatever type getParent declares.
     */
    private static boolean isColumnNode(final FsaInternalApi fsa, final String leafOid) {
        final MIBNode mibNode = getMibNode(fsa, leafOid);
        return (Object) mibNode.getParent() instanceof MIBTableEntry;
    }
    
    /**
     * For a column the parent is the table entry and its parent the table, so two steps up give
     * the table oid.
     */
    private static String getParentTableOid(final FsaInternalApi fsa, final String leafOid) {
        final MIBNode mibNode = getMibNode(fsa, leafOid);
        return mibNode.getParent().getParent().getNumberedOidString();
    }
    
    public static TableRowChooser create(final FsaInternalApi fsa, final MIBNode node) {
        // The leaf's own numbered oid is kept so the leaf node can be resolved again later; the
        // remaining values come from node properties.
        return new TableRowChooser(fsa, node.getNumberedOidString(), getTableOid(node),
                                   getIdColumnId(node), getNameColumnId(node), createRowFilter(fsa, node));
    }
    
    public static String getTableOid(final MIBNode node) {
        return getStringProperty(node, "User.tableRowChooser.tableOid");
    }
    
    public static int getIdColumnId(final MIBNode node) {
        return getIntNodeProperty(node, "User.tableRowChooser.idColumnId", -1);
    }
    
    /**
     * With no name column configured, names are read from the id column, so each option's label
     * equals its id.
     */
    public static  int getNameColumnId(final MIBNode node) {
        return getIntNodeProperty(node, "User.tableRowChooser.nameColumnId", getIdColumnId(node));
    }
    
    public static RowFilter createRowFilter(final FsaInternalApi fsa, final MIBNode node) {
        // Starts from ALL_ROWS, so with no fieldRegex properties every row is offered.
        return getFieldRegexFilters(fsa, node, getTableOid(node), RowFilter.ALL_ROWS);
    }
    
    private static String getStringProperty(final MIBNode node, final String name) {
        final Object property = node.getProperty(name);
        if (property instanceof String) {
            return (String)property;
        }
        return null;
    }
    
    /**
     * Returns the default for a missing or non-string property, and logs and returns the default
     * for unparsable text; for example idColumnId "abc" gives -1.
     */
    private static int getIntNodeProperty(final MIBNode node, final String name, final int defaultValue) {
        try {
            final Object idColumnIdStr = node.getProperty(name);
            if (!(idColumnIdStr instanceof String)) {
                return defaultValue;
            }
            return IntegerUtils.parseInt((String)idColumnIdStr);
        } catch (FNumberFormatException ex) {
            ErrorLog.log(ex);
            return defaultValue;
        }
    }
    
    /**
     * Each property matching the pattern wraps the current filter in another FieldRegExpRowFilter,
     * building a chain. For example fieldRegex.3 = td* parses column id 3, converts it to a field
     * position at the MIB's latest version, and matches that field against td*. Nesting follows
     * the node's property enumeration order. If tableOid does not resolve to a table, the delegate
     * is returned unchanged.
     */
    private static RowFilter getFieldRegexFilters(final FsaInternalApi fsa, final MIBNode node, final String tableOid, RowFilter delegate) {
        final MIBTableEntry tableEntry = getTableEntry(fsa, tableOid);
        if (tableEntry != null) {
            final MIB mib = tableEntry.getMIB();
            final int mibVersion = mib.getLatestVersion();
            for (final Iterator i = Collections.list(node.enumerateProperties()).iterator(); i.hasNext();) {
                final String propName = (String)i.next();
                try {
                    final Matcher matcher = ROW_FILTER_FIELD_REGEX_PROP_PATTERN.matcher(propName);
                    if (matcher.matches()) {
                        final int columnId = IntegerUtils.parseInt(matcher.group(1));
                        final int indexOfField = tableEntry.indexOf(columnId, mibVersion);
                        delegate = new FieldRegExpRowFilter(delegate, indexOfField, (String)node.getProperty(propName));
                    }
                } catch (FNumberFormatException e) {
                    ErrorLog.log(e);
                }
            }
        }
        return delegate;
    }
    
    /**
     * Returns null when the oid has no MIB or names a node that is not a table, because a null
     * node fails the instanceof test.
     */
    private static MIBTableEntry getTableEntry(final FsaInternalApi fsa, final String tableOid) {
        final MIBNode node = getMibNode(fsa, tableOid);
        if (node instanceof MIBTable) {
            return ((MIBTable)node).getEntry(node.getMIB().getLatestVersion());
        }
        return null;
    }
    
    /**
     * Resolves at the MIB's latest version, not at any domain's version; null when no MIB manages
     * the oid.
     */
    private static MIBNode getMibNode(final FsaInternalApi fsa, final String oid) {
        final MIB mib = fsa.getMIBManager().getMib(oid);
        if (mib != null) {
            final int version = mib.getLatestVersion();
            return mib.getNode(oid, version);
        } else {
            return null;
        }
    }
    
    protected TableRowChooser(final FsaInternalApi fsa, final String leafOid, final String tableOid, 
                                      final int idColumnId, final int nameColumnId, final RowFilter rowFilter) {
        super(fsa, tableOid, idColumnId, nameColumnId, rowFilter);
        this.leafOid = leafOid; 
    }
    
    /**
     * If user did not edit choice list then only the selected value is saved.
     */
    @Override
    public SnmpVar filterSetPolicy(final Domain domain, final String oid, final PolicyData policyData, SnmpVar value) {
        // When the choice list is unedited, the value is replaced by a copy whose restriction
        // keeps only the hidden and final flags; otherwise the edited list is saved as given.
        if (choicesListWasNotEdited(value, getIdNameTable(domain, policyData))) {
            value = getValueWithoutChoices(getLeafMibNode(), value);
        }
        return value;
    }
    
    /**
     * The following cases are possible:
     * 
     * A) User has not touched choice list:
     *      - in this case choice restriction will have all keys that exists in local table +/- the key that was in policy
     *      - new value must be "saved in simple form"
     * B) User has ruled out some keys:
     *      - there will be less keys than in the local table
     * C) User has added some keys:
     *      - there will be more keys than in the local table 
     */
    private boolean choicesListWasNotEdited(final ExtendedVar value, final IdToNameMapper.IdNameTable idNameTable) {
        return allRowsAreInChoices(value, idNameTable);
    }
    
    /**
     * True only for an SnmpVar carrying a PolicyChoice whose value set holds every current table
     * id. Extra ids do not count as edits: table ids {1,2,3} with choices {1,2,3,7} is unedited,
     * while choices {1,3} is edited. Any other restriction type returns false, so the value is
     * saved unchanged.
     */
    private boolean allRowsAreInChoices(final ExtendedVar value, final IdToNameMapper.IdNameTable idNameTable) {
        if (value instanceof SnmpVar) {
            final SnmpVar snmpVar = (SnmpVar)value;
            final PolicyRestriction restriction = ((SnmpVar) value).getPolicyRestriction();
            if (restriction instanceof PolicyChoice) {
                final PolicyChoice choiceRestriction = (PolicyChoice)snmpVar.getPolicyRestriction();
                final Set<String> idSet = idNameTable.getIdSet();
                final Set<String> valueSet = choiceRestriction.getValueSet();
                // user has not touched choice list if all keys of the local table are present in restriction
                return valueSet.containsAll(idSet);
            }
        }
        return false;
    }
    
    private SnmpVar getValueWithoutChoices(final MIBLeaf mibLeaf, final SnmpVar value) {
        final  PolicyRestriction oldRestriction = value.getPolicyRestriction();
        // Dropping the choice list while keeping hidden and final means the saved value no longer
        // pins the option set to today's table rows.
        final PolicyRestriction newRestriction = new PolicyRestriction(oldRestriction.isHidden(), oldRestriction.isFinal());
        return SnmpVar.createSnmpVar(mibLeaf.getType(), value.getValue(), newRestriction, 
                value.getVisibleValue(), value.isValid(), value.getProperties(), value.getTempProperties());
    }
    
    @Override
    public SnmpVar filterGetPolicy(final Domain domain, final String oid, final PolicyData policyData, final SnmpVar value) {
        // A missing value stays missing instead of gaining a choice list.
        if (value == null) {
            return null;
        }
        return getValueWithChoices(getLeafMibNode().getType(), value, getIdNameTable(domain, policyData));
    }
    
    private MIBLeaf getLeafMibNode() {
        final MIB mib = fsa.getMIBManager().getMib(leafOid);
        // Uses the last MIB version in which the leaf exists, not the domain's version; the leaf's
        // type comes from that node.
        return (MIBLeaf)mib.getNode(leafOid, mib.getLastVersionOfExistence(leafOid));
    }
    
    private SnmpVar getValueWithChoices(final int snmpType, final SnmpVar value, final IdToNameMapper.IdNameTable idNameTable) {
        final PolicyChoice choices = createChoices(snmpType, value, getRestriction(value), idNameTable);
        return createSnmpVarFrom(snmpType, value, choices, idNameTable);
    }
    
    /**
     * Options follow table order: table ids, narrowed to those already in a PolicyChoice
     * restriction, each labelled by name. The current value's id, if absent, goes first, and an
     * empty null entry goes before it when the setting is not required. Example: table {1,2},
     * restriction {2,5}, value 5, nullable leaf gives [null, 5 shown as a deleted row, 2].
     */
    private PolicyChoice createChoices(final int snmpType, final SnmpVar value, final PolicyRestriction restriction, final IdToNameMapper.IdNameTable idNameTable) {
        final List<SnmpVar> choices = new ArrayList<SnmpVar>();
        // A LinkedHashSet copy keeps table order and lets retainAll run without touching the
        // table's own id set.
        Set<String> validIds = new LinkedHashSet<String>(idNameTable.getIdSet());
        if (restriction instanceof PolicyChoice) {
            validIds.retainAll(((PolicyChoice)restriction).getValueSet());
        }
        for (Iterator<String> i = validIds.iterator(); i.hasNext();) {
            final String id = i.next();
            final String name = getName(idNameTable, id, id);
            final boolean valid = isValid(idNameTable, id);
            choices.add(SnmpVar.createSnmpVar(snmpType, id, null, name, valid));
        }
        final String id = getId(value);
        if (!validIds.contains(id)) {
            choices.add(0, createSnmpVarFrom(snmpType, value, null, idNameTable));
            // Recording the id here means a null current value already counts as present, so no
            // second empty entry is added below.
            validIds.add(id);
        }
        // just like in not filtered case, empty row should represent nullable / non required setting
        if (isNotRequiredSetting(idNameTable.getDomain()) && !validIds.contains(null)) { 
            choices.add(0, SnmpVar.createSnmpVar(snmpType, null, null, getNullValueVisibleString(), true));
        }
        return new PolicyChoice(choices.toArray(new SnmpVar[choices.size()]), 
                isHidden(restriction), isFinal(restriction));
    }
    
    /**
     * Stores the resolved original name as a property so a later call can still label the row
     * after it disappears from the table.
     */
    private SnmpVar createSnmpVarFrom(final int snmpType, final SnmpVar origValue, final PolicyRestriction restr, final IdNameTable idNameTable) {
        final String id = getId(origValue);
        final String origName = getOrigName(idNameTable, origValue);
        final String name = getName(idNameTable, id, origName);
        final boolean valid = isValid(idNameTable, id);
        final SnmpVar snmpVar = SnmpVar.createSnmpVar(snmpType, id, restr, name, valid, getProperties(origValue), getTempProperties(origValue));
        snmpVar.setProperty("tableRowChooser.origName", origName);
        return snmpVar;
    }
    
    /**
     * Lookup order: the table's name (an empty name falls back to the id), then the origName
     * property saved on an earlier pass, then the value's string form.
     */
    private String getOrigName(final IdNameTable idNameTable, final SnmpVar value) {
        final String id = getId(value);
        final String name = idNameTable.getIdToNameMap().get(id);
        if (name != null) {
            if (StringUtils.isEmpty(name)) {
                return id;
            }
            return name;
        }
        String origName = value != null ? (String)value.getProperty("tableRowChooser.origName") : null;
        if (origName == null) {
            origName = toString(value);
        }
        return origName;
    }
    
    /**
     * Ids present in the table take their table name, with an empty name shown as the id itself.
     */
    private String getName(final IdToNameMapper.IdNameTable idNameTable, final String id, final String origName) {
        final String name = idNameTable.getIdToNameMap().get(id);
        if (name != null) {
            if (StringUtils.isEmpty(name)) {
                return id;
            }
            return name;
        }
        // id is not in the table: show the empty value or mark the row as deleted
        if (StringUtils.isNullOrEmpty(id)) {
            return getNullValueVisibleString();
        }
        if (StringUtils.isNullOrEmpty(origName)) {
            return ResourceUtils.getResourceString("deletedRow", new Object[]{id});
        }
        return ResourceUtils.getResourceString("deletedRow", new Object[]{origName});
    }
    
    /**
     * An id is valid when it is in the table, or when it is null or empty and the leaf accepts an
     * empty value.
     */
    protected boolean isValid(final IdNameTable idNameTable, final String id) {
        return idNameTable.getIdSet().contains(id) || emptyValueOfNonRequiredSetting(idNameTable.getDomain(), id);
    }
    
    private boolean emptyValueOfNonRequiredSetting(final Domain domain, final String id) {
        if (StringUtils.isNullOrEmpty(id)) {
            return isNotRequiredSetting(domain);
        }
        return false;
    }
    
    /**
     * The leaf is read at the domain's MIB version, and the setting counts as optional when a null
     * value passes the leaf's checks as VALID_VALUE. A non-leaf node counts as required.
     */
    private boolean isNotRequiredSetting(final Domain domain) {
        final MIB mib = fsa.getMIBManager().getMib(leafOid);
        final int mibVersion = fsa.getStatusManager().getDomainMibVersion(mib, domain);
        MIBNode node = mib.getNode(leafOid, mibVersion);
        if (node instanceof MIBLeaf) {
            final MIBLeaf leafNode = (MIBLeaf)node;
            return fsa.getPolicyManager().checkValueAndRestrictions(leafNode, null) == ValueCheckResult.VALID_VALUE;
        } else {
            return false;
        }
    }
    
    protected final boolean isFinal(final PolicyRestriction restriction) {
        if (restriction != null) {
            return restriction.isFinal();
        }
        return false;
    }
    
    protected final boolean isHidden(final PolicyRestriction restriction) {
        if (restriction != null) {
            return restriction.isHidden();
        }
        return false;
    }

    /**
     * The handler methods below forward to the default handler; the chooser itself only shapes
     * choices and display strings.
     */
    @Override
    public boolean isOverridden(final Domain domain, final MIBLeaf mibLeaf, final PolicyData policyData) {
        return getDefaultValueHandler().isOverridden(domain, mibLeaf, policyData);
    }

    @Override
    public void setValue(final Domain domain, final MIBLeaf mibLeaf, final ExtendedVar value, final PolicyData policyData) {
        getDefaultValueHandler().setValue(domain, mibLeaf, value, policyData);
    }

    @Override
    public SnmpVar getValue(final Domain domain, final MIBLeaf mibLeaf, final PolicyData policyData) {
        return getDefaultValueHandler().getValue(domain, mibLeaf, policyData);
    }
    
    @Override
    public SnmpVar getInheritedValue(final Domain domain, final MIBLeaf mibLeaf, final PolicyData policyData) {
        return getDefaultValueHandler().getInheritedValue(domain, mibLeaf, policyData);
    }

    /**
     * Builds the option list offered to an editor. For a column leaf the current value is the
     * field at rowIndex of the parent table's policy table in this domain; otherwise it is the
     * leaf's own value, falling back to the inherited one. No prior restriction is passed, so
     * every table id is offered and hidden and final are false.
     */
    @Override
    public PolicyRestriction getTypeRestriction(final Domain domain, final MIBLeaf mibLeaf, final int rowIndex, final PolicyData policyData) {
        SnmpVar value;
        final MIBTree entry = mibLeaf.getParent();
        if ((Object) entry instanceof MIBTableEntry) {
            final RITable table = fsa.getPolicyManager().getPolicyTable(domain, entry.getParent().getNumberedOidString(), PolicyManager.CreateTable.CREATE_TABLE, policyData);
            final int mibVersion = fsa.getStatusManager().getDomainMibVersion(mibLeaf.getMIB(), domain);
            // The leaf's position inside the entry is looked up at the domain's MIB version,
            // matching how the policy table's fields are laid out there.
            value = table.rowAt(rowIndex).fieldAt(entry.indexOf(mibLeaf, mibVersion));
        } else {
            value = getValue(domain, mibLeaf, policyData);
            if (value == null) {
                value = getInheritedValue(domain, mibLeaf, policyData);
            }
        }
        return createChoices(mibLeaf.getType(), value, null, getIdNameTable(domain, policyData));
    }
    
    @Override
    public String getVisualRepresentation(final MIBLeaf mibNode, final SnmpVar value) {
        // Uses the same string form that getOrigName falls back to, so displayed and remembered
        // names stay consistent.
        return toString(value);
    }
    
    private PolicyValueHandler getDefaultValueHandler() {
        return fsa.getPolicyManager().getDefaultPolicyValueHandler();
    }
    
    /**
     * The whole property name must match because matches() is used; group 1 captures the column id
     * digits.
     */
    private static final Pattern ROW_FILTER_FIELD_REGEX_PROP_PATTERN = Pattern.compile("User.tableRowChooser.rowFilter.fieldRegex.(\\d+)");
    
    /**
     * Oid of the leaf this chooser serves; used to resolve the leaf node and its MIB on each call.
     */
    protected final String leafOid;
}
