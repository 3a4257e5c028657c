/*
 * Renders each agent cell of the alert forwarding table as a panel that holds a check box and a
 * parameter button, with padding panels around them. setValue fills these parts from the current
 * cell value. getComponentBounds reports where the check box and button lie after layout, so the
 * owning editor can test whether a mouse click landed on one of them.
 */
package com.telteno.fsma.alert;

import com.telteno.fsa.policy.editors.RITableCellRenderer;
import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

final class AlertForwardingTableCellRenderer
    extends RITableCellRenderer
{

    /**
     * Part identifiers accepted by getComponentBounds; the editor passes them to tell whether a
     * click hit the check box or the parameter button.
     */
    static final int CHECKBOX     = 0;

    static final int PARAMS_BUTTON    = 1;

    private final FCheckBox valueCheck;

    private final BrowseButton paramsButton;

    private final FPanel glue1;

    private final FPanel glue2;

    private final FPanel delegatePanel;

    public AlertForwardingTableCellRenderer(AlertForwardingTableEditor editor, boolean readOnlyMode)
    {
            super(editor);

            this.valueCheck = new FCheckBox();
            this.paramsButton = new BrowseButton();
            this.glue1 = new FPanel(null);
            this.glue2 = new FPanel(null);
            this.delegatePanel = new FPanel(new FGridBagLayout());

            delegatePanel.setOpaque(false);
            glue1.setOpaque(false);
            glue2.setOpaque(false);

            valueCheck.setContentAreaFilled(false);
            valueCheck.setBorderPaintedFlat(true);
            valueCheck.setMargin(new Insets(0, 0, 0, 0));
            valueCheck.setEnabled(!readOnlyMode);
            valueCheck.setHorizontalAlignment(SwingConstants.RIGHT);

            paramsButton.setFont(new Font("Serif", Font.PLAIN, 9));
            Dimension dialogButtonSize = paramsButton.getMinimumSize();

            // Both padding panels take the button's minimum size, so the layout reserves the same
            // room whether the button or glue2 is the one shown.
            glue1.setMinimumSize(dialogButtonSize);
            glue2.setMinimumSize(dialogButtonSize);

            delegatePanel.add(glue1, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0D, 1.0D, 13, 0, 0, 0, 0, 3, 0, 0));

            delegatePanel.add(valueCheck, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0D, 1.0D, 10, 0, 0, 0, 0, 0, 0, 0));

            delegatePanel.add(paramsButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0D, 1.0D, 17, 0, 0, 3, 0, 0, 0, 0));

            // glue2 shares the grid cell of paramsButton, and setValue makes exactly one of the
            // two visible, so the check box keeps its place when the button is hidden.
            delegatePanel.add(glue2, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0D, 1.0D, 17, 0, 0, 3, 0, 0, 0, 0));

            setDelegate(delegatePanel);
    }

     protected void setValue()
    {
            AlertForwardingTableModel model = (AlertForwardingTableModel) table.getModel();
            // A null value means the agent is off for this row, and any non-null value checks the
            // box. The button appears only when the string holds parameters: "" gives a checked
            // box with no button, while "x" gives both.
            valueCheck.setSelected(value != null);
            valueCheck.setDimmed(model.isRowInherited(row));
            boolean dialogButtonVisible = value != null && value.toString().length() > 0 ;
            paramsButton.setVisible(dialogButtonVisible);
            glue2.setVisible(!dialogButtonVisible);
    }

    /**
     * Returns the part's bounds in renderer coordinates, which are only meaningful after the panel
     * has been sized and laid out. Any identifier other than the two constants yields null.
     */
    public Rectangle getComponentBounds(int component)
    {
            switch (component)
            {
            case CHECKBOX:
               return valueCheck.getBounds();
            case PARAMS_BUTTON:
               return paramsButton.getBounds();
            }
            return null;
    }
}
