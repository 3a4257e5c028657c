/*
 * Shows a GUI progress indicator while the domain tree refreshes. The start callback opens an
 * infinite progress and keeps its id. The failure callback posts a localized error message to the
 * domain message group. The finish callback then finishes or cancels that same progress and clears
 * the id, so start must be called before finish.
 */
package com.telteno.fspmc.ui.common.domain;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainDbLoadingException;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.DomainTreeRefreshingObserver;
import com.telteno.fsa.message.Message;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;

final class DomainTreeRefreshingProgressMonitor implements DomainTreeRefreshingObserver {

    //////////////////////////////////////////////////////////////
    // instance variables

    private final FspmcApi fspmc;
    /**
     * Id returned by startInfiniteProgress; null when no refresh is running.
     */
    private Object domainTreeRefreshingProgressID = null;

    //////////////////////////////////////////////////////////////
    // constructors

    DomainTreeRefreshingProgressMonitor(FspmcApi fspmc) {
        this.fspmc = fspmc;
    }

    //////////////////////////////////////////////////////////////
    // observer methods

    public void domainTreeRefreshingStarted() {
        // start the progress
        domainTreeRefreshingProgressID = fspmc.getGUIManagerPrv().startInfiniteProgress(
                ResourceUtils.getResourceString("refreshingDomainStructure"));
    }

    /**
     * Only reports the error; the progress stays open until domainTreeRefreshingFinished closes
     * it.
     */
    public void domainTreeRefreshingFailure(DomainDbLoadingException ex) {
        // show error message
        fspmc.getMessageManagerPrv().addMessage(DomainManagerPrv.DOMAIN_MESSAGE_GROUP,
                new Message(Message.ERROR, ResourceUtils.getResourceString("cannotRefreshDomains", new Object[]{ex}),
                        ResourceUtils.getDefaultResourceString("cannotRefreshDomains", new Object[]{ex})));
    }

    public void domainTreeRefreshingFinished(boolean successfully) {
        FspmcGUIManager guiManagerPrv = fspmc.getFspmcGUIManager();
        if (successfully) {
            guiManagerPrv.finishProgress(domainTreeRefreshingProgressID);
        } else {
            guiManagerPrv.cancelProgress(domainTreeRefreshingProgressID);
        }
        // Reset so the id of a finished refresh is not reused by the next one.
        domainTreeRefreshingProgressID = null;
    }
}
