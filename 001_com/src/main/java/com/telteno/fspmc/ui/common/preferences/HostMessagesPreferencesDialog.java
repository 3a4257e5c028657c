/*
 * Provides the alerts-and-reports page of the advanced preferences. One section has an automatic
 * clean-up check box and a maximum-age field in days for each of alerts and reports; the other has
 * two background-loading check boxes. attach() fills the controls from the session manager's
 * properties; detach(true) saves them through getSessionManagerPrv(), while detach(false) reloads
 * the stored values so edits are dropped. Ages are stored as milliseconds and shown as whole days,
 * converted in both directions here. checkProperties() validates the enabled day fields, and
 * setDefaultProperties() loads default values into the controls after confirmation without saving
 * them.
 */
package com.telteno.fspmc.ui.common.preferences;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_WEST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_HORIZONTAL;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FNumeralDocument;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public final class HostMessagesPreferencesDialog extends AdvancedPreferencesDialog {

    /**
     * Keys into the session properties. The two max-age properties hold milliseconds, not days.
     */
    private static final String ALERTS_BACKGORUND_LOADING_PROP = "fsa.comm.service.alerts.background";
    private static final String REPORTS_BACKGORUND_LOADING_PROP = "fsa.comm.service.reports.background";
    private static final String AUTO_ALERTS_CLEAN_UP_ON_PROP = "fsa.alert.cleanup.on";
    private static final String AUTO_REPORTS_CLEAN_UP_ON_PROP = "fsa.report.cleanup.on";
    private static final String ALERTS_MAX_AGE_PROP = "fsa.alert.cleanup.maxAge";
    private static final String REPORTS_MAX_AGE_PROP = "fsa.report.cleanup.maxAge";
    
    /**
     * The decimal length of Integer.MAX_VALUE (2147483647 has 10 digits), passed to each day
     * field's FNumeralDocument.
     */
    private static final int MAXIMUM_INTEGER_STRING_LENGTH = Integer.toString(Integer.MAX_VALUE).length();
    
    private final FspmcApi fspmc;
    private final FCheckBox backgroundAlertsLoading = new FCheckBox();
    private final FCheckBox backgroundReportsLoading = new FCheckBox();
    private final FCheckBox autoAlertsCleanUpCheckBox = new FCheckBox();
    private final FCheckBox autoReportsCleanUpCheckBox = new FCheckBox();
    /**
     * Each day field holds a day count as text. convertDaysInFieldToMillisec turns it into
     * milliseconds for saving and validation.
     */
    private final FTextField alertsMaxAgeField = new FTextField(new FNumeralDocument(MAXIMUM_INTEGER_STRING_LENGTH, false), null, 4);
    private final FTextField reportsMaxAgeField = new FTextField(new FNumeralDocument(MAXIMUM_INTEGER_STRING_LENGTH, false), null, 4);
    
    public HostMessagesPreferencesDialog(final FspmcApi fspmc, final Window parent) {
        super("alertsReportsOptionsDialog", parent, ResourceUtils.getResourceString("title"));
        this.fspmc = fspmc;
    }

    /**
     * Clean-up section on top, background-loading section below it. Each call builds new panels
     * around the same check box and field instances, which are held as fields.
     */
    public JComponent getMainPanel() {

        final FPanel mainPanel = new FPanel(new FGridBagLayout());
        
        mainPanel.add(
                createAutoCleanUpPanel(),
                FGridBagLayout.getSharedConstraints(
                        0,0,1,1,1d,0d,
                        GB_WEST, GB_HORIZONTAL,0,0,0,0));
        mainPanel.add(
                createBackgroundLoadingPanel(),
                FGridBagLayout.getSharedConstraints(
                        0,1,1,1,1d,0d,
                        GB_WEST, GB_HORIZONTAL,16,0,0,0));

        return mainPanel;
    }

    /**
     * Text and mnemonic for both check boxes come from resource keys; the help label sits above
     * the two check boxes, one per row.
     */
    private FPanel createBackgroundLoadingPanel() {
        final Insets insets = new Insets(0,0,0,0);
        final FPanel panel = new FPanel(new FGridBagLayout());
        panel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("refreshBorder"), insets));
        UiResourceUtils.setTextAndMnemonicFromResources(backgroundAlertsLoading, "refreshAlertsCheckBox");
        UiResourceUtils.setTextAndMnemonicFromResources(backgroundReportsLoading, "refreshReportsCheckBox");
        panel.add(
                new MultiLineLabel(ResourceUtils.getResourceString("backgroundLoadingHelpText"), 0.3, 1d),
                FGridBagLayout.getSharedConstraints(
                        0,0,1,1,1d,0d,
                        GB_WEST, GB_HORIZONTAL,5,16,0,0));
        panel.add(
                backgroundAlertsLoading,
                FGridBagLayout.getSharedConstraints(
                        0,1,1,1,1d,0d,
                        GB_WEST, GB_NONE,8,16,0,0));
        panel.add(
                backgroundReportsLoading,
                FGridBagLayout.getSharedConstraints(
                        0,2,1,1,1d,0d,
                        GB_WEST, GB_NONE,8,16,0,0));
        return panel;
    }

    /**
     * Lays out a full-width help label, then one row each for alerts and reports: check box, day
     * field, then a "days" label.
     */
    private FPanel createAutoCleanUpPanel() {
        final Insets insets = new Insets(0,0,0,0);
        final FPanel panel = new FPanel(new FGridBagLayout());
        panel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("autoCleanUpBorder"), insets));
        UiResourceUtils.setTextAndMnemonicFromResources(autoAlertsCleanUpCheckBox, "autoAlertsCleanUpCheckBox");
        UiResourceUtils.setTextAndMnemonicFromResources(autoReportsCleanUpCheckBox, "autoReportsCleanUpCheckBox");
        panel.add(
                new MultiLineLabel(ResourceUtils.getResourceString("autoCleanUpHelpText"), 0.3, 1d),
                FGridBagLayout.getSharedConstraints(
                        0,0,3,1,1d,0d,
                        GB_WEST, GB_HORIZONTAL,5,16,0,0));
        panel.add(
                autoAlertsCleanUpCheckBox,
                FGridBagLayout.getSharedConstraints(
                        0,1,1,1,0d,0d,
                        GB_WEST, GB_NONE,8,16,0,0));
        panel.add(
                alertsMaxAgeField,
                FGridBagLayout.getSharedConstraints(
                        1,1,1,1,0d,0d,
                        GB_WEST, GB_NONE,8,8,0,0));
        panel.add(
                new FLabel(ResourceUtils.getResourceString("days")),
                FGridBagLayout.getSharedConstraints(
                        2,1,1,1,1d,0d,
                        GB_WEST, GB_NONE,8,8,0,0));
        panel.add(
                autoReportsCleanUpCheckBox,
                FGridBagLayout.getSharedConstraints(
                        0,2,1,1,0d,0d,
                        GB_WEST, GB_NONE,8,16,0,0));
        panel.add(
                reportsMaxAgeField,
                FGridBagLayout.getSharedConstraints(
                        1,2,1,1,0d,0d,
                        GB_WEST, GB_NONE,8,8,0,0));
        panel.add(
                new FLabel(ResourceUtils.getResourceString("days")),
                FGridBagLayout.getSharedConstraints(
                        2,2,1,1,1d,0d,
                        GB_WEST, GB_NONE,8,8,0,0));
        // Links each clean-up check box to its day field, so clicking the box enables or disables
        // the field.
        wireCheckBoxAndField(autoAlertsCleanUpCheckBox, alertsMaxAgeField);
        wireCheckBoxAndField(autoReportsCleanUpCheckBox, reportsMaxAgeField);
        return panel;
    }

    /**
     * Enables the field only while the box is ticked, and moves focus into it when ticked so the
     * age can be typed at once. When values are loaded from the store, loadDaysValue sets the
     * enabled state itself.
     */
    private void wireCheckBoxAndField(final FCheckBox checkBox, final FTextField field) {
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                field.setEnabled(checkBox.isSelected());
                if (checkBox.isSelected()) {
                    field.requestFocusInWindow();
                }
            }
        });
    }

    /**
     * On cancel, reloads the stored values so the controls lose unsaved edits; on OK, writes them.
     */
    public void detach(final boolean ok) {
        if (! ok) {
            setProperties(fspmc.getSessionManager());
        } else {
            saveProperties();
        }
    }

    /**
     * The first flag is not used; values are reloaded from the session manager on every attach.
     */
    public void attach(final boolean first) {
        setProperties(fspmc.getSessionManager());
        setInitiallyFocusedComponent(autoAlertsCleanUpCheckBox);
    }
    
    /**
     * The check boxes must be loaded before the day fields, because loadDaysValue reads each
     * clean-up check box to decide whether its field is enabled.
     */
    private void setProperties(final PropertiesStore propertiesStore) {
        loadBooleanValue(backgroundAlertsLoading, ALERTS_BACKGORUND_LOADING_PROP, propertiesStore);
        loadBooleanValue(backgroundReportsLoading, REPORTS_BACKGORUND_LOADING_PROP, propertiesStore);
        loadBooleanValue(autoAlertsCleanUpCheckBox, AUTO_ALERTS_CLEAN_UP_ON_PROP, propertiesStore);
        loadBooleanValue(autoReportsCleanUpCheckBox, AUTO_REPORTS_CLEAN_UP_ON_PROP, propertiesStore);
        loadDaysValue(autoAlertsCleanUpCheckBox, alertsMaxAgeField, ALERTS_MAX_AGE_PROP, propertiesStore);
        loadDaysValue(autoReportsCleanUpCheckBox, reportsMaxAgeField, REPORTS_MAX_AGE_PROP, propertiesStore);
    }

    private boolean loadBooleanValue(final FCheckBox checkBox, final String propName, final PropertiesStore propertiesStore) {
        final boolean value = propertiesStore.getBooleanProperty(propName);
        checkBox.setSelected(value);
        return value;
    }

    /**
     * The field gets the stored age even when disabled. If the stored text does not parse, the
     * store's default value is used instead. If the default does not parse either, the error is
     * rethrown unchecked. Returns whichever string was shown.
     */
    private String loadDaysValue(final FCheckBox enablingCheckBox, final FTextField field, final String propName, final PropertiesStore propertiesStore) {
        field.setEnabled(enablingCheckBox.isSelected());
        try {
            final String value = propertiesStore.getProperty(propName);
            convertMillisecToDaysInField(LongUtils.parseLong(value), field);
            return value;
        } catch (FNumberFormatException e) {
            try {
                final String value = propertiesStore.getDefaultPropertyValue(propName);
                convertMillisecToDaysInField(LongUtils.parseLong(value), field);
                return value;
            } catch (FNumberFormatException e1) {
                throw new RuntimeException(e1);
            }
        }
    }
    
    /**
     * Integer division truncates: 129,600,000 ms (1.5 days) shows as 1, and any value under
     * 86,400,000 ms shows as 0.
     */
    private void convertMillisecToDaysInField(final long millisec, final FTextField field) {
        field.setText(Long.toString(millisec / 1000 / 60/ 60 / 24));
    }

    /**
     * A disabled day field is not saved, so turning clean-up off keeps the previously stored max
     * age.
     */
    public void saveProperties() {
        saveBooleanValue(backgroundAlertsLoading, ALERTS_BACKGORUND_LOADING_PROP);
        saveBooleanValue(backgroundReportsLoading, REPORTS_BACKGORUND_LOADING_PROP);
        saveBooleanValue(autoAlertsCleanUpCheckBox, AUTO_ALERTS_CLEAN_UP_ON_PROP);
        saveBooleanValue(autoReportsCleanUpCheckBox, AUTO_REPORTS_CLEAN_UP_ON_PROP);
        if (alertsMaxAgeField.isEnabled()) {
            saveDaysProperty(alertsMaxAgeField, ALERTS_MAX_AGE_PROP);
        }
        if (reportsMaxAgeField.isEnabled()) {
            saveDaysProperty(reportsMaxAgeField, REPORTS_MAX_AGE_PROP);
        }
    }
    
    private void saveBooleanValue(final FCheckBox checkBox, final String propName) {
        fspmc.getSessionManagerPrv().setBooleanProperty(propName, checkBox.isSelected());
    }

    /**
     * A parse failure is rethrown unchecked. Only enabled fields reach here from saveProperties,
     * and checkProperties rejects unparsable text in enabled fields.
     */
    private void saveDaysProperty(final FTextField field, final String propName) {
        try {
            final long millisValue = convertDaysInFieldToMillisec(field);
            fspmc.getSessionManagerPrv().setProperty(propName, Long.toString(millisValue));
        } catch (FNumberFormatException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * && stops at the first invalid field, so at most one error message appears and focus goes to
     * that field.
     */
    public boolean checkProperties() {
        return
            isDaysValueValid(alertsMaxAgeField, "alertsMaxAgeIsInvalid") &&
            isDaysValueValid(reportsMaxAgeField, "reportsMaxAgeIsInvalid");
    }

    /**
     * Disabled fields always pass. Text that fails to parse is counted as 0 ms, so it fails the
     * same millisec <= 0 test as 0 or a negative count.
     */
    private boolean isDaysValueValid(final FTextField field, final String messageId) {
        if (field.isEnabled()) {
            long millisec;
            try {
                millisec = convertDaysInFieldToMillisec(field);
            } catch (FNumberFormatException e) {
                millisec = 0;
            }
            if (millisec <= 0) {
                fspmc.getFspmcGUIManager().showErrorMessage(ResourceUtils.getResourceString(messageId));
                field.requestFocusInWindow();
                return false;
            }
        }
        return true;
    }
    
    /**
     * For example, "3" gives 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
     */
    private long convertDaysInFieldToMillisec(final FTextField field) throws FNumberFormatException {
        return LongUtils.parseLong(field.getText()) * 24 * 60 * 60 * 1000;
    }

    public boolean allowsResetToDefaults() {
        return true;
    }

    /**
     * After confirmation, the controls are loaded from a DefaultValuesPropertiesStore built on the
     * session manager. Nothing is saved until detach(true).
     */
    public void setDefaultProperties() {
        if (fspmc.getGUIManagerPrv().userConfirmed(
                ResourceUtils.getResourceString("wantToResetSetting"))) {
            setProperties(new DefaultValuesPropertiesStore(fspmc.getSessionManager()));
        }
    }

}
