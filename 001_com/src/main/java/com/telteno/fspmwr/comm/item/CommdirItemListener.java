/*
 * Callbacks for one load of items: a start with a domain count, then single or batch deliveries,
 * domains that yield no items, plain or fatal errors, and a finish. Package events come from
 * PackagesListener.
 */
package com.telteno.fspmwr.comm.item;

import com.telteno.fsa.comm.PackagesListener;

import java.util.List;

public interface CommdirItemListener extends PackagesListener {

    public CommdirItemParser getParser();

    public void loadingStarted(int domains);

    public void loadingFinished();

    public void loadingError(Exception ex);

    public void loadingError(Object item, Exception ex);

    public void loadingFatalError(Exception ex);

    public void loadingFatalError(Object item, Exception ex);

    public void commdirItemAvailable(Object item);

    public void commdirItemsAvailable(List items);

    public void commdirItemsNotAvailable(List domains);
}
