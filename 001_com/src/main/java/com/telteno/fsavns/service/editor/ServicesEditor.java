package com.telteno.fsavns.service.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.util.PropertiesStore;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.SortedPolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsavns.service.ServicesTableConstants;
import com.telteno.fsavns.service.wizard.ServiceWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Policy table editor for services. Rows are added and edited only through ServiceWizard, because
 * no column has a cell editor.
 */
public class ServicesEditor extends TableEditor {

    private static final String TABLE_PROPERTY_NAME = "fsavns.service.editor.servicesTable";
    private ServiceWizard servicesWizard = null;
    // saved default field values
    private SnmpVar[] defaultFieldValues;
    private boolean columnModelInited = false;
    private ProtocolCellRenderer protocolCellRenderer = null;

    /** Initializes the supertype first, then enables sorting on the table,
    hides unused components and adds the table action listener. */
    public void init(Context context) {
        super.init(context);
        FTable table = (FTable) component.getComponentById(7);
        table.setSortingEnabled(true);
        // Columns keep model order. restoreUIStateOfComponent relies on this when it pairs view
        // column i with getLeafIndexForColumn(i).
        table.getTableHeader().setReorderingAllowed(false);
        table.addSortingChangeListener(new SortingChangeListener() {
        	
            public void sortingChanged(SortingChangeEvent event) {
                // After a re-sort the whole model reports a change, so every row is repainted in
                // its new order.
                getModel().fireTableDataChanged();
            }
            
        });
        component.setComponentVisible(11, false);
        component.setComponentVisible(12, false);
        addMouseListener();
    }
    
    /** Starts the supertype and collects the default values
    of the table entry fields. */
    public void start() throws StartRejectedException, StartException {
        // mibTable and currentMIBVersion are read only after the supertype has started.
        super.start();

        // create list of default field values
        MIBTableEntry entry = mibTable.getEntry(currentMIBVersion);
        // Slot i holds the default of the i-th child of the entry. The loop assumes every child is
        // a MIBLeaf.
        defaultFieldValues = new SnmpVar[entry.getChildrenNumber(currentMIBVersion)];

        int i = 0;

        Enumeration children = entry.getChildren(currentMIBVersion);

        while (children.hasMoreElements()) {
            MIBLeaf node = (MIBLeaf) children.nextElement();
            defaultFieldValues[i++] = node.getDefVal();
        }
    }

    /** Stops the supertype and saves the table UI state */
    public void stop() {
        super.stop();
        saveUIStateOfComponent();
        // Resetting the flag makes the next setupColumnModel call restore the saved layout again.
        columnModelInited = false;
    }

    // From com.telteno.fsa.policy.editors.TableEditor

    protected PolicyTableModel createTableModel() {
        return new SortedPolicyTableModel(this.fsa, this, getTableComponent());
    }

    // From com.telteno.fsa.policy.editors.TableEditor

    protected void setupColumnModel() {
        // The saved layout is restored only on the first call after each stop. Later calls keep
        // whatever layout the user has set since then.
        if (!columnModelInited) {
            restoreUIStateOfComponent();
            columnModelInited = true;
        }
    }

    // From com.telteno.fsa.policy.editors.TableEditor

    public Domain getCurrentDomain() {
        return fsa.getDomainManager().getRootDomain();
    }

    // From com.telteno.fsa.policy.editors.TableEditor

    protected MIBNode obtainCurrentMibNode() {
    	MIBNode currentMibNode = fsa.getGUIManager().getCurrentMIBNode();
		// The node is resolved again by its numbered OID, so it matches the MIB version of the
		// root domain.
		return (currentMibNode.getMIB().getNode(currentMibNode.getNumberedOidString(), obtainCurrentMibVersion()));
    }

    // From com.telteno.fsa.policy.editors.TableEditor
    // The MIB version is taken from the root domain.

    protected int obtainCurrentMibVersion() {
        MIB mib = fsa.getGUIManager().getCurrentMIBNode().getMIB();
        return fsa.getStatusManager().getDomainMibVersion(mib, fsa.getDomainManager().getRootDomain());
    }

    protected void addRowActionPerformed() {
        // The wizard is created on first use and then reused for both adding and editing.
        if (servicesWizard == null) {
            servicesWizard = new ServiceWizard(fsa.getGUIManager(), defaultFieldValues);
        }
        // -1 excludes no row, so the new name is checked against every existing name. null means
        // there is no row to prefill.
        servicesWizard.start(getExistedUppercaseNames(-1), null);
        if (servicesWizard.isFinished()) {
            // set configured field values in new Row
            MIBTableEntry entryNode = mibTable.getEntry(currentMIBVersion);
            int colnum = entryNode.getChildrenNumber(currentMIBVersion);
            // The row starts with one empty field per column, and the wizard fills them in.
            Row newRow = currentTable.createRow(new SnmpVar[colnum]);

            // fill in Row from servicesWizard
            servicesWizard.fillRow(newRow);

            addRow(newRow);
        }
    }
    
    protected void editCellActionPerformed() {
        if (servicesWizard == null) {
            servicesWizard = new ServiceWizard(fsa.getGUIManager(), defaultFieldValues);
        }

        int selectedRowIndex = getTableComponent().getSelectedRow();
        // The table is sorted, so the view row must be mapped to the model row before currentTable
        // is accessed.
        int realRowIndex = getModel().getRealRowIndex(selectedRowIndex);
        servicesWizard.start(getExistedUppercaseNames(realRowIndex), currentTable.rowAt(realRowIndex));
        if (servicesWizard.isFinished()) {
            // The wizard writes into a copy, and only the copy is stored back at the same index.
            Row updatedRow = currentTable.createCopyOf(currentTable.rowAt(realRowIndex));
            servicesWizard.fillRow(updatedRow);
            currentTable.setRowAt(updatedRow, realRowIndex);
            setPolicy(currentTable);
            getModel().fireTableDataChanged();
            updateEditRemoveState();
            setUndoButtonEnabled(true);
        }
    }

    /**
    Saves current state of our Table UI and column model
    to the session properties store.
     */
    private void saveUIStateOfComponent() {
        getTableComponent().saveUiState(fsa.getSessionManager(), TABLE_PROPERTY_NAME);
    }

    /**
    Restores current state of our Table UI and column model.
     */
    private void restoreUIStateOfComponent() {

        // fill-in column information for table UI handlers to understand
        // which column is described with which settings
        int propCount = getModel().getColumnCount();
        PropertiesStore store = fsa.getSessionManager();
        StringBuilder propIDs = new StringBuilder();
        StringBuilder defSortingDirections = new StringBuilder();

        // Builds comma-separated lists. For leaf indexes 0, 1 and 3 this gives "0,1,3" and
        // "true,true,true", one default sorting direction per column.
        for (int i = 0; i < propCount; ++i) {
            String propID = Integer.toString(getModel().getLeafIndexForColumn(i));
            if (i != 0) {
                propIDs.append(',');
                defSortingDirections.append(',');
            }
            propIDs.append(propID);
            defSortingDirections.append("true");
        }

        // These temporary properties are set before restoreUiState, which reads them under the
        // same prefix.
        store.setTempProperty(TABLE_PROPERTY_NAME + ".columnIDs", propIDs.toString());
        store.setTempProperty(TABLE_PROPERTY_NAME + ".sorting.direction.default", defSortingDirections.toString());

        // restore UI state from given properties storage
        FTable fTable = getTableComponent();
        fTable.restoreUiState(store, TABLE_PROPERTY_NAME);

        // Set the column renderers.
        // Note: overriding the renderer after FTable restore operation is done
        // in order the custom renderer will not be overwritten by default one
        TableColumnModel tableColumnModel = fTable.getColumnModel();
        for (int i = 0; i < fTable.getColumnCount(); i++) {
            tableColumnModel.getColumn(i).setCellRenderer(getCellRenderer(getModel().getLeafIndexForColumn(i)));
        }
    }
    
    /**
     * @param currentRowIndex index of the row to leave out, or negative for none
     * @return list of upper-cased 'name' values from column 0 (name column index)
     * from other table rows.
     */
    private List getExistedUppercaseNames(int currentRowIndex) {
        List result = null;
        // Names come from column 0, the unique name column. Upper-casing with the English locale
        // keeps the comparison case-insensitive and independent of the default locale.
        if (currentTable.size() > 0) {
            result = new ArrayList();
            Enumeration e = currentTable.rows();
            while (e.hasMoreElements()) {
                String value = ((Row) e.nextElement()).fieldAt(0).getValue();
                result.add(value.toUpperCase(Locale.ENGLISH));
            }
        }
        if (currentRowIndex >= 0) {
            // Removing by position relies on rows() listing the rows in index order.
            result.remove(currentRowIndex);
        }
        return result;
    }

    /**
    Adds action listener to the table in order to show
    the edit wizard for the selected row, unless in read-only mode
     */
    private void addMouseListener() {

        // In read-only mode no listener is added, so activating a row opens nothing.
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            getTableComponent().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    editCellActionPerformed();
                }
            });
        }
    }

    /**
     * no cell editor for any column
     * @param column
     * @return always returns null - TableCellEditor
     */
    protected TableCellEditor getCellEditor(int column) {
        // no editor for columns
    	return null;
    }

    /**
     * creates custom cell renderer for PROTOCOL_INDEX column for
     * translation of protocol types from numbers to names.
     * Uses the default renderers for other columns.
     * @param column
     * @return renderer for the given column
     */
    protected TableCellRenderer getCellRenderer(int column) {
        if(column == ServicesTableConstants.PROTOCOL_INDEX) {
            // A single renderer instance is created on first request and shared by every call.
            if(protocolCellRenderer == null) {
                protocolCellRenderer = new ProtocolCellRenderer(this);
            }
            return protocolCellRenderer;
        }
        return super.getCellRenderer(column);
    }
    
}
