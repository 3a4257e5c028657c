/*
 * Extends the Swing split pane so the divider can be hidden by setting its size to zero and given
 * its own border. addImpl remembers the component added under the divider constraint, and
 * setDividerSize later switches that component's visibility. setDividerBorder instead reaches the
 * divider through a basic split pane UI.
 */
package com.telteno.common.awt;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class FSplitPane extends JSplitPane {
    public FSplitPane() {
    }

    public FSplitPane(int newOrientation) {
        super(newOrientation);
    }

    public FSplitPane(int newOrientation, boolean newContinuousLayout) {
        super(newOrientation, newContinuousLayout);
    }

    public FSplitPane(int newOrientation, boolean newContinuousLayout,
                      Component newLeftComponent, Component newRightComponent) {
        super(newOrientation, newContinuousLayout, newLeftComponent, newRightComponent);
    }

    public FSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent) {
        super(newOrientation, newLeftComponent, newRightComponent);
    }

    private Component currentDivider;

    /**
     * The last component added under the divider constraint is kept, so a UI that installs a new
     * divider replaces the reference. The constraint is compared by identity with the shared
     * constant.
     */
    public void addImpl(Component comp, Object constraints, int index) {
        if (constraints == JSplitPane.DIVIDER) {
            currentDivider = comp;
        }
        super.addImpl(comp, constraints, index);
    }

    public void setDividerSize(int newSize) {
        // Visibility changes only when a divider has been recorded and the size really changes.
        // For example, 8 to 0 hides it, 0 to 8 shows it again, and 8 to 8 leaves it alone.
        if (currentDivider != null && getDividerSize() != newSize) {
            currentDivider.setVisible(newSize != 0);
        }
        super.setDividerSize(newSize);
    }

    public void setDividerBorder(Border border) {
        // With any UI that is not a basic split pane UI, or before that UI has a divider, the call
        // does nothing.
        if (getUI() instanceof BasicSplitPaneUI) {
            BasicSplitPaneUI splitUI = (BasicSplitPaneUI) getUI();
            BasicSplitPaneDivider divider = splitUI.getDivider();
            if (divider != null) {
                divider.setBorder(border);
            }
        }
    }
}
