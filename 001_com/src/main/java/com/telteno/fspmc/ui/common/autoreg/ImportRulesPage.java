/*
 * Provides the dialog page where users edit an ordered table of host import rules, check them and
 * start a host import. init must run before show or getComponent: it stores the API and owning
 * dialog, builds the table, panels, context menu and listeners, and keeps the host-count label in
 * step with autoreg count events. Each text column gets its own editor whose document limits the
 * characters that can be typed and whose text turns red while the pattern is invalid. The same
 * static validators drive the cell renderer and checkRules, which must pass before the import
 * starts with importHostHandler reporting progress and results. show restores the saved column
 * layout, and dispose saves that layout and then the rules, looping on save failures until the
 * user chooses retry, ignore or cancel.
 */
package com.telteno.fspmc.ui.common.autoreg;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.DnsDocument;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBoxMenuItem;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.IpDocument;
import com.telteno.common.awt.WinsNameDocument;
import com.telteno.common.awt.table.ContextMenuShower;
import com.telteno.common.awt.table.FTableCellEditor;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.FTableHeader;
import com.telteno.common.net.DNSName;
import com.telteno.common.net.IpAddressUtils;
import com.telteno.common.net.WINSName;
import com.telteno.common.style.Style;
import com.telteno.common.util.Pattern;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.autoreg.Autoreg;
import com.telteno.fsa.autoreg.AutoregEvent;
import com.telteno.fsa.autoreg.AutoregListener;
import com.telteno.fsa.autoreg.AutoregManagerPrv;
import com.telteno.fsa.autoreg.ImportHostHandler;
import com.telteno.fsa.domain.DomainProperty;
import com.telteno.fsa.message.Message;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.domain.dialogs.SelectDomainDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Document;

/**
 * Page to configure import rules.
 */
final class ImportRulesPage implements AutoregDialogPage {
    /**
     * Foreground colours for the editor text fields: invalid text turns red, and valid text takes
     * the look-and-feel text field colour, read once when the class loads.
     */
    private static final Color ERROR_COLOR = Color.RED;
    private static final Color GOOD_COLOR = UIManager.getColor("TextField.foreground");
    private static final int RETRY = 0;
    private static final int IGNORE = 1;
    private static final int CANCEL = 2;
    /**
     * Set by init and used by nearly every method, so no other method may run before init.
     */
    private FspmcApi fspmc;
    /**
     * The import button is enabled by updateButtons only while the rule loader holds at least one
     * rule and the autoreg manager reports at least one autoreg.
     */
    private final FButton importButton = new FButton(ResourceUtils.getResourceString("importButton"));
    private final FButton addButton = new FButton(ResourceUtils.getResourceString("addButton"));
    private final FButton editButton = new FButton(ResourceUtils.getResourceString("editButton"));
    private final FButton deleteButton = new FButton(ResourceUtils.getResourceString("deleteButton"));
    private final FButton cloneButton = new FButton(ResourceUtils.getResourceString("cloneButton"));
    private final FButton moveUpButton = new FButton(ResourceUtils.getResourceString("moveUpButton"));
    private final FButton moveDownButton = new FButton(ResourceUtils.getResourceString("moveDownButton"));
    private final FPopupMenu contextMenu = new FPopupMenu();
    private final FMenuItem selectAllMenuItem = new FMenuItem(ResourceUtils.getResourceString("selectAll"));
    private final FMenuItem deleteMenuItem = new FMenuItem(ResourceUtils.getResourceString("deleteButton"));
    private final FMenuItem cloneMenuItem = new FMenuItem(ResourceUtils.getResourceString("cloneButton"));
    private final FMenuItem addMenuItem = new FMenuItem(ResourceUtils.getResourceString("addButton"));
    private final FMenuItem changeTargetDomainMenuItem = new FMenuItem(ResourceUtils.getResourceString("changeTargetDomain"));
    /**
     * Created on the first call to getTargetDomain and reused afterwards, so the domain tree model
     * and renderer are bound only once.
     */
    private SelectDomainDialog selectDomainDialog = null;
    /**
     * Built in createTargetDomainPanel with a count of "0" and rewritten by the autoreg listener
     * registered in init.
     */
    private FLabel numberOfHostsLabel;
    /**
     * The model and table are created together in initTable; the table is later wrapped by
     * scrollPane in createMainPanel.
     */
    private ImportRulesTableModel model;
    private FTable table;
    private FScrollPane scrollPane;
    private Dialog dialog;
    private FPanel mainPanel;
    /**
     * One handler instance is passed to every import, so its progressID field carries across the
     * deletion callbacks of a single import.
     */
    private final ImportHostHandlerImpl importHostHandler = new ImportHostHandlerImpl();

    /**
     * createUi must run before the listener is registered, because the listener writes to
     * numberOfHostsLabel, which createUi creates.
     */
    public void init(FspmcApi fspmc, Dialog dialog) {
        this.fspmc = fspmc;
        this.dialog = dialog;
        createUi();
        fspmc.getAutoregManagerPrv().addAutoregListener(new AutoregListener() {

            @Override
            public void autoregCountChanged(AutoregEvent event) {
                // Shows the count carried by the event through the numberOfHostsLabel resource
                // pattern, replacing the initial "0".
                numberOfHostsLabel.setText(ResourceUtils.getResourceString("numberOfHostsLabel", new Object[] { new Integer(event
                        .getAutoregCount()) }));
            }
        });
    }

    /**
     * Opens the domain chooser preset to the rule's current target. A null result, which callers
     * treat as a cancel, leaves the rule unchanged.
     */
    void showTargetDomain(int row) {
        SuperDomain currentDomain = model.getRule(row).getTargetDomain();
        SuperDomain newParent = getTargetDomain(currentDomain);
        if (newParent != null) {
            model.setTargetDomain(row, newParent, table.convertColumnIndexToModel(2));
        }
    }

    /**
     * Initialises the shared dialog with the root domain as the tree root and preselects the
     * current domain, or the root when none is given. The selection is read right after show
     * returns, and callers treat null as "nothing chosen".
     */
    SuperDomain getTargetDomain(SuperDomain currentDomain) {
        if (selectDomainDialog == null) {
            selectDomainDialog = new SelectDomainDialog(dialog, ResourceUtils.getResourceString("titleForTargetDialog"),
                    fspmc.getSessionManager(), fspmc.getGUIManager().getDomainTreeCellRenderer(), fspmc.getGUIManager()
                            .getDomainTreeModel());
        }
        selectDomainDialog.init(fspmc.getDomainManagerPrv().getRootDomain(),
                currentDomain != null ? currentDomain : fspmc.getDomainManagerPrv().getRootDomain(), false, true);
        selectDomainDialog.show();
        return (SuperDomain) selectDomainDialog.getSelectedDomain();
    }

    public String getTitleResourceKey() {
        return "title";
    }

    /**
     * Restoring the layout also reinstalls editors and renderers through initTableColumnModel. The
     * buttons are then refreshed for the current selection.
     */
    public void show() {
        restoreTableState();
        table.requestFocus();
        updateButtons();
    }

    /**
     * The order matters: the table must exist before createMainPanel wraps it in scrollPane, and
     * createContextMenu attaches a listener to that scroll pane's viewport.
     */
    private void createUi() {
        initTable();
        createMainPanel();
        createContextMenu();
        createEventBindings();
    }

    private void createEventBindings() {
        // The Delete key deletes the selected rules. Alt+T opens the target-domain chooser, but
        // only when Alt is the only modifier held and exactly one row is selected.
        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    deleteRule();
                } else if (e.getKeyCode() == KeyEvent.VK_T && e.getModifiers() == KeyEvent.ALT_MASK) {
                    showTargetDomain();
                }
            }
        });
        // One listener serves both the row and the column selection models, because the edit
        // button also depends on which column is selected.
        ListSelectionListener updateButtonsOnSelectionChange = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        };
        table.getSelectionModel().addListSelectionListener(updateButtonsOnSelectionChange);
        table.getColumnModel().getSelectionModel().addListSelectionListener(updateButtonsOnSelectionChange);
        // Button refresh is queued with invokeLater so that it runs after every listener of the
        // model change, including the table's own, has finished.
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                EventQueueUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateButtons();
                    }
                });
            }
        });
        // The button and the matching context-menu item share one listener, so both run the same
        // code path.
        ActionListener deleteActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteRule();
            }
        };
        deleteButton.addActionListener(deleteActionListener);
        deleteMenuItem.addActionListener(deleteActionListener);
        ActionListener addActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addRule();
            }
        };
        addButton.addActionListener(addActionListener);
        addMenuItem.addActionListener(addActionListener);
        // The edit action works on the first selected row and the selected view column, and
        // editCellAt takes view indexes.
        ActionListener editActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int selectedRow = table.getSelectedRow();
                int selectedColumn = table.getSelectedColumn();
                // Model column 2 holds the target domain and has no cell editor, so it opens the
                // domain dialog instead.
                if (selectedRow != -1 && selectedColumn != -1) {
                    if (table.convertColumnIndexToModel(selectedColumn) == ImportRulesTableModel.TARGET_DOMAIN_COLUMN) {
                        showTargetDomain(selectedRow);
                    } else {
                        table.editCellAt(selectedRow, selectedColumn);
                    }
                }
            }
        };
        editButton.addActionListener(editActionListener);
        ActionListener cloneActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cloneRule();
            }
        };
        cloneButton.addActionListener(cloneActionListener);
        cloneMenuItem.addActionListener(cloneActionListener);
        ActionListener moveUpActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveUpRule();
            }
        };
        moveUpButton.addActionListener(moveUpActionListener);
        ActionListener moveDownActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveDownRule();
            }
        };
        moveDownButton.addActionListener(moveDownActionListener);
        ActionListener selectAllActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                table.selectAll();
            }
        };
        selectAllMenuItem.addActionListener(selectAllActionListener);
        ActionListener changeTargetDomainActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showTargetDomain();
            }
        };
        changeTargetDomainMenuItem.addActionListener(changeTargetDomainActionListener);
        // Every rule must pass checkRules before anything is sent. The import then receives the
        // rule loader, the visible domain-property columns and the visible custom property names
        // as an array.
        ActionListener importButtonActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (checkRules()) {
                    Set<String> visibleCustomProperty = getVisibleCustomProperty();
                    fspmc.getAutoregManagerPrv().importHosts(importHostHandler, model.getImportRuleLoader(),
                            getVisibleDomainProperty(), visibleCustomProperty.toArray(new String[visibleCustomProperty.size()]));
                    updateButtons();
                } else {
                    fspmc.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("someRulesAreInvalid"));
                }
            }

        };
        importButton.addActionListener(importButtonActionListener);
    }

    /**
     * A rule is valid only when its target domain is a SuperDomain and every visible pattern
     * column passes its validator. The method returns false at the first failure; for example, a
     * row with no target domain fails before its text columns are read. Empty or null cells pass
     * all validators.
     */
    private boolean checkRules() {
        int rowCount = model.getRowCount();
        FTableColumnModel colModel = (FTableColumnModel) table.getColumnModel();
        for (int j = 0; j < rowCount; ++j) {
            {
                // scan target domain
                Object targetDomainValue = model.getValueAt(j, ImportRulesTableModel.TARGET_DOMAIN_COLUMN);
                if (!(targetDomainValue instanceof SuperDomain)) {
                    return false;
                }
            }
            // The loop starts at index 3, past the target-domain column (model column 2) that was
            // checked above.
            for (int i = 3; i < colModel.getColumnCount(); ++i) {
                if (colModel.isColumnVisible(i)) {
                    // Pattern columns are read as String; a null cell reaches the validators, and
                    // they accept it.
                    String str = (String) model.getValueAt(j, i);
                    switch (i) {
                    case ImportRulesTableModel.WINS_COLUMN: { // wins
                        if (!isValidWinsPattern(str)) {
                            return false;
                        }
                        break;
                    }
                    case ImportRulesTableModel.IP_COLUMN: // IP address
                    case ImportRulesTableModel.DHCP_IP_COLUMN: // subnet
                    {
                        if (!isValidIpPattern(str)) {
                            return false;
                        }
                        break;
                    }
                    case ImportRulesTableModel.DNS_COLUMN: // DNS
                    case ImportRulesTableModel.DHCP_DNS_COLUMN: // domain
                    {
                        if (!isValidDnsPattern(str)) {
                            return false;
                        }
                        break;
                    }
                    // Every column without a special validator, such as a custom property column,
                    // is checked as a generic pattern.
                    default: {
                        if (!isValidGenericPattern(str)) {
                            return false;
                        }
                    }
                    }
                }
            }//for
        }
        return true;
    }

    /**
     * Walks the full column list, including hidden columns, and tests visibility by position in
     * that list. Each visible column is mapped through its model index to the model's property,
     * and only DomainProperty values are kept, in column order.
     */
    private DomainProperty[] getVisibleDomainProperty() {
        List<DomainProperty> properties = new ArrayList<DomainProperty>();
        FTableColumnModel columnModel = (FTableColumnModel) table.getColumnModel();
        List<TableColumn> columns = columnModel.getAllColumns();
        for (int i = 0; i < columns.size(); ++i) {
            if (columnModel.isColumnVisible(i)) {
                TableColumn column = columns.get(i);
                Object property = model.getColumnProperty(column.getModelIndex());
                if (property instanceof DomainProperty) {
                    DomainProperty domainProperty = (DomainProperty) property;
                    properties.add(domainProperty);
                }
            }
        }
        return properties.toArray(new DomainProperty[properties.size()]);
    }

    /**
     * Custom properties are the columns whose property is a plain String name. The HashSet drops
     * duplicate names and does not keep column order.
     */
    private Set<String> getVisibleCustomProperty() {
        Set<String> properties = new HashSet<String>();
        FTableColumnModel columnModel = (FTableColumnModel) table.getColumnModel();
        List<TableColumn> columns = columnModel.getAllColumns();
        for (int i = 0; i < columns.size(); ++i) {
            if (columnModel.isColumnVisible(i)) {
                TableColumn column = columns.get(i);
                Object property = model.getColumnProperty(column.getModelIndex());
                if (property instanceof String) {
                    properties.add((String) property);
                }
            }
        }
        return properties;
    }

    /**
     * The chooser only opens for a single selected row; with zero or several rows selected nothing
     * happens.
     */
    private void showTargetDomain() {
        int[] selectedIndices = table.getSelectedRows();
        if (selectedIndices != null && selectedIndices.length == 1) {
            showTargetDomain(selectedIndices[0]);
        }
    }

    /**
     * Returns the first selected row, which is the lowest index because getSelectedRows lists rows
     * in ascending order, or -1 when nothing is selected.
     */
    private int getSelectedRule() {
        int[] selectedIndices = table.getSelectedRows();
        if (selectedIndices == null || selectedIndices.length == 0) {
            return -1;
        } else {
            return selectedIndices[0];
        }
    }

    /**
     * The target domain is chosen first, and cancelling adds nothing. Example: with 3 rules and no
     * selection, sel becomes 3 and the new rule at row 3 is selected. With row 1 selected, the
     * rule is added at index 1 and row 2 is selected afterwards.
     */
    private void addRule() {
        int sel = getSelectedRule();
        if (sel == -1) {
            sel = model.getRowCount();
            SuperDomain d = getTargetDomain(null);
            if (d != null) {
                model.addRule(d, sel);
                setSelectedIndex(sel);
            }
        } else {
            SuperDomain d = getTargetDomain(null);
            if (d != null) {
                model.addRule(d, sel);
                setSelectedIndex(sel + 1);
            }
        }
    }

    /**
     * The copy is expected right after the original, so the row after it is selected. Nothing
     * happens without a selection.
     */
    private void cloneRule() {
        int sel = getSelectedRule();
        if (sel != -1) {
            model.cloneRule(sel);
            setSelectedIndex(sel + 1);
        }
    }

    /**
     * Asks for confirmation with the number of selected rows. After deleting, the old lead index
     * is reselected, clamped by setSelectedIndex. Example: 5 rules, rows 3-4 deleted with lead 4,
     * leaves 3 rules, and setSelectedIndex(4) selects row 2.
     */
    private void deleteRule() {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows != null) {
            int selectedRowsLength = selectedRows.length;
            int leadSelection = table.getSelectionModel().getLeadSelectionIndex();
            if (fspmc.getGUIManagerPrv().userConfirmed(
                    ResourceUtils.getResourceString("deleteRule?", new Object[] { new Integer(selectedRowsLength) }))) {
                model.deleteRule(selectedRows);
                setSelectedIndex(leadSelection);
            }
        }
    }

    /**
     * Clamps the index to the range 0 to size - 1 and selects that single row. Example: size 3
     * turns 5 into 2 and -1 into 0. An empty table ends with no selection.
     */
    private void setSelectedIndex(int newSelectionIndex) {
        int size = model.getRowCount();
        if (newSelectionIndex < 0) {
            newSelectionIndex = 0;
        } else if (newSelectionIndex >= size) {
            newSelectionIndex = size - 1;
        }
        table.clearSelection();
        if (size > 0) {
            table.setRowSelectionInterval(newSelectionIndex, newSelectionIndex);
        }
    }

    /**
     * Moves the first selected rule up and keeps it selected at its new row. Example: rule 2 moves
     * to row 1, and row 1 is selected. updateButtons enables this only for a single selection that
     * is not in the top row.
     */
    private void moveUpRule() {
        int sel = getSelectedRule();
        model.moveUp(sel);
        setSelectedIndex(--sel);
    }

    /**
     * Mirror of moveUpRule: the rule at sel moves down and row sel + 1 is selected. The button is
     * disabled when the last row is selected.
     */
    private void moveDownRule() {
        int sel = getSelectedRule();
        model.moveDown(sel);
        setSelectedIndex(++sel);
    }

    /**
     * The accelerators shown here match the key handling in createEventBindings for Delete and
     * Alt+T.
     */
    private void createContextMenu() {
        addMenuItem.setIcon(Style.getCommonMenuIcon("add"));
        deleteMenuItem.setIcon(Style.getCommonMenuIcon("delete"));
        selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK));
        addMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_MASK));
        cloneMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_MASK));
        deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        changeTargetDomainMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.ALT_MASK));
        contextMenu.add(selectAllMenuItem);
        contextMenu.addSeparator();
        contextMenu.add(addMenuItem);
        contextMenu.add(cloneMenuItem);
        contextMenu.add(changeTargetDomainMenuItem);
        contextMenu.addSeparator();
        contextMenu.add(deleteMenuItem);
        // Both press and release are checked because Swing reports the popup trigger on different
        // events on different platforms.
        MouseListener contextMenuListener = new MouseAdapter() {
            public final void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e.getComponent(), e.getX(), e.getY());
                }
            }

            public final void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e.getComponent(), e.getX(), e.getY());
                }
            }

            // The menu copies the buttons' enabled state, so menu items and buttons agree. Change
            // Target Domain needs exactly one selected row, the same rule showTargetDomain
            // applies.
            private void showContextMenu(Component source, int x, int y) {
                addMenuItem.setEnabled(addButton.isEnabled());
                cloneMenuItem.setEnabled(cloneButton.isEnabled());
                selectAllMenuItem.setEnabled(model.getRowCount() > 0);
                int[] selectedIndices = table.getSelectedRows();
                changeTargetDomainMenuItem.setEnabled(selectedIndices != null && selectedIndices.length == 1);
                deleteMenuItem.setEnabled(deleteButton.isEnabled());
                contextMenu.pack();
                contextMenu.show(source, x, y);
            }
        };
        // The listener is also attached to the viewport, so a right-click in the empty area below
        // the last row still opens the menu.
        scrollPane.getViewport().addMouseListener(contextMenuListener);
        table.addMouseListener(contextMenuListener);
    }

    /**
     * The panel stacks four rows: the help text, the rule table (its scroll pane fills both
     * directions), the edit buttons aligned to the right, and the host count with the import
     * button aligned to the left.
     */
    private void createMainPanel() {
        scrollPane = new FScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(250, 70));
        mainPanel = new FPanel();
        mainPanel.setLayout(new FGridBagLayout());
        Container targetDomainPanel = createTargetDomainPanel();
        Container tableButtonPanel = createTableButtonPanel();
        HelpText helpLabel = new HelpText(ResourceUtils.getResourceString("help"));
        mainPanel.add(helpLabel, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_HORIZONTAL, 13, 13, 0, 13));
        mainPanel.add(scrollPane, FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH, 16, 13, 0, 13));
        mainPanel.add(tableButtonPanel, FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 1, 0, FGridBagConstraints.Anchor.GB_EAST,
                FGridBagConstraints.Fill.GB_NONE, 8, 8, 0, 13));
        mainPanel.add(targetDomainPanel, FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 8, 13, 21, 13));
    }

    /**
     * The buttons sit in one row in this order: add, edit, delete, clone, move down, move up. Only
     * the last one has no trailing gap.
     */
    private Container createTableButtonPanel() {
        Container tableButtonPanel = new FPanel(new FGridBagLayout());
        tableButtonPanel.add(addButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 7));
        tableButtonPanel.add(editButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 7));
        tableButtonPanel.add(deleteButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 7));
        tableButtonPanel.add(cloneButton, FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 7));
        tableButtonPanel.add(moveDownButton, FGridBagLayout.getSharedConstraints(4, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 7));
        tableButtonPanel.add(moveUpButton, FGridBagLayout.getSharedConstraints(5, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        addButton.setMnemonic(ResourceUtils.getMnemonicFromResources("addButtonMnemonic"));
        editButton.setMnemonic(ResourceUtils.getMnemonicFromResources("editButtonMnemonic"));
        deleteButton.setMnemonic(ResourceUtils.getMnemonicFromResources("deleteButtonMnemonic"));
        cloneButton.setMnemonic(ResourceUtils.getMnemonicFromResources("cloneButtonMnemonic"));
        moveDownButton.setMnemonic(ResourceUtils.getMnemonicFromResources("moveDownMnemonic"));
        moveUpButton.setMnemonic(ResourceUtils.getMnemonicFromResources("moveUpMnemonic"));
        addButton.setIcon(Style.getCommonButtonIcon("add"));
        editButton.setIcon(Style.getCommonButtonIcon("edit"));
        deleteButton.setIcon(Style.getCommonButtonIcon("delete"));
        moveUpButton.setIcon(Style.getCommonButtonIcon("navigate-up"));
        moveDownButton.setIcon(Style.getCommonButtonIcon("navigate-down"));
        return tableButtonPanel;
    }

    /**
     * The label starts at a count of "0" until the first autoreg count event arrives.
     */
    private Container createTargetDomainPanel() {
        Container targetDomainPanel = new FPanel(new FGridBagLayout());
        numberOfHostsLabel = new FLabel(ResourceUtils.getResourceString("numberOfHostsLabel", new Object[] { "0" }));
        targetDomainPanel.add(numberOfHostsLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 7));
        targetDomainPanel.add(importButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        importButton.setMnemonic(ResourceUtils.getMnemonicFromResources("importMnemonic"));
        return targetDomainPanel;
    }

    /**
     * Header reordering is allowed, so view and model column indexes can differ. That is why this
     * class converts indexes before comparing them with the model's column constants. Auto-resize
     * is off, so columns keep their widths and the table scrolls sideways instead.
     */
    private void initTable() {
        model = new ImportRulesTableModel(fspmc);
        table = new FTable(model);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // A left double-click on the target-domain column opens the chooser for the
                // clicked row; double-clicks on other columns are left to the table.
                if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() >= 2) {
                    Point point = event.getPoint();
                    int column = table.columnAtPoint(point);
                    if (ImportRulesTableModel.TARGET_DOMAIN_COLUMN == table.convertColumnIndexToModel(column)) {
                        int row = table.rowAtPoint(point);
                        showTargetDomain(row);
                    }
                }
            }
        });
        initTableColumnModel();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        FTableHeader header = (FTableHeader) table.getTableHeader();
        header.setContextMenuShower(new HeaderTableContextMenuShower());
        header.setReorderingAllowed(true);
        table.setRowHeightToFitIcon(Host.getMaxIconHeight());
    }

    /**
     * Called again after a layout restore and after a column is shown or hidden, so every current
     * view column gets an editor and renderer chosen by its model index.
     */
    private void initTableColumnModel() {
        TableColumnModel colModel = table.getColumnModel();
        // setup value editors
        for (int i = 0; i < colModel.getColumnCount(); ++i) {
            // Each view column's model index picks the editor, so a moved column keeps the editor
            // for its content.
            colModel.getColumn(i).setCellEditor(createEditor(table.convertColumnIndexToModel(i)));
        }//for
        // setup renderers
        ImportTableCellRenderer cellRenderer = new ImportTableCellRenderer();
        for (int i = 0; i < colModel.getColumnCount(); ++i) {
            TableColumn column = colModel.getColumn(i);
            int index = table.convertColumnIndexToModel(i);
            // The number and enabled columns keep the table's default renderers. Every other
            // column, including the target domain, uses ImportTableCellRenderer so invalid values
            // are flagged.
            switch (index) {
            case ImportRulesTableModel.NUMBER_COLUMN:
            case ImportRulesTableModel.ENABLED_COLUMN: {
                // default renderers are OK
                break;
            }
            default: {
                column.setCellRenderer(cellRenderer);
            }
            }
        }//for
    }

    /**
     * Returning null leaves the column to the table's default editor for its value class. Every
     * text column gets a new field and editor of its own, so no field is shared between columns.
     */
    private TableCellEditor createEditor(int index) {
        FTextField field;
        switch (index) {
        case ImportRulesTableModel.NUMBER_COLUMN: // column for setting isEnabled
        case ImportRulesTableModel.ENABLED_COLUMN:
        case ImportRulesTableModel.TARGET_DOMAIN_COLUMN: { // column for setting target domain
            return null;
        }
        case ImportRulesTableModel.WINS_COLUMN: { // wins
            field = createWinsField();
            break;
        }
        case ImportRulesTableModel.IP_COLUMN: // IP address
        case ImportRulesTableModel.DHCP_IP_COLUMN: // subnet
        {
            field = createIpField();
            break;
        }
        case ImportRulesTableModel.DNS_COLUMN: // DNS
        case ImportRulesTableModel.DHCP_DNS_COLUMN: // domain
        {
            field = createDnsField();
            break;
        }
        default: {
            field = createOtherField();
            break;
        }
        }
        return new TableCellValueEditor(field);
    }

    /**
     * Recolours the text after every document change, so the user sees at once whether the WINS
     * pattern is valid.
     */
    private FTextField createWinsField() {
        RuleWinsNameDocument winsDocument = new RuleWinsNameDocument();
        final FTextField field = new FTextField(winsDocument);
        DocumentListener winDoc = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                checkWinsField();
            }

            public void removeUpdate(DocumentEvent e) {
                checkWinsField();
            }

            public void changedUpdate(DocumentEvent e) {
                checkWinsField();
            }

            private void checkWinsField() {
                field.setForeground(isValidWinsPattern(field.getText()) ? GOOD_COLOR : ERROR_COLOR);
            }
        };
        winsDocument.addDocumentListener(winDoc);
        return field;
    }

    private FTextField createDnsField() {
        // The DNS document caps the text at 4096 characters and recolours on every change like the
        // WINS field.
        RuleDnsDocument dnsDocument = new RuleDnsDocument(4096);
        final FTextField field = new FTextField(dnsDocument);
        DocumentListener dnsDoc = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                checkDnsField();
            }

            public void removeUpdate(DocumentEvent e) {
                checkDnsField();
            }

            public void changedUpdate(DocumentEvent e) {
                checkDnsField();
            }

            private void checkDnsField() {
                if (!isValidDnsPattern(field.getText())) {
                    field.setForeground(ERROR_COLOR);
                } else {
                    field.setForeground(GOOD_COLOR);
                }
            }
        };
        dnsDocument.addDocumentListener(dnsDoc);
        return field;
    }

    private FTextField createIpField() {
        // The IP document is limited to 4096 characters; isValidIpPattern decides the colour after
        // each change.
        RuleIpDocument ipDocument = new RuleIpDocument(4096);
        final FTextField field = new FTextField(ipDocument);
        DocumentListener ipDoc = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                checkIpField(field);
            }

            public void removeUpdate(DocumentEvent e) {
                checkIpField(field);
            }

            public void changedUpdate(DocumentEvent e) {
                checkIpField(field);
            }

            private void checkIpField(JTextField field) {
                field.setForeground(isValidIpPattern(field.getText()) ? GOOD_COLOR : ERROR_COLOR);
            }
        };
        ipDocument.addDocumentListener(ipDoc);
        return field;
    }

    private FTextField createOtherField() {
        // Columns without a dedicated document accept any text up to 4096 characters and are
        // coloured by the generic pattern check.
        Document otherDocument = new FPlainDocument(4096, false);
        final FTextField field = new FTextField(otherDocument);
        DocumentListener ipDoc = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                checkOtherField(field);
            }

            public void removeUpdate(DocumentEvent e) {
                checkOtherField(field);
            }

            public void changedUpdate(DocumentEvent e) {
                checkOtherField(field);
            }

            private void checkOtherField(JTextField field) {
                field.setForeground(isValidGenericPattern(field.getText()) ? GOOD_COLOR : ERROR_COLOR);
            }
        };
        otherDocument.addDocumentListener(ipDoc);
        return field;
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Add is always enabled. Edit needs one selected row and a selected column other than view
     * column 0. Move buttons need one selected row in a table of two or more rules, not at the
     * matching edge. Example: 3 rules with row 2 selected enables up and disables down.
     */
    void updateButtons() {
        boolean selectionExists = false, multipleSelectionExists = false;
        int[] selectedIndices = table.getSelectedRows();
        if (selectedIndices != null) {
            selectionExists = selectedIndices.length >= 1;
            multipleSelectionExists = selectedIndices.length > 1;
        }
        addButton.setEnabled(true);
        editButton.setEnabled(selectionExists && !multipleSelectionExists
                && table.getSelectedColumn() != 0);
        deleteButton.setEnabled(selectionExists);
        cloneButton.setEnabled(selectionExists && !multipleSelectionExists);
        if (selectionExists) {
            moveUpButton.setEnabled(selectedIndices[0] != 0 && table.getModel().getRowCount() > 1 && !multipleSelectionExists);
            moveDownButton.setEnabled(table.getModel().getRowCount() > 1 && selectedIndices[0] != (table.getModel().getRowCount() - 1)
                    && !multipleSelectionExists);
        } else {
            moveDownButton.setEnabled(selectionExists);
            moveUpButton.setEnabled(selectionExists);
        }
        // Import needs at least one rule in the loader and a non-empty autoreg list.
        importButton.setEnabled(model.getImportRuleLoader().getSize() > 0 && !fspmc.getAutoregManagerPrv().getAutoregs().isEmpty());
    }

    /**
     * Builds the column id list in model order: "N" for column 0, then each DomainProperty's id or
     * the custom property's own name. The saved layout under the session key is matched against
     * these ids, and editors and renderers are then reinstalled for the restored columns.
     */
    private void restoreTableState() {
        int propCount = model.getColumnCount();
        List<String> columnIDs = new ArrayList<String>(propCount + 1);
        columnIDs.add("N");
        for (int i = 1; i < propCount; ++i) {
            Object property = model.getColumnProperty(i);
            if (property instanceof DomainProperty) {
                columnIDs.add(((DomainProperty) property).getId());
            } else {
                columnIDs.add((String) property);
            }
        }
        table.restoreUiState(fspmc.getSessionManagerPrv(), "fsa.ui.autoreg.importrule", columnIDs);
        initTableColumnModel();
    }

    /**
     * Always saves the table layout first, then retries saving the rules until the save succeeds
     * or the user picks ignore or cancel. Returns true when the rules were saved or the failure
     * was ignored, and false when the user cancels or closes the dialog.
     */
    public boolean dispose() {
        saveTableState();
        while (true) {
            try {
                // Only the currently visible custom property names are passed to the save.
                fspmc.getAutoregManagerPrv().saveImportRules(getVisibleCustomProperty());
                break;
            } catch (IOException ex) {
                int answer = fspmc.getFspmcGUIManager().showOptionDialog(
                        ResourceUtils.getResourceString("cannotSaveRules", new Object[] { ex }),
                        JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
                        new Object[] { ResourceUtils.getResourceString("retry"), ResourceUtils.getResourceString("ignore"),
                                ResourceUtils.getResourceString("cancel") }, ResourceUtils.getResourceString("retry"));
                // The answer is the index in the options array, so RETRY, IGNORE and CANCEL must
                // stay 0, 1, 2 in the same order as the options. Closing the dialog (-1) counts as
                // cancel; any other answer ends in a RuntimeException.
                if (answer == RETRY) {
                    continue;
                }
                if (answer == IGNORE) {
                    break;
                } else if (answer == CANCEL || answer == -1) {
                    return false;
                } else {
                    throw new RuntimeException("unexpected answer: " + answer, ex);
                }
            }//catch
        }//while
        return true;
    }

    /**
     * Uses the same session key that restoreTableState reads, so a saved layout comes back the
     * next time the page is shown.
     */
    private void saveTableState() {
        table.saveUiState(fspmc.getSessionManagerPrv(), "fsa.ui.autoreg.importrule");
    }

    /**
     * User can include wildcard in wins name. I.e '*' is allowed, but '**' is not.
     * Otherwise document behaves as {@link WinsNameDocument}
     */
    private static final class RuleWinsNameDocument extends WinsNameDocument {

        /**
         * Rejects only two stars in a row within the given string. Example: "a**b" is refused and
         * "a*b*" is accepted.
         */
        public boolean isAllowed(String str) {
            for (int i = 0; i < str.length(); ++i) {
                char ch = str.charAt(i);
                if (ch == '*' && i + 1 < str.length() && str.charAt(i + 1) == '*') {
                    return false;
                }
            }
            return true;
        }

        /**
         * A star is accepted in addition to every character WinsNameDocument accepts.
         */
        public boolean isAllowed(char ch) {
            return ch == '*' || super.isAllowed(ch);
        }

    }

    private static final class RuleDnsDocument extends DnsDocument {
        RuleDnsDocument(int maxSize) {
            super(maxSize);
        }

        /**
         * && binds tighter than ||: a star is always accepted, a space is always refused, and
         * anything else follows DnsDocument.
         */
        public boolean isAllowed(char ch) {
            return ch == '*' || ch != ' ' && super.isAllowed(ch);
        }

        public boolean isAllowed(String str) {
            for (int i = 0; i < str.length(); ++i) {
                char ch = str.charAt(i);
                // The same double-star check as the WINS document: ch is '*' here, so "**"
                // anywhere in the string is refused.
                if (ch == '*' && i + 1 < str.length() && str.charAt(i + 1) == ch) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class RuleIpDocument extends IpDocument {
        RuleIpDocument(int maxSize) {
            super(maxSize);
        }

        public boolean isAllowed(char ch) {
            // '-' and '/' are accepted in addition to IpDocument's characters, and a space is
            // always refused.
            return ch == '-' || ch == '/' || ch != ' ' && super.isAllowed(ch);
        }

        public boolean isAllowed(String str) {
            for (int i = 0; i < str.length(); ++i) {
                char ch = str.charAt(i);
                // Refuses "**" in the same way as the WINS and DNS documents.
                if (ch == '*' && i + 1 < str.length() && str.charAt(i + 1) == ch) {
                    return false;
                }
            }
            return true;
        }
    }

    private class ImportTableCellRenderer extends FTableCellRenderer {

        ImportTableCellRenderer() {
        }

        /**
         * Uses the column and value set on the renderer to pick the validator by model column, so
         * the renderer flags exactly what checkRules would refuse. The target-domain cell is valid
         * only when it holds a SuperDomain.
         */
        protected boolean isValueValid() {
            int modelColumnIndex = table.convertColumnIndexToModel(column);
            if (modelColumnIndex == ImportRulesTableModel.WINS_COLUMN) {
                return isValidWinsPattern((String) value);
            } else if (modelColumnIndex == ImportRulesTableModel.IP_COLUMN
                    || modelColumnIndex == ImportRulesTableModel.DHCP_IP_COLUMN) {
                return isValidIpPattern((String) value);
            } else if (modelColumnIndex == ImportRulesTableModel.DHCP_DNS_COLUMN
                    || modelColumnIndex == ImportRulesTableModel.DNS_COLUMN) {
                return isValidDnsPattern((String) value);
            } else if (modelColumnIndex == ImportRulesTableModel.TARGET_DOMAIN_COLUMN) {
                return value instanceof SuperDomain;
            } else {
                return isValidGenericPattern((String) value);
            }
        }

    }

    /**
     * Null, empty and all-star patterns are valid. Otherwise the stars are removed and the rest
     * must be a valid WINS name. Example: "SRV*01" is checked as "SRV01".
     */
    private static boolean isValidWinsPattern(String winsPattern) {
        final boolean valid;
        if (winsPattern != null && winsPattern.length() > 0) {
            winsPattern = removeChars('*', winsPattern);
            if (winsPattern != null && winsPattern.length() > 0) {
                valid = WINSName.isValid(winsPattern);
            } else {
                valid = true;
            }
        } else {
            valid = true;
        }
        return valid;
    }

    private static boolean isValidDnsPattern(String dnsPattern) {
        final boolean valid;
        if (dnsPattern != null && dnsPattern.length() > 0) {
            //			replace * with letter
            dnsPattern = dnsPattern.replace('*', 'o');
            valid = DNSName.isValid(dnsPattern);
        } else {
            valid = true;
        }
        return valid;
    }

    private static boolean isValidIpPattern(String ipPattern) {
        // Null or empty means "no restriction" and is valid; any other text must pass
        // IpAddressUtils.
        return ipPattern == null || ipPattern.length() == 0 || IpAddressUtils.isValidIpAddress(ipPattern, true, true, true);
    }

    /**
     * Validity means the library Pattern accepts the text. The match against an empty string only
     * forces the pattern to be parsed, its result is ignored, and an IllegalArgumentException
     * marks the pattern invalid. Null or empty text is valid.
     */
    private static boolean isValidGenericPattern(String pattern) {
        if (pattern != null && pattern.length() != 0) {
            try {
                Pattern.matches("", pattern);
                return true;
            } catch (IllegalArgumentException ex) {
                return false;

            }
        } else {
            return true;
        }
    }

    /**
     * Wraps one text field per column. The value handed to the model is trimmed, so " abc " is
     * stored as "abc".
     */
    private static class TableCellValueEditor extends FTableCellEditor {
        private final FTextField field;

        TableCellValueEditor(FTextField field) {
            super(field);
            this.field = field;
        }

        public Object getCellEditorValue() {
            return field.getText().trim(); // remove extra spaces on the value string
        }

        /**
         * The text is cleared only after super.stopCellEditing has taken the value, because
         * clearing first would store an empty string. This method returns true whatever the
         * superclass returns.
         */
        public boolean stopCellEditing() {
            super.stopCellEditing();
            field.setText(null);
            return true;
        }

        /**
         * Clearing after a cancel keeps the discarded text from showing in the field the next time
         * it is used.
         */
        public void cancelCellEditing() {
            super.cancelCellEditing();
            field.setText(null);
        }
    }

    /**
     * Header popup with one check box per column, except the blank, enabled and target-domain
     * columns, plus an entry that opens NewCustomPropertyDialog for this page.
     */
    final class HeaderTableContextMenuShower extends ContextMenuShower {
        private final FMenuItem addCustom = new FMenuItem(ResourceUtils.getResourceString("addCustomPropertyMenuItem"));

        HeaderTableContextMenuShower() {
            ActionListener customListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    NewCustomPropertyDialog dialog = NewCustomPropertyDialog.getInstance(fspmc, ImportRulesPage.this);
                    dialog.show();
                }
            };
            addCustom.addActionListener(customListener);
        }

        /**
         * The menu is rebuilt on every show, so the check boxes always match the current column
         * visibility.
         */
        protected void showContextMenu(int x, int y) {
            final FTableColumnModel columnModel = (FTableColumnModel) header.getColumnModel();
            // create event listener;
            ItemListener listener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
                    // The "index" client property is the column's position in getAllColumns, the
                    // same index that isColumnVisible and setColumnVisible use. Editors and
                    // renderers are reinstalled after each toggle.
                    int index = ((Integer) item.getClientProperty("index")).intValue();
                    columnModel.setColumnVisible(index, item.isSelected());
                    initTableColumnModel();
                }
            };
            // create context menu
            contextMenu.removeAll();
            List<TableColumn> allColumns = columnModel.getAllColumns();
            int columnCount = allColumns.size();
            for (int i = 0; i < columnCount; i++) {
                boolean visible = columnModel.isColumnVisible(i);
                Object headerValue = allColumns.get(i).getHeaderValue();
                // An item is created for every column but only added when its header is not one of
                // the skipped ones.
                JCheckBoxMenuItem item = new FCheckBoxMenuItem(headerValue != null ? headerValue.toString() : "", visible);
                //             skip extra columns
                if (headerValue != null && !headerValue.equals(" ") && !headerValue.equals(ImportRulesTableModel.ENABLED_COLUMN_NAME)
                        && !headerValue.equals(ImportRulesTableModel.TARGET_DOMAIN_COLUMN_NAME)) {
                    item.addItemListener(listener);
                    item.putClientProperty("index", new Integer(i));
                    contextMenu.add(item);
                }
            }
            contextMenu.addSeparator();
            contextMenu.add(addCustom);
            contextMenu.pack();
            // show context menu
            contextMenu.show(header, x, y);
        }
    }

    /**
     * The layout is saved first so that, after the model gains the new column, restoreTableState
     * keeps the user's widths and order and adds the new column id.
     */
    void addCustomProperty(final String name) {
        saveTableState();
        model.addCustomProperty(name);
        restoreTableState();
    }

    /**
     * Looks the name up in the loader's custom property id set, so the answer covers every custom
     * property, hidden or not.
     */
    boolean customPropertyExist(String name) {
        return model.getImportRuleLoader().getCustomPropertyIDSet().contains(name);
    }

    /**
     * Receives the import callbacks. progressID links startDeletingAutoregs to the per-autoreg
     * callbacks and to endDeletingAutoregs, and error texts come from AutoregsPage's resources.
     */
    final class ImportHostHandlerImpl implements ImportHostHandler {
        private Object progressID;

        public void startImport() {
        }

        /**
         * Shows a read error from the import to the user, with the exception filled into the
         * cannotAddHosts resource pattern.
         */
        public void importError(IOException ex) {
            fspmc.getGUIManagerPrv().showErrorMessage(
                    ResourceUtils.getResourceString(AutoregsPage.class, "cannotAddHosts", new Object[] { ex }));
        }

        public void startDeletingAutoregs(int addedHostsCount) {
            // The progress total is the count passed in, and each deletion callback advances it by
            // one.
            progressID = fspmc.getGUIManagerPrv().startProgress(ResourceUtils.getResourceString(AutoregsPage.class, "deletingAutoregs"),
                    addedHostsCount, Integer.MAX_VALUE / 3, 21);
        }

        public void autoregWasDeleted(Autoreg autoreg) {
            fspmc.getGUIManagerPrv().incProgress(progressID);
        }

        /**
         * A failed deletion still advances the progress so the bar reaches its total. A warning is
         * queued in the autoreg message group with both the localised and the default text.
         */
        public void cannotDeleteAutoreg(Autoreg autoreg, Exception ex) {
            fspmc.getGUIManagerPrv().incProgress(progressID);
            fspmc.getMessageManagerPrv().addMessage(AutoregManagerPrv.AUTOREG_MESSAGE_GROUP,
                    new Message(Message.WARNING, ResourceUtils.getResourceString(AutoregsPage.class, "cannotDeleteAutoreg", new Object[] {
                            autoreg.getLocation().getName(), autoreg.getHost(), ex }),
                            ResourceUtils.getDefaultResourceString(AutoregsPage.class, "cannotDeleteAutoreg", new Object[] {
                                    autoreg.getLocation().getName(), autoreg.getHost(), ex })));
        }

        /**
         * Refreshing the model also triggers the model listener, which re-evaluates the buttons
         * after the event queue runs.
         */
        public void endDeletingAutoregs() {
            fspmc.getGUIManagerPrv().finishProgress(progressID);
            model.fireTableDataChanged();
        }

        /**
         * A positive count shows the message that carries the count; zero or a negative count
         * shows the "no hosts imported" message.
         */
        public void endImport(int addedHostsCount, int selectedRowsLength) {
            final String message;
            if (addedHostsCount > 0) {
                message = ResourceUtils.getResourceString("notAllHaveBeenImported", new Object[] { new Integer(addedHostsCount) });
            } else {
                message = ResourceUtils.getResourceString("noHostsHaveBeenImported");
            }
            fspmc.getGUIManagerPrv().showMessage(message);
        }

    }

    /**
     * Returns the same string when c does not occur. Otherwise it copies every other character;
     * the buffer is sized length - 1 because at least one character is dropped. Example:
     * removeChars('*', "a*b*") gives "ab".
     */
    private static String removeChars(char c, String str) {
        int index = str.indexOf(c);
        if (index != -1) {
            StringBuilder buffer = new StringBuilder(str.length() - 1);
            final char[] chars = str.toCharArray();
            for (char aChar : chars) {
                if (aChar != c) {
                    buffer.append(aChar);
                }
            }
            str = buffer.toString();
        }
        return str;
    }

}//class
