package com.telteno.fspmc.ui.av;

/**
 * Common interface for classes representing GUI mode items.
 */
public interface GuiModeItem
  {
    /** Updates this object. */
    void update();

    /** Disposes resources of this object, when no longer used. */
    void dispose();
  }
