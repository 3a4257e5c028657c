package com.telteno.fspmwr.comm.item.alert;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fspmwr.FSPMWRPropertiesStore;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.AbstractItemListener;
import com.telteno.fspmwr.comm.item.CommdirItemFormatException;
import com.telteno.fspmwr.comm.item.CommdirItemParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listener for commdir alert items.
 * <p>
 * The listener assumes that:
 * <br> 1. packages are sorted by host DBID
 * <br> 2. packages within a host are sorted by time (GMT milliseconds stored in the file name)
 * </p>
 * These assumptions are needed for being able to notify the manager in batches of alerts belonging to one host.
 * <p>
 * The packages are parsed here with {@link AlertItemParser#parseInternal} instead of in {@link #handleItem}
 * or {@link #handleItems}.
 * @see AlertItemParser
 */
public class AlertItemListener extends AbstractItemListener {

    public AlertItemListener(Commdir cd, CommdirItemParser parser) {
        super(cd, parser);
    }

    protected void handleItem(Object obj) {
        // AlertItemListener works on all packages
    }

    protected void handleItems(List items) {
        // AlertItemListener works on all packages
    }

    public void newPackagesAvailable(PackagesEvent event) {
        packagesModified(event);
    }

    public void packagesModified(PackagesEvent event) {
        Host thisHost = null;
        Host lastHost = null;
        PackageLocation location = null;
        MultiplePackageInputStream mul = null;
        List tasks = new ArrayList(32);
        int alertCounter = 0;
        try {
            mul = event.getPackagesContent();
            // Starts at the approximate package count and drops by one per package read; a
            // positive remainder after the loop means fewer packages came out than expected.
            alertCounter = mul.getApproxPackagesCount();
            while (null != (location = mul.nextPackage())) {
                // PackageLocations are sorted by host DBID
                --alertCounter;
                // The first identity of each package is taken as its host.
                thisHost = (Host) location.getIdentities()[0];
                // Batching per host relies on packages being sorted by host DBID; unsorted input
                // would split one host's alerts over several notifications.
                if (null == lastHost || !lastHost.equals(thisHost)) {
                    // A new host begins
                    if (!tasks.isEmpty()) {
                        // and the old host had alerts, notify the manager about them
                        commdirItemsAvailable(tasks);
                        tasks.clear();
                    }
                    lastHost = thisHost;
                }
                try {
                    // The package name must be a decimal long (the sent timestamp); -1 is passed
                    // as the discovered timestamp.
                    tasks.add(((AlertItemParser) parser).parseInternal(commdir, thisHost.getID(),
                            mul,
                            Long.parseLong(location.getName()),
                            -1));
                } catch (CommdirItemFormatException afe) {
                    // A malformed package is reported and skipped, and the loop goes on with the
                    // next package, so one bad alert does not drop the rest of the host's batch.
                    loadingError(afe);
                }
            }
        } catch (IOException ioe) {
            // An I/O error ends the whole loop; alerts already parsed are still delivered in the
            // finally block.
            loadingFatalError(ioe);
        } finally {
            if (mul != null) {
                // Close errors are ignored so that the final batch below is always delivered.
                try { mul.closeAll(); } catch (IOException ioe) {}
            }
            ClosingUtils.closeQuietly(mul);
            mul = null;
            // Delivers the last host's alerts, which no host change flushed; this also runs after
            // an I/O error.
            if (!tasks.isEmpty()) {
                commdirItemsAvailable(tasks);
                tasks.clear();
                tasks = null;
            }
            if (alertCounter > 0) {
                // packages left -> some alerts are considered invalid and not
                // parsed to alert items, UI "checked"-item needs refresh.
                FSPMWRPropertiesStore.getInstance().setTempBooleanProperty("fspmwr.alert.refresh", true);
            }
        }
    }

    public void packagesDeleted(PackagesEvent event) {
        // AlertItemListener works on all packages
    }
}
