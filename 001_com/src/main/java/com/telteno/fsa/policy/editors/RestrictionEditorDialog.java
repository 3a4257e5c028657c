/*
 * Hosts one RestrictionEditor at a time inside a grid-bag content panel and records whether the
 * user confirmed a valid restriction. The dialog listens to its editor: any action from the editor
 * enables the OK button, and show() disables it again on every display. ok() accepts only when the
 * editor reports a valid restriction. On acceptance it notifies the dialog's own listeners with
 * OK_ACTION_COMMAND and disposes; on rejection it shows an error and stays open. The size at
 * disposal is remembered and reused by the next show() when the dialog is resizable.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FOptionPane;
import com.telteno.common.awt.FPanel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.policy.editors.restrictions.RestrictionEditor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RestrictionEditorDialog extends AbstractPropertiesDialog implements ActionListener
{
    /**
     * Action command of the event fired from ok(); listeners can check it together with
     * OK_ACTION_COMMAND_ID.
     */
    public final static String OK_ACTION_COMMAND = "OK action command";

    public final static int OK_ACTION_COMMAND_ID = 0;

    /**
     * Null until setRestrictionEditor runs and again after removeRestrictionEditor; ok() and
     * getOptionPane() call into it, so one must be set before they run.
     */
    protected RestrictionEditor restrictionEditor = null;

    protected final FButton okButton = new FButton(ResourceUtils.getResourceString("ok"));

    protected final FButton cancelButton = new FButton(ResourceUtils.getResourceString("cancel"));

    protected final FPanel buttonPanel = new FPanel(new FGridBagLayout());

    /**
     * True only after ok() accepted a valid restriction; show() resets it to false each time.
     */
    protected boolean ok = false;

    /**
     * Captured in dispose() or set through setDialogSize, and restored by show() when the dialog
     * is resizable.
     */
    private Dimension lastSize = null;

    /**
     * Floor for setDialogSize.
     */
    private Dimension minSize = null;

    /**
     * Copy-on-write, so a listener may add or remove listeners while fireActionPerformed iterates
     * without a ConcurrentModificationException.
     */
    private final List<ActionListener> actionListeners = new CopyOnWriteArrayList<ActionListener>();

    private FOptionPane op = null;

    private FPanel contentPanel;

    public RestrictionEditorDialog(final Frame frame, final String title, final boolean resizeble)
    {
    	super("restrictionEditorDialog", frame, title );
        setResizable(resizeble);
        contentPanel=new FPanel(new FGridBagLayout());
        insertContent(null, contentPanel);
        // getSize() returns a new Dimension, so adding 250 here raises only minSize and leaves the
        // dialog's own height unchanged.
        minSize = getSize();
        minSize.height+=250;
    }

    public void setRestrictionEditor( RestrictionEditor re ) {
        // Detach any earlier editor first, so the panel holds one editor and the old one no longer
        // notifies this dialog.
        if ( restrictionEditor != null ) { removeRestrictionEditor(); }
        this.restrictionEditor=re;
        this.contentPanel.add( re, 
        		FGridBagLayout.getSharedConstraints(
	           	     /*x*/     0, 
	           	     /*y*/     0, 
	           	     /*w*/     1, 
	           	     /*h*/     1,
	           	     /*sx*/    1.0,
	           	     /*sy*/    1.0,
	           	     /*anchor*/FGridBagConstraints.Anchor.GB_CENTER,
	           	     /*fill*/  FGridBagConstraints.Fill.GB_BOTH,
	           	     /*top*/    5,
			         /*left*/   5,
			         /*bottom*/ 5,
			         /*right*/  5));
        
        // Every action from the editor reaches actionPerformed, which enables OK.
        restrictionEditor.addActionListener( this );
        // Lay the panel out again now that the child has been added.
        validate();
    }

    public void removeRestrictionEditor() {
    	if (restrictionEditor!=null){
	    	contentPanel.remove( restrictionEditor );
	    	restrictionEditor.removeActionListener( this );
	    	restrictionEditor=null;
    	}
    }
    
    public boolean isRestrictionEditorInited() {
    	return restrictionEditor!=null;
    }
    
    public void addActionListener(final ActionListener aListener) {
        actionListeners.add(aListener);
    }

    public void removeActionListener(final ActionListener aListener) {
        actionListeners.remove(aListener);
    }

    /**
     * Listeners run on the caller's thread in registration order; an exception from one stops the
     * rest.
     */
    void fireActionPerformed(final ActionEvent event) {
        for(ActionListener listener: actionListeners) {
            listener.actionPerformed(event);
        }
    }


    /**
     * Editor events only enable OK; validity is checked later, in ok().
     */
    public void actionPerformed( ActionEvent ae ) {
        updateButtons();
    }

    /**
     * Returns the ok flag as it stands once show() returns; show() first resets it to false.
     */
    public boolean start()
    {
        show();
        return ok;
    }

    public void stop()
    {
        ;
    }

    protected void ok() {
    	// A valid restriction fires OK_ACTION_COMMAND before dispose(), so listeners run while the
    	// dialog is still open.
    	if ( restrictionEditor.isRestrictionValid() ) {
    		ok = true;
    		fireActionPerformed(new ActionEvent(RestrictionEditorDialog.this, OK_ACTION_COMMAND_ID, OK_ACTION_COMMAND) );
    		dispose();
    	} else {
    		ok = false;
    		getOptionPane().showErrorMessage(ResourceUtils.getResourceString("invalidRestriction"));
    	}
    }

    private FOptionPane getOptionPane() {
        if (op==null) {
            // Created once, titled from the editor present at first use, and reused afterwards.
            op = new FOptionPane( getParent(), restrictionEditor.getMessageBoxTitle() );
        }
        return op;
    }

    public boolean isOK()
    {
        return ok;
    }

    public void show()
    {
        ok = false;
        // OK starts disabled on every display until the editor fires an action.
        okButton.setEnabled(false);
        // A non-resizable dialog, or one with no recorded size yet, is packed to its preferred
        // size instead.
        if (isResizable() && lastSize!=null) {
            setSize(lastSize);
        } else {
            pack();
        }
        super.show();
    }

    public void dispose()
    {
        // Record the size so the next show() of a resizable dialog restores it.
        lastSize = getSize();
        super.dispose();
    }
    
    Dimension getLastSize() {
        if (lastSize!=null) {
            return lastSize;
        } else {
            // Fallback of 100 by 100 when no size has been recorded.
            return new Dimension(100, 100);
        }
    }
    
    public void setDialogSize( final Dimension size ) {
        
        // Each dimension is raised to the minimum separately; e.g. minSize 400x450 and a request
        // of 300x500 give 400x500. The caller's Dimension is changed in place and kept as
        // lastSize.
        if (minSize.height>size.height) size.height=minSize.height;
        if (minSize.width>size.width) size.width=minSize.width;
        
        lastSize = size;
        super.setSize( size );
    }

    void updateButtons()
    {
        okButton.setEnabled(true);
    }
}
