/*
 * Edits connection flags for two endpoints as free text, plus four DFW settings: rule set, alert
 * severity, alert trap and alert comment. Each incoming flag string passes through setDFWFlags,
 * which strips the DFW tokens and, for the local side only, loads their values into the controls.
 * Each outgoing string is the trimmed text of its field with getDFWflags appended. Load the lists
 * with setRuleSetsTable and setAletTraps, and turn DFW on with setRuleSetEnabled, before setting
 * flags, because parsing looks IDs up in the maps those calls fill.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBTrap;
import NortaZo.TelteNo.mib.MIBTree;

import com.telteno.fsa.alert.Alert;
import com.telteno.shaded.common.awt.EmptyIcon;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

final class FlagsWizardPage extends ConnectionWizardPage implements Debug {
  /** Flags for ViewPoint Distributed Firewall
   *  Standart:
   *  ruleset:        - RuleSet's name
   *  alertcomment:   - Alert comment
   */
  final static String ruleSetFlag = "ruleset:";
  final static String alertSeverityFlag = "alertseverity:";
  /** For setting if alertseverity > 0 by Alert Trap's ID */
  final static String alertTrapFlag = "alerttrap:";
  final static String alertCommentFlag = "alertcomment:";

  /** ID's of DFW alert severities*/
  final static String alertSeverityIDs[] = {"", "info", "warning", "securityalert"};

  static JTrace T = null;

  private final FlagsPanel panel = new FlagsPanel();
  private boolean isTemplateType = true;
  /** Host to Gateway yes/no */
  private boolean isH2GType = false;
  /** DFW flags enabled yes/no */
  private boolean isDFWFlagsEnabled = false;
  /** Current RuleSetsTable */
  private RITable ruleSetsTable = null;
  /**
   * Maps each rule set's field 0 value, the ID written after ruleset:, to its field 1 name shown
   * in the combo box. Filled by setRuleSetsTable and emptied by clear.
   */
  private Hashtable ruleSetsHashID = new Hashtable();
  /** DFW AletTraps Table list */
  private Hashtable alertTrapsHashID = new Hashtable();

  FlagsWizardPage(String title) {
    super(title);
    setLayout(new BorderLayout());
    setControlTitle(Resources.get(ConnectionWizard.class, "Flags"));
    add(panel, BorderLayout.CENTER);

    // Item order must match alertSeverityIDs and the renderer's icon array, since all three share
    // index positions.
    panel.alertSeverityComboBox.addItem(Resources.get("noneAlertSeverity"));
    panel.alertSeverityComboBox.addItem(Resources.get("informationalAlert"));
    panel.alertSeverityComboBox.addItem(Resources.get("warningAlert"));
    panel.alertSeverityComboBox.addItem(Resources.get("securityAlert"));
    panel.alertSeverityComboBox.setRenderer(new AlertSeverityRenderer());
    panel.alertSeverityComboBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // A trap is only written together with a severity, so the trap box is enabled only when a
        // severity other than none is chosen.
        panel.alertTrapComboBox.setEnabled(panel.alertSeverityComboBox.getSelectedIndex() > 0);
      }
    });

    panel.alertTrapComboBox.setEnabled(false);
    // Gives the trap and rule set boxes the severity box's preferred size so the three line up.
    panel.alertTrapComboBox.setPreferredSize(panel.alertSeverityComboBox.getPreferredSize());

    panel.ruleSetComboBox.setPreferredSize(panel.alertSeverityComboBox.getPreferredSize());
  }

  public void setHelp(String help) {
    panel.setHelp(help);
  }

  /**
   * @param isTemplateType Connection or template flags
   */
  public void setTemplateType(boolean isTemplateType) {
     if(this.isTemplateType != isTemplateType) {
      this.isTemplateType = isTemplateType;
      panel.showTwoFields(isTemplateType);
    }
  }

  public void setConnectionsType(boolean isH2GType) {
    if(this.isH2GType != isH2GType) {
      this.isH2GType = isH2GType;
      panel.setLabels(isH2GType);
    }
  }

  /**
   * @param isDFWFlagsEnabled DFW is managed yes/no
   */
  public void setRuleSetEnabled(boolean isDFWFlagsEnabled) {
    this.isDFWFlagsEnabled = isDFWFlagsEnabled;
    panel.setDFWParametersEnabled(isDFWFlagsEnabled);
  }

  public boolean isNextEnabled() {
    return true;
  }

  private boolean isCorrectFlag() {
    // With DFW enabled, the rule set is chosen in its combo box and appended by getDFWflags, so a
    // ruleset: token typed into either text field is rejected. With DFW disabled, any text passes.
    if( isDFWFlagsEnabled && (panel.flagsTextField1.getText().indexOf(ruleSetFlag) != -1 || panel. flagsTextField2.getText().indexOf(ruleSetFlag) != -1))
      return false;
    return true;
  }

  /** Wizard methods/overrides to check, whether wizard page is correct before next page */
  public boolean canNextWithoutWarning() {
    return isCorrectFlag();
  }

  public boolean next() {
    // Shows the error and keeps the wizard on this page by returning false.
    if (!isCorrectFlag()) {
      ((ConnectionWizard) getWizard().getWindow()).getContext().getGUIManager().showErrorMessage(Resources.get(ConnectionWizard.class,"incorrectFlagMessage"));
      return false;
    }
    return true;
  }

  /**
  * Sets flags for Endpoint 1 or Host
  *
  * @param flags Flags for Endpoint 1 or Host
  */
  final void setLocalFlags(String flags) {
    if(isDFWFlagsEnabled) {
      // Strips the DFW tokens and loads their values into the controls, so they are not shown a
      // second time in the text field.
      flags = setDFWFlags(flags, false);
    }
    panel.flagsTextField1.setText(flags);
  }

  /**
  * Sets flags for Endpoint 2 or Gateway
  *
  * @param flags Flags for Endpoint 2 or Gateway
  */
  final void setRemoteFlags(String flags) {
    if(isDFWFlagsEnabled) {
      // Parse-only: the tokens are stripped from the remote text, but the controls keep the values
      // loaded from the local flags, since both sides share one set of DFW controls.
      flags = setDFWFlags(flags, true);
    }
    panel.flagsTextField2.setText(flags);
  }

  /**
    * Sets DFW Advanced flags to panel
    * @param flags DFW flags as a string
    * @param onlyParse only strip the DFW flags, without updating the panel
    * @return flags without the DFW flags
    */
  protected final String setDFWFlags (String flags, boolean onlyParse) {
    StringBuffer flagsWithoutRuleSet;
    int dfwFlagIndex;

    // The quoted comment is removed first so that words inside the quotes are not taken for
    // ruleset:, alertseverity: or alerttrap: tokens by the later steps.
    dfwFlagIndex = flags.indexOf(alertCommentFlag);
    if (dfwFlagIndex != -1) {
      flagsWithoutRuleSet = new StringBuffer(flags.substring(0, dfwFlagIndex));
      dfwFlagIndex = dfwFlagIndex + alertCommentFlag.length();
      // Copies the characters after the opening quote up to the closing quote or the end of the
      // string, leaving the index on the closing quote.
      if( dfwFlagIndex < flags.length() && flags.charAt(dfwFlagIndex) == '"') {
        dfwFlagIndex++;
        StringBuffer alertComment = new StringBuffer();
        while (dfwFlagIndex < flags.length()) {
          if (flags.charAt(dfwFlagIndex) == '"')
            break;
          alertComment.append(flags.charAt(dfwFlagIndex++));
        }
        if (!onlyParse)
          panel.alertCommentField.setText(alertComment.toString());
      }
      /* Remove trailing spaces and commas */
      while ((flagsWithoutRuleSet.length() > 0) && (
             flagsWithoutRuleSet.charAt(flagsWithoutRuleSet.length() - 1) == ' ' ||
             flagsWithoutRuleSet.charAt(flagsWithoutRuleSet.length() - 1) == ','))
        flagsWithoutRuleSet.deleteCharAt(flagsWithoutRuleSet.length() - 1);
      /* move the pointer to next char after the closing quote */
      dfwFlagIndex++;
      // Once the index has stepped past the closing quote, the text after it is appended to the
      // trimmed prefix.
      if (dfwFlagIndex < flags.length())
        flagsWithoutRuleSet.append(flags.substring(dfwFlagIndex));
      flags = flagsWithoutRuleSet.toString();
    }


    // Only the first occurrence of each token is handled. Example: for esp ruleset:12,
    // alertseverity:warning x the ID 12 ends at the comma, the prefix "esp " is trimmed to esp,
    // and ", alertseverity:warning x" is appended, giving esp, alertseverity:warning x.
    dfwFlagIndex = flags.indexOf(ruleSetFlag);
    if (dfwFlagIndex != -1) {
      flagsWithoutRuleSet = new StringBuffer(flags.substring(0, dfwFlagIndex));
      StringBuffer ruleSetID = new StringBuffer();
      dfwFlagIndex = dfwFlagIndex + ruleSetFlag.length();
      while (dfwFlagIndex < flags.length()) {
        if (!Character.isLetterOrDigit(flags.charAt(dfwFlagIndex)))
          break;
        ruleSetID.append(flags.charAt(dfwFlagIndex++));
      }
      if (!onlyParse) {
        String currentRuleSetName = (String) ruleSetsHashID.get(ruleSetID.toString());
        // An ID missing from ruleSetsHashID selects index 0, the none entry added by
        // setRuleSetsTable.
        if (currentRuleSetName != null)
          panel.ruleSetComboBox.setSelectedItem(currentRuleSetName);
        else
          panel.ruleSetComboBox.setSelectedIndex(0);
      }
      /* Remove trailing spaces and commas */
      while ((flagsWithoutRuleSet.length() > 0) && (
             flagsWithoutRuleSet.charAt(flagsWithoutRuleSet.length() - 1) == ' ' ||
             flagsWithoutRuleSet.charAt(flagsWithoutRuleSet.length() - 1) == ','))
        flagsWithoutRuleSet.deleteCharAt(flagsWithoutRuleSet.length() - 1);
      if (dfwFlagIndex < flags.length())
        flagsWithoutRuleSet.append(flags.substring(dfwFlagIndex));
      flags = flagsWithoutRuleSet.toString();
    }

    // Continuing the example: the prefix "esp, " is trimmed to esp, the ID warning is read, and
    // the remaining " x" gives esp x.
    dfwFlagIndex = flags.indexOf(alertSeverityFlag);
    if (dfwFlagIndex != -1) {
      flagsWithoutRuleSet = new StringBuffer(flags.substring(0, dfwFlagIndex));
      StringBuffer alertSeverityID = new StringBuffer();
      dfwFlagIndex = dfwFlagIndex + alertSeverityFlag.length();
      while (dfwFlagIndex < flags.length()) {
        if (!Character.isLetterOrDigit(flags.charAt(dfwFlagIndex)))
          break;
        alertSeverityID.append(flags.charAt(dfwFlagIndex++));
      }
      if(!onlyParse) {
        /* Find current index of the SeverityID */
        int i = alertSeverityIDs.length;
        // Scans down from the last ID and stops at 0, so an unknown or empty ID selects none. For
        // warning the scan stops at i = 2.
        while ( --i > 0 )
          if ( alertSeverityIDs[i].equals(alertSeverityID.toString()) )
            break;
        panel.alertSeverityComboBox.setSelectedIndex(i);
        // Set here as well because the item listener fires only when the selection actually
        // changes.
        panel.alertTrapComboBox.setEnabled(i > 0);
      }
      /* Remove trailing spaces and commas */
      while ((flagsWithoutRuleSet.length() > 0) && (
             flagsWithoutRuleSet.charAt(flagsWithoutRuleSet.length() - 1) == ' ' ||
             flagsWithoutRuleSet.charAt(flagsWithoutRuleSet.length() - 1) == ','))
        flagsWithoutRuleSet.deleteCharAt(flagsWithoutRuleSet.length() - 1);
      if (dfwFlagIndex < flags.length())
        flagsWithoutRuleSet.append(flags.substring(dfwFlagIndex));
      flags = flagsWithoutRuleSet.toString();
    }

    dfwFlagIndex = flags.indexOf(alertTrapFlag);
    if (dfwFlagIndex != -1) {
      flagsWithoutRuleSet = new StringBuffer(flags.substring(0, dfwFlagIndex));
      StringBuffer alertTrapNo = new StringBuffer();
      dfwFlagIndex = dfwFlagIndex + alertTrapFlag.length();
      while (dfwFlagIndex < flags.length()) {
        if (!Character.isLetterOrDigit(flags.charAt(dfwFlagIndex)))
          break;
        alertTrapNo.append(flags.charAt(dfwFlagIndex++));
      }
      if (!onlyParse) {
        // Keys are decimal trap numbers as built in setAletTraps. An unknown number selects the
        // none entry at index 0.
        Object trap = alertTrapsHashID.get(alertTrapNo.toString());
        if(trap != null)
          panel.alertTrapComboBox.setSelectedItem(trap);
        else
          panel.alertTrapComboBox.setSelectedIndex(0);
      }
      /* Remove trailing spaces and commas */
      while ((flagsWithoutRuleSet.length() > 0) && (
             flagsWithoutRuleSet.charAt(flagsWithoutRuleSet.length() - 1) == ' ' ||
             flagsWithoutRuleSet.charAt(flagsWithoutRuleSet.length() - 1) == ','))
        flagsWithoutRuleSet.deleteCharAt(flagsWithoutRuleSet.length() - 1);
      if (dfwFlagIndex < flags.length())
        flagsWithoutRuleSet.append(flags.substring(dfwFlagIndex));
      flags = flagsWithoutRuleSet.toString();
    }

    // Returns the input with at most one token of each kind removed. Text with none of them comes
    // back unchanged.
    return flags;
  }

  /**
    * Gets Endpoint 1 or Host flags and Advanced flags
    * @return Endpoint 1 or Host flags and Advanced flags
    */
  final String getLocalFlags() {
    StringBuffer localFlag = new StringBuffer(panel.flagsTextField1.getText().trim());
    if(isDFWFlagsEnabled) {
      // Separates the user's text from the DFW tokens with one space. An empty field gets the
      // tokens alone.
      if(localFlag.length() > 0 ) localFlag.append(' ');
      localFlag.append(getDFWflags());
    }
    return localFlag.toString();
  }

  /**
    * Gets Endpoint 2 or Gateway flags and Advanced flags
    * @return Endpoint 2 or Gateway flags and Advanced flags
    */
  final String getRemoteFlags() {
    StringBuffer remoteFlag = new StringBuffer(panel.flagsTextField2.getText().trim());
    // The same DFW tokens are appended here as on the local side.
    if(isDFWFlagsEnabled) {
      if(remoteFlag.length() > 0 ) remoteFlag.append(' ');
      remoteFlag.append(getDFWflags());
    }
    return remoteFlag.toString();
  }

  /**
    * Gets DFW Advanced flags from panel
    * @return flags as a string
    */
  final String getDFWflags() {
    StringBuffer dfwFlag = new StringBuffer();

    // Combo index k maps to table row k - 1 because index 0 is the none entry. With no table or
    // none selected, no ruleset: token is written.
    if ((ruleSetsTable != null) && panel.ruleSetComboBox.getSelectedIndex() > 0) {
      dfwFlag.append(ruleSetFlag);
      dfwFlag.append(ruleSetsTable.rowAt(panel.ruleSetComboBox.getSelectedIndex() - 1).fieldAt(0).getValue());
    }

    // Tokens are separated by spaces, for example ruleset:12 alertseverity:warning alerttrap:5
    // alertcomment:"text", and each appears only when set. alerttrap: is written only when a
    // severity is set.
    if(panel.alertSeverityComboBox.getSelectedIndex() > 0) {
      if(dfwFlag.length() > 0) dfwFlag.append(' ');
      dfwFlag.append(alertSeverityFlag);
      dfwFlag.append(alertSeverityIDs[panel.alertSeverityComboBox.getSelectedIndex()]);
      if(panel.alertTrapComboBox.getSelectedIndex() > 0) {
        if(dfwFlag.length() > 0) dfwFlag.append(' ');
        dfwFlag.append(alertTrapFlag);
        dfwFlag.append(((NortaZo.TelteNo.mib.MIBTrap) panel.alertTrapComboBox.getSelectedItem()).getTrapNo());
      }
    }

    if(panel.alertCommentField.getText().trim().length() > 0) {
      if(dfwFlag.length() > 0) dfwFlag.append(' ');
      dfwFlag.append(alertCommentFlag);
      // Quotes let the comment contain spaces; setDFWFlags reads it back up to the next quote.
      dfwFlag.append('"');
      dfwFlag.append(panel.alertCommentField.getText().trim());
      dfwFlag.append('"');
    }
    return dfwFlag.toString();
  }

  /**
    * Sets DFW List of available RuleSet's Name
    * @param ruleSetsTable List of available RuleSet's Name Table
    */
  final void setRuleSetsTable(RITable ruleSetsTable) {
    this.ruleSetsTable = ruleSetsTable;
    // Adds items without removing old ones, so clear must run before a new table is loaded. The
    // none entry goes first, so each combo index is one above its table row.
    panel.ruleSetComboBox.addItem(Resources.get("noneRuleSet"));
    for(int i=0; i<ruleSetsTable.size(); i++) {
      ruleSetsHashID.put(ruleSetsTable.rowAt(i).fieldAt(0).getValue(), ruleSetsTable.rowAt(i).fieldAt(1).getValue());
      panel.ruleSetComboBox.addItem(ruleSetsTable.rowAt(i).fieldAt(1).getValue());
    }
  }

  /**
    * Sets DFW List of available AlertTraps's Name
    * @param dfwTrapRoot MIB node whose children are the available alert traps
    */
  final void setAletTraps (MIBTree dfwTrapRoot) {
    // Rebuilds the list on each call. With a null root, only the none entry remains and the map is
    // empty.
    panel.alertTrapComboBox.removeAllItems();
    panel.alertTrapComboBox.addItem(Resources.get("noneAletTrap"));
    if (dfwTrapRoot != null) {
      alertTrapsHashID = new Hashtable();
      Enumeration e = dfwTrapRoot.getChildren(dfwTrapRoot.getMIB().getLatestVersion());
      while (e.hasMoreElements()) {
        MIBTrap trap = (MIBTrap) e.nextElement();
        // Keyed by the decimal string of the trap number, the form setDFWFlags reads after
        // alerttrap:.
        alertTrapsHashID.put(Long.toString(trap.getTrapNo()), trap);
        panel.alertTrapComboBox.addItem(trap);
      }
    } else {
       alertTrapsHashID = new Hashtable();
    }
  }

  public final void clear() {
    panel.flagsTextField1.setText("");
    panel.flagsTextField2.setText("");

    panel.alertCommentField.setText("");
    // Empties the rule set list, including its none entry, ready for the next setRuleSetsTable.
    // The trap list is kept.
    panel.ruleSetComboBox.removeAllItems();

    // The guards avoid selecting index 0 in an empty combo box.
    if(panel.alertSeverityComboBox.getItemCount() > 0) panel.alertSeverityComboBox.setSelectedIndex(0);
    if(panel.alertTrapComboBox.getItemCount() > 0) panel.alertTrapComboBox.setSelectedIndex(0);
    panel.alertTrapComboBox.setEnabled(false);

    ruleSetsTable = null;
    ruleSetsHashID.clear();
    // setRuleSetEnabled must be called again to turn DFW parsing and output back on.
    isDFWFlagsEnabled = false;
  }

  public String toString() {
    StringBuffer sb=new StringBuffer();
    // Template pages list both fields, labelled host and gateway for the host-to-gateway type or
    // endpoint 1 and 2 otherwise. Connection pages list only the first field.
    if(isTemplateType) {
      if(isH2GType) {
        sb.append(Resources.get("HostEndpointFlags"));
        sb.append(panel.flagsTextField1.getText().trim() + " ");
        sb.append("\n");
        sb.append(Resources.get("GatewayEndpointFlags"));
        sb.append(panel.flagsTextField2.getText().trim());
      } else {
        sb.append(Resources.get("Endpoint1Flags"));
        sb.append(panel.flagsTextField1.getText().trim() + " ");
        sb.append("\n");
        sb.append(Resources.get("Endpoint2Flags"));
        sb.append(panel.flagsTextField2.getText().trim());
      }
    } else {
      sb.append(Resources.get("Flags"));
      sb.append(panel.flagsTextField1.getText().trim() + " ");
    }
    if(isDFWFlagsEnabled) {
      sb.append("\n");
      sb.append(Resources.get("Ruleset"));
      if((ruleSetsTable!= null) && (panel.ruleSetComboBox.getSelectedIndex() >= 0))
        sb.append(panel.ruleSetComboBox.getSelectedItem());

      sb.append("\n");
      sb.append(Resources.get("AlertSeveriti"));
      if(panel.alertSeverityComboBox.getSelectedIndex() >= 0)
        sb.append(panel.alertSeverityComboBox.getSelectedItem());
      // The trap line appears only when a severity is set, as in getDFWflags.
      if(panel.alertSeverityComboBox.getSelectedIndex() > 0) {
        sb.append("\n");
        sb.append(Resources.get("AlertTrap"));
        if(panel.alertTrapComboBox.getSelectedIndex() >= 0)
           sb.append(panel.alertTrapComboBox.getSelectedItem());
      }
      sb.append("\n");
      sb.append(Resources.get("AlertComment"));
      sb.append(panel.alertCommentField.getText().trim());
    }
    sb.append("\n");

    return  sb.toString();
  }

  /**
   * Draws each severity item with the alert icon at the same index. Index 0 gets a blank icon the
   * size of the info icon so the labels stay aligned.
   */
  class AlertSeverityRenderer extends DefaultListCellRenderer {
    private Icon iconArray[] = new Icon[4];
    private boolean isIconsLoaded = false;

    public AlertSeverityRenderer() {
      // If an alert icon is null, getIconHeight throws, isIconsLoaded stays false, and items
      // render as plain text.
      try {
        iconArray[1] = Alert.InfoIcon;
        iconArray[2] = Alert.WarnIcon;
        iconArray[3] = Alert.SecurityAlertIcon;
        iconArray[0] = new EmptyIcon(iconArray[1].getIconHeight(), iconArray[1].getIconWidth());
        isIconsLoaded = (iconArray[0] != null) && (iconArray[1] != null) && (iconArray[2] != null);
      } catch (NullPointerException ne)  {
        // icons unavailable: render without icons
      }
      setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      JLabel jLabel = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      if(isIconsLoaded)  {
        // An index of -1 is the combo's closed display, which takes the icon of the list's
        // selected item. No icon is set when that item is index 0.
        if(index >= 0) {
          jLabel.setIcon(iconArray[index]);
        } else {
          if(list.getSelectedIndex() > 0)
            jLabel.setIcon(iconArray[list.getSelectedIndex()]);
        }
      }
      return jLabel;
    }
  }

}
