/*
 * Builds a preferences dialog with three stacked sections: interface language (system default or
 * English radio buttons), font, and look and feel, plus a restore-defaults button. show() fills
 * the controls from the GUI manager's current settings each time before displaying.
 * restoreDefaults() fills them from the manager's defaults once the user confirms. ok() writes
 * each control back through the manager's setters, whose boolean results mean a restart is needed;
 * if any is true and the user agrees, the dialog is disposed and the application restarted before
 * the base class's ok() runs.
 */
package com.telteno.fspmc.ui.common.preferences;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTHWEST;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_WEST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_HORIZONTAL;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.FontPicker;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.launcher.LauncherException;
import com.telteno.common.style.FontSpec;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;

import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

final class GeneralAppearanceOptionsDialog extends AbstractPropertiesDialog {
    
    private final FspmcGUIManager guiManager;
    private final FComboBox lookAndFeelComboBox;
    /**
     * Kept in the same order as the combo box entries built from it in the constructor, so index i
     * in the combo box names lookAndFeels.get(i). setLookAndFeelInfo and saveLookAndFeelInfo
     * convert between the two by position and rely on that.
     */
    private final List<UIManager.LookAndFeelInfo> lookAndFeels;
    private final FRadioButton englishLangOption;
    private final FRadioButton systemDefaultLangOption;
    private final FontPicker fontPicker;
    
    /**
     * Creates and lays out every control once; the values they show are loaded later by show(),
     * not here.
     */
    GeneralAppearanceOptionsDialog(final FspmcApi fspmc, final Window parent) {
        super("generalAppearanceOptionsDialog", parent, ResourceUtils.getResourceString("OptionsPageTitle"));
        this.englishLangOption = new FRadioButton(ResourceUtils.getResourceString("engBox"));
        this.systemDefaultLangOption = new FRadioButton(ResourceUtils.getResourceString("defBox"));
        this.guiManager = fspmc.getFspmcGUIManager();
        final Insets insets = new Insets(0,0,0,0);
        final MultiLineLabel languageHelpLabel = new MultiLineLabel(ResourceUtils.getResourceString("labelForBox"));
        this.englishLangOption.setMnemonic(ResourceUtils.getMnemonicFromResources("engBoxMnemonic"));
        this.systemDefaultLangOption.setMnemonic(ResourceUtils.getMnemonicFromResources("defBoxMnemonic"));
        // Grouping the two radio buttons makes them mutually exclusive for user clicks;
        // setEnglishLanguage still sets both buttons explicitly.
        final FButtonGroup group = new FButtonGroup();
        group.add(this.systemDefaultLangOption);
        group.add(this.englishLangOption);
        final FPanel languagePanel = new FPanel(new FGridBagLayout());
        languagePanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("allBoxBorderTitle"), insets));
        languagePanel.add(languageHelpLabel, FGridBagLayout.getSharedConstraints(
            0,0,1,1,0d,0d,
            GB_WEST, GB_HORIZONTAL,8,16,0,0));
        languagePanel.add(this.systemDefaultLangOption, FGridBagLayout.getSharedConstraints(
            0,1,1,1,1d,0d,
            GB_WEST, GB_NONE,8,16,0,0));
        languagePanel.add(this.englishLangOption, FGridBagLayout.getSharedConstraints(
            0,2,1,1,1d,0d,
            GB_WEST, GB_NONE,0,16,0,0));
        
        this.fontPicker = new FontPicker(36);
        
        {
            final FPanel fontPanel = new FPanel(new FGridBagLayout());
            fontPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("FontTitle"), insets));
            
            final MultiLineLabel fontHelpLabel = new MultiLineLabel(ResourceUtils.getResourceString("fontHelp"));
            fontPanel.add(fontHelpLabel, FGridBagLayout.getSharedConstraints(
                0,0,1,1,0d,0d,
                GB_WEST, GB_HORIZONTAL,8,16,0,0));
            fontPanel.add(this.fontPicker.getComponent(), FGridBagLayout.getSharedConstraints(
                    0,1,1,1,1d,0d,
                    GB_WEST, GB_HORIZONTAL,8,16,0,0));
            
            this.lookAndFeels = fspmc.getFspmcGUIManager().getAvailableSupportedLookAndFeels();
            // Names are added in list order so the combo box indices match the lookAndFeels
            // indices.
            final List<String> lafNames = new ArrayList<String>(lookAndFeels.size());
            for (UIManager.LookAndFeelInfo lookAndFeel : lookAndFeels) {
                lafNames.add(lookAndFeel.getName());
            }
            this.lookAndFeelComboBox = new FComboBox(lafNames);
                        
            final MultiLineLabel lafHelpLabel = new MultiLineLabel(ResourceUtils.getResourceString("LFLabel"));
            final FLabel lafLabel = new FLabel(ResourceUtils.getResourceString("lookAndFeelLabel"));
            lafLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("lookAndFeelLabelMnemonics"));
            lafLabel.setLabelFor(this.lookAndFeelComboBox);
            
            final FPanel lafPanel = new FPanel(new FGridBagLayout());
            lafPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("LFTitle"), insets));
            
            lafPanel.add(lafHelpLabel, FGridBagLayout.getSharedConstraints(
                0,0,2,1,0d,0d,
                GB_WEST, GB_HORIZONTAL,8,16,0,0));
            lafPanel.add(lafLabel, FGridBagLayout.getSharedConstraints(
                0,1,1,1,0d,0d,
                GB_WEST, GB_NONE,8,16,0,0));
            lafPanel.add(this.lookAndFeelComboBox, FGridBagLayout.getSharedConstraints(
                1,1,1,1,1d,0d,
                GB_WEST, GB_HORIZONTAL,8,8,0,0));
            
            final FPanel pane = new FPanel(new FGridBagLayout());
            pane.add(languagePanel, FGridBagLayout.getSharedConstraints(
                0,0,1,1,1d,0d,
                GB_NORTHWEST, GB_HORIZONTAL,0,0,0,0));
            pane.add(fontPanel, FGridBagLayout.getSharedConstraints(
                0,1,1,1,1d,0d,
                GB_NORTHWEST, GB_HORIZONTAL,16,0,0,0));
            pane.add(lafPanel, FGridBagLayout.getSharedConstraints(
                    0,2,1,1,1d,1d,
                    GB_NORTHWEST, GB_HORIZONTAL,16,0,0,0));
            insertContent(getTitle(), pane);
        }
        
        {
            final FButton restoreDefaultsButton = new FButton(CommonStrings.RESTORE_DEFAULTS);
            restoreDefaultsButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    restoreDefaults();
                }
            });
            insertAdditionalButton(restoreDefaultsButton);
        }
    }

    /**
     * Reloads the current settings on every display, so edits left unsaved in an earlier showing
     * are not carried over. Focus starts on whichever language option ends up selected.
     */
    public void show() {
        setLookAndFeelInfo(this.guiManager.getLookAndFeelInfo());
        setFontSpec(this.guiManager.getFontSpec());
        setEnglishLanguage(this.guiManager.isEnglishLanguage());
        if (this.systemDefaultLangOption.isSelected()) {
            setInitiallyFocusedComponent(this.systemDefaultLangOption);
        } else {
            setInitiallyFocusedComponent(this.englishLangOption);
        }
        super.show();
    }
    
    /**
     * Only the controls change here; nothing reaches the GUI manager until ok() saves the control
     * values.
     */
    private void restoreDefaults() {
        if (this.guiManager.userConfirmed(ResourceUtils.getResourceString("wantToResetSetting"))) {
            setLookAndFeelInfo(this.guiManager.getDefaultLookAndFeelInfo());
            setFontSpec(this.guiManager.getDefaultFontSpec());
            setEnglishLanguage(this.guiManager.isEnglishLanguageByDefault());
        }
    }
    
    /**
     * Both buttons are set so that exactly one is selected, whatever the group held before.
     */
    private void setEnglishLanguage (final boolean english) {
        this.englishLangOption.setSelected(english);
        this.systemDefaultLangOption.setSelected(!english);
    }
    
    private void setFontSpec (final FontSpec fontSpec) {
        this.fontPicker.setFontSpec(fontSpec);
    }
    
    /**
     * indexOf matches by equals against the list from the constructor; a look and feel not in that
     * list gives -1, and that index is passed to the combo box as is.
     */
    private void setLookAndFeelInfo(final UIManager.LookAndFeelInfo lookAndFeelInfo) {
        this.lookAndFeelComboBox.setSelectedIndex(this.lookAndFeels.indexOf(lookAndFeelInfo));
    }
    
    /**
     * The three saves are stored in variables before the test, so every setting is written even
     * when an earlier one already needs a restart. A bare || over the calls would skip the later
     * saves. If any save needs a restart and the user confirms, the dialog is disposed and the
     * restart attempted; super.ok() is called afterwards in every case.
     */
    protected void ok() {
        final boolean restartNeededForLaf = saveLookAndFeelInfo();
        final boolean restartNeededForLang = saveEnglishLanguage();
        final boolean restartNeededForFont = saveFontSpec();
        if (restartNeededForLaf || restartNeededForLang || restartNeededForFont) {
            if (this.guiManager.userConfirmed(ResourceUtils.getResourceString("doYouWantChange"))) {
                dispose();
                restart();
            }
        }
        super.ok();
    }
    
    /**
     * Maps the selected combo box index back to the LookAndFeelInfo at the same position. The
     * manager's boolean result is the restart-needed flag that ok() tests.
     */
    private boolean saveLookAndFeelInfo() {
        return this.guiManager.setLookAndFeelInfo(this.lookAndFeels.get(this.lookAndFeelComboBox.getSelectedIndex()));
    }
    
    private boolean saveFontSpec() {
        return this.guiManager.setFontSpec(this.fontPicker.getFontSpec());
    }
    
    private boolean saveEnglishLanguage() {
        return this.guiManager.setEnglishLanguage(this.englishLangOption.isSelected());
    }
    
    /**
     * A LauncherException is only reported to the user, while a RuntimeException is also logged
     * first. Neither propagates, so ok() goes on to super.ok() after a failed restart.
     */
    private void restart() {
        try {
            this.guiManager.restart();
        } catch (LauncherException ex) {
            this.guiManager.showErrorMessage(ResourceUtils.getResourceString("cannotRestart", new Object[]{ex}));
        } catch (RuntimeException ex) {
            ErrorLog.log(ex);
            this.guiManager.showErrorMessage(ResourceUtils.getResourceString("cannotRestart", new Object[]{ex}));
        }
    }

}
