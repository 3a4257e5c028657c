/*
 * Edits the remote side of a gateway connection in the wizard: a gateway identity and a network
 * list, each typed into a field held by the embedded panel. Every edit in either field fires a
 * state change so the wizard can refresh its state. When the page is shown, it fills in or removes
 * a default gateway depending on the connection type chosen on the wizard's type page, then passes
 * the gateway text to the wizard as its remote endpoint. The same checks run twice, silently in
 * canNextWithoutWarning and with an error message in next, and both compare the gateway with the
 * one entered on the "connectEndpoint1" page.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class GateWayConnectionEndpoint2WizardPage extends ConnectionWizardPage
 {
  /**
   * Created with the page and kept for its whole life; every getter and setter below reads or
   * writes its two fields directly.
   */
  private final GateWayConnectionEndpoint2Panel  panel = new GateWayConnectionEndpoint2Panel();

  GateWayConnectionEndpoint2WizardPage(String pTitle,String pHelp)
  {
      super(pTitle);

      setLayout(new BorderLayout());

      add(panel,BorderLayout.CENTER);
      
       setControlTitle(Resources.get(ConnectionWizard.class,"RemoteEndpoint"));

      // The listeners cover insertion, removal and attribute changes alike, so any edit re-fires
      // the page state.
      panel.endPointField1.getDocument().addDocumentListener(new DocumentListener() {
          public final void changedUpdate(DocumentEvent e) { fireStateChanged();}
          public final void insertUpdate(DocumentEvent e)  { fireStateChanged();}
          public final void removeUpdate(DocumentEvent e)  { fireStateChanged();}
      });

       panel.endPointField2.getDocument().addDocumentListener(new DocumentListener() {
          public final void changedUpdate(DocumentEvent e) { fireStateChanged();}
          public final void insertUpdate(DocumentEvent e)  { fireStateChanged();}
          public final void removeUpdate(DocumentEvent e)  { fireStateChanged();}
      });
        
        
      panel.endPointField1.setEditable(true);
      panel.endPointField1.setBackground(Color.white);       
       
      panel.setHelp(pHelp);
  }

    boolean changeCT = false;
   @Override
    public final void show() {
        // For connection types other than 1, an empty gateway defaults to 0.0.0.0
        if (((ConnectionWizard)getWizard().getWindow()).connectTypePage.getConnectionType() != 1 &&
              getGatewayString().equals("")) {
             setGatewayString("0.0.0.0");
             changeCT = true;
        }
       else if (changeCT && ((ConnectionWizard)getWizard().getWindow()).connectTypePage.getConnectionType() == 1)
        {
           setGatewayString("");
           changeCT = false;
          
        }
                ((ConnectionWizard)getWizard().getWindow()).setRemoteEndpoint(getGatewayString());
            super.show();
    }
    
    public void setDefaultFocus() {
      panel.endPointField1.requestFocus();
  }
    
    
   @Override
  public boolean isNextEnabled()
  {
      // Always true, so next can always be pressed and the checks in next decide, with a message,
      // whether the page may be left.
      return true;
  }

   @Override
  public boolean canNextWithoutWarning()
  {
      // Mirrors next step for step but shows no messages, so a changed rule must be changed in
      // both places in the same order. For example, a gateway of three spaces trims to empty and
      // returns false at once.
      if(getGatewayString().trim().equals("") || getNetworkString().trim().equals(""))
        return false;
      if(!IP.isValidList(getNetworkString(),true,true)) return false;
      if(!ConnectionWizard.checkVPNIdentities(getGatewayString(),true,true,true,false)) return false;
      // The overlap test against the first endpoint page runs only when the gateway parses as an
      // IP list; any other identity skips it.
      if(IP.isValidList(getGatewayString()))
      {
          GateWayConnectionEndpointWizardPage wp1 = (GateWayConnectionEndpointWizardPage)getWizard().getWizardPage("connectEndpoint1");
          if(IP.intersect(wp1.getGatewayString(),getGatewayString()))
            return false;
      }
      return true;
  }

   @Override
    public boolean next()
  {
       // Each failed check shows its own resource message and returns, so only the first problem
       // found is reported.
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
      if(!ConnectionWizard.checkVPNIdentities(getGatewayString(),true,true,true,false)) {
            ((ConnectionWizard)getWizard().getWindow()).
                    getContext().
                        getGUIManager().
                          showErrorMessage(Resources.get(ConnectionWizard.class, "message3"));
            return false;
      }
      if(IP.isValidList(getGatewayString()))
      {
        GateWayConnectionEndpointWizardPage wp1 = (GateWayConnectionEndpointWizardPage)getWizard().getWizardPage("connectEndpoint1");
        if(IP.intersect(wp1.getGatewayString(),getGatewayString()))
        {
            ((ConnectionWizard)getWizard().getWindow()).
                    getContext().
                        getGUIManager().
                          showErrorMessage(Resources.get(ConnectionWizard.class, "message4"));
            return false;
        }
      }
      return true;
  }

  final String getGatewayString(){
    return(panel.endPointField1.getText());
  }

  final String getNetworkString(){
    return(panel.endPointField2.getText());
  }

  /**
   * A null argument clears the field instead of being passed on.
   */
  final void setGatewayString(String pGatewayIPList){
    if(pGatewayIPList != null ) {
        panel.endPointField1.setText(pGatewayIPList);
    }else
        panel.endPointField1.setText("");
   }

  final void setNetworkString(String pNetwork){
    if(pNetwork != null ) {
        panel.endPointField2.setText(pNetwork);
    }else
        panel.endPointField2.setText("");
  }

    /**
     * Unlike setNetwork, a null domain leaves the gateway field as it is.
     */
    final void setGateway(Domain pGateway)
  {
      if (pGateway != null)
          setGatewayString(pGateway.toString());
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
      // setGateway(null) changes nothing, so the explicit setGatewayString("") below is what
      // empties the gateway field.
      setNetwork(null);
      setGateway(null);
      
      setNetworkString("");
      setGatewayString("");
  }
 
 @Override
 public String toString()
 {
    // Builds a two-line summary, label then value for the gateway and then for the network, with
    // no trailing newline.
    StringBuffer sb = new StringBuffer();
    sb.append(Resources.get("remoteEndpointGateway"));
    sb.append(getGatewayString());
    sb.append("\n");
    sb.append(Resources.get("remoteEndpointNetwork"));
    sb.append(getNetworkString());
    return sb.toString();
 }
}
