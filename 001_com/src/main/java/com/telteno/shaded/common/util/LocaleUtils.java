/*
 * Compares two locales by language code only, ignoring country and variant.
 */
package com.telteno.shaded.common.util;

import java.util.Locale;

public final class LocaleUtils
{
  public static boolean languageEquals (Locale locale1,Locale locale2)
  {
    return locale1.getLanguage ().equals (locale2.getLanguage ());
  }
  private LocaleUtils () {}
}
