/*
 * Holds the localized texts the connections editor shows: column headers for the template and
 * connection tables, and texts for rules. All of them are looked up through Resources once, when
 * the class is initialized.
 */
package com.telteno.vpn.conn.editor;

import com.telteno.shaded.common.util.Resources;

public class ConnectionsTableSources
{
   /*--------------------------------------------------------------------*\
     table column headers
   \*--------------------------------------------------------------------*/
   static final String[] templateColumns =
   {
      Resources.get("No"),
      Resources.get("Endpoint1"),
      Resources.get("Endpoint2"),
      Resources.get("Type"),
      Resources.get("IKE"),
      Resources.get("IPSEC"),
      Resources.get("Comment")
   };

   /**
    * Entry order is the column order of ConnectionsTableModel, whose getValueAt handles columns 0
    * to 2, 4 and 5 by their index.
    */
   static final String[] connectionsColumns =
   {
      Resources.get("Priority"),
      Resources.get("LocalID"),
      Resources.get("RemoteID"),
      Resources.get("Type"),
      Resources.get("IKE"),
      Resources.get("IPSEC"),
      Resources.get("Comment")
   };


   /*--------------------------------------------------------------------*\
     Rule-related visualizations and suffixes
   \*--------------------------------------------------------------------*/
   public static final String AllowRuleType  = Resources.get("AllowRuleType");
   public static final String DenyRuleType   = Resources.get("DenyRuleType");

   /**
    * Package-private suffixes, looked up like the headers above.
    */
   static final String DFWRuleSuffix  = Resources.get("DFWRuleSuffix");
   static final String VPNConnSuffix  = Resources.get("VPNConnSuffix");

}
