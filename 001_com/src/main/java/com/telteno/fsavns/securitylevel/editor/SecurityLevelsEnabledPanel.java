/*
 * Shows one enabled checkbox and one clear link per row of the security levels table model, laid
 * out in mainPanel, and turns user actions on them into action events sent to registered
 * listeners, with commands such as "selected3", "deselected3", "clear3" or "force3". The owner
 * calls init, setupModel and setupHeight, then start. After that, update or updateOneRow re-reads
 * the model, and update also adds or removes row widgets to match the model's row count. During
 * these refreshes this panel's listeners are detached, so programmatic setSelected calls do not
 * come back as user commands. A popup trigger on a checkbox or link opens a menu with clear and
 * force for that row.
 */
package com.telteno.fsavns.securitylevel.editor;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * This panel shows enabled checkboxes + clear links
 * for every security level of current profile
 */
final class SecurityLevelsEnabledPanel extends FPanel
        implements ActionListener, ItemListener, MouseListener {

    /**
     * Ctrl+Shift+X and Ctrl+Shift+Z are shown as accelerators on the clear and force context-menu
     * items.
     */
    static final KeyStroke clearKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X,
            InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    static final KeyStroke forceKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z,
            InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);

    private final FsaInternalApi fsa;
    /**
     * Source of the row count and of each row's inherited, enabled and default flags; it must be
     * set through setupModel before start or update.
     */
    private SecurityLevelsPolicyTableModel tableModel;
    /**
     * When true, every checkbox is disabled and this panel's listeners are never attached. init
     * must run before start, because update decides from this flag whether to detach and reattach
     * listeners.
     */
    private boolean isReadOnly;

    private final FPopupMenu contextMenu = new FPopupMenu();
    private final FMenuItem clearMenuItem = new FMenuItem(ResourceUtils.getResourceString("clear"));
    private final FMenuItem forceMenuItem = new FMenuItem(ResourceUtils.getResourceString("force"));

    /**
     * boxes.get(i) and links.get(i) belong to table row i; update grows and shrinks both lists
     * only at the end.
     */
    private final List<FCheckBox> boxes;
    private final List<Link> links;

    private int size = 0; // links.size() == boxes.size() == size of the panel
    /**
     * Applied as minimum and preferred height only to widgets created after it is set, so
     * setupHeight should come before start.
     */
    private int height;   // height of every element

    private final FPanel mainPanel = new FPanel();
    private final FPanel lowerPanel = new FPanel();

    /**
     * Chain built by AWTEventMulticaster; it is null while no listener is registered, which is why
     * each dispatch checks for null.
     */
    private ActionListener actionListener;

    /**
     * Checkbox or link on which the popup was last triggered; the menu item handlers look it up in
     * links, then in boxes, to find the row.
     */
    private Component contextMenuInvoker = null;

    SecurityLevelsEnabledPanel(final FsaInternalApi fsa) {
        super(new FGridBagLayout());
        this.fsa = fsa;

        // clear everything
        size = 0;
        removeAll();
        boxes = new ArrayList<FCheckBox>();
        links = new ArrayList<Link>();

        // The two-row shape is only a start, since update resets the row count to the model size.
        // GridLayout derives the column count from the number of components when rows is non-zero,
        // so 3 rows holding 6 widgets give 2 columns: checkbox, then link.
        mainPanel.setLayout(new GridLayout(2, 1));
        // lay out components
        add(mainPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        // lowerPanel is the only part with vertical weight 1.0, so it takes the spare height and
        // keeps mainPanel's rows at the top.
        add(lowerPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        // create popup menu for this panel
        createContextMenu();
    }

    void init(boolean isReadOnlyMode) {
        this.isReadOnly = isReadOnlyMode;
    }

    public void addActionListener(ActionListener l) {
        // Registering a listener also enables mouse events on the panel itself.
        actionListener = AWTEventMulticaster.add(actionListener, l);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void removeActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    void setupModel(SecurityLevelsPolicyTableModel tableModel) {
        this.tableModel = tableModel;
    }

    void setupHeight(int rowHeight) {
        this.height = rowHeight;
    }

    void start() {
        update();
    }

    /**
     * Refreshes one row the same way update does, without changing the row count; row must be
     * below the current size.
     */
    void updateOneRow(int row) {
        FCheckBox cBox;
        Link cLink;
        boolean shouldClear, isSelected, isDefault;
        cLink = links.get(row);
        cBox = boxes.get(row);
        // disable all listeners
        if (!isReadOnly) {
            cBox.removeItemListener(this);
            cLink.removeActionListener(this);
            cBox.removeMouseListener(this);
            cLink.removeMouseListener(this);
        }
        // A field set locally (not inherited) shows the clear link and an undimmed checkbox; an
        // inherited field hides the link and dims the box.
        shouldClear = !tableModel.isEnabledFieldInherited(row);
        isSelected = tableModel.isEnabledRow(row);
        isDefault = tableModel.isDefaultRow(row);
        if (cLink.isVisible() != shouldClear)
            cLink.setVisible(shouldClear);
        if (cBox.isSelected() != isSelected)
            cBox.setSelected(isSelected);
        if (cBox.isDimmed() == shouldClear)
            cBox.setDimmed(!shouldClear);
        // The default level's checkbox is disabled so it cannot be toggled here; read-only mode
        // then disables every box.
        if (cBox.isEnabled() == isDefault)
            cBox.setEnabled(!isDefault);
        if (isReadOnly)
            cBox.setEnabled(false);
        // enable listeners back
        if (!isReadOnly) {
            cBox.addItemListener(this);
            cLink.addActionListener(this);
            cBox.addMouseListener(this);
            cLink.addMouseListener(this);
        }
    }

    /**
     * Detaches listeners, resizes the widget lists to the model's row count, copies each row's
     * flags and then reattaches listeners; the model and height must be set beforehand.
     */
    void update() {
        FCheckBox cBox;
        Link cLink;
        boolean shouldClear, isSelected, isDefault;
        final int realSize = tableModel.getRowCount();
        // disable all listeners
        for (int i = 0; i < size; i++) {
            cBox = boxes.get(i);
            cLink = links.get(i);
            if (!isReadOnly) {
                cBox.removeItemListener(this);
                cLink.removeActionListener(this);
                cBox.removeMouseListener(this);
                cLink.removeMouseListener(this);
            }
        }
        // check the size
        if (realSize < size) {
            // remove rows at the end
            for (int i = size - 1; i >= realSize; i--) {
                mainPanel.remove((Component) boxes.get(i));
                mainPanel.remove((Component) links.get(i));
                boxes.remove(i);
                links.remove(i);
            }
            ((GridLayout) mainPanel.getLayout()).setRows(realSize);
            UiUtils.revalidateAndRepaint(mainPanel);
        } else if (realSize > size) {
            // add new rows at the end
            ((GridLayout) mainPanel.getLayout()).setRows(realSize);
            for (int i = size; i < realSize; i++) {
                FCheckBox checkBox = new FCheckBox(ResourceUtils.getResourceString("enabledCheckBox"));
                // Width follows the text, while height is forced to the value from setupHeight.
                Dimension checkBoxSize = new Dimension(checkBox.getPreferredSize().width, height);
                checkBox.setMinimumSize(checkBoxSize);
                checkBox.setPreferredSize(checkBoxSize);
                Link clearLink = new Link(ResourceUtils.getResourceString("clearEnabledLink"));
                Dimension clearLinkSize = new Dimension(clearLink.getPreferredSize().width, height);
                clearLink.setMinimumSize(clearLinkSize);
                clearLink.setPreferredSize(clearLinkSize);
                boxes.add(checkBox);
                links.add(clearLink);
                mainPanel.add(checkBox);
                mainPanel.add(clearLink);
            }
            UiUtils.revalidateAndRepaint(mainPanel);
        }
        // Recorded only after the widget lists match the model, because the state loop below reads
        // the lists up to size.
        size = realSize;

        // now update states of the checkboxes and clear links
        for (int i = 0; i < size; i++) {
            cLink = links.get(i);
            cBox = boxes.get(i);
            shouldClear = !tableModel.isEnabledFieldInherited(i);
            isSelected = tableModel.isEnabledRow(i);
            isDefault = tableModel.isDefaultRow(i);
            if (cLink.isVisible() != shouldClear)
                cLink.setVisible(shouldClear);
            if (cBox.isSelected() != isSelected)
                cBox.setSelected(isSelected);
            if (cBox.isDimmed() == shouldClear)
                cBox.setDimmed(!shouldClear);
            if (cBox.isEnabled() == isDefault)
                cBox.setEnabled(!isDefault);
            if (isReadOnly)
                cBox.setEnabled(false);
        }

        // enable listeners back
        for (int i = 0; i < size; i++) {
            cBox = boxes.get(i);
            cLink = links.get(i);
            if (!isReadOnly) {
                cBox.addItemListener(this);
                cLink.addActionListener(this);
                cBox.addMouseListener(this);
                cLink.addMouseListener(this);
            }
        }
    }

    @Override
    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
        // sub-panels may not exist yet during construction
        if (mainPanel != null) {
            mainPanel.setOpaque(isOpaque);
            lowerPanel.setOpaque(isOpaque);
        }
    }

    /**
     * Both items send their events to actionPerformed, which tells them apart by source.
     */
    private void createContextMenu() {
        clearMenuItem.addActionListener(this);
        clearMenuItem.setAccelerator(clearKeyStroke);
        forceMenuItem.addActionListener(this);
        forceMenuItem.setAccelerator(forceKeyStroke);
        // context menu for enabled table
        contextMenu.add(clearMenuItem);
        contextMenu.add(forceMenuItem);
    }

    public void actionPerformed(final ActionEvent ev) {
        String command;
        Object source = ev.getSource();
        // Menu items find their row from the popup invoker, trying links before boxes; if the
        // invoker is in neither list the index is -1, giving "clear-1" or "force-1".
        if (source.equals(clearMenuItem)) {
            int index = links.indexOf(contextMenuInvoker);
            if (index == -1)
                index = boxes.indexOf(contextMenuInvoker);
            command = "clear" + index;
        } else if (source.equals(forceMenuItem)) {
            int index = links.indexOf(contextMenuInvoker);
            if (index == -1)
                index = boxes.indexOf(contextMenuInvoker);
            command = "force" + index;
        } else
            command = "clear" + links.indexOf(source);
        if (actionListener != null)
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
    }

    public void itemStateChanged(final ItemEvent ev) {
        // The checkbox's position gives the row; toggles on the default row are not forwarded, so
        // no command is sent for them.
        int row = boxes.indexOf(ev.getSource());
        if (!tableModel.isDefaultRow(row)) {
            String command = (ev.getStateChange() == ItemEvent.SELECTED) ? "selected" : "deselected";
            if (actionListener != null)
                actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command + row));
        }
    }

    public void mouseClicked(final MouseEvent ev) {
    }

    public void mouseEntered(final MouseEvent ev) {
    }

    public void mouseExited(final MouseEvent ev) {
    }

    public void mousePressed(final MouseEvent ev) {
        maybeShowContextMenu(ev);
    }

    public void mouseReleased(final MouseEvent ev) {
        maybeShowContextMenu(ev);
    }

    private void maybeShowContextMenu(final MouseEvent ev) {
        // Checked on both press and release because, depending on the platform, the popup trigger
        // arrives on one or the other.
        if (ev.isPopupTrigger()) {
            // save original (unchanged) coordinates for later
            int origX = ev.getX();
            int origY = ev.getY();
            // correct event coordinates
            correctEventCoords(ev);
            // save context-menu owner
            contextMenuInvoker = ev.getComponent();
            // show context menu
            if (this.contextMenuInvoker != null)
                showContextMenu(ev.getComponent(), origX, origY);
        }
    }

    /**
     * Shifts the event point by each component's offset up the parent chain until it reaches this
     * panel, so the point ends in this panel's coordinates; the event's component must lie inside
     * this panel. The menu does not use the shifted point: it gets the coordinates saved before
     * the shift, which are relative to the source component.
     */
    private void correctEventCoords(final MouseEvent ev) {
        Component comp = ev.getComponent();
        while (comp != this) {
            ev.translatePoint(comp.getX(), comp.getY());
            comp = comp.getParent();
        }
    }

    /**
     * Enables clear only when the row's enabled field is set locally, and force only when the
     * selected domain is a SuperDomain, then moves the position so the menu fits.
     */
    private void showContextMenu(final Component source, int x, int y) {
        int row;
        boolean shouldClear;
        boolean domainSelected;

        if (contextMenuInvoker instanceof FCheckBox)
            row = boxes.indexOf(contextMenuInvoker);
        else
            row = links.indexOf(contextMenuInvoker);

        shouldClear = !tableModel.isEnabledFieldInherited(row);
        clearMenuItem.setEnabled(shouldClear);
        domainSelected = fsa.getGUIManager().getSelectedDomain() instanceof SuperDomain;
        forceMenuItem.setEnabled(domainSelected);
        contextMenu.pack();

        // keep the context menu inside the screen and inside the main window
        Point loc = source.getLocationOnScreen();
        Dimension menuSize = contextMenu.getPreferredSize();
        Dimension scr = source.getToolkit().getScreenSize();

        // Example: source at screen x 900, click x 50, menu 120 wide, screen 1024 wide. Since
        // 900+50+120 = 1070 exceeds 1024, x becomes 1024-120-900 = 4.
        if ((loc.x + x + menuSize.width) > scr.getWidth())
            x = (int) scr.getWidth() - menuSize.width - loc.x;

        if ((loc.y + y + menuSize.height) > scr.getHeight())
            y = (int) scr.getHeight() - menuSize.height - loc.y;

        // The main-window check runs last, so when both limits apply, the window edge wins.
        Rectangle mf = fsa.getGUIManager().getMainWindow().getBounds();

        if ((loc.x + x + menuSize.width) > (mf.x + mf.width))
            x = (mf.x + mf.width) - menuSize.width - loc.x;

        if ((loc.y + y + menuSize.height) > (mf.y + mf.height))
            y = (mf.y + mf.height) - menuSize.height - loc.y;

        contextMenu.show(source, x, y);
    }

    /**
     * Measured on throwaway widgets: one checkbox width plus three link widths.
     */
    int getPanelWidth() {
        FCheckBox cBox = new FCheckBox(ResourceUtils.getResourceString("enabledCheckBox"));
        Link cLink = new Link(ResourceUtils.getResourceString("clearEnabledLink"));
        return cBox.getPreferredSize().width + 3 * cLink.getPreferredSize().width;
    }
}
