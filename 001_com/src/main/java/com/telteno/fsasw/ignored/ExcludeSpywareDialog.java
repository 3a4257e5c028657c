/*
 * Confirmation window that lists spyware entries in a sortable three-column table, with a
 * description above the table and help text below it. The constructor builds the layout once.
 * allowSpyware restores the table's saved UI state, fills the table with the given list, shows the
 * window, saves the state again after setVisible returns and reports whether the user confirmed.
 * Restore and save use the same PropertiesStore key, so what the user changes carries over to the
 * next opening.
 */
package com.telteno.fsasw.ignored;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.EmptyListSelectionModel;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

final class ExcludeSpywareDialog extends AbstractPropertiesDialog {
    private final PropertiesStore propertiesStore;
    private final ItemsTable<Spyware> spywareTable;

    /**
     * Class constructor. Does not make the window visible - {@link #allowSpyware(java.util.List)} does that.
     *
     * @param propertiesStore how GUI element sizes etc parameters are saved and restored.
     * @param owner           relative to which the window position is determined.
     */
    ExcludeSpywareDialog(final Window owner, final PropertiesStore propertiesStore) {
        // "allowSpywareDialog" is the string key handed to the base class; the window title comes
        // from the "title" resource, which insertContent reuses at the end.
        super("allowSpywareDialog", owner, ResourceUtils.getResourceString("title"));

        this.propertiesStore = propertiesStore;

        final FPanel mainPanel = new FPanel(new FGridBagLayout());

        // Each column pairs a localized header with a property key and reads one Spyware getter.
        spywareTable = new ItemsTable<Spyware>(Arrays.asList(
                new AbstractItemProperty<Spyware>(ResourceUtils.getResourceString("table.nameColumn"), "name") {
                    @Override
                    public Object getValue(final Spyware spyware) {
                        return spyware.getName();
                    }
                },

                new AbstractItemProperty<Spyware>(ResourceUtils.getResourceString("table.typeColumn"), "type") {
                    @Override
                    public Object getValue(final Spyware spyware) {
                        return spyware.getType();
                    }
                },

                new AbstractItemProperty<Spyware>(ResourceUtils.getResourceString("table.severityColumn"),
                        "severity") {
                    @Override
                    public Object getValue(final Spyware spyware) {
                        return spyware.getSeverity();
                    }

                    // The cell shows the severity text, while getValue still yields the severity
                    // value itself.
                    @Override
                    public String getVisualValueRepresentation(final Spyware spyware) {
                        return spyware.getSeverityString();
                    }
                }));

        final FScrollPane spywareTableScrollPane = new FScrollPane(spywareTable);

        // No row selection is read back: allowSpyware returns only isOk(), so confirming covers
        // the whole listed set.
        spywareTable.setSelectionModel(EmptyListSelectionModel.getSharedInstance());
        spywareTable.getTableHeader().setReorderingAllowed(true);
        spywareTable.setSortingEnabled(true);
        // Keeps at least ten rows of height visible even when the list is short.
        spywareTable.setMinimumVisibleRowCount(10);


        final FLabel tableDescriptionLabel = new FLabel(ResourceUtils.getResourceString("tableDescription"));

        final MultiLineLabel helpLabel = new MultiLineLabel(ResourceUtils.getResourceString("help"),
                0.35, 0.4);

        mainPanel.add(tableDescriptionLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

        // Only the table gets Fill.GB_BOTH; the help label below it fills horizontally only, and
        // the description above it is anchored to the top.
        mainPanel.add(spywareTableScrollPane, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 1,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                8, 0, 0, 0));

        mainPanel.add(helpLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
                8, 0, 0, 0));

        insertContent(ResourceUtils.getResourceString("title"), mainPanel);
    }

    /**
     * Display the dialog.
     *
     * @param spyware list of spywares to offer excluding.
     * @return <code>true</code> if the user confirmed excluding.
     */
    boolean allowSpyware(final List<Spyware> spyware) {
        // Restored before fill, so the saved layout applies to the rows that are about to be
        // shown.
        spywareTable.restoreUiState(propertiesStore, "fsasw.ignoredSpywareEditor.excludeAppDialog");
        spywareTable.fill(spyware);

        setVisible(true);

        // Saved only after setVisible returns, so it captures any changes the user made while the
        // dialog was open.
        spywareTable.saveUiState(propertiesStore, "fsasw.ignoredSpywareEditor.excludeAppDialog");

        return isOk();
    }
}
