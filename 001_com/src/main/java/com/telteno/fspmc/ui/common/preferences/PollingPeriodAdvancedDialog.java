/*
 * Shows a settings panel with one row per polling type in POLLING_TYPES, each row holding an
 * enable check box, a period field in seconds and a unit label, plus one box that switches all
 * polling off. getMainPanel builds the widgets and must run before attach, detach or the check and
 * save methods, which all index into the arrays it fills. The values come from a PropertiesStore
 * through loadTextFields, which converts stored milliseconds to seconds, and go back through
 * saveProperties, which writes milliseconds. Two item listeners keep each field's enabled state in
 * step with its check box and with the all box.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FNumeralDocument;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

public final class PollingPeriodAdvancedDialog extends AdvancedPreferencesDialog
{
    private static final String POLLING_PERIOD_PROPERTY_PREFIX = "fsa.comm.PackagePollingPeriod";

    private static final String POLLING_DISABLED_PROPERTY_PREFIX = "fsa.comm.recovery.PackagePollingPeriod";

    private static final String DISABLE_ALL_POLLING_PROPERTY_PREFIX = "fsa.comm.disableAllPollingPeriods";

    /**
     * Each number is appended to the property prefixes and to resource keys; for example 25 gives
     * "fsa.comm.PackagePollingPeriod25" and "packageType25". The array order is also the row order
     * in the panel.
     */
    private static final int[] POLLING_TYPES = new int[] {
        5,
        6,
        25,
        13,
    };

    private static final int POLLING_PROPERTIES = POLLING_TYPES.length;

    /**
     * The three arrays below are parallel: index i in each belongs to POLLING_TYPES[i]. They hold
     * nulls until getMainPanel runs.
     */
    public FTextField[] pollingPeriodField = new FTextField[POLLING_PROPERTIES];

    public FCheckBox[] pollingEnabled=new FCheckBox[POLLING_PROPERTIES];

    public FLabel[] pollingPeriodSecondsLabel = new FLabel[POLLING_PROPERTIES];

    public FCheckBox allBox=new FCheckBox(ResourceUtils.getResourceString("allCheckBox"));

    private final FsaPrivateApi fsa;

    public PollingPeriodAdvancedDialog(FsaPrivateApi fsa, Dialog parent)
    {
        super("pollingPeriodsDialog", parent, ResourceUtils.getResourceString("PollingPeriodAdvancedDialogTitle"));
        this.fsa = fsa;
        setCenterInParent(false);
    }

    public JComponent getMainPanel()
    {
        String packageTypeDescription;

        for(int i = 0; i < POLLING_PROPERTIES; i++)
        {
            // The document is given 10 as its argument, and the text is later parsed as a whole
            // number of seconds.
            pollingPeriodField[i] = new FTextField(new FNumeralDocument(10));
            packageTypeDescription = ResourceUtils.getResourceString("packageType" +
                POLLING_TYPES[i]);
            pollingPeriodField[i].setToolTipText(
                ResourceUtils.getResourceString("pollingPeriodTooltip",
                new Object[]
                {
                    packageTypeDescription
                }
                )
            );

            pollingPeriodSecondsLabel[i] = new FLabel(
                ResourceUtils.getResourceString("secondsLabel")
            );

            pollingEnabled[i] = new FCheckBox
                (ResourceUtils.getResourceString("pollingPeriodLabelLabel",
                                                 new Object[] {packageTypeDescription}));

            pollingEnabled[i].setMnemonic(ResourceUtils.getMnemonicFromResources("pollingPeriodLabelMnemonic" + POLLING_TYPES[i]));

            // A final local lets the anonymous listener refer to this iteration's field.
            final FTextField field = pollingPeriodField[i];
            field.addFocusListener(new FocusAdapter()
            {
                @Override
                public void focusGained(FocusEvent e)
                {
                    // Selecting the whole text on focus lets a typed value replace the old one.
                    field.setSelectionStart(0);
                    field.setSelectionEnd(field.getText().length());
                }
            });
        }

        allBox.setMnemonic(ResourceUtils.getMnemonicFromResources("allCheckBoxMnemonic"));

        FPanel groupbox = new FPanel(new FGridBagLayout());
        FPanel tempPanel = new FPanel(new FGridBagLayout());
        for(int i = 0; i < POLLING_PROPERTIES ; ++i)
        {
            groupbox.add(
                this.pollingEnabled[i],
                    FGridBagLayout.getSharedConstraints(
                    0, i,
                    1, 1,
                    0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    8, 0, 0, 0));
            groupbox.add(
                this.pollingPeriodField[i],
                FGridBagLayout.getSharedConstraints(
                    1, i,
                    1, 1,
                    0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_EAST,
                    FGridBagConstraints.Fill.GB_NONE,
                    8, 8, 0, 0));

            groupbox.add(pollingPeriodSecondsLabel[i],
                FGridBagLayout.getSharedConstraints(
                    2, i,
                    1, 1,
                    0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_EAST,
                    FGridBagConstraints.Fill.GB_NONE,
                    8, 8, 0, 0));
        }
        // The all box sits on the row just below the last type row and spans four columns, so it
        // is not squeezed into the check box column.
        groupbox.add(
            allBox,
            FGridBagLayout.getSharedConstraints(
            0, POLLING_TYPES.length,
            4, 1,
            0.0, 0.0,
            FGridBagConstraints.Anchor.GB_WEST,
            FGridBagConstraints.Fill.GB_NONE,
            16, 0, 0, 0));

        tempPanel.add(groupbox, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        FPanel all = new FPanel(new FGridBagLayout());

        all.add(tempPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

        // Make all the polling period text fields same width
        int fieldWidth;
        Font f = groupbox.getFont();
        if(f != null)
        {
            FontMetrics fm = groupbox.getFontMetrics(f);
            // The width of six digits in the panel's font sets one width for every field; the
            // fixed 40 is used only when the panel has no font.
            fieldWidth = fm.stringWidth("000000");
        }
        else
        {
            fieldWidth = 40;
        }

        // Only the width is forced; the height stays that of the first field. One Dimension object
        // is shared by all fields.
        Dimension ps = new Dimension(fieldWidth,
               pollingPeriodField[0].getPreferredSize().height);
        for(int i = 0; i < POLLING_PROPERTIES ; ++i)
        {
            pollingPeriodField[i].setPreferredSize(ps);
        }
        // Listeners are added only after every array slot is filled, because both listeners index
        // into all the arrays.
        addCheckBoxListsner();
        return all;
    }

    private void addCheckBoxListsner(){

        CheckBoxListener myBoxListener = new CheckBoxListener();

        for(int i = 0; i<POLLING_TYPES.length; i++){
            this.pollingEnabled[i].addItemListener(myBoxListener);
        }

        CheckAllBoxListener allBoxListener = new CheckAllBoxListener();

        allBox.addItemListener(allBoxListener);
    }

    /**
     * Finds the source box by identity in pollingEnabled and enables or disables only that row's
     * field and label; the check box itself is left as it is.
     */
    class CheckBoxListener implements ItemListener{
        public void itemStateChanged(ItemEvent e){

            Object source = e.getItemSelectable();
            if ( e.getStateChange() == ItemEvent.DESELECTED){
                for(int i=0; i<POLLING_PROPERTIES; i++){
                    if (source == pollingEnabled[i]){
                        enableField(i, false);
                        return;
                    }
                }

            }
            else if ( e.getStateChange() == ItemEvent.SELECTED){
                for(int i=0; i<POLLING_PROPERTIES; i++){
                    if (source == pollingEnabled[i]){
                        enableField(i, true);
                        return;
                    }
                }
            }
        }
     }

    /**
     * Checking the all box disables every field and also unchecks and greys out every per-type
     * box; unchecking it re-enables everything and checks every per-type box, so the earlier
     * per-type choices are not restored.
     */
    class CheckAllBoxListener implements ItemListener{
        public void itemStateChanged(ItemEvent e){

            if(e.getStateChange() == ItemEvent.DESELECTED){

                for(int i=0; i<POLLING_PROPERTIES; i++){
                    enableField(i, true);
                }
                setEnableAllBox(true);
            }
            else if( e.getStateChange() == ItemEvent.SELECTED){

                for(int i=0; i<POLLING_PROPERTIES; i++){
                    enableField(i, false);
                }
                setEnableAllBox(false);
            }
        }

    }
    public void attach(boolean first)
    {
        // The focus target is picked before loadTextFields runs, so it follows the enabled states
        // left by the previous load, or the initial states on first attach.
        JComponent focusComponent = allBox;
        for(int i = 0; i < POLLING_PROPERTIES; i++){
            if(this.pollingPeriodField[i].isEnabled())
            {
                focusComponent = pollingPeriodField[i];
                break; //choose first enabled. if all disabled, then choose allBox
            }
        }

        setInitiallyFocusedComponent(focusComponent);

        loadTextFields(this.fsa.getSessionManager());
    }

    public void detach(boolean ok)
    {
        // Cancel reloads from the session manager so that unsaved edits do not remain in the
        // fields; OK writes them out.
        if(!ok)
            loadTextFields(this.fsa.getSessionManager());
        else
            saveProperties();
    }

    private void loadTextFields(PropertiesStore propertiesStore)
    {
        // Cleared first, so its listener checks every type before the per-type states are loaded.
        this.allBox.setSelected(false);
        for(int i = 0; i < POLLING_PROPERTIES; i++)
        {
            long pollingPeriodInMillis;
            try
            {
                // A property value that parses goes straight to the millisecond count; one that
                // fails is removed and then read again.
                pollingPeriodInMillis =
                    LongUtils.parseLong(
                    propertiesStore.getProperty(
                    POLLING_PERIOD_PROPERTY_PREFIX +
                    POLLING_TYPES[i]));
            }
            catch(FNumberFormatException ex)
            {
                // Found broken property value
                propertiesStore.removeProperty(
                    POLLING_PERIOD_PROPERTY_PREFIX +
                     POLLING_TYPES[i]);
                pollingPeriodInMillis =
                    Long.parseLong(
                        propertiesStore.getProperty(
                        POLLING_PERIOD_PROPERTY_PREFIX +
                        POLLING_TYPES[i]));
            }

            // Milliseconds become whole seconds by integer division, so 90000 shows as 90 and 1500
            // as 1.
            int seconds = (int)(pollingPeriodInMillis / 1000);
            // Polling is disabled whenever a property for this type exists, whatever its value;
            // only a missing property means enabled.
            boolean pollingForTypeEnabled = (propertiesStore.getProperty(POLLING_DISABLED_PROPERTY_PREFIX + POLLING_TYPES[i]) == null);

            pollingEnabled[i].setSelected(pollingForTypeEnabled);
            // The field state is set directly as well, since the listener reacts only when the
            // check box's state actually changes.
            enableField(i, pollingForTypeEnabled);

            pollingPeriodField[i].setText(Integer.toString(seconds));
        }

        // This is set after the per-type boxes so that, when it is checked, its listener
        // overrides the per-type selections just loaded.
        this.allBox.setSelected(propertiesStore.getBooleanProperty(DISABLE_ALL_POLLING_PROPERTY_PREFIX));
    }
    public void saveProperties()
    {
        int pollingPeriodSeconds;
        try
        {
            for(int i = 0; i < POLLING_PROPERTIES; i++)
            {
                // A parse failure here is rethrown unchecked. It stops the loop, so the types
                // before the bad field are already written while the all flag is not.
                // checkProperties rejects empty or non-positive text.
                pollingPeriodSeconds =
                    IntegerUtils.parseInt(pollingPeriodField[i].getText().trim());

                savePollingItem(pollingPeriodSeconds, pollingEnabled[i].isSelected(), POLLING_TYPES[i]);
            }

            // The all flag is stored on its own, alongside the per-type values, which are saved
            // whatever the all box state.
            fsa.getSessionManagerPrv().setBooleanProperty(DISABLE_ALL_POLLING_PROPERTY_PREFIX,
                                                          this.allBox.isSelected());
        }
        catch(FNumberFormatException e)
        {
            throw new RuntimeException(e);
        }
    }

    public boolean checkProperties()
    {
        for(int i = 0; i<POLLING_PROPERTIES; ++i){
            if(!checkField(i))
            {
               return false;
            }
        }
        return true;
    }

    private boolean checkField(int i){

        // Blank text gets its own message. Any other text that does not parse is treated as 0, so
        // "abc", "0" and "-5" all get the invalid message.
        String num = this.pollingPeriodField[i].getText().trim();
        if (num.length() == 0)
        {
            this.pollingPeriodField[i].requestFocus();
            fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString(
                    "pollingPeriodIsEmpty",
                    new Object[]{ResourceUtils.getResourceString("packageType" +
                                        POLLING_TYPES[i])}));
            return false;
        }

        int value;
        try
        {
            value = IntegerUtils.parseInt(num);
        }
        catch (FNumberFormatException nfEx)
        {
            value = 0;
        }

        // The field is given focus before returning false, so the user lands on the first bad row;
        // checkProperties stops at that first failure.
        if (value <= 0)
        {
            fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString(
                                    "pollingPeriodIsInvalid",
                                    new Object[]{ResourceUtils.getResourceString("packageType" +
                                    POLLING_TYPES[i])}));
            this.pollingPeriodField[i].requestFocus();
            return false;
        }
        return true;
    }
    public void setDefaultProperties()
    {
        if(fsa.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString(
            "wantToResetSetting")))
        {
            // The defaults only fill the widgets; nothing is stored until saveProperties runs on
            // OK.
            loadTextFields(new DefaultValuesPropertiesStore(this.fsa.getSessionManager()));
        }
    }
    private void savePollingItem(int pollingPeriodSeconds, boolean pollingEnabled, int type){
        // Seconds are multiplied as a long, so 90 is stored as "90000" and large values do not
        // overflow int.
        this.fsa.getSessionManagerPrv().setProperty(POLLING_PERIOD_PROPERTY_PREFIX +
                        type, Long.toString(pollingPeriodSeconds*1000L));

        if(pollingEnabled){
           // Re-enabling removes the marker property instead of writing a value, because
           // loadTextFields treats any present value as disabled.
           this.fsa.getSessionManagerPrv().removeProperty(POLLING_DISABLED_PROPERTY_PREFIX + type);
        }
        else{
           this.fsa.getSessionManagerPrv().setProperty(POLLING_DISABLED_PROPERTY_PREFIX + type, "1");
        }
    }
    public boolean allowsResetToDefaults()
    {
        return true;
    }

    public void enableField(int i, boolean enable){

        pollingPeriodSecondsLabel[i].setEnabled(enable);
        pollingPeriodField[i].setEnabled(enable);
    }

    /**
     * Sets enabled and selected to the same value, so each per-type box fires its own listener
     * when its state changes, and that keeps the fields in step.
     */
    public void setEnableAllBox(boolean enable){

        for(int i = 0; i<POLLING_PROPERTIES; i++){
            pollingEnabled[i].setEnabled(enable);
            pollingEnabled[i].setSelected(enable);
        }
    }
}
