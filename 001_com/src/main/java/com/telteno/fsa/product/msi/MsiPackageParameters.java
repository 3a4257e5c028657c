/*
 * Holds the values MsiInstallationPackageCreator writes into a package. They are set once in the
 * constructor and then only read, with no null checks.
 */
package com.telteno.fsa.product.msi;

import java.io.File;

public final class MsiPackageParameters
{
    /**
     * The only string not checked by literal, because it goes to summary property 9, not to SQL.
     */
    private String packageCode;

    private String productName;

    private String productVersion;

    private String productCode;

    /**
     * Its name becomes the stream name and must contain no single quote. A null makes insertCab
     * throw NullPointerException.
     */
    private File cab;

    /**
     * Written to the Target of the UninstallProducts custom action; like the product name, version
     * and code, it must not contain a single quote or MsiPackageImpl refuses it.
     */
    private String uninstallCommand;

    /**
     * When true, ARPSYSTEMCOMPONENT is inserted with value "1"; when false, nothing is written.
     */
    private boolean hideInAddRemovePanel;

    public MsiPackageParameters(String packageCode,
                                String productName,
                                String productVersion,
                                String productCode,
                                File cab,
                                String uninstallCommand,
                                boolean hideInAddRemovePanel)
    {
        this.packageCode = packageCode;
        this.productName = productName;
        this.productVersion = productVersion;
        this.productCode = productCode;
        this.cab = cab;
        this.uninstallCommand = uninstallCommand;
        this.hideInAddRemovePanel = hideInAddRemovePanel;
    }

    public String getPackageCode()
    {
        return packageCode;
    }

    public String getProductName()
    {
        return productName;
    }

    public String getProductVersion()
    {
        return productVersion;
    }

    public String getProductCode()
    {
        return productCode;
    }

    public File getCab()
    {
        return cab;
    }

    public String getUninstallCommand()
    {
        return uninstallCommand;
    }

    public boolean isHideInAddRemovePanel()
    {
        return hideInAddRemovePanel;
    }
}
