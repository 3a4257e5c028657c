/*
 * Wizard page that lets the user pick or type the local host endpoint in an editable combo box.
 * setEndpoint fills the combo from a Host's IP, DNS, e-mail and X.500 lists in that order, records
 * where each group ends, and preselects an item by the host's VPN identity type. getIdentityType
 * maps the selected index back to a type through those end positions. The Next button depends on
 * the editor text. next() passes the chosen host on to a page named connectRemoteHG when it
 * exists.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class HostConnectionEndpointWizardPage
    extends ConnectionWizardPage
    {
    HostConnectionEndpointWizardPage(String title)
        {
        super(title);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);

        // Both picking an item and typing into the editor report a state change, so the enabled
        // state of Next follows every edit.
        panel.endPointField1.addItemListener(new ItemListener()
            {
            public final
            void
            itemStateChanged(ItemEvent e)
                {
                fireStateChanged();
                }
            });

        // A document listener on the editor catches typed text that never changes the combo's
        // selection.
        JTextField editorComponent =
        (JTextField)panel.endPointField1.getEditor().getEditorComponent();
        editorComponent.getDocument().addDocumentListener(new DocumentListener()
            {
            public void insertUpdate(DocumentEvent e)
                {
                fireStateChanged();
                }
            public void removeUpdate(DocumentEvent e)
                {
                fireStateChanged();
                }
            public void changedUpdate(DocumentEvent e)
                {
                fireStateChanged();
                }
            });

        // The panel creates the combo as non-editable; it is made editable here so that a
        // free-typed address is accepted.
        panel.endPointField1.setEditable(true);
        panel.setHelp(Resources.get("Help"));
        }

    @Override
    public boolean isNextEnabled()
        {
        // Text that is empty or only whitespace keeps Next disabled.
        if (getEndpointString().trim().length() == 0)
            return false;

        return true;
        }

    /**
     * Switching to next page, setting values
     */
    @Override
    public boolean next()
        {	
       	// When no page is named connectRemoteHG this does nothing, and it always returns true, so
       	// it never blocks moving forward.
       	GateWayConnectionEndpointWizardPage wp2 = (GateWayConnectionEndpointWizardPage)getWizard().getWizardPage("connectRemoteHG");
       	if (wp2 != null)
       	    {
       	    // JComboBox reports -1 when the editor value is not one of its items; in that case the
       	    // remote page's gateway is locked to this page's host.
       	    if (panel.endPointField1.getSelectedIndex() == -1)
       	    	{
       	    	wp2.setEditableGateway(false);
                wp2.setGateway(endPoint1);
         		}
       		else
       		  wp2.setEditableGateway(true);
       		}
        return true;
        }

    final
    String
    getEndpointString()
        {
        // This reads the editor's current item rather than the selection, so typed text counts as
        // well.
        return panel.endPointField1.getEditor().getItem().toString();
        }

    final
    void
    setEndpointString(String domainIPList)
        {
        // Each whitespace-separated token becomes one item; null adds a single empty item, and ""
        // adds nothing.
        if (domainIPList != null)
            {
            StringTokenizer st =
            new StringTokenizer(domainIPList);
            while (st.hasMoreTokens())
                panel.endPointField1.addItem(st.nextToken());
            }
        else
            panel.endPointField1.addItem("");
        }

     final
    void
    selectEndpoint(String endpointIP)
        {
        if ((endpointIP != null) && (!endpointIP.trim().equals("")))
            panel.endPointField1.setSelectedItem(endpointIP);
        }

    /**
     * Each field is the exclusive end index of its group in the combo, and together they are the
     * cumulative boundaries that getIdentityType uses.
     */
    int IPlistInd = 0;
    int dnsNameInd = 0;
    int userFQDNInd = 0;
    int x500DNInd = 0;

    Domain endPoint1 = null;

    final
    void
    setEndpoint(Domain domain)
        {
        // The boundaries are reset and the combo emptied before it is refilled, so old items never
        // shift the indexes.
        IPlistInd = 0;
        dnsNameInd = 0;
        userFQDNInd = 0;
        x500DNInd = 0;
        
        panel.endPointField1.removeAllItems();

        if (domain != null)
            {
            if (domain instanceof Host)
            	{
           	// curInd counts all items added so far across every group.
           	int curInd = 0; // current index
            String ipList = ((Host)domain).getIPList();
            if (ipList != null)
                {
                StringTokenizer st =
                new StringTokenizer(ipList);
                while (st.hasMoreTokens())
                	{
                    panel.endPointField1.addItem(st.nextToken());
                    ++curInd;
            	    } //while
                IPlistInd = curInd;
                }

            String dnsName = ((Host)domain).getDNSNameList();
            if (dnsName != null)
                {
                StringTokenizer st =
                new StringTokenizer(dnsName);
                while (st.hasMoreTokens())
                    {
                    panel.endPointField1.addItem(st.nextToken());
                    ++curInd;
            	    }
                dnsNameInd = curInd;
                }

            String userFQDN = ((Host)domain).getEmailAddressList();
            String x500DN = ((Host)domain).getX500DNList();
            int vpnIdentityType = ((Host)domain).getVPNIdentityType();
            if (userFQDN != null)
                {
                StringTokenizer st =
                new StringTokenizer(userFQDN);
                while (st.hasMoreTokens())
                    {
                    panel.endPointField1.addItem(st.nextToken());
                    ++curInd;
            	    }
                userFQDNInd = curInd;
                }

            if (x500DN != null)
                {
                // The X.500 DN is added as one item, without splitting on spaces.
                panel.endPointField1.addItem(x500DN);
                ++curInd;
                x500DNInd = curInd;
                }
            // Type 1 selects index 0, which is the first IP if there is one; types 2 and 3 select
            // the first space-separated token of their list; type 4 selects the DN.
            if (vpnIdentityType != -1)
               switch (vpnIdentityType)
                 {
                 case 1 :
                   panel.endPointField1.setSelectedIndex(0);
                   break;
                 case 2 :
                   if (dnsName != null)
              	       panel.endPointField1.setSelectedItem(dnsName.indexOf(" ") == -1 ? dnsName : dnsName.substring(0, dnsName.indexOf(" ")));
              	   break;
                 case 3 :
                   if (userFQDN != null)
                      panel.endPointField1.setSelectedItem(userFQDN.indexOf(" ") == -1 ? userFQDN : userFQDN.substring(0, userFQDN.indexOf(" ")));
                   break;
                 case 4 :
                   if (x500DN != null) 
                      panel.endPointField1.setSelectedItem(x500DN);
                 }//switch
            	}//instanceof Host
            }
        else	
        	{
        	    // With no domain, a single localhost entry is added and selected, and endPoint1
        	    // becomes null.
        	    String localhost = Resources.get(ConnectionWizard.class, "localhost");
    	    	panel.endPointField1.addItem(localhost);
    	        panel.endPointField1.setSelectedItem(localhost);
        	}
        endPoint1 = domain;
        }

    /**
     * Return the identity type of current local End Point
     */
     final
     int
     getIdentityType()
          {
          // For example, with two IPs and two DNS names, IPlistInd is 2 and dnsNameInd is 4, so a
          // selected index of 3 returns 2; a group missing from the host leaves its boundary at 0.
          int selInd = panel.endPointField1.getSelectedIndex();
          if (selInd < IPlistInd)
            return 1;
          else if (selInd < dnsNameInd)
            return 2;
          else if (selInd < userFQDNInd)
            return 3;
          else if (selInd < x500DNInd)
            return 4;
          else
            return 0;
          }

    final
    Domain
    getEndpoint()
        {
        // A typed value that matches no item gives index -1, so null is returned even when a host
        // was set.
        if ((endPoint1 != null) && (endPoint1 instanceof Host) && (panel.endPointField1.getSelectedIndex() != -1)) 
           {
           return endPoint1;
            }
         else
            return null;
        }

    @Override
    public
    final
    void
    clear()
        {
        // setEndpoint(null) leaves only the localhost entry, and the "" that follows adds no
        // items.
        setEndpoint(null);
        setEndpointString("");
        }

    @Override
    public
    String
    toString()
        {
        StringBuffer sb = new StringBuffer(Resources.get("localEndpoint"));
        sb.append(getEndpointString());
        return sb.toString();
        }

    /**
     * Panel including connection endpoints
     */
    private final HostConnectionEndpointPanel panel = new HostConnectionEndpointPanel();
    }
