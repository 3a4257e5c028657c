/*
 * Shows the policy-file output settings (indentation and comments) and the session serial number
 * on a preferences page, and saves them back to the session manager's properties. attach(dialog)
 * first snapshots the stored values into the old* fields, then attach() loads them into a
 * PolicyFileGUI. checkProperties accepts a serial number only if it is a non-empty integer no
 * smaller than the stored one, and saveProperties writes only the values that differ from the
 * snapshot. setDefaultProperties and saveProperties rely on that snapshot, so attach(dialog) must
 * run before either of them.
 */
package com.telteno.fsa;

import com.telteno.fsa.comm.ServerLocation;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;
import java.math.BigInteger;

final class PolicyFileAliasPage extends PreferencesAliasPage implements Debug {
    final JTrace T = JTrace.CREATE_TRACE();

    private FsaPrivateApi fsa;
    private PolicyFileGUI gui;

    /**
     * Serial number as stored when the page was attached; saveProperties compares against it to
     * skip an unchanged write.
     */
    private String oldSerialNumber;
    private ConnectionAliasesDialog dialog;

    /*package*/ PolicyFileAliasPage(FsaPrivateApi fsa, ConnectionAliasesDialog dialog) {
        super(Resources.get(PolicyFileGUI.class, "PolicyFileTitle"));

        this.fsa = fsa;
        this.dialog = dialog;

        setLayout(new FGridBagLayout());
        this.gui = new PolicyFileGUI(fsa);
        add(gui.createPanel(), FGridBagLayout.getSharedConstraints(0, 0, 1,1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0,0,0,0,0,0));
    }

    /*package*/ void setServerLocation(ServerLocation location) {
    }


    /**
     * The snapshot is taken before attach() so that it holds the stored values, not what the user
     * later edits.
     */
    public final void attach(ConnectionAliasesDialog dialog) {
        this.oldIndentation = fsa.getSessionManagerPrv().getProperty("fsa.policy.BPFIndentation");
        this.oldComments    = fsa.getSessionManagerPrv().getBooleanProperty("fsa.policy.BPFComments");
        this.oldSerialNumber = fsa.getSessionManagerPrv().getProperty("fsa.session.serialNumber") ;
        attach();
    }


    public final void attach() {
        // Set the comments and indentation values
        String indentation = fsa.getSessionManagerPrv().getProperty("fsa.policy.BPFIndentation");
        gui.setIndentaion(indentation);
        gui.commentsBox.setSelected(fsa.getSessionManagerPrv().getBooleanProperty("fsa.policy.BPFComments"));

        // Set the serial number
        String serialNumberStr = fsa.getSessionManagerPrv().getProperty("fsa.session.serialNumber");
        // The text is parsed and printed back, so a stored "0042" is shown as "42"; a negative
        // value is treated like unparsable text, and the field then keeps its previous text.
        try {
            BigInteger serialNumber = new BigInteger(serialNumberStr);
            if (serialNumber.signum() < 0) {
                throw new NumberFormatException();
            }
            gui.serialNumberField.setText(serialNumber.toString());
        }
        catch (NumberFormatException ex) {
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get(PolicyFileGUI.class, "serialNumberInPropsIsInvalid", serialNumberStr));
        }
    }


    public final void detach(ConnectionAliasesDialog dialog, boolean ok) {
        // Clearing the field means an invalid stored value, which attach() does not write, leaves
        // the field empty on the next attach rather than stale.
        gui.serialNumberField.setText(null);
    }

    /**
     * The entered text is trimmed and compared numerically with the stored value: with 100 stored,
     * " 100 " or "150" passes and "99" fails. On any failure the page is selected in the dialog
     * and the field gets focus before the error is shown.
     */
    public boolean checkProperties() {
        String serialNumber = gui.serialNumberField.getText().trim();

        if (serialNumber.length()==0) {
            dialog.setSelected(this);
            gui.serialNumberField.requestFocus();
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get(PolicyFileGUI.class, "serialNumberIsEmpty"));
            return (false);
        }

        try {
            BigInteger newSN = new BigInteger(serialNumber);
            BigInteger oldSN = new BigInteger(fsa.getSessionManagerPrv().getProperty("fsa.session.serialNumber"));
            if ( newSN.compareTo(oldSN) >= 0) {
                return (true);
            }
            dialog.setSelected(this);
            gui.serialNumberField.requestFocus();
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get(PolicyFileGUI.class, "serialNumberIsLessThan"));
            return (false);
        }
        catch (NumberFormatException ex) {
            gui.serialNumberField.requestFocus();
            dialog.setSelected(this);
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get(PolicyFileGUI.class, "serialNumberIsInvalid"));

            return (false);
        }
    }

    public void saveProperties() {
        // Swing returns null from getSelectedObjects when the box is unchecked, so this comparison
        // is the box's checked state.
        if (oldComments != (gui.commentsBox.getSelectedObjects()!=null)) {
            fsa.getSessionManagerPrv().setBooleanProperty("fsa.policy.BPFComments", gui.commentsBox.getSelectedObjects()!=null);
        }

        String indentation = gui.getIndentaion();
        if (!indentation.equals(oldIndentation)) {
            fsa.getSessionManagerPrv().setProperty("fsa.policy.BPFIndentation", indentation);
        }

        String newSerialNumber = getSerialNumber();
        // With no snapshot, the value is always written.
        if (oldSerialNumber == null || !oldSerialNumber.equals(newSerialNumber)) {
            fsa.getSessionManagerPrv().setProperty("fsa.session.serialNumber", newSerialNumber);
        }
    }

    /*package*/ final String getSerialNumber() {
        return gui.serialNumberField.getText().trim();
    }

    private String oldIndentation;
    private boolean oldComments;

    public void setDefaultProperties() {
        // Only the two formatting properties are touched; the serial number keeps its stored
        // value. They are cleared just long enough for attach() to display what the session
        // manager yields without them. The snapshot values are then written back, so nothing
        // changes persistently until saveProperties runs.
        if (fsa.getGUIManagerPrv().userConfirmed(Resources.get("wantToResetSetting"))) {
            SessionManagerPrv sessionManagerPrv = fsa.getSessionManagerPrv();

            //Clear the old setting from properties.
            sessionManagerPrv.setProperty("fsa.policy.BPFIndentation", null);
            sessionManagerPrv.setBooleanProperty("fsa.policy.BPFComments", false);
            //This will display the default setting in the gui
            attach();

            //Restore the previous values in the properties.
            sessionManagerPrv.setProperty("fsa.policy.BPFIndentation", oldIndentation);
            sessionManagerPrv.setBooleanProperty("fsa.policy.BPFComments", oldComments);
        }
    }

    /**
     * Always true.
     */
    public boolean getDefault() {
        return true;
    }

}
