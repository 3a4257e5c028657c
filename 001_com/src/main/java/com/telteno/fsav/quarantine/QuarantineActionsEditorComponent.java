/*
 * Swing policy editor panel showing two tables: the quarantined objects and, below it, a table of
 * quarantine actions. Nothing is laid out until init is called. init creates both tables and, only
 * when not read-only, adds side panels holding the release and delete buttons and the clear, force
 * and undo buttons. The buttons themselves exist from construction, and getComponentById exposes
 * them and the actions table by numeric ID so other code can reach them. getQuarantineContentTable
 * gives code in the same package the content table.
 */
package com.telteno.fsav.quarantine;

import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.GroupSeparator;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.AbstractPolicyEditorComponent;
import com.telteno.fspms.api.QuarantinedObject;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Component for quarantine actions editing.
 */
public final class QuarantineActionsEditorComponent extends AbstractPolicyEditorComponent {
    /**
     * Public IDs for the two quarantine-entry buttons, matched in getComponentById next to the
     * literal IDs of the other controls.
     */
    public static final int RELEASE_QUARANTINE_ENTRIES_BUTTON_ID = 21;
    public static final int DELETE_QUARANTINE_ENTRIES_BUTTON_ID = 22;

    private ItemsTable<QuarantinedObject> quarantineContentTable;
    private FTable actionsTable;

    /**
     * Buttons are created eagerly, even in read-only mode, when they are never added to the layout
     * but are still returned by getComponentById; the release and delete labels come from the
     * action enum, so they match the names rendered in the actions table.
     */
    private final FButton releaseButton = new FButton(QuarantineActionsTableEditor.Action.RELEASE.toString());
    private final FButton deleteButton = new FButton(QuarantineActionsTableEditor.Action.DELETE.toString());
    /**
     * The labels of the remaining buttons are looked up from resources by key.
     */
    private final FButton clearButton = new FButton(ResourceUtils.getResourceString("clearButton"));
    private final FButton clearAllButton = new FButton(ResourceUtils.getResourceString("clearAllButton"));
    private final FButton forceRowButton = new FButton(ResourceUtils.getResourceString("forceRowButton"));
    private final FButton forceAllButton = new FButton(ResourceUtils.getResourceString("forceAllButton"));
    private final FButton undoButton = new FButton(ResourceUtils.getResourceString("undoButton"));

    private FPanel quarantineButtonsPanel;
    private FPanel actionsButtonsPanel;

    /**
     * Creates a new QuarantineActionsEditorComponent.
     */
    public QuarantineActionsEditorComponent() {
        super(new FGridBagLayout());
    }

    @Override
    public Component getComponentById(int componentId) {
        // Maps an ID to a control; any unrecognised ID returns null, and ID 7 also returns null
        // until init has built the actions table.
        switch (componentId) {
            case 1:
                return undoButton;
            case 5:
                return clearButton;
            case 6:
                return clearAllButton;
            case 7:
                return actionsTable;
            case 11:
                return forceRowButton;
            case 12:
                return forceAllButton;
            case RELEASE_QUARANTINE_ENTRIES_BUTTON_ID:
                return releaseButton;
            case DELETE_QUARANTINE_ENTRIES_BUTTON_ID:
                return deleteButton;
            default:
                return null;
        }
    }

    /**
     * Inits the editor component.
     */
    @Override
    public void init(boolean isReadOnlyMode) {
        // Must be called once before the component is shown or queried; calling it again would add
        // a second set of widgets to the same layout.
        createMainPanel(isReadOnlyMode);
    }

    private void createMainPanel(boolean readOnlyMode) {
        // create quarantine content table
        quarantineContentTable = createQuarantineContentTable();
        // Columns keep their widths instead of shrinking to fit, so the surrounding scroll pane
        // scrolls sideways when they are wider than the view.
        quarantineContentTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Several rows, adjacent or not, can be selected at once.
        quarantineContentTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        quarantineContentTable.setSortingEnabled(true);

        // Widgets are placed top to bottom: heading, content table with its button panel beside
        // it, separator, heading, actions table with its button panel beside it.
        add(
                UiUtils.createHeading2Label(ResourceUtils.getResourceString("quarantineContentTable")),
                FGridBagLayout.getSharedConstraints(
                        0, 1, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 5));

        add(
                new FScrollPane(quarantineContentTable),
                FGridBagLayout.getSharedConstraints(
                        0, 2, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_BOTH, 5, 10, 5, 5));

        // In read-only mode the button panel is neither created nor added, so
        // quarantineButtonsPanel stays null.
        if (!readOnlyMode) {
            quarantineButtonsPanel = createFilesTableButtonsPanel();

            add(
                    quarantineButtonsPanel,
                    FGridBagLayout.getSharedConstraints(
                            1, 2, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                            FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 0));
        }

        add(
                new GroupSeparator(),
                FGridBagLayout.getSharedConstraints(
                        0, 3, 2, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 10, 5, 5));

        add(
                UiUtils.createHeading2Label(ResourceUtils.getResourceString("actionsTable")),
                FGridBagLayout.getSharedConstraints(
                        0, 4, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 5));

        // create actions table
        actionsTable = new FTable();
        actionsTable.setMinimumVisibleRowCount(7);
        // Replaces the raw SnmpVar in the first column with the name of the matching action.
        actionsTable.setTableObjectRenderingCustomizer(new DefaultObjectRenderingCustomizer() {
            /**
             * Convert SnmpVar to readable Action
             */
            @Override
            public String getObjectVisualRepresentation(
                    JTable table, Object vtValue, int row, int column) {
                // Column 0 is checked in model terms so the conversion still applies after the
                // user drags columns into another order; values in that column must be SnmpVar
                // instances, or the cast throws ClassCastException.
                if (table.convertColumnIndexToModel(column) == 0) {
                    return QuarantineActionsTableEditor.Action.getByValue(
                            (SnmpVar) vtValue).toString();
                }
                // Every other column keeps the default rendering.
                return super.getObjectVisualRepresentation(table, vtValue, row, column);
            }
        });

        add(
                new FScrollPane(actionsTable),
                FGridBagLayout.getSharedConstraints(
                        0, 5, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_BOTH, 5, 10, 5, 5));

        // As above, actionsButtonsPanel stays null when read-only.
        if (!readOnlyMode) {
            actionsButtonsPanel = createActionsTableButtonsPanel();

            add(
                    actionsButtonsPanel,
                    FGridBagLayout.getSharedConstraints(
                            1, 5, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                            FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 0));
        }
    }

    /**
     * Builds four columns in list order: malware type, infection name, file path and reporting
     * host count. Each property pairs a localised header with a property name and reads its cell
     * value from the matching QuarantinedObject getter.
     */
    private ItemsTable<QuarantinedObject> createQuarantineContentTable() {
        return new ItemsTable<>(Arrays.asList(
                new AbstractItemProperty<QuarantinedObject>(
                        ResourceUtils.getResourceString("quarantineContentTable.malwareType"), "malwareType") {
                    @Override
                    public Object getValue(QuarantinedObject item) {
                        return item.getMalwareType();
                    }
                },
                new AbstractItemProperty<QuarantinedObject>(
                        ResourceUtils.getResourceString("quarantineContentTable.infectionName"), "infectionName") {
                    @Override
                    public Object getValue(QuarantinedObject item) {
                        return item.getInfectionName();
                    }
                },
                new AbstractItemProperty<QuarantinedObject>(
                        ResourceUtils.getResourceString("quarantineContentTable.filePath"), "filePath") {
                    @Override
                    public Object getValue(QuarantinedObject item) {
                        return item.getFilePath();
                    }
                },
                new AbstractItemProperty<QuarantinedObject>(
                        ResourceUtils.getResourceString("quarantineContentTable.hostsCount"), "hostsCount") {
                    @Override
                    public Object getValue(QuarantinedObject item) {
                        return item.getReportingHostsCount();
                    }
                }
        ));
    }

    /**
     * Stacks release above delete in one column.
     */
    private FPanel createFilesTableButtonsPanel() {
        final FPanel buttonsPanel = new FPanel(new FGridBagLayout());

        buttonsPanel.add(
                releaseButton,
                FGridBagLayout.getSharedConstraints(
                        0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 5, 2, 5));

        buttonsPanel.add(
                deleteButton,
                FGridBagLayout.getSharedConstraints(
                        0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 2, 5, 2, 5));
        return buttonsPanel;
    }

    /**
     * Stacks clear, clear all, force row, force all and undo in that order, one per row.
     */
    private FPanel createActionsTableButtonsPanel() {
        final FPanel buttonsPanel = new FPanel(new FGridBagLayout());

        buttonsPanel.add(
                clearButton,
                FGridBagLayout.getSharedConstraints(
                        0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 5, 2, 5));

        buttonsPanel.add(
                clearAllButton,
                FGridBagLayout.getSharedConstraints(
                        0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 2, 5, 2, 5));

        buttonsPanel.add(
                forceRowButton,
                FGridBagLayout.getSharedConstraints(
                        0, 2, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 2, 5, 2, 5));

        buttonsPanel.add(
                forceAllButton,
                FGridBagLayout.getSharedConstraints(
                        0, 3, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 2, 5, 2, 5));

        buttonsPanel.add(
                undoButton,
                FGridBagLayout.getSharedConstraints(
                        0, 4, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 2, 5, 2, 5));

        return buttonsPanel;
    }

    @Override
    public void setOpaque(boolean isOpaque) {
        // Passes the opacity on to the button panels so their background matches this panel; the
        // null checks cover calls made before init and the read-only case, where the panels are
        // never built.
        super.setOpaque(isOpaque);
        if (quarantineButtonsPanel != null) {
            quarantineButtonsPanel.setOpaque(isOpaque);
        }
        if (actionsButtonsPanel != null) {
            actionsButtonsPanel.setOpaque(isOpaque);
        }
    }

    /**
     * Package-level access to the content table; returns null until init has run.
     */
    ItemsTable<QuarantinedObject> getQuarantineContentTable() {
        return quarantineContentTable;
    }
}
