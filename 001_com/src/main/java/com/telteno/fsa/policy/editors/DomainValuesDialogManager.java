/*
 * Keeps at most one Domain-Specific Values dialog per MIB leaf, keyed by the leaf's numbered OID
 * string. It also holds the settings those dialogs share: where the next one opens, the scroll
 * pane height and the default of the overridden-only checkbox. show either creates and opens a
 * dialog or brings the existing one to the front. Each dialog reports its position and height
 * back, calls adjustLocation before appearing, and removes itself on dispose.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.mib.MIBLeaf;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manager that manages the Domain-Specific Values dialogs.
 * 
 */
public final class DomainValuesDialogManager extends AbstractCoreModule
{
    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * Entries are added in show and removed only through DomainValuesDialog.dispose.
     */
    private final Map<String, DomainValuesDialog> dialogs = new HashMap<String, DomainValuesDialog>();

    // Locating of report
    private int lastScrollPaneHeight = 200;
    /**
     * Null until the first dialog opens. After that it holds the last position a dialog reported.
     */
    private Point nextReportLocation = null;
    /**
     * Default for new dialogs. Being true, the first dialog lists only the root and the domains
     * where the value is overridden.
     */
    private boolean showOverriddenOnly = true;

    /**
     * Opens the Domain-Specific Values dialog for the given MIB leaf. If there's a
     * dialog already open for given MIB leaf, moves the dialog to the front of
     * other windows. Otherwise creates a new dialog for the MIB leaf.
     * 
     * @param mibNode
     *            MIB leaf for which to show Domain-Specific Values
     * @param initialLocation
     *            The initial location where the report will be opened, if it's
     *            the first report opened
     */
    public void show( MIBLeaf mibNode, Point initialLocation )
    {
        DomainValuesDialog dialog = dialogs.get( mibNode.getNumberedOidString() );
        if ( dialog == null )
        {
            // initialLocation is used only for the very first dialog.
            if ( nextReportLocation == null )
            {
                nextReportLocation = initialLocation;
            }
            dialog = new DomainValuesDialog( fsa, this, mibNode, showOverriddenOnly );
            dialogs.put( mibNode.getNumberedOidString(), dialog );
            // setVisible(true) reaches DomainValuesDialog.show, which sizes the dialog and calls
            // adjustLocation.
            dialog.setVisible( true );
        }
        else
        {
            dialog.toFront();
        }
    }

    // For DomainValuesDialog
    void remove( DomainValuesDialog dialog )
    {
        dialogs.remove( dialog.getOid() );
    }

    void setShowOverriddenOnlyDefault( boolean showOverriddenOnly )
    {
        this.showOverriddenOnly = showOverriddenOnly;
    }

    void setNextReportLocation( Point nextReportLocation )
    {
        this.nextReportLocation = nextReportLocation;
    }

    Point getNextReportLocation()
    {
        return nextReportLocation;
    }

    void setLastScrollPaneHeight( int lastScrollPaneHeight )
    {
        this.lastScrollPaneHeight = lastScrollPaneHeight;
    }

    int getLastScrollPaneHeight()
    {
        return lastScrollPaneHeight;
    }

    /**
     * Moves nextReportLocation in place until it matches no visible dialog's screen position, then
     * keeps the dialog on screen. A match shifts the point by 20 pixels each way and breaks with i
     * still >= 0, which restarts the scan. A full scan without a match leaves i at -1 and ends the
     * loop. Example: dialogs at (100,100) and (120,120) move a new dialog from (100,100) to
     * (140,140). The dialog being placed is already in the map but not yet showing, so it never
     * matches itself.
     */
    void adjustLocation( DomainValuesDialog dialogToAdjustFor )
    {
        // search for dialog with same location
        int i;
        do
        {
            Iterator iterator = dialogs.values().iterator();
            i = dialogs.size();
            while ( --i >= 0 )
            {
                DomainValuesDialog dialog = (DomainValuesDialog) iterator.next();
                if ( dialog.isShowing() && dialog.getLocationOnScreen().equals( nextReportLocation ) )
                {
                    // found dialog with same location
                    nextReportLocation.x += 20;
                    nextReportLocation.y += 20;
                    break;
                }
            }
        }
        while ( i >= 0 );

        // check that dialog appears inside the screen left and upper bounds
        if ( nextReportLocation.x < 0 )
        {
            nextReportLocation.x = 0;
        }
        if ( nextReportLocation.y < 0 )
        {
            nextReportLocation.y = 0;
        }

        // check that dialog appears inside the screen right and lower bounds
        Dimension screenSize = dialogToAdjustFor.getToolkit().getScreenSize();
        int dialogWidth = dialogToAdjustFor.getWidth();
        // Example: with a screen 1920 pixels wide and a dialog 400 wide, an x of 1600 becomes
        // 1520.
        if ( nextReportLocation.x + dialogWidth >= screenSize.width )
        {
            nextReportLocation.x = screenSize.width - dialogWidth;
        }
        int dialogHeight = dialogToAdjustFor.getHeight();
        if ( nextReportLocation.y + dialogHeight >= screenSize.height )
        {
            nextReportLocation.y = screenSize.height - dialogHeight;
        }
    }
}
