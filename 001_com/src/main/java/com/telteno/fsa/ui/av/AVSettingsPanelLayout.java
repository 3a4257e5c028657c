/*
 * Lays out a settings panel whose children are setting rows, custom editors, group headings
 * (labels or links) and separators, stacked top to bottom and indented 15 pixels per nesting
 * level. Each child is registered in a map with its constraint object. The first child of a
 * setting editor carries the editor, and its other children follow it in consecutive container
 * slots. Phase 1 computes the preferred size and writes each child's x and width into its bounds,
 * leaving y as -1. Phase 2 reads those bounds back, fills in y and the heights, and shares the
 * height left over by fixed rows among the custom editors. The cached preferred size links the
 * phases: invalidateLayout clears it, and phase 1 reruns only while it is null.
 */
package com.telteno.fsa.ui.av;

import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.Link;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;

final class AVSettingsPanelLayout implements LayoutManager2 {

    private static final int INTERLINE_SPACING = 5;

    private static final int GROUP_TOP_OFFSET = 10;

    private static final int BOTTOM_OFFSET = 10;

    private static final int CUSTOM_EDITOR_RIGHT_OFFSET = 5;

    private static final int SEPARATOR_RIGHT_OFFSET = 5;

    /**
     * Marks a coordinate or size that phase 2 replaces; phase 2 keeps the x that phase 1 wrote and
     * supplies y.
     */
    private static final int TO_BE_SET_IN_PHASE2 = -1;

    /**
     * Maps each registered child to its constraint: an editor object for the first child of an
     * editor, or an Integer nesting level for headings and separators.
     */
    private final HashMap componentsToEditors = new HashMap();

    /**
     * Cached result of phase 1; null means phase 1 must run before the sizes or horizontal bounds
     * can be used.
     */
    private Dimension panelPrefSize = null;

    /**
     * Number of registered custom editors; phase 2 divides the spare height by it, so it checks
     * for zero first.
     */
    private int customEditorsCount = 0;

    /**
     * Sum of the heights of setting rows, headings and separators plus the 15-pixel top margin;
     * custom editors are left out, so the panel height minus this is the height they share.
     */
    private int nonResizableHeight = 0;

    /**
     * Widest component1 and component2 among setting rows that have a component1, so these columns
     * line up across rows.
     */
    private int settingWidth1;

    private int settingWidth2;

    AVSettingsPanelLayout() {
    }

    public void addLayoutComponent(Component comp, Object constraints) {

        // A null constraint fails both instanceof checks and is rejected, so every child must be
        // added with an editor or a nesting level.
        if (!(constraints instanceof AVAbstractEditor)
                && !(constraints instanceof Integer)) {
            throw new IllegalArgumentException(
                    "constraints must be AVAbstractEditor or Integer instance: "
                            + constraints);
        }

        // Kept in step with removeLayoutComponent, which decrements only for custom editors.
        if (constraints instanceof AVCustomEditor) {
            customEditorsCount++;
        }
        componentsToEditors.put(comp, constraints);
    }

    /**
     * AWT containers call the constraints form for a LayoutManager2; this name-based form is
     * refused.
     */
    public void addLayoutComponent(String name, Component comp) {
        throw new UnsupportedOperationException();
    }

    public void removeLayoutComponent(Component comp) {

        // Removing a child that was never registered returns null and leaves the count unchanged.
        Object constraints = componentsToEditors.remove(comp);
        if (constraints instanceof AVCustomEditor) {
            customEditorsCount--;
        }
    }

    public float getLayoutAlignmentX(Container parent) {
        return 0.0F;
    }

    public float getLayoutAlignmentY(Container parent) {
        return 0.0F;
    }

    public void invalidateLayout(Container parent) {
        panelPrefSize = null;
    }

    public Dimension minimumLayoutSize(Container parent) {
        // The panel reports no size smaller than its preferred size.
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public Dimension preferredLayoutSize(Container parent) {
        // The size is recomputed only after construction or invalidation.
        if (panelPrefSize == null) {
            layoutPhase1(parent);
        }
        return panelPrefSize;
    }

    public void layoutContainer(Container parent) {
        // Phase 2 reads the x positions and widths that phase 1 stored in the children, so phase 1
        // must have run since the last invalidation.
        if (panelPrefSize == null) {
            layoutPhase1(parent);
        }
        layoutPhase2(parent);
    }

    /**
     * Computes the preferred panel size and the horizontal placement of
     * the components; vertical positions are assigned in phase 2.
     */
    private void layoutPhase1(final Container parent) {

        // Column widths must be known first, because component1 and non-plain component2 widths
        // use them.
        calcSettingEditorsWidths(parent);

        int prefWidth = 0;
        // Both totals start with a 15-pixel top margin.
        int prefHeight = 15;
        nonResizableHeight = 15;

        final Insets insets = parent.getInsets();
        final int x0 = insets.left;

        final int componentCount = parent.getComponentCount();

        for (int i = 0; i < componentCount; i++) {

            final Component comp = parent.getComponent(i);
            final Object layoutInfo = componentsToEditors.get(comp);

            if (layoutInfo instanceof AVSettingEditor) {

                final AVSettingEditor avSettingEditor = (AVSettingEditor) layoutInfo;

                final JComponent component1 = avSettingEditor.getComponent1();
                final JComponent component2 = avSettingEditor.getComponent2();
                final JComponent component3 = avSettingEditor.getComponent3();
                final JComponent component4 = avSettingEditor.getComponent4();

                int lineHeight = 0;

                // Each nesting level indents by 15 pixels; for example, level 2 with a left inset
                // of 4 starts at x = 34.
                int x = x0 + 15 * avSettingEditor.nestingLevel;
                // A missing component1 marks a checkbox row, which has only component2 to
                // component4.
                final boolean checkboxSetting = component1 == null;

                if (!checkboxSetting) {
                    final Dimension preferredSize = component1
                            .getPreferredSize();
                    lineHeight = preferredSize.height;
                    component1.setBounds(x, TO_BE_SET_IN_PHASE2, settingWidth1,
                            preferredSize.height);
                    x += settingWidth1 + INTERLINE_SPACING;

                    // component1 fills its own container slot. With the later i += 2 and the
                    // loop's i++, a row with component1 spans four slots and a checkbox row spans
                    // three.
                    i++;
                }

                Dimension preferredSize = component2.getPreferredSize();

                if (lineHeight < preferredSize.height) {
                    lineHeight = preferredSize.height;
                }

                // Checkbox and plain-box rows keep component2 at its preferred width; other rows
                // use the shared column width so their trailing components align.
                final int width2 = (checkboxSetting || avSettingEditor
                        .isPlainBox()) ? preferredSize.width : settingWidth2;

                // The height is left at -1 because phase 2 takes component2's height from its
                // preferred size.
                component2.setBounds(x, TO_BE_SET_IN_PHASE2, width2,
                        TO_BE_SET_IN_PHASE2);
                x += width2 + INTERLINE_SPACING;

                // A checkbox row that hides the final marker gives component3 zero size at -1,-1,
                // so it takes no width and adds no height.
                if (checkboxSetting && !avSettingEditor.getShowFinal()) {
                    component3.setBounds(TO_BE_SET_IN_PHASE2,
                            TO_BE_SET_IN_PHASE2, 0, 0);
                } else {

                    preferredSize = component3.getPreferredSize();
                    if (lineHeight < preferredSize.height) {
                        lineHeight = preferredSize.height;
                    }

                    component3.setBounds(x, TO_BE_SET_IN_PHASE2,
                            preferredSize.width, preferredSize.height);
                    // Only a 2-pixel gap separates component3 from component4.
                    x += preferredSize.width + 2;
                }

                preferredSize = component4.getPreferredSize();
                if (lineHeight < preferredSize.height) {
                    lineHeight = preferredSize.height;
                }

                component4.setBounds(x, TO_BE_SET_IN_PHASE2,
                        preferredSize.width, preferredSize.height);
                x += preferredSize.width + INTERLINE_SPACING;

                // A row is as tall as its tallest component plus spacing; for example, heights 20,
                // 22, 16 and 18 give 27.
                lineHeight += INTERLINE_SPACING;
                prefHeight += lineHeight;
                nonResizableHeight += lineHeight;

                if (prefWidth < x) {
                    prefWidth = x;
                }

                // skip the editor's remaining components
                i += 2;

            } else if (layoutInfo instanceof AVCustomEditor) {

                final AVCustomEditor avCustomEditor = (AVCustomEditor) layoutInfo;
                final JComponent component = avCustomEditor.getComponent();

                final int x = x0 + 15 * avCustomEditor.nestingLevel;
                // The width and height are placeholders; phase 2 stretches the editor across the
                // panel and gives it its share of the spare height.
                component.setBounds(x, TO_BE_SET_IN_PHASE2, -1, -1);

                final Dimension minimumSize = component.getMinimumSize();
                // A custom editor adds only its minimum height to the preferred height and nothing
                // to the fixed height, because phase 2 resizes it.
                prefHeight += minimumSize.height + INTERLINE_SPACING;

                if (prefWidth < minimumSize.width) {
                    prefWidth = minimumSize.width;
                }

            } else if ((comp instanceof JLabel) || (comp instanceof Link)) {

                final Dimension preferredSize = comp.getPreferredSize();

                // Headings and separators carry an Integer nesting level as their constraint.
                final int nestingLevel = ((Integer) layoutInfo).intValue();

                final int x = x0 + 15 * nestingLevel;
                int lineHeight = preferredSize.height;

                comp.setBounds(x, TO_BE_SET_IN_PHASE2, preferredSize.width,
                        lineHeight);

                final int x2 = x + preferredSize.width + INTERLINE_SPACING;

                // The group offset counted here matches the space phase 2 inserts above each
                // heading.
                lineHeight += GROUP_TOP_OFFSET;
                prefHeight += lineHeight;
                nonResizableHeight += lineHeight;

                if (prefWidth < x2) {
                    prefWidth = x2;
                }
            } else if (comp instanceof FSeparator) {

                final Dimension preferredSize = comp.getPreferredSize();

                final int nestingLevel = ((Integer) layoutInfo).intValue();

                // Separators are indented one level deeper than their nesting level.
                final int x = x0 + 15 * (nestingLevel + 1);
                final int lineHeight = preferredSize.height;

                // The width waits for phase 2, which extends the separator toward the right edge.
                comp.setBounds(x, TO_BE_SET_IN_PHASE2, TO_BE_SET_IN_PHASE2,
                        lineHeight);

                // Separators add height but never widen the preferred width.
                prefHeight += lineHeight + GROUP_TOP_OFFSET;
                nonResizableHeight += lineHeight + GROUP_TOP_OFFSET;
            }
        }

        // Insets are added last, after the widest row and the total height are known.
        prefWidth += insets.left + insets.right;
        prefHeight += insets.top + insets.bottom;

        panelPrefSize = new Dimension(prefWidth, prefHeight);
    }

    /**
     * Finds the widest first and second components among the setting
     * editors so that their columns line up.
     */
    private void calcSettingEditorsWidths(final Container parent) {

        // Reset on every pass so the widths follow the current preferred sizes.
        settingWidth1 = 0;
        settingWidth2 = 0;

        final int componentCount = parent.getComponentCount();

        for (int i = 0; i < componentCount; i++) {

            final Component comp = parent.getComponent(i);
            final Object layoutInfo = componentsToEditors.get(comp);

            if (layoutInfo instanceof AVSettingEditor) {

                final AVSettingEditor avSettingEditor = (AVSettingEditor) layoutInfo;

                final JComponent component1 = avSettingEditor.getComponent1();
                final JComponent component2 = avSettingEditor.getComponent2();

                // Only rows with a component1 affect the column widths; checkbox rows size
                // component2 on their own.
                if (component1 != null) {

                    Dimension preferredSize = component1.getPreferredSize();
                    if (settingWidth1 < preferredSize.width) {
                        settingWidth1 = preferredSize.width;
                    }

                    preferredSize = component2.getPreferredSize();
                    if (settingWidth2 < preferredSize.width) {
                        settingWidth2 = preferredSize.width;
                    }

                    // Skips the row's other slots, three with component1 or two without; the
                    // loop's increment covers the last one.
                    i += 3;
                } else {
                    i += 2;
                }
            }
        }
    }

    /**
     * Assigns the vertical positions and the final sizes; custom editors
     * share the height left over by the fixed-height rows.
     */
    private void layoutPhase2(final Container parent) {

        final Insets insets = parent.getInsets();

        // The content area inside the insets that phase 2 fills.
        final int parentWidth = parent.getWidth() - insets.left - insets.right;
        final int parentHeight = parent.getHeight() - insets.top - insets.bottom;

        int customEditorHeight;

        if (customEditorsCount > 0) {
            // Integer division drops the remainder: a spare height of 400 - 150 = 250 shared by 3
            // editors gives 83 each and leaves 1 pixel unused.
            customEditorHeight = (parentHeight - nonResizableHeight)
                    / customEditorsCount;
        } else {
            customEditorHeight = 0;
        }

        int y = insets.top;

        final int componentCount = parent.getComponentCount();

        for (int i = 0; i < componentCount; i++) {

            final Component comp = parent.getComponent(i);
            final Object layoutInfo = componentsToEditors.get(comp);

            if (layoutInfo instanceof AVSettingEditor) {

                // Spacing goes above each row here, while phase 1 counted it below, so the totals
                // agree.
                y += INTERLINE_SPACING;

                final AVSettingEditor avSettingEditor = (AVSettingEditor) layoutInfo;

                final boolean isMultiline = avSettingEditor.getUseMultiline();

                final JComponent component1 = avSettingEditor.getComponent1();
                final JComponent component2 = avSettingEditor.getComponent2();
                final JComponent component3 = avSettingEditor.getComponent3();
                final JComponent component4 = avSettingEditor.getComponent4();

                int lineHeight = 0;
                int height1 = 0;

                final boolean checkboxSetting = component1 == null;

                if (!checkboxSetting) {
                    // Heights of component1, 3 and 4 come from the bounds phase 1 set;
                    // component2's placeholder height is replaced by its preferred height.
                    height1 = component1.getHeight();
                    if (lineHeight < height1) {
                        lineHeight = height1;
                    }

                    i++;
                }

                final Dimension preferredSize2 = component2.getPreferredSize();
                final int height2 = preferredSize2.height;
                if (lineHeight < height2) {
                    lineHeight = height2;
                }

                final int height3 = component3.getHeight();
                if (lineHeight < height3) {
                    lineHeight = height3;
                }

                final int height4 = component4.getHeight();
                if (lineHeight < height4) {
                    lineHeight = height4;
                }

                // Single-line rows centre each component vertically: a 24-pixel row and a 20-pixel
                // component give (24 - 20) >> 1 = 2. Multiline rows align to the top, with
                // component4 lowered by 3 pixels.
                if (!checkboxSetting) {
                    component1.setBounds(component1.getX(),
                            isMultiline ? y : (y + ((lineHeight - height1) >> 1)),
                            component1.getWidth(), height1);
                }

                component2.setBounds(component2.getX(),
                        isMultiline ? y : (y + ((lineHeight - height2) >> 1)),
                        component2.getWidth(), height2);

                component3.setBounds(component3.getX(),
                        isMultiline ? y : (y + ((lineHeight - height3) >> 1)),
                        component3.getWidth(), height3);

                component4.setBounds(component4.getX(), isMultiline ? (y + 3)
                        : (y + ((lineHeight - height4) >> 1)),
                        component4.getWidth(), height4);

                // Skips the same slots as phase 1, so the index stays in step with the row layout.
                i += 2;
                y += lineHeight;

            } else if (layoutInfo instanceof AVCustomEditor) {

                y += INTERLINE_SPACING;

                final AVCustomEditor avCustomEditor = (AVCustomEditor) layoutInfo;
                final JComponent component = avCustomEditor.getComponent();

                final int x = component.getX();
                // Stretches from the phase 1 x to 5 pixels short of the content area's right edge.
                component.setBounds(x, y, parentWidth - x
                        - CUSTOM_EDITOR_RIGHT_OFFSET, customEditorHeight);

                y += customEditorHeight;

            } else if ((comp instanceof JLabel) || (comp instanceof Link)) {
                y += GROUP_TOP_OFFSET;
                final int lineHeight = comp.getHeight();
                comp.setBounds(comp.getX(), y, comp.getWidth(), lineHeight);
                y += lineHeight;
            } else if (comp instanceof FSeparator) {

                y += GROUP_TOP_OFFSET;

                final int x = comp.getX();
                final int lineHeight = comp.getHeight();

                // Without custom editors the separator spans the cached preferred width. With
                // custom editors it follows the actual panel width, as they do.
                final int width = ((customEditorsCount == 0) ? panelPrefSize.width
                        : parentWidth)
                        - x - SEPARATOR_RIGHT_OFFSET;

                comp.setBounds(x, y, width, lineHeight);
                y += lineHeight;
            }
        }
    }
}
