/*
 * Edits an MSI template through a MsiDatabase. startChanging opens the template path, the setters
 * run SQL UPDATE or INSERT text through views or write summary info, and saveChanges commits and
 * closes. Values are pasted into the SQL text, so literal rejects any value that contains a single
 * quote. Each helper opens its own view, record or summary handle and closes it in finally,
 * dropping close errors so the first exception is the one that propagates. The database object is
 * created in the constructor but gets no handle until startChanging.
 */
package com.telteno.fsa.product.msi;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.UUID;

public class MsiPackageImpl implements MsiPackage
{
    public static final String UNINSTALL_CUSTOM_ACTION = "UninstallProducts";

    /**
     * The error code that literal puts on its own MsiError when a value is refused.
     */
    private static final int ERROR_BAD_QUERY_SYNTAX = 1615;

    /**
     * A random UUID "123e4567-e89b-12d3-a456-426614174000" becomes
     * "{123E4567-E89B-12D3-A456-426614174000}"; the fixed locale keeps the upper-casing
     * independent of the default locale.
     */
    public static String generateMsiGuid()
    {
        return '{' + UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH) + '}';
    }

    private File msiTemplate;

    private MsiDatabase database;

    public MsiPackageImpl(File msiTemplateFile)
            throws FileNotFoundException
    {
        // Rejects directories and missing paths with FileNotFoundException, before any database
        // object exists.
        if (!msiTemplateFile.isFile() || !msiTemplateFile.exists())
        {
            throw new FileNotFoundException();
        }
        this.msiTemplate = msiTemplateFile;
        database = createDatabase();
    }

    public void startChanging()
            throws MsiException
    {
        database.open(msiTemplate.getAbsolutePath());
    }

    public void saveChanges()
            throws MsiException
    {
        // If commit throws, the finally still closes the database and drops any close error, so
        // the commit exception is the one thrown.
        try
        {
            database.commit();
            database.close();
        }
        finally
        {
            if (database != null)
            {
                try
                {
                    database.close();
                }
                catch (MsiException ignore)
                {
                }
            }
        }
    }

    public void dontSaveChanges()
            throws MsiException
    {
        database.close();
    }

    public void setProperty(String property, String value)
            throws MsiException
    {
        // setProperty("ProductVersion", "1.2.3") gives UPDATE `Property` SET `Value`='1.2.3' WHERE
        // `Property`='ProductVersion'. Only existing rows change; addProperty inserts a new row
        // instead.
        String query = "UPDATE `Property` SET `Value`='" +
                literal(value) +
                "' WHERE `Property`='" +
                literal(property) + "'";
        executeQuery(query);
    }

    public void addProperty(String property, String value)
            throws MsiException
    {
        String query = "INSERT INTO `Property` (`Property`, `Value`) VALUES ('" +
                literal(property) +
                "', '" +
                literal(value) +
                "')";
        executeQuery(query);
    }

    /**
     * Returns the value unchanged unless it contains a single quote. A null passes through, and
     * string concatenation then writes the text null into the query.
     */
    private static String literal(String value)
            throws MsiException
    {
        if (value != null && value.indexOf('\'') >= 0)
        {
            MsiError error = new MsiError();
            error.setErrorCode(ERROR_BAD_QUERY_SYNTAX);
            error.setErrorMesssage("Value cannot contain a single quote: " + value);
            throw new MsiException(error);
        }
        return value;
    }

    private void executeQuery(String query)
            throws MsiException
    {
        MsiView view = null;
        try
        {
            view = database.openView(query);
            // A null record is sent to native code as handle 0, since these queries have no ?
            // placeholder.
            view.execute(null);
            view.closeView();
        }
        finally
        {
            if (view != null)
            {
                try
                {
                    view.close();
                }
                catch (MsiException ignore)
                {
                }
            }
        }
    }

    public void setSummaryProperty(int propertyId, String value)
            throws MsiException
    {
        MsiSummaryInfo summaryInfo = null;
        try
        {
            // MsiInstallationPackageCreator passes id 9 here with the package code. The value is
            // persisted before the handle is closed.
            summaryInfo = database.getSummaryInfo();
            summaryInfo.setProperty(propertyId, value);
            summaryInfo.persist();
            summaryInfo.close();
        }
        finally
        {
            if (summaryInfo != null)
            {
                try
                {
                    summaryInfo.close();
                }
                catch (MsiException ignore)
                {
                }
            }
        }
    }

    public void setUninstallCustomActionCommand(String command)
            throws MsiException
    {
        MsiView view = null;
        try
        {
            // Only the command needs literal, because the action name is a constant. If literal
            // throws, view is still null and the finally does nothing.
            String query = "UPDATE `CustomAction` SET `Target`='" +
                    literal(command) +
                    "' WHERE `Action`='" +
                    UNINSTALL_CUSTOM_ACTION +
                    "'";
            view = database.openView(query);
            view.execute(null);
            view.closeView();
        }
        finally
        {
            if (view != null)
            {
                try
                {
                    view.close();
                }
                catch (MsiException ignore)
                {
                }
            }
        }
    }

    public void insertCab(File cab)
            throws MsiException
    {
        MsiView view = null;
        MsiRecord record = null;
        try
        {
            // The return value is ignored. The call only rejects a quoted name, because
            // getSqlQuery pastes the name into the SQL unchecked.
            literal(cab.getName());
            view = database.openView(getSqlQuery(cab));
            // One field, numbered 1, fills the single ? placeholder. setStream loads it from the
            // cab's absolute path, so data1.cab is inserted as the stream named data1.cab.
            record = view.createRecord(1);
            record.setStream(1, cab.getAbsolutePath());
            view.execute(record);
            view.closeView();
            record.close();
            view.close();
        }
        finally
        {
            if (record != null)
            {
                try
                {
                    record.close();
                }
                catch (MsiException ignore)
                {
                }
            }
            if (view != null)
            {
                try
                {
                    view.close();
                }
                catch (MsiException ignore)
                {
                }
            }
        }
    }

    private String getSqlQuery(File cab)
    {
        return "INSERT INTO `_Streams` (`Name`, `Data`) VALUES ('" + cab.getName() + "', ?)";
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialised.
     */
    protected MsiDatabase createDatabase()
    {
        return new MsiDatabaseImpl();
    }
}
