/*
 * Extends JTree with extra behaviour on row tooltips, right-click selection, Page Down and Escape
 * during editing, plus a helper that drops selected descendants from the selection. getToolTipText
 * and getToolTipLocation run the same test: the row under the mouse must stick out of the
 * viewport's visible rectangle, and the point must fall on the renderer label's text, checked by
 * getLabelToolTipLocation with getTextStart. getToolTipText puts the renderer font's style into
 * the text as "<b>" and "<i>" prefixes. The tooltip made by createToolTip strips those prefixes
 * and turns them back into a font style. The lazily built toolTip field is shared state, used only
 * to measure a tooltip's height.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * JTree that shows a tooltip with the node text when a node is clipped by the enclosing viewport,
 * selects on right-click, and stops editing on Escape. Escape typed in the cell editor reaches the
 * look-and-feel's ancestor binding of the tree, which cancels editing.
 */
public class FTree extends JTree {

    /**
     * Whether a tooltip should be displayed for nodes whose content is longer
     * than the view width
     */
    private boolean showToolTipsForLongNodes = true;

    /**
     * A <code>JToolTip</code> created lazily and used only to measure the
     * preferred tooltip height when positioning tooltips for long nodes.
     *
     * @see javax.swing.JToolTip
     */
    private JToolTip toolTip = null;

    public FTree() {
        super();
        // init runs after super so the model, the default key bindings and the selection model
        // already exist when listeners and bindings are added.
        init();
    }

    public FTree(TreeModel newModel) {
        super(newModel);
        init();
    }

    private void init() {
        ToolTipManager.sharedInstance().registerComponent(this);

        // Both focus changes repaint the whole tree, so rows are drawn again with the new focus
        // state.
        addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                repaint();
            }
        });

        final KeyStroke pgdn = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0);
        // The default Page Down action is captured before it is replaced, so the new binding can
        // still call it.
        final ActionListener defaultPgDnAction = getActionForKeyStroke(pgdn);
        if (defaultPgDnAction != null) {
            registerKeyboardAction(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // This compares against the visibleRowCount property, not the rows
                        // actually on screen. When every row fits, Page Down selects the last row.
                        // For example, with 20 visible rows and 8 rows in all, row 7 is selected.
                        if (getVisibleRowCount() < getRowCount())
                            defaultPgDnAction.actionPerformed(e);
                        else
                            setSelectionRow(getRowCount() - 1);
                    }
                },
                pgdn, WHEN_FOCUSED
            );
        }

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    final int row = getRowForLocation(e.getX(), e.getY());
                    if (row != -1) {
                        // Without Ctrl, a right-click on a row that is already selected keeps the
                        // selection as it is. A multi-selection therefore survives opening a
                        // context menu on one of its rows. A press outside any row (row -1) leaves
                        // the selection alone.
                        if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0) {
                            if (!isRowSelected(row)) {
                                setSelectionRow(row);
                            }
                        } else {
                            addSelectionRow(row);
                        }
                    }
                }
            }
        });

        addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Runs before the key bindings, so only while the tree itself has focus. stopEditing
                // ends the edit and keeps the edited value. It does not cancel the edit.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE && isEditing()) {
                    stopEditing();
                    e.consume();
                }
            }
        });

        setCellRenderer(FTreeCellRenderer.getSharedInstance());
    }

    /**
     * Makes the rows high enough for icons of the given height; all rows get the same height.
     */
    public void setRowHeightToFitIcon(int iconHeight) {
        // All rows get one height: the larger of text and icon height, plus 2. For example, text
        // 15 and icon 16 give 18.
        int textHeight = getFontMetrics(getFont()).getHeight();
        setRowHeight(Math.max(textHeight, iconHeight) + 2);
    }

    public TreePath getPathForLocation(int x, int y) {
        // Unlike the closest-path lookup, this returns a path only when the point is inside that
        // path's bounds. The test is half-open, so with bounds x=20 and width=50, x=70 is outside
        // and the result is null.
        TreePath path = getClosestPathForLocation(x, y);
        if (path != null) {
            Rectangle pathBounds = getPathBounds(path);
            if (pathBounds != null &&
                    x >= pathBounds.x &&
                    x < pathBounds.x + pathBounds.width &&
                    y >= pathBounds.y &&
                    y < pathBounds.y + pathBounds.height) {
                return path;
            }
        }
        return null;
    }

    /**
     * Returns true if tooltips should be displayed for nodes whose content is
     * longer than the view width.
     *
     * @return true if tooltips are shown
     */
    public final boolean getShowToolTipsForLongNodes() {
        return showToolTipsForLongNodes;
    }

    /**
     * Controls whether tooltips should be displayed for nodes whose content
     * is longer than the view width.
     *
     * @param showToolTipsForLongNodes true to show tooltips
     */
    public final void setShowToolTipsForLongNodes(boolean showToolTipsForLongNodes) {
        this.showToolTipsForLongNodes = showToolTipsForLongNodes;
    }

    public String getToolTipText(MouseEvent e) {

        // A tooltip from the superclass lookup takes priority. The long-node text is built only
        // when that lookup gives null.
        String retValue = super.getToolTipText(e);
        if (retValue != null) {
            return retValue;
        }

        JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, this);

        if (this.showToolTipsForLongNodes && e != null && viewport != null) {
            retValue = null;
            int x = e.getX();
            int y = e.getY();
            int row = getRowForLocation(x, y);

            if (row != -1) {

                TreePath path = getPathForRow(row);
                Rectangle pathBounds = getPathBounds(path);

                // The row bounds are converted into the viewport view's coordinates. A tooltip is
                // made only when those bounds are not fully inside the visible view rectangle.
                // Rows shown in full get no tooltip.
                if (pathBounds != null && !viewport.getViewRect().contains(
                    SwingUtilities.convertRectangle(this, pathBounds, viewport.getView())
                )) {

                    Object node = path.getLastPathComponent();

                    if (node != null) {

                        // Return text rendering equivalent
                        StringBuffer buffer = new StringBuffer();
                        TreeCellRenderer renderer = getCellRenderer();
                        if (renderer != null) {

                            // The renderer is asked for the component with the hasFocus argument
                            // set to true, so the font used for styling is the one for that state.
                            Component c = renderer.getTreeCellRendererComponent(
                                this,
                                node,
                                isRowSelected(row),
                                isExpanded(row),
                                getModel().isLeaf(node),
                                row,
                                true
                            );

                            if (c instanceof JLabel) {

                                JLabel label = (JLabel)c;

                                Dimension prefSize = c.getPreferredSize();
                                // The renderer component is sized to its preferred size because
                                // getLabelToolTipLocation reads the label's width and height.
                                // Without this, it would test against whatever size the component
                                // last had.
                                c.setBounds(0, 0, prefSize.width, prefSize.height);
                                // The mouse point is made relative to the row's bounds, which is
                                // the label's own coordinate space. A null result means the
                                // pointer is over the icon or outside the label, and then no
                                // tooltip text is returned.
                                Point p = getLabelToolTipLocation(label, x - pathBounds.x, y - pathBounds.y);

                                if (p != null) {

                                    Font font = c.getFont();
                                    // The bold marker is added before the italic one, matching the
                                    // order in which createToolTip strips them.
                                    if (font.isBold()) {
                                        buffer.append("<b>");
                                    }
                                    if (font.isItalic()) {
                                        buffer.append("<i>");
                                    }

                                    buffer.append(node.toString());
                                    retValue = buffer.toString();
                                }
                            }
                        }
                    }
                }
            }
            return retValue;
        }
        return null;
    }

    public Point getToolTipLocation(MouseEvent e) {

        if (this.showToolTipsForLongNodes && e != null) {

            int x = e.getX();
            int y = e.getY();
            int row = getRowForLocation(x, y);
            JViewport viewport = (JViewport)
                SwingUtilities.getAncestorOfClass(JViewport.class, this);

            if (row != -1 && viewport != null) {

                TreePath path = getPathForRow(row);
                Rectangle pathBounds = getPathBounds(path);

                if (pathBounds != null && !viewport.getViewRect().contains(
                    SwingUtilities.convertRectangle(this, pathBounds, viewport.getView())
                )) {

                    TreeCellRenderer renderer = getCellRenderer();
                    if (renderer != null) {

                        Object node = path.getLastPathComponent();
                        Component c = renderer.getTreeCellRendererComponent(
                            this,
                            node,
                            isRowSelected(row),
                            isExpanded(row),
                            getModel().isLeaf(node),
                            row,
                            true
                        );

                        if (c instanceof JLabel) {
                            JLabel label = (JLabel)c;

                            Dimension prefSize = c.getPreferredSize();
                            c.setBounds(0, 0, prefSize.width, prefSize.height);

                            Point p = getLabelToolTipLocation(label, x - pathBounds.x, y - pathBounds.y);

                            if (p != null) {
                                // The point comes back relative to the label, so it is shifted by
                                // the row origin into tree coordinates. For example, with row
                                // bounds at (40,100) and a label point of (17,3), the tooltip goes
                                // to (57,103).
                                p.translate(pathBounds.x, pathBounds.y);
                                return p;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the position of the text tooltip if the tested point lies
     * within the label's text area.
     *
     * @param label the label for which the tooltip is drawn
     * @param x the x coordinate of the point tested
     * @param y the y coordinate of the point tested
     *
     * @return the position of the tooltip, or null if the point is outside the text
     */
    private Point getLabelToolTipLocation(JLabel label, int x, int y) {

        int textStart = getTextStart(label);

        // Text inside bounds?
        if (x < textStart || x >= label.getWidth() ||
            y < 0 || y >= label.getHeight()) {
            return null;
        }

        if (this.toolTip == null) {

            // Set up tooltip for text measurement.
            this.toolTip = createToolTip();
            // A single space gives the measuring tooltip one line with no style prefix, so its
            // preferred height is that of a plain one-line tip.
            this.toolTip.setTipText(" ");
        }

        int rendererHeight = label.getHeight();
        int tooltipHeight = this.toolTip.getPreferredSize().height;

        // The tooltip sits 2 pixels left of the text start and is centred vertically, plus 1. For
        // example, a label 20 high and a tip 16 high give y = 2 + 1 = 3.
        return new Point(
            textStart - 2, // Fudge
            (rendererHeight - tooltipHeight) / 2 + 1
        );
    }

    private static int getTextStart(JLabel label) {

        Icon icon = label.getIcon();
        // With no icon, or no text, the text is taken to start at x 0.
        if (icon == null || label.getText() == null) {
            return 0;
        }

        // For example, an icon 16 wide and an icon-text gap of 4 give a text start of 16 + 3 = 19.
        // A gap of 0 adds nothing, because of the max with 0.
        return icon.getIconWidth() +
               Math.max(0, label.getIconTextGap() - 1); // Fudge
    }

    public JToolTip createToolTip() {

        JToolTip tip = new JToolTip() {

            @Override
            public void setTipText(String tipText) {

                if (tipText != null) {

                    int style = Font.PLAIN;

                    // "<b>" is only recognised before "<i>". Text like "<i><b>x" keeps "<b>" in
                    // the shown text and gets only italic.
                    if (tipText.startsWith("<b>")) {
                        style |= Font.BOLD;
                        tipText = tipText.substring(3);
                    }

                    if (tipText.startsWith("<i>")) {
                        style |= Font.ITALIC;
                        tipText = tipText.substring(3);
                    }

                    Font font = getFont();
                    // Text without markers asks for a plain style, so a font made bold or italic
                    // by an earlier text is set back. The font is only derived again when the
                    // style differs. Null text skips all of this and is passed on unchanged.
                    if (font.getStyle() != style) {
                        setFont(font.deriveFont(style));
                    }
                }
                super.setTipText(tipText);
            }
        };
        tip.setComponent(this);
        return tip;
    }

    public TreePath[] getSelectionPathsWithoutDescendants() {
        TreePath[] paths = getSelectionPaths();
        if (paths != null) {
            // excludeDescendants writes null into the entries of paths that it drops.
            int toReturn = excludeDescendants(paths);
            int len = paths.length;

            // When nothing was dropped, the array from getSelectionPaths is returned as it is.
            if (toReturn == len) {
                return paths;
            }

            TreePath[] pathsWithoutDesc = new TreePath[toReturn];
            // The non-null entries are compacted in their original order. For example, with /a,
            // /a/b and /c selected, /a/b is nulled and the result is [/a, /c]. With no selection,
            // null is returned.
            for (int i = 0, j = 0; i < len; i++) {
                if (paths[i] != null) {
                    pathsWithoutDesc[j++] = paths[i];
                }
            }
            return pathsWithoutDesc;
        }
        return null;
    }

    private int excludeDescendants(TreePath[] paths) {
        TreeSelectionModel model = selectionModel;
        int len = paths.length;
        int excludedPathCount = 0;
        for (int i = 0; i < len; i++) {
            // The loop walks every ancestor, not just the parent. A path whose grandparent is
            // selected is dropped even when its parent is not. Each path is checked against the
            // selection model, not against the array.
            for(TreePath parentPath = paths[i].getParentPath(); parentPath != null;
                parentPath = parentPath.getParentPath()) {
                if (model.isPathSelected(parentPath)) {
                    paths[i] = null;
                    excludedPathCount++;
                    // The loop stops at the first selected ancestor, so each dropped path is
                    // counted once and the returned count matches the non-null entries left.
                    break;
                }
            }
        }
        return len - excludedPathCount;
    }
}
