package com.telteno.fspmc.ui.av.settings;

import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.GuiModeItem;

/**
 * Base for settings editors that keep the API, their nesting level and the OID they edit;
 * subclasses supply refresh, disposal, focus, clearing and help.
 */
abstract class AVAbstractEditor implements GuiModeItem {
    final FspmcApi fspmc;

    final int nestingLevel;

    /**
     * Used as the lookup key for the MIB and node this editor works on.
     */
    final String oid;

    /**
     * Constructor.
     *
     * @param fspmc API
     * @param nestingLevel nesting level
     * @param oid OID
     */
    protected AVAbstractEditor(final FspmcApi fspmc, final int nestingLevel, final String oid) {
        this.fspmc = fspmc;
        this.nestingLevel = nestingLevel;
        this.oid = oid;
    }

    /** {@inheritDoc} */
    @Override
    public abstract void update();

    /** {@inheritDoc} */
    @Override
    public abstract void dispose();

    /**
     * Requests focus.
     */
    abstract void requestFocus();

    /**
     * Clear all settings.
     */
    abstract void clearAll();

    /**
     * Returns help text.
     *
     * @return the help text
     */
    abstract String getHelp();

    /**
     * Returns OID.
     *
     * @return the OID
     */
    final String getOid() {
        return oid;
    }

}// class AVAbstractEditor
