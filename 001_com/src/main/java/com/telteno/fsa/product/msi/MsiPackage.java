/*
 * Steps for editing an installer package. startChanging comes first, then the setters and
 * insertCab, then saveChanges or dontSaveChanges ends the session. MsiInstallationPackageCreator
 * follows this order and calls dontSaveChanges when any step throws.
 */
package com.telteno.fsa.product.msi;

import java.io.File;

public interface MsiPackage
{
    void startChanging()
            throws MsiException;

    void saveChanges()
            throws MsiException;

    void dontSaveChanges()
            throws MsiException;

    void setProperty(String property, String value)
            throws MsiException;

    void addProperty(String property, String value)
            throws MsiException;

    void setSummaryProperty(int propertyId, String value)
            throws MsiException;

    void setUninstallCustomActionCommand(String command)
            throws MsiException;

    void insertCab(File cab)
            throws MsiException;
}
