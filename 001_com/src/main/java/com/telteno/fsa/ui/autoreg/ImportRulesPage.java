/*
 * Provides the import-rules page of the autoregistration dialog: a table of rules, one per row,
 * each with a target domain and per-column match patterns, plus buttons and a context menu to add,
 * edit, clone, delete and reorder rules and then import hosts. init must run first; it builds the
 * table and model, then the panels, the context menu and the listeners, and subscribes to autoreg
 * count changes. Button state is recomputed by updateButtons whenever the row or column selection
 * or the model changes. Patterns are checked live while editing, again by the cell renderer, and
 * once more for every row by checkRules before an import. The session stores column layout under
 * one key: it is restored on show and whenever the column set changes, and saved on dispose.
 */
package com.telteno.fsa.ui.autoreg;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.autoreg.Autoreg;
import com.telteno.fsa.autoreg.AutoregEvent;
import com.telteno.fsa.autoreg.AutoregListener;
import com.telteno.fsa.autoreg.AutoregManagerPrv;
import com.telteno.fsa.autoreg.ImportHostHandler;
import com.telteno.fsa.autoreg.ImportRuleLoader;
import com.telteno.fsa.domain.dialogs.SelectDomainDialog;
import com.telteno.shaded.common.awt.DnsDocument;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBoxMenuItem;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FMenuItem;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FPopupMenu;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.IpDocument;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.awt.WinsNameDocument;
import com.telteno.shaded.common.awt.table.ContextMenuShower;
import com.telteno.shaded.common.awt.table.FTableCellEditor;
import com.telteno.shaded.common.awt.table.FTableCellRenderer;
import com.telteno.shaded.common.awt.table.FTableColumnModel;
import com.telteno.shaded.common.awt.table.FTableHeader;
import com.telteno.shaded.common.net.DNSName;
import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.net.WINSName;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Pattern;
import com.telteno.shaded.common.util.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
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
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Document;

/**
 * Autoregistration dialog page for editing import rules and importing hosts.
 */
final class ImportRulesPage implements AutoregDialogPage {

    /**
     * Set by init and used by almost every method to reach the managers for autoregs, domains,
     * sessions, GUI messages and progress, so no other method may run before init.
     */
    private FsaPrivateApi fsa;
    
    // Buttons
    private final FButton importButton = new FButton(Resources.get("importButton"));
    /**
     * The action buttons are created with the page and stay for its lifetime; updateButtons alone
     * decides which of them are enabled, and the context menu items copy that state when the menu
     * opens.
     */
    private final FButton addButton = new FButton(Resources.get("addButton"));
    private final FButton editButton = new FButton(Resources.get("editButton"));
    private final FButton deleteButton = new FButton(Resources.get("deleteButton"));
    private final FButton cloneButton = new FButton(Resources.get("cloneButton"));
    private final FButton moveUpButton = new FButton(Resources.get("moveUpButton"));
    private final FButton moveDownButton = new FButton(Resources.get("moveDownButton"));
    
    // Context Menu
    private final FPopupMenu contextMenu = new FPopupMenu();
    /**
     * Context menu items reuse the button resource keys for delete, clone and add, and are wired
     * to the same listeners as those buttons in createEventBindings.
     */
    private final FMenuItem selectAllMenuItem = new FMenuItem(Resources.get("selectAll"));
    private final FMenuItem deleteMenuItem = new FMenuItem(Resources.get("deleteButton"));
    private final FMenuItem cloneMenuItem = new FMenuItem(Resources.get("cloneButton"));
    private final FMenuItem addMenuItem = new FMenuItem(Resources.get("addButton"));
    private final FMenuItem changeTargetDomainMenuItem = new FMenuItem(Resources.get("changeTargetDomain"));
    
    // UI
    private FLabel numberOfHostsLabel;
    /**
     * Created in initTable. Column 0 is the row column, column 1 holds the target domain, and
     * later columns hold pattern strings; checkRules, the renderer and the editors all rely on
     * this model-index layout.
     */
    private ImportRulesTableModel model;
    private FTable table;
    private FScrollPane scrollPane;
    private Dialog dialog;
    private FPanel mainPanel;

    /**
     * Created on first use by getTargetDomain and then reused for every later domain choice, so it
     * is re-initialised before each showing.
     */
    private SelectDomainDialog selectDomainDialog = null;
        
    private static final Color errorColor = Color.red;
    /**
     * Taken from the look-and-feel so that a valid pattern shows in the normal text-field colour,
     * while errorColor marks an invalid one.
     */
    private static final Color goodColor = UIManager.getColor("TextField.foreground");
    
    /**
     * Builds the UI before adding the autoreg listener, because the listener writes to
     * numberOfHostsLabel, which createTargetDomainPanel creates during createUI.
     */
    public void init(FsaPrivateApi fsa,
			 Dialog dialog)
    {
	this.fsa = fsa;
	this.dialog = dialog;

	createUI();

        fsa.getAutoregManagerPrv().addAutoregListener(new AutoregListener() {
                public void autoregCountChanged(AutoregEvent event)
                {
                    // The label text comes from the event's count, so it always shows the autoreg
                    // count last reported by the manager.
                    numberOfHostsLabel.setText(Resources.get("numberOfHostsLabel",
                                                             new Integer(event.getAutoregCount())));
                }
            });
    }

    /**
     * One handler serves every import; its progressID field connects the start, increment and
     * finish calls of a single delete pass.
     */
    private final ImportHostHandlerImpl importHostHandler = new ImportHostHandlerImpl();
    
    /**
     * Opens the domain chooser seeded with the row's current target domain and stores the choice
     * only when one was made. The model column index is found by mapping view column 1, so this
     * stays correct after the user reorders columns.
     */
    final void showTargetDomain(int row)
    {
        SuperDomain currentDomain = model.getRule(row).getTargetDomain();
        SuperDomain newParent = getTargetDomain(currentDomain);
        if (newParent != null)
            model.setTargetDomain(row, newParent, table.convertColumnIndexToModel(1));
    }
    
    /**
     * Returns the domain picked by the user, or null when nothing was chosen; each caller treats
     * null as a cancel and changes nothing. A null currentDomain preselects the root domain. The
     * result is read straight after show() returns.
     */
    final SuperDomain getTargetDomain(SuperDomain currentDomain)
    {
        if (selectDomainDialog == null)
        {
            selectDomainDialog = new SelectDomainDialog(dialog,
                                                        Resources.get("titleForTargetDialog"),
                                                        fsa.getSessionManagerPrv(),
                                                        fsa.getDomainManagerPrv()
                                                        .getDomainTreeCellRenderer());
        }
        selectDomainDialog.init(fsa.getDomainManagerPrv().getRootDomain(),
                                currentDomain != null ? currentDomain : fsa.getDomainManagerPrv().getRootDomain(),
                                false,
                                true);
        selectDomainDialog.show();
        SuperDomain newParent = (SuperDomain) selectDomainDialog.getSelectedDomain();
        return newParent;
    }

    /**
     * Used by the enclosing dialog as this page's title.
     */
    public String getTitle()
    {
        return Resources.get("title");
    }
    
    /**
     * Restores the saved column layout first so that focus and button state apply to the final
     * column set.
     */
    public void show()
    {
        restoreTableState();
        
        table.requestFocus();
        updateButtons();
    }
    
    /**
     * Order matters: initTable creates the table and model, createMainPanel wraps the table in
     * scrollPane, createContextMenu attaches listeners to scrollPane's viewport, and
     * createEventBindings needs all of these.
     */
    private void createUI()
    {
        initTable();
        createMainPanel();
        createContextMenu();
        createEventBindings();
    }

    private void createEventBindings()
    {
        // Delete removes the selected rules. Alt+T opens the target domain chooser only when the
        // modifiers are exactly Alt, so a combination such as Alt+Shift+T is ignored here.
        table.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_DELETE)
                    deleteRule();
                else if (e.getKeyCode() == KeyEvent.VK_T && e.getModifiers() == KeyEvent.ALT_MASK)
                    showTargetDomain();
            }
        });

        ListSelectionListener updateButtonsOnSelectionChange = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e)
                {
                    updateButtons();
                }
            };
        
        // Listening to both row and column selection is needed because the edit button also
        // depends on the selected column (it is disabled on column 0).
        table.getSelectionModel().addListSelectionListener(updateButtonsOnSelectionChange);
        
        table.getColumnModel().getSelectionModel().addListSelectionListener(updateButtonsOnSelectionChange);
        
        // The model notifies its listeners while the table itself may still be handling the same
        // change; deferring updateButtons lets the table settle its rows and selection before
        // button state is read.
        model.addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e)
                {
		    EventQueueUtilities.invokeLater(new Runnable() {
			    public void run()
			    {
				updateButtons();
			    }
			});
                }
            });
        ActionListener deleteActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    deleteRule();
                }
            };
        deleteButton.addActionListener(deleteActionListener);
        deleteMenuItem.addActionListener(deleteActionListener);
        
        ActionListener addActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    addRule();
                }
            };
        addButton.addActionListener(addActionListener);
        addMenuItem.addActionListener(addActionListener);
        
        ActionListener editActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    int selectedRow = table.getSelectedRow();
                    int selectedColumn = table.getSelectedColumn();
                    
                    // Nothing is edited unless both a row and a column are selected.
                    if (selectedRow == -1 || selectedColumn == -1) return;
                    
                    // The target domain column is never text-edited; it opens the domain chooser
                    // instead, the same behaviour as a double click on that column.
                    if (table.convertColumnIndexToModel(selectedColumn) == 1)
                        
                        showTargetDomain(selectedRow);
                        
                    else
                        
                        table.editCellAt(selectedRow, selectedColumn);
                }
            };

        editButton.addActionListener(editActionListener);
        
        ActionListener cloneActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    cloneRule();
                }
            };

        cloneButton.addActionListener(cloneActionListener);
        cloneMenuItem.addActionListener(cloneActionListener);
        
        ActionListener moveUpActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    moveUpRule();
                }
            };
        moveUpButton.addActionListener(moveUpActionListener);
        
        ActionListener moveDownActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    moveDownRule();
                }
            };
        moveDownButton.addActionListener(moveDownActionListener);

        // The move buttons carry icons in addition to their localized text and mnemonics.
        moveUpButton.setIcon(Resources.createIcon("move-up.gif"));
        moveDownButton.setIcon(Resources.createIcon("move-down.gif"));
        
        ActionListener selectAllActionListener = new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    table.selectAll();
                }
            };
        selectAllMenuItem.addActionListener(selectAllActionListener);

        ActionListener changeTargetDomainActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    showTargetDomain();
                }
            };
        changeTargetDomainMenuItem.addActionListener(changeTargetDomainActionListener);

        ActionListener importButtonActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // Every row must pass checkRules before the import starts; otherwise only an
                    // error message is shown and nothing is imported.
                    if (checkRules())
                    {
                        // The import receives the rule set and only the visible domain and custom
                        // property IDs, so hidden columns play no part in it. Progress and results
                        // come back through importHostHandler.
                        fsa.getAutoregManagerPrv().importHosts(importHostHandler,
                                                               model.getImportRuleLoader(),
                                                               getVisibleDomainProperty(),
                                                               getVisibleCustomProperty());
                        // Import changes the autoreg count, and the import button depends on it,
                        // so button state is refreshed at once.
                        updateButtons();
                        
                    }
                    else
                    {
                        fsa.getGUIManager().showErrorMessage(Resources.get("someRulesAreInvalid"));
                    }
                }
            };
        importButton.addActionListener(importButtonActionListener);
        
    }

    /**
     * Returns false as soon as a row's target domain is not a SuperDomain or a visible pattern
     * fails the check for its column: 2 is WINS, 3 and 5 are IP, 4 and 6 are DNS, everything else
     * is generic. Empty cells are valid, since each validator accepts null or empty. Example: a
     * row whose column 3 holds a malformed address stops the loop and blocks the import.
     */
    private boolean checkRules()
    {
        final int rowCount = model.getRowCount();
        FTableColumnModel colModel = (FTableColumnModel) table.getColumnModel();
        for (int j = 0; j < rowCount; ++j)
        {
            Object targetDomainValue = model.getValueAt(j, 1);
            // A row that lacks a target domain is rejected outright, whatever its patterns are.
            if (!(targetDomainValue instanceof SuperDomain))
                return false;
            for (int i = 2; i < colModel.getColumnCount(); ++i)
            {
                if (colModel.isColumnVisible(i))
                {
                    String str = (String) model.getValueAt(j, i);
                    switch(i)
                    {
                    case 2:
                        if (!isValidWinsPattern(str)) return false;
                        break;
                    case 3:
                    case 5:
                        if (!isValidIpPattern(str)) return false;
                        break;
                    case 4:
                    case 6:
                        if (!isValidDnsPattern(str)) return false;
                        break;
                    default:
                        if (!isValidGenericPattern(str)) return false;
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Walks every column, hidden ones included, and keeps the property ID of each visible column
     * whose ID is in the loader's domain property set. The result follows column-model order, and
     * it is empty when no such column is visible.
     */
    private String[] getVisibleDomainProperty()
    {
        final FTableColumnModel colModel = (FTableColumnModel) table.getColumnModel();
        final List allColumns = colModel.getAllColumns();
        final int columnCount = allColumns.size();
        final FArrayList domList = new FArrayList();
        final ImportRuleLoader importRuleLoader = model.getImportRuleLoader();
        for (int i = 0; i < columnCount; ++i)
        {
            int index = i;
            if (colModel.isColumnVisible(index))
            {
                // Gets the property ID from the column's model index, which stays correct after
                // the user reorders columns.
                final String id = model.getPropertyID(((TableColumn) allColumns.get(index)).getModelIndex());
                if (importRuleLoader.getDomainPropertyIDSet().contains(id))
                    domList.add(id);
            }
        }
        return (String[])domList.toArray(new String[0]);
    }

    /**
     * Same walk as getVisibleDomainProperty, but it keeps IDs from the custom property set. Both
     * import and dispose use it, so the custom properties that get saved are only the visible
     * ones.
     */
    private String[] getVisibleCustomProperty()
    {
        final FTableColumnModel colModel = (FTableColumnModel) table.getColumnModel();
        final List allColumns = colModel.getAllColumns();
        final int columnCount = allColumns.size();
        final FArrayList cusList = new FArrayList();
        final ImportRuleLoader importRuleLoader = model.getImportRuleLoader();
        
        for (int i = 0; i < columnCount; ++i)
        {
            if (colModel.isColumnVisible(i))
            {
                TableColumn column = (TableColumn) allColumns.get(i);
                final String id = model.getPropertyID(column.getModelIndex());
                if (importRuleLoader.getCustomPropertyIDSet().contains(id))
                    cusList.add(id);
            }
        }
        return (String[])cusList.toArray(new String[0]);
    }

    /**
     * Acts only when exactly one row is selected, which matches the enabled state of the context
     * menu item.
     */
    private void showTargetDomain()
    {
        int[] selectedIndices = table.getSelectedRows();
        if (selectedIndices != null && selectedIndices.length == 1)
        {
            showTargetDomain(selectedIndices[0]);
        }
    }

    /**
     * getSelectedRows lists rows in ascending order, so this returns the topmost selected row, or
     * -1 when there is no selection.
     */
    private int getSelectedRule()
    {
        int[] selectedIndices = table.getSelectedRows();
        if (selectedIndices == null || selectedIndices.length == 0)
        {
            return -1;
        }
        else
        {
            return selectedIndices[0];
        }
    }

    /**
     * With no selection the new rule goes at the end (index rowCount) and that row is selected.
     * With a selection the rule is added at the selected index and row sel+1 is selected; for
     * example, with row 2 selected the selection moves to row 3. A cancelled domain chooser adds
     * nothing.
     */
    private void addRule()
    {
        int sel = getSelectedRule();
        if (sel == -1)
        {
            sel = model.getRowCount();
            SuperDomain d = getTargetDomain(null);
            if (d != null) {
                model.addRule(d, sel);
                setSelectedIndex(sel);
            }
        }
        else
        {
            SuperDomain d = getTargetDomain(null);
            if (d != null)
            {
                model.addRule(d, sel);
                setSelectedIndex(sel + 1);
            }
        }
    }

    /**
     * The selection moves to sel+1; setSelectedIndex clamps it if that is past the end.
     */
    private void cloneRule()
    {
        int sel = getSelectedRule();
        if (sel != -1)
        {
            model.cloneRule(sel);
            ++sel;
            setSelectedIndex(sel);
        }
    }
    
    /**
     * Deletes all selected rows after the user confirms; the row count goes into the confirmation
     * text.
     */
    private void deleteRule()
    {
        final int[] selectedRows = table.getSelectedRows();
        
        if (selectedRows == null)
        {
            return;
        }

        final int selectedRowsLength = selectedRows.length;
        // The lead index is read before the rows are deleted, so the selection can return near the
        // spot where the user was working once the rows are gone.
        final int leadSelection = table.getSelectionModel().getLeadSelectionIndex();

        if (fsa.getGUIManagerPrv().userConfirmed(Resources.get("deleteRule?", new Integer(selectedRowsLength))))
        {
            model.deleteRule(selectedRows);
            
            setSelectedIndex(leadSelection);
        }
    }
    
    /**
     * Clamps the index into the current row range before selecting. Example: with 3 rows, 5
     * becomes 2 and -1 becomes 0. With 0 rows the selection is only cleared.
     */
    private void setSelectedIndex(int newSelectionIndex)
    {
        int size = model.getRowCount();
        if (newSelectionIndex < 0)
        {
            newSelectionIndex = 0;
        }
        else if (newSelectionIndex >= size)
        {
            newSelectionIndex = size - 1;
        }
        table.clearSelection();
        if (size > 0)
            table.setRowSelectionInterval(newSelectionIndex, newSelectionIndex);
    }

    /**
     * The selection follows the moved rule: with row 4 selected, row 3 is selected afterwards. The
     * button is enabled only when the selected row is not the first.
     */
    private void moveUpRule()
    {
        int sel = getSelectedRule();
        model.moveUp(sel);
        --sel;
        setSelectedIndex(sel);
    }
    
    /**
     * Mirror of moveUpRule: with row 1 selected, row 2 is selected afterwards.
     */
    private void moveDownRule()
    {
        int sel = getSelectedRule();
        model.moveDown(sel);
        ++sel;
        setSelectedIndex(sel);
    }
    
    private void createContextMenu()
    {
        // Ctrl+A selects all rules. The Alt accelerators for add, clone and target domain, and the
        // plain Delete accelerator, are shown in the menu.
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

        final MouseListener contextMenuListener = new MouseAdapter()
            {
                public final void mousePressed(MouseEvent e)
                {
                    // Both press and release are checked because the popup trigger arrives on
                    // different mouse events on different platforms.
                    if (e.isPopupTrigger())
                    {
                        showContextMenu(e.getComponent(), e.getX(), e.getY());
                    }
                };
                public final void mouseReleased(MouseEvent e)
                {
                    if (e.isPopupTrigger())
                    {
                        showContextMenu(e.getComponent(), e.getX(), e.getY());
                    }
                };
                // Each time it opens, the menu copies enablement from the matching buttons, so it
                // never offers an action that the buttons currently disable. Change target domain
                // needs exactly one selected row, and select all needs at least one row.
                private final void showContextMenu(Component source, int x, int y)
                {
                    addMenuItem.setEnabled(addButton.isEnabled());
                    cloneMenuItem.setEnabled(cloneButton.isEnabled());
                    selectAllMenuItem.setEnabled(model.getRowCount() > 0);
                    int[] selectedIndices = table.getSelectedRows();
                    changeTargetDomainMenuItem.setEnabled(selectedIndices != null && selectedIndices.length == 1);
                    deleteMenuItem.setEnabled(deleteButton.isEnabled());
                    contextMenu.pack();
                    contextMenu.show(source, x, y);
                };
            };

        // The listener is also placed on the viewport so that right-clicking the empty area below
        // the last row still opens the menu, for example to add a first rule.
        scrollPane.getViewport().addMouseListener(contextMenuListener);

        table.addMouseListener(contextMenuListener);
    }

    private void createMainPanel()
    {
        scrollPane = new FScrollPane(table);
        // A small preferred size; the table cell is the one that absorbs the extra space in the
        // layout below.
        scrollPane.setPreferredSize(new Dimension(250, 70));

        mainPanel = new FPanel();
        
        mainPanel.setLayout(new FGridBagLayout());

        final Container targetDomainPanel = createTargetDomainPanel();
        final Container tableButtonPanel = createTableButtonPanel();
        
        // Grid rows from top to bottom are the help text, the rule table, the right-aligned row of
        // table buttons, and the host count with the import button.
        mainPanel.add(new MultiLineLabel(Resources.get("help")),
                      FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0,
                                                          GridBagConstraints.CENTER,
                                                          GridBagConstraints.HORIZONTAL, 7, 7, 0, 7, 0, 0));

        
        mainPanel.add(scrollPane,
                      FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1.0, 1.0,
                                                          GridBagConstraints.CENTER,
                                                          GridBagConstraints.BOTH, 7, 7, 7, 7, 0, 0));
        mainPanel.add(tableButtonPanel,
                      FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 1.0, 0.0,
                                                          GridBagConstraints.EAST,
                                                          GridBagConstraints.NONE, 0, 3, 7, 7, 0, 0));
        mainPanel.add(targetDomainPanel,
                      FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1.0, 0.0,
                                                          GridBagConstraints.WEST,
                                                          GridBagConstraints.NONE, 0, 7, 7, 0, 0, 0));
        
    }

    private Container createTableButtonPanel()
    {
        // Buttons from left to right are add, edit, delete, clone, move down and move up;
        // mnemonics come from resources.
        Container tableButtonPanel = new FPanel(new FGridBagLayout());
        tableButtonPanel.add(addButton,
                             FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.CENTER,
                                                                 GridBagConstraints.NONE, 0,0, 0, 7, 0, 0));
        tableButtonPanel.add(editButton,
                             FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.CENTER,
                                                                 GridBagConstraints.NONE, 0,0, 0, 7, 0, 0));
        tableButtonPanel.add(deleteButton,
                             FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.CENTER,
                                                                 GridBagConstraints.NONE, 0,0, 0, 7, 0, 0));
        tableButtonPanel.add(cloneButton,
                             FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.CENTER,
                                                                 GridBagConstraints.NONE, 0,0, 0, 7, 0, 0));
        tableButtonPanel.add(moveDownButton,
                             FGridBagLayout.getSharedConstraints(4, 0, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.CENTER,
                                                                 GridBagConstraints.NONE, 0,0, 0, 7, 0, 0));
        tableButtonPanel.add(moveUpButton,
                             FGridBagLayout.getSharedConstraints(5, 0, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.CENTER,
                                                                 GridBagConstraints.NONE, 0,0, 0, 0, 0, 0));
        
        addButton.setMnemonic(Resources.getMnemonic("addButtonMnemonic"));
        editButton.setMnemonic(Resources.getMnemonic("editButtonMnemonic"));
        deleteButton.setMnemonic(Resources.getMnemonic("deleteButtonMnemonic"));
        cloneButton.setMnemonic(Resources.getMnemonic("cloneButtonMnemonic"));
        moveDownButton.setMnemonic(Resources.getMnemonic("moveDownMnemonic"));
        moveUpButton.setMnemonic(Resources.getMnemonic("moveUpMnemonic"));
        return tableButtonPanel;
    }

    private Container createTargetDomainPanel()
    {
        Container targetDomainPanel = new FPanel(new FGridBagLayout());
        // Starts at "0" and is then updated only by the autoreg listener registered in init.
        numberOfHostsLabel = new FLabel(Resources.get("numberOfHostsLabel", "0"));
        
        targetDomainPanel.add(numberOfHostsLabel,
                              FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                  GridBagConstraints.WEST,
                                                                  GridBagConstraints.NONE, 0,0, 0, 7, 0, 0));
        
        targetDomainPanel.add(importButton,
                              FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                                  GridBagConstraints.WEST,
                                                                  GridBagConstraints.NONE, 0,0, 0, 0, 0, 0));
        
        importButton.setMnemonic(Resources.getMnemonic("importMnemonic"));
        return targetDomainPanel;
    }
    
    private void initTable()
    {
        // The model is created before the table, and the table's column model must exist before
        // initTableColumnModel installs editors and renderers.
        model = new ImportRulesTableModel(fsa);
        table = new FTable(model);
        
        table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(final MouseEvent event)
                {
                    // Only a left-button double click counts. The column under the pointer is
                    // mapped to its model index, so the check still works after columns are
                    // reordered.
                    if (event.getButton() == MouseEvent.BUTTON1
                        && event.getClickCount() >= 2)
                    {
                        Point point = event.getPoint();
                        int column = table.columnAtPoint(point);
                        
                        // double click on the target domain column opens the domain selection
                        if (1 == table.convertColumnIndexToModel(column))
                        {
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
        // Row height is the largest of the domain icon height, the host icon height and the
        // preferred height of a rendered text cell. Example: icons of 16 and 18 with text at 17
        // give 18; with a row margin of 1 the row height becomes 18+1+2=21.
        int maxRowHeight = Math.max(Math.max(SuperDomain.getMaxIconHeight(),
                                             Host.getMaxIconHeight()),
                                    FTableCellRenderer.getSharedInstance().getTableCellRendererComponent(table, "text", false, false, 0, 0).getPreferredSize().height);
        
        table.setRowHeight(maxRowHeight + table.getRowMargin() + 2);
    }

    /**
     * Installs a text editor on each view column from index 2 on, chosen by model index, so the
     * editor follows its column when the user reorders columns; columns 0 and 1 get no text
     * editor. It runs again after a restore or a visibility change because the set of view columns
     * changes.
     */
    private void initTableColumnModel()
    {
        final TableColumnModel colModel = table.getColumnModel();
        
        for (int i=2; i < colModel.getColumnCount(); ++i)
        {
            TableColumn column = colModel.getColumn(i);
            final int index = table.convertColumnIndexToModel(i);
            FTextField field;
            switch (index)
            {
            case 2:
                field = createWinsField();
                break;
            case 3:
            case 5:
                field = createIpField();
                break;
            case 4:
            case 6:
                field = createDnsField();
                break;
            default:
                field = createOtherField();
                break;
            }
            TableCellValueEditor cellEditor = new TableCellValueEditor(field);
            column.setCellEditor(cellEditor);
        }

        // One renderer instance is shared by every column; it finds the column type from the model
        // index it is given.
        ImportTableCellRenderer cellRenderer = new ImportTableCellRenderer();

        for (int i=0; i < colModel.getColumnCount(); ++i)
        {
            TableColumn column = colModel.getColumn(i);
            column.setCellRenderer(cellRenderer);
        }
        
    }

    /**
     * The field's foreground is set again after every insert, remove or attribute change, turning
     * red while the text is not a valid WINS pattern.
     */
    private FTextField createWinsField()
    {
        final RuleWinsNameDocument winsDocument = new RuleWinsNameDocument();
        final FTextField field = new FTextField(winsDocument);
        final DocumentListener winDoc = new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    checkWinsField();
                }
                public void removeUpdate(DocumentEvent e)
                {
                    checkWinsField();
                }
                public void changedUpdate(DocumentEvent e)
                {
                    checkWinsField();
                }
                private void checkWinsField()
                {
                    field.setForeground(isValidWinsPattern(field.getText()) ? goodColor : errorColor);
                }
            };
        
        
        winsDocument.addDocumentListener(winDoc);
        return field;
    }
    
    private FTextField createDnsField()
    {
        // The document's maximum size is 256*16 = 4096 characters; the IP and generic fields use
        // the same limit.
        final RuleDnsDocument dnsDocument = new RuleDnsDocument(256 * 16);               
        final FTextField field = new FTextField(dnsDocument);

        final DocumentListener dnsDoc = new DocumentListener() {
                public void insertUpdate(DocumentEvent e)
                {
                    checkDnsField();
                }
                public void removeUpdate(DocumentEvent e)
                {
                    checkDnsField();
                }
                public void changedUpdate(DocumentEvent e){
                    checkDnsField();
                }
                
                private void checkDnsField()
                {
                    // The same live colouring as the WINS field, but with the DNS pattern check.
                    if((isValidDnsPattern(field.getText())) == false) {
                        field.setForeground(errorColor);
                    }
                    else {
                        field.setForeground(goodColor);
                    }
                }                
            };
        dnsDocument.addDocumentListener(dnsDoc);
        return field;
    }
    
    /**
     * Create ip field.
     */
    
    private FTextField createIpField()
    {
        final RuleIpDocument ipDocument = new RuleIpDocument(256 * 16);               
        final FTextField field = new FTextField(ipDocument);
        final DocumentListener ipDoc = new DocumentListener() {
                public void insertUpdate(DocumentEvent e)
                {
                    checkIpField(field);
                }
                public void removeUpdate(DocumentEvent e)
                {
                    checkIpField(field);
                }
                public void changedUpdate(DocumentEvent e){
                    checkIpField(field);
                }
                
                // The parameter shadows the enclosing field variable, but the same text field is
                // passed in, so the check reads the field being edited.
                private void checkIpField(JTextField field)
                {
                    field.setForeground(isValidIpPattern(field.getText()) ? goodColor : errorColor);
                }                
            };
        ipDocument.addDocumentListener(ipDoc);
        return field;
    }                
    
    private FTextField createOtherField()
    {
        // A plain document with the same 4096-character limit for columns that are not WINS, IP or
        // DNS.
        final Document otherDocument = new FPlainDocument(256 * 16, false);
        final FTextField field = new FTextField(otherDocument);
        final DocumentListener ipDoc = new DocumentListener() {
                public void insertUpdate(DocumentEvent e)
                {
                    checkOtherField(field);
                }
                public void removeUpdate(DocumentEvent e)
                {
                    checkOtherField(field);
                }
                public void changedUpdate(DocumentEvent e){
                    checkOtherField(field);
                }
                
                private void checkOtherField(JTextField field)
                {
                    // The generic check accepts any text that the pattern class can parse, so the
                    // text turns red only when parsing fails.
                    field.setForeground(isValidGenericPattern(field.getText()) ? goodColor : errorColor);
                }                
            };
        otherDocument.addDocumentListener(ipDoc);
        return field;
    }                

    /**
     * Returns the panel built by createMainPanel, so it is null until init has run.
     */
    public JComponent getComponent()
    {
        return mainPanel;
    }

    /**
     * Allows '*' as a wildcard in addition to the characters the base WINS document accepts, but
     * rejects two wildcards in a row. Example: "SRV*01" and "*A*" pass, "SRV**" fails.
     */
    private static final class RuleWinsNameDocument extends WinsNameDocument
    {
        public boolean isAllowed(String str)
        {
            for (int i = 0; i < str.length(); ++i)
            {
                char ch = str.charAt(i);
                if (ch == '*' && i + 1 < str.length() && str.charAt(i + 1) == '*')
                {
                    return false;
                }
            }
            return true;
        }

        public boolean isAllowed(char ch)
        {
            if (ch == '*')
            {
                return true;
            }
            else
            {
                return super.isAllowed(ch);
            }
        }

        
    }
    

    /**
     * Allows '*' and rejects spaces, deferring every other character to the base DNS document;
     * like the WINS document, it rejects "**" anywhere in the text.
     */
    private static final class RuleDnsDocument extends DnsDocument
    {
        RuleDnsDocument(int maxSize){
            super(maxSize);
        }
        public boolean isAllowed(char ch){
            if(ch == '*') {
                return true;
            }
            else if(ch == ' ') {
                return false;
            }
            else {
                return super.isAllowed(ch);
            }
        }
        public boolean isAllowed(String str){
            for (int i = 0; i < str.length(); ++i)
            {
                char ch = str.charAt(i);
                if (ch == '*' && i + 1 < str.length() && str.charAt(i + 1) == ch)
                {
                    return false;
                }
		
            }
            return true;
        }
    }
    
    /**
     * Allows '-' and '/' on top of the base IP document's characters and rejects spaces. The
     * string check rejects a doubled '*', which only matters if the base document lets '*'
     * through.
     */
    private static final class RuleIpDocument extends IpDocument {
        RuleIpDocument(int maxSize){
            super(maxSize);
        }
        
        public boolean isAllowed(char ch)
        {
            if(ch == '-' || ch == '/')
            {// added '-' or '/' for subnet and IP range
                return true;
            }
            else if(ch == ' ') {
                return false;
            }
            else {
                return super.isAllowed(ch);
            }
        }  
        public boolean isAllowed(String str){
            for (int i = 0; i < str.length(); ++i)
            {
                char ch = str.charAt(i);
                if (ch == '*' && i + 1 < str.length() && str.charAt(i + 1) == ch)
                {
                    return false;
                }
		
            }
            return true;
        }
    }
    
    private class ImportTableCellRenderer extends FTableCellRenderer
    {
        /**
         * Picks the validator by model column, as checkRules does: column 1 is valid only when it
         * holds a SuperDomain, 2 is WINS, 3 and 5 are IP, 4 and 6 are DNS, and any other column,
         * column 0 included, gets the generic check on its value as a String.
         */
        protected boolean isValueValid(JTable jTable, Object value, int row, int column)
        {
            final int modelColumnIndex = table.convertColumnIndexToModel(column);
            if (modelColumnIndex == 2)
            {
                return isValidWinsPattern((String) value);
            }
            else if (modelColumnIndex == 3 
                     ||  modelColumnIndex == 5)
            {
                return isValidIpPattern((String) value);
            }
            else if (modelColumnIndex == 6 || 
                     modelColumnIndex == 4)
            {
                return isValidDnsPattern((String) value);
            }
            else if (modelColumnIndex == 1)
            {
                return value instanceof SuperDomain;
            }
            return isValidGenericPattern((String) value);
            
        }
    }
    
    private class TableCellValueEditor extends FTableCellEditor
    {
        private final FTextField field;
        
        public TableCellValueEditor(FTextField field)
        {
            super(field);
            this.field = field;
            setMinMouseClickCount(2);
        }
        
        public Object getCellEditorValue()
        {
            return field.getText().trim();
        }
        
        /**
         * After committing, the field is cleared so the next cell edited in this column does not
         * begin with leftover text. It reports success regardless of what the base editor
         * returned.
         */
        public boolean stopCellEditing()
        {
            super.stopCellEditing();
            field.setText(null);
            return true;
        }
        
        public void cancelCellEditing()
        {
            super.cancelCellEditing();
            field.setText(null);
        }
    }

    /**
     * Saves the column layout before the model adds its column and restores it afterwards, so
     * widths, order and visibility of the existing columns survive the change in the column set.
     */
    void addCustomProperty(String name)
    {
        saveTableState();
        model.addCustomProperty(name);
        restoreTableState();
    }
    
    /**
     * Checks the loader's custom property IDs, for example so the new-property dialog can refuse a
     * name that is already in use.
     */
    boolean customPropertyExist(String name)
    {
        return model.getImportRuleLoader().getCustomPropertyIDSet().contains(name);
    }

    
    /**
     * Context menu shower for the table header.
     *
     */
    final class HeaderTableContextMenuShower extends ContextMenuShower
    {
        private FMenuItem addCustom =
            new FMenuItem(Resources.get("addCustomPropertyMenuItem"));
        
        public HeaderTableContextMenuShower()
        {
            // Opens the dialog for naming a new custom property; it receives this page, so the new
            // column can be added through addCustomProperty.
            ActionListener customListener = new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        
                        NewCustomPropertyDialog dialog = NewCustomPropertyDialog.getInstance(fsa, ImportRulesPage.this);
                        
                        dialog.show();
                    }
                };
            addCustom.addActionListener(customListener);
        }
        
        /**
         * Rebuilds the header menu each time it is shown, with one checkbox per column whose check
         * mark reflects current visibility, followed by the item that adds a custom property.
         */
        protected void showContextMenu(int x, int y)
        {
            final FTableColumnModel columnModel =
                (FTableColumnModel) header.getColumnModel();
            
            final ItemListener listener = new ItemListener() {
                    public void itemStateChanged(ItemEvent e)
                    {
                        JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
                        
                        // The checkbox carries the column's position in the full column list as
                        // its "index" client property, and visibility is toggled by that position.
                        int index = ((Integer)item.getClientProperty("index")).intValue();
                        columnModel.setColumnVisible(index, item.isSelected());
                        // Changing visibility changes which view columns exist, so editors are
                        // reinstalled by model index.
                        initTableColumnModel();
                    }
                };
            
            contextMenu.removeAll();
            
            List allColumns = columnModel.getAllColumns();
            int columnCount = allColumns.size();
            
            for (int i = 0; i < columnCount; ++i)
            {
                int index = i;
                boolean visible = columnModel.isColumnVisible(index);
                Object headerValue = ((TableColumn) allColumns.get(index)).getHeaderValue();
                JCheckBoxMenuItem item = new FCheckBoxMenuItem(headerValue != null ? headerValue.toString() : "", visible);
                // Columns with no header, a blank header or the target domain header are left out
                // of the menu, so the user cannot hide them. The checkbox is created before this
                // test, and a skipped one is simply dropped.
                if (headerValue == null || headerValue.equals(" ") || headerValue.equals(ImportRulesTableModel.TargetDomainColumnName))
                {
                    continue;
                }
                item.addItemListener(listener);
                item.putClientProperty("index", new Integer(index));
                contextMenu.add(item);
            }
            contextMenu.addSeparator();
            contextMenu.add(addCustom);
            contextMenu.pack();
            contextMenu.show(header, x, y);
        }
    }

    /**
     * Receives callbacks from the autoreg manager during an import. The start of the delete pass
     * opens a progress indicator, each deletion or failed deletion advances it, and the end closes
     * it and refreshes the table.
     */
    final class ImportHostHandlerImpl implements ImportHostHandler
    {
        private Object progressID;
        
        public void startImport()
        {
            
        }
        
        public void importError(IOException ex)
        {
            // Reports the I/O failure to the user with a message from the AutoregsPage resources.
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get(AutoregsPage.class, "cannotAddHosts", ex));
        }
        
        public void startDeletingAutoregs(int addedHostsCount)
        {
            // The progress total is the count passed in by the manager, so the increments below
            // must add up to it for the bar to finish.
            progressID = fsa.getGUIManagerPrv().startProgress(Resources.get(AutoregsPage.class, "deletingAutoregs"),
                                                              addedHostsCount,
                                                              715827882,
                                                              21);
        }
        
        public void autoregWasDeleted(Autoreg autoreg)
        {
            fsa.getGUIManagerPrv().incProgress(progressID);
        }
        
        public void cannotDeleteAutoreg(Autoreg autoreg, Exception ex)
        {
            // A failed deletion still advances progress, so the count matches the total. The
            // failure is also queued as a message with both the localized text and the
            // default-locale text, the latter built from the exception's message.
            fsa.getGUIManagerPrv().incProgress(progressID);
            fsa.getMessageManagerPrv().addMessage("Host_Autoregistration",
                                                  AutoregManagerPrv.AutoregQueueName,
                                                  AutoregManagerPrv.nonLocalizedAutoregQueueName,
                                                  this,
                                                  2,
                                                  Resources.get(AutoregsPage.class,
                                                                "cannotDeleteAutoreg",
                                                                autoreg.getLocation().getName(),
                                                                autoreg.getHost(),
                                                                ex),
                                                  Resources.getDefaultString(AutoregsPage.class,
                                                                             "cannotDeleteAutoreg",
                                                                             autoreg.getLocation()
                                                                             .getName(),
                                                                             autoreg.getHost(),
                                                                             ex.getMessage())
                                                  );
        }
        
        public void endDeletingAutoregs()
        {
            fsa.getGUIManagerPrv().finishProgress(progressID);
            // Tells the table that all rows may have changed once the deletions are done.
            model.fireTableDataChanged();
        }
        
        public void endImport(int addedHostsCount, int selectedRowsLength)
        {
            String message;
            // The message depends only on whether the added-host count is above zero;
            // selectedRowsLength is not used.
            if (addedHostsCount > 0)
            {
                message = Resources.get("notAllHaveBeenImported", new Integer(addedHostsCount));
            }
            else
            {
                message = Resources.get("noHostsHaveBeenImported");
            }
            fsa.getGUIManagerPrv().showMessage(message);
        }
        
    };

    /**
     * Sets all button states from the current selection and model. Add is always enabled. Edit
     * needs exactly one row and a selected column other than 0. Delete needs any selection, and
     * clone needs exactly one row. Example: with 3 rows and row 0 selected alone, move up is
     * disabled and move down is enabled; with row 2 selected the reverse holds.
     */
    final void updateButtons()
    {
        final int[] selectedIndices = table.getSelectedRows();
        
        boolean selectionExists = false;
        boolean multipleSelectionExists = false;
        if (selectedIndices != null)
        {
            selectionExists = selectedIndices.length >= 1;
            multipleSelectionExists = selectedIndices.length > 1;
        }
        
        addButton.setEnabled(true);
        
        editButton.setEnabled(selectionExists && !multipleSelectionExists
                              && table.getSelectedColumn() != 0);
        
        deleteButton.setEnabled(selectionExists);
        
        cloneButton.setEnabled(selectionExists && !multipleSelectionExists);
        
        if (selectionExists)
        {
            moveUpButton.setEnabled(selectedIndices[0] != 0
                                    && table.getModel().getRowCount() > 1
                                    && !multipleSelectionExists);
            
            moveDownButton.setEnabled(table.getModel().getRowCount() > 1
                                      && selectedIndices[0] != table.getModel().getRowCount() - 1
                                      && !multipleSelectionExists);
        }
        else
        {
            moveDownButton.setEnabled(selectionExists);
            
            moveUpButton.setEnabled(selectionExists);
        }
        
        // Import needs at least one rule and at least one existing autoreg.
        importButton.setEnabled(model.getImportRuleLoader().getSize() > 0 
                                && fsa.getAutoregManagerPrv().getAutoregs().size() > 0);
    }
    
    /**
     * The column ID list has "N" for column 0 followed by one property ID for each later model
     * column, so with 4 model columns it is ["N", id1, id2, id3]. The list is registered under the
     * page's session key before the table restores its layout from that key, and editors are then
     * reinstalled for the restored column order.
     */
    private void restoreTableState()
    {
        final int propCount = model.getColumnCount();
        final List columnIDs = new FArrayList(propCount + 1);
        columnIDs.add("N");

        for (int i=1; i < propCount; ++i)
        {
            String propID = model.getPropertyID(i);
            columnIDs.add(propID);
        }
        
        FTable.putDynamicColumnIDs(fsa.getSessionManager(), "fsa.ui.autoreg.importrule", columnIDs);
        table.restoreUIState(fsa.getSessionManagerPrv(), "fsa.ui.autoreg.importrule");
        initTableColumnModel();
    }
    
    /**
     * Uses the same session key as restoreTableState, so both must change together.
     */
    private void saveTableState()
    {
        table.saveUIState(fsa.getSessionManagerPrv(), "fsa.ui.autoreg.importrule");
    }

    public boolean canClose()
    {
        return true;
    }

    /**
     * Saves the column layout and then the rules; only the visible custom property IDs are passed
     * when the rules are saved.
     */
    public void dispose()
    {
        saveTableState();
	fsa.getAutoregManagerPrv().saveImportRules(model.getImportRuleLoader(),
						   getVisibleCustomProperty());
    }

    /**
     * Null or empty text is valid. Otherwise every '*' is removed and the rest must be a valid
     * WINS name, and text made only of wildcards is valid. Example: "SRV*" is checked as "SRV",
     * and "**" becomes empty and passes.
     */
    private static boolean isValidWinsPattern(String winsPattern)
    {
        boolean valid;
        if (winsPattern == null || winsPattern.length() <= 0)
        {
            valid = true;
        }
        else
        {
            winsPattern = removeChars('*', winsPattern);
            if (winsPattern == null || winsPattern.length() <= 0)
            {
                valid = true;
            }
            else
            {
                valid = WINSName.isValid(winsPattern);
            }
        }
        return valid;
    }

    private static boolean isValidDnsPattern(String dnsPattern)
    {
        boolean valid;
        if (dnsPattern == null || dnsPattern.length() <= 0)
        {
            valid = true;
        }
        else
        {
            // wildcards are replaced by a valid character before validation
            dnsPattern = dnsPattern.replace('*', 'o');
            // Example: "*.corp" is checked as "o.corp", so a wildcard may stand anywhere a single
            // letter could.
            valid = DNSName.isValid(dnsPattern);
        }
        return valid;
    }
    
    private static boolean isValidIpPattern(String ipPattern)
    {
        // Null or empty text is valid; anything else goes to IP.isValid with all three flags set
        // to true.
        return
	    ipPattern == null || ipPattern.length() == 0
	    || IP.isValid(ipPattern, true, true, true);
    }
    /**
     * Null or empty text is valid. Otherwise the text is valid when Pattern.matches can parse it
     * as a pattern without throwing IllegalArgumentException; whether it matches the empty input
     * does not matter.
     */
    private static boolean isValidGenericPattern(String pattern)
    {
        if (pattern == null || pattern.length() == 0)
            return true;
        try
        {
            Pattern.matches("", pattern);
            return true;
        }
        catch (IllegalArgumentException ex)
        {
            return false;
        }
        
    }

    /**
     * Returns str unchanged when c does not occur. Otherwise it copies every other character; the
     * buffer is sized one shorter because at least one character is dropped. Example:
     * removeChars('*', "a*b*") gives "ab".
     */
    private static String removeChars(char c, String str)
    {
        int index = str.indexOf(c);
        if (index != -1)
        {
            StringBuffer buffer = new StringBuffer(str.length() - 1);
            char[] chars = str.toCharArray();
            for (int i = 0, charsLength = chars.length; i < charsLength; i++)
            {
                char aChar = chars[i];
                if (aChar != c)
                {
                    buffer.append(aChar);
                }
            }
            str = buffer.toString();
        }
        return str;
    }
}
