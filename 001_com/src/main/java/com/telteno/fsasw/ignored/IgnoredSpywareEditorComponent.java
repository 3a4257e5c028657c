/*
 * Lays out the ignored-spyware editor as two stacked sections: the allowed policy table with its
 * clear, force and undo buttons, then the reported-spyware items table with an allow button.
 * Tables must exist before the panel is assembled, so init builds them first and then places
 * everything in one grid. In read-only mode neither button panel is created, which leaves those
 * fields null for setOpaque to skip. The editor reaches the buttons and tables only through
 * getComponentById, by numeric id.
 */
package com.telteno.fsasw.ignored;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.GroupSeparator;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.AbstractPolicyEditorComponent;

import java.awt.Component;
import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * This is the GUI component of the {@link IgnoredSpywareEditor}.
 */
final class IgnoredSpywareEditorComponent extends AbstractPolicyEditorComponent {
    /**
     * Component id used by other parts of this editor to fetch this button component.
     */
    public final static int ALLOW_SPYWARE_BUTTON_ID = 20;

    /**
     * Component id used by other parts of this editor to fetch this table component.
     */
    public final static int DETECTED_SPYWARE_TABLE_ID = 21;

    // Components

    private FTable allowedTable;

    /**
     * Wraps allowedTable; both fields are set in createTables before createMainPanel adds the
     * scroll pane.
     */
    private FScrollPane allowedTableScrollPane;

    private FTable detectedTable;

    private FScrollPane detectedTableScrollPane;

    /**
     * Column definitions for the reported table, supplied by the editor and handed to the
     * ItemsTable in createTables.
     */
    private final List<? extends ItemProperty<SpywareTableRecord>> reportedSpywareProperties;

    /**
     * The button fields are built with the component, so they exist even in read-only mode, where
     * they are simply never placed in a panel.
     */
    private final FButton allowSpywareButton = new FButton(
        ResourceUtils.getResourceString("allowSpywareButton"));

    private final FButton clearButton = new FButton(
        ResourceUtils.getResourceString("clearButton"));

    private final FButton clearAllButton = new FButton(
        ResourceUtils.getResourceString("clearAllButton"));

    private final FButton forceRowButton = new FButton(
        ResourceUtils.getResourceString("forceRowButton"));

    private final FButton forceAllButton = new FButton(
        ResourceUtils.getResourceString("forceAllButton"));

    private final FButton undoButton = new FButton(
        ResourceUtils.getResourceString("undoButton"));

    /**
     * Both panel fields stay null in read-only mode.
     */
    private FPanel allowedTableButtonsPanel;

    private FPanel detectedTableButtonsPanel;

    /**
     * The properties are only stored here; nothing is built until init is called.
     */
    IgnoredSpywareEditorComponent(List<? extends ItemProperty<SpywareTableRecord>> reportedSpywareProperties) {
        super(new FGridBagLayout());
        this.reportedSpywareProperties = reportedSpywareProperties;
    }

    public void init(final boolean readOnlyMode) {
        createUi(readOnlyMode);
    }

    private void createUi(final boolean readOnlyMode) {
        createTables();
        createMainPanel(readOnlyMode);
    }

    private void createTables() {
        allowedTable = new FTable();
        // With auto-resize off, columns keep their own widths and the scroll pane scrolls
        // horizontally instead of squeezing them.
        allowedTable.setAutoResizeMode(FTable.AUTO_RESIZE_OFF);
        allowedTableScrollPane = new FScrollPane(allowedTable);

        // The raw List cast lets the wildcard-typed property list pass to the ItemsTable
        // constructor. Multiple-interval selection lets several reported records be allowed in one
        // action, matching getSelectedItems in the editor.
        detectedTable = new ItemsTable<SpywareTableRecord>((List) reportedSpywareProperties);
        detectedTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        detectedTableScrollPane = new FScrollPane(detectedTable);
    }

    private void createMainPanel(final boolean readOnlyMode) {
        // Rows in order: allowed heading, allowed table with buttons to its right, separator,
        // reported heading, reported table, then allow button. Headings, separator and the bottom
        // button row span both columns.
        add(
            UiUtils.createHeading2Label(ResourceUtils.getResourceString("allowedSpyware.table")),
            FGridBagLayout.getSharedConstraints(
                0, 1, 2, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                5, 0, 0, 5));

        add(
            allowedTableScrollPane,
            FGridBagLayout.getSharedConstraints(
                0, 2, 1, 1, 1.0, 0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH,
                5, 10, 5, 5));

        if (!readOnlyMode) {
            allowedTableButtonsPanel = createAllowedTableButtonsPanel();
            add(
                allowedTableButtonsPanel,
                FGridBagLayout.getSharedConstraints(
                    1, 2, 1, 1, 0, 0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    5, 5, 5, 0));
        }

        add(
            new GroupSeparator(),
            FGridBagLayout.getSharedConstraints(
                0, 3, 2, 1, 1.0, 0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                5, 10, 5, 5));

        add(
            UiUtils.createHeading2Label(ResourceUtils.getResourceString("reportedSpyware.table")),
            FGridBagLayout.getSharedConstraints(
                0, 4, 2, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                5, 0, 0, 5));

        // This is the only placement with a nonzero value in both weight positions, unlike the
        // allowed table's zero second weight.
        add(
            detectedTableScrollPane,
            FGridBagLayout.getSharedConstraints(
                0, 5, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH,
                5, 10, 5, 5));

        if (!readOnlyMode) {
            detectedTableButtonsPanel = createDetectedTableButtonsPanel();
            add(
                detectedTableButtonsPanel,
                FGridBagLayout.getSharedConstraints(
                    0, 6, 2, 1, 0, 0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    0, 10, 5, 0));
        }
    }

    /**
     * Stacks clear, clear all, force row, force all and undo top to bottom in a single column.
     */
    private FPanel createAllowedTableButtonsPanel() {
        final FPanel buttonsPanel = new FPanel(new FGridBagLayout());
        buttonsPanel.add(
            clearButton,
            FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                0, 5, 2, 5));
        buttonsPanel.add(
            clearAllButton,
            FGridBagLayout.getSharedConstraints(
                0, 1, 1, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                2, 5, 2, 5));
        buttonsPanel.add(
            forceRowButton,
            FGridBagLayout.getSharedConstraints(
                0, 2, 1, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                2, 5, 2, 5));
        buttonsPanel.add(
            forceAllButton,
            FGridBagLayout.getSharedConstraints(
                0, 3, 1, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                2, 5, 2, 5));
        buttonsPanel.add(
            undoButton,
            FGridBagLayout.getSharedConstraints(
                0, 4, 1, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                2, 5, 2, 5));
        return buttonsPanel;
    }

    /**
     * Holds only the allow button, with zero padding on all sides.
     */
    private FPanel createDetectedTableButtonsPanel() {
        final FPanel buttonsPanel = new FPanel(new FGridBagLayout());
        buttonsPanel.add(
            allowSpywareButton,
            FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                0, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * The two named constants return the allow button and the reported table; the other literal
     * ids return the allowed table and its buttons, and an unknown id returns null.
     */
    public Component getComponentById(final int componentID) {
        switch (componentID) {
            case 7:
                return allowedTable;
            case 5:
                return clearButton;
            case 6:
                return clearAllButton;
            case 11:
                return forceRowButton;
            case 12:
                return forceAllButton;
            case 1:
                return undoButton;
            case ALLOW_SPYWARE_BUTTON_ID:
                return allowSpywareButton;
            case DETECTED_SPYWARE_TABLE_ID:
                return detectedTable;
            default:
                return null;
        }
    }

    /**
     * Propagates opacity to the button panels, which are separate containers; the null checks
     * cover read-only mode, where they were never built.
     */
    public void setOpaque(final boolean isOpaque) {
        super.setOpaque(isOpaque);
        if (allowedTableButtonsPanel != null) {
            allowedTableButtonsPanel.setOpaque(isOpaque);
        }
        if (detectedTableButtonsPanel != null) {
            detectedTableButtonsPanel.setOpaque(isOpaque);
        }
    }
}
