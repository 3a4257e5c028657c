package com.telteno.fsa.domain;

/**
 * The refresher thread calls these; started is always followed by finished, with failure in
 * between only for reported load errors.
 */
public interface DomainTreeRefreshingObserver {
    /** This method is called when the domain tree refreshing starts.
     */
    void domainTreeRefreshingStarted();

    /** This method is called when the domain tree refreshing fails.
     *
     * @param exception  a {@link DomainDbLoadingException} that describes the
     *                   failure
     */
    void domainTreeRefreshingFailure(DomainDbLoadingException exception);

    /** This method is called when the domain tree refreshing finishes.
     *
     * @param success  whether or not the operation was successful
     */
    void domainTreeRefreshingFinished(boolean success);
}
