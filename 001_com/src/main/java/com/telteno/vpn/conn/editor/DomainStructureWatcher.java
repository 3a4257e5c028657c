package com.telteno.vpn.conn.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.vpn.conn.ConnectionsTableConstants;
import com.telteno.vpn.conn.Templates;

/**
 * Keeps template connections in step with domain structure changes. Every editor updates its radio
 * buttons, but only the first connections editor changes templates, so each event is applied once.
 */
final class DomainStructureWatcher extends DomainStructureAdapter
implements ConnectionsTableConstants, Debug
{
   /**
    * @param connEditor The Connections Editor using this structure
    */
   DomainStructureWatcher(ConnectionsEditor connEditor)
   {
      this.connEditor = connEditor;
      // The generator is captured once, so connEditor.connectionsGenerator must already be set.
      connGen = connEditor.connectionsGenerator;
   }


   // ***** DOMAIN STRUCTURE LISTENER METHODS

   /**
    * This method is called, when one or more domains have been changed.<br>
    *
    * The method works in the following way:
    * <ul>
    *    <li>Update the radio buttons if the current domain has changed.</li>
    *    <li>For each template affected by a changed domain,
    *        (1) update the visible values in the table, and
    *        (2) if the changed properties affect the template, regenerate
    *        its connections.</li>
    * </ul>
    */
   public final void domainsChanged(DomainStructureEvent evt)
   {
      ConnectionsEditor aConnEditor = this.connEditor;
      Table aTemplatesTable = aConnEditor.templatesTable;

      Domain[] changedDomains = evt.getChildren() ;
      // A null child list means the event's own node is the changed domain.
      if (changedDomains == null)
         changedDomains = new Domain[]{ evt.getNode() };

      final int changedDomainCount = changedDomains.length;

      // Runs for every editor, before the first-editor check.
      updateConnEditorUI(changedDomains);

      if (aConnEditor.isFirstConnectionsEditor()) // Don't run more than once
      {
         // Indexes are looked up on every event before changedPropertiesAffectTemplate uses them.
         // Until then the fields are 0.
         getDomainPropertyIndexes();

         for (int i = 0, templCount = aTemplatesTable.size(); i < templCount; ++i)
         {
            Row aTemplate = aTemplatesTable.rowAt(i);
            for (int domainI = 0; domainI < changedDomainCount; ++domainI)
            {
               Domain aDomain = changedDomains[domainI];

               // Check if the template is affected by the changed domain
               int affectedBy;

               // In the result, bits 1 and 4 are tested for the first endpoint and bits 2 and 8
               // for the second.
               if ((affectedBy = Templates.isAffectedBy(aTemplate, aDomain, aConnEditor.getDomainManager())) != 0)
               {
                  // Update EP1 and EP2
                  Templates.updateVisibleValues(aTemplate, aConnEditor);

                  if (changedPropertiesAffectTemplate(aTemplate, aDomain, evt, domainI, affectedBy))
                  {
                     connGen.regenerateTemplateConnections(aTemplate, aTemplate, new Integer(i));
                     // A template regenerates at most once per event.
                     break;
                  }
               }
            }
         }
      }
   }


   private boolean changedPropertiesAffectTemplate(
      Row aTemplate, Domain aDomain, DomainStructureEvent evt,
      int domainI, int affectedBy)
   {
      // If the changed domains of this update is not a host,
      // then its property changes will not affect any connections
      if (aDomain.isHost() == false)
         return false;

      Host aHost = (Host) aDomain;

      // User definable templates are not affected
      if (ConnectionsEditor.isUserDefinable(aTemplate) == false)
      {
         // For rule templates, an update of the IP address list
         // or the DNS names affects the template rules

         if (ConnectionsEditor.isRuleTemplate(aTemplate))
            return evt.isDomainPropertyUpdated(domainI, ipAddressListPropertyIndex) ||
                   evt.isDomainPropertyUpdated(domainI, dnsNamesPropertyIndex);

         // If no gateway data is inserted to the first endpoint of the template
         if (isEmpty(aTemplate.fieldAt(4)))
         {
            if ((affectedBy & 1) != 0 && vpnIdentityOrTypeUpdated(aHost, evt, domainI))
               return true;
         }
         else // Gateway data is inserted
         {
            // If the gateway identity changed
            if ((affectedBy & 1) != 0 && gwIdentityUpdated(aTemplate, 1, evt, domainI))
               return true;
            // If IP Addresses of the gateway changed
            if ((affectedBy & 4) != 0 && evt.isDomainPropertyUpdated(domainI, ipAddressListPropertyIndex))
               return true;
         }

         // If no gateway data is inserted to the second endpoint of the template
         if (isEmpty(aTemplate.fieldAt(8)))
         {
            if ((affectedBy & 2) != 0 && vpnIdentityOrTypeUpdated(aHost, evt, domainI))
               return true;
         }
         else // Gateway data is inserted
         {
            // If the gateway identity changed
            if ((affectedBy & 2) != 0 && gwIdentityUpdated(aTemplate, 5, evt, domainI))
               return true;
            // If IP Addresses of the gateway changed
            if ((affectedBy & 8) != 0 && evt.isDomainPropertyUpdated(domainI, ipAddressListPropertyIndex))
               return true;
         }
      }

      return false;
   }


   private boolean vpnIdentityOrTypeUpdated(Host aHost, DomainStructureEvent evt, int domainI)
   {
      return evt.isDomainPropertyUpdated(domainI, vpnIdentityTypePropertyIndex) ||
             vpnIdentityUpdated(aHost.getVPNIdentityType(), evt, domainI);
   }


   /**
    * identityTypeIndex is 1 for the first endpoint and 5 for the second.
    */
   private boolean gwIdentityUpdated(Row aTemplate, int identityTypeIndex, DomainStructureEvent evt, int domainI)
   {
      // A missing or non-integer identity type counts as updated
      SnmpVar gwIdentityTypeVar = aTemplate.fieldAt(identityTypeIndex);

      // A missing, non-integer or unparsable identity type counts as updated, so the template is
      // regenerated.
      if (gwIdentityTypeVar == null || (gwIdentityTypeVar instanceof SnmpInt) == false)
         return true;

      int gwIdentityType;
      try
      {
         gwIdentityType = ((SnmpInt) gwIdentityTypeVar).getIntValue();
      }
      catch (NumberFormatException ex)
      {
         return true;
      }

      if (vpnIdentityUpdated(gwIdentityType, evt, domainI))
         return true;

      return false;
   }


   private boolean vpnIdentityUpdated(int VPNIdentityType, DomainStructureEvent evt, int domainI)
   {
      // Maps identity type to property: 1 IP address list, 2 DNS names, 3 email list, 4 DN name.
      // Any other type never counts as updated.
      switch (VPNIdentityType)
      {
         case 1:
            if (evt.isDomainPropertyUpdated(domainI, ipAddressListPropertyIndex))
               return true;
            break;

         case 2:
            if (evt.isDomainPropertyUpdated(domainI, dnsNamesPropertyIndex))
               return true;
            break;

         case 3:
            if (evt.isDomainPropertyUpdated(domainI, emailListPropertyIndex))
               return true;
            break;

         case 4:
            if (evt.isDomainPropertyUpdated(domainI, dnNamePropertyIndex))
               return true;
            break;
      }

      return false;
   }



   private static boolean isEmpty(Object aVar)
   {
      if (aVar == null)
         return true;

      String aStr = aVar.toString();
      // Null or whitespace-only text counts as empty, e.g. "  ".
      return aStr.trim().length() == 0;
   }


   private void getDomainPropertyIndexes()
   {
      // The domain manager must be a DomainManagerPrv, or the cast throws.
      DomainManagerPrv aDomainManager = (DomainManagerPrv) connEditor.getDomainManager();

      DomainPropertiesHandler aPropHandler =
         aDomainManager.getCombinedDomainPropertiesHandler();

      vpnIdentityTypePropertyIndex     = aPropHandler.getPropertyIndex("2213.17.1");  // vpnIdentityType
      emailListPropertyIndex           = aPropHandler.getPropertyIndex("2213.17.2");
      dnNamePropertyIndex              = aPropHandler.getPropertyIndex("2213.17.3");
      dnsNamesPropertyIndex            = aPropHandler.getPropertyIndex("2213.11.7");
      ipAddressListPropertyIndex       = aPropHandler.getPropertyIndex("2213.11.8");
   }


   private void updateConnEditorUI(Domain[] changedDomains)
   {
      ConnectionsEditor aConnEditor = this.connEditor;

      Domain currentDomain = aConnEditor.getCurrentDomain();

      if (currentDomain == null)
         return;

      // Compares by identity. The radio buttons are set up at most once per event.
      for (int i = changedDomains.length - 1; i >= 0; --i)
      {
         if (changedDomains[i] == currentDomain)
         {
            aConnEditor.setupRadioButtons();
            return;
         }
      }
   }


   /**
    * This method is called, when new subnets or hosts are inserted to the
    * domain structure.<br>
    *
    * Each template affected by any of the inserted domains is regenerated.
    */
   public final void domainsInserted(DomainStructureEvent evt)
   {
      // All inserted domains
      final Domain[] insertedDomains = evt.getChildren();

      ConnectionsEditor aConnEditor = this.connEditor;
      if (aConnEditor.isFirstConnectionsEditor())
      {
         Table aTemplatesTable = aConnEditor.templatesTable;

         // Unlike domainsChanged, a null child list is not substituted here, so inserted-domain
         // events must carry children.
         final int insertedCount  = insertedDomains.length;
         final int templateCount  = aTemplatesTable.size();

         for (int i = 0; i < templateCount; ++i)
         {
            Row aTemplate = aTemplatesTable.rowAt(i);

            for (int insertedI = 0; insertedI < insertedCount; ++insertedI)
            {
               Domain aDomain = insertedDomains[insertedI];

               // Check if the template is affected by the inserted domain
               if (Templates.isAffectedBy(aTemplate, aDomain, aConnEditor.getDomainManager()) != 0)
               {
                  connGen.regenerateTemplateConnections(aTemplate, aTemplate, new Integer(i));
                  break;
               }
            }
         }
      }
   }


   /**
    * This method is called, when subnets, hosts or devices are deleted
    * from the domain structure.<br>
    *
    * The method works in the following way:
    * <ul>
    *    <li>If the event has no children, all template rows of the parent
    *        are deleted and the templates table is updated.</li>
    *    <li>Otherwise, templates that existentially depend on the deleted
    *        domains are deleted together with their rows in the endpoint
    *        domains.</li>
    *    <li>The removed domains are removed from the endpoints of the
    *        remaining templates, and the templates affected by that or by
    *        the parent are regenerated.</li>
    * </ul>
    * The saved state of the policy data is kept unchanged.
    */
   public final void domainsRemoved(DomainStructureEvent evt)
   {
      ConnectionsEditor aConnEditor = this.connEditor;

      // The saved flag is captured here and restored at the end, so template maintenance leaves
      // the policy's saved state as it was.
      boolean savedState =
          aConnEditor.getPolicyDataManager().isPolicyDataSaved();

      // A null child list is handled for the whole parent: -1L deletes all its template rows.
      // Every editor then recalculates its templates table.
      if (evt.getChildren() == null)
      {
         if (aConnEditor.isFirstConnectionsEditor()) // Don't run more than once
         {
            // remove all templates and connections from the node
            connGen.deleteTemplateRows(evt.getParent(), -1L, null);
         }
         // recalculate new templates
         aConnEditor.updateTemplatesTable();
      }
      else
      {
         if (aConnEditor.isFirstConnectionsEditor()) // Don't run more than once
         {
            Table aTemplatesTable = aConnEditor.templatesTable;

            Domain[] children = evt.getChildren();

            final int numChildren = children.length;
            int templateCount = aTemplatesTable.size();


            // Templates are first only marked, so indices stay stable while endpoint rows are
            // deleted in the second pass.
            boolean[] removableTemplates = new boolean[templateCount];
            int removableCount = 0;

            for (int i = 0; i < templateCount; ++i)
            {
               Row aTemplate = aTemplatesTable.rowAt(i);

               if (Templates.existentiallyDependsOnDeletion(aTemplate, children))
               {
                  removableTemplates[i] = true;
                  ++removableCount;
               }
            }

            // Filled in ascending order, as removeRows expects.
            int[] rowsRemoved = new int[removableCount];
            int k = 0;
            for (int i = 0; i < templateCount; ++i)
            {
               if (removableTemplates[i])
               {
                  Row aTemplate = aTemplatesTable.rowAt(i);
                  long templateID = Templates.getTemplateID(aTemplate);

                  // Delete the template rows from the endpoint 1 domains

                  DomainManager aDomainManager = aConnEditor.getDomainManager();
                  // Holds domain IDs. IDs whose domain no longer resolves are skipped.
                  long[] gwIds = (long[]) aTemplate.getProperty("VPNplus@LocalIdentity");

                  if (gwIds != null)
                  {
                     for (int gwI = 0; gwI < gwIds.length; ++gwI)
                     {
                        Domain epDomain = aDomainManager.findDomain(gwIds[gwI]);
                        if (epDomain != null)
                           connGen.deleteTemplateRows(epDomain, templateID, null);
                     }
                  }

                  // Delete the template rows from the endpoint 2 domains

                  gwIds = (long[]) aTemplate.getProperty("VPNplus@RemoteIdentity");

                  if (gwIds != null)
                  {
                     for (int gwI = 0; gwI < gwIds.length; ++gwI)
                     {
                        Domain epDomain = aDomainManager.findDomain(gwIds[gwI]);
                        if (epDomain != null)
                           connGen.deleteTemplateRows(epDomain, templateID, null);
                     }
                  }

                  rowsRemoved[k++] = i;
               }
            }

            // All domains are now checked, so it's safe to delete all
            // at once
            ConnectionsTableModel aTableModel =
               aConnEditor.allTemplatesTableModel;

            aTableModel.removeRows(rowsRemoved);

            // Checked and deleted, now regenerate others

            templateCount = aTemplatesTable.size();
            boolean[] regeneratableTemplates = new boolean[templateCount];

            SuperDomain parent = evt.getParent();

            for (int i = 0; i < numChildren; ++i)
            {
               final Domain aDomain = children[i];

               for (int j = 0; j < templateCount; ++j)
               {
                  Row aTemplate = aTemplatesTable.rowAt(j);

                  // Does this template _depend_ on the removed domain?
                  if (Templates.removeEndpoint(aTemplate, aDomain, aConnEditor))
                  {
                     // We need to regenerate it
                     regeneratableTemplates[j] = true;
                     Templates.updateVisibleValues(aTemplate, aConnEditor);
                  }
                  // is this template affected by the parent of the removed
                  // node (see the call to evt.getParent(), above)?
                  else if (Templates.isAffectedBy(aTemplate, parent, aConnEditor.getDomainManager()) != 0)
                  {
                     regeneratableTemplates[j] = true;
                  }
               }
            }

            // Now iterate through all templates and regenerate them
            for (int i = 0; i < templateCount; ++i)
            {
               if (regeneratableTemplates[i])
               {
                  Row aTemplate = aTemplatesTable.rowAt(i);
                  connGen.regenerateTemplateConnections(aTemplate, aTemplate, new Integer(i));
               }
            }
         }
      }
      aConnEditor.getPolicyDataManager().setPolicyDataSaved(savedState);
   }


   /**
    *  Subtrees of the domain structure have been moved.
    *
    *  For each subtree, delete all the existing template rows and
    *  regenerate the affected templates.
    *
    */
   public final void domainsMoved(DomainStructureEvent from, DomainStructureEvent to)
   {
      ConnectionsEditor aConnEditor = this.connEditor;

      if (aConnEditor.isFirstConnectionsEditor()) // Don't run more than once
      {
         Table aTemplatesTable = aConnEditor.templatesTable;

         Domain[] theChildren = from.getChildren();

         boolean savedState =
            aConnEditor.getPolicyDataManager().isPolicyDataSaved();
         {
            // remove all template rows of the moved nodes
            for (int i = theChildren.length - 1; i >= 0; --i)
               connGen.deleteTemplateRows(theChildren[i], -1L, null);
         }
         aConnEditor.getPolicyDataManager().setPolicyDataSaved(savedState);


         SuperDomain moveFrom = from.getParent();

         for (int i = aTemplatesTable.size() - 1; i >= 0; --i)
         {
            Row aTemplate = aTemplatesTable.rowAt(i);

            // Check if the move case targets this template

            if (Templates.isAffectedBy(aTemplate, moveFrom, aConnEditor.getDomainManager()) != 0 ||
                isTemplateAffected(aTemplate, theChildren, aConnEditor))
            {
               connGen.regenerateTemplateConnections(aTemplate, aTemplate, new Integer(i));
            }
         }
      }
   }


   /**
    *  Recursively call the isTemplateAffected(Row, Domain , ConnectionsEditor)
    *  method for the given nodes and their children.
    *
    */
   private boolean isTemplateAffected(
      Row aTemplate, Domain[] domains, ConnectionsEditor aConnEditor)
   {
      for (int i = domains.length - 1; i >= 0; --i) {
         final Domain aDomain = domains[i];
         if (isTemplateAffected(aTemplate, aDomain, aConnEditor))
            return true;
      }

      return false;
   }


   /**
    * Recursively check if this template is affected by a given
    * domain (node) or any of its children.
    *
    */
   private boolean isTemplateAffected(
      Row aTemplate, Domain aDomain, ConnectionsEditor aConnEditor)
   {
      // Hosts are tested directly. Any other domain must be a SuperDomain and is searched
      // depth-first, stopping at the first hit.
      if (aDomain.isHost()) {
         // Can the template potentially be affected by the
         // given host?

         if (Templates.isAffectedBy(
               aTemplate, aDomain, aConnEditor.getDomainManager()) != 0)
            return true;

      } else {
         // Can the template potentially be affected by the
         // child hosts of this node?

         SuperDomain aSuperDomain = (SuperDomain) aDomain;

         for (int j = aSuperDomain.getChildCount() - 1; j >= 0; --j) {
            if (isTemplateAffected(aTemplate,
                  aSuperDomain.getChildAt(j), aConnEditor))
               return true;
         }
      }

      return false;
   }


   // ***** THE INSTANCE VARIABLES (PRIVATE) *****

   // A global trace category
   static final JTrace T = JTrace.CREATE_TRACE();
   // The Connections Editor
   private final ConnectionsEditor connEditor;

   // The Connection Generator
   private final ConnectionsGenerator connGen;

   // The property indexes from the Domain Properties Handler
   private int vpnIdentityTypePropertyIndex;
   private int emailListPropertyIndex;
   private int dnNamePropertyIndex;
   private int dnsNamesPropertyIndex;
   private int ipAddressListPropertyIndex;

}
