/*
 * Fixed set of message kinds, each pairing a display name, the package type used to request host
 * data, the property prefix for its clean-up settings and a factory for its parser. The private
 * constructor limits instances to those declared here, ALERTS and AV_REPORTS.
 * HostMessageManagerImpl uses the package type, the prefix and createParser when it starts
 * loading.
 */
package com.telteno.fsa.hostmessage;

import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.mib.MIBManager;

public abstract class HostMessageType {
    
    public static final HostMessageType ALERTS
            = new HostMessageType("ALERTS", PackageTypes.TRAP,
            "fsa.alert.cleanup") {
        HostMessageParser createParser(MIBManager mibManager) {
            return new AlertParser(mibManager);
        }
    };
    
    public static final HostMessageType AV_REPORTS
            = new HostMessageType("AV_REPORTS", PackageTypes.AV_REPORT,
            "fsa.report.cleanup") {
        HostMessageParser createParser(MIBManager mibManager) {
            return new AvReportParser(mibManager);
        }
    };
    
    private final String name;
    private final int packageType;
    private final String cleanUpPropertyPrefix;
    
    private HostMessageType(String name, int packageType,
            String cleanUpPropertyPrefix) {
        this.name = name;
        this.packageType = packageType;
        this.cleanUpPropertyPrefix = cleanUpPropertyPrefix;
    }
    
    public final int getPackageType() {
        return packageType;
    }
    
    public final String getCleanUpPropertyPrefix() {
        return cleanUpPropertyPrefix;
    }
    
    /**
     * Each call creates a new parser bound to the given MIB manager.
     */
    abstract HostMessageParser createParser(MIBManager mibManager);
    
    public final String toString() {
        return name;
    }
}
