package com.telteno.fspms.api;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;

import java.io.Serializable;

/**
 * Holder for information about quarantined objects (viruses/spyware) in the protected system.
 */

public final class QuarantinedObject implements Serializable {
    public static final int FILE = 1;
    public static final int SPYWARE = 3;
    public static final int SYSTEM_INFECTION = 4;

    private final int objectType;
    private final String filePath;
    private final String infectionName;
    private final String spywareType;
    private final int reportingHostsCount;

    public QuarantinedObject(String infectionName, String filePath) {
        // -1 matches no type constant, so getMalwareType returns null unless a spyware type is
        // set.
        this(-1, infectionName, filePath);
    }

    public QuarantinedObject(int objectType, String infectionName, String filePath) {
        this(objectType, infectionName, filePath, null);
    }

    public QuarantinedObject(int objectType, String infectionName, String filePath, String spywareType) {
        // Defaults the reporting count to a single host.
        this(objectType, infectionName, filePath, spywareType, 1);
    }

    public QuarantinedObject(int objectType, String infectionName, String filePath, String spywareType, int reportingHostsCount) {
        this.objectType = objectType;
        this.infectionName = infectionName;
        this.filePath = filePath;
        this.spywareType = spywareType;
        this.reportingHostsCount = reportingHostsCount;
    }

    /**
     * Returns the object type associated with this object; currently either
     * <code>FILE</code>, <code>SPYWARE</code> or <code>SYSTEM_INFECTION</code>.
     */
    public int getObjectType() {
        return objectType;
    }

    public String getInfectionName() {
        return infectionName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns the spyware type for this object.
     */
    public String getSpywareType() {
        return spywareType;
    }

    /**
     * Returns the number of hosts that have reported the quarantined object.
     */
    public int getReportingHostsCount() {
        return reportingHostsCount;
    }

    /**
     * Returns the malware type: the capitalized spyware type if one is set, otherwise
     * a localized "virus" or "system infection" string depending on the object type, or null.
     */
    public String getMalwareType() {
        final String spywareType = getSpywareType();
        // A set spyware type wins over the object type. An empty string counts as unset.
        if (StringUtils.isNullOrEmpty(spywareType)) {
            if (objectType == FILE) {
                return ResourceUtils.getResourceString("virus");
            }
            if (objectType == SYSTEM_INFECTION) {
                return ResourceUtils.getResourceString("systemInfection");
            }
            // SPYWARE or any other type without a spyware type ends here.
            return null;
        }
        return capitalizePropertyName(spywareType);
    }

    private String capitalizePropertyName(String spywareType) {
        // Only the first character changes, e.g. "adware" becomes "Adware"; "ADWARE" stays as is.
        if (spywareType.length() > 0 && Character.isLowerCase(spywareType.charAt(0))) {
            spywareType = Character.toUpperCase(spywareType.charAt(0)) + spywareType.substring(1);
        }
        return spywareType;
    }

    /**
     * Equality and hashing use only filePath and infectionName, so objects differing only in type,
     * spyware type or count are equal. Keep both methods in step.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (filePath == null ? 0 : filePath.hashCode());
        result = 31 * result + (infectionName == null ? 0 : infectionName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof QuarantinedObject) {
            QuarantinedObject that = (QuarantinedObject) obj;
            return equal(this.filePath, that.filePath) && equal(this.infectionName, that.infectionName);
        } else {
            return false;
        }
    }

    // Null-safe equality check.
    private boolean equal(Object o1, Object o2) {
        // Two nulls count as equal; null never equals a non-null value.
        return o1 == o2 || o1 != null && o1.equals(o2);
    }
}
