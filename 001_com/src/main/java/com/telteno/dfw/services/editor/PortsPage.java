/*
 * Wizard page for a list of port entries on the initiator or responder side, which selects the
 * resource keys for its label, mnemonic and overview line. The field's document rejects insertions
 * containing characters outside the port syntax and asks the wizard to update its state after each
 * accepted change. Next is always enabled. isCorrectPort splits the text on spaces and commas and
 * validates each entry, and next also shows an error dialog on failure. toString renders the
 * current text as one overview line.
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

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class PortsPage extends SevicesWizardPage implements Debug {

  final static JTrace T = JTrace.CREATE_TRACE();

  /**
   * Values for type; anything but initiator uses the responder resource keys.
   */
  final static int initiator = 0;
  final static int responder = 1;

  private PortsPanel panel = null;
  private int type = PortsPage.initiator;
  private GUIManager guiManager = null;

  PortsPage(int type, GUIManager guiManager, String title, String help) {
    super(title);
    this.type = type;
    this.guiManager = guiManager;
    setLayout(new BorderLayout());
    // Created after type is set, because the panel reads type for its label and mnemonic keys
    // while it is constructed.
    panel = new PortsPanel();
    panel.portField.setDocument(new PortDocument());
    add(panel, BorderLayout.CENTER);
    setHelp(help);
  }

  public void setHelp(String help) {
    panel.setHelp(help);
  }

  public boolean isNextEnabled() {
	// An empty field is allowed: it yields no tokens, so isCorrectPort also returns true.
	return true;
  }

  public boolean canNextWithoutWarning() {
    return isCorrectPort();
  }

  /**
   * Stops at the first invalid entry; an empty list counts as correct.
   */
  private boolean isCorrectPort() {
	boolean isCorrect = true;
    StringTokenizer st =
      new StringTokenizer(panel.portField.getText(), " ,");
    while (isCorrect && st.hasMoreTokens()) {
      isCorrect = isCorrectPortItem(st.nextToken());
    }
    return isCorrect;
  }


  public boolean next() {
    if (isCorrectPort()) return true;
    guiManager.showErrorMessage(Resources.get("incorrectFormatMessage"));
    return false;
  }

  /**
   * Accepts a port, a strictly increasing range a-b, or a port after <, >, <=, >=, =< or =>, with
   * every value at most 65535. "80", "1024-65535" and ">=1024" pass; "70000", "80-80", "80-", ">"
   * and "=80" fail. There is no colon form, and operators may appear only at the start.
   */
  private boolean isCorrectPortItem(String ports) {
    try {
      if (ports.length() > 0) {
        if (Character.isDigit(ports.charAt(0))) {
          int index = 1;
          for (; index < ports.length() &&
                 Character.isDigit(ports.charAt(index)); index++);
          if (index == ports.length()) {
            // This parse has no local catch; an int overflow from a long digit string reaches the
            // outer handler, which returns false.
            return Integer.parseInt(ports) <= 65535;
          } else if (ports.charAt(index) == '-') {
            index++;
            if (index < ports.length()) {
              try {
                int maxRange = Integer.parseInt(ports.substring(index));
                // The parts after and before the '-' must each be whole numbers, so "1-2-3" fails
                // because "2-3" does not parse.
                int minRange = Integer.parseInt(ports.substring(0, index - 1));
                return minRange < maxRange && maxRange <= 65535;
              } catch (NumberFormatException e) {
                return false;
              }
            }
          }
        } else if (ports.length() >= 2) {
          int index = 0;
          switch (ports.charAt(index++)) {
          case '<':
          case '>':
            if (ports.charAt(index) == '=') {
              index++;
            }
            break;
          case '=':
            if (ports.charAt(index) == '<' || ports.charAt(index) == '>') {
              index++;
            } else {
              return false;
            }
            break;
          default:
            return false;
          }
          // A missing number after the operator, as in "<=", or an unparsable one falls through to
          // false.
          if (index < ports.length()) {
            try {
              return Integer.parseInt(ports.substring(index)) <= 65535;
            } catch (NumberFormatException e) {
            }
          }
        }
      }
    } catch (NumberFormatException e) {
      return false;
    }
    return false;
  }

  final void setPorts(String ports) {
    panel.portField.setText(ports);
  }

  final String getPorts() {
    return panel.portField.getText();
  }

  public final void clear() {
    panel.portField.setText("");
  }

  /**
   * Builds one overview line from the initiator or responder prefix resource and the raw field
   * text, ending in a newline.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(Resources.get(
      (type == initiator) ? "initiatorPortOverview"
                          : "responderPortOverview"));
    sb.append(getPorts());
    sb.append("\n");
    return sb.toString();
  }

  public class PortsPanel extends WizardPagePanel {

    final JTextField  portField = new FTextField();

    final JLabel      portLabel =
      new FLabel(Resources.get(
        (type == initiator) ? "initiatorPortLabel"
                            : "responderPortLabel"));

    public PortsPanel() {
      portLabel.setLabelFor(portField);
      portLabel.setDisplayedMnemonic(Resources.getMnemonic(
        (type == initiator) ? "initiatorPortFieldMnemonic"
                            : "responderPortFieldMnemonic"));
      // Label in column 0; the field fills column 1 and takes all extra weight, anchored top-left.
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
      controlPanel.add(portLabel, gbc);
      gbc.gridx   = 1;
      gbc.weightx = 1d;
      gbc.weighty = 1d;
      gbc.anchor  = GridBagConstraints.NORTHWEST;
      gbc.fill    = GridBagConstraints.HORIZONTAL;
      gbc.top     = 10;
      gbc.left    = 10;
      gbc.bottom  = 15;
      gbc.right   = 10;
      controlPanel.add(portField, gbc);
    }

  };

  /**
   * Same filtering as the ICMP document but without ':'; an insertion with any other character is
   * dropped whole, and the wizard is not notified.
   */
  final class PortDocument extends FPlainDocument {
    public void remove(int offs, int len)
      throws BadLocationException {
      super.remove(offs, len);
      // Deletions are not filtered but still trigger a state update.
      getWizard().updateState();
    }

    public void insertString(int offs,
                             String text,
                             AttributeSet attributes)
      throws BadLocationException {
      int i = text.length();
      while (--i >= 0) {
        char ch = text.charAt(i);
        if (!(Character.isDigit(ch) ||
              ch == '>' || ch == '<' || ch == '=' ||
              ch == '-' || ch == ',' || ch == ' ')) {
          return;
        }
      }
      super.insertString(offs, text, attributes);
      getWizard().updateState();
    }
  };
}
