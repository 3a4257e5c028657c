package com.telteno.common.awt;

import com.telteno.common.lang.ClassUtils;

import java.util.EventListener;

/**
 * Interface to listen changes for the IPField component.
 *
 */
public interface IPListener extends EventListener{

  /**
   * Key under which IPField stores and matches these listeners in its listenerList.
   */
  public static final Class<IPListener> CLASS = ClassUtils.thisClass();


  /**
   * Notifies that IPValue is changed
   *
   * @param ev the event
   */

  public void ipValueChanged(IPEvent ev);

}
