/*
 * Checks that pressing Escape in an FTree cell editor ends editing and leaves the node's value
 * unchanged. The test runs on the event dispatch thread, shows the tree in a real frame and is
 * skipped when no display is available. findTextField digs the editor's text field out of the
 * component hierarchy so that a key event can be sent to it.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/** Needs a display (Xvfb). */
class FTreeTest {

    @Test
    void escapeInTheEditorCancelsEditing() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // Swing components must be created and driven on the event dispatch thread. invokeAndWait
        // also runs the assertions before the test method returns, and any assertion error thrown
        // inside comes back wrapped, failing the test.
        SwingUtilities.invokeAndWait(() -> {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
            DefaultMutableTreeNode node = new DefaultMutableTreeNode("old");
            root.add(node);
            FTree tree = new FTree(new DefaultTreeModel(root));
            tree.setEditable(true);
            JFrame frame = new JFrame();
            try {
                frame.add(tree);
                frame.pack();
                frame.setVisible(true);
                tree.startEditingAtPath(new TreePath(node.getPath()));
                assertTrue(tree.isEditing());
                JTextField field = findTextField(tree);
                field.setText("new");

                // The key press goes straight to the field without needing focus; the text "new"
                // typed before it must not reach the node.
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                                                 KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));

                assertFalse(tree.isEditing());
                assertEquals("old", node.getUserObject());
            } finally {
                frame.dispose();
            }
        });
    }

    /**
     * Depth-first search that returns the first JTextField it finds, or null when there is none; a
     * null here makes the test fail at setText.
     */
    private static JTextField findTextField(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField) {
                return (JTextField) child;
            }
            if (child instanceof Container) {
                JTextField field = findTextField((Container) child);
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }
}
