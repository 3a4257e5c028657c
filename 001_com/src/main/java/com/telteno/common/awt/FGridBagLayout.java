/*
 * Lets panels laid out by GridBagLayout take FGridBagConstraints as add() constraints, and hands
 * out one static, mutable FGridBagConstraints that the factory methods overwrite and return. The
 * int-coded overloads map anchor and fill codes to the enum constants whose getValue matches, then
 * delegate to the enum overload, which alone writes the shared instance. On add,
 * addLayoutComponent converts the instance with toGridBagConstraints, and
 * GridBagLayout.setConstraints keeps its own copy of that result, so the shared object can be
 * refilled for the next add. A reference kept after a later getSharedConstraints call sees the new
 * values.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * {@link GridBagLayout} that also takes {@link FGridBagConstraints}, e.g.
 * <pre>
 *   panel.add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
 *           GB_WEST, GB_NONE, 0, 0, 0, 5));
 * </pre>
 * The constraints are copied when the component is added, so one shared instance can serve all
 * additions. Like all Swing code, this runs on the event dispatch thread only.
 */
public class FGridBagLayout extends GridBagLayout {

    /**
     * Every getSharedConstraints call returns this one object, so the values set for one add are
     * overwritten by the next call.
     */
    private static final FGridBagConstraints sharedConstraints = new FGridBagConstraints();

    public FGridBagLayout() {
    }

    /**
     * @param componentCount expected number of components; only a hint
     */
    public FGridBagLayout(int componentCount) {
    }

    /**
     * Returns the shared instance, reset to the defaults of {@link GridBagConstraints}.
     */
    public static FGridBagConstraints getDefaultSharedConstraints() {
        // RELATIVE for gridx and gridy places the component after the one added before it, as
        // GridBagConstraints does by default: one cell, zero weights, centered, no fill, zero
        // insets.
        return getSharedConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1,
                0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE,
                0, 0, 0, 0);
    }

    /**
     * Returns the shared instance, set to the given values; no internal padding.
     */
    public static FGridBagConstraints getSharedConstraints(int gridx, int gridy, int gridwidth,
            int gridheight, double weightx, double weighty, FGridBagConstraints.Anchor anchor,
            FGridBagConstraints.Fill fill, int top, int left, int bottom, int right) {
        // Delegates with ipadx and ipady of 0, so padding from a previous caller does not carry
        // over.
        return getSharedConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
                fill, top, left, bottom, right, 0, 0);
    }

    /**
     * Returns the shared instance, set to the given values.
     */
    public static FGridBagConstraints getSharedConstraints(int gridx, int gridy, int gridwidth,
            int gridheight, double weightx, double weighty, FGridBagConstraints.Anchor anchor,
            FGridBagConstraints.Fill fill, int top, int left, int bottom, int right, int ipadx,
            int ipady) {
        // All fourteen values are written on each call, so none of these fields keeps a value from
        // the previous caller.
        final FGridBagConstraints c = sharedConstraints;
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.weightx = weightx;
        c.weighty = weighty;
        c.anchor = anchor;
        c.fill = fill;
        c.top = top;
        c.left = left;
        c.bottom = bottom;
        c.right = right;
        c.ipadx = ipadx;
        c.ipady = ipady;
        return c;
    }

    /**
     * Same as the enum form, with the anchor and fill given as the int constants of
     * {@link GridBagConstraints}.
     */
    public static FGridBagConstraints getSharedConstraints(int gridx, int gridy, int gridwidth,
            int gridheight, double weightx, double weighty, int anchor, int fill, int top,
            int left, int bottom, int right) {
        return getSharedConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
                fill, top, left, bottom, right, 0, 0);
    }

    /**
     * Same as the enum form, with the anchor and fill given as the int constants of
     * {@link GridBagConstraints}.
     */
    public static FGridBagConstraints getSharedConstraints(int gridx, int gridy, int gridwidth,
            int gridheight, double weightx, double weighty, int anchor, int fill, int top,
            int left, int bottom, int right, int ipadx, int ipady) {
        // Linear search over the enum constants; with no break, the last constant whose getValue
        // equals the code wins, and the result stays null if none matches.
        FGridBagConstraints.Anchor anchorValue = null;
        for (FGridBagConstraints.Anchor a : FGridBagConstraints.Anchor.values()) {
            if (a.getValue() == anchor) {
                anchorValue = a;
            }
        }
        FGridBagConstraints.Fill fillValue = null;
        for (FGridBagConstraints.Fill f : FGridBagConstraints.Fill.values()) {
            if (f.getValue() == fill) {
                fillValue = f;
            }
        }
        // A code that matches no enum constant fails here, instead of producing constraints with a
        // null anchor or fill.
        if (anchorValue == null || fillValue == null) {
            throw new IllegalArgumentException("anchor " + anchor + ", fill " + fill);
        }
        return getSharedConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty,
                anchorValue, fillValue, top, left, bottom, right, ipadx, ipady);
    }

    public void setConstraints(Component comp, FGridBagConstraints constraints) {
        // Converts to a plain GridBagConstraints; GridBagLayout.setConstraints stores a copy of
        // it, which is why the shared instance may be reused right away.
        setConstraints(comp, constraints.toGridBagConstraints());
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // Container.add(comp, constraints) arrives here; an FGridBagConstraints is converted, and
        // anything else goes to GridBagLayout, which accepts GridBagConstraints or null and throws
        // IllegalArgumentException for other types.
        if (constraints instanceof FGridBagConstraints) {
            setConstraints(comp, (FGridBagConstraints) constraints);
        } else {
            super.addLayoutComponent(comp, constraints);
        }
    }
}
