/*
 * Lays out the security-levels policy editor. A table in a scroll pane sits on the left, with a
 * 2x2 button grid beneath it. The right-hand column holds an upper panel, a horizontally
 * scrollable enabled panel and an appendix panel. The constructor only builds the components; init
 * must then place them, size the enabled pane to the enabled panel's width and tie its vertical
 * scrolling to the table's. getComponentById exposes each part by an integer id so that callers
 * can fill it.
 */
package com.telteno.fsavns.securitylevel.editor;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.policy.editors.AbstractPolicyEditorComponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SecurityLevelsEditorComponent extends AbstractPolicyEditorComponent
{
	/**
	 * These ids address the right-hand panels through getComponentById and do not collide with the
	 * numeric ids used there.
	 */
	static final int UPPER_PANEL_ID = 20;
	static final int ENABLED_PANEL_ID = 21;
	static final int ENABLED_SCROLL_PANE_ID = 22;

	private final FTable tableComponent;
	private final FScrollPane tableScrollPane;

	private final SecurityLevelsEnabledPanel enabledPanel;
	private final FScrollPane enabledScrollPane;

	private final FButton addButton = new FButton(ResourceUtils.getResourceString("add"));
	private final FButton editButton = new FButton(ResourceUtils.getResourceString("edit"));
	private final FButton removeButton = new FButton(ResourceUtils.getResourceString("clearRowButtonLabel"));
	private final FButton clearTableButton = new FButton(ResourceUtils.getResourceString("clearAllRowsButtonLabel"));

	private final FPanel buttonPanel = new FPanel(new FGridBagLayout());

	private final FPanel upperPanel = new FPanel();
	private final FPanel appendixPanel = new FPanel();

	SecurityLevelsEditorComponent(FsaInternalApi fsa)
	{
		super(new FGridBagLayout());

		tableComponent = new FTable();
		tableScrollPane = new FScrollPane(tableComponent);

		enabledPanel = new SecurityLevelsEnabledPanel(fsa);
		enabledScrollPane = new FScrollPane(enabledPanel,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	@Override
	public Component getComponentById(int componentID)
	{
		// Any id not listed returns null.
		switch (componentID)
		{
			case SecurityLevelsEditorComponent.UPPER_PANEL_ID:
				return upperPanel;

			case SecurityLevelsEditorComponent.ENABLED_PANEL_ID:
				return enabledPanel;

			case SecurityLevelsEditorComponent.ENABLED_SCROLL_PANE_ID:
				return enabledScrollPane;

			case 7:
				return tableComponent;

			case 15:
				return tableScrollPane;

			case 3:
				return addButton;

			case 4:
				return editButton;

			case 5:
				return removeButton;

			case 6:
				return clearTableButton;

			default:
				return null;
		}
	}

	@Override
	public void init(boolean isReadOnlyMode)
	{
		initTable();

			// In read-only mode no buttons are placed, but the button panel is still added below
			// the table and stays empty.
			if (!isReadOnlyMode)
			{
				createButtonPanel();
			}
		enabledPanel.init(isReadOnlyMode);

		// The table spans rows 0-1 of column 0, so the enabled scroll pane in row 1 of column 1
		// lies beside it and can scroll with it.
		add(tableScrollPane, FGridBagLayout.getSharedConstraints(
						0, 0, 1, 2, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

		add(buttonPanel, FGridBagLayout.getSharedConstraints(
						0, 2, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 5, 0, 0, 0));

		add(upperPanel, FGridBagLayout.getSharedConstraints(
						1, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

		add(enabledScrollPane, FGridBagLayout.getSharedConstraints(
						1, 1, 1, 1, 0, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

		add(appendixPanel, FGridBagLayout.getSharedConstraints(
						1, 2, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

		// This comes after enabledPanel.init, which has to fix the panel's width first. Preferred
		// and minimum sizes share that width and the pane's preferred height, so the pane does not
		// shrink narrower than the panel.
		enabledScrollPane.setPreferredSize(new Dimension(enabledPanel.getPanelWidth(), enabledScrollPane.getPreferredSize().height));

		enabledScrollPane.setMinimumSize(new Dimension(enabledPanel.getPanelWidth(), enabledScrollPane.getPreferredSize().height));

		// Keep the enabled panel scrolled vertically in step with the table
		tableScrollPane.getViewport().addChangeListener(
						new ChangeListener()
						{
							public void stateChanged(ChangeEvent e)
							{
								JViewport enabledViewport = enabledScrollPane.getViewport();
								JViewport tableViewport = tableScrollPane.getViewport();

								// Copies only the table's vertical offset and keeps the enabled
								// pane's own horizontal offset; for example, table y=120 with
								// enabled x=30 gives (30, 120).
								enabledViewport.setViewPosition(new Point(enabledViewport.getViewPosition().x, tableViewport.getViewPosition().y));
							}
						});

		// Removing both borders keeps the enabled rows from shifting against the table rows.
		enabledScrollPane.setBorder(BorderFactory.createEmptyBorder());
		enabledScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
	}

	private void initTable()
	{
		// With this off, columns must be added explicitly and are not rebuilt when the model
		// changes.
		tableComponent.setAutoCreateColumnsFromModel(false);
	}

	private void createButtonPanel()
	{
		// Add and Edit form the first column and Remove and Clear the second; the lower button in
		// each column has a gap of 10 above it.
		buttonPanel.add(addButton, FGridBagLayout.getSharedConstraints(
						0, 0, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
		buttonPanel.add(editButton, FGridBagLayout.getSharedConstraints(
						0, 1, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 10, 0, 0, 0));
		buttonPanel.add(removeButton, FGridBagLayout.getSharedConstraints(
						1, 0, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
		buttonPanel.add(clearTableButton, FGridBagLayout.getSharedConstraints(
						1, 1, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 10, 0, 0, 0));
	}

	@Override
	public void setEditable(boolean editable)
	{
		// Only hides or shows the buttons; the table and enabled panel are left as they are.
		buttonPanel.setVisible(editable);
	}

	@Override
	public void setMinimumVisibleRowCount(int rowCount)
	{
		tableComponent.setMinimumVisibleRowCount(rowCount);
	}

	@Override
	public void setAllComponentsEnabled(boolean enabled)
	{
		// Only the four buttons are switched; the table and the enabled panel keep their state.
		addButton.setEnabled(enabled);
		editButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		clearTableButton.setEnabled(enabled);
	}

	@Override
	public void setOpaque(boolean isOpaque)
	{
		super.setOpaque(isOpaque);

		// Fields are not yet set when the super constructor calls this
		if (buttonPanel != null)
		{
			buttonPanel.setOpaque(isOpaque);
			enabledPanel.setOpaque(isOpaque);
			upperPanel.setOpaque(isOpaque);
			appendixPanel.setOpaque(isOpaque);
			enabledScrollPane.setOpaque(isOpaque);
			enabledScrollPane.getViewport().setOpaque(isOpaque);
		}
	}
}
