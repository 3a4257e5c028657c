/*
 * Builds the application editor panel: an upper table of known application rules with a column of
 * action buttons, and a lower table of unknown applications with create-rule and refresh buttons.
 * The constructor only creates and configures the widgets and wires one selection listener; init
 * must run afterwards to fill the button panels and place everything on this panel's grid.
 * getComponentById maps numeric IDs to the buttons and the rule table. Both tables save and
 * restore their UI state under the AppConstants prefixes, and restoring first writes temporary
 * column-ID and default sort-direction lists built from each table's model.
 */
package com.telteno.fsavns.app.editor;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.GroupSeparator;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.policy.editors.AbstractPolicyEditorComponent;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsavns.app.Application;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class AppEditorComponent extends AbstractPolicyEditorComponent {

    /**
     * These two IDs lie outside the literal IDs 1, 4 to 7, 11 and 12 handled in getComponentById,
     * so every switch case there stays distinct.
     */
    public static final int REFRESH_BUTTON_ID = 20;
    public static final int CREATE_RULE_BUTTON_ID = 21;

    /**
     * Upper table of known rules; restoreRuleTableState casts its model to PolicyTableModel, so
     * any model set on it must be one.
     */
    private final FTable ruleTable;
    private final FScrollPane ruleTableScrollPane;
    /**
     * Lower table holding Application items, filled by fillUnknownAppsTable.
     */
    private final ItemsTable<Application> unknownAppTable;
    private final FScrollPane unknownAppTableScrollPane;
    private final FButton editButton;

    private final FButton undoButton;
    private final FButton removeButton;
    private final FButton removeAllButton;
    private final FButton forceRowButton;
    private final FButton forceAllButton;
    private final FButton refreshButton;
    private final FButton createRuleButton;
    private final FPanel knownButtonPanel;
    private final FPanel unknownButtonPanel;
    /**
     * Read only in createButtonPanels, to ask the session manager whether the editor is read-only.
     */
    private final FsaInternalApi fsa;

    AppEditorComponent(final FsaInternalApi fsa) {
        super(new FGridBagLayout());

        this.editButton = new FButton(ResourceUtils.getResourceString("editButton"));
        this.undoButton = new FButton(ResourceUtils.getResourceString("undoButton"));
        this.removeButton = new FButton(ResourceUtils.getResourceString("removeButton"));
        this.removeAllButton = new FButton(ResourceUtils.getResourceString("removeAllButton"));
        this.forceRowButton = new FButton(ResourceUtils.getResourceString("forceRowButton"));
        this.forceAllButton = new FButton(ResourceUtils.getResourceString("forceAllButton"));
        this.refreshButton = new FButton(ResourceUtils.getResourceString("refreshButton"));
        this.createRuleButton = new FButton(ResourceUtils.getResourceString("createRuleButton"));
        this.knownButtonPanel = new FPanel(new FGridBagLayout());
        this.unknownButtonPanel = new FPanel(new FGridBagLayout());
        this.fsa = fsa;

        ruleTable = new FTable();
        ruleTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ruleTable.setSortingEnabled(true);
        ruleTable.getTableHeader().setReorderingAllowed(true);

        // Columns are not rebuilt when the model changes, so the column set, order and widths
        // configured on the table are kept.
        ruleTable.setAutoCreateColumnsFromModel(false);
        // With resizing off, columns keep their own widths and the scroll pane scrolls
        // horizontally instead of squeezing them.
        ruleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        ruleTableScrollPane = new FScrollPane(ruleTable);

        // Starts disabled because no unknown application is selected yet; the listener from
        // addListeners turns it on.
        createRuleButton.setEnabled(false);

        unknownAppTable = new ItemsTable<Application>(new UnknownApplicationTableModel());

        unknownAppTable.setSortingEnabled(true);
        // The comparator receives the table itself, and resortUnknown later sorts with it.
        unknownAppTable.setComparator(new UnknownApplicationComparator(unknownAppTable));

        unknownAppTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        unknownAppTable.getTableHeader().setReorderingAllowed(true);

        // Each cell of a row whose Application reports a fake digest gets a warning tooltip and is
        // drawn as invalid; row is the index the renderer holds for the cell being drawn.
        unknownAppTable.setDefaultRenderer(Object.class, new FTableCellRenderer() {

            protected String getObjectToolTipText() {
                if ((unknownAppTable.getModel().getItem(row)).isFakeDigest()) {
                    return ResourceUtils.getResourceString("appHasFakeDigest");
                }

                // A null tooltip means no tooltip is shown for a normal row.
                return null;
            }

            protected boolean isValueValid() {
                return !((unknownAppTable.getModel().getItem(row)).isFakeDigest());
            }
        });

        unknownAppTableScrollPane = new FScrollPane(unknownAppTable);

        // One 200 by 100 size serves as preferred and minimum for both scroll panes, so the layout
        // never shrinks either table below it.
        final Dimension dimention = new Dimension(200, 100);

        ruleTableScrollPane.setPreferredSize(dimention);
        ruleTableScrollPane.setMinimumSize(dimention);

        unknownAppTableScrollPane.setPreferredSize(dimention);
        unknownAppTableScrollPane.setMinimumSize(dimention);

        addListeners();
    }

    private void addListeners() {
        // Keeps the create-rule button in step with the unknown-table selection: enabled with at
        // least one selected item, disabled when the selection is empty.
        unknownAppTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                createRuleButton.setEnabled(!unknownAppTable.getSelectedItems().isEmpty());
            }
        });
    }

    /**
     * Returns null for any ID not listed, so a caller asking for an unknown ID gets no component
     * rather than an exception.
     */
    public java.awt.Component getComponentById(final int componentID) {
        switch (componentID) {
        case 4:
            return editButton;
        case 1:
            return undoButton;
        case 5:
            return removeButton;
        case 6:
            return removeAllButton;
        case 7:
            return ruleTable;
        case 11:
            return forceRowButton;
        case 12:
            return forceAllButton;
        case REFRESH_BUTTON_ID:
            return refreshButton;
        case CREATE_RULE_BUTTON_ID:
            return createRuleButton;
        default:
        }

        return null;
    }

    /**
     * Saves each table under its own prefix so their settings do not overwrite each other.
     */
    void saveUiState(PropertiesStore props) {
        ruleTable.saveUiState(props, AppConstants.RULE_TABLE_PROPERTY_NAME);
        unknownAppTable.saveUiState(props, AppConstants.UNKNOWN_APP_TABLE_PROPERTY_NAME);
    }

    void restoreUiState(PropertiesStore props) {
        restoreRuleTableState(props);
        restoreUnknownAppTableState(props);
    }

    /**
     * Before the stored state is read, writes two comma lists derived from the model under the
     * rule-table prefix: the leaf index of each column and a matching "true" sort direction per
     * column. For three columns with leaf indices 0, 2 and 5 this gives "0,2,5" and
     * "true,true,true".
     */
    private void restoreRuleTableState(PropertiesStore props) {
        final PolicyTableModel policyTableModel = (PolicyTableModel) ruleTable.getModel();
        final int propCount = policyTableModel.getColumnCount();

        StringBuilder propIDs = new StringBuilder();
        StringBuilder defSortingDirections = new StringBuilder();

        for (int i = 0; i < propCount; ++i) {
            // The ID is the model's leaf index for the column, not the position i, so the list
            // describes which model property each column shows.
            String propID = Integer.toString(policyTableModel.getLeafIndexForColumn(i));

            // A comma goes before every entry except the first, so the list has no leading or
            // trailing separator.
            if (i != 0) {
                propIDs.append(',');
                defSortingDirections.append(',');
            }

            propIDs.append(propID);
            defSortingDirections.append("true");
        }

        props.setTempProperty(AppConstants.RULE_TABLE_PROPERTY_NAME + ".columnIDs",
                propIDs.toString());
        props.setTempProperty(AppConstants.RULE_TABLE_PROPERTY_NAME
                + ".sorting.direction.default", defSortingDirections.toString());

        // Runs only after both temporary properties are set, so the restore sees them under the
        // same prefix.
        ruleTable.restoreUiState(props, AppConstants.RULE_TABLE_PROPERTY_NAME);
    }

    /**
     * Does the same for the unknown-application table, but uses each ItemProperty's string ID
     * instead of a numeric leaf index.
     */
    private void restoreUnknownAppTableState(PropertiesStore props) {
        final List<ItemProperty<Application>> itemProperties = unknownAppTable.getModel().getProperties();
        final int propCount = itemProperties.size();

        // The capacities are only sizing hints and the builders grow past them; with four
        // properties they are 48 and 24 characters, enough for "true,true,true,true" (19).
        StringBuilder propIds = new StringBuilder((propCount + 2) * 8);
        StringBuilder defSortingDirections = new StringBuilder(propCount * 6);

        boolean firstProperty = true;

        for (final ItemProperty<Application> itemProperty : itemProperties) {
            final String propId = itemProperty.getId();

            // firstProperty plays the role of the i != 0 check, since the for-each loop has no
            // index.
            if (firstProperty == false) {
                propIds.append(',');
                defSortingDirections.append(',');
            }

            propIds.append(propId);
            defSortingDirections.append("true");

            firstProperty = false;
        }

        props.setTempProperty(AppConstants.UNKNOWN_APP_TABLE_PROPERTY_NAME
                + ".columnIDs", propIds.toString());

        props.setTempProperty(AppConstants.UNKNOWN_APP_TABLE_PROPERTY_NAME
                + ".sorting.direction.default", defSortingDirections.toString());

        unknownAppTable.restoreUiState(props, AppConstants.UNKNOWN_APP_TABLE_PROPERTY_NAME);
    }

    /**
     * Places the widgets on screen; the constructor never adds anything to this panel, so nothing
     * is visible until init has run.
     */
    public void init(boolean isReadOnlyMode) {
        initTable();
        createButtonPanels();
        createMainPanel();
    }

    /**
     * Sorts the unknown table again with the comparator set in the constructor, for example after
     * its rows change.
     */
    void resortUnknown() {
        unknownAppTable.sort();
    }

    /**
     * Initializing controls
     */
    private void initTable() {
        ruleTable.setAutoCreateColumnsFromModel(false);
        ruleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        unknownAppTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Fill table
     */
    void fillUnknownAppsTable(List<Application> apps) {
        // Hands the list to the ItemsTable, which holds the items that the renderer and selection
        // listener read back by row.
        unknownAppTable.fill(apps);
    }

    private void createButtonPanels() {
        // In read-only mode only the refresh button is added; the edit, remove, remove-all, force,
        // undo and create-rule buttons are never placed on screen.
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            // The second argument steps from 0 to 5 across the six rule buttons, stacking them one
            // per row in this order: edit, remove, remove all, force row, force all, undo.
            knownButtonPanel.add(editButton, FGridBagLayout.getSharedConstraints(0,
                    0,
                    1,
                    1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_NONE,
                    0,
                    5,
                    2,
                    5));

            knownButtonPanel.add(removeButton, FGridBagLayout.getSharedConstraints(0,
                    1,
                    1,
                    1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_NONE,
                    2,
                    5,
                    2,
                    5));

            knownButtonPanel.add(removeAllButton, FGridBagLayout.getSharedConstraints(0,
                    2,
                    1,
                    1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_NONE,
                    2,
                    5,
                    2,
                    5));

            knownButtonPanel.add(forceRowButton, FGridBagLayout.getSharedConstraints(0,
                    3,
                    1,
                    1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_NONE,
                    2,
                    5,
                    2,
                    5));

            knownButtonPanel.add(forceAllButton, FGridBagLayout.getSharedConstraints(0,
                    4,
                    1,
                    1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_NONE,
                    2,
                    5,
                    2,
                    5));

            knownButtonPanel.add(undoButton, FGridBagLayout.getSharedConstraints(0,
                    5,
                    1,
                    1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_NONE,
                    2,
                    5,
                    2,
                    5));

            // Create-rule sits in column 0 of the unknown panel, to the left of refresh.
            unknownButtonPanel.add(createRuleButton, FGridBagLayout.getSharedConstraints(0,
                    0,
                    1,
                    1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_NONE,
                    5,
                    5,
                    5,
                    5));
        }

        // Refresh stays at column 1 in every mode, so in read-only mode it keeps its place with
        // column 0 left empty.
        unknownButtonPanel.add(refreshButton, FGridBagLayout.getSharedConstraints(1,
                0,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                5,
                5,
                5,
                5));
    }

    /**
     * Lays out six grid rows: known label, rule table beside its button panel, separator, unknown
     * label, unknown table, and the unknown button panel below that table. The two tables carry
     * weight 1.0 in both directions and fill both ways, so they take all extra space while labels
     * and button panels keep their natural size.
     */
    private void createMainPanel() {
        final FLabel knownLabel = UiUtils.createHeading2Label(ResourceUtils.getResourceString("knownApplicationRulesLabel"));
        final FLabel unknownLabel = UiUtils.createHeading2Label(ResourceUtils.getResourceString("unknownApplicationRulesLabel"));

        // The label spans two columns so it sits above both the table and the button column.
        this.add(knownLabel, FGridBagLayout.getSharedConstraints(0,
                0,
                2,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                5,
                0,
                0,
                5));

        this.add(ruleTableScrollPane, FGridBagLayout.getSharedConstraints(0,
                1,
                1,
                1,
                1.0,
                1.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH,
                5,
                10,
                5,
                5));

        // The known button panel is in column 1 next to the rule table, anchored to the top so the
        // buttons do not float to the middle of a tall table.
        this.add(knownButtonPanel, FGridBagLayout.getSharedConstraints(1,
                1,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                0,
                10,
                0,
                0));

        // The separator spans both columns and fills horizontally, with horizontal weight only, so
        // it stretches across the full width without taking vertical space.
        this.add(new GroupSeparator(), FGridBagLayout.getSharedConstraints(0,
                2,
                2,
                1,
                1.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                5,
                10,
                5,
                5));

        this.add(unknownLabel, FGridBagLayout.getSharedConstraints(0,
                3,
                2,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                5,
                0,
                0,
                5));

        this.add(unknownAppTableScrollPane, FGridBagLayout.getSharedConstraints(0,
                4,
                1,
                1,
                1.0,
                1.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH,
                5,
                10,
                5,
                5));

        // Unlike the known panel, this button panel goes below its table in column 0, not beside
        // it.
        this.add(unknownButtonPanel, FGridBagLayout.getSharedConstraints(0,
                5,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                0,
                10,
                5,
                0));
    }

    /**
     * Applies one enabled flag to the rule buttons and the refresh button together.
     */
    public void setAllComponentsEnabled(boolean enabled) {
        editButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        removeAllButton.setEnabled(enabled);
        forceRowButton.setEnabled(enabled);
        forceAllButton.setEnabled(enabled);
        refreshButton.setEnabled(enabled);

        // Create-rule also follows the unknown-table selection. It becomes enabled only when
        // enabled is true and a row is selected, and otherwise stays disabled.
        createRuleButton.setEnabled(enabled && unknownAppTable.getSelectedRowCount() > 0);
    }

    /**
     * Keeps both button panels as opaque as this panel, so their backgrounds match.
     */
    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);

        // The superclass constructor may call this before the panels exist
        if (knownButtonPanel != null) {
            knownButtonPanel.setOpaque(isOpaque);
            unknownButtonPanel.setOpaque(isOpaque);
        }
    }

    /**
     * Returns the live table, not a copy, so changes made by the caller show directly in this
     * editor.
     */
    ItemsTable<Application> getUnknownAppTable() {
        return unknownAppTable;
    }

    /**
     * Returns the live rule table, whose model restoreRuleTableState expects to be a
     * PolicyTableModel.
     */
    FTable getRuleTable() {
        return ruleTable;
    }
}
