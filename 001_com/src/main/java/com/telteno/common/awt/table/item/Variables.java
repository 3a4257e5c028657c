/*
 * Mutable map from variable name to value, read by name through VariableValueFunction.
 */
package com.telteno.common.awt.table.item;

import java.util.HashMap;

public final class Variables extends HashMap<String, Object> {

}
