/*
 * Edits one end of a gateway connection, the local endpoint or the gateway endpoint depending on
 * the constructor flag, as a gateway identity plus a network list. The identity is either picked
 * from a combo box, which setGateway fills from a Host's IP addresses, DNS names, email addresses
 * and X.500 name, or typed into a text field once setEditableGateway(true) swaps the panel's
 * controls. setGateway also records where each group of entries ends in the combo, and
 * getIdentityType maps the current selection back to a group using those bounds.
 * canNextWithoutWarning and next run the same checks, and a successful next hands the identity to
 * the wizard as the local endpoint.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class GateWayConnectionEndpointWizardPage extends ConnectionWizardPage
 {
  private final GateWayConnectionEndpointPanel    panel = new GateWayConnectionEndpointPanel();
  /**
   * Picks the title and summary labels, and together with editableGateway turns on the duplicate
   * check in the validation methods.
   */
  boolean gatewayEndpoint = false;

  GateWayConnectionEndpointWizardPage(String pTitle,
                                      String pHelp, boolean pGatewayEndpoint)
  {
      super(pTitle);
      gatewayEndpoint = pGatewayEndpoint;
      setLayout(new BorderLayout());

      add(panel,BorderLayout.CENTER);

     setControlTitle(Resources.get(ConnectionWizard.class,(gatewayEndpoint?"GatewayEndpoint":"LocalEndpoint")));

     // Listens for item changes because the combo is read-only; typing into the swapped-in text
     // field fires no state change from this page.
     panel.endPointField1.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) { fireStateChanged();}
      });
        
      panel.endPointField2.getDocument().addDocumentListener(new DocumentListener() {
          public void changedUpdate(DocumentEvent e) { fireStateChanged();}
          public void insertUpdate(DocumentEvent e)  { fireStateChanged();}
          public void removeUpdate(DocumentEvent e)  { fireStateChanged();}
      });

      panel.setHelp(pHelp);

  }

    
   @Override
  public boolean canNextWithoutWarning()
  {
      if(getGatewayString().trim().equals("") || getNetworkString().trim().equals(""))
        return false;
      if(!IP.isValidList(getNetworkString(),true,true)) return false;
      if(gatewayEndpoint && editableGateway) 
      {
          for(int i = 0;i<panel.endPointField1.getItemCount();i++)
          {
            if(panel.endPointField1.getItemAt(i).equals(getGatewayString().trim()))
                return false;
          }
      }
      return true;
  }

   @Override
    public boolean next()
  {
       // Runs the same checks as canNextWithoutWarning, each with its own error message; the first
       // failure stops the step.
       if(getGatewayString().trim().equals("") || getNetworkString().trim().equals(""))
      {
          ((ConnectionWizard)getWizard().getWindow()).       
                    getContext().
                        getGUIManager().
                          showErrorMessage(Resources.get(ConnectionWizard.class, "message1"));
          return false;
      }
      if(!IP.isValidList(getNetworkString(),true,true)) {
           ((ConnectionWizard)getWizard().getWindow()).
             getContext().
                   getGUIManager().
                    showErrorMessage(Resources.get(ConnectionWizard.class, "message2"));
            return false;
      }
      if(gatewayEndpoint && editableGateway) {
          for(int i = 0;i<panel.endPointField1.getItemCount();i++)
          {
            if(panel.endPointField1.getItemAt(i).equals(getGatewayString().trim()))
            {
                 ((ConnectionWizard)getWizard().getWindow()).
                            getContext().
                                getGUIManager().
                                 showErrorMessage(Resources.get(ConnectionWizard.class, "message18"));
                 return false;
                
            }
          }
      }
      ((ConnectionWizard)getWizard().getWindow()).setLocalEndpoint(getGatewayString());
      return true;
  }

   /**
    * False means the combo is shown and read; true means the text field is. Change it only through
    * setEditableGateway so the panel stays in step.
    */
   protected boolean editableGateway = false;
    void setEditableGateway(boolean editable)
    {
        // A repeated call with the same value does nothing.
        if(editableGateway != editable)
        {
            editableGateway = editable;
            if(editable)
                panel.setEndpoitField1ComponentType(GateWayConnectionEndpointPanel.textField);
           else
               panel.setEndpoitField1ComponentType(GateWayConnectionEndpointPanel.comboBox);
        }
    }

  final String getGatewayString(){
      return(panel.getEndpoitField1String());
  }

  final String getNetworkString(){
    return(panel.endPointField2.getText());
  }

  /**
   * Writes only the text field, so getGatewayString returns this value only while the gateway is
   * editable; selectGateway likewise affects only the combo.
   */
  final void setGatewayString(String pgw){
    panel.endPointTextField1.setText(pgw);
   }
    
   final void selectGateway(String pgw){
    panel.endPointField1.setSelectedItem(pgw);
   }

  final void setNetworkString(String pNetwork){
    if(pNetwork != null ) {
        panel.endPointField2.setText(pNetwork);
    }else
        panel.endPointField2.setText("");
  }
    
  /**
   * Exclusive end indices in the combo for the IP, DNS, user FQDN and X.500 groups; an absent
   * group keeps 0. For example, IPs "a b", DNS "c", no email and X.500 "d" give 2, 3, 0 and 4.
   */
  int IPlistInd = 0;
  int dnsNameInd = 0;
  int userFQDNInd = 0;
  int x500DNInd = 0;
  final void setGateway(Domain pGateway)
  {
      // Reset first, so bounds from an earlier host do not outlive the items removed on the next
      // line.
      IPlistInd = dnsNameInd = userFQDNInd = x500DNInd = 0;
      panel.endPointField1.removeAllItems();
      if (pGateway != null) {
          if(pGateway instanceof Host)
          {
            int curInd = 0;  
                
            StringTokenizer st;
            String gatewayIPList = ((Host)pGateway).getIPList();
            if(gatewayIPList != null) {
                // StringTokenizer splits on whitespace, so each separated value becomes its own
                // combo item, in list order.
                st = new StringTokenizer(gatewayIPList);
                while(st.hasMoreTokens()){
                   panel.endPointField1.addItem(st.nextToken());
                   curInd++;
                }
                IPlistInd = curInd;
            }
            String dnsName = ((Host)pGateway).getDNSNameList();
            if(dnsName != null) {
                st = new StringTokenizer(dnsName);
                while(st.hasMoreTokens()){
                   panel.endPointField1.addItem(st.nextToken());
                   curInd++;
                }
                dnsNameInd = curInd;
            }
            String userFQDN = ((Host)pGateway).getEmailAddressList();
            String x500DN = ((Host)pGateway).getX500DNList();
            int vpnIdentityType = ((Host)pGateway).getVPNIdentityType();
           
            if(userFQDN != null) {
                st = new StringTokenizer(userFQDN);
                while(st.hasMoreTokens()){
                   panel.endPointField1.addItem(st.nextToken());
                   curInd++;
                }
                userFQDNInd = curInd;
            }
            if(x500DN != null) {
                // The X.500 name is added as one item without splitting.
                panel.endPointField1.addItem(x500DN);
                curInd++;
                x500DNInd = curInd;
            }
                // Preselect the first entry of the host's configured identity type
                if(vpnIdentityType != -1)
                {    
                    // Case 1 selects index 0, which is the first IP when the host lists any; cases
                    // 2 and 3 select the text before the first space, which is the first token
                    // added for that group when values are separated by single spaces; other
                    // values leave the selection as the combo set it.
                    switch (vpnIdentityType) {
                        case 1: {
                            panel.endPointField1.setSelectedIndex(0);
                            break;
                        } case 2: {
                           if(dnsName != null)
                                panel.endPointField1.setSelectedItem(dnsName.indexOf(" ") == -1 ? dnsName:dnsName.substring(0,dnsName.indexOf(" ")));
                            break;
                        } case 3: {
                            if(userFQDN != null)
                                panel.endPointField1.setSelectedItem(userFQDN.indexOf(" ") == -1 ? userFQDN:userFQDN.substring(0,userFQDN.indexOf(" ")));
                            break;
                        } case 4: {
                            if(x500DN != null)
                                panel.endPointField1.setSelectedItem(x500DN);
                            break;
                        } 
                    }
                }
           panel.endPointField1.setEnabled(true);
          }   
          else
           {
             // A domain that is not a Host offers no identities, so the combo is emptied and
             // disabled.
             panel.endPointField1.removeAllItems();
             panel.endPointField1.setEnabled(false);
          }  
     }
     else {
             // With no domain, the combo offers only the localized localhost entry, already
             // selected; clear takes this path.
             String localhost = Resources.get(ConnectionWizard.class,"localhost");
             panel.endPointField1.addItem(localhost);
             panel.endPointField1.setSelectedItem(localhost);
       }     
  }
    
    // Maps the selected index to an identity type: 1 IP, 2 DNS, 3 user FQDN, 4 X.500, 0 none
    final int getIdentityType()
    {
        // With bounds 2, 3, 0 and 4, index 3 fails the first three tests (3 < 0 fails because the
        // empty email group kept 0) and returns 4; an index of -1, meaning no selection, is below
        // every bound and returns 1.
        int selInd = panel.endPointField1.getSelectedIndex();
        if(selInd < IPlistInd) return 1;
        else if(selInd < dnsNameInd) return 2;
        else if(selInd < userFQDNInd) return 3;
        else if(selInd < x500DNInd) return 4;
        return 0;
    }

  final void setNetwork(Domain pNet)
  {

      if (pNet != null)
          setNetworkString(pNet.toString());
      else
          setNetworkString("");
  
  }
    
   @Override
  public final void clear()
  {
      // Switching back to the combo first makes getGatewayString read the combo again;
      // setGateway(null) then adds the localhost entry, and the hidden text field is emptied.
      setEditableGateway(false);
      setNetwork(null);
      setGateway(null);
      setGatewayString("");
  }
 
 @Override
 public String toString()
 {
    // The labels depend on gatewayEndpoint; the network appears on the second line, with no
    // trailing newline.
    StringBuffer sb = new StringBuffer("");
    if(gatewayEndpoint) sb.append(Resources.get(GateWayConnectionEndpointWizardPage.class, "gatewayEndpoint"));
    else sb.append(Resources.get(GateWayConnectionEndpointWizardPage.class, "localEndpointGateway"));
    sb.append(getGatewayString());
    sb.append("\n");
    if(gatewayEndpoint) sb.append(Resources.get(GateWayConnectionEndpointWizardPage.class, "gatewayEndpointNetwork"));
    else sb.append(Resources.get(GateWayConnectionEndpointWizardPage.class, "localEndpointNetwork"));
    sb.append(getNetworkString());
    return sb.toString();
 }
    
}
