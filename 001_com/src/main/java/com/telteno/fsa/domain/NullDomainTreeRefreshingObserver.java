/*
 * DomainTreeRefreshingObserver with empty callbacks and no state, reachable only through
 * getInstance because the constructor is private.
 */
package com.telteno.fsa.domain;

/**
 * {@code NullDomainTreeRefreshingObserver} implements {@link DomainTreeRefreshingObserver} in
 * that none of its methods do anything.
 */
final class NullDomainTreeRefreshingObserver implements DomainTreeRefreshingObserver {
    /**
     * Built once when the class initializes; every getInstance call returns this same object.
     */
    private final static NullDomainTreeRefreshingObserver sharedInstance =
            new NullDomainTreeRefreshingObserver();

    static NullDomainTreeRefreshingObserver getInstance() {
        return sharedInstance;
    }

    private NullDomainTreeRefreshingObserver() {}

    public void domainTreeRefreshingStarted() {}

    public void domainTreeRefreshingFailure(final DomainDbLoadingException exception) {}

    public void domainTreeRefreshingFinished(final boolean success) {}
}
