/*
 * Lifecycle of a per-commdir cache: load it, reload it, or free it.
 */
package com.telteno.fspmwr.comm;

public interface Manager
{
  void load(Commdir commdir);
  void reload(Commdir commdir);
  void free(Commdir commdir);
}
