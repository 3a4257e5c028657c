/*
 * Moves one file or directory to a new path by first deleting whatever already exists at the
 * target and then renaming the source onto it. Either failure is raised as an FIOException that
 * carries a default-resource message and a localized message.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.io.FIOException;
import com.telteno.common.io.IOUtils;
import com.telteno.common.util.ResourceUtils;

import java.io.File;
import java.io.IOException;

final class MoveAction extends FileAction {

    private final File from;
    private final File to;


    MoveAction(File from, File to) {
        this.from = from;
        this.to   = to;
    }


    @Override
    void perform() throws IOException {
        // The target's parent directories are created first so the rename has a directory to land
        // in; mkdirs reports failure only through its return value, which is ignored here.
        to.getParentFile().mkdirs();

        // An existing target is removed first because File.renameTo does not reliably replace an
        // existing path on every platform; a directory target is removed through
        // IOUtils.deleteDir.
        if (to.exists()) {
            try {
                if (to.isDirectory()) {
                    IOUtils.deleteDir(to);
                } else {
                    IOUtils.deleteFile(to);
                }
            } catch (IOException ex) {
                // The message is built twice, once from default resources and once from localized
                // ones, each time with the kind (directory or file), the source path and the
                // target path as its three arguments.
                throw new FIOException(ResourceUtils.getDefaultResourceString("cannotRemove", new Object[] {
                    to.isDirectory() ? ResourceUtils.getDefaultResourceString("directory") : ResourceUtils.getDefaultResourceString("file"),
                    from.getAbsolutePath(), to.getAbsolutePath()
                }), ex, ResourceUtils.getResourceString("cannotRemove", new Object[] {
                    to.isDirectory() ? ResourceUtils.getResourceString("directory") : ResourceUtils.getResourceString("file"),
                    from.getAbsolutePath(), to.getAbsolutePath()
                }));
            }
        }

        // renameTo signals failure only by returning false, so that result is turned into an
        // exception here.
        if (!from.renameTo(to)) {
            throw new FIOException(ResourceUtils.getDefaultResourceString("cannotRemove", new Object[] {
                from.isDirectory() ? ResourceUtils.getDefaultResourceString("directory") : ResourceUtils.getDefaultResourceString("file"),
                from.getAbsolutePath(), to.getAbsolutePath() }), ResourceUtils.getResourceString("cannotRemove", new Object[] {
                        from.isDirectory() ? ResourceUtils.getResourceString("directory") : ResourceUtils.getResourceString("file"),
                        from.getAbsolutePath(), to.getAbsolutePath() }));
        }
    }
}
