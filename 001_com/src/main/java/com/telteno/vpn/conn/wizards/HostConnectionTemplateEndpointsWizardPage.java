/*
 * Edits the two endpoints of a host connection template inside the connection wizard. Each
 * endpoint is either a set of domains picked in a DomainDialog or, for the second endpoint only,
 * typed text. The picked domains live in endPoint1 and endPoint2. Each text field uses an
 * EndpointDocument bound to the same list, so deleting text in the field drops whole domains from
 * the list, and the internalInsert flag lets the page's own writes pass the document's filters.
 * canNextWithoutWarning and next run the same checks in the same order; next also shows error
 * messages and a confirmation, then stores both texts in the wizard.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.util.SimpleVector;

import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;
import com.telteno.vpn.VPN;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

//----------------------------------------------------------------------------

final class HostConnectionTemplateEndpointsWizardPage
 extends ConnectionWizardPage
 implements DocumentListener
{
//----------------------------------------------------------------------------

 private boolean isVPNConnectionsEndpoint = true;
 private final HostConnectionTemplateEndpointsPanel panel =
  new HostConnectionTemplateEndpointsPanel();

 /**
  * isVPNConnectionsEndpoint picks the help text, the DomainDialog filter in selectEndpoint and the
  * error message for a bad typed endpoint; when it is false, next also checks the selected hosts
  * for addresses.
  */
 HostConnectionTemplateEndpointsWizardPage(String title, boolean isVPNConnectionsEndpoint)
 {
  super(title);
  this.isVPNConnectionsEndpoint = isVPNConnectionsEndpoint;
  setLayout(new BorderLayout());
  add(panel, BorderLayout.CENTER);
  // Field 1 is bound to endPoint1 with editing off, so it only takes text written by the page and
  // starts read-only. endPoint1 and endPoint2 are already set here, because field initializers run
  // before the constructor body wherever they sit in the class.
  panel.endPointField1.setDocument(
   new EndpointDocument(endPoint1, false, panel.endPointField1));
  // Every document change calls fireStateChanged, so listeners of the page are told after each
  // edit of either field.
  panel.endPointField1.getDocument().addDocumentListener(
   HostConnectionTemplateEndpointsWizardPage.this);
  panel.endPointField1.setEditable(false);
  // Field 2 allows free typing while endPoint2 is empty; this is how a manually entered endpoint
  // arises.
  panel.endPointField2.setDocument(
   new EndpointDocument(endPoint2, true, panel.endPointField2));
  panel.endPointField2.getDocument().addDocumentListener(
   HostConnectionTemplateEndpointsWizardPage.this);
  setControlTitle(Resources.get(HostConnectionTemplateEndpointsWizardPage.class, "ControlTitle"));
  panel.setHelp(isVPNConnectionsEndpoint ? 
   Resources.get(HostConnectionTemplateEndpointsWizardPage.class, "HelpForVPN") :
   Resources.get(HostConnectionTemplateEndpointsWizardPage.class, "HelpForDFW"));
  panel.button1.addActionListener(new ActionListener()
  {
   public final void actionPerformed(ActionEvent e)
   {
    selectEndpoint(true);
   }
  });
  panel.button2.addActionListener(new ActionListener()
  {
   public final void actionPerformed(ActionEvent e)
   {
    selectEndpoint(false);
   }
  });
 }

//----------------------------------------------------------------------------
 @Override
 public final void changedUpdate(DocumentEvent e)
 {
  fireStateChanged();
 }

 @Override
 public final void insertUpdate(DocumentEvent e)
 {
  fireStateChanged();
 }

 @Override
 public final void removeUpdate(DocumentEvent e)
 {
  fireStateChanged();
 }

//----------------------------------------------------------------------------

 @Override
 public boolean canNextWithoutWarning()
 {
   //  Both endpoint fields must be filled
  if (getEndpoint1String().trim().length() == 0 ||
      getEndpoint2String().length() == 0) return false;
  // A single selected host whose name equals the second field's text would connect a host to
  // itself.
  if (endPoint1.size() == 1 && endPoint1.get(0) instanceof Host &&
      getEndpoint1String().trim().equals(getEndpoint2String().trim()))
  {
   return false;
  }
//  Checking only if endpoint selection entered manually(not in the endpoint dialog)
  if (getEndpoint2() == null &&
      !ConnectionWizard.checkVPNIdentities(getEndpoint2String(), true, true, true, true))
  {
   return false;
  }
// checking if endpoint was entered manually and it matches the host in endpoint1 selection list.
  if (getEndpoint2() == null && getEndpoint1VPNIdentityList() != null)
  {
// We have only one host selected for endpoint1 field
   StringTokenizer st = new StringTokenizer(getEndpoint1VPNIdentityList());
   // StringTokenizer splits on whitespace, so each identity of the host is compared with the
   // trimmed typed text; a match means the typed endpoint names the host already chosen as
   // endpoint 1.
   while (st.hasMoreTokens())
   {
    if (st.nextToken().equals(getEndpoint2String().trim())) return false;
   }
   // The cast holds because getEndpoint1VPNIdentityList is non-null only when endPoint1 holds
   // exactly one Host.
   if (((Host)endPoint1.get(0)).getIPList() != null)
   {
    st = new StringTokenizer(((Host)endPoint1.get(0)).getIPList());
    while (st.hasMoreTokens())
    {
     if (st.nextToken().equals(getEndpoint2String().trim())) return false;
    }
   }
  }
  // Hosts are checked for addresses only in the non-VPN mode and only when endpoint 2 came from
  // the dialog; the search stops at the first host found, looking in endPoint1 before endPoint2.
  if (!isVPNConnectionsEndpoint && !endPoint2.isEmpty())
  {
   // Checking for host with not set up IP or DNS
   //  check each hosts in 1st endpoint list
   Host hostWithoutIPandDNS = null;
   for (int i = 0; hostWithoutIPandDNS == null && i < endPoint1.size(); i++)
   {
    Domain selectedDomain = (Domain) endPoint1.get(i);
    hostWithoutIPandDNS =  checkIPorDNS(selectedDomain);
   }
   if (hostWithoutIPandDNS == null)
   {
    //  check each hosts in 2nd endpoint list
    for (int i = 0; hostWithoutIPandDNS == null && i < endPoint2.size(); i++)
    {
     Domain selectedDomain = (Domain) endPoint2.get(i);
     hostWithoutIPandDNS =  checkIPorDNS(selectedDomain);
    }
   }
   // Here such a host blocks the step silently; next asks the user instead and may go on.
   if (hostWithoutIPandDNS != null) return false;
  }
  return true;
 }


//----------------------------------------------------------------------------

 @Override
 public boolean next()
 {
// Both endpoint fields must be filled
  if (getEndpoint1String().trim().length() == 0 ||
      getEndpoint2String().length() == 0)
  {
   ((ConnectionWizard) getWizard().getWindow()).getContext().getGUIManager(
   ).showErrorMessage(Resources.get(ConnectionWizard.class, "message7"));
   return false;
  }
  if (endPoint1.size() == 1 && endPoint1.get(0) instanceof Host &&
      getEndpoint1String().trim().equals(getEndpoint2String().trim()))
  {
   ((ConnectionWizard) getWizard().getWindow()).getContext().getGUIManager(
   ).showErrorMessage(Resources.get(ConnectionWizard.class, "message11"));
   return false;
  }
 //  Checking only if endpoint selection entered manually(not in the endpoint dialog)
  if (getEndpoint2() == null && !ConnectionWizard.checkVPNIdentities(getEndpoint2String(), true, true, true, true))
  {
   ((ConnectionWizard) getWizard().getWindow()).getContext().getGUIManager(
   ).showErrorMessage(Resources.get(ConnectionWizard.class,
                                    isVPNConnectionsEndpoint ? "message8" : "message8DNS"));
   return false;
  }
  // checking if endpoint was entered manually and it matches the host in endpoint1 selection list.
  if (getEndpoint2() == null && getEndpoint1VPNIdentityList() != null)
  {
  // We have only one host selected for endpoint1 field
   StringTokenizer st = new StringTokenizer(getEndpoint1VPNIdentityList());
   while (st.hasMoreTokens())
   {
    if (st.nextToken().equals(getEndpoint2String().trim()))
    {
     ((ConnectionWizard) getWizard().getWindow()).getContext().getGUIManager(
     ).showErrorMessage(Resources.get(ConnectionWizard.class, "message12"));
     return false;
    }
   }
   if (((Host)endPoint1.get(0)).getIPList() != null)
   {
    st = new StringTokenizer(((Host)endPoint1.get(0)).getIPList());
    while (st.hasMoreTokens())
    {
     if (st.nextToken().equals(getEndpoint2String().trim()))
     {
      ((ConnectionWizard) getWizard().getWindow()).getContext().getGUIManager(
      ).showErrorMessage(Resources.get(ConnectionWizard.class, "message9"));
      return false;
     }
    }
   }
  }

  if (!isVPNConnectionsEndpoint && !endPoint2.isEmpty())
  {
   // Checking for host with not set up IP or DNS
   //  check each hosts in 1st endpoint list
   Host hostWithoutIPandDNS = null;
   // superDomain records the selected entry under which the found host lies: null when that entry
   // is the host itself, otherwise the entry. Each loop stops as soon as a host is found, so it
   // ends holding the value set for the entry that produced the host.
   Domain superDomain = null;
   for (int i = 0; hostWithoutIPandDNS == null && i < endPoint1.size(); i++)
   {
    Domain selectedDomain = (Domain) endPoint1.get(i);
    if (!selectedDomain.isHost())
    {
     superDomain = selectedDomain;
    } else
    {
     superDomain = null;
    }
    hostWithoutIPandDNS =  checkIPorDNS(selectedDomain);
   }
   if (hostWithoutIPandDNS == null)
   {
    //  check each hosts in 2nd endpoint list
    for (int i = 0; hostWithoutIPandDNS == null && i < endPoint2.size(); i++)
    {
     Domain selectedDomain = (Domain) endPoint2.get(i);
     if (!selectedDomain.isHost())
     {
      superDomain = selectedDomain;
     } else
     {
      superDomain = null;
     }
     hostWithoutIPandDNS =  checkIPorDNS(selectedDomain);
    }
   }
   // Any answer other than NO_OPTION lets the wizard continue.
   if (hostWithoutIPandDNS != null)
   {
    // The message names only the host when it was picked directly, or the picked domain and the
    // host inside it.
    if (superDomain == null)
    {
     if (((ConnectionWizard) getWizard().getWindow()).getContext().getGUIManager(
     ).askConfirmation(Resources.get("hostNoIPandDNSMessage",
      hostWithoutIPandDNS.toString())) == JOptionPane.NO_OPTION)
     {
      return false;
     }
    } else
    {
     if (((ConnectionWizard) getWizard().getWindow()).getContext().getGUIManager(
     ).askConfirmation(Resources.get("subHostNoIPandDNSMessage",
      superDomain.toString(), hostWithoutIPandDNS.toString())) ==
       JOptionPane.NO_OPTION)
     {
      return false;
     }
    }
   }
  }
  ((ConnectionWizard) getWizard().getWindow()).setLocalEndpoint(getEndpoint1String());
  ((ConnectionWizard) getWizard().getWindow()).setRemoteEndpoint(getEndpoint2String());
  // Both texts are stored in the wizard only after every check above has passed or been confirmed.
  return super.next();
 }

//----------------------------------------------------------------------------
 // Returns a host that has neither IP nor DNS names set, or null
 Host checkIPorDNS(Domain domain)
 {
  Host result = null;
  // A host counts as unset when both its IP list and its DNS name list are null or blank; an
  // address in either is enough.
  if (domain.isHost())
  {
   Host host = (Host) domain;
   if ((host.getIPList() == null || host.getIPList().trim().length() == 0) &&
       (host.getDNSNameList() == null || host.getDNSNameList().trim().length() == 0))
   {
    result = host;
   }
  } else
  {
   SuperDomain parent = (SuperDomain)domain;
   int i = parent.getChildCount();
   // Any non-host is cast to SuperDomain and its children are searched from last to first,
   // recursing into subdomains; the pre-decrement starts at getChildCount() - 1, stops after index
   // 0 or at the first hit, and a domain without children gives null.
   while (--i >= 0 && result == null)
   {
    result = checkIPorDNS(parent.getChildAt(i));
   }
  }
  return result;
 }

//----------------------------------------------------------------------------

 final long[] getEndpoint1()
 {
  // Returns null rather than an empty array when nothing was picked; the IDs otherwise follow the
  // selection order. The null is how callers tell a typed endpoint from a selected one.
  if (endPoint1.isEmpty()) return null;
  int endPoint1Size = endPoint1.size();
  long[] ids = new long[endPoint1Size];
  for (int i = 0; i < endPoint1Size; i++)
   ids[i] = ((Domain) endPoint1.get(i)).getID();
  return ids;
 }


 final long[] getEndpoint2()
 {
  if (endPoint2.isEmpty()) return null;
  int endPoint2Size = endPoint2.size();
  long[] ids = new long[endPoint2Size];
  for (int i = 0; i < endPoint2Size; i++)
   ids[i] = ((Domain) endPoint2.get(i)).getID();
  return ids;
 }

 final String getEndpoint1String()
 {
  return panel.endPointField1.getText();
 }

 final String getEndpoint2String()
 {
  return panel.endPointField2.getText();
 }

//----------------------------------------------------------------------------

 final String getEndpoint1VPNIdentityList()
 {
  if (endPoint1.size() == 1 && endPoint1.get(0) instanceof Host)
  {
   return VPN.getVPNIdentityList((Host)endPoint1.get(0));
  }
  return null;
 }

//----------------------------------------------------------------------------

 final void setEndpoint1String(String domainName)
 {
  // The text passes through EndpointDocument with internalInsert as the caller left it, so the
  // document's rules decide whether it is kept.
  if (domainName != null)
  {
   panel.endPointField1.setText(domainName);
  }
  else
  {
   panel.endPointField1.setText("");
  }
 }

//----------------------------------------------------------------------------

 final void setEndpoint2(String domainName)
 {
  if (domainName != null)
  {
   panel.endPointField2.setText(domainName);
  }
  else
  {
   panel.endPointField2.setText("");
  }
 }

//----------------------------------------------------------------------------

 final void setEndpoint1(Domain domain)
 {
  // Wraps a single domain in a one-element list so that it follows the list path.
  SimpleVector sv = new SimpleVector(1);
  sv.add(domain);
  setEndpoint1(sv);
 }

//----------------------------------------------------------------------------

 private boolean internalInsert = false;

 final void setEndpoint1(List domainVector)
 {
  // The list is cleared first, so a null argument leaves no domains and an empty field.
  endPoint1.clear();
  if (domainVector != null)
  {
   StringBuffer names = new StringBuffer();
   // Names are joined with one space each; for example, domains a and bc give "a bc".
   // EndpointDocument.remove relies on this layout to map text offsets back to domains.
   for (int i = 0; i < domainVector.size(); i++)
   {
    Object domain = domainVector.get(i);
    if (i == 0)
    {
     names.append(domain.toString());
    } else
    {
     names.append(' ');
     names.append(domain.toString());
    }
    endPoint1.add(domain);
   }
   // Made editable so the user can delete picked names; the document turns it read-only again once
   // the list is empty.
   panel.endPointField1.setEditable(true);
   // internalInsert lets the text in, and it stops the full-text removal done by setText from
   // clearing the list that was just filled; it is reset right after.
   internalInsert = true;
   setEndpoint1String(names.toString());
   internalInsert = false;
  } else
  {
   setEndpoint1String("");
  }
 }

//----------------------------------------------------------------------------

 final void setEndpoint2(List domainVector)
 {
  endPoint2.clear();
  if (domainVector != null)
  {
   StringBuffer names = new StringBuffer();
   for (int i = 0; i < domainVector.size(); i++)
   {
    Object domain = domainVector.get(i);
    if (i == 0)
    {
     names.append(domain.toString());
    } else
    {
     names.append(' ');
     names.append(domain.toString());
    }
    endPoint2.add(domain);
   }
   // As for endpoint 1, internalInsert also overrides the rule that blocks typing into field 2
   // while domains are picked.
   internalInsert = true;
   setEndpoint2(names.toString());
   internalInsert = false;
  } else
  {
   setEndpoint2("");
  }
 }

//----------------------------------------------------------------------------

 @Override
 public final void clear()
 {
  // The lists are cleared before the fields, so the removals done by setText take the plain path
  // in EndpointDocument.
  endPoint1.clear();
  endPoint2.clear();
  panel.endPointField1.setText("");
  panel.endPointField2.setText("");
 }

//----------------------------------------------------------------------------

 private List endPoint1 = new FArrayList(1);
 private List endPoint2 = new FArrayList(1);

//----------------------------------------------------------------------------

 final class EndpointDocument extends FPlainDocument
 {
  private List domainsVector = null;
  private boolean enableEdit = false;
  private JTextField parentTextField = null;

  /**
   * domainsVector is the page's own list, passed by reference, so edits made here change endPoint1
   * or endPoint2 directly.
   */
  EndpointDocument(List domainsVector, boolean enableEdit, JTextField parentTextField)
  {
   this.domainsVector = domainsVector;
   this.enableEdit = enableEdit;
   this.parentTextField = parentTextField;
  }

  @Override
  public void remove(int offs, int len) throws BadLocationException
  {
   // With domains picked, removals work on whole names; with none, the text is plain and edits
   // normally.
   if (!domainsVector.isEmpty())
   {
    // Removing the whole text, as setText does, empties the list unless the page itself is
    // rewriting it.
    if (offs == 0 && len == getLength())
    {
     if (!internalInsert) domainsVector.clear();
     super.remove(offs, len);
    } else
    {
     String currentDomainNames = getText(0, getLength());
     if (currentDomainNames.charAt(offs) == ' ' && len == 1)
     {
      // Only the separating whitespace is being removed, so pick the domain to delete:
      // with the cursor at the beginning of the whitespace delete the domain after it,
      // otherwise delete the domain before it
      int caretPosition = parentTextField.getCaretPosition();
      if (offs == caretPosition)
      {
       offs++;
      } else
      {
       offs--;
      }
     }
     List domainToDelete = new FArrayList();
     int correctOffs = 0;
     int correctLen = 0;
     boolean findFirstDeletedDomain = false;
     // namesLength is the start offset of each name, counting one separator after it. Every domain
     // from the first one reaching past offs to the last one starting before offs + len is deleted,
     // with its name and a separator.
     for (int i = 0, namesLength = 0; i < domainsVector.size() && namesLength < offs + len; i++)
     {
      Domain domain = (Domain) domainsVector.get(i);
      String domainName = domain.toString();
      if (!findFirstDeletedDomain &&
          namesLength + domainName.length() > offs)
      {
       findFirstDeletedDomain = true;
       correctOffs = namesLength;
      }
      if (findFirstDeletedDomain)
      {
       domainToDelete.add(domain);
       correctLen = correctLen + domainName.length() + 1;
      }
      namesLength = namesLength + domainName.length() + 1;
     }
     // Stepping back one character takes the separator before the first deleted name, so a middle
     // or last name leaves with the space in front of it, and the first name with the space after
     // it. E.g. in "ab cd ef", removing offset 4 gives correctOffs 3 and correctLen 3, moved to
     // remove(2, 3), leaving "ab ef".
     if (correctOffs != 0) correctOffs--;
     // The length is capped at the document end, because the last name has no trailing space; for
     // a lone name "ab", correctOffs 0 and correctLen 3 become remove(0, 2).
     super.remove(correctOffs, correctOffs + correctLen > getLength() ?
                  getLength() - correctOffs : correctLen);
     for (int i = 0; i < domainToDelete.size(); i++)
     {
      // List.remove(Object) drops the first element equal to each deleted domain.
      domainsVector.remove(domainToDelete.get(i));
     }
    }
   } else
   {
    super.remove(offs, len);
   }
   // For the endpoint 1 field, an empty list makes it read-only again.
   if (!enableEdit && domainsVector.isEmpty()) parentTextField.setEditable(false);
  }

  @Override
  public void insertString(int offs, String str, javax.swing.text.AttributeSet a)
   throws BadLocationException
  {
   // The free-text field accepts typing only while no domain is picked; once domains are shown,
   // only the page's own writes get in.
   if (enableEdit)
   {
    if (domainsVector.isEmpty() || internalInsert)
     super.insertString(offs, str, a);
   } else
   {
    // The field only accepts text set by the page itself;
    // it becomes editable once domains are selected
    if (internalInsert) super.insertString(offs, str, a);
    // Any insert attempt while domains are picked makes the field editable, so the names can still
    // be deleted.
    if (!domainsVector.isEmpty()) parentTextField.setEditable(true);
   }
  }
 }
//----------------------------------------------------------------------------

 private DomainDialog domainDialog = null;

 private final void selectEndpoint(boolean first)
 {
  // The byte argument passed to DomainDialog is the only difference between the two modes.
  if (isVPNConnectionsEndpoint)
  {
    domainDialog = new DomainDialog(((ConnectionWizard) getWizard().getWindow()).getContext(),
    Resources.get(DomainDialog.class, "SelectEndpoints"), true, true,
    (byte) 0, true);
  } else
  {
    domainDialog = new DomainDialog(((ConnectionWizard) getWizard().getWindow()).getContext(),
    Resources.get(DomainDialog.class, "SelectEndpoints"), true, true,
    (byte) 3, true);
  }
  // The dialog size comes from the wizard and is written back after the dialog closes, whatever
  // the answer, so the next dialog opens at the last size.
  domainDialog.setSize(
    ((ConnectionWizard) getWizard().getWindow()).getDomainDialogSize());
  // The dialog opens with the current selection of the chosen endpoint.
  domainDialog.setSelectedDomains(first ? endPoint1 : endPoint2);
  domainDialog.show();
  // The endpoint changes only on OK with at least one domain; cancelling or choosing none leaves
  // both the list and the text as they were.
  if (domainDialog.ok)
  {
   List selectDomain = domainDialog.getSelectedDomains();
   if (selectDomain.size() != 0)
   {
    if (first)
    {
      setEndpoint1(selectDomain);
    } else
    {
      setEndpoint2(selectDomain);
    }
   }
  }
  ( (ConnectionWizard) getWizard().getWindow()).setDomainDialogSize(
    domainDialog.getSize());
 }

//----------------------------------------------------------------------------

 public String toString()
 {
  // Builds two lines, a label plus the text of each field; the wizards put this at the top of
  // their overview.
  StringBuffer sb = new StringBuffer(
   Resources.get(HostConnectionTemplateEndpointsWizardPage.class, "Endpoint1"));
  sb.append(getEndpoint1String());
  sb.append("\n");
  sb.append(Resources.get(HostConnectionTemplateEndpointsWizardPage.class, "Endpoint2"));
  sb.append(getEndpoint2String());
  return sb.toString();
 }

//----------------------------------------------------------------------------
}
//----------------------------------------------------------------------------
