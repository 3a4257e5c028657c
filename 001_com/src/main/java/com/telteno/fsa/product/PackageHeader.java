/*
 * Holds the section names and key names of an installation package header, plus
 * CURRENT_FORMAT_VERSION for the header format. The class only groups constants, and its private
 * constructor keeps it from being instantiated.
 */
package com.telteno.fsa.product;

final class PackageHeader {

    static final int CURRENT_FORMAT_VERSION = 1;
    
    static final String General = "General";
    static final String InstallationWizard = "InstallationWizard";
    static final String UninstallationWizard = "UninstallationWizard";
    static final String RemoteManagement = "RemoteManagement";

    static final String ID = "ID";
    static final String PacketName = "PacketName";
    static final String PacketVersion = "PacketVersion";
    static final String Languages = "Languages";
    static final String FSAMinVersion = "FSAMinVersion";
    static final String FSMSMinVersion = "FSMSMinVersion";
    static final String FormatVersion = "FormatVersion";
    static final String Products = "Products";

    /**
     * Lists the keys of the General section; FormatVersion is declared but is not among them.
     */
    static final String General_Section[] = {ID, PacketName, PacketVersion, Languages, FSAMinVersion,
		FSMSMinVersion, Products};
        
    static final String ClassPath = "ClassPath";
    static final String ClassName = "ClassName";
    
    /**
     * Both wizard sections use the same two keys, a class path and a class name.
     */
    static final String InstallationWizard_Section[] = {ClassPath, ClassName};
    
    static final String UninstallationWizard_Section[] = {ClassPath, ClassName};
    

    static final String Name = "Name";
    static final String Version = "Version";
    static final String Components = "Components";
    static final String OID = "OID";
    static final String Platforms = "Platforms";
    static final String PlatformVersions = "PlatformVersions";
    static final String InstallationFiles = "InstallationFiles";
    static final String UninstallationFiles = "UninstallationFiles";
    static final String DeletableFiles = "DeletableFiles";
    static final String RequiredProducts = "RequiredProducts";
    static final String AdminPublicKey = "AdminPublicKey";
    static final String UNINSTALL_ARGUMENT = "UninstallArgument";

    static final String Product_Section[] = {
		Name, Version, Components, OID, Platforms, PlatformVersions, InstallationFiles,
		UninstallationFiles, DeletableFiles, RequiredProducts, AdminPublicKey, UNINSTALL_ARGUMENT};


    /**
     * Paired by index with Product_Section, since both hold twelve entries; by that pairing Name,
     * Version, OID, Platforms, PlatformVersions and InstallationFiles are required, and Components
     * and the last five keys are optional.
     */
    static final boolean Product_Required[] = {
		true, true, false, true, true, true, true,
		false, false, false, false, false};

    static final String AnonimousPolicyFileEntry = "AnonymousPolicyFileFSPMC";
    static final String AnonimousPolicyFileEntryRIW = "AnonymousPolicyFile";
    static final String FSMA = "FSMA";

    private PackageHeader() {
   	}
}
