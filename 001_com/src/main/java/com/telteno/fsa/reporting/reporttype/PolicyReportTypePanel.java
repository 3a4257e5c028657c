/*
 * Provides the policy report's option panel, holding one checkbox for including inheritance info,
 * and a help panel with read-only text. The checkbox state is kept both under the key
 * "fsa.reporting.type.policy.inheritance" through FSAMethodTranslator and under "inheritance" in
 * the current report configuration, which falls back to a defaults object. resetDefaultConfig
 * removes the stored key and rebuilds both configurations from what the translator then reports.
 */
package com.telteno.fsa.reporting.reporttype;

import com.telteno.fsa.reporting.FSAMethodTranslator;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
* Configuration and help panels of the policy report type.
* 
* @see com.telteno.fsa.reporting.reporttype.PolicyReportType
* @see com.telteno.fsa.reporting.reporttype.ReportTypePanel
*/
public class PolicyReportTypePanel extends ReportTypePanel {
    
    private FPanel panel=new FPanel(new BorderLayout());
    private FPanel helpPanel=new FPanel(new BorderLayout());
    /**
     * Holds the user's choices and falls back to defaultReportConfig for keys not set here.
     */
    private Properties currentReportConfig=null;
    private Properties defaultReportConfig=null;
    private JTextArea textArea;
    private FCheckBox inheritanceInfoCB;
    
    
    /**
    *   PolicyReportTypePanel constructor.
    */
    public PolicyReportTypePanel() {
        // init must run first, since it creates the checkbox used on the next line.
        init();
        defaultReportConfig=new Properties();
        inheritanceInfoCB.setSelected(FSAMethodTranslator.getBooleanProperty("fsa.reporting.type.policy.inheritance"));
        defaultReportConfig.setProperty("inheritance",
        FSAMethodTranslator.getProperty("fsa.reporting.type.policy.inheritance"));
        // Only keys set later by the checkbox override the defaults; unset keys are looked up in
        // defaultReportConfig.
        currentReportConfig=new Properties(defaultReportConfig);
    }
    
    public JPanel getPanel() {
        return panel;
    }
    
    public JPanel getHelpPanel() {
        return helpPanel;
    }
    
    /**
    *   Builds the panel components. Used by constructor of this class.
    */
    public void init() {
        // Checkbox for including inheritance info in the report:
        inheritanceInfoCB = new FCheckBox(Resources.get("inheritanceInfoCB"),false);
        inheritanceInfoCB.setMnemonic(Resources.getMnemonic("inheritanceInfoCBMnemonic"));
        inheritanceInfoCB.setToolTipText(Resources.get("inheritanceInfoCBToolTipText"));
        // Each click writes both the translator property and the current configuration, so the
        // next report and a later panel both see the new state.
        inheritanceInfoCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FSAMethodTranslator.setBooleanProperty("fsa.reporting.type.policy.inheritance",
                inheritanceInfoCB.isSelected());
                // Stored as "true" or "false", the form PolicyReportType reads back with
                // Boolean.valueOf.
                currentReportConfig.setProperty("inheritance", new Boolean(inheritanceInfoCB.isSelected()).toString());
            }
        });
        panel.add(inheritanceInfoCB,BorderLayout.NORTH);
        panel.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("policyBorder")), new EmptyBorder(0,5,0,5)));
        
        textArea = new JTextArea(Resources.get("helpText"));
        // Disabled with black disabled-text color, so the help reads like normal text but cannot
        // be edited.
        textArea.setEnabled(false);
        textArea.setDisabledTextColor(Color.black);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBackground(helpPanel.getBackground());
        
        JScrollPane scrollPane=new FScrollPane();
        scrollPane.setViewportView(textArea);
        scrollPane.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("textPaneBorder")), new EmptyBorder(0,3,5,5)));
        helpPanel.add(scrollPane,BorderLayout.CENTER);
    }
    
    
    public Properties getCurrentReportConfig() {
        return currentReportConfig;
    }
    
    public String getReportTypeID() {
        return "Policy";
    }
    
    public String getReportTypeName() {
        return Resources.get("ReportTypeID");
    }
    
    public void resetDefaultConfig() {
        // Removing the stored key before reading it back makes the checkbox and defaults show the
        // translator's value without a user setting.
        defaultReportConfig=new Properties();
        FSAMethodTranslator.removeProperty("fsa.reporting.type.policy.inheritance");
        inheritanceInfoCB.setSelected(FSAMethodTranslator.getBooleanProperty("fsa.reporting.type.policy.inheritance"));
        defaultReportConfig.setProperty("inheritance",
        FSAMethodTranslator.getProperty("fsa.reporting.type.policy.inheritance"));
        // A new object replaces the current configuration, so a reference taken earlier from
        // getCurrentReportConfig no longer follows the checkbox.
        currentReportConfig=new Properties(defaultReportConfig);
    }
}
