package com.telteno.common.awt.calendar;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;

/**
 * Interface to be implemented by components rendering the elements of a calendar.
 */
interface CalendarRenderer {

    /**
     * Returns a component to be rendered.
     *
     * @param parent the parent JComponent containing the rendered element
     * @param value the Object whose String representation is shown by the returned component
     * @param isSelected true if the element is the selected one
     * @param hasFocus true if the selected element has the focus
     */
    public Component getCalendarRendererComponent(JComponent parent, Object value, boolean isSelected, boolean hasFocus);
    /**
     * Backdrop colour associated with this renderer; the default renderer returns light gray
     * whatever element is being shown.
     */
    public Color getBackdrop();
}
