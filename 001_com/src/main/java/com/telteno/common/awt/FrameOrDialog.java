/*
 * Declares the window operations that FFrame and FDialog share, so code such as a title bar can
 * drive either one. It gives access to the underlying Window and FRootPane, the title and
 * decoration, and the resizing flag. It also covers closing, minimizing, maximizing and restoring,
 * each action paired with an is... query that tells whether it is allowed or in effect.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.titlebar.WindowTitleBar;

import java.awt.Window;

/**
 * What {@link FFrame} and {@link FDialog} have in common: the window, its title bar and root pane,
 * and the window states the title bar buttons switch between.
 */
public interface FrameOrDialog {

    public Window asWindow();

    public FRootPane getRootPane();

    public String getTitle();

    public boolean isResizable();

    public void setUndecorated(boolean undecorated);

    public WindowTitleBar createWindowTitleBar();

    /**
     * Tells whether the user is resizing the window with the mouse right now.
     */
    public boolean isResizing();

    /**
     * Sets the flag that isResizing reports.
     */
    public void setResizing(boolean resizing);

    public boolean isClosable();

    /**
     * Asks the window to close, as its close button does.
     */
    public void requestClosing();

    public boolean isMinimizable();

    public boolean isMinimized();

    public void minimize();

    public boolean isMaximizable();

    public boolean isMaximized();

    public void maximize();

    /**
     * Restores the window from the minimized or maximized state.
     */
    public void normalize();
}
