/*
 * Supplies the component that draws one date, given parent, inside and selected flags, and a
 * backdrop color.
 */
package com.telteno.shaded.common.awt.calendar;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;

interface CalendarRenderer {
    public abstract Component getCalendarRendererComponent(
      JComponent parent, Object date, boolean inside, boolean selected);
    public Color getBackdrop();
}
