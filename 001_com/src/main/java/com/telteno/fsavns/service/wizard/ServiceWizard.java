/*
 * Drives a multi-page dialog that creates or edits one row of a services table. start loads an
 * existing row into the pages, or defaults for a new service, and fillRow writes the pages back
 * into a row. Which pages appear depends on the protocol number: ProtocolNumberPage reports it
 * through setProtocolNumber, which rewires next and previous links so the port pages or the ICMP
 * type pages are shown or skipped. getOverview and fillRow follow the same protocol cases, so the
 * summary and the written row match the route taken.
 */
package com.telteno.fsavns.service.wizard;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.util.List;

public final class ServiceWizard extends WizardDialog {

  private ServiceNamePage serviceNamePage = null;
  private ProtocolNumberPage protocolNumberPage = null;
  private PortsPage initiatorPortsPage = null;
  private PortsPage responderPortsPage = null;
  private ICMPTypePage forwardICMPTypePage = null;
  private ICMPTypePage reverseICMPTypePage = null;
  private AllowBroadcastsPage allowBroadcastsPage = null;
  private ClassificationPage classNumberPage = null;
  private ExtraFilteringPage extraFilteringPage = null;
  private CommentPage commentPage = null;
  /**
   * Default column values indexed like the row's fields; start reads elements 4 and 7 for a new
   * service, so the array then needs at least eight entries.
   */
  private SnmpVar defaults[] = null;

  /**
   * Shared with ServiceWizardPage.next, which sets it to true; finish uses it to stop walking
   * forward once a next call fails.
   */
  boolean isNextChecked = true;
  /**
   * True when start got no row; decides whether Finish is offered on every page or only on the
   * last.
   */
  boolean newConnection = false;

  public ServiceWizard(final GUIManagerInt guiManager, final SnmpVar dflts[]) {
    super(guiManager.getMainWindow(), ResourceUtils.getResourceString("title"));

    defaults = dflts;
    serviceNamePage = new ServiceNamePage(guiManager,
      ResourceUtils.getResourceString("serviceNameTitle"),
      ResourceUtils.getResourceString("serviceNameHelp"));
    protocolNumberPage = new ProtocolNumberPage(this,
      ResourceUtils.getResourceString("protocolNumberTitle"),
      ResourceUtils.getResourceString("protocolNumberHelp"),
      guiManager);
    initiatorPortsPage = new PortsPage(0,
      guiManager,
      ResourceUtils.getResourceString("initiatorPortsTitle"),
      ResourceUtils.getResourceString("initiatorPortsHelp"));
    responderPortsPage = new PortsPage(1,
      guiManager,
      ResourceUtils.getResourceString("responderPortsTitle"),
      ResourceUtils.getResourceString("responderPortsHelp"));
    forwardICMPTypePage = new ICMPTypePage(0,
      guiManager,
      ResourceUtils.getResourceString("forwardICMPTypeTitle"),
      ResourceUtils.getResourceString("forwardICMPTypeHelp"),
      true);
    reverseICMPTypePage = new ICMPTypePage(1,
      guiManager,
      ResourceUtils.getResourceString("reverceICMPTypeTitle"),
      ResourceUtils.getResourceString("reverceICMPTypeHelp"),
      false);
    allowBroadcastsPage = new AllowBroadcastsPage(
      ResourceUtils.getResourceString("allowBroadcastsTitle"),
      ResourceUtils.getResourceString("allowBroadcastsHelp"));
    classNumberPage = new ClassificationPage(
      ResourceUtils.getResourceString("classNumberTitle"),
      ResourceUtils.getResourceString("classNumberHelp"),
      guiManager);
    extraFilteringPage = new ExtraFilteringPage(
      ResourceUtils.getResourceString("extraFilteringTitle"),
      ResourceUtils.getResourceString("extraFilteringHelp"));
    commentPage = new CommentPage(ResourceUtils.getResourceString("commentTitle"),
      ResourceUtils.getResourceString("commentHelp"));
    // Pages are registered under these names, which setNextPageName and setPrevPageName use to
    // reroute the flow.
    addPage(serviceNamePage, "serviceNamePage");
    addPage(protocolNumberPage, "protocolNumberPage");
    addPage(initiatorPortsPage, "initiatorPortsPage");
    addPage(responderPortsPage, "responderPortsPage");
    addPage(forwardICMPTypePage, "forwardICMPTypePage");
    addPage(reverseICMPTypePage, "reverseICMPTypePage");
    addPage(allowBroadcastsPage, "allowBroadcastsPage");
    addPage(classNumberPage, "classNumberPage");
    addPage(extraFilteringPage, "extraFilteringPage");
    addPage(commentPage, "commentPage");

    // protocol number is needed to determine next page
    setNextPageName("responderPortsPage", "allowBroadcastsPage");
  }

  /**
   * Resets every page, then either loads the edited row or seeds the two option pages from
   * defaults; the dialog starts only after the pages hold their values.
   */
  public void start(final List existedUppercaseNames, final Row editedRow) {
    clear();
    serviceNamePage.setExistingUppercaseServiceNames(existedUppercaseNames);

    newConnection = (editedRow == null);
    if (!newConnection) {
      serviceNamePage.setServiceName(editedRow.fieldAt(0).getValue());
      protocolNumberPage.setProtocolNumber(editedRow.fieldAt(1).getValue());
      // Columns 2 and 3 hold either port lists or ICMP types depending on the protocol, so both
      // page pairs get the same values and only the pair the protocol routes to is used later.
      if (editedRow.fieldAt(2) != null && editedRow.fieldAt(3) != null) {
        initiatorPortsPage.setPorts(editedRow.fieldAt(2).getValue());
        responderPortsPage.setPorts(editedRow.fieldAt(3).getValue());

        forwardICMPTypePage.setType(editedRow.fieldAt(2).getValue());
        reverseICMPTypePage.setType(editedRow.fieldAt(3).getValue());
      }
      allowBroadcastsPage.setValue(editedRow.fieldAt(4));
      // Column 5, the comment, is kept on the name page, not on commentPage.
      serviceNamePage.setComment(editedRow.fieldAt(5).getValue());
      classNumberPage.setClassNumber(editedRow.fieldAt(6).getValue());
      extraFilteringPage.setValue(editedRow.fieldAt(7));
    } else {
      allowBroadcastsPage.setValue(defaults[4]);
      extraFilteringPage.setValue(defaults[7]);
    }

    super.start();
  }

  /**
   * An edited service can be finished from any page; a new one only from the last page.
   */
  public boolean isFinishEnabled() {
    return !newConnection || isLastPage();
  }

  /**
   * Advances page by page until the last page or until a next call returns false; the base finish
   * runs only when the last page is reached, so a page that rejects its input keeps the dialog
   * open on it.
   */
  @Override
  public void finish() {
    isNextChecked = true;
    while (isNextChecked && !isLastPage()) {
      isNextChecked = next();
    }

    if (isLastPage()) {
      super.finish();
    }
  }

  /**
   * For "6" the route is protocol, initiator ports, responder ports, class number, skipping
   * broadcasts; "17" goes through the port pages and then broadcasts; "1" goes to the forward ICMP
   * type page, and broadcasts leads back to the reverse one; any other value jumps from protocol
   * straight to broadcasts. Only the named links are replaced, so links set by an earlier call
   * stay.
   */
  void setProtocolNumber(final String protocolNumber) {
    if (ObjectUtils.equal(protocolNumber, "6")) {
      setNextPageName("protocolNumberPage", "initiatorPortsPage");
      setPrevPageName("initiatorPortsPage", "protocolNumberPage");
      setNextPageName("responderPortsPage", "classNumberPage");
      setPrevPageName("classNumberPage", "responderPortsPage");
    } else if (ObjectUtils.equal(protocolNumber, "17")) {
      setNextPageName("protocolNumberPage", "initiatorPortsPage");
      setPrevPageName("initiatorPortsPage", "protocolNumberPage");
      setNextPageName("responderPortsPage", "allowBroadcastsPage");
      setPrevPageName("allowBroadcastsPage", "responderPortsPage");
      setPrevPageName("classNumberPage", "allowBroadcastsPage");
    } else if (ObjectUtils.equal(protocolNumber, "1")) {
      setNextPageName("protocolNumberPage", "forwardICMPTypePage");
      setPrevPageName("allowBroadcastsPage", "reverseICMPTypePage");
      setPrevPageName("forwardICMPTypePage", "protocolNumberPage");
      setPrevPageName("classNumberPage", "allowBroadcastsPage");
    } else {
      setNextPageName("protocolNumberPage", "allowBroadcastsPage");
      setPrevPageName("allowBroadcastsPage", "protocolNumberPage");
      setPrevPageName("classNumberPage", "allowBroadcastsPage");
    }
  }

  /**
   * Adds one line per page in the same protocol cases as the route: port pages for "6" and "17",
   * ICMP pages for "1", broadcasts for every value except "6"; commentPage adds no line.
   */
  public String getOverview() {
    final StringBuilder overview = new StringBuilder();

    overview.append(serviceNamePage.toString());
    overview.append('\n');

    overview.append(protocolNumberPage.toString());
    overview.append('\n');

    final String protocolNumber = protocolNumberPage.getProtocolNumber();
    if (ObjectUtils.equal(protocolNumber, "6")
      || ObjectUtils.equal(protocolNumber, "17")) {
      overview.append(initiatorPortsPage.toString());
      overview.append('\n');

      overview.append(responderPortsPage.toString());
      overview.append('\n');
    } else if (ObjectUtils.equal(protocolNumber, "1")) {
      overview.append(forwardICMPTypePage.toString());
      overview.append('\n');

      overview.append(reverseICMPTypePage.toString());
      overview.append('\n');
    }

    if (ObjectUtils.notEqual(protocolNumber, "6")) {
      overview.append(allowBroadcastsPage.toString());
      overview.append('\n');
    }

    overview.append(classNumberPage.toString());
    overview.append('\n');

    overview.append(extraFilteringPage.toString());
    overview.append('\n');

    return overview.toString();
  }

  /**
   * Columns 2 and 3 get ports, ICMP types or null by protocol, matching how start reads them back;
   * the comment from the name page goes to column 5, written last.
   */
  public void fillRow(final Row servicesRow) {
    servicesRow.setFieldAt(new SnmpDisplayString(serviceNamePage.getServiceName()),
      0);
    servicesRow.setFieldAt(new SnmpInt(protocolNumberPage.getProtocolNumber()),
      1);
    final String protocolNumber = protocolNumberPage.getProtocolNumber();
    if (ObjectUtils.equal(protocolNumber, "6")
      || ObjectUtils.equal(protocolNumber, "17")) {
      servicesRow.setFieldAt(new SnmpDisplayString(initiatorPortsPage.getPorts()),
        2);
      servicesRow.setFieldAt(new SnmpDisplayString(responderPortsPage.getPorts()),
        3);
    } else if (ObjectUtils.equal(protocolNumber, "1")) {
      servicesRow.setFieldAt(new SnmpDisplayString(forwardICMPTypePage.getType()),
        2);
      servicesRow.setFieldAt(new SnmpDisplayString(reverseICMPTypePage.getType()),
        3);
    } else {
      servicesRow.setFieldAt(null, 2);
      servicesRow.setFieldAt(null, 3);
    }
    servicesRow.setFieldAt(allowBroadcastsPage.getValue(),
      4);
    servicesRow.setFieldAt(new SnmpInt(classNumberPage.getClassNumber()),
      6);
    servicesRow.setFieldAt(extraFilteringPage.getValue(),
      7);
    servicesRow.setFieldAt(new SnmpString(serviceNamePage.getComment()),
      5);
  }

  @Override
  public void cancel() {
    // Pages are cleared before the base cancel so entered values do not linger in the dialog.
    clear();
    super.cancel();
  }

  @Override
  public void clear() {
    serviceNamePage.clear();
    protocolNumberPage.clear();
    initiatorPortsPage.clear();
    responderPortsPage.clear();
    forwardICMPTypePage.clear();
    reverseICMPTypePage.clear();
    allowBroadcastsPage.clear();
    classNumberPage.clear();
    extraFilteringPage.clear();
    commentPage.clear();
  }

}
