package com.telteno.fspmwr.servlet.engine.acting;

import com.telteno.common.lang.StringUtils;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.acting.AbstractAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;

/**
* Action to handle page, group and report selections.
* User can accomplish one of the following page selection action:
* <ul>
*   <li>Switch through groups of the same type of reports.</li>
*   <li>Switch through reports belonging to the same group</li>
*   <li>Switch between pages</li>
* </ul>
* <br/>
* Correctness of selection will not be checked.
**/
public class CheckSelectedPage
extends AbstractAction
implements ThreadSafe
{
    /**
     * {@inheritDoc}
     * Action for the 'href' tags implementation.
     * <p/>
     * Stores the selected page, group and report in the session
     * under the "page", "group" and "report" attributes.
     *
     * @return always <code>null</code>.
     **/
    public Map act( Redirector redirector,
                    SourceResolver resolver,
                    Map objectModel,
                    String src,
                    Parameters parameters )
    throws Exception
    {
        // Get session to store selection information
        final Session session = ObjectModelHelper.getRequest( objectModel )
                                                 .getSession( true );
        // Process page selection
        final String page = updatePageSelection( session, parameters );
        // Group and report keys depend on the page, so the page must be resolved first.
        updateGroupSelection( session, parameters, page );
        updateReportSelection( session, parameters, page );
        // No sitemap parameters are returned
        return null;
    } //...act
    
    private String updatePageSelection( final Session session,
                                        final Parameters parameters )
    {
        // Precedence runs request parameter, then the session value, then "1"; an empty parameter
        // counts as absent.
        String page = parameters.getParameter( "page", null );
        if( StringUtils.isNullOrEmpty( page ))
            page = ( String ) session.getAttribute( "page" );
        if( null== page )
            page = "1";
        // Always stored, so later requests without a page parameter stay on the same page.
        session.setAttribute( "page", page );
        return( page );
    } //...pageSelection
    
    private void updateGroupSelection( final Session session,
                                       final Parameters parameters,
                                       final String page )
    {
        String group = parameters.getParameter( "group", null );
        // Remembers the group per page. For example, page "2" gives the key "<class
        // name>.page2group".
        final String KEY_PATTERN =
            CheckSelectedPage.class.getName()+".page{0}group";
        final Object[] PARAMS = new Object[]{ page }; 
        final String pageGroup = new MessageFormat( KEY_PATTERN ).format( PARAMS );
        // An empty parameter falls back to the group last chosen on this page.
        if( StringUtils.isNullOrEmpty( group ))
            // Load group from session attribute
            group = ( String ) session.getAttribute( pageGroup );
        
        if( null!= group )
        {   // Process group selection request
            // The per-page key keeps the choice for returning to this page. The plain "group"
            // attribute holds the current page's choice.
            session.setAttribute( pageGroup, group );
            // Removed when there is no group, so a group chosen on another page does not carry
            // over.
            session.setAttribute( "group", group );
        }
        else
            // There is no group selection yet
            session.removeAttribute( "group" );
    } //...updateGroupSelection
    
    private void updateReportSelection( final Session session,
                                        final Parameters parameters,
                                        final String page )
    {
        String report = parameters.getParameter( "report", null );
        // The same per-page key scheme as groups, ending in "report" instead of "group".
        final String KEY_PATTERN =
            CheckSelectedPage.class.getName()+".page{0}report";
        final Object[] PARAMS = new Object[]{ page };
        final String pageReport = new MessageFormat( KEY_PATTERN ).format( PARAMS );
        // An empty parameter falls back to the report last chosen on this page.
        if( StringUtils.isNullOrEmpty( report ))
            // Load report from session attribute
            report = ( String ) session.getAttribute( pageReport );
        
        if( null!= report )
        {   // Process report selection request
            // Stores the report both per page and as the current "report"; it is removed below
            // when there is none.
            session.setAttribute( pageReport, report );
            session.setAttribute( "report", report );
        }
        else
            // There is no report selection yet
            session.removeAttribute( "report" );
    } //...updateReportSelection

} // End of 'CheckSelectedPage' class

// End of file
