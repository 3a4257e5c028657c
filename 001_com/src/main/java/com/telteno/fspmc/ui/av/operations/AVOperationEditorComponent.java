package com.telteno.fspmc.ui.av.operations;

import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints.Anchor;
import com.telteno.common.awt.FGridBagConstraints.Fill;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FTextPane;
import com.telteno.common.awt.UiUtils;
import com.telteno.fsa.operation.OperationEditorComponent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * When OperationsView adds these widgets to its own panel, Swing moves them there, so the grid
 * built in createUi applies only if this component is shown by itself.
 */
final class AVOperationEditorComponent extends OperationEditorComponent {
    /**
     * statusLabel, startButton and cancelButton are inherited fields; they are assigned here
     * alongside the title and help.
     */
    protected FLabel titleLabel;

    private FTextPane help;

    /**
     * Create UI components.
     */
    @Override
    protected void createUi() {
        setOpaque(false);

        // The heading starts with no text; setTitle fills it in after construction.
        titleLabel = UiUtils.createHeading2Label(null);
        statusLabel = new FLabel();
        help = new FTextPane();
        help.setOpaque(false);
        // Read-only and transparent so the help reads as a label, not an input field.
        help.setEditable(false);
        startButton = new FButton();
        cancelButton = new FButton(CommonStrings.CANCEL);

        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);

        // Title spans the three columns used by row 2: start, cancel and status.
        add(titleLabel, FGridBagLayout.getSharedConstraints(0, 0, 3, 1,
                0, 0, Anchor.GB_NORTHWEST, Fill.GB_NONE, 5, 5, 5, 5));

        // Help and the start button share the 30-pixel left indent so they line up under the
        // title.
        add(help, FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 0,
                0, Anchor.GB_NORTHWEST, Fill.GB_NONE, 5, 30, 5, 5));

        add(startButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0,
                0, Anchor.GB_NORTHWEST, Fill.GB_HORIZONTAL, 5, 30, 5, 5));

        add(cancelButton, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 0,
                0, Anchor.GB_NORTHWEST, Fill.GB_HORIZONTAL, 5, 5, 5, 5));

        add(statusLabel, FGridBagLayout.getSharedConstraints(2, 2, 1, 1, 0,
                0, Anchor.GB_NORTHWEST, Fill.GB_NONE, 5, 20, 5, 5));
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    void setTitle(final String title) {
        titleLabel.setText(title);
    }

    /**
     * Sets icon.
     *
     * @param icon the icon
     */
    void setIcon(final Icon icon) {
        titleLabel.setIcon(icon);
    }

    /** {@inheritDoc} */
    @Override
    public void setOperationDescription(final String description) {

    }

    /** {@inheritDoc} */
    @Override
    public void setOperationButtonName(final String name) {

    }

    /**
     * Sets help text.
     *
     * @param description the help text
     */
    public void setHelp(final String description) {
        help.setText(description);
        // Must follow setText, since the preferred size depends on the text. Pinning the minimum
        // to it stops the grid layout from shrinking the help below its full text when space is
        // short.
        help.setMinimumSize(help.getPreferredSize());
    }

    /**
     * Sets action button text.
     *
     * @param name the action name
     */
    public void setActionName(final String name) {
        startButton.setText(name);
    }

    /**
     * Returns title label.
     *
     * @return the title label
     */
    JComponent getTitleLabel() {
        return titleLabel;
    }

    /**
     * Returns help label.
     *
     * @return the help label
     */
    JComponent getHelpLabel() {
        return help;
    }

    /**
     * Returns action button.
     *
     * @return the action button
     */
    JComponent getActionButton() {
        return startButton;
    }

    /**
     * Returns cancel button.
     *
     * @return the cancel button
     */
    JComponent getCancelButton() {
        return cancelButton;
    }

    /**
     * Returns status label.
     *
     * @return the status label
     */
    JComponent getStatusLabel() {
        return statusLabel;
    }

}// class AVOperationEditorComponent
