/*
 * Shows and edits a host's platform through a platform combo box, a version field, and type and
 * architecture combo boxes. setHost loads the values from the host and, when the host auto-updates
 * and has a parent, listens for domain changes to reload them. setAutoupdateProperties switches
 * between manual editing and values read from the host's status. When it is turned on, it stores
 * the first overwritten value of each control in a backup field. When it is turned off, it removes
 * the listeners and restores those backups. createPlatformList, selectPlatformID and getPlatformID
 * share oldPlatform and unknownPlatformItemAdded to translate between platform IDs and combo
 * indices, and saveProperties writes the four current values to the update map.
 */
package com.telteno.fspmc.ui.common.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FComboBoxModel;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.CoreDomainProperty;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.DomainStructureListener;
import com.telteno.fsa.product.Platform;
import com.telteno.fsa.status.StatusChangeEvent;
import com.telteno.fsa.status.StatusChangeListener;
import com.telteno.fsa.status.StatusManagerPrv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public final class PlatformPropertiesPage extends HostPropertiesPage {
	private final FsaPrivateApi fsa;
	private Host host;
	
	private final FComboBox platformComboBox;
	private final FTextField platformVersionField;

	/**
	 * These backups hold the values shown before status updates overwrote them. A value of -1 or
	 * null means nothing is saved, so only the first overwrite is recorded, and turning auto off
	 * puts those values back.
	 */
	private int selectedPlatformBackup = -1;
	private int oldPlatformBackup = -1;
	private String platformVersionBackup = null;
	private Platform.Type platformTypeBackup = null;
	private Platform.Architecture platformArchBackup = null;

	/**
	 * This is the ID passed to the last createPlatformList call. getPlatformID returns it when the
	 * placeholder item at index 0 is selected.
	 */
	private int oldPlatform;
	/**
	 * When true, the list begins with a placeholder item, which shifts every known platform's
	 * index up by one.
	 */
	private boolean unknownPlatformItemAdded;
	/**
	 * This is the backing list that PlatformComboboxModel reads from directly. It is rebuilt by
	 * createPlatformList and emptied by setHost(null).
	 */
	private final List<Object> platforms;
	
	private final FComboBox platformTypeComboBox;
	private final FComboBox platformArchComboBox;

	public PlatformPropertiesPage(FsaPrivateApi fsa, HostPropertiesDialog hostPropertiesDialog) {
		super(new FGridBagLayout(), hostPropertiesDialog);
		
		this.fsa = fsa;
		
		platforms = new ArrayList<Object>();
		
		platformComboBox = new FComboBox();
		platformVersionField = new FTextField(5, 256);
		platformTypeComboBox = new FComboBox();
		platformArchComboBox = new FComboBox();

		FLabel platformLabel = new FLabel();
		FLabel platformVersionLabel = new FLabel();
		FLabel platformTypeLabel = new FLabel();
		FLabel platformArchLabel = new FLabel();

		UiResourceUtils.setTextAndMnemonicFromResources(
				platformLabel, platformComboBox, "platformLabel");
		UiResourceUtils.setTextAndMnemonicFromResources(
				platformVersionLabel, platformVersionField, "platformVersionLabel");
		UiResourceUtils.setTextAndMnemonicFromResources(
				platformTypeLabel, platformTypeComboBox, "platformTypeLabel");
		UiResourceUtils.setTextAndMnemonicFromResources(
				platformArchLabel, platformArchComboBox, "platformArchLabel");

		platformComboBox.setRequestFocusEnabled(true);
		platformComboBox.setModel(new PlatformComboboxModel());
		// The type and architecture combo boxes list every enum value, so any value a host or
		// status lookup supplies can be selected.
		platformTypeComboBox.setModel(new FComboBoxModel(Platform.Type.values()));
		platformArchComboBox.setModel(new FComboBoxModel(Platform.Architecture.values()));
		
		// Add the components
		add(platformLabel,
				FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
						FGridBagConstraints.Anchor.GB_WEST,
						FGridBagConstraints.Fill.GB_NONE, 13, 13, 0, 0));
		add(platformComboBox,
				FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
						FGridBagConstraints.Anchor.GB_WEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL, 13, 8, 0, 13));
		add(platformVersionLabel,
				FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
						FGridBagConstraints.Anchor.GB_WEST,
						FGridBagConstraints.Fill.GB_NONE, 8, 13, 0, 0));
		add(platformVersionField,
				FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
						FGridBagConstraints.Anchor.GB_WEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 13));
		add(platformTypeLabel,
				FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0,
						FGridBagConstraints.Anchor.GB_WEST,
						FGridBagConstraints.Fill.GB_NONE, 8, 13, 0, 0));
		add(platformTypeComboBox,
				FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0,
						FGridBagConstraints.Anchor.GB_WEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 13));
		add(platformArchLabel,
				FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0.0, 0.0,
						FGridBagConstraints.Anchor.GB_WEST,
						FGridBagConstraints.Fill.GB_NONE, 8, 13, 21, 0));
		add(platformArchComboBox,
				FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1.0, 0.0,
						FGridBagConstraints.Anchor.GB_WEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 21, 13));
		// Glue in row 4 with a vertical weight of 1.0 takes up the leftover height, keeping the
		// four rows pinned to the top.
		add(UiUtils.createGlue(), FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 0.0, 1.0,
						FGridBagConstraints.Anchor.GB_WEST,
						FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
		add(UiUtils.createGlue(), FGridBagLayout.getSharedConstraints(1, 4, 1, 1, 0.0, 1.0,
						FGridBagConstraints.Anchor.GB_WEST,
						FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
		
		// The changed OID is passed through, so only the matching control is refreshed.
		autoStatusChangeListener = new StatusChangeListener() {
			public void statusChanged(
					StatusChangeEvent event) {
				updateHostPropertiesFromStatus(event.getNumberedOIDString());
			}
		};
		
		// The changed domains are compared with the current host by identity, and the listener
		// reads the host field when the event arrives, so it follows whatever host the page
		// currently holds.
		autoDomainChangeListener = new DomainStructureAdapter() {
			public void domainsChanged(DomainStructureEvent event) {
				List<Domain> changedDomains = event.getChildren();
				for (Domain changedDomain : changedDomains) {
					if (changedDomain == host) {
						int platformID = host.getPlatformId();
						createPlatformList(platformID);
						selectPlatformID(platformID);
						platformVersionField.setText(host.getPlatformVersion());
						platformTypeComboBox.setSelectedItem(host.getPlatformType());
						platformArchComboBox.setSelectedItem(host.getPlatformArchitecture());
						break;
					}
				}
			}
		};
	}
	
	public String getTitleResourceKey() {
		return "PlatformPropertiesPageTitle";
	}
	
	boolean auto;
	private final StatusChangeListener autoStatusChangeListener;
	private final DomainStructureListener autoDomainChangeListener;

	/**
	 * This needs a host to have been set. Listeners and backups are handled only when the host has
	 * a parent, but editability is updated in every case.
	 */
	public void setAutoupdateProperties(boolean auto) {
		this.auto = auto;
		
		if (host.getParent() != null) {
			if (auto) {
				// Passing null loads all four status values at once, so the controls change
				// without waiting for an event. A host whose own auto flag is off gets status
				// listeners; a host that already auto-updates gets the domain listener instead.
				updateHostPropertiesFromStatus(null);
				if (!host.getAutoupdateProperties())
					addAutoStatusChangeListener();
				else
					addAutoDomainChangeListener();
			}
			else {
				// Both listener kinds are removed because either one may have been registered.
				removeAutoStatusChangeListener();
				removeAutoDomainChangeListener();
				
				// The list is rebuilt from the saved ID because the placeholder depends on it. For
				// example, a manual unknown ID 99 was saved as both backups, so the rebuild
				// re-adds the placeholder and index 0 is selected again.
				if (selectedPlatformBackup != -1) {
					createPlatformList(oldPlatformBackup);
					selectPlatformID(selectedPlatformBackup);
					selectedPlatformBackup = -1;
					oldPlatformBackup = -1;
				}
				if (platformVersionBackup != null) {
					platformVersionField.setText(platformVersionBackup);
					platformVersionBackup = null;
				}
				if (platformTypeBackup != null) {
					platformTypeComboBox.setSelectedItem(platformTypeBackup);
					platformTypeBackup = null;
				}
				if (platformArchBackup != null) {
					platformArchComboBox.setSelectedItem(platformArchBackup);
					platformArchBackup = null;
				}
			}
		}

		setAutoupdatePropertiesInternal(auto);
	}
	
	/**
	 * Each block handles one OID. A missing status value leaves both the control and its backup
	 * untouched.
	 */
	private void updateHostPropertiesFromStatus(String oid) {
		// updates the fields from the host status; a null oid refreshes all of them
		StatusManagerPrv statusManager = fsa.getStatusManagerPrv();
		
		SnmpVar osName;
		ExtendedVar status;
		
		if (oid == null || oid.equals("1.3.6.1.4.1.2213.11.2.90.4")) {
			osName = (SnmpVar) statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.4");
			if (osName != null) {
				// The backup is taken only once, so repeated events do not replace the manual
				// value with an earlier status value.
				if (selectedPlatformBackup == -1) {
					selectedPlatformBackup = getPlatformID();
					oldPlatformBackup = oldPlatform;
				}
				// A value that cannot be parsed as an integer leaves the list and selection
				// unchanged, although the backup has already been taken.
				try {
					int platformID = IntegerUtils.parseInt(osName.getValue());
					createPlatformList(platformID);
					selectPlatformID(platformID);
				}
				catch (FNumberFormatException e) {
					// do nothing
				}
			}
		}
	
		if (oid == null || oid.equals("1.3.6.1.4.1.2213.11.2.90.5")) {
			status = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.5");
			if (status != null) {
				if (platformVersionBackup == null)
					platformVersionBackup = platformVersionField.getText();
				platformVersionField.setText(status.toString());
			}
		}
	
		if (oid == null || oid.equals("1.3.6.1.4.1.2213.11.2.90.20")) {
			status = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.20");
			// The instanceof check also rejects a null status, and the status text is mapped to an
			// enum value before it is selected.
			if (status instanceof SnmpVar) {
				if (platformTypeBackup == null)
					platformTypeBackup = (Platform.Type) platformTypeComboBox.getSelectedItem();
				platformTypeComboBox.setSelectedItem(Platform.Type.fromWindowsType(((SnmpVar) status).getValue()));
			}
		}
		
		if (oid == null || oid.equals("1.3.6.1.4.1.2213.11.2.90.30")) {
			status = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.30");
			if (status instanceof SnmpVar) {
				if (platformArchBackup == null)
					platformArchBackup = (Platform.Architecture) platformArchComboBox.getSelectedItem();
				platformArchComboBox.setSelectedItem(Platform.Architecture.fromWindowsArch(((SnmpVar) status).getValue()));
			}
		}
	}

	private void setAutoupdatePropertiesInternal(boolean auto) {
		// Controls are usable only when the session is not read-only and auto-update is off. The
		// combo boxes are disabled and the version field is made non-editable.
		boolean editable = !fsa.getSessionManagerPrv().isReadOnlyMode() && !auto;
		
		platformComboBox.setEnabled(editable);
		platformVersionField.setEditable(editable);
		platformTypeComboBox.setEnabled(editable);
		platformArchComboBox.setEnabled(editable);
	}
	
	/**
	 * A null host detaches both listeners, empties the list and clears every backup, so the next
	 * host starts without stale values to restore.
	 */
	public void setHost(Host host) {
		if (host != null) {
			this.host = host;
			
			int platformID = host.getPlatformId();
			createPlatformList(platformID);
			selectPlatformID(platformID);
			platformVersionField.setText(host.getPlatformVersion());
			platformTypeComboBox.setSelectedItem(host.getPlatformType());
			platformArchComboBox.setSelectedItem(host.getPlatformArchitecture());
			
			auto = host.getAutoupdateProperties();
			if (auto && host.getParent() != null)
				addAutoDomainChangeListener();
			
			setAutoupdatePropertiesInternal(auto);
		}
		else {
			// The listeners are removed while the host field still holds the previous host,
			// because the status listener registrations are keyed by that host.
			removeAutoDomainChangeListener();
			removeAutoStatusChangeListener();
			
			platforms.clear();
			
			selectedPlatformBackup = -1;
			oldPlatformBackup = -1;
			platformVersionBackup = null;
			platformTypeBackup = null;
			platformArchBackup = null;
			
			this.host = null;
		}
	}
	
	/**
	 * The selection is stored apart from the list, so it survives a rebuild of platforms.
	 * fireContentsChanged with -1, -1 signals a change of selection, while the size and elements
	 * are read live from platforms.
	 */
	private final class PlatformComboboxModel extends AbstractListModel implements ComboBoxModel {
		private Object selectedObject;
		
		public void setSelectedItem(Object anObject) {
			selectedObject = anObject;
			fireContentsChanged(this, -1, -1);
		}
		
		public Object getSelectedItem() {
			return selectedObject;
		}

		public int getSize() {
			return platforms.size();
		}
		public Object getElementAt(int index) {
			return platforms.get(index);
		}
	}
	
	/**
	 * Rebuilds the list shown in the platform combo box. If the given platform ID
	 * is not a known platform, a placeholder item for it is added at the top of the
	 * list, followed by the known platforms.
	 */
	private void createPlatformList(int platformID) {
		// The ID is recorded so that getPlatformID can return it when the placeholder is selected.
		oldPlatform = platformID;
		unknownPlatformItemAdded = Host.isUnknownPlatform(platformID);
		
		List<SnmpInt> knownPlatforms = fsa.getProductManagerPrv().getPlatformNames();
		
		platforms.clear();
		if (unknownPlatformItemAdded) {
			platforms.add(
					ResourceUtils.getResourceString(
							"unknownPlatform", new Object[] { Integer.valueOf(platformID) }
			));
		}
		platforms.addAll(knownPlatforms);
	}
	
	/**
	 * Known IDs start at 1. Without the placeholder, ID n sits at index n-1; with it, ID n sits at
	 * index n. For example, ID 3 with no placeholder selects index 2, and any unknown ID selects
	 * the placeholder at index 0.
	 */
	private void selectPlatformID(int platformID) {
		if (Host.isUnknownPlatform(platformID))
			platformComboBox.setSelectedIndex(0);
		else {
			if (!unknownPlatformItemAdded)
				platformID--;
			platformComboBox.setSelectedIndex(platformID);
		}
	}
	
	/**
	 * This is the inverse of selectPlatformID. Without the placeholder, index 2 gives ID 3; with
	 * it, index 0 gives oldPlatform and any other index equals the ID.
	 */
	private int getPlatformID() {
		int index = platformComboBox.getSelectedIndex();
		if (!unknownPlatformItemAdded)
			index++;
		else if (index == 0)
			index = oldPlatform;
		return index;
	}
	
	/**
	 * The same listener is registered for four OIDs on the current host. The remove method uses
	 * the same host and OIDs, so the host must not change between the two calls.
	 */
	void addAutoStatusChangeListener() {
		StatusManagerPrv statusManager = fsa.getStatusManagerPrv();
		statusManager.addStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.4", autoStatusChangeListener);
		statusManager.addStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.5", autoStatusChangeListener);
		statusManager.addStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.20", autoStatusChangeListener);
		statusManager.addStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.30", autoStatusChangeListener);
	}
	
	void removeAutoStatusChangeListener() {
		StatusManagerPrv statusManager = fsa.getStatusManagerPrv();
		statusManager.removeStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.4", autoStatusChangeListener);
		statusManager.removeStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.5", autoStatusChangeListener);
		statusManager.removeStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.20", autoStatusChangeListener);
		statusManager.removeStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.30", autoStatusChangeListener);
	}
	
	/**
	 * The domain listener is registered with the domain manager as a whole and filters events down
	 * to this host itself.
	 */
	void addAutoDomainChangeListener() {
		fsa.getDomainManagerPrv().addDomainStructureListener(autoDomainChangeListener);
	}
	
	void removeAutoDomainChangeListener() {
		fsa.getDomainManagerPrv().removeDomainStructureListener(autoDomainChangeListener);
	}
	
	/**
	 * No validation is done, so any selection or version text is accepted.
	 */
	public boolean checkProperties() { return true; }

	public boolean saveProperties(Host host, Map updatedProperties) {
		// add relevant properties to the updates map
		updatedProperties.put(CoreDomainProperty.PLATFORM_ID, getPlatformID());
		updatedProperties.put(CoreDomainProperty.PLATFORM_VERSION, getTextFieldValue(platformVersionField));
		updatedProperties.put(CoreDomainProperty.PLATFORM_TYPE, platformTypeComboBox.getSelectedItem());
		updatedProperties.put(CoreDomainProperty.PLATFORM_ARCH, platformArchComboBox.getSelectedItem());

		return true;
	}
}
