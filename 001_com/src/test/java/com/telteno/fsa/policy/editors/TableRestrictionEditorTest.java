/*
 * Checks that turning a TableRestrictionEditor off and on again re-enables all of its FCheckBox
 * components. checkBoxes gathers them recursively through nested containers into the list it is
 * given and returns that list.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.FCheckBox;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TableRestrictionEditorTest {

    @Test
    void reEnabledEditorEnablesTheCellRestrictionsAgain() {
        TableRestrictionEditor editor = new TableRestrictionEditor(null, false, "Policy");

        editor.setEnabled(false);
        editor.setEnabled(true);

        List<FCheckBox> boxes = checkBoxes(editor, new ArrayList<FCheckBox>());
        // Exactly three boxes are expected, so a box that is added or missing fails here before
        // the enabled check; each failure message carries the box's label.
        assertEquals(3, boxes.size()); // fixed size, final, hidden
        for (FCheckBox box : boxes) {
            assertTrue(box.isEnabled(), box.getText());
        }
    }

    private static List<FCheckBox> checkBoxes(Container container, List<FCheckBox> boxes) {
        for (Component component : container.getComponents()) {
            if (component instanceof FCheckBox) {
                boxes.add((FCheckBox) component);
            } else if (component instanceof Container) {
                checkBoxes((Container) component, boxes);
            }
        }
        return boxes;
    }
}
