/*
 * Numbers for the policy grammar's token kinds and lexer states, and the printable form of each
 * token kind.
 */
package com.telteno.fspms.status.parser;

/**
 * Token kinds and lexer states are separate number spaces, so EOF and DEFAULT can both be 0
 * without clashing.
 */
public interface JavaCcPolicyParserConstants {

  /**
   * Each token-kind number is also its index in tokenImage; for example, COLON is 12 and
   * tokenImage[12] is the quoted colon.
   */
  int EOF = 0;
  /**
   * The numbers skipped between names belong to unnamed tokens, whose literal text appears in
   * tokenImage; for example, 1 to 4 are tab, newline, carriage return and space.
   */
  int POSITIVE = 5;
  int NEGATIVE = 6;
  int NATURAL = 7;
  int HEX_DIGIT = 8;
  int LBRACE = 9;
  int RBRACE = 10;
  int VERSION = 11;
  int COLON = 12;
  int BEGIN_ATTR = 13;
  int HOST_ID = 14;
  int COMMENT = 15;
  int BEGIN_SIGN = 16;
  /**
   * END_ATTR is 22, so its image is the closing parenthesis that ends what BEGIN_ATTR, 13, opens.
   */
  int END_ATTR = 22;
  int CHOICE = 26;
  int CHOICE_INT_VALUE = 32;
  int CHOICE_UNSIGNED_VALUE = 33;
  int CHOICE_STR_SIZE = 34;
  int ANY_CHOICE_STRING_SYMBOL = 35;
  int CHOICE_IP_VALUE = 36;
  int CHOICE_OID_VALUE = 37;
  int END_COMMENT = 38;
  int ANY_COMMENT = 39;
  int END_SIGN = 40;
  int ANY_SIGN = 41;
  /**
   * The unnamed kinds 42 to 45 are a separate copy of the four whitespace tokens, kept under their
   * own numbers.
   */
  int ASSIGN = 46;
  int INT_ID = 47;
  int COUNTER_ID = 48;
  int GAUGE_ID = 49;
  int TIME_ID = 50;
  int STR_ID = 51;
  int DISPLAY_ID = 52;
  int OPAQUE_ID = 53;
  int IPADDR_ID = 54;
  int OID_ID = 55;
  int NULL_ID = 56;
  int INT_DEF = 57;
  int COUNTER_DEF = 58;
  int GAUGE_DEF = 59;
  int TIME_DEF = 60;
  int STR_DEF = 61;
  int DISPLAY_DEF = 62;
  int OPAQUE_DEF = 63;
  int IP_DEF = 64;
  int OID_DEF = 65;
  int NULL_DEF = 66;
  int TABLE_DEF = 67;
  int HDR_INT = 68;
  int HDR_STR = 69;
  int HDR_COUNTER = 70;
  int HDR_GAUGE = 71;
  int HDR_TIME = 72;
  int HDR_DISPLAY = 73;
  int HDR_OPAQUE = 74;
  int HDR_IP = 75;
  int HDR_OID = 76;
  int HDR_NULL = 77;
  int END_HEADER = 78;
  int IDX_PREF = 79;
  int HDR_TYPE_SEP = 80;
  /**
   * Kinds 81 to 84 are another set of whitespace tokens, which come right after the "i" and comma
   * images at 79 and 80.
   */
  int TYPE_ASSIGN = 85;
  int INT_VALUE = 86;
  int UNSIGNED_VALUE = 87;
  int IP_VALUE = 88;
  int OID_VALUE = 89;
  int NULL_ASSIGN = 90;
  int STRING_SIZE = 91;
  int ANY_SYMBOL = 92;

  /**
   * Lexer state numbers, which are not indexes into tokenImage.
   */
  int DEFAULT = 0;
  int ATTRIBUTE = 1;
  int CHOICE_INTEGER = 2;
  int CHOICE_UNSIGNED = 3;
  int CHOICE_STRING = 4;
  int CHOICE_STRING_VALUE = 5;
  int CHOICE_IPADDRESS = 6;
  int CHOICE_OID = 7;
  int COMMENT_LINE = 8;
  int SIGNATURE = 9;
  int AFTER_OID = 10;
  int TABLE_HEADER = 11;
  int INTEGER = 12;
  int UNSIGNED = 13;
  int STRING = 14;
  int IPADDRESS = 15;
  int OID = 16;
  int NULL = 17;
  int WITHIN_STRING = 18;

  /**
   * There are 93 entries, for kinds 0 to 92, so ANY_SYMBOL at 92 is the last entry. Quoted entries
   * are literal text, and angle-bracketed entries name a token kind that matches a pattern.
   */
  String[] tokenImage = {
    "<EOF>",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\" \"",
    "<POSITIVE>",
    "<NEGATIVE>",
    "<NATURAL>",
    "<HEX_DIGIT>",
    "\"{\"",
    "\"}\"",
    "\"8:version1\"",
    "\":\"",
    "\"(\"",
    "<HOST_ID>",
    "\"//\"",
    "<BEGIN_SIGN>",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\",\"",
    "\" \"",
    "\")\"",
    "\"final\"",
    "\"hidden\"",
    "\"range\"",
    "\"choice\"",
    "\"read_only\"",
    "\"write_only\"",
    "\"read_write\"",
    "\"not_accessible\"",
    "\"fixedsize\"",
    "<CHOICE_INT_VALUE>",
    "<CHOICE_UNSIGNED_VALUE>",
    "<CHOICE_STR_SIZE>",
    "<ANY_CHOICE_STRING_SYMBOL>",
    "<CHOICE_IP_VALUE>",
    "<CHOICE_OID_VALUE>",
    "<END_COMMENT>",
    "<ANY_COMMENT>",
    "<END_SIGN>",
    "<ANY_SIGN>",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\" \"",
    "<ASSIGN>",
    "\"Integer\"",
    "\"Counter\"",
    "\"Gauge\"",
    "\"Timeticks\"",
    "\"String\"",
    "\"DisplayString\"",
    "\"Opaque\"",
    "\"IpAddress\"",
    "\"OID\"",
    "\"Null\"",
    "<INT_DEF>",
    "<COUNTER_DEF>",
    "<GAUGE_DEF>",
    "<TIME_DEF>",
    "<STR_DEF>",
    "<DISPLAY_DEF>",
    "<OPAQUE_DEF>",
    "<IP_DEF>",
    "<OID_DEF>",
    "<NULL_DEF>",
    "<TABLE_DEF>",
    "<HDR_INT>",
    "<HDR_STR>",
    "<HDR_COUNTER>",
    "<HDR_GAUGE>",
    "<HDR_TIME>",
    "<HDR_DISPLAY>",
    "<HDR_OPAQUE>",
    "<HDR_IP>",
    "<HDR_OID>",
    "<HDR_NULL>",
    "<END_HEADER>",
    "\"i\"",
    "\",\"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\" \"",
    "<TYPE_ASSIGN>",
    "<INT_VALUE>",
    "<UNSIGNED_VALUE>",
    "<IP_VALUE>",
    "<OID_VALUE>",
    "<NULL_ASSIGN>",
    "<STRING_SIZE>",
    "<ANY_SYMBOL>",
  };

}
