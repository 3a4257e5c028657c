/*
 * Renders a rule's services column as a small panel of label pairs, each an arrow for the
 * direction followed by the service name, plus an HTML tooltip with the same list. setValue parses
 * the cell value into direction/name pairs with parseServices. It then rebuilds the panel's labels
 * by hand on a fixed grid and sets the panel's preferred size. The panel subclass keeps its child
 * labels within its width and passes its colours on to them.
 */
package com.telteno.fsavns.rule.editor;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.fsa.policy.editors.RITableCellRenderer;
import com.telteno.fsavns.rule.RulesTableConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.UIManager;

final class ServicesTableCellRenderer extends RITableCellRenderer
{

    private final Font monospacedFont;

    private final Font labelFont;

    /**
     * The panel has no layout manager, so setValue positions each label itself. reshape trims each
     * child's width to what fits to the right of its x, never below 0. For example, with a panel
     * width of 100, a name at x 30 that wants 120 gets 70. The colour setters forward to the
     * children so that selection colours reach every label.
     */
    private final FPanel panel = new FPanel(null) {

        public void reshape(final int x, final int y, final int width,
                            final int height)
        {
            super.reshape(x, y, width, height);
            for (int i = getComponentCount(); --i >= 0; ) {
                final Component component = getComponent(i);
                component.setSize(Math.min(component.getPreferredSize().width,
                                           Math.max(width - component.getX(), 0)),
                                  component.getHeight());
            }
        }

        public void setBackground(final Color color)
        {
            super.setBackground(color);
            for (int i = getComponentCount(); --i >= 0; ) {
                getComponent(i).setBackground(color);
            }
        }

        public void setForeground(final Color color)
        {
            super.setForeground(color);
            for (int i = getComponentCount(); --i >= 0; ) {
                getComponent(i).setForeground(color);
            }
        }
    };

    /**
     * This is the x offset of the service-name column: the preferred width of "<=>" in the
     * monospaced font plus 4 pixels, so every name lines up after the widest arrow.
     */
    private final int serviceNamePosition;

    ServicesTableCellRenderer(final RulesEditor rulesEditor)
    {
        super(rulesEditor);
        labelFont = UIManager.getFont("Label.font");
        monospacedFont = new Font("monospaced", labelFont.getStyle(),
                                  labelFont.getSize());
        final FLabel bothLabel = new FLabel("<=>");
        bothLabel.setFont(monospacedFont);
        serviceNamePosition = bothLabel.getPreferredSize().width + 4;
        // The panel replaces the default delegate, so the table paints the panel together with its
        // labels.
        setDelegate(panel);
    }

    protected void setValue()
    {
        // Labels from the previously rendered cell are removed, because the one panel is reused
        // for every cell.
        panel.removeAll();
        final RulesPolicyTableModel tableModel =
                    (RulesPolicyTableModel)table.getModel();
        // Subdomain and user-defined rule rows show nothing in this column.
        final boolean isEmpty = tableModel.isSdr(row) || tableModel.isUdr(row);

        if (value != null && !isEmpty) {

            final String[] services = parseServices(value);
            // Entries come as direction/name pairs, so the entry count is half the array length.
            // For example, "http:in,ftp:out" gives four strings and two entries.
            final int servicesCount = services.length >>> 1;
            int y = 0;
            int width = 0;

            for (int i = 0; i < servicesCount; i++) {

                // Any direction other than "in" or "out", including the empty one from an entry
                // without a colon, is shown as the two-way arrow.
                String directionStr = services[i << 1];
                if (directionStr.equalsIgnoreCase("in")) {
                    directionStr = "<=";
                } else if (directionStr.equalsIgnoreCase("out")) {
                    directionStr = "=>";
                } else {
                    directionStr = "<=>";
                }
                final FLabel direction = new FLabel(directionStr);
                panel.add(direction);
                direction.setLocation(2, y);
                direction.setSize(direction.getPreferredSize());
                direction.setFont(monospacedFont);

                final FLabel name = new FLabel(convertService(services[(i << 1) + 1]));
                panel.add(name);
                name.setLocation(serviceNamePosition, y);
                final Dimension nameSize = name.getPreferredSize();
                name.setSize(nameSize);
                if (width < nameSize.width) {
                    width = nameSize.width;
                }
                name.setFont(labelFont);

                // Rows stack from the top down, each as tall as its name label. The panel's
                // preferred width is the widest name plus the name offset.
                y += name.getPreferredSize().height;
            }

            panel.setPreferredSize(new Dimension(width + serviceNamePosition,
                                                 y));
            // The tooltip repeats the list as HTML in a code font. One-way arrows are padded with
            // a non-breaking space to the three-character width of "<=>". Entries are separated by
            // paragraph tags, with none after the last.
            final StringBuilder sb = new StringBuilder(128);
            sb.append("<html><code>");
            for (int i = 0; i < servicesCount; i++) {
                final String direction = services[i << 1];
                if (direction.equalsIgnoreCase("out")) {
                    sb.append("&nbsp;=&gt;");
                } else if (direction.equalsIgnoreCase("in")) {
                    sb.append("&lt;=&nbsp;");
                } else {
                    sb.append("&lt;=&gt;");
                }
                sb.append("&nbsp;");
                sb.append(convertService(services[(i << 1) + 1]));
                if (i < servicesCount - 1) {
                    sb.append("<p>");
                }
            }
            sb.append("</code>");
            panel.setToolTipText(sb.toString());

        } else {
            // An empty value or a special row gets a zero preferred size and no tooltip.
            panel.setPreferredSize(new Dimension(0, 0));
            panel.setToolTipText(null);
        }
    }

    /**
     * Splits a comma separated list of "name:direction" entries into pairs,
     * with the direction at even indexes and the service name after it.
     */
    private String[] parseServices(final Object value)
    {
        // A null value is parsed as an empty string, which gives an empty array.
        String servicesString = null;
        if (value != null) {
            servicesString = value.toString();
        } else {
            servicesString = "";
        }
        final StringTokenizer st = new StringTokenizer(servicesString, ",");
        final int tokensCount = st.countTokens();
        final String[] services = new String[tokensCount * 2];
        int i = 0;
        while (st.hasMoreTokens()) {
            final String service = st.nextToken();
            // The text before the first colon is the name and the rest is the direction, so
            // "a:b:c" gives the name "a" and the direction "b:c". An entry without a colon yields
            // an empty name and an empty direction. StringTokenizer skips empty tokens between
            // commas, so countTokens matches the number of loop passes.
            final int separator = service.indexOf(':');
            if (separator != -1) {
                services[i + 1] = service.substring(0, separator);
                final String direction = service.substring(separator + 1);
                services[i] = direction;
            } else {
                services[i + 1] = "";
                services[i] = "";
            }
            i += 2;
        }

        return services;
    }

    private String convertService(final String service)
    {
        // This is a case-insensitive match on "all" with a fixed locale, so the result does not
        // depend on the default locale. A match is replaced by the shared all-services text.
        if (service.toUpperCase(Locale.ENGLISH).equals("all".toUpperCase(Locale.ENGLISH))) {
            return RulesTableConstants.ALL_SERVICES_STRING;
        }
        return service;
    }
}
