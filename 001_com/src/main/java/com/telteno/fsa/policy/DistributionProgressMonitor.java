/*
 * Shows a progress dialog for a policy file generator thread. init binds a generator, registers
 * the dialog as its listener and starts a one-second timer. show then starts the generator thread
 * below normal priority before displaying the dialog. Generator events, which may arrive on any
 * thread, are replayed on the event dispatch thread, where they update the status text, progress
 * bar and cancel button. The success event and each failure event dispose the dialog and set
 * hasBeenCancelled to record whether the run failed, and failures are also reported through the
 * GUI manager.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManager;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FProgressBar;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.ImageIcon;
import javax.swing.Timer;

final class DistributionProgressMonitor
        extends FDialog implements PolicyFileGeneratorListener, Debug {

    /**
     * Shared formatter that pads each elapsed-time part to at least two digits, so 5 minutes is
     * shown as 05.
     */
    private static final NumberFormat numberFormat =
        NumberFormat.getInstance();

    static {
        numberFormat.setMinimumIntegerDigits(2);
    }

    static final JTrace T = JTrace.CREATE_TRACE();

    private FProgressBar bar = new FProgressBar();
    private FLabel statusLabel = new FLabel();
    private FLabel percentLabel = new FLabel();
    private FLabel iconLabel = new FLabel();
    private FButton cancelButton = new FButton(Resources.get("cancel"));
    private final FLabel timeLabel;

    private final Timer timer;

    private final SessionManager sessionManager;
    private final GUIManager guiManager;

    /**
     * The generator being monitored: init sets it and dispose clears it, so init must run before
     * show.
     */
    private PolicyFileGenerator gen;
    /**
     * Set when show first starts the generator thread, so a later show only redisplays the dialog
     * and does not start the thread a second time.
     */
    private boolean started;
    /**
     * Start time in milliseconds, reset by init, from which each timer tick works out the elapsed
     * time.
     */
    private long t0;
    /**
     * False after the success event and true after any failure or abort event; it is
     * package-visible and read only once the dialog has closed.
     */
    boolean hasBeenCancelled;

    /** true, if we want to let the user e.g. cancel the distribution */
    private boolean initSigningEnd;

    /**
     * Wires cancel to both the button and window closing, and creates the timer without starting
     * it. It lays out the icon on the left across four rows, with the status, percent and time
     * labels and the bar stacked on the right, and the cancel button underneath spanning both
     * columns.
     */
    public DistributionProgressMonitor(final Frame parent, FsaPrivateApi fsa) {
        super(parent, Resources.get("caption"), true, false);

        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        timeLabel = new FLabel();

        // Each tick splits the elapsed milliseconds into parts. For 3,725,000 ms, hours = 1,
        // minutes = 62 - 60 = 2 and seconds = 3725 - (60 + 2) * 60 = 5, which are shown as 01, 02
        // and 05.
        timer = new Timer(1000, new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                long t1 = System.currentTimeMillis();
                long hours = (t1 - t0) / (1000 * 60 * 60);
                long minutes =
                    (t1 - t0) / (1000 * 60) - (hours * 60);

                long seconds =
                    (t1 - t0) / 1000 - (((hours * 60) + minutes) * 60);

                timeLabel.setText(Resources.get(
                        "elapsed",
                        numberFormat.format(hours),
                        numberFormat.format(minutes),
                        numberFormat.format(seconds)));

                // Restores normal priority if the generator runs below it, as show sets it; once
                // the thread has been started, this happens only while it is still alive.
                Thread thread = gen;
                if (thread.getPriority() < Thread.NORM_PRIORITY &&
                        (!started || thread.isAlive())) {
                    thread.setPriority(Thread.NORM_PRIORITY);
                }
            }
        });

        // Coalescing merges ticks that queue up while the event thread is busy, so a backlog
        // causes one update rather than several.
        timer.setCoalesce(true);
        timer.setRepeats(true);
        // Cancel is allowed from the start, until event 0 clears this flag.
        initSigningEnd = true;

        sessionManager = fsa.getSessionManagerPrv();
        guiManager = fsa.getGUIManagerPrv();

        // Falls back to 600 by 20 pixels when no font is set; otherwise both labels are sized to
        // 60 widths of 'w' by one line height.
        Dimension prefSize = new Dimension(600, 20);

        if (this.getFont() != null) {
            FontMetrics fm = getFontMetrics(getFont());
            prefSize = new Dimension(fm.charWidth('w') * 60, fm.getHeight());
        }

        statusLabel.setPreferredSize(prefSize);
        percentLabel.setPreferredSize(prefSize);

        // Closing the window goes through cancel, the same path the cancel button takes.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

        Container contentPane = getContentPane();
        contentPane.setLayout(new FGridBagLayout());

        // Constraints are fetched again from the layout before each add, rather than edited in
        // place from the previous component.
        FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();

        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridheight = 4;
        gbc.weighty = 1.0;
        gbc.bottom = 10;
        gbc.right = 10;
        gbc.left = 10;
        gbc.top = 10;
        gbc.anchor = GridBagConstraints.NORTH;
        contentPane.add(iconLabel, gbc);

        gbc = FGridBagLayout.getDefaultSharedConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.right = 10;
        gbc.top = 10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(statusLabel, gbc);

        gbc = FGridBagLayout.getDefaultSharedConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.top = 5;
        gbc.right = 10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(percentLabel, gbc);

        gbc = FGridBagLayout.getDefaultSharedConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        gbc.top = 5;
        gbc.right = 10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(timeLabel, gbc);

        gbc = FGridBagLayout.getDefaultSharedConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.weightx = 1.0;
        gbc.top = 10;
        gbc.right = 25;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(bar, gbc);

        gbc = FGridBagLayout.getDefaultSharedConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.bottom = 10;
        gbc.right = 10;
        gbc.left = 10;
        gbc.top = 10;
        contentPane.add(cancelButton, gbc);

        // The button stays disabled until event 1 enables it.
        cancelButton.setEnabled(false);
    }

    /**
     * Resets every display field and the start time for a new generator, then starts the timer.
     * This must run before show, which starts this generator's thread.
     */
    final void init(PolicyFileGenerator gen) {
        this.gen = gen;
        gen.addPolicyFileGeneratorListener(this);
        started = false;
        t0 = System.currentTimeMillis();
        timeLabel.setText(Resources.get("elapsed", "00", "00", "00"));
        bar.setValue(0);
        percentLabel.setText(null);
        statusLabel.setText(null);

        // The icon reports image updates to its label so the label repaints as the image changes;
        // dispose flushes the image and detaches the observer.
        ImageIcon icon = Resources.createIcon("distribution.gif");
        iconLabel.setIcon(icon);
        icon.setImageObserver(iconLabel);

        timer.start();

        pack();
    }

    /**
     * Starts the generator only on the first call, one step below normal priority, and the timer
     * later raises it again. The thread is already running before super.show() displays the
     * dialog.
     */
    public final void show() {
        if (!started) {
            started = true;
            gen.setPriority(Thread.NORM_PRIORITY - 1);
            gen.start();
        }
        super.show();
    }

    /**
     * Requests cancellation only while a generator is bound, distribution has not reached its end,
     * and the code is not between events 0 and 1; otherwise the call does nothing.
     */
    final void cancel() {
        if ((gen != null) &&
            (!gen.isEndDistribution()) &&
            (initSigningEnd)) {
            gen.cancel();
            statusLabel.setText(Resources.get("statusCancelling"));
        }
    }

    /**
     * May be called on the generator thread, so all component updates are handed to the event
     * dispatch thread.
     */
    public final void valueChanged(final PolicyFileGeneratorEvent event) {
        EventQueueUtilities.invokeInEDT(new Runnable() {
                public void run() {
                    processPolicyFileGeneratorEvent(event);
                }
            });
    }

    /** Handles a generator event by its numeric id. */
    private void processPolicyFileGeneratorEvent(PolicyFileGeneratorEvent event) {

        switch (event.getId()) {

        case 0: {
                /*
                  It is not possible to cancel the start signing operation before
                  the init signing end event is fired.
                 */
                cancelButton.setEnabled(false);
                statusLabel.setText(Resources.get("initSigning"));
                // Clearing this flag also blocks cancel through window closing, which disabling
                // the button alone would not cover.
                initSigningEnd = false;
                break;
            }

        case 1: {
                statusLabel.setText(null);
                cancelButton.setEnabled(true);
                initSigningEnd = true;
                break;
            }

        case 4: {
                // The maximum is the host count plus one, so processed hosts alone never fill the
                // bar; event 9 fills the last step. For 10 hosts the maximum is 11, and event 7
                // gets 10 back by subtracting one.
                bar.setMaximum(((Integer) event.getValue()).intValue() + 1);
                break;
            }

        case 5: {
                bar.setValue(0);
                break;
            }

        case 6: {
                // Labels the target as a domain when the value is a SuperDomain, and as a host
                // otherwise.
                String ids = (event.getValue() instanceof SuperDomain
                    ? Resources.get("domain")
                    : Resources.get("host"));
                statusLabel.setText((Resources.get(
                        "statusGeneratingPF",
                        ids,
                        event.getValue().toString())));

                break;
            }

        case 7: {
                // Adds the event's count to the bar's running value. With a maximum of 11, a
                // current value of 3 and an event count of 2, the bar moves to 5 and the text
                // reports 5 processed against 10.
                int processed = bar.getValue() + event.getHostNumber();
                int hostNumber = bar.getMaximum() - 1;
                bar.setValue(processed);
                percentLabel.setText(Resources.get("processed",
                                                   new Integer(processed),
                                                   new Integer(hostNumber)));

                break;
            }

        case 8: {
                statusLabel.setText(Resources.get("statusFinishingDistribution"));
                // Cancel is disabled for the final phase of distribution.
                cancelButton.setEnabled(false);
                break;
            }

        case 9: {
                // On success the bar is filled, hasBeenCancelled is cleared and the dialog is
                // closed.
                bar.setValue(bar.getMaximum());
                cancelButton.setEnabled(true);
                hasBeenCancelled = false;
                dispose();
                break;
            }

        case 10: {
                // A failure tied to one host or domain: the event value must be a
                // PolicyFileGenerationException, or this cast fails. The dialog is disposed before
                // the error is shown.
                PolicyFileGenerationException ex =
                    (PolicyFileGenerationException) event.getValue();

                hasBeenCancelled = true;
                dispose();

                String domainOrHost = (ex.getHost() instanceof SuperDomain)
                    ? "domain" : "host";
                guiManager.showErrorMessage(
                    Resources.get("cannotPDforhost",
                                  Resources.get(domainOrHost),
                                  ex.getHost().toString(),
                                  ex));
                break;
            }

        case 11: {
                hasBeenCancelled = true;
                dispose();
                // General failure: the event value is passed into the error message text.
                guiManager.showErrorMessage(Resources.get("cannotPD",
                                                          event.getValue()));
                break;
            }

        case 12: {
                hasBeenCancelled = true;
                dispose();
                // An abort is shown as a warning rather than an error, but it still marks the run
                // as not successful.
                guiManager.showWarningMessage(Resources.get("PDaborted"));
                break;
            }

        case 13: {
                hasBeenCancelled = true;
                dispose();
                guiManager.showErrorMessage(Resources.get("cannotPDinternal"));
                break;
            }

        }
    }

    /**
     * Flushes the icon image and detaches its observer, stops the elapsed-time timer and then
     * drops the generator. This also makes cancel do nothing, and init must run again before
     * another show.
     */
    public final void dispose() {
        ImageIcon oldIcon = (ImageIcon) iconLabel.getIcon();
        if (oldIcon != null) {
            oldIcon.getImage().flush();
            oldIcon.setImageObserver(null);
        }

        timer.stop();

        super.dispose();
        gen = null;
    }

    public void paint(Graphics g) {
        super.paint(g);
    }
}
