/*
 * Renders calendar cells with one reused label. Each getCalendarRendererComponent call resets the
 * text, border and colors from the selection and focus flags, then returns this same instance, so
 * each result must be painted before the next call changes it.
 */
package com.telteno.common.awt.calendar;

import com.telteno.common.awt.FLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Standard calendar component renderer.
 */
final class DefaultCalendarRenderer extends FLabel implements CalendarRenderer {


    /**
     * Shared etched borders: raised marks unselected cells and lowered marks the selected one.
     */
    private static final Border raised = new EtchedBorder(EtchedBorder.RAISED);
    private static final Border lowered = new EtchedBorder(EtchedBorder.LOWERED);
    private boolean isHeader = false;

    /**
     * Creates a renderer; headers are centered, other elements left aligned.
     */
    DefaultCalendarRenderer(boolean isHeader) {
        setOpaque(true);
        setBorder(raised);
        setVerticalAlignment(SwingConstants.TOP);
        setHorizontalAlignment(isHeader ? SwingConstants.CENTER : SwingConstants.LEFT);
        // Preferred and minimum size are both fixed at 19 by 18 pixels.
        this.setPreferredSize(new Dimension(19, 18));
        this.setMinimumSize(new Dimension(19, 18));
        this.isHeader = isHeader;
    }

    /**
     * Getter on backdrop color.
     */
    @Override
    public Color getBackdrop() {
        return Color.LIGHT_GRAY;
    }


    @Override
    public Component getCalendarRendererComponent(JComponent parent, Object value, boolean isSelected, boolean hasFocus) {
        // value must not be null, since toString is called on it.
        setText(value.toString());
        if (isSelected) {
            setBorder(lowered);
            setBackground(hasFocus ? Color.BLUE : Color.LIGHT_GRAY);
            setForeground(hasFocus ? Color.WHITE : Color.BLACK);
        } else {
            setBorder(raised);
            // Unselected headers get a gray background, which sets them apart from light gray
            // ordinary cells.
            setBackground(isHeader ? Color.GRAY : Color.LIGHT_GRAY);
            setForeground(Color.BLACK);
        }
        return this;
    }

}
