/*
 * Keeps the list of loaded autoregistration entries and a cached count of waiting packages, and
 * turns entries into hosts in the domain tree. loadAutoregs reads every autoreg package through
 * AutoregParser, merges hosts whose UID already exists into the existing host and deletes their
 * packages, and keeps the rest, including error entries, in the autoregs list. Both importHosts
 * variants add hosts from that list, either chosen by index or matched against import rules, and
 * then delete the imported packages and drop their entries. Count changes, whether triggered by
 * polling, loading or importing, go out to listeners through fireAutoregCountChanged.
 */
package com.telteno.fsa.autoreg;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.net.IpAddressUtils;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.Pattern;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.comm.PackagesAdapter;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fsa.domain.AddDomainsOperation;
import com.telteno.fsa.domain.CoreDomainProperty;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.fsa.domain.DomainProperty;
import com.telteno.fsa.domain.UpdateDomainsOperation;
import com.telteno.fsa.message.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AutoregManagerImpl extends AbstractCoreModule implements AutoregManagerPrv
{
	private static final String BENCHMARK_LOADING = "fsa.domain.autoreg.loading";
	private static final String BENCHMARK_LOADING_COUNT = "fsa.domain.autoreg.loading.count";
	private static final String BENCHMARK_LOADING_ENUMERATE = "fsa.domain.autoreg.loading.enumerate";

	/**
	 * Iteration works on a snapshot, so listeners may be added or removed while
	 * fireAutoregCountChanged is looping.
	 */
	private List<AutoregListener> autoregListeners = new CopyOnWriteArrayList<AutoregListener>();

	private ImportRuleLoader importRuleLoader;
	private AutoregParser autoregParser;
	/**
	 * Live list returned by getAutoregs; the indices passed to importHosts refer to its current
	 * order.
	 */
	private final List<Autoreg> autoregs = new ArrayList<Autoreg>();
	/**
	 * -1 means not counted yet or the last count failed, which makes getAutoregCount query the
	 * packages again.
	 */
	private volatile int autoregsCount = -1;

	public void init()
	{
		// The count is set up before polling starts and before the import rules and parser are
		// created.
		getAutoregCount(); // to setup the correct value after fsa initialization
		addPollingListeners();

		importRuleLoader = new ImportRuleLoader(fsa);
		importRuleLoader.load();

		autoregParser = new AutoregParser(fsa);
	}

	private void addPollingListeners()
	{
		fsa.getCommManagerPrv().startPolling(PackageTypes.HOST_AUTOREG_REQUEST, new PackagesAdapter()
		{
			public void newPackagesAvailable(PackagesEvent e)
			{
				refreshAutoregsCount();
			}
		}, 1, false);
	}

	/**
	 * Example: a cached 3 and a recount of 5 fires (5, 3); if the recount fails, the value -1
	 * differs from 3 and is fired too.
	 */
	public void refreshAutoregsCount()
	{
		int oldAutoregsCount = autoregsCount;
		autoregsCount = -1;
		int newAutoregCount = getAutoregCount();
		if (oldAutoregsCount != newAutoregCount)
			fireAutoregCountChanged(newAutoregCount, oldAutoregsCount);
	}

	public int getAutoregCount()
	{
		if (autoregsCount == -1)
		{
			try
			{
				// On IOException the field stays -1 and an error message is posted, so the next
				// call retries.
				autoregsCount = fsa.getCommManagerPrv().getPackagesCount(PackageTypes.HOST_AUTOREG_REQUEST, null);
			}
			catch (IOException ex)
			{
				fsa.getMessageManagerPrv().addMessage(AUTOREG_MESSAGE_GROUP,
					new Message(Message.ERROR,
						ResourceUtils.getResourceString("cannotEnumerateHRG", new Object[] {ex}),
						ResourceUtils.getDefaultResourceString("cannotEnumerateHRG", new Object[] {ex})));
			}
		}
		return autoregsCount;
	}

	public void addAutoregListener(AutoregListener listener)
	{
		autoregListeners.add(listener);
	}

	public void removeAutoregListener(AutoregListener listener)
	{
		autoregListeners.remove(listener);
	}

	/**
	 * One event object is shared by all listeners, and a RuntimeException from one listener is
	 * logged so the rest are still notified.
	 */
	public void fireAutoregCountChanged(int count, int previousCount)
	{
		if (autoregListeners.size() > 0)
		{
			AutoregEvent event = new AutoregEvent(this, count, previousCount);
			for (AutoregListener listener : autoregListeners)
			{
				try
				{
					listener.autoregCountChanged(event);
				}
				catch (RuntimeException ex)
				{
					ErrorLog.log(ex);
				}
			}
		}
	}

	public ImportRuleLoader getImportRuleLoader()
	{
		return importRuleLoader;
	}

	public void saveImportRules(Set savedCustomIDs) throws IOException
	{
		importRuleLoader.save(savedCustomIDs);
	}

	public List<Autoreg> getAutoregs()
	{
		return autoregs;
	}

	public void clearAutoregs()
	{
		autoregs.clear();
	}

	/**
	 * Clears the entries and the caller's customPropertyIDs before refilling them. Returns false
	 * only when an IOException escapes the count or enumeration steps. Per-package IOException and
	 * IllegalArgumentException become error entries instead. The finally block closes the streams,
	 * calls endLoading and refreshes the count on every path.
	 */
	public boolean loadAutoregs(List<String> customPropertyIDs, AutoregLoaderHandler handler)
	{
		Benchmark.start(BENCHMARK_LOADING);
		DomainManagerPrv domainManager = fsa.getDomainManagerPrv();
		autoregs.clear();
		MultiplePackageInputStream mpis = null;
		try
		{
			handler.startLoading();

			customPropertyIDs.clear();
			// Collects property IDs from all packages without duplicates; they are copied into
			// customPropertyIDs only if the loop completes.
			Set<String> customPropertyIDSet = new HashSet<String>(2);

			Benchmark.start(BENCHMARK_LOADING_COUNT);
			int packagesCount = fsa.getCommManagerPrv().getPackagesCount(PackageTypes.HOST_AUTOREG_REQUEST, null);
			Benchmark.finish(BENCHMARK_LOADING_COUNT);
			// With zero packages no stream is opened and setPackagesCount is not called.
			if (packagesCount > 0)
			{
				handler.setPackagesCount(packagesCount);

				Benchmark.start(BENCHMARK_LOADING_ENUMERATE);
				mpis = fsa.getCommManagerPrv().getMultiplePackageInputStream(PackageTypes.HOST_AUTOREG_REQUEST, null);
				Benchmark.finish(BENCHMARK_LOADING_ENUMERATE);

				// Opened here and closed in the inner finally, even if the loop stops on an
				// exception.
				domainManager.startUIDUniquenessCheck();
				// Collects the property updates for already-known hosts; they are applied in one
				// updateDomains call after the loop.
				UpdateDomainsOperation operation = new UpdateDomainsOperation();
				try
				{
					for (PackageLocation packageLocation = mpis.nextPackage(); packageLocation != null; packageLocation = mpis.nextPackage())
					{
						try
						{
							Autoreg autoreg = autoregParser.parse(mpis, packageLocation, customPropertyIDSet);
							Host autoregHost = autoreg.getHost();

							Host existingHost = domainManager.getHostWithTheSameUID(autoregHost);
							// A host with the same UID already in the domain tree gets the
							// autoreg's properties merged in, and the package is deleted instead
							// of becoming an entry.
							if (existingHost != null)
							{
								// Chooses hostAlreadyAdded when both names match ignoring case,
								// otherwise hostWithTheSameUIDAlreadyAdded.
								String stringID = existingHost.toString().equalsIgnoreCase(autoregHost.toString()) ? "hostAlreadyAdded" : "hostWithTheSameUIDAlreadyAdded";
								String alreadyAddedMessage = ResourceUtils.getResourceString(stringID,
									new Object[] {autoregHost, existingHost, existingHost.getParent().getDisplayPathToRoot("/")});
								String alreadyAddedMessageNonLoc = ResourceUtils.getDefaultResourceString(stringID,
									new Object[] {autoregHost, existingHost, existingHost.getParent().getDisplayPathToRoot("/")});

								DomainPropertiesHandler propertiesHandler = fsa.getDomainManagerPrv().getCombinedDomainPropertiesHandler();
								Map updatedProperties = new HashMap();
								propertiesHandler.initHostPropertiesFromHostWithSameUID(existingHost, autoregHost, updatedProperties);
								operation.updateDomain(existingHost, updatedProperties);

								// now try to delete the corresponding autoreg
								try
								{
									packageLocation.delete();
									handler.autoregWasDeleted(alreadyAddedMessage, alreadyAddedMessageNonLoc);
								}
								catch (IOException ex)
								{
									// If deleting fails, the package stays listed as an error
									// entry whose message says which host it duplicates.
									autoregs.add(new Autoreg(new Exception(alreadyAddedMessage), mpis.getPackageLastModified(), packageLocation));
									handler.cannotDeleteAutoreg(packageLocation, autoregHost, ex);
								}
							}
							else
							{
								autoregs.add(autoreg);
							}
						}
						catch (IOException ex)
						{
							// This entry gets no timestamp, while an IllegalArgumentException
							// entry below takes the package's last-modified time.
							autoregs.add(new Autoreg(ex, -1, packageLocation));
						}
						catch (IllegalArgumentException ex)
						{
							autoregs.add(new Autoreg(ex, mpis.getPackageLastModified(), packageLocation));
						}
						// Called once per package, whatever the outcome, so progress can count up
						// to the total from setPackagesCount.
						handler.addAutoreg();
					}
					customPropertyIDs.addAll(customPropertyIDSet);
				}
				finally
				{
					domainManager.finishUIDUniquenessCheck();
					domainManager.updateDomains(operation);
				}
			}

			// Skipped when an IOException leaves the try block.
			Benchmark.finish(BENCHMARK_LOADING);
		}
		catch (IOException ex)
		{
			handler.error(ex);
			return false;
		}
		finally
		{
			if (mpis != null)
			{
				try
				{
					// A failure while closing is ignored, so endLoading and the count refresh
					// still run.
					mpis.closeAll();
				}
				catch (IOException ex)
				{

				}
			}

			handler.endLoading();

			// The count can drop after loading because duplicate packages were deleted.
			refreshAutoregsCount();
		}
		return true;
	}

	/**
	 * Looks up each index in the current autoregs list, adds those hosts under parent in one
	 * operation, then deletes the packages of the hosts that were actually added.
	 */
	public void importHosts(ImportHostHandler importHandler, int[] autoregIndices, SuperDomain parent)
	{
		importHandler.startImport();

		int autoregBeingImportedCount = autoregIndices.length;

		Domain[] hosts = new Domain[autoregBeingImportedCount];
		// Fills the array from the last index down, keeping the positions of autoregIndices.
		for (int i = autoregBeingImportedCount; --i >= 0; )
			hosts[i] = autoregs.get(autoregIndices[i]).getHost();

		try
		{
			AddDomainsOperation addDomainsOperation = new AddDomainsOperation(true);
			addDomainsOperation.domainsToAdd(parent, Arrays.asList(hosts));
			fsa.getDomainManagerPrv().addDomains(addDomainsOperation);
			deleteAddedAutoregs(addDomainsOperation, importHandler);
			refreshAutoregsCount();

			// Reports how many hosts were added out of how many were requested.
			importHandler.endImport(addDomainsOperation.getAddedDomainsCount(), autoregBeingImportedCount);
		}
		catch (IOException ex)
		{
			importHandler.importError(ex);
		}
	}

	/**
	 * Tests each entry that has a host against the enabled rules that have a target domain, in
	 * rule order; the first matching rule decides the target. Error entries are skipped.
	 */
	public void importHosts(ImportHostHandler importHandler, ImportRuleLoader rules, DomainProperty[] domainProperties, String[] customIDs)
	{
		importHandler.startImport();

		int initialAutoregCount = autoregs.size();
		try
		{
			AddDomainsOperation addDomainsOperation = new AddDomainsOperation(true);

			for (Autoreg autoreg : autoregs)
			{
				Host host = autoreg.getHost();
				if (host != null)
				{
					for (int i = 0; i < rules.getSize(); i++)
					{
						ImportRule rule = rules.getRule(i);
						if (rule.isEnabled())
						{
							SuperDomain targetDomain = rule.getTargetDomain();
							if (targetDomain != null)
								if (hostMatchesRule(autoreg, rule, domainProperties, customIDs))
								{
									addDomainsOperation.domainToAdd(targetDomain, host);
									break;
								}
						}
					}
				}
			}

			// With no matches, addDomains and deletion are skipped and endImport reports zero
			// added.
			if (addDomainsOperation.getDomainsToAddCount() > 0)
			{
				fsa.getDomainManagerPrv().addDomains(addDomainsOperation);
				deleteAddedAutoregs(addDomainsOperation, importHandler);
				refreshAutoregsCount();
			}

			importHandler.endImport(addDomainsOperation.getAddedDomainsCount(), initialAutoregCount);
		}
		catch (IOException ex)
		{
			importHandler.importError(ex);
		}
	}

	/**
	 * Walks the list from the end so remove(i) does not shift entries not yet visited. An entry is
	 * removed from the list even when deleting its package fails.
	 */
	private void deleteAddedAutoregs(AddDomainsOperation operation, ImportHostHandler importHandler)
	{
		int addedHostsCount = operation.getAddedDomainsCount();
		if (addedHostsCount > 0)
		{
			importHandler.startDeletingAutoregs(addedHostsCount);
			for (int i = autoregs.size(); --i >= 0; )
			{
				Autoreg autoreg = autoregs.get(i);
				if (operation.isDomainAdded(autoreg.getHost()))
				{
					autoregs.remove(i);
					try
					{
						autoreg.getLocation().delete();
						importHandler.autoregWasDeleted(autoreg);
					}
					catch (IOException ex)
					{
						importHandler.cannotDeleteAutoreg(autoreg, ex);
					}
				}
			}
			importHandler.endDeletingAutoregs();
		}
	}

	/**
	 * Every property the rule is checked on must match; for a multi-valued property one matching
	 * item is enough. Example: a DNS value "a b" becomes [a, b], and the property matches if the
	 * rule matches either item.
	 */
	private boolean hostMatchesRule(Autoreg autoreg, ImportRule rule, DomainProperty[] domainProperties, String[] customIndexesStr)
	{
		Host host = autoreg.getHost();
		if (domainProperties != null)
		{
			for (DomainProperty domainProperty : domainProperties)
			{
				Object propertyValue = domainProperty.get(host);
				String hostValue = (propertyValue != null) ? propertyValue.toString() : null;
				String ruleValue = rule.getDomainProperty(domainProperty.getId());

				List<String> list;
				// The core IP and DNS properties can hold several space-separated items.
				if (domainProperty == CoreDomainProperty.IP || domainProperty == CoreDomainProperty.DNS)
					list = parsePropertyList(hostValue);
				else
				{
					list = new ArrayList<String>();
					list.add(hostValue);
				}

				boolean somePropertyItemsMatch = false;
				for (int j = list.size(); --j >= 0;)
				{
					String hostPropertyItem = list.get(j);
					if (hostPopertyMatchesRule(hostPropertyItem, ruleValue, domainProperty, null))
					{
						somePropertyItemsMatch = true;
						break;
					}
				}
				if (!somePropertyItemsMatch)
					return false;
			}
		}
		if (customIndexesStr != null)
		{
			for (String customPropertyName : customIndexesStr)
			{
				String hostValue = autoreg.getCustomProperty(customPropertyName);
				String ruleValue = rule.getCustomProperty(customPropertyName);

				List<String> list;
				// These two custom properties are split into items in the same way.
				if ("dhcp_ip_addresses".equals(customPropertyName) ||
					"dhcp_dns_names".equals(customPropertyName))
				{
					list = parsePropertyList(hostValue);
				}
				else
				{
					list = new ArrayList<String>();
					list.add(hostValue);
				}

				boolean somePropertyItemsMatch = false;
				for (int j = list.size(); --j >= 0;)
				{
					String hostPropertyItem = list.get(j);
					if (hostPopertyMatchesRule(hostPropertyItem, ruleValue, null, customPropertyName))
					{
						somePropertyItemsMatch = true;
						break;
					}
				}
				if (!somePropertyItemsMatch)
					return false;
			}
		}
		return true;
	}

	/**
	 * Splits on spaces, dropping empty tokens, so "a  b" gives [a, b]; a null or empty value gives
	 * [""] so that rules can still be tested against it.
	 */
	private List<String> parsePropertyList(String hostValue)
	{
		List<String> list = new ArrayList<String>();
		if (hostValue != null && hostValue.length() > 0)
		{
			StringTokenizer st = new StringTokenizer(hostValue, " "); // separate multiple items with spaces
			while (st.hasMoreTokens())
				list.add(st.nextToken());
		}
		else
			list.add(""); // allows to match empty value
		return list;
	}

	private boolean hostPopertyMatchesRule(String hostValue, String ruleValue, DomainProperty domainProperty, String customPropertyName)
	{
		// A null or blank rule value matches any host value.
		if (ruleValue == null || ruleValue.trim().length() == 0)
			return true;
		else
		{
			if (hostValue == null || hostValue.trim().length() == 0)
				hostValue = ""; // allows to match empty value
			try
			{
				// IP values use IP matching, and all other values use Pattern matching; an
				// IllegalArgumentException from either counts as no match.
				if ((domainProperty == CoreDomainProperty.IP) ||
					"dhcp_ip_addresses".equals(customPropertyName))
				{
					return IpAddressUtils.ipMatches(hostValue, ruleValue);
				}
				else
					return Pattern.matches(hostValue, ruleValue, false);
			}
			catch (IllegalArgumentException ex)
			{
				return false;
			}
		}
	}
}
