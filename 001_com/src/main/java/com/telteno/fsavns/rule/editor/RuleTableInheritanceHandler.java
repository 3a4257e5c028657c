/*
 * Takes over inheritance for the rules table. Once init finds the table's MIB node, it registers
 * itself for that OID, listens for domain moves and policy data changes, and builds the sweeper
 * and merging algorithm from the node's latest-version defaults. While a table's marker property
 * is absent, mergeRows sweeps its overridden rows once and writes them back; for the root domain
 * outside read-only mode it also posts a warning and locates the table in the GUI. It then passes
 * the inherited rows, taken from the nearest ancestor table or the MIB defaults, together with the
 * overridden rows to RulesMergingAlgorithm.
 */
package com.telteno.fsavns.rule.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.app.Context;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.extension.AbstractInternalExtension;
import com.telteno.fsa.extension.RequiredExtension;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyDataAdapter;
import com.telteno.fsa.policy.PolicyDataEvent;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.handlers.TableInheritanceHandler;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsavns.InternetShieldContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Overrides business logic for rules table editor.
 * It's used instead of the default table inheritance handler for the rules table.
 */
public class RuleTableInheritanceHandler extends AbstractInternalExtension implements
        TableInheritanceHandler, RequiredExtension {

    /**
     * Marker key only: its presence means a table needs no sweep, and the empty value stored under
     * it is never read.
     */
    private static final String RULES_SWEPT_PROPERTY = "rulesSwept";

    private FirewallProductContext productContext;
    private TableInheritanceHandler defaultTableInheritanceHandler;
    private RulesMergingAlgorithm mergingAlgorithm;
    private RuleSweeper ruleSweeper;

    public void init(Context context) {
        super.init(context);

        // Created first because every later step reads OIDs from productContext.
        productContext = createFirewallProductContext();


        // Kept so that getInheritedFixedSize can delegate to it.
        defaultTableInheritanceHandler = fsa.getPolicyManager().getDefaultTableInheritanceHandler();
        MIB fsavfwMib = getMIBManager().getMib(productContext.getRulesTableOid());

		if (fsavfwMib != null) {
			// Both the node and its default table are read at the newest MIB version in which the
			// rules OID exists.
			int latestVersion = fsavfwMib.getLastVersionOfExistence(productContext.getRulesTableOid());
			MIBTable rulesTableNode = (MIBTable) fsavfwMib.getNode(productContext.getRulesTableOid(), latestVersion);

			if (rulesTableNode != null) {

				// Registration, both listeners, ruleSweeper and mergingAlgorithm are set up only
				// in this branch, so mergeRows relies on the node having been found.
				fsa.getPolicyManager().setTableInheritanceHandler(productContext.getRulesTableOid(), this);
				fsa.getDomainManager().addDomainStructureListener(new DomainStructureAdapter() {
					public void domainsMoved(DomainStructureEvent removeEvent, DomainStructureEvent insertEvent) {
						List<Domain> movedDomains = insertEvent.getChildren();
						Map<Domain, ExtendedVar> allRuleTables = fsa.getPolicyManager().getOverriddenPolicies(
								fsa.getDomainManager().getRootDomain(), rulesTableNode,
								fsa.getPolicyManager().getCurrentPolicyData(),
								true);
						for (Map.Entry<Domain, ExtendedVar> entry : allRuleTables.entrySet()) {
							Domain domain = entry.getKey();
							RITable table = (RITable) entry.getValue();
							for (Domain movedDomain : movedDomains) {
								// An overridden rules table has its dot prefixes recomputed when
								// its domain is a moved domain or movedDomain.isDescendant(domain)
								// holds. A repeated match gives the same result because
								// correctDomainLevel strips the dots before adding them again.
								if (domain == movedDomain || movedDomain.isDescendant(domain)) {
									correctDomainLevelInRules(domain, table);
								}
							}
						}
					}
				});

				fsa.getPolicyManager().addPolicyDataListener(new PolicyDataAdapter() {
					public void currentPolicyDataChanged(PolicyDataEvent event) {
						SuperDomain rootDomain = fsa.getDomainManager().getRootDomain();
						String rulesTableOid = productContext.getRulesTableOid();

                        // Forces the rules table of the root domain to be created and loaded
                        fsa.getPolicyManager().getPolicyTable(
                                rootDomain, rulesTableOid, PolicyManager.CreateTable.CREATE_TABLE)
                                .size();
					}
				});

				final Table rulesDefTable = rulesTableNode.getDefVal(latestVersion);
				// The rules table's default rows feed RuleSweeperImpl for def matching and
				// priority lengths.
				this.ruleSweeper = new RuleSweeperImpl(Collections.<Row>list(rulesDefTable.rows()));

				this.mergingAlgorithm = new RulesMergingAlgorithm(rulesTableNode.getIndexValuesComparator(latestVersion));
			}
		}
	}

    /**
     * Overridable factory; by default it builds an InternetShieldContext on fsa.
     */
    protected FirewallProductContext createFirewallProductContext() {
        return new InternetShieldContext(fsa);
    }

    public void initTable(RITable table) {
        // Marks the table as swept, so mergeRows never sweeps a table that passed through here.
        table.setProperty(RULES_SWEPT_PROPERTY, "");
    }

    public void mergeRows(RITable riTable, Domain domain, MIBTable tableMibNode, PolicyData policyData,
        int mibVersion, List<Row> overriddenRows, List<Row> resultRows,
        List<Row> rowsWithoutMibDefaults, List<Boolean> rowInheritance) {

        // Inherited rows are fetched before the sweep; they come from ancestors or defaults and
        // are not swept here.
        final List<Row> inheritedRows = this.getInheritedRows(domain, tableMibNode, policyData);

        final String rulesTableOid = tableMibNode.getNumberedOidString();
        // A null marker means the sweep has not run for this table. The swept rows replace the
        // table's contents and the marker is set, so later merges skip this block.
        if (riTable.getProperty(RULES_SWEPT_PROPERTY) == null) {
            overriddenRows = ruleSweeper.sweep(overriddenRows);
            replaceOverriddenRules(riTable, overriddenRows);
            riTable.setProperty(RULES_SWEPT_PROPERTY, "");

            // The warning and locateOid run only for the root domain outside read-only mode; other
            // domains are corrected without notice.
            if (domain.isRoot() && !fsa.getSessionManager().isReadOnlyMode()) {
                addRulesCorrectedMessage(overriddenRows);
                fsa.getGUIManager().locateOid(domain, rulesTableOid, -1, false);
            }
        }


        // process other rules logic
        this.mergingAlgorithm.mergeRules(riTable, inheritedRows, overriddenRows,
            domain.isRoot(), resultRows, rowInheritance);
    }

    private void replaceOverriddenRules(RITable riTable, List<Row> overriddenRules) {
        // Clears every row and then re-adds the swept rows in order, so the table holds only
        // those.
        riTable.clearAllRows();
        for (Row rule : overriddenRules) {
            riTable.addRow(rule);
        }
    }

    private void addRulesCorrectedMessage(List<Row> overriddenRows) {
        // Names come from the root security levels table and cover every overridden rule, changed
        // or not; ids missing from that table are skipped. For rules at levels b, a, b the count
        // is 2 and the names are sorted before joining.
        final List<String> secLevels = new ArrayList<String>(getRulesSecLevels(overriddenRows));
        Collections.sort(secLevels);
        final String secLevelsStr = StringUtils.composeCommaSeparatedString(secLevels, "'");
        fsa.getMessageManager().addMessage(productContext.getMessageGroup(),
            new Message(Message.WARNING,
                ResourceUtils.getResourceString("someRulesWereCorrected",
                    new Object[]{secLevels.size(), secLevelsStr}),
                ResourceUtils.getDefaultResourceString("someRulesWereCorrected",
                    new Object[]{secLevels.size(), secLevelsStr})));
    }

    private Set<String> getRulesSecLevels(List<Row> rules) {
        final Set<String> secLevelNames = new HashSet<String>();
        final Map<String, String> availableSecLevels = getAvailableSecurityLevels();
        for (Row rule : rules) {
            String rulesSecLevelId = rule.fieldAt(0).getValue();
            if (availableSecLevels.containsKey(rulesSecLevelId)) {
                secLevelNames.add(availableSecLevels.get(rulesSecLevelId));
            }
        }
        return secLevelNames;
    }

    private Map<String, String> getAvailableSecurityLevels() {
        final Map<String, String> secLevelsMap = new HashMap<String, String>();
        Domain root = fsa.getDomainManager().getRootDomain();
        // CREATE_TABLE ensures the root table exists; field 0 is the id key and field 1 the name,
        // and a later duplicate id overwrites an earlier one.
        RITable secLevelsTable = fsa.getPolicyManager().getPolicyTable(root,
            productContext.getSecurityLevelsTableOid(), PolicyManager.CreateTable.CREATE_TABLE);

        for (int i = 0; i < secLevelsTable.size(); i++) {
            SnmpVar secLevelId = secLevelsTable.rowAt(i).fieldAt(0);
            SnmpVar secLevelName = secLevelsTable.rowAt(i).fieldAt(1);
            secLevelsMap.put(secLevelId.getValue(), secLevelName.getValue());
        }
        return secLevelsMap;
    }

    private List<Row> getInheritedRows(Domain domain, MIBTable tableMibNode, PolicyData policyData) {
        final String oid = tableMibNode.getNumberedOidString();

        // The nearest ancestor table wins; failing that, the MIB table's default rows at its last
        // version are used, and an empty list when no MIB or table node is found.
        final RITable ancestorRiTable = getAncestorRiTable(domain, oid, policyData);
        if (ancestorRiTable != null) {
            return Collections.list(ancestorRiTable.rows());
        } else {
            final MIB mib = fsa.getMIBManager().getMib(oid);
            if (mib != null) {
                final int mibVersion = mib.getLastVersionOfExistence(oid);
                final MIBNode mibNode = mib.getNode(oid, mibVersion);
                if (mibNode instanceof MIBTable) {
                    return Collections.list(((MIBTable) mibNode).getDefVal(mibVersion).rows());
                }
            }
        }

        return Collections.emptyList();
    }

    private RITable getAncestorRiTable(Domain domain, String oid, PolicyData policyData) {
        RITable table = null;
        PolicyManager policyManager = fsa.getPolicyManager();

        SuperDomain parent = domain.getParent();
        // Climbs the parents without creating tables and stops at the first one holding a table in
        // policyData; the root has no parent, so it yields null.
        while (parent != null && table == null) {
            table = policyManager.getPolicyTable(parent, oid,
                PolicyManager.CreateTable.DO_NOT_CREATE_TABLE, policyData);
            parent = parent.getParent();
        }

        return table;
    }

    public boolean getInheritedFixedSize(Domain domain, MIBTable mibTable,
            PolicyData policyData, int mibVersion) {
        return defaultTableInheritanceHandler.getInheritedFixedSize(domain, mibTable, policyData, mibVersion);
    }

    private void correctDomainLevelInRules(Domain domain, RITable table) {
        // Only overridden rows are rebuilt. Each copy keeps the old priority's type, policy
        // restriction and visible value with a corrected value, and then the table is cleared and
        // refilled with the copies.
        final int overriddenRowsCount = table.getOverriddenRowsCount();
        if (overriddenRowsCount > 0) {
            final List<Row> newRows = new ArrayList<Row>(overriddenRowsCount);
            final List<Row> overriddenRows = table.getOverriddenRows();
            for (Row row : overriddenRows) {
                SnmpVar priority = row.fieldAt(1);
                String priorityValue = correctDomainLevel(domain, priority.getValue());
                SnmpVar newPriority = SnmpVar.createSnmpVar(
                        priority.getType(), priorityValue,
                        priority.getPolicyRestriction(), priority.getVisibleValue());

                Row newRow = table.createCopyOf(row);
                newRow.setFieldAt(newPriority, 1);
                newRows.add(newRow);
            }
            table.clearAllRows();
            table.addRows(newRows);

        }
    }

    /**
     * Writes one '.' per level between the domain and the root, then the priority with all its
     * dots removed; a domain two levels below the root with priority ".30" gives "..30", and the
     * root gives "30".
     */
    private String correctDomainLevel(Domain domain, String priority) {
        final StringBuilder newPriorityBuilder = new StringBuilder();
        while (!domain.isRoot()) {
            newPriorityBuilder.append('.');
            domain = domain.getParent();
        }
        for (int i = 0; i < priority.length(); i++) {
            char ch = priority.charAt(i);
            if (ch != '.') {
                newPriorityBuilder.append(ch);
            }
        }
        return newPriorityBuilder.toString();
    }
}
