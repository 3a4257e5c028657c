package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FWrappingPanel;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.ViewportLayout;

/**
 * Policy editor built around a table: row buttons sit under it, and table-wide and import/export
 * buttons follow in later grid rows when the editor is writable.
 */
public class TableEditorComponent extends DefaultPolicyEditorComponent {

    private final FTable tableComponent = new FTable();
    private final FScrollPane tableScrollPane = new FScrollPane(tableComponent);
    private final FButton addButton = new FButton(ResourceUtils.getResourceString("add"));
    private final FButton editButton = new FButton(ResourceUtils.getResourceString("edit"));
    private final FButton clearRowButton = new FButton(ResourceUtils.getResourceString("clearRowButtonLabel"));
    private final FButton forceRowButton = new FButton(ResourceUtils.getResourceString("forceRowButtonLabel"));
    private FWrappingPanel rowsControlButtonPanel;

    private final FButton clearTableButton = new FButton(ResourceUtils.getResourceString("clearAllRowButtonLabel"));
    private final FButton forceAllButton = new FButton(ResourceUtils.getResourceString("forceAllRowButtonLabel"));
    FWrappingPanel tableControlButtonPanel = null;

    private final FButton importButton = new FButton(ResourceUtils.getResourceString("importButton"));
    private final FButton exportButton = new FButton(ResourceUtils.getResourceString("exportButton"));
    private FWrappingPanel importExportButtonPanel = null;

    private FSeparator importExportSeparator = null;

    /**
     * Initializing.
     */
    @Override
	public void init(boolean readOnlyMode) {
        super.init(readOnlyMode);
        // Columns are not rebuilt when the model structure changes, so the column set must be
        // supplied explicitly.
        tableComponent.setAutoCreateColumnsFromModel(false);
        // Columns keep their own widths and the table scrolls horizontally; makeTableFitEditor
        // switches this to resizing the following columns.
        tableComponent.setAutoResizeMode(FTable.AUTO_RESIZE_OFF);
    }

    /**
     * Fill editor panel with components
     */
    @Override
	protected void fillEditorPanel() {
        // Created here rather than at construction, so setEditable must not run before this
        // method; setOpaque checks for null instead.
        rowsControlButtonPanel = new FWrappingPanel(2, createRowControls());

        // Grid row 0 with vertical weight 1 takes all spare height. makeTableFitEditor re-adds the
        // scroll pane with weight 0, so a glue in row 7 takes that height instead.
        add(tableScrollPane, FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                0, 2, 5, 2));
        add(rowsControlButtonPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

    }

    /**
     * Fill button panel with buttons
     */
    @Override
	protected void fillButtonPanel(boolean readOnlyMode) {
        // Writable layout uses grid rows 3 to 6: separator, table buttons, separator,
        // import/export. Read-only uses row 3 only, without the import button, and leaves
        // tableControlButtonPanel and importExportSeparator null.
        if (!readOnlyMode) {
            tableControlButtonPanel = new FWrappingPanel(2,
                    new FButton[]{clearTableButton, forceAllButton, undoButton, restrictionButton});

            add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));

            add(tableControlButtonPanel, FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

            importExportButtonPanel = new FWrappingPanel(2,
                    new AbstractButton[]{importButton, exportButton});
            
            // Kept in a field so setComponentVisible can hide it when both import and export are
            // hidden.
            importExportSeparator = new FSeparator();
            
            add(importExportSeparator, FGridBagLayout.getSharedConstraints(0, 5, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
            add(importExportButtonPanel, FGridBagLayout.getSharedConstraints(0, 6, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        }
        else {
            importExportButtonPanel = new FWrappingPanel(2,
                    new AbstractButton[]{restrictionButton, exportButton});
            add(importExportButtonPanel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
        }

    }

    /**
     * create row control array for row control button panel.
     */
    protected Collection createRowControls() {
        // Overridable so subclasses can supply their own row buttons.
        return Arrays.asList(new FButton[]{addButton, editButton, clearRowButton, forceRowButton});
    }

    /**
     * Switch policy editor to table mode.
     *
     * @param rowCount Number of visible rows.
     */
    public void makeTableFitEditor(int rowCount) {
        // Add table to the panel
        add(tableScrollPane, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 2, 5, 2));

        // Glue below the buttons takes the vertical free space
        add(UiUtils.createGlue(), FGridBagLayout.getSharedConstraints(0, 7, 1, 1, 0, 1,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        // Enable resizing columns on top level
        tableComponent.setAutoResizeMode(FTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        // Initial visible row count
        setMinimumVisibleRowCount(rowCount);

        // Make sure that viewport has reasonable minimum size
        tableScrollPane.getViewport().setLayout(new ViewportLayout()
        {
            // The viewport's minimum size is the table's preferred viewport size, so the layout
            // cannot shrink it below that.
            @Override
			public Dimension minimumLayoutSize(Container container)
            {
                return tableComponent.getPreferredScrollableViewportSize();
            }
        });
    }

    /**
     * Set minimum number of initially visible rows. Used to set
     * relative preferred size against other components
     *
     * @param minVisibleRows Number of visible rows.
     */
    @Override
    public void setMinimumVisibleRowCount(int minVisibleRows) {
        tableComponent.setMinimumVisibleRowCount(minVisibleRows);
    }

    /**
     * Sets all components' editable flag.
     *
     * @param isEditable <code>true</code>  - Components are editable.
     *                   <code>false</code> - Components not editable.
     * @see #isEditable
     */
    @Override
	public void setEditable(boolean isEditable) {
        super.setEditable(isEditable);
        // Throws if called before fillEditorPanel has created the panel. Row buttons are hidden
        // rather than disabled when not editable.
        rowsControlButtonPanel.setVisible(isEditable);
    }

    /**
     * Sets all components state to <code>isEnabled</code> value.
     *
     * @param isEnabled Identifies the enabled state to be set
     *                  for the components.
     */
    @Override
	public void setAllComponentsEnabled(boolean isEnabled) {
        super.setAllComponentsEnabled(isEnabled);
        // Add button
        addButton.setEnabled(isEnabled);
        // Edit button
        editButton.setEnabled(isEnabled);
        // Clear row button
        clearRowButton.setEnabled(isEnabled);
        // Clear table button
        clearTableButton.setEnabled(isEnabled);
        // Force row button
        forceRowButton.setEnabled(isEnabled);
        // Force all button
        forceAllButton.setEnabled(isEnabled);
        
        importButton.setEnabled(isEnabled);
        exportButton.setEnabled(isEnabled);
    }

    /**
     * Return specific component.
     *
     * @param componentID Component identifier.
     * @return Component specified by <code>componentID</code>.
     */
    @Override
	public Component getComponentById(int componentID) {
        // IDs are fixed numbers shared with the base editor; any ID not listed here is resolved by
        // the base editor.
        switch (componentID) {
        // Add button
            case 3:
                return addButton;
            // Edit button
            case 4:
                return editButton;
            // Clear row button
            case 5:
                return clearRowButton;
            // Clear table button
            case 6:
                return clearTableButton;
            // Table component inside it's scroll pane
            case 7:
                return tableComponent;
            // Force row button
            case 11:
                return forceRowButton;
            // Force all button
            case 12:
                return forceAllButton;
            // Table component and its scroll bar
            case 15:
                return tableScrollPane;
            // Import policy button
            case 16:
                return importButton;
            // Export policy button
            case 17:
                return exportButton;
            // Components of the base editor
            default:
                return super.getComponentById(componentID);
        }
    }

    /**
     * Sets a visibility flag for component specified by its res Id.
     *
     * @param componentID Unique (to the plugin) identifier of the
     *                    component, given to it when the component
     *                    was added to the editor component.
     * @param isVisible   Identifies the visible state to be set
     *                    for the component.
     */
    @Override
	public void setComponentVisible(int componentID, boolean isVisible) {
        super.setComponentVisible(componentID, isVisible);
        // 2: restriction button, 16/17: import/export buttons
        if (componentID == 2) {
            // The restriction button sits in tableControlButtonPanel when writable and in
            // importExportButtonPanel when read-only; the former is created only in writable mode,
            // so this relays out the panel that holds it.
            if (tableControlButtonPanel != null) {
                UiUtils.revalidateAndRepaint(tableControlButtonPanel);
            } else if (importExportButtonPanel != null) {
                UiUtils.revalidateAndRepaint(importExportButtonPanel);
            }
        }
        else if( componentID == 16 || componentID == 17 ) {
            // Null in read-only mode. The separator stays visible while either button is visible.
            if (importExportSeparator != null) {
                importExportSeparator.setVisible(importButton.isVisible() || exportButton.isVisible());
            }
            if (importExportButtonPanel != null) {
                UiUtils.revalidateAndRepaint(importExportButtonPanel);
            }
        }
    }

    /**
     * Return preferred size of this panel.
     * Reflects the requirements of the table
     * by using the preferred viewport size from table control.
     *
     * @return Preferred dimensions of this panel.
     */
    @Override
	public Dimension getPreferredSize() {
        // Width comes from the base panel; the table's viewport height is added on top, e.g. base
        // 200 plus viewport 160 gives 360.
        return new Dimension(super.getPreferredSize().width,
                             super.getPreferredSize().height +
                             tableComponent.getPreferredScrollableViewportSize().height);
    }

    /**
     * Override isOpaque flag recursively for all sub-components.
     *
     * @param flag true to make the component opaque, false to make it transparent
     */
    @Override
	public void setOpaque(boolean flag) {
        super.setOpaque(flag);
        // Null until fillEditorPanel has run; tableControlButtonPanel also stays null in read-only
        // mode.
        if (rowsControlButtonPanel != null) {
            rowsControlButtonPanel.setOpaque(flag);
            if (tableControlButtonPanel != null) {
                tableControlButtonPanel.setOpaque(flag);
            }
            if (importExportButtonPanel != null) {
                importExportButtonPanel.setOpaque(flag);
            }
            
        }
    }

    /**
     * Request the default focus for this panel.
     *
     * @return <code>true</code> if focus was successfully switched
     *         <code>false</code> if focus switch was not successful.
     */
    @Override
	public boolean requestDefaultFocus() {
        // Default focus goes to the table, not to any button; false when the focus request is
        // certain to fail.
        return tableComponent.requestFocusInWindow();
    }

}
