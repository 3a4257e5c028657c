/*
 * Adds the chosen hosts under one parent domain through a single AddDomainsOperation.
 */
package com.telteno.fspmc.ui.common.fsii;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.AddDomainsOperation;
import com.telteno.fsa.domain.DomainManagerPrv;

import java.io.IOException;
import java.util.List;

final class NTHostImporter {

        static void importHosts(FsaPrivateApi fsa, List winHosts, SuperDomain parentDomain)
        {

                // An empty list returns at once without calling the domain manager.
                if ( !winHosts.isEmpty() )
                {
                        final DomainManagerPrv domainManager = fsa.getDomainManagerPrv();
                        
						int hostsCount = winHosts.size();

                        final AddDomainsOperation addDomainsOperation = new AddDomainsOperation(true);

                        // Every host is queued under the same parent, so the hosts are added in
                        // one addDomains call.
                        for (int i = 0; i < hostsCount; i++ )
                        {
								Host host = ((WindowsHost)winHosts.get(i)).getHost();
                                addDomainsOperation.domainToAdd(parentDomain, host);
                        }
                        try {
                            domainManager.addDomains(addDomainsOperation);
                        }catch (IOException ex) {
                            fsa.getGUIManagerPrv().showErrorMessage(
                                ResourceUtils.getResourceString("cannotAddHosts", new Object[] {ex}));
                        }

                }

        }

        private NTHostImporter() {
        }


}
