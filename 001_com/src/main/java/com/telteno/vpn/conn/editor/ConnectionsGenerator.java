/*
 * Expands connection templates into actual connection rows, one per host and direction, and keeps
 * those rows ordered, without duplicates and numbered. generateTemplateConnections resolves a
 * template's networks, gateway identities and services. It then passes every local/remote endpoint
 * pair to generateTemplateRows, which recurses through super domains down to host pairs and calls
 * createActualConnection once per direction. Each new row goes into the first endpoint's
 * connection table, after the rows of earlier templates and before those of later ones. A
 * per-template generation flag, toggled on each run, lets regenerateTemplateConnections drop the
 * previous run's rows afterwards. Separate passes move a template's block of rows to the position
 * its index calls for, drop rows whose template no longer exists, and, before policy distribution,
 * write each row's 1-based position into field 0.
 */
package com.telteno.vpn.conn.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.policy.PolicyDistributionAdapter;
import com.telteno.fsa.policy.PolicyDistributionEvent;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policydata.PolicyDataManager;
import com.telteno.shaded.common.awt.ProgressValues;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Benchmark;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.FHashSet;
import com.telteno.shaded.common.util.Resources;
import com.telteno.vpn.VPN;
import com.telteno.vpn.conn.ConnectionsTableConstants;
import com.telteno.vpn.conn.Templates;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class ConnectionsGenerator
  extends PolicyDistributionAdapter
  implements ConnectionsTableConstants, Debug, ProgressValues {
  
  /**
   * Benchmark keys passed to Benchmark.start and Benchmark.finish around the distribution
   * numbering pass and the ghost removal pass.
   */
  static final String     BENCHMARK_PREPARING_CONNECTIONS = "vpn.connection.preparing";
  static final String     BENCHMARK_REMOVE_GHOST_CONNECTIONS = "vpn.connection.remove_ghosts";
  
  static final JTrace     T = JTrace.CREATE_TRACE();
  
  
  /**
   * Shared identity-type value 0, written to field 5 of every row whose remote endpoint is "_ANY";
   * checkGwIdentity rejects the same value 0 as the "Any" type for a gateway endpoint.
   */
  private static final SnmpVar  anyIdentityType = new SnmpInt(0, null, null, true);
  
  /**
   * Editor that supplies the templates table, the per-host connection tables, the domain, policy
   * and policy data managers, and the message log; every method reaches that state through this
   * reference.
   */
  private ConnectionsEditor          connEditor;
  /**
   * Created on first use by getX500DNIdentityTypeVar and then reused for every smart card row.
   */
  private SnmpVar                    x500DNIdentityTypeVar = null;
  
  
  
  
  /**
   * Only an editor that reports itself as the first one gets this generator registered for policy
   * distribution events; generators built for other editors do not register here.
   */
  ConnectionsGenerator(ConnectionsEditor connEditor) {
    this.connEditor = connEditor;
    
    if(connEditor.isFirstConnectionsEditor()) {
      this.addPolicyDistributionListener();
    }
  }
  
  
  
  
  // Creates the actual connections from the template
  
  final void generateTemplateConnections(Row template, Integer templateInd) {
    // Every validation failure below is signalled by an InterruptedException that carries a
    // message. The catch block turns it into a logged message and removes every row of the
    // template from its endpoints' tables.
    try {
      this.checkTemplateProductMIB(template);
      
      DomainManager    domainManager = connEditor.getDomainManager();
      
      // Toggle the generation flag so that the connections of this
      // generation can be told apart from those of the previous one
      Boolean          generationFlag = (Boolean) template.getProperty("VPNplus@GenerationFlag");
      
      // Toggle example: a template never generated has no flag and gets TRUE, the next run turns
      // TRUE into FALSE, and the run after that turns it back to TRUE. createActualConnection
      // compares this value with existing rows to tell the previous run's rows from the current
      // ones.
      if(generationFlag == null) {
        generationFlag = Boolean.TRUE;
      } else if(generationFlag.booleanValue()) {
        generationFlag = Boolean.FALSE;
      } else {
        generationFlag = Boolean.TRUE;
      }
      // Stored on the template before any row is built, because createActualConnection reads it
      // back from the template and copies it onto each row it creates.
      template.setProperty("VPNplus@GenerationFlag", generationFlag);
      
      // Both sets live for one generation run and are shared by all endpoint pairs and both
      // getNetworks calls, so a host lacking an identity or an IP address is reported once per
      // template instead of once per pair.
      FHashSet      hostsWithoutID = new FHashSet();
      FHashSet      hostsWithoutIP = new FHashSet();
      
      // Get local networks list
      
      SnmpVar       networks1 = this.getNetworks(template, templateInd, "VPNplus@LocalNetworks", 4, hostsWithoutIP);
    
      // Get remote networks list
      
      SnmpVar       networks2 = this.getNetworks(template, templateInd, "VPNplus@RemoteNetworks", 8, hostsWithoutIP);
          
      // Local gateway identity IP
      SnmpDisplayString    localGWID;
      // A gateway identity string is accepted only after checkGwIdentity finds it among the
      // identities of the single host named in the local identity list; a mismatch aborts the
      // whole template through the catch block.
      String               localGWIDStr = (String) template.getProperty("VPNplus@LocalIdentityIP");
      if(localGWIDStr != null) {
        checkGwIdentity(domainManager, template, localGWIDStr, "VPNplus@LocalIdentity", 1); 
        localGWID = new SnmpDisplayString(localGWIDStr, null, null, true);
      } else {
        localGWID = null;
      }
      
      // Remote gateway identity IP
      SnmpDisplayString    remoteGWID;
      String               remoteGWIDStr = (String) template.getProperty("VPNplus@RemoteIdentityIP");
      if(remoteGWIDStr != null) {
        // Same check for the remote side, reading the identity type from field 5 instead of field
        // 1.
        checkGwIdentity(domainManager, template, remoteGWIDStr, "VPNplus@RemoteIdentity", 5); 
        remoteGWID = new SnmpDisplayString(remoteGWIDStr, null, null, true);
      } else {
        remoteGWID = null;
      }
      
      // Smart card X.500 distinguished name
      
      SnmpVar        smartcardX500DN = (SnmpVar) template.getProperty("VPNplus@scX500DN");
      
      // Services
      
      SnmpVar        services = template.fieldAt(28);
      // services stays in the direction written on the template; the inverted copy, with in and
      // out swapped, is used for rows built from the remote endpoint's point of view.
      SnmpVar        inverseServices = invertServices(services);
      
      // Generate the actual connections

      long[]         endpoint1IDs;
      Domain         endpoint1;
      long[]         endpoint2IDs;
      
      int            ilen, jlen, i, j;
      
      // A null local identity list stands for "_ANY". Each listed local endpoint is paired with
      // each remote endpoint, or with a null remote endpoint when the remote list is also absent;
      // two local and three remote IDs, for example, give six calls to generateTemplateRows.
      endpoint1IDs = (long[]) template.getProperty("VPNplus@LocalIdentity");
      if(endpoint1IDs != null) {
        for(j = 0, jlen = endpoint1IDs.length; j < jlen; j++) {
          // findDomain runs once per local ID, and the result is reused for every remote ID in the
          // inner loop.
          endpoint1 = domainManager.findDomain(endpoint1IDs[j]);
          
          endpoint2IDs = (long[]) template.getProperty("VPNplus@RemoteIdentity");
          if(endpoint2IDs != null) {
            for(i = 0, ilen = endpoint2IDs.length; i < ilen; i++) {
              this.generateTemplateRows(template,
                                        templateInd,
                                        endpoint1,
                                        domainManager.findDomain(endpoint2IDs[i]),
                                        localGWID,
                                        remoteGWID,
                                        smartcardX500DN,
                                        networks1,
                                        networks2,
                                        services,
                                        inverseServices,
                                        hostsWithoutID,
                                        hostsWithoutIP,
                                        null,
                                        null
              );
            }
          } else {
            this.generateTemplateRows(template,
                                      templateInd,
                                      endpoint1,
                                      null, // end point 2 can be "_ANY"
                                      localGWID,
                                      remoteGWID,
                                      smartcardX500DN,
                                      networks1,
                                      networks2,
                                      services,
                                      inverseServices,
                                      hostsWithoutID,
                                      hostsWithoutIP,
                                      null,
                                      null
            );
          }
        }
      } else {
        // Local identity is "_ANY", remote identity cannot be "_ANY"
        endpoint2IDs = (long[]) template.getProperty("VPNplus@RemoteIdentity");
        
        // The remote list is dereferenced directly here, so a template without a local identity
        // list has to carry a remote one.
        for(i = 0, ilen = endpoint2IDs.length; i < ilen; i++) {
          this.generateTemplateRows(template,
                                    templateInd,
                                    null, // local identity is "_ANY"
                                    domainManager.findDomain(endpoint2IDs[i]),
                                    localGWID,
                                    remoteGWID,
                                    smartcardX500DN,
                                    networks1,
                                    networks2,
                                    services,
                                    inverseServices,
                                    hostsWithoutID,
                                    hostsWithoutIP,
                                    null,
                                    null
          );
        }
      }
      
      // The marker is null after a successful run and FALSE after a failed one, which the catch
      // block sets.
      template.setProperty("VPNplus@v", null);
    } catch(InterruptedException ex) {
      // Messages log for template errors.
      String messageLog;
      String messageTabName;
      String nonLocalizedMessageTabName;
      // Templates that carry the IP/DNS property log to the DFW rules tab and all others to the
      // VPN connections tab; createActualConnection and getNetworks repeat the same choice.
      if(template.getProperty("VPNplus@IpDns") != null) {
        messageLog = "DFW_Rules";
        messageTabName = VPN.DFWRulesMessageQueueName;
        nonLocalizedMessageTabName = VPN.nonLocalizedDFWRulesMessageQueueName;
      } else {
        messageLog = "VPNplus_Connections";
        messageTabName = VPN.VPNConnectionsMessageQueueName;
        nonLocalizedMessageTabName = VPN.nonLocalizedVPNConnectionsMessageQueueName;
      }
      
      // The template is reported by its 1-based position, so index 0 appears as template 1.
      connEditor.getMessageManager().addMessage(messageLog,
                                                messageTabName,
                                                nonLocalizedMessageTabName,
                                                this,
                                                Resources.get("cannotGenerateACforTemplate", new Integer(templateInd.intValue()+1), ex),
      		                                      Resources.getDefaultString("cannotGenerateACforTemplate", new Integer(templateInd.intValue()+1), ex.getMessage())
      );
      
      // A null generation flag deletes rows of both generations, including any rows this failed
      // run already inserted.
      this.deleteTemplateConnections(template, null);
      template.setProperty("VPNplus@v", Boolean.FALSE);
    }
  }
  
  /**
   * IP/DNS templates need the DFW product MIB. Other templates need the VPN MIB unless the editor
   * reports them as user definable. Without the needed MIB the template is rejected before any row
   * is built.
   */
  private void checkTemplateProductMIB(Row template) throws InterruptedException {
    if(template.getProperty("VPNplus@IpDns") != null) {
      if(VPN.getDfwMIB(connEditor) == null) {
        throw new InterruptedException(Resources.get("noDfwMIB"));
      }
    } else {
      if(!ConnectionsEditor.isUserDefinable(template) && VPN.getVpnMIB(connEditor) == null) {
        throw new InterruptedException(Resources.get("noVpnMIB"));
      }
    }
  }
  
  /**
   * Checks in order that the identity property holds exactly one ID, that this ID names a host,
   * and that the identity type field exists, is an SnmpInt and parses to 1, 2, 3 or 4. Types 1 to
   * 4 select the host's IP, DNS name, email or X.500 DN list, and the gateway string must appear
   * in that list as a whole whitespace-separated token. Each failed check throws
   * InterruptedException; success returns normally.
   */
  public static void checkGwIdentity(DomainManager      domainManager,
                                     Row                template,
                                     String             gwIDStr,
                                     String             identityPropertyName,
                                     int                identityTypeIndex
         ) throws InterruptedException {
    long[] endpointIDs = (long[]) template.getProperty(identityPropertyName);
    // A null list, an empty list and a list of two or more IDs all fall to the final else.
    if(endpointIDs != null && endpointIDs.length == 1) {
      Domain endpoint = domainManager.findDomain(endpointIDs[0]);
      if(endpoint.isHost()) {        
        Host host = (Host) endpoint;        
        SnmpVar identityTypeVar = template.fieldAt(identityTypeIndex);
        if(identityTypeVar != null) {
          if(identityTypeVar instanceof SnmpInt) {
            int identityType;
            try {
              // A NumberFormatException from getIntValue is turned into the same
              // InterruptedException path as the other template errors.
              identityType = ((SnmpInt) identityTypeVar).getIntValue();
            } catch (NumberFormatException ex) {            
              throw new InterruptedException("wrong definition of the template: identity type is not a valid integer value.");
            }
            
            // The messages name -1 as None and 0 as Any; neither selects an identity list to
            // search, so both are rejected before the switch.
            if(identityType == -1) {
              throw new InterruptedException("wrong definition of the template: identity type is None.");
            } else if(identityType == 0) {
              throw new InterruptedException("wrong definition of the template: identity type is Any.");
            } else {
              String idList;
              switch(identityType) {
                case 1:
                  idList = host.getIPList();
                  break;
                case 2:
                  idList = host.getDNSNameList();
                  break;
                case 3:
                  idList = host.getEmailAddressList();
                  break;
                case 4:
                  idList = host.getX500DNList();
                  break;
                default:
                  throw new InterruptedException("wrong definition of the template: unknown identity type.");
              }
              
              if(identityListContainsGwID(host, gwIDStr, idList)) {
                return;
              } else {
                throw new InterruptedException(Resources.get("identityNotFound"));
              }
            }
          } else {
            throw new InterruptedException("wrong definition of the template: identity type must be an integer value.");
          }
        } else {
          throw new InterruptedException("wrong definition of the template: identity type is not specified for the gateway endpoint.");
        }
      } else {
        throw new InterruptedException("wrong definition of the template: gateway endpoint must be a host.");
      }
    } else {
      throw new InterruptedException("wrong definition of the template: there can be only one host specified as gateway endpoint.");
    }
  }
  
  private static boolean identityListContainsGwID(Host host, String gwIDStr, String idList) {
    if(idList == null || idList.length() == 0) {
      return false;
    } else {
      int gwIDStrLength = gwIDStr.length();
      // Restarting at i + 1 rather than after the whole match still finds overlapping occurrences.
      for(int i = idList.indexOf(gwIDStr); i != -1; i = idList.indexOf(gwIDStr, i + 1)) {
        if((i == 0 || Character.isSpace(idList.charAt(i - 1)))
           &&
           ((i + gwIDStrLength == idList.length()) || Character.isSpace(idList.charAt(i + gwIDStrLength))))
             return true;
      }
      
      return false;
    }
  }
  
  /**
   * Reduces a pair of endpoints to host pairs by recursion. A super domain endpoint is replaced by
   * each of its direct children in turn, until both sides are hosts or null ("_ANY"); then one row
   * per direction is created. combinedFlags and bothDirectionServices stay null except beneath a
   * super domain paired with itself, where they are computed once and passed down to every pair
   * inside it.
   */
  private void generateTemplateRows(Row                  template,
                                    Integer              templateInd,
                                    Domain               endpoint1Domain,
                                    Domain               endpoint2Domain,                                    
                                    SnmpDisplayString    localGWID,
                                    SnmpDisplayString    remoteGWID,
                                    SnmpVar              smartcardX500DN,
                                    SnmpVar              networks1,
                                    SnmpVar              networks2,
                                    SnmpVar              services,
                                    SnmpVar              inverseServices,
                                    FHashSet             hostsWithoutID,
                                    FHashSet             hostsWithoutIP,
                                    SnmpDisplayString    combinedFlags,
                                    SnmpVar              bothDirectionServices)
      throws InterruptedException {
    SuperDomain          endpoint1SuperDomain;
    SuperDomain          endpoint2SuperDomain;
    int                  i;
    int                  j;
    int                  totalLen;
    Domain               domain1;
    Domain               domain2;
        
    // When endpoint 1 lies inside super domain endpoint 2, the call is repeated with the endpoints
    // swapped, so the containing domain is expanded in the branch below. services and
    // inverseServices are swapped along with the endpoints; networks, gateway identities and flags
    // are not.
    if(endpoint1Domain != null && endpoint2Domain != null &&
       !endpoint2Domain.isHost() &&
       ((SuperDomain)endpoint2Domain).isDescendant(endpoint1Domain)) {
      // End point 1 is a descendant of end point 2, swap end point 1 and
      // end point 2
      this.generateTemplateRows(template,
                                templateInd,
                                endpoint2Domain,
                                endpoint1Domain,
                                localGWID,
                                remoteGWID,
                                smartcardX500DN,
                                networks1,
                                networks2,
                                inverseServices,
                                services,
                                hostsWithoutID,
                                hostsWithoutIP,
                                combinedFlags,
                                bothDirectionServices
      );
    } else if(endpoint1Domain != null && !endpoint1Domain.isHost()) {
      
      // End point 1 is a super domain
      endpoint1SuperDomain = (SuperDomain) endpoint1Domain;

      // A domain paired with itself produces rows for every pair of its members.
      if(endpoint1Domain == endpoint2Domain) {

        // End point 1 is the same as end point 2, process the matrix
        // of the intersections

        if(combinedFlags == null) {
          // Combine local and remote flags.
          SnmpVar localFlags = Templates.getLocalFlags(template);
          SnmpVar remoteFlags = Templates.getRemoteFlags(template);
          // A missing side contributes an empty string, and the separating space is added only
          // when both sides exist: local "a" and remote "b" give "a b", while local "a" alone
          // gives "a".
          String localFlagsStr = localFlags != null ? localFlags.getValue() : "";
          String remoteFlagsStr = remoteFlags != null ? remoteFlags.getValue() : "";
          String separator = (localFlags != null && remoteFlags != null) ? " " : ""; 
          combinedFlags = new SnmpDisplayString((localFlagsStr + separator + remoteFlagsStr), null, null, true);
        }

        // Both rows of every pair inside this domain then use the same flags and the same
        // services, with every port set to both, instead of the local/remote split.
        if(bothDirectionServices == null) {
          bothDirectionServices = getBothDirectionServices(services);
        }

        // generate intersections matrix
        for(i = 0, totalLen = endpoint1SuperDomain.getChildCount(); i < totalLen; i++) {
          // Visits the upper triangle j >= i of the children, so each unordered pair is generated
          // once. With children A, B and C that is AA, AB, AC, BB, BC and CC, and AA, BB and CC
          // survive only when that child is itself a super domain.
          domain1 = endpoint1SuperDomain.getChildAt(i);
          for(j = i; j < totalLen; j++) {

            domain2 = endpoint1SuperDomain.getChildAt(j);

            // A host paired with itself is skipped; a super domain paired with itself re-enters
            // the self-pairing branch one level down.
            if(domain1 != domain2 || !domain1.isHost()) { // no connection of a host with itself

              this.generateTemplateRows(template,
                                        templateInd,
                                        domain1,
                                        domain2,
                                        localGWID,
                                        remoteGWID,
                                        smartcardX500DN,
                                        networks1,
                                        networks2,
                                        services,
                                        inverseServices,
                                        hostsWithoutID,
                                        hostsWithoutIP,
                                        combinedFlags,
                                        bothDirectionServices
              );
            }
          } // j
        } // i

      } else {

        // End point 1 is not the same as end point 2
        
        // process only the direct children of end point 1
        i = endpoint1SuperDomain.getChildCount();
        // Children are visited from last to first: each non-host child recurses further, and each
        // host child reaches the host-pair branch together with endpoint 2.
        while(--i >= 0) {
          domain1 = endpoint1SuperDomain.getChildAt(i);
          // A host child equal to endpoint 2 would pair a host with itself, so it is skipped.
          if(domain1 != endpoint2Domain || !domain1.isHost()) { // skip end point 2 when it is a host child of end point 1
            this.generateTemplateRows(template,
                                      templateInd,
                                      domain1,
                                      endpoint2Domain,
                                      localGWID,
                                      remoteGWID,
                                      smartcardX500DN,
                                      networks1,
                                      networks2,
                                      services,
                                      inverseServices,
                                      hostsWithoutID,
                                      hostsWithoutIP,
                                      combinedFlags,
                                      bothDirectionServices
            );
          }
        }
      }

    } else if(endpoint2Domain != null && !endpoint2Domain.isHost()) {
    
      // End point 2 is a super domain
      
      endpoint2SuperDomain = (SuperDomain) endpoint2Domain;
      
      // process only the direct children of end point 2
      i = endpoint2SuperDomain.getChildCount();
      // Reached when endpoint 1 is a host or null and endpoint 2 is a super domain; the children
      // of endpoint 2 are expanded from last to first.
      while(--i >= 0) {
        domain2 = endpoint2SuperDomain.getChildAt(i);      
        // Skipping the child equal to endpoint 1 keeps a host from being paired with itself.
        if(endpoint1Domain != domain2) { // skip end point 1 when it is a child of end point 2
          this.generateTemplateRows(template,
                                    templateInd,
                                    endpoint1Domain,
                                    domain2,
                                    localGWID,
                                    remoteGWID,
                                    smartcardX500DN,
                                    networks1,
                                    networks2,
                                    services,
                                    inverseServices,
                                    hostsWithoutID,
                                    hostsWithoutIP,
                                    combinedFlags,
                                    bothDirectionServices
          );
        }
      }
    } else {
      
      // End point 1 and end point 2 are hosts (or "_ANY"), the two are not
      // the same

      if(endpoint1Domain != endpoint2Domain) {

        // Template field 6 becomes the remote value of the forward row, and field 2 that of the
        // reverse row, when the far end is "_ANY". Fields 1 and 5 supply the identity types when
        // the template names a gateway.
        SnmpVar localManID = template.fieldAt(2);
        SnmpVar remoteManID = template.fieldAt(6);
        SnmpVar localIdentityType = template.fieldAt(1);
        SnmpVar remoteIdentityType = template.fieldAt(5);

        // Create A connection from end point 1 to end point 2
        if(endpoint1Domain != null) {
          // Row owned by endpoint 1. A smart card X.500 DN takes precedence over the local gateway
          // identity and brings identity type 4 with it. Flags are the template's local flags
          // unless combined, and services are used as written unless set to both directions.
          this.createActualConnection(template, 
                                      templateInd,
                                      (Host) endpoint1Domain,
                                      (Host) endpoint2Domain,
                                      networks1,
                                      networks2,
                                      smartcardX500DN != null ? smartcardX500DN : localGWID,
                                      remoteGWID,
                                      remoteManID,
                                      smartcardX500DN != null ? this.getX500DNIdentityTypeVar() : localIdentityType,
                                      remoteIdentityType,
                                      combinedFlags == null ? Templates.getLocalFlags(template) : combinedFlags,
                                      bothDirectionServices == null ? services : bothDirectionServices,
                                      hostsWithoutID,
                                      hostsWithoutIP
          );
        }

        // Create A connection from end point 2 to end point 1
        if(endpoint2Domain != null) {
          // Row owned by endpoint 2, mirroring the one above. Networks, gateway identities and
          // identity types are swapped, and the template's remote flags and the inverted services
          // are used. The value of template field 2 becomes the far end when endpoint 1 is "_ANY".
          this.createActualConnection(template,
                                      templateInd,
                                      (Host) endpoint2Domain,
                                      (Host) endpoint1Domain,
                                      networks2,
                                      networks1,
                                      remoteGWID,
                                      smartcardX500DN != null ? smartcardX500DN : localGWID,
                                      localManID,
                                      remoteIdentityType,
                                      smartcardX500DN != null ? this.getX500DNIdentityTypeVar() : localIdentityType,
                                      combinedFlags == null ? Templates.getRemoteFlags(template) : combinedFlags,
                                      bothDirectionServices == null ? inverseServices : bothDirectionServices,
                                      hostsWithoutID,
                                      hostsWithoutIP
          );
        }
      }
    }
  }
  
  
  /**
   * Builds one row for the connection from endpoint1Domain to endpoint2Domain and inserts it into
   * endpoint 1's connection table at the position of its template. The row is dropped when a
   * needed host identity is missing or when an equal row from the same template generation already
   * exists. hostsWithoutID limits messages about hosts lacking identities to one per host per run.
   */
  private void createActualConnection(Row               template,
                                      Integer           templateInd,
                                      Host              endpoint1Domain,
                                      Host              endpoint2Domain,
                                      SnmpVar           networks1,
                                      SnmpVar           networks2,
                                      SnmpVar           localGWID,
                                      SnmpVar           remoteGWID,
                                      SnmpVar           remoteManID,
                                      SnmpVar           localIdentityType,
                                      SnmpVar           remoteIdentityType,
                                      SnmpVar           flags, 
                                      SnmpVar           services,
                                      FHashSet          hostsWithoutID,
                                      FHashSet          hostsWithoutIP
  ) {
    boolean         insertRow = true;
    Row             actualConn;
    int             irow;
    int             len;
    int             connectionType;
    Table           templatesTable = connEditor.templatesTable;
    Object          templateID = Templates.getTemplateID(template);
    // Never null here: generateTemplateConnections sets it on the template before
    // generateTemplateRows, the only caller of this method, runs.
    Object          generationFlag = template.getProperty("VPNplus@GenerationFlag"); 
    Row             con;
    SnmpVar         localId;
    SnmpVar         remoteId;
    boolean         sameExists;
    int             tmplInd;
    Table           connTable;
    String          id;

    // Initialize actual connection from template
    actualConn = new Row(template);

    // Set hidden-properties
    actualConn.setProperty("VPNplus@TemplateID", templateID);
    // The template ID and the generation flag are set as persistent properties, which
    // deleteTemplateRows and removeGhostConnections read back; the template index and the services
    // are set only as temporary properties.
    actualConn.setTempProperty("VPNplus@TemplateInd", templateInd);
    actualConn.setProperty("VPNplus@GenerationFlag", generationFlag);
    actualConn.setTempProperty("VPNplus@Services", null);

    // Set the identities, networks, flags and services.
    connectionType = ((SnmpInt)actualConn.fieldAt(9)).getIntValue();
    // For connection type 4 only field 2 is cleared; no identity, network, flag or service field
    // is set in that case.
    if(connectionType == 4) {
      actualConn.setFieldAt(null,2);
    } else {

      boolean shouldUseIPorDNS = template.getProperty("VPNplus@IpDns") != null;

      // messages log
      String messageLog;
      String messageTabName;
      String nonLocalizedMessageTabName;
      if(shouldUseIPorDNS) {
        messageLog = "DFW_Rules";
        messageTabName = VPN.DFWRulesMessageQueueName;
        nonLocalizedMessageTabName = VPN.nonLocalizedDFWRulesMessageQueueName;
      } else {
        messageLog = "VPNplus_Connections";
        messageTabName = VPN.VPNConnectionsMessageQueueName;
        nonLocalizedMessageTabName = VPN.nonLocalizedVPNConnectionsMessageQueueName;
      }

      // Local gateway or Host of this actual connection
      if(localGWID != null){
        // Gateway specified on the template
        actualConn.setFieldAt(localGWID, 2);
        actualConn.setFieldAt(localIdentityType,1);
      } else {

        // get the first VPN identity of the host
        id = shouldUseIPorDNS ? null : VPN.getFirstVPNIdentity(endpoint1Domain);
        // IP/DNS templates never look up a VPN identity and so fall through to "localhost". Other
        // templates without an identity also get "localhost", but their row is not inserted.
        if(id == null && !shouldUseIPorDNS) {
          insertRow = false;

          // messages log
          if(!hostsWithoutID.contains(endpoint1Domain)) {
            // Recording the host before logging keeps the message to one per host for the whole
            // generation run.
            hostsWithoutID.add(endpoint1Domain);
            connEditor.getMessageManager().addMessage(messageLog,
                                                      messageTabName,
                                                      nonLocalizedMessageTabName,
                                                      this, 
                                                      2,
                                                      Resources.get("hostHasNoVPNIdentities", endpoint1Domain,
                                                      new Integer(templateInd.intValue() + 1)),
                                                      Resources.getDefaultString("hostHasNoVPNIdentities",
                                                      endpoint1Domain, new Integer(templateInd.intValue() + 1)));
          }
        }

        // Field 1 is set only together with a found identity; with "localhost" it is not set here.
        if(id != null) {
          actualConn.setFieldAt(new SnmpDisplayString(id, null, null, true),2);
          actualConn.setFieldAt(getLocalIdentityType(endpoint1Domain, shouldUseIPorDNS),1);
        } else {
          actualConn.setFieldAt(new SnmpDisplayString("localhost", null, null, true), 2);
        }
      }

      // Remote gateway or Host of this actual connection
      if(remoteGWID != null) {
        // Gateway specified on the template
        actualConn.setFieldAt(remoteGWID,6);
        actualConn.setFieldAt(remoteIdentityType,5);
      } else {
        // Unlike the local side, which takes only the first VPN identity, the remote side takes
        // the host's whole identity list, or its IP/DNS list for IP/DNS templates.
        if(endpoint2Domain != null) {
          // the second identity can be any the host identities

          id = shouldUseIPorDNS ? VPN.getIPorDNSList(endpoint2Domain)
                                : VPN.getVPNIdentityList(endpoint2Domain);
          // A missing list stops the insertion and is logged once per host, with the message key
          // chosen by template kind.
          if(id == null) {
            insertRow = false;

            // messages log
            if(!hostsWithoutID.contains(endpoint2Domain)) {
              hostsWithoutID.add(endpoint2Domain);
              connEditor.getMessageManager().addMessage(messageLog,
                                                        messageTabName,
                                                        nonLocalizedMessageTabName,
                                                        this, 
                                                        2,
                                                        Resources.get(shouldUseIPorDNS ? "hostHasNoIPorDNS" : "hostHasNoVPNIdentities", endpoint2Domain,
                                                        new Integer(templateInd.intValue() + 1)),
                                		                    Resources.getDefaultString(shouldUseIPorDNS ? "hostHasNoIPorDNS" : "hostHasNoVPNIdentities", endpoint2Domain,
                                                        new Integer(templateInd.intValue() + 1)));
            }
          }
          actualConn.setFieldAt(new SnmpDisplayString(id, null, null, true), 6);
          actualConn.setFieldAt(getRemoteIdentityType(endpoint2Domain, shouldUseIPorDNS),5);
        } else {
          // second identity is ANY
          actualConn.setFieldAt(remoteManID, 6);
          // A "_ANY" far end takes its identity value from the template field passed down by
          // generateTemplateRows and its type from the shared value 0.
          actualConn.setFieldAt(anyIdentityType,5);
        }
      }

      // Networks of the actual connection
      actualConn.setFieldAt(networks1, 4);
      actualConn.setFieldAt(networks2, 8);

      // Flags
      actualConn.setFieldAt(flags, 26);
      
      // Services
      actualConn.setFieldAt(services, 28);
    }

    // Priority
    connTable = connEditor.getConnectionsTable(endpoint1Domain, true);
    // The insertion point starts at the table head and moves past rows of unknown templates (-1)
    // and earlier templates. It stops at the first row of a later template, or hands over to the
    // block of the current template. Example: template indexes [0, 0, 2, 3] with current index 1
    // stop at irow 2, and the table becomes [0, 0, 1, 2, 3].
    irow = 0;
    len = connTable.size();
    int             templateIndValue = templateInd.intValue();
    sameExists = false;
    outer:
    while(irow < len) {
      con = connTable.rowAt(irow);
      tmplInd = Templates.findTemplateForConnection(templatesTable, con);
      if(tmplInd == -1 || tmplInd < templateIndValue) {
        ++irow;
        continue outer;
      } else {

        // The connection should be inserted before any other actual
        // connection of any template that should be processed after
        // the current template.

        if(tmplInd == templateIndValue) {

          // Delete any existing actual connection generated from the
          // current template for a previous template generation.

          if(!generationFlag.equals(con.getProperty("VPNplus@GenerationFlag"))) {
            // Do not forget connTable will get shorter and shorter while
            // we remove rows!!!
            do {
              // The first row of the current template's block decides. If its flag differs from
              // the one just toggled, the block is removed row by row, whatever the other rows'
              // own flags, up to a row of another template or the table end, and the new row takes
              // the freed position. Example: [0, 1, 1, 2] becomes [0, 2], with the new row going
              // to index 1. A null flag, as left by ghost removal, also differs.
              connTable.removeRowAt(irow);

              if(irow < connTable.size()) {
                con = connTable.rowAt(irow);
                tmplInd = Templates.findTemplateForConnection(templatesTable, con);
              } else {
                // -2 matches no template index, so it ends the loop once the table runs out.
                tmplInd = -2; // stop the removal loop
              }
            } while(tmplInd == templateIndValue);
            break outer;
          } else {

            // There exist already actual connections generated from the
            // template in this generation, do not generate a new one if
            // one with the same identities already exists

            do {
              // In a block of the current generation, each row is compared on fields 2 and 6, and
              // a match sets sameExists and leaves the new row out. Without a match the loop stops
              // at the first row after the block, or at len, so the new row is appended to the end
              // of its template's block. A row whose field 2 or 6 is null never matches.
              con = connTable.rowAt(irow);
              tmplInd = Templates.findTemplateForConnection(templatesTable, con);
              localId = con.fieldAt(2);
              remoteId = con.fieldAt(6);
              sameExists = (
                tmplInd == templateIndValue
                &&
                (localId == null ? false : localId.equals(actualConn.fieldAt(2)))
                &&
                (remoteId == null ? false : remoteId.equals(actualConn.fieldAt(6)))
              );
              if(sameExists) break outer;
            } while(tmplInd == templateIndValue && ++irow < len);
            break outer;
          }
        }

        // The first row belongs to a later template, so irow already marks the insertion point.
        break outer;
      }
    }

    // Rows arrive here with insertRow false when a host identity was missing; they are built but
    // never stored.
    if(!sameExists && insertRow) {
      connTable.insertRowAt(actualConn, irow);
    }
  } // private createActualConnection method
  
  
  /**
   * Returns the networks for one side of a template. Without a domain list in networksProperty,
   * the template's own field networksID (4 local, 8 remote) is returned unchanged. Otherwise the
   * IP lists of all hosts under the listed domains are joined with spaces into one display string.
   * An empty result throws InterruptedException, which makes generateTemplateConnections reject
   * the template.
   */
  private SnmpVar getNetworks(Row        template,
                              Integer    templateInd,
                              String     networksProperty,
                              int        networksID,
                              FHashSet   hostsWithoutIP
          ) throws InterruptedException {
    long[]           domains;
     
    DomainManager    domainManager;
    int              len;
    int              templateIndex;
    StringBuffer     ipList;
    SnmpVar          ret;
    ArrayList        invalidNetworksHosts;
    String           messageLog;
    String           messageTabName;
    String           nonLocalizedMessageTabName;
    
    if(template.getProperty("VPNplus@IpDns") != null) {
      messageLog = "DFW_Rules";
      messageTabName = VPN.DFWRulesMessageQueueName;
      nonLocalizedMessageTabName = VPN.nonLocalizedDFWRulesMessageQueueName;
    } else {
      messageLog = "VPNplus_Connections";
      messageTabName = VPN.VPNConnectionsMessageQueueName;
      nonLocalizedMessageTabName = VPN.nonLocalizedVPNConnectionsMessageQueueName;
    }
    
    domains = (long[]) template.getProperty(networksProperty);
    if(domains == null) {
      // no network domains, use the template's own field
      ret =  template.fieldAt(networksID);
    } else {
      // Compute networks
      domainManager = connEditor.getDomainManager();
      len = domains.length;
      templateIndex = templateInd.intValue(); 
      
      // The initial capacity allows 16 characters per listed domain, 48 for three domains for
      // example; the buffer grows when needed.
      ipList = new StringBuffer(len << 4);  // 16 = long enough
      invalidNetworksHosts = new ArrayList();
      
      for(int i = 0; i < len; i++) {
        this.addIPAddresses(ipList, domainManager.findDomain(domains[i]), hostsWithoutIP, invalidNetworksHosts);
      }
      
      int ipListLength = ipList.length();
      // addIPAddresses leaves a space after each host's list, so trailing spaces are cut here: "a
      // b " becomes "a b".
      for(;ipListLength > 0 && ipList.charAt(ipListLength-1) == ' ';ipListLength--) {}
      ipList.setLength(ipListLength);
      
      // A list made only of hosts without IP addresses ends up empty and fails the whole template,
      // which the message numbers from 1.
      if(ipList.length() == 0) {
        throw new InterruptedException(Resources.get("networksIsEmpty", new Integer(templateIndex + 1)));
      } else {
        // messages log for host with no IP addresses
        
        StringBuffer        msg;
        int                 i, size = invalidNetworksHosts.size();
        
        // Hosts first seen without an IP address in this call are reported together: one message
        // listing them separated by commas when there are several, a single-host message for one,
        // and nothing when all had addresses or were already reported by the other side's call.
        if(size > 1) {
          msg = new StringBuffer();
          for(i = 0; i < size; ++i) {
            msg.append(invalidNetworksHosts.get(i));
            if(i < size - 1) {
              msg.append(", ");
            }
          }
          
          connEditor.getMessageManager().addMessage(messageLog,
                                                    messageTabName,
                                            		    nonLocalizedMessageTabName,
                                                    this, 
                                                    2,
                                                    Resources.get("hostsHaveNoIP", msg.toString(), Integer.toString(templateIndex + 1)),
       		                                          Resources.getDefaultString("hostsHaveNoIP", msg.toString(), Integer.toString(templateIndex + 1))
          );
        } else if(size == 1) {
          connEditor.getMessageManager().addMessage(messageLog,
                                                    messageTabName,
                                                    nonLocalizedMessageTabName,
                                              		  this, 
                                                    2,
                                                    Resources.get("hostHasNoIP", invalidNetworksHosts.get(0), Integer.toString(templateIndex + 1)),
                                          		      Resources.getDefaultString("hostHasNoIP", invalidNetworksHosts.get(0), Integer.toString(templateIndex + 1))
          );
        }
        
        ret = new SnmpDisplayString(ipList.toString(), null, null, true);
      }
    }
    
    return ret;
  }
  
  /**
   * Depth-first walk that appends each host's IP list followed by a space, expanding super domains
   * child by child in order. A host with a null or blank list is added to both collections only on
   * its first appearance, because hostsWithoutIP persists across the local and remote calls of one
   * run.
   */
  private void addIPAddresses(StringBuffer ipList, Domain domain, FHashSet hostsWithoutIP, ArrayList invalidNetworksHosts) {
    if(domain.isHost()) {
      Host host = (Host) domain;
      String ip = host.getIPList();
      if(ip == null || ip.trim().length() == 0) {
        if(!hostsWithoutIP.contains(host)) {
          hostsWithoutIP.add(host);
          invalidNetworksHosts.add(host);
        }
      } else {
        ipList.append(ip);
        ipList.append(' ');
      }
    } else {
      SuperDomain superDomain = (SuperDomain) domain;
      int count = superDomain.getChildCount();
      for(int i = 0; i < count; i++) {
        this.addIPAddresses(ipList, superDomain.getChildAt(i), hostsWithoutIP, invalidNetworksHosts);
      }
    }
  }
  
  
  
  /**
   * The identity type comes from the host's IP/DNS type for IP/DNS templates and from its VPN
   * identity type otherwise, wrapped in a new SnmpInt on each call.
   */
  private static SnmpVar getLocalIdentityType(Host host,
                                              boolean shouldUseIPorDNS
          ) {
    return new SnmpInt(shouldUseIPorDNS ? VPN.getIPorDNSIdentityType(host) :
                                          host.getVPNIdentityType(), null, null, true);
  }
  
  /**
   * Same computation as the local side, so both ends of a row derive their type in the same way.
   */
  private static SnmpVar getRemoteIdentityType(Host host,
                                               boolean shouldUseIPorDNS
          ) {
    return getLocalIdentityType(host, shouldUseIPorDNS);
  }
  
  
  

  // Refreshes all templates of the current policy data, removing the
  // templates with invalid end points and regenerating the others
  final void refreshAllTemplates() {
    Table                           templatesTable = connEditor.templatesTable;
    Row                             template;
    int                             i;
    boolean                         prevPDSaved;
    ConnectionsEditorComponent      component = connEditor.component;
    AllTemplatesTableModel          allTemplatesTableModel = connEditor.allTemplatesTableModel;
    DomainTemplatesTableModel       domainTemplatesTableModel = connEditor.domainTemplatesTableModel;
    int[]                           rowIndex;
    
    
    // delete existing messages
    connEditor.getMessageManager().deleteTab(VPN.VPNConnectionsMessageQueueName);
    connEditor.getMessageManager().deleteTab(VPN.DFWRulesMessageQueueName);
    
    // Templates are walked from last to first, so removing row i does not shift the indexes still
    // to be visited, and i stays a valid index for the model calls.
    i = templatesTable.size();
    while(--i >= 0) {
      template = templatesTable.rowAt(i);
      
      if(Templates.updateEndpoints(template, connEditor)) {
        // we have at least one invalid end point, delete the template and the created
        // actual connections
        
        prevPDSaved = connEditor.getPolicyDataManager().isPolicyDataSaved();
        // Delete the created actual connections
        this.deleteTemplateConnections(template, null);
        // remove the template
        if(component != null) {
          // The removal goes through the table model of whichever templates view is selected; with
          // no component, or with neither view selected, the row is removed from the table
          // directly.
          rowIndex = new int[] { i };
          if(component.allTemplates.isSelected()) {
            allTemplatesTableModel.removeRows(rowIndex);
          } else if(component.domainTemplates.isSelected()) {
            domainTemplatesTableModel.removeRows(rowIndex);
          } else {
            templatesTable.removeRowAt(i);
          }
        } else {
          templatesTable.removeRowAt(i);
        }
        // The saved state read before the deletion is put back, so this cleanup leaves
        // isPolicyDataSaved as it was.
        connEditor.getPolicyDataManager().setPolicyDataSaved(prevPDSaved);
      } else {
        // all endpoints are still valid, so just update the visible values of the
        // template
        Templates.updateVisibleValues(template, connEditor);

        // Regenerate the actual connections based on the changed template.
        this.regenerateTemplateConnections(template, template, new Integer(i));
      }
    }
  }
  
  /**
   * Generates the new template's rows first and only then deletes the rows that carry the old
   * template's earlier generation flag. The flag is read before generation toggles it, so when
   * both arguments are the same row, as in refreshAllTemplates, the deletion still targets the
   * previous run. The deletion walks the old template's endpoints, and the saved state is restored
   * at the end.
   */
  public final void regenerateTemplateConnections(Row oldTemplate, Row newTemplate, Integer templateInd) {
    boolean      prevPDSaved = connEditor.getPolicyDataManager().isPolicyDataSaved();
    Object       generationFlag = oldTemplate.getProperty("VPNplus@GenerationFlag");
    
    this.generateTemplateConnections(newTemplate, templateInd);
    this.deleteTemplateConnections(oldTemplate, generationFlag);
    
    // Restore the previous policy data saved status.
    connEditor.getPolicyDataManager().setPolicyDataSaved(prevPDSaved);
  }
  
  // Delete all actual connections with the specified template ID that have
  // been created with the specified generation flag.
  // If the flag is null, all template related actual connections will be
  // deleted.
  final void deleteTemplateConnections(Row     template,
                                       Object  generationFlag) {
    long         endpoint1[], endpoint2[];
    long         id;
    int          i, len;
    DomainManager   domainManager;
    Domain       endpoint1i;
    Domain       endpoint2i;
   
    domainManager = connEditor.getDomainManager();
    id = Templates.getTemplateID(template);
    
    // Delete actual connections for endpoint 1
    // If identity type is _ANY, endpoint1 is null
    
    endpoint1 = (long[]) template.getProperty("VPNplus@LocalIdentity");
    // Both identity lists are walked; a null list ("_ANY") is skipped, and IDs that no longer
    // resolve to a domain are ignored, while deleteTemplateRows expands super domains down to host
    // tables.
    if(endpoint1 != null) {
      for(i = 0, len = endpoint1.length; i < len; i++) {
        endpoint1i = domainManager.findDomain(endpoint1[i]);
        if(endpoint1i != null) {
          this.deleteTemplateRows(endpoint1i, id, generationFlag);
        }
      }
    }
      
    // Delete actual connections for endpoint 2
    
    endpoint2 = (long[]) template.getProperty("VPNplus@RemoteIdentity");
    if(endpoint2 != null) {
      for(i = 0, len = endpoint2.length; i < len; i++) {
        endpoint2i = domainManager.findDomain(endpoint2[i]);
        if(endpoint2i != null) {
          this.deleteTemplateRows(endpoint2i, id, generationFlag);
        }
      }
    }
  }
  
  /**
   * Removes matching rows from the connection table of a host, or of every host beneath a super
   * domain. A row matches when it has a template ID and either id is -1, or the IDs are equal and
   * the flag test passes; that test passes for a null argument, a row without a flag, or equal
   * flags. Rows are visited from the end so removals do not shift rows still to be checked.
   */
  final void deleteTemplateRows(Domain endpoint, long id, Object generationFlag) {
    SuperDomain   parent;
    Table         endpointConnectionsTable;
    Row           row;
    int           endpointConnectionsTableSize;
    int           i;
    Long          templateID;
    Object        connGenerationFlag;
    
    if(endpoint instanceof Host) {
      // Passes false, unlike createActualConnection, which passes true; a null result means the
      // host has no table and nothing to delete.
      endpointConnectionsTable = connEditor.getConnectionsTable(endpoint, false);
      if(endpointConnectionsTable != null) {
        endpointConnectionsTableSize = endpointConnectionsTable.size();
        for(i = endpointConnectionsTableSize; --i >= 0;) {
          row = endpointConnectionsTable.rowAt(i);
          templateID = (Long) row.getProperty("VPNplus@TemplateID");
          connGenerationFlag = row.getProperty("VPNplus@GenerationFlag");
          // filter on the template ID
          if(templateID != null &&
             (
               id == -1
               ||
               (
                 templateID.longValue() == id
                 &&
                 // if generation flag is null, all the template related
                 // connections will be deleted
                 (
                   generationFlag == null
                   ||
                   connGenerationFlag == null
                   ||
                   generationFlag.equals(connGenerationFlag)
                 )
               )
             )
          ) {
            endpointConnectionsTable.removeRowAt(i);
          }
        }
      }
    } else {
      parent = (SuperDomain) endpoint;
      for(i = parent.getChildCount(); --i >= 0;) {
        this.deleteTemplateRows(parent.getChildAt(i), id, generationFlag);
      }
    }
  }
  
  
  
  
  /**
   * Moves the current template's rows, in every affected host table, to the position set by
   * templateInd without rebuilding them. Hosts under the local list are handled first, then those
   * under the remote list. processedDomains ensures each domain and host is handled once, even
   * when listed on both sides or reachable through several super domains. The set's initial
   * capacity is the total ID count, but at least 11.
   */
  final void correctTemplateConnectionsPriority(Row template, Integer templateInd) {
    DomainManager   domainManager = connEditor.getDomainManager();
    
    long            endpoint1IDs[], endpoint2IDs[];
    int             i, j, endpoint1IDsLength, endpoint2IDsLength, maxLength;
    FHashSet        processedDomains;
    
    // correct actual connections priority for endpoint 1 and endpoint 2
    // If host identity is _ANY, ID list is null
    
    endpoint1IDs = (long[]) template.getProperty("VPNplus@LocalIdentity");
    endpoint1IDsLength = endpoint1IDs != null ? endpoint1IDs.length : 0;
    endpoint2IDs = (long[]) template.getProperty("VPNplus@RemoteIdentity");
    endpoint2IDsLength = endpoint2IDs != null ? endpoint2IDs.length : 0;
    
    maxLength = Math.max(endpoint1IDsLength + endpoint2IDsLength, 11);
    
    processedDomains = new FHashSet(maxLength);
    
    // Both loops run from the last ID to the first; a null list has length 0 and skips its loop.
    for(i = endpoint1IDsLength; --i >= 0;) {
      this.correctTemplateRowsPriority(template, templateInd, domainManager.findDomain(endpoint1IDs[i]), processedDomains);
    }
    for(j = endpoint2IDsLength; --j >= 0;) {
      this.correctTemplateRowsPriority(template, templateInd, domainManager.findDomain(endpoint2IDs[j]), processedDomains);
    }
  }
  
  /**
   * A domain is marked as processed only after its children are done, so a host shared by two
   * listed super domains is reordered once.
   */
  private void correctTemplateRowsPriority(Row template, Integer templateInd, Domain endpoint, FHashSet processedDomains) {
    Domain       domain;
    SuperDomain  superDomain;
    int          i;
    
    if(!processedDomains.contains(endpoint)) {
      if(endpoint.isHost()) {
        this.correctActualConnectionsPriority(template, templateInd, endpoint);
      } else {
        superDomain = (SuperDomain) endpoint;
        i = superDomain.getChildCount();
        while(--i >= 0) {
          domain = superDomain.getChildAt(i);
          this.correctTemplateRowsPriority(template, templateInd, domain, processedDomains);
        }
      }
      processedDomains.add(endpoint);
    }
  }
  
  /**
   * Finds the first block of rows belonging to templateInd and the first row of a later template,
   * then moves the block to sit just before that row, or at the table end when there is none. Rows
   * keep their order inside the block. Only the first block found is moved, and the scan stops
   * once both positions are known.
   */
  private void correctActualConnectionsPriority(Row template, Integer templateInd, Domain host) {
    Table                templatesTable = connEditor.templatesTable;
    Table                connTable;
    Row                  con;
    FArrayList           existingConnections;
    int                  oldIndex, newIndex, tmplInd, i, irow, count, len, sz;
    int                  templateIndValue;
         
    Templates.getTemplateID(template);
    connTable = connEditor.getConnectionsTable(host, false);
    if(connTable != null) {
      oldIndex = -1;
      newIndex = -1;
      existingConnections = null;
      count = 0;
      
      len = connTable.size();
      templateIndValue = templateInd.intValue();
      
      // Example: template indexes [0, 2, 1] with current index 1 give newIndex 1, oldIndex 2 and
      // count 1; the row at 2 is removed and reinserted at 1, giving [0, 1, 2].
      for(irow = 0; irow < len && (oldIndex == -1 || newIndex == -1); irow++) {
        con = connTable.rowAt(irow);
        tmplInd = Templates.findTemplateForConnection(templatesTable, con);
        if(tmplInd == templateIndValue) {
          if(oldIndex == -1) {
            oldIndex = irow;
            existingConnections = new FArrayList();
            existingConnections.add(con);
            // Iterate on the actual connections until the connection is
            // not related to the current template
            while(++irow < len) {
              con = connTable.rowAt(irow);
              // test if the connection is related to the current template
              tmplInd = Templates.findTemplateForConnection(templatesTable, con);
              if(tmplInd != templateIndValue) break;
              existingConnections.add(con);
            }
            // irow now points at the first row past the block, or at len, and tmplInd holds that
            // row's template. count is therefore the block length, and the test below can still
            // pick that row as newIndex before the outer loop advances.
            count = irow - oldIndex;
          }
        }
        // Rows of unknown templates (-1) and of earlier templates never become the target.
        if(tmplInd > templateIndValue && newIndex == -1) {
          newIndex = irow;
        }
      }

      if(oldIndex != -1) {
        // at this moment ... the table has not been modified
        if(newIndex == -1) newIndex = len;
        
        // Removing the block first shifts later rows up by count. Example: [1, 1, 0, 2] with
        // current index 1 gives oldIndex 0, count 2 and newIndex 3, which is adjusted to 1. After
        // removal, [0, 2] gets the rows back at 1 and 2, giving [0, 1, 1, 2].
        if(newIndex > oldIndex) {
          // the connections previously inserted by the current template will be removed
          // later ... so
          newIndex -= count;
        }
        
        // remove existing connections of the current template
        // this remove should performed from the last to the first row
        for(i = oldIndex + count; --i >= oldIndex;) {
          connTable.removeRowAt(i);
        }
        
        // and insert them back
        sz = existingConnections.size();
        // Reinserting at ascending positions restores the block's original order.
        for(i = 0; i < sz; ++i) {
          connTable.insertRowAt((Row) existingConnections.get(i), newIndex + i);
        }
      }
    }
  }
  

  
  
  
  
  
  
  /**
   * Clears the generation flag on every connection row of the current policy data and removes rows
   * whose template has vanished, timing the work under its benchmark key. The tables come from the
   * policy data manager under a fixed identifier for the current policy data ID. If anything was
   * removed, one message is logged.
   */
  final void removeGhostConnections() {
    PolicyDataManager       policyDataManager;
    Map                     connTables;
    int                     connTablesSize;
    
    Benchmark.start(BENCHMARK_REMOVE_GHOST_CONNECTIONS);
    
    policyDataManager = connEditor.getPolicyDataManager();
    connTables = policyDataManager.getAllPolicyData("1.3.6.1.4.1.2213.17.1.10",
                                                    policyDataManager.getCurrentPolicyDataID());
		
    // A missing or empty map skips both the removal and the message, though the benchmark is still
    // started and finished.
    if(connTables != null) {
      connTablesSize = connTables.size();
      if(connTablesSize > 0) {
        
        // remove all the ghost connections
        if(removeGhostConnections(connTables)) {
          
          // messages log ..............................................................
          String                messageLog;
          String                messageTabName;
          String                nonLocalizedMessageTabName;
          // Unlike the per-template messages, the tab here depends on whether a VPN MIB is
          // available, not on a template property.
          if(VPN.getVpnMIB(connEditor) != null) {
            messageLog = "VPNplus_Connections";
            messageTabName = VPN.VPNConnectionsMessageQueueName;
            nonLocalizedMessageTabName = VPN.nonLocalizedVPNConnectionsMessageQueueName;
          } else {
            messageLog = "DFW_Rules";
            messageTabName = VPN.DFWRulesMessageQueueName;
            nonLocalizedMessageTabName = VPN.nonLocalizedDFWRulesMessageQueueName;
          }
          
          connEditor.getMessageManager().addMessage(
            messageLog,
            messageTabName,
            nonLocalizedMessageTabName,
            this,
            Resources.get("ghostConnections"),
            Resources.getDefaultString("ghostConnections")
          );
        }
      }
    }
    
    Benchmark.finish(BENCHMARK_REMOVE_GHOST_CONNECTIONS);
  }
  
  // Remove all the "ghost" connections corresponding to no more existing
  // policy templates
  private boolean removeGhostConnections(Map  connTables) {
    // Sets every row's generation flag to null, which makes the row count as stale at the next
    // generation or deletion of its template. Rows that carry a template ID but match no template
    // in the table are removed; rows without a template ID stay. The saved state is restored
    // unless a row was removed, in which case the policy data is marked unsaved. Returns whether
    // any row was removed.
    boolean           prevPDSaved;
    Table             connectionsTable;
    Row               connection;
    int               templateIndex;
    boolean           ghostConnectionsFound;
    Long              templateID;
    
    Iterator          iterator;
    int               j;
    int               i;

    Table             templatesTable = connEditor.templatesTable;
    
    prevPDSaved = connEditor.getPolicyDataManager().isPolicyDataSaved();
    
    ghostConnectionsFound = false;
    
    iterator = connTables.values().iterator();
    // The map size drives the loop, so next() is called exactly once per table.
    i = connTables.size();
    while(--i >= 0) {
      connectionsTable = (Table) iterator.next();
      // Rows are visited from last to first, so removing row j leaves the unvisited rows at their
      // indexes.
      for(j = connectionsTable.size(); --j >= 0;) {
        connection = connectionsTable.rowAt(j);
        // Just set the generation flag to null
        connection.setProperty("VPNplus@GenerationFlag", null);
        templateIndex = Templates.findTemplateForConnection(templatesTable, connection);
        if(templateIndex == -1) {
          templateID = (Long) connection.getProperty("VPNplus@TemplateID");
          if(templateID != null) {
            connectionsTable.removeRowAt(j);
            ghostConnectionsFound = true;
            // Any removal forces the saved state to false, even when the data was saved before.
            prevPDSaved = false;
          }
        }
      }
    }
    
    connEditor.getPolicyDataManager().setPolicyDataSaved(prevPDSaved);
    
    return ghostConnectionsFound;
  }
  
  
  
  
  
  // Policy distribution listener methods
  
  // add a policy distribution listener
  private void addPolicyDistributionListener() {
    // do not add a listener in read-only mode.
    if(!connEditor.getSessionManager().isReadOnlyMode()) {
      // In read-only mode this generator is not registered, so it writes no row numbering at
      // distribution.
      connEditor.getPolicyManager().addPolicyDistributionListener(this);
    }
  }
  
  /**
   * Before a policy is distributed, writes each connection row's 1-based position into field 0,
   * unless both products are excluded; the work is timed under its benchmark key.
   */
  @Override
  public final void policyWillBeDistributed(PolicyDistributionEvent event) {
    PolicyManager       policyManager = connEditor.getPolicyManager();
    
    // do not fill the priority if both supported products are excluded
    if(!policyManager.isExcludedProduct("2213.17") ||
       !policyManager.isExcludedProduct("2213.35")) {
      Benchmark.start(BENCHMARK_PREPARING_CONNECTIONS);
      // renumber the priorities of the connection tables
      PolicyDataManager       policyDataManager;
      Map                     connTables;
      int                     connTablesSize;
      
      policyDataManager = connEditor.getPolicyDataManager();
      connTables = policyDataManager.getAllPolicyData("1.3.6.1.4.1.2213.17.1.10",
                                                      policyDataManager.getCurrentPolicyDataID());
      if(connTables != null) {
        connTablesSize = connTables.size();
        if(connTablesSize > 0) {      
          // start the progression bar
          Object              progressID;
          
          // The progress bar gets one step per connection table, and fillPriority advances it
          // after each table.
          progressID = connEditor.getGUIManager().startProgress(Resources.get("preparingConnections"),
                                                                connTablesSize,
                                                                715827882);
          
          fillPriority(connTables, progressID);
          
          // finish the progression bar
          connEditor.getGUIManager().finishProgress(progressID);
        }
      }
      
      Benchmark.finish(BENCHMARK_PREPARING_CONNECTIONS);
    }
  }
  
  /**
   * Priority is the row's position plus one, so a table of three rows gets 1, 2 and 3 in field 0
   * from top to bottom. Rows are written from last to first, and the progress advances once per
   * table.
   */
  private void fillPriority(Map connTables, Object progressID) {
    Iterator            iterator;
    int                 j;
    int                 i;
    Table               connTable;
    Row                 row;
    
    iterator = connTables.values().iterator();
    j = connTables.size();
    while(--j >= 0) {
      connTable = (Table) iterator.next();
      i = connTable.size(); 
      while(--i >= 0) {
        row = connTable.rowAt(i);
        row.setFieldAt(new SnmpInt(i + 1, null, null, true), 0);
      }
      connEditor.getGUIManager().incProgress(progressID);
    }
  }
  
  
  
  
  /**
   * Builds the reverse direction of a service list. The parsed array is read as direction/port
   * pairs, and each pair becomes "port:direction" with in and out swapped and any other direction
   * kept, joined by commas. Example: a parsed array {"in", "80", "both", "53"} yields
   * "80:out,53:both". A null parse gives null, an empty array gives an empty string, and an odd
   * trailing element is ignored.
   */
  private static SnmpVar invertServices(SnmpVar servicesVar) {
    String[]  services = ConnectionsEditor.parseServices(servicesVar);
    if(services != null) {
      StringBuffer sb = new StringBuffer(servicesVar.getValue().length() + 16);
      // lenBy2_1 is the index of the last pair, so a comma follows every pair except the last.
      for(int i = 0, lenBy2_1 = (services.length >>> 1) - 1, j; i <= lenBy2_1; i++) {
        j = i << 1;
        sb.append(services[j + 1]); /* port */
        sb.append(':');
        if(services[j].equalsIgnoreCase("in")) {
          sb.append("out");
        } else if(services[j].equalsIgnoreCase("out")) {
          sb.append("in");
        } else { /* both */
          sb.append(services[j]);
        }
        if(i < lenBy2_1) sb.append(',');
      }
      return new SnmpDisplayString(sb.toString());
    }
    return null;
  }
  
  /**
   * Uses the same pairing as invertServices, but every direction becomes "both": {"in", "80",
   * "out", "443"} yields "80:both,443:both". Used for the rows inside a super domain paired with
   * itself.
   */
  private static SnmpVar getBothDirectionServices(SnmpVar servicesVar) {
    String[]  services = ConnectionsEditor.parseServices(servicesVar);
    if(services != null) {
      StringBuffer sb = new StringBuffer(servicesVar.getValue().length() + 16);
      for(int i = 0, lenBy2_1 = (services.length >>> 1) - 1, j; i <= lenBy2_1; i++) {
        j = i << 1;
        sb.append(services[j + 1]); /* port */
        sb.append(':');
        sb.append("both");
        if(i < lenBy2_1) sb.append(',');
      }
      return new SnmpDisplayString(sb.toString());
    }
    return null;
  }
  
  /**
   * Created on first use and reused afterwards; type 4 is the value that checkGwIdentity maps to
   * the host's X.500 DN list.
   */
  private SnmpVar getX500DNIdentityTypeVar() {
    if(this.x500DNIdentityTypeVar == null)
      this.x500DNIdentityTypeVar = new SnmpInt(4);
    return this.x500DNIdentityTypeVar;
  }
}
