/*
 * Renders rule table cells so that subdomain-rule and user-defined-rule rows show a centered,
 * localized label in bold italic instead of their own cell value. Other rows render left-aligned
 * in the base font. getTableCellRendererComponent swaps in the label and sets the alignment on the
 * shared FLabel delegate before passing the call to the superclass. getFont then recognizes a
 * special row by comparing the value with the two label strings.
 */
package com.telteno.fsavns.rule.editor;

import com.telteno.common.awt.FLabel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.RITableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renderer for the rules table that marks subdomain and user-defined rule rows
 */
final class RulesTableCellRenderer extends RITableCellRenderer
{

    /** localized subdomain rules string */
    private static final String SUBDOMAIN_RULES_STRING
                = ResourceUtils.getResourceString("subDomain");

    /** localized user-defined rules string */
    private static final String USER_DEFINED_RULES_STRING
                = ResourceUtils.getResourceString("udr");

    /** rules table model */
    private final RulesPolicyTableModel model;

    /** Font for the subdomain and user-defined rules rows */
    private Font specialRulesFont = null;

    /**
     * Constructor
     *
     * @param editor The rules editor
     */
    RulesTableCellRenderer(final RulesEditor editor)
    {
        super(editor, new FLabel());
        ((FLabel)getDelegate()).setVerticalAlignment(SwingConstants.TOP);
        // The table model is fetched once here; every later row check asks it whether a row is a
        // subdomain or user-defined rule row.
        model = editor.getRulesTableModel();
    }

    public Component getTableCellRendererComponent(final JTable jTable,
                                                   Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row, final int column)
    {
        // The subdomain check runs first, so a row that reports both kinds shows the subdomain
        // label. The alignment is set on every call because the same delegate label renders all
        // rows.
        if (model.isSdr(row)) {

            value = SUBDOMAIN_RULES_STRING;
            ((FLabel)getDelegate()).setHorizontalAlignment(SwingConstants.CENTER);

        } else if (model.isUdr(row)) {

            value = USER_DEFINED_RULES_STRING;
            ((FLabel)getDelegate()).setHorizontalAlignment(SwingConstants.CENTER);

        } else {
            ((FLabel)getDelegate()).setHorizontalAlignment(SwingConstants.LEFT);
        }
        return super.getTableCellRendererComponent(jTable, value, isSelected,
                                                   hasFocus, row, column);
    }

    protected Font getFont()
    {
        // Only the value is compared, so an ordinary cell whose text equals either label string
        // also gets the special font.
        if (USER_DEFINED_RULES_STRING.equals(value) ||
                SUBDOMAIN_RULES_STRING.equals(value)) {

            // The special font is built once, from the base font seen at the first special row,
            // with bold and italic added to its style. Later changes to the base font do not reach
            // it.
            if (specialRulesFont == null) {
                specialRulesFont = super.getFont();
                specialRulesFont = new Font(specialRulesFont.getName(),
                                            specialRulesFont.getStyle() | Font.BOLD | Font.ITALIC,
                                            specialRulesFont.getSize());
            }
            return specialRulesFont;
        } else {
            return super.getFont();
        }
    }

    /**
     * The background argument is not used; the delegate is made opaque for every cell.
     */
    protected void setOpaque(final Color background)
    {
        getDelegate().setOpaque(true);
    }

}
