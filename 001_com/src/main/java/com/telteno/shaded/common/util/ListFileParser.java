/*
 * Reads a text stream line by line into a list or a set of strings. Lines that are empty or
 * whitespace-only, and lines whose first character is '#', are skipped. Kept lines are not
 * trimmed, so " #x" is returned. DataInputStream.readLine turns each byte into one char and ends
 * lines at '\n', '\r' or "\r\n".
 */
package com.telteno.shaded.common.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

public final class ListFileParser
{
  public static List parseAsList(InputStream stream)
    throws IOException
  {
    DataInputStream in = new DataInputStream(stream);

    FArrayList list = new FArrayList();
    
    String line;
    
    while ((line = parseLine(in)) != null)
    {
      list.add(line);
    }
    return list;
  }

  public static Set parseAsSet(InputStream stream)
    throws IOException
  {
    DataInputStream in = new DataInputStream(stream);

    FHashSet set = new FHashSet();
    
    String line;
    
    while ((line = parseLine(in)) != null)
    {
      set.add(line);
    }
    return set;
  }

  private static String parseLine(DataInputStream in)
    throws IOException
  {
    String line;

    while ((line = in.readLine ()) != null)
    {
      if (line.trim ().length () == 0) continue;

      if (line.startsWith ("#")) continue;
      
      return line;
    }
    return null;
  }
}
