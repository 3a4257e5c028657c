/*
 * Renders list cells with one shared FLabel that getListCellRendererComponent reconfigures for
 * each cell. It stores the selection and focus state, gathers an IconObject value's icons into a
 * CompoundIcon, and picks the foreground and font, preferring the object's own values.
 * paintComponent then reads that stored state: it fills the selection background behind the text
 * only, draws the focus rectangle or border, and finally paints icon and text on top. Colors and
 * borders are read from UIManager when the renderer is constructed, so an instance already built
 * keeps them after the Look and Feel changes.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.icon.CompoundIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Renders cell objects in lists.
 * Cell objects can implement IconObject interface, so cell icons, colors, fonts and tooltip texts
 * can be changed dynamically.
 *
 * IconObject objects can provide several icons which are drawn together in the cell.
 *
 */
public class FListCellRenderer extends FLabel implements ListCellRenderer
{
    /**
     * One shared component renders every cell; each call overwrites its state, so painting uses
     * whatever the last getListCellRendererComponent call set.
     */
    static private FListCellRenderer sharedInstance = new FListCellRenderer();

    /**
     * Returns the instance created when the class loads, with the colors of the Look and Feel
     * current at that time.
     */
    public static FListCellRenderer getSharedInstance() {
        return sharedInstance;
    }

    /**
     * CompoundIcon used to draw multiple icons in one cell
     */
    private final CompoundIcon compIcon = new CompoundIcon();

    /**
     * Selection state of cell.
     */
    protected boolean selected;

    /**
     * Focus state of cell.
     */
    protected boolean focused;

    /**
     * List focus state. Some rendering aspects depend on it.
     */
    private boolean listFocused;

    /**
     * Colors taken from the current Look'n'Feel
     */
    protected final Color textSelectionColor;
    protected final Color textNonSelectionColor;
    protected final Color backgroundSelectionColor;
    protected final Color backgroundSelectionNonfocusedColor;
    protected final Color backgroundNonSelectionColor;
    /**
     * These UIManager values can be null under some Look and Feels; paintComponent checks the
     * focus color and the border before use.
     */
    protected final Color borderFocusColor = UIManager.getColor("TabbedPane.focus");
    protected final Color borderSelectionFocusColor = UIManager.getColor("Tree.selectionBorderColor");
    protected final Border selectionBorder = UIManager.getBorder("Tree.selectionBorderColor");
    protected final Font labelFont = UIManager.getFont("Label.font");

    /**
     * whether the focus border is drawn from the left edge of the cell, around the icon too
     */
    protected final boolean drawsFocusBorderAroundIcon;

    /**
     * Constructor retrieves knowledge of current Look'n'Feel
     */
    public FListCellRenderer()
    {
        super();

        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);

        // Read once here; if the selection background is null, paintComponent skips the fill for
        // selected cells.
        textSelectionColor = UIManager.getColor("List.selectionForeground");
        textNonSelectionColor = UIManager.getColor("List.foreground");
        backgroundSelectionColor = UIManager.getColor("List.selectionBackground");
        backgroundSelectionNonfocusedColor = UIManager.getColor("control");
        backgroundNonSelectionColor = UIManager.getColor("List.background");

        Object value = UIManager.get("Tree.drawsFocusBorderAroundIcon");
        // A missing key counts as false.
        drawsFocusBorderAroundIcon = (value != null && ((Boolean)value).booleanValue());
    }

    /**
     *
     * @see javax.swing.ListCellRenderer
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean cellHasFocus)
    {
        // only the lead cell of a list that owns the permanent focus
        // is drawn focused
        boolean rowIsLead = (list.getSelectionModel().getLeadSelectionIndex() == index);
        // The cellHasFocus argument is replaced: a cell is drawn focused only when it is the lead
        // row and the list itself is the permanent focus owner.
        cellHasFocus = (rowIsLead && KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == list);

        // store selection and focus states
        this.selected = selected;
        this.focused = cellHasFocus;

        // store list focus state for rendering
        this.listFocused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == list;

        // Stays null for values that are not IconObject; the color and font steps below then use
        // the list defaults.
        IconObject object = null;
        String toolTipText = null;

        // check if IconObject is passed
        // to draw multiple icons and get color
        compIcon.removeAllIcons();

		if (value instanceof IconObject)
		{
            object = (IconObject)value;

            int iconCount = object.getObjectIconCount();
            for (int i = 0; i < iconCount; i++)
            {
                Icon icon = object.getObjectIcon(i, false);
                // Null icons are skipped; e.g. an object reporting three icons with one null shows
                // two.
                if (icon != null)
                    compIcon.addIcon(icon);
            }

            toolTipText = object.getObjectToolTipText();
		}

        // Set even when the compound icon holds nothing, since it was cleared above, so
        // paintComponent always finds an icon and computes its offset from that icon's width.
        setIcon(compIcon);
        // Null values render as empty text.
        setText(value != null ? value.toString() : "");
        // Null for plain values, which clears any tooltip left on the shared component by the
        // previous cell.
        setToolTipText(toolTipText);
        // A disabled list makes the label paint disabled, and FLabel's underline layout then uses
        // the disabled icon.
        setEnabled(list.isEnabled());

        // set foreground color if it has been changed
        if (selected && listFocused)
        {
            setForeground(textSelectionColor);
        }
        else if (object != null)
        {
            Color color = object.getObjectColor();
            if (color == null)
                color = textNonSelectionColor;

            setForeground(color);
        }
        else
            setForeground(textNonSelectionColor);

        // set font if it has changed
        Font font = list.getFont();
        if (object != null)
        {
            // A non-null object font replaces the list font.
            Font objectFont = object.getObjectFont();
            if (objectFont != null)
                font = objectFont;
        }
        // The font is set on every call, so a previous cell's object font never carries over.
        setFont(font);

        // Returns the shared component, so the caller must paint it before asking for the next
        // cell.
        return this;
    }

    /**
     * Paints cell contents and draws focus border
     *
     * @see javax.swing.JComponent
     */
    public void paintComponent(Graphics g)
    {
        // Draw Background Color if cell is selected.
        Color bColor = null;
        if (selected)
        {
            // Without list focus the selection is filled with the "control" color.
            bColor = (listFocused) ? backgroundSelectionColor : backgroundSelectionNonfocusedColor;
        }


        // calculate correct positioning of background selection highlight and focus rectangle.
        Icon icon = getIcon();
        // Text starts after icon and gap, e.g. a 16-pixel icon with a 4-pixel gap gives 19, so the
        // highlight leaves the icon unfilled.
        int offset = (icon != null) ? icon.getIconWidth() + getIconTextGap() - 1 : 0;

        if (bColor != null)
        {
            g.setColor(bColor);

            // Highlight selection behind the label text only.
            int imageOffset = offset;
            // After getListCellRendererComponent the text is at least "", so this check passes for
            // every rendered cell.
            if (getText() != null)
            {
                // Fills from the offset to the right edge at full height; e.g. offset 19 in a
                // 100-pixel-wide cell covers x 19 to 99.
                g.fillRect(imageOffset, 0, getWidth() - imageOffset, getHeight());
            }
        }

        if (focused)
        {
            int imageOffset = -1;
            if (drawsFocusBorderAroundIcon)
            {
                imageOffset = 0;
            }
            else if (imageOffset == -1)
            {
                // Unless the Look and Feel draws the border around the icon, the focus rectangle
                // starts at the text, as getLabelStart computes.
                imageOffset = getLabelStart();
            }

            // Draw a rectangular border surrounding icon and/or text.
            if (borderSelectionFocusColor != null)
            {
                    // This branch is taken whenever the tree selection border color exists;
                    // selected cells then use that color and other cells the tabbed-pane focus
                    // color.
                    g.setColor(selected ? borderSelectionFocusColor : borderFocusColor);
                    // drawRect covers width+1 by height+1 pixels, hence the -1 on both sizes.
                    g.drawRect( imageOffset, 0, getWidth() - 1 - imageOffset, getHeight() -1 );

            }
            else if(selectionBorder != null)
            {
                // paintBorder takes the size rather than the last pixel, so the full width minus
                // the offset is passed.
                selectionBorder.paintBorder(this, g, imageOffset, 0, getWidth() - imageOffset,  getHeight());
            }
        }

        // Painted after background and border so icon and text lie on top.
        super.paintComponent(g);
    }

    /**
     * The width should be preferredWidth + 3 and height preferredHeight + 2
     * @see javax.swing.JComponent
     */
    public Dimension getPreferredSize()
    {
        // Grows the superclass's preferred size unless it is null, which is returned unchanged.
        Dimension retDimension = super.getPreferredSize();
        // The extra 3 by 2 pixels leave room for the focus rectangle around the content.
        return (retDimension == null) ? null : new Dimension(retDimension.width + 3, retDimension.height + 2);
    }

    /**
     * Gets where cell contents are starting
     * @return int
     */
    private int getLabelStart()
    {
        Icon icon = getIcon();
        // Zero when there is no icon or no text; otherwise icon width plus gap minus one, never
        // less than the icon width.
        return (icon != null && getText() != null) ?
                             icon.getIconWidth() + Math.max(0, getIconTextGap() -  1) :
                             0;
    }

}
