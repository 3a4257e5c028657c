/*
 * Lays out the editing panel for a single value: a value editor in grid cell (0,0), an
 * edit/view-table link beside it in column 1, an optional min/max range row in row 1, and the
 * inherited buttonPanel in row 3, which gains a domain-values button. init has to run first,
 * because it creates the link, builds the first range layout and puts the button into buttonPanel.
 * setRange rebuilds the range panel only when the one-line/two-line choice changes, using
 * usedTwoLineForRange to tell. setValueEditor swaps the editor kept in valueEditorComponent, and
 * requestDefaultFocus tries that editor before the superclass.
 */
package com.telteno.fsa.policy.editors;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_CENTER;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTH;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTHEAST;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTHWEST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_BOTH;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_HORIZONTAL;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.Link;
import com.telteno.common.util.ResourceUtils;

import java.awt.Component;

import javax.swing.JComponent;

public class LeafEditorComponent extends DefaultPolicyEditorComponent
{
	private final FPanel rangePanel = new FPanel();
	private final FLabel labelMin = new FLabel(ResourceUtils.getResourceString("min"));
	private final FLabel labelMax = new FLabel(ResourceUtils.getResourceString("max"));
	private final FLabel defMinValue = new FLabel(" ");
	private final FLabel defMaxValue = new FLabel(" ");
	private final FButton showDomainValuesButton = new FButton(ResourceUtils.getResourceString("showDomainValues"));
	/**
	 * Records the layout rangePanel currently has; false matches the one-row layout that init
	 * builds, so a first setRange call with useTwoLine false keeps those widgets and only sets
	 * their texts.
	 */
	protected boolean usedTwoLineForRange = false;
	protected JComponent valueEditorComponent = null;
	protected final Link editTableLink = new Link();

	protected LeafEditorComponent() 
	{
	}

	public void init(boolean readOnlyMode)
	{
		super.init(readOnlyMode);

		// Read-only mode gives the link the view-table text instead of the edit-table text; the
		// link starts hidden whatever the mode.
		editTableLink.setText(ResourceUtils.getResourceString(readOnlyMode ? "viewTable" : "editTable"));
		editTableLink.setVisible(false);

		// Column 1 of row 0, to the right of the value editor that setValueEditor places at column
		// 0.
		add(editTableLink, FGridBagLayout.getSharedConstraints(
													1, 0, 1, 1, 0, 0, GB_CENTER, GB_NONE, 5, 0, 0, 5)); 

		rangePanel.setLayout(new FGridBagLayout());
		// Weights 4, 1, 1, 4 across the four cells send most surplus width to the outer cells, so
		// the min and max pair stays near the middle; column 2 is left empty as a gap.
		rangePanel.add(labelMin, FGridBagLayout.getSharedConstraints(
														0, 0, 1, 1, 4, 0, GB_NORTHEAST, GB_NONE, 0, 5, 5, 5));
		rangePanel.add(defMinValue, FGridBagLayout.getSharedConstraints(
														1, 0, 1, 1, 1, 0, GB_NORTHWEST, GB_NONE, 0, 0, 5, 10));
		rangePanel.add(labelMax, FGridBagLayout.getSharedConstraints(
														3, 0, 1, 1, 1, 0, GB_NORTHEAST, GB_NONE, 0, 0, 5, 5));
		rangePanel.add(defMaxValue, FGridBagLayout.getSharedConstraints(
														4, 0, 1, 1, 4, 0, GB_NORTHWEST, GB_NONE, 0, 5, 5, 5));
		// Adds the domain-values button to the superclass's buttonPanel, which setValueEditor
		// later places in row 3.
		buttonPanel.add(showDomainValuesButton, FGridBagLayout.getSharedConstraints(
														4, 0, 1, 1, 1, 0, GB_NORTH, GB_NONE, 5, 5, 5, 5));
	}

	/**
	 * Left empty because the content is placed by init, setRange and setValueEditor.
	 */
	protected void fillEditorPanel()
	{
	}

	public final void setRange(final String minDefValue, final String maxDefValue, boolean useTwoLine)
	{
		// If either bound is null, both texts are cleared and the whole range row is taken off;
		// Container.remove does nothing when the panel was never added.
		if(minDefValue == null || maxDefValue == null)
		{
			defMinValue.setText("");
			defMaxValue.setText("");
			remove(rangePanel);
		}
		else
		{
			// The labels are re-gridded only when the layout style changes. For example, two calls
			// with useTwoLine true build the 2x2 grid (min over max) once, and the second call
			// only updates the texts.
			if(usedTwoLineForRange != useTwoLine)
			{
				rangePanel.removeAll();
				if(useTwoLine)
				{
					rangePanel.add(labelMin, FGridBagLayout.getSharedConstraints(
														0, 0, 1, 1, 1, 0, GB_NORTHEAST, GB_NONE, 0, 5, 5, 5));
					rangePanel.add(defMinValue, FGridBagLayout.getSharedConstraints(
														1, 0, 1, 1, 1, 0, GB_NORTHWEST, GB_NONE, 0, 0, 5, 5));
					rangePanel.add(labelMax, FGridBagLayout.getSharedConstraints(
														0, 1, 1, 1, 1, 0, GB_NORTHEAST, GB_NONE, 0, 5, 5, 5));
					rangePanel.add(defMaxValue, FGridBagLayout.getSharedConstraints(
														1, 1, 1, 1, 1, 0, GB_NORTHWEST, GB_NONE, 0, 0, 5, 5));
				}
				else
				{
					rangePanel.add(labelMin, FGridBagLayout.getSharedConstraints(
														0, 0, 1, 1, 4, 0, GB_NORTHEAST, GB_NONE, 0, 5, 5, 5));
					rangePanel.add(defMinValue, FGridBagLayout.getSharedConstraints(
														1, 0, 1, 1, 1, 0, GB_NORTH, GB_NONE, 0, 0, 5, 10));
					rangePanel.add(labelMax, FGridBagLayout.getSharedConstraints(
														3, 0, 1, 1, 1, 0, GB_NORTH, GB_NONE, 0, 0, 5, 5));
					rangePanel.add(defMaxValue, FGridBagLayout.getSharedConstraints(
														4, 0, 1, 1, 4, 0, GB_NORTHWEST, GB_NONE, 0, 5, 5, 5));
				}
				usedTwoLineForRange = useTwoLine;
			}
			// Re-adding on every call is harmless, because AWT first removes a component that is
			// already in the container; the range row spans both columns below the editor and the
			// link.
			add(rangePanel, FGridBagLayout.getSharedConstraints(
													0, 1, 2, 1, 1, 0, GB_NORTH, GB_HORIZONTAL, 10, 10, 0, 5));
			defMinValue.setText(minDefValue);
			defMaxValue.setText(maxDefValue);
		}
		// Revalidates so the added or removed range row takes effect in the layout.
		validate();
	}

	/**
	 * Replaces any earlier editor in cell (0,0). With fillVertically, the editor gets vertical
	 * weight 1 and buttonPanel gets 0; otherwise buttonPanel takes the vertical slack, which keeps
	 * the editor at the top.
	 */
	public void setValueEditor(final JComponent component, final boolean fillVertically)
	{
		if(valueEditorComponent != null){
			remove(valueEditorComponent);
		}

		add(component, FGridBagLayout.getSharedConstraints(
												0, 0, 1, 1, 1, fillVertically ? 1 : 0, GB_NORTH, 
												fillVertically ? GB_BOTH : GB_HORIZONTAL, 5, 5, 0, 5));

		add(buttonPanel, FGridBagLayout.getSharedConstraints(
												0, 3, 2, 1, 1, fillVertically ? 0 : 1, GB_NORTH, GB_HORIZONTAL, 0, 0, 0, 0, 0, 0));
		valueEditorComponent = component;
	}

	/**
	 * Answers the link and domain-values ids itself and passes every other id to the superclass.
	 */
	public Component getComponentById(final int componentID) 
	{
		switch(componentID){
			case EDIT_TABLE_LINK_ID:                      
				return editTableLink;
			case SHOW_DOMAIN_VALUES_BUTTON_ID:
				return showDomainValuesButton;
			default: return super.getComponentById(componentID);
		}
	}

	/**
	 * Focus goes to the current value editor first; the superclass is asked only when there is no
	 * editor or the editor refuses focus.
	 */
	public boolean requestDefaultFocus(){
		return (valueEditorComponent != null && valueEditorComponent.requestDefaultFocus()) ||
				    super.requestDefaultFocus();
	}
}
