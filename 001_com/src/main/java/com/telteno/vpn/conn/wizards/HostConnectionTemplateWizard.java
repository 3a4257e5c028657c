/*
 * Runs the connection wizard for a host connection template, with an endpoints page in VPN mode
 * placed after the connection type page. start loads the endpoints from a policy row, preferring
 * the stored domain ID arrays and falling back to the text in fields 2 and 6.
 * saveConnectionProperties writes both forms back to the same property names and field indexes, so
 * the two methods must stay in step.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.util.SimpleVector;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.util.Resources;

//----------------------------------------------------------------------------

public final class HostConnectionTemplateWizard extends ConnectionWizard
{
//----------------------------------------------------------------------------

 private final HostConnectionTemplateEndpointsWizardPage connectEndpointsPage =
  new HostConnectionTemplateEndpointsWizardPage(
  Resources.get(ConnectionWizard.class, "hosttoHostTemplateTitle"), true
  )
 ;

 public HostConnectionTemplateWizard(AbstractExtension owner)
 {
  super(owner);
  flagsPage.setTemplateType(true);
  flagsPage.setConnectionsType(false);
  addPage(connectTypePage, "connectType");
  addPage(connectEndpointsPage, "connectEndpoints");
  addPage(isakmpSettingsWizardPage, "isakmpSettingsWizardPage");
  addPage(ipSecPage, "ipSec");
  // The services page is added only when dfwMIBExist is set; the order of the other pages is
  // fixed.
  if (dfwMIBExist) addPage(servicesPage, "services");
  addPage(flagsPage, "flags");
  addPage(endPage, "end");
 }

//----------------------------------------------------------------------------

 public void init(MIBTable table, Row row, int num)
 {
  super.init(table, row, num, true, false);
  setWizardType(1);
  // Connects connectType to connectEndpoints, and isakmpSettingsWizardPage back to
  // connectEndpoints, using the names given to addPage.
  setNextPageName("connectType", "connectEndpoints");
  setPrevPageName("isakmpSettingsWizardPage", "connectEndpoints");
 }

//----------------------------------------------------------------------------

 //----------------------------------------------------------------------------
 public final void start()
 {
  Object endpointIDObj = row.getProperty("VPNplus@LocalIdentity");
  if (endpointIDObj != null)
  {
   long[] endpointID = (long[]) endpointIDObj;
   SimpleVector domains = new SimpleVector();
   for (int i = 0; i < endpointID.length; i++)
   {
    // IDs with no matching domain are skipped, so the restored selection holds only the domains
    // still found.
    Domain domain = owner.getDomainManager().findDomain(endpointID[i]);
    if (domain != null)
     domains.add(domain);
   }
   connectEndpointsPage.setEndpoint1(domains);
  } else
  {
   // Without stored IDs, only the endpoint text in field 2 is restored.
   SnmpVar value = row.fieldAt(2);
   if (value != null)
   {
    connectEndpointsPage.setEndpoint1String(value.toString());
   }
  }
  endpointIDObj = row.getProperty("VPNplus@RemoteIdentity");
  if (endpointIDObj != null)
  {
   long[] endpointID = (long[]) endpointIDObj;
   SimpleVector domains = new SimpleVector();
   for (int i = 0; i < endpointID.length; i++)
   {
    Domain domain = owner.getDomainManager().findDomain(endpointID[i]);
    if (domain != null)
     domains.add(domain);
   }
   connectEndpointsPage.setEndpoint2(domains);
  } else
  {
   // Endpoint 2 falls back to its text in field 6, which goes into the field that accepts typed
   // text.
   SnmpVar value = row.fieldAt(6);
   if (value != null)
    connectEndpointsPage.setEndpoint2(value.toString());
  }
  super.start();
 }

 //----------------------------------------------------------------------------
 public final void saveConnectionProperties()
 {
  if(this.isFinished())
  {

    }
  long[] endpointID = connectEndpointsPage.getEndpoint1();
  // getEndpoint1 returns null when nothing was picked, so a typed endpoint passes null as the ID
  // property next to its text.
  row.setProperty("VPNplus@LocalIdentity", endpointID);
  SnmpVar value = new SnmpDisplayString(connectEndpointsPage.getEndpoint1String(), null, null);
  row.setFieldAt(value, 2);
  endpointID = connectEndpointsPage.getEndpoint2();
  row.setProperty("VPNplus@RemoteIdentity", endpointID);
  value = new SnmpDisplayString(connectEndpointsPage.getEndpoint2String(), null, null);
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
  // Endpoint lines come first, then the overview of the shared wizard pages.
  return connectEndpointsPage.toString() + "\n" + super.getOverview();
 }

//----------------------------------------------------------------------------
}
