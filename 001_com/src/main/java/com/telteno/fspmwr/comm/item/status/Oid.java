/*
 * Maps the status values kept for web reports to SNMP object identifiers and back. Each constant
 * holds its code below the enterprises node, and getFullCode puts that node in front of it. A
 * static block registers every constant under both forms in one map, so getOidByCode and
 * getTableColumnOid answer either form with a single hash lookup. hasOidStartingWith instead scans
 * every constant to tell whether a full OID lies on the path to a known value.
 */
package com.telteno.fspmwr.comm.item.status;

import java.util.HashMap;
import java.util.Map;

/**
 * The status values the web reports store. A code is numbered below 1.3.6.1.4.1 (company ID
 * first); a table column's code is its table's code, ".1." and the column number, as the status
 * parser builds it.
 * The codes of the management agent, anti-virus (workstation and server), Internet shield, Linux
 * and mail-server products follow their MIBs; the other products' numbers are taken in this file
 * and must match the MIBs those products ship.
 */
public enum Oid {

    // management agent
    FSMA_VERSION("2213.11.2.1"),
    FSMA_HOTFIXES("2213.11.2.2"),
    FSMA_STATUS_UPDATE("2213.11.2.14.6"),
    FSMA_POLICY_UPDATE("2213.11.2.14.7"),
    FSMA_LAST_CONNECTION("2213.11.2.14.8"),
    FSMA_START_TIME("2213.11.2.22.2"),
    FSMA_WINS("2213.11.2.90.6"),
    FSMA_DNS("2213.11.2.90.7"),
    FSMA_IP("2213.11.2.90.8"),
    FSMA_UID("2213.11.2.90.9"),
    FSMA_USER("2213.11.2.90.10"),
    // anti-virus
    FSAV_VERSION("2213.12.2.1"),
    FSAV_HOTFIXES("2213.12.2.2"),
    FSAV_SCANNING_ENABLED("2213.12.2.111.10"),
    FSAV_DEFINITIONS_SERIAL("2213.12.2.125"),
    FSAV_DEFINITIONS_UPDATE("2213.12.2.126"),
    FSAV_LAST_INFECTION_TIMESTAMP("2213.12.2.130.1"),
    FSAV_LAST_INFECTION_VIRUS_NAME("2213.12.2.130.2"),
    FSAV_LAST_INFECTION_OBJECT_NAME("2213.12.2.130.3"),
    FSAV_LAST_INFECTION_ACTION("2213.12.2.130.4"),
    FSAV_SCHEDULED_TASKS_NAME("2213.12.2.140.1.1"),
    FSAV_SCHEDULED_TASKS_EXEC_TIME("2213.12.2.140.1.2"),
    FSAV_SCHEDULED_TASKS_EXIT_CODE("2213.12.2.140.1.3"),
    // anti-virus for servers
    FSAVS_VERSION("2213.31.2.1"),
    FSAVS_HOTFIXES("2213.31.2.2"),
    FSAVS_SCANNING_ENABLED("2213.31.2.111.10"),
    FSAVS_DEFINITIONS_SERIAL("2213.31.2.125"),
    FSAVS_DEFINITIONS_UPDATE("2213.31.2.126"),
    FSAVS_LAST_INFECTION_TIMESTAMP("2213.31.2.130.1"),
    FSAVS_LAST_INFECTION_VIRUS_NAME("2213.31.2.130.2"),
    FSAVS_LAST_INFECTION_OBJECT_NAME("2213.31.2.130.3"),
    FSAVS_LAST_INFECTION_ACTION("2213.31.2.130.4"),
    FSAVS_SCHEDULED_TASKS_NAME("2213.31.2.140.1.1"),
    FSAVS_SCHEDULED_TASKS_EXEC_TIME("2213.31.2.140.1.2"),
    FSAVS_SCHEDULED_TASKS_EXIT_CODE("2213.31.2.140.1.3"),
    // Internet shield
    FSFW_VERSION("2213.25.2.1"),
    FSFW_HOTFIXES("2213.25.2.2"),
    FSFW_SECURITY_LEVEL("2213.25.2.30.30"),
    FSFW_ATTACK_DATE("2213.25.2.30.20.1.1"),
    FSFW_ATTACK("2213.25.2.30.20.1.2"),
    FSFW_ATTACK_SOURCE("2213.25.2.30.20.1.3"),
    FSFW_ATTACK_COUNT("2213.25.2.30.20.1.4"),
    FSFW_ATTACK_STATISTICS_RESET_TIME("2213.25.2.30.40"),
    // Linux client and server security
    FSAVCS_LINUX_VERSION("2213.44.2.1"),
    FSAVCS_LINUX_HOTFIXES("2213.44.2.2"),
    FSAVSS_LINUX_VERSION("2213.45.2.1"),
    FSAVSS_LINUX_HOTFIXES("2213.45.2.2"),
    // mail-server agent
    MSEXAGNT_VERSION("2213.20.2.1"),
    MSEXAGNT_HOTFIXES("2213.20.2.2"),
    // other products
    FSAUA_VERSION("2213.27.2.1"),
    FSAUA_HOTFIXES("2213.27.2.2"),
    FSASW_VERSION("2213.38.2.1"),
    FSASW_HOTFIXES("2213.38.2.2"),
    FSES_VERSION("2213.46.2.1"),
    FSHIPS_VERSION("2213.42.2.1"),
    FSHIPS_HOTFIXES("2213.42.2.2"),
    FSAVCS_VERSION("2213.54.2.1"),
    FSAVCS_HOTFIXES("2213.54.2.2"),
    AV4WKS_VERSION("2213.56.2.1"),
    AV4WKS_HOTFIXES("2213.56.2.2"),
    AV4SRV_VERSION("2213.57.2.1"),
    AV4SRV_HOTFIXES("2213.57.2.2"),
    FSIGK_VERSION("2213.21.2.1"),
    FSIGK_HOTFIXES("2213.21.2.2"),
    FSAV4IM_HOTFIXES("2213.22.2.2"),
    FSCSS_HOTFIXES("2213.23.2.2"),
    FSBP_VERSION("2213.47.2.1"),
    FSBP_HOTFIXES("2213.47.2.2"),
    FSPMP_VERSION("2213.48.2.1"),
    FSPMP_HOTFIXES("2213.48.2.2"),
    FSWTS_VERSION("2213.49.2.1");

    /**
     * The trailing dot lets getFullCode join the prefix and code with plain concatenation, e.g.
     * "1.3.6.1.4.1." + "2213.11.2.1".
     */
    private static final String ENTERPRISES = "1.3.6.1.4.1.";

    /** Both the code and the full code of every constant. */
    private static final Map<String, Oid> BY_CODE = new HashMap<String, Oid>();

    static {
        // The two forms can never collide as keys, because short codes begin with "2213." and full
        // codes with "1.3.6.1.4.1.". If two constants shared a code, the later one in declaration
        // order would overwrite the earlier in both entries.
        for (Oid oid : values()) {
            BY_CODE.put(oid.code, oid);
            BY_CODE.put(oid.getFullCode(), oid);
        }
    }

    private final String code;

    private Oid(final String code) {
        this.code = code;
    }

    /**
     * @return the code below 1.3.6.1.4.1, e.g. "2213.11.2.14.8"
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the whole numbered OID, e.g. "1.3.6.1.4.1.2213.11.2.14.8"
     */
    public String getFullCode() {
        // A new string is built on every call. The map keys come from the same call, so their
        // format stays in step with it.
        return ENTERPRISES + code;
    }

    /**
     * @param code a code or a full code
     * @return its constant, or null if none has it
     */
    public static Oid getOidByCode(final String code) {
        // HashMap takes a null key, so a null code gives null here rather than an exception.
        return BY_CODE.get(code);
    }

    /**
     * @param firstColumnOid the full code of a table's entry (table code and ".1")
     * @param column column number, from 1
     * @return the constant of that column, or null if none is stored
     */
    public static Oid getTableColumnOid(final String firstColumnOid, final int column) {
        // Column 2 of "1.3.6.1.4.1.2213.12.2.140.1" looks up "1.3.6.1.4.1.2213.12.2.140.1.2",
        // which is FSAV_SCHEDULED_TASKS_EXEC_TIME. The short entry code also works because the map
        // holds both forms. A column of 0 or below builds a key that is never stored, so the
        // result is null.
        return BY_CODE.get(firstColumnOid + '.' + column);
    }

    /**
     * @param fullCode a full code
     * @return true if it is the full code of a constant or a node above one
     */
    public static boolean hasOidStartingWith(final String fullCode) {
        // This is a linear scan over full codes only, so a short code such as "2213.11" never
        // matches.
        for (Oid oid : values()) {
            final String full = oid.getFullCode();
            // The dot check keeps prefixes whole. For "1.3.6.1.4.1.2213.1", the code
            // "1.3.6.1.4.1.2213.11.2.1" starts with it, but the next character is '1' rather than
            // '.', so it does not count. An empty argument also fails, since every full code's
            // first character is '1'.
            if (full.startsWith(fullCode) && (full.length() == fullCode.length() || full.charAt(fullCode.length()) == '.')) {
                return true;
            }
        }
        return false;
    }
}
