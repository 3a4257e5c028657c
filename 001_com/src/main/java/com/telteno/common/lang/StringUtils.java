/*
 * Static helpers for comparing, classifying, converting and splitting text, working either on
 * String objects or on byte arrays read as single-byte ASCII text. The substring and byte-array
 * comparisons take explicit begin/end or offset/length windows and do no bounds checks of their
 * own, so bad indices surface as index exceptions from charAt or array access. Case folding in the
 * ascii* methods touches only 'A' to 'Z', while the String overloads rely on Character or String
 * case mapping. The comma-separated parsers and the composer are independent of the comparison
 * code, and the only shared state is two precompiled patterns.
 */
package com.telteno.common.lang;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public final class StringUtils
{
    /**
     * Returns true when both are the same reference, including both null; a null s1 with a
     * non-null s2 short-circuits to false, and a non-null s1 with a null s2 gets false from
     * equalsIgnoreCase.
     */
    public static boolean equalIgnoreCase(String s1, String s2)
    {
        return s1 == s2 || (s1 != null && s1.equalsIgnoreCase(s2));
    }

    /**
     * Tests if two substrings are equal.
     *
     * @param s1    the first string to test.
     * @param a1    the beginning of the first substring to compare.
     * @param b1    the position after the last character to compare in the first substring.
     * @param s2    the second string to test.
     * @param a2    the beginning of the second substring to compare.
     * @param b2    the position after the last character to compare in the second substring.
     * @return      <code>true</code> if the substrings are equal; <code>false</code> otherwise.
     */
    public static boolean substringsEqual(String s1, int a1, int b1, String s2, int a2, int b2)
    {
        // Windows of unequal length can never match, and equal lengths keep the backward walk
        // below in step, since j moves only when i does.
        if (b1 - a1 != b2 - a2)
        {
            return false;
        }
        // Walks both windows from their last character down; for s1 = "abcd" [1,3) and s2 = "xbc"
        // [1,3) it compares 'c' with 'c', then 'b' with 'b', and returns true.
        for (int i = b1, j = b2; --i >= a1; )
        {
            if (s1.charAt(i) != s2.charAt(--j))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * String comparison function. 
     */
    public static int compareSubstrings(String s1, int i1, int e1, String s2, int i2, int e2)
    {
        int l1 = e1 - i1;
        int l2 = e2 - i2;
        int lmin = Math.min(l1, l2);
        // Only the shorter length is scanned; the counter is tested before it is decremented, so
        // an lmin of zero skips the loop.
        while (lmin-- != 0)
        {
            char c1 = s1.charAt(i1++);  
            char c2 = s2.charAt(i2++);

            if (c1 != c2)
            {
                // The result is the char difference at the first mismatch, e.g. "abc" against
                // "abd" gives 'c' - 'd' = -1.
                return c1 - c2;
            }
        }
        // With a common prefix the shorter window sorts first: "ab" against "abc" gives 2 - 3 =
        // -1, and equal windows give 0.
        return l1 - l2;
    }

    /**
     * String ignore case comparison function. 
     */
    public static int compareSubstringsIgnoreCase(String s1, int i1, int e1, String s2, int i2, int e2)
    {
        int l1 = e1 - i1;
        int l2 = e2 - i2;
        int lmin = Math.min(l1, l2);
        while (lmin-- != 0)
        {
            char c1 = s1.charAt(i1++);  
            char c2 = s2.charAt(i2++);

            // Identical chars skip case mapping; otherwise upper case is tried first and then
            // lower case of the upper-cased values, so chars whose upper-case forms differ but
            // lower-case forms agree still count as equal.
            if (c1 != c2)
            {
                c1 = Character.toUpperCase(c1);
                c2 = Character.toUpperCase(c2);
                
                if (c1 != c2)
                {
                    c1 = Character.toLowerCase(c1);
                    c2 = Character.toLowerCase(c2);
                    
                    if (c1 != c2)
                    {
                        // The difference is taken between the lower-cased chars, so 'A' against
                        // 'c' compares 'a' - 'c' = -2.
                        return c1 - c2;
                    }
                }
            }
        }
        return l1 - l2;
    }
    
    public static boolean asciiStringsEqualIgnoreCase(String s1, String s2)
    {
        // The same reference, including both null, is equal without scanning.
        if (s1 == s2)
        {
            return true;
        }
        else if (s1 == null || s2 == null)
        {
            return false;
        }
        else
        {
            int length = s1.length();

            if (s2.length() != length)
            {
                return false;
            }
            else
            {
                for (int i = length; --i >= 0; )
                {
                    char c1 = s1.charAt(i);
                    // Only 0x41..0x5A ('A' to 'Z') is folded, by adding 0x20; e.g. 'Q' (0x51)
                    // becomes 'q' (0x71). Every other char, including non-ASCII letters, must
                    // match exactly.
                    if (c1 >= 0x41 && c1 <= 0x5A)
                    {
                        c1 += 0x20;
                    }

                    char c2 = s2.charAt(i);
                    if (c2 >= 0x41 && c2 <= 0x5A)
                    {
                        c2 += 0x20;
                    }

                    if (c1 != c2)
                    {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    public static boolean asciiStringsEqualIgnoreCase(byte[] s1, int offset1, int length1, byte[] s2)
    {
        // s2 is compared as a whole; a null s2 throws NullPointerException here when its length is
        // read.
        return asciiStringsEqualIgnoreCase(s1, offset1, length1, s2, 0, s2.length);
    }

    public static boolean asciiStringsEqualIgnoreCase(byte[] s1, int offset1, int length1, byte[] s2, int offset2, int length2)
    {
        // Equal without scanning when both are null, or when they are the same array with the same
        // window; the same array with different windows falls through to the byte comparison.
        if (s1 == s2 && (s1 == null || (offset1 == offset2 && length1 == length2)))
        {
            return true;
        }
        else if (s1 == null || s2 == null)
        {
            return false;
        }
        else
        {
            int length = length1;

            if (length2 != length)
            {
                return false;
            }
            else
            {
                // i1 and i2 start one past each window's end and are decremented together, so both
                // windows are read backwards in step.
                int i1 = offset1 + length;
                int i2 = offset2 + length;
                
                for (; --i1 >= offset1; )
                {
                    byte c1 = s1[i1];
                    // Java bytes are signed, so values 0x80 and above are negative and never fall
                    // in the folding range; they must match exactly.
                    if (c1 >= 0x41 && c1 <= 0x5A)
                    {
                        c1 += 0x20;
                    }

                    byte c2 = s2[--i2];
                    if (c2 >= 0x41 && c2 <= 0x5A)
                    {
                        c2 += 0x20;
                    }

                    if (c1 != c2)
                    {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    public static boolean asciiStringsEqual(byte[] s1, int offset1, int length1, byte[] s2)
    {
        return asciiStringsEqual(s1, offset1, length1, s2, 0, s2.length);
    }

    public static boolean asciiStringsEqual(byte[] s1, int offset1, int length1, byte[] s2, int offset2, int length2)
    {
        if (s1 == s2 && (s1 == null || (offset1 == offset2 && length1 == length2)))
        {
            return true;
        }
        else if (s1 == null || s2 == null)
        {
            return false;
        }
        else
        {
            int length = length1;

            if (length2 != length)
            {
                return false;
            }
            else
            {
                int i1 = offset1 + length;
                int i2 = offset2 + length;
                
                for (; --i1 >= offset1; )
                {
                    // Byte-for-byte comparison with no case folding, read backwards like the
                    // ignore-case variant.
                    if (s1[i1] != s2[--i2])
                    {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    /**
     * Tests whether the window s1[offset1, offset1 + length1) begins with all of s2, ignoring
     * ASCII case.
     */
    public static boolean asciiStringStartsWithIgnoreCase(byte[] s1, int offset1, int length1, byte[] s2)
    {
        if (s1 == null && s2 == null)
        {
            return true;
        }
        else if (s1 == s2 && offset1 == 0 && length1 == s2.length)
        {
            return true;
        }
        else if (s1 == null || s2 == null)
        {
            return false;
        }
        else
        {
            int length2 = s2.length;

            // A prefix longer than the window can never match; an empty s2 skips the loop and
            // returns true.
            if (length2 > length1)
            {
                return false;
            }
            else
            {
                for (int i = length2; --i >= 0;)
                {
                    // s2[i] is matched against s1[offset1 + i], scanning from the prefix's last
                    // byte back to its first.
                    byte c1 = s1[offset1 + i];
                    if (c1 >= 0x41 && c1 <= 0x5A)
                    {
                        c1 += 0x20;
                    }

                    byte c2 = s2[i];
                    if (c2 >= 0x41 && c2 <= 0x5A)
                    {
                        c2 += 0x20;
                    }

                    if (c1 != c2)
                    {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    public static boolean asciiStringEndsWithIgnoreCase(
        byte[] s1,
        int offset1,
        int length1,
        byte[] s2)
    {
        if (s1 == null && s2 == null)
        {
            return true;
        }
        else if (s1 == s2 && offset1 == 0 && length1 == s2.length)
        {
            return true;
        }
        else if (s1 == null || s2 == null)
        {
            return false;
        }
        else
        {
            int length2 = s2.length;

            if (length2 > length1)
            {
                return false;
            }
            else
            {
                // The suffix starts length2 bytes before the window's end: offset1 = 2, length1 =
                // 10 and a 3-byte s2 give suffixIndex 9, so s1[9..11] is compared.
                int suffixIndex = offset1 + length1 - length2;

                for (int i = length2; --i >= 0; )
                {
                    byte c1 = s1[suffixIndex + i];
                    if (c1 >= 0x41 && c1 <= 0x5A)
                    {
                        c1 += 0x20;
                    }

                    byte c2 = s2[i];
                    if (c2 >= 0x41 && c2 <= 0x5A)
                    {
                        c2 += 0x20;
                    }

                    if (c1 != c2)
                    {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    public static byte[] getAsciiBytes(String string)
    {
        if (string == null)
        {
            throw new NullPointerException();
        }
        int length = string.length();

        byte[] bytes = new byte[length];
        // This String.getBytes overload stores the low 8 bits of each char, so chars above 0xFF
        // lose their high byte instead of being encoded; an empty string yields an empty array.
        string.getBytes(0, length, bytes, 0);
        return bytes;
    }

    public static String getAsciiString(byte[] bytes)
    {
        // A null array throws NullPointerException here from bytes.length, before the overload's
        // explicit check is reached.
        return getAsciiString(bytes, 0, bytes.length);
    }

    public static String getAsciiString(byte[] bytes, int offset, int length)
    {
        if (bytes == null)
        {
            throw new NullPointerException();
        }
        // With a high byte of 0, this String constructor makes each char the unsigned byte value
        // 0x00..0xFF, the reverse of getAsciiBytes for Latin-1 text.
        return new String(bytes, 0, offset, length);
    }

    public static boolean isNullOrEmpty(String string)
    {
        // Whitespace-only strings count as empty, since isEmpty trims first.
        return string == null || isEmpty(string);
    }

    /**
     * Null and whitespace-only strings are blank.
     */
    public static boolean isBlank(String string)
    {
        // Delegates directly, so blank and null-or-empty are the same test.
        return isNullOrEmpty(string);
    }

    /**
     * Locale-independent; null stays null.
     */
    public static String toUpperCase(String s)
    {
        // A fixed locale keeps mappings such as 'i' to 'I' the same whatever the default locale
        // is.
        return s != null ? s.toUpperCase(Locale.ENGLISH) : null;
    }

    /**
     * Locale-independent; null stays null.
     */
    public static String toLowerCase(String s)
    {
        return s != null ? s.toLowerCase(Locale.ENGLISH) : null;
    }

    public static boolean isEmpty(String string)
    {
        // trim() removes only chars up to U+0020, so other whitespace such as U+00A0 keeps a
        // string non-empty; a null argument throws NullPointerException.
        return string.trim().length() == 0;
    }

    public static String normalizeEmptyToNull(String s)
    {
        // A whitespace-only string maps to null; any other string is returned unchanged, not
        // trimmed.
        if (!isNullOrEmpty(s))
        {
            return s;
        }
        else
        {
            return null;
        }
    }

    public static String normalizeNullToEmpty(String s)
    {
        if (s != null)
        {
            return s;
        }
        else
        {
            return "";
        }
    }

    /**
     * Checks if the string has any character from the Unicode category 'Line separator'.
     * 
     * @param string string to check
     * @return true  if the string has a line separator character
     */
    public static boolean isMultilineString(String string)
    {
        // Unicode category Zl holds only U+2028, so '\n' and '\r' (category Cc) do not make this
        // return true; an empty string returns false.
        for (int i = string.length(); --i >= 0;)
        {
            if (Character.getType(string.charAt(i)) == Character.LINE_SEPARATOR)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if all characters in the <code>String string</code> are
     * ascii characters (0x00..0x7F).
     *
     * @param string the string to check.
     * @return <code>true</code> if all characters are ascii characters; <code>false</code> otherwise. 
     */
    public static boolean isAsciiString(String string)
    {
        for (int i = string.length(); --i >= 0;)
        {
            char ch = string.charAt(i);
            // The mask 0xFF80 is non-zero exactly when ch is 0x80 or above; an empty string
            // returns true.
            if ((ch & 0xFF80) != 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if all characters in the <code>String string</code> are
     * ISO-8859-1 characters (0x00..0xFF).
     *
     * @param string the string to check.
     * @return <code>true</code> if all characters are latin characters; <code>false</code> otherwise. 
     */
    public static boolean isLatin1String(String string)
    {
        for (int i = string.length(); --i >= 0;)
        {
            char ch = string.charAt(i);
            // Non-zero exactly when ch is 0x100 or above, so 'é' (0xE9) passes here but fails
            // isAsciiString.
            if ((ch & 0xFF00) != 0)
            {
                return false;
            }
        }
        return true;
    }

    public static String composeCommaSeparatedString(Collection<?> items)
    {
        return composeCommaSeparatedString(items, null);
    }

    public static String composeCommaSeparatedString(Collection<?> items, final String quote)
    {
        StringBuilder builder = new StringBuilder();

        // Items go through StringBuilder.append(Object), so a null item becomes "null"; with quote
        // "'" the items a and b give "'a', 'b'", and an empty collection gives "".
        for (Object item : items)
        {
            if (builder.length() > 0)
            {
                builder.append(", ");
            }
            if (quote != null)
            {
                builder.append(quote);
            }
            builder.append(item);
            if (quote != null)
            {
                builder.append(quote);
            }
        }

        return builder.toString();
    }
    
    /**
     * With MULTILINE, $ matches just before a line terminator and ^ just after one; with DOTALL,
     * .+? lazily consumes the terminator up to the next line start, or to the end of input via \z
     * for a trailing break.
     */
    private static final Pattern LINE_BREAK_PATTERN = Pattern.compile("$.+?(^|\\z)", Pattern.DOTALL | Pattern.MULTILINE);

    public static String convertToSingleLine(String s)
    {
        // Each matched break becomes one space, so "a\nb" becomes "a b".
        return LINE_BREAK_PATTERN.matcher(s).replaceAll(" ");
    }
    
    /**
     * A comma together with any surrounding whitespace counts as one separator, so "a , b" splits
     * into "a" and "b".
     */
    private static final Pattern COMMA_SEPARATED_VALUES_PATTERN = Pattern.compile("\\s*,\\s*");
    
    public static List<String> parseCommaSeparatedValuesAsList(String values)
    {
        return parseSeparatedValuesAsList(values, COMMA_SEPARATED_VALUES_PATTERN);
    }
    
    public static List<String> parseSeparatedValuesAsList(String values, Pattern separator)
    {
        // Trimming first removes outer whitespace that the pattern cannot consume at the ends; a
        // null values throws NullPointerException.
        values = values.trim();
        if (values.length() == 0)
        {
            // Blank input gives an empty immutable list instead of split's single empty element.
            return Collections.emptyList();
        }
        else
        {
            // split drops trailing empty strings but keeps leading and inner ones: "a,,b" gives
            // ["a", "", "b"] and "a," gives ["a"]; the list from Arrays.asList has a fixed size.
            return Arrays.asList(separator.split(values));
        }
    }
        
    public static Set<String> parseCommaSeparatedValuesAsSet(String values)
    {
        return parseSeparatedValuesAsSet(values, COMMA_SEPARATED_VALUES_PATTERN);
    }

    public static Set<String> parseSeparatedValuesAsSet(String values, Pattern separator)
    {
        values = values.trim();
        if (values.length() == 0)
        {
            return Collections.emptySet();
        }
        else
        {
            // The HashSet drops duplicate values and does not keep their order; "a, b, a" gives
            // {"a", "b"}.
            return new HashSet<String>(Arrays.asList(separator.split(values)));
        }
    }    
    
    /**
     * The private constructor prevents instances; every member is static.
     */
    private StringUtils()
    {
    }

}
