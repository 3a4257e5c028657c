/*
 * Holds the integer IDs that name client directories, covering certificate and installation
 * folders, quarantine folders, FSA subfolders and the launcher. The values run without gaps from 1
 * to 19, and each ID is distinct. They are plain ints, so nothing limits a caller to the listed
 * numbers. They also form a number space separate from PackageTypes: equal numbers in the two
 * classes do not refer to the same thing, for example 3 here and
 * PackageTypes.DISTRIBUTION_INSTALLATION_PACKAGE.
 */
package com.telteno.fsa.comm;

/**
 * Defines types of directories.<p>
 * <p/>
 * Client directories are similar to {@link PackageTypes client package types}, but they are used for other purposes.
 */
public final class DirectoryTypes {

    /**
     * Certificates directory ID.
     */
    public static final int CertsDirID = 1;

    /**
     * PKCS10.
     */
    public static final int Pcks10DirID = 2;

    /**
     * Directory where the installation (IF) packages are stored.
     * This is a sub directory of the content directory.
     */
    public static final int InstallDistribDirID = 3;

    /**
     * Installation entrypoint directory. This is where the installation entrypoint
     * packages can be found.
     */
    public static final int InstallEntryDirID = 4;

    /**
     * The installation storage directory is where installation packages are downloaded
     * to. Pretty much similar to the distribution directory, but packages in this
     * directory are renamed with consistent names for each installation packages.
     */
    public static final int InstallStorageDirID = 5;

    /**
     * Policy directory. This is where all policy packages can be found.
     */
    public static final int PoliciesDirID = 6;

    /**
     * Status directory. Contains status packages.
     */
    public static final int StatusDirID = 7;

    /**
     * Location for Quarantined suspect files
     */
    public static final int QuarantineSuspectDirID = 8;
    /**
     * Location for Quarantined infected files
     */
    public static final int QuarantineInfectDirID = 9;

    /**
     * Value 10, placed right after the two other quarantine directory IDs; it is used under this
     * name as it stands.
     */
    public static final int QuarantineUnsertDirID = 10;

    /**
     * Hosts directory.
     */
    public static final int HostsDirID = 11;

    /**
     * /FSA directory
     */
    public static final int FsaDirID = 12;

    /**
     * /FSA/Lib directory
     */
    public static final int FsaLibDirID = 13;

    /**
     * /FSA/Mib/Images directory
     */
    public static final int FsaMibImagesDirID = 14;

    /**
     * /FSA/Mib directory
     */
    public static final int FsaMibDirID = 15;

    /**
     * /FSA/Domains directory
     */
    public static final int FsaDomainsDirID = 16;
    
    /*
     * the launcher dir
     */
    public static final int LauncherDirID = 17;
    
    /* Virus database specific directory for installation packages */
    public static final int InstallDbupdate = 18;
    
    /* Commdir dir */
    public static final int CommdirDirID = 19;

    /**
     * Private and empty, so the class cannot be instantiated and only its static constants are
     * used.
     */
    private DirectoryTypes() {
    }
}
