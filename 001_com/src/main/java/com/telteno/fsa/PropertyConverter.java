package com.telteno.fsa;

import java.util.Map;

/**
 * If it is not enough to define mapping between old property name and new property name but the conversion method
 * is needed, object which implement PropertyConverter should be attached to PropertiesConversion<FROM_VERSION>_<TO_VersION>.
 * This is package visible functionality which is used in all conversion cases. If no conversion method is needed,
 * this is not used.
 */
interface PropertyConverter
{
    void convert(Map properties, String oldPropertyKey);
}
