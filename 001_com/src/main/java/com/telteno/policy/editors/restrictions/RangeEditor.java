/*
 * Implements a panel that edits a numeric range with two ValueEditors for the minimum and maximum,
 * and shows the default bounds from a PolicyRange beside them. setValueEditor lays the editors out
 * either stacked with from/to labels or side by side, based on the minimum editor's width. User
 * edits reach valueChanged, which fires a changeRangeCommand ActionEvent to registered listeners
 * and clears both editors' default flags. Programmatic loads through setValue set internalSet so
 * they neither fire nor clear those flags. After each change, updateForegraundColorInValueEditor
 * recomputes each editor's error flag. isValidRanges and isCorrectValue let the owner check the
 * result.
 */
package com.telteno.policy.editors.restrictions;

import NortaZo.TelteNo.policy.editors.ValueChangeEvent;
import NortaZo.TelteNo.policy.editors.ValueChangeListener;
import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.PolicyRange;
import NortaZo.TelteNo.policy.impl.SnmpTimeticks;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.ResourceUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

final class RangeEditor extends FPanel implements ValueChangeListener {

  static final JTrace T = JTrace.CREATE_TRACE();
  static final boolean DEBUG = false;

  /**
   * Both editors are installed together by setValueEditor; most methods read or update them as a
   * pair.
   */
  protected ValueEditor minValueEditor = null;
  protected ValueEditor maxValueEditor = null;


  /**
   * label8 sits between the two editors in the side-by-side layout only. label3 and label4
   * ("from"/"to") are used only in the stacked layout. label1 and label2 caption the default
   * bounds.
   */
  protected final FLabel label8 = new FLabel();
  protected final FLabel label1 = new FLabel();
  protected final FLabel label2 = new FLabel();
  protected final FLabel label3 = new FLabel(ResourceUtils.getResourceString("from"));
  protected final FLabel label4 = new FLabel(ResourceUtils.getResourceString("to"));

  protected final FLabel defMinValue = new FLabel();
  protected final FLabel defMaxValue = new FLabel();

  protected final FPanel editorPanel = new FPanel();


  /**
   * Remembered so that editors installed later by setValueEditor get the same editability.
   */
  protected boolean enabled = true;

  private EventListenerList actionListeners = new EventListenerList();

  /**
   * True while setValue pushes values into the editors, so the resulting change notifications are
   * ignored by valueChanged.
   */
  protected boolean internalSet = false;



  /**
   * Default value of range of policy restriction
   */
  protected PolicyRange defRange = null;

  
  /**
   * While true, both editors are read-only and flagged as errors regardless of their contents.
   */
  private boolean invalidMode = false;
  

  public RangeEditor() {
    label8.setFont( new java.awt.Font("Dialog", Font.BOLD, 12) );
    label8.setHorizontalAlignment(SwingConstants.CENTER);
    label8.setText( ResourceUtils.getResourceString("pointsWithGaps") );
    // Fixes label8's height at 10 and adds 5 pixels to its natural width.
    label8.setPreferredSize(new java.awt.Dimension( label8.getPreferredSize().width + 5, 10 ) );
    label1.setText( ResourceUtils.getResourceString("minRange") );
    label2.setText( ResourceUtils.getResourceString("maxRange") );

    setLayout( new com.telteno.common.awt.FGridBagLayout() );
  }


  public void start() {
  }


  public void stop() {
  }


  /**
   * Removes the previous editors' components and every label that either layout may add, so
   * repeated calls do not leave stale components.
   */
  public void setValueEditor( ValueEditor minValueEditor, ValueEditor maxValueEditor ) {

    if ( this.minValueEditor != null ) {
      remove( this.minValueEditor.getComponent() );
    }
    if ( this.maxValueEditor != null ) {
      remove( this.maxValueEditor.getComponent() );
    }
    remove( label1 );
    remove( label2 );
    remove( defMinValue );
    remove( defMaxValue );


    this.minValueEditor = minValueEditor;
    this.maxValueEditor = maxValueEditor;
   
    if ( minValueEditor != null && maxValueEditor != null ) {
      // getPreferredSize always reports width 100, so the stacked layout is chosen when the
      // minimum editor is wider than 50. For example, a width of 60 gives 120 > 100 and the
      // editors are stacked, while 40 gives 80 and they are placed side by side.
      if ( ( minValueEditor.getComponent().getPreferredSize().width * 2 ) > getPreferredSize().width ) {

	remove( label8 );
        add( label3,
           FGridBagLayout.getSharedConstraints(0, 0, 
                1,1,1.0,0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE, 
                5, 5, 5, 5, 0, 0) 
        );
        add( minValueEditor.getComponent(),
           FGridBagLayout.getSharedConstraints(1, 0,
                1,1,1.0,0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE, 
                5, 5, 5, 5, 0, 0) 
        );
	add( label1,
           FGridBagLayout.getSharedConstraints(0, 1, 
                1,1, 1.0,0.0,
                GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, 
                5, 5, 5, 5, 0, 0) 
        );
	add( defMinValue,
           FGridBagLayout.getSharedConstraints(1, 1, 
                1,1,1.0,0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, 
                5, 5, 5, 5, 0, 0) 
        );

        add( label4,
           FGridBagLayout.getSharedConstraints(0, 2, 
                1,1,1.0,0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE, 
                5, 5, 5, 5, 0, 0) 
        );
        add( maxValueEditor.getComponent(),
           FGridBagLayout.getSharedConstraints(1, 2, 
                1,1,1.0,0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE, 
                5, 5, 5, 5, 0, 0) 
        );
	add( label2,
           FGridBagLayout.getSharedConstraints(0, 3, 
                1,1,1.0,0.0,
                GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, 
                5, 5, 5, 5 , 0, 0) 
        );
	add( defMaxValue,
           FGridBagLayout.getSharedConstraints(1, 3, 
                1,1,1.0,0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, 
                5, 5, 5, 5, 0, 0) 
        );

      } else {
      
        // The from/to labels belong only to the stacked layout and are taken out here.
        remove( label3 );
        remove( label4 );


        // Side by side, the minimum editor spans columns 0–1, label8 takes column 2 and the
        // maximum editor spans 3–4. Each default caption and its value sit in row 1 under their
        // editor.
        add( minValueEditor.getComponent(),
           FGridBagLayout.getSharedConstraints(0, 0, 
                2,1,1.0,0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, 
                0, 5, 5, 0, 0, 0) 
        );
	add( label8,
           FGridBagLayout.getSharedConstraints(2, 0, 
                1,1,0.0,0.0,
                GridBagConstraints.SOUTH,
                GridBagConstraints.NONE, 
                0, 5, 8, 5, 0, 0) 
        );
	add( maxValueEditor.getComponent(),
           FGridBagLayout.getSharedConstraints(3, 0, 
                2,1,1.0,0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, 
                0, 0, 5, 10, 0, 0) 
        );
	add( label1,
           FGridBagLayout.getSharedConstraints(0, 1, 
                1,1,0.0,1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, 
                0, 12, 0, 0, 0, 0) 
        );
	add( defMinValue,
           FGridBagLayout.getSharedConstraints(1, 1, 
                1,1,1.0,1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, 
                0, 10, 0, 0, 0, 0) 
        );
	add( label2,
           FGridBagLayout.getSharedConstraints(3, 1, 
                1,1,0.0,1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, 
                0, 2, 0, 0, 0, 0) 
        );
	add( defMaxValue,
           FGridBagLayout.getSharedConstraints(4, 1, 
                1,1,1.0,1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, 
                0, 10, 0, 0, 0 ,0) 
        );

      }
      // Applies the remembered enabled flag to newly installed editors.
      maxValueEditor.setEditable( enabled );
      minValueEditor.setEditable( enabled );

      // Registers this panel so user edits in either editor reach valueChanged.
      minValueEditor.addValueChangeListener( this );
      maxValueEditor.addValueChangeListener( this );
    } else {
      editorPanel.remove( label3 );
      editorPanel.remove( label4 );
      editorPanel.remove( label8 );
    }
    validate();
  }


  /**
   * Stores the flag for later editors and applies it only to the editors' editability.
   */
  public void setEnabled(boolean enable) {
    enabled = enable;
    if ( maxValueEditor != null ) {
	maxValueEditor.setEditable(enabled);
    }
    if ( minValueEditor != null ) {
	minValueEditor.setEditable(enabled);
    }
  }
  
  /**
   * Set the editor to the invalid mode where values of the editor can not set
   * by user.
   * 
   * @param b
   */
  void setInvalidMode( boolean b ) {
      // Acts only on a real change of mode.
      if ( this.invalidMode != b ) {
          this.invalidMode = b;

          if ( this.minValueEditor != null ) {
              // An editor is editable only when not in invalid mode and the panel is enabled.
              this.minValueEditor.setEditable( !b && enabled );
              this.minValueEditor.setError( b );
              this.maxValueEditor.setEditable( !b && enabled ); 
              this.maxValueEditor.setError( b );
              // Leaving invalid mode clears the error flags, so they are recomputed from the
              // current values and range.
              if ( !b ) {
                  updateForegraundColorInValueEditor();
              }
          }
      }
  }

  
  /**
   * @return "invalid mode" of the editor
   */
  boolean isInvalidMode() {
      return this.invalidMode;
  }

  /**
   * Add editor panel to action listeners list
   * @param aListener <code>ActionListener </code> member of action listeners list.
   */
  public final void addActionListener(ActionListener aListener) {
	actionListeners.add( ActionListener.class, aListener );
  }


  /**
   * Remove panel from action listener list
   * @param aListener <code>ActionListener</code> member of action listeners list.
   */
  public final void removeActionListener(ActionListener aListener) {
        actionListeners.remove(ActionListener.class, aListener);
  }


  /**
   * Send the specific event to the action listeners list.
   * @param event <code>ActionEvent</code> fired event.
   */
  protected void fireActionPerformed(ActionEvent event) {
        // Guaranteed to return an a non-null array
        Object[] listeners = actionListeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            // Entries alternate listener class and listener, hence the step of two; listeners
            // added later are notified first.
            if (listeners[i]== ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(event);
            }
        }
  }


  /**
   * A null range hides the default captions and values, and later error checks skip the range
   * test.
   */
  public void setDefValue( PolicyRange range, int type ) {
    defRange = range;
    if( range == null ) {
	label1.setVisible(false);
	label2.setVisible(false);
	defMinValue.setVisible(false);
	defMaxValue.setVisible(false);
    } else {
    	// type 5 is time ticks
    	if ( type == SnmpVarTypes.TimeTicksType ) {
	      // For TimeTicks the long bounds are formatted by SnmpTimeticks; other types show the
	      // bound strings unchanged.
	      defMinValue.setText( SnmpTimeticks.toString( range.getLongLower() ) );
	      defMaxValue.setText( SnmpTimeticks.toString( range.getLongHigher() ) );    
    	} else {
	      defMinValue.setText( range.getLower() );
	      defMaxValue.setText( range.getHigher());  
    	}
  	label1.setVisible(true);
	label2.setVisible(true);
	defMinValue.setVisible(true);
	defMaxValue.setVisible(true);
    }
    validate();
    
    // update the error state of the value editors against the new range
    updateForegraundColorInValueEditor();
  }


  /**
   * Sets internalSet before writing so that change notifications from the editors do not fire a
   * range-change action or reset the default flags. Both values are always built as IntegerType,
   * and the error state is recomputed once at the end.
   */
  public void setValue( String minValue, String maxValue, boolean isDefValue ) {
    internalSet = true;
    if ( this.minValueEditor != null && this.minValueEditor != null ) {
      
      minValueEditor.setValue(SnmpVar.createSnmpVar( SnmpVarTypes.IntegerType, minValue ) );
      maxValueEditor.setValue(SnmpVar.createSnmpVar( SnmpVarTypes.IntegerType, maxValue ) );
      minValueEditor.setDefault(isDefValue);
      maxValueEditor.setDefault(isDefValue);
           
    }
    internalSet = false;
    updateForegraundColorInValueEditor();
  }


  /**
   * Marks both editors as holding the default value or not, then revalidates their components to
   * reflect it.
   */
  public void setDefaultFlagToEditor(boolean isDefValue) {
    if ( this.minValueEditor != null && this.minValueEditor != null ) {
        minValueEditor.setDefault(isDefValue);
        maxValueEditor.setDefault(isDefValue);
        minValueEditor.getComponent().validate();
        maxValueEditor.getComponent().validate();
    }
  }
  

  /**
   * Returns the string form of the minimum editor's inner value, or null when that value is unset.
   */
  public String getMinValue() {
    if ( minValueEditor.getValue().getValue() != null ) {
      return minValueEditor.getValue().getValue().toString();
    }else {
      return null;
    }
  }


  public String getMaxValue() {
    if ( maxValueEditor.getValue().getValue() != null ) {
      return maxValueEditor.getValue().getValue().toString();
    } else {
      return null;
    }
  }


  /**
   * True only when both bounds are non-empty, parse as Float, and min is not above max. For
   * example, "5"/"5" gives true, "10"/"5" gives false and "a"/"5" gives false.
   */
  public boolean isCorrectValue() {
    String max = getMaxValue();
    String min = getMinValue();
    try {
      if ( ( max == null ) || ( min == null ) ||
         max.equals("") || min.equals("") ||
         ( new Float(min) > new Float(max) ) ) {
        return false;
      } else {
        return true;
      }
    } catch( NumberFormatException exc )  { return false; }
  }


  /**
   * Relies on error flags set by updateForegraundColorInValueEditor or setInvalidMode rather than
   * re-checking the values.
   */
  public boolean isValidRanges() {
    if ( minValueEditor.isError() || maxValueEditor.isError() ) {
      return false;
    }
    return true;
  }


  /**
   * Handles only user edits. It notifies the owner and clears the default flag because the range
   * no longer matches the loaded default.
   */
  public void valueChanged(ValueChangeEvent e) {
    if (!internalSet) {
      if (actionListeners != null) {
        fireActionPerformed( new ActionEvent(this, RestrictionEditor.changeRangeCommandID, RestrictionEditor.changeRangeCommand ) );
      }
      minValueEditor.setDefault(false);
      maxValueEditor.setDefault(false);

      updateForegraundColorInValueEditor();
    }
  }
  
  /**
   * Unlike isCorrectValue, a missing or empty bound is not treated as wrong; only a reversed or
   * unparsable pair is. For example, min "" gives false, min "20" with max "10" gives true, and
   * "x" gives true.
   */
  private boolean isDefinedWrongRange() {
      String max = getMaxValue();
      String min = getMinValue();
      boolean b = false;

      if ( ( max != null ) && ( min != null ) && !max.equals("") && !min.equals("") ) {
          try {
              if ( ( new Float(min) > new Float(max) ) ) {
                  b = true;
              }
          } catch( NumberFormatException exc )  { 
              b = true; 
          }
      }

      return b;
  }
  
  /**
   * An editor is flagged when the pair is in the wrong order (both editors are flagged then), when
   * its own value reports itself invalid, or when defRange does not accept it.
   */
  void updateForegraundColorInValueEditor() {
      if ( minValueEditor != null ) {
          boolean definedWrongRange = isDefinedWrongRange();
          minValueEditor.setError( definedWrongRange 
                  || (minValueEditor.getValue() != null && ! minValueEditor.getValue().isValid())
                  || (defRange != null && !defRange.isAcceptable( minValueEditor.getValue() )) );
          maxValueEditor.setError( definedWrongRange 
                  || (maxValueEditor.getValue() != null && !maxValueEditor.getValue().isValid())
                  || (defRange != null && !defRange.isAcceptable( maxValueEditor.getValue() )) );
      }
  }

  /**
   * Width is fixed at 100 and height comes from the layout; setValueEditor compares against this
   * width when choosing a layout.
   */
  public Dimension getPreferredSize() {
    return new Dimension( 100 , super.getPreferredSize().height );
  }

}
