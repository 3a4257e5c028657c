/*
 * Builds the first wizard page, where the task name, a run frequency chosen by radio buttons, and
 * a start time and date are entered, and converts between those controls and the task's stored
 * settings. UI construction fills frequencyToRadioButton and the two date fields, and the
 * constructor then selects ONCE. initFromTaskSettings reads the stored frequency choice value and
 * the start time in seconds into the controls. saveTaskSettings writes them back, the start time
 * as seconds since the epoch. next checks the name and both date fields before the wizard may move
 * on.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.calendar.FCalendarField;
import com.telteno.common.awt.calendar.TimeTextField;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class GeneralPropertiesPage extends ScheduledTaskWizardPage {

    /**
     * Each constant carries the string stored in the FREQUENCY setting, "0" to "3" in declaration
     * order.
     */
    enum TaskFrequency {
        ONCE("0"), DAILY("1"), WEEKLY("2"), MONTHLY("3");

        private final String choiceValue;

        /**
         * Linear search over the four constants. Any other string, null included (equals(null) is
         * false), ends in IllegalArgumentException.
         */
        static TaskFrequency mapChoiceValueToFrequency(String choiceValue) {
            for (TaskFrequency value : values()) {
                if (value.getChoiceValue().equals(choiceValue)) {
                    return value;
                }
            }
            throw new IllegalArgumentException("No task frequency that corresponds to '" + choiceValue + " choice value");
        }

        private TaskFrequency(String choiceValue) {
            this.choiceValue = choiceValue;
        }

        String getChoiceValue() {
            return choiceValue;
        }
    }

    /**
     * Filled with one button per constant while the radio panel is built; setFrequence and
     * getFrequency both depend on it.
     */
    private final Map<TaskFrequency, FRadioButton> frequencyToRadioButton = new HashMap<TaskFrequency, FRadioButton>();

    private ValueEditor nameEditor;
    private TimeTextField startTimeTextField;
    private FCalendarField startDateTextField;

    GeneralPropertiesPage(ScheduledTaskWizard taskWizard, GUIManagerInt guiManager, SettingValuesEditor valuesEditor, TaskSettings settings) {
        super(GeneralPropertiesPage.class, taskWizard, guiManager, valuesEditor, settings);

        createUi();
        // Must run after createUi, because setFrequence looks the button up in
        // frequencyToRadioButton, which is only filled while the UI is built.
        setFrequence(TaskFrequency.ONCE);
    }

    //<editor-fold defaultstate="collapsed" desc="UI Construction">
    @Override
    protected FPanel createMainPanel() {
        FPanel mainPanel = new FPanel(new FGridBagLayout());

        // The returned editor is kept so that clear, next and willBecomeCurrentPage can reach the
        // name value directly.
        nameEditor = addMainTextField(mainPanel, "nameTextField", TaskSetting.NAME);
        mainPanel.add(createFrequencyPanel(), FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1., 0., FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 0));
        // An empty filler panel with weight 1 on both axes takes the spare space, so the name and
        // frequency rows stay at the top.
        mainPanel.add(new FPanel(), FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 1., 1., FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

        return mainPanel;
    }

    private FPanel createFrequencyPanel() {
        FPanel panel = new FPanel(new FGridBagLayout());

        panel.add(new FLabel(ResourceUtils.getResourceString("performTask")), FGridBagLayout.getSharedConstraints(0, 0, 4, 1, 1., 0., FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 0));
        panel.add(createRadioButtonsPanel(), FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0., 0., FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 0, 0));
        panel.add(new FSeparator(false), FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0., 1., FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_VERTICAL, 5, 20, 0, 0));
        panel.add(createStartTimePanel(), FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0., 0., FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 20, 0, 0));
        panel.add(new FPanel(), FGridBagLayout.getSharedConstraints(3, 1, 1, 1, 1., 1., FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

        return panel;
    }

    private FPanel createRadioButtonsPanel() {
        FPanel panel = new FPanel(new FGridBagLayout());

        FButtonGroup frequencyGroup = new FButtonGroup();
        // Builds one radio button per constant in declaration order, with its text and mnemonic
        // looked up in resources under the constant's name. All of them go into one button group.
        for (TaskFrequency taskFrequency : TaskFrequency.values()) {
            FRadioButton radioButton = UiResourceUtils.setTextAndMnemonicFromResources(new FRadioButton(), taskFrequency.name());

            frequencyToRadioButton.put(taskFrequency, radioButton);
            frequencyGroup.add(radioButton);

            panel.add(radioButton, FGridBagLayout.getSharedConstraints(0, -1, 1, 1, 0., 0., FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        }

        return panel;
    }

    private FPanel createStartTimePanel() {
        FPanel panel = new FPanel(new FGridBagLayout());

        startTimeTextField = new TimeTextField();
        startTimeTextField.setColumns(40);
        panel.add(UiResourceUtils.setTextAndMnemonicFromResources(new FLabel(), startTimeTextField, "startTimeTextField"), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0., 0., FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        panel.add(startTimeTextField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0., 0., FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));

        startDateTextField = new FCalendarField();
        panel.add(UiResourceUtils.setTextAndMnemonicFromResources(new FLabel(), startDateTextField, "startDateTextField"), FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0., 0., FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 0));
        panel.add(startDateTextField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0., 0., FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 0, 0));

        return panel;
    }
    //</editor-fold>

    @Override
    public void willBecomeCurrentPage() {
        nameEditor.requestFocus();
    }

    @Override
    public void clear() {
        nameEditor.setValue(SnmpVar.createSnmpVar(6, ""), null);
        startTimeTextField.setText("");
        startDateTextField.setText("");
        setFrequence(TaskFrequency.ONCE);
    }

    @Override
    public boolean next() {
        // The calendar popup is closed first, even when validation then fails and the page stays
        // current.
        startDateTextField.hideCalendar();

        // The name is checked before the dates, so only one error is shown, and focus goes back to
        // the empty name field.
        if (StringUtils.isNullOrEmpty(nameEditor.getValue().getValue())) {
            getGuiManager().showErrorMessage(ResourceUtils.getResourceString("emptyTaskNameError"));
            nameEditor.requestFocus();

            return false;
        }

        // Either field failing keeps the wizard on this page with a single date-format error.
        if (startTimeTextField.checkValue() == false || startDateTextField.checkValue() == false) {
            getGuiManager().showErrorMessage(ResourceUtils.getResourceString("invalidDateFormatError"));
            return false;
        }

        return true;
    }

    //<editor-fold defaultstate="collapsed" desc="Task settings initialization and saving">
    private void setFrequence(GeneralPropertiesPage.TaskFrequency frequency) {
        frequencyToRadioButton.get(frequency).setSelected(true);
    }

    /**
     * Returns the frequency whose button is selected. IllegalStateException is thrown only when
     * none is, which the constructor and clear prevent by selecting ONCE.
     */
    private TaskFrequency getFrequency() {
        for (TaskFrequency taskFrequency : frequencyToRadioButton.keySet()) {
            if (frequencyToRadioButton.get(taskFrequency).isSelected()) {
                return taskFrequency;
            }
        }

        throw new IllegalStateException();
    }

    /**
     * @return task start time as seconds since January 1, 1970, 00:00:00 GMT
     */
    private long getStartTime() {
        // Takes the day from the date field and only the hour and minute from the time field;
        // seconds and milliseconds stay as the date calendar holds them. Dividing by 1000
        // truncates, so 1,234,567,890,999 ms becomes 1,234,567,890 s.
        try {
            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(startTimeTextField.getDate());

            Calendar dateCalendar = startDateTextField.getDate();
            dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));

            return dateCalendar.getTimeInMillis() / 1000L;
        } catch (ParseException ex) {
            // unparsable input falls back to zero
        }

        // A parse failure in either field yields 0. On the next load getStartTimeInMillis treats 0
        // as unset and shows the current time.
        return 0l;
    }

    @Override
    protected void initFromTaskSettings() {
        // The base class initializes first, then this page sets the frequency and the start time,
        // which the base does not handle here.
        super.initFromTaskSettings();

        // A stored value outside "0" to "3" makes mapChoiceValueToFrequency throw.
        setFrequence(TaskFrequency.mapChoiceValueToFrequency(getSetting(TaskSetting.FREQUENCY).getValue()));

        // Both fields receive the same instant; getStartTime later takes the day from one and the
        // hour and minute from the other.
        Date startTime = new Date(getStartTimeInMillis());
        startDateTextField.setDate(startTime);
        startTimeTextField.setDate(startTime);
    }

    @Override
    protected void saveTaskSettings() {
        super.saveTaskSettings();

        SnmpVar origFrequency = getSetting(TaskSetting.FREQUENCY);
        // Keeps the original setting's policy restriction and replaces only the value.
        setSetting(TaskSetting.FREQUENCY, SnmpVar.createSnmpVar(0, getFrequency().getChoiceValue(), origFrequency.getPolicyRestriction()));
        // Stored as a decimal string of seconds, or "0" when the fields could not be parsed.
        setSetting(TaskSetting.START_TIME, SnmpVar.createSnmpVar(0, Long.toString(getStartTime())));
    }

    /**
     * @return task start time as milliseconds since January 1, 1970, 00:00:00
     * GMT
     */
    private long getStartTimeInMillis() {
        // The setting holds seconds, and a positive value is scaled to milliseconds, so "1000"
        // gives 1,000,000. Zero, a negative value, or text that Long.parseLong rejects (null
        // included) falls back to the current time.
        SnmpVar startTime = getSetting(TaskSetting.START_TIME);
        try {
            long startTimeInt = Long.parseLong(startTime.getValue());
            if (startTimeInt > 0) {
                return startTimeInt * 1000L;
            }
        } catch (NumberFormatException ex) {
        }

        return System.currentTimeMillis();
    }
    //</editor-fold>
}
