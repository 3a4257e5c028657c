/*
 * Swing panel that edits one policy restriction on an SNMP variable. It has an access group with
 * final and hidden checkboxes, and a value group whose three radio buttons (none, choices, range)
 * swap a blank panel, a ChoiceEditor or a RangeEditor into view. The constructor builds only the
 * groups chosen by the bits of showComponents, and it wires listeners only when the editor is
 * editable. start must be called before use: it loads the value restriction and the type
 * restriction, builds value editors for the SNMP type, and sets which restriction kinds can be
 * picked. Changes from the checkboxes, the radio buttons and both sub-editors are passed on
 * through fireActionPerformed.
 */
package com.telteno.policy.editors.restrictions;

import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRange;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FOptionPane;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;

/**
 * Listens to item events from its own checkboxes and radio buttons, and to action events from the
 * choice and range editors so it can pass them on.
 */
public class ValueRestrictionEditor
    extends RestrictionEditor
    implements ItemListener, ActionListener
{
    /**
     * When a flag is false, uiInit never creates that group's components and they stay null, so
     * most methods test these flags before touching them.
     */
    private boolean showValueRestrictonEditor = false;
    private boolean showAccessRestrictonEditor = false;

    // UI components
    private FPanel    panelGroupBoxAccess  = null;
    /**
     * Null unless the access group is shown; setFinal and setHidden set it without firing a change
     * event.
     */
    protected FCheckBox  checkboxFinal        = null;
    protected FCheckBox  checkboxHidden       = null;
    private JPanel    panelGroupBoxValue   = null;
    private FRadioButton rangeCheckbox        = null;
    private FRadioButton choicesCheckbox      = null;
    private FRadioButton noneCheckbox         = null;
    /**
     * Model of the radio button last read from the group; start resets it to the none button and
     * restrictionTypeChanged updates it.
     */
    private ButtonModel  prevCheckbox         = null;
    private ButtonGroup  valueCheckboxGroup   = null;
    private JPanel    noneEditorPanel      = null;
    private ChoiceEditor choiceEditor         = null;
    private RangeEditor  rangeEditor          = null;
    private JPanel    currentRestrictionPanel = null;
    /**
     * The radio button whose selection has already been handled; itemStateChanged ignores SELECTED
     * events from it, so a selection made by code does not fire a second time.
     */
    private Component currentCheckbox         = null;
    /**
     * Kept as fields so setTitle can change the border text after construction.
     */
    private FTitledBorder accessRestrictionTitle = new FTitledBorder( ResourceUtils.getResourceString("accessRestrictionTitle"),
                                                                    20);
    private FTitledBorder valueRestrictionTitle = new FTitledBorder( ResourceUtils.getResourceString("valueRestrictionTitle"),
                                                                  new Insets(0,20,0,5));
    /**
     * Restriction being edited; start replaces null with a PolicyRestriction whose flags are both
     * false, so initAccessRestricton can always read them.
     */
    private PolicyRestriction valueRestr = null;
    /**
     * Restriction imposed by the variable's type; it may be null, and every instanceof test is
     * then false, which leads to the unrestricted branches.
     */
    private PolicyRestriction typeRestr  = null;
    /**
     * Passed to ValueEditor.getEditor, to setDefRanges and to the isCorrect checks in
     * isRestrictionValid.
     */
    private int snmpType;
    /** Rows shown by multiline value editors; 0 leaves their own number */
    private int rowCount = 0;
    /** Whether the string value editors are Unicode aware */
    private boolean useUnicode = false;
    /**
     * True when typeRestr is a choice and valueRestr is not, or typeRestr is a range and
     * valueRestr is not; computed in start.
     */
    private boolean specialDifferenceCase = false;
    /**
     * Set while such a mismatch is on screen; the access checkboxes stay disabled until the user
     * picks a restriction type.
     */
    private boolean invalidMode           = false;
    /**
     * Created on the first getOptionPane call and reused after that.
     */
    private FOptionPane op = null;
    private final Frame parent;
    private final String messageBoxTitle;

    // showComponents bits: 1 = access restriction controls, 2 = value restriction controls
    public ValueRestrictionEditor(Frame parent,
                                  int showComponents,
                                  boolean editable,
                                  String messageBoxTitle)
    {
        super(editable);

        this.parent          = parent;
        this.messageBoxTitle = messageBoxTitle;

        // Example: showComponents 3 shows both groups, 2 shows only the value group, and 1 shows
        // only the access group.
        showValueRestrictonEditor  = (showComponents & 2) != 0;
        showAccessRestrictonEditor = (showComponents & 1) != 0;

        // The components must exist before the listener and enabling code below dereferences them.
        uiInit();

        // Listeners are attached only when editable, so a read-only editor never fires change
        // events.
        if (editable) {
            if (showAccessRestrictonEditor) {
                checkboxFinal.addItemListener(this);
                checkboxHidden.addItemListener(this);
            }
            if (showValueRestrictonEditor) {
                noneCheckbox.addItemListener(this);
                choicesCheckbox.addItemListener(this);
                rangeCheckbox.addItemListener(this);
                choiceEditor.addActionListener(this);
                rangeEditor.addActionListener(this);
            }
        }
        // Runs whether or not the editor is editable, so a read-only editor shows every control
        // disabled.
        if (showAccessRestrictonEditor) {
            checkboxFinal.setEnabled(editable);
            checkboxHidden.setEnabled(editable);
        }
        if(showValueRestrictonEditor) {
            rangeCheckbox.setEnabled(editable);
            choicesCheckbox.setEnabled(editable);
            noneCheckbox.setEnabled(editable);
            choiceEditor.setEnabled(editable);
            rangeEditor.setEnabled(editable);
        }
    }

    public final FOptionPane getOptionPane(){
        if(op==null)
            op = new FOptionPane(parent, messageBoxTitle);
        return op;
    }

    public final String getMessageBoxTitle(){
        return messageBoxTitle;
    }

    /**
     * Builds a throwaway PolicyChoice or PolicyRange from the current controls and the access
     * flags, then asks it whether it is correct for snmpType; type 2 (none) is always valid.
     */
    public boolean isRestrictionValid(){
        int restrictionType = getRestrictionType();
        switch(restrictionType){
            case 0:
                return new PolicyChoice(
                        getChoiceItems(),isHidden(),isFinal()).isCorrect(snmpType);
            case 1:
                String[] rangesArray = getRanges();
                return new PolicyRange(
                        rangesArray[0],rangesArray[1],isHidden(),isFinal()).isCorrect(snmpType);
            case 2:
                return true;
        }
        throw new RuntimeException("unexpected restriction type: "+ restrictionType);
    }

    /**
     * Gives the sub-editors fresh value editors for the current snmpType, but only for the kinds
     * that can be shown. In the mismatch case, the kind of typeRestr is set up first and then the
     * other kind if valueRestr uses it. For example, type choice with value range sets the choice
     * editor, then the two range editors. setValueEditors skips null arguments, so the second call
     * keeps the editor set by the first.
     */
    private void initValueEditors(boolean multiline)
    {
        if (specialDifferenceCase) {
            if (typeRestr instanceof PolicyChoice) {
                setValueEditors(createValueEditor(multiline), null, null);
                if (valueRestr instanceof PolicyRange) {
                    setValueEditors(null, createValueEditor(multiline), createValueEditor(multiline));
                }
            }
            else if (typeRestr instanceof PolicyRange) {
                setValueEditors(null, createValueEditor(multiline), createValueEditor(multiline));
                if (valueRestr instanceof PolicyChoice) {
                    setValueEditors(createValueEditor(multiline), null, null);
                }
            }
        }
        else if(typeRestr instanceof PolicyChoice){
            setValueEditors(createValueEditor(multiline), null, null);
        }
        else if(typeRestr instanceof PolicyRange){
            setValueEditors(null, createValueEditor(multiline), createValueEditor(multiline));
        }
        else{
            setValueEditors(createValueEditor(multiline),
                            createValueEditor(multiline),
                            createValueEditor(multiline));
        }
    }

    /**
     * A rowCount above 0 changes the layout only of multiline editors; otherwise the editor from
     * getEditor is returned unchanged.
     */
    private ValueEditor createValueEditor(boolean multiline)
    {
        ValueEditor editor = ValueEditor.getEditor(snmpType, multiline, false, useUnicode);
        if (multiline && rowCount > 0)
            editor.setMultilineOptions(false, rowCount, -1, true);
        return editor;
    }

    /**
     * Copies the flags of the loaded restriction into the checkboxes; setFinal and setHidden
     * detach the listener first, so loading fires no action.
     */
    private void initAccessRestricton()
    {
        setFinal(valueRestr.isFinal());
        setHidden(valueRestr.isHidden());
    }

    /**
     * Acts only when the state changes; when leaving invalid mode, the checkboxes are enabled
     * again only if the editor is editable.
     */
    private void setInvalidMode(boolean b)
    {
        if(invalidMode!=b){
            invalidMode = b;
            if (showAccessRestrictonEditor) {
                checkboxFinal.setEnabled(!b && editable);
                checkboxHidden.setEnabled(!b && editable);
            }
        }
    }

    public boolean isInvalidMode()
    {
        return invalidMode;
    }

    /**
     * Selects the radio button and fills the sub-editors from valueRestr, and enables only the
     * kinds that typeRestr allows. In the mismatch case, only the radio for typeRestr's kind stays
     * enabled. For example, type choice with value range leaves range selected but disabled, shows
     * the value's bounds in a range editor marked invalid, and leaves choices as the only kind the
     * user can pick.
     */
    private void initValueRestricton()
    {
        if (specialDifferenceCase) {
            setRestrictionPanel(choiceEditor);
            if(typeRestr instanceof PolicyChoice){
                setEnabledRestrictionType(0, true);
                setChoice((PolicyChoice)typeRestr);
                setDefChoice((PolicyChoice)typeRestr);
                if(valueRestr instanceof PolicyRange){
                    setRestrictionType(1);
                    PolicyRange pr = (PolicyRange)valueRestr;
                    setRanges(pr.getLower(),pr.getHigher(),false);
                    setDefRanges(null, snmpType);
                    // Set after setRestrictionType has already run restrictionTypeChanged, so the
                    // later setEnabledRestrictionType calls find invalidMode false and leave this
                    // mark alone.
                    rangeEditor.setInvalidMode(true);
                }else
                    setRestrictionType(2);
                setEnabledRestrictionType(1, false);
                setEnabledRestrictionType(2, false);
            }
            else if(typeRestr instanceof PolicyRange) {
                setEnabledRestrictionType(1, true);
                setDefRanges((PolicyRange)typeRestr, snmpType);
                PolicyRange pr = (PolicyRange)typeRestr;
                setRanges(pr.getLower(),pr.getHigher(),false);
                if(valueRestr instanceof PolicyChoice){
                    setRestrictionType(0);
                    setChoice((PolicyChoice)valueRestr);
                    choiceEditor.setInvalidMode(true);
                } else
                    setRestrictionType(2);
                setEnabledRestrictionType(0, false);
                setEnabledRestrictionType(2, false);
            }
            // Must come after every setEnabledRestrictionType call above, because each one runs
            // restrictionTypeChanged, which would clear invalid mode if it were already set.
            setInvalidMode(true);
        } else {
            // Clears any invalid mode left by an earlier start that loaded a mismatched pair.
            if(invalidMode) {
                setInvalidMode(false);
                rangeEditor.setInvalidMode(false);
                choiceEditor.setInvalidMode(false);
            }

            setRestrictionPanel(choiceEditor);

            // No mismatch here, so valueRestr is a PolicyChoice too and the cast below holds; the
            // same reasoning covers the PolicyRange cast in the next branch.
            if(typeRestr instanceof PolicyChoice){
                setEnabledRestrictionType(0, true);
                setRestrictionType(0);
                setEnabledRestrictionType(1, false);
                setEnabledRestrictionType(2, false);
                setChoice((PolicyChoice)valueRestr);
                setDefChoice((PolicyChoice)typeRestr);
            } else if(typeRestr instanceof PolicyRange) {
                setEnabledRestrictionType(1, true);
                setRestrictionType(1);
                setEnabledRestrictionType(0, false);
                setEnabledRestrictionType(2, false);
                setDefRanges((PolicyRange)typeRestr, snmpType);
                PolicyRange pr = (PolicyRange)valueRestr;
                setRanges(pr.getLower(),pr.getHigher(),false);
            } else {
                // With no type restriction there are no default choices or ranges, and none and
                // choices are always offered.
                setDefChoice(null);
                setDefRanges(null, snmpType);
                setEnabledRestrictionType(2, true);
                setEnabledRestrictionType(0, true);
                // ranges are only offered for these SNMP types
                setEnabledRestrictionType(1,
                                          (snmpType == SnmpVarTypes.IntegerType ||
                                           snmpType == SnmpVarTypes.CounterType ||
                                           snmpType == SnmpVarTypes.GaugeType ||
                                           snmpType == SnmpVarTypes.TimeTicksType));
                // Type 1 is selected even when the range radio is disabled for a non-numeric
                // snmpType, so a loaded range is still shown.
                if(valueRestr instanceof PolicyChoice) {
                    setRestrictionType(0);
                    setChoice((PolicyChoice)valueRestr);
                }else if(valueRestr instanceof PolicyRange) {
                    setRestrictionType(1);
                    PolicyRange pr = (PolicyRange)valueRestr;
                    setRanges(pr.getLower(),pr.getHigher(),false);
                    setDefRanges(null, snmpType);
                } else
                    setRestrictionType(2);
            }
        }
    }

    /**
     * Example: typeRestr a PolicyChoice with valueRestr a plain PolicyRestriction (no value
     * restriction) gives true; a null typeRestr always gives false.
     */
    private boolean isSpecialDifferenceCase()
    {
        if (typeRestr instanceof PolicyChoice && !(valueRestr instanceof PolicyChoice)) {
            return true;
        } else if (typeRestr instanceof PolicyRange && !(valueRestr instanceof PolicyRange)) {
            return true;
        }
        return false;
    }


    /**
     * Passes rowCount 0 and useUnicode false, so value editors keep their own row count and are
     * not Unicode aware.
     */
    public void start(PolicyRestriction valueRestr,
                      PolicyRestriction typeRestr,
                      int snmpType,
                      boolean multiline)
    {
        start(valueRestr, typeRestr, snmpType, multiline, 0, false);
    }

    /**
     * Like the four-argument form; multiline value editors show rowCount rows and string value
     * editors are Unicode aware when useUnicode is set.
     */
    public void start(PolicyRestriction valueRestr,
                      PolicyRestriction typeRestr,
                      int snmpType,
                      boolean multiline,
                      int rowCount,
                      boolean useUnicode)
    {
        // Stored before initValueEditors runs, because createValueEditor reads them.
        this.rowCount = rowCount;
        this.useUnicode = useUnicode;
        if(valueRestr==null)
            valueRestr = new PolicyRestriction(false,false);
        this.valueRestr = valueRestr;
        this.typeRestr  = typeRestr;
        this.snmpType   = snmpType;
        // Computed after the fields are set and before the init methods, which branch on it.
        this.specialDifferenceCase = isSpecialDifferenceCase();
        if(showAccessRestrictonEditor)
            initAccessRestricton();
        if(showValueRestrictonEditor){
            // Reset so prevCheckbox refers to the none button until a type is selected.
            prevCheckbox = noneCheckbox.getModel();
            initValueEditors(multiline);
            initValueRestricton();
        }
        // Re-lays out the panel after the sub-panels and enabled states have changed.
        validate();
    }

    /**
     * Passes stop on to both sub-editors; it does nothing when the value group is absent.
     */
    public void stop()
    {
        if(showValueRestrictonEditor){
            choiceEditor.stop();
            rangeEditor.stop();
        }
    }

    /**
     * Builds only the groups enabled by the flags. The access group gets a vertical weight of 1.0
     * only when no value group is built, so it then takes the spare height. Below the radio
     * buttons, the value group holds the none panel, the choice editor and the range editor, and
     * setRestrictionPanel keeps one of them visible at a time.
     */
    private void uiInit()
    {
        setLayout(new FGridBagLayout());

        if (showAccessRestrictonEditor) {
            panelGroupBoxAccess = new FPanel(new BorderLayout());
            panelGroupBoxAccess.setOpaque(false);
            checkboxFinal = new FCheckBox();
            checkboxHidden = new FCheckBox();
            checkboxFinal.setContentAreaFilled(false);
            checkboxHidden.setContentAreaFilled(false);

            panelGroupBoxAccess.setBorder(accessRestrictionTitle);
            add( panelGroupBoxAccess,
                 FGridBagLayout.getSharedConstraints(
                                0, 0, 1, 1, 1.0, showValueRestrictonEditor?0.0:1.0,
                                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                1, 0, 1, 0, 0, 0)
                );
            FPanel wrapAccess = new FPanel();
            wrapAccess.setOpaque(false);
            wrapAccess.add(checkboxFinal);
            wrapAccess.add(checkboxHidden);
            panelGroupBoxAccess.add(wrapAccess,BorderLayout.WEST);
            checkboxFinal.setText(ResourceUtils.getResourceString("finalButtonLabel"));
            checkboxHidden.setText(ResourceUtils.getResourceString("hiddenButtonLabel"));
        }

        if (showValueRestrictonEditor) {
            panelGroupBoxValue = new FPanel(new FGridBagLayout());
            rangeCheckbox        = new FRadioButton();
            choicesCheckbox      = new FRadioButton();
            noneCheckbox         = new FRadioButton();
            valueCheckboxGroup   = new ButtonGroup();
            noneEditorPanel      = new FPanel();
            // Zero size, so selecting none collapses the area where an editor would be.
            noneEditorPanel.setPreferredSize(new Dimension(0,0));
            noneEditorPanel.setMinimumSize(new Dimension(0, 0));
            choiceEditor         = new ChoiceEditor(parent, this);
            rangeEditor          = new RangeEditor();

            panelGroupBoxValue.setBorder(valueRestrictionTitle);
            add( panelGroupBoxValue,
                 FGridBagLayout.getSharedConstraints(
                                0, 1, 1, 1, 1.0, 1.0,
                                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                1, 0, 1, 0, 0, 0)
                );
            FPanel wrapValue = new FPanel();
            wrapValue.add(noneCheckbox);
            wrapValue.add(choicesCheckbox);
            wrapValue.add(rangeCheckbox);
            panelGroupBoxValue.add(wrapValue,
                 FGridBagLayout.getSharedConstraints(
                                0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                2, 0, 2, 5, 0, 0)
                );
            // The ButtonGroup makes the three radio buttons exclusive; getRestrictionType and
            // restrictionTypeChanged read its selection.
            valueCheckboxGroup.add(rangeCheckbox);
            valueCheckboxGroup.add(choicesCheckbox);
            valueCheckboxGroup.add(noneCheckbox);
            rangeCheckbox.setText(ResourceUtils.getResourceString("rangeButtonLabel"));
            choicesCheckbox.setText(ResourceUtils.getResourceString("choicesButtonLabel"));
            noneCheckbox.setText(ResourceUtils.getResourceString("noneButtonLabel"));

            // The choice editor is left visible, which matches the first
            // setRestrictionPanel(choiceEditor) made by initValueRestricton.
            rangeEditor.setVisible(false);
            noneEditorPanel.setVisible(false);

            panelGroupBoxValue.add( noneEditorPanel,
                 FGridBagLayout.getSharedConstraints(
                                0, 1, 4, 1, 1.0, 1.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                0, 0, 0, 0, 0, 0)
                );
            panelGroupBoxValue.add(choiceEditor,
                 FGridBagLayout.getSharedConstraints(
                                0, 2, 4, 1, 1.0, 1.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                0, 0, 0, 0, 0, 0)
                );
            panelGroupBoxValue.add(rangeEditor,
                 FGridBagLayout.getSharedConstraints(
                               0, 3, 4, 1, 1.0, 1.0,
                               GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                               0, 0, 0, 0, 0, 0)
                );
        }
    }

    /**
     * Hides the old panel and shows the new one, and re-validates only when the panel really
     * changes.
     */
    private void setRestrictionPanel(JPanel newRestrictionPanel)
    {
        if (currentRestrictionPanel != newRestrictionPanel) {
            if (currentRestrictionPanel != null) currentRestrictionPanel.setVisible(false);
            currentRestrictionPanel = newRestrictionPanel;
            if (newRestrictionPanel != null) newRestrictionPanel.setVisible(true);
            validate();
        }
    }

    /**
     * Shows the panel that matches the group's selection; if nothing is selected, the current
     * panel stays. Any type change also ends invalid mode, because the user has now chosen a kind.
     */
    private void restrictionTypeChanged() {
        prevCheckbox = valueCheckboxGroup.getSelection();
        if (prevCheckbox == noneCheckbox.getModel()) {
            setRestrictionPanel(noneEditorPanel);
        }
        else if (prevCheckbox == rangeCheckbox.getModel()) {
            setRestrictionPanel(rangeEditor);
        }
        else if (prevCheckbox == choicesCheckbox.getModel()) {
            setRestrictionPanel(choiceEditor);
        }

        if(invalidMode) {
            setInvalidMode(false);
            if(choiceEditor.isInvalidMode())
                choiceEditor.setInvalidMode(false);
            if(rangeEditor.isInvalidMode())
                rangeEditor.setInvalidMode(false);
        }
    }


    /**
     * Null arguments are ignored, and the range editors are replaced only when both are given.
     */
    public void setValueEditors(ValueEditor choiceValueEditor,
                                ValueEditor rangeValueEditor1,
                                ValueEditor rangeValueEditor2
                                )
    {
        if(showValueRestrictonEditor){
            if (choiceValueEditor != null) choiceEditor.setValueEditor(choiceValueEditor);
            if ( rangeValueEditor1 != null && rangeValueEditor2 != null)
                rangeEditor.setValueEditor(rangeValueEditor1, rangeValueEditor2);
        }
    }

    /**
     * Like the three-argument form, and sets the SNMP type of the restricted values.
     */
    public void setValueEditors(int snmpType,
                                ValueEditor choiceValueEditor,
                                ValueEditor rangeValueEditor1,
                                ValueEditor rangeValueEditor2)
    {
        // Stored before delegating, so later isRestrictionValid checks use the new type.
        this.snmpType = snmpType;
        setValueEditors(choiceValueEditor, rangeValueEditor1, rangeValueEditor2);
    }

    // Restriction types: 0 = choice, 1 = range, 2 = none
    public int getRestrictionType()
    {
        // Stays 2 (none) when the value group is absent or no radio button is selected.
        int type = 2;
        if(showValueRestrictonEditor){
            if(valueCheckboxGroup.getSelection() == rangeCheckbox.getModel())
                type = 1;
            else if (valueCheckboxGroup.getSelection() == choicesCheckbox.getModel())
                type = 0;
        }
        return type;
    }

    /**
     * Each case detaches the listener while it selects, so itemStateChanged sees no SELECTED event
     * from the new button. It also records currentCheckbox, so a later click on that button is
     * ignored. A type other than 0, 1 or 2 selects nothing, but restrictionTypeChanged still runs.
     */
    public void setRestrictionType(int type) {
        if(showValueRestrictonEditor){
            switch(type) {
            case 1:
                rangeCheckbox.removeItemListener(this);
                valueCheckboxGroup.setSelected(rangeCheckbox.getModel(), true);
                rangeCheckbox.addItemListener(this);
                currentCheckbox = rangeCheckbox;
                break;
            case 0:
                choicesCheckbox.removeItemListener(this);
                valueCheckboxGroup.setSelected(choicesCheckbox.getModel(), true);
                choicesCheckbox.addItemListener(this);
                currentCheckbox = choicesCheckbox;
                break;
            case 2:
                noneCheckbox.removeItemListener(this);
                valueCheckboxGroup.setSelected(noneCheckbox.getModel(), true);
                noneCheckbox.addItemListener(this);
                currentCheckbox = noneCheckbox;
                break;
            }
            restrictionTypeChanged();
        }
    }

    public boolean isNoneEnabled()
    {
        return noneCheckbox.isEnabled();
    }

    public boolean containsChoice(SnmpVar item)
    {
        return choiceEditor.containsItem(item);
    }

    /**
     * Any type other than 0 or 1 addresses the none button. It has no effect on a read-only
     * editor, so the buttons disabled by the constructor stay disabled. The call to
     * restrictionTypeChanged also clears invalid mode.
     */
    public void setEnabledRestrictionType(int type, boolean enabled)
    {
        if (editable && showValueRestrictonEditor) {
            switch (type) {
            case 0 :
                choicesCheckbox.setEnabled(enabled);
                break;
            case 1 :
                rangeCheckbox.setEnabled(enabled);
                break;
            default :
                noneCheckbox.setEnabled(enabled);
            }
            restrictionTypeChanged();
        }
    }

    public SnmpVar[] getChoiceItems()
    {
        // Null when the value group is absent.
        return showValueRestrictonEditor?choiceEditor.getItems():null;
    }

    /**
     * Replaces all items; a null PolicyChoice leaves the list empty.
     */
    public void setChoice(PolicyChoice choices)
    {
        if(showValueRestrictonEditor){
            choiceEditor.removeAllItems();
            if(choices!=null)
                for(int i=0;i<choices.size();i++)
                    choiceEditor.addItem(choices.choiceAt(i));
        }
    }

    public void addChoice(SnmpVar choice)
    {
        if ( showValueRestrictonEditor && choice != null )choiceEditor.addItem(choice);
    }

    public void setSelectValue(SnmpVar selectValue){
        if( showValueRestrictonEditor )choiceEditor.setSelectedValue(selectValue);
    }

    /**
     * A non-null PolicyChoice is copied into an array of default items and turns the choice
     * editor's edit mode on; null turns it off.
     */
    public void setDefChoice(PolicyChoice choices)
    {
        if(showValueRestrictonEditor){
            if(choices!=null){
                SnmpVar[] items = new SnmpVar[choices.size()];
                for (int i = 0; i < choices.size(); i++)
                    items[i] = choices.choiceAt(i);
                choiceEditor.setDefaultItems(items);
                choiceEditor.setEditMode(true);
            }else
                choiceEditor.setEditMode(false);
        }
    }


    /**
     * Returns [min, max] from the range editor; isRestrictionValid passes these to PolicyRange.
     */
    public String[] getRanges()
    {
        return new String[] {rangeEditor.getMinValue(),rangeEditor.getMaxValue()};
    }

    public boolean isCorrectRanges()
    {
        return rangeEditor.isCorrectValue();
    }

    public boolean isValidRanges(){
        return rangeEditor.isValidRanges();
    }

    public boolean isValidChoices(){
        return choiceEditor.isValidChoices();
    }

    public void setDefaultFlagToEditor(boolean isDefValue)
    {
        if(showValueRestrictonEditor){
            rangeEditor.setDefaultFlagToEditor(isDefValue);
            choiceEditor.setDefault(isDefValue);
        }
    }

    public void setRanges(String Min,String Max, boolean isDefValue)
    {
        if(showValueRestrictonEditor){
            rangeEditor.setValue(Min,Max,isDefValue);
        }
    }

    public void setDefRanges(PolicyRange range, int type)
    {
        if(showValueRestrictonEditor){
            rangeEditor.setDefValue(range,type);
        }
    }

    public boolean isFinal()
    {
        // False when the access group is absent; isHidden follows the same rule.
        return showAccessRestrictonEditor?checkboxFinal.isSelected():false;
    }

    public boolean isHidden()
    {
        return showAccessRestrictonEditor?checkboxHidden.isSelected():false;
    }

    /**
     * The listener is removed during setSelected so a value set by code fires no access-change
     * action; setHidden works the same way.
     */
    public void setFinal(boolean state)
    {
        if(showAccessRestrictonEditor){
            checkboxFinal.removeItemListener(this);
            checkboxFinal.setSelected(state);
            checkboxFinal.addItemListener(this);
        }
    }

    public void setHidden(boolean state)
    {
        if(showAccessRestrictonEditor){
            checkboxHidden.removeItemListener(this);
            checkboxHidden.setSelected(state);
            checkboxHidden.addItemListener(this);
        }
    }

    /**
     * An access checkbox fires action id 1 on both select and deselect. A radio button fires
     * action id 0 only for SELECTED events from a button other than currentCheckbox, after the
     * panel has been swapped. For example, clicking range while choices is current shows the range
     * editor, fires the action, then makes range current; the DESELECTED event from choices is
     * ignored.
     */
    public void itemStateChanged(ItemEvent event)
    {
        if (event.getSource() == checkboxFinal ||
            event.getSource() == checkboxHidden) {
            fireActionPerformed(
                new ActionEvent(this,
                                1,
                                "Change access action command")
            );
        }
        else if (event.getStateChange() == ItemEvent.SELECTED && event.getSource() != currentCheckbox) {
            restrictionTypeChanged();
            fireActionPerformed(
                new ActionEvent(this,
                                0,
                                "Change type action command")
            );
            currentCheckbox = (Component)event.getSource();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // Passes the sub-editor's event on unchanged, source included.
        fireActionPerformed(e);
    }

    public void setTitle(int controlsType, String title)
    {
        // Uses the same numbering as the bits of showComponents: 1 names the access group and 2
        // the value group; other values are ignored.
        if (controlsType == 1)
            accessRestrictionTitle.setTitle(title);
        else if (controlsType == 2)
            valueRestrictionTitle.setTitle(title);
    }


}
