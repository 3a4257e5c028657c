/*
 * Provides a Swing editor for the firewall rules table of the selected domain, showing the rules
 * of the security level chosen in a combo box. start() fills that combo box from the root domain's
 * security levels table, runs the superclass start, reads MIB default values for new rules,
 * refreshes the UDR controls and selects the SDR row after a domain change. Menu, table and key
 * listeners route add and edit through a lazily built RuleWizard, and also handle removal and
 * moves. A move changes nothing but a rule's priority string, computed between its new neighbours
 * by getPriorityBefore, and then invalidates the model. After each change the controls are
 * re-enabled and selectRow clamps the selection to the movable range from getFirst() to getLast().
 */
package com.telteno.fsavns.rule.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FTable;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsavns.InternetShieldContext;
import com.telteno.fsavns.rule.FloatAsString;
import com.telteno.fsavns.rule.wizard.RuleWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Editor for the firewall rules table, with per-security-level display,
 * rule wizard based adding/editing and moving of rules.
 */
public class RulesEditor extends TableEditor {
    /**
     * Created once in the constructor and passed to the table model, the editor component and the
     * rule wizard, so all of them share this one context instance.
     */
    private final FirewallProductContext productContext;

    /**
     * The renderer fields start null; getCellRenderer creates each one on first request and
     * returns the same instance on later calls for its columns.
     */
    private ServicesTableCellRenderer servicesCellRenderer = null;

    private RulesTableCellRenderer rulesCellRenderer = null;

    private EnabledFieldTableCellRenderer enabledFieldCellRenderer = null;

    private SendAlertTableCellRenderer sendAlertCellRenderer = null;

    private RemoteHostTableCellRenderer remoteHostCellRenderer = null;

    /**
     * Created on the first add or edit with the defaultFieldValues array current at that moment,
     * then reused for every later add and edit.
     */
    private RuleWizard ruleWizard = null;

    /** Default values for fields in the rule. */
    private SnmpVar[] defaultFieldValues;

    /**
     * Security level IDs in the same order as the combo box items, so the combo's selected index
     * is also the index into this array.
     */
    private String[] levels = null;

    /** ID of the security level last selected by the user. */
    private String securityLevelIDSelectedByUser = null;

    /**
     * Kept in a field so setupSecurityLevelsComboBox can detach it while it rebuilds the combo
     * items and attach it again afterwards. Otherwise removeAllItems, addItem and setSelectedItem
     * would fire item events, overwrite securityLevelIDSelectedByUser and reselect row 0.
     */
    private ItemListener securityLevelItemListener;

    /**
     * Creates an rules editor.
     */
    public RulesEditor() {
        // Calls an overridable factory from the constructor, so an override runs before the
        // overriding subclass's own field initializers.
        productContext = createFirewallProductContext();
    }

    protected FirewallProductContext createFirewallProductContext() {
        return new InternetShieldContext(fsa);
    }

    /**
     * Create the model for storing rule values.
     */
    protected PolicyTableModel createTableModel() {
        return new RulesPolicyTableModel(fsa, this, productContext);
    }

    /**
     * init for models
     */
    protected void initTableModel() {
        // The cast requires the table component to use a RulesSelectionModel; that selection model
        // is handed the rules model here.
        RulesSelectionModel selectionModel = (RulesSelectionModel) getTableComponent().getSelectionModel();
        selectionModel.setRulesTableModel(getRulesTableModel());
    }

    RulesPolicyTableModel getRulesTableModel() {
        // Every caller relies on getModel() returning the RulesPolicyTableModel from
        // createTableModel; any other model makes this cast fail.
        return (RulesPolicyTableModel) getModel();
    }

    /**
     * Guard flag: the superclass column setup runs only on the first call to setupColumnModel for
     * this editor instance.
     */
    private boolean columnModelInited = false;

    protected void setupColumnModel() {
        if (!columnModelInited) {
            super.setupColumnModel();
            columnModelInited = true;
        }
    }

    protected TableCellEditor getCellEditor(int column) {
        // No column gets an editor from this method; rules are changed through the rule wizard
        // started by addRule and editCellActionPerformed.
        return null;
    }

    /**
     * getter for cell renderer (singleton)
     */
    protected TableCellRenderer getCellRenderer(int column) {
        // Columns 0, 1, 3, 6 and any unlisted number share the rules renderer, because default is
        // grouped with those cases. Columns 2, 4, 5 and 7 each get their own renderer, created on
        // first use.
        switch (column) {
            case 0:
            case 1:
            case 3:
            default:
                if (rulesCellRenderer == null) {
                    rulesCellRenderer = new RulesTableCellRenderer(this);
                }
                return rulesCellRenderer;
            case 2:
                if (enabledFieldCellRenderer == null) {
                    enabledFieldCellRenderer = new EnabledFieldTableCellRenderer();
                }
                return enabledFieldCellRenderer;
            case 4:
                if (remoteHostCellRenderer == null) {
                    remoteHostCellRenderer = new RemoteHostTableCellRenderer(this);
                }
                return remoteHostCellRenderer;
            case 5:
                if (servicesCellRenderer == null) {
                    servicesCellRenderer = new ServicesTableCellRenderer(this);
                }
                return servicesCellRenderer;
            case 7:
                if (sendAlertCellRenderer == null) {
                    sendAlertCellRenderer = new SendAlertTableCellRenderer(this);
                }
                return sendAlertCellRenderer;
        }
    }

    /**
     * Create component to edit rule values.
     */
    protected PolicyEditorComponent createComponent() {
        return new RulesEditorComponent(productContext);
    }

    protected void initComponent() {
        super.initComponent();
        // setting listeners to menu items
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            component.addActionListener(20, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    moveUpActionPerformed();
                }
            });
            component.addActionListener(21, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    moveDownActionPerformed();
                }
            });
            // Menu id 24 inserts the new rule at the selected row itself, that is before it,
            // whereas addRowActionPerformed inserts after it.
            component.addActionListener(24, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addRule(getTableComponent().getSelectedRow());
                }
            });
            component.addActionListener(26, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Clears the UDR, refreshes the UDR controls and reselects a row. If the UDR
                    // still has an index afterwards, that row is selected; otherwise the
                    // previously anchored row is used. selectRow clamps either one.
                    RulesPolicyTableModel model = getRulesTableModel();
                    int restoreIndex = getSelectedRowToRestore();
                    model.clearUdr();
                    updateUdrHandlingComponents();
                    setUndoButtonEnabled(true);
                    int index = model.getUdrIndex();
                    // UDR may have moved - update the selected row
                    if (index != -1) {
                        restoreIndex = index;
                    }
                    selectRow(restoreIndex);
                }
            });
            // Opens the wizard for the selected rule only while component 4 is enabled, so
            // updateEditRemoveState also decides whether this action works.
            getTableComponent().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // only when editing is currently enabled
                    if (component.getComponentById(4).isEnabled()) {
                        editCellActionPerformed();
                    }
                }
            });
            getTableComponent().addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent event) {
                    int keyCode = event.getKeyCode();
                    switch (keyCode) {
                        // The Delete key uses the confirm-and-remove path only while component 5
                        // is enabled, the same condition updateEditRemoveState sets for removal.
                        case KeyEvent.VK_DELETE:
                            // only when removing is currently enabled
                            if (component.getComponentById(5).isEnabled()) {
                                clearRowsActionPerformed();
                            }
                            break;
                        default:
                    }
                }
            });
            // add allow UDR option listener
            if (productContext.isUserDefinableRulesSupported()) {
                // Component 25 is the checkbox for allowing the UDR and must be an FCheckBox for
                // this cast.
                final FCheckBox allowUdrCheckBox = (FCheckBox) component.getComponentById(25);
                allowUdrCheckBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int restoreIndex = getSelectedRowToRestore();
                        RulesPolicyTableModel model = getRulesTableModel();
                        // A dimmed checkbox marks an inherited UDR, and clicking it then clears
                        // the UDR instead of toggling it. Otherwise the UDR is enabled or disabled
                        // to match the new checked state.
                        if (allowUdrCheckBox.isDimmed()) {
                            model.clearUdr();
                        } else {
                            model.setUdrEnabled(allowUdrCheckBox.isSelected());
                        }
                        updateUdrHandlingComponents();
                        setUndoButtonEnabled(true);
                        int index = model.getUdrIndex();
                        // UDR may have moved - update the selected row
                        if (index != -1) {
                            restoreIndex = index;
                        }
                        selectRow(restoreIndex);
                    }
                });
            }

            // Component 23 sets the UDR to UdrState.UDR_NORMAL; updateUdrHandlingComponents shows
            // it only while an inherited UDR exists.
            component.addActionListener(23, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int restoreIndex = getSelectedRowToRestore();
                    RulesPolicyTableModel model = getRulesTableModel();
                    model.setUdrState(UdrState.UDR_NORMAL);
                    updateUdrHandlingComponents();
                    setUndoButtonEnabled(true);
                    int index = model.getUdrIndex();
                    // UDR may have moved - update the selected row
                    if (index != -1) {
                        restoreIndex = index;
                    }
                    selectRow(restoreIndex);
                }
            });
        }

        final FComboBox securityLevelComboBox = getSecurityLevelComboBox();
        // A level change remembers the new level's ID so a later start() can reselect it,
        // invalidates the model and refreshes the UDR and edit/remove controls. It then selects
        // row 0, which selectRow raises to the first movable row.
        securityLevelComboBox.addItemListener(securityLevelItemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                //preserving currently selected level
                securityLevelIDSelectedByUser = getCurrentSecurityLevel();
                getRulesTableModel().invalidate();
                updateUdrHandlingComponents();
                updateEditRemoveState();
                selectRow(0);
            }
        });
    }

    /**
     * Override start to prepare dropdown list with security levels
     */
    public void start() throws StartException, StartRejectedException {
        // The combo box is filled and the previous domain captured before super.start(), so
        // setDefaultSelection can compare that domain with the one selected afterwards.
        setupSecurityLevelsComboBox();
        Domain previousDomain = getPreviousDomain();
        super.start();
        // Runs after super.start(), reading the mibTable and currentMIBVersion fields inherited
        // from the superclass.
        getDefaultFieldValues();
        updateUdrHandlingComponents();
        setDefaultSelection(previousDomain);
    }

    /**
     * Selects the subdomain rules row when the selected domain has changed.
     *
     * @param previousDomain - previously selected domain, may be null.
     */
    private void setDefaultSelection(Domain previousDomain) {
        Domain currentDomain = fsa.getGUIManager().getSelectedDomain();
        // Domains are compared by reference, and a null previous domain counts as a change, so the
        // first start with a selected domain always selects its SDR row. With no selected domain
        // nothing is selected here.
        if (currentDomain != null && previousDomain != currentDomain) {
            RulesPolicyTableModel model = getRulesTableModel();
            int subDomainIndex = model.getSdrIndex();
            // Selects exactly the row from getSdrIndex, without the clamping that selectRow
            // applies.
            getTableComponent().setRowSelectionInterval(subDomainIndex, subDomainIndex);
        }
    }

    /**
     * Searches for default values for the rule.
     */
    private void getDefaultFieldValues() {
        MIBTableEntry tableEntry = mibTable.getEntry(currentMIBVersion);
        // Stores one default per column of the MIB table entry; every child at these indexes must
        // be a MIBLeaf or the cast fails.
        int columnNumber = tableEntry.getChildrenNumber(currentMIBVersion);
        defaultFieldValues = new SnmpVar[columnNumber];
        // Counts down from the last column to 0; the order has no effect because each default is
        // stored at its own column index.
        for (int i = columnNumber; --i >= 0; ) {
            MIBLeaf node = (MIBLeaf) tableEntry.getChildAt(i, currentMIBVersion);
            defaultFieldValues[i] = node.getDefVal();
        }
    }

    private void setupSecurityLevelsComboBox() {
        FComboBox cBox = getSecurityLevelComboBox();
        cBox.removeItemListener(securityLevelItemListener);
        cBox.removeAllItems();
        String securityLevelNameSelectedByUser = null;
        Domain root = fsa.getDomainManager().getRootDomain();
        // Security levels are always read from the root domain's table, whatever domain is
        // selected.
        RITable secLevelsTable = fsa.getPolicyManager().getPolicyTable(
                root,
                productContext.getSecurityLevelsTableOid(),
                PolicyManager.CreateTable.CREATE_TABLE);
        int securityLevelsTableSize = secLevelsTable.size();
        if (securityLevelsTableSize > 0) {
            List<String> levelsList = new ArrayList<>(securityLevelsTableSize);
            for (int i = 0; i < securityLevelsTableSize; i++) {
                SnmpVar nameVar = secLevelsTable.rowAt(i).fieldAt(1);
                String name = nameVar.toString().trim();
                SnmpVar filteringModeVar = secLevelsTable.rowAt(i).fieldAt(5);
                String filteringModeValue = filteringModeVar.getValue();
                // Only rows whose field 5 value is "0" are offered. The name is trimmed field 1
                // and the ID is field 0, or "" when that field is null. Combo items and levelsList
                // grow together, keeping their indexes aligned.
                if (filteringModeValue.equals("0")) {
                    cBox.addItem(name);
                    SnmpVar idVar = secLevelsTable.rowAt(i).fieldAt(0);
                    String id = idVar != null ? idVar.toString() : "";
                    levelsList.add(id);
                    // When the ID remembered from the user's last choice is still listed, its name
                    // is kept so it can be reselected below.
                    if (id.equals(securityLevelIDSelectedByUser)) {
                        securityLevelNameSelectedByUser = name;
                    }
                }
            }
            levels = levelsList.toArray(new String[levelsList.size()]);
        }
        // Without a remembered level that is still listed, the selected domain's active security
        // level is chosen: its own policy value, or the default policy when it has none. Selection
        // goes by visible value, so it only takes effect when that value equals an item name.
        if (securityLevelNameSelectedByUser == null) {
            // current active level
            MIB mib = fsa.getMIBManager().getMib(productContext.getActiveSecurityLevelOid());
            MIBNode activeSecurityLevelNode = mib.getNode(productContext.getActiveSecurityLevelOid(), currentMIBVersion);
            Domain selectedDomain = fsa.getGUIManager().getSelectedDomain();
            if (selectedDomain != null) {
                SnmpVar value = (SnmpVar)fsa.getPolicyManager().getPolicy(selectedDomain, activeSecurityLevelNode);
                if (value == null) {
                    value = (SnmpVar)fsa.getPolicyManager().getDefaultPolicy(selectedDomain, activeSecurityLevelNode);
                }
                String activeSecurityLevel = value.getVisibleValue();
                cBox.setSelectedItem(activeSecurityLevel);
            }
        } else {
            // level, which was selected by user previously
            cBox.setSelectedItem(securityLevelNameSelectedByUser);
        }
        // Reattached only after the selection is final, so rebuilding the items never triggers the
        // level-change handling.
        cBox.addItemListener(securityLevelItemListener);
    }

    // begin detail operations

    /**
     * Adds a new row after the current row.
     */
    protected void addRowActionPerformed() {
        // Inserts after the selected row. With no selection getSelectedRow() returns -1 and the
        // rule goes to position 0. Example: with row 3 selected, position 4 gives a priority
        // between rows 3 and 4.
        addRule(getTableComponent().getSelectedRow() + 1);
    }

    /**
     * Adds a new row at the given position.
     */
    private void addRule(int newRulePosition) {
        if (ruleWizard == null) {
            ruleWizard = new RuleWizard(fsa, productContext, defaultFieldValues);
        }

        // May be null when no level is selected. A null row tells the wizard to create a new rule,
        // whereas editCellActionPerformed passes the existing row.
        String securityLevel = getCurrentSecurityLevel();

        ruleWizard.start(null, securityLevel);

        // Nothing changes unless the wizard finishes. The new row gets defaults, is filled from
        // the wizard and then given a priority placing it before newRulePosition. setRulePriority
        // returns the row to add, which replaces newRow.
        if (ruleWizard.isFinished()) {
            Row newRow = currentTable.createRowWithDefaults(getModel().getRowCount() + 1);
            ruleWizard.fillRow(newRow);
            RulesPolicyTableModel tableModel = getRulesTableModel();
            newRow = tableModel.setRulePriority(newRow, getPriorityBefore(newRulePosition));
            tableModel.addRow(newRow);
            selectRow(newRulePosition);
            updateEditRemoveState();
            setUndoButtonEnabled(true);
        }
    }

    /**
     * Edits the current row.
     */
    protected void editCellActionPerformed() {
        // The anchor row is captured before the wizard runs so the selection can be restored after
        // the edit.
        int selectedRowToRestore = getSelectedRowToRestore();
        RulesPolicyTableModel rulesTableModel = getRulesTableModel();
        if (ruleWizard == null) {
            ruleWizard = new RuleWizard(fsa, productContext, defaultFieldValues);
        }
        String securityLevel = getCurrentSecurityLevel();
        int selectedRuleIndex = getTableComponent().getSelectedRow();
        Row curRow = rulesTableModel.getRow(selectedRuleIndex);
        ruleWizard.start(curRow, securityLevel);

        if (ruleWizard.isFinished()) {
            // fabricating a row
            Row editedRow = currentTable.createCopyOf(curRow);
            ruleWizard.fillRow(editedRow);
            rulesTableModel.setRowAt(editedRow, selectedRuleIndex);
            updateEditRemoveState();
            setUndoButtonEnabled(true);
            selectRow(selectedRowToRestore);
        }
    }


    /**
     * Removes the selected rules, skipping SDRs and inherited rules.
     * In the root domain, removed predefined rules are restored and
     * the user is informed about it.
     */
    protected void clearRowsActionPerformed() {
        // The prompt uses "clearRow?" for one row and "clearRows?" for several; nothing happens
        // with no selection or without a YES answer.
        int sellength = getTableComponent().getSelectedRowCount();
        if (sellength > 0) {
            int confirmResult = fsa.getGUIManager()
                    .askConfirmation(
                            ResourceUtils.getResourceString(sellength == 1 ? "clearRow?" : "clearRows?")
                    );
            if (confirmResult == JOptionPane.YES_OPTION) {
                int[] selectedRows = getTableComponent().getSelectedRows();
                int selectedRowToRestore = getSelectedRowToRestore();
                RulesPolicyTableModel model = getRulesTableModel();
                // Predefined rules are handled specially only in the root domain, both when
                // counting restored rules and inside removeRows.
                boolean handlePredefinedRulesSpecially = fsa.getGUIManager().getSelectedDomain().isRoot();
                IntList rowsToRemove = new IntList();
                int restoredPredefinedRowsCount = 0;
                // iterating in the reverse order
                for (int i = selectedRows.length; --i >= 0; ) {
                    int selectedRow = selectedRows[i];
                    if (handlePredefinedRulesSpecially) {
                        if (model.isPredefinedRule(selectedRow)) {
                            restoredPredefinedRowsCount++;
                        }
                    }
                    if (!model.isSdr(selectedRow) && !model.isRowInherited(selectedRow)) {
                        // SDRs and inherited rules can't be removed here
                        rowsToRemove.add(selectedRow);
                    }
                }
                model.removeRows(rowsToRemove.toIntArray(), handlePredefinedRulesSpecially);
                selectRow(selectedRowToRestore);
                // The message appears when at least one selected row in the root domain was a
                // predefined rule.
                if (restoredPredefinedRowsCount > 0) {
                    fsa.getGUIManager().showMessage(
                            ResourceUtils.getResourceString("defaultRulesWereRestored")
                    );
                }
                updateEditRemoveState();
                setUndoButtonEnabled(true);
                selectRow(selectedRowToRestore);
            }
        }
    }

    /**
     * Removes all rules from the current table.
     */
    protected void clearAllRowsActionPerformed() {
        boolean handlePredefinedRulesSpecially = fsa.getGUIManager().getSelectedDomain().isRoot();
        // The answer is the index into options: 0 clears the whole table, 1 removes only the
        // current level's own rules and the UDR, and 2 cancels.
        String[] secLevels = {"allSecLevels", "currentSecLevels", "cancel"};
        Object[] options = {ResourceUtils.getResourceString(secLevels[0]), ResourceUtils.getResourceString(secLevels[1]), ResourceUtils.getResourceString(secLevels[2])};
        int answer = fsa.getGUIManager().showOptionDialog(
                ResourceUtils.getResourceString("clearTable?"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[2]
        );
        if (answer == 0) {
            clearTable();
        } else if (answer == 1) {
            int selectedRowToRestore = getSelectedRowToRestore();
            RulesPolicyTableModel model = getRulesTableModel();
            // removes the overridden rules of the current security level
            // (inherited rules and SDRs stay) as well as the UDR
            IntList rowsToRemove = new IntList();
            // Walks every displayed row. SDRs are always kept, and of the rest only overridden
            // (not inherited) rules are removed. removeRows gets false, so predefined rules get no
            // special handling on this path.
            for (int i = 0; i < model.getRowCount(); i++) {
                if (!model.isSdr(i)) {
                    if (isOverriddenRule(i)) {
                        rowsToRemove.add(i);
                    }
                }
            }
            model.removeRows(rowsToRemove.toIntArray(), false);
            model.clearUdr();
            selectRow(selectedRowToRestore);
            updateEditRemoveState();
            updateUdrHandlingComponents();
            setUndoButtonEnabled(true);
        }
        // In the root domain, any answer other than 2 shows a restored-defaults message, with the
        // text for all levels on answer 0 and for the current level otherwise.
        if (answer != 2 && handlePredefinedRulesSpecially) {
            fsa.getGUIManager().showMessage(
                    ResourceUtils.getResourceString(answer == 0 ? "defaultRulesWereRestored.allSecLevels" : "defaultRulesWereRestored.currentSecLevel")
            );
        }
    }

    protected void clearTable() {
        // After the superclass clears the table, the UDR checkbox and buttons are refreshed to
        // match the emptied table.
        super.clearTable();

        updateUdrHandlingComponents();
    }

    /**
     * Forces all rules to all subdomains.
     */
    protected void forceAllRowsActionPerformed() {
        // Asking which table (all or currently selected)
        String[] secLevels = {"allSecLevels", "currentSecLevels", "cancel"};
        // Uses the same three options as clearAllRowsActionPerformed: 0 calls the superclass
        // forceTable(), 1 clears matching own rules in subdomains for the current level only, and
        // any other answer does nothing. Answer 1 requires the selected domain to be a
        // SuperDomain, or the cast fails.
        Object[] options = {ResourceUtils.getResourceString(secLevels[0]), ResourceUtils.getResourceString(secLevels[1]), ResourceUtils.getResourceString(secLevels[2])};
        int answer = fsa.getGUIManager().showOptionDialog(
                ResourceUtils.getResourceString("forceTable?"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[2]
        );
        if (answer == 0) {
            forceTable();
        } else if (answer == 1) { // only current table
            clearRulesInSubdomains(
                    (SuperDomain) fsa.getGUIManager().getSelectedDomain(),
                    getCurrentSecurityLevel()
            );
        }
    }

    /**
     * Removes rules in subdomains which belong to a security level
     * that is going to be forced to subdomains.
     *
     * @param parent        forcing superdomain.
     * @param securityLevel a security level to be cleared.
     */
    private void clearRulesInSubdomains(SuperDomain parent, String securityLevel) {
        ExtendedVar rules;
        // Yields a map from domain to that domain's rule table for the current MIB node and
        // current policy data. The map may include parent itself, which the loop skips so the
        // forcing domain keeps its own rules.
        Map<Domain, ExtendedVar> ruleTables = fsa.getPolicyManager().getOverriddenPolicies(
                parent,
                getCurrentMIBNode(),
                fsa.getPolicyManager().getCurrentPolicyData(),
                true
        );
        for (Map.Entry<Domain, ExtendedVar> entry : ruleTables.entrySet()) {
            Domain domain = entry.getKey();
            if (domain != parent) {
                rules = entry.getValue();
                RITable table = (RITable) rules;
                int rowCount = table.size();
                List<Row> rowsToClear = new ArrayList<>(rowCount);
                // Collects only rows the subdomain owns (not inherited) whose field 0 equals
                // securityLevel. A null securityLevel matches no row, so nothing is cleared. The
                // collected rows are passed to clearRows in one call per table.
                for (int i = rowCount; --i >= 0; ) {
                    Row row = table.rowAt(i);
                    if (!table.isRowInheritedAt(i)) {
                        SnmpVar securityLevelObject = row.fieldAt(0);
                        String level = securityLevelObject.getValue();
                        if (level.equals(securityLevel)) {
                            rowsToClear.add(row);
                        }
                    }
                }
                table.clearRows(rowsToClear);
            }
        }
    }

    // end detail operations
    // begin move operations

    /**
     * Moves the current row up.
     */
    void moveUpActionPerformed() {
        int iRow = getTableComponent().getSelectedRow();
        // an SDR is moved up by moving the rule above it down
        if (getRulesTableModel().isSdr(iRow)) {
            moveDown(iRow - 1, iRow - 1);
        } else {
            // Example: moving row 5 up calls insertBefore(5, 4, 4), so its new priority lies
            // between rows 3 and 4 and row 4 is selected.
            moveUp(iRow, iRow - 1);
        }
        updateEditRemoveState();
        setUndoButtonEnabled(true);
    }

    /**
     * Moves the current row down.
     */
    void moveDownActionPerformed() {
        int iRow = getTableComponent().getSelectedRow();
        // an SDR is moved down by moving the rule below it up
        if (getRulesTableModel().isSdr(iRow)) {
            // Example: for an SDR at row 4, moveUp(5, 5) gives the rule at 5 a priority between
            // rows 3 and 4. The SDR then shows at row 5, which is selected.
            moveUp(iRow + 1, iRow + 1);
        } else {
            // Example: moving row 2 down calls insertBefore(2, 4, 3), so its priority lies between
            // rows 3 and 4 and row 3 is selected.
            moveDown(iRow, iRow + 1);
        }
        updateEditRemoveState();
        setUndoButtonEnabled(true);
    }


    /**
     * The given row is moved up. The UDR at the edges of the movable
     * rules is handled specially.
     */
    private void moveUp(int ruleIndex, int rowToSelect) {
        RulesPolicyTableModel tableModel = getRulesTableModel();
        // A UDR at the edges of the movable range does not swap with a neighbour. At or above
        // first it is forced to the top and row 0 is selected. Below last it gets a priority after
        // the last movable rule, with "?" as upper bound, and row last + 1 is selected.
        if (tableModel.isUdr(ruleIndex)) {
            int firstIndex = tableModel.getFirst();
            int lastIndex = tableModel.getLast();
            if (ruleIndex <= firstIndex) {
                tableModel.setUdrState(UdrState.UDR_FORCED_FIRST);
                getTableComponent().setRowSelectionInterval(0, 0);
                return;
            }
            if (ruleIndex > lastIndex) {
                String newPriority = FloatAsString.between(tableModel.getRulePriority(lastIndex), "?");
                tableModel.setRulePriority(ruleIndex, newPriority);
                tableModel.invalidate();
                getTableComponent().setRowSelectionInterval(lastIndex + 1, lastIndex + 1);
                return;
            }
        }

        // Moving up takes a priority just before the row above, with ruleIndex - 1 as upper bound
        // and ruleIndex - 2 as lower bound.
        insertBefore(ruleIndex, ruleIndex - 1, rowToSelect);
    }

    /**
     * The given row is moved down. The UDR at the edges of the movable
     * rules is handled specially.
     */
    private void moveDown(int ruleIndex, int rowToSelect) {
        RulesPolicyTableModel tableModel = getRulesTableModel();
        if (tableModel.isUdr(ruleIndex)) {
            int firstIndex = tableModel.getFirst();
            int lastIndex = tableModel.getLast();
            // Mirrors moveUp. At or below last the UDR is forced to the bottom and the table's
            // final row is selected. Above first it gets a priority before the first movable rule,
            // with "!" as lower bound, and row first - 1 is selected.
            if (ruleIndex >= lastIndex) {
                tableModel.setUdrState(UdrState.UDR_FORCED_LAST);
                getTableComponent().setRowSelectionInterval(tableModel.getRowCount() - 1, tableModel.getRowCount() - 1);
                return;
            }
            if (ruleIndex < firstIndex) {
                String newPriority = FloatAsString.between("!", tableModel.getRulePriority(firstIndex));
                tableModel.setRulePriority(ruleIndex, newPriority);
                tableModel.invalidate();
                getTableComponent().setRowSelectionInterval(firstIndex - 1, firstIndex - 1);
                return;
            }
        }

        // The upper bound is ruleIndex + 2 because the rule must land after its lower neighbour at
        // ruleIndex + 1. The moved rule's own current priority plays no part.
        insertBefore(ruleIndex, ruleIndex + 2, rowToSelect);
    }

    /**
     * Inserts a rule into a new position. The new position is defined by
     * an index of a rule before which the moved rule should be inserted.
     *
     * @param origRuleIndex     - original index of the rule to be moved.
     * @param upperBoundIndex   - index of a rule before which the moved rule should be inserted..
     * @param rowToSelect       - index of the row to be selected.
     */
    private void insertBefore(int origRuleIndex, int upperBoundIndex, int rowToSelect) {
        RulesPolicyTableModel rulesTableModel = getRulesTableModel();
        // Only the moved rule's priority changes. The model is invalidated afterwards, and the
        // selection moves to rowToSelect, clamped by selectRow.
        String priority = getPriorityBefore(upperBoundIndex);
        rulesTableModel.setRulePriority(origRuleIndex, priority);
        rulesTableModel.invalidate();
        selectRow(rowToSelect);
    }

    private String getPriorityBefore(int upperBoundIndex) {
        RulesPolicyTableModel model = getRulesTableModel();
        // "!" and "?" are the fallback bounds when no row above or below can be used. An inherited
        // row that is not an SDR is never used as a bound, so the fallback applies in that case
        // too.
        int lowerBoundIndex = upperBoundIndex - 1;
        String lowerBound = "!";
        if (lowerBoundIndex >= 0) {
            // examine rule above the insert position:
            // if a hidden UDR follows it, the lower bound is the UDR priority,
            // otherwise the priority of the SDR or overridden rule
            if (model.isThereHiddenUdrRuleAfter(lowerBoundIndex)) {
                lowerBound = model.getUdrPriority();
            } else if (model.isSdr(lowerBoundIndex) || isOverriddenRule(lowerBoundIndex)) {
                lowerBound = model.getRulePriority(lowerBoundIndex);
            }
        }
        String upperBound = "?";
        // Example: with an overridden rule at 3 and an SDR at 4, upperBoundIndex 4 gives
        // between(priority of 3, priority of 4). An upperBoundIndex equal to the row count keeps
        // "?".
        if (upperBoundIndex < model.getRowCount() &&
                // upperBoundIndex - row before which we want to put our rule
                (model.isSdr(upperBoundIndex) || isOverriddenRule(upperBoundIndex))) {
            upperBound = model.getRulePriority(upperBoundIndex);
        }

        return FloatAsString.between(lowerBound, upperBound);
    }

    private boolean isOverriddenRule(int index) {
        // getRealRowIndex maps the displayed index to the index in currentTable, and the rule
        // counts as overridden when that row is not inherited.
        return !currentTable.isRowInheritedAt(getRulesTableModel().getRealRowIndex(index));
    }

    // end move operations
    // begin edit/remove states

    /**
     * Updates enabling/disabling of edit/remove buttons and menu items.
     * Objects may be enabled/disabled each time when selection in the table changes.
     */
    protected void updateEditRemoveState() {
        // In read-only mode or with no selected domain the controls are left as they were.
        if (!fsa.getSessionManager().isReadOnlyMode() && fsa.getGUIManager().getSelectedDomain() != null) {
            RulesPolicyTableModel model = getRulesTableModel();
            int selectedRuleIndex = getTableComponent().getSelectedRow();
            int selectedRuleCount = getTableComponent().getSelectedRowCount();
            boolean isEnabled;
            // Example with first 2 and last 6: row 2 can move down but not up, and row 6 can move
            // up but not down unless it is an own UDR. Component 3 is enabled for rows 1 to 6 and
            // component 24 for rows 2 to 7.
            if (selectedRuleCount == 1) {
                int first = model.getFirst();
                int last = model.getLast();
                Row selectedRule = model.getRow(selectedRuleIndex);
                boolean rowInherited = model.isRowInherited(selectedRuleIndex);
                boolean isUDR = model.isUdr(selectedRuleIndex);

                // edit: only own rules that are not the UDR
                boolean isEnabled1 = selectedRule != null && !isUDR && !rowInherited;
                component.setComponentEnabled(4, isEnabled1);
                isEnabled1 = selectedRuleIndex >= (first - 1) && selectedRuleIndex <= last;
                component.setComponentEnabled(3, isEnabled1);
                isEnabled1 = (selectedRuleIndex >= first && selectedRuleIndex <= (last + 1));
                component.setComponentEnabled(24, isEnabled1);

                // move up: within the movable rules or an own UDR, never the first row
                isEnabled1 = (selectedRuleIndex > first && selectedRuleIndex <= last);
                // An own UDR may move either way even outside the movable range, because moveUp
                // and moveDown handle its edge cases. Row 0 still cannot move up and the last row
                // cannot move down.
                isEnabled1 |= isUDR && !rowInherited;
                isEnabled1 &= selectedRuleIndex != 0;
                component.setComponentEnabled(20, isEnabled1);
                // move down: within the movable rules or an own UDR, never the last row
                isEnabled1 = (selectedRuleIndex >= first && selectedRuleIndex < last);
                isEnabled1 |= isUDR && !rowInherited;
                isEnabled1 &= selectedRuleIndex != model.getRowCount() - 1;
                component.setComponentEnabled(21, isEnabled1);
                // remove: only own rules that are not the UDR
                isEnabled1 = (selectedRule != null && !rowInherited && !isUDR);
                component.setComponentEnabled(5, isEnabled1);
            } else {
                // with multiple rows selected only removing is possible
                component.setComponentEnabled(3, false);
                component.setComponentEnabled(24, false);
                component.setComponentEnabled(4, false);
                component.setComponentEnabled(20, false);
                component.setComponentEnabled(21, false);
                // checking if all the selected rows (if any) are neither SDRs nor inherited
                if (selectedRuleCount > 0) {
                    isEnabled = true;

                    for (int selectedRow : getTableComponent().getSelectedRows()) {
                        if (model.isSdr(selectedRow) || model.isRowInherited(selectedRow)) {
                            isEnabled = false;
                            break;
                        }
                    }
                } else {
                    isEnabled = false;
                }
                component.setComponentEnabled(5, isEnabled);
            }
            // can clear if there is smth. to delete
            isEnabled = !currentTable.isEmpty();
            component.setComponentEnabled(6, isEnabled);
        }
    }

    protected void setUndoButtonEnabled(boolean enabled) {
        super.setUndoButtonEnabled(enabled);

    }

    private void updateUdrHandlingComponents() {
        // Skipped when the product does not support UDRs or when no domain is selected.
        if (productContext.isUserDefinableRulesSupported() && fsa.getGUIManager().getSelectedDomain() != null) {
            FCheckBox allowUdrCheckBox = (FCheckBox) component.getComponentById(25);
            RulesPolicyTableModel rulesTableModel = getRulesTableModel();
            int udrIndex = rulesTableModel.getUdrIndex();
            boolean isUdrInherited = rulesTableModel.getUdrState() == UdrState.UDR_INHERITED;
            boolean isRootDomain = fsa.getGUIManager().getSelectedDomain().isRoot();
            boolean isReadOnlyMode = fsa.getSessionManager().isReadOnlyMode();
            // The checkbox is checked whenever the model reports a UDR index and dimmed while that
            // UDR is inherited. Component 26 shows only for a UDR that is not inherited, outside
            // the root domain. Component 23 shows only for an existing inherited UDR. Both are
            // hidden in read-only mode.
            allowUdrCheckBox.setSelected(udrIndex != -1);
            allowUdrCheckBox.setDimmed(isUdrInherited);
            component.setComponentVisible(26, !isReadOnlyMode && !isUdrInherited && !isRootDomain);
            component.setComponentVisible(23, !isReadOnlyMode && udrIndex != -1 && isUdrInherited);
        }
    }

    private int getSelectedRowToRestore() {
        // The anchor is the row the selection was last anchored at; it can be -1, and selectRow
        // then clamps it to the first movable row.
        return getTableComponent().getSelectionModel().getAnchorSelectionIndex();
    }

    /**
     * Selects the given row. If index is not within the range of movable
     * rules, corresponding edge index is selected instead.
     *
     * @param selectionIndex - the row to select.
     */
    private void selectRow(int selectionIndex) {
        RulesPolicyTableModel model = getRulesTableModel();
        int first = model.getFirst();
        int last = model.getLast();
        // Example with first 2 and last 6: index -1 becomes 2, index 9 becomes 6, and index 4
        // stays 4.
        if (selectionIndex < first) {
            selectionIndex = first;
        }
        if (selectionIndex > last) {
            selectionIndex = last;
        }
        getTableComponent().setRowSelectionInterval(selectionIndex, selectionIndex);
    }

    // end edit/remove states

    // begin help texts


    public String getHelpText() {
        String helpText = super.getHelpText();

        FTable tableComponent = getTableComponent();
        //if edit table selected than check is current row user defined or SDR
        if (tableComponent.hasFocus()) {
            int selectedRow = tableComponent.getSelectedRow();
            RulesPolicyTableModel model = getRulesTableModel();
            // The do/while(false) is a block that break can leave. A UDR row's help takes
            // precedence over an SDR's, and any other row keeps the superclass text. This applies
            // only while the table has focus.
            do {
                if (model.isUdr(selectedRow)) {
                    helpText = ResourceUtils.getResourceString("udrHelp");
                    break;
                }

                if (model.isSdr(selectedRow)) {
                    helpText = ResourceUtils.getResourceString("sdrHelp");
                    break;
                }
            } while (false);
        }
        return helpText;
    }

    // end help texts

    String getCurrentSecurityLevel() {
        FComboBox securityLevelComboBox = getSecurityLevelComboBox();
        String currentLevel = null;
        // Returns null before any levels are loaded, without the combo box, or with no selection;
        // otherwise it returns the ID at the selected index in levels.
        if (levels != null && securityLevelComboBox != null && securityLevelComboBox.getSelectedIndex() >= 0) {
            currentLevel = levels[securityLevelComboBox.getSelectedIndex()];
        }
        return currentLevel;
    }

    String getCurrentSecurityLevelName() {
        // Returns the displayed level name rather than the ID returned by getCurrentSecurityLevel.
        return getSecurityLevelComboBox().getSelectedItem().toString();
    }

    private FComboBox getSecurityLevelComboBox() {
        // The security level combo box is the editor component's element with id 22 and must be an
        // FComboBox.
        return (FComboBox) component.getComponentById(22);
    }

}
