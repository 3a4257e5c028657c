/*
 * Frame in which each overridden method that changes, shows, hides, adds to or removes from the
 * window first calls checkPermission with a command string and then delegates to FFrame. When no
 * SecurityManager is installed the check does nothing, and every call goes straight through.
 * Otherwise the command is written into one static GUIPermission shared by all instances, and that
 * permission is checked. A denied check throws AccessControlException before the super call, so
 * the frame is left unchanged.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.awt.FFrame;
import com.telteno.fsa.GUIPermission;

import java.security.AccessControlException;

import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;

/**
 * Main frame that checks a GUIPermission before each modifying call.
 */
final class FspmcMainFrame extends FFrame {

    /**
     * Shared by every instance and made safe across threads by the lock in checkPermission.
     */
    private static final GUIPermission permission = new GUIPermission();

    FspmcMainFrame(final String title, boolean hasCloseButton) {
        super(title, hasCloseButton);
        setName("fspmcMainFrame");
    }

    /**
     * The lock on the shared permission keeps another thread from replacing the command between
     * setting it and checking it.
     */
    private void checkPermission(final String command)
            throws AccessControlException {
        synchronized (permission) {
            final SecurityManager sm = System.getSecurityManager();
            // With no SecurityManager the command is never set and nothing is checked.
            if (sm != null) {
                permission.setCommand(command);
                sm.checkPermission(permission);
                permission.setCommand(null);
            }
        }
    }

    @Override
    public void setContentPane(java.awt.Container value) {
        checkPermission("setContentPane");
        super.setContentPane(value);
    }

    @Override
    public void setDefaultCloseOperation(int value) {
        checkPermission("setDefaultCloseOperation");
        super.setDefaultCloseOperation(value);
    }

    @Override
    public void setLayeredPane(final JLayeredPane value) {
        checkPermission("setLayeredPane");
        super.setLayeredPane(value);
    }

    @Override
    public void setGlassPane(final java.awt.Component value) {
        checkPermission("setGlassPane");
        super.setGlassPane(value);
    }

    @Override
    public void setJMenuBar(final JMenuBar value) {
        checkPermission("setJMenuBar");
        super.setJMenuBar(value);
    }

    @Override
    public void setLayout(final java.awt.LayoutManager value) {
        checkPermission("setLayout");
        super.setLayout(value);
    }

    /**
     * All remove overloads use the same command, so a permission cannot tell them apart.
     */
    @Override
    public void remove(final java.awt.Component value) {
        checkPermission("remove");
        super.remove(value);
    }

    @Override
    public void remove(final java.awt.MenuComponent value) {
        checkPermission("remove");
        super.remove(value);
    }

    /**
     * The int cursor overload and the Cursor overload both check the same "setCursor" command.
     */
    @Override
    public void setCursor(final int value) {
        checkPermission("setCursor");
        super.setCursor(value);
    }

    @Override
    public void setIconImage(final java.awt.Image value) {
        checkPermission("setIconImage");
        super.setIconImage(value);
    }

    @Override
    public void setMenuBar(final java.awt.MenuBar value) {
        checkPermission("setMenuBar");
        super.setMenuBar(value);
    }

    @Override
    public void setResizable(final boolean value) {
        checkPermission("setResizable");
        super.setResizable(value);
    }

    @Override
    public void setState(final int value) {
        checkPermission("setState");
        super.setState(value);
    }

    @Override
    public void setTitle(final String value) {
        checkPermission("setTitle");
        super.setTitle(value);
    }

    @Override
    public void dispose() {
        checkPermission("dispose");
        super.dispose();
    }

    /**
     * postEvent and deliverEvent are older AWT event methods, and they are gated like the others.
     */
    @Override
    public boolean postEvent(final java.awt.Event parm1) {
        checkPermission("postEvent");
        return super.postEvent(parm1);
    }

    @Override
    public void hide() {
        checkPermission("hide");
        super.hide();
    }

    @Override
    public void show() {
        checkPermission("show");
        super.show();
    }

    @Override
    public void toBack() {
        checkPermission("toBack");
        super.toBack();
    }

    @Override
    public void toFront() {
        checkPermission("toFront");
        super.toFront();
    }

    @Override
    public void setCursor(final java.awt.Cursor parm1) {
        checkPermission("setCursor");
        super.setCursor(parm1);
    }

    /**
     * Every add overload checks the single command "add", whatever component, constraint or index
     * is passed.
     */
    @Override
    public java.awt.Component add(final java.awt.Component parm1) {
        checkPermission("add");
        return super.add(parm1);
    }

    @Override
    public java.awt.Component add(final java.awt.Component parm1, final int parm2) {
        checkPermission("add");
        return super.add(parm1, parm2);
    }

    @Override
    public void add(final java.awt.Component parm1, final Object parm2) {
        checkPermission("add");
        super.add(parm1, parm2);
    }

    @Override
    public void add(final java.awt.Component parm1, final Object parm2, final int parm3) {
        checkPermission("add");
        super.add(parm1, parm2, parm3);
    }

    @Override
    public java.awt.Component add(final String parm1, final java.awt.Component parm2) {
        checkPermission("add");
        return super.add(parm1, parm2);
    }

    /**
     * addNotify makes the frame displayable, so the window cannot get its native peer without
     * passing this check.
     */
    @Override
    public void addNotify() {
        checkPermission("addNotify");
        super.addNotify();
    }

    @Override
    public void deliverEvent(final java.awt.Event parm1) {
        checkPermission("deliverEvent");
        super.deliverEvent(parm1);
    }

    @Override
    public void setFont(final java.awt.Font parm1) {
        checkPermission("setFont");
        super.setFont(parm1);
    }

    @Override
    public void remove(final int parm1) {
        checkPermission("remove");
        super.remove(parm1);
    }

    @Override
    public void removeAll() {
        checkPermission("removeAll");
        super.removeAll();
    }

    @Override
    public void setBackground(final java.awt.Color parm1) {
        checkPermission("setBackground");
        super.setBackground(parm1);
    }

    @Override
    public void setForeground(final java.awt.Color parm1) {
        checkPermission("setForeground");
        super.setForeground(parm1);
    }

    @Override
    public void setSize(final int parm1, final int parm2) {
        checkPermission("setSize");
        super.setSize(parm1, parm2);
    }

    /**
     * Both showing and hiding through setVisible are gated by the same command.
     */
    @Override
    public void setVisible(final boolean parm1) {
        checkPermission("setVisible");
        super.setVisible(parm1);
    }

    @Override
    public void add(final java.awt.PopupMenu parm1) {
        checkPermission("add");
        super.add(parm1);
    }
}
