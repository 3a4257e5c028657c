/*
 * Swing panel that lets the user choose which of five property sections the properties report
 * includes, keeping the choice as a Properties configuration and as a stored bit mask. Check box i
 * maps to bit 1 << i of the int property "fsa.reporting.type.properties.selected", and its label
 * is the configuration key PropertiesReportType reads. The constructor builds the widgets through
 * init and then applies the saved mask to defaultReportConfig, over which currentReportConfig is
 * layered; each click rewrites the mask and the clicked box's entry. The VPN box, index 3, is left
 * out when its MIB is not found.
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

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/*------------------------------------------------------------------
 *
 * Class: PropertiesReportTypePanel
 *
 *-----------------------------------------------------------------*/
/**
 *
 * Panel for PropertiesReportType.
 *
 */
public class PropertiesReportTypePanel extends ReportTypePanel {
    
    /**
     * When getMIB returns null for this OID, index 3 is skipped and its propertiesCB slot stays
     * null.
     */
    private static final String VPN_OID              = "1.3.6.1.4.1.2213.17";
    
    private FPanel panel = new FPanel(new BorderLayout());
    private FPanel helpPanel = new FPanel(new BorderLayout());
    
    /**
     * Built over defaultReportConfig, so keys not set here fall back to the defaults.
     */
    private Properties currentReportConfig = null;
    private Properties defaultReportConfig = null;
    
    private JTextArea textArea;
    
    /**
     * Slot i matches mask bit 1 << i and propertiesStrings[i] in the report type; the skipped VPN
     * slot is null.
     */
    private FCheckBox[] propertiesCB = new FCheckBox[5];
    
    public PropertiesReportTypePanel() {
        init();
        defaultReportConfig = new Properties();
        
        // Saved mask; e.g. 5, binary 101, selects boxes 0 and 2 and clears the others.
        int selected = FSAMethodTranslator.getIntProperty("fsa.reporting.type.properties.selected");
        for( int i = 0; i < propertiesCB.length; i++ ){
            // Skips the same index init skipped, since that slot holds no check box.
            if (i == 3 && FSAMethodTranslator.getMIB(VPN_OID) == null)
                continue;
            FCheckBox checkBox   = propertiesCB[i];
            String    identifier = checkBox.getText();
            if( (( 1 << i )&selected) != 0 ){
    
                defaultReportConfig.setProperty(identifier,"true");
                checkBox.setSelected(true);
            
            }else{
           
                defaultReportConfig.setProperty(identifier, "false");
                checkBox.setSelected(false);
            }
        } // for propertiesCB
        
        currentReportConfig = new Properties(defaultReportConfig);
    }
    
    public JPanel getPanel() {
        return panel;
    }
    
    public JPanel getHelpPanel() {
        return helpPanel;
    }
    
    /**
     * Initiate report type specific properties panel.
     */
    public void init() {
        
        Box box = Box.createVerticalBox();
        
        // Runs from the constructor before the saved mask is applied, so the selection makeCB sets
        // here is then overwritten.
        for( int i = 0; i < 5; i++ ){
            if (i == 3 && FSAMethodTranslator.getMIB(VPN_OID) == null)
                continue;
            box.add( makeCB( i ) );
            box.add( Box.createVerticalStrut(5) );
        }
        
        panel.add(box, BorderLayout.NORTH);
        
        panel.setBorder(new CompoundBorder(
                new FTitledBorder(Resources.get("propertiesBorder")),
                new EmptyBorder(0,5,0,5)));
        
        JScrollPane scrollPane = new FScrollPane();
        textArea = new JTextArea(Resources.get("helpText"));
        // Disabled and non-editable, with black disabled text and the help panel's background, so
        // it shows as plain help text.
        textArea.setEnabled(false);
        textArea.setDisabledTextColor(Color.black);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBackground(helpPanel.getBackground());
        scrollPane.setViewportView(textArea);
        
        scrollPane.setBorder(new CompoundBorder(
                new FTitledBorder(Resources.get("textPaneBorder")),
                new EmptyBorder(0,5,0,5)));
        
        helpPanel.add(scrollPane, BorderLayout.CENTER);
    }
    
    private FCheckBox makeCB( final int index ){
        final FCheckBox checkBox = new FCheckBox( Resources.get("propertiesCB" + index ) );
        propertiesCB[index] = checkBox;
        checkBox.setMnemonic(Resources.getMnemonic("propertiesCB" + index + "Mnemonic"));
        checkBox.setToolTipText(Resources.get("propertiesCB" + index + "ToolTipText"));
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Rebuilds the whole mask from every existing box, skipping null slots; e.g. boxes
                // 0, 1 and 4 selected give 1 + 2 + 16 = 19.
                int selected = 0;
                for (int i=propertiesCB.length; --i >= 0;) {
                    FCheckBox cb = propertiesCB[i];
                    if (cb != null && cb.isSelected())
                        selected |= 1 << i;
                }
                FSAMethodTranslator.setIntProperty("fsa.reporting.type.properties.selected", selected);
                // Only the clicked box's key is written, as "true" or "false", overriding the
                // default for that key.
                currentReportConfig.setProperty(checkBox.getText(), new Boolean(checkBox.isSelected()).toString());
            }
        });
        checkBox.setSelected(true);
        return checkBox;
    }
    
    /**
     * Get report configuration from panel.
     */
    public Properties getCurrentReportConfig() {
        return currentReportConfig;
    }
    
    
    public String getReportTypeID() {
        return "Properties";
    }
    
    public String getReportTypeName() {
        return Resources.get("ReportTypeID");
    }
    
    public void resetDefaultConfig() {
        defaultReportConfig = new Properties();
        
        // Removing the stored mask first makes getIntProperty return its fallback, and the boxes
        // are set from that value.
        FSAMethodTranslator.removeProperty("fsa.reporting.type.properties.selected");
        int selected = FSAMethodTranslator.getIntProperty("fsa.reporting.type.properties.selected");

        for( int i = propertiesCB.length; --i >= 0; ){
            FCheckBox checkBox = propertiesCB[i];
            
            if(checkBox == null)
                continue;
            
            String identifier = checkBox.getText();
            
            if( (( 1 << i )&selected) != 0 ){
                
                defaultReportConfig.setProperty(identifier,"true");
                checkBox.setSelected(true);
                
            }else{
                
                defaultReportConfig.setProperty(identifier, "false");
                checkBox.setSelected(false);
            }
        } // for propertiesCB
        
        // A new current configuration replaces the old one, discarding clicks made since it was
        // created.
        currentReportConfig = new Properties(defaultReportConfig);
    }
}
