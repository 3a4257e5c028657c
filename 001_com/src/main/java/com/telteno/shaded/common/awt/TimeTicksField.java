package com.telteno.shaded.common.awt;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FUtils;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Component for presenting and editing time in ticks (1/100 of second).
*/

public final class TimeTicksField extends FPanel implements UndoableEditListener, Debug {

	private static final String daysString  = Resources.get("days");
	private static final String minString   = Resources.get("min");
	private static final String hoursString = Resources.get("hours");
	private static final String secString   = Resources.get("sec");

	/** Field types: days, hours, minutes, seconds, or a single field holding all ticks.
	*/
	static final byte days          = 0;
    /**
     * The values double as indexes into timeTicksFields in display order, so type+1 is the field
     * to the right; seconds is the last one that has a successor check, and timeTicks is never
     * used as an index.
     */
    static final byte hours         = 1;
    static final byte min           = 2;
	static final byte seconds       = 3;
	static final byte timeTicks     = 4;

    private TimeTicksTextField timeTicksField;
    private TimeTicksTextField[] timeTicksFields;

	private final boolean inplace;

	static final JTrace T = JTrace.CREATE_TRACE();


    /** Creates with default arguments.
    */
    public TimeTicksField() {
        this(false);
    }


    /** @param inplace if true one field holding the time in ticks is created, otherwise
    *   four fields for days, hours, minutes and seconds, plus labels.
    */
    public TimeTicksField(boolean inplace) {
		this.inplace = inplace;

		setOpaque(false);

        if (inplace) {

			setLayout(new BorderLayout());

			timeTicksField = new TimeTicksTextField(timeTicks);
			timeTicksField.enableInputMethods(false);

			add(timeTicksField, BorderLayout.CENTER);

			timeTicksField.getDocument().addUndoableEditListener(this);

        } else {

            setLayout(new FGridBagLayout());

            timeTicksFields = new TimeTicksTextField[]{
                                    new TimeTicksTextField(days),
                                    new TimeTicksTextField(hours),
                                    new TimeTicksTextField(min),
                                    new TimeTicksTextField(seconds)
                                };

			TimeTicksTextField tf0 = timeTicksFields[0];
			TimeTicksTextField tf1 = timeTicksFields[1];
			TimeTicksTextField tf2 = timeTicksFields[2];
			TimeTicksTextField tf3 = timeTicksFields[3];

            tf0.setColumns(4);
            tf1.setColumns(4);
            tf2.setColumns(4);
            // Seconds get an extra column for decimals such as "59.99".
            tf3.setColumns(5);

			Dimension size = tf0.getPreferredSize();

			// The minimum equals the preferred size, so the grid bag does not collapse the fields
			// when space is short.
			tf0.setMinimumSize(size);
			tf1.setMinimumSize(size);
			tf2.setMinimumSize(size);

			size = tf3.getPreferredSize();

			tf3.setMinimumSize(size);

			add(tf0,
				FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                                    0, 0, 0,0, 0, 0, 0));

			add(new FLabel(daysString),
				FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                                    0, 0, 3,0, 0, 0, 0));

			add(tf1,
				FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                                    0, 0, 5,0, 0, 0, 0));

			add(new FLabel(hoursString),
				FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                                    0, 0, 3,0, 0, 0, 0));

			add(tf2,
				FGridBagLayout.getSharedConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                                    0, 0, 5,0, 0, 0, 0));

			add(new FLabel(minString),
				FGridBagLayout.getSharedConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                                    0, 0, 3,0, 0, 0, 0));

			add(tf3,
				FGridBagLayout.getSharedConstraints(6, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                                    0, 0, 5,0, 0, 0, 0));

			add(new FLabel(secString),
				FGridBagLayout.getSharedConstraints(7, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				                                    0, 0, 3,0, 0, 0, 0));

			FocusListener fieldsFocusListener = new TimeTicksFieldFocusListener();

			for (int i = 0; i < 4; i++) {
				timeTicksFields[i].getDocument().addUndoableEditListener(this);
				timeTicksFields[i].addFocusListener(fieldsFocusListener);
			}
		}
    }

	/** In the inplace mode the preferred size is that of the single text field.
	*/
	public final Dimension getPreferredSize() {
		return inplace ? timeTicksField.getPreferredSize() : super.getPreferredSize();
	}

	/** React to undoable edit events. This sends changed event to listeners.
	*/
	public final void undoableEditHappened(UndoableEditEvent e) {
		fireChangeEvent(new ChangeEvent(this));
	}

	/** Sets values to time ticks field.
	*	@param time time to be presented on this field. If <code>null</code> or empty-string,
	*	all fields are set to empty-string.
	*/
	public final void setTime(String time) throws NumberFormatException {

		// Comparison is on the normalized tick string, so a value already shown is not rewritten.
		if (FUtils.equal(getTimeAsString(), time)) {
			return;
		}

		try {
			if (inplace) {
				// The listener is detached while text is set programmatically, so only user edits
				// reach fireChangeEvent.
				timeTicksField.getDocument().removeUndoableEditListener(this);

				if (time == null || time.trim().length() == 0) {
					timeTicksField.setText("");
				} else {
					timeTicksField.setText(time);
				}

				timeTicksField.getDocument().addUndoableEditListener(this);

			} else if (time != null && time.trim().length() != 0) {

				// Worked example: 9006150 ticks gives 1 day (8640000), remainder 366150 gives 1
				// hour (360000), remainder 6150 gives 1 min (6000), and 150 ticks shows as 1.5
				// seconds.
				long timeFloat = Long.parseLong(time);

				long days,hours,min;
				float sec;

				days = timeFloat/(24L*3600L*100L);

				timeFloat -= days*(24L*3600L*100L);
				hours = timeFloat/(3600L*100L);

				timeFloat -= hours*(3600L*100L);
				min = timeFloat/(60L*100L);

				timeFloat -= min*(60L*100L);
				sec = (float)timeFloat/(float)100;

				TimeTicksTextField tf0 = timeTicksFields[0];
				TimeTicksTextField tf1 = timeTicksFields[1];
				TimeTicksTextField tf2 = timeTicksFields[2];
				TimeTicksTextField tf3 = timeTicksFields[3];

				tf3.getDocument().removeUndoableEditListener(this);
				// Zero parts are left blank, but a total of exactly zero shows "0" in seconds so
				// the value is not mistaken for empty. Whole seconds print with a trailing ".0",
				// which the document accepts.
				tf3.setText(Long.parseLong(time) == 0L ? "0" : (sec != 0.0f ? Float.toString(sec) : ""));
				tf3.getDocument().addUndoableEditListener(this);

				tf2.getDocument().removeUndoableEditListener(this);
				tf2.setText(min != 0L ? Long.toString(min) : "");
				tf2.getDocument().addUndoableEditListener(this);

				tf1.getDocument().removeUndoableEditListener(this);
				tf1.setText(hours != 0L ? Long.toString(hours) : "");
				tf1.getDocument().addUndoableEditListener(this);

				tf0.getDocument().removeUndoableEditListener(this);
				tf0.setText(days != 0L ? Long.toString(days) : "");
				tf0.getDocument().addUndoableEditListener(this);

			} else {

				for (int i = 0; i < 4; i++) {
					timeTicksFields[i].getDocument().removeUndoableEditListener(this);
					timeTicksFields[i].setText("");
					timeTicksFields[i].getDocument().addUndoableEditListener(this);
				}

			}

		} catch (NumberFormatException e) {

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

	/** Returns time ticks field contents as time in ticks, or -1 if all fields are empty.
    */
	public final long getTime() {

		// -1 marks "all empty" so that it differs from an entered zero; getTimeAsString maps it to
		// "".
		boolean emptyFields = true;

		long time = 0L;

		if (inplace) {

			String text = timeTicksField.getText().trim();

			if (text.length() > 0) {
				time = Long.parseLong(timeTicksField.getText());
				emptyFields = false;
			}
		} else {

			String text;

			TimeTicksTextField tf0 = timeTicksFields[0];
			TimeTicksTextField tf1 = timeTicksFields[1];
			TimeTicksTextField tf2 = timeTicksFields[2];
			TimeTicksTextField tf3 = timeTicksFields[3];

			text = tf0.getText().trim();

			if (text.length() != 0) {
				time = Long.parseLong(text)*24L*3600L*100L;
				emptyFields = false;
			}

			text = tf1.getText().trim();

			if (text.length() != 0) {
				time += Long.parseLong(text)*3600L*100L;
				emptyFields = false;
			}

			text = tf2.getText().trim();

			if (text.length() != 0) {
				emptyFields = false;
				time += Long.parseLong(text)*60L*100L;
			}

			text = tf3.getText().trim();

			if (text.length() != 0) {
				emptyFields = false;
				// The cast truncates any fraction of a tick; "1.5" gives 150.
				time += (long)(Float.parseFloat(text)*100.0f);
			}
        }

        if (emptyFields) {
            time = -1L;
        }

		return time;
	}

    /** Returns time ticks field contents as time in ticks. "" is returned only if all
    *   fields are empty.
    */
	public final String getTimeAsString() {

        String returnValue = "";
        long time = getTime();

        if (time != -1L) {
            returnValue = Long.toString(time);
        }

        return returnValue;
	}

	/** Adds change listener.
	*/
	public final void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/** Removes change listener.
	*/
	public final void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/** Notifies change listeners.
	*/
	protected final void fireChangeEvent(ChangeEvent event) {

		Object listeners [] = listenerList.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event.
		Class changeListenerClass = ChangeListener.class;
		ChangeListener changeListener;

		// listenerList holds class/listener pairs, hence the step of 2. A failing listener is
		// logged and the rest are still notified.
		for (int i = listeners.length-2; i>=0; i-=2) {

			if (listeners[i] == changeListenerClass) {

				try {
					changeListener = (ChangeListener)listeners[i+1];
					changeListener.stateChanged(event);
				} catch (RuntimeException ex) {
					ErrorLog.log(ex);
				}
			}
		}
	}

	/** Adds given key listener.
	*/
	public final void addKeyListener(KeyListener l) {
		if (inplace) {
			timeTicksField.addKeyListener(l);
		} else {
			for (int i = 0; i < 4; i++) {
				timeTicksFields[i].addKeyListener(l);
			}
		}
	}

	/** Removes given key listener.
	*/
	public final void removeKeyListener(KeyListener l) {
		if (inplace) {
			timeTicksField.removeKeyListener(l);
		} else {
			for (int i = 0; i < 4; i++) {
				timeTicksFields[i].removeKeyListener(l);
			}
		}
	}

	/** Sets the foreground to given color.
	*/
	public final void setForeground(Color color) {
		// If this runs before the constructor body, inplace is still false and the array is null,
		// which is why the null check is there.
		super.setForeground(color);

		if (inplace) {
			timeTicksField.setForeground(color);
			timeTicksField.repaint();
		} else if (timeTicksFields != null) {

			for (int i = 0; i < 4; i++) {
				timeTicksFields[i].setForeground(color);
				timeTicksFields[i].repaint();
			}
		}
	}

	/** Sets the background of the text fields to given color.
	*/
	public final void setFieldsBackground(Color color) {
 	    if (inplace) {
			timeTicksField.setBackground(color);
		} else {
			for (int i = 0; i < 4; i++) {
				timeTicksFields[i].setBackground(color);
			}
		}
	}

	/** Returns whether the text fields are editable.
	*/
	public final boolean isEditable() {
		if (inplace) {
			return timeTicksField.isEditable();
		} else {
			TimeTicksTextField tf0 = timeTicksFields[0];
			if (timeTicksFields != null && tf0 != null) {
				return tf0.isEditable();
			}
		}
		return true;
	}

	/** Sets whether the text fields are editable.
	*/
	public final void setEditable(boolean editable) {
		if (inplace) {
			timeTicksField.setEditable(editable);
		} else {
			for (int i = 0; i < 4; i++) {
				timeTicksFields[i].setEditable(editable);
			}
		}
	}

	/** Sets the enabled state.
	*/
	public void setEnabled (boolean enabled) {
		super.setEnabled(enabled);

		if (inplace) {
			timeTicksField.setEnabled(enabled);
		} else {
			for (int i = 0; i < 4; i++) {
				timeTicksFields[i].setEnabled(enabled);
			}
		}
	}

	/** Adds given focus listener. With separate fields, the listener is notified when focus
	*	enters or leaves the fields as a whole.
	*/
	public final void addFocusListener(FocusListener focusListener) {
		// In inplace mode the listener goes on the inner field; whenever the field array is unset
		// it goes on the panel itself. With separate fields it is kept in listenerList and driven
		// by fireFocusEvent.
		if (inplace) {
			timeTicksField.addFocusListener(focusListener);
		} else if (timeTicksFields == null) {
			super.addFocusListener(focusListener);
		} else {
			listenerList.add(FocusListener.class, focusListener);
		}
	}

	/** Removes given focus listener.
	*/
	public final void removeFocusListener(FocusListener focusListener) {
		super.removeFocusListener(focusListener);

		if (inplace) {
			timeTicksField.removeFocusListener(focusListener);
		} else {
			listenerList.remove(FocusListener.class, focusListener);
		}
	}

	/** Notifies focus listeners.
	*/
	protected final void fireFocusEvent(FocusEvent event) {

		Object[] listeners = listenerList.getListenerList();

		// The event is re-sourced to this panel, so listeners see the composite component instead
		// of an inner field; the opposite component is not carried over.
		FocusEvent modifiedFocusEvent = new FocusEvent(this, event.getID(), event.isTemporary());
		boolean isFocusLost = event.getID() == FocusEvent.FOCUS_LOST;

		// Process the listeners last to first, notifying
		// those that are interested in this event.
		Class focusListenerClass = FocusListener.class;

		for (int i = listeners.length-2; i >= 0; i -= 2) {
			if (listeners[i] == focusListenerClass) {
				try {
					FocusListener focusListener = (FocusListener)listeners[i+1];
					if (isFocusLost) {
						focusListener.focusLost(modifiedFocusEvent);
					} else {
						focusListener.focusGained(modifiedFocusEvent);
					}
				} catch (RuntimeException ex) {
					ErrorLog.log(ex);
				}
			}
		}
	}

	/** Attempts to gain focus. One text field receives requestFocus() call.
	*/
	public final void requestFocus() {
		if (inplace) {
			timeTicksField.requestFocus();
		} else {
			TimeTicksTextField tf0 = timeTicksFields[0];

			if (timeTicksFields != null && tf0 != null) {
				tf0.requestFocus();
			}
		}
	}

	/** Returns <code>true</code> if <i>this</i> has gained focus.
	*/
	public boolean hasFocus() {

		if (inplace) {
			return timeTicksField.hasFocus();
		}

		if (timeTicksFields != null) {

			// Any of the four fields having focus counts as this component having focus; the
			// deferred focusLost check relies on this.
			return timeTicksFields[0].hasFocus() || timeTicksFields[1].hasFocus() ||
				   timeTicksFields[2].hasFocus() || timeTicksFields[3].hasFocus();
		}

		return super.hasFocus();
    }

	/** Text field that adheres to what kind of values are allowed as time ticks field values,
	*	as hours, seconds and so on.
	*/
	private final class TimeTicksTextField extends FTextField {

		private final byte type;

		TimeTicksTextField(byte type) {

			setDocument(new TimeTicksDocument(type));

			this.type = type;

			enableInputMethods(false);
		}

		/** Space moves focus to the next field; other non-numeric text is rejected.
		*/
		public final void replaceSelection(String newText) {

			boolean correctValue = true;

			if (newText != null) {

				if (newText.equals(" ")) {

					// Space jumps to the next field. In the last field, and in inplace mode where
					// the type is timeTicks, it is simply dropped.
					if (type < seconds) {
						timeTicksFields[type+1].requestFocus();
					}

					correctValue = false;

				} else if (!newText.equals(".")) {
					try {
						Double.valueOf(newText);
					} catch (NumberFormatException ex) {
						correctValue = false;
					}
				}
			}

			if (correctValue) {
				super.replaceSelection(newText);
			}
		}
	}

	/** Document that rejects insertions and removals that would make the field value illegal.
	*/
	private final class TimeTicksDocument extends PlainDocument {

		private byte	fieldType = 0;

		TimeTicksDocument(byte fieldType) {

			this.fieldType = fieldType;

		}

		/** Updates document.
		*/
		public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

			boolean correctValue = true;

			if (str.equals(" ")) {

				if (fieldType < seconds) {
					timeTicksFields[fieldType+1].requestFocus();
				}

				correctValue = false;

			}

			if (correctValue) {

				String oldText = getText(0, getLength());
				String newText = new StringBuffer(oldText).insert(offs, str).toString().trim();

				if (newText.length() == 0) {
					correctValue = true;
				} else {
					try {
						// Insertions that leave the value unchanged are rejected, except "." and a trailing ".0"
						if (oldText.length()==0 || Double.valueOf(oldText).doubleValue() != Double.valueOf(newText).doubleValue() || str.equals(".") || newText.endsWith(".0")) {

							float fval;
							int ival;
							int index;
							long v;

							switch (fieldType) {
								case seconds:
									fval = (new Float(newText)).floatValue();
									if (fval < 0.0f || fval >= 60.0f) {
										correctValue = false;
									} else {

										// Check that amount of digits after
										// decimal point is max 2
										index = newText.indexOf(".");
										// Ticks are 1/100 s, so at most two decimals: ".234" is 4
										// characters long and is refused.
										if (index > 0 && newText.substring(index).length() > 3) {
											correctValue = false;
										}
									}
									break;
								case timeTicks:
									v = Long.parseLong(newText);
									// The upper limit is the largest unsigned 32-bit value,
									// 2^32-1.
									if (v < 0L || v > 4294967295L) {
										correctValue = false;
									}
									break;
								default:
									// Integer parsing also rejects a decimal point in the days,
									// hours and minutes fields.
									ival = Integer.parseInt(newText);
									if (ival < 0) {
										correctValue = false;
									} else if ((fieldType == days && ival >= 1000) ||
										   (fieldType == hours && ival >= 24) ||
										    (fieldType == min && ival >= 60)) {
										correctValue = false;
									}
									break;
							}
						} else {
							correctValue = false;
						}
					} catch (NumberFormatException ex) {
						correctValue = false;
					}
				}

				if (correctValue) {
					super.insertString(offs, str, a);
				}
			}
		}

		 /** Updates document.
		 */
		 public void remove(int offs, int len) throws BadLocationException {

			 boolean correctValue = true;

			 // Only seconds can go out of range through deletion, for example removing "." from
			 // "5.9" leaves 59. Clearing the whole field is always allowed.
			 if (fieldType == seconds && getLength() != len) {
				 String oldText = getText(0, getLength());
				 String newText = oldText.substring(0,offs)+oldText.substring(offs+len);

				 if (!newText.equals("")) {
					 try {
						 float fval = (new Float(newText)).floatValue();
						 if (fval < 0.0f || fval >= 60.0f) {
							 correctValue = false;
						 }
					 } catch (NumberFormatException ex) {
						 correctValue = false;
					 }
				 }
			 }

			 if (correctValue) {
				 super.remove(offs, len);
			 }
		 }
	}

	/** Listener that gives notification only when focus really leaves this <i>TimeTicksField</i>.
	*/
	private final class TimeTicksFieldFocusListener	extends FocusAdapter {

		private boolean hasFocusInFields = false;

		TimeTicksFieldFocusListener() {}

		/** Propagate effect of focusEvent to registered listeners.
		*
		*	@param e Focus event that is going to be processed.
		*/
		public void focusGained(FocusEvent e) {
			if (!hasFocusInFields) {
				fireFocusEvent(e);
				hasFocusInFields = true;
			}
		}

		/** Propagate effect of focusEvent to registered listeners.
		*
		*	@param e Focus event that is going to be processed.
		*/
		public void focusLost(final FocusEvent e) {

			// Deferred so that focus moving from one inner field to the next has settled. Lost is
			// reported only when no field holds focus, and hasFocusInFields keeps gained from
			// repeating.
			EventQueueUtilities.invokeLater(new Runnable() {

				public void run() {

					if (!hasFocus()) {
						hasFocusInFields = false;
						fireFocusEvent(e);
					}
				}
			});
		}
	}

}
