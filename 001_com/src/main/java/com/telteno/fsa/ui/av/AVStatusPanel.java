/*
 * Builds a status view from one status-element XML node: a sortable table of per-host rows for the
 * selected domains, plus a host-property panel that shares its layout cell. The constructor first
 * reads the node's stat-item children into hostPropopertyList. That list then drives both the host
 * panel's label rows and the DomainStatusTableModel. Wiring follows: popup, keyboard and sorting
 * listeners, and finally the saved column and sort state, restored under keys built from
 * stateName. Later, updateImpl loads the selected domains into the model, and resort copies the
 * table's current sort keys into the shared StatusComparator before sorting the model.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.SortingDirection;
import com.telteno.shaded.common.awt.table.FTableColumnModel;
import com.telteno.shaded.common.awt.table.SortingChangeEvent;
import com.telteno.shaded.common.awt.table.SortingChangeListener;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.IntVector;
import com.telteno.shaded.common.util.PropertiesStore;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A component for displaying AV status information (i.e. data in DomainStatusTable).
 */
final class AVStatusPanel extends FPanel {
    /**
     * Column ID of the "disconnected hosts" column.
     */
    private static final String CONNECTION_STATE_COLUMN_ID = "com.telteno.fsa.ui.av.statuselement.AVDisconnectedTableElement";

    /**
     * Column ID of the "policy file timestamp" column.
     */
    private static final String POLICY_FILE_TIMESTAMP_COLUMN_ID = "1.3.6.1.4.1.2213.11.2.14.7";

    /**
     * Reference to FsaPrivateAPI
     */
    private final FsaPrivateApi fsa;

    /**
     * Reference to the AVStatusView.
     */
    private AVStatusView statusView;

    /**
     * Text is set only by updateHostCountLabel, from the model's row count and the table's
     * selected-row count.
     */
    private FLabel hostCountLabel = new FLabel();

    /**
     * Both panels go in the same grid cell of centralPanel, so visibility decides which one shows;
     * updateImpl shows domainPanel and hides hostPanel.
     */
    private FPanel domainPanel;
    private FPanel hostPanel;

    private FTable domainStatusTable;
    /**
     * Holds a reference to the same model as the table, and its sortingOrder and sortingDirections
     * fields are overwritten from the table before every sort.
     */
    private StatusComparator statusComparator;
    private DomainStatusTableModel domainStatusTableModel;

    // Host properties shown in the host panel, one row per property:
    // a name label followed by a value label.
    private FArrayList hostPropopertyList = new FArrayList();
    // List of labels, n-th label in list is FLabel of n-th hostPropopertyList's
    // row, which shows the value of it.
    private FArrayList hostPropopertyValueLabelList = new FArrayList();

    // Id of the status element, used in the UI state property keys.
    private String stateName = null;

    /**
     * Creates the panel.
     */
    AVStatusPanel(final FsaPrivateApi fsa, AVStatusView view, Node tree) {
        super(new FGridBagLayout());

        this.fsa = fsa;
        statusView = view;

        // Non-opaque, like the inner panels below, so the parent's background shows through.
        setOpaque(false);

        domainPanel = new FPanel(new FGridBagLayout());
        domainPanel.setOpaque(false);

        hostPanel = new FPanel(new FGridBagLayout());
        hostPanel.setOpaque(false);

        // XML file knows all controls which are added in this view.
        createSettingsAndGroups(fsa, tree);

        // Create hostPanel's internal visual structure, one row per property:
        // ["Property1":"Property1Value"]
        // ["PropertyN":"PropertyNValue"]
        for (int i = 0; i < hostPropopertyList.size(); i++) {
            // Row i of the host panel belongs to property i, and the value label added for it is
            // also at index i in hostPropopertyValueLabelList; the two lists stay aligned only
            // because both are filled in this single loop.
            AVStatusHostProperty property = (AVStatusHostProperty)hostPropopertyList.get(i);
            // Name label in column 0 of row i, anchored northwest, with no weight and no fill.
            hostPanel.add(new FLabel(property.getVisualName()), FGridBagLayout.getSharedConstraints(
                0, i, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0));
            FLabel valueLabel = new FLabel();
            hostPropopertyValueLabelList.add(valueLabel);
            // Left gap 10px
            hostPanel.add(valueLabel,
                FGridBagLayout.getSharedConstraints(1, i, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, 0, 10, 0, 0, 0, 0));
        }

        // The model is built from the property list only after the parsing and label loop above,
        // so the columns it knows are fixed by the stat-items read at construction.
        domainStatusTableModel = new DomainStatusTableModel(hostPropopertyList);
        statusComparator = new StatusComparator(domainStatusTableModel);

        domainStatusTable = new FTable(domainStatusTableModel);
        domainStatusTable.addMouseListener(new TableComponentMouseListener(domainStatusTable, domainStatusTableModel));
        domainStatusTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Keeps the "total / selected" count label in step with every selection change, not only
        // with data updates.
        domainStatusTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateHostCountLabel();
            }
        });

        // Register keyboard copy action to table
        ActionListener copyAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AVPopupStatusTableMenu.copy(statusView, domainStatusTable, domainStatusTableModel);
            }
        };
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the shortcut fire while the table or anything
        // inside it has focus; the same key bindings are used by the popup menu class.
        domainStatusTable.registerKeyboardAction(copyAction,
            KeyStroke.getKeyStroke(AVPopupStatusTableMenu.copyKey, AVPopupStatusTableMenu.copyModifiers),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Register keyboard select all action
        ActionListener selectAllAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AVPopupStatusTableMenu.selectAll(statusView, domainStatusTable, domainStatusTableModel);
            }
        };
        domainStatusTable.registerKeyboardAction(selectAllAction, KeyStroke.getKeyStroke(
            AVPopupStatusTableMenu.selectAllKey, AVPopupStatusTableMenu.selectAllModifiers),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Register keyboard select host action
        ActionListener selectHostAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AVPopupStatusTableMenu.selectHost(statusView, domainStatusTable, domainStatusTableModel);
            }
        };
        domainStatusTable.registerKeyboardAction(selectHostAction, KeyStroke.getKeyStroke(
                AVPopupStatusTableMenu.selectHostKey, AVPopupStatusTableMenu.selectHostModifiers),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Columns are not regenerated from the model, so the column set and layout restored by
        // restoreTableState, and changed by setColumnVisible, are not replaced.
        domainStatusTable.setAutoCreateColumnsFromModel(false);
        domainStatusTable.setSortingEnabled(true);
        domainStatusTable.setAutoResizeMode(FTable.AUTO_RESIZE_OFF);
        domainStatusTable.getTableHeader().setReorderingAllowed(true);
        // Any sort change made in the header, including the simulated clicks from clickColumn, is
        // applied to the model through resort.
        domainStatusTable.addSortingChangeListener(new SortingChangeListener() {
            public void sortingChanged(SortingChangeEvent event) {
                resort();
            }
        });

        domainStatusTable.requestFocus();

        FScrollPane scrollPane = new FScrollPane(domainStatusTable);
        domainPanel.add(scrollPane, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0d, 1.0d,
                                                                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                                        0, 0, 0, 0, 0, 0));

        FPanel centralPanel = new FPanel(new FGridBagLayout());
        centralPanel.setOpaque(false);
        centralPanel.add(hostCountLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 5, 3, 0, 0, 0));
        centralPanel.add(domainPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0d, 1.0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, 0, 0, 0, 0));
        // Same cell (0,1) as domainPanel but with fill NONE, so when shown it keeps its preferred
        // size at the top left.
        centralPanel.add(hostPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0d, 1.0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0));

        add(centralPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0d, 1.0d,
                                                               GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                               0, 0, 0, 0, 0, 0));

        // Set initial visibility to false, it is changed on the first update.
        hostPanel.setVisible(false);
        // Both stay hidden until updateImpl finds a non-null domain selection.
        domainPanel.setVisible(false);

        // Must run last: it needs stateName from createSettingsAndGroups and the property IDs of
        // the model built above.
        restoreTableState(fsa.getSessionManagerPrv());
    }

    /**
     * Parses the stat items of the status element and fills the host property list
     * accordingly.
     */
    private void createSettingsAndGroups(FsaPrivateApi fsa, Node tree) {
        // Without an id attribute stateName stays null, and the string concatenations that build
        // the state keys then contain the text "null".
        Node idNode = tree.getAttributes().getNamedItem("id");
        if (idNode != null) {
            stateName = idNode.getNodeValue();
        }

        Node tempNode = null;

        NodeList settingsAndGroups = tree.getChildNodes();
        for (int i = 0; i < settingsAndGroups.getLength(); i++) {
            Node settingOrGroup = settingsAndGroups.item(i);

            // Children with other names, including whitespace text nodes, are skipped.
            if (settingOrGroup.getNodeName().equals("stat-item")) {
                NamedNodeMap attributes = settingOrGroup.getAttributes();

                // class-id
                String classPropID = null;
                tempNode = attributes.getNamedItem("class-id");
                if (tempNode != null) {
                    classPropID = tempNode.getNodeValue();
                }
                // oid
                String oid = null;
                tempNode = attributes.getNamedItem("oid");
                if (tempNode != null) {
                    oid = tempNode.getNodeValue();
                }
                // domain-prop-id
                String domainPropID = null;
                tempNode = attributes.getNamedItem("domain-prop-id");
                if (tempNode != null) {
                    domainPropID = tempNode.getNodeValue();
                }
                // best-quess
                boolean bestQuess = false;
                // Matched case-insensitively, so "TRUE" or "True" also set bestQuess; a missing
                // attribute or any other value leaves it false.
                tempNode = attributes.getNamedItem("best-quess");
                if (tempNode != null && tempNode.getNodeValue() != null
                    && tempNode.getNodeValue().toLowerCase().equals("true")) {
                    bestQuess = true;
                }
                // name-id
                Node nameIdAttrNode = attributes.getNamedItem("name-id");
                String nameID = nameIdAttrNode != null ? nameIdAttrNode.getNodeValue() : null;

                // Display name from the view's status strings; null when no name-id is given.
                String name = nameID != null ? statusView.getStatusString(nameID) : null;

                // Precedence is domain-prop-id, then class-id, then oid. A stat-item with none of
                // the three adds nothing. A domain-prop-id that the handler does not know (index
                // -1) also drops the item, even if class-id or oid is present.
                if (domainPropID != null) {
                    int propIndex = statusView.domainPropertiesHandler.getPropertyIndex(domainPropID);
                    if (propIndex != -1) {
                        // The visual name comes from the domain properties handler, so any name-id
                        // on this item is not used.
                        AVStatusHostProperty property = new AVStatusHostProperty(fsa,
                            statusView.domainPropertiesHandler.getPropertyName(propIndex), propIndex);
                        hostPropopertyList.add(property);
                    }
                }
                else if (classPropID != null) {
                    AVStatusHostProperty property = new AVStatusHostProperty(fsa, name, classPropID, oid);
                    hostPropopertyList.add(property);
                }
                else if (oid != null) {
                    // mibNode stays null when no MIB is found for the oid or the MIB lacks the
                    // node; the property is still added, with whatever name was resolved.
                    MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
                    MIBNode mibNode = null;

                    if (mib != null) {
                        mibNode = mib.getNode(oid, mib.getLatestVersion());
                        // The MIB node name is only a fallback, used when no name-id supplied one.
                        if (name == null && mibNode != null) {
                            name = mibNode.getName();
                        }
                    }
                    AVStatusHostProperty property = new AVStatusHostProperty(fsa, name, oid, mibNode, bestQuess);
                    hostPropopertyList.add(property);
                }
            }
        }
    }

    /**
     * Updates and resorts the status table.
     */
    void updateAndResort() {
        // The model is updated with fire set to false; resort then sorts the model and ends with
        // fireTableDataChanged, so the table is notified after sorting.
        updateImpl(false);
        resort();
    }

    /**
     * Updates content of status table.
     */
    void update() {
        // Updates with fire set to true and keeps the current row order without resorting.
        updateImpl(true);
    }

    /**
     * Updates content of status table.
     */
    void updateImpl(boolean fire) {
        PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
        // With a null result, nothing changes: the model, panel visibility and count label stay as
        // they were.
        Domain[] domains = pdv.getSelectedDomainsWithoutDescendants();
        if (domains != null) {
            domainStatusTableModel.update(domains, fire);
            domainPanel.setVisible(true);
            hostPanel.setVisible(false);
            updateHostCountLabel();
        }
    }

    private void updateHostCountLabel() {
        // For example, 20 rows with 3 selected pass 20 and 3 as the two arguments of the
        // "hostCountLabel" resource.
        int totalHostsCount = domainStatusTableModel.getRowCount();
        int selectedHostsCount = domainStatusTable.getSelectedRowCount();
        hostCountLabel.setText(Resources.get("hostCountLabel", new Integer(totalHostsCount),
            new Integer(selectedHostsCount)));
    }

    /**
     * Resorts contents of status table.
     */
    void resort() {
        // The comparator reads these fields during sort, so they must be copied before
        // domainStatusTableModel.sort is called.
        statusComparator.sortingOrder = domainStatusTable.getSortingOrder();
        statusComparator.sortingDirections = domainStatusTable.getSortingDirections();
        domainStatusTableModel.sort(statusComparator);
        domainStatusTableModel.fireTableDataChanged();
    }

    /**
     * Restore saved UI states of status table from the store.
     */
    private void restoreTableState(PropertiesStore store) {
        int propCount = domainStatusTableModel.getPropertiesCount();

        // Only an initial capacity: for 3 properties it is (3+2)*8 = 40 characters, and the buffer
        // grows if the IDs are longer.
        StringBuffer propIDs = new StringBuffer((propCount + 2) * 8);

        for (int i = 0; i < propCount; i++) {
            String propID = domainStatusTableModel.getPropertyID(i);
            // Separator goes before every ID but the first, so IDs "a", "b", "c" become "a,b,c";
            // zero properties give an empty string.
            if (i != 0) {
                propIDs.append(',');
            }
            propIDs.append(propID);
        }
        // Stored as a temporary property under the same key prefix that restoreUIState reads next.
        store.setTempProperty("fsa.ui.av.status." + stateName + ".columnIDs", propIDs.toString());

        domainStatusTable.restoreUIState(store, "fsa.ui.av.status." + stateName);

        // Syncs the comparator with the restored sort, so the first update-and-resort already uses
        // it.
        statusComparator.sortingOrder = domainStatusTable.getSortingOrder();
        statusComparator.sortingDirections = domainStatusTable.getSortingDirections();
    }

    /**
     * Saves UI states of status table to the store.
     */
    void saveUIState(PropertiesStore store) {
        // Uses the same key prefix as restoreTableState, so a saved layout is found again for the
        // same element id.
        domainStatusTable.saveUIState(store, "fsa.ui.av.status." + stateName);
    }

    /**
     * Resorts the table by the disconnected items.
     */
    void resortByDisconnected() {
        FTableColumnModel columnModel = (FTableColumnModel)domainStatusTable.getColumnModel();
        int virtualColumnIndex = columnModel.getVirtualColumnIndex(CONNECTION_STATE_COLUMN_ID);
        // The column is made visible before getColumnIndex and clickColumn look it up by ID, since
        // both work on the table's column model.
        columnModel.setColumnVisible(virtualColumnIndex, true);

        IntVector sortingOrder = domainStatusTable.getSortingOrder();
        List sortingDirections = domainStatusTable.getSortingDirections();

        int columnIndex = columnModel.getColumnIndex(CONNECTION_STATE_COLUMN_ID);

        boolean doClick = false;

        // A click is sent when there is no sort, when another column is the primary sort key, or
        // when this column is primary but not descending. If it is already sorted descending,
        // nothing happens.
        if (sortingOrder.size() == 0) {
            doClick = true;
        }
        else if (sortingOrder.get(0) != columnIndex) {
            doClick = true;
        }
        else if (sortingDirections.get(0) != SortingDirection.DESCENDING) {
            doClick = true;
        }
        else {
            doClick = false;
        }

        if (doClick) {
            // The click goes through the table header like a user click; any sort change it causes
            // reaches resort through the SortingChangeListener registered in the constructor.
            clickColumn(CONNECTION_STATE_COLUMN_ID);
        }
    }

    /**
     * Resorts the table by the policy file timestamp.
     */
    void resortByPolicyFileTimestamp() {
        FTableColumnModel columnModel = (FTableColumnModel)domainStatusTable.getColumnModel();
        int virtualColumnIndex = columnModel.getVirtualColumnIndex(POLICY_FILE_TIMESTAMP_COLUMN_ID);
        // Same steps as resortByDisconnected, but for the timestamp column.
        columnModel.setColumnVisible(virtualColumnIndex, true);

        IntVector sortingOrder = domainStatusTable.getSortingOrder();
        List sortingDirections = domainStatusTable.getSortingDirections();

        int columnIndex = columnModel.getColumnIndex(POLICY_FILE_TIMESTAMP_COLUMN_ID);

        boolean doClick = false;

        if (sortingOrder.size() == 0) {
            doClick = true;
        }
        else if (sortingOrder.get(0) != columnIndex) {
            doClick = true;
        }
        else if (sortingDirections.get(0) != SortingDirection.ASCENDING) {
            // Here the wanted state is ascending; only an existing primary ascending sort on this
            // column suppresses the click.
            doClick = true;
        }
        else {
            doClick = false;
        }

        if (doClick) {
            clickColumn(POLICY_FILE_TIMESTAMP_COLUMN_ID);
        }
    }

    /**
     * Simulates clicking a column in the table header.
     *
     * @param columnID id of the column to click.
     */
    private void clickColumn(String columnID) {
        TableColumnModel columnModel = domainStatusTable.getColumnModel();
        int columnIndex = columnModel.getColumnIndex(columnID);
        // The click point is 5 px inside the target column: the widths of all columns to its left
        // are added to 5. With widths 100 and 80 before column 2, x = 185 and y = 5.
        int x = 5;
        for (int i = 0; i < columnIndex; i++) {
            x += columnModel.getColumn(i).getWidth();
        }
        JTableHeader header = domainStatusTable.getTableHeader();
        // A synthetic single left-button MOUSE_CLICKED that is not a popup trigger, dispatched
        // straight to the header component.
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK,
            x, 5, 1, false));
    }

    /**
     * Opens the context menu from AVPopupStatusTableMenu for right-clicks on the table body.
     */
    class TableComponentMouseListener extends MouseAdapter {
        private FTable tableComponent;
        private DomainStatusTableModel tableModel;

        public TableComponentMouseListener(FTable tableComponent, DomainStatusTableModel domainStatusTableModel) {
            this.tableComponent = tableComponent;
            tableModel = domainStatusTableModel;
        }

        /**
         * Both press and release are checked because, in Swing, isPopupTrigger is true on press on
         * some platforms and on release on others.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (tableComponent.isEnabled() && e.isPopupTrigger()) {
                // Focus moves to the table first, so the keyboard bindings registered on it apply
                // while the menu is in use.
                tableComponent.requestFocus();
                JPopupMenu popup = AVPopupStatusTableMenu.getContextMenu(statusView, tableComponent, tableModel);
                // A null menu means there is nothing to show, and the click is ignored.
                if (popup != null) {
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }
}
