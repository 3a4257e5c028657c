/*
 * Builds the communication preferences page: two sections whose buttons open the polling and
 * communication advanced dialogs, and an expiry field for the host connection status timeout. The
 * timeout is stored as a millisecond string under one session property, while the field shows it
 * in days. setProperties converts on load and saveProperties converts back. The preferences dialog
 * calls attach to fill the field, checkProperties to validate it and then saveProperties, which
 * also saves whichever advanced dialogs were opened. The stored string read in the constructor
 * decides whether checking and saving are skipped, and it is put back after a reset.
 */
package com.telteno.fsa.preferences;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FFloatDocument;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Communication preferences tab.
 */
public final class CommunicationPage extends PreferencesPage implements Debug
{
  static final JTrace T = JTrace.CREATE_TRACE();

  /**
   * Milliseconds in one day, 24 × 60 × 60 × 1000. The stored timeout is divided by it for display,
   * and the field value is multiplied by it for storage.
   */
  public static final long DAY_ms = 86400000L;
  private final FsaPrivateApi fsa;
  /**
   * Both dialogs are created on the first button press and then reused. saveProperties saves only
   * the ones that exist.
   */
  private PollingPeriodAdvancedDialog pollingPeriodAdvancedDialog;
  private AdvancedCommunicationPreferencesDialog advancedCommunicationPreferencesDialog;


  /**
   * Holds the expiry time in days as a decimal number. Its preferred width is set in createUI from
   * its font.
   */
  private FTextField expiredTextField = new FTextField( new FFloatDocument(10,4, false));

  private FButton pollingAdvancedButton = new FButton(Resources.get("pollingAdvancedButton"));
  private FButton communicationAdvancedButton = new FButton(Resources.get("communicationAdvancedButton"));
  private String oldTimeout;


  CommunicationPage (FsaPrivateApi fsa)
  {
    super(Resources.get("communicationTitle"));
    this.fsa = fsa;
    // The raw stored string is captured once here. checkProperties and saveProperties compare the
    // field text against it, and setDefaultProperties writes it back. If the property is absent
    // this stays null, and the value is then always checked and saved.
    oldTimeout = fsa.getSessionManagerPrv().getProperty("fsa.comm.service.hostConnectionStatus.timeout");
    this.createUI();
  }


  private void createUI()
  {
    this.setLayout(new FGridBagLayout());

    JPanel pollingAdvancedPanel = new FPanel(new FGridBagLayout());
    pollingAdvancedPanel.setBorder(new FTitledBorder(Resources.get("pollingOptionsBorder"),
						     0));

    pollingAdvancedButton.setMnemonic(Resources.getMnemonic("pollingAdvancedButtonMnemonic"));
    pollingAdvancedButton.addActionListener
      (new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  CommunicationPage.this.showPollingAdvancedDialog();
	}
      }
       );
    // We will use the same dimension for both buttons' height and width
    FontMetrics fmPolAdv = this.getFontMetrics(pollingAdvancedButton.getFont());
    int polAdvWidth = fmPolAdv.stringWidth(pollingAdvancedButton.getText());
    
    FontMetrics fmCom = this.getFontMetrics(communicationAdvancedButton.getFont());
    int comWidth = fmCom.stringWidth(communicationAdvancedButton.getText());
    int width = 0;
    Dimension d;
    // The wider text picks the shared size. For example, 110 and 80 pixels give 110 plus the
    // polling button's left and right insets. On equal widths the communication button's metrics
    // are used.
    if (polAdvWidth > comWidth) {
      width = polAdvWidth;
      Insets insets = pollingAdvancedButton.getInsets();
      width += insets.left + insets.right;
      d = new Dimension(width,fmPolAdv.getHeight() + insets.top + insets.bottom);
    }
    else {
      width = comWidth;
      Insets insets = communicationAdvancedButton.getInsets();
      width += insets.left + insets.right;
      d =  new Dimension(width,fmCom.getHeight() + insets.top + insets.bottom);
    }
    // Setting preferred, minimum and maximum to one size keeps the two buttons the same width even
    // though they sit in separate panels.
    pollingAdvancedButton.setPreferredSize(d);
    pollingAdvancedButton.setMinimumSize(d);
    pollingAdvancedButton.setMaximumSize(d);
    communicationAdvancedButton.setPreferredSize(d);
    communicationAdvancedButton.setMinimumSize(d);
    communicationAdvancedButton.setMaximumSize(d);
    
    pollingAdvancedPanel.add
      ( new MultiLineLabel(Resources.get("pollingAdvancedHelpText")),
	FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0,
					     GridBagConstraints.NORTHWEST,
					     GridBagConstraints.HORIZONTAL,
					     5, 40, 
					     0, 0, 0, 0));



    pollingAdvancedPanel.add ( pollingAdvancedButton,
			       FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
								    GridBagConstraints.NORTHEAST,
								    GridBagConstraints.NONE,
								    5, 0,
								    0, 0, 0, 0));
    // AdvancedCommunicationPreferencesDialog

    JPanel communicationAdvancedPanel = new FPanel(new FGridBagLayout());
    communicationAdvancedPanel.setBorder(new FTitledBorder(Resources.get("communicationOptionsBorder"),
						     0));

    communicationAdvancedButton.setMnemonic(Resources.getMnemonic("communicationAdvancedButtonMnemonic"));
    communicationAdvancedButton.addActionListener
      (new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  CommunicationPage.this.showCommunicationAdvancedDialog();
	}
      }
       );

    communicationAdvancedPanel.add
      ( new MultiLineLabel(Resources.get("communicationHelpText")),
	FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0,
					     GridBagConstraints.NORTHWEST,
					     GridBagConstraints.HORIZONTAL,
					     5, 40, 
					     0, 0, 0, 0));

    communicationAdvancedPanel.add ( communicationAdvancedButton,
			       FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
								    GridBagConstraints.NORTHEAST,
								    GridBagConstraints.NONE,
								    5, 0,
								    0, 0, 0, 0));

    // Expired panel
    JPanel expiredPanel = new FPanel(new FGridBagLayout());
    expiredPanel.setBorder(new FTitledBorder( Resources.get("expiredBorder"),
				     0));
    // expired Help text
    expiredPanel.add(new MultiLineLabel(Resources.get("expiredHelpText")),
		      FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0,
							   GridBagConstraints.WEST,
							   GridBagConstraints.HORIZONTAL,
							   5, 40, 5, 0, 0, 0));
    
    JLabel label = new FLabel(Resources.get("expiredLabel"));
    label.setLabelFor(expiredTextField);
    label.setDisplayedMnemonic(Resources.getMnemonic("expiredLabelMnemonic"));

    expiredPanel.add(label,
		      FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
							   GridBagConstraints.WEST,
							   GridBagConstraints.NONE,
							   3, 40, 3, 0, 0, 0));
    expiredPanel.add( expiredTextField,
		      FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 0.0,
							   GridBagConstraints.WEST,
							   GridBagConstraints.HORIZONTAL,
							   3, 5, 3, 5, 0, 0));
    
    expiredPanel.add( new FLabel(Resources.get("minutesLabel")),
		      FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 0.0,
							   GridBagConstraints.WEST,
							   GridBagConstraints.NONE,
							   3, 5, 3, 0, 0, 0));
    Font f = expiredTextField.getFont();
    int fieldWidth;
    // Without a font the field can't be measured, so a fixed width of 60 is used. The height
    // always comes from the field's own preferred size.
    if (f != null) {
      FontMetrics fm = expiredTextField.getFontMetrics(f);
      // width of 10 digits
      fieldWidth = fm.stringWidth("0000000000");
    }
    else {
      fieldWidth = 60;
    }    
    Dimension ps = new Dimension(fieldWidth,expiredTextField.getPreferredSize().height);
    expiredTextField.setPreferredSize(ps);

    // The sections are placed polling first, then expiry, then communication, each filling
    // horizontally.
    this.add(pollingAdvancedPanel,
	     FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0,
						 GridBagConstraints.NORTHWEST,
						 GridBagConstraints.HORIZONTAL,
						 0, 0, 
						 0, 0, 0, 0));

    this.add(expiredPanel,
	     FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 1.0, 0.0,
						 GridBagConstraints.NORTHWEST,
						 GridBagConstraints.HORIZONTAL,
						 0, 0, 
						 0, 0, 0, 0));

    this.add(communicationAdvancedPanel,
	     FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 1.0, 1.0,
						 GridBagConstraints.NORTHWEST,
						 GridBagConstraints.HORIZONTAL,
						 0, 0, 
						 0, 0, 0, 0));
    
  }

 
  private void showPollingAdvancedDialog()
  {

    if (pollingPeriodAdvancedDialog == null) {
      // The cast requires the page to sit inside a Dialog window; any other top-level ancestor
      // throws ClassCastException.
      Dialog parent = (Dialog) getTopLevelAncestor();
      pollingPeriodAdvancedDialog = new PollingPeriodAdvancedDialog(fsa,parent);
    }
    pollingPeriodAdvancedDialog.show();

  }


  /**
   * Called by the preferences dialog after the dual-state has been
   * initialized.
   */
  public void attach(PreferencesDialog dialog)
  {
    // Each attach reloads the field from the stored property, replacing any text not yet saved.
    setProperties();
  }


  private void setProperties()
  {
    // The property is read fresh rather than taken from oldTimeout, so after setDefaultProperties
    // clears it the field shows the reset value.
    String str =  fsa.getSessionManagerPrv().getProperty("fsa.comm.service.hostConnectionStatus.timeout");
    float timeOut=0;
    boolean ex=false;
    if (str!=null) {
      try {
	// The value is parsed as whole milliseconds and then divided as a float, so "43200000" gives
	// 0.5 days. A decimal or non-numeric string throws and falls back below.
	timeOut = Long.parseLong(str);
	timeOut /= DAY_ms;	// convert from msec to days
      }
      catch (NumberFormatException nf) {
	ex=true;
      }
    }
    
    // Default to one day if not given expiration time
    if (timeOut <= 0 || ex) {
      timeOut = 1;
    }

    expiredTextField.setText(FFloatDocument.cut(timeOut,4));

  }

  private void showCommunicationAdvancedDialog()
  {
    if (advancedCommunicationPreferencesDialog == null) {
      Dialog parent = (Dialog) getTopLevelAncestor();
      advancedCommunicationPreferencesDialog = new AdvancedCommunicationPreferencesDialog(fsa,parent);
    }
    advancedCommunicationPreferencesDialog.show();

  }


  /**
   * Checks that the parameters are ok.
   */
  public boolean checkProperties()
  {
    String str = expiredTextField.getText();

    // Only a truly empty field is caught here. Whitespace alone passes this test and then fails to
    // parse below.
    if (str.length() == 0) {
      expiredTextField.requestFocus();
      fsa.getGUIManagerPrv().showErrorMessage( Resources.get("expiredTimeIsEmpty"));

      return false;
    }
    // Do not validate if both are equal
    if (oldTimeout == null || !str.equals(oldTimeout)) {

      float value = 0;
      boolean ex=false;
      try {
	value = Float.parseFloat(str);
      }
      catch (NumberFormatException nfEx) {
	ex=true;
      }
		
      // Zero, negatives and unparseable text are rejected. Focus moves to the field before the
      // message so the user lands on it.
      if (value <= 0 || ex) {
	expiredTextField.requestFocus();
	fsa.getGUIManagerPrv().showErrorMessage( Resources.get("expiredTimeIsInvalid"));

	return false;
      }
    }
    
    return true;
  }



  public void saveProperties()
  {
    // Sub-dialogs that were never opened hold no edits, so only the existing ones are saved, and
    // they are saved before the timeout itself.
    if (pollingPeriodAdvancedDialog != null) {
      pollingPeriodAdvancedDialog.saveProperties();
    }

    if (advancedCommunicationPreferencesDialog != null) {
      advancedCommunicationPreferencesDialog.saveProperties();
    }

    String str = expiredTextField.getText().trim();
    // The trimmed text is compared with the captured string. On a match the stored value is left
    // untouched.
    if (oldTimeout == null || !str.equals(oldTimeout)) {
      long timeOut=0;
      if (str != null) {
	try {
	  float f = Float.parseFloat(str);

	  // Days go back to milliseconds, and the cast drops any fraction: "0.5" becomes 43200000 and
	  // "1.25" becomes 108000000. If parsing fails, timeOut stays 0 and "0" is written, so
	  // checkProperties is expected to have passed first.
	  timeOut = (long) (f * DAY_ms); // Now in msec
	}
	catch (NumberFormatException ex) {
	    
	}
      }
      fsa.getSessionManagerPrv().setProperty("fsa.comm.service.hostConnectionStatus.timeout",Long.toString(timeOut));
    }
  }


  public void setDefaultProperties()
  {
    // Nothing changes unless the user confirms the reset.
    if (fsa.getGUIManagerPrv().userConfirmed(Resources.get("wantToResetSetting")) == true){
      // The property is cleared before setProperties runs, so the field shows one day when
      // getProperty then returns null.
      fsa.getSessionManagerPrv().setProperty("fsa.comm.service.hostConnectionStatus.timeout",null);
      setProperties();
      // The captured value is written back, so the store changes only if the reset field text is
      // saved later. With no captured value the property stays cleared.
      if (oldTimeout != null) {
	fsa.getSessionManagerPrv().setProperty("fsa.comm.service.hostConnectionStatus.timeout",oldTimeout);
      }
    }
  }


  public boolean getDefault()
  {
    return true;
  }
}
