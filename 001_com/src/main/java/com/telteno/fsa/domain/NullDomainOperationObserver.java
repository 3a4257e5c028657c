/*
 * DomainOperationObserver whose every callback is empty and which holds no state, so a single
 * shared instance from getInstance serves all callers. The private constructor stops other
 * instances, and it can be passed wherever an observer is required but no progress reporting is
 * wanted.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;

/**
 * {@code NullDomainOperationObserver} implements {@link DomainOperationObserver} in
 * that none of its methods do anything.
 */
final class NullDomainOperationObserver implements DomainOperationObserver {
    /**
     * Created once at class initialization, so getInstance needs no locking or lazy setup.
     */
    private final static NullDomainOperationObserver sharedInstance = new NullDomainOperationObserver();

    static NullDomainOperationObserver getInstance() {
        return sharedInstance;
    }

    private NullDomainOperationObserver() {}

    public void domainOperationStarted(final OperationType operationType) {}

    public void domainOperationInfoAvailable(final int totalDomainCount, final int affectedDomainCount) {}

    public void domainOperationTransactionStarted() {}

    public void domainOperationDomainProcessed(final Domain domain) {}

    public void domainOperationMetainfoSaved() {}

    public void domainOperationTransactionCommitted() {}

    public void domainOperationFinished(final boolean success) {}
}
