/*
 * Two-step contract: startSending returns the payload stream, and finishSending completes
 * delivery.
 */
package com.telteno.fspms.statistics.sender;

import java.io.IOException;
import java.io.OutputStream;

public interface Sender {
    
    OutputStream startSending() throws IOException;
    
    void finishSending() throws IOException;
    
}
