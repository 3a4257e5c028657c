package com.telteno.fsa.domain;

import com.telteno.fsa.AbstractSessionRunnable;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.OngoingTransactionException;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageTypes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

/**
 * Periodically polls the metainfo package and refreshes the domain tree when it changes.
 */
public final class DomainTreeRefresher extends AbstractSessionRunnable {
    /**
     * Polling period for host status updates (in milliseconds).
     */
    private final static String STATUS_POLLING_PERIOD_PROPERTY = "fsa.comm.PackagePollingPeriod5";

    /**
     * Polling period for alert updates (in milliseconds).
     */
    private final static String ALERTS_POLLING_PERIOD_PROPERTY = "fsa.comm.PackagePollingPeriod6";

    /**
     * A smallest of the polling periods.
     */
    private volatile int pollingPeriod;
    private final FsaPrivateApi fsa;
    private final DomainDbLoader loader;

    /** Creates a new domain-tree refresher which runs in a separate thread.
     *
     * The thread name will be set to "Domain tree auto-refresh thread".
     *
     * @param fsa the public and private API of the FSA module
     * @param loader the worker object which does refreshing of the domain database
     */
    public DomainTreeRefresher(final FsaPrivateApi fsa, final DomainDbLoader loader) {
        // The priority is one step above the minimum.
        super("Domain tree auto-refresh thread", Thread.MIN_PRIORITY + 1, false);
        this.fsa = fsa;
        this.loader = loader;

        // @TODO ensure the thread is non-blocking; it should be if polling URI connections are closed properly
        updatePollingPeriod();
        // startsWith is used, so any property whose name begins with either key also triggers a
        // recalculation.
        fsa.getSessionManager().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                final String property = event.getPropertyName();
                final boolean statusPollingPeriodUpdated = property.startsWith(STATUS_POLLING_PERIOD_PROPERTY);
                final boolean alertsPollingPeriodUpdated = property.startsWith(ALERTS_POLLING_PERIOD_PROPERTY);
                if (statusPollingPeriodUpdated || alertsPollingPeriodUpdated) {
                    updatePollingPeriod();
                    // This cuts the current sleep short, so the new period applies at once instead
                    // of after the old sleep runs out.
                    DomainTreeRefresher.this.getThread().interrupt();
                }
            }
        });
    }

    private void updatePollingPeriod() {
        final int statusPollingPeriod = fsa.getSessionManager().getIntProperty(STATUS_POLLING_PERIOD_PROPERTY);
        final int alertPollingPeriod = fsa.getSessionManager().getIntProperty(ALERTS_POLLING_PERIOD_PROPERTY);
        // The smaller period wins, so neither kind of update is polled less often than set; for
        // example, 30000 and 60000 poll every 30000 ms.
        pollingPeriod = Math.min(statusPollingPeriod, alertPollingPeriod);
    }

    /**
     * Does the job: polls for changes and performs domain tree refresh when timestamps of the remote and local metainfo files differ.
     */
    public void run() {
        // @TODO if local domain storage is not writable, stop polling

        // @TODO check effects of interruption
        // effects of cancel() and interruption on HTTP connections
        final PackageLocation metainfoLocation = fsa.getCommManagerPrv().getPackageLocation(PackageTypes.DOMAIN_DB_METAINFO, new Object[] {"0"}, null);
        // Starting from the loader's own timestamp means no load happens while the remote
        // timestamp matches it.
        long prevTimestamp = loader.getLatestMetainfoTimestamp();
        while (!isCanceled()) {
            try {
                // An interrupt only ends the sleep early; the loop then goes on to poll.
                Thread.sleep(pollingPeriod);
            }
            catch (final InterruptedException exc) {}
            // Cancellation may arrive during the sleep; checking here avoids one more poll after
            // it.
            if (isCanceled()) {
                break;
            }

            try {
                long newTimestamp;
                try {
                    newTimestamp = metainfoLocation.lastModified();
                }
                catch (final OngoingTransactionException exc) {
                    // timestamp is unknown while a transaction is ongoing
                    newTimestamp = -1L;
                }
                // Any difference, older or newer, starts a load; -1 from an ongoing transaction
                // also differs from a known timestamp.
                if (prevTimestamp != newTimestamp) {
                    final DomainTreeRefreshingObserver observer = fsa.getDomainManagerPrv().getDomainTreeRefreshingObserver();
                    observer.domainTreeRefreshingStarted();
                    boolean refreshedSuccessfully = false;
                    try {
                        loader.load(newTimestamp);  // @TODO !!! avoid fields of loader
                        // This is read from the loader, not from newTimestamp; if load throws, the
                        // old value stays and the next pass tries again.
                        prevTimestamp = loader.getLatestMetainfoTimestamp();  // keeps prev timestamp unchanged in the case of exception
                        fsa.getDomainManagerPrv().updateDomainTree(loader);
                        refreshedSuccessfully = true;
                    }
                    catch (final RetryLimitExceededException exc) {
                        // may try again after the next sleep
                    }
                    catch (final DomainDbLoadingException exc) {
                        // RetryLimitExceededException is a subclass, so it is caught first and
                        // never reaches the observer; only other load errors are reported.
                        observer.domainTreeRefreshingFailure(exc);
                    }
                    catch (final InterruptedException exc) {
                        // When canceled, leaving the loop ends the thread; the finally block still
                        // reports finished, with false. Otherwise the load is tried after the next sleep.
                        if (isCanceled()) {
                            break;  // @TODO set the refreshedSuccessfully flag accordingly
                        }
                    }
                    finally {
                        // Every started call is paired with a finished call, whatever the outcome;
                        // success is true only after the tree was updated.
                        observer.domainTreeRefreshingFinished(refreshedSuccessfully);
                    }
                }
            }
            catch (final IOException exc) {
                // @TODO handle this somehow
            }
        }
    }

    /**
     * Cancels the thread.
     *
     * In case of this class, handles cancellation request by telling domain database loader to cancel further activity.
     */
    public void cancel() {
        // The loader is told first so that a load in progress can stop, then the flag checked by
        // the run loop is set.
        loader.cancel();
        super.cancel();
    }
}
