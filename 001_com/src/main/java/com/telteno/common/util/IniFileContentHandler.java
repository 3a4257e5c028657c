package com.telteno.common.util;

/**
 * Receives the content of an ini file from {@link IniFileParser}. The buffer is reused, so the
 * bytes are valid only during the call.
 */
public interface IniFileContentHandler
{
  public void section (byte[] buffer, int offset, int length) throws IniFileParsingCanceledException;

  public void entry (byte[] buffer, int keyOffset, int keyLength, int valueOffset, int valueLength) throws IniFileParsingCanceledException;
}
