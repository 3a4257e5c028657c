package com.telteno.fspmc;

import com.telteno.common.launcher.LauncherException;
import com.telteno.fsa.SessionMode;

/**
 * Common interface to the main part of the FSPMC. User may obtain an
 * instance of the class, which implements this interface, using
 * 'getModule' method of the Context.
 *
 * Example:
 * FspmcApplication fspmc = (FspmcApplication)context.getModule(FspmcApiImpl.FSPMC_ID);
 *
 */
public interface FspmcApplication {
    /**
     * Restart the FSPMC application.
     *
     * @throws com.telteno.common.launcher.LauncherException in case of problems
     */
    void restart() throws LauncherException;

    /**
     * Get FSPMC default session mode
     *
     * @return session mode
     * @see SessionMode
     */
    SessionMode getDefaultSessionMode();

    /**
     * Set FSPMC default session mode.
     *
     * @param sessionMode new default session mode
     * @see SessionMode
     */
    void setDefaultSessionMode(SessionMode sessionMode);

    /**
     * Exit FSPMC.
     *
     * @param exitCode System exit code see {@link com.telteno.fspmc.FspmcExitCode}
     * @param saveConfig whether exit should save configuration.
     */
    void exit(FspmcExitCode exitCode, boolean saveConfig);
}
