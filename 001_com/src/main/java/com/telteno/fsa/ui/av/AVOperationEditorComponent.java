/*
 * Builds the visible parts of one operation editor on a grid: a bold title, a read-only help text,
 * start and cancel buttons, and a status label. The owning editor sets the title, the help and the
 * start button text through the setters. The getters hand each part out, so a containing view can
 * place the parts in its own layout instead of this panel.
 */
package com.telteno.fsa.ui.av;

import com.telteno.fsa.operation.OperationEditorComponent;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FTextPane;
import com.telteno.shaded.common.util.Resources;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

/**
 * The actual editor component for an operation editor. Used in
 * {@link AVOperationEditor}.
 */
final class AVOperationEditorComponent extends OperationEditorComponent {
    protected FLabel titleLabel;
    private JTextPane help;

    protected void createUI() {
        setOpaque(false);
        titleLabel = new FLabel();
        Font origFont = titleLabel.getFont();
        // OR-ing BOLD into the existing style keeps any italic, and the size grows by one point.
        titleLabel.setFont(new Font(origFont.getName(), origFont.getStyle() | Font.BOLD, origFont.getSize() + 1));
        // statusLabel, startButton and cancelButton are inherited fields, assigned here so that
        // the setters and getters below find them.
        statusLabel = new FLabel();
        help = new FTextPane();
        help.setOpaque(false);
        help.setEditable(false);
        startButton = new FButton();
        cancelButton = new FButton(Resources.get("cancel"));
        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);

        // Row 0 holds the title across three cells, row 1 holds the help across two, and row 2
        // holds start, cancel and status side by side; the help and the start button get a wider
        // inset than the title.
        add(titleLabel, FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));

        add(help, FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, 5, 30, 5, 5, 0, 0));

        add(startButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, 5, 30, 5, 5, 0, 0));

        add(cancelButton, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, 5, 5, 5, 5, 0, 0));

        add(statusLabel, FGridBagLayout.getSharedConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, 5, 20, 5, 5, 0, 0));
    }

    void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setHelp(String description) {
        help.setText(description);
    }

    public void setActionName(String name) {
        startButton.setText(name);
    }

    /**
     * Both are left empty: the start button text is set only through setActionName, and no
     * description is shown besides the help text.
     */
    public void setOperationButtonName(String name) {}

    public void setOperationDescription(String description) {}

    JComponent getTitleLabel() {
        return titleLabel;
    }

    JComponent getHelpLabel() {
        return help;
    }

    JComponent getActionButton() {
        return startButton;
    }

    JComponent getCancelButton() {
        return cancelButton;
    }

    JComponent getStatusLabel() {
        return statusLabel;
    }
}
