/*
 * Abstract hook that turns one package's data into a report; the loader reports and skips any
 * package whose parse throws.
 */
package com.telteno.fsa.report;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.PackageLocation;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractReportParser {

    /**
     * reportLength is the package size, and dataStream is the package stream the loader is
     * currently reading.
     */
    public abstract AbstractReport parse(Host host, PackageLocation location,
                                         long reportLength,
                                         InputStream dataStream) throws IOException;
}
