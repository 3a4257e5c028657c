/*
 * Renders a table cell that lists network services, one line per service, each line a direction
 * marker followed by the service name. The cell value is a String array of alternating direction
 * and name entries. setValue rebuilds one shared panel of hand-positioned labels on each call,
 * sizes the panel to fit them, and sets an HTML tooltip with the same list. The panel's overrides
 * clip its children to its width and pass its colours on to them. isValueValid marks a cell valid
 * unless the row's selected template carries the VPNplus property.
 */
package com.telteno.dfw.rules.editor;

import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.table.FTableCellRenderer;
import com.telteno.vpn.conn.ConnectionsTableConstants;
import com.telteno.vpn.conn.editor.ConnectionsEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

public final class ServicesTableCellRenderer extends FTableCellRenderer implements ConnectionsTableConstants {

    /**
     * Gives access to the editor's template radio buttons and table models, which isValueValid
     * reads to find the row's template.
     */
    private final ConnectionsEditor connEditor;

    /**
     * Monospaced at the label font's style and size, so all the three-character direction markers
     * take the same width.
     */
    private final Font monospacedFont;

    private final Font labelFont;

    /**
     * Holds the labels built by setValue, which positions each one itself; the constructor makes
     * this panel the renderer's delegate.
     */
    private final FPanel panel = new FPanel(null) {

        @Override
        public void reshape(final int x, final int y, final int width,
                final int height) {

            super.reshape(x, y, width, height);

            // Each child keeps its x but is narrowed to what fits: the smaller of its preferred
            // width and the room left to the right edge, never below zero. Example: panel width 50
            // and a child at x 40 with preferred width 30 gives the child width 10.
            for (int i = this.getComponentCount(); --i >= 0;) {
                final Component child = this.getComponent(i);
                child.setSize(Math.min(child.getPreferredSize().width,
                        Math.max(width - child.getX(), 0)), child.getHeight());
            }
        }

        @Override
        public void setBackground(final Color background) {
            super.setBackground(background);

            // Passes the colour on to every label, so the labels follow whatever background is set
            // on the panel.
            for (int i = this.getComponentCount(); --i >= 0;) {
                final Component child = this.getComponent(i);
                child.setBackground(background);
            }
        }

        @Override
        public void setForeground(final Color foreground) {
            super.setForeground(foreground);

            for (int i = this.getComponentCount(); --i >= 0;) {
                final Component child = this.getComponent(i);
                child.setForeground(foreground);
            }
        }
    };

    private final int serviceNamePosition;

    ServicesTableCellRenderer(final ConnectionsEditor connEditor) {
        this.connEditor = connEditor;
        // Label.font from the current look and feel must be non-null, since its style and size
        // seed the monospaced font.
        this.labelFont = UIManager.getFont("Label.font");
        this.monospacedFont = new Font("monospaced", this.labelFont.getStyle(),
                this.labelFont.getSize());

        final JLabel bothLabel = new FLabel("<=>");
        bothLabel.setFont(this.monospacedFont);
        // The name column starts 4 pixels past the widest marker, "<=>" in the monospaced font, so
        // names line up whatever their direction.
        this.serviceNamePosition = bothLabel.getPreferredSize().width + 4;

        this.setDelegate(this.panel);
    }

    @Override
    protected void setValue(final JTable jTable, final Object value,
            final int row, final int column) {

        // One panel is reused for every cell, so the previous cell's labels are dropped first.
        this.panel.removeAll();

        if (value != null) {

            // Entries come in pairs, with the direction at an even index and the name at the next
            // one; an odd trailing entry is ignored by the shift. Example:
            // {"in","http","out","ssh"} gives 2 services.
            final String[] services = (String[]) value;
            final int servicesCount = (services.length >>> 1);
            int y = 0;
            int width = 0;
            for (int i = 0; i < servicesCount; i++) {
                String directionStr = services[i << 1];

                // Case is ignored: "in" becomes "<=", "out" becomes " =>" with a leading space to
                // fill three characters, and any other value becomes "<=>".
                if (directionStr.equalsIgnoreCase("in")) {
                    directionStr = "<=";
                } else if (directionStr.equalsIgnoreCase("out")) {
                    directionStr = " =>";
                } else {
                    directionStr = "<=>";
                }


                final JLabel direction = new FLabel(directionStr);
                this.panel.add(direction);
                direction.setLocation(2, y);
                direction.setSize(direction.getPreferredSize());
                direction.setFont(this.monospacedFont);

                final JLabel name = new FLabel(services[(i << 1) + 1]);
                this.panel.add(name);
                name.setLocation(this.serviceNamePosition, y);
                final Dimension nameSize = name.getPreferredSize();
                name.setSize(nameSize);
                if (width < nameSize.width) {
                    width = nameSize.width;
                }
                name.setFont(this.labelFont);

                // Lines stack downward by each name label's height, so y ends as the total height.
                y += name.getPreferredSize().height;
            }
            this.panel.setPreferredSize(new Dimension(width
                    + this.serviceNamePosition, y));

            // The tooltip repeats the list; for the example above it reads
            // <html><code>&lt;=&nbsp;&nbsp;http<p>&nbsp;=&gt;&nbsp;ssh</code>.
            final StringBuffer sb = new StringBuffer("<html><code>");
            for (int i = 0; i < servicesCount; i++) {
                final String direction = services[i << 1];

                if (direction.equalsIgnoreCase("out")) {
                    // Entities mirror the label markers, and &nbsp; pads the two-way-short markers
                    // to three characters so names align inside <code>.
                    sb.append("&nbsp;=&gt;");
                } else if (direction.equalsIgnoreCase("in")) {
                    sb.append("&lt;=&nbsp;");
                } else {
                    sb.append("&lt;=&gt;");
                }
                sb.append("&nbsp;");
                sb.append(services[(i << 1) + 1]);

                if (i < servicesCount - 1) {
                    sb.append("<p>");
                }

            }
            sb.append("</code>");
            this.panel.setToolTipText(sb.toString());

        } else {
            // A null value gives an empty, zero-size cell with no tooltip.
            this.panel.setPreferredSize(new Dimension(0, 0));
            this.panel.setToolTipText(null);
        }

    }

    @Override
    protected final boolean isValueValid(final JTable jTable,
            final Object value, final int row, final int column) {
        // The row is looked up in the all or domain template table, whichever is selected in the
        // editor; with neither selected, the template stays null and the cell counts as valid.
        Row template = null;

        if (this.connEditor.component.allTemplates.isSelected()) {
            template = this.connEditor.allTemplatesTableModel.rowAt(row);
        } else if (this.connEditor.component.domainTemplates.isSelected()) {
            template = this.connEditor.domainTemplatesTableModel.rowAt(row);
        }

        return (template == null || template.getProperty("VPNplus@v") == null);
    }
}
