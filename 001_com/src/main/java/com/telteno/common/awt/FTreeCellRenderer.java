/*
 * Renders tree rows as a label whose icon is a reused compound of per-value icons, with colours,
 * font and tooltips taken from IconObject values. getTreeCellRendererComponent stores the cell's
 * selection and focus state, its IconObject and its value in fields, then returns this same
 * component. paintComponent reads those fields to fill the selection background from the text
 * start and to draw the focus rectangle, and only then lets the label paint. getTextStart,
 * getPreferredSize and the per-icon tooltip lookup all work on the compound icon filled during
 * that last preparation. Subclasses change what is shown by overriding getIconObject or the
 * getObject* methods.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.icon.CompoundIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.TreeCellRenderer;

/**
 * This is a TreeCellRenderer implementation for specific part of a tree:
 * the icon part of the row. Only IconObjects get icons, tooltips, colors and fonts;
 * other objects are rendered with text only.
 *
 * This class is also a common base class for other renderers.
 */
public class FTreeCellRenderer extends FLabel implements TreeCellRenderer
{
    /**
     * getTreeCellRendererComponent stores per-cell state in fields and returns this same object,
     * so the shared instance holds only the state of the last cell it prepared.
     */
    private static FTreeCellRenderer sharedInstance = new FTreeCellRenderer();

    /**
     * Every caller gets the same instance, so any state read from it is whatever the most recent
     * getTreeCellRendererComponent call left there.
     */
    public static FTreeCellRenderer getSharedInstance()
    {
        return sharedInstance;
    }

    /**
     * Cleared and refilled for each prepared cell; the mouse hit-test for icon tooltips works
     * against whatever it holds at that moment.
     */
    private final CompoundIcon compIcon = new CompoundIcon();
    protected final Color textSelectionColor;
    protected final Color textNonSelectionColor;
    protected final Color backgroundSelectionColor;
    protected final Color backgroundSelectionWithoutFocusColor;
    /**
     * These three are read from UIManager once, when the renderer is built, so a later
     * look-and-feel change does not reach an existing instance. Either colour may be null when its
     * key is absent; paintComponent then falls back to selectionBorder.
     */
    protected final Color borderFocusColor = UIManager.getColor("TabbedPane.focus");
    protected final Color borderSelectionFocusColor = UIManager.getColor("Tree.selectionBorderColor");
    protected final Border selectionBorder = UIManager.getBorder("Tree.selectionBorderColor");
    protected final boolean drawsFocusBorderAroundIcon;
    /**
     * Per-cell state written by getTreeCellRendererComponent and read by paintComponent, which
     * runs after it for the same cell.
     */
    protected boolean cellHasFocus;
    protected boolean treeHasFocus;
    protected boolean selected;
    /**
     * This is set in method getTreeCellRendererComponent().
     * It is null when the rendered value is not an IconObject.
     */
	protected IconObject iconObject = null;

    /**
     * The value rendered last, for the icon tooltips.
     */
    private Object value = null;

    /**
     * Construct a label with fixed attributes.
     */
    public FTreeCellRenderer()
    {
        setHorizontalAlignment(SwingConstants.LEFT);
        setVerticalAlignment(SwingConstants.CENTER);

        // properties are only loaded to member variables for speed

        textSelectionColor = UIManager.getColor("Tree.selectionForeground");
        textNonSelectionColor = UIManager.getColor("Tree.textForeground");
        backgroundSelectionColor = UIManager.getColor("Tree.selectionBackground");
        backgroundSelectionWithoutFocusColor = UIManager.getColor("control");

        Object value = UIManager.get("Tree.drawsFocusBorderAroundIcon");
		// A missing key leaves the flag false; a value that is not a Boolean throws
		// ClassCastException here.
		drawsFocusBorderAroundIcon = value != null && ((Boolean) value).booleanValue();
    }

    /**
     * Return this as a renderer component.
     *
     * @param tree The tree instance
     * @param value The tree item to be displayed
     * @param sel If true, use the 'selected' colors
     * @param expanded If true, we are expanded
     * @param leaf If true, we are displaying a leaf
     * @param row The row that this cell occupies
     * @param cellHasFocus Ignored; focus is computed from the lead selection row and the focus owner
     * @return This component
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean cellHasFocus)
    {
		// the focus state is computed here instead of trusting the given value
        boolean rowIsLead = (tree.getSelectionModel().getLeadSelectionRow() == row);
        // This replaces the cellHasFocus argument. Only the lead selection row counts as focused,
        // and only while the tree is the permanent focus owner.
        cellHasFocus = (rowIsLead &&
            (KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == tree));
        this.selected = sel;
        this.cellHasFocus = cellHasFocus;
        // Unlike cellHasFocus, this is true for every row while the tree owns focus, and it
        // chooses between the focused and unfocused selection colours.
        this.treeHasFocus = (KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == tree);

		// The compound icon is reused for every cell, so it must be emptied first. Otherwise icons
		// from earlier rows would pile up.
		compIcon.removeAllIcons();

        String toolTip = null;

        // The value is kept as well as its IconObject, so a later mouse event can ask
        // getObjectIconToolTipText about the same value.
        this.iconObject = getIconObject(value);
        this.value = value;

        int iconCount = getObjectIconCount(value);
        for (int i = 0; i < iconCount; i++) {
            // Null icons are skipped and take no space in the compound icon.
            Icon icon = getObjectIcon(value, i, expanded);
            if (icon != null) {
                compIcon.addIcon(icon);
            }
        }
        // This is the row tooltip; icon-specific tooltips are looked up only when a mouse event
        // arrives, in getToolTipText(MouseEvent).
        toolTip = getObjectToolTipText(value);

		// The compound icon is set even when it holds no icons, so getIcon() is never null after
		// this call.
		setIcon(compIcon);

        // Get string conversion of value
        setText(tree.convertValueToText(value, sel, expanded, leaf, row, cellHasFocus));

        // ToolTip

        setToolTipText(toolTip);

        // Enabled

        setEnabled(tree.isEnabled());

        // Set font, text and background color

        Color fgColor;
        // This uses the treeHasFocus field set above. A selected row in an unfocused tree falls
        // through to the IconObject or default color.
        if (sel && treeHasFocus) {
            fgColor = textSelectionColor;
        } else if (this.iconObject != null) {
			// font color is overridden with IconObject fontColor - not the NodeObject.
			// Use default color, if given.
            fgColor = this.iconObject.getObjectColor();
			if (fgColor == null) {
				// If given IconObject didn't have color - use default
				fgColor = textNonSelectionColor;
			}
		} else {
			// If not IconObject is applied - use default color
			fgColor = textNonSelectionColor;
		}
        setForeground(fgColor);

        Color bgColor;
        // The field set from sel above, so this branch agrees with the sel tests used for the text
        // colour.
        if (selected) {
            if (treeHasFocus) {
                bgColor = backgroundSelectionColor;
            } else {
                bgColor = backgroundSelectionWithoutFocusColor;
            }
        } else {
            // A null background makes paintComponent skip the selection fill.
            bgColor = null;
        }
        setBackground(bgColor);

        // The tree's font is the default. A non-null IconObject font replaces it whole rather than
        // being derived from it.
        Font font = tree.getFont();
        if (this.iconObject != null) {
            Font font2 = this.iconObject.getObjectFont();
            if (font2 != null) {
				// font will be overridden with the IconObject - not the NodeObject
                font = font2;
			}
        }
        setFont(font);

        return this;
    }

    /**
     * Returns the IconObject object to be rendered.
     * By default only nodes containing IconObject objects as user objects are rendered.
     * Override for rendering also other objects.
     *
     * @param value cells value
     * @return Value casted to IconObject if the value is IconObject class, or null if not.
     */
	protected IconObject getIconObject(Object value)
    {
        // Every getObject* method below goes through this, so an override here widens all of them
        // at once.
        return (value instanceof IconObject) ? (IconObject)value : null;
    }

    /**
     * Returns the number of icons shown for the value; by default, what an IconObject value tells.
     */
    public int getObjectIconCount(Object value)
    {
        IconObject iconObject = getIconObject(value);
        // A count of 0 leaves the compound icon empty, and the row shows text only.
        return iconObject != null ? iconObject.getObjectIconCount() : 0;
    }

    /**
     * Returns an icon shown for the value; by default, what an IconObject value gives.
     */
    public Icon getObjectIcon(Object value, int index, boolean checked)
    {
        IconObject iconObject = getIconObject(value);
        // The checked parameter receives the expanded flag from getTreeCellRendererComponent.
        return iconObject != null ? iconObject.getObjectIcon(index, checked) : null;
    }

    /**
     * Returns the tooltip of the cell; by default, what an IconObject value gives.
     */
    public String getObjectToolTipText(Object value)
    {
        IconObject iconObject = getIconObject(value);
        return iconObject != null ? iconObject.getObjectToolTipText() : null;
    }

    /**
     * Returns the tooltip of an icon; by default, what an IconObject value gives.
     */
    public String getObjectIconToolTipText(Object value, int index)
    {
        IconObject iconObject = getIconObject(value);
        // The index comes from the compound icon's hit-test in getIconIndex.
        return iconObject != null ? iconObject.getObjectIconToolTipText(index) : null;
    }

	/**
	 * Paints the selection background and the focus border before the label itself.
	 */
    public void paintComponent(Graphics g)
    {
        // -1 marks that no background was filled, so the focus code falls back to the text start.
        int drawBackgroundX = -1;   // means not drawn yet
        // This is assigned only inside the cellHasFocus branch, so the -1 is never used for
        // drawing.
        int drawFocusX = -1;

        Color bColor = getBackground();
        if (bColor != null) {
            // The fill starts where the text starts, so the icon area is not highlighted.
            drawBackgroundX = getTextStart();
            // Example: a width of 120 and a text start of 19 give a fill 120 - 1 - 19 = 100 pixels
            // wide, covering x 19 to 118.
            g.setColor(bColor);
            // leave 1 pixel space before selection area
            g.fillRect(drawBackgroundX, 0, getWidth() - 1 - drawBackgroundX, getHeight());
        }
        // With drawsFocusBorderAroundIcon the rectangle starts at 0, around the icon too.
        // Otherwise it starts where the text starts, which is the same x as the background fill.
        if (cellHasFocus)
        {
			// If possible, get x position for focus
			if (this.drawsFocusBorderAroundIcon) {
				// draw focus from start
				drawFocusX = 0;
			} else if (drawBackgroundX == -1) {
				// if background isn't yet drawn, draw focus rect from text start
				drawFocusX = getTextStart();
			} else {
				// draw focus rect from background start
				drawFocusX = drawBackgroundX;
			}

			// When the focus color key exists, a plain rectangle is drawn, colored by the
			// selection state. Otherwise the selection border is painted, if there is one.
			if (this.borderSelectionFocusColor != null) {
				g.setColor(selected ? this.borderSelectionFocusColor : this.borderFocusColor);
				// drawRect outlines width + 1 by height + 1 pixels, so subtracting 1 keeps the
				// outline inside the cell. Example: a height of 20 draws rows 0 to 19.
				g.drawRect(drawFocusX, 0, getWidth() - 1 - drawFocusX, getHeight() - 1);
			} else if (this.selectionBorder != null) {
				this.selectionBorder.paintBorder(this, g, drawFocusX, 0, getWidth() - 1 - drawFocusX, getHeight());
			}
        }
		// The label paints last, so its icon and text sit on top of the fill and the focus
		// rectangle.
		super.paintComponent(g);
    }

    /**
     * Return the location of the starting pixel of the text, assuming that
     * the icon and text are rendered tightly together. This is used by the
     * viewer to draw the cell selection tightly around the cell.
     *
     * @return The location in pixel coordinates
     */
    protected int getTextStart()
    {
        // Reads the icon and text left by the last preparation. When either is missing the result
        // is 0, and the fill and focus rectangle then start at the left edge.
        Icon icon = getIcon();
        String text = getText();
        if (icon != null && text != null) {
			int iconWidth = icon.getIconWidth();
			// Example: an icon 16 wide with a gap of 4 gives 16 + 3 = 19. A gap of 0 gives 16.
			return iconWidth + Math.max(0, getIconTextGap() - 1);
        }
        return 0;
    }

	/**
	 * Calculates the preferred width from the rendered text, icon and gap.
	 * @return preferred size
	 */
	public final Dimension getPreferredSize()
	{
		// Only the width is recomputed; the height stays as the label computed it. Example: text
		// 50 wide, an icon 16 wide and a gap of 4 give 50 + 16 + 4 + 2 = 72.
		Dimension dimension = super.getPreferredSize();

		Font font = getFont();
		FontMetrics fm = getFontMetrics(font);
		if (getIcon() != null && fm != null) {
			// Calculate text width with current font
			dimension.width = fm.stringWidth(getText()) + getIcon().getIconWidth() + Math.max(0, getIconTextGap()) + 2;
		}

		return dimension;
	}

	/**
	 * Gets tooltip for the icon under the mouse; the row tooltip elsewhere.
	 * @return tooltip
	 */
	public String getToolTipText(MouseEvent mouseEvent)
	{
		// check if tooltip for specific icon is available
		int iconIndex = getIconIndex(mouseEvent);
		// -1 means the pointer is over no icon. This method then returns the row tooltip set
		// in getTreeCellRendererComponent.
		if (iconIndex != -1) {
			// JTree prepares the renderer for the row under the pointer before it asks for a
			// tooltip, so this.value belongs to that row.
			return getObjectIconToolTipText(this.value, iconIndex);
		}
		return getToolTipText();
	}

	/**
		Return index of icon inside given x,y coordinates. If there is no icon at those coordinates, -1 is returned.
		Coordinates are in cell pixels.
	 */
	private int getIconIndex(MouseEvent e)
	{
		// Icons are taken as painted from the cell origin, so the mouse coordinates are used
		// directly.
		return this.compIcon.getIconIndex(0, 0, e.getX(), e.getY());
	}
}
