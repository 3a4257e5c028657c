/*
 * Shared base for report managers: subclasses supply the parser, the type name and the package
 * type, and init builds the table model and an AbstractReportLoader from them and subscribes to
 * domain structure changes. setView then binds the view to the model and the loader, so it must
 * follow init. The loading control calls are passed straight to the loader. setAck changes the
 * acknowledgement in the model rows at once and sends the changed locations to the host data
 * service on a separate thread.
 */
package com.telteno.fsa.report;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;

import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Benchmark;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.io.IOException;

public abstract class AbstractReportManagerImpl extends AbstractCoreModule
        implements AbstractReportManagerPrv, Debug {

    //  --------------------------------------------------------------------
    //  Class variables
    //  --------------------------------------------------------------------
    private static final String
            BENCHMARK_PREFIX = "fsa.",
            BENCHMARK_ACK_SUFFIX = ".ack";

    static final JTrace T = JTrace.CREATE_TRACE();

    //  --------------------------------------------------------------------
    //  Protected variables
    //  --------------------------------------------------------------------
    protected AbstractReportView view;
    /**
     * Created by init; its read-only flag comes from the session.
     */
    protected AbstractReportTableModel model;
    /**
     * Created by init with this manager's parser, type name and package type.
     */
    protected AbstractReportLoader loader;

    //  --------------------------------------------------------------------
    //  Constructors
    //  --------------------------------------------------------------------
    protected AbstractReportManagerImpl() {
    }

    //  --------------------------------------------------------------------
    //  Methods: public
    //  --------------------------------------------------------------------

    public void init() {
        model =
                new AbstractReportTableModel(this,
                        fsa.getSessionManagerPrv().isReadOnlyMode());

        // The type name doubles as the loader's report type; "alert" turns on summary counting
        // there.
        loader =
                new AbstractReportLoader(fsa, this, model,
                        createParser(),
                        getManagerType(), getPackageType());
        addDomainStructureListener();
    }

    /**
     * Needs init first, because it uses the model and the loader that init creates.
     */
    public void setView(AbstractReportView view) {
        this.view = view;
        view.init(model);
        loader.setView(view);
    }

    protected abstract AbstractReportParser createParser();

    protected abstract String getManagerType();

    protected abstract int getPackageType();

    /**
     * Deletes selected reports
     */
    public abstract void delete(int[] rows);

    public abstract String getMessageQueueName();

    public abstract String getMessageNonLocalizedQueueName();

    public abstract String getMessageLogName();

    public abstract String getCurrentEditorClassName();

    public abstract String getCurrentEditorDescription();

    /**
     * Keeps the table in step with the domain tree: removed domains lose their rows, and moves
     * into the current domain trigger a refresh, both done on the event dispatch thread.
     */
    private void addDomainStructureListener() {
        fsa.getDomainManagerPrv().addDomainStructureListener(
                new DomainStructureAdapter() {
                    public void domainsRemoved(DomainStructureEvent event) {
                        // Final so the Runnable below can use it after this method returns.
                        final Domain[] domains = event.getChildren();
                        EventQueueUtilities.invokeInEDT(
                                new Runnable() {
                                    public void run() {
                                        model.removeByDomains(domains);
                                    }
                                });
                    }

                    public void domainsMoved(
                            DomainStructureEvent removeEvent,
                            DomainStructureEvent insertEvent) {
                        // When the current domain is a host no move can bring new hosts under it,
                        // so nothing is done.
                        Domain currentDomain =
                                fsa.getDomainManagerPrv().getCurrentDomain();
                        //Refresh only when domains move into the current domain from outside it
                        if (!currentDomain.isHost()) {
                            final SuperDomain currentSuperDomain = (SuperDomain) currentDomain;
                            SuperDomain from = removeEvent.getParent();
                            SuperDomain to = insertEvent.getParent();

                            // Example: with current domain A, moving a host from B (outside A)
                            // into a child of A refreshes; moving it between children of A, or out
                            // of A, does not.
                            boolean fromSubdomainOfCurrent =
                                    (currentSuperDomain == from)
                                    || currentSuperDomain.isDescendant(from);
                            boolean toSubdomainOfCurrent =
                                    (currentSuperDomain == to)
                                    || currentSuperDomain.isDescendant(to);

                            if (!fromSubdomainOfCurrent && toSubdomainOfCurrent) {
                                EventQueueUtilities.invokeInEDT(
                                        new Runnable() {
                                            public void run() {
                                                refresh();
                                            }
                                        });
                            }
                        }
                    }
                });
    }

    public final void increaseLoaderPriority() {
        loader.increaseLoaderPriority();
    }

    public final void decreaseLoaderPriority() {
        loader.decreaseLoaderPriority();
    }

    public final void stopLoading() {
        loader.stopLoading();
    }

    /**
     * Only valid reports whose state differs from ack are changed and sent; the benchmark is
     * finished on the background thread or right away when nothing changed.
     */
    public void setAck(int[] rows, final boolean ack) {
        Benchmark.start(BENCHMARK_PREFIX + getManagerType() + BENCHMARK_ACK_SUFFIX);
        AbstractReport[] selectedReports = model.getReports(rows);

        if (selectedReports != null) {
            fsa.getGUIManagerPrv().showStatus(Resources.get("settingAckState." + getManagerType()));
            final int selectedReportsLength = selectedReports.length;
            FArrayList locations = new FArrayList(selectedReportsLength);
            // Relies on model.getReports returning reports in the same order as rows, since
            // rows[i] is used as the row of selectedReports[i].
            for (int i = selectedReportsLength; --i >= 0;) {
                AbstractReport report = selectedReports[i];
                if (report.isValid) {
                    if (ack != report.ack) {
                        locations.add(report.location);
                        //Updating record
                        report.ack = ack;
                        // The row is updated before the server call; a failed call only posts a
                        // message.
                        model.fireTableRowsUpdated(rows[i], rows[i]);
                    }
                }
            }
            if (locations.size() > 0) {
                // The host data service call runs on its own thread so the caller does not wait
                // for it.
                new Thread(
                        new Runnable() {
                            public void run() {
                                try {
                                    fsa.getCommManagerPrv().getHostDataServicePrv().ackHostData(
                                            locations, getPackageType(), ack);
                                } catch (IOException ex) {
                                    fsa.getMessageManagerPrv().addMessage(
                                            getMessageLogName(),
                                            getMessageQueueName(),
                                            getMessageNonLocalizedQueueName(),
                                            this,
                                            Resources.get("cannotSetAck." + getManagerType(), ex),
                                            Resources.getDefaultString("cannotSetAck." + getManagerType(), ex));
                                } finally {
                                    Benchmark.finish(BENCHMARK_PREFIX + getManagerType() + BENCHMARK_ACK_SUFFIX);
                                }
                                // The status text is cleared after success or failure alike.
                                fsa.getGUIManagerPrv().showStatus(null);
                            }
                        }, "setAck thread").start();
            } else {
                // Nothing changed, so no call is made and the status is cleared at once.
                Benchmark.finish(BENCHMARK_PREFIX + getManagerType() + BENCHMARK_ACK_SUFFIX);
                fsa.getGUIManagerPrv().showStatus(null);
            }
        }
    }

    //Reports have no editor MIB
    public final MIB getCurrentEditorMIB()  {
        // Always null for report managers.
        return null;
    }
}
