/*
 * Lays out a settings panel as vertical rows: editor rows of up to four components in shared
 * columns, custom editors that share the leftover height, and labels, links and separators. Each
 * component is registered with either an editor or an Integer nesting level. Layout runs in two
 * phases. Phase 1 sets x, width and height, totals the preferred size, and caches it until
 * invalidateLayout. Phase 2 assigns y positions and sizes the custom editors from the parent's
 * real size. Phase 2 relies on the bounds phase 1 left, so layoutContainer always runs phase 1
 * first when the cache is empty.
 */
package com.telteno.fspmc.ui.av.settings;

import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.Link;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

final class AVSettingsPanelLayout implements LayoutManager2 {

	/**
	 * Placeholder written into bounds fields that phase 1 cannot know yet; phase 2 overwrites the
	 * y coordinate and, for custom editors and separators, the size.
	 */
	private static final int TO_BE_SET_IN_PHASE2 = -1;

	/**
	 * Maps each added component to its constraint: the owning editor, or an Integer nesting level
	 * for labels, links and separators.
	 */
	private final Map componentsToEditors = new HashMap();

	/**
	 * Cached preferred size; null means phase 1 must run again before the next size query or
	 * layout.
	 */
	private Dimension panelPrefSize = null;
	/**
	 * Number of registered components whose constraint is a custom editor; phase 2 splits spare
	 * height by it. Adding the same component twice with such a constraint counts it twice, while
	 * the map keeps one entry.
	 */
	private int customEditorsCount = 0;
	/**
	 * Height of everything except custom editors, including the 20-pixel top margin; phase 2
	 * subtracts it from the parent height.
	 */
	private int nonResizableHeight = 0;
	/**
	 * Widest label column among editor rows that have a label; shared so these rows line up.
	 */
	private int settingWidth1;
	private int settingWidth2;

	/**
	 * Rejects any constraint that is neither an editor nor an Integer, so each later lookup finds
	 * one of these two kinds (or null for unregistered components).
	 */
	public void addLayoutComponent(Component comp, Object constraints) {
		if (!(constraints instanceof AVAbstractEditor) &&
				!(constraints instanceof Integer)) {
			throw new IllegalArgumentException("constraints must be AVAbstractEditor"
					+ " or Integer instance: " + constraints);
		}
		if (constraints instanceof AVCustomEditor) {
			customEditorsCount++;
		}
		componentsToEditors.put(comp, constraints);
	}

	/**
	 * Name-based adding is refused, so components must be added with a constraint object.
	 */
	public void addLayoutComponent(String name, Component comp) {
		throw new UnsupportedOperationException();
	}

	public void removeLayoutComponent(Component comp) {
		Object constraints = componentsToEditors.remove(comp);
		if (constraints instanceof AVCustomEditor) {
			customEditorsCount--;
		}
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.0f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.0f;
	}

	public void invalidateLayout(Container target) {
		panelPrefSize = null;
	}

	/**
	 * The minimum size is the same as the preferred size, so the panel never lays out below its
	 * preferred size by request.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Runs phase 1 only when the cache is empty, so repeated size queries cost nothing until
	 * invalidateLayout clears it.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		if (panelPrefSize == null) {
			layoutPhase1(parent);
		}
		return panelPrefSize;
	}

	public void layoutContainer(Container parent) {
		if (panelPrefSize == null) {
			layoutPhase1(parent);
		}
		layoutPhase2(parent);
	}

	/**
	 * Walks the components in container order and treats an editor's components as consecutive. A
	 * row with a label spans four components and a checkbox row spans three; the index is advanced
	 * past them. Rows are indented by 16 pixels per nesting level, starting at 16 for level 1.
	 * prefHeight also counts custom editors at their minimum height, while nonResizableHeight
	 * leaves them out.
	 */
	private void layoutPhase1(Container parent) {
		// Column widths must be known before any row is placed, because every labelled row uses
		// them.
		calcSettingEditorsWidths(parent);
		int prefWidth = 0;
		int prefHeight = 20;
		nonResizableHeight = 20;
		Insets insets = parent.getInsets();
		int x0 = insets.left;
		int componentCount = parent.getComponentCount();
		for (int i = 0; i < componentCount; i++) {
			Component comp = parent.getComponent(i);
			Object layoutInfo = componentsToEditors.get(comp);
			if (layoutInfo instanceof AVSettingEditor) {
				AVSettingEditor avSettingEditor = (AVSettingEditor)layoutInfo;
				JComponent component1 = avSettingEditor.getComponent1();
				JComponent component2 = avSettingEditor.getComponent2();
				JComponent component3 = avSettingEditor.getComponent3();
				JComponent component4 = avSettingEditor.getComponent4();
				int lineHeight = 0;
				// Nesting level 1 gives insets.left + 16; level 3 gives insets.left + 48.
				int x = x0 + 16 + 16*(avSettingEditor.nestingLevel - 1);
				// A row without component1 is treated as a checkbox row: it has no label column
				// and starts directly with component2.
				boolean checkboxSetting = component1 == null;
				if (!checkboxSetting) {
					Dimension preferredSize = component1.getPreferredSize();
					lineHeight = preferredSize.height;
					component1.setBounds(x, TO_BE_SET_IN_PHASE2, settingWidth1,
							preferredSize.height);
					x += settingWidth1 + 5;
					i++;
				}
				Dimension preferredSize = component2.getPreferredSize();
				if (lineHeight < preferredSize.height) {
					lineHeight = preferredSize.height;
				}
				// Labelled rows that are not plain boxes use the shared second column width;
				// checkbox rows and plain boxes use their own preferred width.
				int width2 = (!checkboxSetting && !avSettingEditor.isPlainBox()) ? settingWidth2 : preferredSize.width;
				// The height stays -1 here; phase 2 reads component2's preferred height instead.
				component2.setBounds(x, TO_BE_SET_IN_PHASE2, width2,
						TO_BE_SET_IN_PHASE2);
				x += width2 + 5;
				// A checkbox row that does not show its final value collapses component3 to zero
				// size; in phase 2 its height of 0 then has no effect on the row height.
				if (checkboxSetting && !avSettingEditor.getShowFinal()) {
					component3.setBounds(TO_BE_SET_IN_PHASE2, TO_BE_SET_IN_PHASE2, 0,
							0);
				} else {
					preferredSize = component3.getPreferredSize();
					if (lineHeight < preferredSize.height) {
						lineHeight = preferredSize.height;
					}
					component3.setBounds(x, TO_BE_SET_IN_PHASE2, preferredSize.width,
							preferredSize.height);
					x += preferredSize.width + 2;
				}
				preferredSize = component4.getPreferredSize();
				if (lineHeight < preferredSize.height) {
					lineHeight = preferredSize.height;
				}
				component4.setBounds(x, TO_BE_SET_IN_PHASE2, preferredSize.width,
						preferredSize.height);
				x += preferredSize.width + 5;
				// These 4 pixels are the gap that phase 2 adds above each editor row.
				lineHeight += 4;
				prefHeight += lineHeight;
				nonResizableHeight += lineHeight;
				if (prefWidth < x) {
					prefWidth = x;
				}
				// skip the editor's other components, already laid out above
				i += 2;
			}
			else if (layoutInfo instanceof
					AVCustomEditor) {
				AVCustomEditor avCustomEditor = (AVCustomEditor)layoutInfo;
				JComponent component = avCustomEditor.getComponent();
				// Only x is known now; width and height depend on the parent's size and are set in
				// phase 2.
				int x = x0 + 16 + 16*(avCustomEditor.nestingLevel - 1);
				component.setBounds(x, TO_BE_SET_IN_PHASE2, TO_BE_SET_IN_PHASE2,
						TO_BE_SET_IN_PHASE2);
				Dimension minimumSize = component.getMinimumSize();
				// The minimum size is used here, so the preferred size reserves the smallest space
				// each custom editor accepts.
				prefHeight += minimumSize.height + 4;
				if (prefWidth < minimumSize.width) {
					prefWidth = minimumSize.width;
				}
			}
			else if (comp instanceof JLabel || comp instanceof Link) {
				Dimension preferredSize = comp.getPreferredSize();
				int nestingLevel = ((Integer)layoutInfo).intValue();
				int x = x0 + 16 + 16*(nestingLevel - 1);
				int lineHeight = preferredSize.height;
				comp.setBounds(x, TO_BE_SET_IN_PHASE2, preferredSize.width, lineHeight);
				x += preferredSize.width + 5;
				// These 10 pixels match the gap that phase 2 adds above each label or link.
				lineHeight += 10;
				prefHeight += lineHeight;
				nonResizableHeight += lineHeight;
				if (prefWidth < x) {
					prefWidth = x;
				}
			}
			else if (comp instanceof FSeparator) {
				Dimension preferredSize = comp.getPreferredSize();
				int nestingLevel = ((Integer)layoutInfo).intValue();
				// A separator is indented one level further than a label with the same nesting
				// level, because the level is not reduced by 1.
				int x = x0 + 16 + 16*nestingLevel;
				int lineHeight = preferredSize.height;
				comp.setBounds(x, TO_BE_SET_IN_PHASE2, TO_BE_SET_IN_PHASE2, lineHeight);
				lineHeight += 10;
				prefHeight += lineHeight;
				nonResizableHeight += lineHeight;
			}
		}
		// prefWidth so far is measured from the left inset, so only the right inset is truly
		// added; prefHeight gets both insets.
		prefWidth += insets.left + insets.right;
		prefHeight += insets.top + insets.bottom;
		panelPrefSize = new Dimension(prefWidth, prefHeight);
	}

	/**
	 * Finds the widest component1 and component2 over labelled editor rows only; checkbox rows do
	 * not widen the columns. Example: rows with labels 80 and 120 pixels wide give settingWidth1 =
	 * 120.
	 */
	private void calcSettingEditorsWidths(Container parent) {
		settingWidth1 = 0;
		settingWidth2 = 0;
		int componentCount = parent.getComponentCount();
		for (int i = 0; i < componentCount; i++) {
			Component comp = parent.getComponent(i);
			Object layoutInfo = componentsToEditors.get(comp);
			if (layoutInfo instanceof AVSettingEditor) {
				AVSettingEditor avSettingEditor = (AVSettingEditor)layoutInfo;
				JComponent component1 = avSettingEditor.getComponent1();
				JComponent component2 = avSettingEditor.getComponent2();
				// skip the editor's remaining components
				if (component1 != null) {
					Dimension preferredSize = component1.getPreferredSize();
					if (settingWidth1 < preferredSize.width) {
						settingWidth1 = preferredSize.width;
					}
					preferredSize = component2.getPreferredSize();
					if (settingWidth2 < preferredSize.width) {
						settingWidth2 = preferredSize.width;
					}
					// Together with the loop increment this skips the row's four components; 2
					// skips the three components of a checkbox row.
					i += 3;
				}
				else {
					i += 2;
				}
			}
		}
	}

	/**
	 * Stacks rows from the top inset downward, keeping the x and width set by phase 1. Within a
	 * row each component is centred vertically on the tallest one, unless the editor is multiline,
	 * where all are top-aligned and component4 moves down by 3. Example: a 24-pixel row with a
	 * 20-pixel component places it at y + 2.
	 */
	private void layoutPhase2(Container parent) {
		Insets insets = parent.getInsets();
		int parentWidth = parent.getWidth() - insets.left - insets.right;
		int parentHeight = parent.getHeight() - insets.top - insets.bottom;
		int customEditorHeight;
		if (customEditorsCount > 0) {
			// Example: a 500-pixel content height, 300 pixels of fixed rows and 2 custom editors
			// give each editor 100 pixels. The 4-pixel gaps above custom editors are not
			// subtracted.
			customEditorHeight = (parentHeight - nonResizableHeight)/customEditorsCount;
		} else {
			customEditorHeight = 0;
		}
		int y = insets.top;
		int componentCount = parent.getComponentCount();
		for (int i = 0; i < componentCount; i++) {
			Component comp = parent.getComponent(i);
			Object layoutInfo = componentsToEditors.get(comp);
			if (layoutInfo instanceof AVSettingEditor) {
				y += 4;
				AVSettingEditor avSettingEditor = (AVSettingEditor)layoutInfo;
				boolean isMultiline = avSettingEditor.getUseMultiline();
				JComponent component1 = avSettingEditor.getComponent1();
				JComponent component2 = avSettingEditor.getComponent2();
				JComponent component3 = avSettingEditor.getComponent3();
				JComponent component4 = avSettingEditor.getComponent4();
				int lineHeight = 0;
				int height1 = 0;
				boolean checkboxSetting = component1 == null;
				if (!checkboxSetting) {
					height1 = component1.getHeight();
					if (lineHeight < height1) {
						lineHeight = height1;
					}
					i++;
				}
				// Phase 1 left component2's height at -1, so the preferred height is taken here.
				Dimension preferredSize2 = component2.getPreferredSize();
				int height2 = preferredSize2.height;
				if (lineHeight < height2) {
					lineHeight = height2;
				}
				int height3 = component3.getHeight();
				if (lineHeight < height3) {
					lineHeight = height3;
				}
				int height4 = component4.getHeight();
				if (lineHeight < height4) {
					lineHeight = height4;
				}
				if (!checkboxSetting) {
					component1.setBounds(component1.getX(), isMultiline ? y : y +
							((lineHeight - height1) >> 1),
							component1.getWidth(), height1);
				}
				component2.setBounds(component2.getX(), isMultiline ?
						y : y + ((lineHeight - height2) >> 1), component2.getWidth(),
						height2);
				component3.setBounds(component3.getX(), isMultiline ? y : y +
						((lineHeight - height3) >> 1),
						component3.getWidth(), height3);
				component4.setBounds(component4.getX(), isMultiline ? y + 3 :
						y + ((lineHeight - height4) >> 1),
						component4.getWidth(), height4);
				i += 2;
				y += lineHeight;
			}
			else if (layoutInfo instanceof
					AVCustomEditor) {
				y += 4;
				AVCustomEditor avCustomEditor = (AVCustomEditor)layoutInfo;
				JComponent component = avCustomEditor.getComponent();
				int x = component.getX();
				// The custom editor stretches to 5 pixels short of the content width.
				component.setBounds(x, y, parentWidth - x - 5, customEditorHeight);
				y += customEditorHeight;
			}
			else if (comp instanceof JLabel || comp instanceof Link) {
				y += 10;
				int lineHeight = comp.getHeight();
				comp.setBounds(comp.getX(), y, comp.getWidth(), lineHeight);
				y += lineHeight;
			}
			else if (comp instanceof FSeparator) {
				y += 10;
				int x = comp.getX();
				int lineHeight = comp.getHeight();
				// Without custom editors the separator spans the cached preferred width; with them
				// it spans the actual parent width.
				int width = ((customEditorsCount == 0) ? panelPrefSize.width :
					parentWidth) - x - 5;
				comp.setBounds(x, y, width, lineHeight);
				y += lineHeight;
			}
		}
	}

}
