/*
 * Shows a small icon label next to a required input. The icon switches between an empty-field
 * image, a filled-field image and an image-less icon for disabled inputs, with a matching tooltip.
 * Inputs are wrapped in a RequiredField adapter that reports filled and enabled state and fires
 * change events. The mark registers one listener when it is built and re-reads its icon and
 * tooltip on each event. Text components count as filled when their document is non-empty, and
 * combo boxes when an item is selected.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.util.ResourceUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

public class RequiredFieldMark extends FLabel {

	private static final Icon REQUIRED_FIELD_EMPTY_IMAGE_ICON = ResourceUtils.getResourceIcon("required-field-empty.gif");
	private static final Icon REQUIRED_FIELD_FILLED_IMAGE_ICON = ResourceUtils.getResourceIcon("required-field-filled.gif");

	// All mark icons share the size of the larger image so the mark does not change size

	private static final Icon REQUIRED_FIELD_EMPTY_ICON = new EmptyIcon(
			Math.max(REQUIRED_FIELD_EMPTY_IMAGE_ICON.getIconHeight(), REQUIRED_FIELD_FILLED_IMAGE_ICON.getIconHeight()),
			Math.max(REQUIRED_FIELD_EMPTY_IMAGE_ICON.getIconWidth(), REQUIRED_FIELD_FILLED_IMAGE_ICON.getIconWidth()),
			REQUIRED_FIELD_EMPTY_IMAGE_ICON
	);

	/**
	 * Reuses the padded size of the empty icon, so with images of 8x10 and 12x6 (height x width)
	 * both marks become 12x10.
	 */
	private static final Icon REQUIRED_FIELD_FILLED_ICON = new EmptyIcon(
			REQUIRED_FIELD_EMPTY_ICON.getIconHeight(),
			REQUIRED_FIELD_EMPTY_ICON.getIconWidth(),
			REQUIRED_FIELD_FILLED_IMAGE_ICON
	);

	/**
	 * Built from the shared size alone, without either image, so the disabled mark takes up the
	 * same space as the other two.
	 */
	private static final Icon DISABLED_ICON = new EmptyIcon(REQUIRED_FIELD_EMPTY_ICON.getIconHeight(), REQUIRED_FIELD_EMPTY_ICON.getIconWidth());

	/**
	 * Enabled state is checked first, so a disabled field gets the disabled icon whether or not it
	 * is filled.
	 */
	private static Icon getIcon(RequiredField field) {
		if (!field.isEnabled()) {
			return DISABLED_ICON;
		}
		return field.isFilled() ? REQUIRED_FIELD_FILLED_ICON : REQUIRED_FIELD_EMPTY_ICON;
	}

	/**
	 * A disabled field gets null, which removes the tooltip; an enabled field gets the filled or
	 * the empty resource string.
	 */
	private static String getToolTip(RequiredField field) {
		if (field.isEnabled()) {
			return ResourceUtils.getResourceString(field.isFilled() ? "toolTip.filled" : "toolTip.empty");
		}
		return null;
	}

	public RequiredFieldMark(JTextComponent textComponent) {
		this(textComponent, null);
	}

	public RequiredFieldMark(JTextComponent textComponent, String name) {
		this(new JTextComponentField(textComponent), name);
	}

	public RequiredFieldMark(JComboBox comboBox) {
		this(comboBox, null);
	}

	public RequiredFieldMark(JComboBox comboBox, String name) {
		this(new JComboBoxField(comboBox), name);
	}

	public RequiredFieldMark(RequiredField field) {
		this(field, null);
	}

	/**
	 * All other constructors end here; icon and tooltip are set from the field's current state
	 * before the listener is added, and every later change event from the field recomputes both.
	 */
	public RequiredFieldMark(RequiredField field, String name) {
		super(getIcon(field));

		setName(name);
		setToolTipText(getToolTip(field));

		this.field = field;
		field.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setIcon(getIcon(field));
				setToolTipText(getToolTip(field));
			}
		});
	}

	public boolean isFilled() {
		return field.isFilled();
	}

	public RequiredField getField() {
		return field;
	}

	public interface RequiredField {
		boolean isFilled();
		boolean isEnabled();
		void addChangeListener(ChangeListener listener);
		void removeChangeListener(ChangeListener listener);
	}

	private RequiredField field;


	/**
	 * Base adapter that stores change listeners and reports itself as enabled; subclasses call
	 * fireChangeEvent when their state changes.
	 */
	public static abstract class AbstractRequiredField implements RequiredField {

		public boolean isEnabled() {
			return true;
		}

		public void addChangeListener(ChangeListener l) {
			listeners.add(l);
		}

		public void removeChangeListener(ChangeListener l) {
			listeners.remove(l);
		}

		/**
		 * Sends one ChangeEvent, with this adapter as its source, to each listener; the
		 * copy-on-write list iterates a snapshot, so a listener may add or remove listeners during
		 * the loop without disturbing it.
		 */
		public void fireChangeEvent() {
			ChangeEvent event = new ChangeEvent(this);
			for (ChangeListener listener : listeners) {
				listener.stateChanged(event);
			}
		}

		private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
	}

	/**
	 * Ties enabled state to the wrapped component and fires a change event whenever its enabled
	 * property changes, so the mark can switch to or from the disabled icon.
	 */
	public static abstract class AbstractRequiredJComponentField<C extends JComponent> extends AbstractRequiredField {

		protected AbstractRequiredJComponentField(C component) {
			this.component = component;
			component.addPropertyChangeListener("enabled", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					fireChangeEvent();
				}
			});
		}

		public boolean isEnabled() {
			return component.isEnabled();
		}

		protected final C component;
	}

	public static class JTextComponentField extends AbstractRequiredJComponentField<JTextComponent> {

		public JTextComponentField(JTextComponent component) {
			super(component);
			// Any insert, remove or attribute change on the document fires a change event; the
			// listener goes on the document the component holds at construction.
			component.getDocument().addDocumentListener(new DocumentAdapter() {
				@Override
				protected void documentChanged(DocumentEvent e) {
					fireChangeEvent();
				}
			});
		}

		/**
		 * Filled means at least one character, so a document holding only spaces still counts as
		 * filled.
		 */
		public boolean isFilled() {
			return component.getDocument().getLength() > 0;
		}
	}

	public static class JComboBoxField extends AbstractRequiredJComponentField<JComboBox> {

		public JComboBoxField(JComboBox component) {
			super(component);
			// A selection change delivers both a deselected and a selected item event, so one
			// change can fire two change events.
			component.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					fireChangeEvent();
				}
			});
		}

		public boolean isFilled() {
			// Any non-null selected item counts as filled, including an item whose text is empty.
			return component.getSelectedItem() != null;
		}
	}
}
