package com.telteno.fspmc.ui.common.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.FTree;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel implementation for selecting a single domain.
 *
 */
public final class SelectDomainPanel {
    
    private final SelectDomainPanelTreeModel domainTreeModel;
    
    private final FTree domainTree = new FTree();
    
    private final FScrollPane scrollPane = new FScrollPane(domainTree);
    
    /**
     * Creates "Select Domain" panel.
     *
     * @param domainTreeCellRenderer domain tree cell renderer.
     * @param treeModel model for security policy domain tree.
     */
    public SelectDomainPanel(TreeCellRenderer domainTreeCellRenderer, PolicyDomainTreeModel treeModel) {
        domainTree.setCellRenderer(domainTreeCellRenderer);
        // The tree receives this model only in init, after its root and host filter are set.
        domainTreeModel = new SelectDomainPanelTreeModel(treeModel);
        createUi();
    }
    
    
    private void createUi() {
        domainTree.setName("domainTree");    
        // Set border
        scrollPane.setBorder(new FTitledBorder(ResourceUtils.getResourceString("policyDomains"), new Insets(8, 0, 0, 0),
                FTitledBorder.Renderers.ROUND_CORNERED_RENDERER));
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        // show root handles, and enable autoscroll
        domainTree.setShowsRootHandles(true);
        domainTree.setAutoscrolls(true);
        // Single selection matches getSelectedDomain, which reads only one selection path.
        domainTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Row height fits the taller of the domain and host icons, since hosts can appear in the
        // same tree.
        domainTree.setRowHeightToFitIcon(Math.max(SuperDomain.getMaxIconHeight(), Host.getMaxIconHeight()));
    }
    
    
    
    /**
     * Initializes "Select Domain" panel.
     *
     * @param rootDomain the root domain
     * @param currentDomain the currently selected domain
     * @param showHosts <code>true</code> show host in domain tree
     * @param expand <code>true</code> expand all domains in domain tree
     */
    public void init(SuperDomain rootDomain, Domain currentDomain, boolean showHosts, boolean expand) {
        // Filter and root are set before setModel, so the tree's first read of the model already
        // sees them. On a later init the tree is already a listener and gets the structure-changed
        // event from setRootDomain instead.
        domainTreeModel.setShowHosts(showHosts);
        domainTreeModel.setRootDomain(rootDomain);
        domainTree.setModel(domainTreeModel);
        
        if (expand) {
            expand(rootDomain);
        }
        
        if (currentDomain != null) {
            domainTree.setSelectionPath(domainTreeModel.getPath(currentDomain));
        }
    }
    
    
    
    /**
     * Expands bottom-up: subdomains first, then this domain's own path. Recursion follows only
     * SuperDomain children; hosts have nothing to expand.
     */
    private void expand(SuperDomain domain) {
        for (Domain child : domain.getChildren()) {
            if (child instanceof SuperDomain) {
                this.expand((SuperDomain) child);
            }
        }
        domainTree.expandPath(domainTreeModel.getPath(domain));
    }
    
    
    
    /**
     * Returns GUI component of this panel.
     *
     * @return GUI component of this panel.
     */
    public JComponent getComponent() {
        return scrollPane;
    }
    
    
    
    /**
     * Returns domain tree component of this panel.
     *
     * @return domain tree component of this panel.
     */
    public JTree getTreeComponent() {
        return domainTree;
    }
    
    
    
    /**
     * Disposes this panel.
     */
    public void dispose() {
        // A null root fires no event (see setRootDomain); this only drops the reference to the
        // domain tree.
        domainTreeModel.setRootDomain(null);
    }
    
    
    
    /**
     * Returns domain which is currently selected in this panel, if there is one,
     * otherwise <code>null</code>.
     *
     * @return domain which is currently selected in this panel, if there is one, otherwise <code>null</code>.
     */
    public Domain getSelectedDomain() {
        // Null when nothing is selected, because getDomain maps a null path to null.
        return domainTreeModel.getDomain(domainTree.getSelectionPath());
    }
}
