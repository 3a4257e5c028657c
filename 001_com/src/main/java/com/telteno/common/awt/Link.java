/*
 * Renders a button as a hyperlink by giving all drawing and sizing to an internal FLabel, while
 * this button keeps handling mouse state and the cursor. The overridden setters forward text,
 * icon, font and enabled state to the label. Changes in the button model recolour the label: it
 * uses the rollover colour while hovered and the foreground otherwise.
 */
package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Link extends JButton
{
    /**
     * Sole painter and size source; its bounds always cover the whole button (see doLayout).
     */
    private final FLabel label = new FLabel(null, true);
    private Color rolloverForeground = Color.blue;

    public Link()
    {
        init();
    }

    public Link(String text)
    {
        setText(text);
        init();
    }

    public Link(Icon icon, String text)
    {
        setText(text);
        setIcon(icon);
        init();
    }

    private void init()
    {
        setForeground(new Color(0, 0, 0xC0));
        setOpaque(false);
        setRolloverEnabled(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setFocusable(false);

        // Copies state that may have been set during the JButton constructor, when the overridden
        // setters skipped the still-null label.
        label.setText(getText());
        label.setIcon(getIcon());
        label.setFont(getFont());

        setBorder(BorderFactory.createEmptyBorder());

        addHierarchyListener(new HierarchyListener()
        {
            public void hierarchyChanged(HierarchyEvent e)
            {
                // A hidden component gets no mouse-exit event, so without this the model would
                // stay in rollover and keep the rollover colour once shown again.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && !isShowing())
                {
                    // need to do this manually if the component stops being shown
                    getModel().setRollover(false);
                }
            }
        });

        // Any model change, such as rollover on or off, recomputes the label colour.
        getModel().addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                updateLinkColor();
            }
        });
    }

    protected void paintComponent(Graphics g)
    {
        // Only the label is drawn, so no button background, focus or pressed look appears.
        label.paintComponent(g);
    }

    protected void paintBorder(Graphics g)
    {
    }

    public void setText(String text)
    {
        super.setText(text);
        // JButton's constructor can call this before field initialisers run, when label is still
        // null.
        if (label != null)
            label.setText(text);
    }

    public void setIcon(Icon defaultIcon)
    {
        super.setIcon(defaultIcon);
        if (label != null)
            label.setIcon(defaultIcon);
    }

    public void setFont(Font font)
    {
        super.setFont(font);
        if (label != null)
            label.setFont(font);
    }

    public void setForeground(Color foreground)
    {
        super.setForeground(foreground);
        updateLinkColor();
    }

    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        if (label != null)
            label.setEnabled(b);
    }

    public Color getRolloverForeground()
    {
        return rolloverForeground;
    }

    public void setRolloverForeground(Color rolloverForeground)
    {
        this.rolloverForeground = rolloverForeground;
        updateLinkColor();
    }

    public void doLayout()
    {
        // Minimum, maximum and preferred sizes all equal the label's preferred size, so layouts
        // cannot stretch the link.
        label.setBounds(0, 0, getWidth(), getHeight());
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    public Dimension getPreferredSize()
    {
        return label.getPreferredSize();
    }

    /**
     * With rollover on, the label gets rolloverForeground (blue by default); otherwise it gets the
     * foreground, which init sets to RGB 0,0,192.
     */
    private void updateLinkColor()
    {
        if (label != null)
        {
            ButtonModel model = getModel();
            Color linkColor;
            if (model.isRollover())
                linkColor = getRolloverForeground();
            else
                linkColor = getForeground();
            label.setForeground(linkColor);
        }
    }
}
