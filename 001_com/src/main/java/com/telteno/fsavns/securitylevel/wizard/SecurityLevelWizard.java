/*
 * Drives a dialog for creating or editing a security level: a description page and, outside AV
 * mode, a filtering mode page. start() must be called first; it clears both pages, loads the IDs
 * and names already in use, and fills the pages from an edited row or from the defaults array,
 * which needs at least eight entries. finish() walks forward, validates, and closes only on the
 * last page. fillRow then copies the pages' values and the defaults into a row.
 */
package com.telteno.fsavns.securitylevel.wizard;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.Dimension;
import java.util.Collection;

public final class SecurityLevelWizard extends WizardDialog
{
	final static Dimension minimumSize = new Dimension(400, 350);
	private final GUIManagerInt guiManager;
	private final DescriptionPage descriptionPage;
	private final FilteringModePage filteringModePage;

	private String defaultSecurityLevel;
	private SnmpVar[] defaults = null;
	private SnmpVar enabled;
	boolean isNextChecked = true;
	boolean newSecurityLevel = false;

	public SecurityLevelWizard(GUIManagerInt guiManager, boolean isAVMode, SnmpVar[] defaults)
	{
		super(guiManager.getMainWindow(), ResourceUtils.getResourceString("title"));
		this.guiManager = guiManager;
		this.defaults = defaults;

		descriptionPage = new DescriptionPage(guiManager);
		filteringModePage = new FilteringModePage();

		addPage(descriptionPage, "serviceNamePage");
		if (!isAVMode)
		{
			addPage(filteringModePage, "filteringModePage");
		}

		// Packs to the content size, then raises each dimension to at least 400 by 350; a packed
		// 380 by 300 dialog becomes 400 by 350.
		pack();
		int h = getSize().height;
		int w = getSize().width;
		if (h < minimumSize.height)
		{
			h = minimumSize.height;
		}
		if (w < minimumSize.width)
		{
			w = minimumSize.width;
		}
		setSize(w, h);
	}

	public Dimension getPreferredSize()
	{
		Dimension res = super.getPreferredSize();

		int h = res.height;
		int w = res.width;

		if (h < minimumSize.height)
		{
			h = minimumSize.height;
		}
		if (w < minimumSize.width)
		{
			w = minimumSize.width;
		}

		return new Dimension(w, h);
	}


	public void start(Collection<String> existedIDs, Collection<String> existedNames, String defaultSecurityLevel, Row editedRow, String id)
	{
		clear();
		this.defaultSecurityLevel = defaultSecurityLevel;
		descriptionPage.setExistingIds(existedIDs);
		descriptionPage.setExistingNames(existedNames);
		// A new level starts with field 7 set to 1 under the restriction of defaults[7]; an edited
		// row keeps its own field 7 instead.
		enabled = new SnmpInt(1, defaults[7].getPolicyRestriction());
		newSecurityLevel = editedRow == null;
		if (!newSecurityLevel)
		{
			descriptionPage.setIDEnabled(false);
			descriptionPage.setValues(id, editedRow.fieldAt(1).getValue(), editedRow.fieldAt(2).getValue());
			filteringModePage.setValue(editedRow.fieldAt(5));
			enabled = editedRow.fieldAt(7);
		}
		else
		{
			descriptionPage.setIDEnabled(true);
			descriptionPage.setValues(id, "", "");
			filteringModePage.setValue(defaults[5]);
		}

		super.start();
	}

	public boolean isFinishEnabled()
	{
		// Editing lets the user finish from any page; a new level can only finish from the last
		// page.
		return !newSecurityLevel || isLastPage();
	}

	public void finish()
	{
		isNextChecked = true;
		// Advances one page at a time until the last page is reached or next() returns false.
		while (isNextChecked && !isLastPage())
		{
			isNextChecked = next();
		}
		if (!descriptionPage.isCorrectName())
		{
			guiManager.showErrorMessage(ResourceUtils.getResourceString(DescriptionPage.class, "incorrectNameMessage"));
			return;
		}
		if (!descriptionPage.isCorrectID())
		{
			guiManager.showErrorMessage(ResourceUtils.getResourceString(DescriptionPage.class, "incorrectIDMessage"));
			return;
		}

		SnmpVar value = filteringModePage.getValue();
		// Rejects the default level's ID when its filtering value equals "2".
		if (descriptionPage.getIDValue().equals(defaultSecurityLevel) && ObjectUtils.equal(value.getValue(), "2"))
		{
			guiManager.showErrorMessage(ResourceUtils.getResourceString("blockCouldNotBeDefaultError"));
			return;
		}

		// If a page refused to advance, the dialog stays open on that page.
		if (isLastPage())
		{
			super.finish();
		}
	}


	public void fillRow(Row fillingRow)
	{

		fillingRow.setFieldAt(new SnmpDisplayString(descriptionPage.getIDValue()), 0);
		fillingRow.setFieldAt(new SnmpString(descriptionPage.getNameValue()), 1);
		fillingRow.setFieldAt(new SnmpString(descriptionPage.getDescriptionValue()), 2);

		// Fields 3, 4 and 6 are always copied unchanged from the defaults.
		fillingRow.setFieldAt(defaults[3], 3);
		fillingRow.setFieldAt(defaults[4], 4);
		fillingRow.setFieldAt(filteringModePage.getValue(), 5);
		fillingRow.setFieldAt(defaults[6], 6);
		fillingRow.setFieldAt(enabled, 7);
	}


	public void cancel()
	{
		clear();
		super.cancel();
	}

	public void clear()
	{
		descriptionPage.clear();
		filteringModePage.clear();
	}
}
