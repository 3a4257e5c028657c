/*
 * Builds the URL strings for commands sent to an FSMS server over HTTP. Each method writes a query
 * that begins "?FSMSCommand=<command>", adds its parameters and prepends a base location. That
 * location comes from the HttpManager's server location name, from an HttpPackageLocation's server
 * URL, or from a string argument. Identity arrays become numbered parameters, using
 * Host.getIDString for Host elements and toString for the rest, and each value is URL-encoded as
 * UTF-8 by encode. Commands, type ids and session ids are appended without encoding. The class
 * keeps no state, and its private constructor blocks instances from outside.
 */
package com.telteno.fsa.comm.http;

import NortaZo.TelteNo.Administrator.domain.Host;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helper methods for compiling command strings.
 */
public final class FSMSRequestCompiler {
    /**
     * Builds a directory-level command whose Type is the directory id, followed by numbered
     * identities and the manager's session. For example, directory id 3 with identities {a Host,
     * "a b"} gives "<location>?FSMSCommand=<command>&Type=3&Identity0=<host
     * id>&Identity1=a+b&SessionID=<session>". URLEncoder turns the space into "+".
     */
    static String compileDirectoryDelete(
            final String command,
            final HttpPackageDirectory directory,
            final HttpManager manager)
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append(command);
        buf.append("&");
        buf.append("Type");
        buf.append("=");
        // Type carries the directory id here, not a package type id as in compileRequest.
        buf.append(directory.getPackageDirectoryID());

        // A null or empty identity array adds no Identity parameters. The elements are not
        // null-checked, so a null element fails at toString.
        if(directory.getIdentities() != null) {
            for(int i=0; i<directory.getIdentities().length; i++) {
                buf.append("&");
                buf.append("Identity");
                // The index is part of the parameter name (Identity0, Identity1, ...), so the
                // array order decides which value gets which name.
                buf.append(i);
                buf.append("=");
                // Host elements are sent by their ID string rather than by toString.
                if(directory.getIdentities()[i] instanceof Host) {
                    // Encoding keeps characters such as "&", "=" and spaces inside a value from
                    // splitting or ending the query.
                    final String temp = encode(((Host) directory.getIdentities()[i]).getIDString());
                    buf.append(temp);
                }
                else {
                    final String temp = encode(directory.getIdentities()[i].toString());
                    buf.append(temp);
                }
            }
        }
        buf.append("&");
        buf.append("SessionID");
        buf.append("=");
        buf.append(manager.getSessionID());
        // The query is joined to the location name with no separator beyond its leading "?", so
        // the name must be the bare endpoint.
        return manager.getServerLocation().getServerLocationName() + buf;
    }

    /**
     * Builds a single-package request entirely from the package location: its type id, identities,
     * optional file name, session id and server URL. No manager is involved.
     */
    static String compileRequest(
            final String command,
            final HttpPackageLocation pack)
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append(command);
        buf.append("&");
        buf.append("Type");
        buf.append("=");
        buf.append(pack.getPackageTypeID());

        if(pack.getIdentities() != null) {
            for(int i=0; i<pack.getIdentities().length; i++) {
                buf.append("&");
                buf.append("Identity");
                buf.append(i);
                buf.append("=");
                if(pack.getIdentities()[i] instanceof Host) {
                    final String temp = encode(((Host) pack.getIdentities()[i]).getIDString());
                    buf.append(temp);
                }
                else {
                    final String temp = encode(pack.getIdentities()[i].toString());
                    buf.append(temp);
                }
            }
        }

        // FileName is left out when the package has no name.
        if(pack.getName() != null) {
            buf.append("&");
            buf.append("FileName");
            buf.append("=");
            final String temp = encode(pack.getName());
            buf.append(temp);
        }
        buf.append("&");
        buf.append("SessionID");
        buf.append("=");
        buf.append(pack.getSessionID());
        return pack.getServerUrl() + buf;
    }

    /**
     * Builds a "Delete" request from loose arguments rather than a package object. The type,
     * identities and optional file name come from the caller, and the session and location come
     * from the manager.
     */
    static String compileDeletePackages(
            final HttpManager manager,
            final int id,
            final Object[] identities,
            final String name)
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append("Delete");
        buf.append("&");
        buf.append("Type");
        buf.append("=");
        buf.append(id);

        if(identities != null) {
            for(int i=0; i<identities.length; i++) {
                buf.append("&");
                buf.append("Identity");
                buf.append(i);
                buf.append("=");
                if(identities[i] instanceof Host) {
                    final String temp = encode(((Host) identities[i]).getIDString());
                    buf.append(temp);
                }
                else {
                    final String temp = encode(identities[i].toString());
                    buf.append(temp);
                }
            }
        }

        if(name != null) {
            buf.append("&");
            buf.append("FileName");
            buf.append("=");
            final String temp = encode(name);
            buf.append(temp);
        }
        buf.append("&");
        buf.append("SessionID");
        buf.append("=");
        buf.append(manager.getSessionID());
        return manager.getServerLocation().getServerLocationName() + buf;
    }

    /**
     * Builds a command that names a source and a target package, with a Source or Target prefix on
     * every parameter. Both identity lists are numbered from 0. The target contributes only its
     * type, identities and name.
     */
    static String compileRequestForTwoPackages(
            final String command,
            final HttpPackageLocation source,
            final HttpPackageLocation target,
            final boolean overwrite)
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append(command);
        buf.append("&");
        buf.append("SourceType");
        buf.append("=");
        buf.append(source.getPackageTypeID());
        if(source.getIdentities() != null) {
            for(int i=0; i<source.getIdentities().length; i++) {
                buf.append("&");
                buf.append("SourceIdentity");
                buf.append(i);
                buf.append("=");
                if(source.getIdentities()[i] instanceof Host) {
                    final String temp = encode(((Host) source.getIdentities()[i]).getIDString());
                    buf.append(temp);
                }
                else {
                    final String temp = encode(source.getIdentities()[i].toString());
                    buf.append(temp);
                }
            }
        }
        if(source.getName() != null) {
            buf.append("&");
            buf.append("SourceFileName");
            buf.append("=");
            final String temp = encode(source.getName());
            buf.append(temp);
        }
        buf.append("&");
        buf.append("TargetType");
        buf.append("=");
        buf.append(target.getPackageTypeID());
        if(target.getIdentities() != null) {
            for(int i=0; i<target.getIdentities().length; i++) {
                buf.append("&");
                buf.append("TargetIdentity");
                buf.append(i);
                buf.append("=");
                if(target.getIdentities()[i] instanceof Host) {
                    final String temp = encode(((Host) target.getIdentities()[i]).getIDString());
                    buf.append(temp);
                }
                else {
                    final String temp = encode(target.getIdentities()[i].toString());
                    buf.append(temp);
                }
            }
        }
        if(target.getName() != null) {
            buf.append("&");
            buf.append("TargetFileName");
            buf.append("=");
            final String temp = encode(target.getName());
            buf.append(temp);
        }
        // Overwrite is sent as "1" for true and "0" for false.
        buf.append("&");
        buf.append("Overwrite");
        buf.append("=");
        if(overwrite) {
            buf.append("1");
        }
        else {
            buf.append("0");
        }
        buf.append("&");
        buf.append("SessionID");
        buf.append("=");
        // Only the source's session id and server URL are read, so the request always goes to the
        // source's server.
        buf.append(source.getSessionID());
        return source.getServerUrl() + buf;
    }

    /**
     * Builds a "GetPackagesCount" request for one package type, optionally narrowed by identities.
     */
    static String compileGetPackagesCount(
            final HttpManager manager,
            final int packageTypeID,
            final Object[] identities)
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append("GetPackagesCount");
        buf.append("&");
        buf.append("Type");
        buf.append("=");
        buf.append(packageTypeID);
        if(identities != null) {
            for(int i=0; i<identities.length; i++) {
                buf.append("&");
                buf.append("Identity");
                buf.append(i);
                buf.append("=");
                if(identities[i] instanceof Host) {
                    final String temp = encode(((Host) identities[i]).getIDString());
                    buf.append(temp);
                }
                else {
                    final String temp = encode(identities[i].toString());
                    buf.append(temp);
                }
            }
        }
        buf.append("&");
        buf.append("SessionID");
        buf.append("=");
        buf.append(manager.getSessionID());
        return manager.getServerLocation().getServerLocationName() + buf;
    }

    /**
     * Builds an enumeration request for a package type and its identities, with an All selector.
     */
    static String compileManagerRequestEnumerate(
            final HttpManager manager,
            final String command,
            final int packageTypeID,
            final Object[] identities,
            final int all)
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append(command);
        buf.append("&");
        buf.append("Type");
        buf.append("=");
        buf.append(packageTypeID);
        if(identities != null) {
            for(int i=0; i<identities.length; i++) {
                buf.append("&");
                buf.append("Identity");
                buf.append(i);
                buf.append("=");
                if(identities[i] instanceof Host) {
                    final String temp = encode(((Host) identities[i]).getIDString());
                    buf.append(temp);
                }
                else {
                    final String temp = encode(identities[i].toString());
                    buf.append(temp);
                }
            }
        }
        buf.append("&");
        buf.append("All");
        buf.append("=");
        // Only 0, 1 and 2 produce a value. Any other number leaves the parameter empty, so all=5
        // yields "&All=&SessionID=...".
        if(all == 0) {
            buf.append("0");
        }
        else if(all == 1) {
            buf.append("1");
        }
        else if(all == 2) {
            buf.append("2");
        }
        buf.append("&");
        buf.append("SessionID");
        buf.append("=");
        buf.append(manager.getSessionID());
        return manager.getServerLocation().getServerLocationName() + buf;
    }

    /**
     * Takes the base URL and the session value as arguments instead of reading them from a
     * manager. The value is written as the SessionID parameter.
     */
    static String compileManagerRequestCloseOrRefresh(
            final String serverUrl,
            final String command,
            final long value)
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append(command);
        buf.append("&");
        buf.append("SessionID");
        buf.append("=");
        buf.append(value);
        return serverUrl + buf;
    }

    /**
     * Builds the "OpenSession" request. Mode is "1" for true and "0" for false, and the request
     * carries no SessionID parameter.
     */
    static String compileManagerRequestOpen(
            final String serverUrl,
            final boolean mode)
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append("OpenSession");
        buf.append("&");
        buf.append("Mode");
        buf.append("=");
        if(mode) {
            buf.append("1");
        }
        else {
            buf.append("0");
        }
        return serverUrl + buf;
    }

    /**
     * Builds an "ExtractFile" request for one entry inside a package. It uses the package's type,
     * identities, optional name, session and server URL.
     */
    static String extractFileRequest(
            final HttpPackageLocation httpPackage,
            final HttpJarPackageEntry entry)
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append("ExtractFile");
        buf.append("&");
        buf.append("Type");
        buf.append("=");
        buf.append(httpPackage.getPackageTypeID());
        if(httpPackage.getIdentities() != null) {
            for(int i=0; i<httpPackage.getIdentities().length; i++) {
                buf.append("&");
                buf.append("Identity");
                buf.append(i);
                buf.append("=");
                if(httpPackage.getIdentities()[i] instanceof Host) {
                    final String temp = encode(((Host) httpPackage.getIdentities()[i]).getIDString());
                    buf.append(temp);
                }
                else {
                    final String temp = encode(httpPackage.getIdentities()[i].toString());
                    buf.append(temp);
                }
            }
        }
        if(httpPackage.getName() != null) {
            buf.append("&");
            buf.append("FileName");
            buf.append("=");
            final String temp = encode(httpPackage.getName());
            buf.append(temp);
        }
        buf.append("&");
        buf.append("EntryName");
        buf.append("=");
        // Unlike the package name, the entry name is not null-checked. It must be non-null,
        // because encode passes it straight to URLEncoder.
        final String temp = encode(entry.getName());
        buf.append(temp);
        buf.append("&");
        buf.append("SessionID");
        buf.append("=");
        buf.append(httpPackage.getSessionID());
        return httpPackage.getServerUrl() + buf;
    }

    /**
     * Builds a request that carries only the command and the manager's session.
     */
    public static String prepareTransactionCommand(
            final String command,
            final HttpManager manager)
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append(command);
        buf.append("&");
        buf.append("SessionID");
        buf.append("=");
        buf.append(manager.getSessionID());
        return manager.getServerLocation().getServerLocationName() + buf;
    }

    /**
     * The version request carries no session id, so it can be built before any session exists.
     */
    static String compileGetVersion(final HttpManager manager)
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append("GetVersion");
        return manager.getServerLocation().getServerLocationName()+buf;
    }

    /**
     * Applies application/x-www-form-urlencoded encoding in UTF-8, so a space becomes "+". Every
     * Java platform must support UTF-8, so the checked exception is only wrapped as unchecked.
     */
    private static String encode(final String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        }
        catch(final UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds a "ReadPackage" request from a type id and the session only, with no identities or
     * file name.
     */
    static String compileCFG(
            final HttpManager manager,
            final int type)
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append("ReadPackage");
        buf.append("&");
        buf.append("Type");
        buf.append("=");
        buf.append(type);
        buf.append("&");
        buf.append("SessionID");
        buf.append("=");
        buf.append(manager.getSessionID());
        return manager.getServerLocation().getServerLocationName() + buf;
    }

    /**
     * Builds a two-directory command from the source and target directory ids and identities. It
     * sends no file names and no overwrite flag, and the session and location come from the
     * manager.
     */
    static String compileDirectoryRename(final String command, final HttpPackageDirectory source,
                                         final HttpPackageDirectory target, final HttpManager manager) {
        final StringBuilder buf = new StringBuilder();
        buf.append("?");
        buf.append("FSMSCommand");
        buf.append("=");
        buf.append(command);
        buf.append("&");
        buf.append("SourceType");
        buf.append("=");
        buf.append(source.getPackageDirectoryID());
        if(source.getIdentities() != null) {
            for(int i=0; i<source.getIdentities().length; i++) {
                buf.append("&");
                buf.append("SourceIdentity");
                buf.append(i);
                buf.append("=");
                if(source.getIdentities()[i] instanceof Host) {
                    final String temp = encode(((Host) source.getIdentities()[i]).getIDString());
                    buf.append(temp);
                }
                else {
                    final String temp = encode(source.getIdentities()[i].toString());
                    buf.append(temp);
                }
            }
        }

        buf.append("&");
        buf.append("TargetType");
        buf.append("=");
        buf.append(target.getPackageDirectoryID());

        if(target.getIdentities() != null) {
            for(int i=0; i<target.getIdentities().length; i++) {
                buf.append("&");
                buf.append("TargetIdentity");
                buf.append(i);
                buf.append("=");
                if(target.getIdentities()[i] instanceof Host) {
                    final String temp = encode(((Host) target.getIdentities()[i]).getIDString());
                    buf.append(temp);
                }
                else {
                    final String temp = encode(target.getIdentities()[i].toString());
                    buf.append(temp);
                }
            }
        }

        buf.append("&");
        buf.append("SessionID");
        buf.append("=");
        buf.append(manager.getSessionID());
        return manager.getServerLocation().getServerLocationName()+buf;
    }

    /**
     * Builds the same shape as prepareTransactionCommand: the command plus the manager's session.
     */
    public static String compileRequestPD(final HttpManager manager, final String command)
       {
           final StringBuilder buf = new StringBuilder();
           buf.append("?");
           buf.append("FSMSCommand");
           buf.append("=");
           buf.append(command);
           buf.append("&");
           buf.append("SessionID");
           buf.append("=");
           buf.append(manager.getSessionID());

           return manager.getServerLocation().getServerLocationName()+buf;
       }

    /**
     * Builds a "GetHostData" request. Every parameter before SessionID is followed by "&", so
     * SessionID always comes last.
     */
    public static String compileGetHostData(final HttpManager manager, final int packageTypeID,
                                            final int all, final boolean counter)
    {
           final StringBuilder buf = new StringBuilder();
           buf.append("?");
           buf.append("FSMSCommand");
           buf.append("=");
           buf.append("GetHostData");
           buf.append("&");

           buf.append("Type");
           buf.append("=");
           buf.append(packageTypeID);
           buf.append("&");

           buf.append("All");
           buf.append("=");
           // All is appended as the raw number, unlike compileManagerRequestEnumerate, which
           // writes only 0, 1 or 2.
           buf.append(all);
           buf.append("&");

           // Counter is sent as "1" for true and "0" for false.
           if (counter){
               buf.append("Counter");
               buf.append("=");
               buf.append("1");
               buf.append("&");
           }
           else{
               buf.append("Counter");
               buf.append("=");
               buf.append("0");
               buf.append("&");
           }
           buf.append("SessionID");
           buf.append("=");
           buf.append(manager.getSessionID());

           return manager.getServerLocation().getServerLocationName()+buf;
    }

    /**
     * Builds a "DeleteHostData" request from a type id and the session.
     */
    public static String compileDeleteHostData (final HttpManager manager, final int packageTypeID)
    {
           final StringBuilder buf = new StringBuilder();
           buf.append("?");
           buf.append("FSMSCommand");
           buf.append("=");
           buf.append("DeleteHostData");
           buf.append("&");

           buf.append("Type");
           buf.append("=");
           buf.append(packageTypeID);
           buf.append("&");

           buf.append("SessionID");
           buf.append("=");
           buf.append(manager.getSessionID());

           return manager.getServerLocation().getServerLocationName()+buf;
    }

    /**
     * Builds an "AckHostData" request with Ack as "1" for true and "0" for false.
     */
    public static String compileAckHostData(final HttpManager manager, final int packageTypeID,
                                            final boolean ack)
    {
           final StringBuilder buf = new StringBuilder();
           buf.append("?");
           buf.append("FSMSCommand");
           buf.append("=");
           buf.append("AckHostData");
           buf.append("&");

           buf.append("Type");
           buf.append("=");
           buf.append(packageTypeID);
           buf.append("&");

           buf.append("Ack");
           buf.append("=");
           buf.append(ack?"1":"0");
           buf.append("&");

           buf.append("SessionID");
           buf.append("=");
           buf.append(manager.getSessionID());

           return manager.getServerLocation().getServerLocationName()+buf;
    }

    /**
     * Builds a "StartPolling" request. The Diff parameter takes the caller's eventType unchanged.
     */
    public static String compileStartPolling (final HttpManager manager, final int packageTypeID,
                                              final int eventType, final boolean content)
    {
           final StringBuilder buf = new StringBuilder();
           buf.append("?");
           buf.append("FSMSCommand");
           buf.append("=");
           buf.append("StartPolling");
           buf.append("&");

           buf.append("Type");
           buf.append("=");
           buf.append(packageTypeID);
           buf.append("&");

           buf.append("Diff");
           buf.append("=");
           buf.append(eventType);
           buf.append("&");

           // All=2 is added only when content is true. Otherwise the All parameter is absent, not
           // sent as 0.
           if(content){
               buf.append("All");
               buf.append("=");
               buf.append(2);
               buf.append("&");
           }

           buf.append("SessionID");
           buf.append("=");
           buf.append(manager.getSessionID());

           return manager.getServerLocation().getServerLocationName()+buf;
    }

    /**
     * Builds "FinishPolling" for a polling id. compileFinishOrChangesPolling produces the same
     * shape with a caller-chosen command.
     */
    public static String compileFinishPolling (final HttpManager manager, final int id)
    {
           final StringBuilder buf = new StringBuilder();
           buf.append("?");
           buf.append("FSMSCommand");
           buf.append("=");
           buf.append("FinishPolling");
           buf.append("&");

           buf.append("PollingID");
           buf.append("=");
           buf.append(id);
           buf.append("&");

           buf.append("SessionID");
           buf.append("=");
           buf.append(manager.getSessionID());

           return manager.getServerLocation().getServerLocationName()+buf;
    }

    public static String compileFinishOrChangesPolling (final HttpManager manager,
                                                        final String command, final int id)
    {
           final StringBuilder buf = new StringBuilder();
           buf.append("?");
           buf.append("FSMSCommand");
           buf.append("=");
           buf.append(command);
           buf.append("&");

           buf.append("PollingID");
           buf.append("=");
           buf.append(id);
           buf.append("&");

           buf.append("SessionID");
           buf.append("=");
           buf.append(manager.getSessionID());

           return manager.getServerLocation().getServerLocationName()+buf;
    }

    /**
     * Builds a "Summary" request whose severities value is sent as the given integer.
     */
    public static String compileSummary (final HttpManager manager, final int packageTypeID,
                                         final int severities)
    {
           final StringBuilder buf = new StringBuilder();
           buf.append("?");
           buf.append("FSMSCommand");
           buf.append("=");
           buf.append("Summary");
           buf.append("&");

           buf.append("Type");
           buf.append("=");
           buf.append(packageTypeID);
           buf.append("&");

           // This parameter name is lowercase, unlike the others. Its exact case is what gets
           // sent.
           buf.append("severities");
           buf.append("=");
           buf.append(severities);
           buf.append("&");

           buf.append("SessionID");
           buf.append("=");
           buf.append(manager.getSessionID());

           return manager.getServerLocation().getServerLocationName()+buf;
    }

    private FSMSRequestCompiler() {
    }
}
