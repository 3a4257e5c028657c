package com.telteno.common.awt;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.BreakIterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A legacy java.awt.Label replacement
 * which displays multi-line text with
 * multiple visual lines and implicit
 * word wrapping as a substitute to the
 * normal one line text and line wrapping
 * restrictions of java.awt.Label.
 * <p>
 * Implicit scrolling can be set on with
 * method setScrollingAllowed() to ensure
 * visibility of the text whatever the size
 * of this label.
 */
public class MultiLineLabel extends FScrollPane implements Debug
{
    /**
     * With this proportion, a screen area 1920 pixels wide gives a maximum width of (int)(1920 *
     * 0.4) = 768.
     */
    public static final double DefaultProportionWidth = 0.4;
    public static final double DefaultProportionHeight = 1.0;
    private static final char NONBREAKABLE_HYPHEN = '\u2011';
    static final JTrace T = JTrace.CREATE_TRACE();

    private int maxHeight = 0;
    private int maxWidth = 0;
    private int maxTextHeight = 0;
    private int maxTextWidth = 0;
    /**
     * The width of component if no text were broken down
     */
    private int maxTextWidthNoWrap = 0;
    private String currentText = null;
    private boolean isScrollingAllowed = false;
    protected final JPanel messagePanel = new FPanel();
    private BreakIterator lb = null;
    protected Color foregroundColor = null;
    protected Color backgroundColor = null;

    /**
     * Constructs a MultiLineLabel label
     * without any initial text and with
     * the specificed maximum dimensions.
     * <p> A zero or negative width means a proportion of
     * the maximum window width of the platform is used;
     * a zero or negative height means the maximum window
     * height of the platform is used.
     * <p> The text is multi-line and implicitly
     * wraps text.
     * <p> Once the text is set to the component, it
     * calculates justified sizes for this and laies out
     * the text line by line. If width is specified, it
     * is a limit for the width of this.
     * <p> Also, if "\n" is found in the text, it is
     * broken down to a vertical line, whatever the width.
     *
     * @param width The maximum width for the MultiLineLabel or zero to use the default width
     * @param height The maximum height for the MultiLineLabel or zero to use the default height
     */
    public MultiLineLabel(int width, int height)
    {
        foregroundColor = getForeground();
        backgroundColor = getBackground();

        if (width <= 0)
        {
            GraphicsEnvironment localGraphicsEnvironmen = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Rectangle maximumWindowBounds = localGraphicsEnvironmen.getMaximumWindowBounds();
            width = (int)(maximumWindowBounds.width * DefaultProportionWidth);
        }
        maxWidth = width;

        if (height <= 0)
        {
            GraphicsEnvironment localGraphicsEnvironmen = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Rectangle maximumWindowBounds = localGraphicsEnvironmen.getMaximumWindowBounds();
            height = maximumWindowBounds.height;
        }
        maxHeight = height;

        messagePanel.setLayout(new FGridBagLayout());
        getViewport().add(messagePanel);

        addListeners();
    }

    /**
     * Constructs a MultiLineLabel label
     * without any initial text and with maximum
     * width and height given as proportions of the
     * maximum window bounds of the platform.
     *
     * @see #MultiLineLabel(int width, int height)
     */
    public MultiLineLabel(double propotrionWidth, double propotrionHeight)
    {
        // this(0, 0) first fills in the default limits, and both are then replaced by the given
        // proportions. Example: a height of 1080 times 1.0 gives 1080.
        this(0, 0);
        GraphicsEnvironment localGraphicsEnvironmen = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle maximumWindowBounds = localGraphicsEnvironmen.getMaximumWindowBounds();
        maxWidth = (int)(maximumWindowBounds.width * propotrionWidth);
        maxHeight = (int)(maximumWindowBounds.height * propotrionHeight);
    }

    /**
     * Constructs a MultiLineLabel label
     * with specified initial text and the specific
     * multi-line text and maximun dimensions.
     *
     * @see #MultiLineLabel(int width, int height)
     */
    public MultiLineLabel(Object text, int width, int height)
    {
        this(width, height);

        // null pointer protection
        setText(text == null ? null : text.toString());
    }

    /**
     * Constructs a MultiLineLabel label
     * with specified initial text and the specific
     * multi-line text and maximun dimensions.
     *
     * @see #MultiLineLabel(int width, int height)
     */
    public MultiLineLabel(Object text, int width, int height, String name)
    {
        this(text, width, height);
        setName(name);
    }

    public MultiLineLabel(Object text, double propotrionWidth, double propotrionHeight)
    {
        this(propotrionWidth, propotrionHeight);

        // null pointer protection
        setText(text == null ? null : text.toString());
    }

    /**
     * Constructs a MultiLineLabel label
     * with specified initial text and the defualt
     * multi-line text dimensions.
     *
     * @see #MultiLineLabel(int width, int height)
     */
    public MultiLineLabel(Object text)
    {
        this(text, DefaultProportionWidth, DefaultProportionHeight);
    }

    /**
     * Enables implicit scrolling of this component
     */
    public void setScrollingAllowed(boolean enabled)
    {
        isScrollingAllowed = enabled;
        setVerticalScrollBarPolicy(enabled ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED :
                                             JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        setHorizontalScrollBarPolicy(enabled ? JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED :
                                               JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * Resizes this MultiLineLabel label to the
     * given width, trying to conform to it if
     * possible and breaking down the text differently.
     * @return The height of the resized multi-line text
     */
    public int resizeWidth(int width)
    {
        // This rewraps the stored text at the given width. The maxWidth field is left unchanged
        // and still clamps the preferred width.
        setText(currentText, width);
        return getPreferredSize().height;
    }

    public final String getText()
    {
        return currentText;
    }

    public final void setText(String text)
    {
        setText(text, maxWidth);
    }

    /**
     * The parameter shadows the field, so wrapping uses the given width while getPreferredSize
     * still clamps to the field.
     */
    public final void setText(String text, int maxWidth)
    {
        messagePanel.removeAll();
        maxTextWidth = 0;
        // The old height is kept so it can be restored below when the same text is only rewrapped.
        int savedTextHeight = maxTextHeight;
        maxTextHeight = 0;

        if (text != null)
        {
            // The shared constraints are changed further down, so gridy, weighty and anchor must
            // be set on each call.
            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridy = 0;
            gbc.weightx = 1;
            gbc.anchor = FGridBagConstraints.Anchor.GB_NORTHWEST;
            gbc.fill = FGridBagConstraints.Fill.GB_NONE;
            FontMetrics fm = getFontMetrics(UIManager.getFont("Label.font"));

            // Creates a number if labels if necessary and
            // lays them out for this
            if (maxWidth > 0 && fm.stringWidth(text) > maxWidth || text.indexOf('\n') != -1)
            {
                if (lb == null)
                {
                    lb = BreakIterator.getLineInstance();
                }

                String breakedString = null;
                // Delimiters are returned as tokens, so each "\n" arrives on its own and blank
                // lines can be detected.
                StringTokenizer lineTokenizer = new StringTokenizer(text, "\n", true);
                boolean isPreviousLineBreaker = true;
                while (lineTokenizer.hasMoreTokens())
                {
                    breakedString = lineTokenizer.nextToken();

                    // Handle \n specially
                    if (breakedString.startsWith("\n"))
                    {
                        // Only a newline that starts the text or follows another newline adds an
                        // empty row. Example: "a\n\nb" gives the rows "a", "", "b".
                        if (isPreviousLineBreaker)
                        {
                            if (!lineTokenizer.hasMoreTokens())
                            {
                                // The last row gets weighty 1 so it absorbs extra height and the
                                // rows stay at the top.
                                gbc.weighty = 1;
                            }
                            addLabel("", gbc, fm);
                            gbc.gridy++;
                        }
                        isPreviousLineBreaker = true;
                    }
                    else
                    {
                        isPreviousLineBreaker = false;
                        // If the current tokenized string is shorter
                        // than specified maxWidth, it is added as a label
                        int strWidth = fm.stringWidth(breakedString);
                        // This keeps the widest unwrapped line seen so far. This branch never
                        // lowers it.
                        if (strWidth > maxTextWidthNoWrap)
                        {
                            maxTextWidthNoWrap = strWidth;
                        }

                        if (strWidth > maxWidth)
                        {
                            lb.setText(breakedString);
                            int currentIndex = 0;
                            // previousIndex trails one break behind. When the text up to the
                            // current break no longer fits, everything up to the previous break
                            // becomes one row.
                            int previousIndex = lb.following(0);
                            int iterIndex = 0;
                            while ((currentIndex = lb.next()) != BreakIterator.DONE)
                            {
                                // Trimming keeps the spaces at a break from counting toward the
                                // width.
                                if (fm.stringWidth(breakedString.substring(iterIndex, currentIndex).trim()) > maxWidth)
                                {
                                    addLabel(breakedString.substring(iterIndex, previousIndex).trim(), gbc, fm);
                                    gbc.gridy++;
                                    iterIndex = previousIndex;
                                }
                                previousIndex = currentIndex;
                            }

                            // Last bits of iterated string that could not fit
                            // anywhere
                            if (breakedString.substring(iterIndex).trim().length() > 0)
                            {
                                if (!lineTokenizer.hasMoreTokens())
                                {
                                    gbc.weighty = 1;
                                }
                                addLabel(
                                    breakedString.substring(iterIndex).trim(),
                                    gbc,
                                    fm);
                                gbc.gridy++;
                            }

                        }
                        else
                        {
                            if (!lineTokenizer.hasMoreTokens())
                            {
                                gbc.weighty = 1;
                            }
                            addLabel(breakedString, gbc, fm);
                            gbc.gridy++;
                        }
                    }
                }
            }
            else
            {
                // No wrapping needed, add label directly
                maxTextWidthNoWrap = fm.stringWidth(text);
                gbc.weighty = 1;
                // With weighty 1 and a WEST anchor, the single row is centered vertically in the
                // panel.
                gbc.anchor = FGridBagConstraints.Anchor.GB_WEST;
                addLabel(text, gbc, fm);
            }
        }

        // Take care of size changes for setBounds()

        if (savedTextHeight > 0 && text != null && text.equals(currentText))
        {
            maxTextHeight = savedTextHeight;
        }

        currentText = text;
    }

    protected void addLabel(String string, FGridBagConstraints gbc, FontMetrics fm)
    {
        // Replace non-breaking hypens to hyphens
        String changedString = string.replace(NONBREAKABLE_HYPHEN, '-');
        JLabel addLabel = new JLabel(changedString);
        addLabel.setForeground(foregroundColor);
        addLabel.setEnabled(isEnabled());
        addLabel.setOpaque(false);
        if (string.trim().length() == 0)
        {
            // Empty lines still take one line of height
            addLabel.setPreferredSize(new Dimension(1, fm.getHeight()));
        }

        // Cache the maximum width & height

        Dimension size = addLabel.getPreferredSize();
        if (size.width > maxTextWidth)
        {
            maxTextWidth = size.width;
        }

        // Each row adds one pixel. Example: three rows 16 high give 3 * 17 = 51.
        maxTextHeight += size.height + 1;
        messagePanel.add(addLabel, gbc);
    }

    public void setForeground(Color color)
    {
        foregroundColor = color;
        super.setForeground(color);

        if (messagePanel != null && color != null)
        {
            messagePanel.setForeground(color);
            Component[] labels = messagePanel.getComponents();
            int i = labels.length;
            // A null color is never applied, so the rows keep their previous color.
            while (--i >= 0)
            {
                labels[i].setForeground(color);
            }
        }
    }

    public void setBackground(Color color)
    {
        backgroundColor = color;
        super.setBackground(color);
        if (messagePanel != null && color != null)
        {
            messagePanel.setBackground(color);
        }
    }

    public void setOpaque(boolean isOpaque)
    {
        super.setOpaque(isOpaque);
        getViewport().setOpaque(isOpaque);
        if (messagePanel != null)
        {
            messagePanel.setOpaque(isOpaque);
        }
    }

    public void paint(Graphics g)
    {
        // Null colors make the panel take its parent's colors again on every paint.
        if (backgroundColor == null && getParent() != null)
        {
            // In case the background color has been reset, get
            // it from the parent and set it to this one
            messagePanel.setBackground(getParent().getBackground());
        }
        if (foregroundColor == null && getParent() != null)
        {
            // In case the foreground color has been reset, get
            // it from the parent and set it to this one
            messagePanel.setForeground(getParent().getForeground());
        }
        super.paint(g);
    }

    /**
     * Return the width and height that are positive
     * but less than the given max values.
     */
    public Dimension getPreferredSize()
    {
        int width = maxTextWidthNoWrap;
        int height = maxTextHeight;

        // Example: a 900-wide line with maxWidth 768 reports 768 plus the border insets.
        if (width > maxWidth)
        {
            width = maxWidth;
        }
        if (height > maxHeight)
        {
            height = maxHeight;
        }

        Border border = getBorder();
        if (border != null)
        {
            Insets borderInsets = border.getBorderInsets(this);
            width += borderInsets.left + borderInsets.right;
            height += borderInsets.top + borderInsets.bottom;
        }

        return new Dimension(width, height);
    }

    public Dimension getMinimumSize()
    {
        // Without scrolling, the minimum size is the full text block, so layouts cannot shrink it
        // below the text.
        return isScrollingAllowed ? super.getMinimumSize() : new Dimension(maxTextWidth, maxTextHeight);
    }

    public void updateUI()
    {
        super.updateUI();
        // setOpaque can run here during superclass construction, before messagePanel is assigned,
        // hence the null check in setOpaque.
        LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground", "Label.font");
        setOpaque(false);

        // Empty borders for the scrollpane

        Border emptyBorder = BorderFactory.createEmptyBorder();
        setBorder(emptyBorder);
        setViewportBorder(emptyBorder);
    }

    private void addListeners()
    {
        addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                Object newValue = evt.getNewValue();
                if (evt.getPropertyName().equals("enabled") &&
                    newValue != null &&
                    newValue instanceof Boolean)
                {
                    final boolean enabled = ((Boolean)newValue).booleanValue();

                    // Propagate this to the subcomponents as well

                    Component[] labels = messagePanel.getComponents();
                    int i = labels.length;
                    while (--i >= 0)
                    {
                        labels[i].setEnabled(enabled);
                    }
                }
            }
        });
    }

    /**
     * Resize this label to given size.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        // Re-wrap the text with the new width if possible.
        if (width > 0)
        {
        	// Every bounds change with a positive width rebuilds all row labels at the new width;
        	// the new height is not used for wrapping.
        	resizeWidth(width);
        }
    }
}
