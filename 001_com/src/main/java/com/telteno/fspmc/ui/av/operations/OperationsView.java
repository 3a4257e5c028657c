/*
 * Builds an operations page from an XML tab node and keeps its operation editors running while the
 * page is shown. initUi passes the node to createOperationEditors, which turns each element child
 * whose oid resolves to a MIB node into an AVOperationEditor. It registers those editors in one
 * shared context and lays out the parts of their components as row blocks in mainPanel.
 * updateEditor starts or restarts the editors, and it runs on view and domain-selection changes
 * only while this view is current; dispose stops the editors before the base view is torn down.
 */
package com.telteno.fspmc.ui.av.operations;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.Context;
import com.telteno.common.app.impl.SimpleContext;
import com.telteno.common.app.impl.resolver.LinkedContextModuleResolver;
import com.telteno.common.awt.FGridBagConstraints.Anchor;
import com.telteno.common.awt.FGridBagConstraints.Fill;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.GroupSeparator;
import com.telteno.common.awt.UiUtils;
import com.telteno.fsa.extension.StartException;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.SinglePageView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class OperationsView displays operations view.
 *
 * @see SinglePageView
 */
public final class OperationsView extends SinglePageView {

    /** Constant view identifier. */
    public static final String VIEW_ID = "operations";

    /** List of operation editors. */
    private final List<AVOperationEditor> editors = new ArrayList<AVOperationEditor>();

    /** Main panel. */
    private final FPanel mainPanel = new FPanel(new FGridBagLayout());

    /**
     * Constructor.
     *
     * @param fspmc fspmc API
     * @param ui    UI
     * @param tabNode tab node
     */
    public OperationsView(final FspmcApi fspmc, final CustomGuiMode ui, final Element tabNode) {
        super(fspmc, ui, tabNode);

        mainPanel.setOpaque(false);
        // The page heading spans columns 0 to 3 of row 0; editor blocks start at row 1.
        mainPanel.add(getPageHeading(), FGridBagLayout.getSharedConstraints(0, 0, 4, 1, 1,
                0, Anchor.GB_NORTHWEST, Fill.GB_HORIZONTAL, 0, 0, 0, 0));
    }

    /** {@inheritDoc} */
    @Override
    public String getId() {
        return VIEW_ID;
    }

    /** {@inheritDoc} */
    @Override
    public void initUi(final Element tabNode) {
        super.initUi(tabNode);

        createOperationEditors(tabNode);
    }

    /**
     * Creates operation editors from XML node.
     *
     * @param settingsTree XML node
     */
    private void createOperationEditors(final Node settingsTree) {

        final NodeList operationNodes = settingsTree.getChildNodes();

        for (int i = 0; i < operationNodes.getLength(); i++) {
            // Only element children are operations; text and comment nodes between them are
            // skipped.
            if (operationNodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            final Element operationNode = (Element) operationNodes.item(i);
            final String oid = getOperationAttr(operationNode, "oid");
            // The oid attribute picks both the MIB and the node inside it, taken at the MIB's
            // latest version; an operation whose MIB or node is not found gets no editor.
            final MIB mib = fspmc.getMibManagerPrv().getMib(oid);

            MIBNode mibNode = null;
            if (mib != null) {
                mibNode = mib.getNode(oid, mib.getLatestVersion());
            }
            if (mibNode != null) {
                // Each *-id attribute is a resource key suffix, resolved by getOperationString.
                String title = getOperationAttr(operationNode, "title-id");
                title = getOperationString(title);
                String action = getOperationAttr(operationNode, "action-id");
                action = getOperationString(action);
                String help = getOperationAttr(operationNode, "help-id");
                help = getOperationString(help);

                final Icon icon = getGuiModeIcon(operationNode);

                final AVOperationEditor editor = new AVOperationEditor(mibNode, title, action, help, icon);
                editors.add(editor);
            }
        }
        final int editorsCount = editors.size();
        // One context holds all editors and resolves other modules through the application
        // context.
        final Context context = new SimpleContext(new LinkedContextModuleResolver(
                fspmc.getContext()), editorsCount);

        int add = 1;
        for (int i = 0; i < editorsCount; i++) {
            // Block start row: add begins at 1, grows by i*3 and by one per separator. With three
            // editors, blocks start at rows 1, 5 and 12, each taking title, help and button rows
            // with a separator after; GridBagLayout gives the empty rows in between no height.
            add += i * 3;

            final AVOperationEditor editor = editors.get(i);
            context.registerModule(AVOperationEditor.MODULE_ID, editor);

            // The component's parts go into mainPanel's grid instead of the component itself, so
            // all editors share the same column widths.
            final AVOperationEditorComponent component = (AVOperationEditorComponent) editor.getComponent();
            mainPanel.add(component.getTitleLabel(), FGridBagLayout.getSharedConstraints(0, add, 3, 1, 0, 0,
                    Anchor.GB_NORTHWEST, Fill.GB_NONE, 10, 16, 0, 0));
            mainPanel.add(component.getHelpLabel(), FGridBagLayout.getSharedConstraints(0, 1 + add, 2, 1, 0, 0,
                    Anchor.GB_NORTHWEST, Fill.GB_NONE, 8, 32, 0, 0));

            // Only the last block's button row gets vertical weight 1, so spare height falls below
            // the final editor and the blocks stay at the top.
            double endH = 0;
            if (i + 1 == editorsCount) {
                endH = 1;
            }

            mainPanel.add(component.getActionButton(), FGridBagLayout.getSharedConstraints(0, 2 + add, 1, 1, 0, endH,
                    Anchor.GB_NORTHWEST, Fill.GB_HORIZONTAL, 8, 32, 0, 0));
            mainPanel.add(component.getCancelButton(), FGridBagLayout.getSharedConstraints(1, 2 + add, 1, 1, 0, endH,
                    Anchor.GB_NORTHWEST, Fill.GB_NONE, 8, 8, 0, 0));
            // Adding the cancel button's top inset to the status label's top inset lines the label
            // text up with the button content.
            mainPanel.add(component.getStatusLabel(), FGridBagLayout.getSharedConstraints(2, 2 + add, 1, 1, 0, endH,
                    Anchor.GB_NORTHWEST, Fill.GB_NONE, 8 + component.getCancelButton().getInsets().top, 16, 0, 16));

            mainPanel.add(component.getTitleLabel(), FGridBagLayout.getSharedConstraints(0, add, 3, 1, 0, 0,
                    Anchor.GB_NORTHWEST, Fill.GB_NONE, 10, 16, 0, 0));

            // A separator follows each block except the last, in the row after its buttons.
            if (i + 1 < editorsCount) {
                mainPanel.add(new GroupSeparator(), FGridBagLayout.getSharedConstraints(0, 3 + add, 3, 1, 0, 0,
                        Anchor.GB_NORTHWEST, Fill.GB_HORIZONTAL, 10, 32, 0, 0));

                add++;
            }
        }

        // Glue in column 3 with horizontal weight takes spare width, so the editor columns keep
        // their preferred sizes.
        mainPanel.add(UiUtils.createGlue(), FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 1, 0,
                Anchor.GB_NORTHWEST, Fill.GB_NONE, 0, 0, 0, 0));

        updatePageHeading();
    }

    /**
     * Returns the value of an operation attribute.
     *
     * @param operationNode operation node
     * @param attrName      attribute name
     * @return attribute value
     */
    private String getOperationAttr(final Node operationNode, final String attrName) {
        final Node node = operationNode.getAttributes().getNamedItem(attrName);
        // Null when the attribute is absent.
        return node != null ? node.getNodeValue() : null;
    }

    /**
     * Returns the value of an operation string.
     *
     * @param resourceId resource identifier
     * @return string value
     */
    private String getOperationString(final String resourceId) {
        // Keys get the prefix "operations.", e.g. title-id "reset" is looked up as
        // "operations.reset" in the GUI mode resources.
        return ui.getGuiModeDefinition().getResourceString("operations." + resourceId);
    }

    /** {@inheritDoc} */
    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    /** {@inheritDoc} */
    @Override
    public void updateEditor() {
        // Walks the editors from last to first; editors already started are restarted, the others
        // are started.
        int i = editors.size();

        while (--i >= 0) {
            AVOperationEditor editor = editors.get(i);

            // A StartException is swallowed so one failing editor does not stop the rest; that
            // editor stays unstarted and start is tried again on the next call.
            try {
                if (editor.isStarted()) {
                    editor.restart();
                } else {
                    editor.start();
                }
            } catch (final StartException ignored) {
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void viewChanged() {
        super.viewChanged();

        // Editors are refreshed only while this view is the current one.
        if (isCurrentView()) {
            updateEditor();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void domainSelectionChanged() {
        super.domainSelectionChanged();

        //If visible, update.
        if (isCurrentView()) {
            updateEditor();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void dispose(final boolean exiting) {

        // Every editor is stopped, last to first, before the base view disposes itself.
        int i = editors.size();
        while (--i >= 0) {
            final AVOperationEditor editor = editors.get(i);
            editor.stop();
        }

        super.dispose(exiting);
    }
}// class OperationsView
