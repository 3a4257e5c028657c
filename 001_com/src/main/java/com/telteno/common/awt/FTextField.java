/*
 * A JTextField whose default document is an FPlainDocument. It reapplies the active selection
 * colour on each look-and-feel update and attaches a context menu mouse listener at construction.
 * Every constructor ends in the four-argument one, which sets the name and enables the menu.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * <p>Enhanced {@link javax.swing.JTextField}</p>
 *
 * @see JTextField
 */
public class FTextField extends JTextField {
  static {
    UiUtils.installUiPatches();
  }

  // Context menu listener
  private FTextComponentMouseListener contextMenuInvoker;

  public FTextField() {
    this(0);
  }

  public FTextField(int columns) {
    // A null document makes JTextField call createDefaultModel, which gives an FPlainDocument.
    this(null, null, columns);
  }

  public FTextField(int columns, int maximumLength) {
    // The maximum length goes to the document, and the field starts with empty text.
    this(new FPlainDocument(maximumLength, false), "", columns);
  }

  public FTextField(int columns, int maximumLength, String name) {
    this(new FPlainDocument(maximumLength, false), "", columns);
    setName(name);
  }

  public FTextField(Document doc) {
    this(doc, null, 0);
  }

  public FTextField(Document doc, String text, int columns) {
    this(doc, text, columns, null);
  }

  public FTextField(Document doc, String text, int columns, String name) {
    super(doc, text, columns);
    // The shorter constructors pass null here, leaving the field without a name.
    setName(name);
    setContextMenuEnabled(true);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // Set after super.updateUI so a look-and-feel change does not replace the selection colour.
    setSelectionColor(Style.SELECTION_ACTIVE_BACKGROUND_COLOR);
  }

  @Override
  protected Document createDefaultModel() {
    return new FPlainDocument();
  }

  // Context menu methods
  public boolean isContextMenuEnabled() {
    return contextMenuInvoker != null;
  }

  public void setContextMenuEnabled(boolean contextMenuEnabled) {
    // Enabling twice or disabling twice does nothing; only a real change fires contextMenuEnabled.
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
