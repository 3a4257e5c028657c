/*
 * Lays out one summary line as up to four cells in grid columns 0 to 3 of a row: an icon label, a
 * right-aligned value, a description and a link. Static helpers add full-width separators and bold
 * headings that span the same four columns. Each cell is optional: the label exists only for
 * non-null text, the value only when isValueLabel is true, and the link only when both text and
 * listener are given, while the description is always created. Every setter ignores missing cells,
 * so callers can use one API for all row shapes. The value label keeps a minimum width of
 * "000,000", so value columns of stacked rows stay aligned.
 */
package com.telteno.fsa.ui.av;

import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.Link;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.Icon;
import javax.swing.SwingConstants;

final class AVSummaryRow {
    /**
     * Default-locale formatter, so 1234567 is shown with that locale's grouping, for example
     * 1,234,567.
     */
    private static final NumberFormat numberFormat
        = NumberFormat.getNumberInstance();

    static final int separatorTickness = 2;
    static final Color separatorColor = AVLF.borderColor;

    /**
     * Insets for the separator; the later groups, with suffixes 0 to 3, are insets for the label,
     * value, description and link columns.
     */
    static final int top = 10;
    static final int left = 30;
    static final int bottom = 0;
    static final int right = 0;

    static final int topSeparator = top;
    static final int leftSeparator = left;
    static final int bottomSeparator = 0;
    static final int rightSeparator = 0;

    static final int top0 = 5;
    static final int left0 = 10;
    static final int bottom0 = 0;
    static final int right0 = 5;

    static final int top1 = top0;
    static final int left1 = left0;
    static final int bottom1 = 0;
    static final int right1 = top0;

    static final int top2 = top0;
    static final int left2 = 0;
    static final int bottom2 = 0;
    static final int right2 = 10;

    static final int top3 = top0;
    static final int left3 = left0;
    static final int bottom3 = 0;
    static final int right3 = left0;

    /**
     * Anchors the value cell at the top right, keeping right-aligned numbers next to the
     * description column.
     */
    static final int left1Constraints =
                       GridBagConstraints.NORTHEAST;

    private FLabel label;
    private FLabel valueLabel;
    private FLabel valueDescriptionLabel;
    private Link link;

    AVSummaryRow(String labelText) {
        this(labelText, true, null, null);
    }

    AVSummaryRow(String labelText, boolean isValueLabel) {
        this(labelText, isValueLabel, null, null);
    }

    AVSummaryRow(String labelText, String linkText, ActionListener al) {
        this(labelText, true, linkText, al);
    }

    AVSummaryRow(String labelText, boolean isValueLabel, String linkText, ActionListener al) {
        if (labelText != null) {
            // Starts with AVSummaryView.okIcon; setIcon replaces it later.
            label = new FLabel(labelText, AVSummaryView.okIcon, SwingConstants.LEFT);
        }

        if (isValueLabel) {
            valueLabel = new FLabel("", SwingConstants.RIGHT);
        }

        // Always created, so the description setters act on every row.
        valueDescriptionLabel = new FLabel("", SwingConstants.LEFT);

        setLink(linkText, al);
    }

    void setIcon(Icon icon) {
        if (label != null) {
            label.setIcon(icon);
        }
    }

    void setLabelText(String text) {
        if (label != null) {
            label.setText(text);
        }
    }

    void setLinkVisible(boolean visible) {
        if (link != null) {
            link.setVisible(visible);
        }
    }

    void setVisible(boolean visible) {
        if (label != null) {
            label.setVisible(visible);
        }

        if (valueLabel != null) {
            valueLabel.setVisible(visible);
        }

        if (valueDescriptionLabel != null) {
            valueDescriptionLabel.setVisible(visible);
        }

        if (link != null) {
            link.setVisible(visible);
        }
    }

    void setActionCommand(String command) {
        if (link != null) {
            link.setActionCommand(command);
        }
    }

    void setValueDescriptionColor(Color color) {
        if (valueDescriptionLabel != null) {
            valueDescriptionLabel.setForeground(color);
        }
    }

    /**
     * Creates a link only when both arguments are non-null; otherwise any existing link is kept.
     * Only a link that exists when insertToPanel runs is placed in the panel.
     */
    void setLink(String linkText, ActionListener al) {
        if (linkText != null && al != null) {
            link = new Link(linkText);
            link.addActionListener(al);
        }
    }

    void setValue(Integer value, String help) {
        setValue(value);
        setValueDescription(help);
    }

    void setValue(String valueText, String help) {
        setValue(valueText);
        setValueDescription(help);
    }

    /**
     * Formatting goes through numberFormat, so 1500 becomes "1,500" in a locale that groups by
     * comma.
     */
    void setValue(Integer value) {
        setValue(numberFormat.format(value));
    }

    void setValue(String valueText) {
        if (valueLabel != null) {
            // Resized before the text changes, so a value wider than "000,000" gets room for its
            // full width.
            adjustValueLabelPreferredSize(valueText);
            valueLabel.setText(valueText);
        }
    }

    void setValueDescription(String valueText) {
        if (valueDescriptionLabel != null) {
            valueDescriptionLabel.setText(valueText);
        }
    }

    void setValueDescription(String valueText, Icon icon) {
        if (valueDescriptionLabel != null) {
            valueDescriptionLabel.setText(valueText);
            valueDescriptionLabel.setIcon(icon);
        }
    }

    /**
     * Clears both texts but leaves any description icon and color in place.
     */
    void clearValue() {
        setValue("");
        setValueDescription("");
    }

    void insertToPanel(FPanel panel, int y) {

        if (label != null) {
            panel.add(label, FGridBagLayout.getSharedConstraints(0, y, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.NORTHWEST,
                                                                 GridBagConstraints.NONE,
                                                                 top0, left0, bottom0, right0, 0, 0));
        }

        if (valueLabel != null) {
            // Resets the value cell to the "000,000" minimum width before layout, whatever text it
            // held.
            adjustValueLabelPreferredSize(null);
            panel.add(valueLabel, FGridBagLayout.getSharedConstraints(1, y, 1, 1, 0.0, 0.0,
                                                                      left1Constraints,
                                                                      GridBagConstraints.HORIZONTAL,
                                                                      top1, left1, bottom1, right1, 0, 0));
        }

        if (valueDescriptionLabel != null) {
            panel.add(valueDescriptionLabel, FGridBagLayout.getSharedConstraints(2, y, 1, 1, 0.0, 0.0,
                                                                                 GridBagConstraints.NORTHWEST,
                                                                                 GridBagConstraints.NONE,
                                                                                 top2, left2, bottom2, right2, 0, 0));
        }

        if (link != null) {
            panel.add(link, FGridBagLayout.getSharedConstraints(3, y, 1, 1, 0.0, 0.0,
                                                                GridBagConstraints.NORTHWEST,
                                                                GridBagConstraints.NONE,
                                                                top3, left3, bottom3, right3, 0, 0));
        }
    }


    /**
     * The width is the larger of the value's pixel width and that of "000,000", and the height is
     * the font height plus one. Example: "12" gets the width of "000,000", while "1,234,567" gets
     * its own wider width. Callers check valueLabel for null first.
     */
    private void adjustValueLabelPreferredSize(String value) {
        Font f = valueLabel.getFont();
        FontMetrics fm = valueLabel.getFontMetrics(f);

        int labelWidth = 0;
        if (value != null) {
            labelWidth = fm.stringWidth(value);
        }
        labelWidth = Math.max(labelWidth, fm.stringWidth("000,000"));
        int labelHeight = fm.getHeight() + 1;
        Dimension preferredSize = new Dimension(labelWidth, labelHeight);
        valueLabel.setPreferredSize(preferredSize);
    }

    static void insertSeparator(FPanel panel, int y) {
        // Spans all four columns with weightx 1.0 and horizontal fill, so the line stretches
        // across the panel.
        panel.add(new FSeparator(true, separatorColor, separatorTickness),
                  FGridBagLayout.getSharedConstraints(0, y, 4, 1, 1.0, 0.0,
                                                      GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.HORIZONTAL,
                                                      top, left, bottom, right, 0, 0));
    }

    static FLabel insertBoldLabel(String text, FPanel panel, int y) {
        FLabel label = new FLabel(text);
        Font origFont = label.getFont();
        // Keeps the existing style, adds bold, and grows the font by one point.
        label.setFont(new Font(origFont.getName(),
                      origFont.getStyle() | Font.BOLD,
                      origFont.getSize() + 1));
        panel.add(label, FGridBagLayout.getSharedConstraints(0, y, 4, 1, 1.0, 0.0,
                                                             GridBagConstraints.NORTHWEST,
                                                             GridBagConstraints.NONE,
                                                             10, left, 0, 0, 0, 0));
        return label;
    }

    static FLabel insertBoldLabel(String text, Link link, FPanel panel, int y) {
        FLabel label = new FLabel(text);
        Font origFont = label.getFont();
        Font newFont = new Font(origFont.getName(),
                                origFont.getStyle() | Font.BOLD,
                                origFont.getSize() + 1);
        label.setFont(newFont);
        panel.add(label, FGridBagLayout.getSharedConstraints(0, y, 4, 1, 1.0, 0.0,
                                                             GridBagConstraints.NORTHWEST,
                                                             GridBagConstraints.NONE,
                                                             10, left, 0, 0, 0, 0));


        // The heading link goes in column 3, with a top inset of 9 against the heading's 10, and
        // uses the same side insets as row links.
        if (link != null) {
            panel.add(link, FGridBagLayout.getSharedConstraints(3, y, 1, 1, 0.0, 0.0,
                                                                GridBagConstraints.NORTHWEST,
                                                                GridBagConstraints.NONE,
                                                                9, left3, 0, right3, 0, 0));
        }
        return label;
    }
}
