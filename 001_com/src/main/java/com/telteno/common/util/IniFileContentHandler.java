package com.telteno.common.util;

/**
 * Each callback gets a slice of a buffer the parser reuses, so copy the bytes before returning.
 */
public interface IniFileContentHandler
{
  public void section (byte[] buffer, int offset, int length) throws InterruptedException;

  public void key (byte[] buffer, int offset, int length) throws InterruptedException;

  public void value (byte[] buffer, int offset, int length) throws InterruptedException;
}
