/*
 * Holds the shared constants of the application editor: a dotted identifier string, integer IDs
 * for application fields, the two string values of the show-message flag, and the property-name
 * prefixes under which the rule table and the unknown-application table save and restore their UI
 * state.
 */
package com.telteno.fsavns.app.editor;

public final class AppConstants {

    public static final String APPLICATION_CONTROL_OID = "1.3.6.1.4.1.2213.25.1.40.10";

    /**
     * program name
     */
    public static final int EXE_NAME = 0;
    /**
     * digest id
     */
    public static final int DIGEST_ID = 1;
    /**
     * client rule
     */
    public static final int CLIENT_RULE_ID = 2;
    /**
     * server rule
     */
    public static final int SERVER_RULE_ID = 3;
    /**
     * description
     */
    public static final int DESCRIPTION_ID = 4;
    /**
     * show message
     */
    public static final int SHOW_MESSAGE_ID = 5;
    /**
     * message
     */
    public static final int MESSAGE_ID = 6;
    /**
     * Application publisher
     */
    public static final int PUBLISHER_ID = 8;
    /**
     * Application version
     */
    public static final int VERSION_ID = 9;

    /**
     * The show-message flag is kept as a string, so it is compared against these two values rather
     * than parsed as a boolean.
     */
    public static final String DO_NOT_SHOW_MESSAGE_VALUE = "0";
    public static final String SHOW_MESSAGE_VALUE = "1";

    /**
     * AppEditorComponent appends suffixes such as ".columnIDs" and ".sorting.direction.default" to
     * these prefixes.
     */
    public static final String RULE_TABLE_PROPERTY_NAME = "fsavns.app.editor.appRulesTable";
    public static final String UNKNOWN_APP_TABLE_PROPERTY_NAME = "fsavns.app.editor.unknownAppTable";

    private AppConstants() {
    }
}
