/*
 * Runs the connection wizard for a connection of the current host, using a
 * HostConnectionEndpointsWizardPage in VPN mode. start makes the current domain endpoint 1 when it
 * has an identity type, enables IPsec only when the host has a VPN identity list, and restores
 * saved endpoints from fields 2 and 6 of the row. saveConnectionProperties writes the endpoints
 * back to those fields, and the identity type to field 1.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.util.Resources;
import com.telteno.vpn.VPN;

//----------------------------------------------------------------------------

public final class HostConnectionWizard extends ConnectionWizard
{
//----------------------------------------------------------------------------

 final HostConnectionEndpointsWizardPage connectEndpointsPage =
  new HostConnectionEndpointsWizardPage(
  Resources.get(HostConnectionWizard.class, "connectEndpointsPageTitle"), true
  );

 public HostConnectionWizard(AbstractExtension owner)
 {
  super(owner);
  flagsPage.setTemplateType(false);
  flagsPage.setConnectionsType(false);
  addPage(connectTypePage, "connectType");
  addPage(connectEndpointsPage, "connectEndpoints");
  addPage(isakmpSettingsWizardPage, "isakmpSettingsWizardPage");
  addPage(ipSecPage, "ipSec");
  if (dfwMIBExist) addPage(servicesPage, "services");
  addPage(flagsPage, "flags");
  addPage(endPage, "end");
  // Going back from isakmpSettingsWizardPage returns to connectEndpoints.
  setPrevPageName("isakmpSettingsWizardPage", "connectEndpoints");
 }

//----------------------------------------------------------------------------

 public void init(MIBTable table, Row row, int num)
 {
  super.init(table, row, num, false, false);
  setWizardType(1);
 }

//----------------------------------------------------------------------------

 public final void start()
 {
  Domain domain = owner.getDomainManager().getCurrentDomain();
  // The current domain must be a Host for these casts; an identity type of -1 leaves endpoint 1
  // unset.
  if (((Host)domain).getVPNIdentityType() != -1)
  {
   connectEndpointsPage.setEndpoint1(domain);
  }
  connectTypePage.setIPSecEnabled(VPN.getVPNIdentityList((Host)domain) != null);
  SnmpVar value = row.fieldAt(2);
  if (value != null)
  {
   // Saved text from field 2 is applied after the default above, so a stored endpoint 1 takes
   // effect last.
   connectEndpointsPage.selectEndpoint1(value.toString());
  }
  value = row.fieldAt(6);
  if (value != null)
  {
   connectEndpointsPage.setEndpoint2String(value.toString());
  }
  super.start();
 }

//----------------------------------------------------------------------------

 public final void saveConnectionProperties()
 {
  SnmpVar value = new SnmpDisplayString(connectEndpointsPage.getEndpointsString()[0], null, null);
  row.setFieldAt(value, 2);
  // The identity type is wrapped with the policy restriction taken from the default value of the
  // table entry's child at index 1, the same index the value is written to.
  PolicyChoice poicyChoice = (PolicyChoice) ((MIBLeaf) table.getEntry().getChildAt(1)).getDefVal().getPolicyRestriction();
  value = new SnmpInt(connectEndpointsPage.getIdentityType(), poicyChoice, null);
  row.setFieldAt(value, 1);
  value = new SnmpDisplayString(connectEndpointsPage.getEndpointsString()[1], null, null);
  // Index 0 of getEndpointsString goes to field 2 and index 1 to field 6, matching where start
  // reads them.
  row.setFieldAt(value, 6);
  super.saveConnectionProperties();
 }

//----------------------------------------------------------------------------

 public final void clear()
 {
  connectEndpointsPage.clear();
  super.clear();
 }

//----------------------------------------------------------------------------

 public final String getOverview()
 {
  return connectEndpointsPage.toString() + "\n" + super.getOverview();
 }

//----------------------------------------------------------------------------
}
//----------------------------------------------------------------------------
