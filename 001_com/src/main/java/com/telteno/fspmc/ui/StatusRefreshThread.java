package com.telteno.fspmc.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.FsaPrivateApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Thread used to update status domain information from the server.
 */
final class StatusRefreshThread extends Thread {
    /**
     * Used only to number thread names. Each construction takes the next value.
     */
    private static int threadID = 0;

    private final FsaPrivateApi fsa;
    private final List<Domain> domains;

    /**
     * Creates new status refresh thread object for the given domains.
     *
     * @param collection  Domains to update.
     */
    StatusRefreshThread(final FsaPrivateApi fsa, final Collection<? extends Domain> collection)  {
        super("Refresh status information " + threadID++);

        this.fsa = fsa;
        // Copies the collection, so later changes by the caller do not affect the refresh.
        this.domains = new ArrayList<Domain>(collection);
    }

    @Override
    public void run()
    {
        fsa.getStatusManagerPrv().refreshStatusForDomains(this.domains);
    }
}
