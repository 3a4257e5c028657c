/*
 * Extends the module interface with the calls a message view needs: per-group visibility and
 * counts, indexed message access, removal, and listener registration for the manager's change
 * events.
 */
package com.telteno.fsa.message;

import java.awt.event.ActionListener;
import java.util.Enumeration;

public interface MessageManagerPrv extends MessageManagerInt {
   public void setVisible(String groupName, boolean visible);
   public boolean isVisible(String groupName);
   public int getVisibleCount();
   public boolean hasAnyMessages();
   public void clearAllMessages();

   public void addActionListener(ActionListener l);
   public void removeActionListener(ActionListener l);

   public Object getMessageAt(String groupName, int index);
   public void removeMessage(String queueName, Object msg);
   public Enumeration getGroupsNames();
   public int getGroupSize(String groupName);
   public void unhideGroups();
}
