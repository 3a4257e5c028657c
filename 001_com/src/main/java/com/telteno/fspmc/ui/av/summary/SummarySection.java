/*
 * Builds one section of the summary from its XML definition. It has a heading whose text is a
 * resource pattern filled with the values of "title-param" function calls, followed by item rows
 * built from the element's child elements. insertInto places the heading and then each item on
 * consecutive grid rows and returns the next free row to the caller. update refreshes the
 * inherited state, then the title and link, then every item. dispose releases the items before the
 * superclass.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactoryImpl;

import java.awt.Container;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Section of the AV Summary panel.
 */
@SuppressWarnings("serial")
final class SummarySection extends AbstractSummaryItem {
	/**
	 * Resource pattern chosen by the section's "name-id" attribute. It is used as a MessageFormat
	 * pattern on every update.
	 */
	private final String title;
	private final FLabel titleLabel;
	/**
	 * One call per "title-param" child, in document order. Their values fill the placeholders {0},
	 * {1} and so on of the title.
	 */
	private final List<FunctionCall> titleParams;
	/**
	 * Set only when AutodiscoverWindowsHostsLink decides the section needs it. If set, it takes
	 * the place of the inherited link in the heading row.
	 */
	private final Link autodiscoverLink;
	private final List<SummaryItem> items;
	
	/**
	 * Constructor.
	 * @param fspmc FSPMC instance.
	 */
	SummarySection(final FspmcApi fspmc, final CustomGuiMode ui, final CustomGuiModeView view,
			final Element sectionElement, final boolean domainSummary) {
		super(fspmc, ui, view, sectionElement);
		autodiscoverLink = AutodiscoverWindowsHostsLink.createLinkIfNeeded(fspmc, sectionElement);
		title = getCommonObjectsFactory().getResourceStringByAttr(sectionElement, "name-id");
		// The label is created without text and gets text only in updateTitle, so the heading
		// stays blank until the first update.
		titleLabel = UiUtils.createHeading2Label(null);
		titleParams = createParams(sectionElement);
		items = createItems(sectionElement, domainSummary);
	}

	/**
	 * Create the items of the section.
	 * @param sectionElement Definition element of the section.
	 * @return List of the summary items of the section.
	 */
	private List<SummaryItem> createItems(final Element sectionElement, final boolean domainSummary) {
		final List<SummaryItem> items = new ArrayList<>();
		final NodeList itemElements = sectionElement.getChildNodes();
		// Node names are matched exactly. An element with an unknown name creates no item and is
		// skipped without notice.
		for (int i = 0; i < itemElements.getLength(); ++i) {
			// Only element children are items; text and comment nodes are skipped.
			if (!(itemElements.item(i) instanceof Element)) {
				continue;
			}
			final Element item = (Element)itemElements.item(i);
			final String nodeName = item.getNodeName();
			if ("policy-status".equals(nodeName)) {
				items.add(new PolicyStatusItem(fspmc, ui, item));
			} else if ("virus-db-update-info".equals(nodeName)) {
				items.add(new VirusDbUpdateInfoItem(fspmc, ui, view, item));
			} else if ("db-update-info".equals(nodeName)) {
				items.add(new DbUpdateInfoItem(fspmc, ui, view, item));
			} else if ("autoregs-info".equals(nodeName)) {
				// In read-only sessions the autoregs info and host policy status items are left
				// out entirely, not disabled.
				if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
					items.add(new AutoregInfoItem(fspmc, ui, view, item));
				}
			} else if ("host-policy-status".equals(nodeName)) {
				if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
					// domainSummary chooses between the domain and the host variant of the item.
					// The host virus DB update info below uses the same choice.
					items.add((domainSummary) ? new HostPolicyStatusDomainItem(fspmc, ui, view, item) : new HostPolicyStatusHostItem(fspmc, ui, view, item));
				}
			} else if ("function-item".equals(nodeName)) {
				items.add(new FunctionItem(fspmc, ui, view, item));
			} else if ("alert-summary".equals(nodeName)) {
				items.add(new AlertSummaryItem(fspmc, ui, view, item));
			} else if ("host-virus-db-update-info".equals(nodeName)) {
				items.add((domainSummary) ? new HostVirusDbUpdateInfoDomainItem(fspmc, ui, view, item) : new HostVirusDbUpdateInfoHostItem(fspmc, ui, view, item));
			}
		}
		return items;
	}
	
	/**
	 * Create the list of parameters of the title.
	 * @param sectionElement Definition element of the section.
	 * @return List of functions defining the parameters.
	 */
	private List<FunctionCall> createParams(final Element sectionElement) {
		final List<FunctionCall> params = new ArrayList<>();
		// One host property factory is shared by all title parameter calls of this section.
		final HostPropertyFactoryImpl hostPropertyFactory = new HostPropertyFactoryImpl(fspmc, ui.getGuiModeDefinition());
		for (final Element titleParamElement : DomFacade.getChildrenByName(sectionElement, "title-param")) {
			params.add(getCommonObjectsFactory().createFunctionCall(DomFacade.getChildByName(titleParamElement, "call"), hostPropertyFactory, null));
		}
		return params;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int insertInto(final Container container, int yPos) {
		// The heading takes exactly one row and shows the autodiscover link when there is one,
		// otherwise the inherited link. Each item then returns its next free row. For example,
		// starting at row 3 with two one-row items returns 6.
		AVSummaryRow.insertTitleLabel(titleLabel, (autodiscoverLink != null) ? autodiscoverLink : getLink(), container, yPos++);
		for (final SummaryItem item : items) {
			yPos = item.insertInto(container, yPos);
		}
		return yPos;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update() {
		super.update();
		updateTitle();
		updateLink();
		for (final SummaryItem item : items) {
			item.update();
		}
	}
	
	/**
	 * Update the section title.
	 */
	private void updateTitle() {
		// MessageFormat puts the parameter values into the placeholders. For example, a pattern
		// "Hosts in {0}" with one call returning "Sales" gives "Hosts in Sales". Single quotes in
		// the pattern follow MessageFormat's quoting rules.
		titleLabel.setText(MessageFormat.format(title, getTitleParamValues()));
	}
	
	/**
	 * Get the parameter values of the section title.
	 * @return Current parameter values of the section title.
	 */
	private Object[] getTitleParamValues() {
		// The values are read again from every call on each update, in titleParams order, so the
		// heading follows changes in the underlying data.
		final List<Object> paramValues = new ArrayList<>();
		for (final FunctionCall call : titleParams) {
			paramValues.add(call.getValue());
		}
		return paramValues.toArray(new Object[paramValues.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// Items are released first, then the state inherited from the superclass.
		for (final SummaryItem item : items) {
			item.dispose();
		}
		super.dispose();
	}
}
