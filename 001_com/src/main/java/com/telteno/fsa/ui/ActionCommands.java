/*
 * Holds the command strings that tie menu items and toolbar buttons to their actions;
 * GUIManagerInt.getMenuItem and getToolbarButton find components by these strings. Each value is a
 * group name, a dot and an action name.
 */
package com.telteno.fsa.ui;

/**
 * Various action command strings for toolbar buttons and menu items.
 */
public final class ActionCommands {
    
    /**
     * The private constructor keeps this constants-only class from being instantiated elsewhere.
     */
    private ActionCommands() {}
    
    // File menu commands
    public static final String FILE_NEW_COMMAND = "File.New";
    /**
     * Components are matched on the string values, not the field names, so a value changed here
     * must still agree with every place that compares it.
     */
    public static final String FILE_OPEN_COMMAND = "File.Open";
    public static final String FILE_SAVE_COMMAND = "File.Save";
    public static final String FILE_SAVE_AS_COMMAND = "File.SaveAs";
    public static final String FILE_DISTRIBUTE_COMMAND = "File.Distribute";
    public static final String FILE_EXPORT_POLICY_COMMAND = "File.ExportPolicy";
    public static final String FILE_EXIT_COMMAND = "File.Exit";
    
    // Edit menu commands
    public static final String EDIT_CUT_COMMAND = "Edit.Cut";
    public static final String EDIT_COPY_COMMAND = "Edit.Copy";
    public static final String EDIT_PASTE_COMMAND = "Edit.Paste";
    public static final String EDIT_DELETE_COMMAND = "Edit.Delete";
    public static final String EDIT_AUTODISCOVER_HOSTS_COMMAND = "Edit.Autodiscover";
    public static final String EDIT_PUSH_INSTALL_COMMAND = "Edit.PushInstall";
    public static final String EDIT_IMPORT_AUTOREGS_COMMAND = "Edit.ImportAutoregs";
    public static final String EDIT_NEW_DOMAIN_COMMAND = "Edit.NewDomain";
    public static final String EDIT_NEW_HOST_COMMAND = "Edit.NewHost";
    public static final String EDIT_PROPERTIES_COMMAND = "Edit.Properties";
    public static final String EDIT_FIND_COMMAND = "Edit.Find";
    
    // MsgManager commands
    public static final String EDIT_CUT_MESSAGE_COMMAND = "MsgEdit.Cut";
    /**
     * The message manager uses its own MsgEdit group, so these commands stay distinct from the
     * Edit menu's "Edit.Cut" and "Edit.Copy" even though the actions share names.
     */
    public static final String EDIT_COPY_MESSAGE_COMMAND = "MsgEdit.Copy";
    public static final String EDIT_DELETE_MESSAGE_COMMAND = "MsgEdit.DeleteMsg";
    public static final String EDIT_DELETE_MESSAGE_TAB_COMMAND = "MsgEdit.DeleteTab";
    
    // View menu commands
    public static final String VIEW_RESTRICTION_EDITOR_COMMAND = "View.RestrictionEditor";
    public static final String VIEW_ALERTS_COMMAND = "View.Alerts";
    public static final String VIEW_MESSAGES_COMMAND = "View.Message";
    public static final String VIEW_OPEN_ON_NEW_MESSAGES_COMMAND = "View.OnNewMessages";
    
    /**
     * Unlike the full commands, this value ends with a dot and names no action; it is a prefix
     * meant to have an identifier appended, and a command can be recognized by calling startsWith
     * with it.
     */
    public static final String VIEW_OTHER_MODE_COMMAND_PREFIX = "View.Mode.";
    
    // Navigation menu commands
    public static final String NAVIGATION_BACK_COMMAND = "Navigation.Back";
    public static final String NAVIGATION_FORWARD_COMMAND = "Navigation.Forward";
    public static final String NAVIGATION_PARENT_DOMAIN_COMMAND = "Navigation.ParentDomain";
    
    // Refresh menu commands
    public static final String REFRESH_COMMAND_PREFIX = "Refresh.";
    /**
     * All six refresh commands are built from REFRESH_COMMAND_PREFIX, so each starts with
     * "Refresh."; for example REFRESH_ALL_COMMAND is "Refresh.All", and changing the prefix
     * renames all of them at once.
     */
    public static final String REFRESH_ALL_COMMAND = REFRESH_COMMAND_PREFIX + "All";
    public static final String REFRESH_POLICY_COMMAND = REFRESH_COMMAND_PREFIX + "Policy";
    public static final String REFRESH_SECURITY_NEWS_COMMAND = REFRESH_COMMAND_PREFIX + "SecNews";
    public static final String REFRESH_STATUS_COMMAND = REFRESH_COMMAND_PREFIX + "Status";
    public static final String REFRESH_ALERTS_COMMAND = REFRESH_COMMAND_PREFIX + "Alerts";
    public static final String REFRESH_REPORTS_COMMAND = REFRESH_COMMAND_PREFIX + "Reports";
    
    // Tools menu commands
    public static final String TOOLS_CHANGE_PASSPHRASE_COMMAND = "Tools.ChangePassphrase";
    /**
     * The value shortens the name to "Tools.InstPack", so search for the string value, not the
     * field name, when tracing where this command is handled.
     */
    public static final String TOOLS_INSTALLATION_PACKAGES_COMMAND = "Tools.InstPack";
    public static final String TOOLS_REPORTING_COMMAND = "Tools.Reporting";
    public static final String TOOLS_PREFERENCES_COMMAND = "Tools.Preferences";
    
    // Help menu commands
    public static final String HELP_CONTENTS_COMMAND = "Help.Contents";
    public static final String HELP_WEB_CLUB_COMMAND = "Help.WebClub";
    public static final String HELP_CONTACT_INFO_COMMAND = "Help.ContactInfo";
    public static final String HELP_ABOUT_COMMAND = "Help.About";
    public static final String HELP_REGISTER_COMMAND = "Help.Register";
    
}
