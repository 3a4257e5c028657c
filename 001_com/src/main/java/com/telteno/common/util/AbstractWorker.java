/*
 * Runs the subclass's work() on one background daemon thread, controlled by a running flag, an
 * interrupt flag and a generation counter. The thread sleeps on the running monitor until start()
 * sets the flag, then runs work(), clears the flag and wakes any caller blocked in start(true) or
 * restart(true). Calling restart() while a pass is running asks for another pass right after it.
 * stop() only clears the flag, so work() must poll isInterrupted() to end early.
 */
package com.telteno.common.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Runs {@link #work()} on its own thread whenever started, optionally
 * restarting it periodically.
 */
public abstract class AbstractWorker implements Runnable
{
    /**
     * Holds one volatile flag and is also the lock and wait/notify object guarding it.
     */
    private final class WorkerMonitor
    {
        protected volatile boolean state = false;
    }
    private final WorkerMonitor running = new WorkerMonitor();
    private final WorkerMonitor interrupt = new WorkerMonitor();
    private final Timer timer;
    /**
     * Bumped by each start() that turns the worker on, so a finishing pass can tell whether a new
     * start happened during it.
     */
    private volatile int generation = 0;
    
    protected AbstractWorker(final int threadPriority)
    {
        this(threadPriority, -1);
    }
    
    /**
     * 
     * @param repeatDelay if below 0.. means one-shot (no repeat)
     */
    protected AbstractWorker(final int threadPriority, int repeatDelay)
    {
        // The thread exists from construction but calls work() only after start(), so it may be
        // created before subclass fields are set.
        Thread worker = new Thread(this);
        worker.setPriority(threadPriority);
        worker.setDaemon(true);
        worker.start();
        // A delay of 0 or more creates a repeating timer. Its ticks call restart(false) on the
        // Swing event thread.
        if (repeatDelay > -1)
        {
            timer = new Timer(repeatDelay, new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    restart(false);
                }
            });
            timer.start();
        }
        else
        {
            timer = null;
        }
    }
    
    /**
     * Default is {@code Thread.NORM_PRIORITY}.. use {@link #AbstractWorker(int) the overload} to specify.
     */
    protected AbstractWorker()
    {
        this(Thread.NORM_PRIORITY);
    }
    
    public final void run()
    {
        while (true)
        {
            if (!running.state)
            {
                try
                {
                    synchronized (running)
                    {
                        // Rechecked under the lock so a start() between the unlocked test and
                        // wait() is not missed.
                        if (!running.state)
                        {
                            running.wait();
                        }
                    }
                }
                catch (InterruptedException ex)
                {
                    throw new RuntimeException("InterruptedException occurred: " + ex);
                }
            }
            else
            {
                final int pass = generation;
                work();
                if (!interrupt.state)
                {
                    synchronized (this)
                    {
                        synchronized (running)
                        {
                            // Example: a pass captures generation 3; stop() then start() bumps it
                            // to 4, so 3≠4 leaves running true and work() runs again.
                            if (pass == generation)
                            {
                                running.state = false;
                            }
                        }
                        // Wakes callers blocked in start(true) or restart(true), which wait on
                        // this object.
                        notifyAll();
                    }
                }
                else
                {
                    // Restart request: running stays true, so the loop calls work() again at once
                    // without going idle.
                    interrupt.state = false;
                }
            }
        }
    }
    
    protected abstract void work();
    
    public final void stop()
    {
        if (null != timer)
        {
            timer.stop();
        }
        // The current work() is not interrupted; it finishes, and the loop then goes idle.
        if (running.state)
        {
            running.state = false;
        }
    }
    
    public final void start()
    {
        start(false);
    }
    
    public final void start(final boolean wait)
    {
        if ((null != timer) && (!timer.isRunning()))
        {
            timer.start();
        }
        if (!running.state)
        {
            synchronized (running)
            {
                generation++;
                running.state = true;
                running.notifyAll();
            }
            if (wait)
            {
                try
                {
                    synchronized (this)
                    {
                        // Ends when a pass finishes with no newer start; an InterruptedException
                        // ends the wait early and is ignored.
                        while (running.state)
                        {
                            wait();
                        }
                    }
                }
                catch (InterruptedException e) {}
            }
        }
        else
        {
            restart(wait);
        }
    }
    
    public final void restart()
    {
        restart(false);
    }
    
    public final void restart(final boolean wait)
    {
        if (running.state)
        {
            // Consumed by run() after the current work() returns; work() can also see it through
            // isInterrupted().
            interrupt.state = true;
            if (wait)
            {
                try
                {
                    synchronized (this)
                    {
                        while (running.state)
                        {
                            wait();
                        }
                    }
                }
                catch (InterruptedException e) {}
            }
        }
        else
        {
            start(wait);
        }
    }
    
    public final boolean isStopped()
    {
        return !running.state;
    }
    
    public final boolean isInterrupted()
    {
        // Lets work() poll whether to abandon the current pass after stop() or restart().
        return isStopped() || interrupt.state;
    }
}
