/*
 * Supplies a two-column table: column 0 holds domain tree nodes and column 1 the display text of
 * one MIB leaf's value in each domain. The rows are a flat list of domains gathered depth-first
 * from the root domain. When showOverriddenOnly is set, only domains where the leaf is overridden
 * are kept, and the root always is. The leaf is resolved per domain from that domain's MIB
 * version, so a domain where the OID is not a leaf shows NA. Rows change only in recreateModel;
 * updateDomain and updateValue refresh single cells.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.mib.MIBManager;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.ValueCheckResult;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for Domain-Specific Values table.
 * 
 */
final class DomainValuesTableModel extends AbstractTableModel
{
    private static final String FINAL_LABEL = ResourceUtils.getResourceString( "final" );
    private static final String HIDDEN_LABEL = ResourceUtils.getResourceString( "hidden" );
    private static final String NA = ResourceUtils.getResourceString( "NA" );

    // Managers
    private final MIBManager mibManager;
    private final StatusManager statusManager;
    private final PolicyManager policyManager;
    private final DomainManager domainManager;

    private final String oid;
    private boolean showOverriddenOnly;
    /**
     * Row indexes are positions in this list, in pre-order, so a parent always comes before its
     * children.
     */
    private final List<Domain> domains = new ArrayList<Domain>();
    private final PolicyDomainTreeModel treeModel;

    DomainValuesTableModel( FsaPrivateApi fsa, String oid, boolean showOverriddenOnly )
    {
        this.treeModel = fsa.getGUIManager().getDomainTreeModel();
        this.mibManager = fsa.getMIBManager();
        this.statusManager = fsa.getStatusManager();
        this.policyManager = fsa.getPolicyManagerPrv();
        this.domainManager = fsa.getDomainManagerPrv();
        this.oid = oid;
        this.showOverriddenOnly = showOverriddenOnly;
        gatherDomains( domainManager.getRootDomain() );
    }

    void recreateModel()
    {
        domains.clear();
        gatherDomains( domainManager.getRootDomain() );
        fireTableDataChanged();
    }

    void setShowOverriddenOnly( boolean showOverriddenOnly )
    {
        this.showOverriddenOnly = showOverriddenOnly;
        recreateModel();
    }

    /**
     * Visits a domain before its children: a root A with children B and C gives rows A, B, C. With
     * the filter on, the children of a skipped domain are still visited and may appear.
     */
    private void gatherDomains( Domain domain )
    {
        MIBLeaf mibNode = getMibNode( domain );

        // System root is always shown regardless of showOverriddenOnly state
        if ( !showOverriddenOnly || domain == domainManager.getRootDomain()
            || ( mibNode != null && policyManager.isOverridden( domain, mibNode ) ) )
        {
            domains.add( domain );
        }

        for ( int i = 0; i < domain.getChildCount(); ++i )
        {
            Domain child = domain.getChildAt( i );
            gatherDomains( child );
        }
    }

    /**
     * Looks up the MIB holding the OID, then that OID's node for the version the status manager
     * reports for this domain. Returns null when no MIB has the OID or when that version's node is
     * missing or not a leaf. The lookup repeats on every call and is not cached.
     */
    private MIBLeaf getMibNode( Domain domain )
    {
        MIB mib = mibManager.getMib( oid );
        if ( mib != null )
        {
            int mibVersion = statusManager.getDomainMibVersion( mib, domain );
            MIBNode node = mib.getNode( oid, mibVersion );
            if ( node instanceof MIBLeaf )
            {
                return (MIBLeaf) node;
            }

        }

        return null;
    }

    public int getColumnCount()
    {
        return 2;
    }

    public String getColumnName( int columnIndex )
    {
        return "";
    }

    public int getRowCount()
    {
        return domains.size();
    }

    /**
     * Column 0 returns the tree node so the renderer can draw it as in the domain tree. Column 1
     * falls back to the default policy, and the cell value is null only when both lookups return
     * null.
     */
    public Object getValueAt( int rowIndex, int columnIndex )
    {
        Domain domain = domains.get( rowIndex );
        if ( columnIndex == 0 )
        {
            // Domain node.
            return treeModel.domainToNode( domain );
        }

        // else
        MIBLeaf mibNode = getMibNode( domain );
        if ( mibNode == null )
        {
            return NA;
        }
        SnmpVar value = (SnmpVar) policyManager.getPolicy( domain, mibNode );
        if ( value == null )
        {
            // No policy of its own: show the default value instead.
            value = (SnmpVar) policyManager.getDefaultPolicy( domain, mibNode );
        }
        return getValueVisualRepresentation( value );
    }

    /**
     * Replaces line breaks with spaces so the value fits on one row, then appends any restriction
     * flags in parentheses. A final, hidden value v becomes "v (FINAL_LABEL, HIDDEN_LABEL)" using
     * the resource texts. A value without final or hidden flags is returned unchanged.
     */
    private String getValueVisualRepresentation( SnmpVar value )
    {
        if ( value == null )
        {
            return null;
        }

        String visRep = value.toString().replace( '\n', ' ' );
        PolicyRestriction restr = value.getPolicyRestriction();
        if ( restr != null )
        {
            boolean isFinal = restr.isFinal();
            boolean isHidden = restr.isHidden();
            if ( isFinal || isHidden )
            {
                StringBuilder sb = new StringBuilder( visRep );
                sb.append( " (" );
                if ( isFinal && isHidden )
                {
                    sb.append( FINAL_LABEL ).append( ", " ).append( HIDDEN_LABEL );
                }
                else if ( isFinal )
                {
                    sb.append( FINAL_LABEL );
                }
                else if ( isHidden )
                {
                    sb.append( HIDDEN_LABEL );
                }
                sb.append( ')' );
                visRep = sb.toString();
            }
        }
        return visRep;
    }

    Domain getDomain( int index )
    {
        return domains.get( index );
    }

    /**
     * True when the domain does not override the leaf. Also true when the leaf does not exist in
     * the domain's MIB version.
     */
    boolean isValueInherited( int index )
    {
        Domain domain = domains.get( index );
        MIBLeaf mibNode = getMibNode( domain );
        if ( mibNode == null )
        {
            return true;
        }
        return !policyManager.isOverridden( domain, mibNode );
    }

    /**
     * A domain without the leaf counts as valid.
     */
    boolean isValueValid( int index )
    {
        Domain domain = domains.get( index );
        MIBLeaf mibNode = getMibNode( domain );
        if ( mibNode == null )
        {
            return true;
        }
        return policyManager.checkValueAndRestrictions( domain, mibNode ) == ValueCheckResult.VALID_VALUE;
    }

    void updateDomain( Domain domain )
    {
        updateColumn( domain, 0 );
    }

    void updateValue( Domain domain )
    {
        updateColumn( domain, 1 );
    }

    /**
     * indexOf matches by equals and finds only the first row. For a domain not in the list, for
     * example one filtered out, no event fires.
     */
    private void updateColumn( Domain domain, int columnIndex )
    {
        int row = domains.indexOf( domain );
        if ( row != -1 )
        {
            fireTableCellUpdated( row, columnIndex );
        }
    }

    /**
     * Empties the rows without firing a table event.
     */
    void dispose()
    {
        domains.clear();
    }
}
