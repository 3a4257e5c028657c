package com.telteno.fsav.quarantine;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsa.status.BatchStatusChangeEvent;
import com.telteno.fsa.status.BatchStatusChangeListener;
import com.telteno.fspms.api.QuarantinedObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Quarantine actions table editor.
 */
@SuppressWarnings("serial")
public final class QuarantineActionsTableEditor extends TableEditor {

    /**
     * Leaf indexes within the action table entry; createActionRow builds its SnmpVar array in this
     * same order, and Row.fieldAt reads fields back by these indexes.
     */
    private static final int FILE_PATH_ACTION_TABLE_LEAF_INDEX = 0;
    private static final int INFECTION_NAME_ACTION_TABLE_LEAF_INDEX = 1;
    private static final int ACTION_ACTION_TABLE_LEAF_INDEX = 2;
    /**
     * The status subscription in start and the removal in stop must pass this same OID set, or the
     * listener is never removed.
     */
    private static final String QUARANTINE_TABLE_OID = "1.3.6.1.4.1.2213.12.2.240.200.100";

    /**
     * Enum for quarantine action constants.
     */
    enum Action {
        /**
         * These numbers are the SNMP values stored in the action field, and getByValue maps them
         * back.
         */
        RELEASE(1),
        DELETE(2);

        private final int value;
        private final String name;

        private final String actionResult;

        /**
         * Get quarantine action value by integer SNMP value.
         *
         * @param value snmp value
         * @return Quarantine action for value.
         */
        public static Action getByValue(final SnmpVar value) {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException; a number not
            // in this enum throws IllegalArgumentException below.
            final int intValue = Integer.parseInt(value.getValue());

            for (final Action action : values()) {
                if (action.getValue() == intValue) {
                    return action;
                }
            }

            throw new IllegalArgumentException("Quaranine action for value " + Integer.toString(intValue) + " doesn't exist");
        }

        /**
         * Quarantine action constructor.
         *
         * @param value snmp value for the action.
         */
        Action(int value) {
            this.value = value;
            // Resource keys come from the constant name, e.g. "action.RELEASE" and
            // "actionResult.DELETE"; they are looked up once, at enum class initialization.
            name = ResourceUtils.getResourceString("action." + name());
            actionResult = ResourceUtils.getResourceString("actionResult." + name());
        }

        /**
         * Get snmp value of the quarantine action.
         *
         * @return snmp value
         */
        public int getValue() {
            return value;
        }

        /**
         * Get action result message for automatic action removal.
         *
         * @return action result message.
         */
        public String getActionResult() {
            return actionResult;
        }

        /**
         * Get human-readable name.
         * @return human-readable name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Group under which the automatic removal notices from notifyAboutRemovedActionsIfAny are
     * posted.
     */
    MessageGroup QUARANTINE_MESSAGE_GROUP = new MessageGroup(ResourceUtils.getResourceString("messageGroup"), ResourceUtils.getDefaultResourceString("messageGroup"), "Quarantine");

    /**
     * Table of quarantined objects that have no action yet.
     */
    private ItemsTable<QuarantinedObject> quarantineContentTable;
    /**
     * Both listeners are non-null only between start and stop; the null checks keep repeated start
     * calls from registering twice.
     */
    private DomainStructureAdapter domainStructureListener;
    private BatchStatusChangeListener statusListener = null;

    /**
     * Reset in stop, so the saved UI state is restored once per start/stop cycle even though
     * setupColumnModel can run more than once.
     */
    private boolean columnModelInited = false;

    /**
     * Replaced whole on each server load, never changed in place; Collections.emptyList() is
     * immutable, so this list is only read or copied.
     */
    private List<QuarantinedObject> quarantineContent = new ArrayList<QuarantinedObject>();

    /**
     * Returns new table model for this table editor.
     *
     * @return the new table model for this table editor.
     */
    protected PolicyTableModel createTableModel() {
        return new QuarantineActionsTableModel();
    }

    /**
     * The cast holds because createTableModel always returns this type.
     */
    protected QuarantineActionsTableModel getModel() {
        return (QuarantineActionsTableModel) super.getModel();
    }

    protected void setupColumnModel() {
        super.setupColumnModel();

        if (!columnModelInited) {
            // Restores saved table UI state.
            restoreUIStateOfComponent();

            columnModelInited = true;
        }
    }

    /**
     * Returns the new component for this table editor.
     *
     * @return the new component for this table editor.
     */
    protected PolicyEditorComponent createComponent() {
        return new QuarantineActionsEditorComponent();
    }

    /**
     * Initializes the component for this table editor.
     */
    protected void initComponent() {
        super.initComponent();

        // release button
        component.addActionListener(21, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                createAction(Action.RELEASE);
            }
        });

        // delete button
        component.addActionListener(22, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                createAction(Action.DELETE);
            }
        });

        quarantineContentTable = getComponent().getQuarantineContentTable();
        // In read-only mode no selection listener is attached, so selection never enables the
        // release and delete buttons.
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            quarantineContentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(final ListSelectionEvent event) {
                    updateQuarantineContentButtonsState();
                }
            });
            // Sync once now, since the listener only fires on later selection changes.
            updateQuarantineContentButtonsState();
        }
    }

    public QuarantineActionsEditorComponent getComponent() {
        return (QuarantineActionsEditorComponent) component;
    }

    /**
     * Updates enabled states of release and delete buttons.
     */
    private void updateQuarantineContentButtonsState() {
        // Release and delete are enabled only while at least one quarantined object is selected.
        component.setComponentEnabled(21, !quarantineContentTable.getSelectionModel().isSelectionEmpty());
        component.setComponentEnabled(22, !quarantineContentTable.getSelectionModel().isSelectionEmpty());
    }

    /**
     * Gets objects selected in quarantine content table and creates quarantine actions for them.
     *
     * @param action action to create
     */
    private void createAction(final Action action) {
        // An empty selection adds no rows but still refreshes the tables.
        for (final QuarantinedObject quarantinedItem : quarantineContentTable.getSelectedItems()) {
            createActionRow(quarantinedItem, action);
        }
        // Objects that just got an action row must leave the pending content table.
        updateTables();
    }

    /**
     * Creates a quarantine action with the specified parameters.
     *
     * @param quarantinedItem quarantined item auto action refers to
     * @param action          action for the auto action
     */
    private void createActionRow(final QuarantinedObject quarantinedItem, final Action action) {
        // Get the quarantine actions table's MIB leaf for action field
        final MIBLeaf actionMibNode = (MIBLeaf) mibTable.getEntry(currentMIBVersion).getChildAt(ACTION_ACTION_TABLE_LEAF_INDEX, currentMIBVersion);

        // Add a new row in quarantine actions table
        getModel().addRow(
                new Row(new SnmpVar[]{
                        SnmpVar.createSnmpVar((MIBLeaf) mibTable.getEntry(currentMIBVersion).getChildAt(FILE_PATH_ACTION_TABLE_LEAF_INDEX, currentMIBVersion),
                                quarantinedItem.getFilePath()),
                        SnmpVar.createSnmpVar((MIBLeaf) mibTable.getEntry(currentMIBVersion).getChildAt(INFECTION_NAME_ACTION_TABLE_LEAF_INDEX, currentMIBVersion),
                                quarantinedItem.getInfectionName()),
                        SnmpVar.createSnmpVar(actionMibNode, Integer.toString(action.getValue()), actionMibNode.getRestriction())
                }));
    }

    /**
     * Restore table UI settings from user prefs.
     */
    private void restoreUIStateOfComponent() {
        // Same preference key as in saveUIStateOfComponent; the two must match.
        quarantineContentTable.restoreUiState(fsa.getSessionManager(), "fsav.quarantineActionsTableEditor.quarantinedFilesTable");
    }

    /**
     * Save current table UI settings to user prefs.
     */
    private void saveUIStateOfComponent() {
        quarantineContentTable.saveUiState(fsa.getSessionManager(), "fsav.quarantineActionsTableEditor.quarantinedFilesTable");
    }

    /**
     * Reverts changes in the current table and updates tables.
     */
    protected void undoActionPerformed() {
        super.undoActionPerformed();

        // Undoing can bring back or drop action rows, which changes which objects count as
        // pending.
        updateTables();
    }

    /**
     * Removes selected rows and updates tables.
     */
    protected void clearRowsActionPerformed() {
        super.clearRowsActionPerformed();

        updateTables();
    }

    /**
     * Clears current table and updates all tables.
     */
    protected void clearAllRowsActionPerformed() {
        super.clearAllRowsActionPerformed();

        updateTables();
    }

    /**
     * Clears currents quarantine table and updates all tables.
     */
    protected void clearTable() {
        super.clearTable();

        updateTables();
    }

    /**
     * Starts this editor.
     *
     * @throws StartException         if the editor couldn't start.
     * @throws StartRejectedException if the editor can't start now, but it can try later
     */
    public void start() throws StartException, StartRejectedException {
        // updating quarantine content from server first to display actual data
        updateQuarantineContentFromServer(false);

        // Any validate run while quarantineContent is still empty would clear every non-inherited
        // action row, so content is loaded before super.start.
        super.start();

        // updating tables
        updateTables();

        if (statusListener == null) {
            statusListener = new BatchStatusChangeListener() {
                public void batchStatusChanged(final BatchStatusChangeEvent event) {
                    // Status events may arrive off the event dispatch thread; model and table
                    // updates run on it.
                    EventQueueUtilities.invokeInEdt(new Runnable() {
                        public void run() {
                            updateQuarantineContentFromServer(true);
                            updateTables();
                        }
                    });
                }
            };

            // Subscribe to quarantine table changes
            fsa.getStatusManager().addBatchStatusChangeListener(
                    null,
                    Collections.singleton(QUARANTINE_TABLE_OID),
                    statusListener);
        }

        if (domainStructureListener == null) {
            domainStructureListener = new DomainStructureAdapter() {
                public void domainsChanged(final DomainStructureEvent event) {
                    Domain selectedDomain = fsa.getGUIManager().getSelectedDomain();
                    // Reload only when the selected domain is among the changed children.
                    if (selectedDomain != null && event.getChildren().contains(selectedDomain)) {
                        updateQuarantineContentFromServer(true);
                        updateTables();
                    }
                }
            };
            fsa.getDomainManager().addDomainStructureListener(domainStructureListener);
        }
    }

    /**
     * Stops this editor.
     */
    public void stop() {
        // Listeners are removed and nulled so a later start registers them again.
        if (domainStructureListener != null) {
            fsa.getDomainManager().removeDomainStructureListener(domainStructureListener);
            domainStructureListener = null;
        }

        if (statusListener != null) {
            fsa.getStatusManager().removeBatchStatusChangeListener(
                    null,
                    Collections.singleton(QUARANTINE_TABLE_OID),
                    statusListener);
            statusListener = null;
        }

        super.stop();

        // UI state is saved on every stop, and columnModelInited is reset so the next start
        // restores it.
        saveUIStateOfComponent();

        columnModelInited = false;
    }

    /**
     * Updates quarantine content from server.
     *
     * @param invalidate if <code>true</code>, the table model returned by {@link #getModel()} is invalidated
     */
    private void updateQuarantineContentFromServer(boolean invalidate) {
        final Domain domain = getCurrentDomain();
        if (domain != null) {
            // A new API instance per call, bound to the current context, only to get the server
            // location for the loader.
            final FsaPrivateApi fspmc = new FsaPrivateApiImpl(null);
            fspmc.setContext(context);
            final QuarantineLoader quarantineLoader = new FspmsQuarantineLoader(fspmc.getSessionManagerPrv().getServerLocation());

            quarantineContent = quarantineLoader.getQuarantineContentForDomain(domain);
        } else {
            // With no domain, an invalidating load makes the next validate clear every
            // non-inherited action row and post a notice for each.
            quarantineContent = Collections.emptyList();
        }

        // Listeners pass true so the next model access re-runs validate against the new content.
        if (invalidate) {
            getModel().invalidate();
        }
    }

    /**
     * Updates quarantine action and quarantine action content tables contents.
     */
    private void updateTables() {

        // update quarantine content table
        final List<QuarantinedObject> quarantinedObjectsToShow = new ArrayList<QuarantinedObject>(quarantineContent);

        final QuarantineActionsTableModel tableModel = getModel();

        // getRowCount validates first, so this walks visible action rows only; each object that
        // already has an action row is dropped from the pending list.
        for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
            final QuarantinedObject affectedObject = tableModel.getQuarantinedObjectKey(i);
            if (quarantineContent.contains(affectedObject)) {
                quarantinedObjectsToShow.remove(affectedObject);
            }
        }

        // fill the table
        quarantineContentTable.fill(quarantinedObjectsToShow);
    }

    /**
     * Finds quarantined object inside #quarantineContent by key.
     *
     * @param key object to find.
     * @return the object found in #quarantineContent that <tt>equals()</tt> the key. <tt>null</tt>
     *         if nothing found.
     */
    private QuarantinedObject findQuarantinedObject(final QuarantinedObject key) {
        // A key built from a row holds only infection name and file path; the match from the
        // loaded content supplies malware type and reporting host count.
        for (final QuarantinedObject object : quarantineContent) {
            if (object.equals(key)) {
                return object;
            }
        }

        return null;
    }

    /**
     * Quarantine actions table model.
     */
    class QuarantineActionsTableModel extends PolicyTableModel {

        /**
         * Number of action column in the #quarantineActionsTable.
         */
        static final int ACTION_COLUMN = 0;

        /**
         * Malwate type virtual leaf index.
         */
        private static final int MALWARE_TYPE_VIRTUAL_LEAF_INDEX = 100;

        /**
         * Affected hosts virtual leaf index.
         */
        private static final int AFFECTED_HOSTS_VIRTUAL_LEAF_INDEX = 101;

        /**
         * Mapping from current view table rows to current table visible rows indexes.
         */
        private List<Integer> visibleRowsMapping = new ArrayList<Integer>();

        /**
         * Creates new quarantine actions table model.
         */
        QuarantineActionsTableModel() {
            super(QuarantineActionsTableEditor.this.fsa, QuarantineActionsTableEditor.this);
        }

        /**
         * Sets up the table model and clears modification.
         */
        public void setup() {
            super.setup();

            invalidate();
        }

        /**
         * Returns whether a cell is editable.
         *
         * @param rowIndex    a number of row.
         * @param columnIndex a number of column.
         * @return always <code>false</code>.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Creates a leaf index for each column in the table.
         *
         * @return indexes of columns in the table.
         */
        protected int[] createColumnIndexes() {
            // Action must stay at view column 0 to match ACTION_COLUMN; leaf indexes 100 and 101
            // have no MIB leaf and are computed in getValueAt.
            return new int[]{
                    ACTION_ACTION_TABLE_LEAF_INDEX,//Action column, should be in index 0
                    MALWARE_TYPE_VIRTUAL_LEAF_INDEX,
                    INFECTION_NAME_ACTION_TABLE_LEAF_INDEX,
                    FILE_PATH_ACTION_TABLE_LEAF_INDEX,
                    AFFECTED_HOSTS_VIRTUAL_LEAF_INDEX};
        }

        /**
         * Gets column name overriden to add several virtual leafs.
         *
         * @param column column index
         * @return column name
         */
        public String getColumnName(final int column) {
            final int leafIndex = getLeafIndexForColumn(column);

            if (leafIndex == MALWARE_TYPE_VIRTUAL_LEAF_INDEX) {
                return ResourceUtils.getResourceString("actionsTable.malwareType");
            } else if (leafIndex == AFFECTED_HOSTS_VIRTUAL_LEAF_INDEX) {
                return ResourceUtils.getResourceString("actionsTable.affectedHosts");
            } else {
                return super.getColumnName(column);
            }
        }

        /**
         * Get value at specified view row and viewcolumn index.
         * Implemented to work with rows/columns offsets and add virtual columns processing.
         *
         * @param rowIndex    view row index
         * @param columnIndex view column index
         * @return value at (viewRowIndex, viewColumnIndex)
         */
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            // Refresh the mapping before reading, since content may have changed since the last
            // access.
            validate();

            final int leafIndex = getLeafIndexForColumn(columnIndex);

            if (!isVirtualLeafIndex(leafIndex)) {
                return super.getValueAt(rowIndex, columnIndex);
            }

            // retrieving value from the content state
            final QuarantinedObject object = findQuarantinedObject(getQuarantinedObjectKey(rowIndex));

            // Returns null when no loaded object matches the row's key.
            if (object != null) {
                if (leafIndex == MALWARE_TYPE_VIRTUAL_LEAF_INDEX) {
                    return SnmpVar.createSnmpVar(6, object.getMalwareType());
                } else if (leafIndex == AFFECTED_HOSTS_VIRTUAL_LEAF_INDEX) {
                    return SnmpVar.createSnmpVar(0, String.valueOf(object.getReportingHostsCount()));
                }
            }

            return null;
        }


        /**
         * Invalidates rows mapping from view rows indexes to real indexes and notifies listeners.
         */
        void invalidate() {
            // Stale mapping is rebuilt lazily by the next call that validates.
            visibleRowsMapping = null;

            fireTableDataChanged();
        }

        /**
         * Verifies current rows - clears entries from current table that are not in #quarantineContent
         */
        void validate() {
            if (visibleRowsMapping == null) { //if table is not valid
                visibleRowsMapping = new ArrayList<Integer>();

                final List<QuarantinedObject> objects = new ArrayList<QuarantinedObject>();
                final List<Action> actions = new ArrayList<Action>();

                // Walking from the last row down keeps indexes below i unchanged when row i is
                // cleared.
                int i = currentTable.size();

                while (--i >= 0) {
                    // Uses the Row overload with the real index; the int overload takes view
                    // indexes.
                    final QuarantinedObject objectKey = getQuarantinedObjectKey(currentTable.rowAt(i));

                    if (quarantineContent.contains(objectKey)) {
                        // Inserting at 0 keeps the mapping ascending although the loop descends.
                        visibleRowsMapping.add(0, i);
                    } else if (!currentTable.isRowInheritedAt(i)) { //do not delete children rows from table (can be deleted only in parent tables)
                        objects.add(objectKey);
                        actions.add(Action.getByValue(currentTable.rowAt(i).fieldAt(ACTION_ACTION_TABLE_LEAF_INDEX)));
                        currentTable.clearRowAt(i);
                    }
                }

                // objects and actions are parallel lists; one notice is posted per cleared row.
                notifyAboutRemovedActionsIfAny(objects, actions);
            }
        }

        /**
         * Notifies about automatically removed actions if any.
         *
         * @param objects quarantine objects
         * @param actions actions performed on objects
         */
        private void notifyAboutRemovedActionsIfAny(List<QuarantinedObject> objects, List<Action> actions) {
            for (int i = 0; i < objects.size(); i++) {
                final QuarantinedObject object = objects.get(i);
                final Action action = actions.get(i);

                String objectId = object.getFilePath();
                // An object found in memory has no file path, so its infection name identifies it.
                if (StringUtils.isNullOrEmpty(objectId)) { //infected object was in memory
                    objectId = object.getInfectionName();
                }

                final Domain domain = QuarantineActionsTableEditor.this.getCurrentDomain();
                // 0 when the current domain is a single Host, 1 otherwise; passed to the message
                // format with the domain itself.
                final Integer domainType = domain instanceof Host ? 0 : 1;

                fsa.getMessageManager().addMessage(QUARANTINE_MESSAGE_GROUP,
                        new Message(Message.INFO,
                                ResourceUtils.getResourceString("automaticActionRemoval", new Object[] {objectId, action.getActionResult(), domainType, domain}),
                                ResourceUtils.getDefaultResourceString("automaticActionRemoval", new Object[] {objectId, action.getActionResult(), domainType, domain})
                        ));
            }
        }

        public int getRowCount() {
            validate();
            // Counts visible rows only, not currentTable.size().
            return visibleRowsMapping.size();
        }

        public int getRealRowIndex(final int rowIndex) {
            validate();
            // An index outside the visible rows throws IndexOutOfBoundsException from List.get.
            return visibleRowsMapping.get(rowIndex);
        }

        public Row getRow(final int viewRowIndex) {
            validate();
            return super.getRow(viewRowIndex);
        }

        public void addRow(final Row row) {
            // After invalidation, a new row whose object is not in the loaded content is cleared
            // on the next validate, with a notice.
            currentTable.addRow(row);
            invalidate();
        }

        public void removeRows(final int[] rows) {
            super.removeRows(rows);

            invalidate();
        }

        public void clearAllRows() {
            currentTable.removeAllRows();

            invalidate();
        }

        public boolean isValueValidAt(final int rowIndex, final int columnIndex) {
            if (isVirtualLeafIndex(getLeafIndexForColumn(columnIndex))) {
                // Virtual columns have no MIB restriction to check against.
                return true;
            }

            return super.isValueValidAt(rowIndex, columnIndex);
        }

        private boolean isVirtualLeafIndex(final int index) {
            // Any index of 100 or more counts as virtual, so real leaf indexes must stay below
            // 100.
            return index >= MALWARE_TYPE_VIRTUAL_LEAF_INDEX;
        }

        /**
         * Gets quarantined object identifier for the row.
         *
         * @param rowIndex row index in viewable table
         * @return quarantined object key built from the row's file path and infection name.
         */
        public QuarantinedObject getQuarantinedObjectKey(final int rowIndex) {
            return getQuarantinedObjectKey(getRow(rowIndex));
        }

        /**
         * Gets quarantined object identifier for the row.
         *
         * @param row row
         * @return quarantined object key built from the row's file path and infection name.
         */
        public QuarantinedObject getQuarantinedObjectKey(final Row row) {
            final SnmpVar filePathValue = row.fieldAt(FILE_PATH_ACTION_TABLE_LEAF_INDEX);
            final SnmpVar infectionNameValue = row.fieldAt(INFECTION_NAME_ACTION_TABLE_LEAF_INDEX);
            // The constructor takes infection name first, then file path.
            return new QuarantinedObject(infectionNameValue.toString(), filePathValue.toString());
        }
    }
}
