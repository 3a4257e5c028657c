/*
 * Collects one services-table row through a chain of wizard pages. The pages start blank for a new
 * service, or start() fills them from an edited Row. setProtocolNumber rewires the next and
 * previous links, so TCP and UDP pass through the port pages, ICMP through the ICMP type pages,
 * and any other protocol skips both. Finish steps forward through next() until the last page, and
 * the caller then reads the result with fillRow and a text summary with getOverview. The
 * classification page exists only when the MIB defines the class field node, and every method that
 * touches it checks isClassFieldExist first.
 */
package com.telteno.dfw.services.editor;

import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.awt.WizardDialog;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Frame;
import java.util.Vector;

public final class ServicesWizard extends WizardDialog implements Debug  {

  /** The oid of the service classification field. */
  public static final String classFieldOID = "1.3.6.1.4.1.2213.35.1.12.1.8";

  /** The oid of the DFW subtree. */
  public static final String dfwOID = "1.3.6.1.4.1.2213.35";

  /**
   * IP protocol numbers as stored in row field 1; they choose the route in setProtocolNumber and
   * which pages fillRow and getOverview read for fields 2 and 3.
   */
  static final int TCP =  6;
  static final int UDP = 17;
  static final int ICMP = 1;

  // Constants
  static final JTrace T = JTrace.CREATE_TRACE();

  // WizardPages
  private ServiceNamePage serviceNamePage = null;

  private ProtocolNumberPage protocolNumberPage = null;

  private PortsPage initiatorPortsPage = null;

  private PortsPage responderPortsPage = null;

  /**
   * The forward and reverse ICMP pages share row fields 2 and 3 with the initiator and responder
   * port pages; the protocol number decides which pair is used.
   */
  private ICMPTypePage  forwardICMPTypePage = null;

  private ICMPTypePage  reverseICMPTypePage = null;

  private final AllowBroadcastsPage allowBroadcastsPage =
          new AllowBroadcastsPage(Resources.get("allowBroadcastsTitle"),
                                  Resources.get("allowBroadcastsHelp"));

  private ClassificationPage classNumberPage = null;

  /** Comment Wizard Page. */
  private final CommentPage commentPage =
                  new CommentPage(Resources.get("commentTitle"),
                                  Resources.get("commentHelp"));

  /**
   * Built by the first fillRow call and reused for every later row, as the objects written to
   * field 4 when broadcasts are allowed or not.
   */
  private SnmpVar allowBroadcastsValue = null;

  private SnmpVar disabledBroadcastsValue = null;

  // True if user check Next.
  boolean isNextChecked = true;
  /**
   * True when start got no row; isFinishEnabled then enables Finish only on the last page.
   */
  boolean newConnection = false;
  /**
   * Set once in the constructor; when false, classNumberPage stays null and field 6 is neither
   * read nor written.
   */
  boolean isClassFieldExist = false;
  /**
   * The Constructor Rule.
   * @param frame the parent frame
   * @param owner the extension manager
   */
  public ServicesWizard(final Frame frame, final AbstractExtension owner) {
    super(frame, Resources.get("title"));

    // A non-null node for the class field OID under the DFW subtree means the loaded MIB defines
    // the classification column.
    isClassFieldExist = owner.getMIBManager().getMIB(dfwOID).getNode(classFieldOID) != null;

    // create the wizard pages
    serviceNamePage = new ServiceNamePage(owner.getGUIManager(),
        Resources.get("serviceNameTitle"),
        Resources.get("serviceNameHelp"));

    protocolNumberPage = new ProtocolNumberPage(this,
        Resources.get("protocolNumberTitle"),
        Resources.get("protocolNumberHelp"),
        owner.getGUIManager());

    initiatorPortsPage = new PortsPage(
        0,
        owner.getGUIManager(),
        Resources.get("initiatorPortsTitle"),
                  Resources.get("initiatorPortsHelp"));

    responderPortsPage = new PortsPage(
        1,
        owner.getGUIManager(),
        Resources.get("responderPortsTitle"),
                  Resources.get("responderPortsHelp"));

    forwardICMPTypePage = new ICMPTypePage(
        0,
        owner.getGUIManager(),
        Resources.get("forwardICMPTypeTitle"),
                  Resources.get("forwardICMPTypeHelp"),
        true);

    reverseICMPTypePage = new ICMPTypePage(
        1,
        owner.getGUIManager(),
        Resources.get("reverceICMPTypeTitle"),
                  Resources.get("reverceICMPTypeHelp"),
        false);

    if (isClassFieldExist) {
        classNumberPage = new ClassificationPage(Resources.get("classNumberTitle"),
     		  Resources.get("classNumberHelp"),owner.getGUIManager());

    }
    // add the pages to the wizard
    addPage(serviceNamePage    , "serviceNamePage");
    // The reverse ICMP page is added directly before the broadcasts page, and setProtocolNumber
    // sets no next link for either ICMP page.
    addPage(protocolNumberPage , "protocolNumberPage");
    addPage(initiatorPortsPage , "initiatorPortsPage");
    addPage(responderPortsPage , "responderPortsPage");
    addPage(forwardICMPTypePage , "forwardICMPTypePage");
    addPage(reverseICMPTypePage , "reverseICMPTypePage");
    addPage(allowBroadcastsPage, "allowBroadcastsPage");
    if (isClassFieldExist) addPage(classNumberPage, "classNumberPage");
    addPage(commentPage, "commentPage");

    // Default link before any protocol is chosen: the responder ports page goes on to the
    // broadcasts page, skipping both ICMP pages. TCP later replaces this link and UDP restores it.
    setNextPageName("responderPortsPage", "allowBroadcastsPage");
  }

  /**
   * Is called every time the wizard is lauched.
   * Should use it instead of #start().
   * @param existedNames the existing service names the new name
   *        cannot coincide with.
   * @param editedRow the edited Service Row or null
   *        if the new connection should be created.
   */
  public final void start(final Vector existedNames, final Row editedRow) {

    // Every page is reset first, so values from an earlier run or an earlier edited row do not
    // carry into this one.
    clear();

    serviceNamePage.setExistingServiceNames(existedNames);

    newConnection = editedRow == null;
    if (!newConnection) {
      // init with the given data
      serviceNamePage.setServiceName(editedRow.fieldAt(0).getValue());

      protocolNumberPage.setProtocolNumber(
                ((SnmpInt)editedRow.fieldAt(1)).getIntValue());

      // Both the port pages and the ICMP pages are filled from the same fields 2 and 3, because
      // their meaning depends on the protocol. They are filled only when both fields are present;
      // fillRow sets both to null for protocols other than TCP, UDP and ICMP.
      if (editedRow.fieldAt(2) != null
          && editedRow.fieldAt(3)
              != null) {
        initiatorPortsPage.setPorts(
                editedRow.fieldAt(2).getValue());

        responderPortsPage.setPorts(
                editedRow.fieldAt(3).getValue());

        forwardICMPTypePage .setType(
                editedRow.fieldAt(2).getValue());

        reverseICMPTypePage.setType(
                editedRow.fieldAt(3).getValue());

      }

      // Field 4 counts as allowed only when its int value is 1, which matches the plain SnmpInt(1)
      // that fillRow falls back to.
      allowBroadcastsPage.setAllowBroadcasts(
                ((SnmpInt)editedRow.fieldAt(4)).getIntValue() == 1);

      commentPage.setComment((editedRow.fieldAt(5)).getValue());

      if(isClassFieldExist) {
    	  classNumberPage.setClassNumber(((SnmpInt)editedRow.fieldAt(6)).getIntValue());
      }
    }

    // start the wizard
    super.start();
  }

  // Determine is Finish button enabled or not.
  public boolean isFinishEnabled() {

      // if the new connection just allow linear moving
      // by Forward (Nex) button.
    return !newConnection
              || isLastPage();

  }

  /**
   * This method is called when the user clicks the Finish button.
   */
  public final void finish() {

    // Reset so the loop runs at least once; each next() returns whether the current page accepted
    // its input.
    isNextChecked = true;
    // Finish from a middle page steps forward through the remaining pages, so each one gets its
    // next() check. If one returns false, the loop stops on that page. Example: when editing,
    // Finish pressed on the name page steps through protocol, then the protocol's own pages, up to
    // the comment page.
    while(isNextChecked && !isLastPage()) {
      isNextChecked = next();
    }
    // The wizard finishes only when the walk reached the last page; otherwise it stays on the page
    // that refused.
    if(isLastPage()) {
        super.finish(); // finish the wizard
    }
 }

  /**
   * This method is called at the end of the wizard to fill in the given
   * services row with the collected information.
   * @param servicesRow the services row to be filled
   */
  public final void fillRow(final Row servicesRow) {

    servicesRow.setFieldAt(
            new SnmpDisplayString(serviceNamePage.getServiceName()),
            0);

    servicesRow.setFieldAt(
            new SnmpInt(protocolNumberPage.getProtocolNumber()),
            1);

    // Protocol 1 writes the ICMP type strings, 6 or 17 write the port strings, and any other
    // number clears fields 2 and 3 to null.
    switch (protocolNumberPage.getProtocolNumber()) {
      case ICMP:
        servicesRow.setFieldAt(
                new SnmpDisplayString(forwardICMPTypePage.getType()),
                2);
        servicesRow.setFieldAt(
                new SnmpDisplayString(reverseICMPTypePage.getType()),
                3);
        break;

      case TCP:
      case UDP:
        servicesRow.setFieldAt(
                new SnmpDisplayString(initiatorPortsPage.getPorts()),
                2);
        servicesRow.setFieldAt(
                new SnmpDisplayString(responderPortsPage.getPorts()),
                3);
        break;

      default:
        servicesRow.setFieldAt(null, 2);
        servicesRow.setFieldAt(null, 3);
    }

   // Computed only on the first call; later rows reuse these objects even if their field 4 carries
   // a different restriction.
   if (this.allowBroadcastsValue == null) {

     // When field 4 already carries a PolicyChoice restriction, choice 1 becomes the allowed value
     // and choice 0 the disabled one. Both new SnmpInts keep the restriction and the choice's
     // visible text.
     if (servicesRow.fieldAt(4) != null && servicesRow.fieldAt(4).
                                    getPolicyRestriction() != null
                  && servicesRow.fieldAt(4).
                                getPolicyRestriction() instanceof
                                            PolicyChoice) {
               PolicyChoice allowChoice = (PolicyChoice) servicesRow.fieldAt(4).
                                                    getPolicyRestriction();
     allowBroadcastsValue = new SnmpInt (allowChoice.choiceAt(1).getValue (),
                                                allowChoice, allowChoice.choiceAt(1).
                                                            getVisibleValue ());
     disabledBroadcastsValue = new SnmpInt(allowChoice.choiceAt(0).getValue(),
                                 allowChoice, allowChoice.choiceAt(0).getVisibleValue());
   } else {
     // Without such a restriction, plain 1 and 0 are used, the same values start() compares
     // against.
     allowBroadcastsValue = new SnmpInt(1 );
     disabledBroadcastsValue =
                      new SnmpInt(0);
   }
}

    // The cached object itself is stored in the row, so rows filled by this wizard share the same
    // field 4 instances.
    servicesRow.setFieldAt(allowBroadcastsPage.isBroadcastsAllow()
                           ? this.allowBroadcastsValue :
                           this.disabledBroadcastsValue,
                           4);

    servicesRow.setFieldAt(
            new SnmpDisplayString(commentPage.getComment()),
            5);

     // Field 6 is written only when the classification page exists.
     if (isClassFieldExist) {
         servicesRow.setFieldAt(
                 new SnmpInt(classNumberPage.getClassNumber()),
                 6);
     }

  }


  /**
   * This method is called when the user cliks the Cancel button.
   */
  public final void cancel() {
      // Pages are emptied before the dialog closes, so no entered data remains after a cancel.
      clear();
      super.cancel();
  }


  /**
   * This method is called to clear
   * all operations to the original state.
   */
 public void clear() {

   serviceNamePage.clear();
   protocolNumberPage.clear();
   initiatorPortsPage.clear();
   responderPortsPage.clear();
   forwardICMPTypePage.clear();
   reverseICMPTypePage.clear();
   allowBroadcastsPage.clear();
   commentPage.clear();
   // Without the class field, classNumberPage is null, hence the guard.
   if (isClassFieldExist) classNumberPage.clear();

  }

  /**
   * Sets the protocol number so the wizard can move between the ports
   * or the icmp type pages.
   */
  final void setProtocolNumber(int protocolNumber) {

    // The links stay set between calls, so each case overwrites the links an earlier protocol may
    // have changed, in particular the back link of the classification or comment page.
    switch(protocolNumber) {
      // TCP route: protocol, initiator ports, responder ports, then straight to classification, or
      // to comment when there is none, skipping broadcasts.
      case TCP :
        setNextPageName("protocolNumberPage", "initiatorPortsPage");
        setPrevPageName("initiatorPortsPage", "protocolNumberPage");
        setNextPageName("responderPortsPage", (isClassFieldExist) ? "classNumberPage" : "commentPage");
        setPrevPageName((isClassFieldExist) ? "classNumberPage" : "commentPage", "responderPortsPage");
        break;

      // UDP route: the same port pages, but responder ports goes on to broadcasts, restoring the
      // link that the TCP case replaced.
      case UDP :
        setNextPageName("protocolNumberPage", "initiatorPortsPage");
        setPrevPageName("initiatorPortsPage", "protocolNumberPage");
        setNextPageName("responderPortsPage", "allowBroadcastsPage");
        setPrevPageName("allowBroadcastsPage", "responderPortsPage");
        setPrevPageName((isClassFieldExist) ? "classNumberPage" : "commentPage", "allowBroadcastsPage");
        break;

      // ICMP route: protocol, forward ICMP, reverse ICMP, broadcasts. The back link of the
      // broadcasts page points at reverse ICMP.
      case ICMP:
        setNextPageName("protocolNumberPage", "forwardICMPTypePage");
        setPrevPageName("allowBroadcastsPage", "reverseICMPTypePage");
        setPrevPageName("forwardICMPTypePage", "protocolNumberPage");
        setPrevPageName((isClassFieldExist) ? "classNumberPage" : "commentPage", "allowBroadcastsPage");
        break;

      // Any other protocol goes from the protocol page straight to broadcasts and back, skipping
      // the port and ICMP pages.
      default:
        setNextPageName("protocolNumberPage", "allowBroadcastsPage");
        setPrevPageName("allowBroadcastsPage", "protocolNumberPage");
        setPrevPageName((isClassFieldExist) ? "classNumberPage" : "commentPage", "allowBroadcastsPage");
        break;
    }
  }



   /**
    * Returns the shortcut descrribing the service.
    * @return the shortcot of the wizard
    */
  public final String getOverview() {

    // One line per page, each ended by a newline. Only the page pair that matches the protocol is
    // included, as in fillRow. The comment page is not part of the summary.
    StringBuffer overview = new StringBuffer();

    overview.append(serviceNamePage.toString());
    overview.append('\n');
    overview.append(protocolNumberPage.toString());
    overview.append('\n');

    switch (protocolNumberPage.getProtocolNumber()) {
      case ICMP:
        overview.append(forwardICMPTypePage.toString ());
        overview.append('\n');
        overview.append(reverseICMPTypePage.toString ());
        overview.append('\n');
        break;

      case TCP :
      case UDP :
        overview.append(initiatorPortsPage.toString ());
        overview.append('\n');
        overview.append(responderPortsPage.toString ());
        overview.append('\n');

        break;

      default :
    }

    overview.append(allowBroadcastsPage.toString());
    overview.append('\n');

    if (isClassFieldExist) {
      overview.append(classNumberPage.toString ());
      overview.append('\n');
    }

    return overview.toString();
  }
}
