package com.telteno.fsa.autoreg;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.app.Module;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainProperty;
import com.telteno.fsa.message.MessageGroup;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Module interface for the autoreg package list, its cached count, count-change listeners and host
 * import.
 */
public interface AutoregManagerPrv extends Module
{
	/**
	 * Group under which autoreg enumeration errors are posted.
	 */
	public MessageGroup AUTOREG_MESSAGE_GROUP = new MessageGroup(ResourceUtils.getResourceString("AutoregQueueName"), ResourceUtils.getDefaultResourceString("AutoregQueueName"), "Host_autoregistration");

	public void init();

	/**
	 * Throws away the currently cached autoregs count and recalculates it immediately.
	 */
	public void refreshAutoregsCount();

	/**
	 * Returns the cached autoregs count, or -1 if the autoregs could not be enumerated.
	 */
	public int getAutoregCount();

	public void addAutoregListener(AutoregListener listener);

	public void removeAutoregListener(AutoregListener listener);

	/**
	 * Notifies every listener. A listener's runtime exception is logged and does not stop the
	 * others.
	 */
	public void fireAutoregCountChanged(int count, int previousCount);

	public ImportRuleLoader getImportRuleLoader();

	public void saveImportRules(Set savedCustomIDs) throws IOException;

	/**
	 * Loads and parses all autoregs.
	 *
	 * Returns false if the autoreg packages could not be enumerated, otherwise true.
	 */
	public boolean loadAutoregs(List<String> customPropertyIDs, AutoregLoaderHandler importHandler);

	/**
	 * Returns the live list of autoreg entries.
	 */
	public List<Autoreg> getAutoregs();

	/**
	 * Clears all the current autoreg entries.
	 */
	public void clearAutoregs();

	/**
	 * Adds the hosts at the given list positions under parent, then deletes the packages of the
	 * hosts that were added.
	 */
	public void importHosts(ImportHostHandler importHandler, int[] autoregIndices, SuperDomain parent);

	/**
	 * Adds each host under the target of the first enabled rule it matches, then deletes the
	 * packages of the hosts that were added.
	 */
	public void importHosts(ImportHostHandler importHandler, ImportRuleLoader rules, DomainProperty[] properties, String[] customIndexesStr);
}
