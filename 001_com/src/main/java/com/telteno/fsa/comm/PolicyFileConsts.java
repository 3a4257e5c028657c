/*
 * Collects the file names and line separators used for policy data: the master index file name,
 * the current policy directory name, and the newline characters for master index, policy and host
 * ID files, each of them a single line feed.
 */
package com.telteno.fsa.comm;

public final class PolicyFileConsts {

    /**
     * The filename where the master policy index is stored.
     */
    public static final String POLICY_MASTER_INDEX_FILE_NAME = "master.idx";

    /**
     * The name of the client's current policy directory.
     */
    public static final String CURRENT_POLICY_DIR_NAME = "current";

    /**
     * The Master Index new line character.
     */
    public static final char MASTER_INDEX_NEW_LINE = '\n';

    /**
     * The Policy File new line character.
     */
    public static final char POLICY_FILE_NEW_LINE = '\n';

    public static final char HOST_ID_NEW_LINE = '\n';

    private PolicyFileConsts() {

    }
}
