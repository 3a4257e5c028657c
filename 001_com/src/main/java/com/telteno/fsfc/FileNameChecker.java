/*
 * Checks Windows-style file names and paths by splitting them with a StringTokenizer that returns
 * each dot or backslash as its own token, so empty parts show up. Names without a backslash go to
 * wildcard and the rest go to fullpath, which checks the drive and folder parts and passes the
 * last part to wildcard. The fileOnly flag is kept in a static field that wildcard reads.
 */
package com.telteno.fsfc;

import com.telteno.common.jtrace.JTrace;

import java.util.StringTokenizer;

final class FileNameChecker {
    static JTrace  T = JTrace.CREATE_TRACE();

    /**
     * Each isValidFileName call overwrites this field, and wildcard reads it, including when
     * wildcard is reached through fullpath.
     */
    private static boolean isFileName = false;

    public static final boolean isValidFileName(String fileName,
                                                boolean fileOnly) {
        isFileName = fileOnly;
        if (fileName.indexOf('\\') < 0)
            if (isFileName)
                return wildcard(fileName);
            else return false;
        else
            return fullpath(fileName);
    }

    private static final boolean wildcard(final String filename) {
        // Without fileOnly, only the exact pattern *.* passes, so a folder path must end in it.
        if (!isFileName) {
            if (filename.equals("*.*"))
                return true;
            else
                return false;
        }

        if (filename.indexOf('\\') >= 0 ||
            filename.indexOf('/') >= 0 ||
            filename.indexOf('\"') >= 0 ||
            filename.indexOf(':') >= 0 ||
            filename.indexOf('<') >= 0 ||
            filename.indexOf('>') >= 0 ||
            filename.indexOf('|') >= 0)
            return false;
        StringTokenizer st = new StringTokenizer(filename.trim(),
                                                 ".", true);
        int tokens = 0;
        int stars = 0;
        String entry = "";
        boolean dotRead = false;
        while (st.hasMoreElements()) {
            entry = st.nextToken();
            // A dot is rejected when it comes first, follows another dot or comes last, so .txt,
            // a..b and a. all fail.
            if (entry.equals("."))
                if (tokens == 0) // Not Good
                    return false;
                else if (dotRead) // Already read
                    return false;
                else if (!st.hasMoreElements()) // Not Good
                    return false;
                else {
                    dotRead = true;
                    continue;
                }

            dotRead = false;
            tokens ++;
            
            // A star must fill a whole part: *.txt passes, but a*.txt fails.
            if (entry.equals("*"))
                stars ++;
            else if (entry.indexOf('*') >= 0)
                    return false;
        }

        // For example, *.txt gives 2 tokens and passes, while * and a.b.* fail; a blank name
        // yields no tokens and passes.
        if (stars > 0 && tokens != 2) // Basename or Extension is missing
            return false;

        return true;
        
    }

    private static final boolean fullpath(final String filename) {
        StringTokenizer st = new StringTokenizer(filename.trim(),
                                                 "\\", true);
        String entry = "";
        // The first part must be a two-character drive such as C:, or %WINDIR% or %TEMP% in any
        // case; a leading backslash makes the first token a backslash, so the path fails.
        String drive = st.nextToken();
            
        if (((drive.length() != 2) || (drive.charAt(1) != ':')) &&
            !drive.toUpperCase().equals("%WINDIR%") &&
            !drive.toUpperCase().equals("%TEMP%"))
            return false;
        
            
        if (drive.indexOf('\"') >= 0 ||
            drive.indexOf('<') >= 0 ||
            drive.indexOf('>') >= 0 ||
            drive.indexOf('|') >= 0)
            return false;
            
        boolean backSlashRead = false;
            
        while (st.hasMoreElements()) {
            entry = st.nextToken();
            if (entry.equals("\\"))
                if (backSlashRead) // already read
                    return false;
                else if (!st.hasMoreElements()) // Not Good
                    return false;
                else {
                    backSlashRead = true;
                    continue;
                }

            backSlashRead = false;
                
            // Folder parts may not hold wildcard or reserved characters; the last part is left to
            // wildcard instead.
            if (st.hasMoreElements()) // Not Last Element
                // with *, ?, ", :, <, >, |
                if (entry.indexOf('*') >= 0 ||
                    entry.indexOf('?') >= 0 ||
                    entry.indexOf('\"') >= 0 ||
                    entry.indexOf(':') >= 0 ||
                    entry.indexOf('<') >= 0 ||
                    entry.indexOf('>') >= 0 ||
                    entry.indexOf('|') >= 0)
                    return false;
        }
        // For example, C:\Temp\*.* passes with either flag, while C:\Temp\a.txt passes only with
        // fileOnly set.
        return wildcard(entry);
    }
}
