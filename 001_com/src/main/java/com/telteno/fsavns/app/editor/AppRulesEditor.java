/*
 * Lets the user view and change the application rules of the selected domain, and lists the
 * applications that hosts report but that no rule covers yet. Rules live in the table model. The
 * applications that hosts report are kept in ArpStorage, keyed by digest. An application counts as
 * known when some rule row carries its digest. Any action that changes rules (the wizards, clear,
 * undo) afterwards pushes the rules' digest set back into ArpStorage and refills the unknown-apps
 * table. Each wizard run saves the component's UI state first and restores it once the wizard
 * finishes.
 */
package com.telteno.fsavns.app.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsavns.app.Application;
import com.telteno.fsavns.app.wizard.RuleWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * Builds on TableEditor. Row editing is not done in cells: creating and editing rules both go
 * through RuleWizard instances.
 */
public final class AppRulesEditor extends TableEditor {

    /**
     * One default per child of the MIB table entry, in enumeration order, so defaults[k] belongs
     * to field k. It is rebuilt on every start and passed to both wizards.
     */
    private SnmpVar[] defaults;
    /**
     * Makes setupColumnModel restore the saved UI state only once per start/stop cycle; stop
     * resets it.
     */
    private boolean columnModelInited = false;
    private final ArpStorage arpStorage;
    /**
     * The domain whose applications were last loaded; start compares the current selection against
     * it by reference.
     */
    private Domain currentDomain = null;
    /**
     * Both wizards are created lazily on first use and reused after that; the single one gets true
     * and the multi one false as their third argument.
     */
    private RuleWizard singleWizard = null;
    private RuleWizard multiWizard = null;

    public AppRulesEditor() {
        arpStorage = new ArpStorage(fsa);
    }

    /**
     * Fills defaults before anything else, because editRule and createRule index into it.
     * Applications are reloaded only when the selected domain object has changed. After stop sets
     * currentDomain to null, any non-null selection reloads; if the selection is also null, null
     * equals null and nothing is reloaded. The unknown-apps table is resorted in every case.
     */
    @Override
    public void start() throws StartException, StartRejectedException {
        super.start();
        MIBTableEntry entry = mibTable.getEntry(currentMIBVersion);
        defaults = new SnmpVar[entry.getChildrenNumber(currentMIBVersion)];
        int i = 0;
        for (Enumeration children = entry.getChildren(currentMIBVersion); children.hasMoreElements();) {
            MIBLeaf node = (MIBLeaf) children.nextElement();
            defaults[i++] = node.getDefVal();
        }

        Domain domain = fsa.getGUIManager().getSelectedDomain();
        if (currentDomain != domain) {
            currentDomain = domain;
            refresh();
        }
        
        ((AppEditorComponent) component).resortUnknown();
    }

    @Override
    public void init(Context context) {
        super.init(context);
        FTable table = (FTable) component.getComponentById(7);
        // A sort change only reorders rows, so the listener fires a data change to make the table
        // repaint in the new order.
        table.addSortingChangeListener(new SortingChangeListener() {

            @Override
            public void sortingChanged(SortingChangeEvent event) {
                getModel().fireTableDataChanged();
            }
        });
    }
    
    private void saveUiStateOfComponent() {
        ((AppEditorComponent) component).saveUiState(fsa.getSessionManager());
    }

    /**
     * After the saved state is applied, every view column gets the renderer for the MIB leaf that
     * the model maps it to, not the renderer for its position.
     */
    private void restoreUiStateOfComponent() {
        ((AppEditorComponent) component).restoreUiState(fsa.getSessionManager());

        JTable ruleTable = getTableComponent();
        TableColumnModel tableColumnModel = ruleTable.getColumnModel();
        for (int i = 0; i < ruleTable.getColumnCount(); i++) {
            tableColumnModel.getColumn(i).setCellRenderer(getCellRenderer(getModel().getLeafIndexForColumn(i)));
        }
    }

    /**
     * Reads the selected domain again instead of trusting the field, then reloads the reported
     * applications and marks as known those whose digest appears in the current rules.
     */
    private void refresh() {
        currentDomain = fsa.getGUIManager().getSelectedDomain();

        arpStorage.reloadApps(currentDomain, getRulesTableModel().getDigests());

        getComponent().fillUnknownAppsTable(arpStorage.getUnknownApps());
        getRulesTableModel().fireTableDataChanged();
    }

    /**
     * Does nothing when no row is selected (-1). The Application is built from the view index. The
     * row, the rule types and the message are read only after that index is converted with
     * getRealRowIndex.
     */
    private void editRule() {
        int selected = getComponent().getRuleTable().getSelectedRow();
        if (selected != -1) {
            AppRulesTableModel appModel = (AppRulesTableModel) getModel();
            Application application = appModel.getApplication(selected);

            List<Application> list = new ArrayList<Application>();
            list.add(application);
            
            saveUiStateOfComponent();
            if (singleWizard == null) {
                singleWizard = new RuleWizard(fsa, defaults, true);
            }
            int column = mibTable.getEntry(currentMIBVersion).getChildrenNumber(currentMIBVersion);
            Row newRows[] = new Row[1];
            selected = appModel.getRealRowIndex(selected);
            Row row = appModel.getRow(selected);
            // The new row has the full entry width. It receives the same SnmpVar references as the
            // existing row, field by field.
            newRows[0] = currentTable.createRow(new SnmpVar[column]);
            for (int j = 0; j < row.size(); j++) {
                SnmpVar snmpVar = row.fieldAt(j);
                newRows[0].setFieldAt(snmpVar, j);
            }
            singleWizard.start(newRows, list, appModel.getClientRuleType(selected),
                    appModel.getServerRuleType(selected), appModel.getMessage(selected), appModel.getMessageMode(selected));
            // If the wizard is not finished, nothing is refreshed and the UI state saved above is
            // not restored.
            if (singleWizard.isFinished()) {
                appModel.fireTableDataChanged();
                
                // Recomputes which apps are known only when the wizard reports false here; this
                // refill does not resort the unknown table.
                if (!singleWizard.addToThisDomain()) {
                    arpStorage.setKnownAppDigests(getRulesTableModel().getDigests());
                    getComponent().fillUnknownAppsTable(arpStorage.getUnknownApps());
                }
                
                restoreUiStateOfComponent();
                updateEditRemoveState();
                setUndoButtonEnabled(true);
            }
        }
    }

    /**
     * Apps flagged with a fake digest are dropped from the selection. If every selected app is
     * fake, an error is shown and nothing else happens. If only some are fake, a warning is shown
     * and the rest go on. With an empty selection neither message appears and the wizard starts
     * with empty arrays.
     */
    private void createRule() {
        List<Application> selectedApps = new ArrayList<Application>();

        boolean fakeDigestAppsSelected = false;
        
        for (Application selectedApp : ((AppEditorComponent) component).getUnknownAppTable().getSelectedItems()) {
            if (selectedApp.isFakeDigest()) {
                fakeDigestAppsSelected = true;                
            }else {
                selectedApps.add(selectedApp);
            }            
        }        
        if (fakeDigestAppsSelected) {
            if (selectedApps.isEmpty()) {
                fsa.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("allAppsHaveFakeDigest"));
                return;
            }
            fsa.getGUIManager().showWarningMessage(ResourceUtils.getResourceString("someAppsHaveFakeDigest"));
        }
        
        saveUiStateOfComponent();

        if (multiWizard == null) {
            multiWizard = new RuleWizard(fsa, defaults, false);
        }
        int column = mibTable.getEntry(currentMIBVersion).getChildrenNumber(currentMIBVersion);
        Row newRows[] = new Row[selectedApps.size()];
        for (int i = 0; i < selectedApps.size(); i++) {
            Application application = selectedApps.get(i);
            newRows[i] = currentTable.createRow(new SnmpVar[column]);
            for (int k = 0; k < column; k++) {
                // field 1 is the digest, it gets no default
                if (k != 1) {
                    newRows[i].setFieldAt(defaults[k], k);
                }
            }
            // Each row is filled with defaults first, so anything fillRow sets for the application
            // overrides them.
            multiWizard.fillRow(newRows[i], application);
        }
        // The four trailing values sit in the same positions as the client rule type, server rule
        // type, message and message mode that editRule reads from an existing row.
        multiWizard.start(newRows, selectedApps,
                1, 1, null, 0);

        if (multiWizard.isFinished()) {
            AppRulesTableModel appModel = getRulesTableModel();
            appModel.fireTableDataChanged();

            // Here the created apps are marked known only when the wizard reports true, which is
            // the opposite of the condition in editRule.
            if (multiWizard.addToThisDomain()) {
                arpStorage.addKnownApplications(selectedApps);
                fillUnknownAppsTable();
            }

            restoreUiStateOfComponent();
            updateEditRemoveState();
            setUndoButtonEnabled(true);
        }
    }

    AppRulesTableModel getRulesTableModel() {
        return (AppRulesTableModel) getModel();
    }    

    /**
     * Clears the loaded applications and the domain, so the next start reloads. Resets
     * columnModelInited so that the next setupColumnModel applies the saved UI state again.
     */
    @Override
    public void stop() {
        super.stop();

        arpStorage.clear();

        currentDomain = null;
        saveUiStateOfComponent();
        columnModelInited = false;
    }

    @Override
    public void restart() throws StartException, StartRejectedException {
        // The selection is saved before start runs, because start may reload and refire the table
        // data.
        saveSelection();
        start();
    }

    @Override
    protected PolicyTableModel createTableModel() {
        return new AppRulesTableModel(fsa, this, getTableComponent());
    }

    @Override
    protected void setupColumnModel() {
        if (!columnModelInited) {
            restoreUiStateOfComponent();
            columnModelInited = true;
        }
    }

    @Override
    protected PolicyEditorComponent createComponent() {
        return new AppEditorComponent(fsa);
    }

    @Override
    public AppEditorComponent getComponent() {
        return (AppEditorComponent) component;
    }

    /**
     * Action 20 reloads, resorts the rules and resorts the unknown apps. In read-only mode no
     * action that changes rules is registered at all.
     */
    @Override
    protected void initComponent() {
        super.initComponent();

        component.addActionListener(20, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refresh();
                sortTable();
                getComponent().resortUnknown();
            }
        });

        if (!fsa.getSessionManager().isReadOnlyMode()) {
            component.addActionListener(21, new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    createRule();
                }
            });
            component.addActionListener(1, new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    undo();
                }
            });
            // An action on the rules table opens the edit wizard. An action on the unknown-apps
            // table opens the create wizard, the same as action 21.
            getTableComponent().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    editCellActionPerformed();
                }
            });
            ((AppEditorComponent) component).getUnknownAppTable().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    createRule();
                }
            });
        }
    }

    @Override
    protected void editCellActionPerformed() {
        editRule();
    }

    /**
     * The row count is compared before and after. Only when rows were actually removed are the
     * known digests recomputed, so that apps whose rules are gone return to the unknown list.
     */
    @Override
    protected void clearRowsActionPerformed() {
        int size = currentTable.size();
        super.clearRowsActionPerformed();
        if (size != currentTable.size()) {
            arpStorage.setKnownAppDigests(getRulesTableModel().getDigests());
            fillUnknownAppsTable();
        }
    }

    /**
     * Undo can either bring back or remove rule rows, so the known digests are always recomputed
     * from the model afterwards.
     */
    void undo() {
        super.undoActionPerformed();
        Set<String> digests = getRulesTableModel().getDigests();
        arpStorage.setKnownAppDigests(digests);
        fillUnknownAppsTable();
    }

    @Override
    protected void clearAllRowsActionPerformed() {
        int size = currentTable.size();
        super.clearAllRowsActionPerformed();
        if (size != currentTable.size()) {
            arpStorage.setKnownAppDigests(getRulesTableModel().getDigests());
            fillUnknownAppsTable();
        }
    }

    /**
     * Refills and then resorts. Some callers instead call fillUnknownAppsTable on the component
     * directly, which does not resort.
     */
    private void fillUnknownAppsTable() {
        AppEditorComponent editorComponent = getComponent();
        editorComponent.fillUnknownAppsTable(arpStorage.getUnknownApps());
        editorComponent.resortUnknown();
    }

    /**
     * Returns no editor for any column, which matches the model reporting every cell as not
     * editable.
     */
    @Override
    protected TableCellEditor getCellEditor(int colIndex) {
        return null;
    }

    /**
     * Leaves every button state alone in read-only mode or when no domain is selected. The local
     * currentDomain hides the field and always holds the live selection.
     */
    @Override
    protected void updateEditRemoveState() {
        JTable tableComponent = (JTable) component.getComponentById(7);
        AppRulesTableModel appModel = (AppRulesTableModel) getModel();
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            Domain currentDomain = fsa.getGUIManager().getSelectedDomain();
            if (currentDomain != null) {
                int selRowCount = tableComponent.getSelectedRowCount();
                boolean enabled = false;
                if (!currentTable.isEmpty()) {
                    int[] selectedRowsIndexies = tableComponent.getSelectedRows();
                    int i = selectedRowsIndexies.length - 1;
                    // Walks the selected view rows from last to first and stops at the first one
                    // whose real row is not inherited. For example, with selection [0, 3] where
                    // row 3 is inherited and row 0 is not, enabled becomes true on the second
                    // pass.
                    while (!enabled && i >= 0) {
                        int selected = appModel.getRealRowIndex(selectedRowsIndexies[i--]);
                        enabled = !currentTable.isRowInheritedAt(selected);
                    }
                }
                component.setComponentEnabled(5, enabled);
                // Needs a SuperDomain, at least one row and at least one selected row.
                component.setComponentEnabled(11,
                        currentDomain instanceof SuperDomain && tableComponent.getRowCount() > 0 && selRowCount > 0);

                // Enabled only when exactly one row is selected.
                component.setComponentEnabled(4, tableComponent.getRowCount() > 0 && selRowCount == 1);

                // Enabled while the table has rows or its size is not fixed by inheritance.
                component.setComponentEnabled(6, !currentTable.isEmpty() ||
                        !currentTable.isFixedSizeInherited());
            }
        }
    }
}
