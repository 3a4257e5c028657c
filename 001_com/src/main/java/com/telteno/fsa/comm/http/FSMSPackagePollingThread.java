/*
 * Runs a background daemon thread that keeps one server-side polling session open for a package
 * type and repeatedly fetches package changes over HTTP. It hands each batch of changes to the
 * session's PackagesListeners as new, modified or deleted events. The run loop alternates two
 * phases: a sleep sized from the polling period minus the time the last fetch took, and a
 * GetChanges request. The response is parsed either as counted quoted location lines or as inline
 * package content. Other threads steer the loop by setting the shared flags (start, needStart,
 * needStop, wait, refresh, shouldStop) and then calling interrupt(), which wakes the loop from
 * sleep or from the wait() in ifWait. A property listener re-reads the polling settings and can
 * stop polling with FinishPolling, restart it, or change its period; cancelAndWait ends the
 * thread.
 */
package com.telteno.fsa.comm.http;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ThreadUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.InvalidDataFormat;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageType;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fsa.comm.PackagesListener;
import com.telteno.fsa.comm.PollingThreadBase;
import com.telteno.fsa.domain.DomainManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * FSMS-specific PackagePollingThread.
 *
 */
final class FSMSPackagePollingThread extends PollingThreadBase {

    /** The identities, or {@code null}. */
    private final Object[] identities = null;

    /** The type. */
    private PackageType type;

    /**
     * Constructor.
     *
     * @param fsa the FSA private API
     * @param httpManager the HTTP manager
     * @param packageTypeID the package type ID
     * @param eventType mask of event types
     * @param p the polling session
     */
    FSMSPackagePollingThread(FsaPrivateApi fsa, final HttpManager httpManager,
            final int packageTypeID, final int eventType, HttpPollingSession p) {
        this.fsa = fsa;
        this.packageTypeId = packageTypeID;
        this.manager = httpManager;
        pollingSession = p;
        domainManager = fsa.getDomainManagerPrv();
        // The configured default period is read only when the mask contains all three of NEW,
        // MODIFIED and DELETED; otherwise DEFAULT_POLLING_TIME keeps the 0 set by the instance
        // initializer, which runs before this body.
        if ((eventType & PackagesEvent.NEW) > 0 &&
            (eventType & PackagesEvent.MODIFIED) > 0 &&
            (eventType & PackagesEvent.DELETED) > 0) {
            DEFAULT_POLLING_TIME = fsa.getSessionManagerPrv().getIntProperty(
                    "fsa.comm.PackagePollingPeriod");
        }

        // Priority is MIN_PRIORITY + 1, that is 2. Daemon status lets the JVM exit while the loop
        // is parked, and it has to be set before the thread is started.
        setPriority(Thread.MIN_PRIORITY + 1);
        setDaemon(true);
        setDescriptiveName();

        // Runs last because its fallbacks read DEFAULT_POLLING_TIME, which must already be
        // settled.
        initPollingPeriod();
    }

    /**
     * Gets the identities, or {@code null} if this thread is not for any
     * particular identities.
     *
     * @return the identities, or {@code null}
     */
    Object[] getIdentities() {
        // The field is final and initialised to null, so this returns null.
        return identities;
    }

    /**
     * Sets a {@linkplain Thread#setName(String) descriptive name} for this
     * thread.
     */
    private void setDescriptiveName() {
        // Produces a name such as "Comm Dir Polling Thread [PackageType=5; Identities=null]";
        // identities, when present, are joined with commas.
        StringBuilder buf = new StringBuilder("Comm Dir Polling Thread [PackageType=");

        buf.append(packageTypeId);
        buf.append("; Identities=");
        if (identities != null) {
            int im = identities.length;
            for (int i = 0; i < im; i++) {
                buf.append(identities[i]);
                if (i < im - 1) {
                    buf.append(',');
                }
            }
        } else {
            buf.append("null");
        }
        buf.append(']');
        setName(buf.toString());
    }

    /**
     * Only sets the flag. The loop parks at its next ifWait, and clearing the flag does not wake a
     * thread already inside wait() unless it is also interrupted.
     */
    void waitNow(boolean flag) {
        wait = flag;
    }

    /**
     * Forces a fresh StartPolling. With start false and needStart true, an interrupt during sleep
     * makes the handler continue to the loop top, which calls startPolling if the period is
     * positive or a one-time poll is pending. An interrupt during the fetch phase also continues,
     * because start is false.
     */
    void reconnect() {
        wait = false;
        start = false;
        needStart = true;
        interrupt();
    }

    /**
     * Parks the polling thread on its own monitor; in this class it is woken by interrupt(), and
     * the InterruptedException reaches run's handlers. A pending stop is carried out first, by
     * sending FinishPolling while the session is still active.
     */
    void ifWait() throws InterruptedException {
        if (wait) {
            synchronized (this) {
                if (needStop && start) {
                    finishPolling();
                }
                wait();
            }
        }
    }

    /**
     * Read when an interrupt reaches the fetch phase: with refresh set and a session active, the
     * loop performs one poll even if the period is 0.
     */
    void setRefresh(boolean refr) {
        refresh = refr;
    }

    /**
     * The main thread routine. Runs until the thread is cancelled; runtime
     * exceptions are logged.
     */
    @Override
    public void run() {
        // Time at which the current sleep began, or 0 if no sleep was entered in this pass.
        long sleepedTime;
        // Set by a refresh interrupt; it lets the loop start polling and fetch once even though
        // the period is 0.
        boolean waitOneTime = false;

        try {
            addPollingPeriodListener();
            // The resolved type is used by list-based events and by createPackageLocation's method
            // check.
            type = manager.findPackageType(packageTypeId);

            for (;;) {
                sleep = false;
                // Turns a stop request into InterruptedException, which the outer handler treats
                // as the end of the thread.
                checkInterrupted();

                // A session is started only when a period is set or a one-time poll is pending,
                // only if none is active, and only if needStart asks for it. A failed startPolling
                // leaves needStart set, so the next pass retries.
                if (!((getPollingPeriod() > 0) || waitOneTime)) {
                    // We have to wait, because polling period - 0.
                    ;
                } else {
                    if (!start) { // Only one Polling Thread for polling pages.
                        if (needStart) {
                            startPolling();
                        }
                    }
                }
                sleepedTime = 0;
                try {
                    sleep = true;
                    long s = 0;
                    // With period 0, the sleep length falls back to DEFAULT_POLLING_TIME.
                    if (getPollingPeriod() > 0) {
                        s = getPollingPeriod();
                    } else {
                        s = (long) DEFAULT_POLLING_TIME;
                    }
                    // getChangesTime holds how long the last fetch took, so fetches start about
                    // one period apart. Example: a 5000 ms period and a 1200 ms fetch give toSleep
                    // 3800; a fetch lasting the whole period or longer skips the sleep.
                    if (getChangesTime < s) {
                        long toSleep = s - getChangesTime;
                        if (toSleep < 0) {
                            toSleep = 100; // Anyway wait a little bit to look at event code.
                        }

                        // The scheduler's reduction is applied only if more than 100 ms would
                        // remain. For a 3800 ms sleep, a reduction of 3000 leaves 800 and is used;
                        // a reduction of 3750 would leave 50, so it is ignored and 3800 is slept.
                        int decreseTime = manager.getThreadSheduler().threadSleep(this);
                        if (decreseTime > 0 && toSleep - decreseTime > 100) {
                            toSleep = toSleep - decreseTime;
                        }

                        sleepedTime = System.currentTimeMillis();
                        Thread.sleep(toSleep);
                        getChangesTime = System.currentTimeMillis();
                    }
                } catch (InterruptedException ex) {
                    // Interrupted during sleep: a stop request leaves run through the outer
                    // handler.
                    if (shouldStop) {
                        throw ex;
                    }
                    // A pending restart with no active session goes back to the loop top to call
                    // startPolling. With needStart and start both true, the handler falls through
                    // to the fetch phase.
                    if (needStart) {
                        if (!start) {
                            continue;
                        }
                    } else {
                        // Otherwise the time already slept is credited, so the next pass sleeps
                        // only the remainder. Example: with period 5000 and a previous fetch of
                        // 1000, the planned sleep is 4000; interrupted after 1500, getChangesTime
                        // becomes 2500 and the next sleep is 2500. Because s is recomputed, a
                        // changed period takes effect.
                        if (sleepedTime != 0) { // If in sleep mode.
                            long st = System.currentTimeMillis() - sleepedTime;
                            getChangesTime = getChangesTime + st;
                            continue;
                        }
                    }
                }

                try {
                    // With no period and no one-time poll, the thread parks until interrupted; the
                    // continue then re-runs the start and sleep logic under the changed settings.
                    if ((!(getPollingPeriod() > 0)) && (!waitOneTime)) {
                        waitNow(true);
                        ifWait();
                        continue; // While period = 0 we don't do anything.
                    }
                    // Honours a park request raised by another thread before the GetChanges
                    // request is sent.
                    ifWait();
                    getChangesTime = System.currentTimeMillis();

                    getChanges();
                    getChangesTime = System.currentTimeMillis() - getChangesTime;
                    // Checked again so that a stop raised during the fetch sends FinishPolling
                    // before the next sleep.
                    ifWait();
                    // After a one-time poll the request flags are cleared and the thread parks
                    // until the next interrupt, whatever the period.
                    if (waitOneTime) {
                        waitOneTime = false;
                        refresh = false;
                        waitNow(true);
                        ifWait();
                    }
                } catch (InterruptedException exe) {
                    if (shouldStop) {
                        throw exe;
                    }
                    // With an active session and refresh set, wait is cleared and the next pass
                    // fetches once. Any other interrupt just starts a new pass.
                    if (start && refresh) {
                        waitOneTime = true;
                        wait = false;
                        continue; // Make one polling.
                    } else {
                        continue;
                    }
                } catch (RuntimeException th) {
                    // A failed fetch is logged and the loop keeps running; resetting the duration
                    // to 0 makes the next sleep a full period.
                    getChangesTime = 0;
                    ErrorLog.log(th);
                }
            }
        } catch (InterruptedException ignored) {
            // Stop requested.
        } catch (RuntimeException ex) {
            // Runtime exceptions raised outside the fetch phase, such as from startPolling, the
            // scheduler or the setup calls, are logged and end the thread.
            ErrorLog.log(ex);
        }
    }

    /**
     * True from the start of a sleep phase until the next pass begins, including while getChanges
     * runs.
     */
    boolean getSleep() {
        return sleep;
    }

    public int getPollingPeriodTime() {
        return pollingPeriod;
    }

    /**
     * Takes the initial snapshot of the three settings that updatePollingPeriod compares against,
     * and sets needStart so the first pass starts a session.
     */
    private void initPollingPeriod() {
        needStart = true;
        needStop = false;
        oldDisableAll = fsa.getSessionManagerPrv().getBooleanProperty(
                "fsa.comm.disableAllPollingPeriods");
        oldRecoveryValue = fsa.getSessionManagerPrv().getProperty(
                "fsa.comm.recovery.PackagePollingPeriod" + getPollingPeriodId());
        oldPollingPeriod = fsa.getSessionManagerPrv().getProperty(
                "fsa.comm.PackagePollingPeriod" + getPollingPeriodId());

        // Disabling all periods, or having any recovery value for this period id, turns polling
        // off with a period of 0; the recovery value's content is not used.
        if (oldDisableAll || oldRecoveryValue != null) {
            pollingPeriod = 0;
            return;
        }

        // A missing or unparsable per-id value falls back to DEFAULT_POLLING_TIME. When the event
        // mask lacks any of the three bits, that fallback is 0 and the thread idles until a
        // setting changes.
        String pollingPeriodStr = oldPollingPeriod;
        try {
            if (pollingPeriodStr != null) {
                pollingPeriod = IntegerUtils.parseInt(pollingPeriodStr);
            } else {
                pollingPeriod = DEFAULT_POLLING_TIME;
            }
        } catch (FNumberFormatException ex) {
            pollingPeriod = DEFAULT_POLLING_TIME;
        }
    }

    /**
     * Called on whichever thread fires the property change, not on the polling thread; it steers
     * the loop only through flags and interrupt().
     */
    private void updatePollingPeriod() {
        boolean newDisableAll = fsa.getSessionManagerPrv().getBooleanProperty(
                "fsa.comm.disableAllPollingPeriods");
        String newRecoveryValue = fsa.getSessionManagerPrv().getProperty(
                "fsa.comm.recovery.PackagePollingPeriod" + getPollingPeriodId());
        String newPollingPeriod = fsa.getSessionManagerPrv().getProperty(
                "fsa.comm.PackagePollingPeriod" + getPollingPeriodId());

        // Returns early when nothing relevant changed. The recovery value counts only as present
        // or absent, so replacing one recovery value with another triggers nothing.
        if (newDisableAll == oldDisableAll &&
            ((newRecoveryValue == null && oldRecoveryValue == null) ||
             (newRecoveryValue != null && oldRecoveryValue != null)) &&
            (newPollingPeriod == null ? oldPollingPeriod == null
                    : newPollingPeriod.equals(oldPollingPeriod))) {
           return;
        }

        // The snapshot is updated before acting, so later events compare against these values.
        oldPollingPeriod = newPollingPeriod;
        oldRecoveryValue = newRecoveryValue;
        oldDisableAll = newDisableAll;
        int temp = pollingPeriod;

        // Turning polling off marks an active session for stopping and tells the loop to park, so
        // the next ifWait sends FinishPolling and then waits. The period becomes 0 in either case.
        if (newDisableAll || (newRecoveryValue != null)) {
            if (start) {
                needStop = true;
                waitNow(true);
                interrupt();
            }
            pollingPeriod = 0;
            return;
        }

        try {
            if (newPollingPeriod != null) {
                pollingPeriod = IntegerUtils.parseInt(newPollingPeriod);
            } else {
                pollingPeriod = DEFAULT_POLLING_TIME;
            }
        } catch (FNumberFormatException ex) {
            pollingPeriod = DEFAULT_POLLING_TIME;
        }
        // Coming from period 0, a session that is not active is restarted by setting needStart and
        // waking the parked loop; if a session is still active, nothing is signalled. From a
        // non-zero period the loop is woken so that the new period applies at once, not after the
        // current sleep.
        if (temp == 0) {
            if (!start) {
                needStart = true;
                waitNow(false);
                interrupt();   // Will start.
            }
        } else {
            waitNow(false);
            interrupt();
        }
    }

    private void addPollingPeriodListener() {
        fsa.getSessionManagerPrv().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public final void propertyChange(final PropertyChangeEvent e) {
                final String name = e.getPropertyName();
                // Matches the per-id recovery and period keys and the global disable key; any
                // other property is ignored.
                if (name.equals("fsa.comm.recovery.PackagePollingPeriod" + getPollingPeriodId()) ||
                    name.equals("fsa.comm.disableAllPollingPeriods") ||
                    name.equals("fsa.comm.PackagePollingPeriod" + getPollingPeriodId())) {
                    updatePollingPeriod();
                }
            }
        });
    }

    /**
     * Notifies all of the registered listeners that some new Packages are
     * available.
     */
    private void notifyNewPackagesListeners(List packages) {
        // List-based events carry the resolved PackageType; the session's listener set is fetched
        // on each call.
        final PackagesEvent event = new HttpPackagesEvent(this, manager, type,
                PackagesEvent.NEW, packages);
        final Set listeners = pollingSession.getPackagesListeners();

        for (Object pollingListener : listeners) {
            notifyListenerImpl((PackagesListener) pollingListener, event, PackagesEvent.NEW);
        }
    }

    private void notifyNewPackagesListenersWithContent(MultiplePackageInputStream in) {
        // Content events carry the raw package type id and a stream positioned on the package
        // data. Listeners must read it during the callback, because getChanges drains and closes
        // it right after this returns.
        final PackagesEvent event = new HttpPackagesEvent(this, manager, packageTypeId,
                PackagesEvent.NEW, in);
        final Set listeners = pollingSession.getPackagesListeners();

        for (Object pollingListener : listeners) {
            notifyListenerImpl((PackagesListener) pollingListener, event, PackagesEvent.NEW);
        }
    }

    /**
     * Notifies all of the registered listeners that some Packages are modified.
     */
    private void notifyModifiedPackagesListeners(List packages) {
        final PackagesEvent event = new HttpPackagesEvent(this, manager, type,
                PackagesEvent.MODIFIED, packages);
        final Iterator iterator = pollingSession.getPackagesListeners().iterator();

        while (iterator.hasNext()) {
            final PackagesListener pollingListener = (PackagesListener) iterator.next();
            notifyListenerImpl(pollingListener, event, PackagesEvent.MODIFIED);
        }
    }

    private void notifyModifiedPackagesListenersWithContent(MultiplePackageInputStream in) {
        // The event is built with the NEW code, but each listener receives it through
        // packagesModified, since dispatch follows the third argument of notifyListenerImpl.
        final PackagesEvent event = new HttpPackagesEvent(this, manager, packageTypeId,
                PackagesEvent.NEW, in);
        final Iterator iterator = pollingSession.getPackagesListeners().iterator();

        while (iterator.hasNext()) {
            final PackagesListener pollingListener = (PackagesListener) iterator.next();
            notifyListenerImpl(pollingListener, event, PackagesEvent.MODIFIED);
        }
    }


    /**
     * Notifies all of the registered listeners that some Packages are
     * deleted.
     */
    private void notifyDeletedPackagesListeners(List packages) {
        // In content mode this is called even when the list is empty; in list mode it is called
        // only for a non-empty list.
        final PackagesEvent event = new HttpPackagesEvent(this, manager, type,
                PackagesEvent.DELETED, packages);
        final Iterator iterator = pollingSession.getPackagesListeners().iterator();

        while (iterator.hasNext()) {
            final PackagesListener pollingListener = (PackagesListener) iterator.next();
            notifyListenerImpl(pollingListener, event, PackagesEvent.DELETED);
        }
    }

    /**
     * A RuntimeException from one listener is logged and the remaining listeners are still
     * notified; a code other than the three event constants notifies nothing.
     */
    private void notifyListenerImpl(PackagesListener pollingListener, PackagesEvent event, int code) {
        try {
            switch (code) {
                case PackagesEvent.NEW:
                    pollingListener.newPackagesAvailable(event);
                    break;
                case PackagesEvent.MODIFIED:
                    pollingListener.packagesModified(event);
                    break;
                case PackagesEvent.DELETED:
                    pollingListener.packagesDeleted(event);
                    break;
            }
        } catch (RuntimeException ex) {
            ErrorLog.log(ex);
        }
    }

    /**
     * Cancels the thread and waits until it terminates.
     * @param flag Send or Not Request to Finish Polling.
     */
    void cancelAndWait(boolean flag) {
        // The optional FinishPolling runs on the caller's thread, while the loop may still be
        // running.
        if (flag) {
            finishPolling();
        }
        // The interrupt wakes sleep or wait(), and both of the loop's handlers rethrow once
        // shouldStop is set, so run returns.
        shouldStop = true;
        interrupt();
        // Blocks until run returns, and is not cut short by interrupts to the calling thread.
        ThreadUtils.joinWithoutInterruption(this);
    }

    /**
     * Utility method that checks if the thread has been asked to stop and
     * throws an {@code InterruptedException} if so.
     *
     * @throws InterruptedException if the thread should stop
     */
    private void checkInterrupted() throws InterruptedException {
        if (shouldStop) {
            throw new InterruptedException();
        }
    }

    /**
     * Sends a polling finish request, if needed.
     */
    private void finishPolling() {
        if (!start) {
            return;
        }
        // Cleared before the request is sent, so ifWait does not send it again.
        needStop = false;

        final String str = FSMSRequestCompiler.compileFinishOrChangesPolling(manager, "FinishPolling", pollingSession.getID());
        final RequestInfo requestInfo = new RequestInfo(str, "FinishPolling");

        try {
            // Resets the fetch duration so the first sleep after a later restart is a full period.
            getChangesTime = 0;
            HttpURLConnection http = manager.prepareGetRequest(requestInfo);
            int code = manager.getResponseCode(http);
            if (code != FSMSResponseCode.FSMS_ADM_OK) {
                if (code == FSMSResponseCode.FSMS_ADM_CONFLICT) {
                    throw new HttpStatusConflictException(HttpStatusConflictException.CLOSE_PACKAGE);
                } else {
                    if ((code == FSMSResponseCode.FSMS_ADM_BUSY) || (code == FSMSResponseCode.FSMS_ADM_ERROR) || (code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED)
                            || (code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED) || (code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID)
                            || (code == FSMSResponseCode.FSMS_ADM_POLLINGID_INVALID)) {
                        throw new FSMSResponseCodeException(code);
                    }
                    throw new FSMSResponseCodeException(true, code);
                }
            }
            // An OK reply marks the session ended. An IOException does the same, so the loop can
            // start a new session once needStart is set.
            start = false;
        } catch (IOException ex) {
            start = false;
        }
    }

    /**
     * Gets the latest changes from the server. Parses them and calls
     * all of the methods from applied {@code PackagesListener}s.
     */
    private void getChanges() {
        // Sends GetChanges for the current session id. The response is read line by line through
        // one DataInputStream, which the finally block closes on every path, including error
        // replies.
        final String str = FSMSRequestCompiler.compileFinishOrChangesPolling(manager, "GetChanges", pollingSession.getID());

        DataInputStream in = null;
        RequestInfo requestInfo = new RequestInfo(str, "GetChanges");

        try {
            HttpURLConnection http = manager.prepareGetRequest(requestInfo);
            int code = manager.getResponseCode(http);
            in = new DataInputStream(manager.getInputStream(http));
            if (code != FSMSResponseCode.FSMS_ADM_OK) {
                if (code == FSMSResponseCode.FSMS_ADM_CONFLICT) {
                    throw new HttpStatusConflictException(HttpStatusConflictException.CLOSE_PACKAGE);
                } else {
                    if ((code == FSMSResponseCode.FSMS_ADM_BUSY) || (code == FSMSResponseCode.FSMS_ADM_ERROR) || (code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED)
                            || (code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED) || (code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) || (code == FSMSResponseCode.FSMS_ADM_POLLINGID_INVALID)) {
                        throw new FSMSResponseCodeException(code);
                    }

                    throw new FSMSResponseCodeException(true, code);
                }
            }

            // Content mode: each block header is followed by the packages' data rather than
            // location lines, and HttpPackageContentInputStream_4_3 reads that data from the same
            // stream.
            if (pollingSession.getContent()) {
                String nextLine = in.readLine();

                while (nextLine != null) {
                    if (nextLine.trim().length() == 0) {
                        nextLine = in.readLine();
                        continue;
                    }
                    // The header is reduced to its number by dropping the prefix and the final
                    // character, so "[1,3]" gives "3". A header too short to cut this way, or a
                    // non-numeric count, raises InvalidDataFormat.
                    if (nextLine.startsWith("[1,")) {
                        try {
                            nextLine = nextLine.substring("[1,".length(), nextLine.length() - 1);
                        } catch (StringIndexOutOfBoundsException s) {
                            throw new InvalidDataFormat();
                        }

                        int count; // Package count.
                        try {
                            count = IntegerUtils.parseInt(nextLine);
                        } catch (FNumberFormatException nf) {
                            throw new InvalidDataFormat();
                        }

                        HttpPackageContentInputStream_4_3 content = new HttpPackageContentInputStream_4_3(manager, domainManager, packageTypeId, in, count);
                        notifyNewPackagesListenersWithContent(content);

                        // Whatever the listeners left unread is skipped, so the outer reader
                        // resumes after this block; closeAll then runs unless a listener already
                        // closed the stream.
                        if (!content.isClose()) {
                            while (content.nextPackage() != null) {
                                // Empty.
                            }
                        }
                        if (!content.isClose()) {
                            content.closeAll();
                        }
                        nextLine = in.readLine();
                    } else if (nextLine.startsWith("[2,")) {

                        // Parsed like the new-package block; delivered through packagesModified.
                        try {
                            nextLine = nextLine.substring("[2,".length(), nextLine.length() - 1);
                        } catch (StringIndexOutOfBoundsException s) {
                            throw new InvalidDataFormat();
                        }

                        int count; // Package count.
                        try {
                            count = IntegerUtils.parseInt(nextLine);
                        } catch (FNumberFormatException nf) {
                            throw new InvalidDataFormat();
                        }

                        HttpPackageContentInputStream_4_3 content = new HttpPackageContentInputStream_4_3(manager, domainManager, packageTypeId, in, count);
                        notifyModifiedPackagesListenersWithContent(content);

                        if (!content.isClose()) {
                            while (content.nextPackage() != null) {
                                // Empty.
                            }
                        }
                        if (!content.isClose()) {
                            content.closeAll();
                        }
                        nextLine = in.readLine();
                    } else if (nextLine.startsWith("[4,")) {
                        // Deleted blocks carry no content; the next count lines are quoted
                        // location strings, as in list mode.
                        try {
                            nextLine = nextLine.substring("[4,".length(), nextLine.length() - 1);
                        } catch (StringIndexOutOfBoundsException s) {
                            throw new InvalidDataFormat();
                        }

                        int count; // Package count.
                        try {
                            count = IntegerUtils.parseInt(nextLine);
                        } catch (FNumberFormatException nf) {
                            throw new InvalidDataFormat();
                        }


                        List<HttpPackageLocation> dVector = new Vector<HttpPackageLocation>();
                        // Exactly count lines are consumed, even when some yield no location, so
                        // the next readLine is the line after the block.
                        while (count > 0) {
                            nextLine = in.readLine();
                            --count;

                             HttpPackageLocation linkTo = createPackageLocation(nextLine);
                             if (linkTo == null) {
                                 continue;
                             }

                             dVector.add(linkTo);
                        } // While there are some deleted packages.

                        notifyDeletedPackagesListeners(dVector);
                        nextLine = in.readLine();
                    } else {
                        // Lines that are neither blank nor a known header are skipped.
                        nextLine = in.readLine();
                    }
                }
                return;
            }

            // List mode: the headers "[1,N]", "[2,N]" and "[4,N]" open blocks of N quoted location
            // lines, mapped to types 1, 2 and 3; all locations are gathered before any listener is
            // notified.
            String nextLine = in.readLine();
            int type = 0;
            int count = 0; // Package count.
            List<HttpPackageLocation> nVector = new Vector<HttpPackageLocation>(); // New packages.
            List<HttpPackageLocation> mVector = new Vector<HttpPackageLocation>(); // Modified packages.
            List<HttpPackageLocation> dVector = new Vector<HttpPackageLocation>(); // Deleted packages.

            while (nextLine != null) {
                if (nextLine.trim().length() == 0) {
                    nextLine = in.readLine();
                    continue;
                }
                // A header is recognised only after the previous block's count is used up.
                // Example: "[1,2]", two locations, "[4,1]", one location gives two new and one
                // deleted. An unparsable count is ignored and leaves count unchanged.
                if (count <= 0) {
                    if (nextLine.startsWith("[1,")) {
                        type = 1;
                        try {
                            nextLine = nextLine.substring("[1,".length(), nextLine.length() - 1);
                        } catch (StringIndexOutOfBoundsException s) {
                            throw new InvalidDataFormat();
                        }
                        try {
                            count = IntegerUtils.parseInt(nextLine);
                        } catch (FNumberFormatException ignored) {
                        }
                        nextLine = in.readLine();
                        continue;
                    } else if (nextLine.startsWith("[2,")) {
                        type = 2;
                        try {
                            nextLine = nextLine.substring("[2,".length(), nextLine.length() - 1);
                        } catch (StringIndexOutOfBoundsException s) {
                            throw new InvalidDataFormat();
                        }
                        try {
                            count = IntegerUtils.parseInt(nextLine);
                        } catch (FNumberFormatException ignored) {
                        }
                        nextLine = in.readLine();
                        continue;
                    } else if (nextLine.startsWith("[4,")) {
                        type = 3;
                        try {
                            nextLine = nextLine.substring("[4,".length(), nextLine.length() - 1);
                        } catch (StringIndexOutOfBoundsException s) {
                            throw new InvalidDataFormat();
                        }
                        try {
                            count = IntegerUtils.parseInt(nextLine);
                        } catch (FNumberFormatException ignored) {
                        }
                        nextLine = in.readLine();
                        continue;
                    }
                }

                // Lines outside any counted block are still parsed and filed under the last
                // header's type. Before the first header the type is 0, and the switch drops those
                // locations.
                final HttpPackageLocation linkTo = createPackageLocation(nextLine);
                // A line that yields no location does not decrement count, so the block reads one
                // extra line in its place.
                if (linkTo == null) {
                    nextLine = in.readLine();
                    continue;
                }

                switch (type) {
                    case 1: // New Packages
                        nVector.add(linkTo);
                        break;
                    case 2: // Modified Packages
                        mVector.add(linkTo);
                        break;
                    case 3: // Deleted Packages
                        dVector.add(linkTo);
                        break;
                }
                --count;
                nextLine = in.readLine();
            } // While there are new lines.

            // Listeners are called only for non-empty lists, in the order new, modified, deleted,
            // and only after the whole response has been read; an IOException while reading skips
            // them all.
            if (nVector.size() > 0) {
                notifyNewPackagesListeners(nVector);
            }
            if (mVector.size() > 0) {
                notifyModifiedPackagesListeners(mVector);
            }
            if (dVector.size() > 0) {
                notifyDeletedPackagesListeners(dVector);
            }
        } catch (IOException ignored) {
        } finally {
            ClosingUtils.closeQuietly(in);
        }
    }

    /**
     * Every location line must be wrapped in double quotes. A package type method value of 2
     * selects the host-id form; any other value selects the slash-separated identity form.
     */
    private HttpPackageLocation createPackageLocation(String line)
            throws InvalidDataFormat {
        line = trimQuotes(line);
        if (type.getMethod() == 2) {
            return createIndexedPackageLocation(line);
        }
        return createConcatenatedPackageLocation(line);
    }

    private String trimQuotes(String line) throws InvalidDataFormat {
        // Requiring a length above 1 rejects a lone quote character; two quote characters give an
        // empty string.
        if (line.startsWith("\"") && line.endsWith("\"") && line.length() > 1) {
            return line.substring(1, line.length() - 1);
        }
        throw new InvalidDataFormat();
    }

    /**
     * Expects exactly "hostId/name", with hostId in base 36: "1z/pkg" gives 1*36+35 = 71. Any
     * other part count, a non-numeric id, or a domain that is not a Host yields null, which
     * callers skip.
     */
    private HttpPackageLocation createIndexedPackageLocation(final String input) {
        final String[] hostIdStrAndName = input.split("/");
        if (hostIdStrAndName.length != 2) {
            return null;
        }
        final String hostIdStr = hostIdStrAndName[0];
        final String name = hostIdStrAndName[1];
        try {
            final long hostId = Long.parseLong(hostIdStr, 36);
            final Domain host = domainManager.findDomain(hostId);
            if (!(host instanceof Host)) {
                return null;
            }
            return new HttpPackageLocation(name, packageTypeId,
                    new Object[] { host }, manager);
        } catch (NumberFormatException nf) {
            return null;
        }
    }

    /**
     * The last slash-separated part is the name and the parts before it become the identities:
     * "a/b/pkg" gives name "pkg" with identities "a" and "b". Because split drops trailing empty
     * strings, "a/" gives name "a". This method never returns null.
     */
    private HttpPackageLocation createConcatenatedPackageLocation(final String input) {
        final String[] identitiesAndName = input.split("/");
        final String name = identitiesAndName[identitiesAndName.length - 1];
        final Object[] identities = Arrays.copyOf(identitiesAndName,
            identitiesAndName.length - 1);
        return new HttpPackageLocation(name, packageTypeId, identities,
            manager);
    }

    int getID() {
        return pollingSession.getID();
    }

    /**
     * On success, stores the server-issued polling id in the session and marks the session active.
     * An IOException is swallowed and leaves needStart set, so the run loop retries on a later
     * pass.
     */
    void startPolling() {
        try {
            int id = manager.startPollingRequest(pollingSession.getPackageTypeID(),
                    pollingSession.getType(), pollingSession.getContent());
            pollingSession.setID(id);
            start = true;
            needStart = false;
        } catch (IOException ignored) {
        }
    }

    void setID(final int id) {
        pollingSession.setID(id);
    }

    boolean getContent() {
        return pollingSession.getContent();
    }

    HttpPollingSession getPollingSession() {
        return pollingSession;
    }

    /**
     * Sleep length when the period is 0, and the parse fallback for the period; it stays 0 unless
     * the constructor loads fsa.comm.PackagePollingPeriod.
     */
    private int DEFAULT_POLLING_TIME;
    private final FsaPrivateApi fsa;
    private final HttpManager manager;
    private final DomainManager domainManager;
    private final HttpPollingSession pollingSession;
    /**
     * True while a server-side polling session is active, from a successful startPolling until
     * finishPolling succeeds or reconnect clears it.
     */
    private boolean start;
    private boolean wait = false;
    private boolean sleep;
    /**
     * Set when polling is switched off; the next ifWait then sends FinishPolling.
     */
    private boolean needStop;
    /**
     * StartPolling is pending; the only code that clears it is a successful startPolling.
     */
    private boolean needStart;
    private boolean refresh;
    /**
     * The only volatile flag; it is written by cancelAndWait on the caller's thread and read at
     * each pass and in both interrupt handlers.
     */
    private volatile boolean shouldStop = false;
    /**
     * Usually the duration in ms of the last fetch, used to shorten the next sleep; while a fetch
     * is being timed it briefly holds a timestamp.
     */
    private long getChangesTime = 0;
    /**
     * Last seen values of the three settings, which updatePollingPeriod compares against.
     */
    private boolean oldDisableAll;
    private String oldRecoveryValue;
    private String oldPollingPeriod;
    {
        // Runs before the constructor body, so the constructor may replace DEFAULT_POLLING_TIME,
        // and initPollingPeriod sets needStart and needStop again.
        start = false;
        sleep = false;
        refresh = false;
        needStop = false;
        needStart = true;
        DEFAULT_POLLING_TIME = 0;
    }

}
