/*
 * Edits one policy table in a Swing table: an RITable taken from the policy manager for the
 * selected domain and the current MIBTable. The add, edit, remove, clear, force, undo and CSV
 * import/export buttons all act on that table. init builds the component, table model, cell
 * editor, cell renderer and restriction editor once. start then reloads the table from policy,
 * takes an undo mark when the context changed, folds the final/hidden flags of all visible cells
 * into one state each, and rebuilds the columns only when the MIBTable changed. stop writes column
 * widths into MIB node properties and releases the undo mark. Changes go through PolicyTableModel
 * or currentTable and are written back with setPolicy, while undo resets the policy to the mark.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleAlreadyInitializedException;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.table.FTableCellEditor;
import com.telteno.common.awt.table.csv.AbstractCsvExportController;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.csv.CsvWriter;
import com.telteno.common.util.csv.TableExporter;
import com.telteno.fsa.extension.AbstractEditor;
import com.telteno.fsa.extension.EditorOperation;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.policy.editors.restrictions.RestrictionEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.io.IOUtils;

/**
 * The TableEditor class is a basic editor for tables; it is used to modify the
 * user's policy based on rows from a MIBTableEntry.
 */
public class TableEditor extends AbstractEditor {

    // Internal access restriction states
    private static final int UNSELECTED_STATE = 0;
    /**
     * Together with UNSELECTED_STATE above, these are the values checkAccessState folds over the
     * visible cells. UNKNOWN_STATE holds until the first cell is seen. SELECTED_STATE or
     * UNSELECTED_STATE holds while every cell seen agrees. INTERMEDIATE_STATE is set once two
     * cells disagree, and nothing in that pass moves it back.
     */
    private static final int SELECTED_STATE = 1;
    private static final int INTERMEDIATE_STATE = 2;
    private static final int UNKNOWN_STATE = 3;

    // Modifier value that selects the final restriction
    private static final boolean CHANGE_FINAL = false;
    // Modifier value that selects the hidden restriction
    private static final boolean CHANGE_HIDDEN = true;

    /**
     * Key under which stop stores each column's pixel width as a decimal string on its MIB leaf
     * node, and from which setupColumnModel reads it back. A stored value that IntegerUtils cannot
     * parse is ignored, and the header-based default width stays.
     */
    private static final String COLUMN_WIDTH_PROPERTY_NAME = "TableColumnWidthProperty";

    // Property variables
    /**
     * true if using in-place view of RestrictionEditor.
     */
    private boolean inPlaceRestrictionEditor = true;

    /**
     * View -> RestrictionEditor menu item listener.
     */
    private ViewRestrictionEditorMenuItemListener viewRestrictionEditorMenuItemListener = null;

    /**
     * undo stack marker.
     */
    protected Object undoMark = null;

    /**
     * Final state from the undo stack.
     */
    protected int undoFinal = INTERMEDIATE_STATE;

    /**
     * Hidden state from the undo stack.
     */
    protected int undoHidden = INTERMEDIATE_STATE;

    /**
     * Currently used value by the TableEditor.
     */
    protected RITable currentTable = null;

    /**
     * Dialog containing restriction editor. Restriction editor dialog is used
     * when the restriction editor is not shown in place.
     */
    protected RestrictionEditorDialog restrictionEditorDialog = null;

    /**
     * Restriction editor that is contained by Editor.
     */
    protected TableRestrictionEditor restrictionEditor = null;

    /**
     * Previously selected domain.
     */
    private Domain previousDomain = null;

    /**
     * The MIBTable the column model was last set up for.
     */
    private MIBTable previousMibTable = null;

    /**
     * Policy data used at the previous start.
     */
    private PolicyData previousPolicyData = null;

    /**
     * The MIBTable currently edited.
     */
    protected MIBTable mibTable = null;

    /**
     * The MIBTable's current version used inside the current policy data.
     */
    protected int currentMIBVersion = 0;

    /**
     * Table model used in this editor.
     */
    private PolicyTableModel tableModel = null;

    /**
     * Table component
     */
    private FTable tableComponent = null;

    /**
     * One cell editor and one default renderer are shared by every column. getCellEditor(int)
     * hands out the same editor whatever the column, while toggle columns get
     * toggleColumnCellRenderer instead of the default renderer.
     */
    private RITableCellEditor tableCellEditor = null;
    private RITableCellRenderer tableCellRenderer = null;
    private final TableCellRenderer toggleColumnCellRenderer = new ToggleColumnCellRenderer();

    /**
     * Add/Edit Data component.
     */
    protected PolicyEditorComponent component = null;

    /**
     * Final state.
     */
    private int currentFinalState = UNKNOWN_STATE;

    /**
     * Hidden state.
     */
    private int currentHiddenState = UNKNOWN_STATE;

    /**
     * true while the editor is started.
     */
    private boolean isEditorStarted = false;

    /**
     * Re-entry protection: Set to true when editRestriction methods are called.
     */
    private boolean internalEditRestriction = false;

    /**
     * setValueFailed is true if setting a cell value failed, false otherwise.
     */
    protected boolean setValueFailed = false;

    /**
     * Row objects and view column indexes captured by saveSelection while the editor is started.
     * start resets them when the MIB node or version changes, and restoreRowAndColumnSelection
     * reapplies them by looking each row up through searchRowByIndexValues rather than by
     * position.
     */
    private List<Row> previouslySelectedRows;
    private int[] previouslySelectedColumns;

    /**
     * Creates and initialises the editor.
     *
     * @throws ModuleAlreadyInitializedException
     *             if the editor is already initialised
     */
    @Override
    public void init(final Context context) throws ModuleAlreadyInitializedException {
        super.init(context);

        // The component is created before anything else because initComponent takes the table out
        // of it (component id 7) and wires every button. The focus listener and setModel below
        // need that tableComponent to exist.
        component = createComponent();
        initComponent();

        // createTableModel and initTableModel are overridable hooks. The default model receives
        // this editor so it can call back into it.
        tableModel = createTableModel();
        initTableModel();

        // Both objects are only created here. setupColumnModel assigns them to each column later,
        // when start finds that the MIBTable changed.
        setupCellEditor();
        setupCellRenderer();

        // The dialog is built up front but is empty until start or the View menu item moves the
        // restriction editor into it.
        restrictionEditorDialog = new RestrictionEditorDialog(fsa.getGUIManager().getMainWindow(), ResourceUtils
                .getResourceString("tableRestrictionEditorDialogTitle"), false);

        // The restriction editor must exist before the action listener below is attached and
        // before start moves it into the component or the dialog.
        setupRestrictionEditor();

        // The constructor looks up the View.RestrictionEditor menu item now. The listener is only
        // registered on that item in start and removed again in stop.
        viewRestrictionEditorMenuItemListener = new ViewRestrictionEditorMenuItemListener();

        restrictionEditor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // restrictionEditorActionPerformed drops these events while
                // internalEditRestriction is set and while the editor is shown in the dialog
                // instead of in place.
                restrictionEditorActionPerformed(e);
            }
        });

        tableComponent.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(final FocusEvent e) {
                // Temporary focus changes, such as another window taking focus for a while, leave
                // the help text as it is.
                if (!e.isTemporary()) {
                    changeHelp();
                }
            }

            @Override
            public void focusLost(final FocusEvent e) {
                if (!e.isTemporary()) {
                    // Deferred so that focus has settled on its new owner by the time the check
                    // runs. If focus went to the edit cell button, the column help text stays.
                    // Otherwise getHelpText no longer sees the table focused and falls back to the
                    // table help.
                    EventQueueUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // edit cell button
                            Component editButton = component.getComponentById(4);

                            if ((editButton == null) || !editButton.hasFocus()) {
                                changeHelp();
                            }
                        }
                    });
                }
            }
        });

        // The model is attached last, after the listeners. Columns are not built here; start
        // builds them through setupColumnModel on its first run, because previousMibTable is still
        // null then.
        tableComponent.setModel(tableModel);
    }

    /**
     * Starts the editor.
     *
     * @throws StartException
     * @throws StartRejectedException
     */
    @Override
    public void start() throws StartException, StartRejectedException {
        // BIG FAT WARNING!!! DO NOT ADD ANY VIEW MODIFICATION HERE
        // ONLY TABLES SELECTION, ROWS AND VALUE MANIPULATION

        MIBNode currentMibNode = obtainCurrentMibNode();
        // The version is compared as well as node identity, so switching to another MIB version of
        // the same table also counts as a change. That discards the saved row and column
        // selection.
        int currentMibVersion = obtainCurrentMibVersion();
        boolean mibNodeChanged = ((currentMIBVersion != currentMibVersion)
                || (mibTable != currentMibNode));

        if (mibNodeChanged) {
            // setCurrentMIBNode throws StartException for a node that is not a MIBTable, so start
            // stops here before any other state is touched.
            setCurrentMIBNode(currentMibNode, currentMibVersion);

            previouslySelectedColumns = null;

            // An empty list rather than null, because restoreSelectedRows iterates it. With an
            // empty list the first row is selected instead.
            previouslySelectedRows = Collections.emptyList();
        }

        PolicyData currentPolicyData = fsa.getPolicyManager().getCurrentPolicyData();
        // Identity comparison, so a different PolicyData object counts as a change even if its
        // contents are the same.
        boolean policyDataChanged = (previousPolicyData != currentPolicyData);

        if (policyDataChanged) {
            previousPolicyData = currentPolicyData;
        }

        // Get editable value from policy
        currentTable = getValueFromPolicy();

        // getValueFromPolicy above returns null when no domain is selected. The uses of
        // currentTable below therefore sit inside the currentDomain check.
        Domain currentDomain = getCurrentDomain();
        boolean domainChanged = (previousDomain != currentDomain);

        if (domainChanged) {
            previousDomain = currentDomain;
        }

        if (currentDomain != null) {
            if (domainChanged || mibNodeChanged || policyDataChanged) {
                // A new undo mark is taken only when the domain, MIB node or policy data changed.
                // A restart in the same context keeps the old mark, so undo still returns to the
                // state from the first start. stop() forgets previousDomain and
                // previousPolicyData, so the start after it always takes a fresh mark.
                markPolicy();
            }

            // Recomputes currentFinalState and currentHiddenState from the cells of currentTable
            // before they are saved for undo and pushed to the restriction editor.
            checkAccessState();

            // Save undo state
            if (currentFinalState == UNKNOWN_STATE) {
                // The undo state never holds UNKNOWN_STATE. A table with no visible cells counts
                // as not final and not hidden, so undo later resets both check states to
                // unselected. These values are saved on every start, not only when a new mark is
                // taken.
                undoFinal = UNSELECTED_STATE;
            } else {
                undoFinal = currentFinalState;
            }

            if (currentHiddenState == UNKNOWN_STATE) {
                undoHidden = UNSELECTED_STATE;
            } else {
                undoHidden = currentHiddenState;
            }

            // When the fixed size is inherited, the restriction editor shows the inherited value;
            // otherwise it shows the table's own value. The same two-way choice recurs in
            // undoActionPerformed, clearTable and setRestrictionValue.
            restrictionEditor.setFixedSizeInheritedState(currentTable.getInheritedFixedSize());

            if (currentTable.isFixedSizeInherited()) {
                restrictionEditor.setInheritedFixedSize(currentTable.getFixedSize());
            } else {
                restrictionEditor.setFixedSize(currentTable.getFixedSize());
            }

            // Passes the states just computed. This also enables the access controls only for a
            // non-empty table in a writable session.
            updateAccessControl(currentFinalState, currentHiddenState);
        }

        // The restriction editor exists only for tables that ask for it. The View menu item then
        // decides whether it sits in the component or in the separate dialog. The
        // isRestrictionEditorInited checks skip the move when the editor is already in the right
        // container.
        if (mibTable.getShowRestrictionEditor()) {
            viewRestrictionEditorMenuItemListener.start();
            inPlaceRestrictionEditor = viewRestrictionEditorMenuItemListener.getCurrentState();

            if (inPlaceRestrictionEditor) {
                // Set restrictionEditor to component if previous state was not
                // in-place
                if (!component.isRestrictionEditorInited()) {
                    restrictionEditorDialog.removeRestrictionEditor();
                    component.setRestrictionEditor(restrictionEditor);
                }
            } else {
                // Set restriction editor to dialog
                if (!restrictionEditorDialog.isRestrictionEditorInited()) {
                    component.removeRestrictionEditor();
                    restrictionEditorDialog.setRestrictionEditor(restrictionEditor);
                }

                // restriction editor button
                component.setComponentVisible(2,
                        true);
            }
        } else {
            // Tables without a restriction editor get it removed and its button hidden. The menu
            // listener is not registered either, which matches stop, where it is unregistered only
            // under the same condition.
            component.removeRestrictionEditor();
            component.setComponentVisible(2,
                    false);
        }

        // Set table model to update starting tableModel values
        tableModel.setup();

        // columnModelUpdateNeeded also stores the current MIBTable as the previous one, so it must
        // run exactly once per start; a second call would always report false.
        if (columnModelUpdateNeeded()) {
            setupColumnModel();
        }

        // Fired after setup so the view reloads its rows from the refreshed model. JTable clears
        // its selection on this event, which is why the selection is restored afterwards.
        tableModel.fireTableDataChanged();

        // Added listener to update help text when column selection changed.
        tableComponent.getColumnModel().getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    @Override
                    public void valueChanged(final ListSelectionEvent e) {
                        // Only the final event of an adjusting column-selection change refreshes
                        // the help text. This listener is added on each call of start.
                        if (!e.getValueIsAdjusting()) {
                            changeHelp();
                        }
                    }
                });

        // Runs after the data-changed event that cleared the selection. isEditorStarted is still
        // false at this point, so the selection changes made here are not written back by
        // saveSelection.
        restoreRowAndColumnSelection();

        if (currentDomain != null) {
            setEnabled(true);
            // Read-only sessions leave the controls enabled for viewing but not editable.
            setEditable(!fsa.getSessionManager().isReadOnlyMode());
            updateEditRemoveState();
            // Force and force all act only on a SuperDomain. Force also needs at least one row
            // present and selected.
            boolean domainSelected = currentDomain instanceof SuperDomain;
            // force and force all buttons
            component.setComponentEnabled(11,
                    (domainSelected && (tableComponent.getRowCount() > 0) &&
                            (tableComponent.getSelectedRowCount() > 0)));
            component.setComponentEnabled(12,
                    domainSelected);
            component.validate();
            // Set last so that changeHelp, saveSelection and selectRow, which the setup above can
            // trigger, do nothing until the editor is fully started.
            isEditorStarted = true;
        } else {
            // Without a domain everything is disabled and isEditorStarted stays false, so a later
            // stop skips its whole body.
            setEnabled(false);
        }

        if (domainChanged || mibNodeChanged || policyDataChanged) {
            // The policy was just marked, so there is nothing to undo yet.
            setUndoButtonEnabled(false);
        }
    }

    /**
     * Rows are restored first, then columns. Saved column indexes at or past the current column
     * count are skipped. With no saved columns, the first column is selected. Nothing is selected
     * when the table has no rows.
     */
    private void restoreRowAndColumnSelection() {
        int rowCount = getModel().getRowCount();
        int columnCount = getModel().getColumnCount();

        if (rowCount > 0) {
            restoreSelectedRows(previouslySelectedRows);

            if (previouslySelectedColumns != null) {
                tableComponent.getColumnModel().getSelectionModel().clearSelection();

                for (int selectedColumn : previouslySelectedColumns) {
                    if (selectedColumn < columnCount) {
                        tableComponent.addColumnSelectionInterval(selectedColumn, selectedColumn);
                    }
                }
            } else {
                tableComponent.setColumnSelectionInterval(0, 0);
            }
        }
    }

    /**
     * Overridable hook that start uses to find the MIB node being edited. It reads the GUI
     * manager's current node.
     */
    protected MIBNode obtainCurrentMibNode() {
        return fsa.getGUIManager().getCurrentMIBNode();
    }

    /**
     * The version is looked up for the MIB that owns the current node, so this calls
     * obtainCurrentMibNode a second time.
     */
    protected int obtainCurrentMibVersion() {
        return fsa.getGUIManager().getCurrentMIBVersion(obtainCurrentMibNode().getMIB());
    }

    /**
     * Returns true if the edited MIBTable changed since the column model was
     * last set up.
     */
    protected boolean columnModelUpdateNeeded() {
        // Identity comparison. Returns true on the first call, when previousMibTable is null, and
        // after any switch to another MIBTable.
        boolean mibTableNodeChanged = (mibTable != previousMibTable);

        previousMibTable = mibTable;

        return mibTableNodeChanged;
    }

    /**
     * Sets up column model for the table model used by TableEditor.
     */
    protected void setupColumnModel() {
        // The font metrics of the table size the default column widths below.
        FontMetrics metrics = tableComponent.getFontMetrics(tableComponent.getFont());
        final int columnCount = tableModel.getColumnCount();
        TableColumnModel model = tableComponent.getColumnModel();

        int i = model.getColumnCount();
        // Removes from the last column down so the indexes still to be visited stay valid while
        // columns are removed.
        while (--i >= 0) {
            model.removeColumn(model.getColumn(i));
        }

        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            String colName = tableModel.getColumnName(columnIndex);
            // The default width is the header text plus "www", measured in the table font, which
            // leaves some padding. For example, if the header measures 40 pixels and "www" 27, the
            // column starts at 67 pixels.
            TableColumn col = new TableColumn(columnIndex, metrics.stringWidth(colName + "www"));

            col.setHeaderValue(colName);
            final MIBNode colLeaf = getColumnMibNode(columnIndex);

            // A width saved by an earlier stop on the column's leaf node overrides the default.
            // Columns without a leaf node keep the default.
            if ((colLeaf != null) && colLeaf.getProperty(COLUMN_WIDTH_PROPERTY_NAME) != null) {
                try {
                    col.setWidth(IntegerUtils.parseInt(colLeaf
                            .getProperty(COLUMN_WIDTH_PROPERTY_NAME).toString()));
                } catch (FNumberFormatException ignored) {

                }
            }

            // Editors are handed out per model column index, but renderers per leaf index.
            // getCellRenderer maps the leaf back to a column to test whether it is a toggle
            // column.
            col.setCellEditor(getCellEditor(columnIndex));
            col.setCellRenderer(getCellRenderer(tableModel.getLeafIndexForColumn(columnIndex)));

            // Keeps an active FTableCellEditor aligned while columns are resized during editing. A
            // width change on the editing column resizes the editor. A width change on another
            // column can shift the editing column, so only the editor's x position is moved to the
            // editing column's header.
            col.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public final void propertyChange(final PropertyChangeEvent event) {
                    if (tableComponent.isEditing()) {
                        if (event.getPropertyName() == "columWidth") {
                            int editingColumnIndex = tableComponent.getEditingColumn();
                            TableCellEditor cellEditor = getCellEditor(editingColumnIndex);

                            if (cellEditor instanceof FTableCellEditor) {
                                FTableCellEditor fTableCellEditor = (FTableCellEditor) cellEditor;

                                // The width change came from the column being edited, so the
                                // editor takes its new width.
                                if (tableComponent.getColumnModel().getColumn(editingColumnIndex) == event
                                        .getSource()) {
                                    fTableCellEditor.setWidth(
                                            tableComponent.getColumnModel().getColumn(
                                                    editingColumnIndex).getWidth());
                                } else {
                                    // Another column changed width, so the editor keeps its y
                                    // position and moves to the editing column's new header x.
                                    int columnLocationX = tableComponent.getTableHeader()
                                            .getHeaderRect(editingColumnIndex).x;

                                    Point editorLocation = fTableCellEditor.getLocation();
                                    fTableCellEditor.setLocation(new Point(
                                            columnLocationX, editorLocation.y));
                                }
                            }
                        }
                    }
                }
            });

            // The column is added only after its editor, renderer and resize listener are set up.
            model.addColumn(col);
        }
    }

    /**
     * Maps the model column to a leaf index, then fetches that child of the table entry for the
     * current MIB version. The result can be null, and callers check for it.
     */
    protected MIBNode getColumnMibNode(final int columnIndex) {
        return mibTable.getEntry(currentMIBVersion).getChildAt(
                tableModel.getLeafIndexForColumn(columnIndex), currentMIBVersion);
    }

    /**
     * Restarts the editor.
     *
     * @throws StartException
     * @throws StartRejectedException
     */
    @Override
    public void restart() throws StartException, StartRejectedException {
        // stop(true) keeps the undo mark, previousDomain and previousPolicyData. start then sees
        // no context change, keeps the mark, and leaves the undo button as it was.
        stop(true);
        start();
    }

    /**
     * Returns domain which was updated by the latest call to start or restart.
     *
     * @return Domain that was updated by the latest call to start or restart
     *         methods, or null if TableEditor is not tracking domain changes.
     */
    protected final Domain getPreviousDomain() {
        return previousDomain;
    }

    /**
     * Stops TableEditor, removes the policy mark and forgets the previous
     * domain and policy data.
     */
    @Override
    public void stop() {
        // stop(false) releases the undo mark. Clearing previousDomain and previousPolicyData makes
        // the next start treat the context as changed and take a fresh mark.
        stop(false);
        previousDomain = null;
        previousPolicyData = null;
    }

    /**
     * The isEditorStarted flag makes the body run at most once per successful start. Column widths
     * are saved only when the MIB table has children; otherwise any active edit is just cancelled.
     */
    protected void stop(final boolean isRestart) {
        if (isEditorStarted) {
            isEditorStarted = false;

            if (mibTable.getChildrenNumber(currentMIBVersion) > 0) {
                // if editor is in editing mode - stop cell editing
                if (tableComponent.isEditing()) {
                    // Commits the pending edit before widths are saved and the editor goes away.
                    // The branch for tables without children cancels the edit instead.
                    getCellEditor().stopCellEditing();
                }

                MIBTableEntry tableEntry = mibTable.getEntry(currentMIBVersion);

                if (tableEntry != null) {
                    int currentLeafCount = tableEntry.getChildrenNumber(currentMIBVersion);

                    // Walks the column model from the last view position to the first, storing the
                    // width at position i on the leaf that the table model maps index i to.
                    int i = tableComponent.getColumnModel().getColumnCount();

                    while (--i >= 0) {
                        // The loop ends here instead of skipping, so once a leaf index at or past
                        // the entry's child count is met, no lower-indexed column is saved.
                        if (tableModel.getLeafIndexForColumn(i) >= currentLeafCount) {
                            break;
                        }

                        MIBNode colLeaf = tableEntry.getChildAt(
                                tableModel.getLeafIndexForColumn(i), currentMIBVersion);

                        if (colLeaf != null) {
                            colLeaf.setProperty(COLUMN_WIDTH_PROPERTY_NAME, Integer
                                    .toString(tableComponent.getColumnModel().getColumn(i)
                                            .getWidth()));
                        }
                    }
                }
            } else {

                if (tableComponent.isEditing()) {
                    getCellEditor().cancelCellEditing();
                }
            }

            // Unregisters the menu listener under the same condition start used to register it.
            if (mibTable.getShowRestrictionEditor()) {
                viewRestrictionEditorMenuItemListener.stop();
            }

            // Read-only sessions have no mark, since markPolicy stores null there. A restart keeps
            // the mark so undo still reaches the state from the original start.
            if (!fsa.getSessionManager().isReadOnlyMode() && !isRestart) {
                unmarkPolicy();
            }
        }
    }

    /**
     * The guard keeps selection events fired during start's restore, or after stop, from
     * overwriting the saved selection.
     */
    protected void saveSelection() {
        if (isEditorStarted) { // not required, just in case :)
            previouslySelectedRows = getSelectedRows();
            previouslySelectedColumns = tableComponent.getSelectedColumns();
        }
    }

    /**
     * Help mechanism changes the help text in the help pane.
     */
    final void changeHelp() {
        // Help text is pushed only while started, so focus and selection events during setup or
        // after stop leave the help pane alone.
        if (isEditorStarted) {
            fsa.getGUIManager().setEditorHelpText(getHelpText(), false);
        }
    }

    /**
     * Gets help text for TableEditor. If tableComponent is in focus (editing
     * mode), returns the help text for the selected column. Otherwise returns
     * help text for the table.
     */
    @Override
    public String getHelpText() {
        // Starts from the table's help. It switches to the selected column's leaf help only when
        // the table has focus or is editing and a column is selected. convertColumnIndexToModel
        // passes -1 through when no column is selected.
        String helpText = mibTable.getHelpText();

        if (tableComponent.hasFocus() || tableComponent.isEditing()) {
            int columnIndex = tableComponent.convertColumnIndexToModel(tableComponent
                    .getSelectedColumn());

            if (columnIndex >= 0) {
                MIBNode colLeaf = getColumnMibNode(columnIndex);

                if (colLeaf != null) {
                    helpText = colLeaf.getHelpText();
                }
            }
        }

        return helpText;
    }

    /**
     * Export controller whose delimiter comes from the session setting named in the constructor.
     * The exporter is created with the current table, MIB table and version at the moment the
     * controller asks for it.
     */
    private class CsvImportExportController extends AbstractCsvExportController {
        protected CsvImportExportController() {
            super(fsa.getGUIManager().getMainWindow(), fsa.getSessionManager(),
                    "fsa.reporting.renderer.csv.delimiter");
        }

        /**
         * Builds a CSV writer on the given writer with the chosen delimiter and wraps it in an
         * RiTableExporter bound to the table being edited.
         */
        protected TableExporter createTableExporter(final Writer writer, final char delimiter) {
            return new RiTableExporter(new CsvWriter(writer, delimiter), currentTable, mibTable,
                    currentMIBVersion);
        }
    }

    /**
     * Overridable hook for the editor's component. init calls it once, before initComponent.
     */
    protected PolicyEditorComponent createComponent() {
        return new TableEditorComponent();
    }
    /**
     * Gets panel where editor is displayed. This may return the same JComponent
     * as returned earlier. It is still implementation dependent if it is ok or
     * not to just update the old JComponent.
     */
    @Override
    public JComponent getComponent() {
        // The cast requires every PolicyEditorComponent returned by createComponent to also be a
        // JComponent.
        return (JComponent) component;
    }

    /**
     * Initiates component. Creates action and focus listeners for the table.
     */
    protected void initComponent() {
        // The component is told about read-only mode before any of its parts are looked up by id.
        component.init(fsa.getSessionManager().isReadOnlyMode());

        // table component
        if (component.getComponentById(7) instanceof JTable) {
            // Uses the table the component provides when there is one; otherwise a new FTable, so
            // tableComponent is never null afterwards.
            tableComponent = (FTable) component.getComponentById(7);
        } else {
            tableComponent = new FTable();
        }

        // In read-only mode none of the editing buttons, the Insert key or the selection listeners
        // are wired. As a result, selection is not saved and button states are not refreshed on
        // selection there; only the restriction and export buttons work.
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            // Add button - add new row to the table
            component.addActionListener(3, new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    addRowActionPerformed();
                }
            });

            // Edit button - edit selected row
            component.addActionListener(4,
                    new ActionListener() {
                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            editCellActionPerformed();
                        }
                    });

            // Remove button - removes selected row
            component.addActionListener(5, new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    clearRowsActionPerformed();
                }
            });

            // ClearAll button - removes all rows from the table
            component.addActionListener(6,
                    new ActionListener() {
                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            clearAllRowsActionPerformed();
                        }
                    });

            // Force button - forces the selected rows to subdomains
            component.addActionListener(11,
                    new ActionListener() {
                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            forceRowsActionPerformed();
                        }
                    });

            // ForceAll button - forces the whole table to subdomains
            component.addActionListener(12,
                    new ActionListener() {
                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            forceAllRowsActionPerformed();
                        }
                    });

            // UNDO button
            component.addActionListener(1, new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    undoActionPerformed();
                }
            });
            // import/export CSV
            component.addActionListener(16, new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    importActionPerformed();
                }
            });

            // The Insert key adds a row just like the Add button. Consuming the event keeps the
            // table from handling the key as well.
            tableComponent.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(final KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.VK_INSERT) {
                        addRowActionPerformed();
                        event.consume();
                    }
                }
            });

            // rows listener that handles enabling / disabling edit/remove
            // buttons
            tableComponent.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(final ListSelectionEvent event) {
                    // Button states are refreshed first, then the help text, then the selection is
                    // recorded for the next start.
                    updateEditRemoveState();
                    changeHelp();
                    saveSelection();
                }
            });

            // Column listener that saves the selection when the column is changed.
            tableComponent.getColumnModel().getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {
                        @Override
                        public void valueChanged(final ListSelectionEvent event) {
                            // Column selection is recorded too, so restoreRowAndColumnSelection
                            // can reselect the same columns.
                            saveSelection();
                        }
                    });
        }

        // Edit restrictions button
        component.addActionListener(2,
                new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        // Wired in read-only mode as well, so the restriction dialog can still be
                        // opened.
                        showRestrictionEditorDialog();
                    }
                });

        // export/import CSV
        component.addActionListener(17, new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Export is wired in every mode; updateEditRemoveState enables it only while the
                // table has rows.
                exportActionPerformed();
            }
        });
    }

    /**
     * Sets the MIBNode node and MIB version currentMIBVersion for this
     * TableEditor instance.
     *
     * @param node
     *            A MIBNode which must be an instance of MIBTable.
     * @param currentMIBVersion
     *            MIB version used
     * @throws StartException
     *             When node is not an instance of MIBTable.
     */
    protected void setCurrentMIBNode(final MIBNode node, final int currentMIBVersion)
            throws StartException {
        // The instanceof test also rejects null, so a null node throws here too.
        if (!(node instanceof MIBTable)) {
            throw new StartException("TableEditor can be used for MIBTable nodes only");
        }

        mibTable = (MIBTable) node;

        if (node != null) {
            // The version is stored only after the type check, so a rejected node leaves the
            // previous table and version in place.
            this.currentMIBVersion = currentMIBVersion;
            fsa.getGUIManager().setEditorHelpText(node.getHelpText(), false);
            // Button visibility depends on properties of the new table, so it is recomputed on
            // every table or version change.
            updateImportExportVisibility();
        }
    }

    /**
     * The import and export buttons are shown only when the matching property of the MIB table
     * lists csv.
     */
    private void updateImportExportVisibility() {
        Set<String> importFileTypes = parseFileTypes("User.import.file.types");
        // import button
        component.setComponentVisible(16,
                importFileTypes.contains("csv"));

        Set<String> exportFileTypes = parseFileTypes("User.export.file.types");
        // export button
        component.setComponentVisible(17,
                exportFileTypes.contains("csv"));
    }

    /**
     * Splits the property on commas, semicolons and spaces and lowercases each token with the
     * English locale. For example, "CSV; xml" becomes {csv, xml}. A missing or non-String property
     * gives an empty set, which hides the button.
     */
    private Set<String> parseFileTypes(final String propName) {
        if (mibTable != null) {
            Object fileTypeProp = mibTable.getProperty(propName);

            if (fileTypeProp instanceof String) {
                String fileTypesPropStr = (String) fileTypeProp;

                Set<String> fileTypes = new HashSet<String>();

                StringTokenizer tokenizer = new StringTokenizer(fileTypesPropStr, ",; ");

                while (tokenizer.hasMoreTokens()) {
                    fileTypes.add(tokenizer.nextToken().toLowerCase(Locale.ENGLISH));
                }

                return fileTypes;
            }
        }

        // Returns the shared immutable empty set, so callers only read the result.
        return Collections.emptySet();
    }

    /**
     * Returns the MIBTable currently edited.
     */
    public MIBTable getCurrentMIBNode() {
        return mibTable;
    }

    /**
     * Return MIBTable's current version
     *
     */
    public int getCurrentMIBVersion() {
        return currentMIBVersion;
    }

    /**
     * Performs an editor operation. EditorOperation.CLEAR_ALL clears the
     * table's data.
     *
     * @param editorOperation
     * @param arg
     * @return null
     */
    @Override
    public Object performOperation(final EditorOperation editorOperation, final Object arg) {
        // Skips clearTable when there is nothing to clear: an empty table whose fixed size is
        // inherited. The same condition decides whether the clear all button is enabled. The
        // method returns null for every operation.
        if (editorOperation == EditorOperation.CLEAR_ALL) {
            // No need to call clearTable() if currentTable is empty and
            // the fixed size is inherited.
            if (!currentTable.isEmpty() || !currentTable.isFixedSizeInherited()) {
                clearTable();
            }
        }

        return null;
    }

    /**
     * Invoked when user presses UNDO -button.
     */
    protected void undoActionPerformed() {
        // Cancels rather than commits the edit, so a half-typed value is not written before the
        // policy is reset.
        if (tableComponent.isEditing()) {
            getCellEditor().cancelCellEditing();
        }

        // resetPolicy returns the table as it was at the mark, and that table replaces
        // currentTable. A fresh mark is then taken, so a later undo returns to this restored
        // state.
        currentTable = (RITable) fsa.getPolicyManager().resetPolicy(undoMark);
        tableModel.setup();
        tableModel.fireTableDataChanged();
        markPolicy();
        setUndoButtonEnabled(false);

        restrictionEditor.setFixedSizeInheritedState(currentTable.getInheritedFixedSize());

        if (currentTable.isFixedSizeInherited()) {
            restrictionEditor.setInheritedFixedSize(currentTable.getFixedSize());
        } else {
            restrictionEditor.setFixedSize(currentTable.getFixedSize());
        }

        // The check states come from the values saved at start. currentFinalState and
        // currentHiddenState are not recomputed here.
        restrictionEditor.setFinal(undoFinal);
        restrictionEditor.setHidden(undoHidden);

        updateEditRemoveState();
    }

    /**
     * Invoked when user presses Add-button
     */
    protected void addRowActionPerformed() {
        // if editor is in edit mode - stop cell editing
        if (tableComponent.isEditing()) {
            // Commits the pending edit first so the value being typed is kept before the new row
            // changes the table.
            getCellEditor().stopCellEditing();
        }

        // The argument is the row count plus one; for a table with 2 rows, createRowWithDefaults
        // receives 3.
        addRow(currentTable.createRowWithDefaults(getModel().getRowCount() + 1));
    }

    /**
     * Add new row to the data table
     */
    protected void addRow(final Row row) {
        // An IllegalArgumentException from the model shows a message unless setValueFailed is set;
        // in that case the flag is cleared and no second message appears. The row is selected in
        // both the success and the failure path.
        try {
            tableModel.addRow(row);
            selectRow(row);
            // clear all button
            component.setComponentEnabled(6, true);
            setUndoButtonEnabled(true);
            updateEditRemoveState();

            // Only a successful add writes currentTable back to the policy, after which the access
            // state is recomputed for the new row.
            setPolicy(currentTable);
            updateAccessControl();
        } catch (IllegalArgumentException e) {
            if (!setValueFailed) {
                fsa.getGUIManager().showErrorMessage(
                        ResourceUtils.getResourceString("cannotAddRowMessage"));
            } else {
                setValueFailed = false;
            }

            selectRow(row);
        }
    }

    /**
     * The index searchRow returns from currentTable is used directly as the view row. Nothing
     * happens while the editor is stopped.
     */
    private void selectRow(final Row row) {
        if (isEditorStarted) {
            tableComponent.clearSelection();

            int i = currentTable.searchRow(row);
            tableComponent.setRowSelectionInterval(i, i);
            tableComponent.setColumnSelectionInterval(0, 0);
        }
    }

    /**
     * Invoked when user press Edit-button
     */
    protected void editCellActionPerformed() {
        // Needs both a selected row and a selected column; otherwise the button does nothing.
        final int selectedRow = tableComponent.getSelectedRow();
        final int selectedColumn = tableComponent.getSelectedColumn();

        if ((selectedRow < 0) || (selectedColumn < 0)) {
            return;
        }
        // Editing starts when you click (or double-click, according to the
        // table's cell editor's preference) in a cell that is editable. This
        // can be thought of as a "latch" mechanism: once we click the cell, we
        // unlatch it, making changes possible.

        // To activate cell editor using Edit button,
        // table should have focus
        tableComponent.requestFocus();
        // Focus is requested first because the editor only activates when the table has focus.
        tableComponent.editCellAt(selectedRow, selectedColumn);
    }

    /**
     * Invoked when user presses Clear-button.
     */
    protected void clearRowsActionPerformed() {
        // The first question is used for one selected row and the second for several. Nothing
        // happens without a selection or without a YES answer.
        int selectedRowCount = tableComponent.getSelectedRowCount();

        if ((selectedRowCount > 0)
                && (fsa.getGUIManager().askConfirmation(
                        (selectedRowCount == 1)
                                ? ResourceUtils.getResourceString("question1")
                                : ResourceUtils.getResourceString("question2")) == JOptionPane.YES_OPTION)) {
            // User pressed YES in the confirmation dialog.

            // Check again if current editor is started.
            if (isEditorStarted) {
                // Captured before editing is cancelled, since getEditingColumn returns -1 once no
                // cell is being edited.
                final int[] clearedRowsIndexArray = tableComponent.getSelectedRows();
                final int columnIndex = tableComponent.getEditingColumn();

                // if editor is in edit mode - cancel cell editing
                if (tableComponent.isEditing()) {
                    getCellEditor().cancelCellEditing();
                }

                Row oldRow = null;

                if ((clearedRowsIndexArray.length > 0) && (clearedRowsIndexArray.length > 0)) {
                    // The first selected row is remembered so it can be reselected if searchRow
                    // still finds it after the removal.
                    oldRow = currentTable.rowAt(clearedRowsIndexArray[0]);
                }

                // The table model removes the rows by their view indexes.
                tableModel.removeRows(clearedRowsIndexArray);

                if (oldRow != null) {
                    int newIndex = currentTable.searchRow(oldRow);

                    // If the first row is still present, it and the former editing column are
                    // reselected. If it is gone, the first row of a non-empty table is selected.
                    if (newIndex != -1) {
                        tableComponent.setRowSelectionInterval(newIndex, newIndex);

                        if (columnIndex >= 0) {
                            tableComponent.setColumnSelectionInterval(columnIndex, columnIndex);
                        }
                    } else {
                        // if removed last, select the first one
                        if (currentTable.size() > 0) {
                            tableComponent.setRowSelectionInterval(0, 0);
                        }
                    }
                }

                updateEditRemoveState();
                setUndoButtonEnabled(true);
                // Recomputes the final/hidden state, since the removed rows may have carried the
                // only flagged cells.
                updateAccessControl();
            }
        }
    }

    /**
     * Invoked when user presses ClearAll-button.
     */
    protected void clearAllRowsActionPerformed() {
        // The confirmation is asked first; isEditorStarted is checked only after the answer.
        if ((fsa.getGUIManager()
                .askConfirmation(ResourceUtils.getResourceString("clearAllConfirmaion")) == JOptionPane.YES_OPTION)
                && isEditorStarted) {
            // User pressed YES in the confirmation dialog and editor is still
            // started
            clearTable();
        }
    }

    /**
     * Removes all rows from the data table.
     *
     */
    protected void clearTable() {
        // Captured before clearing because rows can still be present afterwards. Old indexes below
        // the new row count are reselected. For example, with rows {1, 4} selected and 3 rows
        // left, only row 1 is reselected; if none fit, row 0 is selected.
        int[] rowSelected = tableComponent.getSelectedRows();

        // cancel cell editing
        if (tableComponent.isEditing()) {
            getCellEditor().cancelCellEditing();
        }

        tableModel.clearAllRows();
        // The fixed size goes back to whatever clearFixedSize leaves, and the restriction editor
        // shows the inherited or own value to match.
        currentTable.clearFixedSize();

        if (currentTable.isFixedSizeInherited()) {
            restrictionEditor.setInheritedFixedSize(currentTable.getFixedSize());
        } else {
            restrictionEditor.setFixedSize(currentTable.getFixedSize());
        }
        // -- select rows
        int tableSize = tableModel.getRowCount();

        if (tableSize > 0) {
            // trying to restore rows
            if (rowSelected.length > 0) {
                int i = rowSelected.length;

                while (--i >= 0) {
                    if (rowSelected[i] < tableSize) {
                        tableComponent.addRowSelectionInterval(rowSelected[i], rowSelected[i]);
                    }
                }
            }

            if (tableComponent.getSelectedRowCount() == 0) {
                // if none rows were selected
                tableComponent.setRowSelectionInterval(0, 0);
            }
        }

        updateEditRemoveState();
        setUndoButtonEnabled(true);
        updateAccessControl();
    }

    /**
     * Invoked when user press Force-button
     */
    protected void forceRowsActionPerformed() {
        // Each selected view row index is forced from the last to the first. This only happens
        // while started, with at least one row selected and a confirmed prompt, whose text is
        // singular or plural.
        final int selectedRowCount = tableComponent.getSelectedRowCount();

        if (isEditorStarted && (selectedRowCount > 0)) {
            String confirmation = ResourceUtils
                    .getResourceString((selectedRowCount == 1) ? "forceOneRowConfirmaion"
                            : "forceRowsConfirmaion");

            if (fsa.getGUIManager().userConfirmed(confirmation, JOptionPane.NO_OPTION)) {
                int[] rows = tableComponent.getSelectedRows();

                int i = rows.length;
                while (--i >= 0) {
                    // The domain and entry are fetched again for each row. The view index is
                    // passed through unchanged.
                    fsa.getPolicyManager().forcePoliciesToSubdomains(getCurrentDomain(),
                            mibTable.getEntry(currentMIBVersion), rows[i]);
                }
            }
        }
    }

    /**
     * Invoked when user press ForceAll-button.
     */
    protected void forceAllRowsActionPerformed() {
        // Forces the whole table after a confirmation.
        if (fsa.getGUIManager().userConfirmed(
                ResourceUtils.getResourceString("forceAllConfirmaion"),
                1)) {
            forceTable();
        }
    }

    /**
     * Removes policies related to data table from subdomains.
     *
     */
    protected void forceTable() {
        // Passes the whole MIBTable rather than an entry and row index, unlike
        // forceRowsActionPerformed.
        fsa.getPolicyManager().forcePoliciesToSubdomains(getCurrentDomain(), mibTable);
    }

    /**
     * Triggered when the user pressed the export button.
     */
    protected void exportActionPerformed() {
        // A new controller is built on each click.
        new CsvImportExportController().showDialog();
    }

    /**
     * Triggered when the user pressed the import button.
     */
    protected void importActionPerformed() {
        // The anonymous subclass's instance initializer turns the base save dialog into an open
        // dialog with import texts.
        new CsvImportExportController() {
            {
                setDialogType(JFileChooser.OPEN_DIALOG);
                setApproveButtonText(ResourceUtils
                        .getResourceString("importExport.fileDialog.importButton"));
                setApproveButtonMnemonic(ResourceUtils
                        .getMnemonicFromResources("importExport.fileDialog.importButton.mnemonic"));
                setApproveButtonToolTipText(ResourceUtils
                        .getResourceString("importExport.fileDialog.importButton.tooltip"));
                getChooserDialog()
                        .setTitle(
                                ResourceUtils
                                        .getResourceString("importExport.fileDialog.importTitle"));
            }

            protected File accepted(final File selectedFile) {
                // Returns null for a file that does not exist, after showing an error, so no
                // import is attempted for it.
                if (!selectedFile.exists()) {
                    getMessengerWhileAccepting().showErrorMessage(
                            ResourceUtils.getResourceString(
                                    "importExport.fileDialog.fileDoesNotExist", new Object[] {selectedFile}));
                    return null;
                }

                return selectedFile;
            }

            protected void performAndShowMessage(final File selectedFile) {
                Reader reader = null;

                try {
                    // InputStreamReader without a charset decodes with the platform default
                    // charset.
                    reader = new InputStreamReader(new BufferedInputStream(new FileInputStream(
                            selectedFile)));

                    // The importer writes straight into currentTable, using the same delimiter
                    // setting as export.
                    CsvTableImporter importer = new CsvTableImporter(getCsvDelimiter(),
                            currentTable, mibTable, currentMIBVersion);

                    // Rows that clash with other rows of the same file are collected here and
                    // reported after the import has finished.
                    final List<String[]> nonUniqueRows = new ArrayList<String[]>();

                    importer.importData(reader, new ImportErrorHandler() {
                        // Once the apply-to-all box is ticked, the chosen action is stored here
                        // and returned for every later conflict without asking again.
                        private ConflictResolveAction applyToAll = null;

                        @Override
                        public void rowConflictsInImportSource(final String[] fields) {
                            nonUniqueRows.add(fields);
                        }

                        @Override
                        public ConflictResolveAction rowConflictsWithTable(
                                final Row rowBeingImported, final Row rowInTable) {
                            if (applyToAll != null) {
                                return applyToAll;
                            }

                            MultiLineLabel message = new MultiLineLabel(
                                    ResourceUtils.getResourceString(
                                            "importExport.conflict.replaceSkipCancel?",
                                            new Object[] {getRowVisualRepresentation(rowBeingImported),
                                            getRowVisualRepresentation(rowInTable)}));

                            FCheckBox applyToAllCheckBox = new FCheckBox(ResourceUtils
                                    .getResourceString("importExport.conflict.applyToAll"));
                            applyToAllCheckBox.setSelected(false);

                            FPanel messagePanel = new FPanel(new BorderLayout(10, 0));
                            messagePanel.add(message, BorderLayout.CENTER);
                            messagePanel.add(applyToAllCheckBox, BorderLayout.SOUTH);

                            int answer = getMessengerWhilePerforming()
                                    .showOptionDialog(
                                            messagePanel,
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE,
                                            null,
                                            new Object[] {
                                                    ResourceUtils
                                                            .getResourceString("importExport.conflict.replace"),
                                                    ResourceUtils
                                                            .getResourceString("importExport.conflict.skip"),
                                                    ResourceUtils
                                                            .getResourceString("importExport.conflict.cancel") },
                                            ResourceUtils
                                                    .getResourceString("importExport.conflict.replace"));

                            ConflictResolveAction action = null;

                            // answer is the index of the chosen option
                            switch (answer) {
                            case 0:
                                action = REPLACE;
                                break;
                            case 1:
                                action = SKIP;
                                break;
                            default:
                                action = CANCEL_IMPORT;
                                break;
                            }

                            if (applyToAllCheckBox.isSelected()) {
                                applyToAll = action;
                            }

                            return action;
                        }
                    });

                    // The model is refreshed before the first row and column are selected. The
                    // column is selected even when no rows were imported.
                    tableModel.fireTableDataChanged();

                    if (tableModel.getRowCount() > 0) {
                        tableComponent.setRowSelectionInterval(0, 0);
                    }
                    tableComponent.setColumnSelectionInterval(0, 0);
                    // clear all button
                    component.setComponentEnabled(6, true);
                    setUndoButtonEnabled(true);
                    updateEditRemoveState();

                    // The imported table is written to the policy and the access state recomputed,
                    // as in addRow.
                    setPolicy(currentTable);
                    updateAccessControl();

                    // A clean import gets a success message. Otherwise each duplicate row is
                    // logged as an error message under a table-import group and a warning is
                    // shown.
                    if (nonUniqueRows.isEmpty()) {
                        getMessengerWhilePerforming().showMessage(
                                ResourceUtils.getResourceString("importExport.importSuccess",
                                        new Object[] {selectedFile}));
                    } else {
                        for (String[] nonUniqueRow : nonUniqueRows) {
                            // Rebuilds the CSV text of the duplicate row with the same delimiter,
                            // so the message shows the row as it appeared in the file.
                            String nonUniqueRowInCsv = toCsv(getCsvDelimiter(), nonUniqueRow);

                            fsa.getMessageManager()
                                    .addMessage(
                                            new MessageGroup(ResourceUtils.getResourceString("importExport.messageGroup"), ResourceUtils.getDefaultResourceString("importExport.messageGroup"), "Table_import"), new Message(Message.ERROR, ResourceUtils.getResourceString(
                                                    "importExport.uniquenessConflict",
                                                    new Object[] {nonUniqueRowInCsv}), ResourceUtils.getDefaultResourceString("importExport.uniquenessConflict",
                                                            new Object[] {nonUniqueRowInCsv})));
                        }

                        getMessengerWhilePerforming().showWarningMessage(
                                ResourceUtils.getResourceString("importExport.importSuccess.notAll",
                                        new Object[] {selectedFile}));
                    }
                } catch (IOException ex) {
                    // A read failure shows the exception. Rows already imported stay in
                    // currentTable, but the policy write above is skipped.
                    getMessengerWhilePerforming().showErrorMessage(
                            ResourceUtils.getResourceString("importExport.cannotImport", new Object[] {ex}));
                } catch (InterruptedException e) {
                    // An InterruptedException from the importer is reported as a cancelled import.
                    getMessengerWhilePerforming().showWarningMessage(
                            ResourceUtils.getResourceString("importExport.importCanceled"));
                } finally {
                    // closeQuietly from commons-io accepts a null reader and suppresses close
                    // errors.
                    IOUtils.closeQuietly(reader);
                }
            }
        }.showDialog();
    }

    /**
     * Joins the fields with ", ". A null field leaves an empty slot; for example, fields a, null
     * and c give "a, , c".
     */
    private String getRowVisualRepresentation(final Row row) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < row.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }

            SnmpVar field = row.fieldAt(i);

            if (field != null) {
                builder.append(field);
            }
        }

        return builder.toString();
    }

    /**
     * Writes one CSV record into a StringWriter and returns its text.
     */
    private String toCsv(final char delimiter, final String[] fields) throws IOException {
        StringWriter writer = new StringWriter();
        CsvWriter csvWriter = new CsvWriter(writer, delimiter);
        csvWriter.writeFields(fields);

        return writer.toString();
    }

    /**
     * Sets restriction editor visibility according to state.
     */
    protected void viewRestrictionEditorMenuItemStateChanged(final boolean newState) {
        // Switching to in place moves the editor into the component, hides the dialog button and
        // reloads the fixed-size values. Switching away moves the editor into the dialog and shows
        // the button. Tables without a restriction editor ignore the menu.
        if (mibTable.getShowRestrictionEditor()) {
            inPlaceRestrictionEditor = newState;

            if (inPlaceRestrictionEditor) {
                restrictionEditorDialog.removeRestrictionEditor();
                component.setRestrictionEditor(restrictionEditor);
                // restriction editor button
                component.setComponentVisible(2,
                        false);
                setRestrictionValue();
            } else {
                component.removeRestrictionEditor();
                component
                        .setComponentVisible(2, true);
                restrictionEditorDialog.setRestrictionEditor(restrictionEditor);
            }
        }
    }

    /**
     * Invoked from restriction editor events.
     */
    private void restrictionEditorActionPerformed(final ActionEvent event) {
        // Events raised while setRestrictionValue updates the editor are ignored. In dialog mode,
        // changes are applied only when the dialog is confirmed, in showRestrictionEditorDialog.
        if (!internalEditRestriction) {
            if (inPlaceRestrictionEditor) {
                // event ids: 2/4 hidden changed/changed back, 3/5 final
                // changed/changed back, 8 fixed size changed
                switch (event.getID()) {
                case RestrictionEditor.setHiddenActionCommandID:
                    setHiddenSubtreeLeaf(true);
                    break;
                case RestrictionEditor.setFinalActionCommandID:
                    setFinalSubtreeLeaf(true);
                    break;
                case RestrictionEditor.setUnHiddenActionCommandID:
                    setHiddenSubtreeLeaf(false);
                    break;
                case RestrictionEditor.setUnFinalActionCommandID:
                    setFinalSubtreeLeaf(false);
                    break;
                case RestrictionEditor.fixedStateChangeActionCommangID:
                    // An inherited fixed size clears the table's own setting; otherwise the
                    // editor's fixed-size value is stored on the table.
                    if (restrictionEditor.isFixedSizeInherited()) {
                        // Call clearFixedSize by invoking it from currentTable
                        currentTable.clearFixedSize();
                    } else {
                        currentTable.setFixedSize(restrictionEditor.isFixedSize());
                    }
                    break;
                default:
                    break;
                }

                // Restriction changed - enable undo
                setUndoButtonEnabled(true);
                updateEditRemoveState();
            }
        }
    }

    /**
     * Subclass access to the shared table component.
     */
    protected FTable getTableComponent() {
        return tableComponent;
    }

    /**
     * Subclass access to the model created in init.
     */
    protected PolicyTableModel getModel() {
        return tableModel;
    }

    protected PolicyTableModel createTableModel() {
        return new PolicyTableModel(fsa, this);
    }

    protected void initTableModel() {
    }

    /**
     * Uses the column being edited, which is -1 when no cell is being edited. The one-argument
     * overload ignores the column anyway.
     */
    protected TableCellEditor getCellEditor() {
        return getCellEditor(tableComponent.getEditingColumn());
    }

    /**
     * Returns the single shared editor for every column.
     */
    protected TableCellEditor getCellEditor(final int column) {
        return this.tableCellEditor;
    }

    protected void setCellEditor(final RITableCellEditor cellValueEditor) {
        this.tableCellEditor = cellValueEditor;
    }

    protected void setupCellEditor() {
        setCellEditor(new RITableCellEditor(this));
    }

    /**
     * Maps the leaf back to a model column. A leaf with no column (-1) always gets the default
     * renderer.
     */
    protected TableCellRenderer getCellRenderer(final int leafIndex) {
        int columnIndex = getModel().getColumnIndexForLeaf(leafIndex);

        if (columnIndex != -1 && this.getModel().isToggleColumn(columnIndex)) {
            return this.toggleColumnCellRenderer;
        }

        return this.tableCellRenderer;
    }

    protected void setCellRenderer(final RITableCellRenderer ritCellRenderer) {
        this.tableCellRenderer = ritCellRenderer;
    }

    protected void setupCellRenderer() {
        setCellRenderer(new RITableCellRenderer(this));
    }

    /**
     * Creates restriction editor and specifies default values.
     */
    protected void setupRestrictionEditor() {
        // Built with the read-only flag from the current session, so the editor knows from the
        // start whether it may change anything.
        restrictionEditor = new TableRestrictionEditor(fsa.getGUIManager().getMainWindow(),
                fsa.getSessionManager().isReadOnlyMode(), fsa.getGUIManager().getMessageBoxTitle());
    }

    /**
     * Sets the fixed size state of the restriction editor from the current
     * table.
     */
    protected void setRestrictionValue() {
        // Set around the updates so any action events they trigger are ignored by
        // restrictionEditorActionPerformed, and then cleared at the end.
        internalEditRestriction = true;

        if (currentTable != null) {
            if (currentTable.isFixedSizeInherited()) {
                restrictionEditor.setInheritedFixedSize(currentTable.getFixedSize());
            } else {
                restrictionEditor.setFixedSize(currentTable.getFixedSize());
            }
        } else {
            // With no table loaded, the editor shows a fixed size that is inherited and off.
            restrictionEditor.setInheritedFixedSize(false);
        }

        // Update restriction editor contents if using in-place mode
        if (inPlaceRestrictionEditor) {
            // Only the in-place editor is part of the component layout that validate refreshes.
            component.validate();
        }

        internalEditRestriction = false;
    }

    /**
     * Loads the current values first. If start returns true, only the flags whose state differs
     * from the current one are rewritten, then the fixed size is stored and undo is enabled.
     */
    private void showRestrictionEditorDialog() {
        setRestrictionValue();

        if (restrictionEditorDialog.start()) {
            if (restrictionEditor.getFinalState() != currentFinalState) {
                setFinalSubtreeLeaf(restrictionEditor.getFinalState() == SELECTED_STATE);
            }

            if (restrictionEditor.getHiddenState() != currentHiddenState) {
                setHiddenSubtreeLeaf(restrictionEditor.getHiddenState() == SELECTED_STATE);
            }

            setUndoButtonEnabled(true);

            if (restrictionEditor.isFixedSizeInherited()) {
                // Call clearFixedSize by invoking it from currentTable
                currentTable.clearFixedSize();
            } else {
                currentTable.setFixedSize(restrictionEditor.isFixedSize());
            }
        }
    }

    /**
     * Gets the RITable currently edited by this editor.
     *
     * @return RITable.
     */
    public RITable getValue() {
        return currentTable;
    }

    /**
     * Returns the MIB object name from the MIB database for a given leaf
     * index.
     *
     * @param leafIndex
     * @return MIB object name.
     */
    protected String getMibColumnName(final int leafIndex) {
        // Returns an empty string when the entry has no child at that leaf index.
        MIBNode colLeaf = mibTable.getEntry(currentMIBVersion).getChildAt(leafIndex,
                currentMIBVersion);

        if (colLeaf != null) {
            return colLeaf.getName();
        }

        return "";
    }

    /**
     * Marks or unmarks the part of the tree being edited (except the root) as
     * Hidden. If <code>state</code> is true, the object and all its children is
     * marked as hidden, otherwise the hidden flag is removed from all nodes.
     *
     * @param state
     *            Whether the part of the tree should become Hidden or not.
     */
    private void setHiddenSubtreeLeaf(final boolean state) {
        // The state is recorded as fully selected or unselected, since the change applies to the
        // whole table.
        setAccessModifiers(currentTable, CHANGE_HIDDEN, state);

        tableComponent.repaint();
        setUndoButtonEnabled(true);
        currentHiddenState = state ? SELECTED_STATE : UNSELECTED_STATE;
    }

    /**
     * Marks or unmarks the part of the tree being edited (except the root) as
     * Final. If <code>state</code> is true, the object and all its children is
     * marked as final, otherwise the final flag is removed from all nodes.
     *
     * @param state
     *            Whether the part of the tree should become Final or not.
     */
    private void setFinalSubtreeLeaf(final boolean state) {
        setAccessModifiers(currentTable, CHANGE_FINAL, state);

        tableComponent.repaint();

        currentFinalState = state ? SELECTED_STATE : UNSELECTED_STATE;
        setUndoButtonEnabled(true);
    }

    /**
     * Sets restrictions to the table. The table must not be <code>null</code>
     * and the restrictions should not be one of the unknown states.
     *
     * @param mTable
     *            RITable whose restrictions are changed.
     * @param modifier
     *            <code>CHANGE_HIDDEN</code> to change the hidden flag,
     *            <code>CHANGE_FINAL</code> to change the final flag
     * @param modValue
     *            new value of the changed flag
     */
    private void setAccessModifiers(final RITable mTable, final boolean modifier,
            final boolean modValue) {
        // The first pair of arguments addresses final and the second hidden. CHANGE_HIDDEN (true)
        // with true gives (false, true, true, true); CHANGE_FINAL (false) with true gives (true,
        // true, false, true).
        mTable.changeAccessRestrictions(!modifier, modValue, modifier, modValue);
    }

    /**
     * Sets value to the field at ritableRowIndex and ritableFieldIndex.
     * Returns true on success, false on failure.
     *
     * @return true on success, false on failure.
     */
    protected boolean setValueAt(final SnmpVar value, final int ritableRowIndex,
            final int ritableFieldIndex) {
        // The change goes onto a copy of the row, which setRowAt then tries to store.
        Row newRow = modifyRow(value, ritableRowIndex, ritableFieldIndex);
        return setRowAt(newRow, ritableRowIndex);
    }

    protected Row modifyRow(final SnmpVar value, final int ritableRowIndex,
            final int ritableFieldIndex) {
        // A copy is changed, so if setRowAt throws, currentTable still holds the original row.
        Row row = currentTable.rowAt(ritableRowIndex);
        Row newRow = currentTable.createCopyOf(row);
        newRow.setFieldAt(value, ritableFieldIndex);

        return newRow;
    }

    protected boolean setRowAt(final Row newRow, final int ritableRowIndex) {
        try {
            // Fires a full data change because the stored row can end up at another view position.
            currentTable.setRowAt(newRow, ritableRowIndex);
            getModel().fireTableDataChanged();

            setUndoButtonEnabled(true);

            // The row is found again by identity, because the model may show it at a new position
            // after the update.
            final int newRowIndex = getVisibleRowIndex(newRow);

            if (newRowIndex >= 0) {
                tableComponent.setRowSelectionInterval(newRowIndex, newRowIndex);
            }

            updateEditRemoveState();

            return true;
        } catch (IllegalArgumentException ex) {
            fsa.getGUIManager().showErrorMessage(ex.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Walks the view rows from last to first comparing references, so an equal but distinct row
     * never matches.
     */
    private int getVisibleRowIndex(final Row row) {
        // custom indexOf to accept only the row with the same identity
        final PolicyTableModel model = getModel();
        int i = model.getRowCount();

        while (--i >= 0) {
            final Row r = model.getRow(i);

            if (r == row) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Sets Undo button enabled state.
     */
    protected void setUndoButtonEnabled(final boolean enabled) {
        // Read-only sessions never touch the undo button.
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            component.setComponentEnabled(1, enabled);
        }
    }

    /**
     * Called by selectedRows and currentTable changes. The change state of
     * clearAll button should also occur here.
     */
    protected void updateEditRemoveState() {
        // Does nothing without a domain. In read-only mode only the export button is updated.
        Domain currentDomain = getCurrentDomain();

        if (currentDomain != null) {
            if (!fsa.getSessionManager().isReadOnlyMode()) {
                updateClearButtonState();

                final int selectedRowCount = tableComponent.getSelectedRowCount();

                // force button
                component.setComponentEnabled(11, (
                        (currentDomain instanceof SuperDomain) && (tableComponent.getRowCount() > 0) && (selectedRowCount > 0)));

                // edit cell button
                component.setComponentEnabled(4,
                        ((tableComponent.getRowCount() > 0) && (selectedRowCount == 1)));

                // clear all button
                component.setComponentEnabled(6,
                        (!currentTable.isEmpty() || !currentTable.isFixedSizeInherited()));
            }

            // export button
            component.setComponentEnabled(17,
                    (currentTable.size() > 0));
        }
    }

    /**
     * Clear is enabled only when at least one selected row is not inherited. Each view index is
     * mapped to its real row index first. For example, selecting two inherited rows leaves it
     * disabled.
     */
    private void updateClearButtonState() {
        boolean canClear = false;

        if (!currentTable.isEmpty()) {
            final int[] selectedRowIndices = tableComponent.getSelectedRows();

            for (int selectedRowIndex : selectedRowIndices) {
                int realRowIndex = getModel().getRealRowIndex(selectedRowIndex);

                if (!currentTable.isRowInheritedAt(realRowIndex)) {
                    canClear = true;

                    break;
                }
            }
        }

        // clear button
        component.setComponentEnabled(5, canClear);
    }

    /**
     * Sets the editable state of TableEditor and the subcomponents.
     */
    protected void setEditable(final boolean editable) {
        // The restriction editor follows the editable state too, so it is locked in read-only
        // sessions.
        component.setEditable(editable);
        restrictionEditor.setEnabled(editable);
    }

    /**
     * Sets the enabled state of TableEditor and its subcomponents.
     */
    protected void setEnabled(final boolean enabled) {
        // Enables or disables every part of the component at once, together with the restriction
        // editor.
        component.setAllComponentsEnabled(enabled);
        restrictionEditor.setEnabled(enabled);
    }

    /**
     * Update access modifier state to the restriction editor.
     */
    private void updateAccessControl() {
        // Recomputes both states from the cells before pushing them to the restriction editor.
        checkAccessState();
        updateAccessControl(currentFinalState, currentHiddenState);
    }

    /**
     * The parameters shadow the fields of the same names. Access controls are enabled only in a
     * writable session with at least one row.
     */
    private void updateAccessControl(final int currentFinalState, final int currentHiddenState) {
        restrictionEditor.setEnabledAccessControl(!fsa.getSessionManager().isReadOnlyMode()
                && (currentTable.size() > 0));

        restrictionEditor.setFinal(currentFinalState);
        restrictionEditor.setHidden(currentHiddenState);
        restrictionEditor.setEnabled(!fsa.getSessionManager().isReadOnlyMode());
    }

    /**
     * Calculates access restrictions for the table
     */
    private void checkAccessState() {
        // Starts from UNKNOWN_STATE, so a table with no rows or no visible columns leaves both
        // states unknown. For example, visible cells that are final, not final and final move the
        // final state from UNKNOWN to SELECTED to INTERMEDIATE.
        currentFinalState = UNKNOWN_STATE;
        currentHiddenState = UNKNOWN_STATE;

        Enumeration rows = currentTable.rows();

        while (rows.hasMoreElements()) {
            Row row = (Row) rows.nextElement();

            // The entry is fetched again for each row, and its leaf index i doubles as the field
            // index in the row.
            MIBTableEntry tableEntry = mibTable.getEntry(currentMIBVersion);

            int i = tableEntry.getChildrenNumber(currentMIBVersion);

            while (--i >= 0) {
                if (!tableEntry.getChildAt(i, currentMIBVersion).isVisible()) {
                    continue;
                }

                // A null cell, or a cell without a restriction, counts as neither final nor
                // hidden.
                SnmpVar cellValue = row.fieldAt(i);

                boolean isFinal = false;
                boolean isHidden = false;

                if (cellValue != null) {
                    PolicyRestriction restriction = cellValue.getPolicyRestriction();

                    if (restriction != null) {
                        isFinal = restriction.isFinal();
                        isHidden = restriction.isHidden();
                    }
                }

                switch (currentFinalState) {
                case UNSELECTED_STATE:
                    if (isFinal) {
                        currentFinalState = INTERMEDIATE_STATE;
                    }

                    break;
                case SELECTED_STATE:

                    if (!isFinal) {
                        currentFinalState = INTERMEDIATE_STATE;
                    }

                    break;
                case UNKNOWN_STATE:

                    if (isFinal) {
                        currentFinalState = SELECTED_STATE;
                    } else {
                        currentFinalState = UNSELECTED_STATE;
                    }

                    break;
                default:
                    break;
                }

                // HIDDEN
                switch (currentHiddenState) {
                case UNSELECTED_STATE:

                    if (isHidden) {
                        currentHiddenState = INTERMEDIATE_STATE;
                    }

                    break;
                case SELECTED_STATE:

                    if (!isHidden) {
                        currentHiddenState = INTERMEDIATE_STATE;
                    }

                    break;
                case UNKNOWN_STATE:

                    if (isHidden) {
                        currentHiddenState = SELECTED_STATE;
                    } else {
                        currentHiddenState = UNSELECTED_STATE;
                    }

                    break;
                default:
                    break;
                }

                if ((currentHiddenState == INTERMEDIATE_STATE)
                        && (currentFinalState == INTERMEDIATE_STATE)) {
                    // Once both states are mixed, no further cell can change them, so the scan of
                    // this row stops.
                    break;
                }
            }

            if ((currentHiddenState == INTERMEDIATE_STATE)
                    && (currentFinalState == INTERMEDIATE_STATE)) {
                // The same test ends the scan over the rows.
                break;
            }
        }
    }

    /**
     * A null node stands for the edited MIBTable itself.
     */
    protected void setPolicy(final Object value) {
        setPolicy(null, value);
    }

    protected void setPolicy(final MIBNode mibNode, final Object value) {
        // The value must be an ExtendedVar, or the cast throws.
        fsa.getPolicyManager().setPolicy(getCurrentDomain(),
                (mibNode == null) ? mibTable : mibNode, (ExtendedVar) value);
    }

    /**
     * Marks policy using undoMark and selected domain
     */
    private void markPolicy() {
        // Read-only sessions store a null mark, so unmarkPolicy later skips the release.
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            undoMark = fsa.getPolicyManager().markPolicy(getCurrentDomain(), mibTable);
        } else {
            undoMark = null;
        }
    }

    /**
     * Removes policy mark.
     */
    protected void unmarkPolicy() {
        if (undoMark != null) {
            fsa.getPolicyManager().unmarkPolicy(undoMark);
        }
    }

    /**
     * Gets policy from domain tree using with selected mibtable.
     */
    protected RITable getValueFromPolicy() {
        // Returns null when no domain is selected, which start keeps in currentTable.
        Domain currentDomain = getCurrentDomain();

        if (currentDomain != null) {
            return (RITable) fsa.getPolicyManager().getPolicy(currentDomain, mibTable);
        } else {
            return null;
        }
    }

    public Domain getCurrentDomain() {
        return fsa.getGUIManager().getSelectedDomain();
    }

    /**
     * Fires a full-model change so the view reloads and reorders all rows.
     */
    public void sortTable() {
        getModel().fireTableChanged(new TableModelEvent(getModel()));
    }

    /**
     * Stores Row objects rather than indexes, so restoreSelectedRows can find the rows again after
     * a reload.
     */
    private List<Row> getSelectedRows() {
        int[] selectedRowIndexes = getTableComponent().getSelectedRows();
        List<Row> selectedRows = new ArrayList<Row>(selectedRowIndexes.length);
        PolicyTableModel model = getModel();

        for (int index : selectedRowIndexes) {
            selectedRows.add(model.getRow(index));
        }

        return selectedRows;
    }

    /**
     * Clears the selection, selects each saved row that is still found, and scrolls the union of
     * their first-column cells into view. An empty list selects row 0 if the table has rows.
     */
    private void restoreSelectedRows(final List<Row> selectedRows) {
        getTableComponent().clearSelection();

        Rectangle rect = null;

        if (selectedRows.isEmpty()) {
            if (getModel().getRowCount() > 0) {
                rect = selectRow(0, rect);
            }
        } else {
            for (Row row : selectedRows) {
                int index = getModel().searchRowByIndexValues(row);

                if (index != -1) {
                    rect = selectRow(index, rect);
                }
            }
        }

        if (rect != null) {
            getTableComponent().scrollRectToVisible(rect);
        }
    }

    /**
     * Adds the row to the selection and grows the scroll rectangle with its first-column cell.
     * rect is null for the first row selected.
     */
    private Rectangle selectRow(final int index, Rectangle rect) {
        getTableComponent().getSelectionModel().addSelectionInterval(index, index);

        Rectangle cellRect = getTableComponent().getCellRect(index, 0, true);

        if (rect == null) {
            rect = cellRect;
        } else {
            rect = rect.union(cellRect);
        }

        return rect;
    }

    // Listener class to detect View -> Restriction Editor menu
    // events
    private final class ViewRestrictionEditorMenuItemListener implements ItemListener {
        /**
         * Stays null when the GUI manager has no such item. Every method below checks for that.
         */
        private JCheckBoxMenuItem viewRestrictionEditorMenuItem = null;

        ViewRestrictionEditorMenuItemListener() {
            viewRestrictionEditorMenuItem = (JCheckBoxMenuItem) fsa.getGUIManager()
                    .getMenuItem("View.RestrictionEditor");
        }

        void start() {
            if (viewRestrictionEditorMenuItem != null) {
                viewRestrictionEditorMenuItem.addItemListener(this);
            }
        }

        void stop() {
            if (viewRestrictionEditorMenuItem != null) {
                viewRestrictionEditorMenuItem.removeItemListener(this);
            }
        }

        /**
         * A missing menu item counts as not in place, so the editor goes into the dialog.
         */
        boolean getCurrentState() {
            return (viewRestrictionEditorMenuItem != null)
                    && viewRestrictionEditorMenuItem.getState();
        }

        @Override
        public void itemStateChanged(final ItemEvent event) {
            // Reads the item's current state rather than the event's state, and passes it on to
            // the editor.
            viewRestrictionEditorMenuItemStateChanged(getCurrentState());
        }
    }
}
