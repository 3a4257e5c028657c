/*
 * Builds a preferences tab where the user picks the UI language (system default or English), the
 * UI font, the look and feel and, on platform 3 only, text antialiasing, all kept as session
 * properties. getMainPanel must run first: it creates the widgets, fills the look-and-feel list
 * and takes snapshots of the current values. attach and setProperties load the controls from the
 * session, and detach either reloads them (cancel) or calls saveProperties (OK). saveProperties
 * compares the controls with the snapshots, lets the whole preferences dialog validate, writes the
 * properties and, if the user confirms, persists them and restarts the session. If the restart
 * fails, recover puts the snapshots back.
 */
package com.telteno.fsa.preferences;

import com.telteno.common.launcher.LauncherException;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.FontPicker;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * The old* fields are the baseline that change detection compares against and that recover and
 * setDefaultProperties write back. The restart flag makes the saveProperties call that follows a
 * confirmed restart skip all work and only set the flag back to true.
 */
final class GeneralAdvancedDialog
    extends AdvancedPreferencesDialog
    implements Debug
{
    //  Trace object.  Reference to the Trace object for this class.
    //  Used to trace the execution of the code within this class.
    //
    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     *************************************************************************
     *                           static properties                          **
     *************************************************************************
     */
    static final String LOCALE_LANGUAGE_PROP       = "fsa.session.locale.language";
    /**
     * Country and variant are never given a value here; recover and setDefaultProperties only
     * clear them to null.
     */
    static final String LOCALE_COUNTRY_PROP        = "fsa.session.locale.country";
    static final String LOCALE_VARIANT_PROP        = "fsa.session.locale.variant";
    /**
     * Holds a look-and-feel class name, as written by saveLF, not the display name shown in the
     * combo box.
     */
    static final String LOOK_AND_FEEL_PROP         = "fsa.ui.lookandfeel";
    /**
     * The name is a string, while style and size below are read and written as ints.
     */
    static final String FONT_NAME_PROP             = "fsa.ui.font.name";
    static final String FONT_STYLE_PROP            = "fsa.ui.font.style";
    static final String FONT_SIZE_PROP             = "fsa.ui.font.size";
    /**
     * Written as a boolean, and only when the checkbox exists, or when it is cleared or restored
     * by setDefaultProperties or recover.
     */
    static final String ANTIALIASING_PROP          = "fsa.ui.textAntialiasing";

    /**
     *************************************************************************
     *                          private properties                         **
     *************************************************************************
     */

    //  The parent FSA class
    //
    private FsaPrivateApi fsa;

    //  The SessionManager
    //
    private SessionManagerPrv sessionManager;

    //  Look and Feel
    //
    private FComboBox lookAndFeelComboBox;
    /**
     * Filled in the same order as lookAndFeels, so a combo box index is also an index into that
     * array.
     */
    private javax.swing.DefaultComboBoxModel lookAndFeelComboBoxModel;
    
    /**
     * Installed look-and-feel entries from the GUI manager, in combo box order.
     */
    private UIManager.LookAndFeelInfo [] lookAndFeels;
    
    /**
     * Selection left after getMainPanel fills the list, normally the running look and feel.
     * recover and setDefaultProperties use it to write the original class name back. It is -1 if
     * the list is empty.
     */
    private int oldLookAndFeelIndex = 0;
    /**
     * Index the combo box is reset to by setProperties. It changes when the stored class name
     * matches an entry and after each save pass.
     */
    private int currentLookAndFeel = 0;
    /**
     * Index of the platform's system look and feel, or -1 when no installed entry has its class
     * name; setDefaultProperties writes no look and feel in that case.
     */
    private int defaultLookAndFeel = -1;

    //  Supported Locales
    //
    private final FRadioButton englishLangOption   = new FRadioButton(Resources.get("engBox"));
    /**
     * The two options share one ButtonGroup. English stores the English language code, and system
     * default clears the language property.
     */
    private final FRadioButton systemDefaultLangOption = new FRadioButton(Resources.get("defBox"));

    //  Font chooser object
    //
    private FontPicker fontPicker;
    /**
     * Font style, size and name as stored when the panel was built; fontWasChanged and saveFont
     * compare the picker's target values against them.
     */
    private int oldFontStyle;
    private int oldFontSize;
    private String oldFontName;

    /**
     * Only the exact English language code counts as English; null or any other value means system
     * default.
     */
    private String  oldLanguage;

    /**
     * Stays null unless the platform is 3, so every antialiasing step checks for null first.
     */
    private FCheckBox useAntialiasingOption = null;
    /**
     * Antialiasing state from the GUI manager, also used as the default when the property is
     * absent.
     */
    private boolean  oldAntialiasingValue = false;

    //  Should we restart.
    private boolean restart = true;

    /**
     *************************************************************************
     *                         Constructors                                **
     *************************************************************************
     */
                    
    //  Constructor (package visibility)
    //
    GeneralAdvancedDialog(FsaPrivateApi fsa, Dialog parent)
    {
        super(parent, Resources.get("OptionsPageTitle"));
        this.fsa = fsa;
        // Cached once and used for every property read and write in this tab.
        this.sessionManager = fsa.getSessionManagerPrv();
    }

    /*************************************************************************
     *                         PreferenceTab methods                        **
     *************************************************************************/
    /* ***********************************************************************
     * Method      : getMainPanel
     * Description : The method must return the "main" component of the tab.
     ***************************************************************************
     */
    public final Component getMainPanel()
    {
        // Snapshots are retaken each time the panel is built and form the baseline for later
        // change checks.
        oldFontName = sessionManager.getProperty(FONT_NAME_PROP);
        oldFontStyle = sessionManager.getIntProperty(FONT_STYLE_PROP);
        oldFontSize = sessionManager.getIntProperty(FONT_SIZE_PROP);

        // A missing name is replaced by the GUI manager's default and written back at once. This
        // keeps oldFontName non-null for the equals calls in fontWasChanged and saveFont.
        if(oldFontName == null)
        {
            oldFontName = fsa.getGUIManagerPrv().getDefaultFontName();
            sessionManager.setProperty(FONT_NAME_PROP, oldFontName);
        }

        // The picker starts on the stored font, using the stored style and size ints as they are.
        Font font = new Font(oldFontName, oldFontStyle, oldFontSize);

        fontPicker = new FontPicker(font, 36);

        // Locale list
        //
        JPanel languageBoxPanel = new FPanel(new FGridBagLayout());
        languageBoxPanel.setBorder(new FTitledBorder(Resources.get("allBoxBorderTitle"),
                                   TitledBorder.DEFAULT_JUSTIFICATION));
        languageBoxPanel.add(new MultiLineLabel(Resources.get("labelForBox")),
                             FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.WEST,
                                                                 GridBagConstraints.HORIZONTAL,
                                                                 5, 40, 5, 0, 0, 0));
        englishLangOption.setMnemonic(Resources.getMnemonic("engBoxMnemonic"));
        systemDefaultLangOption.setMnemonic(Resources.getMnemonic("defBoxMnemonic"));

        // The group makes the two language options mutually exclusive.
        javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
        group.add(systemDefaultLangOption);
        group.add(englishLangOption);

        languageBoxPanel.add(systemDefaultLangOption,
                             FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                                                                 GridBagConstraints.WEST,
                                                                 GridBagConstraints.NONE,
                                                                 0, 40, 0, 0, 0, 0));
        languageBoxPanel.add(englishLangOption,
                             FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0,
                                                                 GridBagConstraints.WEST,
                                                                 GridBagConstraints.NONE,
                                                                 0, 40, 0, 0, 0, 0));
        // Look and Feel
        //
        JPanel lookPanel = new FPanel(new FGridBagLayout());

        lookPanel.setBorder(new FTitledBorder(Resources.get("LFTitle"),
                                        TitledBorder.DEFAULT_JUSTIFICATION));

        // Starts empty; the loop below adds one display name per installed look and feel.
        lookAndFeelComboBoxModel = new javax.swing.DefaultComboBoxModel(new Vector());
        lookAndFeelComboBox = new FComboBox(lookAndFeelComboBoxModel);
        // fill
        lookAndFeels = fsa.getGUIManagerPrv().getInstalledLookAndFeels();

        // For each entry, the loop records the system look and feel by class name and selects the
        // running one by display name. If two entries share a name, the later one stays selected.
        for(int i = 0; i < lookAndFeels.length; i++)
        {
            lookAndFeelComboBoxModel.addElement(lookAndFeels[i].getName());

            if(lookAndFeels[i].getClassName().equals(fsa.getGUIManagerPrv().getSystemLookAndFeelClassName()))
                defaultLookAndFeel = i;

            if(UIManager.getLookAndFeel().getName().equals(lookAndFeels[i].getName()))
            {
                lookAndFeelComboBox.setSelectedIndex(i);
                currentLookAndFeel = i;
            }
        }

        // If no entry matched the running look and feel, this is whatever the model selected by
        // itself, which may be the first entry added.
        oldLookAndFeelIndex = lookAndFeelComboBox.getSelectedIndex();

        // Read with an explicit null default, so an absent property means system default.
        oldLanguage = sessionManager.getProperty(LOCALE_LANGUAGE_PROP, null);

        // Example: a stored value equal to Locale.ENGLISH.getLanguage() selects English; null or
        // any other language selects system default.
        if(oldLanguage != null && oldLanguage.equals(Locale.ENGLISH.getLanguage()))
        {
            englishLangOption.setSelected(true);
            systemDefaultLangOption.setSelected(false);
        }
        else
        {
            systemDefaultLangOption.setSelected(true);
            englishLangOption.setSelected(false);
        }

        lookPanel.add(new MultiLineLabel(Resources.get("LFLabel")),
                           FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 0.0, 0.0,
                                                               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                               5, 40, 5, 0, 0, 0));

        JLabel label = new FLabel(Resources.get("lookAndFeelLabel"));
        label.setDisplayedMnemonic(Resources.getMnemonic("lookAndFeelLabelMnemonics"));
        label.setLabelFor(lookAndFeelComboBox);
        lookPanel.add(label,
                           FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                               GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                               0, 40, 0, 5, 0, 0));
        lookPanel.add(lookAndFeelComboBox,
                           FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                                                               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                               0, 5, 0, 0, 0, 0));

        // Fonts
        //
        JPanel fontPanel = new FPanel(new FGridBagLayout());
        fontPanel.setBorder(new FTitledBorder(Resources.get("FontTitle"),
                                              TitledBorder.DEFAULT_JUSTIFICATION));

        fontPanel.add(new MultiLineLabel(Resources.get("fontHelp")),
                                   FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                       GridBagConstraints.WEST,
                                                                       GridBagConstraints.HORIZONTAL,
                                                                       5, 40, 5, 0, 0, 0));

        fontPanel.add(fontPicker.getComponent(), FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                                                                 GridBagConstraints.WEST,
                                                                 GridBagConstraints.HORIZONTAL,
                                                                 0, 40, 0, 0, 0, 0));

        // The antialiasing option is offered on platform 3 only
        if(sessionManager.getPlatform() == 3)
        {
            // Snapshot of the current antialiasing, taken only on the platform where the checkbox
            // exists.
            oldAntialiasingValue = fsa.getGUIManagerPrv().getCurrentAntialiasing();

            useAntialiasingOption = new FCheckBox(Resources.get("useAntialiasingOption"));
            useAntialiasingOption.setMnemonic(Resources.getMnemonic("useAntialiasingOption.mnemonic"));

            fontPanel.add(useAntialiasingOption, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                                                 GridBagConstraints.WEST,
                                                                                 GridBagConstraints.NONE,
                                                                                 10, 40, 0, 0, 0, 0));
        }

        // Stacks language, font and look-and-feel sections in rows 0 to 2; only the last section
        // gets a nonzero vertical weight.
        JPanel pane = new FPanel(new FGridBagLayout());

        // Now add to the main panel
        //
        pane.add(languageBoxPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.NORTHWEST,
                                    GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));
        pane.add(fontPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.NORTHWEST,
                                    GridBagConstraints.HORIZONTAL, 0, 0, 5, 0, 0, 0));

        pane.add(lookPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0,
                                    GridBagConstraints.NORTHWEST,
                                    GridBagConstraints.HORIZONTAL, 0, 0, 5, 0, 0, 0));
        return pane;
    }

    /* ***********************************************************************
     * Method      : attach
     * Description : The method is called when the tab has been added to the
     *               dialog and is ready to be accessed.
     *************************************************************************/
    public final void attach(boolean firstTime)
    {
        // Runs on every attach, not only the first, so unsaved control edits are replaced by the
        // session values before focus goes to the selected language option.
        setProperties();

        if(systemDefaultLangOption.isSelected())
            setInitiallyFocusedComponent(systemDefaultLangOption);
        else
            setInitiallyFocusedComponent(englishLangOption);
    }

    /* ***********************************************************************
     * Method      : detach
     * Description : The method is called when the tab is going to be removed
     *               from the dialog. This allows the tab to release resources
     *               allocated in the attach method.
     *************************************************************************/
    public void detach(boolean ok)
    {
        // Cancel reloads the controls from the session, and OK goes through the full save and
        // restart path.
        if(!ok)
        {
            setProperties();
        }
        else
        {
            saveProperties();
        }
    }

    /* ***********************************************************************
     * Method      : setProperties
     * Description : Called by "attach", sets the GUI elements to the right
     *               value.
     *************************************************************************/
    public final void setProperties()
    {
        // The combo box is matched by class name here, while getMainPanel matches the running look
        // and feel by display name.
        String lookAndFeelClassName = sessionManager.getProperty(LOOK_AND_FEEL_PROP);

        if(lookAndFeelClassName != null)
        {
            for(int i = 0; i < lookAndFeels.length; i++)
            {
                if(lookAndFeels[i].getClassName().equals(lookAndFeelClassName))
                {
                    lookAndFeelComboBox.setSelectedIndex(i);
                    currentLookAndFeel = i;
                }
            }
        }

        // Applied whether or not a match was found, so a null or unknown stored class name falls
        // back to the last known index.
        lookAndFeelComboBox.setSelectedIndex(currentLookAndFeel);

        // Fonts
        //
        fontPicker.setFont(sessionManager.getProperty(FONT_NAME_PROP),
                           sessionManager.getIntProperty(FONT_STYLE_PROP),
                           sessionManager.getIntProperty(FONT_SIZE_PROP));

        // Locale
        String lang = sessionManager.getProperty(LOCALE_LANGUAGE_PROP, null);
        // Uses the same English-or-default rule as getMainPanel and recover.
        if(lang != null && lang.equals(Locale.ENGLISH.getLanguage()))
        {
            englishLangOption.setSelected(true);
            systemDefaultLangOption.setSelected(false);
        }
        else
        {
            systemDefaultLangOption.setSelected(true);
            englishLangOption.setSelected(false);
        }

        if(useAntialiasingOption != null)
        {
            // When the property is absent, the checkbox shows the snapshot taken from the GUI
            // manager.
            useAntialiasingOption.setSelected(sessionManager.getBooleanProperty(ANTIALIASING_PROP, oldAntialiasingValue));
        }
    }

    /* ***********************************************************************
     * Method      : fontWasChanged
     * Description : Return true if the font was changed
     *************************************************************************/
    private boolean fontWasChanged()
    {
        // True if any of the three parts differs from the snapshot. Example: same name and size
        // but style 0 against 1 gives true. oldFontName is never null here because getMainPanel
        // fills it.
        return !oldFontName.equals(fontPicker.getTargetFontName()) ||
               oldFontStyle != fontPicker.getTargetFontStyle() ||
               oldFontSize  != fontPicker.getTargetFontSize();
    }

    /* ***********************************************************************
     * Method      : checkProperties
     * Description : The method is called when the user presses the
     *               OK/APPLY button, but before "saveProperties" is called.
     *************************************************************************/
    public boolean checkProperties()
    {
        // Accepts every input, so this tab never blocks the dialog's OK or Apply.
        return true;
    }

    /* ***********************************************************************
     * Method      : saveProperties
     * Description : The method is called when the user presses the
     *               OK/APPLY button.
     *************************************************************************/
    public void saveProperties()
    {
        // When false, the only effect is to set the flag back to true at the end.
        if(restart == true)
        {
            // Compares the selection with the running look and feel, not with the stored property.
            boolean lookAndFeelChanged  = !(lookAndFeels[lookAndFeelComboBox.getSelectedIndex()].getName().
                                               equals(UIManager.getLookAndFeel().getName()));
            // Changed when the new selection differs from the old English flag. Example: old null
            // gives false; if English is now selected, system default is false, false equals
            // false, so changed is true. If system default is selected, true is not equal to
            // false, so changed is false.
            boolean languageChanged =  systemDefaultLangOption.isSelected() ==
                                       (oldLanguage != null && oldLanguage.equals(Locale.ENGLISH.getLanguage()));
            boolean fontChanged     =  fontWasChanged();
            boolean antialiasing    =  false;
            if(useAntialiasingOption != null)
                antialiasing = useAntialiasingOption.isSelected() != oldAntialiasingValue;

            // If any property was changed, then check other panels.
            //
            if(lookAndFeelChanged || languageChanged || fontChanged || antialiasing)
            {
                // When something changed, every tab of the preferences dialog is validated. On
                // failure the dialog is closed and no property of this tab is written.
                PreferencesDialog dialog = PreferencesDialog.getInstance(fsa);
                if(!dialog.checkProperties())
                {
                    disposeInAnyCase();
                    return;
                }
            }

            // Write properties.
            //
            saveLF();
            // The four writes run even when nothing changed, but they only reach storage through
            // sessionManager.saveProperties below.
            saveLocale();
            saveFont();
            saveAntialiasing();

            // Something was change -- restart
            //
            if(lookAndFeelChanged || languageChanged || fontChanged || antialiasing)
                if(fsa.getGUIManagerPrv().userConfirmed(Resources.get("doYouWantChange")))
                {
                    // Properties are persisted and the dialog closed before the restart. The flag
                    // is cleared so the next saveProperties call does nothing; restart's result is
                    // not used.
                    sessionManager.saveProperties();
                    disposeInAnyCase();
                    restart = false;
                    restart();
                }

            // Recorded even when the user declines the restart, so the next setProperties keeps
            // this selection.
            currentLookAndFeel    =  lookAndFeelComboBox.getSelectedIndex();
        }
        else
            restart = true;
    }

    /**
     * Stores the selected entry's class name; the selected index must be a valid array index.
     */
    private void saveLF()
    {
        sessionManager.setProperty(LOOK_AND_FEEL_PROP,
                          lookAndFeels[lookAndFeelComboBox.getSelectedIndex()].getClassName().toString());
    }

    /**
     * Writes only the parts that differ from the snapshot, so unchanged style or size properties
     * are left untouched.
     */
    private void saveFont()
    {
        if(!oldFontName.equals(fontPicker.getTargetFontName()))
            sessionManager.setProperty(FONT_NAME_PROP, fontPicker.getTargetFontName());

        if(oldFontStyle != fontPicker.getTargetFontStyle())
            sessionManager.setIntProperty(FONT_STYLE_PROP, fontPicker.getTargetFontStyle());

        if(oldFontSize != fontPicker.getTargetFontSize())
            sessionManager.setIntProperty(FONT_SIZE_PROP, fontPicker.getTargetFontSize());
    }

    /**
     * English stores its language code; system default clears the property to null.
     */
    private void saveLocale()
    {
        if(!systemDefaultLangOption.isSelected())
            sessionManager.setProperty(LOCALE_LANGUAGE_PROP, Locale.ENGLISH.getLanguage());
        else
        {
            sessionManager.setProperty(LOCALE_LANGUAGE_PROP, null);
        }
    }

    /**
     * Without the checkbox the antialiasing property is left as it is.
     */
    private void saveAntialiasing()
    {
        if(useAntialiasingOption != null)
        {
            sessionManager.setBooleanProperty(ANTIALIASING_PROP, useAntialiasingOption.isSelected());
        }
    }

    /**
     * Rolls back after a failed restart. It resets the controls and writes every snapshot back,
     * and it clears country and variant. If oldLookAndFeelIndex is -1, the array access throws,
     * the catch ends the method, and the property writes after it are skipped.
     */
    private void recover()
    {
        try
        {
            lookAndFeelComboBox.setSelectedIndex(oldLookAndFeelIndex);

            if(oldLanguage != null && oldLanguage.equals(Locale.ENGLISH.getLanguage()))
            {
                englishLangOption.setSelected(true);
                systemDefaultLangOption.setSelected(false);
            }
            else
            {
                systemDefaultLangOption.setSelected(true);
                englishLangOption.setSelected(false);
            }

            sessionManager.setProperty(LOOK_AND_FEEL_PROP, lookAndFeels[oldLookAndFeelIndex].getClassName().toString());

            sessionManager.setProperty(LOCALE_LANGUAGE_PROP, oldLanguage);
            sessionManager.setProperty(LOCALE_COUNTRY_PROP, null);
            sessionManager.setProperty(LOCALE_VARIANT_PROP, null);

            sessionManager.setProperty(FONT_NAME_PROP, oldFontName);
            sessionManager.setIntProperty(FONT_STYLE_PROP, oldFontStyle);
            sessionManager.setIntProperty(FONT_SIZE_PROP, oldFontSize);

            sessionManager.setBooleanProperty(ANTIALIASING_PROP, oldAntialiasingValue);
        }
        catch(IndexOutOfBoundsException e)
        {
            // No previous look and feel to go back to
        }
    }

    /**
     * Returns true only if sessionManager.restart returns normally. A LauncherException or any
     * other Throwable triggers recover and an error message carrying its text. ThreadDeath is
     * rethrown so a thread stop is not swallowed.
     */
    private boolean restart()
    {
        try
        {
            sessionManager.restart();

            return true;
        }
        catch(LauncherException launcherException)
        {
            recover();
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotRestart", launcherException.getMessage()));
        }
        catch(ThreadDeath threadDeath)
        {
            throw threadDeath;
        }
        catch(Throwable throwable)
        {
            recover();
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotRestart", throwable.getMessage()));
        }

        return false;
    }

    /* ***********************************************************************
     * Method      : setDefaultProperties
     * Description : The method is called when the user presses the
     *               DEFAULTS button
     *************************************************************************/
    public void setDefaultProperties()
    {
        // After confirmation, defaults are written into the session and setProperties loads the
        // controls from them. The snapshot values are then written back, so the stored settings
        // stay unchanged until the user saves.
        if(fsa.getGUIManagerPrv().userConfirmed(Resources.get("wantToResetSetting")))
        {
            sessionManager.setProperty(LOCALE_LANGUAGE_PROP, null);
            sessionManager.setProperty(LOCALE_VARIANT_PROP, null);
            sessionManager.setProperty(LOCALE_COUNTRY_PROP, null);

            //Platform default locale
            String lang = sessionManager.getProperty(LOCALE_LANGUAGE_PROP);
            // Reads back the just-cleared language to pick the radio button, using the same
            // English rule as elsewhere.
            if (lang != null && lang.equals(Locale.ENGLISH.getLanguage()))
                englishLangOption.setSelected(true);
            else
                systemDefaultLangOption.setSelected(true);

            // The name is cleared and then set to the GUI manager default, while style and size
            // below stay cleared.
            sessionManager.setProperty(FONT_NAME_PROP, null);

            //Platform default font name
            sessionManager.setProperty(FONT_NAME_PROP, fsa.getGUIManagerPrv().getDefaultFontName());
                
            sessionManager.setProperty(FONT_STYLE_PROP, null);
            sessionManager.setProperty(FONT_SIZE_PROP, null);

            sessionManager.setProperty(LOCALE_LANGUAGE_PROP, null);
            sessionManager.setProperty(ANTIALIASING_PROP, null);

            // The system look and feel is written only if getMainPanel found it among the
            // installed entries.
            if(defaultLookAndFeel != -1)
                sessionManager.setProperty(LOOK_AND_FEEL_PROP,
                                           lookAndFeels[defaultLookAndFeel].getClassName().toString());

            setProperties();

            // Restores the snapshots written over above; country and variant are not restored and
            // stay cleared.
            sessionManager.setProperty(LOOK_AND_FEEL_PROP, lookAndFeels[oldLookAndFeelIndex].getClassName().toString());
            sessionManager.setProperty(FONT_NAME_PROP, oldFontName);
            sessionManager.setIntProperty(FONT_STYLE_PROP, oldFontStyle);
            sessionManager.setIntProperty(FONT_SIZE_PROP, oldFontSize);
            sessionManager.setProperty(LOCALE_LANGUAGE_PROP, oldLanguage);
            sessionManager.setBooleanProperty(ANTIALIASING_PROP, oldAntialiasingValue);
        }
    }

    /**
     * Always true, whatever the state of the tab.
     */
    public boolean getDefault()
    {
        return true;
    }
}
