package com.telteno.fspms.statistics.collector;

import com.telteno.fspms.statistics.Statistics;

/**
 * Collects information to be sent to the upstream server.
 */
public interface Collector {

  /**
   * Collects information to be sent to the upstream server.
   * 
   * @return Information to be sent to the upstream server
   */
  Statistics collect();

}
