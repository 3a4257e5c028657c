/*
 * Base for table column properties that each read one value from a Host; it holds shared localized
 * yes, no, not-applicable and unknown labels and an optional FspmcApi handle that subclasses use
 * to reach services.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.hostproperty.status.AbstractStatusInfoHostProperty;

public abstract class AbstractHostProperty extends AbstractItemProperty<Host> {

    /**
     * These labels are loaded once, when the class initializes, from the resources of
     * AbstractStatusInfoHostProperty rather than from this class.
     */
    protected static final String YES = ResourceUtils.getResourceString(AbstractStatusInfoHostProperty.class, "Yes");
    protected static final String NO = ResourceUtils.getResourceString(AbstractStatusInfoHostProperty.class, "No");
    protected static final String NA = ResourceUtils.getResourceString(AbstractStatusInfoHostProperty.class, "NA");
    protected static final String UNKNOWN = ResourceUtils.getResourceString(AbstractStatusInfoHostProperty.class, "Unknown");

    protected final FspmcApi fspmc;

    /**
     * Leaves fspmc null, so a subclass built this way must not read the inherited fspmc field.
     */
    protected AbstractHostProperty(final String name, final String alias) {
        super(name, alias);
        fspmc = null;
    }

    protected AbstractHostProperty(final FspmcApi fspmc, final String name, final String alias) {
        super(name, alias);
        AssertUtils.checkParamIsNotNull(fspmc);
        this.fspmc = fspmc;
    }

}
