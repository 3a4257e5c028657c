/*
 * Base for the host-message view managers: it owns the table model and the updater that fills it,
 * keeps the table in step with the domain tree, and carries out acknowledgement changes. init must
 * run before setView, since setView hands the model to the view and the view to the updater.
 * Subclasses supply the message type, which also keys the benchmark names and resource strings,
 * along with delete and refresh. Acknowledgements change the messages at once for display and then
 * go to the server on a separate thread.
 */
package com.telteno.fspmc.ui.advanced.hostmessage;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.hostmessage.HostMessage;
import com.telteno.fsa.hostmessage.HostMessageType;
import com.telteno.fsa.message.Message;
import com.telteno.fspmc.AbstractFspmcModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class HostMessageViewManagerImpl extends AbstractFspmcModule implements HostMessageViewManagerPrv {
    
    private static final String BENCHMARK_PREFIX = "fsa.hostmessage.";
    
    private static final String BENCHMARK_ACK_SUFFIX = ".ack";

    protected HostMessageView view;

    protected HostMessageTableModel model;

    protected HostMessageViewUpdater updater;
    
    protected HostMessageViewManagerImpl() {
        super();
    }

    /**
     * The model takes its read-only flag from the session once, here; the updater shares this same
     * model.
     */
    public void init() {
        model = new HostMessageTableModel(this, fspmc.getSessionManagerPrv().isReadOnlyMode());
        updater = new HostMessageViewUpdater(fspmc, this, model);
        addDomainStructureListener();
    }

    public void setView(HostMessageView view) {
        this.view = view;
        view.init(model);
        updater.setView(view);
    }

    /**
     * @return type of views manager
     */
    protected abstract HostMessageType getHostMessageType();

    public abstract void delete(int[] rows);
    
    private void addDomainStructureListener() {
        fspmc.getDomainManagerPrv().addDomainStructureListener(new DomainStructureAdapter() {
                public void domainsRemoved(DomainStructureEvent event) {
                    final List<Domain> domains = event.getChildren();
                    // The event is handed to the Swing event thread before the model is touched;
                    // every message whose host is a removed domain, or lies below one, is dropped.
                    EventQueueUtilities.invokeInEdt(new Runnable() {
                            public void run() {
                                model.removeByDomains(domains);
                            }
                        });
                }
                
                public void domainsMoved(DomainStructureEvent removeEvent, DomainStructureEvent insertEvent) {
                    // A move only matters when the selected domain is a SuperDomain. If the
                    // domains came from outside its subtree into it, the shown messages are
                    // incomplete, so the whole view is refreshed. Moves out of the subtree or
                    // within it cause nothing here.
                    final Domain currentDomain = fspmc.getGUIManager().getSelectedDomain();
                    if (currentDomain instanceof SuperDomain) {
                        final SuperDomain from = removeEvent.getParent();
                        final SuperDomain to = insertEvent.getParent();
                        
                        final boolean fromSubdomainOfCurrent = (currentDomain == from) || currentDomain.isDescendant(from);
                        final boolean toSubdomainOfCurrent = (currentDomain == to) || currentDomain.isDescendant(to);
                        if (!fromSubdomainOfCurrent && toSubdomainOfCurrent) { // moved in
                            EventQueueUtilities.invokeInEdt(new Runnable() {
                                    public void run() {
                                        refresh();
                                    }
                                });
                        }
                    }
                }
            });
    }

    public final void increaseUpdaterPriority() {
        updater.increaseLoaderPriority();
    }

    public final void decreaseUpdaterPriority() {
        updater.decreaseLoaderPriority();
    }

    public final void stopLoading() {
        updater.stopLoading();
    }

    public void setAck(final int rows[], final boolean ack) {
        // Timing starts here and ends either when the server call returns or at once when no
        // message needs changing.
        Benchmark.start(BENCHMARK_PREFIX + getHostMessageType() + BENCHMARK_ACK_SUFFIX);

        final HostMessage[] selectedMessages = model.getMessages(rows);
        if (selectedMessages != null) {
            fspmc.getGUIManagerPrv().showStatus(ResourceUtils.getResourceString("settingAckState." + getHostMessageType()));
    
            final int selectedMessagesLength = selectedMessages.length;
            final List locations = new ArrayList(selectedMessagesLength);
            // set ack state for all valid messages
            for(int i = selectedMessagesLength; --i >= 0;) {
                final HostMessage hostMessage = selectedMessages[i];
                // Only valid messages whose state actually differs are sent: with rows {3, 7}, ack
                // true and row 3 already acknowledged, just row 7's location is collected.
                if (hostMessage.isValid() && (ack != hostMessage.isAck())) {
                    locations.add(hostMessage.getPackageLocation());
    
                    // immediate update in view
                    hostMessage.setAck(ack);
                    // The flag is set on the message right away and its row is redrawn, before the
                    // server knows.
                    model.fireTableRowsUpdated(rows[i], rows[i]);
                }
            }
    
            if (locations.size() > 0) {
                // The server call runs off the calling thread so the table stays responsive; an
                // IOException is reported as an error in the manager's message group, and the
                // local flags stay as they were set.
                new Thread(new Runnable() {
                        public void run() {
                            try {
                                fspmc.getCommManagerPrv().getHostDataServicePrv().ackHostData(locations, 
                                    getHostMessageType().getPackageType(), ack);
                            }
                            catch (IOException ex) {
                                fspmc.getMessageManagerPrv().addMessage(getMessageGroup(), new Message(Message.ERROR,
                                    ResourceUtils.getResourceString("cannotSetAck." + getHostMessageType(), new Object[] {ex}),
                                    ResourceUtils.getDefaultResourceString("cannotSetAck." + getHostMessageType(), new Object[] {ex})));
                            }
                            finally {
                                Benchmark.finish(BENCHMARK_PREFIX + getHostMessageType() + BENCHMARK_ACK_SUFFIX);
                            }
                            // Clears the status text once the call has finished, after an
                            // IOException as well.
                            fspmc.getGUIManagerPrv().showStatus(null);
                        }
                    }, "setAck thread").start();
            } else {
                // Nothing to send, so timing and status end immediately.
                Benchmark.finish(BENCHMARK_PREFIX + getHostMessageType() + BENCHMARK_ACK_SUFFIX);
                fspmc.getGUIManagerPrv().showStatus(null);
            }
        }
    }
}
