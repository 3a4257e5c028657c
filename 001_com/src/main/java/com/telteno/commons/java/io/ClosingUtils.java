/*
 * Two static helpers, one for Closeable and one for FileLock, that do nothing for null and
 * suppress IOException.
 */
package com.telteno.commons.java.io;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * Closing of resources in <code>finally</code> blocks, where a failure to close must not hide the
 * outcome of the work done before.
 */
public final class ClosingUtils {

    /**
     * Closes <code>closeable</code>, ignoring <code>null</code> and any {@link IOException}.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is caught; a RuntimeException thrown by close still reaches the
                // caller.
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Releases <code>lock</code>, ignoring <code>null</code> and any {@link IOException}.
     */
    public static void releaseQuietly(FileLock lock) {
        if (lock != null) {
            try {
                // As with close, a RuntimeException from release is not caught.
                lock.release();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * No instances; both helpers are static.
     */
    private ClosingUtils() {
    }
}
