/*
 * Builds a page header of two grid rows: a breadcrumb row spanning both columns, then a large
 * title with optional links at its right. Each updateBreadcrumbs call clears and refills the
 * breadcrumb row from the GUI manager's selected domains, ends it with a label for the given path,
 * and sets the title. The path label and the title label are reused across calls.
 */
package com.telteno.fspmc.ui.av;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public final class PageHeading extends FPanel {
    private final FPanel breadcrumbsPanel;
    private final FLabel pathLabel;
    private final FLabel titleLabel;

    public PageHeading(final JComponent links) {
        super(new FGridBagLayout());
        setOpaque(false);
        breadcrumbsPanel = new FPanel(new FGridBagLayout());
        breadcrumbsPanel.setOpaque(false);
        // A zero width lets the horizontal fill set the width, while the height of a sample link
        // keeps the row from collapsing when it holds only plain labels.
        final Dimension breadcrumbsPanelSize = new Dimension(0, new Link("Link").getPreferredSize().height);
        breadcrumbsPanel.setMinimumSize(breadcrumbsPanelSize);
        breadcrumbsPanel.setPreferredSize(breadcrumbsPanelSize);
        pathLabel = new FLabel();
        pathLabel.setForeground(Style.BREADCRUMBS_COLOR);
        pathLabel.setFont(Style.getBreadcrumbsFont());
        titleLabel = UiUtils.createHeading1Label(null);
        add(breadcrumbsPanel,
                FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                        10, 16, 0, 8));
        add(titleLabel,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE, 16, 16, 0, 16));
        if (links != null) {
            add(links,
                    FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_SOUTHEAST,
                            FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 8));
        }
    }

    public void updateBreadcrumbs(final GUIManagerInt guiManager, String path, final String title) {
        List<Domain> selectedDomains = guiManager.getSelectedDomains();
        // This also removes pathLabel, which is added back as the last cell below.
        breadcrumbsPanel.removeAll();
        // With no domain or several domains selected, no links are built and a resource string is
        // put before the path, e.g. the multiple-selection text followed by " > " and the path.
        if (selectedDomains.size() == 0) {
            path = ResourceUtils.getResourceString("noSelectedDomain") + " > " + path;
        } else if (selectedDomains.size() > 1) {
            path = ResourceUtils.getResourceString("multipleSelected") + " > " + path;
        } else {
            final Domain selectedDomain = selectedDomains.get(0);
            Domain[] pathToRoot = selectedDomain.getPathToRoot();
            // Every entry of getPathToRoot except the last becomes a link followed by a separator;
            // a three-entry path gives two links, and the selected domain is added after them as
            // plain text.
            for (final Domain domain : Arrays.asList(pathToRoot).subList(0, pathToRoot.length - 1)) {
                final Link link = new Link(domain.toString());
                link.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // A click selects just that one domain through the GUI manager.
                        guiManager.setSelectedDomains(Arrays.asList(domain));
                    }
                });
                addBreadcrumb(link);
                addBreadcrumb(new FLabel(" > "));
            }
            addBreadcrumb(new FLabel(selectedDomain.toString()));
            addBreadcrumb(new FLabel(" > "));
        }
        // RELATIVE places the label after the last breadcrumb, and its weight of 1.0, against 0.0
        // for each breadcrumb, takes the spare width so the crumbs stay packed at the left.
        breadcrumbsPanel.add(pathLabel,
                FGridBagLayout.getSharedConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        // The panel's children changed, so its layout is redone and repainted before the new
        // crumbs show.
        UiUtils.revalidateAndRepaint(breadcrumbsPanel);
        pathLabel.setText(path);
        titleLabel.setText(title);
    }

    private void addBreadcrumb(final JComponent comp) {
        breadcrumbsPanel.add(comp,
                FGridBagLayout.getSharedConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    }
}
