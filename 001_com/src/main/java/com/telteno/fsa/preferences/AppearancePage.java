/*
 * Builds a preferences page with two titled sections, each holding a help text and a button that
 * opens an advanced options dialog. createUI runs once from the constructor. It gives both buttons
 * one shared size, wires their listeners and stacks the sections in a grid bag layout. Each button
 * calls a show method that creates its dialog on first use, with the page's top-level window as
 * parent, and keeps it in a field for later clicks. The page holds no values of its own, so its
 * save, attach and detach hooks do nothing and its check always passes.
 */
package com.telteno.fsa.preferences;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class AppearancePage extends PreferencesPage implements Debug
{
  static final JTrace T = JTrace.CREATE_TRACE();

  private final FsaPrivateApi fsa;

  /**
   * Both buttons are built when the field is initialised, so their texts already exist when
   * createUI measures them for sizing.
   */
  private FButton generalAdvancedButton = new FButton(Resources.get("generalAdvancedButton"));
  private FButton policyDomainAdvancedButton = new FButton(Resources.get("policyDomainAdvancedButton"));

  /**
   * Both stay null until the matching button is first pressed. After that the same dialog instance
   * is reused, so it keeps its state between showings.
   */
  private GeneralAdvancedDialog generalAdvancedDialog;
  private PolicyDomainAdvancedDialog policyDomainAdvancedDialog;


  public AppearancePage (FsaPrivateApi fsa)
  {
    super(Resources.get("AppearancePageTitle"));
    this.fsa = fsa;
    createUI();
  }


  private void createUI()
  {
    this.setLayout(new FGridBagLayout());

    FPanel generalAdvancedPanel = new FPanel(new FGridBagLayout());
    generalAdvancedPanel.setBorder(new FTitledBorder(Resources.get("generalOptionsBorder"),
						     0));
    generalAdvancedButton.setMnemonic(Resources.getMnemonic("generalAdvancedButtonMnemonic"));
    // Both buttons get the size of the wider one
    FontMetrics fmAdv = this.getFontMetrics(generalAdvancedButton.getFont());
    // Each button is measured with its own font and text, so a font difference between the two is
    // taken into account.
    int advWidth = fmAdv.stringWidth(generalAdvancedButton.getText());
    FontMetrics fmPol = this.getFontMetrics(policyDomainAdvancedButton.getFont());
    int policyWidth = fmPol.stringWidth(policyDomainAdvancedButton.getText());
    int width = 0;
    Dimension d;
    // The wider text wins, and that button's insets and font height make up the shared size. For
    // example, texts of 90 and 120 pixels with insets of 4 on every side give a width of 128 and a
    // height of font height plus 8. On a tie the else branch uses the policy-domain button's
    // metrics.
    if (advWidth > policyWidth) {
      width = advWidth;
      Insets insets = generalAdvancedButton.getInsets();
      width += insets.left + insets.right;
      d = new Dimension(width,fmAdv.getHeight() + insets.top + insets.bottom);
    }
    else {
      width = policyWidth;
      Insets insets = policyDomainAdvancedButton.getInsets();
      width += insets.left + insets.right;
      d = new Dimension(width,fmPol.getHeight() + insets.top + insets.bottom);
    }
    // Preferred, minimum and maximum are all set to the same size, so the layout can neither
    // shrink nor stretch either button and the two stay equal.
    generalAdvancedButton.setPreferredSize(d);
    generalAdvancedButton.setMinimumSize(d);
    generalAdvancedButton.setMaximumSize(d);
    policyDomainAdvancedButton.setPreferredSize(d);
    policyDomainAdvancedButton.setMinimumSize(d);
    policyDomainAdvancedButton.setMaximumSize(d);
    
    generalAdvancedButton.addActionListener
      (new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  AppearancePage.this.showGeneralAdvancedDialog();
	}
      }
       );
    

    generalAdvancedPanel.add( new MultiLineLabel(Resources.get("generalAdvancedHelpText")),
			      FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
							       GridBagConstraints.NORTHWEST,
							       GridBagConstraints.HORIZONTAL,
							       5, 40, 0, 0, 0, 0));
    generalAdvancedPanel.add(generalAdvancedButton,
			      FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
								       GridBagConstraints.NORTHEAST,
								       GridBagConstraints.NONE,
								       5, 0, 0, 0, 0, 0));

    FPanel policyDomainAdvancedPanel = new FPanel(new FGridBagLayout());
    policyDomainAdvancedPanel.setBorder(new FTitledBorder(Resources.get("policyDomainOptionsBorder"),
				     0));
    policyDomainAdvancedButton.setMnemonic(Resources.getMnemonic("policyDomainAdvancedButtonMnemonic"));
    policyDomainAdvancedButton.addActionListener
      (new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  AppearancePage.this.showPolicyDomainAdvancedDialog();
	}
      }
       );
    policyDomainAdvancedPanel.add( new MultiLineLabel(Resources.get("policyDomainAdvancedHelpText")),
			      FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
							       GridBagConstraints.NORTHWEST,
							       GridBagConstraints.HORIZONTAL,
							       5, 40, 0, 0, 0, 0));
    policyDomainAdvancedPanel.add(policyDomainAdvancedButton,
			      FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
								       GridBagConstraints.NORTHEAST,
								       GridBagConstraints.NONE,
								       5, 0, 0, 0, 0, 0));

    // The general section is added first and the policy-domain section after it. Both fill
    // horizontally and are anchored north-west.
    this.add(generalAdvancedPanel,
	     FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
						 GridBagConstraints.NORTHWEST,
						 GridBagConstraints.HORIZONTAL,
						 0, 0, 0, 0, 0, 0));
    this.add(policyDomainAdvancedPanel,
	     FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0,
						 GridBagConstraints.NORTHWEST,
						 GridBagConstraints.HORIZONTAL,
						 0, 0, 0, 0, 0, 0));
  }


  private void showGeneralAdvancedDialog()
  {
    if (generalAdvancedDialog == null) {
      // The cast assumes the page is shown inside a Dialog. Any other top-level ancestor makes it
      // throw ClassCastException, and a null ancestor yields a null parent.
      Dialog parent = (Dialog) getTopLevelAncestor();
      generalAdvancedDialog = new GeneralAdvancedDialog(fsa, parent);
    }
    generalAdvancedDialog.show();
  }


  private void showPolicyDomainAdvancedDialog()
  {
    if (policyDomainAdvancedDialog == null) {
      // The same parent rule applies as for the general dialog: the page's top-level ancestor must
      // be a Dialog or null.
      Dialog parent = (Dialog) getTopLevelAncestor();
      policyDomainAdvancedDialog = new PolicyDomainAdvancedDialog(fsa, parent);
    }
    policyDomainAdvancedDialog.show();
  }


  /**
   * Saves the properties. Called by the PreferencesDialog only after
   * the checkProperties() method has been called successfully. That
   * is, this method can expect the parameters to be ok.
   */
  public void saveProperties() {}


  /**
   * Called by the preferences dialog after the dual-state has been
   * initialized.
   */
  public void attach(PreferencesDialog dialog) {}


  /**
   * Called by the preferences dialog when this page is being hidden.
   * Note that this is called also when the user cancels the dialog.
   * In this case the Panel must restore the contents from the current
   * storage.
   */
  public void detach(PreferencesDialog dialog) {}


  /**
   * Checks that the parameters are ok.
   */
  public boolean checkProperties()
  {
    // Nothing on this page is editable, so there is nothing to reject.
    return true;
  }

}
