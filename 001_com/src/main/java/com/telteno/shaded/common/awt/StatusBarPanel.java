/*
 * Shows, at the bottom of a window, either a plain status message or a progress bar with its own
 * message, depending on whether any visible progress is registered. Callers get an opaque ID
 * object from a startProgress or startInfiniteProgress call and pass it to the set, inc, finish
 * and cancel methods. A ProgressQueue keeps the statuses ordered by priority, and the first
 * visible one is the one drawn. Queue and status state is changed while holding this panel's
 * monitor, and label and bar changes are handed to EventQueueUtilities.invokeInEDT. Each infinite
 * progress is advanced by its own background thread, which calls setProgress until
 * cancelProgressImpl interrupts it.
 */
package com.telteno.shaded.common.awt;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.text.MessageFormatUtils;
import com.telteno.shaded.common.util.FArrayList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.border.SoftBevelBorder;

/**
 * A component that can show the current application status and simple
 * progress bar at the bottom of a window.<br><br>
 * 
 * The StatusBarPanel can be in two states: in the progress-bar mode or in the
 * status message mode. When there are no calls to one of the
 * <CODE>startProgress()</CODE> methods yet or <CODE>finishProgress()</CODE>, 
 * <CODE>cancelProgress()</CODE> methods have been called for all progresses 
 * registered the StatusBarPanel is in the status message mode. At that mode 
 * if <CODE>showStatus()</CODE> method was called the status message set by the latter
 * call is shown, if no the latter method was not called yet initial message " "
 * being shown. 
 * Otherwise, the StatusBarPanel is in the progress-bar mode and the progress
 * bar is shown until the end of the progress process described by
 * the <CODE>ProgressValues.startProgress()</CODE> and <CODE>ProgressValues.finishProgress()</CODE>
 * call pair. When the progress process finishes the StatusBarPanel transits
 * to the status message mode and shows the status message set
 * with <CODE>showStatus()</CODE> method. 
*/
public class StatusBarPanel extends FPanel implements
        ProgressValues, Debug {

    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Inner panel placed at the south of this panel. It holds the label in its center and, while a
     * visible progress is current, progressbarPanel on its west side.
     */
    private final FPanel statusBar;

    /**
     * One bar shared by all progresses; it shows the maximum and value of whichever status update
     * or updateProgress last pushed.
     */
    private final JProgressBar progressbar;

    /**
     * Bordered wrapper around the bar, added to and removed from statusBar as a unit when the
     * panel switches between progress mode and status-message mode.
     */
    private final FPanel progressbarPanel;

    /**
     * Shows either the status message or the current progress message, and is written through
     * showText.
     */
    private JLabel label;

    /**
     * Maps a progress ID to the InfiniteProgressUpdater thread that drives it, so cancelling the
     * progress can interrupt that thread. It is read and written while holding this panel's
     * monitor.
     */
    private Map infiniteProgressUpdaters = new HashMap();

    /**
     * Message set by showStatus, kept while progresses are shown and put back on the label once no
     * visible progress is left.
     */
    private String nonProgressMessage;

    /**
     * Holds every progress that has not been cancelled or finished, both in priority order and by
     * ID.
     */
    private final ProgressQueue progressQueue = new ProgressQueue();

    /**
     * Constructs status bar with default component to show messages: a highlighted
     * label.
     */
    public StatusBarPanel() {
        // A single space, the same text showText substitutes for null or empty text.
        this(new FLabel(" "));
    }

    public StatusBarPanel(JLabel newLabel) {
        // Vertical gap of 3 between this panel's center and statusBar, which is placed at its
        // south side.
        super(new BorderLayout(0, 3));
        statusBar = new FPanel(new BorderLayout(2, 0));
        progressbar = new FProgressBar();
        progressbarPanel = new FPanel(new FGridBagLayout());

        setOpaque(false);
        statusBar.setOpaque(false);
        progressbarPanel.setOpaque(false);
        nonProgressMessage = " ";
        label = newLabel;
        newLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

        progressbar.setBorder(BorderFactory.createEmptyBorder());
        progressbarPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

        // Sizes come from the panel's font and the label. For a font height of 15 the bar is 15 *
        // 3 / 5 = 9 pixels tall, and the wrapper panel is 200 wide and as tall as the label's
        // preferred height.
        FontMetrics fontMetrics = getFontMetrics(getFont());
        Dimension s = label.getPreferredSize();
        s.width = 200;
        progressbarPanel.setPreferredSize(s);
        Dimension ps = progressbar.getPreferredSize();
        ps.height = fontMetrics.getHeight() * 3 / 5;
        progressbar.setPreferredSize(ps);

        // Only the label goes into statusBar here; progressbarPanel stays detached until a
        // progress becomes current.
        add(statusBar, BorderLayout.SOUTH);
        statusBar.add(label, BorderLayout.CENTER);

        // The bar sits in column 0, row 0 and is stretched horizontally over all the extra width
        // of its wrapper.
        FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        progressbarPanel.add(progressbar, gbc);
    }

    /**
     * The shorter startProgress overloads fill in defaults down to the six-argument form: empty
     * message, priority 0, chunkCount 0 (which startProgressImpl replaces by the bar's preferred
     * width), visible true and parametrizeWithProgress false.
     */
    public final Object startProgress(int maximum) {
        return startProgress("", maximum);
    }

    public final Object startProgress(String message, int maximum) {
        return startProgress(message, maximum, 0);
    }

    public final Object startProgress(String message, int maximum, int priority) {
        return startProgress(message, maximum, priority, true);
    }

    public final Object startProgress(String message, int maximum, int priority, boolean visible) {
        return startProgress(message, maximum, priority, 0, visible);
    }

    public final Object startProgress(String message, int maximum, int priority, int chunkCount) {
        return startProgress(message, maximum, priority, chunkCount, true);
    }

    public final Object startProgress(String message, int maximum, int priority, int chunkCount, boolean visible) {
        return startProgress(message, maximum, priority, chunkCount, visible, false);
    }

    /**
     * @param chunkCount
     *            Sets number of chunks to break the progress bar to. I.e.
     *            total steps of the progress bar. The latter property gives
     *            that the GUI does not change too frequently.
     */
    public final Object startProgress(String message, int maximum, 
            int priority, int chunkCount, boolean visible, boolean parametrizeWithProgress) {
        // Locks the panel, so registering the status and deciding whether it becomes current
        // happen as one step relative to the other locked methods. The returned object is the ID
        // for every later call.
        synchronized (this) {
            return startProgressImpl(message, maximum, priority, chunkCount, visible, parametrizeWithProgress);
        }
    }

    public final Object startInfiniteProgress(String message) {
        return startInfiniteProgress(message, 0);
    }

    /**
     * The default update period of 400 is the delay passed to Thread.sleep between steps, in
     * milliseconds.
     */
    public final Object startInfiniteProgress(String message, int priority) {
        return startInfiniteProgress(message, priority, 400);
    }

    /**
     * They are progresses the maximal value of which is not known at
     * the moment they are started. They are implemented as progresses with
     * maximal value 10000 that a background thread advances in shrinking
     * steps, so they grow to a limited position on the panel progress bar
     * until they are stopped.
     */
    public final Object startInfiniteProgress(String message, int priority, int updatePeriod) {
        // Registers the progress with maximum 10000 and the default chunk count. The updater is
        // stored by ID before it starts, all under the lock, so cancelProgressImpl can find and
        // interrupt it. The updater's own values stay below 10000 (see InfiniteProgressUpdater),
        // so it never finishes the progress by itself.
        synchronized (this) {
            Object progressID = startProgressImpl(message, 10000, priority, 0, true, false);
            InfiniteProgressUpdater infiniteProgressUpdater 
                    = new InfiniteProgressUpdater(progressID, updatePeriod);
            infiniteProgressUpdaters.put(progressID, infiniteProgressUpdater);
            infiniteProgressUpdater.start();
            return progressID;
        }
    }

    /**
     * Callers hold this panel's monitor. Whether anything was current is recorded before the add,
     * because that decides between attaching the bar and just redrawing it.
     */
    private Object startProgressImpl(String message, int maximum,
            int priority, int chunkCount, boolean visible, boolean parametrizeWithProgress) {
        final Object progressID = new Object();

        boolean thereWasNoCurrentStatus = (progressQueue.currentStatus() == null);

        // A chunk count of zero becomes one chunk per pixel of the bar's preferred width.
        if (chunkCount == 0) {
            chunkCount = progressbar.getPreferredSize().width;
        }
        final ProgressStatus newStatus = new ProgressStatus(progressID, message,
                maximum, priority, chunkCount, visible, parametrizeWithProgress);
        progressQueue.add(newStatus);
        ProgressStatus currentStatus = progressQueue.currentStatus();

        // If the new status does not become current (for example it has a lower priority than a
        // visible one, or is invisible), nothing is drawn now. It appears later, once it is the
        // first visible status.
        if (currentStatus == newStatus) {
            // Coming from status-message mode, the bar panel has to be attached to statusBar
            // before it can show. Otherwise it is already attached and only its contents are
            // replaced.
            if (thereWasNoCurrentStatus) {
                EventQueueUtilities.invokeInEDT(
                    new Runnable(){
                        public void run(){
                            showProgressStatusText(newStatus);

                            progressbar.setMaximum(newStatus.maximum);
                            progressbar.setValue(newStatus.value);
                                                
                            statusBar.add(progressbarPanel, BorderLayout.WEST);
                            statusBar.validate();
                            repaintImmediately(statusBar);
                        }
                    }
                );
            } else {
                update(currentStatus);
            }
        }

        return progressID;
    }

    /**
     * Returns -1 for an ID that is unknown, cancelled or finished.
     */
    public final int getProgressMaximum(Object progressID) {
        synchronized (this) {
            ProgressStatus status = progressQueue.statusOf(progressID);
            if (status == null) {
                return -1;
            } else {
                return status.maximum;
            }
        }
    }

    /**
     * When setting maximal value of the progress, which already reached the maximum, the
     * progress is terminated, as if <CODE>finishProgress()</CODE> method was called.
     */
    public final void setProgressMaximum(Object progressID, int maximum) {
        // Unknown IDs are ignored. For example, a value of 50 and a new maximum of 50 end the
        // progress here, as finishProgress would, while a maximum above the value only redraws.
        synchronized (this) {
            ProgressStatus status = progressQueue.statusOf(progressID);
            if (status == null) {
                return;
            }

            status.maximum = maximum;
            update(status);

            if (status.value == status.maximum) {
                cancelProgressImpl(progressID);
            }
        }
    }

    public final void finishProgress(Object progressID) {        
        synchronized (this) {
            ProgressStatus status = progressQueue.statusOf(progressID);
            if (status == null) {
                return;
            }

            // The full bar is requested for drawing before the status is removed by the cancel
            // below.
            status.value = status.maximum;
            update(status);

            cancelProgressImpl(progressID);
        }
    }

    public final void cancelProgress(final Object progressID) {
        synchronized (this) {
            cancelProgressImpl(progressID);
        }
    }

    /**
     * Callers hold this panel's monitor. An unknown or already removed ID does nothing, so
     * repeated cancels are harmless.
     */
    private void cancelProgressImpl(final Object progressID) {
        AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    final ProgressStatus status = progressQueue.statusOf(progressID);
                    if (status == null) {
                        return null;
                    }

                    // If the updater thread is blocked on the monitor inside setProgress, it finds
                    // the status gone and returns, and its loop then stops on the interrupted
                    // flag. If it is sleeping, the sleep throws and the thread returns.
                    InfiniteProgressUpdater infiniteProgressUpdater
                            = (InfiniteProgressUpdater) infiniteProgressUpdaters.remove(progressID);
                    if (infiniteProgressUpdater != null) {
                        infiniteProgressUpdater.interrupt();
                    }

                    progressQueue.remove(status);

                    final ProgressStatus currentStatus = progressQueue.currentStatus();
                    // With no visible progress left, the panel goes back to status-message mode;
                    // the runnable reads nonProgressMessage when it runs, so the latest showStatus
                    // text is shown. Otherwise the next visible status in priority order takes
                    // over the bar.
                    if (currentStatus == null) {
                        EventQueueUtilities.invokeInEDT(
                            new Runnable(){
                                public void run(){
                                    showText(nonProgressMessage);

                                    statusBar.remove(progressbarPanel);
                                    statusBar.validate();
                                    repaintImmediately(statusBar);
                                }
                            }
                        );
                    } else {
                        update(currentStatus);
                    }
                    return null;
                }
            }
        );
    }

    /**
     * Unlike the two-argument form, this also stores the message, and redraws through update with
     * the status object captured now rather than one looked up again on the event thread.
     */
    public final void setProgress(final Object progressID, final String message, final int value) {
        AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    synchronized (StatusBarPanel.this) {
                        final ProgressStatus status = progressQueue.statusOf(progressID);

                        if (status == null) {
                            return null;
                        } else {
                            status.message = message;
                            // The redraw step is maximum / chunkCount in integer division. With
                            // maximum 1000 and chunkCount 200 the step is 5: moving from a drawn
                            // value of 10 to 14 only stores the value, while 15 redraws. A maximum
                            // smaller than chunkCount gives a step of 0, so every call redraws.
                            status.value = value;

                            // only refresh the GUI once the value moved by at least one chunk
                            if (status.maximum <= 0
                                    || Math.abs(value - status.lastUpdatedValue) >= status.maximum / status.chunkCount) {
                                update(status);
                            }

                            // Reaching exactly the maximum ends the progress automatically; a
                            // value past the maximum does not.
                            if (status.value == status.maximum) {
                                cancelProgressImpl(progressID);
                            }
                        }
                        return null;
                    }
                }
            }
        );
    }
  
    /**
     * Uses the same chunk rule as the three-argument form. The redraw goes through updateProgress,
     * which looks the status up by ID on the event thread and skips it if it was removed by then.
     */
    public final void setProgress(Object progressID, int value) {
        synchronized (this) {
            final ProgressStatus status = progressQueue.statusOf(progressID);

            if (status == null) {
                return;
            } else {
                status.value = value;            

                // only refresh the GUI once the value moved by at least one chunk
                if (status.maximum <= 0 
                        || Math.abs(value - status.lastUpdatedValue) >= status.maximum / status.chunkCount) {
                    updateProgress(progressID);
                }

                if (status.value == status.maximum) {
                    cancelProgressImpl(progressID);
                }
            }
        }
    }

    /**
     * A message change always redraws, without the chunk rule.
     */
    public final void setProgressMessage(Object progressID, String message) {
         synchronized (this) {
            final ProgressStatus status = progressQueue.statusOf(progressID);

            if (status != null) {
                status.message = message;                
                update(status);
            }
        }
    }

    public final void incProgress(Object progressID) {
        incProgress(progressID, 1);
    }

    /**
     * Reads and writes the value in two separately locked calls. For an unknown ID, getProgress
     * gives -1 and setProgress then ignores the ID.
     */
    public final void incProgress(Object progressID, int delta) {
        setProgress(progressID, getProgress(progressID) + delta);
    }

    /**
     * Flipping visibility can change which status is current, so the current status is compared
     * before and after. No current status before means the bar must be attached. None after means
     * the bar is removed and the status message restored. Any other change redraws the new current
     * status.
     */
    public final void setProgressVisible(Object progressID, final boolean visible) {
        synchronized (this) {
            final ProgressStatus status = progressQueue.statusOf(progressID);

            if (status == null) {
                return;
            } else {
                final ProgressStatus currentStatusBefore = progressQueue.currentStatus();

                // Setting the same visibility again changes nothing.
                if (status.visible != visible) {
                    status.visible = visible;

                    final ProgressStatus currentStatusAfter = progressQueue.currentStatus();
                    if (currentStatusBefore != currentStatusAfter) {
                        if (currentStatusBefore == null) {
                            EventQueueUtilities.invokeInEDT(
                                new Runnable(){
                                    public void run(){
                                        showProgressStatusText(status);
                                        progressbar.setMaximum(status.maximum);
                                        progressbar.setValue(status.value);

                                        statusBar.add(progressbarPanel, BorderLayout.WEST);
                                        statusBar.validate();
                                        repaintImmediately(statusBar);
                                    }
                                }
                            );
                        } else if (currentStatusAfter == null) {
                            EventQueueUtilities.invokeInEDT(
                                new Runnable(){
                                    public void run(){
                                        showText(nonProgressMessage);
                                    
                                        statusBar.remove(progressbarPanel);
                                        statusBar.validate();
                                        repaintImmediately(statusBar);
                                    }
                                }
                            );
                        } else {
                            update(currentStatusAfter);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns -1 for an ID that is unknown, cancelled or finished.
     */
    public final int getProgress(Object progressID) {
        synchronized (this) {
            final ProgressStatus status = progressQueue.statusOf(progressID);

            if (status == null) {
                return -1;
            } else {
                return status.value;
            }
        }
    }

    /**
     * @return <CODE>true</CODE> if and only if the progress with
     *         given ID has not been cancelled by the progress caller
     *         or finished by the framework.
     */
    public final boolean isInProgress(Object progressID) {
        // Also false once setProgress, setProgressMaximum or finishProgress made the value equal
        // to the maximum, since each of those removes the status.
        synchronized (this) {
            return progressQueue.statusOf(progressID) != null;
        }
    }

    /**
     * The message is always stored, but shown now only when no visible progress is current;
     * otherwise it appears once the last visible progress ends.
     */
    public final void showStatus(final String status) {
        synchronized (this) {
            nonProgressMessage = status;
            if (progressQueue.currentStatus() == null) {
                EventQueueUtilities.invokeInEDT(
                    new Runnable(){
                        public void run(){
                            showText(nonProgressMessage);
                            repaintImmediately(statusBar);
                        }
                    }
                );
            }
        }
    }

    public final JProgressBar getProgressBar() {
        return progressbar;
    }

    public final FPanel getStatusBar() {
        return statusBar;
    }

    /**
     * Pushes the given status's message, maximum and value to the shared label and bar on the
     * event thread. What is painted at once depends on what changed: progressbarPanel if the bar's
     * value or maximum differ, the whole statusBar if the text may differ, nothing if both match.
     * Setting lastUpdatedValue then resets the chunk threshold used by setProgress.
     */
    private void update(final ProgressStatus status) {
        AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    EventQueueUtilities.invokeInEDT(
                        new Runnable(){
                            public void run(){
                                FPanel toBeUpdated = null;
                                if (progressbar.getValue() != status.value
                                        || progressbar.getMaximum() != status.maximum) {
                                    toBeUpdated = progressbarPanel;
                                }
                                // A parametrized message counts as changed, because the label
                                // holds formatted text that cannot be compared with the pattern.
                                if (status.parametrizeWithProgress
                                        || !status.message.equals(label.getText())) {
                                    toBeUpdated = statusBar;
                                }

                                showProgressStatusText(status);
                                progressbar.setMaximum(status.maximum);
                                progressbar.setValue(status.value);

                                repaintImmediately(toBeUpdated);

                                status.lastUpdatedValue = status.value;
                            }
                        }
                    );
                    return null;
                }
            }
        );
    }
        
    /**
     * For a parametrized message, the pattern is given the current value as argument 0 and the
     * maximum as argument 1.
     */
    private void showProgressStatusText(ProgressStatus status) {
        String message = status.message;
        if (status.parametrizeWithProgress && message != null) {
            message = MessageFormatUtils.formatPreservingQuotes(message, 
                    new Object[] { new Integer(status.value), new Integer(status.maximum) });
        }

        showText(message);
    }

    /**
     * Null or empty text becomes a single space, so the label never holds empty text.
     */
    private void showText(String text) {
        if (text == null || text.length() == 0) {
            text = " ";
        }
        label.setText(text);
    }

    /**
     * Paints the given panel at once if the status bar is visible and the
     * panel has a non-empty size.
     */
    private void repaintImmediately(final FPanel toBeUpdated) {
        // paintImmediately draws right away in the calling thread instead of queueing a repaint. A
        // null panel, a hidden status bar or a zero width or height means no painting.
        AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    if (toBeUpdated != null && statusBar.isVisible()) {
                        int toBeUpdatedWidth = toBeUpdated.getWidth();
                        int toBeUpdatedHeight = toBeUpdated.getHeight();
                        if (toBeUpdatedWidth != 0 && toBeUpdatedHeight != 0) {
                            toBeUpdated.paintImmediately(0, 0, toBeUpdatedWidth, toBeUpdatedHeight);
                        }
                    }
                    return null;
                }
            }
        );
    }

    /**
     * Background thread that moves one infinite progress forward in shrinking steps, sleeping
     * delay milliseconds before each step.
     */
    private final class InfiniteProgressUpdater extends Thread {
        private Object progressID;

        private int delay;

        /**
         * The values set are 3000, 6000, 7500, 8250, 8625, 8812, and so on, settling at 8993,
         * which stays below the 10000 maximum.
         */
        private final int QUANT = 3000;

        private int inc = QUANT;

        private int progress = QUANT;

        InfiniteProgressUpdater(Object progressID, int delay) {
            super("Infinite progress updater thread");
            this.progressID = progressID;
            this.delay = delay;

            // One level above normal priority.
            setPriority(Thread.NORM_PRIORITY + 1);
        }

        public final void run() {
            // The loop ends when the interrupt arrives during the sleep, or when the flag is seen
            // at this check.
            while (!isInterrupted()) {
                try {
                    InfiniteProgressUpdater.sleep(delay);
                } catch (InterruptedException e) {
                    return;
                }

                // Calls the panel's two-argument setProgress, which takes the panel's monitor and
                // ignores the ID once the progress is gone.
                setProgress(progressID, progress);

                progress += inc;
                // Unsigned halving gives 3000, 1500, 750, ... 2, 1, 0; after that the value stays
                // fixed.
                inc >>>= 1;
            }
        }
    }

    /**
     * Mutable record of one progress. Fields are changed under the panel's monitor, except that
     * update and updateProgress read them and set lastUpdatedValue on the event thread.
     */
    private static final class ProgressStatus {
        Object id;

        String message;

        int value;

        /**
         * Needed for calculation whether the progress visual should
         * be updated when <CODE>setProgress(id, value)</CODE> is called
         */
        int lastUpdatedValue;

        int maximum;

        int priority;

        /**
         * Divides the maximum into the redraw step that setProgress compares against.
         */
        int chunkCount;

        /**
         * An invisible status stays registered and keeps its values, but currentStatus never
         * returns it.
         */
        boolean visible;

        /**
         * Whether the message is a pattern to be formatted with the current
         * value and the maximum of the progress.
         */
        boolean parametrizeWithProgress;

        public ProgressStatus(Object id, String message,
                int maximum, int priority, int chunkCount,
                boolean visible, boolean parametrizeWithProgress) {
            this.id = id;
            this.message = message;
            this.maximum = maximum;
            this.lastUpdatedValue = 0;
            this.value = 0;
            this.priority = priority;
            this.chunkCount = chunkCount;
            this.visible = visible;
            this.parametrizeWithProgress = parametrizeWithProgress;
        }
    }

    /**
     * Keeps statuses in a list ordered by descending priority and in a map keyed by ID.
     */
    private static final class ProgressQueue {
        private final List vector = new FArrayList();

        private final Map table = new HashMap();

        /**
         * Walks from the end to find the last entry whose priority is at least the new one and
         * inserts right after it, or at the front if there is none, so equal priorities keep
         * arrival order. For example, priorities [5, 3, 3] plus 3 give [5, 3, 3, 3], plus 4 give
         * [5, 4, 3, 3], and plus 6 give [6, 5, 3, 3].
         */
        public final void add(ProgressStatus element) {
            int i = vector.size();

            while (--i >= 0) {
                if (((ProgressStatus) vector.get(i)).priority >= element.priority) {
                    if (i < vector.size() - 1) {
                        vector.add(i + 1, element);
                    } else {
                        vector.add(element);
                    }
                    break;
                }
            }

            // i is -1 only when the loop ran out without a break, which includes an empty list.
            if (i == -1) {
                vector.add(0, element);
            }

            // IDs are fresh Object instances compared by identity, so each startProgress gets its
            // own entry.
            table.put(element.id, element);
        }

        public final void remove(ProgressStatus element) {
            vector.remove(element);
            table.remove(element.id);
        }

        public final ProgressStatus statusOf(Object id) {
            return (ProgressStatus) table.get(id);
        }

        /**
         * Returns the first visible entry: the highest priority, earliest started among equals.
         * Null means no visible progress, which callers treat as status-message mode.
         */
        public final ProgressStatus currentStatus() {
            int vectorSize = vector.size();

            for (int i = 0; i < vectorSize; i++) {
                ProgressStatus progressStatus = (ProgressStatus) vector.get(i);
                if (progressStatus.visible) {
                    return progressStatus;
                }
            }

            return null;
        }

        public final boolean isCurrent(ProgressStatus status) {
            return status == currentStatus();
        }
    }
  
    /**
     * Like update, but looks the status up by ID when it runs on the event thread. A progress
     * cancelled in the meantime is therefore skipped rather than drawn over the status that
     * replaced it.
     */
    private void updateProgress(final Object progressID) {
        AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    EventQueueUtilities.invokeInEDT(
                        new Runnable(){
                            public void run(){
                                final ProgressStatus status = progressQueue.statusOf(progressID);

                                if (status == null) {
                                    return;
                                }

                                FPanel toBeUpdated = null;
                                if (progressbar.getValue() != status.value
                                        || progressbar.getMaximum() != status.maximum) {
                                    toBeUpdated = progressbarPanel;
                                }
                                if (status.parametrizeWithProgress
                                        || !status.message.equals(label.getText())) {
                                    toBeUpdated = statusBar;
                                }

                                showProgressStatusText(status);
                                progressbar.setMaximum(status.maximum);
                                progressbar.setValue(status.value);

                                repaintImmediately(toBeUpdated);

                                status.lastUpdatedValue = status.value;
                            }
                        }
                    );
                    return null;
                }
            }
        );
    }
}
