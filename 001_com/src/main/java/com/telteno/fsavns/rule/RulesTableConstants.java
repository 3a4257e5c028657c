package com.telteno.fsavns.rule;

import com.telteno.common.util.ResourceUtils;

/**
 * Centralized constants for use in management code on rules and networks.
 *
 */
public final class RulesTableConstants {
    /**
     * Holds constants only and is never instantiated. ALL_SERVICES_STRING and
     * ANY_HOST_REPRESENTATION are read from resources when the class initializes. They are not
     * compile-time constants, so other classes read them at run time instead of inlining them.
     */
    private RulesTableConstants () { }

	/** Element index to the {@link Rule#getSecurityLevel()} return array and corresponding element of
	 * {@link FTableRule} data model. */
    public static final int SECURITY_LEVEL_INDEX = 0;
	/** Element index to the {@link Rule#getPriority()} return array and corresponding element of
	 * {@link FTableRule} data model. */
    public static final int PRIORITY_INDEX = 1;
	/** Element index to the {@link Rule#isEnabled()} return array and corresponding element of
	 * {@link FTableRule} data model. */
    public static final int ENABLED_INDEX = 2;
    /** Element index to the {@link LocalNetwork#getType()} return array and corresponding element of
     * {@link LocalNetworksModel} data model.
     */
    public static final int TYPE_INDEX = 3;
	/** Element index to the {@link Rule#getRemoteAddress()} return array and corresponding element of
	 * {@link FTableRule} data model. */
    public static final int REMOTE_ADDRESS_INDEX = 4;
	/** Element index to the {@link Rule#getServices()} return array and corresponding element of
	 * {@link FTableRule} data model. */
    public static final int SERVICES_INDEX = 5;
	/** Element index to the {@link Rule#getName()}/{@link Rule#getComment()} return array and corresponding element
	 * of {@link FTableRuleHeaderRow} and {@link FTableRule} data models. */
    public static final int NAME_AND_COMMENT_INDEX = 6;
	/** Element index to the {@link Rule#getSendAlert()} return array and corresponding element of
	 * {@link FTableRuleHeaderRow} and {@link FTableRule} data models. */
    public static final int SEND_ALERT_INDEX = 7;
	/** Element index to the {@link Rule#getAlertTrap()} return array and corresponding element of
	 * {@link FTableRuleHeaderRow} and {@link FTableRule} data models. */
    public static final int ALERT_TRAP_INDEX = 8;
	/** Element index to the {@link Rule#getAlertComment()} return array and corresponding element of
	 * {@link FTableRuleHeaderRow} and {@link FTableRule} data models. */
    public static final int ALERT_COMMENT_INDEX = 9;
	/** Element index to the {@link Rule#getAlertOnInbound()} return array and corresponding element of
	 * {@link FTableRuleHeaderRow} and {@link FTableRule} data models. */
    public static final int ALERT_ON_INBOUND_INDEX = 10;
	/** Element index to the {@link Rule#isEnabledOnDialupOnly()} return array and corresponding element of
	 * {@link FTableRuleHeaderRow} and {@link FTableRule} data models. */
    public static final int ENABLED_ON_DIALUP_ONLY_INDEX = 11;
    /**
     * The rule element indices 0 to 12 are consecutive with no gaps, so an array that holds every
     * element up to this one has 13 slots. TYPE_INDEX (3) lies in the same sequence even though it
     * indexes LocalNetwork data.
     */
    public static final int FLAGS_INDEX = 12;

    /**
     * The element is one of the {@link #ALLOW_TYPE} or {@link #DENY_TYPE} values, returned by
     * {@link Rule#getType()}.
     */
    public static final int ALLOW_TYPE = 2;
    /**
     * These are rule type values, not array indices. They equal ENABLED_INDEX and TYPE_INDEX only
     * by number. Likewise the SECURITY_LEVEL_*_INDEX values index a separate security level array
     * and may repeat numbers used by the rule indices.
     */
    public static final int DENY_TYPE = 3;
    /** The element is {@link #USER_DEFINABLE_RULES_STRING}, returned by
     * {@link Mgmt#getSetting(String group, String key)} with <code>key</code>
     * {@link Settings#KEY_RULEFAMILY}.
     */
    public static final String USER_DEFINABLE_RULES_STRING = "4";

    /**
     * The element represents internal <code>"all"</code> string used to 
     * evaluate the packet filter rules. Valid for {@link #SERVICES_INDEX}.
     */
    public static final String HARDCODED_ALL_STRING = "all";

    /**
     * The element represents internal <code>"all:both"</code> string used to 
     * evaluate the packet filter rules. Valid for {@link #SERVICES_INDEX}.
     */
    public static final String HARDCODED_ALL_BOTH_STRING = "all:both";

    /** The string displayed to the user instead of
     * <code>{@link #HARDCODED_ALL_STRING} or {@link #HARDCODED_ALL_BOTH_STRING}</code>.
     * Valid for {@link #SERVICES_INDEX}.
     */
	public static final String ALL_SERVICES_STRING = ResourceUtils.getResourceString("AllServices");

    /**
     * The element is <code>{@value #IN_DIRECTION}</code>.
     * Valid for {@link #SERVICES_INDEX}.
     */
    public static final String IN_DIRECTION = "in";
    /**
     * The element is <code>{@value #OUT_DIRECTION}</code>.
     * Valid for {@link #SERVICES_INDEX}.
     */
    public static final String OUT_DIRECTION = "out";
    /**
     * The element is <code>{@value #BOTH_DIRECTION}</code>.
     * Valid for {@link #SERVICES_INDEX}.
     */
    public static final String BOTH_DIRECTION = "both";

    /**
     * String {@value #IN_VIEW} proposed to display to the user instead of 
     * {@value #IN_DIRECTION} in a rule description for an {@link ServiceData} in-direction service.
     */
    public static final String IN_VIEW = "<=";
    /**
     * String {@value #OUT_VIEW} proposed to display to the user instead of 
     * {@value #OUT_DIRECTION} in a rule description for an {@link ServiceData} out-direction service.
     */
    public static final String OUT_VIEW = "=>";
    /**
     * String {@value #BOTH_VIEW} proposed to display to the user instead of 
     * {@value #BOTH_DIRECTION} in a rule description for a {@link ServiceData} both-direction service.
     */
    public static final String BOTH_VIEW = "<=>";

	/**
	 * Property name whose non-null value indicates that the {@link Rule} is a predefined rule:
	 * <code>rule.getProperty({@link #PREDEFINED_RULE_PROP}) != null</code>.
	 */
	public static final String PREDEFINED_RULE_PROP = "def";

	/**
     * The element {@value #UDR_DEFAULT_PRIORITY}, returned by
     * {@link Mgmt#getSetting(String group, String key)} with <code>key</code>
     * {@link Settings#KEY_RULE_DEFAULT_PRIORITY}.
     */
    public static final String UDR_DEFAULT_PRIORITY = "0";

	/** Don't send alert on the rule. */
    public static final int SEND_ALERT_NONE = 0;
	/** Send informational alert on the rule. */
    public static final int SEND_ALERT_INFO = 1;
	/** Send warning alert. */
    public static final int SEND_ALERT_WARN = 2;
	/** Send security alert. */
    public static final int SEND_ALERT_SECURITY = 3;

    /**
     * Special value used in the rules to indicate all remote addresses.
     *
     */
    public static final String ANY_HOST = "0.0.0.0/0";

    /**
     * <code>"Any host"</code> string. This string is used in the user interface and must first
     * be translated into {@link #ANY_HOST} string before the rule data is stored into {@link Mgmt}.
     * Similarly, {@link #ANY_HOST} string must first be translated into this string before the rule
     * data is displayed in the user interface.
     */
    public static final String ANY_HOST_REPRESENTATION = ResourceUtils.getResourceString("any");
    /**
	 * The host group value representation <code>"[myDNS]"</code>. This value is not stored in
	 * {@link com.telteno.fsavns.rule.Rule}, instead it is translated into a real value by replacing it with
	 * local subnet, broadcast and DNS values obtained from {@link Mgmt}.
	 */
    public static final String MY_DNS_REPRESENTATION = "[myDNS]";
    /**
	 * The host group value representation <code>"[myNetwork]"</code>. This value is not stored in
	 * {@link com.telteno.fsavns.rule.Rule}, instead it is translated into a real value by replacing it with real
	 * network value obtained from {@link Mgmt}.
	 */
    public static final String MY_NETWORK_REPRESENTATION = "[myNetwork]";

	/**
	 * The host group value representation <code>"[updateservers]"</code>. This value is not stored in
	 * {@link com.telteno.fsavns.rule.Rule}, instead it is translated into a real value by replacing it with
	 * a list of proxies used for accessing the update server.
	 */
    public static final String PM_PROXIES_REPRESENTATION = "[updateservers]";

    /**
	 * Element index to the {@link SecurityLevel#getId()} return array and corresponding element of
	 * {@link FTableRuleHeaderRow} and {@link FTableRule} data models.
     */
    public static final int SECURITY_LEVEL_ID_INDEX = 0;
	/**
	 * Element index to the {@link SecurityLevel#getName()} return array and corresponding element of
	 * {@link FTableRuleHeaderRow} and {@link FTableRule} data models.
     */
    public static final int SECURITY_LEVEL_NAME_INDEX = 1;
    /**
     * Element index of the security level filtering mode.
     */
    public static final int SECURITY_LEVEL_FILTERING_MODE_INDEX = 5;
    /**
     * Element index of the security level application mode.
     */
    public static final int SECURITY_LEVEL_APPLICATION_MODE_INDEX = 6;

    /** The normal filtering mode value of security levels.
     */
    public static final String FILTERING_MODE_NORMAL_VALUE = "0";


}
