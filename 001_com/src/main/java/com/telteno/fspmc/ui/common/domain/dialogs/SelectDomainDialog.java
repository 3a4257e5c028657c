package com.telteno.fspmc.ui.common.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeCellRenderer;

/**
 * A dialog for selecting a single security policy domain.
 *
 */
public final class SelectDomainDialog extends AbstractPropertiesDialog {

    /**
     * Store keys are this prefix plus a suffix, e.g.
     * "fsa.ui.domain.dialogs.selectDomainDialog.width"; init reads them and dispose writes them
     * back.
     */
    static final String PROPERTIES_PREFIX = "fsa.ui.domain.dialogs.selectDomainDialog"; // NOI18N

    static final String WIDTH_SUFFIX = ".width"; // NOI18N

    static final String HEIGHT_SUFFIX = ".height"; // NOI18N

    static final String LAST_SELECTED_DOMAIN_ID_SUFFIX = ".lastSelectedDomain"; // NOI18N

    private final PropertiesStore store;

    private final SelectDomainPanel selectDomainPanel;

    /**
     * Creates the select domain dialog.
     *
     * @param parent parent window for dialog.
     * @param store properties store.
     * @param domainTreeCellRenderer domain tree cell renderer.
     * @param treeModel model for security policy domain tree.
     */
    public SelectDomainDialog(Window parent, PropertiesStore store, TreeCellRenderer domainTreeCellRenderer,
            PolicyDomainTreeModel treeModel) {
        this(parent, ResourceUtils.getResourceString("title"), store, domainTreeCellRenderer, treeModel); //NOI18N
    }



    /**
     * Creates the select domain dialog.
     *
     * @param parent parent window for dialog.
     * @param title title for dialog.
     * @param store properties store.
     * @param domainTreeCellRenderer domain tree cell renderer.
     * @param treeModel model for security policy domain tree.
     */
    public SelectDomainDialog(Window parent, String title, PropertiesStore store,
            TreeCellRenderer domainTreeCellRenderer, PolicyDomainTreeModel treeModel) {
        super("selectDomainDialog", parent, title); // NOI18N
        this.store = store;
        selectDomainPanel = new SelectDomainPanel(domainTreeCellRenderer, treeModel);
        setResizable(true);
        insertContent(getTitle(), selectDomainPanel.getComponent());

        // Handle domain double click events
        selectDomainPanel.getTreeComponent().addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent event) {
                // Only a double left click on an actual row confirms the dialog; getRowForLocation
                // returns -1 for clicks on empty space, so those are ignored.
                int selRow = selectDomainPanel.getTreeComponent().getRowForLocation(event.getX(), event.getY());
                if (selRow != -1 && SwingUtilities.isLeftMouseButton(event)) {
                    if (event.getClickCount() >= 2) {
                        ok();
                    }
                }
            }
        });
    }



    /**
     * Initializes dialog.
     *
     * @param rootDomain root domain
     * @param currentDomain current domain
     * @param showHosts true if hosts should be shown, otherwise false
     */
    public void init(SuperDomain rootDomain, Domain currentDomain, boolean showHosts) {
        init(rootDomain, currentDomain, showHosts, false);
    }



    /**
     * Initializes dialog.
     *
     * @param rootDomain root domain
     * @param currentDomain current domain
     * @param showHosts true if hosts should be shown, otherwise false
     * @param expand true if all domains should be expanded, otherwise false
     */
    public void init(SuperDomain rootDomain, Domain currentDomain, boolean showHosts, boolean expand) {
        // Restore last selected domain, if calling code did not specify one.
        if (currentDomain == null) {
            String domainIDStr = store.getProperty(PROPERTIES_PREFIX + LAST_SELECTED_DOMAIN_ID_SUFFIX);
            // A null or malformed stored ID makes parseLong throw NumberFormatException; that case
            // and an ID not found under rootDomain both fall back to the root domain.
            try {
                long domainID = Long.parseLong(domainIDStr);
                currentDomain = rootDomain.findDescendant(domainID);
                if (currentDomain == null) {
                    currentDomain = rootDomain;
                }

            } catch (NumberFormatException ex) {
                currentDomain = rootDomain;
            }
        }
        selectDomainPanel.init(rootDomain, currentDomain, showHosts, expand);
        int width = store.getIntProperty(PROPERTIES_PREFIX + WIDTH_SUFFIX);
        int height = store.getIntProperty(PROPERTIES_PREFIX + HEIGHT_SUFFIX);
        // A zero or negative saved size is removed from the store and the sizes are read again, so
        // the dialog is not sized from the rejected values.
        if (width <= 0 || height <= 0) {
            store.removeProperty(PROPERTIES_PREFIX + WIDTH_SUFFIX);
            store.removeProperty(PROPERTIES_PREFIX + HEIGHT_SUFFIX);
            width = store.getIntProperty(PROPERTIES_PREFIX + WIDTH_SUFFIX);
            height = store.getIntProperty(PROPERTIES_PREFIX + HEIGHT_SUFFIX);
        }
        setSize(width, height);
        validate();
    }



    @Override
    public void dispose() {
        // getSelectedDomain is null unless the dialog was confirmed, so a cancelled dialog keeps
        // the previously saved selection; the size is saved either way.
        Domain lastSelectedDomain = getSelectedDomain();
        if (lastSelectedDomain != null) {
            store.setProperty(PROPERTIES_PREFIX + LAST_SELECTED_DOMAIN_ID_SUFFIX,
                    Long.toString(lastSelectedDomain.getID()));
        }

        int width = getWidth();
        int height = getHeight();
        store.setIntProperty(PROPERTIES_PREFIX + WIDTH_SUFFIX, width);
        store.setIntProperty(PROPERTIES_PREFIX + HEIGHT_SUFFIX, height);

        // The panel drops its root domain before the window itself is disposed.
        selectDomainPanel.dispose();
        super.dispose();
    }



    /**
     * Returns domain which was selected in this dialog, if the dialog was closed
     * with the "Ok" button.
     *
     * @return domain which was selected in this dialog, if the dialog was closed
     * with the "Ok" button. Otherwise <code>null</code>
     */
    public Domain getSelectedDomain() {
        // A cancelled or closed dialog reports null even if a row is still selected in the tree.
        return isOk() ? selectDomainPanel.getSelectedDomain() : null;
    }

}
