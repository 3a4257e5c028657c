/*
 * Button subclass that paints its own look in one of two styles: TOP, whose outline is rounded at
 * the top and open at the bottom, and LEFT, whose outline is closed and which gets a
 * right-pointing arrow while selected. setText splits the label into the lines array, and both
 * painting and sizing read it. paintComponent paints background and border, then icon and text,
 * then the arrow and the focus ring in that order. The text pass stores the text bounds in a
 * static rectangle that the focus pass reads straight after. Displays below 16 bits per pixel get
 * flat gray, white and black instead of gradients.
 */
package com.telteno.fsa.ui.av;

import com.telteno.shaded.common.awt.FRadioButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * AV specific fancy button.
 */
final class FancyTabButton extends FRadioButton {
    /**
     * Style codes passed to the constructor; every style check compares against LEFT or TOP, so
     * any other value takes the non-LEFT paths.
     */
    public static final int TOP = 0;
    public static final int LEFT = 1;

    /**
     * Used in place of border insets when getBorder() returns null, so the geometry code can
     * always read insets.
     */
    private static final Insets NullInsets = new Insets(0, 0, 0, 0);

    /**
     * Static, so one rectangle is shared by all instances; paintIconAndText fills it and
     * paintFocus reads it within the same paintComponent call.
     */
    private static Rectangle iconAndTextBounds = new Rectangle();

    private int style;
    /**
     * Label split at newlines by setText; null when the text is null.
     */
    private String[] lines;

    public FancyTabButton(int style, String text) {
        this(style, text, null);
    }

    public FancyTabButton(int style, String text, Icon icon) {
        super(text, icon, false);

        this.style = style;
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // Set here as well as being reachable from a look-and-feel change, so the button stays
        // non-opaque with rollover tracking after updateUI; painting relies on the rollover state.
        setRolloverEnabled(true);
        setOpaque(false);

        // Empty border gives zero insets, so the painting offsets start at the component edge.
        setBorder(BorderFactory.createEmptyBorder());
    }

    @Override
    public void setText(String text) {
        if (text != null) {
            // StringTokenizer drops empty tokens, so "A\n\nB" yields two lines and "" yields a
            // zero-length array rather than null.
            StringTokenizer tokenizer = new StringTokenizer(text, "\n");
            int linesLength = tokenizer.countTokens();
            String[] lines = new String[linesLength];

            for (int i = 0; tokenizer.hasMoreTokens(); ++i) {
                lines[i] = tokenizer.nextToken();
            }
            this.lines = lines;
        } else {
            lines = null;
        }

        // Lines are rebuilt before the superclass call so they already match the new text when
        // anything reacts to it.
        super.setText(text);
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        // Bits per pixel of the target device; below 16 every setup method uses flat colors.
        int colorBits = g2.getDeviceConfiguration().getColorModel().getPixelSize();

        Border border = getBorder();
        Insets borderInsets;

        if (border != null) {
            borderInsets = border.getBorderInsets(this);
        } else {
            borderInsets = FancyTabButton.NullInsets;
        }

        paintBackground(g2, colorBits, borderInsets);
        paintIconAndText(g2, borderInsets, iconAndTextBounds);

        // The arrow is only for LEFT tabs and only while selected; it lands in the 10 px strip
        // that paintBackground leaves free.
        if (isSelected() && style == LEFT) {
            paintArrow(g2, colorBits, borderInsets);
        }

        // paintFocus needs iconAndTextBounds as just set by paintIconAndText, so this must stay
        // after that call.
        if (hasFocus()) {
            paintFocus(g2, iconAndTextBounds);
        }
    }

    private void paintBackground(Graphics2D g2, int colorBits, Insets borderInsets) {
        // LEFT reserves 10 px on the right for the arrow; the fill and the border both stop short
        // of it.
        int rightIndent = (style == LEFT)?10:0;

        int x = borderInsets.left;
        int y = borderInsets.top;
        int width = getWidth() - borderInsets.left - borderInsets.right;
        int height = getHeight() - borderInsets.top - borderInsets.bottom;
        // One less than the width because Graphics2D.draw of a polygon covers both end pixels; for
        // width 100 with LEFT the outline spans x to x+89.
        int w = width - 1 - rightIndent;
        int h = height - 1;

        paintGradient(g2, x, y, width - rightIndent, height, colorBits);
        paintBorder(g2, x, y, w, h, colorBits);
    }

    private void paintGradient(Graphics2D g2, int x, int y, int width, int height, int colorBits) {
        // A button held down with the mouse still over it paints as selected, matching the
        // condition used by the setup methods.
        boolean isSelected = isSelected() || (getModel().isPressed() && getModel().isArmed());

        // Low-color displays always take this branch, so a non-rollover button there still gets
        // the layered rollover shape in flat colors.
        if ((getModel().isRollover() && !isSelected) || colorBits < 16) {
            Color prevColor = g2.getColor();
            Paint prevPaint = g2.getPaint();

            // Outer rollover gradient runs from 7 px below the top to 7 px above the bottom, as in
            // the plain branch.
            setupInsideFill(g2, x, y + 7, x, y + height - 7, colorBits,
                    AVLF.buttonRolloverGradientColor1, AVLF.buttonRolloverGradientColor2,
                    true);
            // TOP subtracts only 1, so the fill reaches the bottom edge where the TOP outline is
            // open; LEFT leaves 7 px at each end for the stepped corners.
            g2.fillRect(x + 1, y + 7, width - 2,
                        height - ((style == LEFT)?14:1));

            g2.setPaint(prevPaint);

            // Stepped 2 px strips, narrower toward the top, build the rounded top corners in the
            // start color.
            setupStartingFill(g2, colorBits, AVLF.buttonRolloverGradientColor1,
                    true);
            g2.fillRect(x + 2, y + 5, width - 4, 2);
            g2.fillRect(x + 3, y + 3, width - 6, 2);
            g2.fillRect(x + 5, y + 1, width - 10, 2);

            if (style == LEFT) {
                setupEndingFill(g2, colorBits, AVLF.buttonRolloverGradientColor2, true);
                g2.fillRect(x + 2, y + height - 2 - 5, width - 4, 2);
                g2.fillRect(x + 3, y + height - 2 - 3, width - 6, 2);
                g2.fillRect(x + 5, y + height - 2 - 1, width - 10, 2);
            }

            // Saved again because setupStartingFill and setupEndingFill only set a color, leaving
            // the paint from this point as the one to restore.
            prevPaint = g2.getPaint();

            // inside inner rect
            setupInsideFill(g2, x, y + 9, x, y + height - 9,
                    colorBits, AVLF.buttonDefGradientColor1,
                    AVLF.buttonDefGradientColor2, false);
            // Inner default gradient inset by 3 px, leaving a ring of the rollover color around
            // it.
            g2.fillRect(x + 3, y + 8,
                        width - 6,
                        height - ((style == LEFT) ? 16 : 8));

            g2.setPaint(prevPaint);

            // borders
            // top-left
            setupStartingFill(g2, colorBits, AVLF.buttonDefGradientColor1, false);
            // Smaller stepped strips round the top corners of the inner area.
            g2.fillRect(x + 4, y + 6, width - 8, 2);
            g2.fillRect(x + 5, y + 5, width - 10, 1);
            g2.fillRect(x + 6, y + 4, width - 12, 1);
            g2.fillRect(x + 8, y + 3, width - 16, 1);

            if (style == LEFT) {
                // bottom-right
                setupEndingFill(g2, colorBits, AVLF.buttonDefGradientColor2, false);
                g2.fillRect(x + 4, y + height - 2 - 6, width - 8, 2);
                g2.fillRect(x + 5, y + height - 2 - 4, width - 10, 1);
                g2.fillRect(x + 6, y + height - 2 - 3, width - 12, 1);
                g2.fillRect(x + 8, y + height - 2 - 2, width - 16, 1);
            }

            g2.setColor(prevColor);
        } else {
            // Pressed colors differ per style; a non-selected button uses the default pair in both
            // styles.
            Color gradientColor1;
            Color gradientColor2;

            if (style == LEFT) {
                gradientColor1 = isSelected ?
                                    AVLF.buttonLeftPressedGradientColor1:
                                    AVLF.buttonDefGradientColor1;
                gradientColor2 = isSelected ?
                                    AVLF.buttonLeftPressedGradientColor2:
                                    AVLF.buttonDefGradientColor2;
            } else {
                gradientColor1 = isSelected ?
                                    AVLF.buttonTopPressedGradientColor1:
                                    AVLF.buttonDefGradientColor1;
                gradientColor2 = isSelected ?
                                    AVLF.buttonTopPressedGradientColor2:
                                    AVLF.buttonDefGradientColor2;
            }

            Color prevColor = g2.getColor();
            Paint prevPaint = g2.getPaint();

            setupInsideFill(g2, x, y + 7, x, y + height - 7, colorBits, gradientColor1, gradientColor2, false);
            // TOP subtracts 7 so the body ends at the bottom edge; LEFT subtracts 14 to leave room
            // for the bottom corner strips.
            g2.fillRect(x + 1, y + 7, width - 2,
                    height - ((style == LEFT) ? 14 : 7));

            g2.setPaint(prevPaint);

            setupStartingFill(g2, colorBits, gradientColor1, false);
            g2.fillRect(x + 2, y + 5, width - 4, 2);
            g2.fillRect(x + 3, y + 3, width - 6, 2);
            g2.fillRect(x + 5, y + 1, width - 10, 2);

            if (style == LEFT) {
                setupEndingFill(g2, colorBits, gradientColor2, false);
                g2.fillRect(x + 2, y + height - 2 - 5, width - 4, 2);
                g2.fillRect(x + 3, y + height - 2 - 3, width - 6, 2);
                g2.fillRect(x + 5, y + height - 2 - 1, width - 10, 2);
            }

            g2.setColor(prevColor);
        }
    }

    private void paintBorder(Graphics2D g2, int x, int y, int w, int h, int colorBits) {
        Polygon polygon;

        // Points walk round the shape with 1 px diagonal steps at each corner; the polygon closes
        // itself from the last point back to the first.
        if (style == LEFT) {
            // closed outline with rounded corners on all sides
            int[] xpoints = {
                    x + 1, x + 1,
                    x + 5, x + 6, x + 7,
                    x + w - 7, x + w - 6,
                    x + w - 5, x + w - 1, x + w - 1,
                    x + w, x + w,
                    x + w - 1, x + w - 1,
                    x + w - 5, x + w - 6, x + w - 7,
                    x + 7, x + 6, x + 5,
                    x + 1, x + 1,
                    x , x
            };
            int[] ypoints = {
                    y + 6, y + 5,
                    y + 1, y + 1, y,
                    y, y + 1, y + 1,
                    y + 5, y + 6, y + 7,
                    y + h - 7, y + h - 6,
                    y + h - 5, y + h - 1, y + h - 1,
                    y + h, y + h,
                    y + h - 1, y + h - 1,
                    y + h - 5, y + h - 6, y + h - 7,
                    y + 7
            };

            polygon = new Polygon(xpoints, ypoints, xpoints.length);
        } else {
            // A selected TOP tab extends its sides 1 px lower so they reach past the bottom.
            int bottomLineOffset = isSelected() ? 1 : 0;
            // outline rounded at the top, open at the bottom
            int[] xpoints = {
                    x, x,
                    x + 1, x + 1,
                    x + 5, x + 6, x + 7,
                    x + w - 7, x + w - 6,
                    x + w - 5, x + w - 1, x + w - 1,
                    x + w, x + w
            };
            int[] ypoints = {
                    y + h + bottomLineOffset, y + 7,
                    y + 6, y + 5,
                    y + 1, y + 1, y,
                    y, y + 1, y + 1,
                    y + 5, y + 6, y + 7,
                    y + h + bottomLineOffset
            };

            polygon = new Polygon(xpoints, ypoints, xpoints.length);
        }

        // Only the color is changed and then restored, so the caller's paint and color stay as
        // they were.
        Color prevColor = g2.getColor();

        g2.setColor(getBorderColor(colorBits));
        g2.draw(polygon);
        g2.setColor(prevColor);
    }

    /**
     * Sets either a flat color or a vertical GradientPaint from (x1,y1) to (x2,y2); on low color,
     * selected or pressed wins over rollover, and outer picks gray or light gray for the ring
     * versus white for the inside.
     */
    private void setupInsideFill(Graphics2D g2, int x1, int y1, int x2, int y2, int colorBits,
                                 Color gradientColor1, Color gradientColor2, boolean outer) {
        if (colorBits < 16) {
            if (isSelected() || (getModel().isPressed() && getModel().isArmed())) {
                // ignore outer parameter
                g2.setColor(Color.lightGray);
            } else if (getModel().isRollover() && outer) {
                g2.setColor(Color.gray);
            } else if (outer) {
                g2.setColor(Color.lightGray);
            } else {
                g2.setColor(Color.white);
            }
        } else {
            g2.setPaint(new GradientPaint(x1, y1, gradientColor1,
                                          x2, y2, gradientColor2));
        }
    }

    /**
     * Same low-color choice as setupInsideFill, but at full color it sets the first gradient color
     * flat for the top corner strips.
     */
    private void setupStartingFill(Graphics2D g2, int colorBits,
                                   Color gradientColor1, boolean outer) {
        if (colorBits < 16) {
            if (isSelected() || (getModel().isPressed() && getModel().isArmed())) {
                // ignore outer parameter
                g2.setColor(Color.lightGray);
            } else if (getModel().isRollover() && outer) {
                g2.setColor(Color.gray);
            } else if (outer) {
                g2.setColor(Color.lightGray);
            } else {
                g2.setColor(Color.white);
            }
        } else {
            g2.setColor(gradientColor1);
        }
    }

    /**
     * Counterpart for the bottom corner strips, using the second gradient color at full color.
     */
    private void setupEndingFill(Graphics2D g2, int colorBits,
                                 Color gradientColor2, boolean outer) {
        if (colorBits < 16) {
            if (isSelected() || (getModel().isPressed() && getModel().isArmed())) {
                // ignore outer parameter
                g2.setColor(Color.lightGray);
            } else if (getModel().isRollover() && outer) {
                g2.setColor(Color.gray);
            } else if (outer) {
                g2.setColor(Color.lightGray);
            } else {
                g2.setColor(Color.white);
            }
        } else {
            g2.setColor(gradientColor2);
        }
    }

    /**
     * Black on low-color displays, otherwise the shared border color; used by both the outline and
     * the arrow's stem.
     */
    private Color getBorderColor(int colorBits) {
        if (colorBits < 16) {
            return Color.black;
        } else {
            return AVLF.borderColor;
        }
    }

    private void paintIconAndText(Graphics2D g2, Insets borderInsets, Rectangle iconAndTextBounds) {
        // -1 marks "no text painted"; it stays so when lines is null, and paintFocus then skips
        // the focus ring.
        iconAndTextBounds.x = -1;

        int rightIndent = (style == LEFT)?10:0;
        // Usable width after 2 + 8 px of padding, the arrow strip and the insets.
        int width = getWidth() - 2 - 8 - rightIndent - borderInsets.left
                    - borderInsets.right;
        int height = getHeight() - borderInsets.top - borderInsets.bottom;

        // icon stuff
        int iconWidth = 0;
        Icon icon = getIcon();

        if (icon != null) {
            iconWidth = icon.getIconWidth();
        }

        // The icon takes its width plus a 5 px gap before the text in the TOP layout.
        int offsetFromIcon = (icon!=null)?iconWidth + 5:0;
        int availLineWidth = width;

        if (style == TOP) {
            // icon and text centered side by side
            availLineWidth -= offsetFromIcon;
        } else {
            // icon and text aligned to the left
            availLineWidth -= (icon != null)?(10 + iconWidth):5;
        }

        // Widest line, capped at the space left after the icon, used to centre icon and text
        // together.
        int maxLineWidth = Math.min((this.lines != null) ? getMaxLineWidth() : 0, availLineWidth);

        if (icon != null) {
            int iconHeight = icon.getIconHeight();
            // TOP centres the icon plus the widest line as one block; LEFT puts the icon 5 px in
            // from the left inset.
            int iconX = borderInsets.left + ((style == TOP) ?
                            (width - (maxLineWidth + iconWidth + 5)) / 2 : 5);
            int iconY = (height - iconHeight) / 2;

            icon.paintIcon(this, g2, iconX, iconY);
        }

        String[] lines = this.lines;

        if (lines != null) {
            int linesLength = lines.length;

            // Text is drawn with the UI default radio button font, while getMaxLineWidth measures
            // with the component font.
            g2.setFont(UIManager.getFont("RadioButton.font"));

            FontMetrics fm = g2.getFontMetrics();

            int ascent = fm.getAscent();
            int textHeight = ascent + fm.getDescent();
            int fullTextHeight = textHeight * linesLength;
            int lineX;

            if (style == TOP) {
                lineX = borderInsets.left + ((width - (maxLineWidth + offsetFromIcon)) / 2) +
                             offsetFromIcon + 1 + 4;
            } else {
                lineX = borderInsets.left + ((icon != null) ?
                                             (10 + iconWidth):5);
            }
            // Centres the whole block of lines vertically and moves to the first baseline; with
            // height 40, two lines of 15 px and ascent 12, lineY = 5 + 12 = 17.
            int lineY = ((height - fullTextHeight) >> 1) + ascent;

            iconAndTextBounds.x = lineX;
            iconAndTextBounds.y = lineY - ascent;
            // x was set to lineX just above, so the width comes out as maxLineWidth.
            iconAndTextBounds.width = lineX - iconAndTextBounds.x + maxLineWidth;
            iconAndTextBounds.height = fullTextHeight;

            for (int i = 0; i < linesLength; ++i, lineY += textHeight) {
                String line = lines[i];

                int lineWidth = fm.stringWidth(line);

                // Lines wider than the available width are cut so that the prefix plus "..." fits.
                if (lineWidth > availLineWidth) {
                    // clip the line and append an ellipsis
                    String clipString = "...";

                    lineWidth = fm.stringWidth(clipString);

                    int charCount;
                    int lineLength = line.length();

                    // Starts from the width of "..." and adds characters until the total passes
                    // the limit; charCount then indexes the first character that did not fit, so
                    // substring excludes it.
                    for (charCount = 0; charCount < lineLength; ++charCount) {
                        lineWidth += fm.charWidth(line.charAt(charCount));

                        if (lineWidth > availLineWidth) {
                            break;
                        }
                    }

                    // If every character fits after all, the full line is kept and "..." is still
                    // appended.
                    line = line.substring(0, charCount) + clipString;
                    lineWidth = fm.stringWidth(line);
                }

                g2.drawString(line, lineX, lineY);
            }
        }
    }

    /**
     * Coordinates here start at 0 and ignore the left inset, unlike the background.
     */
    private void paintArrow(Graphics2D g2, int colorBits, Insets borderInsets) {
        int width = getWidth() - borderInsets.left - borderInsets.right;
        int height = getHeight() - borderInsets.top - borderInsets.bottom;
        int halfHeight = height >> 1;

        Color prevColor = g2.getColor();

        g2.setColor(getBorderColor(colorBits));
        // Short stem across the 10 px strip on the right at mid-height.
        g2.drawLine(width - 10, halfHeight, width, halfHeight);
        g2.setColor(prevColor);

        // White triangle pointing right, tip at width-12, 16 px tall, centred on the stem.
        int[] xs = {
                width - 12,
                width - 20,
                width - 20
        };
        int[] ys = {
                halfHeight,
                halfHeight + 8,
                halfHeight - 8
        };
        Polygon arrow = new Polygon(xs, ys, xs.length);

        prevColor = g2.getColor();
        g2.setColor(Color.white);
        g2.fill(arrow);
        g2.setColor(prevColor);
    }

    private void paintFocus(Graphics2D g2, Rectangle iconAndTextBounds) {
        // Skipped when no text was painted in this pass.
        if (iconAndTextBounds.x != -1) {
            drawDashedRoundedRect(g2,
                                  iconAndTextBounds.x - 2,
                                  iconAndTextBounds.y - 2,
                                  iconAndTextBounds.width + 4,
                                  iconAndTextBounds.height + 4);
        }

    }

    /**
     * Draws every other pixel along each side, 5 px in from the corners, then two pixels per
     * corner to suggest rounding; it uses the current color.
     */
    private static void drawDashedRoundedRect(Graphics g, int x, int y, int width,
                                              int height) {
        int vx, vy;

        // Draw dashed line around the margins.
        for (vx = x + 5; vx < (x + width) - 5; vx += 2) {
            g.fillRect(vx, y, 1, 1);
            g.fillRect(vx, (y + height) - 1, 1, 1);
        }

        for (vy = y + 5; vy < (y + height) - 5; vy += 2) {
            g.fillRect(x, vy, 1, 1);
            g.fillRect((x + width) - 1, vy, 1, 1);
        }

        // Draw rounded edges
        g.fillRect(x + 1, y + 3, 1, 1);
        g.fillRect(x + 3, y + 1, 1, 1);
        g.fillRect((x + width - 1) - 1, y + 3, 1, 1);
        g.fillRect((x + width - 1) - 3, y + 1, 1, 1);
        g.fillRect(x + 1, (y + height - 1) - 3, 1, 1);
        g.fillRect(x + 3, (y + height - 1) - 1, 1, 1);
        g.fillRect((x + width - 1) - 1, (y + height - 1) - 3, 1, 1);
        g.fillRect((x + width - 1) - 3, (y + height - 1) - 1, 1, 1);
    }

    /*
     *
     *  Geometry stuff
     *
     */
    @Override
    public Dimension getPreferredSize() {
        // An explicit preferred size wins over the computed one.
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }

        Border border = getBorder();
        Insets borderInsets;

        if (border != null) {
            borderInsets = border.getBorderInsets(this);
        } else {
            borderInsets = FancyTabButton.NullInsets;
        }

        // 19 px on the right for the LEFT arrow, and a height floor of 15 for it.
        int rightIndent = (style == LEFT)?19:0;
        int arrowHeight = (style == LEFT)?(8 + 7):0;
        Dimension prefSize = new Dimension();
        Icon icon = getIcon();

        prefSize.width = 5//border
                         + 5//left icon + text
                         + ((icon != null) ? (icon.getIconWidth() + 5) : 0)
                         + ((lines != null) ? (getMaxLineWidth() + 5) : 0)
                         + rightIndent //right arrow
                         + borderInsets.left
                         + borderInsets.right;
        // Same example with 16 px icon height and one 15 px line: 10 + max(16, 15, 15) = 26.
        prefSize.height = 5//border
                          + 5//top icon + text
                          + Math.max(
                                Math.max(
                                    ((icon != null) ? icon.getIconHeight() : 0) //icon height
                                        , ((lines != null) ? getSumLineHeight() : 0)) //text height
                                        , arrowHeight)//arrow
                          + borderInsets.top
                          + borderInsets.bottom;
        return prefSize;
    }

    @Override
    public Dimension getMaximumSize() {
        if (isMaximumSizeSet()) {
            return super.getMaximumSize();
        }

        // Without an explicit maximum the button is fixed at its preferred size, so layouts do not
        // stretch it.
        return getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        if (isMinimumSizeSet()) {
            return super.getMinimumSize();
        }

        // Likewise the minimum is the preferred size, so layouts do not shrink it.
        return getPreferredSize();
    }

    /**
     * Called only when lines is non-null; returns 0 for an empty array.
     */
    private int getMaxLineWidth() {
        FontMetrics fm = getFontMetrics(getFont());
        int maxWidth = 0;

        for ( int i = lines.length;
                --i >= 0;) {
            int lineWidth = fm.stringWidth(lines[i]);

            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }

        return maxWidth;
    }

    private int getSumLineHeight() {
        FontMetrics fm = getFontMetrics(getFont());

        // Line height is ascent plus descent, with no leading, times the number of lines.
        return (fm.getAscent() + fm.getDescent()) * lines.length;
    }
}
