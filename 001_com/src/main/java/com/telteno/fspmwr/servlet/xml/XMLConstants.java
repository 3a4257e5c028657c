/*
 * Names the elements and attributes, plus a few fixed attribute values, of XML documents that
 * describe trees, charts, tables, pages, about information, versions and errors. Each group pairs
 * element names with the attribute names and enumerated values allowed on them. Several strings
 * repeat across groups, such as label, title, date, type and name, so distinct constants can hold
 * equal text.
 */
package com.telteno.fspmwr.servlet.xml;

public interface XMLConstants
{
    // XML
    public static final String XML_NAMESPACE_XML         = "xml";
    /**
     * The xml prefix is reserved by the XML Namespaces recommendation and always bound to this
     * URI, so documents never need to declare it.
     */
    public static final String XML_NAMESPACE_XML_URI     = "http://www.w3.org/XML/1998/namespace";
    
    // Tree
    public static final String XML_ELEMENT_TREE               = "tree";
    /**
     * Tree nodes and tree leaves each take a label attribute and an info attribute.
     */
    public static final String XML_ELEMENT_TREE_NODE          = "tree-node";
    public static final String XML_ATTRIBUTE_TREE_NODE_LABEL   = "label";
    public static final String XML_ATTRIBUTE_TREE_NODE_INFO    = "info";
    /**
     * Collapsed and selected are flag attributes whose values are the literal strings true and
     * false defined below.
     */
    public static final String XML_ATTRIBUTE_TREE_NODE_COLLAPSED = "collapsed";
    public static final String XML_ATTRIBUTE_TREE_NODE_SELECTED = "selected";
    public static final String XML_ATTRIBUTE_TREE_NODE_COLLAPSED_TRUE = "true";
    public static final String XML_ATTRIBUTE_TREE_NODE_COLLAPSED_FALSE = "false";
    public static final String XML_ELEMENT_TREE_LEAF          = "tree-leaf";
    public static final String XML_ATTRIBUTE_TREE_LEAF_LABEL   = "label";
    public static final String XML_ATTRIBUTE_TREE_LEAF_INFO    = "info";
    public static final String XML_ATTRIBUTE_TREE_LEAF_SELECTED = "selected";
    /**
     * These hold the same true and false strings as the node's collapsed values, so either pair
     * matches the same attribute text.
     */
    public static final String XML_ATTRIBUTE_TREE_LEAF_COLLAPSED_TRUE = "true";
    public static final String XML_ATTRIBUTE_TREE_LEAF_COLLAPSED_FALSE = "false";
    
    // Charts
    public static final String XML_ELEMENT_CHART            = "chart";
    /**
     * The chart type attribute takes one of the three values pie, bar or line that follow.
     */
    public static final String XML_ATTRIBUTE_CHART_TYPE      = "type";
    public static final String XML_ATTRIBUTE_CHART_TYPE_PIE   = "pie";
    public static final String XML_ATTRIBUTE_CHART_TYPE_BAR   = "bar";
    public static final String XML_ATTRIBUTE_CHART_TYPE_LINE  = "line";
    public static final String XML_ATTRIBUTE_CHART_TITLE     = "title";
    public static final String XML_ATTRIBUTE_CHART_DATE      = "date";	
    public static final String XML_ELEMENT_CHART_HEADER      = "chart-header";
    public static final String XML_ELEMENT_CHART_LABEL       = "chart-label";
    public static final String XML_ELEMENT_CHART_LAYER       = "chart-layer";
    public static final String XML_ATTRIBUTE_CHART_LAYER_LABEL = "label";
    public static final String XML_ELEMENT_CHART_ITEM        = "chart-item";
    
    // Tables
    public static final String XML_ELEMENT_TABLE            = "table";
    public static final String XML_ATTRIBUTE_TABLE_TITLE     = "title";
    public static final String XML_ATTRIBUTE_TABLE_DATE      = "date";
    public static final String XML_ELEMENT_TABLE_HEADER     = "table-header";
    public static final String XML_ELEMENT_TABLE_DATA       = "table-data";
    public static final String XML_ELEMENT_TABLE_CELL       = "table-cell";
    /**
     * A table cell's type attribute takes text, text-wrap, number or link, and its sort attribute
     * takes desc or asc.
     */
    public static final String XML_ATTRIBUTE_TABLE_CELL_TYPE = "type";
    public static final String XML_ATTRIBUTE_TABLE_CELL_TYPE_TEXT  = "text";
    public static final String XML_ATTRIBUTE_TABLE_CELL_TYPE_TEXT_WRAP  = "text-wrap";    
    public static final String XML_ATTRIBUTE_TABLE_CELL_TYPE_NUMBER = "number";
    public static final String XML_ATTRIBUTE_TABLE_CELL_TYPE_LINK = "link";
    public static final String XML_ATTRIBUTE_TABLE_CELL_SORT = "sort";
    public static final String XML_ATTRIBUTE_TABLE_CELL_SORT_DESCEND = "desc";
    public static final String XML_ATTRIBUTE_TABLE_CELL_SORT_ASCEND = "asc";
    
    // Page
    public static final String XML_ELEMENT_PAGE             = "page";
    public static final String XML_ATTRIBUTE_PAGE_TITLE      = "title";
    public static final String XML_ELEMENT_PAGE_HEADER      = "page-header";
    public static final String XML_ELEMENT_PAGE_BODY        = "page-body";
    public static final String XML_ELEMENT_PAGE_FOOTER      = "page-footer";
    
    // About
    public static final String XML_ELEMENT_ABOUT            = "about";
    public static final String XML_ATTRIBUTE_ABOUT_DATE      = "date";
    public static final String XML_ELEMENT_ABOUT_NODE       = "about-node";
    public static final String XML_ATTRIBUTE_ABOUT_NODE_NAME = "name";
    public static final String XML_ELEMENT_ABOUT_LEAF       = "about-leaf";
    public static final String XML_ATTRIBUTE_ABOUT_LEAF_NAME = "name";

    // Version
    public static final String XML_ELEMENT_VERSION          = "version";
    public static final String XML_ELEMENT_VERSION_MAJOR    = "version-major";
    public static final String XML_ELEMENT_VERSION_MINOR    = "version-minor";
    public static final String XML_ELEMENT_VERSION_SERVICEPACK = "version-servicepack";
    public static final String XML_ELEMENT_VERSION_BUILD    = "version-build";

    // Error
    public static final String XML_ELEMENT_ERROR            = "error";
    public static final String XML_ATTRIBUTE_ERROR_DATE    = "date";
    public static final String XML_ATTRIBUTE_ERROR_TYPE    = "type";
    public static final String XML_ATTRIBUTE_ERROR_TITLE    = "title";	
    public static final String XML_ELEMENT_ERROR_ITEM       = "error-item";
    public static final String XML_ATTRIBUTE_ERROR_ITEM_NAME= "name";
}
