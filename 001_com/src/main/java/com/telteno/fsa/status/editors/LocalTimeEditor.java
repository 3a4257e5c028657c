/*
 * Shows status leaves that hold a count of seconds since the epoch as a formatted local date and
 * time. On init it walks the statistics subtree of every product MIB known to MIBManagerPrv. It
 * registers itself as the status value handler for each leaf whose viewer class name equals this
 * class's name, so the status manager uses this formatting for those oids. Value lookup is not
 * customised: getValue defers to the manager's default handler, and update renders the editor's
 * current value through the same formatting.
 */
package com.telteno.fsa.status.editors;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.fsa.mib.MIBManager;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fsa.status.StatusValueHandler;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public final class LocalTimeEditor
    extends LeafEditor
    implements StatusValueHandler, Debug
{

    /**
     * Full date style with short time style, using the default locale and time zone; one instance
     * is shared by all editors.
     */
    private static final DateFormat dateTimeFormat =
        DateFormat.getDateTimeInstance( DateFormat.FULL,
                                        DateFormat.SHORT );

    static JTrace T = JTrace.CREATE_TRACE();

    public void init( Context context )
    {
        super.init( context );
        // A failure to load the MIB manager is logged and then raised as an Error, so init never
        // returns normally with the handlers left unregistered.
        try {
            registerHandler( getStatusManager(),
                             (MIBManagerPrv)context.getModule(MIBManager.moduleID));
        } catch (ModuleLoadingException ex) {
            ErrorLog.log(ex);
            throw new Error("unexpected exception: "+ex);
        }
    }


    private void registerHandler( StatusManager manager,
                                  MIBManagerPrv mibManager )
    {
        List products = mibManager.getProductMIBs();
        String uiType = getClass().getName();
        MIB mib;
        MIBTree tree;
        // Walks the product list from last to first; a product whose child 2 is null is skipped.
        for( int i=products.size()-1; i>=0; i-- ) {
            mib = (MIB)products.get(i);
            // child 2 of the product node holds the statistics subtree
            tree = (MIBTree)
                mib.getCompany().getProduct().getChild( 2L );
            if( tree != null )
                traverseStatisticsTree( tree, manager, uiType );
        }
    }

    private void
    traverseStatisticsTree( MIBTree subTree,
                            StatusManager manager,
                            String uiType )
    {
        MIBNode node;
        // Recurses depth first. Matching leaves are registered under their numbered OID string,
        // subtrees are descended, and any other kind of node is ignored.
        for( Enumeration e = subTree.getChildren();
             e.hasMoreElements();
             ) {
            node = (MIBNode)e.nextElement();
            if( node instanceof MIBLeaf ) {
                if( uiType.equals(node.getViewerClassName()) )
                    manager.setStatusValueHandler( node.getNumberedOIDString(),
                                                   this );
            } else if( node instanceof MIBTree ) {
                traverseStatisticsTree( (MIBTree)node, manager, uiType );
            }
        }
    }

    public String getVisualRepresentation( MIBLeaf oid, SnmpVar value ) {
        String result = "";
        Date date;
        long time;
        // Null, empty or blank values, and any type code other than 0, produce the empty string.
        // Only values with type 0 are cast to SnmpInt.
        if( value != null &&
            value.getType() == 0 &&
            value.getValue() != null &&
            value.getValue().trim().length() > 0 ) {
            // The 1000L factor makes the product a long. For example, 3,000,000 seconds gives
            // 3,000,000,000 ms, which would overflow int arithmetic.
            time = ((SnmpInt)value).getIntValue() * 1000L;
            date = new Date( time );
            result = dateTimeFormat.format( date );
        }
        return result;
    }

    /**
     * Reads stay with the default handler, so for the registered oids only the display formatting
     * differs.
     */
    public ExtendedVar getValue( Host host, String oid ) {
        return getStatusManager().getDefaultStatusValueHandler().getValue( host, oid );
    }

    protected void update()
    {
        component.selectTextValueEditor( false );
        SnmpVar value = getValue();
        // Passing null as the leaf is harmless because getVisualRepresentation never reads its
        // first argument.
        valueEditor.setText( getVisualRepresentation(null,value) );
    }
} // LocalTimeEditor
