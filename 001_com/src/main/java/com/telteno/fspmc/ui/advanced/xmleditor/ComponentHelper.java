/*
 * Declares the contract for attaching, replacing, refreshing and setting help text shown for
 * components.
 */
package com.telteno.fspmc.ui.advanced.xmleditor;

import java.awt.Component;

interface ComponentHelper {
    void addComponentHelp(Component c , String text);
    void replaceComponentHelp(Component c , String text);
    void refreshHelp();
    void setHelp(String text);
}
