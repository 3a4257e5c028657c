/*
 * Looks up per-commdir IDs, their keys, and the value each ID stands for.
 */
package com.telteno.fspmwr.comm;

public interface IDManager
{
  long[] getIDs(Commdir commdir);
  long getID(Commdir commdir, String key);
  Object getValue(Commdir commdir, long id);
}
