/*
 * A JTextPane that starts unfocusable, takes its font and foreground from the component and
 * reapplies the active selection colour on look-and-feel updates. A context menu mouse listener is
 * enabled by default. setEditable and setFocusable both switch to the text cursor whenever the
 * pane ends up focusable.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.Cursor;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

public class FTextPane extends JTextPane {
  static {
    UiUtils.installUiPatches();
  }

  // Context menu listener
  private FTextComponentMouseListener contextMenuInvoker = null;

  public FTextPane() {
    init();
  }

  public FTextPane(StyledDocument doc) {
    super(doc);
    init();
  }

  private void init() {
    // not focusable by default
    setFocusable(false);
    // Adds the context menu listener, as the other text components in this package do.
    setContextMenuEnabled(true);

    // render with the component's font and foreground
    putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    setSelectionColor(Style.SELECTION_ACTIVE_BACKGROUND_COLOR);
  }

  @Override
  public void setEditable(boolean b) {
    super.setEditable(b);
    // Only sets the text cursor; an unfocusable pane keeps whatever cursor it had.
    if (isFocusable()) {
      // focusable panes show a text cursor
      setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }
  }

  @Override
  public void setFocusable(boolean focusable) {
    // init calls this with false, so construction leaves the cursor unchanged.
    super.setFocusable(focusable);
    if (isFocusable()) {
      // same as in setEditable()
      setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }
  }

  // Context menu methods
  public boolean isContextMenuEnabled() {
    return contextMenuInvoker != null;
  }

  public void setContextMenuEnabled(boolean contextMenuEnabled) {
    // Enabling twice or disabling twice does nothing; a property change fires only when the
    // listener is actually added or removed.
    if (contextMenuEnabled) {
      if (contextMenuInvoker == null) {
        contextMenuInvoker = new FTextComponentMouseListener(this);
        addMouseListener(contextMenuInvoker);
        firePropertyChange("contextMenuEnabled", false, true);
      }
    } else if (contextMenuInvoker != null) {
      removeMouseListener(contextMenuInvoker);
      contextMenuInvoker = null;
      firePropertyChange("contextMenuEnabled", true, false);
    }
  }
}
