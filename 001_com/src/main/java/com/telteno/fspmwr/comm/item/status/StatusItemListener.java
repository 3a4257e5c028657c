package com.telteno.fspmwr.comm.item.status;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.AbstractItemListener;
import com.telteno.fspmwr.comm.item.CommdirItemFormatException;
import com.telteno.fspmwr.comm.item.CommdirItemParser;

import java.io.IOException;
import java.util.List;

/**
 * 
 * StatusItemListener is event listener for transport package listener.
 * 
 */
public class StatusItemListener extends AbstractItemListener {

    public StatusItemListener(Commdir commdir, CommdirItemParser parser) {
        super(commdir, parser);
    }

    /**
     * This method is implementation of ItemListener method.
     * Nothing is done in this method.
     * @param item Instance of CommdirItem
     */
    @Override
    protected void handleItem(Object item) {
    }

    /**
     * This method is implementation of ItemListener method.
     * Nothing is done in this method.
     * @param items List of CommdirItem
     */
    @Override
    protected void handleItems(List items) {
    }

    /**
     * Processes event about new packages found in repository.
     * @param event Event object that contains packages data.
     */
    @Override
    public void newPackagesAvailable(final PackagesEvent event) {
        // do same as in packagesModified(event) 
        packagesModified(event);
    }

    /**
     * Processes notification about changed packages.
     * @param event Event object that contains packages data.
     */
    @Override
    public void packagesModified(PackagesEvent event) {
        // info about current package
        Host host = null; // record host
        // A null from nextPackage ends the loop.
        PackageLocation location = null; // record
        // stream for getting all packages
        MultiplePackageInputStream packageStream = null;

        // source data
        byte[] content; // content of package
        long packageSize; // size of package
        // The package time is divided by 1000 to get seconds, so 1500 becomes 1.
        long lastModifiedTime; // last modified time of package in seconds
        try {
            // get all modified packages
            packageStream = event.getPackagesContent();
            // read all packages one by one
            while (null != (location = packageStream.nextPackage())) {

                // get host for current package
                // due to we believe that one record corresponded to one host
                // so we take 0-element of array of all records
                // we need such host in STATUS parser
                host = (Host) location.getIdentities()[0];

                // A format error in one package is passed to loadingError and the loop goes on. An
                // IOException leaves the loop and is treated as fatal.
                try {
                    // read content of current package
                    content = packageStream.getPackageBytes();

                    // read package size
                    packageSize = packageStream.getPackageSize();

                    // get last modified time
                    lastModifiedTime = packageStream.getPackageLastModified() / 1000;

                    // parse the package
                    commdirItemsAvailable(((StatusItemParser) parser).parseInternal(commdir, host.getID(), content, (int) packageSize, lastModifiedTime));

                } catch (CommdirItemFormatException ex) {
                    loadingError(ex);
                } finally {
                    try {
                        if (packageStream != null) {
                            packageStream.close();
                        }
                    } catch (IOException ex1) {
                    }
                }
            }
        } catch (IOException ex) {
            // this is fatal error
            loadingFatalError(ex);
        } finally {
            // close loading and releasing the resources
            try {
                // closeAll runs before close. Each sits in its own try, so a failure in one still
                // lets the other run.
                if (packageStream != null) {
                    packageStream.closeAll();
                }
            } catch (IOException ex1) {
            }
            try {
                if (packageStream != null) {
                    packageStream.close();
                }
            } catch (IOException ex2) {
            }
            packageStream = null;
        }
    }

    /**
     * Processes event about deleted packages from repository.
     * @param event Event object that contains packages data.
     */
    @Override
    public void packagesDeleted(PackagesEvent event) {
        // Nothing to do
    }
}
