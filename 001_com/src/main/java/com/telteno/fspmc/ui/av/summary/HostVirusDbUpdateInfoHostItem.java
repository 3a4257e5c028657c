/*
 * Shows the virus definition state of the single selected host in one row with a link. update
 * classifies the host with the inherited gatherVirusDefinitionStats, passing the current time, and
 * picks the text and icon from the resulting counters. The host's definition version from
 * dbVersionFunction is inserted into the message.
 */
package com.telteno.fspmc.ui.av.summary;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.table.item.FunctionUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;

import java.awt.Container;

import org.w3c.dom.Element;

final class HostVirusDbUpdateInfoHostItem extends AbstractHostVirusDbUpdateInfoItem {
    private final AVSummaryRow virusDefinitionHostRow = new AVSummaryRow(ResourceUtils.getResourceString("virusDefinitionLabel"), getLink());

    HostVirusDbUpdateInfoHostItem(FspmcApi fspmc, final CustomGuiMode ui, final CustomGuiModeView customGuiModeView, final Element item) {
        super(fspmc, ui, customGuiModeView, item);
    }

    public int insertInto(final Container container, int yPos) {
        this.virusDefinitionHostRow.insertInto(container, yPos++);
        return yPos;
    }

    public void update() {
        final Domain selectedDomain = fspmc.getFspmcGUIManager().getSelectedDomain();

        // When the selection is not a Host, the row is not touched and keeps its previous text and
        // icon.
        if (selectedDomain instanceof Host) {
            Host host = (Host) selectedDomain;
            if (Boolean.TRUE.equals(installedFunction.getValue(host))) {
                VirusDefinitionStats virusDefinitionStats = gatherVirusDefinitionStats(host, new VirusDefinitionStats(), System.currentTimeMillis());
                // Starts empty and falls back to empty when the version is missing or converts to
                // null, so the message never receives null.
                String dbv = "";
                Object hostDbVersion = dbVersionFunction.getValue(host);
                if (hostDbVersion != null) {
                    dbv = FunctionUtils.valueToString(hostDbVersion);
                }
                if (dbv == null) {
                    dbv = "";
                }

                // Checked in the order latest, recent, oldVersion, with outdated as the default;
                // the first counter above 0 decides. Latest gives OK, recent gives a warning,
                // oldVersion gives a warning with the unknown text, and anything else gives an
                // error.
                if (virusDefinitionStats.latest > 0) {
                    virusDefinitionHostRow.setValueDescription(ResourceUtils.getResourceString("virusDefinitionLatestHost", new Object[] { dbv }));
                    virusDefinitionHostRow.setIcon(AVSummaryView.OK_ICON);
                } else if (virusDefinitionStats.recent > 0) {
                    virusDefinitionHostRow.setValueDescription(ResourceUtils.getResourceString("virusDefinitionRecentHost", new Object[] { dbv }));
                    virusDefinitionHostRow.setIcon(AVSummaryView.WARN_ICON);
                } else if (virusDefinitionStats.oldVersion > 0) {
                    virusDefinitionHostRow.setValueDescription(AVSummaryView.UNKNOWN);
                    virusDefinitionHostRow.setIcon(AVSummaryView.WARN_ICON);
                } else {
                    virusDefinitionHostRow.setValueDescription(ResourceUtils.getResourceString("virusDefinitionOutdatedHost", new Object[] { dbv }));
                    virusDefinitionHostRow.setIcon(AVSummaryView.ERROR_ICON);
                }
            } else {
                // Hosts without the product show N/A with an OK icon.
                virusDefinitionHostRow.setValueDescription(AVSummaryView.NA);
                virusDefinitionHostRow.setIcon(AVSummaryView.OK_ICON);
            }
        }
    }
}
