/*
 * Edits one leaf value whose allowed choices are the rows of a rule sets table read from the root
 * domain's policy. getValueFromPolicy returns the leaf's policy, or its default when none is set,
 * and also rebuilds defPolicyRestriction from that table: an empty entry first, then one choice
 * per row. setValueToEditor, setRestrictionValue and setErrorStateToEditor all check values
 * against defPolicyRestriction, so they depend on getValueFromPolicy having run first.
 * setValueToPolicy and clearActionPerformed call it before refreshing the editor. A value that
 * names no current row is kept as an extra choice flagged invalid.
 */
package com.telteno.dfw.rulesets.editor;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleAlreadyInitializedException;
import com.telteno.dfw.rulesets.RuleSetsValueHandler;
import com.telteno.fsa.policy.editors.LeafEditor;
import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.util.Enumeration;

/**
 * This class define editor for FSDfwActiveRuleSetId.
 */

public final class ActiveRuleSetEditor extends LeafEditor implements Debug
{
  static final String dfwOID         =  "1.3.6.1.4.1.2213.35";
  static final String ruleSetsTableID = "1.3.6.1.4.1.2213.35.1.21";

  static final JTrace T = JTrace.CREATE_TRACE();

  /**
   * Stays null when the MIB is not found in init.
   */
  private MIBTable ruleSetsTableNode = null;
  /**
   * Replaced on every getValueFromPolicy call, so it follows the current rows of the rule sets
   * table.
   */
  private PolicyChoice defPolicyRestriction = null;

  public void init(Context context) throws ModuleAlreadyInitializedException
  {
    super.init(context);

    component.setRange(null, null, false);

    MIB dfwMib = getMIBManager().getMIB(dfwOID);
    if(dfwMib != null)
    {
      // The node is looked up in the latest version of the MIB.
      ruleSetsTableNode = (MIBTable)dfwMib.getNode(
          ruleSetsTableID, dfwMib.getLatestVersion());
    }
  }

  /**
   * Returns current policy value of editable <code>MIBLeaf</code>.
   * @return current policy value of editable <code>MIBLeaf</code>.
   */

  protected SnmpVar getValueFromPolicy()
  {
   SnmpVar value = (SnmpVar)getPolicyManager().getPolicy(mibLeaf);
   if(value == null)
   {
     value = (SnmpVar)getPolicyManager().getDefaultPolicy(mibLeaf);
   }

    // The table is always read at the root domain, whatever domain the leaf is being edited in.
    RITable ruleSetsTable =
      (RITable) getPolicyManager().getPolicy( getDomainManager().getRootDomain(), ruleSetsTableNode );

    // Index 0 is kept for the empty choice, so a table with 3 rows gives an array of length 4.
    SnmpVar[] ruleSetArray = new SnmpVar[ruleSetsTable.size()+1];

    ruleSetArray[0] = SnmpVar.createSnmpVar(mibLeaf, "", null,
        RuleSetsValueHandler.emptyVisibleValue, true);

    for( int i=0; i<ruleSetsTable.size(); i++)
    {
      Row row = (Row)ruleSetsTable.rowAt(i);

      // Field 0 (the id) becomes the stored value and field 1 (the name) becomes the text shown
      // for it.
      String id = row.fieldAt(0).getValue();
      String name = row.fieldAt(1).getValue();
      ruleSetArray[i+1] = SnmpVar.createSnmpVar(mibLeaf, id, null, name, true);
    }

    defPolicyRestriction = new PolicyChoice(ruleSetArray, false, false);

    return value;
  }

  protected void setValueToEditor(SnmpVar value)
  {
    PolicyChoice policyRestriction = 
      (PolicyChoice)(value != null ? value.getPolicyRestriction() : null);

    // The listener is detached so it is not notified by the setValue call below; it is re-attached
    // right after.
    valueEditor.removeValueChangeListener(valueEditorChangeListener);

    if( policyRestriction != null )
    {          
      // Taken when the value is neither one of the current rule sets nor a valid empty value.
      if( !defPolicyRestriction.isAcceptable(value) && 
        !(value.getValue().length() == 0 && value.isValid()) )
      {
        // One slot more than the restriction's choices, for the current value appended at the end.
        SnmpVar[] choices = new SnmpVar[policyRestriction.size() + 1];  
        
        int i = 0;
        Enumeration eChoices = policyRestriction.choices();
        while(eChoices.hasMoreElements())
        {
          SnmpVar item = (SnmpVar)eChoices.nextElement();
          // A choice is flagged valid when it is a valid empty value or is accepted by the current
          // rule-set list.
          item.setTempProperty("fsa@isValid", 
            (item.getValue().length() == 0 && item.isValid()) || defPolicyRestriction.isAcceptable(item) ?
              "true" : "false");
          choices[i++] = item;
        }
        // With 2 restriction choices, indexes 0 and 1 hold them and index 2 holds the current
        // value, flagged invalid so it can still be shown.
        choices[i] = SnmpVar.createSnmpVar(mibLeaf, value.getValue(), null, 
          value.getVisibleValue(), false);
        choices[i].setTempProperty("fsa@isValid", "false"); 

        // The value is replaced by a copy that carries the extended choice list and keeps the
        // hidden and final flags.
        value = SnmpVar.createSnmpVar(mibLeaf, value.getValue(), 
          new PolicyChoice(choices, policyRestriction.isHidden(), policyRestriction.isFinal()), 
          value.getVisibleValue(), false);
      }
      else
      {
        Enumeration eChoices = policyRestriction.choices();
        while(eChoices.hasMoreElements())
        {
          SnmpVar item = (SnmpVar)eChoices.nextElement();
          item.setTempProperty("fsa@isValid", 
            (item.getValue().length() == 0 && item.isValid()) || defPolicyRestriction.isAcceptable(item) ?
              "true" : "false");
        }
      }
    }

    valueEditor.setValue(value);  
    valueEditor.addValueChangeListener(valueEditorChangeListener);
    valueEditor.setDefault(isCleared());
    setErrorStateToEditor(value);

    // Component 0 is disabled while the leaf is in the cleared state.
    component.setComponentEnabled(0, !isCleared()); 
    component.validate(); 
  }

  protected void setRestrictionValue()
  {
    internalEditRestriction = true;
    // Called first because it rebuilds defPolicyRestriction, which is used below.
    SnmpVar value = getValueFromPolicy();

    // Restriction types 1 and 2 are disabled, so type 0 is the only one left and is then selected.
    restrictionEditor.setEnabledRestrictionType(1, false);
    restrictionEditor.setEnabledRestrictionType(2, false);
    restrictionEditor.setEnabledRestrictionType(0, true);

    restrictionEditor.setDefChoice(defPolicyRestriction);
    restrictionEditor.setDefRanges(null,mibLeaf.getType());
    restrictionEditor.setRestrictionType(0);
    restrictionEditor.setRanges(null,null,true);
    
    if(value != null)
    {
      PolicyChoice policyRestriction = (PolicyChoice)value.getPolicyRestriction();
      // A value with no restriction of its own is shown against the full rule-set list.
      if( policyRestriction == null)
      {
        policyRestriction = defPolicyRestriction;
      }

      if( policyRestriction != null )
      {
        restrictionEditor.setChoice(policyRestriction);
        restrictionEditor.setSelectValue(value);
        restrictionEditor.setFinal(policyRestriction.isFinal());
        restrictionEditor.setHidden(policyRestriction.isHidden());
      }
      else
      {
        restrictionEditor.setChoice(null); 
        restrictionEditor.setFinal(false);
        restrictionEditor.setHidden(false);
      }
    }


    if( inPlaceRestrictionEditor )
    {
      getComponent().validate();
    }
    internalEditRestriction = false;
  }

  protected final void setErrorStateToEditor(SnmpVar value)
  {
    try
    {
      boolean isCorrectValue = true;

      if(value != null)
      {
        // A null or empty value counts as correct; any other value must be accepted by the current
        // rule-set list.
        isCorrectValue = value.getValue().length() == 0 || defPolicyRestriction.isAcceptable(value);
      }

      valueEditor.setError(!isCorrectValue);
    }
    catch(NumberFormatException e)
    {
      valueEditor.setError(true);
    }
  }


  /**
   * User clicked "Clear"-button.
   */

  protected void clearActionPerformed()
  {
    // The policy is cleared first, so the reload below shows the default or inherited value.
    setPolicy(null);
    setValueToEditor(getValueFromPolicy());
    setClearedState(true);
    if( inPlaceRestrictionEditor )
    {
      setRestrictionValue();
    }
    component.setComponentEnabled(1, !oldIsCleared);
  }

  protected void updateRestrictionValueAction(SnmpVar oldValue)
  {

    SnmpVar newValue = null;
    String sValue = null;
    String visibleValue = null;
    PolicyRestriction restr = null;

    // The new restriction is built from the choice items currently in the restriction editor.
    restr = new PolicyChoice( restrictionEditor.getChoiceItems(),
      restrictionEditor.isHidden(), restrictionEditor.isFinal() );

    if(oldValue != null)
    {
      sValue = (String)oldValue.getValue();
    }

    // With choices [A, B] and a valid old value C, C is not acceptable, so the value becomes A;
    // with no choices it becomes empty. Otherwise the old value keeps its visible text.
    if( oldValue == null || (oldValue.isValid() && (sValue == null || !restr.isAcceptable(oldValue))) )
    {
      if( restrictionEditor.getChoiceItems().length != 0 )
      {
        sValue = restrictionEditor.getChoiceItems()[0].getValue();
        visibleValue = restrictionEditor.getChoiceItems()[0].getVisibleValue();
      }
      else
      {
        sValue = "";
        visibleValue = RuleSetsValueHandler.emptyVisibleValue;
      }
    }
    else
    {
      visibleValue = oldValue.getVisibleValue();
    }

    newValue = SnmpVar.createSnmpVar( mibLeaf, sValue, restr, visibleValue);

    setValueToPolicy(newValue);
    component.setComponentEnabled(1, true);
    setClearedState(false);
  }

  /**
   * Checks value at current level is inherited or is set at current level.
   * @return <code>true</code> if value is inherited and <code>false</code>
   * otherwise.
   */

  protected boolean isInheritedValue()
  {
    // A value counts as inherited when it is not overridden at the current level.
    return !getPolicyManager().isOverridden(mibLeaf);
  }

  /**
   * Sets the Policy (i.e., value) to current MIB node.
   * @param newValue new value of current MIB node.
   */

  protected void setValueToPolicy(SnmpVar newValue)
  {
    // Reloading after the store refreshes both the editor and the rule-set list it is checked
    // against.
    super.setValueToPolicy(newValue);
    setValueToEditor(getValueFromPolicy());
  }

}
