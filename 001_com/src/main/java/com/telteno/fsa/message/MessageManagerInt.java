/*
 * Module interface that adds group-based message adding and group deletion.
 */
package com.telteno.fsa.message;

import com.telteno.common.app.Module;

public interface MessageManagerInt extends Module, MessageManager {

   public void addMessage(MessageGroup messageGroup, Message message);
   public void deleteTab(String queueName);
}
