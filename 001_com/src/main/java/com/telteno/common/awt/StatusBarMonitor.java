/*
 * Drives a status bar made of a text label and a progress bar, letting several callers run
 * progress indicators at once while one at most is shown. Each start call creates an opaque id
 * object and a ProgressStatus, which is queued by priority. The shown status is the first visible
 * one in the queue; the bar sits in the panel only while such a status exists, and the plain
 * status message is shown otherwise. State changes are made under the monitor's lock, while label
 * and bar changes are handed to EventQueueUtilities.invokeInEdt and repainted at once. Infinite
 * progresses run a background thread that advances the value in shrinking steps.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.text.MessageFormatUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class StatusBarMonitor {

	/**
	 * Both components are required; contentPanel gets a new layout, and only the label is added
	 * here.
	 */
	public StatusBarMonitor(JComponent contentPanel, JComponent container) {

		AssertUtils.checkParamIsNotNull(contentPanel);
		AssertUtils.checkParamIsNotNull(container);

		this.contentPanel = contentPanel;
		this.container = container;

		contentPanel.setLayout(new FGridBagLayout(5));

		// Status text label; the progressbar is added only while a progress is shown

		label = new FLabel(" ");

		// Progressbar height is 4/5 of the font height

		FontMetrics fontMetrics = progressbar.getFontMetrics(progressbar.getFont());
		// With a font height of 15 pixels the bar's preferred height becomes 4*15/5 = 12, while
		// the preferred width stays as it was.
		Dimension ps = progressbar.getPreferredSize();
		ps.height = 4 * fontMetrics.getHeight() / 5;
		progressbar.setPreferredSize(ps);

		this.contentPanel.add(label, FGridBagLayout.getSharedConstraints(
			1, 0, 1, 1, 1, 0,
			FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
			0, 0, 0, 0
		));
	}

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
	 * All start overloads end here; their defaults are an empty message, priority 0, a chunk count
	 * of 0, visible, and not parametrized.
	 */
	public final Object startProgress(String message, int maximum, int priority, int chunkCount, boolean visible, boolean parametrizeWithProgress) {
		synchronized (this) {
			return startProgressImpl(message, maximum, priority, chunkCount, visible, parametrizeWithProgress);
		}
	}

	public final Object startInfiniteProgress(String message) {
		return startInfiniteProgress(message, 0);
	}

	public final Object startInfiniteProgress(String message, int priority) {
		return startInfiniteProgress(message, priority, 400);
	}

	/**
	 * Uses a fixed maximum of 10000 and registers the updater thread under the id before starting
	 * it, so cancelling can find and interrupt it; the default period is 400 milliseconds.
	 */
	public final Object startInfiniteProgress(String message, int priority, int updatePeriod) {

		synchronized (this) {
			Object progressID = startProgressImpl(message, 10000, priority, 0, true, false);

			InfiniteProgressUpdater infiniteProgressUpdater = new InfiniteProgressUpdater(progressID, updatePeriod);

			infiniteProgressUpdaters.put(progressID, infiniteProgressUpdater);

			infiniteProgressUpdater.start();

			return progressID;
		}
	}

	/**
	 * Whether a status was already shown is read before the new one is queued; the new status is
	 * displayed only if it became the current one, and otherwise waits in the queue until the
	 * statuses ahead of it end or are hidden.
	 */
	private Object startProgressImpl(String message, int maximum, int priority, int chunkCount, boolean visible, boolean parametrizeWithProgress) {

		final Object progressID = new Object();

		final boolean thereWasNoCurrentStatus = progressQueue.currentStatus() == null;

		// A chunk count of 0 falls back to the bar's preferred width in pixels, so by default a
		// redraw happens about once per pixel of movement.
		if (chunkCount == 0) {
			chunkCount = progressbar.getPreferredSize().width;
		}

		ProgressStatus newStatus = new ProgressStatus(progressID, message, maximum, priority, chunkCount, visible, parametrizeWithProgress);

		progressQueue.add(newStatus);

		ProgressStatus currentStatus = progressQueue.currentStatus();

		// New status is current status

		if (currentStatus == newStatus) {
			// Only the first shown progress needs the bar added and the container revalidated;
			// later ones reuse the bar through update.
			if (thereWasNoCurrentStatus) {

				// If no progress was shown before - showing progressbar together with the text

				EventQueueUtilities.invokeInEdt(new Runnable() {
					public void run() {
						showProgressStatusText(newStatus);
						progressbar.setMaximum(newStatus.maximum);
						progressbar.setValue(newStatus.value);
						contentPanel.add(progressbar, FGridBagLayout.getSharedConstraints(
								0, 0, 1, 1, 0, 0,
								FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
								1, 0, 0, 10
						));
						container.validate();
						repaintImmediately(container);
					}
				});

			} else {

				// else - just updating the progressbar and text

				update(currentStatus);
			}
		}
		return progressID;
	}

	/**
	 * Returns -1 for an unknown or already ended id.
	 */
	public final int getProgressMaximum(Object progressID) {
		synchronized (this) {
			ProgressStatus status = progressQueue.statusOf(progressID);
			if (status == null) {
				return -1;
			}
			return status.maximum;
		}
	}

	public final void setProgressMaximum(Object progressID, int maximum) {
		synchronized (this) {
			ProgressStatus status = progressQueue.statusOf(progressID);
			if (status == null) {
				return;
			}
			// A value above the new maximum is lowered to it before the display is refreshed.
			status.maximum = maximum;
			if (status.value > status.maximum) {
				status.value = status.maximum;
			}
			update(status);
		}
	}

	public final void finishProgress(Object progressID) {
		synchronized (this) {
			ProgressStatus status = progressQueue.statusOf(progressID);
			if (status == null) {
				return;
			}
			// The full value is pushed to the display before the status is removed, so the update
			// is posted before the bar is removed or handed over.
			status.value = status.maximum;
			update(status);
			cancelProgressImpl(progressID);
		}
	}

	public final void cancelProgress(Object progressID) {
		synchronized (this) {
			cancelProgressImpl(progressID);
		}
	}

	/**
	 * Unknown ids are ignored, so cancelling twice does nothing more; an infinite progress has its
	 * updater thread unregistered and interrupted before its status leaves the queue.
	 */
	private void cancelProgressImpl(final Object progressID) {

		AccessController.doPrivileged(new PrivilegedAction<Object>() {

			public Object run() {

				ProgressStatus status = progressQueue.statusOf(progressID);
				if (status == null) {
					return null;
				}

				InfiniteProgressUpdater infiniteProgressUpdater = infiniteProgressUpdaters.remove(progressID);

				if (infiniteProgressUpdater != null) {
					infiniteProgressUpdater.interrupt();
				}

				progressQueue.remove(status);

				final ProgressStatus currentStatus = progressQueue.currentStatus();

				if (currentStatus == null) {

					// No visible status left - show the default message and remove the progressbar

					EventQueueUtilities.invokeInEdt(new Runnable() {
						public void run() {
							showText(nonProgressMessage);
							contentPanel.remove(progressbar);
							container.validate();
							repaintImmediately(container);
						}
					});
				} else {
					// Another visible status takes over the label and the bar.
					update(currentStatus);
				}
				return null;
			}
		});
	}

	// Sets both the message and the value of the given progress

	public final void setProgress(final Object progressID, final String message, final int value) {

		// Locks the monitor inside the privileged action, like the other setters, and lowers a
		// value above the maximum to the maximum.
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {

				synchronized (StatusBarMonitor.this) {
					ProgressStatus status = progressQueue.statusOf(progressID);
					if (status == null) {
						return null;
					}

					status.message = message;

					int localValue;
					if (value > status.maximum) {
						localValue = status.maximum;
					} else {
						localValue = value;
					}
					status.value = localValue;

					// Redraws only for the current status, and only after the value moved by at
					// least maximum/chunkCount since the last redraw; with maximum 1000 and
					// chunkCount 200 the step is 5, so from a last drawn 0 the value 3 is skipped
					// and 7 is drawn. A maximum of 0 or less always redraws. Below the step the
					// new message is stored but shown only at the next redraw.
					if (status == progressQueue.currentStatus() && (status.maximum <= 0 || Math.abs(value - status.lastUpdatedValue) >= status.maximum / status.chunkCount)) {
						update(status);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Same redraw rule as the message overload, but redraws through updateProgress, which looks
	 * the status up again when it runs.
	 */
	public final void setProgress(Object progressID, int value) {
		synchronized (this) {
			ProgressStatus status = progressQueue.statusOf(progressID);
			if (status == null) {
				return;
			}
			if (value > status.maximum) {
				value = status.maximum;
			}
			status.value = value;

			if (status == progressQueue.currentStatus() && (status.maximum <= 0 || Math.abs(value - status.lastUpdatedValue) >= status.maximum / status.chunkCount)) {
				updateProgress(progressID);
			}
		}
	}

	// Changes given status's message, possibly modifies progressbar or currentstatus

	public final void setProgressMessage(Object progressID, String message) {
		synchronized (this) {
			ProgressStatus status = progressQueue.statusOf(progressID);
			if (status != null) {
				status.message = message;
				if (status == progressQueue.currentStatus()) {
					update(status);
				}
			}
		}
	}

	public final void incProgress(Object progressID) {
		incProgress(progressID, 1);
	}

	/**
	 * Reads and writes under separate locks; for an unknown id getProgress yields -1 and
	 * setProgress then ignores the id.
	 */
	public final void incProgress(Object progressID, int delta) {
		setProgress(progressID, getProgress(progressID) + delta);
	}

	/**
	 * Changing visibility can change which status is current: if none was shown before, the bar is
	 * added; if none is shown after, the bar is removed and the plain message restored; otherwise
	 * the new current status is drawn. Setting the same visibility again does nothing.
	 */
	public final void setProgressVisible(Object progressID, boolean visible) {
		synchronized (this) {
			final ProgressStatus status = progressQueue.statusOf(progressID);
			if (status == null) {
				return;
			}

			ProgressStatus currentStatusBefore = progressQueue.currentStatus();

			if (status.visible != visible) {
				status.visible = visible;

				ProgressStatus currentStatusAfter = progressQueue.currentStatus();

				if (currentStatusBefore != currentStatusAfter) {

					if (currentStatusBefore == null) {

						EventQueueUtilities.invokeInEdt(new Runnable() {
							public void run() {
								showProgressStatusText(status);
								progressbar.setMaximum(status.maximum);
								progressbar.setValue(status.value);
								contentPanel.add(progressbar, FGridBagLayout.getSharedConstraints(
										0, 0, 1, 1, 0, 0,
										FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
										1, 0, 0, 10
								));
								container.validate();
								repaintImmediately(container);
							}
						});

					} else if (currentStatusAfter == null) {
						EventQueueUtilities.invokeInEdt(new Runnable() {
							public void run() {
								showText(nonProgressMessage);
								contentPanel.remove(progressbar);
								container.validate();
								repaintImmediately(container);
							}
						});

					} else {
						update(currentStatusAfter);
					}
				}
			}
		}
	}

	public final int getProgress(Object progressID) {
		synchronized (this) {
			ProgressStatus status = progressQueue.statusOf(progressID);
			if (status == null) {
				return -1;
			}
			return status.value;
		}
	}

	public final boolean isInProgress(Object progressID) {
		synchronized (this) {
			return progressQueue.statusOf(progressID) != null;
		}
	}

	/**
	 * The message is kept as the text for times when no progress is current; while one is, the
	 * message appears only after the last visible progress ends or is hidden.
	 */
	public final void showStatus(String status) {
		synchronized (this) {
			nonProgressMessage = status;
			if (progressQueue.currentStatus() == null) {
				EventQueueUtilities.invokeInEdt(new Runnable() {
					public void run() {
						showText(nonProgressMessage);
						repaintImmediately(container);
					}
				});
			}
		}
	}

	/**
	 * Sends values 3000, 6000, 7500, 8250 and so on; the step halves each round and reaches 0
	 * after twelve halvings, so the value stops at 8993, below the maximum of 10000.
	 */
	private final class InfiniteProgressUpdater extends Thread {

		InfiniteProgressUpdater(Object progressID, int delay) {
			super("Infinite progress updater thread");
			this.progressID = progressID;
			this.delay = delay;
			setPriority(Thread.NORM_PRIORITY + 1);
		}

		public void run() {
			// Stops once interrupted, whether the interrupt arrives during the sleep or between
			// rounds.
			while (!isInterrupted()) {
				try {
					sleep(delay);
				} catch (InterruptedException e) {
					break;
				}
				setProgress(progressID, progress);
				progress += inc;
				inc >>>= 1;
			}
		}

		private final Object progressID;
		private final int delay;
		private final int QUANT = 3000;
		private int inc = QUANT;
		private int progress = QUANT;
	}

	/**
	 * Picks the region to repaint: the bar alone when only its value or maximum differ, the whole
	 * container when the text differs or is parametrized. lastUpdatedValue is recorded afterwards
	 * and feeds the redraw step in the setProgress methods.
	 */
	private void update(final ProgressStatus status) {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				EventQueueUtilities.invokeInEdt(new Runnable() {
					public void run() {

						JComponent toBeUpdated = null;

						// If there was changed progressbar
						if (progressbar.getValue() != status.value || progressbar.getMaximum() != status.maximum) {
							toBeUpdated = progressbar;
						}

						// Checking if status message was changed or current status message parameterized with progress was changed
						if (status.parametrizeWithProgress || !status.message.equals(label.getText())) {
							toBeUpdated = container;
						}

						showProgressStatusText(status);
						progressbar.setMaximum(status.maximum);
						progressbar.setValue(status.value);
						repaintImmediately(toBeUpdated);
						status.lastUpdatedValue = status.value;
					}

				});
				return null;
			}
		});
	}


	/**
	 * A parametrized message is formatted with two arguments, the current value first and the
	 * maximum second.
	 */
	private void showProgressStatusText(ProgressStatus status) {
		String message = status.message;
		if (status.parametrizeWithProgress && message != null) {
			message = MessageFormatUtils.formatPreservingQuotes(message, new Object[]{status.value, status.maximum});
		}

		showText(message);
	}


	/**
	 * Null or empty text is replaced by a single space, so the label is never given empty text.
	 */
	private void showText(String text) {
		if (text == null || text.length() == 0) {
			text = " ";
		}
		label.setText(text);
	}


	/**
	 * Paints at once, and skips a null target, a panel that is not showing, and a target with zero
	 * width or height.
	 */
	private void repaintImmediately(final JComponent toBeUpdated) {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				// Repaint if needed

				if (toBeUpdated != null && contentPanel.isShowing()) {
					int toBeUpdatedWidth = toBeUpdated.getWidth();
					int toBeUpdatedHeight = toBeUpdated.getHeight();

					if (toBeUpdatedWidth != 0 && toBeUpdatedHeight != 0) {
						toBeUpdated.paintImmediately(0, 0, toBeUpdatedWidth, toBeUpdatedHeight);
					}
				}
				return null;
			}
		});
	}

	private final JComponent contentPanel;
	private final JComponent container;
	private final FProgressBar progressbar = new FProgressBar();
	private final FLabel label;
	private final Map<Object, InfiniteProgressUpdater> infiniteProgressUpdaters = new HashMap<Object, InfiniteProgressUpdater>();

	private String nonProgressMessage = " ";

	/**
	 * Mutable record of one progress; the id is the object handed back to the caller and the key
	 * in the queue's map.
	 */
	private static final class ProgressStatus {

		ProgressStatus(Object id, String message, int maximum, int priority, int chunkCount, boolean visible, boolean parametrizeWithProgress) {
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

		Object id;
		String message;
		int value;
		int lastUpdatedValue;
		int maximum;
		int priority;
		int chunkCount;
		boolean visible;
		boolean parametrizeWithProgress;
	}

	private final ProgressQueue progressQueue = new ProgressQueue();

	/**
	 * Keeps statuses in descending priority order, with ties in arrival order, plus a map from id
	 * for lookup; add and remove change both together.
	 */
	private static final class ProgressQueue {
		private final List<ProgressStatus> statuses = new ArrayList<ProgressStatus>();
		private final Map<Object,ProgressStatus> table = new HashMap<Object, ProgressStatus>();

		/**
		 * Adds status to queue, right after the last status whose priority is greater than
		 * or equal to its own.
		 */

		public void add(ProgressStatus status) {

			// After we complete loop index points to the last status having priority greater than
			// or equal to new status priority

			int i = statuses.size();
			// Example: with priorities [5, 3, 3], a new 4 stops at index 0 and goes in at 1,
			// giving [5, 4, 3, 3]; a new 3 stops at the last index and is appended; a new 6 finds
			// no match and goes to the front.
			while (--i >= 0) {
				if (statuses.get(i).priority >= status.priority) {
					// Insert the new status right after it
					if (i < statuses.size() - 1) {
						statuses.add(i + 1, status);
					} else {
						statuses.add(status);
					}
					break;
				}
			}

			// This is the highest priority status thus far

			if (i == -1) {
				statuses.add(0, status);
			}

			table.put(status.id, status);
		}

		/**
		 * List removal matches by equals, which ProgressStatus leaves as identity.
		 */
		public void remove(ProgressStatus element) {
			statuses.remove(element);
			table.remove(element.id);
		}

		public ProgressStatus statusOf(Object id) {
			return table.get(id);
		}

		/**
		 * The current status is the first visible one, so a hidden high-priority status lets the
		 * next visible one show.
		 */
		public ProgressStatus currentStatus() {
			int vectorSize = statuses.size();
			for (int i = 0; i < vectorSize; ++i) {
				ProgressStatus progressStatus = statuses.get(i);
				if (progressStatus.visible) {
					return progressStatus;
				}
			}
			return null;
		}
	}

	/**
	 * Looks the status up again when the posted task runs, so a progress cancelled after its value
	 * was set is skipped instead of redrawn.
	 */
	private void updateProgress(final Object progressID) {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				EventQueueUtilities.invokeInEdt(new Runnable() {
					public void run() {

						ProgressStatus status = progressQueue.statusOf(progressID);
						if (status == null) {
							return;
						}

						JComponent toBeUpdated = null;

						// If there was changed progressbar
						if (progressbar.getValue() != status.value || progressbar.getMaximum() != status.maximum) {
							toBeUpdated = progressbar;
						}

						// Checking if status message was changed or current status message parameterized with progress was changed
						if (status.parametrizeWithProgress || !status.message.equals(label.getText())) {
							toBeUpdated = container;
						}

						showProgressStatusText(status);
						progressbar.setMaximum(status.maximum);
						progressbar.setValue(status.value);
						repaintImmediately(toBeUpdated);
						status.lastUpdatedValue = status.value;
					}

				});
				return null;
			}
		});
	}
}
