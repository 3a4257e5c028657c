package com.telteno.fsa.ui;

import javax.swing.JFrame;

/**
 * FsaApiImpl finds this module by its fully qualified name; moving it breaks the lookup.
 */
public interface GUIManager {
    /**
     * Returns the main frame of current FSA application.
     *
     * @return instance of the main frame.
     */
    public JFrame getMainFrame();
}
