package com.telteno.shaded.common.util;

/**
 * <code>FUtils</code> class contains helper methods for comparing objects,
 * parsing numbers from substrings and byte array fragments, and checking strings.
 */
public class FUtils
{
  /**
   * Compares two objects. Returns <code>true</code> if both of them
   * are nulls, or they are equal.
   */
  public static boolean equal(Object o1, Object o2)
  {
      // The identity check covers the both-null and same-object cases without calling equals.
      // equals is only invoked on a non-null o1, so a null paired with any non-null object gives
      // false.
      return o1 == o2 || (o1 != null && o1.equals(o2));
  }

  /**
   * Compares two objects. Returns <code>true</code> if they are not equal,
   * <code>false</code> otherwise.
   */
  public static boolean notEqual(Object o1, Object o2)
  {
      // This is the exact negation of equal(o1, o2). It calls equals at most once.
      return o1 != o2 && (o1 == null || !o1.equals(o2));
  }

  /**
   * Parses the string argument as a signed decimal integer, omitting leading and
   * trailing whitesaces if <code>ignoreExtraSpaces</code> is true.
   */
  public static int parseInt(String s, boolean ignoreExtraSpaces)
    throws NumberFormatException
  {
      return parseInt(s, 10, ignoreExtraSpaces);
  }


  /**
   * Parses the string argument as a signed integer in the given radix,
   * omitting leading and
   * trailing whitesaces if <code>ignoreExtraSpaces</code> is true.
   */
  public static int parseInt(String s, int radix, boolean ignoreExtraSpaces)
    throws NumberFormatException
  {
    // A null s throws NullPointerException here from s.length(). That happens before the
    // delegate's own null check could raise NumberFormatException.
    return parseInt(s, 0, s.length(), radix, ignoreExtraSpaces);
  }
  
  /**
   * Decodes a string as applying FUtils.parseInt
   * on a substring of the string determined by the given interval of the string,
   * additionally allowing leading and trailing spaces if
   * <code>ignoreExtraSpaces</code> is true.
   * For example,
   * <blockquote><pre>
   * FUtils.parseInt(" -42 ", 0, 3, true) == -4
   * FUtils.parseInt(" -42 ", 0, 5, true) == -42
   * FUtils.parseInt(" -42 ", 0, 4, false) throws NumberFormatException
   * </pre></blockquote>.
   */
  public static int parseInt(String s, int start, int end, boolean ignoreExtraSpaces)
    throws NumberFormatException
  {
      return parseInt(s, start, end, 10, ignoreExtraSpaces);
  }
  

  /**
   * Decodes a string as applying FUtils.parseInt
   * on a substring of the string determined by the given interval of the string,
   * also allowing to specify radix of the integer and
   * additionally allowing leading and trailing spaces if
   * <code>ignoreExtraSpaces</code> is true.
   */
  public static int parseInt(String s, int start, int end, int radix, boolean ignoreExtraSpaces)
    throws NumberFormatException
  {

    // Bounds are checked before trimming because the trimming loops index s directly. Without
    // these checks a bad range would fail with StringIndexOutOfBoundsException instead of
    // NumberFormatException. When the flag is false, the delegate runs the same checks.
    if (ignoreExtraSpaces) {
        if (s == null) {
            throw new NumberFormatException("null");
        }

        if (start < 0) {
            throw new NumberFormatException("Index is out of range: " + start);
        }

        if (end > s.length()) {
            throw new NumberFormatException("Index is out of range: " + end);
        }

        if (start > end) {
            throw new NumberFormatException("Start is greater than end: " + start + ".." + end);
        }

        int st, en;

        // ignore leading spaces
        for(st = start; st < end; st++) {
            char c = s.charAt(st);
            if (c > ' ') {
                break;
            }
        }

        // ignore trailing spaces
        for(en = end; en > st; en--) {
            char c = s.charAt(en - 1);
            if (c > ' ') {
                break;
            }
        }
        
        // Example: " -42 " with range 0..5 is trimmed to 1..4 and parsed as -42.
        return parseInt(s, st, en, radix);
    } else {
        return parseInt(s, start, end, radix);
    }
  }
  
  
  /**
   * Decodes a string as applying
   * {@link java.lang.Integer#parseInt(String)}
   * on a substring of the string determined by the given interval of the string.
   * Raises <code>NumberFormatExeption</code> if <code>start</code> and <code>end</code>
   * define invalid interval even if result substring would not be correct.
   * Supports decoding of leading negative sign.
   *
   * @param s string that contains the number text.
   * @param start start index in the string, inclusive.
   * @param end end index in the string, exclusive.
   * @return decoded integer.
   * @exception NumberFormatException if the specified substring does not contain valid number.
   */
  public static int parseInt(String s, int start, int end)
    throws NumberFormatException
  {
      return parseInt(s, start, end, 10);
  }

  /**
   * Decodes a string with specific radix as applying
   * {@link java.lang.Integer#parseInt(String)}
   * on a substring of the string determined by the given interval of the string.
   * Raises <code>NumberFormatExeption</code> if <code>start</code> and <code>end</code>
   * define invalid interval even if result substring would not be correct.
   * Supports decoding of leading negative sign.
   *
   * @param s string that contains the number text.
   * @param start start index in the string, inclusive.
   * @param end end index in the string, exclusive.
   * @param radix the radix to be used
   * @return decoded integer.
   * @exception NumberFormatException if the specified substring does not contain valid number.
   */

  public static int parseInt(String s, int start, int end, int radix)
    throws NumberFormatException
  {
    // Digits are accumulated as a negative number and negated at the end, because
    // Integer.MIN_VALUE has no positive counterpart. Example: "123" builds -1, then -12, then
    // -123, and 123 is returned.
    int result;
    boolean negative;
    int i, max;
    int limit;
    int multmin;
    int digit;

    if (s == null) {
        throw new NumberFormatException("null");
    }

    if (start < 0) {
        throw new NumberFormatException("Index is out of range: " + start);
    }

    if (end > s.length()) {
        throw new NumberFormatException("Index is out of range: " + end);
    }

    if (start > end) {
        throw new NumberFormatException("Start is greater than end: " + start + ".." + end);
    }

    // The radix must lie within Character.MIN_RADIX..Character.MAX_RADIX, the range
    // Character.digit accepts.
    if (radix < Character.MIN_RADIX) {
        throw new NumberFormatException("radix " + radix +
                                        " less than Character.MIN_RADIX");
    }

    if (radix > Character.MAX_RADIX) {
        throw new NumberFormatException("radix " + radix +
                                        " greater than Character.MAX_RADIX");        
    }

    result = 0;
    negative = false;
    i = start;
    max = end;
    // For an unsigned number the running value may not go below -Integer.MAX_VALUE, so its final
    // negation still fits. A leading '-' widens the limit to Integer.MIN_VALUE.
    limit = -Integer.MAX_VALUE;
    
    // An empty range (start == end) falls to the final else and throws, with the empty substring
    // as its message.
    if (max > start) {
        // Only '-' is recognised as a sign. A leading '+' reaches Character.digit and is rejected
        // as a non-digit.
        if (s.charAt(start) == '-') {
            negative = true;
            limit = Integer.MIN_VALUE;
            i++;
        }

        // A running value below multmin would overflow when multiplied by radix. Example:
        // unsigned, radix 10 gives -2147483647 / 10 = -214748364.
        multmin = limit / radix;

        if (i < max) {
            // Character.digit also accepts non-ASCII Unicode decimal digits and, for a radix above
            // 10, letters of either case.
            digit = Character.digit(s.charAt(i++), radix);
            if (digit < 0) {
                throw new NumberFormatException(s.substring(start, end));
            } else {
                result = -digit;
            }
        }

        while (i < max) {
            // accumulating negatively avoids surprises near
            // MAX_VALUE
            digit = Character.digit(s.charAt(i++), radix);

            if (digit < 0) {
                throw new NumberFormatException(s.substring(start, end));
            }

            if (result < multmin) {
                throw new NumberFormatException(s.substring(start, end));
            }

            result *= radix;

            // This is checked before subtracting so that result - digit never passes limit. For
            // "-2147483648", nine digits give -214748364, times 10 is -2147483640, and limit + 8 =
            // -2147483640, so the last digit is accepted. For "2147483648", limit + 8 =
            // -2147483639 and the input is rejected.
            if (result < limit + digit) {
                throw new NumberFormatException(s.substring(start, end));
            }

            result -= digit;
        }

        if (negative) {
            if (i > start + 1) {
                return result;
            } else { /* Only got "-" */
                throw new NumberFormatException(s.substring(start, end));
            }
        } else {
            // This negation cannot overflow, because limit kept result at or above
            // -Integer.MAX_VALUE.
            return -result;
        }
    } else {
        throw new NumberFormatException(s.substring(start, end));
    }
  }


  /**
   * Decodes a byte array fragment with specific radix as applying
   * {@link java.lang.Integer#parseInt(String)}
   * on a substring of the string that has corresponding characters as byte array.
   * Raises <code>NumberFormatExeption</code> if <code>start</code> and <code>end</code>
   * define invalid interval even if result substring would not be correct.
   * Supports decoding of leading negative sign.
   *
   * @param s byte array that contains the number text.
   * @param start start index in the byte array, inclusive.
   * @param end end index in the byte array, exclusive.
   * @param radix the radix to be used
   * @return decoded integer.
   * @exception NumberFormatException if the specified substring does not contain valid number.
   */

  public static int parseInt(byte[] s, int start, int end, int radix)
    throws NumberFormatException
  {
    // Same negative-accumulation scheme as the String overload, reading each byte as one
    // character.
    int result;
    boolean negative;
    int i, max;
    int limit;
    int multmin;
    int digit;

    if (s == null) {
        throw new NumberFormatException("null");
    }

    if (start < 0) {
        throw new NumberFormatException("Index is out of range: " + start);
    }

    if (end > s.length) {
        throw new NumberFormatException("Index is out of range: " + end);
    }

    if (start > end) {
        throw new NumberFormatException("Start is greater than end: " + start + ".." + end);
    }

    if (radix < Character.MIN_RADIX) {
      throw new NumberFormatException("radix " + radix +
                                      " less than Character.MIN_RADIX");
    }

    if (radix > Character.MAX_RADIX) {
        throw new NumberFormatException("radix " + radix +
                                        " greater than Character.MAX_RADIX");        
    }

    result = 0;
    negative = false;
    i = start;
    max = end;
    limit = -Integer.MAX_VALUE;
    
    if (max > start) {
        // The byte is compared numerically with '-', so the sign must be the single byte 0x2D.
        if (s[start] == '-') {
            negative = true;
            limit = Integer.MIN_VALUE;
            i++;
        }

        multmin = limit / radix;

        if (i < max) {
            // The cast sign-extends, so bytes 0x80..0xFF become chars 0xFF80..0xFFFF rather than
            // Latin-1 characters.
            digit = Character.digit((char)s[i++], radix);
            if (digit < 0) {
                // This String constructor puts 0 in the high byte of every char, so each byte
                // becomes the char with its unsigned value. It is used only for the exception
                // text.
                throw new NumberFormatException(new String(s, 0, start, end - start));
            } else {
                result = -digit;
            }
        }

        while (i < max) {
            // accumulating negatively avoids surprises near
            // MAX_VALUE
            digit = Character.digit((char)s[i++], radix);

            if (digit < 0) {
                throw new NumberFormatException(new String(s, 0, start, end - start));
            }

            if (result < multmin) {
                throw new NumberFormatException(new String(s, 0, start, end - start));
            }

            result *= radix;

            if (result < limit + digit) {
                throw new NumberFormatException(new String(s, 0, start, end - start));
            }

            result -= digit;
        }

        if (negative) {
            if (i > start + 1) {
                return result;
            } else { /* Only got "-" */
                throw new NumberFormatException(new String(s, 0, start, end - start));
            }
        } else {
            return -result;
        }
    } else {
        throw new NumberFormatException(new String(s, 0, start, end - start));
    }
  }


  /**
   * Decodes a string as applying FUtils.parseInt
   * on a substring of the byte array determined by the given interval of the byte array,
   * also allowing to specify radix of the integer and
   * additionally allowing leading and trailing spaces if
   * <code>ignoreExtraSpaces</code> is true.
   */
  public static int parseInt(byte[] s, int start, int end, int radix, boolean ignoreExtraSpaces)
    throws NumberFormatException
  {
    // Bounds are checked before trimming because the loops index s directly and would otherwise
    // throw ArrayIndexOutOfBoundsException.
    if (ignoreExtraSpaces) {
        if (s == null) {
            throw new NumberFormatException("null");
        }

        if (start < 0) {
            throw new NumberFormatException("Index is out of range: " + start);
        }

        if (end > s.length) {
            throw new NumberFormatException("Index is out of range: " + end);
        }
        
        if (start > end) {
            throw new NumberFormatException("Start is greater than end: " + start + ".." + end);
        }

        int st, en;

        // ignore leading spaces
        for(st = start; st < end; st++) {
            // Bytes are signed and promoted to int for the comparison. Every byte from 0x80 to
            // 0xFF is therefore negative and counts as blank, together with 0x00..0x20.
            byte c = s[st];
            if (c > ' ') {
                break;
            }
        }

        // ignore trailing spaces
        for(en = end; en > st; en--) {
            byte c = s[en - 1];
            if (c > ' ') {
                break;
            }
        }
        
        // An all-blank range reaches here with st == en and is rejected as empty.
        return parseInt(s, st, en, radix);
    } else {
        return parseInt(s, start, end, radix);
    }
  }


  /**
   * Decodes a string as applying {@link java.lang.Long#parseLong(String)}
   * on a substring of the string determined by the given interval of the string.
   * Raises <code>NumberFormatExeption</code> if <code>start</code> and <code>end</code>
   * define invalid interval even if result substring would not be correct.
   * Supports decoding of leading negative sign.
   *
   * @param s string that contains the number text.
   * @param start start index in the string, inclusive.
   * @param end end index in the string, exclusive.
   * @return decoded long integer.
   * @exception NumberFormatException if the specified substring does not contain valid number.
   */
  public static long parseLong(String s, int start, int end)
    throws NumberFormatException
  {
    return parseLong(s, start, end, 10);
  }


  /**
   * Decodes a string with specific radix as applying {@link java.lang.Long#parseLong(String)}
   * on a substring of the string determined by the given interval of the string.
   * Raises <code>NumberFormatExeption</code> if <code>start</code> and <code>end</code>
   * define invalid interval even if result substring would not be correct.
   * Supports decoding of leading negative sign.
   *
   * @param s string that contains the number text.
   * @param start start index in the string, inclusive.
   * @param end end index in the string, exclusive.
   * @param radix the radix to be used
   * @return decoded long integer.
   * @exception NumberFormatException if the specified substring does not contain valid number.
   */
  public static long parseLong(String s, int start, int end, int radix)
    throws NumberFormatException
  {
    if (s == null) {
        throw new NumberFormatException("null");
    }

    if (start < 0) {
        throw new NumberFormatException("Index is out of range: " + start);
    }

    if (end > s.length()) {
        throw new NumberFormatException("Index is out of range: " + end);
    }

    if (start > end) {
        throw new NumberFormatException("Start is greater than end: " + start + ".." + end);
    }

    if (radix < Character.MIN_RADIX) {
      throw new NumberFormatException("radix " + radix +
                                      " less than Character.MIN_RADIX");
    }

    if (radix > Character.MAX_RADIX) {
        throw new NumberFormatException("radix " + radix +
                                        " greater than Character.MAX_RADIX");        
    }

    // Same scheme as parseInt with long bounds. For unsigned decimal input, multmin is
    // -Long.MAX_VALUE / 10 = -922337203685477580.
    long result = 0;
    boolean negative = false;
    int i = start;
    int max = end;
    long limit = -Long.MAX_VALUE;
    
    if (max > start) {
        if (s.charAt(start) == '-') {
            negative = true;
            limit = Long.MIN_VALUE;
            i++;
        }

        long multmin = limit / radix;

        if (i < max) {
            int digit = Character.digit(s.charAt(i++), radix);
            if (digit < 0) {
                throw new NumberFormatException(s.substring(start, end));
            } else {
                result = -digit;
            }
        }

        while (i < max) {
            // accumulating negatively avoids surprises near
            // MAX_VALUE
            int digit = Character.digit(s.charAt(i++), radix);

            if (digit < 0) {
                throw new NumberFormatException(s.substring(start, end));
            }

            if (result < multmin) {
                throw new NumberFormatException(s.substring(start, end));
            }

            result *= radix;

            if (result < limit + digit) {
                throw new NumberFormatException(s.substring(start, end));
            }

            result -= digit;
        }

        if (negative) {
            if (i > start + 1) {
                return result;
            } else { /* Only got "-" */
                throw new NumberFormatException(s.substring(start, end));
            }
        } else {
            return -result;
        }
    } else {
        throw new NumberFormatException(s.substring(start, end));
    }
  }


  /**
   * Decodes a byte array fragment with specific radix as applying
   * {@link java.lang.Long#parseLong(String)}
   * on a substring of the string that has correspoinding characters as byte array.
   * Raises <code>NumberFormatExeption</code> if <code>start</code> and <code>end</code>
   * define invalid interval even if result substring would not be correct.
   * Supports decoding of leading negative sign.
   *
   * @param s byte array that contains the number text.
   * @param start start index in the byte array, inclusive.
   * @param end end index in the byte array, exclusive.
   * @param radix the radix to be used
   * @return decoded long integer.
   * @exception NumberFormatException if the specified substring does not contain valid number.
   */

  public static long parseLong(byte[] s, int start, int end, int radix)
    throws NumberFormatException
  {
    if (s == null) {
        throw new NumberFormatException("null");
    }

    if (start < 0) {
        throw new NumberFormatException("Index is out of range: " + start);
    }

    if (end > s.length) {
        throw new NumberFormatException("Index is out of range: " + end);
    }

    if (start > end) {
        throw new NumberFormatException("Start is greater than end: " + start + ".." + end);
    }

    if (radix < Character.MIN_RADIX) {
      throw new NumberFormatException("radix " + radix +
                                      " less than Character.MIN_RADIX");
    }

    if (radix > Character.MAX_RADIX) {
        throw new NumberFormatException("radix " + radix +
                                        " greater than Character.MAX_RADIX");        
    }

    // Same algorithm as the String parseLong, with bytes widened to chars by a sign-extending
    // cast.
    long result = 0;
    boolean negative = false;
    int i = start;
    int max = end;
    long limit = -Long.MAX_VALUE;
    
    if (max > start) {
        if (s[start] == '-') {
            negative = true;
            limit = Long.MIN_VALUE;
            i++;
        }

        long multmin = limit / radix;

        if (i < max) {
            int digit = Character.digit((char)s[i++], radix);
            if (digit < 0) {
                throw new NumberFormatException(new String(s, 0, start, end - start));
            } else {
                result = -digit;
            }
        }

        while (i < max) {
            // accumulating negatively avoids surprises near
            // MAX_VALUE
            int digit = Character.digit((char)s[i++], radix);

            if (digit < 0) {
                throw new NumberFormatException(new String(s, 0, start, end - start));
            }

            if (result < multmin) {
                throw new NumberFormatException(new String(s, 0, start, end - start));
            }

            result *= radix;

            if (result < limit + digit) {
                throw new NumberFormatException(new String(s, 0, start, end - start));
            }

            result -= digit;
        }

        if (negative) {
            if (i > start + 1) {
                return result;
            } else { /* Only got "-" */
                throw new NumberFormatException(new String(s, 0, start, end - start));
            }
        } else {
            return -result;
        }
    } else {
        throw new NumberFormatException(new String(s, 0, start, end - start));
    }
  }


  /**
   * Decodes a byte array fragment with specific radix as applying
   * {@link java.lang.Long#parseLong(String)}
   * on a substring of the string that has correspoinding characters as byte array.
   * Raises <code>NumberFormatExeption</code> if <code>start</code> and <code>end</code>
   * define invalid interval even if result substring would not be correct.
   * Supports decoding of leading negative sign.
   *
   * @param s byte array that contains the number text.
   * @param start start index in the byte array, inclusive.
   * @param end end index in the byte array, exclusive.
   * @param radix the radix to be used
   * @param ignoreExtraSpaces allow spaces before and after the actual number.
   * @return decoded long integer.
   * @exception NumberFormatException if the specified substring does not contain valid number.
   */

  public static long parseLong(byte[] s, int start, int end, int radix, boolean ignoreExtraSpaces)
    throws NumberFormatException
  {
    if (ignoreExtraSpaces) {
        if (s == null) {
            throw new NumberFormatException("null");
        }

        if (start < 0) {
            throw new NumberFormatException("Index is out of range: " + start);
        }

        if (end > s.length) {
            throw new NumberFormatException("Index is out of range: " + end);
        }
        
        if (start > end) {
            throw new NumberFormatException("Start is greater than end: " + start + ".." + end);
        }

        int st, en;

        // ignore leading spaces
        for(st = start; st < end; st++) {
            // Same trimming rule as the int variant: bytes at or below 0x20 and all negative bytes
            // are skipped.
            byte c = s[st];
            if (c > ' ') {
                break;
            }
        }

        // ignore trailing spaces
        for(en = end; en > st; en--) {
            byte c = s[en - 1];
            if (c > ' ') {
                break;
            }
        }
        
        return parseLong(s, st, en, radix);
    } else {
        return parseLong(s, start, end, radix);
    }
  }


  /**
   * Compares substring of first string with substring of  other string.
   *
   * @return <code>true</code> if substrings are equal.
   */
  public static boolean substringsEqual(String str1, int start1, int end1,
                                        String str2, int start2, int end2)
  {
    // Check indexes
    if (end1 - start1 != end2 - start2) {
      // Ranges of unequal length never match. Only equal lengths reach the loop, which keeps j
      // inside str2's range whenever i is inside str1's. Indexes are not validated, so charAt
      // throws for positions outside a string.
      return false;
    } else {
      // Start comparison from end
      for (int i = end1, j = end2; --i >= start1; ) { // Ok, because previous check guarantees we are always seeing positive
        if (str1.charAt(i) != str2.charAt(--j)) {
          return false;
        }
      }
      // All characters are equal
      return true;
    }
  }

  /**
   * Compares substring of first string with substring of
   * other string using lexical ordering.
   *
   * @return integer number less than zero, zero, or integer number greater than zero if first string is less than,
   * equal or greater than second string.
   */
  public static int compareSubstrings(String str1, int start1, int end1,
                                      String str2, int start2, int end2)
  {
      int len1 = end1 - start1;
      int len2 = end2 - start2;
      int n = Math.min(len1, len2);
      int i1 = start1;
      int i2 = start2;

      // Returns the difference of the first unequal chars, otherwise the length difference.
      // Example: "abc" against "abd" gives 'c' - 'd' = -1, and "ab" against "abc" gives 2 - 3 =
      // -1. Chars are compared by UTF-16 code unit value.
      while (n-- != 0) {
          char c1 = str1.charAt(i1++);
          char c2 = str2.charAt(i2++);

          if (c1 != c2) {
              return c1 - c2;
          }
      }

      return len1 - len2;
  }


  /**
   * Compares substring of first string with substring of
   * other string using lexical ordering, ignoring case.
   *
   * @return integer number less than zero, zero, or integer number greater than zero if first string is less than,
   * equal or greater than second string.
   */
  public static int compareSubstringsIgnoreCase(String str1, int start1, int end1,
                                       String str2, int start2, int end2)
  {
      int len1 = end1 - start1;
      int len2 = end2 - start2;
      int n = Math.min(len1, len2);
      int i1 = start1;
      int i2 = start2;

      while (n-- != 0) {
          char c1 = str1.charAt(i1++);
          char c2 = str2.charAt(i2++);

          if (c1 != c2) {
              // Upper case is tried first and lower case second, because some characters only
              // match after one of the two mappings. A nonzero result is the difference of the
              // lower-cased chars.
              c1 = Character.toUpperCase(c1);
              c2 = Character.toUpperCase(c2);
              if (c1 != c2) {
                  c1 = Character.toLowerCase(c1);
                  c2 = Character.toLowerCase(c2);
                  if (c1 != c2) {
                      return c1 - c2;
                  }
              }
          }
      }

      return len1 - len2;
  }


  /**
   * Compares both if both strings contain only 7-bit US-ASCII characters and if they equal after making
   * the US-ASCII letters case insensitive.
   *
   * @return <code>true</code> if strings are equal.
   */
  public static boolean asciiStringsEqualIgnoreCase(String str1,
                                        String str2)
  {
    // Both null or the same reference gives true. Exactly one null gives false.
    if (str1 == str2) return true;
    if (str1 == null || str2 == null) return false;

    int len = str1.length();
    // Check indexes
    if (str2.length() != len) {
      return false;
    } else {
      // Start comparison from end
      for (int i = len; --i >= 0; ) {  // Ok, because previous check guarantees we are always seeing positive
        char c1 = str1.charAt(i);
      	// Only 'A'..'Z' are folded, by adding 0x20 (for example 0x41 'A' becomes 0x61 'a'). Every
      	// other char, including non-ASCII letters, must match exactly.
      	if (c1 >= 'A' && c1 <= 'Z') c1 += 0x20;
        char c2 = str2.charAt(i);
        if (c2 >= 'A' && c2 <= 'Z') c2 += 0x20;        

        if (c1 != c2) {
          return false;
        }
      }
      // All characters are equal
      return true;
    }
  }
  

  /**
   * Compares both if both strings contain only 7-bit US-ASCII characters and if they equal after making
   * the US-ASCII letters case insensitive.
   *
   * @return <code>true</code> if strings are equal.
   */
  public static boolean asciiStringsEqualIgnoreCase(byte[] str1, int offset1, int length1,
                                                    byte[] str2)
  {
      // A null str2 throws NullPointerException at str2.length before the delegate's null handling
      // runs.
      return asciiStringsEqualIgnoreCase(str1, offset1, length1, str2, 0, str2.length);
  }
  

  /**
   * Compares both if both strings contain only 7-bit US-ASCII characters and if they equal after making
   * the US-ASCII letters case insensitive.
   *
   * @return <code>true</code> if strings are equal.
   */
  public static boolean asciiStringsEqualIgnoreCase(byte[] str1, int offset1, int length1,
                                                    byte[] str2, int offset2, int length2)
  {
    // The same array with the same window is equal without scanning, and two nulls also count as
    // equal. The same array with different windows is compared byte by byte.
    if (str1 == str2 && (str1 == null || (offset1 == offset2 && length1 == length2))) return true;
    if (str1 == null || str2 == null) return false;

    int len = length1;
    // Check indexes
    if (length2 != len) {
      return false;
    } else {
      // Start comparison from end
      for (int i1 = len + offset1, i2 = len + offset2; --i1 >= offset1; ) {  // Ok, because previous check guarantees we are always seeing positive
          i2--;
          byte c1 = str1[i1];
          if (c1 >= 'A' && c1 <= 'Z') c1 += 0x20;

          byte c2 = str2[i2];
          if (c2 >= 'A' && c2 <= 'Z') c2 += 0x20;        

          if (c1 != c2) {
              return false;
          }
      }
      // All characters are equal
      return true;
    }
  }
  
  /**
   * Returns true if first string with specified offset contains only 7-bit US-ASCII characters and if
   * it starts specified ASCII string after making it case insensitive.
   *
   * @return <code>true</code> if first string with specified offset starts with ASCII prefix.
   */
  public static boolean asciiStringStartsWithIgnoreCase(byte[] str1, int offset1, int length1,
                                                        byte[] prefix)
  {
      // handle null prefixes
      if (str1 == null && prefix == null) return true;

      // This line is only reached when not both are null. So when str1 == prefix, prefix is
      // non-null and prefix.length cannot throw.
      if (str1 == prefix && offset1 == 0 && length1 == prefix.length) return true;
      if (str1 == null || prefix == null) return false;
      
      int len = prefix.length;
      // Check indexes
      if (len > length1) {
          return false;
      } else {
          // Start comparison from end
          for (int i1 = len; --i1 >= 0; ) {  // Ok, because previous check guarantees we are always seeing positive
              byte c1 = str1[i1 + offset1];

              if (c1 >= 'A' && c1 <= 'Z') c1 += 0x20;

              byte c2 = prefix[i1];

              if (c2 >= 'A' && c2 <= 'Z') c2 += 0x20;        
              
              if (c1 != c2) {
                  return false;
              }
          }
          // All characters are equal
          return true;
      }
  }
  
  /**
   * Returns true if first string with specified offset contains only 7-bit US-ASCII characters and if
   * it ends with specified ASCII string after making it case insensitive.
   *
   * @return <code>true</code> if first string with specified offset ends with ASCII suffix.
   */
  public static boolean asciiStringEndsWithIgnoreCase(byte[] str1, int offset1, int length1,
                                                      byte[] suffix)
  {
      // handle null suffixs
      if (str1 == null && suffix == null) return true;

      // Reached only when not both are null, so suffix.length cannot throw when str1 == suffix.
      if (str1 == suffix && offset1 == 0 && length1 == suffix.length) return true;
      if (str1 == null || suffix == null) return false;
      
      int len = suffix.length;
      // Check indexes
      if (len > length1) {
          return false;
      } else {
          // Start comparison from end
          int suffixIndex = offset1 + length1 - len;
          for (int i1 = len; --i1 >= 0; ) {  // Ok, because previous check guarantees we are always seeing positive
              byte c1 = str1[suffixIndex + i1];

              if (c1 >= 'A' && c1 <= 'Z') c1 += 0x20;

              byte c2 = suffix[i1];

              if (c2 >= 'A' && c2 <= 'Z') c2 += 0x20;        
              
              if (c1 != c2) {
                  return false;
              }
          }
          // All characters are equal
          return true;
      }
  }
  

  /**
   * Converts string to array of ASCII bytes.
   */
  public static byte[] getAsciiBytes(String str)
  {
      // This getBytes overload uses no charset and keeps the low 8 bits of each char. Chars up to
      // 0xFF keep their value, and higher chars lose their high byte. A null str throws
      // NullPointerException.
      byte[] bytes = new byte[str.length()];
      str.getBytes(0, bytes.length, bytes, 0);
      return bytes;
  }
  
  /**
   * Returns true if string contains a Unicode line separator character.
   */
  public static boolean isMultilineString(String str)
  {
      for (int i = str.length(); --i >= 0; ) {
          char c = str.charAt(i);
          // Only category Zl counts, which is U+2028 alone. '\n' and '\r' are control characters
          // and are not detected. An empty string gives false.
          if (Character.getType(c) == Character.LINE_SEPARATOR) return true;
      }
      return false;
  }

  /**
   * Returns true if string contains only 7-bit US-ASCII characters.
   */
  public static boolean isAsciiString(String str)
  {
      for (int i = str.length(); --i >= 0; ) {
          char c = str.charAt(i);
          // The mask 0xff80 is nonzero exactly when c >= 0x80. An empty string counts as ASCII.
          if ((c & 0xff80) != 0) return false;
      }
      return true;
  }

  /**
   * Returns true if string contains only 8-bit ISO-Latin-1 characters.
   */
  public static boolean isLatin1String(String str)
  {
      for (int i = str.length(); --i >= 0; ) {
          char c = str.charAt(i);
          // The mask 0xff00 is nonzero exactly when c >= 0x100. An empty string counts as Latin-1.
          if ((c & 0xff00) != 0) return false;
      }
      return true;
  }

  private FUtils() {} // no instances
}
