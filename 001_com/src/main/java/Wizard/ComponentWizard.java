package Wizard;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Wizard made of a linear sequence of PagePanels.
 */
public abstract class ComponentWizard implements Debug
{
    /**
     * One trace object shared by this class and all its subclasses.
     */
    protected static JTrace T = JTrace.CREATE_TRACE(ComponentWizard.class);
    public static boolean debugOn = false;

    public static final String REQUESTED_INSTALL_MODE = "RequestInstallMode";

    public static final int DO_NOT_INSTALL = 0;
    public static final int INSTALL_IF_NEWER = 1;
    public static final int REINSTALL = 2;

    public String BUNDLE_NAME;

    public String productInstallMode = null;

    protected Vector wizardPages = null;
    protected String workDirPath = null;
    public static final String SETTINGS_FILE = "prodsett.ini";

    public static final String DEFAULTS_FILE = "defaults.ini";

    // If no resources were found, the wizard will use the default strings
    // provided in the source code.
    protected boolean useDefaultStrings = false;
    /**
     * Stays null when the bundle is missing; useDefaultStrings then tells callers to fall back.
     */
    protected ResourceBundle wizardResource = null;

    /** Gets first page of wizard. */
    public PagePanel getFirstPage()
    {
        if( wizardPages != null )
        {
            // Needs at least one page; an empty vector throws ArrayIndexOutOfBoundsException.
            return(PagePanel)wizardPages.elementAt( 0 );
        }
        return null;
    }

    /** Returns the requested product install mode, represented as a string:
     *      0: Means not to install at all.
     *      1: Means to first check the version and then install.
     *      2: Means reinstallation.
     *
     * @return String representing the requested install mode or null...
     */

    protected String getInstallMode()
    {
        return productInstallMode;
    }

    /** Gets last page of wizard. */
    public PagePanel getLastPage()
    {
        if( wizardPages != null )
        {
            // Relies on getNPages() matching the vector size; a larger count throws, a smaller one
            // hides pages.
            return(PagePanel)wizardPages.elementAt( getNPages()-1 );
        }
        return null;
    }

    /** Returns the number of pages in the wizard. */
    protected abstract int getNPages();

    /** Gets following page of wizard, or null if this is the last page.
     @param currentPage Page that comes before the returned page. */
    public PagePanel getNextPage( PagePanel currentPage )
    {
        // A page not in the wizard gives index -1, which is below the limit, so the first page is
        // returned.
        int pageIndex = wizardPages.indexOf( currentPage );
        if( pageIndex < getNPages()-1 )
        {
            return(PagePanel)wizardPages.elementAt( pageIndex+1 );
        }
        return null;
    }

    /** Gets previous page, or null if this is the first page.
     @param currentPage Page that comes after the returned page. */
    public PagePanel getPreviousPage( PagePanel currentPage )
    {
        // A page not found gives -1, so null is returned.
        int pageIndex = wizardPages.indexOf( currentPage );
        if( pageIndex > 0 )
        {
            return(PagePanel)wizardPages.elementAt( pageIndex-1 );
        }
        return null;
    }

    /** Gets the path to the work directory. */
    public String getWorkDir()
    {
        return workDirPath;
    }

    /** Reads default settings from an ini file. */
    public abstract void loadDefaults( String filename ) throws IOException;

    /** Loads the pages of the wizard. */
    public abstract void loadPages( WizardDialog parentDialog, String labelMap );

    /** Tries to read properties from given PROPERTIES_NAME (like foo.properties)
     * into ResourceBundle.
    */
    protected void readProperties( String PROPERTIES_NAME )
    {
        // Try to get translated strings; if they are missing,
        // use the default strings.

        T.NEXT_LEVEL();
        T.TRACE( "reading properites for: " + PROPERTIES_NAME );

        try
        {
            // Uses the default locale. Success does not reset useDefaultStrings, so a failure in
            // an earlier call keeps it true.
            wizardResource = ResourceBundle.getBundle( PROPERTIES_NAME );
            T.TRACE( "read properties: " + wizardResource );
            T.PREV_LEVEL();
        }
        catch( MissingResourceException ex )
        {
            useDefaultStrings = true;
            T.TRACE( "Could not read properties, using default strings" );
            T.PREV_LEVEL();
        }
    }

    /** Sets the requested install mode. Takes in three values
     *      represented as integers, namely
     *      0: Means not to install at all.
     *      1: Means to first check the version and then install.
     *      2: Means reinstallation.
     *
     * @param mode - integer representing the requested install mode...
     */

    public void setInstallMode( int mode )
    {
        // Any value outside 0..2 is stored as "0", the same as DO_NOT_INSTALL.
        switch( mode )
        {
            case DO_NOT_INSTALL: productInstallMode = new String( "0" ); // Do nothing
                break;
            case INSTALL_IF_NEWER: productInstallMode = new String( "1" ); // Check version first
                break;
            case REINSTALL: productInstallMode = new String( "2" ); // Reinstall...
                break;
            default:
                productInstallMode = new String( "0" ); // Something is wrong !!!
        }
    }

    /** Sets the requested install mode from its string value:
     *      0: Means not to install at all.
     *      1: Means to first check the version and then install.
     *      2: Means reinstallation.
     *
     * @param mode - string representing the requested install mode...
     */
    public void setInstallMode( String mode )
    {
        // The string is stored unchecked, so values outside 0..2 pass through; a null mode throws
        // NullPointerException.
        productInstallMode = new String( mode );

    }

    /** Sets the path to the work directory. */
    public void setWorkDir( String dir )
    {
        workDirPath = dir;
    }

    /** Writes current settings into an ini file. */
    public abstract void writeIniFile( String filename ) throws IOException;
}
