/*
 * A file chooser filter that accepts all directories, so the user can still navigate, and the
 * files whose names end with the given extension.
 */
package com.telteno.common.awt;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files with one extension, e.g. ".csv"
 * (given with its dot; compared ignoring case).
 */
public class ExtensionFileFilter extends FileFilter {

    private final String extension;
    private final String description;

    public ExtensionFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public boolean accept(File file) {
        // Both sides are lowercased with Locale.ENGLISH so the match does not depend on the
        // default locale's case rules. For example, "DATA.CSV" matches ".csv".
        return file.isDirectory()
                || file.getName().toLowerCase(Locale.ENGLISH).endsWith(extension.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public String getDescription() {
        return description;
    }
}
