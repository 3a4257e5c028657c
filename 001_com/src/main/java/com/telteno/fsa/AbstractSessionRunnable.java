package com.telteno.fsa;

/** The base class for all session runnables.
 */
public abstract class AbstractSessionRunnable implements SessionRunnable
{
    private final String initialName;
    private final int initialPriority;
    private final boolean initialDaemon;

    /**
     * Volatile so a value set on one thread is seen by the running thread and by the one calling
     * cancel().
     */
    private volatile Thread thread = null;
    private volatile boolean canceled = false;

    protected AbstractSessionRunnable(String name)
    {
        // Takes the creating thread's priority and is never a daemon by default.
        this(name, Thread.currentThread().getPriority(), false);
    }

    protected AbstractSessionRunnable(String name, int priority, boolean daemon)
    {
        this.initialName = name;
        this.initialPriority = priority;
        this.initialDaemon = daemon;
    }

    public final String getInitialName()
    {
        return this.initialName;
    }

    public final int getInitialPriority()
    {
        return this.initialPriority;
    }

    public final boolean getInitialDaemon()
    {
        return this.initialDaemon;
    }

    public final void setThread(Thread thread)
    {
        this.thread = thread;
    }

    public final Thread getThread()
    {
        return this.thread;
    }

    /** The actual logic that is to be run.
     */
    public abstract void run();

    /** Default implementation for <code>SessionRunnable.cancel()</code>
     */
    public void cancel()
    {
        // The flag is set before the interrupt so code woken by it already sees isCanceled() true.
        // setThread must have been called first, since getThread() is null until then.
        this.canceled = true;
        getThread().interrupt();
    }

    /** A convenient check for <code>run</code> implementations.
     *
     * @return  true if the runnable is canceled, false otherwise.
     */
    public final boolean isCanceled()
    {
        return this.canceled;
    }
}
