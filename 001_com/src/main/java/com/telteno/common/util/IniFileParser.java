/*
 * Reads an INI stream byte by byte and reports each section header and each key=value line to an
 * IniFileContentHandler as offsets into a shared line buffer. Leading blanks, empty lines and
 * lines starting with ';' are skipped, and other lines without '=' are ignored. The buffer doubles
 * as needed and is kept in lineBuffer for the next load, and the finally block closes the stream
 * on every exit.
 */
package com.telteno.common.util;

import java.io.IOException;
import java.io.InputStream;

public class IniFileParser
{
  /**
   * Reused across calls to load; a handler must copy whatever it keeps, because later lines
   * overwrite the buffer.
   */
  private byte[] lineBuffer = null;
  
  private final static int ApproxLineLength = 128;
  
  public void load (InputStream in, IniFileContentHandler handler) throws IOException, IniFileParsingCanceledException
  {
    byte[] buffer = this.lineBuffer;
    
    if (buffer == null)
    {
      buffer = new byte [ApproxLineLength];
    }
    try {
      int bufferSize = 0;
      int c = in.read ();

      // Each pass starts at a line's first byte or at a blank before it; blanks and line ends are
      // consumed one byte at a time until a byte selects the comment, header or entry branch.
      do switch (c)
        {
          default:
          {
            if (c != '[')
            {
              // Reads the key up to '=' or the line end; a line that ends without '=' is
              // discarded.
              for (; c != -1 && c != '\r' && c != '\n' && c != '='; c = in.read ())
              {
                // Doubling from 128 gives 256 and then 512 as a line outgrows the buffer.
                if (bufferSize == buffer.length)
                {
                  byte[] newBuffer = new byte [bufferSize << 1];
      
                  System.arraycopy (buffer, 0, newBuffer, 0, bufferSize);
      
                  buffer = newBuffer;
                }
                buffer[bufferSize++] = (byte)c;
              }
      
              if (c == '=')
              {
                // Strips trailing spaces, tabs and form feeds from the key; an empty key discards
                // what was read, and scanning resumes right after the '='.
                while (bufferSize > 0)
                {
                  byte bufferChar = buffer[bufferSize-1];
                  
                  if (bufferChar != ' ' && bufferChar != '\t' && bufferChar != '\f')
                  {
                    break;
                  }
      
                  bufferSize--;
                }
        
                if (bufferSize > 0)
                {
                  // The value follows the key in the same buffer.
                  int keyLength = bufferSize;
                  
                  // Skips blanks after '=' and appends the value behind the key, keeping any
                  // further '=', e.g. "  Port = a=b  " gives key "Port" and value "a=b".
                  do c = in.read (); while (c == ' ' || c == '\t' || c == '\f');
      
                  for (; c != -1 && c != '\r' && c != '\n'; c = in.read ())
                  {
                    if (bufferSize == buffer.length)
                    {
                      byte[] newBuffer = new byte [bufferSize << 1];
          
                      System.arraycopy (buffer, 0, newBuffer, 0, bufferSize);
          
                      buffer = newBuffer;
                    }
                    buffer[bufferSize++] = (byte)c;
                  }
                  
                  // Trims trailing blanks from the value but never into the key, so an empty value
                  // gives valueLength 0.
                  while (bufferSize > keyLength)
                  {
                    byte bufferChar = buffer[bufferSize-1];
                    
                    if (bufferChar != ' ' && bufferChar != '\t' && bufferChar != '\f')
                    {
                      break;
                    }
        
                    bufferSize--;
                  }
      
                  handler.entry (buffer, 0, keyLength, keyLength, bufferSize - keyLength);
        
                  bufferSize = 0;
                }
                else
                {
                  bufferSize = 0; c = in.read ();
                }
              }
              else
              {
                bufferSize = 0; c = in.read ();
              }
            }
            else
            {
                // A header runs to ']'; a header cut off by the line end is not reported, and
                // anything after ']' on that line is skipped.
                for (c = in.read (); c != -1 && c != '\r' && c != '\n' && c != ']'; c=in.read ())
                {
                  if (bufferSize == buffer.length)
                  {
                    byte[] newBuffer = new byte [bufferSize << 1];
        
                    System.arraycopy (buffer, 0, newBuffer, 0, bufferSize);
        
                    buffer = newBuffer;
                  }
                  buffer[bufferSize++] = (byte)c;
                }
      
                if (c == ']') handler.section (buffer, 0, bufferSize);
      
                bufferSize = 0; do c = in.read (); while (c != -1 && c != '\r' && c != '\n');
            }
            continue;
          }
          case ';':
          {
            do c = in.read (); while (c != -1 && c != '\r' && c != '\n');
            
            continue;
          }
          case '\f':
          case '\t':
          case ' ':
          {
            c = in.read ();
            
            continue;
          }
          case '\r':
          case '\n':
          {
            c = in.read ();
            
            continue;
          }
          // End of stream; the finally block closes the stream again and ignores any error.
          case -1:
          {
            in.close ();

            return;
          }
        }
      while (true);
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close ();
        }
        catch (IOException exception){}
      }
      this.lineBuffer = buffer;
    }
  }
}
