/*
 * Builds and places one line of a summary grid. The line can hold a label with a status icon, a
 * right-aligned numeric value, a description and a link, each in its own column (0 to 3) of a
 * grid-bag row that the caller chooses. Callers construct the row, add it to a container with
 * insertInto, and then push text, icons and colors through the setters. The setters do nothing for
 * parts the row lacks. Static helpers place the section title and the horizontal separators in the
 * same four-column grid.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.GroupSeparator;
import com.telteno.common.awt.Link;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.Icon;
import javax.swing.SwingConstants;

final class AVSummaryRow {
    /**
     * One formatter shared by every row; setValue(Integer) uses it so counts get the default
     * locale's grouping, e.g. 12345 shows as 12,345 in an English locale.
     */
    private static final NumberFormat numberFormat = NumberFormat.getNumberInstance();

    /**
     * Insets for the section title placed by insertTitleLabel.
     */
    static final int TOP = 10;
    static final int LEFT = 16;
    static final int BOTTOM = 0;
    static final int RIGHT = 0;

    /**
     * Insets for the separator drawn by addSeparator; its left inset of 36 indents it further than
     * the 16 used for row labels.
     */
    static final int TOP_SEPARATOR = 10;
    static final int LEFT_SEPARATOR = 36;
    static final int BOTTOM_SEPARATOR = 0;
    static final int RIGHT_SEPARATOR = 0;

    /**
     * Per-column insets used by insertInto: suffix 0 is the label column, 1 the value column, 2
     * the description and 3 the link; the label pairs LEFT0 and RIGHT0 with TOP1 and BOTTOM1.
     */
    static final int LEFT0 = 16;
    static final int RIGHT0 = 5;
    static final int TOP1 = 5;
    static final int LEFT1 = 8;
    static final int BOTTOM1 = 0;
    static final int RIGHT1 = 5;
    static final int TOP2 = 5;
    static final int LEFT2 = 0;
    static final int BOTTOM2 = 0;
    static final int RIGHT2 = 10;
    static final int TOP3 = 5;
    static final int LEFT3 = 16;
    static final int BOTTOM3 = 0;
    static final int RIGHT3 = 10;

    private FLabel label;
    private FLabel valueLabel;
    private FLabel valueDescriptionLabel;
    private Link link;

    /**
     * Returns null unless both text and listener are given, so a row without a link leaves its
     * fourth cell empty.
     */
    private static Link createLink(final String linkText, final ActionListener al) {
        Link link = null;

        if (linkText != null && al != null) {
            link = new Link(linkText);
            link.addActionListener(al);
        }

        return link;
    }

    AVSummaryRow(final String labelText) {
        this(labelText, true, (String) null, (ActionListener) null);
    }

    AVSummaryRow(final String labelText, final boolean isValueLabel) {
        this(labelText, isValueLabel, (String) null, (ActionListener) null);
    }

    AVSummaryRow(final String labelText, final String linkText, final ActionListener al) {
        this(labelText, true, linkText, al);
    }

    AVSummaryRow(final String labelText, final Link link) {
        this(labelText, true, link);
    }

    AVSummaryRow(final String labelText, final boolean isValueLabel, final String linkText, final ActionListener al) {
        this(labelText, isValueLabel, createLink(linkText, al));
    }

    /**
     * All other constructors end here. The label starts with OK_ICON, a blank icon sized from the
     * error icon, so swapping in a warning or error icon later through setIcon keeps the text in
     * place. A null labelText leaves out the label, and isValueLabel false leaves out the value
     * column; the description label is always created.
     */
    AVSummaryRow(final String labelText, final boolean isValueLabel, final Link link) {
        if (labelText != null) {
            label = new FLabel(labelText, AVSummaryView.OK_ICON, SwingConstants.LEFT);
        }

        if (isValueLabel) {
            valueLabel = new FLabel("", SwingConstants.RIGHT);
        }

        valueDescriptionLabel = new FLabel("", SwingConstants.LEFT);
        this.link = link;
    }

    void setIcon(final Icon icon) {
        if (label != null) {
            label.setIcon(icon);
        }
    }

    void setLabelText(final String text) {
        if (label != null) {
            label.setText(text);
        }
    }

    void setLinkVisible(final boolean visible) {
        if (link != null) {
            link.setVisible(visible);
        }
    }

    void setVisible(final boolean visible) {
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

    void setActionCommand(final String command) {
        if (link != null) {
            link.setActionCommand(command);
        }
    }

    void setValueDescriptionColor(final Color color) {
        if (valueDescriptionLabel != null) {
            valueDescriptionLabel.setForeground(color);
        }
    }

    /**
     * Only replaces the field, so it has to be called before insertInto for the new link to be
     * placed in the container.
     */
    void setLink(final String linkText, final ActionListener al) {
        link = createLink(linkText, al);
    }

    void setValue(final Integer value, final String help) {
        setValue(value);
        setValueDescription(help);
    }

    void setValue(final String valueText, final String help) {
        setValue(valueText);
        setValueDescription(help);
    }

    void setValue(final Integer value) {
        setValue(numberFormat.format(value));
    }

    /**
     * Resizes before setting the text so the preferred width covers the new value; without a value
     * column the call does nothing.
     */
    void setValue(final String valueText) {
        if (valueLabel != null) {
            adjustValueLabelPreferredSize(valueText);
            valueLabel.setText(valueText);
        }
    }

    void setValueDescription(final String valueText) {
        if (valueDescriptionLabel != null) {
            valueDescriptionLabel.setText(valueText);
        }
    }

    void setValueDescription(final String valueText, final Icon icon) {
        if (valueDescriptionLabel != null) {
            valueDescriptionLabel.setText(valueText);
            valueDescriptionLabel.setIcon(icon);
        }
    }

    /**
     * Blanks both value and description; the value column keeps its minimum width.
     */
    void clearValue() {
        setValue("");
        setValueDescription("");
    }

    /**
     * Adds the present parts to row yPos, in columns 0 to 3; absent parts leave their cell empty.
     * The value label is first sized to its minimum width, so a column of still-empty values lines
     * up.
     */
    void insertInto(final Container container, final int yPos) {
        if (label != null) {
            container.add(label, FGridBagLayout.getSharedConstraints(0, yPos, 1, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, TOP1, LEFT0, BOTTOM1, RIGHT0));
        }

        if (valueLabel != null) {
            adjustValueLabelPreferredSize(null);
            container.add(valueLabel, FGridBagLayout.getSharedConstraints(1, yPos, 1, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_HORIZONTAL, TOP1, LEFT1, BOTTOM1,
                RIGHT1));
        }

        if (valueDescriptionLabel != null) {
            container.add(valueDescriptionLabel, FGridBagLayout.getSharedConstraints(2, yPos, 1, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, TOP2, LEFT2, BOTTOM2,
                RIGHT2));
        }

        if (link != null) {
            container.add(link, FGridBagLayout.getSharedConstraints(3, yPos, 1, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, TOP3, LEFT3, BOTTOM3,
                RIGHT3));
        }
    }

    /**
     * Preferred width is the wider of the text and the sample "000,000", so grouped numbers up to
     * six digits never change the column width, while longer text widens it. Height is the font
     * height plus one pixel. A null value gives just the minimum width.
     */
    private void adjustValueLabelPreferredSize(final String value) {
        final Font f = valueLabel.getFont();
        final FontMetrics fm = valueLabel.getFontMetrics(f);

        int labelWidth = 0;

        if (value != null) {
            labelWidth = fm.stringWidth(value);
        }

        labelWidth = Math.max(labelWidth, fm.stringWidth("000,000"));

        final int labelHeight = fm.getHeight() + 1;
        final Dimension preferredSize = new Dimension(labelWidth, labelHeight);
        valueLabel.setPreferredSize(preferredSize);
    }

    // static methods follow

    static void addSeparator(final Container container, final int yPos) {
        // Spans all four columns with horizontal weight 1.0 and horizontal fill, so the separator
        // stretches across the panel.
        container.add(new GroupSeparator(), FGridBagLayout.getSharedConstraints(0, yPos, 4, 1, 1.0, 0.0,
            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, TOP_SEPARATOR,
            LEFT_SEPARATOR, BOTTOM_SEPARATOR, RIGHT_SEPARATOR));
    }

    static void insertTitleLabel(final FLabel label, final Link link, final Container container, final int yPos) {
        // The title spans all four columns. An optional link goes into column 3 of the same row,
        // overlapping the title's span, with a top inset one less than the title's.
        container.add(label, FGridBagLayout.getSharedConstraints(0, yPos, 4, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST,
            FGridBagConstraints.Fill.GB_NONE, TOP, LEFT, BOTTOM, RIGHT));

        if (link != null) {
            container.add(link, FGridBagLayout.getSharedConstraints(3, yPos, 1, 1, 0, 0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, TOP - 1, LEFT3, BOTTOM3,
                RIGHT3));
        }
    }
}
