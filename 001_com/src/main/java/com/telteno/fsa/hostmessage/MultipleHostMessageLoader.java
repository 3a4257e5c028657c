/*
 * Reads messages one package at a time from a multi-package stream: next advances to the following
 * package and hands the same stream to the parser, which reads that package's content. It returns
 * null once nextPackage reports no more packages, and close shuts all packages while discarding
 * any IOException.
 */
package com.telteno.fsa.hostmessage;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;

import java.io.IOException;

final class MultipleHostMessageLoader implements HostMessageLoader {
    
    private final HostMessageType messageType;
    private final HostMessageParser parser;
    private final MultiplePackageInputStream packages;
    
    MultipleHostMessageLoader(HostMessageType messageType,
            HostMessageParser parser,
            MultiplePackageInputStream packages)
    {
        this.messageType = messageType;
        this.parser = parser;
        this.packages = packages;
    }
    
    public HostMessageType getMessageType() {
        return messageType;
    }
    
    public int getApproxPackagesCount() {
        return packages.getApproxPackagesCount();
    }
    
    public HostMessage next() throws IOException {
        PackageLocation pl = packages.nextPackage();
        if (pl == null) return null;
        // The first identity of the package location is taken as the sending host.
        Host host = (Host)pl.getIdentities()[0];
        return parser.parse(host, pl, packages.getPackageSize(), packages);
    }
    
    public void close() {
        try {
            packages.closeAll();
        } catch (IOException ex) {
        }
    }
    
}
