/*
 * Builds the wizard page where the user picks one of four scanning types and, for the two list
 * types, edits a table of mailbox names, each with five on/off flags. setValue copies the scanning
 * type and both lists from a policy Row into the panel, fillValue writes the panel state back into
 * a Row, and restoreDefaults reloads the leaves' default values. Each leaf is found by its leaf id
 * and the MIB version. A mailbox list is stored as one comma-separated string, six tokens per
 * mailbox. Both lists are validated when the user leaves a list type and when next is called.
 */
package com.telteno.fsav4mse.scheduling;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class MailboxesPage extends ShedulingWizardPage {

    /**
     * Leaf ids looked up in the table entry with tableEntry.indexOf(id, getMibVersion()); a
     * negative index means the leaf is absent and that part of the row is skipped.
     */
    public static final long SCANNING_TYPE_LEAF_ID = 101;

    public static final long INCLUDED_MAILBOX_LEAF_ID = 102;

    public static final long EXCLUDED_MAILBOX_LEAF_ID = 103;

    /**
     * Scanning types, stored as the integer value of the scanning-type leaf and mapped one to one
     * onto the four radio buttons by setScaningType and getScaningType.
     */
    public static final int NOTHING_TYPE = 0;

    public static final int ALL_TYPE = 1;

    public static final int INCLUDED_TYPE = 2;

    public static final int EXCLUDED_TYPE = 3;

    /**
     * The three leaf ids handed to the help dialog, so it can show help for each of them.
     */
    public static final long[] helpArray =
            {
                SCANNING_TYPE_LEAF_ID,
                INCLUDED_MAILBOX_LEAF_ID,
                EXCLUDED_MAILBOX_LEAF_ID
            };

    private static final int NAME_COLUMN = 0; // the index of the column containg mailbox name

    /**
     * Header texts for the six table columns. Column 0 holds the name, and column c (1 to 5) shows
     * flag c - 1 of Mailbox, so this order must match the flag order.
     */
    private static final String[] COLUMN_NAMES =
            {
                ResourceUtils.getResourceString("MailboxColumn"),
                ResourceUtils.getResourceString("InboxColumn"),
                ResourceUtils.getResourceString("OutboxColumn"),
                ResourceUtils.getResourceString("SentColumn"),
                ResourceUtils.getResourceString("DeletedColumn"),
                ResourceUtils.getResourceString("OtherColumn")
            };

    private MailboxesPanel panel = null;

    /**
     * Set only by setValue and read by restoreDefaults; while it is still null the restore button
     * does nothing.
     */
    private MIBTableEntry tableEntry = null;

    private SchedulingWizard schedulingWizard;

    MailboxesPage(SchedulingWizard schedulingWizard, String subtitle) {
        super(subtitle);

        // The panel must be built before the help text, the initial type and the restore listener
        // are applied, because all three go through it.
        this.schedulingWizard = schedulingWizard;
        createUI();
        panel.setHelp(ResourceUtils.getResourceString("mailboxesHelp"));
        panel.setScaningType(NOTHING_TYPE);
        panel.restoreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                restoreDefaults();
            }
        });
    }

    private void createUI() {
        panel = new MailboxesPanel();
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Sets all values to the defaults.
     */
    public void clear() {
        // Unlike restoreDefaults, this ignores the leaf defaults: it selects NOTHING_TYPE, hides
        // the table panel and empties both lists.
        panel.setScaningType(NOTHING_TYPE);
        panel.includedTableModel.removeAllRows();
        panel.excludedTableModel.removeAllRows();
    }

    /**
     * Loads the scanning type and both mailbox lists from the row into the panel and keeps
     * tableEntry for restoreDefaults. A field that is missing, null or empty leaves the panel's
     * current value as it is, so it does not clear a list loaded earlier. When a list has rows,
     * its first cell is selected and focused, and the button states are refreshed.
     */
    @Override
    void setValue(Row row, MIBTableEntry tableEntry) {

        this.tableEntry = tableEntry;


        // scanning type
        int index = tableEntry.indexOf(SCANNING_TYPE_LEAF_ID, getMibVersion());
        if (index >= 0) {

            SnmpVar value = row.fieldAt(index);
            try {

                // Only a non-empty value is parsed. A parsed value outside 0..3 makes
                // setScaningType throw a RuntimeException, which this catch does not handle.
                if ((value != null) &&
                        (value.getValue() != null) &&
                        (value.getValue().length() > 0)) {

                    // The cast assumes the scanning-type leaf always holds an SnmpInt.
                    int scaningType = ((SnmpInt) value).getIntValue();
                    panel.setScaningType(scaningType);


                }
            } catch (FNumberFormatException ex) {
             /* do not touch, it must remain default even if not specified in template */
            }
        }

        // included mailboxes
        index = tableEntry.indexOf(INCLUDED_MAILBOX_LEAF_ID, getMibVersion());
        if (index >= 0) {
            SnmpVar value = row.fieldAt(index);

            if ((value != null)
                    && (value.getValue() != null)
                    && (value.getValue().length() > 0)) {

                panel.includedTableModel.setValues(value.getValue());
            }

            // Selecting cell (0, 0) gives the edit and remove buttons a target, so
            // updateButtonsState can enable them right away.
            if (panel.includedTableModel.getRowCount() > 0) {
                panel.includedMailboxTable.setRowSelectionInterval(0, 0);
                panel.includedMailboxTable.setColumnSelectionInterval(0, 0);
                panel.includedMailboxTable.requestFocus();
            }

            panel.updateButtonsState();
        }

        // excluded mailboxes
        index = tableEntry.indexOf(EXCLUDED_MAILBOX_LEAF_ID, getMibVersion());
        if (index >= 0) {
            SnmpVar value = row.fieldAt(index);
            if ((value != null)
                    && (value.getValue() != null)
                    && (value.getValue().length() > 0)) {

                panel.excludedTableModel.setValues(value.getValue());
            }
        }
        // This selection block and the button update after it run even when the excluded leaf is
        // absent; the included block above does both only when its leaf is present.
        if (panel.excludedTableModel.getRowCount() > 0) {
            panel.excludedMailboxTable.setRowSelectionInterval(0, 0);
            panel.excludedMailboxTable.setColumnSelectionInterval(0, 0);
            panel.excludedMailboxTable.requestFocus();
        }
        // updateButtonsState looks only at the table for the current type, so this call and the
        // one above refresh the same table.
        panel.updateButtonsState();
    }

    /**
     * Writes the panel state into the row at the index of each leaf that exists in the entry. The
     * mailbox lists are written as the comma-joined string from getValues, which is null when the
     * list has no rows.
     */
    @Override
    void fillValue(Row row, MIBTableEntry tableEntry) {
        // scanning type
        int index = tableEntry.indexOf(SCANNING_TYPE_LEAF_ID, getMibVersion());
        if (index >= 0) {
            MIBLeaf scaningTypeNode = (MIBLeaf) tableEntry.getChildAt(index,
                    getMibVersion());
            SnmpVar value;

            //Check for restriction
            PolicyChoice restriction = (PolicyChoice) scaningTypeNode.getRestriction();
            if (restriction != null) {
                // The scanning type is used as the choice index. A matching choice supplies both
                // the stored value and its visible text; otherwise the bare number is stored as
                // text, still tied to the restriction.
                SnmpVar item = restriction.choiceAt(panel.getScaningType());
                if (item != null) {
                    value = SnmpVar.createSnmpVar(scaningTypeNode,
                            item.getValue(),
                            restriction,
                            item.getVisibleValue());
                } else {
                    value = SnmpVar.createSnmpVar(scaningTypeNode, "" + panel.getScaningType(), restriction);
                }
            } else {
                value = SnmpVar.createSnmpVar(scaningTypeNode,
                        "" + panel.getScaningType());
            }
            row.setFieldAt(value, index);
        }

        // included mailboxes
        index = tableEntry.indexOf(INCLUDED_MAILBOX_LEAF_ID, getMibVersion());
        if (index >= 0) {
            // Each list field is rebuilt from the whole table model, so rows removed in the table
            // disappear from the row as well.
            SnmpVar value = SnmpVar.createSnmpVar((MIBLeaf) tableEntry.
                    getChildAt(index, getMibVersion()),
                    panel.includedTableModel.getValues());
            row.setFieldAt(value, index);
        }

        // excluded mailboxes
        index = tableEntry.indexOf(EXCLUDED_MAILBOX_LEAF_ID, getMibVersion());
        if (index >= 0) {
            SnmpVar value = SnmpVar.createSnmpVar((MIBLeaf) tableEntry.
                    getChildAt(index, getMibVersion()),
                    panel.excludedTableModel.getValues());
            row.setFieldAt(value, index);
        }
    }

    /**
     * Resets the panel to the defaults declared on the leaves of the entry last passed to
     * setValue. A scanning type with no default, or one that cannot be parsed, falls back to 0
     * (NOTHING_TYPE). A list whose leaf is absent or has an empty default is emptied.
     */
    void restoreDefaults() {
        if (tableEntry != null) {
            // scanning type
            int index = tableEntry.indexOf(SCANNING_TYPE_LEAF_ID, getMibVersion());
            if (index >= 0) {
                SnmpVar value = ((MIBLeaf) tableEntry.getChildAt(index,
                        getMibVersion())).
                        getDefVal();

                if ((value != null) &&
                        (value.getValue() != null) &&
                        (value.getValue().length() > 0)) {

                    // As in setValue, a parsed default outside 0..3 reaches the default branch of
                    // setScaningType and throws.
                    try {
                        panel.setScaningType(((SnmpInt) value).getIntValue());
                    } catch (FNumberFormatException ex) {
                        panel.setScaningType(0);
                    }

                } else {
                    panel.setScaningType(0);
                }

            }

            // included mailboxes
            index = tableEntry.indexOf(INCLUDED_MAILBOX_LEAF_ID, getMibVersion());
            if (index >= 0) {
                SnmpVar value = ((MIBLeaf) tableEntry.getChildAt(index,
                        getMibVersion())).getDefVal();
                if ((value != null) && (value.getValue() != null) &&
                        (value.getValue().length() > 0)) {

                    panel.includedTableModel.setValues(value.getValue());
                } else {
                    panel.includedTableModel.removeAllRows();
                }
            } else {
                panel.includedTableModel.removeAllRows();
            }

            // excluded mailboxes
            index = tableEntry.indexOf(EXCLUDED_MAILBOX_LEAF_ID, getMibVersion());
            if (index >= 0) {
                SnmpVar value = ((MIBLeaf) tableEntry.getChildAt(index,
                        getMibVersion())).getDefVal();
                if ((value != null) && (value.getValue() != null) &&
                        (value.getValue().length() > 0)) {

                    panel.excludedTableModel.setValues(value.getValue());
                } else {
                    panel.excludedTableModel.removeAllRows();
                }
            } else {
                panel.excludedTableModel.removeAllRows();
            }
        }
    }

    /**
     * Holds the four radio buttons, the two mailbox tables and the add, edit, remove and
     * remove-all buttons, which work on whichever table the current scanning type shows. Both
     * tables share one cell of the table panel, and only one is visible at a time.
     */
    final class MailboxesPanel extends SchedulingWizardPanel {

        final FRadioButton nothingRadioButton = new FRadioButton();

        final FRadioButton allRadioButton = new FRadioButton();

        final FRadioButton includedRadioButton = new FRadioButton();

        final FRadioButton excludedRadioButton = new FRadioButton();

        /**
         * Grouping the buttons makes their selection mutually exclusive, which getScaningType
         * relies on to report a single type.
         */
        final FButtonGroup typeGroup = new FButtonGroup();

        final FTable includedMailboxTable = new FTable();

        final MailboxTableModel includedTableModel = new MailboxTableModel();

        final FTable excludedMailboxTable = new FTable();

        final MailboxTableModel excludedTableModel = new MailboxTableModel();

        /**
         * One titled border is shared by both tables; its title is switched between the included
         * and excluded labels when the visible table changes.
         */
        final FTitledBorder tableTitle = new FTitledBorder(ResourceUtils
                .getResourceString("includedTableLabel"), FTitledBorder.Renderers.STYLISH_RENDERER);

        final FPanel tablePanel = new FPanel();

        final FScrollPane includedScrollPanel = new FScrollPane(includedMailboxTable);

        final FScrollPane excludedScrollPanel = new FScrollPane(excludedMailboxTable);

        final FButton addButton = new FButton(ResourceUtils.getResourceString("addButtonLabel"));

        final FButton editButton = new FButton(ResourceUtils
                .getResourceString("editButtonLabel"));

        final FButton removeButton = new FButton(ResourceUtils
                .getResourceString("removeButtonLabel"));

        final FButton removeAllButton = new FButton(ResourceUtils
                .getResourceString("removeAllButtonLabel"));


        MailboxesPanel() {
            super(true);

            // group for radio buttons
            typeGroup.add(nothingRadioButton);
            typeGroup.add(allRadioButton);
            typeGroup.add(includedRadioButton);
            typeGroup.add(excludedRadioButton);

            //init included table
            includedMailboxTable.setModel(includedTableModel);

            FontMetrics fm = includedMailboxTable.getFontMetrics(includedMailboxTable.getFont());
            int colNum = includedTableModel.getColumnCount();

            TableColumnModel columnModel = new FTableColumnModel();

            for (int i = 0; i < colNum; i++) {
                String colName = includedTableModel.getColumnName(i);
                // Each column starts as wide as its header text plus three "w" characters in the
                // table font, so the header fits with some margin.
                TableColumn col = new TableColumn(i, fm.stringWidth(colName + "www"));
                col.setHeaderValue(colName);
                columnModel.addColumn(col);
            }
            includedMailboxTable.setColumnModel(columnModel);

            //init excluded table
            excludedMailboxTable.setModel(excludedTableModel);

            fm = excludedMailboxTable.getFontMetrics(excludedMailboxTable.getFont());
            colNum = excludedTableModel.getColumnCount();

            columnModel = new FTableColumnModel();

            for (int i = 0; i < colNum; i++) {
                String colName = excludedTableModel.getColumnName(i);
                TableColumn col = new TableColumn(i, fm.stringWidth(colName + "www"));
                col.setHeaderValue(colName);
                columnModel.addColumn(col);
            }
            excludedMailboxTable.setColumnModel(columnModel);

            FPanel mailPanel = new FPanel();

            mailPanel.setLayout(new FGridBagLayout());
            mailPanel.setBorder(new FTitledBorder(
                    ResourceUtils.getResourceString("ExamineMailboxes"),
                    TitledBorder.DEFAULT_JUSTIFICATION));

            controlPanel.add(mailPanel,
                    FGridBagLayout.
                    getSharedConstraints(0, 0, 1, 1,
                    1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                    0, 0, 0, 0));

            nothingRadioButton.setText(ResourceUtils.getResourceString("nothing"));
            nothingRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources(
                    "nothingMnemonic"));
            allRadioButton.setText(ResourceUtils.getResourceString("all"));
            allRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("allMnemonic"));
            includedRadioButton.setText(ResourceUtils.getResourceString("included"));
            includedRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources(
                    "includedMnemonic"));
            excludedRadioButton.setText(ResourceUtils.getResourceString("excluded"));
            excludedRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources(
                    "excludedMnemonic"));

            mailPanel.add(nothingRadioButton,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                    1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    10, 20, 0, 10));

            mailPanel.add(allRadioButton,
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
                    1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    7, 20, 0, 10));

            mailPanel.add(includedRadioButton,
                    FGridBagLayout.getSharedConstraints(0, 2, 1, 1,
                    1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    7, 20, 0, 10));

            mailPanel.add(excludedRadioButton,
                    FGridBagLayout.getSharedConstraints(0, 3, 1, 1,
                    1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    7, 20, 0, 10));

            tablePanel.setLayout(new FGridBagLayout());
            tablePanel.setBorder(tableTitle);
            tablePanel.setVisible(false);

            // Preferred and minimum heights of nine table rows keep room for about nine rows
            // visible. The width of 0 leaves the width to the grid layout.
            includedScrollPanel.setPreferredSize(new Dimension(0,
                    9 * includedMailboxTable.getRowHeight()));
            includedScrollPanel.setMinimumSize(new Dimension(0,
                    9 * includedMailboxTable.getRowHeight()));
            // The table spans four grid rows so it lines up with the four buttons stacked in
            // column 1.
            tablePanel.add(includedScrollPanel,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 4,
                    1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_BOTH,
                    0, 0, 0, 0));

            excludedScrollPanel.setPreferredSize(new Dimension(0,
                    9 * excludedMailboxTable.getRowHeight()));
            excludedScrollPanel.setMinimumSize(new Dimension(0,
                    9 * excludedMailboxTable.getRowHeight()));
            excludedScrollPanel.setVisible(false);
            includedScrollPanel.setVisible(false);

            // Added to the same grid cell as the included table. The code only ever makes one of
            // the two visible, so they do not overlap on screen.
            tablePanel.add(excludedScrollPanel,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 4,
                    1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_BOTH,
                    0, 0, 0, 0));

            // The add button has no mnemonic set and is never disabled by updateButtonsState.
            addButton.setMnemonic(ResourceUtils.getMnemonicFromResources("addButtonMnemonic"));
            editButton.setMnemonic(ResourceUtils.getMnemonicFromResources(
                    "editButtonMnemonic"));
            removeButton.setMnemonic(ResourceUtils.getMnemonicFromResources(
                    "removeButtonMnemonic"));
            removeAllButton.setMnemonic(ResourceUtils.getMnemonicFromResources(
                    "removeAllButtonMnemonic"));

            tablePanel.add(addButton,
                    FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
                    0, 0, FGridBagConstraints.Anchor.GB_NORTHEAST,
                    FGridBagConstraints.Fill.GB_NONE,
                    0, 10, 0, 0));
            tablePanel.add(editButton,
                    FGridBagLayout.getSharedConstraints(1, 1, 1, 1,
                    0, 0, FGridBagConstraints.Anchor.GB_NORTHEAST,
                    FGridBagConstraints.Fill.GB_NONE,
                    5, 10, 0, 0));
            tablePanel.add(removeButton,
                    FGridBagLayout.getSharedConstraints(1, 2, 1, 1,
                    0, 0, FGridBagConstraints.Anchor.GB_NORTHEAST,
                    FGridBagConstraints.Fill.GB_NONE,
                    5, 10, 0, 0));
            tablePanel.add(removeAllButton,
                    FGridBagLayout.getSharedConstraints(1, 3, 1, 1,
                    0, 0, FGridBagConstraints.Anchor.GB_NORTHEAST,
                    FGridBagConstraints.Fill.GB_NONE,
                    5, 10, 0, 0));

            controlPanel.add(tablePanel,
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
                    1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_BOTH,
                    10, 10, 5, 10));


            // add listeners to radio buttons
            nothingRadioButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // Leaving a list type means both lists must be valid. The && checks the
                        // excluded list first and stops at the first failure, so at most one error
                        // message appears. On a failure, canLeave... switches the selection back
                        // to the failing list type, and the table panel stays visible.
                        if (canLeaveExcludedCheckBox() && canLeaveIncludedCheckBox()) {
                            tablePanel.setVisible(false);
                        }
                    }
                }
            });

            allRadioButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        if (canLeaveExcludedCheckBox() && canLeaveIncludedCheckBox()) {
                            tablePanel.setVisible(false);
                        }
                    }
                }
            });

            includedRadioButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // Only the excluded list is being left here, so only that list is
                        // validated before the included table is shown.
                        if (canLeaveExcludedCheckBox()) {
                            tableTitle.setTitle(ResourceUtils
                                    .getResourceString("includedTableLabel"));
                            excludedScrollPanel.setVisible(false);
                            includedScrollPanel.setVisible(true);
                            tablePanel.setVisible(true);
                            // validate lays the panel out again after one scroll pane is hidden
                            // and the other shown in the same cell.
                            tablePanel.validate();
                            updateButtonsState();
                        }
                    }
                }
            });

            excludedRadioButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        if (canLeaveIncludedCheckBox()) {
                            tableTitle.setTitle(ResourceUtils
                                    .getResourceString("excludedTableLabel"));
                            excludedScrollPanel.setVisible(true);
                            includedScrollPanel.setVisible(false);
                            tablePanel.setVisible(true);
                            tablePanel.validate();
                            updateButtonsState();
                        }
                    }
                }
            });

            // add listeners to buttons
            addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Any type other than INCLUDED_TYPE acts on the excluded table. The buttons
                    // live in the table panel, which setScaningType and the radio listeners show
                    // only for the two list types.
                    if (getScaningType() == INCLUDED_TYPE) {
                        // The column is read before addRow, so the new last row can be selected in
                        // the column the user was in; column 0 is used when no column was
                        // selected.
                        int selectedColumn = includedMailboxTable.getSelectedColumn();
                        includedTableModel.addRow();
                        int size = includedTableModel.getRowCount();
                        if (size > 0) {
                            includedMailboxTable.
                                    setRowSelectionInterval(size - 1, size - 1);
                            if (selectedColumn >= 0) {
                                includedMailboxTable.setColumnSelectionInterval(
                                        selectedColumn, selectedColumn);
                            } else {
                                includedMailboxTable.setColumnSelectionInterval(0, 0);
                            }
                        }
                        updateButtonsState();
                        // When the name column is selected, the new row goes straight into
                        // in-place editing of its empty name. updateButtonsState ran before
                        // editing started, so the edit button is disabled here by hand.
                        if (includedMailboxTable.getSelectedColumn() == NAME_COLUMN) {
                            includedMailboxTable.editCellAt(
                                    includedMailboxTable.getSelectedRow(),
                                    includedMailboxTable.getSelectedColumn());

                            editButton.setEnabled(false);
                        }
                    } else {
                        int selectedColumn = excludedMailboxTable.getSelectedColumn();
                        excludedTableModel.addRow();
                        int size = excludedTableModel.getRowCount();
                        if (size > 0) {
                            excludedMailboxTable.
                                    setRowSelectionInterval(size - 1, size - 1);
                            if (selectedColumn >= 0) {
                                excludedMailboxTable.setColumnSelectionInterval(
                                        selectedColumn, selectedColumn);
                            } else {
                                excludedMailboxTable.setColumnSelectionInterval(0, 0);
                            }
                        }
                        updateButtonsState();
                        if (excludedMailboxTable.getSelectedColumn() == NAME_COLUMN) {
                            excludedMailboxTable.editCellAt(
                                    excludedMailboxTable.getSelectedRow(),
                                    excludedMailboxTable.getSelectedColumn());

                            editButton.setEnabled(false);
                        }
                    }
                }
            });

            editButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (getScaningType() == INCLUDED_TYPE) {
                        // The edit button is enabled only with a selected row and exactly one
                        // selected column, so the row and column passed here are valid. A flag
                        // column toggles that flag; the name column starts in-place editing.
                        if (includedMailboxTable.getSelectedColumn() != NAME_COLUMN) {
                            includedTableModel.toggleValueAt(includedMailboxTable
                                    .getSelectedRow(),
                                    includedMailboxTable
                                    .getSelectedColumn());
                            includedMailboxTable.requestFocus();
                        } else {
                            includedMailboxTable.editCellAt(
                                    includedMailboxTable.getSelectedRow(),
                                    includedMailboxTable.getSelectedColumn());
                            editButton.setEnabled(false);
                        }
                    } else {
                        if (excludedMailboxTable.getSelectedColumn() != NAME_COLUMN) {
                            excludedTableModel.toggleValueAt(excludedMailboxTable
                                    .getSelectedRow(),
                                    excludedMailboxTable
                                    .getSelectedColumn());
                            excludedMailboxTable.requestFocus();
                        } else {
                            excludedMailboxTable.editCellAt(
                                    excludedMailboxTable.getSelectedRow(),
                                    excludedMailboxTable.getSelectedColumn());
                            editButton.setEnabled(false);
                        }
                    }
                }
            });

            removeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (getScaningType() == INCLUDED_TYPE) {
                        // The first selected row is remembered so the selection can stay at the
                        // same position. Example: with five rows and rows 3 and 4 selected,
                        // removal leaves three rows; 3 is not below 3, so row 2, the new last row,
                        // is selected.
                        int selectedIndex = includedMailboxTable.getSelectedRow();
                        int selectedColumn = includedMailboxTable.getSelectedColumn();
                        includedTableModel.removeRows(includedMailboxTable.
                                getSelectedRows());
                        int size = includedTableModel.getRowCount();
                        if (size > 0) {
                            if (selectedIndex < size) {
                                includedMailboxTable.setRowSelectionInterval(
                                        selectedIndex, selectedIndex);
                            } else {
                                includedMailboxTable.
                                        setRowSelectionInterval(size - 1, size - 1);
                            }
                            if (selectedColumn >= 0) {
                                includedMailboxTable.setColumnSelectionInterval(
                                        selectedColumn, selectedColumn);
                            } else {
                                includedMailboxTable.setColumnSelectionInterval(0, 0);
                            }
                        }
                    } else {
                        int selectedIndex = excludedMailboxTable.getSelectedRow();
                        int selectedColumn = excludedMailboxTable.getSelectedColumn();
                        excludedTableModel.removeRows(excludedMailboxTable.
                                getSelectedRows());
                        int size = excludedTableModel.getRowCount();
                        if (size > 0) {
                            if (selectedIndex < size) {
                                excludedMailboxTable.setRowSelectionInterval(
                                        selectedIndex, selectedIndex);

                            } else {
                                excludedMailboxTable.
                                        setRowSelectionInterval(size - 1, size - 1);
                            }
                            if (selectedColumn >= 0) {
                                excludedMailboxTable.setColumnSelectionInterval(
                                        selectedColumn, selectedColumn);
                            } else {
                                excludedMailboxTable.setColumnSelectionInterval(0, 0);
                            }
                        }
                    }
                    updateButtonsState();
                }
            });

            removeAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (getScaningType() == INCLUDED_TYPE) {
                        // The same rule as the other buttons decides the table: INCLUDED_TYPE uses
                        // the included table, any other type the excluded one.
                        includedTableModel.removeAllRows();
                    } else {
                        excludedTableModel.removeAllRows();
                    }
                    updateButtonsState();
                }
            });

            ListSelectionListener selectionButtonsUpdater = new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    // Events sent while a selection is still being dragged are skipped, so the
                    // buttons are refreshed once, when the selection settles.
                    if (!e.getValueIsAdjusting()) {
                        updateButtonsState();
                    }
                }
            };

            includedMailboxTable.getSelectionModel().
                    addListSelectionListener(selectionButtonsUpdater);
            excludedMailboxTable.getSelectionModel().
                    addListSelectionListener(selectionButtonsUpdater);

            // JTable fires a "tableCellEditor" property change when in-place editing starts and
            // when it stops. Listening for it keeps the edit button disabled for the whole time a
            // cell is being edited.
            PropertyChangeListener inPlaceEditingButtonsUpdater = new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent event) {
                    updateButtonsState();
                }
            };

            includedMailboxTable.
                    addPropertyChangeListener("tableCellEditor", inPlaceEditingButtonsUpdater);
            excludedMailboxTable.
                    addPropertyChangeListener("tableCellEditor", inPlaceEditingButtonsUpdater);
        }

        /**
         * Chooses the table by the current scanning type, with the same rule as the button
         * listeners, and refreshes the buttons from it.
         */
        public void updateButtonsState() {
            if (getScaningType() == INCLUDED_TYPE) {
                updateButtonsState(includedMailboxTable);
            } else {
                updateButtonsState(excludedMailboxTable);
            }
        }

        private void updateButtonsState(FTable mailboxTable) {
            boolean editing = mailboxTable.isEditing();
            int selectedCount = mailboxTable.getSelectedRowCount();
            boolean isEmpty = mailboxTable.getRowCount() <= 0;
            // Edit needs a non-empty table, at least one selected row, exactly one selected column
            // and no edit in progress. Remove needs a selected row, and remove-all only a
            // non-empty table.
            editButton.setEnabled(
                    !isEmpty && selectedCount > 0 && mailboxTable.
                    getSelectedColumnCount() == 1
                    && !editing);
            removeButton.setEnabled(!isEmpty && selectedCount > 0);
            removeAllButton.setEnabled(!isEmpty);
        }

        /**
         * Selects the radio button for the type and shows the table panel with the matching table
         * for the two list types. It does not refresh the button states; callers such as setValue
         * do that themselves. Any value outside 0..3 throws a RuntimeException.
         */
        public void setScaningType(int type) {
            switch (type) {
                case NOTHING_TYPE:
                    typeGroup.setSelected(nothingRadioButton.getModel(), true);
                    tablePanel.setVisible(false);
                    break;
                case ALL_TYPE:
                    typeGroup.setSelected(allRadioButton.getModel(), true);
                    tablePanel.setVisible(false);
                    break;
                case INCLUDED_TYPE:
                    typeGroup.setSelected(includedRadioButton.getModel(), true);
                    tableTitle.setTitle(ResourceUtils.getResourceString("includedTableLabel"));
                    excludedScrollPanel.setVisible(false);
                    includedScrollPanel.setVisible(true);
                    tablePanel.setVisible(true);
                    tablePanel.validate();
                    break;
                case EXCLUDED_TYPE:
                    typeGroup.setSelected(excludedRadioButton.getModel(), true);
                    tableTitle.setTitle(ResourceUtils.getResourceString("excludedTableLabel"));
                    excludedScrollPanel.setVisible(true);
                    includedScrollPanel.setVisible(false);
                    tablePanel.setVisible(true);
                    tablePanel.validate();
                    break;
                default:
                    throw new RuntimeException("unknown type: " + type);
            }
        }

        /**
         * When no button is selected, the final else returns EXCLUDED_TYPE.
         */
        public int getScaningType() {
            if (nothingRadioButton.isSelected()) {
                return NOTHING_TYPE;
            } else if (allRadioButton.isSelected()) {
                return ALL_TYPE;
            } else if (includedRadioButton.isSelected()) {
                return INCLUDED_TYPE;
            } else {
                return EXCLUDED_TYPE;
            }
        }
    }

    /**
     * One table row: a name plus five flags that each start true. toString writes the row in the
     * stored list format, and setSelectedPolicyValue reads the flags back from it.
     */
    private static final class Mailbox {

        private String name = "";

        private final boolean[] isSelected = new boolean[]
                {
                    true,
                    true,
                    true,
                    true,
                    true
                };

        /**
         * Names coming from the stored string are unquoted here. setName stores text typed in the
         * table as it is.
         */
        Mailbox(String name) {
            this.name = QuotedStringUtils.unquote(name);
        }

        String getName() {
            return name;
        }

        void setName(String name) {
            this.name = name;
        }

        /**
         * The Boolean value is autoboxed for the table's checkbox columns. setSelected needs a
         * non-null value because it unboxes with booleanValue.
         */
        Boolean isSelected(int index) {
            return isSelected[index];
        }

        void setSelected(int index, Boolean value) {
            isSelected[index] = value.booleanValue();
        }

        String getSelectedPolicyValue(int index) {
            return isSelected[index] ? "1" : "0";
        }

        /**
         * Only the exact text "1" sets the flag; any other token, such as "true" or " 1", clears
         * it.
         */
        void setSelectedPolicyValue(int index, String value) {
            isSelected[index] = value.equals("1");
        }

        void changeValue(int index) {
            isSelected[index] = !isSelected[index];
        }

        /**
         * Produces the quoted name followed by ",1" or ",0" for each of the five flags, so a
         * mailbox with only its second flag cleared ends in ",1,0,1,1,1". The loop bound of 5 must
         * match the size of isSelected.
         */
        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append(QuotedStringUtils.quote(name));
            for (int i = 0; i < 5; i++) {
                b.append(',');
                b.append(getSelectedPolicyValue(i));
            }
            return b.toString();
        }
    }

    /**
     * Swing table model over a list of Mailbox rows. Column 0 is the name and columns 1 to 5 are
     * the five flags. Every change fires a table event so the JTable repaints.
     */
    private static final class MailboxTableModel extends AbstractTableModel {

        /**
         * Package-visible so the page's validation methods can read the rows directly.
         */
        List<Mailbox> mailboxes = new ArrayList<Mailbox>();

        private boolean isReadOnlyMode = false;

        MailboxTableModel() {
            super();
        }

        @Override
        public int getColumnCount() {
            return 6;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        /**
         * Reporting Boolean for the flag columns makes JTable render and edit them as checkboxes.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return Object.class;
            }
            return Boolean.class;
        }

        public int getRowCount() {
            return mailboxes.size();
        }

        /**
         * Column c > 0 reads flag c - 1.
         */
        public Object getValueAt(int rowIndex, int columnlIndex) {
            Mailbox mailbox = mailboxes.get(rowIndex);
            if (columnlIndex == 0) {
                return mailbox.getName();
            } else {
                return (mailbox.
                        isSelected(columnlIndex - 1));
            }
        }

        /**
         * While isReadOnlyMode is false, every cell, names included, can be edited in place.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return !isReadOnlyMode;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            Mailbox mailbox = mailboxes.get(rowIndex);
            if (columnIndex == 0) {
                mailbox.setName((String) value);
            } else {
                mailbox.setSelected(columnIndex - 1, (Boolean) value);
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        /**
         * Only valid for flag columns 1 to 5; column 0 would give flag index -1 and throw.
         */
        public void toggleValueAt(int rowIndex, int columnIndex) {
            mailboxes.get(rowIndex).changeValue(columnIndex - 1);
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        public void addRow() {
            mailboxes.add(new Mailbox(""));
            fireTableRowsInserted(mailboxes.size() - 1, mailboxes.size() - 1);
        }

        /**
         * Rows are removed from the highest index down, so each removal leaves the lower indices
         * still to be removed unchanged. Example: with [a, b, c, d] and rows {1, 3}, removing 3
         * and then 1 leaves [a, c]; in ascending order, the second removal would hit index 3 of a
         * three-item list. JTable.getSelectedRows returns indices in ascending order, as this loop
         * requires.
         */
        public void removeRows(int[] rows) {
            for (int i = rows.length - 1; i >= 0; i--) {
                mailboxes.remove(rows[i]);
            }
            fireTableDataChanged();
        }

        public void removeAllRows() {
            // size is the last row index, -1 for an empty list, so no delete event is fired when
            // nothing is removed. Example: three rows fire rows 0 to 2 deleted.
            int size = mailboxes.size() - 1;
            if (size >= 0) {
                mailboxes.clear();
                fireTableRowsDeleted(0, size);
            }
        }

        /**
         * Joins the rows' toString forms with commas, giving six tokens per mailbox. An empty list
         * returns null rather than an empty string.
         */
        public String getValues() {
            String result = null;
            if (mailboxes.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (Mailbox mailbox : mailboxes) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(mailbox.toString());
                }
                result = sb.toString();
            }
            return result;
        }

        /**
         * A null or empty string is ignored and leaves the current rows in place. If the token
         * count is not a multiple of six, the last mailbox keeps true for each flag it was not
         * given.
         */
        public void setValues(String svalue) {
            if (svalue != null && svalue.length() > 0) {
                // Splits on the commas outside quoted names, so the stored string is read as flat
                // groups of six tokens: a name followed by five flags. For example
                // "a,1,0,1,1,1,b,1,1,1,1,0" gives mailbox a with its second flag cleared and
                // mailbox b with its fifth flag cleared. Parsed rows replace the rows already in
                // the list.
                mailboxes.clear();
                Iterator<String> st = QuotedStringUtils.split(svalue).iterator();
                int index = 0;
                Mailbox mb = null;
                while (st.hasNext()) {
                    // index runs 0 to 5 within each group: 0 starts a new Mailbox, and 1 to 5 set
                    // flags 0 to 4 of the mailbox just added.
                    if (index == 0) { //NAME_COLUMN
                        mb = new Mailbox(st.next());
                        mailboxes.add(mb);
                    } else {
                        mb.
                                setSelectedPolicyValue((index
                                - 1), st.
                                next());
                        // Setting index to -1 here lets the index++ below bring it back to 0, so
                        // the next token starts a new mailbox.
                        if (index == 5) {
                            index = -1;
                        }
                    }
                    index++;
                }
                fireTableDataChanged();
            }
        }
    }

    /**
     * Returns <tt>true</tt> if help will be shown.
     */
    public boolean isHelp() {
        return true;
    }

    /**
     * Displays help dialog.
     */
    public void help() {
        // The help dialog comes from the wizard and receives the page title and the three leaf ids
        // in helpArray.
        HelpDialog dlg = schedulingWizard.getHelpDialog();
        dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "mailboxesTitle"),
                helpArray);
        dlg.show();
    }

    /**
     * Validates the excluded mailboxes.
     * If all values are correct, returns <tt>null</tt>,
     * otherwise returns error message.
     */
    private String checkMailboxExcluded() {

        // The model's list is read directly, so names that are still being edited in a cell are
        // checked as last stored in the model.
        List<Mailbox> mailboxes = panel.excludedTableModel.mailboxes;

        List<String> names = new ArrayList<String>();

        for (int i = 0; i < mailboxes.size(); i++) {

            Mailbox mailbox = mailboxes.get(i);
            String name = mailbox.getName();

            // Check the mailbox name.
            if (name == null || name.trim().length() == 0) {
                return ResourceUtils.getResourceString("mailboxNameIsEmpty",
                        new Object[] { Integer.valueOf(i + 1) });
            }

            // Check the uniqueness of mailbox.
            int index = names.indexOf(name);
            if (index >= 0) {
                return ResourceUtils.getResourceString(
                        "mailboxNameIsNotUnique", new Object[] {
                                    Integer.valueOf(index + 1),
                                    Integer.valueOf(i + 1)
                                });
            }

            names.add(name);
        }

        return null;
    }

    /**
     * Same checks as checkMailboxExcluded on the included list: null for a valid list, otherwise a
     * message for the first blank name or repeated name, with 1-based row numbers.
     */
    private String checkMailboxIncluded() {

        List<Mailbox> mailboxes = panel.includedTableModel.mailboxes;

        List<String> names = new ArrayList<String>();

        for (int i = 0; i < mailboxes.size(); i++) {

            Mailbox mailbox = mailboxes.get(i);
            String name = mailbox.getName();

            // Check the mailbox name.
            if (name == null || name.trim().length() == 0) {
                return ResourceUtils.getResourceString("mailboxNameIsEmpty",
                        new Object[] { Integer.valueOf(i + 1) });
            }

            // Check the uniqueness of mailbox.
            int index = names.indexOf(name);
            if (index >= 0) {
                return ResourceUtils.getResourceString("mailboxNameIsNotUnique",
                        new Object[] { Integer.valueOf(index + 1),
                                    Integer.valueOf(i + 1) });
            }

            names.add(name);
        }

        return null;
    }

    /**
     * Called from the radio listeners when the user moves away from the included type. On a bad
     * list it selects INCLUDED_TYPE again, so the failing table stays visible, shows the message
     * and returns false.
     */
    boolean canLeaveIncludedCheckBox() {

        String str = checkMailboxIncluded();
        if (str != null) {
            panel.setScaningType(INCLUDED_TYPE);
            schedulingWizard.getGUIManager().showErrorMessage(str);
            return false;
        }

        return true;
    }

    /**
     * Counterpart of canLeaveIncludedCheckBox for the excluded list; on failure it selects
     * EXCLUDED_TYPE again before showing the message.
     */
    boolean canLeaveExcludedCheckBox() {

        String str = checkMailboxExcluded();
        if (str != null) {
            panel.setScaningType(EXCLUDED_TYPE);
            schedulingWizard.getGUIManager().showErrorMessage(str);
            return false;
        }

        return true;
    }

    /**
     * Checks values in the page without showing error message.
     * Returns <tt>true</tt> if all values are correct, or
     * <tt>false</tt> otherwise.
     */
    public boolean canNextWithoutWarning() {
        // Both lists are checked whatever the scanning type, so a bad row in a hidden list still
        // blocks moving on.
        return checkMailboxExcluded() == null && checkMailboxIncluded() == null;
    }

    /**
     * Validates values in the page.
     * If all values are correct, returns <tt>true</tt>,
     * otherwise shows error message and returns <tt>false</tt>.
     */
    @Override
    public boolean next() {

        // The excluded list is checked first, and only the first error found is shown.
        String str = checkMailboxExcluded();
        if (str != null) {
            schedulingWizard.getGUIManager().showErrorMessage(str);
            return false;
        }

        str = checkMailboxIncluded();
        if (str != null) {
            schedulingWizard.getGUIManager().showErrorMessage(str);
            return false;
        }

        return true;
    }
}
