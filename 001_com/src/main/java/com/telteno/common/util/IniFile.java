/*
 * Keeps an INI file in memory as a map from section key to a map from entry key to string value.
 * load fills it through IniFileParser and an anonymous content handler, and writeTo writes it
 * back. Names are held as ByteString, one byte per character, with ASCII lower-cased unless the
 * section was listed as case sensitive at load. Each char of a value carries one byte, which
 * writeTo emits again as that byte. The String overloads wrap names in ByteString and delegate to
 * the ByteString overloads, which lock on the instance, while setUTF8String and getUTF8String
 * layer modified UTF-8 on top of this byte-per-char form.
 */
package com.telteno.common.util;

import com.telteno.common.io.IOUtils;
import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
   The IniFile class is designed to read/write .INI files.
 */
public final class IniFile implements Debug
{
  /**
   * Line terminator written after each header and entry; the parser accepts '\r', '\n' or both as
   * line ends.
   */
  public final static String newLine = "\r\n";

  /**
   * Byte-per-character name used as key in both the section map and the entry maps; equality,
   * hashing and ordering all work on the raw bytes, so two names match only when both went through
   * the same lower-casing.
   */
  public static final class ByteString implements Comparable
  {
    private final byte[] bytes;
    
    public ByteString (String s)
    {
      this (s,true);
    }
    
    /**
     * Takes the low eight bits of each char with the deprecated
     * String.getBytes(int,int,byte[],int), so chars above 0xFF lose their high byte; then lowers
     * ASCII 'A'..'Z' by adding 0x20, e.g. "Main" becomes "main".
     */
    public ByteString (String s,boolean caseInsensitive)
    {
      int len = s.length ();
      byte[] bytes = new byte [len];
      
      s.getBytes (0,len,bytes,0);

      this.bytes = bytes;
      
      if (caseInsensitive)
      {
        int i = bytes.length; while (--i >= 0)
        {
          int b = bytes[i];
          
          if (b >= 0x41 && b <= 0x5A)
          {
            bytes[i] = (byte)(b + 0x20);
          }
        }
      }
    }

    public ByteString (byte[] bytes)
    {
      this (bytes,true);
    }

    /**
     * Keeps the given array rather than a copy and lower-cases it in place, so with
     * caseInsensitive true the caller's array changes too.
     */
    public ByteString (byte[] bytes,boolean caseInsensitive)
    {
      this.bytes = bytes;
      
      if (caseInsensitive)
      {
        int i = bytes.length; while (--i >= 0)
        {
          int b = bytes[i];
          
          if (b >= 0x41 && b <= 0x5A)
          {
            bytes[i] = (byte)(b + 0x20);
          }
        }
      }
    }

    /**
     * XOR of all bytes, so byte order does not affect it, e.g. "ab" and "ba" hash alike and only
     * equals tells them apart.
     */
    public final int hashCode ()
    {
      int hash = 0; byte[] bytes = this.bytes;
     
      int i = bytes.length; while (--i >= 0)
      {
        hash ^= bytes[i];
      }

      return hash;
    }

    public final boolean equals (Object obj)
    {
      byte[] bytes = this.bytes;
      
      byte[] objBytes = ((ByteString)obj).bytes;

      int i = objBytes.length; if (bytes.length != i) return false;
      
      while (--i >= 0)
      {
        if (objBytes[i] != bytes[i]) return false;
      }

      return true;
    }

    /**
     * The deprecated String(byte[],int) constructor with high byte 0 turns each byte into one
     * char, the inverse of the String constructor for chars up to 0xFF.
     */
    public final String toString ()
    {
      return new String (this.bytes, 0);
    }
    
    public final String utf2Unicode () throws UTFDataFormatException  
    {
      return UnicodeUtils.utf2Unicode (this.bytes);
    }

    /**
     * Compares bytes as signed values, so bytes 0x80..0xFF sort before ASCII, e.g. 0xC3 (-61)
     * before 'a' (97); after a common prefix the shorter name sorts first. writeTo uses this order
     * when sortOnWrite is set.
     */
    public final int compareTo(Object obj)
    {
      byte[] bytes = this.bytes;

      byte[] objBytes = ((ByteString)obj).bytes;
      
      int i=0;
      int np = Math.min (bytes.length, objBytes.length);
      
      while (i<np)
      {
        if (bytes[i] < objBytes[i])
        {
          return -1;
        }
        else if (bytes[i] > objBytes[i])
        {
          return 1;
        }
        i++;
      }
      if (bytes.length < objBytes.length)
      {
        return -1;
      }
      if (bytes.length > objBytes.length)
      {
        return 1;
      }
      return 0;
    }    
  }

  static final JTrace T = JTrace.CREATE_TRACE();

  /**
   * Initial capacity hints for the section map and for each entry map.
   */
  private final static int ApproxSectionCount = 11;

  private final static int ApproxEntryCount = 29;

  /**
   * Absolute path recorded by load(File) or load(String) and needed by write; it stays null when
   * the content came only from a stream.
   */
  private String fileName = null;

  /**
   * Section key to entry map; setString and removeString drop a section once it has no entries,
   * but load can leave empty sections for headers without entries.
   */
  private final Map/*<ByteString,Map<ByteString,String>>*/ contents = new HashMap/*<ByteString,Map<ByteString,String>>*/ (ApproxSectionCount);

  private boolean sortOnWrite = false;
  
  /**
   * One parser per instance, so the line buffer it grows is reused by later loads.
   */
  private final IniFileParser parser = new IniFileParser ();

  public IniFile () {}

  public IniFile (boolean sortOnWrite)
  {
    this.sortOnWrite = sortOnWrite;
  }
  
  /**
   * A missing file is not an error: the instance starts empty, and because load(File) records the
   * path before opening the file, a later write creates that file.
   */
  public IniFile (String fileName) throws IOException
  {
    try
    {
      load (new File (fileName));
    }
    catch (FileNotFoundException exception)
    {
    }
  }

  public IniFile (String fileName,boolean sortOnWrite) throws IOException
  {
    // sortOnWrite is set after loading, which does not read it.
    this (fileName);

    this.sortOnWrite = sortOnWrite;
  }

  public IniFile (File file) throws IOException
  {
    try
    {
      load (file);
    }
    catch (FileNotFoundException exception)
    {
    }
  }

  public IniFile (File file,boolean sortOnWrite) throws IOException
  {
    this (file);

    this.sortOnWrite = sortOnWrite;
  }

  public IniFile (InputStream in) throws IOException
  {
    load (in);
  }

  public IniFile (InputStream in,boolean sortOnWrite) throws IOException
  {
    this (in);
    
    this.sortOnWrite = sortOnWrite;
  }

  public final void load (String fileName) throws FileNotFoundException, IOException
  {
    load (new File (fileName));
  }

  public final void load (File file) throws FileNotFoundException, IOException
  {
    this.fileName = file.getAbsolutePath ();
    
    InputStream in = new BufferedInputStream (new FileInputStream (file), IOUtils.getBufferLength (file));

    load (in);
  }

  public final void load (InputStream in) throws IOException
  {
    load (in,null);
  }
  
  /**
   * Builds a handler that copies each key and value out of the parser's reused buffer. Every
   * header starts a new map, so a repeated header replaces the section read before it, entries
   * before the first header are dropped, and a repeated key keeps its last value. Section names
   * are always lower-cased; entry names keep their case only in sections whose lower-cased
   * ByteString is in caseSensitiveSections, and such entries are found only through ByteString
   * keys built with caseInsensitive false, since the String getters lower-case the name.
   */
  public final void load (InputStream in,final Set caseSensitiveSections) throws IOException
  {
    IniFileContentHandler handler = new IniFileContentHandler ()
    {
      private IniFile.ByteString sectionKey = null;

      private HashMap/*<ByteString,String>*/ section = null;

      public void section (byte[] buffer, int offset, int length)
      {
        byte[] key = new byte [length];
      
        System.arraycopy (buffer, offset, key, 0, length);
      
        this.sectionKey = new IniFile.ByteString (key);
      
        this.section = new HashMap (ApproxEntryCount);
      
        contents.put (this.sectionKey, this.section);
      }

      public void entry (byte[] buffer, int keyOffset, int keyLength, int valueOffset, int valueLength)
      {
        byte[] key = new byte [keyLength];
      
        System.arraycopy (buffer, keyOffset, key, 0, keyLength);
      
        boolean caseInsensitive = caseSensitiveSections==null || !caseSensitiveSections.contains (this.sectionKey);
      
        IniFile.ByteString entryKey = new IniFile.ByteString (key,caseInsensitive);

        // The deprecated String(byte[],hibyte,offset,count) with hibyte 0 makes one char per byte,
        // keeping the exact bytes for writeTo.
        String value = new String (buffer, 0, valueOffset, valueLength);
      
        HashMap section = this.section;

        if (section != null)
        {
          section.put (entryKey, value);
        }
      }
    };
    
    try
    {
      parser.load (in, handler);
    }
    catch (IniFileParsingCanceledException exception)
    {
      // This handler never cancels; should it, whatever was read until then is kept.
      ErrorLog.log (exception);
    }
  }

  public final String getFileName ()
  {
    return this.fileName;
  }

  public final synchronized Set<IniFile.ByteString> getSectionSet ()
  {
    // Returns the map's own key view, so it follows later changes and removing a key from it
    // removes that section.
    return this.contents.keySet ();
  }

  public final synchronized Set<IniFile.ByteString> getEntrySet (String sectionName) throws NullPointerException
  {
    // Throws NullPointerException when the section does not exist, because the lookup result is
    // used without a check.
    return ((Map)this.contents.get (new IniFile.ByteString (sectionName))).keySet ();
  }

  public final String getString (String sectionName, String entryName) throws NullPointerException
  {
    return getString (new IniFile.ByteString (sectionName), new IniFile.ByteString (entryName));
  }

  public final synchronized String getString (IniFile.ByteString sectionKey, IniFile.ByteString entryKey) throws NullPointerException
  {
    Map sectionTable = (Map)this.contents.get (sectionKey);
      
    if (sectionTable != null)
    {
      return (String)sectionTable.get (entryKey);
    }
    return null;
  }

  public final Map<IniFile.ByteString,String> getSection (String sectionName) throws NullPointerException
  {
    return getSection (new IniFile.ByteString (sectionName));
  }
 
  public final synchronized Map<IniFile.ByteString,String> getSection (IniFile.ByteString sectionKey) throws NullPointerException
  {
    return (Map)this.contents.get (sectionKey);
  }
 
  public final int getInt (String sectionName, String entryName) throws NumberFormatException, NullPointerException
  {
    return getInt (new IniFile.ByteString (sectionName), new IniFile.ByteString (entryName));
  }

  /**
   * For a missing entry getString gives null and Integer.parseInt(null) throws
   * NumberFormatException.
   */
  public final int getInt (IniFile.ByteString sectionKey, IniFile.ByteString entryKey) throws NumberFormatException, NullPointerException
  {
    return Integer.parseInt (getString (sectionKey, entryKey));
  }

  public final int getInt (String sectionName, String entryName,int defaultValue) throws NullPointerException
  {
    return getInt (new IniFile.ByteString (sectionName), new IniFile.ByteString (entryName), defaultValue);
  }

  /**
   * Returns defaultValue both when the entry is missing and when it is not a decimal int, e.g.
   * "12x" gives defaultValue while "-7" gives -7.
   */
  public final int getInt (IniFile.ByteString sectionKey, IniFile.ByteString entryKey,int defaultValue) throws NullPointerException
  {
    try
    {
      String value = getString (sectionKey, entryKey);
    
      if (value == null) return defaultValue;
    
      return Integer.parseInt (value);
    }
    catch (NumberFormatException exception)
    {
    }
    return defaultValue;
  }

  public final void setString (String section, String key, String value)
  {
    setString (new IniFile.ByteString (section), new IniFile.ByteString (key), value);
  }

  /**
   * A null value removes the entry and then the section if it became empty; for an absent section
   * the map is created and removed again, leaving contents unchanged.
   */
  public final synchronized void setString (IniFile.ByteString sectionKey, IniFile.ByteString entryKey, String value)
  {
    Map sectionTable = (Map)this.contents.get (sectionKey);

    if (sectionTable == null)
    {
      sectionTable = new HashMap (ApproxEntryCount);

      this.contents.put (sectionKey, sectionTable);
    }

    if (value != null)
    {
      sectionTable.put (entryKey, value);
    }
    else
    {
      sectionTable.remove (entryKey);

      if (sectionTable.size () == 0)
      {
        this.contents.remove (sectionKey);
      }
    }
  }

  public final void setUTF8String (String section, String key, String value)
  {
    setUTF8String (new IniFile.ByteString (section), new IniFile.ByteString (key), value);
  }

  /**
   * writeUTF emits a two-byte length followed by modified UTF-8; the length is dropped and each
   * remaining byte becomes one char, e.g. "é" is stored as chars 0xC3 0xA9 and written to the file
   * as those two bytes. A string that encodes to more than 65535 bytes makes writeUTF throw; that
   * is logged and no entry is stored.
   */
  public final synchronized void setUTF8String (IniFile.ByteString sectionKey, IniFile.ByteString entryKey, String value)
  {
    Map sectionTable = (Map)this.contents.get (sectionKey);

    if (sectionTable == null)
    {
      sectionTable = new HashMap (ApproxEntryCount);

      this.contents.put (sectionKey, sectionTable);
    }

    if (value != null)
    {
      try
      {
        ByteArrayOutputStream bos = new ByteArrayOutputStream ();

        new DataOutputStream (bos).writeUTF (value);

        byte[] b = bos.toByteArray ();

        sectionTable.put (entryKey, new String (b, 0, 2, b.length-2));
      }
      catch (IOException e)
      {
        ErrorLog.log (e);
      }
    }
    else
    {
      sectionTable.remove (entryKey);

      if (sectionTable.size () == 0) this.contents.remove (sectionKey);
    }
  }

  public final void setInt (String section, String key, int value)
  {
    setInt (new IniFile.ByteString (section), new IniFile.ByteString (key), value);
  }

  public final void setInt (IniFile.ByteString sectionKey, IniFile.ByteString entryKey, int value)
  {
    setString (sectionKey, entryKey, Integer.toString (value));
  }

  public final void removeString (String sectionName, String entryName)
  {
    removeString (new IniFile.ByteString (sectionName), new IniFile.ByteString (entryName));
  }

  public final synchronized void removeString (IniFile.ByteString sectionKey, IniFile.ByteString entryKey)
  {
    Map sectionTable = (Map)this.contents.get (sectionKey);

    if (sectionTable != null)
    {
      sectionTable.remove (entryKey);

      if (sectionTable.size () == 0) this.contents.remove (sectionKey);
    }
  }

  public final void removeSection (String sectionName)
  {
    removeSection (new IniFile.ByteString (sectionName));
  }

  public final synchronized void removeSection (IniFile.ByteString sectionKey)
  {
    this.contents.remove (sectionKey);
  }
 
  public final synchronized void removeAll ()
  {
    this.contents.clear ();
  }

  public final String getUTF8String (String sectionName, String entryName) throws UTFDataFormatException, NullPointerException
  {
    return getUTF8String (new IniFile.ByteString (sectionName), new IniFile.ByteString (entryName));
  }

  public final synchronized String getUTF8String (IniFile.ByteString sectionKey, IniFile.ByteString entryKey) throws UTFDataFormatException, NullPointerException
  {
    Map section = (Map)this.contents.get (sectionKey);

    if (section != null)
    {
      return getUTF8String (section,entryKey);
    }
    return null;
  }

  /**
   * Reverses setUTF8String by taking the low byte of each char and decoding the bytes with
   * UnicodeUtils.utf2Unicode; gives null for a missing entry. Being static, it also reads a map
   * obtained from getSection.
   */
  public static String getUTF8String (Map section,IniFile.ByteString entryKey) throws UTFDataFormatException
  {
    String utf8 = (String)section.get (entryKey);

    if (utf8 != null)
    {
      int length = utf8.length ();

      byte[] bytes = new byte [length];

      utf8.getBytes (0, length, bytes, 0);

      return UnicodeUtils.utf2Unicode (bytes);
    }
    return null;
  }
  
  public final boolean getSortOnWrite ()
  {
    return this.sortOnWrite;
  }
  
  public final void setSortOnWrite (boolean sortOnWrite)
  {
    this.sortOnWrite = sortOnWrite;
  }

  /**
   * Works only after loading from a File or path; otherwise throws IllegalStateException.
   */
  public final void write () throws IOException, IllegalStateException
  {
    if (this.fileName == null) throw new IllegalStateException ("fileName is unknown");
  
    writeTo (this.fileName);
  }
  public final void writeTo (String fileName) throws IOException
  {
    OutputStream out = null;
    
    try
    {
      out = new BufferedOutputStream (new FileOutputStream (fileName));
  
      writeTo (out);
      
      // Closing here rather than only in finally lets an IOException from flushing the buffer
      // reach the caller; the finally close covers the path where writeTo failed and discards its
      // own error.
      out.close ();
    }
    finally
    {
      if (out != null) try { out.close (); } catch (IOException exception) {}
    }
  }
  
  public final void writeTo (OutputStream out) throws IOException
  {
    writeTo (new DataOutputStream (out));
  }
  
  /**
   * Writes "[section]" followed by its "key=value" lines, each ended by newLine, with no blank
   * line between sections. writeBytes emits the low byte of each char, matching how names and
   * values are held, so bytes read by load come out unchanged except that lower-cased names stay
   * lower-cased.
   */
  public final synchronized void writeTo (DataOutputStream out) throws IOException, NullPointerException
  {
    if (this.sortOnWrite)
    {
      // Sorts copies of the section and entry key sets with ByteString.compareTo, so the output
      // order does not depend on hashing.
      List/*<IniFile.ByteString>*/ sections = new ArrayList/*<IniFile.ByteString>*/ (this.contents.keySet ());
      
      Collections.sort (sections);
      
      int sectionsSize = sections.size();
      
      for (int i=0; i < sectionsSize; i++)
      {
        Object sectionKey = sections.get (i);
        
        String sectionName = sectionKey.toString ();
        
        out.writeByte ('[');
          
        out.writeBytes (sectionName);
        
        out.writeByte (']');
        
        out.writeBytes (newLine);
        
        Map/*<IniFile.ByteString,String>*/ section = (Map)this.contents.get (sectionKey);
        
        List/*<IniFile.ByteString>*/ keys = new ArrayList/*<IniFile.ByteString>*/ (section.keySet ());
        
        Collections.sort (keys);
        
        int keysSize = keys.size();
        
        for (int j=0; j<keysSize; j++)
        {
          Object key = keys.get (j);
          
          String keyName = key.toString ();
          
          out.writeBytes (keyName);
          
          out.writeByte ('=');
          
          out.writeBytes (section.get (key).toString ());
          
          out.writeBytes (newLine);
        }
      }
    }
    else
    {
      // Unsorted output follows HashMap iteration order; each loop counts down the map size to
      // drive its iterator.
      Iterator sections = this.contents.entrySet ().iterator ();
  
      int i = this.contents.size (); while (--i >= 0)
      {
        Map.Entry sectionsEntry = (Map.Entry)sections.next ();
        
        String sectionName = sectionsEntry.getKey ().toString ();
        
        out.writeByte ('[');
          
        out.writeBytes (sectionName);
        
        out.writeByte (']');
        
        out.writeBytes (newLine);
  
        Map section = (Map)sectionsEntry.getValue ();
        
        Iterator entries = section.entrySet ().iterator ();
  
        int j = section.size (); while (--j >= 0)
        {
          Map.Entry entriesEntry = (Map.Entry)entries.next ();
          
          String keyName = entriesEntry.getKey ().toString ();
          
          out.writeBytes (keyName);
          
          out.writeByte ('=');
          
          out.writeBytes (entriesEntry.getValue ().toString ());
          
          out.writeBytes (newLine);
        }
      }
    }
  }
}
