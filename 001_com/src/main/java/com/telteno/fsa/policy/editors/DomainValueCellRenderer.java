/*
 * Renders cells of the domain-values table. Column 1 is drawn by the inherited table renderer,
 * with its foreground colour taken from the model's inheritance and validity flags. Other columns
 * show the label from the domain tree renderer. Inherited values appear grey, or a softened pink
 * when the model marks them invalid.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.fsa.domain.DomainTreeCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

final class DomainValueCellRenderer extends FTableCellRenderer {
    
    private final DomainValuesTableModel model;
    private final DomainTreeCellRenderer domainRenderer;
    private static final Color INHERITED_COLOR = Color.GRAY;
    private static final Color INVALID_INHERITED_COLOR;

    static {
        // Pink is converted to HSB and its saturation fixed at 0.5, so the colour keeps pink's hue
        // and brightness at a set saturation.
        float[] hsb = Color.RGBtoHSB(Color.PINK.getRed(), Color.PINK.getGreen(), Color.PINK.getBlue(), null);
        hsb[1] = 0.5f;
        
        INVALID_INHERITED_COLOR = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    DomainValueCellRenderer(DomainValuesTableModel model, DomainTreeCellRenderer domainRenderer) {
        this.model = model;
        this.domainRenderer = domainRenderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (column == 1) {
            return super.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, 1);
        } else {
            JLabel domainLabel = domainRenderer.getLabel(value);
            // Made non-opaque so the table's own background shows behind the domain label.
            domainLabel.setOpaque(false);
            return domainLabel;
        }
    }
    
    protected Color getBackground() {
        return null;
    }

    @Override
    protected Color getForeground() {
        Color ret;
        
        // Only column 1 cells whose model row is inherited get the special colours; every other
        // cell uses the base renderer's foreground.
        if (column == 1 && model.isValueInherited(row)) {
            if (isValueValid()) {
                ret = INHERITED_COLOR;
            } else {
                ret = INVALID_INHERITED_COLOR;
            }
        } else {
            ret = super.getForeground();
        }
        return ret;
    }
    
    /**
     * Columns other than the value column always count as valid.
     */
    protected boolean isValueValid() {
        if (column == 1) {
            return model.isValueValid(row);
        } else {
            return true;
        }
    }
    
}
