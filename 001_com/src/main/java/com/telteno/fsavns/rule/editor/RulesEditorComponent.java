/*
 * Builds the Swing panel that edits a table of filter rules. It has a labelled security level
 * combo box on top, the rules table in a scroll pane with a column of action buttons to its right,
 * and an optional row of user rule controls beneath. Field initializers and the constructor create
 * the widgets, but nothing is placed until init runs; init configures the table, fills the
 * sub-panels and then lays them out on this component's grid bag layout. Other code reaches single
 * widgets through getComponentById by integer ID, and the enable, editable and opacity overrides
 * act on the same fields.
 */
package com.telteno.fsavns.rule.editor;

import static com.telteno.common.awt.FGridBagLayout.getSharedConstraints;
import static com.telteno.common.util.ResourceUtils.getResourceString;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.style.Style;
import com.telteno.fsa.policy.editors.AbstractPolicyEditorComponent;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsavns.InternetShieldContext;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Component for the filter rules policy editors.
 */
final class RulesEditorComponent extends AbstractPolicyEditorComponent {
    /**
     * These package-visible IDs start at 20, so they stay clear of the literal IDs 1 to 12 that
     * getComponentById also answers to.
     */
    static final int MOVE_UP_BUTTON_ID = 20;
    static final int MOVE_DOWN_BUTTON_ID = 21;
    static final int SECURITY_LEVEL_COMBOBOX_ID = 22;
    static final int NEW_UDR_LOCATION_LINK_ID = 23;
    static final int ADD_BEFORE_BUTTON_ID = 24;
    static final int ALLOW_UDR_CHECKBOX_ID = 25;
    static final int UDR_CLEAR_LINK_ID = 26;

    /**
     * Decides two things: which label text the security level panel shows, and whether
     * createMainPanel adds the user rules row at all.
     */
    private final FirewallProductContext productContext;
    /**
     * Assigned in the constructor body, after super returns, so it is still null during any
     * superclass constructor callback.
     */
    private final FTable tableComponent;
    private final FScrollPane tableScrollPane;
    /**
     * All three sub-panels are created by field initializers. Like every such field, they are null
     * while the superclass constructor runs.
     */
    private final FPanel buttonPanel = new FPanel(new FGridBagLayout());
    private final FButton moveUpButton = new FButton(getResourceString("moveUp"));
    private final FButton moveDownButton = new FButton(getResourceString("moveDown"));
    private final FButton addBeforeButton = new FButton(getResourceString("addBefore"));
    private final FButton addAfterButton = new FButton(getResourceString("addAfter"));
    private final FButton editButton = new FButton(getResourceString("edit"));
    private final FButton removeButton = new FButton(getResourceString("remove"));
    private final FButton clearTableButton = new FButton(getResourceString("clearTable"));
    private final FButton forceTableButton = new FButton(getResourceString("forceTable"));
    private final FButton undoButton = new FButton(getResourceString("undo"));
    private final FPanel securityLevelPanel = new FPanel(new FGridBagLayout());
    private final FComboBox securityLevelComboBox = new FComboBox();
    private final FPanel userRulesPanel = new FPanel(new FGridBagLayout());
    private final FCheckBox allowUserRulesCheckBox = new FCheckBox(getResourceString("udr.allow"));
    private final Link udrClearLink = new Link(getResourceString("udr.clear"));
    private final Link newUDRLocationLink = new Link(getResourceString("udr.newLoc"));
    /**
     * Created without text and never added to a panel or configured here. This button and the next
     * are reached only through getComponentById IDs 11 and 2.
     */
    private final FButton forceRowButton = new FButton();
    private final FButton restrictionButton = new FButton();

    /**
     * productContext must be non-null before init runs, because createMainPanel calls a method on
     * it.
     */
    RulesEditorComponent(FirewallProductContext productContext) {
        super(new FGridBagLayout());
        this.productContext = productContext;

        tableComponent = new RulesTable();
        tableScrollPane = new FScrollPane(tableComponent);
    }

    @Override
    public Component getComponentById(int componentId) {
        // Unknown IDs return null, and that includes 8 and 10, which sit between the mapped
        // literal IDs.
        switch (componentId) {
            case 1:
                return undoButton;
            case 2:
                return restrictionButton;
            case 3:
                return addAfterButton;
            case 4:
                return editButton;
            case 5:
                return removeButton;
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
            case MOVE_UP_BUTTON_ID:
                return moveUpButton;
            case MOVE_DOWN_BUTTON_ID:
                return moveDownButton;
            case SECURITY_LEVEL_COMBOBOX_ID:
                return securityLevelComboBox;
            case NEW_UDR_LOCATION_LINK_ID:
                return newUDRLocationLink;
            case ADD_BEFORE_BUTTON_ID:
                return addBeforeButton;
            case ALLOW_UDR_CHECKBOX_ID:
                return allowUserRulesCheckBox;
            case UDR_CLEAR_LINK_ID:
                return udrClearLink;
            default:
                return null;
        }
    }

    @Override
    public void init(boolean isReadOnlyMode) {
        // The sub-panels are filled first; createMainPanel then places them all. In read-only mode
        // buttonPanel stays empty but is still added to the layout.
        initTable();
        createSecurityLevelPanel();
        if (!isReadOnlyMode) {
            createButtonPanel();
        }
        createUserRulesPanel();
        createMainPanel();
    }

    private void initTable() {
        // With auto-creation off, JTable does not rebuild its columns when the model changes. The
        // columns must therefore be set up wherever the model is assigned.
        tableComponent.setAutoCreateColumnsFromModel(false);
        // Columns keep their own widths instead of being squeezed to the viewport, so wide tables
        // scroll horizontally inside tableScrollPane.
        tableComponent.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    private void createSecurityLevelPanel() {
        // The instanceof test is false for a null context, so the firewall label text is used in
        // that case.
        FLabel secLevelLabel = new FLabel(
                productContext instanceof InternetShieldContext
                    ? getResourceString("securityLevelLabel.internetShield")
                    : getResourceString("securityLevelLabel.firewall"));
        securityLevelPanel.add(
                secLevelLabel, getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5));
        // A weightx of 1.0 gives this cell the spare width, but with no fill and a west anchor the
        // combo box keeps its natural size, flush against the label.
        securityLevelPanel.add(
                securityLevelComboBox, getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    }

    private void createButtonPanel() {
        moveUpButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveDownButton.setHorizontalAlignment(SwingConstants.LEFT);
        addBeforeButton.setHorizontalAlignment(SwingConstants.LEFT);
        addAfterButton.setHorizontalAlignment(SwingConstants.LEFT);
        editButton.setHorizontalAlignment(SwingConstants.LEFT);
        removeButton.setHorizontalAlignment(SwingConstants.LEFT);
        clearTableButton.setHorizontalAlignment(SwingConstants.LEFT);
        forceTableButton.setHorizontalAlignment(SwingConstants.LEFT);
        undoButton.setHorizontalAlignment(SwingConstants.LEFT);

        // This arrow icon also sets the size of the blank icon below. Because every button is
        // left-aligned, a same-sized blank icon lines up the text of the buttons without arrows
        // with the two that have them.
        Icon icon = Style.getCommonIcon("navigate-up", 16);
        moveUpButton.setIcon(icon);
        moveDownButton.setIcon(Style.getCommonIcon("navigate-down", 16));
        Icon emptyIcon = new EmptyIcon(icon.getIconHeight(), icon.getIconWidth());
        addBeforeButton.setIcon(emptyIcon);
        addAfterButton.setIcon(emptyIcon);
        editButton.setIcon(emptyIcon);
        removeButton.setIcon(emptyIcon);
        clearTableButton.setIcon(emptyIcon);
        forceTableButton.setIcon(emptyIcon);
        undoButton.setIcon(emptyIcon);

        // The buttons form one column in rows 0 to 8. The larger gap value 20 after moveDown,
        // remove and forceTable splits them into groups, and the last button, undo, gets 0.
        buttonPanel.add(
                moveUpButton, getSharedConstraints(
                        0, 0, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 5));
        buttonPanel.add(
                moveDownButton, getSharedConstraints(
                        0, 1, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 20, 5));

        buttonPanel.add(
                addBeforeButton, getSharedConstraints(
                        0, 2, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 5));
        buttonPanel.add(
                addAfterButton, getSharedConstraints(
                        0, 3, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 5));
        buttonPanel.add(
                editButton, getSharedConstraints(
                        0, 4, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 5));
        buttonPanel.add(
                removeButton, getSharedConstraints(
                        0, 5, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 20, 5));
        buttonPanel.add(
                clearTableButton, getSharedConstraints(
                        0, 6, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 5));
        buttonPanel.add(
                forceTableButton, getSharedConstraints(
                        0, 7, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 20, 5));
        buttonPanel.add(
                undoButton, getSharedConstraints(
                        0, 8, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5));
    }

    private void createUserRulesPanel() {
        // The checkbox sits at column 0, and both links share column 1. setEditable shows or hides
        // newUDRLocationLink.
        userRulesPanel.add(allowUserRulesCheckBox, getSharedConstraints(
                0, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5));
        userRulesPanel.add(udrClearLink, getSharedConstraints(
                1, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        userRulesPanel.add(newUDRLocationLink, getSharedConstraints(
                1, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        // The glue at column 2 takes all extra width (weightx 1.0), which keeps the checkbox and
        // links packed to the left.
        userRulesPanel.add(UiUtils.createGlue(), getSharedConstraints(
                2, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    }

    private void createMainPanel() {
        // Row 0 spans only column 0 and stretches horizontally, so the security level panel lines
        // up with the table below it rather than the button column.
        add(securityLevelPanel, getSharedConstraints(
                0, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 10, 10, 10));

        // The buttons go in column 1 beside the table. A weighty of 1.0 with a north anchor keeps
        // them pinned to the top as the component grows taller.
        add(buttonPanel, getSharedConstraints(
                1, 1, 1, 1, 0.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        // The table takes both spare width and height, so resizing the component resizes the table
        // first.
        add(tableScrollPane, getSharedConstraints(
                0, 1, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH, 0, 10, 10, 10));
        // When unsupported, the user rules widgets are still built and still returned by
        // getComponentById, but they are never part of the visible hierarchy.
        if (productContext.isUserDefinableRulesSupported()) {
            add(userRulesPanel, getSharedConstraints(
                    0, 2, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 10, 10, 0));
        }
    }

    @Override
    public void setEditable(boolean editable) {
        // Only the user rules checkbox and the new-location link react here; the table buttons are
        // handled by setAllComponentsEnabled.
        setComponentEnabled(ALLOW_UDR_CHECKBOX_ID, editable);
        setComponentVisible(NEW_UDR_LOCATION_LINK_ID, editable);
    }

    @Override
    public void setAllComponentsEnabled(boolean enabled) {
        // undoButton, forceRowButton, restrictionButton and the table itself are not toggled here,
        // so they keep whatever state they had.
        moveUpButton.setEnabled(enabled);
        moveDownButton.setEnabled(enabled);
        addBeforeButton.setEnabled(enabled);
        addAfterButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        clearTableButton.setEnabled(enabled);
        forceTableButton.setEnabled(enabled);
        securityLevelComboBox.setEnabled(enabled);
        allowUserRulesCheckBox.setEnabled(enabled);
        udrClearLink.setEnabled(enabled);
        newUDRLocationLink.setEnabled(enabled);
    }

    @Override
    public void setOpaque(boolean isOpaque) {
        // Called by superclass in constructor before buttonPanel creation.
        super.setOpaque(isOpaque);
        // One null check covers all three panels. They are final fields set by field initializers
        // in the same pass, so once buttonPanel is non-null the other two are as well.
        if (buttonPanel != null) {
            buttonPanel.setOpaque(isOpaque);
            userRulesPanel.setOpaque(isOpaque);
            securityLevelPanel.setOpaque(isOpaque);
        }
    }
}
