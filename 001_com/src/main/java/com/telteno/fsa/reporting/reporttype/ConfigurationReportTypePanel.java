/*
 * Supplies the Swing panels for the configuration report type: a main panel with only a titled
 * border, and a help panel that shows a resource text read-only and word-wrapped in a titled
 * scroll pane. The constructor calls init to build both. The report has no options, so resetting
 * does nothing and the current config is null.
 */
package com.telteno.fsa.reporting.reporttype;

import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ConfigurationReportTypePanel extends ReportTypePanel {

   private FPanel panel=new FPanel(new BorderLayout());

   private FPanel helpPanel=new FPanel(new BorderLayout());

   private JTextArea textArea;

   public ConfigurationReportTypePanel() {
     init();
   }

   public JPanel getPanel() {
     return(panel);
   }

   public JPanel getHelpPanel() {
     return(helpPanel);
   }

   public void init() {
     panel.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("configurationBorder")),
                                        new EmptyBorder(0,5,0,5)));

     JScrollPane scrollPane=new JScrollPane();

     textArea=new JTextArea(Resources.get("helpText"));
     // Disabled and not editable, with the disabled text color set to black so the help text stays
     // readable instead of grayed.
     textArea.setEnabled(false);
     textArea.setDisabledTextColor(Color.black);
     textArea.setEditable(false);
     textArea.setLineWrap(true);
     textArea.setWrapStyleWord(true);
     // Matches the help panel's background so the text area blends into it.
     textArea.setBackground(helpPanel.getBackground());

     scrollPane.setViewportView(textArea);
     scrollPane.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("textPaneBorder")),
                                             new EmptyBorder(0,5,0,5)));
     helpPanel.add(scrollPane,BorderLayout.CENTER);
   }

   public void resetDefaultConfig() {
     // Nothing to do.
   }

   /**
    * Returns null because this report type has no settings to collect.
    */
   public Properties getCurrentReportConfig() {
     // Return nothing.
     return(null);
   }

   public String getReportTypeID() {
     return("Configuration");
   }

   public String getReportTypeName() {
     return(Resources.get("ReportTypeID"));
   }
 }
