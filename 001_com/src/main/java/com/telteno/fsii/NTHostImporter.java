/*
 * Adds a batch of WindowsHost entries to a parent domain in a single domain-manager call and shows
 * an error message if it fails.
 */
package com.telteno.fsii;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.util.SimpleVector;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.io.IOException;

/**
*
* A helper class for importing NT hosts
* 
*/
public final class NTHostImporter implements Debug
{
    static final JTrace T = JTrace.CREATE_TRACE();
    
    /**
     * An empty vector returns before the domain manager is used. Every element must be a
     * WindowsHost. An IOException is only shown to the user, so the caller cannot tell whether the
     * hosts were added.
     */
    public static void NTImport( SimpleVector ntHost, FsaPrivateApi fsa,
                                 SuperDomain parentDomain ) {
        if( ntHost.isEmpty()) return;
        /** adding to single existing domain */
        DomainManagerPrv domainManager = fsa.getDomainManagerPrv();
        Host[] hostArray = new Host[ntHost.size()];
        for (int i = 0; i < ntHost.size(); i++) {
            hostArray[i] = (( WindowsHost ) ntHost.get( i )).getHost();
        }

        try {
            domainManager.addDomains(parentDomain,hostArray,false,true);
        } catch (IOException ex) {
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get( "cannotAddHosts",ex ));
        }
    }
}
