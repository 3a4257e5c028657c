package com.telteno.common.awt;

import java.awt.Insets;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

/**
 * <p>Extends: JCheckBox
 * <p>This is (almost) a drop-in replacement for a JCheckBox, except that it supports a "dimmed"
 * state, with its own set of icons for the dimmed selected and unselected states.
 *
 */
public class FCheckBox extends JCheckBox
{
    /**
     * getUIClassID returns this key, so UIManager looks up the delegate registered under
     * "FCheckBoxUI" instead of the stock check box delegate. The look and feel in use must map
     * this key to a UI class.
     */
    private static final String uiClassID = "FCheckBoxUI";

    /**
     * One of the change values for the {@link JCheckBox#firePropertyChange firePropertyChange}
     * method, indicating that the "dimmed unselected icon" property has changed.
     */
    public static final String DIMMED_ICON_CHANGED_PROPERTY = "dimmedUnselectedIcon";

    /** One of the change values for the firePropertyChange method,
     * indicating that the "disabled, dimmed, unselected icon" property has changed.
     */
    public static final String DISABLED_DIMMED_ICON_CHANGED_PROPERTY = "disabledDimmedUnselectedIcon";

    /**
     * One of the change values for the {@link JCheckBox#firePropertyChange firePropertyChange}
     * method, indicating that the "rollover, dimmed, unselected icon" property has changed.
     */
    public static final String ROLLOVER_DIMMED_ICON_CHANGED_PROPERTY = "rolloverDimmedUnselectedIcon";

    /** One of the change values for the firePropertyChange method,
     * indicating that the "dimmed, selected icon" property has changed.
     */
    public static final String DIMMED_SELECTED_ICON_CHANGED_PROPERTY = "dimmedSelectedIcon";

    /** One of the change values for the firePropertyChange method,
     * indicating that the "disabled, dimmed, selected icon" property has changed.
     */
    public static final String DISABLED_DIMMED_SELECTED_ICON_CHANGED_PROPERTY = "disabledDimmedSelectedIcon";

    /**
     * One of the change values for the {@link JCheckBox#firePropertyChange firePropertyChange}
     * method, indicating that the "rollover, dimmed, selected icon" property has changed.
     */
    public static final String ROLLOVER_DIMMED_SELECTED_ICON_CHANGED_PROPERTY = "rolloverDimmedSelectedIcon";

    /**
     * Holds the focusability the caller asked for, apart from what the superclass holds, which is
     * forced to false while disabled. The initializer runs after the JCheckBox constructor, so it
     * starts from the superclass default.
     */
    private boolean requestFocusEnabled = isRequestFocusEnabled();
    /**
     * A null icon field means the getter derives a grayed icon on demand (dimmed and
     * disabled-dimmed) or falls back to the plain dimmed icon (rollover).
     */
    private Icon dimmedUnselectedIcon = null;
    private Icon disabledDimmedUnselectedIcon = null;
    private Icon rolloverDimmedUnselectedIcon = null;
    private Icon dimmedSelectedIcon = null;
    private Icon disabledDimmedSelectedIcon = null;
    private Icon rolloverDimmedSelectedIcon = null;

    /**
     * The FCheckBox constructor creates a new FCheckBox initialized
     * to its defaults (i.e., unselected).
     */
    public FCheckBox()
    {
        // Every constructor ends in the four-argument one, so the model, margin and input-method
        // setup happen in one place.
        this(null, null, false, false);
    }

    /**
     * The FCheckBox constructor creates a new FCheckBox initialized
     * to its defaults (i.e., unselected).
     *
     * @param icon The icon image to display as the button's label.
     */
    public FCheckBox(Icon icon)
    {
        this(null, icon, false, false);
    }

    /**
     * The FCheckBox constructor creates a new FCheckBox initialized to
     * its defaults except for the supplied selection state.
     *
     * @param icon The icon image to display as the button's label.
     * @param selected The selected state for the FCheckBox.
     */
    public FCheckBox(Icon icon, boolean selected)
    {
        this(null, icon, selected, false);
    }

    /**
     * The FCheckBox constructor creates a new FCheckBox initialized to
     * its defaults except for the supplied selection and dimmed state.
     *
     * @param icon The icon image to display as the button's label.
     * @param selected The selected state for the FCheckBox.
     * @param dimmed The "dimmed" state for the FCheckBox.
     */
    public FCheckBox(Icon icon, boolean selected, boolean dimmed)
    {
        this(null, icon, selected, dimmed);
    }

    /**
     * The FCheckBox constructor creates a new FCheckBox initialized
     * to its defaults except for the supplied "text".
     *
     * @param text The textual label to associate with this FCheckBox.
     */
    public FCheckBox(String text)
    {
        this(text, null, false, false);
    }

    /**
     * The FCheckBox constructor creates a new FCheckBox initialized
     * to its defaults except for the supplied "text" and selection.
     *
     * @param text The textual label to associate with this FCheckBox.
     * @param selected The selection state for this FCheckBox.
     */
    public FCheckBox(String text, boolean selected)
    {
        this(text, null, selected, false);
    }

    /**
     * The FCheckBox constructor creates a new FCheckBox initialized
     * to its defaults except for the supplied "text" and selection and dimmed states.
     *
     * @param text The textual label to associate with this FCheckBox.
     * @param selected The selection state for this FCheckBox.
     * @param dimmed The dimmed state for this FCheckBox.
     */
    public FCheckBox(String text, boolean selected, boolean dimmed)
    {
        this(text, null, selected, dimmed);
    }

    /**
     * The FCheckBox constructor creates a new FCheckBox initialized
     * to its defaults except for the supplied "text" and icon.
     *
     * @param text The textual label to associate with this FCheckBox.
     * @param icon The icon image to display as the button's label.
     */
    public FCheckBox(String text, Icon icon)
    {
        this(text, icon, false, false);
    }

    /**
     * The FCheckBox constructor creates a new FCheckBox initialized
     * to its defaults except for the supplied "text", icon and selection.
     *
     * @param text The textual label to associate with this FCheckBox.
     * @param icon The icon image to display as the button's label.
     * @param selected The selection state for this FCheckBox.
     */
    public FCheckBox(String text, Icon icon, boolean selected)
    {
        this(text, icon, selected, false);
    }

    /**
     * The FCheckBox constructor creates a new FCheckBox initialized to the given values, with the
     * given component name.
     */
    public FCheckBox(String text, Icon icon, boolean selected, boolean dimmed, String name)
    {
        this(text, icon, selected, dimmed);
        setName(name);
    }

    /**
     * The FCheckBox constructor creates a new FCheckBox initialized
     * to its defaults except for the supplied "text", icon and selection and dimmed states.
     *
     * @param text The textual label to associate with this FCheckBox.
     * @param icon The icon image to display as the button's label.
     * @param selected The selection state for this FCheckBox.
     * @param dimmed The dimmed state of this FCheckBox.
     */
    public FCheckBox(String text, Icon icon, boolean selected, boolean dimmed)
    {
        super(text, icon);
        // The dimmed and third-state values live in the model. isDimmed and the other accessors
        // cast the model to FCheckBoxModel, so it must implement that interface.
        DefaultFCheckBoxModel model = new DefaultFCheckBoxModel();

        // The default margins are set to -1,-1,-1,-1; any other value
        // must be set explicitly with setMargin.

        setMargin(new Insets(-1, -1, -1, -1));
        // Selection and dimming are set on the model after it is installed, so the listeners the
        // button registers on it see the initial state.
        setModel(model);
        model.setSelected(selected);
        model.setDimmed(dimmed);
        // A check box takes no text, so its key events skip input-method processing.
        enableInputMethods(false);
    }

    /**
     * @see JComponent#setEnabled
     */
    @Override
    public void setEnabled(boolean b)
    {
        // Enabling restores the stored requestFocusEnabled wish, and disabling always passes
        // false. For example, setRequestFocusEnabled(true) while disabled stores true but hands
        // false to the superclass; a later setEnabled(true) passes true.
        super.setEnabled(b);
        super.setRequestFocusEnabled(b ? requestFocusEnabled : false);
    }

    /**
     * Sets the "requestFocusEnabled" property, which
     * indicates whether or not this button can gain focus.
     * We override it to ensure that if the button is not enabled,
     * this is always false.
     *
     * @see JComponent#requestFocus
     */
    @Override
    public void setRequestFocusEnabled(boolean b)
    {
        // Stored before the superclass call so a later setEnabled(true) can restore it even if it
        // is suppressed now.
        this.requestFocusEnabled = b;
        super.setRequestFocusEnabled(isEnabled() ? b : false);
    }

    /**
     * Checks whether we need to call revalidate because of icon size changes.
     */
    private void maybeRevalidate(final Icon oldIcon, final Icon newIcon)
    {
        // A null on either side counts as a size change. For example, a 16x16 icon swapped for
        // another 16x16 icon needs only a repaint, but 16x16 to 20x16 needs a new layout.
        if (newIcon == null || oldIcon == null
                || (newIcon.getIconWidth() != oldIcon.getIconWidth())
                || (newIcon.getIconHeight() != oldIcon.getIconHeight()))
            revalidate();
    }


    /**
     * Sets the dimmed unselected image to be displayed when the button is dimmed.
     * Note that setting the dimmedUnselectedIcon to null will cause the dimmedUnselectedIcon
     * to be recreated from the default icon.
     * Also, null can <i>not</i> be used to turn the dimmedUnselectedIcon off.
     *
     * @see #getDimmedUnselectedIcon
     */
    public void setDimmedUnselectedIcon(Icon newDimmedUnselectedIcon)
    {
        // The event is fired unconditionally; Component.firePropertyChange drops it when old and
        // new are equal and non-null.
        Icon oldDimmedUnselectedIcon = dimmedUnselectedIcon;
        dimmedUnselectedIcon = newDimmedUnselectedIcon;
        firePropertyChange(DIMMED_ICON_CHANGED_PROPERTY, oldDimmedUnselectedIcon, newDimmedUnselectedIcon);

        // Compared by identity. A repaint is needed only when this icon can be on screen:
        // unselected and dimmed.
        if (newDimmedUnselectedIcon != oldDimmedUnselectedIcon)
        {
            maybeRevalidate(oldDimmedUnselectedIcon, newDimmedUnselectedIcon);

            if (!isSelected() && isDimmed())
                repaint();
        }
    }

    /**
     * Returns the dimmed unselected icon. If none is set, a grayed version of the
     * regular "icon" is created; if that is not an ImageIcon, the "disabledIcon" is returned.
     * The returned Icon may not be the same Icon as set with setDimmedUnselectedIcon.
     *
     * @see #setDimmedUnselectedIcon
     * @return the DimmedUnselectedIcon property
     */
    public Icon getDimmedUnselectedIcon()
    {
        // A grayed copy of the regular icon is built once and cached in the field. A later setIcon
        // does not change it until setDimmedUnselectedIcon(null) clears it, and building it fires
        // no property change.
        if (dimmedUnselectedIcon == null)
        {
            Icon icon = getIcon();

            // The instanceof test also rejects null. Only an ImageIcon can be run through
            // GrayFilter; otherwise the disabled icon is returned each time without caching.
            if (icon == null || !(icon instanceof ImageIcon))
                return getDisabledIcon();

            dimmedUnselectedIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)icon).getImage()));
        }

        return dimmedUnselectedIcon;
    }

    /**
     * Sets the dimmed disabled unselected image to be displayed when the button is disabled and dimmed.
     *
     * @see #getDimmedUnselectedIcon
     */
    public void setDisabledDimmedUnselectedIcon(Icon newDisabledDimmedUnselectedIcon)
    {
        Icon oldDisabledDimmedUnselectedIcon = disabledDimmedUnselectedIcon;
        disabledDimmedUnselectedIcon = newDisabledDimmedUnselectedIcon;
        firePropertyChange(DISABLED_DIMMED_ICON_CHANGED_PROPERTY, oldDisabledDimmedUnselectedIcon, newDisabledDimmedUnselectedIcon);

        if (newDisabledDimmedUnselectedIcon != oldDisabledDimmedUnselectedIcon)
        {
            maybeRevalidate(oldDisabledDimmedUnselectedIcon, newDisabledDimmedUnselectedIcon);

            // Shown only when disabled, unselected and dimmed, so only then is a repaint needed.
            if (!isEnabled() && !isSelected() && isDimmed())
                repaint();
        }
    }

    /**
     * Returns the dimmed disabled unselected image to be displayed when the button is
     * disabled and dimmed. If none is set, a grayed version of the "dimmedUnselectedIcon"
     * is created; if that is not an ImageIcon, the "disabledIcon" is returned.
     *
     * @see #setDimmedUnselectedIcon
     * @see #setDisabledDimmedUnselectedIcon
     * @see #getDimmedUnselectedIcon
     *
     * @return the disabledDimmedUnselectedIcon property
     */
    public Icon getDisabledDimmedUnselectedIcon()
    {
        if (disabledDimmedUnselectedIcon == null)
        {
            // Built from the dimmed icon, so when both are derived the result is grayed twice.
            Icon icon = getDimmedUnselectedIcon();

            if (icon == null || !(icon instanceof ImageIcon))
                return getDisabledIcon();

            disabledDimmedUnselectedIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)icon).getImage()));
        }

        return disabledDimmedUnselectedIcon;
    }

    /**
     * Sets the rollover dimmed unselected image; Note that null is a legal value, and will
     * cause this to fall back to "dimmedUnselectedIcon".
     *
     * @see #setRolloverEnabled
     * @see #getDimmedUnselectedIcon
     */
    public void setRolloverDimmedUnselectedIcon(Icon newRolloverDimmedUnselectedIcon)
    {
        Icon oldRolloverDimmedUnselectedIcon = rolloverDimmedUnselectedIcon;
        rolloverDimmedUnselectedIcon = newRolloverDimmedUnselectedIcon;
        firePropertyChange(ROLLOVER_DIMMED_ICON_CHANGED_PROPERTY, oldRolloverDimmedUnselectedIcon, newRolloverDimmedUnselectedIcon);

        if (newRolloverDimmedUnselectedIcon != oldRolloverDimmedUnselectedIcon)
        {
            maybeRevalidate(oldRolloverDimmedUnselectedIcon, newRolloverDimmedUnselectedIcon);

            // Repaint only when the rollover variant could be on screen, which also needs the
            // model's rollover flag.
            if (!isSelected() && isDimmed() && getModel().isRollover())
                repaint();
        }
    }

    /**
     * Returns the icon used by the button when it's dimmed and the cursor is over it.
     * This will fall back to the "dimmedUnselectedIcon".
     *
     * @return the rolloverDimmedUnselectedIcon property
     *
     * @see #setRolloverDimmedUnselectedIcon
     * @see #getDimmedUnselectedIcon
     */
    public Icon getRolloverDimmedUnselectedIcon()
    {
        // Not cached: a null field falls back to the dimmed icon on every call, so it follows
        // changes to that icon.
        if (rolloverDimmedUnselectedIcon == null)
            return getDimmedUnselectedIcon();

        return rolloverDimmedUnselectedIcon;
    }

    /**
     * Sets the dimmed selected image to be displayed when the button is dimmed.
     * Note that setting the dimmedSelectedIcon to null will cause the dimmedSelectedIcon
     * to be recreated from the selected icon.
     * Also, null can <i>not</i> be used to turn the dimmedSelectedIcon off.
     *
     * @see #getDimmedSelectedIcon
     */
    public void setDimmedSelectedIcon(Icon newDimmedSelectedIcon)
    {
        Icon oldDimmedSelectedIcon = dimmedSelectedIcon;
        dimmedSelectedIcon = newDimmedSelectedIcon;
        firePropertyChange(DIMMED_SELECTED_ICON_CHANGED_PROPERTY, oldDimmedSelectedIcon, newDimmedSelectedIcon);

        if (newDimmedSelectedIcon != oldDimmedSelectedIcon)
        {
            maybeRevalidate(oldDimmedSelectedIcon, newDimmedSelectedIcon);

            if (isSelected() && isDimmed())
                repaint();
        }
    }

    /**
     * Returns the dimmed selected icon. If none is set, a grayed version of the
     * "selectedIcon" is created; if that is not an ImageIcon, the "disabledSelectedIcon" is returned.
     * The returned Icon may not be the same Icon as set with setDimmedSelectedIcon.
     *
     * @see #setDimmedSelectedIcon
     * @return the DimmedSelectedIcon property
     */
    public Icon getDimmedSelectedIcon()
    {
        // Same lazy caching as the unselected icon, but built from selectedIcon, with
        // disabledSelectedIcon as the uncached fallback.
        if (dimmedSelectedIcon == null)
        {
            Icon icon = getSelectedIcon();

            if (icon == null || !(icon instanceof ImageIcon))
                return getDisabledSelectedIcon();

            dimmedSelectedIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)icon).getImage()));
        }

        return dimmedSelectedIcon;
    }

    /**
     * Sets the dimmed disabled selected icon to be displayed when the button is disabled and dimmed.
     *
     * @see #getDimmedSelectedIcon
     */
    public void setDisabledDimmedSelectedIcon(Icon newDisabledDimmedSelectedIcon)
    {
        Icon oldDisabledDimmedSelectedIcon = disabledDimmedSelectedIcon;
        disabledDimmedSelectedIcon = newDisabledDimmedSelectedIcon;
        firePropertyChange(DISABLED_DIMMED_SELECTED_ICON_CHANGED_PROPERTY, oldDisabledDimmedSelectedIcon, newDisabledDimmedSelectedIcon);

        if (newDisabledDimmedSelectedIcon != oldDisabledDimmedSelectedIcon)
        {
            maybeRevalidate(oldDisabledDimmedSelectedIcon, newDisabledDimmedSelectedIcon);

            if (!isEnabled() && isSelected() && isDimmed())
                repaint();
        }
    }

    /**
     * Returns the dimmed disabled selected icon to be displayed when the button is
     * disabled and dimmed. If none is set, a grayed version of the "dimmedSelectedIcon"
     * is created; if that is not an ImageIcon, the "disabledSelectedIcon" is returned.
     *
     * @see #setDimmedSelectedIcon
     * @see #setDisabledDimmedSelectedIcon
     * @see #getDimmedSelectedIcon
     * @see #setSelectedIcon
     * @see #getSelectedIcon
     *
     * @return the disabledDimmedSelectedIcon property
     */
    public Icon getDisabledDimmedSelectedIcon()
    {
        if (disabledDimmedSelectedIcon == null)
        {
            // Built from the dimmed selected icon, so a derived one is grayed twice.
            Icon icon = getDimmedSelectedIcon();

            if (icon == null || !(icon instanceof ImageIcon))
                return getDisabledSelectedIcon();

            disabledDimmedSelectedIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)icon).getImage()));
        }

        return disabledDimmedSelectedIcon;
    }

    /**
     * Sets the rollover dimmed selected image; Note that null is a legal value, and will
     * cause this to fall back to "dimmedSelectedIcon".
     *
     * @see #setRolloverEnabled
     * @see #getDimmedSelectedIcon
     */
    public void setRolloverDimmedSelectedIcon(Icon newRolloverDimmedSelectedIcon)
    {
        Icon oldRolloverDimmedSelectedIcon = rolloverDimmedSelectedIcon;
        rolloverDimmedSelectedIcon = newRolloverDimmedSelectedIcon;
        firePropertyChange(ROLLOVER_DIMMED_SELECTED_ICON_CHANGED_PROPERTY, oldRolloverDimmedSelectedIcon, newRolloverDimmedSelectedIcon);

        if (newRolloverDimmedSelectedIcon != oldRolloverDimmedSelectedIcon)
        {
            maybeRevalidate(oldRolloverDimmedSelectedIcon, newRolloverDimmedSelectedIcon);

            if (isSelected() && isDimmed() && getModel().isRollover())
                repaint();
        }
    }

    /**
     * Returns the icon used by the button when it's dimmed and selected and the cursor is over it.
     * This will fall back to the "dimmedSelectedIcon".
     *
     * @return the rolloverDimmedSelectedIcon property
     *
     * @see #setRolloverDimmedSelectedIcon
     * @see #getDimmedSelectedIcon
     */
    public Icon getRolloverDimmedSelectedIcon()
    {
        if (rolloverDimmedSelectedIcon == null)
            return getDimmedSelectedIcon();

        return rolloverDimmedSelectedIcon;
    }


    /**
     * Sets the model that this FCheckBox uses.
     *
     * @param newModel the new FCheckBoxModel
     */
    public void setModel(FCheckBoxModel newModel)
    {
        // An overload, not an override. The inherited setModel(ButtonModel) still accepts any
        // model, and the casts below then fail with a ClassCastException unless the model
        // implements FCheckBoxModel.
        super.setModel(newModel);
    }

    /**
     * Utility method for the UI Delegate to provide access to
     * the FCheckBoxModel.setDimmed
     *
     * @param dimmed true if the checkbox state is "dimmed"
     */
    public void setDimmed(boolean dimmed)
    {
        ((FCheckBoxModel)model).setDimmed(dimmed);
    }

    /**
     * Utility method for the UI Delegate to provide access to
     * the FCheckBoxModel.isDimmed
     *
     * @return  the current value of the dimmed property
     */
    public boolean isDimmed()
    {
        // Relies on the model being an FCheckBoxModel, as installed by the constructor.
        return ((FCheckBoxModel)model).isDimmed();
    }

    /**
     * Sets whether the FCheckBox supports three states (selected, unselected, dimmed).
     *
     * @param thirdStateEnabled true to enable the third ("dimmed") state
     */
    public void setThirdStateEnabled(boolean thirdStateEnabled)
    {
        ((FCheckBoxModel)model).setThirdStateEnabled(thirdStateEnabled);
    }

    /**
     * Whether the FCheckBox supports three states (selected, unselected, dimmed).
     *
     * @return true if the third state ("dimmed") is enabled
     */
    public boolean isThirdStateEnabled()
    {
        return ((FCheckBoxModel)model).isThirdStateEnabled();
    }

    /**
     * Sets the "third state" of this FCheckBox.
     *
     * @param thirdStateSelected the state to set this to
     */
    public void setThirdStateSelected(boolean thirdStateSelected)
    {
        ((FCheckBoxModel)model).setThirdStateSelected(thirdStateSelected);
    }

    /**
     * Returns the "third state" of this FCheckBox.
     *
     * @return the "third state" of this FCheckBox
     */
    public boolean getThirdStateSelected()
    {
        return ((FCheckBoxModel)model).getThirdStateSelected();
    }


    /**
     * Overridden method to ensure that "revalidate" and "repaint" are called
     * when the borderPaintedFlat property is changed.
     *
     * @beaninfo
     * bound: true
     * description: Whether the border should be painted flat.
     */
    @Override
    public void setBorderPaintedFlat(boolean b)
    {
        // Old and new values are read back from the superclass, so the event and the layout
        // refresh match the value actually stored.
        boolean oldValue = isBorderPaintedFlat();
        super.setBorderPaintedFlat(b);
        boolean newValue = isBorderPaintedFlat();
        firePropertyChange("borderPaintedFlat", oldValue, newValue);

        // Layout and paint are refreshed only on a real change.
        if (newValue != oldValue)
        {
            revalidate();
            repaint();
        }
    }


    /**
     * Pairs with the uiClassID key above; changing one without the other loses the custom
     * delegate.
     */
    @Override
    public String getUIClassID()
    {
        return uiClassID;
    }
}
