/*
 * Tab pane that, on each selection change through setSelectedIndex, hides the outgoing tab's
 * component and shows the incoming one. selectedIndex caches the last index passed in, and
 * oldSelectedIndex the one before it, which getPreviousSelectedIndex returns. removeTabAt resets
 * the cache from the pane after a removal. The pane also keeps a border-painted flag and reports
 * FTabbedPaneUI as its UI class ID, the key under which the look and feel's UI class is looked up.
 */
package com.telteno.shaded.common.awt;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class FTabbedPane extends JTabbedPane implements Debug {
    final JTrace T = JTrace.CREATE_TRACE();
    private static final String uiClassID = "FTabbedPaneUI";
    private boolean borderPainted;

    /**
     * A value of -1 means no index has yet been passed to setSelectedIndex.
     */
    private int selectedIndex = -1;
    private int oldSelectedIndex = -1;

    public FTabbedPane() {
        this(JTabbedPane.TOP, true);
    }

    public FTabbedPane(int tabPlacement) {
        this(tabPlacement, true);
    }

    public FTabbedPane(boolean borderPainted) {
        this(JTabbedPane.TOP, borderPainted);
    }

    public FTabbedPane(int tabPlacement, boolean borderPainted) {
        super(tabPlacement);
        setBorderPainted(borderPainted);
    }

    /**
     * After a removal the pane may select a tab whose component an earlier switch had hidden, so
     * that component is shown again. The cache then follows the pane, and oldSelectedIndex is left
     * as it was.
     */
    public void removeTabAt(int index) {
        super.removeTabAt(index);
        Component selectedComponent = getSelectedComponent();
        if (selectedComponent != null && !selectedComponent.isVisible()) {
            selectedComponent.setVisible(true);
        }
        selectedIndex = getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        // An index equal to both the cached one and the current selection is ignored completely:
        // no hiding or showing, and neither field nor the focus property changes.
        if (index != selectedIndex || index != getSelectedIndex()) {
            Component selectedComponent = getSelectedComponent();
            Component oldSelectedComponent = selectedComponent;
            // The outgoing component is hidden before the switch, so that only the newly selected
            // one stays visible.
            if (selectedComponent != null && selectedComponent.isVisible()) {
                selectedComponent.setVisible(false);
            }
            // For example, selecting 2 while 0 is cached leaves oldSelectedIndex at 0 and
            // selectedIndex at 2.
            oldSelectedIndex = selectedIndex;
            selectedIndex = index;
            super.setSelectedIndex(index);
            selectedComponent = getSelectedComponent();
            if (selectedComponent != null && !selectedComponent.isVisible()) {
                selectedComponent.setVisible(true);
            }
            // Stores the component now shown, or null if none, as the focus.initial client
            // property.
            putClientProperty("focus.initial", selectedComponent);
        }
    }

    public int getPreviousSelectedIndex() {
        return oldSelectedIndex;
    }

    /**
     * Stores the flag and repaints; the constructor also calls this to set the initial value.
     */
    public void setBorderPainted(boolean borderPainted) {
        this.borderPainted = borderPainted;
        repaint();
    }

    public boolean isBorderPainted() {
        return borderPainted;
    }

    /**
     * Returns the name of the L&F class that renders this component.
     *
     * @return "FTabbedPaneUI"
     * @see JComponent#getUIClassID
     * @see UIDefaults#getUI
     */
    public String getUIClassID() {
        return uiClassID;
    }


}
