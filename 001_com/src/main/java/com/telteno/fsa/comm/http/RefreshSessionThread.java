/*
 * Keeps a server session alive by calling closeOrRefreshSession("RefreshSession") whenever a full
 * update period has passed since the manager's last request. It sleeps until the last request time
 * plus the update period. Because that time is read again on each pass, any request made in the
 * meantime pushes the wake-up later. When a refresh fails and no request has succeeded within the
 * manager's timeout, it marks the connection broken and ends. If the server reports that the
 * session is no longer valid, it also ends. cancelAndWait stops the thread from any other thread
 * and waits for it to finish.
 */
package com.telteno.fsa.comm.http;

import com.telteno.common.lang.ThreadUtils;
import com.telteno.fsa.comm.ConnectionEvent;

import java.io.IOException;

final class RefreshSessionThread extends Thread {

    private final HttpManager httpManager;

    /**
     * Volatile so a cancel set by another thread is seen at the next check in run.
     */
    private volatile boolean canceled = false;

    RefreshSessionThread(final HttpManager manager) {
        super("FSMS Locking Thread");
        this.httpManager = manager;
        setPriority(Thread.MAX_PRIORITY);
        // Daemon, so a thread that is never cancelled does not keep the JVM running.
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!canceled) {
            long timeToSleep;

            // Example: last request at 10000 ms, update period 3000 ms, now 12000 ms gives a sleep
            // of 1000 ms. A sleep cut short by an interrupt simply recomputes the remaining time.
            while ((timeToSleep = getTimeToSleep()) > 0) {
                try {
                    Thread.sleep(timeToSleep);
                }
                catch (InterruptedException ex) {
                    //do nothing. Loop again
                }
                // Checked after every wake-up, so an interrupt from cancelAndWait ends the thread
                // without a further refresh.
                if (canceled) {
                    return;
                }

            } //while

            try {
                httpManager.closeOrRefreshSession("RefreshSession");
            }
            catch (IOException ex) {
                // A failure only breaks the connection once the time since the last request
                // reaches the manager's timeout; before that the outer loop tries again as soon as
                // getTimeToSleep is no longer positive.
                if (System.currentTimeMillis() - httpManager.getTimeOfLastRequest() >= httpManager.getTimeout()) {
                    // the broken event code is computed but not passed on
                    convertResponseCodeToBrokenEventCode(ex);
                    httpManager.setConnectionBroken();
                    return;
                }

                if (ex instanceof FSMSResponseCodeException) {
                    final FSMSResponseCodeException exception = (FSMSResponseCodeException) ex;
                    int code = exception.getResponseCode();
                    // An invalid session cannot be refreshed, so the thread ends here without
                    // marking the connection broken.
                    if (code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                        return; //there is no reason to do updating again.
                    }
                }
            }

        }
    }

    /**
     * SESSION_NOT_VALID and CONFLICT map to CONFLICT_BROKEN, ERROR maps to SERVER_ERROR_BROKEN and
     * BUSY maps to SERVER_BUSY_BROKEN. Any other code, or an IOException that is not an
     * FSMSResponseCodeException, maps to CANNOT_LOCK_BROKEN.
     */
    private int convertResponseCodeToBrokenEventCode(IOException ex) {
        final int brokenEventCode;
        if (ex instanceof FSMSResponseCodeException) {
            final FSMSResponseCodeException exception = (FSMSResponseCodeException) ex;
            int code = exception.getResponseCode();
            switch (code) {
                case FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID:
                case FSMSResponseCode.FSMS_ADM_CONFLICT:
                    brokenEventCode = ConnectionEvent.CONFLICT_BROKEN;
                    break;
                case FSMSResponseCode.FSMS_ADM_ERROR:
                    brokenEventCode = ConnectionEvent.SERVER_ERROR_BROKEN;
                    break;
                case FSMSResponseCode.FSMS_ADM_BUSY:
                    brokenEventCode = ConnectionEvent.SERVER_BUSY_BROKEN;
                    break;
                default:
                    brokenEventCode = ConnectionEvent.CANNOT_LOCK_BROKEN;

            }

        } else {
            brokenEventCode = ConnectionEvent.CANNOT_LOCK_BROKEN;
        }
        return brokenEventCode;
    }

    private long getTimeToSleep() {
        final long timeToWakeUp = httpManager.getTimeOfLastRequest() + httpManager.getUpdatePeriod();

        return timeToWakeUp - System.currentTimeMillis();

    }

    void cancelAndWait() {
        canceled = true;
        // When the thread cancels itself it skips the interrupt and the join, since joining itself
        // would never return; run then ends at its next cancel check.
        if (Thread.currentThread() != this) {
            interrupt();
            ThreadUtils.joinWithoutInterruption(this);
        }
    }
}
