package com.telteno.shaded.common.awt;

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
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Button with optional fixed size.
 *
 * @see javax.swing.JButton
 */
public class FButton extends JButton {

    /** This sample string used to size buttons correctly. */
    private static final String sampleString =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_`~!@#$%^&*()=+[]{},./<>?;':\"\\|";
    
    /** 
     * Shared listener making a focused button the default button.
     */
    private static FocusListener defButtonFixListener = null;
    
    /**
     * Flag telling that button should have fixed size.
     *
     * @see #setFixedSize(boolean)
     */
    private boolean fixedSize;


    /** Creates a button with empty text and fixed size.
     *
     * @see #FButton(boolean)
     * @see #getPreferredSize() 
     */
    public FButton() {
        this("", true);
    }
    
    /** 
     * Creates a button with the specified text and fixed size.
     * @see #FButton(boolean)
     * @see #getPreferredSize()
     */
    public FButton(final String text) {
        // A mnemonic of -1 means none is set.
        this(text, -1, true);
    }
    
    /**
     * Creates a new fixed size button with the given text and mnemonic.
     */
    public FButton(final String text, final int mnemonic) {
        this(text, mnemonic, true);
    } 
    


    /**
     * Creates a button with empty text, fixed size if requested.
     */
    public FButton(final boolean fixedSize) {
        this("", fixedSize);
    }

    
    /**
     * Creates a button with the specified text and keeps it's size as
     * specified.
     * @param text String button text.
     * @param fixedSize true to have fixed size.
     */
    public FButton(final String text, final boolean fixedSize) {
        this(text, -1, fixedSize);
    }
    
    /**
     * Creates a new button.
     * @param text button text
     * @param mnemonic mnemonic key, or -1 for none
     * @param fixedSize true to have fixed size
     */
    public FButton(final String text, final int mnemonic, final boolean fixedSize) {
        // The JButton constructor already calls updateUI before fixedSize is assigned below.
        super(text);
        this.fixedSize = fixedSize;
        if (mnemonic != -1) {
            setMnemonic(mnemonic);
        }
        /* Narrow the horizontal margins to a third. */
        final Insets margin = getMargin();
        // Integer division truncates, so a left margin of 14 becomes 4.
        setMargin(new Insets(margin.top, margin.left / 3, margin.bottom, margin.right / 3));
        // By default, do not enable input methods
        enableInputMethods(false);
    }

    /**
     * Sets flag describing if button should be fixed size.
     *
     * @see #getMinimumSize()
     * @see #getPreferredSize() 
     * @see #getMaximumSize() 
     */
    public void setFixedSize(final boolean fixedSize) {
        if (this.fixedSize != fixedSize) {
            this.fixedSize = fixedSize;
            final Container parent = getParent();
            if (parent != null) {
                // The parent is invalidated and then revalidated so the new size rule takes effect
                // in layout.
                parent.invalidate();
                if (parent instanceof JComponent) {
                    ((JComponent) parent).revalidate();
                } else {
                    parent.validate();
                }
            }
        }
    }

    /**
     * Returns flag whether button has fixed size.
     *
     * @see #setFixedSize(boolean)
     * @see #getMinimumSize()
     * @see #getPreferredSize() 
     * @see #getMaximumSize() 
     */
    public boolean isFixedSize() {
        return fixedSize;
    }

    /**
     * Returns minimum size of button.
     *
     * @see #setFixedSize(boolean)
     * @see #getPreferredSize() 
     * @see #getMaximumSize() 
     * @see #isFixedSize()
     * @see #sampleString
     * @see JComponent#setPreferredSize(Dimension)
     */
    public Dimension getMinimumSize() {
        /* Not fixed size. */
        if (!fixedSize) {
            // Without a font or its metrics, the fixed size cannot be computed, so this falls back
            // to the normal size.
            return super.getMinimumSize();
        }

        final Font font = getFont();
        if (font == null) {
            return super.getMinimumSize();
        }
        final FontMetrics fm = getFontMetrics(font);
        if (fm == null) {
            return super.getMinimumSize();
        }
        /*
         * Width is 12.5 average characters of the sample string, grown in
         * steps of 2.5 characters until the text fits.
         */
        final int sw = fm.stringWidth(sampleString);
        // The average character width of the sample text scales the button with the font. Integer
        // division truncates it.
        final int charW = sw / sampleString.length();
        final int charH = fm.getHeight();
        final Insets insets = getInsets();
        // With an average width of 6, the base width is 75 and the step 15. Text 100 wide grows it
        // 75, 90, 105.
        int w = (int) (charW * 12.5);
        final int minw = (getText() != null ? fm.stringWidth(getText()) : 0);
        final int increment = (int) (charW * 2.5);
        for (; w < minw; w += increment) {
            /* Increase button width by small fraction each cycle. */
        }
        
        // Height is the font line height, or the icon height if larger. The icon width and gap are
        // added to the width.
        int h = charH;
        final Icon icon = this.getIcon();
        if (icon != null) {
            final int ih = icon.getIconHeight();
            if (ih > h) {
                h = ih;
            }
            w = w + icon.getIconWidth() + this.getIconTextGap();
        }
        return new Dimension(w + insets.left + insets.right,
                h + insets.top + insets.bottom);
    }

    /**
     * Returns preferred size of button. Returns same as minimum size if fixedSize
     * flag is set.
     *
     * @see #setFixedSize(boolean)
     * @see #getMinimumSize()
     * @see #getMaximumSize() 
     * @see #isFixedSize()
     * @see JComponent#setPreferredSize(Dimension)
     */
    public Dimension getPreferredSize() {
        if (!fixedSize) {
            return super.getPreferredSize();
        }

        // Preferred and maximum equal minimum when fixed, so layout managers can neither shrink
        // nor stretch the button.
        return getMinimumSize();
    }

    /**
     * Returns maximum size of button. Returns same as minimum size if
     * fixedSize flag is set.
     *
     * @see #setFixedSize(boolean)
     * @see #getMinimumSize()
     * @see #getPreferredSize() 
     * @see #isFixedSize()
     * @see JComponent#setPreferredSize(Dimension)
     */
    public Dimension getMaximumSize() {
        if (!fixedSize) {
            return super.getMaximumSize();
        }

        return getMinimumSize();
    }

    /**
     * Notification from the <code>UIFactory</code> that the L&F has changed.
     */
    public void updateUI() {
        super.updateUI();
        final LookAndFeel laf = UIManager.getLookAndFeel();
        if (laf != null) {
            final String lafID = laf.getID();
            // The focus listener is installed only under the Metal look and feel.
            if (lafID != null && lafID.equals("Metal")) {
                addFocusListener(getDefButtonFixListener());
            } else {
                // Only the shared instance is ever added, so removing it undoes the Metal setup
                // after a look-and-feel change.
                if (defButtonFixListener != null) {
                    removeFocusListener(defButtonFixListener);
                }
            }
        }
    } // updateUI()

    /**
     * Returns the shared focus listener that makes a focused, default capable
     * button the default button of its root pane.
     *
     * @return FocusListener button's specialized FocusListener.
     *
     */
    private static FocusListener getDefButtonFixListener() {
        // One lazily created listener serves every FButton, which lets updateUI remove exactly the
        // instance it added.
        if (defButtonFixListener == null) {
            defButtonFixListener = new FocusAdapter() {

                public void focusGained(final FocusEvent e) {
                    final FButton button = (FButton) e.getSource();
                    // Only default-capable buttons that are already in a root pane take over the
                    // default role on focus.
                    if (button.isDefaultCapable()) {
                        final JRootPane root = button.getRootPane();
                        if (root != null) {
                            root.setDefaultButton(button);
                            /* Update actual UI. */
                            button.repaint();
                        }
                    }
                }
            };
        }
        return defButtonFixListener;
    } // getDefButtonFixListener()
} // class FButton
