package com.telteno.fsa.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTextArea;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;

import java.util.BitSet;

/**
 * Lets administrator edit Host's miscellaneous properties.
 */
public final class MiscellaneousPropertiesPage extends HostPropertiesPage implements Debug {
    /** An instance of {@link JTrace} used for emitting debug messages. */
    static final JTrace T = JTrace.CREATE_TRACE();
    /** FsaPrivateApi reference used to query domain manager, status manager, etc. */
    private final FsaPrivateApi fsa;
    /** Text area that contains host's comment. */
    private final FTextArea commentField = new FTextArea(new FPlainDocument(8196, true));
    /** Text field that contains host's alias. */
    private final FTextField aliasField = new FTextField(20, 256);
    /** Domain property index of the property "2213.11.alias". */
    private int aliasPropertyIndex;
    /** Domain property index of the property "2213.11.comment". */
    private int commentPropertyIndex;

    /**
     * Creates a new MiscellaneousPropertiesPage object.
     *
     * @param fsa HostDialog jump point.
     */
    public MiscellaneousPropertiesPage(FsaPrivateApi fsa) {
        super(Resources.get("MiscellaneousPropertiesPageTitle"), new FGridBagLayout());

        this.fsa = fsa;

        FLabel aliasLabel = new FLabel(Resources.get("aliasLabel"));
        FLabel commentLabel = new FLabel(Resources.get("commentLabel"));
        // The scroll pane, not the text area, is placed in the layout.
        FScrollPane commentFieldSP = new FScrollPane(commentField);

        // Wraps at word boundaries; 7 rows sets the preferred height.
        commentField.setLineWrap(true);
        commentField.setWrapStyleWord(true);
        commentField.setRows(7);

        aliasLabel.setLabelFor(aliasField);
        aliasLabel.setDisplayedMnemonic(Resources.getMnemonic("aliasLabelMnemonic"));
        commentLabel.setLabelFor(commentField);
        commentLabel.setDisplayedMnemonic(Resources.getMnemonic("commentLabelMnemonic"));

        // alias label
        add(aliasLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE, 5, 5, 5, 5, 0,
                    0));

        // alias field
        add(aliasField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

        // comment label
        add(commentLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 1.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, 5, 5, 5, 5, 1, 1));

        // comment field
        add(commentFieldSP, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, 5, 0, 10, 5, 0, 0));

        // alias and comment are editable only outside read-only mode
        boolean editable = (!fsa.getSessionManagerPrv().isReadOnlyMode());

        // Editability is decided once, from the read-only mode at construction.
        aliasField.setEditable(editable);
        commentField.setEditable(editable);
    }

    /* (non-Javadoc)
     * @see HostPropertiesPage#setAutoupdateProperties(boolean)
     */
    @Override
    public final void setAutoupdateProperties(boolean auto) {
    }

    /* (non-Javadoc)
     * @see HostPropertiesPage#setHost(Host)
     */
    @Override
    public final void setHost(Host host) {
        // A null host leaves the fields as they were.
        if (host != null) {
            commentField.setText(host.getComment());
            aliasField.setText(host.getAlias());
        }
    }

    /* (non-Javadoc)
     * @see HostPropertiesPage#checkProperties()
     */
    @Override
    public final boolean checkProperties() {
        // Alias and comment always pass; any text is accepted.
        return true;
    }

    /* (non-Javadoc)
     * @see HostPropertiesPage#saveProperties(Host, BitSet)
     */
    @Override
    public final boolean saveProperties(Host host, BitSet updatedProperties) {
        // Property indexes are looked up again on every save.
        getDomainPropertyIndexes();
        boolean result =  false;

        // Text is saved as entered, without trimming.
        if (host.setComment(commentField.getText())) {
            // updatedProperties may be null; changes are then reported only through the return
            // value.
            if (updatedProperties != null) {
                updatedProperties.set(commentPropertyIndex);
            }

            result = true;
        }

        if (host.setAlias(aliasField.getText())) {
            if (updatedProperties != null) {
                updatedProperties.set(aliasPropertyIndex);
            }

            result = true;
        }

        // True when the comment or the alias changed.
        return result;
    }

    /**
     * Caches the domain property indexes of the alias and comment properties.
     */
    private void getDomainPropertyIndexes() {
        DomainPropertiesHandler domainPropertiesHandler = fsa.getDomainManagerPrv()
                                                            .getCombinedDomainPropertiesHandler();
        aliasPropertyIndex = domainPropertiesHandler.getPropertyIndex("2213.11.alias");
        commentPropertyIndex = domainPropertiesHandler.getPropertyIndex("2213.11.comment");
    }
}
