/*
 * Shows the pending autoregs held by the autoreg manager in a sortable table, and lets the user
 * delete selected ones or import them as hosts under a chosen super-domain. init builds the model,
 * table, comparator and widgets once; show picks the target parent, loads the list through
 * loadingHandler, rebuilds the columns from domain properties and saved session state, and sorts;
 * dispose clears the list and saves the table layout. Sorting reorders the manager's list in
 * place, so the code treats table row indices as indices into that list. Imports go through the
 * manager, which reports progress and results back to importHostHandler.
 */
package com.telteno.fspmc.ui.common.autoreg;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.style.Style;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.autoreg.Autoreg;
import com.telteno.fsa.autoreg.AutoregLoaderHandler;
import com.telteno.fsa.autoreg.AutoregManagerPrv;
import com.telteno.fsa.autoreg.ImportHostHandler;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.fsa.domain.DomainProperty;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.ui.GUIManagerInt;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.domain.dialogs.SelectDomainDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class AutoregsPage implements AutoregDialogPage {

    /**
     * Benchmark keys that bracket resortAutoregs and delete with Benchmark.start and
     * Benchmark.finish.
     */
    private static final String BENCHMARK_SORTING = "fsa.domain.autoreg.sorting";
    private static final String BENCHMARK_DELETING = "fsa.domain.autoreg.deleting";
    /* These are used by the delete failure dialog */
    private static final Object[] deleteFailureOptions = new Object[]{
        ResourceUtils.getResourceString("ignore"),
        ResourceUtils.getResourceString("ignoreAll"),
        ResourceUtils.getResourceString("cancel")
    };
    /**
     * Set in init; every later method reaches the managers through it, so init must run first.
     */
    private FspmcApi fspmc;
    private final FButton importButton = new FButton(ResourceUtils.getResourceString("import"));
    private final FButton deleteButton = new FButton(ResourceUtils.getResourceString("delete"));
    private final FButton selectAllButton = new FButton(ResourceUtils.getResourceString("selectAll"));
    private final FButton browseTargetDomainButton = new BrowseButton();
    private final FButton refreshButton = new FButton(ResourceUtils.getResourceString("refresh"));
    private final FPopupMenu contextMenu = new FPopupMenu();
    private final FMenuItem refreshMenuItem = new FMenuItem(ResourceUtils.getResourceString("refresh"));
    private final FMenuItem selectAllMenuItem = new FMenuItem(ResourceUtils.getResourceString("selectAll"));
    private final FMenuItem importMenuItem = new FMenuItem(ResourceUtils.getResourceString("import"));
    /**
     * The label is the "..." resource formatted with the localized delete label as its argument,
     * so the menu item differs from the plain delete button.
     */
    private final FMenuItem deleteMenuItem = new FMenuItem(
            ResourceUtils.getResourceString(
            "...", new Object[]{ResourceUtils.getResourceString("delete")}));
    private final FTextField targetDomainField = new FTextField();
    /**
     * Starts as the stats text for 0 of 0; updateStatisticsLabel later fills it with the selected
     * count and then the total.
     */
    private final FLabel statisticLabel = new FLabel(ResourceUtils.getResourceString("stats", new Object[]{0, 0}));
    private AutoregsTableModel model;
    private FTable table;
    private FScrollPane scrollPane;
    private Dialog dialog;
    private DomainPropertiesHandler domainPropertiesHandler;
    private AutoregComparator autoregComparator;
    /**
     * Created on the first browse and reused after that, so later browses keep its state.
     */
    private SelectDomainDialog selectDomainDialog = null;
    private FPanel mainPanel;
    /**
     * Passed to loadAutoregs before restoreTableState reads it, so the entries it holds at that
     * point decide which extra columns follow the time and filename columns.
     */
    private final List<String> customPropertyIDs = new ArrayList<String>();
    /**
     * Target super-domain for an import; null means none is chosen. show sets it from the tree
     * selection, browseTargetDomain changes it, and dispose clears it.
     */
    private SuperDomain parent = null;
    /**
     * A single handler instance serves every load, so its progress id belongs to the most recent
     * load.
     */
    private final AutoregLoaderHandlerImpl loadingHandler = new AutoregLoaderHandlerImpl();
    /**
     * Also a single instance; importHosts stores the lead selection in it before each import, and
     * endImport reads it back.
     */
    private final ImportHostHandlerImpl importHostHandler = new ImportHostHandlerImpl();

    @Override
    public void init(FspmcApi fspmc, Dialog dialog) {
        this.fspmc = fspmc;
        this.dialog = dialog;
        domainPropertiesHandler = fspmc.getDomainManagerPrv().getCombinedDomainPropertiesHandler();
        model = new AutoregsTableModel();
        table = new FTable(model);
        autoregComparator = new AutoregComparator(model);
        createUI();
    }

    @Override
    public String getTitleResourceKey() {
        return "title";
    }

    @Override
    public void show() {
        // When a Host is selected its parent becomes the import target. Any other non-null domain
        // is cast to SuperDomain, and that cast throws ClassCastException if it is not one.
        Domain currentDomain = fspmc.getGUIManager().getSelectedDomain();
        if (currentDomain == null) {
            parent = null;
        } else if (currentDomain instanceof Host) {
            parent = currentDomain.getParent();
        } else {
            parent = (SuperDomain) currentDomain;
        }

        // A null parent empties the read-only field, so importHosts will ask for a target.
        targetDomainField.setText((parent != null) ? parent.toString() : null);
        // Loading must come before restoreTableState, because model.init receives the manager's
        // list and customPropertyIDs.
        fspmc.getAutoregManagerPrv().loadAutoregs(customPropertyIDs, loadingHandler);

        restoreTableState();
        resortAutoregs(); /* also fires table data changed event */
        unhighlightButton();
        // Focus goes to the table so the Delete key and Ctrl+A work at once.
        table.requestFocus();
    }

    @Override
    public boolean dispose() {
        parent = null;
        fspmc.getAutoregManagerPrv().clearAutoregs();
        saveTableState();
        return true;
    }

    /**
     * The order matters: initTable configures the table, createMainPanel wraps it in scrollPane,
     * and createContextMenu attaches a listener to that scroll pane's viewport.
     */
    private void createUI() {
        initTable();
        createMainPanel();
        createContextMenu();
        createEventBindings();
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    private void createMainPanel() {
        // table
        scrollPane = new FScrollPane(table);
        // This is only a small starting size; the grid weights below let the table grow with the
        // dialog.
        scrollPane.setPreferredSize(new Dimension(250, 70));

        // main panel
        mainPanel = new FPanel();
        mainPanel.setLayout(new FGridBagLayout());

        Container targetDomainPanel = createTargetDomainPanel();
        Container tableButtonPanel = createTableButtonPanel();

        HelpText helpLabel = new HelpText(ResourceUtils.getResourceString("help"));

        // add the components
        mainPanel.add(helpLabel, FGridBagLayout.getSharedConstraints(
                0, 0, 2, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                13, 13, 0, 13));

        // Weights of 1.0 in both directions with a BOTH fill make the table take all the extra
        // space, while the rows around it keep their natural height.
        mainPanel.add(scrollPane, FGridBagLayout.getSharedConstraints(
                0, 1, 3, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH,
                16, 13, 0, 13));

        mainPanel.add(statisticLabel,
                FGridBagLayout.getSharedConstraints(
                0, 2, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 13, 0, 0));

        // The button panel shares row 2 with the stats label; the larger x weight and east anchor
        // push it to the right edge.
        mainPanel.add(tableButtonPanel,
                FGridBagLayout.getSharedConstraints(
                1, 2, 1, 1, 2.0, 0.0,
                FGridBagConstraints.Anchor.GB_EAST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 8, 0, 13));

        mainPanel.add(targetDomainPanel,
                FGridBagLayout.getSharedConstraints(
                0, 4, 3, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 13, 21, 13));
    }

    /**
     * Builds one row: label, read-only field, browse button and import button, left to right.
     */
    private Container createTargetDomainPanel() {
        Container targetDomainPanel = new FPanel(new FGridBagLayout());
        FLabel targetDomainLabel = new FLabel(ResourceUtils.getResourceString("importTo"));
        targetDomainLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("importToMnemonic"));
        // The field is not editable, so the label's mnemonic moves focus to the browse button,
        // which is the only way to change the target.
        targetDomainLabel.setLabelFor(browseTargetDomainButton);
        // Read-only so that parent and the shown text can only change together, in show or
        // browseTargetDomain.
        targetDomainField.setEditable(false);

        targetDomainPanel.add(targetDomainLabel,
                FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 0.0,
                0.0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                0, 0, 0, 0));

        targetDomainPanel.add(targetDomainField, FGridBagLayout.getSharedConstraints(
                1, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                0, 8, 0, 0,
                100, 0));

        targetDomainPanel.add(browseTargetDomainButton,
                FGridBagLayout.getSharedConstraints(
                2, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

        targetDomainPanel.add(importButton,
                FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

        importButton.setMnemonic(ResourceUtils.getMnemonicFromResources("importMnemonic"));
        return targetDomainPanel;
    }

    /**
     * Builds a row of refresh, delete and select-all buttons spaced 8 pixels apart. Their enabled
     * states are set later by updateButtons.
     */
    private Container createTableButtonPanel() {
        Container tableButtonPanel = new FPanel(new FGridBagLayout());
        tableButtonPanel.add(refreshButton,
                FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                0, 0, 0, 0));

        tableButtonPanel.add(deleteButton,
                FGridBagLayout.getSharedConstraints(
                1, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                0, 8, 0, 0));

        tableButtonPanel.add(selectAllButton,
                FGridBagLayout.getSharedConstraints(
                2, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                0, 8, 0, 0));

        refreshButton.setMnemonic(ResourceUtils.getMnemonicFromResources("refreshMnemonic"));
        deleteButton.setMnemonic(ResourceUtils.getMnemonicFromResources("deleteMnemonic"));
        selectAllButton.setMnemonic(ResourceUtils.getMnemonicFromResources("selectAllMnemonic"));

        refreshButton.setIcon(Style.getCommonButtonIcon("reload"));
        deleteButton.setIcon(Style.getCommonButtonIcon("delete"));
        return tableButtonPanel;
    }

    private void createContextMenu() {
        // These accelerators show the same keys the table handles: Delete through the key
        // listener, and select-all and refresh through the menu.
        selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK));
        refreshMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

        refreshMenuItem.setIcon(Style.getCommonMenuIcon("reload"));
        deleteMenuItem.setIcon(Style.getCommonMenuIcon("delete"));

        contextMenu.add(importMenuItem);
        contextMenu.add(selectAllMenuItem);
        contextMenu.addSeparator();
        contextMenu.add(refreshMenuItem);
        contextMenu.addSeparator();
        contextMenu.add(deleteMenuItem);

        // Swing raises the popup trigger on press on some platforms and on release on others, so
        // both events are checked.
        MouseListener contextMenuListener = new MouseAdapter() {
            @Override
            public final void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e.getComponent(), e.getX(), e.getY());
                }
            }

            @Override
            public final void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e.getComponent(), e.getX(), e.getY());
                }
            }

            // Copies each button's enabled state onto its menu item first, so the menu never
            // offers an action the buttons currently block.
            private void showContextMenu(Component source, int x, int y) {
                refreshMenuItem.setEnabled(refreshButton.isEnabled());
                selectAllMenuItem.setEnabled(selectAllButton.isEnabled());
                importMenuItem.setEnabled(importButton.isEnabled());
                deleteMenuItem.setEnabled(deleteButton.isEnabled());
                contextMenu.pack();
                contextMenu.show(source, x, y);
            }
        };

        // The viewport gets the listener too, so right-clicking the empty area below the last row
        // still opens the menu.
        scrollPane.getViewport().addMouseListener(contextMenuListener);
        table.addMouseListener(contextMenuListener);
    }

    private void createEventBindings() {
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Delete is called directly here, without checking whether the delete button is
                // enabled.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    delete();
                }
            }
        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateStatisticsLabel();
                // Selection changes affect both the count shown and which actions are allowed,
                // since import is blocked by any selected entry with an error.
                updateButtons();
            }
        });

        table.addSortingChangeListener(new SortingChangeListener() {

            public void sortingChanged(SortingChangeEvent event) {
                // Sorting is applied to the manager's list itself, not to a view, so row indices
                // stay equal to list indices.
                resortAutoregs();
            }
        });

        model.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // Deferred to a later event so the label and buttons read the selection and the
                // list after the current model change has been fully processed.
                EventQueueUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        updateStatisticsLabel();
                        updateButtons();
                    }
                });
            }
        });

        ActionListener refreshActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        };

        refreshButton.addActionListener(refreshActionListener);
        refreshMenuItem.addActionListener(refreshActionListener);

        ActionListener deleteActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                delete();
            }
        };

        deleteButton.addActionListener(deleteActionListener);
        deleteMenuItem.addActionListener(deleteActionListener);

        ActionListener selectAllActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Selecting all fires a selection event, which in turn updates the buttons and the
                // statistics label.
                table.selectAll();
            }
        };

        selectAllButton.addActionListener(selectAllActionListener);
        selectAllMenuItem.addActionListener(selectAllActionListener);

        ActionListener importButtonActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                importHosts();
            }
        };

        importButton.addActionListener(importButtonActionListener);
        importMenuItem.addActionListener(importButtonActionListener);

        browseTargetDomainButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                browseTargetDomain();
            }
        });
    }

    /**
     * Copies the table's current sort columns and directions into the comparator, sorts the
     * manager's list in place, and tells the model everything changed. The selection then resets
     * to the first row, or is cleared when the list is empty.
     */
    void resortAutoregs() {
        Benchmark.start(BENCHMARK_SORTING);
        GUIManagerInt guiManager = fspmc.getGUIManagerPrv();
        // The status text covers the sort and is cleared with null once it is done.
        guiManager.showStatus(ResourceUtils.getResourceString("sorting"));
        autoregComparator.sortingOrder = table.getSortingOrder();
        autoregComparator.sortingDirections = table.getSortingDirections();
        // Because the list itself is reordered, code that indexes the list by selected row, such
        // as updateButtons, delete and the manager's importHosts, stays correct.
        Collections.sort(fspmc.getAutoregManagerPrv().getAutoregs(), autoregComparator);
        model.fireTableDataChanged();
        setSelectedIndex(0);
        guiManager.showStatus(null);
        Benchmark.finish(BENCHMARK_SORTING);
    }

    void refresh() {
        // Empties the list and fires a change first, so the table shows no stale rows while it
        // reloads.
        fspmc.getAutoregManagerPrv().getAutoregs().clear();
        model.fireTableDataChanged();

        JViewport viewport = scrollPane.getViewport();
        // Paints the emptied viewport synchronously, before the reload, which runs later as a
        // queued task.
        viewport.paintImmediately(0, 0, viewport.getWidth(), viewport.getHeight());

        EventQueueUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Saving before the reload, then restoring after it, keeps the user's column
                // layout and sort across the rebuild of the columns.
                saveTableState();
                fspmc.getAutoregManagerPrv().loadAutoregs(customPropertyIDs, loadingHandler);
                restoreTableState();
                resortAutoregs();
                unhighlightButton();
            }
        });
    }

    private void unhighlightButton() {
        fspmc.getFspmcGUIManager().highlightImportAutoregButton(false);
    }

    /**
     * Rebuilds the columns in a fixed order: each domain property not listed as ignored, then
     * time, then filename, then each custom property. For example, with properties A, B and C, B
     * ignored, and one custom X, the columns are A, C, time, filename, X; the default directions
     * are ascending, ascending, descending, ascending, ascending; and the mapping list is [A, C,
     * null, null].
     */
    void restoreTableState() {

        Set<String> ignoredDomainProps = loadIgnoredDomainProps();

        int propCount = domainPropertiesHandler.getProperties().size();
        List<String> columnIDs = new ArrayList<String>(propCount + 2);
        List<SortOrder> defSortingDirections = new ArrayList<SortOrder>(propCount + 2);

        List<DomainProperty> columnIndexToDomainProperty =
                new ArrayList<DomainProperty>(propCount + 2);

        Collection<DomainProperty> domainProperties = domainPropertiesHandler.getProperties();
        for (DomainProperty property : domainProperties) {
            String propertyId = property.getId();
            if (ignoredDomainProps.contains(propertyId)) {
                continue; // skip ignored
            }
            columnIDs.add(propertyId);
            defSortingDirections.add(SortOrder.ASCENDING);
            columnIndexToDomainProperty.add(property);
        }

        columnIDs.add("time");
        defSortingDirections.add(SortOrder.DESCENDING);
        // Time and filename get null entries, so the model can tell built-in columns from
        // domain-property columns by index.
        columnIndexToDomainProperty.add(null);

        columnIDs.add("filename");
        defSortingDirections.add(SortOrder.ASCENDING);
        columnIndexToDomainProperty.add(null);

        int customPropertyCount = customPropertyIDs.size();
        for (int i = 0; i < customPropertyCount; ++i) {
            String customPropertyID = customPropertyIDs.get(i);
            // Custom columns get IDs and directions but no mapping entry; model.init receives
            // customPropertyIDs separately for them.
            columnIDs.add(customPropertyID);
            defSortingDirections.add(SortOrder.ASCENDING);
        }

        model.init(columnIndexToDomainProperty,
                fspmc.getAutoregManagerPrv().getAutoregs(),
                customPropertyIDs);

        // The defaults are registered under the same key that restoreUiState reads right after.
        FTable.putDynamicDefaultSortingDirections(fspmc.getSessionManager(),
                "fsa.ui.domain.autoreg", defSortingDirections);
        table.restoreUiState(fspmc.getSessionManager(), "fsa.ui.domain.autoreg", columnIDs);
        // The comparator must pick up the restored sort, since resortAutoregs is not the only path
        // that sorts with it.
        autoregComparator.sortingOrder = table.getSortingOrder();
        autoregComparator.sortingDirections = table.getSortingDirections();
    }

    /**
     * Splits the session property on commas and spaces, so "a, b,c" yields {a, b, c}. The property
     * must be set, because StringTokenizer throws NullPointerException on a null string.
     */
    private Set<String> loadIgnoredDomainProps() {
        String ignoredDomainPropsStr = fspmc.getSessionManager().getProperty("fsa.ui.domain.autoreg.ignored");
        StringTokenizer tokenizer = new StringTokenizer(ignoredDomainPropsStr, ", ");
        Set<String> ignoredDomainProps = new HashSet<String>(4);

        while (tokenizer.hasMoreTokens()) {
            String propName = tokenizer.nextToken();
            ignoredDomainProps.add(propName);
        }
        return ignoredDomainProps;
    }

    void saveTableState() {
        // Uses the same key as restoreTableState, so the layout survives between dialog openings.
        table.saveUiState(fspmc.getSessionManager(), "fsa.ui.domain.autoreg");
    }

    /**
     * Sets the selection to the specified index. Takes care of invalid indexes.
     */
    private void setSelectedIndex(int newSelectionIndex) {
        int size = model.getRowCount();
        // Clamps into the current row range. With 5 rows, 7 becomes 4 and -1 (no lead selection)
        // becomes 0; with 0 rows, the selection is only cleared.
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

    void updateButtons() {
        int[] selectedIndices = table.getSelectedRows();
        boolean selectionExists = (selectedIndices != null) && (selectedIndices.length >= 1);
        boolean errorsSelected = false;

        // enable import only if there are selected Autoregs with no errors
        int i = selectedIndices.length;
        // Walks the selection from the last row and stops at the first autoreg that has an error,
        // because one error is enough to block import.
        while (--i >= 0) {
            Autoreg autoreg = fspmc.getAutoregManagerPrv().getAutoregs().get(selectedIndices[i]);
            if (autoreg.getError() != null) {
                errorsSelected = true;
                break;
            }
        }

        // Delete needs any selection; import needs a selection with no errors; select-all needs a
        // non-empty list.
        deleteButton.setEnabled(selectionExists);
        importButton.setEnabled(selectionExists && !errorsSelected);
        selectAllButton.setEnabled(fspmc.getAutoregManagerPrv().getAutoregs().size() > 0);
    }

    void updateStatisticsLabel() {
        Integer totalHostCount = fspmc.getAutoregManagerPrv().getAutoregs().size();
        Integer selectedHostCount = table.getSelectedRowCount();
        // The arguments are selected count, then total; for example, 2 of 10 rows selected gives
        // {2, 10}.
        statisticLabel.setText(ResourceUtils.getResourceString("stats", new Object[]{selectedHostCount, totalHostCount}));
    }

    void importHosts() {
        GUIManagerInt guiManager = fspmc.getGUIManagerPrv();
        // With no target, the user is warned and the browse dialog opens; if it closes without a
        // choice, the import is dropped.
        if (parent == null) {
            guiManager.showWarningMessage(ResourceUtils.getResourceString("specifyParent"));
            browseTargetDomain();
            if (parent == null) {
                return; // user pressed cancel
            }
        }
        // Stored so endImport can put the selection back near where it was after a fully
        // successful import.
        importHostHandler.setLeadSelection(table.getSelectionModel().getLeadSelectionIndex());
        // The manager receives the selected row indices, which match positions in its list because
        // sorting reorders that list.
        fspmc.getAutoregManagerPrv().importHosts(importHostHandler, table.getSelectedRows(), parent);
    }

    void delete() {
        GUIManagerInt guiManager = fspmc.getGUIManagerPrv();
        int[] selectedRows = table.getSelectedRows();
        int selectedRowsLength = selectedRows.length;
        // Declining the confirmation leaves everything unchanged; the prompt shows the selected
        // count.
        if (!guiManager.userConfirmed(ResourceUtils.getResourceString("deleteAutoRegs?", new Object[]{selectedRowsLength}))) {
            return;
        }

        Benchmark.start(BENCHMARK_DELETING);
        // Saved now, because removing entries changes the list; setSelectedIndex later clamps it
        // into the smaller range.
        int leadSelection = table.getSelectionModel().getLeadSelectionIndex();

        Object progressID = guiManager.startProgress(ResourceUtils.getResourceString("deletingAutoregs"),
                selectedRowsLength,
                715827882,
                21);

        boolean ignoreAll = false;

        outerloop:
        {
            int i = selectedRowsLength;
            // getSelectedRows returns ascending indices, so walking from the end removes higher
            // indices first and keeps the lower ones valid. With rows [1, 3], removing 3 first
            // leaves 1 in place; going forward, removing 1 would shift the old row 4 into index 3.
            while (--i >= 0) {
                Autoreg autoreg = fspmc.getAutoregManagerPrv().getAutoregs().get(selectedRows[i]);
                try {
                    autoreg.getLocation().delete();
                    // The entry leaves the list only after its file is deleted; on IOException it
                    // stays and remains visible.
                    fspmc.getAutoregManagerPrv().getAutoregs().remove(autoreg);
                } catch (IOException ex) {
                    if (!ignoreAll) {
                        String message;
                        // An autoreg without a host gets the invalid-autoreg wording, which has no
                        // host argument.
                        if (autoreg.getHost() != null) {
                            message = ResourceUtils.getResourceString("cannotDeleteAutoreg", new Object[]{autoreg.getLocation().getName(), autoreg.getHost().toString(), ex});
                        } else {
                            message = ResourceUtils.getResourceString("cannotDeleteInvalidAutoreg", new Object[]{autoreg.getLocation().getName(), ex});
                        }

                        int answer = fspmc.getGUIManagerPrv().showOptionDialog(message, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, deleteFailureOptions, deleteFailureOptions[0]);

                        // 0 (ignore) and any unlisted answer reach default and continue. 1 (ignore
                        // all) sets the flag and then falls through to default, so later failures
                        // skip the dialog. 2 (cancel) stops the progress and leaves the block,
                        // keeping any deletions already done.
                        switch (answer) {
                            case 1:
                                ignoreAll = true;
                            default:
                                break;
                            case 2:
                                guiManager.cancelProgress(progressID);
                                break outerloop;
                        }
                    }
                }

                // Reached for failures too, unless cancelled, so progress counts every attempted
                // entry.
                guiManager.incProgress(progressID);
            }
        }

        // Runs after a normal finish or a cancel: refreshes the rows, reselects near the old lead,
        // updates the manager's count, and finishes the progress.
        model.fireTableDataChanged();
        setSelectedIndex(leadSelection);
        fspmc.getAutoregManagerPrv().refreshAutoregsCount();
        guiManager.finishProgress(progressID);
        Benchmark.finish(BENCHMARK_DELETING);
    }

    /**
     * The selection is read right after show returns, so this relies on show returning only once
     * the user has closed the dialog. A null selection (cancel) keeps the previous parent and
     * field text.
     */
    void browseTargetDomain() {
        if (selectDomainDialog == null) {
            selectDomainDialog = new SelectDomainDialog(dialog,
                    fspmc.getSessionManager(),
                    fspmc.getGUIManager().getDomainTreeCellRenderer(),
                    fspmc.getGUIManager().getDomainTreeModel());
        }
        // The current parent is passed as the starting selection, so reopening the dialog shows
        // the last choice.
        selectDomainDialog.init(fspmc.getDomainManagerPrv().getRootDomain(), parent, false);
        selectDomainDialog.show();
        SuperDomain newParent = (SuperDomain) selectDomainDialog.getSelectedDomain();

        if (newParent != null) {
            parent = newParent;
            targetDomainField.setText(newParent.toString());
        }
    }

    private void initTable() {
        // Automatic column creation is off because restoreTableState supplies the columns by ID
        // through restoreUiState.
        table.setAutoCreateColumnsFromModel(false);
        table.setModel(model);
        table.setAutoResizeMode(FTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(true);
        // Turning sorting on lets header clicks raise the sort events that resortAutoregs handles.
        table.setSortingEnabled(true);
        table.setRowHeightToFitIcon(Host.getMaxIconHeight());
        // columns will be added later
    }

    /**
     * Receives callbacks from loadAutoregs. startLoading opens a progress with a provisional
     * maximum of 100; setPackagesCount replaces it with the real count and switches the message;
     * each addAutoreg adds one step; endLoading closes it. progressID stays null until
     * startLoading.
     */
    class AutoregLoaderHandlerImpl implements AutoregLoaderHandler {

        Object progressID;

        AutoregLoaderHandlerImpl() {
            progressID = null;
        }

        @Override
        public void startLoading() {
            progressID = fspmc.getGUIManagerPrv().startProgress(ResourceUtils.getResourceString("parsingRequests"),
                    100,
                    715827882,
                    21,
                    true,
                    true);
        }

        @Override
        public void addAutoreg() {
            fspmc.getGUIManagerPrv().incProgress(progressID);
        }

        @Override
        public void endLoading() {
            fspmc.getGUIManagerPrv().finishProgress(progressID);
        }

        @Override
        public void error(Exception ex) {
            fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotEnumerateRequests", new Object[]{ex}));
        }

        @Override
        public void setPackagesCount(int packagesCount) {
            fspmc.getGUIManagerPrv().setProgressMaximum(progressID, packagesCount);
            // The message is switched at this point because only now is the total known, so an
            // n-of-m text makes sense.
            fspmc.getGUIManagerPrv().setProgressMessage(progressID, ResourceUtils.getResourceString("parsingRequests_nOfm"));
        }

        @Override
        public void cannotDeleteAutoreg(PackageLocation pl, Host autoregHost, Exception exceptionMessage) {
            // Posted to the autoreg message group with both localized and default-locale text,
            // instead of in a dialog, so loading is not interrupted.
            fspmc.getMessageManager().addMessage(AutoregManagerPrv.AUTOREG_MESSAGE_GROUP,
                    new Message(Message.WARNING,
                    ResourceUtils.getResourceString("cannotDeleteAutoreg", new Object[]{pl.getName(), autoregHost, exceptionMessage}),
                    ResourceUtils.getDefaultResourceString("cannotDeleteAutoreg", new Object[]{pl.getName(), autoregHost, exceptionMessage})));
        }

        @Override
        public void autoregWasDeleted(String alreadyAddedMessage, String alreadyAddedMessageNonLoc) {
            fspmc.getMessageManager().addMessage(AutoregManagerPrv.AUTOREG_MESSAGE_GROUP,
                    new Message(Message.INFO,
                    ResourceUtils.getResourceString("autoregAutodeleted", new Object[]{alreadyAddedMessage}),
                    ResourceUtils.getDefaultResourceString("autoregAutodeleted", new Object[]{alreadyAddedMessageNonLoc})));
        }
    }

    /**
     * Receives callbacks from the manager's importHosts. After hosts are added, the matching
     * autoregs are deleted under a progress whose maximum is the added-host count; each success or
     * failure adds one step, so the bar reaches its end either way. endImport then reports the
     * outcome.
     */
    private final class ImportHostHandlerImpl implements ImportHostHandler {

        private Object progressID;
        private int leadSelection;

        /**
         * Nothing is needed at the start; progress begins only when deletion starts.
         */
        @Override
        public void startImport() {
        }

        @Override
        public void importError(IOException ex) {
            fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotAddHosts", new Object[]{ex}));
        }

        @Override
        public void startDeletingAutoregs(int addedHostsCount) {
            progressID = fspmc.getGUIManagerPrv().startProgress(ResourceUtils.getResourceString("deletingAutoregs"),
                    addedHostsCount,
                    715827882,
                    21);
        }

        @Override
        public void autoregWasDeleted(Autoreg autoreg) {
            fspmc.getGUIManagerPrv().incProgress(progressID);
        }

        @Override
        public void cannotDeleteAutoreg(Autoreg autoreg, Exception ex) {
            // Failures also advance the progress, so it still ends at the added-host count.
            fspmc.getGUIManagerPrv().incProgress(progressID);
            fspmc.getMessageManagerPrv().addMessage(AutoregManagerPrv.AUTOREG_MESSAGE_GROUP,
                    new Message(Message.WARNING,
                    ResourceUtils.getResourceString("cannotDeleteAutoreg", new Object[]{autoreg.getLocation().getName(), autoreg.getHost(), ex}),
                    ResourceUtils.getDefaultResourceString("cannotDeleteAutoreg", new Object[]{autoreg.getLocation().getName(), autoreg.getHost(), ex})));
        }

        @Override
        public void endDeletingAutoregs() {
            fspmc.getGUIManager().finishProgress(progressID);
            // Fired because the deletions during import may have changed the manager's list.
            model.fireTableDataChanged();
        }

        @Override
        public void endImport(int addedHostsCount, int selectedRowsLength) {
            // Compares added hosts with selected rows: 3 of 5 gives the partial warning with {3,
            // 5}, 0 gives the none-imported warning, and 5 of 5 restores the selection and reports
            // success.
            if (addedHostsCount != selectedRowsLength) {
                if (addedHostsCount > 0) {
                    fspmc.getGUIManager().showWarningMessage(ResourceUtils.getResourceString("notAllHaveBeenImported", new Object[]{addedHostsCount, selectedRowsLength}));
                } else {
                    fspmc.getGUIManager().showWarningMessage(ResourceUtils.getResourceString("noHostsHaveBeenImported"));
                }
            } else {
                // The lead index is clamped into the current row range, because the list may now
                // be shorter.
                setSelectedIndex(leadSelection);

                fspmc.getGUIManager().showMessage(ResourceUtils.getResourceString("hostsImportedSuccessfully", new Object[]{addedHostsCount}));
            }
        }

        /**
         * Posts the same warning as the loader handler's version, to the same message group.
         */
        void cannotDeleteAutoreg(PackageLocation pl, Host autoregHost, Exception ex) {
            fspmc.getMessageManager().addMessage(AutoregManagerPrv.AUTOREG_MESSAGE_GROUP,
                    new Message(Message.WARNING,
                    ResourceUtils.getResourceString("cannotDeleteAutoreg", new Object[]{pl.getName(), autoregHost, ex}),
                    ResourceUtils.getDefaultResourceString("cannotDeleteAutoreg", new Object[]{pl.getName(), autoregHost, ex})));
        }

        void autoregWasDeleted(String alreadyAddedMessage, String alreadyAddedMessageNonLoc) {
            fspmc.getMessageManager().addMessage(AutoregManagerPrv.AUTOREG_MESSAGE_GROUP,
                    new Message(Message.INFO,
                    ResourceUtils.getResourceString("autoregAutodeleted", new Object[]{alreadyAddedMessage}),
                    ResourceUtils.getDefaultResourceString("autoregAutodeleted", new Object[]{alreadyAddedMessageNonLoc})));
        }

        /**
         * Set by importHosts just before each import, so it always holds that import's lead index.
         */
        public void setLeadSelection(int leadSelectionIndex) {
            this.leadSelection = leadSelectionIndex;
        }
    }
}
