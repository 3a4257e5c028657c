/*
 * Gives module code access to the message manager by forwarding each call to
 * fsa.getMessageManager(). Every addMessage overload makes its call inside
 * AccessController.doPrivileged, so permission checks made during the call stop at this class's
 * protection domain and do not reach the calling module's. deleteTab forwards directly, without
 * that wrapper.
 */
package com.telteno.fsa.message;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class MessageManagerProxy extends AbstractCoreModule implements MessageManagerInt {

   /**
    * Identifier of this module as returned by ModuleIdUtils.getMyModuleId, set once when the class
    * loads.
    */
   public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

   /**
    * The arguments are final so the anonymous PrivilegedAction can capture them. run returns null
    * because no result is passed back.
    */
   public final void addMessage(final String logFile, final String queueName, final Object source, final String message) {
      AccessController.doPrivileged(new PrivilegedAction() {

         public Object run() {
            fsa.getMessageManager().addMessage(logFile, queueName, source, message);
            return null;
         }
      });
   }

   public final void addMessage(final String messageGroupLogFile, final String localizedMessageGroupName,
                                final String nonLocalizedMessageGroupName, final Object source,
                                final String localizedMessage, final String notLocalizedMessage) {

      AccessController.doPrivileged(new PrivilegedAction() {

         public Object run() {
            fsa.getMessageManager().addMessage(messageGroupLogFile, localizedMessageGroupName,
                                               nonLocalizedMessageGroupName, source, localizedMessage,
                                               notLocalizedMessage);
            return null;
         }
      });
   }

   public final void addMessage(final String logFile, final String queueName, final Object source, final int type, final String message) {
      AccessController.doPrivileged(new PrivilegedAction() {

         public Object run() {
            fsa.getMessageManager().addMessage(logFile, queueName, source, type, message);
            return null;
         }
      });
   }

   public final void addMessage(final String logFile, final String queueName, final String nonQueueName, final Object source, final int type, final String message, final String notLocalizedMessage) {
      AccessController.doPrivileged(new PrivilegedAction() {

         public Object run() {
            fsa.getMessageManager().addMessage(logFile, queueName, nonQueueName, source, type, message, notLocalizedMessage);
            return null;
         }
      });
   }

   /**
    * Not final, unlike the other overloads, so a subclass may override it.
    */
   public void addMessage(final MessageGroup group, final Message message) {
      AccessController.doPrivileged(new PrivilegedAction() {

         public Object run() {
            fsa.getMessageManager().addMessage(group, message);
            return null;
         }
      });
   }

   /**
    * Runs with the caller's own permissions, because it is not wrapped in doPrivileged.
    */
   public final void deleteTab(String title) {
      fsa.getMessageManager().deleteTab(title);
   }

}
