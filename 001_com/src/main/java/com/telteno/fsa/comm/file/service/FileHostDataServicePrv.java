/*
 * Carries out host data work on package files kept by a CommDirectory. Retrieval and enumeration
 * walk the given domain trees and collect every Host into a map keyed by its ID string. They pass
 * that map, with the package type, to a stream class. Deletion removes package locations named
 * directly in a list or found under Host nodes of listed domains. Acknowledgement rewrites each
 * file in place: trap packages as INI files with a Checked entry, report packages by patching an
 * ack value inside comments. Deletion and acknowledgement are refused while the session manager
 * reports read-only mode.
 */
package com.telteno.fsa.comm.file.service;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.io.FIOException;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageType;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.comm.file.CommDirectory;
import com.telteno.fsa.comm.file.FileEnumerateHostDataInputStream;
import com.telteno.fsa.comm.file.FileGetHostDataInputStream;
import com.telteno.fsa.comm.service.HostDataServicePrv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public final class FileHostDataServicePrv implements HostDataServicePrv
{
    /**
     * Byte patterns that updateAckStateInDocBytes matches in raw report bytes to find comments of
     * the form <!-- ack = 0 -->.
     */
    private static final byte[] AckParam = StringUtils.getAsciiBytes("ack");
    private static final byte[] commentStart = StringUtils.getAsciiBytes("<!--");
    private static final byte[] commentEnd = StringUtils.getAsciiBytes("-->");
    private static final byte[] equalSign = StringUtils.getAsciiBytes("=");

    /**
     * Source of the session manager that is consulted for read-only mode.
     */
    private final FsaPrivateApi    fsa;
    /**
     * Resolves package types and package directories, and lists the package locations of a host.
     */
    private final CommDirectory    manager;

    public FileHostDataServicePrv(FsaPrivateApi _fsa, CommDirectory _manager) {
        fsa     = _fsa;
        manager = _manager;
    }

    


    public MultiplePackageInputStream enumerateHostData (List<? extends Domain> domains,
                                                        int               packageTypeID,
                                                        boolean           counter
                                                       )
                                                        throws IOException
    {
        return enumerateHostDataImpl(domains, packageTypeID, counter);
    }


    /**
     * Recurses through the domain tree. Only Host nodes have their packages of the given type
     * listed and deleted, but the children of every node, hosts included, are visited. A location
     * that fails to delete is skipped, so one failing file does not stop the rest.
     */
    private void internalDeleteHostData (Domain domain, int packageTypeID) throws IOException
    {
        if (domain instanceof Host) {
            Enumeration e = manager.enumeratePackages (packageTypeID, new Object[]{domain});
            while (e.hasMoreElements()) {
                PackageLocation location = (PackageLocation)e.nextElement();
                try {
                    location.delete();
                }
                catch (IOException io) {/*NOP*/}
            }
        }

        for (int i=0; i<domain.getChildCount(); i++)
            internalDeleteHostData (domain.getChildAt(i), packageTypeID);
    }


    /**
     * Delete a set of packages, and the packages of all hosts
     * under the given domains.
     * All packages in the list must be of the same type.
     * If a package cannot be deleted, it is skipped and the
     * remaining entries are processed.
     */
    public void deleteHostData (List list, int packageTypeID)
            throws IOException, IllegalArgumentException
    {
        // Checked before any entry is touched, so nothing is deleted in read-only mode.
        if ( fsa.getSessionManagerPrv().isReadOnlyMode())
            throw new IllegalArgumentException("in read-only mode this command is not allowed");

        // Walks the list from its last entry to its first; entries that are neither a
        // PackageLocation nor a Domain are ignored.
        for (int i=list.size(); --i>=0; )
        {
            Object obj = list.get(i);
            if (obj instanceof PackageLocation) {
                PackageLocation location = (PackageLocation)obj;
	            try { location.delete(); }
                catch (IOException io) {/*NOP*/}
            }
            else
            if (obj instanceof Domain) {
                internalDeleteHostData ((Domain)obj, packageTypeID);
            }
        }
    }

    /**
     * Mark a set of packages as read or unread.
     * All packages in the list must be of the same type.
     */
    public void ackHostData (List list, int packageTypeID, boolean ackState)
            throws IOException, IllegalArgumentException
    {
        // Both checks run before any file is opened, so a rejected call changes nothing.
        if ( fsa.getSessionManagerPrv().isReadOnlyMode())
            throw new IllegalArgumentException("in read-only mode this command is not allowed");

        // only trap (6) and report (7) packages can be acknowledged
        if (packageTypeID != PackageTypes.TRAP &&
            packageTypeID != PackageTypes.AV_REPORT) {

            throw new IllegalArgumentException("this command does not support package type "+packageTypeID);
        }

        if (packageTypeID == PackageTypes.TRAP)
        {
            // Each entry is cast to PackageLocation, so any other object throws
            // ClassCastException. An exception from one file stops the loop: entries later in the
            // list, already handled by this backward walk, stay updated, and the rest are left
            // untouched.
            for (int i=list.size(); --i>=0; )
            {
                PackageLocation location = (PackageLocation)list.get(i);
                ackTrapPackageLocation (location, ackState);
            }
        }
        else {
            for (int i=list.size(); --i>=0; )
            {
                PackageLocation location = (PackageLocation)list.get(i);
                ackReportPackageLocation (location, ackState);
            }
        }
    }
    /**
     * Reads the whole report into memory, patches the ack values in that buffer, then writes the
     * full buffer back through the location's output stream.
     */
    private void ackReportPackageLocation (PackageLocation location, boolean ackState)
                                                throws IOException
    {
        DataOutputStream out         = null;
        InputStream in = null;
        byte[] docBytes    = null;

        try
        {
            // The buffer is sized from getSize(). readFully throws EOFException if the stream ends
            // before the buffer is filled, and that is reported as a cannotOpenReportFile error.
            long size = location.getSize();
            docBytes = new byte[(int)size];

            in = location.openInputStream();

            new DataInputStream (in).readFully (docBytes);
        }
        catch (IOException ex) {
            throw new FIOException(ResourceUtils.getDefaultResourceString("cannotOpenReportFile", new Object[]{location.getPath()}),
                                         ex,ResourceUtils.getResourceString("cannotOpenReportFile", new Object[]{location.getPath()}));

        }
        finally {
            IOUtils.closeQuietly(in);
        }

        // Only single bytes are overwritten, so the buffer keeps its length and can be written
        // back as it is.
        updateAckStateInDocBytes (docBytes, ackState);

        try
        {
            out = new DataOutputStream (location.openOutputStream());
            out.write (docBytes);
            out.close();
        }
        catch (IOException ex){
            throw new FIOException(ResourceUtils.getDefaultResourceString("cannotWriteReportFile", new Object[]{location.getPath()}),
                                         ResourceUtils.getResourceString("cannotWriteReportFile", new Object[]{location.getPath()}));
        }
        finally {
            IOUtils.closeQuietly(out);
        }
    }
    /**
     * Scans the whole buffer and sets the value byte of every <!-- ack = x --> comment. For <!--
     * ack=0 --> at index 0: the marker ends at 4, skipSpaces moves to 5 where ack matches, the
     * equals sign sits at 8, and the value byte at 9 is overwritten with '1' or '0'.
     */
    private void updateAckStateInDocBytes ( byte[] docBytes, boolean ackState)
            throws IOException
    {
        int offset;
        int docLen = docBytes.length;

        /*
             SubmissionType1  Number1 Number2 <!-- ack=0 -->
             ...
             <!--    ack   =   0     -->

         */
        for (int i=0; i<docLen; i++)
        {
            if (equals(docBytes, i, commentStart)) {
                // comment starts
                i = offset = skipSpaces (docBytes, i+commentStart.length);
                // If ack or the equals sign does not follow, the scan jumps from the last matched
                // position to just past the next -->, so text inside a comment is never taken for
                // a new <!--. A comment with no closing --> makes findBytes throw.
                if (equals(docBytes, i, AckParam)) {
                    i = offset = skipSpaces (docBytes, i+AckParam.length);
                    if (equals(docBytes, i, equalSign)) {
                        i = offset = skipSpaces (docBytes, i+equalSign.length);

                        // The first byte after the equals sign and any spaces is replaced,
                        // whatever it held; continue then resumes scanning right after it.
                        docBytes[i] = (byte)(ackState ? '1' : '0');
                        continue;
                    }
                }
                // the comment does not have ack param
                // skip the comment
                i += (findBytes (docBytes, offset, commentEnd) - i) + commentEnd.length;
            }
        }
    }
    /**
     * Returns the first index at or after offset whose byte is not whitespace per
     * Character.isSpace, or bytes.length if the rest is all whitespace. A byte cast to char is
     * sign-extended, so bytes from 0x80 up never count as spaces.
     */
    private static int skipSpaces (byte bytes[], int offset)
    {
        for (int len=bytes.length;
                len-offset > 0 &&  Character.isSpace ((char)bytes[offset]);
                offset++);
        return offset;
    }
    /**
     * Returns the index of the first occurrence of bytes2 at or after offset; the loop stops once
     * fewer than bytes2.length bytes remain. No occurrence throws an FIOException naming the
     * missing sequence, so an unterminated comment reports -->.
     */
    private static int findBytes (byte bytes1[], int offset, byte[] bytes2)
            throws IOException
    {
        for (int len1=bytes1.length, len2=bytes2.length;
                len1-offset >= len2;
                offset++)
        {
            if (equals(bytes1, offset, bytes2))
                return offset;
        }
        throw new FIOException(ResourceUtils.getDefaultResourceString("missing", new Object[]{new String(bytes2)}),
                                     ResourceUtils.getResourceString("missing",new Object[]{new String(bytes2)}));
    }

    /** If buffer begins with bytes from specified offset
     ** then true is returned
     ** otherwise false is returned
     */
    private static boolean equals (byte bytes1[], int offset, byte[] bytes2)
    {
        // Guards the index range, so callers can probe near or past the end of the buffer without
        // an ArrayIndexOutOfBoundsException.
        if (bytes1.length - offset < bytes2.length)
            return false;

        for (int i=bytes2.length; --i>=0; )
            if (bytes1[i+offset] != bytes2[i])
                    return false;
        return true;
    }


    /**
     * Loads the trap file as an INI document and finds the alert section named by the Alert0 key
     * of the Entries section. It sets that section's Checked key, then writes the whole document
     * back through the location's output stream.
     */
    private void ackTrapPackageLocation (PackageLocation location, boolean ackState)
        throws                              IOException
    {

        OutputStream out      = null;
        IniFile          ini;

        //-----------------------------
        // Load trap from file
        //-----------------------------

        try
        {
            ini = new IniFile(location.openInputStream());
        }
        catch (IOException ex) {
            throw new FIOException(ResourceUtils.getDefaultResourceString("cannotOpenTrapFile", new Object[]{location.getName(), ex}),
                                         ex,ResourceUtils.getResourceString("cannotOpenTrapFile", new Object[]{location.getName(), ex}));
        }
        //-----------------------------
        // Set Checked state
        //-----------------------------

        String alertSection = ini.getString ("Entries", "Alert0");
        // A trap without Entries/Alert0 is treated as malformed, and the file is left unwritten.
        if (alertSection == null) {
            throw new FIOException(ResourceUtils.getDefaultResourceString("invalidFormatTrapFile", new Object[]{location.getName()}),
                                         ResourceUtils.getResourceString("invalidFormatTrapFile", new Object[]{location.getName()}));
        }

        // Acknowledging stores 1; clearing passes null instead of 0.
        ini.setString (alertSection, "Checked", ackState ? "1" : null);

        //-----------------------------
        // Save trap to file
        //-----------------------------

        try
        {
            out = location.openOutputStream();
            ini.writeTo (out);
            out.close();
        }
        catch (IOException ex) {
            throw new FIOException(ResourceUtils.getDefaultResourceString("cannotWriteToTrapFile", new Object[]{ex}),
                                         ex,ResourceUtils.getResourceString("cannotWriteToTrapFile", new Object[]{ex}));
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }
    }

    public MultiplePackageInputStream getHostData ( List<? extends Domain> domains
                                                    ,int     packageTypeID
                                                    ,boolean counter)
                                                    throws IOException
    {
        // This list overload keeps the caller's counter flag; the array overload below always
        // passes false.
        return getHD(null, domains, packageTypeID, counter);
    }


    public MultiplePackageInputStream getHostData ( Domain[] domains
                                                    ,int     packageTypeID
                                                    )
                                                    throws IOException
    {
        return getHD(domains, null, packageTypeID, false);
    }


    /*
     * Private method that implements the two GetHostData method
     */
    private MultiplePackageInputStream getHD ( Domain[] domains
                                              ,List      domainList
                                              ,int     packageTypeID
                                              ,boolean counter
                                              )
                                              throws IOException
    {
        PackageType type = manager.findPackageType( packageTypeID );
        Map          idToHost = new HashMap();

        // Exactly one of the two sources is expected to be non-null; the array is walked in order,
        // and the list from its end.
        if (domains != null) {
            for (Domain domain : domains)
                putHostIDs (domain, idToHost);
        }
        else {
            for (int i=domainList.size(); --i>=0; )
                putHostIDs ((Domain)domainList.get(i), idToHost);
        }

        // Unlike the enumeration path, only the type, the host map and the counter flag are
        // passed, with no directory or extension.
        return new FileGetHostDataInputStream(null, manager, type, idToHost, counter);
    }

    /**
     * Adds each Host in the subtree, keyed by ID string. A host reached through two listed domains
     * collapses to one entry, with the later put replacing the earlier. Children of every node are
     * visited, so hosts nested under hosts are found too.
     */
    private void putHostIDs (Domain domain, Map idToHost)
    {
        if (domain instanceof Host) {
            domain.getIDString();
            idToHost.put (domain.getIDString(), domain);
        }
        for (int i=domain.getChildCount(); --i>=0; )
            putHostIDs (domain.getChildAt(i), idToHost);
    }


    private MultiplePackageInputStream enumerateHostDataImpl(List domains,
                                                             int               packageTypeID,
                                                             boolean           counter
                                                                )
                                                                throws IOException
    {
        PackageType type = manager.findPackageType( packageTypeID );

        String ext   = type.getName() != null ? type.getName().toLowerCase (Locale.ENGLISH) : "";
        String dir   = manager.getPackageDir ( type, null );

        Map idToHost = new HashMap();

        for (int i=domains.size(); --i>=0; ) {
            Domain domain = (Domain)domains.get(i);
            putHostIDs ( domain, idToHost );
        }

        // Unlike getHD, this stream also receives the type ID, the package directory and the
        // lowercased extension along with the host map.
        return new FileEnumerateHostDataInputStream ( packageTypeID, null, manager, type, dir, ext, idToHost, counter );
    }

}
