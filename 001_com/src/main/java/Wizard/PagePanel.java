package Wizard;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;

import java.awt.event.ActionEvent;
import java.io.PrintStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**  Page panel of the wizard. Must provide components and actions for
 * handling in the main wizard. Setting of the page title and page image
 * is also done here.
 *
 *            ____________________________
 *           |                            |
 *           |                            |
 *           |                            |
 *           |                            |
 *           |      Page Panel            |
 * Wizard -> |      Swing Components      |
 *           |                            |
 *           |                            |
 *           |                            | <---Image
 *           |                            |
 *           |____________________________|
 */


public abstract class PagePanel extends JPanel implements Debug
{
    protected static JTrace T = JTrace.CREATE_TRACE(PagePanel.class);
    // If no resources were found, the wizard will use the default
    // strings provided in the source code.
    protected boolean useDefaultStrings = true;

    protected PropertyResourceBundle localizedStrings = null;

    // This is the parent wizard.
    public ComponentWizard parent = null;
    // This is the parent dialog.
    protected WizardDialog wDlg = null;

    public String pageTitle;

    public static PrintStream debugOutput = null;

    /** Does nothing and returns true. */
    public boolean cancelBtn_actionPerformed(ActionEvent e)
    {
        return true;
    }

    /** Does nothing and returns true. */
    public boolean finishBtn_actionPerformed(ActionEvent e)
    {
        return true;
    }

    /**
     * Returns the position of this page in wizard.
     * Returns -1 as this page can be in any index.
     * @return The index.
     */
    public static int getIndex()
    {
        // Being static, a subclass version hides this rather than overrides it; the call resolves
        // by the class named, not the page object.
        return -1;
    }

    /** Does nothing and returns true. */
    public boolean nextBtn_actionPerformed(ActionEvent e)
    {
        return true;
    }

    /** Sets the sizes, labels, actionListeners, and enable-mode of buttons.  The text is localized.
     */
    public abstract void setButtons();

    /** Sets default focus; does nothing by default.
    */
    public void setDefaultFocus()
    {
    }

    /**
     * Sets page image.
     */
    public abstract void setPageImage();

    /** Sets page title.
     */
    public abstract void setPageTitle();

    public abstract String toString();

    /** Does nothing and returns true. */
    public boolean previousBtn_actionPerformed(ActionEvent e)
    {
        return true;
    }

    /**
     * Strings is not stored, so localizedStrings stays null until readProperties is called.
     */
    protected PagePanel( ComponentWizard WizardIn, WizardDialog DialogIn, ResourceBundle Strings)
    {
        // The resource bundle is ignored.
        parent = WizardIn;
        wDlg = DialogIn;
    }

    /**
     * Reads strings from the properties file given as a parameter.
     * @param propertiesFile The properties file to read.
     */
    protected void readProperties( String propertiesFile)
    {
        try
        {
            T.TRACE("Reading properties from: " + propertiesFile + " for " + this);
            // The cast throws ClassCastException, which is not caught here, if the bundle found is
            // not a PropertyResourceBundle.
            PropertyResourceBundle p = (PropertyResourceBundle)
                    ResourceBundle.getBundle( propertiesFile , Locale.getDefault() );

            localizedStrings = p;
            // Cleared only after localizedStrings is assigned, so a false flag means the bundle is
            // present.
            useDefaultStrings = false;

            T.TRACE("Success.");
         }
         catch( MissingResourceException ex )
         {
             useDefaultStrings = true;
             T.TRACE("Could not read the properties, using the default strings.");
         }
    }

    protected PagePanel(ComponentWizard WizardIn, WizardDialog DialogIn)
    {
        parent = WizardIn;
        wDlg = DialogIn;
    }
}
