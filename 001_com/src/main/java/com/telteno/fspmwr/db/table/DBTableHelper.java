/*
 * Static helpers that take a StringBuilder with column names, and for foreign keys a referenced
 * table and its columns, in single-column and multi-column forms.
 */
package com.telteno.fspmwr.db.table;

/**
 * Helper class for table specification
 */
public class DBTableHelper
{
    public static void createPrimaryKey(StringBuilder sb, String dbColumn) {

    }

    public static void createForeignKey(StringBuilder sb, String dbColumn, String refTable, String refColumn) {

    }

    public static void createForeignKey(StringBuilder sb, String[] dbColumns, String refTable, String[] refColumns) {

    }

}
