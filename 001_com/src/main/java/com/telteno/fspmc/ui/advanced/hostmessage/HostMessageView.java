/*
 * Displays one type of host message as a sortable table above a detail viewer that a subclass
 * supplies. Buttons, a context menu and the Delete key let the user refresh, acknowledge,
 * unacknowledge and delete messages. Construction runs createUi, which builds the components and
 * the button listeners; a subclass must then call init with its table model, which binds the
 * model, installs renderers and attaches the selection, model, sorting, domain and tab listeners.
 * Data changes go through the HostMessageViewManagerPrv as selected row indices, while the view
 * keeps the comparator, stats label and button states in step with the table. In read-only mode
 * the modification buttons, their listeners and menu items are not created, and each shown path
 * that touches them checks that mode first.
 */
package com.telteno.fspmc.ui.advanced.hostmessage;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.Editor;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fsa.hostmessage.AvReport;
import com.telteno.fsa.hostmessage.HostMessage;
import com.telteno.fsa.hostmessage.HostMessageType;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.CommonHostsTableOperations;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.ViewAdapter;
import com.telteno.fspmc.ui.ViewListener;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.SinglePageView;
import com.telteno.fspmc.ui.common.domain.PolicyDomainView;
import com.telteno.fspmc.ui.common.preferences.HostMessagesPreferencesDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Element;

/**
 * Base view for displaying host messages. Subclasses handle the specific
 * details of each message type.
 */
public abstract class HostMessageView extends SinglePageView {
    /** The report table preference prefix. */
    static final String REPORT_TABLE_PROPERTY_PREFIX = "fsa.ui.";

    /**
     * These labels are looked up once, when the class loads, and are shared by the buttons and by
     * the context menu items built in HostMessagesTableOperations.
     */
    private static final String COMMON_REFRESH = ResourceUtils.getResourceString("refresh");
    private static final String COMMON_DELETE = ResourceUtils.getResourceString("delete");
    private static final String COMMON_SELECT_ALL = ResourceUtils.getResourceString("selectAll");

    /** Has the hosts view been refreshed on this session. */
    public boolean refreshed = false;
    /** Table wrapped into a scroll pane. */
    public FTable table;

    /** The HostMessageViewManagerPrv managing this view. */
    protected HostMessageViewManagerPrv hostMessageViewManager;

    /** The HostMessageTable stored in this view. */
    protected HostMessageTableModel model;

    /** Comparator for the messages. */
    protected HostMessageComparator comparator;
    /** The suffix used in FTable state tracker. */
    protected final String tablePropertySuffix;
    /** Type of the reports stored in this view. */
    protected final HostMessageType hostMessageType;

    /** Scroll pane surrounding the table. */
    FScrollPane tableScrollPane;

    /** Button for refreshing. */
    FButton refreshButton;

    /** Button for selecting all. */
    FButton selectAllButton;

    /** Button for selecting acked. */
    FButton selectAckButton;

    /** Button for acking. */
    FButton ackButton;

    /** Button for unacking. */
    FButton unackButton;

    /** Button for deleting. */
    FButton deleteButton;

    /** Label showing statistics. */
    FLabel statsLabel;

    /** Panel handling the table and button area. */
    private final FPanel mainPanel = new FPanel(new FGridBagLayout());

    /** Panel for links added by subclasses. */
    protected FPanel linksPanel;

    /**
     * Shows how many days of messages are kept. It sits in the clean-up row above the table and is
     * visible only while clean-up is switched on for this message type.
     */
    private final FLabel messagesForLastNDaysLabel = new FLabel();
    /**
     * The outer component returned by getComponent: the heading, table and buttons on top, and the
     * message viewer below.
     */
    private FSplitPane splitPane;

    /**
     * These listeners are kept in fields so the context menu can reuse the button actions and so
     * dispose can unregister them. In read-only mode the ack, unack and delete listeners stay
     * null.
     */
    private ActionListener refreshActionListener;
    private ActionListener ackActionListener;
    private ActionListener unackActionListener;
    private ActionListener deleteActionListener;
    private TableModelListener reportModelListener;
    private FspmcGUIManager.InterruptedSelectionListener interruptedSelectionListener;
    protected ViewListener tabListener;
    private PropertyChangeListener cleanUpPropertiesWatcher;

    protected Editor viewer;

    /**
     * Fields are assigned before createUi because it reads hostMessageType and
     * hostMessageViewManager. The model and comparator stay null until a subclass calls init.
     */
    protected HostMessageView(FspmcApi fspmc, CustomGuiMode ui, Element tabNode,
            HostMessageViewManagerPrv reportManager, String tablePropertySuffix,
            HostMessageType hostMessageType) {
        super(fspmc, ui, tabNode);

        this.hostMessageViewManager = reportManager;
        this.tablePropertySuffix = tablePropertySuffix;
        this.hostMessageType = hostMessageType;

        // createUi calls the abstract createViewer while the base constructor is still running, so
        // a subclass's createViewer must not depend on that subclass's own instance fields, which
        // are not yet initialized.
        createUi();
    }

    public abstract String getId();

    /**
     * Initialize the FTable and other units of this view.
     *
     * @param model model to init with
     */
    protected void init(HostMessageTableModel model) {
        // The comparator is taken from the model, so sorting changes made here take effect in the
        // model's own ordering.
        this.model = model;
        this.comparator = model.comparator;

        initUi();
    }

    private void initUi() {
        // initTable must run first, because it installs the model that the renderers and listeners
        // read. Each later step assumes that the model and table are already bound.
        initTable();
        initRenderers();
        // The instance is not stored. Its constructor adds the refresh item, and outside read-only
        // mode the ack, unack and delete items, to the inherited context menu. This must run after
        // createUi so that the listener fields it reuses are already set.
        new HostMessagesTableOperations();
        addReportSelectionListener();
        addReportModelListener();
        addDomainSelectionListener();
        addKeyListener();
        addSortingChangeListener();
        addButtonStateListeners();
        addTabListener();
    }

    private void createUi() {
        // Create all ui components in here, everything that isn't here should
        // be below initUi method

        table = new FTable();
        // Supplies the text form of a cell, which the table uses apart from the ack renderer's own
        // drawing. Column indices are converted to model indices so the ack column is still
        // recognized after the user reorders columns.
        table.setTableObjectRenderingCustomizer(new DefaultObjectRenderingCustomizer() {
            @Override
            public String getObjectVisualRepresentation(JTable table, Object value, int row, int column) {
                if (table.convertColumnIndexToModel(column) != 0) {
                    return super.getObjectVisualRepresentation(table, value, row, column);
                }

                // Only a Boolean true counts as acknowledged. False, null or any non-Boolean value
                // gives the not-acknowledged text.
                return (value instanceof Boolean && ((Boolean) value).booleanValue())
                        ? HostMessageAckRenderer.ACKNOWLEDGED
                        : HostMessageAckRenderer.NOT_ACKNOWLEDGED;
            }
        });

        tableScrollPane = new FScrollPane(table);

        FPanel cleanUpPanel = new FPanel(new FGridBagLayout());
        cleanUpPanel.setOpaque(false);

        FPanel buttonsPanel = new FPanel(new FGridBagLayout());
        buttonsPanel.setOpaque(false);

        linksPanel = new FPanel(new FGridBagLayout());
        linksPanel.setOpaque(false);

        refreshButton = new FButton(COMMON_REFRESH, ResourceUtils.getMnemonicFromResources("refreshMnemonic"));
        // The stats text is keyed by the message type, for example "stats." followed by the type's
        // string form. It starts at zero selected of zero rows until the table listeners supply
        // real counts.
        statsLabel = new FLabel(ResourceUtils.getResourceString("stats." + hostMessageType, new Object[] { "0", "0" }));

        // Add components to main panel
        mainPanel.setOpaque(false);
        // Layout rows, top to bottom: clean-up info at 0, the table at 1 (weighty 1.0, so it takes
        // all spare height), the stats at 2, and the buttons at 3.
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 16, 16, 16));
        mainPanel.add(cleanUpPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        mainPanel.add(tableScrollPane, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        mainPanel.add(statsLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
        mainPanel.add(buttonsPanel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        FPanel viewPanel = new FPanel(new BorderLayout());
        viewPanel.setOpaque(false);
        viewPanel.add(getPageHeading(), BorderLayout.NORTH);
        viewPanel.add(mainPanel, BorderLayout.CENTER);

        // The subclass decides which editor shows the selected message. It is not started here;
        // updateEditor starts and stops it as the selection changes.
        viewer = createViewer();

        // A resize weight of 0.5 shares extra height equally between the table area and the
        // viewer.
        splitPane = new FSplitPane(JSplitPane.VERTICAL_SPLIT, true, viewPanel, viewer.getComponent());
        splitPane.setResizeWeight(0.5);
        splitPane.setOpaque(false);

        // Button grid: row 0 holds refresh, select all and select acknowledged; row 1 holds ack,
        // unack and delete. The links panel sits in column 3 of row 1.
        buttonsPanel.add(refreshButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 8, 8));
        buttonsPanel.add(linksPanel, FGridBagLayout.getSharedConstraints(3, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        // A refresh always goes through the manager, which reloads the model. The view then
        // updates itself through its model listener.
        refreshButton.addActionListener(refreshActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                hostMessageViewManager.refresh();
            }
        });

        cleanUpPanel.add(messagesForLastNDaysLabel,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 8, 16));
        // Sets the label's initial visibility and text from the current session properties. After
        // that the watcher below keeps it current.
        updateMessagesForLastNDaysLabel();

        // Listen change in clean up preferences
        cleanUpPropertiesWatcher = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                updateMessagesForLastNDaysLabel();
                hostMessageViewManager.refresh();
            }
        };

        // These registrations are removed in dispose using the same property names, so both places
        // must build the names the same way.
        fspmc.getSessionManager().addPropertyChangeListener(
                hostMessageType.getCleanUpPropertyPrefix() + ".on", cleanUpPropertiesWatcher);

        fspmc.getSessionManager().addPropertyChangeListener(
                hostMessageType.getCleanUpPropertyPrefix() + ".maxAge", cleanUpPropertiesWatcher);

        AbstractButton confAutoCleanUpButton = new Link(ResourceUtils.getResourceString("confAutoCleanUp"));

        cleanUpPanel.add(confAutoCleanUpButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 8, 8));
        confAutoCleanUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                configureAutoCleanUp();
            }
        });

        // Modification buttons are only shown if user has rights for them.
        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            selectAllButton = new FButton(COMMON_SELECT_ALL, ResourceUtils.getMnemonicFromResources("selectAllMnemonic"));
            selectAckButton =
                    new FButton(ResourceUtils.getResourceString("selectAck"), ResourceUtils.getMnemonicFromResources("selectAckMnemonic"));
            ackButton = new FButton(ResourceUtils.getResourceString("ackButton"), ResourceUtils.getMnemonicFromResources("ackMnemonic"));
            unackButton =
                    new FButton(ResourceUtils.getResourceString("unackButton"), ResourceUtils.getMnemonicFromResources("unackMnemonic"));
            deleteButton = new FButton(COMMON_DELETE, ResourceUtils.getMnemonicFromResources("deleteMnemonic"));
            // Every modification button starts disabled. The model listener enables the two select
            // buttons once rows exist, and the selection listener enables ack, unack and delete.
            selectAllButton.setEnabled(false);
            selectAckButton.setEnabled(false);
            ackButton.setEnabled(false);
            unackButton.setEnabled(false);
            deleteButton.setEnabled(false);

            buttonsPanel.add(selectAllButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 8, 8));
            buttonsPanel.add(selectAckButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 8, 8));
            buttonsPanel.add(ackButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 8));
            buttonsPanel.add(unackButton, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 8));
            buttonsPanel.add(deleteButton, FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 8));

            selectAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    HostMessageView.this.selectAll();
                }
            });

            selectAckButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    HostMessageView.this.selectAck();
                }
            });

            ackButton.addActionListener(ackActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The manager gets the table's selected row indices, not message objects, so
                    // they must still match the model's rows when this action runs.
                    hostMessageViewManager.setAck(table.getSelectedRows(), true);
                }
            });

            unackButton.addActionListener(unackActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    hostMessageViewManager.setAck(table.getSelectedRows(), false);
                }
            });

            deleteButton.addActionListener(deleteActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    hostMessageViewManager.delete(table.getSelectedRows());
                }
            });
        }
    }

    /**
     * Called from the base constructor through createUi, so it runs before the subclass
     * constructor body and before init.
     */
    protected abstract Editor createViewer();

    /**
     * Stops the viewer when zero or several rows are selected, and restarts it when exactly one
     * row is selected, so it reloads the newly selected message. Start failures and rejections are
     * swallowed, so the view carries on without an error.
     */
    public void updateEditor() {
        try {
            if (getSelectedHostMessage() == null) {
                viewer.stop();
            } else {
                viewer.restart();
            }
        } catch (StartRejectedException e) {
            // Do nothing
        } catch (StartException e) {
            // Do nothing
        }
    }
    
    /**
     * @return selected HostMessage or null if multiple/none were selected
     */
    public HostMessage getSelectedHostMessage() {
        // Returns null for both an empty selection and a multiple selection. With one row
        // selected, the row index is passed to the model unchanged.
        if (table.getSelectedRowCount() != 1) {
            return null;
        } else {
            return model.getMessageAt(table.getSelectedRow());
        }
    }

    // ** Private methods ** //

    private void initTable() {
        table.setModel(model);
        table.setAlwaysShowToolTip(1, true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(true);
        table.setSortingEnabled(true);

        // The saved column layout and sort state are keyed by the prefix plus the subclass's
        // suffix; dispose saves them under the same key.
        table.restoreUiState(fspmc.getSessionManagerPrv(), REPORT_TABLE_PROPERTY_PREFIX + tablePropertySuffix);

        // Rows are tall enough for the largest alert icon, the largest AV report icon and a line
        // of text. For example, with icon heights 16 and 14, a text height of 18 and a row margin
        // of 1, the row height is 18 + 1 + 2 = 21.
        int maxRowHeight = Math.max(Math.max(Alert.getMaxIconHeight(), AvReport.getMaxIconHeight()),
                FTableCellRenderer.getSharedInstance().getTableCellRendererComponent(table, "text", false, false, 0, 0)
                        .getPreferredSize().height);
        table.setRowHeight(maxRowHeight + table.getRowMargin() + 2);

        // Make sure comparator's and table's sorting orders and directions match
        comparator.setSortingOrder(table.getSortingOrder());
        // The sort state restored above must be copied into the comparator. Otherwise the model
        // would be ordered differently from what the header shows until the user changes the sort.
        comparator.setSortingDirections(table.getSortingDirections());
    }

    private void initRenderers() {
        // The cast assumes that FTable installs an FTableColumnModel. getAllColumns is used so
        // that hidden columns also get renderers and draw correctly when shown later.
        FTableColumnModel columnModel = (FTableColumnModel) table.getColumnModel();

        List<TableColumn> allColumns = columnModel.getAllColumns();
        int columnCount = model.getColumnCount();

        HostMessageOtherRenderer otherRenderer = new HostMessageOtherRenderer(model);
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = allColumns.get(i);
            TableCellRenderer cellRenderer;
            // Renderers are picked by model index, so column reordering does not matter. Every
            // column other than ack and severity shares one HostMessageOtherRenderer.
            switch (column.getModelIndex()) {
            case HostMessageViewColumnConsts.ACK:
                // The ack renderer is told whether the session is read-only, since only then may
                // acknowledgement not be changed from the table.
                cellRenderer = new HostMessageAckRenderer(fspmc.getSessionManagerPrv().isReadOnlyMode(), model);
                break;

            case HostMessageViewColumnConsts.SEVERITY:
                cellRenderer = new HostMessageSeverityRenderer();
                break;

            default:
                cellRenderer = otherRenderer;
                break;
            }

            column.setCellRenderer(cellRenderer);
        }
    }

    private void addReportSelectionListener() {
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The viewer is updated only while this tab is current. The stats label is updated
                // on every selection change, with the selected count and the total row count.
                if (isCurrentView()) {
                    updateEditor();
                }
                statsLabel.setText(ResourceUtils.getResourceString("stats." + hostMessageType,
                        new Object[] { table.getSelectedRowCount(), table.getRowCount() }));
            }
        });
    }

    private void addReportModelListener() {
        model.addTableModelListener(reportModelListener = new TableModelListener() {
            public void tableChanged(TableModelEvent event) {
                // The stats are refreshed for any model change, because inserts, deletes and
                // updates can all change the counts shown.
                int rowCount = table.getRowCount();
                statsLabel.setText(ResourceUtils.getResourceString("stats." + hostMessageType,
                        new Object[] { table.getSelectedRowCount(), rowCount }));

                // UPDATE events and read-only sessions stop here. In read-only mode the select
                // buttons are null, so this return is required.
                if (event.getType() == TableModelEvent.UPDATE ||
                        fspmc.getSessionManagerPrv().isReadOnlyMode()) {
                    return;
                }
                // Select all and select acknowledged are enabled exactly when the table has at
                // least one row.
                boolean reportViewIsNotEmpty = rowCount > 0;
                selectAllButton.setEnabled(reportViewIsNotEmpty);
                selectAckButton.setEnabled(reportViewIsNotEmpty);
            }
        });
    }

    private void addDomainSelectionListener() {
        PolicyDomainView policyDomainView = fspmc.getFspmcGUIManager().getPolicyDomainView();
        // When a domain selection is interrupted, any message loading in progress is stopped. The
        // listener is stored so dispose can remove it from the shared domain view.
        policyDomainView.addInterruptedSelectionListener(interruptedSelectionListener = new FspmcGUIManager.InterruptedSelectionListener() {
            public void valueChanged(final TreeSelectionEvent e) {
                hostMessageViewManager.stopLoading();
            }
        });
    }

    @Override
    protected void domainSelectionChanged() {
        super.domainSelectionChanged();
        // A completed domain change reloads the messages for the newly selected domain.
        hostMessageViewManager.refresh();
    }

    private void addKeyListener() {
        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            table.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent event) {
                    // Delete works on the current selection just like the delete button. It is
                    // registered only outside read-only mode, where the manager may change data.
                    if (event.getKeyCode() == KeyEvent.VK_DELETE) {
                        hostMessageViewManager.delete(table.getSelectedRows());
                    }
                }
            });
        }
    }

    private void addSortingChangeListener() {

        table.addSortingChangeListener(new SortingChangeListener() {
            public void sortingChanged(SortingChangeEvent event) {
                Frame mainFrame = fspmc.getGUIManagerPrv().getMainWindow();
                try {
                    // The comparator is updated before resort, since resort orders rows with the
                    // comparator.
                    comparator.setSortingOrder(event.getSortingOrder());
                    comparator.setSortingDirections(event.getSortingDirections());

                    mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // The selection is saved as message objects, because row indices change after
                    // resorting. For example, a message at row 2 may move to row 7, and indexOf
                    // finds its new row.
                    int[] selectedRows = table.getSelectedRows();
                    HostMessage[] selectedReports = model.getMessages(selectedRows);
                    ListSelectionModel selectionModel = table.getSelectionModel();
                    model.resort();
                    selectionModel.clearSelection();
                    for (int i = selectedReports.length; --i >= 0;) {
                        int index = model.indexOf(selectedReports[i]);
                        // A return of -1 means the message is no longer in the model, so it is not
                        // reselected.
                        if (index != -1) {
                            selectionModel.addSelectionInterval(index, index);
                        }
                    }
                } finally {
                    // The cursor is reset in finally, so it returns to default even if resorting
                    // throws.
                    mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }

    private void addButtonStateListeners() {
        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent event) {
                    // The update is deferred to the event queue, so the selection and model are
                    // read once the current change has fully finished.
                    EventQueueUtilities.invokeLater(new Runnable() {
                        public void run() {
                            int[] selectedRows = table.getSelectedRows();
                            // Ack and unack need at least one selected message that the model
                            // calls valid. For example, with three rows selected and only one
                            // valid, both are enabled; with none valid, both are disabled. Delete
                            // needs only a non-empty selection.
                            boolean selectionIsNotEmpty = selectedRows.length > 0;
                            // For multiselections acquire if any of selected
                            // reports are valid.
                            boolean someSelectedReportsAreValid = !selectionIsNotEmpty ||
                                    model.someMessagesAreValid(selectedRows);

                            ackButton.setEnabled(selectionIsNotEmpty && someSelectedReportsAreValid);
                            unackButton.setEnabled(selectionIsNotEmpty && someSelectedReportsAreValid);
                            deleteButton.setEnabled(selectionIsNotEmpty);
                        }
                    });
                }
            });
        }
    }

    private void addTabListener() {
        fspmc.getFspmcGUIManager().addViewListener(tabListener = new ViewAdapter() {
            public void currentViewChanged() {
                // Each change of the current view in the GUI manager sends this view either the
                // selected or the unselected path.
                if (isCurrentView()) {
                    viewSelected();
                } else {
                    viewUnselected();
                }
            }
        });
    }

    /**
     * Call on tab selection.
     */
    protected void viewSelected() {
        // The first time the tab is selected, a full refresh is queued. Later selections only
        // raise the updater's priority, and viewUnselected lowers it again.
        if (!refreshed) {
            EventQueueUtilities.invokeLater(new Runnable() {
                public void run() {
                    hostMessageViewManager.refresh();
                }
            });
        } else {
            hostMessageViewManager.increaseUpdaterPriority();
        }
    }

    /**
     * Call on tab unselection.
     */
    protected void viewUnselected() {
        hostMessageViewManager.decreaseUpdaterPriority();
    }

    /** Selects all the rows in the table. */
    final void selectAll() {
        int rowCount = table.getRowCount();
        // An empty table is skipped so that no interval ending at row -1 is requested.
        if (rowCount > 0) {
            ListSelectionModel selectionModel = table.getSelectionModel();
            selectionModel.setSelectionInterval(0, rowCount - 1);
        }
    }

    /** Selects all acknowledged rows in the table. */
    final void selectAck() {
        ListSelectionModel selectionModel = table.getSelectionModel();

        // The clear and the re-adding are marked as one adjusting sequence, which ends with a
        // final event when the flag is set back to false.
        selectionModel.setValueIsAdjusting(true);
        selectionModel.clearSelection();
        // The loop walks model rows and selects the same index in the table, so it relies on the
        // model's row order matching the table's.
        int rowCount = model.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            HostMessage hostMessage = model.getMessageAt(i);
            if (hostMessage.isAck()) {
                selectionModel.addSelectionInterval(i, i);
            }
        }
        selectionModel.setValueIsAdjusting(false);

        int minRow = selectionModel.getMinSelectionIndex();
        int maxRow = selectionModel.getMaxSelectionIndex();
        // A minimum selection index of -1 means no acknowledged rows were found, so nothing is
        // scrolled.
        if (minRow >= 0) {
            Rectangle firstRowRect = table.getCellRect(minRow, 0, true);
            Rectangle cellUnionRect = firstRowRect.union(table.getCellRect(maxRow, 0, true));

            Rectangle visibleRect = tableScrollPane.getViewport().getViewRect();
            // Shrinking the visible rectangle to a 1-pixel strip at x = 0 makes the contains check
            // compare only vertical extents, which matches the column 0 rectangles.
            visibleRect.x = 0;
            visibleRect.width = 1;

            // If the union of selected cells is larger than the visible area,
            // then make sure selection's first row is located at the top of the
            // visible area.
            // If we did not use visibleRect we could get into a conflict where
            // [the whole union rect is currently inside the visible area AND
            // Autoscrolling would scroll the union rect in view to a position
            // where its row 1 is shown at the bottom row of the visible area]
            if (cellUnionRect.contains(visibleRect) &&
                    visibleRect.y + visibleRect.height != cellUnionRect.y + cellUnionRect.height) {
                // For example, with rows 0 to 50 selected and rows 10 to 20 in view, the selection
                // covers the whole viewport, so row 0 is scrolled into view at the top and is not
                // left hidden above it.
                table.scrollRectToVisible(firstRowRect);
            } else {
                table.scrollRectToVisible(cellUnionRect);
            }
        }
    }

    /**
     * Callers embed this split pane, so the table area and the viewer are always shown together.
     */
    public final JComponent getComponent() {
        return splitPane;
    }

    /**
     * Makes the severity column visible and sorts the table by severity in
     * descending order unless it is already sorted that way.
     */
    public void resortBySeverity() {
        // Make sure that severity column is visible
        FTableColumnModel columnModel = (FTableColumnModel) table.getColumnModel();
        // The severity column is made visible first because clickColumn looks it up among the
        // visible columns. getColumnIndex throws IllegalArgumentException for an identifier it
        // cannot find there.
        int virtualColumnIndex = columnModel.getVirtualColumnIndex("sevr");
        columnModel.setColumnVisible(virtualColumnIndex, true);

        IntList sortingOrder = table.getSortingOrder();
        List sortingDirections = table.getSortingDirections();
        // If order column is already sevr and the sort is descending, do nothing.
        if (sortingOrder.size() == 0 ||
                sortingOrder.getInt(0) != HostMessageViewColumnConsts.SEVERITY ||
                sortingDirections.get(0) != SortOrder.DESCENDING) {

            // Severity sorting is switched on by simulating a header click, so the table's own
            // header handling changes the sort and fires sortingChanged as it does for a real
            // click.
            clickColumn("sevr");
        }
    }

    private void clickColumn(String columnID) {
        TableColumnModel columnModel = table.getColumnModel();
        int columnIndex = columnModel.getColumnIndex(columnID);
        // The click lands 5 pixels inside the target header. For example, visible columns 40 and
        // 120 wide before severity give x = 5 + 40 + 120 = 165.
        int x = 5;
        for (int i = 0; i < columnIndex; i++) {
            x += columnModel.getColumn(i).getWidth();
        }
        JTableHeader header = table.getTableHeader();
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, x, 5, 1, false));
    }

    private void configureAutoCleanUp() {
        // The dialog edits clean-up preferences. Any change to the watched properties reaches this
        // view through cleanUpPropertiesWatcher.
        new HostMessagesPreferencesDialog(fspmc, fspmc.getFspmcGUIManager().getMainWindow()).show();
    }

    private void updateMessagesForLastNDaysLabel() {
        boolean cleanUpOn = fspmc.getSessionManager().
            getBooleanProperty(hostMessageType.getCleanUpPropertyPrefix() + ".on");

        // The label is hidden when clean-up is off. Its text is set only when clean-up is on, so a
        // hidden label may still hold old text.
        messagesForLastNDaysLabel.setVisible(cleanUpOn);

        if (cleanUpOn) {
            messagesForLastNDaysLabel.setText(
                    ResourceUtils.getResourceString("messagesForLastNDays." + hostMessageType,
                            new Object[] { Long.valueOf(getDaysValue(hostMessageType.getCleanUpPropertyPrefix() + ".maxAge")) }
            ));
        }
    }

    /**
     * The session value is tried first. If it cannot be parsed, the default value is used. If both
     * fail, the error is rethrown unchecked, so label building fails instead of showing a wrong
     * day count.
     */
    private long getDaysValue(String propName) {
        try {
            String value = fspmc.getSessionManager().getProperty(propName);
            return convertMillisecToDays(LongUtils.parseLong(value));
        } catch (FNumberFormatException e) {
            try {
                String value = fspmc.getSessionManager().getDefaultPropertyValue(propName);
                return convertMillisecToDays(LongUtils.parseLong(value));
            } catch (FNumberFormatException e1) {
                throw new RuntimeException(e1);
            }
        }
    }

    /**
     * Integer division truncates toward zero. For example, 86,400,000 ms gives 1 day, and
     * 172,799,999 ms also gives 1 day.
     */
    private long convertMillisecToDays(long millisec) {
        return (millisec / 1000 / 60 / 60 / 24);
    }

    /**
     * Table state is saved whether or not the application is exiting. When exiting, only the state
     * is saved and the listeners stay registered; otherwise the listeners added to the model,
     * domain view, GUI manager and session are removed.
     */
    public void dispose(boolean exiting) {
        // Always save table state!
        table.saveUiState(fspmc.getSessionManagerPrv(),
                REPORT_TABLE_PROPERTY_PREFIX + tablePropertySuffix);

        if (exiting) {
            return;
        }

        // Unregister listeners
        model.removeTableModelListener(reportModelListener);

        PolicyDomainView policyDomainView = fspmc.getFspmcGUIManager().getPolicyDomainView();
        policyDomainView.removeInterruptedSelectionListener(interruptedSelectionListener);

        fspmc.getFspmcGUIManager().removeViewListener(tabListener);
        fspmc.getSessionManager().removePropertyChangeListener(
            hostMessageType.getCleanUpPropertyPrefix() + ".on", cleanUpPropertiesWatcher);

        fspmc.getSessionManager().removePropertyChangeListener(
            hostMessageType.getCleanUpPropertyPrefix() + ".maxAge", cleanUpPropertiesWatcher);

    }

    /**
     * Builds the table's right-click menu on top of the common host operations. Its items run the
     * same listener objects as the buttons, so both paths behave the same.
     */
    private final class HostMessagesTableOperations extends CommonHostsTableOperations {
        private final FMenuItem refreshMenuItem;
        private FMenuItem ackMenuItem = null;
        private FMenuItem unackMenuItem = null;
        private FMenuItem deleteMenuItem = null;

        HostMessagesTableOperations() {
            // The hosts source gives the inherited host operations the distinct hosts of the
            // current selection.
            super(HostMessageView.this.fspmc, HostMessageView.this.table, new HostMessagesTableHostsSource());
            contextMenu.addSeparator();
            refreshMenuItem = new FMenuItem(COMMON_REFRESH, null);
            refreshMenuItem.addActionListener(refreshActionListener);
            contextMenu.add(refreshMenuItem);

            // Modification buttons are only shown if user has rights for them.
            if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
                ackMenuItem = new FMenuItem(ResourceUtils.getResourceString("ackButton"), null);
                unackMenuItem = new FMenuItem(ResourceUtils.getResourceString("unackButton"), null);
                deleteMenuItem = new FMenuItem(COMMON_DELETE, null);

                ackMenuItem.addActionListener(ackActionListener);
                unackMenuItem.addActionListener(unackActionListener);
                deleteMenuItem.addActionListener(deleteActionListener);

                contextMenu.add(ackMenuItem);
                contextMenu.add(unackMenuItem);
                contextMenu.add(deleteMenuItem);
            }
        }

        protected void updateContextMenu() {
            super.updateContextMenu();

            // Each menu item copies the enabled state of its matching button when the menu is
            // updated, so menu and buttons agree without separate rules.
            refreshMenuItem.setEnabled(refreshButton.isEnabled());

            // In read-only mode the ack, unack and delete items and buttons were never created, so
            // they are skipped here.
            if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
                ackMenuItem.setEnabled(ackButton.isEnabled());
                unackMenuItem.setEnabled(unackButton.isEnabled());
                deleteMenuItem.setEnabled(deleteButton.isEnabled());
            }
        }
    }

    private final class HostMessagesTableHostsSource  implements CommonHostsTableOperations.HostsSource {

        public Collection<Host> getHosts() {
            // A HashSet removes duplicate hosts when several selected messages share one. Messages
            // without a host are skipped, so the count can be lower than the number of selected
            // rows.
            Set<Host> hosts = new HashSet<Host>();
            HostMessage[] selectedMessages = model.getMessages(table.getSelectedRows());
            for (HostMessage message : selectedMessages) {
                Host host = message.getHost();
                if (host != null) {
                    hosts.add(host);
                }
            }

            return hosts;
        }

        /**
         * The set is rebuilt on every call, so the count always reflects the current selection.
         */
        public int getHostsCount() {
            return getHosts().size();
        }
    }
}
