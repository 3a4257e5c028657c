/*
 * A tab panel built from a row or column of toggle buttons above or beside a content area that
 * shows the selected tab's component by itself. buttonList, componentList and indexesHash are kept
 * in step: the button and component of a tab share one list index, and indexesHash maps each
 * button's text to that index, shifted on every insert and remove. The buttons share a
 * ButtonGroup, so selecting one clears the others; the item listener turns each SELECTED event
 * into showTab, which swaps the content and notifies change listeners. Arrow keys move focus and
 * selection around the buttons with wrap-around, and a custom focus policy lets only the selected
 * button take focus inside the button strip and sends Tab straight on to the outer focus cycle.
 * Focus events from the buttons are passed on to this panel's own focus listeners.
 */
package com.telteno.fsa.ui.av;

import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FGridLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.FEventListenerList;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SortingFocusTraversalPolicy;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FToggleTabbedPane extends FPanel implements Debug
{
    static final JTrace T = JTrace.CREATE_TRACE();

    // tabPlacement >>
    public static final int TOP = 1;
    /**
     * createUI tests only for TOP, so any other value, not just LEFT, gets the vertical button
     * column.
     */
    public static final int LEFT = 2;

    protected int tabPlacement = TOP;

    /**
     * 0 for the top layout and 1 for the side layout; it is handed to every FancyTabButton that
     * createButton makes.
     */
    protected int buttonStyle;

    protected FPanel buttonPanel;
    protected FPanel tabPanel;
    private FArrayList buttonList = new FArrayList();
    private FArrayList componentList = new FArrayList();
    /**
     * Keyed by button text, so tabs with the same title share one entry and indexOfTab returns
     * whichever index was written last.
     */
    private Hashtable indexesHash = new Hashtable();

    /**
     * Keeps at most one tab button selected at a time; that is what makes the buttons behave as
     * exclusive tabs.
     */
    private ButtonGroup buttonGroup = new ButtonGroup();
    private final FEventListenerList changeListeners = new FEventListenerList();

    private ItemListener buttonListener;
    private FocusListener focusEventsRelay;

    public FToggleTabbedPane(int tabPlacement)
    {
        this(tabPlacement, true);
    }

    public FToggleTabbedPane(int tabPlacement, boolean sameSizedTabs)
    {
        super(new FGridBagLayout());

        this.tabPlacement = tabPlacement;
        createUI(sameSizedTabs);
    }

    private void createUI(boolean sameSizedTabs)
    {
        // A default GridLayout with a single cell, so the one component showTab puts here fills
        // the whole content area.
        tabPanel = new FPanel(new GridLayout());

        if (tabPlacement == TOP)
        {
            buttonStyle = 0;
            // The sameSizedTabs flag is passed on only in this horizontal branch; the vertical
            // layout below does not use it.
            buttonPanel = new FPanel(new FGridLayout(1, -1, -1, 0, sameSizedTabs));
            add(buttonPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 0, 0, 8, -1, 0, 0, 0));
            add(tabPanel,   FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, 1, 0, 0, 0, 0, 0, 0));
        } else
        {
            // The button column goes in grid column 0 and the content in column 1, so the tabs sit
            // to the left of the content.
            buttonStyle = 1;
            buttonPanel = new FPanel(new FGridLayout(-1, 1, 0, 5));
            add(buttonPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 0, 0, 8, 0, 0, 0, 0));
            add(tabPanel,   FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, 1, 0, 0, 0, 0, 0, 0));
        }
        // All three panels are non-opaque so the parent's background shows between and behind the
        // tab buttons.
        setOpaque(false);
        tabPanel.setOpaque(false);
        buttonPanel.setOpaque(false);

        buttonListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Selecting a tab also sends DESELECTED for the button the group clears; reacting
                // only to SELECTED gives exactly one showTab per switch.
                if (e.getStateChange()==ItemEvent.SELECTED)
                {
                    int index = buttonList.indexOf(e.getSource());
                    if (index!=-1)
                        showTab(index);
                }
            }
        };

        class ArrowsListener implements ActionListener
        {
            private final int keyCode;

            ArrowsListener(int keyCode)
            {
                this.keyCode = keyCode;
            }

            public void actionPerformed(ActionEvent e)
            {
                // Nothing happens unless a tab button itself holds permanent focus, so the arrow
                // keys are left alone for any other component.
                Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
                int currentIndex = buttonList.indexOf(component);
                if (currentIndex == -1)
                    return;
                int nextIndex = -1;
                int tabCount = buttonList.size();
                // The index wraps around: with 3 tabs, Left on tab 0 moves to tab 2, and Right on
                // tab 2 moves to tab 0.
                if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_UP)
                {
                    nextIndex = currentIndex - 1;
                    if (nextIndex < 0)
                        nextIndex = tabCount - 1;
                } else if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_DOWN)
                {
                    nextIndex = currentIndex + 1;
                    if (nextIndex == tabCount)
                        nextIndex = 0;
                }
                // nextIndex is still -1 only for a key code that is not one of the four arrows.
                if (nextIndex != -1)
                {
                    FancyTabButton nextButton = (FancyTabButton)buttonList.get(nextIndex);
                    nextButton.requestFocusInWindow();
                    // setSelected fires the item listener, so the new tab's content is shown as
                    // focus moves.
                    nextButton.setSelected(true);
                }
            }
        }

        // Only the two arrows along the strip are bound: Left/Right for a top row, Up/Down for a
        // side column.
        if (tabPlacement == TOP)
        {
            ArrowsListener leftArrowListener = new ArrowsListener(KeyEvent.VK_LEFT);
            ArrowsListener rightArrowListener = new ArrowsListener(KeyEvent.VK_RIGHT);

            buttonPanel.registerKeyboardAction(leftArrowListener,  KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
                                               WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            buttonPanel.registerKeyboardAction(rightArrowListener, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
                                               WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        } else
        {
            ArrowsListener upArrowListener = new ArrowsListener(KeyEvent.VK_UP);
            ArrowsListener downArrowListener = new ArrowsListener(KeyEvent.VK_DOWN);

            buttonPanel.registerKeyboardAction(upArrowListener,  KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                                               WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            buttonPanel.registerKeyboardAction(downArrowListener, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                                               WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }

        // Making the strip its own focus cycle root lets the policy below decide how focus enters
        // and leaves it.
        buttonPanel.setFocusCycleRoot(true);
        buttonPanel.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy()
        {
            public Component getComponentAfter(Container focusCycleRoot, Component component)
            {
                // accept admits only the selected button, so the first and last components are
                // both that button. Tab and Shift-Tab therefore always leave the strip, going to
                // the component after or before buttonPanel in the enclosing cycle.
                if (component == getLastComponent(focusCycleRoot))
                {
                    // If current component is the last component, forwarding
                    // focus traversal request to "outer" one, but ...
                    Container focusCycleRootAncestor = focusCycleRoot.getFocusCycleRootAncestor();
                    FocusTraversalPolicy focusTraversalPolicy = focusCycleRootAncestor.getFocusTraversalPolicy();

                    // issuing downCycle<whatever> taversal (ordinary one would do since current component
                    // is the last one anyway) is not necessary, and our tab have components inside which are not
                    // focuscycleroots (is this ok?) and this means that issuing downCycle traversal will
                    // cause deactivation of focus cycle from current one so we need to disable this temporally

                    SortingFocusTraversalPolicy sortingFocusTraversalPolicy = null;
                    boolean oldImplicitDownCycleTraversal = true;
                    if (focusTraversalPolicy instanceof SortingFocusTraversalPolicy)
                    {
                        sortingFocusTraversalPolicy = (SortingFocusTraversalPolicy)focusTraversalPolicy;
                        oldImplicitDownCycleTraversal = sortingFocusTraversalPolicy.getImplicitDownCycleTraversal();
                        // Implicit down-cycle is turned off only for this one lookup. Otherwise
                        // the outer policy might go down into a focus cycle root instead of moving
                        // past the strip.
                        sortingFocusTraversalPolicy.setImplicitDownCycleTraversal(false);
                    }

                    Component componentAfter = focusTraversalPolicy.getComponentAfter(focusCycleRootAncestor, focusCycleRoot);

                    // The outer policy's setting is put back straight away so other traversals
                    // through it behave as before.
                    if (sortingFocusTraversalPolicy != null)
                        sortingFocusTraversalPolicy.setImplicitDownCycleTraversal(oldImplicitDownCycleTraversal);

                    return componentAfter;
                }
                return super.getComponentAfter(focusCycleRoot, component);
            }

            public Component getComponentBefore(Container focusCycleRoot, Component component)
            {
                // Mirrors getComponentAfter for backward traversal: from the selected button,
                // focus moves to whatever precedes buttonPanel in the outer cycle.
                if (component == getFirstComponent(focusCycleRoot))
                {
                    // If current component is the first component, forwarding
                    // focus traversal request to "outer" one, but ...
                    Container focusCycleRootAncestor = focusCycleRoot.getFocusCycleRootAncestor();
                    FocusTraversalPolicy focusTraversalPolicy = focusCycleRootAncestor.getFocusTraversalPolicy();

                    // issuing downCycle<whatever> taversal (ordinary one would do since current component
                    // is the first one anyway) is not necessary, and our tab have components inside which are not
                    // focuscycleroots (is this ok?) and this means that issuing downCycle traversal will
                    // cause deactivation of focus cycle from current one so we need to disable this temporally

                    SortingFocusTraversalPolicy sortingFocusTraversalPolicy = null;
                    boolean oldImplicitDownCycleTraversal = true;
                    if (focusTraversalPolicy instanceof SortingFocusTraversalPolicy)
                    {
                        sortingFocusTraversalPolicy = (SortingFocusTraversalPolicy)focusTraversalPolicy;
                        oldImplicitDownCycleTraversal = sortingFocusTraversalPolicy.getImplicitDownCycleTraversal();
                        sortingFocusTraversalPolicy.setImplicitDownCycleTraversal(false);
                    }

                    Component componentBefore = focusTraversalPolicy.getComponentBefore(focusCycleRootAncestor, focusCycleRoot);

                    if (sortingFocusTraversalPolicy != null)
                        sortingFocusTraversalPolicy.setImplicitDownCycleTraversal(oldImplicitDownCycleTraversal);

                    return componentBefore;
                }
                return super.getComponentBefore(focusCycleRoot, component);
            }

            protected boolean accept(Component aComponent)
            {
                // Only the selected button may take focus inside the strip; when no tab is
                // selected (for example an empty pane), no button accepts focus.
                int selectedIndex = getSelectedIndex();
                return (
                        selectedIndex != -1 &&
                        aComponent == buttonList.get(selectedIndex) &&
                        super.accept(aComponent)
                       );
            }
        });

        focusEventsRelay = new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                fireFocusEvent(e);
            }

            public void focusLost(FocusEvent e)
            {
                fireFocusEvent(e);
            }
        };
    }

    private void fireFocusEvent(FocusEvent event)
    {
        // The event object is changed in place so that listeners see this pane, not the individual
        // button, as the source.
        event.setSource(this);

        FocusListener[] focusListeners = getFocusListeners();
        // Listeners are called from the last registered to the first; focus event IDs other than
        // gained and lost are ignored.
        for (int i=focusListeners.length; --i>=0;)
        {
            FocusListener focusListener = focusListeners[i];
            if (event.getID() == FocusEvent.FOCUS_GAINED)
                focusListener.focusGained(event);
            else if (event.getID() == FocusEvent.FOCUS_LOST)
                focusListener.focusLost(event);
        }
    }

    public void addTab(String title, JComponent component)
    {
        FancyTabButton button = createButton(title, null);
        // Appends the new tab after the existing ones.
        insertTabAt(button, component, buttonList.size());
    }

    public void addTab(String title, Icon icon, JComponent component)
    {
        FancyTabButton button = createButton(title, icon);
        insertTabAt(button, component, buttonList.size());
    }

    public void insertTabAt(String title, JComponent component, int index)
    {
        FancyTabButton button = createButton(title, null);
        insertTabAt(button, component, index);
    }

    public void insertTabAt(String title, Icon icon, JComponent component, int index)
    {
        FancyTabButton button = createButton(title, icon);
        insertTabAt(button, component, index);
    }

    private void insertTabAt(FancyTabButton button, JComponent tabComponent, int buttonIndex)
    {
        // An index outside 0..size, where size itself means append, is silently ignored and the
        // button is dropped.
        if (buttonIndex >= 0 && buttonIndex <= buttonList.size())
        {
            // Tabs at or after the insertion point move up one before the new tab is stored. For
            // example, with A at 0 and B at 1, inserting C at 1 moves B to 2 and gives C index 1.
            for (int i=0; i<buttonList.size(); i++)
            {
                FancyTabButton iButton = (FancyTabButton) buttonList.get(i);
                int iIndex = ((Integer) indexesHash.get(iButton.getText())).intValue();
                if (iIndex >= buttonIndex)
                    indexesHash.put(iButton.getText(), new Integer(iIndex+1));
            }

            buttonGroup.add(button);

            button.addItemListener(buttonListener);

            buttonList.add(buttonIndex, button);
            componentList.add(buttonIndex, tabComponent);

            indexesHash.put(button.getText(), new Integer(buttonIndex));

            // Container.add always appends, so a mid-list insert rebuilds the panel from
            // buttonList to keep the on-screen order equal to the index order.
            if (buttonIndex == buttonList.size() - 1)
            {
                buttonPanel.add(button);
            } else
            {
                buttonPanel.removeAll();
                for (int i=0; i<buttonList.size(); i++)
                    buttonPanel.add((FancyTabButton)buttonList.get(i));
            }

            // Only the first tab added is selected automatically, and that selection shows its
            // component through the item listener; later inserts leave the current selection
            // unchanged.
            if (buttonList.size() == 1)
                setSelectedIndex(0);
        }
    }

    private FancyTabButton createButton(String tabName, Icon icon)
    {
        FancyTabButton button = new FancyTabButton(buttonStyle, tabName, icon);
        // Every button forwards its focus events through the relay, which is how this pane reports
        // focus on its tabs.
        button.addFocusListener(focusEventsRelay);
        return button;
    }

    public boolean isTabButtonsContains(int x, int y)
    {
        // The point is tested against buttonPanel's bounds, which are relative to this pane, so x
        // and y must be in this pane's coordinates.
        return buttonPanel.getBounds().contains(x, y);
    }

    public void setSelectedIndex(int index)
    {
        // Indexes at or past the tab count are ignored. Reselecting the tab that is already
        // selected does nothing and fires no change event.
        if (index < componentList.size())
        {
            FancyTabButton button = (FancyTabButton) buttonList.get(index);
            if (!button.isSelected())
            {
                KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                Component focusOwner = keyboardFocusManager.getFocusOwner();
                // Focus moves to the button only if something inside this pane already owned
                // focus, so selecting a tab from code does not take focus from other parts of the
                // window.
                if (focusOwner != null && this.isAncestorOf(focusOwner))
                {
                    // Some component owns focus in current window
                    // and belongs to current window. So we take
                    // focus.
                    button.requestFocusInWindow();
                }
                // Selecting through the ButtonGroup clears the old button, and the item listener
                // then shows the new content.
                button.setSelected(true);
            }
        }
    }

    public int indexOfTab(String title)
    {
        Integer value = (Integer) indexesHash.get(title);
        if (value!=null)
            return (value).intValue();
        else
            return -1;
    }

    public void removeTab(int index)
    {
        if (!(index >= 0 && index < getTabCount()))
            return;

        // Tabs after the removed one move down one. For example, removing B at 1 from A0, B1, C2
        // leaves C at 1.
        for (int i=0; i<buttonList.size(); i++)
        {
            FancyTabButton iButton = (FancyTabButton) buttonList.get(i);
            int iIndex = ((Integer) indexesHash.get(iButton.getText())).intValue();
            if (iIndex > index)
                indexesHash.put(iButton.getText(), new Integer(iIndex-1));
        }

        FancyTabButton button = (FancyTabButton) buttonList.get(index);
        buttonGroup.remove(button);
        buttonPanel.remove(button);
        buttonList.remove(index);
        componentList.remove(index);
        indexesHash.remove(button.getText());

        // The tab that now holds the same index is selected, or the one before it if the last tab
        // was removed; this happens whether or not the removed tab was the selected one. For
        // example, removing index 2 of 3 selects index 1.
        if (index >= buttonList.size())
            index--;

        if (index >= 0)
            setSelectedIndex(index);
        else
        {
            tabPanel.removeAll();
            revalidate();
            repaint();
            fireTabChanged();
        }
    }

    private void showTab(int index)
    {
        // The content area only ever holds the single component of the shown tab.
        tabPanel.removeAll();
        tabPanel.add((Component) componentList.get(index));
        revalidate();
        repaint();
        fireTabChanged();
    }

    public int getSelectedIndex()
    {
        // Returns the highest-index selected button, or -1 when none is selected, for example in
        // an empty pane.
        for (int i=buttonList.size(); --i>=0;)
        {
            FancyTabButton button = (FancyTabButton) buttonList.get(i);
            if (button.isSelected())
                return i;
        }
        return -1;
    }

    public int getTabCount()
    {
        return buttonList.size();
    }

    public JComponent getTabAt(int i)
    {
        return (JComponent) componentList.get(i);
    }

    public String getSelectedTabName()
    {
        int i = getSelectedIndex();
        if (i != -1)
            return getTabName(i);
        // Returns null rather than a name when no tab is selected.
        return null;
    }

    public String getTabName(int i)
    {
        FancyTabButton tabButton = (FancyTabButton) buttonList.get(i);
        return tabButton.getText();
    }

    public void addChangeListener(ChangeListener listener)
    {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        changeListeners.remove(listener);
    }

    /**
     * The listener is attached to the button, so it stays with that tab even if later inserts or
     * removals change its index.
     */
    public void addTabMouseListener(int index, MouseListener l)
    {
        ((Component) buttonList.get(index)).addMouseListener(l);
    }

    public void removeTabMouseListener(int index, MouseListener l)
    {
        ((Component) buttonList.get(index)).removeMouseListener(l);
    }

    private void fireTabChanged()
    {
        ChangeEvent event = new ChangeEvent(this);

        Object[] listeners = changeListeners.getListenerList();
        // Every element is cast to ChangeListener and called from last to first with one shared
        // event. This happens once per showTab and when the last tab is removed.
        for (int i=listeners.length; --i>=0;)
            ((ChangeListener)listeners[i]).stateChanged(event);
    }
}
