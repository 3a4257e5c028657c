/*
 * A JTextArea that reapplies the container background and the active selection colour on every
 * look-and-feel update and attaches a context menu mouse listener by default. Every constructor
 * ends in init, which turns the menu on. setContextMenuEnabled adds or removes that one listener
 * and fires a property change only when the state actually changes.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import javax.swing.JTextArea;
import javax.swing.text.Document;

public class FTextArea2 extends JTextArea {
  static {
    UiUtils.installUiPatches();
  }

  // Context menu listener
  private FTextComponentMouseListener contextMenuInvoker;

  public FTextArea2() {
    init();
  }

  public FTextArea2(Document doc) {
    super(doc);
    init();
  }

  public FTextArea2(Document doc, String name) {
    super(doc);
    init();
    setName(name);
  }

  public FTextArea2(String s) {
    super(s);
    init();
  }

  private void init() {
    setContextMenuEnabled(true);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // Set after super.updateUI so a look-and-feel change does not replace these colours.
    setBackground(Style.getContainerBackground());
    setSelectionColor(Style.SELECTION_ACTIVE_BACKGROUND_COLOR);
  }

  // Context menu methods
  public boolean isContextMenuEnabled() {
    return contextMenuInvoker != null;
  }

  public void setContextMenuEnabled(boolean contextMenuEnabled) {
    // Enabling twice or disabling twice does nothing, so at most one listener is ever attached.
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
