/*
 * Lays out the migration panel: a description line, a status line, and a row holding the migrate
 * and view-report buttons between two empty filler panels. Callers push state in through
 * setMigrationStatus, which updates the status text and the migrate button, and they reach the
 * buttons through their getters to react to clicks, since no listeners are attached here.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.util.ResourceUtils;

import javax.swing.SwingConstants;

final class PolicyMigratorEditorComponent extends FPanel {
    private final FButton migrateButton = new FButton(ResourceUtils.getResourceString("migrate"));
    private final FButton viewReportButton = new FButton(ResourceUtils.getResourceString("viewReport"));
    private final FLabel statusLabel = new FLabel();

    PolicyMigratorEditorComponent() {
        super(new FGridBagLayout());
        createUI();
    }

    private void createUI() {
        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        final FLabel descriptionLabel = new FLabel();
        descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        descriptionLabel.setText(ResourceUtils.getResourceString("operation"));

        final FPanel leftPanel = new FPanel();
        final FPanel rightPanel = new FPanel();

        // The filler panels at columns 0 and 3 get nonzero weights and horizontal fill, while the
        // buttons get zero weights and no fill, so extra width goes to the fillers; both labels
        // span columns 1 to 3 above the buttons.
        add(leftPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        add(descriptionLabel, FGridBagLayout.getSharedConstraints(1, 0, 3, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 0, 5));
        add(statusLabel, FGridBagLayout.getSharedConstraints(1, 1, 3, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
        add(migrateButton, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));
        add(viewReportButton, FGridBagLayout.getSharedConstraints(2, 2, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));
        add(rightPanel, FGridBagLayout.getSharedConstraints(3, 2, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
    }

    void setMigrationStatus(final MigrationStatus status) {
        // Only NO_POLICIES_TO_MIGRATE disables migrate; ALREADY_PERFORMED still leaves it enabled,
        // and the view-report button is never changed here.
        migrateButton.setEnabled(status != MigrationStatus.NO_POLICIES_TO_MIGRATE);
        statusLabel.setText(status.getStatusString());
    }

    FButton getMigrateButton() {
        return migrateButton;
    }

    FButton getViewReportButton() {
        return viewReportButton;
    }
}
