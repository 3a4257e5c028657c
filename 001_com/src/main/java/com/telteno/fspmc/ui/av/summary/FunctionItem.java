/*
 * Shows one summary row whose value comes from function calls declared as call children of the
 * item element. On each update it recomputes the named call results into the shared variables. If
 * a hide call returns TRUE, it hides the row. Otherwise it shows the text of the last two calls,
 * the first matching conditional icon and the link's visibility. The calls, icons and hide call
 * are built over the same Variables object as the link.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CommonGuiModeObjectsFactory;
import com.telteno.fspmc.ui.av.ConditionalIcon;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactory;

import java.awt.Color;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.w3c.dom.Element;

final class FunctionItem extends AbstractSummaryItem {
    private final List<FunctionCall> functionCalls = new ArrayList<FunctionCall>();
    private final List<ConditionalIcon> icons;
    private final FunctionCall hideFunctionCall;

    private final AVSummaryRow row;

    FunctionItem(FspmcApi fspmc, CustomGuiMode ui, CustomGuiModeView view, Element item) {
        super(fspmc, ui, view, item);

        CommonGuiModeObjectsFactory objectsFactory = getCommonObjectsFactory();
        HostPropertyFactory hostPropertyFactory = getHostPropertyFactory();
        List<Element> callElements = DomFacade.getChildrenByName(item, "call");
        // Calls keep document order, which sets the order in which variables are filled and
        // decides which two calls are displayed.
        for (Element callElement : callElements) {
            functionCalls.add(objectsFactory.createFunctionCall(callElement, hostPropertyFactory, variables));
        }

        icons = objectsFactory.createConditionalIcons(item, hostPropertyFactory, variables);

        Element hideElement = DomFacade.getChildByName(item, "hide");
        // The hide element is optional; without it, shouldHide is false and the row is always
        // shown.
        hideFunctionCall = (hideElement != null) ?
            objectsFactory.createFunctionCall(DomFacade.getChildByName(hideElement, "call"), hostPropertyFactory, variables) : null;

        // Passes the base class link, which may be null.
        row = new AVSummaryRow(objectsFactory.getResourceStringByAttr(item, "name-id"), true, getLink());
        Color color = objectsFactory.getColor(item);
        if (color != null) {
            row.setValueDescriptionColor(color);
        }
    }

    public int insertInto(Container container, int yPos) {
        row.insertInto(container, yPos++);
        return yPos;
    }

    public void update() {
        super.update();

        // Variables are cleared and refilled before the hide check, icons and link are evaluated,
        // so all of them see this update's values. Calls without a variable name are used only for
        // display.
        variables.clear();
        for (FunctionCall call : functionCalls) {
            String varName = call.getVarName();
            if (varName != null) {
                variables.put(varName, call.getValue());
            }
        }

        if (shouldHide()) {
            row.setVisible(false);
        } else {
            row.setVisible(true);

            int functionsCount = functionCalls.size();
            // Needs at least two call elements: the second-to-last and the last give the two value
            // texts, and with fewer, get throws IndexOutOfBoundsException.
            String beforeTheLastValue = functionCalls.get(functionsCount-2).getVisualValueRepresentation();
            String lastValue = functionCalls.get(functionsCount-1).getVisualValueRepresentation();

            row.setValue(beforeTheLastValue, lastValue);
    
            updateIcon();
            updateLink();
        }
    }

    private boolean shouldHide() {
        // Hides only when the hide call returns exactly Boolean.TRUE.
        return (hideFunctionCall != null) && Boolean.TRUE.equals(hideFunctionCall.getValue());
    }

    private void updateIcon() {
        // The first conditional icon that yields a non-null icon wins; if none does, the OK icon
        // is shown.
        for (ConditionalIcon conditionalIcon : icons) {
            Icon icon = conditionalIcon.getIcon();
            if (icon != null) {
                row.setIcon(icon);
                return;
            }
        }
        row.setIcon(AVSummaryView.OK_ICON);
    }
}
