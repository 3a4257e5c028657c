/*
 * Shows a calendar title as a label whose text is centered horizontally within its bounds.
 */
package com.telteno.common.awt.calendar;

import com.telteno.common.awt.FLabel;

import javax.swing.SwingConstants;

/**
 * Centered calendar title label
 */
final class CalendarTitle extends FLabel
 {
    public CalendarTitle(String title) {
        super(title);
        setHorizontalAlignment(SwingConstants.CENTER);
    }


 }
