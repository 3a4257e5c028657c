/*
 * A Sender whose payload goes to a file that getFile returns.
 */
package com.telteno.fspms.statistics.sender;

import java.io.File;

public interface FileSender extends Sender {
    
    File getFile();
    
}
