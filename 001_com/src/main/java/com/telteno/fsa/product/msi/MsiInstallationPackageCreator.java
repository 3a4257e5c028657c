package com.telteno.fsa.product.msi;

/*
 * Tool for creating a reconfigured Windows Installer package (MSI file). The
 * MSI file is reconfigured to have new GUIDs and a new set of files (cab-file).
 * 
 */
public final class MsiInstallationPackageCreator
{
    public static final String PRODUCT_NAME_PROPERTY = "ProductName";

    public static final String PRODUCT_VERSION_PROPERTY = "ProductVersion";

    public static final String PRODUCT_CODE_PROPERTY = "ProductCode";

    /**
     * Summary property 9 is the revision number, which Windows Installer treats as the package
     * code.
     */
    public static final int REVISION_NUMBER_ID = 9;

    /**
     * It is inserted rather than updated, so the insert fails if the template already has this
     * row.
     */
    public static final String HIDE_FROM_ADD_REMOVE_PANEL_PROPERTY = "ARPSYSTEMCOMPONENT";

    public void createInstallationPackage(MsiPackage msiPackage, MsiPackageParameters parameters)
            throws MsiException
    {
        // Every edit below needs the database that is opened here.
        msiPackage.startChanging();
        try
        {
            // Sets a new package code.
            msiPackage.setSummaryProperty(REVISION_NUMBER_ID, parameters.getPackageCode());

            // Sets info about the actual product.
            msiPackage.setProperty(PRODUCT_NAME_PROPERTY, parameters.getProductName());
            msiPackage.setProperty(PRODUCT_VERSION_PROPERTY, parameters.getProductVersion());
            msiPackage.setProperty(PRODUCT_CODE_PROPERTY, parameters.getProductCode());

            // Hides the product from Add/Remove Programs panel.
            if (parameters.isHideInAddRemovePanel())
            {
                msiPackage.addProperty(HIDE_FROM_ADD_REMOVE_PANEL_PROPERTY, "1");
            }

            // Sets the actual uninstall command to Windows Installer package.
            msiPackage.setUninstallCustomActionCommand(parameters.getUninstallCommand());

            // Inserts the customized cab file to the Windows Installer package.
            msiPackage.insertCab(parameters.getCab());

            // The commit happens only after every edit has succeeded. Any failing step skips it.
            msiPackage.saveChanges();
        }
        catch (MsiException ex)
        {
            // Closes without committing, so none of the partial edits are saved. A close failure
            // is ignored so that the original exception is the one rethrown.
            try
            {
                msiPackage.dontSaveChanges();
            }
            catch (MsiException ignore)
            {
            }
            throw ex;
        }
    }
}
