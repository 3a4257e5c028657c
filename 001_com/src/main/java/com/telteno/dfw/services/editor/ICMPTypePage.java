/*
 * Wizard page for a list of ICMP type entries, in a forward or reverse variant that picks the
 * resource keys for its label, mnemonic and overview line. The field's document drops any
 * insertion containing characters outside the list syntax. On every accepted edit it asks the
 * wizard to update its state, which is when isNextEnabled is read again. Moving on is checked by
 * splitting the text on spaces and commas and validating each entry with isCorrectPortItem; next
 * also shows an error dialog when an entry fails.
 */
package com.telteno.dfw.services.editor;

import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class ICMPTypePage extends SevicesWizardPage implements Debug {

  final static JTrace T = JTrace.CREATE_TRACE();

  /**
   * Values for type; any value other than forward gets the reverse resource keys.
   */
  final static int forward = 0;
  final static int reverce = 1;

  private ICMPTypePanel panel = null;
  private int type = ICMPTypePage.forward;
  private GUIManager guiManager = null;

  /**
   * When true, blank text keeps Next disabled; when false, an empty list is accepted.
   */
  private boolean required = true;

  ICMPTypePage(
    int type, GUIManager guiManager, String title, String help, boolean required) {
    super(title);
    this.type = type;
    this.guiManager = guiManager;
    this.required = required;
    setLayout(new BorderLayout());
    // The panel is built only after type is assigned, because its label and mnemonic resource keys
    // read type during construction.
    panel = new ICMPTypePanel();
    panel.typeField.setDocument(new ICMPTypeDocument());
    add(panel, BorderLayout.CENTER);
    setHelp(help);
  }

  public void setHelp(String help) {
    panel.setHelp(help);
  }

  public boolean isNextEnabled() {
    // Blank or whitespace-only text disables Next only on a required page; the format itself is
    // checked later in next.
    return !required || panel.typeField.getText().trim().length() != 0;
  }

  /**
   * Same check as next but without the error dialog. Empty text yields no tokens and passes.
   */
  public boolean canNextWithoutWarning() {
    boolean isCorrect = true;
    StringTokenizer st =
      new StringTokenizer(panel.typeField.getText(), " ,");
    while (isCorrect && st.hasMoreTokens()) {
      isCorrect = isCorrectPortItem(st.nextToken());
    }
    if (isCorrect) return true;
    return false;
  }

  public boolean next() {
    boolean isCorrect = true;
    StringTokenizer st =
      new StringTokenizer(panel.typeField.getText(), " ,");
    while (isCorrect && st.hasMoreTokens()) {
      isCorrect = isCorrectPortItem(st.nextToken());
    }
    if (isCorrect)  return true;
    guiManager.showErrorMessage(Resources.get("incorrectFormatMessage"));
    return false;
  }

  /**
   * Accepts a type, a range type-type, or an optional "type:" prefix followed by codes: a number,
   * a range, or a number after <, >, <=, >=, =< or =>. Every value must be at most 255, and a
   * range must strictly increase. For example "8", "0-18", "3:1-4" and "3:>=5" pass; "256", "5-5",
   * "3:" and "=5" fail.
   */
  private boolean isCorrectPortItem(String ports) {
    if (ports.length() > 0) {
      int index = 0;
      if (Character.isDigit(ports.charAt(index))) {
        for (; index < ports.length() &&
               Character.isDigit(ports.charAt(index)); index++);
        if (index == ports.length()) {
          // An all-digit string too long for an int makes parseInt throw, which counts as invalid.
          try {
            return Integer.parseInt(ports) <= 255;
          } catch (NumberFormatException e) {
            return false;
          }
        } else {
          switch (ports.charAt(index++)) {
          case '-':
            if (index < ports.length()) {
              int maxRange = 0;
              int minRange = 0;
              try {
                maxRange = Integer.parseInt(ports.substring(index));
                minRange = Integer.parseInt(ports.substring(0, index - 1));
              } catch (NumberFormatException e) {
                return false;
              }
              // The strict comparison also rejects an equal pair such as 4-4.
              if (minRange < maxRange && maxRange <= 255) {
                return true;
              }
            }
            return false;
          case ':':
            try {
              // index - 1 is the position of the ':', so this checks the type before it; parsing
              // then continues after the colon.
              if (Integer.parseInt(ports.substring(0, index - 1)) > 255) {
                return false;
              }
            } catch (NumberFormatException e) {
              return false;
            }
            break;
          default:
            return false;
          }
        }
      }
      // Reached after a "type:" prefix or when the entry starts with a non-digit; if nothing is
      // left, the entry is incomplete, as in "3:".
      if (index >= ports.length()) {
        return false;
      } else {
        // An optional comparison operator is consumed here, and a bare '=' must be followed by <
        // or >. Any other character, such as a digit, is left for the code parsing below.
        switch (ports.charAt(index)) {
        case '<':
        case '>':
          index++;
          if (index < ports.length() && ports.charAt(index) == '=') {
            index++;
          }
          break;
        case '=':
          index++;
          if (index < ports.length() &&
              (ports.charAt(index) == '<' || ports.charAt(index) == '>')) {
            index++;
          } else {
            return false;
          }
          break;
        }
      }
      if (index > ports.length()) {
        return false;
      }
      // The remainder must be one value or a range a-b of at least three characters. A leading '-'
      // fails, and so does an empty remainder as in "3:<", since parseInt("") throws.
      String codes = ports.substring(index);
      int delimIndex = codes.indexOf("-");
      if (delimIndex == 0) {
        return false;
      }
      try {
        if (delimIndex == -1) {
          return Integer.parseInt(codes) <= 255;
        } else if (codes.length() < 3) {
          return false;
        } else {
          int maxRange = 0;
          int minRange = 0;
          maxRange = Integer.parseInt(codes.substring(delimIndex + 1));
          minRange = Integer.parseInt(codes.substring(0, delimIndex));
          return (minRange < maxRange && maxRange <= 255);
        }
      } catch (NumberFormatException e) {
        return false;
      }
    }
    return false;
  }

  final void setType(String ports) {
    panel.typeField.setText(ports);
  }

  final String getType() {
    return panel.typeField.getText();
  }

  public final void clear() {
    panel.typeField.setText("");
  }

  /**
   * Builds one overview line from the forward or reverse prefix resource and the raw field text,
   * ending in a newline.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(Resources.get(
      (type == forward) ? "forwardICMPTypeOverview"
                        : "reverceICMPTypeOverview"));
    sb.append(getType());
    sb.append("\n");
    return sb.toString();
  }

  private final class ICMPTypePanel extends WizardPagePanel {
    final FTextField  typeField = new FTextField();
    final FLabel      typeLabel = new FLabel(Resources.get(
      (type == forward) ? "forwardICMPTypeLabel"
                        : "reverceICMPTypeLabel"));

    /**
     * The label sits in column 0; the field fills column 1 and takes all extra weight, anchored
     * top-left.
     */
    ICMPTypePanel() {
      typeLabel.setLabelFor(typeField);
      typeLabel.setDisplayedMnemonic(Resources.getMnemonic(
        (type == forward) ? "forwardICMPTypeFieldMnemonic"
                          : "reverceICMPTypeFieldMnemonic"));
      gbc.gridx   = 0;
      gbc.gridy   = 0;
      gbc.weightx = 0d;
      gbc.weighty = 0d;
      gbc.anchor  = GridBagConstraints.NORTHWEST;
      gbc.fill    = GridBagConstraints.NONE;
      gbc.top     = 10;
      gbc.left    = 10;
      gbc.bottom  = 15;
      gbc.right   = 0;
      controlPanel.add(typeLabel, gbc);
      gbc.gridx   = 1;
      gbc.weightx = 1d;
      gbc.weighty = 1d;
      gbc.anchor  = GridBagConstraints.NORTHWEST;
      gbc.fill    = GridBagConstraints.HORIZONTAL;
      gbc.top     = 10;
      gbc.left    = 10;
      gbc.bottom  = 15;
      gbc.right   = 10;
      controlPanel.add(typeField, gbc);
    }
  };

  /**
   * Filters insertions into the type field and notifies the wizard after every change, so Next can
   * be enabled or disabled again.
   */
  final class ICMPTypeDocument extends FPlainDocument {
    public void remove(int offs, int len)
      throws BadLocationException {
      super.remove(offs, len);
      // Removals are not filtered, but the wizard still has to recheck whether the field became
      // blank.
      getWizard().updateState();
    }

    public void insertString(int offs,
                             String text,
                             AttributeSet attributes)
      throws BadLocationException {
      char ch = ' ';
	  int i = text.length();
      // The whole inserted text is checked, pasted text included; one disallowed character drops
      // the entire insertion and leaves the wizard state untouched. ':' is allowed here for the
      // type prefix.
      while (--i >= 0) {
        ch = text.charAt(i);
        if (!(Character.isDigit(ch) ||
              ch == '>' || ch == '<' || ch == '=' || ch == ':' ||
              ch == ',' || ch == '-' || ch == ' ')) {
          return;
        }
      }
      super.insertString(offs, text, attributes);
      getWizard().updateState();
    }
  }
}
