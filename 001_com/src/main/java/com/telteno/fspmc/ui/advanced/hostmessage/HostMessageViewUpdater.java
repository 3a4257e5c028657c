/*
 * Fills a host-message table model from a message loader, either on a dedicated background thread
 * or in the caller's thread when a loader is supplied. Messages are read one by one and kept only
 * if their host lies in the requested domains. They are gathered into chunks, and each full chunk,
 * or whatever has gathered after ten seconds, is copied and posted to the Swing event thread for
 * the model to insert. A progress indicator follows the count, and after loading the first row is
 * selected if nothing is selected yet. A background load stops cooperatively: a stop flag on its
 * thread is checked between steps and ends the run with ThreadDeath.
 */
package com.telteno.fspmc.ui.advanced.hostmessage;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.hostmessage.HostMessage;
import com.telteno.fsa.hostmessage.HostMessageLoader;
import com.telteno.fsa.hostmessage.HostMessageType;
import com.telteno.fsa.message.Message;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class HostMessageViewUpdater implements Runnable {
    private static final class LoaderThread extends Thread {
        /**
         * Set by other threads and read only by the thread itself, in checkStop.
         */
        volatile boolean stop = false;
        LoaderThread(Runnable runnable, String name) {
            super(runnable, name);
        }
    }

    /**
     * Only numbers the thread names.
     */
    private static int threadCount = 0;

    /**
     * A chunk holds at least a tenth of the approximate message count: 5000 gives 500.
     */
    private static final int CHUNK_RATIO = 10;

    /**
     * A partial chunk is flushed once ten seconds have passed since the last flush; this is
     * checked only when the next message arrives.
     */
    private static final long CHUNK_MAX_TIME = 10*1000L;

    /////////////////////////////////////////////////////////////////////////////////////////////

    private static final String BENCHMARK_PREFIX = "fsa.hostmessage.";

    private static final String BENCHMARK_LOADING_SUFFIX = ".loading";

    /////////////////////////////////////////////////////////////////////////////////////////////

    private final FspmcApi fspmc;

    private final HostMessageViewManagerPrv hostMessageViewManager;

    private final HostMessageTableModel model;

    /**
     * View the messages are shown in.
     */
    private HostMessageView view = null;

    private LoaderThread loaderThread = null;

    /**
     * Handed from load to run() on the new thread, and replaced on each background load.
     */
    private volatile Domain []domains;

    private volatile HostMessageType type;

    HostMessageViewUpdater(FspmcApi fspmc, HostMessageViewManagerPrv hostMessageManager, HostMessageTableModel model) {
        super();
        this.fspmc = fspmc;
        this.hostMessageViewManager = hostMessageManager;
        this.model = model;
    }

    public void setView(HostMessageView view) {
        this.view = view;
    }

    /**
     * Load messages into table model.
     * Without a loader the loading runs in a background thread,
     * with a given loader it runs in the calling thread.
     * @param domains domains for the loading messages
     */
    public void load(List<? extends Domain> domains, HostMessageLoader loader, HostMessageType type) {
        if (loader == null) {
            // A running earlier load is told to stop but not waited for, so chunks it has already
            // posted may still reach the model.
            final LoaderThread prevLoaderThread = loaderThread;
            if (prevLoaderThread != null && prevLoaderThread.isAlive()) {
                prevLoaderThread.stop = true;
            }

            // With null domains the earlier load is only stopped, and no new one starts.
            if (domains != null) {
                this.domains = domains.toArray(new Domain[0]);
                this.type = type;
        
                loaderThread = new LoaderThread(this, "HostMessageViewUpdater thread " + threadCount++);
                // A load for the visible view runs just below normal priority, and any other load
                // runs at the minimum.
                loaderThread.setPriority(view.isCurrentView() ? Thread.NORM_PRIORITY - 1 : Thread.MIN_PRIORITY);
                loaderThread.start();
            }
        }
        else
            run(domains.toArray(new Domain[0]), loader, type);
    }

    void stopLoading() {
        final LoaderThread loaderThread = this.loaderThread;
        if (loaderThread != null && loaderThread.isAlive()) {
            // The thread ends at its next checkStop, not at once.
            loaderThread.stop = true;
        }
    }

    void increaseLoaderPriority() {
        // getThreadGroup returns null once a thread has died, so this serves as a liveness test.
        if (loaderThread != null && loaderThread.getThreadGroup() != null) { // is alive?
            loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        }
    }

    void decreaseLoaderPriority() {
        if (loaderThread != null && loaderThread.getThreadGroup() != null) { // is alive?
            loaderThread.setPriority(Thread.MIN_PRIORITY);
        }
    }

    /**
     * Execute loading of the logs.
     */
    public void run() {
        run(domains, null, type);
    }
    
    private void run(Domain[] domains, HostMessageLoader loader, HostMessageType type) {
        // A thread stopped before it began does no work.
        checkStop();
        Benchmark.start(BENCHMARK_PREFIX + type + BENCHMARK_LOADING_SUFFIX);
        LoadingProgress progress = startProgress(0, type);
        try {
            if (loader == null) {
                // A background load opens its own loader for the stored type and domains.
                loader = fspmc.getHostMessageManagerPrv().startLoading(type, Arrays.asList(domains));
            }

            checkStop();

            // The progress maximum becomes the loader's approximate count.
            progress.setMaximum(loader.getApproxPackagesCount());
            progress.setProgressMessage(ResourceUtils.getResourceString("nOfmAlertsLoaded." + type));
            try {
                processPackages(loader, domains, progress);
            } finally {
                // The loader is closed even when reading fails or is stopped.
                loader.close();
            }
            
            EventQueueUtilities.invokeInEdt(new Runnable() {
                public void run() {
                    final JTable table = view.table;
                    final ListSelectionModel selectionModel = table.getSelectionModel();
                    // Selects the first row only when the table has rows and nothing is selected
                    // yet.
                    if (selectionModel.isSelectionEmpty() && table.getRowCount() > 0) {
                        selectionModel.setSelectionInterval(0, 0);
                    }
                }
            });

            progress.finishProgress();
            // Clearing the reference tells the finally block that progress ended normally;
            // otherwise it is cancelled there, including after a stop or an IOException.
            progress = null;
        }
        catch (IOException ex) {
            fspmc.getMessageManagerPrv().addMessage(hostMessageViewManager.getMessageGroup(), 
                    new Message(Message.ERROR,
                            ResourceUtils.getResourceString("ioError." + type, new Object[] {ex}),
                            ResourceUtils.getDefaultResourceString("ioError." + type, new Object[] {ex})));
        }
        finally {
            if (progress != null) progress.cancelProgress();
            if (loader != null) loader.close();
            // Clears the field only if it still points at this thread, so a newer load started
            // meanwhile keeps its reference.
            if (loaderThread == Thread.currentThread()) loaderThread = null;
            Benchmark.finish(BENCHMARK_PREFIX + type + BENCHMARK_LOADING_SUFFIX);
        }
    }

    /**
     * Only a LoaderThread can be stopped; a load run in the caller's thread never is. ThreadDeath
     * unwinds through the finally blocks, and the default handling of uncaught exceptions prints
     * nothing for it.
     */
    private void checkStop() {
        final Thread t = Thread.currentThread();
        if (t instanceof LoaderThread) {
            final LoaderThread loaderThread = (LoaderThread) t;
            if (loaderThread.stop)
                throw new ThreadDeath();
        }
    }
    
    private LoadingProgress startProgress(int progressPriority, HostMessageType type) {
        final FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
        // The indicator starts with a maximum of 100; run replaces it with the loader's count.
        return new LoadingProgress(guiManager, view,
                        guiManager.startProgress(ResourceUtils.getResourceString("loading." + type), 100, progressPriority, 0, view.isCurrentView(), true));
    }

    /**
     * Process host messages package location (read data)
     * @param loader host message loader
     * @param domains domains to load messages in
     * @param progress loading progress visualizer
     * @throws IOException on any I/O error
     */
    private void processPackages(HostMessageLoader loader, Domain domains[], LoadingProgress progress) throws IOException {
        // Chunk size is the larger of a tenth of the approximate count and the rows visible in the
        // table, so the first batch fills the screen: 50 messages with a 400-pixel pane and
        // 20-pixel rows give max(5, 20) = 20.
        final int approxMessageNumber = loader.getApproxPackagesCount();
        // load chunk by chunk
        int chunkSize = Math.max(approxMessageNumber / CHUNK_RATIO, getMinChunkSize());
        // Both terms can be zero, for example with a hidden pane and few messages, so a chunk
        // holds at least one message.
        if (chunkSize <= 0)
            chunkSize = 1;
        // One buffer is reused for every chunk; ModelAddAction copies what it needs before the
        // buffer is refilled.
        final HostMessage chunk[] = new HostMessage[chunkSize];
        long endChunkTime = System.currentTimeMillis() + CHUNK_MAX_TIME;

        HostMessage hostMessage;
        int i = 0;
        while ((hostMessage = loadNextMessage(loader, domains)) != null) {
            checkStop();

            chunk[i] = hostMessage;
            i++;

            // if whole chunk or time has read, then insert messages into model
            if (i==chunkSize || (System.currentTimeMillis() >= endChunkTime)) {
                EventQueueUtilities.invokeInEdt(new ModelAddAction(chunk, i));

                // Progress grows by the number of messages kept, not by packages read, so rejected
                // messages never count.
                progress.incProgress(i);

                i = 0;
                endChunkTime = System.currentTimeMillis() + CHUNK_MAX_TIME;
            }
        }
        // Posts the remaining partial chunk.
        if (i > 0) {
            EventQueueUtilities.invokeInEdt(new ModelAddAction(chunk, i));
                        
            progress.incProgress(i);
        }
    }
    
    private int getMinChunkSize() {
        // Number of whole rows that fit in the scroll pane's current height.
        return view.tableScrollPane.getHeight() / view.table.getRowHeight();
    }

    /**
     * Load next message for specified domain.
     * @param loader loader to read messages from
     * @param domains of messages to load
     * @return loaded host message
     * @throws IOException when any I/O error occurred while loading message
     */
    private HostMessage loadNextMessage(HostMessageLoader loader, Domain domains[]) throws IOException {
        // Skips messages outside the domains; null from the loader means the end.
        while (true) {
            final HostMessage host = loader.next();
            if (host != null) {
                final Object node = host.getHost();
                if (shouldLoad(node, domains)) {
                    return host;
                }
            }
            else {
                return null;
            }
        }
    }
    
    /**
     * Determine is node a child of any of the domains passed in.
     * @param node tree node
     * @param domains array of top level domains to check
     * @return true if the node is child of one of the domains, false if not
     */
    private boolean shouldLoad(Object node, Domain domains[]) {
        if (domains != null) {
            for(Domain domain: domains) {
                // A host counts when it is one of the domains or lies below one; null domains
                // accept nothing.
                if ((domain == node) || domain.isDescendant((Host) node))
                    return true;
            }
        }
        return false;
    }
    
    private final class ModelAddAction implements Runnable {
        private final HostMessage messages[];
        
        ModelAddAction(HostMessage messages[], int count) {
            super();
            // Copies the first count entries, since the loader thread goes on filling the shared
            // buffer while this action waits on the event thread.
            this.messages = new HostMessage[count];
            System.arraycopy(messages, 0, this.messages, 0, count);
        }

        public void run() {
            model.add(messages, messages.length);
        }
        
    }
}
