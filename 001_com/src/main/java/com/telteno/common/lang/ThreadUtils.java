/*
 * Waits for a thread or a monitor without letting Thread.interrupt cut the wait short, and wraps
 * runnables so their failures reach a handler. Each wait loops on InterruptedException and only
 * records it; after the wait has ended normally, the interrupted flag is set again. Callers must
 * therefore check the flag themselves if they care about the interruption.
 */
package com.telteno.common.lang;

/**
 * Waiting that is not broken off by {@link Thread#interrupt()}. An interruption met while
 * waiting is kept: the thread's interrupted flag is set again when the wait ends.
 */
public final class ThreadUtils {

    /**
     * Waits until <code>thread</code> dies.
     */
    public static void joinWithoutInterruption(Thread thread) {
        boolean interrupted = false;
        while (true) {
            try {
                // A join broken by an interruption is simply started again.
                thread.join();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            // Restored only after the loop, since setting the flag inside it would make the next
            // join throw at once and spin.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits once on <code>lock</code>, whose monitor the caller holds, until notified (or woken
     * spuriously, so callers re-check their condition).
     */
    public static void waitWithoutInterruption(Object lock) {
        boolean interrupted = false;
        while (true) {
            try {
                // Requires the caller to hold the monitor of lock, or wait throws
                // IllegalMonitorStateException.
                lock.wait();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Wraps <code>runnable</code> so that whatever it throws goes to <code>handler</code> instead of
     * ending the calling thread (or, in a scheduled executor, all later runs).
     */
    public static Runnable protect(final Runnable runnable, final Thread.UncaughtExceptionHandler handler) {
        return new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    // Errors as well as exceptions are caught, and the handler is told the thread
                    // that ran the task.
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }
        };
    }

    private ThreadUtils() {
    }
}
