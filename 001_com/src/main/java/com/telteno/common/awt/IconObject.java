package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/**
 * Represents a object that has several icons and provides colors.
 * Implement this interface in your cell objects if you need to dynamically
 * maintain cell icons, colors or tooltip texts.
 *
 * @see com.telteno.common.awt.FListCellRenderer
 *
 */
public interface IconObject
{
    /**
     * Gets the number of object icons
     * @return number of icons
     */
    public int getObjectIconCount();
	
    /**
     * Gets icons with index index
     * @param index of required icon
	 * @param bigOrSmall selects the size of the requested icon
     * @return icon with index, or null if object does not contain that icon
     */
    public Icon getObjectIcon(int index, boolean bigOrSmall);

    /**
     * Gets object color. If color is not set implicitly, null should be returned.
     *
     * @return object color or null if color is not set
     */
    public Color getObjectColor();


    /**
     * Gets object font. If font is not set implicitly, null should be returned.
     *
     * @return object font or null if font is not set
     */
    public Font getObjectFont();

    /**
     * Gets object tool tip text
     *
     * @return tooltip text or null if tool tip text is not set
     */
    public String getObjectToolTipText();

    /**
     * Gets object tool tip text for displaying it above substituted icon
     * @param index of required tooltip text
     * @return tooltip text or null if tool tip text is not set
     */
    public String getObjectIconToolTipText(int index);

}
