/*
 * Lays out a scrollable table above a row of start, stop, undo and refresh buttons, with a status
 * label beneath, and switches between a waiting display and the table display. setUIMode picks the
 * display: the two status modes put a resource message in the label and hide the table and
 * buttons, while the main mode hides the label and shows both. setReadOnlyMode separately hides or
 * shows the undo, start and stop buttons.
 */
package com.telteno.fsa.product.editors;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.util.ResourceUtils;

import java.awt.Dimension;

import javax.swing.BorderFactory;

/**
 * InstallationEditorComponent is
 * a panel holding the installation table, its action buttons and a wait-mode label
 *
 */
public final class InstallationEditorComponent extends FPanel
{
	/**
	 * Resource texts put into the wait label; WAITING_MESSAGE goes with LOADING_STATUS_MODE and
	 * ANALYZING_MESSAGE with ANALYZING_STATUS_MODE.
	 */
	static final String         WAITING_MESSAGE
				  = ResourceUtils.getResourceString("loadingStatusInformationMessage");
	static final String         ANALYZING_MESSAGE
				  = ResourceUtils.getResourceString("analyzingStatusInformationMessage");
	/**
	 * Values accepted by setUIMode; any other value changes no visibility, though the panel is
	 * still validated.
	 */
	static final int            LOADING_STATUS_MODE = 0;
	static final int            ANALYZING_STATUS_MODE = 1;
	static final int            MAIN_MODE = 2;
	
	/**
	 * The buttons, table and scroll pane are package-private, so other classes in this package can
	 * reach them directly.
	 */
	final FButton				undoButton =
			  new FButton(ResourceUtils.getResourceString("undo"));
	final FButton				refreshButton =
			  new FButton(ResourceUtils.getResourceString("refreshButtonLabel"));			  
	final FButton				startButton =
			  new FButton(ResourceUtils.getResourceString("startButtonLabel"));
	final FButton				stopButton =
			  new FButton(ResourceUtils.getResourceString("stopAllButtonLabel"));
	final FTable				tableControl = new FTable();
	final FScrollPane			tableScrollPane = new FScrollPane(tableControl);
	/**
	 * Holds all four buttons so their visibility can be switched as one unit.
	 */
	private final FPanel		buttonPanel = new FPanel(new FGridBagLayout());
	private final FLabel      	waitModeLabel = new FLabel();
	
    InstallationEditorComponent()
    {
        //Setup containers
        this.setBorder(BorderFactory.createEmptyBorder());
        // The outer panel holds a single tablePanel that fills it. Inside tablePanel the scroll
        // pane and the wait label both carry vertical weight, but setUIMode only ever shows one of
        // them, so the visible one gets the spare height.
        this.setLayout(new FGridBagLayout());
		final FPanel tablePanel = new FPanel();
		tablePanel.setLayout(new FGridBagLayout());
		tablePanel.setBorder(BorderFactory.createEmptyBorder());
        tablePanel.setOpaque(false);
		tableScrollPane.setDoubleBuffered(false);
		buttonPanel.setOpaque(false);
		
		// Buttons run left to right as start, stop, undo, refresh in columns 0 to 3 of a single
		// row.
		buttonPanel.add(startButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        buttonPanel.add(stopButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 8, 0, 0));
        buttonPanel.add(undoButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 8, 0, 0));
        buttonPanel.add(refreshButton, FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 8, 0, 0));

        this.add(tablePanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0,
             1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        tablePanel.add(tableScrollPane, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0,
              1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        tablePanel.add(buttonPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0,
             0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 8));
        tablePanel.add(waitModeLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0,
			  1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_VERTICAL, 5, 5, 5, 5));
        // This visibility matches the status modes, but the label has no text until setUIMode is
        // first called.
        buttonPanel.setVisible(false);
        tableScrollPane.setVisible(false);
        // A zero minimum size lets the layout shrink tablePanel when the panel is smaller than its
        // contents' preferred size.
        tablePanel.setMinimumSize(new Dimension(0, 0));

		// Refresh stays enabled; nothing in this class enables the other three again.
		undoButton.setEnabled(false);
        startButton.setEnabled(false);
        stopButton.setEnabled(false);
	}
	
	/**
	 * Only visibility changes, not enabled state, and the refresh button stays visible either way.
	 */
	public void setReadOnlyMode(boolean roMode)
	{
		if(roMode == true)
		{
			undoButton.setVisible(false);						
			startButton.setVisible(false);
			stopButton.setVisible(false);			
		}
		else
		{
			undoButton.setVisible(true);						
			startButton.setVisible(true);
			stopButton.setVisible(true);			
		}
	}	  
	
	public void setUIMode(int mode)
	{
		switch(mode)
		{
			case LOADING_STATUS_MODE:
			{
				waitModeLabel.setText(WAITING_MESSAGE);
				waitModeLabel.setVisible(true);
				buttonPanel.setVisible(false);
		        tableScrollPane.setVisible(false);		
		        break;
			}
				  
			case ANALYZING_STATUS_MODE:
			{
				waitModeLabel.setText(ANALYZING_MESSAGE);
				waitModeLabel.setVisible(true);
				buttonPanel.setVisible(false);
		        tableScrollPane.setVisible(false);					
				break;
			}
			
			case MAIN_MODE:
			{
				waitModeLabel.setVisible(false);
				tableScrollPane.setVisible(true);
				buttonPanel.setVisible(true);				
				break;
			}
		}
		// Re-lays out the panel so newly hidden parts give up their space and newly shown parts
		// receive it.
		validate();
	}
}
