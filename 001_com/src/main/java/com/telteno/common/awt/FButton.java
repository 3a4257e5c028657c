package com.telteno.common.awt;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Button component that can be of fixed size.
 *
 * @see javax.swing.JButton
 */
public class FButton extends JButton {

    /**
     * Sample string for defining size of preferred sizes.
     * Used in all <code>FButton</code>-derived class to ensure
     * consistent layouts application-wide.
     */
    private static final String SAMPLE_STRING =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_`~!@#$%^&*()=+[]{},./<>?;':\"\\|";

    /**
     * Patch to alleviate a Metal LAF bug where default button
     * is not highlighted on focus gain.
     */
    private static FocusListener defButtonFixListener = null;

    static {
        // The UI patches must be installed before the first button is created.
        UiUtils.installUiPatches();
    }
    
    /**
     * Does this button have fixed size?
     */
    private boolean fixedSize;

    /**
     * Class Constructor.
     *
     */
    public FButton() {
        this("");
        setFixedSize(true);
    }

    /**
     * Class Constructor.
     *
     * @param text the text to be displayed inside the button
     */
    public FButton(String text) {
        this(text, null);
        setFixedSize(true);
    }

    /**
     * Class Constructor.
     *
     * @param text the text to be displayed inside the button
     * @param mnemonic mnemonic key to be associated with this button
     */
    public FButton(String text, int mnemonic) {
        this(text, null);
        setFixedSize(true);
        // -1 means no mnemonic is set.
        if (mnemonic != -1) {
            setMnemonic(mnemonic);
        }
    }

    /**
     * Class Constructor.
     *
     * @param text the text to be displayed inside the button
     * @param name the name of the button
     */
    public FButton(String text, String name) {
        super(text);
        // A null name keeps the component's default name.
        if (name != null) {
            setName(name);
        }
        
        // Buttons are fixed-size by default.
        setFixedSize(true);
        
        // Make margin horizontal margins smaller.
        final Insets margin = getMargin();
        // Side margins are cut to a third with integer division, so 14 becomes 4. Top and bottom
        // are unchanged.
        setMargin(new Insets(margin.top, margin.left / 3, margin.bottom, margin.right / 3));
        
        enableInputMethods(false);
    }

    /**
     * Set if this button has fixed size.
     * @param fixedSize True if this button is of fixed size.
     */
    public void setFixedSize(boolean fixedSize) {
        // The parent is relaid out only when the flag actually changes. Without a parent there is
        // nothing to relayout.
        if (this.fixedSize != fixedSize) {
            this.fixedSize = fixedSize;
            final Container parent = getParent();
            if (parent != null) {
                parent.invalidate();
                UiUtils.revalidateAndRepaint(parent);
            }
        }
    }

    /**
     * Return if this button has fixed size.
     * @return True if this button is of fixed size.
     */
    public boolean isFixedSize() {
        return fixedSize;
    }

    /**
     * Return the minimum size of this component, which takes
     * into account both the contents' size and the declared
     * fixed flag.
     * <H3>Implementation Details</H3>
     *   If fixed button size is not defined, returns the true minimum size.
     *   Otherwise, returns the size of the button holding 
     *   with 12.5 "average" characters horizontally,
     *   and the height required by the text/icon.
     * @return The minimum size of this button.
     */
    public Dimension getMinimumSize() {
        // Don't box dummy buttons when they shouldn't be fixed in size.
        if (!fixedSize) {
            return super.getMinimumSize();
        }
        
        final Font font = getFont();
        // Without a font or metrics no fixed size can be computed, so the plain minimum size is
        // used.
        if (font == null) {
            return super.getMinimumSize();
        }

        final FontMetrics fm = getFontMetrics(font);
        if (fm == null) {
            return super.getMinimumSize();
        }

        // Approximate the average char width as of the sample string used.
        final int sumWidth = fm.stringWidth(SAMPLE_STRING);
        // Width 1 is the floor, which keeps the increment at 2 or more so the widening loop always
        // ends. For example, a sample width of 658 over its 94 characters gives charW 7, w 87 and
        // an increment of 17.
        final int charW = Math.max(sumWidth / SAMPLE_STRING.length(), 1);
        final int charH = fm.getHeight();

        final Insets insets = getInsets();

        // Use the width of 12.5 average chars as the min width.
        int w = (int) (charW * 12.5);
        // max text width
        int minw = 0;
        if (getText() != null) {
            minw = fm.stringWidth(getText());
        }
        // calc min width to fit text
        final int increment = (int) (charW * 2.5);
        // With w 87 and increment 17, a 120-pixel text widens w through 104 to 121. Width grows in
        // steps, so buttons with similar labels end up the same width.
        while (w < minw) {
            w += increment;
        }

        // calc height
        int h = charH;
        final Icon icon = getIcon();
        if (icon != null) {
            final int iconHeight = icon.getIconHeight();
            if (iconHeight > h) {
                h = iconHeight;
            }
            // Icon width is added after the stepping, so the loop above considers only the text.
            w += icon.getIconWidth() + getIconTextGap();
        }
        // Insets come on top of the content size.
        return new Dimension(w + insets.left + insets.right, h + insets.top + insets.bottom);
    }

    /**
     * Returns the preferred size of this component.
     * <H3>Implementation details</H3>
     *    If fixed-size flag is set and the preferred size is not defined,
     *    returns the return value of <code>getMinimumSize</code> yielding
     *    the same size for both preferred and minimum sizes, making this
     *    button fixed-sized.
     * @return The preferred size of this button.
     */
    public Dimension getPreferredSize() {
        // An explicit setPreferredSize() overrides the fixed preferred size, but minimum and
        // maximum sizes stay fixed.
        return (fixedSize && !isPreferredSizeSet() ? getMinimumSize() : super.getPreferredSize());
    }

    /**
     * Returns the maximum size of this component, which takes
     * into account both the contents' size and the declared
     * fixed flag.
     * <H3>Implementation details</H3>
     *  If fixed size button is not defined, return the true maximum size.
     *  Otherwise, returns the same value as <code>getMinimumSize</code>
     * @return The maximum size of this button.
     */
    public Dimension getMaximumSize() {
        // A fixed-size button has equal minimum and maximum sizes, so layouts cannot stretch it.
        return (!fixedSize ? super.getMaximumSize() : getMinimumSize());
    }
    
    /**
     * {@inheritDoc}
     */
    public void updateUI() {
        super.updateUI();
        
        final LookAndFeel laf = UIManager.getLookAndFeel();
        if (laf != null) {
            final String lafID = laf.getID();
            if (lafID != null && lafID.equals("Metal")) {
                // Applied each time the UI is updated under the Metal look and feel.
                addFocusListener(getDefButtonFixListener());
            } 
            // Remove patch if changing L&F from Metal to something else.
            else if (defButtonFixListener != null) {
                // Removing the same shared instance drops the patch when switching away from
                // Metal.
                removeFocusListener(defButtonFixListener);
            }
            
            if (UiUtils.isWindowsThemeActive()) {
                // Made non-opaque when the Windows theme is active.
                setOpaque(false);
            }
        }
    }

    /**
     * Defines a focus listener that works around a bug
     * in the Metal look and feel where the default button
     * fails to be highlighted as default when it gains focus.
     * The focused button is set as the default button of its
     * root pane.
     *
     * @return An instance of the listener defining the fix.
     */
    private static FocusListener getDefButtonFixListener() {
        // One listener instance is shared by every FButton, which lets removeFocusListener() in
        // updateUI() find it.
        if (defButtonFixListener == null) {
            defButtonFixListener = 
                new FocusAdapter() {
                    public void focusGained(FocusEvent e) {
                        // The cast holds because the listener is only added to FButtons, in
                        // updateUI().
                        FButton button = (FButton) e.getSource();
                        if (button.isDefaultCapable()) {
                            // The root pane for the focused component.
                            JRootPane root = button.getRootPane();
                            if (root != null) {
                                // Set the focused button as the default button for the pane.
                                root.setDefaultButton(button);
                                button.repaint(); // Repaint the button accordingly.
                            }
                        }
                    }
                };
        }
        return defButtonFixListener;
    }

    /**
     * {@inheritDoc}
     */
    public void setIcon(Icon icon) {
        super.setIcon(icon);
        // The disabled icon is rebuilt from every new icon, so the two always match.
        setDisabledIcon(UiUtils.createDisabledIcon(this, icon));
    }
}
