/*
 * Migrates settings from an older FSAV4MSE policy layout into a newer one and shows the result in
 * an editor page with a status display, a migrate button and a view-report button. The static
 * RULE_GROUPS table drives the migration: migratePolicies walks every group in table order, finds
 * the domains that override any source OID of each rule and lets that rule write its target OIDs
 * and log its outcome into an HTML report saved under the session temp directory. The migration
 * status is stored in the policy data itself, at POLICIES_MIGRATED_OID on the root domain, so each
 * policy data carries its own status. getMigrationStatus reads that status before the class
 * decides whether to prompt, and setMigrationStatus writes it back after a prompt or a run. init
 * wires a policy-change listener that offers migration, the two button actions and the status
 * import rules; start only refreshes what the page shows.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

import static com.telteno.common.util.FCollections.entry;
import static com.telteno.common.util.FCollections.map;
import static com.telteno.fsav4mse.policymigration.version6to8.policy.PolicyMigrationRules.*;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.HtmlViewer;
import com.telteno.common.awt.HyperlinkActivationListener;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.AbstractEditor;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.PolicyDataAdapter;
import com.telteno.fsa.policy.PolicyDataEvent;
import com.telteno.fsav4mse.policymigration.version6to8.policy.CheckForEmptyPolicySource;
import com.telteno.fsav4mse.policymigration.version6to8.policy.MailboxRowConverter;
import com.telteno.fsav4mse.policymigration.version6to8.policy.ManualScanningFTRMode;
import com.telteno.fsav4mse.policymigration.version6to8.policy.PolicyMigrationRule;
import com.telteno.fsav4mse.policymigration.version6to8.policy.PolicySources;
import com.telteno.fsav4mse.policymigration.version6to8.policy.ScheduledTasksRowConverter;
import com.telteno.fsav4mse.policymigration.version6to8.policy.StrongestMode;
import com.telteno.fsav4mse.policymigration.version6to8.policy.TableEntry;
import com.telteno.fsav4mse.policymigration.version6to8.report.DomainComparator;
import com.telteno.fsav4mse.policymigration.version6to8.report.HtmlMigrationReport;
import com.telteno.fsav4mse.policymigration.version6to8.report.MigrationReport;
import com.telteno.fsav4mse.policymigration.version6to8.status.MatchListImportRule;
import com.telteno.fsav4mse.policymigration.version6to8.status.StatusImportListener;
import com.telteno.fsav4mse.policymigration.version6to8.status.StatusImportRule;
import com.telteno.fsav4mse.policymigration.version6to8.status.StringValueImportRule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;

/**
 * Editor whose single Swing view is the component field. Every visible change it makes goes
 * through that component's status display and its two buttons. The policy, GUI, domain and session
 * managers are reached through the inherited fsa reference.
 */
public final class PolicyMigrator extends AbstractEditor {

	/**
	 * Root prefix of the product's OID tree. allSettings appends ".1.*" to it to build the
	 * wildcard that thereAreSettingsToMigrate scans, while the two status OIDs below hang off its
	 * ".4" branch instead.
	 */
	static final String FSAV4MSE_OID = "1.3.6.1.4.1.2213.20";

	/**
	 * Holds the MigrationStatus name on the root domain of each policy data. It lies under the
	 * ".4" branch rather than ".1", so it is outside the settings wildcard built by allSettings,
	 * and writing the status is not itself seen as a setting to migrate.
	 */
	static final String POLICIES_MIGRATED_OID = FSAV4MSE_OID + ".4.2147483647";
	/**
	 * Public sibling of POLICIES_MIGRATED_OID on the same ".4" branch; this class defines it but
	 * does not read or write it.
	 */
	public static final String STATUS_IMPORTED_OID = FSAV4MSE_OID + ".4.2147483646";

	/**
	 * Target of the StringValueImportRule at the head of STATUS_RULES. Unlike the two status OIDs
	 * above, it lies under the ".1" settings branch of FSAV4MSE_OID, written out in full here
	 * rather than built from that constant.
	 */
	public static final String INTERNAL_SMTP_SENDERS_OID = "1.3.6.1.4.1.2213.20.1.100.20.20";

	/**
	 * Group label to ordered rule list, built with mapWithSameOrder and walked in this order by
	 * both thereAreSettingsToMigrate and migratePolicies; each label is passed to migrate as the
	 * group id. Within a group the list order is the run order, so each migrateFileExtensionList,
	 * migrateFilePatternList or migrateMessageTemplate entry runs before the rulesGroup or
	 * reference rule that names the same resource string. In the three-source
	 * mapValueToMatchListReference rules, the source list and the map list both have three
	 * positions: mode, list OID, mode again. Source OID .10.50.100.40.40 appears in two groups, so
	 * both rules run for any domain overriding it.
	 */
	private static final Map<String, List<PolicyMigrationRule>> RULE_GROUPS = FCollections.<String, List<PolicyMigrationRule>>mapWithSameOrder(Arrays.asList(

			entry("Network config: Internal Domains", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.100", Arrays.asList("1.3.6.1.4.1.2213.20.1.100.20.10"))
			)),

			entry("Reporting: Notification Sender Address", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.38.10", Arrays.asList("1.3.6.1.4.1.2213.20.1.100.10.10"))
			)),

			entry("Real-time Virus Scanning: Examine Attachments", Arrays.asList(
					migrateFileExtensionList(Collections.singletonList("1.3.6.1.4.1.2213.20.1.10.5.2"), tableEntryReference(ResourceUtils.getResourceString("includedFiles_transportVirusScanning"), ResourceUtils.getResourceString("includedFiles_transportVirusScanning.description"), "Unsafe Files")),
					migrateFileExtensionList(Collections.singletonList("1.3.6.1.4.1.2213.20.1.10.5.3"), tableEntryReference(ResourceUtils.getResourceString("excludedFiles_transportVirusScanning"), ResourceUtils.getResourceString("excludedFiles_transportVirusScanning.description"), null)),
					rulesGroup(
							triggerGroupIfOverridden("1.3.6.1.4.1.2213.20.1.10.5.2", "1.3.6.1.4.1.2213.20.1.10.5.3"),
							mapValueToValue("1.3.6.1.4.1.2213.20.1.10.5.1",
									map(Arrays.asList(
											entry(ScanningMode.NONE, Active.DISABLED),
											entry(ScanningMode.ALL, Active.ENABLED),
											entry(ScanningMode.ONLY_INCLUDED, Active.ENABLED),
											entry(ScanningMode.ALL_EXCEPT_EXCLUDED, Active.ENABLED)
									)),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.200.10.20.10",
											"1.3.6.1.4.1.2213.20.1.200.20.20.10",
											"1.3.6.1.4.1.2213.20.1.200.30.20.10"
									)
							),
							mapValueToValue("1.3.6.1.4.1.2213.20.1.10.5.1",
									map(Arrays.asList(
											entry(ScanningMode.NONE, ScanningMode.NONE),
											entry(ScanningMode.ALL, ScanningMode.ALL),
											entry(ScanningMode.ONLY_INCLUDED, ScanningMode.ALL),
											entry(ScanningMode.ALL_EXCEPT_EXCLUDED, ScanningMode.ALL)
									)),
									Arrays.asList("1.3.6.1.4.1.2213.20.1.300.10.20.10")
							),
							mapValueToValue(Arrays.asList(new String[] { "1.3.6.1.4.1.2213.20.1.10.5.1", "1.3.6.1.4.1.2213.20.1.10.5.300.1" }),
									(List) Arrays.asList(new Map[] {
											map(Arrays.asList(entry(ScanningMode.NONE, ScanningMode.NONE))),
											map(Arrays.asList(
													entry(ScanningMode.NONE, ScanningMode.NONE),
													entry(ScanningMode.ALL, ScanningMode.ALL),
													entry(ScanningMode.ONLY_INCLUDED, ScanningMode.ONLY_INCLUDED),
													entry(ScanningMode.ALL_EXCEPT_EXCLUDED, ScanningMode.ALL_EXCEPT_EXCLUDED)
											))
									}),
									Arrays.asList("1.3.6.1.4.1.2213.20.1.300.10.20.40")
							),

							mapValueToMatchListReference(
									Arrays.asList(new String[] { "1.3.6.1.4.1.2213.20.1.10.5.1", "1.3.6.1.4.1.2213.20.1.10.5.2", "1.3.6.1.4.1.2213.20.1.10.5.1" }),
									Arrays.asList(new Map[] {
											map(Arrays.asList(
													entry(ScanningMode.NONE, (TableEntry) null),
													entry(ScanningMode.ALL, tableEntryReference(null, "All Files")),
													entry(ScanningMode.ALL_EXCEPT_EXCLUDED, tableEntryReference(null, "All Files"))
											)),
											map(Arrays.asList(entry(EmptyValue.EMPTY_VALUE, tableEntryReference(null, null)))),
											map(Arrays.asList(entry(ScanningMode.ONLY_INCLUDED, tableEntryReference(ResourceUtils.getResourceString("includedFiles_transportVirusScanning"), "Unsafe Files"))))
									}),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.200.10.20.20",
											"1.3.6.1.4.1.2213.20.1.200.20.20.20",
											"1.3.6.1.4.1.2213.20.1.200.30.20.20",
											"1.3.6.1.4.1.2213.20.1.300.10.20.80"
									)
							),
							mapValueToMatchListReference(
									Arrays.asList(new String[] { "1.3.6.1.4.1.2213.20.1.10.5.1", "1.3.6.1.4.1.2213.20.1.10.5.3", "1.3.6.1.4.1.2213.20.1.10.5.1" }),
									Arrays.asList(new Map[] {
											map(Arrays.asList(
												entry(ScanningMode.NONE, (TableEntry) null),
												entry(ScanningMode.ALL, tableEntryReference(null, null)),
												entry(ScanningMode.ONLY_INCLUDED, tableEntryReference(null, null))
											)),
											map(Arrays.asList(entry(EmptyValue.EMPTY_VALUE, tableEntryReference(null, null)))),
											map(Arrays.asList(entry(ScanningMode.ALL_EXCEPT_EXCLUDED, tableEntryReference(ResourceUtils.getResourceString("excludedFiles_transportVirusScanning"), null))))
									}),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.200.10.20.30",
											"1.3.6.1.4.1.2213.20.1.200.20.20.30",
											"1.3.6.1.4.1.2213.20.1.200.30.20.30",
											"1.3.6.1.4.1.2213.20.1.300.10.20.90"
									)
							)
					)
			)),

			entry("Real-time Virus Scanning: Action on Infected Attachments", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.5.4", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.20.100",
							"1.3.6.1.4.1.2213.20.1.200.30.20.100",
							"1.3.6.1.4.1.2213.20.1.200.20.20.100",
							"1.3.6.1.4.1.2213.20.1.300.10.20.300"
					))
			)),

			entry("Real-time Virus Scanning: Quarantine Infected Messages", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.5.5", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.20.120",
							"1.3.6.1.4.1.2213.20.1.200.20.20.120",
							"1.3.6.1.4.1.2213.20.1.200.30.20.120",
							"1.3.6.1.4.1.2213.20.1.300.10.20.320"
					))
			)),

			entry("Real-time Virus Scanning: Virus Informational File", Arrays.asList(

					migrateMessageTemplate(
							"1.3.6.1.4.1.2213.20.1.10.5.90",
							"1.3.6.1.4.1.2213.20.1.10.5.8",
							tableEntryReference(ResourceUtils.getResourceString("replacementText"), ResourceUtils.getResourceString("replacementText.description"), "Default Replacement Text")
					),

					mapValueToMessageTemplateReference_withoutModeSetting(
							"1.3.6.1.4.1.2213.20.1.10.5.90",
							"1.3.6.1.4.1.2213.20.1.10.5.8",
							tableEntryReference(ResourceUtils.getResourceString("replacementText"), "Default Replacement Text"),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.300.10.20.340",
									"1.3.6.1.4.1.2213.20.1.300.10.50.200",
									"1.3.6.1.4.1.2213.20.1.300.30.20.140",
									"1.3.6.1.4.1.2213.20.1.300.30.10.140",
									"1.3.6.1.4.1.2213.20.1.300.30.50.200"
							)
					)
			)),

			entry("Real-time Virus Scanning: Scan body and OLE settings", Arrays.asList(
				reportIrrelevantValues(
						Arrays.asList(
								"1.3.6.1.4.1.2213.20.1.10.5.9",
								"1.3.6.1.4.1.2213.20.1.10.5.10"
						),
						Collections.<String>emptyList(),
						ResourceUtils.getResourceString("bodyAndOleScanningSettingsAreNowIrrelevant")
				)
			)),

			entry("Real-time Virus Scanning: Intelligent File Type Recognition", Arrays.asList(
					reportIrrelevantValues(
							Arrays.asList(
								"1.3.6.1.4.1.2213.20.1.10.5.31",
								"1.3.6.1.4.1.2213.20.1.10.50.100.40.40",
								"1.3.6.1.4.1.2213.20.1.10.50.200.40.40"
							),
							Arrays.asList(
								"1.3.6.1.4.1.2213.20.1.200.10.90.10",
								"1.3.6.1.4.1.2213.20.1.200.20.90.10",
								"1.3.6.1.4.1.2213.20.1.200.30.90.10",
								"1.3.6.1.4.1.2213.20.1.300.10.90.10"
							),
							ResourceUtils.getResourceString("ftrForRealTimeCannotBeMigrated")
					)
			)),

			entry("Real-time Virus Scanning: StopTheWholeMessage: inbound", Arrays.asList(
					mapValueToValue("1.3.6.1.4.1.2213.20.1.10.5.100.25",
							map(Arrays.asList(
									entry(Active.DISABLED, DropAction.DROP_ATTACHMENT),
									entry(Active.ENABLED, DropAction.DROP_WHOLE_MESSAGE)
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.10.20.110"
							)
					)
			)),

			entry("Real-time Virus Scanning: WarningMessage to Recipient: inbound", Arrays.asList(
					migrateMessageTemplate(
							"1.3.6.1.4.1.2213.20.1.10.5.100.70",
							"1.3.6.1.4.1.2213.20.1.10.5.100.80",
							tableEntryReference(ResourceUtils.getResourceString("inbound.warningMessageToRecepient"), ResourceUtils.getResourceString("inbound.warningMessageToRecepient.description"), "Default Virus Warning to Recipient")
					),
					mapValueToMessageTemplateReference(
							"1.3.6.1.4.1.2213.20.1.10.5.100.60",
							map(Arrays.asList(
									entry(Active.DISABLED, tableEntryReference(null, null)),
									entry(Active.ENABLED, tableEntryReference(ResourceUtils.getResourceString("inbound.warningMessageToRecepient"), "Default Virus Warning to Recipient"))
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.10.20.210"
							)
					)
			)),

			entry("Real-time Virus Scanning: WarningMessage to Sender: inbound", Arrays.asList(
					migrateMessageTemplate(
							"1.3.6.1.4.1.2213.20.1.10.5.100.170",
							"1.3.6.1.4.1.2213.20.1.10.5.100.180",
							tableEntryReference(ResourceUtils.getResourceString("inbound.warningMessageToSender"), ResourceUtils.getResourceString("inbound.warningMessageToSender.description"), "Default Virus Warning to Sender")
					),
					mapValueToMessageTemplateReference(
							"1.3.6.1.4.1.2213.20.1.10.5.100.160",
							map(Arrays.asList(
									entry(Active.DISABLED, tableEntryReference(null, null)),
									entry(Active.ENABLED, tableEntryReference(ResourceUtils.getResourceString("inbound.warningMessageToSender"), "Default Virus Warning to Sender"))
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.10.20.260"
							)
					)
			)),

			entry("Real-time Virus Scanning: Proactive Virus Threat Detection: inbound", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.5.100.400", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.40.10"
					))
			)),

			entry("Real-time Virus Scanning: Trusted Mailboxes", Arrays.asList(
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.5.100.10"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("trustedMailboxesNotSupported")
					)
			)),

			entry("Real-time Virus Scanning: StopTheWholeMessage: outbound", Arrays.asList(
					mapValueToValue("1.3.6.1.4.1.2213.20.1.10.5.200.1",
							map(Arrays.asList(
									entry(Active.DISABLED, DropAction.DROP_ATTACHMENT),
									entry(Active.ENABLED, DropAction.DROP_WHOLE_MESSAGE)
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.20.20.110"
							)
					)
			)),

			entry("Real-time Virus Scanning: WarningMessage to Sender: outbound", Arrays.asList(
					migrateMessageTemplate(
							"1.3.6.1.4.1.2213.20.1.10.5.200.70",
							"1.3.6.1.4.1.2213.20.1.10.5.200.80",
							tableEntryReference(ResourceUtils.getResourceString("outbound.warningMessageToSender"), ResourceUtils.getResourceString("outbound.warningMessageToSender.description"), "Default Virus Warning to Sender")
					),
					mapValueToMessageTemplateReference(
							"1.3.6.1.4.1.2213.20.1.10.5.200.60",
							map(Arrays.asList(
									entry(Active.DISABLED, tableEntryReference(null, null)),
									entry(Active.ENABLED, tableEntryReference(ResourceUtils.getResourceString("outbound.warningMessageToSender"), "Default Virus Warning to Sender"))
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.20.20.260"
							)
					)
			)),

			entry("Real-time Virus Scanning: Proactive Virus Threat Detection: outbound", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.5.200.400", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.20.40.10"
					))
			)),

			entry("Real-time Virus Scanning: Message disclaimers: outbound", Arrays.asList(
					copyValueOrReportAsIrrelevant("1.3.6.1.4.1.2213.20.1.10.5.200.100",
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.20.95.10"
							),
							ResourceUtils.getResourceString("messageDisclimersAreNotSupported")
					),
					copyValueOrReportAsIrrelevant("1.3.6.1.4.1.2213.20.1.10.5.200.110",
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.20.95.20"
							),
							ResourceUtils.getResourceString("messageDisclimersAreNotSupported")
					)
			)),

			entry("Real-time Virus Scanning: Public folders: Included Folders", Arrays.asList(
					copyTable("1.3.6.1.4.1.2213.20.1.10.5.300.20", "1.3.6.1.4.1.2213.20.1.300.10.20.50")
			)),

			entry("Real-time Virus Scanning: Public folders: Excluded Folders", Arrays.asList(
					copyTable("1.3.6.1.4.1.2213.20.1.10.5.300.30", "1.3.6.1.4.1.2213.20.1.300.10.20.60")
			)),

			entry("Real-time Virus Scanning: Public folders: warning messages", Arrays.asList(
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.5.300.60", "1.3.6.1.4.1.2213.20.1.10.5.300.70", "1.3.6.1.4.1.2213.20.1.10.5.300.80"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("publicFolders.warningMessagesAreNotSupported")
					)
			)),

			entry("Real-time Content Blocking: inbound stripping: Strip Attachments", Arrays.asList(
					migrateFilePatternList(Collections.singletonList("1.3.6.1.4.1.2213.20.1.10.50.100.40.30"), tableEntryReference(ResourceUtils.getResourceString("disallowedFiles_transportStripping_inbound"), ResourceUtils.getResourceString("disallowedFiles_transportStripping_inbound.description"), "Disallowed Files")),
					migrateFilePatternList(Collections.singletonList("1.3.6.1.4.1.2213.20.1.10.50.100.40.20"), tableEntryReference(ResourceUtils.getResourceString("allowedFiles_transportStripping_inbound"), ResourceUtils.getResourceString("allowedFiles_transportStripping_inbound.description"), null)),
					rulesGroup(
							triggerGroupIfOverridden(
									"1.3.6.1.4.1.2213.20.1.10.50.100.40.30",
									"1.3.6.1.4.1.2213.20.1.10.50.100.40.20"
							),
							mapValueToValue("1.3.6.1.4.1.2213.20.1.10.50.100.40.1",
									map(Arrays.asList(
											entry(StrippingMode.NONE, Active.DISABLED),
											entry(StrippingMode.ALL, Active.ENABLED),
											entry(StrippingMode.ONLY_DISALLOWED, Active.ENABLED),
											entry(StrippingMode.ALL_EXCEPT_ALLOWED, Active.ENABLED)
									)),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.200.10.10.10"
									)
							),

							mapValueToMatchListReference(
									Arrays.asList(new String[] { "1.3.6.1.4.1.2213.20.1.10.50.100.40.1", "1.3.6.1.4.1.2213.20.1.10.50.100.40.30", "1.3.6.1.4.1.2213.20.1.10.50.100.40.1" }),
									Arrays.asList(new Map[] {
											map(Arrays.asList(
												entry(StrippingMode.NONE, (TableEntry) null),
												entry(StrippingMode.ALL, tableEntryReference(null, "All Files")),
												entry(StrippingMode.ALL_EXCEPT_ALLOWED, tableEntryReference(null, "All Files"))
											)),
											map(Arrays.asList(entry(EmptyValue.EMPTY_VALUE, tableEntryReference(null, null)))),
											map(Arrays.asList(entry(StrippingMode.ONLY_DISALLOWED, tableEntryReference(ResourceUtils.getResourceString("disallowedFiles_transportStripping_inbound"), "Disallowed Files"))))
									}),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.200.10.10.20"
									)
							),
							mapValueToMatchListReference(
									Arrays.asList(new String[] { "1.3.6.1.4.1.2213.20.1.10.50.100.40.1", "1.3.6.1.4.1.2213.20.1.10.50.100.40.20", "1.3.6.1.4.1.2213.20.1.10.50.100.40.1" }),
									Arrays.asList(new Map[] {
											map(Arrays.asList(
													entry(StrippingMode.NONE, (TableEntry) null),
													entry(StrippingMode.ALL, tableEntryReference(null, null)),
													entry(StrippingMode.ONLY_DISALLOWED, tableEntryReference(null, null))
											)),
											map(Arrays.asList(entry(EmptyValue.EMPTY_VALUE, tableEntryReference(null, null)))),
											map(Arrays.asList(entry(StrippingMode.ALL_EXCEPT_ALLOWED, tableEntryReference(ResourceUtils.getResourceString("allowedFiles_transportStripping_inbound"), null))))
									}),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.200.10.10.30"
									)
							)
					)
			)),

			entry("Real-time Content Blocking: inbound stripping: Intelligent File Type Recognition", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.50.100.40.40", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.90.10"
					))
			)),

			entry("Real-time Content Blocking: inbound stripping: Quarantine Stripped Attachments", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.50.100.40.50", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.10.60"
					))
			)),

			entry("Real-time Content Blocking: inbound stripping: Notify Administrator", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.50.100.40.110", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.10.300"
					))
			)),

			entry("Real-time Content Blocking: inbound stripping: Informational Message to Recipient", Arrays.asList(
					migrateMessageTemplate(
							"1.3.6.1.4.1.2213.20.1.10.50.100.40.70",
							"1.3.6.1.4.1.2213.20.1.10.50.100.40.80",
							tableEntryReference(ResourceUtils.getResourceString("inbound.stripping.infoMessageToRecipient"), ResourceUtils.getResourceString("inbound.stripping.infoMessageToRecipient.description"), "Default Notification to Recipient")
					),
					mapValueToMessageTemplateReference(
							"1.3.6.1.4.1.2213.20.1.10.50.100.40.60",
							map(Arrays.asList(
									entry(Active.DISABLED, tableEntryReference(null, null)),
									entry(Active.ENABLED, tableEntryReference(ResourceUtils.getResourceString("inbound.stripping.infoMessageToRecipient"), "Default Notification to Recipient"))
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.10.10.210"
							)
					)
			)),

			entry("Real-time Content Blocking: inbound stripping: Informational Message to Sender", Arrays.asList(
					migrateMessageTemplate(
							"1.3.6.1.4.1.2213.20.1.10.50.100.40.170",
							"1.3.6.1.4.1.2213.20.1.10.50.100.40.180",
							tableEntryReference(ResourceUtils.getResourceString("inbound.stripping.infoMessageToSender"), ResourceUtils.getResourceString("inbound.stripping.infoMessageToSender.description"), "Default Notification to Sender")
					),
					mapValueToMessageTemplateReference(
							"1.3.6.1.4.1.2213.20.1.10.50.100.40.160",
							map(Arrays.asList(
									entry(Active.DISABLED, tableEntryReference(null, null)),
									entry(Active.ENABLED, tableEntryReference(ResourceUtils.getResourceString("inbound.stripping.infoMessageToSender"), "Default Notification to Sender"))
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.10.10.260"
							)
					)
			)),

			entry("Real-time Content Blocking: inbound content filtering: Filter Content", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.50.100.100.10", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.60.10"
					))
			)),

			entry("Real-time Content Blocking: inbound content filtering: Disallowed Subject Keywords", Arrays.asList(
					migrateDisallowedKeywords(
							"1.3.6.1.4.1.2213.20.1.10.50.100.100.20",
							tableEntryReference(ResourceUtils.getResourceString("disallowedSubjectKeywords_inbound"), ResourceUtils.getResourceString("disallowedSubjectKeywords_inbound.description"), null),
								"1.3.6.1.4.1.2213.20.1.200.10.60.20"
					)
			)),

			entry("Real-time Content Blocking: inbound content filtering: Disallowed Text Keywords", Arrays.asList(
					migrateDisallowedKeywords(
							"1.3.6.1.4.1.2213.20.1.10.50.100.100.30",
							tableEntryReference(ResourceUtils.getResourceString("disallowedTextKeywords_inbound"), ResourceUtils.getResourceString("disallowedTextKeywords_inbound.description"), null),
								"1.3.6.1.4.1.2213.20.1.200.10.60.30"
					)
			)),

			entry("Real-time Content Blocking: inbound content filtering: Action on Disallowed Content", Arrays.asList(
					mapValueToValue("1.3.6.1.4.1.2213.20.1.10.50.100.100.40",
							map(Arrays.asList(
								entry(ActionOnDisallowedContentOld.DROP, ActionOnDisallowedContentNew.DROP_THE_WHOLE_MESSAGE),
								entry(ActionOnDisallowedContentOld.QUARANTINE, ActionOnDisallowedContentNew.QUARANTINE)
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.10.60.50"
							)
					)
			)),

			entry("Real-time Content Blocking: inbound content filtering: Notify Administrator", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.50.100.100.110",
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.10.60.300"
							)
					)
			)),

			entry("Real-time Content Blocking: inbound content filtering: Informational Message to Recipient", Arrays.asList(
					migrateMessageTemplate(
							"1.3.6.1.4.1.2213.20.1.10.50.100.100.70",
							"1.3.6.1.4.1.2213.20.1.10.50.100.100.80",
							tableEntryReference(ResourceUtils.getResourceString("inbound.contentFiltering.infoMessageToRecipient"), ResourceUtils.getResourceString("inbound.contentFiltering.infoMessageToRecipient.description"), "Default Content Warning to Recipient")
					),
					mapValueToMessageTemplateReference(
							"1.3.6.1.4.1.2213.20.1.10.50.100.100.60",
							map(Arrays.asList(
									entry(Active.DISABLED, tableEntryReference(null, null)),
									entry(Active.ENABLED, tableEntryReference(ResourceUtils.getResourceString("inbound.contentFiltering.infoMessageToRecipient"), "Default Content Warning to Recipient"))
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.10.60.210"
							)
					)
			)),

			entry("Real-time Content Blocking: outbound stripping: Strip Attachments", Arrays.asList(
					migrateFilePatternList(Collections.singletonList("1.3.6.1.4.1.2213.20.1.10.50.200.40.30"), tableEntryReference(ResourceUtils.getResourceString("disallowedFiles_transportStripping_outbound"), ResourceUtils.getResourceString("disallowedFiles_transportStripping_outbound.description"), "Disallowed Files")),
					migrateFilePatternList(Collections.singletonList("1.3.6.1.4.1.2213.20.1.10.50.200.40.20"), tableEntryReference(ResourceUtils.getResourceString("allowedFiles_transportStripping_outbound"), ResourceUtils.getResourceString("allowedFiles_transportStripping_outbound.description"), null)),
					rulesGroup(
							triggerGroupIfOverridden(
									"1.3.6.1.4.1.2213.20.1.10.50.200.40.30",
									"1.3.6.1.4.1.2213.20.1.10.50.200.40.20"
							),
							mapValueToValue("1.3.6.1.4.1.2213.20.1.10.50.200.40.1",
									map(Arrays.asList(
											entry(StrippingMode.NONE, Active.DISABLED),
											entry(StrippingMode.ALL, Active.ENABLED),
											entry(StrippingMode.ONLY_DISALLOWED, Active.ENABLED),
											entry(StrippingMode.ALL_EXCEPT_ALLOWED, Active.ENABLED)
									)),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.200.20.10.10"
									)
							),

							mapValueToMatchListReference(
									Arrays.asList(new String[] { "1.3.6.1.4.1.2213.20.1.10.50.200.40.1", "1.3.6.1.4.1.2213.20.1.10.50.200.40.30", "1.3.6.1.4.1.2213.20.1.10.50.200.40.1" }),
									Arrays.asList(new Map[] {
											map(Arrays.asList(
													entry(StrippingMode.NONE, (TableEntry) null),
													entry(StrippingMode.ALL, tableEntryReference(null, "All Files")),
													entry(StrippingMode.ALL_EXCEPT_ALLOWED, tableEntryReference(null, "All Files"))
											)),
											map(Arrays.asList(entry(EmptyValue.EMPTY_VALUE, tableEntryReference(null, null)))),
											map(Arrays.asList(entry(StrippingMode.ONLY_DISALLOWED, tableEntryReference(ResourceUtils.getResourceString("disallowedFiles_transportStripping_outbound"), "Disallowed Files"))))
									}),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.200.20.10.20"
									)
							),
							mapValueToMatchListReference(
									Arrays.asList(new String[] { "1.3.6.1.4.1.2213.20.1.10.50.200.40.1", "1.3.6.1.4.1.2213.20.1.10.50.200.40.20", "1.3.6.1.4.1.2213.20.1.10.50.200.40.1" }),
									Arrays.asList(new Map[] {
											map(Arrays.asList(
													entry(StrippingMode.NONE, (TableEntry) null),
													entry(StrippingMode.ALL, tableEntryReference(null, null)),
													entry(StrippingMode.ONLY_DISALLOWED, tableEntryReference(null, null))
											)),
											map(Arrays.asList(entry(EmptyValue.EMPTY_VALUE, tableEntryReference(null, null)))),
											map(Arrays.asList(entry(StrippingMode.ALL_EXCEPT_ALLOWED, tableEntryReference(ResourceUtils.getResourceString("allowedFiles_transportStripping_outbound"), null))))
									}),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.200.20.10.30"
									)
							)
					)
			)),

			entry("Real-time Content Blocking: outbound stripping: Quarantine Stripped Attachments", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.50.200.40.50", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.20.10.60"
					))
			)),

			entry("Real-time Content Blocking: outbound stripping: Notify Administrator", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.50.200.40.110", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.20.10.300"
					))
			)),

			entry("Real-time Content Blocking: outbound stripping: Informational Message to Sender", Arrays.asList(
					migrateMessageTemplate(
							"1.3.6.1.4.1.2213.20.1.10.50.200.40.70",
							"1.3.6.1.4.1.2213.20.1.10.50.200.40.80",
							tableEntryReference(ResourceUtils.getResourceString("outbound.stripping.infoMessageToSender"), ResourceUtils.getResourceString("outbound.stripping.infoMessageToSender.description"), "Default Notification to Sender")
					),
					mapValueToMessageTemplateReference(
							"1.3.6.1.4.1.2213.20.1.10.50.200.40.60",
							map(Arrays.asList(
									entry(Active.DISABLED, tableEntryReference(null, null)),
									entry(Active.ENABLED, tableEntryReference(ResourceUtils.getResourceString("outbound.stripping.infoMessageToSender"), "Default Notification to Sender"))
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.20.10.260"
							)
					)
			)),

			entry("Real-time Content Blocking: outbound content filtering: Filter Content", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.50.200.100.10", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.20.60.10"
					))
			)),

			entry("Real-time Content Blocking: outbound content filtering: Disallowed Subject Keywords", Arrays.asList(
					migrateDisallowedKeywords(
							"1.3.6.1.4.1.2213.20.1.10.50.200.100.20",
							tableEntryReference(ResourceUtils.getResourceString("disallowedSubjectKeywords_outbound"), ResourceUtils.getResourceString("disallowedSubjectKeywords_outbound.description"), null),
								"1.3.6.1.4.1.2213.20.1.200.20.60.20"
					)
			)),

			entry("Real-time Content Blocking: outbound content filtering: Disallowed Text Keywords", Arrays.asList(
					migrateDisallowedKeywords(
							"1.3.6.1.4.1.2213.20.1.10.50.200.100.30",
							tableEntryReference(ResourceUtils.getResourceString("disallowedTextKeywords_outbound"), ResourceUtils.getResourceString("disallowedTextKeywords_outbound.description"), null),
								"1.3.6.1.4.1.2213.20.1.200.20.60.30"
					)
			)),

			entry("Real-time Content Blocking: outbound content filtering: Action on Disallowed Content", Arrays.asList(
					mapValueToValue("1.3.6.1.4.1.2213.20.1.10.50.200.100.40",
							map(Arrays.asList(
									entry(ActionOnDisallowedContentOld.DROP, ActionOnDisallowedContentNew.DROP_THE_WHOLE_MESSAGE),
									entry(ActionOnDisallowedContentOld.QUARANTINE, ActionOnDisallowedContentNew.QUARANTINE)
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.20.60.50"
							)
					)
			)),

			entry("Real-time Content Blocking: outbound content filtering: Informational Message to Sender", Arrays.asList(
					migrateMessageTemplate(
							"1.3.6.1.4.1.2213.20.1.10.50.200.100.170",
							"1.3.6.1.4.1.2213.20.1.10.50.200.100.180",
							tableEntryReference(ResourceUtils.getResourceString("outbound.contentFiltering.infoMessageToSender"), ResourceUtils.getResourceString("outbound.contentFiltering.infoMessageToSender.description"), "Default Content Warning to Sender")
					),
					mapValueToMessageTemplateReference(
							"1.3.6.1.4.1.2213.20.1.10.50.200.100.160",
							map(Arrays.asList(
									entry(Active.DISABLED, tableEntryReference(null, null)),
									entry(Active.ENABLED, tableEntryReference(ResourceUtils.getResourceString("outbound.contentFiltering.infoMessageToSender"), "Default Content Warning to Sender"))
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.20.60.260"
							)
					)
			)),

			entry("Real-time Content Blocking: outbound content filtering: Notify Administrator", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.50.200.100.110",
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.200.20.60.300"
							)
					)
			)),

			entry("Real-time Content Blocking: Trusted Mailboxes", Arrays.asList(
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.50.100.10"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("trustedMailboxesNotSupported")
					)
			)),

			entry("Real-time Content Blocking: On-Access", Arrays.asList(
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.50.50.1", "1.3.6.1.4.1.2213.20.1.10.50.50.20", "1.3.6.1.4.1.2213.20.1.10.50.50.30"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("realTimeScanning.contentBlocking.onAccessNotSupported")
					),
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.50.50.40"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("realTimeScanning.contentBlocking.onAccessNotSupported")
					),
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.50.50.50"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("realTimeScanning.contentBlocking.onAccessNotSupported")
					),
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.50.50.60", "1.3.6.1.4.1.2213.20.1.10.50.50.70", "1.3.6.1.4.1.2213.20.1.10.50.50.80"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("realTimeScanning.contentBlocking.onAccessNotSupported")
					),
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.50.50.110"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("realTimeScanning.contentBlocking.onAccessNotSupported")
					),
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.50.50.160", "1.3.6.1.4.1.2213.20.1.10.50.50.170", "1.3.6.1.4.1.2213.20.1.10.50.50.180"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("realTimeScanning.contentBlocking.onAccessNotSupported")
					)
			)),

			entry("Real-time Spam Control: spam filtering", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.53.10", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.70.10"
					))
			)),

			entry("Real-time Spam Control: heuristic spam analysis", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.53.15", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.70.20"
					))
			)),

			entry("Real-time Spam Control: spam filtering level", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.53.20", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.70.30"
					))
			)),

			entry("Real-time Spam Control: Action on Spam Messages table", Arrays.asList(
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.53.30"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("spamActionCannotBeMigrated")
					)
			)),

			entry("Real-time Spam Control: add X-Header with spam flag", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.53.40", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.70.50"
					))
			)),

			entry("Real-time Spam Control: add X-Header with summary", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.53.50", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.70.51"
					))
			)),

			entry("Real-time Spam Control: modify spam message subject", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.53.60", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.70.60"
					))
			)),

			entry("Real-time Spam Control: add this text to spam message subject", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.53.61", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.70.70"
					))
			)),

			entry("Real-time Spam Control: max message size", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.10.53.100", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.70.200"
					))
			)),

			entry("Manual Processing: Incremental Scanning", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.20.5.5", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.300.30.1.100"
					))
			)),

			entry("Manual Processing: Examine Mailboxes", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.20.10.1", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.300.30.1.10"
					))
			)),

			entry("Manual Processing: Included Mailboxes", Arrays.asList(
					copyTable("1.3.6.1.4.1.2213.20.1.20.10.2", "1.3.6.1.4.1.2213.20.1.300.30.1.20", MailboxRowConverter.INSTANCE, false)
			)),

			entry("Manual Processing: Excluded Mailboxes", Arrays.asList(
					copyTable("1.3.6.1.4.1.2213.20.1.20.10.3", "1.3.6.1.4.1.2213.20.1.300.30.1.30", MailboxRowConverter.INSTANCE, false)
			)),

			entry("Manual Processing: Examine Public Folders", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.20.20.1", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.300.30.1.40"
					))
			)),

			entry("Manual Processing: Included Folders", Arrays.asList(
					copyTable("1.3.6.1.4.1.2213.20.1.20.20.2", "1.3.6.1.4.1.2213.20.1.300.30.1.50")
			)),

			entry("Manual Processing: Excluded Folders", Arrays.asList(
					copyTable("1.3.6.1.4.1.2213.20.1.20.20.3", "1.3.6.1.4.1.2213.20.1.300.30.1.60")
			)),

			entry("Manual Processing: Virus Scanning", Arrays.asList(
					migrateFileExtensionList(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.11", "1.3.6.1.4.1.2213.20.1.20.20.11"),
							tableEntryReference(ResourceUtils.getResourceString("includedFiles_manualVirusScanning"), ResourceUtils.getResourceString("includedFiles_manualVirusScanning.description"), "Unsafe Files")
					),
					migrateFileExtensionList(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.12", "1.3.6.1.4.1.2213.20.1.20.20.12"),
							tableEntryReference(ResourceUtils.getResourceString("excludedFiles_manualVirusScanning"), ResourceUtils.getResourceString("excludedFiles_manualVirusScanning.description"), null)
					),
					rulesGroup(
							triggerGroupIfOverridden(
									"1.3.6.1.4.1.2213.20.1.20.10.11",
									"1.3.6.1.4.1.2213.20.1.20.20.11",
									"1.3.6.1.4.1.2213.20.1.20.10.12",
									"1.3.6.1.4.1.2213.20.1.20.20.12"
							),
							mapValueToValue(
									new StrongestMode(
											Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.10", "1.3.6.1.4.1.2213.20.1.20.20.10"),
											SnmpVar.createSnmpVar(0, ScanningMode.NONE.getValue()),
											Arrays.asList(ScanningMode.values())
									),
									map(Arrays.asList(
											entry(ScanningMode.NONE, Active.DISABLED),
											entry(ScanningMode.ALL, Active.ENABLED),
											entry(ScanningMode.ONLY_INCLUDED, Active.ENABLED),
											entry(ScanningMode.ALL_EXCEPT_EXCLUDED, Active.ENABLED)
									)),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.300.30.20.10"
									)
							),

							mapValueToMatchListReference(
									new PolicySources(
											new StrongestMode(
													Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.10", "1.3.6.1.4.1.2213.20.1.20.20.10"),
													SnmpVar.createSnmpVar(0, ScanningMode.NONE.getValue()),
													Arrays.asList(ScanningMode.values())
											),
											new CheckForEmptyPolicySource(Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.11", "1.3.6.1.4.1.2213.20.1.20.20.11")),
											new StrongestMode(
													Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.10", "1.3.6.1.4.1.2213.20.1.20.20.10"),
													SnmpVar.createSnmpVar(0, ScanningMode.NONE.getValue()),
													Arrays.asList(ScanningMode.values())
											)
									),
									Arrays.asList(new Map[] {
											map(Arrays.asList(
													entry(ScanningMode.NONE, (TableEntry) null),
													entry(ScanningMode.ALL, tableEntryReference(null, "All Files")),
													entry(ScanningMode.ALL_EXCEPT_EXCLUDED, tableEntryReference(null, "All Files"))
											)),
											map(Arrays.asList(entry(EmptyValue.EMPTY_VALUE, tableEntryReference(null, null)))),
											map(Arrays.asList(entry(ScanningMode.ONLY_INCLUDED, tableEntryReference(ResourceUtils.getResourceString("includedFiles_manualVirusScanning"), "Unsafe Files"))))
									}),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.300.30.20.20"
									)
							),
							mapValueToMatchListReference(
									new PolicySources(
											new StrongestMode(
													Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.10", "1.3.6.1.4.1.2213.20.1.20.20.10"),
													SnmpVar.createSnmpVar(0, ScanningMode.NONE.getValue()),
													Arrays.asList(ScanningMode.values())
											),
											new CheckForEmptyPolicySource(Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.12", "1.3.6.1.4.1.2213.20.1.20.20.12")),
											new StrongestMode(
													Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.10", "1.3.6.1.4.1.2213.20.1.20.20.10"),
													SnmpVar.createSnmpVar(0, ScanningMode.NONE.getValue()),
													Arrays.asList(ScanningMode.values())
											)
									),
									Arrays.asList(new Map[] {
											map(Arrays.asList(
													entry(ScanningMode.NONE, (TableEntry) null),
													entry(ScanningMode.ALL, tableEntryReference(null, null)),
													entry(ScanningMode.ONLY_INCLUDED, tableEntryReference(null, null))
											)),
											map(Arrays.asList(entry(EmptyValue.EMPTY_VALUE, tableEntryReference(null, null)))),
											map(Arrays.asList(entry(ScanningMode.ALL_EXCEPT_EXCLUDED, tableEntryReference(ResourceUtils.getResourceString("excludedFiles_manualVirusScanning"), null))))
									}),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.300.30.20.30"
									)
							)
					)
			)),

			entry("Manual Processing: Action on Infected Attachment", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.20.10.14", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.300.30.20.100"
					))
			)),

			entry("Manual Processing: Quarantine Infected Attachments", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.20.10.18", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.300.30.20.120"
					))
			)),

			entry("Manual Processing: Attachment Filtering", Arrays.asList(
					migrateFileExtensionList(
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.20.10.40.3",
									"1.3.6.1.4.1.2213.20.1.20.20.40.3"
							),
							tableEntryReference(ResourceUtils.getResourceString("disallowedFiles_manualAttachmentFiltering"), ResourceUtils.getResourceString("disallowedFiles_manualAttachmentFiltering.description"), "Disallowed Files")
					),
					migrateFileExtensionList(
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.20.10.40.2",
									"1.3.6.1.4.1.2213.20.1.20.20.40.2"
							),
							tableEntryReference(ResourceUtils.getResourceString("allowedFiles_manualAttachmentFiltering"), ResourceUtils.getResourceString("allowedFiles_manualAttachmentFiltering.description"), null)
					),
					rulesGroup(
							triggerGroupIfOverridden(
									"1.3.6.1.4.1.2213.20.1.20.10.40.3",
									"1.3.6.1.4.1.2213.20.1.20.20.40.3",
									"1.3.6.1.4.1.2213.20.1.20.10.40.2",
									"1.3.6.1.4.1.2213.20.1.20.20.40.2"
							),
							mapValueToValue(
									// strip attachments
									new StrongestMode(
											Arrays.asList(
													"1.3.6.1.4.1.2213.20.1.20.10.40.1",
													"1.3.6.1.4.1.2213.20.1.20.20.40.1"
											),
											SnmpVar.createSnmpVar(0, StrippingMode.NONE.getValue()),
											Arrays.asList(StrippingMode.values())
									),
									map(Arrays.asList(
											entry(StrippingMode.NONE, Active.DISABLED),
											entry(StrippingMode.ALL, Active.ENABLED),
											entry(StrippingMode.ONLY_DISALLOWED, Active.ENABLED),
											entry(StrippingMode.ALL_EXCEPT_ALLOWED, Active.ENABLED)
									)),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.300.30.10.10"
									)
							),

							mapValueToMatchListReference(
									// strip attachments and disallowed files
									new PolicySources(
											new StrongestMode(
													Arrays.asList(
															"1.3.6.1.4.1.2213.20.1.20.10.40.1",
															"1.3.6.1.4.1.2213.20.1.20.20.40.1"
													),
													SnmpVar.createSnmpVar(0, StrippingMode.NONE.getValue()),
													Arrays.asList(StrippingMode.values())
											),
											new CheckForEmptyPolicySource(Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.40.3", "1.3.6.1.4.1.2213.20.1.20.20.40.3")),
											new StrongestMode(
													Arrays.asList(
															"1.3.6.1.4.1.2213.20.1.20.10.40.1",
															"1.3.6.1.4.1.2213.20.1.20.20.40.1"
													),
													SnmpVar.createSnmpVar(0, StrippingMode.NONE.getValue()),
													Arrays.asList(StrippingMode.values())
											)
									),
									Arrays.asList(new Map[] {
											map(Arrays.asList(
													entry(StrippingMode.NONE, (TableEntry) null),
													entry(StrippingMode.ALL, tableEntryReference(null, "All Files")),
													entry(StrippingMode.ALL_EXCEPT_ALLOWED, tableEntryReference(null, "All Files"))
											)),
											map(Arrays.asList(entry(EmptyValue.EMPTY_VALUE, tableEntryReference(null, null)))),
											map(Arrays.asList(entry(StrippingMode.ONLY_DISALLOWED, tableEntryReference(ResourceUtils.getResourceString("disallowedFiles_manualAttachmentFiltering"), "Disallowed Files"))))
									}),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.300.30.10.20"
									)
							),
							mapValueToMatchListReference(
									// strip attachments and allowed files
									new PolicySources(
											new StrongestMode(
													Arrays.asList(
															"1.3.6.1.4.1.2213.20.1.20.10.40.1",
															"1.3.6.1.4.1.2213.20.1.20.20.40.1"
													),
													SnmpVar.createSnmpVar(0, StrippingMode.NONE.getValue()),
													Arrays.asList(StrippingMode.values())
											),
											new CheckForEmptyPolicySource(Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.40.2", "1.3.6.1.4.1.2213.20.1.20.20.40.2")),
											new StrongestMode(
													Arrays.asList(
															"1.3.6.1.4.1.2213.20.1.20.10.40.1",
															"1.3.6.1.4.1.2213.20.1.20.20.40.1"
													),
													SnmpVar.createSnmpVar(0, StrippingMode.NONE.getValue()),
													Arrays.asList(StrippingMode.values())
											)
									),
									Arrays.asList(new Map[] {
											map(Arrays.asList(
													entry(StrippingMode.NONE, (TableEntry) null),
													entry(StrippingMode.ALL, tableEntryReference(null, null)),
													entry(StrippingMode.ONLY_DISALLOWED, tableEntryReference(null, null))
											)),
											map(Arrays.asList(entry(EmptyValue.EMPTY_VALUE, tableEntryReference(null, null)))),
											map(Arrays.asList(entry(StrippingMode.ALL_EXCEPT_ALLOWED, tableEntryReference(ResourceUtils.getResourceString("allowedFiles_manualAttachmentFiltering"), null))))
									}),
									Arrays.asList(
											"1.3.6.1.4.1.2213.20.1.300.30.10.30"
									)
							)
					)
			)),

			entry("Manual Processing: Action on Stripped Attachment", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.20.10.40.10", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.300.30.10.60"
					))
			)),

			entry("Manual Processing: FTR", Arrays.asList(
					mapValueToValue(
							new ManualScanningFTRMode(),
							map(Arrays.asList(
									entry(Active.ENABLED, Active.ENABLED),
									entry(Active.DISABLED, Active.DISABLED)
							)),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.300.30.90.10"
							)
					)
			)),

			entry("Manual Processing: Sending Warning Messages for Mailboxes", Arrays.asList(
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.15", "1.3.6.1.4.1.2213.20.1.20.10.16", "1.3.6.1.4.1.2213.20.1.20.10.17"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("manualScanning.mailboxes.sendingWarningMessagesNotSupported")
					),
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.20.10.40.6", "1.3.6.1.4.1.2213.20.1.20.10.40.7", "1.3.6.1.4.1.2213.20.1.20.10.40.8"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("manualScanning.mailboxes.sendingWarningMessagesNotSupported")
					)
			)),

			entry("Manual Processing: Sending Warning Messages for Public Folders", Arrays.asList(
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.20.20.15", "1.3.6.1.4.1.2213.20.1.20.20.16", "1.3.6.1.4.1.2213.20.1.20.20.17"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("manualScanning.publicFolders.sendingWarningMessagesNotSupported")
					),
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.20.20.40.6", "1.3.6.1.4.1.2213.20.1.20.20.40.7", "1.3.6.1.4.1.2213.20.1.20.20.40.8"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("manualScanning.publicFolders.sendingWarningMessagesNotSupported")
					)
			)),

			entry("Outbreak Management", Arrays.asList(
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.55.10"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("outbreakManagementNotSupported")
					),
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.55.12"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("outbreakManagementNotSupported")
					),
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.55.20"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("outbreakManagementNotSupported")
					),
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.55.30", "1.3.6.1.4.1.2213.20.1.10.55.31", "1.3.6.1.4.1.2213.20.1.10.55.32", "1.3.6.1.4.1.2213.20.1.10.55.33"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("outbreakManagementNotSupported")
					),
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.55.40", "1.3.6.1.4.1.2213.20.1.10.55.41"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("outbreakManagementNotSupported")
					),
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.10.55.45", "1.3.6.1.4.1.2213.20.1.10.55.46"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("outbreakManagementNotSupported")
					)
			)),

			entry("Scheduled Tasks", Arrays.asList(
					copyTable("1.3.6.1.4.1.2213.20.1.30", "1.3.6.1.4.1.2213.20.1.300.40.10", ScheduledTasksRowConverter.INSTANCE, true)
			)),

			entry("Advanced: Remote Content Scanner Server", Arrays.asList(
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.40.1", "1.3.6.1.4.1.2213.20.1.40.2", "1.3.6.1.4.1.2213.20.1.40.13", "1.3.6.1.4.1.2213.20.1.40.14"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("advanced.remoteContentScannerServerNotSupported")
					)
			)),

			entry("Advanced: Connection Settings", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.40.5", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.70.50"
					)),
					copyValue("1.3.6.1.4.1.2213.20.1.40.6", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.70.60"
					))
			)),

			entry("Advanced: Max Levels on Nested Messages", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.40.30", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.100.20",
							"1.3.6.1.4.1.2213.20.1.200.20.100.20",
							"1.3.6.1.4.1.2213.20.1.200.30.100.20"
					))
			)),

			entry("Advanced: Action on Mails with Exceeded Nesting Levels", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.40.31", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.100.30",
							"1.3.6.1.4.1.2213.20.1.200.20.100.30",
							"1.3.6.1.4.1.2213.20.1.200.30.100.30"
					))
			)),

			entry("Quarantine: Global Time Settings", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.37.22", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.50.22"
					)),
					copyValue("1.3.6.1.4.1.2213.20.1.37.23", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.50.23"
					))
			)),

			entry("Quarantine: Cleanup Exceptions", Arrays.asList(
					copyTable("1.3.6.1.4.1.2213.20.1.37.25", "1.3.6.1.4.1.2213.20.1.100.50.25")
			)),

			entry("Quarantine: Files Maximum Number in Subdirectory", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.37.40", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.50.40"
					))
			)),

			entry("Quarantine: Storage Settings", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.37.50", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.50.50"
					)),
					copyValue("1.3.6.1.4.1.2213.20.1.37.51", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.50.51"
					)),
					copyValue("1.3.6.1.4.1.2213.20.1.37.55", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.50.55"
					))
			)),

			entry("Quarantine: Mass Mailer Worms", Arrays.asList(
					rulesGroup(
							migrateMassMailerWormsList(ResourceUtils.getResourceString("quarantine_wormKeywords"), ResourceUtils.getResourceString("quarantine_wormKeywords.description"), "Mass-Mailer Worms"),
							mapValueToMatchListReference("1.3.6.1.4.1.2213.20.1.37.60",
									map(Arrays.asList(
										entry(Active.DISABLED, tableEntryReference(ResourceUtils.getResourceString("quarantine_wormKeywords"), "Mass-Mailer Worms")),
										entry(Active.ENABLED, tableEntryReference(null, null))
									)),
									Arrays.asList(
										"1.3.6.1.4.1.2213.20.1.200.10.20.130",
										"1.3.6.1.4.1.2213.20.1.200.10.20.290",
										"1.3.6.1.4.1.2213.20.1.200.30.20.130",
										"1.3.6.1.4.1.2213.20.1.200.30.20.290",
										"1.3.6.1.4.1.2213.20.1.200.20.20.130",
										"1.3.6.1.4.1.2213.20.1.200.20.20.290",
										"1.3.6.1.4.1.2213.20.1.300.10.20.330",
										"1.3.6.1.4.1.2213.20.1.300.30.20.130"
									)
							)
					)
			)),

			entry("Quarantine: Problematic Mails", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.37.90", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.200.10.100.100",
							"1.3.6.1.4.1.2213.20.1.200.20.100.100",
							"1.3.6.1.4.1.2213.20.1.200.30.100.100"
					))
			)),

			entry("Quarantine: Released Quarantine Message", Arrays.asList(
					migrateMessageTemplate(
							"1.3.6.1.4.1.2213.20.1.37.120",
							"1.3.6.1.4.1.2213.20.1.37.121",
							tableEntryReference(ResourceUtils.getResourceString("quarantine_releasedMessage"), ResourceUtils.getResourceString("quarantine_releasedMessage.description"), "Default Released Quarantine Message")
					),
					mapValueToMessageTemplateReference_withoutModeSetting(
							"1.3.6.1.4.1.2213.20.1.37.120",
							"1.3.6.1.4.1.2213.20.1.37.121",
							tableEntryReference(ResourceUtils.getResourceString("quarantine_releasedMessage"), "Default Released Quarantine Message"),
							Arrays.asList(
									"1.3.6.1.4.1.2213.20.1.100.50.120"
							)
					)
			)),

			entry("Quarantine: Automatically Process Unsafe Messages", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.37.200", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.50.200"
					))
			)),

			entry("Quarantine: Max Attempts to Process Unsafe Messages", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.37.210", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.50.210"
					))
			)),

			entry("Quarantine: Final Action on Unsafe Messages", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.37.215", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.50.215"
					))
			)),

			entry("Quarantine: Rotate Quarantine Logs Every", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.37.310", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.50.310"
					))
			)),

			entry("Quarantine: Keep Rotated Quarantine Logs", Arrays.asList(
					copyValue("1.3.6.1.4.1.2213.20.1.37.320", Arrays.asList(
							"1.3.6.1.4.1.2213.20.1.100.50.320"
					))
			)),
			entry("Quarantine: Directories", Arrays.asList(
					reportIrrelevantValues(
							Arrays.asList("1.3.6.1.4.1.2213.20.1.37.300", "1.3.6.1.4.1.2213.20.1.37.20"),
							Collections.<String>emptyList(),
							ResourceUtils.getResourceString("quarantine.directoriesNotMigrated")
					)
			))
	));
	/**
	 * Rules handed to StatusImportListener in init for the whole domain tree. The first imports
	 * into INTERNAL_SMTP_SENDERS_OID. Each of the other four pairs a source OID on the ".2.1000"
	 * branch with a target on the ".1.200.10.70" branch.
	 */
	private static final List<? extends StatusImportRule> STATUS_RULES = Arrays.asList(
			new StringValueImportRule(INTERNAL_SMTP_SENDERS_OID),
			new MatchListImportRule("1.3.6.1.4.1.2213.20.2.1000.10", "1.3.6.1.4.1.2213.20.1.200.10.70.122"),
			new MatchListImportRule("1.3.6.1.4.1.2213.20.2.1000.20", "1.3.6.1.4.1.2213.20.1.200.10.70.123"),
			new MatchListImportRule("1.3.6.1.4.1.2213.20.2.1000.30", "1.3.6.1.4.1.2213.20.1.200.10.70.132"),
			new MatchListImportRule("1.3.6.1.4.1.2213.20.2.1000.40", "1.3.6.1.4.1.2213.20.1.200.10.70.133")
	);

	/**
	 * Message group for this product. It is built from the localized "messageQueueName" string,
	 * the default-locale version of the same key and the fixed id "FSAV4MSE", so the label can be
	 * localized while the id stays the same.
	 */
	public static final MessageGroup FSAV4MSE_MESSAGE_GROUP =
			new MessageGroup(ResourceUtils.getResourceString("messageQueueName"), ResourceUtils.getDefaultResourceString("messageQueueName"), "FSAV4MSE");

	/**
	 * Created once with the editor. getComponent returns this instance, and the listeners added in
	 * init act on its buttons, so the page the user sees and the one the code updates are always
	 * the same object.
	 */
	private final PolicyMigratorEditorComponent component = new PolicyMigratorEditorComponent();

	/**
	 * Wires three things: a policy-data listener that offers migration, the migrate and
	 * view-report button actions, and the status import rules. Until this has run, the buttons do
	 * nothing and the prompt on policy change never appears.
	 */
	@Override
	public void init(Context context) {
		// Runs before any use of fsa in this method, so the managers reached below are asked for
		// only after the superclass has handled the context.
		super.init(context);

		// A PolicyDataAdapter is used so that only currentPolicyDataChanged needs overriding. The
		// listener stays registered for as long as the policy manager keeps it.
		fsa.getPolicyManager().addPolicyDataListener(new PolicyDataAdapter() {

			// Fires whenever another policy data becomes current. getMigrationStatus and
			// thereAreSettingsToMigrate both read getCurrentPolicyData, so they examine the newly
			// current data, not the one the user just left.
			@Override
			public void currentPolicyDataChanged(PolicyDataEvent event) {
				// confirmationNeeded is evaluated first, so the whole-tree query inside
				// thereAreSettingsToMigrate is skipped once this policy data has been migrated or
				// the user has already declined. A policy data with no overridden source OIDs is
				// never prompted for.
				if (confirmationNeeded() && thereAreSettingsToMigrate()) {
					// A yes runs the migration at once and marks the data ALREADY_PERFORMED. A no
					// falls to the else branch, which records the refusal so that later switches
					// back to this policy data stay silent.
					if (fsa.getGUIManager().userConfirmed(ResourceUtils.getResourceString("migratePolicies?"))) {
						// Runs the migration, shows the report notice when the report was saved,
						// then stores ALREADY_PERFORMED and refreshes the view-report button.
						migratePoliciesAndNotifyUser();
					} else {
						// NOT_PERFORMED_BUT_ASKED is one of the two statuses that make
						// confirmationNeeded return false. It is written into the policy data, so
						// it persists with that data, and the migrate button can still be used
						// later.
						setMigrationStatus(MigrationStatus.NOT_PERFORMED_BUT_ASKED);
					}
				}
			}
		});

		// The button is obtained from the component, so this action is attached to the same button
		// that start and updateViewReportButtonVisibility work with.
		FButton migrateButton = component.getMigrateButton();
		// Manual migration path. Unlike the policy-change listener, it does not check the stored
		// status or whether there are settings to migrate, so it can re-run a migration that was
		// already performed.
		migrateButton.addActionListener(new ActionListener() {
			// Runs on the event dispatch thread, as does the migration it starts, so the editor
			// stays busy until migratePolicies returns.
			@Override
			public void actionPerformed(ActionEvent e) {

				// Asks with its own resource string, "button.migratePolicies?", separate from the
				// one used by the automatic prompt. A no leaves the stored status unchanged.
				if (fsa.getGUIManager().userConfirmed(ResourceUtils.getResourceString("button.migratePolicies?"))) {
					// Shares the same sequence as the automatic path: migrate, notify if a report
					// file was returned, store ALREADY_PERFORMED, refresh the button.
					migratePoliciesAndNotifyUser();
				}
			}
		});

		// This button is shown only by updateViewReportButtonVisibility, which needs both the
		// ALREADY_PERFORMED status and an existing report file.
		FButton viewReportButton = component.getViewReportButton();
		// Opens the report named after the current policy data. When the user switches policy
		// data, the path changes with it.
		viewReportButton.addActionListener(new ActionListener() {
			// Computes the path at click time rather than caching it, so it always follows the
			// current policy data id.
			@Override
			public void actionPerformed(ActionEvent e) {
				// getReportFile builds the URI with File.toURI, so the browser receives a file URI
				// under the session temp directory.
				fsa.getGUIManager().openInBrowser(getReportFile().toURI());
			}
		});

		// Given fsa so it can reach the policy data; what it listens to is decided inside
		// StatusImportListener.
		StatusImportListener statusImportListener = new StatusImportListener(fsa);
		// allDomains returns null, so the rules are registered for the entire tree, the same scope
		// thereAreSettingsToMigrate uses.
		statusImportListener.registerListener(allDomains(), STATUS_RULES);
	}

	/**
	 * Decides whether the automatic prompt may appear. It returns true for every status except
	 * NOT_PERFORMED_BUT_ASKED and ALREADY_PERFORMED, including NOT_PERFORMED, which
	 * getMigrationStatus reports when nothing is stored yet.
	 */
	private boolean confirmationNeeded() {
		// Read once into a local, so both comparisons test the same value from a single policy
		// lookup.
		MigrationStatus migrationStatus = getMigrationStatus();
		// Both statuses are written only by setMigrationStatus in this class, one after a refusal
		// and one after a run.
		return migrationStatus != MigrationStatus.NOT_PERFORMED_BUT_ASKED && migrationStatus != MigrationStatus.ALREADY_PERFORMED;
	}

	/**
	 * Shared by the automatic prompt and the migrate button. The status is set to
	 * ALREADY_PERFORMED even when the report could not be saved, so the prompt does not come back;
	 * in that case the view-report button stays hidden because no file exists.
	 */
	private void migratePoliciesAndNotifyUser() {
		// Runs every rule for every overriding domain; it returns null only when saveReport caught
		// an IOException and has already shown an error.
		File reportFile = migratePolicies();
		// Skips the notice on a failed save, since its links would point at a file that does not
		// exist; the error dialog has already been shown.
		if (reportFile != null) {
			// Shows the HTML notice, whose links open the report in the browser.
			notifyUser(reportFile);
		}
		// Written after the migration, so a run that throws before this point leaves the previous
		// status in place.
		setMigrationStatus(MigrationStatus.ALREADY_PERFORMED);
		// Refreshed only after the status is stored, because the visibility test reads the status
		// back from the policy data.
		updateViewReportButtonVisibility();
	}

	/**
	 * Visible only when both conditions hold. Example: status ALREADY_PERFORMED but the temp
	 * directory was cleared, so exists() is false and the button is hidden; status NOT_PERFORMED
	 * with an old report on disk also hides it.
	 */
	private void updateViewReportButtonVisibility() {
		// The status check comes first, so the file system is checked only for migrated policy
		// data.
		component.getViewReportButton().setVisible(getMigrationStatus() == MigrationStatus.ALREADY_PERFORMED && getReportFile().exists());
	}

	/**
	 * The name embeds the policy data id. Example: id "p7" gives
	 * <temp>/fsav4mse/policy-migration-report-p7.html, so each policy data has its own report, and
	 * a repeated migration of the same data writes to the same path.
	 */
	private File getReportFile() {
		// This path is checked by updateViewReportButtonVisibility and opened by the view button.
		// The button appears only if a file exists exactly here, so this name must match the file
		// saveTo writes.
		return new File(getReportDir(), "policy-migration-report-" + getReportId() + ".html");
	}

	/**
	 * Also passed to the HtmlMigrationReport constructor in migratePolicies, so the report and
	 * this path derive from the same id.
	 */
	private String getReportId() {
		// Reads the current policy data each time, so after a policy change it names the newly
		// current data.
		return fsa.getPolicyManager().getCurrentPolicyData().getId();
	}

	/**
	 * Returns true as soon as any rule has a source OID that some domain overrides. It gathers
	 * every overridden OID under the settings wildcard once, then tests each rule's sources
	 * against that set in table order. An empty policy, where getOverriddenOids gives an empty
	 * set, yields false.
	 */
	private boolean thereAreSettingsToMigrate() {
		// A single tree-wide query with FSAV4MSE_OID + ".1.*", instead of one query per rule; that
		// prefix covers all the source OIDs in RULE_GROUPS.
		Set<String> overriddenOids = getOverriddenOids(allDomains(), allSettings(FSAV4MSE_OID));
		// Group labels are not needed here, only the rules; the labels matter only when migrating.
		for (Map.Entry<String, List<PolicyMigrationRule>> entry : RULE_GROUPS.entrySet()) {
			List<PolicyMigrationRule> rules = entry.getValue();
			for (PolicyMigrationRule rule : rules) {
				// For a rulesGroup this is whatever set that group reports as its sources; the
				// test below just needs one of them to be overridden.
				Set<String> sourceOids = rule.getSourceOids();
				// Only a shared element is needed. Example: overridden {".10.53.10"} and sources
				// {".10.53.10"} returns true at once, without checking later groups.
				if (FCollections.containsSome(overriddenOids, sourceOids)) {
					return true;
				}
			}
		}
		// Reached only when no rule source was found among the overridden OIDs.
		return false;
	}

	/**
	 * Gets the OIDs that are overridden at or below the given domain and that match the pattern. A
	 * null result from getMatchingValues becomes an empty set, so callers can test without null
	 * checks.
	 */
	private Set<String> getOverriddenOids(Domain domain, String oidPattern) {
		// Returns a raw flat list that this class reads in groups of three: a domain at offset 0
		// and an OID string at offset 1. The two boolean flags are passed unchanged in every call
		// in this class.
		List matchingValues = getCurrentPolicyData().getMatchingValues(domain, oidPattern, true, false);
		if (matchingValues == null) {
			// An immutable empty set is enough because the callers only read the result.
			return Collections.emptySet();
		}
		// The capacity is only a sizing hint; the HashSet grows as needed, and repeated OIDs are
		// stored once.
		Set<String> oids = new HashSet<String>(matchingValues.size() / 2);
		// Starts at index 1 and steps by 3, so it picks the OID of each triple. Example: a list
		// [d1, "a", v1, d2, "b", v2] gives {"a", "b"}.
		for (int i = 1; i < matchingValues.size(); i += 3) {
			// The cast relies on offset 1 of each triple being a String; the domain at offset 0 is
			// ignored here.
			oids.add((String) matchingValues.get(i));
		}
		// Holds each overriding OID once, whichever domain overrides it and however many domains
		// do.
		return oids;
	}

	/**
	 * Collects every domain that overrides any of the given OIDs, in the order set by
	 * DomainComparator. The result decides which domains a rule's migrate is called for, and in
	 * what order.
	 */
	private Set<Domain> getOverridingDomains(Set<String> oids) {
		// A TreeSet with DomainComparator both sorts the domains and merges those the comparator
		// treats as equal. A domain that overrides several source OIDs is therefore migrated once
		// per rule, not once per OID.
		Set<Domain> domains = new TreeSet<Domain>(DomainComparator.INSTANCE);
		// One tree-wide query per OID, so a rule with n source OIDs costs n lookups.
		for (String oid : oids) {
			// Each OID is used as an exact pattern, without a wildcard, over the whole tree.
			List matchingValues = getCurrentPolicyData().getMatchingValues(allDomains(), oid, true, false);
			// A null list means no domain overrides this OID; it adds nothing and the loop moves
			// on.
			if (matchingValues != null) {
				// Starts at index 0 and steps by 3, so it picks the domain of each triple, the
				// counterpart of the offset-1 walk in getOverriddenOids.
				for (int i = 0; i < matchingValues.size(); i += 3) {
					domains.add((Domain) matchingValues.get(i));
				}
			}
		}
		// An empty set means the rule is skipped entirely in migratePolicies.
		return domains;
	}

	/**
	 * null is passed as the domain argument to getMatchingValues and registerListener to mean the
	 * entire tree; it is not the root SuperDomain object.
	 */
	private Domain allDomains() {
		return null; // whole tree
	}

	/**
	 * Example: FSAV4MSE_OID gives "1.3.6.1.4.1.2213.20.1.*", which excludes the ".4" status OIDs.
	 */
	private String allSettings(String componentOid) {
		return componentOid + ".1.*";
	}

	/**
	 * Used by start to decide the displayed status; ALREADY_PERFORMED wins over any remaining
	 * settings.
	 */
	private boolean migrationWasPerformed() {
		return getMigrationStatus() == MigrationStatus.ALREADY_PERFORMED;
	}

	/**
	 * Reads the status that setMigrationStatus stored on the root domain of the current policy
	 * data. A missing value is treated as NOT_PERFORMED, which is the state of any policy data
	 * this class has never touched.
	 */
	private MigrationStatus getMigrationStatus() {
		// The cast assumes the stored value is an SnmpVar, which is what setMigrationStatus
		// writes.
		SnmpVar statusVar = (SnmpVar)
				fsa.getPolicyManager().getPolicyDataValue(getRootDomain(), POLICIES_MIGRATED_OID, getCurrentPolicyData());
		if (statusVar == null) {
			return MigrationStatus.NOT_PERFORMED;
		}
		// The stored text is the constant's name, written by status.name() in setMigrationStatus,
		// and is turned back into the constant by name.
		return MigrationStatus.valueOf(statusVar.getValue());
	}

	/**
	 * Persists the status into the current policy data and mirrors it in the component, so the
	 * stored value and the page display agree after a prompt or a run.
	 */
	private void setMigrationStatus(MigrationStatus status) {
		// Stored as the status name on the root domain, the same place getMigrationStatus reads
		// from.
		fsa.getPolicyManager().setPolicyDataValue(getRootDomain(), POLICIES_MIGRATED_OID, getCurrentPolicyData(), SnmpVar.createSnmpVar(1, status.name()));
		// Updated after the write, so the displayed status matches what was stored.
		component.setMigrationStatus(status);
	}

	/**
	 * Core migration loop. For each group in table order and each rule in list order, it finds the
	 * domains that override any of the rule's source OIDs and calls migrate once per domain with
	 * the shared report and the group label. Rules later in a group therefore see the targets
	 * written by earlier ones.
	 */
	private File migratePolicies() {
		// One report per run, keyed by the current policy data id, shared by every rule so that
		// all outcomes land in a single file.
		MigrationReport report = new HtmlMigrationReport(getReportId());
		for (Map.Entry<String, List<PolicyMigrationRule>> entry : RULE_GROUPS.entrySet()) {
			// Passed to migrate so that the rule's report entries can be grouped under this label.
			String groupId = entry.getKey();
			List<PolicyMigrationRule> rules = entry.getValue();
			for (PolicyMigrationRule rule : rules) {
				Set<String> sourceOids = rule.getSourceOids();
				// Recomputed for every rule, so targets written by earlier rules can change which
				// domains later lookups find.
				Set<Domain> overridingDomains = getOverridingDomains(sourceOids);
				// DomainComparator order makes the migrate calls for a rule follow a fixed domain
				// order.
				for (Domain domain : overridingDomains) {
					// Each rule reads and writes the policy through fsa and records its outcome in
					// the report; failures inside migrate are not caught here.
					rule.migrate(fsa, domain, report, groupId);
				}
			}
		}

		// Saved once after all rules have run; null means the save failed and an error dialog was
		// shown.
		return saveReport(report);
	}

	/**
	 * Turns an IOException into a user-visible error and a null result, so callers check for null
	 * instead of handling the exception.
	 */
	private File saveReport(MigrationReport report) {
		try {
			// Writes into the same directory that getReportFile points at; the returned File is
			// the one notifyUser links to.
			return report.saveTo(getReportDir());
		} catch (IOException ex) {
			// The exception is passed as a format argument to the "cannotSaveReport" text.
			fsa.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("cannotSaveReport", ex));
			// null tells migratePoliciesAndNotifyUser to skip the notice; the status is still set
			// afterwards.
			return null;
		}
	}

	/**
	 * A fixed "fsav4mse" subdirectory of the session temp directory, shared by the saved report
	 * and the view-report button.
	 */
	private File getReportDir() {
		return new File(new File(fsa.getSessionManager().getTempDirectory()), "fsav4mse");
	}

	/**
	 * Shows an HTML notice built from the "policiesHaveBeenMigrated" string, with the report's URI
	 * and path as format arguments. Its links open in the browser through the GUI manager.
	 */
	private void notifyUser(File reportFile) {
		HtmlViewer messageViewer = new HtmlViewer();
		// The URI and the File are passed in that order, so the resource text can use one for the
		// link target and the other for display.
		messageViewer.setHtml(ResourceUtils.getResourceString("policiesHaveBeenMigrated", reportFile.toURI(), reportFile));
		// Clicking any link in the notice, not only the report link, opens its URL in the browser.
		messageViewer.addHyperlinkActivationListener(new HyperlinkActivationListener() {
			@Override
			public void hyperlinkActivated(HyperlinkEvent event) {
				try {
					// HyperlinkEvent supplies a URL, while openInBrowser is called with a URI,
					// hence the conversion.
					fsa.getGUIManager().openInBrowser(event.getURL().toURI());
				} catch (URISyntaxException ex) {
					// The listener method cannot throw checked exceptions, so a malformed link URL
					// surfaces as a RuntimeException.
					throw new RuntimeException(ex);
				}
			}
		});
		// The notice is shown only after the listener is attached, so its links work from the
		// first click.
		fsa.getGUIManager().showMessage(messageViewer);
	}

	/**
	 * The status value lives on this root domain, not on the null whole-tree marker returned by
	 * allDomains.
	 */
	private SuperDomain getRootDomain() {
		return fsa.getDomainManager().getRootDomain();
	}

	/**
	 * Read fresh on every call, so code reached from the policy-change listener sees the newly
	 * current data.
	 */
	private PolicyData getCurrentPolicyData() {
		return fsa.getPolicyManager().getCurrentPolicyData();
	}

	/**
	 * Refreshes the page each time the editor is shown: help text first, then a status chosen in
	 * precedence order, then the view-report button. Unlike setMigrationStatus, it changes only
	 * the display and writes nothing into the policy data.
	 */
	@Override
	public void start() {
		// The help text comes from the MIB node currently selected in the GUI, not from a fixed
		// resource.
		MIBNode currentMibNode = fsa.getGUIManager().getCurrentMIBNode();
		fsa.getGUIManager().setEditorHelpText(currentMibNode.getHelpText(), true);

		// ALREADY_PERFORMED is checked first, so the page shows it even when overridden source
		// OIDs remain.
		if (migrationWasPerformed()) {
			component.setMigrationStatus(MigrationStatus.ALREADY_PERFORMED);
		} else if (thereAreSettingsToMigrate()) {
			component.setMigrationStatus(MigrationStatus.NOT_PERFORMED);
		} else {
			// NO_POLICIES_TO_MIGRATE is shown only here and is never written into the policy data
			// by this class.
			component.setMigrationStatus(MigrationStatus.NO_POLICIES_TO_MIGRATE);
		}
		// Run last, after the status is set, so the button follows the stored status and whether
		// the report file exists.
		updateViewReportButtonVisibility();
	}

	@Override
	public JComponent getComponent() {
		// Always returns the one instance built with the editor, which the listeners from init
		// update.
		return component;
	}
}
