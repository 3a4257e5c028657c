package com.telteno.fspmc.ui.common.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainOperationObserver;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;

/**
 * This class observes a domain operation progress and updates the progress meter accordingly.
 */
final class DomainOperationProgressMonitor implements DomainOperationObserver {

    /**
     * This constant indicates which maximum value we use on the progress counter to fake the maximum value. There isn't
     * always a real maximum available as we can't know, how many parents there will be, when we perform a move domain
     * operation.
     */
    private static final int FAKE_MAXIMUM = 100;

    /**
     * This constant indicates the chunk size of progress units passed to the progress meter.
     */
    private static final int PROGRESS_CHUNK_SIZE = 21;

    /**
     * Here we store the real progress units, which are considered to get really small compared to the domain list
     * processing. If later more phases are added to progress monitoring we have to add a constant for each phase and
     * add method that takes care about the progress units needed by this phase alone. If a phase needs two units (for
     * example), it's method has to return 2*TRANSACTION_START_UNITS.
     */
    private static final int TRANSACTION_START_UNITS = 1;
    /**
     * Counted once for every domain and once for every parent, so domainUnits() reserves one unit
     * per domain and per parent.
     */
    private static final int DOMAIN_UNITS = 1; // units for one domain
    private static final int METAINFO_UNITS = 1;
    private static final int TRANSACTION_COMMIT_UNITS = 1;
    private static final int LISTENER_NOTIFICATION_UNITS = 1;

    /**
     * Used fspmc to access progress management methods.
     */
    private final FspmcApi fspmc;

    /**
     * Id of the progress. We need this to describe for the progress metter what operation it is which progress we're
     * refering to. Null if we're not during an operation.
     */
    private Object progressID = null;

    /**
     * Domain count in the operation we're currently processing. Will be -1 if we do not know that.
     */
    private int domainsCount = -1;

    /**
     * Domain parent count in the operation we're currently processing. Will be -1 if we do not know that.
     */
    private int parentsCount = -1;

    //////////////////////////////////////////////////////////////
    // constructors

    /**
     * Constructs a new instance of DomainOperationProgressMonitor.
     *
     * @param fspmc is used fspmc api.
     */
    DomainOperationProgressMonitor(FspmcApi fspmc) {
        this.fspmc = fspmc;
    }

    //////////////////////////////////////////////////////////////
    // observer methods

    /**
     * {@inheritDoc}
     */
    public void domainOperationStarted(OperationType operationType) {
        final String resID;
        if (operationType == ADD_OPERATION) {
            resID = ResourceUtils.getResourceString("insertingDomains");
        } else if (operationType == REMOVE_OPERATION) {
            resID = ResourceUtils.getResourceString("deletingDomains");
        } else if (operationType == MOVE_OPERATION) {
            resID = ResourceUtils.getResourceString("movingDomains");
        } else {
            throw new RuntimeException("unknown operation type: " + operationType);
        }
        // FAKE_MAXIMUM is only a placeholder until domainOperationInfoAvailable() sets the real
        // maximum. The returned ID must be kept, because every later call refers to the progress
        // by it.
        progressID = fspmc.getGUIManagerPrv().startProgress(resID, FAKE_MAXIMUM, Integer.MAX_VALUE / 3,
                PROGRESS_CHUNK_SIZE);
    }

    /**
     * {@inheritDoc}
     */
    public void domainOperationInfoAvailable(int domainsCount, int parentsCount) {
        this.domainsCount = domainsCount;
        this.parentsCount = parentsCount;
        // The maximum must match the increments the callbacks make. For example, 50 domains and 3
        // parents give 1 + 53 + 1 + max(50/5,1)=10 + max(50/21,1)=2, so 67 units. It must come
        // after domainOperationStarted(), which sets progressID.
        fspmc.getGUIManagerPrv().setProgressMaximum(progressID, transactionStartUnits() + domainUnits() + metainfoUnits()
                + transactionCommitUnits() + listenerNotificationUnits());
    }

    /**
     * {@inheritDoc}
     */
    public void domainOperationTransactionStarted() {
        // Each callback adds exactly the units its phase reserved in the maximum, so the meter
        // ends close to full.
        fspmc.getGUIManagerPrv().incProgress(progressID, TRANSACTION_START_UNITS);
    }

    /**
     * {@inheritDoc}
     */
    public void domainOperationDomainProcessed(Domain domain) {
        fspmc.getGUIManagerPrv().incProgress(progressID, DOMAIN_UNITS);
    }

    /**
     * {@inheritDoc}
     */
    public void domainOperationMetainfoSaved() {
        fspmc.getGUIManagerPrv().incProgress(progressID, METAINFO_UNITS);
    }

    /**
     * {@inheritDoc}
     */
    public void domainOperationTransactionCommitted() {
        // Uses the computed commit share rather than the constant, so the increment equals the
        // units reserved for this phase in the maximum.
        fspmc.getGUIManagerPrv().incProgress(progressID, transactionCommitUnits());
    }

    /**
     * {@inheritDoc}
     */
    public void domainOperationFinished(boolean successfully) {
        FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
        if (successfully) {
            guiManager.finishProgress(progressID);
        } else {
            guiManager.cancelProgress(progressID);
        }
        // Null marks that no operation is in progress, so a finished or cancelled progress is
        // never referred to again.
        progressID = null;
    }

    //////////////////////////////////////////////////////////////
    // helpers

    /**
     * Returns progress units needed by the transaction start phase. This number is calculated for each phase for it
     * existence helps us to calculate the progress maximum value correctly if some phase is omitted or changed.
     *
     * @return Progress units needed by the transaction start phase.
     */
    private int transactionStartUnits() {
        return TRANSACTION_START_UNITS;
    }

    /**
     * Returns progress units needed by the domain processing phase. This number is calculated for each phase for it
     * existence helps us to calculate the progress maximum value correctly if some phase is omitted or changed.
     *
     * @return Progress units needed by the domain processing phase.
     */
    private int domainUnits() {
        // Only meaningful after domainOperationInfoAvailable(). Before that both counts are -1 and
        // this gives -2. With 10 domains and 2 parents it gives 12 units.
        return (domainsCount + parentsCount) * DOMAIN_UNITS;
    }

    /**
     * Returns progress units needed by the metainfo saving phase. This number is calculated for each phase for it
     * existence helps us to calculate the progress maximum value correctly if some phase is omitted or changed.
     *
     * @return Progress units needed by the metainfo saving phase.
     */
    private int metainfoUnits() {
        return METAINFO_UNITS;
    }

    /**
     * Returns progress units needed by the transaction commit phase. This number is calculated for each phase for it
     * existence helps us to calculate the progress maximum value correctly if some phase is omitted or changed.
     *
     * @return Progress units needed by the transaction commit phase.
     */
    private int transactionCommitUnits() {
        // calculate transaction commit units based on domain units,
        // we always have at least one commit anyway
        return Math.max(domainsCount / 5, 1) * TRANSACTION_COMMIT_UNITS;
    }

    /**
     * Returns progress units that are used in notifying listeners of domain operation finish.
     *
     * @return Progress units that are used in notifying listeners.
     */
    private int listenerNotificationUnits() {
        // One unit per PROGRESS_CHUNK_SIZE domains, never less than one. For example, 50 domains
        // give 50/21 = 2 units, and anything under 21 domains gives 1.
        return Math.max(domainsCount / PROGRESS_CHUNK_SIZE, 1) * LISTENER_NOTIFICATION_UNITS;
    }
}
