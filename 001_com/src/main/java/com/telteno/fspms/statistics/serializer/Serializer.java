/*
 * Writes one Statistics object to an output stream, in a format chosen by the implementation.
 */
package com.telteno.fspms.statistics.serializer;

import com.telteno.fspms.statistics.Statistics;

import java.io.IOException;
import java.io.OutputStream;

public interface Serializer {
    void serialize(Statistics statistics, OutputStream outputStream) throws IOException;
}
