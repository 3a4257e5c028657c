package com.telteno.fsa;

import java.util.Locale;

/**
 * FsaApiImpl finds this module by this interface's fully qualified name, so moving or renaming it
 * breaks that lookup.
 */
public interface SessionManager {
    /**
     * Returns the FSA home directory for the current FSA instance.
     *
     * @return the FSA home directory.
     */
    public String getFSAHome();

    /**
     * Returns configured for current FSA instance temp directory.
     *
     * @return current FSA's temp directory.
     */
    public String getTempDirectory();

    /**
     * Returns the supported locale.
     *
     * @return the supported locale.
     */
    public Locale getSupportedLocale();
}
