/*
 * A tab container that keeps two parallel lists, one of toggle buttons and one of content
 * components, whose entries share an index. The buttons sit in a button panel above or to the left
 * of a content panel laid out by a WizardLayout. Selecting a button in the button group fires an
 * item event, and its listener shows the matching component and notifies change listeners.
 * Insertion and removal update both lists, the button group and both panels together. The pane
 * paints its own background and border around the content area, limits keyboard focus on the
 * buttons to the selected one and relays button focus events to its own focus listeners.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SortingFocusTraversalPolicy;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Container for tabbed panels with buttons on the top or left side.
 */
public class FTabbedPane extends FPanel implements SwingConstants {
  static {
    // Runs once when the class is initialised, before any pane is built.
    UiUtils.installUiPatches();
  }

  /**
   * Either TOP or LEFT; the constructor checks it, and it sets the orientation of the button
   * panel, the button constraints and the painting.
   */
  private final int tabPlacement;
  /**
   * When true the buttons go into a GridLayout, so each gets the same size; otherwise each gets
   * its own grid bag cell sized to its content.
   */
  private final boolean sameSizedTabs;
  /**
   * Chooses between a rounded border around the content area and a flat background with one
   * separating line; it also decides the content margin.
   */
  private final boolean borderPainted;

  private FPanel buttonPanel;
  protected final FPanel contentPanel;

  /**
   * Parallel to components: the button at index i selects the component at index i, and every
   * insert or remove changes both lists at the same index.
   */
  private final List<TabButton> buttons = new ArrayList<>();
  private final List<JComponent> components = new ArrayList<>();

  /**
   * Holds every tab component in contentPanel; showTab asks it to show one of them.
   */
  private final WizardLayout wizardLayout = new WizardLayout();
  private final FButtonGroup buttonGroup;
  /**
   * Shared by every button; it reacts only to SELECTED events, so clearing the selection does not
   * switch the shown content.
   */
  private final ItemListener buttonListener;
  /**
   * createButton adds this to every button, so focus changes on the buttons reach the pane's own
   * focus listeners.
   */
  private final FocusListener focusEventsRelay;
  /**
   * Passed to each new TabButton; the shorter constructors default it to 16.
   */
  private final int padding;

  /**
   * With no arguments: tabs on top, same-sized, border painted, padding 16.
   */
  public FTabbedPane() {
    this(TOP);
  }

  public FTabbedPane(boolean borderPainted) {
    this(TOP, true, borderPainted);
  }

  public FTabbedPane(int tabPlacement) {
    this(tabPlacement, true);
  }

  public FTabbedPane(int tabPlacement, boolean sameSizedTabs) {
    this(tabPlacement, sameSizedTabs, true);
  }

  public FTabbedPane(int tabPlacement, boolean sameSizedTabs, boolean borderPainted) {
    this(tabPlacement, sameSizedTabs, borderPainted, 16);
  }

  public FTabbedPane(int tabPlacement, boolean sameSizedTabs, boolean borderPainted, int padding) {
    super(new FGridBagLayout());

    // Any other placement, such as BOTTOM or RIGHT, fails this check.
    AssertUtils.checkParam(tabPlacement == TOP || tabPlacement == LEFT);
    this.tabPlacement = tabPlacement;
    this.sameSizedTabs = sameSizedTabs;
    this.borderPainted = borderPainted;
    this.padding = padding;

    contentPanel = new FPanel(wizardLayout);
    // With TOP the grid has one row, and GridLayout derives the column count from the number of
    // buttons; with LEFT it has one column. The gaps of -1 make neighbouring buttons overlap by
    // one pixel.
    buttonPanel = new FPanel(sameSizedTabs
        ? new GridLayout(tabPlacement == TOP ? 1 : -1,
                         tabPlacement == TOP ? -1 : 1,
                         -1,
                         -1)
        : new FGridBagLayout());

    int radius = 4;
    int diameter = UiUtils.getRoundRectDiameter(radius);
    // 3 with a border and 0 without, passed as the content panel's four trailing constraint
    // values.
    int contentMargin = borderPainted ? 3 : 0;

    // With TOP the buttons take row 0 and the content row 1; with LEFT the buttons take column 0
    // and the content column 1. Only the content cell has weight and fills both ways, so it takes
    // all extra space.
    if (tabPlacement == TOP) {
      buttonGroup = new FButtonGroup(0);
      add(buttonPanel,
          FGridBagLayout.getSharedConstraints(
              0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0,
              borderPainted ? 0 : diameter, 0, diameter, 1, 0));
      add(contentPanel,
          FGridBagLayout.getSharedConstraints(
              0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH,
              contentMargin, contentMargin, contentMargin, contentMargin));
    } else {
      buttonGroup = new FButtonGroup(1);
      add(buttonPanel,
          FGridBagLayout.getSharedConstraints(
              0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE,
              35, 0, diameter, 0, 0, 1));
      add(contentPanel,
          FGridBagLayout.getSharedConstraints(
              1, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH,
              contentMargin, contentMargin, contentMargin, contentMargin));
    }

    // Both panels are marked non-opaque, so anything outside the area that paintComponent fills
    // shows what lies behind.
    setOpaque(false);
    buttonPanel.setOpaque(false);

    // Looks up the button's index in buttons; a button no longer in the list (index -1) is
    // ignored.
    buttonListener = new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (e.getStateChange() == ItemEvent.SELECTED && source instanceof TabButton) {
          TabButton button = (TabButton)source;
          int index = buttons.indexOf(button);
          if (index != -1) {
            showTab(index);
          }
        }
      }
    };

    // As its own focus cycle root, the button panel uses the policy below. Its accept admits only
    // the selected button, so keyboard traversal visits one tab button and then leaves the panel.
    buttonPanel.setFocusCycleRoot(true);
    buttonPanel.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
      @Override
      public Component getComponentAfter(Container focusCycleRoot, Component component) {
        // With at most one accepted button, the last component is that button. Tab therefore
        // leaves the panel by asking the enclosing root's policy what follows the button panel
        // itself.
        if (component == getLastComponent(focusCycleRoot)) {
          Container focusCycleRootAncestor = focusCycleRoot.getFocusCycleRootAncestor();
          FocusTraversalPolicy focusTraversalPolicy = focusCycleRootAncestor.getFocusTraversalPolicy();
          SortingFocusTraversalPolicy sortingFocusTraversalPolicy = null;
          boolean oldImplicitDownCycleTraversal = true;
          if (focusTraversalPolicy instanceof SortingFocusTraversalPolicy) {
            sortingFocusTraversalPolicy = (SortingFocusTraversalPolicy)focusTraversalPolicy;
            oldImplicitDownCycleTraversal = sortingFocusTraversalPolicy.getImplicitDownCycleTraversal();
            // Turned off for this one call so the outer policy does not step straight back down
            // into the button panel, then restored to its prior value.
            sortingFocusTraversalPolicy.setImplicitDownCycleTraversal(false);
          }
          Component componentAfter = focusTraversalPolicy.getComponentAfter(focusCycleRootAncestor, focusCycleRoot);
          if (sortingFocusTraversalPolicy != null) {
            sortingFocusTraversalPolicy.setImplicitDownCycleTraversal(oldImplicitDownCycleTraversal);
          }
          return componentAfter;
        } else {
          return super.getComponentAfter(focusCycleRoot, component);
        }
      }

      @Override
      public Component getComponentBefore(Container focusCycleRoot, Component component) {
        // Mirrors getComponentAfter for backward traversal from the first (and only accepted)
        // button.
        if (component == getFirstComponent(focusCycleRoot)) {
          Container focusCycleRootAncestor = focusCycleRoot.getFocusCycleRootAncestor();
          FocusTraversalPolicy focusTraversalPolicy = focusCycleRootAncestor.getFocusTraversalPolicy();
          SortingFocusTraversalPolicy sortingFocusTraversalPolicy = null;
          boolean oldImplicitDownCycleTraversal = true;
          if (focusTraversalPolicy instanceof SortingFocusTraversalPolicy) {
            sortingFocusTraversalPolicy = (SortingFocusTraversalPolicy)focusTraversalPolicy;
            oldImplicitDownCycleTraversal = sortingFocusTraversalPolicy.getImplicitDownCycleTraversal();
            sortingFocusTraversalPolicy.setImplicitDownCycleTraversal(false);
          }
          Component componentBefore = focusTraversalPolicy.getComponentBefore(focusCycleRootAncestor, focusCycleRoot);
          if (sortingFocusTraversalPolicy != null) {
            sortingFocusTraversalPolicy.setImplicitDownCycleTraversal(oldImplicitDownCycleTraversal);
          }
          return componentBefore;
        } else {
          return super.getComponentBefore(focusCycleRoot, component);
        }
      }

      @Override
      protected boolean accept(Component aComponent) {
        // With no selection the panel accepts nothing, so no tab button can get focus by
        // traversal.
        int selectedIndex = getSelectedIndex();
        return selectedIndex != -1 && aComponent == buttons.get(selectedIndex) && super.accept(aComponent);
      }
    });
    focusEventsRelay = new FocusListener() {
      @Override
      public void focusGained(FocusEvent e) {
        fireFocusEvent(e);
      }

      @Override
      public void focusLost(FocusEvent e) {
        fireFocusEvent(e);
      }
    };
  }

  @Override
  public void paintComponent(Graphics g) {
    // Paints only the pane's own background and border; Swing paints the child panels on top
    // afterwards.
    Graphics2D g2 = (Graphics2D)g;
    Color oldColor = g2.getColor();

    Insets insets = getInsets();
    // Size inside the insets; both painters place their shapes relative to the button panel's
    // current bounds.
    int width = getWidth() - insets.left - insets.right;
    int height = getHeight() - insets.top - insets.bottom;

    if (borderPainted) {
      paintRoundedBorder(g2, insets, width, height);
    } else {
      paintBackgroundAndLine(g2, insets, width, height);
    }

    g2.setColor(oldColor);
  }

  /**
   * TOP example: a button panel at y 0 with height 24 gives buttonsMaxY 23. The rounded area then
   * starts on the buttons' last pixel row and is height minus 24 tall, so it overlaps the buttons
   * by one row.
   */
  private void paintRoundedBorder(Graphics2D g2, Insets insets, int width, int height) {
    int radius = 4;
    int diameter = UiUtils.getRoundRectDiameter(radius);
    // Antialiasing is on only for these shapes; the previous hint is put back at the end.
    Object oldAaValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    if (tabPlacement == TOP) {
      int buttonsHeight = buttonPanel.getHeight();
      int buttonsMaxY = buttonPanel.getY() + buttonsHeight - 1;
      g2.setColor(Style.getContainerBackground());
      g2.fillRoundRect(insets.left, buttonsMaxY, width - 1, height - buttonsHeight, diameter, diameter);
      g2.setColor(Style.BORDER_COLOR);
      g2.drawRoundRect(insets.left, buttonsMaxY, width - 1, height - buttonsHeight, diameter, diameter);
      g2.setColor(Style.getContainerBackground());
      // Squares off the top-left corner under the first tab: the fill covers the rounded corner
      // and the one-pixel strip redraws the left border edge.
      g2.fillRect(insets.left, buttonsMaxY, radius + 1, radius + 1);
      g2.setColor(Style.BORDER_COLOR);
      g2.fillRect(insets.left, buttonsMaxY, 1, radius + 1);
    } else {
      int buttonsWidth = buttonPanel.getWidth();
      int buttonsMaxX = buttonPanel.getX() + buttonsWidth - 1;
      g2.setColor(Style.getContainerBackground());
      g2.fillRoundRect(buttonsMaxX, insets.top, width - buttonsWidth, height - 1, diameter, diameter);
      g2.setColor(Style.BORDER_COLOR);
      g2.drawRoundRect(buttonsMaxX, insets.top, width - buttonsWidth, height - 1, diameter, diameter);
    }
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAaValue);
  }

  /**
   * Fills the area beyond the buttons, then draws a one-pixel line on the button panel's last row
   * (TOP) or last column (LEFT).
   */
  private void paintBackgroundAndLine(Graphics2D g2, Insets insets, int width, int height) {
    if (tabPlacement == TOP) {
      int buttonsHeight = buttonPanel.getHeight();
      int buttonsMaxY = buttonPanel.getY() + buttonsHeight - 1;
      g2.setColor(Style.getContainerBackground());
      g2.fillRect(insets.left, buttonsMaxY + 1, width, height - buttonsHeight);
      g2.setColor(Style.BORDER_COLOR);
      g2.fillRect(insets.left, buttonsMaxY, width, 1);
    } else {
      int buttonsWidth = buttonPanel.getWidth();
      int buttonsMaxX = buttonPanel.getX() + buttonsWidth - 1;
      g2.setColor(Style.getContainerBackground());
      g2.fillRect(buttonsMaxX + 1, insets.top, width - buttonsWidth, height);
      g2.setColor(Style.BORDER_COLOR);
      g2.fillRect(buttonsMaxX, insets.top, 1, height);
    }
  }

  /**
   * Rewrites the event source to this pane and calls its focus listeners from last to first. The
   * event id picks focusGained or focusLost; any other id reaches no listener.
   */
  private void fireFocusEvent(FocusEvent event) {
    event.setSource(this);
    FocusListener[] focusListeners = getFocusListeners();
    for (int i = focusListeners.length; --i >= 0;) {
      FocusListener focusListener = focusListeners[i];
      if (event.getID() == FocusEvent.FOCUS_GAINED) {
        focusListener.focusGained(event);
      } else if (event.getID() == FocusEvent.FOCUS_LOST) {
        focusListener.focusLost(event);
      }
    }
  }

  /**
   * Appends after the last tab; the title and the optional icon go to a new TabButton.
   */
  public void addTab(String title, JComponent component) {
    insertTabAt(createButton(title, null), component, buttons.size());
  }

  public void addTab(String title, Icon icon, JComponent component) {
    insertTabAt(createButton(title, icon), component, buttons.size());
  }

  public void insertTabAt(String title, JComponent component, int index) {
    insertTabAt(createButton(title, null), component, index);
  }

  public void insertTabAt(String title, Icon icon, JComponent component, int index) {
    insertTabAt(createButton(title, icon), component, index);
  }

  private void insertTabAt(TabButton button, JComponent component, int buttonIndex) {
    // Valid positions run from 0 to the current count, so an index equal to the count appends.
    AssertUtils.checkParam(buttonIndex >= 0 && buttonIndex <= buttons.size());

    buttonGroup.add(button);
    button.addItemListener(buttonListener);
    buttons.add(buttonIndex, button);
    components.add(buttonIndex, component);

    // re-add buttons to fix constraints' indexes
    buttonPanel.removeAll();
    // Each grid bag constraint holds its button's cell position i, so after an insert in the
    // middle every later button needs a new cell. In a GridLayout, the add order alone decides
    // position.
    for (int i = 0; i < buttons.size(); i++) {
      final TabButton aButton = buttons.get(i);
      if (sameSizedTabs) {
        buttonPanel.add(aButton);
      } else {
        buttonPanel.add(
            aButton,
            FGridBagLayout.getSharedConstraints(
                tabPlacement == TOP ? i : 0, tabPlacement == TOP ? 0 : i, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0,
                tabPlacement == TOP ? 0 : -1,
                tabPlacement == TOP ? -1 : 0));
      }
    }

    // Added without constraints; wizardLayout decides which component is visible.
    contentPanel.add(component);

    // The first tab is selected at once, which fires the item listener and shows its component;
    // later tabs leave the selection unchanged.
    if (buttons.size() == 1) {
      setSelectedIndex(0);
    }
  }

  private TabButton createButton(String title, Icon icon) {
    TabButton button = new TabButton(tabPlacement, title, icon, padding);
    button.addFocusListener(focusEventsRelay);
    return button;
  }

  /**
   * x and y are in the button panel's coordinate space, because button bounds are relative to
   * their parent.
   */
  public boolean tabButtonsContain(int x, int y) {
    return getTabIndexContaining(x, y) != -1;
  }

  public int getTabIndexContaining(int x, int y) {
    Rectangle bounds = null;
    for (int i = 0; i < buttons.size(); i++) {
      TabButton button = buttons.get(i);
      // After the first pass, getBounds fills the same rectangle instead of allocating one per
      // button.
      bounds = button.getBounds(bounds);
      if (bounds.contains(x, y)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * An index outside 0 to count-1, such as -1, clears the selection without changing the shown
   * component, because the listener ignores deselection. Selecting an already selected button does
   * nothing.
   */
  public void setSelectedIndex(int index) {
    if (index >= 0 && index < components.size()) {
      final TabButton button = buttons.get(index);
      if (!button.isSelected()) {
        // If focus is anywhere inside this pane, it moves to the new button before the switch, so
        // focus stays in the pane on the newly selected tab.
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focusOwner != null && isAncestorOf(focusOwner)) {
          button.requestFocusInWindow();
        }
        // Fires the SELECTED item event, whose listener calls showTab.
        button.setSelected(true);
        putClientProperty("focus.initial", button);
      }
    } else {
      buttonGroup.clearSelection();
      putClientProperty("focus.initial", null);
    }
  }

  public void setSelectedComponent(JComponent component) {
    // An unknown component gives index -1 and so clears the selection.
    setSelectedIndex(components.indexOf(component));
  }

  public int indexOfTab(String title) {
    for (int i = 0; i < buttons.size(); i++) {
      TabButton button = buttons.get(i);
      if (ObjectUtils.equal(title, button.getText())) {
        return i;
      }
    }
    return -1;
  }

  public int indexOfComponent(Component component) {
    return components.indexOf(component);
  }

  /**
   * After removal, the tab now at the same index is selected, or the previous one if the last tab
   * went. Example: with 3 tabs, removing index 2 leaves 2 tabs, so index drops to 1. With no tabs
   * left, only a relayout and a change event follow.
   */
  public void removeTabAt(int index) {
    if (index < 0 || index >= getTabCount()) {
      return;
    }
    final TabButton button = buttons.get(index);
    button.removeItemListener(buttonListener);
    buttonGroup.remove(button);
    buttonPanel.remove(button);
    buttons.remove(index);
    Component comp = components.remove(index);
    contentPanel.remove(comp);
    if (index >= buttons.size()) {
      index--;
    }
    if (index >= 0) {
      // If the button at this index is already selected, nothing changes and no change event
      // fires.
      setSelectedIndex(index);
    } else {
      UiUtils.revalidateAndRepaint(this);
      fireTabChanged();
    }
  }

  @Override
  public void removeAll() {
    // Removes tabs from last to first so the indexes still to be removed stay valid; the button
    // and content panels themselves stay in the pane.
    for (int i = getTabCount(); --i >= 0; ) {
      removeTabAt(i);
    }
  }

  /**
   * The only place the shown component switches; it is reached through the item listener.
   */
  private void showTab(int index) {
    wizardLayout.show(components.get(index));
    UiUtils.revalidateAndRepaint(this);
    fireTabChanged();
  }

  public int getSelectedIndex() {
    // Scans from the end and returns the first selected button found, or -1 when none is.
    for (int i = buttons.size(); --i >= 0; ) {
      TabButton button = buttons.get(i);
      if (button.isSelected()) {
        return i;
      }
    }
    return -1;
  }

  public int getTabCount() {
    return buttons.size();
  }

  /**
   * An index out of range throws from the list, as it does in each per-index accessor below.
   */
  public JComponent getTabAt(int i) {
    return components.get(i);
  }

  public String getSelectedTabName() {
    int i = getSelectedIndex();
    if (i != -1) {
      return getTitleAt(i);
    }
    return null;
  }

  public JComponent getSelectedComponent() {
    int i = getSelectedIndex();
    if (i != -1) {
      return components.get(i);
    }
    return null;
  }

  public String getTitleAt(int i) {
    return buttons.get(i).getText();
  }

  public void setTitleAt(int i, String title) {
    buttons.get(i).setText(title);
  }

  public void setMnemonicAt(int i, int mnemonic) {
    buttons.get(i).setMnemonic(mnemonic);
  }

  public void setDisplayedMnemonicIndexAt(int i, int mnemonicIndex) {
    buttons.get(i).setDisplayedMnemonicIndex(mnemonicIndex);
  }

  public void setEnabledAt(int i, boolean enabled) {
    buttons.get(i).setEnabled(enabled);
  }

  /**
   * fireTabChanged notifies these listeners each time a tab is shown, and when the last tab is
   * removed.
   */
  public void addChangeListener(ChangeListener listener) {
    listenerList.add(ChangeListener.class, listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    listenerList.remove(ChangeListener.class, listener);
  }

  /**
   * The listener goes on the tab's button, so it stays with that button when other inserts or
   * removals shift its index.
   */
  public void addTabMouseListener(int index, MouseListener l) {
    buttons.get(index).addMouseListener(l);
  }

  public void removeTabMouseListener(int index, MouseListener l) {
    buttons.get(index).removeMouseListener(l);
  }

  private void fireTabChanged() {
    ChangeEvent event = new ChangeEvent(this);
    Object[] listeners = listenerList.getListenerList();
    // listenerList holds class and listener pairs, so the loop steps by two from the last pair,
    // calling ChangeListeners last-added first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        try {
          ((ChangeListener)listeners[i + 1]).stateChanged(event);
        } catch (RuntimeException ex) {
          // A failing listener is logged, and the rest still run.
          ErrorLog.log(ex);
        }
      }
    }
  }

}
