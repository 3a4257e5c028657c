package com.telteno.common.awt;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Some convenience functions for dealing with the AWT event queue.
 */
public final class EventQueueUtilities {

    private EventQueueUtilities() {
    }

    /**
     * Queue the given runnable target to be run in the EDT when it's free.
     * Use for operations that you do not currently expect any results from.
     * @param target The Runnable to run in the EDT.
     */
    public static void invokeLater(Runnable target) {
        EventQueue.invokeLater(target);
    }

    /**
     * Run the given runnable target in the EDT and wait until the task is
     * completed. If called from the EDT itself, the target is run directly.
     * @param target The Runnable to run in the EDT.
     */
    public static void invokeAndWait(Runnable target) {
        // On the EDT the target runs directly. EventQueue.invokeAndWait throws an Error when
        // called from the dispatch thread.
        if (EventQueue.isDispatchThread()) {
            target.run();
        } else {
            try {
                EventQueue.invokeAndWait(target);
            } catch (InterruptedException ex) {
                // The interrupt flag is restored, and the method returns without knowing whether
                // the target ran.
                Thread.currentThread().interrupt(); // Propagate back.
            } catch (InvocationTargetException ex) {
                // The target's own exception is the cause inside the wrapped
                // InvocationTargetException.
                throw new RuntimeException(ex); // Re-raised as unchecked.
            }
        }
    }

    /**
     * Run the given runnable target in the EDT. If you're calling this
     * from the EDT, the <code>target</code> Runnable will be executed
     * before the method returns. From any other thread the target is
     * queued and this method returns without waiting for it to run.
     * @param target The Runnable to run in the EDT.
     */
    public static void invokeInEdt(Runnable target) {
        if (EventQueue.isDispatchThread()) {
            target.run();
        } else {
            // From other threads this returns at once, and the target runs later.
            EventQueue.invokeLater(target);
        }
    }

    // The argument of retrieveValue selects the type of the value to retrieve.

    public static byte getByteValue(ValueRetriever target) {
        // Each getter's selector must match the field it reads: 0 byte, 1 short, 2 char, 3 int, 4
        // long, 5 boolean, 6 float, 7 double, 8 Object.
        target.retrieveValue(0);
        return target.byteResult;
    }

    public static short getShortValue(ValueRetriever target) {
        target.retrieveValue(1);
        return target.shortResult;
    }

    public static char getCharValue(ValueRetriever target) {
        target.retrieveValue(2);
        return target.charResult;
    }

    public static int getIntValue(ValueRetriever target) {
        target.retrieveValue(3);
        return target.intResult;
    }

    public static long getLongValue(ValueRetriever target) {
        target.retrieveValue(4);
        return target.longResult;
    }

    public static boolean getBooleanValue(ValueRetriever target) {
        target.retrieveValue(5);
        return target.booleanResult;
    }

    public static float getFloatValue(ValueRetriever target) {
        target.retrieveValue(6);
        return target.floatResult;
    }

    public static double getDoubleValue(ValueRetriever target) {
        target.retrieveValue(7);
        return target.doubleResult;
    }

    public static Object getObjectValue(ValueRetriever target) {
        target.retrieveValue(8);
        return target.objectResult;
    }
}
