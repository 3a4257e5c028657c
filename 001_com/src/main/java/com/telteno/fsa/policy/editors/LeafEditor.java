/*
 * Edits the policy value of one MIB leaf for the selected domain through a Swing component that
 * holds a value editor and an optional restriction editor. The restriction editor sits either in
 * place or in a modal dialog. init builds the component, the restriction editor, the dialog and
 * the listeners once. Each start binds the editor to the current leaf and domain, and loads the
 * stored policy, or the default when none is set. Typing is written back to the policy manager
 * after a 300 ms pause, and restriction changes rebuild the value with a new restriction. stop
 * flushes any pending typed value and saves the dialog size, so start and stop must come in pairs
 * after init.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.editors.ValueChangeEvent;
import NortaZo.TelteNo.policy.editors.ValueChangeListener;
import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRange;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpTimeticks;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import com.telteno.common.app.Context;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.AbstractEditor;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.policy.editors.restrictions.RestrictionEditor;
import com.telteno.policy.editors.restrictions.ValueRestrictionEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Lifecycle is one init followed by start/stop pairs, one pair per selected node; start refreshes
 * the leaf, domain, undo snapshot, restriction mode, value editor and table-link helper.
 */
public class LeafEditor extends AbstractEditor {
    
    
    /** Property name to save restriction editor width. */
    final public static String RESTRICTION_DIALOG_WIDTH_PROPERTY_NAME = "leafEditor.restrictionDialog.width";
    
    /** Property name to save restriction editor height. */
    final public static String RESTRICTION_DIALOG_HEIGHT_PROPERTY_NAME = "leafEditor.restrictionDialog.height";
    
            
    /** Reference to variable panel. */
    protected PolicyEditorComponent component = null;
    
    /** Value Editor. */
    protected ValueEditor valueEditor = null;
    
    /** Restriction editor for restriction dialog. */
    protected RestrictionEditorDialog restrictionEditorDialog = null;
    
    /** Restrictions Editor. */
    protected ValueRestrictionEditor restrictionEditor = null;
    
    /** MIB node version. */
    protected int mibVersion = -1;
    /** MIB leaf. */
    protected MIBLeaf mibLeaf = null;
	/** Current domain. */
	protected Domain currentDomain = null;
    /** Old Value. */
	protected SnmpVar oldValue = null;
    
    /** Whether the old value was cleared (inherited). */
    protected boolean oldIsCleared = false;
    
	/** Is restriction editor displayed in dialog or inside the editor component area. */
    protected boolean inPlaceRestrictionEditor = true;
    
    /** Showing of restriction editor dialog listener. */
    private ViewRestrictionEditorMenuItemListener viewRestrictionEditorMenuItemListener = null;
    
    /** Value editor change listener. */
    protected ValueEditorChangeListener valueEditorChangeListener = null;
    
    
    /** This member is referenced to isCleared method. */
    private boolean isCurrentValueCleared = true;
    
    
    /** This toggle determine if restriction was changed in internal way or by user. */
    protected boolean internalEditRestriction = false;
        
    /**
     * Created in start, so the table-link action registered in init relies on start having run
     * before the link is clicked.
     */
    private EditTableLinkHelper editTableLinkHelper;
    
    
    
public void init(Context c) {
    super.init(c);    
    // The component must exist before anything below registers listeners on it.
    setComponent();
    // The cast requires any override of createRestrictionEditor to return a
    // ValueRestrictionEditor.
    restrictionEditor = (ValueRestrictionEditor) createRestrictionEditor();
    restrictionEditorDialog = new RestrictionEditorDialog(fsa.getGUIManager().getMainWindow(),
                                                          ResourceUtils.getResourceString("restrictionEditorDialogTitle"),
                                                          true);
    // Restores the dialog size that stop saved under the same two property names.
    int width = fsa.getSessionManager().getIntProperty(RESTRICTION_DIALOG_WIDTH_PROPERTY_NAME);
    int height = fsa.getSessionManager().getIntProperty(RESTRICTION_DIALOG_HEIGHT_PROPERTY_NAME);
    restrictionEditorDialog.setDialogSize(new Dimension(width, height));
    restrictionEditor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                restrictionEditorActionPerformed(e);
            }
        });
    // The constructor only looks up the View menu checkbox; the listener is not subscribed until
    // start calls its start method.
    viewRestrictionEditorMenuItemListener = new ViewRestrictionEditorMenuItemListener();
    // Built here so it already exists when loadValueEditor attaches it during start.
    valueEditorChangeListener = new ValueEditorChangeListener();
    // 18: edit table link
    component.addActionListener(18, new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            fsa.getGUIManager().locateOid(null,editTableLinkHelper.getTableOid(), -1,false);
        }
    });
}

public void start()
throws StartRejectedException, StartException {         
    MIBNode currentMIBNode = fsa.getGUIManager().getCurrentMIBNode();
    int currentMIBVersion = fsa.getGUIManager().getCurrentMIBVersion(currentMIBNode.getMIB());
    // A non-leaf node is rejected, although setCurrentMIBNode still shows its help text.
    if(!setCurrentMIBNode(currentMIBNode,currentMIBVersion)) {
        throw new StartException("LeafEditor can be used for MIB leaf nodes only");        
    }
    setCurrentDomain(fsa.getGUIManager().getSelectedDomain());
    
    // The in-place or dialog placement is re-read from the menu checkbox on each start.
    inPlaceRestrictionEditor = viewRestrictionEditorMenuItemListener.getCurrentState();
    
    
    loadValueEditor();
    SnmpVar value = getValueFromPolicy();
    // The inherited flag is captured as both the undo snapshot and the current state before the
    // value is shown, so the default marker and the clear button match the stored policy.
    setClearedState(oldIsCleared = isInheritedValue());
    oldValue = value;
    setValueToEditor(value);
    
    
    if (mibLeaf.getShowRestrictionEditor()) {
            // Three fresh value editors of the leaf's type are handed to the restriction editor
            // for its own fields.
            restrictionEditor.setValueEditors(mibLeaf.getType(),createValueEditor(),
                                              createValueEditor(),createValueEditor());
            
            // Subscribed only when the restriction editor is shown, matching the guarded
            // unsubscribe in stop.
            viewRestrictionEditorMenuItemListener.start();
            
            if (inPlaceRestrictionEditor) {
                    restrictionEditorDialog.removeRestrictionEditor();
                    component.setRestrictionEditor(restrictionEditor);
                    setRestrictionValue();
            } else {
                    component.removeRestrictionEditor();
                    restrictionEditorDialog.setRestrictionEditor(restrictionEditor);
                    // 2: button opening the restriction editor dialog
                    component.setComponentVisible(2, true);
            }
    } else {
            component.removeRestrictionEditor();
            component.setComponentVisible(2, false);
    }
    // In read-only sessions the value stays visible but cannot be edited.
    valueEditor.setEditable(!fsa.getSessionManager().isReadOnlyMode());
  
    // 1: undo, 10: force to subdomains
    component.setComponentEnabled(1, false);
	// Forcing values down is offered only when the selected domain is a SuperDomain, since only
	// that case enables button 10.
	boolean domainSelected = currentDomain instanceof SuperDomain;
	component.setComponentEnabled(10, domainSelected);

    // The value editor may fill vertically only when the restriction is not a choice list and the
    // leaf property asks for it.
    component.setValueEditor(valueEditor.getComponent(),
            (restrictionEditor.getRestrictionType() != RestrictionEditor.ChoiceEditorType &&
                    getFillVertically()));
  
    editTableLinkHelper = new EditTableLinkHelper(fsa,mibLeaf, "leafEditor");
  
    boolean editTableLinkVisible = editTableLinkHelper.isEditTableLinkVisible();
  
    component.setComponentVisible(18, editTableLinkVisible);
  
  
    if(editTableLinkVisible){
      component.setComponentText(18, editTableLinkHelper.getEditTableLinkText());    
    }
  
    
    
    component.validate();
}

protected void setCurrentDomain(Domain domain) {
    this.currentDomain = domain;
}


public void stop() {
    // The guard mirrors start, so listener removal and size saving happen only when the
    // restriction editor was set up.
    if (mibLeaf.getShowRestrictionEditor()) {
            viewRestrictionEditorMenuItemListener.stop();
            restrictionEditor.stop();
            restrictionEditorDialog.stop();
            Dimension dialogSize = restrictionEditorDialog.getSize();
            fsa.getSessionManager().setIntProperty(RESTRICTION_DIALOG_WIDTH_PROPERTY_NAME, 
                                                   dialogSize.width);
            fsa.getSessionManager().setIntProperty(RESTRICTION_DIALOG_HEIGHT_PROPERTY_NAME, 
                                                   dialogSize.height);
    }
    // Flushes a typed value still waiting on the timer; this must precede clearing currentDomain,
    // because the write uses it.
    valueEditorChangeListener.stop();
    currentDomain = null;
}

protected void setComponent() {
    initComponent(new LeafEditorComponent());
}

public JComponent getComponent() {
    return (JComponent) component;
}

/**
 * Clear, undo and force handlers are wired only outside read-only mode, while the dialog button
 * and the domain-values button are wired in every mode.
 */
protected void initComponent(PolicyEditorComponent component) {
    this.component = component;
    this.component.init(fsa.getSessionManager().isReadOnlyMode());


    if (!fsa.getSessionManager().isReadOnlyMode()) {
            // 0: clear
            component.addActionListener(0, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                            clearActionPerformed();
                    }
            });


            // 1: undo
            component.addActionListener(1, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                            undoActionPerformed();
                    }
            });
            
            // 10: force to subdomains
            component.addActionListener(10, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                            forceActionPerformed();
                    }
            });
            
    }
    

    // 2: open restriction editor dialog
    component.addActionListener(2, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                    showRestrictionEditorDialog();
            }
    });

    
    // 14: show domain values
    component.addActionListener(14, new ActionListener() {
    public void actionPerformed(ActionEvent ae) {
            Component showDomainValuesButton = LeafEditor.this.component.getComponentById(14);
            // Places the popup just under the button: for a button at screen y=200 with height 24,
            // the dialog opens at y=224.
            Point location = showDomainValuesButton.getLocationOnScreen();
            location.y += showDomainValuesButton.getHeight();

            DomainValuesDialogManager manager = (DomainValuesDialogManager)context.getModule(DomainValuesDialogManager.MODULE_ID);
            manager.show(mibLeaf, location);
    }
    });
}


/**
 * Returns false for any node that is not a MIBLeaf and then leaves mibLeaf and mibVersion
 * unchanged; the help text is updated for any non-null node.
 */
protected boolean setCurrentMIBNode(MIBNode node, int mibVersion) {
    boolean correctType = node instanceof MIBLeaf;    
    if(correctType) {
        mibLeaf = (MIBLeaf)node;
        this.mibVersion = mibVersion;
    }
    
    if(node != null) {
        fsa.getGUIManager().setEditorHelpText(node.getHelpText(),true);        
    }    
    return correctType;
}

/**
 * Returns the current MIB node being edited.
 * 
 * @return the current MIB node being edited
 */
public final MIBNode getCurrentMIBNode() {
    return mibLeaf;
}


protected void setValueToEditor(SnmpVar value) {
    PolicyRestriction policyRestriction = getRestriction(value);
    // Range bounds go to the component's own range fields only in dialog mode, because the
    // in-place restriction editor shows them itself.
    if (!inPlaceRestrictionEditor && policyRestriction instanceof PolicyRange) {
            // 5: timeticks type
            if (mibLeaf.getType() == SnmpVarTypes.TimeTicksType) {
                    PolicyRange range = ((PolicyRange) policyRestriction);
                    // Timeticks bounds are formatted from their long values, a missing bound
                    // becomes an empty string, and true marks the timeticks formatting for the
                    // component.
                    component.setRange(range.getLower() != null ? SnmpTimeticks.toString(range.getLongLower()) : "",
                                    range.getHigher() != null ? SnmpTimeticks.toString(range.getLongHigher()) : "", true);
            } else {
                    component.setRange(((PolicyRange) policyRestriction).getLower(),
                                    ((PolicyRange) policyRestriction).getHigher(), false);
            }
    } else {
            component.setRange(null, null, false);
    }
    // The listener is detached while the value is set, so that filling the editor by code does not
    // start the timer and write the same value back to the policy.
    valueEditor.removeValueChangeListener(valueEditorChangeListener);
    valueEditor.setValue(value, getTypeRestriction());
    valueEditor.addValueChangeListener(valueEditorChangeListener);

    // Uses the cleared flag as it stands; undo and clear call setClearedState after this call to
    // correct it.
    valueEditor.setDefault(isCurrentValueCleared);
    
    setErrorStateToEditor(value);
    
    component.setComponentEnabled(0, !isCurrentValueCleared);
    component.validate();
}



/**
 * Sets the error state of valueeditor according to set value.
 */
private void setErrorStateToEditor(SnmpVar value) {
    
    // A null value counts as correct; otherwise the value must be valid, then pass its own
    // restriction, then pass the domain's type restriction, with each check run only if the
    // previous one passed.
    try {
        boolean isCorrectValue = true;
        
        if (value != null) {
            isCorrectValue = value.isValid();
            if (isCorrectValue && getRestriction(value) != null) {
                isCorrectValue = getRestriction(value).isAcceptable(value);
            }
        
            if (isCorrectValue && getTypeRestriction() != null) {
                isCorrectValue = 
                                (getRestriction(value) == null || getRestriction(value).isAcceptable(value)) && 
                                 getTypeRestriction().isAcceptable(value);
            }
        }
    
        valueEditor.setError(!isCorrectValue);
    } catch (NumberFormatException e) {
        // A value whose text cannot be parsed as a number is shown as an error instead of
        // throwing.
        valueEditor.setError(true);        
    }
    
}



protected void forceActionPerformed() {
   if (fsa.getGUIManager().userConfirmed(ResourceUtils.getResourceString("forceConfirmation"),
           1)) {
   // Pushes this leaf's policy from the current domain down to its subdomains, only after the user
   // confirms.
   fsa.getPolicyManager().forcePoliciesToSubdomains(currentDomain, mibLeaf);
   }
}




/**
 * Returns to the start snapshot: an inherited value is restored by removing the policy, and the
 * editor shows the default value that was snapshotted. Undo is then disabled until the next edit.
 */
protected void undoActionPerformed() {
    if (oldIsCleared) {
            setPolicy(null);
    } else {
            setPolicy(oldValue);
    }
    
    setValueToEditor(oldValue);
    setClearedState(oldIsCleared);
    if (inPlaceRestrictionEditor) {
            setRestrictionValue();
    }
    component.setComponentEnabled(1, false);
}


/**
 * Removes the domain's own policy and shows the default value. Undo is enabled only if the value
 * at start was not inherited, because clearing an inherited value leaves nothing to undo.
 */
protected void clearActionPerformed() {    
    setPolicy(null);
    setValueToEditor((SnmpVar)fsa.getPolicyManager().getDefaultPolicy(currentDomain, mibLeaf));
    setClearedState(true);
    if (inPlaceRestrictionEditor) {
            setRestrictionValue();
    }
    component.setComponentEnabled(1, !oldIsCleared);
    if (valueEditor != null) {
            valueEditor.requestFocus(false);
    }
}


/**
 * Reacts only to user changes. For example, switching to a choice restriction with no items while
 * the value is a valid non-empty "5" seeds the list with "5" and selects it.
 */
protected void restrictionEditorActionPerformed(ActionEvent event) {
    if (!internalEditRestriction) {
            SnmpVar value = getValueFromPolicy();
            
            if (event.getID() == RestrictionEditor.changeTypeActionCommandID &&
                    restrictionEditor.getRestrictionType() == RestrictionEditor.ChoiceEditorType &&
                    restrictionEditor.getChoiceItems().length == 0 &&
                    value != null && value.getValue() != null &&
                    value.isValid() && value.getValue().length() != 0) {
                    restrictionEditor.addChoice(value);
                    restrictionEditor.setSelectValue(value);
            }

            // Only the in-place editor writes back at once; in dialog mode the write happens when
            // showRestrictionEditorDialog sees the dialog accepted.
            if (inPlaceRestrictionEditor) {
                    updateRestrictionValueAction(value);
            }

            component.setValueEditor(valueEditor.getComponent(), 
                    (restrictionEditor.getRestrictionType() != RestrictionEditor.ChoiceEditorType &&
                            getFillVertically()));
    }         
}

/**
 * Rebuilds the leaf value from the restriction editor's current type, hidden and final flags, and
 * keeps the current value text where possible before writing it through setValueToPolicy.
 */
protected void updateRestrictionValueAction(SnmpVar val) {
    String sValue = null;
    String visibleValue = null;
    if(val != null) {
        sValue = val.getValue();
    }
    PolicyRestriction restriction;
    switch(restrictionEditor.getRestrictionType()) {
        case RestrictionEditor.ChoiceEditorType:
            restriction = new PolicyChoice(restrictionEditor.getChoiceItems(),
                                 restrictionEditor.isHidden(),
                                 restrictionEditor.isFinal());
            // For a choice list, a value that is empty or not acceptable falls back to the first
            // choice; for example, choices {"a","b"} with value "c" give "a", and an empty list
            // gives a null value.
            if (sValue == null || 
                sValue.trim().length() == 0 ||
                !restriction.isAcceptable(val)) {
                SnmpVar[] choices = restrictionEditor.getChoiceItems();
                if (choices.length == 0 ||
                    choices[0] == null) {
                    sValue = null;
                    visibleValue = null;
                } else {
                    sValue = choices[0].getValue();
                    visibleValue = choices[0].getVisibleValue();
                }
            }
            break;
        case RestrictionEditor.RangeEditorType:
            // The first two entries of the array are used as the lower and upper bounds.
            String [] rangesArray = restrictionEditor.getRanges();
            restriction = new PolicyRange(rangesArray[0], rangesArray[1],
                restrictionEditor.isHidden(),
                restrictionEditor.isFinal());
            break;
        default:
            restriction = new PolicyRestriction(restrictionEditor.isHidden(),
        		    restrictionEditor.isFinal());
            break;
    }
    // The visible text is taken from the old value only when the choice fallback did not already
    // supply one.
    if (visibleValue == null && sValue != null && val != null) {
        visibleValue = val.getVisibleValue();
    }
    SnmpVar newValue =
        SnmpVar.createSnmpVar(mibLeaf, sValue,
                              restriction, visibleValue);
        
    
    setValueToPolicy(newValue);
    component.setComponentEnabled(1, true);
    setClearedState(false);
}

/**
 * Moves the restriction editor between the component and the dialog when the View menu item is
 * toggled. The value is then re-shown so the range fields appear or disappear for the new mode.
 */
protected void viewRestrictionEditorMenuItemStateChanged(boolean newState) {
    if (mibLeaf.getShowRestrictionEditor()) {
            inPlaceRestrictionEditor = newState;

            if (inPlaceRestrictionEditor) {
                restrictionEditorDialog.removeRestrictionEditor();
                component.setRestrictionEditor(restrictionEditor);
                setRestrictionValue();
            } else {
                component.removeRestrictionEditor();
                restrictionEditorDialog.setRestrictionEditor(restrictionEditor);
            }
    }
    // Re-shows the value editor's own value rather than the stored policy, so text not yet written
    // is kept.
    setValueToEditor(getValueFromEditor());
}


/**
 * After a successful write, the value is read back from the policy manager so that the editor
 * shows what is actually stored. The in-place restriction editor is restarted except for range
 * restrictions.
 */
protected void setValueToPolicy(SnmpVar newValue) {
    if (setPolicy(newValue)) {
        newValue = getValueFromPolicy();
        setClearedState(false);
        setValueToEditor(newValue);
        if (inPlaceRestrictionEditor &&
            !(getRestriction(newValue) instanceof PolicyRange)) {
            setRestrictionValue();
        }
        component.setComponentEnabled(1, true);
    }
}


private PolicyRestriction getRestriction(SnmpVar var) {
    // Null-safe, so callers can pass a missing value and receive no restriction.
    return (var != null) ? var.getPolicyRestriction() : null;
}


/**
 * Falls back to the domain's default policy when the domain has no policy of its own for this
 * leaf.
 */
protected SnmpVar getValueFromPolicy() {
    SnmpVar value = (SnmpVar)fsa.getPolicyManager().getPolicy(currentDomain, mibLeaf);
    if (value == null) {
		value = (SnmpVar)fsa.getPolicyManager().getDefaultPolicy(currentDomain, mibLeaf);
    }
    return value;
}


/**
 * A value counts as inherited exactly when the current domain has no policy of its own for the
 * leaf.
 */
protected boolean isInheritedValue() {
    return fsa.getPolicyManager().getPolicy(currentDomain, mibLeaf) == null;
}


protected void setClearedState(boolean _cleared) {
    isCurrentValueCleared = _cleared;
    
    // The value editor is checked for null because it exists only after loadValueEditor has run in
    // start.
    if (valueEditor != null) {
    	valueEditor.setDefault(isCurrentValueCleared);
    }
    restrictionEditor.setDefaultFlagToEditor(isCurrentValueCleared);
    component.setComponentEnabled(0, !isCurrentValueCleared);
}


/**
 *  Returns whether the current value is cleared (inherited).
 */
protected final boolean isCleared() {
    return isCurrentValueCleared;
}


/**
 * Restarts the restriction editor from the stored policy rather than the value editor. It passes
 * the leaf's type, multiline setting, row count and unicode setting, then reapplies the default
 * flag.
 */
protected void setRestrictionValue() {
    SnmpVar value = getValueFromPolicy();
    restrictionEditor.start(getRestriction(value), 
                            getTypeRestriction(), mibLeaf.getType(), mibLeaf.hasMultilineRepresentation(), 
                            getRowCount(), mibLeaf.getUseUnicode() );
    restrictionEditor.setDefaultFlagToEditor(isCurrentValueCleared);
}

protected PolicyRestriction getTypeRestriction() {
    return getPolicyManager().
        getTypeRestriction(currentDomain, mibLeaf, -1);
}


protected final void showRestrictionEditorDialog() {
    setRestrictionValue();
    // The restriction value is written only when the dialog's start returns true, and the rebuild
    // uses the stored policy value.
    if (restrictionEditorDialog.start()) {
            SnmpVar value = getValueFromPolicy();
            updateRestrictionValueAction(value);
    }

}


protected SnmpVar getValueFromEditor() {
    return valueEditor.getValue();
}


/**
 * Returns true unconditionally, so setValueToPolicy always refreshes the editor afterwards; an
 * override returning false would skip that refresh.
 */
protected boolean setPolicy(ExtendedVar var) {
    fsa.getPolicyManager().setPolicy(currentDomain, mibLeaf, var);
    return true;
}


public boolean requestFocus() {
    valueEditor.requestFocus();
    return true;
}


/**
 * Relies on valueEditorChangeListener having been created in init.
 */
protected void loadValueEditor() {
    valueEditor = createValueEditor();
	valueEditor.addValueChangeListener(valueEditorChangeListener);
}


protected ValueEditor createValueEditor() {
    boolean multiline = mibLeaf.hasMultilineRepresentation();
    ValueEditor valueEditor = 
    		ValueEditor.getEditor(mibLeaf.getType(), multiline, false, mibLeaf.getUseUnicode());
    // Multiline editors get the row count from the leaf property, with a minimum of 7 rows.
    if (multiline) {
        valueEditor.setMultilineOptions(false, getRowCount(),-1, true);
    }
    return valueEditor;
}

private boolean getFillVertically() {
    // A missing property becomes the string "null" and so reads as false; only "true", in any
    // letter case, enables vertical filling.
    return Boolean.valueOf(String.valueOf(
                    mibLeaf.getProperty("User.multiline.fillVertically"))).booleanValue();
}

/**
 * Defaults to 7 rows and raises smaller values to 7: "12" gives 12, "3" gives 7, and a missing
 * property ("null") fails to parse and keeps 7.
 */
private int getRowCount() {
    int rowCount = 7;
    try {
            rowCount = Integer.parseInt(
                            String.valueOf(mibLeaf.
                                            getProperty("User.multiline.rowCount")));
            if (rowCount < 7)
                    rowCount = 7;
    } catch (NumberFormatException ex) {
    }
    return rowCount;
}


protected ValueEditor getValueEditor() {
    return valueEditor;
}

protected RestrictionEditor createRestrictionEditor() {
    return new ValueRestrictionEditor(fsa.getGUIManager().getMainWindow(), 3, 
                                      !fsa.getSessionManager().isReadOnlyMode(), 
                                      fsa.getGUIManager().getMessageBoxTitle());
}



/**
 * Follows the View restriction editor menu item and switches the restriction
 * editor between in-place and dialog mode.
 */ 
class ViewRestrictionEditorMenuItemListener implements ItemListener {
    private JCheckBoxMenuItem viewRestrictionEditorMenuItem = null;
    ViewRestrictionEditorMenuItemListener() {
            viewRestrictionEditorMenuItem = (JCheckBoxMenuItem) 
            fsa.getGUIManager().getMenuItem("View.RestrictionEditor");
    }

    /**
     * Subscribing and unsubscribing follow the editor's start and stop, so menu toggles only
     * affect a running editor.
     */
    void start() {
            viewRestrictionEditorMenuItem.addItemListener(this);
    }

    void stop() {           
            viewRestrictionEditorMenuItem.removeItemListener(this);
    }

    boolean getCurrentState() {
            return viewRestrictionEditorMenuItem.getState();
    }

    public void itemStateChanged(ItemEvent event) {
            viewRestrictionEditorMenuItemStateChanged(getCurrentState());
    }    
}

/**
 * Listens to changes in the value editor and writes the value to the policy
 * after a short delay.
 */
class ValueEditorChangeListener implements ValueChangeListener {
		
	/**
	 * Holds the latest edited value for the timer, so a burst of changes writes only the last
	 * value.
	 */
	private SnmpVar currentValue = null;
	boolean pauseMode = false;
	
	/**
	 * Because the timer does not repeat and valueChanged restarts it, the write happens 300 ms
	 * after the last change; three keystrokes 100 ms apart cause one write, 300 ms after the
	 * third.
	 */
	private final Timer timer = new Timer(300, new ActionListener() {
		public final void actionPerformed(ActionEvent e) {
			setValueToPolicy(currentValue);
		}
	});
	
	ValueEditorChangeListener() {
		timer.setRepeats(false);
	}

	public void valueChanged(ValueChangeEvent event) {
		currentValue = getValueFromEditor();
		timer.restart();
	}	

	/**
	 * Writes the pending value right away only if a write is still scheduled; otherwise nothing is
	 * flushed.
	 */
	void stop() {
		if (timer.isRunning()) {
			timer.stop();
			setValueToPolicy(currentValue);
		}
	}

}
	
}
