/*
 * Base for summary items that rate hosts by the age of their virus database. Two functions read
 * host values: the version, built from the item's first child element, and the installed value,
 * built from the second. gatherVirusDefinitionStats reads a host's version, compares its timestamp
 * with the reference time and with the server's database version, and adds one to a counter in
 * VirusDefinitionStats.
 */
package com.telteno.fspmc.ui.av.summary;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.table.item.Function;
import com.telteno.common.awt.table.item.FunctionUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fsa.comm.service.dbupdate.DbVersion;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;

import java.util.List;

import org.w3c.dom.Element;

abstract class AbstractHostVirusDbUpdateInfoItem extends AbstractSummaryItem {

    protected final Function dbVersionFunction;
    protected final Function installedFunction;

    protected AbstractHostVirusDbUpdateInfoItem(
        final FspmcApi fspmc,
        final CustomGuiMode ui,
        final CustomGuiModeView view,
        final Element item) {

        super(fspmc, ui, view, item);

        dbVersionFunction = getCommonObjectsFactory().createFunction(DomFacade.getChild(item, 0), getHostPropertyFactory(), null);
        installedFunction = getCommonObjectsFactory().createFunction(DomFacade.getChild(item, 1), getHostPropertyFactory(), null);
    }

    /**
     * Accumulates into the caller's stats object; time is the reference time used for every host.
     */
    protected final void gatherVirusDefinitionStats(final List<Host> hosts, final VirusDefinitionStats virusDefinitionStats, final long time) {

        for (final Host host : hosts) {
            gatherVirusDefinitionStats(host, virusDefinitionStats, time);
        }
    }

    protected final VirusDefinitionStats gatherVirusDefinitionStats(final Host host, final VirusDefinitionStats virusDefinitionStats, final long ct) {

        try {
            final Object value = dbVersionFunction.getValue(host);

            if (value != null) {
                final DbVersion hostDbVersion = new DbVersion(FunctionUtils.valueToString(value));
                final long outOfDatePeriod = getOutOfDatePeriod();

                // A host is out of date when its timestamp is at or before ct minus the period.
                // Otherwise it counts as latest if the server's database is itself within the
                // period and the host has the same version or a timestamp no older, and as recent
                // in every other case. Example: with ct 1000, period 100, host timestamp 950 and
                // server timestamp 980 under another version, the host counts as recent.
                if (hostDbVersion.getTimestamp() <= ct - outOfDatePeriod) {
                    ++virusDefinitionStats.outOfDate;
                } else {
                    final DbVersion virusDbVersion =
                        fspmc.getCommManagerPrv().getDbUpdateServicePrv().getDbVersion(ui.getVirusDbDefinition());

                    if (virusDbVersion.getTimestamp() > ct - outOfDatePeriod) {
                        if (hostDbVersion.getVersion().equals(virusDbVersion.getVersion())
                            || hostDbVersion.getTimestamp() >= virusDbVersion.getTimestamp()) {
                            ++virusDefinitionStats.latest;
                        } else {
                            ++virusDefinitionStats.recent;
                        }
                    } else {
                        ++virusDefinitionStats.recent;
                    }
                }
            } else {
                // A host with no version value counts as oldVersion.
                ++virusDefinitionStats.oldVersion;
            }
        } catch (final NumberFormatException e) {
            ++virusDefinitionStats.outOfDate;
        }

        return virusDefinitionStats;
    }

    protected final long getOutOfDatePeriod() {

        final String property = fspmc.getSessionManagerPrv().getProperty("fsa.ui.av.virusdb.outdatedAge");
        long outdatedAge;

        try {
            // The property is multiplied by 1000, e.g. 86400 becomes 86400000. A missing or
            // non-numeric property gives -1, making the cutoff ct + 1, so every host timestamp up
            // to ct counts as out of date.
            outdatedAge = Long.parseLong(property) * 1000;
        } catch (final NumberFormatException e) {
            outdatedAge = -1;
        }

        return outdatedAge;
    }

    /**
     * Counters filled by gatherVirusDefinitionStats; each completed call for one host adds one to
     * exactly one of them.
     */
    static final class VirusDefinitionStats {

        int latest = 0;
        int recent = 0;
        int outOfDate = 0;
        int oldVersion = 0;
    }
}
