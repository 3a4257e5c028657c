/*
 * Wizard page that collects a service name in a text field and refuses names already in use. Its
 * document drops any insertion that contains a comma or colon, and each accepted change asks the
 * wizard to recompute its state. Next is enabled for any non-blank name. next() then checks the
 * trimmed name against the list given to setExistingServiceNames and shows an error on a match.
 */
package com.telteno.dfw.services.editor;

import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class ServiceNamePage extends SevicesWizardPage {
  private final ServiceNamePanel panel;

  /**
   * Names of other services to reject; null means no duplicate check is done.
   */
  private Vector existingNames = null;
  private GUIManager            guiManager = null;

  ServiceNamePage(final GUIManager guiManager, final String name,
                  final String help) {
    super(name);
    this.panel = new ServiceNamePanel();
    this.guiManager = guiManager;
    setLayout(new BorderLayout());
    panel.nameTextField.setDocument(new ServiceNameDocument());
    add(panel, BorderLayout.CENTER);
    setHelp(help);
  }

    public void setHelp(String help) {
        panel.setHelp(help);
    }

  public boolean isNextEnabled() {
    return (panel.nameTextField.getText().trim().length() > 0);
  }

  public boolean canNextWithoutWarning() {
    return isCorrectName();
  }

  private boolean isCorrectName() {
    // Compares the trimmed text using the Vector's equals-based contains, so " web " matches a
    // stored "web".
    if(existingNames != null && existingNames.contains(panel.nameTextField.getText().trim())) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns false on a duplicate so the wizard stays on this page after the error message.
   */
  public boolean next() {
    boolean isNotDuplicatedName = isCorrectName();
    if(!isNotDuplicatedName) {
      guiManager.showErrorMessage(Resources.get("incorrectNameMessage"));
    }
    return isNotDuplicatedName;
  }

  final void setExistingServiceNames(Vector names) {
    this.existingNames = names;
  }

  final void setServiceName(String name) {
    panel.nameTextField.setText(name);
  }

  final String getServiceName() {
    return panel.nameTextField.getText();
  }

  public final void clear() {
    panel.nameTextField.setText("");
  }

  /**
   * Summary line made of the resource label followed by the raw, untrimmed name.
   */
  public String toString() {
    StringBuffer out = new StringBuffer();
    out.append(Resources.get("nameOverview"));
    out.append(getServiceName());
    out.append("\n");
    return out.toString();
  }

  private static final class ServiceNamePanel extends WizardPagePanel {
    final FTextField nameTextField = new FTextField();
    final FLabel nameLabel = new FLabel(Resources.get("nameLabel"));

    ServiceNamePanel() {
      nameLabel.setLabelFor(nameTextField);
      nameLabel.setDisplayedMnemonic(Resources.getMnemonic("nameTextFieldMnemonic"));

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
      controlPanel.add(nameLabel, gbc);

      gbc.gridx = 1;
      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.top = 10;
      gbc.left = 10;
      gbc.bottom = 15;
      gbc.right = 10;
      controlPanel.add(nameTextField, gbc);
    }
  }

  private final class ServiceNameDocument extends FPlainDocument {
    public void remove(int offs, int len) throws BadLocationException {
      // Removals are never filtered; they only refresh the wizard state.
      super.remove(offs, len);
      if(getWizard()!=null)
        getWizard().updateState();
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      // A paste such as "a,b" is rejected whole rather than stripped, since the check covers the
      // entire inserted string.
      if(str.indexOf(",") == -1 && str.indexOf(":") == -1) {
        super.insertString(offs, str, a);
        if(getWizard()!=null)
          getWizard().updateState();
      }
    }
  }
}
