/*
 * Gathers stateless helpers for the launcher. Message text comes from a per-package "string"
 * bundle keyed by the class's simple name; it is formatted with MessageFormat and can be shown in
 * an error dialog. The file and stream helpers wrap single operations in retry or polling loops
 * with fixed sleeps, and the timeout error text comes from the same bundle lookup.
 */
package com.telteno.common.launcher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;

final class LauncherUtil
{
    /**
     * Shows a modal error dialog with no parent window, titled by the titleShowMessage key.
     */
    static void showMessage (String message)
    {
        JOptionPane.showMessageDialog (null, message,
                getResource (LauncherUtil.class, "titleShowMessage"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Looks up "<SimpleName>.<key>" in bundle "<package>.string" through the owner's loader, with
     * nested class suffixes after '$' dropped. For example, LauncherZipFile with key notJARFile
     * reads "LauncherZipFile.notJARFile" from "com.telteno.common.launcher.string". A missing
     * bundle or key gives "".
     */
    static String getResource (Class owner, String key)
    {
        String strCaller = owner.getName ();
        final int i = strCaller.indexOf ('$');
        if (i != -1)
        {
            strCaller = strCaller.substring (0, i);
        }
        final ClassLoader classLoader = owner.getClassLoader ();
        String shortStrCaller;
        String propBundleBaseName;
        final int k = strCaller.lastIndexOf ('.');
        if (k != -1)
        {
            shortStrCaller = strCaller.substring (k+1);
            propBundleBaseName = strCaller.substring (0, k);
        }
        else
        {
            shortStrCaller = strCaller;
            propBundleBaseName = "";
        }
        try
        {
            final ResourceBundle resources = ResourceBundle.getBundle (
                    propBundleBaseName + ".string", Locale.getDefault (), classLoader);
            return resources.getString (shortStrCaller + '.' + key);
        }
        catch (MissingResourceException e)
        {
            return "";
        }
    }

    /**
     * A null argument prints as empty. Apostrophes are doubled first, so the text "can't read {0}"
     * with a.jar gives "can't read a.jar" instead of losing both the quote and the placeholder.
     */
    static String getResource (Class owner, String key, Object param1)
    {
        final String tmp = getResource(owner, key);
        if (param1 == null)
        {
            param1 = "";
        }
        return MessageFormat.format (preserveQuotes (tmp), param1);
    }

    /**
     * Only param1 is swapped from null to empty; param2 is passed unchanged.
     */
    static String getResource (Class owner, String key, Object param1, Object param2)
    {
        final String tmp = getResource(owner, key);
        if (param1 == null)
        {
            param1 = "";
        }
        return MessageFormat.format(preserveQuotes (tmp), param1, param2);
    }

    /**
     * MessageFormat reads two single quotes as one literal quote, so bundle text cannot use quotes
     * to escape braces.
     */
    private static String preserveQuotes (String msg)
    {
        return msg.replaceAll ("'", "''");
    }

    /**
     * Returns each line of the file as one untrimmed list entry, in order;
     * DataInputStream.readLine turns each byte into one char without decoding a charset. An empty
     * file gives an empty list.
     */
    static List<String> loadFileProperty (String fileName)
    throws IOException
    {
        final List<String> list = new ArrayList<String> ();
        DataInputStream in = null;
        try
        {
            in = new DataInputStream (new FileInputStream (fileName));
            String key;
            while ((key = in.readLine ()) != null)
            {
                list.add (key);
            }
            // The explicit close lets a close failure propagate, while the quiet close in finally
            // covers the path where an earlier step failed.
            in.close();
        }
        finally
        {
            IOUtils.closeQuietly (in);
        }
        return list;
    }

    /**
     * Polls available() every timeOutsleep ms and returns as soon as bytes are waiting. Once more
     * than timeout ms have passed, it throws with the timeoutElapsed text; with timeout 1000 and
     * sleep 100 that is about ten polls. Interrupts are swallowed and the wait continues.
     */
    static void waitTimeout (
            InputStream in,
            long timeout,
            long timeOutsleep)
    throws IOException
    {
        long begin = System.currentTimeMillis ();
        while (true)
        {
            if (in.available () > 0)
            {
                return;
            }
            try
            {
                Thread.sleep (timeOutsleep);
            }
            catch (InterruptedException ex)
            {
            }
            if (System.currentTimeMillis () > timeout + begin)
            {
                throw new IOException (getResource (LauncherUtil.class, "timeoutElapsed"));
            }
        }
    }

    /**
     * Tries up to count times, creating dest's parent folders before each try and sleeping timeout
     * ms after each failure. It returns false at once when dest has no parent, and returns false
     * without trying when count is 0.
     */
    static boolean renameTo (
            File src,
            File dest,
            int count,
            int timeout)
    {
        for (int i = 0; i < count; i++)
        {
            if (new File (dest.getAbsolutePath ()) .getParentFile () == null)
            {
                return false;
            }
            new File (dest.getAbsolutePath ()) .getParentFile () .mkdirs ();
            final boolean success = src.renameTo (dest);
            if (success)
            {
                return true;
            }
            try
            {
                Thread.sleep (timeout);
            }
            catch (InterruptedException ex)
            {
            }
        }
        return false;
    }

    /**
     * Retries the recursive delete up to count times, sleeping timeout ms after each failed try.
     */
    static boolean deleteDir (File dir, int count, int timeout)
    {
        for (int i = 0; i < count; i++)
        {
            if (deleteDir (dir))
            {
                return true;
            }
            try
            {
                Thread.sleep (timeout);
            }
            catch (InterruptedException intEx)
            {
            }
        }
        return false;
    }

    /**
     * A plain delete covers files and empty folders. Otherwise the children are removed
     * depth-first, ignoring any single failure, and the final delete decides the result.
     */
    private static boolean deleteDir (File dir)
    {
        if (dir.delete ())
        {
            return true;
        }
        if (dir.isDirectory ())
        {
            final File[] list = dir.listFiles ();
            if (list != null)
            {
                for (File file : list)
                {
                    if (file.isDirectory ())
                    {
                        deleteDir (file);
                    }
                    else
                    {
                        file.delete ();
                    }
                }
            }
        }
        return dir.delete ();
    }

    /**
     * Gives the modified UTF-8 byte length that writeUTF produces, minus its two-byte length
     * prefix; "aé" gives 3. An encoded length above 65535 makes writeUTF throw.
     */
    static int getLengthUTF8String (String str)
    throws IOException
    {
        final ByteArrayOutputStream byteOut = new ByteArrayOutputStream (str.length () << 2);
        final DataOutputStream dataOut = new DataOutputStream (byteOut);
        dataOut.writeUTF (str);
        return byteOut.toByteArray () .length - 2;
    }

    private LauncherUtil ()
    {
    }
}
