/*
 * Shows a host's alias in a single-line field and its comment in a wrapping multi-line area inside
 * a scroll pane, laid out as a two-column grid of labels and inputs. setHost copies the host's
 * alias and comment into the inputs, and saveProperties writes their current text back into the
 * update map under the alias and comment property keys. checkProperties accepts any input. Whether
 * the inputs can be edited is decided once, in the constructor, from the session's read-only mode.
 */
package com.telteno.fspmc.ui.common.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.FTextField;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.CoreDomainProperty;

import java.util.Map;

/**
 * A dialog page meant to be added to an {@link HostPropertiesDialog}.
 * Displays the alias and comment properties of a host.
 */
public final class MiscellaneousPropertiesPage extends HostPropertiesPage {
	private final FTextArea2 commentField;
	private final FTextField aliasField;
	
	/**
	 * Constructor.
	 * 
	 * @param fsa a reference to the FSA
	 * @param hostPropertiesDialog a reference to the properties dialog that holds this page
	 */
	public MiscellaneousPropertiesPage(FsaPrivateApi fsa, HostPropertiesDialog hostPropertiesDialog) {
		super(new FGridBagLayout(), hostPropertiesDialog);
		
		commentField = new FTextArea2(new FPlainDocument(8196, true));
		aliasField = new FTextField(20, 256);

		FLabel aliasLabel   = new FLabel(ResourceUtils.getResourceString("aliasLabel"));
		FLabel commentLabel = new FLabel(ResourceUtils.getResourceString("commentLabel"));
		FScrollPane commentFieldSP = new FScrollPane(commentField);
		
		// Word wrapping keeps long comments within the visible width, and seven rows sets the
		// area's initial height inside the scroll pane.
		commentField.setLineWrap(true);
		commentField.setWrapStyleWord(true);
		commentField.setRows(7);

		// Linking each label to its input lets the label's mnemonic move focus to that input.
		aliasLabel.setLabelFor(aliasField);
		aliasLabel.setDisplayedMnemonic(
				ResourceUtils.getMnemonicFromResources("aliasLabelMnemonic"));

		commentLabel.setLabelFor(commentField);
		commentLabel.setDisplayedMnemonic(
				ResourceUtils.getMnemonicFromResources("commentLabelMnemonic"));

		// This is read only once, so a later change of read-only mode does not affect an open
		// page.
		boolean editable = !fsa.getSessionManagerPrv().isReadOnlyMode();
		aliasField.setEditable(editable);
		commentField.setEditable(editable);
		
		// Add the components
		add(aliasLabel,
				FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
						FGridBagConstraints.Anchor.GB_WEST,
						FGridBagConstraints.Fill.GB_NONE, 13, 13, 0, 0));
		add(aliasField,
				FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
						FGridBagConstraints.Anchor.GB_WEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL, 13, 8, 0, 13));
		// Adding the scroll pane's top inset to the label's top gap lines the label up with the
		// first text line inside the pane rather than with its border.
		add(commentLabel,
				FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 1.0,
						FGridBagConstraints.Anchor.GB_NORTHWEST,
						FGridBagConstraints.Fill.GB_NONE,
						8 + commentFieldSP.getInsets().top, 13, 21, 0));
		// Weights of 1.0 in both directions and fill in both directions give the comment area all
		// extra space when the dialog is resized.
		add(commentFieldSP,
				FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 1.0,
						FGridBagConstraints.Anchor.GB_NORTHWEST,
						FGridBagConstraints.Fill.GB_BOTH, 8, 8, 21, 13));
	}
	
	public String getTitleResourceKey() {
		return "MiscellaneousPropertiesPageTitle";
	}
	
	/**
	 * Alias and comment are never filled in from status, so the auto flag is ignored and
	 * editability stays as the constructor set it.
	 */
	public void setAutoupdateProperties(boolean auto) {
		// these are always manual properties
	}

	/**
	 * A null host leaves both inputs showing whatever they held before.
	 */
	public void setHost(Host host) {
		if (host != null) {
			commentField.setText(host.getComment());
			aliasField.setText(host.getAlias());
		}
	}
	
	public boolean checkProperties() { return true; }
	
	/**
	 * Both values are put into the map on every save, whether or not they changed, and saving
	 * always reports success.
	 */
	public boolean saveProperties(Host host, Map updatedProperties) {
		// add relevant properties to the updates map
		updatedProperties.put(CoreDomainProperty.ALIAS, getTextFieldValue(aliasField));
		updatedProperties.put(CoreDomainProperty.COMMENT, commentField.getText());

		return true;
	}
}
