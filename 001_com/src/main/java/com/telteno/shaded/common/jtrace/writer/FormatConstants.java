package com.telteno.shaded.common.jtrace.writer;

/**
 * JTraceWriters format constants definitions
 */
public interface FormatConstants {
    /**
     * Bracket constants
     */
    final static String F_BEGIN_BRACKET    = "{";
    final static String F_BEGIN_BRACKET_SPACE    = "{ ";
    final static String F_END_BRACKET      = "}";
    final static String BEGIN_BRACKET      = "(";
    final static String BRACKETS           = "()";
    final static String SPACE_BEGIN_BRACKET= " (";
    final static String END_BRACKET        = ")";

    /**
     * Space and separator constants
     */
    final static String SPACE  = " ";
    final static String SIZE   = "size";
    /**
     * Carries its own padding, so callers join name and value without adding SPACE.
     */
    final static String EQUALS = " = ";
    final static String COMMA_SPACE   = ", ";

    /**
     * Square bracket and colon constants
     */
    final static String Q_BEGIN_BRACKET = "[";
    final static String Q_END_BRACKET   = "]";
    /**
     * Padded on both sides, unlike COMMA_SPACE.
     */
    final static String COLON   = " : ";

    /**
     * Text for missing values and failed assertions
     */
    final static String NULL           = "null";
    final static String ASSERT_MESSAGE = "Debug assertion failed";

    /**
     * Indentation constants
     */
    final static String TAB      = "  ";
    /**
     * A bare newline, whatever the platform line separator.
     */
    final static String END_LINE = "\n";
};
