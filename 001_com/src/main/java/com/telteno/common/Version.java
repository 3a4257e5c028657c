package com.telteno.common;

/**
 * Application version details.
 */
public interface Version {

    /** Application name. */
    public String getName();

    /** Full application name. */
    public String getFullName();


    /** Application version number. */
    public float getVersion();

    /** Application major version number. */
    public int getMajorVersion();

    /** Application minor version number. */
    public int getMinorVersion();

    /** Application build number. */
    public int getBuildNumber();

    /** Application service pack version. */
    public int getServicePackVersion();

}
