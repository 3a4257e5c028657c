/*
 * Runs policy distribution on a background thread and shows its progress, elapsed time and outcome
 * in a reusable dialog. getInstance creates the single dialog once and resets its labels, clock
 * and sizes on every call, and showing the dialog starts a new thread that calls
 * distributePolicies with the dialog as observer. Observer callbacks and outcome messages are
 * posted to the event dispatch thread, where they update the progress bar, labels and cancel
 * button. Cancelling is honoured only while the cancel button is enabled, which is from
 * policyDistributionStarting until policyDistributionCompleting. When the thread ends the dialog
 * disposes itself, which stops the timer and releases the icon.
 */
package com.telteno.fspmc.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FProgressBar;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.PolicyDistributionObserver;
import com.telteno.fsa.policy.PolicyExportException;
import com.telteno.fspmc.FspmcApi;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.NumberFormat;

import javax.swing.ImageIcon;
import javax.swing.Timer;

final class PolicyDistributionProgressMonitor extends PlainDialog
                                              implements PolicyDistributionObserver, Runnable {
    /**
     * Pads each elapsed-time part to at least two digits, so 5 prints as "05"; it is shared and
     * used only from the timer and so from the event dispatch thread.
     */
    private static final NumberFormat numberFormat;
    /**
     * Created by the first getInstance call and kept afterwards; dispose does not clear it, so
     * later calls reinitialize and reuse the same dialog.
     */
    private static PolicyDistributionProgressMonitor sharedInstance;

    static {
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumIntegerDigits(2);
        sharedInstance = null;
    }

    private final FspmcApi fspmc;
    private final FProgressBar progressBar = new FProgressBar();
    private final FLabel statusLabel = new FLabel();
    private final FLabel percentLabel = new FLabel();
    private final FLabel iconLabel = new FLabel();
    private FButton cancelButton;
    private final FLabel timeLabel = new FLabel();
    /**
     * Fires once a second on the event dispatch thread and splits the time since t0 into hours,
     * minutes and seconds. For example, 3725000 ms gives totalSec 3725 and totalMin 62, so hours
     * is 1, minutes is 2 and seconds is 3725 - 62*60 = 5, shown as 01, 02 and 05. Hours are not
     * capped, so 100 hours or more prints three digits.
     */
    private final Timer timer = new Timer(1000, new ActionListener() {
        public void actionPerformed(final ActionEvent ae) {
            final long t1 = System.currentTimeMillis();
            final long totalMillisec = t1 - t0;
            final long totalSec = totalMillisec / 1000;
            final long totalMin = totalSec / 60;
            final long hours = totalMin / 60;
            final long minutes = totalMin - (hours * 60);
            final long seconds = totalSec - (hours * 60 + minutes) * 60;
            timeLabel.setText(ResourceUtils.getResourceString("elapsed", new Object[] {
                    numberFormat.format(hours),
                    numberFormat.format(minutes),
                    numberFormat.format(seconds)
            }));
        }
    });
    /**
     * Set by startClock; the timer measures the elapsed time from it.
     */
    private long t0;
    /**
     * Stays at -1 until policyDistributionStarting sets the real count; it is used only in the
     * "processed" text.
     */
    private int totalHostCount = -1;
    /**
     * Running sum of the per-domain host counts, reset to zero when a distribution starts.
     */
    private int totalProcessedHostCount;

    /**
     * Construction happens only once, but init runs on every call, so the dialog the caller shows
     * is always reset; showing it then starts the distribution.
     */
    static PolicyDistributionProgressMonitor getInstance(final FspmcApi fspmc) {
        if (sharedInstance == null) {
            sharedInstance = new PolicyDistributionProgressMonitor(fspmc);
        }
        sharedInstance.init();
        return sharedInstance;
    }

    private PolicyDistributionProgressMonitor(final FspmcApi fspmc) {
        super("policyDistributionProgressMonitor", fspmc.getGUIManagerPrv().getMainWindow(), ResourceUtils
                .getResourceString("caption"), false);
        this.fspmc = fspmc;

        // Coalescing merges queued ticks when the event thread is busy, so a backlog never updates
        // the label several times in a row.
        timer.setCoalesce(true);
        timer.setRepeats(true);

        // Each time the dialog is shown, a new distribution thread starts; this is why getInstance
        // only prepares the dialog and leaves showing it to the caller.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(final ComponentEvent event) {
                startPolicyDistributionThread();
            }
        });
        addWindowListener(new WindowAdapter() {
            // Closing the window goes through the same path as the cancel button, so it has no
            // effect before the distribution has started or once it is finishing.
            public void windowClosing(final WindowEvent event) {
                cancel();
            }
        });

        final FPanel panel = new FPanel(new FGridBagLayout());
        // The icon takes column 0 across four rows, and status, percent, time and the bar are
        // stacked in column 1.
        panel.add(iconLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 4, 0.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE, 10, 10, 10, 10));
        panel.add(statusLabel, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 10));
        panel.add(percentLabel, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 10));
        panel.add(timeLabel, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 10));
        panel.add(progressBar, FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 25));

        insertContent(null, panel);
    }

    /**
     * Creates the cancel button and puts it in the dialog's button panel; its action shares the
     * cancel logic with window closing.
     */
    protected void dialogInit() {
        super.dialogInit();

        cancelButton = new FButton(CommonStrings.CANCEL);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        getDialogButtonPanel().add(cancelButton,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    }

    /**
     * Resets the content and starts the clock, then sets the label sizes before pack so that pack
     * uses them.
     */
    private void init() {
        initUI();
        startClock();
        initSizes();
        pack();
    }

    private void initUI() {
        timeLabel.setText(ResourceUtils.getResourceString("elapsed", new Object[] { "00", "00", "00" }));
        progressBar.setValue(0);
        percentLabel.setText(null);
        statusLabel.setText(null);
        final ImageIcon icon = ResourceUtils.getResourceIcon("distribution.gif");
        iconLabel.setIcon(icon);
        // Setting the label as image observer lets the animated icon repaint the label; dispose
        // clears it again.
        icon.setImageObserver(iconLabel);
        // The button stays disabled until policyDistributionStarting, so a cancel before the host
        // count is known is ignored.
        cancelButton.setEnabled(false);
    }

    private void startClock() {
        t0 = System.currentTimeMillis();
        timer.start();
    }

    private void initSizes() {
        Dimension prefSize = new Dimension(600, 20);
        if (getFont() != null) {
            final FontMetrics fm = getFontMetrics(getFont());
            // The labels are sized to 60 'w' characters, so with a charWidth of 8 they are 480 px
            // wide; without a font a fixed 600 by 20 is used.
            prefSize = new Dimension(fm.charWidth('w') * 60, fm.getHeight());
        }
        statusLabel.setPreferredSize(prefSize);
        percentLabel.setPreferredSize(prefSize);
    }

    private void startPolicyDistributionThread() {
        final Thread distributionThread = new Thread(this, "Policy distribution thread");
        distributionThread.start();
    }

    // implements Runnable
    public void run() {
        try {
            fspmc.getPolicyManagerPrv().distributePolicies(this);
            policyDistributionSucceeded();
        } catch (final PolicyExportException ex) {
            policyDistributionFailed(ex);
        } catch (final RuntimeException ex) {
            policyDistributionInternalError(ex);
        } catch (final InterruptedException ex) {
            policyDistributionCanceled();
        } finally {
            EventQueueUtilities.invokeInEdt(new Runnable() {
                public void run() {
                    dispose();
                }
            });
        }
    }

    private void policyDistributionSucceeded() {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                fspmc.getGUIManagerPrv().showMessage(ResourceUtils.getResourceString("PDsuccess"));
            }
        });
    }

    private void policyDistributionFailed(final PolicyExportException ex) {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                // Without an error location only a general message with the exception is shown;
                // with one, the editor is first moved there.
                final PolicyExportException.ErrorLocation errorLocation = ex.getErrorLocation();
                if (errorLocation != null) {
                    // Move cell editor to error location
                    // to allow correction of erroneous value.
                    final Domain errorDomain = errorLocation.getErrorDomain();
                    fspmc.getGUIManagerPrv().locateOid(errorDomain, errorLocation.getErrorNode().getNumberedOidString(), errorLocation.getErrorRowIndex(),
                            false);
                    // A SuperDomain is reported with the word "domain" and any other domain with
                    // "host".
                    final String domainOrHost = (errorDomain instanceof SuperDomain ? "domain" : "host");
                    fspmc.getGUIManagerPrv().showErrorMessage(
                            ResourceUtils.getResourceString("cannotPDforhost", new Object[] {
                                    ResourceUtils.getResourceString(domainOrHost),
                                    errorDomain,
                                    ex,
                            }));
                } else {
                    fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotPD", new Object[] { ex }));
                }
            }
        });
    }

    private void policyDistributionInternalError(final RuntimeException ex) {
        // The exception is logged on the distribution thread before the user message is queued.
        ErrorLog.log(ex);
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                fspmc.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotPDinternal"));
            }
        });
    }

    private void policyDistributionCanceled() {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                fspmc.getGUIManagerPrv().showWarningMessage(ResourceUtils.getResourceString("PDaborted"));
            }
        });
    }

    private void cancel() {
        // The enabled state of the button marks the only phase in which cancelling is accepted;
        // the status text changes at once, before the distribution manager reacts.
        if (cancelButton.isEnabled()) {
            statusLabel.setText(ResourceUtils.getResourceString("statusCancelling"));
            fspmc.getPolicyManagerPrv().cancelPolicyDistribution();
        }
    }

    // implements PolicyDistributionObserver
    public void policyDistributionStarting(final int hostCount) {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                totalHostCount = hostCount;
                totalProcessedHostCount = 0;
                // The maximum allows one unit per host, plus one for the start, plus one per ten
                // hosts and one more for the finishing phase. For 25 hosts it is 25 + 1 + 2 + 1 =
                // 29. Started adds 1 and each processed domain adds its host count, so the rest is
                // filled only by policyDistributionCompleted(true).
                progressBar.setMaximum(hostCount + 1 + hostCount / 10 + 1);
                progressBar.setValue(0);
                cancelButton.setEnabled(true);
            }
        });
    }

    public void policyDistributionStarted() {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                // Uses the single unit reserved for the start in the maximum.
                progressBar.incrementValue(1);
            }
        });
    }

    public void policyDistributionProcessingDomain(final Domain domain) {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                // A SuperDomain is reported as a domain and anything else as a host, as in the
                // failure message.
                final String type = (domain instanceof SuperDomain) ? ResourceUtils.getResourceString("domain") : ResourceUtils.getResourceString("host");
                final String statusText = ResourceUtils.getResourceString("statusGeneratingPF", new Object[] {
                        type,
                        domain,
                });
                statusLabel.setText(statusText);
            }
        });
    }

    public void policyDistributionDomainProcessed(final Domain domain, final int processedHostCount) {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                // For example, with 25 hosts, domains of 10 and 5 hosts give a running total of 15
                // and the text shows 15 of 25.
                totalProcessedHostCount += processedHostCount;
                progressBar.incrementValue(processedHostCount);
                percentLabel.setText(ResourceUtils.getResourceString("processed", new Object[] {
                        Integer.valueOf(totalProcessedHostCount),
                        Integer.valueOf(totalHostCount),
                }));
            }
        });
    }

    public void policyDistributionCompleting() {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                statusLabel.setText(ResourceUtils.getResourceString("statusFinishingDistribution"));
                // Cancelling is switched off for the finishing phase, so cancel() ignores clicks
                // and window closing from here on.
                cancelButton.setEnabled(false);
            }
        });
    }

    public void policyDistributionCompleted(final boolean successfully) {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                if (successfully) {
                    // On failure the bar keeps its partial value; it is disposed either way, and
                    // run's finally disposes it again, so every step of dispose has to be safe to
                    // repeat.
                    progressBar.setValue(progressBar.getMaximum());
                }
                dispose();
            }
        });
    }

    public void policyDistributionActivePolicyDataUpdateFailed(final IOException ex) {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                // Only a warning is shown; the distribution itself goes on and reports its own
                // outcome.
                fspmc.getGUIManagerPrv().showWarningMessage(ResourceUtils.getResourceString("cannotSaveActivePD", new Object[] { ex }));
            }
        });
    }

    public void dispose() {
        super.dispose();
        // The icon stays on the label after dispose, so initUI sets it again on reuse and the
        // cleanup here may run more than once.
        final ImageIcon oldIcon = (ImageIcon) iconLabel.getIcon();
        if (oldIcon != null) {
            oldIcon.setImageObserver(null);
            oldIcon.getImage().flush();
        }
        timer.stop();
    }
}
