/*
 * Wizard page where the user picks or types a protocol number for a service. An editable combo box
 * lists three named defaults. Its editor uses a document that accepts only digits from the
 * keyboard, while the internalSet flag lets the page itself write default names such as "TCP (6)".
 * getProtocolNumber turns the editor text back into a number: a selected, unchanged default name
 * maps to its number, and any other text is parsed as digits. next() passes that number to the
 * wizard only if it falls in 0..255, and every text or selection change asks the wizard to refresh
 * its state.
 */
package com.telteno.dfw.services.editor;

import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class ProtocolNumberPage extends SevicesWizardPage {
  /**
   * Parallel to defaultProtocolNumbers, so the name at index i stands for the number at index i;
   * for example, index 1 pairs "UDP (17)" with 17.
   */
  final String[] defaultProtocolNames = {"TCP (6)", "UDP (17)",  "ICMP (1)"};
  final int[] defaultProtocolNumbers = { 6, 17, 1 };

  private final ProtocolNumberPanel    panel;
  /**
   * True only while this page writes text into the editor itself; the document then skips its
   * digit filter and leaves the combo selection alone.
   */
  private boolean                      internalSet = false;

  private final ProtocolNumberEditor   protocolNumberEditor = new ProtocolNumberEditor();
  private       ServicesWizard         servicesWizard = null;
  private GUIManager                   guiManager = null;

  ProtocolNumberPage(final ServicesWizard servicesWizard, final String name,
                     final String help, final GUIManager guiManager) {
    super(name);
    this.panel            = new ProtocolNumberPanel();
    this.servicesWizard   = servicesWizard;
    this.guiManager       = guiManager;

    setLayout(new BorderLayout());
    // The editor's setItem ignores the combo box, so this listener copies the chosen item's text
    // into the editor. It does so under internalSet, which lets default names containing letters
    // pass the digit filter.
    panel.protocolNumberComboBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        internalSet = true;
        if(panel.protocolNumberComboBox.getSelectedIndex() >= 0)
          protocolNumberEditor.setProtocolToEditor(panel.protocolNumberComboBox.getSelectedItem().toString());
        internalSet = false;
        if(getWizard() != null)
          getWizard().updateState();
      }
    });
    panel.protocolNumberComboBox.setEditor(protocolNumberEditor);
    add(panel, BorderLayout.CENTER);
    setHelp(help);

    for(int i=0;i<defaultProtocolNames.length;i++)
      panel.protocolNumberComboBox.addItem(defaultProtocolNames[i]);
  }

    public void setHelp(String help) {
        panel.setHelp(help);
    }

  /**
   * Any non-blank text enables Next; the 0..255 range check is left to canNextWithoutWarning and
   * next().
   */
  public boolean isNextEnabled() {
    return (protocolNumberEditor.getProtocolFromEditor().trim().length() > 0);
  }

  private boolean isCorrectProtocolNumber() {
    int protocol = getProtocolNumber();
    return (protocol >= 0 && protocol <= 255);
  }

  public boolean canNextWithoutWarning() {
    return (isCorrectProtocolNumber());
  }

  /**
   * On an out-of-range or unparsable entry, shows an error and returns false so the wizard stays
   * on this page; otherwise stores the number in the wizard.
   */
  public boolean next() {
    if(!isCorrectProtocolNumber()) {
      guiManager.showErrorMessage(Resources.get("incorrectFormatMessage"));
      return false;
    } else {
      servicesWizard.setProtocolNumber(getProtocolNumber());
      return true;
    }
  }

  /**
   * Selects the default entry whose number matches, scanning from the last index down. Any other
   * number is appended to the list as decimal text and written into the editor; for example, 47
   * adds the item "47".
   */
  final void setProtocolNumber(int protocol) {
    boolean isDefault = false;
    for(int i=defaultProtocolNames.length; --i>=0 && !isDefault; )
      if(defaultProtocolNumbers[i] == protocol) {
        panel.protocolNumberComboBox.setSelectedIndex(i);
        internalSet = true;
        protocolNumberEditor.setProtocolToEditor(defaultProtocolNames[i]);
        internalSet = false;
        isDefault = true;
      }
    if(!isDefault) {
      panel.protocolNumberComboBox.addItem(Integer.toString(protocol));
      internalSet = true;
      protocolNumberEditor.setProtocolToEditor(Integer.toString(protocol));
      internalSet = false;
    }
  }

  /**
   * Returns -1 when the text is neither the selected default name nor a decimal integer (empty
   * text, for instance), and -1 fails isCorrectProtocolNumber. For example, index 1 with text "UDP
   * (17)" gives 17, while a typed "300" parses to 300 and later fails the range check.
   */
  final int getProtocolNumber() {
    int protocol = -1;
    try {
      int selIndex = panel.protocolNumberComboBox.getSelectedIndex();
      if(selIndex >= 0 && selIndex < defaultProtocolNames.length &&
         protocolNumberEditor.getProtocolFromEditor().equals(defaultProtocolNames[selIndex]))
        protocol = defaultProtocolNumbers[selIndex];
      else
        protocol = Integer.parseInt(protocolNumberEditor.getProtocolFromEditor());
    } catch(NumberFormatException nfe) {}
    return protocol;
  }

  /**
   * Removes every item, blanks the editor without triggering the digit filter, then restores the
   * three defaults.
   */
  public final void clear() {
    panel.protocolNumberComboBox.removeAllItems();
    internalSet = true;
    protocolNumberEditor.setProtocolToEditor("");
    internalSet = false;
    for(int i=0;i<defaultProtocolNames.length;i++)
      panel.protocolNumberComboBox.addItem(defaultProtocolNames[i]);
  }


  public String toString() {
  StringBuffer out = new StringBuffer();
    out.append(Resources.get("numberOverview"));
    int selIndex = panel.protocolNumberComboBox.getSelectedIndex();
    // Shows the default name only when the editor still holds it exactly; typed digits are shown
    // as entered.
    if(selIndex >= 0 && selIndex < defaultProtocolNames.length &&
       protocolNumberEditor.getProtocolFromEditor().equals(defaultProtocolNames[selIndex])) {
      out.append(defaultProtocolNames[selIndex]);
    } else {
      out.append(protocolNumberEditor.getProtocolFromEditor());
    }
    out.append("\n");
    return out.toString();
  }

  private static final class ProtocolNumberPanel extends WizardPagePanel {
    final FComboBox protocolNumberComboBox = new FComboBox();
    final FLabel protocolLabel = new FLabel(Resources.get("protocolLabel"));

    ProtocolNumberPanel() {
      protocolNumberComboBox.setEditable(true);
      protocolLabel.setLabelFor(protocolNumberComboBox);
      protocolLabel.setDisplayedMnemonic(Resources.getMnemonic("protocolNumberMnemonic"));

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.top = 10;
      gbc.left = 10;
      gbc.bottom = 15;
      gbc.right = 0;
      controlPanel.add(protocolLabel, gbc);

      gbc.gridx = 1;
      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.top = 10;
      gbc.left = 10;
      gbc.bottom = 15;
      gbc.right = 10;
      controlPanel.add(protocolNumberComboBox, gbc);
    }
  }

  /**
   * Filters user edits to digits. When internalSet is false, each accepted edit sets the selection
   * to -1, so getProtocolNumber parses the text instead of mapping a default.
   */
  private final class ProtocolNumberDocument extends FPlainDocument {
    public void remove(int offs, int len) throws BadLocationException {
      super.remove(offs, len);
      // If what remains holds a non-digit, which happens with the rest of a default name,
      // everything is cleared: backspace on "TCP (6)" leaves "TCP (6", which is then emptied.
      if(!internalSet) {
        int i = getLength();
        while (--i >= 0)
          if(!Character.isDigit(getText(i, 1).charAt(0))) {
            super.remove(0, getLength());
            break;
          }
        panel.protocolNumberComboBox.setSelectedIndex(-1);
      }
      if(getWizard()!=null)
        getWizard().updateState();
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      // An insertion containing any non-digit is dropped whole. If the current text is a default
      // name, it is replaced: typing 5 into "UDP (17)" yields "5", inserted at offset 0.
      if(!internalSet) {
        int j = str.length();
        while (--j>=0)
          if(!Character.isDigit(str.charAt(j)))
            return;
        int i = getLength();
        while (--i>=0)
          if(!Character.isDigit(getText(i, 1).charAt(0))) {
            super.remove(0, getLength());
            offs = 0;
            break;
          }
        panel.protocolNumberComboBox.setSelectedIndex(-1);
      }
      super.insertString(offs, str, a);
      if(getWizard()!=null)
        getWizard().updateState();
    }
  }

  class ProtocolNumberEditor extends BasicComboBoxEditor {
    public ProtocolNumberEditor() {
      editor.setDocument(new ProtocolNumberDocument());
    }

    void setProtocolToEditor(String item) {
      editor.setText(item);
    }

    String getProtocolFromEditor() {
      return editor.getText();
    }

    void addKeyListener(KeyListener keyListener) {
      editor.addKeyListener(keyListener);
    }

    /**
     * Left empty so the combo box never overwrites the editor text; the item listener sets the
     * text instead.
     */
    public void setItem(Object anObject) {}
  }
}
