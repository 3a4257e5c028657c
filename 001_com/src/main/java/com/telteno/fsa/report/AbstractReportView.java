/*
 * Builds a report panel: a sortable table over a report table model, a stats label, and selection,
 * acknowledge and delete controls that exist only outside read-only mode. Subclasses pass a model
 * to init. init creates the components first and then wires renderers, editors and listeners,
 * because that wiring reads the fields created earlier. Refresh, acknowledge, delete and
 * loader-priority requests go to the report manager. Table selection and model events keep the
 * stats label and button enablement in step, and domain-tree selection either refreshes the report
 * or stops loading. dispose saves the table layout and, unless the application is exiting, removes
 * the listeners registered on shared objects.
 */
package com.telteno.fsa.report;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.ui.ActionCommands;
import com.telteno.fsa.ui.FSAView;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FMenuItem;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPopupMenu;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.SortingDirection;
import com.telteno.shaded.common.awt.table.FTableColumnModel;
import com.telteno.shaded.common.awt.table.SortingChangeEvent;
import com.telteno.shaded.common.awt.table.SortingChangeListener;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.IntVector;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Subclasses supply getID and must call init before the view is used. Implementing the
 * column-constants interface lets the switch cases below use ACK and SEVR directly.
 */
abstract public class AbstractReportView extends FSAView
    implements AbstractReportViewColumnConsts, ActionCommands, Debug {

    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Joined with tablePropertySuffix, this forms the key under which restoreUIState and
     * saveUIState keep the column layout and sorting.
     */
    static final String REPORT_TABLE_PROPERTY_PREFIX = "fsa.ui.";
    private static final String COMMON_REFRESH = Resources.get("refresh");
    private static final String COMMON_DELETE = Resources.get("delete");
    private static final String COMMON_SELECTALL = Resources.get("selectAll");

    /**
     * Read by viewSelected: while false, showing the view schedules a full refresh; once true,
     * showing it only raises the loader priority. Nothing in this class sets it.
     */
    public boolean refreshed = false;

    public FTable table;

    protected AbstractReportManagerPrv reportManager;

    protected AbstractReportTableModel model;

    protected AbstractReportComparator comparator;

    /**
     * Appended to REPORT_TABLE_PROPERTY_PREFIX, so each report kind keeps its own saved table
     * state.
     */
    protected final String tablePropertySuffix;

    /**
     * Selects the "stats.<suffix>" resource; its two arguments are the selected row count and the
     * total row count.
     */
    protected final String stringResourceSuffix;


    FScrollPane tableSP;
    JButton refreshButton;
    JButton selectAllButton;
    /**
     * In read-only mode these buttons and the ack, unack and delete menu items stay null; every
     * use of them below is guarded by an isReadOnlyMode check.
     */
    JButton selectAckButton;
    JButton ackButton;
    JButton unackButton;
    JButton deleteButton;
    JPopupMenu contextMenu;
    JMenuItem refreshMenuItem;
    JMenuItem ackMenuItem;
    JMenuItem unackMenuItem;
    JMenuItem deleteMenuItem;
    JLabel statsLabel;

    /**
     * Created at construction, so getContainer returns the same panel before and after init.
     */
    private JPanel reportPanel = new FPanel(new FGridBagLayout());
    /**
     * The action listeners are kept so the context-menu items can reuse the same instances as the
     * buttons.
     */
    private ActionListener refreshActionListener;
    private ActionListener ackActionListener;
    private ActionListener unackActionListener;
    private ActionListener deleteActionListener;
    /**
     * These listeners sit on the model, the domain view and the GUI manager; they are kept so
     * dispose can unregister them.
     */
    private TableModelListener reportModelListener;
    private DomainManagerPrv.InterruptedSelectionListener interruptedSelectionListener;
    private DomainManagerPrv.DelayedSelectionListener delayedSelectionListener;
    protected ChangeListener tabListener;

    public AbstractReportView(FsaPrivateApi fsa, AbstractReportManagerPrv reportManager, String tablePropertySuffix, String stringResourceSuffix) {
        super(fsa);
        this.reportManager = reportManager;
        this.tablePropertySuffix = tablePropertySuffix;
        this.stringResourceSuffix = stringResourceSuffix;
    }

    abstract public String getID();

    /**
     * The comparator is taken from the model itself, so the sorting listener changes the same
     * object the model sorts with. createUI must run before initUI, which uses the table, the
     * scroll pane, the buttons and the stored listeners.
     */
    protected void init(AbstractReportTableModel reportTableModel) {

        model = reportTableModel;
        comparator = model.comparator;

        createUI();
        initUI();
    }

    /**
     * initTable must come first: it installs the model, and initRenderers reads the column model
     * that setting the model produces.
     */
    private void initUI() {
        initTable();
        initRenderers();
        initAckEditor();
        initContextMenu();
        addReportSelectionListener();
        addReportModelListener();
        addDomainSelectionListener();
        addKeyListener();
        addSortingChangeListener();
        addButtonStateListeners();
        addTabListener();
    }

    private void createUI() {
        table = new FTable();
        tableSP = new FScrollPane(table);
        tableSP.setBorderMask(5);

        JPanel buttonsPanel = new FPanel(new FGridBagLayout());
        buttonsPanel.setOpaque(false);

        refreshButton = new FButton(COMMON_REFRESH, Resources.getMnemonic("refreshMnemonic"));
        statsLabel = new FLabel(Resources.get("stats." + stringResourceSuffix, "0", "0"));

        // The table spans both grid columns and takes all extra space (weights 1,1, fill BOTH).
        // The stats label sits below it and the button panel in the third row.
        reportPanel.add(tableSP,
                FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1, 1,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        0, 0, 0, 0, 0, 0));
        reportPanel.add(statsLabel,
                FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        3, 7, 0, 0, 0, 0));
        reportPanel.add(buttonsPanel,
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        0, 0, 0, 0, 0, 0));

        buttonsPanel.add(refreshButton,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        5, 5, 5, 5, 0, 0));

        refreshButton.addActionListener(refreshActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {

                reportManager.refresh();
            }
        });

        // Read-only mode skips every editing control, leaving only Refresh.
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {

            selectAllButton = new FButton(COMMON_SELECTALL, Resources.getMnemonic("selectAllMnemonic"));
            selectAckButton = new FButton(Resources.get("selectAck"), Resources.getMnemonic("selectAckMnemonic"));
            ackButton = new FButton(Resources.get("ackButton"), Resources.getMnemonic("ackMnemonic"));
            unackButton = new FButton(Resources.get("unackButton"), Resources.getMnemonic("unackMnemonic"));
            deleteButton = new FButton(COMMON_DELETE, Resources.getMnemonic("deleteMnemonic"));

            // All editing buttons start disabled. The model listener enables Select All and Select
            // Ack once rows exist; the selection listener enables Ack, Unack and Delete.
            selectAllButton.setEnabled(false);
            selectAckButton.setEnabled(false);
            ackButton.setEnabled(false);
            unackButton.setEnabled(false);
            deleteButton.setEnabled(false);

            // The buttons form two rows of three: Refresh, Select All, Select Ack on top, then
            // Ack, Unack, Delete.
            buttonsPanel.add(selectAllButton,
                    FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            5, 0, 5, 5, 0, 0));
            buttonsPanel.add(selectAckButton,
                    FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1, 0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            5, 0, 5, 5, 0, 0));
            buttonsPanel.add(ackButton,
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            0, 5, 5, 5, 0, 0));
            buttonsPanel.add(unackButton,
                    FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1, 0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            0, 0, 5, 5, 0, 0));
            buttonsPanel.add(deleteButton,
                    FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 1, 0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            0, 0, 5, 5, 0, 0));

            selectAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    selectAll();
                }
            });

            selectAckButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    selectAck();
                }
            });

            ackButton.addActionListener(ackActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {

                    // Sends the indices of the currently selected table rows; Unack sends the same
                    // indices with false.
                    reportManager.setAck(table.getSelectedRows(), true);
                }
            });

            unackButton.addActionListener(unackActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    reportManager.setAck(table.getSelectedRows(), false);
                }
            });

            deleteButton.addActionListener(deleteActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    reportManager.delete(table.getSelectedRows());
                }
            });
        }
    }

    private void initTable() {
        table.setModel(model);
        table.setAlwaysShowToolTip(1, true);
        // With auto-resize off, columns are not squeezed to fit the viewport and the scroll pane
        // shows a horizontal scrollbar instead.
        table.setAutoResizeMode(FTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(true);
        table.setSortingEnabled(true);
        // Recovers the layout and sorting that dispose saved under the same key. The comparator
        // then copies the restored order and directions, so the model sorts the way the header
        // shows.
        table.restoreUIState(fsa.getSessionManagerPrv(),
                REPORT_TABLE_PROPERTY_PREFIX+tablePropertySuffix);
        comparator.sortingOrder = table.getSortingOrder();
        comparator.sortingDirections = table.getSortingDirections();
    }

    /**
     * Walks all columns, hidden ones included, and picks each renderer by model index rather than
     * position, so reordered columns still get the right one. All columns other than ACK and SEVR
     * share one renderer instance.
     */
    private void initRenderers() {

        final FTableColumnModel columnModel = (FTableColumnModel)table.getColumnModel();
        final List columns = columnModel.getAllColumns();
        int n = model.getColumnCount();
        final AbstractReportOtherRenderer otherRenderer = new AbstractReportOtherRenderer(model); 
        for (int i = 0; i < n; i++) {
            final TableColumn column = (TableColumn)columns.get(i);
            final TableCellRenderer cellRenderer;
            switch (column.getModelIndex()) {
            case ACK:
                cellRenderer = new AbstractReportAckRenderer(fsa.getSessionManagerPrv().isReadOnlyMode(), model);
                break;
            case SEVR:
                cellRenderer = new AbstractReportSeverityRenderer();
                break;
            default:
                cellRenderer = otherRenderer;
            }
            column.setCellRenderer(cellRenderer);
        }
    }

    /**
     * The acknowledge checkbox can be edited only outside read-only mode, because no Boolean
     * editor is installed otherwise.
     */
    private void initAckEditor() {

        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            table.setDefaultEditor(Boolean.class, new AbstractReportAckEditor(table));
        }
    }

    private void initContextMenu() {
        contextMenu = new FPopupMenu();
        refreshMenuItem = new FMenuItem(COMMON_REFRESH, null);
        refreshMenuItem.addActionListener(refreshActionListener);
        contextMenu.add(refreshMenuItem);
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            ackMenuItem = new FMenuItem(Resources.get("ackButton"), null);
            unackMenuItem = new FMenuItem(Resources.get("unackButton"), null);
            deleteMenuItem = new FMenuItem(COMMON_DELETE, null);
            ackMenuItem.addActionListener(ackActionListener);
            unackMenuItem.addActionListener(unackActionListener);
            deleteMenuItem.addActionListener(deleteActionListener);
            contextMenu.add(ackMenuItem);
            contextMenu.add(unackMenuItem);
            contextMenu.add(deleteMenuItem);
        }

        // The popup trigger is checked on both press and release because platforms differ in which
        // of the two events carries it.
        final MouseListener contextMenuListener = new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e.getComponent(), e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e.getComponent(), e.getX(), e.getY());
                }
            } 

            // Menu enablement is copied from the matching buttons each time the menu is shown, so
            // the menu keeps no state of its own.
            private void showContextMenu(Component source, int x, int y) {
                refreshMenuItem.setEnabled(refreshButton.isEnabled());
                if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
                    ackMenuItem.setEnabled(ackButton.isEnabled());
                    unackMenuItem.setEnabled(unackButton.isEnabled());
                    deleteMenuItem.setEnabled(deleteButton.isEnabled());
                }
                contextMenu.pack();
                contextMenu.show(source, x, y);
            }
        };
        // Listening on the viewport as well as the table lets a click in the empty area below the
        // last row open the menu.
        tableSP.getViewport().addMouseListener(contextMenuListener);
        table.addMouseListener(contextMenuListener);
    }

    private void addReportSelectionListener() {

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The editor is updated only when this view is the current tab; the stats label is
                // updated on every selection change.
                if (isCurrentView()) {
                    fsa.getGUIManagerPrv().updateEditor(false);
                }

                // For example, 2 selected rows out of 10 passes 2 and 10 to the stats resource.
                statsLabel.setText(Resources.get("stats." + stringResourceSuffix, new Integer(
                        table.getSelectedRowCount()), new Integer(table.getRowCount())));
            }
        });
    }

    private void addReportModelListener() {

        model.addTableModelListener(reportModelListener = new TableModelListener() {
            public void tableChanged(TableModelEvent evt) {

                int rowCount = table.getRowCount();
                statsLabel.setText(Resources.get("stats." + stringResourceSuffix, new Integer(
                        table.getSelectedRowCount()), new Integer(rowCount)));

                // Plain cell UPDATE events do not change the row count, so only inserts, deletes
                // and structure changes toggle Select All and Select Ack. For example, a delete
                // that leaves 0 rows disables both buttons.
                if (evt.getType() != TableModelEvent.UPDATE) {
                    if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
                        boolean reportViewIsNotEmpty = (rowCount > 0);
                        selectAllButton.setEnabled(reportViewIsNotEmpty);
                        selectAckButton.setEnabled(reportViewIsNotEmpty);
                    }
                }
            }
        });
    }

    /**
     * A delayed selection event runs domainSelectionChanged, which subclasses may override. An
     * interrupted selection event stops any load in progress.
     */
    private void addDomainSelectionListener() {

        final PolicyDomainView policyDomainView = fsa.getGUIManagerPrv().getPolicyDomainView();
        policyDomainView.addDelayedSelectionListener(delayedSelectionListener = new DomainManagerPrv.DelayedSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                domainSelectionChanged();

            }

        });
        policyDomainView.addInterruptedSelectionListener(interruptedSelectionListener = new DomainManagerPrv.InterruptedSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                reportManager.stopLoading();
            }
        });
    }
    
    protected void domainSelectionChanged() {
        reportManager.refresh();
    }

    private void addKeyListener() {

        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            table.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {

                    // Pressing Delete sends the current selection to the manager directly, without
                    // checking whether the Delete button is enabled.
                    if (evt.getKeyCode() == KeyEvent.VK_DELETE) {

                        reportManager.delete(table.getSelectedRows());
                    }
                }
            });
        }
    }

    private void addSortingChangeListener() {
        table.addSortingChangeListener(new SortingChangeListener() {
            public void sortingChanged(SortingChangeEvent evt) {

                Frame mainFrame = fsa.getGUIManagerPrv().getMainFrame();

                try {

                    // The comparator gets the new order before resort, so resort uses it.
                    comparator.sortingOrder = evt.getSortingOrder();
                    comparator.sortingDirections = evt.getSortingDirections();

                    mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // Selected rows are captured as report objects, because their row indices
                    // change when the model resorts.
                    int[] indices = table.getSelectedRows();
                    AbstractReport[] objects = model.getReports(indices);

                    ListSelectionModel selectionModel = table.getSelectionModel();

                    // The wait cursor is reset in the finally block even if resort or reselection
                    // throws.
                    model.resort();

                    selectionModel.clearSelection();
                    // Each captured report is found again after sorting and reselected; a report
                    // that indexOf no longer finds (-1) is dropped. For example, reports at rows 0
                    // and 3 that move to rows 5 and 1 leave the selection {1,5}.
                    for (int i = objects.length; --i >= 0;) {
                        int index = model.indexOf(objects[i]);
                        if (index != -1) {
                            selectionModel.addSelectionInterval(index, index);
                        }
                    }
                } finally {
                    mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }

    private void addButtonStateListeners() {

        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {

            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {

                    // The check is deferred to the event queue, so it reads the selection after
                    // the current change has been fully applied.
                    EventQueueUtilities.invokeLater(new Runnable() {
                        public void run() {
                            int[] indices = table.getSelectedRows();
                            boolean selectionIsNotEmpty = indices.length > 0;

                            // Starts true so the result depends only on the selection being
                            // non-empty. With a selection, Ack and Unack need at least one valid
                            // report, while Delete needs only a non-empty selection.
                            boolean someSelectedReportsAreValid = true;
                            if (selectionIsNotEmpty) {
                                someSelectedReportsAreValid = model.someReportsAreValid(indices);
                            }
                            ackButton.setEnabled(selectionIsNotEmpty && someSelectedReportsAreValid);
                            unackButton.setEnabled(selectionIsNotEmpty && someSelectedReportsAreValid);
                            deleteButton.setEnabled(selectionIsNotEmpty);
                        }
                    });
                }
            });
        }
    }

    /**
     * Each view change calls viewSelected on the view now current and viewUnselected on the
     * others.
     */
    private void addTabListener() {

        fsa.getGUIManagerPrv().addViewChangeListener
            (tabListener = new ChangeListener() {
                public void stateChanged(ChangeEvent e) {

                    if (isCurrentView()) {
                        viewSelected();
                    } else {
                        viewUnselected();
                    }
                }
            });
    }

    /**
     * The first showing schedules a full refresh on the event queue. Later showings only raise the
     * loader priority, which viewUnselected lowers again.
     */
    protected void viewSelected() {
        if (!refreshed) {
            EventQueueUtilities.invokeLater(new Runnable() {
                public void run() {
                    reportManager.refresh();
                }
            });
        } else {
            reportManager.increaseLoaderPriority();
        }
    }

    protected void viewUnselected() {
        reportManager.decreaseLoaderPriority();
    }

    /**
     * Does nothing on an empty table, which avoids an interval ending at -1.
     */
    final void selectAll() {

        int rowCount = table.getRowCount();
        if (rowCount > 0) {
            ListSelectionModel selmodel = table.getSelectionModel();
            selmodel.setSelectionInterval(0, rowCount - 1);
        }
    }

    final void selectAck() {

        ListSelectionModel selmodel = table.getSelectionModel();
        // Marking the selection as adjusting flags the many addSelectionInterval calls as one
        // batch; listeners get a final non-adjusting event when the flag is cleared.
        selmodel.setValueIsAdjusting(true);
        selmodel.clearSelection();

        int n = model.getRowCount();
        for (int i = 0; i < n; i++) {
            AbstractReport report = model.getReportAt(i);
            if (report.ack) {
                selmodel.addSelectionInterval(i, i);
            }
        }
        selmodel.setValueIsAdjusting(false);

        // A minimum index of -1 means no report is acknowledged, so nothing is scrolled.
        int minRow = selmodel.getMinSelectionIndex();
        int maxRow = selmodel.getMaxSelectionIndex();

        if (minRow >= 0) {
            Rectangle firstRowRect = table.getCellRect(minRow, 0, true);
            Rectangle cellUnionRect = firstRowRect.union(table.getCellRect(maxRow, 0, true));

            // The visible rectangle is narrowed to x 0 and width 1 so only its vertical extent is
            // compared with the union of the first and last selected rows.
            Rectangle visibleRect = tableSP.getViewport().getViewRect();
            visibleRect.x = 0;
            visibleRect.width = 1;

            // If the selected span already covers the whole viewport and their bottoms differ, the
            // view jumps to the first selected row; otherwise it scrolls to show the whole span.
            // For example, with rows 10 to 200 selected and rows 50 to 70 visible, the view
            // scrolls to row 10.
            if (cellUnionRect.contains(visibleRect)
                    && ((visibleRect.y + visibleRect.height) != (cellUnionRect.y + cellUnionRect.height))) {

                table.scrollRectToVisible(firstRowRect);
            } else {
                table.scrollRectToVisible(cellUnionRect);
            }
        }
    }

    public final java.awt.Component getUIComponent() {
        return table;
    }

    public final JComponent getContainer() {
        return reportPanel;
    }

    /**
     * Makes the severity column visible, then simulates a header click unless the primary sort is
     * already SEVR descending.
     */
    public void resortBySeverity() {

        FTableColumnModel columnModel = (FTableColumnModel) table.getColumnModel();
        int virtualColumnIndex = columnModel.getVirtualColumnIndex("sevr");
        columnModel.setColumnVisible(virtualColumnIndex, true);

        IntVector sortingOrder = table.getSortingOrder();
        List sortingDirections = table.getSortingDirections();

        // For example, an order of [TIME, SEVR] has TIME as its primary key, so the column is
        // clicked.
        if (sortingOrder.size() == 0 || sortingOrder.get(0) != SEVR ||
                sortingDirections.get(0) != SortingDirection.DESCENDING) {
			clickColumn("sevr");
		}
    }

    /**
     * Builds a synthetic click at y 5 and at x equal to 5 plus the widths of all columns to the
     * left, so the point lands inside the target header cell. For example, widths 20 and 80 before
     * index 2 give x 105. Dispatching it to the header lets the table's own click handling change
     * the sort.
     */
    private void clickColumn(String columnID) {

        TableColumnModel columnModel = table.getColumnModel();
        int columnIndex = columnModel.getColumnIndex(columnID);

        int x = 5;
        for (int i = 0; i < columnIndex; i++) {
            TableColumn column = columnModel.getColumn(i);
            x += column.getWidth();
        }

        JTableHeader header = table.getTableHeader();
        MouseEvent mouseEvent = new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0L,
                MouseEvent.BUTTON1_MASK, x, 5, 1, false);
        header.dispatchEvent(mouseEvent);
    }

    public final boolean hasFocus() {

        // The table is null until init runs.
        if (table != null) {
            return table.hasFocus();
        } else {
            return false;
        }
    }

    public final boolean requestFocus() {

        // Like hasFocus, returns false if init has not created the table yet.
        if (table != null) {
            return table.requestDefaultFocus();
        } else {
            return false;
        }
    }

    /**
     * The UI state is saved even on exit, so the layout survives restarts. Listeners on the model,
     * domain view and GUI manager, which outlive this view, are removed only when not exiting.
     */
    public void dispose(boolean exiting) {

        table.saveUIState(fsa.getSessionManagerPrv(),
                REPORT_TABLE_PROPERTY_PREFIX+tablePropertySuffix);

        if (!exiting) {
            model.removeTableModelListener(reportModelListener);
            PolicyDomainView policyDomainView = fsa.getGUIManagerPrv().getPolicyDomainView();
            policyDomainView.removeDelayedSelectionListener(delayedSelectionListener);
            policyDomainView.removeInterruptedSelectionListener(interruptedSelectionListener);
            fsa.getGUIManagerPrv().removeViewChangeListener(tabListener);
        }
    }

}
