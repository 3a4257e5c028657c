package com.telteno.shaded.common.awt;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/** Helper class to solve classic AWT dead-locks and access problem when
 * accessing AWT/Swing components from different threads than EventQueue
 * dispatch thread (EDT).
 *
 * @see EventQueue
 * @see EventQueue#isDispatchThread()
 * @see EventQueue#invokeAndWait(java.lang.Runnable)
 * @see EventQueue#invokeLater(java.lang.Runnable)
 */
public final class EventQueueUtilities {

    private EventQueueUtilities() {}

    /**
     * Simply invokes passed <code>Runnable</code> to EDT and returns
     * without waiting it to happen. 
     */
    public static void invokeLater(final Runnable target) {
        // Returns before target runs. Exceptions thrown by target surface on the EDT, not here.
        EventQueue.invokeLater(target);
    } // invokeLater(Runnable)

    /**
     * Asserts that passed <code>Runnable</code> will run at EDT. 
     * If this is already called from EDT, this just runs code,
     * otherwise passes to EDT and waits of its completion.
     * <code>InvocationTargetException</code> is caught internally and
     * its cause rethrown if unchecked, otherwise wrapped in an
     * <code>Error</code>.
     *
     * @throws Error due to any <code>InvocationTargetException</code>
     * exception in EDT.
     */
    public static void invokeAndWait(final Runnable target) {
        // EventQueue.invokeAndWait throws an Error when called on the EDT, so there the target is
        // run directly. Its exceptions then propagate unwrapped.
        if (EventQueue.isDispatchThread()) {
            target.run();
        } else {
            try {
                EventQueue.invokeAndWait(target);
            } catch (InterruptedException ex) {
                /* Not expected to be interrupted. */
                throw new RuntimeException("unexpected InterruptedException: "
                        + ex);
            } catch (InvocationTargetException ex) {
                /* Convert this checked exception to unchecked type. */
                final Throwable origEx = ex.getTargetException();
                // Unchecked causes are rethrown as they are. Only a checked cause is wrapped in an
                // Error.
                if (origEx instanceof RuntimeException) {
                    throw (RuntimeException) origEx;
                }
                if (origEx instanceof Error) {
                    throw (Error) origEx;
                }
                throw new Error("unexpected exception: " + ex);
            }
        }
    } // invokeAndWait(Runnable)

    /**
     * Runs given <code>Runnable</code> directly if called from EDT,
     * otherwise passes it to EDT without waiting.
     *
     * @see EventQueueUtilities#invokeAndWait(java.lang.Runnable)
     * @see EventQueueUtilities#invokeLater(java.lang.Runnable)
     */
    public static void invokeInEDT(final Runnable target) {
        // On the EDT this finishes before returning. Elsewhere it returns at once, so callers
        // cannot rely on completion.
        if (EventQueue.isDispatchThread()) {
            target.run();
        } else {
            EventQueue.invokeLater(target);
        }
    } // invokeInEDT(Runnable)

    /**
     * Simply invokes passed <code>ValueRetriever</code> to retrieve <code>byte</code>
     * value and returns it here. 
     *
     * @param target <code>ValueRetriever</code> reading byte value.
     */
    public static byte getByteValue(final ValueRetriever target) {
        // The result is read from the target's field only after retrieveValue has returned. The
        // same applies to the getters below.
        target.retrieveValue(0);
        return target.byteResult;
    }

    /**
     * Simply invokes passed <code>ValueRetriever</code> to retrieve <code>short</code>
     * value and returns it here. 
     *
     * @param target <code>ValueRetriever</code> reading short value.
     */
    public static short getShortValue(final ValueRetriever target) {
        target.retrieveValue(1);
        return target.shortResult;
    }

    /**
     * Simply invokes passed <code>ValueRetriever</code> to retrieve <code>char</code>
     * value and returns it here. 
     *
     * @param target <code>ValueRetriever</code> reading char value.
     */
    public static char getCharValue(final ValueRetriever target) {
        target.retrieveValue(2);
        return target.charResult;
    }

    /**
     * Simply invokes passed <code>ValueRetriever</code> to retrieve <code>int</code>
     * value and returns it here. 
     *
     * @param target <code>ValueRetriever</code> reading int value.
     */
    public static int getIntValue(final ValueRetriever target) {
        target.retrieveValue(3);
        return target.intResult;
    }

    /**
     * Simply invokes passed <code>ValueRetriever</code> to retrieve <code>long</code>
     * value and returns it here. 
     *
     * @param target <code>ValueRetriever</code> reading long value.
     */
    public static long getLongValue(final ValueRetriever target) {
        target.retrieveValue(4);
        return target.longResult;
    }

    /**
     * Simply invokes passed <code>ValueRetriever</code> to retrieve <code>boolean</code>
     * value and returns it here. 
     *
     * @param target <code>ValueRetriever</code> reading boolean value.
     */
    public static boolean getBooleanValue(final ValueRetriever target) {
        target.retrieveValue(5);
        return target.booleanResult;
    }

    /**
     * Simply invokes passed <code>ValueRetriever</code> to retrieve <code>float</code>
     * value and returns it here. 
     *
     * @param target <code>ValueRetriever</code> reading float value.
     */
    public static float getFloatValue(final ValueRetriever target) {
        target.retrieveValue(6);
        return target.floatResult;
    }

    /**
     * Simply invokes passed <code>ValueRetriever</code> to retrieve <code>double</code>
     * value and returns it here. 
     *
     * @param target <code>ValueRetriever</code> reading double value.
     */
    public static double getDoubleValue(final ValueRetriever target) {
        target.retrieveValue(7);
        return target.doubleResult;
    }

    /**
     * Simply invokes passed <code>ValueRetriever</code> to retrieve <code>Object</code>
     * value and returns it here. 
     *
     * @param target <code>ValueRetriever</code> reading object value.
     */
    public static Object getObjectValue(final ValueRetriever target) {
        target.retrieveValue(8);
        return target.objectResult;
    }
} // class EventQueueUtilities
