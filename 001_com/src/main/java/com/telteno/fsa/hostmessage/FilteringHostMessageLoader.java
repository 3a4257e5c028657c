/*
 * Wraps another loader and hides the messages a subclass rejects, passing message type, package
 * count and close straight through. next keeps pulling from the wrapped loader until a message
 * passes messageIsFilteredOut or the wrapped loader returns null, so the approximate package count
 * still includes hidden packages.
 */
package com.telteno.fsa.hostmessage;

import java.io.IOException;

abstract class FilteringHostMessageLoader implements HostMessageLoader {
    
    private final HostMessageLoader loader;
    
    FilteringHostMessageLoader(HostMessageLoader loader) {
        this.loader = loader;
    }
    
    public HostMessageType getMessageType() {
        return loader.getMessageType();
    }
    
    public int getApproxPackagesCount() {
        return loader.getApproxPackagesCount();
    }
    
    public HostMessage next() throws IOException {
        return skipFilteredOutMessages();
    }
    
    private HostMessage skipFilteredOutMessages() throws IOException {
        HostMessage message;
        do {
            message = loader.next();
        } while (message != null && messageIsFilteredOut(message));
        return message;
    }
    
    protected abstract boolean messageIsFilteredOut(HostMessage message);
    
    public void close() {
        loader.close();
    }
    
}
