/*
 * Renders host and domain nodes of the domain tree: a host may show a status icon before its own
 * icon, a domain shows a cut or normal domain icon, and other objects go to FTreeCellRenderer. The
 * status icon and its tooltip depend on a store flag read on every call, so a change in the store
 * applies at the next rendering. getLabel renders a node outside any visible tree through a shared
 * placeholder tree.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.FTree;
import com.telteno.common.awt.FTreeCellRenderer;
import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.style.Style;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.product.Platform;
import com.telteno.fspmc.ui.common.domain.HostTreeNode;
import com.telteno.fspmc.ui.common.domain.SuperDomainTreeNode;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public final class DomainTreeCellRenderer
extends FTreeCellRenderer {

    private static final ImageIcon DISCONNECTED_INNER_ICON = 
    	Style.getCommonIcon("disconnected.png", true);

    private static final ImageIcon NEW_INNER_ICON
    = Style.getCommonIcon("new", 16);

    /**
     * Built from Host's maximum icon height and the inner icon's width; DISCONNECTED_ICON is built
     * the same way.
     */
    private static final Icon NEW_ICON
    = new EmptyIcon(
        	Host.getMaxIconHeight(), 
			NEW_INNER_ICON.getIconWidth(),
			NEW_INNER_ICON);

    private static final Icon DISCONNECTED_ICON
    = new EmptyIcon(
        	Host.getMaxIconHeight(), 
			DISCONNECTED_INNER_ICON.getIconWidth(),
			DISCONNECTED_INNER_ICON);
    
    /**
     * Created on first use and then shared by all instances; tooltips format with short date and
     * time styles.
     */
    private static DateFormat dateTimeFormat = null;

    /**
     * Created on the first getLabel call and shared by every renderer instance.
     */
    private static FTree fakeTree = null;

    private final PropertiesStore store;

    public DomainTreeCellRenderer(final PropertiesStore store) {
        this.store = store;
    }

    /**
     * Renders the given node into a label, using a shared placeholder tree.
     */
    public JLabel getLabel(final Object node) {
    	if (fakeTree == null) {
    		fakeTree = new FTree();
    	}
        // Arguments mean not selected, expanded, leaf, row 0 and no focus; the cast requires the
        // base renderer's component to be a JLabel.
        return (JLabel)
        getTreeCellRendererComponent(
            fakeTree, node, false, true, true, 0, false
        );
    }
    
    @Override
    public int getObjectIconCount(final Object userObject) {
        if (userObject instanceof HostTreeNode) {
            final HostTreeNode host = (HostTreeNode) userObject;
            // Two icons when a status icon applies, index 0 the status icon and index 1 the host
            // icon; otherwise just the host icon.
            return (showConnectionStatusIcon(host) ? 2 : 1);
        } else if (userObject instanceof SuperDomainTreeNode) {
        	return 1;
        } else {
            return super.getObjectIconCount(userObject);
        }
    }

    /**
     * Returns the icon for host and domain tree nodes.
     */
    @Override
    public Icon getObjectIcon(final Object userObject, final int iconIndex, final boolean checked) {
        if (userObject instanceof HostTreeNode) {
            final HostTreeNode hostNode = (HostTreeNode) userObject;
            // Disconnected wins over new when both hold; with the flag on but the host neither,
            // index 0 falls through to the host's own icon, matching the count of 1.
            if (showConnectionStatus() && (iconIndex == 0)) {
                if (hostNode.isDisconnected()) {
                    return DISCONNECTED_ICON;
                } else if (hostNode.isNew()) {
                    return NEW_ICON;
                }
            }
            return hostNode.getIcon();
        } else if (userObject instanceof SuperDomainTreeNode) {
        	final SuperDomainTreeNode superDomain = (SuperDomainTreeNode) userObject;
        	return (superDomain.isCut()
        			? SuperDomain.DOMAIN_CUT_ICON : SuperDomain.DOMAIN_ICON);
        } else {
            return super.getObjectIcon(userObject, iconIndex, checked);
        }
    }

    @Override
    public String getObjectToolTipText(final Object userObject) {
        return super.getObjectToolTipText(userObject);
    }

    /**
     * Returns the tooltip text for the icon.
     */
    @Override
    public String getObjectIconToolTipText(final Object userObject, final int iconIndex) {
        if (userObject instanceof HostTreeNode) {
            final HostTreeNode host = (HostTreeNode) userObject;
            // The status icon's tooltip gives the last connection time, or the neverConnected text
            // when none is recorded; any other host icon shows the extended platform name.
            if (showConnectionStatusIcon(host) && (iconIndex == 0)) {
                final Date time = host.getLastConnectionTime();
                if (time == null) {
                    return ResourceUtils.getResourceString("neverConnected");
                } else {
                    if (dateTimeFormat == null) {
                        dateTimeFormat
                        = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                    }
                    return ResourceUtils.getResourceString(
                        "lastConnectionTime", new Object[]{dateTimeFormat.format(time)}
                    );
                }
            } else {
                final Host dhost = host.getUserObject();
                return Platform.getExtendedPlatformName(
                        dhost.getPlatformId(),
                        dhost.getPlatformVersion(),
                        dhost.getPlatformType(),
                        dhost.getPlatformArchitecture()
                );
            }
        } else {
            return super.getObjectIconToolTipText(userObject, iconIndex);
        }
    }

    private boolean showConnectionStatusIcon(final HostTreeNode host) {
        return ((host.isDisconnected() || host.isNew()) && showConnectionStatus());
    }

    private boolean showConnectionStatus() {
        // Read from the store on each call, never cached.
        return store.getBooleanProperty("fsa.ui.domain.showDisconnectedHosts");
    }

}
