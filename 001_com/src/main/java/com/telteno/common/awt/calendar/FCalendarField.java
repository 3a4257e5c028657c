/*
 * Combines a date text field with a button that opens a popup holding a month header with previous
 * and next buttons and a day grid. Opening the popup loads the field's date into MonthPanel, or
 * today when the text does not parse. The arrow buttons move it month by month and update the
 * title. A click on a day writes that date into the field and closes the popup. MonthPanel paints
 * its cells with calendar renderers through a CellRendererPane and maps clicks back to days with
 * the same cell size it paints with.
 */
package com.telteno.common.awt.calendar;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPopupMenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;

/**
 * Date field with a button that drops a month calendar down below it; choosing a day in the
 * calendar fills the field.
 */
public class FCalendarField extends FPanel {

    private final DateTextField dateField = new DateTextField();
    private final FButton calendarButton = new FButton("...");
    private final FPopupMenu popup = new FPopupMenu();
    /**
     * Shared with the header buttons, which only change its month, and with showCalendar, which
     * reloads it each time the popup opens.
     */
    private final MonthPanel monthPanel = new MonthPanel();
    private final CalendarTitle title = new CalendarTitle("");

    public FCalendarField() {
        super(new BorderLayout(2, 0));
        setOpaque(false);
        calendarButton.setFixedSize(false);
        // Not focusable, so opening the calendar leaves the focus in the date field.
        calendarButton.setFocusable(false);
        add(dateField, BorderLayout.CENTER);
        add(calendarButton, BorderLayout.EAST);

        FButton previous = new FButton("<");
        FButton next = new FButton(">");
        previous.setFixedSize(false);
        next.setFixedSize(false);
        FPanel header = new FPanel(new BorderLayout());
        header.add(previous, BorderLayout.WEST);
        header.add(title, BorderLayout.CENTER);
        header.add(next, BorderLayout.EAST);
        FPanel content = new FPanel(new BorderLayout());
        content.add(header, BorderLayout.NORTH);
        content.add(monthPanel, BorderLayout.CENTER);
        popup.add(content);

        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                monthPanel.showMonth(-1);
            }
        });
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                monthPanel.showMonth(1);
            }
        });
        calendarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (popup.isVisible()) {
                    hideCalendar();
                } else {
                    showCalendar();
                }
            }
        });
    }

    public void setText(String text) {
        dateField.setText(text);
    }

    public String getText() {
        return dateField.getText();
    }

    /**
     * @throws ParseException if the field holds no complete date
     */
    public Calendar getDate() throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateField.getDate());
        return calendar;
    }

    public void setDate(Date date) {
        dateField.setDate(date);
    }

    /**
     * Tells whether the field holds a complete date.
     */
    public boolean checkValue() {
        try {
            dateField.getDate();
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public void hideCalendar() {
        popup.setVisible(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        dateField.setEnabled(enabled);
        calendarButton.setEnabled(enabled);
    }

    @Override
    public void requestFocus() {
        dateField.requestFocus();
    }

    private void showCalendar() {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar = getDate();
        } catch (ParseException e) {
            // an incomplete date shows today's month
        }
        monthPanel.setDate(calendar);
        popup.pack();
        // Shown at the field's lower left corner, so the calendar drops down below it.
        popup.show(this, 0, getHeight());
    }

    /**
     * The days of one month under the names of the week days, in the calendar renderers.
     */
    private final class MonthPanel extends JComponent {
        private static final int COLUMNS = 7;
        /**
         * One header row of week day names plus six rows of days, enough for a month spread over
         * six weeks.
         */
        private static final int ROWS = 7;

        private final CalendarRenderer headerRenderer = new DefaultCalendarRenderer(true);
        private final CalendarRenderer dayRenderer = new DefaultCalendarRenderer(false);
        private final CellRendererPane rendererPane = new CellRendererPane();
        /**
         * getShortWeekdays is indexed by the Calendar day constants, SUNDAY (1) to SATURDAY (7),
         * with index 0 unused, which the weekDay arithmetic in paintComponent matches.
         */
        private final String[] weekDays = new DateFormatSymbols().getShortWeekdays();
        /**
         * Always kept on day 1 of the shown month, so DAY_OF_WEEK gives the first column and
         * adding months never clamps the day.
         */
        private final Calendar month = Calendar.getInstance();
        /**
         * Day to highlight, or -1 for none; it is set only for the month loaded from the field.
         */
        private int selectedDay = -1;

        MonthPanel() {
            add(rendererPane);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int day = dayAt(e.getX(), e.getY());
                    if (day > 0) {
                        Calendar chosen = (Calendar) month.clone();
                        chosen.set(Calendar.DAY_OF_MONTH, day);
                        FCalendarField.this.setDate(chosen.getTime());
                        hideCalendar();
                    }
                }
            });
        }

        void setDate(Calendar date) {
            month.setTime(date.getTime());
            selectedDay = month.get(Calendar.DAY_OF_MONTH);
            // Example: 31 January gives selectedDay 31 and month 1 January; a later showMonth(1)
            // then lands on 1 February rather than a clamped 28 or 29.
            month.set(Calendar.DAY_OF_MONTH, 1);
            updateTitle();
        }

        void showMonth(int delta) {
            month.add(Calendar.MONTH, delta);
            // Leaves no day highlighted in other months, including after returning to the original
            // one.
            selectedDay = -1;
            updateTitle();
        }

        private void updateTitle() {
            title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
            repaint();
        }

        /**
         * The renderers' own size, widened to fit a short week day name and a two-digit day.
         */
        private Dimension cellSize() {
            Component c = headerRenderer.getCalendarRendererComponent(this, "", false, false);
            FontMetrics fm = c.getFontMetrics(c.getFont());
            Dimension size = c.getPreferredSize();
            // Sized for the wider of a two-digit day and a three-letter sample, plus 8 pixels of
            // margin; the height adds 4 to the font height.
            int textWidth = Math.max(fm.stringWidth("30"), fm.stringWidth("Www")) + 8;
            return new Dimension(Math.max(size.width, textWidth), Math.max(size.height, fm.getHeight() + 4));
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension cell = cellSize();
            return new Dimension(cell.width * COLUMNS, cell.height * ROWS);
        }

        /**
         * Column of a day of the month, counted from the locale's first day of the week.
         */
        private int firstColumn() {
            // Example with Monday (2) as first week day: a month starting on Wednesday (4) gives
            // (4 - 2 + 7) % 7 = 2, the third column; adding COLUMNS keeps a Sunday (1) start
            // non-negative, giving 6.
            return (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + COLUMNS) % COLUMNS;
        }

        private int dayAt(int x, int y) {
            Dimension cell = cellSize();
            int column = x / cell.width;
            // Subtracting 1 skips the header row, which becomes -1 and is rejected.
            int row = y / cell.height - 1;
            // Example with first column 2: row 0, column 2 gives day 1, while column 0 gives -1.
            // Values of 0 or below pass the check here and are dropped by the click handler's day
            // > 0 test.
            int day = row * COLUMNS + column - firstColumn() + 1;
            return (row >= 0 && column < COLUMNS && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) ? day : -1;
        }

        @Override
        protected void paintComponent(Graphics g) {
            Dimension cell = cellSize();
            g.setColor(headerRenderer.getBackdrop());
            g.fillRect(0, 0, getWidth(), getHeight());
            for (int column = 0; column < COLUMNS; column++) {
                // Example with Monday (2) first: column 0 gives (1 + 0) % 7 + 1 = 2, Monday, and
                // column 6 gives 7 % 7 + 1 = 1, Sunday.
                int weekDay = (month.getFirstDayOfWeek() - 1 + column) % COLUMNS + 1;
                Component c = headerRenderer.getCalendarRendererComponent(this, weekDays[weekDay], false, false);
                rendererPane.paintComponent(g, c, this, column * cell.width, 0, cell.width, cell.height, true);
            }
            int first = firstColumn();
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int day = 1; day <= days; day++) {
                // Cell index counted from the grid start: the column is index % 7, and the row is
                // index / 7 plus 1 for the header.
                int index = first + day - 1;
                Component c = dayRenderer.getCalendarRendererComponent(this, Integer.valueOf(day), day == selectedDay, true);
                rendererPane.paintComponent(g, c, this, (index % COLUMNS) * cell.width,
                        (index / COLUMNS + 1) * cell.height, cell.width, cell.height, true);
            }
        }
    }
}
