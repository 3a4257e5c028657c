/*
 * A mutable holder of grid bag layout constraints whose public fields start at the same defaults
 * as GridBagConstraints and are converted on demand by toGridBagConstraints. The Anchor and Fill
 * enums wrap the int constants, so only valid values can be set, and the insets are split into
 * four ints. clone gives an independent copy because every field is a primitive or an enum.
 */
package com.telteno.common.awt;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Constraints of a component laid out by {@link FGridBagLayout}: the fields of
 * {@link GridBagConstraints}, with the anchor and fill as enums and the insets as four plain
 * fields.
 *
 * @see FGridBagLayout#getSharedConstraints
 */
public class FGridBagConstraints implements Cloneable {

    /**
     * Where a component smaller than its cell is placed.
     */
    public enum Anchor {
        GB_CENTER(GridBagConstraints.CENTER),
        GB_NORTH(GridBagConstraints.NORTH),
        GB_NORTHEAST(GridBagConstraints.NORTHEAST),
        GB_EAST(GridBagConstraints.EAST),
        GB_SOUTHEAST(GridBagConstraints.SOUTHEAST),
        GB_SOUTH(GridBagConstraints.SOUTH),
        GB_SOUTHWEST(GridBagConstraints.SOUTHWEST),
        GB_WEST(GridBagConstraints.WEST),
        GB_NORTHWEST(GridBagConstraints.NORTHWEST);

        private final int value;

        private Anchor(int value) {
            this.value = value;
        }

        /**
         * Returns the matching {@link GridBagConstraints} constant.
         */
        public int getValue() {
            return this.value;
        }
    }

    /**
     * How a component smaller than its cell is resized.
     */
    public enum Fill {
        GB_NONE(GridBagConstraints.NONE),
        GB_BOTH(GridBagConstraints.BOTH),
        GB_HORIZONTAL(GridBagConstraints.HORIZONTAL),
        GB_VERTICAL(GridBagConstraints.VERTICAL);

        private final int value;

        private Fill(int value) {
            this.value = value;
        }

        /**
         * Returns the matching {@link GridBagConstraints} constant.
         */
        public int getValue() {
            return this.value;
        }
    }

    /**
     * RELATIVE places the component after the previously added one, as in GridBagConstraints.
     */
    public int gridx = GridBagConstraints.RELATIVE;
    public int gridy = GridBagConstraints.RELATIVE;
    public int gridwidth = 1;
    public int gridheight = 1;
    public double weightx = 0.0;
    public double weighty = 0.0;
    public Anchor anchor = Anchor.GB_CENTER;
    public Fill fill = Fill.GB_NONE;
    /**
     * The four insets are kept as separate ints and combined into an Insets only on conversion.
     */
    public int top = 0;
    public int left = 0;
    public int bottom = 0;
    public int right = 0;
    public int ipadx = 0;
    public int ipady = 0;

    /**
     * Returns the same constraints as a new {@link GridBagConstraints}.
     */
    public GridBagConstraints toGridBagConstraints() {
        // A new object with a new Insets is built on each call, so changing the result does not
        // change these constraints, and later changes here do not reach earlier results.
        return new GridBagConstraints(this.gridx, this.gridy, this.gridwidth, this.gridheight,
                this.weightx, this.weighty, this.anchor.getValue(), this.fill.getValue(),
                new Insets(this.top, this.left, this.bottom, this.right), this.ipadx, this.ipady);
    }

    @Override
    public FGridBagConstraints clone() {
        try {
            return (FGridBagConstraints) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; InternalError marks the
            // case as impossible.
            throw new InternalError(e);
        }
    }
}
