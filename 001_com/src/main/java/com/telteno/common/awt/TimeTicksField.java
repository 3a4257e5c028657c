package com.telteno.common.awt;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Panel which can be used to edit <code>timeTicks</code> numbers. An editing field can be used for that in two different
 * modes:
 * <ul>
 * <li>In-place. One text field is used which contains timeticks as text.
 * <li>Not in-place. Multiple text fields is used for days, seconds, minutes and hours.
 * </ul>
 * Value of the field <code>-1</code> means empty field.
 * <p>
 * TODO: Translator may choose on which filed focus will go on certain upper level field focus gain. This could be done
 * in the TimeTicksField.properties file.
 *
 * @see FormatField
 */
public final class TimeTicksField
    extends FPanel
    implements UndoableEditListener
{

    /**
     * Localized stings used for fields in the format UI
     */
    private static final String DAYS_STRING = ResourceUtils.getResourceString("days");
    private static final String HOURS_STRING = ResourceUtils.getResourceString("hours");
    private static final String MIN_STRING = ResourceUtils.getResourceString("min");
    private static final String SEC_STRING = ResourceUtils.getResourceString("sec");

    /** Text field containing days. */
    static final int DAYS = 0;

    /** Text field containing hours. */
    static final int HOURS = 1;

    /** Text field containing minutes. */
    static final int MIN = 2;

    /** Text field containing seconds. */
    static final int SECONDS = 3;

    /** Text field containing <code>Timeticks</code> */
    static final int TIMETICKS = 4;

    // In-place: timeTicksField is valid
    // Not in-place: timeTicksFields is valid

    /** Timeticks field used in Timeticks format. */
    private TimeTicksTextField timeTicksField;

    /** The text fields. [4] = [DAYS..SECONDS] */
    private TimeTicksTextField timeTicksFields[];

    /** True if this time field uses in-place editor (1 field for editing) */
    private final boolean inplace;

    /** Labels for the fields whose values are shown in days, hours, minutes and seconds. */
    private FLabel labels[];

    /**
     * This class uses a non-in-place editor.
     */
    public TimeTicksField()
    {
        this(false);
    }

    /**
     * Constructs this object to display either inplace or non-inplace UI. A non-inplace UI contains separate editing
     * fields for days, hours, minutes and seconds, as well as labels for those. An in-place UI consists of only one
     * field with timeticks.
     *
     * @param inplace inplace user interface
     */
    public TimeTicksField(boolean inplace)
    {
        this.inplace = inplace;
        setOpaque(false);
        if (inplace) {
            setLayout(new BorderLayout());
            timeTicksField = new TimeTicksTextField(TIMETICKS);
            timeTicksField.enableInputMethods(false);
            add(timeTicksField, BorderLayout.CENTER);
            timeTicksField.getDocument().addUndoableEditListener(this);
        } else {
            setLayout(new FGridBagLayout());
            timeTicksFields = new TimeTicksTextField[] {
                new TimeTicksTextField(DAYS), new TimeTicksTextField(HOURS),
                new TimeTicksTextField(MIN), new TimeTicksTextField(SECONDS)
            };
            labels = new FLabel[] {
                new FLabel(DAYS_STRING), new FLabel(HOURS_STRING),
                new FLabel(MIN_STRING), new FLabel(SEC_STRING)
            };

            TimeTicksTextField dayField = timeTicksFields[DAYS];
            TimeTicksTextField hoursField = timeTicksFields[HOURS];
            TimeTicksTextField minutesField = timeTicksFields[MIN];
            TimeTicksTextField secondsField = timeTicksFields[SECONDS];

            // Seconds get one more column for a fraction such as "59.99".
            dayField.setColumns(4);
            hoursField.setColumns(4);
            minutesField.setColumns(4);
            secondsField.setColumns(5);

            // Minimum sizes equal the preferred ones so the layout cannot shrink the fields when
            // space is short. Days, hours and minutes share one size because they have the same
            // column count.
            Dimension size = dayField.getPreferredSize();
            dayField.setMinimumSize(size);
            hoursField.setMinimumSize(size);
            minutesField.setMinimumSize(size);
            size = secondsField.getPreferredSize();
            secondsField.setMinimumSize(size);

            // Fields and labels alternate across columns 0-7 of one row. Fields carry weight 1.0
            // and labels 0.0, with a gap of 8 before each later field and 4 before each label.
            add(dayField, FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

            add(labels[DAYS], FGridBagLayout.getSharedConstraints(
                1, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 4, 0, 0));

            add(hoursField, FGridBagLayout.getSharedConstraints(
                2, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

            add(labels[HOURS], FGridBagLayout.getSharedConstraints(
                3, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 4, 0, 0));

            add(minutesField, FGridBagLayout.getSharedConstraints(
                4, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

            add(labels[MIN], FGridBagLayout.getSharedConstraints(
                5, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 4, 0, 0));

            add(secondsField, FGridBagLayout.getSharedConstraints(
                6, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

            add(labels[SECONDS], FGridBagLayout.getSharedConstraints(
                7, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 4, 0, 0));

            // Edits in any of the four documents reach undoableEditHappened.
            for (int i = 0; i < 4; i++) {
                timeTicksFields[i].getDocument().addUndoableEditListener(this);
            }
        }
    }

    @Override
    public Dimension getPreferredSize()
    {
        // In-place mode reports the single field's size directly instead of the layout's.
        return inplace ? timeTicksField.getPreferredSize() : super.getPreferredSize();
    }

    /**
     * Forward the event to all the change listeners.
     */
    @Override
    public void undoableEditHappened(UndoableEditEvent e)
    {
        // This fires on every document edit. A replacement can post both a removal and an
        // insertion edit, and so two events. setTime detaches this listener so that its own
        // updates stay silent.
        fireChangeEvent(new ChangeEvent(this));
    }

    /**
     * Sets the time. If given string doesn't specify a time, this object goes into empty state.
     *
     * @param time string presentation of time in a timeticks format
     * @throws NumberFormatException if the current contents of the edit fields don't contain a parsable value
     */
    public void setTime(String time)
        throws NumberFormatException
    {
        // If the new time is the same as old time, do nothing.
        if (ObjectUtils.equal(getTimeAsString(), time)) {
            return;
        }

        try {
            if (inplace) {
                // The listener is detached while text is set so that this update fires no change
                // event, and it is attached again afterwards.
                timeTicksField.getDocument().removeUndoableEditListener(this);
                if ((time == null) || (time.trim().length() == 0)) {
                    timeTicksField.setText("");
                } else {
                    timeTicksField.setText(time);
                }

                timeTicksField.getDocument().addUndoableEditListener(this);
            } else {
                if ((time == null) || (time.trim().length() == 0)) {
                    for (int i = 0; i < 4; i++) {
                        timeTicksFields[i].getDocument().removeUndoableEditListener(this);
                        timeTicksFields[i].setText("");
                        timeTicksFields[i].getDocument().addUndoableEditListener(this);
                    }
                } else {
                    // Splits hundredths of a second into parts. For example, 9006150 / 8640000
                    // gives 1 day with 366150 left; / 360000 gives 1 hour with 6150 left; / 6000
                    // gives 1 minute with 150 left; 150 / 100 gives 1.5 seconds.
                    long timeFloat = Long.parseLong(time); // in 100ths
                    long days = timeFloat / (100 * 60 * 60 * 24);
                    timeFloat -= (days * (100 * 60 * 60 * 24));
                    long hours = timeFloat / (100 * 60 * 60);
                    timeFloat -= (hours * (100 * 60 * 60));
                    long min = timeFloat / (100 * 60);
                    timeFloat -= (min * (100 * 60));
                    float sec = timeFloat / (float) 100;

                    TimeTicksTextField dayField = timeTicksFields[DAYS];
                    TimeTicksTextField hoursField = timeTicksFields[HOURS];
                    TimeTicksTextField minutesField = timeTicksFields[MIN];
                    TimeTicksTextField secondsField = timeTicksFields[SECONDS];

                    secondsField.getDocument().removeUndoableEditListener(this);
                    // A total of zero shows "0" in the seconds field, because four empty fields
                    // would read back from getTime as -1 (empty). Any other zero component is
                    // shown as an empty field.
                    secondsField.setText((Long.parseLong(time) == 0) ? "0"
                                         : (sec != 0 ? Float.toString(sec) : ""));
                    secondsField.getDocument().addUndoableEditListener(this);

                    minutesField.getDocument().removeUndoableEditListener(this);
                    minutesField.setText((min != 0) ? Long.toString(min) : "");
                    minutesField.getDocument().addUndoableEditListener(this);

                    hoursField.getDocument().removeUndoableEditListener(this);
                    hoursField.setText((hours != 0) ? Long.toString(hours) : "");
                    hoursField.getDocument().addUndoableEditListener(this);

                    dayField.getDocument().removeUndoableEditListener(this);
                    dayField.setText((days != 0) ? Long.toString(days) : "");
                    dayField.getDocument().addUndoableEditListener(this);
                }
            }
        } catch (NumberFormatException ex) {
            if (inplace) {
                timeTicksField.setText("");
            } else {
                for (int i = 0; i < 4; i++) {
                    timeTicksFields[i].getDocument().removeUndoableEditListener(this);
                    timeTicksFields[i].setText("");
                    timeTicksFields[i].getDocument().addUndoableEditListener(this);
                }
            }
        }
    }

    /**
     * Returns the time. Returns -1 if the field is empty.
     *
     * @return time in number of timeticks (1/100 seconds)
     * @throws NumberFormatException if the contents of any of the edit fields doesn't contain parsable value
     */
    public long getTime()
    {
        long time = 0;
        boolean emptyFields = true;

        if (inplace) {
            // Text made only of whitespace counts as empty.
            String text = timeTicksField.getText().trim();
            if (text.length() > 0) {
                time = Long.parseLong(text);
                emptyFields = false;
            }
        } else {
            TimeTicksTextField dayField = timeTicksFields[DAYS];
            TimeTicksTextField hoursField = timeTicksFields[HOURS];
            TimeTicksTextField minutesField = timeTicksFields[MIN];
            TimeTicksTextField secondsField = timeTicksFields[SECONDS];

            // Each non-empty field adds its part in hundredths of a second. Text that fails to
            // parse throws NumberFormatException to the caller.
            String text = dayField.getText().trim();
            if (text.length() != 0) {
                time += Long.parseLong(text) * (100 * 60 * 60 * 24);
                emptyFields = false;
            }

            text = hoursField.getText().trim();
            if (text.length() != 0) {
                time += Long.parseLong(text) * (100 * 60 * 60);
                emptyFields = false;
            }
            text = minutesField.getText().trim();
            if (text.length() != 0) {
                emptyFields = false;
                time += Long.parseLong(text) * (100 * 60);
            }
            text = secondsField.getText().trim();
            if (text.length() != 0) {
                emptyFields = false;
                // Fractional seconds become hundredths, and the cast drops anything finer: "1.5"
                // gives 150.
                time += (long)(Float.parseFloat(text) * 100);
            }
        }
        if (emptyFields) {
            // -1 is the empty marker and is used only when no field has text, so a real zero needs
            // at least one non-empty field.
            time = -1;
        }
        return time;
    }

    /**
     * Returns the time in string format. Returns an empty string if the field was empty.
     *
     * @return time in number of timeticks (1/100 seconds) as String
     * @throws NumberFormatException if the contents of any of the edit fields doesn't contain parsable value
     */
    public String getTimeAsString()
    {
        String returnValue = "";

        long time = getTime();
        if (time != -1) {
            returnValue = Long.toString(time);
        }

        return returnValue;
    }

    /**
     * Adds a <code>ChangeListener</code> to this component's user interface.
     *
     * @param listener The <code>ChangeListener</code> to add
     */
    public void addChangeListener(ChangeListener listener)
    {
        listenerList.add(ChangeListener.class, listener);
    }

    /**
     * Removes a <code>ChangeListener</code> from this component's user interface. If doesn't contain such, nothing
     * happens.
     *
     * @param listener The <code>ChangeListener</code> to remove
     */
    public void removeChangeListener(ChangeListener listener)
    {
        listenerList.remove(ChangeListener.class, listener);
    }

    private void fireChangeEvent(ChangeEvent event)
    {
        Object[] data = listenerList.getListenerList();
        Class changeListenerClass = ChangeListener.class;

        // The listener array alternates class and listener, so pairs are read from the end and the
        // most recently added listener is told first. A RuntimeException from one listener is
        // logged and the rest are still notified.
        for (int i = data.length - 2; i >= 0; i -= 2) {
            if (data[i] == changeListenerClass) {
                try {
                    ((ChangeListener)data[i + 1]).stateChanged(event);
                } catch (RuntimeException ex) {
                    ErrorLog.log(ex);
                }
            }
        }
    }

    @Override
    public void setForeground(Color c)
    {
        super.setForeground(c);
        if (inplace) {
            timeTicksField.setForeground(c);
            timeTicksField.repaint();
        } else {
            // This guards a call made before the constructor body has run, as from the superclass
            // constructor; inplace then still reads false and the array is null.
            if (timeTicksFields != null) {
                for (int i = 0; i < 4; i++) {
                    timeTicksFields[i].setForeground(c);
                    timeTicksFields[i].repaint();
                }
            }
        }
    }


    /**
     * @return true if this object can be edited by the user
     */
    public boolean isEditable()
    {
        if (inplace) {
            return timeTicksField.isEditable();
        } else {
            TimeTicksTextField dayField = timeTicksFields[DAYS];
            // The days field stands for all four, since setEditable sets them together.
            return (((timeTicksFields == null) || (dayField == null))
                    ? true : dayField.isEditable());
        }
    }

    /**
     * @param editable if true then any of the edit fields is editable
     */
    public void setEditable(boolean editable)
    {
        if (inplace) {
            timeTicksField.setEditable(editable);
        } else {
            for (int i = 0; i < 4; i++) {
                timeTicksFields[i].setEditable(editable);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (inplace) {
            timeTicksField.setEnabled(enabled);
        } else {
            for (int i = 0; i < 4; i++) {
                timeTicksFields[i].setEnabled(enabled);
                // Labels are enabled and disabled together with their fields.
                labels[i].setEnabled(enabled);
            }
        }
    }

    @Override
    public void requestFocus()
    {
        if (inplace) {
            timeTicksField.requestFocus();
        } else {
            TimeTicksTextField dayField = timeTicksFields[DAYS];
            if ((timeTicksFields != null) && (dayField != null)) {
                dayField.requestFocus();
            }
        }
    }

    @Override
    public boolean hasFocus()
    {
        // In non-in-place mode focus counts as held if any of the four fields holds it.
        if (inplace || (timeTicksFields != null)) {
            if (inplace) {
                return timeTicksField.hasFocus();
            } else {
                return (timeTicksFields[DAYS].hasFocus() || timeTicksFields[HOURS].hasFocus()
                        || timeTicksFields[MIN].hasFocus() || timeTicksFields[SECONDS].hasFocus());
            }
        } else {
            return super.hasFocus();
        }
    }

    /**
     * Returns true if context menu is enabled.
     *
     * @return true if context menu is enabled.
     */
    public boolean isContextMenuEnabled()
    {
        // The days field stands for all four, since setContextMenuEnabledImpl sets them alike.
        return (inplace ? timeTicksField.isContextMenuEnabled()
                : timeTicksFields[DAYS].isContextMenuEnabled());
    }

    /**
     * Sets whether context menu is enabled.
     *
     * @param contextMenuEnabled true - context menu is enabled.
     */
    public void setContextMenuEnabled(boolean contextMenuEnabled)
    {
        // The property change fires only on an actual transition.
        if (contextMenuEnabled) {
            if (!isContextMenuEnabled()) {
                setContextMenuEnabledImpl(contextMenuEnabled);
                firePropertyChange("contextMenuEnabled", false, true);
            }
        } else {
            if (isContextMenuEnabled()) {
                setContextMenuEnabledImpl(contextMenuEnabled);
                firePropertyChange("contextMenuEnabled", true, false);
            }
        }
    }

    /**
     * setContextMenuEnabled implementation
     * @param contextMenuEnabled enabled
     */
    private void setContextMenuEnabledImpl(boolean contextMenuEnabled)
    {
        if (inplace) {
            timeTicksField.setContextMenuEnabled(contextMenuEnabled);
        } else {
            timeTicksFields[DAYS].setContextMenuEnabled(contextMenuEnabled);
            timeTicksFields[HOURS].setContextMenuEnabled(contextMenuEnabled);
            timeTicksFields[MIN].setContextMenuEnabled(contextMenuEnabled);
            timeTicksFields[SECONDS].setContextMenuEnabled(contextMenuEnabled);
        }
    }

    /**
     * Document for a single time field which rejects input that would not form a valid value for the field.
     *
     * @see javax.swing.text.PlainDocument
     */
    private final class TimeTicksDocument
        extends PlainDocument
    {

        /** Field type, can be one of DAYS, HOURS, MIN, SECONDS, TIMETICKS */
        private int fieldType;

        /**
         * A constructor which takes a field type parameter.
         *
         * @param type this field type, see DAYS, HOURS, MIN, SECONDS and TIMETICKS
         */
        TimeTicksDocument(int type)
        {
            fieldType = type;
        }

        /**
         * Inserts new characters, checking if the string could define a valid time.
         *
         * @param offs starting offset >= 0
         * @param text string to insert
         * @param attrs attributes to use for inserted text
         * @see Document#insertString
         */
        @Override
        public void insertString(int offs, String text, AttributeSet attrs)
            throws BadLocationException
        {
            boolean correctValue = true;

            // A space is never stored; it moves focus instead.
            if (text.equals(" ")) { // pressed space, proceed to next field (if any)
                // seconds are last
                if (fieldType < SECONDS) {
                    timeTicksFields[fieldType + 1].requestFocus();
                }
                correctValue = false;
            }

            if (correctValue == true) {

                // get old text from document
                String oldText = getText(0, getLength());

                // Validation runs on the whole text as it would look after the insert, trimmed.
                StringBuilder sb = new StringBuilder(oldText).insert(offs, text);
                String newText = sb.toString().trim();

                if (newText.length() != 0) {
                    try {
                        // An insert that leaves the numeric value unchanged is rejected, such as a
                        // leading zero ("5" to "05") or a trailing zero ("1.5" to "1.50"). Typing
                        // "." ("1" to "1.") and reaching ".0" ("1." to "1.0") are let through so a
                        // fraction can still be entered. An old text that is not a number makes
                        // Double.valueOf throw, and the insert is then rejected by the catch
                        // below.
                        if (oldText.length() != 0 && Double.valueOf(oldText).equals(Double.valueOf(newText))
                              && (!text.equals(".") && !newText.endsWith(".0"))) {
                            correctValue = false; // Do not allow double input values to be modified if not needed to!
                        } else {
                            switch (fieldType) {
                            case SECONDS: {
                                float fval = new Float(newText).floatValue();
                                // Seconds must lie in [0, 60).
                                if ((fval < 0) || (fval >= 60)) {
                                    correctValue = false;
                                } else {
                                    int decimal = newText.indexOf(".");
                                    // At most two digits may follow the point, matching the
                                    // hundredth resolution: "12.34" passes and "12.345" is
                                    // rejected.
                                    if ((decimal > 0)
                                        && (newText.substring(decimal).length() > 3)) {
                                        correctValue = false;
                                    }
                                }
                                break;
                            }
                            case TIMETICKS: {
                                 /* Integer.parseInt() wouldn't work
                                  * for unsigned int values,
                                  * such as 3000000000 will cause
                                  * NumberFormatException. Use
                                  * Long.parseLong() instead, and
                                  * check that the value doesn't go
                                  * beyond UNSIGNED_INT_MAX
                                  * (i.e.,0xFFFFFFFF)
                                  */
                                long v = Long.parseLong(newText);
                                // A "-" sign gives a negative value and is refused.
                                if (v < 0) {
                                    correctValue = false;
                                } else if (v > 0xFFFFFFFFL) {
                                    correctValue = false;
                                }
                                break;
                            }
                            default: // should be DAYS, HOURS or MIN
                            {
                                int ival = IntegerUtils.parseInt(newText);
                                if (ival < 0) {
                                    correctValue = false;
                                } else if ((fieldType == DAYS && ival >= 1000)
                                           || (fieldType == HOURS && ival >= 24)
                                           || (fieldType == MIN && ival >= 60)) {
                                    correctValue = false;
                                }
                                break;
                            }
                            }
                        }
                    } catch (FNumberFormatException nfe) {
                        correctValue = false;
                    } catch (NumberFormatException nfe) {
                        correctValue = false;
                    }
                }
            }

            // insert the string if the value is valid
            if (correctValue == true) {
                super.insertString(offs, text, attrs);
            }
        }

        /**
         * Remove a text range from this document, checking if new string is still a valid time.
         *
         * @param offs starting offset >= 0 - where from start removing
         * @param len -- how match characters to remove, must be >=0
         * @see Document#remove
         */
        @Override
        public void remove(int offs, int len)
            throws BadLocationException
        {
            // Only the seconds field checks the remaining text; removing everything is always allowed
            if ((fieldType == SECONDS) && (getLength() != len)) {
                // get old text from document
                String oldText = getText(0, getLength());
                // This is the text as it would be after the removal.
                String newText = oldText.substring(0, offs) + oldText.substring(offs + len);
                if (newText.length() != 0) {
                    try {
                        float fval = new Float(newText).floatValue();
                        if ((fval < 0) || (fval >= 60)) {
                            return;
                        }
                    } catch (NumberFormatException nfe) {
                        return;
                    }
                }
            }
            super.remove(offs, len);
        }
    }


    /**
     * Wrapper for the <code>FTextField</code>. Has some specialities which makes it fit for the purpose.
     *
     * @see FTextField
     */
    private final class TimeTicksTextField
        extends FTextField
    {

        // this field type, see DAYS, HOURS, MIN, SECONDS and TIMETICKS
        private final int type;

        /**
         * Constructs <code>TimeTicksTextField</code>.
         *
         * @param fieldType integer field type
         */
        TimeTicksTextField(int fieldType)
        {
            super();
            // The document keeps its own copy of the field type for validation.
            setDocument(new TimeTicksDocument(fieldType));
            type = fieldType;
            // Input methods are turned off, so text arrives only as plain key input.
            enableInputMethods(false);
        }

        /**
         * Replaces the selected text in the Documents with given string
         *
         * @param string string to replace the selection
         * @see javax.swing.text.JTextComponent#replaceSelection
         */
        @Override
        public void replaceSelection(String string)
        {
            boolean correctValue = true;
            if (string != null) {

                // This mirrors the document's space handling: a typed space moves focus and
                // inserts nothing.
                if (string.equals(" ")) { // if pressed space proceed to next field
                    // seconds are last

                    if (type < SECONDS) {
                        timeTicksFields[type + 1].requestFocus();
                    }
                    correctValue = false;

                } else if (!string.equals(".")) { // a dot is accepted without the numeric check

                    try {
                        // Anything else must parse as a number as a whole, such as "12" but not "1
                        // 2". Range and format are then checked on the full text by
                        // TimeTicksDocument.
                        Double.valueOf(string);
                    } catch (NumberFormatException nfe) {
                        correctValue = false;
                    }
                }
            }

            if (correctValue == true) {
                super.replaceSelection(string);
            }
        }
    }

}
