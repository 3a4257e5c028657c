/*
 * Wizard page where the user enters a scheduled task's name, how often it repeats (once, daily,
 * weekly or monthly) and its start date and time. The page moves these values between the nested
 * FrequencyPanel and an SNMP table row. setValue loads the row's fields into the panel, and
 * fillValue writes the panel back into the row. Both find each field by its MIB node id for the
 * current MIB version. next() checks the input before moving on, getOverview() builds a localized
 * summary, and help() opens the shared help dialog for the page's three nodes.
 */
package com.telteno.fsav4mse.scheduling;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.calendar.FCalendarField;
import com.telteno.common.awt.calendar.TimeTextField;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.border.TitledBorder;

final class FrequencyPage extends ShedulingWizardPage
{

  /**
   * Frequency codes shared by the radio buttons and the stored MIB value; in fillValue the same
   * number is passed to the restriction's choiceAt.
   */
  public static final int ONCE= 0;
  public static final int DAILY= 1;
  public static final int WEEKLY= 2;
  public static final int MONTHLY= 3;

  /**
   * MIB node ids looked up in the table entry for the name, start time and frequency columns.
   */
  public static final long TASK_NAME_NODE_ID = 5L;
  public static final long FREQUENCY_NODE_ID = 20L;
  public static final long TIME_NODE_ID = 10L;

  /**
   * Node ids whose help is shown, in this order, by help().
   */
  public static final long[] helpArray =
 {   TASK_NAME_NODE_ID,
      FREQUENCY_NODE_ID,
      TIME_NODE_ID
  };

  private final FrequencyPanel panel= new FrequencyPanel();
  private SchedulingWizard schedulingWizard;

  FrequencyPage(SchedulingWizard schedulingWizard, String subtitle)
  {
    super(subtitle);
    this.schedulingWizard = schedulingWizard;
    createUI();
    panel.setHelp(ResourceUtils.getResourceString("frequencyHelp"));

    // Once is the default selection; clear() restores the same default.
    panel.setFrequenceType(ONCE);
  }

  private void createUI()
  {
    add(panel, BorderLayout.CENTER);
  }

  /**
   * Builds three localized lines (name, "date, time" and frequency label) separated by newlines.
   */
  public String getOverview()
  {
    final StringBuilder sb= new StringBuilder();
    String name = panel.nameTextField.getText();
    // An empty name is replaced by a single space before it is formatted into the resource string.
    if (name.length() == 0) name = " ";
    sb.append(ResourceUtils.getResourceString("TaskName", new Object[] {name}));
    sb.append('\n');
    sb.append(ResourceUtils.getResourceString("TaskTime", new Object[] {panel.getTimeString()}));
    sb.append('\n');
    sb.append(ResourceUtils.getResourceString("Frequence", new Object[] {panel.getFrequence()}));
    return sb.toString();
  }

  public void clear()
  {
    panel.nameTextField.setText("");
    panel.startTimeTextField.setText("");
    panel.startDateTextField.setText("");
    panel.setFrequenceType(ONCE);
  }
  @Override
  void setValue(Row row, MIBTableEntry tableEntry)
  {
    // A negative index means the entry has no such column for this MIB version, so that field is
    // left as it is.
    int index = tableEntry.indexOf(TASK_NAME_NODE_ID, getMibVersion());
    if (index >= 0)
    {
      SnmpVar snmpVar = row.fieldAt(index);
      if (snmpVar != null) {
        panel.nameTextField.setText(snmpVar.getValue());
      }
    }
    index = tableEntry.indexOf(FREQUENCY_NODE_ID, getMibVersion());
    if (index >= 0)
    {
      SnmpVar snmpVar = row.fieldAt(index);
      try
      {
        // A frequency that is empty, or that throws FNumberFormatException, keeps the current
        // radio selection; codes outside 0 to 3 are also ignored by setFrequenceType.
        if (snmpVar != null && snmpVar.getValue() != null && snmpVar.getValue().length() > 0) {
          panel.setFrequenceType(((SnmpInt)snmpVar).getIntValue());
        }
      }
      catch (FNumberFormatException e)
      {
      }
    }
    index = tableEntry.indexOf(TIME_NODE_ID, getMibVersion());
    if (index >= 0)
    {
      SnmpVar snmpVar = row.fieldAt(index);
      if (snmpVar != null && snmpVar.getValue() != null && snmpVar.getValue().length() > 0) {
        try {
          // The row stores seconds since the epoch; the 1000L factor makes the product a long, so
          // 1700000000 becomes 1700000000000 ms without int overflow.
          panel.setTime(new Date(((SnmpInt) snmpVar).getIntValue() * 1000L));
        } catch (FNumberFormatException e) {
          // A stored time that is missing, empty or not a number falls back to the current time,
          // so the date and time fields are never left blank.
          panel.setTime(Calendar.getInstance().getTime());
        }
      }
      else {
        panel.setTime(Calendar.getInstance().getTime());
      }
    }
  }
  void fillValue(Row row, MIBTableEntry tableEntry)
  {
    SnmpVar snmpVar;
    int index = tableEntry.indexOf(TASK_NAME_NODE_ID, getMibVersion());
    if (index >= 0)
    {
      // The name is stored as entered, without trimming.
      snmpVar = SnmpVar.createSnmpVar((MIBLeaf) tableEntry.getChildAt(index, getMibVersion()), panel.nameTextField.getText());
      row.setFieldAt(snmpVar, index);
    }
    index = tableEntry.indexOf(FREQUENCY_NODE_ID, getMibVersion());
    if (index >= 0)
    {
      MIBLeaf node = (MIBLeaf) tableEntry.getChildAt(index, getMibVersion());
      // When the leaf has a choice restriction, the frequency code selects the choice, and both
      // its value and its visible label are stored. Otherwise the code is stored as a decimal
      // string, e.g. weekly becomes "2".
      PolicyChoice restriction = (PolicyChoice) node.getRestriction();

        if (restriction!= null) {
          SnmpVar var = restriction.choiceAt(panel.getFrequenceType());
          if(var != null)
            snmpVar = SnmpVar.createSnmpVar(node,var.getValue(), restriction, var.getVisibleValue());
          else
            snmpVar = SnmpVar.createSnmpVar(node, "" + panel.getFrequenceType(), restriction);
        }
        else {
          snmpVar = SnmpVar.createSnmpVar(node, "" + panel.getFrequenceType());
        }

      row.setFieldAt(snmpVar, index);
    }

    index = tableEntry.indexOf(TIME_NODE_ID, getMibVersion());
    if (index >= 0)
    {
      // getTime() gives seconds since the epoch, or 0 when the date or time text cannot be parsed.
      snmpVar = SnmpVar.createSnmpVar((MIBLeaf) tableEntry.getChildAt(index, getMibVersion()), panel.getTime() + "", null, null);
      row.setFieldAt(snmpVar, index);
    }
  }

  public boolean next()
  {
    // The calendar popup is closed before checking, so it does not stay open over an error
    // message.
    panel.startDateTextField.hideCalendar();
    if ( !canNextWithoutWarning() )
    {
      // An empty name is reported before a bad date or time; in both cases focus goes to the name
      // field, and false keeps the wizard on this page.
      if(panel.nameTextField.getText().trim().length() == 0)
        schedulingWizard.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("taskNameIsEmpty"));
      else
        schedulingWizard.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("dateFormatIsInvalid"));
      panel.nameTextField.requestFocusInWindow();
      return false;
    }
    return super.next();
  }
  public boolean canNextWithoutWarning()
  {
    // A name made only of spaces counts as empty, and both the time and date fields must pass
    // their own checks.
    return panel.nameTextField.getText().trim().length() > 0 &&
                                    panel.checkValue();
  }

  /**
   * Holds the page's input components. The name row sits above a titled group with the four radio
   * buttons in column 0, a vertical separator in column 1, and the start time and date in columns
   * 2 and 3.
   */
  static final class FrequencyPanel extends SchedulingWizardPanel
  {
    final FTextField nameTextField= new FTextField();
    final FLabel nameLabel= new FLabel(ResourceUtils.getResourceString("nameLabel"));
    final FRadioButton onceRadioButton= new FRadioButton();
    final FRadioButton dailyRadioButton= new FRadioButton();
    final FRadioButton weeklyRadioButton= new FRadioButton();
    final FRadioButton monthlyRadioButton= new FRadioButton();
    /**
     * Grouping the radio buttons makes their selection exclusive, which getFrequenceType and
     * getFrequence rely on.
     */
    final FButtonGroup frequencyGroup= new FButtonGroup();
    final FLabel startTimeLabel= new FLabel(ResourceUtils.getResourceString("startTimeLabel"));
    final FLabel startDateLabel= new FLabel(ResourceUtils.getResourceString("startDateLabel"));
    final TimeTextField startTimeTextField= new TimeTextField();
    final FCalendarField startDateTextField = new FCalendarField();

    FrequencyPanel()
    {
        super(false);
      frequencyGroup.add(onceRadioButton);
      frequencyGroup.add(dailyRadioButton);
      frequencyGroup.add(weeklyRadioButton);
      frequencyGroup.add(monthlyRadioButton);

      nameLabel.setLabelFor(nameTextField);
      nameLabel.setDisplayedMnemonic(
          ResourceUtils.getMnemonicFromResources("nameTextFieldMnemonic"));

      controlPanel.add(nameLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 10, 0, 0));
      controlPanel.add(nameTextField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 5, 0, 10));

      FPanel frequencyPanel = new FPanel();
      frequencyPanel.setLayout(new FGridBagLayout());
      FTitledBorder frequencyPanelBorder = new FTitledBorder(ResourceUtils.getResourceString("FrequencyOfOperation"), TitledBorder.DEFAULT_JUSTIFICATION);
      frequencyPanel.setBorder(frequencyPanelBorder);
      controlPanel.add(frequencyPanel, FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 10, 7, 0, 10));

      onceRadioButton.setText(ResourceUtils.getResourceString("once"));
      onceRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("onceMnemonic"));
      dailyRadioButton.setText(ResourceUtils.getResourceString("daily"));
      dailyRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("dailyMnemonic"));
      weeklyRadioButton.setText(ResourceUtils.getResourceString("weekly"));
      weeklyRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("weeklyMnemonic"));
      monthlyRadioButton.setText(ResourceUtils.getResourceString("monthly"));
      monthlyRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("monthlyMnemonic"));
      frequencyPanel.add(onceRadioButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 20, 0, 10));
      frequencyPanel.add(dailyRadioButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 10));
      frequencyPanel.add(weeklyRadioButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 10));
      frequencyPanel.add(monthlyRadioButton, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 10));
      frequencyPanel.add(new FSeparator(false), FGridBagLayout.getSharedConstraints(1, 0, 1, 4, 0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_VERTICAL, 10, 30, 0, 0));

      startTimeLabel.setLabelFor(startTimeTextField);
      startTimeLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("startTimeMnemonic"));
      frequencyPanel.add(startTimeLabel, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 20, 0, 0));
      frequencyPanel.add(startTimeTextField, FGridBagLayout.getSharedConstraints(3, 0, 2, 1, 1.0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 5, 0, 10));

      startDateLabel.setLabelFor(startDateTextField);
      startDateLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("startDateMnemonic"));
      frequencyPanel.add(startDateLabel, FGridBagLayout.getSharedConstraints(2, 1, 1, 3, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 0));
      frequencyPanel.add(startDateTextField, FGridBagLayout.getSharedConstraints(3, 1, 1, 3, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 5, 0, 0));
    }

    /**
     * Values other than the four codes match no case and leave the selection unchanged.
     */
    public void setFrequenceType(int type)
    {
      switch (type)
      {
        case ONCE:
          frequencyGroup.setSelected(onceRadioButton.getModel(), true);
          break;
        case DAILY:
          frequencyGroup.setSelected(dailyRadioButton.getModel(), true);
          break;
        case WEEKLY:
          frequencyGroup.setSelected(weeklyRadioButton.getModel(), true);
          break;
        case MONTHLY:
          frequencyGroup.setSelected(monthlyRadioButton.getModel(), true);
          break;
      }
    }

    /**
     * Anything not once, daily or weekly counts as monthly, including when no button is selected.
     */
    public int getFrequenceType()
    {
      if (onceRadioButton.isSelected())
        return ONCE;
      else if (dailyRadioButton.isSelected())
        return DAILY;
      else if (weeklyRadioButton.isSelected())
        return WEEKLY;
      else
        return MONTHLY;
    }

    public String getTimeString()
    {
      // Produces "date, time" from the raw field text, whether or not it parses.
      return startDateTextField.getText() + ", " + startTimeTextField.getText();
    }
    
	/**
	 * Checks the buttons in the same order as getFrequenceType, so the label and the code always
	 * agree.
	 */
	public String getFrequence() {
		if (onceRadioButton.isSelected()) {
			return ResourceUtils.getResourceString("onceString");
		}
		else if (dailyRadioButton.isSelected()) {
			return ResourceUtils.getResourceString("dailyString");
		}
		else if (weeklyRadioButton.isSelected()) {
			return ResourceUtils.getResourceString("weeklyString");
		}
		else
			return ResourceUtils.getResourceString("monthlyString");	
	}

  // Start date and time in seconds since the epoch, 0 if they can't be parsed
  public int getTime()
  {
    try
    {
      // The day comes from the calendar field and only the hour and minute from the time field;
      // e.g. a chosen date with time 14:30 sets HOUR_OF_DAY 14 and MINUTE 30 on that date.
      Calendar date = startDateTextField.getDate();
      Date time= startTimeTextField.getDate();
      date.set(Calendar.HOUR_OF_DAY, time.getHours());
      date.set(Calendar.MINUTE, time.getMinutes());
      // Milliseconds are divided by 1000 and cast to int seconds, the unit setValue expects back.
      return (int) (date.getTime().getTime() / 1000);
    }
    catch (ParseException e)
    {
    }
    return 0;
  }

  public void setTime(Date date)
  {
    // The same instant fills both fields; each shows its own part of it.
    startDateTextField.setDate(date);
    startTimeTextField.setDate(date);
  }

    public boolean checkValue()
    {
        // Short-circuits, so the date field is not checked when the time is already invalid.
        return startTimeTextField.checkValue() && startDateTextField.checkValue();
    }

  }

  public boolean isHelp()
  {
    // Always reports that this page has help.
    return true;
  }

  public void help()
  {
    HelpDialog dlg = schedulingWizard.getHelpDialog();
    // The dialog lists help for the name, frequency and time nodes, under the page's title from
    // the wizard's resources.
    dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "frequencyPageTitle"), helpArray);
    dlg.show();
  }
}
