package com.telteno.fspms.statistics.config;

import com.telteno.fspms.statistics.Column;

import java.util.List;

/**
 * The upstream statistics client configuration.
 */
public interface Config {

  /**
   * Gets the statistics update period in milliseconds.
   * 
   * @return The statistics update period in milliseconds
   */
  long getUpdatePeriod();

  /**
   * Gets the connection status configuration.
   * 
   * @return The connection status configuration.
   */
  List<ConnectionStatus> getConnectionStatuses();

  /**
   * Gets the configuration of a table identified by the passed {@code tableId}.
   * 
   * @param tableId Id of the table to return configuration for.
   * @return The configuration of the table identified by the passed {@code tableId}
   */
  List<Column> getTableColumns(String tableId);

}
