/*
 * Swing panel for the proxy table editor: a title label, the table in a scroll pane and, outside
 * read-only mode, a panel of add, edit, clear, force and undo buttons. Callers reach these widgets
 * through getComponentById using fixed numeric ids. init builds the layout and only then fills the
 * button panel. setAllComponentsEnabled and setOpaque keep the buttons in step with the rest of
 * the panel.
 */
package com.telteno.fsaua.proxy;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.AbstractPolicyEditorComponent;

import java.awt.Component;

public class ProxiesEditorComponent extends AbstractPolicyEditorComponent {
    private final String tableTitle;

    /**
     * Created at construction, so getComponentById returns the same instances before and after
     * init.
     */
    private final FTable tableComponent = new FTable();
    private final FScrollPane tableScrollPane = new FScrollPane(tableComponent);

    private final FPanel buttonPanel = new FPanel(new FGridBagLayout());

    /**
     * Button captions come from resources without an owner class, unlike the dialog's wizard
     * texts.
     */
    private final FButton addButton = new FButton(ResourceUtils.
            getResourceString("add"));
    private final FButton editButton = new FButton(ResourceUtils.
            getResourceString("edit"));
    private final FButton clearRowButton = new FButton(ResourceUtils.
            getResourceString("clearRow"));
    private final FButton clearTableButton = new FButton(ResourceUtils.
            getResourceString("clearTable"));
    private final FButton forceRowButton = new FButton(ResourceUtils.
            getResourceString("forceRow"));
    private final FButton forceTableButton = new FButton(ResourceUtils.
            getResourceString("forceTable"));
    private final FButton undoButton = new FButton(ResourceUtils.
            getResourceString("undo"));


    public ProxiesEditorComponent(String tableTitle) {
        super(new FGridBagLayout());
        this.tableTitle = tableTitle;
    }

    
    /**
     * Each listed id maps to one fixed widget, with 7 the table and 9 the button panel; ids 2, 8,
     * 10 and any other unlisted value return null.
     */
    public Component getComponentById(int componentID) {
        switch (componentID) {
        case 1:
            return undoButton;
        case 3:
            return addButton;
        case 4:
            return editButton;
        case 5:
            return clearRowButton;
        case 6:
            return clearTableButton;
        case 7:
            return tableComponent;
        case 9:
            return buttonPanel;
        case 11:
            return forceRowButton;
        case 12:
            return forceTableButton;
        default:
            return null;
        }
    }

    
    public void init(boolean isReadOnlyMode) {
        // Columns are not rebuilt from the model automatically, so the existing column model is
        // kept when the model's structure changes.
        tableComponent.setAutoCreateColumnsFromModel(false);

        // In read-only mode the button panel stays empty but is still added to the layout below.
        if (!isReadOnlyMode) {
            createButtonPanel();
        }

        // Layout: the title spans two columns in row 0; row 1 holds the table in column 0 and the
        // button panel in column 1. Only the table takes extra width, and both take extra height.
        add(new FLabel(tableTitle),
            FGridBagLayout.getSharedConstraints(
                0, 0, 2, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        add(tableScrollPane,
            FGridBagLayout.getSharedConstraints(
                0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH, 8, 0, 0, 0));

        add(buttonPanel,
            FGridBagLayout.getSharedConstraints(
                1, 1, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_BOTH, 8, 8, 0, 0));
    }

    /**
     * Buttons form two columns: add, edit, clear row and undo on the left, and force row, force
     * table and clear table on the right. Undo's vertical weight of 1.0 with a north anchor puts
     * the spare height below it, keeping the others packed at the top.
     */
    private void createButtonPanel() {
        buttonPanel.add(addButton,
                        FGridBagLayout.getSharedConstraints(
                                0, 0, 1, 1, 0.0, 0.0,
                                FGridBagConstraints.Anchor.GB_CENTER,
                                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        buttonPanel.add(editButton,
                        FGridBagLayout.getSharedConstraints(
                                0, 1, 1, 1, 0.0, 0.0,
                                FGridBagConstraints.Anchor.GB_CENTER,
                                FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));

        buttonPanel.add(clearRowButton,
                        FGridBagLayout.getSharedConstraints(
                                0, 2, 1, 1, 0.0, 0.0,
                                FGridBagConstraints.Anchor.GB_CENTER,
                                FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));

        buttonPanel.add(undoButton,
                        FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0.0,
                        1.0,
                        FGridBagConstraints.Anchor.
                        GB_NORTH,
                        FGridBagConstraints.Fill.
                        GB_NONE, 8, 0, 0, 0));

        buttonPanel.add(forceRowButton,
                        FGridBagLayout.getSharedConstraints(
                                1, 0, 1, 1, 0.0, 0.0,
                                FGridBagConstraints.Anchor.GB_CENTER,
                                FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

        buttonPanel.add(forceTableButton,
                        FGridBagLayout.getSharedConstraints(
                                1, 1, 1, 1, 0.0, 0.0,
                                FGridBagConstraints.Anchor.GB_CENTER,
                                FGridBagConstraints.Fill.GB_NONE, 8, 8, 0, 0));

        buttonPanel.add(clearTableButton,
                        FGridBagLayout.getSharedConstraints(
                                1, 2, 1, 1, 0.0, 0.0,
                                FGridBagConstraints.Anchor.GB_CENTER,
                                FGridBagConstraints.Fill.GB_NONE, 8, 8, 0, 0));
    }

    
    /**
     * The undo button and the table are left as they are; only the six action buttons follow the
     * flag.
     */
    public void setAllComponentsEnabled(boolean enabled) {
        addButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
        clearRowButton.setEnabled(enabled);
        clearTableButton.setEnabled(enabled);
        forceRowButton.setEnabled(enabled);
        forceTableButton.setEnabled(enabled);
    }

    
    /**
     * The null check is needed because a superclass constructor may call setOpaque before this
     * class's field initializers have run, while buttonPanel is still null.
     */
    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
        if (buttonPanel != null) {
            buttonPanel.setOpaque(isOpaque);
        }
    }
}
