/*
 * Shows a panel of operation editors for the selected domain, one editor per operation listed in
 * the operations section of the settings. initUI reads each operation's oid, looks up its MIB node
 * and builds an AVOperationEditor with strings from the package resource bundle. It then moves
 * each editor's title, help, buttons and status label into one shared grid panel. When this view
 * becomes current, or when the domain selection changes while it is current, each editor is
 * started on first use and restarted afterwards. dispose stops them all, and only a single domain
 * selection is supported.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.Context;
import com.telteno.common.app.impl.SimpleContext;
import com.telteno.common.app.impl.resolver.LinkedContextModuleResolver;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.extension.StartException;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.JComponent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An operations view implementation used by {@link AVUI}.
 */
public final class AVOperationsView extends AVView {
    public static final String VIEW_ID = "AV.OperationsView";
    private AVViewTitlePanel titlePanel;
    private FArrayList editors = new FArrayList();
    private AVSplitPanel splitPanel;
    private FPanel upPanel, mainPanel;

    /**
     * Creates a new view.
     * @param fsa {@link FsaPrivateApi}
     */
    AVOperationsView(FsaPrivateApi fsa) {
        super(fsa);
        // The panels must exist before initUI adds editor parts to upPanel.
        createUI();
    }

    public String getID() {
        return VIEW_ID;
    }

    private void createUI() {
        FancyBorder fancyBorder = new FancyBorder(1,
            AVLF.panelGradientColor1, AVLF.panelGradientColor2, AVLF.panelGradientAltColor, true);

        // The title is first built with an empty selection argument; updateTitleLabel later puts
        // in the selected domains.
        titlePanel = new AVViewTitlePanel(Resources.get("title", ""), null);
        upPanel = new FPanel(new FGridBagLayout());
        upPanel.setOpaque(false);
        upPanel.add(titlePanel, FGridBagLayout.getSharedConstraints(0, 0, 4, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            0, 0, 0, 0, 0, 0));
        splitPanel = new AVSplitPanel(upPanel, true);
        splitPanel.setHelp(Resources.get("help"));
        splitPanel.setOpaque(false);
        mainPanel = new FPanel(new BorderLayout(0, 5));
        mainPanel.setBorder(fancyBorder);
        mainPanel.setOpaque(false);

        mainPanel.add(splitPanel, BorderLayout.CENTER);
        // Adding titlePanel to mainPanel takes it out of upPanel, since a Swing component has one
        // parent, so the title shows above the split panel and row 0 of upPanel stays empty.
        mainPanel.add(titlePanel, BorderLayout.NORTH);
    }

    /**
     * Creates the editors hierarchy from config root element.
     *
     * @param rootNode the root element.
     */
    void initUI(Element rootNode) {
        super.initUI(rootNode);
        Node operationsTree = rootNode.getElementsByTagName("operations").item(0);
        createOperationEditors(operationsTree);
    }

    /**
     * Creates the {@link AVOperationEditor}s from the specified node of the settings tree.
     *
     * @param settingsTree a child node of the settings root element.
     */
    private void createOperationEditors(Node settingsTree) {
        // Each child element must carry oid, title-id, action-id and help-id attributes.
        NodeList operationNodes = settingsTree.getChildNodes();
        for (int i = 0; i < operationNodes.getLength(); i++) {
            Node operationNode = operationNodes.item(i);
            // Whitespace text and comments between the operation elements are skipped.
            if (operationNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String oid = getOperationAttr(operationNode, "oid");
            MIB mib = fsa.getMIBManagerPrv().getMIB( oid );
            MIBNode mibNode = null;
            // An operation whose MIB or node can't be found for its oid gets no editor; the node
            // is taken from the MIB's latest version.
            if (mib != null) {
                mibNode = mib.getNode(oid, mib.getLatestVersion());
            }
            if (mibNode != null) {
                String title = getOperationString(getOperationAttr(operationNode, "title-id"));
                String action = getOperationString(getOperationAttr(operationNode, "action-id"));
                String help = getOperationString(getOperationAttr(operationNode, "help-id"));
                AVOperationEditor editor = new AVOperationEditor(mibNode, title, action, help);
                editors.add(editor);
            }
        }

        int editorsCount = editors.size();
        // All editors are registered under the same MODULE_ID in one context linked to the
        // application context.
        Context context = new SimpleContext(
                new LinkedContextModuleResolver(fsa.getContext()), editorsCount);
        int add = 1;
        for (int i = 0; i < editorsCount; i++) {
            // add is the first grid row of editor i. The first editor takes rows 1 to 4 (title,
            // help, buttons, separator), and the separator step makes add 2. The second editor
            // then gets 2+3=5 and takes rows 5 to 8, and the third starts at 6+6=12. Grid rows
            // with no component take no space.
            add += (i * 3);
            AVOperationEditor editor = (AVOperationEditor)editors.get(i);
            context.registerModule(AVOperationEditor.MODULE_ID, editor);
            // The editor's own component panel is not added anywhere; its parts are moved into
            // upPanel instead.
            AVOperationEditorComponent component = (AVOperationEditorComponent) editor.getComponent();

            upPanel.add(component.getTitleLabel(), FGridBagLayout.getSharedConstraints(0, 0 + add, 3, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));
            upPanel.add(component.getHelpLabel(), FGridBagLayout.getSharedConstraints(0, 1 + add, 2, 1, 0 , 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 30, 5, 5, 0, 0));

            double endH = 0.0;
            // Only the last editor's bottom row gets weighty 1, which gives it the spare height
            // and keeps the editors packed at the top.
            if ((i + 1) == editorsCount)
                endH = 1;
            upPanel.add(component.getActionButton(), FGridBagLayout.getSharedConstraints(0, 2 + add, 1, 1, 0, endH, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 5, 30, 15, 5, 0, 0));
            upPanel.add(component.getCancelButton(), FGridBagLayout.getSharedConstraints(1, 2 + add, 1, 1, 0, endH, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 5, 15, 5, 0, 0));
            upPanel.add(component.getStatusLabel(), FGridBagLayout.getSharedConstraints(2, 2 + add, 1, 1, 0, endH, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 20, 15, 5, 0, 0));
            // A separator goes between editors but not after the last one, and add++ moves the
            // next editor down one row to make room for it.
            if (i + 1 < editorsCount) {
                upPanel.add(new FSeparator( true, AVLF.borderColor, 2), FGridBagLayout.getSharedConstraints(0, 3 + add, 4, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 5, 10, 5, 10, 0, 0));
                add++;
            }
        }
        updateTitle();
    }

    /**
     * Gets an attribute value from the operations configuration node.
     *
     * @param operationNode the node of the operations tree.
     * @param attrName the attribute name.
     * @return the attribute value.
     */
    private String getOperationAttr(Node operationNode, String attrName) {
        // A missing attribute makes getNamedItem return null, and this line then throws
        // NullPointerException, so each attribute read here must be present.
        return operationNode.getAttributes().getNamedItem(attrName).getNodeValue();
    }

    /**
     * Gets an operation string from resources. Key name is composed by adding <code>"operations."</code>
     * before the resource ID.
     *
     * @param resourceID the resource id.
     * @return the string from resources.
     */
    private String getOperationString(String resourceID) {
        // For a class in package p.q the bundle base name is "p_q"; for this class it is
        // "com_telteno_fsa_ui_av".
        String className = getClass().getName();
        int pointIndex = className.lastIndexOf('.');
        String packageName = className.substring(0, pointIndex);
        ResourceBundle resources = ResourceBundle.getBundle(packageName.replace('.', '_'));
        String stringResourceID = "operations." + resourceID;
        // For resource ID "x" the key is "operations.x"; getString throws MissingResourceException
        // when the bundle lacks it.
        return resources.getString(stringResourceID);
    }

    JComponent getContainer() {
        return mainPanel;
    }

    void updateEditor() {
        int i = editors.size();
        // A StartException from one editor is caught and ignored, so the remaining editors still
        // start or restart.
        while (--i >= 0) {
            AVOperationEditor editor = (AVOperationEditor)editors.get(i);
            try {
                if (editor.isStarted()) {
                    editor.restart();
                } else {
                    editor.start();
                }
            } catch (StartException ex) {
            }
        }
    }

    void viewChanged() {
        // Editors are started only while this view is the current one.
        if (isCurrentView()) {
            updateEditor();
        }
    }

    void domainSelectionChanged() {
        super.domainSelectionChanged();
        if (isCurrentView()) {
            updateEditor();
        }
    }

    void updateTitleLabel(String selectedDomainsString) {
        titlePanel.setTitle(Resources.get("title", selectedDomainsString));
    }

    boolean supportsMultipleSelection() {
        return false;
    }

    void dispose(boolean exiting) {
        int i = editors.size();
        while (--i >= 0) {
            AVOperationEditor editor = (AVOperationEditor)editors.get(i);
            // Editors are stopped before the base class disposes the view.
            editor.stop();
        }
        super.dispose(exiting);
    }
}
