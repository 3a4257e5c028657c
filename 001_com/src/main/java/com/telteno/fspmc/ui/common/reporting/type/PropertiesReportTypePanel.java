package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HelpText;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * This is the graphical component from which user can change report type settings .
 */

public final class PropertiesReportTypePanel extends ReportTypePanel
{
  /** Top Level Panel that contains Report Type Settings */
  private final FPanel                panel           = new FPanel(new BorderLayout());
  
  /** Help Panel that contains Help Text area */
  private final FPanel                helpPanel       = new FPanel(new BorderLayout());
  
  /** Check Boxes of the Report Type */
  private final FCheckBox[]           propertiesCB    = new FCheckBox[5];
  
  /**
   * This is backed by defaultReportConfig as its defaults table. Reassigning the field later does
   * not change that table.
   */
  private final Properties            currentReportConfig;
  private       Properties            defaultReportConfig = null;
  
  /**
   * Creates a PropertiesReportTypePanel and initializes it.
   */
  public PropertiesReportTypePanel(FspmcApi i_fspmc)
  {
    super(i_fspmc);
    init();
    
    // override the values from the default with stored values (if any)
    defaultReportConfig = new Properties();
    // init has already selected every box. The stored bit mask now overrides that, with bit i for
    // check box i.
    int l_selected = 
      i_fspmc.getSessionManager().getIntProperty( "fsa.reporting.type.properties.selected" );
    for ( int i = 0; i < propertiesCB.length; i++) {
      // Slot 3 is never created and stays null, so reading its text would fail. Bit 3 of the mask
      // is never used.
      if ( i != 3 ) {
        // ignore property #3 since it doesn't exist in the dialog
        FCheckBox l_cb = propertiesCB[i];
        // The config key is the localized label, which must equal the matching PROPERTIES_NAMES
        // entry of the report.
        String l_propName = l_cb.getText();
        if ( (l_selected & (1 << i)) != 0) {
          defaultReportConfig.setProperty( l_propName, "true" );
          l_cb.setSelected( true );
        }
        else {
          defaultReportConfig.setProperty( l_propName, "false" );
          l_cb.setSelected( false );
        }
      }
    }
    // Lookups fall back to the defaults until the listener stores a value of its own.
    currentReportConfig = new Properties( defaultReportConfig );
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public FPanel getPanel()
  {
    return panel;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public FPanel getHelpPanel()
  {
    return helpPanel;
  } 
  
  /**
   * Creates the report settings panel with the property check boxes
   * and the help panel.
   */
  public void init()
  {
    Box l_boxReportSettingsPanel = Box.createVerticalBox();
    
    // content check boxes for properties 0, 1, 2 and 4; property 3 is not shown
    for ( int i = 0; i < 5; i++ ) {
      if ( i != 3 ) {
        l_boxReportSettingsPanel.add( makeCB( i ) );
        l_boxReportSettingsPanel.add( Box.createVerticalStrut( 5 ) );
      }
    }
            
    panel.add( l_boxReportSettingsPanel, BorderLayout.NORTH );
    
    // create outer border
    panel.setBorder( new CompoundBorder( new FTitledBorder( ResourceUtils.getResourceString( "propertiesBorder" ) ), new EmptyBorder( 0, 5, 0, 5 ) ) );
    
    // and finally set up the help pane       
    FScrollPane helpScrollPane = new FScrollPane();
    helpScrollPane.setViewportView( new HelpText( ResourceUtils.getResourceString( "helpText" ) ) );
    helpScrollPane.setBorder( new CompoundBorder( new FTitledBorder( ResourceUtils.getResourceString( "textPaneBorder" ) ), new EmptyBorder( 0, 5, 0, 5 ) ) );
    helpPanel.add( helpScrollPane, BorderLayout.CENTER);    
  }
  
  /**
   * Helper function for creating check boxes and adding known event listeners in it.
   * @param i_index index of the checkbox
   * @return constructed Check Box
   */
  private FCheckBox makeCB( final int i_index )
  {
    final FCheckBox l_propertiesCB = new FCheckBox( ResourceUtils.getResourceString( "propertiesCB" + i_index ) );
    propertiesCB[i_index] = l_propertiesCB;
    l_propertiesCB.setMnemonic( ResourceUtils.getMnemonicFromResources( "propertiesCB" + i_index + "Mnemonic" ) );
    l_propertiesCB.setToolTipText( ResourceUtils.getResourceString( "propertiesCB" + i_index + "ToolTipText" ) );
    l_propertiesCB.addActionListener( new ActionListener() 
    {

      @Override
      public void actionPerformed( ActionEvent e )
      {
        // store the selection as a bit mask of check box indexes
        int l_selected = 0;
        // The loop counts down and skips the null slot 3. For example, boxes 0, 2 and 4 selected
        // give 1 + 4 + 16 = 21.
        for ( int i = propertiesCB.length; --i >= 0; ) {
          FCheckBox l_cb = propertiesCB[i];
          if ( l_cb != null && l_cb.isSelected() ) {
            l_selected |= (1 << i);
          }
        }  
        fspmc.getSessionManager().setIntProperty( "fsa.reporting.type.properties.selected", l_selected );
        
        // update the reportConfig object
        currentReportConfig.setProperty( l_propertiesCB.getText(), Boolean.toString( l_propertiesCB.isSelected() ) );
      } 
    } );
    
    // set check box to be initially selected
    l_propertiesCB.setSelected( true );
    
    return l_propertiesCB;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Properties getCurrentReportConfig() { return currentReportConfig; }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getReportTypeID() { return "Properties"; }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getReportTypeName()
  {
    return ResourceUtils.getResourceString( "ReportTypeID" );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void resetDefaultConfig()
  {
    defaultReportConfig = new Properties();

    // Removing the stored mask first makes the read below return the session manager's own
    // default.
    fspmc.getSessionManager().removeProperty( "fsa.reporting.type.properties.selected" );
    
    int l_selected = fspmc.getSessionManager().getIntProperty( "fsa.reporting.type.properties.selected" );
    for( int i = propertiesCB.length; --i>=0; )
    {
      FCheckBox l_cb = propertiesCB[i];
      if ( l_cb != null ) {
        String l_propName = l_cb.getText();
        if( (l_selected & (1 << i)) != 0 )
        {
          defaultReportConfig.setProperty( l_propName, "true" );
          l_cb.setSelected( true );
        }
        else
        {
          defaultReportConfig.setProperty( l_propName, "false" );
          l_cb.setSelected( false );
        }
      }
    }
    // clear does not drop the old defaults table, so every value is copied directly into
    // currentReportConfig and shadows it.
    currentReportConfig.clear();
    currentReportConfig.putAll( defaultReportConfig );
  }
}
