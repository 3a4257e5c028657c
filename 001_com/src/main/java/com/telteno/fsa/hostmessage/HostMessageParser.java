/*
 * Converts the content of one package, read from the stream, into a message of the given type for
 * the given host and location.
 */
package com.telteno.fsa.hostmessage;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.PackageLocation;

import java.io.IOException;
import java.io.InputStream;

interface HostMessageParser<MessageType extends HostMessage> {
    /**
     * @param size -1 if it is unknown
     */
    MessageType parse(Host host, PackageLocation location,
            long size, InputStream in) throws IOException;
}
