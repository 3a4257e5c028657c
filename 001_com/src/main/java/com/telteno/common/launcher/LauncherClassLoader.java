/*
 * Loads classes and resources from a list of jar paths, after first trying classes it already
 * defined and the system class path. JarQueue opens every jar up front and keeps a rotating
 * cursor: a lookup walks the jars from the cursor and leaves it on the jar that matched. The calls
 * that then read that jar's name, URL or stream must follow the lookup while the queue's monitor
 * is still held, as loadClassData and getResource do. Classes get the matching jar's URL as code
 * source, and close releases every jar.
 */
package com.telteno.common.launcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

final class LauncherClassLoader extends ClassLoader
{
    private static class JarQueue
    {
        private ZipFile [] jars   = null;
        private String  [] names  = null;
        private URL [] urls = null;
        private IOException [] ioEx = null;
        /**
         * Index of the current jar. Lookups move it and nothing resets it, so each search starts
         * at the jar of the last match.
         */
        private int counter = 0;

        /**
         * A path that fails to open leaves a null jar, with its IOException stored at the same
         * index in ioEx, so one bad jar does not stop the others. A path that cannot become a URL
         * leaves its URL slot null.
         */
        JarQueue (List jarNames)
        {
            names = new String [jarNames.size()];
            urls = new URL [jarNames.size()];
            for (int i = 0; i < jarNames.size(); i++)
            {
                names [i] = (String)jarNames.get(i);
                try
                {
                    urls [i] = new File (names [i]) .toURL ();
                }
                catch (MalformedURLException ex)
                {
                }
            }
            {
                jars    = new ZipFile [names.length];
                ioEx    = new IOException [names.length];
                for (int i = 0; i < jars.length; i++)
                {
                    try
                    {
                        jars    [i] = new LauncherZipFile (names [i]);
                    }
                    catch (IOException ex)
                    {
                        ioEx  [i] = ex;
                    }
                }
            }
        }

        /**
         * Tries each jar once, starting at the cursor. A miss or an unopened jar advances the
         * cursor with wrap-around, and a hit leaves it in place. With three jars, cursor 2 and the
         * entry only in jar 0, jar 2 misses, the cursor wraps to 0 and jar 0 matches. An empty
         * list returns null at once.
         */
        ZipEntry getEntryFromJars (String name)
        {
            for (int i = 0; i < jars.length; i++)
            {
                ZipEntry zipEntry = getEntryFromCurrentJar (name);
                if (zipEntry != null)
                {
                    return zipEntry;
                }
            }
            return null;
        }

        /**
         * Reads from the jar under the cursor, so the entry must come from the lookup just before.
         * If that jar failed to open, its stored open failure is thrown instead.
         */
        InputStream getInputStream (ZipEntry entry)
        throws IOException
        {
            if (jars [counter] != null)
            {
                InputStream in = null;
                try
                {
                    in = jars [counter].getInputStream (entry);
                    return in;
                }
                catch (IOException ioEx)
                {
                    IOUtils.closeQuietly (in);
                    throw ioEx;
                }
            }
            throw ioEx [counter];
        }

        String getCurrentJarName ()
        {
            return names [counter];
        }

        URL getCurrentJarNameURL ()
        {
            return urls [counter];
        }

        /**
         * Tries to close every jar even after a failure, then throws one IOException naming each
         * failed jar, each followed by ';'.
         */
        final void close ()
        throws IOException
        {
            StringBuilder buf = new StringBuilder ();
            boolean failed = false;
            for (int i = 0; i < jars.length; i++)
            {
                try
                {
                    if (jars [i] != null)
                    {
                        jars [i].close ();
                    }
                }
                catch (IOException ioEx)
                {
                    failed = true;
                    buf.append (names [i] + ";");
                }
            }
            if (failed)
            {
                throw new IOException ("TODO :" + buf);
            }
        }

        private ZipEntry getEntryFromCurrentJar (String name)
        {
            if (jars [counter] != null)
            {
                ZipEntry zipEntry = jars [counter] .getEntry (name);
                if (zipEntry == null)
                {
                    counterInc ();
                    return null;
                }
                return zipEntry;
            }
            counterInc ();
            return null;
        }

        private void counterInc ()
        {
            if (++counter >= names.length)
            {
                counter = 0;
            }
        }

        private String [] getJarNames ()
        {
            return names;
        }
    }

    private final JarQueue jars;

    LauncherClassLoader (List jarFileNames)
    {
        jars = new JarQueue (jarFileNames);
    }

    /**
     * Returns the queue's own array rather than a copy.
     */
    public String [] getJarNames ()
    {
        return jars.getJarNames ();
    }


    /**
     * Maps "a.b.C" to "a/b/C.class", reads it from the first matching jar and defines it with a
     * protection domain that grants AllPermission. A class missing from every jar surfaces as an
     * IOException.
     */
    @SuppressWarnings("deprecation")
    private Class loadClassData (String str)
    throws IOException
    {
        byte[] lbuf = null;
        InputStream is = null;
        try
        {
            final String fileName = str.replace ('.', '/') + ".class";
            URL currentJarName;
            synchronized (jars)
            {
                final ZipEntry zipEntry = jars.getEntryFromJars (fileName);
                if (zipEntry == null)
                {
                    throw new IOException ();
                }
                currentJarName = jars.getCurrentJarNameURL ();
                // Sized from the entry's recorded size and filled by repeated reads, because a
                // single read may return fewer bytes.
                lbuf = new byte [(int)zipEntry.getSize ()];
                is = jars.getInputStream (zipEntry);
                int offset = 0;
                while (offset < lbuf.length)
                {
                    offset += is.read (lbuf, offset, lbuf.length - offset);
                }
            }
            // The URL is taken inside the lock, so it belongs to the same jar the bytes came from.
            CodeSource code = new CodeSource (currentJarName, (Certificate[]) null);
            Permissions perms = new Permissions ();
            perms.add (new AllPermission ());
            ProtectionDomain domain = new ProtectionDomain (code, perms);
            
            return defineClass (str, lbuf, 0, lbuf.length, domain);
        }
        finally
        {
            IOUtils.closeQuietly (is);
        }
    }

    /**
     * Checks, in order, classes this loader already defined, the system class path, then the jars.
     * Only a failure in the jar step becomes a ClassNotFoundException, with the IOException as its
     * cause.
     */
    @Override
    public synchronized Class loadClass (String str, boolean flag)
    throws ClassNotFoundException
    {
        Class c = findLoadedClass (str);
        if (c == null)
        {
            try
            {
                c = findSystemClass (str);
            }
            catch (ClassNotFoundException e)
            {
            }
            if (c == null)
            {
                try
                {
                    c = loadClassData (str);
                }
                catch (IOException e)
                {
                    throw new ClassNotFoundException (null, e);
                }
            }
        }
        if (flag)
        {
            resolveClass (c);
        }
        return c;
    }

    /**
     * Searches only the jars, not the system class path, and returns null when none has the entry.
     * The URL is built from the jar path as given, so jar lib/a.jar and resource x/y.txt give
     * jar:file:lib/a.jar!/x/y.txt.
     */
    @Override
    public URL getResource (String str)
    {
        final String jarName;
        synchronized (jars)
        {
            final ZipEntry zipEntry = jars.getEntryFromJars (str);
            if (zipEntry == null)
            {
                return null;
            }
            jarName = jars.getCurrentJarName ();
        }
        try
        {
            return new URL ("jar:file:" + jarName + "!/" + str);
        }
        catch (MalformedURLException ex)
        {
            throw new RuntimeException (ex);
        }
    }

    /**
     * Returns null both when no jar holds the resource and when opening its URL fails.
     */
    @Override
    public InputStream getResourceAsStream (String str)
    {
        try
        {
            final URL url = getResource (str);
            if (url == null)
            {
                return null;
            }
            return url.openStream ();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    void close ()
    throws IOException
    {
        if (jars != null)
        {
            jars.close ();
        }
    }
}
