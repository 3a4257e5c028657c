/*
 * Writes the payload to one local file through a Commons VFS file system manager. startSending
 * opens the file's content output stream and keeps it in a field, and finishSending closes that
 * stream. The two calls must come in that order, one send at a time, because finishSending uses
 * whatever stream the last startSending stored.
 */
package com.telteno.fspms.statistics.sender;

import com.telteno.common.lang.AssertUtils;
import com.telteno.commons.java.io.ClosingUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemManager;

public final class LocalFileSender implements FileSender {

    private final FileSystemManager fileSystemManager;
    
    private final File file;
    
    private OutputStream out = null;

    public LocalFileSender(FileSystemManager fileSystemManager, File file) {
        AssertUtils.checkParamIsNotNull(fileSystemManager);
        AssertUtils.checkParamIsNotNull(file);
        this.fileSystemManager = fileSystemManager;
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public OutputStream startSending() throws IOException {
        FileObject fileObject = fileSystemManager.toFileObject(file);
        out = fileObject.getContent().getOutputStream();
        return out;
    }

    public void finishSending() throws IOException {
        try {
            // A failing close is reported to the caller; closeQuietly in finally still releases
            // the stream when close threw.
            out.close();
        } finally {
            ClosingUtils.closeQuietly(out);
        }
    }
}
