package com.telteno.policy.editors.restrictions;

import NortaZo.TelteNo.policy.impl.PolicyRestriction;

import com.telteno.common.awt.FPanel;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.FEventListenerList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Base panel for restriction editors. Subclasses report whether their restriction is valid, and
 * they notify listeners with the command strings and IDs declared below.
 */
public abstract class RestrictionEditor extends com.telteno.common.awt.FPanel {
  static final boolean DEBUG = false;

  /**
   * The mode of the type editor.
   */
  public static final int ACCESS_CONTROLS = 1;

  /**
   * The mode of the type editor.
   */
  public static final int VALUE_CONTROLS = 2;

  /**
   * Action command for the change access action event.
   */
  public static final String changeAccessActionCommand = "Change access action command";

  /**
   * Action command for the change type action event.
   */
  public static final String changeTypeActionCommand = "Change type action command";

  /**
   * Action command for the set hidden action event.
   */
  public static final String setHiddenActionCommand = "Set hidden action command";

  /** 		
   * Action command for the set final action event.		
   */
  public static final String setFinalActionCommand = "Set final action command";
  
  /**
   * Action command for the set unhidden action event.
   */
  public static final String setUnHiddenActionCommand = "Set unhidden action command";

  /**
   * Action command for the set unfinal action event.
   */
  public static final String setUnFinalActionCommand = "Set unfinal action command";

  /**
   * Action command for the onchange choice action event.
   */
  public static final String changeChoiceCommand = "change choice command";

  /**
   * Action command for the onchange range events.
   */
  public static final String changeRangeCommand = "change range command";

  /**
   * Action command for the fixed state change action event.
   */
  public static final String fixedStateChangeActionCommang = "Fixed state change action command";
  // Public constants of action command ids
  public static final int changeTypeActionCommandID = 0;
  public static final int changeAccessActionCommandID = 1;
  public static final int setHiddenActionCommandID = 2;	
  public static final int setFinalActionCommandID = 3;		
  public static final int setUnHiddenActionCommandID = 4;		
  public static final int setUnFinalActionCommandID = 5;		
  public static final int changeChoiceCommandID = 6;		
  /**
   * RangeEditor sends this ID together with changeRangeCommand.
   */
  public static final int changeRangeCommandID = 7;		
  public static final int fixedStateChangeActionCommangID = 8;		

  /**
   * Editor type constants, numbered apart from the command IDs.
   */
  public static final int ChoiceEditorType = 0;
  public static final int RangeEditorType = 1;
  public static final int NoneEditorType = 2;


  static final JTrace T = JTrace.CREATE_TRACE();


  /**
   * Whether values of this editor are editable.
   */
  protected boolean editable = true;

  // list of action listeners
  private final FEventListenerList actionListeners = new FEventListenerList();


  /**
   * Creates new <code>RestrictionEditor</code> instance with the given <code>editable</code> flag.
   * @param editable
   */
  protected RestrictionEditor( boolean editable ) {
    this.editable = editable;
    // Not opaque, so the parent's background shows through.
    setOpaque( false );
  }


  /**
   * are values of this editor editable
   */
  public boolean isEditable() {
    return editable;
  }


  /**
   * Starts object of type <code>RestrictionEditor</code>.
   */
  public void start(PolicyRestriction valueRestriction, PolicyRestriction typeRestriction, byte SnmpType, boolean multiline ) {
  }


  /**
   * Stops object of type <code>RestrictionEditor</code>.
   */
  public void stop() {
  }


  /**
   * Checks if the restriction contained is valid or not.
   *
   * @return <code>true</code> if restriction is valid,
   * <code>false</code> if it is not valid.
   */
  public abstract boolean isRestrictionValid();


  /**
   * Add editor panel to action listeners list
   */
  public final void addActionListener(ActionListener aListener) {
    actionListeners.add( aListener );
  }


  /**
   * Remove panel from action listener list
   */
  public final void removeActionListener(ActionListener aListener) {
    actionListeners.remove( aListener );
  }
  

  /**
   * Send the specific event to the action listeners list.
   */
  protected void fireActionPerformed(ActionEvent event) {
    // Unlike RangeEditor's list, every element here is cast directly to ActionListener, with no
    // class entries between them.
    Object[] listeners = actionListeners.getListenerList();
    // Listeners are notified from the last added to the first.
    for ( int i = listeners.length; --i >= 0; ) {
      ( (ActionListener)listeners[i] ).actionPerformed( event );
    }
  }
  
  
  public String getMessageBoxTitle() {
      // By default there is no specific title.
      return null;
  }

}
