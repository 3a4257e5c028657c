/*
 * A non-modal dialog that shows repacking progress with an animated icon, a status label, a file
 * label, an elapsed-time label and a progress bar. The isDisposed flag pairs show with dispose:
 * show starts a one-second Swing timer that redraws the elapsed time, and dispose stops the timer
 * and releases the icon image. A second show or dispose does nothing until the other one has run.
 * The Cancel button and the window-close event both call cancel, which stops the thread passed to
 * setRepackingThread, so that setter must be called before the user can cancel.
 */
package com.telteno.fsa.product;

import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FProgressBar;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 *
 * Progress monitor for Repacker
 *
 */
public final class RepackingProgressMonitorImpl extends PlainDialog
        implements RepackingProgressMonitor {

  /** Formats the parts of the elapsed time with at least two digits. */
  private static final NumberFormat numberFormat = NumberFormat.getInstance();

  static {
    // With a minimum of two digits, 5 hours, 7 minutes and 3 seconds print as 05:07:03.
    numberFormat.setMinimumIntegerDigits(2);
  }
  /** Progress bar indicating the repacking progress. */
  private final FProgressBar progressBar = new FProgressBar();
  /** Status label to inform about the repacking status. */
  private final FLabel statusLabel = new FLabel();
  /** Status label to inform about the file being processed. */
  private final FLabel fileStatusLabel = new FLabel();
  /** Label to show the animation icon. */
  private final FLabel iconLabel = new FLabel();
  /** Repacking thread. */
  private Thread process = null;
  /**
   * Starts true so that the first show runs its setup; show sets it to false and dispose sets it
   * back to true.
   */
  private boolean isDisposed = true;
  /**
   * Elapsed time is counted from construction, not from show, so a dialog shown later begins with
   * a nonzero time.
   */
  private final long t0 = System.currentTimeMillis();
  /**
   * Until the first timer tick, the label shows the "nullTime" resource text.
   */
  private final FLabel timeLabel = new FLabel(ResourceUtils.getResourceString("elapsed", new Object[]{ResourceUtils.getResourceString("nullTime")}));
  private FButton cancelButton;

  public RepackingProgressMonitorImpl(GUIManagerInt guiManager) {
    super("preparingInstallationPackagesDialog", guiManager.getMainWindow(),
            ResourceUtils.getResourceString("preparingInstallationPackets"), false);

    final ImageIcon icon = ResourceUtils.getResourceIcon("repacking.gif");
    iconLabel.setIcon(icon);
    // With the label as image observer, the label repaints as animation frames arrive; dispose
    // clears this link.
    icon.setImageObserver(iconLabel);

    // Both status labels get a preferred size of 60 'w' widths by one line height, so their
    // preferred size does not follow the text.
    FontMetrics fm = getFontMetrics(getFont());
    final Dimension prefSize =
            new Dimension(fm.charWidth('w') * 60, fm.getHeight());
    statusLabel.setPreferredSize(prefSize);
    fileStatusLabel.setPreferredSize(prefSize);

    final FPanel panel = new FPanel(new FGridBagLayout());
    // The icon spans rows 0 to 3 of column 0, and the labels and bar stack in rows 0 to 3 of
    // column 1.
    panel.add(iconLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 4, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 10, 10, 10));
    panel.add(statusLabel, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 10));
    panel.add(fileStatusLabel, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 10));
    panel.add(timeLabel, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 10));
    panel.add(progressBar, FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 25));
    insertContent(null, panel);
    addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent event) {
        cancel();
      }
    });
    pack();
  }

  /**
   * Fires every 1000 ms on the Swing event thread and rewrites the time label from t0.
   */
  private final Timer timer =
          new Timer(1000, new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
              final long t1 = System.currentTimeMillis();
              // Example with 3,725,000 ms elapsed: hrs = 1, min = 62 - 60 = 2, sec = 3725 - (60 +
              // 2) * 60 = 5, giving 01:02:05.
              final long hrs = (t1 - t0) / 3600000L;
              final long min = (t1 - t0) / 60000L - hrs * 60L;
              final long sec = (t1 - t0) / 1000L - (hrs * 60L + min) * 60L;
              timeLabel.setText(ResourceUtils.getResourceString(
                      "elapsed", new Object[]{numberFormat.format(hrs)
                                              + ':' + numberFormat.format(min) + ':'
                                              + numberFormat.format(sec)}));
            }
          });

  @Override
  protected void dialogInit() {
    super.dialogInit();
    cancelButton = new FButton(CommonStrings.CANCEL);
    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        cancel();
      }
    });
    // The Cancel button takes cell 0,0 of the dialog's button panel and does the same as closing
    // the window.
    getDialogButtonPanel().add(cancelButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
  }

  public void setRepackingThread(Thread process) {
    this.process = process;
  }

  /**
   * Shows the canceling status, stops the thread set by setRepackingThread, then disposes the
   * dialog.
   */
  void cancel() {
    statusLabel.setText(ResourceUtils.getResourceString("statusCanceling"));
    process.stop();
    dispose();
  }

  public void setStatus(final String msg) {
    statusLabel.setText(ResourceUtils.getResourceString("status", new Object[]{msg}));
  }

  public void setFileStatus(String msg) {
    fileStatusLabel.setText(ResourceUtils.getResourceString("file", new Object[]{msg}));
  }
  private int progress;

  public int getProgress() {
    return progress;
  }

  public void setProgress(int progress) {
    // Only setProgress updates this field; addProgress moves the bar alone, so getProgress does
    // not count its increments.
    this.progress = progress;
    progressBar.setValue(progress);
  }

  /**
   * Adds one to the bar's current value, whatever setProgress last stored.
   */
  public void addProgress() {
    progressBar.setValue(progressBar.getValue() + 1);
  }

  @Override
  public void show() {
    // Each real show resets the bar to 0 and restarts the timer, but t0 keeps its construction
    // time.
    if (isDisposed) {
      timer.start();
      timer.setCoalesce(true);
      timer.setRepeats(true);
      isDisposed = false;
      progressBar.setValue(0);
      super.show();
    }
  }

  @Override
  public void dispose() {
    // The guard turns repeated dispose calls into no-ops; flushing the image frees its decoded
    // frames.
    if (!isDisposed) {
      isDisposed = true;
      timer.stop();
      ImageIcon icon = (ImageIcon) iconLabel.getIcon();
      if (icon != null) {
        icon.getImage().flush();
        icon.setImageObserver(null);
      }
      super.dispose();
    }
  }

  public void setMaximum(int i) {
    progressBar.setMaximum(i);
  }
}
