/*
 * Summarizes how current the virus definitions are across all hosts under the selected domains, in
 * four stacked rows: latest with a link, recent, outdated, and a normally hidden red row for hosts
 * that cannot be classified. update lets the inherited gatherVirusDefinitionStats fill a
 * VirusDefinitionStats for the hosts, passing the current time. It then counts the hosts whose
 * installedFunction value is TRUE and turns the counts into truncated one-decimal percentages. The
 * icon and link on the first row sum up the outcome.
 */
package com.telteno.fspmc.ui.av.summary;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;

import java.awt.Color;
import java.awt.Container;
import java.util.List;

import org.w3c.dom.Element;

final class HostVirusDbUpdateInfoDomainItem extends AbstractHostVirusDbUpdateInfoItem {
    /**
     * Only this row carries a label and the link; the other three are created with a null label
     * and sit beneath it.
     */
    private final AVSummaryRow virusDefinitionsLatestDomainRow = new AVSummaryRow(ResourceUtils.getResourceString("virusDefinitionLabel"), getLink());
    private final AVSummaryRow virusDefinitionsRecentDomainRow = new AVSummaryRow(null);
    private final AVSummaryRow virusDefinitionsOutdatedDomainRow = new AVSummaryRow(null);
    private final AVSummaryRow virusDefinitionUnknownDomainRow = new AVSummaryRow(null);

    HostVirusDbUpdateInfoDomainItem(FspmcApi fspmc, final CustomGuiMode ui, final CustomGuiModeView customGuiModeView, final Element item) {
        super(fspmc, ui, customGuiModeView, item);

        // Hidden until update finds a positive adjusted oldVersion count.
        this.virusDefinitionUnknownDomainRow.setVisible(false);
        this.virusDefinitionUnknownDomainRow.setValueDescriptionColor(Color.RED);
    }

    public int insertInto(final Container container, int yPos) {
        this.virusDefinitionsLatestDomainRow.insertInto(container, yPos++);
        this.virusDefinitionsRecentDomainRow.insertInto(container, yPos++);
        this.virusDefinitionsOutdatedDomainRow.insertInto(container, yPos++);
        this.virusDefinitionUnknownDomainRow.insertInto(container, yPos++);
        return yPos;
    }

    public void update() {
        List<Host> hosts = fspmc.getFspmcGUIManager().getHostsUnderSelectedDomains();
        // With no hosts every row shows 0, the first row gets an OK icon with its link hidden, and
        // the unknown row is hidden.
        if (hosts.size() == 0) {
            setNA(virusDefinitionsLatestDomainRow, "virusDefinitionsLatestValueNumberLabel", "virusDefinitionLatestDomainLabel");
            setNA(virusDefinitionsRecentDomainRow, "virusDefinitionsRecentValueNumberLabel", "virusDefinitionRecentDomainLabel");
            setNA(virusDefinitionsOutdatedDomainRow, "virusDefinitionsOutdatedValueNumberLabel", "virusDefinitionOutdatedDomainLabel");
            virusDefinitionsLatestDomainRow.setIcon(AVSummaryView.OK_ICON);
            virusDefinitionsLatestDomainRow.setLinkVisible(false);
            virusDefinitionUnknownDomainRow.setVisible(false);
        } else {
            final VirusDefinitionStats virusDefinitionStats = new VirusDefinitionStats();
            gatherVirusDefinitionStats(hosts, virusDefinitionStats, System.currentTimeMillis());
            double recent = 0;
            double outOf = 0;
            double latest = 0;
            int oldVersion = 0;
            // Counts the hosts where installedFunction yields TRUE. When there are none, all three
            // percentages stay 0 while the raw counts are still shown.
            int avHosts = calcHostsWithProductInstalled(hosts);
            if (avHosts > 0) {
                // Hosts without the product are removed from the oldVersion count, and the
                // remaining oldVersion hosts are removed from the denominator. For example, 10
                // hosts, 8 with the product and oldVersion 3, give oldVersion 1 and a denominator
                // of 7. Then 5 latest hosts show 5*100/7 = 71.42..., truncated to 71.4.
                oldVersion = virusDefinitionStats.oldVersion - (hosts.size() - avHosts);
                avHosts -= oldVersion;

                double realProcent = virusDefinitionStats.latest * (double) 100 / (double) avHosts;
                latest = (int) (realProcent * 10) / 10.0;
                realProcent = virusDefinitionStats.recent * (double) 100 / (double) avHosts;
                recent = (int) (realProcent * 10) / 10.0;
                realProcent = virusDefinitionStats.outOfDate * (double) 100 / (double) avHosts;
                outOf = (int) (realProcent * 10) / 10.0;
            }
            virusDefinitionsLatestDomainRow.setValue(ResourceUtils.getResourceString("virusDefinitionsLatestValueNumberLabel",
                    new Object[] { new Double(latest) }), ResourceUtils.getResourceString("virusDefinitionLatestDomainLabel",
                    new Object[] { new Integer(virusDefinitionStats.latest) }));
            virusDefinitionsRecentDomainRow.setValue(ResourceUtils.getResourceString("virusDefinitionsRecentValueNumberLabel",
                    new Object[] { new Double(recent) }), ResourceUtils.getResourceString("virusDefinitionRecentDomainLabel",
                    new Object[] { new Integer(virusDefinitionStats.recent) }));
            virusDefinitionsOutdatedDomainRow.setValue(ResourceUtils.getResourceString("virusDefinitionsOutdatedValueNumberLabel", new Object[] { new Double(outOf) }),
                    ResourceUtils.getResourceString("virusDefinitionOutdatedDomainLabel", new Object[] { new Integer(virusDefinitionStats.outOfDate) }));

            // Any outdated share gives the error icon and shows the link. Otherwise, a recent
            // share above the latest share gives a warning; the link is hidden in both non-error
            // cases. These comparisons use the truncated percentages.
            if (outOf > 0) {
                virusDefinitionsLatestDomainRow.setIcon(AVSummaryView.ERROR_ICON);
                virusDefinitionsLatestDomainRow.setLinkVisible(true);
            } else if (recent > latest) {
                virusDefinitionsLatestDomainRow.setIcon(AVSummaryView.WARN_ICON);
                virusDefinitionsLatestDomainRow.setLinkVisible(false);
            } else {
                virusDefinitionsLatestDomainRow.setIcon(AVSummaryView.OK_ICON);
                virusDefinitionsLatestDomainRow.setLinkVisible(false);
            }

            // The unknown row is shown only when the adjusted oldVersion is positive, and its text
            // carries that count.
            if (oldVersion > 0) {
                virusDefinitionUnknownDomainRow.setVisible(true);
                virusDefinitionUnknownDomainRow.setValueDescription(ResourceUtils.getResourceString("unknownVirusDefinition", new Object[] { new Integer(oldVersion) }));
            } else {
                virusDefinitionUnknownDomainRow.setVisible(false);
            }
        }
    }

    /**
     * Counts only hosts whose installedFunction value equals Boolean.TRUE; null or FALSE is not
     * counted.
     */
    private int calcHostsWithProductInstalled(List<Host> hosts) {
        int count = 0;
        for (Host host : hosts) {
            if (Boolean.TRUE.equals(installedFunction.getValue(host))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Fills both texts of a row with 0 for the empty-selection case; no icon is set here.
     */
    private void setNA(final AVSummaryRow row, final String percentStringKey, final String valueStringKey) {
        row.setValue(ResourceUtils.getResourceString(percentStringKey, new Object[] { new Integer(0) }), ResourceUtils.getResourceString(valueStringKey, new Object[] { new Integer(0) }));
    }
}
