/*
 * Extends the shared table context menu with an item, also bound to Ctrl+H on the table, that
 * makes the hosts from a HostsSource the selected domains in the GUI manager. HostsSource
 * decouples where the hosts come from, and the convenience constructor reads them from an
 * ItemsTable's selected rows. updateContextMenu refines the base enabling each time the menu
 * opens.
 */
package com.telteno.fspmc.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class CommonHostsTableOperations extends CommonTableOperations {

    private static final int SELECT_HOSTS_KEY = KeyEvent.VK_H;
    private static final int SELECT_HOSTS_MODIFIERS = KeyEvent.CTRL_MASK;

    /**
     * Supplies the hosts for the action: getHostsCount feeds only the enabled check, and getHosts
     * feeds the selection itself.
     */
    public interface HostsSource {

        Collection<Host> getHosts();

        int getHostsCount();
    }
    private final FspmcApi fspmc;
    private final HostsSource hostsSource;
    private final FMenuItem selectHostsMenuItem;

    /**
     * Binds the source to the table's live selection, so both values are read afresh on each call.
     */
    public CommonHostsTableOperations(final FspmcApi fspmc, final ItemsTable<Host> itemsTableComponent) {
        this(fspmc, itemsTableComponent, new HostsSource() {

            public Collection<Host> getHosts() {
                return itemsTableComponent.getSelectedItems();
            }

            public int getHostsCount() {
                return itemsTableComponent.getSelectedRowCount();
            }
        });
    }

    /**
     * The base constructor runs first and adds copy, export and select all, so the separator and
     * this item are appended after them.
     */
    public CommonHostsTableOperations(FspmcApi fspmc, FTable table, HostsSource hostsSource) {
        super(table, fspmc.getSessionManager());

        this.fspmc = fspmc;
        this.hostsSource = hostsSource;

        selectHostsMenuItem = new FMenuItem(ResourceUtils.getResourceString("selectHostsInDomainPane"));
        selectHostsMenuItem.setAccelerator(KeyStroke.getKeyStroke(SELECT_HOSTS_KEY, SELECT_HOSTS_MODIFIERS));

        contextMenu.addSeparator();
        contextMenu.add(selectHostsMenuItem);

        ActionListener selectHostsActionListener
                = new ActionListener() {

                    public void actionPerformed(ActionEvent event) {
                        selectHosts();
                    }
                };

        selectHostsMenuItem.addActionListener(selectHostsActionListener);

        // Shares the menu item's listener, so Ctrl+H runs the same selection while focus is inside
        // the table, without opening the menu.
        tableComponent.registerKeyboardAction(selectHostsActionListener,
                KeyStroke.getKeyStroke(SELECT_HOSTS_KEY, SELECT_HOSTS_MODIFIERS),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    @Override
    protected void updateContextMenu() {
        super.updateContextMenu();

        List<Domain> domains = fspmc.getGUIManagerPrv().getSelectedDomains();

        selectHostsMenuItem.setEnabled(hostsSource.getHostsCount() > 0 && !(domains.size() == 1 && domains.get(0)instanceof Host));
    }

    /**
     * Replaces the GUI manager's selected domains with the supplied hosts.
     */
    protected void selectHosts() {
        fspmc.getGUIManagerPrv().setSelectedDomains(hostsSource.getHosts());
    }
}
