/*
 * Keeps message groups in memory, each a list of Message objects keyed by the group's localized
 * name, plus a visible flag per group and a running count of visible groups. Adding, removing and
 * deleting change the maps under the allMessageGroups lock and build a command-string ActionEvent
 * (ADD:, REMOVE:, CLEAR:, CLEARALL), which is fired after the lock is released; removeMessage's
 * empty-group case is the exception. setVisible takes no lock and sends SETVISIBLE:. When the
 * session property fsa.message.saveMessages is true, each added message is also appended to a
 * localized and a non-localized text log.
 */
package com.telteno.fsa.message;

import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.AbstractCoreModule;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public final class MessageManagerImpl extends AbstractCoreModule implements MessageManagerPrv {

   private static final String MESSAGE_LOG_EXTENSION = ".txt";
   private static final String NEW_LINE = System.getProperty("line.separator");
   private static final String SAVE_MESSAGES_PROPERTY_NAME = "fsa.message.saveMessages";

   // Maps queue name to List of messages
   private final Map allMessageGroups = new HashMap();

   // Maps queue name to Boolean indicating visible / hidden
   private final Map visibleGroups = new HashMap();
   /**
    * Equals the number of TRUE values in visibleGroups. Each method that adds, removes or flips a
    * flag adjusts it in step, because it is never recomputed.
    */
   private int visibleCount = 0;

   /**
    * Null while nobody listens. AWTEventMulticaster chains the listeners, so one actionPerformed
    * call reaches all of them.
    */
   private ActionListener actionListenerList = null;

   public void addActionListener(ActionListener l) {
      actionListenerList = AWTEventMulticaster.add(actionListenerList, l);
   }

   public void removeActionListener(ActionListener l) {
      actionListenerList = AWTEventMulticaster.remove(actionListenerList, l);
   }

   /**
    * Both overloads that lack a non-localized text always throw UnsupportedOperationException.
    */
   public void addMessage(String logFile, String queueName, Object source, String message) {
      throw new UnsupportedOperationException("Deprecated method: use addMessage() accepting non localized message");
   }

   public void addMessage(String logFile, String queueName, Object source, int type, String message) {
      throw new UnsupportedOperationException("Deprecated method: use addMessage() accepting non localized message");
   }

   /**
    * Messages added without a type are recorded as ERROR.
    */
   public void addMessage(final String logFile, final String queueName, final String nonLocalizedQueueName, final Object source, final String message, final String notLocalizedMessage) {
      addMessage(logFile, queueName, nonLocalizedQueueName, source, Message.ERROR.getID(), message, notLocalizedMessage);
   }

   /**
    * type must be a Severity id: 1 gives INFO, 2 WARNING and 4 ERROR, while any other value, e.g.
    * 3, throws IllegalArgumentException. A fresh MessageGroup is built on each call and matches
    * earlier groups only through its localized name.
    */
   public void addMessage(String logFile, String queueName, String nonlocalizedQueueName, Object source, int type, String message, String nonLocalizedMessage) {
      final Message.Severity severity;
      if (type == Message.INFO.getID()) {
         severity = Message.INFO;
      } else if (type == Message.WARNING.getID()) {
         severity = Message.WARNING;
      } else if (type == Message.ERROR.getID()) {
         severity = Message.ERROR;
      } else {
         throw new IllegalArgumentException("invalid type: " + type);
      }

      addMessage(new MessageGroup(queueName, nonlocalizedQueueName, logFile), new Message(severity, message, nonLocalizedMessage));
   }

   public void addMessage(MessageGroup group, Message message) {
      if (group != null && message != null) {
         ActionEvent e = null;

         // The first message for a name creates the list, marks the group visible and raises
         // visibleCount. Later messages are only appended, so duplicates are kept.
         synchronized (allMessageGroups) {
            final String groupName = group.getLocalizedName();
            List groupList = (ArrayList) allMessageGroups.get(groupName);
            if (groupList == null) {
               groupList = new ArrayList();
               allMessageGroups.put(groupName, groupList);
               visibleGroups.put(groupName, Boolean.TRUE);
               visibleCount++;
            }

            groupList.add(message);

            // The event is built inside the lock but fired after it, so listener code that calls
            // back into this manager runs without the lock held.
            if (actionListenerList != null) {
               e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ADD:" + groupName);
            }
         }

         if (e != null) {
            actionListenerList.actionPerformed(e);
         }

         // Saving happens after notification and outside the lock. The save methods swallow
         // IOException, so a failed write never undoes the stored message.
         if (fsa.getSessionManagerPrv().getBooleanProperty(SAVE_MESSAGES_PROPERTY_NAME)) {
            saveMessage(group, message);
            saveNotLocalizedMessage(group, message);
         }
      } else {
         throw new NullPointerException("group and message must not be null");
      }
   }

   /**
    * Removes the first element equal to message. If that empties the group, deleteTab drops the
    * whole group and sends CLEAR instead of REMOVE; that nested call re-enters the same monitor,
    * which Java permits.
    */
   public void removeMessage(String queueName, Object message) {
      ActionEvent e = null;
      synchronized (allMessageGroups) {
         List group = (List) allMessageGroups.get(queueName);
         if (group != null) {
            group.remove(message);
            if (group.size() == 0) {
               deleteTab(queueName);
            } else if (actionListenerList != null) {
               e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "REMOVE:" + queueName);
            }
         }
      }

      if (e != null) {
         actionListenerList.actionPerformed(e);
      }
   }

   /**
    * logFile is looked up as a group key, that is a localized group name, and not as a log name.
    * An unknown key changes nothing and fires no event.
    */
   public void deleteTab(String logFile) {
      ActionEvent e = null;
      synchronized (allMessageGroups) {
         final Boolean value = (Boolean) visibleGroups.get(logFile);
         if (value != null) {
            if (value.booleanValue()) {
               visibleCount--;
            }
            allMessageGroups.remove(logFile);
            visibleGroups.remove(logFile);

            if (actionListenerList != null) {
               e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CLEAR:" + logFile);
            }
         }
      }

      if (e != null) {
         actionListenerList.actionPerformed(e);
      }
   }

   public void clearAllMessages() {
      synchronized (allMessageGroups) {
         allMessageGroups.clear();
         visibleGroups.clear();
         visibleCount = 0;
      }

      if (actionListenerList != null) {
         actionListenerList.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CLEARALL"));
      }
   }

   public boolean hasAnyMessages() {
      return allMessageGroups.size() > 0;
   }

   /**
    * Checks if a message tab is visible.
    *
    * @param   queueName  Message tab or separator (group) name
    * @return  true: tab is visible, false: tab is not visible or doesn't exist
    */
   public boolean isVisible(String queueName) {
      final Boolean value = (Boolean) visibleGroups.get(queueName);
      if (value != null) {
         return value.booleanValue();
      }
      return false;
   }

   /**
    * Only an existing group whose flag actually changes is touched, so repeating a call with the
    * same value neither skews visibleCount nor fires SETVISIBLE.
    */
   public void setVisible(String queueName, boolean enabled) {
      final Boolean value = (Boolean) visibleGroups.get(queueName);
      if (value != null && value.booleanValue() != enabled) {
         if (enabled) {
            visibleCount++;
         } else {
            visibleCount--;
         }
         visibleGroups.put(queueName, enabled ? Boolean.TRUE : Boolean.FALSE);

         if (actionListenerList != null) {
            actionListenerList.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SETVISIBLE:" + queueName));
         }
      }
   }

   /**
    * Groups that are already visible are skipped by setVisible's no-change check.
    */
   public void unhideGroups() {
      final Enumeration e = getGroupsNames();
      while (e.hasMoreElements()) {
         setVisible((String) (e.nextElement()), true);
      }
   }

   public int getVisibleCount() {
      return visibleCount;
   }

   /**
    * The enumeration walks the live key set of the group map, not a snapshot.
    */
   public Enumeration getGroupsNames() {
      return Collections.enumeration(allMessageGroups.keySet());
   }

   public int getGroupSize(String groupName) {
      final List group = (List) allMessageGroups.get(groupName);
      return (group == null) ? 0 : group.size();
   }

   /**
    * Returns null instead of throwing for an unknown group or for an index outside 0..size-1.
    */
   public Object getMessageAt(String groupName, int index) {
      final List group = (List) allMessageGroups.get(groupName);
      if (group != null && index >= 0 && index < group.size()) {
         return group.get(index);
      }
      return null;
   }

   /**
    * Appends one line to <directory>/<logName>.txt. The directory is the fsa.message.path
    * property, with the FSA home plus "message" as its default. If the file does not exist yet,
    * the directory is created first and a savingMessageTitle header naming the localized group is
    * written through the same stream.
    */
   private void saveMessage(MessageGroup messageGroup, Message msg) {

      final String logFile = messageGroup.getLogName();
      final String groupName = messageGroup.getLocalizedName();

      OutputStream outStream = null;
      try {
         // Get message log file name
         final String directory = fsa.getSessionManagerPrv().getProperty("fsa.message.path", fsa.getSessionManagerPrv().getFSAHome() + "message") + File.separator;
         final String fileName = logFile + MESSAGE_LOG_EXTENSION;

         if (!new File(directory + fileName).exists()) {
            new File(directory).mkdirs();

            outStream = new BufferedOutputStream(new FileOutputStream(directory + fileName, true));
            UnicodeUtils.writeUtf(ResourceUtils.getResourceString("savingMessageTitle", new Object[] { groupName }) + NEW_LINE, outStream);
         }

         if (outStream == null) {
            outStream = new BufferedOutputStream(new FileOutputStream(directory + fileName, true));
         }

         // The line is the "message" resource filled with the numeric severity id (e.g. 4 for
         // ERROR) and the timestamped localized text. Closing here flushes the buffer, and the
         // quiet close in finally covers the paths that threw before this point.
         UnicodeUtils.writeUtf(ResourceUtils.getResourceString("message", new Object[] { msg.getSeverity().getID(), msg.getLocalizedMessage() }) + NEW_LINE, outStream);
         outStream.close();
      } catch (IOException ignored) {
      } finally {
         IOUtils.closeQuietly(outStream);
      }
   }

   /**
    * Mirrors saveMessage for the non-localized text. The file name puts the
    * fsa.message.notLocalizedExtension property between the log name and .txt, so log name "sync"
    * with extension X gives syncX.txt. The header and the line come from the default resource
    * strings, using the non-localized group name.
    */
   private void saveNotLocalizedMessage(MessageGroup messageGroup, Message message) {

      final String logFile = messageGroup.getLogName();
      final String groupName = messageGroup.getNonLocalizedName();

      OutputStream outStream = null;
      try {
         // Get message log file name
         final String directory = fsa.getSessionManagerPrv().getProperty("fsa.message.path", fsa.getSessionManagerPrv().getFSAHome() + "message") + File.separator;
         final String fileName = logFile + fsa.getSessionManagerPrv().getProperty("fsa.message.notLocalizedExtension")
            + MESSAGE_LOG_EXTENSION;

         if (!new File(directory + fileName).exists()) {
            new File(directory).mkdirs();

            outStream = new BufferedOutputStream(new FileOutputStream(directory + fileName, true));
            UnicodeUtils.writeUtf(ResourceUtils.getDefaultResourceString("savingMessageTitle", new Object[] { groupName }) + NEW_LINE, outStream);
         }

         if (outStream == null) {
            outStream = new BufferedOutputStream(new FileOutputStream(directory + fileName, true));
         }

         UnicodeUtils.writeUtf(ResourceUtils.getDefaultResourceString("message", new Object[] { message
            .getSeverity().getID(), message.getNonLocalizedMessage() })
            + NEW_LINE, outStream);
         outStream.close();
      } catch (IOException ignored) {
      } finally {
         IOUtils.closeQuietly(outStream);
      }
   }

}
