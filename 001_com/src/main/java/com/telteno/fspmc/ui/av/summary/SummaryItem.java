/*
 * Summary item that adds its rows to a container from row yPos.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.fspmc.ui.av.GuiModeItem;

import java.awt.Container;

interface SummaryItem extends GuiModeItem {
    public int insertInto(final Container container, int yPos);
}
