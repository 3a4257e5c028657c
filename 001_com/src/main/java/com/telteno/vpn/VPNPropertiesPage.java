/*
 * Edits a host's VPN identity settings on one page of a host properties dialog. The fields are an
 * identity type, an e-mail list and an X.500 DN list, plus IP and DNS lists that share their text
 * documents with the dialog's identities page. setHost loads a host and must come before the other
 * calls, which all use it. setAutoupdateProperties switches between auto mode, where fields are
 * filled from status values and locked, and manual mode, where values saved earlier are restored.
 * Status listeners for three keys are added and removed under the isStatusUpdate guard, and
 * checkProperties runs before saveProperties writes the values back and flags changed domain
 * properties in a BitSet.
 */
package com.telteno.vpn;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.fsa.domain.dialogs.HostPropertiesPage;
import com.telteno.fsa.domain.dialogs.IdentitiesPropertiesPage;
import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.fsa.status.StatusChangeEvent;
import com.telteno.fsa.status.StatusChangeListener;
import com.telteno.fsa.status.StatusManager;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.net.DNSName;
import com.telteno.shaded.common.net.EmailAddress;
import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.net.X500DN;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.BitSet;
import java.util.List;

import javax.swing.JTextField;

public class VPNPropertiesPage extends HostPropertiesPage implements Debug {

	final static JTrace T = JTrace.CREATE_TRACE();

	/**
	 * Set by setHost and null after setHost(null); most methods dereference it without a check, so
	 * setHost with a real host must come first.
	 */
	private Host host;
	private final AbstractExtension	owner;

	private final FLabel userFQDNLabel = new FLabel(Resources.get("userFQDNLabel"));
	private final FLabel x500DNLabel = new FLabel(Resources.get("x500DNLabel"));
	/**
	 * Both list fields use filtering documents built with a maxSize of 4096 that let through only
	 * characters valid for their format, plus space.
	 */
	private final FTextField emailField = new FTextField(new UserFQDNDocument(4096), null, 10);
	private final FTextField x500DNField = new FTextField( new X500DnDocument(4096), null, 10);
	private final FLabel idLabel = new FLabel(Resources.get("vpn_idLabel"));

	private final FComboBox vpnIdentityType = new FComboBox(VPN.VPNIdentityList);
	private final FCheckBox initStatusCheckBox = new FCheckBox(Resources.get("initStatusCheckBox"));
	private final FLabel ipListLabel = new FLabel(Resources.get("ipListLabel"));
	private final FLabel dnsNameLabel = new FLabel(Resources.get("dnsNameLabel"));
	/**
	 * The IP and DNS fields get their documents replaced in setHost, so the documents created here
	 * are used only until a host is loaded.
	 */
	private final FTextField ipListField = new FTextField(10);
	private final FTextField dnsNameField = new FTextField(10);

	/**
	 * True means values come from status and the editors are locked; it starts true until a host's
	 * own setting is applied.
	 */
	private boolean auto = true;
	/**
	 * The three caches hold the manual values while auto mode overwrites the fields; each is
	 * restored and then nulled when auto mode is switched off.
	 */
	private Object	comboBoxCache = null;
	private String userFQDNFieldCache = null;
	private String x500DNFieldCache = null;
	/**
	 * True exactly while the three status listeners are registered, which makes repeated add or
	 * remove calls harmless.
	 */
	boolean isStatusUpdate = false;

	private final StatusChangeListener statusChangeListener;
	private final ItemListener	initStatusItemListener;

	// internal BitSet index for domain property
	private int vpnIdentityTypePropertyIndex;
	/**
	 * Refreshed from the combined domain properties handler at the start of every save.
	 */
	private int emailListPropertyIndex;
	private int x500DNPropertyIndex;


	public VPNPropertiesPage(AbstractExtension owner) {
		super(Resources.get("vpn_title"), new FGridBagLayout());

		this.owner = owner;
		// Any change to one of the three watched status keys refills the page through
		// updateVpnProperties.
		statusChangeListener = new StatusChangeListener() {
			public void statusChanged(StatusChangeEvent event) {
				updateVpnProperties();
			}
		};

		// Ticking the box pulls status values at once and, in manual mode, starts listening;
		// unticking stops listening only in manual mode, because in auto mode the listeners belong
		// to the auto setting.
		initStatusItemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (initStatusCheckBox.isSelected()) {
					updateVpnProperties();

					if ( host.getAutoupdateProperties() == false ) {
						addStatusChangeListener();
					}
				} else {
					if ( host.getAutoupdateProperties() == false ) {
						removeStatusChangeListener();
					}
				}
			}
		};

		idLabel.setLabelFor(vpnIdentityType);
		idLabel.setDisplayedMnemonic(Resources.getMnemonic("idLabelMnemonic"));
		userFQDNLabel.setLabelFor(emailField);
		userFQDNLabel.setDisplayedMnemonic(Resources.getMnemonic("userFQDNLabelMnemonic"));
		x500DNLabel.setLabelFor(x500DNField);
		x500DNLabel.setDisplayedMnemonic(Resources.getMnemonic("x500DNLabelMnemonic"));
		ipListLabel.setLabelFor(ipListField);
		ipListLabel.setDisplayedMnemonic(Resources.getMnemonic("ipListLabelMnemonic"));
		dnsNameLabel.setLabelFor(dnsNameField);
		dnsNameLabel.setDisplayedMnemonic(Resources.getMnemonic("dnsNameLabelMnemonic"));

		initStatusCheckBox.addItemListener( initStatusItemListener );
		initStatusCheckBox.setMnemonic(Resources.getMnemonic("initStatusCheckBoxMnemonic"));


		// Two columns: labels in column 0 do not stretch, and editors in column 1 take all extra
		// width through a weightx of 1.0, one row each for rows 0 to 4.
		add(idLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));
		add(vpnIdentityType, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

		add(userFQDNLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));
		add(emailField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

		add(x500DNLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));
		add(x500DNField, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

		add(ipListLabel,  FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));
		add(ipListField,  FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

		add(dnsNameLabel,  FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));
		add(dnsNameField,  FGridBagLayout.getSharedConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

		// The checkbox spans both columns, and its weighty of 1.0 gives it the leftover height,
		// which keeps the rows above packed at the top.
		add(initStatusCheckBox, FGridBagLayout.getSharedConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 5, 5, 5, 0, 0));
	 }


	/**
		@param	autoProperties	if true, the components contained on this page are disabled
	**/
	@Override
	public void setAutoupdateProperties(boolean autoProperties) {
		auto = autoProperties;
		if( host.getParent() != null ) {
			if ( autoProperties == true ) {
				// save values
				comboBoxCache = vpnIdentityType.getSelectedItem();
				userFQDNFieldCache = emailField.getText();
				x500DNFieldCache = x500DNField.getText();

				updateVpnProperties();
			} else {

				// restore saved values
				if ( comboBoxCache != null) {
					vpnIdentityType.setSelectedItem( comboBoxCache );
					comboBoxCache = null;
				}
				if ( userFQDNFieldCache != null) {
					emailField.setText( userFQDNFieldCache );
					userFQDNFieldCache = null;
				}
				if ( x500DNFieldCache != null) {
					x500DNField.setText( x500DNFieldCache );
					x500DNFieldCache = null;
				}
			}
		}
		// Runs even for a host with no parent, so editability always follows the new mode.
		setAutoupdatePropertiesInternal(autoProperties);
	 }

	private void setAutoupdatePropertiesInternal(boolean autoProperties) {
		auto = autoProperties;
		// Only hosts with a parent get status listeners, which matches the parent check in
		// updateVpnProperties.
		if ( host.getParent() != null ) {
			if ( autoProperties == true ) {
				addStatusChangeListener();
			} else {
				removeStatusChangeListener();
			}
		}

		// Example: a session in read-only mode with auto false still leaves every editor locked;
		// both conditions must allow editing.
		boolean editable = (owner.getSessionManager().isReadOnlyMode() == false && auto == false);

		vpnIdentityType.setEnabled( editable );
		emailField.setEditable( editable );
		x500DNField.setEditable( editable );
		dnsNameField.setEditable( editable );
		ipListField.setEditable( editable );
		initStatusCheckBox.setEnabled( editable );
	}

	@Override
	public void setHost(Host host) {
		// The listeners are removed while host still refers to the old host, because removal is
		// keyed by host.
		if (host == null) {
			userFQDNFieldCache = null;
			x500DNFieldCache = null;
			comboBoxCache = null;
			removeStatusChangeListener();
			this.host = null;
		} else {
			// Removing before the swap unregisters the listeners from the previous host rather
			// than the new one.
			removeStatusChangeListener();
			this.host = host;

			String userFQDN = host.getEmailAddressList();
			String x500DN = host.getX500DNList();

			// selectVPNIdentityType also stores the chosen item in comboBoxCache.
			selectVPNIdentityType(host.getVPNIdentityType());
			emailField.setText(userFQDN);
			x500DNField.setText(x500DN);

			// Sharing the documents makes text typed on either page show up on both, with no
			// copying.
			dnsNameField.setDocument(getDNSFieldFromIdentityPropertiesPage().getDocument());
			ipListField.setDocument( getIPAddressFieldFromIdentityPropertiesPage().getDocument());

			setAutoupdatePropertiesInternal(host.getAutoupdateProperties());

			// The item listener is detached so that setSelected does not trigger a status update
			// or listener change while loading, and it is reattached afterwards.
			initStatusCheckBox.removeItemListener( initStatusItemListener );
			initStatusCheckBox.setSelected(host.getVPNInitFromStatus());
			// In auto mode the listeners were already added by setAutoupdatePropertiesInternal
			// when the host has a parent; this adds them in manual mode as well.
			if ( host.getAutoupdateProperties() == false ) {
				addStatusChangeListener();
			}
			initStatusCheckBox.addItemListener( initStatusItemListener );
		}
	}

	final void addStatusChangeListener() {
		if ( isStatusUpdate == false ) {
			StatusManager statusManager = owner.getStatusManager();
			statusManager.addStatusChangeListener(host, "1.3.6.1.4.1.2213.17.2.11.1", statusChangeListener);
			statusManager.addStatusChangeListener(host, "1.3.6.1.4.1.2213.17.2.11.2", statusChangeListener);
			statusManager.addStatusChangeListener(host, "1.3.6.1.4.1.2213.17.2.11.3", statusChangeListener);
			// The guard means this always sets the flag to true; the remove method flips it back
			// the same way.
			isStatusUpdate = !isStatusUpdate;
		}
	}

	final void removeStatusChangeListener() {
		if ( isStatusUpdate == true ) {
			StatusManager statusManager = owner.getStatusManager();
			statusManager.removeStatusChangeListener(host, "1.3.6.1.4.1.2213.17.2.11.1", statusChangeListener);
			statusManager.removeStatusChangeListener(host, "1.3.6.1.4.1.2213.17.2.11.2", statusChangeListener);
			statusManager.removeStatusChangeListener(host, "1.3.6.1.4.1.2213.17.2.11.3", statusChangeListener);
			isStatusUpdate = !isStatusUpdate;
		}
	}

	private void selectVPNIdentityType(int identityType) {
		// Turns an identity type code into its position in the combo box list.
		int i = VPN.getListIndexByIdentityType(identityType);
		vpnIdentityType.setSelectedIndex(i);
		comboBoxCache = vpnIdentityType.getSelectedItem();
	}

	final void updateVpnProperties() {
		if( host.getParent() != null ) {
			// The identity type is updated first and updateActualIdentity runs last, so it sees
			// the new type and the refilled IP and DNS lists.
			updateVpnIdentityType();
			updateUserFqdnField();
			updateX500DnField();

			updateDnsNameField();
			updateIpListField();

			updateActualIdentity();
		}
	}

	private void updateUserFqdnField() {
		// Status overwrites the field in auto mode, but in manual mode only when init-from-status
		// is ticked and the field is blank, so a user's typed list is never replaced.
		if ( auto || (getInitFromStatus() == true && emailField.getText().trim().length()==0) ) {
			SnmpVar statusValue = (SnmpVar) owner.getStatusManager().getStatus(host, "1.3.6.1.4.1.2213.17.2.11.2");
			if ( statusValue != null ) {
				String value = statusValue.toString().trim();

				// An empty status value clears the field; an invalid one leaves the field
				// unchanged and shows an error naming the value.
				if ( value.length()==0 || EmailAddress.isValidList(value) )
					emailField.setText(value);
				else
					owner.getGUIManager().showErrorMessage(Resources.get("emailAddressesHaveInvalidFormat", value));
			}
		}
	}

	private void updateX500DnField() {
		if ( auto || (getInitFromStatus() == true && x500DNField.getText().trim().length()==0) ) {
			SnmpVar statusValue = (SnmpVar) owner.getStatusManager().getStatus(host, "1.3.6.1.4.1.2213.17.2.11.3");
			if ( statusValue != null ) {
				String value = statusValue.toString().trim();

				if ( value.length()==0 || X500DN.isValidList(value) )
					x500DNField.setText(value);
				else
					owner.getGUIManager().showErrorMessage(Resources.get("x500DNsHaveInvalidFormat", value));
			}
		}
	}

	private void updateVpnIdentityType() {
		// In manual mode this fills the type only when the current selection maps to -1.
		if ( auto || (getInitFromStatus() == true && getVpnIdentityType() == -1) ) {
			SnmpVar statusValue = (SnmpVar) owner.getStatusManager().getStatus(host, "1.3.6.1.4.1.2213.17.2.11.1");
			if ( statusValue != null ) {
				// Reads the raw value rather than toString, and treats null as empty, so a missing
				// value changes nothing.
				String value = statusValue.getValue();
				value = (value != null) ? value.trim() : "";
				if ( value.length() > 0 ) {
					try {
						// A non-numeric value and a number that is not a host identity type both
						// end in the catch, so both give the same error message.
						int type = Integer.parseInt(value);
						if ( VPN.isHostVPNIdentityType(type) == false )
							throw new NumberFormatException();
						else
							selectVPNIdentityType(type);
					} catch(NumberFormatException ex) {
						owner.getGUIManager().showErrorMessage(Resources.get("vpnIdentityTypeIsInvalid", value));
					}
				}
			}
		}
	}

	private void updateDnsNameField() {
		// Unlike the other fields, DNS and IP lists are never filled in auto mode, only in manual
		// mode with init-from-status ticked and an empty field.
		if ( auto == false && (getInitFromStatus() == true && dnsNameField.getText().trim().length()==0) ) {
			SnmpVar statusValue = (SnmpVar) owner.getStatusManager().getStatus(host, "1.3.6.1.4.1.2213.11.2.90.7");
			if ( statusValue != null ) {
				String value = statusValue.toString().trim();

				if ( value.length()==0 || DNSName.isValidList(value) )
					dnsNameField.setText(value);
				else
					owner.getGUIManager().showErrorMessage(Resources.get("DNSsHaveInvalidFormat", value));
			}
		}
	}

	private void updateIpListField() {
		if ( auto == false && (getInitFromStatus() == true && ipListField.getText().trim().length()==0) ) {
			SnmpVar statusValue = (SnmpVar) owner.getStatusManager().getStatus(host, "1.3.6.1.4.1.2213.11.2.90.8");
			if ( statusValue != null ) {
				String value = statusValue.toString().trim();

				if ( value.length()==0 || IP.isValidList(value) )
					ipListField.setText(value);
				else
					owner.getGUIManager().showErrorMessage(Resources.get("IPsHaveInvalidFormat", value));
			}
		}
	}

	private void updateActualIdentity() {
		// Runs in both modes; getNonNullValue returns a string even when there is no status value,
		// so an absent identity just skips the block.
		SnmpVar statusValue = (SnmpVar) owner.getStatusManager().getStatus(host, "1.3.6.1.4.1.2213.17.2.11.10");
		String actualIdentity = VpnDomainPropertiesHandler.getNonNullValue( statusValue );
		if ( actualIdentity.length() > 0 ) {
			//check if actual identity exists in the list
			int identityType = getVpnIdentityType();
			// 1 = IP address list, 2 = DNS name list
			if ( identityType == 1 || identityType == 2 ) {

				String identityList;
				if ( identityType == 1 )
					identityList = ipListField.getText().trim();
				else
					identityList = dnsNameField.getText().trim();

				if ( identityList == null )
					identityList = "";

				// A result of 0 means the actual identity already comes first, so the list is left
				// alone.
				if ( VpnDomainPropertiesHandler.findIdentity(identityList, actualIdentity) != 0 ) {
					int indexOfActualIdentity = VpnDomainPropertiesHandler.findIdentity(identityList, actualIdentity);
					// Example with a returned offset of 6: list "a.com b.com c.com" and actual
					// "b.com" become "b.com" + " " + ("a.com" + " " + "c.com"), so "b.com a.com
					// c.com".
					if ( indexOfActualIdentity != -1 ) {
						// move actual identity to first position
						identityList =	actualIdentity + ' ' +
												(identityList.substring(0, indexOfActualIdentity).trim() + ' ' +
												identityList.substring(indexOfActualIdentity + actualIdentity.length()).trim()).trim();

						if ( identityType == 1 )
							ipListField.setText(identityList);
						else if ( identityType == 2 )
							dnsNameField.setText(identityList);
					} else if ( auto ) {
						// add actual identity to first position

						if ( identityType == 1 ) {
							// In auto mode a missing identity is put at the front only if it
							// passes the format check for the list type; otherwise an error is
							// shown and the list is kept.
							if ( IP.isValid( actualIdentity ) ) {
								identityList = actualIdentity + ' ' + identityList;
								ipListField.setText(identityList);
							} else
								owner.getGUIManager().showErrorMessage(Resources.get("actualIdentityIsAWrongIP", actualIdentity));

						} else if ( identityType == 2 ) {
							if ( DNSName.isValid( actualIdentity ) ) {
								identityList = actualIdentity + ' ' + identityList;
								dnsNameField.setText(identityList);
							} else
								owner.getGUIManager().showErrorMessage(Resources.get("actualIdentityIsAWrongDNS", actualIdentity));

						}
					} else {
						// In manual mode a missing identity is reported only when the list holds
						// something; an empty list stays silent.
						if ( identityList.length() > 0 )
						owner.getGUIManager().showErrorMessage(Resources.get("actualIdentityNotFound", actualIdentity));
					}
				}
			}
		}
	}

	private JTextField getIPAddressFieldFromIdentityPropertiesPage() {
		// Returns the field of the first identities page in the dialog, or null when the dialog
		// has none.
		List pages = getHostPropertiesDialog().getPropertiesPages();
		for(int i=0; i<pages.size(); i++) {
			Object page = pages.get(i);
			if ( page instanceof IdentitiesPropertiesPage ) {
				return ((IdentitiesPropertiesPage) page).getIPAddressField();
			}
		}
		return null;
	}

	private JTextField getDNSFieldFromIdentityPropertiesPage() {
		List pages = getHostPropertiesDialog().getPropertiesPages();
		for(int i=0; i<pages.size(); i++) {
			Object page = pages.get(i);
			if ( page instanceof IdentitiesPropertiesPage ) {
				return((IdentitiesPropertiesPage) page).getDNSField();
			}
		}
		return null;
	}

	/**
		A filter for the e-mail field. It restricts input to characters which are valid in e-mail addresses
	 + space (which is used as a separator)
	**/
	private static final class UserFQDNDocument extends FPlainDocument {
		UserFQDNDocument(int maxSize) {
			super(maxSize);
		}

		@Override
		public boolean isAllowed(char ch) {
			// Space is let through because it separates the addresses in the list.
			return EmailAddress.isValidChar(ch) || ch == ' ';
		}
	}
	/**
		A filter for the X.500 DN field. It restricts input to characters which are valid in X.500 DN names
	 + space (which is used as a separator)
	**/
	private static final class X500DnDocument extends FPlainDocument {
		X500DnDocument(int maxSize) {
			super(maxSize);
		}
		@Override
		public boolean isAllowed(char ch) {
			// As with the e-mail filter, space is let through to separate entries.
			return X500DN.isValidChar(ch) || ch == ' ';
		}
	}

	@Override
	public final boolean checkProperties() {
		// The && chain stops at the first failure, so the user sees only one error and focus moves
		// to one field.
		boolean res = 	checkUserFQDN() &&
							checkUserX500DN() &&
							checkDNS() && checkIP();
		return res;
	}

	private boolean checkUserFQDN() {
		String userFQDN = emailField.getText().trim();

		// An empty e-mail list passes this format check; the check below rejects it only for one
		// identity type selection.
		if ( userFQDN.length() > 0 && EmailAddress.isValidList(userFQDN) == false )	{
			owner.getGUIManager().showErrorMessage(Resources.get("emailAddressesAreNotValid"));
			setActivePage();
			emailField.requestFocus();
			return false;
		}
		// This compares the combo box position, not the identity type code from
		// VPN.VPNIdentityListToType.
		if ( vpnIdentityType.getSelectedIndex() == 1 && userFQDN.length()==0 ) {
			owner.getGUIManager().showErrorMessage(Resources.get("emailAddressesFieldIsEmpty"));
			setActivePage();
			emailField.requestFocus();
			return false;
		}
		return true;
	}

	private boolean checkUserX500DN() {
		String x500DNstr = x500DNField.getText().trim();

		// Unlike the e-mail check, the DN string goes to isValidList even when it is empty.
		if ( X500DN.isValidList(x500DNstr) == false )	{
			owner.getGUIManager().showErrorMessage(Resources.get("x500DistinguishedNamesAreInvalid"));
			setActivePage();
			x500DNField.requestFocus();
			return false;
		}
		if ( vpnIdentityType.getSelectedIndex() == 4 && x500DNstr.length()==0 ) {
			owner.getGUIManager().showErrorMessage(Resources.get("x500DistinguishedNamesFieldIsEmpty"));
			setActivePage();
			x500DNField.requestFocus();
			return false;
		}
		return true;
	}

	private boolean checkDNS() {
		String dnsStr = dnsNameField.getText().trim();

		// The DNS and IP checks test only for emptiness at the matching combo position and do no
		// format check here.
		if ( vpnIdentityType.getSelectedIndex() == 2 && dnsStr.length()==0 ) {
			owner.getGUIManager().showErrorMessage(Resources.get("dnsNamesFieldIsEmpty"));
			setActivePage();
			dnsNameField.requestFocus();
			return false;
		}
		return true;
	}

	private boolean checkIP() {
		String ipStr = ipListField.getText().trim();

		if ( vpnIdentityType.getSelectedIndex() == 3 && ipStr.length()==0 ) {
			owner.getGUIManager().showErrorMessage(Resources.get("ipAddressesFieldIsEmpty"));
			setActivePage();
			ipListField.requestFocus();
			return false;
		}
		return true;
	}

	private void setActivePage() {
		// Brings this page to the front so that the focus request on the failing field is visible.
		getHostPropertiesDialog().setActivePage(this);
	}

	@Override
	public boolean saveProperties(Host host, BitSet updatedProperties) {
		// Indexes are looked up again on each save rather than kept from construction.
		getDomainPropertyIndexes();
		boolean result = false;

		// Each setter's boolean result decides whether its property is flagged; a null BitSet is
		// allowed and then only the return value reports changes.
		if ( host.setEmailAddressList(emailField.getText().trim()) ) {
			if ( updatedProperties != null )
				updatedProperties.set(emailListPropertyIndex);
			result = true;
		}
		if ( host.setX500DNList(x500DNField.getText().trim()) ) {
			if ( updatedProperties != null )
				updatedProperties.set(x500DNPropertyIndex);
			result = true;
		}
		if ( host.setVPNIdentityType(getVpnIdentityType()) ) {
			if ( updatedProperties != null )
				updatedProperties.set(vpnIdentityTypePropertyIndex);
			result = true;
		}
		// A change to the init-from-status flag makes the result true, but no bit is set for it.
		if ( host.setVPNInitFromStatus(getInitFromStatus()) )
			result = true;

		return result;
	 }

	 private void getDomainPropertyIndexes() {
		// The domain manager is cast to DomainManagerPrv to reach the combined handler; each index
		// is looked up by its property key string.
		DomainPropertiesHandler domainPropertiesHandler = ((DomainManagerPrv) owner.getDomainManager()).getCombinedDomainPropertiesHandler();
		vpnIdentityTypePropertyIndex = domainPropertiesHandler.getPropertyIndex("2213.17.1");
		emailListPropertyIndex = domainPropertiesHandler.getPropertyIndex("2213.17.2");
		x500DNPropertyIndex = domainPropertiesHandler.getPropertyIndex("2213.17.3");
	 }

	private boolean getInitFromStatus() {
		return 	initStatusCheckBox.isSelected();
	}

	private int getVpnIdentityType() {
		// Turns the selected combo position into an identity type code through the parallel table
		// in VPN.
		return VPN.VPNIdentityListToType[ vpnIdentityType.getSelectedIndex() ];
	}

}
