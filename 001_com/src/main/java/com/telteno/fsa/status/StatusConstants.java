package com.telteno.fsa.status;

import com.telteno.shaded.common.util.Resources;

/**
 * Constants for the status component.
 * 
 */

public interface StatusConstants {
  /** Initial parsing is beginning. */
  public static final int INITIAL_PARSING_START = 1;
  /** Initial parsing is suspended. */
  public static final int INITIAL_PARSING_SUSPEND = 2;
  /** Initial parsing is resumed. */
  public static final int INITIAL_PARSING_RESUME = 3;
  /** Initial parsing is complete. */
  public static final int INITIAL_PARSING_COMPLETE = 4;
  /** MessageQueue for the status component */
  public static final String messageQueueName = Resources.get("messageQueueName");
  /** Non-localized MessageQueue name for the status component */
  public static final String nonLocalizedMessageQueueName = Resources.getDefaultString("messageQueueName");
  /** Name of the message log for the status component */
  public static final String messageLogName = "Status";
  /** Property for the MIB version this node was found */
  public static final String MIB_VERSION_PROPERTY = "mibVersion";
  /**
   * Plain constant, not looked up in resources like the queue names.
   */
  public static final String FSA = "FSA";
  /** Property for MIB tree node */
  public static final String STATUS_VIEW_TREE_NODE = "StatusViewTreeNode";
}
