package com.telteno.fsaua.proxy;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class PmpPropertiesDialogTest {

    static void collect(Container container, List<JTextField> fields) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTextField) {
                fields.add((JTextField) component);
            } else if (component instanceof Container) {
                collect((Container) component, fields);
            }
        }
    }

    @Test
    void proxyServerNeedsAnHttpAddressAndANumericPriority() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        List<String> errors = new ArrayList<>();
        GUIManagerInt gui = (GUIManagerInt) Proxy.newProxyInstance(GUIManagerInt.class.getClassLoader(),
                new Class<?>[] {GUIManagerInt.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showErrorMessage")) {
                        errors.add((String) args[0]);
                    }
                    return null;
                });
        PmpPropertiesDialog dialog = new PmpPropertiesDialog(PmProxyServersEditor.class, gui);
        List<JTextField> fields = new ArrayList<>();
        collect(dialog.getContentPane(), fields);
        JTextField priority = fields.get(0);
        JTextField address = fields.get(1);

        priority.setText("20");
        address.setText("ftp://proxy.example.com");
        dialog.ok();
        assertFalse(dialog.isOk());
        assertTrue(errors.get(0).contains("HTTP address"), errors.get(0));

        priority.setText("2x");
        address.setText(" http://proxy.example.com:8080 ");
        assertEquals("", priority.getText());
        dialog.ok();
        assertEquals("The priority must be a number.", errors.get(1));

        priority.setText("20");
        dialog.ok();
        assertTrue(dialog.isOk());
        Row row = new Row(new SnmpVar[3]);
        dialog.fillRow(row);
        assertEquals("20", row.fieldAt(0).getValue());
        assertEquals("http://proxy.example.com:8080", row.fieldAt(1).getValue());
    }
}
