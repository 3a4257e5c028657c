/*
 * Builds an XML report Document by dispatching on a report ID to one of seven report-type objects
 * registered at construction. Each type is given this generator, whose getReportModule and
 * checkStopped give it access to the report module. generateXMLReport passes the configuration,
 * the recursion flag and the affected domain components and OIDs straight to the chosen type. It
 * returns that type's Document unchanged.
 */
package com.telteno.fsa.reporting;

import com.telteno.fsa.reporting.reporttype.AlertReportType;
import com.telteno.fsa.reporting.reporttype.AntiVirusReportType;
import com.telteno.fsa.reporting.reporttype.ConfigurationReportType;
import com.telteno.fsa.reporting.reporttype.InheritanceReportType;
import com.telteno.fsa.reporting.reporttype.PolicyReportType;
import com.telteno.fsa.reporting.reporttype.PropertiesReportType;
import com.telteno.fsa.reporting.reporttype.ReportType;
import com.telteno.fsa.reporting.reporttype.StatusReportType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

 /**
 * This class provides functionality to generate the
 * Report document in XML format by delegating to the
 * report type registered for the requested report ID.
 */

public final class ReportGenerator implements ReportingConstants
{

    /**
     * Maps each type's getReportTypeID value to the type; if two types reported the same ID, the
     * later put would replace the earlier one.
     */
    private final Map   reportTypes     = new HashMap(11);
    private final ReportModule reportModule;

    public ReportGenerator(ReportModule reportModule)
    {
        this.reportModule = reportModule;
        ReportType type = new AlertReportType(this);
        reportTypes.put(type.getReportTypeID(), type);
        type = new AntiVirusReportType(this);
        reportTypes.put(type.getReportTypeID(), type);
        type = new ConfigurationReportType(this);
        reportTypes.put(type.getReportTypeID(), type);
        type = new InheritanceReportType(this);
        reportTypes.put(type.getReportTypeID(), type);
        type = new PolicyReportType(this);
	    reportTypes.put(type.getReportTypeID(), type);
        type = new PropertiesReportType(this);
        reportTypes.put(type.getReportTypeID(), type);
        type = new StatusReportType(this);
        reportTypes.put(type.getReportTypeID(),type);
    }

    public final ReportModule getReportModule()
    {
        return reportModule;
    }

    public Document generateXMLReport(String reportID,
                                      Properties reportConfig,
                                      boolean recursiveFlag,
                                      List affectedDomainComponents,
                                      List affectedOIDs)
    {
        // An ID with no registered type makes get return null, so the call below then throws a
        // NullPointerException.
        ReportType type = (ReportType) reportTypes.get(reportID);
        return type.collectReportData(reportConfig,
                                      recursiveFlag,
                                      affectedDomainComponents,
                                      affectedOIDs);
        
    }      
    
    /**
     * Delegates the stop check to the single report module that all registered report types reach
     * through this generator.
     */
    public final void checkStopped()
    {
        reportModule.checkStopped();        
    }
}
