/*
 * Builds and drives one settings-panel row for a single MIB leaf. The row has a name label (left
 * out when a checkbox spec resolves), a value editor that may be followed by a suffix label and an
 * edit-table link, a lock toggle for the final flag, and a clear link. loadValue reads the
 * selected domain's policy, or the default policy, into the editor with this object's change
 * listener detached. A user edit comes back through valueChanged to storeValue, which writes the
 * policy and re-checks restrictions. When the leaf cannot be resolved or no domain is selected,
 * the row shows the root domain's default and is disabled.
 */
package com.telteno.fspmc.ui.av.settings;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.editors.ValueChangeEvent;
import NortaZo.TelteNo.policy.editors.ValueChangeListener;
import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FToggleButton;
import com.telteno.common.awt.Link;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.ValueCheckResult;
import com.telteno.fsa.policy.editors.DomainValuesDialogManager;
import com.telteno.fsa.policy.editors.EditTableLinkHelper;
import com.telteno.fspmc.FspmcApi;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * Represents a single "value" shown in the settings panel.
 */
final class AVSettingEditor extends AVAbstractEditor implements ValueChangeListener {
  /**
   * Modes for the multiline argument. MULTILINE_MIB defers to the leaf's own
   * hasMultilineRepresentation, and MULTILINE_ON forces multiline. Any other value, MULTILINE_OFF
   * included, gives a single-line editor.
   */
  static final int MULTILINE_MIB = 0;
  static final int MULTILINE_ON = 1;
  static final int MULTILINE_OFF = 2;
  /**
   * An open lock means not final and a closed lock means final. Blue icons mark a value overridden
   * in the selected domain, and grey icons mark an inherited value.
   */
  private static final Icon nonFinalOverriddenIcon = Style.getCommonIcon("lock-open-blue", 16);
  private static final Icon finalOverriddenIcon = Style.getCommonIcon("lock-closed-blue", 16);
  private static final Icon nonFinalInheritedIcon = Style.getCommonIcon("lock-open-grey", 16);
  private static final Icon finalInheritedIcon = Style.getCommonIcon("lock-closed-grey", 16);
  /**
   * The normal and rollover icons show the open lock and the selected icon shows the closed lock,
   * so a selected toggle reads as final.
   */
  private static final Icon defaultFinalButtonOverriddenIcon = nonFinalOverriddenIcon;
  private static final Icon rolloverFinalButtonOverriddenIcon = nonFinalOverriddenIcon;
  private static final Icon selectedFinalButtonOverriddenIcon = finalOverriddenIcon;
  private static final Icon defaultFinalButtonInheritedIcon = nonFinalInheritedIcon;
  private static final Icon rolloverFinalButtonInheritedIcon = nonFinalInheritedIcon;
  private static final Icon selectedFinalButtonInheritedIcon = finalInheritedIcon;
  /**
   * Decides both whether the toggle is added to its panel and whether setFinal does anything.
   */
  private final boolean showFinal;
  private final boolean plainBox;
  /**
   * Worked out once in createLabelAndEditor; it moves the trailing components' anchor to northwest
   * so they line up with the top of a multiline editor.
   */
  private boolean useMultiline;
  private ValueEditor valueEditor;
  private JComponent valueEditorPanel;
  private FLabel nameLabel = null;
  private FLabel suffixLabel = null;
  private Link editTableLink = null;
  private AbstractButton finalButton;
  /**
   * Given the toggle's preferred size even when showFinal is false, so the panel keeps the same
   * width either way.
   */
  private final FPanel finalButtonPanel = new FPanel(new GridLayout());
  private Link clearLink;
  private final FPanel clearLinkPanel = new FPanel(new GridLayout());
  private ActionListener clearActionListener;
  private ActionListener forceActionListener;
  private ActionListener showDomainValuesActionListener;
  private ActionListener locateActionListener;
  
  /**
   * Only the leaf's numbered OID string is passed on (to the superclass as oid); each later lookup
   * resolves the leaf again through getMIBLeaf. A columns value of -1 keeps the editor's own
   * width, and checkbox is an "off|on" spec.
   */
  AVSettingEditor(FspmcApi fspmc, int nestingLevel, MIBLeaf mibLeaf, String name, String suffix, boolean showFinal, boolean plainBox, int multiline, int rows, int columns, String checkbox) {
    super(fspmc, nestingLevel, mibLeaf.getNumberedOidString());
    this.showFinal = showFinal;
    this.plainBox = plainBox;
    createUI(mibLeaf, name, suffix, showFinal, plainBox, multiline, rows, columns, checkbox);
  }

  /**
   * The order matters. createFinalButton reads the final flag from valueEditor through
   * updateFinalButtonIcons, and the keyboard bindings go onto components that must already exist.
   */
  private void createUI(MIBLeaf mibLeaf, String name, String suffix, boolean showFinal, boolean plainBox, int multiline, int rows, int columns, String checkbox) {
    createLabelAndEditor(mibLeaf, name, suffix, plainBox, multiline, rows, columns, checkbox);
    createFinalButton(showFinal);
    createClearLink();
    registerKeyboardBindings();
  }

  private void registerKeyboardBindings() {
    // Each listener is kept in a field so the same instance is registered on every component.
    // Clear checks isClearAllowed and read-only mode, force checks read-only mode only, and the
    // domain-values and locate actions run in any mode.
    clearActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (isClearAllowed() && !fspmc.getSessionManagerPrv().isReadOnlyMode()) {
          clearValue();
        }
      }
    };
    forceActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
          forceValue();
        }
      }
    };
    showDomainValuesActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Anchors the domain values popup under the value editor panel.
        showDomainValues(getComponent2());
      }
    };
    locateActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        locateInAdvancedMode();
      }
    };
    // nameLabel is null when checkbox options took the place of the label.
    if (getComponent1() != null) {
      registerKeyboardBindings(getComponent1());
    }
    registerKeyboardBindings(getComponent2());
    registerKeyboardBindings(getComponent3());
    registerKeyboardBindings(getComponent4());
  }

  private void registerKeyboardBindings(JComponent component) {
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets a shortcut fire while focus is anywhere inside the
    // component, for example in the text field nested in the editor panel.
    component.registerKeyboardAction(clearActionListener, AVSettingsPanel.clearKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    component.registerKeyboardAction(forceActionListener, AVSettingsPanel.forceKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    component.registerKeyboardAction(showDomainValuesActionListener, AVSettingsPanel.showDomainValuesKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    component.registerKeyboardAction(locateActionListener, AVSettingsPanel.locateKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  private void createLabelAndEditor(MIBLeaf mibLeaf, String name, String suffix, boolean plainBox, int multiline, int rows, int columns, String checkbox) {
    if (name == null) {
      // Use the MIB leaf's own name
      name = mibLeaf.getName();
    }
    // When the options resolve, the name goes into the editor as its checkbox text, so no separate
    // label is made.
    Object[] checkBoxOptions = getCheckBoxOptions(mibLeaf, checkbox, name);
    if (checkBoxOptions == null) {
      nameLabel = new FLabel(name);
    }
    // For example, multiline == MULTILINE_MIB with a leaf that has a multiline representation
    // gives true, while MULTILINE_OFF gives false whatever the leaf says.
    useMultiline = (multiline == MULTILINE_MIB) ? mibLeaf.hasMultilineRepresentation() : (multiline == MULTILINE_ON);
    valueEditor = ValueEditor.getEditor(mibLeaf.getType(), useMultiline, plainBox, mibLeaf.getUseUnicode(), checkBoxOptions);
    valueEditor.setAlignment(SwingConstants.LEFT);
    valueEditor.setMultilineOptions(true, rows, columns, mibLeaf.hasMultilineRepresentation());
    if (columns != -1) {
      valueEditor.setColumns(columns);
    }
    valueEditor.setTextComponentContextMenuEnabled(false);
    // The listener stays attached from here on; loadValue takes it off only around its own
    // setValue calls.
    valueEditor.addValueChangeListener(this);
    valueEditorPanel = new FPanel(new FGridBagLayout());
    valueEditorPanel.setOpaque(false);
    EditTableLinkHelper helper = new EditTableLinkHelper(fspmc, mibLeaf, "avMode");
    boolean editTableLinkVisible = helper.isEditTableLinkVisible();
    boolean suffixIsVisible = suffix != null;
    // With a suffix or link after it, the editor keeps its natural width and the last trailing
    // component takes the spare width. Without either, the editor gets weightx 1 and fills the
    // row.
    if (editTableLinkVisible || suffixIsVisible) {
      valueEditorPanel.add(valueEditor.getComponent(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, useMultiline ? FGridBagConstraints.Anchor.GB_NORTHWEST : FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    } else {
      valueEditorPanel.add(valueEditor.getComponent(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
    }
    if (suffixIsVisible) {
      suffixLabel = new FLabel(suffix);
      // The suffix sits in column 1 with a 5-pixel left inset. It takes weightx 1 only when no
      // link follows it, so the spare width always goes to the last component.
      valueEditorPanel.add(suffixLabel, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, editTableLinkVisible ? 0 : 1, 0, useMultiline ? FGridBagConstraints.Anchor.GB_NORTHWEST : FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));
    }
    if (editTableLinkVisible) {
      // Declared final so the anonymous listener below can capture it.
      final String tableOid = helper.getTableOid();
      String linkName = helper.getEditTableLinkText();
      editTableLink = new Link(linkName);
      editTableLink.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          fspmc.getGUIManager().locateOid(null, tableOid, -1, false);
        }
      });
      // The link sits in column 2, again with a 5-pixel inset, and takes the spare width.
      valueEditorPanel.add(editTableLink, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1, 0, useMultiline ? FGridBagConstraints.Anchor.GB_NORTHWEST : FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));
    }
  }

  /**
   * Returns {name, offVar, onVar} only when the spec is non-blank, the leaf's restriction is a
   * PolicyChoice, the spec contains '|', and both halves are keys in the choice's value map;
   * otherwise it returns null.
   */
  private Object[] getCheckBoxOptions(MIBLeaf mibLeaf, String checkbox, String name) {
    Object[] checkBoxOptions = null;
    if (checkbox != null && (checkbox.trim().length() > 0)) {
      PolicyRestriction defRestriction = mibLeaf.getRestriction();
      if (defRestriction instanceof PolicyChoice) {
        PolicyChoice defChoice = (PolicyChoice) defRestriction;
        Map<String,SnmpVar> valueToChoiceItem = defChoice.getValueToChoiceItemMap();
        // The spec is split at the first '|', so "a|b|c" gives "a" for off and "b|c" for on. The
        // halves are not trimmed, so " a" would not match the key "a".
        int dividerIndex = checkbox.indexOf('|');
        if (dividerIndex != -1) {
          String offValueStr = checkbox.substring(0, dividerIndex);
          String onValueStr = checkbox.substring(dividerIndex + 1);
          SnmpVar offValue = valueToChoiceItem.get(offValueStr);
          SnmpVar onValue  = valueToChoiceItem.get(onValueStr);
          if (offValue != null && onValue != null) {
            checkBoxOptions = new Object[] {name, offValue, onValue};
          }
        }
      }
    }
    return checkBoxOptions;
  }

  private void createFinalButton(boolean showFinal) {
    // An icon-only toggle with no border, margin, content fill or focus ring.
    finalButton = new FToggleButton();
    Insets margin = new Insets(0, 0, 0, 0);
    finalButton.setMargin(margin);
    finalButton.setRolloverEnabled(true);
    finalButton.setBorderPainted(false);
    finalButton.setContentAreaFilled(false);
    finalButton.setFocusPainted(false);
    finalButton.setBorder(BorderFactory.createEmptyBorder());
    // Starts with the inherited (grey) icons until loadValue sets the real state.
    updateFinalButtonIcons(true);
    finalButtonPanel.setOpaque(false);
    if (showFinal) {
      finalButtonPanel.add(finalButton);
    }
    finalButtonPanel.setPreferredSize(finalButton.getPreferredSize());
    finalButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Selecting the toggle asks for final. setFinal stores the change, and the tooltip then
        // follows the new selection.
        setFinal(finalButton.isSelected());
        updateFinalButtonToolTip();
      }
    });
  }

  private void updateFinalButtonToolTip() {
    finalButton.setToolTipText(ResourceUtils.getResourceString(finalButton.isSelected() ? "finalButton.tooltip.selected" : "finalButton.tooltip.notSelected"));
  }

  private void createClearLink() {
    clearLink = new Link(ResourceUtils.getResourceString("clear"));
    clearLinkPanel.setOpaque(false);
    clearLinkPanel.add(clearLink);
    // Fixing the panel to the link's preferred size keeps the column width when loadValue hides
    // the link.
    clearLinkPanel.setPreferredSize(clearLink.getPreferredSize());
    clearLink.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Read-only mode is not checked here because loadValue disables this link outside admin
        // mode and hides it for inherited values.
        clearValue();
      }
    });
  }

  @Override
  public void update() {
    loadValue();
  }

  @Override
  void requestFocus() {
    valueEditor.requestFocus(false);
  }
  
  @Override
  void clearAll() {
    // Skips leaves that cannot be resolved in the current MIB version and OIDs that the policy
    // manager excludes from group clear.
    if ((getMIBLeaf() != null) && !fspmc.getPolicyManagerPrv().getOIDsExcludedFromGroupClear().contains(oid)) {
      clearValue();
    }
  }

  /**
   * Every editor change is written back at once as the selected domain's policy.
   */
  public void valueChanged(ValueChangeEvent event) {
    storeValue();
  }

  // Load or refresh the current value in the editor.
  private void loadValue() {
    MIBLeaf mibLeaf = getMIBLeaf();
    Domain currentDomain = fspmc.getGUIManager().getSelectedDomain();
    if (mibLeaf != null && currentDomain != null) {
      // Detached so the setValue call below is not written back as a policy through storeValue.
      valueEditor.removeValueChangeListener(this);
      boolean adminMode = !fspmc.getSessionManagerPrv().isReadOnlyMode();
      // A null policy falls back to the domain's default policy.
      SnmpVar value = (SnmpVar)fspmc.getPolicyManagerPrv().getPolicy(currentDomain, mibLeaf);
      if (value == null) {
        // Fall back to the default value if no policy is set
        value = (SnmpVar)fspmc.getPolicyManagerPrv().getDefaultPolicy(currentDomain, mibLeaf);
      }
      valueEditor.setEnabled(true);
      valueEditor.setValue(value, mibLeaf.getRestriction());
      // This inherited flag drives the editor's default styling, the icon colour and whether the
      // clear link is shown.
      boolean valueInherited = !fspmc.getPolicyManagerPrv().isOverridden(currentDomain, mibLeaf);
      valueEditor.setDefault(valueInherited);
      updateFinalButtonIcons(valueInherited);
      clearLink.setVisible(!valueInherited);
      clearLink.setEnabled(adminMode);
      // Any check result other than VALID_VALUE marks the editor as being in error.
      boolean error = fspmc.getPolicyManagerPrv().checkValueAndRestrictions(currentDomain, mibLeaf) != ValueCheckResult.VALID_VALUE;
      valueEditor.setError(error);
      // The toggle's selection comes from the loaded value's restriction; a missing value or
      // restriction means not final.
      PolicyRestriction restriction = (value != null ? value.getPolicyRestriction() : null);
      finalButton.setSelected(restriction != null && restriction.isFinal());
      updateFinalButtonToolTip();
      finalButton.setEnabled(adminMode);
      valueEditor.setEnabled(true);
      valueEditor.setEditable(adminMode);
      if (nameLabel != null) {
        nameLabel.setEnabled(adminMode);
      }
      if (suffixLabel != null) {
        suffixLabel.setEnabled(adminMode);
      }
      valueEditor.addValueChangeListener(this);
    } else {
      // The fallback resolves the OID in the version where it last existed and shows the root
      // domain's default. Everything is disabled, and the edit-table link is disabled too.
      mibLeaf = getMIBLeaf(true);
      SnmpVar value = (SnmpVar)fspmc.getPolicyManagerPrv().getDefaultPolicy(fspmc.getDomainManagerPrv().getRootDomain(), mibLeaf);
      // The listener is detached again here so the displayed default is not stored.
      valueEditor.removeValueChangeListener(this);
      valueEditor.setValue(value, mibLeaf.getRestriction());
      valueEditor.addValueChangeListener(this);
      valueEditor.setDefault(true);
      updateFinalButtonIcons(true);
      clearLink.setVisible(false);
      valueEditor.setError(false);
      valueEditor.setEnabled(false);
      finalButton.setEnabled(false);
      if (nameLabel != null) {
        nameLabel.setEnabled(false);
      }
      if (suffixLabel != null) {
        suffixLabel.setEnabled(false);
      }
      if (editTableLink != null) {
        editTableLink.setEnabled(false);
      }
    }
  }

  private MIBLeaf getMIBLeaf() {
    return getMIBLeaf(false);
  }

  /**
   * Looks the OID up in the MIB version currently selected in the GUI. If the node is missing or
   * not showing, the method either returns null or, with the fallback, uses the last version in
   * which the OID existed. A node that is not a MIBLeaf gives null.
   */
  private MIBLeaf getMIBLeaf(boolean fallbackToLatestVersion) {
    MIBManagerPrv mibManager = fspmc.getMibManagerPrv();
    MIB mib = mibManager.getMib(oid);
    if (mib != null) {
      MIBNode mibNode = mib.getNode(oid, fspmc.getGUIManager().getCurrentMIBVersion(mib));
      if (mibNode == null || !mibNode.isShowing()) {
        if (fallbackToLatestVersion) {
          mibNode = mib.getNode(oid, mib.getLastVersionOfExistence(oid));
        } else {
          mibNode = null;
        }
      }
      if (mibNode instanceof MIBLeaf) {
        return (MIBLeaf)mibNode;
      }
    }
    return null;
  }

  // Update icon in GUI
  private void updateFinalButtonIcons(boolean valueInherited) {
    // Grey icons are used for inherited values and blue icons for overridden ones.
    if (valueInherited) {
      finalButton.setIcon(defaultFinalButtonInheritedIcon);
      finalButton.setRolloverIcon(rolloverFinalButtonInheritedIcon);
      finalButton.setSelectedIcon(selectedFinalButtonInheritedIcon);
    } else {
      finalButton.setIcon(defaultFinalButtonOverriddenIcon);
      finalButton.setRolloverIcon(rolloverFinalButtonOverriddenIcon);
      finalButton.setSelectedIcon(selectedFinalButtonOverriddenIcon);
    }
    // The pressed icon previews the state a click will produce: a final value shows the open lock
    // while pressed, otherwise the closed lock shows. Both pressed icons are the blue set, whether
    // the value is inherited or not.
    if (getCurrentFinalValue()) {
      finalButton.setPressedIcon(defaultFinalButtonOverriddenIcon);
    } else {
      finalButton.setPressedIcon(selectedFinalButtonOverriddenIcon);
    }
  }

  // Store current editor value as the policy of the selected domain.
  private void storeValue() {
    // With no selected domain nothing is stored and the error marker is left as it is.
    PolicyManager policyManager = fspmc.getPolicyManagerPrv();
    Domain currentDomain = fspmc.getGUIManager().getSelectedDomain();
    if (currentDomain != null) {
      MIBLeaf mibLeaf = getMIBLeaf();
      policyManager.setPolicy(currentDomain, mibLeaf, valueEditor.getValue());
      boolean error = policyManager.checkValueAndRestrictions(currentDomain, mibLeaf) != ValueCheckResult.VALID_VALUE;
      valueEditor.setError(error);
    }
  }

  // Set Final flag in the editor
  void setFinal(boolean finalValue) {
    // Does nothing when the toggle is not shown or the flag already has the requested value.
    // Otherwise it rewrites the editor value's access restriction, puts it back into the editor
    // and stores it.
    if (showFinal && getCurrentFinalValue() != finalValue) {
      MIBLeaf mibLeaf = getMIBLeaf();
      if (mibLeaf != null) {
        SnmpVar value = SnmpVar.changeAccessRestriction(valueEditor.getValue(), mibLeaf.getType(), true, finalValue, false, false);
        valueEditor.setValue(value, mibLeaf.getRestriction());
        storeValue();
      }
    }
  }

  // Get Final flag from the editor
  private boolean getCurrentFinalValue() {
    // The flag is read from the editor's current value, not from the policy manager, so it
    // reflects unsaved state as well.
    SnmpVar value = valueEditor.getValue();
    PolicyRestriction policyRestriction = value.getPolicyRestriction();
    if (policyRestriction != null) {
      return policyRestriction.isFinal();
    } else {
      return false;
    }
  }

  boolean getShowFinal() {
    return showFinal;
  }

  boolean isPlainBox() {
    return plainBox;
  }

  // Whether the editor uses a multiline representation.
  boolean getUseMultiline() {
    return useMultiline;
  }

  @Override
  String getHelp() {
    MIBLeaf mibLeaf = getMIBLeaf();
    if (mibLeaf != null) {
      return mibLeaf.getHelpText();
    } else {
      return null;
    }
  }

  @Override
  public void dispose() {
  }

  /**
   * Allowed only when the editor is not marked default, which loadValue sets when the value is
   * overridden in the selected domain.
   */
  boolean isClearAllowed() {
    return !valueEditor.isDefault();
  }

  void clearValue() {
    // Clears the leaf's policies in the selected domain; the new state shows once update calls
    // loadValue again.
    fspmc.getPolicyManager().clearPolicies(fspmc.getGUIManager().getSelectedDomain(), getMIBLeaf());
  }

  void forceValue() {
    // Policies are forced down to subdomains only when userConfirmed returns true for the
    // confirmation prompt.
    if (fspmc.getGUIManager().userConfirmed(
            ResourceUtils.getResourceString("force.confirmation"), JOptionPane.NO_OPTION)) {
      fspmc.getPolicyManager().forcePoliciesToSubdomains(fspmc.getGUIManager().getSelectedDomain(), getMIBLeaf());
    }
  }

  void showDomainValues(Component invoker) {
    // Puts the dialog at the invoker's lower-left corner on screen; an invoker at (100, 200) that
    // is 24 pixels high gives (100, 224).
    Point initialPosition = invoker.getLocationOnScreen();
    initialPosition.y += invoker.getHeight();
    DomainValuesDialogManager domainValuesDialogManager = (DomainValuesDialogManager) fspmc.getContext().getModule(DomainValuesDialogManager.MODULE_ID);
    // The fallback lookup lets the dialog open even when the leaf is hidden in the current MIB
    // version.
    domainValuesDialogManager.show(getMIBLeaf(true), initialPosition);
  }

  void locateInAdvancedMode() {
    fspmc.getGUIManagerPrv().locateOid(null, oid, -1, true);
  }
  
  /**
   * Row components in column order: name label (null in checkbox mode), editor panel, final toggle
   * panel and clear link panel.
   */
  JComponent getComponent1() {
    return nameLabel;
  }

  JComponent getComponent2() {
    return valueEditorPanel;
  }

  JComponent getComponent3() {
    return finalButtonPanel;
  }

  JComponent getComponent4() {
    return clearLinkPanel;
  }
}
