/*
 * Wraps a frame so that every overridden window, container and component operation first passes a
 * security check before reaching the superclass. Each override calls checkPermission with its own
 * method name, which loads that name into one shared GUIPermission and asks the installed
 * SecurityManager to check it. If the check is denied, the AccessControlException it throws
 * reaches the caller, and the super call never runs, so the frame is left unchanged. With no
 * SecurityManager installed, every call goes straight through. Overloads of one operation, such as
 * the several add and remove forms, share a single command name.
 */
package com.telteno.fsa.ui;

import com.telteno.fsa.GUIPermission;
import com.telteno.shaded.common.awt.FFrame;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Window;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;

/**
 * Main frame that checks a {@link GUIPermission} for the called operation before delegating to the super class.
 */
final class FSAMainFrame extends FFrame implements Debug
{
  /**
   * Trace handle created once for the class; nothing in this class reads it.
   */
  static final JTrace T = JTrace.CREATE_TRACE();

  /**
   * One permission object is shared by every instance and every thread. Its command is changed for
   * each check, so it is only touched while holding its own lock.
   */
  private static GUIPermission permission = new GUIPermission();

  /**
   * Relies on the implicit no-argument superclass constructor.
   */
  public FSAMainFrame()
  {
  }

  public FSAMainFrame(String title)
  {
    super(title);
  }

  public FSAMainFrame(String title, boolean closable)
  {
    super(title, closable);
  }

  /**
   * Asks the current SecurityManager to approve the named operation, and throws instead of
   * returning when it is denied. For example, setTitle("x") sets the command to "setTitle" and
   * checks it; a denial propagates before the title changes.
   */
  private void checkPermission(String command) throws java.security.AccessControlException
  {
    // Locking the shared permission keeps set, check and clear atomic per caller. Without it,
    // thread A could set "show", thread B could set "hide", and A would then be checked against
    // "hide".
    synchronized (permission) {
      // The security manager is fetched on every call rather than cached, so installing or
      // removing one later takes effect at the next check.
      SecurityManager sm = System.getSecurityManager();
      // With no security manager, no check is made and the permission keeps whatever command it
      // already holds.
      if (sm != null) {
        permission.setCommand(command);
        // The SecurityManager decides against the policy in force; a denial surfaces here as an
        // AccessControlException thrown out of the calling override.
        sm.checkPermission(permission);
        // Clearing the command means the shared object does not keep the last operation's name
        // once a check has passed.
        permission.setCommand(null);
      }
    }
  }

  public JRootPane getRootPane()
  {
    checkPermission("getRootPane");
    return super.getRootPane();
  }

  public Container getContentPane()
  {
    checkPermission("getContentPane");
    return super.getContentPane();
  }

  public void setContentPane(Container cp)
  {
    checkPermission("setContentPane");
    super.setContentPane(cp);
  }

  public void setDefaultCloseOperation(int op)
  {
    checkPermission("setDefaultCloseOperation");
    super.setDefaultCloseOperation(op);
  }

  public Component getGlassPane()
  {
    checkPermission("getGlassPane");
    return super.getGlassPane();
  }

  public void update(Graphics c)
  {
    checkPermission("update");
    super.update(c);
  }

  public JMenuBar getJMenuBar()
  {
    checkPermission("getJMenuBar");
    return super.getJMenuBar();
  }

  public JLayeredPane getLayeredPane()
  {
    checkPermission("getLayeredPane");
    return super.getLayeredPane();
  }

  public void setLayeredPane(JLayeredPane layeredPane)
  {
    checkPermission("setLayeredPane");
    super.setLayeredPane(layeredPane);
  }

  public void setGlassPane(Component glassPane)
  {
    checkPermission("setGlassPane");
    super.setGlassPane(glassPane);
  }

  public void setJMenuBar(JMenuBar menuBar)
  {
    checkPermission("setJMenuBar");
    super.setJMenuBar(menuBar);
  }

  public void setLayout(LayoutManager mgr)
  {
    checkPermission("setLayout");
    super.setLayout(mgr);
  }

  /**
   * The remove(Component), remove(MenuComponent) and remove(int) overrides all check the same
   * "remove" command, so one grant covers all three forms.
   */
  public void remove(Component comp)
  {
    checkPermission("remove");
    super.remove(comp);
  }

  public java.awt.MenuBar getMenuBar()
  {
    checkPermission("getMenuBar");
    return super.getMenuBar();
  }

  public void remove(java.awt.MenuComponent m)
  {
    checkPermission("remove");
    super.remove(m);
  }

  /**
   * The int and Cursor forms of setCursor are both checked as "setCursor".
   */
  public void setCursor(int type)
  {
    checkPermission("setCursor");
    super.setCursor(type);
  }

  public void setIconImage(Image image)
  {
    checkPermission("setIconImage");
    super.setIconImage(image);
  }

  public void setMenuBar(java.awt.MenuBar menu)
  {
    checkPermission("setMenuBar");
    super.setMenuBar(menu);
  }

  public void setResizable(boolean resizable)
  {
    checkPermission("setResizable");
    super.setResizable(resizable);
  }

  public void setState(int state)
  {
    checkPermission("setState");
    super.setState(state);
  }

  public void setTitle(String title)
  {
    checkPermission("setTitle");
    super.setTitle(title);
  }

  /**
   * Checked like every other call, so a caller that is denied gets an exception and the frame is
   * not disposed.
   */
  public void dispose()
  {
    checkPermission("dispose");
    super.dispose();
  }

  public Component getFocusOwner()
  {
    checkPermission("getFocusOwner");
    return super.getFocusOwner();
  }

  public java.awt.im.InputContext getInputContext()
  {
    checkPermission("getInputContext");
    return super.getInputContext();
  }

  public java.util.EventListener[] getListeners(Class listenerType)
  {
    checkPermission("getListeners");
    return super.getListeners(listenerType);
  }

  public Window[] getOwnedWindows()
  {
    checkPermission("getOwnedWindows");
    return super.getOwnedWindows();
  }

  public Window getOwner()
  {
    checkPermission("getOwner");
    return super.getOwner();
  }

  public boolean postEvent(Event e)
  {
    checkPermission("postEvent");
    return super.postEvent(e);
  }

  public void hide()
  {
    checkPermission("hide");
    super.hide();
  }

  public void show()
  {
    checkPermission("show");
    super.show();
  }

  public void toBack()
  {
    checkPermission("toBack");
    super.toBack();
  }

  public void toFront()
  {
    checkPermission("toFront");
    super.toFront();
  }

  public void setCursor(Cursor cursor)
  {
    checkPermission("setCursor");
    super.setCursor(cursor);
  }

  /**
   * All five component add forms, and add(PopupMenu) further down, share the "add" command, so a
   * policy cannot allow one form while denying another.
   */
  public Component add(Component comp)
  {
    checkPermission("add");
    return super.add(comp);
  }

  public Component add(Component comp, int index)
  {
    checkPermission("add");
    return super.add(comp, index);
  }

  public void add(Component comp, Object constraints)
  {
    checkPermission("add");
    super.add(comp, constraints);
  }

  public void add(Component comp, Object constraints, int index)
  {
    checkPermission("add");
    super.add(comp, constraints, index);
  }

  public Component add(String name, Component comp)
  {
    checkPermission("add");
    return super.add(name, comp);
  }

  public void addNotify()
  {
    checkPermission("addNotify");
    super.addNotify();
  }

  public void deliverEvent(Event e)
  {
    checkPermission("deliverEvent");
    super.deliverEvent(e);
  }

  public Component findComponentAt(int x, int y)
  {
    checkPermission("findComponentAt");
    return super.findComponentAt(x, y);
  }

  public Component findComponentAt(Point p)
  {
    checkPermission("findComponentAt");
    return super.findComponentAt(p);
  }

  public Component getComponent(int n)
  {
    checkPermission("getComponent");
    return super.getComponent(n);
  }

  public Component getComponentAt(int x, int y)
  {
    checkPermission("getComponentAt");
    return super.getComponentAt(x, y);
  }

  public Component getComponentAt(Point p)
  {
    checkPermission("getComponentAt");
    return super.getComponentAt(p);
  }

  public void setFont(Font f)
  {
    checkPermission("setFont");
    super.setFont(f);
  }

  public Component[] getComponents()
  {
    checkPermission("getComponents");
    return super.getComponents();
  }

  public LayoutManager getLayout()
  {
    checkPermission("getLayout");
    return super.getLayout();
  }

  public void list(PrintStream out, int indent)
  {
    checkPermission("list");
    super.list(out, indent);
  }

  public void list(PrintWriter out, int indent)
  {
    checkPermission("list");
    super.list(out, indent);
  }

  public Component locate(int x, int y)
  {
    checkPermission("locate");
    return super.locate(x, y);
  }

  public void print(Graphics g)
  {
    checkPermission("print");
    super.print(g);
  }

  public void printComponents(Graphics g)
  {
    checkPermission("printComponents");
    super.printComponents(g);
  }

  public void remove(int index)
  {
    checkPermission("remove");
    super.remove(index);
  }

  public void removeAll()
  {
    checkPermission("removeAll");
    super.removeAll();
  }

  public Graphics getGraphics()
  {
    checkPermission("getGraphics");
    return super.getGraphics();
  }

  public void setBackground(Color bgColor)
  {
    checkPermission("setBackground");
    super.setBackground(bgColor);
  }

  public void setForeground(Color fgColor)
  {
    checkPermission("setForeground");
    super.setForeground(fgColor);
  }

  public void setSize(int width, int height)
  {
    checkPermission("setSize");
    super.setSize(width, height);
  }

  /**
   * Showing or hiding through setVisible is checked as "setVisible", while the show() and hide()
   * overrides are checked under their own names. Permission for one does not cover the others.
   */
  public void setVisible(boolean visible)
  {
    checkPermission("setVisible");
    super.setVisible(visible);
  }

  public void add(java.awt.PopupMenu popup)
  {
    checkPermission("add");
    super.add(popup);
  }

}
