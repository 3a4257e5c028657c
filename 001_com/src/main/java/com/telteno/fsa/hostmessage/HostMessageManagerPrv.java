/*
 * Module entry points that start loading messages of a type, either from the stored host data of
 * domains, from an already open multi-package stream, or from one package location.
 */
package com.telteno.fsa.hostmessage;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.app.Module;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;

import java.io.IOException;
import java.util.List;

public interface HostMessageManagerPrv extends Module {
    
    HostMessageLoader startLoading(HostMessageType type, 
            List<? extends Domain> domain) throws IOException;
    
    HostMessageLoader startLoading(HostMessageType type,
            MultiplePackageInputStream in);
    
    HostMessageLoader startLoading(HostMessageType type,
            PackageLocation location);
    
}
