/*
 * Pull source of host messages: callers call next until it returns null, then close.
 */
package com.telteno.fsa.hostmessage;

import java.io.IOException;

public interface HostMessageLoader {
    HostMessageType getMessageType();
    int getApproxPackagesCount();
    HostMessage next() throws IOException;
    void close();
}
