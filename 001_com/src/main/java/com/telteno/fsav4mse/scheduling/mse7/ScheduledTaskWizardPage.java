/*
 * Abstract base for scheduled-task wizard pages that binds Swing value editors to the shared
 * TaskSettings. A subclass supplies the main panel through createMainPanel, which createUi places
 * under optional help text; the subclass builds that panel with createTitledPanel and the add*
 * helpers. Each helper records its editor in settingToValueEditor, and the named-panel helpers
 * also list it under its panel so enableControls can switch whole panels. Every editor's change
 * listener writes its value straight into TaskSettings and reads it back into the editor.
 * updateTaskSettings pushes all settings into their editors, and saveTaskSettings copies all
 * editors back into the settings. A panel must be created by name before addCheckBox or
 * addComboBox refer to that name.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.policy.editors.ValueChangeEvent;
import NortaZo.TelteNo.policy.editors.ValueChangeListener;
import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This class is a base for all pages in the scheduled task wizard.
 */
abstract class ScheduledTaskWizardPage extends WizardPage {    
    /**
     * Class used as the lookup key for every resource string of the page: title, help, labels,
     * panel titles and error messages.
     */
    protected final Class<? extends ScheduledTaskWizardPage> pageClazz;
    protected final ScheduledTaskWizard taskWizard;
    
    /**
     * Supplies the links beside combo boxes and opens the per-setting value editor when one is
     * clicked.
     */
    private final SettingValuesEditor settingValuesEditor;
    /**
     * Settings store shared with the wizard; editors write into it on every change and read from
     * it on refresh.
     */
    private final TaskSettings settings;    
    
    /**
     * Titled panels kept in creation order, which is the order addAllPanels stacks them in.
     */
    private final List<FPanel> panels = new ArrayList<FPanel>(); 
    /**
     * Panel names are unique keys; createTitledPanel rejects a name already present.
     */
    private final Map<String /*panelName*/, FPanel> nameToPanel = new HashMap<String, FPanel>();
    /**
     * Editors per panel name, which enableControls switches along with that panel's direct child
     * components.
     */
    private final Map<String /*panelName*/, List<ValueEditor>> panelToValueEditors = 
        new HashMap<String, List<ValueEditor>> ();
    /**
     * One editor per setting; adding a second editor for the same setting replaces the earlier
     * mapping, so only the later one is refreshed and saved.
     */
    protected Map<TaskSetting, ValueEditor> settingToValueEditor = 
        new HashMap<TaskSetting, ValueEditor> ();  
    
    private final GUIManagerInt guiManager;    
    
    protected ScheduledTaskWizardPage(Class<? extends ScheduledTaskWizardPage> pageClazz,
            ScheduledTaskWizard taskWikzard, GUIManagerInt guiManager, 
            SettingValuesEditor valuesEditor, TaskSettings settings)    
    {
        // The page title comes from the "title" resource of pageClazz.
        super(new FGridBagLayout(), null, ResourceUtils.getResourceString(pageClazz, "title"));
        this.pageClazz = pageClazz;
        this.taskWizard = taskWikzard;
        this.guiManager = guiManager;
        this.settingValuesEditor = valuesEditor;       
        this.settings = settings;
    }
    
    /**
     * Must run after construction for the page to get any content, because the main panel is built
     * only here.
     */
    protected void createUi() {
        createStandardPageControls();
    }
    
    protected abstract FPanel createMainPanel();
    
    /**
     * The help row is added only when the optional "help" resource is non-empty. The main panel's
     * constraints use 1.0 for both weights and fill BOTH, so it takes the remaining space.
     */
    private void createStandardPageControls() {
        final String helpText = ResourceUtils.getOptionalResourceString(pageClazz, "help");
        if (!StringUtils.isNullOrEmpty(helpText)) {
            add(new HelpText(helpText), FGridBagLayout.getSharedConstraints(1, 
                    0, 1, 1, 1.0, 0.0, 
                    FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL,
                    0, 10, 0, 
                    0));           
        }
        final FPanel mainPanel = createMainPanel();    
        add(mainPanel, FGridBagLayout.getSharedConstraints(1, 1, 
                1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, 
                FGridBagConstraints.Fill.GB_BOTH, 10, 10, 0, 
                0));
    }    
    
    protected GUIManagerInt getGuiManager() {
        return guiManager;
    }
    
    /**
     * Loads the editors from the current settings; not final, so a page can add its own loading.
     */
    void initFromTaskSettings() {
        updateTaskSettings();
    }
    
    /**
     * Iterates only settings that have an editor, so settings with no control on this page are not
     * touched.
     */
    final void updateTaskSettings() {
        for (TaskSetting setting : settingToValueEditor.keySet()) {
            updateValueEditor(setting);
        }
    }
    
    protected final SnmpVar getSetting(TaskSetting setting) {
        return settings.getSetting(setting);
    }
    
    protected final void setSetting(TaskSetting setting, SnmpVar value) {
        settings.setSetting(setting, value);
    }
    
    /**
     * Copies every bound editor's current value into the settings, overwriting what they held for
     * those settings.
     */
    protected void saveTaskSettings() {
        for (Map.Entry<TaskSetting, ValueEditor> taskSettingValueEditorEntry : 
                settingToValueEditor.entrySet()) 
        {
            final ValueEditor valueEditor = taskSettingValueEditorEntry.getValue();
            settings.setSetting(taskSettingValueEditorEntry.getKey(), valueEditor.getValue());
        }
    }    
    
    public void help() {
    }
    
    /**
     * Label text and mnemonic come from resourceId under pageClazz, and the label is tied to
     * labelFor.
     */
    protected FLabel createLabel(JComponent labelFor, String resourceId) {
        return UiResourceUtils.setTextAndMnemonicFromResources(
                pageClazz, new FLabel(), labelFor, resourceId);
    }
    
    /**
     * Registers the new panel in all three panel structures under one name, so later lookups by
     * that name find both the panel and its editor list.
     */
    protected FPanel createTitledPanel(String name, String titleId) {
        if (nameToPanel.containsKey(name)) {
            throw new IllegalArgumentException("Panel with such name already exists");
        } else {
            final FPanel panel = new FPanel(new FGridBagLayout());
            panel.setBorder(new FTitledBorder(ResourceUtils.getResourceString(
                    pageClazz, titleId),
                    0));
            panels.add(panel);
            nameToPanel.put(name, panel);
            panelToValueEditors.put(name, new ArrayList<ValueEditor> ());
            return panel;
        }
    }
    
    /**
     * Lays out a label and a text editor in the panel's first grid row, with the editor taking the
     * horizontal space. The editor is not listed under any panel, so enableControls leaves it
     * unchanged.
     */
    protected ValueEditor addMainTextField(FPanel panel, String resourceId,
            TaskSetting setting) 
    {
        final ValueEditor valueEditor  = createValueEditor(setting, true, 
                null);
        panel.add(UiResourceUtils.setTextAndMnemonicFromResources(pageClazz, 
                new FLabel(), valueEditor.getComponent(), resourceId), 
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 
                        0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, 
                        FGridBagConstraints.Fill.GB_NONE, 0,
                        0, 0, 
                        0));
        panel.add(valueEditor.getComponent(), FGridBagLayout.getSharedConstraints(
                1, 0, 1, 1, 1.0, 0.0, 
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL,
                0, 5, 0, 
                0));        
        settingToValueEditor.put(setting, valueEditor);
        return valueEditor;
    }        
    
    /**
     * Builds a check box for an integer setting at row yPos spanning xWidth columns. It is not
     * listed under a panel name, so enableControls does not switch it.
     */
    protected ValueEditor addMainCheckBox(FPanel panel, int yPos, int xWidth, 
            String resourceId, TaskSetting setting) 
    {
        checkSettingHasIntegerType(setting);
        final Object[] checkBoxOptions = getCheckBoxOptions(
                ResourceUtils.getResourceString(pageClazz, resourceId));
        final ValueEditor valueEditor = createValueEditor(setting, false, checkBoxOptions);
        panel.add(valueEditor.getComponent(), FGridBagLayout.getSharedConstraints(
                0, yPos, xWidth, 1, 1.0, 0.0, 
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                5, 0, 0, 
                0));
        settingToValueEditor.put(setting, valueEditor);
        return valueEditor;
    }
    
    /**
     * Same as addMainCheckBox, but the panel is looked up by name and the editor is listed under
     * it for enableControls; the name must come from createTitledPanel.
     */
    protected ValueEditor addCheckBox(String panelName, int yPos, int xWidth, 
            String resourceId, TaskSetting setting) 
    {
        checkSettingHasIntegerType(setting);
        final Object[] checkBoxOptions = getCheckBoxOptions(
                ResourceUtils.getResourceString(pageClazz, resourceId));
        final ValueEditor valueEditor = createValueEditor(setting, false, checkBoxOptions);
        getPanelByName(panelName).add(valueEditor.getComponent(), FGridBagLayout.getSharedConstraints(
                0, yPos, xWidth, 1, 1.0, 0.0, 
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                5, 10, 
                0, 0));
        panelToValueEditors.get(panelName).add(valueEditor);
        settingToValueEditor.put(setting, valueEditor);
        return valueEditor;
    }

    /**
     * Accepts only settings whose SNMP type code is 0; any other code throws
     * IllegalArgumentException before an editor is built.
     */
    private void checkSettingHasIntegerType(TaskSetting setting) {
        if (setting.getSnmpType() != 0) {
            throw new IllegalArgumentException("Setting " + setting + " is not of integer type");
        }
    }
    
    /**
     * Fills one grid row with four cells: label, editor, edit link and an empty panel. The empty
     * panel alone has horizontal weight, so it takes the spare width and keeps the first three
     * cells packed to the left.
     */
    protected ValueEditor addComboBox(String panelName, int yPos, String resourceId,
        TaskSetting setting)
    {
        final ValueEditor valueEditor = createValueEditor(setting, true, null);        
        final JComponent editorComponent = valueEditor.getComponent();
        final FPanel panel = getPanelByName(panelName);
        
        panel.add(createLabel(editorComponent, resourceId), 
                FGridBagLayout.getSharedConstraints(0, yPos, 1, 1, 
                        0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, 
                        FGridBagConstraints.Fill.GB_NONE, 5, 10, 
                        0, 0));        
        panel.add(editorComponent, FGridBagLayout.getSharedConstraints(
                1, yPos, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                5, 5, 0, 0));
        panel.add(createTableEditLink(setting), FGridBagLayout.getSharedConstraints(
                2, yPos, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 5, 15, 
                0, 0));
        panel.add(new FPanel(), FGridBagLayout.getSharedConstraints(
                3, yPos, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0,
                0, 0));
        // The editor is listed for panel-wide enabling only when a panel name is given.
        if (panelName != null) {
            panelToValueEditors.get(panelName).add(valueEditor);
        }
        settingToValueEditor.put(setting, valueEditor);
        return valueEditor;
    }     
    
    /**
     * The listener writes the new value into the settings and then reloads the editor from them.
     * The editor therefore shows what the settings hold after the write and is no longer flagged
     * as default.
     */
    private ValueEditor createValueEditor(final TaskSetting setting, 
            boolean useUnicode, Object[] checkboxOnOffValues) 
    {
        final ValueEditor editor = ValueEditor.getEditor(setting.getSnmpType(), 
            false, false, useUnicode, checkboxOnOffValues);
        editor.addValueChangeListener(new ValueChangeListener() {
            public void valueChanged(ValueChangeEvent valueChangeEvent) {
                settings.setSetting(setting, editor.getValue());
                updateValueEditor(setting);
            }
        });           
        return editor;
    }

    /**
     * The link object comes from settingValuesEditor; clicking it asks that same object to edit
     * the values of this setting.
     */
    private Link createTableEditLink(final TaskSetting setting) {
        final Link link = settingValuesEditor.getLinkToEditor(setting);
        link.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                settingValuesEditor.editValues(setting);                        
            }
        });
        return link;
    }
    
    /**
     * The setting must already have an editor in settingToValueEditor. Clearing the default flag
     * marks the shown value as set on the task rather than inherited.
     */
    private void updateValueEditor(TaskSetting setting) {
        final ValueEditor valueEditor = settingToValueEditor.get(setting);
        valueEditor.setValue(getSetting(setting), null);
        valueEditor.setDefault(false);
    }    
    
    /**
     * Returns the label followed by the off and on values, "0" and "1", in the form
     * ValueEditor.getEditor takes for check boxes.
     */
    private Object[] getCheckBoxOptions(String name) {
        final SnmpVar offValue = SnmpVar.createSnmpVar(
                0, "0");
        final SnmpVar onValue = SnmpVar.createSnmpVar(
                0, "1");
        return new Object[] { name, offValue, onValue };
    }
    
    private FPanel getPanelByName(String panelName) {
        return nameToPanel.get(panelName);
    }
    
    /**
     * Each name must belong to a created panel. Only the panel's direct children of the four
     * listed kinds are switched, and its registered editors are switched on top of that, which
     * also covers controls nested inside editor components.
     */
    protected void enableControls(boolean isEnabled, Set<String> panelNames) {
        for (String panelName : panelNames) {
            final FPanel panel = nameToPanel.get(panelName);
            for (Component component : panel.getComponents()) {
                if (component instanceof JLabel || 
                        component instanceof JCheckBox ||
                        component instanceof JComboBox || 
                        component instanceof Link)
                {
                    component.setEnabled(isEnabled);
                }
            }
            for (ValueEditor valueEditor : panelToValueEditors.get(panelName)) {
                valueEditor.setEnabled(isEnabled);
            }
        }
    }
    
    /**
     * The view is read-only but stays live, so panels created later appear in it.
     */
    protected Set<String> getAllPanelNames() {
        return Collections.unmodifiableSet(nameToPanel.keySet());
    }
    
    /**
     * Each titled panel goes into a new row with horizontal fill and no vertical weight, so the
     * panels stay at their natural height.
     */
    protected void addAllPanels(FPanel panel) {
        for (FPanel settingPanel : panels) {
            panel.add(settingPanel, FGridBagLayout.getSharedConstraints(
                0, -1, 1, 1, 1.0, 0.0, 
                FGridBagConstraints.Anchor.GB_NORTHWEST, 
                FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 
                0, 
                0, 0));            
        }
        // setting glue at the last line of the grid
        panel.add(new FPanel(), FGridBagLayout.getSharedConstraints(
            0, -1, 1, 1, 1.0, 1.0, 
            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 
            0, 0, 
            0, 0));
    }
    
    /**
     * True only for the exact string "1"; "0" or any other value reads as unchecked.
     */
    protected boolean isCheckBoxEnabled(ValueEditor valueEditor) {
        return valueEditor.getValue().getValue().equals("1");
    }
    
    /**
     * Returns false and shows the first error when the value is null or empty, and shows the
     * second error when it is below zero. For example, "" gives the not-specified error, "-3"
     * gives the negative error, and "5" passes. A value that is not a number makes
     * Integer.parseInt throw NumberFormatException.
     */
    protected boolean checkIntSetting(TaskSetting setting, 
            String settingNotSpecifiedErrorId, String settingIsNegativeErrorId) {
        final ValueEditor valueEditor = settingToValueEditor.get(setting);
        final String value = valueEditor.getValue().getValue();
        if (StringUtils.isNullOrEmpty(value)) {
            getGuiManager().showErrorMessage(
                ResourceUtils.getResourceString(pageClazz, settingNotSpecifiedErrorId));
            return false;
        } else {
            final int valueInt = Integer.parseInt(value);
            if (valueInt < 0) {
                getGuiManager().showErrorMessage(
                    ResourceUtils.getResourceString(pageClazz, settingIsNegativeErrorId));
                return false;
            }
        }
        return true;
    }

    /**
     * When the wizard edits an existing task, Finish is enabled whatever the page's own state.
     */
    public boolean isFinishEnabled() {
        return taskWizard.isEditMode() || super.isFinishEnabled();
    }
    
    /**
     * Flips "1" to "0" and any other value to "1", keeping the old value's policy restriction.
     */
    protected void toggleCheckBox(ValueEditor valueEditor) {
        final SnmpVar value = valueEditor.getValue();
        String valueStr = value.getValue();
        valueStr = valueStr.equals("1") ? "0" : "1";
        valueEditor.setValue(SnmpVar.createSnmpVar(0, 
            valueStr, value.getPolicyRestriction()), null);
    }
    
    /**
     * A setting only version 8 offers serves as the version marker; the two checks below are exact
     * opposites.
     */
    protected boolean isFsav4MseVersion8() {
        return settings.isAvailable(TaskSetting.DETECT_DISALLOWED_FILES_INSIDE_ARCHIVES);
    }
    
    protected boolean isFsav4MsePriorVersion8() {
        return !settings.isAvailable(TaskSetting.DETECT_DISALLOWED_FILES_INSIDE_ARCHIVES);
    }
}
