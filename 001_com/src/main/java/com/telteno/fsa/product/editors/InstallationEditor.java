/*
 * Shows one table row per product for the domain selected in the GUI, with columns for installed
 * version, the operation picked by the user (admin mode only), the version being installed and
 * per-product progress, and turns the picked operations into rows of a start policy table. init
 * must run first: it resolves the start and ack table MIB nodes and builds the helper managers,
 * and start, startEditor, stop and restart then bind them to the selected domain and register or
 * remove listeners. IEProductManager keeps the sorted product rows, VersionManager holds pending
 * install, reinstall and uninstall choices and rebuilds progress by matching host ack rows to
 * start rows, and UndoDataManager records started and stopped operations until policy data is
 * saved. Status changes on the ack table and on each product's version leaf arrive in
 * VersionManager, which updates the version cache and repaints table columns.
 */
package com.telteno.fsa.product.editors;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.Administrator.product.editors.SnmpBigInteger;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;
import NortaZo.util.SimpleVector;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.extension.AbstractCoreEditor;
import com.telteno.fsa.extension.RequiredExtension;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyDataAdapter;
import com.telteno.fsa.policy.PolicyDataEvent;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.product.Platform;
import com.telteno.fsa.product.Product;
import com.telteno.fsa.product.ProductEvent;
import com.telteno.fsa.product.ProductListener;
import com.telteno.fsa.product.ProductManagerPrv;
import com.telteno.fsa.product.ProductVersionImpl;
import com.telteno.fsa.status.InitialStatusLoadingAdapter;
import com.telteno.fsa.status.InitialStatusLoadingEvent;
import com.telteno.fsa.status.StatusChangeEvent;
import com.telteno.fsa.status.StatusChangeListener;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Editor extension driven through init, start, stop and restart; every handler and model method
 * reaches the managers created in init, so none of them may run before init has completed.
 */
public final class InstallationEditor
    extends AbstractCoreEditor
    implements RequiredExtension {

    /**
     * Product OIDs kept in the table when the GUI is not in advanced mode; addElements tests each
     * product OID against this set by exact string match.
     */
    static Set needProductInAVModeSet                          = null;
    static {
        needProductInAVModeSet = new HashSet();
        needProductInAVModeSet.add("1.3.6.1.4.1.2213.11");
        needProductInAVModeSet.add("1.3.6.1.4.1.2213.12");
        needProductInAVModeSet.add("1.3.6.1.4.1.2213.25");
        needProductInAVModeSet.add("1.3.6.1.4.1.2213.27");
        needProductInAVModeSet.add("1.3.6.1.4.1.2213.38");
        needProductInAVModeSet.add("1.3.6.1.4.1.2213.42");
        needProductInAVModeSet.add("1.3.6.1.4.1.2213.46");
        needProductInAVModeSet.add("1.3.6.1.4.1.2213.54");
        needProductInAVModeSet.add("1.3.6.1.4.1.2213.56");
        // Adds the contiguous range 210 through 300 inclusive, 91 entries, so together with the
        // nine single entries before the loop and the one after it the set holds 101 strings.
        for (int i = 210; i <= 300; i++) {
            needProductInAVModeSet.add("1.3.6.1.4.1.2213." + i);
        }
        needProductInAVModeSet.add("1.3.6.1.4.1.2213.999");
    }


    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * Session property key under which stopAction stores the recursive choice from the stop dialog
     * and from which the dialog's initial state is read the next time it is created.
     */
    private static final String stopRecursivelyPropertyName         = "fsa.product.editors."
                                                                      + "stopRecursively";

    /**
     * Operation type strings written as a property of each new start row in repackPackage and
     * compared again in parseStartTable; they are also passed to the version cache and progress
     * manager as the operation name.
     */
    public static final String INSTALL_OPERATION_TYPE_PROPERTY_NAME   = "Install";
    public static final String REINSTALL_OPERATION_TYPE_PROPERTY_NAME = "Reinstall";
    public static final String UNINSTALL_OPERATION_TYPE_PROPERTY_NAME = "Uninstall";
    /**
     * Property names attached to the first cell of a start row: the version property holds a
     * String[] of alternating product OID and version, the operation type property holds one of
     * the three operation strings.
     */
    public static final String VERSION_PROPERTY_NAME                  = "FSMA@versionProperty";
    public static final String OPERATION_TYPE_PROPERTY_NAME           = "FSMA@operationTypeProperty";

    /**
     * Read-only layout has four columns: 0 name, 1 installed, 2 being installed, 3 progress;
     * getValueAt, setupTable and the mouse handler all rely on these indices.
     */
    static final String[] readOnlyModeColumnNames = new String[] {
        ResourceUtils.getResourceString("productNameColumnName"),
        ResourceUtils.getResourceString("installedVersionColumnName"),
        ResourceUtils.getResourceString("versionBeingInstalledColumnName"),
        ResourceUtils.getResourceString("progressColumnName")
    };

    /**
     * Admin layout inserts the version-to-install column at index 2, which shifts being installed
     * to 3 and progress to 4.
     */
    static final String[] adminModeColumnNames = new String[] {
        ResourceUtils.getResourceString("productNameColumnName"),
        ResourceUtils.getResourceString("installedVersionColumnName"),
        ResourceUtils.getResourceString("versionToInstallColumnName"),
        ResourceUtils.getResourceString("versionBeingInstalledColumnName"),
        ResourceUtils.getResourceString("progressColumnName")
    };

    /**
     * The start table is a policy table this editor writes rows into; the ack table is read per
     * host from the status manager and its rows are matched back to start rows.
     */
    private static final String START_TABLE_OID                = "1.3.6.1.4.1.2213.11.3.20.1.1";
    private static final String ACK_TABLE_OID                  = "1.3.6.1.4.1.2213.11.3.20.1.2";

    /**
     * Result codes read from field 1 of an ack row; an in-progress row leaves the progress
     * bookkeeping untouched, while completed and failed are passed on as a single boolean.
     */
    static final int ACK_IN_PROGRESS                               = 1;
    static final int ACK_COMPLETED                                 = 2;
    static final int ACK_FAILED                                    = 3;


    /**
     * Reentrancy guard shared by the four button handlers: each sets it before doing work and
     * clears it afterwards, so a handler entered again before the previous one returned does
     * nothing.
     */
    private boolean actionInProgress                               = false;


    /**
     * Resolved in init from the latest MIB version; init throws if either stays null, so the rest
     * of the class uses them without checks.
     */
    private MIBNode startTableNode                                 = null;
    private MIBNode ackTableNode                                   = null;

    /**
     * All six helpers are created together in init; DomainProgressManager is built after
     * packageManager and versionCache because its constructor takes both.
     */
    private IEProductManager      ieProductManager                 = null;
    private UndoDataManager       undoManager                      = null;
    private VersionManager        versionManager                   = null;
    private PackageManager        packageManager                   = null;
    private VersionCache          versionCache                     = null;
    private DomainProgressManager domainProgressManager            = null;

    /**
     * Domain the table currently describes, compared by identity in startEditor; stop and the
     * listener code use it as the domain listeners were registered on.
     */
    private Domain                currentDomain                    = null;
    /**
     * Child count of the current domain when it is a super domain, otherwise -1; a change in it
     * forces startEditor to rebuild even when the domain object is the same.
     */
    private int                   currentDomainChildCount          = -1;
    /**
     * Start policy table of the current domain; repackPackage adds rows to it, stopAction walks it
     * and isStopOperationEnabled checks whether it is empty.
     */
    private RITable               currentDomainStartTable          = null;


    private SessionManagerPrv     sessionManager                   = null;
    private ProductManagerPrv     productManager                   = null;
    private StatusManagerPrv      statusManager                    = null;
    private MIBManagerPrv         mibManager                       = null;
    // MIB oids for which Status Manager has added StatusChangeListener.
    private final List            statusListenersNodeOid
        = new Vector();
    /**
     * Assigned in setupTable when the progress column is built; isInButton lays it out to find the
     * button rectangle inside a progress cell.
     */
    private ProgressCellRenderer  progressCellRenderer;
    // Version to Install column index.
    private final int versionToInstallColumn                       = 2;

    /**
     * The component field is initialised before this body runs, so its buttons and table already
     * exist; the handlers registered here use managers that exist only after init.
     */
    public InstallationEditor() {
        super();

        // Commits any open combo edit first so the chosen value passes through setValueAt before
        // stopAction runs, then recomputes which of start and stop are enabled.
        component.stopButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    if (actionInProgress) {
                        return;
                    }
                    actionInProgress = true;
                    if (getTableComponent().isEditing()) {
                        getTableComponent().getCellEditor().stopCellEditing();
                    }

                    versionManager.stopAction();

                    updateButtons();
                    actionInProgress = false;
                }
            });

        // The edit must be committed before startAction, because the chosen value only reaches
        // versionManager's maps through setValueAt when editing stops.
        component.startButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    if (actionInProgress) {
                        return;
                    }
                    actionInProgress = true;
                    if (getTableComponent().isEditing()) {
                        getTableComponent().getCellEditor().stopCellEditing();
                    }

                    versionManager.startAction();

                    updateButtons();
                    actionInProgress = false;
                }
            });

        component.refreshButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    if (actionInProgress) {
                        return;
                    }
                    actionInProgress = true;
                    // Row index is captured before the edit is cancelled and the product list
                    // refreshed, so it can be restored afterwards; -1 when nothing is selected.
                    final int rowSelectionIndex = getTableComponent().getSelectedRow();
                    if (getTableComponent().isEditing()) {
                        // Cancels rather than commits, so an unfinished choice is dropped instead
                        // of being stored against a row that may move during the refresh.
                        getTableComponent().getCellEditor().cancelCellEditing();
                    }

                    productManager.refresh();

                    updateButtons();
                    // Selection and focus are applied in a later event-queue run, after the
                    // current event has finished, rather than inside the refresh call.
                    EventQueueUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                restoreSelection(rowSelectionIndex);
                                if (getTableComponent().getRowCount() > 0) {
                                    getTableComponent().requestFocus();
                                }
                            }
                        });
                    actionInProgress = false;
                }
            });

        // Undo button is disabled up front; it becomes enabled again only when UndoDataManager
        // records a new started or stopped operation.
        component.undoButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                if (actionInProgress) {
                    return;
                }
                actionInProgress = true;
                getUndoComponent().setEnabled(false);
                if (getTableComponent().isEditing()) {
                    getTableComponent().getCellEditor().stopCellEditing();
                }

                undoManager.undoAction();

                // Structure change makes the table reread row count and all cells after undo has
                // changed start tables and reset the version cache.
                tableModel.fireTableStructureChanged();

                updateButtons();
                actionInProgress = false;
            }
        });

        // Enter asks the table to edit the selected cell with this key event; the event is
        // consumed only when editing actually began, so otherwise the table's own Enter handling
        // still runs.
        getTableComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent ev) {
                if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (getTableComponent().getSelectedRowCount() > 0) {
                        if (getTableComponent()
                            .editCellAt(getTableComponent().getSelectedRow(),
                                        getTableComponent().getSelectedColumn(), ev)) {
                            ev.consume();
                        }
                    }
                }
            }
        });

    }

    /**
     * Restores a remembered row or falls back to the first one: with 3 rows, index 1 selects row
     * 1, while index 5 or -1 selects row 0; an empty table keeps no selection.
     */
    private void restoreSelection(final int rowSelectionIndex) {
        if (getTableComponent().getRowCount() > 0) {
            if ((rowSelectionIndex != -1)
                && (rowSelectionIndex < getTableComponent().getRowCount())) {
                getTableComponent().setRowSelectionInterval(rowSelectionIndex, rowSelectionIndex);
            }
            else {
                getTableComponent().setRowSelectionInterval(0, 0);
            }
        }
    }

    /**
     * Fetches the managers from fsa, then resolves both table nodes from the MIB that owns the
     * start table OID, throwing RuntimeException when the MIB or either node is missing.
     */
    public void init(final Context context) {
        super.init(context);

        sessionManager = fsa.getSessionManagerPrv();
        mibManager     = fsa.getMibManagerPrv();
        productManager = fsa.getProductManagerPrv();
        statusManager  = fsa.getStatusManagerPrv();
        // Registers the ack table OID with the status manager as a cached OID; updateHostProgress
        // later reads it per host through getStatus.
        statusManager.registerCachedOids(Collections.singleton(ACK_TABLE_OID));

        final MIB mib = mibManager.getMib(START_TABLE_OID);
        if (mib == null) {
            throw new RuntimeException("cannot get FSMA MIB");
        }

        final int mibVersion = mib.getLatestVersion();
        startTableNode = mib.getNode(START_TABLE_OID, mibVersion);
        ackTableNode   = mib.getNode(ACK_TABLE_OID, mibVersion);

        if ((startTableNode != null) && (ackTableNode != null)) {
            versionCache           = new VersionCache();
            undoManager            = new UndoDataManager();
            packageManager         = new PackageManager(fsa, productManager, startTableNode);
            ieProductManager       = new IEProductManager();
            domainProgressManager  = new DomainProgressManager(fsa, packageManager, versionCache);
            versionManager         = new VersionManager();
            // Reset so that the next startEditor registers the status, product, policy and domain
            // listeners again.
            isListenerAdded        = false;
            readOnlyMode           = sessionManager.isReadOnlyMode();

            component.setReadOnlyMode(readOnlyMode);

            // Column set must be chosen before setupTable, because setupTable builds one column
            // per name that the model reads from columnNames.
            if (readOnlyMode) {
                columnNames = readOnlyModeColumnNames;
            } else {
                columnNames = adminModeColumnNames;
            }

            setupTable();

            // PackageManager listens to domain structure from init onward, independently of start
            // and stop; IEProductManager is only registered between startEditor and stop.
            fsa.getDomainManager().addDomainStructureListener(packageManager);
            // Model and its change listener are attached once even if init runs again.
            if (uiNotInitialized) {
                initUI();
            }
        } else {
            throw new RuntimeException("cannot get Start and Ack nodes");
        }
    }

    private boolean uiNotInitialized = true;

    /**
     * Installs the model on the table; any model event afterwards goes to tableHasChanged, which
     * turns the editable flag on.
     */
    void initUI() {
        component.tableControl.setModel(getTableModel());
        component.tableControl.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(final TableModelEvent e) {
                tableHasChanged();
            }
        });

        uiNotInitialized = false;
    }

    /**
     * Created lazily; setupTable calls getTableModel during init, so code that uses the field
     * directly later finds it already set.
     */
    private InstallationTableModel tableModel = null;

    InstallationTableModel getTableModel() {
        if (tableModel == null) {
            tableModel = new InstallationTableModel();
        }
        return tableModel;
    }

    /**
     * Admin column names until init replaces them according to the session's read-only mode.
     */
    private String[] columnNames = adminModeColumnNames;

    /**
     * Row data come from ieProductManager by row index, and column meaning depends on readOnlyMode
     * as laid out in the two column-name arrays.
     */
    private class InstallationTableModel extends AbstractTableModel {
        /**
        * Returns the name of the column at <code>columnIndex</code>.
        */
        public String getColumnName(final int column) {
            return columnNames[column];
        }

        /**
        * Returns the number of columns in the model.
        */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
        * Returns the number of rows in the model.
        */
        public int getRowCount() {
            // Row count is the number of product names held by IEProductManager, which always
            // equals the number of product OIDs.
            return ieProductManager.size();
        }

        /**
        * Returns the value for the cell at <code>columnIndex</code> and
        * <code>rowIndex</code>.
        */
        public Object getValueAt(final int rowIndex, final int colIndex) {
            if (rowIndex >= 0) {
                 switch (colIndex) {
                     case 0:
                         return ieProductManager.nameAt(rowIndex);
                     case 1:
                         return versionCache.getInstalledVersionsAsString(ieProductManager.
                                                                          getProductOIDAt(rowIndex));
                     // Example: in admin mode with nothing picked for the row, versionManager
                     // returns "" and the combo shows empty; in read-only mode this column shows
                     // the version being installed instead.
                     case 2:
                         return (readOnlyMode) ? versionCache.getBeingInstalledVersionsAsString(
                                                     ieProductManager.getProductOIDAt(rowIndex))
                                : versionManager.getVersionsToInstall(
                                                     ieProductManager.getProductOIDAt(rowIndex));
                     // Column 3 is progress in read-only mode and the version being installed in
                     // admin mode.
                     case 3:
                         return (readOnlyMode) ? domainProgressManager
                                                 .getProgressAsStringForProduct(
                                                     ieProductManager.getProductOIDAt(rowIndex))
                                 : versionCache.getBeingInstalledVersionsAsString(
                                                     ieProductManager.getProductOIDAt(rowIndex));
                     case 4:
                         return domainProgressManager.getProgressAsStringForProduct(
                                                     ieProductManager.getProductOIDAt(rowIndex));
                     default:
                         return null;
                 }
            } else {
                //empty table
                return null;
            }
        }

        /*
         * Don't need to implement this method unless your table's
         * data can change.
         */
        public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
            // Only the version-to-install column of a real row forwards to versionManager; a null
            // value is ignored, but the cell update event is fired either way.
            if ((columnIndex == versionToInstallColumn) && (rowIndex != -1)) {
                if (aValue != null) {
                    // Picking the blank " " entry still arrives here, and addOperation treats a
                    // value that trims to empty as clearing the product's pending choice.
                    versionManager.addOperation(ieProductManager.getProductOIDAt(rowIndex), aValue);
                }
            }

            fireTableCellUpdated(rowIndex, columnIndex);
        }

        /**
         * Returns <code>getValueAt(0, c).getClass()</code>.
         *
         * @param c column to fetch class for
         * @return the class of the value in the first row of the column
         */
        public Class getColumnClass(final int c) {
            // Column class is taken from the value in row 0, so it follows whatever that cell
            // currently returns.
            return getValueAt(0, c).getClass();
        }

        /**
         * Every query first stops an active edit; a cell is editable only in the
         * version-to-install column, outside read-only mode, after the editable flag is set and
         * when the row's product allows an operation.
         */
        public boolean isCellEditable(final int rowIndex, final int colIndex) {
            if (getTableComponent().isEditing()) {
                getTableComponent().getCellEditor().stopCellEditing();
            }

            boolean result = false;

            if (colIndex == versionToInstallColumn) {
                result = !readOnlyMode && isEditable()
                    && ieProductManager.isEnableOperation(ieProductManager.getProductOIDAt(rowIndex));
            }
            return result;
        }

        void tableCellUpdate(final int rowIndex, final int colIndex) {
            if (getTableComponent().isEditing()) {
                getTableComponent().getCellEditor().stopCellEditing();
            }

            fireTableCellUpdated(rowIndex, colIndex);
        }

        /**
         * Stops any edit, then fires one cell update per row so all cells of the column repaint;
         * unlike fireTableDataChanged, cell updates do not make JTable clear its selection.
         */
        void tableColumnUpdate(final int colIndex) {
            if (getTableComponent().isEditing()) {
                getTableComponent().getCellEditor().stopCellEditing();
            }

            for (int i = 0; i < getRowCount(); i++) {
                fireTableCellUpdated(i, colIndex);
            }
        }
    }


    /**
     * First model event switches the editable flag on; the flag gates isCellEditable.
     */
    void tableHasChanged() {
        if (!isEditable()) {
            setEditable(true);
        }
    }

    private boolean editable = false;
    private boolean readOnlyMode = false;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean flag) {
        editable = flag;
    }


    /**
     * Product name column width is set on the first start that reaches a non-null domain.
     */
    private boolean firstStart = true;

    /**
     * Policy data the current table was built from; a different object from the policy manager
     * forces a rebuild in startEditor.
     */
    private PolicyData currentPolicyData                           = null;
    /**
     * True between the listener registration in startEditor and stop, which removes the same
     * listeners.
     */
    private boolean isListenerAdded                                = false;
    /**
     * Set once initial status loading has completed; until then start defers to the loading
     * listener.
     */
    private boolean allStatusParsed                                = false;
    /**
     * Session listener for packageManager is added once per editor; stop does not remove it.
     */
    private boolean exitListenerAlreadyAdded                       = false;

    /**
     * Reads the selected domain immediately, so a deferred start still works on the domain
     * selected at the moment start was called.
     */
    public void start() {
        // Set UI into progresss mode.
        final Domain newDomain = fsa.getGUIManager().getSelectedDomain();
        if (!allStatusParsed) {
            component.setUIMode(InstallationEditorComponent.LOADING_STATUS_MODE);
            // Until initial status loading is done the UI waits in the loading mode. The listener removes
            // itself, then starts the editor on the domain that was selected when start was
            // called.
            statusManager.addInitialParsingListener(new InitialStatusLoadingAdapter() {
                public void initialStatusLoadingComplete(final InitialStatusLoadingEvent event) {
                    statusManager.removeInitialParsingListener(this);
                    component.setUIMode(InstallationEditorComponent.ANALYZING_STATUS_MODE);
                    allStatusParsed = true;
                    startEditor(newDomain);
                    // After the first real build the table reloads all rows, leaves the loading
                    // UI, and selects row 0 if rows exist and nothing is selected.
                    tableModel.fireTableDataChanged();
                    component.setUIMode(InstallationEditorComponent.MAIN_MODE);
                    if ((tableModel.getRowCount() > 0)
                        && (component.tableControl.getSelectedRowCount() < 1)) {
                        component.tableControl.setRowSelectionInterval(0, 0);
                    }
                }
            });
        }
        else {
            startEditor(newDomain);
        }
    }

    /**
     * Three paths: a null domain clears all state and disables all four buttons; a changed domain,
     * policy data or child count rebuilds everything; an unchanged one skips the rebuild and only
     * ensures listeners.
     */
    public void startEditor(final Domain newDomain) {
        final PolicyData newPolicyData = fsa.getPolicyManagerPrv().getCurrentPolicyData();

        // Only super domains get a real child count; hosts and null keep -1. Example: the same
        // super domain going from 3 to 4 children counts as a change and triggers a rebuild.
        int newDomainChildCount = -1;
        if ((newDomain != null) && (newDomain instanceof SuperDomain)) {
            newDomainChildCount = newDomain.getChildCount();
        }

        if (newDomain == null) {
            // Fields are updated before the managers are reset, so ieProductManager.start(null)
            // clears every product row.
            currentDomain           = newDomain;
            currentDomainChildCount = newDomainChildCount;
            currentPolicyData       = newPolicyData;
            currentDomainStartTable = null;

            // Clear version cache for Start and Ack tables.
            versionCache.clear();
            ieProductManager.start(currentDomain);

            undoManager.start();
            domainProgressManager.resetHostStatistics();
            versionManager.stop();

            getStartComponent().setEnabled(false);
            getStopComponent().setEnabled(false);
            getUndoComponent().setEnabled(false);
            getRefreshComponent().setEnabled(false);
        }
        else {
            // Domain and policy data are compared by identity, not equality.
            if ((currentDomain != newDomain) || (currentPolicyData != newPolicyData)
                || (newDomainChildCount != currentDomainChildCount)) {
                getRefreshComponent().setEnabled(true);

                // Moves the ack listener from the old domain to the new one only when listeners
                // are already registered; otherwise the registration block below adds it for the
                // new domain.
                if (isListenerAdded && (currentDomain != newDomain)) {
                    statusManager.removeStatusChangeListener(currentDomain, ackTableNode
                                                             .getNumberedOidString(),
                                                             versionManager);
                    statusManager.addStatusChangeListener(newDomain, ackTableNode
                                                          .getNumberedOidString(),
                                                          versionManager);
                }

                currentDomain           = newDomain;
                currentDomainChildCount = newDomainChildCount;
                if (startTableNode != null) {
                    // Start table of the new domain, used by repackPackage, stopAction and
                    // isStopOperationEnabled.
                    currentDomainStartTable = (RITable)fsa.getPolicyManager().getPolicy(
                                                  currentDomain, startTableNode);
                }
                currentPolicyData       = newPolicyData;

                // Clear version cache for Start and Ack tables.
                versionCache.clear();
                // Version cache is sized by the number of hosts under the domain, counted
                // recursively by getTotalSubHostsCount.
                versionCache.init(getTotalSubHostsCount(currentDomain));
                // Product rows are cleared and the host platforms rescanned before products are
                // added, because addElement computes version lists from installedPlatformsCache.
                ieProductManager.start(currentDomain);

                undoManager.start();
                getUndoComponent().setEnabled(false);

                final Collection products = productManager.getProducts();
                ieProductManager.addElements(products);

                // Host statistics are reset and the new domain set on the progress manager before
                // versionManager.start, which reparses start tables and registers pending domains
                // with that manager.
                domainProgressManager.resetHostStatistics();

                domainProgressManager.setCurrentDomain(currentDomain, currentDomainStartTable);

                // stop clears all pending choices, then start rebuilds versions being installed
                // and progress from the new domain's start and ack tables.
                versionManager.stop();
                versionManager.start();

                // Start is disabled because the pending choices were just cleared; stop depends on
                // the start table and version cache state.
                getStartComponent().setEnabled(false);
                getStopComponent().setEnabled(versionManager.isStopOperationEnabled());
            }

            // These listeners are added once per start. The status listener follows the current
            // domain, and stop removes it with that same domain.
            if (!isListenerAdded) {
                // Register the listeners only once.
                statusManager.addStatusChangeListener(currentDomain, ackTableNode
                                                      .getNumberedOidString(),
                                                      versionManager);
                productManager.addProductListener(ieProductManager);
                // Undo and package managers follow policy data only in admin mode; stop removes
                // both without checking the mode.
                if (!readOnlyMode) {
                    fsa.getPolicyManager().addPolicyDataListener(undoManager);
                    fsa.getPolicyManager().addPolicyDataListener(packageManager);
                }
                fsa.getDomainManager().addDomainStructureListener(ieProductManager);
                isListenerAdded = true;
            }

            // Registered once for the editor's lifetime, separately from the listeners that stop
            // removes.
            if (!exitListenerAlreadyAdded) {
                sessionManager.addSessionListener(packageManager);
                exitListenerAlreadyAdded = true;
            }

            // Column 0 width is the pixel width of the longest product name plus "ww". With no
            // products the name is empty, the width is left alone, and firstStart is still
            // cleared, so later starts do not retry.
            if (firstStart) {
                final JTable jtable = getTableComponent();
                final FontMetrics metrics = jtable.getFontMetrics(jtable.getFont());
                final String name = ieProductManager.getMaxLengthProductName();
                if (name.length() > 0) {
                    jtable.getColumnModel().getColumn(0).setPreferredWidth(
                        metrics.stringWidth(name + "ww"));
                    // Add 2 letters 'w' to prevent possible resizing of product name column.
                }
                firstStart = false;
            }
        }
    }

    /**
     * Commits an open edit, clears pending choices, undo records and progress data, then removes
     * per-product and ack listeners using currentDomain, which must still be the domain they were
     * added on.
     */
    public void stop() {
        final JTable jtable = getTableComponent();
        if (jtable.isEditing()) {
            jtable.getCellEditor().stopCellEditing();
        }

        undoManager.stop();
        versionManager.stop();
        domainProgressManager.clear();

        // Listeners on product version leaves were registered by addElement2 on currentDomain; the
        // OID list is emptied after removal so they are not removed twice.
        if (!statusListenersNodeOid.isEmpty()) {
            for (Object oid : statusListenersNodeOid) {
                statusManager.removeStatusChangeListener(currentDomain, oid.toString(),
                                                         versionManager);
            }
            statusListenersNodeOid.clear();
        }

        if (isListenerAdded) {
            statusManager.removeStatusChangeListener(currentDomain, ackTableNode.
                                                     getNumberedOidString(),
                                                     versionManager);
            productManager.removeProductListener(ieProductManager);
            fsa.getPolicyManager().removePolicyDataListener(undoManager);
            fsa.getPolicyManager().removePolicyDataListener(packageManager);
            fsa.getDomainManager().removeDomainStructureListener(ieProductManager);
            isListenerAdded = false;
        }

        // Cleared last, after listener removal; the next startEditor then sees a domain change and
        // rebuilds.
        currentDomain = null;
    }

    /**
     * Per-product listeners are removed only when the selected domain differs from currentDomain,
     * while currentDomain still names the old domain; a rebuild in startEditor re-adds them
     * through addElements.
     */
    public void restart() {
        final JTable jtable = getTableComponent();
        if (jtable.isEditing()) {
            jtable.getCellEditor().stopCellEditing();
        }

        final Domain newDomain = fsa.getGUIManager().getSelectedDomain();
        if ((newDomain != currentDomain) && !statusListenersNodeOid.isEmpty()) {
            for (Object oid : statusListenersNodeOid) {
                statusManager.removeStatusChangeListener(currentDomain, oid.toString(),
                                                         versionManager);
            }
            statusListenersNodeOid.clear();
        }

        // Undo records are discarded only when the selected domain has changed.
        undoManager.restart();

        startEditor(newDomain);
        // Structure change after startEditor makes the table reread rows and cells; the hand-built
        // columns survive because auto-creation of columns is turned off in setupTable.
        tableModel.fireTableStructureChanged();

    }

    /**
     * Builds the column model by hand so that the version-to-install and progress columns get
     * their own editor and renderers; every column starts at the pixel width of its name plus
     * "www".
     */
    public void setupTable() {
        final JTable jtable = getTableComponent();
        final FontMetrics metrics = jtable.getFontMetrics(jtable.getFont());

        TableColumn col;
        final int columnNumber = getTableModel().getColumnCount();

        final TableColumnModel model = new DefaultTableColumnModel();
        String minName;
        String colName;
        for (int i = 0; i < columnNumber; i++) {
            colName = getTableModel().getColumnName(i);
            col = new TableColumn(i, metrics.stringWidth(colName + "www"));
            col.setHeaderValue(colName);
            // Names longer than 5 characters get one trailing 'w', shorter ones get "www": a
            // 4-character name "Name" becomes "Namewww", and the progress column is set to twice
            // the width of that string.
            minName = (colName.length() > 5) ? colName + 'w' : colName + "www";

            // The combo editor and renderer exist only in admin mode, so read-only mode has no
            // editable column.
            if (!readOnlyMode && (i == versionToInstallColumn)) {
                col.setCellEditor(new VersionToInstallCellEditor());
                col.setCellRenderer(new VersionToInstallCellRenderer());
            }

            // Progress sits at index 4 in admin mode and 3 in read-only mode; the mouse handler
            // below uses the same two indices.
            if ((!readOnlyMode && (i == 4))
                || (readOnlyMode && (i == 3))) {
                col.setWidth(2 * metrics.stringWidth(minName));
                col.setCellRenderer(progressCellRenderer = new ProgressCellRenderer());
            }

            model.addColumn(col);
        }

        // AUTO_RESIZE_OFF keeps the widths set above instead of letting the table spread columns
        // over its width.
        jtable.setColumnModel(model);
        jtable.setRowSelectionAllowed(false);
        // With auto-creation off, fireTableStructureChanged keeps these columns and their editors
        // and renderers instead of rebuilding default ones.
        jtable.setAutoCreateColumnsFromModel(false);
        jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // A left press in the progress column opens the progress dialog only when it lands inside
        // the cell's button and that button is visible.
        jtable.addMouseListener(new MouseAdapter() {

            public void mousePressed(final MouseEvent event) {

                if (event.getButton() == MouseEvent.BUTTON1) {
                    final JTable table = getTableComponent();
                    final Point point = event.getPoint();
                    final int column = table.columnAtPoint(point);
                    if (((!readOnlyMode)
                         && (column == 4)) || (readOnlyMode && (column == 3))) {
                        final int row = table.rowAtPoint(point);
                        if (isInButton(point, row, column)) {
                            openProgressDialog();
                        }
                    }
                }
            }
        });

    }

    /**
     * Product OID and name for the dialog are taken from the table's selected row.
     */
    void openProgressDialog() {
        final int dialogViewRow = getTableComponent().getSelectedRow();

        domainProgressManager.openProgressDialog(ieProductManager.getProductOIDAt(dialogViewRow),
                                                 ieProductManager.nameAt(dialogViewRow));
        // Focus selected row in the case that it has lost focus when dialog windows has been opened.
        EventQueueUtilities.invokeLater(new Runnable() {
            public void run() {
                getTableComponent().requestFocus();
            }
        });
    }

    /**
     * Counts Host nodes in the subtree including the domain itself; null gives 0. Example: a super
     * domain with two hosts and a child super domain holding one host gives 3.
     */
    private int getTotalSubHostsCount(final Domain domain) {
        int currentCount = 0;
        if (domain != null) {
            if (domain instanceof Host) {
                currentCount++;
            }

            int i = domain.getChildCount();
            while (--i >= 0) {
                final Domain child = domain.getChildAt(i);
                currentCount += getTotalSubHostsCount(child);
            }
        }
        return currentCount;
    }

    JTable getTableComponent() {
        return component.tableControl;
    }

    FButton getRefreshComponent() {
        return component.refreshButton;
    }

    FButton getUndoComponent() {
        return component.undoButton;
    }

    FButton getStartComponent() {
        return component.startButton;
    }

    FButton getStopComponent() {
        return component.stopButton;
    }

    /**
     * Instance field initialisers run before the constructor body, so the constructor can already
     * register listeners on this component's buttons and table.
     */
    private final InstallationEditorComponent component = new InstallationEditorComponent();

    public JComponent getComponent() {
        return component;
    }

    /**
     * Recomputes both buttons from the version manager: start needs a pending choice, stop needs
     * something to stop.
     */
    private void updateButtons() {
        getStopComponent().setEnabled(versionManager.isStopOperationEnabled());
        getStartComponent().setEnabled(versionManager.isStartOperationEnabled());
    }

    /**
     * Draws the version-to-install cell as a flat combo showing the cell value, using the row and
     * value supplied by the base renderer.
     */
    private class VersionToInstallCellRenderer extends FTableCellRenderer {
        DisabledComboboxRenderer disabledComboboxRenderer = new DisabledComboboxRenderer();
        FComboBox delegate = new FComboBox();

        VersionToInstallCellRenderer() {
            delegate.setRenderer(disabledComboboxRenderer);
            delegate.setPaintedFlat(true);
            setDelegate(delegate);
        }

        /**
         * The background is passed on through setRealBackground because DisabledComboboxRenderer
         * ignores ordinary setBackground calls.
         */
        protected void setColors(final Color foreground, final Color background) {
            super.setColors(foreground, background);
            if (background != null)
                disabledComboboxRenderer.setRealBackground(background);
        }

        protected void setValue() {
            // Combo looks enabled when the product has possible versions, which count as 0 when
            // the domain has no hosts, or when reinstall or uninstall is offered.
            delegate.setEnabled(ieProductManager.getPossibleProductVersionsCountAt(row) > 0
                || ieProductManager.isEnableRepeatOperationAt(row, true)
                || ieProductManager.isEnableRepeatOperationAt(row, false));
            delegate.removeAllItems();
            delegate.addItem(value);
        }
    }

    /**
     * Label used as the combo's list renderer; its setBackground does nothing, so the only way to
     * change its color is setRealBackground, which the cell renderer calls with the table's
     * background.
     */
    private static final class DisabledComboboxRenderer
        extends FLabel
        implements ListCellRenderer {

        public Component getListCellRendererComponent(final JList list, final Object value,
                                                      final int index,
                                                      final boolean isSelected, final boolean cellHasFocus) {
            setText(value.toString());
            return this;
        }

        // Override background manipulation.
        public void setBackground(final Color b) { }

        void setRealBackground(final Color b) {
            super.setBackground(b);
        }

        /**
         * Reports itself opaque so the background set through setRealBackground is painted.
         */
        public boolean isOpaque() {
            return true;
        }
    }

    /**
     * Combo box that acts as its own table cell editor: it keeps its own listener list, commits on
     * a popup action, Enter or a changed value on focus loss, and cancels on Escape, Tab or an
     * unchanged value on focus loss.
     */
    private final class VersionToInstallCellEditor extends FComboBox implements TableCellEditor {

        /**
         * Copy-on-write list lets a listener remove itself while fireEditingStopped or
         * fireEditingCanceled is iterating, without a ConcurrentModificationException.
         */
        private final List<CellEditorListener> cellEditorListeners = new CopyOnWriteArrayList<CellEditorListener>();
        /**
         * Row being edited; the combo model reads it on every getSize call to choose the product
         * whose options are listed.
         */
        private int     currentRow            = 0;
        /**
         * Set by processKeyEvent so that an action event caused by a key does not stop editing a
         * second time; cleared after every action event.
         */
        private boolean isKeyEventProcessed   = false;
        /**
         * Cell value when editing began; focus loss compares the current selection to it to choose
         * between commit and cancel.
         */
        private Object  startValue            = null;

        private final VersionToInstallModel versionToInstallModel = new VersionToInstallModel();

        VersionToInstallCellEditor() {
            super();
            setPaintedFlat(true);
            setModel(versionToInstallModel);
            setLightWeightPopupEnabled(true);
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));

            // An action while the combo has focus and no key was just handled, such as a click in
            // the popup, commits the edit and returns focus to the table.
            addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    if ((!isKeyEventProcessed) && hasFocus()) {
                        stopCellEditing();
                        component.tableControl.requestFocus();
                    }
                    isKeyEventProcessed = false;
                }
            });

            // On focus the popup is opened in a later event-queue run, and only if the table is
            // still editing and the popup is not already shown.
            addFocusListener(new FocusAdapter() {
                public void focusGained(final FocusEvent e) {
                    setBackground(component.tableControl.getBackground());
                    EventQueueUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (component.tableControl.isEditing() && !isPopupVisible()) {
                                showPopup();
                            }
                        }
                    });
                }

                // Temporary focus losses are ignored; for a permanent loss the check runs later
                // and, if editing continues and focus did not come back, commits a changed value
                // or cancels an unchanged one.
                public void focusLost(final FocusEvent e) {
                    if (!e.isTemporary()) {
                        EventQueueUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (component.tableControl.isEditing() && !hasFocus()) {
                                    // The value counts as changed only if it differs from
                                    // startValue both by identity and by string form; example:
                                    // startValue "" and a selection of "" cancels.
                                    if ((getSelectedItem() != startValue)
                                            && !getSelectedItem().toString().equals(startValue)) {
                                        stopCellEditing();
                                    }
                                    else {
                                        cancelCellEditing();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

        public Insets getInsets() {
            return new Insets(1, 1, 1, 1);
        }

        /**
         * Enter commits and Escape cancels, both returning focus to the table; Tab without Alt and
         * not on key release cancels and re-dispatches the event to the table; Alt-Tab and Tab
         * releases are swallowed, F2 is swallowed, other keys get default handling.
         */
        public void processKeyEvent(final KeyEvent e) {
            isKeyEventProcessed = true;
            switch (e.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                stopCellEditing();
                component.tableControl.requestFocus();
                e.consume();
                break;
            case KeyEvent.VK_ESCAPE:
                cancelCellEditing();
                component.tableControl.requestFocus();
                e.consume();
                break;
            case KeyEvent.VK_TAB:
                if ((e.getModifiers() != KeyEvent.ALT_MASK)
                    && (e.getID() != KeyEvent.KEY_RELEASED)) {
                    cancelCellEditing();
                    e.setSource(component.tableControl);
                    component.tableControl.dispatchEvent(e);
                    component.tableControl.repaint();
                }
                else {
                    e.consume();
                }
                break;
            case KeyEvent.VK_F2:
                e.consume();
                break;
            default:
                super.processKeyEvent(e);
            }
        }

//----------------------------------------------------------------------------------
//    TableCellEditor implementation
//----------------------------------------------------------------------------------

        /**
         * Gets the value of this cell.
         *
         * @return the value of this cell
         */
        public Object getCellEditorValue() {
            // Goes through the model's getSelectedItem, so a selection that is no longer among the
            // options yields "".
            return getSelectedItem();
        }

        public void setValue(final Object x) {
            setSelectedItem(x);
        }

        /**
         * False for a super domain containing no hosts; otherwise only a null event or a mouse
         * event starts editing, so key events passed by editCellAt do not.
         */
        public boolean isCellEditable(final EventObject anEvent) {
            boolean enabled = true;
            final Domain currentDomain = fsa.getGUIManager().getSelectedDomain();
            if ((currentDomain instanceof SuperDomain)
                && !currentDomain.containsHosts()) {
                enabled = false;
            }
            return enabled && ((anEvent == null) || (anEvent instanceof MouseEvent));
        }
        public boolean shouldSelectCell(final EventObject anEvent) {
            return true;
        }
        /**
         * Guards against re-entry: a stopCellEditing call made by a listener while
         * fireEditingStopped is running returns false and fires nothing.
         */
        boolean editorStoppingInProgress = false;

        public boolean stopCellEditing() {
            if (!editorStoppingInProgress) {
                editorStoppingInProgress = true;
                fireEditingStopped();
                editorStoppingInProgress = false;
                return true;
            }
            else {
                return false;
            }
        }
        /**
         * Cancel has no such guard and fires to all listeners on every call.
         */
        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        public void addCellEditorListener(final CellEditorListener l) {
            cellEditorListeners.add(l);
        }

        public void removeCellEditorListener(final CellEditorListener l) {
            cellEditorListeners.remove(l);
        }
        void fireEditingStopped() {
            final ChangeEvent changeEvent = new ChangeEvent(this);
            for (CellEditorListener listener : cellEditorListeners) {
                listener.editingStopped(changeEvent);
            }
        }
        void fireEditingCanceled() {
            final ChangeEvent changeEvent = new ChangeEvent(this);
            for (CellEditorListener listener : cellEditorListeners) {
                listener.editingCanceled(changeEvent);
            }
        }
        /**
         * Returns this combo box, prepared to edit the given cell.
         *
         * @param jtable the <code>JTable</code> that is asking the editor to edit
         * @param value the value of the cell to be edited
         * @param isSelected true if the cell is selected
         * @param rowIndex the row index of the cell being edited
         * @param columnIndex the column index of the cell being edited
         */
        public Component getTableCellEditorComponent(final JTable jtable, final Object value,
                                                     final boolean isSelected,
                                                     final int rowIndex,
                                                     final int columnIndex) {
            // Remembers the row so the model lists that product's options, and the starting value
            // for the focus-loss comparison.
            currentRow = rowIndex;
            startValue = value;
            super.setSelectedItem(value);
            return this;
        }

        //----------------------------------------------------------------------------------
        //    ComboBoxModel implementation
        //----------------------------------------------------------------------------------
        class VersionToInstallModel extends AbstractListModel implements ComboBoxModel {

            Object selectedObject = null;

            /**
             * Index range -1 to -1 is the ComboBoxModel convention for a selection change rather
             * than a change of elements.
             */
            public void setSelectedItem(final Object anObject) {
                selectedObject = anObject;
                fireContentsChanged(this, -1, -1);
            }

            /**
             * Returns the stored selection only while it equals one of the current options,
             * otherwise ""; example: a picked version that was deleted makes the selection read as
             * "".
             */
            public Object getSelectedItem() {
                final int size = getSize();
                if (selectedObject != null) {
                    for (int i = 0; i < size; i++) {
                        if (selectedObject.equals(getElementAt(i))) {
                            return selectedObject;
                        }
                    }
                }
                return "";
            }

            private boolean reinstallEnabled = false;
            private boolean uninstallEnabled = false;
            private String reinstallOperationString = "";
            private String uninstallOperationString = "";
            private String currentProductOID = "";
            private SimpleVector versionsVector      = null;
            private int oldVersionCount              = 0;

            // ListModel implementation
            public int getSize() {
                // Flags and labels are reset on every call so they always describe the current
                // row. Example: 3 versions with reinstall and uninstall both offered gives 3 + 1 +
                // 1 + 1 = 6 options.
                reinstallEnabled = false;
                uninstallEnabled = false;
                int versionCount = 0;
                currentProductOID = ieProductManager.getProductOIDAt(currentRow);

                // A row with no product OID yields 0 options.
                if (currentProductOID != null) {
                    versionsVector   = ieProductManager.getPossibleProductVersionVector(currentProductOID);
                    versionCount = ieProductManager.getPossibleProductVersionsCount(currentProductOID) + 1;
                    if (ieProductManager.isEnableRepeatOperation(currentProductOID, true)) {
                        reinstallEnabled = true;
                        reinstallOperationString = ieProductManager.getRepeatOperationString(currentProductOID, true);
                        ++versionCount;
                    }
                    else {
                        reinstallOperationString = "";
                    }
                    if (ieProductManager.isEnableRepeatOperation(currentProductOID, false)){
                        uninstallEnabled = true;
                        uninstallOperationString = ieProductManager.getRepeatOperationString(currentProductOID, false);
                        ++versionCount;
                    }
                    else {
                        uninstallOperationString = "";
                    }
                }

                // A contents change is fired only when the count differs from the previous call;
                // the previous count is shared by all rows, so moving between rows with equal
                // counts fires nothing.
                if (oldVersionCount != versionCount) {
                    oldVersionCount = versionCount;
                    fireContentsChanged(this, 0, versionCount - 1);
                }

                return versionCount;
            }

            /**
             * Depends on the flags and version vector left by the latest getSize call. With both
             * repeat operations, versions start at index 3; with one, index 1 is that operation's
             * label and versions start at 2; with none they start at 1.
             */
            public Object getElementAt(final int index) {

                Object result = null;

                if ((currentProductOID != null) && (index >= 0)) {
                    if (reinstallEnabled || uninstallEnabled) {
                        if (reinstallEnabled && uninstallEnabled) {
                            switch (index) {
                                case 0:
                                    result = " ";
                                    break;
                                case 1:
                                    result = uninstallOperationString;
                                    break;
                                case 2:
                                    result = reinstallOperationString;
                                    break;
                                default:
                                    result = versionsVector.get(index - 3);
                                    break;
                            }
                        }
                        else {
                            switch (index) {
                                case 0:
                                    result = " ";
                                    break;
                                case 1:
                                    result = reinstallEnabled ? reinstallOperationString : uninstallOperationString;
                                    break;
                                default:
                                    result = versionsVector.get(index - 2);
                                    break;
                            }
                        }
                    }
                    else {
                        if (index == 0) {
                            result = " ";
                        }
                        else {
                            result = versionsVector.get(index - 1);
                        }
                    }
                }
                return result;

            }
        }
    }

    /**
     * Shows the progress text and makes the button visible only while the row's product has an
     * installation in progress.
     */
    private class ProgressCellRenderer extends FTableCellRenderer {
        ButtonCellComponent delegate = new ButtonCellComponent();

        ProgressCellRenderer() {
            setDelegate(delegate);
        }

        protected void setValue() {
            delegate.setText(value.toString());

            delegate.setButtonVisible(domainProgressManager.isHasInstallationInProgressForProduct(
                                          ieProductManager.getProductOIDAt(row)));
        }
    }

    /**
     * Lays the progress renderer out at the cell's size to get the button bounds, then shifts them
     * into table coordinates. Example: cell at (300, 48) and button bounds (80, 2, 16, 16) give
     * (380, 50, 16, 16).
     */
    private boolean isInButton(final Point point, final int row, final int column) {
        final JTable table = getTableComponent();
        final Rectangle cellRect = table.getCellRect(row, column, false);
        final JComponent component = (JComponent)table.prepareRenderer(progressCellRenderer, row,
                                                                       column);
        component.setSize(cellRect.width, cellRect.height);
        component.doLayout();

        final Rectangle buttonBounds = progressCellRenderer.delegate.getButtonBounds();
        buttonBounds.translate(cellRect.x, cellRect.y);
        return buttonBounds.contains(point) && progressCellRenderer.delegate.isButtonVisible();
    }

//--------------------------------------------------------------------------------
// ieProductManager
//--------------------------------------------------------------------------------

    private class IEProductManager
        extends DomainStructureAdapter
        implements ProductListener {
        /**
         * productOids and names always change together at the same index, so a row index means the
         * same product in both lists.
         */
        private final List productOids = new Vector();
        private final List names = new Vector();
        private final ProductCache         productCache = new ProductCache();
        private final SimpleVector         installedPlatformsCache = new SimpleVector();
        /**
         * Longest product name seen by addElement; startEditor sizes column 0 from it.
         */
        private String maxLengthProductName = "";

        private final Comparator oidComparator = MIBNode.getOIDComparator();

        IEProductManager() {}

        /**
         * Clears rows, caches and the version cache's versions, then rescans host platforms for
         * the new domain.
         */
        public final void start(final Domain currentDomain) {
            names.clear();
            productOids.clear();

            productCache.init();
            versionCache.clearVersions(true);
            installedPlatformsCache.clear();
            maxLengthProductName = "";

            traceDomainForOS(currentDomain);
        }

        /**
         * Walks the whole subtree and adds each host's platform built from id, name and version,
         * once per distinct value as decided by the list's contains check.
         */
        private void traceDomainForOS(final Domain domain) {
            if (domain != null) {
                if (domain instanceof Host) {
                    final Host host = (Host)domain;
                    final int platformID = host.getPlatformId();
                    final Platform platform = new Platform(platformID, productManager
                        .getPlatformName(platformID), host.getPlatformVersion());
                    if (!installedPlatformsCache.contains(platform)) {
                        installedPlatformsCache.add(platform);
                    }
                }

                int i = domain.getChildCount();
                while (--i >= 0) {
                    final Domain child = domain.getChildAt(i);
                    traceDomainForOS(child);
                }
            }
        }

/**
 * Sorts input List by OID and adds it to collection in that order.
 */
        final void addElements(Collection products) {
            if (!fsa.getGUIManager().isAdvancedGuiMode()) {
                List productList = new ArrayList();
                for (Iterator i = products.iterator(); i.hasNext(); ) {
                    Product product = (Product) i.next();
                    final String oid = product.getOID();
                    if (needProductInAVModeSet.contains(oid)) {
                        productList.add(product);
                    }
                }
                products = productList;
            }

            for (Iterator i = products.iterator(); i.hasNext(); ) {
                addElement(i.next());
            }
            for (Iterator i = products.iterator(); i.hasNext(); ) {
                addElement2(i.next());
            }
        }

        /**
         * Looks up the product's MIB, takes the child numbered 2 of the product node and its child
         * numbered 1, and uses it only when it is a leaf of type 6; it then listens to that leaf
         * on currentDomain and records the OID for later removal.
         */
        private void addElement2(final Object productObject) {
            if (productObject instanceof Product) {
                final Product product = (Product)productObject;
                final String productOID = product.getOID();

                final MIB mib = fsa.getMIBManager().getMib(productOID);
                if (mib != null) {
                    final int mibVersion = mib.getLatestVersion();
                    MIBNode statusSubTree = null;
                    MIBLeaf productVersionLeaf = null;
                    final MIBProduct mibProduct = mib.getCompany().getProduct();
                    statusSubTree = mibProduct.getChild(2L, mibVersion);
                    if ((statusSubTree != null) && (statusSubTree instanceof MIBTree)) {
                        final MIBNode versionNode = ((MIBTree)statusSubTree).getChild(1L,
                                                                                            mibVersion);
                        if ((versionNode != null) && (versionNode instanceof MIBLeaf)) {
                            productVersionLeaf = (MIBLeaf)versionNode;
                            if ((productVersionLeaf != null)
                                    && (productVersionLeaf.getType() == 6)) {
                                statusManager.addStatusChangeListener(currentDomain, productVersionLeaf.
                                                                      getNumberedOidString(), versionManager);
                                statusListenersNodeOid.add(productVersionLeaf.getNumberedOidString());
                                // Initial scan runs with update false, so every host under the
                                // domain is passed to the version cache; only when the product
                                // counts as installed is its version list recomputed with the
                                // version installed on all hosts.
                                final boolean isProductInstalled = versionManager.scanInstalledVersion(productOID,
                                                                                                       productVersionLeaf, currentDomain, false);
                                if (isProductInstalled) {
                                    updateVersionList(productOID, versionCache
                                                      .getVersionWhichInstalledOnAllHosts(productOID));
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Products already cached are skipped. binarySearch gives the insertion point as -(index +
         * 1): with rows [a, c], inserting b returns -2, so b goes to position 1. If the OID is
         * already a MIB-only row, only the cache gains the product.
         */
        final void addElement(final Object productObject) {
            if (productObject instanceof Product) {
                final Product product = (Product)productObject;
                final String productOID = product.getOID();

                if (!productCache.containtsProduct(productOID)) {
                    productCache.addProduct(product);
                    final int index = Collections.binarySearch(productOids, productOID, oidComparator);
                    if (index < 0) {
                        final int insertPosition = -(index + 1);
                        productOids.add(insertPosition, productOID);
                        names.add(insertPosition, product.getName());
                        if (maxLengthProductName.length() < product.getName().length()) {
                            maxLengthProductName = product.getName();
                        }
                    }
                    // Version list is computed here with no installed version; addElement2
                    // recomputes it once installed versions are known.
                    productCache.updateVersionList(productOID, installedPlatformsCache, null);
                }
            }
        }

        /**
         * Adds a row for a product known only from its MIB, reached when a status change reports
         * it installed; the longest-name tracking is not updated here.
         */
        private void addMIBProduct(final MIBProduct mibProduct) {
            final String productOID = mibProduct.getNumberedOidString();
            if (!productCache.containtsMIBProduct(productOID)) {
                productCache.addMIBProduct(mibProduct);

                final int index = Collections.binarySearch(productOids, productOID, oidComparator);
                if (index < 0) {
                    final int insertPosition = -(index + 1);
                    productOids.add(insertPosition, productOID);
                    names.add(insertPosition, mibProduct.getName());
                }
            }
        }

        /**
         * A MIB-only row is removed only when no installation is in progress for it and no package
         * Product exists for the same OID.
         */
        private void removeMIBProduct(final String productOID) {
            if (productCache.containtsMIBProduct(productOID)
                    && (!domainProgressManager
                            .isHasInstallationInProgressForProduct(productOID))
                    && !productCache.containtsProduct(productOID) ) {
                productCache.deleteMIBProduct(productOID);
                final int index = productOids.indexOf(productOID);
                names.remove(index);
                productOids.remove(index);
            }
        }

        /**
         * The package entry is always dropped, but the row stays while an installation is in
         * progress or the product is installed, so installed products remain listed.
         */
        final void deleteProduct(final String productOID) {
            productCache.deleteProduct(productOID);
            if (!domainProgressManager
                    .isHasInstallationInProgressForProduct(productOID)
                && (!versionCache.isProductInstalled(productOID))) {

                final int index = productOids.indexOf(productOID);
                if (index >= 0) {
                    names.remove(index);
                    productOids.remove(index);
                }
                productCache.deleteMIBProduct(productOID);
            }
        }

        void updateVersionList(final String productOID, final String installedVersion) {
            productCache.updateVersionList(productOID, installedPlatformsCache, installedVersion);
        }

        private String getMaxLengthProductName() {
            return maxLengthProductName;
        }

        final int size() {
            return names.size();
        }

        /**
         * An index past the end gives "" instead of an exception.
         */
        final String nameAt(final int index) {
            if (index < names.size()) {
                return names.get(index).toString();
            }
            else {
                return "";
            }
        }

        final int indexOf(final String oid) {
            return productOids.indexOf(oid);
        }

        /**
         * Out-of-range indices, including -1, return null; the combo model checks for null before
         * using the OID.
         */
        final String getProductOIDAt(final int index) {
            if ((index >= 0) && (index < productOids.size())) {
                return productOids.get(index).toString();
            }
            else {
                return null;
            }
        }

        final Product productAt(final int index) {

            if (index < productOids.size()) {
                return getProduct(getProductOIDAt(index));
            }
            else {
                return null;
            }
        }

        final Product getProduct(final String productOID) {
            return productCache.getProduct(productOID);
        }

        final boolean isEnableOperation(final String productOID) {
            return productCache.isEnableOperation(productOID);
        }

        /**
         * Reinstall or uninstall is offered exactly when the cache returns a repeat version for
         * that operation.
         */
        final boolean isEnableRepeatOperation(final String productOID, final boolean reinstall) {
           return (productCache.getPossibleRepeatProductVersion(productOID, reinstall) != null);
        }

        final boolean isEnableRepeatOperationAt(final int index, final boolean reinstall) {
            return isEnableRepeatOperation(getProductOIDAt(index), reinstall);
        }

        /**
         * Reports 0 versions when the current domain has no hosts, which disables the version
         * combo in the renderer.
         */
        final int getPossibleProductVersionsCountAt(final int index) {
            if (versionCache.getTotalSubHostssCount() > 0) {
                return getPossibleProductVersionsCount(getProductOIDAt(index));
            }
            else {
                return 0;
            }
        }

        final int getPossibleProductVersionsCount(final String productOID) {
            return productCache.getPossibleVersionCount(productOID);
        }

        final ProductVersionImpl getPossibleProductVersion(final String productOID,
                                                           final int versionIndex) {
            return productCache.getPossibleProductVersionAt(productOID, versionIndex);
        }

        final SimpleVector getPossibleProductVersionVector(final String productOID) {
            return productCache.getPossibleProductVersionsVector(productOID);
        }

        final ProductVersionImpl getPossibleRepeatProductVersionAt(final int index, final boolean type) {
            return getPossibleRepeatProductVersion(getProductOIDAt(index), type);
        }

        final ProductVersionImpl getPossibleRepeatProductVersion(final String productOID, final boolean type) {
            return productCache.getPossibleRepeatProductVersion(productOID, type);
        }

        final String getRepeatOperationStringAt(final int index, final boolean reinstall) {
            return getRepeatOperationString(getProductOIDAt(index), reinstall);
        }

        final String getRepeatOperationString(final String productOID, final boolean reinstall) {
            return productCache.getRepeatOperationString(productOID, reinstall);
        }

        /**
         * False when the product has no version vector; updateVersionToInstallData uses this to
         * drop install choices that are no longer offered.
         */
        final boolean isProductVersionAppropriate(final String productOID, final ProductVersionImpl productVersion) {
            boolean result = false;
            final SimpleVector versions = productCache.getPossibleProductVersionsVector(productOID);
            if (versions != null) {
                result = versions.contains(productVersion);
            }
            return result;
        }

        final MIBProduct mibProductAt(final int index) {
            return productCache.getMIBProduct(getProductOIDAt(index));
        }

        final boolean hasInstallationPackage(final int index) {
            return productAt(index) != null;
        }

//DomainStructureAdapter
        public void domainsChanged(final DomainStructureEvent event) {
            final List updatedDomains = event.getChildren();
            boolean needUpdate = false;
            if (updatedDomains != null) {
                for (final Iterator i = updatedDomains.iterator(); i.hasNext(); ) {
                    final Domain updatedDomain = (Domain)i.next();
                    if ((updatedDomain == currentDomain)
                            || ((currentDomain != null)
                                 && currentDomain.isDescendant(updatedDomain))) {
                        needUpdate = true;
                        break;
                    }
                }

                if (needUpdate) {
                    installedPlatformsCache.clear();
                    traceDomainForOS(currentDomain);
                    productCache.updateAllVersionList(installedPlatformsCache);
                    versionManager.updateVersionToInstallData();
                    tableModel.fireTableStructureChanged();
                }
            }
        }

        /**
         * Each product not yet cached goes through addElements on its own, so the advanced-mode
         * filter and the listener registration apply, and its version list is set from the version
         * installed on all hosts.
         */
        public void newProductAvailable(final ProductEvent event) {
            if (event != null) {
                final List list = event.getProductVersion();
                for (int i = 0; i < list.size(); i++) {
                    final Product product = (((ProductVersionImpl)list.get(i)).getProduct());
                    if ((product != null) && !productCache.containtsProduct(product.getOID())) {
                        final List l = new ArrayList();
                        l.add(product);
                        addElements(l);
                        updateVersionList(product.getOID(), versionCache
                                          .getVersionWhichInstalledOnAllHosts(product.getOID()));
                    }
                }
                if (!list.isEmpty()) {
                    tableModel.fireTableStructureChanged();
                }
            }
        }

        /**
         * Removes the product's row where deleteProduct allows it and always drops its pending
         * choice.
         */
        public void productHasBeenDeleted(final ProductEvent event) {
            if (event != null) {
                final List list = event.getProductVersion();
                for (int i = 0; i < list.size(); i++) {
                    final Product product = (((ProductVersionImpl)list.get(i)).getProduct());
                    if (product != null) {
                        final String productOID = product.getOID();
                        deleteProduct(productOID);
                        versionManager.deleteSelectedVersionForProduct(productOID);
                    }
                }
                if (!list.isEmpty()) {
                    tableModel.fireTableStructureChanged();
                }
            }
        }

        /**
         * Adds each new version to its product's cached versions and rebuilds the table once when
         * the event carried any versions.
         */
        public void newProductVersionAvailable(final ProductEvent event) {
            if (event != null) {
                final List list = event.getProductVersion();
                for (int i = 0; i < list.size(); i++) {
                    final ProductVersionImpl version = (ProductVersionImpl)list.get(i);
                    final Product product = version.getProduct();
                    productCache.addNewProductVersion(product.getOID(), version);
                }
                if (!list.isEmpty()) {
                    tableModel.fireTableStructureChanged();
                }
            }
        }


        /**
         * Removes each deleted version from the cache and from any pending choice that used it;
         * rows are unchanged, so only a data change is fired.
         */
        public void productVersionHasBeenDeleted(final ProductEvent event) {
            if (event != null) {
                final List list = event.getProductVersion();
                for (int i = 0; i < list.size(); i++) {
                    final ProductVersionImpl version = (ProductVersionImpl)list.get(i);
                    final Product product = version.getProduct();
                    if (product != null) {
                        final String productOID = product.getOID();
                        productCache.deleteProductVersion(productOID, version);
                        versionManager.deleteSelectedVersion(productOID, version);
                    }
                }
                if (!list.isEmpty()) {
                    tableModel.fireTableDataChanged();
                }
            }
        }

        /**
         * Returns the manager's own platform list; repackPackage copies it into a set before use.
         */
        private SimpleVector getInstalledPlatformAsVector() {
            return installedPlatformsCache;
        }
    }

//--------------------------------------------------------------------------------
// VERSION MANAGER
//--------------------------------------------------------------------------------

    private final class VersionManager implements StatusChangeListener {

        /**
         * A product is in at most one of the three operation maps, and versionToInstallCache holds
         * the displayed choice for every pending product; the start button is enabled exactly when
         * that cache is non-empty.
         */
        private final Map versionToInstall    = new Hashtable();
        private final Map versionToReinstall  = new Hashtable();
        private final Map versionToUninstall  = new Hashtable();
        private final Map versionToInstallCache  = new Hashtable();
        /**
         * Public StatusManager from fsa; inside this class it shadows the editor's private status
         * manager field of the same name.
         */
        private StatusManager statusManager   = null;
        private StopAllDialog stopAllDialog   = null;

        VersionManager() {
            statusManager = fsa.getStatusManager();
        }

        /**
         * Start tables are parsed first and the map they return is passed to ack tracing, so each
         * ack row is matched against tables already loaded.
         */
        void start() {
            traceAckTables(traceStartTables());
        }

        /**
         * Clears only pending choices; versions being installed and progress live in versionCache
         * and domainProgressManager.
         */
        void stop() {
            versionToInstall.clear();
            versionToReinstall.clear();
            versionToUninstall.clear();
            versionToInstallCache.clear();
        }

        /**
         * An ack table event updates that host's progress, repaints column 3 and rechecks stop;
         * any other OID is treated as a product version leaf and triggers a rescan of installed
         * versions.
         */
        public void statusChanged(final StatusChangeEvent e) {
            final String oid = e.getNumberedOIDString();
            if (oid.equals(ackTableNode.getNumberedOidString())) {
                updateHostProgress((Host)e.getSource(), null);
                tableModel.tableColumnUpdate(3);
                getStopComponent().setEnabled(versionManager.isStopOperationEnabled());
            }
            else {
                final MIB mib = mibManager.getMib(oid);
                final MIBProduct mibProduct = mib.getCompany().getProduct();
                final MIBNode eventNode = mib.getNode(oid, mib.getLatestVersion());
                if (eventNode instanceof MIBLeaf) {
                    if (mibProduct != null) {
                        final MIBLeaf leaf = (MIBLeaf)eventNode;
                        final String productOID = mibProduct.getNumberedOidString();
                        boolean isProductInstalled = true;
                        // A host source rescans just that host; any other source rescans the whole
                        // current domain.
                        if (e.getSource() instanceof Host) {
                            isProductInstalled = scanInstalledVersion(productOID, leaf, (Host)e
                                                                       .getSource(), true);
                        }
                        else {
                            isProductInstalled = scanInstalledVersion(productOID, leaf,
                                                                      currentDomain,
                                                                      true);
                        }
                        // Installed products get a row even without a package; otherwise the
                        // MIB-only row and the cached installed versions are removed.
                        if (isProductInstalled) {
                            ieProductManager.addMIBProduct(mibProduct);
                        }
                        else {
                            ieProductManager.removeMIBProduct(productOID);
                            versionCache.removeInstalledVersions(productOID);
                        }

                        ieProductManager.updateVersionList(productOID, versionCache
                                                           .getVersionWhichInstalledOnAllHosts(
                                                               productOID));
                        tableModel.fireTableDataChanged();
                    }
                }
            }
        }

        /**
         * Scans only with a non-null leaf and domain, but always returns what the version cache
         * currently says about the product.
         */
        boolean scanInstalledVersion(final String productOID, final MIBLeaf productVersionLeaf,
                                     final Domain currentDomain, final boolean update) {
            if ((productVersionLeaf != null) && (currentDomain != null)) {
                traceDomain(productOID, currentDomain, productVersionLeaf, update);
            }
            return versionCache.isProductInstalled(productOID);
        }

        private void traceDomain(final String productOID, final Domain domain,
                                 final MIBLeaf productVersionLeaf,
                                 final boolean update) {
            if (domain instanceof Host) {
                final SnmpVar version = (SnmpVar)statusManager.getStatus((Host)domain,
                                                                         productVersionLeaf
                                                                         .getNumberedOidString());

                // The && terms group before ||, so the test reads as a non-blank value or update
                // false: during an initial scan every host is passed to
                // addInstalledVersionForHost, while during an update a host reporting null or "
                // " has its version removed.
                if ((version != null) && (version.getValue() != null)
                        && (!version.getValue().trim().isEmpty()) || (!update)) {
                    versionCache.addInstalledVersionForHost(productOID, (Host)domain, version);
                }
                else {
                    versionCache.removeInstalledVersionForHost(productOID, (Host)domain);
                }
            }

            // Recurses into every child, so hosts nested at any depth are visited.
            int i = domain.getChildCount();
            while (--i >= 0) {
                final Domain child = domain.getChildAt(i);
                traceDomain(productOID, child, productVersionLeaf, update);
            }
        }

        /**
         * Does nothing without a current domain or when traceStartTables found no rows; a host is
         * updated directly, any other domain is walked as a super domain.
         */
        private void traceAckTables(final Map<Domain, ExtendedVar> allStartTables) {
            if ((currentDomain != null) && (allStartTables != null) && !allStartTables.isEmpty()) {
                if (currentDomain instanceof Host) {
                    updateHostProgress((Host)currentDomain, allStartTables);
                }
                else {
                    traceDomainAckTables((SuperDomain)currentDomain, allStartTables);
                }
            }
        }

        /**
         * Visits children recursively, updating each host and treating every other child as a
         * super domain.
         */
        private void traceDomainAckTables(final SuperDomain superDomain, final Map<Domain,ExtendedVar> allStartTables) {
            int i = superDomain.getChildCount();
            while (--i >= 0) {
                final Domain child = superDomain.getChildAt(i);
                if (child instanceof Host) {
                updateHostProgress((Host)child, allStartTables);
                }
                else {
                    traceDomainAckTables((SuperDomain)child, allStartTables);
                }
            }
        }

        /**
         * Parses the current domain's table, created if missing, including inherited rows; for
         * super domains also parses descendants' overriding tables with inherited rows skipped, so
         * each row is counted once. Returns null when no table has rows, for example a host with
         * an empty start table.
         */
        private Map<Domain,ExtendedVar> traceStartTables() {
            RITable currentStartTable = null;
            Map<Domain,ExtendedVar> allStartTables = null;

            if (currentDomain != null) {
                currentStartTable = fsa.getPolicyManager()
                    .getPolicyTable(currentDomain,
                                    startTableNode.getNumberedOidString(),
                                    PolicyManager.CreateTable.CREATE_TABLE);
                parseStartTable(currentStartTable, currentDomain, true);

                if (currentDomain instanceof SuperDomain) {
                    allStartTables
                        = fsa.getPolicyManager()
                        .getOverriddenPolicies(currentDomain, startTableNode,
                                               fsa.getPolicyManager().
                                               getCurrentPolicyData(),
                                               true);
                    for (Domain domain : allStartTables.keySet()) {
                        if (domain != currentDomain) {
                            parseStartTable((RITable)allStartTables.get(domain),
                                            domain, false);
                        }
                    }
                }
                // Map is created only when the current domain's own table has rows and no
                // overridden policies were fetched; its table is added only when non-empty.
                if ((allStartTables == null)
                    && (currentStartTable != null)
                    && (currentStartTable.size() > 0)) {
                    allStartTables = new HashMap();
                }
                if ((currentStartTable != null)
                    && (currentStartTable.size() > 0)) {
                    allStartTables.put(currentDomain, currentStartTable);
                }
            }
            return allStartTables;
        }

        /**
         * Reads the version pairs and operation type from the first cell of each row and registers
         * every pair as being installed and as pending on this domain; with checkInherited false,
         * inherited rows are skipped.
         */
        private void parseStartTable(final RITable startTable, final Domain domain,
                                     final boolean checkInherited) {
            if (startTable != null) {
                for (int rowIndex = 0; rowIndex < startTable.size(); rowIndex++) {
                    if (checkInherited || !startTable.isRowInheritedAt(rowIndex)) {
                        final Row row = startTable.rowAt(rowIndex);
                        Object productVersionObject
                            = row.fieldAt(0).getProperty(VERSION_PROPERTY_NAME);
                        // Falls back to the property name "versionProperty" when the named version
                        // property is absent.
                        if (productVersionObject == null)
                        {
                            productVersionObject = row.fieldAt(0)
                                .getProperty("versionProperty");
                        }
                        // Operation type defaults to Install and becomes Reinstall or Uninstall
                        // only on an exact string match.
                        String operationType = INSTALL_OPERATION_TYPE_PROPERTY_NAME;
                        final Object operationTypeObject
                            = row.fieldAt(0).getProperty(OPERATION_TYPE_PROPERTY_NAME);
                        if (operationTypeObject != null) {
                            if (operationTypeObject.toString().equals(
                                    REINSTALL_OPERATION_TYPE_PROPERTY_NAME))
                            {
                                operationType = REINSTALL_OPERATION_TYPE_PROPERTY_NAME;
                            }
                            else if (operationTypeObject.toString().equals(
                                    UNINSTALL_OPERATION_TYPE_PROPERTY_NAME))
                            {
                                operationType = UNINSTALL_OPERATION_TYPE_PROPERTY_NAME;
                            }
                        }

                        if (productVersionObject != null)
                            if (productVersionObject instanceof String[]) {
                                final String[] propertyArray = (String[])productVersionObject;

                                // Reads pairs while a partner element exists: an array of 5 yields
                                // pairs (0, 1) and (2, 3), and element 4 is ignored.
                                for (int i = 0; i + 1 < propertyArray.length; i += 2) {
                                    final String productOID = propertyArray[i];
                                    versionCache.addBeingInstalledVersion(productOID,
                                                                          propertyArray[i + 1],
                                                                          operationType,
                                                                          startTable.isRowInheritedAt(rowIndex));
                                    domainProgressManager.addLeftDomainForProduct(productOID, row.
                                                                                  fieldAt(0).toString(), domain, propertyArray[i + 1], operationType);
                                }
                            }
                    }
                }
            }
        }

        /**
         * For each ack row of the host, finds the matching start row by searching the host's table
         * and then each ancestor's, using the supplied map or else the policy manager without
         * creating tables; ack rows with no match are skipped.
         */
        void updateHostProgress(final Host host, final Map<Domain,ExtendedVar> allStartTables) {
            final Object ackTableObject = statusManager.getStatus(host, ackTableNode
                    .getNumberedOidString());
            if ((ackTableObject != null) && (ackTableObject instanceof Table)) {
                final Table ackTable = (Table)ackTableObject;
                Row ackRow, startRow;
                Domain startTableDomain;
                RITable startTable;
                for (final Enumeration e = ackTable.rows(); e.hasMoreElements(); ) {
                    ackRow = (Row)e.nextElement();

                    startRow = null;
                    startTable = null;
                    startTableDomain = host;
                    while ((startRow == null) && (startTableDomain != null)) {
                        if (allStartTables != null) {
                            startTable = (RITable) allStartTables.get(startTableDomain);
                        }
                        else {
                            startTable = fsa.getPolicyManager()
                                .getPolicyTable(startTableDomain,
                                                startTableNode.getNumberedOidString(),
                                                PolicyManager.CreateTable.DO_NOT_CREATE_TABLE);
                        }
                        if (startTable != null) {
                            final int startRowIndex = startTable.searchRow(ackRow);
                            if (startRowIndex != -1) {
                                startRow = startTable.rowAt(startRowIndex);
                            }
                            else {
                                startTableDomain =  startTableDomain.getParent();
                            }
                        }
                        else {
                            startTableDomain =  startTableDomain.getParent();
                        }
                    }

                    if (startRow != null) {
                        int resultIndex = 1;
                        try {
                            // Field 1 of the ack row holds the result code; a number format
                            // failure is rethrown as RuntimeException and stops the whole update.
                            resultIndex = ((SnmpInt)ackRow.fieldAt(1)).getIntValue();
                        }
                        catch (FNumberFormatException formatException) {
                            throw new RuntimeException(formatException);
                        }

                        Object productVersionObject
                            = startRow.fieldAt(0).getProperty(VERSION_PROPERTY_NAME);
                        if (productVersionObject == null) {
                            productVersionObject = startRow.fieldAt(0)
                                .getProperty("versionProperty");
                        }
                        if (productVersionObject != null)
                            if (productVersionObject instanceof String[]) {
                                final String[] propertyArray = (String[])productVersionObject;

                                // Finished rows, completed or failed, remove the host from each
                                // product's pending set, and the version handled is removed from
                                // the versions being installed.
                                if (resultIndex != ACK_IN_PROGRESS) {
                                    for (int i = 0; i + 1 < propertyArray.length; i += 2) {
                                        final String productOID = propertyArray[i];
                                        final String handled = domainProgressManager
                                            .removeLeftHostForProduct(productOID,
                                                                      startRow.fieldAt(0).toString(),
                                                                      host,
                                                                      (resultIndex == ACK_COMPLETED),
                                                                      ackRow.fieldAt(2),
                                                                      ackRow.fieldAt(3));
                                        if (handled != null) {
                                            versionCache.removeBeingInstalledVersion(productOID,
                                                                                     handled,
                                                                                     false);
                                        }
                                    }

                                }
                                // Progress column index follows the mode, 3 read-only or 4 admin.
                                tableModel.tableColumnUpdate(readOnlyMode ? 3 : 4);
                                if (!readOnlyMode) {
                                    // In admin mode a finished row that was set directly on this
                                    // host, which is not the current domain, is deleted together
                                    // with its package; startTableDomain is the domain whose table
                                    // held the row.
                                    if ((host != currentDomain)
                                        && (host == startTableDomain)
                                        && (resultIndex != ACK_IN_PROGRESS)
                                        && !startTable.isRowInherited(startRow)) {
                                        packageManager.deletePackage(startRow);
                                        startTable.clearRow(startRow);
                                    }
                                }
                            }
                    }

                }
            }
        }

        Row searchStartRow(final Map allStartTables, Domain domain, final Row ackRow) {

            Row startRow = null;
            RITable startTable;
            int startRowIndex;
            while ((startRow == null) && (domain != null)) {
                if (allStartTables != null) {
                    startTable = (RITable) allStartTables.get(domain);
                }
                else {
                    startTable = fsa.getPolicyManager().
                        getPolicyTable(domain,
                                       startTableNode.getNumberedOidString(),
                                       PolicyManager.CreateTable.DO_NOT_CREATE_TABLE);
                }

                if (startTable != null) {
                    startRowIndex = startTable.searchRow(ackRow);
                    if (startRowIndex != -1) {
                        startRow = startTable.rowAt(startRowIndex);
                    }
                    else {
                        domain = domain.getParent();
                    }
                }
                else {
                    domain = domain.getParent();
                }
            }
            return startRow;
        }

        /**
         * Clears the product from all maps first, so a new choice replaces the old one. A value
         * that trims to empty only clears; a ProductVersionImpl means install; a string equal to
         * the uninstall label and then the reinstall label picks those operations.
         */
        void addOperation(final String productOID, final Object installObject) {
            versionToInstall.remove(productOID);
            versionToReinstall.remove(productOID);
            versionToUninstall.remove(productOID);
            versionToInstallCache.remove(productOID);

            if ((installObject != null) && !(installObject.toString().trim().isEmpty())) {
                if (installObject instanceof ProductVersionImpl) {
                    versionToInstall.put(productOID, installObject);
                }
                else if (installObject.toString().equals(ieProductManager.getRepeatOperationString(productOID, false))) {
                    versionToUninstall.put(productOID, ieProductManager.getPossibleRepeatProductVersion(productOID, false));
                }
                else if (installObject.toString().equals(ieProductManager.getRepeatOperationString(productOID, true))) {
                    versionToReinstall.put(productOID, ieProductManager.getPossibleRepeatProductVersion(productOID, true));
                }
                // Any non-blank value is recorded as the displayed choice, including a string that
                // matched neither label.
                versionToInstallCache.put(productOID, installObject);
            }

            final boolean enabled = !versionToInstallCache.isEmpty();
            getStartComponent().setEnabled(enabled);
        }

        void deleteSelectedVersionForProduct(final String productOID) {
            versionToInstall.remove(productOID);
            versionToReinstall.remove(productOID);
            versionToUninstall.remove(productOID);
            versionToInstallCache.remove(productOID);
            tableModel.tableColumnUpdate(versionToInstallColumn);
            getStartComponent().setEnabled(versionManager.isStartOperationEnabled());
        }

        void deleteSelectedVersion(final String productOID, final ProductVersionImpl productVersion) {
            boolean removed = false;
            if (versionToInstall.containsValue(productVersion)) {
                removed = true;
                versionToInstall.remove(productOID);
            }
            if (versionToReinstall.containsValue(productVersion)) {
                removed = true;
                versionToReinstall.remove(productOID);
            }
            if (versionToUninstall.containsValue(productVersion)) {
                removed = true;
                versionToUninstall.remove(productOID);
            }
            if (removed) {
                versionToInstallCache.remove(productOID);
            }
            tableModel.tableColumnUpdate(versionToInstallColumn);
            getStartComponent().setEnabled(versionManager.isStartOperationEnabled());
        }

        void updateVersionToInstallData() {
            String oid;
            final Iterator iterator = versionToInstall.keySet().iterator();
            while (iterator.hasNext()) {
                oid = iterator.next().toString();
                if (!ieProductManager.isProductVersionAppropriate(oid, (ProductVersionImpl)versionToInstall.get(oid))) {
                    iterator.remove();
                    versionToInstallCache.remove(oid);
                }
            }
            final Iterator iterator2 = versionToReinstall.keySet().iterator();
            while (iterator2.hasNext()) {
                oid = iterator2.next().toString();
                if (!ieProductManager.isEnableRepeatOperation(oid, true)) {
                    iterator2.remove();
                    versionToInstallCache.remove(oid);
                }
            }
            final Iterator iterator3 = versionToUninstall.keySet().iterator();
            while (iterator3.hasNext()) {
                oid = iterator3.next().toString();
                if (!ieProductManager.isEnableRepeatOperation(oid, false)) {
                    iterator3.remove();
                    versionToInstallCache.remove(oid);
                }
            }

            tableModel.tableColumnUpdate(versionToInstallColumn);
            getStartComponent().setEnabled(versionManager.isStartOperationEnabled());
        }

        /**
         * Returns "" when the product has no pending choice, which the combo shows as empty.
         */
        Object getVersionsToInstall(final String productOID) {
            final Object version = versionToInstallCache.get(productOID);
            return (version != null) ? version : "";
        }

        /**
         * Installs, reinstalls and uninstalls are packaged separately with operation codes 0, 2
         * and 1, and their cancel, fail and success counts are summed.
         */
        void startAction() {
            int cancelOperationCount = 0;
            int failedOperationCount = 0;
            int successOperationCount = 0;
            int[] result;
            if (!versionToInstall.isEmpty()) {
                result = repackPackage(versionToInstall, 0);
                cancelOperationCount += result[0];
                failedOperationCount += result[1];
                successOperationCount += result[2];
            }
            if (!versionToReinstall.isEmpty()) {
                result = repackPackage(versionToReinstall, 2);
                cancelOperationCount += result[0];
                failedOperationCount += result[1];
                successOperationCount += result[2];
            }
            if (!versionToUninstall.isEmpty()) {
                result = repackPackage(versionToUninstall, 1);
                cancelOperationCount += result[0];
                failedOperationCount += result[1];
                successOperationCount += result[2];
            }

            tableModel.tableColumnUpdate(versionToInstallColumn);
            tableModel.tableColumnUpdate(3);
            tableModel.tableColumnUpdate(4);

           final GUIManagerInt guiManager = fsa.getGUIManager();
           // Each non-zero count shows one message, the full variant when the other two counts are
           // zero; example: 2 successes and 1 cancel show both the partial cancel and the partial
           // success message.
           if (cancelOperationCount > 0) {
                if (failedOperationCount == 0 && successOperationCount == 0) {
                    guiManager.showMessage(ResourceUtils.getResourceString("distributionCanceledMessage"));
                }
                else {
                    guiManager.showMessage(ResourceUtils.getResourceString("someDistributionCanceledMessage"));
                }
            }
            if (failedOperationCount > 0) {
                if (cancelOperationCount == 0 && successOperationCount == 0) {
                    guiManager.showMessage(ResourceUtils.getResourceString("distributionFailedMessage"));
                }
                else {
                    guiManager.showMessage(ResourceUtils.getResourceString("someDistributionFailedMessage"));
                }
            }
            if (successOperationCount > 0) {
                if (failedOperationCount == 0 && cancelOperationCount == 0) {
                    guiManager.showMessage(ResourceUtils
                                       .getResourceString("installationPacketsCreatedMessage"));
                }
                else {
                    guiManager.showMessage(ResourceUtils
                                       .getResourceString("someInstallationPacketsCreatedMessage"));
                }
            }
        }

        /**
         * Values are copied into a list whose order ties each version to its results: element 2k
         * of the result list is the outcome for version k, and element 2k+1 is stored once as the
         * first entry of that package's vector.
         */
        int[] repackPackage(final Map startOperationVersionCache, final int operationType) {
            int cancelOperationCount = 0;
            int failedOperationCount = 0;
            int successOperationCount = 0;

            String name;
            final List versionVector = new ArrayList();
            for (Iterator valueIterator = startOperationVersionCache.values().iterator(); valueIterator.hasNext(); ) {
                versionVector.add(valueIterator.next());
            }

            // Packages are created for the distinct platforms found on hosts under the current
            // domain.
            final SimpleVector v = ieProductManager.getInstalledPlatformAsVector();
            final Set platforms = new HashSet();
            int platformIndex = v.size();
            while (--platformIndex >= 0) {
                platforms.add(v.get(platformIndex));
            }

            final List resultVector = productManager.createPackage(operationType, versionVector, platforms, true);
            Object resultObject;
            int resultIndex;
            SimpleVector rowVector;

            final Map resultTable = new Hashtable();
            if (resultVector != null) {
                for (resultIndex = 0; resultIndex < resultVector.size(); resultIndex += 2) {
                    resultObject = resultVector.get(resultIndex);
                    // A String outcome is a package name and counts as success, null counts as
                    // cancel, anything else as failure. Example: ["p", x, null, y, "p", x] groups
                    // versions 0 and 2 under "p", cancels version 1 and returns {1, 0, 2}.
                    if (resultObject instanceof String) {
                        successOperationCount++;
                        final ProductVersionImpl productVersion = (ProductVersionImpl)versionVector.get(resultIndex / 2);
                        if (resultTable.containsKey(resultObject)) {
                            rowVector = (SimpleVector)resultTable.get(resultObject);
                        }
                        else {
                            rowVector = new SimpleVector();
                            resultTable.put(resultObject, rowVector);
                            rowVector.add(resultVector.get(resultIndex + 1));
                        }
                        rowVector.add(productVersion);
                    }
                    else if (resultObject == null) {
                        cancelOperationCount++;
                    }
                    else {
                        failedOperationCount++;
                        if (resultObject instanceof RuntimeException) {
                            final Throwable ex = (Throwable)resultObject;
                            ErrorLog.log(ex);
                            fsa.getGUIManager().showErrorMessage(ResourceUtils
                                                             .getResourceString("cannotMakeInstallationPacketMessage"));
                        }
                    }
                }
            }

            if (!resultTable.isEmpty()) {
                // Operation code 0 maps to Install, 2 to Reinstall, and any other code to
                // Uninstall.
                final String operationTypeString =  (operationType == 0 ? INSTALL_OPERATION_TYPE_PROPERTY_NAME :
                                                operationType == 2 ? REINSTALL_OPERATION_TYPE_PROPERTY_NAME :
                                                UNINSTALL_OPERATION_TYPE_PROPERTY_NAME);
                for (final Iterator iterator = resultTable.keySet().iterator(); iterator.hasNext(); ) {
                    name = iterator.next().toString();
                    rowVector = (SimpleVector)resultTable.get(name);
                    // The vector's first entry is the stored extra value, hence size - 1 versions;
                    // example: [d, v1, v2] becomes [oid1, ver1, oid2, ver2].
                    final String[] propertyArray = new String[(rowVector.size() - 1)  * 2];
                    for (int propertyIndex = 0; propertyIndex < (rowVector.size() - 1) * 2; propertyIndex += 2) {
                        final ProductVersionImpl version = (ProductVersionImpl)rowVector.get(propertyIndex / 2 + 1);
                        propertyArray[propertyIndex]     = version.getProduct().getOID();
                        propertyArray[propertyIndex + 1] = version.getVersion();
                    }

                    // Row cells: 0 a new serial number carrying the version and operation
                    // properties, 1 the package name, 2 an empty display string, 3 the stored
                    // extra value as text.
                    final SnmpVar[] rowCells = new SnmpVar[4];
                    rowCells[1] = new SnmpString(name, null, null);
                    rowCells[2] = new SnmpDisplayString("", null, null);
                    rowCells[3] = new SnmpDisplayString(rowVector.get(0).toString(), null, null);
                    packageManager.addPackageName(name, true);

                    rowCells[0] = new SnmpBigInteger(sessionManager
                                                    .getNextSerialNumber().toString(), null, null);

                    rowCells[0].setProperty(VERSION_PROPERTY_NAME, propertyArray);
                    rowCells[0].setProperty(OPERATION_TYPE_PROPERTY_NAME, operationTypeString);

                    // The row is added to the current domain's start table, and its serial is
                    // recorded with the domain so undo can find and clear that row.
                    final Row newRow = currentDomainStartTable.createRow(rowCells);
                    currentDomainStartTable.addRow(newRow);
                    undoManager.addStartedOperationID(rowCells[0].toString(), currentDomain);
                    // Each product is marked as being installed, its pending choice is removed,
                    // and the current domain is registered as pending with the progress manager.
                    for (int propertyIndex = 0; propertyIndex + 1 < propertyArray.length; propertyIndex += 2) {
                        final String productOID = propertyArray[propertyIndex];
                        versionCache.addBeingInstalledVersion(productOID, propertyArray[propertyIndex + 1],
                                                              operationTypeString,
                                                              false);
                        switch (operationType) {
                            case 0: {
                                versionToInstall.remove(productOID);
                                break;
                            }
                            case 1: {
                                versionToUninstall.remove(productOID);
                                break;
                            }
                            case 2: {
                                versionToReinstall.remove(productOID);
                                break;
                            }
                        }
                        versionToInstallCache.remove(productOID);

                        domainProgressManager
                            .addLeftDomainForProduct(productOID, rowCells[0].toString(), currentDomain, propertyArray[propertyIndex + 1], operationTypeString);
                    }
                }
            }

            return  new int[] {cancelOperationCount, failedOperationCount, successOperationCount};
        }

        /**
         * The dialog is built once, seeded with the saved recursive preference, and asked whether
         * the current domain is a host. On confirmation, the current domain's own rows are
         * recorded for undo, tables are emptied, and versions and progress are rebuilt from what
         * remains.
         */
        void stopAction() {
            if (stopAllDialog == null) {
                stopAllDialog
                    = new StopAllDialog(fsa.getGUIManager().getMainWindow(),
                                        fsa.getGUIManager().getMessageBoxTitle(),
                                        fsa.getSessionManager().
                                        getBooleanProperty(stopRecursivelyPropertyName,
                                                false));
            }
            if (stopAllDialog.ask(currentDomain instanceof Host)) {
                fsa.getSessionManager().
                    setBooleanProperty(stopRecursivelyPropertyName,
                                       stopAllDialog.isRecursive());
                Row startRow;
                String packageName;
                for (int i = 0; i < currentDomainStartTable.size(); i++) {
                    if (!currentDomainStartTable.isRowInheritedAt(i)) {
                        startRow = currentDomainStartTable.rowAt(i);
                        undoManager.addStoppedOperationRow(startRow, currentDomain);

                        packageName = startRow.fieldAt(1).getValue();
                        packageManager.addPackageName(packageName, false);
                        }
                    }
                // Stop runs after the current domain's rows were recorded, because
                // stopAllInstallations records rows only for other domains.
                stopInstallOperation(currentDomain, stopAllDialog.isRecursive());
                domainProgressManager.resetHostStatistics();
                versionCache.clearVersions(false);
                traceAckTables(traceStartTables());
                tableModel.tableColumnUpdate(versionToInstallColumn);
                tableModel.tableColumnUpdate(3);
                tableModel.tableColumnUpdate(4);
                // A yes reply to the confirmation distributes the changed policies at once. Any
                // other reply leaves them unsaved.
                if (fsa.getGUIManager().askConfirmation(ResourceUtils
                                                        .getResourceString("distributePoliciesConfirmationQuestion")) == JOptionPane.YES_OPTION) {
                    fsa.getGUIManagerPrv().distributePolicies();
                    }
                }
            }

        /**
         * A host or a non-recursive stop empties only the current domain's table, which is not
         * created when missing; a recursive stop on a super domain empties every table returned as
         * overriding policy for it.
         */
        private void stopInstallOperation(final Domain domain, final boolean isRecursive) {
            Map<Domain,ExtendedVar> allStartTables;
            RITable currentStartTable;
            if ((domain instanceof Host) || !isRecursive) {
                currentStartTable = fsa.getPolicyManager()
                    .getPolicyTable(currentDomain,
                                    startTableNode.getNumberedOidString(),
                                    PolicyManager.CreateTable
                                    .DO_NOT_CREATE_TABLE);
                if (currentStartTable != null) {
                    stopAllInstallations(currentStartTable, domain);
                }
            }
            else {
                allStartTables
                    = fsa.getPolicyManager()
                    .getOverriddenPolicies(currentDomain, startTableNode,
                                           fsa.getPolicyManager().
                                           getCurrentPolicyData(),
                                           true);
                for (Domain subDomain : allStartTables.keySet()) {
                    stopAllInstallations((RITable)allStartTables.get(subDomain),
                                         subDomain);
                }
            }
        }

        /**
         * Records non-inherited rows for undo only for domains other than the current one, whose
         * rows stopAction already recorded, so each row is recorded once; then removes all rows.
         */
        private void stopAllInstallations(final RITable domainStartTable, final Domain domain) {
            Row startRow;
            String packageName;
            for (int i = 0; i < domainStartTable.size(); i++) {
                if (!domainStartTable.isRowInheritedAt(i) && (domain != currentDomain)) {
                    startRow = domainStartTable.rowAt(i);
                    undoManager.addStoppedOperationRow(startRow, domain);
                    packageName = startRow.fieldAt(1).getValue();
                    packageManager.addPackageName(packageName, false);
                }
            }
            domainStartTable.removeAllRows();
        }

        boolean isStartOperationEnabled() {
            return !versionToInstallCache.isEmpty();
        }

        /**
         * Stop is available when the current domain's table has rows, or for a super domain when
         * the version cache still reports operations that can be stopped.
         */
        boolean isStopOperationEnabled() {
            return (currentDomainStartTable != null)
                    && (currentDomain != null)
                    && (versionCache != null)
                    && (!currentDomainStartTable.isEmpty()
                        || ((currentDomain instanceof SuperDomain)
                             && versionCache.hasOperationForStopping()
                           ));
        }

        boolean isProductInstalledOnHost(final String productOID, final Host host) {
            return versionCache.isProductInstalledOnHost(productOID, host);
        }
    }

//--------------------------------------------------------------------------------
// UNDO DATA MANAGER
//--------------------------------------------------------------------------------

    private final class UndoDataManager extends PolicyDataAdapter {
        Map startedOperationID = new Hashtable();
        Map stoppedOperationRows = new Hashtable();
        /**
         * Own copy of the selected domain, used only by restart to detect a change; separate from
         * the editor's currentDomain.
         */
        Domain currentDomain = null;

        UndoDataManager() {}

        void start() {
            currentDomain = fsa.getGUIManager().getSelectedDomain();
        }

        void stop() {
            startedOperationID.clear();
            stoppedOperationRows.clear();
            currentDomain = null;
        }

        void restart() {
            if (currentDomain != fsa.getGUIManager().getSelectedDomain()) {
                stop();
                start();
            }
        }

        void addStartedOperationID(final String operationID, final Domain domain) {
            // Key is the serial, a space and the domain ID, for example "1042 7"; undoAction takes
            // the text before the first space as the serial.
            startedOperationID.put(operationID + ' ' + domain.getID(), domain);
            getUndoComponent().setEnabled(true);
        }

        /**
         * Stopping a row started since the last save cancels both records: the started entry is
         * removed instead of recording the stopped row, and undo stays enabled only if other
         * records remain.
         */
        void addStoppedOperationRow(final Row startRow, final Domain domain) {
            if (startedOperationID.remove(startRow.fieldAt(0).toString() + ' '
                    + domain.getID()) == null)
            {
                stoppedOperationRows.put(startRow, domain);
                getUndoComponent().setEnabled(true);
                }
            else {
                getUndoComponent().setEnabled(!startedOperationID.isEmpty() || !stoppedOperationRows.isEmpty());
            }
        }

        public void currentPolicyDataSaved(final PolicyDataEvent event) {
            startedOperationID.clear();
            stoppedOperationRows.clear();
            getUndoComponent().setEnabled(false);
        }

        /**
         * Clears each started row found in its domain's table along with its package, re-adds each
         * stopped row and removes its package name from the stop list, then empties both records
         * and rebuilds versions and progress from the tables.
         */
        void undoAction() {
            String operationID;
            Row  startRow;
            String key;
            Domain domain;
            RITable startTable;
            int startRowIndex;
            for (final Iterator i = startedOperationID.keySet().iterator(); i.hasNext(); ) {
                final SnmpVar[] rowCells = new SnmpVar[4];
                key = i.next().toString();
                operationID = key.substring(0, key.indexOf(" "));
                // Probe row carries only the serial in its first cell and is used solely for
                // searchRow in the domain's start table.
                rowCells[0] = new SnmpDisplayString(operationID, null, null);

                domain = (Domain)startedOperationID.get(key);
                startTable = (RITable)fsa.getPolicyManager()
                    .getPolicy(domain, startTableNode);

                if (startTable != null) {
                    startRowIndex = startTable.searchRow(startTable.createRow(rowCells));
                    if (startRowIndex >= 0) {
                        packageManager.deletePackage(startTable.rowAt(startRowIndex));
                        startTable.clearRowAt(startRowIndex);
                    }
                }
            }
            String packageName;
            for (final Iterator i = stoppedOperationRows.keySet().iterator(); i.hasNext(); ) {
                startRow = (Row)i.next();
                domain = (Domain)stoppedOperationRows.get(startRow);

                packageName = startRow.fieldAt(1).getValue();

                startTable = (RITable)fsa.getPolicyManager()
                    .getPolicy(domain, startTableNode);

                // A stopped row is restored only when its domain's start table can still be
                // obtained; otherwise it is dropped when the records are cleared below.
                if (startTable != null) {
                    startTable.addRow(startRow);
                    packageManager.removePackageName(packageName, false);
                }
            }

            startedOperationID.clear();
            stoppedOperationRows.clear();

            domainProgressManager.resetHostStatistics();
            versionCache.clearVersions(false);

            // versionManager.start reparses start and ack tables after the version cache and host
            // statistics were reset.
            versionManager.start();
        }
    }
}
