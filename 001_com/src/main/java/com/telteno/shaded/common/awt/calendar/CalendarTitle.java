/*
 * A label showing the given text centered horizontally.
 */
package com.telteno.shaded.common.awt.calendar;

import com.telteno.shaded.common.awt.FLabel;

final class CalendarTitle extends FLabel {
    public CalendarTitle(String text) {
        super(text);
        setHorizontalAlignment(FLabel.CENTER);
    }
}
