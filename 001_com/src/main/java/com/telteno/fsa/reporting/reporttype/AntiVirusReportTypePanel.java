/*
 * Provides the Swing configuration panel for the anti-virus report, plus a read-only help panel.
 * Four grouped radio buttons choose the database-age filter, and the last one enables a
 * TimeTicksField for a custom age. The selected index and the custom time are written to
 * FSAMethodTranslator properties as the user changes them. The constructor and resetDefaultConfig
 * restore the UI from those properties, and getCurrentReportConfig turns the current selection
 * into the "value" property that the report type compares against.
 */
package com.telteno.fsa.reporting.reporttype;

import com.telteno.fsa.reporting.FSAMethodTranslator;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.TimeTicksField;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel used for anti-virus report configuration.
 */
public class AntiVirusReportTypePanel extends ReportTypePanel {

    /**
     * Editor panel for creating a report.
     */
    private FPanel panel = new FPanel(new BorderLayout());

    /**
     * Help panel containing information about the report type.
     */
    private FPanel helpPanel = new FPanel(new BorderLayout());

    /**
     * Report configuration as currently selected in the panel.
     */
    public Properties currentReportConfig = null;

    /**
     * Used as the defaults of currentReportConfig, so keys not set on the current config are
     * looked up here.
     */
    public Properties defaultReportConfig = null;

    /**
     * Help text for the help panel.
     */
    private JTextArea textArea;

    /**
     * Date radio buttons.
     */
    private FRadioButton[] radioButtons;

    /**
     * Editable and enabled only while the last radio button is selected.
     */
    private TimeTicksField dateInput;

    /**
     * Constructor.
     */
    public AntiVirusReportTypePanel() {

        // Initialize panel
        init();

        defaultReportConfig = new Properties();
        // init must run first, because it creates radioButtons and dateInput. The stored index
        // must be 0 to 3, or the array access throws. doClick fires the action listener, which
        // sets the field state and writes the index back.
        radioButtons[FSAMethodTranslator.getIntProperty("fsa.reporting.type.fsav.db.older")].doClick();
        dateInput.setTime(FSAMethodTranslator.getProperty("fsa.reporting.type.fsav.db.older.specified"));
        defaultReportConfig.setProperty("value", FSAMethodTranslator.getProperty("fsa.reporting.type.fsav.db.older.specified"));
        // Wrapping the defaults means that later setProperty calls on the current config never
        // change defaultReportConfig.
        currentReportConfig = new Properties(defaultReportConfig);
    }

    @Override
    public JPanel getPanel() {
        return panel;
    }

    @Override
    public JPanel getHelpPanel() {
        return helpPanel;
    }

    /**
     * Initialize panel.
     */
    public void init() {
        //-----------------------------------------------------------------
        // Radiobuttons
        //-----------------------------------------------------------------
        radioButtons = new FRadioButton[4];
        // The group keeps at most one button selected, which the index-searching loops rely on.
        ButtonGroup group = new ButtonGroup();

        Box box = Box.createVerticalBox();

        for(int i = 0; i < radioButtons.length; i++) {
            // Label, mnemonic and tooltip resource keys are suffixed with the button index 0 to 3.
            radioButtons[i] = new FRadioButton(Resources.get("radioButton" + i));
            Resources.setMnemonic(radioButtons[i], "radioButton" + i);
            radioButtons[i].setToolTipText(Resources.get("radioButtonToolTipText" + i));
            radioButtons[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int selected;
                    // If no button were selected, this loop would end at radioButtons.length,
                    // which disables the field and stores that out-of-range index.
                    for (selected = 0; selected < radioButtons.length; selected++) {
                        if (radioButtons[selected].isSelected())
                            break;
                    }

                    dateInput.setEditable(selected == radioButtons.length - 1);
                    dateInput.setEnabled(selected == radioButtons.length - 1);
                    FSAMethodTranslator.setIntProperty("fsa.reporting.type.fsav.db.older", selected);
                }
            });
            group.add(radioButtons[i]);

            Box tmpBox = Box.createHorizontalBox();
            tmpBox.add(radioButtons[i]);
            tmpBox.add(Box.createHorizontalGlue());
            box.add(tmpBox);
            box.add(Box.createVerticalStrut(5));

            // The custom field is built right after the fourth button so it sits beneath it.
            // Listeners only dereference it when fired, which is after init completes.
            if (i == 3) {
                dateInput = new TimeTicksField();
                dateInput.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {

                        // Every change to the custom time is persisted immediately, not only when
                        // the config is read.
                        FSAMethodTranslator.setProperty("fsa.reporting.type.fsav.db.older.specified", dateInput.getTimeAsString());
                    }
                });

                dateInput.setEditable(false);
                dateInput.setEnabled(false);
                // The 25-pixel left inset indents the field under its radio button.
                dateInput.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
                box.add(dateInput);
            }
        }
        panel.add(box, BorderLayout.NORTH);
        panel.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("antivirusBorder")), new EmptyBorder(0, 5, 0, 5)));

        //-----------------------------------------------------------------
        // Help Text
        //-----------------------------------------------------------------
        JScrollPane scrollPane = new JScrollPane();

        textArea = new JTextArea(Resources.get("helpText"));
        // The text area is disabled so that the disabled text color applies
        textArea.setEnabled(false);
        // Black overrides the greyed disabled colour, so the disabled text stays readable.
        textArea.setDisabledTextColor(Color.black);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBackground(helpPanel.getBackground());

        scrollPane.setViewportView(textArea);
        scrollPane.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("textPaneBorder")), new EmptyBorder(0, 5, 0, 5)));

        helpPanel.add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    public Properties getCurrentReportConfig() {
        // j ends at radioButtons.length when nothing is selected, which the default case maps to
        // -1, the same as "all".
        int j;
        for (j = 0; j < radioButtons.length; j++) {
            if (radioButtons[j].isSelected())
                break;
        }

        switch(j) {
            case 0: {
                currentReportConfig.setProperty("value", "-1");
                break;
            }
            case 1: {
                // 86400 is one day in seconds, and 604800 (7 × 86400) is one week.
                currentReportConfig.setProperty("value", "86400");
                break;
            }
            case 2: {
                currentReportConfig.setProperty("value", "604800");
                break;
            }
            case 3: {
                // The field's time is divided by 100 before storing. For example, 8640000 becomes
                // 86400, the same value button 1 stores.
                currentReportConfig.setProperty("value", (dateInput.getTime() / 100) + "");
                break;
            }
            default: {
                currentReportConfig.setProperty("value", "-1");
                break;
            }
        }

        return currentReportConfig;
    }

    /**
     * @return ID of report type, the same as returned by corresponding report type.
     */
    @Override
    public String getReportTypeID() {
        return "AntiVirus";
    }

    /**
     * @return Full name of report type.
     */
    @Override
    public String getReportTypeName() {
        return Resources.get("ReportTypeID");
    }

    @Override
    public void resetDefaultConfig() {
        defaultReportConfig = new Properties();
        FSAMethodTranslator.removeProperty("fsa.reporting.type.fsav.db.older");
        FSAMethodTranslator.removeProperty("fsa.reporting.type.fsav.db.older.specified");
        // The stored keys are removed first, so the button and the field are rebuilt from whatever
        // FSAMethodTranslator returns without them. The same index range rule as in the
        // constructor applies.
        radioButtons[FSAMethodTranslator.getIntProperty("fsa.reporting.type.fsav.db.older")].doClick();
        dateInput.setTime(FSAMethodTranslator.getProperty("fsa.reporting.type.fsav.db.older.specified"));
        defaultReportConfig.setProperty("value", FSAMethodTranslator.getProperty("fsa.reporting.type.fsav.db.older.specified"));
        currentReportConfig = new Properties(defaultReportConfig);
    }
}
