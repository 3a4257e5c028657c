/*
 * Central set of names used by the servlet: request parameter keys, report-type and trend values,
 * default parameter values and session attribute keys. The isParameter helpers test whether a key
 * can be read from Avalon Parameters as a given type. They call the matching getter and treat
 * ParameterException as absent or unparseable.
 */
package com.telteno.fspmwr.servlet.url;

import org.apache.avalon.framework.parameters.ParameterException;
import org.apache.avalon.framework.parameters.Parameters;

public class URLConstants {
    public static final String URL = "url";
    
    //URL path parameter keys
    public static final String URL_PARAMETER_REQUEST = "request";
    public static final String URL_PARAMETER_ROOTCOMMDIRID = "rcdid";
    public static final String URL_PARAMETER_ROOTID = "rid";
    public static final String URL_PARAMETER_COMMDIRID = "cdid";
    public static final String URL_PARAMETER_ID = "id";
    public static final String REPORT_NAME_PARAMETER = "report-name";
    public static final String REPORT_TYPE_PARAMETER = "report-type"; 
    public static final String URL_PARAMETER_FIND = "find";
    public static final String URL_PARAMETER_COLLAPSE = "collapse";
    public static final String URL_PARAMETER_COLLAPSEALL = "collapseall";
    public static final String URL_PARAMETER_SORT = "sort";
    public static final String URL_PARAMETER_LIMIT = "limit";
    public static final String URL_PARAMETER_START = "start";
    public static final String URL_PARAMETER_WIDTH = "width";
    public static final String URL_PARAMETER_HEIGHT = "height"; 
    /**
     * Read by TimePeriodFactory to choose the chart's time period.
     */
    public static final String URL_PARAMETER_TREND = "trend";
    public static final String URL_PARAMETER_INFO = "info";
    public static final String URL_PARAMETER_COLUMNS = "columns"; 
    public static final String URL_PARAMETER_ERROR = "error";
    public static final String URL_PARAMETER_PAGE = "page";
    public static final String URL_PARAMETER_GROUP = "group";
    public static final String URL_PARAMETER_REPORT = "report";
    public static final String URL_PARAMETER_INIT = "init";
    
    
    //Report types
    public static final String TABLE_REPORT_TYPE = "table";
    public static final String PIE_REPORT_TYPE = "pie";
    public static final String LINE_REPORT_TYPE = "line";
    public static final String BAR_REPORT_TYPE = "bar";

    
    //URL path parameter values
    public static final String URL_PARAMETER_VALUE_TEXT = "text";
    public static final String URL_PARAMETER_VALUE_PAGE_DEFAULT = "page";
    public static final String URL_PARAMETER_VALUE_REQUEST = "/page.html";
    
    /**
     * Trend values accepted by TimePeriodFactory, which compares them ignoring case;
     * ALL_TIME_PERIOD selects a twelve-month period there.
     */
    public static final String DAY_PERIOD = "day";
    public static final String WEEK_PERIOD = "week";
    public static final String MONTH_PERIOD = "month";
    public static final String HALFYEAR_PERIOD = "halfyear";
    public static final String ALL_TIME_PERIOD = "alltime";
    
    public static final String ALL_INFO = "all";
    
    //URL path parameter default values
    public static final long URL_PARAMETER_ROOTCOMMDIRID_DEFAULT = 0;
    public static final long URL_PARAMETER_ROOTID_DEFAULT = 0;
    public static final long URL_PARAMETER_COMMDIRID_DEFAULT = 0;
    public static final long URL_PARAMETER_ID_DEFAULT = 0;
    public static final String URL_PARAMETER_PAGE_DEFAULT = "1";
    public static final int URL_PARAMETER_SORT_DEFAULT = 1;
    /**
     * Sort value for no sorting, kept distinct from the default of 1.
     */
    public static final int URL_PARAMETER_SORT_NO_SORTING = Integer.MAX_VALUE;
    
    
    /**
     * Type codes passed to isParameter to pick which getter to try; each public isParameterX
     * wrapper passes exactly one of them.
     */
    protected static final int URL_PARAMETER_TYPE_INT = 1;
    protected static final int URL_PARAMETER_TYPE_LONG = 2;
    protected static final int URL_PARAMETER_TYPE_BOOLEAN = 3;
    protected static final int URL_PARAMETER_TYPE_STRING = 4;
    
    //Session
    public static final String SESSION_DOMAIN_TREE_SELECTED = "com.telteno.fspmwr.servlet.engine.domain.DomainTreeGenerator.selected";
    public static final String SESSION_DOMAIN_TREE_COLLAPSED = "com.telteno.fspmwr.servlet.engine.domain.DomainTreeGenerator.collapsedMap";

    public static final String SESSION_CHECK_RUNTIME_INFO_INITIALIZED = 
        "com.telteno.fspmwr.servlet.engine.acting.CheckRuntimeInfoAction.initialized";
    public static final String SESSION_CHECK_RUNTIME_INFO_CONNECTED = 
        "com.telteno.fspmwr.servlet.engine.acting.CheckRuntimeInfoAction.connected";
    /**
     * The {0} slot follows "page", so substituting a value yields a separate key per page for the
     * selected group; the report key below works the same way.
     */
    public static final String SESSION_CHECK_SELECTED_PAGE_GROUP = 
        "com.telteno.fspmwr.servlet.engine.acting.CheckSelectedPage.page{0}group";
    public static final String SESSION_CHECK_SELECTED_PAGE_REPORT = 
        "com.telteno.fspmwr.servlet.engine.acting.CheckSelectedPage.page{0}report";
    
    /**
     * True only when the value exists and parses as an int; see isParameter.
     */
    public static boolean isParameterInteger(Parameters params, String key) {
        return isParameter(params, key, URL_PARAMETER_TYPE_INT);
    }
    
    public static boolean isParameterLong(Parameters params, String key) {
        return isParameter(params, key, URL_PARAMETER_TYPE_LONG);
    }
    
    public static boolean isParameterBoolean(Parameters params, String key) {
        return isParameter(params, key, URL_PARAMETER_TYPE_BOOLEAN);
    }
    
    /**
     * For strings the getter fails only when the key is missing, so this acts as a presence test.
     */
    public static boolean isParameterString(Parameters params, String key) {
        return isParameter(params, key, URL_PARAMETER_TYPE_STRING);
    }
    
    /*
     * The parameter value type is checked by trying to read it with the
     * matching getter.
     */
    protected static boolean isParameter(Parameters params, String key, int type) {
        // Starts true, so a type code that matches no case returns true because no getter runs.
        boolean available = true;
        
        try {
            switch(type) {
                case URL_PARAMETER_TYPE_INT:
                    // The returned value is discarded; only whether the call throws matters.
                    params.getParameterAsInteger(key);
                    break;
                case URL_PARAMETER_TYPE_LONG:
                    params.getParameterAsLong(key);
                    break;
                case URL_PARAMETER_TYPE_BOOLEAN:
                    params.getParameterAsBoolean(key);
                    break;
                case URL_PARAMETER_TYPE_STRING:
                    params.getParameter(key);
                    break;
            }
        } catch (ParameterException e) {
            // Avalon raises ParameterException both for a missing key and for a value that does
            // not convert, and the two cases are not told apart here.
            available = false;
        }
        
        return available;
    }
}
